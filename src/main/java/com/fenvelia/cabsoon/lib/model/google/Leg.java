/*
 * One stretch of a directions route, mapped only for its distance.
 */
package com.fenvelia.cabsoon.lib.model.google;

public class Leg {

	private Distance distance;

	public Distance getDistance() {
		return distance;
	}

}
