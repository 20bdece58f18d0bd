/*
 * Collects a mobile number or email, checks that it is non-empty and that a network is available,
 * then posts it to the forget-pass1.php endpoint through the AppActivity request helper. The reply
 * arrives in setResponse, which maps it with Gson. A success of type OTP moves to
 * ActivityResetPassword with the email and user id and closes this screen. Any other reply is
 * shown in a dialog. Both the submit button and the keyboard Done action lead into validation.
 */
package medicine.medsonway.main;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import medicine.medsonway.businessobjects.ForgotPasswordMasterSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityForgotPassword extends AppActivity {

    private EditText mEmailEt;
    private String mEmailStr;
    private ProgressDialog dialog;
    private Button mSubmitBtn;

    private ForgotPasswordMasterSetterGetter mForgotPasswordMasterSetterGetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        init();

    }


    public void init() {

        mEmailEt = (EditText) findViewById(R.id.forgot_email_address_edt);
        mSubmitBtn = (Button) findViewById(R.id.forgot_submit_btn);


        mSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                validation();
            }
        });

        mEmailEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false keeps the default Done handling, so the keyboard behaves as
                // usual after validation runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validation();
                }
                return false;
            }
        });

    }

    public void validation() {
        mEmailStr = mEmailEt.getText().toString();

        // An empty entry sends nothing: the field is cleared and the hint turns red. Text made
        // only of spaces is not empty and goes on to the request.
        if (mEmailStr.equalsIgnoreCase("")) {
            mEmailEt.setText("");
            mEmailEt.setHint("Enter 10 digit mobile number or email");
            mEmailEt.setHintTextColor(Color.RED);

        } else {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Service.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mEmailEt.getWindowToken(), 0);

            // When offline, a dialog is shown and no request is made.
            if (!ConnectionDetector.networkStatus(this)) {
                ConnectionDetector.displayNoNetworkDialog(this);
            } else {
                forgotPassRequest();
            }

        }
    }

    private void forgotPassRequest() {

        try {

            // The body must be placed in jsonObjectParam before makejsonObjRequest runs. It holds
            // the single key email.
            jsonObjectParam = new JSONObject();
            jsonObjectParam.put("email", mEmailStr);
            makejsonObjRequest(null,
                    Utilities.URL + "forget-pass1.php");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setResponse(JSONObject response) {

        Gson gson = new Gson();
        mForgotPasswordMasterSetterGetter = gson.fromJson(response.toString(), ForgotPasswordMasterSetterGetter.class);
        // Values are compared case-insensitively, so "Success" and "otp" also count as matches.
        if (mForgotPasswordMasterSetterGetter.getResponse().
                equalsIgnoreCase("success")) {

            if (mForgotPasswordMasterSetterGetter.getType().equalsIgnoreCase("OTP")) {

                // The reset screen gets the entered text as email and the server uid as userid.
                // finish removes this screen, so Back does not return to it.
                Intent i = new Intent(this, ActivityResetPassword.class);
                i.putExtra("email", mEmailStr);
                i.putExtra("userid", mForgotPasswordMasterSetterGetter.getUid().toString());
                startActivity(i);
                finish();
                Toast.makeText(this, "" + mForgotPasswordMasterSetterGetter.getMsg().toString(), Toast.LENGTH_SHORT).show();

            } else {

                // A success that is not of type OTP, like a failure below, only shows the server
                // message in a dialog, and the user stays on this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("" + mForgotPasswordMasterSetterGetter.getMsg().toString());
                builder.setPositiveButton("OK", null);
                builder.show();

            }
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage("" + mForgotPasswordMasterSetterGetter.getMsg().toString());
            builder.setPositiveButton("OK", null);
            builder.show();

        }
    }

    /**
     * Volley errors are ignored: no message is shown and the screen stays as it was.
     */
    @Override
    public void setErrorResponse(VolleyError error) {

    }
}
