package com.garrirel.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.garrirel.fragments.UserProfileFragment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the profile screen's temporary camera picture, UserProfileFragment.TEMP_PHOTO_FILE_NAME
 * in the app's internal files folder, to the camera app when there is no external storage. The
 * camera writes the photo through CONTENT_URI; the profile screen then reads the file directly.
 * No other file is served.
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.garrirel.util.InternalStorageContentProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ UserProfileFragment.TEMP_PHOTO_FILE_NAME);

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Opens the picture file; a mode with "w" creates it and empties it for the new photo.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (!UserProfileFragment.TEMP_PHOTO_FILE_NAME.equals(uri.getLastPathSegment())) {
			throw new FileNotFoundException(uri.toString());
		}
		File file = new File(getContext().getFilesDir(), UserProfileFragment.TEMP_PHOTO_FILE_NAME);
		int fileMode = mode.contains("w")
				? ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
				: ParcelFileDescriptor.MODE_READ_ONLY;
		return ParcelFileDescriptor.open(file, fileMode);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
