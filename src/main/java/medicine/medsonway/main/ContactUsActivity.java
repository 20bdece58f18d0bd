/*
 * Contact screen that fetches the admin phone number and email from getadmindetails.php and lets
 * the user dial or email them. init wires the click handlers and sends the request at once.
 * setResponse parses the reply with Gson into MasterPojoContantUs, fills the two text views and
 * dismisses the progress dialog. Until a reply arrives the views keep their layout text, and the
 * phone and email rows do nothing while their text is empty.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;
import com.google.gson.Gson;

import medicine.medsonway.businessobjects.MasterPojoContantUs;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;

import org.json.JSONObject;

public class ContactUsActivity extends AppActivity implements View.OnClickListener,
		JsonVolleyResponser {
	private TextView phoneTV, emailTV;
	private RelativeLayout RLPhone, RLEmail;
	private ImageView backIMG;
	private MasterPojoContantUs contactDetails;
	private SharedPreferences preferences;
	private String PREF = "Meds";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_new);

		init();

	}

	public void init() {
		AddResponseMaker(this);
		this.preferences = getSharedPreferences(this.PREF, Context.MODE_PRIVATE);
		this.RLPhone = (RelativeLayout) findViewById(R.id.RLPhone);
		this.RLEmail = (RelativeLayout) findViewById(R.id.RLEmail);
		this.backIMG = (ImageView) findViewById(R.id.backIMG);
		this.RLPhone.setOnClickListener(this);
		this.RLEmail.setOnClickListener(this);
		this.backIMG.setOnClickListener(this);
		this.phoneTV = (TextView) findViewById(R.id.phoneTV);
		this.emailTV = (TextView) findViewById(R.id.emailTV);

		callContactUsActivity();

	}

	public void callContactUsActivity() {
		if (!ConnectionDetector.networkStatus(ContactUsActivity.this)) {
			ConnectionDetector
					.displayNoNetworkDialog(ContactUsActivity.this);
		} else {
			try {
				this.dialog = ProgressDialog.show(this, "", "Please Wait...");
				this.param = new JSONObject();
				// Both email and auth_id fall back to "" when nothing is stored.
				this.param.put("email",
						preferences.getString(Utilities.KEY_EMAIL, ""));
				this.param.put("auth_id", preferences.getString("auth_id", ""));
				this.param.put("media", "json");
				// The progress dialog shown above is the inherited dialog: setResponse dismisses it,
				// and AppActivity.onErrorResponse dismisses it on an error and shows its own dialog.
				makejsonObjRequest(ContactUsActivity.class, Utilities.URL+"getadmindetails.php");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIMG:
			finish();
			break;
		case R.id.RLPhone:
			String phoneno = this.phoneTV.getText().toString();
			// An empty number does nothing, for example before the reply has filled the field.
			if (phoneno.length() > 0) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed.
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneno, null));
				startActivity(callIntent);
			}
			break;
		case R.id.RLEmail:
			String email = this.emailTV.getText().toString();
			if (email.length() > 0) {
				// A mailto: URI with ACTION_SENDTO limits the chooser to email apps, and the
				// subject is preset to "Feedback".
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", email, null));
				i.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
				i.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(i, "Send email..."));
			}
			break;
		}
	}
	@Override
	public void setResponse(JSONObject response) {
		// Gson fills MasterPojoContantUs fields from the JSON keys with matching names. A null or
		// empty email or phone leaves that view's current text in place.
		contactDetails = new Gson().fromJson(response.toString(), MasterPojoContantUs.class); 
		if (contactDetails.getEmail() != null && contactDetails.getEmail().length() > 0)
			this.emailTV.setText("" + contactDetails.getEmail());
		if (contactDetails.getPhone() != null && contactDetails.getPhone().length() > 0)
			this.phoneTV.setText("" + contactDetails.getPhone());
		this.dialog.dismiss();
	}
	@Override
	public void setErrorResponse(VolleyError error) {
		
	}

}
