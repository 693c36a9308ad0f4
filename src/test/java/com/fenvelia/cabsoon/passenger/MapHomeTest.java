/*
 * Runs MapActivity end to end with a stub geocoder. It checks the markers for the passenger and
 * nearby drivers as the location fix moves, re-centring on the passenger, and the advance-booking
 * time held to at least an hour ahead. It also checks the Bangkok fallback when every location
 * provider is off, and picking a destination on the map or from the favourites, with the shown
 * fare checked against the directions service.
 */
package com.fenvelia.cabsoon.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TimePicker;

import com.fenvelia.cabsoon.lib.model.google.Direction;
import com.fenvelia.cabsoon.lib.utils.TaxiFareCalculator;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;
import com.fenvelia.cabsoon.passenger.model.FavoriteLocation;
import com.fenvelia.cabsoon.stubgeocoder.StubGeocoder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.net.URL;
import java.time.LocalTime;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubGeocoder.class)
public class MapHomeTest {
	@Rule
	public final Phone phone = new Phone();

	/**
	 * Reaches the GoogleMap inside the activity's map fragment, the same way
	 * LocationPickerActivity.showMap does.
	 */
	private static GoogleMap map(Activity activity) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static boolean marked(GoogleMap map, double lat, double lng) {
		// LatLng equality compares exact doubles, so a marker counts only when it sits at exactly
		// these coordinates.
		return map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(lat, lng)));
	}

	private static String inAnHour() {
		// LocalTime's text starts with HH:mm, so cutting five characters turns "09:05:12.345" into
		// "09:05".
		return LocalTime.now().plusHours(1).toString().substring(0, 5);
	}

	@Test
	public void mapMarksPassengerAndNearbyDriversAndBooksLaterFromAnHourOn() throws Exception {
		Phone.registeredProfile("Dao", "0811140001");
		phone.setFix(Phone.LAT, Phone.LNG);
		GoogleMap map = map(phone.launch(MapActivity.class));
		// The float literals widen to the double nearest each float, not to 13.795 and 100.55
		// themselves, so they match only a marker placed from the same float values.
		assertTrue(phone.until(() -> marked(map, 13.795f, 100.55f), 25000));
		assertTrue(marked(map, Phone.LAT, Phone.LNG));
		assertEquals(Phone.LAT + " " + Phone.LNG, phone.text(R.id.map_textStartLocation));
		phone.setFix(18.79, 98.98);
		// A fix far from the drivers must leave just one marker, the passenger's at the new
		// position.
		assertTrue(phone.until(() -> map.getMarkers().size() == 1 && marked(map, 18.79, 98.98), 25000));

		// The camera is moved away first, so the my-location button has to bring it back to the
		// latest fix.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
		phone.tap(R.id.map_imageButtonMylocation);
		assertEquals(new LatLng(18.79, 98.98), map.getCameraPosition().target);

		phone.tap(R.id.map_buttonTabAdvanceBook);
		assertTrue(phone.view(R.id.map_textAdvcanceBookDate).isShown());
		String early = inAnHour();
		phone.tap(R.id.map_textAdvcanceBookTime);
		TimePicker picker = phone.dialog().findViewById(com.android.internal.R.id.timePicker);
		// Midnight is earlier than the allowed minimum, so the dialog is expected to pull the
		// picker back to an hour from now before button1 confirms.
		picker.setMinute(0);
		picker.setHour(0);
		phone.tap(android.R.id.button1);
		String time = phone.text(R.id.map_textAdvcanceBookTime);
		// The minute may roll over between the two readings, so either time is accepted.
		assertTrue(time, time.equals(early) || time.equals(inAnHour()));
	}

	@Test
	public void withEveryProviderOffTheMapWaitsForTheFixAndPicksTheStartFromBangkok() throws Exception {
		Phone.registeredProfile("Fai", "0811140003");
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Turning off every provider leaves the activity with no fix at launch.
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, false);
		}
		MapActivity activity = phone.launch(MapActivity.class);
		phone.tap(R.id.map_buttonTabAdvanceBook);
		phone.tap(R.id.map_imageStartLocationSelect);
		// Without a fix, the picker opens centred on the fixed Bangkok point that it receives in
		// C_LAT and C_LNG.
		assertEquals(new LatLng(13.75, 100.46671), map(phone.top(LocationPickerActivity.class)).getCameraPosition().target);
		phone.back();

		// Turning GPS back on and delivering a fix must mark the passenger within three seconds,
		// which shows the activity keeps listening after starting without a fix.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		phone.setFix(Phone.LAT, Phone.LNG);
		assertTrue(phone.until(() -> marked(map(activity), Phone.LAT, Phone.LNG), 3000));
	}

	@Test
	public void pickedDestinationIsMarkedNamedAndPriced() throws Exception {
		CustomerProfile profile = Phone.registeredProfile("Eak", "0811140002");
		FavoriteLocation home = new FavoriteLocation();
		home.setName("Home");
		home.setLat(13.8);
		home.setLng(100.55);
		profile.addFavoriteLocations(home);
		// The profile is stored before launch because the picker loads profile.pref in onCreate to
		// build its favourite list.
		Phone.storeProfile(profile);
		phone.setFix(Phone.LAT, Phone.LNG);
		MapActivity activity = phone.launch(MapActivity.class);
		assertTrue(phone.until(() -> marked(map(activity), Phone.LAT, Phone.LNG), 3000));

		phone.tap(R.id.map_imageDestinationLocationSelect);
		// phone.top() is the picker opened by the tap. Its camera target becomes the picked point,
		// which returns with no name, so the destination text comes from the stub geocoder.
		map(phone.top()).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(13.7, 100.6)));
		phone.tap(R.id.picker_buttonSelect);
		assertPicked(activity, 13.7, 100.6, "13.7 100.6");

		phone.tap(R.id.map_textDestinationLocation);
		((ListView) phone.view(R.id.picker_listFavorite)).performItemClick(null, 0, 0);
		assertPicked(activity, 13.8, 100.55, "Home");
		// The earlier destination marker must be replaced, not kept beside the new one.
		assertFalse(marked(map(activity), 13.7, 100.6));
	}

	/**
	 * Recomputes the expected fare from the directions service the app queries. The metres of the
	 * first leg of the first route become kilometres and go through fareForDistanceKM, and the
	 * upper figure is that fare times 1.1 rounded up to an odd number. For example, 10 km gives 35
	 * + 9 * 5 = 80, rounded to 81, and 81 * 1.1 = 89.1 rounds to 91.
	 */
	private void assertPicked(MapActivity activity, double lat, double lng, String name) throws Exception {
		// The URL reads the same cabsoon.directions_url property that GeoUtils.getPath honours,
		// but writes the coordinates as plain double text instead of the %f form.
		Direction route = new Gson().fromJson(IOUtils.toString(new URL(System.getProperty("cabsoon.directions_url")
				+ "?origin=" + Phone.LAT + "," + Phone.LNG + "&destination=" + lat + "," + lng), "UTF-8"), Direction.class);
		int fare = TaxiFareCalculator.fareForDistanceKM(route.getRoutes().get(0).getLegs().get(0).getDistance().getValue() / 1000f);
		String shown = String.format(activity.getString(R.string.map_info_esitmated_fare_unit), fare,
				TaxiFareCalculator.calculateRoundedFare(fare * 1.1f));
		// Polls because the app's route request answers on a pool thread, so the fare text appears
		// some time after the pick.
		assertTrue(phone.until(() -> shown.equals(phone.text(R.id.map_textViewEsitmatedFare)), 5000));
		assertTrue(marked(map(activity), lat, lng));
		assertEquals(name, phone.text(R.id.map_textDestinationLocation));
	}
}
