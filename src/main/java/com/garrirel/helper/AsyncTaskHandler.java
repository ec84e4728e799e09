/*
 * Fetches data from the app's service classes on AsyncTask background threads and pushes the
 * results into Android views on the UI thread, plus a few static helpers for pixel conversion,
 * prices and map images. Most tasks split the work the same way: doInBackground calls a service
 * such as DoctorsService, HospitalsServices or UserService, often catching any exception and
 * returning null. onPostExecute then checks for null before it binds adapters, spinners, table
 * rows, images or map markers, and several tasks show an ErrorHandler message instead.
 * Constants.appUser is read as shared state and used in place of a UserService lookup when set,
 * while LoadSpinnerList also writes BaseActivity.relativesList and MaxSharedPreferences. Callers
 * build a task with the views it must fill and then call execute, from the UI thread for tasks
 * whose onPreExecute or constructor touch views or dialogs.
 */
package com.garrirel.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrirel.BaseActivity;
import com.garrirel.R;
import com.garrirel.Services.DoctorsService;
import com.garrirel.Services.FavouritesService;
import com.garrirel.Services.HospitalsServices;
import com.garrirel.Services.HttpServiceHandler;
import com.garrirel.Services.OffersService;
import com.garrirel.Services.PhpServices;
import com.garrirel.Services.SpecialitiesServices;
import com.garrirel.Services.UserService;
import com.garrirel.Services.UtilServices;
import com.garrirel.activity.BookAppointmentSelectDate;
import com.garrirel.activity.DoctorProfile;
import com.garrirel.activity.OfflineDoctor;
import com.garrirel.customAdapters.CustomDoctorListAdapter;
import com.garrirel.customAdapters.HospitalListAdapter;
import com.garrirel.customAdapters.MemberByMobileNoAdapter;
import com.garrirel.customAdapters.OfferImageAdapter;
import com.garrirel.fragments.UserDashboardFragment;
import com.garrirel.model.AppUser;
import com.garrirel.model.Doctor;
import com.garrirel.model.Hospital;
import com.garrirel.model.MapModel;
import com.garrirel.model.PHP;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.MaxSharedPreferences;
import com.garrirel.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Has only static members: every nested task class is static and receives its views, ids and flags
 * through its constructor, so no task shares instance state with another.
 */
public class AsyncTaskHandler {


    /**
     * Divides the pixel count by densityDpi/160, where 160 dpi is the density at which one dp
     * equals one pixel. Example: 300 px on a 480 dpi screen gives 480/160 = 3 and 300/3 = 100 dp,
     * and 301 px gives 100.33, which Math.round turns into 100. LoadImage uses this to size its
     * view from a bitmap's dimensions.
     */
    public static int convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return Math.round(dp);
    }

    /**
     * Blocks the calling thread until the background lookup finishes, because execute(...).get()
     * waits for the AsyncTask result. Returns 0 when anything fails: an exception from the
     * service, an interrupted wait, or a null Double whose unboxing into amount throws, since all
     * of these are caught below and amount keeps its initial value.
     */
    public static double setPriceByPhpAndGender(long phpId,final int gender, long hospitalId){
        double amount=0;
        try {
            amount = new AsyncTask<Long, Integer, Double>() {
                @Override
                protected Double doInBackground(Long... params) {
                    PhpServices services = new PhpServices();
                    // hospitalId is captured from the enclosing method and gender selects an entry
                    // in what getAmountByPhpId returns; params[0] is the phpId handed to execute.
                    return services.getAmountByPhpId(params[0], hospitalId).get(gender);
                }
            }.execute(phpId).get();
        } catch (Exception e) {
            e.printStackTrace();
        }



        return amount;
    }


    /**
     * Downloads one image from the URL given to execute, optionally crops it round, and shows it
     * in bmImage. The constructor chosen sets the flags: round with radius for cropping,
     * forprofilePic to switch the download call, and useActualSize to resize the view to the
     * bitmap. Constructors that do not set round leave it false, so radius is then ignored.
     */
    public static class LoadImage extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        boolean round;
        int radius ;
        boolean useActualSize =false;
        boolean forprofilePic =false;

        public LoadImage(ImageView bmImage,int radius,boolean round) {
            this.bmImage = bmImage;
            this.radius = radius;
            this.round = round;
        }

        public LoadImage(ImageView bmImage,int radius,boolean round,boolean forprofilePic) {
            this.bmImage = bmImage;
            this.radius = radius;
            this.round = round;
            this.forprofilePic = forprofilePic;
        }

        /**
         * Leaves round false, so this form never crops; it only changes how the view is sized
         * after loading.
         */
        public LoadImage(ImageView bmImage,boolean useActualSize) {
            this.bmImage = bmImage;
            this.useActualSize= useActualSize;
        }

        public LoadImage(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Expects at least one URL; urls[0] is read before the try block, and any further URLs are
         * ignored.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap=null;
            try {
                HttpServiceHandler httpServiceHandler = new HttpServiceHandler();
                // Profile pictures go through getProfileImageFromUrl, every other image through
                // getImageFromUrl.
                if(forprofilePic){
                    bitmap =  httpServiceHandler.getProfileImageFromUrl(urldisplay);
                }else{
                    bitmap = httpServiceHandler.getImageFromUrl(urldisplay);
                }

                // Cropping runs only on a downloaded bitmap. If cropping itself throws, the catch
                // keeps the uncropped bitmap already stored in bitmap, so the view still gets an
                // image.
                if(round && bitmap !=null) {
                    bitmap = Util.getCroppedBitmap(bitmap, radius);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // A null result, from a failed download or a null response, leaves the ImageView
            // showing whatever it had before.
            if(result !=null) {
                if(useActualSize){
                    // Needs the view to already have layout params. Example: a 600x300 bitmap on a
                    // 320 dpi screen (factor 2) sets width 300 and height 150 through
                    // convertPixelsToDp before the bitmap is set.
                    ViewGroup.LayoutParams lp =  bmImage.getLayoutParams();
                    lp.height = AsyncTaskHandler.convertPixelsToDp(result.getHeight(), bmImage.getContext());
                    lp.width = AsyncTaskHandler.convertPixelsToDp(result.getWidth(), bmImage.getContext());
                    result.getWidth();
                    bmImage.setLayoutParams(lp);
                    bmImage.setImageBitmap(result);
                }else{
                    bmImage.setImageBitmap(result);
                }
            }
        }
    }




    /**
     * Requests a Google Static Maps image at zoom 14 with a red marker at the given coordinates,
     * sized from the ImageView's current width and height via Util.convertDiptoPix. The HTTP
     * request runs on the calling thread, so this must be called off the main thread, where
     * Android refuses network access. Before the view is laid out its width and height are 0,
     * which ends up in the size parameter.
     */
    public static  Bitmap getGoogleMapThumbnaile(ImageView imageView,double lati, double longi){
        String URL ="http://maps.googleapis.com/maps/api/staticmap?zoom=14&size="+Util.convertDiptoPix(imageView.getContext(),imageView.getWidth()) +"x"+Util.convertDiptoPix(imageView.getContext(),imageView.getHeight()) +"&markers=color:red%7C"+lati+","+longi+"&sensor=false";
        Log.i("Map url","url-> "+URL);
        Bitmap bmp =null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet request = new HttpGet(URL);
        InputStream in = null;
        try {
            in = httpclient.execute(request).getEntity().getContent();
            bmp = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }

/**
 * Looks up the device's last known location and reverse-geocodes it into a locality name on a
 * background thread. The result is "" when there is no location, no address or an IOException.
 * onPostExecute adds nothing beyond super, so a caller receives the city by other means such as
 * AsyncTask.get().
 */
public static class GeoBasedCityAsyncTask extends AsyncTask<String, String, String> {

    Activity act;

    public GeoBasedCityAsyncTask(Activity act) {
        this.act = act;
    }

    @Override
    protected String doInBackground(String... args) {
        String result = "";
        // act is used only as a Context here, for the location service and for the Geocoder.
        LocationManager locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With enabledOnly set to false the best provider may be a disabled one, which is why
        // getLastKnownLocation can return null and is checked below. Location permission is
        // needed; a SecurityException from getLastKnownLocation is not caught by this method.
        String provider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(provider);
        if (location == null) {
            Log.e("Location Not Found", "User Location Not found");
        } else {
            Geocoder gcd = new Geocoder(act, Locale.getDefault());
            List<Address> addresses;
            try {
                // Asks for a single address. getLocality can itself return null, so the result can
                // be null rather than "" when the first address has no locality.
                addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses.size() > 0)
                    //city name is the geo based city
                    result = addresses.get(0).getLocality();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String data) {
        super.onPostExecute(data);
    }

}


    /**
     * Resolves the current AppUser and, for a UserDashboardFragment, fills the name and age label,
     * starts loading the round profile picture, and fills the city label. The Activity-only
     * constructor leaves fragment null, and a null fragment fails the instanceof test, so with
     * that constructor onPostExecute changes no view.
     */
    public static class SetUserData extends AsyncTask<Void,Integer,AppUser> {
        TextView textView,location;
        Activity activity;
        AppUser user =null;
        Fragment fragment;
        ImageView profilePic,locationIcon;
        public SetUserData(TextView textView,Activity activity){
            this.activity = activity;
            this.textView = textView;
            this.fragment = null;
        }

        public SetUserData(TextView textView,ImageView profilePic,TextView location,ImageView locationIcon,Fragment fragment){
            // The fragment must already be attached, since its activity is taken here at
            // construction and used later for the user lookup.
            this.activity = fragment.getActivity();
            this.textView = textView;
            this.fragment = fragment;
            this.location = location;
            this.profilePic = profilePic;
            this.locationIcon = locationIcon;
        }


        @Override
        protected AppUser doInBackground(Void... params) {
            try {
                // Uses the cached Constants.appUser when present and only otherwise asks
                // UserService; the fetched user is not stored back into Constants. An exception
                // leaves user null and onPostExecute then does nothing.
                user = Constants.appUser !=null ?Constants.appUser :new UserService().getAppUser(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        }

        @Override
        protected void onPostExecute(final AppUser user) {
            super.onPostExecute(user);
            if(user!=null ) {

                if (fragment instanceof UserDashboardFragment) {
                    // getName() must not be null because it is trimmed. With name "A" and age 34
                    // the label reads "A, 34 Yrs"; a blank name leaves both the label and the
                    // picture untouched.
                    if(!user.getName().trim().isEmpty()) {
                        textView.setText(user.getName() + ", " + user.getAge() + " Yrs");
                        if (user.getProfilePic() != null && !user.getProfilePic().isEmpty()) {
                            // The crop radius is the profile view's layout height, and the last
                            // flag routes the download through getProfileImageFromUrl.
                            new LoadImage(profilePic,  profilePic.getLayoutParams().height, true, true).execute(user.getProfilePic());
                        }
                    }

                    // The city is fetched only when the label exists, is still empty and the user
                    // has a positive city id, so a label that is already filled is not
                    // overwritten. A nested task maps the id to a name through UtilServices and
                    // shows the icon only for a non-empty name.
                    if(location!=null && location.getText().toString().trim().isEmpty() && user.getCity() >0){
                        new AsyncTask<Long,Integer,MapModel>(){
                            @Override
                            protected MapModel doInBackground(Long... params) {
                                // user is the final parameter of onPostExecute captured by this
                                // anonymous task, so the id read here is the one that passed the
                                // check above.
                                long cityId = user.getCity();

                                return new UtilServices().getCityByCityId(cityId);
                            }
                            @Override
                            protected void onPostExecute(MapModel result) {
                                if(result !=null) {
                                    location.setText(result.getMsg());
                                    if (!result.getMsg().isEmpty()) {
                                        locationIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        locationIcon.setVisibility(View.INVISIBLE);
                                    }
                                }
                                super.onPostExecute(result);
                            }
                        }.execute();
                    }else if(user.getCity()==0 && user.getCityName()!=null && !user.getCityName().isEmpty()){
                        // Reached when the city id is 0 and a city name is stored instead. That
                        // name is non-empty under the branch condition, so the icon ends up
                        // visible. A negative city id matches neither branch and leaves the label
                        // as it is.
                        location.setText(user.getCityName());
                        if(!user.getCityName().isEmpty()){
                            locationIcon.setVisibility(View.VISIBLE);
                        }else{
                            locationIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

/**
 * Loads a hospital by id in the background and then shows a static map image centred on it in
 * imageView. Util.setBmpRound does the image download.
 */
public static class GoogleMapForHospital extends AsyncTask<Integer, Void, Hospital> {

    ImageView imageView;
    long hospitalId;

    FragmentActivity activity;

    public GoogleMapForHospital(FragmentActivity activity, ImageView mapImage , long hospitalId) {
        this.activity = activity;
        this.hospitalId = hospitalId;
        this.imageView = mapImage;

    }

    @Override
    protected Hospital doInBackground(Integer... params) {

        Hospital hospital = null;
        try {
            hospital = new HospitalsServices().getHospitalObjById(hospitalId);
        } catch (Exception e) {
            // A failure here only logs. The null hospital then reaches onPostExecute, which leaves
            // the image as it is.
            Log.d("Background Task", e.toString());
        }
        return hospital;

    }

    @Override
    protected void onPostExecute(Hospital hospital) {

        // A failed fetch leaves hospital null and the image unchanged. hospitalLoc and
        // locationName are built here but never used afterwards.
        if (hospital == null) {
            return;
        }
        LatLng hospitalLoc = new LatLng(hospital.getLat(), hospital.getLng());
        String locationName = hospital.getHospitalName();
        // Unlike getGoogleMapThumbnaile, the size here is fixed at 840x400 rather than derived
        // from the view; zoom is 14 and a red marker sits at the hospital's coordinates.
        String URL = "http://maps.googleapis.com/maps/api/staticmap?zoom=14&size=840x400&markers=color:red%7C"+hospital.getLat()+","+hospital.getLng()+"&sensor=false";

        MaxLog.d("url: " + URL);

        Util.setBmpRound(URL,imageView);

    }

}




 /**
  * Loads a hospital by id and places it on a live GoogleMap supplied by the caller rather than on
  * a static image.
  */
 public static class GoogleMapForHospitalNew extends AsyncTask<Integer, Void, Hospital> {

        Activity activity;
        long hospitalId;

        GoogleMap mMap;

        public GoogleMapForHospitalNew(Activity activity, long hospitalId, GoogleMap mMap) {
            this.activity = activity;
            this.hospitalId = hospitalId;
            this.mMap = mMap;
        }

        @Override
        protected Hospital doInBackground(Integer... params) {

            Hospital hospital = null;
            try {
                hospital = new HospitalsServices().getHospitalObjById( hospitalId);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return hospital;

        }

        @Override
        protected void onPostExecute(Hospital hospital) {
            // A null hospital makes the LatLng line throw; the catch logs it and the map is left
            // unchanged.
            try {
            LatLng hospitalLoc = new LatLng(hospital.getLat(), hospital.getLng());
            String locationName = hospital.getHospitalName();
                setUpMapIfNeeded(hospitalLoc, locationName, activity, mMap);
            } catch(Exception e) {
                Log.d("Background Task", e.toString());
            }

        }

}

    /**
     * Does nothing for a null map. Otherwise it adds one marker titled with the hospital name,
     * hides the zoom buttons and animates the camera to zoom 12 on the hospital; any exception
     * from the map calls is printed.
     */
    private static void setUpMapIfNeeded(LatLng hospitalLoc, String locationName, Activity activity, GoogleMap   mMap) {
        if (mMap !=null) {
            try {
                mMap.addMarker(new MarkerOptions().position(hospitalLoc).title(locationName));
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(hospitalLoc, 12));
                // GoogleMap keeps a single camera-change listener, so setting this empty one
                // replaces any listener set earlier on the same map.
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(CameraPosition arg) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Fetches the PHP entries recommended for a date of birth and appends one inflated row with
     * the entry's name per item to listTable. The table is not cleared first, so running the task
     * twice on the same table shows every row twice.
     */
    public static class LoadRecomendedPhps extends AsyncTask<Void,Integer,List<PHP>> {
        Activity activity;
        TableLayout listTable;
        Date dob;
        int gender;

        public LoadRecomendedPhps(Activity activity, TableLayout listTable, Date dob,int gender){
            this.activity = activity;
            this.gender = gender;
            this.listTable = listTable ;
            this.dob = dob;



        }


        @Override
        protected List<PHP> doInBackground(Void... params) {

            PhpServices phpServices = new PhpServices();
            // No try block: an exception from getRecomendedPhp is not caught by this task. A null
            // list is handled in onPostExecute.
            return phpServices.getRecomendedPhp(dob);
        }

        @Override
        protected void onPostExecute(List<PHP> result) {

            if(result !=null){
                TableRow tableRow;
                for(final PHP php : result){
                        // Inflated with a null parent, so the row takes its layout parameters from
                        // addView rather than from the XML root.
                        tableRow = (TableRow) LayoutInflater.from(activity).inflate(R.layout.row_item_recomended_php, null);
                        TextView phpName =(TextView)tableRow.findViewById(R.id.phpName);
                        phpName.setText(php.getName());
                    listTable.addView(tableRow);
                }
            }
            super.onPostExecute(result);
        }

    }
    /**
     * Looks up app users by the mobile number typed in editText and lists them through
     * MemberByMobileNoAdapter. A null result, which is what an exception produces, shows the
     * network error; an empty list is still bound and shows no rows.
     */
    public static class LoadExistingMember extends AsyncTask<AppUser,Integer,List<AppUser>> {
        Activity activity;
        Fragment fragment;
        ListView listView;
        EditText editText;

        public LoadExistingMember(ListView listView, Activity activity, EditText editText){
            this.listView = listView;
            this.activity = activity;
            this.fragment =null;
            this.editText = editText;

        }

        public LoadExistingMember(ListView listView, Fragment fragment, EditText editText){
            this.listView = listView;
            // The fragment must be attached when the task is built, because its activity is read
            // here and reused for the adapter and the error dialog.
            this.activity = fragment.getActivity();
            this.fragment = fragment;
            this.editText = editText;
        }

        @Override
        protected List<AppUser> doInBackground(AppUser... params) {
            List<AppUser> users = null;
            try {
                UserService  service = new UserService();
                // The number is read from editText when the background work begins, so later edits
                // do not affect this lookup.
                users = service.getUsersByMobileNo(editText.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return users;
        }

        @Override
        protected void onPostExecute(List<AppUser> result) {
            super.onPostExecute(result);
            if(result !=null ) {
                listView.setAdapter(new MemberByMobileNoAdapter(activity, result));
            }else{
                ErrorHandler.networkFailedError(activity);
            }
        }
    }

    /**
     * Shows the progress layout, fetches every hospital with details, and binds them to the
     * hospital list through HospitalListAdapter, passing isHospitalDirection on to the adapter.
     * The list view is looked up in the activity while the progress layout is looked up in
     * inflatedView, so both views must exist in those places.
     */
    public static class LoadHospitals extends AsyncTask<AppUser,Integer,List<Hospital>> {
		Activity activity;
		Fragment fragment;
        boolean isHospitalDirection;
        AutoCompleteTextView actv;
        View inflatedView;
		public LoadHospitals(View inflatedView, Fragment fragment){
			this.activity = fragment.getActivity();
			this.fragment = fragment;
            this.inflatedView = inflatedView;
			this.isHospitalDirection =false;

		}

        public LoadHospitals(View inflatedView, Fragment fragment,boolean isHospitalDirection){
            this.activity = fragment.getActivity();
            this.fragment = fragment;
            this.inflatedView = inflatedView;
            this.isHospitalDirection =isHospitalDirection;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress layout R.id.pl becomes visible before the fetch starts. It is hidden
            // again only on success, so on failure it stays visible behind the error handling.
            RelativeLayout relativeLayout = (RelativeLayout)inflatedView.findViewById(R.id.pl);
            relativeLayout.setVisibility(View.VISIBLE);

        }

        @Override
		protected List<Hospital> doInBackground(AppUser... params) {
            List<Hospital> hospitals =  null;
           try {
               HospitalsServices hospitalsServices = new HospitalsServices();
               hospitals = hospitalsServices.getAllHospitalsWithDetails(true);
           } catch (Exception e) {
               e.printStackTrace();
           }
            return hospitals;
		}

		@Override
		protected void onPostExecute(List<Hospital> result) {
			super.onPostExecute(result);

            // A null or empty list is treated the same way, as a network failure that closes the
            // fragment.
            if(result != null && result.size() >0){
                ListView lv = (ListView)activity.findViewById(R.id.hospitalList);
                if(lv !=null && activity != null){
                    lv.setAdapter(new HospitalListAdapter(activity,result,isHospitalDirection));
                }
                RelativeLayout relativeLayout = (RelativeLayout)inflatedView.findViewById(R.id.pl);
                relativeLayout.setVisibility(View.GONE);

            }else{
                ErrorHandler.networkFailedErrorWithCloseFragment(activity);
            }
		}

    }
    /**
     * Fills listView with doctors in one of two modes. With isAllFvt it loads the current user's
     * favourites; otherwise it searches by name, hospital id and speciality id. The first
     * constructor sets only the favourites flag, and the two search constructors differ only in
     * whether context is set, so the five-argument form passes a null context to getDoctors.
     */
    public static class LoadDoctors extends AsyncTask<Void,Integer,List<Doctor>> {
        Activity activity;
        ListView listView;
        boolean isAllFvt;
        private long selectedHospitalId;
        private long selectedSpecialityId;
        private String enteredName;
        boolean isOffline;
        private Context context;

        public LoadDoctors(ListView listView, Activity activity,boolean isAllFvt){
            this.activity = activity;
            this.listView = listView;
            this.isAllFvt = isAllFvt;
        }

        public LoadDoctors(ListView listView, Activity activity,long selectedHospitalId,long selectedSpecialityId,String enteredName){
            this.activity = activity;
            this.listView = listView;
            this.selectedHospitalId = selectedHospitalId;
            this.selectedSpecialityId = selectedSpecialityId;
            this.enteredName = enteredName;
        }

        public LoadDoctors(ListView listView, Activity activity,long selectedHospitalId, long selectedSpecialityId,String enteredName,Context context){
            this.activity = activity;
            this.listView = listView;
            this.selectedHospitalId = selectedHospitalId;
            this.selectedSpecialityId = selectedSpecialityId;
            this.enteredName = enteredName;
            this.context = context;
        }

        @Override
		protected List<Doctor> doInBackground(Void... params) {
            List<Doctor> doctors = null;
            try {
                DoctorsService doctorsService = new DoctorsService();
                if(isAllFvt){
                    // Uses the cached Constants.appUser when present. If the lookup returns null,
                    // getAppUserId throws, the catch prints it, and doctors stays null, which
                    // leads to the network error below.
                    AppUser user = Constants.appUser !=null ?Constants.appUser : new UserService().getAppUser(activity);
                    doctors = doctorsService.getFvtDoctors(user.getAppUserId());
                }
                else{
                    doctors = doctorsService.getDoctors(enteredName, selectedHospitalId, selectedSpecialityId,context,activity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return doctors;
		}

		@Override
		protected void onPostExecute(List<Doctor> result) {
			super.onPostExecute(result);

            // A null list means the load failed and shows the network error. An empty list is a
            // normal outcome and is shown differently in each mode.
            if(result !=null ) {
                final LinearLayout layout = (LinearLayout)activity.findViewById(R.id.noDoctorFoundMsg);
                if(isAllFvt){
                    listView.setAdapter(new CustomDoctorListAdapter(activity, result,isAllFvt));
                }else {
                    listView.setAdapter(new CustomDoctorListAdapter(activity, result, null, selectedHospitalId));
                    // Only search mode shows the noDoctorFoundMsg layout for an empty list. Its
                    // Search Again button finishes the activity, which returns the user to the
                    // previous screen to change the criteria.
                    if(result.size()<=0){
                        layout.setVisibility(View.VISIBLE);
                        Button searchAgain = (Button)activity.findViewById(R.id.searchAgain);
                        searchAgain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                activity.finish();
                            }
                        });
                    }
                    else{
                        layout.setVisibility(View.INVISIBLE);
                    }
                }
            }else{
                ErrorHandler.networkFailedError(activity);
            }
		}

    }




    /**
     * Rebuilds table with one row per favourite doctor of the current user. Each row opens the
     * doctor's profile, starts a booking, or removes the doctor from favourites. removeAllViews
     * runs before the rows are added, so repeated runs replace the rows instead of stacking them.
     */
    public static class LoadFvtDoctors extends AsyncTask<Void,Integer,List<Doctor>> {
        Activity activity;
        TableLayout table;
        public LoadFvtDoctors(Activity activity,TableLayout table){
            this.activity = activity;
            this.table = table;
        }

        @Override
		protected List<Doctor> doInBackground(Void... params) {
            List<Doctor> doctors = null;
            try {
                // When the user or the favourites lookup fails, doctors stays null and the table
                // is left exactly as it was.
                AppUser user = Constants.appUser !=null ?Constants.appUser : new UserService().getAppUser(activity);
                doctors =  new DoctorsService().getFvtDoctors(user.getAppUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return doctors;
		}

		@Override
		protected void onPostExecute(List<Doctor> result) {
			super.onPostExecute(result);

            if(result !=null){
                table.removeAllViews();
                for(final Doctor doctor : result){
                    final TableRow tableRow = (TableRow) LayoutInflater.from(activity).inflate(R.layout.doc_list_row_item, null);


                    TextView doctorName =(TextView)tableRow.findViewById(R.id.doctor_name);
                    TextView specialityDept =(TextView)tableRow.findViewById(R.id.speciality_dept);
                    ImageView docImage = (ImageView)tableRow.findViewById(R.id.doctor_img);
                    TextView location = (TextView)tableRow.findViewById(R.id.location);
                    final ImageView knowMore =(ImageView)tableRow.findViewById(R.id.ic_know_more);

                    LinearLayout docDetailsLayout =(LinearLayout)tableRow.findViewById(R.id.docDetails);

                    final ImageView docImg = (ImageView)tableRow.findViewById(R.id.doctor_img);

                    final LinearLayout bookAppointment =(LinearLayout)tableRow.findViewById(R.id.bookAppointmentDiv);
                    final LinearLayout addToFvtDiv = (LinearLayout)tableRow.findViewById(R.id.fvtDiv);
                    final ImageView view = (ImageView)addToFvtDiv.findViewById(R.id.ic_addfvt);


                    // One listener is shared by the know-more icon, the details block and the
                    // doctor image, so all three open the same profile.
                    View.OnClickListener knowMoreOnclick = new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            Intent docProfile = new Intent(knowMore.getContext(), DoctorProfile.class);
                            docProfile.putExtra(Constants.DR_PROFILE_PAGE_SOURCE, Constants.DR_PROFILE_FROM_BOOK_APPOINTMENT_JI);
                            docProfile.putExtra("doctorId", doctor.getDoctorId());
                            docProfile.putExtra("isAllFvt",true);
                            // This second put uses the same key as the first, so the profile
                            // receives DR_PROFILE_FROM_BOOK_APPOINTMENT_SCREEN as its page source.
                            docProfile.putExtra(Constants.DR_PROFILE_PAGE_SOURCE, Constants.DR_PROFILE_FROM_BOOK_APPOINTMENT_SCREEN);
                            // Opens the profile only when the network is up and the doctor has at
                            // least one speciality, whose first id is sent along. If either check
                            // fails the network error is shown, even when the cause is a missing
                            // speciality. Request code 101 is what the activity's onActivityResult
                            // receives when the profile closes.
                            if(Util.isNetworkAvailable(activity) && doctor.getSpecialites().size()>0) {
                                docProfile.putExtra("specialityId", doctor.getSpecialites().get(0).getId());
                                activity.startActivityForResult(docProfile, 101);
                            }else {
                                ErrorHandler.networkFailedError(activity);
                            }
                        }
                    };

                    knowMore.setOnClickListener(knowMoreOnclick);
                    docDetailsLayout.setOnClickListener(knowMoreOnclick);
                    docImg.setOnClickListener(knowMoreOnclick);

                    bookAppointment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            // Offline doctors go to OfflineDoctor and others to
                            // BookAppointmentSelectDate, both with the Doctor object as an extra,
                            // so Doctor must be Serializable or Parcelable for putExtra to accept
                            // it. Both paths need a network connection before they start.
                            if(doctor.isOffline()){

                                Intent bookAppointment = new Intent(activity, OfflineDoctor.class);

                                bookAppointment.putExtra("doctor", doctor);
                                bookAppointment.putExtra("isAllFvt", true);

                                if(Util.isNetworkAvailable(activity)) {
                                    activity.startActivity(bookAppointment);
                                }else {
                                    ErrorHandler.networkFailedError(activity);
                                }
                            }else{

                                Intent bookAppointment = new Intent(knowMore.getContext(), BookAppointmentSelectDate.class);
                                bookAppointment.putExtra("doctorId", doctor.getDoctorId());
                                bookAppointment.putExtra("doctor", doctor);

                                if(Util.isNetworkAvailable(activity)) {
                                    activity.startActivity(bookAppointment);
                                }else {
                                    ErrorHandler.networkFailedError(activity);
                                }
                            }

                        }
                    });

                    addToFvtDiv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Takes the first speciality's id, or 0 when the doctor has none or
                            // the list is null.
                            final long specialityId=  doctor.getSpecialites() != null && doctor.getSpecialites().size() >0  ? doctor.getSpecialites().get(0).getId() :0;
                            final long doctorId = doctor.getDoctorId();
                            // Reads Constants.appUser directly without the UserService fallback
                            // used by the load, so it must be set by the time the user taps.
                            final long userId = Constants.appUser.getAppUserId();

                            new AsyncTask<Void,Integer,Boolean>(){
                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    FavouritesService favouritesService = new FavouritesService();
                                    return favouritesService.removeFromFavourties(doctorId, specialityId, userId);

                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    super.onPostExecute(result);
                                    // The Boolean from removeFromFavourties is unboxed here and
                                    // must not be null. On success only this doctor's row is
                                    // removed, through the tableRow captured for this iteration;
                                    // on failure the row stays and a failure message is shown.
                                    if(result) {
                                        table.removeView(tableRow);
                                        new ErrorHandler();
                                        ErrorHandler.showMsg(activity, activity.getResources().getString(R.string.remFvt), doctor.getFirstName() + " " + doctor.getLastName() + " removed from favourite");
                                    }
                                    else{
                                        new ErrorHandler();
                                        ErrorHandler.showMsg(activity, activity.getResources().getString(R.string.remFvt), doctor.getFirstName() + " " + doctor.getLastName() + " fail to removed from favourite");
                                    }
                                }

                            }.execute();
                        }
                    });
                    doctorName.setText(doctor.getFirstName() + " " + doctor.getLastName());

                    String speciality = "";

                    if(doctor.getSpecialites() != null && doctor.getSpecialites().size() >0){
                        speciality = doctor.getSpecialites().get(0).getName();
                    }
                    // getDepartment() must not return null because it is trimmed. A blank
                    // department falls back to the first speciality name, so department " " with
                    // speciality "Cardiology" shows "Cardiology".
                    String sAndD =doctor.getDepartment();
                    if(sAndD.trim().isEmpty()){
                        sAndD = speciality;
                    }

                    specialityDept.setText(sAndD);
                    location.setText(doctor.getLocation());
                    // The image path is appended to Constants.base_domain and loaded round at 90
                    // by 90.
                    Util.setBmpRound(Constants.base_domain + doctor.getDoctorImageLarge(),docImage,90,90);
                    table.addView(tableRow);
                }
            }
		}


}

    /**
     * Shows a modal spinner dialog, fetches the offers for the hospital id in spinnerCode, and
     * fills gridview with OfferImageAdapter. The dialog is created in the constructor with the
     * activity as its context, so the task must be built from the UI thread with a live activity.
     */
    public static class LoadOffers extends AsyncTask<Void,Integer,List<MapModel>> {
        Activity activity;
        Spinner spinner;
        long spinnerCode=0;
        GridView gridview;
        ProgressDialog progressBar;

        public LoadOffers(Spinner spinner,Activity activity,long spinnerCode, GridView gridview){
            this.activity = activity;
            this.spinner = spinner ;
            this.spinnerCode = spinnerCode;
            this.gridview = gridview;
            progressBar = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Neither the back key nor an outside touch can close the dialog, so onPostExecute
                // is the only place that dismisses it.
                progressBar.setCancelable(false);
                progressBar.setMessage("Loading Data......");
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressBar.setCanceledOnTouchOutside(false);
                progressBar.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected List<MapModel> doInBackground(Void... params) {
            List<MapModel> result =null;
            OffersService offersService = new OffersService();
            result= offersService.getAllOffersByHospital(spinnerCode);
            return result;
        }
        @Override
        protected void onPostExecute(final List<MapModel> result) {
            super.onPostExecute(result);
            // A null or empty offer list shows the no-offer message and binds an empty adapter,
            // which clears offers left from an earlier hospital before the dialog is dismissed.
            if(result !=null  && !result.isEmpty()){
                try {
                    gridview.setAdapter(new OfferImageAdapter(activity, result));
                    progressBar.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                ErrorHandler.showNoOfferFoundError(activity);
                gridview.setAdapter(new OfferImageAdapter(activity, new ArrayList<MapModel>()));
                try {
                    progressBar.dismiss();
                } catch (Exception e) {}

            }
        }
    }
        /**
         * Builds the MapModel entries for a spinner in one of two modes chosen by spinnerCode: the
         * user's relatives or the homecare services. For relatives, isAddMember adds a leading
         * header entry and a trailing "ADD A NEW MEMBER" entry around the relatives. Any other
         * code yields an empty list, which onPostExecute ignores.
         */
        public static class LoadSpinnerList extends AsyncTask<Void,Integer,List<MapModel>> {
            Activity activity;
            Spinner spinner;
            int spinnerCode=0;
            boolean excludeSelf =false;
            String selfString ="";
            boolean isAddMember =false;

            public LoadSpinnerList(Spinner spinner,Activity activity,int spinnerCode,boolean isAddMember){
                this.activity = activity;
                this.spinner = spinner ;
                this.spinnerCode = spinnerCode;
                this.isAddMember = isAddMember;
            }
            public LoadSpinnerList(Spinner spinner,Activity activity,int spinnerCode,boolean excludeSelf,boolean isAddMember){
                this.activity = activity;
                this.spinner = spinner ;
                this.spinnerCode = spinnerCode;
                this.excludeSelf = excludeSelf;
                // The relationSelf string is loaded only by this constructor. The other
                // constructors keep it "", and they also leave excludeSelf false.
                selfString = activity.getResources().getString(R.string.relationSelf) ;
                this.isAddMember = isAddMember;
            }


        public LoadSpinnerList(Spinner spinner,Activity activity, boolean isAddMember){
            this.activity = activity;
            this.spinner = spinner ;
            this.spinnerCode = 0;
            this.isAddMember = isAddMember;
        }

            @Override
        protected List<MapModel> doInBackground(Void... params) {

                List<MapModel> result =null;

                try {
                    AppUser user = Constants.appUser !=null ?Constants.appUser : new UserService().getAppUser(activity);
                    if(spinnerCode==Constants.LIST_SPINNER_FLAGE_RELATIVES){
                        List<AppUser> relatives = new UserService().getRelativesByUserId(user.getAppUserId());
                        result = new ArrayList<MapModel>();

                        if(isAddMember){
                            // The header text depends on whether the hosting activity's simple
                            // class name contains "Profile".
                            if(activity.getClass().getSimpleName().contains("Profile")) {
                                result.add(new MapModel(-1, "REGISTERED MEMBER(S)", 0,"REGISTERED MEMBER(S)"));
                            }else{
                                result.add(new MapModel(-1, "SELECT MEMBER", 0,"SELECT MEMBER"));
                            }
                        }
                        // BaseActivity.relativesList is replaced by a fresh list on each run, and
                        // every relative is added to it, including the one skipped from the
                        // spinner by excludeSelf.
                        BaseActivity.relativesList = new ArrayList<AppUser>();
                        BaseActivity.relativesList.clear();

                        for(AppUser appUser : relatives) {

                            BaseActivity.relativesList.add(appUser);
                            // For the relative whose relation id equals 1, its mobile number and
                            // email are saved to shared preferences, with "" stored in place of
                            // null.
                            if (appUser.getRelationId() == 1) {
                                MaxSharedPreferences.getInstance(activity).saveString("sp_profile_mobile_number", appUser.getMobileNumber() == null ? "" : appUser.getMobileNumber());
                                MaxSharedPreferences.getInstance(activity).saveString("sp_profile_email_id", appUser.getEmail() == null ? "" : appUser.getEmail());
                            }

                            if (excludeSelf) {
                                // A relative is left out when its relation name matches the
                                // trimmed relationSelf string, ignoring case.
                                if (excludeSelf && selfString.trim().equalsIgnoreCase(appUser.getRelationName())) {
                                    continue;
                                }
                            }

                            // The label is the name followed by the relation in brackets when one
                            // exists. Name "A" with relation "Son" gives "A ( Son )", and a null
                            // or empty relation gives just "A". The discount and relation id are
                            // passed along with the user id.
                            result.add(new MapModel(appUser.getAppUserId(), appUser.getName() + (appUser.getRelationName() != null && !appUser.getRelationName().isEmpty() ? " ( " + appUser.getRelationName()+ " )" : ""), appUser.getDiscount(),appUser.getRelationId()));

                        }

                        if(isAddMember){
                            result.add(new MapModel(-2, "ADD A NEW MEMBER", 0,"ADD A NEW MEMBER"));
                        }
                    }
                    else if(spinnerCode == Constants.LIST_SPINNER_FLAGE_HOMECARE_SERVICES) {
                        // Each service name becomes its own entry with 0 as the other values.
                        List<String> homecareServices = new UtilServices().getAllHealthCareServices();
                        result = new ArrayList<>();
                         for(String str : homecareServices){
                            result.add(new MapModel(0,str,0));
                        }
                    } else{
                        result = new ArrayList<MapModel>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
        }
        @Override
        protected void onPostExecute(final List<MapModel> result) {
            super.onPostExecute(result);

            // The spinner is filled and made visible only when there is at least one entry, so a
            // null or empty result leaves it as it was.
            if(result !=null  && result.size() >0){
                CommanUiHelper commanUiHelper = new CommanUiHelper();
                commanUiHelper.initSpinner(activity,result,spinner);
                spinner.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Loads an id-to-label map for a spinner from the service that flage selects. itemsByKey and
     * itemsByKey2 are the lookup keys for the filtered lists, and selectedItem, when positive, is
     * selected once the spinner is filled. Each constructor sets only the fields its flag needs,
     * and the rest keep the defaults declared here.
     */
    public static class LoadSpinnerMap extends AsyncTask<Void,Integer,Map<Long,String>> {
        Activity activity;
        Spinner spinner;
        long itemsByKey =0;
        long itemsByKey2 =0;
        int flage=0;
        boolean hospflag=false;
        Map<Long,String> alltitlesByRelation = new LinkedHashMap<Long, String>();
        long selectedItem =0;

        public LoadSpinnerMap(Spinner spinner,Activity activity){
            this.activity = activity;
            this.spinner = spinner ;
        }

        public LoadSpinnerMap(Spinner spinner, Activity activity, long itemsByKey, long selectedItem, int flage) {
            this.activity = activity;
            this.spinner = spinner;
            this.itemsByKey = itemsByKey;
            this.selectedItem = selectedItem;
            this.flage = flage;
        }

        public LoadSpinnerMap(Spinner spinner,Activity activity,int flage){
            this.activity = activity;
            this.spinner = spinner ;
            this.flage = flage;
        }

        public LoadSpinnerMap(Spinner spinner, Activity activity, int flage,boolean hospflag) {
            this.activity = activity;
            this.spinner = spinner;
            this.flage = flage;
            this.hospflag = hospflag;
        }

        /**
         * The given map is returned unchanged by doInBackground when flag is
         * SPINNER_FLAGE_TITLE_BY_RELATION.
         */
        public LoadSpinnerMap(Spinner spinner, Activity activity, int flag, Map<Long, String> alltitlesByRelation) {
            this.activity = activity;
            this.flage = flag;
            this.spinner = spinner;
            this.alltitlesByRelation = alltitlesByRelation;
        }

        public LoadSpinnerMap(Spinner spinner, Activity activity, long itemsByKey, int flage) {
            this.activity = activity;
            this.spinner = spinner;
            this.itemsByKey = itemsByKey;
            this.flage = flage;
        }

        public LoadSpinnerMap(Spinner spinner, Activity activity, long itemsByKey, long itemsByKey2, long selectedItem, int flage) {
            this.activity = activity;
            this.spinner = spinner;
            this.itemsByKey = itemsByKey;
            this.itemsByKey2 = itemsByKey2;
            this.selectedItem = selectedItem;
            this.flage = flage;
        }

        @Override
        protected Map<Long,String> doInBackground(Void... params) {
            Map<Long,String> result =null;
            try {

                // The flags are compared in order, so if two flag constants held the same value
                // only the earlier branch would run. A flag that matches none gives an empty map,
                // and an exception gives null, which leaves the spinner untouched.
                if(flage == Constants.SPINNER_FLAGE_ALL_MERGED_HOSPITAL){
                    HospitalsServices hospitalsServices = new HospitalsServices();
                    result = hospitalsServices.getAllMergedHospitalsMap();
                }else if(flage == Constants.SPINNER_FLAG_ALL_MERGED_HOSPITAL_OFFER_ONLY){
                    HospitalsServices hospitalsServices = new HospitalsServices();
                    result = hospitalsServices.getAllMergedHospitalsMapForOfferOnly();
                }
                else if(flage == Constants.SPINNER_FLAGE_ALL_HOSPITAL){
                    HospitalsServices hospitalsServices = new HospitalsServices();
                    result = hospitalsServices.getAllHospitalsMap(false);
                }
                else if(flage == Constants.SPINNER_FLAGE_SPECIALITY_BY_HOSPITAL){
                    SpecialitiesServices specialityServices = new SpecialitiesServices();
                    result = specialityServices.getAllSpecialitiesMap(itemsByKey);
                }else if(flage == Constants.SPINNER_FLAGE_HOSPITAL_BY_DOCTOR){
                    // With a positive doctor key the hospitals are filtered by both keys;
                    // otherwise this falls back to the same full list as
                    // SPINNER_FLAGE_ALL_HOSPITAL.
                    if(itemsByKey >0) {
                        HospitalsServices hospitalsServices = new HospitalsServices();
                        result = hospitalsServices.getAllHospitalsMap(itemsByKey, itemsByKey2);
                    }else{
                        HospitalsServices hospitalsServices = new HospitalsServices();
                        result = hospitalsServices.getAllHospitalsMap(false);
                    }
                }else if(flage == Constants.SPINNER_FLAGE_TITLE){
                    // Title mode gives an empty ordered map; onPostExecute pairs it with the
                    // "---Select title---" prompt.
                    result = new LinkedHashMap<Long, String>();
                }else if(flage == Constants.SPINNER_FLAGE_TITLE_BY_RELATION){
                    // titles passed in by the caller
                    result = alltitlesByRelation;
                }else if(flage == Constants.SPINNER_FLAGE_KNOW_MAX_QUESTION){
                    UtilServices services = new UtilServices();
                    result = services.getKnowMaxQuestions();
                }else if(flage == Constants.SPINNER_FLAGE_NATIONALITIES){
                    UtilServices services = new UtilServices();
                    result = services.getNationalities();
                }else if(flage == Constants.SPINNER_FLAGE_COUNTRY_INDIA){
                    UtilServices services = new UtilServices();
                    result = services.getCountryIndia();
                }
                else if(flage == Constants.SPINNER_FLAGE_STATE_BY_CITY){
                    UtilServices services = new UtilServices();
                    result = services.getStateByCity(itemsByKey);
                }else if(flage == Constants.SPINNER_FLAGE_CITY_BY_COUNTRY){
                    UtilServices services = new UtilServices();
                    result = services.getCityByCountry(itemsByKey);
                }else if(flage == Constants.SPINNER_FLAGE_OCCUPATIONS){
                    UtilServices services = new UtilServices();
                    result = services.getOccupations();
                }else if(flage == Constants.SPINNER_FLAGE_PHP_PLANS){
                    PhpServices services = new PhpServices();
                    result = services.getAllPhps();
                }else if(flage == Constants.SPINNER_FLAGE_HOSPITAL_BY_PHP_PLANS){
                    PhpServices services = new PhpServices();
                    result = services.getAllHospitalsByPhpId(itemsByKey);
                }else {
                    result = new HashMap<Long, String>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(Map<Long,String> result) {
            super.onPostExecute(result);

            if(result !=null){
                CommanUiHelper commanUiHelper = new CommanUiHelper();
                // Speciality maps and merged-hospital maps, the latter only when hospflag is set,
                // get their own spinner setup. Title maps get a select prompt, and all others use
                // the plain initSpinner.
                if(flage == Constants.SPINNER_FLAGE_SPECIALITY_BY_HOSPITAL){
                    commanUiHelper.initSpecialitySpinner(activity,spinner,result);
                }else if(hospflag && flage == Constants.SPINNER_FLAGE_ALL_MERGED_HOSPITAL){
                    commanUiHelper.initHospitalSpinner(activity,spinner,result);
                }
                else if(flage == Constants.SPINNER_FLAGE_TITLE){
                    commanUiHelper.initSpinnerWithSelect(activity,spinner,result,"---Select title---");

                }else if(flage == Constants.SPINNER_FLAGE_TITLE_BY_RELATION){
                    commanUiHelper.initSpinner(activity,spinner,result);
                }
                else{
                    commanUiHelper.initSpinner(activity,spinner,result);
                }
                // Selection runs after the spinner has been filled, since SelectSpinnerItemByValue
                // chooses among the items already loaded. A selectedItem of 0 means there is no
                // preselection.
                if(selectedItem >0) {
                    Util.SelectSpinnerItemByValue(spinner, selectedItem);
                }
            }

        }
    }


    /**
     * Fetches the doctor names for one hospital and gives them to the AutoCompleteTextView through
     * CommanUiHelper. A null result, which is what an exception produces, shows the network error,
     * while an empty list is still passed on.
     */
    public static class AutoComplete extends AsyncTask<Void,Integer,List<String>> {
        Activity activity;
        AutoCompleteTextView actv;
        long selecteHospital =0;
        public AutoComplete(AutoCompleteTextView actv, Activity activity, long selecteHospital){
            this.activity = activity;
            this.actv = actv;
            this.selecteHospital = selecteHospital;
        }
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> result =null;
            try {
                DoctorsService doctorsService = new DoctorsService();
                result = doctorsService.getDoctorsByHospital(selecteHospital);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(final List<String> result) {
            super.onPostExecute(result);

            if(result !=null ){
                CommanUiHelper commanUiHelper = new CommanUiHelper();
                commanUiHelper.updateAutocompleter(activity, actv,result);
            }else{
                ErrorHandler.networkFailedError(activity);
            }
        }
    }


    /**
     * Keeps the fragment and its activity so that the private helpers below can read form values
     * from the fragment's view. The fragment must be attached when this task is built, since its
     * activity is read in the constructor.
     */
    public static class SubmitForm extends AsyncTask<AppUser,Integer,Boolean> {
        Activity activity;
        Fragment fragment;
        AutoCompleteTextView actv;
        public SubmitForm(Fragment fragment){
            this.activity = fragment.getActivity();
            this.fragment = fragment;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(AppUser... params) {
           boolean isFormSubmited = false ;
            return isFormSubmited;
        }


        protected void onPostExecute(Boolean isFormSubmited) {
            super.onPostExecute(isFormSubmited);

        }

        /**
         * Searches fragment.getView(), so it can be used only while the fragment has a view,
         * between onCreateView and onDestroyView.
         */
        private View findViewById(int id) {

            return fragment.getView().findViewById(id);
        }

        private String getTextViewString(int id) {
            TextView tv = (TextView) findViewById(id);
            return tv.getText().toString();
        }

        private String getSpinnerString(int id) {
            Spinner spinner = (Spinner) findViewById(id);
            // The selected item is cast to String, so the spinner's adapter must hold String items
            // or the cast throws.
            return (String) spinner.getSelectedItem();
        }

        private String getRadioString(int id) {
            RadioGroup radioGroup = (RadioGroup) findViewById(id);
            // Needs a checked button: getCheckedRadioButtonId returns -1 when none is checked, the
            // lookup then finds no view, and rb is null.
            RadioButton rb= (RadioButton)  findViewById(radioGroup.getCheckedRadioButtonId()) ;
            return rb.getText().toString();
        }

    }

}
