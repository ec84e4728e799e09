/*
 * Checks the dashboard that the drawer opens on: the loaded user's name, age, city and picture,
 * then that each tile starts its screen with the expected extras. A second test points the device
 * lookup at an unanswered address so that no user is known, and expects SOS, once confirmed, to
 * dial a fixed number. open() taps a tile and checks the class of the next started activity.
 */
package com.garrirel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.activity.AddMyProfile;
import com.garrirel.activity.BookAppointment;
import com.garrirel.activity.BookHealthCheck;
import com.garrirel.activity.DrawerActivity;
import com.garrirel.activity.HealthOffers;
import com.garrirel.util.Constants;


import org.junit.Test;
import org.robolectric.Robolectric;

public class UserDashboardFragmentTest extends AppTest {

	@Test
	public void showsTheUserAndItsTilesOpenTheirScreens() throws Exception {
		// The user is given a picture on the test server, so the dashboard loads it in place of
		// the default.
		long id = knownUser();
		get("updateprofilepicpathbyuserid?userId=" + id + "&profilePicPath=" + Constants.base_domain + "img/asha.png");
		DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
		ImageView picture = (ImageView) drawer.findViewById(R.id.doctorPic);
		// Waits for both the location text and a bitmap not created from the default profile_pic
		// resource.
		waitUntil(() -> Screens.texts(drawer, R.id.locDashboard).length() > 0
				&& shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.profile_pic);
		// The user's picture, round, as wide as its view is high.
		assertEquals(picture.getLayoutParams().height, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals("Asha Verne, 36 Yrs|Pune", Screens.texts(drawer, R.id.userNameAndAge, R.id.locDashboard));

		// Both tiles open BookAppointment; only doChangeHeader tells them apart, true for one and
		// false for the other.
		assertTrue(open(drawer, R.id.findADoctor, BookAppointment.class).getBooleanExtra("doChangeHeader", false));
		assertFalse(open(drawer, R.id.bookAnAppointment, BookAppointment.class).getBooleanExtra("doChangeHeader", true));
		open(drawer, R.id.bookHealthCheck, BookHealthCheck.class);
		open(drawer, R.id.healthOffers, HealthOffers.class);
		open(drawer, R.id.editAppUser, AddMyProfile.class);
		drawer.findViewById(R.id.labreport).performClick();
		Intent lab = shadowOf(drawer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + Constants.lab_report_url, lab.getAction() + " " + lab.getDataString());
	}

	@Test
	public void sosWithNoUserCallsTheFixedNumber() throws Exception {
		// The static lookup address is saved and restored in finally, so later tests find the user
		// again.
		String lookup = Constants.userbydeviceId;
		Constants.userbydeviceId = Constants.base_domain + "json/unanswered";
		try {
			DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
			waitUntil(() -> true);
			drawer.findViewById(R.id.sos).performClick();
			// Confirms the SOS dialog.
			answer(DialogInterface.BUTTON_POSITIVE);
			// The tasks run one after another: the contact task that SOS started has ended.
			afterQueuedTasks(5);
			assertEquals("tel:112", shadowOf(drawer).getNextStartedActivity().getDataString());
		} finally {
			Constants.userbydeviceId = lookup;
		}
	}

	private static Intent open(DrawerActivity drawer, int tile, Class<?> screen) {
		drawer.findViewById(tile).performClick();
		Intent intent = shadowOf(drawer).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
