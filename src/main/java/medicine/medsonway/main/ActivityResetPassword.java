/*
 * Lets a user finish a password reset by entering the OTP, a new password and its confirmation,
 * then posting them to the server, or ask the server to send the OTP again. init reads userid and
 * email from the launching intent, wires the buttons and binds the activity to OtpReader so that
 * otpReceived can fill the OTP field. Both requests go through the inherited makejsonObjRequest.
 * The webservice field records which request was sent last, so setResponse knows which response
 * class to parse.
 */
package medicine.medsonway.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import medicine.medsonway.businessobjects.ForgotPasswordMasterSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.businessobjects.VerifyOTPMasterSetterGetter;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.OTPListener;
import medicine.medsonway.Network.OtpReader;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResetPassword extends AppActivity implements OTPListener {
    private ProgressDialog dialog;

    private ImageView mBack;

    //Edittext
    private EditText mOTPEdt,mPasswordEdt,mConfirmPasswordEdt;

    //Button
    private Button mSubmitBtn;
    private Button mResendBtn;

    /**
     * Validation copies the form values here so that submitOTP can build its request from them.
     */
    private String user_id,otp_str,password_str,confirm_str;

    //Master
    private VerifyOTPMasterSetterGetter mVerifyOTPMasterSetterGetter;
    private ForgotPasswordMasterSetterGetter mForgotPasswordMasterSetterGetter;
    private String email;
    /**
     * Set to "verify" or "forget" once a request has been sent. setResponse treats any value other
     * than "verify", including this initial empty string, as a resend reply.
     */
    private String webservice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        init();
    }

    private void init()
    {
        // getExtras() is used directly, so the launching intent must carry extras. A missing key
        // falls back to an empty string.
        user_id = getIntent().getExtras().getString("userid", "");
        email = getIntent().getExtras().getString("email", "");

        //Edittext
        mOTPEdt = (EditText) findViewById(R.id.edit_otp);
        mPasswordEdt = (EditText) findViewById(R.id.edit_new_password);
        mConfirmPasswordEdt = (EditText) findViewById(R.id.edit_confirm_password);

        //Button
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        mResendBtn = (Button) findViewById(R.id.btn_resend);

        //ImageView
        mBack = (ImageView) findViewById(R.id.search_meds_back_icon);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Validation();
            }
        });

        mResendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend();
            }
        });

        /**
         * Binds this activity to the OTP reader for messages from the given sender id.
         * */
        OtpReader.bind(ActivityResetPassword.this,"IM-MDSNWY");
    }

    /**
     * Posts only the email to the forgot-password endpoint. No network check is made here, unlike
     * the submit path in Validation.
     */
    private void resend() {
        try {
            // The request body is staged in the inherited jsonObjectParam field because
            // makejsonObjRequest takes only a target and a URL.
            jsonObjectParam = new JSONObject();
            jsonObjectParam.put("email",email);

            Log.e("param ---->", "" + jsonObjectParam.toString());
            makejsonObjRequest(null, Utilities.URL + "forget-pass1.php");
            // Tags the pending reply as a resend so that setResponse parses it as
            // ForgotPasswordMasterSetterGetter.
            webservice = "forget";

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty OTP, then a password shorter than 6
     * characters, then a confirmation that is empty or different. For example, OTP "1234",
     * password "abc123" and confirmation "abc124" pass the first two checks and end with the
     * mismatch error on the confirmation field.
     */
    private void Validation() {
        //Used to get Text from EditText and convert in string.
        otp_str = mOTPEdt.getText().toString();
        password_str = mPasswordEdt.getText().toString();
        confirm_str = mConfirmPasswordEdt.getText().toString();

        if (otp_str.equalsIgnoreCase("")) {
            mOTPEdt.requestFocus();
            mOTPEdt.setError("Enter OTP");
        }  else if(password_str.length()<6){
            mPasswordEdt.requestFocus();
            mPasswordEdt.setError("Minimum 6 digit password require");
        }else if (!confirm_str.equals("") && password_str.equals(confirm_str)) {
            //Hide the keyboard.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mConfirmPasswordEdt.getWindowToken(), 0);

            // The network is checked only when every field is valid. When offline, a dialog is
            // shown and nothing is sent.
            if (!ConnectionDetector.networkStatus(getApplicationContext())) {
                ConnectionDetector.displayNoNetworkDialog(ActivityResetPassword.this);
            } else {
                submitOTP();
            }
        } else {
            if (confirm_str.equals(""))
                mConfirmPasswordEdt.setError("Please enter confirm password");
            else
                mConfirmPasswordEdt.setError("Confirm password doesn't match..!");
        }


    }

    /**
     * Sends the OTP, the user id taken from the intent extra in init, and both password strings.
     */
    private void submitOTP() {
        try {
            jsonObjectParam = new JSONObject();
            jsonObjectParam.put("otp",otp_str);
            jsonObjectParam.put("uid",user_id);
            jsonObjectParam.put("password",password_str);
            jsonObjectParam.put("confirm_pass",confirm_str);

            makejsonObjRequest(null, Utilities.URL + "otp_verify.php");
            // Tags the reply so that setResponse parses it as VerifyOTPMasterSetterGetter.
            webservice = "verify";

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setResponse(JSONObject jobj) {
        // Picks the response class from the webservice tag of the last request sent.
        if(webservice.equalsIgnoreCase("verify")){
            mVerifyOTPMasterSetterGetter = new Gson().fromJson(jobj.toString(), VerifyOTPMasterSetterGetter.class);
            if(mVerifyOTPMasterSetterGetter.getResponse().equalsIgnoreCase("success")){
                // On success, the server message appears in a dialog that cannot be dismissed by
                // back or outside touch, and its Ok button closes this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
                builder.setMessage("" + mVerifyOTPMasterSetterGetter.getMsg().toString())
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }else{
                // On failure the screen stays open with the fields intact, so the user can correct
                // them and submit again.
                Toast.makeText(this, "" + mVerifyOTPMasterSetterGetter.getMsg().toString(),Toast.LENGTH_SHORT).show();
            }
        }else{
            mForgotPasswordMasterSetterGetter =  new Gson().fromJson(jobj.toString(), ForgotPasswordMasterSetterGetter.class);
            Toast.makeText(this, "" + mForgotPasswordMasterSetterGetter.getMsg().toString(),Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void setErrorResponse(VolleyError error) {

    }

    /**
     * Callback from OTPListener; fills the OTP field with the last 4 characters of the received message.
     * */
    @Override
    public void otpReceived(String messageText) {

        // Assumes the OTP is the last four characters of the message; for example, "Your code is
        // 4821" yields "4821".
        mOTPEdt.setText(messageText.substring(messageText.length()-4,messageText.length()));
    }


}
