package com.garrirel.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.Services.UserService;
import com.garrirel.activity.BookAppointment;
import com.garrirel.activity.BookAppointmentSelectDate;
import com.garrirel.activity.DoctorListing;
import com.garrirel.activity.DrawerActivity;
import com.garrirel.model.Doctor;
import com.garrirel.util.Constants;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the tests of the booking screens share: the user, the dashboard's form, the listing, the calendar, dialogs. */
public abstract class BookingTest extends AppTest {

	/** Tarnside's doctors in the listing's order. */
	static final int BELMORE = 0, CASTELLAN = 1, SOLACE = 2, WENDELL = 3;

	private static final String REAL_SPINNERS = "robolectric.useRealSpinnerSelection";
	private String spinners;

	/** Spinners tell their listener of a selection as Android's do: later, and only when it changed. */
	@Before
	public void realSpinners() {
		spinners = System.setProperty(REAL_SPINNERS, "true");
	}

	@After
	public void restoreSpinners() {
		if (spinners == null) System.clearProperty(REAL_SPINNERS);
		else System.setProperty(REAL_SPINNERS, spinners);
	}

	/** The device's user, known to the server and held as the splash screen holds it; answers its id. */
	static long signIn() {
		long id = knownUser();
		Constants.appUser = new UserService().getAppUserById(id);
		return id;
	}

	/** The form that the dashboard's "find a doctor" tile opens, its hospitals loaded. */
	static BookAppointment openForm() {
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		drawer.findViewById(R.id.findADoctor).performClick();
		BookAppointment form = start(BookAppointment.class, started(drawer)).get();
		waitUntil(() -> ((Spinner) view(form, R.id.hospital_dropdown)).getCount() > 1 && view(form, R.id.search_btn).isEnabled());
		return form;
	}

	static void choose(Spinner spinner, String label) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (String.valueOf(spinner.getItemAtPosition(i)).startsWith(label)) {
				spinner.setSelection(i);
				View search = spinner.getRootView().findViewById(R.id.search_btn);
				waitUntil(() -> search == null || search.isEnabled());
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	/** Searches with the form as it stands: the listing, its doctors loaded. */
	static DoctorListing listing(BookAppointment form) {
		form.findViewById(R.id.search_btn).performClick();
		DoctorListing listing = start(DoctorListing.class, started(form)).get();
		waitUntil(() -> list(listing).getAdapter() != null);
		return listing;
	}

	static ListView list(DoctorListing listing) {
		return view(listing, R.id.doctList);
	}

	static Doctor doctor(DoctorListing listing, int position) {
		return (Doctor) list(listing).getAdapter().getItem(position);
	}

	static View row(DoctorListing listing, int position) {
		return list(listing).getAdapter().getView(position, null, list(listing));
	}

	/** Lists the doctors at Tarnside and follows the row's Book button. */
	static Intent book(int row) {
		BookAppointment form = openForm();
		choose(view(form, R.id.hospital_dropdown), "Cedar Clinic Tarnside");
		DoctorListing listing = listing(form);
		row(listing, row).findViewById(R.id.bookAppointmentDiv).performClick();
		return started(listing);
	}

	/** The calendar's days of its month as "day:background". */
	static List<String> calendar(BookAppointmentSelectDate screen) {
		List<String> days = new ArrayList<>();
		for (Button cell : cells(screen)) {
			int drawable = shadowOf(cell.getBackground()).getCreatedFromResId();
			if (drawable == R.drawable.gradient_cal_green || drawable == R.drawable.gradient_cal_pink || drawable == R.drawable.gradient_cal_gray)
				days.add(cell.getText() + ":" + drawable);
		}
		return days;
	}

	static void tapDay(BookAppointmentSelectDate screen, LocalDate day) {
		String tag = day.getDayOfMonth() + "-" + day.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + "-" + day.getYear();
		for (Button cell : cells(screen)) if (tag.equals(cell.getTag())) cell.performClick();
	}

	private static List<Button> cells(BookAppointmentSelectDate screen) {
		GridView grid = view(screen, R.id.calendar);
		List<Button> cells = new ArrayList<>();
		for (int i = 7; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			cells.add((Button) grid.getAdapter().getView(i, null, grid).findViewById(R.id.calendar_day_gridcell));
		return cells;
	}

	/** The nth Saturday of next month. */
	static LocalDate saturday(int n) {
		LocalDate day = LocalDate.now().plusMonths(1).withDayOfMonth(1);
		return day.plusDays((13 - day.getDayOfWeek().getValue()) % 7).plusWeeks(n - 1);
	}

	/** The backend's answer, as get gives it. */
	static String server(String endpoint) {
		try {
			return get(endpoint);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static EditText type(Activity activity, int id, String text) {
		EditText field = view(activity, id);
		field.setText(text);
		return field;
	}
}
