/*
 * A plain holder of the user's or a family member's fields, filled and read through its accessors.
 * getGenderAsString is its only logic, turning the gender code into text. It is Serializable so an
 * Appointment holding it can travel as a serializable intent extra; every field is a primitive, a
 * String or a Date, and Date is Serializable too.
 */
package com.garrirel.model;

import java.io.Serializable;
import java.util.Date;

import com.garrirel.util.Constants;

/**
 * The signed-in user or one of the user's family members, as the server sends it. It is
 * Serializable because an Appointment holds one as its relative.
 */
public class AppUser implements Serializable {
	/**
	 * Java serialization compares this id when reading, so keeping it fixed lets copies written
	 * before a field change be read back, with any added fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Sent as "userId" in the server calls made for the logged-in user.
	 */
	private long appUserId;
	private String name;
	/**
	 * Constants.MALE or Constants.FEMALE.
	 */
	private int gender;
	private Date dob;
	private int age;
	private String maxId;
	private String mobileNumber;
	private String email;
	private int sosFlag;
	private int notificationFlag;
	private String photoUrl;
	private String profilePic;
	private boolean hasDevice;
	private long city;
	private String cityName;
	private long relationId;
	private String relationName;
	private int isNewUser;
	private String sosSmsFormat;
	private int patientId;
	/**
	 * 1 when the user gave a date of birth, otherwise the age alone.
	 */
	private int isDobOrAge;
	private int discount;
	/**
	 * True when the member was found as an existing hospital patient.
	 */
	private boolean existing;

	public long getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(long appUserId) {
		this.appUserId = appUserId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	/**
	 * The gender as text, "Male" or "Female"; empty for any other code.
	 */
	public String getGenderAsString() {
		// Compares against the constants, not fixed numbers: a code equal to Constants.MALE gives
		// "Male". An unset gender (0) gives "" unless one of the constants is 0.
		if (gender == Constants.MALE) {
			return "Male";
		}
		if (gender == Constants.FEMALE) {
			return "Female";
		}
		return "";
	}
	public Date getDob() {
		return dob;
	}
	public void setDob(Date dob) {
		this.dob = dob;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getMaxId() {
		return maxId;
	}
	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setSosFlag(int sosFlag) {
		this.sosFlag = sosFlag;
	}
	public void setNotificationFlag(int notificationFlag) {
		this.notificationFlag = notificationFlag;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getProfilePic() {
		return profilePic;
	}
	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}
	public void setHasDevice(boolean hasDevice) {
		this.hasDevice = hasDevice;
	}
	public long getCity() {
		return city;
	}
	public void setCity(long city) {
		this.city = city;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public long getRelationId() {
		return relationId;
	}
	public void setRelationId(long relationId) {
		this.relationId = relationId;
	}
	public String getRelationName() {
		return relationName;
	}
	public void setRelationName(String relationName) {
		this.relationName = relationName;
	}
	public int getIsNewUser() {
		return isNewUser;
	}
	public void setIsNewUser(int isNewUser) {
		this.isNewUser = isNewUser;
	}
	public String getSosSmsFormat() {
		return sosSmsFormat;
	}
	public void setSosSmsFormat(String sosSmsFormat) {
		this.sosSmsFormat = sosSmsFormat;
	}
	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}
	public int getIsDobOrAge() {
		return isDobOrAge;
	}
	public void setIsDobOrAge(int isDobOrAge) {
		this.isDobOrAge = isDobOrAge;
	}
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public boolean isExisting() {
		return existing;
	}
	public void setExisting(boolean existing) {
		this.existing = existing;
	}
}
