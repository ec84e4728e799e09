/*
 * Shows one doctor passed in through the launching intent, lets the user pick a hospital and a
 * date, and sends name, phone and email as an appointment request by HTTP GET. onCreate reads the
 * doctor and extras, binds the views, starts loading the hospital spinner and wires the send
 * button. The button runs checkValidation, then a network check, then submitForm. submitForm
 * rejects dates earlier than the activity's creation time and otherwise builds the query in a
 * background task, reading the spinner through getSelectedHospital and the picker through
 * getDateFromDatePicket. Analytics sessions open in onStart and close in onStop.
 */
package com.garrirel.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.HttpServiceHandler;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.Doctor;
import com.garrirel.model.MapModel;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.Util;
import com.garrirel.util.Validation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OfflineDoctor extends BaseActivity1 {

	private TextView docName, designation, department;
	private ImageView doctorPic, isFavourites;
	private Doctor doctor;
	private RelativeLayout pl;
	private Spinner hospitalDropdown;
	private ScrollView scrollViewofflinedoctor;
	private AlertDialog.Builder alertMsg;
	private DatePicker appointmentDate;
	private Button sendquery;
	private long hospitalId;
	private boolean isFvtFlage = false;
	private EditText patientName, mobileNo, emailId;

	/**
	 * Captured once, when the instance is created, so the reference point for rejecting past dates
	 * does not move while the screen stays open.
	 */
	long currentTime = System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_offline_doctor));
		setContentView(R.layout.activity_offline_doctor);
		RocqAnalytics.initialize(this); /* Tracking screen */
		RocqAnalytics.trackScreen("Doctor Offline Screen");
		Bundle extras = getIntent().getExtras();
		// The doctor is required: without it an error with the finish option is shown and onCreate
		// returns before any view is bound or the button is wired.
		doctor = (Doctor) getIntent().getExtras().getSerializable("doctor");
		if (doctor == null) {
			ErrorHandler.showMsg("Error", "Not able to find doctor", OfflineDoctor.this, getIntent(),
					ErrorHandler.FINISHE_INTENT);
			return;
		}
		isFvtFlage = getIntent().getExtras().getBoolean("isAllFvt", false);
		// Defaults to 0 when the caller passed no hospital; the value is handed to the spinner
		// loader below.
		hospitalId = extras.getLong("hospitalId", 0l);
		doctorPic = (ImageView) this.findViewById(R.id.doctorPic);
		isFavourites = (ImageView) this.findViewById(R.id.isFavourites);
		hospitalDropdown = (Spinner) this.findViewById(R.id.hospital_dropdown);
		docName = (TextView) findViewById(R.id.textViewDocName);
		patientName = (EditText) findViewById(R.id.editTextPatientName);
		mobileNo = (EditText) findViewById(R.id.editTextMobileNo);
		emailId = (EditText) findViewById(R.id.editTextEmailId);
		scrollViewofflinedoctor = (ScrollView) findViewById(R.id.sVofflinedoctor);
		appointmentDate = (DatePicker) this.findViewById(R.id.appointment_date);
		designation = (TextView) this.findViewById(R.id.designation);
		department = (TextView) this.findViewById(R.id.department);

		// Fills the spinner in the background from the doctor id and the id of the first
		// speciality, so the doctor must have at least one speciality. Until the load finishes,
		// getSelectedHospital returns 0.
		AsyncTaskHandler.LoadSpinnerMap loadHospitals = new AsyncTaskHandler.LoadSpinnerMap(hospitalDropdown,
				OfflineDoctor.this, doctor.getDoctorId(), doctor.getSpecialites().get(0).getId(),
				hospitalId, Constants.SPINNER_FLAGE_HOSPITAL_BY_DOCTOR);
		loadHospitals.execute();

		docName.setText(doctor.getFirstName() + " " + doctor.getLastName());
		designation.setText(doctor.getDesignation());
		department.setText(doctor.getDepartment());

		Util.setBmpRound(Constants.base_domain + doctor.getDoctorImageMedium(), doctorPic);

		// The marker shows if the doctor is a favourite or the caller flagged the whole list as
		// favourites; otherwise the layout's own visibility stays.
		if (doctor.isFvt() || isFvtFlage) {
			isFavourites.setVisibility(View.VISIBLE);
		}

		sendquery = (Button) findViewById(R.id.sendquery);

		sendquery.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Validation runs before the connectivity check, so bad input is reported even
				// when offline.
				if (checkValidation()) {
					if (Util.isNetworkAvailable(OfflineDoctor.this)) {
						submitForm();
					} else
						ErrorHandler.networkFailedError(OfflineDoctor.this);
				} else {
					ErrorHandler.showValidationFailedError(OfflineDoctor.this);
				}
			}
		});

	}

	private boolean checkValidation() {
		// Each validator runs even after an earlier one fails, because there is no short-circuit,
		// and the result is false if any of them fails.
		boolean ret = true;
		if (!Validation.isValidateName(patientName, true, true))
			ret = false;
		if (!Validation.isValidatePhoneNoFor10Digits(mobileNo, true))
			ret = false;
		if (!Validation.isEmailAddress(emailId, true))
			ret = false;
		return ret;
	}

	private void submitForm() {
		Date dateFromDatePicket = getDateFromDatePicket(appointmentDate);
		long timeFromPicker = dateFromDatePicket.getTime();
		// The Calendar keeps the current time of day. Picking today therefore gives a moment
		// slightly after currentTime and passes, while yesterday lands about a day earlier and is
		// rejected.
		if (timeFromPicker >= currentTime) {
			new AsyncTask<Void, Integer, Boolean>() {
				// Runs off the main thread. User text goes through Uri.encode so spaces or '&'
				// cannot split the query. A missing hospital, doctor or user becomes 0. The date
				// uses yyyy-MM-dd with an English locale, so month index 2 from the picker prints
				// as 03.
				@Override
				protected Boolean doInBackground(Void... params) {
					// Sending request through GET method
					String url = Constants.offlinedoctor + "?hospitalId=" + getSelectedHospital() + "&docId="
							+ (doctor != null ? doctor.getDoctorId() : 0) + "&userId="
							+ (Constants.appUser != null ? Constants.appUser.getAppUserId() : 0) + "&appointmentDate="
							+ new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(getDateFromDatePicket(appointmentDate))
							+ "&patientName=" + Uri.encode(patientName.getText().toString()) + "&contactNo="
							+ Uri.encode(mobileNo.getText().toString()) + "&email="
							+ Uri.encode(emailId.getText().toString()) + Constants.ampersant
							+ Constants.versionConstant + Constants.versionName;

					// parseBoolean is true only for "true", ignoring case. trim lets "true\n"
					// count as true, and any other reply is false.
					HttpServiceHandler httpservicehandler = new HttpServiceHandler();
					// The server answers "true" once it has taken the request.
					return Boolean.parseBoolean(httpservicehandler.httpGetAsString(url).trim());
				}

				@Override
				protected void onPostExecute(Boolean sent) {
					// On failure the screen stays open so the user can resend; only the success
					// message carries the finish option.
					if (!sent) {
						ErrorHandler.showBookingFailedError(OfflineDoctor.this);
						return;
					}
					ErrorHandler
							.showMsg(
									"Thank You",
									"Your request has been submitted successfully. You'll be contacted soon for the booking of an appointment.",
									OfflineDoctor.this, null, ErrorHandler.FINISHE_INTENT);
				}
			}.execute();

		} else {
			// No request is sent for a date earlier than currentTime.
			ErrorHandler.showMsg(OfflineDoctor.this, "Warning!", "Previous date not valid");
			System.out.println("Previous date not valid");
		}

	}

	@SuppressWarnings("deprecation")
	public Date getDateFromDatePicket(DatePicker datePicker) {
		// getMonth is 0-based, the same as Calendar.set expects, so no shift is needed.
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		return calendar.getTime();
	}

	public long getSelectedHospital() {
		// getSelectedItem is null while the spinner is still empty, and 0 is returned in that
		// case.
		MapModel mm = (MapModel) hospitalDropdown.getSelectedItem();
		return (mm != null ? mm.getId() : 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar home button closes the screen; the event is still passed on to super.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		RocqAnalytics.startScreen(this); /* Tracking screen */
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		RocqAnalytics.stopScreen(this); /* Tracking screen */
		FlurryAgent.onEndSession(this);
	}
}
