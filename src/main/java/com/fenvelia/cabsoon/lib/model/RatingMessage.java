package com.fenvelia.cabsoon.lib.model;

/**
 * Body of a trip rating request.
 */
public class RatingMessage {

	private int rating;
	private String message;

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
