/*
 * Carries a driver id, a position in double precision and error fields. isValid accepts the
 * message only when message_type is exactly driver_info, the same tag that DriverMessage checks.
 */
package com.fenvelia.cabsoon.lib.model;

public class LocationMessage {

	private String message_type;
	private String error_code;
	private String error_message;
	/**
	 * A numeric driver id, not a DriverMessage object, and 0 when never set.
	 */
	private long driver;
	/**
	 * Double, unlike the float coordinates in DriverMessage, so values keep about 15 significant
	 * digits.
	 */
	private double lat;
	private double lng;

	public boolean isValid() {
		return (message_type != null && message_type.equals("driver_info"));
	}

	public long getDriver() {
		return driver;
	}

	public String getError_code() {
		return error_code;
	}

	public String getError_message() {
		return error_message;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setDriver(long driver) {
		this.driver = driver;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

}
