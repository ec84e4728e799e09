/*
 * Shows a health offer's image and lets the user register interest in it. The image path, hospital
 * id and offer id come from intent extras, and the ids default to 0. The image loads in the
 * background while a progress overlay hides the content. On the button press, with a network
 * connection, the phone number is taken either from the on-screen field after it passes 10-digit
 * validation, or from the current user. The interest is then sent through UserService, and a
 * thank-you dialog that closes the screen is shown.
 */
package com.garrirel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.UserService;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.AppUser;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.Util;
import com.garrirel.util.Validation;

import java.util.HashMap;
import java.util.Map;

public class HealthOfferDetails extends BaseActivity1 {

	private ImageView imageView;
	private AlertDialog.Builder thanksMsg;
	private LinearLayout numberDiv;
	private View mainDiv;
	private RelativeLayout pl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_activity_health_offers));
		setContentView(R.layout.activity_health_offers_details);
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Health Offers Detail Screen");
		
		String url = getIntent().getStringExtra("url");
		long hospitalId = getIntent().getLongExtra("selectHospitalname", 0);
		long offerId = getIntent().getLongExtra("id", 0);
		imageView = (ImageView) findViewById(R.id.imageView11);
		numberDiv = (LinearLayout) findViewById(R.id.numberDiv);
		
		// Load the full-size image instead of the thumbnail
		if(url != null && url.contains("-thumbnail")){
			url = url.replace("-thumbnail", "");
		}
		MaxLog.d("offer url  :  " + url);
		
		pl = (RelativeLayout) findViewById(R.id.pl);
		 mainDiv = findViewById(R.id.mainDiv);
		// The overlay stays up and the content hidden until the image arrives; the path is
		// prefixed with Constants.base_domain to form the full address.
		new AsyncTaskHandler.LoadImage(imageView){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pl.setVisibility(View.VISIBLE);
				mainDiv.setVisibility(View.GONE);
			}
			
			@Override
			protected void onPostExecute(Bitmap image) {
				super.onPostExecute(image);
				imageView.setImageBitmap(image);
				pl.setVisibility(View.GONE);
				mainDiv.setVisibility(View.VISIBLE);
			};
		}.execute(Constants.base_domain+url);
		// The number field is shown when there is no user or no stored number; with no user, the
		// interest is sent with user id 0.
		if(Constants.appUser == null || Constants.appUser.getMobileNumber() == null || Constants.appUser.getMobileNumber().trim().equalsIgnoreCase("")){
			numberDiv.setVisibility(View.VISIBLE);
		}
		Button button = (Button) findViewById(R.id.btnInterest);
		// Built once here and shown after each submission; its only button finishes the activity.
		thanksMsg = new AlertDialog.Builder(this).setTitle("Thank You")
				.setMessage("Thank you for showing interest in the campaign.Your request has been sent successfully to the concerned department. You'll be contacted soon.")

				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setIcon(R.drawable.ic_launcher);
		
		// Not cancelable, so the dialog can be left only through its button, which closes the
		// screen.
		thanksMsg.setCancelable(false);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserService userService = new UserService();
				AppUser user = Constants.appUser;
				EditText editText = (EditText) findViewById(R.id.eTInterest);
				String phoneNumber = null;
				if (Util.isNetworkAvailable(HealthOfferDetails.this)) {
					// && binds tighter than ||, so this reads (field visible and number valid) or
					// field hidden: a visible field with an invalid number sends nothing, while a
					// hidden field always proceeds.
					if (numberDiv.getVisibility() == View.VISIBLE &&  checkValidation(editText)
							|| numberDiv.getVisibility() != View.VISIBLE ) {
						if(numberDiv.getVisibility() == View.VISIBLE){
							phoneNumber = editText.getText().toString();
						}else{
							// With the field hidden, the number comes from the current user, which
							// is dereferenced here without a null check.
							phoneNumber = user.getMobileNumber();
						}
						// The call is made directly from the click handler, and the dialog is
						// shown after it returns; its outcome is not checked.
						userService.insertUserOffer(user != null ? user.getAppUserId() : 0, offerId, phoneNumber,
								hospitalId);
						RocqAnalytics.initialize(HealthOfferDetails.this);
						RocqAnalytics.trackEvent("I am intesded button",new ActionProperties("source","Health offer details","phone number",phoneNumber,"appuser name",user != null ? user.getName() : ""),Position.CENTER);
						Map<String, String> evMap = new HashMap<String, String>();
						evMap.put("phone number", phoneNumber);
						evMap.put("appuser name", user != null ? user.getName() : "");
						FlurryAgent.logEvent("I am intesded button", evMap);
						thanksMsg.show();
					}
				} else {
					ErrorHandler.networkFailedError(HealthOfferDetails.this);
				}

			}

		});

	}

	/**
	 * Returns the result of the 10-digit phone check on the field, passing true as the second
	 * argument.
	 */
	private boolean checkValidation(EditText edMobNo) {
		boolean ret = true;

		if (!Validation.isValidatePhoneNoFor10Digits(edMobNo, true))
			ret = false;
		
		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
		RocqAnalytics.startScreen(this);
		// Analytics screen and session tracking start here and end in onStop.
		FlurryAgent.onStartSession(this,getResources().getString(R.string.flurry_key));

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		RocqAnalytics.stopScreen(this);
		FlurryAgent.onEndSession(this);
	}

}
