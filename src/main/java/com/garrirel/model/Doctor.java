package com.garrirel.model;

import java.io.Serializable;
import java.util.List;

/**
 * A doctor as the server lists or details one. It is Serializable because it travels as the
 * "doctor" Intent extra and inside an Appointment. Two doctors are equal when their ids are, so a
 * set keeps one entry per doctor.
 */
public class Doctor implements Serializable {
	private static final long serialVersionUID = 1L;

	private long doctorId;
	private String firstName;
	private String lastName;
	private String department;
	private String description;
	private String designation;
	/**
	 * The photo's path relative to Constants.base_domain, for example "img/doctors/12.jpg". The
	 * large, medium and small variants sit beside it with "-large", "-medium" or "-small" before
	 * the extension.
	 */
	private String doctorImage;
	private String location;
	private double amount;
	private String awards;
	private String education;
	private String areaofinterest;
	private String profhighlight;
	/**
	 * True when the doctor is among the user's favourites.
	 */
	private boolean fvt;
	/**
	 * True when the doctor takes appointment requests only, with no bookable slots.
	 */
	private boolean offline;
	private long selectedHospital;
	private List<Speciality> specialites;
	private List<DoctorDayTime> doctorDaysTime;
	private List<String> doctorHospitalid;
	private List<Long> doctorDays;
	/**
	 * One list per hospital: its name, its id, then one "Day - from - to" entry per timing.
	 */
	private List<List<String>> hospitalsAndTimings;
	private List<PagerModelDoctorProfileTiming> pagerModelDoctorProfileTimingList;

	public long getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(long doctorId) {
		this.doctorId = doctorId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDesignation() {
		return designation;
	}
	public void setDesignation(String designation) {
		this.designation = designation;
	}
	public void setDoctorImage(String doctorImage) {
		this.doctorImage = doctorImage;
	}
	public String getDoctorImageLarge() {
		return getDoctorImage("large");
	}
	public String getDoctorImageMedium() {
		return getDoctorImage("medium");
	}
	public String getDoctorImageSmall() {
		return getDoctorImage("small");
	}
	/**
	 * The photo's path with "-" and the size put before its extension, or at its end when it has
	 * none. A doctor without a photo gives the path as it is.
	 */
	private String getDoctorImage(String size) {
		if (doctorImage == null || doctorImage.isEmpty()) {
			return doctorImage;
		}
		int dot = doctorImage.lastIndexOf('.');
		if (dot <= doctorImage.lastIndexOf('/')) {
			return doctorImage + "-" + size;
		}
		return doctorImage.substring(0, dot) + "-" + size + doctorImage.substring(dot);
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public void setAwards(String awards) {
		this.awards = awards;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public String getAreaofinterest() {
		return areaofinterest;
	}
	public void setAreaofinterest(String areaofinterest) {
		this.areaofinterest = areaofinterest;
	}
	public String getProfhighlight() {
		return profhighlight;
	}
	public void setProfhighlight(String profhighlight) {
		this.profhighlight = profhighlight;
	}
	public boolean isFvt() {
		return fvt;
	}
	public void setFvt(boolean fvt) {
		this.fvt = fvt;
	}
	public boolean isOffline() {
		return offline;
	}
	public void setOffline(boolean offline) {
		this.offline = offline;
	}
	public long getSelectedHospital() {
		return selectedHospital;
	}
	public void setSelectedHospital(long selectedHospital) {
		this.selectedHospital = selectedHospital;
	}
	public List<Speciality> getSpecialites() {
		return specialites;
	}
	public void setSpecialites(List<Speciality> specialites) {
		this.specialites = specialites;
	}
	public List<DoctorDayTime> getDoctorDaysTime() {
		return doctorDaysTime;
	}
	public void setDoctorDaysTime(List<DoctorDayTime> doctorDaysTime) {
		this.doctorDaysTime = doctorDaysTime;
	}
	public void setDoctorHospitalid(List<String> doctorHospitalid) {
		this.doctorHospitalid = doctorHospitalid;
	}
	public List<Long> getDoctorDays() {
		return doctorDays;
	}
	public void setDoctorDays(List<Long> doctorDays) {
		this.doctorDays = doctorDays;
	}
	public List<List<String>> getHospitalsAndTimings() {
		return hospitalsAndTimings;
	}
	public void setHospitalsAndTimings(List<List<String>> hospitalsAndTimings) {
		this.hospitalsAndTimings = hospitalsAndTimings;
	}
	public List<PagerModelDoctorProfileTiming> getPagerModelDoctorProfileTimingList() {
		return pagerModelDoctorProfileTimingList;
	}
	public void setPagerModelDoctorProfileTimingList(
			List<PagerModelDoctorProfileTiming> pagerModelDoctorProfileTimingList) {
		this.pagerModelDoctorProfileTimingList = pagerModelDoctorProfileTimingList;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Doctor && ((Doctor) o).doctorId == doctorId;
	}
	@Override
	public int hashCode() {
		return Long.valueOf(doctorId).hashCode();
	}
}
