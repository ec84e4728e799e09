/*
 * Callbacks for a request's start, its text response or its Volley error, each tagged with a
 * service code telling requests apart.
 */
package com.garrirel.network;

import com.android.volley.VolleyError;

public interface VolleyInterface {

	public void requestCompleted(String response, int servicecode);
	public void requestEndedWithError(VolleyError error, int servicecode);
	public void requestStarted(int servicecode);
	
}
