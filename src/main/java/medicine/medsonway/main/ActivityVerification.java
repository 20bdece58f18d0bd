/*
 * Checks a one-time code sent to the user's phone during registration and then moves on to setting
 * a password. Submit, or Done on the keyboard, validates the field and posts the code with the
 * phone number; Resend asks for a new code using email and phone. Each request records a tag in
 * web_service_status, and setResponse uses that tag to decide which reply it is handling. On a
 * successful check, the two panels swap with slide animations, and a background thread posts to a
 * main-thread handler, which opens Activity_SetPassword once, passing along the registration
 * extras, and finishes this screen.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import medicine.medsonway.businessobjects.CommonResponse;
import medicine.medsonway.BusinessObject.OTPVerifyMasterGetterSetter;
import medicine.medsonway.BusinessObject.ResendResponseMasterGetterSetter;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVerification extends AppActivity
{
    private Animation animSlide;
    private RelativeLayout Rel_Verifying, Rel_Verified;
    private EditText et_OTP;
    private OTPVerifyMasterGetterSetter otpVerifyMasterGetterSetter;
    private ResendResponseMasterGetterSetter resendResponseMasterGetterSetter;
    private Button btn_Resend, btn_Submit;
    private String  strOTP, strEmail, strUserName, strPhone,email,strRef_code,strCity_name;
    private SharedPreferences preferences;
    /**
     * Tags the latest request as "submit_verifyotp", "verifyotp" or "resend" so setResponse can
     * pick the matching branch.
     */
    private String web_service_status = "";
    private Handler mHandler;
    /**
     * Starts at 0 and is incremented on the first handler post, so later posts from the background
     * thread skip the launch.
     */
    private int count=0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        init();
    }

    public void init()
    {
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        Rel_Verifying = (RelativeLayout) findViewById(R.id.rel_verifying_otp);
        Rel_Verified = (RelativeLayout) findViewById(R.id.rel_verifed_otp);
        // Created during onCreate on the main thread, so the runnables posted to it run on the UI
        // thread.
        mHandler = new Handler();
        btn_Resend = (Button) findViewById(R.id.btn_resend);
        btn_Submit = (Button) findViewById(R.id.btn_submit);
        et_OTP = (EditText) findViewById(R.id.edit_enter_otp);
        // Needs the intent to carry extras, since getExtras() is called directly. Any missing key
        // defaults to "".
        strEmail = getIntent().getExtras().getString("email", "");
        strUserName = getIntent().getExtras().getString("username", "");
        strPhone = getIntent().getExtras().getString("phone", "");
        strRef_code=getIntent().getExtras().getString("ref_code","");
        strCity_name=getIntent().getExtras().getString("city_name","");
        et_OTP.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Pressing Done on the keyboard submits like the submit button; returning false
                // keeps the keyboard's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    Validation();
                }
                return false;
            }
        });
        /*Button Action*/
        btn_Submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Validation();
            }
        });

        btn_Resend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Resend();
            }
        });
    }

    /*OTP Validation*/
    private void Validation()
    {
        // Only an empty field is rejected. Any other text, including spaces, is sent as it is.
        strOTP = et_OTP.getText().toString();
        if (strOTP.equalsIgnoreCase(""))
        {
            et_OTP.requestFocus();
            et_OTP.setError("Enter OTP");
        } else
        {
            submitOTP();
        }
    }

    private void submitOTP()
    {
        // The verify body pairs the typed code with the phone number passed in by the previous
        // screen.
        jsonObjectParam=new JSONObject();
        try
        {
            jsonObjectParam.put("otp",strOTP);
            jsonObjectParam.put("phone",strPhone);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        makejsonObjRequest(RegistrationActivity.class, Utilities.URL + "new-otp-verify.php");
        // Marks the request so the reply is handled by the "submit_verifyotp" branch below.
        web_service_status = "submit_verifyotp";
    }

    /*Resend Method*/
    private void Resend()
    {
        {
            try
            {
                // The resend body carries email and phone, unlike verify, which sends only the
                // phone.
                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("email", strEmail);
                jsonObjectParam.put("phone", strPhone);
                Log.e("param ---->", "" + jsonObjectParam.toString());
                makejsonObjRequest(null, Utilities.URL+"otpsend.php");
                web_service_status = "resend";
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void setResponse(JSONObject jsonObject)
    {
        // CommonResponse is parsed first just to read the response field. The msg text is read
        // later from a branch-specific class.
        Gson gson = new Gson();
        CommonResponse commonResponse = gson.fromJson(jsonObject.toString(),
                CommonResponse.class);
        // Handles replies to requests started by verifyOtp, which sets the "verifyotp" tag.
        if (web_service_status.equalsIgnoreCase("verifyotp") && commonResponse.getResponse().equalsIgnoreCase("success"))
        {
            animSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
            Rel_Verifying.startAnimation(animSlide);
            Rel_Verifying.setVisibility(View.GONE);
            Rel_Verified.setVisibility(View.VISIBLE);
            animSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
            Rel_Verified.startAnimation(animSlide);
            // Every 500 ms the thread posts to mHandler, so startActivity and finish run on the
            // main thread. The count check turns every post after the first into a no-op.
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    while (true)
                    {
                        try
                        {
                            Thread.sleep(500);
                            mHandler.post(new Runnable()
                            {
                                public void run()
                                {
                                    if (count == 0)
                                    {
                                        // Passes email, city name, username, phone and referral
                                        // code on to the password screen.
                                        Intent intent = new Intent(ActivityVerification.this, Activity_SetPassword.class);
                                        intent.putExtra("email", strEmail);
                                        intent.putExtra("city_name",strCity_name);
                                        intent.putExtra("username", strUserName);
                                        intent.putExtra("phone", strPhone);
                                        intent.putExtra("ref_code", strRef_code);
                                        startActivity(intent);

                                        Thread.interrupted();
                                        count++;
                                        // Finishing removes this screen, so back from the password
                                        // screen does not return to code entry.
                                        finish();
                                    }
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }
            });
            t.start();
        }
        // Same panel swap and hand-off as the branch above, for codes entered with the submit
        // button or Done.
        if (web_service_status.equalsIgnoreCase("submit_verifyotp"))
        {
            if (commonResponse.getResponse().equalsIgnoreCase("success")) {
                animSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                Rel_Verifying.startAnimation(animSlide);
                Rel_Verifying.setVisibility(View.GONE);
                Rel_Verified.setVisibility(View.VISIBLE);
                animSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                Rel_Verified.startAnimation(animSlide);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        while (true) {
                            try {
                                Thread.sleep(500);
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        if (count == 0) {
                                            Intent intent = new Intent(ActivityVerification.this, Activity_SetPassword.class);
                                            intent.putExtra("email", strEmail);
                                            intent.putExtra("username", strUserName);
                                            intent.putExtra("phone", strPhone);
                                            intent.putExtra("ref_code", strRef_code);
                                            intent.putExtra("city_name",strCity_name);
                                            startActivity(intent);
                                            Thread.interrupted();
                                            count++;
                                            finish();
                                        }
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }
                    }
                });
                t.start();
            } else {
                // On failure the reply is parsed again to reach msg, which is shown as a toast.
                otpVerifyMasterGetterSetter = gson.fromJson(jsonObject.toString(), OTPVerifyMasterGetterSetter.class);
                Toast.makeText(ActivityVerification.this, "" + otpVerifyMasterGetterSetter.getMsg().toString(), Toast.LENGTH_SHORT).show();
            }
        }
        if (web_service_status.equalsIgnoreCase("resend"))
        {
            // Both outcomes show the server's msg. They differ only in the response value.
            if (commonResponse.getResponse().equalsIgnoreCase("success"))
            {
                resendResponseMasterGetterSetter = gson.fromJson(jsonObject.toString(), ResendResponseMasterGetterSetter.class);
                Toast.makeText(ActivityVerification.this, "" + resendResponseMasterGetterSetter.getMsg().toString(), Toast.LENGTH_SHORT).show();
            } else
            {
                resendResponseMasterGetterSetter = gson.fromJson(jsonObject.toString(), ResendResponseMasterGetterSetter.class);
                Toast.makeText(ActivityVerification.this, "" + resendResponseMasterGetterSetter.getMsg().toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts to the same endpoint as submitOTP but takes the code as an argument and tags the
     * request "verifyotp".
     */
    private void verifyOtp(String otp)
    {
        jsonObjectParam=new JSONObject();
        try
        {
            jsonObjectParam.put("otp",otp);
            jsonObjectParam.put("phone",strPhone);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        makejsonObjRequest(RegistrationActivity.class, Utilities.URL + "new-otp-verify.php");
        web_service_status = "verifyotp";
    }

    @Override
    public void setErrorResponse(VolleyError volleyError)
    {

    }
}
