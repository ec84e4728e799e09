/*
 * Base activity that wraps each subclass layout with a toolbar header. A subclass first stores a
 * title with setToolbarTitle and then calls setContentView. That call inflates the layout, puts
 * the toolbar in as its first child, shows the result and wires the toolbar. The back icon and the
 * logo both call onBackPressed. The title text is set only once, while wiring, so the call order
 * matters.
 */
package com.garrirel;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrirel.activity.BookAppointmentSelectDate;
import com.garrirel.activity.BookAppointmentSelectTimeSlot;
import com.garrirel.activity.DoctorProfile;
import com.garrirel.model.AppUser;

import java.util.ArrayList;

public class BaseActivity1 extends AppCompatActivity {
    protected Context ctxt;
    public static DoctorProfile doctorProfileActivity;
    public static BookAppointmentSelectDate bookAppointmentDateActivity;
    public static BookAppointmentSelectTimeSlot bookAppointmentTimeActivity;
    public static ArrayList<AppUser> relativesList = null;


    /**
     * Read only inside configureToolbar, so changes made after setContentView are never shown.
     */
    String title = "";

    @Override
    public void setContentView(int layoutResID) {
        // The layout root must be a ViewGroup, or this cast throws ClassCastException.
        ViewGroup fullView = (ViewGroup) getLayoutInflater().inflate(layoutResID, null);
        // attachToRoot is false because the toolbar is added by hand at index 0, which makes it
        // the first child.
        Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar, fullView, false);
        fullView.addView(toolbar, 0);
        super.setContentView(fullView);
        configureToolbar(fullView);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    private void configureToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // useToolbar is a hook for subclasses. If it returns false, the toolbar stays in the
        // layout but is never made the support action bar.
        if (toolbar != null && useToolbar()) {
            setSupportActionBar(toolbar);

            // This else branch hides the toolbar whenever no support action bar came out of
            // setSupportActionBar.
            if (getSupportActionBar() != null) {
                TextView txt = (TextView) view.findViewById(R.id.toolbar_title);

                ImageView back = (ImageView) view.findViewById(R.id.back);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("==back click", "click");
                        onBackPressed();

                    }
                });

                ImageView img_logo = (ImageView) view.findViewById(R.id.imageView1);

                img_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity1.this.onBackPressed();

                    }
                });

                // Copies whatever title held at this moment.
                txt.setText(title);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    public void setToolbarTitle(String title) {
        this.title = title;
    }

    /**
     * Subclasses override this to opt out of the toolbar setup.
     */
    protected boolean useToolbar() {

        return true;
    }
}
