/*
 * Single-method callback whose onYesResult runs for a yes answer.
 */
package com.fenvelia.cabsoon.lib.utils;

public interface ConfirmYesCallback {
	public void onYesResult();
}
