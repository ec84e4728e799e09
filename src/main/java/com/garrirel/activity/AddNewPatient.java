/*
 * Links a patient to the signed-in user's profile. On open it loads the relation list into a
 * spinner while hiding the form, then lets the user search a person by max id or by mobile number
 * through background tasks that fill a result table. Mobile search merges the server answer with
 * the static BaseActivity.relativesList so that people already linked are flagged. Each result row
 * carries mobile and email fields and an add button that validates, asks for confirmation and then
 * calls submitForm. submitForm sends the update as an HTTP GET, refreshes relations and
 * Constants.appUser, and hands the chosen person back through setResult before finishing.
 */
package com.garrirel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.HttpServiceHandler;
import com.garrirel.Services.UserService;
import com.garrirel.Services.UtilServices;
import com.garrirel.helper.CommanUiHelper;
import com.garrirel.helper.LockableScrollView;
import com.garrirel.model.AppUser;
import com.garrirel.model.MapModel;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.MaxSharedPreferences;
import com.garrirel.util.Util;
import com.garrirel.util.Validation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views are looked up once in onCreate and kept in fields, because the AsyncTask callbacks and row
 * listeners below need them later.
 */
public class AddNewPatient extends BaseActivity1 {

	/**
	 * Holds the spinner with id relation. Its selected MapModel supplies the relation name for the
	 * confirmation text and the relation id that is submitted.
	 */
	private Spinner relationSpinner;
	private EditText searchBox;
	private RadioGroup searchByRadionBtn;
	private Button searchButton;
	private TableLayout resultTable;
	private UserService userService = new UserService();
	private MaxSharedPreferences sp;
	/**
	 * When true, mobile-search rows hide their max id text. It starts as false.
	 */
	boolean isRelativeListEmpty = false;
	/**
	 * Read from the launching intent. In this class it is only written to the log.
	 */
	private boolean isSearchFromEditProfile;
	/**
	 * Refers to the same spinner view as relationSpinner. Only the no-argument checkValidation
	 * reads it.
	 */
	private Spinner realtionSpinner;
	private LockableScrollView scrollView;

	/**
	 * pl is shown while relations load and mainDiv holds the form. Only one of the two is visible
	 * at a time.
	 */
	private RelativeLayout pl, mainDiv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_activity_add_new_patient));
		setContentView(R.layout.activity_add_new_patient);

		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Add New Patient Screen");

		// Supplies the saved profile mobile number and email that prefill every result row.
		sp = MaxSharedPreferences.getInstance(this);
		isSearchFromEditProfile = getIntent().getBooleanExtra("isSearchFromEditProfile", false);
		realtionSpinner = (Spinner) findViewById(R.id.relation);

		scrollView = (LockableScrollView) findViewById(R.id.scrollview);
		// post defers the scroll until after the first layout pass, so fullScroll works against
		// the measured content height.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});

		pl = (RelativeLayout) findViewById(R.id.pl);
		
		mainDiv = (RelativeLayout) findViewById(R.id.mainDiv);
		// get all relations
		new AsyncTask<Void, Integer, Map<Long, String>>() {
			protected void onPreExecute() {

				// The form stays hidden until the relation spinner has data, so the user cannot
				// pick a relation from an empty list.
				pl.setVisibility(View.VISIBLE);
				mainDiv.setVisibility(View.GONE);

				super.onPreExecute();
			}
			@Override
			protected Map<Long, String> doInBackground(Void... params) {
				// Runs off the main thread. Only onPostExecute touches views.
				UtilServices service = new UtilServices();
				return service.getAllRelation();
			}

			@Override
			protected void onPostExecute(Map<Long, String> result) {
				// The spinner is filled before the result is checked. A null or empty map leads to
				// the network error that closes the screen, and the form is never revealed.
				new CommanUiHelper().initSpinner(AddNewPatient.this, R.id.relation, result);
				
				if(result !=null && result.size() > 0){
					
					pl.setVisibility(View.GONE);
					mainDiv.setVisibility(View.VISIBLE);
					
				}else {
					
					ErrorHandler.networkFailedErrorWithCloseActivity(AddNewPatient.this);
					
				}
				
				
				super.onPostExecute(result);
			}
		}.execute();
		// relationSpinner
		relationSpinner = (Spinner) findViewById(R.id.relation);
		// searchBox
		searchBox = (EditText) findViewById(R.id.searchBox);
		searchByRadionBtn = (RadioGroup) findViewById(R.id.searchBy);
		// search Button
		searchButton = (Button) findViewById(R.id.btn_search);
		// search result table
		resultTable = (TableLayout) findViewById(R.id.resultTable);

		// Wires the existing-member and new-member tab buttons before any search can run.
		setButtonAction();

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// checkValidation only requires non-empty search text for the chosen mode. Format
				// checks on the mobile number and email happen later, per row, in
				// submitAndValidate.
				if (checkValidation()) {
					try {
						if (R.id.byMaxId == searchByRadionBtn.getCheckedRadioButtonId()) {
							// The keyboard is hidden first so the progress dialog and results are
							// not covered.
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
							// The search itself is asynchronous. The analytics calls below
							// therefore log the query right away, whatever the search returns.
							searchByMaxId(searchBox.getText().toString().trim());

							RocqAnalytics.initialize(AddNewPatient.this);
							RocqAnalytics
									.trackEvent("Search by MAXID", new ActionProperties("source", "add new patient", "maxId",
											searchBox.getText().toString()), Position.CENTER);
							Map<String, String> evMap = new HashMap<>();
							evMap.put("maxId", searchBox.getText().toString().trim());
							FlurryAgent.logEvent("Search by MAXID", evMap);

						} else {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
							// The trimmed text is passed on, while the RocqAnalytics property logs
							// the untrimmed text.
							searchByMobile(searchBox.getText().toString().trim());

							RocqAnalytics.initialize(AddNewPatient.this);
							RocqAnalytics.trackEvent("Search by phone number", new ActionProperties("source", "add new patient",
									"mobile number", searchBox.getText().toString()), Position.CENTER);
							Map<String, String> evMap = new HashMap<>();
							evMap.put("mobile number", searchBox.getText().toString().trim());
							FlurryAgent.logEvent("Search by phone number", evMap);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered again on each resume, replacing the previous one. Switching
		// mode clears the text and the results. Max id mode allows up to 20 text characters and
		// shows the existing-member button. Mobile mode allows up to 12 digits and leaves that
		// button as it was.
		searchByRadionBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				if (R.id.byMaxId == id) {
					searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
					searchBox.setHint("enter max id");
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(20);
					searchBox.setFilters(FilterArray);
					findViewById(R.id.btn_existing_member).setVisibility(View.VISIBLE);
					searchBox.setText("");
					resultTable.removeAllViews();

				} else {
					searchBox.setInputType(InputType.TYPE_CLASS_NUMBER);
					searchBox.setHint("enter contact no");
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(12);
					searchBox.setFilters(FilterArray);
					searchBox.setText("");
					resultTable.removeAllViews();
				}
			}
		});
	}

	/**
	 * Toggles the two tabs. The pressed button is painted orange with white text, the other turns
	 * gray, and only the pressed button's panel stays visible.
	 */
	public void setButtonAction() {
		final Button btnExistingMember = (Button) findViewById(R.id.btn_existing_member);
		final Button btnNewMember = (Button) findViewById(R.id.btn_new_member);

		btnExistingMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnExistingMember.setBackgroundColor(getResources().getColor(R.color.orange_but));
				btnExistingMember.setTextColor(Color.WHITE);
				btnNewMember.setBackgroundColor(getResources().getColor(R.color.ColorGray));
				btnNewMember.setTextColor(getResources().getColor(R.color.gray));
				findViewById(R.id.existing_member_tab).setVisibility(View.VISIBLE);
				findViewById(R.id.add_new_member_tab).setVisibility(View.GONE);
			}
		});

		btnNewMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnExistingMember.setBackgroundColor(getResources().getColor(R.color.ColorGray));
				btnExistingMember.setTextColor(getResources().getColor(R.color.gray));
				btnNewMember.setBackgroundColor(getResources().getColor(R.color.orange_but));
				btnNewMember.setTextColor(Color.WHITE);
				findViewById(R.id.existing_member_tab).setVisibility(View.GONE);
				findViewById(R.id.add_new_member_tab).setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Fetches server users for the number, then merges them with saved relatives. Local matches
	 * are marked existing, and existing rows return straight to the caller when tapped. Every
	 * other row expands into an add form.
	 */
	public void searchByMobile(final String enteredMobileNo) {
		new AsyncTask<Void, Integer, List<AppUser>>() {
			// Each search builds its own non-cancelable dialog. It is dismissed only at the end of
			// onPostExecute.
			ProgressDialog progressBar = new ProgressDialog(AddNewPatient.this);

			@Override
			protected void onPreExecute() {
				progressBar.setCancelable(false);
				progressBar.setMessage("Loading Data......");
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setCanceledOnTouchOutside(false);
				progressBar.show();
				// Clears the previous results before the new request starts, so stale rows never
				// sit under the dialog.
				resultTable.removeAllViews();
				super.onPreExecute();
			}

			@Override
			protected List<AppUser> doInBackground(Void... params) {
				return userService.getUsersByMobileNo(enteredMobileNo);
			}

			@Override
			protected void onPostExecute(List<AppUser> relatives) {

				MaxLog.d("-----------------------------------5550000000----------------------------------------");
				MaxLog.d("---------------------------------------------------------------------------");
				MaxLog.d("entered number : " + enteredMobileNo);
				MaxLog.d("relative size from server search    : " + (relatives == null ? 0 : relatives.size()));
				MaxLog.d("relative size from saved relatives  : " + BaseActivity.relativesList.size());
				MaxLog.d("---------------------------------------------------------------------------");
				MaxLog.d("---------------------------------------------------------------------------");

				MaxLog.i("***************************first if**************************************"
						+ "is search from: *" + isSearchFromEditProfile);

				MaxLog.i("***************************temp name*************************************"
						+ sp.getString("sp_temp_name", ""));

				MaxLog.i("*************************second if**********************************");

				// when the server returned nothing, take the matches from the
				// saved relatives list
				boolean searchlocal = false;
				// An empty or null server answer switches the merge below to local-only mode, where
				// saved relatives supply the whole result list.
				if (relatives == null || relatives.size() <= 0) {
					searchlocal = true;
					relatives = new ArrayList<AppUser>();
				}

				// Takes a saved relative's entry from the static list itself, not a copy, and
				// marks it existing when its trimmed mobile number equals the entered one. For
				// example, suppose the server returns A with max id M1, and a saved relative has
				// the same number and M1. That relative is not added, but the inner loop marks A
				// existing and copies its relation id onto A. A saved match with no max id is
				// added as its own existing row.
				for (int j = 0; j < BaseActivity.relativesList.size(); j++) {
					MaxLog.i("***************************************************************************");
					MaxLog.i("relative size from saved relatives  : "
							+ BaseActivity.relativesList.get(j).getMobileNumber());
					
					if (BaseActivity.relativesList.get(j).getMobileNumber().trim().equals(enteredMobileNo.trim())) {
						
						MaxLog.i("**************************Match Found on local*****************************");
						AppUser customAppUser = BaseActivity.relativesList.get(j);						
						customAppUser.setExisting(true);
						
						if (searchlocal) {
							relatives.add(customAppUser);
						}else {
							// if found local match and the relative has max ID
							// then no need to add as we already added the server result
							if(customAppUser.getMaxId() == null || customAppUser.getMaxId().length() <= 0){
								relatives.add(customAppUser);
							}
						}
					}

					MaxLog.i("*********************************||||||************************************");
					// For each saved relative, any server result with the same trimmed max id is
					// marked existing. The relative's relation id is copied onto it only when the
					// saved max id is non-empty, so two blank ids never carry a relation across; a
					// null max id on either side matches nothing.
					for (int i = 0; i < relatives.size(); i++) {
						MaxLog.i("name: " + relatives.get(i).getName() + "maxid "
								+ BaseActivity.relativesList.get(j).getMaxId() + "  - ||||| -  "
								+ relatives.get(i).getMaxId());
						
						if (BaseActivity.relativesList.get(j).getMaxId() != null && relatives.get(i).getMaxId() != null
								&& BaseActivity.relativesList.get(j).getMaxId().trim().equals(relatives.get(i).getMaxId().trim())) {
							
							MaxLog.i("**************************Match Found on local*****************************");
							MaxLog.i("  name :  " + relatives.get(i).getName());
							MaxLog.i("**************************Match Found on local*****************************");
							
							relatives.get(i).setExisting(true);
							
							if (!BaseActivity.relativesList.get(j).getMaxId().equals(""))
								relatives.get(i).setRelationId(BaseActivity.relativesList.get(j).getRelationId());
						
						}
					}
				}

				// By this point relatives is never null. An empty merge falls through to the
				// single no-record row.
				if (relatives != null && relatives.size() > 0) {

					for (final AppUser relative : relatives) {
						// Create a new row to be added.
						final TableRow tableRow = (TableRow) LayoutInflater.from(AddNewPatient.this)
								.inflate(R.layout.row_item_search_by_mobile, null);

						TextView fullName = (TextView) tableRow.findViewById(R.id.fullName);
						final TextView maxId = (TextView) tableRow.findViewById(R.id.maxId);
						fullName.setText(relative.getName());
						// String concatenation turns the max id into text for the label.
						maxId.setText("" + relative.getMaxId());

						final LinearLayout infoDiv = (LinearLayout) tableRow.findViewById(R.id.info_div);

						final LinearLayout actionDiv = (LinearLayout) tableRow.findViewById(R.id.action_div);
						final ImageView arrowIcon = (ImageView) tableRow.findViewById(R.id.arrow_icon);
						TextView tv_already = (TextView) tableRow.findViewById(R.id.tv_already);

						// The add form starts collapsed. It only opens through the info tap below.
						actionDiv.setVisibility(View.GONE);
						
						if (isRelativeListEmpty) {
							maxId.setVisibility(View.INVISIBLE);
						} else {
							maxId.setVisibility(View.VISIBLE);
						}
						
						// Existing people show the 'already' label instead of the arrow, and
						// tapping them returns them without the add form.
						if (relative.isExisting()) {
							tv_already.setVisibility(View.VISIBLE);
							arrowIcon.setVisibility(View.GONE);
						} else {
							tv_already.setVisibility(View.GONE);
							arrowIcon.setVisibility(View.VISIBLE);
						}

						infoDiv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// A tap first schedules a scroll to the bottom 100 ms later, so a
								// newly opened panel is brought into view after layout. An open
								// panel collapses. Otherwise an existing person is returned to the
								// caller and the screen finishes, and anyone else has the panel
								// opened.
								final LinearLayout viewLayout = (LinearLayout) tableRow.findViewById(R.id.viewLayout);

								Handler handler = new Handler();
								final Runnable r = new Runnable() {
									public void run() {
										scrollView.fullScroll(View.FOCUS_DOWN);
									}
								};

								handler.postDelayed(r, 100);

								if (actionDiv.getVisibility() == View.VISIBLE) {
									actionDiv.setVisibility(View.GONE);
									viewLayout.setBackgroundColor(getResources().getColor(R.color.white));
									arrowIcon.setImageResource(R.drawable.arrow_below);
								} else {

									MaxLog.i("relative name : " + relative.getName() + "|||| id : " + relative.getRelationId());

									if (relative.isExisting()) {
										Intent intent = new Intent(AddNewPatient.this, SelectPatient.class);
										intent.putExtra("relativename", relative.getName());
										intent.putExtra("relativeId", relative.getRelationId());
										intent.putExtra("relationNewName", relative.getRelationName());
										setResult(RESULT_OK, intent);
										finish();
									} else {
										maxId.setVisibility(View.VISIBLE);
										actionDiv.setVisibility(View.VISIBLE);
										viewLayout.setBackgroundColor(getResources().getColor(R.color.ColorGray));
										arrowIcon.setImageResource(R.drawable.arrow_above);
									}

								}

							}
						});

						EditText mobileNo = (EditText) tableRow.findViewById(R.id.mobile_no);
						EditText email = (EditText) tableRow.findViewById(R.id.emailId);

						// Prefills both fields from the profile only when a profile mobile number
						// is saved. The email is never prefilled on its own.
						if (!sp.getString("sp_profile_mobile_number", "").equals("")) {

							mobileNo.setText(sp.getString("sp_profile_mobile_number", ""));

							email.setText(sp.getString("sp_profile_email_id", ""));

						} else {

							mobileNo.setText("");
							email.setText("");

						}

						Button addMember = (Button) tableRow.findViewById(R.id.add_member);

						// Binds the add button to this row's person and fields. The closure keeps
						// the values the user edits in them.
						submitAndValidate(relative, mobileNo, email, addMember);

						resultTable.addView(tableRow);
					}
				} else {
					resultTable.removeAllViews();
					// Create a new row to be added.
					TableRow tableRow = (TableRow) LayoutInflater.from(AddNewPatient.this)
							.inflate(R.layout.row_item_search_no_record_found, null);
					resultTable.addView(tableRow);
				}
				// The dialog is dismissed only after every row is in the table.
				progressBar.dismiss();
				super.onPostExecute(relatives);
			}
		}.execute();
	}

	/**
	 * Looks up a single user by max id. Unlike mobile search, the result is not checked against
	 * saved relatives, so it always gets the add form.
	 */
	public void searchByMaxId(final String maxId) {
		new AsyncTask<Void, Integer, AppUser>() {
			ProgressDialog progressBar = new ProgressDialog(AddNewPatient.this);

			@Override
			protected void onPreExecute() {
				progressBar.setCancelable(false);
				progressBar.setMessage("Loading Data......");
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setCanceledOnTouchOutside(false);
				progressBar.show();

				resultTable.removeAllViews();
				super.onPreExecute();
			}

			@Override
			protected AppUser doInBackground(Void... params) {
				return userService.getUserByMaxId(maxId);
			}

			@Override
			protected void onPostExecute(AppUser relative) {
				super.onPostExecute(relative);

				TableRow tableRow;

				if (relative != null) {
					Log.e("==relatives==", "" + relative);
					// Create a new row to be added.
					tableRow = (TableRow) LayoutInflater.from(AddNewPatient.this).inflate(R.layout.row_item_search_by_max_id,
							null);
					TextView fullName = (TextView) tableRow.findViewById(R.id.nameAgeGender);
					// For example, a name "ravi" with age 30 becomes "RAVI, 30 YRS (" followed by
					// the gender string and ")".
					fullName.setText(relative.getName().toUpperCase() + ", " + relative.getAge() + " YRS ("
							+ relative.getGenderAsString() + ")");

					EditText mobileNo = (EditText) tableRow.findViewById(R.id.mobile_no);
					EditText email = (EditText) tableRow.findViewById(R.id.emailId);

					if (!sp.getString("sp_profile_mobile_number", "").equals("")) {

						mobileNo.setText(sp.getString("sp_profile_mobile_number", ""));
						email.setText(sp.getString("sp_profile_email_id", ""));

					} else {

						mobileNo.setText("");
						email.setText("");

					}

					Button addMember = (Button) tableRow.findViewById(R.id.add_member);

					submitAndValidate(relative, mobileNo, email, addMember);

				} else {
					// The table was already cleared in onPreExecute. Clearing again here leaves
					// only the no-record row.
					resultTable.removeAllViews();
					// Create a new row to be added.
					tableRow = (TableRow) LayoutInflater.from(AddNewPatient.this)
							.inflate(R.layout.row_item_search_no_record_found, null);
				}

				// Either branch leaves exactly one row to add.
				resultTable.addView(tableRow);
				progressBar.dismiss();
			}
		}.execute();
	}

	/**
	 * Installs the add-member click handler for one result row. The relation check shows its own
	 * error, so a failed relation check ends the click with no further dialog. isSelf is true when
	 * the trimmed relation text equals Constants.RELATION_SELF, ignoring case. It changes both the
	 * message and the button label.
	 */
	private void submitAndValidate(final AppUser relative, final EditText mobileNo, final EditText email, Button addNewMember) {

		addNewMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isSelf = false;
				if (Constants.RELATION_SELF.equalsIgnoreCase(((MapModel) relationSpinner.getSelectedItem()).getMsg().trim())) {
					isSelf = true;
				}

				// relation validation
				if (validateRelation()) {
					if (checkValidation(email, mobileNo)) {

						// The entered values are written onto the person before confirmation.
						// Pressing CANCEL still leaves them set on that object.
						relative.setEmail(email.getText().toString());
						relative.setMobileNumber(mobileNo.getText().toString().trim());

						try {
							AlertDialog.Builder alertdiaBuilder = new AlertDialog.Builder(AddNewPatient.this);
							alertdiaBuilder.setCancelable(false);
							// Example message for a non-self relation: "You've selected relation
							// as 'Brother' for Ravi Kumar.", with both names passed through
							// Util.camelCaseName.
							alertdiaBuilder.setTitle("Confirmation")
									.setMessage(
											isSelf ? "You've selected relation as '"
													+ Util.camelCaseName((((MapModel) relationSpinner.getSelectedItem()).getMsg()))
													+ "' for " + Util.camelCaseName(relative.getName())
													+ ". This will update 'My Profile' information with details of "
													+ Util.camelCaseName(relative.getName()) + "."
													: "You've selected relation as '"
															+ Util.camelCaseName((((MapModel) relationSpinner.getSelectedItem())
																	.getMsg())) + "' for "
															+ Util.camelCaseName(relative.getName()) + ".")
									.setPositiveButton(isSelf ? "OKAY" : "CONFIRM", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Only the positive button submits. The negative
											// button just closes the dialog.
											submitForm(relative);
										}
									});

							alertdiaBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setIcon(R.drawable.ic_launcher).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AddNewPatient.this);
						alertBuilder.setCancelable(false);

						alertBuilder.setTitle("Invalid form").setMessage("Please fix marked field !!")
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								}).setIcon(R.drawable.ic_launcher).show();

					}

				} 

			}

		});

	}

	/**
	 * Sends the linking request and, only on success, refreshes shared state and returns the
	 * person to the caller. Any exception thrown while building or starting the task is only
	 * printed.
	 */
	private void submitForm(final AppUser relative) {
		MaxLog.d("final submit form...........................");
		try {
			// The update runs in the background; onPostExecute then runs on the main thread.
			new AsyncTask<AppUser, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(final AppUser... params) {
					AppUser appUser;
					// Falls back to loading the user through UserService when the static copy is
					// null. This happens on the background thread.
					if (Constants.appUser == null) {
						appUser = new UserService().getAppUser(AddNewPatient.this);
					} else {
						appUser = Constants.appUser;
					}
					AppUser relative = params[0];

					// The relation id comes from the spinner selection at the moment the task
					// runs, not from when the dialog opened.
					long relationId = ((MapModel) relationSpinner.getSelectedItem()).getId();

					// Text values go through encodeQueryValue, while the numeric ids and the
					// relation id are appended as they are. The version suffix from Constants is
					// added last.
					String url = Constants.updatemobileemailbyuserid + "?userId=" + appUser.getAppUserId() + "&mobileNumber="
							+ encodeQueryValue(relative.getMobileNumber()) + "&email=" + encodeQueryValue(relative.getEmail())
							+ "&relativeId=" + relative.getAppUserId() + "&relationId=" + relationId + "&maxId="
							+ encodeQueryValue(relative.getMaxId())
							+ Constants.ampersant + Constants.versionConstant + Constants.versionName;

					HttpServiceHandler httpServiceHandler = new HttpServiceHandler();
					boolean returnValue = false;
					try {
						// parseBoolean yields true only for the text "true", ignoring case. Any
						// other answer, a null reply or an exception leaves the result false.
						returnValue = Boolean.parseBoolean(httpServiceHandler.httpGetAsString(url));
					} catch (Exception e) {
						Log.e("Error ", "error while updating and refreshing appUser", e);
					}
					return returnValue;
				}

				@Override
				protected void onPostExecute(final Boolean result) {
					// The steps below run only when the update returned true: analytics, the
					// relation refresh and returning to the caller. Otherwise the screen stays.
					super.onPostExecute(result);
					if (!result) {
						ErrorHandler.networkFailedError(AddNewPatient.this);
						return;
					}

					RocqAnalytics.initialize(AddNewPatient.this);
					RocqAnalytics.trackEvent("Add existing member", new ActionProperties("source", "add new patient",
							"mobile number", relative.getMobileNumber(), "email", relative.getEmail()), Position.CENTER);
					Map<String, String> evMap = new HashMap<>();
					evMap.put("mobile number", relative.getMobileNumber());
					evMap.put("email", relative.getEmail());
					FlurryAgent.logEvent("Add existing member", evMap);

					// Sets the shared flag before the relation refresh starts.
					Constants.LOAD_LAST_RELATIVE = true;
					// A second task reloads relations over the network in the background. Its
					// onPostExecute then reloads the app user and returns to the caller, so the
					// caller only resumes after the refresh.
					new AsyncTask<Void, Integer, String>() {
						@Override
						protected void onPreExecute() {
						}

						@Override
						protected String doInBackground(Void... arg0) {
							// updating relatives over webservice call as well
							new UtilServices().getAllRelation(true);
							return "You are at PostExecute";
						}

						@Override
						protected void onPostExecute(String result) {
							// reload the app user
							Constants.appUser = new UserService().getAppUser(AddNewPatient.this);

							Intent intent = new Intent(AddNewPatient.this, SelectPatient.class);
							intent.putExtra("relativename", relative.getName());
							// A relation id of 0 is replaced with 777 before it is passed back to
							// the caller.
							long rid = relative.getRelationId();
							if (rid == 0)
								rid = 777;

							intent.putExtra("relativeId", rid);
							intent.putExtra("relationNewName", relative.getRelationName());

							setResult(RESULT_OK, intent);
							finish();

						}
					}.execute();
				}
			}.execute(relative);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static String encodeQueryValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * A selected item whose id is -1 counts as no relation chosen. ErrorHandler reports that case,
	 * and the method returns false.
	 */
	private boolean validateRelation() {
		boolean flag = true;
		MapModel model = (MapModel) relationSpinner.getSelectedItem();
		if (model.getId() == -1) {
			ErrorHandler.relationNotSelected(AddNewPatient.this);
			flag = false;
		}
		return flag;
	}

	/**
	 * Both checks always run, without short-circuiting, so both the mobile and email fields are
	 * validated on every attempt.
	 */
	private boolean checkValidation(final EditText email, final EditText mobile) {

		boolean ret = true;

		if (!Validation.isValidatePhoneNoFor10Digits(mobile, true)) {
			ret = false;
		}

		if (!Validation.isEmailAddress(email, true)) {
			ret = false;

		}
		return ret;
	}

	/**
	 * Only requires the search box to be non-empty. The error text depends on the selected search
	 * mode, and the messages go to ErrorHandler as a fresh list.
	 */
	private boolean checkValidation() {
		List<String> errorList = new ArrayList<String>();
		boolean ret = true;
		MapModel selectedItem = (MapModel) realtionSpinner.getSelectedItem();
		if (!Validation.isValidText(searchBox)) {
			if (R.id.byMaxId == searchByRadionBtn.getCheckedRadioButtonId()) {
				ret = false;
				errorList.add("Enter max id");
			} else {
				ret = false;
				errorList.add("Enter contact number");
			}

		}

		if (!ret) {
			ErrorHandler.showValidationFailedErrorNow(this, new ArrayList<String>(errorList));
		}
		return ret;
	}

	@Override
	public boolean onNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		RocqAnalytics.startScreen(this);
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		// Ends the sessions opened in onStart. Both analytics calls must stay paired with those in
		// onStart.
		super.onStop();
		RocqAnalytics.stopScreen(this);
		FlurryAgent.onEndSession(this);
	}

}
