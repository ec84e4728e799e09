/*
 * Holds one hospital's details as plain fields, each read and written only through its own
 * accessor with no checks or conversion, so a null or empty string that is set comes back
 * unchanged.
 */
package com.garrirel.model;

/**
 * A hospital of the group, with its place on the map.
 */
public class Hospital {
	/**
	 * Stays 0 until setHospitalId is called, since a long field defaults to 0.
	 */
	private long hospitalId;
	private String hospitalName;
	private String hospitalLocation;
	/**
	 * Kept as text, so a leading zero or a plus sign in the number survives as given.
	 */
	private String emergencyNumber;
	private String description;
	private String shortDesc;
	/**
	 * The picture's path relative to Constants.base_domain, or "-1" when there is none.
	 */
	private String hImagePath;
	private String contactInfo;
	/**
	 * A float keeps about seven significant digits: for a latitude between 16 and 32 degrees,
	 * neighbouring values are 2^-19 degrees apart.
	 */
	private float lat;
	private float lng;

	public long getHospitalId() {
		return hospitalId;
	}
	public void setHospitalId(long hospitalId) {
		this.hospitalId = hospitalId;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getHospitalLocation() {
		return hospitalLocation;
	}
	public void setHospitalLocation(String hospitalLocation) {
		this.hospitalLocation = hospitalLocation;
	}
	public String getEmergencyNumber() {
		return emergencyNumber;
	}
	public void setEmergencyNumber(String emergencyNumber) {
		this.emergencyNumber = emergencyNumber;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}
	public String gethImagePath() {
		return hImagePath;
	}
	public void sethImagePath(String hImagePath) {
		this.hImagePath = hImagePath;
	}
	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}
	public float getLat() {
		return lat;
	}
	public void setLat(float lat) {
		this.lat = lat;
	}
	public float getLng() {
		return lng;
	}
	public void setLng(float lng) {
		this.lng = lng;
	}
}
