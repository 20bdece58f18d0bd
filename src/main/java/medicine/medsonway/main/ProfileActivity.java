/*
 * Shows the signed-in user's profile and shipping addresses, and lets the user add or edit an
 * address. init reads the user's email and id from SharedPreferences and fills the header from the
 * local profile row. It then asks the server for the profile, but only when no local row exists,
 * and always asks for the address list. One screen holds two views, the address list and a form;
 * saveMode decides whether the status label saves the form or opens ChangePasswordActivity. A save
 * writes the address and profile locally, then posts to the server, and setResponse uses
 * webServiceStatus to pick the parser and rebuild the list from local storage.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;
import com.google.gson.Gson;

import java.util.ArrayList;

import medicine.medsonway.adapters.ProfileListAdapter;
import medicine.medsonway.businessobjects.AddressSetterGetter;
import medicine.medsonway.businessobjects.MasterPojoAddressSetterGetter;
import medicine.medsonway.businessobjects.MasterPojoAddressUpdateSetterGetter;
import medicine.medsonway.businessobjects.MasterPojoProfileSetterGetter;
import medicine.medsonway.businessobjects.MedsSqlite;
import medicine.medsonway.BusinessObject.PinCodeSetterGetter;
import medicine.medsonway.BusinessObject.ProfileSync;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppActivity implements TextWatcher,
		View.OnClickListener, JsonVolleyResponser
{
	/**
	 * Local profile row for userEmail, or null when none is stored; it prefills the form's name,
	 * mobile and email fields.
	 */
	private ProfileSync profiledb;
	private TextView profileName;
	private TextView profileEmail;
	private TextView profileMobile;
	private RadioGroup profileswitch;
	/**
	 * Both this field and newAddress are looked up from the same view id, so they refer to one
	 * form container.
	 */
	private ScrollView profileAddressScroll;
	private LinearLayout profile_info;
	public ListView addlist;
	private View profileSwitcher;
	private ScrollView newAddress;
	private LinearLayout details;
	private RadioButton profileEdit;
	private RadioButton profileinfo;
	private EditText fullnameEDT;
	private EditText mobileEDT;
	private EditText emailEDT;
	private EditText pincodeEDT;
	private EditText addressEDT;
	private EditText landmarkEDT;
	private EditText cityEDT;
	private EditText stateEDT;
	/**
	 * Null until the first successful address response builds it in setResponse.
	 */
	private ProfileListAdapter  addressAdapter;
	private ArrayList<AddressSetterGetter> alladdresses;
	/**
	 * Used as the SharedPreferences file name and also passed to the MedsSqlite constructor in
	 * init.
	 */
	private String PREF = "Meds";
	private SharedPreferences preferences;
	/**
	 * Static, so these values outlive a single instance; init reloads them from preferences on
	 * every creation.
	 */
	static String userEmail;
	static String userID;
	public boolean newaddressflag;
	/**
	 * True once a local profile row is known to exist, so a save calls updateProfile instead of
	 * insertProfile.
	 */
	private boolean updateflag;
	private ImageView backIMG;
	/**
	 * Chooses what the status label does when tapped: open Change Password (false) or validate and
	 * save the form (true).
	 */
	private boolean saveMode;
	private Boolean updateaddress = false;
	/**
	 * Server id of the address being edited; it is sent as addressid only while updateaddress is
	 * true.
	 */
	private String addressId;
	private TextView changeSaveStatusTv;
	private boolean pinValid;
	private MedsSqlite sqlite;
	/**
	 * Pin code rows read from the pin code database in init; pinCodeArray keeps only their codes
	 * for contains() checks.
	 */
	private ArrayList<PinCodeSetterGetter> arrayPinCode;
	private ArrayList<String> pinCodeArray;
	private int loginId;
	public boolean updated;
	public AddressSetterGetter selectedAddress;
	/**
	 * Names the request last sent through makejsonObjRequest; setResponse compares it
	 * case-insensitively to choose how to parse the reply.
	 */
	public String webServiceStatus;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		backIMG = (ImageView) findViewById(R.id.backBT);

		// init sets a new listener on the same view, replacing this one, so back taps reach the
		// backBT case in onClick.
		backIMG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				onBackPressed();
			}
		});
		init();

	}

	@SuppressWarnings("deprecation")
	private void init()
	{
		// Registers this activity as the receiver of makejsonObjRequest replies, which arrive in
		// setResponse and setErrorResponse.
		AddResponseMaker(this);
		sqlite = new MedsSqlite(this, PREF, null, 2);
		profileswitch = (RadioGroup) findViewById(R.id.rgProfileSwitcher);
		preferences = getSharedPreferences(PREF, MODE_PRIVATE);
		userEmail = preferences.getString(Utilities.KEY_EMAIL, null);
		userID = preferences.getString(Utilities.KEY_USERID, null);
		// Defaults to 1 when not stored; values 2 and 3 hide the status label here, in onResume
		// and in the list tab.
		loginId = preferences.getInt("loginId", 1);
		changeSaveStatusTv = (TextView) findViewById(R.id.change_save_statusTV);
		if (loginId == 2 || loginId == 3)
		{
			changeSaveStatusTv.setVisibility(View.INVISIBLE);
		}
		arrayPinCode = new ArrayList<PinCodeSetterGetter>();
		// Pin codes come from the BusinessObject MedsSqlite class, not the businessobjects one
		// held in sqlite.
		arrayPinCode = new medicine.medsonway.BusinessObject.MedsSqlite(this,
				medicine.medsonway.BusinessObject.MedsSqlite.DATABASE_NAME, null, medicine.medsonway.BusinessObject.MedsSqlite.DB_VERSION).getPincode();

		profileName = (TextView) findViewById(R.id.profileNameTV);
		profileMobile = (TextView) findViewById(R.id.profileNumTV);
		profileEmail = (TextView) findViewById(R.id.profileEmailTV);
		profileAddressScroll = (ScrollView) findViewById(R.id.new_address_scroll);
		profile_info = (LinearLayout) findViewById(R.id.profile_info);
		addlist = (ListView) findViewById(R.id.addresslist);
		profileSwitcher = findViewById(R.id.rgProfileSwitcher);
		newAddress = (ScrollView) findViewById(R.id.new_address_scroll);

		details = (LinearLayout) findViewById(R.id.profile_info);

		pincodeEDT = (EditText) findViewById(R.id.pinCodeEDT);
		addressEDT = (EditText) findViewById(R.id.addressEDT);
		landmarkEDT = (EditText) findViewById(R.id.landmarkEDT);
		cityEDT = (EditText) findViewById(R.id.cityEDT);
		stateEDT = (EditText) findViewById(R.id.stateEDT);
		backIMG = (ImageView) findViewById(R.id.backBT);
		backIMG.setOnClickListener(this);
		profileEdit = (RadioButton) findViewById(R.id.rbProfileEdit);
		profileinfo = (RadioButton) findViewById(R.id.rbProfileInfo);
		profileinfo.setOnClickListener(this);
		profileinfo.setChecked(true);
		profileinfo.setBackgroundResource(R.drawable.button_right_white);
		changeSaveStatusTv.setOnClickListener(this);

		fullnameEDT = (EditText) findViewById(R.id.fullnameEDT);
		mobileEDT = (EditText) findViewById(R.id.mobileEDT);
		emailEDT = (EditText) findViewById(R.id.emailEDT);

		profileEdit.setOnClickListener(this);
		profileinfo.setTextColor(Color.WHITE);
		// A stored profile fills the header right away and marks updateflag; otherwise the profile
		// is fetched from the server.
		profiledb = sqlite.getProfileInfo(userEmail);

		if (profiledb != null)
		{

			profileName.setText(profiledb.getName());
			profileEmail.setText(userEmail);
			profileMobile.setText(profiledb.getPhone());
			updateflag = true;
		} else
		{
			if (!ConnectionDetector.networkStatus(this))
			{
				ConnectionDetector.displayNoNetworkDialog(this);

			} else
			{
				callProfileActivity();
			}
		}
		// The address list is fetched whenever the network is up, whether or not a local profile
		// exists; with no network and no local profile, the no-network dialog can be shown twice.
		if (!ConnectionDetector.networkStatus(this))
		{
			ConnectionDetector.displayNoNetworkDialog(this);

		} else
		{
			getProfileAddress();
		}
		
		// Flattened to plain strings so that both the focus listener and validatingAddress can
		// test membership with List.contains.
		pinCodeArray = new ArrayList<String>();
		for (int i = 0; i < arrayPinCode.size(); i++)
		{
			pinCodeArray.add(arrayPinCode.get(i).getCode());
		}
		
		// This activity is the shared TextWatcher; afterTextChanged ignores which field changed
		// and only checks three of them.
		pincodeEDT.addTextChangedListener(this);
		addressEDT.addTextChangedListener(this);
		mobileEDT.addTextChangedListener(this);
		cityEDT.addTextChangedListener(this);
		stateEDT.addTextChangedListener(this);
		addressEDT.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when focus enters the address field, so city and state are filled
				// after the pin code has been typed.
				if(hasFocus)
				{
					// a deliverable pin code fills in the served city and state
					pinValid  = pinCodeArray.contains(pincodeEDT.getText().toString());
					if (pinValid == true) {

						cityEDT.setText("Pune");
						stateEDT.setText("Maharashtra");
					}
					
				}
				
			}
		});
		fullnameEDT.addTextChangedListener(this);
		mobileEDT.addTextChangedListener(this);
		emailEDT.addTextChangedListener(this);

		
	}

	/**
	 * Every resume resets the screen to the address list view with saveMode false, so the action
	 * label means Change Password again.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		// profile_info holds the address list; the form container is hidden, so any half-filled
		// form is left off screen.
		profile_info.setVisibility(View.VISIBLE);
		profileAddressScroll.setVisibility(View.GONE);

		saveMode = false;
		if (loginId == 2 || loginId == 3)
		{
			changeSaveStatusTv.setVisibility(View.INVISIBLE);
		} else
		{
			changeSaveStatusTv.setText("Change Password");
		}
		// Before the first address response this adapter is null, so the list shows nothing until
		// setResponse sets one.
		addlist.setAdapter(addressAdapter);
		profileEdit.setTextColor(Color.WHITE);
		profileinfo.setTextColor(Color.parseColor("#1ba166"));
		profileinfo.setBackgroundResource(R.drawable.button_right_white);
		profileEdit.setChecked(true);
		addlist.setVisibility(View.VISIBLE);
		profileinfo.setChecked(false);
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches taps on the back image, the two switch buttons and the status label; other
		// ids fall to the empty default.
		switch (v.getId()) {
		case R.id.backBT:
			onBackPressed();
			// Swaps in the leave/enter animations for the transition back to the previous screen.
			overridePendingTransition(R.anim.animation_leave,
					R.anim.animation_enter);
			finish();
			break;
		// The button with id rbProfileInfo opens the address form in add mode, while rbProfileEdit
		// returns to the list.
		case R.id.rbProfileInfo:
			profile_info.setVisibility(View.GONE);
			profileAddressScroll.setVisibility(View.VISIBLE);

			// saveMode selects what the status TextView does: true saves the form, false opens
			// Change Password. The form opened here adds a new address.
			saveMode = true;
			updateaddress = false;
			changeSaveStatusTv.setVisibility(View.VISIBLE);
			changeSaveStatusTv.setText("Save");
			profileinfo.setBackgroundResource(R.drawable.button_right_white);
			profileinfo.setTextColor(Color.WHITE);
			profileEdit.setChecked(false);
			profileEdit.setTextColor(Color.parseColor("#1ba166"));
			profileinfo.setChecked(true);
			addlist.setVisibility(View.INVISIBLE);

			// Name, mobile and email are prefilled from the stored profile, and email is locked
			// because it identifies the user's rows locally and on the server.
			if (profiledb != null)
			{
				fullnameEDT.setText(profiledb.getName());
				mobileEDT.setText(profiledb.getPhone());
				emailEDT.setText(profiledb.getEmail());
				emailEDT.setEnabled(false);
			}
			break;
		case R.id.rbProfileEdit:
			profile_info.setVisibility(View.VISIBLE);
			profileAddressScroll.setVisibility(View.GONE);
			saveMode = false;

			if (loginId == 2 || loginId == 3)
			{
				changeSaveStatusTv.setVisibility(View.INVISIBLE);
			} else
			{
				changeSaveStatusTv.setText("Change Password");
			}
			profileEdit.setTextColor(Color.WHITE);
			profileEdit.setBackgroundResource(R.drawable.button_left_green);
			profileinfo.setTextColor(Color.parseColor("#1ba166"));
			profileEdit.setChecked(true);
			addlist.setVisibility(View.VISIBLE);
			profileinfo.setChecked(false);

			// The profile is reread from local storage on every switch back, so a profile saved
			// through the form shows in the header.
			profiledb = sqlite.getProfileInfo(userEmail);
			if (profiledb == null)
			{

				Toast.makeText(this, "Please Complete Your Profile",
						Toast.LENGTH_SHORT).show();
			}

			else
			{
				profileName.setText(profiledb.getName());
				profileEmail.setText(userEmail);
				profileMobile.setText(profiledb.getPhone());
			}
			if (!ConnectionDetector.networkStatus(this))
			{
				ConnectionDetector.displayNoNetworkDialog(this);

			} else
			{
				getProfileAddress();
			}
			break;
		case R.id.change_save_statusTV:
			// The same label serves two purposes; see saveMode.
			if (saveMode == false)
			{
				changePasswordDialog();
			} else
			{

				validatingAddress();
			}
			break;
		default:
			break;
		}
	}

	private void validatingAddress()
	{
		// Hides the keyboard before validation so error popups and toasts are not covered.
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pincodeEDT.getWindowToken(), 0);

		// Recomputed here as well as in the focus listener because the pin may change after the
		// address field was focused.
		pinValid = pinCodeArray.contains(pincodeEDT.getText().toString());
		
		AddressSetterGetter address = new AddressSetterGetter();
		// Fields are checked in a fixed order and only the first failing one gets focus and an
		// error; for example an empty name stops before the mobile number is read.
		if (fullnameEDT.getText().toString().equals(""))
		{
			fullnameEDT.requestFocus();
			fullnameEDT.setError("Please enter name");

		} else if (mobileEDT.getText().toString().equals(""))
		{
			mobileEDT.requestFocus();
			mobileEDT.setError("Please enter mobile no");
		}
		
		else if(mobileEDT.getText().toString().length() <10)
		{
			mobileEDT.requestFocus();
			mobileEDT.setError("Mobile number should be 10 digit");
		}
		else if (addressEDT.getText().toString().equals(""))
		{

			addressEDT.requestFocus();
			addressEDT.setError("Please enter address");
		} else if (cityEDT.getText().toString().equals(""))
		{

			cityEDT.requestFocus();
			cityEDT.setError("Please enter city");
		}
		else if (stateEDT.getText().toString().equals(""))
		{
			stateEDT.requestFocus();
			stateEDT.setError("Please enter state");
		} else if (landmarkEDT.getText().toString().equals(""))
		{
			landmarkEDT.requestFocus();
			landmarkEDT.setError("Please enter landmark");
		} else if (pincodeEDT.getText().toString().equals("") || pinValid==false)
		{

			if(pincodeEDT.getText().toString().equals(""))
			{
				pincodeEDT.requestFocus();
				pincodeEDT.setError("Please enter pin code");
			}
			
			else
			{
				pincodeEDT.requestFocus();
				pincodeEDT.setError("We cannot deliver here");
			}
			
			
		}
		
		else if(pincodeEDT.getText().toString().length() <6)
		{
			pincodeEDT.requestFocus();
			pincodeEDT.setError("Pin Code should be 6 digit");
		}
		else
		{
			// Without network nothing is written locally either, so local and server copies stay
			// in step.
			if (!ConnectionDetector.networkStatus(ProfileActivity.this))
			{
				ConnectionDetector.displayNoNetworkDialog(ProfileActivity.this);
			} else
			{

				address.setAddrLine1(addressEDT.getText().toString());
				address.setLocality(landmarkEDT.getText().toString());
				address.setCity(cityEDT.getText().toString());
				address.setState(stateEDT.getText().toString());
				address.setPhNo(mobileEDT.getText().toString());
				address.setPincode(pincodeEDT.getText().toString());

				// updateaddress is set by updateAddress and cleared when the form is opened to add
				// an address, so only a save after an edit updates that id.
				if (updateaddress)
				{
					sqlite.updateShippingAddress(address, addressId);
				} else
				{
					// address.getId() is read without ever being set in this method.
					sqlite.insertShippingAddress(address.getId(),
							address.getPincode(), address.getAddrLine1(),
							address.getLocality(), address.getPhNo(),
							address.getCity(), address.getState(), userEmail);
				}

				// The profile row is rebuilt from the form plus the email and id from preferences,
				// so those two values cannot be changed here.
				ProfileSync syncentity = new ProfileSync();
				syncentity.setName(fullnameEDT.getText().toString());
				syncentity.setPhone(mobileEDT.getText().toString());
				syncentity.setId(userID);
				syncentity.setEmail(userEmail);

				if (updateflag == true)
				{
					sqlite.updateProfile(syncentity);
				} else
				{
					sqlite.insertProfile(syncentity);
				}

				// Local writes happen before this request, so the list refreshed in setResponse
				// already includes the saved address even before the server confirms it.
				callUpdateAddress();
			}
		}

	}

	private void changePasswordDialog()
	{

		Intent intent = new Intent(getApplicationContext(),
				ChangePasswordActivity.class);
		startActivity(intent);
	}

	@Override
	public void setResponse(JSONObject response)
	{
		// Both checks run in sequence, but webServiceStatus holds one value, so at most one branch
		// handles a given reply.
		if(webServiceStatus.equalsIgnoreCase("getProfileAddress"))
		{
			gson = new Gson();
			MasterPojoAddressSetterGetter masterPojo = gson.fromJson(response
					.toString(), MasterPojoAddressSetterGetter.class);
			
			
			// Only a success reply replaces local data; any other response leaves the stored list
			// and the adapter untouched.
			if(masterPojo.getResponse().equalsIgnoreCase("success"))
			{
				
				
				// The local shipping rows are cleared first so the loop below rebuilds them from
				// this reply alone, keyed by each server id.
				sqlite.deleteAllShipping();
				
				
				for (int i = 0; i < masterPojo.getData().size(); i++)
				{
					sqlite.insertShippingAddress(masterPojo.getData().get(i)
							.getId(), masterPojo.getData().get(i).getPincode(),
							masterPojo.getData().get(i).getAddrLine1(),
							masterPojo.getData().get(i).getLocality(),
							masterPojo.getData().get(i).getPhNo(),
							masterPojo.getData().get(i).getCity(), masterPojo
									.getData().get(i).getState(), userEmail);

				}

				// The list is read back from local storage rather than taken from masterPojo, so
				// the screen shows what was stored.
				alladdresses = sqlite.getAllAddresses(userEmail);
						
						addressAdapter = new ProfileListAdapter(alladdresses, this);
				// With an empty result the previous adapter stays on the list, so the last shown
				// addresses remain visible.
				if (!alladdresses.isEmpty())
				{
					addlist.setAdapter(addressAdapter);
					

				}
			}
			
		}
		
		if(webServiceStatus.equalsIgnoreCase("updateProfileAddress"))
		{
			gson = new Gson();
			MasterPojoAddressUpdateSetterGetter masterPojo =gson.fromJson(response
					.toString(),
					MasterPojoAddressUpdateSetterGetter.class);

			
			// The server's msg is shown for every reply, success or not.
			Toast.makeText(this, " "+ masterPojo.getMsg().toString() , Toast.LENGTH_SHORT).show();
			
			if(masterPojo.getResponse().equalsIgnoreCase("success"))
			{
				// Nothing is reinserted here; the address saved locally in validatingAddress is
				// what the reloaded list picks up.
				alladdresses = sqlite.getAllAddresses(userEmail);

				addressAdapter = new ProfileListAdapter(alladdresses, this);
				if (!alladdresses.isEmpty())
				{
					addlist.setAdapter(addressAdapter);
					

				}
				
			}
			
		}
	}
	
	
	/**
	 * Switches to the form with the chosen address loaded; addressId and updateaddress make the
	 * next save an update of that address.
	 */
	public void updateAddress(AddressSetterGetter address)
	{
		// This makes the next save in validatingAddress call updateShippingAddress and send
		// addressid in callUpdateAddress.
		updateaddress = true;
		saveMode = true;
		profileinfo.setBackgroundResource(R.drawable.button_right_white);
		profileinfo.setTextColor(Color.WHITE);
		profileEdit.setChecked(false);
		profileEdit.setTextColor(Color.parseColor("#1ba166"));
		profileinfo.setChecked(true);
		changeSaveStatusTv.setVisibility(View.VISIBLE);
		changeSaveStatusTv.setText("Save");

		newAddress.setVisibility(View.VISIBLE);

		// details and profile_info are the same view; INVISIBLE keeps its space in the layout,
		// unlike the GONE used in onClick.
		details.setVisibility(View.INVISIBLE);
		addlist.setVisibility(View.INVISIBLE);
		if (profiledb != null)
		{
			fullnameEDT.setText(profiledb.getName());
			mobileEDT.setText(profiledb.getPhone());
			emailEDT.setText(profiledb.getEmail());
			emailEDT.setEnabled(false);
		}

		profileinfo.setChecked(true);
		profileEdit.setChecked(false);

		addressId = address.getId();
		addressEDT.setText(address.getAddrLine1());
		landmarkEDT.setText(address.getLocality());
		pincodeEDT.setText(address.getPincode());
		cityEDT.setText(address.getCity());
		stateEDT.setText(address.getState());

		newaddressflag = false;
		// Holds the address passed in; newaddressflag set just above marks that an existing
		// address is being edited.
		selectedAddress = address;
	}
	
	
	@Override
	public void setErrorResponse(VolleyError volleyError)
	{
		 	
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{ 

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{ 

	} 

	@Override
	public void afterTextChanged(Editable s)
	{
		// Clears an error only once its field has text, so an empty field keeps the error set by
		// validatingAddress.
		if (fullnameEDT.getText().toString().length() > 0)
		{
			fullnameEDT.setError(null);
		}
		if (mobileEDT.getText().toString().length() > 0)
		{
			mobileEDT.setError(null);
		}
		if (emailEDT.getText().toString().length() > 0)
		{
			emailEDT.setError(null);
		}

	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	} 

	private void getProfileAddress()
	{
		try
		{
			// param is the request body that makejsonObjRequest sends; it is replaced here before
			// the call.
			param = new JSONObject();
			param.put("email",userEmail);
			param.put("auth_id",preferences.getString("auth_id",""));
			param.put("media","json");
			makejsonObjRequest(null, Utilities.URL + "get_address.php");
			// The status is set after the request is queued; setResponse relies on it still naming
			// this request when the reply is handled.
			webServiceStatus = "getProfileAddress";
		}
		catch (Exception e)
		{
			// Any JSON or request failure is only logged; the list keeps whatever adapter it
			// already had.
			Log.e(ShippingInformation.class.getName(), e.getMessage(), e);
		}
	}
	
	/**
	 * Fetches the user's profile over its own Volley queue, so its reply does not go through
	 * setResponse or touch webServiceStatus.
	 */
	public void callProfileActivity()
	{

		JSONObject params = new JSONObject();

		try
		{
			params.put("uid", userID);
			params.put("email", userEmail);
			params.put("auth_id", preferences.getString("auth_id", ""));
			params.put("media", "json");

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		RequestQueue queue = Volley.newRequestQueue(ProfileActivity.this);

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				Utilities.URL + "get_user_info.php", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							System.out.println("JSON response: "
									+ response.toString());

							String responsestatus = response
									.optString("response");
							String msg = response.optString("msg");

							// A failure reply only shows the server msg; neither local data nor
							// the screen changes.
							if (responsestatus.equalsIgnoreCase("failure")) {

								Toast.makeText(getBaseContext(), msg,
										Toast.LENGTH_LONG).show();
							} else if (responsestatus
									.equalsIgnoreCase("success"))
							{
								gson = new Gson();
								MasterPojoProfileSetterGetter masterPojo = gson.fromJson(response.toString(),MasterPojoProfileSetterGetter.class);
								
							    if(masterPojo.getData()!=null)
								{
							    	// Email and id are overwritten with the values from
							    	// preferences so the stored row matches what
							    	// getProfileInfo(userEmail) looks up.
							    	masterPojo.getData().setEmail(userEmail);
							    	masterPojo.getData().setId(userID);
									sqlite.insertProfile(masterPojo.getData());

									// updateflag is set before reading back, so a later save
									// updates this row instead of inserting a second one.
									updateflag = true;
									profiledb = sqlite.getProfileInfo(userEmail);

									if (profiledb != null) {

										profileName.setText(profiledb.getName());
										profileEmail.setText(userEmail);
										profileMobile
												.setText(profiledb.getPhone());
										updateflag = true;
									}
								}
							    
							    else
							    {
							    	// With no profile data on the server, the screen is forced
							    	// into the form with the tab switcher hidden so the user must
							    	// save a profile first.
							    	profile_info.setVisibility(View.GONE);
									profileAddressScroll.setVisibility(View.VISIBLE);

									saveMode = true;
									profileswitch.setVisibility(View.GONE);
									changeSaveStatusTv.setVisibility(View.VISIBLE);
									changeSaveStatusTv.setText("Save");
									profileinfo.setBackgroundResource(R.drawable.button_right_white);
									emailEDT.setText(userEmail);
									emailEDT.setEnabled(false);
									profileinfo.setTextColor(Color.WHITE);
									profileEdit.setChecked(false);
									profileEdit.setTextColor(Color.parseColor("#1ba166"));
									profileinfo.setChecked(true);
									addlist.setVisibility(View.INVISIBLE);
									
									// A first save then goes through insertProfile because no
									// local row exists yet.
									updateflag = false;
							    }
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only errors carrying an HTTP response are logged; timeouts and
						// connection errors pass silently.
						if (error != null && error.networkResponse != null) {
							System.out.println("Error in volley response");
						}
					}
				});
		// Each attempt waits 2500 ms; DEFAULT_MAX_RETRIES and DEFAULT_BACKOFF_MULT control further
		// tries and how the timeout grows.
		int socketTimeout = 2500;// 2.5 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		request.setRetryPolicy(policy);
		// A new RequestQueue is created on each call rather than shared.
		queue.add(request);
	}
	
	// web service
			private void callUpdateAddress()
			{
				try
				{
					param = new JSONObject();
					// Leaving addressid out is what makes the request an add instead of an update
					// of that id.
					if(updateaddress)
					{
						param.put("addressid", addressId);
					}
					
					param.put("email", userEmail);
					param.put("state", stateEDT.getText().toString());
					param.put("city", cityEDT.getText().toString());
					param.put("phno", mobileEDT.getText().toString());
					param.put("landmark", landmarkEDT.getText().toString());
					param.put("address", addressEDT.getText().toString());
					param.put("pin", pincodeEDT.getText().toString());
					// JSONObject.put replaces an existing key, so this second email put leaves the
					// body unchanged.
					param.put("email", userEmail);
					
					// Logged before auth_id and media are added, so the logged body does not
					// contain auth_id.
					Log.e("update address -->", ""+ param.toString());

					param.put("auth_id",preferences.getString("auth_id",""));
					param.put("media", "json");
	
					makejsonObjRequest(null, Utilities.URL + "update_address.php");
					// Tells setResponse to parse the reply as MasterPojoAddressUpdateSetterGetter
					// and reload the list from local storage.
					webServiceStatus = "updateProfileAddress";
				}
				catch (Exception e)
				{
					Log.e(ShippingInformation.class.getName(), e.getMessage(), e);
				}
			}
				
}
