/*
 * Hides star views in the given activity's driver rating layout so that the stars left visible
 * show the rating.
 */
package com.fenvelia.cabsoon.passenger.utils;

import android.app.Activity;
import android.view.View;

import com.fenvelia.cabsoon.passenger.R;

public class CustomStar{

	/**
	 * Ratings 1 to 5 map to the five star views and 0 maps to the half star; any other value gives
	 * 0.
	 */
	public static int getStarIdForRating (int rating) {
		if      (rating==1)  return R.id.driver_star1;
		else if (rating==2)  return R.id.driver_star2;
		else if (rating==3)  return R.id.driver_star3;
		else if (rating==4)  return R.id.driver_star4;
		else if (rating==5)  return R.id.driver_star5;
		else if (rating==0)  return R.id.driver_star_half;
		return 0;
	}
	
	public static void setDriverstar (float rate, Activity activity){
		
		int rating = (int)rate;
	
		// Stars 1 through 5 minus the whole rating are hidden. For rate 3.5, rating is 3, so stars
		// 1 and 2 are hidden and the half star stays. For rate 5 nothing is hidden.
		for(int i=1; i < (6-rating); i++){
			
			View layout = activity.findViewById(CustomStar.getStarIdForRating(i));
			if (layout != null) layout.setVisibility(View.GONE);
		}
		
		// hide the half star when the rating has no fractional part
		if (!(rate - rating > 0)){
			View layout = activity.findViewById(CustomStar.getStarIdForRating(0));
			if (layout != null) layout.setVisibility(View.GONE);
		}
			
		
		
	}
}
