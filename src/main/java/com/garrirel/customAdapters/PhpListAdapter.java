/*
 * Lists PHP items by name only, one text view per row, and reuses inflated rows through a
 * ViewHolder held in each row's tag. The item-selection callbacks have empty bodies, so they do
 * nothing when called.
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
import com.garrirel.model.PHP;

import java.util.List;

public class PhpListAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
	private List<PHP> phps;
	private LayoutInflater layoutInflater;
	private Context context;

	public PhpListAdapter(Context context, List<PHP> phps) {
		this.phps = phps;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return phps.size();
	}

	@Override
	public PHP getItem(int position) {
		return phps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids follow list order rather than the PHP entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		ViewHolder holder;
		row = convertView;
		PHP rowItem = getItem(position);

		// Only a fresh row is inflated and has its text view looked up; a recycled row gets the
		// text view back from its tag.
		if (null == row) {
			row = layoutInflater.inflate(R.layout.recomended_php_list_item, null);

			holder = new ViewHolder();
			holder.tv = (TextView) row.findViewById(R.id.phpName);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		holder.tv.setText(rowItem.getName());
		return row;
	}

	static class ViewHolder {
		 TextView tv;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
