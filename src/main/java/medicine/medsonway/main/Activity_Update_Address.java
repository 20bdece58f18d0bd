/*
 * Prefills an address form from Intent extras, checks the fields in screen order and posts the
 * edited address to update_address.php. The request carries the session email and auth_id from
 * shared preferences. The reply is parsed with Gson into a CommonResponse. A successful save and
 * the back action both go through openDeliveryDetails, which starts ActivityDeliveryDetails with
 * the image list and prescription flag and finishes this screen.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import medicine.medsonway.businessobjects.CommonResponse;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one saved delivery address. AddressListAdapter finishes ActivityDeliveryDetails when it
 * opens this screen, so both a saved change and back reopen the delivery screen with the image
 * list and prescription flag that were handed over.
 */
public class Activity_Update_Address extends AppActivity
{
    private ImageView iv_BackArrow;
    private EditText et_Pincode, et_Address, et_Landmark, et_City, et_State, et_Phone;
    private Button btn_Save;
    /**
     * Identifies the saved address being changed; it is sent as "addressid" and never shown.
     */
    private String strAddressId;
    /**
     * imagesArray and presToShiping are not used here; they are only handed back unchanged to the
     * delivery screen.
     */
    private ArrayList<String> imagesArray;
    private boolean presToShiping;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_address);
        init();
    }

    public void init()
    {
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        iv_BackArrow = (ImageView) findViewById(R.id.update_address_back_icon);
        et_Pincode = (EditText) findViewById(R.id.update_address_pincode_edt);
        et_Address = (EditText) findViewById(R.id.update_address_line_edt);
        et_Landmark = (EditText) findViewById(R.id.update_address_landmark_edt);
        et_City = (EditText) findViewById(R.id.update_address_city_edt);
        et_State = (EditText) findViewById(R.id.update_address_state_edt);
        et_Phone = (EditText) findViewById(R.id.update_address_phone_edt);
        btn_Save = (Button) findViewById(R.id.update_address_save_btn);

        Intent in = getIntent();
        strAddressId = in.getStringExtra("address_id");
        imagesArray = in.getStringArrayListExtra("imagesArray");
        // Defaults to true when the extra is absent.
        presToShiping = in.getBooleanExtra("PresToShiping", true);
        et_Pincode.setText(in.getStringExtra("pincode"));
        et_Address.setText(in.getStringExtra("address_line"));
        et_Landmark.setText(in.getStringExtra("landmark"));
        et_City.setText(in.getStringExtra("city"));
        et_State.setText(in.getStringExtra("state"));
        et_Phone.setText(in.getStringExtra("phone"));

        iv_BackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Validation();
            }
        });
    }

    /**
     * Same checks and messages as the profile address form, in screen order.
     */
    private void Validation()
    {
        if (et_Pincode.getText().toString().equals(""))
        {
            et_Pincode.requestFocus();
            et_Pincode.setError("Please enter pin code");
        }
        else if (et_Pincode.getText().toString().length() < 6)
        {
            et_Pincode.requestFocus();
            et_Pincode.setError("Pin Code should be 6 digit");
        }
        else if (et_Address.getText().toString().equals(""))
        {
            et_Address.requestFocus();
            et_Address.setError("Please enter address");
        }
        else if (et_Landmark.getText().toString().equals(""))
        {
            et_Landmark.requestFocus();
            et_Landmark.setError("Please enter landmark");
        }
        else if (et_City.getText().toString().equals(""))
        {
            et_City.requestFocus();
            et_City.setError("Please enter city");
        }
        else if (et_State.getText().toString().equals(""))
        {
            et_State.requestFocus();
            et_State.setError("Please enter state");
        }
        else if (et_Phone.getText().toString().length() < 10)
        {
            et_Phone.requestFocus();
            et_Phone.setError("Mobile number should be 10 digit");
        }
        else
        {
            // The keyboard is hidden before either the no-network dialog or the request, so
            // neither opens behind it.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_Phone.getWindowToken(), 0);
            if (!ConnectionDetector.networkStatus(this))
            {
                ConnectionDetector.displayNoNetworkDialog(this);
            }
            else
            {
                updateAddressRequest();
            }
        }
    }

    /**
     * The same body ProfileActivity sends to update_address.php for an existing address.
     */
    private void updateAddressRequest()
    {
        try
        {
            // A new body each time, so keys from an earlier request on this screen cannot leak
            // into this one.
            jsonObjectParam = new JSONObject();
            jsonObjectParam.put("addressid", strAddressId);
            // Email and auth_id are the values stored at login; if either is missing, "" is sent.
            jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
            jsonObjectParam.put("state", et_State.getText().toString());
            jsonObjectParam.put("city", et_City.getText().toString());
            // The server keys differ from the form: phone goes as "phno", the address line as
            // "address" and the pin code as "pin".
            jsonObjectParam.put("phno", et_Phone.getText().toString());
            jsonObjectParam.put("landmark", et_Landmark.getText().toString());
            jsonObjectParam.put("address", et_Address.getText().toString());
            jsonObjectParam.put("pin", et_Pincode.getText().toString());
            jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
            jsonObjectParam.put("media", "json");
            makejsonObjRequest(null, Utilities.URL + "update_address.php");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The server's msg is shown either way; on "success" the delivery screen reopens and loads the
     * changed address list from the server.
     */
    @Override
    public void setResponse(JSONObject response)
    {
        CommonResponse commonResponse = new Gson().fromJson(response.toString(), CommonResponse.class);
        // The toast appears for every reply, so a failure still tells the user why and the form
        // stays open for another try.
        Toast.makeText(this, " " + commonResponse.getMsg(), Toast.LENGTH_SHORT).show();
        // The response field may be absent, hence the null check; only "success" in any letter
        // case counts.
        if (commonResponse.getResponse() != null && commonResponse.getResponse().equalsIgnoreCase("success"))
        {
            openDeliveryDetails();
        }
    }

    @Override
    public void setErrorResponse(VolleyError error)
    {

    }

    @Override
    public void onBackPressed()
    {
        openDeliveryDetails();
    }

    private void openDeliveryDetails()
    {
        // A new delivery screen is started rather than returned to, since the earlier one is no
        // longer on the stack.
        Intent intent = new Intent(Activity_Update_Address.this, ActivityDeliveryDetails.class);
        intent.putStringArrayListExtra("imagesArray", imagesArray);
        intent.putExtra("PresToShiping", presToShiping);
        startActivity(intent);
        // The screen is finished before the transition is set, so the slide plays as this screen
        // closes and the delivery screen appears.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
