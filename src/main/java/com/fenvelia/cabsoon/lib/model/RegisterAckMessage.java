/*
 * Acknowledges a registration with the assigned id and optional error code and message. isValid
 * checks only that message_type equals register_ack.
 */
package com.fenvelia.cabsoon.lib.model;

public class RegisterAckMessage {

	private String message_type;
	private String error_code;
	private String error_message;
	/**
	 * A primitive long, so an absent id reads as 0 rather than null; check isValid and the error
	 * fields before trusting it.
	 */
	private long id;

	public boolean isValid() {
		return (message_type != null && message_type.equals("register_ack"));
	}

	public String getError_code() {
		return error_code;
	}

	public String getError_message() {
		return error_message;
	}

	public long getId() {
		return id;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

}
