/*
 * Builds the user's home dashboard: it inflates a layout of tiles and wires each tile to analytics
 * logging and a network-gated launch of a screen or URL. One tile runs an emergency flow that
 * texts the user's emergency contacts and dials a phone number. The coordinates read in
 * onCreateView go into lat and lon, which feed both the nearest-number lookup in that flow and the
 * reverse geocoding in getCity. Shared preferences carry state across the lifecycle: onCreateView
 * clears the saved city, onStart stores current coordinates, and onResume shows any saved city.
 * Most members depend on onCreateView having set view and sp first.
 */
package com.garrirel.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.R;
import com.garrirel.Services.ContactManagerService;
import com.garrirel.Services.UtilServices;
import com.garrirel.activity.AddMyProfile;
import com.garrirel.activity.BookAppointment;
import com.garrirel.activity.BookHealthCheck;
import com.garrirel.activity.HealthOffers;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.AppUser;
import com.garrirel.model.Contact;
import com.garrirel.util.CommonMethods;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.MaxSharedPreferences;
import com.garrirel.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserDashboardFragment extends Fragment {

    /**
     * Root of the inflated layout; the private findViewById helper searches only inside it, so
     * lookups fail before onCreateView assigns it.
     */
    private View view;
    private ImageView profPic;
    private TextView nameAndAge;
    private ImageView locationImg;
    private TextView location;
    private Location locationNow;
    /**
     * Both stay 0.0 when no location was available, and the emergency flow reads a 0.0 in either
     * coordinate as "no fix".
     */
    private double lat = 0.0, lon = 0.0;
    /**
     * Preference store shared with other screens through the keys "sp_my_city", "sp_new_lat" and
     * "sp_new_lng".
     */
    private MaxSharedPreferences sp;
    /**
     * Set only by the one-argument constructor, so an instance built with the no-argument
     * constructor leaves it null.
     */
    AppCompatActivity activity;

    /**
     * Fragments need a public no-argument constructor so the platform can re-create them after
     * process death or a configuration change.
     */
    public UserDashboardFragment() {

    }

    /**
     * The lint suppression allows this non-default constructor; an instance the platform
     * re-creates goes through the empty constructor instead and does not get this activity.
     */
    @SuppressLint("ValidFragment")
    public UserDashboardFragment(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_dashboard, container, false);
        sp = MaxSharedPreferences.getInstance(getActivity());
        nameAndAge = (TextView) findViewById(R.id.userNameAndAge);
        profPic = (ImageView) findViewById(R.id.doctorPic);
        locationImg = (ImageView) findViewById(R.id.locImg);
        location = (TextView) findViewById(R.id.locDashboard);
        // A null result leaves lat and lon at 0.0, which later steers the emergency call to the
        // default number.
        Location loc = CommonMethods.getLocation(getActivity());
        if (loc != null) {
            lat = loc.getLatitude();
            lon = loc.getLongitude();
        }
        // Clearing the saved city here means onResume only shows a city that is written to
        // preferences again after this view is created.
        sp.saveString("sp_my_city", "");
        // Listeners are attached once per created view, so a new view from onCreateView gets a
        // fresh set bound to its own widgets.
        setClicks();
        return view;
    }

    private void setClicks() {
        LinearLayout findADoctor = (LinearLayout) findViewById(R.id.findADoctor);
        LinearLayout bookAppointment = (LinearLayout) findViewById(R.id.bookAnAppointment);
        // Analytics are logged before the network check, so the event is counted even when the
        // screen is then blocked by the offline error.
        findADoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(getActivity(), BookAppointment.class);
                // This tile and the next both open BookAppointment and differ only in this flag:
                // true here, false for "Book an appointment".
                myintent.putExtra("doChangeHeader", true);

                // The analytics client is initialised on every click before each trackEvent, so no
                // tile relies on an earlier initialisation.
                RocqAnalytics.initialize(getActivity());
                RocqAnalytics.trackEvent("Find a doctor", new ActionProperties("source", "User Dashboard"), Position.LEFT);
                FlurryAgent.logEvent("Find a doctor");

                if (Util.isNetworkAvailable(getActivity())) {
                    startActivity(myintent);
                } else {
                    ErrorHandler.networkFailedError(getActivity());
                }

            }
        });
        bookAppointment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(getActivity(), BookAppointment.class);
                myintent.putExtra("doChangeHeader", false);
                RocqAnalytics.initialize(getActivity());
                RocqAnalytics.trackEvent("Book an appointment", new ActionProperties("source", "User Dashboard"), Position.LEFT);
                FlurryAgent.logEvent("Book an appointment");

                if (Util.isNetworkAvailable(getActivity())) {
                    startActivity(myintent);
                } else {
                    ErrorHandler.networkFailedError(getActivity());
                }
            }
        });
        LinearLayout bookHealthCheck = (LinearLayout) findViewById(R.id.bookHealthCheck);
        bookHealthCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(getActivity(), BookHealthCheck.class);

                RocqAnalytics.initialize(getActivity());
                RocqAnalytics.trackEvent("Book a Health Check", new ActionProperties("source", "User Dashboard"), Position.LEFT);
                FlurryAgent.logEvent("Book a Health Check");

                if (Util.isNetworkAvailable(getActivity())) {
                    startActivity(myintent);
                } else {
                    ErrorHandler.networkFailedError(getActivity());
                }
            }
        });

        LinearLayout healthOffers = (LinearLayout) findViewById(R.id.healthOffers);
        healthOffers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(getActivity(), HealthOffers.class);

                RocqAnalytics.initialize(getActivity());
                RocqAnalytics.trackEvent("Health Offers", new ActionProperties("source", "User Dashboard"), Position.LEFT);
                FlurryAgent.logEvent("Health Offers");
                if (Util.isNetworkAvailable(getActivity())) {
                    startActivity(myintent);
                } else {
                    ErrorHandler.networkFailedError(getActivity());
                }
            }
        });

        // Opens the lab report URL in any app that handles ACTION_VIEW for it, such as a browser,
        // but only while online.
        LinearLayout labReport = (LinearLayout) findViewById(R.id.labreport);
        labReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Constants.lab_report_url;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                if (Util.isNetworkAvailable(getActivity())) {
                    startActivity(i);
                } else {
                    ErrorHandler.networkFailedError(getActivity());
                }
                // Unlike the other tiles, analytics here are logged after the launch attempt, yet
                // still on both the online and offline paths.
                RocqAnalytics.initialize(getActivity());
                RocqAnalytics.trackEvent("Lab Reports", new ActionProperties("source", "User Dashboard"), Position.LEFT);
                FlurryAgent.logEvent("Lab Reports");

            }
        });
        LinearLayout sos = (LinearLayout) findViewById(R.id.sos);
        // The emergency flow depends on network and phone support. Online with telephony, it sends
        // SMS to the emergency contacts in the background and places a call. Online without
        // telephony, it only shows a message. Offline, it goes straight to dialling the default
        // number.
        sos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    // Not cancelable, so the user must choose yes or CANCEL before the dialog
                    // closes.
                    alertBuilder.setCancelable(false);
                    alertBuilder.setTitle("Cedar Clinic")
                            .setMessage("Do you want to Dial Cedar Clinic emergency number ?")
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            RocqAnalytics.initialize(getActivity());
                                            RocqAnalytics.trackEvent("Emergency SOS", new ActionProperties("source", "User Dashboard"), Position.LEFT);
                                            FlurryAgent.logEvent("Emergency SOS");

                                            // Without a connection the contact lookup and the
                                            // nearest-number service cannot run, so the offline
                                            // branch below skips both and dials the default
                                            // number.
                                            if (Util.isNetworkAvailable(getActivity())) {
                                                AsyncTask<Void, Integer, List<Contact>> emergencyTask = new AsyncTask<Void, Integer, List<Contact>>() {
                                                    // Created with the task so each emergency press uses
                                                    // its own service instance on the background thread.
                                                    ContactManagerService cms = new ContactManagerService();

                                                    @Override
                                                    protected List<Contact> doInBackground(Void... params) {
                                                        List<Contact> list = new ArrayList<>();
                                                        // With no logged-in user the list stays empty and
                                                        // onPostExecute sends no messages.
                                                        if (Constants.appUser != null) {
                                                            list = cms.getAllEmergencyContactByUserId(Constants.appUser.getAppUserId());
                                                        }
                                                        return list;
                                                    }

                                                    @SuppressLint("NewApi")
                                                    @Override
                                                    protected void onPostExecute(List<Contact> list) {
                                                        super.onPostExecute(list);
                                                        // With no user logged in the format is empty, so the
                                                        // default below is taken and the empty list sends
                                                        // nothing. The SMS format is read without a null check.
                                                        AppUser appUser = Constants.appUser;
                                                        String sosFormate = appUser != null ? appUser.getSosSmsFormat() : "";

                                                        if (sosFormate.isEmpty() || sosFormate == "") {
                                                            sosFormate = getResources().getString(R.string.sosMsgFormat);
                                                        }

                                                        // Each contact gets the same text; the null sent and
                                                        // delivery intents mean no result of any message is
                                                        // reported back.
                                                        if (!sosFormate.isEmpty() && sosFormate != "") {
                                                            for (Contact contact : list) {
                                                                SmsManager.getDefault().sendTextMessage(contact.getMobile(), null, sosFormate, null, null);
                                                            }
                                                        } else {
                                                            ErrorHandler.smsFormatError(getActivity());
                                                        }
                                                    }
                                                };


                                                // Devices with PHONE_TYPE_NONE get neither the SMS
                                                // task nor a call, only the "not supported" message.
                                                if (hasPhoneAbility()) {
                                                    emergencyTask.execute();

                                                    Intent callIntentGlobal = new Intent(android.content.Intent.ACTION_CALL);
                                                    // Example: lat 28.6 and lon 0.0 fail this test, so
                                                    // the call goes to the default number without asking
                                                    // the service for a nearer one.
                                                    if (lat != 0.0 && lon != 0.0) {
                                                        new AsyncTask<Void, Integer, String>() {
                                                            Intent callIntent = new Intent(android.content.Intent.ACTION_CALL);

                                                            @Override
                                                            protected void onPreExecute() {
                                                            }

                                                            @Override
                                                            protected String doInBackground(Void... params) {
                                                                // Runs off the main thread because it queries a
                                                                // remote service with the coordinates captured in
                                                                // onCreateView.
                                                                return new UtilServices().getNearestMaxCallLocation(lat, lon);
                                                            }

                                                            @SuppressLint("NewApi")
                                                            @Override
                                                            protected void onPostExecute(String s) {
                                                                Log.i("DISTANCE TO HOSPITAL ", "nerest call location " + s);

                                                                // "-1" means no nearby call location was found
                                                                if (s.trim().isEmpty() || ("-1".equals(s))) {
                                                                    // A blank reply, for example "  " after trimming,
                                                                    // gets the same default number as "-1".
                                                                    callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.max_sos_contact_number)));
                                                                } else {
                                                                    callIntent.setData(Uri.parse("tel:" + s));
                                                                }
                                                                // The call starts only after the lookup finishes, so
                                                                // dialling waits for the service reply.
                                                                startActivity(callIntent);
                                                            }
                                                        }.execute();
                                                    } else {
                                                        // Without a position fix there is nothing to look
                                                        // up, so the default number is dialled at once.
                                                        callIntentGlobal.setData(Uri.parse("tel:" + getResources().getString(R.string.max_sos_contact_number)));
                                                        startActivity(callIntentGlobal);
                                                    }


                                                } else {
                                                    ErrorHandler.showMsg(getActivity(), "SOS Not Supported", "Call and SMS facility not supported on your device!");
                                                }
                                            } else {
                                                // The offline path dials directly without checking
                                                // hasPhoneAbility.
                                                Intent callIntent = new Intent(android.content.Intent.ACTION_CALL);
                                                callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.max_sos_contact_number)));
                                                startActivity(callIntent);
                                            }
                                        }
                                    })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(R.drawable.ic_launcher)
                            .show();
                } catch (Exception e) {
                    // Any exception thrown while building or showing the dialog is printed and the
                    // click otherwise has no effect.
                    e.printStackTrace();
                }
            }
        });
        ImageView editProfile = (ImageView) findViewById(R.id.editAppUser);
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(getActivity(), AddMyProfile.class);


                RocqAnalytics.initialize(getActivity());
                RocqAnalytics.trackEvent("Edit profile", new ActionProperties("source", "User Dashboard"), Position.LEFT);
                FlurryAgent.logEvent("Edit Profile");
                if (Util.isNetworkAvailable(getActivity())) {
                    startActivity(myintent);
                } else {
                    ErrorHandler.networkFailedError(getActivity());
                }
            }
        });
    }

    /**
     * Runs after onStart on every return to the screen, so the saved city and the background task
     * with the header views are refreshed each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        String sp_my_city = sp.getString("sp_my_city", "");
        if (sp_my_city == null) {
            sp_my_city = "";
        }
        // An empty or missing city leaves the TextView's current text untouched instead of
        // blanking it.
        if (!sp_my_city.equals("")) {
            location.setText(sp_my_city);
        }

        // The task gets the header views and this fragment, so it needs them to come from the
        // current view.
        new AsyncTaskHandler.SetUserData(nameAndAge, profPic, location, locationImg, this).execute();
    }

    private View findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * Reads the radio type from TelephonyManager; any type except PHONE_TYPE_NONE counts as able
     * to call and text.
     */
    private boolean hasPhoneAbility() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Walks the providers in the order LocationManager returns them and keeps the first non-null
     * last known fix; if every provider returns null, or the list is empty, the result is null.
     * Passing true limits the search to enabled providers.
     */
    public static Location getLastLocation(Context context, boolean enabledProvidersOnly) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        List<String> providers = manager.getProviders(enabledProvidersOnly);
        for (String provider : providers) {
            location = manager.getLastKnownLocation(provider);
            if (location != null) {
                break;
            }
        }
        return location;
    }

    /**
     * Reverse-geocodes the coordinates stored in lat and lon, not a fresh fix, asking for at most
     * one result in English.
     */
    public String getCity(Activity activity) {
        String city = "";
        try {
            Geocoder geocoder = new Geocoder(activity, Locale.ENGLISH);
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            if (Geocoder.isPresent()) {
                MaxLog.d("GPS services   geocoder present");
                // Only the first address is used, and its locality becomes the city.
                if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null) {
                    Address returnAddress = addresses.get(0);
                    city = returnAddress.getLocality();
                } else {
                    MaxLog.i("No city in profile  " + city);
                }
                MaxLog.i("GPS services " + city);
            } else {
                MaxLog.i("GPS services geocoder not present");
            }
        } catch (IOException e) {
            MaxLog.e("GPS services ERROR " + e.getMessage());
        }
        return city;
    }

    /**
     * Shows a dialog built elsewhere; setDialog must be called before the fragment is shown,
     * because onCreateDialog returns whatever was stored.
     */
    @SuppressLint("ValidFragment")
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * Remains null until setDialog is called, and onCreateDialog then returns null.
         */
        private Dialog mDialog = null;

        public ErrorDialogFragment(){
            super();
        }

        // Set the dialog to display
        public void setDialog(Dialog dialog){
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    @Override
    public void onStart() {
        // Runs before onResume, so the text inspected by saveCurrentLocation is what the TextView
        // held before this start's onResume updates it.
        saveCurrentLocation();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the latest coordinates for other screens and shows the location icon only when the
     * location label has text.
     */
    private void saveCurrentLocation() {
        locationNow = CommonMethods.getLocation(getActivity());
        if (locationNow != null) {
            try {
                // Coordinates are stored as decimal strings, for example 12.97 becomes "12.97",
                // and a null location leaves earlier saved values in place.
                sp.saveString("sp_new_lat", "" + locationNow.getLatitude());
                sp.saveString("sp_new_lng", "" + locationNow.getLongitude());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String loc = null;
        try {
            loc = location.getText().toString().trim();

            Log.i("user location", "Location[" + loc + "]");
            // Whitespace-only text counts as empty because of the trim above, so the icon is
            // hidden but keeps its space in the layout.
            if (loc != null && !loc.isEmpty()) {
                locationImg.setVisibility(View.VISIBLE);
            } else {
                locationImg.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            Log.e("Error", "while  getting City from gps", e);
        }
    }
}
