package com.garrirel.Services;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garrirel.util.Constants;
import com.garrirel.util.MaxLog;
import com.garrirel.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP calls to the app's server, so every method must run off the UI thread. Each
 * request waits at most Constants.SOCKET_TIMEOUT to connect and between reads. Text answers are
 * "" on any failure (no connection, a timeout, a status other than 200), never null; images are
 * null on failure. Requests go through Apache's DefaultHttpClient, as the app's other requests do.
 */
public class HttpServiceHandler {

	/**
	 * Sends a GET and returns the body as text.
	 */
	public String httpGetAsString(String url) {
		try {
			HttpEntity body = execute(new HttpGet(url));
			return body == null ? "" : EntityUtils.toString(body, Consts.UTF_8);
		} catch (Exception e) {
			MaxLog.e("GET failed: " + url + " : " + e);
			return "";
		}
	}

	/**
	 * The same GET, but when the device has no connection it answers "" at once instead of waiting
	 * for the timeout. The connection is checked through context, or activity when context is null.
	 */
	public String httpGetAsString(String url, Context context, Activity activity) {
		Context checkWith = context != null ? context : activity;
		if (checkWith != null && !Util.isNetworkAvailable(checkWith)) {
			MaxLog.e("GET skipped, no connection: " + url);
			return "";
		}
		return httpGetAsString(url);
	}

	/**
	 * Posts the logged-in user's profile picture path as a form: "userId" (the user's id) and
	 * "profilePicPath" (the given path or URL of the picture). Returns the answer's text, or "" on
	 * failure or when no user is logged in.
	 */
	public String httpPost(String url, String filePath) {
		if (Constants.appUser == null) {
			return "";
		}
		try {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("userId", String.valueOf(Constants.appUser.getAppUserId())));
			form.add(new BasicNameValuePair("profilePicPath", filePath));
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(form, Consts.UTF_8));
			HttpEntity body = execute(post);
			return body == null ? "" : EntityUtils.toString(body, Consts.UTF_8);
		} catch (Exception e) {
			MaxLog.e("POST failed: " + url + " : " + e);
			return "";
		}
	}

	/**
	 * Downloads and decodes an image; null when the fetch fails or the answer is no image.
	 */
	public Bitmap getImageFromUrl(String url) {
		try {
			HttpEntity body = execute(new HttpGet(url));
			if (body == null) {
				return null;
			}
			byte[] bytes = EntityUtils.toByteArray(body);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			MaxLog.e("image fetch failed: " + url + " : " + e);
			return null;
		}
	}

	/**
	 * Downloads a user's profile picture. Such a URL may be a social network's picture address that
	 * answers with a redirect to the image, which the client follows (across http and https too).
	 */
	public Bitmap getProfileImageFromUrl(String url) {
		return getImageFromUrl(url);
	}

	/**
	 * Runs the request and returns the body of a 200 answer, read into memory, or null for any other
	 * status. Text is read in the charset the answer names, UTF-8 when it names none.
	 */
	private HttpEntity execute(HttpUriRequest request) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, Constants.SOCKET_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, Constants.SOCKET_TIMEOUT);
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK || response.getEntity() == null) {
				MaxLog.e("HTTP " + status + " from " + request.getURI());
				return null;
			}
			return new BufferedHttpEntity(response.getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
