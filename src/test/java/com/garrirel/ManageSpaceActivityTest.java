/*
 * Checks that the clear-data button of ManageSpaceActivity asks for confirmation in an
 * AlertDialog, and that Robolectric's ActivityManager shadow reports user data as cleared only
 * after the positive answer, not after the negative one.
 */
package com.garrirel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

	@Test
	public void clearDataAsksAndClearsOnlyOnYes() {
		ManageSpaceActivity activity = Robolectric.setupActivity(ManageSpaceActivity.class);
		ActivityManager am = (ActivityManager) activity.getSystemService(ActivityManager.class);

		// The refusal is checked first because the cleared flag stays set once the data is
		// cleared, so it can only be seen false before the acceptance.
		answer(activity, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(shadowOf(am).isApplicationUserDataCleared());

		answer(activity, DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(am).isApplicationUserDataCleared());
	}

	private static void answer(ManageSpaceActivity activity, int button) {
		activity.findViewById(R.id.clearData).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the button click posted, so the clear has happened
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
