/*
 * Fetches doctor listings, a doctor's profile, bookable dates and time slots, favourite doctors
 * and fees over HTTP GET, and turns the server's short-keyed JSON into Doctor, Speciality,
 * DateSlots and DateTimeSlots models. Each method creates its own HttpServiceHandler, builds a
 * query string that ends in the app version parameters, and parses the returned body. Most JSON
 * errors are printed, and whatever was parsed before the error is returned. getDoctorFromJson is
 * the shared parser behind getDoctorById and getFvtDoctors, while getDoctors and
 * getDoctorsByHospital parse their list entries inline. The class has no fields, so calls share
 * state only through Constants.
 */
package com.garrirel.Services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garrirel.model.DateSlots;
import com.garrirel.model.DateTimeSlots;
import com.garrirel.model.Doctor;
import com.garrirel.model.DoctorDayTime;
import com.garrirel.model.PagerModelDoctorProfileTiming;
import com.garrirel.model.Speciality;
import com.garrirel.util.Constants;
import com.garrirel.util.MaxLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method that calls the server appends Constants.versionConstant and Constants.versionName to
 * its query.
 */
public class DoctorsService {

    /**
     * Returns display names as "first last". A missing field becomes an empty string, so an entry
     * with neither name gives a single space. Constants.appUser must be non-null, because its id
     * is read without a check.
     */
    public List<String> getDoctorsByHospital(long hospitalId) {
        List<String> doctorNames = new ArrayList<String>();
        HttpServiceHandler httpService = new HttpServiceHandler();
        String jsonString = httpService.httpGetAsString(Constants.listDoctors + "?hospitalId=" + hospitalId + "&userId=" + Constants.appUser.getAppUserId() + Constants.ampersant + Constants.versionConstant + Constants.versionName);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject doc = jsonArray.getJSONObject(i);
                String doctorFirstName = doc.has("fnm") ? doc.getString("fnm") : "";
                String doctorLastName = doc.has("lnm") ? doc.getString("lnm") : "";
                doctorNames.add(doctorFirstName + " " + doctorLastName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doctorNames;
    }

    /**
     * Returns the hospital's doctors, filtered locally by name when docName is non-blank and
     * otherwise filtered by speciality on the server. Unlike getDoctorsByHospital, it passes the
     * context and activity to the HTTP handler. Constants.appUser must be non-null.
     */
    public List<Doctor> getDoctors(String docName, long hospitalId, long specialityId, Context context, Activity activity) {
        // A doctor name search ignores the speciality filter
        specialityId = ((docName != null && !docName.trim().equals("")) && !docName.isEmpty() ? 0 : specialityId);
        List<Doctor> doctorNames = new ArrayList<Doctor>();
        HttpServiceHandler httpService = new HttpServiceHandler();
        // The URL carries the possibly zeroed specialityId, so a name search asks for all
        // specialities and then narrows by name locally. A name made only of spaces counts as no
        // name, so the given speciality is kept.
        String url = Constants.listDoctors + "?hospitalId=" + hospitalId + "&specialityId=" + specialityId + "&userId=" + Constants.appUser.getAppUserId() + Constants.ampersant + Constants.versionConstant + Constants.versionName;
        String jsonString = httpService.httpGetAsString(url, context, activity);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject doc = jsonArray.getJSONObject(i);
                Doctor doctor = new Doctor();
                // A missing key falls back to 0, an empty string or false. A present key of the
                // wrong type still throws, which ends the whole parse.
                doctor.setDoctorId(doc.has("dId") ? doc.getLong("dId") : 0);
                doctor.setFirstName(doc.has("fnm") ? doc.getString("fnm") : "");
                doctor.setLastName(doc.has("lnm") ? doc.getString("lnm") : "");
                doctor.setAmount(doc.has("amnt") ? doc.getDouble("amnt") : 0);
                doctor.setAmount(doc.has("amnt") ? doc.getDouble("amnt") : 0);
                doctor.setFvt(doc.has("fav") ? doc.getBoolean("fav") : false);
                doctor.setOffline(doc.has("iOff") ? doc.getBoolean("iOff") : false);
                doctor.setSelectedHospital(doc.has("shosp") ? doc.getLong("shosp") : 0);
                // Specialities are optional. Without "spc", the doctor's speciality list is left
                // unset.
                if (doc.has("spc")) {
                    List<Speciality> list = new ArrayList<>();
                    JSONArray specialities = doc.getJSONArray("spc");
                    for (int j = 0; j < specialities.length(); j++) {
                        JSONObject speciality = specialities.getJSONObject(j);
                        Long sId = speciality.has("sId") ? speciality.getLong("sId") : 0L;
                        String s = speciality.has("nm") ? speciality.getString("nm") : "";
                        list.add(new Speciality(sId, s));
                    }
                    doctor.setSpecialites(list);
                }
                // Each "dTs" entry feeds three parallel lists in the same order: DoctorDayTime
                // objects, hospital ids as strings, and day ids. Index j therefore refers to the
                // same entry in all three lists. Here "dId" is a day id, whereas at the top level
                // it is read as the doctor id.
                if (doc.has("dTs")) {
                    List<Long> listDoctorDay = new ArrayList<Long>();
                    List<String> listDoctorHid = new ArrayList<String>();
                    List<DoctorDayTime> listDoctorDayHospital = new ArrayList<DoctorDayTime>();
                    JSONArray doctorDayTime = doc.getJSONArray("dTs");
                    for (int j = 0; j < doctorDayTime.length(); j++) {
                        DoctorDayTime dayTime = new DoctorDayTime();
                        JSONObject doctorDay = doctorDayTime.getJSONObject(j);
                        dayTime.setDayId(doctorDay.has("dId") ? doctorDay.getLong("dId") : 0);
                        dayTime.setHospitalId(doctorDay.has("hId") ? doctorDay.getLong("hId") : 0);
                        listDoctorDayHospital.add(dayTime);
                        listDoctorHid.add(String.valueOf(doctorDay.has("hId") ? doctorDay.getLong("hId") : 0));
                        listDoctorDay.add((doctorDay.has("dId") ? doctorDay.getLong("dId") : 0));
                    }
                    doctor.setDoctorDaysTime(listDoctorDayHospital);
                    doctor.setDoctorHospitalid(listDoctorHid);
                    doctor.setDoctorDays(listDoctorDay);
                }
                // Keeps a doctor when a speciality filter was sent, when the name is missing or
                // blank, or when the name case-insensitively appears in the first, last or
                // "first last" name. For example, "an sh" matches "Ann Shah".
                if (specialityId != 0 || (docName == null || docName.trim().equals(""))
                        || doctor.getFirstName().toLowerCase().contains(docName.toLowerCase())
                        || doctor.getLastName().toLowerCase().contains(docName.toLowerCase())
                        || (doctor.getFirstName() + " " + doctor.getLastName()).toLowerCase().contains(docName.toLowerCase())) {
                    // Descriptive fields are filled only for doctors that pass the filter;
                    // rejected doctors are dropped. Tracing the clauses: with a name, specialityId
                    // is already 0, so only the name checks can keep a doctor; without a name, the
                    // blank-name clause keeps everyone.
                    doctor.setDepartment(doc.has("dpt") ? doc.getString("dpt") : "");
                    doctor.setDescription(doc.has("dsc") ? doc.getString("dsc") : "");
                    doctor.setDesignation(doc.has("dsg") ? doc.getString("dsg") : "");
                    doctor.setDoctorImage(doc.has("iPh") ? doc.getString("iPh") : "");
                    doctor.setLocation(doc.has("loc") ? doc.getString("loc") : "");
                    doctorNames.add(doctor);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doctorNames;
    }

    /**
     * Returns one DateSlots per day the server lists, with available days first and then fully
     * booked ones. The month is 1-based, as sent to the server. A day that appears in both lists
     * is returned twice, since nothing merges them.
     */
    public List<DateSlots> getDateSlotsByMonthDoctorIdHospitalId(int year, int month, long docId, long hospitalId) {
        List<DateSlots> dateSlots = new ArrayList<>();
        HttpServiceHandler httpService = new HttpServiceHandler();
        String url = Constants.getdateslotsbydoctoridandhospitalidandmonthid
                + "?hospitalId=" + hospitalId + "&docId=" + docId + "&monthId=" + month + "&year=" + year + Constants.ampersant + Constants.versionConstant + Constants.versionName;
        // The URL is built before the month is converted, so the server receives the 1-based
        // value.
        String jsonString = httpService.httpGetAsString(url);
        JSONArray jsonArray = null;
        try {
            // Convert the 1-based month to Calendar's 0-based month
            switch (month) {
                case 1:
                    month = 0;
                    break;
                case 2:
                    month = 1;
                    break;
                case 3:
                    month = 2;
                    break;
                case 4:
                    month = 3;
                    break;
                case 5:
                    month = 4;
                    break;
                case 6:
                    month = 5;
                    break;
                case 7:
                    month = 6;
                    break;
                case 8:
                    month = 7;
                    break;
                case 9:
                    month = 8;
                    break;
                case 10:
                    month = 9;
                    break;
                case 11:
                    month = 10;
                    break;
                case 12:
                    month = 11;
                    break;
            }
            // Values outside 1 to 12 skip the switch and reach Calendar.set unchanged. Both arrays
            // are read with getJSONArray. If "availableDates" is missing, nothing is returned. If
            // only "bookedDates" is missing, the available days are still returned.
            JSONObject jsonObj = new JSONObject(jsonString);
            jsonArray = jsonObj.getJSONArray("availableDates");
            for (int i = 0; i < jsonArray.length(); i++) {
                int dayNumber = jsonArray.getInt(i);
                // Calendar.getInstance starts at the current moment, and set(year, month, day)
                // leaves hour, minute, second and millisecond untouched, so each date carries the
                // current time of day. For example, month 3 becomes 2 after the switch, and day 15
                // then gives the 15th of March.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayNumber);
                DateSlots slots = new DateSlots();
                slots.setDate(calendar.getTime());
                dateSlots.add(slots);
            }
            jsonArray = jsonObj.getJSONArray("bookedDates");
            for (int i = 0; i < jsonArray.length(); i++) {
                int dayNumber = jsonArray.getInt(i);
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayNumber);
                DateSlots slots = new DateSlots();
                // Only booked days get the all-booked flag; available days keep the DateSlots
                // default.
                slots.setAllTimeSlotsBooked(true);
                slots.setDate(calendar.getTime());
                dateSlots.add(slots);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dateSlots;
    }

    /**
     * Returns the same six fixed entries on every call, without contacting the server.
     */
    public List<String> getTimeSlotByWeek(long doctorId, long hospitalId) {
        // The anonymous subclass overrides toString to give one entry per line. "[a, b]" becomes
        // "a", a newline, then " b", because only the comma is replaced and the space after it
        // remains.
        List<String> list = new ArrayList<String>() {
            public String toString() {
                return super.toString().replace("[", "").replace("]", "").replace(",", "\n");
            }
        };
        list.add("Mon 2:00 PM - 3:00 PM");
        list.add("Tue 2:00 PM - 3:00 PM");
        list.add("Wed 1:00 PM - 3:00 PM");
        list.add("Thu 6:00 PM - 7:00 PM");
        list.add("Fri 2:00 PM - 11:00 PM");
        list.add("Set 7:00 PM - 9:00 PM");
        return list;
    }

    /**
     * The date is sent as yyyy-MM-dd with Latin digits, alongside the day id.
     */
    public List<DateTimeSlots> getTimeSlotsByDayMonthDoctorIdAndHospitalId(int day, Date datetime, long docId, long hospitalId) {
        // Returns the time slots of one day. On a JSON error, the slots parsed so far are
        // returned.
        List<DateTimeSlots> dateTimeSlots = new ArrayList<>();
        HttpServiceHandler httpService = new HttpServiceHandler();
        String url = Constants.gettimeslotsbydoctoridandhospitalidandmonthidanddayid
                + "?hospitalId=" + hospitalId + "&docId=" + docId + "&datetime=" + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(datetime) + "&dayId=" + day + Constants.ampersant + Constants.versionConstant + Constants.versionName;
        String jsonString = httpService.httpGetAsString(url);
        JSONArray jsonArray = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonArray = jsonObject.getJSONArray("slotsOfTime");
            // Each slot is "start,end,status,duration"
            for (int i = 0; i < jsonArray.length(); i++) {
                String[] arr = jsonArray.getString(i).split(",");
                // Entries with fewer than four comma-separated parts are skipped, and parts after
                // the fourth are ignored.
                if (arr.length >= 4) {
                    DateTimeSlots timeSlot = new DateTimeSlots();
                    timeSlot.setTimeStart(arr[0]);
                    timeSlot.setTimeEnd(arr[1]);
                    // Only the status is trimmed. For "10:00,10:30, 2 ,30" the status matches "2"
                    // and the slot is marked unavailable, while start, end and duration keep their
                    // text exactly as split. Any status other than 1 or 2 leaves the slot's
                    // default flags.
                    if ("1".trim().equalsIgnoreCase(arr[2].trim())) {
                        timeSlot.setBooked(true);
                    } else if ("2".trim().equalsIgnoreCase(arr[2].trim())) {
                        timeSlot.setAvilable(false);
                    }
                    timeSlot.setDuration(arr[3]);
                    dateTimeSlots.add(timeSlot);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dateTimeSlots;
    }

    /**
     * Builds the month's slot list through getDateSlotsByMonthDoctorIdHospitalId, so the month is
     * 1-based here too, then passes the list to DateSlots.getDayDateMap.
     */
    public Map<Integer, DateSlots> getDayDateSoltMapByMonthDocIdAndHospitalId(int year, int month, long docId, long hospitalId) {
        List<DateSlots> dateSlots = getDateSlotsByMonthDoctorIdHospitalId(year, month, docId,
                hospitalId);
        return DateSlots.getDayDateMap(dateSlots);
    }

    /**
     * Requests the summary form, which has no hospitals, timings or profile text.
     */
    public Doctor getDoctorById(long doctorId, long specialityId) {
        return getDoctorById(doctorId, specialityId, false);
    }

    /**
     * Returns null when the body does not parse as a JSON object. Unlike getDoctors, it tolerates
     * a missing Constants.appUser and sends userId 0. The complete flag is sent as comp=true or
     * comp=false, and it also decides whether getDoctorFromJson reads the hospital and timing
     * arrays.
     */
    public Doctor getDoctorById(long doctorId, long specialityId, boolean complete) {
        Doctor doctor = null;
        HttpServiceHandler httpService = new HttpServiceHandler();
        long userId = 0;
        if (Constants.appUser != null) {
            userId = Constants.appUser.getAppUserId();
        }
        String jsonString = httpService.httpGetAsString(Constants.doctorWithDetails + "?docId=" + doctorId + "&specialityId=" + specialityId + "&userId=" + userId + "&comp=" + complete + Constants.ampersant + Constants.versionConstant + Constants.versionName);
        JSONObject jsonObj = null;
        try {
            // getFvtDocs is called before parsing. Its result is discarded and any exception it
            // throws is ignored, so a failure there never stops the doctor lookup.
            new FavouritesService().getFvtDocs();
        } catch (Exception e) {
        }
        try {
            jsonObj = new JSONObject(jsonString);
            if (jsonObj != null) {
                doctor = getDoctorFromJson(complete, jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doctor;
    }

    /**
     * Parses one doctor object and lets JSONException propagate to the caller. The basic fields
     * take defaults when missing. With complete set, "hos" and "dTs" must both be present, since
     * getJSONArray throws otherwise; "spc" stays optional in either mode.
     */
    public Doctor getDoctorFromJson(boolean complete, JSONObject jsonObj) throws JSONException {
        Doctor doctor = new Doctor();
        doctor.setDoctorId(jsonObj.has("dId") ? jsonObj.getLong("dId") : 0);
        doctor.setFirstName(jsonObj.has("fnm") ? jsonObj.getString("fnm") : "");
        doctor.setLastName(jsonObj.has("lnm") ? jsonObj.getString("lnm") : "");
        doctor.setDepartment(jsonObj.has("dpt") ? jsonObj.getString("dpt") : "");
        doctor.setDescription(jsonObj.has("dsc") ? jsonObj.getString("dsc") : "");
        doctor.setDesignation(jsonObj.has("dsg") ? jsonObj.getString("dsg") : "");
        doctor.setDoctorImage(jsonObj.has("iPh") ? jsonObj.getString("iPh") : "");
        doctor.setLocation(jsonObj.has("loc") ? jsonObj.getString("loc") : "");
        doctor.setAmount(jsonObj.has("amnt") ? jsonObj.getDouble("amnt") : 0);
        doctor.setOffline(jsonObj.has("iOff") ? jsonObj.getBoolean("iOff") : false);
        doctor.setFvt(jsonObj.has("fav") ? jsonObj.getBoolean("fav") : false);
        if (complete) {
            doctor.setAwards(jsonObj.has("awd") ? jsonObj.getString("awd") : "");
            doctor.setEducation(jsonObj.has("edu") ? jsonObj.getString("edu") : "");
            doctor.setAreaofinterest(jsonObj.has("aof") ? jsonObj.getString("aof") : "");
            doctor.setProfhighlight(jsonObj.has("pH") ? jsonObj.getString("pH") : "");
            // hospitasAndTimings holds one list per hospital, laid out as name, id, then one "Day
            // - from - to" string per matching timing.
            List<List<String>> hospitasAndTimings = new ArrayList<>();
            List<PagerModelDoctorProfileTiming> doctorProfileTimingList = new ArrayList<PagerModelDoctorProfileTiming>();
            JSONArray hospitalsArr = jsonObj.getJSONArray("hos");
            JSONArray hospitalTimingArray = jsonObj.getJSONArray("dTs");
            List<Long> listDoctorDay = new ArrayList<Long>();
            List<DoctorDayTime> doctorDayTimeList = new ArrayList<DoctorDayTime>();
            // Each hospital scans the whole timing array, matching on hId. Every timing entry must
            // carry hId, dId, tF and tT, or the parse fails.
            for (int i = 0; i < hospitalsArr.length(); i++) {
                PagerModelDoctorProfileTiming pagerModelDoctorProfileTiming = new PagerModelDoctorProfileTiming();
                DoctorDayTime dayTime = new DoctorDayTime();
                JSONObject hospital = hospitalsArr.getJSONObject(i);
                List<String> ht = new ArrayList<>();
                String hosName = hospital.has("nm") ? hospital.getString("nm") : "";
                pagerModelDoctorProfileTiming.sethName(hosName);
                dayTime.setHospitName(hosName);
                // Commas are replaced only in the copy stored in ht. The name given to the pager
                // model and to DoctorDayTime keeps its commas.
                if (hosName.contains(",")) {
                    hosName = hosName.replaceAll(",", Constants.HOSPITAL_COMMA_REPLACEMENT);
                }
                ht.add(hosName);
                // hosId is read as an int, while timing hospital ids are read as longs; the
                // comparison widens the int.
                int hosId = hospital.has("hId") ? hospital.getInt("hId") : 0;
                dayTime.setHospitalId(hosId);
                pagerModelDoctorProfileTiming.setHid(hosId);
                ht.add(String.valueOf(hosId));
                StringBuffer days = new StringBuffer();
                List<String> listDays = new ArrayList<String>();
                for (int j = 0; j < hospitalTimingArray.length(); j++) {
                    JSONObject timings = hospitalTimingArray.getJSONObject(j);
                    if (timings.getLong("hId") == hosId) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        int dayWeek = timings.getInt("dId");
                        // listDays keeps the server's day ids for this hospital only, while
                        // listDoctorDay collects them across all hospitals.
                        listDays.add(String.valueOf(dayWeek));
                        listDoctorDay.add(timings.getLong("dId"));
                        // Shift the server day id to Calendar's DAY_OF_WEEK, wrapping 8 to 1
                        ++dayWeek;
                        if (dayWeek == 8) {
                            dayWeek = 1;
                        }
                        // Worked examples: server id 1 becomes 2, which is Calendar.MONDAY and
                        // shows as "Monday". Server id 7 becomes 8, wraps to 1, which is
                        // Calendar.SUNDAY and shows as "Sunday". Locale.UK gives English day
                        // names.
                        calendar.set(Calendar.DAY_OF_WEEK, dayWeek);
                        String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.UK);
                        String from = timings.getString("tF");
                        String to = timings.getString("tT");
                        ht.add(dayOfWeek + " - " + from + " - " + to);
                        days.append(dayOfWeek + " - " + from + " - " + to + "\n");
                        // dayTime holds a single day id. With several timings at one hospital it
                        // keeps the last matching shifted id; with none, it is never set.
                        dayTime.setDayId(dayWeek);
                    }
                }
                // Each timing line in days ends with a newline, including the last one.
                pagerModelDoctorProfileTiming.setHdays(days.toString());
                pagerModelDoctorProfileTiming.setDaysList(listDays);
                dayTime.setHospitalDateTime(days.toString());
                doctorDayTimeList.add(dayTime);
                hospitasAndTimings.add(ht);
                doctorProfileTimingList.add(pagerModelDoctorProfileTiming);
                MaxLog.i(pagerModelDoctorProfileTiming.toString());
            }
            doctor.setPagerModelDoctorProfileTimingList(doctorProfileTimingList);
            doctor.setHospitalsAndTimings(hospitasAndTimings);
            doctor.setDoctorDays(listDoctorDay);
            doctor.setDoctorDaysTime(doctorDayTimeList);
        }

        // Specialities are parsed in both the summary and the complete form.
        if (jsonObj.has("spc")) {
            List<Speciality> list = new ArrayList<>();
            JSONArray specialities = jsonObj.getJSONArray("spc");
            for (int i = 0; i < specialities.length(); i++) {
                JSONObject speciality = specialities.getJSONObject(i);
                Long sId = speciality.has("sId") ? speciality.getLong("sId") : 0L;
                String s = speciality.has("nm") ? speciality.getString("nm") : "";
                list.add(new Speciality(sId, s));
            }
            doctor.setSpecialites(list);
        }
        return doctor;
    }

    /**
     * Returns the user's favourite doctors in summary form. The t parameter is the current time in
     * milliseconds, so no two calls build the same URL. A malformed entry stops parsing, and the
     * doctors before it are kept.
     */
    public List<Doctor> getFvtDoctors(long userId) {
        List<Doctor> doctors = new ArrayList<>();
        HttpServiceHandler httpService = new HttpServiceHandler();
        String url = Constants.getfavdoctors + "?userId=" + userId + "&t=" + System.currentTimeMillis() + Constants.ampersant + Constants.versionConstant + Constants.versionName;
        String jsonString = httpService.httpGetAsString(url);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject doc = jsonArray.getJSONObject(i);
                    doctors.add(getDoctorFromJson(false, doc));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return doctors;
    }

    /**
     * Returns 0.0 for a null or blank body and the parsed number otherwise. It returns null if the
     * body is not a number or the request throws, so callers must handle null. For example, a body
     * of " 150.5 " gives 150.5.
     */
    public Double getDoctorFee(long docId, long hospitalId, long specialty){
        HttpServiceHandler httpService = new HttpServiceHandler();
        String url = Constants.getsurgeonsfee + "?docId=" + docId + "&hospitalId=" + hospitalId + "&specialityId="+specialty + Constants.ampersant + Constants.versionConstant + Constants.versionName;
        Double amount = null;
        String jsonString = null;
        try {
            jsonString = httpService.httpGetAsString(url);
            try{
                if(jsonString == null || jsonString.trim().equals("")){
                    amount = 0.0;
                }else
                {
                    amount = Double.parseDouble(jsonString.trim());
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("ERROR", "Enable to get amount due to error", e);
        }
        return amount;
    }
}
