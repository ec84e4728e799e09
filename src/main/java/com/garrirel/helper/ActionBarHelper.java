/*
 * Static helpers that set up an activity's support action bar. Each setter fetches the bar through
 * getMaxBar and changes its display options. setBackIconAction is meant to be called from the
 * activity's menu-item handling.
 */
package com.garrirel.helper;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.garrirel.R;

public class ActionBarHelper {

	/**
	 * Every other method goes through this one, so a theme without an action bar makes
	 * getSupportActionBar return null and the callers fail on it.
	 */
	public static ActionBar getMaxBar(AppCompatActivity activity) {
		
	    return activity.getSupportActionBar();
	}
	
	public static void removeActionBar(ActionBarActivity activity)
	{
		getMaxBar(activity).hide();
	}
	
	public static void setNoActionBar(ActionBarActivity activity)
	{
		getMaxBar(activity).hide();
	}
	
	public static void setActionBarWithBackBtn(ActionBarActivity activity)
	{
		ActionBar maxBar = getMaxBar(activity);
    	maxBar.setDisplayHomeAsUpEnabled(true);
    	maxBar.setDisplayShowTitleEnabled(true);
    	maxBar.setDisplayShowHomeEnabled(false);
    	maxBar.setIcon(R.drawable.ic_action_leftarrow);
	}
	
	
	public static void setDashboardActionBar(ActionBarActivity activity)
	{
		ActionBar maxBar = getMaxBar(activity);
		maxBar.setDisplayHomeAsUpEnabled(false);
		maxBar.setDisplayShowCustomEnabled(true);
		maxBar.setDisplayShowTitleEnabled(true);
		maxBar.setDisplayUseLogoEnabled(true);
	}
	
	/**
	 * Only the home/up item finishes the activity; any other item id falls through and does
	 * nothing.
	 */
	public static void setBackIconAction(ActionBarActivity activity,MenuItem item)
	{
		switch (item.getItemId()) {
        case android.R.id.home:
        	activity.finish();
            return;

        }
	}
}
