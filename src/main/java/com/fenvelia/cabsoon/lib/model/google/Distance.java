package com.fenvelia.cabsoon.lib.model.google;

public class Distance {

	/**
	 * Readable text such as "12.3 km" or "850 m", in the unit Google picked.
	 */
	private String text;
	/**
	 * The distance in metres.
	 */
	private int value;

	public String getText() {
		return text;
	}

	public int getValue() {
		return value;
	}

}
