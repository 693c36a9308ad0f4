package com.fenvelia.cabsoon.lib.utils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

public class GoogleMapHelper {

	/**
	 * Moves the camera at once, without animation, so that all markers fit inside the map with
	 * padding pixels to spare on each side.
	 */
	public static void adjustViewBounds(GoogleMap map, int padding, Marker... markers) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Marker marker : markers) {
			builder.include(marker.getPosition());
		}
		LatLngBounds bounds = builder.build();
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
	}

}
