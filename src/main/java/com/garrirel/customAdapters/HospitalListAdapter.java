/*
 * Binds a list of Hospital objects to rows that show name and location, and each row has two tap
 * targets. The isHospitalDirection flag is fixed at construction and decides whether a row shows
 * the network icon or the direction icon. Tapping the direction icon logs the tap to two analytics
 * services, then opens a map URL built from the hospital's name and coordinates through an
 * ACTION_VIEW intent. Tapping the row body logs a details event and, when the network is up, opens
 * HospitalInfoActivity with that hospital's id. Rows are recycled through a ViewHolder stored in
 * each row's tag.
 */
package com.garrirel.customAdapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.R;
import com.garrirel.activity.HospitalInfoActivity;
import com.garrirel.model.Hospital;
import com.garrirel.util.CommonMethods;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalListAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
	private List<Hospital> hospitals;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * When true, each row shows the direction icon instead of the network icon; the two-argument
	 * constructor leaves it false.
	 */
	private boolean isHospitalDirection;

	public HospitalListAdapter(Context context, List<Hospital> hospitals, boolean isHospitalDirection) {
		this.hospitals = hospitals;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.isHospitalDirection = isHospitalDirection;
	}
	
	public HospitalListAdapter(Context context, List<Hospital> hospitals) {
		this.hospitals = hospitals;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.isHospitalDirection = false;
	}

	@Override
	public int getCount() {
		return hospitals.size();
	}

	@Override
	public Hospital getItem(int position) {
		return hospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a hospital if the list changes
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		ViewHolder holder;
		row = convertView;
		final Hospital rowItem = getItem(position);

		// A null convertView means there is no row to reuse, so one is inflated and its child
		// views are cached in a holder on the tag, letting later binds skip findViewById.
		if (null == row) {
			row = layoutInflater.inflate(R.layout.hospital_list_view, null);

			holder = new ViewHolder();
			holder.hospitalName = (TextView) row.findViewById(R.id.hospitalName);
			holder.location_hospital_listing = (TextView) row.findViewById(R.id.location_hospital_listing);
			holder.ivNetwork = (ImageView) row.findViewById(R.id.icNetwork);
			holder.ivDirection = (ImageView) row.findViewById(R.id.icDirection);
			holder.myRelative = (RelativeLayout) row.findViewById(R.id.myRelative);
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		holder.hospitalName.setText(rowItem.getHospitalName());
		holder.location_hospital_listing.setText(rowItem.getHospitalLocation());
		
		// INVISIBLE rather than GONE keeps the space of both icons in the layout, so the row lines
		// up the same in either mode.
		if(isHospitalDirection) {
			holder.ivNetwork.setVisibility(View.INVISIBLE);
			holder.ivDirection.setVisibility(View.VISIBLE);
		} else {
			holder.ivNetwork.setVisibility(View.VISIBLE);
			holder.ivDirection.setVisibility(View.INVISIBLE);
		}
		
		// Listeners are set again on every bind because a recycled row must act on the hospital
		// now at this position, which is captured as the final rowItem.
		holder.ivDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RocqAnalytics.initialize(context);
				RocqAnalytics.trackEvent(
						"Hospital Direction icon",
						new ActionProperties("source","Get Hospital directions","hospital Name", rowItem.getHospitalName()), Position.RIGHT);
				
				Map<String, String> evMap = new HashMap<String, String>();
				evMap.put("hospital Name", rowItem.getHospitalName());
				FlurryAgent.logEvent("Hospital Direction icon", evMap);
				
				// The "" + prefixes turn each value, the coordinates included, into a String for
				// getMapUrl; a null name becomes the text "null".
				String url = CommonMethods.getMapUrl("" + rowItem.getHospitalName(), "" + rowItem.getLat(), "" + rowItem.getLng());
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				MaxLog.i("Map URL : " + url);
				context.startActivity(intent);
			}			
		});
		
		holder.myRelative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The analytics below are logged before the network check, so they fire even when
				// this screen is not started.
				Intent myintent = new Intent(context, HospitalInfoActivity.class);
				myintent.putExtra("hospitalId", rowItem.getHospitalId());
				myintent.putExtra("showDir", false);
		        
				RocqAnalytics.initialize(context);
				RocqAnalytics.trackEvent(
						"Hospital Details icon",
						new ActionProperties("source","Hospital networks list","hospital Name", rowItem.getHospitalName()), Position.RIGHT);
				
				Map<String, String> evMap = new HashMap<String, String>();
				evMap.put("hospital Name", rowItem.getHospitalName());
				FlurryAgent.logEvent("Hospital Details icon", evMap);
				
		        // Without a network connection the details screen is not started, and ErrorHandler
		        // reports the failure instead.
		        if(Util.isNetworkAvailable(context))
		            context.startActivity(myintent);
		        else
		            ErrorHandler.networkFailedError(context);
			}
		});
		return row;
	}

	static class ViewHolder {
		 TextView hospitalName;
		 TextView location_hospital_listing;
		 ImageView ivNetwork;
		 ImageView ivDirection;
		 RelativeLayout myRelative;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
