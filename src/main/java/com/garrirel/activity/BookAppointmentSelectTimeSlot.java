/*
 * Android screen where the user picks a day and a time slot for the appointment passed in the
 * "booking" intent extra. onCreate builds the list of bookable days from the booking's day map. It
 * then starts a hospital-spinner load and a time-slot load, and a watcher task reveals the content
 * once both finish. The arrow buttons move listIndex through dateList; stepping past either end
 * calls loadMonth, which fetches adjacent months through DoctorsService and caches them in
 * yearMonthMap. Tapping a green slot stores it on booking and enables the book button, which hands
 * booking to SelectPatient; choosing another hospital saves the spinner position and closes the
 * screen.
 */
package com.garrirel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.DoctorsService;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.Appointment;
import com.garrirel.model.DateSlots;
import com.garrirel.model.DateTimeSlots;
import com.garrirel.model.Doctor;
import com.garrirel.model.MapModel;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class BookAppointmentSelectTimeSlot extends BaseActivity1 {
	private static final String tag = BookAppointmentSelectTimeSlot.class
			.getSimpleName();
	/**
	 * Deserialized from the intent, then changed as the user navigates (booking date, hospital,
	 * time slot) and passed on to the next screens.
	 */
	private Appointment booking;
	private Doctor doctor;
	/**
	 * Disabled whenever a new day's grid is requested and enabled again only after a green slot is
	 * tapped.
	 */
	Button bookTimeSlot;
	private ImageView prevDateTime, nextDateTime;
	private Spinner hospitalDropdown;
	/**
	 * Grid cell that currently shows its check mark, kept so a later tap can hide that mark.
	 */
	View selectedTime;

	/**
	 * Heading pattern: full weekday name, two-digit day, short month name, four-digit year.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"EEEE, dd MMM yyyy");
	private TextView doctorPrice;
	private TextView name;
	private TextView designation;
	private TextView discription;
	private ImageView isFavourites;
	/**
	 * Bookable days of the shown month in ascending day-key order, with fully booked days left
	 * out; loadMonth swaps in the list cached for another month.
	 */
	private List<DateSlots> dateList = new ArrayList<DateSlots>();
	/**
	 * Position of the shown day in dateList; the arrow handlers briefly push it to -1 or to
	 * dateList.size() before handling the wrap.
	 */
	private int listIndex = 0;
	private RelativeLayout pl;
	private ScrollView mainDiv;
	private SharedPreferences sp;
	/**
	 * Cleared only by initDoctorDetails when the booking carries a doctor; if it is still true
	 * after loading, the watcher reports a data failure.
	 */
	private boolean isDoctorNull = true;
	/**
	 * False during the first load, so initTimeSlotGrid does not open its dialog over the
	 * full-screen loader; set true once the content is revealed.
	 */
	private boolean showDateLoader = false;
	/**
	 * Cache of year to month (1 to 12) to day list, so a month that has already been fetched is
	 * reused and not requested again.
	 */
	private Map<Integer, Map<Integer, List<DateSlots>>> yearMonthMap = new HashMap<Integer, Map<Integer, List<DateSlots>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_book_appointment));
		setContentView(R.layout.activity_book_appointment_select_time_slot);

		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Book Appointment, Check Time Slot Screen");

		// finish the previous instance of this screen
		if (bookAppointmentTimeActivity != null) {
			bookAppointmentTimeActivity.finish();
			bookAppointmentTimeActivity = null;
		}
		// Kept so that the next instance of this screen can finish this one.
		bookAppointmentTimeActivity = this;

		sp = getSharedPreferences(Constants.SHARED_PREF_PKG, MODE_PRIVATE);

		booking = (Appointment) getIntent().getSerializableExtra("booking");

		// Without a booking the screen closes; the return keeps the calls on booking below from
		// running.
		if (booking == null) {
			finish();
			return;
		}

		prevDateTime = (ImageView) findViewById(R.id.prevDateTime);
		nextDateTime = (ImageView) findViewById(R.id.nextDateTime);

		// Must run after sp and prevDateTime are assigned, because it writes the selected date to
		// sp and may call prevButtonVisibility.
		initDateIndex();

		initDoctorDetails(booking);

		bookTimeSlot = (Button) findViewById(R.id.bookTimeSlot);

		doctorPrice = (TextView) findViewById(R.id.doc_price);

		if (booking.getAmount() > 0.0) {
			// Rounded to whole rupees, e.g. 499.6 becomes 500 and shows "(₹ 500)"; a zero or
			// negative amount shows nothing.
			int total = (int) Math.round(booking.getAmount());
			doctorPrice.setText("(\u20B9 " + String.valueOf(total) + ")");
		} else {
			doctorPrice.setText("");
		}

		prevDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.isNetworkAvailable(BookAppointmentSelectTimeSlot.this)) {
					listIndex--;

					boolean reload = false;

					// If loadMonth fails, listIndex goes back to 0 and nothing is reloaded.
					if (listIndex < 0) {
						Date currentBookedDate = booking.getBookingDate();

						Calendar calendar = Calendar.getInstance();
						calendar.setTime(currentBookedDate);
						// Calendar.MONTH is zero-based, so the +1 below yields the 1 to 12 month
						// that loadMonth and yearMonthMap use; direction 0 makes loadMonth search
						// backward. Example: from a January booking date this asks for month 12 of
						// the previous year.
						calendar.add(Calendar.MONTH, -1);

						calendar.getTime();

						if (loadMonth(calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH) + 1, 0)) {
							reload = true;

							// Lands on the last bookable day of the loaded month; an empty list
							// gives -1 here, and the size check below then skips the reload.
							listIndex = dateList.size() - 1;
						} else {
							listIndex = 0;
						}
					} else {
						reload = true;
					}

					if (reload && dateList.size() > 0) {
						// The previous day's slot is no longer on screen, so booking stays blocked
						// until a new slot is tapped.
						bookTimeSlot.setEnabled(false);

						Date date = dateList.get(listIndex).getDate();

						booking.setBookingDate(date);

						SharedPreferences.Editor editor = sp.edit();
						editor.putString(Constants.SP_SELECTED_DATE,
								Constants.SP_DATE_FORMATER.format(date));
						editor.commit();

						MaxLog.i("Date pre  date on index[" + listIndex + "]"
								+ booking.getBookingDate());
						initTimeSlotGrid(booking).execute();
						// Hides the arrow again when the user is back on the first bookable day of
						// the current month.
						prevButtonVisibility(date);
					}
				} else {

					ErrorHandler.networkFailedError(BookAppointmentSelectTimeSlot.this);
				}
			}
		});

		nextDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.isNetworkAvailable(BookAppointmentSelectTimeSlot.this)) {

					listIndex++;

					boolean reload = false;

					// Moving forward always leaves an earlier day to return to, so the previous
					// arrow is shown without calling prevButtonVisibility.
					prevDateTime.setVisibility(View.VISIBLE);

					MaxLog.i("WHATISCURRENTDATE BASIC CHECK " + listIndex + " "
							+ dateList.size());
					// Stepping past the last day wraps around to the first bookable day of the
					// following month. If that load fails or brings no bookable day, listIndex
					// remains 0 and nothing is reloaded.
					if (listIndex == dateList.size()) {
						listIndex = 0;

						Date currentBookedDate = booking.getBookingDate();
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(currentBookedDate);
						calendar.add(Calendar.MONTH, 1);

						calendar.getTime();

						// Direction 1 makes loadMonth search forward when this month has no slot
						// data.
						if (loadMonth(calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH) + 1, 1) && dateList.size() > 0) {
							reload = true;
							Date date = dateList.get(listIndex).getDate();
							booking.setBookingDate(date);
						}
					} else {
						reload = true;
					}

					if (reload && dateList.size() > 0) {
						bookTimeSlot.setEnabled(false);

						Date date = dateList.get(listIndex).getDate();
						booking.setBookingDate(date);

						SharedPreferences.Editor editor = sp.edit();
						editor.putString(Constants.SP_SELECTED_DATE,
								Constants.SP_DATE_FORMATER.format(date));
						editor.commit();

						initTimeSlotGrid(booking).execute();
					}
				} else {

					ErrorHandler.networkFailedError(BookAppointmentSelectTimeSlot.this);
				}
			}
		});

		hospitalDropdown = (Spinner) findViewById(R.id.hospital_dropdown);

		hospitalDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				MapModel spinnerModel = (MapModel) hospitalDropdown
						.getSelectedItem();

				// The listener also fires for the spinner's initial selection, so the screen only
				// reacts when the chosen hospital differs from the booking's.
				if (booking.getHospitalId() != spinnerModel.getId()) {
					booking.setHospitalId(spinnerModel.getId());
					booking.setHospitalName(spinnerModel.getMsg());

					// save data in sp
					SharedPreferences.Editor editor = sp.edit();
					// Stores the spinner position, not the hospital id.
					editor.putInt(Constants.SP_SELECTED_HOSPITAL, position);
					editor.commit();

					finish();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ImageView docProf = (ImageView) findViewById(R.id.toDoctor);
		docProf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookAppointmentSelectTimeSlot.this,
						DoctorProfile.class);
				intent.putExtra("doctorId", booking.getDoctorId());
				intent.putExtra("booking", booking);
				intent.putExtra(
						"hospitalId",
						((MapModel) hospitalDropdown.getSelectedItem())
								.getId());
				intent.putExtra(Constants.DR_PROFILE_PAGE_SOURCE,
						Constants.DR_PROFILE_FROM_TIME_SCREEN);

				RocqAnalytics.initialize(BookAppointmentSelectTimeSlot.this);
				RocqAnalytics.trackEvent("doctor profile",
						new ActionProperties("source",
								"Select Appointment time"), Position.CENTER);

				FlurryAgent.logEvent("doctor profile");

				// The profile needs the doctor's first specialty id; when the network is down, or
				// no doctor or specialty is loaded, the network error is shown instead.
				if (Util.isNetworkAvailable(BookAppointmentSelectTimeSlot.this)
						&& doctor != null && doctor.getSpecialites() != null
						&& doctor.getSpecialites().size() > 0) {
					intent.putExtra("specialityId", doctor.getSpecialites()
							.get(0).getId());

					startActivity(intent);
				} else {

					ErrorHandler.networkFailedError(BookAppointmentSelectTimeSlot.this);
				}

			}
		});

		bookTimeSlot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent nextIntent = new Intent(
						BookAppointmentSelectTimeSlot.this, SelectPatient.class);
				nextIntent.putExtra("booking", booking);

				RocqAnalytics.initialize(BookAppointmentSelectTimeSlot.this);
				// Analytics are logged before the network check, so they are sent even when the
				// next screen does not open.
				RocqAnalytics.trackEvent("doctor profile",
						new ActionProperties("source",
								"Select Appointment time", "booking date",
								booking.getBookingDate(), "booking time",
								booking.getTimeSlot()), Position.CENTER);

				Map<String, String> evMap = new HashMap<String, String>();
				evMap.put("booking date", booking.getBookingDate().toString());
				// getTimeSlot must be set here; the slot click handler in initTimeSlotGrid sets it
				// and enables this button.
				evMap.put("booking time", booking.getTimeSlot().toString());
				
				FlurryAgent.logEvent("doctor profile", evMap);

				if (Util.isNetworkAvailable(BookAppointmentSelectTimeSlot.this)) {

					startActivity(nextIntent);
				} else {

					ErrorHandler.networkFailedError(BookAppointmentSelectTimeSlot.this);
				}
			}
		});

		pl = (RelativeLayout) findViewById(R.id.pl);
		mainDiv = (ScrollView) findViewById(R.id.mainDiv);

		// Time Slot Grid
		try {
			// Fills the hospital dropdown for the booking's doctor and specialty, preselecting the
			// booking's hospital.
			AsyncTaskHandler.LoadSpinnerMap hospitalLoader = new AsyncTaskHandler.LoadSpinnerMap(
					hospitalDropdown, this, booking.getDoctorId(),
					booking.getSpecialityId(), booking.getHospitalId(),
					Constants.SPINNER_FLAGE_HOSPITAL_BY_DOCTOR);

			AsyncTask<Void, Integer, List<DateTimeSlots>> timeLoader = initTimeSlotGrid(booking);

			hospitalLoader.execute();
			// Both tasks must be started before the watcher below, which receives them in this
			// order and polls their status.
			timeLoader.execute();

			// wait for both loaders before showing the main content
			new AsyncTask<AsyncTask, Integer, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pl.setVisibility(View.VISIBLE);
					mainDiv.setVisibility(View.GONE);
				}

				@Override
				protected Boolean doInBackground(AsyncTask... params) {
					AsyncTask at1 = params[0];

					AsyncTask at2 = params[1];

					// Polls every 100 ms until both loaders report FINISHED.
					while (true) {
						if (at1.getStatus() == AsyncTask.Status.FINISHED
								&& at2.getStatus() == AsyncTask.Status.FINISHED) {
							break;
						}

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					// Loading counts as failed when the dropdown ended up with no hospitals or no
					// doctor was found; the loader then stays visible.
					if ((hospitalDropdown != null
							&& hospitalDropdown.getAdapter() != null && hospitalDropdown
								.getAdapter().getCount() <= 0) || isDoctorNull) {

						ErrorHandler
								.dataLoadingFailed(BookAppointmentSelectTimeSlot.this);

					} else {
						pl.setVisibility(View.GONE);
						mainDiv.setVisibility(View.VISIBLE);

						showDateLoader = true;
					}

				}
			}.execute(hospitalLoader, timeLoader);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hides the previous arrow only when the selected day is the first bookable one and falls in
	 * today's month. Only the month field is compared, so the same month in another year also
	 * matches.
	 */
	public void prevButtonVisibility(Date selectedDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);

		Calendar currDate = Calendar.getInstance();

		MaxLog.i("Compairing tim CurrDate[" + currDate.getTime() + "]["
				+ calendar.getTime() + "]");

		if (currDate.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
			if (listIndex == 0) {
				prevDateTime.setVisibility(View.INVISIBLE);
			} else {
				prevDateTime.setVisibility(View.VISIBLE);
			}
		} else {
			prevDateTime.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * month runs 1 to 12. A cached month is used directly, and true is returned even if its list
	 * is empty. Otherwise the month is fetched, and while the result is null or empty the month
	 * steps forward (direction > 0) or backward, with the year rolling over. At most six fetches
	 * are made. The list is cached under the month actually found, which can differ from the one
	 * requested.
	 */
	private boolean loadMonth(int year, int month, int direction) {
		// check if month exists in local map;
		List<DateSlots> dateList = this.dateList;

		Map<Integer, List<DateSlots>> availableMonth;

		if (yearMonthMap.containsKey(year)) {
			availableMonth = yearMonthMap.get(year);
		} else {
			availableMonth = new HashMap<Integer, List<DateSlots>>();

			yearMonthMap.put(year, availableMonth);
		}

		if (!availableMonth.containsKey(month)) {
			Map<Integer, DateSlots> dateSlotMap = null;

			int iteration = 0;
			do {
				dateSlotMap = getDateSlotsForMonthAndYear(booking, month, year);

				iteration += 1;

				// After the sixth null or empty result the loop stops; a null result then leads to
				// the no-more-dates error, while an empty one is cached as an empty list.
				if (dateSlotMap == null
						|| (dateSlotMap != null && dateSlotMap.isEmpty())) {
					if (iteration > 5) {
						break;
					}

					if (direction > 0) {
						month++;
					} else {
						month--;
					}

					// Example: stepping forward from month 12 gives 13, which becomes month 1 of
					// the next year, so availableMonth must switch to that year's map.
					if (month > 12) {
						month = 1;
						year += 1;

						if (yearMonthMap.containsKey(year)) {
							availableMonth = yearMonthMap.get(year);
						} else {
							availableMonth = new HashMap<Integer, List<DateSlots>>();

							yearMonthMap.put(year, availableMonth);
						}
					}

					if (month < 1) {
						month = 12;
						year -= 1;

						if (yearMonthMap.containsKey(year)) {
							availableMonth = yearMonthMap.get(year);
						} else {
							availableMonth = new HashMap<Integer, List<DateSlots>>();

							yearMonthMap.put(year, availableMonth);
						}
					}
				}
			} while ((dateSlotMap == null)
					|| (dateSlotMap != null && dateSlotMap.isEmpty()));

			if (dateSlotMap != null) {
				Set<Integer> keys = dateSlotMap.keySet();

				List<Integer> keysInteger = new ArrayList<Integer>();

				keysInteger.addAll(keys);

				Collections.sort(keysInteger);

				ArrayList<DateSlots> slotList = new ArrayList<DateSlots>();

				for (Integer dayId : keysInteger) {
					DateSlots obj = dateSlotMap.get(dayId);

					if (obj != null) {
						// Fully booked days are dropped, the same as in initDateIndex, so the
						// arrows only stop on days with a free slot.
						if (obj.isAllTimeSlotsBooked()) {
							continue;
						}

						slotList.add(obj);
					}
				}

				availableMonth.put(month, slotList);

				this.dateList = slotList;

				return true;
			} else {

				ErrorHandler.noMoreDatesAvil(BookAppointmentSelectTimeSlot.this);
			}

			return false;
		} else {
			this.dateList = availableMonth.get(month);

			return true;
		}
	}

	/**
	 * Returns an unstarted task, and each call builds a new one because an AsyncTask runs only
	 * once. It reads the booking date, doctor and hospital from model when it runs, so those
	 * fields must be set before execute.
	 */
	private AsyncTask<Void, Integer, List<DateTimeSlots>> initTimeSlotGrid(
			final Appointment model) {

		return new AsyncTask<Void, Integer, List<DateTimeSlots>>() {

			ProgressDialog progressBar = new ProgressDialog(
					BookAppointmentSelectTimeSlot.this);

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				progressBar.setCancelable(false);
				progressBar.setMessage("Loading Data......");
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setCanceledOnTouchOutside(false);
				if (showDateLoader) {
					progressBar.show();
				}
			}

			@Override
			protected List<DateTimeSlots> doInBackground(Void... params) {

				Date selectedDate = model.getBookingDate();

				int date;
				long doctorId = model.getDoctorId();
				long hospitalId = model.getHospitalId();

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(selectedDate);

				date = calendar.get(Calendar.DAY_OF_MONTH);

				DoctorsService docservice = new DoctorsService();
				List<DateTimeSlots> dateTimeSlotsList = docservice
						.getTimeSlotsByDayMonthDoctorIdAndHospitalId(date,
								selectedDate, doctorId, hospitalId);
				return dateTimeSlotsList;
			}

			@Override
			protected void onPostExecute(List<DateTimeSlots> dateTimeSlotsList) {
				super.onPostExecute(dateTimeSlotsList);
				Date selectedDate = model.getBookingDate();

				TextView currDateTime = (TextView) findViewById(R.id.currDateTime);
				currDateTime.setText(formatter.format(selectedDate));

				GridLayout timeSlotsGrid = (GridLayout) findViewById(R.id.timeSlotsGrid);
				timeSlotsGrid.removeAllViews();
				for (final DateTimeSlots dateTimeSlots : dateTimeSlotsList) {
					// start Grid layout
					final LayoutInflater inflater = LayoutInflater
							.from(BookAppointmentSelectTimeSlot.this);

					final RelativeLayout view = (RelativeLayout) inflater
							.inflate(R.layout.time_slot_gridcell, null);

					TextView fromTime = (TextView) view
							.findViewById(R.id.fromTime);

					TextView toTime = (TextView) view.findViewById(R.id.toTime);

					ImageView view1 = (ImageView) view
							.findViewById(R.id.isSelected);

					View ring = view.findViewById(R.id.gridId);

					fromTime.setText(dateTimeSlots.getTimeStart());
					toTime.setText(dateTimeSlots.getTimeEnd());

					if (!dateTimeSlots.isAvilable()) {
						ring.setBackgroundResource(R.drawable.gradient_cal_gray);

						ring.setClickable(false);
						ring.setOnClickListener(null);
					} else {
						if (dateTimeSlots.isBooked()) {
							ring.setBackgroundResource(R.drawable.gradient_cal_pink);

							ring.setClickable(false);
							ring.setOnClickListener(null);
						} else {
							ring.setBackgroundResource(R.drawable.gradient_cal_green);

							ring.setClickable(true);
							ring.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									((ImageView) view
											.findViewById(R.id.isSelected))
											.setVisibility(View.VISIBLE);

									// Only one check mark is shown at a time; tapping the same
									// cell again leaves its mark visible.
									if (selectedTime != null) {
										if (selectedTime != view) {
											((ImageView) selectedTime
													.findViewById(R.id.isSelected))
													.setVisibility(View.INVISIBLE);
										}
									}

									selectedTime = view;
									// The chosen slot is written to the activity's booking field,
									// the same object that model refers to when this task is built
									// in this class.
									booking.setTimeSlot(dateTimeSlots);

									bookTimeSlot.setEnabled(true);
								}
							});
						}
					}

					timeSlotsGrid.addView(view);
				}

				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}
		};
	}

	/**
	 * Fills the header from the doctor carried by the booking and clears isDoctorNull. A missing
	 * doctor leaves the header empty and later makes the load count as failed. The favourite icon
	 * is only ever made visible here, never hidden.
	 */
	private void initDoctorDetails(Appointment booking) {

		booking.getDoctorId();
		if (booking.getDoctor() != null) {
			doctor = booking.getDoctor();

			name = (TextView) findViewById(R.id.doctorName);
			designation = (TextView) findViewById(R.id.designation);
			discription = (TextView) findViewById(R.id.discription);

			if (doctor != null) {
				isDoctorNull = false;

				name.setText(doctor.getFirstName() + " "
						+ doctor.getLastName() + "");

				designation.setText(doctor.getDesignation() + " ("
						+ doctor.getDepartment() + ")");

				discription.setText(doctor.getDescription());

				ImageView profPic = (ImageView) findViewById(R.id.doctorPic);
				// Image URL is the base domain plus the doctor's medium image path, drawn round at
				// 90 by 90.
				Util.setBmpRound(Constants.base_domain
								+ doctor.getDoctorImageMedium(), profPic, 90,
						90);

				if (doctor.isFvt()) {
					isFavourites = (ImageView) findViewById(R.id.isFavourites);
					isFavourites.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Builds dateList from the booking's day map, sorted by key and with null or fully booked days
	 * skipped. It finds the booking date's position by comparing dd-MM-yyyy strings, so the time
	 * of day does not matter. Example: keys 3, 5 and 9 with day 5 fully booked give [3, 9]; a
	 * booking on day 9 leaves i at 1 after day 3, so listIndex becomes 1. With no match, listIndex
	 * stays 0.
	 */
	private void initDateIndex() {
		Map<Integer, DateSlots> map = booking.getDaySlotMap();

		dateList.clear();

		{
			SortedSet<Integer> keys = new TreeSet<Integer>(map.keySet());
			int i = 0;

			DateFormat dateFormat = new SimpleDateFormat(
					"dd-MM-yyyy");

			for (Integer key : keys) {
				DateSlots dsls = map.get(key);
				if (dsls == null) {
					continue;
				}
				if (dsls != null && dsls.isAllTimeSlotsBooked()) {
					continue;
				}
				dateList.add(dsls);
				Calendar cal = Calendar.getInstance();
				cal.setTime(dsls.getDate());
				cal.set(Calendar.HOUR, 0);// for 12 hour format
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				cal.getTime();
				Date dateSlotTDate = cal.getTime();

				try {

					if (booking.getBookingDate() != null
							&& dateFormat.format(dateSlotTDate).equals(
									dateFormat.format(booking.getBookingDate()))) {
						// i counts only the days added before the match.
						listIndex = i;

						prevButtonVisibility(booking.getBookingDate());

						// save data in sp
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(Constants.SP_SELECTED_DATE,
								Constants.SP_DATE_FORMATER.format(booking
										.getBookingDate()));
						editor.commit();
					} else
						i++;

				} catch (Exception e) {

				}

			}
		}
	}

	/**
	 * Analytics sessions follow the screen's visibility, opened here and closed in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		RocqAnalytics.startScreen(this);

		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		RocqAnalytics.stopScreen(this);

		FlurryAgent.onEndSession(this);
	}

	/**
	 * Fetches the day-to-slots map for one month and blocks the caller through get() until the
	 * request finishes. It returns null when booking is null or the fetch or the wait throws.
	 * onPostExecute is posted to the main thread, so when this is called from a click handler the
	 * dialog is dismissed only after that handler returns.
	 */
	private Map<Integer, DateSlots> getDateSlotsForMonthAndYear(
			final Appointment booking, final int month, final int year) {
		if (booking != null) {
			try {
				// runs the request and blocks until its result is available
				return new AsyncTask<Void, Integer, Map<Integer, DateSlots>>() {
					ProgressDialog progressBar;

					@Override
					protected void onPreExecute() {
						progressBar = new ProgressDialog(
								BookAppointmentSelectTimeSlot.this);
						progressBar.setCancelable(false);
						progressBar.setMessage("Loading Data......");
						progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressBar.setCanceledOnTouchOutside(false);
						try {
							progressBar.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onPreExecute();
					}

					@Override
					protected Map<Integer, DateSlots> doInBackground(
							Void... params) {
						DoctorsService docService = new DoctorsService();
						return docService
								.getDayDateSoltMapByMonthDocIdAndHospitalId(
										year, month, booking.getDoctorId(),
										booking.getHospitalId());
					}

					@Override
					protected void onPostExecute(
							Map<Integer, DateSlots> result) {
						super.onPostExecute(result);

						if (progressBar.isShowing()) {
							try {
								progressBar.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}.execute().get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;

	}
}
