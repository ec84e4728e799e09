/*
 * Shows a screen where the user picks a health plan and a hospital, enters an age and gender, and
 * moves on to BookHealthCheckDetails with an Appointment marked as a PHP booking. On creation, two
 * background loads run: recommended plans for a birth date derived from the age, and the plan
 * spinner. A third task waits for both, then reveals the form or hands off to ErrorHandler.
 * Picking a plan reloads the hospital spinner for that plan. Tapping a recommended row books that
 * plan directly. The showLoader flag keeps progress dialogs hidden until the first load completes.
 */
package com.garrirel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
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
import com.garrirel.helper.CommanUiHelper;
import com.garrirel.model.Appointment;
import com.garrirel.model.DateTimeSlots;
import com.garrirel.model.MapModel;
import com.garrirel.model.PHP;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookHealthCheck extends BaseActivity1{

	private Spinner phpPlans;
	private Spinner hospitals;
	private RadioGroup genderGroup;	
	private Appointment booking;
	private EditText editTextAge;
	private Button bookPlan;
	private int currentYear;
	private View mViewGroup;
	private boolean showLoader=false;
	private ScrollView mainDiv;
	private RelativeLayout pl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setToolbarTitle(getString(R.string.title_activity_book_health_check));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_health_check);
		//init rocq analytics
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Book Health Check Screen"); 
		
		booking = (Appointment) getIntent().getSerializableExtra("booking");
		// getSerializableExtra yields null when no "booking" extra was passed, so a fresh
		// Appointment is used instead.
		booking = booking ==null?new Appointment() : booking;
		// Every booking from this screen is flagged as PHP and gets the same time slot, read from
		// string resources.
		booking.setPhp(true);
		DateTimeSlots timeSlot=new DateTimeSlots();
		timeSlot.setTimeStart(this.getResources().getString(R.string.php_time_slote_start));
		timeSlot.setTimeEnd(this.getResources().getString(R.string.php_time_slote_end));
		booking.setTimeSlot(timeSlot);

		
		/**
		 * get spinners
		 */
		// init variables
		bookPlan = (Button) findViewById(R.id.bookPlan);
		phpPlans = (Spinner) findViewById(R.id.phpPlans);
		hospitals = (Spinner) findViewById(R.id.hospitals);
		genderGroup = (RadioGroup) findViewById(R.id.gender);
		editTextAge = (EditText) findViewById(R.id.editTextAge);
		// The button stays disabled until a hospital load or a hospital choice enables it.
		bookPlan.setEnabled(false);
		//loader's
		pl = (RelativeLayout) findViewById(R.id.pl);
		mainDiv = (ScrollView) findViewById(R.id.mainDiv);
		Calendar now = Calendar.getInstance();
		// Captured once at creation; every age-to-birth-year conversion subtracts from this value.
		currentYear = now.get(Calendar.YEAR);
		
		/**
		 * get recommended PHP for the entered age
		 */
		// initilise recommended health plans
		AsyncTask<Void, Integer, List<PHP>> recomendedPck = initRecomendedPhps();
		
		// initilise PHP dropdown with all available PHP plans
		AsyncTaskHandler.LoadSpinnerMap planLoader=new AsyncTaskHandler.LoadSpinnerMap(phpPlans, BookHealthCheck.this,
				Constants.SPINNER_FLAGE_PHP_PLANS);
		
		// The age field is still empty here, so it parses as 0 and the first recommendation uses 1
		// January of currentYear.
		recomendedPck.execute();
		planLoader.execute();
		
		
		// wait for both loaders, then show the content or close on failure
		new AsyncTask<AsyncTask, Integer, Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pl.setVisibility(View.VISIBLE);
				mainDiv.setVisibility(View.GONE);
			}
			
			@Override
			protected Boolean doInBackground(AsyncTask... params) {
				AsyncTask recomendedPck = params[0];
				AsyncTask planLoader = params[1];
				// Polls every 100 ms. AsyncTask marks a task FINISHED only after its
				// onPostExecute, so the plan spinner is already filled when this loop exits. An
				// interrupted sleep is only logged and the loop continues.
				while(recomendedPck.getStatus()!=Status.FINISHED || planLoader.getStatus()!=Status.FINISHED){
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
				// Success is judged only by the plan spinner having items; the recommended-plan
				// result is not checked.
				if(phpPlans.getCount()>0){
					pl.setVisibility(View.GONE);
					mainDiv.setVisibility(View.VISIBLE);
				}else{
					ErrorHandler.networkFailedErrorWithCloseActivity(BookHealthCheck.this);
				}
				// Set whatever the outcome, so only loads started after this point show a
				// ProgressDialog; the first loads rely on the pl layout instead.
				showLoader =true;
			}
		}.execute(recomendedPck,planLoader);
		
		/**
		 * add the listeners
		 */
		
		//on change of gendet change the recomended php list
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    public void onCheckedChanged(RadioGroup group, int checkedId) {

		    	// Recommendations reload only with a network connection and a selected plan, using
		    	// whatever age is typed now.
		    	if(Util.isNetworkAvailable(BookHealthCheck.this)){
		    		//reload recommended plans
		        	MapModel m=(MapModel) phpPlans.getSelectedItem();
		        	if(m!= null){
		        		long phpId=	m.getId();
		        		initRecomendedPhps().execute();
		        	}
		    	}
		    }
		});
		
		// add listener for spinner php plans
		phpPlans.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					// A null selection makes this throw; the catch below only prints it.
					long phpId = ((MapModel) phpPlans.getSelectedItem()).getId();
					// Disabled again while the new plan's hospitals load.
					bookPlan.setEnabled(false);
					
					AsyncTaskHandler.LoadSpinnerMap hospitalLoader=new  AsyncTaskHandler.LoadSpinnerMap(hospitals, 
							BookHealthCheck.this,
							phpId,Constants.SPINNER_FLAGE_HOSPITAL_BY_PHP_PLANS){
						
						// Each hospital load creates its own dialog.
						ProgressDialog progressBar=new ProgressDialog(BookHealthCheck.this);
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							
							progressBar.setCancelable(false);
							progressBar.setMessage("Loading Data......");
							progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressBar.setCanceledOnTouchOutside(false);
							if(showLoader){
								progressBar.show();
							}
						}
						
						@Override
						protected void onPostExecute(Map<Long, String> map) {
							// A null map leaves the hospital spinner as it was.
							if(map!= null){
								CommanUiHelper helper=new CommanUiHelper();
								helper.initHospitalSpinner(BookHealthCheck.this, hospitals, map);
							}
							
							// Dismiss failures are ignored.
							try {
								progressBar.dismiss();
							} catch (Exception e) {
							}
							// Uses the plan spinner position captured when the listener fired. Any
							// plan except the first entry enables booking once hospitals arrive,
							// whatever hospital is selected.
							if (position != 0) {
								bookPlan.setEnabled(true);
								
							}
							
						}
						
					};
					hospitalLoader.execute();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		// add listener for hospitals spinner
		hospitals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 counts as no hospital chosen.
				if (position != 0) {
					bookPlan.setEnabled(true);
				} else {
					bookPlan.setEnabled(false);
					
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// add listener for book button
		bookPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the age check can block booking; plan and hospital are read straight from
				// the spinners.
				if (validateAge()) {
					long hospitalId = ((MapModel) hospitals.getSelectedItem()).getId();
					long phpId = ((MapModel) phpPlans.getSelectedItem()).getId();

					booking.setHospitalId(hospitalId);
					booking.setPhpId(phpId);

					Intent intent = new Intent(BookHealthCheck.this, BookHealthCheckDetails.class);
					intent.putExtra("booking", booking);
					/**
					 * add the date of birth and Gender
					 */							
					Calendar calendar = Calendar.getInstance();
					// An empty field becomes "0", but any text that isn't an integer makes
					// parseInt throw.
					String editText= editTextAge.getText().toString()==null?"0":editTextAge.getText().toString();
					int intEditAge=Integer.parseInt(editText.equals("")?"0":editText);
					
					// Day and month are pinned to 1 January and the current time of day is kept.
					// For example, age 35 gives a dob of 1 January of currentYear - 35.
					calendar.set(Calendar.DATE, 1);
					calendar.set(Calendar.MONTH, 0);
					//1st jan with age
					int birthYear=currentYear-intEditAge;
					calendar.set(Calendar.YEAR,birthYear);
					intent.putExtra("dob", calendar.getTime());
					// Any checked id other than R.id.male, including no selection at all, is sent
					// as FEMALE.
					intent.putExtra("gender", genderGroup.getCheckedRadioButtonId()==R.id.male?Constants.MALE:Constants.FEMALE);
					
					//add rocq analytics event
					RocqAnalytics.initialize(BookHealthCheck.this);
					RocqAnalytics.trackEvent("Book plan", 
						    new ActionProperties(
						    		"source","Book health plans",
						    		"php plan name",((MapModel) phpPlans.getSelectedItem()).getMsg(),
						    		"hospital name",((MapModel) hospitals.getSelectedItem()).getMsg(),
						    		"dob",calendar.getTime(),
						    		"gender",(genderGroup.getCheckedRadioButtonId()==R.id.male?"Male":"Female")
						    		),
						    Position.CENTER);
					
					// The Flurry parameters mirror the Rocq properties above; "booking time" is
					// the time slot's toString.
					Map<String, String> evMap=new HashMap<String, String>();
					evMap.put("php plan name", ((MapModel) phpPlans.getSelectedItem()).getMsg());
					evMap.put("booking time", booking.getTimeSlot().toString());
					evMap.put("hospital name",((MapModel) hospitals.getSelectedItem()).getMsg());
					evMap.put("dob", calendar.getTime().toString());
					evMap.put("gender", (genderGroup.getCheckedRadioButtonId()==R.id.male?"Male":"Female"));
					FlurryAgent.logEvent("book plan",evMap);
					startActivity(intent);

				}

			}
		});

		// Rebuilds the recommended list from the age currently entered.
		Button showRecomendedPhp = (Button) findViewById(R.id.showRecomendedPhp);
		showRecomendedPhp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initRecomendedPhps().execute();
				
				//rocq
				RocqAnalytics.initialize(BookHealthCheck.this);
				RocqAnalytics.trackEvent("Show recomended plan", 
					    new ActionProperties(
					    		"source","Book health plans"),
					    Position.CENTER);
				
				//flurry
				FlurryAgent.logEvent("Show recomended plan");
				
			}
		});
	}

	
	public AsyncTask<Void, Integer, List<PHP>> initRecomendedPhps(){
		// The same table is cleared and refilled on each call.
		final TableLayout rPhpList = (TableLayout) findViewById( R.id.recomendedPhpTable);
		Calendar calendar = Calendar.getInstance();
		
		String s= editTextAge.getText().toString()==null?"0":editTextAge.getText().toString();
		int intEditAge=Integer.parseInt(s.equals("")?"0":s);
		
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, 0);
		//1st jan with age
		int birthYear=currentYear-intEditAge;
		// The birth date is fixed when this method runs. The task and its row clicks use this
		// captured calendar even if the age is edited later.
		calendar.set(Calendar.YEAR,birthYear);
		
		AsyncTask<Void, Integer, List<PHP>> recomendedPck= new AsyncTask<Void, Integer, List<PHP>>() {
			
			ProgressDialog progressBar=new ProgressDialog(BookHealthCheck.this);
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					progressBar.setCancelable(false);
					progressBar.setMessage("Loading Data......");
					progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressBar.setCanceledOnTouchOutside(false);
					if(showLoader){
						progressBar.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

			@Override
			protected List<PHP> doInBackground(Void... params) {
				PhpServices phps=new PhpServices();				
				// Runs on the background thread; a null return skips the table update.
				return phps.getRecomendedPhp(calendar.getTime());
			}

			@Override
			protected void onPostExecute(List<PHP> result) {
				// On a null result the previous rows stay visible.
				if(result!=null){
					rPhpList.removeAllViews();
					for(final PHP php : result){
						TableRow row = (TableRow) LayoutInflater.from(BookHealthCheck.this).inflate(
								R.layout.row_item_recomended_php, null);
						TextView phpName = (TextView) row.findViewById(R.id.phpName);
						phpName.setText(php.getName());
						
						row.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only the plan id and name come from the row. The hospital id
								// keeps whatever value booking already holds.
								booking.setPhpId(php.getPhpId());
								booking.setPhpName(php.getName());
								Intent intent = new Intent(BookHealthCheck.this, BookHealthCheckDetails.class);
								intent.putExtra("booking", booking);
								/**
								 * add the date of birth and Gender
								 */							
								intent.putExtra("dob", calendar.getTime());
								intent.putExtra("gender", genderGroup.getCheckedRadioButtonId()==R.id.male?Constants.MALE:Constants.FEMALE);
								//add rocq analytics event
								RocqAnalytics.initialize(BookHealthCheck.this);
								RocqAnalytics.trackEvent("Book recomended plan", 
									    new ActionProperties(
									    		"source","Book health plans",
									    		"php plan name",((MapModel) phpPlans.getSelectedItem()).getMsg(),
									    		"hospital name",String.valueOf(hospitals.getSelectedItem()),
									    		"dob",calendar.getTime(),
									    		"gender",(genderGroup.getCheckedRadioButtonId()==R.id.male?"male":"female"))
									    		,Position.CENTER);
								
								//flurry event
								Map<String, String> evMap=new HashMap<String, String>();
								evMap.put("php plan name", ((MapModel) phpPlans.getSelectedItem()).getMsg());
								evMap.put("booking time", booking.getTimeSlot().toString());
								evMap.put("hospital name",String.valueOf(hospitals.getSelectedItem()));
								evMap.put("dob", calendar.getTime().toString());
								evMap.put("gender", ((genderGroup.getCheckedRadioButtonId()==R.id.male?"Male":"Female")));
								FlurryAgent.logEvent("Book recomended plan",evMap);
								
								startActivity(intent);
								
							}
						});
						rPhpList.addView(row);
					}
				}

				// The dialog is dismissed after the rows are built; dismiss errors are only
				// logged.
				super.onPostExecute(result);
				try {
					progressBar.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		};
		return recomendedPck;
	}
	
	/**
	 * Uses the same empty-to-zero parsing as above. Only values above 110 are rejected and
	 * reported through ErrorHandler, so 110 passes.
	 */
	private boolean validateAge() {
		boolean result = true;
		String s= editTextAge.getText().toString()==null?"0":editTextAge.getText().toString();
		
		int intEditAge=Integer.parseInt(s.equals("")?"0":s);
		if (intEditAge > 110) {

			ErrorHandler.ageGreaterThan110(BookHealthCheck.this);
			result=false;
		}
		return result;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics sessions follow the visible lifecycle. onStop ends what onStart begins, and
		// the Flurry key comes from a string resource.
		RocqAnalytics.startScreen(this); 
		FlurryAgent.onStartSession(this, this.getResources().getString(R.string.flurry_key));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		RocqAnalytics.stopScreen(this);
		FlurryAgent.onEndSession(this);
	}
	
}
