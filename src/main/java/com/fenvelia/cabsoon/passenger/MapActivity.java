/*
 * Runs the passenger's booking screen on a Google map and moves it through three display modes:
 * idle booking, waiting for the chosen driver, and riding to the destination. In idle mode, device
 * location updates drive the pickup marker while a background scheduler polls the server for
 * nearby drivers and keeps one marker per driver. The user picks locations and either books now or
 * schedules a time. Booking creates a trip, polls its messages every three seconds and opens a
 * driver list screen, whose result switches to pickup mode with a poll on the chosen driver.
 * Getting on starts a periodic route redraw to the destination. Background callbacks hop to the UI
 * thread before touching the map or views, and onDestroy stops every scheduler.
 */
package com.fenvelia.cabsoon.passenger;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.fenvelia.cabsoon.lib.model.DriverMessage;
import com.fenvelia.cabsoon.lib.model.OkMessage;
import com.fenvelia.cabsoon.lib.model.RatingMessage;
import com.fenvelia.cabsoon.lib.model.TripMessage;
import com.fenvelia.cabsoon.lib.model.google.Direction;
import com.fenvelia.cabsoon.lib.model.google.Leg;
import com.fenvelia.cabsoon.lib.model.google.Route;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClient;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClientCallback;
import com.fenvelia.cabsoon.lib.utils.BaseFlurryAgent;
import com.fenvelia.cabsoon.lib.utils.DateHelper;
import com.fenvelia.cabsoon.lib.utils.GeoUtils;
import com.fenvelia.cabsoon.lib.utils.GeoUtilsCallback;
import com.fenvelia.cabsoon.lib.utils.GoogleMapHelper;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.lib.utils.RangeTimePickerDialog;
import com.fenvelia.cabsoon.lib.utils.ShareIntentFilter;
import com.fenvelia.cabsoon.lib.utils.ShareIntentFilter.TargetIntent;
import com.fenvelia.cabsoon.lib.utils.TaxiFareCalculator;
import com.fenvelia.cabsoon.lib.view.BaseActivity;
import com.fenvelia.cabsoon.lib.view.BaseListAdapter;
import com.fenvelia.cabsoon.lib.view.PopupAgreementDialog;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;
import com.fenvelia.cabsoon.passenger.model.FavoriteLocation;
import com.fenvelia.cabsoon.passenger.model.Path;
import com.fenvelia.cabsoon.passenger.utils.AcceptedDriverCachedListener;
import com.fenvelia.cabsoon.passenger.utils.CoopIconMapper;
import com.fenvelia.cabsoon.passenger.utils.CustomStar;
import com.fenvelia.cabsoon.passenger.utils.DebugLog;
import com.fenvelia.cabsoon.passenger.utils.DriverImageCache;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.RandomStringUtils;
import org.joda.time.DateTime;

/**
 * Activity holding all map state in fields shared between the UI thread and several scheduler
 * threads. displayMode is the switch those threads read to decide whether to act.
 */
@SuppressLint("DefaultLocale")
public class MapActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, so each must
	 * stay distinct.
	 */
	private static final int REQ_DRIVER = 300;
	private static final int REQ_CONFIRM = 400;
	private static final int REQ_SETTING = 500;
	private static final int REQ_LOGOUT = 999;
	private static final int REQ_START_LOCATION = 200;
	private static final int REQ_DESTINATION_LOCATION = 201;

	/**
	 * Fallback position used as the initial camera target, as the picker centre before any fix,
	 * and as the route thread's starting reference point.
	 */
	private static final LatLng BANGKOK = new LatLng(13.75, 100.46671);
	private GoogleMap map;
	private Marker passengerMarker; // pick up location
	/**
	 * Latest passenger position, written only by updateMarkerLocation for the passenger marker.
	 * The driver-list poll reads it from its own thread and stays silent while it is null.
	 */
	private LatLng passengerLocation;
	private Marker destinationMarker; // passenger destination location
	private DrawerLayout drawerLayout;
	private CustomerProfile profile;
	private ScheduledExecutorService driverListScheduler;
	private ScheduledExecutorService selectedDriverLocationScheduler;
	private ScheduledExecutorService routeCalculationScheduler;
	private Polyline destinationRoutePolyline;
	protected String polyLineRoute;

	private PersistantHelper persistHelper;
	private enum DisplayMode {
		IDLE, DRIVER_PICKUP, ARRIVING_DESTINATION
	};

	/**
	 * Starts IDLE so the driver-list poll runs as soon as a location is known; showCallNowView,
	 * showBookNowView, showPickingUpMode and showDeliveringMode are the writers.
	 */
	private DisplayMode displayMode = DisplayMode.IDLE;
	private DriverMessage selectedDriver;
	/**
	 * Padding in pixels passed to GoogleMapHelper.adjustViewBounds when fitting two markers on
	 * screen.
	 */
	private int MAP_VIEW_BOUNDS = 100;

	private AsyncHttpClient cabsoonClient = new AsyncHttpClient();
	/**
	 * Count of selected-driver responses with trip_ack false, reset each time that poll starts. It
	 * is incremented from the HTTP callback, so it is volatile.
	 */
	private volatile int driverLocationUpdateCount = 0;
	/**
	 * Keyed by driver id, this lets each poll move an existing marker instead of adding a
	 * duplicate, and find markers for drivers that dropped out of the response.
	 */
	private Map<Long, Marker> driverMarkers = new HashMap<Long, Marker>();
	private Marker selectedDriverMarker;
	/**
	 * Replaced by constructTripMessage on each booking press. Its id is filled in from the create
	 * response and later read by cancel, get-on, arrival, rating and share.
	 */
	private TripMessage currentTrip = new TripMessage();
	private ScheduledExecutorService tripSubscriptionScheduler;
	private LocationManager locationManager;
	private LocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The stored profile must load before setLanguate and before anything that reads profile
		// id or password. showMap must run before subscribeLocationUpdate, because a cached
		// last-known location calls updateLocation at once, and that adds markers to the map.
		// showCallNowView runs earlier safely because passengerLocation is still null, so it
		// touches no map.
		super.onCreate(savedInstanceState);
		showActionBar();
		persistHelper = new PersistantHelper(this);
		profile = persistHelper.loadFromPrivateData("profile.pref",
				CustomerProfile.class);
		this.setLanguate(profile.getLang());

		setContentView(R.layout.activity_map_with_menu);

		bindCallNowTabButton();
		bindAdvanceBookTabButton();

		bindCallNowButton();
		bindBookNowButton();

		bindSorceSelectButton();
		bindSorceSelectLabel();
		bindDestinationSelectButton();
		bindDestinationSelectLabel();

		bindBookDatePicker();
		bindBookTimePicker();

		bindMyLocationButton();
		showCallNowView();
		bindGetOnButton();
		bindTripCancelButton();
		bindCallDriverButton();
		bindCallCentreButton();
		bindRatingButton();
		bindArrivedButton();
		bindNavigationDrawer();
		showMap();
		subscribeLocationUpdate();
		startDriverLocationUpdateThread();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the stored language each time the activity returns to the foreground.
		this.setLanguate(profile.getLang());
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
	public void onBackPressed() {
		// Back press asks for confirmation; only the positive button finishes the activity, and
		// the dialog cannot be dismissed by touching outside it.
		new AlertDialog.Builder(this)
				.setMessage(this.getString(R.string.app_exit_confirm))
				.setCancelable(false)
				.setPositiveButton(
						this.getString(R.string.app_exit_confirm_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								BaseFlurryAgent.logPassengerBackFromMap();
								MapActivity.this.finish();
							}
						})
				.setNegativeButton(
						this.getString(R.string.app_exit_confirm_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								dialog.cancel();
							}
						}).create().show();
	}

	@Override
	protected void bindBackButton() {
		// Routes the custom action bar's back image through onBackPressed, so it shows the same
		// exit confirmation.
		ActionBar actionBar = getActionBar();
		ImageView imageBack = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.actionbar_imageBack);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Removes every nearby-driver marker from the map and empties the id map. Used when pickup
	 * mode starts, so only the selected driver's marker remains.
	 */
	private void removeAllDriverMarkers(){
		for (Long driverId : driverMarkers.keySet()) {
			driverMarkers.get(driverId).remove();			
		}
		driverMarkers.clear();
	}
	
	@Override
	public void onDestroy() {
		// Stops the route, selected-driver and driver-list schedulers, clears the trip
		// subscription and its cached listener, and detaches the location listener.
		// locationManager is null when Play Services was unavailable, hence the guard.
		super.onDestroy();
		stopRouteUpdateThread();
		stopSelectedDriverLocationUpdateThread();
		stopDriverLocationUpdateThread();
		unsubscribeCurrentTrip();
		if(locationManager != null) locationManager.removeUpdates(locationListener);
	}
	

	private void stopRouteUpdateThread(){
		// shutdown rather than shutdownNow: under the executor's default policy, pending periodic
		// runs are cancelled while a run already in progress may finish.
		if(routeCalculationScheduler != null){
			routeCalculationScheduler.shutdown();
			routeCalculationScheduler = null;			
		}
	}
	
	/**
	 * Recomputes the road route from the passenger marker to the trip destination every
	 * MIN_TIME_BW_UPDATES ms. A new directions request is made only after the passenger has moved
	 * more than MIN_DISTANCE_CHANGE_FOR_UPDATES from the last routed point.
	 */
	private void startRouteUpdateThread(){
		routeCalculationScheduler = Executors.newScheduledThreadPool(1);
		routeCalculationScheduler.scheduleAtFixedRate(new Runnable() {
			
			// Seeded with BANGKOK so the first run normally requests a route. It does not request
			// one if the passenger is already within the minimum distance of that point.
			private LatLng lastUpdatedLoc = BANGKOK;
			// The destination is captured once when the thread starts; later edits to currentTrip
			// do not move the route end.
			private LatLng destinationLoc = new LatLng(currentTrip.getTo_lat(), currentTrip.getTo_lng());
			
			@Override
			public void run() {
				MapActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The work runs on the UI thread because it reads marker positions. The
						// catch keeps a failure, such as a null passengerMarker, from escaping
						// onto the UI thread.
						try{
							LatLng currentLoc = new LatLng(passengerMarker.getPosition().latitude, passengerMarker.getPosition().longitude);
							if(GeoUtils.distFrom(lastUpdatedLoc.latitude, lastUpdatedLoc.longitude, 
									currentLoc.latitude, currentLoc.longitude) > PassengerConstants.MIN_DISTANCE_CHANGE_FOR_UPDATES){
								GeoUtils.getPath(currentLoc, destinationLoc, new GeoUtilsCallback() {
									
									@Override
									public void onRouteResult(Direction routes) {
										updatePolyLineAndDistanceText(routes);
									}
								});
								// The reference point advances only after a request is sent, so
								// small movements accumulate until they cross the threshold.
								lastUpdatedLoc = new LatLng(passengerMarker.getPosition().latitude, passengerMarker.getPosition().longitude);
							}
						}catch(Exception ex){
							Log.e("MapActivity", "error updating route", ex);
						}
					}
				});
			}
		}, 0, PassengerConstants.MIN_TIME_BW_UPDATES,
				TimeUnit.MILLISECONDS);
	}
	/**
	 * Without Play Services, this shows the platform error dialog and registers no listener, so
	 * passengerLocation stays null and the driver-list poll never sends a request.
	 */
	private void subscribeLocationUpdate() {

		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (status != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
					requestCode);
			dialog.show();

		} else {

			// Acquire a reference to the system Location Manager
			locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);

			// Define a listener that responds to location updates
			Criteria criteria = new Criteria();
			// The true flag asks only among enabled providers, which may return null.
			String provider = locationManager.getBestProvider(criteria, true);
			// with every provider off, listen on the best one for when it is turned on
			if (provider == null) provider = locationManager.getBestProvider(criteria, false);

			// Seeds the marker from any cached fix so the screen need not wait for the first live
			// update.
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				updateLocation(location);
			}
			locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					updateLocation(location);
				}

				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};

			// Register the listener with the Location Manager to receive
			// location updates
			locationManager.requestLocationUpdates(provider, 5000, 200,
					locationListener);
		}
	}

	/**
	 * Every fix moves the passenger marker. In IDLE it also reverse-geocodes the start label and
	 * recentres the camera, so a start point picked by hand is replaced by the next fix. In
	 * ARRIVING_DESTINATION it follows the passenger at the delivering zoom. In DRIVER_PICKUP the
	 * camera is left to adjustCameraOnTaxiArriving.
	 */
	private void updateLocation(LatLng location) {
		LatLng latLng = new LatLng(location.latitude, location.longitude);
		updateMarkerLocation(true, latLng);
		if(displayMode == DisplayMode.IDLE){
			updateLocationText(null, R.id.map_textStartLocation, latLng);
			adjustCamera();
		}else if(displayMode == DisplayMode.ARRIVING_DESTINATION){
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(passengerMarker.getPosition(), PassengerConstants.DELIVERING_MODE_ZOOM_LEVEL));
		}
	}
	
	/**
	 * Adapter from the platform Location to the LatLng overload.
	 */
	private void updateLocation(Location location) {
		updateLocation(new LatLng(location.getLatitude(), location.getLongitude()));
	}

	/**
	 * Uses only the first route. It decodes its overview polyline into points and then updates the
	 * map on the UI thread, because the GeoUtils callback thread is not assumed to be the UI
	 * thread.
	 */
	private void updatePolyLineAndDistanceText(Direction routes) {

		if (routes != null && routes.getRoutes().size() > 0) {
			final Route route = routes.getRoutes().get(0);
			final List<LatLng> path = PolyUtil.decode(route.getOverview_polyline().getPoints());
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The line is created once and afterwards only has its points replaced, so
					// repeated route updates never stack polylines.
					if(destinationRoutePolyline == null){
						destinationRoutePolyline = map.addPolyline(new PolylineOptions()
						.add(path.toArray(new LatLng[path.size()]))
						.width(4)
						.color(getResources()
								.getColor(
										R.color.cabsoon_light_blue)));						
					}else{
						destinationRoutePolyline.setPoints(path);
					}
					// The label takes the first leg's human-readable distance text, converted by
					// getDistanceKm.
					String distanceText = getDistanceKm(route.getLegs().get(0).getDistance().getText());
					updateTextView(R.id.map_textViewDistance, distanceText);
				}

			});

		} else {
			Log.w("MapActivity", "unable to find direction, null route");
		}

	}

	@SuppressLint("DefaultLocale")
	private String getDistanceKm(String distance) {
		if (distance.contains("km")) {
			distance = distance.replace("km", "");

		} else if (distance.contains("m")) {
			distance = distance.replace("m", "").replace(" ", "");
			Float distanceMetre = Float.valueOf(distance);
			distance= String.format("%.1f", distanceMetre / 1000f);
		}
		return distance;
	}

	private void stopDriverLocationUpdateThread(){
		if(driverListScheduler != null){
			// shutdownNow also interrupts a poll in progress, so no further driver list requests
			// start after leaving the screen.
			driverListScheduler.shutdownNow();
			driverListScheduler = null;
		}
	}
	
	/**
	 * Polls the nearby-driver list every MIN_TIME_BW_UPDATES ms. Requests are sent only in IDLE
	 * once a location exists, so pickup and riding modes keep the thread alive but idle.
	 */
	private void startDriverLocationUpdateThread() {

		driverListScheduler = Executors.newScheduledThreadPool(2);
		driverListScheduler.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				// an exception here would cancel all further runs, so wait for a location fix
				if (displayMode == DisplayMode.IDLE && passengerLocation != null) {

					// The trailing Math.random() value varies the URL on each poll, so each
					// request differs from the last one.
					String request = String
							.format(PassengerConstants.URL_DRIVER_LIST,
									profile.getId(),
									passengerLocation.latitude,
									passengerLocation.longitude,
									PassengerConstants.DRIVER_LIST_RADIUS, Math.random());
					cabsoonClient.get(request, profile.getPasswd(),
							new AsyncHttpClientCallback<DriverMessage[]>() {
								@Override
								public void onData(DriverMessage[] obj) {
									// A null array, as on a failed request, leaves the current
									// markers untouched. An empty array removes them all.
									if (obj != null) {
										MapActivity.this
												.showAvaliableDriverLocationsOnMainThread(obj);
									}
								}
							}, DriverMessage[].class);
				}
			}
		}, 0, PassengerConstants.MIN_TIME_BW_UPDATES,
				TimeUnit.MILLISECONDS);
	}

	private void stopSelectedDriverLocationUpdateThread(){
		if(selectedDriverLocationScheduler != null){
			selectedDriverLocationScheduler.shutdownNow();
			selectedDriverLocationScheduler = null;	
		}
	}
	
	/**
	 * Polls the chosen driver's position every MIN_TIME_BW_UPDATES ms while the passenger waits,
	 * moving that driver's marker. The trip is cancelled once the driver stops acknowledging it.
	 */
	private void startSelectedDriverLocationUpdateThread(final Long driverid) {
		selectedDriverLocationScheduler = Executors
				.newScheduledThreadPool(2);
		driverLocationUpdateCount = 0;
		selectedDriverLocationScheduler.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				
				String request = String.format(
						PassengerConstants.URL_DRIVER_INFO,
						profile.getId(), driverid, Math.random());
				cabsoonClient.get(request, profile.getPasswd(),
						new AsyncHttpClientCallback<DriverMessage>() {

							@Override
							public void onData(DriverMessage obj) {
								if (obj != null && obj.isValid()) {
									showSelectedDriverInfoOnUIThread(obj);
									// The count is cumulative rather than consecutive: the first
									// unacknowledged response gives 1 with no action, and the
									// second gives 2, which cancels the trip and tells the
									// passenger the driver is offline.
									if(!obj.isTrip_ack()){
										driverLocationUpdateCount++;
										if(driverLocationUpdateCount > 1){
											MapActivity.this.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													// cancelTrip touches views and markers, so it runs
													// on the UI thread; it also stops this scheduler.
													cancelTrip();
													showInfoDialog(
															"Info",getString(R.string.error_driver_offline));
												}
											});
										}
									}
								}
							}
						}, DriverMessage.class);
			}
		}, 0, PassengerConstants.MIN_TIME_BW_UPDATES,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Creates the selected driver's marker on first data and moves it afterwards. It then refits
	 * the camera to passenger and driver and shows their straight-line distance.
	 */
	private void showSelectedDriverInfoOnUIThread(
			final DriverMessage driverMessage) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The marker is cleared to null by cancelTrip and showDeliveringMode, so a later
				// pickup creates a fresh one.
				if(selectedDriverMarker == null){
					selectedDriverMarker = map
					.addMarker(new MarkerOptions()
							.position(
									new LatLng(driverMessage
											.getLat(),
											driverMessage
											.getLng()))
							.anchor(0, 1)
							.icon(BitmapDescriptorFactory
									.fromResource(CoopIconMapper
											.getPinWifiResourceForIcon(driverMessage
													.getIcon()))));					
				}else{					
					selectedDriverMarker.setPosition(new LatLng(driverMessage
							.getLat(),
							driverMessage
							.getLng()));
				}				
				
				adjustCameraOnTaxiArriving();
				float distanceMetre = GeoUtils.distFrom(passengerMarker
						.getPosition().latitude, passengerMarker
						.getPosition().longitude,
						selectedDriverMarker.getPosition().latitude,
						selectedDriverMarker.getPosition().longitude);
				// Converts metres to kilometres for one-decimal display; 1200 m shows "1.2". This
				// plain number replaces the formatted distance text set by showDriverInfo.
				float distance = distanceMetre / 1000;
				findViewById(R.id.driver_textDistance,
						TextView.class).setText(
						String.format("%.1f", distance));
			}
		});
	}

	/**
	 * Reconciles the driver markers with the latest response. With markers {1,2,3} and a response
	 * {2,4}, marker 4 is added, 2 is moved, and 1 and 3 are removed.
	 */
	private void showAvaliableDriverLocationsOnMainThread(
			final DriverMessage[] drivers) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// the answer may come after the map has left the idle mode that asked for it
				if (displayMode != DisplayMode.IDLE) return;
				List<Long> updateDrivers = new ArrayList<Long>();				
				for (DriverMessage driver : drivers) {				
					Marker driverMarker = driverMarkers.get(driver.getId());
					if (driverMarker == null) {
						driverMarker = map
								.addMarker(new MarkerOptions()
										.position(
												new LatLng(driver.getLat(),
														driver.getLng()))
										.anchor(0, 1)
										.icon(BitmapDescriptorFactory
												.fromResource(CoopIconMapper
														.getPinResourceForIcon(driver
																.getIcon()))));
						driverMarkers.put(driver.getId(), driverMarker);
					} else {
						driverMarker.setPosition(new LatLng(driver.getLat(),
								driver.getLng()));
					}
					updateDrivers.add(driver.getId());
				}

				// Any id still on the map but absent from this response counts as offline.
				List<Long> offlineDrivers = new ArrayList<Long>(driverMarkers.keySet());
				offlineDrivers.removeAll(updateDrivers);

				for (Long driverId : offlineDrivers) {
					driverMarkers.get(driverId).remove();
					driverMarkers.remove(driverId);
				}
			}
		});
	}

	/**
	 * Builds the side drawer from icon and label pairs. The click handler switches on the icon
	 * resource, so each entry's drawable must be unique, and list positions must match the order
	 * added here.
	 */
	private void bindNavigationDrawer() {

		final List<AbstractMap.SimpleEntry<Integer, String>> listMenu = new ArrayList<AbstractMap.SimpleEntry<Integer, String>>();
		listMenu.add(new SimpleEntry<Integer, String>(R.drawable.profile,
				getString(R.string.action_profile)));
		listMenu.add(new SimpleEntry<Integer, String>(R.drawable.setting,
				getString(R.string.action_setting)));
		listMenu.add(new SimpleEntry<Integer, String>(R.drawable.history,
				getString(R.string.action_booking_history)));
		listMenu.add(new SimpleEntry<Integer, String>(R.drawable.favorite_menu,
				getString(R.string.action_favorite)));
		listMenu.add(new SimpleEntry<Integer, String>(R.drawable.promotion,
				getString(R.string.action_promotion)));
		listMenu.add(new SimpleEntry<Integer, String>(R.drawable.about,
				getString(R.string.action_about)));
		listMenu.add(new SimpleEntry<Integer, String>(R.drawable.share,
				getString(R.string.action_share)));
		listMenu.add(new SimpleEntry<Integer, String>(R.drawable.star,
				getString(R.string.action_rate)));
		listMenu.add(new SimpleEntry<Integer, String>(R.drawable.terms,
				getString(R.string.action_terms)));
		listMenu.add(new SimpleEntry<Integer, String>(R.drawable.conditions,
				getString(R.string.action_condition)));

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView drawerList = (ListView) findViewById(R.id.right_drawer);

		// Set up the drawer's list view with items and click listener
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
		drawerList
				.setAdapter(new BaseListAdapter<AbstractMap.SimpleEntry<Integer, String>>(
						this, 0, listMenu) {
					protected View renderView(@SuppressWarnings("unused") int position,
							SimpleEntry<Integer, String> item,
							LayoutInflater inflater, ViewGroup parent) {
						View view = inflater.inflate(
								R.layout.listitem_drawer_menu, parent, false);
						TextView text = (TextView) view
								.findViewById(R.id.list_drawer_name);
						text.setText(item.getValue());

						ImageView icon = (ImageView) view
								.findViewById(R.id.list_drawer_icon);
						icon.setImageResource(item.getKey());
						return view;
					};
				});

		drawerList.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes listMenu, matching the adapter order, to recover which drawable
				// was tapped.
				switch (listMenu.get(position).getKey()) {

				case R.drawable.history:
					Intent historyIntent = new Intent(MapActivity.this,
							BookingHistoryActivity.class);
					MapActivity.this.startActivity(historyIntent);
					drawerLayout.closeDrawer(Gravity.END);
					BaseFlurryAgent.logPassengerBookingHistory();
					break;

				case R.drawable.about:
					// The about and promotion entries open external pages through openLink and do
					// not close the drawer.
					openLink("http://ridehail.example/about.php");
					BaseFlurryAgent.logPassengerMenuAbout();
					break;

				case R.drawable.setting:

					Intent settingIntent = new Intent(MapActivity.this,
							SettingActivity.class);
					// A settings result is handled under REQ_SETTING, where a changed language
					// restarts this activity.
					MapActivity.this
							.startActivityForResult(settingIntent, REQ_SETTING);
					drawerLayout.closeDrawer(Gravity.END);
					break;

				case R.drawable.favorite_menu:
					Intent favoriteIntent = new Intent(MapActivity.this,
							FavoriteDriversActivity.class);
					MapActivity.this.startActivity(favoriteIntent);
					drawerLayout.closeDrawer(Gravity.END);
					BaseFlurryAgent.logPassengerMenuFavoriteDrivers();
					break;

				case R.drawable.star:
					launchMarket();
					BaseFlurryAgent.logPassengerMenuRate();
					break;

				case R.drawable.promotion:
					openLink("http://ridehail.example/promotion.php");
					BaseFlurryAgent.logPassengerMenuPromotions();
					break;

				case R.drawable.profile:
					Intent profileIntent = new Intent(MapActivity.this,
							ProfileActivity.class);
					// The profile screen uses REQ_LOGOUT, so RESULT_OK from it deletes the stored
					// profile and finishes the map.
					MapActivity.this.startActivityForResult(profileIntent,
							REQ_LOGOUT);
					drawerLayout.closeDrawer(Gravity.END);
					BaseFlurryAgent.logPassengerMenuUserProfile();
					break;

				case R.drawable.share:
					// Shares a text made of the app motto and the store page through the system
					// chooser for ACTION_SEND.
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									getString(R.string.app_motto)+
									" https://play.google.com/store/apps/details?id=com.fenvelia.cabsoon.passenger");
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
					BaseFlurryAgent.logPassengerMenuShare();
					break;

				case R.drawable.terms:
					new PopupAgreementDialog(MapActivity.this,
							R.raw.attribution).show();
					BaseFlurryAgent.logPassengerMenuSoftwareTerms();
					break;

				case R.drawable.conditions:
					BaseFlurryAgent.logPassengerMenuTermsAndConditions();
					new PopupAgreementDialog(MapActivity.this,
							R.raw.cabsoon_agreement_passenger).show();
					break;

				default:
					break;
				}
			}

		});
	}

	@Override
	public void closeOptionsMenu() {
		// Overridden so the options-menu calls operate the side drawer instead of a menu.
		drawerLayout.closeDrawers();
		BaseFlurryAgent.logPassengerMenuClose();
	}

	@Override
	public void openOptionsMenu() {
		drawerLayout.openDrawer(Gravity.END);
		BaseFlurryAgent.logPassengerMenuOpen("map");

	}

	private void bindMyLocationButton() {
		ImageView imgMylocation = this.findViewById(
				R.id.map_imageButtonMylocation, ImageView.class);
		imgMylocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the first position exists. It only pans, keeping the current
				// zoom.
				if (passengerMarker != null) {
					map.moveCamera(CameraUpdateFactory.newLatLng(passengerMarker.getPosition()));
				}
				
			}
		});
	}

	

	/**
	 * Opens the rating dialog for the trip and its selected driver. The favourite toggle starts
	 * from the stored favourites, and OK saves any change to favourites before posting the rating.
	 */
	private void bindRatingButton() {
		Button button = this.findViewById(R.id.map_buttonRating, Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFlurryAgent.logPassengerOpenRatingDialog();
				final Dialog dialog = new Dialog(MapActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.popup_trip_rating);
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				// The profile is reloaded from storage so that favourites changed on other screens
				// are reflected.
				profile = persistHelper.loadFromPrivateData("profile.pref",
						CustomerProfile.class);

				List<DriverMessage> listDriver = new ArrayList<DriverMessage>(
						profile.getFavoriteDrivers());

				if (listDriver.size() > 0) {

					for (int i = 0; i < listDriver.size(); i++) {

						if (listDriver.get(i).getId() == selectedDriver.getId()) {
							ToggleButton favToggle = (ToggleButton) dialog
									.findViewById(R.id.tripRating_toggleFavorite);
							favToggle.setChecked(true);
						}
					}
				}

				Button btnOk = (Button) dialog
						.findViewById(R.id.popupRating_buttonOK);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToggleButton favToggle = (ToggleButton) dialog
								.findViewById(R.id.tripRating_toggleFavorite);

						profile = persistHelper.loadFromPrivateData(
								"profile.pref", CustomerProfile.class);

						List<DriverMessage> listDriver = new ArrayList<DriverMessage>(
								profile.getFavoriteDrivers());

						// Compares the toggle with the stored state, so the profile is written
						// only on a real change: added when newly checked, removed when unchecked
						// and previously saved.
						boolean favDriver = false;
						DriverMessage oldFavDriver = null;

						if (listDriver.size() > 0) {

							for (int i = 0; i < listDriver.size(); i++) {

								if (listDriver.get(i).getId() == selectedDriver
										.getId()) {
									favDriver = true;
									oldFavDriver = listDriver.get(i);
								}
							}
						}

						if (favToggle.isChecked() && !favDriver) {
							profile.addFavoriteDriver(selectedDriver);
							persistHelper.saveToPrivateData(profile,
									"profile.pref");
							BaseFlurryAgent.logPassengerAddFavoriteDriver();

						} else if (!favToggle.isChecked() && favDriver) {

							if (oldFavDriver != null) {
								profile.removeFavoriteDriver(oldFavDriver);
								persistHelper.saveToPrivateData(profile,
										"profile.pref");
								BaseFlurryAgent.logPassengerRemoveFavoriteDriver();
							}

						}

						RatingBar ratingBar = (RatingBar) dialog
								.findViewById(R.id.tripRating_ratingBar);
						// Math.round of the bar value, so 3.5 stars posts 4. A bar left at zero
						// posts a default of 4.
						int rating = Math.round(ratingBar.getRating());

						if (rating == 0) {
							rating = 4;
						}

						EditText editText = (EditText) dialog
								.findViewById(R.id.tripRating_editTextComment);
						String message = editText.getText().toString();

						updateTripRating(rating, message);
						BaseFlurryAgent.logPassengerRateDriver(true);
						dialog.dismiss();

					}
				});

				Button btnCancel = (Button) dialog
						.findViewById(R.id.popupRating_buttonBack);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						BaseFlurryAgent.logPassengerRateDriver(false);
					}
				});

				dialog.show();
			}
		});
	}

	/**
	 * Posts the rating and comment as JSON for the current trip. Success shows nothing; a null
	 * response or a server error code shows an error dialog.
	 */
	private void updateTripRating(int rating, String message) {
		showRingProgressDialog();
		RatingMessage ratingMessage = new RatingMessage();
		ratingMessage.setRating(rating);
		ratingMessage.setMessage(message);

		cabsoonClient.post(
				String.format(
						PassengerConstants.URL_TRIP_RATING,
						profile.getId(), currentTrip.getId()),
				profile.getPasswd(), new Gson().toJson(ratingMessage),
				new AsyncHttpClientCallback<OkMessage>() {

					@Override
					public void onData(OkMessage obj) {
						dismissRingProgressDialogUIThread();
						if (obj == null || !obj.isValid()) {
							showInfoDialogUIThread(
									"Error",
									obj == null ? "Network error"
											: translateErrorMessage(obj
													.getError_code()));
						}
					}
				}, OkMessage.class);
	}

	/**
	 * Posts an empty body to mark arrival. On success, the trip-over dialog offers only a button
	 * that finishes this activity.
	 */
	private void bindArrivedButton() {

		Button button = this.findViewById(
				R.id.map_buttonDelivering_Arrived, Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRingProgressDialog();
				BaseFlurryAgent.logPassengerFinish();
				cabsoonClient
						.post(String
								.format(PassengerConstants.URL_TRIP_ARRIVED,
										profile.getId(), currentTrip.getId()),
								profile.getPasswd(), "",
								new AsyncHttpClientCallback<OkMessage>() {

									@Override
									public void onData(OkMessage obj) {
										dismissRingProgressDialogUIThread();
										if (obj != null && obj.isValid()) {
											showTripOverDialogOnUIThread();
										} else {
											showInfoDialogUIThread(
													"Error",
													obj == null ? "Network error"
															: translateErrorMessage(obj
																	.getError_code()));
										}
									}
								}, OkMessage.class);

			}

		});
	}

	/**
	 * Built on the UI thread because it is reached from an HTTP callback.
	 */
	private void showTripOverDialogOnUIThread() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(MapActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.popup_trip_over);
				Button btnCancel = (Button) dialog
						.findViewById(R.id.popupTripOver_buttonCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						MapActivity.this.finish();
					}
				});

				dialog.show();
			}
		});

	}
	
	/**
	 * Reuses the trip-over layout with a booking-done message; used after an advance booking is
	 * confirmed. Its button also finishes the activity.
	 */
	private void showTripBookingCompletedDialogOnUIThread() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(MapActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.popup_trip_over);
				TextView textInfo = (TextView)dialog.findViewById(R.id.popupTripOver_textInfo);
				textInfo.setText(getString(R.string.trip_over_book_done_message));
				Button btnCancel = (Button) dialog
						.findViewById(R.id.popupTripOver_buttonCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						MapActivity.this.finish();
					}
				});

				dialog.show();
			}
		});

	}

	private void bindCallCentreButton() {
		Button button = this.findViewById(
				R.id.map_buttonDelivering_CallCentre, Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user places the
				// call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + PassengerConstants.CALL_CENTRE_TEL));
				MapActivity.this.startActivity(callIntent);
				BaseFlurryAgent.logPassengerCallOperator();
			}
		});
	}

	private void bindCallDriverButton() {
		Button button = this.findViewById(R.id.map_buttonCallDriver,
				Button.class);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// selectedDriver is set from the driver list result, so this button is meaningful
				// only in pickup mode.
				callIntent.setData(Uri.parse("tel:" + selectedDriver.getTel()));
				MapActivity.this.startActivity(callIntent);
				BaseFlurryAgent.logPassengerCallDriver();
			}
		});
	}

	private void bindTripCancelButton() {
		Button button = this.findViewById(R.id.map_buttonCancelTrip,
				Button.class);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelTrip();
				BaseFlurryAgent.logPassengerCancelTrip("reserved");
			}

		});
	}

	/**
	 * Removes the chosen driver's marker and stops its poll before asking the server to cancel. On
	 * success the screen returns to the call-now view, whose IDLE mode resumes the nearby-driver
	 * display. This method is also called when a driver stops acknowledging and when the driver
	 * list returns without a choice.
	 */
	private void cancelTrip() {
		showRingProgressDialog();
		if (selectedDriverMarker != null) {
			selectedDriverMarker.remove();
			selectedDriverMarker = null;
		}
		
		stopSelectedDriverLocationUpdateThread();
		
		cabsoonClient.post(
				String.format(
						PassengerConstants.URL_TRIP_CANCEL,
						profile.getId(), currentTrip.getId()),
				profile.getPasswd(), "", new AsyncHttpClientCallback<OkMessage>() {

					@Override
					public void onData(OkMessage obj) {
						dismissRingProgressDialogUIThread();
						if (obj != null && obj.isValid()) {
							showCallNowViewOnUIThread();
						} else {
							showInfoDialogUIThread(
									"Error",
									obj == null ? "Network error"
											: translateErrorMessage(obj
													.getError_code()));
						}
					}
				}, OkMessage.class);
	}

	/**
	 * Tells the server the passenger has boarded. On success it offers sharing the trip and
	 * switches to riding mode with route updates.
	 */
	private void bindGetOnButton() {
		Button button = this.findViewById(R.id.map_buttonGetOn, Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRingProgressDialog();
				BaseFlurryAgent.logPassengerGetOnTaxi();
				cabsoonClient
						.post(String
								.format(PassengerConstants.URL_TRIP_GETON,
										profile.getId(), currentTrip.getId()),
								profile.getPasswd(), "",
								new AsyncHttpClientCallback<OkMessage>() {

									@Override
									public void onData(OkMessage obj) {
										dismissRingProgressDialogUIThread();
										if (obj != null && obj.isValid()) {
											showTripShareDialogOnUIThread();
											showDeliveringModeOnUIThread();
										} else {

											showInfoDialogUIThread(
													"Error",
													obj == null ? "Network error"
															: translateErrorMessage(obj
																	.getError_code()));
										}

									}
								}, OkMessage.class);

			}

		});
	}
	
	/**
	 * Collects an optional message for the driver before booking. The dialog cannot be dismissed
	 * outside its buttons: OK and Close both keep the typed text and start the trip, while Cancel
	 * abandons the booking.
	 */
	private void showTripMessageDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_trip_message);
		Button btnOk = (Button) dialog
				.findViewById(R.id.trip_message_buttonOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText messageEditText = (EditText)dialog.findViewById(R.id.trip_message_editTextMessage);
				currentTrip.setPassenger_message(messageEditText.getText().toString());
				dialog.dismiss();
				startTrip();
			}
		});
		
		Button btnClose = (Button) dialog
				.findViewById(R.id.trip_message_buttonClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText messageEditText = (EditText)dialog.findViewById(R.id.trip_message_editTextMessage);
				currentTrip.setPassenger_message(messageEditText.getText().toString());
				dialog.dismiss();
				startTrip();
			}
		});

		Button btnCancel = (Button) dialog
				.findViewById(R.id.trip_message_buttonCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				dialog.dismiss();	
			}
		});
		
		dialog.show();
	}
	
	/**
	 * A positive book_time means an advance booking, which is handed to the confirm screen as
	 * JSON. Otherwise the trip is created at once, subscribed to and broadcast to drivers.
	 */
	private void startTrip(){
		if(currentTrip.getBook_time() > 0){
			Intent intent = new Intent(this, TripConfirmActivity.class);
			intent.putExtra("TRIP_INFO", new Gson().toJson(currentTrip));
			this.startActivityForResult(intent, REQ_CONFIRM);
		}else{
			showRingProgressDialog();
			cabsoonClient.post(
					String.format(
							PassengerConstants.URL_TRIP_CREATE,
							profile.getId()), profile.getPasswd(),
					new Gson().toJson(currentTrip),
					new AsyncHttpClientCallback<TripMessage>() {

						@Override
						public void onData(TripMessage obj) {
							if (obj != null && obj.isValid()) {

								// The server-assigned id must be stored before subscribing or
								// broadcasting, since later requests and the share link read it
								// from currentTrip.
								currentTrip.setId(obj.getId());
								// The progress dialog stays open on success; broadCastTrip's
								// callback dismisses it.
								subscribeTrip(obj.getId());
								broadCastTrip(obj.getId());
								BaseFlurryAgent.logPassengerBookNow(true);
							} else {
								dismissRingProgressDialogUIThread();
								showInfoDialogUIThread(
										"Error",
										obj == null ? "Network error"
												: translateErrorMessage(obj
														.getError_code()));
								BaseFlurryAgent.logPassengerBookNow(false);

							}
						}
					}, TripMessage.class);
		}
	}
	
	/**
	 * Offers four share targets for the current trip, each wired only if a matching app can take
	 * the share.
	 */
	private void showTripShareDialogOnUIThread() {

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(MapActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.popup_trip_share);

				bindShareService(TargetIntent.FACEBOOK, dialog,
						R.id.trip_share_imageViewFacebook);
				bindShareService(TargetIntent.EMAIL, dialog,
						R.id.trip_share_imageViewMail);
				bindShareService(TargetIntent.SMS, dialog,
						R.id.trip_share_imageViewSMS);
				bindShareService(TargetIntent.TWITTER, dialog,
						R.id.trip_share_imageViewTwitter);

				Button btnCancel = (Button) dialog
						.findViewById(R.id.popupShare_buttonNotShare);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});

	}

	private void bindShareService(final TargetIntent service, final Dialog dialog,
			final int resId) {
		ImageView serviceButton = (ImageView) dialog.findViewById(resId);

		if (ShareIntentFilter.isShareable(service, MapActivity.this)) {
			serviceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					// The link embeds the trip id and its random reference. The Facebook target
					// gets the bare link, and the other targets get a template that also names the
					// driver's licence plate.
					final String url = String.format(getString(R.string.share_url_template),
							currentTrip.getId(), currentTrip.getRef());
					String shareText;
					if(service == TargetIntent.FACEBOOK){
						shareText = url;						
					}else{
						shareText = String.format(getString(R.string.share_template), selectedDriver.getLicense_plate(), url);
					}
					ShareIntentFilter.shareTextToService(shareText, service,
							MapActivity.this);
					BaseFlurryAgent.logPassengerShareTrip(service
							.toString().toLowerCase(), true);

				}
			});
		} else {
			// Unavailable targets keep no click listener. Multiplying by black draws their icon
			// fully dark, so the user can see they are inactive.
			serviceButton.getDrawable().setColorFilter(Color.BLACK,
					PorterDuff.Mode.MULTIPLY);
		}

	}	

	/**
	 * setRetainInstance(false) makes the map fragment be recreated with the activity. The camera
	 * starts on BANGKOK at zoom 10 until the first fix arrives. The built-in my-location layer is
	 * off because a custom passenger marker is drawn instead.
	 */
	private void showMap() {
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		//disable static fragment cache
		mapFragment.setRetainInstance(false);
		map = mapFragment.getMap();

		// map padding
		map.setPadding(0, 50, 0, 50);
		map.setMyLocationEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(BANGKOK, 10));
	}

	/**
	 * Shared by the passenger and destination markers: each is created lazily with its own pin the
	 * first time, then only moved. Anchor (0.5, 1) puts the pin's bottom centre on the position.
	 */
	private void updateMarkerLocation(boolean isPassengerMarker, LatLng latlng) {
		Marker marker = null;

		if (isPassengerMarker) {
			marker = passengerMarker;
		} else {
			marker = destinationMarker;
		}

		if (marker == null) {
			marker = map
					.addMarker(new MarkerOptions()
							.position(latlng)
							.anchor(0.5f, 1f)
							.icon(BitmapDescriptorFactory
									.fromResource(isPassengerMarker ? R.drawable.man_marker
											: R.drawable.destination_pin)));
			if (isPassengerMarker) {
				passengerMarker = marker;
			} else {
				destinationMarker = marker;
			}
		} else {
			marker.setPosition(latlng);
		}
		// Only the passenger marker feeds passengerLocation, which the driver-list poll and
		// showCallNowView read.
		if (isPassengerMarker) {
			passengerLocation = latlng;
		}
		DebugLog.addLine(String.format(
				"[MapActivity] adjust Marker [%s] lat[%.5f] lng[%.5f]",
				isPassengerMarker ? "passenger" : "dest", latlng.latitude,
				latlng.longitude));
	}

	/**
	 * With both markers, the view fits both inside MAP_VIEW_BOUNDS padding. With only the pickup
	 * marker, it centres there at zoom 15. With no pickup marker, it does nothing.
	 */
	private void adjustCamera() {
		if (passengerMarker != null && destinationMarker != null) {
			GoogleMapHelper.adjustViewBounds(map, MAP_VIEW_BOUNDS,
					passengerMarker, destinationMarker);
		} else if (passengerMarker != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(passengerMarker
					.getPosition(), 15));
		}
	}

	private void adjustCameraOnTaxiArriving() {
		if (passengerMarker != null && selectedDriverMarker != null) {
			GoogleMapHelper.adjustViewBounds(map, MAP_VIEW_BOUNDS,
					passengerMarker, selectedDriverMarker);
		}
	}

	/**
	 * Requests a route between pickup and destination and shows a fare estimate from the first
	 * leg. It also stores the route's encoded polyline, which constructTripMessage later sends
	 * with the trip.
	 */
	private void updateEstimatedFareText() {
		if (passengerMarker != null && destinationMarker != null) {
			GeoUtils.getPath(passengerMarker.getPosition(),
					destinationMarker.getPosition(), new GeoUtilsCallback() {
						@Override
						public void onRouteResult(Direction routes) {
							if (routes != null && routes.getRoutes() != null && routes.getRoutes().size() > 0) {
								Leg leg = routes.getRoutes().get(0).getLegs()
										.get(0);
								polyLineRoute = routes.getRoutes().get(0)
										.getOverview_polyline().getPoints();
								// The leg's distance value is taken in metres, so 12000 becomes 12
								// km for the calculator.
								final float distance = Float.valueOf(leg.getDistance()
										.getValue());
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// The label shows two figures: the calculated fare, and a
										// rounded fare for 1.1 times that amount as the upper
										// value.
										int fare = TaxiFareCalculator
												.fareForDistanceKM(distance / 1000);
										updateTextView(
												R.id.map_textViewEsitmatedFare,
												String.format(
														getString(R.string.map_info_esitmated_fare_unit),
														fare,
														TaxiFareCalculator
																.calculateRoundedFare(fare * 1.1f)));
										
									}
								});

							}

						}
					});
		}
	}

	/**
	 * A non-null name is shown as it is. A null name triggers a reverse geocode for a single
	 * result, and either no result or an IOException falls back to the failure text.
	 */
	private void updateLocationText(String name, int resId, LatLng latlng) {
		Log.i("updateLocationText", ""+name);
		if (name == null) {
			Geocoder geo = new Geocoder(this.getApplicationContext(),
					new Locale("TH"));
			try {
				List<Address> addresses = geo.getFromLocation(latlng.latitude,
						latlng.longitude, 1);
				if(addresses.size() > 0){
					updateTextView(resId,
							addresses.get(0).getAddressLine(0));						
				}else{
					updateTextView(resId,
							MapActivity.this
									.getString(R.string.map_info_location_name_failed));
					Log.i("updateLocationText failed", ""+name);
				}
			} catch (IOException e) {
				updateTextView(resId,
						MapActivity.this
								.getString(R.string.map_info_location_name_failed));
				Log.e("updateLocationText", ""+name, e);
			}

		} else {
			updateTextView(resId, name);
		}
	}

	/**
	 * The label defaults to the date one hour from now, so at 23:30 it already shows tomorrow's
	 * date. Picks are written back as dd/MM/yyyy, the format constructTripMessage parses.
	 */
	private void bindBookDatePicker() {
		final TextView button = this.findViewById(
				R.id.map_textAdvcanceBookDate, TextView.class);

		DateTime dt = new DateTime();
		dt = dt.plusHours(1);
		button.setText(String.format("%02d/%02d/%04d", dt.getDayOfMonth(),
				dt.getMonthOfYear(), dt.getYear()));

		button.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				BaseFlurryAgent.logPassengerSelectScheduleDate();
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, hence the +1 for display.
						button.setText(String.format("%02d/%02d/%04d",
								dayOfMonth, monthOfYear + 1, year));
					}
				};

				DatePickerDialog dateDialog = new DatePickerDialog(
						MapActivity.this, dateListener,
						DateHelper.getCurrentYear(),
						DateHelper.getCurrentMonthOfYear(),
						DateHelper.getCurrentDayOfMonth());

				DateTime dt = new DateTime();
				dt = dt.plusHours(1);
				try {

					SimpleDateFormat format = new SimpleDateFormat(
							"dd/MM/yyyy");
					// Formatting now plus one hour to a date only and parsing it back gives
					// midnight of that day. Any time on that day stays selectable as the minimum,
					// while earlier days are blocked.
					Date checkDate = format.parse(DateFormat
									.format("dd/MM/yyyy", dt.getMillis())
									.toString());

					// The dialog is shown only if that round trip parses.
					dateDialog.getDatePicker().setMinDate(
							checkDate.getTime());
					dateDialog.show();
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Defaults the time label to one hour from now. The picker enforces that as a minimum only
	 * when the chosen date is the same day as now plus one hour.
	 */
	private void bindBookTimePicker() {
		final TextView button = this.findViewById(
				R.id.map_textAdvcanceBookTime, TextView.class);

		DateTime dt = new DateTime();
		dt = dt.plusHours(1);
		button.setText(String.format("%02d:%02d", dt.getHourOfDay(),
				dt.getMinuteOfHour()));

		button.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				BaseFlurryAgent.logPassengerSelectScheduleTime();
				TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						button.setText(String.format("%02d:%02d", hourOfDay,
								minute));
					}
				};

				DateTime dt = new DateTime();
				dt = dt.plusHours(1);

				RangeTimePickerDialog timeDialog = new RangeTimePickerDialog(
						MapActivity.this, timeListener, dt.getHourOfDay(),
						dt.getMinuteOfHour(), true);

				TextView textDate = MapActivity.this.findViewById(
						R.id.map_textAdvcanceBookDate, TextView.class);
				textDate.getText();

				try {

					SimpleDateFormat format = new SimpleDateFormat(
							"dd/MM/yyyy");
					Date bookDate = format.parse(textDate.getText().toString());
					Date checkDate = format
							.parse(DateFormat.format(
									"dd/MM/yyyy", dt.getMillis()).toString());

					// With the time now 14:20 and the date label on that same day, the earliest
					// selectable time is 15:20. Any later date leaves the picker unrestricted.
					if (bookDate.equals(checkDate)) {
						timeDialog.setMin(dt.getHourOfDay(),
								dt.getMinuteOfHour());
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

				timeDialog.show();

			}
		});

	}

	private void bindSorceSelectButton() {
		ImageView button = this.findViewById(
				R.id.map_imageStartLocationSelect, ImageView.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSourceLocationPicker();
				BaseFlurryAgent.logPassengerSelectStartLocation();
			}

		});
	}

	/**
	 * The start label opens the picker only while the select icon is visible, that is, in the
	 * advance-booking view. In call-now mode the start point follows the device location.
	 */
	private void bindSorceSelectLabel() {
		TextView button = this.findViewById(R.id.map_textStartLocation,
				TextView.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView imageView = MapActivity.this.findViewById(
						R.id.map_imageStartLocationSelect, ImageView.class);
				if (imageView.getVisibility() == View.VISIBLE) {
					startSourceLocationPicker();
				}

			}

		});
	}
	
	/**
	 * Opens the picker centred on the passenger, or on BANGKOK before any fix. TYPE true marks it
	 * as a start-location request, and the result returns under REQ_START_LOCATION.
	 */
	private void startSourceLocationPicker(){
		Intent intent = new Intent(MapActivity.this,
				LocationPickerActivity.class);
		LatLng current = passengerMarker == null ? BANGKOK : passengerMarker.getPosition();
		intent.putExtra("C_LAT", current.latitude);
		intent.putExtra("C_LNG", current.longitude);
		intent.putExtra("TYPE", true);
		MapActivity.this.startActivityForResult(intent,
				REQ_START_LOCATION);		
	}

	private void bindDestinationSelectButton() {
		ImageView button = this.findViewById(
				R.id.map_imageDestinationLocationSelect, ImageView.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFlurryAgent.logPassengerSelectDestinationLocation();
				startDestinationPicker();
			}

		});
	}

	private void bindDestinationSelectLabel() {
		TextView button = this.findViewById(
				R.id.map_textDestinationLocation, TextView.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDestinationPicker();
			}

		});
	}

	/**
	 * Same as the start picker but with TYPE false and REQ_DESTINATION_LOCATION. It stays
	 * available from the label in call-now mode.
	 */
	private void startDestinationPicker() {
		Intent intent = new Intent(MapActivity.this,
				LocationPickerActivity.class);
		LatLng current = null;
		if(passengerMarker == null){
			current = BANGKOK;
		}else{
			current = passengerMarker.getPosition();
		}
		intent.putExtra("C_LAT", current.latitude);
		intent.putExtra("C_LNG", current.longitude);
		intent.putExtra("TYPE", false);
		MapActivity.this.startActivityForResult(intent,
				REQ_DESTINATION_LOCATION);
	}

	private void bindCallNowTabButton() {
		Button button = this.findViewById(R.id.map_buttonTabBookNow,
				Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFlurryAgent.logPassengerSelectNow();
				showCallNowView();
			}
		});
	}

	private void bindAdvanceBookTabButton() {
		Button button = this.findViewById(R.id.map_buttonTabAdvanceBook,
				Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFlurryAgent.logPassengerSelectLater();
				showBookNowView();
			}
		});
	}

	/**
	 * Switches to the advance-booking tab. Making the booking time panel visible is what makes
	 * constructTripMessage read a book_time, sending bookings through the confirm screen.
	 */
	private void showBookNowView() {
		displayMode = DisplayMode.IDLE;
		hideView(R.id.map_buttonCallNow);
		disableView(R.id.map_buttonTabAdvanceBook);
		hideView(R.id.map_textBookTime);
		enableView(R.id.map_buttonTabBookNow);

		showView(R.id.map_buttonBookNow);
		

		showView(R.id.map_imageStartLocationSelect);
		showView(R.id.map_imageStartLocationSelect_divide);
		showView(R.id.map_tripAdvanceBookTimePanel);
		
		updateColorTextView(R.id.map_textStartLocation, getResources()
				.getColor(R.color.cabsoon_light_blue));

	}

	/**
	 * Wrapper for callers on HTTP callback threads, such as cancelTrip's response.
	 */
	private void showCallNowViewOnUIThread(){
		this.runOnUiThread(new Runnable() {
			public void run() {
				showCallNowView();
			}
		});
	}
	
	/**
	 * Resets to the immediate-booking idle view. Hiding the advance time panel keeps book_time
	 * unset, and the IDLE mode lets the driver-list poll resume.
	 */
	private void showCallNowView() {
		displayMode = DisplayMode.IDLE;

		hideView(R.id.map_bottomDriverPickingUpContainer);
		hideView(R.id.map_estimatedDistancePanel);
		hideView(R.id.map_buttonBookNow);
		hideView(R.id.map_tripAdvanceBookTimePanel);

		// INVISIBLE rather than GONE keeps the label layout in place. The visibility is what
		// bindSorceSelectLabel checks before opening the picker.
		this.findViewById(R.id.map_imageStartLocationSelect, ImageView.class)
				.setVisibility(View.INVISIBLE);
		hideView(R.id.map_imageStartLocationSelect_divide);
		updateColorTextView(R.id.map_textStartLocation, getResources()
				.getColor(R.color.cabsoon_text));

		disableView(R.id.map_buttonTabBookNow);

		enableView(R.id.map_buttonTabAdvanceBook);
		enableView(R.id.map_textDestinationLocation);
		showView(R.id.map_imageDestinationLocationSelect);
		showView(R.id.map_buttonCallNow);
		showView(R.id.map_textBookTime);
		showView(R.id.map_tripModePanel);
		
		showBackButton();
		
		// Re-applies the last known position so the start text and camera refresh after leaving
		// another mode. runOnUiThread runs it immediately when already on the UI thread.
		if(passengerLocation != null){
			this.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					updateLocation(passengerLocation);					
				}
			});
		}
	}

	private void bindCallNowButton() {
		bindTripBookButton(R.id.map_buttonCallNow);
	}

	private void bindBookNowButton() {
		bindTripBookButton(R.id.map_buttonBookNow);
	}	

	/**
	 * Both booking buttons share this handler; which path the trip takes is decided later by
	 * book_time in startTrip.
	 */
	private void bindTripBookButton(int resId) {
		Button button = this.findViewById(resId, Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTrip = constructTripMessage();
				if(validateTrip(currentTrip)){
					showTripMessageDialog();					
				}
			}

		});
	}

	/**
	 * Treats a latitude of exactly 0 as no location selected, checking the start before the
	 * destination and showing only the first error.
	 */
	private boolean validateTrip(TripMessage tripMessage){
		boolean result = false;
		if(tripMessage.getFrom_lat() == 0){
			showInfoDialog(
					"Error",
					getString(R.string.map_err_no_from_loc));
		}else if(tripMessage.getTo_lat() == 0){
			showInfoDialog(
					"Error",
					getString(R.string.map_err_no_to_loc));
		}else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Clears the shared accepted-driver listener and stops polling trip messages. Called when the
	 * driver list returns, when a broadcast fails, and on destroy.
	 */
	private void unsubscribeCurrentTrip() {
		AcceptedDriverCachedListener.getInstance().clear();
		if (tripSubscriptionScheduler != null) {
			tripSubscriptionScheduler.shutdownNow();
			tripSubscriptionScheduler = null;
		}
	}

	/**
	 * Polls the trip's messages every 3 seconds on a single thread. The millisecond timestamp in
	 * the URL varies each request, and every message string is passed to the shared listener on
	 * the UI thread.
	 */
	private void subscribeTrip(final Long tripId) {

		tripSubscriptionScheduler = Executors
				.newSingleThreadScheduledExecutor();
		tripSubscriptionScheduler.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {

				cabsoonClient
						.get(String
								.format(PassengerConstants.URL_TRIP_SUBSCRIBE,
										profile.getId(), tripId,
										new Date().getTime()),
								profile.getPasswd(),
								new AsyncHttpClientCallback<OkMessage>() {

									@Override
									public void onData(
											final OkMessage message) {
										MapActivity.this
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														if (message != null
																&& message
																		.getMessages() != null) {
															for (String msg : message
																	.getMessages()) {
																AcceptedDriverCachedListener
																		.getInstance()
																		.onData(msg);
															}
														}
													}
												});

									}
								}, OkMessage.class);
			}

		}, 0, 3, TimeUnit.SECONDS);
	}

	/**
	 * Asks the server to offer the trip to drivers. On success it opens the driver list with the
	 * trip JSON and the passenger position; on failure it drops the subscription. Either way it
	 * closes the progress dialog left open by startTrip.
	 */
	private void broadCastTrip(final Long tripId) {
		cabsoonClient.post(
				String.format(
						PassengerConstants.URL_TRIP_BROADCAST,
						profile.getId(), tripId), profile.getPasswd(), "",
				new AsyncHttpClientCallback<OkMessage>() {

					@Override
					public void onData(OkMessage obj) {
						if (obj != null && obj.isValid()) {
							MapActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(MapActivity.this, 
											DriverListActivity.class);
									intent.putExtra("TRIP_INFO", new Gson().toJson(currentTrip));
									intent.putExtra("C_LAT", passengerMarker
											.getPosition().latitude);
									intent.putExtra("C_LNG", passengerMarker
											.getPosition().longitude);
									MapActivity.this.startActivityForResult(
											intent, REQ_DRIVER);
								}
							});

						} else {
							unsubscribeCurrentTrip();
							showInfoDialogUIThread(
									"Error",
									obj == null ? "Network error"
											: translateErrorMessage(obj
													.getError_code()));
						}
						dismissRingProgressDialogUIThread();
					}
				}, OkMessage.class);
	}

	@SuppressLint("SimpleDateFormat")
	private TripMessage constructTripMessage() {
		TripMessage trip = new TripMessage();
		trip.setFrom_location(getTextValue(R.id.map_textStartLocation));
		trip.setTo_location(getTextValue(R.id.map_textDestinationLocation));
		trip.setEstimated_fare(getTextValue(R.id.map_textViewEsitmatedFare));
		trip.setRef(RandomStringUtils.randomNumeric(4));
		
		Path path = new Path();
		path.setPath(polyLineRoute == null ? "" : polyLineRoute);
		trip.setApp_data(new Gson().toJson(path));
		
		if (destinationMarker != null) {
			trip.setTo_lat(destinationMarker.getPosition().latitude);
			trip.setTo_lng(destinationMarker.getPosition().longitude);
		}

		if (passengerMarker != null) {
			trip.setFrom_lat(passengerMarker.getPosition().latitude);
			trip.setFrom_lng(passengerMarker.getPosition().longitude);
		}

		LinearLayout panel = findViewById(R.id.map_tripAdvanceBookTimePanel,
				LinearLayout.class);
		
		// Only the advance-booking view shows this panel. The date and time labels are joined as
		// "dd/MM/yyyy HH:mm", and a parse failure leaves book_time unset.
		if(panel.getVisibility() == View.VISIBLE){
			String timeText = new StringBuilder(getTextValue(
					R.id.map_textAdvcanceBookDate))
					.append(" ")
					
					.append(getTextValue(R.id.map_textAdvcanceBookTime)).toString();
			
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			try {
				Date bookTime = format.parse(timeText);
				trip.setBook_time(bookTime.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return trip;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Picker results carry LAT and LNG as strings and an optional LOCATION name. A missing
		// name falls back to reverse geocoding in updateLocationText.
		if (requestCode == REQ_START_LOCATION) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				LatLng loc = new LatLng(
						Double.valueOf(bundle.getString("LAT")),
						Double.valueOf(bundle.getString("LNG")));

				updateLocationText(bundle.getString("LOCATION"),
						R.id.map_textStartLocation, loc);
				
				updateMarkerLocation(true, loc);
				adjustCamera();
				// Each location change recomputes the fare estimate and route polyline when both
				// markers exist.
				updateEstimatedFareText();
				DebugLog.addLine(String.format(
						"[MapActivity] on src result lat[%s] lng[%s]",
						bundle.getString("LAT"), bundle.getString("LNG")));
			}
		} else if (requestCode == REQ_SETTING) {
			// Compares the in-memory language with the newly stored one. On a change, the activity
			// restarts with its own intent and no transition, so every label is rebuilt in the new
			// language.
			if (!profile.getLang().equals(
					persistHelper.loadFromPrivateData("profile.pref", CustomerProfile.class).getLang())) {
				Intent intent = getIntent();
				MapActivity.this.overridePendingTransition(0,0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				MapActivity.this.finish();

				MapActivity.this.overridePendingTransition(0,0);
				startActivity(intent);				
			}
		} else if (requestCode == REQ_DESTINATION_LOCATION) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				LatLng loc = new LatLng(
						Double.valueOf(bundle.getString("LAT")),
						Double.valueOf(bundle.getString("LNG")));

				updateLocationText(bundle.getString("LOCATION"),
						R.id.map_textDestinationLocation, loc);

				updateMarkerLocation(false, loc);
				adjustCamera();
				updateEstimatedFareText();
				DebugLog.addLine(String.format(
						"[MapActivity] on dest result lat[%s] lng[%s]",
						bundle.getString("LAT"), bundle.getString("LNG")));
			}
		} else if (requestCode == REQ_DRIVER) {
			// The trip-message subscription ends when the driver list closes, whatever the result.
			unsubscribeCurrentTrip();
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// The chosen driver arrives as JSON under DRIVER_ID and becomes selectedDriver,
				// which later calls, sharing and rating read.
				selectedDriver = new Gson().fromJson(bundle.getString("DRIVER_ID"), DriverMessage.class);
				
				// When the driver list flags it, the trip destination is saved to the stored
				// profile's favourite locations.
				if(bundle.getString("FAVORITE_DESTINATION") != null){

					profile = persistHelper.loadFromPrivateData("profile.pref",
							CustomerProfile.class);
	
					FavoriteLocation location = new FavoriteLocation();
					location.setLat(currentTrip.getTo_lat());
					location.setLng(currentTrip.getTo_lng());
					location.setName(currentTrip.getTo_location());
					profile.addFavoriteLocations(location);
					
					persistHelper.saveToPrivateData(profile, "profile.pref");
				}
				
				
				showPickingUpMode();
			}else{
				// Returning without a choice cancels the created trip on the server and resets the
				// view.
				cancelTrip();
				showCallNowView();
			}
		} else if (requestCode == REQ_CONFIRM) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();

				if(bundle.getString("FAVORITE_DESTINATION") != null){
			
					profile = persistHelper.loadFromPrivateData("profile.pref",
							CustomerProfile.class);
	
					FavoriteLocation location = new FavoriteLocation();
					location.setLat(currentTrip.getTo_lat());
					location.setLng(currentTrip.getTo_lng());
					location.setName(currentTrip.getTo_location());
					profile.addFavoriteLocations(location);
	
	
					persistHelper.saveToPrivateData(profile, "profile.pref");
					
				}
				
				showTripBookingCompletedDialogOnUIThread();
			}
		} else if (requestCode == REQ_LOGOUT) {
			// The profile screen signals logout with RESULT_OK; the stored profile file is deleted
			// and the map closes.
			if (resultCode == RESULT_OK) {
				new PersistantHelper(this).deleteFile("profile.pref");
				MapActivity.this.finish();
			}
		}
	}  
    
    private void showDeliveringModeOnUIThread(){
    	this.runOnUiThread(new Runnable() {
			public void run() {
				showDeliveringMode();
			}
		});
    }

	/**
	 * Enters riding mode: stops the driver poll, starts route updates, and drops the separate
	 * driver marker. The passenger marker switches to the driver's cooperative pin, since the two
	 * now travel together.
	 */
	private void showDeliveringMode(){
		displayMode = DisplayMode.ARRIVING_DESTINATION;
		hideView(R.id.map_bottomDriverPickingUpButtonContainer);
		showView(R.id.map_estimatedDistancePanel);
		showView(R.id.map_bottomDriverDeliveringButtonContainer);
		stopSelectedDriverLocationUpdateThread();
		this.startRouteUpdateThread();
		if(selectedDriverMarker != null){
			selectedDriverMarker.remove();
			selectedDriverMarker = null;
		}
		
		passengerMarker.setIcon(BitmapDescriptorFactory
				.fromResource(CoopIconMapper
						.getPinWifiResourceForIcon(selectedDriver
								.getIcon())));
		
		// From here on, updateLocation keeps the camera on the passenger at this zoom on every
		// fix.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(passengerMarker.getPosition(), PassengerConstants.DELIVERING_MODE_ZOOM_LEVEL));
	}
    /**
     * Enters pickup mode: leaving IDLE stops the nearby-driver poll from sending requests, every
     * nearby marker is removed, and only the chosen driver is polled and drawn.
     */
    private void showPickingUpMode(){
    	displayMode = DisplayMode.DRIVER_PICKUP;
    	hideBackButton();
    	hideView(R.id.map_tripModePanel);
    	hideView(R.id.map_textBookTime);    	
    	hideView(R.id.map_tripAdvanceBookTimePanel);
    	hideView(R.id.map_bottomDriverDeliveringButtonContainer);
    	disableView(R.id.map_textDestinationLocation);
    	hideView(R.id.map_imageDestinationLocationSelect);
    	hideView(R.id.map_imageStartLocationSelect);
    	hideView(R.id.map_imageStartLocationSelect_divide);
    	updateColorTextView(R.id.map_textStartLocation, getResources().getColor(R.color.cabsoon_text));
    	hideView(R.id.map_buttonCallNow);
    	hideView(R.id.map_buttonBookNow);
    	showView(R.id.map_bottomDriverPickingUpContainer);
    	
    	TextView textDistance = this.findViewById(R.id.driver_textDistance,
    			TextView.class);
		double distance = 1.55d;
		textDistance.setText(String.format(
				getString(R.string.driver_distance), distance));
		
		// showDriverInfo then overwrites the distance label with the driver's reported distance,
		// and each selected-driver poll updates it again.
		showDriverInfo(selectedDriver);
		removeAllDriverMarkers();
		this.startSelectedDriverLocationUpdateThread(selectedDriver.getId());
    }
    
    /**
     * Fills the driver card from the chosen driver. The id is zero-padded to five digits with a TH
     * suffix, so 42 shows "00042TH". The favourite marker is hidden when the driver is not in the
     * stored favourites.
     */
    private void showDriverInfo(DriverMessage driverMessage){
    	updateTextView(R.id.driver_textId, String.format("%05dTH", driverMessage.getId()));
    	updateTextView(R.id.driver_textName, driverMessage.getName());
    	updateTextView(R.id.driver_textLicensePlate, driverMessage.getLicense_plate());
    	updateTextView(R.id.driver_textCarModel, driverMessage.getCar_model());
    	updateTextView(R.id.driver_textCooperative, driverMessage.getCooperative());
    	updateTextView(R.id.driver_textDistance, 
				String.format(
						getString(R.string.driver_distance),
						driverMessage.getDistance()));
    	CustomStar.setDriverstar(driverMessage.getRating(), this);
		
    	boolean favDriver = false;
    	
    	List<DriverMessage> listDriver = new ArrayList<DriverMessage>(
				profile.getFavoriteDrivers());

		if (listDriver.size() > 0) {

			for (int i = 0; i < listDriver.size(); i++) {

				if (listDriver.get(i).getId() == driverMessage.getId()) {
					favDriver = true;
				}
			}
		}
		
		if(!favDriver){
			hideView(R.id.driver_imageFavorite);
		}
		
    	// The photo is fetched through DriverImageCache using the passenger's credentials.
    	DriverImageCache.updateImageView(this.findViewById(R.id.driver_imagePlaceholder,
        		ImageView.class), driverMessage.getId(), profile.getId(), profile.getPasswd(), this);
    	
    	ImageView imgIcon = this.findViewById(R.id.driver_imageCooperative,
    			ImageView.class);
		imgIcon.setImageResource(CoopIconMapper
				.getResourceForIcon(driverMessage
						.getIcon()));
    } 
}
