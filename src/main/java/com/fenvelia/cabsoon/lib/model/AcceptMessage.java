/*
 * Holds one accept_data string with a plain getter and setter and no validation.
 */
package com.fenvelia.cabsoon.lib.model;

public class AcceptMessage {
	
	private String accept_data;

	public String getAccept_data() {
		return accept_data;
	}

	public void setAccept_data(String accept_data) {
		this.accept_data = accept_data;
	}
	
	

}
