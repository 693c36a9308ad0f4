package com.fenvelia.cabsoon.lib.model.google;

public class OverviewPolyline {

	/**
	 * The whole route in Google's encoded polyline format.
	 */
	private String points;

	public String getPoints() {
		return points;
	}

}
