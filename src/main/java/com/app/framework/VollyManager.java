/*
 * Joins Volley's error and JSONObject success listeners into one type for request owners.
 */
package com.app.framework;

import com.android.volley.Response;

import org.json.JSONObject;

public interface VollyManager extends Response.ErrorListener,Response.Listener<JSONObject> {

}
