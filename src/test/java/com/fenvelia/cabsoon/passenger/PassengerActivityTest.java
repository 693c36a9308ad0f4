/*
 * Starts PassengerActivity through the Phone rule and checks where it leads. Without a stored
 * profile it goes to registration, with a valid stored profile to the map, and with a refused code
 * it shows an error and stays.
 */
package com.fenvelia.cabsoon.passenger;

import static org.junit.Assert.assertTrue;

import com.fenvelia.cabsoon.passenger.model.CustomerProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassengerActivityTest {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void withoutStoredProfileTheSplashOpensRegistration() {
		phone.launch(PassengerActivity.class);
		assertTrue(phone.until(() -> phone.top() instanceof RegisterActivity, 10000));
	}

	@Test
	public void storedProfileLogsInAndOpensTheMap() throws Exception {
		Phone.registeredProfile("Ann", "0811110001");
		phone.launch(PassengerActivity.class);
		assertTrue(phone.until(() -> phone.top() instanceof MapActivity, 10000));
	}

	@Test
	public void refusedCodeShowsTheErrorDialog() throws Exception {
		CustomerProfile profile = Phone.registeredProfile("Ben", "0811110002");
		// "1" is not the SMS code the server sent, so the server refuses the login.
		profile.setPasswd("1");
		Phone.storeProfile(profile);
		phone.launch(PassengerActivity.class);
		String error = phone.top().getString(R.string.error_incorrect_confirmation_code);
		// The brackets come from Phone.screen, so the match must be the whole error text.
		assertTrue(phone.until(() -> phone.screen().contains("[" + error + "]"), 10000));
		assertTrue(phone.top() instanceof PassengerActivity);
	}
}
