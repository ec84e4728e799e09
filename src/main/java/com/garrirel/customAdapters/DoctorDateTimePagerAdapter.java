/*
 * A pager adapter over a list it holds without copying, so a change to that list needs
 * notifyDataSetChanged. instantiateItem inflates one page, adds it to the container itself and
 * returns that view as the page's key. isViewFromObject can therefore compare by identity, and
 * destroyItem removes that same view.
 */
package com.garrirel.customAdapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrirel.R;
import com.garrirel.model.PagerModelDoctorProfileTiming;

import java.util.List;

/**
 * The doctor profile's hospital pager: one page per hospital where the doctor works, with the
 * hospital's name and the doctor's days and hours there.
 */
public class DoctorDateTimePagerAdapter extends PagerAdapter {

	private Context context;
	private List<PagerModelDoctorProfileTiming> hospitals;

	public DoctorDateTimePagerAdapter(Context context, List<PagerModelDoctorProfileTiming> hospitals) {
		this.context = context;
		this.hospitals = hospitals;
	}

	@Override
	public int getCount() {
		return hospitals.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PagerModelDoctorProfileTiming hospital = hospitals.get(position);
		// attachToRoot is false because the page is added by hand below.
		View page = LayoutInflater.from(context).inflate(R.layout.doctor_date_time_pager_item, container, false);
		((TextView) page.findViewById(R.id.pagerHospitalName)).setText(hospital.gethName());
		// Null days show as empty text, and surrounding whitespace is trimmed.
		String days = hospital.getHdays();
		((TextView) page.findViewById(R.id.pagerHospitalTimings)).setText(days == null ? "" : days.trim());
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
