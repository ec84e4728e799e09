/*
 * Shows one newsletter article in a WebView and, when the article names a doctor, a panel with
 * that doctor's name and designation that links to the doctor's profile. The article model arrives
 * as a serializable intent extra and supplies both the article id for the page URL and the doctor
 * id. A progress overlay is shown while each page loads. The doctor is fetched in the background;
 * the field doc is set only when the panel is made visible, and the profile button's handler reads
 * it.
 */
package com.garrirel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.DoctorsService;
import com.garrirel.model.Doctor;
import com.garrirel.model.EnewsLetterModel;
import com.garrirel.util.Constants;

public class EnewsLetterDetails extends BaseActivity1 {

	private EnewsLetterModel model;
	private WebView webView;
	private TextView doctorName;
	private TextView docDesignation;
	private Button docDetails;
	private Doctor doc;
	private RelativeLayout pl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_activity_e_news_letter));
		setContentView(R.layout.activity_e_news_letter_details);
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("E Newsletter Details Screen");
		pl = (RelativeLayout) findViewById(R.id.pl);
		// Used below for the URL and the doctor lookup without a null check, so the extra must be
		// present.
		model = (EnewsLetterModel) getIntent().getSerializableExtra("eNewsModel");
		doctorDetailsDiv = (LinearLayout) findViewById(R.id.docDetailsDiv);
		doctorName = (TextView)findViewById(R.id.doctorName);
		docDesignation = (TextView)findViewById(R.id.doctorDesignation);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				pl.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pl.setVisibility(View.GONE);
			};
		});
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The article id goes in as a query parameter, and the app version is appended after an
		// ampersand.
		String url = Constants.getarticlewebview + "?articleId=" + model.getArticleId() + Constants.ampersant + Constants.versionConstant + Constants.versionName;
		webView.loadUrl(url);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		// Only a positive doctor id triggers the lookup and wires the profile button; with 0 or
		// less both are skipped.
		if(model.getDoctorId() > 0){
			
			new AsyncTask<Long, Integer, Doctor>() {
				@Override
				protected Doctor doInBackground(Long... params) {
					long docId = params[0];
					DoctorsService ds = new DoctorsService();
					return ds.getDoctorById(docId, 0L);
				}

				@Override
				protected void onPostExecute(Doctor result) {
					super.onPostExecute(result);
					// A doctor with no specialties is ignored, because the profile button needs
					// the first specialty id.
					if (result != null && result.getSpecialites() != null && result.getSpecialites().size() > 0) {
						doc = result;
						doctorName.setText(result.getFirstName() + " " + result.getLastName());
						docDesignation.setText(result.getDesignation());
						doctorDetailsDiv.setVisibility(View.VISIBLE);
					}
				}
				
			}.execute(model.getDoctorId());
			
			docDetails = (Button) findViewById(R.id.docDetails);
			docDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EnewsLetterDetails.this, DoctorProfile.class);
					intent.putExtra("doctorId", doc.getDoctorId());
					intent.putExtra("specialityId", doc.getSpecialites().get(0).getId());
					startActivity(intent);
				}
			});
		}
	}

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
	 * Panel holding the doctor's details; this code makes it visible only after a doctor with at
	 * least one specialty is loaded.
	 */
	private LinearLayout doctorDetailsDiv;
}
