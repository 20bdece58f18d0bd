/*
 * Base activity that sends JSON requests through VollyNetworkManager and receives both outcomes
 * itself, since it is the Volley success and error listener. makejsonObjRequest stores typeClass,
 * shows a progress dialog only when typeClass is null, and builds the request from param, or from
 * jsonObjectParam when param is null. onResponse dismisses that dialog and checks the "msg" field:
 * the invalid-authentication text clears the login session and opens SplashScreen, and any other
 * value goes to the responser. onErrorResponse shows a restart dialog for four Volley error kinds,
 * then always forwards the error to the responser. AddResponseMaker can replace the responser at
 * any time before a result arrives.
 */
package com.app.framework;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import medicine.medsonway.R;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.SplashScreen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity that is both the Volley success and error listener for its own requests;
 * subclasses register a JsonVolleyResponser to receive successful payloads and errors.
 */
public abstract class AppActivity extends AppCompatActivity implements
		VollyManager, JsonVolleyResponser {

	/**
	 * Opened in onCreate on the file named by the app_name string, then reassigned in onResponse
	 * to the PREF file when authentication is rejected.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Name of the preferences file whose loginSession flag and email key are cleared on rejected
	 * authentication.
	 */
	private String PREF = "Meds";

	public JSONObject param;
	public JSONObject jsonObjectParam;
	public ProgressDialog dialog;
	public String webservice_Status = "no status";
	/**
	 * Null means the caller wants the blocking progress dialog; any non-null class suppresses it.
	 */
	public Class<?> typeClass;
	/**
	 * Starts as this activity, so a subclass's own setResponse and setErrorResponse get results
	 * unless AddResponseMaker replaced it.
	 */
	private JsonVolleyResponser responser = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getPreference(getStringResources(R.string.app_name));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private SharedPreferences getPreference(String preferenceFileName) {
		return getSharedPreferences(preferenceFileName, MODE_PRIVATE);
	}

	private String getStringResources(int id) {
		return getResources().getString(id);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Log.e("volley error", "" + error);

		// Volley's NoConnectionError is a subclass of NetworkError, so it has to be tested first
		// to be told apart. Other error kinds get no dialog but still reach the responser below.
		if (error instanceof TimeoutError) {
			Dialog edialog = new Dialog(AppActivity.this);
			edialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			edialog.setContentView(R.layout.internet_dialog);
			TextView tv = (TextView) edialog.findViewById(R.id.descTv);
			// Back cannot dismiss the dialog, so its button, which restarts the activity, is the
			// only way out.
			edialog.setCancelable(false);
			tv.setText("It Seems Your Internet Speed Is Slow..\nPlease Check Your Internet Connection..");
			Button dialogButton = (Button) edialog.findViewById(R.id.dialogCancel);
			// restart the activity when the button is clicked
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Finishing and relaunching with getIntent() reruns onCreate with the same
					// extras, so the screen repeats whatever requests it issues on start.
					finish();
					startActivity(getIntent());
				}
			});
			edialog.show();
		} else if (error instanceof NoConnectionError) {
			Dialog edialog = new Dialog(AppActivity.this);
			edialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			edialog.setContentView(R.layout.internet_dialog);
			TextView tv = (TextView) edialog.findViewById(R.id.descTv);
			edialog.setCancelable(false);
			tv.setText("No Internet Connection Found. \n Check Your Connection.");
			Button dialogButton = (Button) edialog.findViewById(R.id.dialogCancel);
			// restart the activity when the button is clicked
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
					startActivity(getIntent());
				}
			});
			edialog.show();
		} else if (error instanceof NetworkError) {
			Dialog edialog = new Dialog(AppActivity.this);
			edialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			edialog.setContentView(R.layout.internet_dialog);
			TextView tv = (TextView) edialog.findViewById(R.id.descTv);
			edialog.setCancelable(false);
			tv.setText("No Internet Connection Found. \n Check Your Connection.");
			Button dialogButton = (Button) edialog.findViewById(R.id.dialogCancel);
			// restart the activity when the button is clicked
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
					startActivity(getIntent());
				}
			});
			edialog.show();
		} else if (error instanceof ServerError) {
			Dialog edialog = new Dialog(AppActivity.this);
			edialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			edialog.setContentView(R.layout.internet_dialog);
			// Only the server-error dialog swaps in a different image; the other three keep the
			// layout's default.
			ImageView dialogImage = (ImageView) edialog.findViewById(R.id.image);
			dialogImage.setImageResource(R.drawable.de_error);
			TextView tv = (TextView) edialog.findViewById(R.id.descTv);
			edialog.setCancelable(false);
			tv.setText("Server Under Maintenance... \n Please Try After Sometime...");
			Button dialogButton = (Button) edialog.findViewById(R.id.dialogCancel);
			// restart the activity when the button is clicked
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
					startActivity(getIntent());
				}
			});
			edialog.show();
		}
		// responser is this activity unless AddResponseMaker set another responser.
		responser.setErrorResponse(error);
	}

	/**
	 * param or jsonObjectParam must be set before this call; when both are set, param wins.
	 * Exceptions from makeJsonObjReq are logged and not rethrown.
	 */
	public void makejsonObjRequest (Class<?> typeClass, String URL) {
		this.typeClass = typeClass;
		if(typeClass==null){
			dialog = ProgressDialog.show(this, "", "Please Wait...");
		}
		VollyNetworkManager networkManager = new VollyNetworkManager(this,param != null ? param : jsonObjectParam,URL);
		Log.e("Action URL ----> ", ""+ URL);
		try {
			networkManager.makeJsonObjReq();
		}
		catch(Exception e) {
			Log.e("Error",e.getMessage(),e);
		}
	}

	/**
	 * The responser is read when the response arrives, so it must be set before then; each call
	 * replaces the previous one.
	 */
	public void AddResponseMaker (JsonVolleyResponser jvr) {
		this.responser = jvr;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Log.e("Response", "" + response.toString());
			// getString throws JSONException when "msg" is missing; it is caught below, so such a
			// response is only logged and never reaches the responser.
			if (response.getString("msg").toString().equalsIgnoreCase("Invalid authenticatation.")) {
				preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
				editor = preferences.edit();
				editor.putBoolean("loginSession", false);
				editor.commit();
				Intent splash = new Intent(getApplicationContext(), SplashScreen.class);
				startActivity(splash);
				// Putting a null string removes the email key from SharedPreferences; this second
				// commit runs after SplashScreen has been started.
				editor.putString(Utilities.KEY_EMAIL, null);
				editor.commit();
				finish();
			} else {
				// responser is this activity unless AddResponseMaker set another responser.
				responser.setResponse(response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
