package com.fenvelia.cabsoon.passenger;

public interface PassengerConstants {
	String BASE_URL = "http://api.service.example/api";

	String URL_REGISTER = "http://api.service.example/api/passenger/register";
	String URL_SMS_VERIFY = "http://api.service.example/api/passenger/%d/smsverify/%s";
	String URL_DRIVER_LIST = "http://api.service.example/api/passenger/%d/driverlist?lat=%f&lng=%f&radius=%d&r=%f";
	String URL_DRIVER_INFO = "http://api.service.example/api/passenger/%d/driver/%d/info?r=%f";
	String URL_DRIVER_IMAGE = "http://api.service.example/api/passenger/%d/driver/%d/image";
	String URL_TRIP_SUBSCRIBE = "http://api.service.example/api/passenger/%d/trip/%d/subscribe?t=%d";
	String URL_TRIP_BROADCAST = "http://api.service.example/api/passenger/%d/trip/%d/broadcast";
	String URL_BOOKING_HISTORY = "http://api.service.example/api/passenger/%d/trip/history?t=%d";

	String URL_TRIP_CREATE = "http://api.service.example/api/passenger/%d/trip";
	String URL_TRIP_CANCEL = "http://api.service.example/api/passenger/%d/trip/%d/cancel";
	String URL_TRIP_RATING = "http://api.service.example/api/passenger/%d/trip/%d/rating";
	String URL_DRIVER_EVENT_SUBSCRIBE = "http://api.service.example/api/passenger/%d/trip/%d/subscribe";
	String URL_TRIP_SELECT = "http://api.service.example/api/passenger/%d/trip/%d/select/%d";
	String URL_TRIP_GETON = "http://api.service.example/api/passenger/%d/trip/%d/geton";
	String URL_TRIP_ARRIVED = "http://api.service.example/api/passenger/%d/trip/%d/arrived";
	String URL_UPDATE_PROFILE = "http://api.service.example/api/passenger/%d/profileupdate";

	String CALL_CENTRE_TEL = "0800000000";

	long MIN_TIME_BW_UPDATES = 15 * 1000;
	long MIN_DISTANCE_CHANGE_FOR_UPDATES = 300;
	long DRIVER_LIST_RADIUS = 10000;
	int DELIVERING_MODE_ZOOM_LEVEL = 16;

}
