/*
 * Feeds a grid of newsletter articles. Each cell gets the article's detail text and an image
 * loaded by AsyncTaskHandler.LoadImage. Its know-more link logs the tap to two analytics services,
 * then opens EnewsLetterDetails with the whole model. The item-selection callbacks required by
 * OnItemSelectedListener do nothing.
 */
package com.garrirel.customAdapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.R;
import com.garrirel.activity.EnewsLetterDetails;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.EnewsLetterModel;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnewsLetterAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {

	/**
	 * Never assigned.
	 */
	private GridView gridView;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Held by reference; getCount and getItem read it directly, so changes to the caller's list
	 * show after a data-set change notification.
	 */
	private List<EnewsLetterModel> articles;

	public EnewsLetterAdapter(Context aContext, List<EnewsLetterModel> articles) {
		this.articles = articles;
		layoutInflater = LayoutInflater.from(aContext);
		this.context = aContext;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public EnewsLetterModel getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read first and kept final so the click listener below refers to this position's article.
		final EnewsLetterModel model = getItem(position);

		View rowView = convertView;
		ViewHolder rowHolder;

		if (rowView == null) {

			rowView = layoutInflater.inflate(R.layout.e_newsletter_gridcell, null);

			// configure view holder
			rowHolder = new ViewHolder();
			rowHolder.img = (ImageView) rowView.findViewById(R.id.img_enewsletter);
			rowHolder.txtdetail = (TextView) rowView.findViewById(R.id.tVDetail);
			rowHolder.txtKnowMore = (TextView) rowView.findViewById(R.id.tVKnowMore);

			rowView.setTag(rowHolder);

		} else {
			// get holder back from the recycled row
			rowHolder = (ViewHolder) rowView.getTag();
		}

		// A new image load starts on every bind, including for recycled cells. The cell's earlier
		// load is cancelled and its image cleared, so neither the previous item's image nor its
		// late load shows beside this item's text.
		if (rowHolder.load != null) {
			rowHolder.load.cancel(true);
		}
		rowHolder.img.setImageDrawable(null);
		rowHolder.load = new AsyncTaskHandler.LoadImage(rowHolder.img);
		// The URL is Constants.base_domain with the article's image path appended.
		rowHolder.load.execute(Constants.base_domain + model.getArticleImgUrl());
		rowHolder.txtdetail.setText(model.getArticleDetail());

		// A fresh listener is set on each bind so a recycled cell opens the current article.
		rowHolder.txtKnowMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent fullScreenIntent = new Intent(v.getContext(), EnewsLetterDetails.class);
				fullScreenIntent.putExtra("eNewsModel", model);
				RocqAnalytics.initialize(EnewsLetterAdapter.this.context);
				// Both analytics events are sent before the network check, so they are logged even
				// when the details screen does not open.
				RocqAnalytics.trackEvent("Health tips", new ActionProperties("source", "Health tips", "health pip name",
						model.getName()), Position.RIGHT);
				
				Map<String, String> evMap = new HashMap<String, String>();
				evMap.put("health pip name", model.getName());
				FlurryAgent.logEvent("Health tips", evMap);

				if (Util.isNetworkAvailable(EnewsLetterAdapter.this.context)) {
					context.startActivity(fullScreenIntent);
				} else {
					ErrorHandler.networkFailedError(EnewsLetterAdapter.this.context);
				}
			}
		});

		return rowView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	static class ViewHolder {

		ImageView img;
		TextView txtdetail;
		TextView txtKnowMore;
		/**
		 * The load started by the latest bind, kept so the next bind of this cell can cancel it.
		 */
		AsyncTaskHandler.LoadImage load;
	}
}
