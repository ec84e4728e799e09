package com.garrirel.util;

import android.util.Log;

/**
 * The app's log: every message goes to android.util.Log under one tag, at the level the method
 * names.
 */
public class MaxLog {

	public static final String TAG = "garrirel";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}
}
