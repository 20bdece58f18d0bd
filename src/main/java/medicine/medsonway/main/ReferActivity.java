/*
 * Lets the user optionally enter a referral code, checks it with the server, and hands the outcome
 * back to the caller as an activity result. The first Yes tap reveals the code field and turns Yes
 * into Apply. The second tap stores the typed code in refer and starts RegisterAsync, which posts
 * the code, the saved email and auth_id, then maps the reply to a status string. On success, or
 * when No is tapped, the activity finishes with result code 10 and a refer_code extra; on failure
 * it stays open and clears the field.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.NetworkManager;

import org.json.JSONObject;

public class ReferActivity extends Activity implements View.OnClickListener {

	private String PREF = "Meds";
	/**
	 * False until the first Yes tap reveals the code field; after that, Yes acts as Apply and
	 * submits the code.
	 */
	private boolean referflag = false;

	private Button yes_btn, no_btn;
	private EditText refer_txt;
	private ImageView clear_search_imv;
	private SharedPreferences preferences;
	public ProgressDialog dialog;
	/**
	 * Snapshot of the field taken when Apply is tapped; the background task sends this value, not
	 * the live field text.
	 */
	private String refer;
	private long mRequestStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referal_activity);
		init();
	}

	private void init() {
		preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);

		refer_txt = (EditText) findViewById(R.id.refer_txt);
		clear_search_imv = (ImageView) findViewById(R.id.clear_search_imv);
		// Shows the clear icon only while the field holds text, so an empty field never offers
		// clearing.
		refer_txt.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					clear_search_imv.setVisibility(View.GONE);
				} else {
					clear_search_imv.setVisibility(View.VISIBLE);
				}
			}
		});

		clear_search_imv.setOnClickListener(this);
		yes_btn = (Button) findViewById(R.id.yes_btn);
		no_btn = (Button) findViewById(R.id.no_btn);
		yes_btn.setOnClickListener(this);
		no_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.yes_btn:
			// On the first tap, No is hidden, so from then on the only ways out are Apply or Back.
			if (!referflag) {
				refer_txt.setVisibility(View.VISIBLE);
				yes_btn.setText("Apply");
				referflag = true;
				no_btn.setVisibility(View.GONE);
				refer_txt.requestFocus();
			} else {
				refer = refer_txt.getText().toString();
				// An empty code gets a field error and starts no request; only a non-empty code
				// reaches the server.
				if (refer.equalsIgnoreCase("")) {
					refer_txt.setError("Enter Refer Code");
				} else {
					new RegisterAsync().execute();
				}
			}
			break;
		case R.id.no_btn:
			// Reuses the launching intent as the result, with an empty refer_code and the same
			// result code 10 that a successful Apply returns, so the caller tells the two apart
			// only by the extra.
			Intent intent = getIntent();
			intent.putExtra("refer_code", "");
			ReferActivity.this.setResult(10, intent);
			finish();

			break;
		case R.id.clear_search_imv:
			refer_txt.setText("");
			break;
		default:
			break;
		}

		((android.view.inputmethod.InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public class RegisterAsync extends AsyncTask<String, String, String> {
		private String json = "", response, result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			dialog = new ProgressDialog(ReferActivity.this);
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
			mRequestStartTime = System.currentTimeMillis();
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				// The request body holds the code, the stored email and auth_id (each an empty
				// string when nothing is stored), and media set to json.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ref_code", refer);
				jsonObject.put("email",
						preferences.getString(Utilities.KEY_EMAIL, ""));
				jsonObject.put("auth_id",
						preferences.getString("auth_id", ""));
				jsonObject.put("media", "json");
				json = jsonObject.toString();
				response = NetworkManager.SendHttpPost(Utilities.URL
						+ "checkcouponcode.php", jsonObject);
				Log.e("Server response:", response + "");

				// If building, sending or parsing throws, the exception is only logged and result
				// stays null.
				result = NetworkManager.getReferCode(response);

			} catch (Exception e) {
				Log.e(RegistrationActivity.class.getName(), e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("Request Time ----> ",
					(System.currentTimeMillis() - mRequestStartTime) + "");
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// Only success or failure, in any letter case, leads to an action; null or any other
			// result just dismisses the dialog and leaves the screen as it is.
			if ("success".equalsIgnoreCase(result)) {
				Intent intent = getIntent();
				// Returns the code currently in the field with result code 10, after hiding the
				// keyboard.
				intent.putExtra("refer_code", refer_txt.getText().toString());
				((android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(refer_txt.getWindowToken(), 0);
				ReferActivity.this.setResult(10, intent);
				finish();
			}
			if ("failure".equalsIgnoreCase(result)) {
				Toast.makeText(ReferActivity.this,
						"Referral code is expired", Toast.LENGTH_SHORT).show();
				refer_txt.setText("");
			}
		}
	}

	@Override
	public void onBackPressed() {
		((android.view.inputmethod.InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);

		// Back returns RESULT_OK with no refer_code extra.
		ReferActivity.this.setResult(RESULT_OK);
		finish();
	}

}
