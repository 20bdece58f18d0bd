/*
 * Password-change screen that checks three fields on the device, then sends the old and new
 * password with the stored auth_id to change-pass.php through the request helper inherited from
 * AppActivity. onCreate passes itself to AddResponseMaker as the JsonVolleyResponser, and
 * setResponse turns the reply into a toast or a field error. Text watchers clear each field's
 * error once it holds text. Analytics events labelled with the stored email are sent when the
 * screen opens and after a successful change. param, dialog and makejsonObjRequest are inherited
 * members.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppActivity implements JsonVolleyResponser {

	private EditText oldEDT, newEDT, confirmEDT;
	private Button submitBTN;
	private String result = "", oldPassword, newPassword;
	private SharedPreferences preferences;
	private String PREF = "Meds";
	private Tracker mTracker;
	AnalyticsApp application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView inflates the views, or they keep the
		// manifest theme.
		setTheme(R.style.MSPopupTheme_landing);
		setContentView(R.layout.activity_change_password);
		AddResponseMaker(this);
		init();
	}

	private void init() {
		this.preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
			// Obtain the shared Tracker instance.
			 application = ((AnalyticsApp) getApplication());
			this.mTracker = application.getDefaultTracker();
		this.oldEDT = (EditText) findViewById(R.id.oldEDT);
		this.newEDT = (EditText) findViewById(R.id.newEDT);
		this.confirmEDT = (EditText) findViewById(R.id.confirmEDT);
		this.submitBTN = (Button) findViewById(R.id.submitBTN);
		// The event action is the stored email followed by " open"; with no stored email it is
		// just " open".
		mTracker.send(new HitBuilders.EventBuilder()
		.setCategory("Change password Activity")
		.setAction(this.preferences.getString(Utilities.KEY_EMAIL, "")
				+ " open").build());
		this.submitBTN.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order and the first one that fails sets its error and stops,
				// so nothing is sent. Example: old "abc", new "abc12" (5 chars) stops at the
				// length check.
				String old = oldEDT.getText().toString();
				String newpass = newEDT.getText().toString();
				String confirm = confirmEDT.getText().toString();
				if (old.equalsIgnoreCase("")) {
					oldEDT.requestFocus();
					oldEDT.setError("Please enter old password");
				} else if (newpass.equalsIgnoreCase("")) {
					newEDT.requestFocus();
					newEDT.setError("Please enter new password");
				} else if (newpass.length() < 6) {
					// Unlike the other branches, this one does not move focus to the field.
					newEDT.setError("Minimum 6 digit password require");
				} else if (confirm.equalsIgnoreCase("")
						|| !newpass.equals(confirm)) {
					confirmEDT.requestFocus();
					if (confirm.equals(""))
						confirmEDT.setError("Please enter confirm password");
					else
						confirmEDT.setError("Confirm password doesn't match");
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					// The keyboard is hidden before the network check, so it is also hidden when
					// the no-network dialog appears.
					imm.hideSoftInputFromWindow(confirmEDT.getWindowToken(), 0);
					if (!ConnectionDetector.networkStatus(ChangePasswordActivity.this)) {
						ConnectionDetector.displayNoNetworkDialog(ChangePasswordActivity.this);
					} else {
						changePasswordRequest();
					}
				}
			}
		});
		this.oldEDT.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The error is cleared only when the field has text, so emptying a field again
				// shows no error until the next submit.
				if(s.length()>0)
				{
					oldEDT.setError(null);
				}
			}
		});
		this.newEDT.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0)
				{
					newEDT.setError(null);
				}
			}
		});
		this.confirmEDT.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0)
				{
					confirmEDT.setError(null);
				}
			}
		});

	}
	/**
	 * Reads the fields again when sending, so the values sent are the ones that passed validation.
	 * Email is added only when ProfileActivity.userEmail is non-empty; otherwise the request
	 * carries the passwords, auth_id and media only.
	 */
	private void changePasswordRequest() {
		try {
			this.oldPassword = this.oldEDT.getText().toString();
			this.newPassword = this.newEDT.getText().toString();
			this.param = new JSONObject();
			this.param.put("old", this.oldPassword);
			this.param.put("new", this.newPassword);
			if (ProfileActivity.userEmail != null
					&& ProfileActivity.userEmail.length() > 0) {
				this.param.put("email", ProfileActivity.userEmail);
			}
			this.param.put("auth_id", this.preferences.getString("auth_id", ""));
			this.param.put("media", "json");
			 makejsonObjRequest(null, Utilities.URL+"change-pass.php");	

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void setResponse(JSONObject response) {
		// The raw response is passed on as well, so the server's wording can be matched when the
		// parsed result is not "success".
		this.result = NetworkManager.getChangePassword(response.toString());
		setChangepassword(this.result,response.toString());
	}
	@Override
	public void setErrorResponse(VolleyError error) {
		
	}
	private void setChangepassword(String result,String response) {
		// dialog is the inherited progress dialog, dismissed only if it is still showing.
		if (dialog.isShowing())
			dialog.dismiss();
		// A null or empty result leaves the screen as it is, with no message.
		if (result != null && result.length() > 0) {
			// The word "success" anywhere in the result counts as success.
			if (result.contains("success")) {
				Toast.makeText(ChangePasswordActivity.this,"Password changed successfully...!", Toast.LENGTH_LONG).show();
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Change password Activity")
				.setAction(
						this.preferences.getString(Utilities.KEY_EMAIL, "")
								+ " change password").build());

				finish();
			} else if(response.contains("Password length must be greater than 5")) {
				newEDT.requestFocus();
				newEDT.setError("Password length must be greater than 5");
			} else {
				oldEDT.requestFocus();
				oldEDT.setError("Old password doesn't match");
			}

		}

	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		finish();
	}

}
