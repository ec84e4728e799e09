/*
 * Shows one doctor's profile. It reads doctorId, hospitalId, specialityId and a source-page code
 * from the launching intent, fetches the doctor in a background task, and then fills text views, a
 * ViewPager of hospitals and timings, and a booking button. hospitalIndex and hospitalId are
 * shared state: the pager listener and the arrow buttons move hospitalIndex, and the listener
 * copies that page's hid into hospitalId. Back navigation and the button compare hospitalId with
 * preHospital, the id from the intent, to choose between returning to the time-slot screen and
 * restarting at date selection. A result with request code 403 brings a new hospitalId and
 * repositions the pager.
 */
package com.garrirel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.DoctorsService;
import com.garrirel.customAdapters.DoctorDateTimePagerAdapter;
import com.garrirel.model.Doctor;
import com.garrirel.model.PagerModelDoctorProfileTiming;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorProfile extends BaseActivity1 {

	private TextView docterFullName;
	private TextView designation;
	private TextView department;
	private TextView profHighlight;
	private TextView areaOfInterest;
	private RelativeLayout pl;
	private ScrollView docProfileScrollView;
	private long doctorId;
	private long specialityId;
	private long hospitalId;
	private Button bookBtn;
	private TextView hospitalName;
	private TextView hospitalAndTime;
	private TextView education;
	private LinearLayout lLEducation;
	private LinearLayout lLAwards;
	private TextView awards;
	private ImageView shadow;
	private ImageView profPic;
	private ImageView nextHospitalAndTime;
	private ImageView prevHopitalAndTime;
	private ViewPager hospitaNameTimePager;
	/**
	 * Index of the pager page the user is on. It indexes both the doctor's pager model list and
	 * hospitalTiming, so the two lists are assumed to be in the same order.
	 */
	private int hospitalIndex = 0;
	/**
	 * The hospitalId as it arrived in the intent. It is never reassigned, so comparing it with
	 * hospitalId tells whether the user switched hospital on this screen.
	 */
	private long preHospital;
	private int parentPage = 0;

	/**
	 * Sources other than listing and book-appointment rebuild the booking flow. A different
	 * hospital, or a source other than the time screen, restarts at date selection. The same
	 * hospital from the time screen returns to the time slots. With no network an error is shown
	 * and the screen stays open.
	 */
	@Override
	public void onBackPressed() {
		if (parentPage == Constants.DR_PROFILE_FROM_DR_LISTING_JI
				|| parentPage == Constants.DR_PROFILE_FROM_DR_LIST_SCREEN) {
			super.onBackPressed();
		} else if (parentPage == Constants.DR_PROFILE_FROM_BOOK_APPOINTMENT_JI
				|| parentPage == Constants.DR_PROFILE_FROM_BOOK_APPOINTMENT_SCREEN) {
			super.onBackPressed();
		} else {
			// For example, with parentPage equal to DR_PROFILE_FROM_TIME_SCREEN and preHospital
			// 12: hospitalId 12 goes to the else branch (time slots), while hospitalId 15 goes to
			// date selection.
			if (parentPage != Constants.DR_PROFILE_FROM_TIME_SCREEN || preHospital != hospitalId) {
				Intent bookAppointment = new Intent(DoctorProfile.this, BookAppointmentSelectDate.class);
				bookAppointment.putExtra("doctorId", doctorId);
				bookAppointment.putExtra("doctor", doctor);
				bookAppointment.putExtra("hospitalId", hospitalId);
				if (Util.isNetworkAvailable(DoctorProfile.this)) {
					startActivityForResult(bookAppointment, 403);
					// Any held date-selection activity is finished and its reference cleared
					// before this screen finishes, so only the newly started one remains.
					if (bookAppointmentDateActivity != null) {
						bookAppointmentDateActivity.finish();
					}
					bookAppointmentDateActivity = null;
					finish();
				} else {
					ErrorHandler.networkFailedError(this);
				}
			} else {
				Intent bookAppointment = new Intent(DoctorProfile.this, BookAppointmentSelectTimeSlot.class);
				bookAppointment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (Util.isNetworkAvailable(DoctorProfile.this)) {
					startActivity(bookAppointment);
					if (bookAppointmentTimeActivity != null) {
						bookAppointmentTimeActivity.finish();
					}
					bookAppointmentTimeActivity = null;
					finish();
				} else {
					ErrorHandler.networkFailedError(this);
				}
			}
		}
	}

	/**
	 * Starts as an empty Doctor and is replaced by the fetch result in onPostExecute, which may be
	 * null.
	 */
	protected Doctor doctor = new Doctor();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_activity_doctor_profile));
		setContentView(R.layout.activity_doctor_profile);
		
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Doctor's Profile Screen");
		// Only one profile screen is kept alive: an earlier instance held in doctorProfileActivity
		// is finished and this one takes its place.
		if (doctorProfileActivity != null) {
			doctorProfileActivity.finish();
			doctorProfileActivity = null;
		}
		doctorProfileActivity = this;

		pl = (RelativeLayout) findViewById(R.id.pl);
		docProfileScrollView = (ScrollView) findViewById(R.id.docProfileScrollView);

		Bundle parameters = getIntent().getExtras();
		// Missing extras default to 0. A hospitalId of 0 (or -1) is later treated as unset, and
		// onPostExecute picks the first hospital in the doctor's list.
		doctorId = parameters.getLong("doctorId", 0);
		hospitalId = parameters.getLong("hospitalId", 0);
		preHospital = hospitalId;

		specialityId = parameters.getLong("specialityId", 0);
		parentPage = parameters.getInt(Constants.DR_PROFILE_PAGE_SOURCE, 0);
		bookBtn = (Button) findViewById(R.id.bookAppointment);
		lLEducation = (LinearLayout) findViewById(R.id.lLEducation);
		lLAwards = (LinearLayout) findViewById(R.id.lLAwards);
		shadow = (ImageView) findViewById(R.id.iVEdu);
		getIntent().getExtras().getBoolean("isAllFvt");
		getIntent().getBooleanExtra("doChangeButton", false);

		hospitaNameTimePager = (ViewPager) findViewById(R.id.pager);

		// onPageSelected only records the index. onPageScrollStateChanged refreshes the arrows and
		// copies that page's hid into hospitalId, so hospitalId follows the visible page.
		hospitaNameTimePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				hospitalIndex = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

				setNextPrevButtons();

				hospitalId = doctor.getPagerModelDoctorProfileTimingList().get(hospitalIndex).getHid();
			}

		});

		nextHospitalAndTime = (ImageView) findViewById(R.id.nextHospitalAndTime1);

		// Advances one page while not on the last one and refreshes the hospital name and timing
		// text. Example with 3 pages: index 1 becomes 2; at index 2 nothing changes.
		// setHospitalsTimings uses views assigned in onPostExecute, so this needs the fetch to
		// have finished.
		nextHospitalAndTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				setNextPrevButtons();

				hospitaNameTimePager.setCurrentItem(hospitalIndex);

				if (hospitalIndex < doctor.getPagerModelDoctorProfileTimingList().size() - 1) {
					hospitalIndex++;
					setHospitalsTimings(hospitalIndex);
					hospitaNameTimePager.setCurrentItem(hospitalIndex);
				}

			}
		});

		prevHopitalAndTime = (ImageView) findViewById(R.id.prevHopitalAndTime1);
		prevHopitalAndTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Steps back but never below page 0. setNextPrevButtons runs after the move so the
				// arrows reflect the new position.
				if (hospitalIndex > 0) {
					hospitalIndex--;
					hospitaNameTimePager.setCurrentItem(hospitalIndex);
				}

				hospitaNameTimePager.setCurrentItem(hospitalIndex);
				setNextPrevButtons();

			}
		});

		getDoctorDetailTask();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows the progress layout pl and hides the content before fetching. If the fetch returns
	 * null, onPostExecute skips everything, so the progress stays visible and the content stays
	 * hidden.
	 */
	private void getDoctorDetailTask() {
		new AsyncTask<Void, Integer, Doctor>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pl.setVisibility(View.VISIBLE);
				docProfileScrollView.setVisibility(View.GONE);
			}

			@Override
			protected Doctor doInBackground(Void... arg0) {

				// The service is called off the main thread with doctorId, specialityId and true;
				// its result is passed to onPostExecute.
				DoctorsService doctorsService = new DoctorsService();

				// Get Doctor Details
				return doctorsService.getDoctorById(doctorId, specialityId, true);

			}

			@Override
			protected void onPostExecute(Doctor doctorNow) {
				super.onPostExecute(doctorNow);
				doctor = doctorNow;
				// Cleared before refilling so a repeated fetch does not append the same hospitals
				// twice.
				hospitalTiming.clear();
				hospitalAndTime = (TextView) findViewById(R.id.hospitalAndTime);

				hospitalName = (TextView) findViewById(R.id.hospitalName);

				if (doctor != null) {

					// Runs before the default hospital is chosen below, so the pager is positioned
					// by preHospital and not by that default.
					setPagerHospitaNameDays();

					// Element 1 of each inner list holds a hospital id. When hospitalId is 0 or
					// -1, the first list's id is taken; after that hospitalId is nonzero, so later
					// lists leave it alone. Example: [["A","7",…],["B","9",…]] with hospitalId 0
					// gives 7. Lists shorter than 2 are skipped because j never reaches 1.
					if (doctor.getHospitalsAndTimings().size() > 0) {
						List<List<String>> hos = doctor.getHospitalsAndTimings();
						for (int i = 0; i < hos.size(); i++) {
							List<String> l = hos.get(i);
							for (int j = 0; j < l.size(); j++) {
								if (j == 1 && (hospitalId == 0 || hospitalId == -1)) {
									hospitalId = Long.parseLong(l.get(1).toString());
								}
							}
						}
					}

					hospitalTiming.addAll(doctor.getHospitalsAndTimings());

					MaxLog.i("Hospital Id Hospital id[" + hospitalId + "]");

					// A failure here is only printed, so the rest of the profile is still filled
					// in.
					try {
						setNextPrevButtons();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					docterFullName = (TextView) findViewById(R.id.userNameAndAge);
					docterFullName.setText(doctor.getFirstName() + " " + doctor.getLastName());
					designation = (TextView) findViewById(R.id.designation);
					designation.setText(doctor.getDesignation());
					department = (TextView) findViewById(R.id.department);
					department.setText(doctor.getDepartment());
					profHighlight = (TextView) findViewById(R.id.awards);
					areaOfInterest = (TextView) findViewById(R.id.education);

					// hide shadow if both Education n Achvmnts are empty..
					if (doctor.getAreaofinterest().isEmpty() && doctor.getProfhighlight().isEmpty()) {
						shadow.setVisibility(View.GONE);
					} else {
						shadow.setVisibility(View.VISIBLE);
					}

					// Each section is hidden when its text is empty and shown with the text
					// otherwise.
					if (doctor.getAreaofinterest().isEmpty()) {
						lLEducation.setVisibility(View.GONE);
					} else {
						lLEducation.setVisibility(View.VISIBLE);
						areaOfInterest.setText(doctor.getAreaofinterest());
					}
					if (doctor.getProfhighlight().isEmpty()) {
						lLAwards.setVisibility(View.GONE);
					} else {
						lLAwards.setVisibility(View.VISIBLE);
						profHighlight.setText(doctor.getProfhighlight());
					}

					profPic = (ImageView) findViewById(R.id.doctorPic);
					// The image URL is Constants.base_domain followed by the doctor's large-image
					// path, drawn round at 90 by 90.
					Util.setBmpRound(Constants.base_domain + doctor.getDoctorImageLarge(), profPic, 90, 90);

					// The label follows the same order as the click handler below: continue (time
					// or date screen source), then submit query (offline doctor), then book.
					if (parentPage == Constants.DR_PROFILE_FROM_TIME_SCREEN
							|| parentPage == Constants.DR_PROFILE_FROM_DATE_SCREEN) {
						bookBtn.setText(getResources().getString(R.string.continueAppointment));
					} else if (doctor.isOffline()) {
						bookBtn.setText(getResources().getString(R.string.Submit_query));
					} else {
						bookBtn.setText(getResources().getString(R.string.bk_apt));
					}
					bookBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Mirrors onBackPressed: the same hospital from the time screen
							// returns to the time slots with CLEAR_TOP; anything else restarts at
							// date selection with the current hospitalId.
							if (parentPage == Constants.DR_PROFILE_FROM_TIME_SCREEN
									|| parentPage == Constants.DR_PROFILE_FROM_DATE_SCREEN) {
								if (parentPage == Constants.DR_PROFILE_FROM_TIME_SCREEN
										&& preHospital == hospitalId) {
									Intent bookAppointment = new Intent(DoctorProfile.this,
											BookAppointmentSelectTimeSlot.class);
									bookAppointment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									if (Util.isNetworkAvailable(DoctorProfile.this)) {
										startActivity(bookAppointment);
									} else {
										ErrorHandler.networkFailedError(DoctorProfile.this);
									}
								} else {
									Intent bookAppointment = new Intent(DoctorProfile.this,
											BookAppointmentSelectDate.class);
									bookAppointment.putExtra("doctorId", doctorId);
									bookAppointment.putExtra("doctor", doctor);
									bookAppointment.putExtra("hospitalId", hospitalId);
									if (Util.isNetworkAvailable(DoctorProfile.this)) {
										startActivity(bookAppointment);
									} else {
										ErrorHandler.networkFailedError(DoctorProfile.this);
									}
								}
								// Each branch reports its action to both RocqAnalytics and Flurry,
								// tagged with the doctor's first name.
								RocqAnalytics.initialize(DoctorProfile.this);
								RocqAnalytics.trackEvent("continue appointment", new ActionProperties("source", "doctor profile","doctor name",
										doctor.getFirstName()),Position.CENTER);
								Map<String, String> evMap1 = new HashMap<String, String>();
								evMap1.put("doctor name", doctor.getFirstName());
								FlurryAgent.logEvent("continue appointment", evMap1);
								
							}  else if (doctor.isOffline()) {
								Intent bookAppointment = new Intent(DoctorProfile.this, OfflineDoctor.class);
								bookAppointment.putExtra("doctor", doctor);
								bookAppointment.putExtra("hospitalId", hospitalId);
								RocqAnalytics.initialize(DoctorProfile.this);
								RocqAnalytics.trackEvent("request appointment", new ActionProperties("source", "doctor profile","doctor name",
										doctor.getFirstName()),Position.CENTER);
								
								Map<String, String> evMap = new HashMap<String, String>();
								evMap.put("doctor name", doctor.getFirstName());
								FlurryAgent.logEvent("request appointment", evMap);
								if (Util.isNetworkAvailable(DoctorProfile.this)) {
									startActivity(bookAppointment);
								} else {
									ErrorHandler.networkFailedError(DoctorProfile.this);
								}
							} else {
								Intent bookAppointment = new Intent(DoctorProfile.this, BookAppointmentSelectDate.class);
								bookAppointment.putExtra("doctorId", doctorId);
								bookAppointment.putExtra("doctor", doctor);
								bookAppointment.putExtra("hospitalId", hospitalId);
								RocqAnalytics.initialize(DoctorProfile.this);
								RocqAnalytics.trackEvent("book an appointment", new ActionProperties("source", "doctor profile","doctor name",
										doctor.getFirstName()),Position.CENTER);
								Map<String, String> evMap = new HashMap<String, String>();
								evMap.put("doctor name", doctor.getFirstName());
								FlurryAgent.logEvent("book an appointment", evMap);
								if (Util.isNetworkAvailable(DoctorProfile.this)) {
									startActivityForResult(bookAppointment, 403);
								} else {
									ErrorHandler.networkFailedError(DoctorProfile.this);
								}
							}

						}
					});

					// The icon is only ever made visible; otherwise the layout's own visibility
					// applies.
					ImageView isFvtImg = (ImageView) findViewById(R.id.isFavourites);
					if (doctor.isFvt()) {
						isFvtImg.setVisibility(View.VISIBLE);
					}
					// The progress layout is swapped for the content only after a successful
					// fetch.
					pl.setVisibility(View.GONE);
					docProfileScrollView.setVisibility(View.VISIBLE);
				
				}
			}

		}.execute();

	}

	/**
	 * Holds the doctor's hospital lists, each shaped as [name, id, timing…]. addAll copies only
	 * the outer list, so the inner lists are the same objects returned by
	 * doctor.getHospitalsAndTimings().
	 */
	private List<List<String>> hospitalTiming = new ArrayList<List<String>>();

	/**
	 * Shows the name and timings for one entry. It removes the id from the list, builds the timing
	 * text from what remains, then puts the id back at position 1 so the list keeps its shape.
	 */
	private void setHospitalsTimings(int hospitalIndexParam) {
		try {
			if (hospitalTiming.size() > 0) {
				if (hospitalIndex <= 0)
					setNextPrevButtons();

				List<String> data = hospitalTiming.get(hospitalIndexParam);
				if (data.size() >= 2) {
					String hosName = data.get(0);

					// Commas in names are stored as Constants.HOSPITAL_COMMA_REPLACEMENT and
					// turned back into commas for display.
					if (hosName.contains(Constants.HOSPITAL_COMMA_REPLACEMENT)) {
						hosName = hosName.replaceAll(Constants.HOSPITAL_COMMA_REPLACEMENT, ",");
					}
					hospitalName.setText(hosName);

					String hosId = data.get(1);
					try {
						// If parsing fails, hospitalId keeps its previous value.
						hospitalId = Integer.parseInt(hosId.toString().trim());
					} catch (Exception e) {
					}
					// The id is removed so that toString lists only the name and the timings.
					data.remove(1);

					if (data.size() > 1) {
						// Example: ["City", "Mon 9-5", "Tue 9-5"] becomes "City, Mon 9-5, Tue
						// 9-5". Cutting at the first comma gives ", Mon 9-5, Tue 9-5", and
						// replacing commas with newlines, upper-casing and trimming gives "MON
						// 9-5\n TUE 9-5".
						String timings = data.toString().replace("[", "").replace("]", "");

						if (timings.indexOf(",") != -1) {
							timings = timings.substring(timings.indexOf(","));
						}
						timings = timings.replace(",", "\n");
						hospitalAndTime.setText(timings.toUpperCase().trim());

					} else {
						hospitalAndTime.setText("");
					}
					// Putting the id back is required because onActivityResult and later calls
					// read element 1 as the id.
					data.add(1, hosId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Up navigation takes the same route as the back button.
	 */
	@Override
	public boolean onNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * The analytics screen and Flurry session start here and end in onStop.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 403 is the date-selection screen started from this one. Its result carries the
		// hospital the user chose there.
		switch (requestCode) {
		case 403:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Long hospitalIdExtra = data.getLongExtra("hospitalId", 0);
					hospitalId = hospitalIdExtra != null ? hospitalIdExtra : 0;

					setCurrentPage(hospitalId);

					MaxLog.d("timing" + hospitalTiming.size());

					// Finds the entry whose element 1 equals hospitalId and records its index.
					// With a single hospital (size 1, index 0), neither inner branch calls
					// setCurrentPage again.
					for (int i = 0; i < hospitalTiming.size(); i++) {
						List<String> list = hospitalTiming.get(i);
						for (int j = 0; j < list.size(); j++) {
							if (hospitalId == Long.parseLong(list.get(1).toString())) {
								hospitalIndex = i;
								if (hospitalIndex < hospitalTiming.size() - 1) {
									setCurrentPage(hospitalId);

								} else if (hospitalIndex > 0) {
									setCurrentPage(hospitalId);
								}
							}
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Builds the pager from the doctor's pager model list and positions it by preHospital, the id
	 * from the intent.
	 */
	private void setPagerHospitaNameDays() {
		List<PagerModelDoctorProfileTiming> hList = doctor.getPagerModelDoctorProfileTimingList();
		DoctorDateTimePagerAdapter pagerAdapter = new DoctorDateTimePagerAdapter(DoctorProfile.this, hList);
		hospitaNameTimePager.setAdapter(pagerAdapter);

		setCurrentPage(preHospital);
		setNextPrevButtons();
	}

	/**
	 * The last page whose hid matches wins. With no match the position stays 0. A hospitalid of 0
	 * or less ignores the matches and uses getSelectedPagePosition instead.
	 */
	private void setCurrentPage(long hospitalid) {
		int position = 0;
		for (int i = 0; i < doctor.getPagerModelDoctorProfileTimingList().size(); i++) {
			if (doctor.getPagerModelDoctorProfileTimingList().get(i).getHid() == hospitalid) {
				position = i;
			}
		}

		if (hospitalid <= 0L)
			position = getSelectedPagePosition(doctor.getPagerModelDoctorProfileTimingList());

		hospitaNameTimePager.setCurrentItem(position, true);
		setNextPrevButtons();
	}

	/**
	 * Returns the first index whose days list contains any of the seven day constants, or 0 when
	 * none does or the list is empty. Example: days [[], [MON]] gives 1.
	 */
	private int getSelectedPagePosition(List<PagerModelDoctorProfileTiming> list) {
		int i = 0, position = 0;
		for (i = 0; i < list.size(); i++) {
			if (list.get(i).getDaysList().contains(Constants.SUN) || list.get(i).getDaysList().contains(Constants.MON) || list.get(i).getDaysList().contains(Constants.TUE)
					|| list.get(i).getDaysList().contains(Constants.WED) || list.get(i).getDaysList().contains(Constants.THU) || list.get(i).getDaysList().contains(Constants.FRI)
					|| list.get(i).getDaysList().contains(Constants.SAT)) {
				return i;
			}
		}
		return position;
	}

	/**
	 * Uses the pager's current item, not hospitalIndex. Prev is hidden on page 0; next is hidden
	 * on the last page or beyond. With one page both are hidden; with an empty list, size − 1 is
	 * −1, so next is hidden.
	 */
	private void setNextPrevButtons() {
		int pos = hospitaNameTimePager.getCurrentItem();
		if (pos == 0) {
			prevHopitalAndTime.setVisibility(View.INVISIBLE);
		} else {
			prevHopitalAndTime.setVisibility(View.VISIBLE);
		}
		if (pos >= doctor.getPagerModelDoctorProfileTimingList().size() - 1) {
			nextHospitalAndTime.setVisibility(View.INVISIBLE);
		} else {
			nextHospitalAndTime.setVisibility(View.VISIBLE);
		}
	}

}
