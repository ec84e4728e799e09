/*
 * Walks a health check package booking through its screens: choosing a plan and a hospital, the
 * details, the date, the patient, the confirmation and then the transaction history. It also
 * checks the age rules, and a details screen whose plan list never loads. Each screen is reached
 * with next, which takes the intent the previous activity started and builds the target from it,
 * so extras pass on as they would on a device. The static helpers choose, latestMessage and texts
 * are also used by the other screen tests. Around every test, spinner selection behaves as on a
 * device, and exceptions from background threads are collected and must be none.
 */
package com.garrirel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.Services.UserService;
import com.garrirel.model.Appointment;
import com.garrirel.util.Constants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class HealthCheckTest extends AppTest {

	/** What a background task threw: on a device, it ends the app. */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

	/** A spinner tells of a selection only when it changes, as Android's does (SelectPatient re-selects its row). */
	@Before
	public void likeADevice() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Any uncaught exception from any thread lands in crashes, which is checked after each
		// test.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void noBackgroundTaskFailed() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// Both settings are reset before the assertion, so a failing test still leaves nothing
		// behind for the next one.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// Comparing with "[]" prints every collected exception when the check fails.
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void aPackageIsBookedThroughItsScreensAndShowsInTheHistory() throws Exception {
		long userId = knownUser();
		get("addrelative?userId=" + userId + "&relationId=5&name=Ravi%20Verne&gender=1&dob=2015-06-01&mobileNumber=9876543210");
		// The user is loaded again so that the added son is among the members offered later.
		Constants.appUser = new UserService().getAppUserById(userId);

		BookHealthCheck plans = Robolectric.setupActivity(BookHealthCheck.class);
		waitUntil(() -> plans.findViewById(R.id.mainDiv).getVisibility() == View.VISIBLE);
		assertEquals(3, ((Spinner) plans.findViewById(R.id.phpPlans)).getCount());
		((EditText) plans.findViewById(R.id.editTextAge)).setText("45");
		// At age 45, exactly one plan is recommended: Executive Health Check.
		plans.findViewById(R.id.showRecomendedPhp).performClick();
		waitUntil(() -> "Executive Health Check".equals(texts(plans.findViewById(R.id.recomendedPhpTable))));
		choose((Spinner) plans.findViewById(R.id.phpPlans), "Executive Health Check");
		// Choosing a plan loads its hospitals, and three are expected.
		waitUntil(() -> ((Spinner) plans.findViewById(R.id.hospitals)).getCount() == 3);
		choose((Spinner) plans.findViewById(R.id.hospitals), "Cedar Clinic Millbrook East");
		plans.findViewById(R.id.bookPlan).performClick();

		BookHealthCheckDetails details = next(plans, BookHealthCheckDetails.class);
		waitUntil(() -> details.findViewById(R.id.selectDate).isEnabled()
				&& ((ViewGroup) details.findViewById(R.id.testProfiles)).getChildCount() > 0);
		// The amount and the time slot come from the plan as offered at the first hospital chosen.
		assertEquals("₹ 5200", ((TextView) details.findViewById(R.id.bookingAmount)).getText().toString());
		assertEquals("08:30 AM", ((TextView) details.findViewById(R.id.phpTimeSlot)).getText().toString());
		assertEquals("Consultation (2) Blood Tests (6) Cardiac (2) Imaging (2) Men's Health (1)",
				texts(details.findViewById(R.id.testProfiles)));
		details.findViewById(R.id.selectDate).performClick();

		BookAppointmentSelectDate dates = next(details, BookAppointmentSelectDate.class);
		TextView plan = (TextView) dates.findViewById(R.id.phpName);
		assertEquals("Executive Health Check\n(Male ₹ 5200)", plan.getText().toString());
		choose((Spinner) dates.findViewById(R.id.hospital_dropdown), "Cedar Clinic Millbrook West");
		// Switching hospital changes the plan's price, here from 5200 to 5000.
		waitUntil(() -> plan.getText().toString().endsWith("(Male ₹ 5000)"));
		tapFirstOpenDay(dates);

		SelectPatient patient = next(dates, SelectPatient.class);
		Spinner members = (Spinner) patient.findViewById(R.id.relatives);
		waitUntil(() -> members.getCount() == 4);
		choose(members, "Ravi Verne ( Son )");
		waitUntil(() -> patient.findViewById(R.id.continue_for_booking).isEnabled());
		patient.findViewById(R.id.continue_for_booking).performClick();
		// A member under 18 is refused for this package, and no next screen starts.
		assertEquals("Suggested package is not recommended for member <18yrs. Select other member.", latestMessage());
		assertNull(shadowOf(patient).getNextStartedActivity());
		// Choosing the adult user instead lets the booking go on.
		choose(members, "Asha Verne ( Self )");
		waitUntil(() -> patient.findViewById(R.id.continue_for_booking).isEnabled());
		patient.findViewById(R.id.continue_for_booking).performClick();

		DetailConfirmation confirmation = next(patient, DetailConfirmation.class);
		confirmation.findViewById(R.id.pay_at_hospital).performClick();
		BookConfirmed confirmed = next(confirmation, BookConfirmed.class);
		assertTrue(texts(confirmed.getWindow().getDecorView()).contains("Executive Health Check"));

		DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
		ListView items = (ListView) drawer.findViewById(R.id.left_drawer);
		// Drawer entry 2 opens the transaction history; the booking may show under upcoming or
		// today, depending on the day that was tapped.
		items.performItemClick(null, 2, 2);
		waitUntil(() -> drawer.findViewById(R.id.tLUpcoming) != null
				&& (texts(drawer.findViewById(R.id.tLUpcoming)) + texts(drawer.findViewById(R.id.tLToday))).contains("Executive Health Check"));
	}

	@Test
	public void anAgeOver110IsRefused() {
		BookHealthCheck plans = Robolectric.setupActivity(BookHealthCheck.class);
		waitUntil(() -> plans.findViewById(R.id.mainDiv).getVisibility() == View.VISIBLE);
		choose((Spinner) plans.findViewById(R.id.hospitals), "Cedar Clinic Millbrook East");
		((EditText) plans.findViewById(R.id.editTextAge)).setText("111");
		plans.findViewById(R.id.bookPlan).performClick();
		// Age 111 is over the limit, so a dialog message appears and nothing starts.
		assertEquals("Age should be smaller than 110 years.", latestMessage());
		assertNull(shadowOf(plans).getNextStartedActivity());
	}

	@Test
	public void detailsWhosePlanListFailedToLoadStillShow() {
		Appointment booking = new Appointment();
		booking.setPhpId(2);
		// The plan list endpoint gets no reply, yet the details screen must still become visible
		// and hide R.id.pl after nextPhp is tapped.
		Constants.phps = UNANSWERED;
		BookHealthCheckDetails details = Robolectric.buildActivity(BookHealthCheckDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), BookHealthCheckDetails.class).putExtra("booking", booking)).setup().get();
		waitUntil(() -> details.findViewById(R.id.mainDiv).getVisibility() == View.VISIBLE);
		details.findViewById(R.id.nextPhp).performClick();
		assertEquals(View.GONE, details.findViewById(R.id.pl).getVisibility());
	}

	/** Taps the calendar's first open (green) day, in this month or the next. */
	private static void tapFirstOpenDay(BookAppointmentSelectDate dates) {
		GridView calendar = (GridView) dates.findViewById(R.id.calendar);
		for (int month = 0; month < 2; month++) {
			waitUntil(() -> calendar.getAdapter() != null);
			for (int i = 7; i < calendar.getAdapter().getCount(); i++) {
				View cell = calendar.getAdapter().getView(i, null, calendar).findViewById(R.id.calendar_day_gridcell);
				// An open day is recognised by the drawable resource its background was created
				// from.
				if (shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.gradient_cal_green) {
					cell.performClick();
					return;
				}
			}
			// The current adapter is kept so the wait below can see the next month's adapter
			// replace it.
			Object shown = calendar.getAdapter();
			dates.findViewById(R.id.nextMonth).performClick();
			waitUntil(() -> calendar.getAdapter() != shown);
		}
		// If neither month has a green day, the test fails.
		throw new AssertionError("no open day");
	}

	/**
	 * Waits for the activity that from started, checks its class, and builds the target from that
	 * same intent, so extras such as booking carry over.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void choose(Spinner spinner, String label) {
		// Retries until the label appears, since spinner items load later; each item is matched
		// through String.valueOf.
		waitUntil(() -> {
			for (int i = 0; i < spinner.getCount(); i++) {
				if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
					spinner.setSelection(i);
					return true;
				}
			}
			return false;
		});
	}

	static String latestMessage() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The latest dialog must still be showing when its message is read.
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	/** The texts of the shown views of a view tree, joined by spaces. */
	static String texts(View view) {
		// A view that is not visible adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		// Views that are neither text nor group give an empty string; each child's text is added
		// after a space.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			b.append(' ').append(texts(((ViewGroup) view).getChildAt(i)));
		}
		// Collapses the runs of spaces that empty children leave; for example, " a  b" becomes "a
		// b".
		return b.toString().trim().replaceAll(" +", " ");
	}
}
