/*
 * Receives message text and lost-connection notices from WebsocketClient.
 */
package com.fenvelia.cabsoon.lib.protocol;

public interface WebsocketCallback {

	public void onData(String msg);
	public void onConnectionLost();
	
}
