// Stand-in for PolyUtil of the Google Maps Android utility library (not served here): the
// encoded-polyline format (degrees times 1e5, zig-zag signed deltas, 5-bit chunks plus 63).
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolyUtil {
	private PolyUtil() {
	}

	public static List<LatLng> decode(String encoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		int index = 0;
		long lat = 0;
		long lng = 0;
		while (index < encoded.length()) {
			long[] next = new long[2];
			for (int i = 0; i < 2; i++) {
				long result = 0;
				int shift = 0;
				int b;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (long) (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				next[i] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
			}
			lat += next[0];
			lng += next[1];
			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return points;
	}

	public static String encode(List<LatLng> path) {
		StringBuilder result = new StringBuilder();
		long lastLat = 0;
		long lastLng = 0;
		for (LatLng point : path) {
			long lat = Math.round(point.latitude * 1e5);
			long lng = Math.round(point.longitude * 1e5);
			encodeValue(lat - lastLat, result);
			encodeValue(lng - lastLng, result);
			lastLat = lat;
			lastLng = lng;
		}
		return result.toString();
	}

	private static void encodeValue(long value, StringBuilder result) {
		value = value < 0 ? ~(value << 1) : value << 1;
		while (value >= 0x20) {
			result.append((char) ((0x20 | (value & 0x1f)) + 63));
			value >>= 5;
		}
		result.append((char) (value + 63));
	}
}
