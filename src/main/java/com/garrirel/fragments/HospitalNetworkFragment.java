package com.garrirel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrirel.R;
import com.garrirel.helper.AsyncTaskHandler;

/**
 * The hospital network: the list of hospitals, loaded by AsyncTaskHandler.LoadHospitals; a row
 * opens its hospital page.
 */
public class HospitalNetworkFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hospital_network, container, false);
		new AsyncTaskHandler.LoadHospitals(view, this).execute();
		return view;
	}
}
