/*
 * Takes a request for a home-care service, either for the service itself or for a quote as picked
 * in the radio group, and sends it to the server as a GET query. onCreateView fills the contact
 * fields from the current user and loads the service-type spinner. A polling task shows the form
 * only once that load has finished with at least one item; otherwise it closes the fragment.
 * Submit checks connectivity and checkValidation, disables the button during the request, and on a
 * "true" reply shows a dialog whose OK returns the host DrawerActivity to its dashboard.
 */
package com.garrirel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.garrirel.R;
import com.garrirel.Services.HttpServiceHandler;
import com.garrirel.Services.UserService;
import com.garrirel.activity.DrawerActivity;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.helper.LockableScrollView;
import com.garrirel.model.AppUser;
import com.garrirel.model.MapModel;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.Util;
import com.garrirel.util.Validation;

public class HomeCareServicesFragment extends Fragment {

	private EditText name;
	private EditText mobileNo;
	private EditText emailId;
	private EditText comment;
	private LockableScrollView scrollView;
	private Spinner servicesType;
	private RadioGroup rgRequest;
	private RadioButton servicesReqest;
	private RadioButton quoteRequest;
	private Button submit;
	private RelativeLayout rl;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_home_care, container, false);

		// Uses the user cached in Constants first, else asks UserService. A null user leaves the
		// fields empty and sends userId 0.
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
		comment = (EditText) view.findViewById(R.id.comment);

		servicesType = (Spinner) view.findViewById(R.id.servicesType);
		rgRequest = (RadioGroup) view.findViewById(R.id.rgRequest);
		servicesReqest = (RadioButton) view.findViewById(R.id.servicesReqest);
		quoteRequest = (RadioButton) view.findViewById(R.id.quoteRequest);

		if (appUser != null) {
			name.setText(appUser.getName());
			mobileNo.setText(appUser.getMobileNumber() + "");
			emailId.setText(appUser.getEmail());
		}

		// The submit query casts the selected service to MapModel and reads getMsg, so this
		// loader's items have to be MapModel.
		AsyncTaskHandler.LoadSpinnerList serviceTypeTask = new AsyncTaskHandler.LoadSpinnerList(servicesType,
				getActivity(), Constants.LIST_SPINNER_FLAGE_HOMECARE_SERVICES, false);
		serviceTypeTask.execute();

		// Waits for the service types to load before showing the form
		new AsyncTask<AsyncTask, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				scrollView.setVisibility(View.GONE);
				rl.setVisibility(View.VISIBLE);
			}

			@Override
			protected Boolean doInBackground(AsyncTask... params) {
				// Checks the loader every 100 ms until it reports FINISHED, on a background thread
				// so the UI keeps running. An interrupt is only logged, and the wait goes on.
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
				// An empty service list after the load counts as a failure and closes the fragment
				// rather than showing a form with nothing to choose.
				if (servicesType.getCount() <= 0) {
					ErrorHandler
							.networkFailedErrorWithCloseFragment(getActivity());
				} else {
					scrollView.setVisibility(View.VISIBLE);
					rl.setVisibility(View.GONE);
				}
			}
		}.execute(serviceTypeTask);

		// Pauses the outer scroll view while a finger is down on the comment box so the box can
		// scroll its own text. Returning false keeps the EditText's normal touch handling.
		comment.setOnTouchListener(new View.OnTouchListener() {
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
						// Blocks duplicate sends while the request is in flight; both outcomes in
						// onPostExecute enable the button again.
						submit.setClickable(false);
						new AsyncTask<Void, Integer, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								HttpServiceHandler serviceHandler = new HttpServiceHandler();
								// The service and the request kind are sent as their display text,
								// not as ids, each passed through Uri.encode like the typed
								// fields. For example, a service named "Night care" goes out as
								// "Night%20care".
								String query = Constants.userhomecareservice
										+ "?userId="
										+ (appUser != null ? appUser.getAppUserId() : 0)
										+ "&homecareService="
										+ Uri.encode(((MapModel) servicesType
												.getSelectedItem()).getMsg())
										+ "&requestFor="
										+ Uri.encode(getSelectedRadioText(rgRequest))
										+ "&name="
										+ Uri.encode(name.getText().toString())
										+ "&contactNo="
										+ Uri.encode(mobileNo.getText()
												.toString())
										+ "&email="
										+ Uri.encode(emailId.getText()
												.toString())
										+ "&comment="
										+ Uri.encode(comment.getText()
												.toString()) + Constants.ampersant
										+ Constants.versionConstant
										+ Constants.versionName;
								// The server answers "true" when it kept the request.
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
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										getActivity());
								alertDialogBuilder.setCancelable(false);
								alertDialogBuilder
										.setTitle("Successfully Submited");
								alertDialogBuilder
										.setMessage("Your request for homecare service submited successfully");
								// OK casts the host activity to DrawerActivity and opens its
								// dashboard, so this fragment must be hosted by a DrawerActivity.
								alertDialogBuilder.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												
												((DrawerActivity) getActivity()).showDashboard();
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
	 * Looks up the checked button by its id inside this fragment's layout and returns its label. A
	 * button in rg has to be checked when this is called.
	 */
	public String getSelectedRadioText(RadioGroup rg) {
	    RadioButton rb = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
	    return rb.getText().toString();
	}

	/**
	 * Runs all five checks without stopping at the first failure, and returns true only if every
	 * one passes.
	 */
	private boolean checkValidation() {
		boolean ret = true;
		if (!Validation.isValidateName(name, true, true))
			ret = false;
		if (!Validation.isValidText(comment))
			ret = false;
		if (!Validation.isOneExist(mobileNo, emailId))
			ret = false;
		if (!Validation.isValidatePhoneNoFor10Digits(mobileNo, true))
			ret = false;
		if (!Validation.isEmailAddress(emailId, true))
			ret = false;
		return ret;
	}

	/**
	 * Searches only the layout stored in view, so it works only after onCreateView has inflated
	 * it.
	 */
	private View findViewById(int id) {
		return view.findViewById(id);
	}

}
