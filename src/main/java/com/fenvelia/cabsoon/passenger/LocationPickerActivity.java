package com.fenvelia.cabsoon.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.fenvelia.cabsoon.lib.utils.BaseFlurryAgent;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.lib.view.BaseActivity;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;
import com.fenvelia.cabsoon.passenger.model.FavoriteLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a start location or a destination, either as the centre of the map or as one of the saved
 * favourite places. Takes the map centre in C_LAT and C_LNG and the kind in TYPE (true for the
 * start location). Returns RESULT_OK with LAT and LNG as strings, plus the place's name under
 * LOCATION for a favourite; the map centre comes back without LOCATION, so the caller looks the
 * address up.
 */
public class LocationPickerActivity extends BaseActivity {
	public static final String CURRENT_LAT = "C_LAT";
	public static final String CURRENT_LNG = "C_LNG";
	public static final String TYPE = "TYPE";
	public static final String LAT = "LAT";
	public static final String LNG = "LNG";
	public static final String LOCATION = "LOCATION";

	private GoogleMap map;
	private CustomerProfile profile;
	private boolean isStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showActionBar();
		hideOptionMenu();
		setContentView(R.layout.activity_location_picker);

		profile = new PersistantHelper(this).loadFromPrivateData("profile.pref", CustomerProfile.class);
		setLanguate(profile.getLang());

		Intent intent = getIntent();
		isStart = intent.getBooleanExtra(TYPE, false);
		LatLng centre = new LatLng(intent.getDoubleExtra(CURRENT_LAT, 0), intent.getDoubleExtra(CURRENT_LNG, 0));

		showMap(centre);
		bindSelectButton();
		bindFavoriteList();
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
		BaseFlurryAgent.logPassengerBackFromPlaces();
		super.onBackPressed();
	}

	private void showMap(LatLng centre) {
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		map = mapFragment.getMap();
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 15));
	}

	private void bindSelectButton() {
		Button button = findViewById(R.id.picker_buttonSelect, Button.class);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFlurryAgent.logPassengerSearchMapPicker();
				LatLng target = map.getCameraPosition().target;
				returnLocation(target.latitude, target.longitude, null);
			}
		});
	}

	private void bindFavoriteList() {
		final List<FavoriteLocation> locations = profile.getFavoriteLocations();
		List<String> names = new ArrayList<String>();
		for (FavoriteLocation location : locations) {
			names.add(location.getName());
		}

		ListView list = findViewById(R.id.picker_listFavorite, ListView.class);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseFlurryAgent.logPassengerSearchSelected("favorite", isStart);
				FavoriteLocation location = locations.get(position);
				returnLocation(location.getLat(), location.getLng(), location.getName());
			}
		});
	}

	/**
	 * A null name leaves LOCATION out of the result.
	 */
	private void returnLocation(double lat, double lng, String name) {
		Intent result = new Intent();
		result.putExtra(LAT, String.valueOf(lat));
		result.putExtra(LNG, String.valueOf(lng));
		if (name != null) {
			result.putExtra(LOCATION, name);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
