/*
 * Asks for a mobile number and hands it back to the caller under "mobileNO" with RESULT_OK, but
 * only once exactly ten characters have been typed. Cancel and back finish without setting a
 * result, so the caller receives Android's default RESULT_CANCELED.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import medicine.medsonway.BusinessObject.Utilities;

public class ActivityPhoneno extends Activity {
    AnalyticsApp application;
    private EditText mobileEdt;
    private String mobileNumber;
    private Button submitBtn, cancelBtn;
    private Tracker mTracker;
    public SharedPreferences preferences;
    private String userEmail, PREF="Meds";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.for_mobile_no);
        init();
    }

    private void init() {
        application = (AnalyticsApp) getApplication();
        mTracker = application.getDefaultTracker();
        preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Null when no email is stored, in which case the analytics action below reads "null
        // open".
        userEmail = preferences.getString(Utilities.KEY_EMAIL, null);
        // Sends one analytics event each time the screen is created, tagged with the stored email.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("About us screen").setAction(userEmail + " open")
                .build());
        mobileEdt = (EditText) findViewById(R.id.enter_mobile_number);
        submitBtn = (Button) findViewById(R.id.btn_submit_mobile);
        cancelBtn = (Button) findViewById(R.id.btn_cancel_mobile);
        View bt_back = findViewById(R.id.back_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field has no effect outside this screen, because finish runs
                // without setResult and no number is returned.
                mobileNumber = "";
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber = mobileEdt.getText().toString();
                // Only the length is checked here: "98765" shows the toast, while any ten
                // characters are accepted.
                if (mobileNumber.length() == 10) {
                    // The result is the same intent that started this activity, with the number
                    // added as an extra.
                    Intent intent = getIntent();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before finishing.
                    imm.hideSoftInputFromWindow(mobileEdt.getWindowToken(), 0);
                    intent.putExtra("mobileNO", mobileNumber);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(ActivityPhoneno.this, "Enter Mobile Number",Toast.LENGTH_SHORT).show();
                }
            }
        });

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }
}
