/*
 * Binds a list of Doctor records to list rows and reacts to taps on them. getView fills a new or
 * recycled row through ViewHolder, loads a rounded photo with Picasso, and wires three tap paths.
 * The details area and the photo open the profile. The booking area opens an offline or
 * date-selection screen. The favourite area toggles the favourite on a background AsyncTask that
 * updates the icon. filter rebuilds listData from the listDataTemp snapshot by day ids and
 * hospital, then removes duplicates and sorts with ContactsSorting. Only the four-argument
 * constructor makes that snapshot, so filter relies on the adapter being built with it.
 */
package com.garrirel.customAdapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.R;
import com.garrirel.Services.FavouritesService;
import com.garrirel.activity.BookAppointmentSelectDate;
import com.garrirel.activity.DoctorListing;
import com.garrirel.activity.DoctorProfile;
import com.garrirel.activity.OfflineDoctor;
import com.garrirel.model.Doctor;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CustomDoctorListAdapter extends BaseAdapter {

    private View selectedView;
    /**
     * The caller's list itself, not a copy, so filter's clear and add calls also change the list
     * the caller holds.
     */
    private List<Doctor> listData;
    /**
     * Copy of the starting list, holding the same Doctor objects, that filter reads from; it stays
     * unchanged while listData is cleared and refilled.
     */
    private List<Doctor> listDataTemp;
    private LayoutInflater layoutInflater;
    private Context context;
    private long hospitalId;
    /**
     * When true, every row shows the favourite icon and a tap on it removes rather than adds,
     * whatever each doctor's own flag says.
     */
    private boolean isAllFvt = false;

    public CustomDoctorListAdapter(Context aContext, List<Doctor> doctorList, long aHospitalId) {
        this.listData = doctorList;
        this.hospitalId = aHospitalId;
        layoutInflater = LayoutInflater.from(aContext);
        this.context = aContext;
    }

    /**
     * Same as the first constructor, and also snapshots doctorList into listDataTemp, the source
     * that filter rebuilds from.
     */
    public CustomDoctorListAdapter(Context aContext, List<Doctor> doctorList, List<Long> fvtList, long aHospitalId) {
        this.listData = doctorList;
        this.hospitalId = aHospitalId;
        layoutInflater = LayoutInflater.from(aContext);
        this.context = aContext;
        listDataTemp = new ArrayList<Doctor>();
        listDataTemp.addAll(doctorList);
    }

    /**
     * Takes no snapshot, so filter has nothing to rebuild from; with isAllFvt true, every row is
     * treated as a favourite.
     */
    public CustomDoctorListAdapter(Context aContext, List<Doctor> doctorList, boolean isAllFvt) {
        this.listData = doctorList;
        layoutInflater = LayoutInflater.from(aContext);
        this.isAllFvt = isAllFvt;
        this.context = aContext;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids change when filter reorders listData.
        return position;
    }

    /**
     * Orders doctors by the last word of getFirstName, case-insensitively, after removing each
     * parenthesised part. Example: "p q (r)" becomes "p q" and sorts on "q". A name with no space,
     * such as "q", sorts on the whole string, because lastIndexOf returns -1 and the substring
     * starts at 0.
     */
    public class ContactsSorting implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            int res = 0;
            Doctor temp_lhs = (Doctor) lhs;
            Doctor temp_rhs = (Doctor) rhs;
            String dfirst = null;
            String dsecond = null;
            if (temp_lhs.getFirstName().contains("(")) {
                // The lazy pattern removes each bracketed group on its own, so "a (b) c (d)"
                // becomes "a  c" after trimming, and its key is "c".
                dfirst = temp_lhs.getFirstName().replaceAll("\\(.*?\\)", "").trim();
            } else {
                dfirst = temp_lhs.getFirstName().trim();
            }

            if (temp_rhs.getFirstName().contains("(")) {
                dsecond = temp_rhs.getFirstName().replaceAll("\\(.*?\\)", "").trim();
            } else {
                dsecond = temp_rhs.getFirstName().trim();
            }
            // lastIndexOf(" ") + 1 picks the text after the final space; trim has already removed
            // trailing spaces, so that space lies inside the name.
            res = dfirst.substring(dfirst.lastIndexOf(" ") + 1, dfirst.length()).trim().compareToIgnoreCase(dsecond.substring(dsecond.lastIndexOf(" ") + 1, dsecond.length()).trim());

            if (res == 0) {
                res = dfirst.substring(dfirst.lastIndexOf(" ") + 1, dfirst.length()).compareToIgnoreCase(dsecond.substring(dsecond.lastIndexOf(" ") + 1, dsecond.length()));
            }

            return res;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused. A new row is inflated and its views are looked up once, then the
        // ViewHolder stored in the tag spares findViewById on later binds.
        View rowView = convertView;
        final ViewHolder rowHolder;
        // Captured as final so each listener below acts on the doctor of this bind; the listeners
        // are set again on every call, so a recycled row does not keep the previous doctor's
        // handlers.
        final Doctor doctor = listData.get(position);
        if (rowView == null) {

            // With a null parent, layout attributes on the root of the row layout are not applied
            // from a parent.
            rowView = layoutInflater.inflate(R.layout.doctor_list_view, null);
            // configure view holder
            rowHolder = new ViewHolder();
            rowHolder.doctorName = (TextView) rowView.findViewById(R.id.doctor_name);
            rowHolder.specialityDept = (TextView) rowView.findViewById(R.id.speciality_dept);
            rowHolder.location = (TextView) rowView.findViewById(R.id.location);
            rowHolder.knowMore = (ImageView) rowView.findViewById(R.id.ic_know_more);
            rowHolder.docDetailsLayout = (LinearLayout) rowView.findViewById(R.id.docDetails);
            rowHolder.docImg = (ImageView) rowView.findViewById(R.id.doctor_img);
            rowHolder.bookAppointment = (LinearLayout) rowView.findViewById(R.id.bookAppointmentDiv);
            rowHolder.addToFvtDiv = (LinearLayout) rowView.findViewById(R.id.fvtDiv);
            rowHolder.fvtImg = (ImageView) rowHolder.addToFvtDiv.findViewById(R.id.ic_addfvt);
            rowView.setTag(rowHolder);
        } else {
            // get holder back from the recycled row
            rowHolder = (ViewHolder) rowView.getTag();
        }

        // The icon is set on every bind because a recycled row may still show the last doctor's
        // state.
        if (isAllFvt || doctor.isFvt()) {
            rowHolder.fvtImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_addfvt));
        } else {
            rowHolder.fvtImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_addfvt_gray));
        }

        // One listener serves both the details area and the photo. Analytics are sent before the
        // check below, so the event is logged even when the profile does not open.
        View.OnClickListener knowMoreLink = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent docProfile = new Intent(v.getContext(), DoctorProfile.class);
                docProfile.putExtra("doctorId", doctor.getDoctorId());
                docProfile.putExtra("hospitalId", doctor.getSelectedHospital());
                docProfile.putExtra("isFvt", doctor.isFvt());
                docProfile.putExtra(Constants.DR_PROFILE_PAGE_SOURCE, Constants.DR_PROFILE_FROM_DR_LIST_SCREEN);
                RocqAnalytics.initialize(CustomDoctorListAdapter.this.context);
                RocqAnalytics
                        .trackEvent(
                                "doctor details",
                                new ActionProperties("source", "doctor listing", "doctor name", doctor.getFirstName()),
                                Position.CENTER);

                Map<String, String> evMap = new HashMap<String, String>();
                evMap.put("doctor name", doctor.getFirstName());
                FlurryAgent.logEvent("doctor details", evMap);
                // The profile opens only when the network is up and there is at least one
                // speciality, and it receives the first speciality's id; otherwise the network
                // error shows.
                if (Util.isNetworkAvailable(v.getContext()) && doctor.getSpecialites() != null && doctor.getSpecialites().size() > 0) {
                    docProfile.putExtra("specialityId", doctor.getSpecialites().get(0).getId());
                    v.getContext().startActivity(docProfile);
                } else {
                    ErrorHandler.networkFailedError(v.getContext());
                }
            }
        };

        rowHolder.docDetailsLayout.setOnClickListener(knowMoreLink);
        rowHolder.docImg.setOnClickListener(knowMoreLink);
        rowHolder.bookAppointment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline doctors go to OfflineDoctor and need only the network; the speciality
                // check applies only to the booking-by-date path.
                if (doctor.isOffline()) {

                    Intent bookAppointment = new Intent(context, OfflineDoctor.class);
                    bookAppointment.putExtra("doctor", doctor);
                    bookAppointment.putExtra("hospitalId", doctor.getSelectedHospital());
                    if (Util.isNetworkAvailable(v.getContext())) {
                        context.startActivity(bookAppointment);
                    } else {
                        ErrorHandler.networkFailedError(v.getContext());
                    }

                } else {

                    // The whole Doctor object goes in the extra, next to its id and selected
                    // hospital; fromAdapter is set true on this path.
                    Intent bookAppointment = new Intent(context, BookAppointmentSelectDate.class);
                    bookAppointment.putExtra("doctor", doctor);
                    bookAppointment.putExtra("doctorId", doctor.getDoctorId());
                    bookAppointment.putExtra("hospitalId", doctor.getSelectedHospital());
                    bookAppointment.putExtra("fromAdapter", true);
                    // As with the profile link, a missing or empty speciality list shows the network
                    // error.
                    if (Util.isNetworkAvailable(v.getContext()) && doctor.getSpecialites() != null && (doctor.getSpecialites()).size() > 0) {
                        context.startActivity(bookAppointment);
                    } else {
                        ErrorHandler.networkFailedError(v.getContext());
                    }
                }
                // Tracked after the navigation attempt, so the event is logged whether or not a
                // screen opened.
                RocqAnalytics.initialize(CustomDoctorListAdapter.this.context);
                RocqAnalytics
                        .trackEvent(
                                "book appointment",
                                new ActionProperties("source", "doctor listing", "doctor name", doctor.getFirstName()),
                                Position.CENTER);

                Map<String, String> evMap = new HashMap<String, String>();
                evMap.put("doctor name", doctor.getFirstName());
                FlurryAgent.logEvent("book appointment", evMap);

            }
        });

        rowHolder.addToFvtDiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until onPostExecute enables it again, so a second tap cannot start
                // another request while one is running.
                rowHolder.addToFvtDiv.setClickable(false);
                // 0 is sent when the doctor has no speciality.
                long specialityId = 0;
                if (doctor.getSpecialites() != null && doctor.getSpecialites().size() > 0) {
                    specialityId = doctor.getSpecialites().get(0).getId();
                }
                long doctorId = doctor.getDoctorId();
                // The user id comes from the static app user in Constants, which must be set
                // before any tap here.
                long userId = Constants.appUser.getAppUserId();
                final boolean isFvtFlage;
                // The state at tap time is copied into a final. The task's three callbacks then
                // agree on remove (true) or add (false), even after onPostExecute changes the
                // doctor's flag.
                if (isAllFvt || doctor.isFvt()) {
                    isFvtFlage = true;
                } else {
                    isFvtFlage = false;

                }
                final boolean isFvt = isFvtFlage;
                RocqAnalytics.initialize(CustomDoctorListAdapter.this.context);
                RocqAnalytics.trackEvent("Add/remove favorit doctor", new ActionProperties("source", "doctor listing",
                        "doctor name", doctor.getFirstName()), Position.CENTER);

                Map<String, String> evMap = new HashMap<String, String>();
                evMap.put("doctor name", doctor.getFirstName());
                FlurryAgent.logEvent("Add/remove favorit doctor", evMap);

                AsyncTask<Long, Integer, Boolean> asyncTask = new AsyncTask<Long, Integer, Boolean>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Flips the icon before the request so the tap shows at once;
                        // onPostExecute settles it.
                        if (isFvt) {
                            rowHolder.fvtImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_addfvt_gray));
                        } else {
                            rowHolder.fvtImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_addfvt));
                        }

                    }

                    @Override
                    protected Boolean doInBackground(Long... params) {
                        // The order doctorId, specialityId, userId must match the execute call
                        // below.
                        long doctorId = params[0];
                        long specialityId = params[1];
                        long userId = params[2];
                        // Runs on a background thread, so the service call does not block the UI;
                        // each request builds its own FavouritesService.
                        FavouritesService favouritesService = new FavouritesService();
                        boolean result;
                        if (isFvt) {
                            result = favouritesService.removeFromFavourties(doctorId, specialityId, userId);
                        } else {
                            result = favouritesService.addToFavourties(doctorId, specialityId, userId);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        // On success, the model flag and icon follow the new state. On failure,
                        // the model is untouched, the icon goes back to it and the network error
                        // shows.
                        if (result) {
                            if (isFvt) {
                                doctor.setFvt(false);
                                rowHolder.fvtImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_addfvt_gray));
                            } else {
                                doctor.setFvt(true);
                                rowHolder.fvtImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_addfvt));
                            }
                            // The title follows the old state, with remFvt when the doctor was a
                            // favourite. The body is the doctor's first and last name followed by
                            // addFvt or removeFvt.
                            String msg = context.getResources().getString(isFvt ? R.string.remFvt : R.string.addedFvt);
                            ErrorHandler.showMsg(context, msg, doctor.getFirstName() + " " + doctor.getLastName()
                                    + context.getResources().getString(!isFvt ? R.string.addFvt : R.string.removeFvt));
                        } else {
                            rowHolder.fvtImg.setImageDrawable(context.getResources().getDrawable(isFvt ? R.drawable.ic_addfvt : R.drawable.ic_addfvt_gray));
                            ErrorHandler.networkFailedError(context);
                        }
                        rowHolder.addToFvtDiv.setClickable(true);
                    }

                };

                // The three longs are autoboxed to Long in the order doInBackground reads them.
                asyncTask.execute(doctorId, specialityId, userId);
            }
        });

        rowHolder.doctorName.setText(listData.get(position).getFirstName() + " " + listData.get(position).getLastName());
        Doctor doc = listData.get(position);
        String speciality = "";
        if (doc.getSpecialites() != null && doc.getSpecialites().size() > 0) {
            speciality = doc.getSpecialites().get(0).getName();
        }
        // Department wins. A blank or whitespace-only department falls back to the first
        // speciality's name, and to "" when there is none.
        String sAndD = doc.getDepartment();
        if (sAndD.trim().isEmpty()) {
            sAndD = speciality;
        }

        rowHolder.specialityDept.setText(sAndD);

        rowHolder.location.setText(listData.get(position).getLocation());

        // The image path is appended to Constants.base_domain. The profile picture shows while
        // loading and on error, and the result is drawn by RoundedTransformation with radius 50
        // and margin 4.
        Picasso.with(context).load(Constants.base_domain + listData.get(position).getDoctorImageSmall()).placeholder(R.drawable.profile_pic)
                .error(R.drawable.profile_pic).transform(new RoundedTransformation(50, 4)).into(rowHolder.docImg);

        return rowView;
    }

    /**
     * Rebuilds listData from listDataTemp. Each day argument is a day id to match, and all seven
     * at 0 means no day filter; the all argument is only logged. The hospital id picks a branch:
     * one hospital (above 0, not 9999), the 9999 pair, or no hospital (0 or less). The last branch
     * matches on getDoctorDays alone.
     */
    public void filter(long sun, long mon, long tue, long thu, long fri, long sat, long wed, long all, long selectedHospitalId) {

        try {
            // Cleared first because listData is filled again below; this also clears the caller's
            // list.
            listData.clear();
            Log.i("FilterTextis", "" + sun + mon + tue + thu + fri + sat + wed + all + selectedHospitalId);

            // With no day chosen, the whole snapshot comes back, whatever the hospital id.
            if (sun == 0 && mon == 0 && tue == 0 && wed == 0 && thu == 0 && fri == 0 && sat == 0) {

                listData.addAll(listDataTemp);
            } else if (selectedHospitalId > 0 && selectedHospitalId != 9999) {

                long tempDay = 0;
                long tempHosId = 0;

                // A doctor is added once per matching day-time entry, so the same doctor can be
                // added several times; the HashSet step below removes the repeats.
                for (int i = 0; i < listDataTemp.size(); i++) {
                    if (listDataTemp.get(i).getDoctorDaysTime() != null) {
                        for (int j = 0; j < listDataTemp.get(i).getDoctorDaysTime().size(); j++) {
                            tempDay = listDataTemp.get(i).getDoctorDaysTime().get(j).getDayId();
                            tempHosId = listDataTemp.get(i).getDoctorDaysTime().get(j).getHospitalId();
                            MaxLog.i(tempDay + "tempHosId" + tempHosId);
                            // Example: mon=2, other days 0, selectedHospitalId=5. An entry with
                            // day 2 at hospital 5 matches; day 2 at hospital 6 does not.
                            if ((tempDay == mon && tempHosId == selectedHospitalId) || (tempDay == tue && tempHosId == selectedHospitalId)
                                    || (tempDay == wed && tempHosId == selectedHospitalId) || (tempDay == thu && tempHosId == selectedHospitalId)
                                    || (tempDay == fri && tempHosId == selectedHospitalId) || (tempDay == sat && tempHosId == selectedHospitalId)
                                    || (tempDay == sun && tempHosId == selectedHospitalId)) {

                                listData.add(listDataTemp.get(i));
                                // Records the chosen hospital in the static DoctorListing field
                                // whenever a match is found; if nothing matches, the field keeps
                                // its earlier value.
                                DoctorListing.HOSPOTAL_FILTER_ID = selectedHospitalId;
                            }

                        }
                    }
                }

            } else if (selectedHospitalId > 0 && selectedHospitalId == 9999) {

                // 9999 selects hospitals 43 and 22 together
                long tempDay = 0;
                long tempHosId = 0;

                for (int i = 0; i < listDataTemp.size(); i++) {
                    if (listDataTemp.get(i).getDoctorDaysTime() != null) {
                        for (int j = 0; j < listDataTemp.get(i).getDoctorDaysTime().size(); j++) {
                            tempDay = listDataTemp.get(i).getDoctorDaysTime().get(j).getDayId();
                            tempHosId = listDataTemp.get(i).getDoctorDaysTime().get(j).getHospitalId();
                            MaxLog.i(tempDay + "tempHosId" + tempHosId);
                            if ((tempDay == mon && (tempHosId == 43 || tempHosId == 22)) || (tempDay == tue && (tempHosId == 43 || tempHosId == 22))
                                    || (tempDay == wed && (tempHosId == 43 || tempHosId == 22))
                                    || (tempDay == thu && (tempHosId == 43 || tempHosId == 22))
                                    || (tempDay == fri && (tempHosId == 43 || tempHosId == 22))
                                    || (tempDay == sat && (tempHosId == 43 || tempHosId == 22))
                                    || (tempDay == sun && (tempHosId == 43 || tempHosId == 22))) {

                                listData.add(listDataTemp.get(i));
                                // The static field ends with the hospital of the last matching
                                // entry in scan order, so with matches at both hospitals it
                                // depends on which came last.
                                if ((tempDay == mon && tempHosId == 43) || (tempDay == tue && tempHosId == 43) || (tempDay == wed && tempHosId == 43)
                                        || (tempDay == thu && tempHosId == 43) || (tempDay == fri && tempHosId == 43)
                                        || (tempDay == sat && tempHosId == 43) || (tempDay == sun && tempHosId == 43)) {
                                    DoctorListing.HOSPOTAL_FILTER_ID = 43;
                                }
                                if ((tempDay == mon && tempHosId == 22) || (tempDay == tue && tempHosId == 22) || (tempDay == wed && tempHosId == 22)
                                        || (tempDay == thu && tempHosId == 22) || (tempDay == fri && tempHosId == 22)
                                        || (tempDay == sat && tempHosId == 22) || (tempDay == sun && tempHosId == 22)) {
                                    DoctorListing.HOSPOTAL_FILTER_ID = 22;
                                }
                            }

                        }
                    }
                }

            } else {

                // The else-if chain adds each doctor at most once, when its getDoctorDays list
                // contains any of the seven values. Hospitals are not checked here, and doctors
                // whose getDoctorDays is null are skipped.
                for (Doctor doctor : listDataTemp) {
                    if (null != doctor.getDoctorDays()) {
                        if (doctor.getDoctorDays().contains(mon)) {

                            listData.add(doctor);

                        } else if (doctor.getDoctorDays().contains(tue)) {
                            listData.add(doctor);
                        } else if (doctor.getDoctorDays().contains(wed)) {
                            listData.add(doctor);
                        }

                        else if (doctor.getDoctorDays().contains(thu)) {

                            listData.add(doctor);
                        } else if (doctor.getDoctorDays().contains(fri)) {

                            listData.add(doctor);
                        } else if (doctor.getDoctorDays().contains(sat)) {
                            listData.add(doctor);
                        } else if (doctor.getDoctorDays().contains(sun)) {
                            listData.add(doctor);
                        }
                    }

                }

            }

            // Removes repeated doctors as judged by Doctor's equals and hashCode; a HashSet loses
            // order, so the sort after it sets the final order.
            HashSet<Doctor> hs = new HashSet<Doctor>();
            hs.addAll(listData);
            listData.clear();
            listData.addAll(hs);
            hs.clear();

            Collections.sort(listData, new ContactsSorting());
            // Tells the attached list to redraw with the new contents.
            notifyDataSetChanged();
        } catch (Exception e) {
            // Any exception is printed and swallowed. listData keeps whatever the earlier steps
            // left in it, and no redraw is requested.
            e.printStackTrace();
        }
    }

    /**
     * Holds a row's child views so getView looks them up only when the row is inflated.
     */
    static class ViewHolder {

        TextView doctorName;
        TextView specialityDept;
        TextView location;
        ImageView knowMore;
        LinearLayout docDetailsLayout;
        ImageView docImg;
        LinearLayout bookAppointment;
        LinearLayout addToFvtDiv;
        ImageView fvtImg;

    }

    /**
     * Picasso transformation that draws the photo with rounded corners, inset by a margin on every
     * side.
     */
    private class RoundedTransformation implements com.squareup.picasso.Transformation {
        private final int radius;
        private final int margin;

        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // CLAMP repeats edge pixels past the bitmap, which does not show here because the
            // rectangle lies inside the bitmap.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // An ARGB_8888 bitmap starts transparent, so the margin and the area outside the
            // corners stay see-through. Example: a 100 by 100 source with margin 4 is drawn into
            // the rectangle from 4,4 to 96,96.
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), this.radius, this.radius, paint);
            // Picasso requires a transformation that returns a new bitmap to recycle its input;
            // the check keeps the returned bitmap from being recycled.
            if (source != output) {
                source.recycle();
            }
            return output;
        }

        @Override
        public String key() {
            // Picasso uses this in its cache key. It does not include radius or margin, so every
            // instance shares it.
            return "rounded";
        }
    }
}
