/*
 * Drives the passenger app through Robolectric against the back end: calling a taxi now, choosing
 * and confirming a driver, the pickup, getting on, riding, rating, arriving and booking ahead.
 * Each test registers its own passenger with a distinct phone number, acts by tapping and typing,
 * and waits with phone.until for results that arrive asynchronously. callTaxi is the shared path
 * from the map to the driver list or the confirm screen. history() reads back the server's record
 * of the latest trip to check what each step sent.
 */
package com.fenvelia.cabsoon.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvelia.cabsoon.lib.model.DriverMessage;
import com.fenvelia.cabsoon.lib.model.TripMessage;
import com.fenvelia.cabsoon.lib.utils.ShareIntentFilter;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;
import com.fenvelia.cabsoon.passenger.model.FavoriteLocation;
import com.fenvelia.cabsoon.passenger.utils.DriverImageCache;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
	/**
	 * The destination every booking here picks; the riding test's distances and route line are
	 * measured to this point, so moving it changes those expected values.
	 */
	private static final LatLng DEST = new LatLng(13.746, 100.535);

	@Rule
	public final Phone phone = new Phone();

	/**
	 * Reaches the GoogleMap inside the activity's map fragment, so a test can move its camera or
	 * read its markers and polylines directly.
	 */
	private static GoogleMap map(Activity activity) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private ListView list() {
		return (ListView) phone.view(R.id.driverlist_listDriver);
	}

	/**
	 * A view missing from the current screen counts as not shown instead of failing with a null
	 * pointer.
	 */
	private boolean shown(int id) {
		View view = phone.view(id);
		return view != null && view.isShown();
	}

	/** The passenger's trips, newest first, as the server keeps them. */
	private static TripMessage[] history() throws Exception {
		CustomerProfile profile = Phone.storedProfile();
		return Phone.call(String.format(PassengerConstants.URL_BOOKING_HISTORY, profile.getId(), 0L),
				profile.getPasswd(), null, TripMessage[].class);
	}

	/**
	 * From the stored profile's map with the fix in Bangkok, picks DEST on the picker's map and
	 * calls a taxi; with choose, chooses the second nearest driver (Itthi, 109) on the list.
	 */
	private MapActivity callTaxi(boolean choose) {
		MapActivity map = phone.launch(MapActivity.class);
		phone.setFix(Phone.LAT, Phone.LNG);
		phone.tap(R.id.map_imageDestinationLocationSelect);
		// Moving the picker's camera replaces dragging its map: the picker takes the camera's
		// centre as the chosen place, which the favourite-destination test later finds equal to
		// DEST.
		map(phone.top()).moveCamera(CameraUpdateFactory.newLatLng(DEST));
		phone.tap(R.id.picker_buttonSelect);
		assertTrue(phone.until(() -> phone.text(R.id.map_textViewEsitmatedFare).length() > 0, 5000));
		phone.tap(R.id.map_buttonCallNow);
		phone.type(R.id.trip_message_editTextMessage, "at the gate");
		phone.tap(R.id.trip_message_buttonOk);
		// Waiting for all 12 rows, not just for the new screen, keeps the later position-based
		// clicks and checks off a half-filled list.
		assertTrue(phone.until(() -> phone.top() instanceof DriverListActivity && list().getCount() == 12, 10000));
		if (choose) {
			// The list is nearest first, as the sorting test checks, so position 1 is the second
			// nearest driver.
			list().performItemClick(null, 1, 1);
			assertTrue(phone.until(() -> phone.top() instanceof TripConfirmActivity, 5000));
		}
		return map;
	}

	@Test
	public void callNowWantsADestinationThenCreatesAndBroadcastsTheTrip() throws Exception {
		Phone.registeredProfile("Ann", "0833330001");
		phone.launch(MapActivity.class);
		phone.setFix(Phone.LAT, Phone.LNG);
		assertTrue(phone.until(() -> phone.text(R.id.map_textStartLocation).length() > 0, 5000));
		// Tapped before any destination is set, so the map must refuse with the no-destination
		// message in a dialog, which close() then dismisses.
		phone.tap(R.id.map_buttonCallNow);
		assertEquals(phone.top().getString(R.string.map_err_no_to_loc), phone.text(android.R.id.message));
		phone.close();
		MapActivity map = callTaxi(false);
		assertEquals("Anan Stubdriver", ((DriverMessage) list().getItemAtPosition(0)).getName());
		// Backing out of the driver list must return to the same map instance with Call Now shown
		// again, ready for another call.
		phone.back();
		assertTrue(phone.until(() -> phone.top() == map && shown(R.id.map_buttonCallNow), 5000));
	}

	@Test
	public void driverListSortsFiltersMarksFavouritesShowsPhotosAndTimesOut() throws Exception {
		CustomerProfile profile = Phone.registeredProfile("Bee", "0833330002");
		// Driver 104 is made a favourite before calling; the loop below expects the star on
		// Duang's row only, so 104 must be Duang's id in the server's driver list.
		DriverMessage favourite = new DriverMessage();
		favourite.setId(104);
		profile.addFavoriteDriver(favourite);
		Phone.storeProfile(profile);
		MapActivity map = callTaxi(false);
		ListView list = list();
		// Starting below any distance lets the first row pass; rows are built with
		// getAdapter().getView and no recycled view, so every row is checked, not only those on
		// screen.
		float last = -1;
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			float distance = Float.parseFloat(((TextView) row.findViewById(R.id.driver_textDistance)).getText().toString());
			assertTrue(distance >= last);
			last = distance;
			boolean duang = ((TextView) row.findViewById(R.id.driver_textName)).getText().equals("Duang Stubdriver");
			assertEquals(duang, row.findViewById(R.id.driver_imageFavorite).getVisibility() == View.VISIBLE);
		}
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Itthi Stubdriver 2.9", ((TextView) second.findViewById(R.id.driver_textName)).getText() + " "
				+ ((TextView) second.findViewById(R.id.driver_textDistance)).getText());
		// The first visible row's photo must become the very bitmap object DriverImageCache holds
		// for that driver, showing the row uses the cached download; before layout the list has no
		// children, so the condition keeps waiting instead of failing.
		assertTrue(phone.until(() -> {
			ImageView photo = list.getChildCount() == 0 ? null : (ImageView) list.getChildAt(0).findViewById(R.id.driver_imagePlaceholder);
			return photo != null && photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap()
					== DriverImageCache.getImageFromCache(((DriverMessage) list.getItemAtPosition(0)).getId());
		}, 5000));

		ViewGroup filters = (ViewGroup) phone.view(R.id.driverlist_buttonHolderPanel);
		// "All", its divider and one button per cooperative
		assertEquals(6, filters.getChildCount());
		// The filter is found by its label, so reordering the buttons does not break the click;
		// afterwards only that cooperative's three drivers may remain.
		for (int i = 0; i < filters.getChildCount(); i++) {
			View button = filters.getChildAt(i);
			if (button instanceof TextView && ((TextView) button).getText().equals("Green Sample Coop")) {
				button.performClick();
			}
		}
		assertEquals(3, list.getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("Green Sample Coop", ((DriverMessage) list.getItemAtPosition(i)).getCooperative());
		}

		ProgressBar countdown = (ProgressBar) phone.view(R.id.driverlist_progressBar);
		// Progress falling below 60 within 3 s shows the countdown runs; the list is then given up
		// to 65 s to time out and hand back to the same map.
		assertTrue(phone.until(() -> countdown.getProgress() < 60, 3000));
		assertTrue(phone.until(() -> phone.top() == map, 65000));
		assertTrue(phone.until(() -> shown(R.id.map_buttonCallNow), 5000));
	}

	@Test
	public void confirmingSelectsTheDriverAndSavesTheFavouriteDestination() throws Exception {
		Phone.registeredProfile("Cat", "0833330003");
		MapActivity map = callTaxi(true);
		assertEquals(((TextView) map.findViewById(R.id.map_textViewEsitmatedFare)).getText(), phone.text(R.id.trip_confirm_textEstimatedFare));
		assertEquals(((TextView) map.findViewById(R.id.map_textDestinationLocation)).getText(), phone.text(R.id.trip_confirm_textDestinationLocation));
		assertEquals("Itthi Stubdriver at the gate", phone.text(R.id.driver_textName) + " " + phone.text(R.id.textViewTrip_text_to_driver));
		ProgressBar countdown = (ProgressBar) phone.view(R.id.trip_confirm_progressBar);
		int left = countdown.getProgress();
		assertTrue(phone.until(() -> countdown.getProgress() < left, 3000));
		// Toggling favourite before confirming is what stores DEST as the first favourite location
		// checked at the end.
		phone.tap(R.id.trip_confirm__toggleFavorite);
		phone.tap(R.id.trip_confirm_buttonConfirmTrip);
		assertTrue(phone.until(() -> phone.top() == map && shown(R.id.map_bottomDriverPickingUpContainer), 5000));
		// SELECTED with driver 109 is what the server records once the app selects that driver for
		// the trip.
		TripMessage trip = history()[0];
		assertEquals("SELECTED 109 at the gate", trip.getStatus() + " " + trip.getDriver() + " " + trip.getPassenger_message());
		FavoriteLocation place = Phone.storedProfile().getFavoriteLocations().get(0);
		// LatLng.equals compares the doubles exactly, so the stored favourite must keep DEST's
		// coordinates with no rounding.
		assertEquals(DEST, new LatLng(place.getLat(), place.getLng()));
	}

	@Test
	public void pickingUpShowsTheDriverDialsHimAndCancels() throws Exception {
		Phone.registeredProfile("Dan", "0833330004");
		MapActivity map = callTaxi(true);
		phone.tap(R.id.trip_confirm_buttonConfirmTrip);
		assertTrue(phone.until(() -> shown(R.id.map_buttonGetOn), 5000));
		assertEquals("Itthi Stubdriver", phone.text(R.id.driver_textName));
		// Itthi's position on the server, polled by the map
		assertTrue(phone.until(() -> map(map).getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(13.78f, 100.49f))), 5000));
		assertEquals("2.9", phone.text(R.id.driver_textDistance));
		phone.tap(R.id.map_buttonCallDriver);
		Intent dial = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_DIAL + " tel:+66800000109", dial.getAction() + " " + dial.getData());
		phone.tap(R.id.map_buttonCancelTrip);
		assertTrue(phone.until(() -> shown(R.id.map_buttonCallNow) && !shown(R.id.map_bottomDriverPickingUpContainer), 5000));
		assertEquals("CANCELLED", history()[0].getStatus());
	}

	@Test
	public void gettingOnTellsTheServerOffersSharingAndShowsTheRide() throws Exception {
		// Registers a mail app for the email share intent in Robolectric's package manager, so the
		// share dialog has a mail target to offer and the share resolves to that package.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.google.android.gm";
		mail.activityInfo.name = "com.google.android.gm.Compose";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				ShareIntentFilter.createIntentForsharing(ShareIntentFilter.TargetIntent.EMAIL, "", ""), mail);
		Phone.registeredProfile("Eve", "0833330005");
		callTaxi(true);
		phone.tap(R.id.trip_confirm_buttonConfirmTrip);
		assertTrue(phone.until(() -> shown(R.id.map_buttonGetOn), 5000));
		phone.tap(R.id.map_buttonGetOn);
		assertTrue(phone.until(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.trip_share_imageViewMail) != null, 5000));
		assertEquals("GETON", history()[0].getStatus());
		phone.tap(R.id.trip_share_imageViewMail);
		// The last external intent wraps the mail intent as its EXTRA_INTENT, the way
		// Intent.createChooser builds a chooser.
		Intent share = phone.external.get(phone.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.google.android.gm", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ZZ 0109 Example"));
		phone.tap(R.id.popupShare_buttonNotShare);
		assertTrue(shown(R.id.map_buttonDelivering_Arrived));
		assertFalse(shown(R.id.map_buttonGetOn));
	}

	@Test
	public void ridingShowsTheDistanceLeftRatesTheDriverAndArrives() throws Exception {
		Phone.registeredProfile("Fah", "0833330006");
		MapActivity map = callTaxi(true);
		phone.tap(R.id.trip_confirm_buttonConfirmTrip);
		assertTrue(phone.until(() -> shown(R.id.map_buttonGetOn), 5000));
		phone.tap(R.id.map_buttonGetOn);
		phone.tap(R.id.popupShare_buttonNotShare);
		// 3.8 is the distance left from the first fix to DEST; trim drops any padding around the
		// number.
		assertTrue(phone.until(() -> phone.text(R.id.map_textViewDistance).trim().equals("3.8"), 5000));
		// the ride goes on past the 5 s that the map asks between two fixes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// From this fix DEST lies about 0.45 km south and 1.62 km east, roughly 1.68 km in a
		// straight line, which shows as 1.7.
		phone.setFix(13.75, 100.52);
		assertTrue(phone.until(() -> phone.text(R.id.map_textViewDistance).trim().equals("1.7"), 20000));
		// Exact list equality: the line must run from the new fix straight to DEST, and both
		// points have at most five decimals, so a five-decimal encoded polyline carries them
		// unchanged.
		assertEquals(Arrays.asList(new LatLng(13.75, 100.52), DEST), map(map).getPolylines().get(0).getPoints());

		phone.tap(R.id.map_buttonDelivering_CallCentre);
		assertEquals("tel:0800000000", phone.external.get(phone.external.size() - 1).getDataString());

		phone.tap(R.id.map_buttonRating);
		((RatingBar) phone.view(R.id.tripRating_ratingBar)).setRating(5);
		phone.type(R.id.tripRating_editTextComment, "kind driver");
		phone.tap(R.id.tripRating_toggleFavorite);
		phone.tap(R.id.popupRating_buttonOK);
		assertTrue(phone.until(() -> phone.dialog() == null, 5000));
		assertEquals(5, history()[0].getRating(), 0);
		assertEquals(109, Phone.storedProfile().getFavoriteDrivers().get(0).getId());

		phone.tap(R.id.map_buttonDelivering_Arrived);
		assertTrue(phone.until(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.popupTripOver_textInfo) != null, 5000));
		assertEquals(map.getString(R.string.trip_over_message), phone.text(R.id.popupTripOver_textInfo));
		assertEquals("ARRIVED", history()[0].getStatus());
	}

	@Test
	public void bookingLaterGoesThroughTheConfirmationToTheServer() throws Exception {
		Phone.registeredProfile("Gun", "0833330007");
		MapActivity map = phone.launch(MapActivity.class);
		phone.setFix(Phone.LAT, Phone.LNG);
		phone.tap(R.id.map_buttonTabAdvanceBook);
		// Two days ahead keeps the booking in the future whatever time of day the test runs.
		DateTime day = new DateTime().plusDays(2);
		phone.tap(R.id.map_textAdvcanceBookDate);
		((DatePickerDialog) phone.dialog()).updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
		phone.tap(android.R.id.button1);
		phone.tap(R.id.map_textAdvcanceBookTime);
		((TimePickerDialog) phone.dialog()).updateTime(10, 30);
		phone.tap(android.R.id.button1);
		phone.tap(R.id.map_imageDestinationLocationSelect);
		map(phone.top()).moveCamera(CameraUpdateFactory.newLatLng(DEST));
		phone.tap(R.id.picker_buttonSelect);
		phone.tap(R.id.map_buttonBookNow);
		phone.tap(R.id.trip_message_buttonOk);
		assertTrue(phone.until(() -> phone.top() instanceof TripConfirmActivity, 5000));
		// Joda's dd/MM/yyyy pattern matches the screen's date format, leading zeros included, and
		// the time is the 10:30 set above.
		assertEquals(map.getString(R.string.map_tab_book_now) + " " + day.toString("dd/MM/yyyy") + " 10:30", phone.text(R.id.trip_confirm_textBookTime)
				+ " " + phone.text(R.id.trip_confirm_textAdvcanceBookDate) + " " + phone.text(R.id.trip_confirm_textAdvcanceBookTime));
		// No driver has been chosen for a booking ahead, so the driver panel must stay hidden.
		assertFalse(shown(R.id.trip_confirm_tripDriverPanel));
		phone.tap(R.id.trip_confirm_buttonConfirmTrip);
		assertTrue(phone.until(() -> phone.top() == map && phone.dialog() != null && phone.dialog().findViewById(R.id.popupTripOver_textInfo) != null, 5000));
		assertEquals(map.getString(R.string.trip_over_book_done_message), phone.text(R.id.popupTripOver_textInfo));
	}
}
