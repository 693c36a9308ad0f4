/*
 * Holds the name, email and telephone number a new passenger registers with; it has setters but no
 * getters to read them back.
 */
package com.fenvelia.cabsoon.lib.model;

/**
 * Body of the passenger registration request.
 */
public class RegisterMessage {

	private String name;
	private String email;
	private String tel;

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

}
