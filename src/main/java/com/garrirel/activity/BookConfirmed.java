/*
 * Shows a confirmed booking passed in the "booking" extra. It renders either a PHP package view or
 * a doctor view, then the hospital name and the time slot. It also asks the map fragment for a map
 * and, once the map is ready, loads the hospital's location onto it. Tapping the important-notes
 * text logs the booking to Rocq and Flurry and opens ImportantNotes when online. onCreate also
 * tries to add a calendar event for the booking. Both back and up navigation return to
 * DrawerActivity rather than the previous screen.
 */
package com.garrirel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.Appointment;
import com.garrirel.model.Doctor;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxSharedPreferences;
import com.garrirel.util.Util;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * To show confirmation for appointment and doctor detail
 */
public class BookConfirmed extends BaseActivity1 implements OnMapReadyCallback {
	private TextView headerMsg;
	private GoogleMap googleMap;
	/**
	 * Deserialized from the "booking" extra in onCreate and used right away, so launching without
	 * that extra throws in onCreate.
	 */
	private Appointment booking;
	private LinearLayout phpDiv, docDiv;
	private TextView amount;
	private MaxSharedPreferences sharedPreference;
	private long endMillis;
	private long startMillis;
	private long myCustomEventID;
	private String timeEnd;
	private String timeStart;
	public int mState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_book_appointment));
		setContentView(R.layout.activity_book_confirmed);
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Book Confirm Screen");

		sharedPreference = MaxSharedPreferences.getInstance(this);

		phpDiv = (LinearLayout) findViewById(R.id.phpDetailsDiv);
		docDiv = (LinearLayout) findViewById(R.id.docDetailDiv);

		// These flags must be read before initDoctorDetail runs, because that method decides from
		// them which payment dialog to show.
		isPayAtHospital = getIntent().getBooleanExtra("isPayAtHospital", false);
		isPayNow = getIntent().getBooleanExtra("isPayNow", false);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// onMapReady is delivered later and reads booking, which is assigned a few lines below.
		mapFragment.getMapAsync(this);

		headerMsg = (TextView) findViewById(R.id.headerMsg);
		booking = (Appointment) getIntent().getSerializableExtra("booking");
		mState = 1;
		supportInvalidateOptionsMenu();

		TextView patientName = (TextView) findViewById(R.id.patientNameAndRelation);
		patientName.setText(booking.getRelativeName());

		// isPhp chooses between the package view and the doctor view; both views share headerMsg.
		if (booking.isPhp()) {
			initPhpDetail();
		} else {
			initDoctorDetail();
		}

		initGoogleMap();

		TextView hospitalName = (TextView) findViewById(R.id.hospitalName);
		hospitalName.setText(booking.getHospitalName());

		TextView timeSlot = (TextView) findViewById(R.id.timeSlot);
		// PHP bookings show only the start time, while doctor bookings show "start-end". The date
		// line uses the "dd MMM yyyy, EEE" pattern in both cases.
		if (booking.isPhp()) {
			timeSlot.setText(new SimpleDateFormat("dd MMM yyyy, EEE").format(booking.getBookingDate()) + "\n" + booking.getTimeSlot().getTimeStart());

		} else {
			timeSlot.setText(new SimpleDateFormat("dd MMM yyyy, EEE").format(booking.getBookingDate()) + "\n" + booking.getTimeSlot().getTimeStart()
					+ "-" + booking.getTimeSlot().getTimeEnd());
		}
		TextView tVimpnotes = (TextView) findViewById(R.id.tVimpnotes);
		tVimpnotes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Launch notes
				Intent myintent = new Intent(BookConfirmed.this, ImportantNotes.class);
				myintent.putExtra("booking", booking);
				// With CLEAR_TOP, an ImportantNotes instance already in the back stack is reused,
				// and the activities above it are cleared.
				myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				RocqAnalytics.initialize(BookConfirmed.this);
				RocqAnalytics.trackEvent("confirm booking", new ActionProperties("source", "Booking Confirmed", "booking date", booking.getBookingDate(), "booking time", booking.getTimeSlot(), "doctor name", booking.getDoctorName(), "hospital name", booking.getHospitalName(), "phone no", booking.getPhone(), "email", booking.getEmail()), Position.CENTER);

				Map<String, String> evMap = new HashMap<>();
				evMap.put("booking date", booking.getBookingDate().toString());
				evMap.put("booking time", booking.getTimeSlot().toString());
				evMap.put("doctor name", booking.getDoctorName());
				evMap.put("hospital name", booking.getHospitalName());
				evMap.put("phone no", booking.getPhone());
				evMap.put("email", booking.getEmail());

				// log Event
				FlurryAgent.logEvent("confirm booking", evMap);

				if (Util.isNetworkAvailable(BookConfirmed.this)) {
					startActivity(myintent);
				} else {
					ErrorHandler.networkFailedError(BookConfirmed.this);
				}

			}
		});

		// A failure to create the calendar event is printed and ignored, so the confirmation
		// screen still shows.
		try {
			Util.createCalenderEvent(booking, this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean onNavigateUp() {
		Intent myintent = new Intent(this, DrawerActivity.class);
		myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myintent);
		return true;
	}

	@Override
	public void onBackPressed() {
		Intent myintent = new Intent(this, DrawerActivity.class);
		myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myintent);
	}

	/**
	 * show <code>phpDetail</code>
	 */
	public void initPhpDetail() {
		docDiv.setVisibility(View.GONE);
		phpDiv.setVisibility(View.VISIBLE);

		TextView phpName = (TextView) findViewById(R.id.phpName);
		phpName.setText(booking.getPhpName());

		headerMsg.setText(getResources().getString(R.string.activity_php_confirmed));
	}

	/**
	 * Taken from the launching intent; they only affect the doctor view.
	 */
	private boolean isPayAtHospital, isPayNow;

	/**
	 * show <code>doctorDetail</code>
	 */
	public void initDoctorDetail() {
		docDiv.setVisibility(View.VISIBLE);
		phpDiv.setVisibility(View.GONE);

		headerMsg.setText(getResources().getString(R.string.activity_booking_confirmed));

		TextView doctorName = (TextView) findViewById(R.id.doctorName);
		doctorName.setText(booking.getDoctorName());

		Doctor doctor = booking.getDoctor();
		// Without a Doctor object, the designation and department text keeps whatever the layout
		// gives it.
		if (doctor != null) {
			TextView dptAndSpeciality = (TextView) findViewById(R.id.dptAndSpeciality);
			dptAndSpeciality.setText(doctor.getDesignation() + "(" + doctor.getDepartment() + ")");
		}

		// The two checks are independent, so both dialogs appear if both extras were true.
		if (isPayAtHospital) {
			ErrorHandler.showDialogWhenPayAtHospitalConfirm(this);

		}
		if (isPayNow) {

			ErrorHandler.showDialogWhenPayNowConfirm(this);
		}

	}

	protected void onResume() {
		super.onResume();

	}

	private void initGoogleMap() {
		if (googleMap != null) {

		}
	}

	protected void onStart() {
		super.onStart();
		// Using Rocq and Flurry to capture events
		RocqAnalytics.startScreen(this);
		FlurryAgent.onStartSession(this, this.getResources().getString(R.string.flurry_key));

	}

	protected void onStop() {
		super.onStop();
		// Using Rocq and Flurry to capture events
		RocqAnalytics.stopScreen(this);
		FlurryAgent.onEndSession(this);

	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Loads the location of the booked hospital onto the map supplied by the fragment.
		new AsyncTaskHandler.GoogleMapForHospitalNew(BookConfirmed.this,booking.getHospitalId(), map).execute();
	}
}
