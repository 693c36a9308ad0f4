// Stands in for the phone's geocoding service (Google's, not served here), which Robolectric's
// Geocoder leaves empty: every position has one address, whose line is the position itself.
package com.fenvelia.cabsoon.stubgeocoder;

import android.location.Address;
import android.location.Geocoder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class StubGeocoder {
	@Implementation
	protected List<Address> getFromLocation(double lat, double lng, int max) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, lat + " " + lng);
		return Arrays.asList(address);
	}
}
