/*
 * Fetches hospital lists and details from remote JSON endpoints through HttpServiceHandler and
 * turns them into id-to-name maps or Hospital objects. Every request URL ends with the version
 * parameters from Constants. The two static maps act as caches shared by every instance: the list
 * loaders add entries to them and return the maps themselves, while getAllHospitalsMap(long, long)
 * and getHospitalById read hospitals to turn ids into names. JSON errors are printed and
 * swallowed, so callers get whatever was built before the failure: a partly filled map or list, an
 * empty name, or null from the single-Hospital loaders when the body does not parse.
 */
package com.garrirel.Services;

import com.garrirel.model.Hospital;
import com.garrirel.util.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalsServices {
	
	/**
	 * Id-to-name cache filled by getAllHospitalsMap(boolean). Because it is static, one map serves
	 * every instance, and nothing in this class removes entries, so names from earlier loads stay
	 * until the same id is written again.
	 */
	public static LinkedHashMap<Long, String> hospitals = new LinkedHashMap<Long, String>();
	/**
	 * Both merged loaders write here with the same keys, so whichever ran last decides whether the
	 * names carry an offer-count suffix.
	 */
	public static LinkedHashMap<Long, String> mergedHospitals = new LinkedHashMap<Long, String>();
	
	/**
	 * Copies the cached names into a new list in insertion order, so changing the list leaves the
	 * cache alone; the list also holds names kept from earlier calls.
	 */
	public List<String> getAllHospitals(boolean useComp) {
		Collection<String> result =  getAllHospitalsMap(useComp).values();
	    return new ArrayList<String>(result);
	}
	/**
	 * Always loads without the comp flag and returns the cached names as a new list.
	 */
	public List<String> getAllHospitals(long crtdBy) {
		Collection<String> result =  getAllHospitalsMap(false).values();
	    return new ArrayList<String>(result);
	}
	
	public Map<Long, String> getAllMergedHospitalsMap() {
		if(mergedHospitals!=null) {
			HttpServiceHandler httpService = new HttpServiceHandler();
			// The query carries only the version parameters, so it starts with the question mark
			// from Constants.
			String jsonString = httpService.httpGetAsString(Constants.listHospitalsfordoc+Constants.quesMark+Constants.versionConstant+Constants.versionName);
			// An empty body skips parsing and returns the map as it stood.
			if(!jsonString.isEmpty()) {
				try{
					JSONArray mhc = new JSONArray(jsonString);
					for(int i=0;i<mhc.length();i++){
						JSONObject mhcObj = mhc.getJSONObject(i);
						String hospitalName = mhcObj.has("nm") ? mhcObj.getString("nm") : "";
						// Items without hId all share key 0, and each one replaces the one before
						// it.
						long hospitalId = mhcObj.has("hId") ? mhcObj.getLong("hId") : 0;
						mergedHospitals.put(hospitalId, hospitalName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mergedHospitals;
	}
	
	public Map<Long, String> getAllMergedHospitalsMapForOfferOnly() {
		if(mergedHospitals!=null) {
			HttpServiceHandler httpService = new HttpServiceHandler();
			String jsonString = httpService.httpGetAsString(Constants.listHospitalsfordoc+Constants.quesMark+Constants.versionConstant+Constants.versionName);
			if(!jsonString.isEmpty()) {
				try{
					JSONArray mhc = new JSONArray(jsonString);
					for(int i=0;i<mhc.length();i++){
						JSONObject mhcObj = mhc.getJSONObject(i);
						String hospitalName = mhcObj.has("nm") ? mhcObj.getString("nm") : "";
						long hospitalId = mhcObj.has("hId") ? mhcObj.getLong("hId") : 0;
						// A positive offerCount is appended to the name, so nm "North Clinic" with
						// offerCount 3 is stored as "North Clinic (3)". A zero or missing count
						// leaves the name as it is.
						int offerCount = mhcObj.has("offerCount") ? mhcObj.getInt("offerCount") : 0;
						if(offerCount>0){
							hospitalName = hospitalName+" ("+offerCount+")";
						}
						mergedHospitals.put(hospitalId, hospitalName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mergedHospitals;
	}
	
	public Map<Long, String> getAllHospitalsMap(boolean useComp) {
		HttpServiceHandler httpService = new HttpServiceHandler();
		// The comp flag is written into the query as "true" or "false". There is no empty-body
		// check here: an empty or non-JSON body makes JSONArray throw, the error is printed, and
		// the cache is returned unchanged.
		String jsonString = httpService.httpGetAsString(Constants.listHospitals+"?comp="+useComp+Constants.ampersant+Constants.versionConstant+Constants.versionName);
		
		try{
			JSONArray mhc = new JSONArray(jsonString);
			for(int i=0;i<mhc.length();i++){
				JSONObject mhcObj = mhc.getJSONObject(i);
				String hospitalName = mhcObj.has("nm") ? mhcObj.getString("nm") : "";
				long hospitalId = mhcObj.has("hId") ? mhcObj.getLong("hId") : 0;
				hospitals.put(hospitalId, hospitalName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns the shared static map itself, so a caller that changes it also changes the
		// cache.
		return hospitals;
	}
	
	/**
	 * Resolves the hospital ids returned for a doctor and speciality against the name cache and
	 * keeps them in response order in a new map.
	 */
	public Map<Long, String> getAllHospitalsMap(long docId, long specialityId) {
		Map<Long, String> hos = new LinkedHashMap<Long, String>();
		HttpServiceHandler httpService = new HttpServiceHandler();
		String jsonString = httpService.httpGetAsString(Constants.hospitalbydocId+"?docId="+docId+"&specialityId="+specialityId+Constants.ampersant+Constants.versionConstant+Constants.versionName);
		try{
			// Fills the name cache on first use so the lookups below have names to find.
			if(hospitals.size()==0){
				getAllHospitalsMap(false);
			}
			JSONArray docs = new JSONArray(jsonString);
			for(int i=0;i<docs.length();i++){
				// Ids are read with getInt and widened to long. An id that is not in the cache
				// maps to null instead of being skipped.
				long id=docs.getInt(i);
				hos.put(id, hospitals.get(id));
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return hos;
	}
	
	public String getHospitalById(long id) {
		String hospitalName="";
		// A cache hit avoids the network. On a miss the name is fetched but not stored back, so
		// each later miss for the same id fetches it again.
		if(hospitals.size()<=0 || !hospitals.containsKey(id)){
			HttpServiceHandler httpService = new HttpServiceHandler();
			String jsonString = httpService.httpGetAsString(Constants.hospitalbyhospitalId+"?hospitalId="+id+Constants.ampersant+Constants.versionConstant+Constants.versionName);
			try {
				JSONObject docsObj = new JSONObject(jsonString);
				// Without nm, or when parsing fails, the result stays the empty string.
				if(docsObj.has("nm")){
					hospitalName=docsObj.getString("nm");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			hospitalName = hospitals.get(id);
		}
		return hospitalName;
	}
	
	public Hospital getHospitalObjById(long id) {
		HttpServiceHandler httpService = new HttpServiceHandler();
		String jsonString = httpService.httpGetAsString(Constants.hospitalbyhospitalId+"?hospitalId="+id+Constants.ampersant+Constants.versionConstant+Constants.versionName);
		// Stays null if the body does not parse as a JSON object.
		Hospital hospital=null;
		JSONObject docsObj = null;
		try {
			docsObj = new JSONObject(jsonString);
			String hospitalName = docsObj.has("nm") ? docsObj.getString("nm") : "";
			long hospitalId = docsObj.has("hId") ? docsObj.getLong("hId") : 0;
			hospital = new Hospital();
			hospital.setHospitalName(hospitalName);
			hospital.setHospitalId(hospitalId);
			// Location fields are set only when loc exists. Inside it, a missing lat or longi
			// becomes 0.0 and a missing nm becomes "India".
			JSONObject locationObj1 = docsObj.has("loc") ? docsObj.getJSONObject("loc") : null;
			if(locationObj1!=null){
				double lattitude=locationObj1.has("lat") ? locationObj1.getDouble("lat") : 0.0d;
				double longitude=locationObj1.has("longi") ? locationObj1.getDouble("longi") : 0.0d;
				String location = locationObj1.has("nm") ? locationObj1.getString("nm") : "India";
				hospital.setHospitalLocation(location);
				// The double coordinates are narrowed to Float for the model's setters.
				hospital.setLat(new Float(lattitude));
				hospital.setLng(new Float(longitude));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hospital;
	}
	
	public List<Hospital> getAllHospitalsWithDetails(boolean useComp) {
		// This local list shadows the static hospitals map, so the method neither reads nor fills
		// the name cache.
		List<Hospital> hospitals = new ArrayList<Hospital>();
		HttpServiceHandler httpService = new HttpServiceHandler();
		// Uses the same listing endpoint as the merged loaders but adds the comp flag.
		String jsonString = httpService.httpGetAsString(Constants.listHospitalsfordoc+"?comp="+useComp+Constants.ampersant+Constants.versionConstant+Constants.versionName);
		try{
			JSONArray mhc = new JSONArray(jsonString);
			for(int i=0;i<mhc.length();i++){
				JSONObject mhcObj = mhc.getJSONObject(i);
				String hospitalName = mhcObj.has("nm") ? mhcObj.getString("nm") : "";
				String emrNumber = mhcObj.has("ecNo") ? mhcObj.getString("ecNo") : "";
				long hospitalId = mhcObj.has("hId") ? mhcObj.getLong("hId") : 0;
				Hospital hospital = new Hospital();
				hospital.setHospitalName(hospitalName);
				hospital.setHospitalId(hospitalId);
				hospital.setEmergencyNumber(emrNumber);
				// Location is parsed only in comp mode. Otherwise each Hospital holds just its
				// name, id and emergency number.
				if(useComp){
					JSONObject locationObj1 = mhcObj.has("loc") ? mhcObj.getJSONObject("loc") : null;
					if(locationObj1!=null){
						double lattitude=locationObj1.has("lat") ? locationObj1.getDouble("lat") : 0.0d;
						double longitude=locationObj1.has("longi") ? locationObj1.getDouble("longi") : 0.0d;
						String location = locationObj1.has("nm") ? locationObj1.getString("nm") : "India";
						hospital.setHospitalLocation(location);
						hospital.setLat(new Float(lattitude));
						hospital.setLng(new Float(longitude));
					}
				}
				hospitals.add(hospital);
			}
		} catch (JSONException e) {
			// A failure partway through keeps the Hospital objects added before it.
			e.printStackTrace();
		}
		return hospitals;
	}
	
	/**
	 * Reads the fuller detail record. Besides the fields getHospitalObjById reads, it takes the
	 * description, short description, image path and emergency number, and stores the location
	 * address as contact info.
	 */
	public Hospital getHospitalDetailsById(long id) {
		HttpServiceHandler httpService = new HttpServiceHandler();
		String jsonString = httpService.httpGetAsString(Constants.gethospDetails+"?hospitalId="+id+Constants.ampersant+Constants.versionConstant+Constants.versionName);
		Hospital hospital=null;
		JSONObject docsObj = null;
		try {
			docsObj = new JSONObject(jsonString);
			String hospitalName = docsObj.has("nm") ? docsObj.getString("nm") : "";
			long hospitalId = docsObj.has("hId") ? docsObj.getLong("hId") : 0;
			hospital = new Hospital();
			hospital.setHospitalName(hospitalName);
			hospital.setHospitalId(hospitalId);
			hospital.setDescription(docsObj.has("dsc") ? docsObj.getString("dsc") : "");
			hospital.setShortDesc(docsObj.has("sDec") ? docsObj.getString("sDec") : "");
			// A missing hIP is stored as the string "-1" rather than as an empty string.
			hospital.sethImagePath(docsObj.has("hIP") ? docsObj.getString("hIP") : "-1");
			hospital.setEmergencyNumber(docsObj.has("ecNo") ? docsObj.getString("ecNo") : "");
			JSONObject locationObj1 = docsObj.has("loc") ? docsObj.getJSONObject("loc") : null;
			if(locationObj1!=null){
				double lattitude=locationObj1.has("lat") ? locationObj1.getDouble("lat") : 0.0d;
				double longitude=locationObj1.has("longi") ? locationObj1.getDouble("longi") : 0.0d;
				String location = locationObj1.has("nm") ? locationObj1.getString("nm") : "India";
				String address = locationObj1.has("address") ? locationObj1.getString("address") : "";
				hospital.setHospitalLocation(location);
				hospital.setLat(new Float(lattitude));
				hospital.setLng(new Float(longitude));
				hospital.setContactInfo(address);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hospital;
	}
}
