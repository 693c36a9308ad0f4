/*
 * Receives websocket messages about drivers accepting a trip, keeps every accepted driver in one
 * process-wide list and forwards each to a single registered listener. A listener registered late
 * is first given all drivers already stored, in arrival order, so none are missed; clear empties
 * the list.
 */
package com.fenvelia.cabsoon.passenger.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.fenvelia.cabsoon.lib.model.DriverAcceptMessage;
import com.fenvelia.cabsoon.lib.model.DriverMessage;
import com.fenvelia.cabsoon.lib.protocol.WebsocketCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AcceptedDriverCachedListener implements WebsocketCallback {
	private static AcceptedDriverCachedListener instance = new AcceptedDriverCachedListener();
	private List<DriverMessage> messages = new ArrayList<DriverMessage>();
	private AcceptedDriverListener listener;

	private AcceptedDriverCachedListener() {
		
	}
	
	// Singleton
	public static AcceptedDriverCachedListener getInstance() {
		return instance;
	}
	
	/**
	 * This replaces any earlier listener, and the replay runs on the caller's thread.
	 */
	public void setItemAddedListener(AcceptedDriverListener listener) {
		this.listener = listener;
		if (!this.messages.isEmpty()) {
			Iterator<DriverMessage> it = this.messages.iterator();
			while(it.hasNext()) {
				DriverMessage msg = it.next();
				listener.onDriverAccepted(msg);
			} 
		}
	}
	
	public void add(DriverMessage driver) {
		this.messages.add(driver);
	}
	
	public void clear() {
		this.messages.clear();
	}
	
	public List<DriverMessage> getAll() {
		// Returns the live list, so changes made by a caller affect the cache.
		return this.messages;
	}
	
	@Override
	public void onConnectionLost() {
	}

	@Override
	public void onData(String dataString) {
		Log.i(AcceptedDriverCachedListener.class.getSimpleName(), dataString);
		// A message containing the exact text "status":"REJECTED" is dropped before parsing; only
		// a valid message is stored and forwarded.
		if (!dataString.contains("\"status\":\"REJECTED\"")) {
			DriverAcceptMessage message = (new Gson()).fromJson(dataString, DriverAcceptMessage.class);
			if (message.isValid()) {
				DriverMessage driverInfo = message.getDriver(); 
				this.messages.add(driverInfo);
				if (listener != null) {
					listener.onDriverAccepted(driverInfo);
				}
				
			}
		}
		
	}
}
