/*
 * Screen that lists the passenger's past trips. onCreate builds the action bar, loads the saved
 * customer profile, applies its language and starts one request for the booking history. The
 * response is handled on the UI thread: a null result shows an error dialog, and an array becomes
 * a list adapter whose rows show date, route, driver name and phone. The progress dialog shown
 * before the request is dismissed on both paths.
 */
package com.fenvelia.cabsoon.passenger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvelia.cabsoon.lib.model.TripMessage;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClient;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClientCallback;
import com.fenvelia.cabsoon.lib.utils.BaseFlurryAgent;
import com.fenvelia.cabsoon.lib.utils.DateHelper;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.lib.view.BaseActivity;
import com.fenvelia.cabsoon.lib.view.BaseListAdapter;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookingHistoryActivity extends BaseActivity {

	private PersistantHelper persistHelper;
	private CustomerProfile profile;
	/**
	 * One client per activity instance, used only by bindBookingHistory.
	 */
	private AsyncHttpClient cabsoonClient = new AsyncHttpClient();
	private BaseListAdapter<TripMessage> listAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showActionBar();
		hideOptionMenu();

		setContentView(R.layout.activity_booking_history);
		
		persistHelper = new PersistantHelper(this);
		// A stored profile is assumed here: the lines below call its methods directly, so a
		// missing profile would throw.
		profile = persistHelper.loadFromPrivateData("profile.pref", CustomerProfile.class);
		
		setLanguate(profile.getLang());
		
		bindBookingHistory();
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
	

	private void bindBookingHistory() {
		showRingProgressDialog();
    	// The current time in milliseconds is passed as a format argument after the customer id.
    	// The profile password goes with the request.
    	Long timeNow = new Date().getTime();
		cabsoonClient.get(String.format(PassengerConstants.URL_BOOKING_HISTORY, profile.getId(), timeNow), profile.getPasswd(), new AsyncHttpClientCallback<TripMessage[]>(){
			@Override
			public void onData(final TripMessage[] obj) {
				// The callback can arrive off the UI thread, so all view work is sent to it here.
				BookingHistoryActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Null stands for a failed request. The spinner has to be dismissed here
						// too, or the non-cancelable dialog would block the screen.
						if (obj == null) {
							dismissRingProgressDialog();
							showInfoDialog("Error", "Network error");
							return;
						}
						List<TripMessage> listHistory = Arrays.asList(obj);

						listAdapter = new BaseListAdapter<TripMessage>(BookingHistoryActivity.this,  0, listHistory) {
							@Override
							protected View renderView(int position, TripMessage item, LayoutInflater inflater, ViewGroup parent) {
								View row = inflater.inflate(R.layout.listitem_booking_history, parent, false);
								
								// Uses the booking time when it is positive and falls back to the
								// creation time otherwise. For example, book_time 0 with a set
								// created value shows the created time.
								String dateString = DateHelper.getStirngDateFromLong(item.getBook_time() > 0?item.getBook_time():item.getCreated(), "dd/MM/yyyy HH:mm", Locale.US);
								// For example, from "A" to "B" gives "A", the localized history_to
								// word, then "B", joined by single spaces.
								String location = String.format("%s %s %s", item.getFrom_location(), BookingHistoryActivity.this.getResources().getString(R.string.history_to), item.getTo_location());
								String phone = item.getDriver_tel();
								// The null check keeps startsWith from throwing when a trip has no
								// driver phone. The backslash is needed because replaceFirst takes
								// a regex, in which a bare "+" is a quantifier.
								if (phone != null && phone.startsWith("+66")) {
									// Example: "+66812345678" becomes "0812345678".
									phone = phone.replaceFirst("\\+66", "0");
								}
								
								BookingHistoryActivity.this.updateTextView(row, R.id.history_textDate, dateString);
								BookingHistoryActivity.this.updateTextView(row, R.id.history_textLocation, location);
								BookingHistoryActivity.this.updateTextView(row, R.id.history_textName, item.getDriver_name());
								BookingHistoryActivity.this.updateTextView(row, R.id.history_textPhone, phone);
								return row;
							}
						};
						ListView list = findViewById(R.id.history_listBookingHistory, ListView.class);
						// The adapter is attached before the dismiss, so the list is filled by the
						// time the spinner is gone.
						list.setAdapter(listAdapter);
						dismissRingProgressDialog();
					}
				});
			}
		}, TripMessage[].class);
    }

}
