/*
 * Receives a request's parsed JSON result or its Volley error on behalf of AppActivity or
 * AppFragment.
 */
package com.app.framework;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonVolleyResponser {
	public void setResponse(JSONObject response) throws JSONException;

	public void setErrorResponse(VolleyError error);
}
