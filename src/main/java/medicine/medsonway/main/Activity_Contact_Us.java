/*
 * Shows the support email and phone number fetched from getadmindetails.php and lets the user open
 * a dialer or an email app with them. init wires the views and immediately sends the request with
 * the stored email and auth id. setResponse fills the two text views from the Gson-parsed
 * MasterPojoContantUs. The call and mail rows read whatever text the views show at tap time, so
 * before the reply arrives they act on the layout's initial text.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import medicine.medsonway.businessobjects.MasterPojoContantUs;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONObject;

public class Activity_Contact_Us extends AppActivity
{
    private ImageView iv_BackArrow;
    private RelativeLayout rl_Call,rl_Mail;
    private SharedPreferences preferences;
    private TextView mEmailTv,mMobileNoTv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        init();
    }

    /**
     * Initialization
     */
    public void init()
    {
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        rl_Call = (RelativeLayout) findViewById(R.id.rel_call);
        rl_Mail = (RelativeLayout) findViewById(R.id.rel_mail);
        mMobileNoTv= (TextView) findViewById(R.id.tv_mobile_no);
        mEmailTv= (TextView) findViewById(R.id.tv_email);

        iv_BackArrow = (ImageView) findViewById(R.id.search_meds_back_icon);
        iv_BackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {onBackPressed();}
        });
        rl_Call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Empty text means there is nothing to dial, so the tap is ignored. ACTION_DIAL
                // only opens the dialer with the number filled in and leaves placing the call to
                // the user.
                String phoneNo=mMobileNoTv.getText().toString();
                if (phoneNo.length()>0){
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNo, null));
                    startActivity(callIntent);
                }
            }
        });
        rl_Mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String strEmail=mEmailTv.getText().toString();
                if (strEmail.length()>0)
                {
                    // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The
                    // chooser lets the user pick one each time, with the subject preset to
                    // Feedback and an empty body.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",strEmail, null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(intent, "Send email..."));
                }
            }
        });
        // The request goes out as soon as the views are wired, with no user action needed.
        callContactUsActivity();
    }

    private void callContactUsActivity()
    {
        if(!ConnectionDetector.networkStatus(this)) // Internet Connectivity
        {
            ConnectionDetector.displayNoNetworkDialog(this);
        }
        else
        {
            // Any exception while building or sending is only printed, and the text views keep
            // their layout values.
            try {
                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("email",preferences.getString(Utilities.KEY_EMAIL,""));
                jsonObjectParam.put("auth_id",preferences.getString(Utilities.AUTH_ID,""));
                jsonObjectParam.put("media", "json");
                makejsonObjRequest(null,Utilities.URL+"getadmindetails.php");
            }
            catch (Exception ex){ ex.printStackTrace();}
        }
    }
    @Override
    public void setResponse(JSONObject response)
    {
        Gson gson= new Gson();
        MasterPojoContantUs mPojo=gson.fromJson(response.toString(), MasterPojoContantUs.class);
        // Each value is applied only when it is present and non-empty, so a partial reply leaves
        // the other view's text as it was.
        if (mPojo.getEmail()!=null && mPojo.getEmail().length()>0)
            mEmailTv.setText(""+mPojo.getEmail());

        if (mPojo.getPhone()!=null && mPojo.getPhone().length()>0)
            mMobileNoTv.setText(""+mPojo.getPhone());
    }
    @Override
    public void setErrorResponse(VolleyError error) { }
}
