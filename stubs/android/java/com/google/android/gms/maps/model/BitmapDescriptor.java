// Stand-in for Google Play services' BitmapDescriptor (not served here): names the drawable
// resource a marker icon was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
