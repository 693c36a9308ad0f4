package com.fenvelia.cabsoon.lib.utils;

import com.fenvelia.cabsoon.lib.model.google.Direction;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClient;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClientCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class GeoUtils {

	private static final double EARTH_RADIUS_METRES = 6371000;

	/**
	 * The system property cabsoon.directions_url overrides the address of the directions service.
	 */
	private static final String DIRECTIONS_URL_PROPERTY = "cabsoon.directions_url";
	private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

	/**
	 * One shared client, since each AsyncHttpClient keeps its own thread pool.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Great-circle distance in metres between two points, by the haversine formula.
	 */
	public static float distFrom(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return (float) (EARTH_RADIUS_METRES * c);
	}

	/**
	 * Asks the directions service for the route. The callback runs on a pool thread, with null
	 * when the request or the parsing failed.
	 */
	public static void getPath(LatLng from, LatLng to, final GeoUtilsCallback callback) {
		// Locale.US keeps the decimal point a dot whatever language the app switched to.
		String url = System.getProperty(DIRECTIONS_URL_PROPERTY, DIRECTIONS_URL)
				+ String.format(Locale.US, "?origin=%f,%f&destination=%f,%f&sensor=false",
						from.latitude, from.longitude, to.latitude, to.longitude);
		client.get(url, "", new AsyncHttpClientCallback<Direction>() {
			@Override
			public void onData(Direction direction) {
				callback.onRouteResult(direction);
			}
		}, Direction.class);
	}

}
