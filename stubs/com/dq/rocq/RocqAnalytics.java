/*
 * Stand-in for the Rocq analytics and push SDK's RocqAnalytics (the SDK's missing class), with the
 * members the app calls. Screens, events and identities are written to the log (Logger) instead of
 * being sent to the analytics service; screen starts and stops are counted into sessions, using the
 * session time from RocqConfig. The push registration id is kept in SharedPreferences.
 */
package com.dq.rocq;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dq.rocq.data.IdentityStore;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;

public final class RocqAnalytics {

    private static final String PREFS = "rocq_push";
    private static final String KEY_PUSH_REGISTRATION_ID = "push_registration_id";

    private static Context appContext;
    private static long maxSessionTime = RocqDefaults.DEFAULT_MAX_SESSION_TIME;
    /** Screens started and not yet stopped. */
    private static int openScreens;
    /** When the last screen stopped, 0 before any. */
    private static long lastScreenStop;

    private RocqAnalytics() {
    }

    /**
     * Reads the SDK settings from the app's resources on the first call; later calls do nothing.
     */
    public static synchronized void initialize(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        maxSessionTime = RocqConfig.getOptions(appContext).getMaxSessionTime();
        Logger.info("Initialized for " + appContext.getPackageName());
    }

    public static void trackScreen(String screenName) {
        Logger.info("Screen: " + screenName);
    }

    public static void trackEvent(String eventName, ActionProperties properties, Position position) {
        Logger.info("Event: " + eventName + " " + properties + " at " + position);
    }

    /**
     * Called when a screen becomes visible. A new session starts when no screen is open and the last
     * one stopped longer ago than the session time.
     */
    public static synchronized void startScreen(Activity activity) {
        long now = System.currentTimeMillis();
        if (openScreens == 0 && (lastScreenStop == 0 || now - lastScreenStop > maxSessionTime)) {
            Logger.info("Session started");
        }
        openScreens++;
        Logger.debug("Screen started: " + activity.getClass().getSimpleName());
    }

    public static synchronized void stopScreen(Activity activity) {
        if (openScreens > 0) {
            openScreens--;
        }
        lastScreenStop = System.currentTimeMillis();
        Logger.debug("Screen stopped: " + activity.getClass().getSimpleName());
    }

    /**
     * Keeps userId as the identity of the app's user and logs the user's traits.
     */
    public static synchronized void identity(String userId, ActionProperties traits) {
        if (appContext == null) {
            Logger.warn("identity called before initialize; ignored");
            return;
        }
        new IdentityStore(appContext, RocqConfig.getSecret(appContext), userId);
        Logger.info("Identity: " + userId + " " + traits);
    }

    /**
     * @return the stored push registration id, or null if none is stored
     */
    public static String getPushRegistrationId(Context context) {
        return prefs(context).getString(KEY_PUSH_REGISTRATION_ID, null);
    }

    public static void setPushtRegistrationId(String registrationId, Context context) {
        prefs(context).edit().putString(KEY_PUSH_REGISTRATION_ID, registrationId).apply();
    }

    public static void removePushtRegistrationId(Context context) {
        prefs(context).edit().remove(KEY_PUSH_REGISTRATION_ID).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
