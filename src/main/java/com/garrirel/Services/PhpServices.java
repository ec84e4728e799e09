/*
 * Fetches health-plan data from the server through HttpServiceHandler GET calls and turns the JSON
 * replies into maps, lists and model objects for the app: plans, hospitals, profiles and tests,
 * prices, recommended plans and bookable dates. Each method builds its own handler and URL, always
 * ending the query with the version parameters, so the methods share no state and can be called in
 * any order. Parse failures are caught and printed, so callers get an empty or partly filled
 * result rather than an exception; the date-slot method is the exception, catching only
 * JSONException.
 */
package com.garrirel.Services;

import static com.garrirel.util.Constants.*;

import android.util.Log;

import com.garrirel.model.DateSlots;
import com.garrirel.model.MapModel;
import com.garrirel.model.PHP;
import com.garrirel.util.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpServices {

	/**
	 * Maps each plan's "pId" to its "nm" in server order; a repeated id keeps its first position
	 * but takes the later name.
	 */
	public Map<Long, String> getAllPhps() {
		Map<Long, String> phpMap = new LinkedHashMap<Long, String>();
		HttpServiceHandler serviceHandler = new HttpServiceHandler();
		String jsonString = serviceHandler.httpGetAsString(phps + quesMark + versionConstant
				+ versionName);

		try {
			JSONArray arr = new JSONArray(jsonString);

			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				long id = obj.getLong("pId");
				String name = obj.getString("nm");

				phpMap.put(id, name);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return phpMap;

	}

	/**
	 * Calls the same endpoint as getAllPhps but keeps every entry, duplicates included, as a
	 * MapModel whose third argument is always 0.
	 */
	public List<MapModel> getAllPhpNames() {
		List<MapModel> phpList = new ArrayList<MapModel>();
		HttpServiceHandler serviceHandler = new HttpServiceHandler();
		String jsonString = serviceHandler.httpGetAsString(phps + quesMark + versionConstant
				+ versionName);

		try {
			JSONArray arr = new JSONArray(jsonString);

			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				long id = obj.getLong("pId");
				String name = obj.getString("nm");
				phpList.add(new MapModel(id, name, 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return phpList;

	}

	/**
	 * Keys hospitals by "hId", keeping server order, for the given plan.
	 */
	public Map<Long, String> getAllHospitalsByPhpId(long phpPlanId) {
		Map<Long, String> map = new LinkedHashMap<Long, String>();
		HttpServiceHandler serviceHandler = new HttpServiceHandler();
		String jsonString = serviceHandler.httpGetAsString(hospitalsbyphpid + "?phpId=" + phpPlanId
				+ ampersant + versionConstant + versionName);

		try {
			JSONArray arr = new JSONArray(jsonString);

			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				long id = obj.getLong("hId");
				String name = obj.getString("nm");
				map.put(id, name);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;

	}

	/**
	 * Returns groups keyed by "name,(count)", where count is the full array length including any
	 * consultation entries, and the group whose name equals CONSULTATION_PROFILE_KEY (ignoring
	 * case) is placed first.
	 */
	public Map<String, List<String>> getProfilesAndTestByPhpId(long phpPlanId, int gender, Date dob) {

		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		Map<String, List<String>> returnmap = new LinkedHashMap<String, List<String>>();
		HttpServiceHandler serviceHandler = new HttpServiceHandler();
		String url = Constants.phpprofileandtestsbyphpid + "?phpId=" + phpPlanId + "&gender=" + gender + "&dob="
				+ new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(dob) + ampersant + versionConstant + versionName;
		String jsonString = serviceHandler.httpGetAsString(url);

		try {
			JSONObject jsonObj = new JSONObject(jsonString);

			// An empty JSON object has no names, so names() yields null and the following loop
			// throws; the catch then leaves both maps empty.
			JSONArray profileNames = jsonObj.names();

			for (int i = 0; i < profileNames.length(); i++) {
				String arrName = profileNames.get(i).toString();
				JSONArray arr = jsonObj.getJSONArray(arrName);
				List<String> list = new ArrayList<String>();
				String consultationString = "";

				for (int j = 0; j < arr.length(); j++) {
					JSONObject obj = arr.getJSONObject(j);
					String name = obj.getString("nm");
					// Any test name containing the consultation key is held back; if several
					// match, only the last is kept.
					if(!name.contains(CONSULTATION_PROFILE_KEY)){
						list.add(name);
					}else{
						consultationString = name;
					}
				}
				// the consultation entry goes first in the list
				if(!consultationString.isEmpty()){
					ArrayList<String> list1 = new ArrayList<String>();
					list1.add(consultationString);
					list1.addAll(list);
					list = list1;
				}
				// For example {"Blood":["a","b","Consultation X"]} gives the key "Blood,(3)" with
				// the list ["Consultation X","a","b"]; an empty array gives just "Blood".
				if(!arrName.equalsIgnoreCase(CONSULTATION_PROFILE_KEY)){
					map.put(arrName + (arr.length() > 0 ?",(" + arr.length() + ")" : ""), list);	
				}else{
					returnmap.put(arrName + (arr.length() > 0 ?",(" + arr.length() + ")" : ""), list);	
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Adding the ordinary groups after the consultation group keeps the consultation group at
		// the start of the iteration order.
		returnmap.putAll(map);
		return returnmap;

	}

	/**
	 * Prices for the plan at one hospital keyed by the MALE and FEMALE constants; an absent amount
	 * field comes through as 0.
	 */
	public Map<Integer, Double> getAmountByPhpId(long phpPlanId, long hospitalId) {

		PHP php = getPhpByPhpId(phpPlanId, hospitalId);
		Map<Integer, Double> map = new LinkedHashMap<Integer, Double>();
		map.put(MALE, php.getMaleAmount());
		map.put(FEMALE, php.getFemaleAmount());
		return map;
	}

	public PHP getPhpByPhpId(long phpPlanId, long hospitalId) {
		HttpServiceHandler serviceHandler = new HttpServiceHandler();
		PHP php = null;
		String jsonString = serviceHandler.httpGetAsString(phpbyphpid + "?phpId=" + phpPlanId + "&hospitalId="
				+ hospitalId + ampersant + versionConstant + versionName);
		try {
			// The PHP object is created before parsing, so a bad reply still returns a non-null
			// object with only the fields set before the failure.
			php = new PHP();
			JSONObject jsonObj = new JSONObject(jsonString);

			php.setMaleAmount(jsonObj.has("mAt") ? jsonObj.getDouble("mAt") : 0);
			php.setFemaleAmount(jsonObj.has("fAt") ? jsonObj.getDouble("fAt") : 0);
			php.setTimeSlot(jsonObj.has("ptim") ? jsonObj.getString("ptim") : "");
			php.setDiscountPercent(jsonObj.has("pDis") ? jsonObj.getDouble("pDis") : 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return php;
	}

	public List<PHP> getRecomendedPhp(Date dob) {
		HttpServiceHandler serviceHandler = new HttpServiceHandler();
		List<PHP> list = new ArrayList<PHP>();
		String url = getrecemondedphps + "?dob=" + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(dob) + ampersant + versionConstant + versionName;
		Log.i("getrecemondedphps url-->" , url);
		String jsonString = serviceHandler.httpGetAsString(url);
		try {
			JSONArray arr = new JSONArray(jsonString);

			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				long id = obj.getLong("pId");
				String name = obj.getString("nm");
				PHP php = new PHP();
				php.setName(name);
				// The id is narrowed to int, so values outside the int range wrap.
				php.setPhpId((int) id);
				list.add(php);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * Builds one DateSlots entry per free day, followed by one per fully booked day, all in the
	 * given month.
	 */
	public List<DateSlots> getDateslotsByPhpAndHospitalIdAndMonthId(int year, int month, long phpId, long hospitalId) {

		List<DateSlots> dateSlots = new ArrayList<DateSlots>();

		HttpServiceHandler httpService = new HttpServiceHandler();

		// The query is built before the month is converted, so the server receives the 1-based
		// month.
		String query = getdateslotsbyphpandhospitalidandmonthid + "?hospitalId=" + hospitalId + "&pId=" + phpId
				+ "&monthId=" + month + "&year=" + year + ampersant + versionConstant + versionName;

		String jsonString = httpService.httpGetAsString(query);
		try {

			// month arrives 1-based; Calendar expects 0-based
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
			// availableDates
			JSONObject jsonObj = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObj.getJSONArray("availableDates");
			Calendar calendar;
			for (int i = 0; i < jsonArray.length(); i++) {
				int dayNumber = jsonArray.getInt(i);
				// A fresh Calendar holds the current time of day, which survives set(year, month,
				// day); for month 3 and day 15 this gives 15 March of that year.
				calendar = Calendar.getInstance();
				calendar.set(year, month, dayNumber);
				DateSlots slots = new DateSlots();
				slots.setDate(calendar.getTime());
				dateSlots.add(slots);
			}

			// Booked days are appended after all free days, so the list is not in date order; a
			// missing "bookedDates" array throws and leaves only the free days.
			jsonArray = jsonObj.getJSONArray("bookedDates");
			for (int i = 0; i < jsonArray.length(); i++) {
				int dayNumber = jsonArray.getInt(i);
				calendar = Calendar.getInstance();
				calendar.set(year, month, dayNumber);
				DateSlots slots = new DateSlots();
				slots.setAllTimeSlotsBooked(true);
				slots.setDate(calendar.getTime());
				dateSlots.add(slots);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dateSlots;

	}
	

}
