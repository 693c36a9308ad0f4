// Stand-in for Google Play services' Marker (not served here): a position and icon kept in its
// map's in-memory list of markers.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mapMarkers;
	private LatLng position;
	private BitmapDescriptor icon;

	/** mapMarkers is the owning map's list, which remove() takes this marker out of. */
	public Marker(List<Marker> mapMarkers, MarkerOptions options) {
		this.mapMarkers = mapMarkers;
		this.position = options.position;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void remove() {
		mapMarkers.remove(this);
	}
}
