/*
 * Shows the drivers who accepted the passenger's trip request, grouped by cooperative, and lets
 * the passenger pick one within a 60-second window. Each accepted driver arrives through the
 * cached listener. It is added to the full list and to its cooperative's list, and the first
 * driver of a cooperative also creates a filter button. The driver then gets a distance from the
 * passenger's position, and the current filter's list is re-sorted and bound to the list view
 * again. Tapping a row opens TripConfirmActivity, and a confirmed result returns the chosen driver
 * to the caller as JSON. driverMap, buttonMap and currentFilter are shared by the filter buttons,
 * row clicks and rendering, all of which run on the UI thread.
 */
package com.fenvelia.cabsoon.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.fenvelia.cabsoon.lib.model.DriverMessage;
import com.fenvelia.cabsoon.lib.utils.BaseFlurryAgent;
import com.fenvelia.cabsoon.lib.utils.GeoUtils;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.lib.view.BaseActivity;
import com.fenvelia.cabsoon.lib.view.BaseListAdapter;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;
import com.fenvelia.cabsoon.passenger.utils.AcceptedDriverCachedListener;
import com.fenvelia.cabsoon.passenger.utils.AcceptedDriverListener;
import com.fenvelia.cabsoon.passenger.utils.CoopIconMapper;
import com.fenvelia.cabsoon.passenger.utils.CustomStar;
import com.fenvelia.cabsoon.passenger.utils.DriverImageCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DriverListActivity extends BaseActivity {
	public static final String DRIVER_ID = "DRIVER_ID";
	public static final String TRIP_INFO = "TRIP_INFO";
	public static final String CURRENT_LAT = "C_LAT";
	public static final String CURRENT_LNG = "C_LNG";
	public static final String RESULT = "RESULT";
	public static final String TRIP_FAVORITE_DESTINATION = "FAVORITE_DESTINATION";
	/**
	 * Key under which driverMap holds the unfiltered list; it is also the key of the All button in
	 * buttonMap.
	 */
	private static final String KEY_ALL = "all";
	private static final int REQ_CONFIRM = 100;

	/**
	 * Holds every accepted driver; the same list object is stored under KEY_ALL, so sorting the
	 * "all" view reorders this list too.
	 */
	private List<DriverMessage> drivers = new ArrayList<DriverMessage>();
	/**
	 * Maps a cooperative name to its drivers; each driver sits both in its cooperative's list and
	 * in the "all" list.
	 */
	private Map<String, List<DriverMessage>> driverMap = new HashMap<String, List<DriverMessage>>();
	/**
	 * Keeps every filter button so that any filter click can re-enable all of them before
	 * disabling the chosen one.
	 */
	private Map<String, Button> buttonMap = new HashMap<String, Button>();
	private PersistantHelper persistHelper;

	/**
	 * The driverMap key of the list now shown; row positions are resolved against that list.
	 */
	private String currentFilter = KEY_ALL;
	private CustomerProfile profile;
	private DriverMessage selectedDriver;
	private double lat;
	private double lng;
	/**
	 * Seconds left to choose; also the progress bar maximum, so the bar empties as the count
	 * falls.
	 */
	private int progressCount = 60;
	private ScheduledExecutorService progressScheduler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showActionBar();
		hideOptionMenu();
		setContentView(R.layout.activity_driver_list);

		persistHelper = new PersistantHelper(this);
		profile = persistHelper.loadFromPrivateData("profile.pref", CustomerProfile.class);
		this.setLanguate(profile.getLang());

		// Must come before the first onDriverAdded or filter click, or showDriverList would look
		// up a missing "all" list.
		driverMap.put(KEY_ALL, drivers);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With no extras, lat and lng stay 0.0 and every distance is measured from that point.
			lat = bundle.getDouble(CURRENT_LAT);
			lng = bundle.getDouble(CURRENT_LNG);
		}

		subscribeDriverAccepted();
		bindAllButton();
		bindListSelection();
		startProgressBar();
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
		progressScheduler.shutdown();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BaseFlurryAgent.logPassengerBackFromDrivers();
	}

	private void subscribeDriverAccepted() {
		AcceptedDriverCachedListener.getInstance().setItemAddedListener(new AcceptedDriverListener() {
			@Override
			public void onDriverAccepted(final DriverMessage message) {
				// The driver is handed to the UI thread because onDriverAdded changes views and
				// the lists the adapter reads.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onDriverAdded(message);
					}
				});
			}
		});
	}

	private void bindListSelection() {
		ListView list = findViewById(R.id.driverlist_listDriver, ListView.class);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the list the adapter was built on, which is this same, already
				// sorted list object, so the tapped row and the driver match.
				selectedDriver = driverMap.get(currentFilter).get(position);
				Bundle bundle = getIntent().getExtras();
				Intent intent = new Intent(DriverListActivity.this, TripConfirmActivity.class);
				intent.putExtra(TRIP_INFO, bundle.getString(TRIP_INFO));
				intent.putExtra("DRIVER_INFO", new Gson().toJson(selectedDriver));
				// Passes the seconds still left, e.g. "45" if the driver is chosen after 15 ticks.
				intent.putExtra("TIME_OUT", String.valueOf(progressCount));
				startActivityForResult(intent, REQ_CONFIRM);

				BaseFlurryAgent.logPassengerSelectDriver();
			}
		});
	}

	/**
	 * Counts down from 60 once a second on the UI thread. At 0 the screen closes and the executor
	 * shuts down, so the tick never runs past zero; it also shuts down when the screen is destroyed.
	 */
	private void startProgressBar() {
		final ProgressBar progress = findViewById(R.id.driverlist_progressBar, ProgressBar.class);
		progress.setMax(progressCount);
		progress.setProgress(progressCount);

		progressScheduler = Executors.newScheduledThreadPool(1);
		progressScheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressCount > 0) {
							progress.setProgress(--progressCount);
						} else {
							finish();
							BaseFlurryAgent.logPassengerBookingTimeOut("drivers");
							progressScheduler.shutdown();
						}
					}
				});
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	private void bindAllButton() {
		final Button viewAllButton = findViewById(R.id.driverlist_buttonShowAll, Button.class);
		// "All" is the starting filter, so its button begins disabled to mark it as selected.
		disableView(R.id.driverlist_buttonShowAll);
		hideView(R.id.driverlist_viewDivider);
		buttonMap.put(KEY_ALL, viewAllButton);
		viewAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Button button : buttonMap.values()) {
					// Re-enable every filter button before disabling the selected one
					button.setEnabled(true);
				}

				disableView(R.id.driverlist_buttonShowAll);
				currentFilter = KEY_ALL;
				showDriverList();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CONFIRM && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			Intent intent = getIntent();
			// DRIVER_ID carries the Gson JSON of the whole selected driver; it is written into
			// this screen's own launching intent, which then goes back as the result.
			intent.putExtra(DRIVER_ID, new Gson().toJson(selectedDriver));
			intent.putExtra(TRIP_FAVORITE_DESTINATION, bundle.getString(TRIP_FAVORITE_DESTINATION));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void onDriverAdded(final DriverMessage driver) {
		drivers.add(driver);
		// The first driver of a cooperative creates its list and filter button; later drivers of
		// that cooperative reuse both.
		List<DriverMessage> driverList = driverMap.get(driver.getCooperative());
		if (driverList == null) {
			driverList = new ArrayList<DriverMessage>();
			driverMap.put(driver.getCooperative(), driverList);

			LinearLayout driverFilterPanel = findViewById(R.id.driverlist_buttonHolderPanel, LinearLayout.class);
			View dynamicView = getLayoutInflater().inflate(R.layout.dynamic_button, null);
			driverFilterPanel.addView(dynamicView);
			// dynamicButton should be changed to final variable to make it
			// usable inside setOnClickListener
			final Button dynamicButton = (Button) dynamicView.findViewById(R.id.driverlist_buttonShowAll);
			dynamicButton.setText(driver.getCooperative() + "");

			buttonMap.put(driver.getCooperative(), dynamicButton);
			dynamicButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (Button button : buttonMap.values()) {
						// Re-enable every filter button before disabling the selected one
						button.setEnabled(true);
					}

					dynamicButton.setEnabled(false);
					currentFilter = driver.getCooperative();
					showDriverList();

					BaseFlurryAgent.logPassengerSelectCoop(driver.getCooperative());
				}
			});
		}

		// Stores GeoUtils.distFrom's result divided by 1000; rows show it with one decimal place.
		driver.setDistance(GeoUtils.distFrom(lat, lng, driver.getLat(), driver.getLng()) / 1000);
		driverList.add(driver);
		// Rebuilds the shown list on every arrival, even when the new driver does not match the
		// current filter.
		showDriverList();
	}

	private void showDriverList() {
		List<DriverMessage> messages = driverMap.get(currentFilter);
		// Sorts in place, nearest first; the adapter then reads this same list, which keeps row
		// positions and list indexes in step.
		Collections.sort(messages, new Comparator<DriverMessage>() {
			@Override
			public int compare(DriverMessage lhs, DriverMessage rhs) {
				return Float.valueOf(lhs.getDistance()).compareTo(rhs.getDistance());
			}
		});

		BaseListAdapter<DriverMessage> listAdapter = new BaseListAdapter<DriverMessage>(DriverListActivity.this, 0, messages) {
			@Override
			protected View renderView(int position, DriverMessage item, LayoutInflater inflater, ViewGroup parent) {
				View row = inflater.inflate(R.layout.listitem_driver_pickup, parent, false);
				// e.g. id 42 is shown as "00042TH".
				updateTextView(row, R.id.driver_textId, String.format("%05dTH", item.getId()));
				updateTextView(row, R.id.driver_textName, item.getName());
				updateTextView(row, R.id.driver_textLicensePlate, item.getLicense_plate());
				updateTextView(row, R.id.driver_textCarModel, item.getCar_model());
				updateTextView(row, R.id.driver_textCooperative, item.getCooperative());
				updateTextView(row, R.id.driver_textDistance, String.format("%.1f", item.getDistance()));
				// Render the rating star
				int n = (int) item.getRating();
				for (int i = 1; i < 6 - n; i++) {
					hideView(row, CustomStar.getStarIdForRating(i));
				}
				if (!(item.getRating() - n > 0)) {
					hideView(row, CustomStar.getStarIdForRating(0));
				}

				boolean favDriver = false;
				// The row is marked as a favorite when any saved favorite driver has the same id
				// as this driver.
				List<DriverMessage> listDriver = (new ArrayList<DriverMessage>(
						profile.getFavoriteDrivers()));
				if (listDriver.size() > 0) {
					for (int i = 0; i < listDriver.size(); i++) {
						if (listDriver.get(i).getId() == item.getId()) {
							favDriver = true;
						}
					}
				}
				if (!favDriver) {
					hideView(row, R.id.driver_imageFavorite);
				}

				ImageView imageCoop = (ImageView) row.findViewById(R.id.driver_imageCooperative);
				imageCoop.setImageResource(CoopIconMapper.getResourceForIcon(item.getIcon()));
				DriverImageCache.updateImageView((ImageView) row.findViewById(R.id.driver_imagePlaceholder), item.getId(),
						profile.getId(), profile.getPasswd(), DriverListActivity.this);
				return row;
			}
		};
		ListView list = findViewById(R.id.driverlist_listDriver, ListView.class);
		list.setAdapter(listAdapter);
	}
}
