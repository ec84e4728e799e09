package com.garrirel.customAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garrirel.R;
import com.garrirel.model.MapModel;
import com.garrirel.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The health offers grid: one picture per offer. Each item is a MapModel of the offer id and the
 * picture's path on the server (getMsg), which is loaded from Constants.base_domain + path.
 */
public class OfferImageAdapter extends BaseAdapter {

	private Activity activity;
	private List<MapModel> offers;

	public OfferImageAdapter(Activity activity, List<MapModel> offers) {
		this.activity = activity;
		this.offers = offers;
	}

	@Override
	public int getCount() {
		return offers.size();
	}

	@Override
	public MapModel getItem(int position) {
		return offers.get(position);
	}

	/**
	 * The offer id.
	 */
	@Override
	public long getItemId(int position) {
		return offers.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.offer_image_item, parent, false);
		}
		// Picasso drops the load of a recycled cell's earlier offer
		Picasso.with(activity).load(Constants.base_domain + getItem(position).getMsg()).into(imageView);
		return imageView;
	}
}
