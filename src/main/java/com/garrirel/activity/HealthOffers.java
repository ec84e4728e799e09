/*
 * Shows health offers for a chosen hospital: a background task fills the hospital spinner, and
 * each spinner selection starts a second task that loads that hospital's offers into the grid.
 * While the spinner list loads, the progress layout is shown and the main content hidden. A null
 * or empty list instead goes to the network-error helper, which is handed an intent for
 * DrawerActivity. Tapping a grid item logs analytics events and, only if the network is up, opens
 * HealthOfferDetails with the offer's id, its msg text as the url and the selected hospital id.
 */
package com.garrirel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.helper.CommanUiHelper;
import com.garrirel.model.MapModel;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.Util;

import java.util.Map;

public class HealthOffers extends BaseActivity1 {

	private Spinner hospitalSpinner;
	private GridView gridView;
	private RelativeLayout pl;
	private View mainDiv;
	/**
	 * Id of the hospital last picked in the spinner, set by the selection listener and forwarded
	 * to the details screen; it stays 0 until the first selection arrives.
	 */
	public long selectedHospital;
	public String selectHospitalname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_activity_health_offers));
		setContentView(R.layout.activity_health_offers);
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Health Offers Screen");
		hospitalSpinner = (Spinner) findViewById(R.id.spinner1);
		gridView = (GridView) findViewById(R.id.holder);
		pl = (RelativeLayout) findViewById(R.id.pl);
		mainDiv = findViewById(R.id.mainDiv);
		// The flag constant tells the shared loader which hospital list to fetch; these overrides
		// only switch views and handle the result.
		AsyncTaskHandler.LoadSpinnerMap loadSpinnerTask = new AsyncTaskHandler.LoadSpinnerMap(
				hospitalSpinner, this,
				Constants.SPINNER_FLAG_ALL_MERGED_HOSPITAL_OFFER_ONLY) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The loader stays visible and the content hidden until a non-empty result
				// arrives.
				pl.setVisibility(View.VISIBLE);
				mainDiv.setVisibility(View.GONE);
			}

			@Override
			protected void onPostExecute(Map<Long, String> result) {

				super.onPostExecute(result);
				// A null map and an empty map are both treated as a failed load.
				if (result != null && result.size()>0) {
					new CommanUiHelper().initSpinner(HealthOffers.this,
							hospitalSpinner, result);
					pl.setVisibility(View.GONE);
					mainDiv.setVisibility(View.VISIBLE);
				} else {
					Intent intent = new Intent(HealthOffers.this,
							DrawerActivity.class);
					ErrorHandler.networkFailedErrorWithStartActivity(
							HealthOffers.this, intent);
				}
			}
		};

		loadSpinnerTask.execute();
		// Android's Spinner fires onItemSelected for its initial item once an adapter is set, so
		// the first offers load starts as soon as the spinner is filled, without a tap.
		hospitalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The id comes from the selected MapModel itself rather than from the callback's
				// id argument.
				selectedHospital = ((MapModel) hospitalSpinner
						.getSelectedItem()).getId();

				new AsyncTaskHandler.LoadOffers(hospitalSpinner,
						HealthOffers.this, selectedHospital, gridView).execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Get the selected offer
				final MapModel mapModel = (MapModel) parent
						.getItemAtPosition(position);
				Intent fullScreenIntent = new Intent(v.getContext(),
						HealthOfferDetails.class);
				// The offer's msg field is what travels under the url key.
				fullScreenIntent.putExtra("id", mapModel.getId());
				fullScreenIntent.putExtra("url", mapModel.getMsg());
				fullScreenIntent.putExtra("selectHospitalname",
						selectedHospital);
				RocqAnalytics.initialize(HealthOffers.this);
				RocqAnalytics.trackEvent("Health offer image",
						new ActionProperties("source", "Health offers"),
						Position.CENTER);
				FlurryAgent.logEvent("Health offer image");
				// The network is checked only at tap time; with no connection the details screen
				// is not opened and an error is shown instead.
				if (Util.isNetworkAvailable(HealthOffers.this))
					startActivity(fullScreenIntent);
				else
					ErrorHandler.networkFailedError(HealthOffers.this);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the calls in onStop, so each visible period of the screen forms one
		// analytics and Flurry session.
		RocqAnalytics.startScreen(this);
		FlurryAgent.onStartSession(this, getResources().getString(
				R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		RocqAnalytics.stopScreen(this);
		FlurryAgent.onEndSession(this);
	}
}
