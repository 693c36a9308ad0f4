/*
 * Saves a DriverMessage twice under one file name in the Robolectric application's private
 * storage, loads it back, then deletes the file.
 */
package com.fenvelia.cabsoon.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvelia.cabsoon.lib.model.DriverMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistantHelperTest {

	@Test
	public void savesOverwritesLoadsAndDeletes() {
		PersistantHelper helper = new PersistantHelper(RuntimeEnvironment.getApplication());
		DriverMessage driver = new DriverMessage();
		driver.setName("Anan Stubdriver");
		helper.saveToPrivateData(driver, "driver.pref");
		driver.setName("Anan");
		helper.saveToPrivateData(driver, "driver.pref");
		// The second save replaces the first file rather than appending to it, so the loaded name
		// is the later one.
		assertEquals("Anan", helper.loadFromPrivateData("driver.pref", DriverMessage.class).getName());
		helper.deleteFile("driver.pref");
		// Loading a file that no longer exists gives null.
		assertNull(helper.loadFromPrivateData("driver.pref", DriverMessage.class));
	}
}
