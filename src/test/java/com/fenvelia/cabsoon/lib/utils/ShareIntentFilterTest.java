/*
 * Checks that sharing to a service is allowed only once the package manager knows an activity of
 * that service's package answering ACTION_SEND with text/plain. Sharing must then start an intent
 * whose EXTRA_INTENT is aimed at that exact activity and carries the text.
 */
package com.fenvelia.cabsoon.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvelia.cabsoon.lib.utils.ShareIntentFilter.TargetIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentFilterTest {

	@Test
	public void sharesTextOnlyToAnInstalledApp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With nothing registered yet, the FACEBOOK target is refused.
		assertFalse(ShareIntentFilter.isShareable(TargetIntent.FACEBOOK, activity));
		ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		// Registers a share activity for the FACEBOOK package together with a send filter, so the
		// package manager can now resolve it.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, send);
		assertTrue(ShareIntentFilter.isShareable(TargetIntent.FACEBOOK, activity));
		// TWITTER stays refused, since only the FACEBOOK package was registered.
		assertFalse(ShareIntentFilter.isShareable(TargetIntent.TWITTER, activity));

		ShareIntentFilter.shareTextToService("my trip", TargetIntent.FACEBOOK, activity);
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(facebook, share.getComponent());
		assertEquals("my trip", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
