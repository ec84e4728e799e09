package com.garrirel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Image file helpers.
 */
public class UtilImage {

	/**
	 * The picture in the file, or null when the file is missing or holds no picture.
	 */
	public static Bitmap decodeFile(File f) {
		return BitmapFactory.decodeFile(f.getAbsolutePath());
	}
}
