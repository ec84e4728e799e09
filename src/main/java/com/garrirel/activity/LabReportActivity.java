/*
 * Shows the lab report layout under its toolbar title and records the screen view with analytics;
 * it holds no other logic.
 */
package com.garrirel.activity;

import android.os.Bundle;

import com.dq.rocq.RocqAnalytics;
import com.garrirel.BaseActivity1;
import com.garrirel.R;

public class LabReportActivity extends BaseActivity1{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.lab_report));
		setContentView(R.layout.activity_lab_report);
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Lab Report Screen");

	}

}
