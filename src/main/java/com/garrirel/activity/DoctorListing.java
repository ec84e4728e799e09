/*
 * Loads doctors for the hospital, speciality and name passed in the launching intent, sorts them
 * by the last word of the name and lists them with day-of-week checkbox filters. onCreate reads
 * the extras, wires the eight checkboxes with clicks disabled, starts LoadDoctors, and starts a
 * second task that keeps a progress layout visible until LoadDoctors has finished. LoadDoctors
 * fetches in the background, stores the result in the list field, and on the UI thread builds the
 * adapter and makes the checkboxes clickable. Each checkbox change goes to onCheckedChanged, which
 * keeps "All" and the single days exclusive, writes day ids into static Constants fields and calls
 * adapter.filter.
 */
package com.garrirel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dq.rocq.RocqAnalytics;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.DoctorsService;
import com.garrirel.Services.UserService;
import com.garrirel.customAdapters.CustomDoctorListAdapter;
import com.garrirel.model.AppUser;
import com.garrirel.model.Doctor;
import com.garrirel.model.DoctorDayTime;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This is the page for listing doctors
 */
public class DoctorListing extends BaseActivity1 implements CompoundButton.OnCheckedChangeListener {

    /**
     * The Custom Adapter for ListView
     */
    CustomDoctorListAdapter adapter;
    /**
     * All days CheckBox
     */
    private CheckBox dayAllCheckBox;

    /**
     * Monday CheckBox
     */
    private CheckBox dayMonCheckBox;

    /**
     * Tuesday CheckBox
     */
    private CheckBox dayTueCheckBox;

    /**
     * Wednesday CheckBox
     */
    private CheckBox dayWedCheckBox;

    /**
     * Thursday CheckBox
     */
    private CheckBox dayThuCheckBox;

    /**
     * Friday CheckBox
     */
    private CheckBox dayFriCheckBox;

    /**
     * Saturday CheckBox
     */
    private CheckBox daySatCheckBox;

    /**
     * Sunday CheckBox
     */
    private CheckBox daySunCheckBox;

    /**
     * Static, so it is shared across instances; onStop resets it to 0 each time this screen stops.
     */
    public static long HOSPOTAL_FILTER_ID = 0;
    /**
     * List of doctors to be shown on this page
     */
    List<Doctor> list = null;
    /**
     * A list view
     */
    private ListView lv1;

    /**
     * ID of the Selected Hospital
     */
    private long selectedHospitalId;

    /**
     * ID of the Selected Speciality
     */
    private long selectedSpecialityId;

    /**
     * Whether the FVT doctor list is shown
     */
    boolean isAllFvt = false;

    /**
     * List of Doctor Opening Days
     */
    List<DoctorDayTime> listDoctorDayHospital = new ArrayList<DoctorDayTime>();
    /**
     * Search text from the "name" extra; it is null when the extra is absent and is passed on as
     * is to the doctor query.
     */
    private String enteredName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.title_book_appointment));

        setContentView(R.layout.activity_doctor_listing);

        // START code for track via analytics..
        RocqAnalytics.initialize(this);
        RocqAnalytics.trackScreen("Doctor Listing Screen");
        // Missing hospital or speciality extras default to 0.
        selectedHospitalId = getIntent().getLongExtra("selectedHospitalId", 0L);
        selectedSpecialityId = getIntent().getLongExtra("selectedSpecialityId", 0L);
        enteredName = getIntent().getStringExtra("name");

        lv1 = (ListView) findViewById(R.id.doctList);
        dayAllCheckBox = (CheckBox) findViewById(R.id.checkBoxAll);
        // Checked before the listener is registered below, so no onCheckedChanged call runs while
        // adapter is still null.
        dayAllCheckBox.setChecked(true);
        dayMonCheckBox = (CheckBox) findViewById(R.id.checkBoxMon);
        dayTueCheckBox = (CheckBox) findViewById(R.id.checkBoxTue);
        dayWedCheckBox = (CheckBox) findViewById(R.id.checkBoxWed);
        dayThuCheckBox = (CheckBox) findViewById(R.id.checkBoxThu);
        dayFriCheckBox = (CheckBox) findViewById(R.id.checkBoxFri);
        daySatCheckBox = (CheckBox) findViewById(R.id.checkBoxSat);
        daySunCheckBox = (CheckBox) findViewById(R.id.checkBoxSun);

        dayAllCheckBox.setOnCheckedChangeListener(this);
        dayMonCheckBox.setOnCheckedChangeListener(this);
        dayTueCheckBox.setOnCheckedChangeListener(this);
        dayWedCheckBox.setOnCheckedChangeListener(this);
        dayThuCheckBox.setOnCheckedChangeListener(this);
        dayFriCheckBox.setOnCheckedChangeListener(this);
        daySatCheckBox.setOnCheckedChangeListener(this);
        daySunCheckBox.setOnCheckedChangeListener(this);

        // Day filters stay disabled until the doctor list is loaded
        dayAllCheckBox.setClickable(false);
        dayMonCheckBox.setClickable(false);
        dayTueCheckBox.setClickable(false);
        dayWedCheckBox.setClickable(false);
        dayThuCheckBox.setClickable(false);
        dayFriCheckBox.setClickable(false);
        daySatCheckBox.setClickable(false);
        daySunCheckBox.setClickable(false);


        // Records the first visible row on each scroll; the comparison branches take no action.
        lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mLastFirstVisibleItem < firstVisibleItem) {
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                }
                view.getChildAt(mLastFirstVisibleItem);
                // Stored so the next onScroll call compares against this position.
                mLastFirstVisibleItem = firstVisibleItem;
            }

        });

        // This constructor leaves LoadDoctors' activity null and its isAllFvt false, so the normal
        // doctor query path runs with this activity as context.
        LoadDoctors loadDoctorsTask = new LoadDoctors(selectedHospitalId, selectedSpecialityId, enteredName, this);

        // Started before the watcher below, which takes this task as its parameter and watches its
        // status.
        loadDoctorsTask.execute();
        final RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.pl);
        // Shows the progress layout until the loading task has finished
        new AsyncTask<AsyncTask, Integer, Boolean>() {

            // Runs on the UI thread before the polling starts, so the progress layout shows at
            // once.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                rl.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(AsyncTask... params) {
                // Polls every 100 ms until the loading task reports FINISHED, which AsyncTask sets
                // only after that task's onPostExecute has run, so the layout hides after the
                // adapter or the error message is in place; an interrupt is printed and polling
                // continues.
                if (params.length > 0) {
                    AsyncTask lsm = params[0];
                    while (lsm.getStatus() != AsyncTask.Status.FINISHED) {

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Back on the UI thread once polling ends.
                rl.setVisibility(View.GONE);
            }

        }.execute(loadDoctorsTask);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics screen tracking and the Flurry session start here and end in onStop.
        RocqAnalytics.startScreen(this);

        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the shared hospital filter whenever this screen leaves the foreground.
        HOSPOTAL_FILTER_ID = 0;
        RocqAnalytics.stopScreen(this);
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked on another box fires this listener again when that box's state changes, so
        // calls nest. Example: with All checked, checking Mon unchecks All, which runs a nested
        // call that writes the day ids and filters, then this outer call filters again. Checking
        // All unchecks every single day the same way.
        if (isChecked && (buttonView.getId() == R.id.checkBoxAll)) {
            dayMonCheckBox.setChecked(false);
            dayTueCheckBox.setChecked(false);
            dayWedCheckBox.setChecked(false);
            dayThuCheckBox.setChecked(false);
            dayFriCheckBox.setChecked(false);
            daySatCheckBox.setChecked(false);
            daySunCheckBox.setChecked(false);
        }
        if (isChecked && (buttonView.getId() == R.id.checkBoxMon))
            dayAllCheckBox.setChecked(false);

        if (isChecked && buttonView.getId() == R.id.checkBoxTue)
            dayAllCheckBox.setChecked(false);

        if (isChecked && buttonView.getId() == R.id.checkBoxWed)
            dayAllCheckBox.setChecked(false);

        if (isChecked && buttonView.getId() == R.id.checkBoxThu)
            dayAllCheckBox.setChecked(false);

        if (isChecked && buttonView.getId() == R.id.checkBoxFri)
            dayAllCheckBox.setChecked(false);


        if (isChecked && buttonView.getId() == R.id.checkBoxSat)
            dayAllCheckBox.setChecked(false);

        if (isChecked && buttonView.getId() == R.id.checkBoxSun)
            dayAllCheckBox.setChecked(false);

        // Forces All back on when no single day is checked. Example: unchecking the only checked
        // day re-checks All, whose nested call clears the days and filters with every id at 0;
        // unchecking All while no day is checked re-checks it at once.
        if (!dayMonCheckBox.isChecked())
            if (!dayTueCheckBox.isChecked())
                if (!dayWedCheckBox.isChecked())
                    if (!dayThuCheckBox.isChecked())
                        if (!dayFriCheckBox.isChecked())
                            if (!daySatCheckBox.isChecked())
                                if (!daySunCheckBox.isChecked())
                                    dayAllCheckBox.setChecked(true);

        // Each checked day stores its number, 1 for Monday through 7 for Sunday, and each
        // unchecked day stores 0, in both long and string form in static Constants fields readable
        // by other code.
        if (dayMonCheckBox.isChecked()) {
            Constants.MON_ID = 1L;
            Constants.MON = "" + 1;
        } else {
            Constants.MON_ID = 0L;
            Constants.MON = "" + 0;
        }
        if (dayTueCheckBox.isChecked()) {
            Constants.TUE_ID = 2L;
            Constants.TUE = "" + 2;
        } else {
            Constants.TUE_ID = 0L;
            Constants.TUE = "" + 0;
        }
        if (dayWedCheckBox.isChecked()) {
            Constants.WED_ID = 3L;
            Constants.WED = "" + 3;
        } else {
            Constants.WED_ID = 0L;
            Constants.WED = "" + 0;
        }
        if (dayThuCheckBox.isChecked()) {
            Constants.THU_ID = 4L;
            Constants.THU = "" + 4;
        } else {
            Constants.THU_ID = 0L;
            Constants.THU = "" + 0;
        }
        if (dayFriCheckBox.isChecked()) {
            Constants.FRI_ID = 5L;
            Constants.FRI = "" + 5;
        } else {
            Constants.FRI_ID = 0L;
            Constants.FRI = "" + 0;
        }
        if (daySatCheckBox.isChecked()) {
            Constants.SAT_ID = 6L;
            Constants.SAT = "" + 6;
        } else {
            Constants.SAT_ID = 0L;
            Constants.SAT = "" + 0;
        }
        if (daySunCheckBox.isChecked()) {
            Constants.SUN_ID = 7L;
            Constants.SUN = "" + 7;
        } else {
            Constants.SUN_ID = 0L;
            Constants.SUN = "" + 0;
        }
        DoctorDayTime dayTime = new DoctorDayTime();
        dayTime.setDayId(1L);
        dayTime.setHospitalId(selectedHospitalId);
        // Day ids go in the order Sun, Mon, Tue, Thu, Fri, Sat, Wed, then 0 and the selected
        // hospital id; this order must match filter's parameters. adapter is set only when the
        // load succeeds, and only then can the user click a checkbox.
        adapter.filter(Constants.SUN_ID, Constants.MON_ID, Constants.TUE_ID, Constants.THU_ID, Constants.FRI_ID,
                Constants.SAT_ID, Constants.WED_ID, 0L, selectedHospitalId);


    }

    /**
     * Raw Comparator that casts both arguments to Doctor, so sorting a list holding any other type
     * throws ClassCastException.
     */
    public class ContactsSorting implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Doctor temp_lhs = (Doctor) lhs;
            Doctor temp_rhs = (Doctor) rhs;


            String dfirst;
            // The non-greedy pattern removes every "(...)" group, and an unmatched "(" is left in
            // place. A null first name throws NullPointerException and aborts the sort. Example:
            // "Dr. Alpha Beta (ENT)" becomes "Dr. Alpha Beta", whose key is "Beta".
            if (temp_lhs.getFirstName().contains("(")) {
                dfirst = temp_lhs.getFirstName().replaceAll("\\(.*?\\)", "").trim();
            }
            else {
                dfirst = temp_lhs.getFirstName().trim();
            }


            String dsecond;
            if (temp_rhs.getFirstName().contains("("))
                dsecond = temp_rhs.getFirstName().replaceAll("\\(.*?\\)", "").trim();
            else
                dsecond = temp_rhs.getFirstName().trim();


            // Compare by the last word of the name, ignoring parenthesised parts
            int res = dfirst.substring(dfirst.lastIndexOf(" ") + 1, dfirst.length()).trim()
                    .compareToIgnoreCase(dsecond.substring(dsecond.lastIndexOf(" ") + 1, dsecond.length()).trim());
            // The substring after the last space holds no spaces, so this second comparison rarely
            // differs from the first; equal keys return 0, and because Collections.sort is stable
            // such doctors keep their fetched order.
            if (res == 0)
                res = dfirst.substring(dfirst.lastIndexOf(" ") + 1, dfirst.length()).compareToIgnoreCase(
                        dsecond.substring(dsecond.lastIndexOf(" ") + 1, dsecond.length()));
            return res;
        }

    }

    /**
     * This class is used to load the Doctor list.
     *
     */
    class LoadDoctors extends AsyncTask<Void, Integer, List<Doctor>> {

        Activity activity;
        boolean isOffline;
        /**
         * Hides the activity's own isAllFvt; only the two-argument constructor sets it, and the
         * other constructors leave it false.
         */
        boolean isAllFvt;
        private long selectedHospitalId;
        private long selectedSpecialityId;
        private String enteredName;
        /**
         * Set only by the constructor onCreate uses; the other constructors leave it null.
         */
        private Context context;

        /**
         * Favourites constructor: leaves hospital, speciality, name and context unset.
         */
        public LoadDoctors(Activity activity, boolean isAllFvt) {
            this.activity = activity;
            this.isAllFvt = isAllFvt;
        }

        /**
         * Leaves activity null, and a null activity is what the doctor query receives on this
         * path.
         */
        public LoadDoctors(long lselectedHospitalId, long lselectedSpecialityId, String enteredName,
                           Context context) {

            this.selectedHospitalId = lselectedHospitalId;
            this.selectedSpecialityId = lselectedSpecialityId;
            this.enteredName = enteredName;
            this.context = context;

        }

        /**
         * Sets activity but leaves context null.
         */
        public LoadDoctors(Activity activity, long selectedHospitalId, long selectedSpecialityId, String enteredName) {
            this.activity = activity;
            this.selectedHospitalId = selectedHospitalId;
            this.selectedSpecialityId = selectedSpecialityId;
            this.enteredName = enteredName;
        }

        @Override
        protected List<Doctor> doInBackground(Void... arg0) {
            // The result is written to the activity's list field, not to a local. If the service
            // throws, the exception is printed and the field's earlier value is returned, which is
            // null on the first load, so onPostExecute shows the network error.
            try {
                DoctorsService doctorsService = new DoctorsService();


                // Favourites path: uses the cached Constants.appUser when present, otherwise loads
                // the user with the activity from the two-argument constructor.
                if (isAllFvt) {
                    AppUser user;
                    if (Constants.appUser != null) {
                        user = Constants.appUser;
                    } else {
                        user = new UserService().getAppUser(activity);
                    }
                    list = doctorsService.getFvtDoctors(user.getAppUserId());
                } else {
                    list = doctorsService.getDoctors(this.enteredName, this.selectedHospitalId, this.selectedSpecialityId, this.context, this.activity);
                }


            } catch (Exception e) {

                e.printStackTrace();

            }
            return list;
        }

        /**
         * Runs on the UI thread. A null list shows the network error and leaves the filters
         * unclickable. A non-null list is sorted, placed in a new adapter and the filters are
         * enabled.
         */
        @Override
        protected void onPostExecute(List<Doctor> list) {
            super.onPostExecute(list);
            if(list!=null) {
                LinearLayout layout = (LinearLayout) findViewById(R.id.noDoctorFoundMsg);

                // On the favourites path the no-doctor message is left as it is, even for an empty
                // list.
                if (isAllFvt) {
                    Collections.sort(list, new ContactsSorting());
                    adapter = new CustomDoctorListAdapter(DoctorListing.this, list, isAllFvt);
                    lv1.setAdapter(adapter);
                } else {
                    // sorting candidate list
                    Collections.sort(list, new ContactsSorting());
                    adapter = new CustomDoctorListAdapter(DoctorListing.this, list, null, selectedHospitalId);
                    lv1.setAdapter(adapter);


                    // An empty result shows the no-doctor message and its search-again button.
                    if (list.size() <= 0) {
                        layout.setVisibility(View.VISIBLE);
                        Button searchAgain = (Button) findViewById(R.id.searchAgain);
                        searchAgain.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Closes this screen so the user returns to the previous one to
                                // search again.
                                finish();

                            }
                        });
                    } else {
                        layout.setVisibility(View.INVISIBLE);
                    }

                }
                // Filters become usable only here, after adapter has been assigned above.
                dayAllCheckBox.setClickable(true);
                dayMonCheckBox.setClickable(true);
                dayTueCheckBox.setClickable(true);
                dayWedCheckBox.setClickable(true);
                dayThuCheckBox.setClickable(true);
                dayFriCheckBox.setClickable(true);
                daySatCheckBox.setClickable(true);
                daySunCheckBox.setClickable(true);
            } else {
                // Reached only when doInBackground returned null, for example after a service
                // exception on the first load.
                ErrorHandler.networkFailedError(DoctorListing.this);
            }
        }
    }
}
