/*
 * Shows a form for adding a relative to the signed-in user's account, validates it, confirms
 * through a dialog, and sends it to the server as one GET request. onCreateView inflates the
 * layout and registerViews binds every field, wires its listeners and starts background loads of
 * the title, nationality, country, city and state lists. onActivityCreated hooks the relation
 * spinner: choosing the self relation fills the form from Constants.appUser and sets
 * refreshAppUser, and choosing another relation afterwards clears it again. Submit runs
 * checkValidation, then the dialog, then submitForm. submitForm reads the fields through
 * getNewMemberForm, stores copies in shared preferences, and on success finishes the activity with
 * the new relative as its result.
 */
package com.garrirel.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.R;
import com.garrirel.Services.HttpServiceHandler;
import com.garrirel.Services.UserService;
import com.garrirel.Services.UtilServices;
import com.garrirel.activity.SelectPatient;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.helper.CommanUiHelper;
import com.garrirel.helper.LockableScrollView;
import com.garrirel.listener.AutoCompleterListener;
import com.garrirel.model.AddNewMemberFormBean;
import com.garrirel.model.AppUser;
import com.garrirel.model.Appointment;
import com.garrirel.model.MapModel;
import com.garrirel.onClick.DateChangeListener;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxSharedPreferences;
import com.garrirel.util.Util;
import com.garrirel.util.Validation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every view lookup goes through the root view kept by onCreateView, so no field or handler here
 * is usable before registerViews has run.
 */
@SuppressLint("NewApi")
public class AddNewMember extends Fragment
{
	/**
	 * Root of the inflated layout; the private findViewById below searches only inside it.
	 */
	private View view;
	private EditText	lastName, mobileNumber, altmobilenumber, houseNo, locality, comment, email, age,
			firstName;
	private RadioButton	male, female, ageradio, dobradio;
	private DatePicker	dobPicker;
	private Spinner		title, nationality, realtionSpinner;
	private RadioGroup	gender, ageType;
	private CheckBox	tnc;
	private Button		btnSubmit;
	private LockableScrollView scrollView;
	private MaxSharedPreferences sp;
	/**
	 * True while the form holds the app user's own details after the self relation was chosen. It
	 * makes a later choice of another relation clear the form once, and it makes submitForm
	 * refresh the user after saving.
	 */
	private boolean refreshAppUser = false;

	/**
	 * Id of the currently selected relation; a negative id marks the placeholder entry, which
	 * locks the title spinner.
	 */
	private int relationId;
	private AutoCompleteTextView city, state, country;
	/**
	 * The three listeners are each bound to all three address fields in registerViews and differ
	 * only in the action constant they get.
	 */
	private AutoCompleterListener cityActionListener = new AutoCompleterListener();
	private AutoCompleterListener stateActionListener = new AutoCompleterListener();
	private AutoCompleterListener countryActionListener = new AutoCompleterListener();
	
	/**
	 * Filled from the launching intent's "booking" extra; getSerializableExtra gives null when the
	 * intent has no such extra.
	 */
	private  Appointment booking = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated layout is returned unattached, for the fragment manager to add to the
		// container. All lookups through findViewById in this class search this view.
		view = inflater.inflate(R.layout.activity_new_member2, container, false);
		booking = (Appointment) this.getActivity().getIntent().getSerializableExtra("booking");
		// Preferences wrapper that submitForm uses to store the submitted values and the profile
		// contact details.
		sp  = MaxSharedPreferences.getInstance(getActivity());
		// Must run after view is assigned, because every lookup inside it searches that view.
		registerViews();
		
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Found through the activity rather than through the fragment's root view.
		realtionSpinner = (Spinner) this.getActivity().findViewById(R.id.relation);

		// Kept so the comment field's touch listener can lock and unlock scrolling.
		scrollView = (LockableScrollView) this.getActivity().findViewById(R.id.scrollview);

		realtionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> list, View arg1, int position, long arg3)
			{

				// Each relation entry is a MapModel whose id is the relation id and whose msg is
				// the shown name.
				MapModel mapModel = (MapModel) list.getItemAtPosition(position);
				relationId = (int) mapModel.getId();
				// A real relation (id 0 or more) unlocks the title spinner and reloads its titles
				// for that relation; the placeholder (for example id -1) locks it and moves it
				// back to its first entry.
				if (relationId >= 0)
				{
					((Spinner) findViewById(R.id.title)).setClickable(true);
					Map<Long, String> alltitlesByRelation = new UtilServices()
							.getAlltitlesByRelation(relationId);
					new CommanUiHelper().initTitleSpinner(AddNewMember.this.getActivity(),
							(Spinner) findViewById(R.id.title), alltitlesByRelation);
				}
				else
				{
					Spinner sp = (Spinner) findViewById(R.id.title);
					sp.setClickable(false);
					sp.setSelection(0);
				}

				// Compared trimmed and case-insensitively with the relationSelf string resource,
				// and only taken when an app user is loaded.
				String relationName = mapModel.getMsg().trim();
				if (relationName.equalsIgnoreCase(AddNewMember.this.getActivity().getResources()
						.getString(R.string.relationSelf)) && Constants.appUser != null)
				{

					// Cleared first so that fields the app user has no value for (such as the
					// alternate mobile) keep nothing from earlier typing.
					clearForm();

					refreshAppUser = true;
					AppUser appUser = Constants.appUser;
					// An isDobOrAge of 1 selects date-of-birth mode; any other value shows the age
					// field instead.
					if (appUser.getIsDobOrAge() == 1)
					{
						dobradio.setChecked(true);
						age.setVisibility(View.GONE);
						dobPicker.setVisibility(View.VISIBLE);
					}
					else
					{
						ageradio.setChecked(true);
						age.setVisibility(View.VISIBLE);
						dobPicker.setVisibility(View.GONE);
					}

					// Splits at the first space: "Ana Maria Lopez" gives first name "Ana" and last
					// name "Maria Lopez". A name with no space goes wholly into the first name and
					// the last name stays empty from clearForm.
					if (appUser.getName().contains(" "))
					{
						String[] array = appUser.getName().split(" ");
						firstName.setText(array[0]);
						lastName.setText(appUser.getName().substring(appUser.getName().indexOf(" "))
								.trim());
					}
					else
					{
						firstName.setText(appUser.getName());

					}
					// Any gender value other than Constants.FEMALE checks the male button.
					if (appUser.getGender() == Constants.FEMALE)
					{
						female.setChecked(true);
					}
					else
					{
						male.setChecked(true);
					}

					email.setText(appUser.getEmail());
					mobileNumber.setText(appUser.getMobileNumber());

					// Date and age are filled only when a date of birth exists; otherwise the
					// picker keeps today's date and the age stays empty, as clearForm left them.
					if (appUser.getDob() != null)
					{

						Calendar calendar = Calendar.getInstance();
						calendar.setTime(appUser.getDob());

						int day = calendar.get(Calendar.DAY_OF_MONTH);
						int month = calendar.get(Calendar.MONTH);
						int year = calendar.get(Calendar.YEAR);
						// Calendar.MONTH and DatePicker both count months from 0, so the month
						// passes through unchanged.
						dobPicker.updateDate(year, month, day);
						age.setText(appUser.getAge() + "");

					}

					// A positive city id goes to the city listener's setCity. Otherwise the stored
					// city name is shown and tagged with a MapModel carrying that id, which
					// getAutoCompleterTagId later reads back.
					if (appUser.getCity() > 0)
					{
						cityActionListener.setCity(appUser.getCity());
					}
					else
					{
						city.setText(appUser.getCityName());
						city.setTag(new MapModel(appUser.getCity(), appUser.getCityName(), 0));
					}

				}
				else
				{
					// The first non-self choice after a self prefill wipes the prefilled data; the
					// flag then drops so later relation changes keep what the user typed.
					if (refreshAppUser)
					{
						clearForm();
					}
					refreshAppUser = false;

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

	}

	/**
	 * Binds all form views from the fragment's root view and wires their listeners. It also starts
	 * the background loads that fill the spinners and the address suggestion lists, so it must run
	 * once view is set.
	 */
	private void registerViews()
	{
		firstName = (EditText) findViewById(R.id.firstName);
		male = (RadioButton) findViewById(R.id.male);
		female = (RadioButton) findViewById(R.id.female);
		lastName = (EditText) findViewById(R.id.lastName);
		email = (EditText) findViewById(R.id.email);
		mobileNumber = (EditText) findViewById(R.id.mobileNumber);
		btnSubmit = (Button) findViewById(R.id.submit);

		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Disabled at once so repeated taps cannot open several dialogs or send twice. A
				// validation failure, the dialog's CANCEL and a failed save enable it again.
				btnSubmit.setEnabled(false);
				btnSubmit.setClickable(false);
				boolean isSelf = false;
				// The self check here uses Constants.RELATION_SELF and only changes the dialog
				// wording and the positive button's label.
				if (Constants.RELATION_SELF.equalsIgnoreCase(((MapModel) realtionSpinner
						.getSelectedItem()).getMsg().trim()))
				{
					isSelf = true;
				}
				// When validation fails, checkValidation has already shown its own error list, and
				// only the button is restored here.
				if (checkValidation())
				{
					try
					{
					    AlertDialog.Builder alertdiaBuilder = new AlertDialog.Builder(AddNewMember.this.getActivity());
					    // Not cancelable, so the dialog closes only through its buttons, and each
					    // button decides what happens to the disabled submit button.
					    alertdiaBuilder.setCancelable(false);
					    // Both messages name the relation and the full name, with every part
					    // passed through Util.camelCaseName; the self message adds that My Profile
					    // will be updated.
					    alertdiaBuilder.setTitle("Confirmation")
					                            .setMessage(
					                                    (isSelf ?
					                                    "You've selected relation as '"+
					                                            Util.camelCaseName(((MapModel) realtionSpinner.getSelectedItem()).getMsg())
					                                            +"' for "+Util.camelCaseName(firstName.getText().toString())+" "+Util.camelCaseName(lastName.getText().toString())+". "+"This will update \'My Profile\' information with details of "+Util.camelCaseName(firstName.getText().toString())+" "+
					                                            Util.camelCaseName(lastName.getText().toString())+"."
					                                            :
					                                            "You've selected relation as '"+
					                                            Util.camelCaseName(((MapModel) realtionSpinner.getSelectedItem()).getMsg())+"' for "+
					                                            		Util.camelCaseName(firstName.getText().toString())+" "+Util.camelCaseName(lastName.getText().toString())+"."
					                                            	)
					                                            
					                                            )
					                            .setPositiveButton((isSelf == true ? "OKAY" : "CONFIRM"), new DialogInterface.OnClickListener()
					                            {
					                                public void onClick(DialogInterface dialog, int which)
					                                {
					                                	// Submit stays disabled while the save runs; only a
					                                	// failed save enables it again.
					                                	submitForm();
					                                }
					                            });
					    alertdiaBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					    	
					    	@Override
					    	public void onClick(DialogInterface dialog, int which) {
					    		// Cancelling returns the form to an editable state with submit
					    		// usable again.
					    		btnSubmit.setEnabled(true);
								btnSubmit.setClickable(true);
					    	}
					    })
					    .setIcon(R.drawable.ic_launcher).show();
					    
					} catch (Exception e)
					{
					    e.printStackTrace();
					}
				}
				else
				{
					btnSubmit.setEnabled(true);
					btnSubmit.setClickable(true);
				}
			}

		});

		ageType = (RadioGroup) findViewById(R.id.ageType);
		ageradio = (RadioButton) findViewById(R.id.age_radio);
		dobradio = (RadioButton) findViewById(R.id.dob_radio);

		dobPicker = (DatePicker) findViewById(R.id.dob);
		// From API 11 the picker refuses dates after now; older versions only start the picker on
		// today's date with a DateChangeListener attached.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			dobPicker.setMaxDate(new Date().getTime());
		}
		else
		{
			Calendar calendar = Calendar.getInstance();

			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);

			dobPicker.init(year, month, day, new DateChangeListener());

		}

		age = (EditText) findViewById(R.id.age);

		tnc = (CheckBox) findViewById(R.id.tnc);
		title = (Spinner) findViewById(R.id.title);
		nationality = (Spinner) findViewById(R.id.nationality);

		altmobilenumber = (EditText) findViewById(R.id.altMobileNumber);
		houseNo = (EditText) findViewById(R.id.houseFlatNo);
		locality = (EditText) findViewById(R.id.locality);
		comment = (EditText) findViewById(R.id.comment);

		// The default focus order matches date-of-birth mode, where the age field is hidden; the
		// ageType listener changes it when the mode switches.
		lastName.setNextFocusDownId(R.id.mobileNumber);

		// Between ACTION_DOWN and ACTION_UP the outer scroll view stops scrolling, so drags inside
		// the multi-line comment field move its own text. Returning false leaves the event for the
		// EditText to handle normally.
		comment.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					scrollView.setScrollingEnabled(false);
				}

				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					scrollView.setScrollingEnabled(true);
				}
				return false;
			}
		});
		// Submit follows the terms checkbox: checking it enables the button, unchecking it
		// disables it.
		tnc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					btnSubmit.setEnabled(true);
				}
				else
				{
					btnSubmit.setEnabled(false);
				}

			}
		});

		// Sets the starting state to match the checkbox, since the listener fires only on later
		// changes.
		if (!tnc.isChecked())
		{
			btnSubmit.setEnabled(false);
		}

		ageType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

				// Date-of-birth mode hides age and sends focus from last name to mobile number;
				// age mode shows age and sends focus to it.
				if (checkedId == R.id.dob_radio)
				{
					dobPicker.setVisibility(View.VISIBLE);
					age.setVisibility(View.GONE);
					lastName.setNextFocusDownId(R.id.mobileNumber);
				}
				else
				{
					dobPicker.setVisibility(View.GONE);
					age.setVisibility(View.VISIBLE);
					lastName.setNextFocusDownId(R.id.age);
				}

			}
		});

		// Title and nationality spinners are filled by AsyncTaskHandler.LoadSpinnerMap, with the
		// flag constant choosing which list to load.
		new AsyncTaskHandler.LoadSpinnerMap((Spinner) findViewById(R.id.title), getActivity(),
				Constants.SPINNER_FLAGE_TITLE)
		{
			@Override
			protected void onPostExecute(Map<Long, String> map)
			{
				super.onPostExecute(map);

				new AsyncTaskHandler.LoadSpinnerMap((Spinner) findViewById(R.id.title), getActivity(),
						Constants.SPINNER_FLAGE_TITLE).execute();

			}
		}.execute();

		new AsyncTaskHandler.LoadSpinnerMap((Spinner) findViewById(R.id.nationality),
				getActivity(), Constants.SPINNER_FLAGE_NATIONALITIES)
		{
			@Override
			protected void onPostExecute(Map<Long, String> map)
			{
				super.onPostExecute(map);

				new AsyncTaskHandler.LoadSpinnerMap((Spinner) findViewById(R.id.nationality), getActivity(),
						Constants.SPINNER_FLAGE_NATIONALITIES).execute();

			}
		}.execute();

		country = (AutoCompleteTextView) findViewById(R.id.country);
		city = (AutoCompleteTextView) findViewById(R.id.city);
		state = (AutoCompleteTextView) findViewById(R.id.state);

		// All three listeners receive the same city, state and country fields; only the action
		// constant passed differs.
		cityActionListener.initActionListener(city, state, country, Constants.AC_CITY_ACTION);
		stateActionListener.initActionListener(city, state, country, Constants.AC_STATE_ACTION);
		countryActionListener.initActionListener(city, state, country, Constants.AC_COUNTRY_ACTION);

		// Countries, cities and states each load in their own background task.
		// Util.getSpinnerModel turns the id-to-name map into MapModel items, and a null list
		// leaves the field's suggestions as they were.
		new AsyncTask<Void, Integer, List<MapModel>>()
		{
			@Override
			protected List<MapModel> doInBackground(Void... params)
			{
				UtilServices utilServices = new UtilServices();
				Map<Long, String> countries = utilServices.getAllCountries();
				return Util.getSpinnerModel(countries);
			}

			@Override
			protected void onPostExecute(List<MapModel> result)
			{
				super.onPostExecute(result);

				if (result != null)
				{
					CommanUiHelper helper = new CommanUiHelper();
					helper.updateAutocompleter(getActivity(), country, result);
				}
			}
		}.execute();

		new AsyncTask<Void, Integer, List<MapModel>>()
		{
			@Override
			protected List<MapModel> doInBackground(Void... params)
			{
				UtilServices utilServices = new UtilServices();
				Map<Long, String> cities = utilServices.getAllCities();
				return Util.getSpinnerModel(cities);
			}

			@Override
			protected void onPostExecute(List<MapModel> result)
			{
				super.onPostExecute(result);

				if (result != null)
				{
					CommanUiHelper helper = new CommanUiHelper();
					helper.updateAutocompleter(getActivity(), city, result);
				}
			}
		}.execute();

		new AsyncTask<Void, Integer, List<MapModel>>()
		{
			@Override
			protected List<MapModel> doInBackground(Void... params)
			{
				UtilServices utilServices = new UtilServices();
				Map<Long, String> states = utilServices.getAllStates();
				return Util.getSpinnerModel(states);
			}

			@Override
			protected void onPostExecute(List<MapModel> result)
			{
				super.onPostExecute(result);
				if (result != null)
				{
					CommanUiHelper helper = new CommanUiHelper();
					helper.updateAutocompleter(getActivity(), state, result);
				}
			}
		}.execute();

		// The terms link opens the URL from the my_profile_tnc string resource through an
		// ACTION_VIEW intent.
		TextView tncLink = (TextView) findViewById(R.id.tnc1);
		tncLink.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String url = getResources().getString(R.string.my_profile_tnc);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});
	}

	/**
	 * Sends the form on a background thread, then acts on the result on the main thread. Success
	 * finishes the activity with RESULT_OK; failure shows a network error and enables submit
	 * again.
	 */
	private void submitForm()
	{
		try
		{
			new AsyncTask<Void, Integer, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Void... params)
				{

					// The bean is read once here and then drives the analytics events, the request
					// URL and the stored preferences.
					AddNewMemberFormBean formBean = getNewMemberForm();

					eventTrackAddNewMember(formBean);

					// Free-text values pass through Uri.encode so spaces, ampersands and equals
					// signs cannot break the query, and "Ana Lopez" becomes "name=Ana%20Lopez".
					// Numeric ids, gender and the agree flag are appended as they are.
					String url = Constants.addrelative + "?userId=" + Constants.appUser.getAppUserId()
							+ Constants.ampersant + Constants.versionConstant + Constants.versionName + "&";

					url += "name=" + Uri.encode(formBean.getFirstName() + " " + formBean.getLastName()) + "&"
							+ "email=" + Uri.encode(formBean.getEmailId()) + "&" + "mobileNumber="
							+ Uri.encode(formBean.getMobileNo()) + "&" + "gender="
							+ formBean.getGender() + "&" + "title=" + formBean.getTitle() + "&"
							+ "nationality=" + formBean.getNationality() + "&" + "houseNo="
							+ Uri.encode(formBean.getHouseFlatNo()) + "&" + "city=" + formBean.getCity()
							+ "&" + "cityOther=" + Uri.encode(formBean.getCityName()) + "&"
							+ "state=" + formBean.getState() + "&" + "country="
							+ formBean.getCountry() + "&" + "locality="
							+ Uri.encode(formBean.getLocalityColony()) + "&"
							+ "alternateMobileNumber=" + Uri.encode(formBean.getAltMobileNo())
							+ "&" + "comment=" + Uri.encode(formBean.getComments()) + "&"
							+ "agreeFlag=" + (formBean.isAggreeTnC() ? 1 : 0) + "&" + "relationId="
							+ formBean.getRelationId() + "&" + "t="
							+ Calendar.getInstance().getTimeInMillis();
					
					// Only one of dob or age is sent, following the mode radio. The date uses the
					// pattern yyyy-MM-dd with Locale.ENGLISH, so its digits are ASCII whatever the
					// device locale.
					if (ageType.getCheckedRadioButtonId() == R.id.dob_radio)
					{
						url += "&" + "dob="
								+ new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(formBean.getDob());
					}
					else
					{
						url += "&" + "age=" + formBean.getAge();
					}

					// For relation id 1 the mobile number and email go to the profile keys, with
					// null stored as an empty string.
					if(formBean != null && formBean.getRelationId() == 1) {
						sp.saveString("sp_profile_mobile_number", (formBean.getMobileNo() == null) ? "" : formBean.getMobileNo());
						sp.saveString("sp_profile_email_id", (formBean.getEmailId() == null) ? "" : formBean.getEmailId());
					}
					HttpServiceHandler httpServiceHandler = new HttpServiceHandler();
					String response = httpServiceHandler.httpGetAsString(url);

					// The sp_temp_* copies are written whatever the server answers; onPostExecute
					// reads the name and relation id back from them.
					sp.saveLong("sp_temp_userId", Constants.appUser.getAppUserId());
					sp.saveString("sp_temp_name", formBean.getFirstName() + " " + formBean.getLastName());
					sp.saveString("sp_temp_email", formBean.getEmailId());
					sp.saveString("sp_temp_mobileNumber", formBean.getMobileNo());
					sp.saveInt("sp_temp_gender", formBean.getGender());
					sp.saveLong("sp_temp_title", formBean.getTitle());
					sp.saveLong("sp_temp_nationality", formBean.getNationality());
					sp.saveString("sp_temp_houseNo", formBean.getHouseFlatNo());
					sp.saveLong("sp_temp_city", formBean.getCity());
					sp.saveString("sp_temp_cityOther", formBean.getCityName());
					sp.saveLong("sp_temp_state", formBean.getState());
					sp.saveLong("sp_temp_country", formBean.getCountry());
					sp.saveString("sp_temp_locality", formBean.getLocalityColony());
					sp.saveString("sp_temp_alternateMobileNumber", formBean.getAltMobileNo());
					sp.saveString("sp_temp_comment", formBean.getComments());
					sp.saveInt("sp_temp_agreeFlag", ((formBean.isAggreeTnC() ? 1 : 0)));
					sp.saveLong("sp_temp_relationId", formBean.getRelationId());
					sp.saveLong("sp_temp_t", Calendar.getInstance().getTimeInMillis());
					
					sp.saveString("sp_temp_age", formBean.getAge()+"");

					// Set only when the form was prefilled from the self relation, so the user's
					// data is reloaded after their own profile was sent.
					if (refreshAppUser)
					{
						new UserService().refreshUser();
					}
					// Only a body that reads "true" is a saved member.
					return Boolean.parseBoolean(response.trim());
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					// The activity may have gone while the request ran, and then nothing on screen
					// is touched.
					if (getActivity() == null)
					{
						return;
					}
					// A failed save shows the error and enables submit again, leaving the form open.
					if (!result)
					{
						ErrorHandler.networkFailedError(getActivity());
						btnSubmit.setEnabled(true);
						btnSubmit.setClickable(true);
						return;
					}
					// On success the result intent carries the saved name and relation id, read
					// back from preferences, before the activity closes.
					Constants.LOAD_LAST_RELATIVE = true;
								
					Intent intent = new Intent(getActivity(),SelectPatient.class);
					intent.putExtra("relativename", sp.getString("sp_temp_name", ""));
					intent.putExtra("relativeId", sp.getLong("sp_temp_relationId", -1L));
					getActivity().setResult(Activity.RESULT_OK,intent);
					getActivity().finish();

				}
			}.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reports the submitted form to two analytics services. Any exception is caught and logged, so
	 * an analytics failure never stops the save that follows in submitForm.
	 */
	@SuppressWarnings("deprecation")
	private void eventTrackAddNewMember(AddNewMemberFormBean bean)
	{
		try
		{
			// Initialised before trackEvent is called.
			RocqAnalytics.initialize(getActivity());

			// ActionProperties takes alternating keys and values. Spinner and address fields are
			// reported by their shown text rather than their ids.
			RocqAnalytics.trackEvent(
					"Add new member submit",
					new ActionProperties("source", "Add new Patient", "age", bean.getAge(), "dob",
							bean.getDob(), "first name", bean.getFirstName(), "last Name",
							bean.getLastName(), "nationality",
							getSpinnerString(R.id.nationality), "houseFlateNo",
							bean.getHouseFlatNo(), "locality", bean.getLocalityColony(), "gender",
							getSelectedGender(R.id.gender), "mobile Number", bean.getMobileNo(),
							"altMobileNumber", bean.getAltMobileNo(), "comment", bean.getComments(),
							"email", bean.getEmailId(), "city", getAutoCompleterText(R.id.city),
							"state", getAutoCompleterText(R.id.state), "country",
							getAutoCompleterText(R.id.country), "title",
							getSpinnerString(R.id.title), "relation",
							getSpinnerString(realtionSpinner)), Position.LEFT);

			// Holds the same fields as strings for FlurryAgent.logEvent; the age goes through
			// String.valueOf.
			Map<String, String> evMap = new HashMap<String, String>();

			evMap.put("age", String.valueOf(bean.getAge()));
			evMap.put("dob", bean.getDob().toString());
			evMap.put("first name", bean.getFirstName());
			evMap.put("last Name", bean.getLastName());
			evMap.put("nationality", getSpinnerString(R.id.nationality));
			evMap.put("houseFlateNo", bean.getHouseFlatNo());
			evMap.put("locality", bean.getLocalityColony());
			// getSelectedGender returns 1 for male and 2 otherwise, and the result is compared with
			// Constants.MALE.
			evMap.put("gender", getSelectedGender(R.id.gender) == Constants.MALE ? "Male" : "Female");
			evMap.put("mobile Number", bean.getMobileNo());
			evMap.put("altMobileNumber", bean.getAltMobileNo());
			evMap.put("comment", bean.getComments());
			evMap.put("email", bean.getEmailId());
			evMap.put("city", getAutoCompleterText(R.id.city));
			evMap.put("state", getAutoCompleterText(R.id.state));
			evMap.put("country", getAutoCompleterText(R.id.country));
			evMap.put("title", getSpinnerString(R.id.title));
			evMap.put("relation", getSpinnerString(realtionSpinner));

			FlurryAgent.logEvent("Hospital Details icon", evMap);
		}
		catch (Exception e)
		{
			Log.e("Error", "not able to set data in analytics", e);
		}
	}

	/**
	 * Reads every field into a new bean. The date picker is read even in age mode, and the request
	 * later chooses between dob and age. The city is stored both as its tag id (0 without a tag)
	 * and as the typed text, sent as city and cityOther.
	 */
	public AddNewMemberFormBean getNewMemberForm()
	{
		AddNewMemberFormBean bean = new AddNewMemberFormBean();
		// getEditTextString already trims, so " 42 " gives 42, while an empty field gives 0.
		bean.setAge(!getEditTextString(R.id.age).trim().isEmpty() ? Integer
				.parseInt(getEditTextString(R.id.age)) : 0);
		bean.setDob(getDateFromDatePicket(R.id.dob));
		bean.setFirstName(getTextViewString(R.id.firstName));
		bean.setLastName(getTextViewString(R.id.lastName));
		bean.setNationality(getSpinnerId(R.id.nationality));
		bean.setHouseFlatNo(getTextViewString(R.id.houseFlatNo));
		bean.setLocalityColony(getTextViewString(R.id.locality));
		bean.setGender(getSelectedGender(R.id.gender));
		// An empty mobile or alternate number is stored as an empty string rather than whitespace.
		bean.setMobileNo(!getEditTextString(R.id.mobileNumber).trim().isEmpty() ? getEditTextString(R.id.mobileNumber)
				: "");
		bean.setAltMobileNo(!getEditTextString(R.id.altMobileNumber).trim().isEmpty() ? getEditTextString(R.id.altMobileNumber)
				: "");

		bean.setComments(getTextViewString(R.id.comment));

		bean.setCity(getAutoCompleterTagId(R.id.city));
		bean.setCityName(getAutoCompleterText(R.id.city));
		bean.setState(getAutoCompleterTagId(R.id.state));
		bean.setCountry(getAutoCompleterTagId(R.id.country));

		bean.setEmailId(getTextViewString(R.id.email));
		bean.setTitle(getSpinnerId(R.id.title));

		bean.setAggreeTnC(isCheckBoxChecked(R.id.tnc));
		// The relation id comes from the spinner's current item, not from the relationId field.
		bean.setRelationId(getSpinnerIdBySpinner(realtionSpinner));

		return bean;
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure, so the error list never holds
	 * more than one entry. Age is checked only in age mode. The state and country checks call the
	 * two-argument overload, unlike the city check.
	 */
	private boolean checkValidation()
	{
		boolean ret = true;
		ArrayList<String> list = new ArrayList<String>();

		MapModel modelRelation = (MapModel) realtionSpinner.getSelectedItem();
		MapModel modelTitle = (MapModel) title.getSelectedItem();
		
		MapModel natModel =( MapModel) nationality.getSelectedItem();
		if(modelRelation.getId()==-1L){
			list.add("You have not selected any relation for member");
			ret = false;
		}else if(modelTitle.getId() ==-1L){
			list.add("You have not selected any title for member");
			ret = false;
		}else if (!Validation.isValidateName(firstName, true))
		{
			ret = false;
			list.add("First Name");
		}
		else if (!Validation.isValidateName(lastName, true))
		{
			ret = false;
			list.add("Last Name");
		}
		else if (ageType.getCheckedRadioButtonId() == ageradio.getId() && !Validation.ageValidate(age))
		{
			ret = false;
			list.add("Age");
		}
		else if (!Validation.isValidatePhoneNoFor10Digits(mobileNumber, true))
		{
			ret = false;
			list.add("Mobile Number");
		}
		else if (!Validation.isEmailAddress(email, true))
		{
			list.add("Email Id");
			ret = false;
		}
		else if (!Validation.isValidateHouseNumber(houseNo, true))
		{
			list.add("House/Flat No.");
			ret = false;
		}
		else if (!Validation.isValidateLocality(locality, true))
		{
			list.add("Locality/Colony");
			ret = false;
		}
		else if (!Validation.isValidAutoCompleteText(city, "City", true))
		{
			list.add("Search/Enter city");
			ret = false;
		}
		else if (!Validation.isValidAutoCompleteText(state, "State"))
		{
			ret = false;
			list.add("Search state");
		}
		else if (!Validation.isValidAutoCompleteText(country, "Country"))
		{
			ret = false;
			list.add("Search country");
		}else if(natModel==null || natModel.getId()==-1L){
			list.add("You have not selected any nationality for member");
			ret = false;
		}
		else
		{
			// When every check passes, an age error left from an earlier attempt is removed.
			age.setError(null);
		}

		if (!ret)
		{
			// Shows the single collected message.
			ErrorHandler.showValidationFailedErrorNow(getActivity(), list);
		}

		return ret;
	}

	private View findViewById(int id)
	{
		// Searches only this fragment's root view.
		return view.findViewById(id);
	}

	private String getEditTextString(int id)
	{
		EditText et = (EditText) findViewById(id);
		// Gives the trimmed text, or an empty string when the field has no editable text.
		return (et.getEditableText() != null) ? et.getEditableText().toString().trim() : "";
	}

	private String getTextViewString(int id)
	{
		TextView tv = (TextView) findViewById(id);
		// A missing view gives an empty string.
		return (tv != null) ? tv.getText().toString().trim() : "";
	}

	private String getSpinnerString(Spinner spinner)
	{
		// Assumes every spinner item is a MapModel and returns its shown text.
		return ((MapModel) spinner.getSelectedItem()).getMsg();
	}
	private String getSpinnerString(int id)
	{
		Spinner spinner = (Spinner) findViewById(id);
		return ((MapModel) spinner.getSelectedItem()).getMsg();
	}

	private long getSpinnerId(int id)
	{
		Spinner spinner = (Spinner) findViewById(id);
		return getSpinnerIdBySpinner(spinner);
	}

	private long getSpinnerIdBySpinner(Spinner spinner)
	{
		// Returns the MapModel id of the selected item; placeholder items carry -1.
		return ((MapModel) spinner.getSelectedItem()).getId();
	}

	private long getAutoCompleterTagId(int id)
	{
		AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(id);
		// With no tag the id is 0. The self prefill sets a tag here and clearForm removes all
		// three.
		return (actv.getTag() != null) ? ((MapModel) actv.getTag()).getId() : 0;
	}

	private String getAutoCompleterText(int id)
	{
		AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(id);
		return actv.getText().toString();
	}

	private int getSelectedGender(int id)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(id);
		// The male button gives 1; female or no selection at all gives 2.
		return ((radioGroup.getCheckedRadioButtonId() == R.id.male) ? 1 : 2);
	}
	
	private boolean isCheckBoxChecked(int id)
	{
		CheckBox cb = (CheckBox) findViewById(id);
		return cb.isChecked();
	}
	
	/**
	 * DatePicker months start at 0, matching Calendar. Calendar.set leaves the hour, minute,
	 * second and millisecond fields at the current time.
	 */
	public Date getDateFromDatePicket(int id)
	{
		DatePicker datePicker = (DatePicker) findViewById(id);
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		return calendar.getTime();
	}

	/**
	 * Resets the form to its defaults: male, date-of-birth mode, today's date, the first title and
	 * nationality entries, and empty text with no errors. The relation spinner is not touched.
	 */
	public void clearForm()
	{

		firstName.setText("");
		firstName.setError(null);
		lastName.setText("");
		lastName.setError(null);
		email.setText("");
		email.setError(null);
		mobileNumber.setText("");
		mobileNumber.setError(null);
		altmobilenumber.setText("");
		altmobilenumber.setError(null);
		houseNo.setText("");
		houseNo.setError(null);
		locality.setText("");
		locality.setError(null);
		country.setText("");
		city.setText("");
		female.setChecked(false);
		male.setChecked(true);
		state.setText("");
		country.setTag(null);
		city.setTag(null);
		state.setTag(null);
		city.setError(null);
		state.setError(null);
		country.setError(null);

		title.setSelection(0);
		nationality.setSelection(0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Calendar.MONTH is 0-based, as updateDate expects.
		dobPicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		age.setText("");

		comment.setText("");
		comment.setError(null);

		dobPicker.setVisibility(View.VISIBLE);
		age.setVisibility(View.GONE);
		dobradio.setChecked(true);

	}

	/**
	 * Checks title, relation and nationality in that order and shows a separate error for the
	 * first one unset. It returns true only when all three hold a real entry, and a null
	 * nationality counts as unset.
	 */
	private boolean validateSpinners()
	{
		boolean valid = false;
		MapModel model = (MapModel) realtionSpinner.getSelectedItem();

		MapModel modelTitle = (MapModel) title.getSelectedItem();
		MapModel natModel =( MapModel) nationality.getSelectedItem();
		if (modelTitle.getId()==-1L)
		{
			ErrorHandler.titleNotSelected(getActivity());
		}
		else if (model.getId()==-1L)
		{
			ErrorHandler.relationNotSelected(getActivity());
		}
		else if(natModel!=null && natModel.getId()!=-1L){
			valid = true;
		}else{
			ErrorHandler.nationalityNotSelected(getActivity());
		}

		return valid;

	}
}
