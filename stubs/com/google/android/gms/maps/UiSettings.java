/*
 * Stand-in for the Google Maps SDK's UiSettings (not served): the map's on-screen controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		// No controls are drawn here.
	}
}
