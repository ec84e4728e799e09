/*
 * Looks up users over HTTP, turns each JSON reply into an AppUser, and keeps the signed-in user in
 * the static Constants.appUser. The getAppUser overloads read the device's ANDROID_ID on a
 * background AsyncTask. They then block on get() for the reply and store the parsed user in
 * Constants.appUser. refreshUser, getUserByMaxId, getUsersByMobileNo, updateSmsFormatToUser and
 * updateProfilePic all read that cached user, so one getAppUser call has to succeed before them.
 * Every request URL ends with the same version suffix taken from Constants, and every reply is
 * parsed by getAppUserFromJsonObj.
 */
package com.garrirel.Services;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.dq.rocq.RocqAnalytics;
import com.garrirel.model.AppUser;
import com.garrirel.util.Constants;
import com.garrirel.util.MaxLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
	/**
	 * Written by the calling method before the task starts, so the background thread reads it when
	 * it builds the URL.
	 */
	String myNotifyId = "";
	String myPlateform = "";
	/**
	 * Blocks the caller until the lookup finishes. If the task throws or the wait is interrupted,
	 * it returns null and leaves Constants.appUser unchanged. A null activity skips the request
	 * and returns whatever user is already cached.
	 */
	public AppUser getAppUser(final Activity activity, final String notifyId,final String platform, final Context context,final Activity myActivity) {
		AppUser  appUser = null;
		myNotifyId = notifyId;
		myPlateform = platform;
		
		if (activity != null) {
			try {
				// THREAD_POOL_EXECUTOR lets this lookup run beside other AsyncTasks, whereas plain
				// execute() would queue it behind them on the default serial executor.
				appUser = new AsyncTask<Void, Integer, AppUser>() {
					protected AppUser doInBackground(Void... nothing) {
						String deviceId = Settings.Secure.getString(
								activity.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						HttpServiceHandler httpService = new HttpServiceHandler();
						AppUser appUser = null;
						// The platform value is always the literal "Android" whatever the platform
						// argument is; notifyId is the value captured in the field above.
						String url = Constants.userbydeviceId + "?deviceId="
								+ deviceId + "&notifyId=" + myNotifyId
								+ "&platform=Android" + Constants.ampersant
								+ Constants.versionConstant
								+ Constants.versionName;
						String response = httpService
								.httpGetAsString(url,context,myActivity);
						MaxLog.d("firsttime: " + "url:  " + url);
						MaxLog.d("response :  " + response);

						JSONObject jsonObj = null;

						// A reply that is not a JSON object leaves jsonObj null. The parser then
						// hands back the cached Constants.appUser, so a failed lookup keeps the
						// previous user rather than clearing it.
						try {
							jsonObj = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						appUser = getAppUserFromJsonObj(jsonObj);

						return appUser;
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			} catch (Exception exp) {
				exp.printStackTrace();
				return appUser;
			}
			Constants.appUser = appUser;
		}

		return Constants.appUser;

	}
	
	/**
	 * Same flow as the overload above, but it calls the one-argument httpGetAsString and queues
	 * the task with execute(), on the serial executor.
	 */
	public AppUser getAppUser(final Activity activity, final String notifyId,final String platform) {
		AppUser  appUser = null;
		myNotifyId = notifyId;
		myPlateform = platform;
		
		if (activity != null) {
			try {
				appUser = new AsyncTask<Void, Integer, AppUser>() {
					protected AppUser doInBackground(Void... nothing) {
						String deviceId = Settings.Secure.getString(
								activity.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						HttpServiceHandler httpService = new HttpServiceHandler();
						AppUser appUser = null;
						String url = Constants.userbydeviceId + "?deviceId="
								+ deviceId + "&notifyId=" + myNotifyId
								+ "&platform=Android" + Constants.ampersant
								+ Constants.versionConstant
								+ Constants.versionName;
						String response = httpService
								.httpGetAsString(url);
						MaxLog.d("firsttime: " + "url:  " + url);
						MaxLog.d("response :  " + response);

						JSONObject jsonObj = null;

						try {
							jsonObj = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						appUser = getAppUserFromJsonObj(jsonObj);

						return appUser;
					}
				}.execute().get();
			} catch (Exception exp) {
				exp.printStackTrace();
				return appUser;
			}
			Constants.appUser = appUser;
		}

		return Constants.appUser;

	}

	/**
	 * Takes notifyId from the push registration id instead of a parameter. initialize must run
	 * before getPushRegistrationId on the same activity.
	 */
	public AppUser getAppUser(final Activity activity,final Context context,final Activity myActivity) {
		AppUser appUser = null;
		if (activity != null) {
			RocqAnalytics.initialize(activity);
			myNotifyId = RocqAnalytics.getPushRegistrationId(activity);
			try {
				appUser = new AsyncTask<Void, Integer, AppUser>() {
					protected AppUser doInBackground(Void... nothing) {

						String deviceId = Settings.Secure.getString(
								activity.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						HttpServiceHandler httpService = new HttpServiceHandler();
						AppUser appUser = null;
						String url = Constants.userbydeviceId + "?deviceId="
								+ deviceId + "&notifyId=" + myNotifyId
								+ "&platform=Android" + Constants.ampersant
								+ Constants.versionConstant
								+ Constants.versionName;
						String response = httpService
								.httpGetAsString(url,context,myActivity);
						MaxLog.d("url:  " + url);
						MaxLog.d("response :  " + response);
						JSONObject jsonObj = null;

						try {
							jsonObj = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						appUser = getAppUserFromJsonObj(jsonObj);

						return appUser;
					}
				}.execute().get();
			} catch (Exception exp) {
				exp.printStackTrace();
				return appUser;
			}
			Constants.appUser = appUser;
		}

		return Constants.appUser;

	}

	/**
	 * Same push-id lookup as the overload above, run on the thread pool and using the one-argument
	 * HTTP call.
	 */
	public AppUser getAppUser(final Activity activity) {
		AppUser appUser = null;
		if (activity != null) {
			RocqAnalytics.initialize(activity);
			myNotifyId = RocqAnalytics.getPushRegistrationId(activity);
			
			try {
				appUser = new AsyncTask<Void, Integer, AppUser>() {
					protected AppUser doInBackground(Void... nothing) {

						String deviceId = Settings.Secure.getString(
								activity.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						HttpServiceHandler httpService = new HttpServiceHandler();
						AppUser appUser = null;
						String url = Constants.userbydeviceId + "?deviceId="
								+ deviceId + "&notifyId=" + myNotifyId
								+ "&platform=Android" + Constants.ampersant
								+ Constants.versionConstant
								+ Constants.versionName;
						String response = httpService
								.httpGetAsString(url);
						MaxLog.d("url:  " + url);
						MaxLog.d("response :  " + response);
						JSONObject jsonObj = null;

						try {
							jsonObj = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						appUser = getAppUserFromJsonObj(jsonObj);

						return appUser;
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			} catch (Exception exp) {
				exp.printStackTrace();
				return appUser;
			}
			Constants.appUser = appUser;
		}

		return Constants.appUser;

	}
	
	/**
	 * With no cached user it makes no request and returns null. If the re-fetch reply cannot be
	 * parsed, the parser returns the cached user, so the cache stays as it was.
	 */
	public AppUser refreshUser() {
		if (Constants.appUser != null) {
			long userId = Constants.appUser.getAppUserId();
			AppUser appUser = getAppUserById(userId);
			Constants.appUser = appUser;
		}
		return Constants.appUser;
	}
	
	/**
	 * Runs the request on the caller's thread. Unlike the getAppUser overloads it does not write
	 * Constants.appUser itself.
	 */
	public AppUser getAppUserById(final long id) {
		
				// The "t" parameter carries the current time in milliseconds, so no two calls send
				// the same URL.
				String query = Constants.userbyuserid + "?userId=" + id + "&t="
						+ System.currentTimeMillis() + Constants.ampersant
						+ Constants.versionConstant + Constants.versionName;
				HttpServiceHandler httpService = new HttpServiceHandler();
				String jsonString = httpService.httpGetAsString(query);
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				AppUser appUser = getAppUserFromJsonObj(jsonObj);
			

		return appUser;
	}

	/**
	 * Returns the server's "msg" text. It returns "" when the reply is not JSON or has no "msg"
	 * key.
	 */
	public String getBookingCancelById(final String bookingId,final String hospitalId,final String payMentType ) {

		String msg = "";
		try {
			String query = Constants.bookingCancel + "?bookingId="
					+ bookingId + "&hospitalId=" + hospitalId +"&payType="
							+ payMentType + Constants.ampersant
					+ Constants.versionConstant + Constants.versionName;
			
			HttpServiceHandler httpService = new HttpServiceHandler();
			String jsonString = httpService.httpGetAsString(query);
			JSONObject jsonObj = null;
			jsonObj = new JSONObject(jsonString);

			msg = getCancelBookingFromJsonObj(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	private String getCancelBookingFromJsonObj(final JSONObject jsonObj){
		String msg = "";
		if (jsonObj != null) {
			try {
				msg = jsonObj.getString("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * A missing key gets a default: 0 for numbers, "" for strings, false for hD and 1 for gender.
	 * A null object returns the cached Constants.appUser instead of a new user. If a key holds the
	 * wrong type, the JSONException is caught after the AppUser was created, so the caller gets a
	 * user filled only up to that field.
	 */
	private AppUser getAppUserFromJsonObj(final JSONObject jsonObj) {
		AppUser appUser = null;
		try {
			if (jsonObj != null) {
				appUser = new AppUser();
				appUser.setAppUserId(jsonObj.has("aId") ? jsonObj.getLong("aId")
						: 0L);
				appUser.setName(jsonObj.has("nm") ? jsonObj.getString("nm")
						: "");

				appUser.setGender(jsonObj.has("gnd") ? jsonObj.getInt("gnd")
						: 1);

				String datetimeString = (jsonObj.has("dob") ? jsonObj
						.getString("dob") : "");
				// Expects yyyy-MM-dd, such as "1990-05-17". An empty or absent dob skips parsing
				// entirely.
				if (datetimeString != null && !"".equals(datetimeString)) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					try {
						Date date = formatter.parse(datetimeString);
						appUser.setDob(date);
					} catch (ParseException e) {
						// an unparseable date leaves dob unset
					}
				}
				appUser.setAge(jsonObj.has("age") ? jsonObj.getInt("age") : 0);
				appUser.setMaxId(jsonObj.has("mId") ? jsonObj.getString("mId")
						: "");
				appUser.setMobileNumber(jsonObj.has("mNo") ? jsonObj
						.getString("mNo") : "");
				appUser.setEmail(jsonObj.has("email") ? jsonObj
						.getString("email") : "");
				appUser.setSosFlag(jsonObj.has("sFg") ? jsonObj.getInt("sFg")
						: 0);
				appUser.setNotificationFlag(jsonObj.has("nFg") ? jsonObj
						.getInt("nFg") : 0);
				appUser.setPhotoUrl(jsonObj.has("photoUrl") ? jsonObj
						.getString("photoUrl") : "");
				appUser.setProfilePic(jsonObj.has("pPh") ? jsonObj
						.getString("pPh") : "");
				appUser.setHasDevice(jsonObj.has("hD") ? jsonObj
						.getBoolean("hD") : false);
				appUser.setCity(jsonObj.has("cit") ? jsonObj.getLong("cit")
						: 0);
				appUser.setCityName(jsonObj.has("citn") ? jsonObj
						.getString("citn") : "");

				appUser.setRelationId(jsonObj.has("rId") ? jsonObj
						.getLong("rId") : 0);
				appUser.setRelationName(jsonObj.has("rnm") ? jsonObj
						.getString("rnm") : "");
				appUser.setIsNewUser(jsonObj.has("isA") ? jsonObj.getInt("isA")
						: 0);
				// The "msg" key in a user reply holds the SOS SMS text; in the booking-cancel
				// reply the same key carries the status message.
				appUser.setSosSmsFormat(jsonObj.has("msg") ? jsonObj
						.getString("msg") : "");
				appUser.setPatientId(jsonObj.has("pId") ? jsonObj.getInt("pId")
						: 0);
				appUser.setIsDobOrAge(jsonObj.has("isDA") ? jsonObj.getInt("isDA")
						: 0);
				appUser.setDiscount(jsonObj.has("discount") ? jsonObj.getInt("discount")
						: 0);
			} else {
				appUser = Constants.appUser;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appUser;
	}

	/**
	 * Sends the cached user's id with the request. If no user is cached, the exception is caught
	 * and null is returned.
	 */
	public AppUser getUserByMaxId(String maxId) {
		HttpServiceHandler httpService = new HttpServiceHandler();
		AppUser appUser = null;
		try {
			String response = httpService.httpGetAsString(Constants.userbymaxId
					+ "?maxId=" + maxId + "&userId="
					+ Constants.appUser.getAppUserId() + Constants.ampersant
					+ Constants.versionConstant + Constants.versionName);

			JSONObject jsonObj = new JSONObject(response);

			// new JSONObject either returns an object or throws, so this branch always runs once
			// parsing succeeds.
			if (jsonObj != null) {
				appUser = getAppUserFromJsonObj(jsonObj);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appUser;
	}

	/**
	 * Returns an empty list when no user is cached, when the request fails or when the reply is
	 * not a JSON array.
	 */
	public List<AppUser> getUsersByMobileNo(String mobileNo) {
		List<AppUser> appUsers = new ArrayList<AppUser>();
		HttpServiceHandler httpService = new HttpServiceHandler();
		try {
			AppUser appUser = Constants.appUser;
			if (appUser != null) {
				String response = httpService
						.httpGetAsString(Constants.userbymobilenumber
								+ "?mobileno=" + mobileNo + "&userId="
								+ appUser.getAppUserId() + Constants.ampersant
								+ Constants.versionConstant
								+ Constants.versionName);
				JSONArray jsonArray = new JSONArray(response);
				getUsersFromJson(appUsers, jsonArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("users", "" + appUsers.size());

		return appUsers;
	}

	/**
	 * Adds to the caller's list rather than building a new one. If an element is not a JSON
	 * object, the loop stops there, and the users already added stay in the list.
	 */
	public void getUsersFromJson(List<AppUser> appUsers, JSONArray jsonArray) {
		AppUser appUser = null;

		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				appUser = getAppUserFromJsonObj(obj);
				appUsers.add(appUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes the userId as an argument rather than from the cache, so it works before any user is
	 * stored; a reply that cannot be parsed yields an empty list.
	 */
	public List<AppUser> getRelativesByUserId(long userId) {
		List<AppUser> appUsers = new ArrayList<AppUser>();
		HttpServiceHandler httpService = new HttpServiceHandler();
		String jsonString = "";
		jsonString = httpService.httpGetAsString(Constants.getrelativesbyuserid
				+ "?userId=" + userId + "&t=" + System.currentTimeMillis()
				+ Constants.ampersant + Constants.versionConstant
				+ Constants.versionName);
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			getUsersFromJson(appUsers, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appUsers;
	}

	/**
	 * The message is URI-encoded before it goes into the query.
	 */
	public boolean updateSmsFormatToUser(String message) {
		boolean isSuccess = false;
		if (Constants.appUser != null) {
			HttpServiceHandler httpService = new HttpServiceHandler();
			String response = httpService.httpGetAsString(Constants.updateemergencysmsbyuserid
					+ "?userId=" + Constants.appUser.getAppUserId()
					+ "&message=" + Uri.encode(message) + "&t="
					+ System.currentTimeMillis() + Constants.ampersant
					+ Constants.versionConstant + Constants.versionName);
			// Success means the trimmed reply equals "true", ignoring case. Only then is the
			// cached user's SOS text changed to match the server.
			isSuccess = "true".equalsIgnoreCase(response.trim());
			if (isSuccess)
				Constants.appUser.setSosSmsFormat(message);
		}
		return isSuccess;

	}

	/**
	 * Posts the file path to the update endpoint. The cached profile picture changes only when the
	 * reply is "true".
	 */
	public boolean updateProfilePic(String filePath) {
		boolean isSuccess = false;
		if (Constants.appUser != null) {
			HttpServiceHandler httpService = new HttpServiceHandler();
			String response = httpService.httpPost(Constants.updateprofilepicpathbyuserid
					+ Constants.ampersant + Constants.versionConstant
					+ Constants.versionName, filePath);
			isSuccess = "true".equalsIgnoreCase(response.trim());
			if (isSuccess)
				Constants.appUser.setProfilePic(filePath);
		}
		return isSuccess;

	}

	/**
	 * Starts the request in the background and returns true at once. The server's reply is never
	 * read, so the result says nothing about whether the offer was stored.
	 */
	public boolean insertUserOffer(final long userId, final long offerId,final String mobile, final long selectedHospital) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HttpServiceHandler httpServiceHandler = new HttpServiceHandler();
				String query = Constants.insertuseroffer + "?userId=" + userId + "&offerId=" + offerId + "&mobile=" + mobile + "&hospitalId=" + selectedHospital +"&t="
						+ System.currentTimeMillis() + Constants.ampersant
						+ Constants.versionConstant + Constants.versionName;

				httpServiceHandler.httpGetAsString(query);
				return null;
			}
		}.execute();
		return true;
	}

}
