package com.garrirel.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * A booking in the making, for a doctor's consultation or a health-check package (PHP). It is
 * Serializable because it travels between the booking screens as the "booking" Intent extra.
 */
public class Appointment implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bookingId;
	/**
	 * True for a health-check package booking, false for a doctor's consultation.
	 */
	private boolean php;
	/**
	 * Constants.PAY_NOW or Constants.PAY_AT_HOSPITAL.
	 */
	private int payType;
	private double amount;
	private double discountPercent;
	private String invoiceNo;
	private Doctor doctor;
	private long doctorId;
	private String doctorName;
	private long hospitalId;
	private String hospitalName;
	private long specialityId;
	private String specialityName;
	private long phpId;
	private String phpName;
	/**
	 * The gender the package price is for, Constants.MALE or Constants.FEMALE.
	 */
	private int phpGender;
	/**
	 * Package price by gender code.
	 */
	private Map<Integer, Double> priceByGender;
	private DateTimeSlots timeSlot;
	private Date bookingDate;
	/**
	 * The month's slots by day of month.
	 */
	private Map<Integer, DateSlots> daySlotMap;
	/**
	 * The family member the booking is for.
	 */
	private AppUser relative;
	private long relativeId;
	private String relativeName;
	private String phone;
	private String email;

	public String getBookingId() {
		return bookingId;
	}
	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}
	public boolean isPhp() {
		return php;
	}
	public void setPhp(boolean php) {
		this.php = php;
	}
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public double getDiscountPercent() {
		return discountPercent;
	}
	public void setDiscountPercent(double discountPercent) {
		this.discountPercent = discountPercent;
	}
	public String getInvoiceNo() {
		return invoiceNo;
	}
	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}
	public Doctor getDoctor() {
		return doctor;
	}
	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}
	public long getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(long doctorId) {
		this.doctorId = doctorId;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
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
	public long getSpecialityId() {
		return specialityId;
	}
	public void setSpecialityId(long specialityId) {
		this.specialityId = specialityId;
	}
	public void setSpecialityName(String specialityName) {
		this.specialityName = specialityName;
	}
	public long getPhpId() {
		return phpId;
	}
	public void setPhpId(long phpId) {
		this.phpId = phpId;
	}
	public String getPhpName() {
		return phpName;
	}
	public void setPhpName(String phpName) {
		this.phpName = phpName;
	}
	public int getPhpGender() {
		return phpGender;
	}
	public void setPhpGender(int phpGender) {
		this.phpGender = phpGender;
	}
	public Map<Integer, Double> getPriceByGender() {
		return priceByGender;
	}
	public void setPriceByGender(Map<Integer, Double> priceByGender) {
		this.priceByGender = priceByGender;
	}
	public DateTimeSlots getTimeSlot() {
		return timeSlot;
	}
	public void setTimeSlot(DateTimeSlots timeSlot) {
		this.timeSlot = timeSlot;
	}
	public Date getBookingDate() {
		return bookingDate;
	}
	public void setBookingDate(Date bookingDate) {
		this.bookingDate = bookingDate;
	}
	public Map<Integer, DateSlots> getDaySlotMap() {
		return daySlotMap;
	}
	public void setDaySlotMap(Map<Integer, DateSlots> daySlotMap) {
		this.daySlotMap = daySlotMap;
	}
	public AppUser getRelative() {
		return relative;
	}
	public void setRelative(AppUser relative) {
		this.relative = relative;
	}
	public long getRelativeId() {
		return relativeId;
	}
	public void setRelativeId(long relativeId) {
		this.relativeId = relativeId;
	}
	public String getRelativeName() {
		return relativeName;
	}
	public void setRelativeName(String relativeName) {
		this.relativeName = relativeName;
	}
	/**
	 * The hospital patient id of the family member the booking is for, or null while no member
	 * is set.
	 */
	public String getRelativeMaxId() {
		return relative != null ? relative.getMaxId() : null;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
