/*
 * Base activity that, on creation, starts RocqAnalytics, gets the action bar from ActionBarHelper
 * and titles it "Max MyHealth". Its static fields hold three activity instances and a relatives
 * list, which every subclass shares.
 */
package com.garrirel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dq.rocq.RocqAnalytics;
import com.garrirel.activity.BookAppointmentSelectDate;
import com.garrirel.activity.BookAppointmentSelectTimeSlot;
import com.garrirel.activity.DoctorProfile;
import com.garrirel.helper.ActionBarHelper;
import com.garrirel.model.AppUser;

import java.util.ArrayList;


public class BaseActivity extends AppCompatActivity {
    protected ActionBar actionbar;

    protected Context ctxt;
    /**
     * Static, so the value is shared by all instances and outlives any single activity.
     */
    public static DoctorProfile doctorProfileActivity;
    public static BookAppointmentSelectDate bookAppointmentDateActivity;
    public static BookAppointmentSelectTimeSlot bookAppointmentTimeActivity;
    public static ArrayList<AppUser> relativesList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ctxt = this;
        super.onCreate(savedInstanceState);
        RocqAnalytics.initialize(this);
        actionbar = ActionBarHelper.getMaxBar(this);
        actionbar.setTitle("Max MyHealth");
    }

    @Override
    protected void onResume() {
        // Fetched again on each resume so the field points at the bar of the current window.
        actionbar = ActionBarHelper.getMaxBar(this);
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        boolean b;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning false for Home leaves the press unconsumed, so the framework goes on
                // dispatching it.
                b = false;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }
}
