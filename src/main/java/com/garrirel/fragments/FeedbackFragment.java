/*
 * Collects a feedback message about a chosen hospital and sends it to the server as a GET query.
 * onCreateView fills name, phone and email from the current user and starts loading the hospital
 * spinner. A second task polls that loader until it finishes, then shows the form only if the
 * spinner got items; otherwise it closes the fragment. Submit checks connectivity and
 * checkValidation, and disables the button while the request runs. A "true" reply logs analytics
 * events and shows a dialog whose OK restarts the host activity.
 */
package com.garrirel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.R;
import com.garrirel.Services.HttpServiceHandler;
import com.garrirel.Services.UserService;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.helper.LockableScrollView;
import com.garrirel.model.AppUser;
import com.garrirel.model.MapModel;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.Util;
import com.garrirel.util.Validation;

import java.util.HashMap;
import java.util.Map;

public class FeedbackFragment extends Fragment {

	private EditText name;
	private EditText mobileNo;
	private EditText emailId;
	private EditText feedbackMsg;
	private LockableScrollView scrollView;
	private Spinner hospital;
	private Button submit;
	private RelativeLayout rl;
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.activity_feedback, container, false);
		
		// Uses the user cached in Constants when there is one, else asks UserService. The result
		// can still be null; then the fields stay empty and the query sends userId 0.
		final AppUser appUser;
		if (Constants.appUser != null) {
			appUser = Constants.appUser;
		} else {
			appUser = new UserService().getAppUser(getActivity());
		}
		rl = (RelativeLayout) findViewById(R.id.pl);
		scrollView = (LockableScrollView) findViewById(R.id.mainDivision);
		name = (EditText) view.findViewById(R.id.name);
		mobileNo = (EditText) view.findViewById(R.id.mobile_no);
		emailId = (EditText) view.findViewById(R.id.email_id);
		feedbackMsg = (EditText) view.findViewById(R.id.feedback_msg);

		hospital = (Spinner) view.findViewById(R.id.hospitals);

		if (appUser != null) {
			name.setText(appUser.getName());
			// Appending "" turns the mobile number into a String before it goes into the field.
			mobileNo.setText(appUser.getMobileNumber() + "");
			emailId.setText(appUser.getEmail());
		}

		// The submit query casts the selected hospital to MapModel and reads its id, so whatever
		// this loader puts in the spinner has to be MapModel items.
		AsyncTaskHandler.LoadSpinnerMap loadHospitals = new AsyncTaskHandler.LoadSpinnerMap(hospital,
				getActivity());
		loadHospitals.execute();

		// Waits for the hospital list to load before showing the form
		new AsyncTask<AsyncTask, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				scrollView.setVisibility(View.GONE);
				rl.setVisibility(View.VISIBLE);
			}

			@Override
			protected Boolean doInBackground(AsyncTask... params) {
				// Checks the passed task every 100 ms until it reports FINISHED; with no argument
				// it returns at once. An interrupt is only logged and the loop keeps waiting. This
				// runs on a background thread, so the sleeping does not block the UI.
				if (params.length > 0) {
					AsyncTask lsm = params[0];
					while (lsm.getStatus() != AsyncTask.Status.FINISHED) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// A spinner still empty after the load counts as a failed load. For example, a
				// count of 0 closes the fragment instead of showing a form with no hospital to
				// pick.
				if (hospital.getCount() <= 0) {
					ErrorHandler
							.networkFailedErrorWithCloseFragment(getActivity());
				} else {
					scrollView.setVisibility(View.VISIBLE);
					rl.setVisibility(View.GONE);
				}
			}
		}.execute(loadHospitals);

		// While a finger is down on the message box, the outer scroll view stops scrolling so the
		// box can scroll its own text. Lifting the finger turns scrolling back on. Returning false
		// leaves the touch to the EditText's normal handling.
		feedbackMsg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					scrollView.setScrollingEnabled(false);
				if (event.getAction() == MotionEvent.ACTION_UP)
					scrollView.setScrollingEnabled(true);

				return false;
			}
		});

		submit = (Button) view.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.isNetworkAvailable(getActivity())) {
					ErrorHandler.networkFailedError(getActivity());
				} else {

					if (checkValidation()) {
						// With the button disabled, a second tap cannot send a duplicate request
						// while one is in flight. Both outcomes in onPostExecute enable it again.
						submit.setClickable(false);
						new AsyncTask<Void, Integer, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								HttpServiceHandler serviceHandler = new HttpServiceHandler();
								// Each typed value goes through Uri.encode, so spaces, & or =
								// inside it cannot split the query. For example, a name "A & B" is
								// sent as "A%20%26%20B". The user id and hospital id are appended
								// as they are.
								String query = Constants.insertfeedbackbyuserid
										+ "?userId="
										+ (appUser != null ? appUser.getAppUserId() : 0)
										+ "&hospitalId="
										+ ((MapModel) hospital
												.getSelectedItem()).getId()
										+ "&name="
										+ Uri.encode(name.getText().toString())
										+ "&mobile="
										+ Uri.encode(mobileNo.getText()
												.toString()) + "&email="
										+ Uri.encode(emailId.getText().toString()) + "&message="
										+ Uri.encode(feedbackMsg.getText().toString())+ Constants.ampersant
										+ Constants.versionConstant
										+ Constants.versionName;

								// The server answers "true" when it kept the feedback; any other
								// answer, or none, is a failure.
								return "true".equalsIgnoreCase(serviceHandler.httpGetAsString(query).trim());
							}

							@Override
							protected void onPostExecute(Boolean result) {
								super.onPreExecute();
								// A failed send shows the network error, and the form stays to be
								// sent again.
								if (!result) {
									ErrorHandler.networkFailedError(getActivity());
									submit.setClickable(true);
									return;
								}
								RocqAnalytics.initialize(getActivity());
								RocqAnalytics.trackEvent("Submit feedback",
										new ActionProperties("source",
												"Give Feedback", "name", name
														.getText().toString(),
												"mobile", mobileNo.getText()
														.toString(), "email",
												emailId.getText().toString(),
												"message", feedbackMsg
														.getText().toString()),
										Position.CENTER);

								Map<String, String> evMap = new HashMap<String, String>();
								evMap.put("name", name.getText().toString());
								evMap.put("mobile", mobileNo.getText()
										.toString());
								evMap.put("email", emailId.getText().toString());
								evMap.put("message", feedbackMsg.getText()
										.toString());
								FlurryAgent.logEvent("Hospital Details icon",
										evMap);

								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										getActivity());
								alertDialogBuilder.setCancelable(false);
								alertDialogBuilder
										.setTitle("Successfully Submited");
								alertDialogBuilder
										.setMessage("Your feedback submited successfully");
								alertDialogBuilder.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												// OK finishes the host activity and starts it again
												// with its own intent, so the whole screen is
												// rebuilt.
												Intent intent = getActivity()
														.getIntent();
												getActivity().finish();
												startActivity(intent);
											}
										});
								alertDialogBuilder.show();
								submit.setClickable(true);
							}
						}.execute();
					}

				}

			}
		});
		
		return view;
	}

	/**
	 * Every check runs even after one fails, so all fields are checked in one pass. The method
	 * returns true only when all five pass.
	 */
	private boolean checkValidation() {
		boolean ret = true;
		if (!Validation.isValidateName(name, true, true))
			ret = false;
		if (!Validation.isValidText(feedbackMsg))
			ret = false;
		if (!Validation.isOneExist(mobileNo,emailId))
			ret = false;
		if (!Validation.isValidatePhoneNoFor10Digits(mobileNo, true))
			ret = false;
		if (!Validation.isEmailAddress(emailId, true))
			ret = false;
		return ret;
	}
	
	private View findViewById(int id){
		return view.findViewById(id);
	}

}
