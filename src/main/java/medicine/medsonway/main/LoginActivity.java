/*
 * Drives sign-in by three routes, chosen by loginId: a mobile number or email with a password, a
 * Facebook login handed to FacebookLogin, and a Google account chosen in the system account
 * picker. Each route ends in LoginRequest, which fills the inherited jsonObjectParam and posts it
 * to login1.php through makejsonObjRequest. The reply comes back to setResponse. On success the
 * user's details are written to the shared preferences file and the landing screen replaces this
 * one in a fresh task; otherwise the server's message is shown in a dialog. loginId must be set
 * before a request is built, since LoginRequest and onActivityResult both branch on it.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;

import medicine.medsonway.BusinessObject.Login_GS;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;
import medicine.medsonway.R;
import medicine.medsonway.Social.FacebookLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built with the Plus API and profile scope in initialization; its connection callbacks come
     * back to this activity, and a suspended connection is reconnected.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code used when a connection failure is resolved; it differs from 101, the account
     * picker code, so onActivityResult only signs in on picker results.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Keeps a second resolution from starting while one is showing; it is set after
     * startResolutionForResult succeeds and cleared when any result arrives while loginId is 3.
     */
    private boolean mIntentInProgress;
    /**
     * True once the user has asked for Google sign-in; onConnectionFailed only tries a resolution
     * while it is set, and a non-OK result or a connection clears it.
     */
    private boolean mSignInClicked;
    private LinearLayout btnSignIn;
    // 1 = mobile/email and password, 2 = Facebook, 3 = Google account
    public int loginId = 0;
    private CallbackManager callbackManager;
    private FacebookLogin fbl;
    /**
     * Complete request body for the Facebook route; LoginRequest sends it as it is when loginId is
     * 2.
     */
    public JSONObject fbparam;
    /**
     * Inputs for LoginRequest; for the Google route mMobileNoStr holds the picked account name
     * instead of typed text.
     */
    private String mMobileNoStr, mPasswordStr;
    private EditText mMobileNoEt, mPasswordEt;
    private Button mLoginBtn;
    private TextView mSignUpTv, mForgotPassTv, mHideTv, mShowPassTv;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String refer_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initialization();
    }


    public void initialization() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE).build();

        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();

        mLoginBtn = (Button) findViewById(R.id.login_btn);
        btnSignIn = (LinearLayout) findViewById(R.id.sign_in_button);
        mSignUpTv = (TextView) findViewById(R.id.login_singup_tv);
        mForgotPassTv = (TextView) findViewById(R.id.login_forgot_password);
        mMobileNoEt = (EditText) findViewById(R.id.login_mobilenumber_edt);
        mPasswordEt = (EditText) findViewById(R.id.login_edt);
        mHideTv = (TextView) findViewById(R.id.hide_tv);
        mShowPassTv = (TextView) findViewById(R.id.show_tv);
        fbl = new FacebookLogin(findViewById(R.id.fb_lin),
                callbackManager, this);
        // The launching intent must carry extras, since getExtras() is dereferenced directly; a
        // missing referral code becomes an empty string and is passed on to registration.
        refer_code = getIntent().getExtras().getString("refer_code", "");
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginId = 1;
                Validation();
            }
        });

        mSignUpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, RegistrationActivity.class);
                i.putExtra("refer_code", refer_code);
                startActivity(i);

            }
        });

        mForgotPassTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgotPassword = new Intent(LoginActivity.this, ActivityForgotPassword.class);
                startActivity(forgotPassword);

            }
        });

        // Touching Show reveals the password by leaving HideReturnsTransformationMethod in place,
        // then swaps the Show and Hide labels; returning true consumes the touch.
        mShowPassTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPasswordEt.setTransformationMethod(new PasswordTransformationMethod());
                mPasswordEt.setTransformationMethod(new HideReturnsTransformationMethod());
                mShowPassTv.setVisibility(View.GONE);
                mHideTv.setVisibility(View.VISIBLE);
                return true;

            }
        });
        mHideTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordEt.setTransformationMethod(new HideReturnsTransformationMethod());
                // Setting the password input type masks the text again, undoing the reveal done by
                // Show.
                mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mShowPassTv.setVisibility(View.VISIBLE);
                mHideTv.setVisibility(View.GONE);
            }
        });
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginId = 3;
                pickUserAccount();
            }
        });

        // Pressing Done on the keyboard runs the same check as the login button; returning false
        // lets the default handling of the action go on.
        mMobileNoEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginId = 1;
                    Validation();
                }
                return false;
            }
        });

        mPasswordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginId = 1;
                    Validation();
                }
                return false;
            }
        });
    }

    private void pickUserAccount() {
        loginId = 3;
        mSignInClicked = true;
        // Limits the picker to Google accounts with no account preselected; the chosen name comes
        // back in the authAccount extra.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, false, null, null, null, null);
        startActivityForResult(intent, 101);
    }

    /**
     * Checks one field at a time: an empty mobile field gets a red hint and the password is not
     * checked. For example, mobile "9876543210" with an empty password flags only the password and
     * moves focus there. Only when both are filled is the keyboard hidden and, if a network is
     * available, the request sent.
     */
    public void Validation() {

        mMobileNoStr = mMobileNoEt.getText().toString();
        mPasswordStr = mPasswordEt.getText().toString();
        if (mMobileNoStr.equalsIgnoreCase("")) {
            mMobileNoEt.setText("");
            mMobileNoEt.setHint("Enter 10 digit mobile number or email");
            mMobileNoEt.setHintTextColor(Color.parseColor("#ff0000"));
        } else if (mPasswordStr.equalsIgnoreCase("")) {
            mPasswordEt.setText("");
            mPasswordEt.setHint("Enter password");
            mPasswordEt.setHintTextColor(Color.parseColor("#ff0000"));
            mPasswordEt.requestFocus();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPasswordEt.getWindowToken(), 0);
            if (!ConnectionDetector.networkStatus(this)) {
                ConnectionDetector.displayNoNetworkDialog(this);

            } else {
                LoginRequest();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Routes the result by the active login mode: Facebook results go to the SDK callback
        // manager, Google results are handled here, and any other mode shows a failure toast.
        if (loginId == 2) {
            {
                callbackManager.onActivityResult(requestCode, responseCode, intent);

            }
        } else if (loginId == 3) {
            // Any result other than OK, including one for RC_SIGN_IN, ends the pending sign-in
            // click.
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }
            mIntentInProgress = false;

            if (requestCode == 101) {

                if (responseCode == RESULT_OK) {
                    // The picked account name becomes the email sent with app 3 and version 2.
                    mMobileNoStr = intent.getStringExtra("authAccount");
                    if (!ConnectionDetector.networkStatus(getApplicationContext())) {
                        ConnectionDetector.displayNoNetworkDialog(this);

                    } else {
                        LoginRequest();
                    }

                } else if (responseCode == RESULT_CANCELED) {
                    Toast.makeText(this, "user must pick account", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "sign in failed", Toast.LENGTH_SHORT).show();
        }
    }

    public void LoginRequest() {


        // Replaces the inherited request body on every call, so no field from an earlier attempt
        // is carried over.
        jsonObjectParam = new JSONObject();
        try {

            jsonObjectParam.put("media", "json");
            // loginId 1 sends app 1 with username and password; any mode other than 1 or 2 is
            // treated as Google and sends app 3, version "2" and the account email.
            if (loginId == 1) {
                jsonObjectParam.put("app", 1);
                jsonObjectParam.put("username", mMobileNoStr);
                jsonObjectParam.put("password", mPasswordStr);
            } else if (loginId == 2) {
                // The Facebook route drops the body built so far, including the media field, and
                // sends fbparam in its place.
                jsonObjectParam = fbparam;
            } else {
                jsonObjectParam.put("app", 3);
                jsonObjectParam.put("version", "2");
                jsonObjectParam.put("email", mMobileNoStr);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request goes out even if a put failed, carrying whatever fields were added before
        // the exception.
        makejsonObjRequest(null, Utilities.URL + "login1.php");


    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A resolution starts only when the user has clicked sign-in and none is already in
        // progress; its result returns with request code RC_SIGN_IN.
        if (!mIntentInProgress&& mSignInClicked) {
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(this,
                            RC_SIGN_IN);
                mIntentInProgress = true;
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent. Return to the
                    // default
                    // state and attempt to connect to get an updated
                    // ConnectionResult.
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            }
        }
    }


    @Override
    public void onConnected(Bundle arg0) {
        // A live connection means the click has been served, so later failures no longer start a
        // resolution.
        mSignInClicked = false;

    }


    @Override
    public void onConnectionSuspended(int arg0) {
        // Reconnects at once after a suspension, whatever the cause code.
        mGoogleApiClient.connect();
    }

    @Override
    public void setResponse(JSONObject response) {
        // The response carries the auth id, so its body is not logged
        Log.e("loginresponse-->", "response received");
        try {
            ArrayList<Login_GS> loginList = NetworkManager
                    .getLoginFromJson(response.toString());

            if (loginList != null) {

                // Success is signalled by the failure field reading "success" in any letter case;
                // only the first parsed entry is read.
                if (loginList.get(0).getFailure() != null && loginList.get(0).getFailure().equalsIgnoreCase("success")) {

                    editor.putString(Utilities.AUTH_ID, loginList.get(0)
                            .getAuth_id());
                    editor.putString(Utilities.KEY_USERID, loginList.get(0)
                            .getUserId());
                    editor.putString(Utilities.KEY_EMAIL, loginList.get(0)
                            .getUserEmail());
                    editor.putString(Utilities.KEY_USERNAME, loginList.get(0)
                            .getUserName());
                    // The session flag is stored with the user details in the Utilities.PREF file.
                    editor.putBoolean("loginSession", true);
                    editor.putString(Utilities.VERIFY_NUMBER, loginList.get(0)
                            .getVerifyNumber());
                    editor.putString(Utilities.MOBILENO, loginList.get(0)
                            .getMobileNo());
                    editor.commit();

                    Intent intent = new Intent(LoginActivity.this, LandingActivityMaterial.class);
                    intent.putExtra("pincode", true);
                    // Clearing the task removes this activity and anything beneath it, so Back
                    // from the landing screen does not return to login.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Balance and referral code go in a second commit, still made before the
                    // landing screen starts.
                    editor.putString(Utilities.BALANCE, loginList.get(0)
                            .getBalance());
                    editor.putString(Utilities.REFERAL_CODE, loginList.get(0)
                            .getRefcode());
                    editor.commit();
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    // Any other failure text from the server is shown as it is, with an OK button
                    // that only closes the dialog.
                    AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this, R.style.AppCompatAlertDialogStyle);
                    alert.setMessage("" + loginList.get(0).getFailure().toString());
                    alert.setPositiveButton("OK", null);
                    alert.show();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Network errors are not handled here, so a failed request leaves the screen unchanged with no
     * message.
     */
    @Override
    public void setErrorResponse(VolleyError error) {
        

    }
}
