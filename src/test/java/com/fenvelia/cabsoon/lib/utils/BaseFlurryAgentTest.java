/*
 * Checks that the analytics wrapper, once initialised with a key and started, writes under the
 * FlurryAgent log tag. It also checks that logPassengerSearchSelected turns its boolean into
 * start_location or destination.
 */
package com.fenvelia.cabsoon.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class BaseFlurryAgentTest {

	@Test
	public void eventsReachFlurryWithTheKindOfPlaceSelected() {
		BaseFlurryAgent.init("KEY");
		BaseFlurryAgent.start(RuntimeEnvironment.getApplication());
		BaseFlurryAgent.logPassengerSearchSelected("favorite", true);
		BaseFlurryAgent.logPassengerSearchSelected("favorite", false);
		// ShadowLog collects android.util.Log output: entry 0 is the session start, then one entry
		// per event in call order.
		List<LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		assertEquals("start session KEY", logs.get(0).msg);
		assertTrue(logs.get(1).msg.contains("type=start_location"));
		assertTrue(logs.get(2).msg.contains("type=destination"));
	}
}
