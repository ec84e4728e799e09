package com.garrirel.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the doctor profile's timings pager: a hospital and the doctor's days there. It is
 * Serializable because a Doctor holds a list of them.
 */
public class PagerModelDoctorProfileTiming implements Serializable {
	private static final long serialVersionUID = 1L;

	private String hName;
	private long hid;
	/**
	 * The doctor's timings at the hospital, one "Day - from - to" line each.
	 */
	private String hdays;
	/**
	 * The server's day ids of those timings, as text.
	 */
	private List<String> daysList;

	public String gethName() {
		return hName;
	}
	public void sethName(String hName) {
		this.hName = hName;
	}
	public long getHid() {
		return hid;
	}
	public void setHid(long hid) {
		this.hid = hid;
	}
	public String getHdays() {
		return hdays;
	}
	public void setHdays(String hdays) {
		this.hdays = hdays;
	}
	public List<String> getDaysList() {
		return daysList;
	}
	public void setDaysList(List<String> daysList) {
		this.daysList = daysList;
	}
}
