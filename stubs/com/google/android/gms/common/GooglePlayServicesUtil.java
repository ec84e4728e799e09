/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (not runnable on this host). The cloud
 * messaging stand-in (GoogleCloudMessaging in this folder) runs on the device itself, so the
 * services it needs are always there and the check answers SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
