/*
 * Tests the registration form through the Phone rule against the stub server. A valid form must
 * store the profile and open the SMS screen after the user has read both popups. Each kind of
 * invalid input must show its own error and leave the user on the form.
 */
package com.fenvelia.cabsoon.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvelia.cabsoon.passenger.model.CustomerProfile;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void validFormGetsAnIdStoresTheProfileAndOpensTheSmsScreen() throws Exception {
		phone.launch(RegisterActivity.class);
		// Each popup must show the full raw text file that its link names.
		readPopup(R.id.register_textAgreement, R.raw.cabsoon_agreement_passenger);
		readPopup(R.id.register_textPrivacy, R.raw.cabsoon_privacy_policy);
		phone.type(R.id.register_editTextName, "Dao");
		phone.type(R.id.register_editTextPhoneNum, "0811120001");
		phone.type(R.id.register_editTextEmail, "dao@mail.example");
		// Ticks the agreement box, which the form requires before it registers.
		phone.tap(R.id.register_checkBoxAgreement);
		phone.tap(R.id.register_buttonRegister);
		assertTrue(phone.until(() -> phone.top() instanceof SMSConfirmActivity, 10000));
		CustomerProfile stored = Phone.storedProfile();
		assertEquals("Dao 0811120001 dao@mail.example",
				stored.getName() + " " + stored.getPhone() + " " + stored.getEmail());
		// registering the same phone again gives the id the server keeps for it
		assertEquals(Phone.registeredProfile("Dao", "0811120001").getId(), stored.getId());
	}

	/**
	 * Taps the link, compares the popup text with the raw resource read as UTF-8, then closes the
	 * popup so the next tap reaches the form.
	 */
	private void readPopup(int link, int text) throws Exception {
		phone.tap(link);
		assertEquals(IOUtils.toString(phone.top().getResources().openRawResource(text), "UTF-8"),
				phone.text(R.id.popup_agreement_text));
		phone.tap(R.id.popup_agreement_buttonClose);
	}

	/**
	 * Each step fixes the previous fault, so only one error shows at a time. First the name is
	 * empty, then the phone lacks its leading zero, and the last step unticks the box by tapping
	 * it a second time.
	 */
	@Test
	public void emptyNameBadPhoneAndUntickedBoxEachShowTheirError() {
		phone.launch(RegisterActivity.class);
		phone.type(R.id.register_editTextPhoneNum, "0811120002");
		phone.tap(R.id.register_checkBoxAgreement);
		register(R.string.register_err_user);
		phone.type(R.id.register_editTextName, "Eak");
		phone.type(R.id.register_editTextPhoneNum, "811120002");
		register(R.string.register_err_tel);
		phone.type(R.id.register_editTextPhoneNum, "0811120002");
		phone.tap(R.id.register_checkBoxAgreement);
		register(R.string.register_err_privacy);
	}

	/**
	 * The error shows in a message dialog. Its positive button closes it, and the user must still
	 * be on the form.
	 */
	private void register(int error) {
		phone.tap(R.id.register_buttonRegister);
		assertEquals(phone.top().getString(error), phone.text(android.R.id.message));
		phone.tap(android.R.id.button1);
		assertTrue(phone.top() instanceof RegisterActivity);
	}
}
