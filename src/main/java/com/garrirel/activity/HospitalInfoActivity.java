/*
 * Shows one hospital, identified by the hospitalId long extra, which defaults to 0 when absent.
 * Two loads run side by side. A WebView loads a server page built from that id plus a version
 * parameter, while an AsyncTask fetches the Hospital record off the main thread. When the record
 * arrives, its image is downloaded unless its path is "-1", and the name and emergency number fill
 * the text views. Tapping the name then logs analytics and opens a map intent for the hospital's
 * coordinates.
 */
package com.garrirel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.HospitalsServices;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.Hospital;
import com.garrirel.util.CommonMethods;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;

import java.util.HashMap;
import java.util.Map;

public class HospitalInfoActivity extends BaseActivity1 {

	/**
	 * Read once in onCreate and used both in the WebView query string and in the background fetch.
	 */
	private long hospitalId = 0;

	LinearLayout detailsLayout;
	RelativeLayout progressLoader;

	/* Hospital detail related */
	ImageView hospitalImage;
	TextView hospitalTitle, hospitalName;
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_hospital_network));
		setContentView(R.layout.activity_hospital_detail);
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Hospital Information Screen");

		hospitalId = getIntent().getLongExtra("hospitalId", 0);

		detailsLayout = (LinearLayout) findViewById(R.id.hdall);
		progressLoader = (RelativeLayout) findViewById(R.id.pl);

		hospitalTitle = (TextView) findViewById(R.id.hopitalTitle);
		hospitalName = (TextView) findViewById(R.id.hospitalName);
		webView = (WebView) findViewById(R.id.webView1);
		hospitalImage = (ImageView) findViewById(R.id.hospitalImage);

		// Loading the URL in the same view and returning true keeps link taps inside this WebView
		// instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// load the page to webview
				view.loadUrl(url);
				return true;
			}
		});
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// With hospitalId 42 the query becomes ?hospitalId=42 followed by the ampersand constant,
		// then the version key and value constants.
		webView.loadUrl(Constants.gethospwebview + "?hospitalId="
				+ hospitalId + Constants.ampersant
				+ Constants.versionConstant + Constants.versionName);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);

		// execute() passes no arguments; doInBackground reads hospitalId from the activity field
		// instead of its Integer parameters.
		AsyncTask<Integer, Void, Hospital> hospitalDetailsTask = new AsyncTask<Integer, Void, Hospital>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The content stays hidden until onPostExecute runs, whatever its outcome.
				progressLoader.setVisibility(View.VISIBLE);
				detailsLayout.setVisibility(View.GONE);
			}

			@Override
			protected Hospital doInBackground(Integer... params) {
				Hospital result = null;
				// Any exception from the service is logged and leaves result null, which
				// onPostExecute reports as a network failure.
				try {
					result = new HospitalsServices()
							.getHospitalDetailsById(hospitalId);

				} catch (Exception e) {
					MaxLog.e("Background Task : " + e.toString());
				}
				return result;
			}

			@Override
			protected void onPostExecute(final Hospital result) {

				super.onPostExecute(result);
				if (result != null) {
					// The string "-1" skips the image download; any other path is appended to the
					// base domain and loaded into the ImageView.
					if (!"-1".equals(result.gethImagePath())) {
						AsyncTaskHandler.LoadImage loadImage = new AsyncTaskHandler.LoadImage(
								hospitalImage);
						loadImage
								.execute(Constants.base_domain
										+ result.gethImagePath());
					}

					hospitalTitle.setText(result.getHospitalName());
					// Example: a name "City Hospital" with number 100 shows two lines, the name
					// and then "Emergency Contact No: 100".
					hospitalName
							.setText(result.getHospitalName()
									+ "\nEmergency Contact No: "
									+ result.getEmergencyNumber());
					// The listener captures the final result, so later taps use the same record.
					hospitalName.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RocqAnalytics.initialize(HospitalInfoActivity.this);
							RocqAnalytics.trackEvent("Hospital Name Strap",
									new ActionProperties("source",
											"Hospital Info", "hospital Name",
											result.getHospitalName()),
									Position.CENTER);
							Map<String, String> evMap= new HashMap<String, String>();
							evMap.put("hospital Name", result.getHospitalName());
							FlurryAgent.logEvent("Hospital Name Strap",evMap);
							// Concatenating with an empty string turns each value into text, so a
							// null name or coordinate becomes "null" rather than throwing.
							String mapUrl = CommonMethods.getMapUrl(
									""+result.getHospitalName(), "" + result.getLat(),
									"" + result.getLng());
							// ACTION_VIEW lets Android pick an installed app that handles the map
							// URL; startActivity throws if no app can.
							Intent i = new Intent(Intent.ACTION_VIEW, Uri
									.parse(mapUrl));
							startActivity(i);
							MaxLog.i("Map URL : " + mapUrl);
						}
					});

				} else {
					ErrorHandler.networkFailedError(HospitalInfoActivity.this);
				}
				// The loader is hidden and content shown whether or not details arrived, so a
				// failed load shows an empty layout and the network error rather than spinning
				// forever.
				progressLoader.setVisibility(View.GONE);
				detailsLayout.setVisibility(View.VISIBLE);
			}
		};

		hospitalDetailsTask.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the calls in onStop, so each visible period forms one analytics session.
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
