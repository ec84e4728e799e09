package com.garrirel.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garrirel.util.Constants;
import com.garrirel.util.MaxLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests through Volley, answered on the UI thread through the caller's VolleyInterface.
 */
public class VolleyHelper {

	/**
	 * One queue for the app, made on first use.
	 */
	private static RequestQueue requestQueue;

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * POSTs params as a form to url. context must implement VolleyInterface: it hears
	 * requestStarted(serviceCode) at once, then requestCompleted(body, serviceCode) or
	 * requestEndedWithError(error, serviceCode). The request carries tag (Volley's request tag)
	 * and waits at most Constants.SOCKET_TIMEOUT for an answer.
	 */
	public static void postRequestVolley(Context context, String url, Map<String, String> params,
			final int serviceCode, String tag) {
		final VolleyInterface listener = (VolleyInterface) context;
		final Map<String, String> form = new HashMap<String, String>(params);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						listener.requestCompleted(response, serviceCode);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MaxLog.e("request " + serviceCode + " failed: " + error);
						listener.requestEndedWithError(error, serviceCode);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return form;
			}
		};
		request.setTag(tag);
		request.setRetryPolicy(new DefaultRetryPolicy(Constants.SOCKET_TIMEOUT,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		listener.requestStarted(serviceCode);
		getRequestQueue(context).add(request);
	}
}
