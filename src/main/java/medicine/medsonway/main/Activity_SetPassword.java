/*
 * Collects a new password twice, checks it on the device and posts it with the registration
 * details from the launching Intent to set-password.php. The reply is parsed by
 * NetworkManager.getRegistrationResponse. On success, the session fields go into shared
 * preferences and the landing screen replaces the whole task. Any other reply shows its failure
 * text in a dialog. init must run first, because it sets up the preferences editor and the
 * registration strings that the later steps read.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import medicine.medsonway.BusinessObject.Login_GS;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of sign-up: the phone number is verified, so the new account is created with the
 * chosen password and the registration details from ActivityVerification, and the user is logged
 * in the same way LoginActivity does it.
 */
public class Activity_SetPassword extends AppActivity
{
    private EditText et_Password, et_ConfirmPassword;
    private Button btn_Submit;
    /**
     * strPassword and strConfirm are filled by Validation and read again by setPasswordRequest, so
     * the request always carries the pair that just passed the checks.
     */
    private String strEmail, strUserName, strPhone, strRef_code, strCity_name, strPassword, strConfirm;
    private SharedPreferences preferences;
    /**
     * Kept as a field so setResponse can write the session through it; nothing is stored until its
     * commit.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        init();
    }

    /**
     * ActivityVerification always starts this screen with the registration extras.
     */
    public void init()
    {
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();
        et_Password = (EditText) findViewById(R.id.set_password_edt);
        et_ConfirmPassword = (EditText) findViewById(R.id.set_password_confirm_edt);
        btn_Submit = (Button) findViewById(R.id.set_password_submit_btn);

        // Each extra defaults to "", so a missing value is sent to the server as an empty string,
        // not as null.
        strEmail = getIntent().getExtras().getString("email", "");
        strUserName = getIntent().getExtras().getString("username", "");
        strPhone = getIntent().getExtras().getString("phone", "");
        strRef_code = getIntent().getExtras().getString("ref_code", "");
        strCity_name = getIntent().getExtras().getString("city_name", "");

        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Validation();
            }
        });
    }

    /**
     * Same rules as ActivityResetPassword: at least 6 characters and a matching confirmation.
     */
    private void Validation()
    {
        strPassword = et_Password.getText().toString();
        strConfirm = et_ConfirmPassword.getText().toString();
        // Length is checked first: "abc12" (5 characters) stops here even when the confirmation
        // matches it.
        if (strPassword.length() < 6)
        {
            et_Password.requestFocus();
            et_Password.setError("Minimum 6 digit password require");
        }
        else if (strConfirm.equals(""))
        {
            et_ConfirmPassword.requestFocus();
            et_ConfirmPassword.setError("Please enter confirm password");
        }
        else if (!strPassword.equals(strConfirm))
        {
            et_ConfirmPassword.requestFocus();
            et_ConfirmPassword.setError("Confirm password doesn't match..!");
        }
        else
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_ConfirmPassword.getWindowToken(), 0);
            if (!ConnectionDetector.networkStatus(this))
            {
                ConnectionDetector.displayNoNetworkDialog(this);
            }
            else
            {
                setPasswordRequest();
            }
        }
    }

    private void setPasswordRequest()
    {
        try
        {
            // A fresh object each time, so no key from an earlier request stays in the shared
            // request body that makejsonObjRequest sends.
            jsonObjectParam = new JSONObject();
            jsonObjectParam.put("email", strEmail);
            jsonObjectParam.put("username", strUserName);
            jsonObjectParam.put("phone", strPhone);
            jsonObjectParam.put("ref_code", strRef_code);
            jsonObjectParam.put("city_name", strCity_name);
            jsonObjectParam.put("password", strPassword);
            jsonObjectParam.put("confirm_pass", strConfirm);
            jsonObjectParam.put("media", "json");
            makejsonObjRequest(null, Utilities.URL + "set-password.php");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A success reply carries the same login fields as login1.php and they are stored under the
     * same keys, so the landing screen opens with a session; any other reply shows its msg.
     */
    @Override
    public void setResponse(JSONObject response)
    {
        ArrayList<Login_GS> loginList = NetworkManager.getRegistrationResponse(response.toString());
        // A null or empty list does nothing at all; no dialog is shown.
        if (loginList != null && loginList.size() > 0)
        {
            // The failure field doubles as the status: "success" in any letter case means the
            // account was made, and any other text is the message to show.
            if (loginList.get(0).getFailure() != null && loginList.get(0).getFailure().equalsIgnoreCase("success"))
            {
                editor.putString(Utilities.AUTH_ID, loginList.get(0).getAuth_id());
                editor.putString(Utilities.KEY_USERID, loginList.get(0).getUserId());
                editor.putString(Utilities.KEY_EMAIL, loginList.get(0).getUserEmail());
                editor.putString(Utilities.KEY_USERNAME, loginList.get(0).getUserName());
                editor.putBoolean("loginSession", true);
                editor.putString(Utilities.VERIFY_NUMBER, loginList.get(0).getVerifyNumber());
                editor.putString(Utilities.MOBILENO, loginList.get(0).getMobileNo());
                editor.putString(Utilities.BALANCE, loginList.get(0).getBalance());
                editor.putString(Utilities.REFERAL_CODE, loginList.get(0).getRefcode());
                // The city is taken from the registration form, not from the reply.
                editor.putString(Utilities.CITY_NAME, strCity_name);
                // commit writes synchronously, so the landing screen already finds the session
                // keys when it starts.
                editor.commit();

                Intent intent = new Intent(Activity_SetPassword.this, LandingActivityMaterial.class);
                intent.putExtra("pincode", true);
                // Clearing the task drops the sign-up screens from the back stack, so back from
                // the landing screen cannot return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }
            else
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(Activity_SetPassword.this, R.style.AppCompatAlertDialogStyle);
                alert.setMessage("" + loginList.get(0).getFailure());
                alert.setPositiveButton("OK", null);
                alert.show();
            }
        }
    }

    @Override
    public void setErrorResponse(VolleyError error)
    {

    }
}
