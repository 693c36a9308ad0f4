/*
 * Tests the passenger map's drawer menu and the screens it leads to, driving the app through the
 * Phone rule and the stub server that Phone starts. Each test first registers a passenger on that
 * server and stores the profile, so the app starts logged in; most then give a position fix and
 * launch MapActivity. drawer() opens the menu, open() launches the map and clicks one entry, and
 * await() waits for that screen. Entries 0 to 3 open app screens, 4 to 7 send intents that Phone
 * collects in its external list, and 8 and 9 show agreement popups.
 */
package com.fenvelia.cabsoon.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvelia.cabsoon.lib.model.DriverMessage;
import com.fenvelia.cabsoon.lib.model.OkMessage;
import com.fenvelia.cabsoon.lib.model.TripMessage;
import com.fenvelia.cabsoon.lib.view.PopupAgreementDialog;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;

import com.google.gson.Gson;

import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Rule
	public final Phone phone = new Phone();

	/** Opens the map's drawer with the action bar's toggle. */
	private ListView drawer(MapActivity map) {
		// Asserting VISIBLE here makes a toggle that did nothing fail at once, rather than failing
		// later on an item click.
		map.getActionBar().getCustomView().findViewById(R.id.actionbar_imageOptionToggle).performClick();
		ListView drawer = (ListView) map.findViewById(R.id.right_drawer);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		return drawer;
	}

	private void await(Class<?> screen) {
		// Polls the main looper for up to 10 seconds. The screen dump is the failure message, so a
		// timeout shows what was on top. A screen still covered by a dialog does not count as
		// arrived.
		assertTrue(phone.screen(), phone.until(() -> screen.isInstance(phone.top()) && phone.dialog() == null, 10000));
	}

	/** The map from the stored profile, with the menu's screen at that entry opened on it. */
	private MapActivity open(int entry, Class<?> screen) {
		MapActivity map = phone.launch(MapActivity.class);
		// The clicked view is null, and both the position and the id are the entry index.
		drawer(map).performItemClick(null, entry, entry);
		await(screen);
		return map;
	}

	@Test
	public void drawerEntriesOpenTheirScreensLinksAndPopups() throws Exception {
		Phone.registeredProfile("Mona", "0861318001");
		phone.setFix(Phone.LAT, Phone.LNG);
		MapActivity map = phone.launch(MapActivity.class);
		ListView drawer = drawer(map);
		// Ten entries: four screens, four outside intents and two popups.
		assertEquals(10, drawer.getCount());
		Class<?>[] screens = { ProfileActivity.class, SettingActivity.class, BookingHistoryActivity.class,
				FavoriteDriversActivity.class };
		for (int i = 0; i < 4; i++) {
			drawer.performItemClick(null, i, i);
			await(screens[i]);
			phone.back();
			// Back must return to the same map instance, so leaving a menu screen does not rebuild
			// the map.
			assertSame(map, phone.top());
		}
		for (int i = 4; i < 8; i++) {
			drawer.performItemClick(null, i, i);
			// Phone.follow does not start these as screens; it only appends their intents to
			// external in click order, so external indexes 0 to 3 match entries 4 to 7.
			phone.run(100);
		}
		assertEquals("http://ridehail.example/promotion.php", phone.external.get(0).getDataString());
		assertEquals("http://ridehail.example/about.php", phone.external.get(1).getDataString());
		Intent share = phone.external.get(2);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text only has to contain the store path with the app's package id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.fenvelia.cabsoon.passenger"));
		assertEquals("market://details?id=com.fenvelia.cabsoon.passenger", phone.external.get(3).getDataString());
		String[] popups = { "Software terms", "Passenger agreement" };
		for (int i = 0; i < 2; i++) {
			// The popups sit after the eight entries above, at positions 8 and 9.
			drawer.performItemClick(null, 8 + i, 8 + i);
			assertTrue(phone.dialog() instanceof PopupAgreementDialog);
			assertTrue(phone.text(R.id.popup_agreement_text).startsWith(popups[i]));
			phone.tap(R.id.popup_agreement_buttonClose);
			assertNull(phone.dialog());
		}
	}

	/**
	 * Reads a list row's TextView by id, since Phone.text only searches the top dialog or screen.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void historyListsTheTripsRiddenAndBookedAndTellsAFailure() throws Exception {
		CustomerProfile p = Phone.registeredProfile("Hana", "0861318002");
		TripMessage trip = new TripMessage();
		trip.setFrom_location("Siam");
		trip.setTo_location("Silom");
		// A non-null body makes Phone.call POST; the empty body below still POSTs the select call.
		trip = Phone.call(String.format(PassengerConstants.URL_TRIP_CREATE, p.getId()), p.getPasswd(),
				new Gson().toJson(trip), TripMessage.class);
		// Selecting 101 gives the ridden trip the driver whose name and phone the second row
		// checks.
		Phone.call(String.format(PassengerConstants.URL_TRIP_SELECT, p.getId(), trip.getId(), 101L), p.getPasswd(), "",
				OkMessage.class);
		// booked for later, with no driver yet
		TripMessage booking = new TripMessage();
		// A booking with a book time but no places or driver.
		booking.setBook_time(new DateTime(2026, 12, 24, 10, 30).getMillis());
		Phone.call(String.format(PassengerConstants.URL_TRIP_CREATE, p.getId()), p.getPasswd(),
				new Gson().toJson(booking), TripMessage.class);
		phone.setFix(Phone.LAT, Phone.LNG);
		open(2, BookingHistoryActivity.class);
		// Gives the history screen time to fetch and fill its list.
		phone.run(300);
		ListView list = (ListView) phone.view(R.id.history_listBookingHistory);
		// The booking is listed first. Its phone is empty because it has no driver yet.
		assertEquals(2, list.getChildCount());
		assertEquals("24/12/2026 10:30", text(list.getChildAt(0), R.id.history_textDate));
		assertEquals("", text(list.getChildAt(0), R.id.history_textPhone));
		View ridden = list.getChildAt(1);
		// The ridden trip's date is the time it was created, so only its format is checked.
		assertTrue(text(ridden, R.id.history_textDate).matches("\\d\\d/\\d\\d/20\\d\\d \\d\\d:\\d\\d"));
		assertEquals("Siam " + phone.top().getString(R.string.history_to) + " Silom", text(ridden, R.id.history_textLocation));
		assertEquals("Anan Stubdriver", text(ridden, R.id.history_textName));
		assertEquals("0800000101", text(ridden, R.id.history_textPhone));

		phone.close();
		p.setPasswd("1");
		// A stored code that does not match the server's makes the history request fail.
		Phone.storeProfile(p);
		phone.launch(BookingHistoryActivity.class);
		// screen() puts each visible text in brackets, so this waits for the error dialog's text.
		assertTrue(phone.screen(), phone.until(() -> phone.screen().contains("[Network error]"), 5000));
		phone.tap(android.R.id.button1);
		assertNull(phone.dialog());
	}

	@Test
	public void profileShowsTheMapsLogAndLogoutDeletesTheProfile() throws Exception {
		Phone.registeredProfile("Pim", "0861318003");
		// An uncommon fix, so the debug text can be matched to these exact digits.
		phone.setFix(13.70123, 100.50123);
		open(0, ProfileActivity.class);
		assertEquals("Pim", phone.text(R.id.profile_textName));
		assertEquals("0861318003", phone.text(R.id.profile_textPhone));
		assertEquals("x@mail.example", phone.text(R.id.profile_textEmail));
		assertTrue(phone.text(R.id.profile_textDebug).contains("[passenger] lat[13.70123] lng[100.50123]"));
		phone.tap(R.id.profile_buttonLogout);
		phone.tap(android.R.id.button2); // "yes"
		// After logout confirms, every screen has finished, and Phone has destroyed and dropped
		// them all.
		assertNull(phone.top());
		assertNull(Phone.storedProfile());
		phone.launch(PassengerActivity.class);
		// With the profile deleted, the splash screen leads to registration.
		await(RegisterActivity.class);
	}

	/** The app's word in that language, as a phone set to it shows it. */
	private static String word(String lang, int id) {
		Configuration config = new Configuration();
		config.setLocale(new Locale(lang));
		// Resolves the string through a context set to that locale, leaving the test's own
		// configuration untouched.
		return RuntimeEnvironment.getApplication().createConfigurationContext(config).getString(id);
	}

	@Test
	public void chosenLanguageIsStoredAndTheMapRestartsInIt() throws Exception {
		Phone.registeredProfile("Sam", "0861318004");
		phone.setFix(Phone.LAT, Phone.LNG);
		// Changes the language from settings twice, English then Thai, and each apply must restart
		// the map.
		MapActivity map = open(1, SettingActivity.class);
		for (String lang : new String[] { "en", "th" }) {
			phone.tap(lang.equals("en") ? R.id.setting_radioEN : R.id.setting_radioTH);
			phone.tap(R.id.setting_buttonApply);
			// The lambda below needs an effectively final copy of the old map.
			MapActivity old = map;
			// Phone keeps a screen that finishes while starting another until that start is
			// followed, so a new MapActivity appears on top.
			assertTrue(phone.until(() -> phone.top() instanceof MapActivity && phone.top() != old, 5000));
			map = (MapActivity) phone.top();
			assertEquals(lang, Phone.storedProfile().getLang());
			assertEquals(word(lang, R.string.map_tab_call_now), phone.text(R.id.map_buttonTabBookNow));
			ListView drawer = drawer(map);
			// Drawer items are map entries whose value is the shown label.
			assertEquals(word(lang, R.string.action_profile), ((Map.Entry<?, ?>) drawer.getItemAtPosition(0)).getValue());
			drawer.performItemClick(null, 1, 1);
			// Reopens settings for the next language.
			await(SettingActivity.class);
		}
	}

	@Test
	public void removedFavouriteDriverIsGoneFromListAndProfile() throws Exception {
		CustomerProfile p = Phone.registeredProfile("Fah", "0861318005");
		for (long id = 101; id <= 102; id++) {
			DriverMessage driver = new DriverMessage();
			driver.setId(id);
			driver.setName("Driver " + id);
			driver.setIcon("icon_coop_blue.png");
			p.addFavoriteDriver(driver);
		}
		// The favourites are stored before launch, so the screen reads both from the stored
		// profile.
		Phone.storeProfile(p);
		phone.setFix(Phone.LAT, Phone.LNG);
		open(3, FavoriteDriversActivity.class);
		phone.run(300);
		ListView list = (ListView) phone.view(R.id.listFavoriteDrivers);
		assertEquals(2, list.getCount());
		list.getChildAt(0).findViewById(R.id.imageRemove).performClick();
		// Confirms the removal dialog.
		phone.tap(android.R.id.button2); // "yes"
		assertEquals(1, list.getCount());
		// Phone.text finds the first name view on the screen, which is now the remaining row's.
		assertEquals("Driver 102", phone.text(R.id.driver_textName));
		assertEquals(1, Phone.storedProfile().getFavoriteDrivers().size());
		// The removal is saved to the stored profile, not only taken off the list.
		assertEquals(102, Phone.storedProfile().getFavoriteDrivers().get(0).getId());
	}

	@Test
	public void backOnTheMapAsksBeforeClosing() throws Exception {
		Phone.registeredProfile("Ben", "0861318006");
		phone.setFix(Phone.LAT, Phone.LNG);
		MapActivity map = phone.launch(MapActivity.class);
		// The first back only shows the exit question; the map stays open until it is answered.
		phone.back();
		assertEquals(map.getString(R.string.app_exit_confirm), phone.text(android.R.id.message));
		phone.tap(android.R.id.button2); // "cancel"
		assertSame(map, phone.top());
		assertFalse(map.isFinishing());
		phone.back();
		phone.tap(android.R.id.button1); // "ok"
		// Confirming finishes the map. Phone then destroys it, leaving no screen.
		assertNull(phone.top());
	}
}
