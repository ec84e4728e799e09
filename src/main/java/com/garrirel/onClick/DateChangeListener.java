/*
 * Keeps a DatePicker from moving past a limit date, or pins it to one fixed date.
 */
package com.garrirel.onClick;

import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DateChangeListener implements DatePicker.OnDateChangedListener {

	Date maxDate;
	boolean setDate = false;

	/**
	 * With no argument, the limit is the moment of construction, so later picks past today are
	 * pulled back.
	 */
	public DateChangeListener() {
		this.maxDate = new Date();
	}

	public DateChangeListener(Date maxDate) {
		this.maxDate = maxDate;
		setDate = true;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar date = Calendar.getInstance();
		// Only the year, month and day are replaced, so the current time of day is kept. Picking
		// today therefore compares as after the construction moment and just resets the picker to
		// today.
		date.set(year, monthOfYear, dayOfMonth);
		Calendar currDate = Calendar.getInstance();
		if (setDate)
		{
			currDate.setTime(maxDate);
			// With an explicit date, every change snaps the picker back to that date, so the user
			// cannot move off it.
			view.updateDate(currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH), currDate.get(Calendar.DAY_OF_MONTH));
		} 
		else 
		{
			if (date.getTime().after(maxDate)) {
				try
				{
					// A pick later than the limit is reset to today's date, not to maxDate.
					view.updateDate(currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH), currDate.get(Calendar.DAY_OF_MONTH));
				}
				catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		}
	}

};
