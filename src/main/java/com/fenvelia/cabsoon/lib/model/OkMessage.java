package com.fenvelia.cabsoon.lib.model;

import java.util.List;

/**
 * Generic reply of the passenger API. On a trip subscription, messages holds the queued events,
 * each a JSON string of its own.
 */
public class OkMessage {

	private String message_type;
	private String error_code;
	private String error_message;
	private List<String> messages;

	/**
	 * True only when message_type is exactly ok; a null type is invalid.
	 */
	public boolean isValid() {
		return (message_type != null && message_type.equals("ok"));
	}

	public String getMessage_type() {
		return message_type;
	}

	public String getError_code() {
		return error_code;
	}

	public String getError_message() {
		return error_message;
	}

	public List<String> getMessages() {
		return messages;
	}

}
