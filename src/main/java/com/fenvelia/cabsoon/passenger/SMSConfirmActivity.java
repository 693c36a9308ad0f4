/*
 * Verifies the SMS code sent to a newly registered passenger. The server id comes from the stored
 * profile. A scheduled task turns a spinner image while the screen is shown. On confirm, the
 * entered code goes into the verify URL. A valid reply stores the code as the profile password and
 * opens the map. That stored password is what later lets the start screen sign in automatically.
 */
package com.fenvelia.cabsoon.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvelia.cabsoon.lib.model.OkMessage;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClient;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClientCallback;
import com.fenvelia.cabsoon.lib.utils.BaseFlurryAgent;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.lib.view.BaseActivity;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SMSConfirmActivity extends BaseActivity {

	/**
	 * One background thread drives the spinner; onDestroy shuts it down.
	 */
	private ScheduledExecutorService scheduler = Executors
			.newSingleThreadScheduledExecutor();

	private CustomerProfile profile;
	private AsyncHttpClient cabsoonClient = new AsyncHttpClient();
	private PersistantHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showActionBar();
		hideBackButton();
		hideOptionMenu();
		setContentView(R.layout.activity_smsconfirm);
		helper = new PersistantHelper(this);
		profile = helper.loadFromPrivateData("profile.pref",
				CustomerProfile.class);
		// Assumes registration already saved a profile; a missing one would throw
		// NullPointerException here.
		setLanguate(profile.getLang());

		bindConfirmButton();
		showLoadingAnimation();

	}

	@Override
	public void onStart() {
		super.onStart();
		BaseFlurryAgent.start(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BaseFlurryAgent.stop(this);
	}

	private void showLoadingAnimation() {

		final ImageView spinner = findViewById(R.id.sms_imageViewLoading,
				ImageView.class);
		// Runs every 500 ms after a 500 ms delay, adding 30 degrees per tick: tick 1 gives 30,
		// tick 3 gives 90, and 12 ticks make a full turn.
		scheduler.scheduleAtFixedRate(new Runnable() {
			// Lives in the scheduled task, so the count keeps going between ticks.
			int animatedFraction = 0;

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						spinner.setRotation(++animatedFraction * 360 / 12);
					}
				});

			}
		}, 500l, 500l, TimeUnit.MILLISECONDS);
	}

	private void bindConfirmButton() {
		Button button = findViewById(R.id.sms_buttonSMSConfirm, Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRingProgressDialog();
				// The code is put into the URL as entered, through the %s slot, with an empty
				// body.
				cabsoonClient.post(String.format(PassengerConstants.URL_SMS_VERIFY,
						profile.getId(),
						getTextValue(R.id.sms_editTextConfirmCode)),
						"", "",
						new AsyncHttpClientCallback<OkMessage>() {
							@Override
							public void onData(OkMessage obj) {
								dismissRingProgressDialogUIThread();
								if (obj != null && obj.isValid()) {
									PersistantHelper helper = new PersistantHelper(SMSConfirmActivity.this);
									// The profile is reloaded from storage before the password is
									// set. The record on disk is updated from its current saved
									// state rather than from the field loaded in onCreate.
									CustomerProfile profile = helper.loadFromPrivateData("profile.pref",CustomerProfile.class);
									profile.setPasswd(getTextValue(R.id.sms_editTextConfirmCode));
									helper.saveToPrivateData(profile,"profile.pref");
									
									Intent intent = new Intent(SMSConfirmActivity.this,MapActivity.class);
									startActivity(intent);
									BaseFlurryAgent.logPassengerConfirmSMS(true);									
									finish();
								} else {
									BaseFlurryAgent.logPassengerConfirmSMS(false);
									showInfoDialogUIThread(
											"Error",
											(obj == null) ? "Network error"
													: translateErrorMessage(obj
															.getError_code()));
								}
							}// end of onData
						}, OkMessage.class);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop the spinner animation so it does not outlive the activity
		scheduler.shutdownNow();
	}

}
