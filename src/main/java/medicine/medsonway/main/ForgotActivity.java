/*
 * Handles a password-reset request for an entered email. Submit rejects empty input, hides the
 * keyboard, checks the network and posts the email to forget-pass1.php behind a progress dialog.
 * setResponse parses the reply with Gson and picks a route. A success of type OTP opens
 * ActivityResetPassword with the email and user id. Any other success opens ForgotOk. A failure
 * shows the server message in a dialog. On open, the screen also logs an analytics event and, on
 * API 23+, asks for READ_SMS.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import medicine.medsonway.businessobjects.ForgotPasswordMasterSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotActivity extends AppActivity implements JsonVolleyResponser {
    private ImageView backIMG;
    private View cancelbtn;
    private Button submitBTN;
    private EditText forgotEmailEDT;
    private String emailStr, emailAddress;
    private boolean emailValid;
    private SharedPreferences preferences;
    private ForgotPasswordMasterSetterGetter mForgotPasswordMasterSetterGetter;
    private Tracker mTracker;
    AnalyticsApp application;
    private String PREF = "Meds";
    /**
     * Passed to requestPermissions and matched by the literal case 100 in
     * onRequestPermissionsResult; the two must stay equal.
     */
    private int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppMedsonway);
        setContentView(R.layout.activity_forgot);
        // Runs before init so the activity is handed to the base class before any request can be
        // sent.
        AddResponseMaker(this);
        init();
    }

    private void init() {
        preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
        application = (AnalyticsApp) getApplication();
        mTracker = application.getDefaultTracker();
        // The event action is the stored email followed by " open", or just " open" when no email
        // is stored.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Forgot Activity").setAction(preferences.getString(Utilities.KEY_EMAIL, "") + " open").build());
        backIMG = (ImageView) findViewById(R.id.backBTN);
        backIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        forgotEmailEDT = (EditText) findViewById(R.id.forgotEmailEDT);
        submitBTN = (Button) findViewById(R.id.submitBTN);
        cancelbtn = findViewById(R.id.cancelBTN);
        submitBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailStr = forgotEmailEDT.getText().toString();
                emailValid = Utilities.isValidEmail(emailStr);
                // Only an empty field blocks the request: it focuses the field, shows an error and
                // sends nothing.
                if (emailStr.equals("")) {
                    forgotEmailEDT.requestFocus();
                    forgotEmailEDT.setError("Please enter field");

                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the request so the progress dialog is not
                    // covered.
                    imm.hideSoftInputFromWindow(forgotEmailEDT.getWindowToken(), 0);
                    if (!ConnectionDetector.networkStatus(ForgotActivity.this)) {
                        ConnectionDetector.displayNoNetworkDialog(ForgotActivity.this);
                    } else {
                        forgotPassRequest(emailStr);
                    }

                }
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        forgotEmailEDT.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error is cleared as soon as any text is typed, so a stale message does not
                // stay after input.
                if (editable.length() > 0) {
                    forgotEmailEDT.setError(null);
                }

            }
        });

        checkPermissions();
    }

    private void checkPermissions() {
        // Runtime permission checks exist only from API 23; on older versions the call is skipped
        // entirely.
        if(Build.VERSION.SDK_INT >= 23) {
            int smsPermission =  checkSelfPermission(Manifest.permission.READ_SMS);
            List<String> permissions = new ArrayList<String>();

            if(smsPermission!= PackageManager.PERMISSION_GRANTED) {
                permissions.clear();
                permissions.add(Manifest.permission.READ_SMS);
            }



            if (!permissions.isEmpty()) {
                // The request is sent only when READ_SMS is missing, so an already granted
                // permission prompts nothing.
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 100:
                // permissions and grantResults are parallel arrays, so index i pairs each
                // permission with its result.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                        Toast.makeText(this, "Permission for storage has been denied, please go to settings to give app permission", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void forgotPassRequest(String email) {
        try {
            // dialog and param are inherited fields. setResponse and setErrorResponse dismiss this
            // dialog, so it must be shown before the request is made.
            dialog = ProgressDialog.show(this, "", "Please Wait");
            // Non-cancelable, so the user waits until either a response or an error dismisses it.
            dialog.setCancelable(false);
            dialog.show();
            // Kept so setResponse can pass the same address on to the reset screen.
            this.emailAddress = email;
            param = new JSONObject();
            param.put("email", emailAddress);
            makejsonObjRequest(ForgotActivity.class, Utilities.URL + "forget-pass1.php");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setResponse(JSONObject response) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        mForgotPasswordMasterSetterGetter = new Gson().fromJson(response.toString(), ForgotPasswordMasterSetterGetter.class);
        // Any response value other than "success", compared case-insensitively, takes the failure
        // branch with the server's msg.
        if (mForgotPasswordMasterSetterGetter.getResponse().equalsIgnoreCase("success")) {
            if (mForgotPasswordMasterSetterGetter.getType().equalsIgnoreCase("OTP")) {
                Intent ir = new Intent(ForgotActivity.this,ActivityResetPassword.class);
                ir.putExtra("email",emailAddress);
                // The user id from the reply goes along with the email so the reset screen can
                // identify the account.
                ir.putExtra("userid",mForgotPasswordMasterSetterGetter.getUid().toString());
                startActivity(ir);
                finish();
                Toast.makeText(ForgotActivity.this, ""+mForgotPasswordMasterSetterGetter.getMsg().toString(),Toast.LENGTH_SHORT).show();
            } else {
                // A non-OTP success opens the confirmation screen, and this screen is finished so
                // back does not return to it.
                startActivity(new Intent(ForgotActivity.this, ForgotOk.class));
                finish();

            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setMessage("" + mForgotPasswordMasterSetterGetter.getMsg().toString());
            builder.setPositiveButton("OK", null);
            builder.show();

        }
    }

    @Override
    public void setErrorResponse(VolleyError error) {
        // On a network error only the dialog is closed; no message is shown, and the user can
        // submit again.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }

}
