/*
 * Sets up search fields, autocomplete suggestion lists and spinners on an activity's views.
 * Spinner setup ends in the initSpinner overload that takes a List<MapModel> and a Spinner. The
 * map-based overloads first convert the map with Util.getSpinnerModel, and the id-based ones look
 * the Spinner up first. The placeholder variants put a MapModel with id -1 at the front of the
 * list before passing it on. Every adapter uses R.layout.simple_spinner_item and shows each item's
 * toString.
 */
package com.garrirel.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garrirel.R;
import com.garrirel.model.MapModel;
import com.garrirel.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommanUiHelper {
	public void initSearchView(final Activity activity,final int searchViewId,String hintText)
	{
		
		final AutoCompleteTextView searchView;
		searchView=(AutoCompleteTextView)activity.findViewById(searchViewId);
		searchView.setHint(hintText);
		// The close button is looked up in the whole activity by a fixed id, so the layout must
		// contain search_close_btn; clicking it finds the field by id again and empties its text.
		ImageView close_btn=(ImageView)activity.findViewById(R.id.search_close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				AutoCompleteTextView searchView=(AutoCompleteTextView)activity.findViewById(searchViewId);
				searchView.getEditableText().clear();
				
			}
		});
	}
	/**
	 * Sets only the hint; no close-button listener is attached here.
	 */
	public void initSearchView(final Activity activity,final int searchViewId,String hintText,boolean flage)
	{
		
		final AutoCompleteTextView searchView;
		searchView=(AutoCompleteTextView)activity.findViewById(searchViewId);
		searchView.setHint(hintText);
	}
	/**
	 * Clears the field and installs an adapter over iList, whose items are the suggestions.
	 */
	public <E> void updateAutocompleter(Activity activity, int ac_id, List<E> iList) 
	{
		// Failures such as a missing id or a view of the wrong type are printed and swallowed
		// instead of being thrown to the caller.
		try
		{
			AutoCompleteTextView cTextView=(AutoCompleteTextView)activity.findViewById(ac_id);
			cTextView.getEditableText().clear();
			ArrayAdapter<E> adapter=new ArrayAdapter<E>(activity.getBaseContext(), R.layout.simple_spinner_item,iList);
			cTextView.setAdapter(adapter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public <E> void updateAutocompleter(Activity activity, AutoCompleteTextView cTextView, List<E> iList) {
		try
		{			
			cTextView.getEditableText().clear();
			ArrayAdapter<E> adapter=new ArrayAdapter<E>(activity.getBaseContext(), R.layout.simple_spinner_item,iList);
			cTextView.setAdapter(adapter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	

	public void initSpinner(Activity activity, int spinnerId, Map<Long, String> mapList)
	{
		List<MapModel> smList=Util.getSpinnerModel(mapList);
		initSpinner(activity, spinnerId, smList);
	}

	public void initSpinner(Activity activity, int spinnerId, List<MapModel> list) {
		Spinner spinnrSort = (Spinner) activity.findViewById(spinnerId);
		initSpinner(activity, list, spinnrSort);
	}

	/**
	 * The adapter is built with the activity's base context, and any adapter already on the
	 * spinner is replaced.
	 */
	public void initSpinner(Activity activity, List<MapModel> list, Spinner sp) 
	{
		ArrayAdapter<MapModel> adapter = new ArrayAdapter<MapModel>(
				activity.getBaseContext(), R.layout.simple_spinner_item, list);
		sp.setAdapter(adapter);
		
	}
	
	public void initSpinner(Activity activity,Spinner spinner, Map<Long, String> mapList) {
		List<MapModel>list=Util.getSpinnerModel(mapList);
		initSpinner(activity, list, spinner);
	}
	
	public void initSpecialitySpinner(Activity activity,Spinner spinner, Map<Long, String> mapList) {
		
		List<MapModel> list;
		List<MapModel> mapsMC;
		list=new ArrayList<MapModel>();
		// The placeholder sits at position 0 with id -1. With a two-entry map the spinner holds
		// three items, and real choices start at position 1.
		list.add(0, new MapModel(-1L, "SELECT SPECIALITY", 0));
		mapsMC=Util.getSpinnerModel(mapList);
		list.addAll(mapsMC);
		initSpinner(activity, list, spinner);
	}
	
	

	public void initTitleSpinner(Activity activity,Spinner spinner, Map<Long, String> mapList) {
		
		List<MapModel> list;
		List<MapModel> mapsMC;
		list=new ArrayList<MapModel>();
		list.add(0, new MapModel(-1L, "---Select title---", 0));
		mapsMC=Util.getSpinnerModel(mapList);
		list.addAll(mapsMC);
		initSpinner(activity, list, spinner);
	}
	public void initHospitalSpinner(Activity activity,Spinner spinner, Map<Long, String> mapList) {
		
		List<MapModel> list;
		List<MapModel> mapsMC;
		list=new ArrayList<MapModel>();
		list.add(0, new MapModel(-1L, "SELECT HOSPITAL", 0));
		mapsMC=Util.getSpinnerModel(mapList);
		list.addAll(mapsMC);
		initSpinner(activity, list, spinner);
	}

	/**
	 * Works like the fixed-text placeholder variants, but the caller supplies the text for the id
	 * -1 entry.
	 */
	public void initSpinnerWithSelect(Activity activity,
			Spinner spinnrSpeciality, Map<Long, String> selectSpecilityList,String selectStmt) {
		List<MapModel> mapsMC = null;
		List<MapModel> list;
		list=new ArrayList<MapModel>();
		list.add(0, new MapModel(-1L,selectStmt, 0));
		mapsMC=Util.getSpinnerModel(selectSpecilityList);
		list.addAll(mapsMC);
		initSpinner(activity, list, spinnrSpeciality);
	}

}
