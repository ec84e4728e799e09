/*
 * Loads the list of active newsletter articles on a background thread and shows them in a grid.
 * While the request runs, a progress layout replaces the main content. A non-empty result gets an
 * adapter on the grid and the two views swap back. A null or empty result closes the fragment
 * through the shared network-failure handler. All view lookups go through the findViewById helper,
 * which searches the layout inflated at the top of onCreateView.
 */
package com.garrirel.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrirel.R;
import com.garrirel.Services.EnewsServices;
import com.garrirel.customAdapters.EnewsLetterAdapter;
import com.garrirel.model.EnewsLetterModel;
import com.garrirel.util.ErrorHandler;

import java.util.List;

public class EnewsLetter extends Fragment {

	private GridView gridview;
	private RelativeLayout pl;
	private LinearLayout mainDiv;
	private long id;
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_e_news_letter,
				container, false);
		gridview = (GridView) findViewById(R.id.holder);
		pl = (RelativeLayout) findViewById(R.id.pl);
		mainDiv = (LinearLayout) findViewById(R.id.mainDiv);
		
		// The task is started inside onCreateView, so onPreExecute hides the content before the
		// grid is ever shown empty.
		new AsyncTask<Void, Integer, List<EnewsLetterModel>>() {

			@Override
			protected void onPreExecute() {
				pl.setVisibility(View.VISIBLE);
				mainDiv.setVisibility(View.GONE);
			}

			@Override
			protected List<EnewsLetterModel> doInBackground(Void... params) {
				EnewsServices enewsServices = new EnewsServices();
				return enewsServices
						.getAllActiveArticles(id);
			}

			@Override
			protected void onPostExecute(List<EnewsLetterModel> articles) {
				super.onPostExecute(articles);
				try {
					// getActivity() is null once the fragment has been detached while the request
					// was running. That case takes the else branch, the same as a null or empty
					// article list.
					if (articles != null && articles.size() > 0 && getActivity() != null) {
						gridview.setAdapter(new EnewsLetterAdapter(getActivity(),
								articles));
						pl.setVisibility(View.GONE);
						mainDiv.setVisibility(View.VISIBLE);
					} else {
						ErrorHandler
								.networkFailedErrorWithCloseFragment(getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.execute();
		return view;
	}
	
	/**
	 * Searches only the layout stored in view, so it is usable only after the inflate at the top
	 * of onCreateView has run.
	 */
	private View findViewById(int id){
		return view.findViewById(id);
	}

}
