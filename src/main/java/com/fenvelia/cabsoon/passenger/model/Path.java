package com.fenvelia.cabsoon.passenger.model;

/**
 * Sent as a trip's app_data: the route as an encoded polyline, empty when none is known.
 */
public class Path {

	private String path;

	public void setPath(String path) {
		this.path = path;
	}

}
