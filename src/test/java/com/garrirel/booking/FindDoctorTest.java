/*
 * Drives the dashboard's find-a-doctor flow through Robolectric against the test backend. Each
 * test signs the user in, opens the search form, sets filters through the shared BookingTest
 * helpers, then checks the doctor listing, the favourites table, the profile's hospital pager or
 * the offline doctor's request form. Failure cases point an endpoint in Constants at UNANSWERED
 * before the click that makes the request, so the assignment has to come first; the test then
 * waits for the app's error dialog and checks that nothing changed. The profile and names helpers
 * at the end wait for loaded data before callers read it.
 */
package com.garrirel.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.garrirel.R;
import com.garrirel.activity.BookAppointment;
import com.garrirel.activity.BookAppointmentSelectDate;
import com.garrirel.activity.DoctorListing;
import com.garrirel.activity.DoctorProfile;
import com.garrirel.activity.OfflineDoctor;
import com.garrirel.util.Constants;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Finding a doctor from the dashboard: the search, the favourites, the profile and the request to an offline doctor. */
public class FindDoctorTest extends BookingTest {

	@Test
	public void searchByHospitalSpecialityOrNameListsTheMatchingDoctors() throws Exception {
		// The favourite is stored on the server before the form opens, so the form's favourites
		// table has to pick it up while it loads.
		long user = signIn();
		get("addfavdoctor?doctorId=102&specialityId=2&userId=" + user);
		BookAppointment form = openForm();
		TableLayout favourites = view(form, R.id.favDocTableLayout);
		// The table fills in the background, so its row count is polled; reading child 0 any
		// sooner could hit an empty table.
		waitUntil(() -> favourites.getChildCount() == 1);
		assertEquals("Dev Anantar", text(favourites.getChildAt(0), R.id.doctor_name));

		choose(view(form, R.id.hospital_dropdown), "Cedar Clinic Tarnside");
		DoctorListing tarnside = listing(form);
		// This order is what the BELMORE to WENDELL indexes rely on in every other test; WENDELL
		// is the one offline doctor of the four.
		assertEquals("[Arun Belmore, Ira Castellan, Kiran Solace, Tara Wendell]", names(tarnside));
		assertTrue(doctor(tarnside, WENDELL).isOffline());
		assertFalse(doctor(tarnside, CASTELLAN).isOffline());
		// The speciality filter applies on top of the hospital that is still selected, narrowing
		// the four doctors to one.
		choose(view(form, R.id.speciality_dropdown), "Dermatology");
		assertEquals("[Kiran Solace]", names(listing(form)));
		// Putting the hospital back to its placeholder leaves only the typed text, and a lowercase
		// fragment of a surname still finds that one doctor.
		choose(view(form, R.id.hospital_dropdown), "SELECT HOSPITAL");
		type(form, R.id.searchDocTextBox, "castel");
		assertEquals("[Ira Castellan]", names(listing(form)));
	}

	@Test
	public void aFavouriteMarkedFromTheListShowsOnTheProfileAndUnmarksFromTheForm() {
		signIn();
		BookAppointment form = openForm();
		choose(view(form, R.id.hospital_dropdown), "Cedar Clinic Tarnside");
		DoctorListing listing = listing(form);
		// The row's favourite toggle makes a server call, and the Doctor in the adapter is flagged
		// only after the reply, hence the wait.
		row(listing, CASTELLAN).findViewById(R.id.fvtDiv).performClick();
		waitUntil(() -> doctor(listing, CASTELLAN).isFvt());

		// A fresh search shows that the mark was saved on the server and not just on the first
		// listing's objects.
		DoctorListing reloaded = listing(form);
		assertTrue(doctor(reloaded, CASTELLAN).isFvt());
		row(reloaded, CASTELLAN).findViewById(R.id.docDetails).performClick();
		assertEquals(View.VISIBLE, view(profile(started(reloaded)), R.id.isFavourites).getVisibility());

		// A second form loads its favourites again; unmarking there removes the row, and the
		// search that follows shows the server kept the removal.
		BookAppointment again = openForm();
		TableLayout favourites = view(again, R.id.favDocTableLayout);
		waitUntil(() -> favourites.getChildCount() == 1);
		assertEquals("Ira Castellan", text(favourites.getChildAt(0), R.id.doctor_name));
		favourites.getChildAt(0).findViewById(R.id.fvtDiv).performClick();
		waitUntil(() -> favourites.getChildCount() == 0);
		choose(view(again, R.id.hospital_dropdown), "Cedar Clinic Tarnside");
		assertFalse(doctor(listing(again), CASTELLAN).isFvt());
	}

	@Test
	public void aDoctorWithoutSpecialitiesShowsTheErrorsAndAFailedMarkOrUnmarkSaysSo() throws Exception {
		long user = signIn();
		get("addfavdoctor?doctorId=101&specialityId=1&userId=" + user);
		BookAppointment form = openForm();
		choose(view(form, R.id.hospital_dropdown), "Cedar Clinic Tarnside");
		DoctorListing listing = listing(form);
		// With the Doctor's specialities cleared and the remove endpoint at UNANSWERED, unmarking
		// fails, so the error dialog appears and the favourite flag stays true.
		doctor(listing, CASTELLAN).setSpecialites(null);
		Constants.removefavdoctor = UNANSWERED;
		row(listing, CASTELLAN).findViewById(R.id.fvtDiv).performClick();
		waitUntil(() -> message().equals("Internet Connection is required for this app!"));
		assertTrue(doctor(listing, CASTELLAN).isFvt());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The same failure on the add endpoint for SOLACE, which was not a favourite, must leave
		// its flag false.
		Constants.addfavdoctor = UNANSWERED;
		row(listing, SOLACE).findViewById(R.id.fvtDiv).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Internet Connection is required for this app!", message());
		assertFalse(doctor(listing, SOLACE).isFvt());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Booking the doctor without specialities shows a dialog instead of opening a screen;
		// started gives null because nothing was launched.
		row(listing, CASTELLAN).findViewById(R.id.bookAppointmentDiv).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(started(listing));
	}

	@Test
	public void theProfileShowsTheDoctorsHospitalsWithTimingsAndBooksAtTheOneShown() {
		signIn();
		BookAppointment form = openForm();
		choose(view(form, R.id.hospital_dropdown), "Cedar Clinic Tarnside");
		DoctorListing listing = listing(form);
		row(listing, CASTELLAN).findViewById(R.id.docDetails).performClick();
		DoctorProfile profile = profile(started(listing));
		assertEquals("Ira Castellan", text(profile, R.id.userNameAndAge));
		assertEquals("Senior Consultant", text(profile, R.id.designation));
		assertEquals("Heart failure, arrhythmia, preventive cardiology", text(profile, R.id.education));

		ViewPager pager = view(profile, R.id.pager);
		// The pager opens on page 1 here; its attached children are the pages laid out around the
		// current one, so the check asks only that the expected page is among them.
		assertEquals(1, pager.getCurrentItem());
		List<String> pages = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++)
			pages.add(text(pager.getChildAt(i), R.id.pagerHospitalName) + ": " + text(pager.getChildAt(i), R.id.pagerHospitalTimings));
		// Each day's timing is on its own line, joined by a newline.
		assertTrue(pages.toString(), pages.contains("Cedar Clinic Tarnside: Tuesday - 04:00 PM - 06:00 PM\nSaturday - 10:00 AM - 12:00 PM"));

		// The previous arrow moves to page 0, and booking from there passes hospital 22 to the
		// date screen; start also asserts that the intent targets that screen.
		view(profile, R.id.prevHopitalAndTime1).performClick();
		assertEquals(0, pager.getCurrentItem());
		view(profile, R.id.bookAppointment).performClick();
		assertEquals(22L, start(BookAppointmentSelectDate.class, started(profile)).get().getIntent().getLongExtra("hospitalId", 0));
	}

	@Test
	public void aSwipeToAnotherHospitalBooksAtThatHospital() {
		signIn();
		// The profile is started directly with the ids it reads from its extras, showing hospital
		// 22 first.
		DoctorProfile profile = profile(new Intent(RuntimeEnvironment.getApplication(), DoctorProfile.class)
				.putExtra("doctorId", 101L).putExtra("specialityId", 1L).putExtra("hospitalId", 22L));
		ViewPager pager = view(profile, R.id.pager);
		pager.beginFakeDrag();
		// Dragging left by 80 percent of the width moves to the next page, and the pager reports
		// page 1 straight away.
		pager.fakeDragBy(-pager.getWidth() * 0.8f);
		pager.endFakeDrag();
		assertEquals(1, pager.getCurrentItem());
		// The frames that a device draws while the page settles, which the host doesn't draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The idle time and the two computeScroll calls let the settle scroll finish; only after
		// it does the Book button carry hospital 7 instead of 22.
		pager.computeScroll();
		pager.computeScroll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view(profile, R.id.bookAppointment).performClick();
		assertEquals(7L, started(profile).getLongExtra("hospitalId", 0));
	}

	@Test
	public void anOfflineDoctorsRequestFormChecksItsFieldsThenSendsTheMailRequest() throws Exception {
		long user = signIn();
		// book(WENDELL) taps Book on the offline doctor's row, which has to open OfflineDoctor;
		// its hospital list has two entries, with Tarnside selected.
		OfflineDoctor form = start(OfflineDoctor.class, book(WENDELL)).get();
		Spinner hospitals = view(form, R.id.hospital_dropdown);
		waitUntil(() -> hospitals.getCount() == 2);
		assertEquals("Cedar Clinic Tarnside", String.valueOf(hospitals.getSelectedItem()));
		assertEquals("Tara Wendell", text(form, R.id.textViewDocName));
		type(form, R.id.editTextMobileNo, "9876543210");
		type(form, R.id.editTextEmailId, "asha@mail.example");
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		((DatePicker) view(form, R.id.appointment_date)).updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		// The number of requests made so far is the baseline: the rejected send must add none, and
		// the accepted one exactly one.
		int sent = requests().size();

		// A digit in the name fails validation: the field shows which letters are allowed, a
		// dialog asks to fix the message, and no request is sent.
		EditText name = type(form, R.id.editTextPatientName, "Asha 2");
		view(form, R.id.sendquery).performClick();
		assertEquals("Invalid character please use A-Z a-z only", String.valueOf(name.getError()));
		assertEquals("Please fill the message.", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(sent, requests().size());

		name.setText("Asha Verne");
		view(form, R.id.sendquery).performClick();
		// The success dialog and the recorded request are waited for separately, because neither
		// is guaranteed to arrive before the other.
		waitUntil(() -> message().startsWith("Your request"));
		assertEquals("Your request has been submitted successfully. You'll be contacted soon for the booking of an appointment.", message());
		waitUntil(() -> requests().size() == sent + 1);
		Map<String, String> r = requests().get(sent);
		// The request names doctor 105 at hospital 7, the signed-in user, and the date as
		// LocalDate prints it, for example 2024-03-15.
		assertEquals("offlinedoctor 105 7 " + user + " " + tomorrow + " Asha Verne", r.get("kind") + " " + r.get("docId") + " "
				+ r.get("hospitalId") + " " + r.get("userId") + " " + r.get("appointmentDate") + " " + r.get("patientName"));
		// Confirming the success dialog closes the form.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
	}

	@Test
	public void anOfflineDoctorsRequestTheServerDoesNotTakeSaysSoAndStays() {
		signIn();
		OfflineDoctor form = start(OfflineDoctor.class, book(WENDELL)).get();
		waitUntil(() -> ((Spinner) view(form, R.id.hospital_dropdown)).getCount() == 2);
		type(form, R.id.editTextPatientName, "Asha Verne");
		type(form, R.id.editTextMobileNo, "9876543210");
		type(form, R.id.editTextEmailId, "asha@mail.example");
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		((DatePicker) view(form, R.id.appointment_date)).updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		// Same valid form, but with the offline endpoint at UNANSWERED the send fails;
		// getLatestAlertDialog is null until a dialog exists, hence the null check before reading
		// its message.
		Constants.offlinedoctor = UNANSWERED;
		view(form, R.id.sendquery).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message().equals("Unable to process your appointment now!"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(form.isFinishing());
	}

	/**
	 * Callers read the profile's fields right after this call, so it waits until the scroll view
	 * holding them becomes visible.
	 */
	static DoctorProfile profile(Intent intent) {
		DoctorProfile profile = start(DoctorProfile.class, intent).get();
		waitUntil(() -> view(profile, R.id.docProfileScrollView).getVisibility() == View.VISIBLE);
		return profile;
	}

	/**
	 * Names are listed in adapter order in List.toString form, for example "[A B, C D]", the same
	 * shape the assertions compare against.
	 */
	static String names(DoctorListing listing) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list(listing).getAdapter().getCount(); i++)
			names.add(doctor(listing, i).getFirstName() + " " + doctor(listing, i).getLastName());
		return names.toString();
	}
}
