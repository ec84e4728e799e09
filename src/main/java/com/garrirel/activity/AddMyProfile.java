package com.garrirel.activity;

import android.os.Bundle;

import com.garrirel.BaseActivity1;
import com.garrirel.R;

/**
 * Edits the user's profile outside the drawer: its layout holds UserProfileFragment, which closes
 * this screen once the profile is saved.
 */
public class AddMyProfile extends BaseActivity1 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_activity_add_my_profile));
		setContentView(R.layout.activity_my_profile);
	}
}
