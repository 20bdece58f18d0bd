package com.app.framework;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import medicine.medsonway.main.AnalyticsApp;

import org.json.JSONObject;

/**
 * Sends param as a JSON POST to the URL on the application's shared Volley queue and hands the
 * answer, or the error, to the VollyManager.
 */
public class VollyNetworkManager {

	private VollyManager manager;
	private JSONObject param;
	private String url;

	public VollyNetworkManager(VollyManager manager, JSONObject param, String url) {
		this.manager = manager;
		this.param = param;
		this.url = url;
	}

	public void makeJsonObjReq() {
		// manager receives both the parsed reply and the error.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, param, manager, manager);
		// 30000 ms timeout with 0 retries, so the POST is sent once and never repeated after a
		// timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AnalyticsApp.getInstance().addToRequestQueue(request, url);
	}
}
