/*
 * Stand-in for the Google Maps SDK's CameraPosition (not served): the point the map's camera looks
 * at and its zoom level.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	private CameraPosition() {
	}

	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition();
	}
}
