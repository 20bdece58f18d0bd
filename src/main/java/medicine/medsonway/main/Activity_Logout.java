/*
 * Confirms and performs logout. Yes sends the stored email, auth id, this device's ANDROID_ID and
 * the fixed tag "andi" to admin/logout.php through the base class's request call, while No and the
 * back arrow just leave the screen. setResponse parses the reply into
 * LogoutResponseMasterGetterSetter. On a true status it empties the recurring-order and refill
 * data, resets session preferences and restarts at the splash screen in a fresh task; otherwise it
 * shows the server message. The database helper, editor and device id are all prepared in init,
 * before any click can use them.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import medicine.medsonway.BusinessObject.LogoutResponseMasterGetterSetter;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Logout extends AppActivity
{
   private ImageView iv_Back_Arrow;
   private Button btn_Logout_Yes, btn_Logout_No;
   private SharedPreferences preferences;
   private SharedPreferences.Editor editor;
   private String device_id;
   private LogoutResponseMasterGetterSetter mLogoutResponseMasterGetterSetter;
   private MedsSqlite sqlite;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        init();
   }

    /**
     * Initialization
     */
    public void  init()
    {
        // Built from the helper's own name and version constants; setResponse uses it to delete
        // local data after a successful logout.
        sqlite=new MedsSqlite(this,MedsSqlite.DATABASE_NAME,null,MedsSqlite.DB_VERSION);
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();
        mLogoutResponseMasterGetterSetter= new LogoutResponseMasterGetterSetter();
        // A per-device identifier from system settings, read once and sent as deviceID.
        device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        btn_Logout_Yes = (Button) findViewById(R.id.tv_yes_please);
        btn_Logout_No = (Button) findViewById(R.id.tv_no);
        iv_Back_Arrow = (ImageView) findViewById(R.id.search_meds_back_icon);

        iv_Back_Arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                    onBackPressed();
            }
        });
        btn_Logout_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                    logOutRequest();
            }
        });
        btn_Logout_No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                    onBackPressed();
            }
        });
    }
    /**
     * Sends the logout request
     */
    private void logOutRequest()
    {
        if(!ConnectionDetector.networkStatus(this)) // Internet Connectivity
        {
            ConnectionDetector.displayNoNetworkDialog(this);
        }
        else
        {
            // A fresh parameter object is built on each tap, so repeated taps resend the same
            // stored values.
            jsonObjectParam=new JSONObject();
            try {
                jsonObjectParam.put("email",preferences.getString(Utilities.KEY_EMAIL,""));
                jsonObjectParam.put("deviceID",device_id);
                jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID,""));
                jsonObjectParam.put("device", "andi");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            makejsonObjRequest(null,Utilities.URL+"admin/logout.php");
        }
    }
    /** Handles the logout response and clears the session  */
    @Override
    public void setResponse(JSONObject response) throws JSONException
    {
        Gson gson = new Gson();
        Log.e("LogoutResponse-->", "" + response.toString());
        mLogoutResponseMasterGetterSetter = gson.fromJson(response.toString(),LogoutResponseMasterGetterSetter.class);
        // Only a true status changes anything; otherwise the local data and preferences stay as
        // they were.
        if(mLogoutResponseMasterGetterSetter.getStatus()== true)
        {
            sqlite.deleteAllRecurOrder();
            sqlite.deleteRefillData();
            // loginSession set to false and blanked email, city and message values reset the
            // stored session. apply writes to disk asynchronously but updates the in-memory
            // preferences at once, so screens started next already see the cleared values.
            editor.putBoolean("loginSession", false);
            editor.putString("onetimeflag","");
            editor.putString(Utilities.KEY_EMAIL,"");
            editor.putString("notification_message","");
            editor.putString(Utilities.CITY_NAME,"");
            editor.putString(Utilities.CITY_ID,"");
            editor.apply();
            Intent splash = new Intent(Activity_Logout.this, SplashScreen.class);
            splash.putExtra("refer_code","");
            // CLEAR_TASK with NEW_TASK removes every activity below, so Back from the splash
            // screen cannot return to a signed-in screen. refer_code is passed empty.
            splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(splash);
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(""+ mLogoutResponseMasterGetterSetter.getMsg().toString());
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }
    @Override
    public void setErrorResponse(VolleyError error) { }
}
