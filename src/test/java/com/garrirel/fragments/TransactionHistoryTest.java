/*
 * Checks the drawer's booking history screen against bookings made straight through the test
 * server. book() scans days from tomorrow for a fixed doctor's first free slot and inserts a
 * booking. moveTo() rewrites a stored booking's date by reflection, and bookings() reads the
 * user's lists back. The first test expects bookings sorted into today, upcoming and past tables
 * and then filtered by family member. The second follows one booking through its map link, details
 * dialog, payment intent and cancellation, including deleting the calendar event whose id was
 * saved under the booking id.
 */
package com.garrirel.fragments;

import static com.garrirel.fragments.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.activity.DrawerActivity;
import com.garrirel.activity.PayUInterface;
import com.garrirel.model.Appointment;
import com.garrirel.util.CommonMethods;
import com.garrirel.util.MaxSharedPreferences;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TransactionHistoryTest extends AppTest {

	/**
	 * Ids of one history row in display order, read with Screens.texts.
	 */
	private static final int[] ROW = { R.id.relative_name, R.id.hospital_name, R.id.doctor_name, R.id.btn_amount, R.id.date };

	@Test
	public void showsTodaysUpcomingAndPastBookingsOfTheUserOrAMember() throws Exception {
		long user = knownUser();
		// pId is passed as relativeId when the user books for themselves.
		long self = new JSONObject(get("userbyuserid?userId=" + user)).getLong("pId");
		get("addrelative?userId=" + user + "&name=Lata%20Verne&relationId=3&gender=2&age=62");
		// Entry 1 of the relatives list is read as the relative just added, after the user's own
		// entry.
		long mother = new JSONArray(get("getrelativesbyuserid?userId=" + user)).getJSONObject(1).getLong("aId");
		// Of the three bookings for the user, one stays upcoming, one is moved to today and one to
		// three days ago. The mother's booking stays upcoming, so each table shows one row for the
		// user.
		book(user, self);
		moveTo(book(user, self), LocalDate.now());
		moveTo(book(user, self), LocalDate.now().minusDays(3));
		book(user, mother);
		DrawerActivity drawer = Screens.drawer(2);
		TableLayout today = (TableLayout) drawer.findViewById(R.id.tLToday);
		TableLayout next = (TableLayout) drawer.findViewById(R.id.tLUpcoming);
		TableLayout past = (TableLayout) drawer.findViewById(R.id.tLPast);
		waitUntil(() -> next.getChildCount() == 1 && today.getChildCount() == 1 && past.getChildCount() == 1);
		// The expected date is built from the booking's bkD in the row's own pattern: day, short
		// month, year, a comma, then the weekday.
		String day = new SimpleDateFormat("dd MMM yyyy ,EEEE").format(java.sql.Date.valueOf(bookings(user).getJSONArray("upcoming")
				.getJSONObject(0).getString("bkD")));
		assertEquals("Asha Verne|Cedar Clinic Millbrook East|Dr. Ira Castellan|\u20B9 1200|" + day, texts(next.getChildAt(0), ROW));

		// With the mother selected, only her one upcoming booking may remain, and the today and
		// past tables empty.
		Screens.select((Spinner) drawer.findViewById(R.id.relatives), "Lata Verne ( Mother )");
		waitUntil(() -> next.getChildCount() == 1 && today.getChildCount() == 0 && past.getChildCount() == 0
				&& texts(next.getChildAt(0), R.id.relative_name).equals("Lata Verne"));
	}

	@Test
	public void aBookingsDetailsPaymentDirectionsAndCancel() throws Exception {
		long user = knownUser();
		String booking = book(user, new JSONObject(get("userbyuserid?userId=" + user)).getLong("pId"));
		DrawerActivity drawer = Screens.drawer(2);
		// Stores 77 under the booking id as the calendar event that cancelling must delete, hence
		// the Events URI with id 77 below.
		MaxSharedPreferences.getInstance(drawer).saveString(booking, "77");
		TableLayout next = (TableLayout) drawer.findViewById(R.id.tLUpcoming);
		waitUntil(() -> next.getChildCount() == 1);
		next.getChildAt(0).findViewById(R.id.map_link).performClick();
		// The map link must start an activity whose data is the map URL built from the hospital's
		// name and coordinates.
		assertEquals(CommonMethods.getMapUrl("Cedar Clinic Millbrook East", "21.1352", "79.0712"),
				shadowOf(drawer).getNextStartedActivity().getDataString());

		View details = details(next);
		assertEquals(booking + "|Asha Verne|Payment Pending|Cardiology",
				texts(details, R.id.pop_bookingid, R.id.pop_rname, R.id.pop_status, R.id.pop_doc_spec));
		details.findViewById(R.id.pop_paynow).performClick();
		Intent pay = shadowOf(drawer).getNextStartedActivity();
		assertEquals(PayUInterface.class.getName(), pay.getComponent().getClassName());
		// The payment screen must receive isFromTrans as true and the booking itself as a
		// serialized Appointment.
		assertTrue(pay.getBooleanExtra("isFromTrans", false));
		assertEquals(booking, ((Appointment) pay.getSerializableExtra("booking")).getBookingId());

		details.findViewById(R.id.pop_cancel).performClick();
		assertEquals("Do you want to cancel the appointment?", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls the server's lists until the cancelled status appears in the user's booking data.
		waitUntil(() -> bookings(user).toString().contains("2#Cancelled"));
		assertEquals(List.of(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 77)),
				shadowOf(drawer.getContentResolver()).getDeletedUris());
		// Reopens the details on each poll, so the check reads the row as it stands after
		// cancelling.
		waitUntil(() -> texts(details(next), R.id.pop_status).equals("Cancelled"));
	}

	/** A tap on the booking's row: its details. */
	private static View details(TableLayout list) {
		// Taps only the first row; the view returned belongs to whichever dialog was shown last.
		list.getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.getWindow().getDecorView();
	}

	/** Books Dr. Castellan's first free slot in the coming days at Millbrook East for the member, to pay now. */
	private static String book(long user, long member) throws Exception {
		// The loop has no end condition and runs until some day offers a free slot.
		for (LocalDate day = LocalDate.now().plusDays(1);; day = day.plusDays(1)) {
			JSONArray slots = new JSONObject(get("gettimeslotsbydoctoridandhospitalidandmonthidanddayid?docId=101&hospitalId=22&datetime="
					+ day)).getJSONArray("slotsOfTime");
			for (int i = 0; i < slots.length(); i++) {
				// Each slot is a comma-separated string: field 0 is the time sent back when
				// booking, and a field 2 of "0" marks the slot free.
				String[] slot = slots.getString(i).split(",");
				if (slot[2].equals("0")) {
					// Encodes spaces in the time as %20 for the query string. The trimmed response
					// is the new booking's id.
					return get("bookinginsert?userId=" + user + "&relativeId=" + member + "&hospitalId=22&docId=101&bookingDate=" + day
							+ "&bookingTime=" + slot[0].replace(" ", "%20") + "&amount=1200&payType=1&productType=2").trim();
				}
			}
		}
	}

	/** Moves the booking to another day, as time passing does. */
	private static void moveTo(String id, LocalDate day) throws Exception {
		// Finds the server's stored booking by its numeric id and sets its date field directly, so
		// the server then files it under that day.
		Object b = AppTest.<Map<Long, Object>>stored("bookings").get(Long.valueOf(id));
		java.lang.reflect.Field date = b.getClass().getDeclaredField("date");
		date.setAccessible(true);
		date.set(b, day);
	}

	private static JSONObject bookings(long user) {
		try {
			return new JSONObject(get("getallbookingsbyuserid?userId=" + user + "&relativeId=0"));
		} catch (Exception e) {
			// Wraps the checked exception, so bookings() can be called inside waitUntil lambdas.
			throw new AssertionError(e);
		}
	}
}
