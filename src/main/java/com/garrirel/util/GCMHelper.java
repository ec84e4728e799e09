package com.garrirel.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * GCM helper class
 * 
 */
public final class GCMHelper {

	/**
	 * Static fields: every instance shares them, so constructing a new GCMHelper replaces the
	 * context for all.
	 */
	static GoogleCloudMessaging gcm = null;
	static Context context = null;

	/**
	 * Writes the shared static context; the instance has no state of its own.
	 */
	public GCMHelper(Context context) {
		this.context = context;
	}

	/**
	 * Registers the application with GCM and returns the registration id.
	 */
	public String GCMRegister(String SENDER_ID) throws Exception {
		// Check device for Play Services APK.
		if (!checkPlayServices()) {
			throw new Exception(
					"Google Play Services not supported. Please install and configure Google Play Store.");
		}
		// The GoogleCloudMessaging instance is created once, with whichever context was stored at
		// that time.
		if (gcm == null) {
			gcm = GoogleCloudMessaging.getInstance(context);
		}
		// register is blocking network work, so this method must be called off the main thread.
		return gcm.register(SENDER_ID);
	}

	/**
	 * Checks whether Google Play Services is available on the device.
	 */
	private static boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}
}
