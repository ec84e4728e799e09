/*
 * Checks ErrorHandler's dialogs: how the validation-failure messages list the failing fields, what
 * the positive button does to the activity for each action flag, and how the payment-cancelled
 * dialogs change a booking's status on the server. Helpers inherited from AppTest read the shown
 * message, pick a dialog button, call the backend and wait for a condition. The booking test
 * depends on live server data: it books a free slot first, then answers the dialogs for that
 * booking.
 */
package com.garrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.garrirel.AppTest;

import java.net.URLEncoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ErrorHandlerTest extends AppTest {

	@Test
	public void missingFieldsAreListed() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<String> fields = Arrays.asList("First Name", "Age");
		// The immediate variant joins the names with ", " after its heading.
		ErrorHandler.showValidationFailedErrorNow(activity, new ArrayList<String>(fields));
		assertEquals("Please fix the below field !! \nFirst Name, Age", message());
		// The other variant drops the spaces inside each name ("First Name" becomes "FirstName")
		// and puts each name on its own line after a comma.
		ErrorHandler.showValidationFailedError(activity, new ArrayList<String>(fields));
		assertEquals("Please fix following field !! \nFirstName,\nAge", message());
	}

	@Test
	public void confirmingStartsOrFinishesAsAsked() {
		Intent next = new Intent("next");
		Activity activity = Robolectric.setupActivity(Activity.class);
		// With DO_NOTHING, confirming neither starts the given intent nor finishes the activity.
		ErrorHandler.showMsg("t", "m", activity, next, ErrorHandler.DO_NOTHING);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// FINISHE_INTENT finishes the activity but still starts nothing.
		ErrorHandler.showMsg("t", "m", activity, next, ErrorHandler.FINISHE_INTENT);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());

		// A new activity is needed because the previous one is already finishing and would make
		// the next isFinishing check meaningless.
		activity = Robolectric.setupActivity(Activity.class);
		ErrorHandler.showMsg("t", "m", activity, next, ErrorHandler.START_INTENT);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertSame(next, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelledPaymentIsReportedOnlyWhenConfirmed() throws Exception {
		long user = knownUser();
		// TemporalAdjusters.next returns a date strictly after today, so the booking date is
		// always in the future; toString gives the ISO form yyyy-MM-dd.
		String monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).toString();
		JSONArray slots = new JSONObject(get("gettimeslotsbydoctoridandhospitalidandmonthidanddayid?hospitalId=22&docId=101"
				+ "&datetime=" + monday + "&dayId=2")).getJSONArray("slotsOfTime");
		int free = 0;
		// Takes the first slot whose third comma-separated part is "0", taken as free; if none is,
		// getString runs past the end and throws, failing the test.
		while (!slots.getString(free).split(",")[2].equals("0")) {
			free++;
		}
		String[] slot = slots.getString(free).split(",");
		// The trimmed response body is used as the booking id the handler works on; the booking
		// time is the slot's first two parts joined by '-', URL-encoded.
		String booking = get("bookinginsert?userId=" + user + "&relativeId=0&bookingDate=" + monday + "&hospitalId=22"
				+ "&docId=101&amount=1200&bookingTime=" + URLEncoder.encode(slot[0] + "-" + slot[1], "UTF-8") + "&productType=2&payType=1"
				+ "&maxId=&phpId=0&specialityId=1&mobile=9876543210&email=&t=1").trim();
		Intent history = new Intent("history");
		Activity activity = Robolectric.setupActivity(Activity.class);

		ErrorHandler.paymentCanceledBookingDoneError(activity, history, booking);
		// Choosing the negative button must leave the booking pending and open no screen.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("0#Payment Pending", status(user));

		ErrorHandler.paymentCanceledBookingDoneError(activity, history, booking);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the given history screen without finishing the current one.
		assertSame(history, shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		// The status change reaches the server later, so the test polls instead of checking at
		// once.
		waitUntil(() -> status(user).equals("0#Payment Cancelled"));

		// The back-press variant finishes the activity on confirm instead of opening the history
		// screen.
		ErrorHandler.paymentCanceledBookingDoneErrorDuringBackPress(activity, history, booking);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Reads the txn_status of the first upcoming booking, relying on the booking just made being
	 * listed first.
	 */
	private static String status(long user) {
		try {
			return new JSONObject(get("getallbookingsbyuserid?userId=" + user + "&relativeId=0"))
					.getJSONArray("upcoming").getJSONObject(0).getString("txn_status");
		} catch (Exception e) {
			// Checked exceptions are rethrown as AssertionError so this can be called from the
			// waitUntil lambda.
			throw new AssertionError(e);
		}
	}
}
