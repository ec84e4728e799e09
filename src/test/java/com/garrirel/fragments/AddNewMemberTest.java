/*
 * Tests adding a family member: the profile screen's members spinner opens AddNewPatient for a
 * result, and that screen either fills a new-member form or searches for and links an existing
 * member, then sends it to the backend. The Screens helpers fill the fields, and get reads the
 * server back, so each test checks both the screen and what was stored. Failure cases point a
 * Constants endpoint at UNANSWERED or at a local socket that never replies, then check for the
 * error dialog, a screen that stays open, and a confirm tap that returns without waiting.
 * newMemberForm has to run before any field of the form is touched.
 */
package com.garrirel.fragments;

import static com.garrirel.fragments.Screens.items;
import static com.garrirel.fragments.Screens.select;
import static com.garrirel.fragments.Screens.texts;
import static com.garrirel.fragments.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.Services.UserService;
import com.garrirel.activity.AddMyProfile;
import com.garrirel.activity.AddNewPatient;
import com.garrirel.util.Constants;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AddNewMemberTest extends AppTest {

	@Test
	public void aNewMemberIsAddedAndAnsweredToTheProfile() throws Exception {
		long id = knownUser();
		ActivityController<AddMyProfile> screen = Robolectric.buildActivity(AddMyProfile.class).setup();
		screen.get().findViewById(R.id.add_new_member).performClick();
		// Checking the first button's intent also takes it off the queue, so the later result
		// request reads the one the spinner starts.
		assertEquals(AddNewPatient.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
		Spinner members = (Spinner) screen.get().findViewById(R.id.relatives);
		// The list holds a header, the user as Self and the add item; choosing the add item starts
		// AddNewPatient for a result, with isSearchFromEditProfile set.
		waitUntil(() -> members.getCount() == 3);
		assertEquals("REGISTERED MEMBER(S)|Asha Verne ( Self )|ADD A NEW MEMBER", items(members));
		select(members, "ADD A NEW MEMBER");
		Intent add = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		assertTrue(add.getBooleanExtra("isSearchFromEditProfile", false));
		// The profile is paused and stopped as a device does when another screen covers it, so
		// that restarting it later follows the normal lifecycle.
		screen.pause().stop();
		AddNewPatient patient = Robolectric.buildActivity(AddNewPatient.class, add).setup().get();
		View form = newMemberForm(patient);
		Spinner relation = (Spinner) patient.findViewById(R.id.relation);
		assertEquals("---Select relation---|Self|Father|Mother|Spouse|Son|Daughter|Other", items(relation));
		assertEquals("Indian|Nepalese|Sri Lankan|Other", items((Spinner) form.findViewById(R.id.nationality)));
		select(relation, "Mother");
		Spinner title = (Spinner) form.findViewById(R.id.title);
		assertEquals("---Select title---|Mrs|Ms|Dr", items(title));
		select(title, "Mrs");
		type(form, R.id.firstName, "Lata");
		type(form, R.id.lastName, "Verne");
		form.findViewById(R.id.female).performClick();
		form.findViewById(R.id.age_radio).performClick();
		type(form, R.id.age, "62");
		contactAgreeAndSubmit(form);
		// Submitting first asks to confirm the chosen relation; the positive button is what sends
		// the member.
		assertEquals("You've selected relation as 'Mother' for Lata Verne.", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(patient::isFinishing);
		// Index 1 is used because index 0 is the user's own entry; rId 3 matches Mother's position
		// in the relation list, after the placeholder, Self and Father.
		JSONObject added = new JSONArray(get("getrelativesbyuserid?userId=" + id)).getJSONObject(1);
		assertEquals("Lata Verne 62 9811111111 lata@mail.example Mumbai 3", added.getString("nm") + " " + added.getInt("age") + " "
				+ added.getString("mNo") + " " + added.getString("email") + " " + added.getString("citn") + " " + added.getInt("rId"));
		// The result intent hands back the new member's name and relativeId 3, which the profile
		// uses to add and select that member.
		Intent answer = shadowOf(patient).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(patient).getResultCode());
		assertEquals("Lata Verne 3", answer.getStringExtra("relativename") + " " + answer.getLongExtra("relativeId", -1));

		// The profile selects the member from its own selection listener: as on a device, selecting
		// the item that is already selected calls no listener.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			// The result is delivered before the restart, so the reloaded list on resume already
			// includes the member; the wait expects four entries with the new one selected.
			shadowOf(screen.get()).receiveResult(add, Activity.RESULT_OK, answer);
			screen.restart().start().resume();
			waitUntil(() -> members.getCount() == 4 && members.getSelectedItem().toString().equals("Lata Verne ( Mother )"));
		} finally {
			// Cleared in finally, so a failed wait still gives later tests the default spinner
			// behaviour.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void selfFillsTheFormFromTheUserAndAMissingTitleIsShown() throws Exception {
		long id = knownUser();
		// appUser is set because choosing Self copies the form's fields from it.
		Constants.appUser = new UserService().getAppUserById(id);
		AddNewPatient patient = Robolectric.setupActivity(AddNewPatient.class);
		View form = newMemberForm(patient);
		Spinner relation = (Spinner) patient.findViewById(R.id.relation);
		select(relation, "Self");
		// Waiting for the country gives the fill from the user time to finish before the other
		// fields are read.
		waitUntil(() -> texts(form, R.id.country).equals("India"));
		assertEquals("Asha|Verne|on|9876543210|asha@mail.example|Pune|Maharashtra", texts(form, R.id.firstName, R.id.lastName,
				R.id.female, R.id.mobileNumber, R.id.email, R.id.city, R.id.state));
		DatePicker dob = (DatePicker) form.findViewById(R.id.dob);
		// DatePicker months count from zero, so month 3 here is April.
		assertEquals("1990-3-12", dob.getYear() + "-" + dob.getMonth() + "-" + dob.getDayOfMonth());

		// Changing from Self to Father empties the copied fields.
		select(relation, "Father");
		assertEquals("", texts(form, R.id.firstName));
		type(form, R.id.firstName, "Ravi");
		type(form, R.id.lastName, "Verne");
		form.findViewById(R.id.tnc).performClick();
		form.findViewById(R.id.submit).performClick();
		// With no title chosen, submit lists the missing field and stays enabled, and the server
		// still has only the user's own entry.
		assertEquals("Please fix the below field !! \nYou have not selected any title for member", message());
		assertTrue(form.findViewById(R.id.submit).isEnabled());
		assertEquals(1, new JSONArray(get("getrelativesbyuserid?userId=" + id)).length());
	}

	@Test
	public void aLinkTheServerRefusesShowsAnErrorAndConfirmingNeverWaitsForTheServer() throws Exception {
		Constants.appUser = new UserService().getAppUserById(knownUser());
		AddNewPatient patient = Robolectric.setupActivity(AddNewPatient.class);
		waitUntil(() -> ((Spinner) patient.findViewById(R.id.relation)).getCount() > 0);
		select((Spinner) patient.findViewById(R.id.relation), "Spouse");
		((RadioGroup) patient.findViewById(R.id.searchBy)).check(R.id.byMaxId);
		// A search by member id returns the one record to be linked as the spouse.
		type(patient, R.id.searchBox, "CC1000203");
		patient.findViewById(R.id.btn_search).performClick();
		TableLayout results = (TableLayout) patient.findViewById(R.id.resultTable);
		waitUntil(() -> results.getChildCount() == 1);
		type(results, R.id.mobile_no, "9876543210");
		type(results, R.id.emailId, "asha@mail.example");
		// With the update endpoint at UNANSWERED, the confirmed link fails with the connection
		// dialog and the screen stays open; restoreUrls puts the endpoints back before the second
		// try.
		Constants.updatemobileemailbyuserid = UNANSWERED;
		results.findViewById(R.id.add_member).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> message().equals("Internet Connection is required for this app!"));
		assertFalse(patient.isFinishing());
		restoreUrls();

		// Other background work runs first: confirming still answers at once.
		CountDownLatch busy = new CountDownLatch(1);
		// The FutureTask blocks AsyncTask's serial executor for up to 3 seconds, so a confirm that
		// waited on that executor would overrun the 2-second bound checked below.
		AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<>(() -> busy.await(3, TimeUnit.SECONDS)));
		results.findViewById(R.id.add_member).performClick();
		long tapped = System.nanoTime();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(System.nanoTime() - tapped < TimeUnit.SECONDS.toNanos(2));
		// Releasing the latch lets the queued link run, so the screen finishes with RESULT_OK.
		busy.countDown();
		waitUntil(patient::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(patient).getResultCode());
	}

	@Test
	public void theSubmitLeavesTheScreenFreeAndAFailedSaveKeepsTheFormOpen() throws Exception {
		Constants.appUser = new UserService().getAppUserById(knownUser());
		String add = Constants.addrelative;
		// Port 0 binds any free port; the socket accepts but never replies, so the save stays
		// pending, and the 15-second timeout stops accept from blocking forever.
		try (ServerSocket silent = new ServerSocket(0)) {
			silent.setSoTimeout(15000);
			Constants.addrelative = "http://localhost:" + silent.getLocalPort() + "/json/addrelative";
			AddNewPatient patient = Robolectric.setupActivity(AddNewPatient.class);
			View form = newMemberForm(patient);
			select((Spinner) patient.findViewById(R.id.relation), "Mother");
			select((Spinner) form.findViewById(R.id.title), "Mrs");
			type(form, R.id.firstName, "Lata");
			type(form, R.id.lastName, "Verne");
			contactAgreeAndSubmit(form);
			long confirmed = System.nanoTime();
			answer(AlertDialog.BUTTON_POSITIVE);
			// The confirm tap has to return within 10 seconds while the request is still waiting
			// on the silent server.
			assertTrue(System.nanoTime() - confirmed < TimeUnit.SECONDS.toNanos(10));
			// Accepting and then closing both ends makes the pending request fail, which should
			// bring the connection error with the form still open and submit enabled again.
			Socket held = silent.accept();
			silent.close();
			held.close();
			waitUntil(() -> message().equals("Internet Connection is required for this app!"));
			assertFalse(patient.isFinishing());
			assertTrue(form.findViewById(R.id.submit).isEnabled());
		} finally {
			// The real endpoint is put back even if the test fails, since later tests read it from
			// the same Constants field.
			Constants.addrelative = add;
		}
	}

	@Test
	public void theFormAddedToAContainerIsAddedAsItsOwnView() {
		AddNewPatient patient = Robolectric.setupActivity(AddNewPatient.class);
		AddNewMember member = new AddNewMember();
		// commitNow attaches the fragment right away; the check is that its view's own parent is
		// the container, not some view placed in between.
		patient.getSupportFragmentManager().beginTransaction().add(R.id.add_new_member_tab, member).commitNow();
		assertEquals(R.id.add_new_member_tab, ((View) member.getView().getParent()).getId());
	}

	/** Fills the new member's contact and address, agrees to the terms and submits. */
	private static void contactAgreeAndSubmit(View form) throws Exception {
		type(form, R.id.mobileNumber, "9811111111");
		type(form, R.id.email, "lata@mail.example");
		type(form, R.id.houseFlatNo, "12");
		type(form, R.id.locality, "Model Colony");
		// Picking the city fills state and country, and the wait makes sure both are set before
		// the terms are accepted and the form is submitted.
		Screens.pick((AutoCompleteTextView) form.findViewById(R.id.city), "Mumbai");
		waitUntil(() -> texts(form, R.id.state, R.id.country).equals("Maharashtra|India"));
		form.findViewById(R.id.tnc).performClick();
		form.findViewById(R.id.submit).performClick();
	}

	/** The new member's form, its lists loaded. */
	private static View newMemberForm(AddNewPatient patient) {
		// The relation list loading first shows the screen is ready; the form's nationality, city
		// and country lists load afterwards, so all three are waited for.
		waitUntil(() -> ((Spinner) patient.findViewById(R.id.relation)).getCount() > 0);
		patient.findViewById(R.id.btn_new_member).performClick();
		View form = patient.findViewById(R.id.add_new_member_tab);
		waitUntil(() -> ((Spinner) form.findViewById(R.id.nationality)).getCount() > 0
				&& ((AutoCompleteTextView) form.findViewById(R.id.city)).getAdapter() != null
				&& ((AutoCompleteTextView) form.findViewById(R.id.country)).getAdapter() != null);
		return form;
	}
}
