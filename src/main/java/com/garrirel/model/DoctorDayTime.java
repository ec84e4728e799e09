package com.garrirel.model;

import java.io.Serializable;

/**
 * One day on which a doctor sits at one hospital. It is Serializable because a Doctor holds a list
 * of them.
 */
public class DoctorDayTime implements Serializable {
	private static final long serialVersionUID = 1L;

	private long dayId;
	private long hospitalId;
	private String hospitName;
	/**
	 * The doctor's timings at this hospital, one "Day - from - to" line each.
	 */
	private String hospitalDateTime;

	public long getDayId() {
		return dayId;
	}
	public void setDayId(long dayId) {
		this.dayId = dayId;
	}
	public long getHospitalId() {
		return hospitalId;
	}
	public void setHospitalId(long hospitalId) {
		this.hospitalId = hospitalId;
	}
	public void setHospitName(String hospitName) {
		this.hospitName = hospitName;
	}
	public void setHospitalDateTime(String hospitalDateTime) {
		this.hospitalDateTime = hospitalDateTime;
	}
}
