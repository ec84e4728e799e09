/*
 * Holds the form's values, with no logic of its own. Picked choices (title, relation, nationality,
 * city, state, country) are kept as long ids and typed entries as text. Unset fields keep Java
 * defaults: 0 for the numbers, null for the strings and the date, and false for the terms box.
 */
package com.garrirel.model;

import java.util.Date;

/**
 * What the add-a-family-member form holds when it is sent.
 */
public class AddNewMemberFormBean {
	/**
	 * An id of the chosen title, not its text.
	 */
	private long title;
	private String firstName;
	private String lastName;
	/**
	 * An int code for the gender.
	 */
	private int gender;
	/**
	 * Both the date of birth and the age are kept; nothing in this class keeps them consistent.
	 */
	private Date dob;
	private int age;
	private long relationId;
	private String mobileNo;
	private String altMobileNo;
	private String emailId;
	private long nationality;
	private String houseFlatNo;
	private String localityColony;
	/**
	 * The city's id; cityName below holds the typed text.
	 */
	private long city;
	/**
	 * The city as typed, sent besides the city id.
	 */
	private String cityName;
	/**
	 * The state and country are ids, like the city.
	 */
	private long state;
	private long country;
	private String comments;
	/**
	 * True when the terms and conditions box is ticked.
	 */
	private boolean aggreeTnC;

	public long getTitle() {
		return title;
	}
	public void setTitle(long title) {
		this.title = title;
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
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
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
	public long getRelationId() {
		return relationId;
	}
	public void setRelationId(long relationId) {
		this.relationId = relationId;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public String getAltMobileNo() {
		return altMobileNo;
	}
	public void setAltMobileNo(String altMobileNo) {
		this.altMobileNo = altMobileNo;
	}
	public String getEmailId() {
		return emailId;
	}
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	public long getNationality() {
		return nationality;
	}
	public void setNationality(long nationality) {
		this.nationality = nationality;
	}
	public String getHouseFlatNo() {
		return houseFlatNo;
	}
	public void setHouseFlatNo(String houseFlatNo) {
		this.houseFlatNo = houseFlatNo;
	}
	public String getLocalityColony() {
		return localityColony;
	}
	public void setLocalityColony(String localityColony) {
		this.localityColony = localityColony;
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
	public long getState() {
		return state;
	}
	public void setState(long state) {
		this.state = state;
	}
	public long getCountry() {
		return country;
	}
	public void setCountry(long country) {
		this.country = country;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public boolean isAggreeTnC() {
		return aggreeTnC;
	}
	public void setAggreeTnC(boolean aggreeTnC) {
		this.aggreeTnC = aggreeTnC;
	}
}
