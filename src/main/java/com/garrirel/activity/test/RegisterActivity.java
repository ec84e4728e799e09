/*
 * Sign-up screen that sets the toolbar title and inflates the registration layout. It declares
 * form widgets and string holders, but onCreate binds no views and reads no input.
 */
package com.garrirel.activity.test;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.widget.Spinner;

import com.garrirel.BaseActivity1;
import com.garrirel.R;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity1 {


    AppCompatEditText name,email,contact,cname,domain,size,location;
    AppCompatButton submit_button;
    Spinner spinner;

    /**
     * All form values start as empty strings rather than null.
     */
    String userName = "";
    String userEmail = "";
    String userContact = "";
    String companyName = "";
    String companyDomain = "";
    String companySize = "";
    String companyLocation = "";
    String jid = "";
    JSONObject parentJson;
    Context context = this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("Sign Up");
        setContentView(R.layout.register_activity);
    }
}
