/*
 * Shows a health-check plan for the appointment passed in the starting intent, lets the user cycle
 * through all plans and pick a hospital, and forwards the priced booking to the date-selection
 * screen. onCreate reads gender, birth date and the Appointment from the intent, loads every plan
 * name in the background, and selects the one whose id matches the booking. setSelectedPhp writes
 * the chosen plan into the booking, loads its tests and its price for the gender, and gives the
 * hospitals spinner to a loader; a third task keeps the content hidden behind the progress layout
 * until both loads finish. Choosing a hospital fetches the plan again for that hospital and resets
 * price, time slot and discount on the shared booking, which the select-date button then passes
 * on.
 */
package com.garrirel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.PhpServices;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.Appointment;
import com.garrirel.model.DateTimeSlots;
import com.garrirel.model.MapModel;
import com.garrirel.model.PHP;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookHealthCheckDetails extends BaseActivity1 {
	/**
	 * Gender constant from the intent, defaulting to Constants.MALE; it picks which of the plan's
	 * two prices is used.
	 */
	private int gender;
	private Date dob;
	/**
	 * Shared booking that every task and listener updates in place and that is finally sent to the
	 * date screen.
	 */
	private Appointment booking;
	private Button bookingAmountBtn, selectAppointmentDate;
	/**
	 * Plan list filled by the first background task; the next and previous arrows index into it
	 * through selectedPhpLocation.
	 */
	private List<MapModel> list = new ArrayList<MapModel>();
	private TextView phpTimeSlot;
	private TextView phpName;
	Spinner hospitals;
	private ScrollView maindiv;
	private RelativeLayout pl;
	/**
	 * Index in list of the plan on screen, kept in step by the initial match and by the arrow
	 * handlers.
	 */
	private int selectedPhpLocation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_activity_book_health_check));
		
		setContentView(R.layout.activity_book_health_check_details);
				
  	    // Initialised before trackScreen so the screen event has a running analytics client.
  	    RocqAnalytics.initialize(this);
  	    RocqAnalytics.trackScreen("Book Health Check Details Screen");

  	  
		gender = getIntent().getIntExtra("gender", Constants.MALE);
		dob = (Date) getIntent().getSerializableExtra("dob");
		// With no birth date in the intent, the current date is used; it is later passed to the
		// profile lookup.
		if (dob == null) {
			dob = new Date();
		}
		booking = (Appointment) getIntent().getSerializableExtra("booking");
		// Without a booking nothing below can work, so an error dialog is shown, the activity
		// finishes, and the return skips the rest of onCreate, which would otherwise dereference
		// null.
		if (booking == null) {
			new AlertDialog.Builder(BookHealthCheckDetails.this)
					.setTitle("Enternal Error")
					.setMessage("Appointment not found !!")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									finish();
								}
							}).setIcon(R.drawable.ic_logo).show();
			finish();
			return;
		}
		// The gender chosen earlier is copied into the booking so later screens see it.
		booking.setPhpGender(gender);

		pl = (RelativeLayout) findViewById(R.id.pl);
		maindiv = (ScrollView) findViewById(R.id.mainDiv);
		phpName = (TextView) findViewById(R.id.phpName);
		phpTimeSlot = (TextView) findViewById(R.id.phpTimeSlot);
		// First load: fetches all plan names while the progress layout hides the content.
		AsyncTask<Void, Integer, List<MapModel>> getAllPhp  = new AsyncTask<Void, Integer, List<MapModel>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				maindiv.setVisibility(View.GONE);
				pl.setVisibility(View.VISIBLE);
			}

			protected List<MapModel> doInBackground(Void... params) {
				PhpServices phpServices = new PhpServices();
				// Stores the result in the field as well as returning it, so the arrow handlers
				// can step through the same list.
				list = phpServices.getAllPhpNames();
				return list;
			}

			@Override
			protected void onPostExecute(List<MapModel> list) {
				int i = 0;
				for (MapModel mapModel : list) {
					// Ids are compared with ==, so the match works only if both sides are
					// primitive or the same boxed instance; when nothing matches, no PHP is
					// selected and the main view is shown with the profile view empty.
					if (mapModel.getId() == booking.getPhpId()) {
						// After a match, the content stays hidden until the loader-waiting task in
						// setSelectedPhp reveals it.
						setSelectedPhp(mapModel);
						selectedPhpLocation = i;
						break;
					}
					i++;
				}
				// i reaches list.size() only when the loop ran to the end without a break.
				if (i == list.size()) {
					maindiv.setVisibility(View.VISIBLE);
					pl.setVisibility(View.GONE);
				}
				super.onPostExecute(list);

			}
		};
		getAllPhp.execute();

		bookingAmountBtn = (Button) findViewById(R.id.bookingAmount);
		// Math.round gives a long, cast to int for display; for example an amount of 1499.5 shows
		// as 1500.
		int total = (int) Math.round(booking.getAmount());

		bookingAmountBtn.setText("₹ " + total);

		hospitals = (Spinner) findViewById(R.id.hospitals);
		hospitals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The date button stays disabled until the price for the new hospital arrives,
					// and is enabled again in onPostExecute.
					selectAppointmentDate.setEnabled(false);

					// The hospital id is stored on the booking before the fetch so the price, slot
					// and discount that follow belong to the same hospital.
					final long hospitalId = ((MapModel) hospitals.getSelectedItem())
							.getId();
					booking.setHospitalId(hospitalId);

					AsyncTask<Long, Integer, PHP> getPhpByHospitalAndPhpIdTask = new AsyncTask<Long, Integer, PHP>() {
						private ProgressDialog progressBar;

						protected void onPreExecute() {
					               super.onPreExecute();
					               progressBar = new ProgressDialog(BookHealthCheckDetails.this);
					               progressBar.setCancelable(false);
					               progressBar.setMessage("Loading Data......");
					               progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					               progressBar.setCanceledOnTouchOutside(false);
					               progressBar.show(); 
					        }

						@Override
						protected PHP doInBackground(Long... params) {
							PhpServices services = new PhpServices();
							return services.getPhpByPhpId(params[0], hospitalId);
						}

						@Override
						protected void onPostExecute(PHP result) {
							super.onPostExecute(result);
							progressBar.dismiss();
							// Both prices are kept keyed by gender constant; the booking amount is
							// the one for the current gender, so a FEMALE user gets
							// getFemaleAmount().
							Map<Integer, Double> map = new HashMap<Integer, Double>();
							map.put(Constants.MALE, result.getMaleAmount());
							map.put(Constants.FEMALE, result.getFemaleAmount());
							booking.setAmount(map.get(gender));
							booking.setPriceByGender(map);
							DateTimeSlots time = new DateTimeSlots();
							// The plan supplies a single time slot, so start and end are set to
							// the same value.
							time.setTimeStart(result.getTimeSlot());
							time.setTimeEnd(result.getTimeSlot());
							booking.setTimeSlot(time);
							booking.setDiscountPercent(result.getDiscountPercent());
							phpTimeSlot.setText(booking.getTimeSlot()
									.getTimeStart());
							int total = (int) Math
									.round(booking.getAmount());
							bookingAmountBtn.setText("₹ " + total);
							// Label becomes the plan name plus a line such as "(Male ₹ 1500)".
							phpName.setText(booking.getPhpName() + "\n("
									+ ((Constants.MALE == gender) ? "Male" : "Female") + " ₹ "+total+")");
							
							selectAppointmentDate.setEnabled(true);

						}

					};
					getPhpByHospitalAndPhpIdTask.execute(booking.getPhpId());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		
		ImageView nextPhp = (ImageView) findViewById(R.id.nextPhp);
		nextPhp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// An empty list (the plans failed to load) leaves nothing to step to.
				if(list.isEmpty()) return;
				selectedPhpLocation+=1;
				// Wraps past the last entry back to 0.
				if(selectedPhpLocation == list.size()) selectedPhpLocation = 0;
				setSelectedPhp(list.get(selectedPhpLocation));
			}
		});
		
		ImageView prevPhp = (ImageView) findViewById(R.id.prevPhp);
		prevPhp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(list.isEmpty()) return;
				selectedPhpLocation-=1;
				// Steps back from 0 to the last entry; with three plans, index 0 becomes -1 and
				// then 2.
				if(selectedPhpLocation == -1) selectedPhpLocation = list.size()-1;
				setSelectedPhp(list.get(selectedPhpLocation));
			}
		});
		
		
		selectAppointmentDate = (Button) findViewById(R.id.selectDate);
		selectAppointmentDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BookHealthCheckDetails.this, BookAppointmentSelectDate.class);
				// The whole booking, with the price, hospital and slot set above, travels to the
				// date screen.
				intent.putExtra("booking", booking);
				intent.putExtra("AGE_CHECK", 1);
				
				RocqAnalytics.initialize(BookHealthCheckDetails.this);
				// Analytics events are logged on every tap, even when the network check below
				// stops navigation.
				RocqAnalytics.trackEvent("Book recomended plan", new ActionProperties("source", "Book health plans", "php plan name", 
						booking.getPhpName(), "hospital name", booking.getHospitalName(), "amount", booking.getAmount()), Position.CENTER);
		    	
				Map<String, String> evMap = new HashMap<String, String>();
				evMap.put("php plan name", booking.getPhpName());
				evMap.put("hospital name", booking.getHospitalName());
				evMap.put("amount", String.valueOf(booking.getAmount()));
				FlurryAgent.logEvent("book recomended plan", evMap);

				// Navigation happens only with a network connection; otherwise the shared network
				// error is shown.
				if(Util.isNetworkAvailable(BookHealthCheckDetails.this))
					startActivity(intent);
				else 
					ErrorHandler.networkFailedError(BookHealthCheckDetails.this);
				}
		});
	}

	/**
	 * Records the plan on the booking, then starts the profile loader and the hospital loader
	 * together and keeps the content hidden until both finish.
	 */
	private void setSelectedPhp(MapModel model) {
		booking.setPhpId(model.getId());
		booking.setPhpName(model.getMsg());
		phpName.setText(model.getMsg());

		final TableLayout testProfiles = (TableLayout) findViewById(R.id.testProfiles);
		AsyncTask<Void, Integer, Map<String, List<String>>> selectProfileAsync = new AsyncTask<Void, Integer, Map<String, List<String>>>() {

			@Override
			protected Map<String, List<String>> doInBackground(Void... params) {

				Map<String, List<String>> map = null;
				Double amount = 0.0;
				try {
					PhpServices phpServices = new PhpServices();
					map = phpServices.getProfilesAndTestByPhpId(model.getId(),
							gender, dob);
					amount = phpServices.getAmountByPhpId(
							model.getId(), booking.getHospitalId()).get(
							gender);
					// Price looked up for this plan at the booking's current hospital and picked
					// by gender.
					booking.setAmount(amount);

				} catch (Exception e) {
					// On any failure the price falls back to 0; if the profile lookup had already
					// succeeded, its map is still returned and shown with a 0 amount.
					booking.setAmount(0.0);
					e.printStackTrace();
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, List<String>> map) {

				super.onPostExecute(map);

				int total = (int) Math
						.round(booking.getAmount());
				bookingAmountBtn.setText("₹ " + total);
				phpName.setText(model.getMsg() + "\n("
						+ ((Constants.MALE == gender) ? "Male" : "Female")
						+ " ₹ " + total + ")");

				// Cleared first so switching plans replaces the earlier rows instead of appending
				// to them.
				testProfiles.removeAllViews();
				if (map != null) {
					for (final String test : map.keySet()) {
						TableRow tableRow = (TableRow) LayoutInflater.from(
								BookHealthCheckDetails.this).inflate(
								R.layout.row_item_php_test_list, null);
						
						final TextView testName = (TextView) tableRow.findViewById(R.id.testName);
						final TextView testCount = (TextView) tableRow.findViewById(R.id.testcount);
						final LinearLayout testDiv = (LinearLayout) tableRow.findViewById(R.id.testDiv);
						final TableLayout subItemTables = (TableLayout) tableRow.findViewById(R.id.subItemTable);
						final ImageView arrowIcon = (ImageView) tableRow.findViewById(R.id.arrow_icon);

						// A key such as "Blood Test,12" gives name "Blood Test" and count "12";
						// with no comma the whole key is the name and the count is empty. "A,"
						// also takes the else branch, since split drops trailing empty parts.
						String[] arr = test.split(",");
						if(arr.length >= 2) {
							testName.setText(arr[0]);
							testCount.setText(arr[1]);
						} else {
							testName.setText(test);
							testCount.setText("");
						}
						
						// The expand arrow is shown only for rows that carry a count.
						if(testCount.getText().toString().isEmpty()) {
							arrowIcon.setVisibility(View.GONE);
						} else {
							arrowIcon.setVisibility(View.VISIBLE);
						}

						final List<String> subList = map.get(test);
						// Each sub-test becomes a row in the hidden sub-table that belongs to this
						// test.
						for(String subTest : subList) {
							TableRow tableSubRow = (TableRow) LayoutInflater.from(
									BookHealthCheckDetails.this).inflate(
											R.layout.php_test_sub_item, null);
							 TextView subItemName  = (TextView) tableSubRow.findViewById(R.id.subItemName);
							subItemName.setText(subTest);
							subItemTables.addView(tableSubRow);
						}
							
							
						testDiv.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Tapping the row toggles its sub-table and flips the arrow to
								// match.
								if(subItemTables.getVisibility() == View.VISIBLE) {
									subItemTables.setVisibility(View.GONE);
									arrowIcon.setImageResource(R.drawable.arrow_below);

								} else {
									subItemTables.setVisibility(View.VISIBLE);
									arrowIcon.setImageResource(R.drawable.arrow_above);

								}
							}
						});
						
						testProfiles.addView(tableRow);
					}

				}
			}
		};

		// The loader is given the hospitals spinner, the plan id and the booking's current
		// hospital id.
		final AsyncTaskHandler.LoadSpinnerMap loadHospitals = new AsyncTaskHandler.LoadSpinnerMap(
				hospitals, BookHealthCheckDetails.this, model.getId(),booking.getHospitalId(),
				Constants.SPINNER_FLAGE_HOSPITAL_BY_PHP_PLANS);

		
		// Both loaders are started before the waiting task below, which polls their status.
		selectProfileAsync.execute();
		loadHospitals.execute();
		
		// Shows the progress layout while the profile and hospital loaders are running
		AsyncTask<AsyncTask, Integer, Boolean> waitForLoaders =  new AsyncTask<AsyncTask, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				maindiv.setVisibility(View.GONE);
				pl.setVisibility(View.VISIBLE);
			}

			// The loop ends only when both tasks report FINISHED, and polls every 100 ms on a
			// background thread so the UI thread is never blocked.
			protected Boolean doInBackground(AsyncTask... params) {
				// Needs exactly two tasks in params; fewer would throw
				// ArrayIndexOutOfBoundsException.
				AsyncTask at1 = params[0];
				AsyncTask at2 = params[1];
				while (at1.getStatus() != AsyncTask.Status.FINISHED
						|| at2.getStatus() != AsyncTask.Status.FINISHED) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				maindiv.setVisibility(View.VISIBLE);
				pl.setVisibility(View.GONE);
			}

		};
		// The tasks are passed in the order read above as at1 and at2.
		waitForLoaders.execute(selectProfileAsync, loadHospitals);

	}

	@Override
	protected void onStart() {
		super.onStart();
	
	    // Analytics sessions are opened here and closed in onStop, so each start has a matching
	    // stop.
	    RocqAnalytics.startScreen(this);
	    FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}
	@Override
	protected void onStop() {
		super.onStop();
	    RocqAnalytics.stopScreen(this);
	    FlurryAgent.onEndSession(this);
	}
}
