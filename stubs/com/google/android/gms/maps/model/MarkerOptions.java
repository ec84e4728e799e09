/*
 * Stand-in for the Google Maps SDK's MarkerOptions (not served): where a marker to add goes and its
 * title.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}
}
