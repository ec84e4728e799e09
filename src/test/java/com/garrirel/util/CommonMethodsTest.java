/*
 * Checks two CommonMethods helpers under Robolectric: building a map directions link from a place
 * name and coordinates, and deciding whether the device has a usable network.
 */
package com.garrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonMethodsTest {

	@Test
	public void mapUrlAsksDirectionsToTheNamedPlace() {
		// In the expected link the place name follows daddr= with each space written as %20, and
		// the latitude then the longitude are joined after '@'.
		assertEquals("http://maps.google.com/maps?&daddr=Cedar%20Clinic%20Tarnside@18.559,73.7868",
				CommonMethods.getMapUrl("Cedar Clinic Tarnside", "18.559", "73.7868"));
	}

	@Test
	public void networkCountsOnlyWhenConnected() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
		// A freshly set-up Robolectric activity already has a connected active network, so the
		// check passes before the network is changed.
		assertTrue(CommonMethods.isNetworkAvailable(activity));
		// A Wi-Fi network that is still connecting must count as unavailable, not just a missing
		// one.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertFalse(CommonMethods.isNetworkAvailable(activity));
		// With no active network at all the helper must return false, so it has to cope with a
		// null NetworkInfo.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(CommonMethods.isNetworkAvailable(activity));
	}
}
