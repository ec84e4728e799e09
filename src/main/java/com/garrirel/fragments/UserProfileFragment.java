/*
 * Drives a profile-editing screen that loads the signed-in user into a form, checks it, and sends
 * the changes to the server. onCreateView binds the views and calls init(Activity) to resolve
 * appUser and pick the age mode, then wires the listeners. Each onResume fills the form through
 * init() and reloads the relatives spinner. The one exception is the resume that follows
 * onActivityResult, which clears refreshScreen so the user's edits are kept. Submitting runs
 * checkValidation and then submitForm, which sends one GET query, refreshes the cached user, and
 * leaves the screen. A new photo goes from camera or gallery into mFileTemp, then through the crop
 * screen, and is uploaded in the background.
 */
package com.garrirel.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.R;
import com.garrirel.Services.ContactManagerService;
import com.garrirel.Services.HttpServiceHandler;
import com.garrirel.Services.UserService;
import com.garrirel.Services.UtilServices;
import com.garrirel.activity.AddNewPatient;
import com.garrirel.activity.DrawerActivity;
import com.garrirel.activity.EmergencyContacts;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.helper.CommanUiHelper;
import com.garrirel.libimage.CropImage;
import com.garrirel.listener.AutoCompleterListener;
import com.garrirel.model.AppUser;
import com.garrirel.model.MapModel;
import com.garrirel.onClick.DateChangeListener;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.InternalStorageContentProvider;
import com.garrirel.util.MaxLog;
import com.garrirel.util.MaxSharedPreferences;
import com.garrirel.util.Util;
import com.garrirel.util.UtilImage;
import com.garrirel.util.Validation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The HONEYCOMB target matches the DatePicker.setMaxDate call in onCreateView, which only runs on
 * that level or later.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserProfileFragment extends Fragment{

	private EditText edName, edlName, edMobNo, edMailid;
	private AutoCompleteTextView edCity;
	/**
	 * Kept in step with rgGender by its listener and sent as the gender parameter by submitForm;
	 * it defaults to male until a button is checked.
	 */
	private int gender = Constants.MALE;
	private RadioButton rbMale, rbFemale,ageTypeDob,ageTypeAge;
	private EditText edAge;
	/**
	 * Holds the saved age, city and contact values that init(Activity), init() and submitForm read
	 * and write.
	 */
	private MaxSharedPreferences sp;
	private DatePicker dob;
	/**
	 * Set by init(Activity) and again on each onResume from Constants.appUser; most form filling
	 * reads from it.
	 */
	private AppUser appUser;
	private Spinner relatives;
	private AsyncTaskHandler.LoadSpinnerList relativLoader;
	private RadioGroup rgGender,rgAgeType;
	private RelativeLayout pl;
	private LinearLayout mainDiv,ll_max_id;
	private TextView maxId;
	/**
	 * Copy of the relatives list built by the spinner loader in onResume; the selection listener
	 * searches it by relation id.
	 */
	protected ArrayList<MapModel> listMapModel;
	/* 
	 * declaration for button 
	 */
	private Button btnsubmit,addNewMember,btnChangePic;
	/**
	 * Assigned in onActivityCreated and used to build the relatives progress dialog.
	 */
	private Context context;
	private CheckBox isMaxContactAdded;
	private AutoCompleterListener cityActionListener = new AutoCompleterListener();
	private ImageView editEmergencyContact,profilePic;
	/**
	 * isViewCheckBox lets the checkbox listener skip the single change made by code when the
	 * contact is found to exist already.
	 */
	private boolean isViewCheckBox = false,isNewUser;
	/**
	 * Request codes for the photo flow; onActivityResult branches on them, and 102 is used for the
	 * relative picker.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
	public static final String TEMP_PHOTO_FILE_NAME = "max_photo.jpg";
	/**
	 * Shared scratch image: the camera writes to it, the gallery copy lands in it, the crop screen
	 * edits it, and the upload decodes it.
	 */
	private File mFileTemp;
	private View view;
	/**
	 * Cleared by onActivityResult so the resume that follows skips init() and keeps the values
	 * already typed.
	 */
	private boolean refreshScreen=true;
	private String customRelativeName="";
	/**
	 * -1 means no relative is chosen yet; it is set from the spinner or from the result of request
	 * 102, and the spinner loader selects the matching entry.
	 */
	private long customRelativeId=-1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		context = getActivity();
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All later findViewById calls go through this root, so it must be inflated before any
		// view is looked up.
		view = inflater.inflate(R.layout.activity_add_my_profile, container, false);
		sp = MaxSharedPreferences.getInstance(getActivity());
		pl = (RelativeLayout) findViewById(R.id.pl);
		mainDiv = (LinearLayout) findViewById(R.id.mainDiv);
		edName = (EditText) findViewById(R.id.name);
		edlName = (EditText) findViewById(R.id.lastName);
		edAge = (EditText) findViewById(R.id.age);
		dob = (DatePicker) findViewById(R.id.dob);
		// On HONEYCOMB and later, future birth dates are blocked; older levels instead start the
		// picker at today with a change listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dob.setMaxDate(new Date().getTime());
		} else {
			Calendar dobCal = Calendar.getInstance();
			dob.init(dobCal.get(Calendar.YEAR), dobCal.get(Calendar.MONTH),
					dobCal.get(Calendar.DAY_OF_MONTH), new DateChangeListener());
		}
		rgAgeType = (RadioGroup) findViewById(R.id.ageType);
		edMobNo = (EditText) findViewById(R.id.mobile_no);
		edMailid = (EditText) findViewById(R.id.email_id);
		edCity = (AutoCompleteTextView) findViewById(R.id.city);
		rbMale = (RadioButton) findViewById(R.id.male);
		rbFemale = (RadioButton) findViewById(R.id.female);
		ageTypeDob = (RadioButton) findViewById(R.id.ageTypeDob);
		ageTypeAge = (RadioButton) findViewById(R.id.ageTypeAge);
		isMaxContactAdded = (CheckBox) findViewById(R.id.isMaxContactAdded);
		relatives = (Spinner) findViewById(R.id.relatives);
		btnsubmit = (Button) findViewById(R.id.submit);
		addNewMember = (Button) findViewById(R.id.add_new_member);
		rgGender = (RadioGroup) findViewById(R.id.rgGender);
		editEmergencyContact = (ImageView) findViewById(R.id.editEmergencyContact);
		profilePic = (ImageView) findViewById(R.id.profilePic);
		btnChangePic = (Button) findViewById(R.id.changeBtn);
		maxId = (TextView) findViewById(R.id.maxId);
		ll_max_id = (LinearLayout) findViewById(R.id.ll_max_id);
		// Runs before the listeners are attached, so the checks made here on the age radios do not
		// fire the age-type listener.
		init(getActivity());

		// Falls back to the app's private files directory when external storage is not mounted;
		// takePicture makes the same check when it picks the camera output URI.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}

		btnChangePic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RocqAnalytics.initialize(getActivity());
				RocqAnalytics.trackEvent("Change User Pic",new ActionProperties("source","Update user profile"),Position.LEFT);
				FlurryAgent.logEvent("Change User Pic");
				// The picture flow ends in an upload, so it is refused up front when there is no
				// network.
				if(Util.isNetworkAvailable(getActivity())) {
					selectImage();
				}else {
					ErrorHandler.networkFailedError(getActivity());
				}
			}
		});

		// The contact lookup runs off the UI thread. When the contact exists, the flag is raised
		// before the box is checked so the listener ignores that change.
		new AsyncTask<Void, Integer,Boolean >() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return ContactManagerService.isContactExist(getActivity());
			}

			protected void onPostExecute(Boolean result) {
				if (result) {
					isViewCheckBox = true;
					isMaxContactAdded.setChecked(true);
				}
				super.onPostExecute(result);
			};

		}.execute();

		isMaxContactAdded.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Only changes made by the user add or remove the contact; a change flagged by
				// code just clears the flag.
				if (!isViewCheckBox) {
				 if (isChecked) {
					ContactManagerService.addMaxContact(getActivity());
				 } else {
					ContactManagerService.removeMaxContact(getActivity());
				 }
				}else {
				  isViewCheckBox = false;
				}
			}
		});

		editEmergencyContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),EmergencyContacts.class);
				RocqAnalytics.initialize(getActivity());
				RocqAnalytics.trackEvent("Edit Emergency Contacts",new ActionProperties("source","User profile managment"),Position.CENTER);
				FlurryAgent.logEvent("Edit Emergency Contacts");
				getActivity().startActivity(intent);
			}
		});
		rgAgeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching mode shows either the age field or the date picker. It also moves the
				// focus after the last name to whichever input is shown.
				if(checkedId == ageTypeDob.getId()){
					edAge.setVisibility(View.GONE);
					dob.setVisibility(View.VISIBLE);
					edlName.setNextFocusDownId(R.id.mobile_no);
				}else{
					edAge.setVisibility(View.VISIBLE);
					dob.setVisibility(View.GONE);
					edlName.setNextFocusDownId(R.id.age);
				}
			}
		});

		rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				gender = (checkedId == rbMale.getId()) ? Constants.MALE: Constants.FEMALE;
			}

		});

		addNewMember.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getActivity(), AddNewPatient.class);
				RocqAnalytics.initialize(getActivity());
				RocqAnalytics.trackEvent("Add New Member",new ActionProperties("source","User profile managment"),Position.LEFT);
				FlurryAgent.logEvent("Add New Member");
				if(Util.isNetworkAvailable(getActivity())) {
					getActivity().startActivity(intent);
				}else {
					ErrorHandler.networkFailedError(getActivity());
				}
			}
		});


		btnsubmit.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {
				// Analytics fire only after validation passes, and the save itself also needs a
				// network. Exceptions from submitForm are printed and do not reach the user.
				if(checkValidation()){
					RocqAnalytics.initialize(getActivity());
					RocqAnalytics.trackEvent("Submit user profile",new ActionProperties("source","User profile managment","userName",edName.getText().toString() + " "+
							edlName.getText().toString(),"email",edMailid.getText().toString(),"mobile number",edMobNo.getText().toString()),Position.LEFT);
					Map<String, String> evMap =  new HashMap<String, String>();
					evMap.put("userName", edName.getText().toString() + " "+
							edlName.getText().toString());
					evMap.put("email",edMailid.getText().toString());
					evMap.put("mobile number",edMobNo.getText().toString());
					FlurryAgent.logEvent("Sbmit user profile", evMap);

					if(Util.isNetworkAvailable(getActivity())) {
						try {
							submitForm();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						ErrorHandler.networkFailedError(getActivity());
					}

				}
			}
		});
		relatives.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View cv, int arg2,long arg3) {
				// Entry ids carry meaning here. -1 just re-enables submit. -2 opens the
				// add-patient screen for result 102 and disables submit until a relative comes
				// back. An id of 0 or more records the relation id and selects its entry.
				MapModel sm =  (MapModel) relatives.getSelectedItem();
				if(sm.getId()==-1){
					btnsubmit.setEnabled(true);
				}

				if(sm.getId() == -2)
				{
					btnsubmit.setEnabled(false);
					Intent intent = new Intent(getActivity(), AddNewPatient.class);
					intent.putExtra("isSearchFromEditProfile", true);
					RocqAnalytics.initialize(getActivity());
					RocqAnalytics.trackEvent("Add New Member",new ActionProperties("source","User profile managment"),Position.LEFT);
					FlurryAgent.logEvent("Add New Member");
					if(Util.isNetworkAvailable(getActivity())) {
						startActivityForResult(intent, 102);
					}else {
						ErrorHandler.networkFailedError(getActivity());
					}

				}
				if(sm.getId() >= 0){
					btnsubmit.setEnabled(true);
					customRelativeId = sm.getRelationId();
					// There is no break, so when several entries share the relation id, the last
					// one ends up selected.
					for (int i = 0; i < listMapModel.size(); i++) {
						MapModel refreshMapModel = listMapModel.get(i);
						if (refreshMapModel.getRelationId() == customRelativeId) {
							relatives.setSelection(i);
						}
					}
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		return view;
	}

	/**
	 * Fills the form from one of two sources. When the launching intent carries "isDataFromFb",
	 * the extras are used; otherwise the cached appUser is used. In both cases the city
	 * autocompleter is started and the profile image is loaded.
	 */
	private void init(){
		Intent intent = getActivity().getIntent();
		boolean isDataFromFb = intent.getBooleanExtra("isDataFromFb", false);
		// Starts the city list load. While it runs, the form is hidden behind the progress layout.
		initCityAutocompleter(appUser!=null ? appUser.getCity() : 0);
		String profilePicPath="";

		if(isDataFromFb){
			String name = intent.getStringExtra("fbName");
			String myBirthday = intent.getStringExtra("fbBirthDay");
			String fbUserId = intent.getStringExtra("fbUserId");
			Date date = new Date();

			// The incoming birthday is parsed as month/day/year, so "07/15/1990" sets the picker
			// to 15 July 1990. A parse failure is only logged.
			if(myBirthday != null){ //mm/dd/yyyy
				try {
					DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
					date = dateFormat.parse(myBirthday);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					dob.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					edAge.setText(""+appUser.getAge());
				} catch (Exception e) {
					Log.e("Error", "Error", e);
				}	
			}

			// Only the first and last tokens are kept, so "Ana Maria Lopez" gives "Ana" and
			// "Lopez".
			if (name.contains(" ")) {
				String[] array = name.split(" ");
				edName.setText(array[0]);
				edlName.setText(array[array.length-1]);
			}else {
				edName.setText(name);
				edlName.setText("");
			}
			if (appUser.getAge() >= 0) {
				edAge.setText("" + appUser.getAge());
			} else {
				edAge.setText(null);
			}				

			edMobNo.setText(""+appUser.getMobileNumber());
			edMailid.setText(appUser.getEmail());
			// The picture address is built from the user id in the extras and sent to the server
			// in the background. The same path is then passed to the image loader at the end of
			// this method.
			profilePicPath = "https://graph.facebook.com/" + fbUserId + "/picture?type=normal";
			final String profilePicUser = profilePicPath; 
			new AsyncTask<Void, Integer,Void >() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						UserService service = new UserService();
						service.updateProfilePic(profilePicUser);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute();
			// Shows the form right away in this branch. The city task in initCityAutocompleter
			// also shows it when it finishes.
			pl.setVisibility(View.GONE);
			mainDiv.setVisibility(View.VISIBLE);
		}else if(appUser!=null){

			if(appUser.getDob()!=null)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(appUser.getDob());
				dob.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				edAge.setText(""+appUser.getAge());
			}

			if(appUser.getAge()>=0)
			{
				edAge.setText(""+appUser.getAge());
			}else{
				edAge.setText(null);
			}

			// A saved age value forces age mode, even when the stored user says date-of-birth mode
			// (1).
			String sp_my_age = sp.getString("sp_my_age", "");
			if(sp_my_age == null)
				sp_my_age = "";
			if(!sp_my_age.equalsIgnoreCase("")){
				appUser.setIsDobOrAge(2);
			}
			if(appUser.getIsDobOrAge() == 1){
				edlName.setNextFocusDownId(R.id.mobile_no);
				ageTypeDob.setChecked(true);
				edAge.setVisibility(View.GONE);
				dob.setVisibility(View.VISIBLE);
			}
			else{
				edlName.setNextFocusDownId(R.id.age);
				ageTypeAge.setChecked(true);
				edAge.setVisibility(View.VISIBLE);
				dob.setVisibility(View.GONE);
			}

			// Unlike the extras branch, everything after the first space becomes the last name, so
			// "Ana Maria Lopez" gives "Ana" and "Maria Lopez".
			if (appUser.getName().contains(" ")) {
				String[] array = appUser.getName().split(" ");
				edName.setText(array[0]);
				edlName.setText(appUser.getName().substring(appUser.getName().indexOf(" ")).trim());
			}else {
				edName.setText(appUser.getName());
				edlName.setText("");
			}
			edMobNo.setText(""+appUser.getMobileNumber());
			edMailid.setText(appUser.getEmail());
			if(! appUser.getMaxId().equals("")){
				ll_max_id.setVisibility(View.VISIBLE);
				maxId.setText(appUser.getMaxId());
			}else{
				ll_max_id.setVisibility(View.GONE);
			}
			// Once a max id exists, the name, age, birth date and gender can no longer be edited.
			// checkValidation likewise validates the names only when the max id is blank.
			if (!appUser.getMaxId().isEmpty()) { 
				edlName.setEnabled(false);
				edName.setEnabled(false);
				edAge.setEnabled(false);
				dob.setEnabled(false);
				rbMale.setClickable(false);
				rbFemale.setClickable(false);
			}
			profilePicPath = appUser.getProfilePic();
			if(appUser.getGender() == Constants.MALE){
				rbMale.setChecked(true);
				rbFemale.setChecked(false);
			}else{
				rbMale.setChecked(false);
				rbFemale.setChecked(true);
			}
		}
		// Loads whichever path was chosen above; it stays empty when neither branch ran. The
		// target height is taken from the image view's layout params.
		final AsyncTaskHandler.LoadImage loader = new AsyncTaskHandler.LoadImage(profilePic, profilePic.getLayoutParams().height, true, true);
		loader.execute(profilePicPath);

	}

	/**
	 * Collects the names of the failing fields and shows them in one error. It returns true only
	 * when every check passes.
	 */
	private boolean checkValidation(){
		boolean ret=true;
		ArrayList<String> list = new ArrayList<String>();
		// The names are checked only when the max id is present but blank, matching the fields
		// that init() leaves editable.
		if (appUser.getMaxId()!=null && appUser.getMaxId().trim().equalsIgnoreCase("")) {
			if(!Validation.isValidateName(edName, true)){
				ret = false;
				list.add("FirstName");
			}
			if(!Validation.isValidateName(edlName,true)){
				ret=false;
				list.add("LastName");
			}
		}
		// The age is checked only in age mode. The remaining checks form an else-if chain, so only
		// the first failure among age, mobile, email and city is reported. For example, if both
		// the mobile and the email are invalid, only "Mobile Number" is listed.
		if(rgAgeType.getCheckedRadioButtonId() == ageTypeAge.getId() && !Validation.ageValidate(edAge)){
			ret = false;
			list.add("age");
		}else if(!Validation.isValidatePhoneNoFor10Digits(edMobNo, true)){
			ret = false;
			list.add("Mobile Number");
		}else if(!Validation.isEmailAddress(edMailid, true)){
			ret = false;
			list.add("Email Id");
		}else if(!Validation.isValidAutoCompleteText(edCity, "City" ,true)){
			ret = false;
			list.add("City");
		}else{
			edAge.setError(null);
		}
		if (!ret) {
			ErrorHandler.showValidationFailedErrorNow(getActivity(), list);
		}
		return ret;
	}

	/**
	 * Loads every city off the UI thread and turns each id/name pair into a MapModel. It then
	 * gives the list to the autocompleter and puts back the user's current city as text plus tag.
	 */
	private void initCityAutocompleter(final long cityId){
		cityActionListener.initCityActionListener(edCity);
		new AsyncTask<Void, Integer, List<MapModel> >(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pl.setVisibility(View.VISIBLE);
				mainDiv.setVisibility(View.GONE);
			}
			@Override
			protected List<MapModel> doInBackground(Void... params) {
				List<MapModel> list = new ArrayList<MapModel>();
				// A null map from the service leaves the list empty, so the autocompleter gets no
				// suggestions.
				Map<Long, String> cities = new UtilServices().getAllCities();
				if(cities != null){
					Set<Long> keys = cities.keySet();
					for(Long key : keys){
						MapModel model = new MapModel();
						model.setId(key);
						model.setMsg(cities.get(key));
						list.add(model);			
					}
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<MapModel> result) {
				super.onPostExecute(result);
				if(result != null){	
					new CommanUiHelper().updateAutocompleter(getActivity(), edCity, result);
				}
				if(appUser != null){
					edCity.setText(appUser.getCityName());
					// The tag holds the city id; getAutoCompleterTagId reads it back when the form
					// is submitted.
					edCity.setTag(new MapModel(appUser.getCity(),appUser.getCityName(), 0));
				}else {
					Log.i("User found null", "user is not null");
				}
				pl.setVisibility(View.GONE);
				mainDiv.setVisibility(View.VISIBLE);
			}

		}.execute();
	}

	@Override
	public void onResume() { super.onResume();
	// Reads the user again on each resume, so an update made by submitForm or another screen shows
	// up here.
	appUser = Constants.appUser;
	// A resume that follows onActivityResult skips init() once and raises the flag again for later
	// resumes.
	if (refreshScreen) {
		init();
	} else {
		refreshScreen=true;
	}
	if(appUser!=null){
		if(! appUser.getMaxId().equals("")){
			ll_max_id.setVisibility(View.VISIBLE);
			maxId.setText(appUser.getMaxId());
		}else{
			ll_max_id.setVisibility(View.GONE);
		}
	}
	/*get all realtive data for relative spinnner .need to check from where call asynchronous*/
	relativLoader = new AsyncTaskHandler.LoadSpinnerList(relatives, getActivity(),Constants.LIST_SPINNER_FLAGE_RELATIVES, true) {

		ProgressDialog progressBar;

		@Override
		protected void onPreExecute() {
			// The dialog field belongs to this loader instance, so it is created and shown once
			// per load.
			if(progressBar == null){
				progressBar = new ProgressDialog(UserProfileFragment.this.context);
				progressBar.setCancelable(false);
				progressBar.setMessage("Loading Data......");
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setCanceledOnTouchOutside(false);
				progressBar.show();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final List<MapModel> list) {
			super.onPostExecute(list);
			if(progressBar != null){
				progressBar.dismiss();
			}
			// The copy keeps id, message, discount and relation id, which the spinner listener
			// compares later.
			listMapModel = new ArrayList<MapModel>();
			listMapModel.clear();
			if(list.size() > 0){
				for(int i = 0 ; i < list.size() ; i++){
					listMapModel.add(new MapModel(list.get(i).getId(), list.get(i).getMsg(), list.get(i).getDiscount(),list.get(i).getRelationId()));	
					MaxLog.i("discount are -->"+list.get(i).getDiscount());
				}
			}
			MaxLog.i("total relative count["+relatives.getCount()+"]");
			// When customRelativeId holds 777, it is replaced by the relation id of the
			// next-to-last entry before the search.
			if(customRelativeId==777){
				customRelativeId=listMapModel.get(listMapModel.size()-2).getRelationId();
			}
			// Unlike the spinner listener, this search stops at the first entry with a matching
			// relation id.
			for (int i = 0; i < listMapModel.size(); i++) {
				MapModel refreshMapModel = listMapModel.get(i);
				if (refreshMapModel.getRelationId() == customRelativeId) {
					relatives.setSelection(i);
					break;
				}

			}
		}
	};
	relativLoader.execute();
	}

	/**
	 * Looks views up under the inflated root, so it only works after onCreateView has set view.
	 */
	private View findViewById(int id) {
		return view.findViewById(id);
	}

	/**
	 * Reports male only when the male button is the checked one; any other state, including no
	 * selection, gives female.
	 */
	private int getSlectedGender(){
		rgGender = (RadioGroup) findViewById(R.id.rgGender);
		return (rgGender.getCheckedRadioButtonId() ==rbMale.getId()) ? Constants.MALE : Constants.FEMALE;
	}

	/**
	 * Shows a blocking dialog, sends the whole form as a single GET query, and saves the age and
	 * city locally. It then refreshes the cached user and, on success, leaves the screen.
	 */
	private void submitForm(){
		new AsyncTask<Void, Integer, Void >() {
			ProgressDialog progressBar = null;
			boolean isSaved;

			@Override
			protected void onPreExecute() {
				progressBar = new ProgressDialog(getActivity());	
				progressBar.setCancelable(false);
				progressBar.setMessage("Loading Data......");
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setCanceledOnTouchOutside(false);
				progressBar.show();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				UserService userService = new UserService();
				String query;
				// Text values are URI-encoded, and a timestamp is added as t. In date mode the
				// picker date is sent as yyyy-MM-dd, so 5 March 1990 becomes "&dob=1990-03-05"; in
				// age mode the typed age is sent instead.
				query = Constants.updateprofile + "?userId="+ Constants.appUser.getAppUserId() 
						+ Constants.ampersant+Constants.versionConstant + Constants.versionName +"&name=" + Uri.encode(edName.getText().toString() + " "+ edlName.getText().toString()) +
						"&email=" + Uri.encode(edMailid.getText().toString()) + 
						"&gender=" + gender +
						"&mobileNumber=" + Uri.encode(edMobNo.getText().toString()) +
						"&city=" + getAutoCompleterTagId(edCity) + 
						"&cityOther=" + Uri.encode(getAutoCompleterText(edCity)) +"&t="+System.currentTimeMillis()+
						((rgAgeType.getCheckedRadioButtonId() == ageTypeDob.getId()) 
								? ("&dob=" + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(getDateFromDatePicket(dob.getId()))) 
										: ("&age=" + Uri.encode(edAge.getText().toString())));

				// An empty saved age means date mode was last used. A value makes init() and
				// init(Activity) open in age mode next time.
				if(rgAgeType.getCheckedRadioButtonId() == ageTypeDob.getId()){
					sp.saveString("sp_my_age", "");
				}else{
					sp.saveString("sp_my_age", Uri.encode(edAge.getText().toString())==null ? "" : Uri.encode(edAge.getText().toString()));
				}
				sp.saveString("sp_my_city", getAutoCompleterText(edCity));

				HttpServiceHandler httpservicehandler = new HttpServiceHandler();
				// The save counts as successful only when the trimmed reply equals "true",
				// ignoring case. The cached user is refreshed either way.
				isSaved = "true".equalsIgnoreCase(httpservicehandler.httpGetAsString(query).trim());
				userService.refreshUser();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Reads the user refreshed in the background and sends it to analytics as the
				// identity.
				AppUser appUser = Constants.appUser;
				if(appUser!=null){
					RocqAnalytics.initialize(getActivity());
					RocqAnalytics.identity(String.valueOf(appUser.getAppUserId()), new ActionProperties("Email",appUser.getEmail(),"Age",appUser.getAge(),"city",appUser.getCityName(),"name",appUser.getName(),"gender",appUser.getGenderAsString()));
				}
				if(progressBar != null && progressBar.isShowing()){
					progressBar.dismiss();
				}
				// A failed save keeps the screen open with the form as entered.
				if (!isSaved) {
					ErrorHandler.networkFailedError(getActivity());
					return;
				}
				if (getActivity()!= null) {
					Toast.makeText(getActivity(), "Your profile is updated successfully!", Toast.LENGTH_SHORT).show();
				}
				// After a save, a DrawerActivity returns to its dashboard; any other host activity
				// is finished.
				if (getActivity() instanceof DrawerActivity) {
					((DrawerActivity)getActivity()).showDashboard();
				}else if(getActivity()!= null){
					getActivity().finish();
				}
			}
		}.execute();
	}

	/**
	 * Resolves appUser from Constants.appUser and fetches it through UserService only when that is
	 * null. If none can be had, it shows the connection error and either goes back to the
	 * dashboard or closes the activity.
	 */
	public void init(final Activity activity){
		try {			
			appUser = (Constants.appUser == null)? new UserService().getAppUser(activity) : Constants.appUser;
			if(appUser == null){
				if (activity instanceof DrawerActivity) {
					ErrorHandler.networkFailedError(activity);
					((DrawerActivity)activity).showDashboard();
				}else {
					ErrorHandler.networkFailedErrorWithCloseActivity(activity);
				}
			}
			if(appUser != null){
				// Relation id 1 saves the mobile number and email to preferences, storing "" for
				// null values.
				if(appUser.getRelationId() == 1){
					sp.saveString("sp_profile_mobile_number", appUser.getMobileNumber()==null ? "" : appUser.getMobileNumber());
					sp.saveString("sp_profile_email_id", appUser.getEmail()==null ? "" : appUser.getEmail());
				}
			}
			isNewUser = activity.getIntent().getBooleanExtra("isNewUser", false);
			// The add-member section is hidden only for a new user while the global flag is set.
			// Clearing the flag means this happens once.
			if(isNewUser && Constants.HIDE_RELATIVE_DROP_DOWN){
				((LinearLayout)findViewById(R.id.addNewMemberDiv)).setVisibility(View.GONE);
				Constants.HIDE_RELATIVE_DROP_DOWN = false;
			}
			String sp_my_age = sp.getString("sp_my_age", "");
			if(sp_my_age == null)
				sp_my_age = "";
			// The same saved-age rule as in init() picks the age mode here, before the form is
			// filled.
			if(!sp_my_age.equalsIgnoreCase("")){
				appUser.setIsDobOrAge(2);
			}
			if(appUser.getIsDobOrAge() == 1){
				edlName.setNextFocusDownId(R.id.mobile_no);
				ageTypeDob.setChecked(true);
				edAge.setVisibility(View.GONE);
				dob.setVisibility(View.VISIBLE);
			}
			else{
				edlName.setNextFocusDownId(R.id.age);
				ageTypeAge.setChecked(true);
				edAge.setVisibility(View.VISIBLE);
				dob.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			if(activity instanceof DrawerActivity) {
				ErrorHandler.networkFailedError(activity);
				((DrawerActivity)activity).showDashboard();
			}else {
				ErrorHandler.networkFailedErrorWithCloseActivity(activity);
			}			
		}
	}

	/**
	 * Builds a Date from the picker's day, zero-based month and year. The time of day is kept from
	 * the moment of the call.
	 */
	public Date getDateFromDatePicket(int ResId){
		DatePicker datePicker = (DatePicker)findViewById(ResId);
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year =  datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		return calendar.getTime();
	}

	/**
	 * Returns 0 when no city was picked from the suggestions and no tag is set, as happens with
	 * free-typed text.
	 */
	private long getAutoCompleterTagId(AutoCompleteTextView actv){
		return (actv.getTag() != null) ? ((MapModel)actv.getTag()).getId() : 0;
	}

	private String getAutoCompleterText(AutoCompleteTextView actv){
		return actv.getText().toString();
	}

	private void selectImage() {

		// The item labels double as the values the click listener compares, so a changed label
		// must be changed in both places.
		final CharSequence[] items = { "Take Photo", "Choose from Library","Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					takePicture();
				} else if (items[item].equals("Choose from Library")) {
					openGallery();
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	private void openGallery() {

		// The picked image comes back as REQUEST_CODE_GALLERY, and onActivityResult copies it into
		// mFileTemp.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");

		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Simple Camera intent
	 */
	private void takePicture() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				// Without external storage the camera writes through the app's content provider
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			// Either way, the crop step reads the picture from mFileTemp's path.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d("Max", "cannot take picture", e);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.i("USER IMAGE", "IMAGE SELECTED: "+requestCode+" result code "+resultCode);
		// Only OK results are handled. refreshScreen is cleared in every case except the early
		// return when the crop result has no path.
		if (resultCode == Activity.RESULT_OK) {
			try {
				switch (requestCode) {

				case REQUEST_CODE_GALLERY:

					try {

						// The picked content is copied into mFileTemp so the crop screen can work
						// on a file path.
						InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());

						FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);

						copyStream(inputStream, fileOutputStream);

						fileOutputStream.close();

						inputStream.close();

						startCropImage();

					} catch (Exception e) {
						Log.e("max", "Error while creating temp file", e);
					}
					break;

				case REQUEST_CODE_TAKE_PICTURE:

					// The camera has already written to the output URI, so cropping can start at
					// once.
					startCropImage();
					break;

				case REQUEST_CODE_CROP_IMAGE:

					String path = data.getStringExtra("image-path");

					if (path == null) {
						return;
					}
					// Decodes the cropped file and passes it to Util.getCroppedBitmap with a size
					// of 400. The bitmap is shown at once, while the upload runs in the background;
					// a failed upload shows the connection error.
					Bitmap thePicRound = Util.getCroppedBitmap(UtilImage.decodeFile(mFileTemp), 400);
					new AsyncTask<Bitmap, Integer, Boolean>() {
						@Override
						protected Boolean doInBackground(Bitmap... params) {
							Bitmap img = params[0];
							return (new UtilServices().uploadProfilePic(img, "myPic.jpg"));
						}

						@Override
						protected void onPostExecute(Boolean isUploaded) {
							if (!isUploaded) {
								ErrorHandler.networkFailedError(getActivity());
							}
						}
					}.execute(thePicRound);
					profilePic.setImageBitmap(thePicRound);
					break;
				} 	
				Log.i("USER IMAGE", "requestCode CODE: "+requestCode);

				// The relative picker result is read after the switch, which has no case for 102.
				// The id stored here is selected by the next relatives load in onResume.
				if(requestCode==102){
					customRelativeName=data.getStringExtra("relativename");
					customRelativeId=data.getLongExtra("relativeId", -1);
					MaxLog.d("selected name ; "+customRelativeName);
					MaxLog.d("selected id   ; "+customRelativeId);	

				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		refreshScreen=false;
	}

	/**
	 * Sends mFileTemp's path to the crop screen with scaling on and a 3:2 aspect ratio; the result
	 * comes back as REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage() {

		Intent intent = new Intent(getActivity(), CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 2024-byte chunks until read returns -1. Neither stream is closed here, so the
	 * caller must close both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {

		byte[] buffer = new byte[2024];
		int bytesRead;

		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

}
