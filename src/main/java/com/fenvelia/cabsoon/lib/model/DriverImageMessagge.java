package com.fenvelia.cabsoon.lib.model;

public class DriverImageMessagge {

	/**
	 * The driver's photo as base64 text.
	 */
	private String image;

	public String getImage() {
		return image;
	}

}
