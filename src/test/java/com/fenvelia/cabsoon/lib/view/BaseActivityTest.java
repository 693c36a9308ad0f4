/*
 * Drives BaseActivity helpers through a launched ProfileActivity: error code translation with a
 * fallback, the confirm dialog, market and web links, vibration and sound alerts, and the action
 * bar back button.
 */
package com.fenvelia.cabsoon.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvelia.cabsoon.lib.R;
import com.fenvelia.cabsoon.passenger.Phone;
import com.fenvelia.cabsoon.passenger.ProfileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void errorsConfirmDialogLinksAlertsAndBackButton() throws Exception {
		Phone.registeredProfile("Ice", "0811120006");
		ProfileActivity screen = phone.launch(ProfileActivity.class);
		assertEquals(screen.getString(R.string.error_no_taxi_available), screen.translateErrorMessage("NO_TAXI_AVAILABLE"));
		// An unknown code gets the fixed fallback text rather than the code itself.
		assertEquals("Unknown error", screen.translateErrorMessage("SOMETHING_NEW"));

		// A one-element array lets the lambdas change the count, since captured locals must be
		// effectively final.
		int[] yes = { 0 };
		screen.showConfirmDialog("", "Sure?", () -> yes[0]++);
		phone.tap(android.R.id.button1); // no
		screen.showConfirmDialog("", "Sure?", () -> yes[0]++);
		phone.tap(android.R.id.button2); // yes
		// Only the button2 tap ran the action, so button2 is the confirming button of this dialog.
		assertEquals(1, yes[0]);

		screen.launchMarket();
		phone.run(50);
		screen.openLink("http://ridehail.example/about.php");
		screen.vibrate();
		screen.playNotificationSound();
		phone.run(50);
		// The market link names this app's own package, and the recorded intents keep the order in
		// which they were started.
		assertEquals("market://details?id=" + screen.getPackageName(), phone.external.get(0).getDataString());
		assertEquals("http://ridehail.example/about.php", phone.external.get(1).getDataString());

		phone.tap(R.id.actionbar_imageBack);
		// The action bar back image finishes the activity.
		assertTrue(screen.isFinishing());
	}
}
