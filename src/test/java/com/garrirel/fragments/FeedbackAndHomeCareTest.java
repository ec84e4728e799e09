/*
 * Drives the drawer's feedback and home-care forms through their real views and checks the request
 * that reaches the server. Each test opens the drawer at a numbered entry, waits for the form
 * division to become visible, fills fields with the Screens helpers and taps submit. submit() then
 * waits for an alert dialog, and sent() reads the last recorded request as a string once its
 * varying "at" entry is removed. Tests that set a service constant to UNANSWERED expect the
 * connection error and a form that stays. The validation test expects field errors and an
 * unchanged request count.
 */
package com.garrirel.fragments;

import static com.garrirel.fragments.Screens.items;
import static com.garrirel.fragments.Screens.select;
import static com.garrirel.fragments.Screens.texts;
import static com.garrirel.fragments.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.activity.DrawerActivity;
import com.garrirel.util.Constants;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FeedbackAndHomeCareTest extends AppTest {

	/**
	 * Positions of the two forms in the drawer's list. They are passed to performItemClick as both
	 * the position and the id.
	 */
	private static final int FEEDBACK = 4, HOME_CARE = 5;

	@Test
	public void feedbackIsSentForTheChosenHospitalAndTheScreenStartsAgain() throws Exception {
		long user = knownUser();
		DrawerActivity drawer = open(FEEDBACK);
		View form = drawer.findViewById(R.id.mainDivision);
		// The form comes prefilled from the known user, so the name, mobile and email fields
		// already hold that user's record.
		assertEquals("Asha Verne|9876543210|asha@mail.example", texts(form, R.id.name, R.id.mobile_no, R.id.email_id));
		Spinner hospitals = (Spinner) form.findViewById(R.id.hospitals);
		assertEquals("Cedar Clinic Millbrook East|Cedar Clinic Millbrook West|Cedar Clinic Tarnside", items(hospitals));
		select(hospitals, "Cedar Clinic Tarnside");
		type(form, R.id.feedback_msg, "Kind staff & short wait.");
		AlertDialog done = submit(drawer);
		assertEquals("Your feedback submited successfully", shadowOf(done).getMessage().toString());
		// The whole map is compared as its toString, so key order and every value matter. The
		// selected entry must go out as hospitalId 7, and kind tells the two forms' requests
		// apart.
		assertEquals("{userId=" + user + ", hospitalId=7, name=Asha Verne, mobile=9876543210, email=asha@mail.example, "
				+ "message=Kind staff & short wait., kind=feedback}", sent());
		// Confirming the success dialog finishes the drawer and starts it again with its own
		// intent, which is how the screen starts over.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(drawer::isFinishing);
		assertEquals(drawer.getIntent(), shadowOf(drawer).getNextStartedActivity());
	}

	@Test
	public void aHomeCareRequestIsSentAndTheDashboardShown() throws Exception {
		long user = knownUser();
		DrawerActivity drawer = open(HOME_CARE);
		View form = drawer.findViewById(R.id.mainDivision);
		Spinner services = (Spinner) form.findViewById(R.id.servicesType);
		assertEquals("Nursing Care|Physiotherapy at Home|Sample Collection at Home|Elder Care|Post-operative Care", items(services));
		select(services, "Physiotherapy at Home");
		// Tapping the quote-request option is what makes requestFor read "Quote request" in the
		// sent map.
		form.findViewById(R.id.quoteRequest).performClick();
		type(form, R.id.comment, "Mornings, please.");
		AlertDialog done = submit(drawer);
		assertEquals("Your request for homecare service submited successfully", shadowOf(done).getMessage().toString());
		assertEquals("{userId=" + user + ", homecareService=Physiotherapy at Home, requestFor=Quote request, name=Asha Verne, "
				+ "contactNo=9876543210, email=asha@mail.example, comment=Mornings, please., kind=homecare}", sent());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> Screens.shown(drawer) instanceof UserDashboardFragment);
	}

	@Test
	public void anEmptyFeedbackOrAShortMobileNumberIsMarkedAndNothingSent() throws Exception {
		knownUser();
		// The count is taken first, so the last assertion shows that neither invalid submit added
		// a request.
		int before = requests().size();
		DrawerActivity drawer = open(FEEDBACK);
		drawer.findViewById(R.id.submit).performClick();
		assertEquals("Required", ((EditText) drawer.findViewById(R.id.feedback_msg)).getError().toString());

		drawer = open(HOME_CARE);
		type(drawer.findViewById(R.id.mainDivision), R.id.comment, "Evenings.");
		type(drawer.findViewById(R.id.mainDivision), R.id.mobile_no, "98765");
		drawer.findViewById(R.id.submit).performClick();
		// Waits on a condition that is already true before checking, so that a dialog raised by
		// queued work would be seen by the assertNull.
		waitUntil(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Must contain 10 numeric digits", ((EditText) drawer.findViewById(R.id.mobile_no)).getError().toString());
		assertEquals(before, requests().size());
	}

	@Test
	public void withNoUserFeedbackAndAHomeCareRequestAreStillSent() throws Exception {
		// With the device lookup pointed at UNANSWERED no user is known, so the fields are typed
		// by hand and both requests must carry userId 0.
		Constants.userbydeviceId = UNANSWERED;
		for (int entry : new int[] { FEEDBACK, HOME_CARE }) {
			// Built directly rather than through Screens.drawer, because that helper waits for a
			// loaded Constants.appUser.
			DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
			((ListView) drawer.findViewById(R.id.left_drawer)).performItemClick(null, entry, entry);
			waitUntil(() -> true);
			waitUntil(() -> drawer.findViewById(R.id.mainDivision).getVisibility() == View.VISIBLE);
			View form = drawer.findViewById(R.id.mainDivision);
			type(form, R.id.name, "Asha Verne");
			type(form, R.id.mobile_no, "9876543210");
			type(form, R.id.email_id, "asha@mail.example");
			type(form, entry == FEEDBACK ? R.id.feedback_msg : R.id.comment, "Thank you.");
			// Clears the dialog left by the previous pass, so submit() waits for this pass's
			// dialog rather than returning the old one at once.
			ShadowAlertDialog.reset();
			assertTrue(shadowOf(submit(drawer)).getMessage().toString().endsWith("submited successfully"));
			assertTrue(sent().startsWith("{userId=0, "));
		}
	}

	@Test
	public void aSendThatFailsShowsTheNetworkErrorAndTheFormStays() throws Exception {
		knownUser();
		// The chained assignment makes both the feedback and the home-care service go unanswered.
		Constants.insertfeedbackbyuserid = Constants.userhomecareservice = UNANSWERED;
		DrawerActivity drawer = open(FEEDBACK);
		type(drawer.findViewById(R.id.mainDivision), R.id.feedback_msg, "Kind staff.");
		submit(drawer);
		assertEquals("Internet Connection is required for this app!", message());
		// The submit button is still clickable after the failure, so the user can send again.
		assertTrue(drawer.findViewById(R.id.submit).isClickable());

		drawer = open(HOME_CARE);
		type(drawer.findViewById(R.id.mainDivision), R.id.comment, "Mornings, please.");
		// Drops the error dialog from the feedback half, so submit() returns the home-care dialog.
		ShadowAlertDialog.reset();
		submit(drawer);
		assertEquals("Internet Connection is required for this app!", message());
		assertTrue(drawer.findViewById(R.id.submit).isClickable());
	}

	/**
	 * Callers read and type fields right after this returns, so it waits until the form division
	 * is visible.
	 */
	private static DrawerActivity open(int entry) {
		DrawerActivity drawer = Screens.drawer(entry);
		waitUntil(() -> drawer.findViewById(R.id.mainDivision).getVisibility() == View.VISIBLE);
		return drawer;
	}

	/** Submits the form; answers the confirmation once it shows. */
	private static AlertDialog submit(DrawerActivity drawer) {
		drawer.findViewById(R.id.submit).performClick();
		// Returns the latest dialog whenever one exists, even one shown earlier. Callers reset
		// ShadowAlertDialog when a previous dialog may still be recorded.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The last request the server was sent, less its time. */
	private static String sent() throws Exception {
		// Takes the last recorded request. With no requests at all, get(-1) throws.
		List<Map<String, String>> requests = requests();
		Map<String, String> last = requests.get(requests.size() - 1);
		// The "at" time differs on each run, so it is dropped before the map is compared as text.
		last.remove("at");
		return last.toString();
	}
}
