/*
 * Saved place whose value equality lets CustomerProfile.addFavoriteLocations skip duplicates
 * through List.contains. equals and hashCode read the same three fields in the same way, so equal
 * locations always hash alike and the class can also sit in hash-based collections.
 */
package com.fenvelia.cabsoon.passenger.model;

/**
 * A saved place. Two locations are equal only when latitude, longitude and name all match.
 */
public class FavoriteLocation {

	private double lat;
	private double lng;
	private String name;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FavoriteLocation)) {
			return false;
		}
		FavoriteLocation other = (FavoriteLocation) obj;
		// Double.compare, unlike ==, treats two NaN values as equal and tells 0.0 from -0.0, which
		// matches the bit patterns that hashCode hashes.
		return Double.compare(lat, other.lat) == 0
				&& Double.compare(lng, other.lng) == 0
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		long latBits = Double.doubleToLongBits(lat);
		long lngBits = Double.doubleToLongBits(lng);
		// Folds the 64-bit pattern into 32 bits by XORing its high half onto its low half, as
		// Double.hashCode does.
		int result = (int) (latBits ^ (latBits >>> 32));
		result = 31 * result + (int) (lngBits ^ (lngBits >>> 32));
		result = 31 * result + (name == null ? 0 : name.hashCode());
		return result;
	}

}
