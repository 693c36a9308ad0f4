/*
 * Carries one driver's profile and position: identity, contact, car details, coordinates,
 * distance, rating, service charge and a trip acknowledgement flag, plus error code and message
 * fields. Every field has a plain getter and setter with no range or null checks. isValid is the
 * only logic, and it tests just the type tag.
 */
package com.fenvelia.cabsoon.lib.model;

public class DriverMessage {

	private String message_type;
	private String error_code;
	private String error_message;
	/**
	 * A primitive long, so an id that was never set reads as 0, not null.
	 */
	private long id;
	/**
	 * Float keeps about seven significant digits: near longitude 100.5 the gap between
	 * representable values is about 7.6e-6 degrees, under a metre.
	 */
	private float lat;
	private float lng;
	private String car_color;
	private String icon;
	private String image;
	private String name;
	/**
	 * An int, so the charge has no fractional part.
	 */
	private int service_charge;
	private String car_model;
	private String tel;
	private String cooperative;
	private float distance;
	/**
	 * Defaults to false when never set; its getter is named isTrip_ack, not getTrip_ack.
	 */
	private boolean trip_ack;
	/**
	 * Defaults to 0 when never set, which cannot be told apart from a real rating of 0.
	 */
	private float rating;
	
	private String license_plate;
	
	
	public float getRating() {
		return rating;
	}
	public void setRating(float rating) {
		this.rating = rating;
	}
	public boolean isTrip_ack() {
		return trip_ack;
	}
	public void setTrip_ack(boolean trip_ack) {
		this.trip_ack = trip_ack;
	}
	public String getCar_color() {
		return car_color;
	}
	public String getCar_model() {
		return car_model;
	}
	public String getCooperative() {
		return cooperative;
	}
	public float getDistance() {
		return distance;
	}
	public String getError_code() {
		return error_code;
	}
	public String getError_message() {
		return error_message;
	}
	public String getIcon() {
		return icon;
	}
	public long getId() {
		return id;
	}
	public String getImage() {
		return image;
	}
	public float getLat() {
		return lat;
	}
	public String getLicense_plate() {
		return license_plate;
	}
	public float getLng() {
		return lng;
	}
	public String getMessage_type() {
		return message_type;
	}
	public String getName() {
		return name;
	}
	public int getService_charge() {
		return service_charge;
	}
	public String getTel() {
		return tel;
	}
	
	/**
	 * True only when message_type is exactly driver_info. The error fields and id are not
	 * consulted, so a message that carries an error still passes if its tag matches.
	 */
	public boolean isValid(){
		return (message_type!=null && message_type.equals("driver_info"));
	}
	
	public void setCar_color(String car_color) {
		this.car_color = car_color;
	}
	
	public void setCar_model(String car_model) {
		this.car_model = car_model;
	}
	
	public void setCooperative(String cooperative) {
		this.cooperative = cooperative;
	}
	
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	public void setError_message(String error_message) {
		this.error_message = error_message;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setLat(float lat) {
		this.lat = lat;
	}
	public void setLicense_plate(String license_plate) {
		this.license_plate = license_plate;
	}
	public void setLng(float lng) {
		this.lng = lng;
	}
	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setService_charge(int service_charge) {
		this.service_charge = service_charge;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	
	
}
