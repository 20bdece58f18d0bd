/*
 * Collects patient, doctor and delivery-address details and submits the cart as an order to the
 * server. init wires the view listeners and, when online, requests the user's saved addresses.
 * Replies arrive in setResponse, which branches on web_service_status, the tag set after each
 * request. The address list is cached in SQLite and shown. The user then either picks a listed
 * address (updateAddress) or opens an empty form for a new one. placeOrder builds one parameter
 * object from the form fields, the cart rows, the image names and the recurrence preferences, and
 * chooses an endpoint by order_type and editrecurFlag. On success the cart is cleared and the app
 * moves to the order-placed screen, or to the landing screen for an edited recurring order.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import medicine.medsonway.Adapter.AddressListAdapter;
import medicine.medsonway.businessobjects.AddressSetterGetter;
import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.BusinessObject.Login_GS;
import medicine.medsonway.businessobjects.MasterPojoAddressSetterGetter;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.PinCodeSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;
import medicine.medsonway.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeliveryDetails extends AppActivity {
	
	private ImageView mHeaderBackIv,mNextBackIv,mAddress,mAddressMinus;
	private RelativeLayout mAddAddressRel,mPlaceOrder;
	private TextView mDeliveryAddDescTv,mDeliveryAddTV,mPrescribeNameTv;
	private TextView mMorningTv,mAfternoonTv,mEveningTv,mAllTimeTv;

	private ListView addressListView;
	private EditText mAddressEt;
	private EditText mDoctorNameEt,mPincodeEt;
	private EditText mCityEt,mStateEt,mLandmarkEt;
	private EditText mPatientEdt,mPatientMobileNo;
	/**
	 * Read only on a form submit, where true copies selectedAddress's id onto the new address;
	 * updateAddress resets it to false.
	 */
	public boolean isUpdate = false;
	/**
	 * Recomputed on every form submit as an exact string match of the typed pincode against
	 * pinCodeArray.
	 */
	private boolean pinValid;
	/**
	 * Tag of the last request sent: "getaddress", "neworder" or "updateRecur". setResponse
	 * branches on it, so it must match the request whose reply is being handled.
	 */
	private String web_service_status = "",mEmail;
	private ArrayList<AddressSetterGetter> alladdresses;
	/**
	 * True while the new-address form is open. placeOrder then sends an empty addressid instead of
	 * the address's id.
	 */
	public boolean mNewAddressFlag = false; 
	private AddressListAdapter addressAdapter;
	private SharedPreferences preferences;
	private Editor editor;
	private MedsSqlite sqlite;
	private String userEmail, auth_id, userID;
	private String order_type;
	private String registerIdPref;
	public ArrayList<String> imagArrayListImagesDetails;
	public boolean CheckPresc;
	/**
	 * Set by updateAddress. The list path refuses to place an order while it is null.
	 */
	public AddressSetterGetter selectedAddress;
	private String Str_Mno;
	private ArrayList<PinCodeSetterGetter> arrayPinCode;
	private ArrayList<Cart> arrayListCart;
	/**
	 * Either "Home" or "Office"; sent to the server under the key "avaliable".
	 */
	private String mAvailable = "Home";
	/**
	 * Taken from the "edit_recur_order" extra. It routes placeOrder to the recurring-order update
	 * endpoint and is forwarded to the order-placed screen.
	 */
	private boolean editrecurFlag;
	private String recur_order_id;
	/**
	 * Plain pincode strings flattened from the SQLite pincode rows so contains() can test the
	 * typed value. A code typed with a trailing space does not match.
	 */
	private ArrayList<String> pinCodeArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated before init, because init looks up every view with
		// findViewById.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_details);
		init();
	}

	public void init()
	{
		// Defaults to true when the extra is absent; onBackPressed forwards it as "NoPresc".
		CheckPresc = getIntent().getExtras().getBoolean("PresToShiping", true);
		preferences = getSharedPreferences(Utilities.PREF, MODE_PRIVATE);
		editor = preferences.edit();
		sqlite = new MedsSqlite(this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
		registerIdPref = preferences.getString(Utilities.KEY_REGISTER_ID, null);
		if(getIntent().getExtras() != null)
			imagArrayListImagesDetails = getIntent().getExtras().getStringArrayList("imagesArray");		
		Str_Mno=preferences.getString(Utilities.MOBILENO, "");
		mEmail = preferences.getString(Utilities.KEY_EMAIL, "");
		Intent in = getIntent();
		editrecurFlag = in.getBooleanExtra("edit_recur_order", false);
		if(editrecurFlag==true){
			 // Only read in edit mode; otherwise recur_order_id stays null.
			 recur_order_id = in.getStringExtra("recur_order_id");
		}
		// The cart is read once here, keyed by the stored email, and placeOrder serialises this
		// snapshot.
		arrayListCart = sqlite.getAllCartData(mEmail);
		
		mAddressMinus = (ImageView) findViewById(R.id.iv_minus);
		mDoctorNameEt = (EditText) findViewById(R.id.et_doctorname);
		mPatientEdt = (EditText) findViewById(R.id.et_patientname);
		mPatientMobileNo = (EditText) findViewById(R.id.et_patientmobileno);
		mPincodeEt = (EditText) findViewById(R.id.et_delivery_address);
		mAddressEt = (EditText) findViewById(R.id.et_address_line);
		mCityEt = (EditText) findViewById(R.id.et_city);
		mLandmarkEt = (EditText) findViewById(R.id.et_landmark);
		mStateEt = (EditText) findViewById(R.id.et_state);
		mDeliveryAddTV=(TextView)findViewById(R.id.tv_address_one);
		mDeliveryAddDescTv = (TextView) findViewById(R.id.tv_add_desc);
		mMorningTv = (TextView) findViewById(R.id.tv_morning);
		mAfternoonTv = (TextView) findViewById(R.id.tv_afternoon);
		mEveningTv = (TextView) findViewById(R.id.tv_evening);
		mAllTimeTv = (TextView) findViewById(R.id.tv_all_time);
		mAddress=(ImageView)findViewById(R.id.iv_add_address);
		mHeaderBackIv=(ImageView) findViewById(R.id.search_meds_back_icon);
		mNextBackIv=(ImageView) findViewById(R.id.search_meds_back_icon);
		
		// The default delivery slot is "Home", so its label starts highlighted to match mAvailable.
		mMorningTv.setTextColor(getResources().getColor(R.color.iamathomecolor));
		// The evening label starts in the unselected colour, opposite the highlighted morning
		// label.
		mEveningTv.setTextColor(getResources().getColor(R.color.color_take_photo));
		
		// Only the morning and evening labels have listeners. Each click hides the keyboard,
		// recolours the labels and sets mAvailable.
		mMorningTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow( mPincodeEt.getWindowToken(), 0);
				
				mMorningTv.setTextColor(getResources().getColor(R.color.iamathomecolor));
				mAfternoonTv.setTextColor(getResources().getColor(R.color.color_take_photo));
				mEveningTv.setTextColor(getResources().getColor(R.color.color_take_photo));
				mAllTimeTv.setTextColor(getResources().getColor(R.color.color_take_photo));
				mAvailable ="Home";
				
			}
		});
		
		// Selects "Office". Only the morning and evening labels are recoloured here.
		mEveningTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow( mPincodeEt.getWindowToken(), 0);
				
				mMorningTv.setTextColor(getResources().getColor(R.color.color_take_photo));
				mEveningTv.setTextColor(getResources().getColor(R.color.iamathomecolor));
				mAvailable = "Office";
				
			}
		});
		addressListView = (ListView) findViewById(R.id.address_listview);

		// placeOrder compares this against "pu" and "search_order" to choose the endpoint.
		order_type = preferences.getString(Utilities.ORDER_TYPE, "");
		arrayPinCode = new ArrayList<PinCodeSetterGetter>();
		userEmail = preferences.getString(Utilities.KEY_EMAIL, "");
		auth_id = preferences.getString(Utilities.AUTH_ID, "");
		userID = preferences.getString(Utilities.KEY_USERID, "");
		mPlaceOrder = (RelativeLayout) findViewById(R.id.btn_confirm_order);
		mAddAddressRel = (RelativeLayout) findViewById(R.id.rel_address);
		arrayPinCode = sqlite.getPincode();
		pinCodeArray = new ArrayList<String>();
		// Copies each pincode row's code string so the submit check can use a simple contains().
		for (int i = 0; i < arrayPinCode.size(); i++) {
			pinCodeArray.add(arrayPinCode.get(i).getCode());
		}
		// The plus button opens an empty new-address form in place of the list. Setting
		// mNewAddressFlag makes placeOrder send an empty addressid.
		mAddress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNewAddressFlag = true;
				
				mAddAddressRel.setVisibility(View.VISIBLE);
				addressListView.setVisibility(View.GONE);
				mAddress.setVisibility(View.GONE);
				mAddressMinus.setVisibility(View.VISIBLE);
				
				mPincodeEt.getText().clear();
		  		mAddressEt.getText().clear();
		  		mLandmarkEt.getText().clear();
		  		mCityEt.getText().clear();
		  		mStateEt.getText().clear();
			}
		});
		// The minus button returns to the list. Clearing the fields keeps a half-typed address
		// from reappearing the next time the form opens.
		mAddressMinus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNewAddressFlag = false;
				
				mAddressMinus.setVisibility(View.GONE);
				mAddress.setVisibility(View.VISIBLE);
				mAddAddressRel.setVisibility(View.GONE);
				addressListView.setVisibility(View.VISIBLE);

				mPincodeEt.getText().clear();
		  		mAddressEt.getText().clear();
		  		mLandmarkEt.getText().clear();
		  		mCityEt.getText().clear();
		  		mStateEt.getText().clear();
			}
		});

		// Submit handler. It validates the fields in a fixed order, then places the order with
		// either the typed address or selectedAddress.
		mPlaceOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each call asks the input method to show the keyboard for one field before
				// validation runs; the branches below hide it again.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mStateEt, InputMethodManager.SHOW_IMPLICIT);
				
				InputMethodManager imm40 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm40.showSoftInput(mPatientEdt, InputMethodManager.SHOW_IMPLICIT);
				
				InputMethodManager imm4 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm4.showSoftInput(mPatientMobileNo, InputMethodManager.SHOW_IMPLICIT);
				
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.showSoftInput(mDoctorNameEt, InputMethodManager.SHOW_IMPLICIT);
				
				InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.showSoftInput(mPincodeEt, InputMethodManager.SHOW_IMPLICIT);
				
				InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm3.showSoftInput(mAddressEt, InputMethodManager.SHOW_IMPLICIT);
				
				InputMethodManager imm5 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm5.showSoftInput(mLandmarkEt, InputMethodManager.SHOW_IMPLICIT);
				
				InputMethodManager imm6 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm6.showSoftInput(mCityEt, InputMethodManager.SHOW_IMPLICIT);
				
				// The new-address form being visible means the address comes from the text fields;
				// otherwise the address selected from the list (selectedAddress) is used.
				if (mAddAddressRel.getVisibility() == View.VISIBLE) {
					// Computed before the validation chain so the "We cannot deliver here" branch
					// can use it.
					pinValid = pinCodeArray.contains(mPincodeEt.getText().toString());

					AddressSetterGetter newAddress = new AddressSetterGetter();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow( mDoctorNameEt.getWindowToken(), 0);
					// Checks run in order: patient, mobile, doctor, pincode, known pincode,
					// address, landmark, city, state. Only the first failing field gets a red
					// hint, and that submit stops there.
					if(mPatientEdt.getText().toString().equalsIgnoreCase("")){
						mPatientEdt.setText("");
						mPatientEdt.setHint("Please enter patient name");
						mPatientEdt.setHintTextColor(Color.RED);
					}
					else if (mPatientMobileNo.getText().toString().equalsIgnoreCase("")) {
						mPatientMobileNo.setText("");
						mPatientMobileNo.setHint("Please enter mobile no");
						mPatientMobileNo.setHintTextColor(Color.RED);
						mPatientMobileNo.requestFocus();
					} else if (mPatientMobileNo.getText().toString().length()<10) {
						mPatientMobileNo.setText("");
						mPatientMobileNo.setHint("Please enter valid mobile no");
						mPatientMobileNo.setHintTextColor(Color.RED);
						mPatientMobileNo.requestFocus();
					}else if (mDoctorNameEt.getText().toString().equalsIgnoreCase("")) {
						mDoctorNameEt.setText("");
						mDoctorNameEt.setHint("Please enter doctor name");
						mDoctorNameEt.setHintTextColor(Color.RED);
						mDoctorNameEt.requestFocus();
					} 
					else if (mPincodeEt.getText().toString().equalsIgnoreCase("")) {
						mPincodeEt.requestFocus();
						mPincodeEt.setText("");
						mPincodeEt.setHint("Enter pincode");
						mPincodeEt.setHintTextColor(Color.RED);
					} else if (!pinValid) {
						mPincodeEt.setText("");
						mPincodeEt.setHint("We cannot deliver here");
						mPincodeEt.setHintTextColor(Color.RED);
						mPincodeEt.requestFocus();
					} else if (mAddressEt.getText().toString().equalsIgnoreCase("")) {						
						mAddressEt.setText("");
						mAddressEt.setHint("Enter address");
						mAddressEt.setHintTextColor(Color.RED);
						mAddressEt.requestFocus();
					} else if (mLandmarkEt.getText().toString().equalsIgnoreCase("")) {
						mLandmarkEt.setText("");
						mLandmarkEt.setHint("Enter landmark");
						mLandmarkEt.setHintTextColor(Color.RED);
						mLandmarkEt.requestFocus();
					} else if (mCityEt.getText().toString().equalsIgnoreCase("")) {
						mCityEt.setText("");
						mCityEt.setHint("Enter city");
						mCityEt.setHintTextColor(Color.RED);
						mCityEt.requestFocus();
					} else if (mStateEt.getText().toString().equalsIgnoreCase("")) {
						mStateEt.setText("");
						mStateEt.setHint("Enter state");
						mStateEt.clearFocus();
						mStateEt.setHintTextColor(Color.RED);
						mStateEt.requestFocus();
						
					}
					else {
						// The order is placed only when a network is available; otherwise a dialog
						// is shown and nothing is sent.
						if (!ConnectionDetector.networkStatus(ActivityDeliveryDetails.this)) {
							ConnectionDetector.displayNoNetworkDialog(ActivityDeliveryDetails.this);
						} else {
							
							// Field mapping: landmark goes to locality, and the address line goes
							// to AddrLine1.
							newAddress.setAddrLine1(mAddressEt.getText().toString());
							newAddress.setLocality(mLandmarkEt.getText().toString());
							newAddress.setCity(mCityEt.getText().toString());
							newAddress.setState(mStateEt.getText().toString());
							newAddress.setPincode(mPincodeEt.getText().toString());
							if (isUpdate) {
								newAddress.setId(selectedAddress.getId().toString());
							}
							placeOrder(newAddress);
						}
					}
				} else {
					// The list path repeats only the patient, mobile and doctor checks, because
					// the address comes from selectedAddress.
					if(mPatientEdt.getText().toString().equalsIgnoreCase("")){
						mPatientEdt.setHint("Please enter patient name");
						mPatientEdt.setHintTextColor(Color.RED);
					}
					else if (mPatientMobileNo.getText().toString().equalsIgnoreCase("")) {
						mPatientMobileNo.setHint("Please enter patient mobile no");
						mPatientMobileNo.setHintTextColor(Color.RED);
						mPatientMobileNo.requestFocus();
					} 
					else if (mPatientMobileNo.getText().toString().length()<10) {
						mPatientMobileNo.setText("");
						mPatientMobileNo.setHint("Please enter valid mobile no");
						mPatientMobileNo.setHintTextColor(Color.RED);
						mPatientMobileNo.requestFocus();
					}
					else if (mDoctorNameEt.getText().toString().equalsIgnoreCase("")) {
						mDoctorNameEt.setHint("Please enter doctor name");
						mDoctorNameEt.setHintTextColor(Color.RED);
						mDoctorNameEt.requestFocus();
					} else {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
						inputManager.hideSoftInputFromWindow( mDoctorNameEt.getWindowToken(), 0);					
						// Keeps the keyboard hidden while the order request is in flight.
						getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						if (!ConnectionDetector.networkStatus(ActivityDeliveryDetails.this)) {
							ConnectionDetector.displayNoNetworkDialog(ActivityDeliveryDetails.this);
						} else if (selectedAddress == null) {
							// selectedAddress is set by the address list or updateAddress; with no
							// address listed or chosen there is nothing to deliver to.
							Toast.makeText(ActivityDeliveryDetails.this, "Please select address ", Toast.LENGTH_SHORT).show();
						} else {
							placeOrder(selectedAddress);
						}
						
					}
				}

			}
		});

		mHeaderBackIv.setOnClickListener(new OnClickListener()
		{

		@Override
		public void onClick(View v)
		{
			
			onBackPressed();
		}
		});
         // Loads the saved addresses at start-up; without a network the list stays empty until the
         // screen is reopened.
         if (!ConnectionDetector.networkStatus(ActivityDeliveryDetails.this)) {
				ConnectionDetector.displayNoNetworkDialog(ActivityDeliveryDetails.this);
			} else {
	        	InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow( mDoctorNameEt.getWindowToken(), 0);
				try {
					// Request parameters are put into the inherited jsonObjectParam field just
					// before each makejsonObjRequest call.
					jsonObjectParam = new JSONObject();
					jsonObjectParam.put("email", userEmail);
			        jsonObjectParam.put("auth_id", auth_id);
			        jsonObjectParam.put("media", "json");
			        
					makejsonObjRequest(null,Utilities.URL + "get_address.php");
					// The tag is set so setResponse treats the reply as the address list.
					web_service_status = "getaddress";
				} catch (Exception e) {
					Log.e(ActivityDeliveryDetails.class.getName(), e.getMessage(), e);
				}
        
			}
		// Pre-fills the patient mobile number with the number stored for the signed-in user.
		mPatientMobileNo.setText(Str_Mno);
	}

	/**
	 * Called when an address in the list is picked: it copies the address into the form and keeps
	 * it as selectedAddress, so submitting sends typed values with an empty address id.
	 */
	public void updateAddress(final AddressSetterGetter address) {
		
		mAddressEt.setText(address.getAddrLine1());
		mLandmarkEt.setText(address.getLocality());
		mPincodeEt.setText(address.getPincode());
		mCityEt.setText(address.getCity());
		mStateEt.setText(address.getState());
		
		// Keeps placeOrder sending an empty addressid, since the form values may have been edited.
		mNewAddressFlag=true;
		
		mAddAddressRel.setVisibility(View.VISIBLE);
		addressListView.setVisibility(View.GONE);
		mAddress.setVisibility(View.GONE);
		mAddressMinus.setVisibility(View.VISIBLE);

		// With isUpdate false, the form path does not copy selectedAddress's id onto the address
		// it builds.
		isUpdate = false;
		
		// Also satisfies the list path's null check if the user closes the form with the minus
		// button.
		this.selectedAddress=address;
	}
	@Override
	public void setErrorResponse(VolleyError volleyError) {}

	@Override
	public void onBackPressed() {
		// Empties the image-name list before leaving, as the success path does.
		if(imagArrayListImagesDetails != null)
		{
			if(imagArrayListImagesDetails.size()> 0){
				imagArrayListImagesDetails.clear();
			}
		}
		// Always navigates explicitly to ActivityPrescriptions and finishes this screen, rather
		// than relying on the back stack.
		Intent backIntent = new Intent(ActivityDeliveryDetails.this, ActivityPrescriptions.class);
		// The "isuploaded" extra is forwarded as both "isuploaded" and "fromorderHistory", so the
		// two flags always match.
		if(getIntent().getBooleanExtra("isuploaded", false)){
			backIntent.putExtra("isuploaded", true);
			backIntent.putExtra("fromorderHistory", true);
		}else{
			backIntent.putExtra("isuploaded", false);
			backIntent.putExtra("fromorderHistory", false);
		}
		backIntent.putExtra("NoPresc", CheckPresc);
		startActivity(backIntent);
		finish();
		// The slide animation is applied right after finish so it plays for this transition.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	private void placeOrder(AddressSetterGetter address) {
		// Recurrence settings saved by an earlier screen. Only the update-recur and search_order
		// branches send them.
		String recur = preferences.getString(Utilities.ISRECUR,"");
		String recurDate = preferences.getString(Utilities.RECUR_DATE,"");
		String recurPeriod = preferences.getString(Utilities.RECUR_PERIOD,"");
		
		String OsVersion = Build.VERSION.RELEASE;
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Combined with the OS release as "release/versionName", for example "10/1.2", under the
		// key "version".
		String version = pInfo.versionName;
		jsonObjectParam = new JSONObject();
		try {
			
			// A listed address is sent by its id; a new or edited one is sent with an empty id,
			// and the server gets the address fields below either way.
			if(!mNewAddressFlag){
				jsonObjectParam.put("addressid", address.getId());
			}
			else{
				jsonObjectParam.put("addressid", "");
			}
			jsonObjectParam.put("phno", mPatientMobileNo.getText().toString());
			jsonObjectParam.put("patient", mPatientEdt.getText().toString());			
			jsonObjectParam.put("doctor", mDoctorNameEt.getText().toString());
			jsonObjectParam.put("avaliable", mAvailable);
			
			JSONObject jsonObj;
			JSONArray jArray1 = new JSONArray();
				// Cart rows of type "pu" are sent by tablet id, and all other rows by tablet name;
				// every row also carries qty and type. For example, a two-row cart with one "pu"
				// row yields one {"id","qty","type"} object and one {"name","qty","type"} object.
				for(int i=0; i<arrayListCart.size(); i++){
					jsonObj = new JSONObject();
					try {
						if(arrayListCart.get(i).getType().equalsIgnoreCase("pu")){
							jsonObj.put("id", arrayListCart.get(i).getTabletId());	
						}else{
							jsonObj.put("name", arrayListCart.get(i).getTabletName());
						}
						jsonObj.put("qty", arrayListCart.get(i).getQauntity());
						jsonObj.put("type", arrayListCart.get(i).getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jArray1.put(jsonObj);
				}
				
	    	jsonObjectParam.put("medicine",jArray1 );
			
			JSONObject jsonObj2;
			JSONArray jArray = new JSONArray();
			// Each image name is sent as both "name" and "title". A null or empty list yields an
			// empty array.
			if(imagArrayListImagesDetails!=null)
			{
				if(imagArrayListImagesDetails.size()> 0)
				{
					for(int i=0; i<imagArrayListImagesDetails.size() ; i++){
						jsonObj2 = null;
						try {
							jsonObj2 = new JSONObject();
							jsonObj2.put("name", imagArrayListImagesDetails.get(i));
							jsonObj2.put("title", imagArrayListImagesDetails.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						jArray.put(jsonObj2);
					}
				}
			}
			jsonObjectParam.put("images",jArray );
			jsonObjectParam.put("email", userEmail);
			jsonObjectParam.put("user_id", userID);
			// Address fields come from the argument: the typed form values, or the stored fields
			// of the listed address.
			jsonObjectParam.put("pin",  address.getPincode());
			jsonObjectParam.put("address", address.getAddrLine1());
			jsonObjectParam.put("landmark", address.getLocality());
			jsonObjectParam.put("city", address.getCity());
			jsonObjectParam.put("state", address.getState());
			jsonObjectParam.put("auth_id", auth_id);
			jsonObjectParam.put("media", "json");
			jsonObjectParam.put("version", OsVersion+"/"+version);
			// Endpoint choice: an order_type of "pu" wins even in edit mode. Next comes the
			// recurring-order update, then "search_order". If none match, no request is sent and
			// the tag is unchanged.
			if (order_type.equalsIgnoreCase("pu")) {
				makejsonObjRequest(Login_GS.class, Utilities.URL + "order1.php");
				web_service_status = "neworder";
			} else if(editrecurFlag==true){
					String ordDate = preferences.getString("editorderdate", null);
					String ordPeroid= preferences.getString("editperoid", null);
					// The update sends the stored recurrence settings as they are, plus the order
					// id and place_recur set to true.
					jsonObjectParam.put("date", recurDate);
					jsonObjectParam.put("recur", recur);
					jsonObjectParam.put("period", recurPeriod);
					
					jsonObjectParam.put("order_id", recur_order_id);
					jsonObjectParam.put("place_recur", true);
				
				makejsonObjRequest(Login_GS.class, Utilities.URL + "update-recur-order.php");
				web_service_status = "updateRecur";
			}else if(order_type.equalsIgnoreCase("search_order")){
				// Only "on" sends the stored date and period; any other value sends an empty date
				// and period "0", still with the stored recur value.
				if(recur.equalsIgnoreCase("on")){
					jsonObjectParam.put("date", recurDate);
					jsonObjectParam.put("recur", recur);
					jsonObjectParam.put("period", recurPeriod);
				}
				else{
				jsonObjectParam.put("date", "");
			        jsonObjectParam.put("recur", recur);
				jsonObjectParam.put("period", "0");
				}
				makejsonObjRequest(Login_GS.class,Utilities.URL + "neworder1.php");

				web_service_status = "neworder";
			}
			} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setResponse(JSONObject response) {	
		String message;
		Gson gson = new Gson();
		if (web_service_status.equalsIgnoreCase("getaddress")) {
			// Gson maps the raw reply onto the address container; a "success" response carries the
			// address list in getData().
			MasterPojoAddressSetterGetter masterPojo = gson.fromJson(response.toString(), MasterPojoAddressSetterGetter.class);
			if(masterPojo.getResponse().equalsIgnoreCase("success")){
				mAddAddressRel.setVisibility(View.GONE);
				addressListView.setVisibility(View.VISIBLE);
				// Deleting before inserting replaces the cached shipping addresses. The adapter is
				// then fed from SQLite filtered by userEmail, not from the reply directly.
				sqlite.deleteAllShipping();
				   for(int k=0;k<masterPojo.getData().size();k++){	
				   sqlite.insertShippingAddress(masterPojo.getData().get(k).getId(),masterPojo.getData().get(k).getPincode(), masterPojo.getData().get(k).getAddrLine1(),
				       	   masterPojo.getData().get(k).getLocality(), masterPojo.getData().get(k).getPhNo(), masterPojo.getData().get(k).getCity(),
				       	   masterPojo.getData().get(k).getState(), userEmail);
				}

				alladdresses = sqlite.getAllAddresses(userEmail);
				addressAdapter = new AddressListAdapter(ActivityDeliveryDetails.this, alladdresses);
				addressListView.setAdapter(addressAdapter);
				Utilities.setListViewHeightBasedOnChildren(addressListView);

			}else{
				// Without saved addresses only the entry form is shown, and both the plus and
				// minus toggles are hidden.
				mAddAddressRel.setVisibility(View.VISIBLE);
				addressListView.setVisibility(View.GONE);
				mAddress.setVisibility(View.GONE);
				mAddressMinus.setVisibility(View.GONE);
			}
		}
		if (web_service_status.equalsIgnoreCase("neworder")) {
			// The quick-order result is split on '#' and its first piece decides success. A
			// message such as "success#…" gives ret "success", and the whole message is passed on
			// as "oid".
			message = NetworkManager.getQuickOrder(response.toString());
			String[] retMsg = message.split("#");
			String ret = retMsg[0];
			Log.e("message", ""+ret);
			if (ret.equalsIgnoreCase("success")) {
				if(imagArrayListImagesDetails != null)
				{
					if(imagArrayListImagesDetails.size()> 0){
						imagArrayListImagesDetails.clear();
					}
				}
				// Clears the ordered cart and blanks the three recurrence preferences so the next
				// order does not inherit them.
				sqlite.deleteAllCart(mEmail);
				editor.putString(Utilities.ISRECUR, "");
				editor.putString(Utilities.RECUR_DATE, "");
				editor.putString(Utilities.RECUR_PERIOD, "");
				editor.commit();
				Intent orderPlaced = new Intent(ActivityDeliveryDetails.this, ActivityOrderPlaced.class);
				orderPlaced.putExtra("oid", message);
				if(editrecurFlag==true)
				{
					orderPlaced.putExtra("recur_order_id", recur_order_id);	
					orderPlaced.putExtra("edit_recur_order",true );	
				}
				// Forwards the caller's "fromRefill" flag, defaulting to false.
				if(getIntent().getExtras().getBoolean("fromRefill", false)){
					orderPlaced.putExtra("fromRefill", true);
				}else{
					orderPlaced.putExtra("fromRefill", false);
				}
				startActivity(orderPlaced);
			}else{
				try {
					// On failure the server's "msg" text is shown and the user stays on this
					// screen.
					Toast.makeText(ActivityDeliveryDetails.this, ""+response.getString("msg").toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		}
		if (web_service_status.equalsIgnoreCase("updateRecur")) {
			String responseMessage = "";
			try {
				// If "response" is missing, responseMessage stays empty and the reply is handled
				// as a failure.
				responseMessage = response.getString("response");
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		
			if(responseMessage.equalsIgnoreCase("success"))
			{
				// userEmail and mEmail both come from KEY_EMAIL, so this clears the same cart as
				// the neworder branch. The edited recurring order is also removed locally.
				sqlite.deleteAllCart(userEmail);
				sqlite.deleteRecurOrder(recur_order_id);
				
				Intent recurmintent = new Intent(ActivityDeliveryDetails.this, LandingActivityMaterial.class);
				// Clearing the task means back navigation cannot return to this screen after the
				// update.
				recurmintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(recurmintent);
			}else{
				
				try {
					Toast.makeText(ActivityDeliveryDetails.this, ""+response.getString("msg").toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		
		}
	}
}
