/*
 * A serializable record for one booking and its payment, holding doctor, hospital, speciality,
 * patient and relative ids, time slot, amount, payment-transaction text and a map position. Every
 * getter and setter pair only reads or stores its field, with no checks or conversion. Values
 * therefore come back exactly as they were set, including null strings and zero numbers. Fields
 * that are never set keep Java defaults: null for objects and 0 or 0.0 for numbers.
 */
package com.garrirel.model;

import java.io.Serializable;
import java.util.Date;

public class Transaction implements Serializable {
	/**
	 * Pins the serialization version so that adding or removing a field does not by itself make
	 * previously serialized records fail with an InvalidClassException. Change it only to reject
	 * the older form on purpose.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Fields have package-private access, so classes in com.garrirel.model can read and write
	 * them without the setters.
	 */
	long hId;
	long specialityId;
	long docId;
	/**
	 * The setter keeps the caller's Date reference and the getter hands that same object out.
	 * Mutating it afterwards on either side changes this record too.
	 */
	Date bookingDate;
	String doctorName;
	String hospitalName;
	long mobile;
	long appUserId;
	long relativeId;
	/**
	 * Stored as a double exactly as given. No rounding or currency handling happens in this class.
	 */
	double amount;
	String relativeName;
	String timeSlot;
	long sts;
	/**
	 * Unlike the numeric ids above, this one is kept as text.
	 */
	String maxId;
	long prT;
	long maxSurgeryDuration;
	long pyT;
	String transaction_id;
	String email;
	String txn_status;
	String specialityName;
	String desig;
	String hloc;
	String invoiceNo;
	String bId;
	String bookingTime;

	public String getBookingTime() {
		return bookingTime;
	}
	public void setBookingTime(String bookingTime) {
		this.bookingTime = bookingTime;
	}
	public String getInvoiceNo() {
		return invoiceNo;
	}
	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}
	public String getDesig() {
		return desig;
	}
	public void setDesig(String desig) {
		this.desig = desig;
	}
	public String getHloc() {
		return hloc;
	}
	public void setHloc(String hloc) {
		this.hloc = hloc;
	}
	public String getSpecialityName() {
		return specialityName;
	}
	public void setSpecialityName(String specialityName) {
		this.specialityName = specialityName;
	}
	public long getDocId() {
		return docId;
	}
	public void setDocId(long docId) {
		this.docId = docId;
	}
	/**
	 * The accessor keeps the field's lower-case "b", as gethId and sethId do with "h". Bean-style
	 * reflection therefore derives the property names bId and hId from them, and renaming the
	 * accessors changes those names.
	 */
	public String getbId() {
		return bId;
	}
	public void setbId(String bId) {
		this.bId = bId;
	}
	public String getTransaction_id() {
		return transaction_id;
	}
	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getTxn_status() {
		return txn_status;
	}
	public void setTxn_status(String txn_status) {
		this.txn_status = txn_status;
	}
	public long getPyT() {
		return pyT;
	}
	public void setPyT(long pyT) {
		this.pyT = pyT;
	}
	public long getMaxSurgeryDuration() {
		return maxSurgeryDuration;
	}
	public void setMaxSurgeryDuration(long maxSurgeryDuration) {
		this.maxSurgeryDuration = maxSurgeryDuration;
	}
	public long getPrT() {
		return prT;
	}
	public void setPrT(long prT) {
		this.prT = prT;
	}
	public long getSts() {
		return sts;
	}
	public void setSts(long sts) {
		this.sts = sts;
	}
	public long getSpecialityId() {
		return specialityId;
	}
	public void setSpecialityId(long specialityId) {
		this.specialityId = specialityId;
	}
	public long gethId() {
		return hId;
	}
	public void sethId(long hId) {
		this.hId = hId;
	}
	public long getMobile() {
		return mobile;
	}
	public void setMobile(long mobile) {
		this.mobile = mobile;
	}
	public String getRelativeName() {
		return relativeName;
	}
	public void setRelativeName(String relativeName) {
		this.relativeName = relativeName;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getTimeSlot() {
		return timeSlot;
	}
	public void setTimeSlot(String timeSlot) {
		this.timeSlot = timeSlot;
	}
	public String getMaxId() {
		return maxId;
	}
	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}
	public Date getBookingDate() {
		return bookingDate;
	}
	public void setBookingDate(Date bookingDate) {
		this.bookingDate = bookingDate;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public long getRelativeId() {
		return relativeId;
	}
	public void setRelativeId(long relativeId) {
		this.relativeId = relativeId;
	}
	public long getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(long appUserId) {
		this.appUserId = appUserId;
	}
	/**
	 * Declared after the accessors but package-private like the other fields. Both read 0.0 until
	 * a setter runs, so an unset position is indistinguishable from latitude 0, longitude 0.
	 */
	double latitude;
	double longitude;
	
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
