package com.fenvelia.cabsoon.passenger;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (./start): launches PassengerActivity, the manifest's launcher, in Robolectric
 * against the stub server, gives a position fix in Bangkok, prints each screen that appears with
 * its visible texts, and takes the user's steps from standard input, one a line:
 * "type VIEW_ID TEXT", "tap VIEW_ID" (button1 and button2 are a dialog's buttons) or "tap TEXT", "back",
 * "wait SECONDS", "launch" (starts the app again once it has closed, as its icon would), "quit".
 */
@RunWith(RobolectricTestRunner.class)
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
				phone.type(id(app, words[1]), words.length > 2 ? words[2] : "");
			} else if (words[0].equals("back")) {
				phone.back();
			} else if (words[0].equals("wait")) {
				shown = show(phone, shown, 1000 * Long.parseLong(words[1]));
			} else if (!words[0].isEmpty()) {
				System.out.println("? type VIEW_ID TEXT | tap VIEW_ID | back | wait SECONDS | launch | quit");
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
