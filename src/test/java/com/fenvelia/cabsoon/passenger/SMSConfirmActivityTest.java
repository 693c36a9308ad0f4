/*
 * Checks SMS confirmation end to end. With the stored profile's password cleared, typing the right
 * code plus one must bring up the incorrect-code error. After that dialog is dismissed, the right
 * code must open the map and be saved back as the profile's password.
 */
package com.fenvelia.cabsoon.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvelia.cabsoon.passenger.model.CustomerProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMSConfirmActivityTest {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void rightCodeIsStoredAsThePasswordAndOpensTheMap() throws Exception {
		CustomerProfile profile = Phone.registeredProfile("Fon", "0811120003");
		String code = profile.getPasswd();
		// Clearing the password means the non-null value asserted at the end can only have been
		// written by the confirmation.
		profile.setPasswd(null);
		Phone.storeProfile(profile);
		phone.launch(SMSConfirmActivity.class);
		phone.type(R.id.sms_editTextConfirmCode, String.valueOf(Integer.parseInt(code) + 1));
		phone.tap(R.id.sms_buttonSMSConfirm);
		String error = phone.top().getString(R.string.error_incorrect_confirmation_code);
		assertTrue(phone.until(() -> phone.screen().contains("[" + error + "]"), 10000));
		phone.tap(android.R.id.button1);
		phone.type(R.id.sms_editTextConfirmCode, code);
		phone.tap(R.id.sms_buttonSMSConfirm);
		assertTrue(phone.until(() -> phone.top() instanceof MapActivity, 10000));
		assertEquals(code, Phone.storedProfile().getPasswd());
	}
}
