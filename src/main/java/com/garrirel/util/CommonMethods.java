/*
 * Static helpers for Android screens: a connectivity check, non-cancelable alert dialogs, the last
 * known network location, and a map link built from the Constants.URL_MAP template. No state is
 * kept between calls. The dialog helpers catch any exception while building or showing, print its
 * stack trace, and return without showing anything. The variants taking an Activity finish it when
 * OK is pressed.
 */
package com.garrirel.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.garrirel.R;

public class CommonMethods {

	public static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager connectivityManager;
		boolean connected = false;

		connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no default network exists, and the null check then makes the method
		// return false.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		return connected;

	}

	public static void showNetworkFailedError(Context activity) {
		// The dialog title comes from the app_name string resource.
		CommonMethods.showMsg(activity, activity.getResources().getString(R.string.app_name), "The Internet connection appears to be offline");
	}

	public static void showMsg(Context context, String header, String msg){

		try {		
			android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(context);
			// Not cancelable, so back presses and outside taps do not dismiss the dialog; only the
			// OK button does.
			alertBuilder.setCancelable(false);
			alertBuilder.setTitle(header).setMessage(msg)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				// Empty on purpose: an AlertDialog button dismisses the dialog by itself, so OK
				// only closes it.
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	
	public static void showMsgWithBack(final Activity activity, String header, String msg){

		try {		
			android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(activity);
			alertBuilder.setCancelable(false);
			alertBuilder.setTitle(header).setMessage(msg)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Closes the calling screen once the user acknowledges the message. The
					// activity is captured as final for this anonymous listener.
					activity.finish();
				}
			})
			.show();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Same as showMsgWithBack except the dialog is built on context, while OK finishes the
	 * separate activity argument.
	 */
	public static void showTimeOut(Context context, String header, String msg, final Activity activity) {

		try {		
			android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(context);
			alertBuilder.setCancelable(false);
			alertBuilder.setTitle(header).setMessage(msg)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					activity.finish();

				}
			})
			.show();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	public static Location getLocation(Activity activity) {

		Location location;
		LocationManager locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider check only logs; it does not change what is returned.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Log.v("print", "enable to locate");
		} else {
			Log.v("print", "fail to locate");
		}
		// Always reads the network provider's cached fix, even when only GPS is enabled. Callers
		// must handle a null result when no cached fix exists.
		location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (location != null) {
			Log.v("print", "succed!!!@@");
			Double longitude = location.getLongitude();
			Double lattitude = location.getLatitude();

			String lng = Double.toString(longitude);
			String lat = Double.toString(lattitude);
			Log.i("Location :----->", lng +"  "+lat);
		} else {
			Log.v("print", "location return null");
		}
		return location;
	}

	public static String getMapUrl(String name, String lat, String lng)  {
				String url = Constants.URL_MAP;
				url = url.replace("<NAME>", Uri.encode(name));
				url = url.replace("<LAT>", lat);
				url = url.replace("<LNG>", lng);
				return url;
			}

}
