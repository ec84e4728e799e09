/*
 * Lets the user pick an appointment day from a month calendar, for either a doctor booking or a
 * PHP booking held in one Appointment object. onCreate reads the ids from the launching Intent,
 * starts a hospital spinner loader and waits for it before showing the content; choosing a
 * hospital reloads the shown month. Each month load fetches day slots in the background, then
 * posts a status request through VolleyHelper; its reply, through requestCompleted or
 * requestEndedWithError, lets drawMonth build a GridCellAdapter from the month, year, slots and
 * date parked in the final* fields. GridCellAdapter turns the month into weekday headers plus day
 * cells coloured by slot availability, and a tapped day is stored in the booking and in shared
 * preferences before the next booking screen opens. onResume reads that stored date back to redraw
 * its month with the day highlighted.
 */
package com.garrirel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.DoctorsService;
import com.garrirel.Services.PhpServices;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.Appointment;
import com.garrirel.model.DateSlots;
import com.garrirel.model.DateTimeSlots;
import com.garrirel.model.Doctor;
import com.garrirel.model.MapModel;
import com.garrirel.model.PHP;
import com.garrirel.model.PagerModelDoctorProfileTiming;
import com.garrirel.model.PractoStatusModel;
import com.garrirel.network.VolleyHelper;
import com.garrirel.network.VolleyInterface;
import com.garrirel.util.CommonMethods;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.MyGridView;
import com.garrirel.util.NDSpinner;
import com.garrirel.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BookAppointmentSelectDate is activity class calendar used for make appointment.
 *
 * @see BaseActivity1
 *
 */

public class BookAppointmentSelectDate extends BaseActivity1 implements VolleyInterface{

    private static final String tag = "BookAppointmentSelectDate";
    private TextView currentMonth;
    private ScrollView mainDiv;
    private ImageView prevMonth;
    private ImageView nextMonth;
    private MyGridView calendarView;
    private GridCellAdapter adapter;
    private Calendar _calendar;
    private NDSpinner hospitalDropDown;
    private RelativeLayout pl;
    /**
     * Ids of the chosen doctor, speciality and hospital; 0 when the Intent did not supply them.
     */
    private long doctorId, specialityId, hospitalId;
    /**
     * Shown month, 1-based (1 to 12), and its year; the arrow buttons and onResume change them,
     * and the hospital listener reloads whatever they hold.
     */
    private int month, year;
    private ImageView isFavourites;
    /**
     * Markers written into each cell string so getView can tell days of the shown month from
     * filler days of the neighbouring months.
     */
    private String VISIBLE = "VISIBLE", INVISIBLE = "INVISIBLE";
    private Appointment booking = null;
    private Doctor doctor;
    private static final String dateTemplate = "MMMM yyyy";
    /**
     * Slot map of the last drawn month, assigned by the GridCellAdapter constructor.
     */
    private Map<Integer, DateSlots> dateMap;
    private SharedPreferences sp;
    /**
     * False during the first load, when the full-screen pl layout already covers the screen; set
     * true once hospitals have loaded so later month loads show a progress dialog.
     */
    private boolean showDateLoader = false;
    private TextView name, designation, discription, phpName;
    /**
     * Stays true until a doctor card is filled or a PHP booking is set up; the startup task shows
     * the loading error while it is still true.
     */
    private boolean isDoctorRequiredOrNull = true;
    private LinearLayout ifPhp, ifNotPhp;
    private TextView doctor_price;
    /**
     * AGE_CHECK from the Intent, passed unchanged to the next booking screen.
     */
    private int age_check = 0 ,parentPage=0;
    /**
     * Makes the move to the doctor's own hospital happen only once, on the first selection.
     */
    boolean isHospitalChanged = false;


    /**
     * This method is called when the activity is starting.
     * And it initializes the activity objects.
     *
     * @param savedInstanceState
     *            Bundle object
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Setting Title
        setToolbarTitle(getString(R.string.title_book_appointment));
        // Initializing
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_appointment_select_date);
        RocqAnalytics.initialize(this);
        RocqAnalytics.trackScreen("Book Appointment Select Date Screen");
        // An earlier screen recorded in bookAppointmentDateActivity is finished and this instance
        // takes its place, so opening the screen again closes the stale one.
        if (bookAppointmentDateActivity != null) {
            bookAppointmentDateActivity.finish();
            bookAppointmentDateActivity = null;
        }

        bookAppointmentDateActivity = this;

        /**
         * Shared Pref
         */
        sp = getSharedPreferences(Constants.SHARED_PREF_PKG, MODE_PRIVATE);
        // Position 0 is stored so the first onResume, which follows onCreate, selects the first
        // hospital and then resets the key to -1.
        sp.edit().putInt(Constants.SP_SELECTED_HOSPITAL, 0).commit();

        ifPhp = (LinearLayout) findViewById(R.id.ifPhp);
        ifNotPhp = (LinearLayout) findViewById(R.id.ifNotPhp);
        doctor_price = (TextView) findViewById(R.id.doc_price);

        Intent i1 = getIntent();

        final AsyncTaskHandler.LoadSpinnerMap hospitalLoader;
         // Getting value from previous activity
        // hospitalId and doctorId .
        final Bundle extras = i1.getExtras();
        if (extras != null) {
            // Bundle.getLong yields 0 for an absent key, so a missing hospitalId leaves 0, which
            // means no hospital is set on a new booking.
            Long h = extras.getLong("hospitalId");
            hospitalId = (h == null) ? 0 : h;
            // A non-zero hospital filter from DoctorListing overrides the Intent value; onStop
            // clears that filter again.
            if(DoctorListing.HOSPOTAL_FILTER_ID != 0) {
                hospitalId = DoctorListing.HOSPOTAL_FILTER_ID;
            }
            Long d = extras.getLong("doctorId");
            doctorId = (d == null) ? 0 : d;
            doctor = (Doctor) extras.getSerializable("doctor");
            // Only the doctor's first speciality is used for fees, slots and profile lookups; a
            // doctor with no specialities leaves specialityId at 0.
            if (null != doctor && doctor.getSpecialites().size() > 0) {
                specialityId = doctor.getSpecialites().get(0).getId();
            }
            age_check = extras.getInt("AGE_CHECK", 0);

        }
        // A booking passed in by the caller wins over the separate extras: its ids are copied back
        // into the fields, otherwise a new Appointment is built from them.
        booking = (Appointment) getIntent().getSerializableExtra("booking");
        if (booking == null) {
            booking = new Appointment();
            if (hospitalId != 0)
                booking.setHospitalId(hospitalId);
            booking.setDoctorId(doctorId);
            booking.setSpecialityId(specialityId);
            booking.setDoctor(doctor);
        } else {
            hospitalId = booking.getHospitalId();
            doctorId = booking.getDoctorId();
            specialityId = booking.getSpecialityId();
        }
        findViewById(R.id.dateDiv).setVisibility(View.VISIBLE);
        pl = (RelativeLayout) findViewById(R.id.pl);
        mainDiv = (ScrollView) findViewById(R.id.mainDiv);

        // Spinners
        hospitalDropDown = (NDSpinner) findViewById(R.id.hospital_dropdown);
        // For a PHP booking the doctor card is hidden, hospitals are loaded by PHP id, and
        // isDoctorRequiredOrNull is cleared because no doctor is needed.
        if (booking.isPhp()) {
            ifPhp.setVisibility(View.VISIBLE);
            ifNotPhp.setVisibility(View.GONE);
            // The amount is rounded to whole rupees for the label, e.g. 1499.5 becomes 1500.
            int phpAmount1 = (int)(Math.round(booking.getAmount()));
            phpName = (TextView) findViewById(R.id.phpName);
            phpName.setText(booking.getPhpName() + "\n(" + (Constants.MALE == booking.getPhpGender() ? "Male" : "Female") + " ₹ "+phpAmount1+")");
            isDoctorRequiredOrNull = false;
            hospitalLoader = new AsyncTaskHandler.LoadSpinnerMap(hospitalDropDown, this, booking.getPhpId(),
                                    booking.getHospitalId(), Constants.SPINNER_FLAGE_HOSPITAL_BY_PHP_PLANS);
        } else {
            // For a doctor booking hospitals are loaded by doctor, speciality and hospital id, and
            // initDoctorDetails fills the card when the booking carries a Doctor.
            hospitalLoader = new AsyncTaskHandler.LoadSpinnerMap(hospitalDropDown, this, doctorId, specialityId, hospitalId,
                            Constants.SPINNER_FLAGE_HOSPITAL_BY_DOCTOR);
            initDoctorDetails(booking);
            ifPhp.setVisibility(View.GONE);
            ifNotPhp.setVisibility(View.VISIBLE);

            // Only when fromAdapter is true is the doctor fetched again; that fetch then moves the
            // dropdown to the doctor's hospital.
            if (getIntent().hasExtra("fromAdapter")) {
                if (getIntent().getBooleanExtra("fromAdapter", false))
                    getDoctorDetailTask();
            }

        }

        // Each selection copies the hospital id and name into the booking and the hospitalId
        // field, reloads the month on screen and refreshes the price; any exception is printed and
        // the rest of the step skipped.
        hospitalDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    Log.e("==item selected==",position+"");
                    final MapModel sm = (MapModel) hospitalDropDown.getSelectedItem();
                    booking.setHospitalId(sm.getId());
                    booking.setHospitalName(sm.getMsg());
                    hospitalId = sm.getId();
                    doctorId = booking.getDoctorId();


                    // month and year are the fields, so changing hospital keeps the month
                    // currently shown rather than returning to today's month.
                    setGridCellAdapterToDate(month, year).execute();

                    // Once per activity, for a doctor booking, the selection moves to the doctor's
                    // preferred hospital; that setSelection can fire this listener again, and
                    // isHospitalChanged keeps the move from repeating.
                    if(isHospitalChanged==false && !booking.isPhp()){
                    hospitalDropDown.setSelection(getSelectedPagePosition(doctor.getPagerModelDoctorProfileTimingList()));
                    isHospitalChanged=true;
                    }

                    // A PHP booking's price and time slot depend on the hospital, so the plan is
                    // fetched again for the new hospitalId behind a dialog the user cannot cancel.
                    if (booking.isPhp()) {
                        new AsyncTask<Long, Integer, PHP>() {

                            ProgressDialog progressBar;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                progressBar = new ProgressDialog(BookAppointmentSelectDate.this);
                                progressBar.setCancelable(false);
                                progressBar.setMessage("Loading Data......");
                                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressBar.setCanceledOnTouchOutside(false);
                                progressBar.show();
                            }

                            @Override
                            protected PHP doInBackground(Long... params) {
                                PhpServices pService = new PhpServices();
                                // params[0] is the PHP id handed to execute below.
                                return pService.getPhpByPhpId(params[0], hospitalId);
                            }

                            @Override
                            protected void onPostExecute(PHP result) {
                                super.onPostExecute(result);
                                // Prices are keyed by Constants.MALE and Constants.FEMALE so the
                                // booking can pick the amount for its PHP gender and keep the
                                // whole map through setPriceByGender.
                                Map<Integer, Double> map = new HashMap<Integer, Double>();
                                Log.e("==php asyc==",result.toString());
                                map.put(Constants.MALE, result.getMaleAmount());
                                map.put(Constants.FEMALE, result.getFemaleAmount());
                                progressBar.dismiss();
                                // The booking's gender selects the entry, e.g. a female booking
                                // takes result.getFemaleAmount().
                                double amount = map.get(booking.getPhpGender());
                                booking.setAmount(amount);
                                int phpAmount1 = (int) (Math.round(booking.getAmount()));
                                booking.setPriceByGender(map);
                                // The plan carries a single time slot, so it becomes both the
                                // start and the end of the booking's slot.
                                DateTimeSlots slotsTime = new DateTimeSlots();
                                slotsTime.setTimeStart(result.getTimeSlot());
                                slotsTime.setTimeEnd(result.getTimeSlot());
                                booking.setTimeSlot(slotsTime);
                                phpName.setText(booking.getPhpName() + "\n(" + (Constants.MALE == booking.getPhpGender() ? "Male" : "Female") + " ₹ " + phpAmount1 + ")");

                            }
                        }.execute(booking.getPhpId());
                    } else {
                        // setPrice fetches the fee for the new hospital in the background and
                        // writes it to doc_price.
                        setPrice(doctor_price, booking);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Calendar //
        _calendar = Calendar.getInstance(Locale.getDefault());

        // Adding calendar days to array list
        month = _calendar.get(Calendar.MONTH) + 1;
        // month is kept 1-based while Calendar.MONTH counts from 0, which is why one was added
        // above.
        year = _calendar.get(Calendar.YEAR);
        Log.d(tag, "Calendar Instance:= " + "Month: " + month + " " + "Year: " + year);

        // Getting reference to previous Month Image Button (prevMonth)
        prevMonth = (ImageView) this.findViewById(R.id.prevMonth);

        // Setting OnClick event listener for the Previous Month Button
        prevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Util.isNetworkAvailable(BookAppointmentSelectDate.this)) {
                    // Stepping back from January wraps to December of the previous year, e.g.
                    // month 1 of year Y becomes month 12 of Y-1; setGridCellAdapterToDate hides
                    // this arrow once the current month is reached.
                    if (month <= 1) {
                        month = 12;
                        year--;
                    } else {
                        month--;
                    }
                    Log.d(tag, "Prev month" + month + " Year: " + year);
                    setGridCellAdapterToDate(month, year).execute();
                } else
                    ErrorHandler.networkFailedError(BookAppointmentSelectDate.this);

            }
        });

        // find textview against currentMonth
        currentMonth = (TextView) this.findViewById(R.id.currentMonth);

        // Set the Month in textview
        currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));

        // Getting reference to the Next Month button
        nextMonth = (ImageView) this.findViewById(R.id.nextMonth);

        // Setting click event listener for the next month button
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.isNetworkAvailable(BookAppointmentSelectDate.this)) {
                    // After December the month wraps to January of the next year; for the 1-based
                    // range month > 11 is the same test as month == 12.
                    if (month > 11) {
                        month = 1;
                        year++;
                    } else {
                        month++;
                    }
                    Log.d(tag, "Setting Next Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
                    try {
                        setGridCellAdapterToDate(month, year).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    ErrorHandler.networkFailedError(BookAppointmentSelectDate.this);
            }
        });

        // Find Grid view against calendarView
        calendarView = (MyGridView) this.findViewById(R.id.calendar);

        //doctor profile
        ImageView docProf = (ImageView) findViewById(R.id.toDoctor);
        // Opens DoctorProfile with the current ids and the date-screen source; it starts only when
        // the network is up and the doctor has a speciality, otherwise the network error is shown.
        // The result for request code 102 reaches onActivityResult, which only calls super.
        docProf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookAppointmentSelectDate.this, DoctorProfile.class);
                intent.putExtra("doctorId", doctorId);
                intent.putExtra("hospitalId", hospitalId);
                intent.putExtra(Constants.DR_PROFILE_PAGE_SOURCE, Constants.DR_PROFILE_FROM_DATE_SCREEN);
                RocqAnalytics.initialize(BookAppointmentSelectDate.this);
                RocqAnalytics.trackEvent("doctor profile", new ActionProperties("source", "Select Appointment date"), Position.CENTER);
                FlurryAgent.logEvent("doctor profile");
                if (Util.isNetworkAvailable(BookAppointmentSelectDate.this) && doctor.getSpecialites() != null
                        && doctor.getSpecialites().size() > 0) {
                    intent.putExtra("specialityId", doctor.getSpecialites().get(0).getId());
                    startActivityForResult(intent, 102);
                } else {
                    ErrorHandler.networkFailedError(BookAppointmentSelectDate.this);
                }
            }
        });

        // The loader is started before the waiting task so that task has a running task to poll.
        hospitalLoader.execute();
        // Keeps pl shown and the content hidden until hospitalLoader finishes, polling its status
        // every 100 ms on a background thread; only Status.FINISHED ends the loop.
        new AsyncTask<AsyncTask, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pl.setVisibility(View.VISIBLE);
                mainDiv.setVisibility(View.GONE);
            }

            @Override
            protected Boolean doInBackground(AsyncTask[] params) {
                AsyncTask at1 = params[0];
                while (at1 == null || at1.getStatus() != Status.FINISHED) {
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
                Log.e("==hospital loader==",result.toString());

                // Content appears only when a doctor or PHP booking was set up and the dropdown
                // holds at least one hospital; showDateLoader is then turned on. Otherwise the
                // loading error is shown and pl stays visible.
                if (!isDoctorRequiredOrNull && hospitalDropDown.getAdapter().getCount() > 0) {
                    pl.setVisibility(View.GONE);
                    mainDiv.setVisibility(View.VISIBLE);
                    showDateLoader = true;

                } else {
                    ErrorHandler.dataLoadingFailed(BookAppointmentSelectDate.this);
                }
            }
        }.execute(hospitalLoader);

    }

    /**
     * Fills the doctor card from the booking's Doctor and copies the first and last name, joined
     * by a space, into the booking; a missing Doctor leaves the card empty and
     * isDoctorRequiredOrNull true.
     */
    private void initDoctorDetails(Appointment book) {
        name = (TextView) this.findViewById(R.id.doctorName);
        designation = (TextView) this.findViewById(R.id.designation);
        discription = (TextView) this.findViewById(R.id.discription);

        Doctor doctor = book.getDoctor();
        if (doctor != null) {
            isDoctorRequiredOrNull = false;
            String doctorName = doctor.getFirstName() + " " + doctor.getLastName();
            name.setText(doctorName);
            book.setDoctorName(doctorName);
            book.setDoctor(doctor);
            designation.setText(doctor.getDesignation() + " (" + doctor.getDepartment() + ")");
            discription.setText(doctor.getDescription());
            ImageView profPic = (ImageView) this.findViewById(R.id.doctorPic);
            // The image path is joined to Constants.base_domain and shown as a 90 by 90 round
            // image.
            Util.setBmpRound(Constants.base_domain + doctor.getDoctorImageMedium(), profPic, 90, 90);

            if (doctor.isFvt()) {
                isFavourites = (ImageView) this.findViewById(R.id.isFavourites);
                isFavourites.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only when both dates fall in the same year and on the same day of that year in
     * the default time zone; a null date gives false.
     */
    public boolean isSameDay(Date date1, Date date2) {
        boolean result = false;

        if (date1 != null && date2 != null) {

            Calendar pickedDateCal = Calendar.getInstance();
            pickedDateCal.setTime(date1);

            Calendar availableLimitDateCal = Calendar.getInstance();
            availableLimitDateCal.setTime(date2);

            if (pickedDateCal.get(Calendar.YEAR) == availableLimitDateCal.get(Calendar.YEAR)) {
                if (pickedDateCal.get(Calendar.DAY_OF_YEAR) == availableLimitDateCal.get(Calendar.DAY_OF_YEAR)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Loads a month without a date to highlight.
     */
    private AsyncTask<Void, Integer, Map<Integer, DateSlots>> setGridCellAdapterToDate(int month, int year) {
        return setGridCellAdapterToDate(month, year, null);
    }

    /**
     * Sets the previous-month arrow for the requested month and returns a task that has not been
     * started, so callers must call execute(). The task fetches the month's slots and hands them,
     * with month, year and date, to checkPractoStatus; the grid is drawn only after that request's
     * reply.
     */
    private AsyncTask<Void, Integer, Map<Integer, DateSlots>> setGridCellAdapterToDate(final int month, final int year,
            final Date date) {
        Calendar calNow = Calendar.getInstance();
        Date now = new Date();
        calNow.setTime(now);
        now = calNow.getTime();
        // months up to the current one have no previous month to go to
        if (year <= calNow.get(Calendar.YEAR) && (year != calNow.get(Calendar.YEAR) || month <= calNow.get(Calendar.MONTH) + 1)) {
            // With today in month 6, month 6 or 5 of this year, or any month of an earlier year,
            // hides the arrow, while month 7 shows it.
            prevMonth.setVisibility(View.INVISIBLE);
        } else {
            prevMonth.setVisibility(View.VISIBLE);
        }

        return new AsyncTask<Void, Integer, Map<Integer, DateSlots>>() {
            ProgressDialog progressBar;

            @Override
            protected void onPreExecute() {
                progressBar = new ProgressDialog(BookAppointmentSelectDate.this);
                progressBar.setCancelable(false);
                progressBar.setMessage("Loading Data......");
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressBar.setCanceledOnTouchOutside(false);
                // The dialog is shown only after hospitals have loaded; during the first load pl
                // stands in for it.
                if (showDateLoader)
                    progressBar.show();
                super.onPreExecute();
            }

            @Override
            protected Map<Integer, DateSlots> doInBackground(Void... params) {
                Map<Integer, DateSlots> result;
                // A PHP booking gets the slot list for its plan and hospital and turns it into a
                // day-keyed map with DateSlots.getDayDateMap; a doctor booking gets such a map
                // from DoctorsService directly. The PHP branch reads the hospital from booking,
                // the doctor branch from the hospitalId field; the hospital listener sets both to
                // the same id.
                if (booking.isPhp()) {
                    PhpServices service = new PhpServices();
                    List<DateSlots> allDateSlots = service.getDateslotsByPhpAndHospitalIdAndMonthId(year, month,
                            booking.getPhpId(), booking.getHospitalId());
                    result = DateSlots.getDayDateMap(allDateSlots);
                } else {
                    DoctorsService dService = new DoctorsService();
                    result = dService.getDayDateSoltMapByMonthDocIdAndHospitalId(year, month, doctorId, hospitalId);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Map<Integer, DateSlots> result) {
                super.onPostExecute(result);
                Log.e("==date==book=",result.toString());
                // The dismiss is guarded by isShowing because the dialog is not shown during the
                // first load; a failing dismiss is only printed.
                if (progressBar.isShowing())
                    try {
                        progressBar.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                checkPractoStatus(month, year, result, date);

            }
        };
    }

    /**
     * Parks month, year, slots and date in the final* fields, because the Volley callbacks receive
     * only the response text and request code, then posts the doctor, hospital and speciality ids
     * as sgid, hid and spid with request code 0.
     */
    void checkPractoStatus(final int month, final int year, Map<Integer, DateSlots> result, Date date) {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("sgid", String.valueOf(doctorId));
        params.put("hid", String.valueOf(hospitalId));
        params.put("spid", String.valueOf(specialityId));

        finalMonth = month;
        finalYear = year;
        finalResult = result;
        finalDate = date;
        VolleyHelper.postRequestVolley(BookAppointmentSelectDate.this, Constants.CHECK_PRACTO_STATUS, params, 0, "");

    }

    @Override
    public void requestStarted(int requestCode) {
    }

    /**
     * Last parsed status reply; practoDialog reads the ids in its output.
     */
    PractoStatusModel model;
    /**
     * firstOpen counts SUCCESS replies so the web view opens only on the first; firstError counts
     * unrecognised replies so the retry message appears only once.
     */
    int firstOpen = 0, firstError = 0;
    /**
     * Month (1-based), year, slots and highlight date from the latest checkPractoStatus call,
     * which drawMonth builds the adapter from; each new load overwrites them before its reply
     * arrives.
     */
    int finalMonth = 0, finalYear = 0;
    Map<Integer, DateSlots> finalResult = null;
    Date finalDate = null;

    /**
     * Parses the JSON reply with Gson into PractoStatusModel and branches on its result text,
     * compared without regard to case.
     */
    @Override
    public void requestCompleted(String response, int requestCode) {
        Log.e("==response==practo==",response.toString());
        Gson gson = new Gson();
        model = gson.fromJson(response, PractoStatusModel.class);
        String aa = gson.toJson(model);
        Log.e("==prac model==",aa);
        String res = model.result;
        Log.e("==result==",res);
        // On SUCCESS the web view activity opens the first time, given the ids from the reply, and
        // the month is then drawn with an empty slot map, so every day of it appears gray and
        // cannot be tapped.
        if (res.equalsIgnoreCase("SUCCESS")) {
            Log.e("==sucess",res);

            Log.e("==firstopen==",firstOpen+"" );
            if (firstOpen == 0) {
                if (Util.isNetworkAvailable(BookAppointmentSelectDate.this)) {
                    Intent intent = new Intent(BookAppointmentSelectDate.this, PractoWebView.class);
                    intent.putExtra("qikid", model.output.practoQikwellId);
                    intent.putExtra("hospitalid", model.output.practoHospId);
                    startActivity(intent);
                } else {
                    ErrorHandler.networkFailedError(BookAppointmentSelectDate.this);
                }
            }
            firstOpen++;
            finalResult = new HashMap<Integer, DateSlots>();
            drawMonth();

        } else if (res.equalsIgnoreCase("fail")) {
            // On fail the month is drawn with the slots fetched for it.
            Log.e("==fail",res);
            drawMonth();

        } else {
            Log.e("==else",res);
            // Any other result draws nothing; the message with a back action appears only for the
            // first such reply.
            if (firstError == 0) {
                CommonMethods.showMsgWithBack(BookAppointmentSelectDate.this, getString(R.string.app_name),
                        "Please Try Again");
            }
            firstError++;
        }


    }

    /**
     * Asks in a yes/no dialog whether to continue in PractoWebView; yes opens it with the ids from
     * model, so model must already hold a reply. Both buttons close the dialog first.
     */
    void practoDialog() {
        try {

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.parcto_dialog);
            dialog.setTitle(R.string.app_name);
            TextView tSubject = (TextView) dialog.findViewById(R.id.textDialog);
            tSubject.setText("Would you like to book a doctor by Practo ?");
            dialog.show();
            Button declineButton = (Button) dialog.findViewById(R.id.no_btn);
            declineButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button yesButton = (Button) dialog.findViewById(R.id.yes_btn);
            yesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (Util.isNetworkAvailable(BookAppointmentSelectDate.this)) {
                        Intent intent = new Intent(BookAppointmentSelectDate.this, PractoWebView.class);
                        intent.putExtra("qikid", model.output.practoQikwellId);
                        intent.putExtra("hospitalid", model.output.practoHospId);
                        startActivity(intent);
                    } else {
                        ErrorHandler.networkFailedError(BookAppointmentSelectDate.this);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void requestEndedWithError(VolleyError error, int requestCode) {
        // Without the status the month is drawn from its slots, as on a "fail" reply.
        drawMonth();
    }

    /** Draws finalResult's month in the calendar grid and names it in the header. */
    private void drawMonth() {
        // The adapter constructor also stores finalResult in dateMap and in the booking's day slot
        // map.
        adapter = new GridCellAdapter(getApplicationContext(), R.id.calendar_day_gridcell, finalMonth, finalYear,
                finalResult, finalDate);
        // _calendar.set takes a 0-based month, so the 1-based month field is lowered by one
        // before the header text is refreshed. Day 1 keeps a shorter month from rolling over.
        _calendar.set(year, month - 1, 1);
        currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
        // A fresh adapter is set on every draw, so the highlight held in the previous adapter's
        // preView does not carry over.
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);
    }

    /**
     * Restores state saved before the user left: a pending hospital position and a pending
     * selected date, each cleared after use so it applies once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // -1 means nothing is pending; onCreate stores 0, so the first resume selects the first
        // hospital.
        int id = sp.getInt(Constants.SP_SELECTED_HOSPITAL, -1);
        if (id >= 0) {
            hospitalDropDown.setSelection(id);
            sp.edit().putInt(Constants.SP_SELECTED_HOSPITAL, -1).commit();
        }
        Date date = null;
        // A day tap saves this date just before the next screen opens; an empty string means none
        // is pending.
        String dateStr = sp.getString(Constants.SP_SELECTED_DATE, "");
        Log.i("Date for sp", "[" + dateStr + "] Bookingdate[" + booking.getBookingDate() + "]");
        if (!dateStr.isEmpty()) {
            try {
                // On a parse failure date stays null and nothing is redrawn.
                date = Constants.SP_DATE_FORMATER.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.getTime();
                // The month and year fields move to the saved date so the arrows continue from it,
                // e.g. a saved day in March sets month to 3.
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1;

                Log.i("WHAT IS FINAL DATE IN RESUME", "[" + cal.getTime() + "] year[" + year + "-]" + month);
                // Passing the date lets getView highlight that day and set it on the booking
                // again.
                setGridCellAdapterToDate(month, year, cal.getTime()).execute();
                // Writing null removes the key, so the next resume reads the default empty string.
                sp.edit().putString(Constants.SP_SELECTED_DATE, null).commit();
            }

        }
    }

    /**
     * Lays out one month as a flat list of strings for a seven-column grid: seven weekday headers,
     * then cells of the form day-marker-MonthName-year for trailing days of the previous month,
     * the month itself and leading days of the next. getView turns each string into a coloured
     * button and handles taps on it.
     */
    public class GridCellAdapter extends BaseAdapter implements View.OnClickListener {
        private static final String tag = "GridCellAdapter";
        private final Context _context;

        /**
         * Header labels and cell strings in display order; getCount and getItem read this list, so
         * the count includes the seven headers.
         */
        private final List<String> list;
        /**
         * Added to the first trailing day so the trailing range ends on the previous month's last
         * day.
         */
        private static final int DAY_OFFSET = 1;
        private final String[] weekdays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
        private final String[] months = { "January", "February", "March", "April", "May", "June", "July", "August",
                "September", "October", "November", "December" };
        /**
         * February is listed with 28 days; printMonth adds the leap day.
         */
        private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        private int daysInMonth;
        private int currentDayOfMonth;
        private int currentWeekDay;
        private TextView num_events_per_day;
        private final HashMap<String, Integer> eventsPerMonthMap;
        private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        private Button gridcell;

        /**
         * Slots keyed by day of month; a day with no entry is drawn gray.
         */
        private Map<Integer, DateSlots> dayDateSlotMap;
        private Date selectedDate;
        /**
         * Row of the highlighted day, returned to green when another day is chosen.
         */
        View preView = null ;

        public GridCellAdapter(Context context, int textViewResourceId, int month, int year,
                Map<Integer, DateSlots> dayDateSlotMap, final Date selectedDate) {
            super();
            this._context = context;
            // The slot map is shared with the activity's dateMap and the booking before any cell
            // is built.
            dateMap = dayDateSlotMap;
            this.selectedDate = selectedDate;
            this.dayDateSlotMap = dayDateSlotMap;
            booking.setDaySlotMap(this.dayDateSlotMap);
            // Headers start on Sunday, matching the DAY_OF_WEEK - 1 filler count in printMonth.
            this.list = new ArrayList<String>();
            list.add("SU");
            list.add("MO");
            list.add("TU");
            list.add("WE");
            list.add("TH");
            list.add("FR");
            list.add("SA");
            MaxLog.d("==> Passed in Date FOR Month: " + month + " Year: " + year);
            Calendar calendar = Calendar.getInstance();
            setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
            setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
            MaxLog.d("New Calendar:= " + calendar.getTime().toString());
            MaxLog.d("CurrentDayOfWeek :" + getCurrentWeekDay());
            MaxLog.d("CurrentDayOfMonth :" + getCurrentDayOfMonth());
            // printMonth must run after the headers are added, because the padding it appends
            // depends on the list length.
            printMonth(month, year);
            eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);
        }


        // Get a month name in String
        private String getMonthAsString(int i) {
            return months[i];
        }

        // Get a week day in String
        private String getWeekDayAsString(int i) {
            return weekdays[i];
        }

        private int getNumberOfDaysOfMonth(int monthIndex) {
            return daysOfMonth[monthIndex];
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Prints MonthView. First find the current month and get number of days in it.
         *
         * @param mm
         * @param yy
         */
        private void printMonth(int mm, int yy) {
            int trailingSpaces = 0;
            int daysInPrevMonth = 0;
            int prevMonth = 0;
            int prevYear = 0;
            int nextMonth = 0;
            int nextYear = 0;
            // mm is 1-based; currentMonth is the 0-based index used by the months and daysOfMonth
            // arrays and by GregorianCalendar.
            int currentMonth = mm - 1;
            getMonthAsString(currentMonth);
            daysInMonth = getNumberOfDaysOfMonth(currentMonth);
            // The first day of the month tells which weekday column the month starts in.
            GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);

            // December and January need the neighbouring month wrapped: December's next month is
            // January of yy+1, January's previous month is December of yy-1.
            if (currentMonth == 11) {
                prevMonth = currentMonth - 1;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 0;
                prevYear = yy;
                nextYear = yy + 1;
            } else if (currentMonth == 0) {
                prevMonth = 11;
                prevYear = yy - 1;
                nextYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 1;
            } else {
                prevMonth = currentMonth - 1;
                nextMonth = currentMonth + 1;
                nextYear = yy;
                prevYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            }

            // Sunday is DAY_OF_WEEK 1 and needs no filler; a month starting on Friday (6) gets
            // five filler days.
            trailingSpaces = cal.get(Calendar.DAY_OF_WEEK) - 1;
            // In a leap year February gets 29 days and March counts its trailing days back from
            // 29. The else pairs with the inner if, so both tests apply only in leap years.
            if (cal.isLeapYear(cal.get(Calendar.YEAR)))
                if (mm == 2)
                    ++daysInMonth;
                else if (mm == 3)
                    ++daysInPrevMonth;
            // Trailing Month days
            for (int i = 0; i < trailingSpaces; i++) {
                // Trailing days are the last trailingSpaces days of the previous month, e.g. five
                // fillers after a 29-day February give 25 to 29, all marked INVISIBLE.
                list.add(String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET) + i) + "-"
                        + BookAppointmentSelectDate.this.INVISIBLE + "-" + getMonthAsString(prevMonth) + "-" + prevYear);
            }
            // The month's own days are marked VISIBLE, the only cells that can become bookable.
            for (int i = 1; i <= daysInMonth; i++) {
                list.add(String.valueOf(i) + "-" + BookAppointmentSelectDate.this.VISIBLE + "-"
                        + getMonthAsString(currentMonth) + "-" + yy);
            }
            // list.size() is re-read each pass, so next-month days are added until the length is a
            // multiple of seven: with 41 entries (7 headers, 3 trailing, 31 days) the bound is 6,
            // one day is added, and at 42 the bound drops to 0. A list already at a multiple of
            // seven gets none.
            for (int i = 0; i < list.size() % 7; i++) {

                // Leading days of the next month count from 1 and are marked INVISIBLE.
                list.add(String.valueOf(i + 1) + "-" + BookAppointmentSelectDate.this.INVISIBLE + "-"
                        + getMonthAsString(nextMonth) + "-" + nextYear);
            }
        }

        /**
         * Returns the number of events per day for the given month; currently always empty.
         *
         * @param year
         * @param month
         * @return
         */
        private HashMap<String, Integer> findNumberOfEventsPerMonth(int year, int month) {
            HashMap<String, Integer> map = new HashMap<String, Integer>();

            return map;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only when none is given is a new one inflated from
            // screen_gridcell.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.screen_gridcell, parent, false);

            }

            // Get a reference to the Day gridcell
            gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);
            final View parentView = row;
            // Setting a click listener makes the button clickable again, which is why the branches
            // below call setClickable(false) after it for days that must not respond.
            gridcell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The tag holds day, full month name and year joined by hyphens; parsing with
                    // the MMM pattern and Locale.ENGLISH accepts the full month name.
                    String date_month_year = (String) v.getTag();
                    if (date_month_year != null) {
                        try {
                            Date parsedDate = dateFormatter.parse(date_month_year);
                            RocqAnalytics.initialize(BookAppointmentSelectDate.this);
                            RocqAnalytics.trackEvent("Date Selected", new ActionProperties("source", "Select Appointment date", "selected date", parsedDate),
                                    Position.CENTER);
                            Map<String,String> evMap = new HashMap<String, String>();
                            evMap.put("selected Date", parsedDate.toString());
                            FlurryAgent.logEvent("Date Selected", evMap);
                            // The earlier highlighted day goes back to green with its pin hidden
                            // before this one turns orange and shows the pin.
                            if(preView != null){
                                Button btn = (Button)preView.findViewById(R.id.calendar_day_gridcell);
                                btn.setBackgroundResource(R.drawable.gradient_cal_green);
                                ImageView iv = (ImageView)preView.findViewById(R.id.paper_pin);
                                iv.setVisibility(View.GONE);
                                preView.setClickable(true);
                            }
                            preView = parentView;
                            v.setBackgroundResource(R.drawable.gradient_cal_orange);
                            ImageView iv = (ImageView)parentView.findViewById(R.id.paper_pin);
                            iv.setVisibility(View.VISIBLE);
                            booking.setBookingDate(parsedDate);
                            // The chosen date is in the booking, which is handed on: PHP bookings
                            // go to SelectPatient, others to BookAppointmentSelectTimeSlot, both
                            // with AGE_CHECK.
                            Intent myIntent = new Intent(BookAppointmentSelectDate.this, (booking.isPhp() ?
                                    SelectPatient.class : BookAppointmentSelectTimeSlot.class));
                            myIntent.putExtra("booking", booking);
                            myIntent.putExtra("AGE_CHECK", age_check);
                            if (Util.isNetworkAvailable(BookAppointmentSelectDate.this)) {
                                SharedPreferences.Editor edit = sp.edit();
                                // The date is saved in SP_DATE_FORMATER form only when the next
                                // screen actually opens, so on return onResume redraws this month
                                // with the day highlighted.
                                edit.putString(Constants.SP_SELECTED_DATE, Constants.SP_DATE_FORMATER.format(booking.getBookingDate()));
                                edit.commit();
                                startActivity(myIntent);
                            }else
                                ErrorHandler.networkFailedError(BookAppointmentSelectDate.this);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // ACCORDING TO DAY COLOR IS SET
            String[] day_color = list.get(position).split("-");
            // Header cells split into one part and go to the else branch; day cells split into
            // four parts: day, marker, month name and year.
            if (day_color.length > 3) {
                // Set the Day GridCell
                String theday = day_color[0];
                String themonth = day_color[2];
                String theyear = day_color[3];

                if ((!eventsPerMonthMap.isEmpty()) && (eventsPerMonthMap != null)) {
                    if (eventsPerMonthMap.containsKey(theday)) {
                        Integer numEvents = eventsPerMonthMap.get(theday);
                        num_events_per_day.setText(numEvents.toString());
                    }
                }

                gridcell.setText(theday);
                gridcell.setTag(theday + "-" + themonth + "-" + theyear);
                if (day_color[1].equals(BookAppointmentSelectDate.this.VISIBLE)) {
                    gridcell.setTextColor(getResources().getColor(R.color.white));

                    // Days of the shown month are coloured by their slots: green and clickable
                    // when some slot is free, pink when all are booked, gray when the map has no
                    // entry for the day.
                    DateSlots ds = dayDateSlotMap.get(Integer.valueOf(theday));
                    if (ds != null && !ds.isAllTimeSlotsBooked()) {
                        gridcell.setBackgroundResource(R.drawable.gradient_cal_green);

                    } else if (ds != null && ds.isAllTimeSlotsBooked()) {
                        gridcell.setBackgroundResource(R.drawable.gradient_cal_pink);
                        gridcell.setClickable(false);
                    } else {
                        gridcell.setBackgroundResource(R.drawable.gradient_cal_gray);
                        gridcell.setTextColor(getResources().getColor(R.color.gray));
                        gridcell.setClickable(false);
                    }
                } else if (day_color[1].equals(BookAppointmentSelectDate.this.INVISIBLE)) {
                    // Filler days from neighbouring months are fully transparent and cannot be
                    // tapped.
                    gridcell.setTextColor(getResources().getColor(R.color.transparent));
                    gridcell.setBackgroundColor(getResources().getColor(R.color.transparent));
                    gridcell.setClickable(false);
                }
                DateSlots ds = dayDateSlotMap.get(Integer.valueOf(theday));
                // A date passed in from onResume is highlighted only when it falls on a bookable
                // day of this month; it is then set on the booking again and the saved pref
                // cleared.
                if (selectedDate != null&& day_color[1].equals(BookAppointmentSelectDate.this.VISIBLE)&&ds!=null&&!ds.isAllTimeSlotsBooked()) {
                    try {
                        Date parsedDate = dateFormatter.parse((String) gridcell.getTag());
                        // The cell's own tag is parsed back to a Date and compared by year and day
                        // of year.
                        if (isSameDay(selectedDate, parsedDate)) {
                            if(preView != null){
                                Button btn = (Button)preView.findViewById(R.id.calendar_day_gridcell);
                                btn.setBackgroundResource(R.drawable.gradient_cal_green);
                                ImageView iv = (ImageView)preView.findViewById(R.id.paper_pin);
                                iv.setVisibility(View.GONE);
                                preView.setClickable(true);
                            }
                            preView = parentView;
                            gridcell.setBackgroundResource(R.drawable.gradient_cal_orange);
                            ImageView iv = (ImageView)parentView.findViewById(R.id.paper_pin);
                            iv.setVisibility(View.VISIBLE);
                            gridcell.setClickable(true);
                            booking.setBookingDate(parsedDate);
                            sp.edit().putString(Constants.SP_SELECTED_DATE, null).commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Weekday headers show their label in dark gray on a transparent background.
                gridcell.setTextColor(getResources().getColor(R.color.dark_gray));
                gridcell.setText(list.get(position));
                gridcell.setBackgroundColor(getResources().getColor(R.color.transparent));
                gridcell.setClickable(false);
            }
            return row;
        }

        @Override
        public void onClick(View view) {
        }

        public int getCurrentDayOfMonth() {
            return currentDayOfMonth;
        }

        private void setCurrentDayOfMonth(int currentDayOfMonth) {
            this.currentDayOfMonth = currentDayOfMonth;
        }

        public void setCurrentWeekDay(int currentWeekDay) {
            this.currentWeekDay = currentWeekDay;
        }

        public int getCurrentWeekDay() {
            return currentWeekDay;
        }
    }

    /**
     * Fetches the fee for the booking's doctor, hospital and speciality on a background thread and
     * shows it rounded in doctor_price; a PHP booking is left untouched.
     */
    public void setPrice(TextView doctor_price, final Appointment book) {
       if(!book.isPhp()){
        new AsyncTask<Void, Integer, Double>() {
            @Override
            protected Double doInBackground(Void... params) {
                Double amount = null;
                DoctorsService ds = new DoctorsService();
                amount = ds.getDoctorFee(book.getDoctorId(), book.getHospitalId(), book.getSpecialityId());
                return amount;
            }

            @Override
            protected void onPostExecute(Double amount) {
                super.onPostExecute(amount);
                if (!book.isPhp() ) {
                    // A null fee is stored as 0.0, which clears the label.
                    if (amount != null) {
                        book.setAmount(amount);
                    } else {
                        book.setAmount(0.0);
                    }
                    // e.g. a fee of 499.6 is shown as (₹ 500); a fee of 0 leaves the label empty.
                    int amountInt = (int)(Math.round(book.getAmount()));
                    if (book.getAmount() > 0) {
                        doctor_price.setText("(₹ " + String.valueOf(amountInt) + ")");
                    } else {
                        doctor_price.setText("");
                    }
                }
            }

        }.execute();
       }
    }

    /**
     * Analytics and Flurry sessions open here and close in onStop, so they span the time the
     * screen is visible.
     */
    @Override
    protected void onStart(){
        super.onStart();
        RocqAnalytics.startScreen(this);
        FlurryAgent.onStartSession(BookAppointmentSelectDate.this, getResources().getString(R.string.flurry_key));
    }

    @Override
    protected void onStop(){
        // Clearing the hospital filter here means onCreate applies it only to the screen opened
        // while it was set.
        DoctorListing.HOSPOTAL_FILTER_ID = 0;
        super.onStop();
        RocqAnalytics.stopScreen(this);
        FlurryAgent.onEndSession(BookAppointmentSelectDate.this);
    }

    @Override
    public boolean onNavigateUp() {
        // The toolbar up action goes through onBackPressed so the caller also receives the
        // hospital id.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The selected hospitalId is returned to the caller with RESULT_OK whenever the user
        // leaves by back.
        setResult(RESULT_OK, new Intent().putExtra("hospitalId", hospitalId));
        super.onBackPressed();
    }

    /**
     * Reloads the full doctor by id and speciality while pl is shown, then replaces the doctor
     * field and moves the hospital dropdown to the doctor's hospital.
     */
    private void getDoctorDetailTask() {
        new AsyncTask<Void, Integer, Doctor>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BookAppointmentSelectDate.this.pl.setVisibility(View.VISIBLE);
            }

            @Override
            protected Doctor doInBackground(Void... params) {
                return new DoctorsService().getDoctorById(doctorId,
                        specialityId, true);
            }

            @Override
            protected void onPostExecute(Doctor doctorNow) {
                super.onPostExecute(doctorNow);
                doctor = doctorNow;
                hospitalDropDown.setSelection(getSelectedPagePosition(doctor.getPagerModelDoctorProfileTimingList()));

            }
        }.execute();

    }


    /**
     * Picks a dropdown position: the first index whose hid equals hospitalId in the doctor's
     * timing list, else the first entry of the given list whose day list holds any weekday, else
     * 0. e.g. with no hid match and entries whose day lists are null and then contain MON, the
     * result is 1.
     */
    private int getSelectedPagePosition(List<PagerModelDoctorProfileTiming> pagerModelDoctorProfileTimingList) {
        for (int i = 0; i < doctor.getPagerModelDoctorProfileTimingList().size(); i++) {
            if (doctor.getPagerModelDoctorProfileTimingList().get(i).getHid() == hospitalId){
                return i;
            }
        }
        for (int i = 0; i < pagerModelDoctorProfileTimingList.size(); i++) {
            if (pagerModelDoctorProfileTimingList.get(i).getDaysList() != null &&
                    (pagerModelDoctorProfileTimingList.get(i).getDaysList().contains(Constants.SUN)
                            || pagerModelDoctorProfileTimingList.get(i).getDaysList().contains(Constants.MON)
                            || pagerModelDoctorProfileTimingList.get(i).getDaysList().contains(Constants.TUE)
                            || pagerModelDoctorProfileTimingList.get(i).getDaysList().contains(Constants.WED)
                            || pagerModelDoctorProfileTimingList.get(i).getDaysList().contains(Constants.THU)
                            || pagerModelDoctorProfileTimingList.get(i).getDaysList().contains(Constants.FRI)
                            || pagerModelDoctorProfileTimingList.get(i).getDaysList().contains(Constants.SAT))) {
                return i;
            }
        }
        // With no match, or an empty list, the first position is used.
        return 0;
    }
}
