/*
 * Loads a hospital's specialities from the server as an ordered id-to-name map, and offers the
 * names alone as a list built from that map.
 */
package com.garrirel.Services;

import static com.garrirel.util.Constants.*;

import com.garrirel.util.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialitiesServices {

	public Map<Long, String> getAllSpecialitiesMap(long hospitalId) {
		Map<Long, String> specialities = new LinkedHashMap<Long, String>();
		HttpServiceHandler httpService = new HttpServiceHandler();
		String jsonString = httpService.httpGetAsString(Constants.listSpecialities + "?hospitalId=" + hospitalId
				+ ampersant + versionConstant + versionName);
		// An empty reply skips parsing and returns an empty map.
		if (!jsonString.equals("")) {

			try {

				JSONArray jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject site = jsonArray.getJSONObject(i);
					String specialityName = (site.has("nm") ? site.getString("nm") : "").trim();
					// Entries without "sId" all share the key 0, so the last one's name wins; a
					// missing "nm" becomes an empty string.
					specialities.put(site.has("sId") ? site.getLong("sId") : 0, specialityName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return specialities;
	}

	public List<String> getAllSpecialities(long hospitalId) {
		// The values keep the map's insertion order, so names come back in server order, minus
		// those lost to repeated ids.
		Collection<String> list = getAllSpecialitiesMap(hospitalId).values();
		return new ArrayList<String>(list);
	}

}
