/*
 * Fills a grid with DateTimeSlots cells that show start and end times, colouring a ring view pink
 * for booked slots and green for open ones. For booked cells, both the row and the ring are set
 * not clickable. getSelectedSlot returns the slot at selectedItemPosition, or null while that
 * index is -1.
 */
package com.garrirel.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrirel.R;
import com.garrirel.model.DateTimeSlots;

import java.util.List;

public class TimeSlotGridAdapter extends BaseAdapter {
	private List<DateTimeSlots> listTimeSlots;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * -1 means no slot is selected, and getSelectedSlot relies on this value.
	 */
	private int selectedItemPosition = -1;

	public TimeSlotGridAdapter(Context context, List<DateTimeSlots> listTimeSlots) {
		this.listTimeSlots = listTimeSlots;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listTimeSlots.size();
	}

	@Override
	public Object getItem(int position) {
		return listTimeSlots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Any value other than -1 is used directly as an index into listTimeSlots, so it must lie
	 * within the list.
	 */
	public DateTimeSlots getSelectedSlot() {
		DateTimeSlots result = null;
		if(selectedItemPosition != -1){
			result = listTimeSlots.get(selectedItemPosition);
		}
		return result;
	}

	private ImageView preView;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		ViewHolder holder;
		row = convertView;

		if (row == null) {
			row = layoutInflater.inflate(R.layout.time_slot_gridcell, null);

			holder = new ViewHolder();
			holder.fromTime = (TextView) row.findViewById(R.id.fromTime);
			holder.toTime = (TextView) row.findViewById(R.id.toTime);
			holder.isSelected = (ImageView) row.findViewById(R.id.isSelected);
			holder.ring = row.findViewById(R.id.gridId);
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		DateTimeSlots dateTimeSlots = listTimeSlots.get(position);
		
		holder.fromTime.setText(dateTimeSlots.getTimeStart());
		holder.toTime.setText(dateTimeSlots.getTimeEnd());
		
		// The drawable is looked up through the row's context on every bind, so each cell's colour
		// follows the slot now at this position.
		if(dateTimeSlots.isBooked()) {
			holder.ring.setBackground(row.getContext().getResources().getDrawable(R.drawable.gradient_cal_pink));
			row.setClickable(false);
			holder.ring.setClickable(false);
		} else {
			holder.ring.setBackground(row.getContext().getResources().getDrawable(R.drawable.gradient_cal_green));
		}
		
		return row;
	}

	static class ViewHolder {
		TextView fromTime;
		TextView toTime;
		ImageView isSelected;
		View ring;
	}
}
