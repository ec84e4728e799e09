package com.garrirel.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One day of a month that has slots, and whether all of them are booked. It is Serializable
 * because an Appointment holds a map of them.
 */
public class DateSlots implements Serializable {
	private static final long serialVersionUID = 1L;

	private Date date;
	private boolean allTimeSlotsBooked;

	/**
	 * Maps each entry by its date's day of month. When two entries fall on the same day, the later
	 * one is kept.
	 */
	public static Map<Integer, DateSlots> getDayDateMap(List<DateSlots> dateSlots) {
		Map<Integer, DateSlots> map = new HashMap<Integer, DateSlots>();
		Calendar calendar = Calendar.getInstance();
		for (DateSlots slots : dateSlots) {
			calendar.setTime(slots.getDate());
			map.put(calendar.get(Calendar.DAY_OF_MONTH), slots);
		}
		return map;
	}

	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public boolean isAllTimeSlotsBooked() {
		return allTimeSlotsBooked;
	}
	public void setAllTimeSlotsBooked(boolean allTimeSlotsBooked) {
		this.allTimeSlotsBooked = allTimeSlotsBooked;
	}
}
