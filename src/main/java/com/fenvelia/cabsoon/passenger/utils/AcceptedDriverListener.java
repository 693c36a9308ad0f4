/*
 * Receives each accepted driver, whether it arrives live or is replayed from the cache.
 */
package com.fenvelia.cabsoon.passenger.utils;

import com.fenvelia.cabsoon.lib.model.DriverMessage;

public interface AcceptedDriverListener {
	public void onDriverAccepted(DriverMessage driverInfo);
}
