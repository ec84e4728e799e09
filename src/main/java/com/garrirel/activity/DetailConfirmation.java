/*
 * Shows a confirmation screen for an appointment passed in through the intent, lets the user check
 * their phone number and email, and submits the booking for either online payment or payment at
 * the hospital. onCreate reads the "booking", "AGE_CHECK" and "FIXED_AMOUNT" extras, fills either
 * the health-package section or the doctor section, and starts a background lookup of the hospital
 * name. Both pay buttons go through bookAppointment, which validates the contact fields and may
 * show a discount dialog before bookAndRedirect submits the booking, logs analytics events and
 * opens the next screen. The booking object and FIXED_AMOUNT are shared by all these steps, and a
 * discount dialog can replace the booking amount before it is submitted.
 */
package com.garrirel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.garrirel.Services.BookingService;
import com.garrirel.Services.HospitalsServices;
import com.garrirel.model.AppUser;
import com.garrirel.model.Appointment;
import com.garrirel.model.Doctor;
import com.garrirel.model.Speciality;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxSharedPreferences;
import com.garrirel.util.Util;
import com.garrirel.util.Validation;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailConfirmation extends BaseActivity1 {
	private LinearLayout phpDetailsDiv;
	private LinearLayout doctorDetailsDiv;
	private EditText phoneNumber, emailId;
	private Appointment booking;
	private Double amount;
	private ImageView isFavourites;
	private Button payNowBtn,payAtHospital;
	private RelativeLayout pl;
	private ScrollView mainDiv;
	/**
	 * Charge read from the "FIXED_AMOUNT" extra. It is copied into the booking, shown rounded, and
	 * used as the base for any discount, and onResume disables both pay buttons when it is zero or
	 * below.
	 */
	private Double FIXED_AMOUNT;
	protected String hospitalName;
	private TextView nameAgeGender,txtCharges;
	/**
	 * Set to 1 in onCreate just before the options menu is invalidated.
	 */
	public int mState = 0;
	private MaxSharedPreferences sp;
	private TextView phpName;
	Spinner relatives;
	/**
	 * Read from the "AGE_CHECK" extra, default 0. In bookAppointment, the value 2 makes doctor
	 * bookings skip the discount dialogs and book straight away with the chosen payment type.
	 */
	private int age_check = 0;
	
    /**
     * Becomes true once the service returns a booking id and the next screen is about to be
     * started.
     */
    boolean isProgressStart = false; 
	
	private TextView tvAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.title_book_appointment));
		setContentView(R.layout.activity_confirmation_page);
		
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Confirmation Screen");
		mState = 1;
		supportInvalidateOptionsMenu();

		sp = MaxSharedPreferences.getInstance(this);

		phpDetailsDiv = (LinearLayout) findViewById(R.id.phpDetailsDiv);
		doctorDetailsDiv = (LinearLayout) findViewById(R.id.doctorDetailsDiv);
		txtCharges = (TextView) findViewById(R.id.Charges);

		payNowBtn = (Button) findViewById(R.id.pay_now);
		payAtHospital = (Button) findViewById(R.id.pay_at_hospital);
		pl = (RelativeLayout) findViewById(R.id.pl);
		mainDiv = (ScrollView) findViewById(R.id.mainDiv);

		phpName = (TextView) findViewById(R.id.phpName);
		nameAgeGender = (TextView) findViewById(R.id.nameAgeGender);
		nameAgeGender.setText("");

		phoneNumber = (EditText) findViewById(R.id.phone_number);
		emailId = (EditText) findViewById(R.id.emailId);
		booking = (Appointment) getIntent().getSerializableExtra("booking");
		age_check = getIntent().getIntExtra("AGE_CHECK",0);
		FIXED_AMOUNT = getIntent().getDoubleExtra("FIXED_AMOUNT",0.0);
		// A missing "booking" extra reaches the null branch below, which shows the error and
		// returns. FIXED_AMOUNT defaults to 0.0 when the extra is absent.
		if (booking == null) {
			ErrorHandler.showApponitmentNotFoundError(this);
			finish();
			return;
		} else {
			// Replaces any amount the booking already carried, so the later discount math and the
			// submitted amount both start from FIXED_AMOUNT.
			booking.setAmount(FIXED_AMOUNT);
			AppUser appUser = booking.getRelative();
			if (appUser != null) {

				// Produces a label such as "NAME, 34 YRS (Male)". Any gender value other than
				// Constants.MALE is shown as Female.
				nameAgeGender.setText(appUser.getName().toUpperCase() + ", "
						+ appUser.getAge() + " YRS ("
						+ (appUser.getGender() == Constants.MALE ? "Male"
								: "Female") + ")");
				// Saved profile contact values win over the relative's own. Only an empty saved
				// mobile number makes both fields fall back to the relative's mobile and email, so
				// a saved number with an empty saved email still fills the email with "".
				if (!sp.getString("sp_profile_mobile_number", "").equals("")) {
					phoneNumber.setText(sp.getString(
							"sp_profile_mobile_number", ""));
					emailId.setText(sp.getString("sp_profile_email_id", ""));
				} else {
					phoneNumber.setText(appUser.getMobileNumber());
					emailId.setText(appUser.getEmail());
				}
			} else {
				ErrorHandler.showMsg(this, "Booking Failed",
						"Please select a relative first");
				finish();
			}
		}
		
		
		// Runs even when the relative check above called finish(), because finish() does not stop
		// the rest of onCreate.
		if (booking.isPhp()) {
			txtCharges.setText("PACKAGE CHARGES");
			initPhpDetails();
		} else {
			initDoctorDetails();
		}
		initHospital();
		// Math.round returns a long, which is then cast to int. For example, 499.5 is shown as
		// 500.
		int total = (int) Math.round(FIXED_AMOUNT);
		tvAmount = (TextView) findViewById(R.id.amount);
		tvAmount.setText("\u20B9 " + total);

		TextView timeSlot = (TextView) findViewById(R.id.time_slot);
		// Package bookings show only the start time, while doctor bookings show a "start-end"
		// range under the formatted date.
		if (booking.isPhp()) {
			timeSlot.setText(new SimpleDateFormat("dd MMM yyyy, EEE")
					.format(booking.getBookingDate())
					+ "\n"
					+ booking.getTimeSlot().getTimeStart());			
		} else {
			timeSlot.setText(new SimpleDateFormat("dd MMM yyyy, EEE")
					.format(booking.getBookingDate())
					+ "\n"
					+ booking.getTimeSlot().getTimeStart()
					+ "-"
					+ booking.getTimeSlot().getTimeEnd());			
		}

		payNowBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					Log.e("==paynow click","==click");
				if (Util.isNetworkAvailable(DetailConfirmation.this)) {
					bookAppointment(Constants.PAY_NOW);
				} else {
					ErrorHandler.networkFailedError(DetailConfirmation.this);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		payAtHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.isNetworkAvailable(DetailConfirmation.this)) {
					bookAppointment(Constants.PAY_AT_HOSPITAL);
				} else {
					ErrorHandler.networkFailedError(DetailConfirmation.this);
				}
			}
		});
	}


	/**
	 * Does nothing when validation fails. Package bookings, and doctor bookings whose age_check is
	 * not 2, follow the same rule: a positive discount percent opens a dialog that matches the
	 * chosen payment type, and otherwise the booking is made at once with full FIXED_AMOUNT.
	 */
	void bookAppointment(final int bookingType) {
		if (checkValidation(emailId, phoneNumber)) {
			if (booking.isPhp()) {
				// Worked example: a FIXED_AMOUNT of 1000 with a 20 percent discount gives a
				// discounted amount of 800.
				double discountedAmount = discountedAmountCalculator(
						FIXED_AMOUNT, booking.getDiscountPercent());
				if (bookingType == Constants.PAY_AT_HOSPITAL) {
					if (booking.getDiscountPercent() > 0) {
						showDiscountDialog(discountedAmount);
					} else {
						bookAndRedirect(Constants.PAY_AT_HOSPITAL);
					}
				} else {
					if (booking.getDiscountPercent() > 0) {
						showDialogPaynowDiscount(discountedAmount);
					} else {
						bookAndRedirect(Constants.PAY_NOW);
					}
				}
			} else if (age_check == 2) {
				bookAndRedirect(bookingType);
			} else {
				double discountedAmount = discountedAmountCalculator(
						FIXED_AMOUNT, booking.getDiscountPercent());
				if (bookingType == Constants.PAY_AT_HOSPITAL) {
					if (booking.getDiscountPercent() > 0) {
						showDiscountDialog(discountedAmount);
					} else {
						bookAndRedirect(Constants.PAY_AT_HOSPITAL);
					}
				} else {
					if (booking.getDiscountPercent() > 0) {
						showDialogPaynowDiscount(discountedAmount);
					} else {
						bookAndRedirect(Constants.PAY_NOW);
					}
				}

			}
		}
		
	}

	/**
	 * The dialog is not cancelable and has only a PAY NOW button, so the only way out is to book
	 * online at the discounted amount. The message always uses the package name and package
	 * gender.
	 */
	private void showDialogPaynowDiscount(final double discountedAmount) {
		AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
		alertdialogBuilder.setCancelable(false);
		alertdialogBuilder
				.setTitle("Discount Offer")
				.setMessage(
						"As an introductory offer, "
								+ Math.round(booking.getDiscountPercent())
								+ "% discount is extended on the health check up. "
								+ "The amount to be paid for the health check up is Rs "
								+ Math.round(discountedAmount)
								+ " for Executive - "
								+ booking.getPhpName()
								+ "("
								+ (booking.getPhpGender() == Constants.MALE ? "Male"
										: "Female") + ").")
				.setPositiveButton("PAY NOW",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The amount is replaced before booking, so both the booking
								// service and the payment screen receive the discounted figure.
								booking.setAmount(discountedAmount);
								bookAndRedirect(Constants.PAY_NOW);
							}
						}).setIcon(R.drawable.ic_launcher).show();

	}

	/**
	 * Shown when a discount exists and the user chose to pay at the hospital. PAY NOW switches to
	 * online payment at the discounted amount, while CANCEL keeps pay-at-hospital at the full
	 * amount.
	 */
	private void showDiscountDialog(final double discountedAmount) {
		AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
		alertdialogBuilder.setCancelable(false);
		alertdialogBuilder
				.setTitle("Discount Offer")
				.setMessage(
						"Discount of "
								+ Math.round(booking.getDiscountPercent())
								+ "% would be given if you pay for your health check up "
								+ "now. The amount after the discount would be Rs "
								+ Math.round(discountedAmount) + " .")
				.setPositiveButton("PAY NOW",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								booking.setAmount(discountedAmount);
								bookAndRedirect(Constants.PAY_NOW);
							
							}
						})
				.setNegativeButton("CANCEL",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								bookAndRedirect(Constants.PAY_AT_HOSPITAL);
							}
						}).setIcon(R.drawable.ic_launcher).show();

	}

	/**
	 * Subtracts the percentage from the amount; for example, 1000 with 15 becomes 1000 - 150 =
	 * 850. A percent of 0 returns the amount unchanged, and a percent above 100 gives a negative
	 * result.
	 */
	private double discountedAmountCalculator(double amount, double disPer) {

		return (amount - ((amount * disPer) / 100));

	}

	/**
	 * Both buttons stop responding first so a second tap cannot submit again. They become
	 * clickable again here only when the booking fails; otherwise onResume restores them when the
	 * screen comes back and FIXED_AMOUNT is above zero.
	 */
	private void bookAndRedirect(int bookingType) {
		payAtHospital.setClickable(false);
		payNowBtn.setClickable(false);
		booking.setPhone(phoneNumber.getText().toString());
		booking.setEmail(emailId.getText().toString());
		booking.setPayType(bookingType);
		// Called directly from the click or dialog handler, so it runs on the UI thread. The
		// returned id counts as a failure below when it is null, blank, or the text "null".
		String bookingId = new BookingService().bookAppointment(booking);
		
		RocqAnalytics.initialize(this);
		
		RocqAnalytics.trackEvent("confirm booking", new ActionProperties("source",
		    	"Detail Confirmation" , "booking date", booking.getBookingDate(), "booking time", booking.getTimeSlot(), 
		    	"doctor name", booking.getDoctorName(), "hospital name", booking.getHospitalName(), "phone no", booking.getPhone(), "email", booking.getEmail()), Position.CENTER);
		
		   // The Flurry event repeats the Rocq properties as strings. It calls toString on the
		   // booking date and time slot, so both must be non-null here.
		   Map<String, String> evMap = new HashMap<String, String>();
		   evMap.put("booking date", booking.getBookingDate().toString());
		   evMap.put("booking time", booking.getTimeSlot().toString());
		   evMap.put("doctor name",booking.getDoctorName() );
		   evMap.put("hospital name", booking.getHospitalName());
		   evMap.put("phone no", booking.getPhone());
		   evMap.put("email", booking.getEmail());
		   FlurryAgent.logEvent("confirm booking", evMap);
			
		Log.e("===Booking id==", "" + bookingId);
		
		Log.e("===Booking id==", "" + bookingId);
		if (bookingId == null || bookingId.trim().isEmpty()
				|| bookingId.trim().equals("")
				|| bookingId.equals("null") || bookingId.equals(null)) {
			try {
				Log.e("==booking id is null", "" + bookingId);
				ErrorHandler.showBookingFailedError(this);
				payAtHospital.setClickable(true);
				payNowBtn.setClickable(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				isProgressStart = true;
				Log.e("==booking id not null", "" + bookingId);
				// Pay at hospital opens BookConfirmed and pay now opens PayUInterface. The
				// "isPayAtHospital" extra is put as true in both cases.
				Intent bookConformed = new Intent(this,
						Constants.PAY_AT_HOSPITAL == bookingType ? BookConfirmed.class
								: PayUInterface.class);
				booking.setBookingId(bookingId);
				bookConformed.putExtra("booking", booking);
				bookConformed.putExtra("isPayAtHospital", true);
				// Network is checked again here. If it is gone, the booking already exists but no
				// screen opens, and the buttons stay unclickable until onResume runs.
				if (Util.isNetworkAvailable(DetailConfirmation.this)) {
					startActivity(bookConformed);
				} else {
					ErrorHandler.networkFailedError(DetailConfirmation.this);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// setEnabled(false) turns the buttons off for good in this branch. The other branch only
		// restores the clickability that bookAndRedirect removed, for example after returning from
		// the payment screen.
		if (FIXED_AMOUNT <= 0) {
			payNowBtn.setEnabled(false);
			payAtHospital.setEnabled(false);
		} else {
			payAtHospital.setClickable(true);
			payNowBtn.setClickable(true);
		}
		
	}

	/**
	 * hospitalName is cleared in onPreExecute on the UI thread, filled by HospitalsServices in
	 * doInBackground, and shown in onPostExecute. The string that doInBackground returns is not
	 * used.
	 */
	public void initHospital() {
		try {

			new AsyncTask<Void, Integer, String>() {

				@Override
				protected void onPreExecute() {
					hospitalName = "";

				}

				@Override
				protected String doInBackground(final Void... arg0) {
					
					HospitalsServices hospitalsServices = new HospitalsServices();
					hospitalName = hospitalsServices.getHospitalById(booking.getHospitalId());
					return "You are at PostExecute";

				}

				@Override
				protected void onPostExecute(final String result) {
					
					TextView hospName = (TextView)findViewById(R.id.hospital_name);
					hospName.setText(hospitalName);
				}
			}.execute();

		} catch (Exception e1) {

			Log.d("Background Task", e1.toString());
		}

	}

	

	/**
	 * To add data for doctor
	 */
	public void initDoctorDetails() {
		// Shows the doctor section and hides the package section. If the booking has no doctor,
		// the section stays visible but its fields stay as the layout set them.
		doctorDetailsDiv.setVisibility(View.VISIBLE);
		phpDetailsDiv.setVisibility(View.GONE);

		Doctor doctorObj = booking.getDoctor();
		if (doctorObj != null) {
			TextView doctorName = (TextView) findViewById(R.id.doctorName);
			doctorName.setText(doctorObj.getFirstName() + " "
					+ doctorObj.getLastName());
			List<Speciality> listSpec = doctorObj.getSpecialites();

			if ((listSpec != null) && (listSpec.size() > 0)) {
				listSpec.get(0).getId();
			}

			TextView designationAndSpeciality = (TextView) findViewById(R.id.desiignation_and_Speciality);
			designationAndSpeciality.setText(doctorObj.getDesignation() + " ("
					+ doctorObj.getDepartment() + ")");
			
			ImageView profPic = (ImageView) findViewById(R.id.doctorPic);
			// The image URL is Constants.base_domain followed by the doctor's medium image path.
			Util.setBmpRound(Constants.base_domain + doctorObj.getDoctorImageMedium(), profPic);
			
            // The favourite icon is only made visible here. Nothing in this class hides it.
            if (doctorObj.isFvt()) {
				isFavourites = (ImageView) findViewById(R.id.isFavourites);
				isFavourites.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * To add data for the health package
	 */
	public void initPhpDetails() {
		// Produces text such as "Package name" on one line, then "(Male ₹ 1500)" on the next,
		// using the same rounding as the amount field.
		int total = (int) Math.round(FIXED_AMOUNT);
		doctorDetailsDiv.setVisibility(View.GONE);
		phpDetailsDiv.setVisibility(View.VISIBLE);
		phpName.setText(booking.getPhpName()
				+ "\n("
				+ (Constants.MALE == booking.getPhpGender() ? "Male" : "Female") + " \u20B9 " + total + ")");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onNavigateUp() {
		// Up navigation acts exactly like Back and always reports that it was handled.
		onBackPressed();
		return true;
	}
	

	/**
	 * Both validators run even when the first one fails, because the checks are plain ifs rather
	 * than a short-circuit expression. The result is true only if both the 10-digit phone check
	 * and the email check pass.
	 */
	private boolean checkValidation(EditText email, EditText mobile) {
		boolean ret = true;
		if (!Validation.isValidatePhoneNoFor10Digits(mobile, true))
			ret = false;
		if (!Validation.isEmailAddress(email, true))
			ret = false;

		return ret;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		//Rocq Analytics tracking
		RocqAnalytics.startScreen(this);
		
		// Starts a Flurry session with the key from resources. onStop ends it, so the two calls
		// stay paired per visible period.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		//Rocq Analytics tracking
		RocqAnalytics.stopScreen(this);
		
		FlurryAgent.onEndSession(this);
	}
}
