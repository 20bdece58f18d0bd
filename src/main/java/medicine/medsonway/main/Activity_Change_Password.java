/*
 * Lets a signed-in user change their password. The submit button runs Validation, which checks the
 * three fields in a fixed order. Once all checks pass, it fills the inherited jsonObjectParam with
 * both passwords plus the stored auth id and email, then posts it to change-pass.php through the
 * base class's makejsonObjRequest. The reply reaches setResponse, which parses it with Gson into
 * CommonResponse and either clears the form with a toast or shows the server message in a dialog.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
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

public class Activity_Change_Password extends AppActivity
{
    private ImageView iv_Back_Arrow;
    private EditText et_New_Pass, et_Confirm_Pass, et_Old_Pass;
    private Button btn_Submit;
    private SharedPreferences preferences;
    /**
     * Copies of the three inputs, taken again at the start of every Validation call.
     */
    private String strOldPass="", strNewPass="", strConfirmPass="";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        init();
    }

    /**
     * Initialization
     */
    public void init()
    {
        // Only the auth id and email are read from this preference file, at submit time, so values
        // stored after the screen opens are still picked up.
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        iv_Back_Arrow = (ImageView) findViewById(R.id.search_meds_back_icon);
        et_Old_Pass = (EditText) findViewById(R.id.edit_old_password);
        et_New_Pass = (EditText) findViewById(R.id.edit_new_password);
        et_Confirm_Pass = (EditText) findViewById(R.id.edit_confirm_password);
        btn_Submit = (Button) findViewById(R.id.btn_submit);

        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Validation();
            }
        });
        iv_Back_Arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Validation
     */
    public void Validation()
    {
        strOldPass = et_Old_Pass.getText().toString();
        strNewPass = et_New_Pass.getText().toString();
        strConfirmPass = et_Confirm_Pass.getText().toString();

        // Hints are reset to black before checking, so a red error from an earlier attempt
        // disappears once that field passes.
        et_Old_Pass.setHint("Old password");
        et_Old_Pass.setHintTextColor(Color.BLACK);

        et_New_Pass.setHint("New password");
        et_New_Pass.setHintTextColor(Color.BLACK);

        et_Confirm_Pass.setHint("Confirm password");
        et_Confirm_Pass.setHintTextColor(Color.BLACK);

        // Checks run in order and only the first failing field is flagged. For old "abc" and new
        // "12345", the length rule fires and the confirm field is never examined. Clearing the
        // text is what makes the red hint visible, because a hint shows only on an empty field.
        if (strOldPass.equalsIgnoreCase(""))
        {
            et_Old_Pass.setText("");
            et_Old_Pass.setHint("Enter Old password");
            et_Old_Pass.setHintTextColor(Color.RED);
        }
        else if (strNewPass.equalsIgnoreCase(""))
        {
            et_New_Pass.setText("");
            et_New_Pass.setHint("Enter new password");
            et_New_Pass.requestFocus();
            et_New_Pass.setHintTextColor(Color.RED);
        }
        else if (strNewPass.length() < 6)
        {
            et_New_Pass.setText("");
            et_New_Pass.setHint("Enter 6 digit password ");
            et_New_Pass.requestFocus();
            et_New_Pass.setHintTextColor(Color.RED);
        }
        else if (strConfirmPass.equalsIgnoreCase(""))
        {
            et_Confirm_Pass.setText("");
            et_Confirm_Pass.setHint("Enter Confirm password");
            et_Confirm_Pass.requestFocus();
            et_Confirm_Pass.setHintTextColor(Color.RED);
        }
        else if (strNewPass.equals(strConfirmPass))
        {
            if (!ConnectionDetector.networkStatus(this))// Internet Connectivity
            {
                ConnectionDetector.displayNoNetworkDialog(this);
            }
            else
            {
                jsonObjectParam = new JSONObject();
                try
                {
                    jsonObjectParam.put("old" ,strOldPass);
                    jsonObjectParam.put("new", strNewPass);
                    // auth_id and email fall back to empty strings when the preferences lack them,
                    // and the request is still sent.
                    jsonObjectParam.put("auth_id",preferences.getString(Utilities.AUTH_ID,""));
                    jsonObjectParam.put("email",preferences.getString(Utilities.KEY_EMAIL,""));
                    jsonObjectParam.put("media", "json");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                makejsonObjRequest(null,Utilities.URL+"change-pass.php");
            }
        }
        else
        {
            // A mismatch clears only the confirm field and keeps the new password, so just the
            // confirmation needs retyping.
            et_Confirm_Pass.setText("");
            et_Confirm_Pass.setHint("Enter Correct Password");
            et_Confirm_Pass.setHintTextColor(Color.RED);
        }
    }
    /** Handles the change-password response  */
    @Override
    public void setResponse(JSONObject response)
    {
        Gson gson = new Gson();
        CommonResponse mResponseMasterGetterSetter =  gson.fromJson(response.toString(), CommonResponse.class);
        // Success means the response field equals "success" ignoring case; any other value takes
        // the dialog branch.
        if(mResponseMasterGetterSetter.getResponse().equalsIgnoreCase("success"))
        {
            Toast.makeText(this,""+mResponseMasterGetterSetter.getMsg().toString(),Toast.LENGTH_LONG).show();
            // With the fields cleared, a second tap stops at the empty old-password check instead
            // of resending.
            et_Old_Pass.setText("");
            et_New_Pass.setText("");
            et_Confirm_Pass.setText("");
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(""+mResponseMasterGetterSetter.getMsg().toString());
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }
    @Override
    public void setErrorResponse(VolleyError error)
    {
    }
}
