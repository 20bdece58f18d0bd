package medicine.medsonway.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import medicine.medsonway.businessobjects.CommonResponse;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form. It asks the server to send a one-time code to the entered phone number and, when
 * that succeeds, opens ActivityVerification with the entered details; the password is set after
 * the code is verified.
 */
public class RegistrationActivity extends AppActivity
{
    private ImageView iv_BackArrow;
    private EditText et_Name, et_Email, et_Phone, et_City, et_RefCode;
    private Button btn_Register;
    private String strName, strEmail, strPhone, strCity, strRefCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        init();
    }

    /**
     * The referral code comes from LoginActivity as "refer_code"; other callers start this screen
     * without extras, so it is read with a null check.
     */
    public void init()
    {
        iv_BackArrow = (ImageView) findViewById(R.id.registration_back_icon);
        et_Name = (EditText) findViewById(R.id.registration_name_edt);
        et_Email = (EditText) findViewById(R.id.registration_email_edt);
        et_Phone = (EditText) findViewById(R.id.registration_phone_edt);
        et_City = (EditText) findViewById(R.id.registration_city_edt);
        et_RefCode = (EditText) findViewById(R.id.registration_refcode_edt);
        btn_Register = (Button) findViewById(R.id.registration_submit_btn);

        String referCode = getIntent().getStringExtra("refer_code");
        if (referCode != null)
        {
            et_RefCode.setText(referCode);
        }

        iv_BackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        btn_Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Validation();
            }
        });
    }

    /**
     * Fields are checked in screen order and only the first failing one gets an error. The
     * referral code is optional.
     */
    private void Validation()
    {
        // Input is trimmed, so " 9876543210 " counts as 10 characters, and an all-spaces name
        // counts as empty.
        strName = et_Name.getText().toString().trim();
        strEmail = et_Email.getText().toString().trim();
        strPhone = et_Phone.getText().toString().trim();
        strCity = et_City.getText().toString().trim();
        // The referral code is trimmed and passed on even when it is empty.
        strRefCode = et_RefCode.getText().toString().trim();

        if (strName.equals(""))
        {
            et_Name.requestFocus();
            et_Name.setError("Please enter name");
        }
        else if (!Utilities.isValidEmail(strEmail))
        {
            et_Email.requestFocus();
            et_Email.setError("Please enter valid email");
        }
        else if (strPhone.length() != 10)
        {
            et_Phone.requestFocus();
            et_Phone.setError("Mobile number should be 10 digit");
        }
        else if (strCity.equals(""))
        {
            et_City.requestFocus();
            et_City.setError("Please enter city");
        }
        else
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_City.getWindowToken(), 0);
            if (!ConnectionDetector.networkStatus(this))
            {
                ConnectionDetector.displayNoNetworkDialog(this);
            }
            else
            {
                sendOtp();
            }
        }
    }

    /**
     * The same request ActivityVerification sends for "resend": the code goes to the phone number
     * and the email is sent with it.
     */
    private void sendOtp()
    {
        try
        {
            jsonObjectParam = new JSONObject();
            // Only email and phone go with the code request; name, city and referral code wait
            // until set-password.php.
            jsonObjectParam.put("email", strEmail);
            jsonObjectParam.put("phone", strPhone);
            makejsonObjRequest(null, Utilities.URL + "otpsend.php");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On "success" the entered details go to ActivityVerification under the extras it reads;
     * otherwise the server's msg is shown.
     */
    @Override
    public void setResponse(JSONObject response)
    {
        CommonResponse commonResponse = new Gson().fromJson(response.toString(), CommonResponse.class);
        if (commonResponse.getResponse() != null && commonResponse.getResponse().equalsIgnoreCase("success"))
        {
            // The extras are taken from the values validated on this submit, not read from the
            // fields again.
            Intent intent = new Intent(RegistrationActivity.this, ActivityVerification.class);
            intent.putExtra("email", strEmail);
            intent.putExtra("username", strName);
            intent.putExtra("phone", strPhone);
            intent.putExtra("ref_code", strRefCode);
            intent.putExtra("city_name", strCity);
            startActivity(intent);
            // This screen is not finished, so back from verification returns to the filled-in
            // form; the CLEAR_TASK start after setting the password removes it later.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        else
        {
            // Any reply other than "success", including one without a response field, shows the
            // server's msg.
            Toast.makeText(RegistrationActivity.this, "" + commonResponse.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setErrorResponse(VolleyError error)
    {

    }
}
