package com.garrirel.model;

import java.io.Serializable;

/**
 * One time slot of a day. It is Serializable because an Appointment holds the chosen one.
 */
public class DateTimeSlots implements Serializable {
	private static final long serialVersionUID = 1L;

	private String timeStart;
	private String timeEnd;
	private String duration;
	private boolean booked = false;
	/**
	 * False when the slot cannot be taken at all, booked or not.
	 */
	private boolean avilable = true;

	public String getTimeStart() {
		return timeStart;
	}
	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}
	public String getTimeEnd() {
		return timeEnd;
	}
	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public boolean isBooked() {
		return booked;
	}
	public void setBooked(boolean booked) {
		this.booked = booked;
	}
	public boolean isAvilable() {
		return avilable;
	}
	public void setAvilable(boolean avilable) {
		this.avilable = avilable;
	}

	/**
	 * The slot as "start-end", each time as "hh:mm a", for example "10:00 AM-10:15 AM".
	 */
	@Override
	public String toString() {
		return timeStart + "-" + timeEnd;
	}
}
