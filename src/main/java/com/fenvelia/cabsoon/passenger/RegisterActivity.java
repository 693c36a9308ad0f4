/*
 * Collects a new passenger's name, email and phone and registers them with the server. Clicking
 * the button runs validateFields first, then posts a JSON RegisterMessage. On a valid reply it
 * saves a CustomerProfile holding the server id to "profile.pref" and moves on to SMS
 * confirmation. The two text links open the terms of service and the privacy policy in popup
 * dialogs. The language comes from the stored profile, or "th" when none exists yet.
 */
package com.fenvelia.cabsoon.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvelia.cabsoon.lib.model.RegisterAckMessage;
import com.fenvelia.cabsoon.lib.model.RegisterMessage;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClient;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClientCallback;
import com.fenvelia.cabsoon.lib.utils.BaseFlurryAgent;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.lib.view.BaseActivity;
import com.fenvelia.cabsoon.lib.view.PopupAgreementDialog;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;

public class RegisterActivity extends BaseActivity {

	private CustomerProfile profile;
	private PersistantHelper persistHelper;
	private AsyncHttpClient cabsoonClient = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showActionBar();
		hideBackButton();
		hideOptionMenu();
		persistHelper = new PersistantHelper(this);

		profile = persistHelper.loadFromPrivateData("profile.pref",
				CustomerProfile.class);
		if (profile != null) {
			setLanguate(profile.getLang());
		} else {
			// A first-time user has no saved profile, so "th" is applied as the starting language.
			setLanguate("th");
		}

		// Language is set before the layout is inflated, so the layout loads its strings in the
		// chosen language.
		setContentView(R.layout.activity_register);
		bindRegisterButton();
		bindAgreementAndPrivacy();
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

	private void bindRegisterButton() {
		Button button = findViewById(R.id.register_buttonRegister,
				Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateFields()) {
					showRingProgressDialog();
					RegisterMessage registerMessage = new RegisterMessage();
					registerMessage.setName(getTextValue(R.id.register_editTextName));
					registerMessage.setEmail(getTextValue(R.id.register_editTextEmail));
					String phoneNum = getTextValue(R.id.register_editTextPhoneNum);
					// Validation guarantees a leading "0", so it is always replaced here; e.g.
					// "0812345678" is sent as "+66812345678".
					if (phoneNum.startsWith("0")) {
						phoneNum=phoneNum.replaceFirst("0", "+66");
					}
					registerMessage.setTel(phoneNum);
					cabsoonClient.post(PassengerConstants.URL_REGISTER, "", new Gson()
							.toJson(registerMessage),
							new AsyncHttpClientCallback<RegisterAckMessage>() {
								@Override
								public void onData(RegisterAckMessage obj) {
									dismissRingProgressDialogUIThread();
									if (obj != null && obj.isValid()) {
										// This local profile shadows the field. It stores the
										// phone as typed, not the "+66" form that was sent. The id
										// from the reply is what SMS confirmation and auto-login
										// later put into URLs.
										CustomerProfile profile = new CustomerProfile();
										profile.setName(getTextValue(R.id.register_editTextName));
										profile.setPhone(getTextValue(R.id.register_editTextPhoneNum));
										profile.setEmail(getTextValue(R.id.register_editTextEmail));
										profile.setId(obj.getId());
										// The profile must be saved before SMSConfirmActivity
										// starts, because that screen reads it back without a null
										// check.
										new PersistantHelper(RegisterActivity.this).saveToPrivateData(
												profile, "profile.pref");
										Intent intent = new Intent(
												RegisterActivity.this, SMSConfirmActivity.class);
										startActivity(intent);
										BaseFlurryAgent.logPassengerConfirmRegistration(true);
										finish();
									} else {
										BaseFlurryAgent.logPassengerConfirmRegistration(false);
										// A null reply shows "Network error"; any other invalid
										// reply shows the translated server error code.
										showInfoDialogUIThread(
												"Error",
												(obj == null) ? "Network error"
														: translateErrorMessage(obj
																.getError_code()));
									}
								}// end of onData
							}, RegisterAckMessage.class);
				}// end if validate
			}// onClick
		});

	}

	private void bindAgreementAndPrivacy() {

		TextView textViewAgreement = (TextView) findViewById(R.id.register_textAgreement);
		textViewAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFlurryAgent.logPassengerReadTermsOfService();
				PopupAgreementDialog agreementDialog = new PopupAgreementDialog(
						RegisterActivity.this,
						R.raw.cabsoon_agreement_passenger);
				agreementDialog.show();
			}
		});

		TextView textViewPrivacy = (TextView) findViewById(R.id.register_textPrivacy);
		textViewPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFlurryAgent.logPassengerReadPrivacyPolicy();
				PopupAgreementDialog privacyDialog = new PopupAgreementDialog(
						RegisterActivity.this,
						R.raw.cabsoon_privacy_policy);
				privacyDialog.show();
			}
		});
	}

	/**
	 * Checks the fields in a fixed order: name, then phone, then agreement. Only the first failure
	 * shows a dialog, and true is returned only when all three pass. Because this runs in a click
	 * handler on the UI thread, the plain showInfoDialog is used.
	 */
	private boolean validateFields() {
		boolean result=false;
		if (getTextValue(R.id.register_editTextName).isEmpty()) {
			showInfoDialog("Error", getString(R.string.register_err_user));
			
		} else {
			String phoneNum = getTextValue(R.id.register_editTextPhoneNum);
			// The phone must start with "0", which is the form that the "+66" conversion in the
			// register handler expects.
			if (phoneNum.isEmpty() || !phoneNum.startsWith("0")) {
				showInfoDialog("Error", getString(R.string.register_err_tel));
			} else {
				if (!findViewById(R.id.register_checkBoxAgreement,CheckBox.class).isChecked()) {
					showInfoDialog("Error",getString(R.string.register_err_privacy));
				} else {
					BaseFlurryAgent.logPassengerAcceptPolicies(findViewById(
							R.id.register_checkBoxAgreement, CheckBox.class)
							.isChecked());
					result=true;
				}
			}
		}
		return result;
	}

}
