/*
 * Runs the booking screens end to end against the test server: the month calendar, the day's time
 * slots, choosing or adding a patient, the confirmation, and paying at the hospital or online.
 * Each screen is built from the intent the previous screen started, and the helpers dateScreen,
 * timeScreen, patientScreen, confirmation and payNow each build on the one before and wait for its
 * data to show. Expected values are computed from the server's own answers through server(...), as
 * expectedCalendar does for the calendar colours, rather than fixed. The PostingWebView shadow
 * keeps the payment form the app posts, and the DeviceCalendar provider records the calendar
 * events the app adds.
 */
package com.garrirel.booking;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.garrirel.DeviceProvider;
import com.garrirel.R;
import com.garrirel.activity.AddNewPatient;
import com.garrirel.activity.BookAppointmentSelectDate;
import com.garrirel.activity.BookAppointmentSelectTimeSlot;
import com.garrirel.activity.BookConfirmed;
import com.garrirel.activity.DetailConfirmation;
import com.garrirel.activity.ImportantNotes;
import com.garrirel.activity.PayUInterface;
import com.garrirel.activity.PractoWebView;
import com.garrirel.activity.SelectPatient;
import com.garrirel.model.Appointment;
import com.garrirel.util.Constants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Booking Dr. Ira Castellan (101) at Tarnside (7): date, time, patient, confirmation and payment. */
public class BookingFlowTest extends BookingTest {

	/**
	 * The query fragment naming hospital and doctor, shared by the server calls and expected-value
	 * helpers below.
	 */
	static final String DOCTOR_AT_TARNSIDE = "hospitalId=7&docId=101";

	@Test
	public void theCalendarShowsTheDaysTheServerComputedMonthByMonth() throws Exception {
		long user = signIn();
		// Books every quarter hour from 10:00 up to 11:45, eight slots, on saturday(1), each time
		// formatted as "hh:mm a" in English and URL-encoded; the test then expects that day pink.
		for (LocalTime t = LocalTime.of(10, 0); t.isBefore(LocalTime.NOON); t = t.plusMinutes(15))
			server("bookinginsert?userId=" + user + "&bookingDate=" + saturday(1) + "&" + DOCTOR_AT_TARNSIDE + "&amount=1000&productType=2&bookingTime="
					+ URLEncoder.encode(t.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)), "UTF-8"));
		BookAppointmentSelectDate date = dateScreen();
		// Each expected cell is "day:drawable id", as calendar(date) reads the screen.
		List<String> now = expectedCalendar(LocalDate.now());
		waitUntil(() -> calendar(date).equals(now));

		view(date, R.id.nextMonth).performClick();
		List<String> next = expectedCalendar(saturday(1));
		waitUntil(() -> calendar(date).equals(next));
		assertTrue(next.contains(saturday(1).getDayOfMonth() + ":" + R.drawable.gradient_cal_pink));
		assertTrue(next.contains(saturday(2).getDayOfMonth() + ":" + R.drawable.gradient_cal_green));
		view(date, R.id.prevMonth).performClick();
		waitUntil(() -> calendar(date).equals(now));
		// On the current month the previous-month arrow is INVISIBLE.
		assertEquals(View.INVISIBLE, view(date, R.id.prevMonth).getVisibility());
	}

	@Test
	public void aDoctorBookedOutsideOpensTheExternalBookingPage() {
		signIn();
		// This doctor's booking is handed to an external page, so the date screen starts the web
		// view screen on its own.
		BookAppointmentSelectDate date = start(BookAppointmentSelectDate.class, book(BELMORE)).get();
		waitUntil(() -> shadowOf(date).peekNextStartedActivity() != null);
		// The web view screen is built from the intent the date screen started, and its shadow
		// records the URL it loaded.
		WebView page = view(start(PractoWebView.class, started(date)).get(), R.id.webView);
		assertEquals("https://booking.example/doctor/70106?hospital=7007", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theExternalBookingPageOpensOnceWhileTheMonthsChange() {
		signIn();
		BookAppointmentSelectDate date = start(BookAppointmentSelectDate.class, book(BELMORE)).get();
		// The handoff intent is taken here, so started(date) being null at the end means no
		// further one was started.
		waitUntil(() -> started(date) != null);
		// Three months are stepped, each waited for by its header, before checking that the
		// handoff was not repeated.
		for (int i = 1; i <= 3; i++) {
			view(date, R.id.nextMonth).performClick();
			String month = LocalDate.now().plusMonths(i).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
			waitUntil(() -> text(date, R.id.currentMonth).equals(month));
		}
		assertNull(started(date));
	}

	@Test
	public void onTheThirtyFirstTheHeaderNamesTheShorterMonthShown() throws Exception {
		signIn();
		BookAppointmentSelectDate date = dateScreen();
		// Today as the screen holds it becomes a 31st.
		((Calendar) field(BookAppointmentSelectDate.class, date, "_calendar")).set(2026, Calendar.JANUARY, 31);
		// shown tracks the month the screen should draw, starting from the first of the real
		// current month so plusMonths never has to clip a day.
		LocalDate shown = LocalDate.now().withDayOfMonth(1);
		// Steps forward until the first month with fewer than 31 days, where the screen's 31st
		// can't exist; the header must name that month.
		do {
			view(date, R.id.nextMonth).performClick();
			shown = shown.plusMonths(1);
			List<String> days = expectedCalendar(shown);
			waitUntil(() -> calendar(date).equals(days));
		} while (shown.lengthOfMonth() == 31);
		assertEquals(shown.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)), text(date, R.id.currentMonth));
	}

	@Test
	public void aDayIsPickedOnADeviceInAnotherLanguage() {
		signIn();
		BookAppointmentSelectDate date = dateScreen();
		// The default locale is switched to German only around the tap and restored in finally, so
		// later tests keep the old locale.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			view(date, R.id.nextMonth).performClick();
			List<String> next = expectedCalendar(saturday(2));
			waitUntil(() -> calendar(date).equals(next));
			tapDay(date, saturday(2));
			assertEquals(BookAppointmentSelectTimeSlot.class.getName(), started(date).getComponent().getClassName());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theMonthIsDrawnWhenTheBookingStatusGetsNoAnswer() {
		signIn();
		Constants.CHECK_PRACTO_STATUS = UNANSWERED;
		// dateScreen() itself waits for the month; the cells must match the server's dates even
		// though the booking-status call got no answer.
		assertEquals(expectedCalendar(LocalDate.now()), calendar(dateScreen()));
	}

	@Test
	public void theTimeScreenOpenedWithoutABookingCloses() {
		// Built with no booking in its intent, the time screen finishes at once.
		assertTrue(Robolectric.buildActivity(BookAppointmentSelectTimeSlot.class).setup().get().isFinishing());
	}

	@Test
	public void steppingPastTheLastDayWhenTheNextMonthsFailToLoadKeepsTheDayShown() {
		signIn();
		BookAppointmentSelectTimeSlot time = timeScreen();
		// From here on each month-slot request gets no answer, so stepping past the loaded days
		// can't load more of them.
		Constants.getdateslotsbydoctoridandhospitalidandmonthid = UNANSWERED;
		for (int i = 0; i < 10; i++) {
			view(time, R.id.nextDateTime).performClick();
			waitUntil(() -> true);
		}
		// After ten steps the header still ends with saturday(2)'s month and year in "MMM yyyy"
		// form.
		assertTrue(text(time, R.id.currDateTime).endsWith(saturday(2).format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH))));
	}

	@Test
	public void aBookedSlotCantBePickedAndTheProfileLeadsBackToTheSlots() throws Exception {
		long user = signIn();
		// Books 10:00 AM on saturday(2) first, so that slot shows as taken.
		server("bookinginsert?userId=" + user + "&bookingDate=" + saturday(2) + "&" + DOCTOR_AT_TARNSIDE + "&amount=1000&productType=2&bookingTime=10:00%20AM");
		BookAppointmentSelectTimeSlot time = timeScreen();
		// Each slotsOfTime entry is comma-separated: field 0 is the start time and field 2 an
		// index 0, 1 or 2 chosen into green, pink or grey, so "10:00 AM,x,1" is expected as "10:00
		// AM:" plus the pink drawable's id.
		JSONArray answer = new JSONObject(server("gettimeslotsbydoctoridandhospitalidandmonthidanddayid?" + DOCTOR_AT_TARNSIDE
				+ "&datetime=" + saturday(2) + "&dayId=" + saturday(2).getDayOfMonth())).getJSONArray("slotsOfTime");
		List<String> expected = new ArrayList<>();
		int[] colour = { R.drawable.gradient_cal_green, R.drawable.gradient_cal_pink, R.drawable.gradient_cal_gray };
		for (int i = 0; i < answer.length(); i++)
			expected.add(answer.getString(i).split(",")[0] + ":" + colour[Integer.parseInt(answer.getString(i).split(",")[2])]);
		assertEquals(expected, slots(time));

		slot(time, "10:00 AM").performClick();
		// Picking the booked slot leaves the book button disabled.
		assertFalse(view(time, R.id.bookTimeSlot).isEnabled());
		String free = firstFree(time);
		slot(time, free).performClick();
		assertTrue(view(time, R.id.bookTimeSlot).isEnabled());

		view(time, R.id.toDoctor).performClick();
		Activity profile = FindDoctorTest.profile(started(time));
		assertEquals("CONTINUE BOOKING", text(profile, R.id.bookAppointment));
		view(profile, R.id.bookAppointment).performClick();
		Intent back = started(profile);
		assertEquals(BookAppointmentSelectTimeSlot.class.getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP is tested as one bit, since other flags may be set along with
		// it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The host brings back the time screen that is open, with its booking, as its launch mode tells it.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), BookAppointmentSelectTimeSlot.class), 0).launchMode);

		view(time, R.id.bookTimeSlot).performClick();
		Appointment booking = (Appointment) started(time).getSerializableExtra("booking");
		// yyyy-MM-dd is the form LocalDate.toString gives, so both sides read "date start time".
		assertEquals(saturday(2) + " " + free, new SimpleDateFormat("yyyy-MM-dd").format(booking.getBookingDate()) + " " + booking.getTimeSlot().getTimeStart());
	}

	@Test
	public void aFamilyMemberFoundByHospitalIdComesBackChosen() {
		signIn();
		ActivityController<SelectPatient> patient = patientScreen();
		Spinner members = view(patient.get(), R.id.relatives);
		// Choosing the add entry in the spinner starts the add-patient screen.
		choose(members, "ADD A NEW MEMBER");
		Intent add = started(patient.get());
		AddNewPatient search = addNewPatient(add);
		((RadioGroup) view(search, R.id.searchBy)).check(R.id.byMaxId);
		// Searching by hospital id with an empty box fails validation and adds no result rows.
		view(search, R.id.btn_search).performClick();
		assertEquals("Please fix the below field !! \nEnter max id", message());
		TableLayout results = view(search, R.id.resultTable);
		assertEquals(0, results.getChildCount());

		choose(view(search, R.id.relation), "Spouse");
		// The relation is chosen before the search so the found member is added with it.
		type(search, R.id.searchBox, "CC1000203");
		view(search, R.id.btn_search).performClick();
		waitUntil(() -> results.getChildCount() == 1);
		assertTrue(text(results, R.id.nameAgeGender).startsWith("JAI MARSH, "));
		results.findViewById(R.id.add_member).performClick();
		// Confirms the add dialog; the search screen then finishes with a result.
		answer(BUTTON_POSITIVE);
		waitUntil(search::isFinishing);

		// The search screen was built on its own, so its result is handed to the patient screen by
		// hand, between pause and resume as the platform orders it.
		patient.pause();
		shadowOf(patient.get()).receiveResult(add, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		patient.resume();
		// The spinner labels a member as "Name ( Relation )", and the continue button turns on
		// once a member is chosen.
		waitUntil(() -> "Jai Marsh ( Spouse )".equals(String.valueOf(members.getSelectedItem()))
				&& view(patient.get(), R.id.continue_for_booking).isEnabled());
		view(patient.get(), R.id.continue_for_booking).performClick();
		assertEquals("Jai Marsh", ((Appointment) started(patient.get()).getSerializableExtra("booking")).getRelative().getName());
	}

	@Test
	public void aSeniorFoundByMobileNumberIsChosenWithTheSeniorDiscount() {
		signIn();
		ActivityController<SelectPatient> patient = patientScreen();
		view(patient.get(), R.id.add_new_member).performClick();
		AddNewPatient search = addNewPatient(started(patient.get()));
		choose(view(search, R.id.relation), "Mother");
		type(search, R.id.searchBox, "9000000101");
		view(search, R.id.btn_search).performClick();
		TableLayout results = view(search, R.id.resultTable);
		// Two records share this mobile number; the first one is added.
		waitUntil(() -> results.getChildCount() == 2);
		View vani = results.getChildAt(0);
		assertEquals("Vani Orlen", text(vani, R.id.fullName));
		vani.findViewById(R.id.info_div).performClick();
		vani.findViewById(R.id.add_member).performClick();
		answer(BUTTON_POSITIVE);
		waitUntil(search::isFinishing);

		// Here no result is passed back; after resume the member count reaching 4 shows the added
		// member.
		patient.pause().resume();
		Spinner members = view(patient.get(), R.id.relatives);
		waitUntil(() -> members.getCount() == 4);
		choose(members, "Vani Orlen");
		waitUntil(() -> view(patient.get(), R.id.continue_for_booking).isEnabled());
		view(patient.get(), R.id.continue_for_booking).performClick();
		// 10% off the 1000 fee gives 900.0, which is then passed on as FIXED_AMOUNT.
		assertTrue(message().startsWith("The senior citizen discount of 10% is applicable on this booking. The amount to be paid would be Rs 900.0."));
		answer(BUTTON_POSITIVE);
		assertEquals(900.0, started(patient.get()).getDoubleExtra("FIXED_AMOUNT", 0), 0);
	}

	@Test
	public void payingAtTheHospitalBooksItAndConfirmsWithMapCalendarEventAndNotes() throws Exception {
		long user = signIn();
		// Registered, then its static list cleared, so events from earlier tests are not counted.
		Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
		DeviceCalendar.events.clear();
		DetailConfirmation confirm = confirmation();
		waitUntil(() -> text(confirm, R.id.hospital_name).equals("Cedar Clinic Tarnside"));
		assertTrue(text(confirm, R.id.nameAgeGender).startsWith("ASHA VERNE, "));
		assertEquals("\u20B9 1000", text(confirm, R.id.amount));
		// History taken before the invalid attempt, to show that attempt books nothing.
		String history = bookings(user);

		// A 5-digit number blocks booking; type() returns the field, whose error set by the
		// blocked click is read after the valid number is typed.
		type(confirm, R.id.phone_number, "98765");
		view(confirm, R.id.pay_at_hospital).performClick();
		assertEquals("Must contain 10 numeric digits", String.valueOf(type(confirm, R.id.phone_number, "9876543210").getError()));
		assertNull(started(confirm));
		assertEquals(history, bookings(user));

		// With ten digits, the same click now books and starts the confirmed screen.
		view(confirm, R.id.pay_at_hospital).performClick();
		Intent done = started(confirm);
		String id = ((Appointment) done.getSerializableExtra("booking")).getBookingId();
		// The new booking id appears in the upcoming list as bId.
		assertTrue(new JSONObject(bookings(user)).getJSONArray("upcoming").toString().contains("\"bId\":\"" + id + "\""));

		BookConfirmed confirmed = start(BookConfirmed.class, done).get();
		assertEquals("Your appointment is confirmed. You can pay or cancel your appointment from Transaction History.", message());
		assertEquals("Ira Castellan / Asha Verne ( Self ) / Cedar Clinic Tarnside", text(confirmed, R.id.doctorName) + " / "
				+ text(confirmed, R.id.patientNameAndRelation) + " / " + text(confirmed, R.id.hospitalName));
		// The confirmed screen adds the calendar event asynchronously, so the test waits for
		// exactly one.
		waitUntil(() -> DeviceCalendar.events.size() == 1);
		assertEquals("Appointment with Ira Castellan", DeviceCalendar.events.get(0).getAsString(CalendarContract.Events.TITLE));
		assertEquals("Booking id " + id + " for Asha Verne ( Self )", DeviceCalendar.events.get(0).getAsString(CalendarContract.Events.DESCRIPTION));

		view(confirmed, R.id.tVimpnotes).performClick();
		ImportantNotes notes = start(ImportantNotes.class, started(confirmed)).get();
		waitUntil(() -> text(notes, R.id.notes).startsWith("Booking " + id + ": "));
	}

	@Test
	public void aConfirmationOpenedWithoutABookingSaysSoAndCloses() {
		// Built with no booking in its intent, the confirmation screen shows an error and
		// finishes.
		DetailConfirmation confirm = Robolectric.buildActivity(DetailConfirmation.class).setup().get();
		assertEquals("Unable to process the appointment now. Please try later", message());
		assertTrue(confirm.isFinishing());
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void payingNowMeetsTheGatewaysUnpaidAnswerAndLeavesTheBookingToPayAtTheHospital() throws Exception {
		long user = signIn();
		PayUInterface pay = payNow();
		WebView webView = view(pay, R.id.webView);
		PostingWebView web = Shadow.extract(webView);
		// The posted body is read as UTF-8 form text so field() can pull values from it.
		String form = new String(web.data, StandardCharsets.UTF_8);
		// The server's merchant details give the gateway URL, the salt and the failure address
		// used below.
		JSONObject merchant = new JSONObject(server("gethosptransactiondetail?hospitalId=7&productinfo=OPD&amount=1000"));
		assertEquals(merchant.getString("payu_url"), web.url);
		String signed = "";
		// The hash input is seven form values each followed by "|", then nine more "|" and the
		// salt, so udf1's value is followed by ten pipes before the salt.
		for (String key : new String[] { "key", "txnid", "amount", "productinfo", "firstname", "email", "udf1" }) signed += field(form, key) + "|";
		StringBuilder hash = new StringBuilder();
		// SHA-512 over the UTF-8 bytes, written as two lowercase hex digits per byte, must equal
		// the form's hash field.
		for (byte b : MessageDigest.getInstance("SHA-512").digest((signed + "|||||||||" + merchant.getString("salt")).getBytes(StandardCharsets.UTF_8)))
			hash.append(String.format("%02x", b));
		assertEquals(hash.toString(), field(form, "hash"));

		// The browser's part: it posts the form, and the gateway's page posts its answer on to the failure address.
		String failure = post(web.url, web.data).replaceAll("(?s).*action=\"([^\"]+)\".*", "$1");
		// The greedy leading .* in the regex makes failure the last action attribute in the
		// gateway's page; it must be the failure address from the merchant details.
		assertEquals(merchant.getString("payu_furl"), failure);
		// Posts a failure status for this form's txnid to the failure address.
		post(failure, ("status=failure&txnid=" + field(form, "txnid")).getBytes(StandardCharsets.UTF_8));
		// The shadow web view loads nothing, so the client's page-start callback is invoked by
		// hand with the failure address, which is what the screen reacts to.
		web.getWebViewClient().onPageStarted(webView, failure, null);

		assertEquals("Payment Failed! Your appointment is confirmed. Kindly Pay at the Hospital.", message());
		answer(BUTTON_POSITIVE);
		Intent confirmed = started(pay);
		assertTrue(confirmed.getBooleanExtra("isPayAtHospital", false));
		// The booking history records the failed payment as txn_status "0#Payment Failed".
		assertTrue(bookings(user).contains("\"txn_status\":\"0#Payment Failed\""));
		start(BookConfirmed.class, confirmed);
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void backFromPayingAsksAndSendsTheCancelMail() {
		long user = signIn();
		PayUInterface pay = payNow();
		// Backing out of the payment screen raises the same kind of dialog, with the cancelled
		// wording.
		pay.onBackPressed();
		assertEquals("Pay Now Cancelled! Your appointment is confirmed. Kindly Pay at the Hospital.", message());
		answer(BUTTON_POSITIVE);
		assertTrue(started(pay).getBooleanExtra("isPayAtHospital", false));
		// The cancelled status reaches the server after the dialog, so the test waits for it.
		waitUntil(() -> bookings(user).contains("\"txn_status\":\"0#Payment Cancelled\""));
	}

	/** The date screen from the Tarnside listing's Book button, its month drawn and the fee shown. */
	static BookAppointmentSelectDate dateScreen() {
		BookAppointmentSelectDate date = start(BookAppointmentSelectDate.class, book(CASTELLAN)).get();
		// Ready once the calendar has cells and the fee reads "(₹ 1000)".
		waitUntil(() -> !calendar(date).isEmpty() && text(date, R.id.doc_price).equals("(\u20B9 1000)"));
		return date;
	}

	/** The slots of the second Saturday of next month, taken from the calendar. */
	static BookAppointmentSelectTimeSlot timeScreen() {
		BookAppointmentSelectDate date = dateScreen();
		view(date, R.id.nextMonth).performClick();
		List<String> next = expectedCalendar(saturday(2));
		waitUntil(() -> calendar(date).equals(next));
		tapDay(date, saturday(2));
		BookAppointmentSelectTimeSlot time = start(BookAppointmentSelectTimeSlot.class, started(date)).get();
		// Ready once the main view is visible and at least one slot is drawn.
		waitUntil(() -> view(time, R.id.mainDiv).getVisibility() == View.VISIBLE && !slots(time).isEmpty());
		return time;
	}

	/** The patient screen for the first free slot there, its members loaded. */
	static ActivityController<SelectPatient> patientScreen() {
		BookAppointmentSelectTimeSlot time = timeScreen();
		// Books the first green slot, so the slot is free whatever earlier tests booked.
		slot(time, firstFree(time)).performClick();
		view(time, R.id.bookTimeSlot).performClick();
		ActivityController<SelectPatient> patient = start(SelectPatient.class, started(time));
		// A spinner count above 2 marks the member list as loaded.
		waitUntil(() -> view(patient.get(), R.id.mainDiv).getVisibility() == View.VISIBLE
				&& ((Spinner) view(patient.get(), R.id.relatives)).getCount() > 2);
		return patient;
	}

	static AddNewPatient addNewPatient(Intent intent) {
		AddNewPatient search = start(AddNewPatient.class, intent).get();
		// The main view turns visible once the screen's data has loaded.
		waitUntil(() -> view(search, R.id.mainDiv).getVisibility() == View.VISIBLE);
		return search;
	}

	/** The confirmation screen of a visit for the user herself. */
	static DetailConfirmation confirmation() {
		SelectPatient patient = patientScreen().get();
		// Chooses the user's own entry, so the confirmation is for a visit of the user herself.
		choose(view(patient, R.id.relatives), "Asha Verne");
		waitUntil(() -> view(patient, R.id.continue_for_booking).isEnabled());
		view(patient, R.id.continue_for_booking).performClick();
		return start(DetailConfirmation.class, started(patient)).get();
	}

	static PayUInterface payNow() {
		DetailConfirmation confirm = confirmation();
		// Pay now starts the payment screen from the confirmation.
		view(confirm, R.id.pay_now).performClick();
		return start(PayUInterface.class, started(confirm)).get();
	}

	/** The calendar as the server's answer for the month says: free days green, full days pink, others grey. */
	static List<String> expectedCalendar(LocalDate month) {
		// Days are matched with brackets around them: the array text "[3,13]" becomes "[3][13]",
		// so "[3]" finds day 3 but not day 13. A day in both arrays is green, since the available
		// dates are checked first.
		JSONObject answer = json(server("getdateslotsbydoctoridandhospitalidandmonthid?" + DOCTOR_AT_TARNSIDE
				+ "&monthId=" + month.getMonthValue() + "&year=" + month.getYear()));
		List<String> days = new ArrayList<>();
		for (int d = 1; d <= month.lengthOfMonth(); d++) {
			String day = "[" + d + "]";
			days.add(d + ":" + (answer.optJSONArray("availableDates").toString().replace(",", "][").contains(day) ? R.drawable.gradient_cal_green
					: answer.optJSONArray("bookedDates").toString().replace(",", "][").contains(day) ? R.drawable.gradient_cal_pink : R.drawable.gradient_cal_gray));
		}
		return days;
	}

	/** The time slots as "start:background". */
	static List<String> slots(Activity time) {
		GridLayout grid = view(time, R.id.timeSlotsGrid);
		List<String> slots = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++)
			slots.add(text(grid.getChildAt(i), R.id.fromTime) + ":" + shadowOf(grid.getChildAt(i).findViewById(R.id.gridId).getBackground()).getCreatedFromResId());
		return slots;
	}

	static View slot(Activity time, String start) {
		GridLayout grid = view(time, R.id.timeSlotsGrid);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (text(grid.getChildAt(i), R.id.fromTime).equals(start)) return grid.getChildAt(i).findViewById(R.id.gridId);
		throw new AssertionError("no slot at " + start);
	}

	static String firstFree(Activity time) {
		// Cuts at the last colon because the start time has one too: "10:15 AM:<id>" gives "10:15
		// AM".
		for (String s : slots(time)) if (s.endsWith(":" + R.drawable.gradient_cal_green)) return s.substring(0, s.lastIndexOf(':'));
		throw new AssertionError("no free slot");
	}

	static String bookings(long user) {
		// The history for relativeId=0; tests compare the raw text or search it for ids and
		// statuses.
		return server("getallbookingsbyuserid?userId=" + user + "&relativeId=0");
	}

	static JSONObject json(String text) {
		// Parse failures become AssertionError, so callers inside lambdas need no checked
		// exception.
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String field(String form, String name) throws Exception {
		// Keeps the text after "name=" up to the next "&", where name stands at the start or right
		// after "&", then URL-decodes it: for "key=a&txnid=b%20c" and txnid it gives "b c". If
		// name is absent, nothing is replaced and the whole form comes back decoded.
		return URLDecoder.decode(form.replaceAll("(^|.*&)" + name + "=([^&]*).*", "$2"), "UTF-8");
	}

	static String post(String url, byte[] data) throws Exception {
		// Sends the bytes as the request body; asking for output turns the default GET into a
		// POST, and a 4xx or 5xx reply makes getInputStream throw.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(data);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Keeps what a web view is asked to post (Robolectric's web view loads nothing). */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Set by postUrl, and null until the page posts; each shadowed web view keeps its own.
		 */
		String url;
		byte[] data;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			this.url = url;
			this.data = data;
		}
	}

	/** The device's calendar, which Robolectric lacks: one visible calendar, and the events put into it. */
	public static class DeviceCalendar extends DeviceProvider {
		/**
		 * Static and shared across tests; a test clears it after registering the provider.
		 */
		static final List<ContentValues> events = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its URI, sees one calendar with _ID 1 to add events to.
			MatrixCursor calendars = new MatrixCursor(new String[] { CalendarContract.Calendars._ID });
			calendars.addRow(new Object[] { 1L });
			return calendars;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			events.add(values);
			// The returned id is the list size after the add: 1 for the first event.
			return Uri.withAppendedPath(uri, String.valueOf(events.size()));
		}
	}
}
