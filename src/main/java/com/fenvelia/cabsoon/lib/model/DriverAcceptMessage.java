/*
 * Pairs a driver record with an accept_data string under a message type tag, with plain accessors
 * for all three fields.
 */
package com.fenvelia.cabsoon.lib.model;

public class DriverAcceptMessage {

	private String message_type;
	private DriverMessage driver;
	private String accept_data;
	
	/**
	 * Valid only when message_type is exactly driver_accept, compared case-sensitively; a null
	 * type gives false, and neither driver nor accept_data is checked.
	 */
	public boolean isValid(){
		return message_type!=null && message_type.equals("driver_accept");
	}
	
	public String getMessage_type() {
		return message_type;
	}
	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}
	public DriverMessage getDriver() {
		return driver;
	}
	public void setDriver(DriverMessage driver) {
		this.driver = driver;
	}

	public String getAccept_data() {
		return accept_data;
	}

	public void setAccept_data(String accept_data) {
		this.accept_data = accept_data;
	}
	
	
	
	
}
