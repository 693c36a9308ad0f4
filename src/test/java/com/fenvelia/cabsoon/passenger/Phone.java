package com.fenvelia.cabsoon.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvelia.cabsoon.lib.model.RegisterAckMessage;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClient;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;
import com.fenvelia.cabsoon.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's screens as a phone would: it starts the screens that the app starts, hands
 * results back to the screen that asked, gives position fixes, and points the app at one stub
 * server per JVM. The start and the tests both go through it; as a test rule it closes the screens
 * it opened, so that their timers stop.
 */
public class Phone extends ExternalResource {
	public static final double LAT = 13.7563, LNG = 100.5018;

	private static StubServer server;
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** Starts the stub server once and points the app's settings at it. */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(Integer.getInteger("cabsoon.port", 0));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			String host = "http://127.0.0.1:" + server.getPort();
			System.setProperty("cabsoon.base_url", host + "/api");
			System.setProperty("cabsoon.directions_url", host + "/directions/json");
		}
		return server;
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<IntentForResult> requests = new ArrayList<IntentForResult>();
	/** Intents for other apps (dialler, browser, share, market). */
	public final List<Intent> external = new ArrayList<Intent>();
	private Location fix;

	public Phone() {
		server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public static CustomerProfile storedProfile() {
		return new PersistantHelper(RuntimeEnvironment.getApplication()).loadFromPrivateData("profile.pref",
				CustomerProfile.class);
	}

	public static void storeProfile(CustomerProfile profile) {
		new PersistantHelper(RuntimeEnvironment.getApplication()).saveToPrivateData(profile, "profile.pref");
	}

	/** A call to the server as the app makes it: GET without a body, else POST; the answer, or null. */
	public static <T> T call(String url, String secret, String body, Class<T> type) throws Exception {
		CompletableFuture<T> data = new CompletableFuture<T>();
		if (body == null) {
			client.get(url, secret, data::complete, type);
		} else {
			client.post(url, secret, body, data::complete, type);
		}
		return data.get(10, TimeUnit.SECONDS);
	}

	/** Registers a passenger on the server and stores the profile with the SMS code it sent. */
	public static CustomerProfile registeredProfile(String name, String phone) throws Exception {
		String tel = phone.replaceFirst("0", "+66");
		CustomerProfile profile = new CustomerProfile();
		profile.setId(call(PassengerConstants.URL_REGISTER, "", "{\"name\":\"" + name
				+ "\",\"email\":\"x@mail.example\",\"tel\":\"" + tel + "\"}", RegisterAckMessage.class).getId());
		profile.setName(name);
		profile.setPhone(phone);
		profile.setEmail("x@mail.example");
		profile.setPasswd(server().smsCodeFor(tel));
		storeProfile(profile);
		return profile;
	}

	public <T extends Activity> T launch(Class<T> activity, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		stack.add(controller);
		requests.add(new IntentForResult(intent, -1));
		giveFix();
		return controller.get();
	}

	public <T extends Activity> T launch(Class<T> activity) {
		return launch(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> activity) {
		return activity.isInstance(top()) ? (T) top() : null;
	}

	/** The position fix that the location service gives every screen that listens. */
	public void setFix(double lat, double lng) {
		fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		giveFix();
	}

	private void giveFix() {
		if (fix != null && top() != null) {
			shadowOf((LocationManager) top().getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		}
	}

	/** Runs the main looper for a while, following the screens the app starts and finishes. */
	public void run(long millis) {
		until(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return false;
			}
		}, millis);
	}

	/** Runs until the condition holds; false when it still fails after the given time. */
	public boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		long tick = System.currentTimeMillis();
		do {
			// the main looper's clock keeps pace with the real one that the app's timers use
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - tick));
			tick = now;
			follow();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return condition.getAsBoolean();
	}

	private void follow() {
		IntentForResult started;
		while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Intent intent = started.intent;
			String pkg = intent.getComponent() == null ? null : intent.getComponent().getPackageName();
			if (!RuntimeEnvironment.getApplication().getPackageName().equals(pkg)) {
				external.add(intent);
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				stack.add(Robolectric.buildActivity(cls, intent).setup());
				requests.add(started);
				giveFix();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			// a screen that finishes and starts another (a restart) stays until the start is followed
			if (activity.isFinishing() && shadowOf(activity).peekNextStartedActivityForResult() == null) {
				IntentForResult request = requests.remove(i);
				stack.remove(i).pause().stop().destroy();
				if (request.requestCode >= 0 && i > 0) {
					shadowOf(stack.get(i - 1).get()).receiveResult(request.intent, shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				}
			}
		}
	}

	@Override
	protected void after() {
		close();
	}

	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			requests.remove(i);
			stack.remove(i).pause().stop().destroy();
		}
	}

	public void back() {
		top().onBackPressed();
		run(300);
	}

	/** The dialog on top, or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The view with that id in the dialog on top, else on the screen on top. */
	public View view(int id) {
		Dialog dialog = dialog();
		View view = dialog == null ? null : dialog.findViewById(id);
		return view != null ? view : top().findViewById(id);
	}

	public void tap(int id) {
		View view = view(id);
		if (view == null) {
			throw new IllegalStateException("no view " + id + " on " + screen());
		}
		view.performClick();
		run(300);
	}

	public void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The screen on top and the dialog over it, with their visible texts and rating bars' stars. */
	public String screen() {
		StringBuilder out = new StringBuilder(top() == null ? "(no screen)" : top().getClass().getSimpleName());
		if (top() != null) {
			texts(top().getWindow().getDecorView(), out);
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			out.append("\n  dialog:");
			texts(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		CharSequence text = view instanceof TextView ? ((TextView) view).getText()
				: view instanceof RatingBar ? ((RatingBar) view).getRating() + " stars" : "";
		if (view instanceof EditText && text.length() == 0) {
			text = "(" + ((TextView) view).getHint() + ")";
		}
		if (text.length() > 0 || (view.isClickable() && view.getId() > 0)) {
			out.append("\n  [").append(text).append(']');
			if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
				out.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
