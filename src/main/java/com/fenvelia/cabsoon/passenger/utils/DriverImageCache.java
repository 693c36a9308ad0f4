/*
 * Shows a driver's photo, keeping decoded bitmaps in a static map keyed by driver id for the life
 * of the process. A cached bitmap is set at once; otherwise the photo is fetched, Base64-decoded,
 * stored and then set. Every view update goes through the activity's UI thread.
 */
package com.fenvelia.cabsoon.passenger.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.fenvelia.cabsoon.lib.model.DriverImageMessagge;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClient;
import com.fenvelia.cabsoon.lib.protocol.AsyncHttpClientCallback;
import com.fenvelia.cabsoon.passenger.PassengerConstants;

import java.util.HashMap;
import java.util.Map;

public class DriverImageCache {
	public static Bitmap getImageFromCache(Long driverId) {
		return cache.get(driverId);
	}
	
	/**
	 * Entries are never removed, so each fetched photo stays until the process ends.
	 */
	static Map<Long, Bitmap> cache = new HashMap<Long, Bitmap>();
	
	public static void updateImageView(
			final ImageView view, 
			final Long driverId,
			Long passengerId,
			String secret,
			final Activity activity) {
		final Bitmap bitmap = DriverImageCache.getImageFromCache(driverId); 
		if (bitmap != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view.setImageBitmap(bitmap);
				}
			});
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(String.format(PassengerConstants.URL_DRIVER_IMAGE, 
					passengerId, driverId), secret, new AsyncHttpClientCallback<DriverImageMessagge>() {
				public void onData(DriverImageMessagge obj) {
					// A null reply or a reply without an image leaves the view unchanged and
					// caches nothing.
					if (obj != null && obj.getImage() != null) {
						byte[] decodedString = Base64.decode(obj.getImage(), Base64.DEFAULT);
						// If decoding fails the result is null and null is stored;
						// getImageFromCache reports that as a miss, so the next call fetches
						// again.
						final Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
						cache.put(driverId, decodedByte);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(cache.get(driverId));
							}
						});
					}
				}
			}, DriverImageMessagge.class);
		}
	}
}
