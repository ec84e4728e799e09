/*
 * Shows the appointment passed in the "booking" intent extra and lets the user choose which family
 * member it is for before DetailConfirmation opens. onCreate fills in the doctor or package
 * summary. Background tasks fetch the hospital name and, when the stored amount is zero or less,
 * the doctor fee. Each onResume starts an AsyncTaskHandler.LoadSpinnerList for the relatives
 * spinner and hides the content until that load finishes. Choosing a spinner entry runs
 * RelativLoader, which writes the chosen relative onto the shared booking and, for packages,
 * re-prices by gender. Adding a member from the spinner goes through AddNewPatient with request
 * 101, whose result sets customMsg and customRelativeId so that the next onResume preselects that
 * member.
 */
package com.garrirel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garrirel.Services.HospitalsServices;
import com.garrirel.Services.UserService;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.AppUser;
import com.garrirel.model.Appointment;
import com.garrirel.model.Doctor;
import com.garrirel.model.MapModel;
import com.garrirel.model.Speciality;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPatient extends BaseActivity1 {

	private LinearLayout phpDetailsDiv;

	private LinearLayout doctorDetailsDiv;

	/**
	 * The appointment read from the "booking" extra. It is put into each outgoing intent, so
	 * changes made on this screen (relative, speciality, amount, package gender) travel to the
	 * next screen.
	 */
	private Appointment booking;

	private TextView txtCharges;

	private Button continueBooking;

	private Appointment bookingOnResume = new Appointment();

	private RelativeLayout pl;
	private ScrollView mainDiv;

	private TextView tvAmount;

	/**
	 * Copy of the entries from the last spinner load, used to find the index of the member named
	 * by customMsg and customRelativeId. It stays null until the first load started in onResume
	 * finishes.
	 */
	protected ArrayList<MapModel> listMapModel;

	public int mState = 0;

	/**
	 * Copied from the AGE_CHECK extra. The value 1 turns on the under-18 check in validateSpinners
	 * and sends AGE_CHECK 0 onward; any other value sends 2 onward.
	 */
	private int age_check = 0;

	protected String hospitalName;

	private TextView phpName;

	private ImageView isFavourites;

	private LinearLayout ll_max_id;

	private TextView maxId;

	/**
	 * When the network is available, this flips on each selection of the add-new entry (id -2), so
	 * AddNewPatient opens only on every other such selection. Choosing a placeholder or a real
	 * entry resets it to true.
	 */
	boolean isFirstTime = true;

	/**
	 * Max id of the selected relative; an empty string hides the max id row.
	 */
	String myMaxId = "";

	private String customRelativeName = "";

	private String customRelationNewName = "";

	/**
	 * Relation id of the entry to preselect after a reload. It starts at -1, then comes from the
	 * chosen entry or from the AddNewPatient result.
	 */
	private long customRelativeId = -1;

	/**
	 * Entry text to look for, ignoring case, when reselecting after a reload.
	 */
	private String customMsg = "";

	private int check = 0;

	/**
	 * Loader created afresh in each onResume; the watcher task there polls its status.
	 */
	private AsyncTaskHandler.LoadSpinnerList relativLoader;

	Spinner relatives;

	/**
	 * Discounted price worked out in the continue handler and read later by the dialog's confirm
	 * button.
	 */
	private Double amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_book_appointment));
		setContentView(R.layout.activity_select_patient);
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Select Patient Screen");
		phpDetailsDiv = (LinearLayout) findViewById(R.id.phpDetailsDiv);
		doctorDetailsDiv = (LinearLayout) findViewById(R.id.doctorDetailsDiv);
		txtCharges = (TextView) findViewById(R.id.Charges);
		booking = (Appointment) getIntent().getSerializableExtra("booking");
		continueBooking = (Button) findViewById(R.id.continue_for_booking);
		pl = (RelativeLayout) findViewById(R.id.pl);
		mainDiv = (ScrollView) findViewById(R.id.mainDiv);
		phpName = (TextView) findViewById(R.id.phpName);
		ll_max_id = (LinearLayout) findViewById(R.id.ll_max_id);
		maxId = (TextView) findViewById(R.id.maxId);
		this.mState = 1;
		age_check = getIntent().getIntExtra("AGE_CHECK", 0);
		supportInvalidateOptionsMenu();
		// Without a booking nothing can be shown, so the screen reports the error and closes. The
		// return keeps the code below from using the null booking.
		if (booking == null) {
			ErrorHandler.showApponitmentNotFoundError(this);
			finish();
			return;
		}
		// Packages and doctor visits share one layout, and only the matching detail section is
		// made visible. initDoctorDetails must run before setPrice below, because it stores the
		// speciality id that the fee lookup sends.
		if (booking.isPhp()) {
			txtCharges.setText("PACKAGE CHARGES");
			initPhpDetails();
		} else {
			initDoctorDetails();
		}
		try {
			// Fetches the hospital name off the main thread into the hospitalName field, then
			// writes it to the view on the main thread. An exception thrown while starting the
			// task is only logged.
			new AsyncTask<Void, Integer, String>() {
				@Override
				protected void onPreExecute() {

					hospitalName = "";
				}

				@Override
				protected String doInBackground(Void... params) {

					HospitalsServices hospitalsServices = new HospitalsServices();
					hospitalName = hospitalsServices.getHospitalById(booking.getHospitalId());

					return "You are at PostExecute";
				}

				@Override
				protected void onPostExecute(String result) {
					TextView hospName = (TextView) findViewById(R.id.hospital_name);
					hospName.setText(hospitalName);
				}

			}.execute();
		} catch (Exception exception) {
			Log.d("Background Task", exception.toString());
		}
		// Rounds to whole rupees for display; for example, 499.5 becomes 500 and 499.4 becomes
		// 499.
		int total = (int) Math.round(booking.getAmount());
		tvAmount = (TextView) findViewById(R.id.amount);
		tvAmount.setText("\u20b9 " + total);

		// A doctor booking with no positive amount gets its fee fetched; packages keep the amount
		// they came with.
		if (booking.getAmount() <= 0 && !booking.isPhp()) {
			setPrice(tvAmount, booking);
		}
		relatives = (Spinner) findViewById(R.id.relatives);
		relatives.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Entry ids act as markers: -1 means no relation chosen and blocks continuing, -2
				// is the add-new entry, and zero or more is a real relative.
				MapModel sm = (MapModel) relatives.getSelectedItem();
				if (sm.getId() == -1) {
					continueBooking.setEnabled(false);
					isFirstTime = true;
					ll_max_id.setVisibility(View.GONE);
				}
				if (sm.getId() == -2) {
					ll_max_id.setVisibility(View.GONE);
					continueBooking.setEnabled(false);
					Intent intent = new Intent(SelectPatient.this, AddNewPatient.class);
					intent.putExtra("booking", booking);
					RocqAnalytics.initialize(SelectPatient.this);
					RocqAnalytics.trackEvent("Add new member", new ActionProperties("source", "Select patient"),
							Position.CENTER);
					FlurryAgent.logEvent("Add new member");
					// Request code 101 is what onActivityResult checks before it picks up the new
					// member's name and id.
					if (Util.isNetworkAvailable(SelectPatient.this)) {
						if (isFirstTime) {
							SelectPatient.this.startActivityForResult(intent, 101);
							isFirstTime = false;
						} else {
							isFirstTime = true;

						}

					} else {
						ErrorHandler.networkFailedError(SelectPatient.this);
					}

				}
				// Remembers the chosen entry so it can be reselected after a reload, then fetches
				// the relative. Continue is enabled here, disabled while the loader runs, and
				// enabled again when it finishes.
				if (sm.getId() >= 0) {
					customRelativeId = sm.getRelationId();
					customMsg = sm.getMsg();
					ll_max_id.setVisibility(View.VISIBLE);
					continueBooking.setEnabled(true);
					isFirstTime = true;
					new RelativLoader(sm) {
						@Override
						protected void onPostExecute(AppUser result) {
							super.onPostExecute(result);
							// A null result (no relative found) hides the max id row and reaches
							// the reload below.
							myMaxId = result == null ? "" : result.getMaxId();
							if (myMaxId.equalsIgnoreCase("")) {
								ll_max_id.setVisibility(View.GONE);
							} else {
								ll_max_id.setVisibility(View.VISIBLE);
								maxId.setText(myMaxId);
							}
							// If the fetch stored no relative on the booking, a second load starts
							// for the same entry.
							if (booking.getRelative() == null) {

								new RelativLoader(this.sm).execute();
							}

							if (customMsg == null)
								customMsg = "";

							// Reselects each entry whose relation id matches and whose text
							// contains customMsg, ignoring case, so the last match wins. An empty
							// customMsg matches every entry with that relation id.
							for (int i = 0; i < listMapModel.size(); i++) {
								MapModel refreshMapModel = listMapModel.get(i);
								if ((refreshMapModel.getRelationId() == (customRelativeId))
										&& refreshMapModel.getMsg().toUpperCase()
												.contains(customMsg.toUpperCase())) {
									MaxLog.i("onclick customRelativeId------->" + customRelativeId);
									MaxLog.i("onclick customMsg------->" + customMsg);
									relatives.setSelection(i);
								}
							}

						}

					}.execute();

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Both kinds show the date as day, short month, year and weekday on the first line.
		// Package slots then show only a start time, while doctor slots show start-end.
		TextView timeSlot = (TextView) findViewById(R.id.time_slot);
		if (booking.isPhp()) {
			timeSlot.setText(new SimpleDateFormat("dd MMM yyyy, EEE").format(booking.getBookingDate()) + "\n"
					+ booking.getTimeSlot().getTimeStart());
		} else {
			timeSlot.setText(new SimpleDateFormat("dd MMM yyyy, EEE").format(booking.getBookingDate()) + "\n"
					+ booking.getTimeSlot().getTimeStart() + "-" + booking.getTimeSlot().getTimeEnd());
		}

		Button edit_hospital = (Button) findViewById(R.id.edit_hospital);
		Button editDateTime = (Button) findViewById(R.id.edit_data_time_slot);
		// Shared by both edit buttons. A doctor booking reopens date selection with
		// FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of that screen comes to the top and the
		// screens above it close. A package booking simply goes back.
		View.OnClickListener onclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!booking.isPhp()) {
					Intent intent = new Intent(SelectPatient.this, BookAppointmentSelectDate.class);
					intent.putExtra("booking", booking);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					RocqAnalytics.initialize(SelectPatient.this);
					RocqAnalytics.trackEvent("edit hospital or date ", new ActionProperties("source", "Select patient",
							"booking date", booking.getBookingDate(), "booking time", booking.getTimeSlot(),
							"hospital name", booking.getHospitalName()), Position.CENTER);
					Map<String, String> evMap = new HashMap<String, String>();
					evMap.put("booking date", booking.getBookingDate().toString());
					evMap.put("booking time", booking.getTimeSlot().toString());
					evMap.put("hospital name", booking.getHospitalName());
					FlurryAgent.logEvent("edit hospital or date ", evMap);
					// Analytics are logged before the network check, so the event is recorded even
					// when navigation is refused.
					if (Util.isNetworkAvailable(SelectPatient.this)) {

						startActivity(intent);
					} else {
						ErrorHandler.networkFailedError(SelectPatient.this);
					}
				} else {
					onBackPressed();
				}
			}
		};
		editDateTime.setOnClickListener(onclickListener);
		edit_hospital.setOnClickListener(onclickListener);

		// Unlike the spinner's add-new entry, this button starts AddNewPatient without asking for
		// a result, so onActivityResult does not preselect a member added this way.
		Button addNewMemberBtn = (Button) findViewById(R.id.add_new_member);
		addNewMemberBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectPatient.this, AddNewPatient.class);
				intent.putExtra("booking", booking);
				RocqAnalytics.initialize(SelectPatient.this);
				RocqAnalytics.trackEvent("Add new member", new ActionProperties("source", "Select patient"),
						Position.CENTER);
				FlurryAgent.logEvent("Add new member");
				if (Util.isNetworkAvailable(SelectPatient.this)) {

					startActivity(intent);
				} else {
					ErrorHandler.networkFailedError(SelectPatient.this);
				}

			}
		});

		continueBooking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isNetworkAvailable(SelectPatient.this)) {
					MapModel model = (MapModel) relatives.getSelectedItem();
					// validateSpinners runs only after the network check passes, and it shows its
					// own error when it fails.
					if (validateSpinners()) {
						if (age_check != 1) {
							// The discount is a percentage: an amount of 1000 with a discount of
							// 30 gives 1000 - 1000*30/100 = 700.0. That figure is shown in a
							// non-cancelable dialog, which must be confirmed before
							// DetailConfirmation opens with it.
							if (model.getDiscount() > 0) {
								String msg;
								amount = booking.getAmount()
										- (booking.getAmount() * model.getDiscount() / 100.00);
								msg = "The senior citizen discount of " + model.getDiscount()
										+ "% is applicable on this booking. The amount to be paid would be Rs "
										+ amount + ". Kindly carry valid age proof.";
								// Any exception from building or showing the dialog is printed,
								// and the user stays on this screen.
								try {
									AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SelectPatient.this);
									alertBuilder.setCancelable(false);
									alertBuilder.setTitle("Senior Citizen Discount").setMessage(msg)
											.setPositiveButton(android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															Intent intent = new Intent(SelectPatient.this,
																	DetailConfirmation.class);
															intent.putExtra("AGE_CHECK", 2);
															intent.putExtra("booking", booking);
															intent.putExtra("FIXED_AMOUNT", amount);
															RocqAnalytics.initialize(SelectPatient.this);
															RocqAnalytics.trackEvent("confirm booking",
																	new ActionProperties("source", "Select patient",
																			"booking date", booking.getBookingDate(),
																			"booking time", booking.getTimeSlot(),
																			"doctor name", booking.getDoctorName(),
																			"hospital name", booking.getHospitalName()),
																	Position.CENTER);
															Map<String, String> evMap = new HashMap<String, String>();
															evMap.put("booking date",
																	booking.getBookingDate().toString());
															evMap.put("booking time",
																	booking.getTimeSlot().toString());
															evMap.put("doctor name", booking.getDoctorName());
															evMap.put("hospital name", booking.getHospitalName());
															FlurryAgent.logEvent("confirm booking", evMap);
															startActivity(intent);

														}
													})
											.setIcon(R.drawable.ic_launcher).show();

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// With no discount, the stored amount is passed on unchanged as
								// FIXED_AMOUNT.
								Intent intent = new Intent(SelectPatient.this, DetailConfirmation.class);
								intent.putExtra("booking", booking);
								intent.putExtra("AGE_CHECK", 2);
								intent.putExtra("FIXED_AMOUNT", booking.getAmount());
								RocqAnalytics.initialize(SelectPatient.this);
								RocqAnalytics.trackEvent("confirm booking",
										new ActionProperties("source", "Select patient", "booking date",
												booking.getBookingDate(), "booking time", booking.getTimeSlot(),
												"doctor name", booking.getDoctorName(), "hospital name",
												booking.getHospitalName()),
										Position.CENTER);
								Map<String, String> evMap = new HashMap<String, String>();
								evMap.put("booking date", booking.getBookingDate().toString());
								evMap.put("booking time", booking.getTimeSlot().toString());
								evMap.put("doctor name", booking.getDoctorName());
								evMap.put("hospital name", booking.getHospitalName());
								FlurryAgent.logEvent("confirm booking", evMap);
								startActivity(intent);
							}
						} else {
							// With AGE_CHECK 1 the discount branch is skipped entirely and
							// AGE_CHECK 0 is sent onward.
							Intent intent = new Intent(SelectPatient.this, DetailConfirmation.class);
							intent.putExtra("booking", booking);
							intent.putExtra("AGE_CHECK", 0);
							intent.putExtra("FIXED_AMOUNT", booking.getAmount());
							RocqAnalytics.initialize(SelectPatient.this);
							RocqAnalytics.trackEvent("confirm booking",
									new ActionProperties("source", "Select patient", "booking date",
											booking.getBookingDate(), "booking time", booking.getTimeSlot(),
											"doctor name", booking.getDoctorName(), "hospital name",
											booking.getHospitalName()),
									Position.CENTER);
							Map<String, String> evMap = new HashMap<String, String>();
							evMap.put("booking date", booking.getBookingDate().toString());
							evMap.put("booking time", booking.getTimeSlot().toString());
							evMap.put("doctor name", booking.getDoctorName());
							evMap.put("hospital name", booking.getHospitalName());
							FlurryAgent.logEvent("confirm booking", evMap);
							startActivity(intent);
						}
					}

				} else {
					ErrorHandler.networkFailedError(SelectPatient.this);
				}
			}

		});

	}

	/**
	 * Fetches the doctor fee for the booking's doctor, hospital and speciality in the background
	 * and stores it on book; a null fee becomes 0.0. The view then shows the rounded fee only when
	 * it is above zero and is left blank otherwise. Package bookings are skipped both before and
	 * after the fetch.
	 */
	public void setPrice(final TextView textView, final Appointment book) {
		if (!book.isPhp()) {
			new AsyncTask<Void, Integer, Double>() {
				@Override
				protected Double doInBackground(Void... params) {
					DoctorsService ds = new DoctorsService();
					return ds.getDoctorFee(book.getDoctorId(), book.getHospitalId(), book.getSpecialityId());
				}

				@Override
				protected void onPostExecute(Double amount) {
					super.onPostExecute(amount);
					if (!book.isPhp()) {
						if (amount != null)
							book.setAmount(amount);
						else
							book.setAmount(0.0);
						int total = (int) Math.round(book.getAmount());
						if (book.getAmount() > 0) {
							textView.setText("\u20b9 " + String.valueOf(total));
						} else {
							textView.setText("");
						}
					}
				}
			}.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the relatives spinner every time the screen resumes, so the list is fresh after
		// returning from AddNewPatient. The override copies the entries into listMapModel and
		// reselects the remembered member.
		relativLoader = new AsyncTaskHandler.LoadSpinnerList(relatives, this, Constants.LIST_SPINNER_FLAGE_RELATIVES,
				true) {
			@Override
			protected void onPostExecute(List<MapModel> list) {
				super.onPostExecute(list);
				listMapModel = new ArrayList<MapModel>();
				listMapModel.clear();
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						listMapModel.add(new MapModel(list.get(i).getId(), list.get(i).getMsg(),
								list.get(i).getDiscount(), list.get(i).getRelationId()));
						MaxLog.i("discount are -->" + list.get(i).getDiscount());
					}
				}
				MaxLog.i("total relative count[" + relatives.getCount() + "]");
				// The value 777 is replaced by the relation id of the second-to-last entry; for
				// example, a list of five entries gives index 3.
				if (customRelativeId == 777)

					customRelativeId = listMapModel.get(listMapModel.size() - 2).getRelationId();
				for (int i = 0; i < listMapModel.size(); i++) {
					MapModel refreshMapModel = listMapModel.get(i);
					// Matching ignores case and all spaces. For example, a customMsg of "New
					// Member" becomes "NEWMEMBER", which is found inside an entry "new member
					// (son)" normalised to "NEWMEMBER(SON)".
					String custname = customMsg.toUpperCase().trim().replaceAll(" ", "");
					String refreshname = refreshMapModel.getMsg().toUpperCase().trim().replaceAll(" ", "");
					MaxLog.d("custname :" + custname + " |||  refresh name " + refreshname);
					if (refreshMapModel.getRelationId() == (customRelativeId) && refreshname.contains(custname)) {
						MaxLog.i("onResume customRelativeId------->" + customRelativeId);
						MaxLog.i("onResume customMsg------->" + customMsg);
						relatives.setSelection(i);

					}
				}

			}
		};

		relativLoader.execute();

		// Fetches the fee again on resume when the booking still has no positive doctor fee.
		if (booking.getAmount() <= 0 && !booking.isPhp()) {
			setPrice(tvAmount, booking);
		}
		// Hides the content behind the pl view until relativLoader finishes. AsyncTask marks a
		// task FINISHED only after its onPostExecute returns, so the content reappears after the
		// spinner has been filled and reselected.
		new AsyncTask<AsyncTask, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pl.setVisibility(View.VISIBLE);
				mainDiv.setVisibility(View.GONE);
			}

			@Override
			protected Boolean doInBackground(AsyncTask... params) {
				AsyncTask task = params[0];
				// Polls every 100 ms on a background thread; an interrupt is printed and polling
				// carries on.
				while (task.getStatus() != Status.FINISHED) {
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
				pl.setVisibility(View.GONE);
				mainDiv.setVisibility(View.VISIBLE);
			}

		}.execute(relativLoader);
	}

	/**
	 * Looks up the hospital name on the calling thread and writes it to the view, whereas onCreate
	 * does the same lookup in a background task.
	 */
	public void initHospital() {
		HospitalsServices hospitalsServices = new HospitalsServices();

		String hospital = hospitalsServices.getHospitalById(booking.getHospitalId());

		TextView hospName = (TextView) findViewById(R.id.hospital_name);
		hospName.setText(hospital);
	}

	public void initDoctorDetails() {
		doctorDetailsDiv.setVisibility(View.VISIBLE);
		phpDetailsDiv.setVisibility(View.GONE);
		// Without a doctor, only the section visibility changes. Otherwise the first listed
		// speciality, or 0 when there is none, becomes the booking's speciality id, which setPrice
		// sends to the fee lookup.
		Doctor d = booking.getDoctor();
		if (d != null) {
			TextView doctorName = (TextView) findViewById(R.id.doctorName);
			doctorName.setText(d.getFirstName() + " " + d.getLastName());
			List<Speciality> listSpec = d.getSpecialites();
			long specialityId = 0;
			if (listSpec != null && listSpec.size() > 0) {
				specialityId = listSpec.get(0).getId();
			}
			booking.setSpecialityId(specialityId);

			TextView desiignationAndSpeciality = (TextView) findViewById(R.id.desiignation_and_Speciality);
			desiignationAndSpeciality.setText(d.getDesignation() + " (" + d.getDepartment() + ")");
			ImageView profPic = (ImageView) findViewById(R.id.doctorPic);
			// The image path is appended to Constants.base_domain before loading.
			Util.setBmpRound(Constants.base_domain + d.getDoctorImageMedium(), profPic);
			// The favourite marker is only shown here and never hidden.
			if (d.isFvt()) {

				isFavourites = (ImageView) findViewById(R.id.isFavourites);
				isFavourites.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Shows the package name with its gender and rounded price on a second line; for example, an
	 * amount of 1499.5 gives "(Male ₹ 1500)". Any gender other than Constants.MALE is shown as
	 * Female.
	 */
	public void initPhpDetails() {
		int total = (int) Math.round(booking.getAmount());

		doctorDetailsDiv.setVisibility(View.GONE);
		phpDetailsDiv.setVisibility(View.VISIBLE);
		phpName.setText(booking.getPhpName() + "\n("
				+ (Constants.MALE == booking.getPhpGender() ? "Male" : "Female") + " \u20b9 "
				+ total + ")");

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onNavigateUp() {
		onBackPressed();
		return true;
	};

	/**
	 * Starts the analytics screen and session here; onStop ends both, so they stay paired with the
	 * screen being visible.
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
	 * Returns true only when a real entry is chosen and, if AGE_CHECK was 1, the relative that
	 * RelativLoader stored on the booking is 18 or older. Each failure shows its own error.
	 */
	private boolean validateSpinners() {
		boolean valid = false;

		MapModel model = (MapModel) relatives.getSelectedItem();
		if (model.getId() == -1) {
			ErrorHandler.relationNotSelected(this);
		} else if ((age_check == 1) && (booking.getRelative().getAge() < 18)) {
			ErrorHandler.ageLessThan18(this);
		} else {
			valid = true;
		}

		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request 101 from the spinner's add-new entry is handled. The returned name becomes
		// customMsg and the id becomes customRelativeId, which onResume uses to select the new
		// member, since onResume runs after this callback.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 101:
				check = 0;
				customRelativeName = intent.getStringExtra("relativename");

				customRelativeId = intent.getLongExtra("relativeId", -1);
				MaxLog.i("onActivityResult customRelativeName------->" + customRelativeName);
				MaxLog.i("onActivityResult customRelativeName------->" + customRelativeId);
				MaxLog.i("onActivityResult customRelativeName------->" + customRelationNewName);
				customMsg = customRelativeName;
				String combinedName = customRelativeName + " ( " + customRelationNewName + " ) ";
				MaxLog.i("onActivityResult combinedName------->" + combinedName);

				break;
			}
		}
	}

	/**
	 * Loads the AppUser for a spinner entry's id and, from the background thread, stores the id,
	 * the entry text and the user on the shared booking. A non-cancelable progress dialog and a
	 * disabled continue button cover the load. onPostExecute re-enables continue even when no user
	 * came back.
	 */
	public class RelativLoader extends AsyncTask<Void, Integer, AppUser> {
		MapModel sm;
		private ProgressDialog progressBar;

		public RelativLoader(MapModel sm) {
			super();
			this.sm = sm;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar = new ProgressDialog(SelectPatient.this);
			progressBar.setCancelable(false);
			progressBar.setMessage("Loading Data......");
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.setCanceledOnTouchOutside(false);
			try {
				progressBar.show();
			} catch (Exception e) {
			}
			continueBooking.setEnabled(false);
		}

		@Override
		protected AppUser doInBackground(Void... params) {

			UserService uService = new UserService();
			AppUser relative = uService.getAppUserById(sm.getId());
			// These are written whether or not the lookup returned a user; the listener's override
			// checks booking.getRelative() to decide whether to load again.
			booking.setRelativeId(sm.getId());
			booking.setRelativeName(sm.getMsg());
			booking.setRelative(relative);
			return relative;
		}

		@Override
		protected void onPostExecute(AppUser result) {
			super.onPostExecute(result);
			continueBooking.setEnabled(true);

			if (result != null) {

				// For a package whose gender differs from the relative's, the price is taken from
				// getPriceByGender for the relative's gender. The name, amount, discount percent
				// and max id are then refreshed; a matching gender leaves everything unchanged.
				if (booking.isPhp() && booking.getPhpGender() != result.getGender()) {
					booking.setAmount(booking.getPriceByGender().get(result.getGender()));
					booking.setPhpGender(result.getGender());
					int total = (int) Math.round(booking.getAmount());
					phpName.setText(booking.getPhpName() + "\n("
							+ (Constants.MALE == booking.getPhpGender() ? "Male" : "Female") + " \u20b9 "
							+ total + ")");
					tvAmount.setText("\u20b9 " + total);
					double discountPercent = result.getDiscount();
					booking.setDiscountPercent(discountPercent);
					myMaxId = result.getMaxId();
					if (myMaxId.equalsIgnoreCase("")) {
						ll_max_id.setVisibility(View.GONE);
					} else {
						ll_max_id.setVisibility(View.VISIBLE);
						maxId.setText(myMaxId);
					}

				}
			}
			// Any exception from dismissing is ignored, matching the guarded show in onPreExecute.
			try {
				progressBar.dismiss();
			} catch (Exception e) {
			}

		}
	}

}
