// Stand-in for Google Play services' map UI settings (not served here): the map draws no controls,
// so the settings are only accepted.
package com.google.android.gms.maps;

public class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
