/*
 * Fetches lookup lists such as relations, titles, genders, nationalities, places and occupations
 * from server endpoints built out of Constants. Each list is parsed from JSON into an id-to-name
 * LinkedHashMap that keeps the server's order. A JSONException is caught and printed, so callers
 * get whatever was read before it, possibly an empty map. The static relations and
 * relationsTitleList maps are filled only by getAllRelation and read by getRelationById and
 * getAlltitlesByRelation, so titles by relation exist only after a relation fetch has run. The
 * class also uploads a profile picture and picks the nearest hospital's emergency number by
 * great-circle distance.
 */
package com.garrirel.Services;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.garrirel.model.AppUser;
import com.garrirel.model.Hospital;
import com.garrirel.model.MapModel;
import com.garrirel.util.Constants;
import com.garrirel.util.Util;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilServices {
	

	/**
	 * Shared across all instances and filled by getAllRelation; maps relation id to display name
	 * in insertion order, with the -1 placeholder first after a refresh.
	 */
	public static Map<Long, String> relations = new LinkedHashMap<Long, String>();


	/**
	 * Selects the parse mode in getKeyValueMap: one JSON object here, a JSON array for
	 * IS_JSON_ARRAY.
	 */
	private int IS_JSON_OBJECT = 1;
	private int IS_JSON_ARRAY = 2;
	/**
	 * Also shared and filled by getAllRelation alongside relations; each relation id maps to its
	 * titles encoded as "id#value" strings, which getAlltitlesByRelation splits back apart.
	 */
	public static Map<Long, ArrayList<String>> relationsTitleList = new LinkedHashMap<Long, ArrayList<String>>();

    public String getRelationById(long relationId) {

		Long rId = Long.valueOf(relationId);
		String relatinString = "";
		// The shared cache is checked first; an id it does not hold (as after a failed fetch, which
		// leaves only the "Select relation" entry) is fetched again.
		if (UtilServices.relations.containsKey(rId)) {
			relatinString = UtilServices.relations.get(rId);
		} else {
			// The no-argument getAllRelation clears and refills the whole cache, not just this id;
			// if the server still lacks the id, the result is null.
			relatinString = getAllRelation().get(rId);
		}
		Log.i("Relation ", "relationNamep[" + rId + "][" + relatinString + "]");
		return relatinString;

	}

	/**
	 * Always refreshes, so every call clears both shared maps' relation names and issues a new
	 * request.
	 */
	public Map<Long, String> getAllRelation() {
		return getAllRelation(true);
	}

	/**
	 * Same parsing as the two-argument-free overload below; the only difference is that context
	 * and activity are handed to httpGetAsString.
	 */
	public Map<Long, String> getAllRelation(boolean refresh, Context context,
											Activity activity) {

		// Without a refresh the old entries stay and the fetch still runs; re-putting an existing
		// key in a LinkedHashMap keeps its original position and only replaces the name.
		if (refresh)
			relations.clear();

		if (relations != null) {
			long selectRelationId = -1;
			// The placeholder uses id -1 so it cannot clash with server ids; after a clear it is
			// the first entry a spinner built from this map would show.
			relations.put(selectRelationId, "---Select relation---");

			HttpServiceHandler hserv = new HttpServiceHandler();
			AppUser appUser = Constants.appUser;
			// A userId query parameter is added only when Constants.appUser is set; the version
			// parameters are appended either way.
			String jsonStr = hserv.httpGetAsString(Constants.getrelation
					+ ((appUser != null) ? "?userId="
					+ appUser.getAppUserId() : "")
					+ Constants.ampersant + Constants.versionConstant
					+ Constants.versionName,
					context,activity);

			JSONArray sites;
			try {
				sites = new JSONArray(jsonStr);

				for (int i = 0; i < sites.length(); i++) {
					JSONObject site = sites.getJSONObject(i);
					String relationName = site.has("nm") ? site.getString("nm")
							: "";
					// An entry without "rId" gets id 0, and a later entry with the same id
					// overwrites both its name and its title list.
					long relationId = site.has("rId") ? site.getLong("rId") : 0;
					relations.put(relationId, relationName);

					// getJSONArray throws when "title" is missing; the catch then ends the whole
					// loop, keeping earlier relations and this relation's name but leaving it
					// without a title list.
					JSONArray titleObject = site.getJSONArray("title");
					ArrayList<String> titleList = new ArrayList<String>();
					for (int j = 0; j < titleObject.length(); j++) {
						JSONObject jsObj = titleObject.getJSONObject(j);
						long titleId = jsObj.has("id") ? jsObj.getLong("id")
								: 0;
						String titleVal = jsObj.has("value") ? jsObj
								.getString("value") : "";

						// Packs each title into one string, e.g. id 3 and value "Mr" become
						// "3#Mr".
						titleList.add(titleId + "#" + titleVal);
					}
					relationsTitleList.put(relationId, titleList);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return relations;
	}

	/**
	 * The network path used by getRelationById and getAllRelation(); parsing matches the
	 * context-taking overload step for step.
	 */
	public Map<Long, String> getAllRelation(boolean refresh) {

		if (refresh)
			relations.clear();

		if (relations!=null) {
			long selectRelationId = -1;
			relations.put(selectRelationId, "---Select relation---");

			HttpServiceHandler hserv = new HttpServiceHandler();
			AppUser appUser = Constants.appUser;
			String jsonStr = hserv.httpGetAsString(Constants.getrelation
					+ ((appUser != null) ? "?userId="
							+ appUser.getAppUserId() : "")
					+ Constants.ampersant + Constants.versionConstant
					+ Constants.versionName);

			JSONArray sites;
			try {
				sites = new JSONArray(jsonStr);

				for (int i = 0; i < sites.length(); i++) {
					JSONObject site = sites.getJSONObject(i);
					String relationName = site.has("nm") ? site.getString("nm")
							: "";
					long relationId = site.has("rId") ? site.getLong("rId") : 0;
					relations.put(relationId, relationName);

					JSONArray titleObject = site.getJSONArray("title");
					ArrayList<String> titleList = new ArrayList<String>();
					for (int j = 0; j < titleObject.length(); j++) {
						JSONObject jsObj = titleObject.getJSONObject(j);
						long titleId = jsObj.has("id") ? jsObj.getLong("id")
								: 0;
						String titleVal = jsObj.has("value") ? jsObj
								.getString("value") : "";

						titleList.add(titleId + "#" + titleVal);
					}
					relationsTitleList.put(relationId, titleList);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return relations;
	}

	/**
	 * Reads "value" as the name and "id" as the key; these titles are not grouped by relation,
	 * unlike relationsTitleList.
	 */
	public Map<Long, String> getAlltitles() {
		Map<Long, String> titles = new LinkedHashMap<Long, String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(Constants.titles
				+ Constants.quesMark + Constants.versionConstant
				+ Constants.versionName);

		JSONArray sites;
		try {
			sites = new JSONArray(jsonStr);

			for (int i = 0; i < sites.length(); i++) {
				JSONObject site = sites.getJSONObject(i);
				String titleName = site.has("value") ? site.getString("value")
						: "";
				long titleId = site.has("id") ? site.getLong("id") : 0;
				titles.put(titleId, titleName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titles;
	}

	/**
	 * Reads the genders endpoint, each entry's name from "val". When that key is absent, each name
	 * becomes "" and entries with equal ids merge.
	 */
	public Map<Long, String> getGenders() {
		Map<Long, String> titles = new LinkedHashMap<Long, String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(Constants.gender
				+ Constants.quesMark + Constants.versionConstant
				+ Constants.versionName);

		JSONArray sites;
		try {
			sites = new JSONArray(jsonStr);

			for (int i = 0; i < sites.length(); i++) {
				JSONObject site = sites.getJSONObject(i);
				String titleName = site.has("val") ? site.getString("val") : "";
				long titleId = site.has("id") ? site.getLong("id") : 0;
				titles.put(titleId, titleName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titles;
	}

	/**
	 * Same array parsing as getGenders, using "val" and "id".
	 */
	public Map<Long, String> getKnowMaxQuestions() {
		Map<Long, String> titles = new LinkedHashMap<Long, String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(Constants.knowmaxquestions
				+ Constants.quesMark + Constants.versionConstant
				+ Constants.versionName);

		JSONArray sites;
		try {
			sites = new JSONArray(jsonStr);

			for (int i = 0; i < sites.length(); i++) {
				JSONObject site = sites.getJSONObject(i);
				String titleName = site.has("val") ? site.getString("val") : "";
				long titleId = site.has("id") ? site.getLong("id") : 0;
				titles.put(titleId, titleName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titles;
	}

	/**
	 * Nationalities come as an array of objects keyed by "id" with the name in "nm".
	 */
	public Map<Long, String> getNationalities() {
		Map<Long, String> titles = new LinkedHashMap<Long, String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(Constants.getnationalities
				+ Constants.quesMark + Constants.versionConstant
				+ Constants.versionName);

		JSONArray sites;
		try {
			sites = new JSONArray(jsonStr);

			for (int i = 0; i < sites.length(); i++) {
				JSONObject site = sites.getJSONObject(i);
				String titleName = site.has("nm") ? site.getString("nm") : "";
				long titleId = site.has("id") ? site.getLong("id") : 0;
				titles.put(titleId, titleName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titles;
	}

	/**
	 * The response is a single object, so the map holds at most one entry; an object lacking both
	 * fields yields {0=""}.
	 */
	public Map<Long, String> getCountryIndia() {
		Map<Long, String> titles = new LinkedHashMap<Long, String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(Constants.getcountryindia
				+ Constants.quesMark + Constants.versionConstant
				+ Constants.versionName);

		try {
			JSONObject site = new JSONObject(jsonStr);

			if (site != null) {
				String titleName = site.has("nm") ? site.getString("nm") : "";
				long titleId = site.has("id") ? site.getLong("id") : 0;
				titles.put(titleId, titleName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titles;
	}

	/**
	 * Single-object response as in getCountryIndia, with the city id passed as the cityId query
	 * parameter.
	 */
	public Map<Long, String> getStateByCity(long cityId) {
		Map<Long, String> titles = new LinkedHashMap<Long, String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(Constants.statebyCity
				+ "?cityId=" + cityId + Constants.ampersant
				+ Constants.versionConstant + Constants.versionName);

		try {
			JSONObject site = new JSONObject(jsonStr);

			if (site != null) {
				String titleName = site.has("nm") ? site.getString("nm") : "";
				long titleId = site.has("id") ? site.getLong("id") : 0;
				titles.put(titleId, titleName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titles;
	}

	/**
	 * Single-object response; the state id goes in the stateId query parameter.
	 */
	public Map<Long, String> getCountryByState(long stateId) {
		Map<Long, String> titles = new LinkedHashMap<Long, String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(Constants.getcountrybystate
				+ "?stateId=" + stateId + Constants.ampersant
				+ Constants.versionConstant + Constants.versionName);

		try {
			JSONObject site = new JSONObject(jsonStr);

			if (site != null) {
				String titleName = site.has("nm") ? site.getString("nm") : "";
				long titleId = site.has("id") ? site.getLong("id") : 0;
				titles.put(titleId, titleName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titles;
	}

	/**
	 * Unlike the lookups above it, this one parses an array, so it can return many cities for one
	 * country.
	 */
	public Map<Long, String> getCityByCountry(long countryId) {
		Map<Long, String> titles = new LinkedHashMap<Long, String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(Constants.getcitybycountry
				+ "?countryId=" + countryId + Constants.ampersant
				+ Constants.versionConstant + Constants.versionName);

		JSONArray sites;
		try {
			sites = new JSONArray(jsonStr);

			for (int i = 0; i < sites.length(); i++) {
				JSONObject site = sites.getJSONObject(i);
				String titleName = site.has("nm") ? site.getString("nm") : "";
				long titleId = site.has("id") ? site.getLong("id") : 0;
				titles.put(titleId, titleName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titles;
	}

	/**
	 * Builds the request URL and lets getKeyValueMap parse one object, using "nm" for the name and
	 * "id" for the key.
	 */
	public MapModel getCityByCityId(long cityId) {
		String strUrl = Constants.cityByCityId + "?cityId=" + cityId
				+ Constants.ampersant + Constants.versionConstant
				+ Constants.versionName;
		String key = "nm";
		String val = "id";
		Map<Long, String> cities = getKeyValueMap(strUrl, key, val, IS_JSON_OBJECT);
		List<MapModel> model = Util.getSpinnerModel(cities);
		Log.i("Data", "city  " + model);
		MapModel cityModel = null;
		// Null is returned when the map was empty, for example after a parse failure, so callers
		// must check for it.
		if (model.size() > 0)
			cityModel = model.get(0);
		return cityModel;

	}

	/**
	 * Fetches the url and maps each entry's {@code val} field to its
	 * {@code key} field; jsonType tells whether the response is an array or
	 * a single object.
	 */
	private Map<Long, String> getKeyValueMap(String strUrl, String key,
			String val, int jsonType) {
		Map<Long, String> titles = new LinkedHashMap<Long, String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(strUrl);

		JSONArray sites;
		try {

			// Any jsonType other than the two flag values parses nothing and returns an empty map.
			if (jsonType == IS_JSON_ARRAY) {
				sites = new JSONArray(jsonStr);

				for (int i = 0; i < sites.length(); i++) {
					JSONObject site = sites.getJSONObject(i);
					String titleName = site.has(key) ? site.getString(key) : "";
					long titleId = site.has(val) ? site.getLong(val) : 0;
					titles.put(titleId, titleName);
				}
			} else if (jsonType == IS_JSON_OBJECT) {
				JSONObject site = new JSONObject(jsonStr);
				if (site != null) {
					String titleName = site.has(key) ? site.getString(key) : "";
					long titleId = site.has(val) ? site.getLong(val) : 0;
					titles.put(titleId, titleName);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titles;

	}

	/**
	 * Occupations use "oId" for the id rather than "id".
	 */
	public Map<Long, String> getOccupations() {
		Map<Long, String> titles = new LinkedHashMap<Long, String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(Constants.getoccupations
				+ Constants.quesMark + Constants.versionConstant
				+ Constants.versionName);

		JSONArray sites;
		try {
			sites = new JSONArray(jsonStr);

			for (int i = 0; i < sites.length(); i++) {
				JSONObject site = sites.getJSONObject(i);
				String titleName = site.has("nm") ? site.getString("nm") : "";
				long titleId = site.has("oId") ? site.getLong("oId") : 0;
				titles.put(titleId, titleName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titles;
	}

	public Map<Long, String> getAllStates() {
		String strURl = Constants.getallstates + Constants.quesMark
				+ Constants.versionConstant + Constants.versionName;
		return getAll(strURl);
	}

	public Map<Long, String> getAllCities() {
		String strURl = Constants.getallcities + Constants.quesMark
				+ Constants.versionConstant + Constants.versionName;
		return getAll(strURl);
	}

	/**
	 * Shared by the states, cities and countries lookups; each response is an array of objects
	 * with "nm" and "id".
	 */
	private Map<Long, String> getAll(String strUrl) {
		Map<Long, String> titles = new LinkedHashMap<Long, String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(strUrl);

		JSONArray sites;
		try {
			sites = new JSONArray(jsonStr);

			for (int i = 0; i < sites.length(); i++) {
				JSONObject site = sites.getJSONObject(i);
				String titleName = site.has("nm") ? site.getString("nm") : "";
				long titleId = site.has("id") ? site.getLong("id") : 0;
				titles.put(titleId, titleName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titles;

	}

	public Map<Long, String> getAllCountries() {
		String strURl = Constants.getallcountries + Constants.quesMark
				+ Constants.versionConstant + Constants.versionName;
		return getAll(strURl);

	}

	/**
	 * Builds a multipart/form-data POST by hand: one file part with the raw PNG bytes, then the
	 * userId and imageArray fields, then the closing boundary.
	 */
	public boolean uploadProfilePiv(Bitmap bitmap, String fName) {
		DataOutputStream outputStream = null;
		String pathToOurFile = fName;
		String urlServer = Constants.updateprofilepicpathbyuserid;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// Each part starts with "--*****" and the body ends with "--*****--"; the same string must
		// appear in the Content-Type header below.
		String boundary = "*****";
		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;
		// Caps each copy chunk at 1 MiB (1,048,576 bytes).
		int maxBufferSize = 1 * 1024 * 1024;
		InputStream istr = null;
		try {

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byte_arr = stream.toByteArray();
			String img_array = Base64.encodeToString(byte_arr, Base64.DEFAULT);

			// Reads the same PNG bytes back so they can be copied into the file part in chunks.
			istr = new ByteArrayInputStream(byte_arr);

			URL url = new URL(urlServer);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");

			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			// From here on the request body is written straight into the connection.
			outputStream = new DataOutputStream(conn.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream
					.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
							+ pathToOurFile + "\"" + lineEnd);

			outputStream.writeBytes(lineEnd);

			// For a ByteArrayInputStream, available() gives exactly the remaining byte count; a
			// 2.5 MiB image is copied as 1 MiB, 1 MiB and 0.5 MiB, and then a zero-length read
			// ends the loop.
			bytesAvailable = istr.available();

			bufferSize = Math.min(bytesAvailable, maxBufferSize);

			buffer = new byte[bufferSize];

			Log.i("IMAGE UPLOAD ARRAY", img_array);

			bytesRead = istr.read(buffer, 0, bufferSize);

			while (bytesRead > 0) {

				outputStream.write(buffer, 0, bufferSize);
				bytesAvailable = istr.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = istr.read(buffer, 0, bufferSize);
			}

			// The CRLF ends the file part before the next boundary line.
			outputStream.writeBytes(lineEnd);

			// Each form field is written as its own part, then the closing boundary.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId",
					String.valueOf(Constants.appUser.getAppUserId())));
			params.add(new BasicNameValuePair("imageArray", img_array));

			// The writer wraps the same DataOutputStream, so the text fields follow the file bytes
			// in one body.
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(outputStream, "UTF-8"));

			for (NameValuePair pair : params) {
				writer.write(twoHyphens + boundary + lineEnd
						+ "Content-Disposition: form-data; name=\"" + pair.getName() + "\""
						+ lineEnd + lineEnd + pair.getValue() + lineEnd);
			}
			// The trailing "--" after the boundary marks the end of the multipart body.
			writer.write(twoHyphens + boundary + twoHyphens + lineEnd);
			// BufferedWriter holds text until flushed; without this the fields and closing
			// boundary would not reach the connection before the response is read.
			writer.flush();

			// Asking for the response code completes the request and reads the server's status;
			// both results are discarded.
			conn.getResponseCode();
			conn.getResponseMessage();

			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			// Closes the in-memory stream and the connection's output stream whether or not the
			// upload threw.
			try {
				istr.close();
				outputStream.flush();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends userId and the Base64 PNG as a URL-encoded form, then reloads the user. Returns true
	 * when the server answers "true". Constants.appUser must be non-null, or the exception is
	 * only logged and false returned.
	 */
	public boolean uploadProfilePic(Bitmap bitmap, String fName) {

		String urlServer = Constants.updateprofilepicpathbyuserid;
		boolean isSuccess = false;

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byte_arr = stream.toByteArray();
			// Base64.DEFAULT wraps lines, so the encoded string contains newline characters that
			// are then form-encoded.
			String img_array = Base64.encodeToString(byte_arr, Base64.DEFAULT);

			HttpClient httpclient = new DefaultHttpClient();
			
			HttpPost httppost = new HttpPost(urlServer);
			Log.i("image array", img_array + "");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId",
					String.valueOf(Constants.appUser.getAppUserId())));
			nameValuePairs.add(new BasicNameValuePair("imageArray", img_array));

			// URL encoding escapes Base64's '+', '/' and '=' and the line breaks, so the server
			// receives the exact encoded text.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);

			// The server answers "true" when it saved the picture.
			isSuccess = "true".equalsIgnoreCase(EntityUtils.toString(response.getEntity()).trim());
			// The user is reloaded whenever a response body was read, whether or not it said
			// "true".
			UserService usserv = new UserService();
			usserv.refreshUser();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return isSuccess;
	}
	
	/**
	 * The endpoint returns a plain array of strings, added in server order.
	 */
	public List<String> getAllHealthCareServices() {
		List<String> healthCareService = new ArrayList<String>();
		HttpServiceHandler hserv = new HttpServiceHandler();
		String jsonStr = hserv.httpGetAsString(Constants.gethomecareservice
				+ Constants.quesMark + Constants.versionConstant
				+ Constants.versionName);
		JSONArray sites;
		try {
			sites = new JSONArray(jsonStr);

			for (int i = 0; i < sites.length(); i++) {				
				String titleName = sites.getString(i);
				healthCareService.add(titleName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return healthCareService;
		
	}

	public String getNearestMaxCallLocation(double currentLat, double currentLon) {
		
		HospitalsServices hosServices = new HospitalsServices();
		// The result of this hospital call is walked once, keeping the smallest computed distance.
		List<Hospital> hospiList = hosServices.getAllHospitalsWithDetails(true);
		String nearestHospitalContact = "";
		// Sentinel larger than any real distance in km (Earth's half circumference is about 20,000
		// km).
		int distance = 99999999;
		
		for (Hospital item : hospiList) {
			int newDistance = calcDistance(currentLat, currentLon, item.getLat(), item.getLng());
			// Hospitals under 1 km away compute to 0 and count as nearest. When distances are
			// equal, the first hospital in list order wins.
			if (newDistance >= 0 && newDistance < distance) {
				distance = newDistance;
				nearestHospitalContact = item.getEmergencyNumber();
			}
		}
		// If the sentinel is unchanged, no hospital gave a distance below it, or the list was
		// empty, so "-1" is returned instead of an empty contact.
		if (distance == 99999999 ) //error
			nearestHospitalContact = "-1";
		
		Log.i("DISTANCE TO HOSPITAL ", "nearest " + nearestHospitalContact + " distance "+ distance);
		return nearestHospitalContact;		
		
	}

	/**
	 * Great-circle distance in whole kilometres by the spherical law of cosines. Example: (0, 0)
	 * to (0, 1) gives cos(1°), acos returns 1°, and 1 × 69.09 × 1.609344 ≈ 111.19, which is
	 * returned as 111.
	 */
	public int calcDistance (double latA, double longA, double latB, double longB) {

		  double theDistance = (Math.sin(Math.toRadians(latA)) *
		                        Math.sin(Math.toRadians(latB)) +
				       Math.cos(Math.toRadians(latA)) *
				                        Math.cos(Math.toRadians(latB)) *
				Math.cos(Math.toRadians(longA - longB)));
		          // 69.09 is miles per degree of arc and 1.609344 is km per mile, so the product
		          // is about 111.19 km per degree.
		          theDistance = Math.toDegrees(Math.acos(theDistance)) * 69.09 * 1.609344;	//In Kms		

						Double distance = new Double(theDistance);
		          // intValue truncates toward zero, so 111.9 km becomes 111.
		          return distance.intValue();	//in kms

	}

	/**
	 * Reads only relationsTitleList, which getAllRelation fills, so it returns an empty map until
	 * a relation fetch has succeeded.
	 */
	public Map<Long, String> getAlltitlesByRelation(int relationId) {
		Map<Long, String> titleList = new LinkedHashMap<Long, String>();
		
		try {
			Set<Map.Entry<Long, ArrayList<String>>> set = relationsTitleList.entrySet();
			Iterator<Map.Entry<Long, ArrayList<String>>> i = set.iterator();
	      
			while(i.hasNext()){
	          Map.Entry<Long, ArrayList<String>> me = i.next();
	         
	          long key = me.getKey();
	          // The narrowing cast keeps the low 32 bits, so a key of 4294967298 would match
	          // relationId 2.
	          int keyInt = (int) key;
	          if (keyInt == relationId) {
	        	  ArrayList<String> list =me.getValue();
	        	  for (int j = 0; j< list.size(); j++) {
	        		  // entries are stored as "id#value"
	        		  String[] listSplit = list.get(j).split("#");
	        		  
	        		  // "3#Mr" yields 3 → "Mr", and "5#a#b" keeps only "a". "5#" splits into one
	        		  // piece, and a non-numeric id cannot be parsed; either case throws, and the
	        		  // outer catch then ends the whole loop with the titles gathered so far.
	        		  titleList.put(Long.parseLong( listSplit[0]), listSplit[1]);
	        		  
	        	  }
	        
	          }
	      }
		}catch (Exception e) {
			e.printStackTrace();
		}
		return titleList;
	}
	
}
