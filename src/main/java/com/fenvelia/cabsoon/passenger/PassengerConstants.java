/*
 * Holds the passenger API endpoints and fixed values shared by the screens. Each URL is a
 * String.format template whose %d, %f and %s slots are filled in by the caller. The base can be
 * overridden with the system property "cabsoon.base_url".
 */
package com.fenvelia.cabsoon.passenger;

public interface PassengerConstants {
	/**
	 * Read once when the interface is initialised, so changing the property later does not alter
	 * the URLs below.
	 */
	String BASE_URL = System.getProperty("cabsoon.base_url", "https://api.service.example/api");

	String URL_REGISTER = BASE_URL + "/passenger/register";
	/**
	 * The second slot is %s, so callers may pass either a string or a number for the code.
	 */
	String URL_SMS_VERIFY = BASE_URL + "/passenger/%d/smsverify/%s";
	/**
	 * Four values fill in the query: latitude, longitude, an integer radius, and a float r.
	 */
	String URL_DRIVER_LIST = BASE_URL + "/passenger/%d/driverlist?lat=%f&lng=%f&radius=%d&r=%f";
	String URL_DRIVER_INFO = BASE_URL + "/passenger/%d/driver/%d/info?r=%f";
	String URL_DRIVER_IMAGE = BASE_URL + "/passenger/%d/driver/%d/image";
	String URL_TRIP_SUBSCRIBE = BASE_URL + "/passenger/%d/trip/%d/subscribe?t=%d";
	String URL_TRIP_BROADCAST = BASE_URL + "/passenger/%d/trip/%d/broadcast";
	String URL_BOOKING_HISTORY = BASE_URL + "/passenger/%d/trip/history?t=%d";

	String URL_TRIP_CREATE = BASE_URL + "/passenger/%d/trip";
	String URL_TRIP_CANCEL = BASE_URL + "/passenger/%d/trip/%d/cancel";
	String URL_TRIP_RATING = BASE_URL + "/passenger/%d/trip/%d/rating";
	String URL_DRIVER_EVENT_SUBSCRIBE = BASE_URL + "/passenger/%d/trip/%d/subscribe";
	String URL_TRIP_SELECT = BASE_URL + "/passenger/%d/trip/%d/select/%d";
	String URL_TRIP_GETON = BASE_URL + "/passenger/%d/trip/%d/geton";
	String URL_TRIP_ARRIVED = BASE_URL + "/passenger/%d/trip/%d/arrived";
	String URL_UPDATE_PROFILE = BASE_URL + "/passenger/%d/profileupdate";

	String CALL_CENTRE_TEL = "0800000000";

	/**
	 * 15 * 1000 evaluates to 15000.
	 */
	long MIN_TIME_BW_UPDATES = 15 * 1000;
	long MIN_DISTANCE_CHANGE_FOR_UPDATES = 300;
	long DRIVER_LIST_RADIUS = 10000;
	int DELIVERING_MODE_ZOOM_LEVEL = 16;

}
