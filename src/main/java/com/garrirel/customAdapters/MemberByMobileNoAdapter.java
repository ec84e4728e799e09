/*
 * Shows one row per AppUser with name, id, email and mobile number, plus a panel that an arrow
 * button expands and collapses. Rows are recycled through a ViewHolder kept in the row's tag. Each
 * bind resets the panel to collapsed before it sets the toggle listener. The toggle reads and
 * flips the panel's own visibility and swaps the arrow image to match.
 */
package com.garrirel.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrirel.R;
import com.garrirel.model.AppUser;

import java.util.List;

public class MemberByMobileNoAdapter extends BaseAdapter {
	private List<AppUser> members;
	private LayoutInflater layoutInflater;
	private Context context;
	private View mViewGroup;

	public MemberByMobileNoAdapter(Context context, List<AppUser> members) {
		this.members = members;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public AppUser getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View row;
		ViewHolder holder;
		AppUser rowItem = getItem(position);

		// On first use of a row, the layout is inflated and every child is looked up once, then
		// kept in the holder stored as the row's tag.
		if (convertView == null) {
			row = layoutInflater.inflate(R.layout.search_by_mobile_item_view, null);

			holder = new ViewHolder();
			holder.fullName = (TextView) row.findViewById(R.id.tVfullName);
			holder.maxId = (TextView) row.findViewById(R.id.tVMax);
			holder.id = (TextView) row.findViewById(R.id.tVId);
			holder.btnExpand = (Button) row.findViewById(R.id.bTArrow);
			holder.emailid = (EditText) row.findViewById(R.id.eTEmailId);
			holder.mobileno = (EditText) row.findViewById(R.id.eTMobNo);
			holder.payNow = (Button) row.findViewById(R.id.bTPayNow);
			holder.payatHospital = (Button) row.findViewById(R.id.bTPayAtHos);
			holder.mViewGroup = (LinearLayout) row.findViewById(R.id.container1);
			row.setTag(holder);
		}else	 {
			row = convertView;
			holder = (ViewHolder) row.getTag();
		}
		holder.fullName.setText(rowItem.getName());
		// The id text view is filled from getMaxId.
		holder.id.setText(rowItem.getMaxId());
		holder.emailid.setText(rowItem.getEmail());
		// Concatenating with "" hands setText a String, so the number is shown as text whatever
		// type getMobileNumber returns.
		holder.mobileno.setText(""+rowItem.getMobileNumber());
		
		// Each bind starts collapsed, as the layout does, so a recycled row does not keep the
		// panel state of the member it showed before.
		holder.mViewGroup.setVisibility(View.GONE);
		holder.btnExpand.setBackgroundResource(R.drawable.arrow_below);
		// holder is assigned on two branches, so it is not effectively final; this final copy lets
		// the anonymous listener capture it.
		final ViewHolder expandHolder = holder;
		holder.btnExpand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expanded state lives only in the view.
				if(expandHolder.mViewGroup.getVisibility() == View.VISIBLE){
					expandHolder.mViewGroup.setVisibility(View.GONE);
					expandHolder.btnExpand.setBackgroundResource(R.drawable.arrow_below);
				}
				else{
					expandHolder.mViewGroup.setVisibility(View.VISIBLE);
					expandHolder.btnExpand.setBackgroundResource(R.drawable.arrow_above);

				}
			}
		});

		return row;
	}

	static class ViewHolder {
		 TextView fullName;
		 TextView maxId;
		 TextView id;
		 EditText emailid;
		 EditText mobileno;
		 Button btnExpand;
		 Button payNow;
		 Button payatHospital;
		 LinearLayout mViewGroup; 
	}
}
