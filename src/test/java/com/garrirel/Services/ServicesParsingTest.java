/*
 * Exercises the service classes against a backend whose data the tests know in advance, checking
 * how its replies become model objects. The checks cover user profiles, doctors with their
 * hospitals and weekday timings, name and speciality searches, time slots, bookings that then
 * appear in the history, package test profiles, relation titles and the nearest-hospital lookup.
 * Several tests first load a user into the static Constants.appUser, which stays shared between
 * the calls made in a test. Failure cases point Constants endpoint fields at UNANSWERED or at a
 * silent socket, then check that the service reports failure and leaves the earlier state as it
 * was.
 */
package com.garrirel.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.garrirel.AppTest;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.Appointment;
import com.garrirel.model.AppUser;
import com.garrirel.model.DateTimeSlots;
import com.garrirel.model.Doctor;
import com.garrirel.model.Hospital;
import com.garrirel.model.Transaction;
import com.garrirel.util.Constants;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ServicesParsingTest extends AppTest {

	@Test
	public void userProfileIsReadBack() throws Exception {
		// knownUser() yields the id of a user whose fixed profile the assertions below spell out.
		AppUser user = new UserService().getAppUserById(knownUser());
		assertEquals("Asha Verne", user.getName());
		assertEquals(Constants.FEMALE, user.getGender());
		// Formatting with a fixed pattern compares only year, month and day in the default zone,
		// so the time part of the parsed Date does not matter.
		assertEquals("1990-04-12", new SimpleDateFormat("yyyy-MM-dd").format(user.getDob()));
		assertEquals(102, user.getCity());
		assertEquals("Pune", user.getCityName());
		assertEquals("9876543210", user.getMobileNumber());
	}

	@Test
	public void doctorProfileListsEachHospitalWithItsWeekdays() {
		Doctor doctor = new DoctorsService().getDoctorById(103, 3, true);
		List<List<String>> hospitals = doctor.getHospitalsAndTimings();
		// Each hospital entry is a list: the name first, then its id as text, then one "Day -
		// start - end" string for each day it is open.
		assertEquals(Arrays.asList("Cedar Clinic Millbrook East", "22", "Monday - 04:00 PM - 06:00 PM",
				"Tuesday - 04:00 PM - 06:00 PM", "Thursday - 04:00 PM - 06:00 PM"), hospitals.get(0));
		assertEquals(Arrays.asList("Cedar Clinic Millbrook West", "43", "Wednesday - 09:00 AM - 11:00 AM",
				"Friday - 09:00 AM - 11:00 AM", "Sunday - 10:00 AM - 12:00 PM"), hospitals.get(1));
		assertEquals("Paediatrics", doctor.getSpecialites().get(0).getName());
	}

	@Test
	public void nameSearchLooksInAllSpecialities() {
		Constants.appUser = new UserService().getAppUserById(knownUser());
		DoctorsService service = new DoctorsService();
		// A partial lower-case surname finds one doctor whose department is Cardiology, so the
		// search by name is not narrowed to a single speciality.
		List<Doctor> byName = service.getDoctors("castel", 0, 2, RuntimeEnvironment.getApplication(), null);
		assertEquals(1, byName.size());
		assertEquals("Ira", byName.get(0).getFirstName());
		assertEquals("Cardiology", byName.get(0).getDepartment());
		// An empty name searches by the speciality argument instead, and yields a different single
		// doctor.
		List<Doctor> bySpeciality = service.getDoctors("", 0, 2, RuntimeEnvironment.getApplication(), null);
		assertEquals(1, bySpeciality.size());
		assertEquals("Anantar", bySpeciality.get(0).getLastName());
	}

	@Test
	public void bookingTakesItsSlotAndShowsInUpcoming() {
		Constants.appUser = new UserService().getAppUserById(knownUser());
		// TemporalAdjusters.next is strictly after today, so this is always a future Monday at
		// local midnight, and its slots can still be booked.
		Date monday = Date.from(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
				.atStartOfDay(ZoneId.systemDefault()).toInstant());
		DoctorsService doctors = new DoctorsService();
		List<DateTimeSlots> slots = doctors.getTimeSlotsByDayMonthDoctorIdAndHospitalId(2, monday, 101, 22);
		// Twelve quarter-hour slots starting at 10:00 AM, with 10:00 to 10:15 first, cover three
		// hours up to 01:00 PM.
		assertEquals(12, slots.size());
		assertEquals("10:00 AM", slots.get(0).getTimeStart());
		assertEquals("10:15 AM", slots.get(0).getTimeEnd());
		// Skips slots that earlier runs booked; if every slot were booked, get would throw
		// IndexOutOfBoundsException.
		int free = 0;
		while (slots.get(free).isBooked()) {
			free++;
		}
		DateTimeSlots slot = slots.get(free);

		Appointment booking = new Appointment();
		booking.setDoctor(doctors.getDoctorById(101, 1));
		booking.setDoctorId(101);
		booking.setHospitalId(22);
		booking.setBookingDate(monday);
		booking.setTimeSlot(slot);
		booking.setAmount(1200);
		booking.setPayType(Constants.PAY_AT_HOSPITAL);
		booking.setPhone("9876543210");
		booking.setEmail("asha@mail.example");
		// The returned booking id must be all digits, and it is also the message shown if the
		// match fails.
		String id = new BookingService().bookAppointment(booking);
		assertTrue(id, id.matches("\\d+"));

		// Reading the same day again shows whether the backend now marks the chosen slot as
		// booked.
		slots = doctors.getTimeSlotsByDayMonthDoctorIdAndHospitalId(2, monday, 101, 22);
		assertTrue(slots.get(free).isBooked());
		Map<String, List<Transaction>> history = new HistoryServices().getAllTransactionsById(
				Constants.appUser.getAppUserId(), 0);
		// The booking is on a future Monday, so the today list stays empty and the booking comes
		// first among the upcoming ones.
		assertTrue(history.get(Constants.TRANSACTION_TYPE_TODAY).isEmpty());
		Transaction upcoming = history.get(Constants.TRANSACTION_TYPE_UPCOMING).get(0);
		assertEquals(id, upcoming.getbId());
		assertEquals("Dr. Ira Castellan", upcoming.getDoctorName());
		assertEquals("Cedar Clinic Millbrook East", upcoming.getHospitalName());
		assertEquals(slot.getTimeStart() + "-" + slot.getTimeEnd(), upcoming.getTimeSlot());
		assertEquals(monday, upcoming.getBookingDate());
		// The phone number sent as text comes back as a long.
		assertEquals(9876543210L, upcoming.getMobile());
	}

	@Test
	public void packageTestsComeByProfileWithConsultationFirst() {
		Date dob = Date.from(LocalDate.of(1970, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
		Map<String, List<String>> profiles = new PhpServices().getProfilesAndTestByPhpId(2, Constants.MALE, dob);
		// Keys are the profile name and its test count in brackets, joined by a comma; comparing
		// the keySet as a list also checks their order, with Consultation first.
		assertEquals(Arrays.asList("Consultation,(2)", "Blood Tests,(6)", "Cardiac,(2)", "Imaging,(2)", "Men's Health,(1)"),
				new ArrayList<String>(profiles.keySet()));
		assertEquals(Arrays.asList("Physician Consultation", "Diet Counselling"), profiles.get("Consultation,(2)"));
	}

	@Test
	public void titlesFollowTheRelation() {
		UtilServices service = new UtilServices();
		assertEquals("Mother", service.getAllRelation().get(3L));
		Map<Long, String> titles = service.getAlltitlesByRelation(3);
		// The titles for relation 3 come keyed by id in the order 3, 2, 4, and this order is
		// asserted too.
		assertEquals(Arrays.asList(3L, 2L, 4L), new ArrayList<Long>(titles.keySet()));
		assertEquals("Mrs", titles.get(3L));
	}

	@Test
	public void noNameAndAllSpecialitiesListsEveryDoctorOfTheHospital() {
		Constants.appUser = new UserService().getAppUserById(knownUser());
		assertEquals(4, new DoctorsService().getDoctors(null, 7, 0, RuntimeEnvironment.getApplication(), null).size());
	}

	@Test
	public void slotsAreFoundWhenTheDeviceWritesOtherDigits() {
		Constants.appUser = new UserService().getAppUserById(knownUser());
		Date monday = Date.from(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
				.atStartOfDay(ZoneId.systemDefault()).toInstant());
		Locale locale = Locale.getDefault();
		// With this locale, numbers formatted using the default locale may use digits other than 0
		// to 9; the finally block restores the locale for later tests.
		Locale.setDefault(new Locale("ar", "EG"));
		try {
			assertEquals(12, new DoctorsService().getTimeSlotsByDayMonthDoctorIdAndHospitalId(2, monday, 101, 22).size());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void profileUpdatesTellWhetherTheServerSavedThem() throws Exception {
		Constants.appUser = new UserService().getAppUserById(knownUser());
		// A 4×4 bitmap is enough for the upload, which must succeed before the saved fields are
		// captured.
		assertTrue(new UtilServices().uploadProfilePic(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "myPic.jpg"));
		AppUser user = Constants.appUser;
		String saved = user.getSosSmsFormat() + " " + user.getProfilePic();
		// Both update endpoints are pointed at UNANSWERED, so neither update gets a reply and each
		// must return false.
		Constants.updateemergencysmsbyuserid = Constants.updateprofilepicpathbyuserid = UNANSWERED;
		assertFalse(new UserService().updateSmsFormatToUser("Please call me"));
		assertFalse(new UserService().updateProfilePic("https://pictures.example/asha.png"));
		// The user in Constants keeps its earlier SMS format and picture path when the backend
		// does not confirm a change.
		assertEquals(saved, user.getSosSmsFormat() + " " + user.getProfilePic());
	}

	@Test
	public void anInterruptedUserLookupKeepsTheSignedInUser() throws Exception {
		AppUser user = Constants.appUser = new UserService().getAppUserById(knownUser());
		Activity activity = Robolectric.setupActivity(Activity.class);
		String lookup = Constants.userbydeviceId;
		Thread test = Thread.currentThread();
		// A server that takes the request and never answers, so the lookup waits until interrupted.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Constants.userbydeviceId = "http://127.0.0.1:" + silent.getLocalPort() + "/json/userbydeviceId";
			// After half a second the test thread is interrupted, which ends the lookup's wait on
			// the socket that never replies.
			Executors.newSingleThreadScheduledExecutor().schedule(test::interrupt, 500, TimeUnit.MILLISECONDS);
			new UserService().getAppUser(activity, activity, activity);
		} finally {
			Constants.userbydeviceId = lookup;
		}
		// The very same object, not just an equal one, must still be in Constants.appUser.
		assertSame(user, Constants.appUser);
	}

	@Test
	public void aHospitalUnderAKilometreAwayIsTheNearest() {
		// These coordinates lie within a kilometre of a hospital, and that hospital's call number
		// is returned.
		assertEquals("18005550122", new UtilServices().getNearestMaxCallLocation(21.1355, 79.0715));
	}

	@Test
	public void aHospitalMapThatCannotLoadLeavesTheImageAsItIs() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		ImageView map = new ImageView(activity);
		// Hospital 999 has no data, so the map task finishes without setting an image.
		AsyncTask<Integer, Void, Hospital> task = new AsyncTaskHandler.GoogleMapForHospital(activity, map, 999).execute();
		// Polls until the task reports FINISHED, so the drawable is checked only after the task
		// has run.
		waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(map.getDrawable());
	}
}
