/*
 * Lists the passenger's saved favorite drivers from the stored profile and lets each one be
 * removed after a confirmation dialog. The list is built once in onCreate from a copy of the
 * profile's favorites. A confirmed removal updates the profile, saves it back to "profile.pref"
 * and drops the row from the adapter. When there are no favorites, no adapter is set and the list
 * stays empty.
 */
package com.fenvelia.cabsoon.passenger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvelia.cabsoon.lib.model.DriverMessage;
import com.fenvelia.cabsoon.lib.utils.BaseFlurryAgent;
import com.fenvelia.cabsoon.lib.utils.ConfirmYesCallback;
import com.fenvelia.cabsoon.lib.utils.PersistantHelper;
import com.fenvelia.cabsoon.lib.view.BaseActivity;
import com.fenvelia.cabsoon.lib.view.BaseListAdapter;
import com.fenvelia.cabsoon.passenger.model.CustomerProfile;
import com.fenvelia.cabsoon.passenger.utils.CoopIconMapper;
import com.fenvelia.cabsoon.passenger.utils.CustomStar;
import com.fenvelia.cabsoon.passenger.utils.DriverImageCache;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDriversActivity extends BaseActivity {
	private PersistantHelper persistHelper;
	private CustomerProfile profile;
	/**
	 * Kept as a field so that the remove callbacks inside each row can reach the adapter that owns
	 * them.
	 */
	private BaseListAdapter<DriverMessage> listAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showActionBar();
		hideOptionMenu();
		setContentView(R.layout.activity_favorite_drivers);

		persistHelper = new PersistantHelper(this);
		profile = persistHelper.loadFromPrivateData("profile.pref", CustomerProfile.class);
		this.setLanguate(profile.getLang());

		bindFavorite();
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

	private void bindFavorite() {
		// A copy, so the adapter's list and the profile's favorites are separate objects; removal
		// therefore updates both.
		List<DriverMessage> listDrivers = (new ArrayList<DriverMessage>(profile.getFavoriteDrivers()));
		if (listDrivers.size() > 0) {
			listAdapter = new BaseListAdapter<DriverMessage>(FavoriteDriversActivity.this, 0, listDrivers) {
				@Override
				protected View renderView(int position, final DriverMessage item, LayoutInflater inflater, ViewGroup parent) {
					View row = inflater.inflate(R.layout.listitem_driver_favorite, parent, false);
					updateTextView(row, R.id.driver_textId, String.format("%05dTH", item.getId()));
					updateTextView(row, R.id.driver_textName, item.getName());
					updateTextView(row, R.id.driver_textLicensePlate, item.getLicense_plate());
					updateTextView(row, R.id.driver_textCarModel, item.getCar_model());
					updateTextView(row, R.id.driver_textCooperative, item.getCooperative());

					// Distance and every star view are hidden, so favorite rows show neither a
					// distance nor a rating.
					hideView(row, R.id.driver_textDistance);
					hideView(row, R.id.driver_textDistanceUnit);
					hideView(row, R.id.driver_star1);
					hideView(row, R.id.driver_star2);
					for (int i = 0; i < 6; i++) {
						hideView(row, CustomStar.getStarIdForRating(i));
					}

					ImageView imageCoop = (ImageView) row.findViewById(R.id.driver_imageCooperative);
					imageCoop.setImageResource(CoopIconMapper.getResourceForIcon(item.getIcon()));
					DriverImageCache.updateImageView((ImageView) row.findViewById(R.id.driver_imagePlaceholder), item.getId(),
							profile.getId(), profile.getPasswd(), FavoriteDriversActivity.this);
					ImageView imageRemove = (ImageView) row.findViewById(R.id.imageRemove);
					imageRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showConfirmDialogUIThread(getResources().getString(R.string.favorite_drivers_confirm_header), getResources()
									.getString(R.string.favorite_drivers_confirm_message), new ConfirmYesCallback() {
								@Override
								public void onYesResult() {
									// The profile is changed and saved first, and then the adapter
									// is updated, so the screen matches what is stored.
									profile.removeFavoriteDriver(item);
									persistHelper.saveToPrivateData(profile, "profile.pref");
									listAdapter.remove(item);
									listAdapter.notifyDataSetChanged();
									BaseFlurryAgent.logPassengerMenuRemoveFavoriteDriver("menu");
								}
							});
						}
					});

					return row;
				}
			};
			ListView list = findViewById(R.id.listFavoriteDrivers, ListView.class);
			list.setAdapter(listAdapter);
		}
	}
}
