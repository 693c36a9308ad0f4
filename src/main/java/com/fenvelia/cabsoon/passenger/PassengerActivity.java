/*
 * Acts as the start screen, which decides whether the passenger signs in automatically or
 * registers. onCreate loads the stored profile and applies its language. Each onStart schedules a
 * check that runs 3 s later on the UI thread. If the stored profile has a saved code, login()
 * sends it to the server and opens the map on success. Otherwise the screen opens registration.
 * The timerActivityFinish timer closes this screen 5 s after the next one is launched.
 */
package com.fenvelia.cabsoon.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenvelia.cabsoon.lib.model.OkMessage;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClient;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClientCallback;
import com.fenvelia.cabsoon.lib.utils.BaseFlurryAgent;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.lib.view.BaseActivity;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;

import java.util.Timer;
import java.util.TimerTask;

public class PassengerActivity extends BaseActivity {

	/**
	 * Recreated on every start, because a cancelled Timer cannot schedule again and onStop cancels
	 * this one.
	 */
	private Timer timerLogin;
	/**
	 * Created once and cancelled only in onDestroy, so a pending finish survives stop and restart.
	 */
	private Timer timerActivityFinish = new Timer();

	private CustomerProfile profile;
	/**
	 * Cleared once the screen redirects to registration, so a later restart does not open
	 * registration a second time.
	 */
	private boolean autoLogin = true;
	private PersistantHelper helper;
	private AsyncHttpClient cabsoonClient = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_passenger);
		helper = new PersistantHelper(this);

		// Returns null when no profile has been saved yet; the null case keeps the default
		// language.
		profile = helper.loadFromPrivateData("profile.pref",
				CustomerProfile.class);
		if (profile != null) {
			setLanguate(profile.getLang());
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		BaseFlurryAgent.init("YOUR_FLURRY_API_KEY");
		BaseFlurryAgent.start(this);
		
		startAutoLogin();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops a pending auto-login check if the screen is left within the 3 s delay.
		timerLogin.cancel();
		BaseFlurryAgent.stop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timerActivityFinish.cancel();
	}

	private void delayFinish() {
		// Finishing is delayed by 5000 ms rather than done at once; finish() itself is posted to
		// the UI thread.
		timerActivityFinish.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						finish();
					}
				});
			}// end of run
		}, 5000);
	}

	private void startAutoLogin() {
		timerLogin = new Timer();
		timerLogin.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (autoLogin) {
							// A saved password exists only after SMS confirmation succeeded, so
							// its presence separates confirmed users from new ones.
							if (profile != null && profile.getPasswd() != null) {
								BaseFlurryAgent.logPassengerStart(false);
								login();
							} else {
								autoLogin = false;
								BaseFlurryAgent.logPassengerStart(true);
								Intent intent = new Intent(PassengerActivity.this, RegisterActivity.class);
								startActivity(intent);
								delayFinish();
							}
						}
					}
				});
			}// end of run
		}, 3000);
	}

	private void login() {
		showRingProgressDialog();
		// The code is parsed as an int for the URL, e.g. id 42 and code "1234" give
		// ".../passenger/42/smsverify/1234"; a non-digit code makes Integer.parseInt throw
		// NumberFormatException.
		cabsoonClient
				.post(String.format(PassengerConstants.URL_SMS_VERIFY, profile.getId(),
						Integer.parseInt(profile.getPasswd())), "", "",
						new AsyncHttpClientCallback<OkMessage>() {
							@Override
							public void onData(OkMessage obj) {
								dismissRingProgressDialogUIThread();
								if (obj != null && obj.isValid()) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Intent intent = new Intent(
													PassengerActivity.this,
													MapActivity.class);
											startActivity(intent);
											delayFinish();
										}
									});
								} else {
									// A null reply means no usable response and shows "Network
									// error"; otherwise the server error code is translated.
									showInfoDialogUIThread(
											"Error",
											(obj == null) ? "Network error"
													: translateErrorMessage(obj
															.getError_code()));
								}
							}// end of onData
						}, OkMessage.class);
	}

}
