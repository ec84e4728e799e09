/*
 * Calls the favourite-doctor endpoints over HTTP GET and keeps favourite doctor ids in a static
 * list shared by every instance. Adding and removing turn the plain-text reply into a boolean.
 * Fetching the ids parses a JSON array and refills the shared list, which getFvtDocs serves until
 * it is empty.
 */
package com.garrirel.Services;

import android.os.AsyncTask;
import android.util.Log;

import com.garrirel.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FavouritesService {
	
	String tag = "FAVOURITES_SERVICE";
	
	/**
	 * Only getAllFavouriteDoctorIds changes this list, clearing and refilling it in place so held
	 * references see the new ids.
	 */
	public static List<Long> fvtDoctorsId = new ArrayList<Long>();
	
	public boolean addToFavourties(long docId,long speciality_id,long userId) {
		
		boolean returnResult = false;
		
		HttpServiceHandler handler = new HttpServiceHandler();
		
		try {
			
			String temp = handler.httpGetAsString(Constants.addfavdoctor+
					"?doctorId="+docId+"&specialityId="+speciality_id+
					"&userId="+userId+
					Constants.ampersant+Constants.versionConstant+
					Constants.versionName);
			// parseBoolean accepts only "true" in any case, so a trimmed "true\n" gives true and
			// other text false; a null body fails on trim and the catch returns false.
			returnResult = Boolean.parseBoolean(temp.trim());
		} catch (Exception e) {
			returnResult = false;
			Log.e(tag, "Error while adding favourite doctor",e);
		}
		return returnResult;
	}



	public boolean removeFromFavourties(long docId,long speciality_id,long userId) {
		
		boolean returnResult = false;
		
		HttpServiceHandler handler = new HttpServiceHandler();
		
		try {
			// The t parameter adds the current time in milliseconds, so every removal URL differs.
			String temp = handler.httpGetAsString(Constants.removefavdoctor+
					"?doctorId="+docId+"&specialityId="+speciality_id+
					"&userId="+userId+"&t="+System.currentTimeMillis()+
					Constants.ampersant+Constants.versionConstant+
					Constants.versionName);
			
			returnResult = Boolean.parseBoolean(temp.trim());

			// Runs even when the server answered false, and returns at once because the request
			// runs on a background task.
			this.loadFvtDoctors(userId);
		} catch (Exception e) {
			returnResult = false;
			Log.e(tag, "Error while removing favourite doctor",e);
		}
		
		return returnResult;
	}


	public List<Long> refreshedFvtDoctors() {
		return this.getAllFavouriteDoctorIds(Constants.appUser.getAppUserId());
	}
	
	public List<Long> getFvtDocs() {
		// With no app user, the empty cache itself is returned.
		if(fvtDoctorsId == null || fvtDoctorsId.size()==0){
			if(Constants.appUser != null)
				return this.getAllFavouriteDoctorIds(Constants.appUser.getAppUserId());
		}
		return fvtDoctorsId;
	}
	
	public List<Long> getAllFavouriteDoctorIds(long userId) {
		HttpServiceHandler handler = new HttpServiceHandler();
		List<Long> list = new ArrayList<Long>();
		String temp = handler.httpGetAsString(Constants.getfavdoctorsid+
				"?userId="+userId+
				Constants.ampersant+Constants.versionConstant+
				Constants.versionName);
		try {
			// A body of [3,7] yields ids 3 and 7; after a parse error the ids read so far,
			// possibly none, still replace the cache.
			JSONArray array = new JSONArray(temp);
			for (int i=0;i<array.length();i++)
				list.add(array.getLong(i));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fvtDoctorsId.clear();
		fvtDoctorsId.addAll(list);
		return list;
	}
	
	
	
	private void loadFvtDoctors(final long userId){
		AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>(){

			@Override
			protected Void doInBackground(Void... params) {

				HttpServiceHandler handler = new HttpServiceHandler();
				String temp = handler.httpGetAsString(Constants.getfavdoctorsid+"?userId="+userId+"&t="+System.currentTimeMillis()+
						Constants.ampersant+Constants.versionConstant+
						Constants.versionName);

				return null;
			}
			
		};
		task.execute(new Void[]{});
	}
	
	
}
