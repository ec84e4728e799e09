/*
 * Shows a splash layout and then sends the user to the login page or the main drawer screen. Each
 * time the activity resumes, it checks the network, waits one second, and gets a push registration
 * id, either stored by the analytics library or newly registered on a worker thread. With that id
 * it loads the app user, and RegisterTask finishes on the main thread by calling checkForNewUser.
 * The gcmid field and the static Constants.appUser are shared across these steps. When
 * Constants.appUser is already set, the stored user is used instead of a new lookup.
 */
package com.garrirel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dq.rocq.RocqAnalytics;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.garrirel.R;
import com.garrirel.Services.UserService;
import com.garrirel.model.AppUser;
import com.garrirel.util.CommonMethods;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.GCMHelper;
import com.garrirel.util.MaxLog;

public class SplashScreen extends AppCompatActivity {

	/**
	 * Delay in milliseconds before getGCMandMove runs; it applies only when a network is
	 * available.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	/**
	 * Written on the main thread or on the registration thread, and read later by RegisterTask and
	 * checkForNewUser for user lookups.
	 */
	String gcmid;

	Context context;

	
	/** Called when the activity gets started. **/
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		/** Set the Layout file for the activity **/
		setContentView(R.layout.activity_splash_screen);
		RocqAnalytics.initialize(SplashScreen.this);
		RocqAnalytics.trackScreen("Splash Screen");
	}
	

	/**
	 * Runs every time the activity comes to the foreground, so the network check and delayed start
	 * repeat each time, not just once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		goToDashboard();
	}

	
	/** go to dashboard after splash screen is displayed. **/
	private void goToDashboard() {
		/** Creating a new Handler and switching to dashboard **/
		Handler splashHandler = new Handler();

        final Runnable startApp = new Runnable() {
                @Override
                public void run() {
					getGCMandMove();
                }
        };
        
        // When offline nothing is posted and a dialog is shown instead; its Retry button calls
        // goToDashboard again, which repeats this check.
        if (CommonMethods.isNetworkAvailable(SplashScreen.this)) {
            splashHandler.postDelayed(startApp, SPLASH_DISPLAY_LENGHT);
		} else {
			showMsg();
		}
	}

	private void getGCMandMove() {

		// A null or empty id means none is stored yet, so the else branch registers a new one.
		gcmid = RocqAnalytics.getPushRegistrationId(SplashScreen.this);

		if ((gcmid != null)
				&& (gcmid.length() > 0)) {
			MaxLog.e("step2: gcmid not found");
			// This lookup runs on a new thread, as in GetGCM. Its result (null when the lookup
			// failed) is only logged; RegisterTask looks the user up again unless
			// Constants.appUser is already set.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AppUser user = new UserService().getAppUser(SplashScreen.this, gcmid, "Android", context, SplashScreen.this);
					Log.e("==appuser==", String.valueOf(user));
					RegisterTask task = new RegisterTask();
					task.execute();
				}
			}).start();
		} else {
			MaxLog.d("step1 gcmid not found");
			GetGCM();
		}

	}

	/**
	 * Registration runs on a new thread. On any exception no RegisterTask starts; the network
	 * dialog is shown instead, so the user can retry or exit.
	 */
	private void GetGCM() {
		Thread myThread = null;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					GCMHelper gcmRegistrationHelper = new GCMHelper(
							getApplicationContext());
					gcmid = gcmRegistrationHelper.GCMRegister("YOUR_GCM_SENDER_ID");
					MaxLog.v("step3: gcmid from getGCM() : " + gcmid);

					// Only a non-empty id is handed to the analytics library, but the user lookup
					// and RegisterTask run either way.
					if (gcmid.isEmpty() == false) {
						// register gcm id with Rocq
						RocqAnalytics.setPushtRegistrationId(gcmid,
								getApplicationContext());
						MaxLog.d("step4: set gcmid in rocq");
					}
					new UserService().getAppUser(SplashScreen
							.this, gcmid, "Android", context, SplashScreen.this);
					RegisterTask task = new RegisterTask();
					task.execute();

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showMsg();
						}
					});
				}
			}

		};
		myThread = new Thread(runnable);
		myThread.start();
	}

	/**
	 * doInBackground resolves the user off the main thread; onPostExecute then runs on the main
	 * thread, where starting activities is allowed.
	 */
	private class RegisterTask extends
	AsyncTask<Void, Void, AppUser> {

		@Override
		protected AppUser doInBackground(Void... params) {
			MaxLog.d("step5: do in background:  \n" + gcmid);
			AppUser appuser = null;
			// A user already held in the static Constants.appUser is reused, so no second lookup
			// is made.
			if(Constants.appUser != null)
			{
				appuser = Constants.appUser;
			}
			else
			{
				appuser = new UserService().getAppUser(SplashScreen.this, gcmid, "Android", context, SplashScreen.this);
			}


			MaxLog.d("step5: do in background:  \n" + gcmid);
			return appuser;
		}

		@Override
		protected void onPostExecute(AppUser appuser) {

			// A null user shows the network dialog, whose Retry starts the lookup again.
			if(appuser!=null){
				Log.e("===app user",appuser.toString());
				MaxLog.d("step6: appuser found");
				checkForNewUser();
			}
			else{
				MaxLog.e("step7: appuser not found");
				showMsg();
			}
		}

	}

	/**
	 * setCancelable(false) makes the user pick a button: Exit finishes the activity, and Retry
	 * runs the network check again.
	 */
	public void showMsg() {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.app_name)
			.setMessage(R.string.error_network)
			.setPositiveButton("Exit",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					finish();
				}
			})
			.setNegativeButton("Retry",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					goToDashboard();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics sessions start here and end in onStop, so each visible period of the splash is
		// one session.
		AppEventsLogger.activateApp(this, getResources().getString(R.string.app_id));
		RocqAnalytics.startScreen(this);
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}
	@Override
	protected void onStop() {
		super.onStop();
		RocqAnalytics.stopScreen(this);
		FlurryAgent.onEndSession(this);
	}	

	/**
	 * This method checks whether its is new user or not. If isNewUser=0 it
	 * means not a new user and then app goes to Main Activity else it goes to
	 * Login Page.
	 */
	private void checkForNewUser() {
		try {
			AppUser user = null;
			if(Constants.appUser!=null){
				user = Constants.appUser;
			}
			else
			{
				user = new UserService().getAppUser(this, gcmid, "Android", context,this);
			}
			if (user != null){

				// Any nonzero value counts as a new user. For example, with isNewUser 1 the flag
				// is set to 0 on this object and LoginPage opens; with 0 the drawer opens.
				if (user.getIsNewUser() != 0) {
					user.setIsNewUser(0);

					/**Creating intent for the new activity including saved items **/
					Intent mainIntent = new Intent(this, LoginPage.class);
					/**Starting new Activity **/
					startActivity(mainIntent);
					/**Killing the splash screen activity **/
					finish();
				} else { // not a new user.

					String pushRegistrationId = RocqAnalytics.getPushRegistrationId(this);
					MaxLog.d("pushRegistrationId in splash ---->"+pushRegistrationId);

					Intent mainIntent = new Intent(this, DrawerActivity.class);
					// The empty-string concatenation turns a null id into the text "null", so the
					// extra is never null.
					mainIntent.putExtra("gcmkey",""+pushRegistrationId);
					// CLEAR_TOP removes any activities above an existing DrawerActivity in the
					// task, so the drawer is shown on top.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					/**Starting new Activity **/
					startActivity(mainIntent);
					finish();

				}
			} else { // no user could be loaded
				ErrorHandler.networkFailedError(this);
			}
		} catch (Exception e) {
			// Unlike the null-user branch above, an exception also finishes the splash after
			// showing the error.
			e.printStackTrace();
			ErrorHandler.networkFailedError(this);
			finish();
		}
	}

}
