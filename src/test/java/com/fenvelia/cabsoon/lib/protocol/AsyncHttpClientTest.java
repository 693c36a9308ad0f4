/*
 * Checks the HTTP client through Phone.call against the passenger API in three cases. A trip
 * create is posted with a JSON body and the profile's secret, a driver info request is sent with
 * no body, and a request goes to a port where nothing answers.
 */
package com.fenvelia.cabsoon.lib.protocol;

import static com.fenvelia.cabsoon.passenger.Phone.call;
import static com.fenvelia.cabsoon.passenger.PassengerConstants.URL_DRIVER_INFO;
import static com.fenvelia.cabsoon.passenger.PassengerConstants.URL_TRIP_CREATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvelia.cabsoon.lib.model.DriverMessage;
import com.fenvelia.cabsoon.lib.model.OkMessage;
import com.fenvelia.cabsoon.lib.model.TripMessage;
import com.fenvelia.cabsoon.passenger.Phone;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void getAndPostWithTheSecretParseTheAnswerAndGiveNullOnFailure() throws Exception {
		CustomerProfile p = Phone.registeredProfile("Gan", "0811120004");
		// URL_TRIP_CREATE takes the passenger id, and the reply is parsed into TripMessage with
		// the posted from_location sent back.
		TripMessage trip = call(String.format(URL_TRIP_CREATE, p.getId()), p.getPasswd(),
				"{\"from_location\":\"Siam\"}", TripMessage.class);
		assertEquals("trip_info Siam", trip.getMessage_type() + " " + trip.getFrom_location());
		// Locale.US keeps any decimal in the formatted URL written with a dot whatever the default
		// locale is.
		DriverMessage driver = call(String.format(Locale.US, URL_DRIVER_INFO, p.getId(), 101L, 0.5), p.getPasswd(),
				null, DriverMessage.class);
		assertEquals("Anan Stubdriver", driver.getName());
		// Nothing is expected to listen on port 1 of the loopback address, so the failed request
		// must come back as null rather than as an exception.
		assertNull(call("http://127.0.0.1:1/api", p.getPasswd(), null, OkMessage.class));
	}
}
