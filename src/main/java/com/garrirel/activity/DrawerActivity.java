/*
 * Builds the drawer list from R.array.drawer_items and hooks its clicks and the toolbar's home
 * button through an ActionBarDrawerToggle. Every change of screen goes through selectItem: a
 * drawer click, the first start in onCreate, and the public showDashboard. selectItem puts a new
 * fragment into R.id.content_frame, checks the matching row and closes the drawer. The position
 * constants must follow the order of the string array, because the clicked row's index is what
 * selectItem switches on.
 */
package com.garrirel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrirel.BaseActivity;
import com.garrirel.R;
import com.garrirel.fragments.EnewsLetter;
import com.garrirel.fragments.FacebookFeed;
import com.garrirel.fragments.FeedbackFragment;
import com.garrirel.fragments.HomeCareServicesFragment;
import com.garrirel.fragments.HospitalNetworkFragment;
import com.garrirel.fragments.TransactionHistory;
import com.garrirel.fragments.TwitterFeed;
import com.garrirel.fragments.UserDashboardFragment;
import com.garrirel.fragments.UserProfileFragment;

/**
 * The main screen: a navigation drawer listing the fragments it hosts. It opens on the dashboard,
 * or on the profile for a new user (the profile reads the sign-up extras from this intent).
 */
public class DrawerActivity extends BaseActivity {

	/**
	 * Positions in R.array.drawer_items.
	 */
	private static final int DASHBOARD = 0;
	private static final int PROFILE = 1;
	private static final int HISTORY = 2;
	private static final int NEWSLETTER = 3;
	private static final int FEEDBACK = 4;
	private static final int HOME_CARE = 5;
	private static final int FACEBOOK = 6;
	private static final int TWITTER = 7;
	/**
	 * A position with no case below, DASHBOARD included, falls to the default branch of selectItem
	 * and opens the dashboard.
	 */
	private static final int HOSPITAL_NETWORK = 8;

	/**
	 * Set in onCreate, which runs before onPostCreate and onOptionsItemSelected read drawerToggle.
	 */
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_activated_1,
				getResources().getStringArray(R.array.drawer_items)));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
				R.string.drawer_close);
		// The toggle listens to the drawer's slides, so it knows whether the drawer is open and
		// can animate the home indicator.
		drawerLayout.addDrawerListener(drawerToggle);
		// Shows the home button on the inherited action bar; the toggle handles its presses in
		// onOptionsItemSelected.
		actionbar.setDisplayHomeAsUpEnabled(true);

		// After a re-creation the fragment manager restores the fragment that was shown.
		if (savedInstanceState == null) {
			// The extra defaults to false, so an intent without "isNewUser" opens the dashboard.
			selectItem(getIntent().getBooleanExtra("isNewUser", false) ? PROFILE : DASHBOARD);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the saved state is restored, so the home indicator matches whether the
		// restored drawer is open.
		drawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button opens and closes the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			// The toggle has handled the press, so no other menu handling may run.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showDashboard() {
		selectItem(DASHBOARD);
	}

	/**
	 * Each call builds a new fragment, so choosing the item already shown rebuilds it; for
	 * example, position 2 replaces the content with a new TransactionHistory.
	 */
	private void selectItem(int position) {
		Fragment fragment;
		switch (position) {
		case PROFILE:
			fragment = new UserProfileFragment();
			break;
		case HISTORY:
			fragment = new TransactionHistory();
			break;
		case NEWSLETTER:
			fragment = new EnewsLetter();
			break;
		case FEEDBACK:
			fragment = new FeedbackFragment();
			break;
		case HOME_CARE:
			fragment = new HomeCareServicesFragment();
			break;
		case FACEBOOK:
			fragment = new FacebookFeed();
			break;
		case TWITTER:
			fragment = new TwitterFeed();
			break;
		case HOSPITAL_NETWORK:
			fragment = new HospitalNetworkFragment();
			break;
		default:
			fragment = new UserDashboardFragment();
			break;
		}
		// replace removes whatever fragment content_frame held, and commit only schedules the
		// change.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// This also checks the row when the call comes from showDashboard or the first start
		// rather than a click.
		drawerList.setItemChecked(position, true);
		drawerLayout.closeDrawer(drawerList);
	}
}
