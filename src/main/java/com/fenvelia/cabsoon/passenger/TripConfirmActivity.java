/*
 * Shows a trip's details for the passenger to confirm, then sends the confirmation to the server.
 * onCreate loads the saved customer profile, reads the trip, an optional driver and an optional
 * timeout from the intent extras, fills the layout, and may start a countdown that closes the
 * screen when it reaches zero. Pressing confirm posts either a new booking, when the trip has a
 * book time, or a driver selection. On an accepted reply it returns RESULT_OK with the launching
 * intent, adding the destination name if the favorite toggle is checked. tripMessage,
 * driverMessage and profile are set in onCreate and read later by the click handler.
 */
package com.fenvelia.cabsoon.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.fenvelia.cabsoon.lib.model.DriverMessage;
import com.fenvelia.cabsoon.lib.model.OkMessage;
import com.fenvelia.cabsoon.lib.model.TripMessage;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClient;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClientCallback;
import com.fenvelia.cabsoon.lib.utils.BaseFlurryAgent;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.lib.view.BaseActivity;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;
import com.fenvelia.cabsoon.passenger.model.FavoriteLocation;
import com.fenvelia.cabsoon.passenger.utils.CoopIconMapper;
import com.fenvelia.cabsoon.passenger.utils.CustomStar;
import com.fenvelia.cabsoon.passenger.utils.DriverImageCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TripConfirmActivity extends BaseActivity {
	/**
	 * Remaining countdown seconds: 60 until replaced by TIME_OUT, then lowered by one per tick,
	 * only on the UI thread.
	 */
	private int progressCount = 60;
	private ScheduledExecutorService progressScheduler;
	private TripMessage tripMessage;
	/**
	 * Intent extra keys: TRIP_INFO and DRIVER_INFO carry JSON, TIME_OUT carries a decimal integer
	 * string, and TRIP_FAVORITE_DESTINATION is written into the result intent.
	 */
	public static final String TRIP_INFO            = "TRIP_INFO";
	public static final String DRIVER_INFO 			= "DRIVER_INFO";
	public static final String TRIP_MESSAGE 		= "TRIP_MESSAGE";
	public static final String TIME_OUT				= "TIME_OUT";
	public static final String TRIP_FAVORITE_DESTINATION = "FAVORITE_DESTINATION";
	private PersistantHelper persistHelper;
	private DriverMessage driverMessage;
	private CustomerProfile profile;
	private AsyncHttpClient cabsoonClient = new AsyncHttpClient();
	
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.showActionBar();
		this.hideOptionMenu();
		
		setContentView(R.layout.activity_trip_confirm);
		
		getWindow().setSoftInputMode(
		   WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		this.persistHelper = new PersistantHelper(this);
		// The profile supplies the language, the favorite places and drivers, and the id and
		// password used for every request made from this screen.
		this.profile = persistHelper.loadFromPrivateData("profile.pref", CustomerProfile.class);
		this.setLanguate(profile.getLang());
		
		// The button can be bound before the extras are read because the handler reads tripMessage
		// and driverMessage only when it is clicked.
		bindConfirmButton();
	
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {

			String tripData = bundle.getString(TRIP_INFO);
			this.tripMessage = (new Gson()).fromJson(tripData, TripMessage.class);
			showTripInfo(tripMessage);
			showFavoriteState(tripMessage);
			
			// Without DRIVER_INFO the whole driver panel is hidden.
			if (bundle.getString(DRIVER_INFO) != null) {
				this.driverMessage = new Gson().fromJson(bundle.getString(DRIVER_INFO), DriverMessage.class);
				this.showDriverInfo(driverMessage); 
			} else {
				this.hideDriverInfo();
			}
			
			if (bundle.getString(TIME_OUT) != null) {
				// A TIME_OUT value that is not a decimal integer throws NumberFormatException
				// here.
				int timeOut = Integer.valueOf(bundle.getString(TIME_OUT));
				this.startProgressBar(timeOut);
			}
		}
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scheduler exists only when TIME_OUT was given, hence the null check; shutting it
		// down stops ticks once the screen is gone.
		if (progressScheduler != null) {
			progressScheduler.shutdown();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BaseFlurryAgent.logPassengerBackFromBookingDetails();
	}
	
	private void startProgressBar(int count) {
		ProgressBar progress = this.findViewById(R.id.trip_confirm_progressBar, ProgressBar.class);
		this.progressCount = count;
		// The maximum stays at 60 whatever the count. For example, TIME_OUT 30 starts the bar half
		// full and drains it in 30 ticks, while a count above 60 shows a full bar until it falls
		// below 60.
		progress.setMax(60);
		progress.setProgress(progressCount);
	    
		// Each tick is posted to the UI thread, so progressCount is only changed there. The
		// executor is shut down once the count has reached zero, or when the screen is destroyed.
		progressScheduler = Executors.newScheduledThreadPool(1);
	    // The first tick comes after 1 s, then one each second. With count 3 the bar shows 2, 1
	    // and 0 at 1, 2 and 3 s, and the tick at 4 s takes the else branch and closes the screen.
	    progressScheduler.scheduleAtFixedRate(
          new Runnable() {
      		public void run() {
      			runOnUiThread(new Runnable() {
      	    		public void run() {
	        			if (progressCount > 0) {
	        				progress.setProgress(--progressCount);
	        			} else {
	        				finish();
	        				BaseFlurryAgent.logPassengerBookingTimeOut("details");
	        				progressScheduler.shutdown();
	        			}
      	    		}
	        	});
      		}
          }, 1, 1, TimeUnit.SECONDS);
	}
	
	
	/**
	 * The destination is wrapped in a FavoriteLocation so that contains, which uses its equals,
	 * can match a saved favorite. The toggle is only ever checked here, never cleared.
	 */
	private void showFavoriteState(TripMessage tripInfo) {
		FavoriteLocation loc = new FavoriteLocation(); 
		loc.setLat(tripInfo.getTo_lat());
		loc.setLng(tripInfo.getTo_lng());
		loc.setName(tripInfo.getTo_location());
		
		if (profile.getFavoriteLocations().contains(loc)) {
			ToggleButton toggle = this.findViewById(R.id.trip_confirm__toggleFavorite, ToggleButton.class);
			toggle.setChecked(true);
		}
	}
	
	private void showDriverInfo(DriverMessage driverMessage) {
		// The id is zero-padded to five digits and followed by "TH"; for example, id 42 shows as
		// "00042TH".
		this.updateTextView(R.id.driver_textId, String.format("%05dTH", driverMessage.getId()));
		this.updateTextView(R.id.driver_textName, driverMessage.getName());
		this.updateTextView(R.id.driver_textLicensePlate, driverMessage.getLicense_plate());
		this.updateTextView(R.id.driver_textCarModel, driverMessage.getCar_model());
		this.updateTextView(R.id.driver_textCooperative, driverMessage.getCooperative());
		this.updateTextView(R.id.driver_textDistance, String.format(this.getString(R.string.driver_distance), driverMessage.getDistance()));
		CustomStar.setDriverstar(driverMessage.getRating(), this);
		boolean favDriver=false;
		// The favorite drivers are scanned for the same id; the favorite marker stays visible only
		// when one matches.
		List<DriverMessage> listDriver = new ArrayList<DriverMessage>(profile.getFavoriteDrivers());
		if (listDriver.size()>0){
			for (int i = 0; i < listDriver.size(); i++) 
				if(listDriver.get(i).getId() == driverMessage.getId()) favDriver = true;
		}
		if (favDriver == false) 
			this.hideView(R.id.driver_imageFavorite);
		ImageView imageCoop = this.findViewById(R.id.driver_imageCooperative, ImageView.class);
		// The icon name is mapped by CoopIconMapper; a name it does not know gives 0.
		imageCoop.setImageResource(CoopIconMapper.getResourceForIcon(driverMessage.getIcon()));
		// The photo comes from the shared cache, or is fetched with the passenger's id and
		// password.
		DriverImageCache.updateImageView(
				this.findViewById(R.id.driver_imagePlaceholder, ImageView.class),
				driverMessage.getId(),
				profile.getId(),
				profile.getPasswd(),
				this
		);
		 
	}
	
	private void hideDriverInfo() {
		this.hideView(R.id.trip_confirm_tripDriverPanel);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void showTripInfo(TripMessage tripInfo) {
		this.updateTextView(R.id.trip_confirm_textEstimatedFare, tripInfo.getEstimated_fare());
		this.updateTextView(R.id.trip_confirm_textStartLocation, tripInfo.getFrom_location());
		this.updateTextView(R.id.trip_confirm_textDestinationLocation, tripInfo.getTo_location());
		// The fee text is always formatted with the fixed value 20.
		this.updateTextView(R.id.trip_confirm_textFees, String.format(this.getString(R.string.trip_confirm_fees), 20));
		this.updateTextView(R.id.textViewTrip_text_to_driver, tripInfo.getPassenger_message());
		// A book_time above zero marks an advance booking, shown as a date and a time. The value
		// goes to Date as epoch milliseconds.
		if (tripInfo.getBook_time() > 0) {
			this.updateTextView(R.id.trip_confirm_textBookTime, 
					String.format(this.getString(R.string.map_tab_book_now)));
			Date bookTime = new Date(tripInfo.getBook_time());
			// Both formats use the device's default time zone and locale.
			SimpleDateFormat sfDate = new SimpleDateFormat("dd/MM/yyy");
			SimpleDateFormat sfTime = new SimpleDateFormat("HH:mm");
			this.updateTextView(R.id.trip_confirm_textAdvcanceBookDate, 
					sfDate.format(bookTime));
			this.updateTextView(R.id.trip_confirm_textAdvcanceBookTime, 
					sfTime.format(bookTime));
		} else {
			this.updateTextView(R.id.trip_confirm_textBookTime, 
					String.format(this.getString(R.string.map_tab_call_now)));
			// An immediate ride has no advance time, so that panel is hidden.
			this.hideView(R.id.trip_confirm_tripAdvanceBookTimePanel);
		}
	}
	
	private void bindConfirmButton() {
		Button button = this.findViewById(R.id.trip_confirm_buttonConfirmTrip, Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed in the callback on both the success path and the error
				// path.
				TripConfirmActivity.this.showRingProgressDialog();
				
				BaseFlurryAgent.logPassengerConfirmTaxiBooking();
				
				String url;
				String body = "";
				
				// The same book_time test picks the endpoint. An advance booking posts the whole
				// trip as JSON to the create URL, and an immediate ride posts an empty body to the
				// select URL built from the profile, trip and driver ids.
				if (tripMessage.getBook_time() > 0) {
					url = String.format(PassengerConstants.URL_TRIP_CREATE, profile.getId());
					body = new Gson().toJson(tripMessage);
				} else {
					url = String.format(PassengerConstants.URL_TRIP_SELECT, 
							profile.getId(), tripMessage.getId(), driverMessage.getId());
				}
				
				// The password is passed as the secret. The callback receives the parsed
				// OkMessage, or null.
				cabsoonClient.post(url, profile.getPasswd(), body, new AsyncHttpClientCallback<OkMessage>() {
					public void onData(OkMessage obj) {
						TripConfirmActivity.this.dismissRingProgressDialogUIThread();
						
						boolean success = true;
						
						// A reply counts as accepted when it is valid or its message_type is
						// "trip_info". Null is reported as a network error, and any other reply
						// shows its error code translated.
						if (obj == null || !(obj.isValid() || obj.getMessage_type().equals("trip_info"))) {
							TripConfirmActivity.this.showInfoDialogUIThread("Error", 
									obj == null ? "Network error" : TripConfirmActivity.this.translateErrorMessage(obj.getError_code()));
							success = false;
						} else {
							// The launching intent is returned as the result, so the caller gets
							// back its own extras plus the optional favorite destination.
							Intent intent = TripConfirmActivity.this.getIntent();
							ToggleButton toggleFavorite = TripConfirmActivity.this.findViewById(R.id.trip_confirm__toggleFavorite,
									ToggleButton.class);
							if (toggleFavorite.isChecked()) {
								intent.putExtra(TRIP_FAVORITE_DESTINATION,
										TripConfirmActivity.this.getTextValue(R.id.trip_confirm_textDestinationLocation));
								BaseFlurryAgent.logPassengerAddFavoritePlace();
							}
							TripConfirmActivity.this.setResult(Activity.RESULT_OK, intent);
							TripConfirmActivity.this.finish();
						}
						
						// Book-later analytics are logged for both outcomes with the success flag;
						// immediate rides are not logged here.
						if (tripMessage.getBook_time() > 0) {
							BaseFlurryAgent.logPassengerBookLater(success);
						}
					}
				}, OkMessage.class);

			}
		});
	}
}
