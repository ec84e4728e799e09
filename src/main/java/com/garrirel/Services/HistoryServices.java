/*
 * Turns booking JSON into Transaction objects. getAllTransactionsById fetches a user's bookings
 * for one relative and groups them into a map keyed by the upcoming, today and past type
 * constants, reading each group with getTransactionEntry, which expects abbreviated field names.
 * getAllTransactionsByIdInList reads an array the caller already holds with
 * getTransactionEntryForRescheduling, which fills the same Transaction fields from long field
 * names. Both readers append to a list the caller supplies, and a missing field falls back to 0 or
 * an empty string.
 */
package com.garrirel.Services;

import com.garrirel.model.Transaction;
import com.garrirel.util.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryServices {

	public static Map<String, List<Transaction>> getAllTransactionsByRelativeId=new HashMap<String, List<Transaction>>();
	
	public List<Transaction> getAllTransactions() {
		
		return null;
		
	}
	public List<Transaction> getAllTransactionsByRelativeId() {
		
		return null;
		
	}
	public List<Transaction> getAllUpcomingTransactions() {
		
		return null;
		
	}
	
	/**
	 * A null array gives an empty list. If an entry holds a value getLong or getDouble cannot read
	 * as a number, the exception stops the loop and the entries read before it are still returned.
	 */
	public List<Transaction> getAllTransactionsByIdInList(JSONArray upcomingArray) {
		 
		List<Transaction> bookingList=new ArrayList<Transaction>();
		try {
			
			if(upcomingArray!=null){
				getTransactionEntryForRescheduling(upcomingArray, bookingList);
			}
		

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		 
		return bookingList;
		
	}
	public Map<String, List<Transaction>> getAllTransactionsById(long userId,long relativeId) {
		
		HttpServiceHandler handler = new HttpServiceHandler();
		// A group absent from the response gets no key, so a caller sees null from get rather than
		// an empty list.
		Map<String, List<Transaction>> bookingMap=new HashMap<String, List<Transaction>>();
		// With userId 9 and relativeId 4 this is the bookings URL, then ?userId=9&relativeId=4,
		// then the ampersand and version constants.
		String query=Constants.getallbookingsbyuserid+"?userId="
				+ userId+"&relativeId="+relativeId+Constants.ampersant+Constants.versionConstant+Constants.versionName;
		String jsonString = handler.httpGetAsString(query);
		// Any JSONException ends parsing: groups already put stay in the map, while the group
		// being read is dropped because its list is put only after it is fully read.
		try {
			JSONObject obj=new JSONObject(jsonString);
			if(obj!=null){

				// optJSONArray answers null for a missing key, so a missing array is skipped and
				// the others are still read.
				JSONArray upcomingArray=obj.optJSONArray(Constants.TRANSACTION_TYPE_UPCOMING);
				if(upcomingArray!=null){
					List<Transaction> upcomingPast=new ArrayList<Transaction>();
					getTransactionEntry(upcomingArray, upcomingPast);
					bookingMap.put(Constants.TRANSACTION_TYPE_UPCOMING, upcomingPast);
				}
				JSONArray todayArray=obj.optJSONArray(Constants.TRANSACTION_TYPE_TODAY);
				if(todayArray!=null){
					List<Transaction> listToday=new ArrayList<Transaction>();
					getTransactionEntry(todayArray, listToday);
					bookingMap.put(Constants.TRANSACTION_TYPE_TODAY, listToday);
				}
				JSONArray pastArray=obj.optJSONArray(Constants.TRANSACTION_TYPE_PAST);
				if(pastArray!=null){
					List<Transaction> listPast=new ArrayList<Transaction>();
					getTransactionEntry(pastArray, listPast);
					bookingMap.put(Constants.TRANSACTION_TYPE_PAST, listPast);
				}




			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return bookingMap;
		
	}
	/**
	 * Reads long-named fields such as doctor_id, bookingId and product_type; appUserId fills the
	 * app user id and for_user_id the relative id.
	 */
	public void getTransactionEntryForRescheduling(JSONArray bookingsArray,
			List<Transaction> bookingList) throws JSONException {
		for (int i = 0; i < bookingsArray.length(); i++) {
			JSONObject modelObj=bookingsArray.getJSONObject(i);
			Transaction model=new Transaction();
			// The has check is what yields the 0 or empty-string default; getLong or getString on
			// a missing key would throw and end the whole loop.
			model.setPyT(modelObj.has("pay_type")?modelObj.getLong("pay_type"):0);
			model.setMaxSurgeryDuration(modelObj.has("maxSurgeryDuration")?modelObj.getLong("maxSurgeryDuration"):0);
			model.setPrT(modelObj.has("product_type")?modelObj.getLong("product_type"):0);
			model.setDocId(modelObj.has("doctor_id")?modelObj.getLong("doctor_id"):0);
			model.setbId(modelObj.has("bookingId") ? modelObj.getString("bookingId") : "");
			model.setHloc(modelObj.has("hospitalLocation") ? modelObj.getString("hospitalLocation") : "");
			model.setDesig(modelObj.has("doctorDesignation") ? modelObj.getString("doctorDesignation") : "");
			model.setInvoiceNo(modelObj.has("invoiceNo") ? modelObj.getString("invoiceNo") : "");
			model.setTransaction_id(modelObj.has("transaction_id") ? modelObj.getString("transaction_id") : "");
			model.setSpecialityName(modelObj.has("specialityName") ? modelObj.getString("specialityName") : "");
			model.setEmail(modelObj.has("email") ? modelObj.getString("email") : "");
			model.setTxn_status(modelObj.has("transaction_status") ? modelObj.getString("transaction_status") : "");
			model.setSts(modelObj.has("status") ? modelObj.getLong("status") : 0);
			model.setSpecialityId(modelObj.has("specialityId") ? modelObj.getLong("specialityId") : 0);
			model.sethId(modelObj.has("hospitalId") ? modelObj.getLong("hospitalId") : 0);
			model.setMobile((modelObj.has("mobile") ? modelObj.getLong("mobile") : 0));
			model.setAppUserId(modelObj.has("appUserId") ? modelObj.getLong("appUserId") : 0);
			model.setRelativeId(modelObj.has("for_user_id") ? modelObj.getLong("for_user_id") : 0);
			// A missing bookingDate becomes an empty string, which skips parsing and leaves the
			// booking date unset.
			String datetimeString=modelObj.has("bookingDate") ? modelObj.getString("bookingDate") : "" ;
			if(datetimeString!=null&&!"".equals(datetimeString)){
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// parse reads a yyyy-MM-dd date from the start of the text and ignores
					// anything after it; text that does not begin that way throws ParseException,
					// which is swallowed, so the entry is kept without a date.
					Date result=formatter.parse(datetimeString);
					model.setBookingDate(result);
				} catch (ParseException e) {

				}



			}
			model.setHospitalName(modelObj.has("hospitalName") ? modelObj.getString("hospitalName") : "");
			model.setDoctorName(modelObj.has("doctorName") ? modelObj.getString("doctorName") : "");
			model.setRelativeName(modelObj.has("relativeName") ? modelObj.getString("relativeName") : "");
			model.setAmount(modelObj.has("amount") ? modelObj.getDouble("amount") : 0);
			model.setTimeSlot(modelObj.has("bookingTime") ? modelObj.getString("bookingTime") : "");
			model.setMaxId(modelObj.has("maxId") ? modelObj.getString("maxId") : "");
			model.setLatitude(modelObj.has("latitude") ? modelObj.getDouble("latitude") : 0);
			model.setLongitude(modelObj.has("longitude") ? modelObj.getDouble("longitude") : 0);
			bookingList.add(model);
		}
	}
	/**
	 * Same mapping as getTransactionEntryForRescheduling, but from abbreviated keys: aId fills the
	 * app user id, faId the relative id, bkD the booking date, dnm and hnm the doctor and hospital
	 * names, amnt the amount, bt the time slot, lat and lngi the coordinates.
	 */
	public void getTransactionEntry(JSONArray bookingsArray,
			List<Transaction> bookingList) throws JSONException {
		for (int i = 0; i < bookingsArray.length(); i++) {
			JSONObject modelObj=bookingsArray.getJSONObject(i);
			Transaction model=new Transaction();
			model.setPyT(modelObj.has("pyT")?modelObj.getLong("pyT"):0);
			model.setMaxSurgeryDuration(modelObj.has("maxSurgeryDuration")?modelObj.getLong("maxSurgeryDuration"):0);
			model.setPrT(modelObj.has("prT")?modelObj.getLong("prT"):0);
			model.setDocId(modelObj.has("docId")?modelObj.getLong("docId"):0);
			model.setbId(modelObj.has("bId") ? modelObj.getString("bId") : "");
			model.setHloc(modelObj.has("hloc") ? modelObj.getString("hloc") : "");
			model.setDesig(modelObj.has("desig") ? modelObj.getString("desig") : "");
			model.setInvoiceNo(modelObj.has("invoiceNo") ? modelObj.getString("invoiceNo") : "");
			model.setTransaction_id(modelObj.has("transaction_id") ? modelObj.getString("transaction_id") : "");
			model.setSpecialityName(modelObj.has("specialityName") ? modelObj.getString("specialityName") : "");
			
			model.setEmail(modelObj.has("email") ? modelObj.getString("email") : "");
			model.setTxn_status(modelObj.has("txn_status") ? modelObj.getString("txn_status") : "");
			
			
			
			model.setSts(modelObj.has("sts") ? modelObj.getLong("sts") : 0);
			model.setSpecialityId(modelObj.has("specialityId") ? modelObj.getLong("specialityId") : 0);
			model.sethId(modelObj.has("hId") ? modelObj.getLong("hId") : 0);
			model.setMobile((modelObj.has("mobile") ? modelObj.getLong("mobile") : 0));
			model.setAppUserId(modelObj.has("aId") ? modelObj.getLong("aId") : 0);
			model.setRelativeId(modelObj.has("faId") ? modelObj.getLong("faId") : 0);
			// bkD follows the same yyyy-MM-dd rule, and a value that fails to parse leaves the
			// booking date unset.
			String datetimeString=modelObj.has("bkD") ? modelObj.getString("bkD") : "" ;
			if(datetimeString!=null&&!"".equals(datetimeString)){
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date result=formatter.parse(datetimeString);
					model.setBookingDate(result);
				} catch (ParseException e) {

				}



			}
			model.setHospitalName(modelObj.has("hnm") ? modelObj.getString("hnm") : "");
			model.setDoctorName(modelObj.has("dnm") ? modelObj.getString("dnm") : "");
			model.setRelativeName(modelObj.has("rnm") ? modelObj.getString("rnm") : "");
			model.setAmount(modelObj.has("amnt") ? modelObj.getDouble("amnt") : 0);
			model.setTimeSlot(modelObj.has("bt") ? modelObj.getString("bt") : "");
			model.setMaxId(modelObj.has("mId") ? modelObj.getString("mId") : "");
			model.setLatitude(modelObj.has("lat") ? modelObj.getDouble("lat") : 0);
			model.setLongitude(modelObj.has("lngi") ? modelObj.getDouble("lngi") : 0);
			bookingList.add(model);
		}
	}

}
