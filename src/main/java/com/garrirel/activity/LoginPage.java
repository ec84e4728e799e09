/*
 * Entry screen with three ways on to DrawerActivity: Facebook login, plain registration, or
 * skipping. Facebook login opens a read session asking for email and birthday. Once the session is
 * open, a profile request forwards name, birthday and user id as extras with the new-user flag.
 * Registration passes only the new-user flag, and skip passes no extras; both finish this activity
 * after starting the next one. On every resume, a dialog offers to add an emergency number to the
 * device contacts, and a stored flag keeps it from appearing again.
 */
package com.garrirel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.ContactManagerService;
import com.garrirel.util.Constants;
import com.garrirel.util.MaxLog;

import java.util.Arrays;
import java.util.List;

public class LoginPage extends BaseActivity1 {
	private static final String LOG_TAG = "FacebookConnect";

	SharedPreferences sp;

	/**
	 * Preferences key that becomes true once the contact dialog has been shown, whichever button
	 * was pressed.
	 */
	private String SOS_CONTACT_ALERT_SHOW = "sosContactAlertPopup";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_login);
		RocqAnalytics.initialize(this);
		RocqAnalytics.trackScreen("Login Screen");

		// Private preferences holding the dialog flag, read and written by addMaxCareContact.
		sp = getSharedPreferences(Constants.SHARED_PREF_PKG,
				MODE_PRIVATE);

		LinearLayout loginLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		TextView register = (TextView) findViewById(R.id.register);

		// listener for facebook login
		loginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				RocqAnalytics.initialize(LoginPage.this);
				RocqAnalytics.trackEvent("facebook login",
						new ActionProperties("source",
								"ragister options screen"), Position.CENTER);
				FlurryAgent.logEvent("facebook login");
                
				
				
				MaxLog.i("openFacebookSession called") ;
				openFacebookSession();
			}

		});

		// Listener for registration
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(LoginPage.this,
						DrawerActivity.class);
				// The skip path starts the same activity without this extra, so the flag is the
				// only difference between registering and skipping.
				myintent.putExtra("isNewUser", true);
				
				RocqAnalytics.initialize(LoginPage.this);
				RocqAnalytics.trackEvent("ragister user",
						new ActionProperties("source",
								"ragister options screen"), Position.CENTER);
				FlurryAgent.logEvent("ragister user");
                
				
				startActivity(myintent);
				// Finishing drops the login page from the back stack, so Back from DrawerActivity
				// does not return here; any exception is ignored.
				try {
					LoginPage.this.finish();

				} catch (Exception e) {

				}
			}
		});

		TextView skip = (TextView) findViewById(R.id.skip);

		// Listener for skipping registration
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent myintent = new Intent(LoginPage.this,
						DrawerActivity.class);

				
				RocqAnalytics.initialize(LoginPage.this);
				RocqAnalytics.trackEvent("skip ragister user",
						new ActionProperties("source",
								"ragister options screen"), Position.CENTER);
				FlurryAgent.logEvent("skip ragister user");
               
					
					
				startActivity(myintent);
				try{
				LoginPage.this.finish();
				}catch(Exception e){
					
				}
				}

		});

	}

	private void openFacebookSession() {

		// Read permissions for the login; the birthday later feeds the fbBirthDay extra.
		String[] perms = { "email", "user_birthday" };
		List<String> permissions = Arrays.asList(perms);
		// allowLoginUI is true, so openActiveSession opens a new session here and the callback
		// runs on each later state change.
		openActiveSession(this, true, permissions, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {

				if (exception != null) {
					
					MaxLog.i("Facebook" + exception.getMessage());
				}
				MaxLog.i("FacebookSession State: " + session.getState());
				// Only an opened session goes further; OPENED_TOKEN_UPDATED is just logged, so a
				// token refresh does not request the profile again.
				if (session != null && session.isOpened()) {

					if (state.equals(SessionState.OPENED_TOKEN_UPDATED))

					{
						MaxLog.i("FacebookSession State:111111 "
								+ session.getState());
					} else {
						MaxLog.i("FacebookSession State:222222 "
								+ session.getState());

						MaxLog.i("FacebookSession State:222222a "
								+ session.getState());
						makeMeRequest(session);
					}
				} else {
					
					MaxLog.i("FacebookConnect"
							+ "session state change nulll cannot move forward");

				}

			}
		});

	}

	/**
	 * Builds a fresh session, makes it the active one and opens it for reading, which shows the
	 * Facebook login UI when needed. It returns null without opening only when allowLoginUI is
	 * false and no cached token was loaded.
	 */
	private static Session openActiveSession(Activity activity,
			boolean allowLoginUI, List<String> permissions,
			Session.StatusCallback callback) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity)
				.setPermissions(permissions).setCallback(callback);
		MaxLog.i("openActiveSession openRequest"); 
		Session session = new Session.Builder(activity).build();
		MaxLog.i("session state "+session.getState()); 
		MaxLog.i("allowLoginUI "+allowLoginUI);
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {
			// Setting the active session before opening is what lets onActivityResult and
			// makeMeRequest find it through Session.getActiveSession().
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			MaxLog.i("get state after open " + session.getState());
			return session;
		}
		return null;
	}

	/**
	 * Requests the logged-in user's profile and routes on the response. If the session is no
	 * longer active, DrawerActivity starts without extras. If it is still active and a user came
	 * back, the profile is forwarded. An error response is then handled by the error branch below.
	 */
	private void makeMeRequest(final Session session) {

		MaxLog.i(" makeMeRequest " + session.getState());
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						MaxLog.i("response " + response.getError());
						MaxLog.i("user " + user);

						// Identity comparison: if another session became active while the request
						// was in flight, this response is stale and the user moves on without
						// profile data.
						if (session == Session.getActiveSession()) {

							if (user != null) {

								MaxLog.i("user Name" + user.getFirstName());
								MaxLog.i("DOB" + user.getBirthday());
								Intent myintent = new Intent(
										getApplicationContext(),
										DrawerActivity.class);
								// NEW_TASK is needed because the activity is started from the
								// application context, not from an Activity; CLEAR_TOP clears any
								// activities above an existing DrawerActivity in its task.
								myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// First name A and last name B give "A B"; a missing part shows as
								// "null".
								myintent.putExtra("fbName", user.getFirstName()
										+ " " + user.getLastName());
								myintent.putExtra("fbBirthDay",
										user.getBirthday());
								myintent.putExtra("fbUserId", user.getId());
								myintent.putExtra("isDataFromFb", true);

								myintent.putExtra("isNewUser", true);
								MaxLog.i("FORWARD");

								getApplicationContext()
										.startActivity(myintent);
								try {
									LoginPage.this.finish();

								} catch (Exception e) {

								}

							}

						} else {

							Intent myintent = new Intent(
									getApplicationContext(),
									DrawerActivity.class);
							myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MaxLog.i("FORWARD session not active");

							getApplicationContext().startActivity(myintent);
							try {
								LoginPage.this.finish();

							} catch (Exception e) {

							}
							return;

						}

						// An error response for the active session, which has no profile, starts
						// DrawerActivity here.
						if (response.getError() != null) {

							Intent myintent = new Intent(
									getApplicationContext(),
									DrawerActivity.class);
							myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MaxLog.i("FORWARD IN CASE OF ERROR");

							getApplicationContext().startActivity(myintent);

							try {
								LoginPage.this.finish();

							} catch (Exception e) {

							}

						}

					}
				});
		// executeAsync returns at once, and the callback above handles the result when the request
		// completes.
		request.executeAsync();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but the stored flag limits the dialog to its first appearance.
		addMaxCareContact();
	}

	private void addMaxCareContact() {
		boolean isShown = sp.getBoolean(
				SOS_CONTACT_ALERT_SHOW, false);
		if (!isShown) {
			AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
			// Not cancelable, so the dialog closes only through OK or CANCEL.
			alert_box.setCancelable(false);
			alert_box.setMessage("ADD MAX EMERGENCY NUMBER TO CONTACTS");
			alert_box.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The contact lookup and insert run on a background thread; the
							// existence check keeps a second entry from being added.
							new AsyncTask<Void, Integer, Boolean>() {

								@Override
								protected Boolean doInBackground(Void... params) {

									if (!ContactManagerService
											.isContactExist(getApplicationContext()))
										ContactManagerService.addMaxContact(
												getApplicationContext(), false);
									return true;
								}

								@Override
								protected void onPostExecute(Boolean result) {
									// The toast appears even when the contact already existed,
									// since doInBackground always returns true.
									Toast.makeText(LoginPage.this,
											"Max Emergency Contact Added",
											Toast.LENGTH_LONG).show();
									super.onPostExecute(result);

								}

							}.execute();
						}
					});
			alert_box.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});
			alert_box.show();
			// The flag is saved right after show(), before the user answers, so the dialog will
			// not reappear even if the app closes without a button press.
			SharedPreferences.Editor spEditor = sp.edit();
			spEditor.putBoolean(SOS_CONTACT_ALERT_SHOW, true);
			spEditor.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login result to the active session so the Facebook SDK can finish opening it
		// and fire the status callback.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		RocqAnalytics.startScreen(this);
		FlurryAgent.onStartSession(this, getResources().getString(
				R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		RocqAnalytics.stopScreen(this);
		FlurryAgent.onEndSession(this);
	}

}
