package com.garrirel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A provider of the device's own data (contacts, calendar) that Robolectric lacks: each test keeps what it needs. */
public abstract class DeviceProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
