/*
 * Takes the Appointment from the "booking" extra and builds the notes URL from its encoded booking
 * id plus the version parameters. An AsyncTask fetches and joins the notes off the UI thread;
 * onPostExecute then hides the progress layout and either shows the text or closes with a network
 * error.
 */
package com.garrirel.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.HttpServiceHandler;
import com.garrirel.model.Appointment;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;

import org.json.JSONArray;

/**
 * Shows the important notes for a booking, loaded from the server by its booking id.
 */
public class ImportantNotes extends BaseActivity1 {

	private RelativeLayout pl;
	private TextView notes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_activity_important_notes));
		setContentView(R.layout.activity_important_notes);
		pl = (RelativeLayout) findViewById(R.id.pl);
		notes = (TextView) findViewById(R.id.notes);
		// The caller must pass an Appointment under "booking"; without it the next line throws.
		Appointment booking = (Appointment) getIntent().getSerializableExtra("booking");
		String url = Constants.importantNotes + "?bookingId=" + Uri.encode(booking.getBookingId())
				+ Constants.ampersant + Constants.versionConstant + Constants.versionName;

		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// The server answers a JSON array of note texts; each becomes a paragraph.
				try {
					// httpGetAsString answers "" on failure and new JSONArray("") throws, so a
					// failed call ends in the catch and returns null.
					JSONArray array = new JSONArray(new HttpServiceHandler().httpGetAsString(params[0]));
					StringBuilder text = new StringBuilder();
					for (int i = 0; i < array.length(); i++) {
						// Blank lines go only between notes: ["a","b"] gives "a\n\nb"; an empty
						// array gives "" and an empty screen, not an error.
						if (i > 0) {
							text.append("\n\n");
						}
						text.append(array.getString(i));
					}
					return text.toString();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				pl.setVisibility(View.GONE);
				if (result == null) {
					ErrorHandler.networkFailedErrorWithCloseActivity(ImportantNotes.this);
				} else {
					notes.setText(result);
				}
			}
		}.execute(url);
	}
}
