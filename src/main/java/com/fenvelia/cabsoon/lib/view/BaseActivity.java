/*
 * Base activity with helpers that subclasses share: switching the app locale, a custom action bar
 * with back and menu-toggle buttons, shortcuts for finding, showing, hiding and enabling views,
 * sound and vibration alerts, a blocking progress dialog, info and confirm dialogs, and turning
 * server error codes into localized text. showActionBar has to run before the other action bar
 * helpers, because they all find their buttons inside the custom view it installs. Each dialog
 * helper has a UIThread twin that sends the same call through runOnUiThread, so network callbacks
 * can use it.
 */
package com.fenvelia.cabsoon.lib.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvelia.cabsoon.lib.R;
import com.fenvelia.cabsoon.lib.utils.ConfirmYesCallback;

import java.util.Locale;

public class BaseActivity extends Activity {
	/**
	 * Set only by showRingProgressDialog and null until then, so dismissRingProgressDialog must
	 * not run before a show. Each show overwrites it, so a dismiss acts only on the latest dialog.
	 */
	private ProgressDialog ringProgressDialog;
	/**
	 * Changed only by the toggle button's listener. It records taps on that button, not the menu's
	 * real state.
	 */
	private boolean isOptionMenuOpen = false;
	
	/**
	 * Sets both the JVM default locale and the locale of the base context's resources. Strings
	 * that are looked up later through those resources use the new language. Text already shown
	 * keeps its old value.
	 */
	protected void setLanguate(String language) {
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Class.cast throws ClassCastException if the view has another type. A missing id gives null,
	 * which passes the cast unchanged.
	 */
	public <T> T findViewById(int id, Class<T> clazz) {
		return clazz.cast(findViewById(id));
	}
	
	protected void hideBackButton() {
		ActionBar actionBar = getActionBar();
		ImageView imageBack = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_imageBack);
		imageBack.setVisibility(View.GONE);
	}

	protected void showBackButton() {
		ActionBar actionBar = getActionBar();
		ImageView imageBack = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_imageBack);
		imageBack.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only hides the toggle image. The click listener set in bindOptionMenuButton stays attached.
	 */
	protected void hideOptionMenu() {
		ActionBar actionBar = getActionBar();
		ImageView imageToggle = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_imageOptionToggle);
		imageToggle.setVisibility(View.GONE);
	}

	protected void showActionBar() {
		ActionBar actionBar = getActionBar();

		// The custom layout must be in place before the two bind calls below, because both look up
		// their buttons through getCustomView.
		actionBar.setCustomView(R.layout.actionbar_all);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		bindBackButton();
		bindOptionMenuButton();
	}
	
	protected void bindBackButton() {
		ActionBar actionBar = getActionBar();
		ImageView imageBack = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_imageBack);

		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the activity is the whole back action. Nothing is saved or returned to
				// the caller.
				finish();
			}
		});
	}

	private void bindOptionMenuButton() {
		ActionBar actionBar = getActionBar();
		ImageView imageToggle = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_imageOptionToggle);

		imageToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is opened or closed from the flag first. The flag is then flipped, so
				// taps alternate between open and close.
				if (isOptionMenuOpen) {
					closeOptionsMenu();
				} else {
					openOptionsMenu();
				}

				isOptionMenuOpen = !isOptionMenuOpen;
			}
		});
	}
	
	/**
	 * EditText is tested first, but both branches read the text the same way. Any other view type,
	 * or a missing id, returns the fixed marker string instead of throwing.
	 */
	protected String getTextValue(int resId) {
		View view = findViewById(resId);
		if (view instanceof EditText) {
			return ((EditText) view).getText().toString();
		} else if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		} else {
			return "BaseActivity: Unsupported Text Object";
		}
	}
	
	protected void launchMarket() {
		// Builds a market: URI from this app's own package name, so every subclass opens its own
		// store listing.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
		    startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
		    // No activity handles market: links on this device, so the user is told instead of the
		    // app crashing.
		    Toast.makeText(this, " Unable to find market app", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * These show, hide and enable helpers call methods on the view straight away. An id that is
	 * not in the current layout, or in the host, throws NullPointerException.
	 */
	protected void showView(int resId) {
		findViewById(resId).setVisibility(View.VISIBLE);
	}

	protected void showView(View host, int resId) {
		host.findViewById(resId).setVisibility(View.VISIBLE);
	}

	protected void hideView(int resId) {
		findViewById(resId).setVisibility(View.GONE);
	}


	protected void hideView(View host, int resId) {
		host.findViewById(resId).setVisibility(View.GONE);
	}

	protected void disableView(int resId) {
		findViewById(resId).setEnabled(false);
	}
	protected void disableView(View host, int resId) {
		host.findViewById(resId).setEnabled(false);
	}

	protected void enableView(int resId) {
		findViewById(resId).setEnabled(true);
	}
	
	protected void updateTextView(int resId, String text) {
		// Goes through the typed lookup, so an id that belongs to a non-TextView throws
		// ClassCastException.
		TextView v = findViewById(resId, TextView.class);
		v.setText(text);
	}
	
	protected void updateTextView(View host, int resId, String text){
		TextView textview = (TextView)host.findViewById(resId);
		textview.setText(text);
	}
	
	protected void updateRatingView(View host, int resId, float rate) {
		RatingBar ratingview = (RatingBar)host.findViewById(resId);
		ratingview.setRating(rate);
	}
	
	protected void updateColorTextView(int resId, int color) {
		TextView v = findViewById(resId, TextView.class);
		v.setTextColor(color);
	}
	
	protected void playNotificationSound() {
		try {
			// Any exception raised while looking up or playing the default notification sound is
			// printed and swallowed, so callers never see a failure.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void vibrate() {
		// The first value is a 0 ms delay, then the values alternate between vibration and pause:
		// 500 ms on, 200 ms off, 1000 ms on. A repeat index of -1 plays the pattern once.
		long[] pattern = { 0, 500, 200, 1000 };
		Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, -1);
	}

	protected void showRingProgressDialog() {
		// The true argument makes the spinner indeterminate. Turning cancelable off stops the back
		// key from closing it, so only dismissRingProgressDialog removes it.
		ringProgressDialog = ProgressDialog.show(BaseActivity.this, "Loading ...", "", true);
		ringProgressDialog.setCancelable(false);
	}
	
	protected void showRingProgressDialogUIThread() {
		// runOnUiThread runs the call right away on the UI thread, or queues it there from a
		// background thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showRingProgressDialog();
			}
		});
	}

	protected void dismissRingProgressDialog() {
		ringProgressDialog.dismiss();
	}
	
	protected void dismissRingProgressDialogUIThread() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissRingProgressDialog();
			}
		});
	}
	
	protected void showInfoDialog(String title, String message) {
		new AlertDialog.Builder(BaseActivity.this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The only button just closes the dialog. No result reaches the caller.
				dialog.cancel();
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
	
	protected void showInfoDialogUIThread(final String title, final String messsage) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showInfoDialog(title, messsage);
			}
		});
	}

	protected void showInfoDialogWithCallback(String title, String message, final ConfirmYesCallback callback) {
		new AlertDialog.Builder(BaseActivity.this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed first, then the callback runs. Closing the dialog any other
				// way, such as the back key, never calls it.
				dialog.cancel();
				callback.onYesResult();
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
	
	protected void showInfoDialogWithCallbackUIThread(final String title, final String message, final ConfirmYesCallback callback) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showInfoDialogWithCallback(title, message, callback);
			}
		});
	}
	
	/**
	 * The yes label is placed in the negative-button slot and runs the callback. The no label is
	 * in the positive slot and only cancels, so the yes and no buttons appear in swapped
	 * positions.
	 */
	protected void showConfirmDialog(String title, String message, final ConfirmYesCallback callback) {
		new AlertDialog.Builder(BaseActivity.this)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.onYesResult();
			}
		})
		.setPositiveButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
	
	protected void showConfirmDialogUIThread(final String title, final String message, final ConfirmYesCallback callback) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showConfirmDialog(title, message, callback);
			}
		});
	}
	
	protected String translateErrorMessage(String error_code) {
		// Codes must match exactly, case included. For example "DRIVER_OFFLINE" returns the
		// localized error_driver_offline text, while an unlisted code returns the fixed English
		// "Unknown error". A null code throws NullPointerException at the first equals.
		return error_code.equals("AUTHORIZATION_FAILED")          ? getString(R.string.error_authorization_failed)
		     : error_code.equals("DRIVER_NOT_FOUND")              ? getString(R.string.error_driver_not_found)
		     : error_code.equals("DRIVER_OFFLINE")                ? getString(R.string.error_driver_offline)
		     : error_code.equals("INCORRECT_CONFIRMATION_CODE")   ? getString(R.string.error_incorrect_confirmation_code)
		     : error_code.equals("INTERNAL_ERROR")                ? getString(R.string.error_internal_error)
		     : error_code.equals("NO_RECORD_FOUND")               ? getString(R.string.error_no_record_found)
		     : error_code.equals("NO_TAXI_AVAILABLE")             ? getString(R.string.error_no_taxi_available)
		     : error_code.equals("NON_UNIQUE_RECORD_FOUND")       ? getString(R.string.error_non_unique_record_found)
		     : error_code.equals("PASSENGER_OFFLINE")             ? getString(R.string.error_passenger_offline)
		     : error_code.equals("PHONE_NUMBER_EXIST")            ? getString(R.string.error_phone_number_exist)
		     : error_code.equals("UNEXPECTED_STRING__NUMBER_REQUIRED")  ? getString(R.string.error_unexpected_string__number_required)
		     : error_code.equals("ALREADY_LOGGED_IN")             ? getString(R.string.error_already_logged_in)
		     : "Unknown error";   
	}
	
	protected void openLink(String url) {
		// Unlike launchMarket, a missing handler is not caught here, so ActivityNotFoundException
		// reaches the caller.
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
		startActivity(intent);
	}

}
