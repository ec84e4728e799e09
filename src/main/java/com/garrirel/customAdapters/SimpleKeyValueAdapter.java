/*
 * Shows MapModel entries by their message text in single-text-view rows, reusing rows through a
 * ViewHolder in the tag. Besides position-based lookup, it offers getPositionById, which maps a
 * model's own id back to its list position.
 */
package com.garrirel.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrirel.R;
import com.garrirel.model.MapModel;

import java.util.List;

public class SimpleKeyValueAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
	private List<MapModel> keyValuePairs ;
	private LayoutInflater layoutInflater;
	private Context context;

	public SimpleKeyValueAdapter(Context context, List<MapModel> keyValuePairs) {
		this.keyValuePairs = keyValuePairs;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return keyValuePairs.size();
	}
	
	/**
	 * Scans in list order and returns the index of the first entry whose getId equals id, or -1
	 * when none does. For ids 7, 3, 9, a call with 3 returns 1 and a call with 5 returns -1; an
	 * empty list always gives -1.
	 */
	public int getPositionById(long id) {
		int rowPosition = 0;
		for(MapModel sm : keyValuePairs){
			if(sm.getId() == id)
				return rowPosition;
			else
				rowPosition = rowPosition + 1;
		}
		return -1;
	}

	@Override
	public MapModel getItem(int position) {
		return keyValuePairs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike getPositionById, this returns the position itself and not the model's id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		ViewHolder holder;
		row = convertView;
		MapModel rowItem = getItem(position);

		if (null == row) {
			row = layoutInflater.inflate(R.layout.spinner_list_view, null);

			holder = new ViewHolder();
			holder.spinnerValue = (TextView) row.findViewById(R.id.spinnerValue);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		holder.spinnerValue.setText(rowItem.getMsg());
		return row;
	}

	static class ViewHolder {
		 TextView spinnerValue;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}


}
