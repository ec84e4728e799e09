package com.garrirel.libimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.util.UtilImage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture at the "image-path" extra to the "aspectX":"aspectY" ratio, cutting equally
 * from both sides, and shows it. Save writes the crop back to the same path and answers RESULT_OK
 * with that "image-path".
 */
public class CropImage extends BaseActivity1 {

	private String path;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_activity_crop_image));
		setContentView(R.layout.activity_crop_image);
		path = getIntent().getStringExtra("image-path");
		int aspectX = getIntent().getIntExtra("aspectX", 1);
		int aspectY = getIntent().getIntExtra("aspectY", 1);

		Bitmap bitmap = UtilImage.decodeFile(new File(path));
		if (bitmap == null) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		// The widest part of the picture with the asked ratio, centred.
		int width = bitmap.getWidth();
		int height = width * aspectY / aspectX;
		if (height > bitmap.getHeight()) {
			height = bitmap.getHeight();
			width = height * aspectX / aspectY;
		}
		cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
				(bitmap.getHeight() - height) / 2, width, height);
		((ImageView) findViewById(R.id.image)).setImageBitmap(cropped);

		((Button) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});
		((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	private void saveAndFinish() {
		try {
			FileOutputStream out = new FileOutputStream(path);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Intent data = new Intent();
			data.putExtra("image-path", path);
			setResult(Activity.RESULT_OK, data);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}
}
