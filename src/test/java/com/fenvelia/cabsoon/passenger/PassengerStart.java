package com.fenvelia.cabsoon.passenger;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvelia.cabsoon.stubgeocoder.StubGeocoder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start (./start): launches PassengerActivity, the manifest's launcher, in Robolectric
 * against the stub server and the stand-in geocoder, gives a position fix in Bangkok, prints each
 * screen that appears with its visible texts, and takes the user's steps from standard input, one a
 * line: "type VIEW_ID TEXT" (also a rating bar's stars, a date picker's YYYY-MM-DD or a time
 * picker's HH:MM), "tap VIEW_ID" (button1 and button2 are a dialog's buttons) or "tap TEXT", "back",
 * "fix LAT LNG" (a new position fix), "drag LAT LNG" (moves the top screen's map there), "wait
 * SECONDS", "launch" (starts the app again once it has closed, as its icon would), "quit".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubGeocoder.class)
public class PassengerStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Phone phone = new Phone();
		phone.setFix(Phone.LAT, Phone.LNG);
		phone.launch(PassengerActivity.class);
		String shown = show(phone, "", 9000);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			String[] words = line.trim().split(" ", 3);
			if (words[0].equals("launch")) {
				phone.launch(PassengerActivity.class);
			} else if (phone.top() == null) {
				System.out.println("(the app is closed: launch | quit)");
			} else if (words[0].equals("tap") && id(app, words[1]) != 0) {
				phone.tap(id(app, words[1]));
			} else if (words[0].equals("tap")) {
				tapText(phone.top().getWindow().getDecorView(), line.trim().substring(4));
				phone.run(300);
			} else if (words[0].equals("type")) {
				type(phone, id(app, words[1]), words.length > 2 ? words[2] : "");
			} else if (words[0].equals("back")) {
				phone.back();
			} else if (words[0].equals("fix")) {
				phone.setFix(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
			} else if (words[0].equals("drag")) {
				MapFragment map = (MapFragment) phone.top().getFragmentManager().findFragmentById(R.id.map);
				map.getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(words[1]),
						Double.parseDouble(words[2]))));
			} else if (words[0].equals("wait")) {
				shown = show(phone, shown, 1000 * Long.parseLong(words[1]));
			} else if (!words[0].isEmpty()) {
				System.out.println("? type VIEW_ID TEXT | tap VIEW_ID | back | fix LAT LNG | drag LAT LNG | wait SECONDS"
						+ " | launch | quit");
			}
			shown = show(phone, shown, 3000);
		}
		phone.close();
		Phone.server().stop();
	}

	private static int id(Application app, String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
	}

	/** Sets a rating bar's stars, a date picker's date, a time picker's time (hour, then minute), else the text. */
	private static void type(Phone phone, int id, String text) {
		View view = phone.view(id);
		if (view instanceof RatingBar) {
			((RatingBar) view).setRating(Float.parseFloat(text));
		} else if (view instanceof DatePicker) {
			LocalDate date = LocalDate.parse(text);
			((DatePicker) view).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		} else if (view instanceof TimePicker) {
			LocalTime time = LocalTime.parse(text);
			((TimePicker) view).setHour(time.getHour());
			((TimePicker) view).setMinute(time.getMinute());
		} else {
			phone.type(id, text);
		}
	}

	/** Taps the visible view with that text; in a list, taps its row. */
	private static boolean tapText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
				if (row.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) row.getParent();
					int position = list.getPositionForView(row);
					return list.performItemClick(row, position, list.getItemIdAtPosition(position));
				}
			}
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the phone for a while and prints the screen each time it changes. */
	private static String show(Phone phone, String shown, long millis) {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			phone.run(250);
			String screen = phone.screen();
			if (!screen.equals(shown)) {
				System.out.println("--- " + screen);
				shown = screen;
			}
			if (phone.top() == null) {
				break;
			}
		}
		return shown;
	}
}
