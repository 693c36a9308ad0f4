/*
 * Displays the stored passenger profile and the in-memory debug log, and offers a sign-out action.
 * The name, phone and email come from the saved "profile.pref" record and are written into text
 * views. Signing out asks for confirmation first. It then ends the screen with RESULT_OK, so the
 * activity that launched it receives that result.
 */
package com.fenvelia.cabsoon.passenger;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvelia.cabsoon.lib.utils.BaseFlurryAgent;
import com.fenvelia.cabsoon.lib.utils.ConfirmYesCallback;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.lib.view.BaseActivity;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;
import com.fenvelia.cabsoon.passenger.utils.DebugLog;

public class ProfileActivity extends BaseActivity {

	private CustomerProfile profile;
	private PersistantHelper persistHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showActionBar();
		hideOptionMenu();
		setContentView(R.layout.activity_profile);

		persistHelper = new PersistantHelper(this);
		profile = persistHelper.loadFromPrivateData("profile.pref",
				CustomerProfile.class);
		// With no saved profile the fields keep their layout text and the language is left
		// unchanged.
		if (profile != null) {
			updateTextView(R.id.profile_textName, profile.getName());
			updateTextView(R.id.profile_textPhone, profile.getPhone());
			updateTextView(R.id.profile_textEmail, profile.getEmail());
			setLanguate(profile.getLang());
		}

		bindLogoutButton();
		showDebugLog();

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

	private void showDebugLog() {
		String debugLogs = "";
		// Each line is prefixed with a newline, so the joined text starts with a blank line; for
		// lines "a","b" it becomes "\na\nb".
		for (String line : DebugLog.getLines()) {
			debugLogs += "\n" + line;
		}
		updateTextView(R.id.profile_textDebug, debugLogs);
	}

	private void bindLogoutButton() {
		Button button = findViewById(R.id.profile_buttonLogout, Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialogUIThread("",
						getResources().getString(R.string.profile_confirm_logout),
						new ConfirmYesCallback() {
							@Override
							public void onYesResult() {
								// The result is set before finish() so it is delivered to the
								// launching activity.
								setResult(RESULT_OK);
								BaseFlurryAgent.logPassengerMenuSignout();
								finish();
							}
						});
			}
		});

	}

}
