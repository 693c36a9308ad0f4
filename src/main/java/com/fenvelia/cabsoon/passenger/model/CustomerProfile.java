package com.fenvelia.cabsoon.passenger.model;

import com.fenvelia.cabsoon.lib.model.DriverMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The passenger's account and preferences, stored as JSON in profile.pref. passwd is the SMS
 * confirmation code, which also serves as the secret of every API request.
 */
public class CustomerProfile {

	private long id;
	private String name;
	private String phone;
	private String email;
	private String passwd;
	/**
	 * Thai until the user picks another language in the settings.
	 */
	private String lang = "th";
	private List<DriverMessage> favoriteDrivers = new ArrayList<DriverMessage>();
	private List<FavoriteLocation> favoriteLocations = new ArrayList<FavoriteLocation>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<DriverMessage> getFavoriteDrivers() {
		return favoriteDrivers;
	}

	public void addFavoriteDriver(DriverMessage driver) {
		favoriteDrivers.add(driver);
	}

	/**
	 * Removes every stored driver with the same id; the drivers passed in are usually copies read
	 * back from JSON, so they are matched by id, not by identity.
	 */
	public void removeFavoriteDriver(DriverMessage driver) {
		Iterator<DriverMessage> it = favoriteDrivers.iterator();
		while (it.hasNext()) {
			if (it.next().getId() == driver.getId()) {
				it.remove();
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<FavoriteLocation> getFavoriteLocations() {
		return favoriteLocations;
	}

	/**
	 * Adds the location unless an equal one, same coordinates and name, is already stored.
	 */
	public void addFavoriteLocations(FavoriteLocation location) {
		if (!favoriteLocations.contains(location)) {
			favoriteLocations.add(location);
		}
	}

}
