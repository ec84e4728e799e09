/*
 * Holds one package's id, name, time-slot text and prices as plain fields whose accessors store
 * and return values unchanged; the caller chooses between maleAmount and femaleAmount.
 */
package com.garrirel.model;

/**
 * A preventive health-check package (PHP), with its price for each gender.
 */
public class PHP {
	private int phpId;
	private String name;
	private String timeSlot;
	private double maleAmount;
	private double femaleAmount;
	/**
	 * Stored as given with no range check, and nothing in this class applies it to either amount.
	 */
	private double discountPercent;

	public int getPhpId() {
		return phpId;
	}
	public void setPhpId(int phpId) {
		this.phpId = phpId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTimeSlot() {
		return timeSlot;
	}
	public void setTimeSlot(String timeSlot) {
		this.timeSlot = timeSlot;
	}
	public double getMaleAmount() {
		return maleAmount;
	}
	public void setMaleAmount(double maleAmount) {
		this.maleAmount = maleAmount;
	}
	public double getFemaleAmount() {
		return femaleAmount;
	}
	public void setFemaleAmount(double femaleAmount) {
		this.femaleAmount = femaleAmount;
	}
	public double getDiscountPercent() {
		return discountPercent;
	}
	public void setDiscountPercent(double discountPercent) {
		this.discountPercent = discountPercent;
	}
}
