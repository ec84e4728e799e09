/*
 * Stand-in for the Flurry Analytics SDK's FlurryAgent (not served by any registry). It keeps only
 * the members the app calls: sessions are counted and logged, events are logged with their
 * parameters through android.util.Log. Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/** Number of screens that started a session and have not ended it yet. */
	private static int openSessions;

	private FlurryAgent() {
	}

	/**
	 * Starts (or continues) the session for a screen; the first open screen starts a new session.
	 */
	public static synchronized void onStartSession(Context context, String apiKey) {
		if (openSessions == 0) {
			Log.i(TAG, "Session started by " + context.getClass().getSimpleName());
		}
		openSessions++;
	}

	/**
	 * Ends the session of a screen; the session ends when the last open screen ends its own.
	 */
	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
			if (openSessions == 0) {
				Log.i(TAG, "Session ended by " + context.getClass().getSimpleName());
			}
		}
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "Event: " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "Event: " + eventId + " " + parameters);
	}
}
