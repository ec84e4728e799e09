/*
 * Fetches the payment settings for a hospital, product and amount, and copies six response fields
 * into a map keyed by names from Constants. The three arguments go into the query string exactly
 * as given. Any field missing from the response maps to the empty string, and a body that does not
 * parse leaves the map empty.
 */
package com.garrirel.Services;

import com.garrirel.util.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayuServices {
	
	public  Map<String, String> gethosptransactiondetail(String hosptId, String productInfo,String amount) {
		HttpServiceHandler httpServiceHandler=new HttpServiceHandler();
		Map<String, String> userPrefs = new HashMap<String, String>();		
		String jString = httpServiceHandler.httpGetAsString(Constants.gethosptransactiondetail+"?hospitalId="+hosptId+"&productinfo="+ productInfo	+ "&amount="+ amount+Constants.ampersant+Constants.versionConstant+Constants.versionName);
		try{
			JSONObject rs = new JSONObject(jString);
			if(rs!=null){
				userPrefs.put(Constants.PAYU_URL,rs.has("payu_url") ? rs.getString("payu_url") : "");
				userPrefs.put(Constants.PAYU_SURL,rs.has("payu_surl") ? rs.getString("payu_surl") : "");
				userPrefs.put(Constants.PAYU_FURL,rs.has("payu_furl") ? rs.getString("payu_furl") : "");
				userPrefs.put(Constants.PAYU_PRODUCT_INFO, rs.has("ptyp") ? rs.getString("ptyp") : "");
				userPrefs.put(Constants.PAYU_MERCHANTID, rs.has("pMId") ? rs.getString("pMId") : "");
				userPrefs.put(Constants.PAYU_SALT, rs.has("salt") ? rs.getString("salt") : "");
			}
			} catch (JSONException e) {
			e.printStackTrace();
		}
		return userPrefs;
	}
	
}
