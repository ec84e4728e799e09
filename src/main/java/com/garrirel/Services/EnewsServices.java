/*
 * Fetches the newsletter articles from the server and maps each JSON object to an
 * EnewsLetterModel. A missing field defaults to an empty string or 0.
 */
package com.garrirel.Services;

import com.garrirel.model.EnewsLetterModel;
import com.garrirel.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnewsServices {

    public List<EnewsLetterModel> getAllActiveArticles(long articleId) {
        HttpServiceHandler handler = new HttpServiceHandler();
        List<EnewsLetterModel> list = new ArrayList<>();
        // The version parameters are the only query values, so they follow Constants.quesMark
        // rather than an ampersand.
        String url = Constants.enewsletter +Constants.quesMark+Constants.versionConstant+Constants.versionName ;
        String result = handler.httpGetAsString(url);
        JSONArray arr = null;
        try {
            arr = new JSONArray(result);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                EnewsLetterModel model = new EnewsLetterModel();
                model.setName(obj.has("nm") ? obj.getString("nm") : "");
                model.setArticleDetail(obj.has("dsc") ? obj.getString("dsc") : "");
                model.setArticleImgUrl(obj.has("iPh") ? obj.getString("iPh") : "");
                model.setArticleId(obj.has("aId") ? obj.getLong("aId") : 0);
                model.setDoctorId(obj.has("dId") ? obj.getLong("dId") : 0);
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
