/*
 * Lets the user pick a hospital, a speciality and optionally a doctor name, then opens
 * DoctorListing with those choices. onCreate loads the hospital list in the background and keeps
 * the form hidden behind a progress layout until it arrives. An empty list is treated as a network
 * failure and leads to DrawerActivity. Each hospital selection reloads the name suggestions and
 * the speciality spinner for that hospital. The search button reads both spinners, logs the search
 * to Rocq and Flurry, and starts the listing only when the network is available. A result for
 * request 101 re-selects a hospital by its id.
 */
package com.garrirel.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.helper.CommanUiHelper;
import com.garrirel.model.MapModel;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookAppointment extends BaseActivity1 {

	private ImageView bkAppImg;
	private TextView bkAppText;
	private ListView lv1;
	private AutoCompleteTextView autoComplete;
	public ArrayAdapter<String> aAdapter;
	private Spinner hospital_dropdown;
	private Spinner speciality_dropdown;
	private Button searchBtn;
	private String item;
	private String value;
	private String data;
	public List<String> suggest;
	private RelativeLayout pl;
	private ScrollView bookAppointmentScrollView;
	/**
	 * Set to 1 in onCreate just before the options menu is invalidated.
	 */
	public int mState = 0;

	@SuppressLint("UseSparseArrays")
	Map<Long, String> customMap = new HashMap<Long, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The optional "doChangeHeader" extra switches the toolbar title, header image and header
		// text to the find-a-doctor variant.
		boolean changeHeader = getIntent().getBooleanExtra("doChangeHeader", false);
		if(changeHeader){
			setToolbarTitle("FIND A DOCTOR");
		}else{
			setToolbarTitle(getString(R.string.title_book_appointment));
		}
		
		setContentView(R.layout.activity_book_appointment);
		
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Book Appointment Screen");
		mState = 1;
		supportInvalidateOptionsMenu();

		pl = (RelativeLayout) findViewById(R.id.pl);
		bkAppImg = (ImageView) findViewById(R.id.imageViewBkApp);
		bkAppText = (TextView) findViewById(R.id.textViewBkApp);
		bookAppointmentScrollView = (ScrollView)findViewById(R.id.bookAppointmentScrollView);
		new CommanUiHelper().initSearchView(this, R.id.searchDocTextBox, "SEARCH FOR A DOCTOR");
		
		
		if (changeHeader) {
			bkAppImg.setImageDrawable(getResources().getDrawable(R.drawable.find_a_doc));
			bkAppText.setText("FIND A DOCTOR");
		}
		hospital_dropdown = (Spinner) findViewById(R.id.hospital_dropdown);

		
		// Fills hospital_dropdown with the merged hospital list; the overrides only toggle the
		// progress layout and the form around the load.
		AsyncTaskHandler.LoadSpinnerMap loadHospitals = new AsyncTaskHandler.LoadSpinnerMap(hospital_dropdown, this,
				Constants.SPINNER_FLAGE_ALL_MERGED_HOSPITAL, true){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pl.setVisibility(View.VISIBLE);
				bookAppointmentScrollView.setVisibility(View.GONE);

			}

			@Override
			protected void onPostExecute(Map<Long, String> map) {
				super.onPostExecute(map);
				customMap = map;
				// A non-empty map reveals the form; an empty one shows the network error and
				// routes to DrawerActivity.
				if (map.size() > 0) {
					pl.setVisibility(View.GONE);
					bookAppointmentScrollView.setVisibility(View.VISIBLE);
				} else {
					Intent intent = new Intent(BookAppointment.this, DrawerActivity.class);
					ErrorHandler.networkFailedErrorWithStartActivity(BookAppointment.this, intent);
				}
			}

		};
		loadHospitals.execute();
		

		speciality_dropdown = (Spinner) findViewById(R.id.speciality_dropdown);
		// Speciality changes need no immediate action; the value is only read when the search
		// button is clicked.
		speciality_dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		hospital_dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {

					// The selected MapModel's id drives both branches below; -1 stands for no
					// specific hospital.
					selectedHospital = ((MapModel) hospital_dropdown.getSelectedItem()).getId();
					if (selectedHospital != -1) {
						// searchBtn is only assigned further down in onCreate, so this handler
						// depends on selection events arriving after onCreate has reached that
						// point.
						searchBtn.setEnabled(true);
						speciality_dropdown.setEnabled(true);
						AutoCompleteTextView cTextView = (AutoCompleteTextView) findViewById(R.id.searchDocTextBox);
						((AutoCompleteTextView) findViewById(R.id.searchDocTextBox)).setEnabled(true);
						// Reloads the doctor-name suggestions for the chosen hospital.
						new AsyncTaskHandler.AutoComplete(cTextView, BookAppointment.this,selectedHospital).execute();

						// Reloads specialities for the chosen hospital; searching is disabled
						// behind a non-cancelable dialog until the load ends, so a search cannot
						// read a stale speciality list.
						new AsyncTaskHandler.LoadSpinnerMap(speciality_dropdown, BookAppointment.this,selectedHospital,Constants.SPINNER_FLAGE_SPECIALITY_BY_HOSPITAL) {
							ProgressDialog progressBar = null;
							
							@Override
							protected void onPreExecute() {
								searchBtn.setEnabled(false);
								progressBar = new ProgressDialog(BookAppointment.this);
								progressBar.setCancelable(false);
								progressBar.setMessage("Loading Data......");
								progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressBar.setCanceledOnTouchOutside(false);
								progressBar.show();
								
								super.onPreExecute();
							}

							@Override
							protected void onPostExecute(Map<Long, String> map) {
								super.onPostExecute(map);
								progressBar.dismiss();
								searchBtn.setEnabled(true);
							}
						}.execute();

					} else {
						// With no specific hospital, the speciality spinner is disabled, and
						// suggestions and specialities are loaded with hospital id 0.
						searchBtn.setEnabled(true);
						speciality_dropdown.setEnabled(false);
						AutoCompleteTextView cTextView = (AutoCompleteTextView) findViewById(R.id.searchDocTextBox);
						((AutoCompleteTextView) findViewById(R.id.searchDocTextBox)).setEnabled(true);
						new AsyncTaskHandler.AutoComplete(cTextView, BookAppointment.this,0L).execute();
						
						try {
							new AsyncTaskHandler.LoadSpinnerMap(speciality_dropdown, BookAppointment.this,0L,Constants.SPINNER_FLAGE_SPECIALITY_BY_HOSPITAL) {
								ProgressDialog progressBar = null;

								@Override
								protected void onPreExecute() {
									try {
										searchBtn.setEnabled(false);
										progressBar = new ProgressDialog(BookAppointment.this);
										progressBar.setCancelable(false);
										progressBar.setMessage("Loading Data......");
										progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										progressBar.setCanceledOnTouchOutside(false);
										progressBar.show();
									} catch (Exception e) {
										e.printStackTrace();
									}
									super.onPreExecute();
								}

								@Override
								protected void onPostExecute(Map<Long, String> map) {
									super.onPostExecute(map);
									try {
										// Dismisses only a dialog that was created and is still
										// showing, then drops the reference.
										if (progressBar != null && progressBar.isShowing()) {
											progressBar.dismiss();
											progressBar = null;
										}
										BookAppointment.this.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												searchBtn.setEnabled(true);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String docName = ((AutoCompleteTextView) findViewById(R.id.searchDocTextBox)).getText().toString();
				Intent myintent = new Intent(BookAppointment.this, DoctorListing.class);

				myintent.putExtra(Constants.DR_PROFILE_PAGE_SOURCE, Constants.DR_PROFILE_FROM_DR_LISTING_JI);
				// Both spinners must hold MapModel items, because their ids and names go straight
				// into the extras and analytics.
				myintent.putExtra("selectedHospitalId", ((MapModel) hospital_dropdown.getSelectedItem()).getId());
				myintent.putExtra("selectedSpecialityId", ((MapModel) speciality_dropdown.getSelectedItem()).getId());
				myintent.putExtra("name", docName);

				RocqAnalytics.initialize(BookAppointment.this);
				RocqAnalytics.trackEvent("search doctors", new ActionProperties("source", "search doctors", "hospital", ((MapModel) hospital_dropdown.getSelectedItem()).getMsg(), "speciality", ((MapModel) speciality_dropdown.getSelectedItem()).getMsg(), "doctor name", docName), Position.CENTER);

				Map<String, String> evMap = new HashMap<>();
				evMap.put("hospital", ((MapModel) hospital_dropdown.getSelectedItem()).getMsg());
				evMap.put("speciality", ((MapModel) speciality_dropdown.getSelectedItem()).getMsg());
				evMap.put("doctor name", docName);
				// log Event
				FlurryAgent.logEvent("search doctors", evMap);
				// The analytics events are logged before this check, so a search made while
				// offline is still recorded.
				if (Util.isNetworkAvailable(BookAppointment.this)) {
					startActivity(myintent);
				} else {
					ErrorHandler.networkFailedError(BookAppointment.this);
				}
			}
		});
	}

	/**
	 * Id of the currently selected hospital, updated by the hospital spinner listener; -1 means
	 * none.
	 */
	public long selectedHospital;

	@Override
	protected void onResume() {
		super.onResume();

		// Clear All Doctor
		TableLayout tableLayout = (TableLayout) findViewById(R.id.favDocTableLayout);
		// The table is emptied first so that each resume starts from a blank table before the
		// background load fills it with favourite doctors.
		tableLayout.removeAllViews();
		// Load Fvt Doctor in background
		new AsyncTaskHandler.LoadFvtDoctors(BookAppointment.this, tableLayout).execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the activity adds no menu items of its own.
		return true;
	}

	protected void onStart() {
		super.onStart();
		// Using Rocq and Flurry to capture events
		RocqAnalytics.startScreen(this);
		FlurryAgent.onStartSession(this, this.getResources().getString(R.string.flurry_key));

	}

	protected void onStop() {
		super.onStop();
		// Using Rocq and Flurry to capture events
		RocqAnalytics.stopScreen(this);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 returns a hospital id as a string in "HOSPITAL_ID", which is compared
		// against the keys of customMap.
		if (requestCode == 101) {
			try {
				Bundle bundle = data.getExtras();
				bundle.getInt("HOSPITAL_INDEX", 0);
				bundle.getString("HOSPITAL_NAME");
				String hospitalId = bundle.getString("HOSPITAL_ID");

				ArrayList<String> arlis = new ArrayList<String>();
				// The spinner position is the key's index plus one, which assumes one extra
				// leading entry before the map entries. For example, a matching key at index 2
				// selects position 3. When both a "9999" key and the returned id match, the one
				// found later in the loop wins.
				for (Long key : customMap.keySet()) {
					arlis.add(key.toString());
				}
				for (int j = 0; j < arlis.size(); j++) {
					if (arlis.get(j).equals("9999")) {
						hospital_dropdown.setSelection(j + 1);
					}
					if(hospitalId.equalsIgnoreCase(arlis.get(j))){
						hospital_dropdown.setSelection(j + 1);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
