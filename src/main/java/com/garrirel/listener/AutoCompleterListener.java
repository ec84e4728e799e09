/*
 * Keeps three linked AutoCompleteTextViews for city, state and country in step. ACTION, set by
 * initActionListener, picks the single field that this watcher listens to. Typing in that field
 * clears its tag, and picking a suggestion stores the chosen MapModel as the tag. Picking a city
 * loads its state in the background via UtilServices and, once the state is found, that state's
 * country; picking a state loads its country. A null tag therefore means the text was typed, not
 * chosen.
 */
package com.garrirel.listener;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.garrirel.Services.UtilServices;
import com.garrirel.model.MapModel;
import com.garrirel.util.Constants;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AutoCompleterListener implements TextWatcher,AdapterView.OnItemClickListener
{	
	private AutoCompleteTextView autoCompleteTextViewCity;
	private AutoCompleteTextView autoCompleteTextViewState;
	private AutoCompleteTextView autoCompleteTextViewCountry;
	/**
	 * Selects which field is watched and how a pick cascades; it stays 0 until initActionListener
	 * sets it.
	 */
	private int ACTION=0;
	private UtilServices utilServices=new UtilServices();
	/**
	 * A single AsyncTask instance, which Android lets execute only once. Unlike the per-pick tasks
	 * in setActions, it stores the bare country id as the tag, not a MapModel.
	 */
	AsyncTask<Long, Integer, MapModel> loadCountryByState=new AsyncTask<Long, Integer, MapModel>() {
		@Override
		protected MapModel doInBackground(Long... params) {
			
			return doInBackgroundToLoadCountry(params);
		}
		@Override
		protected void onPostExecute(MapModel result) {
			if(result!=null && autoCompleteTextViewCountry!=null)
			{
				autoCompleteTextViewCountry.setText(result.getMsg());
				autoCompleteTextViewCountry.setTag(result.getId());
			}
			
			
			super.onPostExecute(result);
		}
	};
	/**
	 * Stores only the city field and leaves ACTION as it is, so the branches taken in
	 * onTextChanged and setActions still depend on its current value.
	 */
	public void initCityActionListener(AutoCompleteTextView autoCompleteTextView1)
	{		
		this.autoCompleteTextViewCity=autoCompleteTextView1;
		autoCompleteTextViewCity.addTextChangedListener(this);
		autoCompleteTextViewCity.setOnItemClickListener(this);
	}
	public void initActionListener(AutoCompleteTextView autoCompleteTextView1,AutoCompleteTextView autoCompleteTextView2,AutoCompleteTextView autoCompleteTextView3,int ACTION)
	{		
		autoCompleteTextViewCity=autoCompleteTextView1;
		autoCompleteTextViewState=autoCompleteTextView2;
		autoCompleteTextViewCountry=autoCompleteTextView3;
		this.ACTION=ACTION;
		// Only the field chosen by ACTION gets the listeners; the other two are kept so the
		// background loads can fill them. Any ACTION other than country or state wires the city
		// field.
		if(ACTION==Constants.AC_COUNTRY_ACTION)
		{
			autoCompleteTextView3.addTextChangedListener(this);
			autoCompleteTextView3.setOnItemClickListener(this);
		}
		else if(ACTION==Constants.AC_STATE_ACTION)
		{
			autoCompleteTextView2.addTextChangedListener(this);
			autoCompleteTextView2.setOnItemClickListener(this);
		}
		else
		{
			autoCompleteTextView1.addTextChangedListener(this);
			autoCompleteTextView1.setOnItemClickListener(this);	
		}
		
	}
	@Override
	public void afterTextChanged(Editable s) 
	{
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) 
	{
		// Each edit drops the tag, so a selection is not kept once the user types over it.
		if(ACTION==Constants.AC_COUNTRY_ACTION)
		{
			autoCompleteTextViewCountry.setTag(null);	
		}
		else if(ACTION==Constants.AC_STATE_ACTION)
		{
			autoCompleteTextViewState.setTag(null);
		}
		else
		{
			autoCompleteTextViewCity.setTag(null);
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position,long id) 
	{
		// The adapter must hold MapModel items, or this cast throws.
		MapModel msDr=(MapModel) list.getItemAtPosition(position);
		Log.i("tag@@", msDr.toString());
		setActions(msDr);
	}
	
	private void setActions(MapModel msDr)
	{
		setActions(msDr,false);
	}
	/**
	 * Looks up a city by id off the main thread. With the city action the result goes through
	 * setActions, so the state and country are filled too; otherwise only the city field is set.
	 */
	public void setCity(long cityId)
	{
		new AsyncTask<Long, Integer, MapModel>() {

			@Override
			protected MapModel doInBackground(Long... params) {
				long cityId=params[0];
				UtilServices utilServices=new UtilServices();
				return utilServices.getCityByCityId(cityId);
			}
			@Override
			protected void onPostExecute(MapModel result) 
			{
				if(result!=null)
				{
					if(ACTION==Constants.AC_CITY_ACTION)
					{
						setActions(result,true);	
					}
					else
					{
						autoCompleteTextViewCity.setText(result.getMsg());
						autoCompleteTextViewCity.setTag(result);	
					}
					
				}
				super.onPostExecute(result);
			}
			
		}.execute(cityId);
	}
	
	private void setActions(MapModel msDr,boolean setCityText)
	{
		if(ACTION==Constants.AC_COUNTRY_ACTION)
		{
			
			Log.i("tag","@county");
			autoCompleteTextViewCountry.setTag(msDr);
		}
		else if(ACTION==Constants.AC_STATE_ACTION)
		{
			Log.i("tag","@state");
			autoCompleteTextViewState.setTag(msDr);
			new AsyncTask<Long, Integer, MapModel>() {
				@Override
				protected MapModel doInBackground(Long... params) {
					
					return doInBackgroundToLoadCountry(params);
				}
				@Override
				protected void onPostExecute(MapModel result) {
					if(result!=null && autoCompleteTextViewCountry!=null)
					{
						autoCompleteTextViewCountry.setText(result.getMsg());
						autoCompleteTextViewCountry.setTag(new MapModel(result.getId(), result.getMsg(), 0));
					}
					
					
					super.onPostExecute(result);
				}
			}.execute(msDr.getId());
		}
		else if(ACTION==Constants.AC_CITY_ACTION)
		{			
			Log.i("tag","@city");
			if(setCityText)
			{
				
				// setText fires this watcher's onTextChanged, which clears the tag, so the tag
				// must be set after the text.
				autoCompleteTextViewCity.setText(msDr.getMsg());
			}
			autoCompleteTextViewCity.setTag(msDr);
			
			new AsyncTask<Long, Integer, MapModel>() {
				@Override
				protected MapModel doInBackground(Long... params) {
					
					return doInBackgroundToLoadState(params);
				}
				@Override
				protected void onPostExecute(MapModel result) {
					if(result!=null && autoCompleteTextViewState!=null)
					{
						autoCompleteTextViewState.setText(result.getMsg());
						autoCompleteTextViewState.setTag(new MapModel(result.getId(), result.getMsg(), 0));
						
						// load the country of the selected state
						new AsyncTask<Long, Integer, MapModel>() {
							@Override
							protected MapModel doInBackground(Long... params) {
								
								return doInBackgroundToLoadCountry(params);
							}
							@Override
							protected void onPostExecute(MapModel result) {
								if(result!=null && autoCompleteTextViewCountry!=null)
								{
									autoCompleteTextViewCountry.setText(result.getMsg());
									autoCompleteTextViewCountry.setTag(new MapModel(result.getId(), result.getMsg(), 0));
								}
								
								
								super.onPostExecute(result);
							}
						}.execute(result.getId());
					}
					
					
					super.onPostExecute(result);
				}
			}.execute(msDr.getId());
		}
		else
		{
			Log.i("tag","@city");
			autoCompleteTextViewCity.setTag(msDr);
		}
	}
	/**
	 * Returns the first entry in the map's iteration order as a MapModel; a single entry 7 -> name
	 * gives id 7 with that name. A null or empty map yields null, which the callers skip.
	 */
	private MapModel doInBackgroundToLoadState(Long... params) {
		MapModel stateModel;
		Long cityId=params[0];
		Map<Long, String> listStates=utilServices.getStateByCity(cityId);
		if(listStates!=null && listStates.size()!=0)
		{
			Set<Long>keys=listStates.keySet();
			Iterator<Long>keyIter=keys.iterator();
			while(keyIter.hasNext())
			{
				Long key=keyIter.next();
				stateModel=new MapModel();
				stateModel.setMsg(listStates.get(key));
				stateModel.setId(key);
				return stateModel;
			}
			
		}
		
		return null;
	}
/**
 * Works like doInBackgroundToLoadState but takes a state id and asks for countries; it also runs
 * on the AsyncTask worker thread.
 */
private MapModel doInBackgroundToLoadCountry(Long... params) {
	MapModel countryModel;
	Long stateId=params[0];
	Map<Long, String> listCountries=utilServices.getCountryByState(stateId);
	if(listCountries!=null && listCountries.size()!=0)
	{
		Set<Long>keys=listCountries.keySet();
		Iterator<Long>keyIter=keys.iterator();
		while(keyIter.hasNext())
		{
			Long key=keyIter.next();
			countryModel=new MapModel();
			countryModel.setMsg(listCountries.get(key));
			countryModel.setId(key);
			return countryModel;
		}		
	}
	
	return null;
}
}
