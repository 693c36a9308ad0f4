/*
 * Creates a trip at the test location, broadcasts it, and subscribes to its driver events through
 * WebsocketClient. The first event received must be a driver_accept naming the stub driver. After
 * unsubscribing, a second broadcast of the same trip must add no further messages.
 */
package com.fenvelia.cabsoon.lib.protocol;

import static com.fenvelia.cabsoon.passenger.PassengerConstants.URL_DRIVER_EVENT_SUBSCRIBE;
import static com.fenvelia.cabsoon.passenger.PassengerConstants.URL_TRIP_BROADCAST;
import static com.fenvelia.cabsoon.passenger.PassengerConstants.URL_TRIP_CREATE;
import static com.fenvelia.cabsoon.passenger.Phone.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvelia.cabsoon.lib.model.DriverAcceptMessage;
import com.fenvelia.cabsoon.lib.model.OkMessage;
import com.fenvelia.cabsoon.lib.model.TripMessage;
import com.fenvelia.cabsoon.passenger.Phone;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebsocketClientTest {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void receivesTheDriverAcceptsOfABroadcastTripUntilUnsubscribed() throws Exception {
		CustomerProfile p = Phone.registeredProfile("Hom", "0811120005");
		TripMessage trip = new TripMessage();
		trip.setFrom_lat(Phone.LAT);
		trip.setFrom_lng(Phone.LNG);
		// The created trip's id feeds both the broadcast URL and the subscription URL, tying the
		// socket to this one trip.
		long id = call(String.format(URL_TRIP_CREATE, p.getId()), p.getPasswd(), new Gson().toJson(trip),
				TripMessage.class).getId();
		String broadcast = String.format(URL_TRIP_BROADCAST, p.getId(), id);
		assertTrue(call(broadcast, p.getPasswd(), "", OkMessage.class).isValid());

		// A CopyOnWriteArrayList lets the test thread read the list while the callback adds to it
		// from whatever thread the client delivers on.
		final List<String> got = new CopyOnWriteArrayList<String>();
		WebsocketClient socket = new WebsocketClient();
		socket.subscribe(String.format(URL_DRIVER_EVENT_SUBSCRIBE, p.getId(), id), p.getPasswd(),
				new WebsocketCallback() {
					public void onData(String msg) {
						got.add(msg);
					}

					public void onConnectionLost() {
					}
				});
		// Waits up to ten seconds for the first event.
		assertTrue(phone.until(() -> !got.isEmpty(), 10000));
		DriverAcceptMessage accept = new Gson().fromJson(got.get(0), DriverAcceptMessage.class);
		assertEquals("driver_accept", accept.getMessage_type());
		assertEquals("Anan Stubdriver", accept.getDriver().getName());

		// Gives events still in flight half a second to arrive before unsubscribing, so the count
		// taken next does not move for that reason.
		phone.run(500);
		socket.unsubscrie();
		int received = got.size();
		// Broadcasting again would bring another accept to a live subscription.
		assertTrue(call(broadcast, p.getPasswd(), "", OkMessage.class).isValid());
		phone.run(1000);
		// An unchanged count after a further second shows nothing reached the callback once it was
		// unsubscribed.
		assertEquals(received, got.size());
	}
}
