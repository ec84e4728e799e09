/*
 * Checks where the splash screen sends the user: to login when the device has no known user, to
 * the drawer when it has one, and through a network-error dialog when offline or when a lookup
 * with a stored push id fails. The routing happens asynchronously, so each test waits until
 * started() sees an intent; started() peeks, so the intent stays queued for the following check.
 * Network state is set on the ConnectivityManager shadow before the splash is built, and
 * Constants.userbydeviceId is replaced with UNANSWERED to make the user lookup get no answer. In
 * the dialog, the negative button retries and the positive one exits.
 */
package com.garrirel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.dq.rocq.RocqAnalytics;
import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.util.Constants;
import com.garrirel.util.MaxLog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class SplashScreenTest extends AppTest {

	@Test
	public void newUserGoesToTheLoginScreen() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		waitUntil(() -> started(splash.get()) != null);
		assertEquals(LoginPage.class.getName(), started(splash.get()));
	}

	@Test
	public void knownUserGoesToTheDrawer() {
		// Called for its effect on the device's user; the returned value is not used here.
		knownUser();
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		waitUntil(() -> started(splash.get()) != null);
		assertEquals(DrawerActivity.class.getName(), started(splash.get()));
	}

	@Test
	public void offlineItShowsTheNetworkErrorWithRetryAndExit() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored before the retry.
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.error_network), shadowOf(error).getMessage());

		// Connectivity comes back before the retry click, so the retried start can reach login.
		shadowOf(network).setActiveNetworkInfo(connected);
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> started(splash) != null);
		assertEquals(LoginPage.class.getName(), started(splash));
		// Takes the login intent off the first splash's queue.
		shadowOf(splash).getNextStartedActivity();

		shadowOf(network).setActiveNetworkInfo(null);
		SplashScreen second = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		// The positive button exits: this splash finishes and has started nothing.
		assertTrue(second.isFinishing());
		assertNull(started(second));
	}

	@Test
	public void aStartWhoseUserLookupGetsNoAnswerStaysAndLeavesTheTaskQueueFree() throws Exception {
		Constants.userbydeviceId = UNANSWERED;
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The log line "step7: appuser not found" under MaxLog.TAG marks the moment the lookup
		// gave up; the splash must then still have started nothing.
		waitUntil(() -> ShadowLog.getLogsForTag(MaxLog.TAG).stream().anyMatch(log -> log.msg.equals("step7: appuser not found")));
		assertNull(started(splash));
		// execute() runs on AsyncTask's serial executor, so a fresh task returning within 5
		// seconds shows the lookup with no answer is not holding that queue.
		assertTrue(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... nothing) {
				return true;
			}
		}.execute().get(5, TimeUnit.SECONDS));
	}

	@Test
	public void aStoredPushIdWhoseUserLookupFailsShowsTheNetworkDialogWhoseRetryGoesOn() {
		// With a push id stored, the failed lookup is shown as the network dialog rather than only
		// logged.
		RocqAnalytics.setPushtRegistrationId("push-1", RuntimeEnvironment.getApplication());
		Constants.userbydeviceId = UNANSWERED;
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(splash.getString(R.string.error_network), message());
		assertNull(started(splash));
		// The addresses are restored before retrying, so the retried lookup gets an answer and
		// leads to login.
		restoreUrls();
		answer(AlertDialog.BUTTON_NEGATIVE);
		waitUntil(() -> started(splash) != null);
		assertEquals(LoginPage.class.getName(), started(splash));
	}

	private static String started(SplashScreen splash) {
		// Peeks rather than takes, so calling this repeatedly inside a wait leaves the intent in
		// place.
		Intent intent = shadowOf(splash).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
