/*
 * Loads health offers from the offers endpoint: either all offers as raw strings, or one
 * hospital's offers as id-and-text pairs in MapModel objects. Both methods build the URL from
 * Constants with the version parameters. JSON errors are printed, and the list keeps whatever was
 * added before the error.
 */
package com.garrirel.Services;

import com.garrirel.model.MapModel;
import com.garrirel.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersService {
	public List<String> getAllOffers() {
		HttpServiceHandler httpService = new HttpServiceHandler();
		List<String> list = new ArrayList<String>();
		String jsonString = httpService.httpGetAsString(Constants.healthoffers+Constants.quesMark+Constants.versionConstant+Constants.versionName);
		try{
			JSONArray mhc = new JSONArray(jsonString);
			for(int i=0;i<mhc.length();i++){
				// Each element is kept in its string form, so an object element becomes its JSON
				// text.
				list.add(mhc.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<MapModel> getAllOffersByHospital(long hospitalId){
		HttpServiceHandler httpService = new HttpServiceHandler();
		List<MapModel> list = new ArrayList<MapModel>();
		String jsonString = httpService.httpGetAsString(Constants.healthoffers+"?hospitalId="+hospitalId+Constants.ampersant+Constants.versionConstant+Constants.versionName);
		// An empty body returns an empty list without parsing.
		if(!jsonString.isEmpty()) {
			try{
				JSONArray mhc = new JSONArray(jsonString);
				for(int i=0;i<mhc.length();i++){
					JSONObject mhcObj = mhc.getJSONObject(i);
					if(mhcObj!=null) {
						MapModel dateMsg = new MapModel();
						// oId becomes the id (0 when absent) and iPh the message text ("" when
						// absent).
						dateMsg.setId(mhcObj.has("oId") ? mhcObj.getLong("oId") : 0 );
						dateMsg.setMsg(mhcObj.has("iPh") ? mhcObj.getString("iPh") : "");
						list.add(dateMsg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
