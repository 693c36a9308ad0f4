/*
 * Lets the passenger switch the app language between English and Thai. onCreate loads the stored
 * profile and applies its language. It then checks the matching radio button. Apply writes the
 * chosen code back to "profile.pref" and closes the screen.
 */
package com.fenvelia.cabsoon.passenger;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.fenvelia.cabsoon.lib.utils.BaseFlurryAgent;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.lib.view.BaseActivity;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;

public class SettingActivity extends BaseActivity {

	private CustomerProfile profile;
	private PersistantHelper persistHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showActionBar();
		hideOptionMenu();
		persistHelper = new PersistantHelper(this);
		// No null check follows, so a saved profile with a non-null language is required before
		// this screen opens.
		profile = persistHelper.loadFromPrivateData("profile.pref",
				CustomerProfile.class);
		setContentView(R.layout.activity_setting);
		setLanguate(profile.getLang());
		showLanguageSetting();
		bindSaveButton();

	}

	private void showLanguageSetting() {
		RadioButton radioEn = findViewById(R.id.setting_radioEN,RadioButton.class);
		RadioButton radioTh = findViewById(R.id.setting_radioTH,RadioButton.class);
		// Any stored value other than "th", ignoring case, selects English.
		if (profile.getLang().equalsIgnoreCase("th")) {
			radioTh.setChecked(true);
		} else {
			radioEn.setChecked(true);
		}

	}

	private void bindSaveButton() {
		Button save = findViewById(R.id.setting_buttonApply, Button.class);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the English button is inspected, so any other state saves "th".
				profile.setLang(findViewById(R.id.setting_radioEN,RadioButton.class).isChecked() ? "en":"th");
				persistHelper.saveToPrivateData(profile,"profile.pref");
				finish();
			}
		});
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

}
