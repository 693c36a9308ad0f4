/*
 * Maps a cooperative's icon file name to a drawable id in three variants: map pin, pin with the
 * wifi car, and plain icon. Each method matches the whole name exactly and returns 0, which is not
 * a valid resource id, for any other name.
 */
package com.fenvelia.cabsoon.passenger.utils;

import com.fenvelia.cabsoon.passenger.R;

public class CoopIconMapper {
	/*
	 * This function returns the resource id for the cooperative's map pin icon.
	 * */
	
	public static int getPinResourceForIcon(String icon) {
		if      (icon.equals("icon_coop_blue.png"))       return R.drawable.pin_blue_car_bubble;
		else if (icon.equals("icon_coop_brown.png"))      return R.drawable.pin_brown_car_bubble;
		else if (icon.equals("icon_coop_gray.png"))       return R.drawable.pin_gray_car_bubble;
		else if (icon.equals("icon_coop_green.png"))      return R.drawable.pin_green_car_bubble;
		else if (icon.equals("icon_coop_olive.png"))      return R.drawable.pin_olive_car_bubble;
		else if (icon.equals("icon_coop_orange.png"))     return R.drawable.pin_orange_car_bubble;
		else if (icon.equals("icon_coop_pink.png"))       return R.drawable.pin_pink_car_bubble;
		else if (icon.equals("icon_coop_red.png"))        return R.drawable.pin_red_car_bubble;
		else if (icon.equals("icon_coop_turquoise.png"))  return R.drawable.pin_turquoise_car_bubble;
		else if (icon.equals("icon_coop_yellow.png"))     return R.drawable.pin_yellow_car_bubble;
		return 0;
		
		
		}
	
	/**
	 * Covers the same ten colors as getPinResourceForIcon, mapped to the wifi-car pins.
	 */
	public static int getPinWifiResourceForIcon(String icon) {
		if      (icon.equals("icon_coop_blue.png"))       return R.drawable.pin_blue_wificar_bubble;
		else if (icon.equals("icon_coop_brown.png"))      return R.drawable.pin_brown_wificar_bubble;
		else if (icon.equals("icon_coop_gray.png"))       return R.drawable.pin_gray_wificar_bubble;
		else if (icon.equals("icon_coop_green.png"))      return R.drawable.pin_green_wificar_bubble;
		else if (icon.equals("icon_coop_olive.png"))      return R.drawable.pin_olive_wificar_bubble;
		else if (icon.equals("icon_coop_orange.png"))     return R.drawable.pin_orange_wificar_bubble;
		else if (icon.equals("icon_coop_pink.png"))       return R.drawable.pin_pink_wificar_bubble;
		else if (icon.equals("icon_coop_red.png"))        return R.drawable.pin_red_wificar_bubble;
		else if (icon.equals("icon_coop_turquoise.png"))  return R.drawable.pin_turquoise_wificar_bubble;
		else if (icon.equals("icon_coop_yellow.png"))     return R.drawable.pin_yellow_wificar_bubble;
		return 0;
		
		
		}

	/**
	 * Covers eleven names, adding purple, which the two pin methods lack. For example,
	 * "icon_coop_purple.png" gives R.drawable.icon_coop_purple here but 0 from
	 * getPinResourceForIcon.
	 */
	public static int getResourceForIcon (String icon) {
		if      (icon.equals("icon_coop_blue.png"))       return R.drawable.icon_coop_blue;
		else if (icon.equals("icon_coop_brown.png"))      return R.drawable.icon_coop_brown;
		else if (icon.equals("icon_coop_gray.png"))       return R.drawable.icon_coop_gray;
		else if (icon.equals("icon_coop_green.png"))      return R.drawable.icon_coop_green;
		else if (icon.equals("icon_coop_olive.png"))      return R.drawable.icon_coop_olive;
		else if (icon.equals("icon_coop_orange.png"))     return R.drawable.icon_coop_orange;
		else if (icon.equals("icon_coop_pink.png"))       return R.drawable.icon_coop_pink;
		else if (icon.equals("icon_coop_purple.png"))     return R.drawable.icon_coop_purple;
		else if (icon.equals("icon_coop_red.png"))        return R.drawable.icon_coop_red;
		else if (icon.equals("icon_coop_turquoise.png"))  return R.drawable.icon_coop_turquoise;
		else if (icon.equals("icon_coop_yellow.png"))     return R.drawable.icon_coop_yellow;
		
		return 0;
	}
	
}
