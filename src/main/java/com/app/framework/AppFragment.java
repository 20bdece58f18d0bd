package com.app.framework;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment counterpart of AppActivity; unlike it, errors are only passed on to the registered
 * responser, not shown as dialogs.
 */
public abstract class AppFragment extends Fragment implements
		VollyManager, JsonVolleyResponser {
	
	protected JSONObject param;
	protected JSONObject jsonObjectParam;
	private Class<?> typeClass;
	public ProgressDialog dialog;
	private long mRequestStartTime;
	private JsonVolleyResponser jvr = this;


	@Override
	public void onErrorResponse(VolleyError error) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// jvr is this fragment unless AddResponseMaker set another responser.
		jvr.setErrorResponse(error);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	public void makejsonObjRequest (Class<?> typeClass, String Url) {
		this.typeClass = typeClass;
		if(typeClass==null){
			dialog = ProgressDialog.show(getActivity(), "", "Please Wait");
		}
		VollyNetworkManager networkManager = new VollyNetworkManager(this,param != null ? param : jsonObjectParam,Url);
		Log.e("Action URL ----> ", ""+ Url);
		try {
			networkManager.makeJsonObjReq();
			// The start time is taken after queuing, so the logged duration leaves out the queuing
			// call itself.
			mRequestStartTime = System.currentTimeMillis();
		}
		catch(Exception e) {
			Log.e("Error",e.getMessage(),e);
		}
	}

	/**
	 * Window focus changes of the hosting activity, for fragments that react to them.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void AddResponseMaker (JsonVolleyResponser jvr) {
		this.jvr = jvr;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		try {
			jvr.setResponse(response);
			Log.e("response", ""+response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("Request Time ----> ", ""+(System.currentTimeMillis() - mRequestStartTime));
	}

}
