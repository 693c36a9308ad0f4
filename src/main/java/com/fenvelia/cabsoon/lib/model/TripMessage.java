/*
 * Describes one trip: booking and creation times, start and end as names plus coordinates,
 * passenger contact and message, estimated fare, status, the assigned driver's id, name and phone,
 * a rating, and the free-form accept_data, app_data and ref strings. Every member is a plain
 * accessor with no cross-field checks. isValid tests only the trip_info type tag.
 */
package com.fenvelia.cabsoon.lib.model;

public class TripMessage {

       private String message_type;
       /**
        * A single error string kept apart from error_code and error_message; nothing here keeps
        * the two forms consistent.
        */
       private String error;
       private long id;
       /**
        * Stored as a raw long with no unit conversion, and 0 when unset, the same as created.
        */
       private long book_time;
       private String from_location;
       private String to_location;
       /**
        * Coordinates are doubles and default to 0.0, so an unset point cannot be told apart from
        * latitude 0, longitude 0.
        */
       private double from_lat;
       private double from_lng;
       private double to_lat;
       private double to_lng;
       private String passenger_tel;
       private String passenger_name;
       private String passenger_message;
       /**
        * Kept as text, so no arithmetic, rounding or currency handling happens here.
        */
       private String estimated_fare;
       /**
        * Free text with no fixed set of values enforced by this class.
        */
       private String status;
       private String accept_data;
       private String driver_tel;
       private String driver_name;
       private String error_code;
       private String error_message;
       /**
        * Id of the assigned driver; a primitive, so "no driver" shows as 0 rather than null.
        */
       private long driver;
       private String ref;
       private String app_data;
       private long created;

       /**
        * Defaults to 0 when unset, the same as an explicit rating of 0.
        */
       private float rating;

    /**
     * True only for the exact, case-sensitive tag trip_info. Error fields and status are not
     * consulted, so a trip reporting an error still counts as valid.
     */
    public boolean isValid() {
		return (message_type != null && message_type.equals("trip_info"));
	}

	public long getDriver() {
		return driver;
	}

	public void setDriver(long driver) {
		this.driver = driver;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getAccept_data() {
		return accept_data;
	}

	public String getApp_data() {
		return app_data;
	}

	public long getBook_time() {
		return book_time;
	}

	public String getDriver_name() {
		return driver_name;
	}

	public void setDriver_name(String driver_name) {
		this.driver_name = driver_name;
	}

	public String getDriver_tel() {
		return driver_tel;
	}

	public String getError() {
		return error;
	}

	public String getError_code() {
		return error_code;
	}

	public String getError_message() {
		return error_message;
	}

	public String getEstimated_fare() {
		return estimated_fare;
	}

	public double getFrom_lat() {
		return from_lat;
	}

	public double getFrom_lng() {
		return from_lng;
	}

	public String getFrom_location() {
		return from_location;
	}

	public long getId() {
		return id;
	}

	public String getMessage_type() {
		return message_type;
	}

	public String getPassenger_message() {
		return passenger_message;
	}

	public String getPassenger_tel() {
		return passenger_tel;
	}

	public String getStatus() {
		return status;
	}

	public double getTo_lat() {
		return to_lat;
	}

	public double getTo_lng() {
		return to_lng;
	}

	public String getTo_location() {
		return to_location;
	}

	public void setAccept_data(String accept_data) {
		this.accept_data = accept_data;
	}

	public void setApp_data(String app_data) {
		this.app_data = app_data;
	}

	public void setBook_time(long book_time) {
		this.book_time = book_time;
	}

	public void setDriver_tel(String driver_tel) {
		this.driver_tel = driver_tel;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public void setEstimated_fare(String estimated_fare) {
		this.estimated_fare = estimated_fare;
	}

	public void setFrom_lat(double from_lat) {
		this.from_lat = from_lat;
	}

	public void setFrom_lng(double from_lng) {
		this.from_lng = from_lng;
	}

	public void setFrom_location(String from_location) {
		this.from_location = from_location;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public void setPassenger_message(String passenger_message) {
		this.passenger_message = passenger_message;
	}

	public void setPassenger_tel(String passenger_tel) {
		this.passenger_tel = passenger_tel;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTo_lat(double to_lat) {
		this.to_lat = to_lat;
	}

	public void setTo_lng(double to_lng) {
		this.to_lng = to_lng;
	}

	public void setTo_location(String to_location) {
		this.to_location = to_location;
	}

	public String getPassenger_name() {
		return passenger_name;
	}

	public void setPassenger_name(String passenger_name) {
		this.passenger_name = passenger_name;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}
}
