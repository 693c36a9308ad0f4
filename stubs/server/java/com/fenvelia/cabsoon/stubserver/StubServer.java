// Stands in for the taxi back end (which dispatches trips to drivers' phones) and its SMS
// gateway, and for Google's directions service; drivers come from stubserver/drivers.json.
package com.fenvelia.cabsoon.stubserver;

import com.fenvelia.cabsoon.lib.model.TripMessage;
import com.fenvelia.cabsoon.lib.utils.GeoUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.PolyUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.ServerUpgradeRequest;
import org.eclipse.jetty.websocket.server.ServerUpgradeResponse;
import org.eclipse.jetty.websocket.server.WebSocketCreator;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

public class StubServer {

	private static final String SUBSCRIBE = "GET /api/passenger/*/trip/*/subscribe";
	private static final double BROADCAST_RADIUS = 10000;

	private final Server server = new Server();
	private final ServerConnector connector = new ServerConnector(server);
	private final WebSocketUpgradeHandler upgradeHandler = WebSocketUpgradeHandler.from(server);
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final JsonArray drivers;
	private final String photo;

	private final Map<String, Long> passengerByTel = new HashMap<String, Long>();
	// passenger id to the current SMS code, which is also the "secret" header
	private final Map<Long, String> codes = new HashMap<Long, String>();
	private final Map<Long, Trip> trips = new HashMap<Long, Trip>();

	private static class Trip {
		long passenger;
		TripMessage info;
		List<String> messages = new ArrayList<String>();
		int sentOverHttp;
		List<Session> sockets = new ArrayList<Session>();
	}

	public static void main(String[] args) throws Exception {
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server listening on http://127.0.0.1:" + stub.getPort());
		stub.server.join();
	}

	/**
	 * Starts a server on 127.0.0.1; port 0 takes a free port.
	 */
	public static StubServer start(int port) throws Exception {
		StubServer stub = new StubServer(port);
		stub.server.start();
		return stub;
	}

	public int getPort() {
		return connector.getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * The code of the last SMS sent to that phone: what the passenger reads off the phone.
	 */
	public synchronized String smsCodeFor(String tel) {
		return codes.get(passengerByTel.get(tel));
	}

	private StubServer(int port) throws Exception {
		Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/drivers.json"),
				StandardCharsets.UTF_8);
		drivers = JsonParser.parseReader(reader).getAsJsonArray();
		reader.close();

		// a new image is all black: the driver photo placeholder
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		photo = Base64.getEncoder().encodeToString(png.toByteArray());

		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		upgradeHandler.setHandler(new Handler.Abstract() {
			@Override
			public boolean handle(Request request, Response response, Callback callback) throws Exception {
				return StubServer.this.handle(request, response, callback);
			}
		});
		server.setHandler(upgradeHandler);
	}

	private boolean handle(Request request, Response response, Callback callback) throws Exception {
		// Numeric path segments become "*" in the route and are collected in order.
		List<Long> ids = new ArrayList<Long>();
		StringBuilder route = new StringBuilder(request.getMethod()).append(' ');
		for (String part : Request.getPathInContext(request).substring(1).split("/")) {
			if (part.matches("\\d+")) {
				ids.add(Long.valueOf(part));
				part = "*";
			}
			route.append('/').append(part);
		}
		String secret = request.getHeaders().get("secret");

		if (route.toString().equals(SUBSCRIBE) && request.getHeaders().contains(HttpHeader.UPGRADE)) {
			Trip trip = authorized(ids.get(0), secret) ? trip(ids) : null;
			if (trip == null || !upgradeHandler.getServerWebSocketContainer().upgrade(subscriber(trip), request, response,
					callback)) {
				Response.writeError(request, response, callback, 403);
			}
			return true;
		}

		String body = request.getMethod().equals("POST") ? Content.Source.asString(request, StandardCharsets.UTF_8) : null;
		JsonElement answer = answer(route.toString(), ids, Request.extractQueryParameters(request), body, secret);
		if (answer == null) {
			Response.writeError(request, response, callback, 404);
		} else {
			response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json; charset=UTF-8");
			Content.Sink.write(response, true, answer.toString(), callback);
		}
		return true;
	}

	/**
	 * The JSON answer for a route, or null for an unknown one.
	 */
	private synchronized JsonElement answer(String route, List<Long> ids, Fields query, String body, String secret) {
		if (route.equals("POST /api/passenger/register")) {
			JsonObject register = JsonParser.parseString(body).getAsJsonObject();
			String tel = register.get("tel").getAsString();
			Long id = passengerByTel.get(tel);
			if (id == null) {
				id = Long.valueOf(passengerByTel.size() + 1);
				passengerByTel.put(tel, id);
			}
			String code = String.valueOf(1000 + random.nextInt(9000));
			codes.put(id, code);
			// Unlike an SMS gateway, nothing is sent: the code is only printed and kept in codes,
			// where smsCodeFor reads it.
			System.out.println("SMS to " + tel + ": " + code);
			JsonObject ack = message("register_ack");
			ack.addProperty("id", id);
			return ack;
		}
		if (route.equals("POST /api/passenger/*/smsverify/*")) {
			String code = codes.get(ids.get(0));
			if (code == null) {
				return error("NO_RECORD_FOUND", "unknown passenger");
			}
			return code.equals(String.valueOf(ids.get(1))) ? message("ok")
					: error("INCORRECT_CONFIRMATION_CODE", "wrong confirmation code");
		}
		if (route.equals("GET /directions/json")) {
			return directions(query.getValue("origin"), query.getValue("destination"));
		}
		if (!route.startsWith("GET /api/passenger/*/") && !route.startsWith("POST /api/passenger/*/")) {
			return null;
		}
		if (!authorized(ids.get(0), secret)) {
			return error("AUTHORIZATION_FAILED", "wrong secret");
		}

		if (route.equals("GET /api/passenger/*/driverlist")) {
			double lat = Double.parseDouble(query.getValue("lat"));
			double lng = Double.parseDouble(query.getValue("lng"));
			double radius = Double.parseDouble(query.getValue("radius"));
			JsonArray list = new JsonArray();
			for (JsonElement driver : drivers) {
				if (distance(lat, lng, driver.getAsJsonObject()) <= radius) {
					list.add(driverInfo(driver.getAsJsonObject()));
				}
			}
			return list;
		}
		if (route.equals("GET /api/passenger/*/driver/*/info") || route.equals("GET /api/passenger/*/driver/*/image")) {
			JsonObject driver = driver(ids.get(1));
			if (driver == null) {
				return error("DRIVER_NOT_FOUND", "unknown driver");
			}
			if (route.endsWith("/image")) {
				JsonObject image = new JsonObject();
				image.addProperty("image", photo);
				return image;
			}
			boolean ack = false;
			for (Trip trip : trips.values()) {
				if (trip.passenger == ids.get(0) && trip.info.getDriver() == ids.get(1)
						&& !"CANCELLED".equals(trip.info.getStatus()) && !"ARRIVED".equals(trip.info.getStatus())) {
					ack = true;
				}
			}
			JsonObject info = driverInfo(driver);
			info.addProperty("trip_ack", ack);
			return info;
		}
		if (route.equals("POST /api/passenger/*/trip")) {
			Trip trip = new Trip();
			trip.passenger = ids.get(0);
			trip.info = gson.fromJson(body, TripMessage.class);
			trip.info.setMessage_type("trip_info");
			trip.info.setId(trips.size() + 1);
			trip.info.setCreated(System.currentTimeMillis());
			trips.put(trip.info.getId(), trip);
			return gson.toJsonTree(trip.info);
		}
		if (route.equals("GET /api/passenger/*/trip/history")) {
			JsonArray history = new JsonArray();
			for (long id = trips.size(); id > 0; id--) {
				Trip trip = trips.get(id);
				if (trip.passenger == ids.get(0)) {
					history.add(gson.toJsonTree(trip.info));
				}
			}
			return history;
		}
		if (!route.equals(SUBSCRIBE)
				&& !route.matches("POST /api/passenger/\\*/trip/\\*/(broadcast|select/\\*|cancel|geton|arrived|rating)")) {
			return null;
		}

		Trip trip = trip(ids);
		if (trip == null) {
			return error("NO_RECORD_FOUND", "unknown trip");
		}
		if (route.equals(SUBSCRIBE)) {
			JsonObject ok = message("ok");
			JsonArray messages = new JsonArray();
			for (String message : trip.messages.subList(trip.sentOverHttp, trip.messages.size())) {
				messages.add(message);
			}
			trip.sentOverHttp = trip.messages.size();
			ok.add("messages", messages);
			return ok;
		}
		if (route.endsWith("/broadcast")) {
			List<String> accepts = new ArrayList<String>();
			for (JsonElement driver : drivers) {
				double metres = distance(trip.info.getFrom_lat(), trip.info.getFrom_lng(), driver.getAsJsonObject());
				if (metres <= BROADCAST_RADIUS) {
					JsonObject info = driverInfo(driver.getAsJsonObject());
					JsonObject accept = message("driver_accept");
					accept.add("driver", info);
					accepts.add(accept.toString());
				}
			}
			if (accepts.isEmpty()) {
				return error("NO_TAXI_AVAILABLE", "no taxi near the pickup");
			}
			for (String accept : accepts) {
				queue(trip, accept);
			}
			return message("ok");
		}
		if (route.endsWith("/select/*")) {
			JsonObject driver = driver(ids.get(2));
			if (driver == null) {
				return error("DRIVER_NOT_FOUND", "unknown driver");
			}
			trip.info.setDriver(ids.get(2));
			trip.info.setDriver_name(driver.get("name").getAsString());
			trip.info.setDriver_tel(driver.get("tel").getAsString());
			trip.info.setStatus("SELECTED");
		} else if (route.endsWith("/cancel")) {
			trip.info.setStatus("CANCELLED");
		} else if (route.endsWith("/geton")) {
			trip.info.setStatus("GETON");
		} else if (route.endsWith("/arrived")) {
			trip.info.setStatus("ARRIVED");
		} else {
			trip.info.setRating(JsonParser.parseString(body).getAsJsonObject().get("rating").getAsInt());
		}
		return message("ok");
	}

	private synchronized boolean authorized(long passenger, String secret) {
		return secret != null && secret.equals(codes.get(passenger));
	}

	/**
	 * The trip named by the path's second number if it belongs to the passenger named by the first.
	 */
	private synchronized Trip trip(List<Long> ids) {
		Trip trip = trips.get(ids.get(1));
		return trip != null && trip.passenger == ids.get(0) ? trip : null;
	}

	private JsonObject driver(long id) {
		for (JsonElement driver : drivers) {
			if (driver.getAsJsonObject().get("id").getAsLong() == id) {
				return driver.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject driverInfo(JsonObject driver) {
		JsonObject info = driver.deepCopy();
		info.addProperty("message_type", "driver_info");
		return info;
	}

	private synchronized void queue(Trip trip, String message) {
		trip.messages.add(message);
		for (Session socket : trip.sockets) {
			socket.sendText(message, org.eclipse.jetty.websocket.api.Callback.NOOP);
		}
	}

	private WebSocketCreator subscriber(final Trip trip) {
		return new WebSocketCreator() {
			@Override
			public Object createWebSocket(ServerUpgradeRequest request, ServerUpgradeResponse response, Callback callback) {
				return new Subscriber(StubServer.this, trip);
			}
		};
	}

	/**
	 * A trip's socket: it gets the messages queued so far at connect and each later one as it is
	 * queued; what it receives is ignored. Public because Jetty only calls methods of public
	 * classes.
	 */
	public static class Subscriber extends Session.Listener.AbstractAutoDemanding {
		private final StubServer stub;
		private final Trip trip;

		private Subscriber(StubServer stub, Trip trip) {
			this.stub = stub;
			this.trip = trip;
		}

		@Override
		public void onWebSocketOpen(Session session) {
			super.onWebSocketOpen(session);
			synchronized (stub) {
				for (String message : trip.messages) {
					session.sendText(message, org.eclipse.jetty.websocket.api.Callback.NOOP);
				}
				trip.sockets.add(session);
			}
		}

		@Override
		public void onWebSocketClose(int statusCode, String reason, org.eclipse.jetty.websocket.api.Callback callback) {
			synchronized (stub) {
				trip.sockets.remove(getSession());
			}
			callback.succeed();
		}
	}

	/**
	 * Unlike Google's directions service, which follows roads and also gives durations and
	 * addresses, this answers one leg. Its distance is GeoUtils.distFrom between the two ends, and
	 * its polyline holds just those two points; origin and destination must be "lat,lng" pairs.
	 */
	private JsonObject directions(String origin, String destination) {
		String[] from = origin.split(",");
		String[] to = destination.split(",");
		LatLng start = new LatLng(Double.parseDouble(from[0]), Double.parseDouble(from[1]));
		LatLng end = new LatLng(Double.parseDouble(to[0]), Double.parseDouble(to[1]));
		long metres = Math.round(GeoUtils.distFrom(start.latitude, start.longitude, end.latitude, end.longitude));

		JsonObject distance = new JsonObject();
		distance.addProperty("text", metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0));
		distance.addProperty("value", metres);
		JsonObject leg = new JsonObject();
		leg.add("distance", distance);
		JsonArray legs = new JsonArray();
		legs.add(leg);
		JsonObject polyline = new JsonObject();
		polyline.addProperty("points", PolyUtil.encode(Arrays.asList(start, end)));
		JsonObject route = new JsonObject();
		route.add("legs", legs);
		route.add("overview_polyline", polyline);
		JsonArray routes = new JsonArray();
		routes.add(route);
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "OK");
		answer.add("routes", routes);
		return answer;
	}

	private static double distance(double lat, double lng, JsonObject driver) {
		return GeoUtils.distFrom(lat, lng, driver.get("lat").getAsDouble(), driver.get("lng").getAsDouble());
	}

	private static JsonObject message(String type) {
		JsonObject message = new JsonObject();
		message.addProperty("message_type", type);
		return message;
	}

	private static JsonObject error(String code, String text) {
		JsonObject error = message("error");
		error.addProperty("error_code", code);
		error.addProperty("error_message", text);
		return error;
	}
}
