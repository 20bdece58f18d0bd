/*
 * Collects a delivery address plus patient and doctor names for the current cart and sends the
 * order to the server. On creation it reads the user from shared preferences, loads the cart and
 * the serviceable pin codes from SQLite, and requests the saved addresses; setResponse caches them
 * in SQLite and chooses between the address list and the new-address form. Tapping place order
 * checks whichever panel is visible, then PlaceOrderAsync builds a JSON body from the fields, cart
 * rows and prescription image names and posts it to one of three endpoints. The click handlers,
 * updateAddress and the background task share newaddressflag, selectedAddress, addressDB, name,
 * doc_name and mobile, which decide what the body contains. A successful order opens the
 * placed-order screen; an updated recur order returns to the landing screen with a cleared back
 * stack.
 */
package medicine.medsonway.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import medicine.medsonway.R;
import medicine.medsonway.adapters.AddressListAdapter;
import medicine.medsonway.businessobjects.AddressSetterGetter;
import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.businessobjects.MasterPojoAddressSetterGetter;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.PinCodeSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, text watcher and JSON response handler, so every callback reads
 * and writes the same fields below.
 */
public class ShippingInformation extends AppActivity implements TextWatcher,View.OnClickListener,JsonVolleyResponser
{
    public ListView addlist;
    /**
     * Saved address picked through updateAddress; PlaceOrderAsync reads its id whenever
     * newaddressflag is false, and the list branch of onClick refuses to order while it is null.
     */
    public AddressSetterGetter selectedAddress;
    /**
     * True means the order carries the typed address with no address id; false means
     * doInBackground adds selectedAddress's id and chooses phno by the updated flag.
     */
    public boolean newaddressflag;
    /**
     * Read only in doInBackground: when true the phone comes from the address being sent and
     * "updated" is sent as "1", otherwise the profile mobile is sent with "0".
     */
    public boolean updated;
    private MedsSqlite sqlite;
    private ArrayList<Cart> arrayListCart;
    private InputMethodManager inputMethodManager;
    /**
     * The profile_* fields belong to the address-list panel; the *EDT fields and landmarkEDT make
     * up the new-address form.
     */
    private EditText profilename, profile_mobile, profile_doctor, nameEDT, doctorNameEDT, pincodeEDT, addressEDT, landmarkEDT, mobileEDT, cityEDT, stateEDT;
    private RelativeLayout prevRL, placeOrderRL;
    private ScrollView newAddress;
    private View oldAddress;
    private RadioButton newAddressTab,addressListTab;
    private View firsttime;
    private String userEmail, userID, name, mobile, doc_name, recur_order_id;
    private ArrayList<PinCodeSetterGetter> arrayPinCode;
    /**
     * Plain pin-code strings taken from arrayPinCode, used for exact-match lookups of the typed
     * pin code.
     */
    private ArrayList<String> pinCodeArray;
    /**
     * firstentry is set when setResponse shows the new-address form; editrecurFlag comes from the
     * "edit_recur_order" extra and switches the body to the recur-order dates.
     */
    private boolean firstentry, editrecurFlag;
    private AddressListAdapter addressAdapter;
    private ImageView shippingBackIMV;
    private SharedPreferences.Editor editor;
    private ArrayList<AddressSetterGetter> alladdresses;
    private boolean pinValid;
    /**
     * Address the most recent PlaceOrderAsync was built with; its constructor writes it here and
     * doInBackground reads pin, street, landmark, city, state and sometimes phone from it.
     */
    private AddressSetterGetter addressDB;
    private SharedPreferences preferences;
    private String PREF = "Meds";
    private GoogleApiClient client;
    /**
     * Raw server result from doInBackground; callAlert forwards this whole string as the "oid"
     * extra.
     */
    private String result;
    /**
     * True after an uploaded-prescription order was sent, false after a normal new order; passed
     * on to PlacedOrder.
     */
    private boolean uploadflag;
    /**
     * Prescription image names from the "imagesArray" extra; stays null when the intent has no
     * extras, which is why each use checks for null first.
     */
    private ArrayList<String> imagArrayListImagesDetails;
    private String registerIdPref;
    /**
     * Set when the progress dialog opens so onPostExecute can log the request time in
     * milliseconds.
     */
    private long mRequestStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run right after the layout is set because it looks up every view and starts
        // the address request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_information);
        init();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Asks for the soft keyboard to be shown when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    private void init() {
        //gcm id
        new InstanceIdHelper(this).getGcmTokenInBackground("YOUR_GCM_SENDER_ID");
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // getExtras returns null when the intent carries no extras, so the images list is read
        // only when a bundle exists.
        if (getIntent().getExtras() != null)
            imagArrayListImagesDetails = getIntent().getExtras().getStringArrayList("imagesArray");
        AddResponseMaker(this);

        addlist = (ListView) findViewById(R.id.addlist);
        preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();
        userEmail = preferences.getString(Utilities.KEY_EMAIL, null);
        userID = preferences.getString(Utilities.KEY_USERID, null);
        registerIdPref = preferences.getString(Utilities.KEY_REGISTER_ID, null);
        sqlite = new MedsSqlite(ShippingInformation.this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        // The cart is read once here for this email; doInBackground turns these rows into the
        // "medicine" array.
        arrayListCart = sqlite.getAllCartData(userEmail);
        // The cached shipping table is emptied before the request, so the list only ever shows
        // addresses stored by setResponse.
        sqlite.deleteAllShipping();

        profilename = (EditText) findViewById(R.id.profile_name);
        profile_mobile = (EditText) findViewById(R.id.profile_mobile);
        profile_doctor = (EditText) findViewById(R.id.profile_doctor);


        nameEDT = (EditText) findViewById(R.id.nameEDT);
        doctorNameEDT = (EditText) findViewById(R.id.doctorNameEDT);
        pincodeEDT = (EditText) findViewById(R.id.pincodeEDT);
        addressEDT = (EditText) findViewById(R.id.addressEDT);
        landmarkEDT = (EditText) findViewById(R.id.landmark);
        mobileEDT = (EditText) findViewById(R.id.mobileEDT);
        cityEDT = (EditText) findViewById(R.id.cityEDT);
        stateEDT = (EditText) findViewById(R.id.stateEDT);
        newAddress = (ScrollView) findViewById(R.id.new_address);
        oldAddress = findViewById(R.id.old_address);
        firsttime = findViewById(R.id.litsfirsttime);

        addressListTab = (RadioButton) findViewById(R.id.rb_addresslist);
        newAddressTab = (RadioButton) findViewById(R.id.rb_new_address);
        newAddressTab.setOnClickListener(this);
        addressListTab.setOnClickListener(this);
        newAddressTab.setChecked(true);
        // The screen opens on the new-address form until the saved addresses arrive.
        newaddressflag = true;


        profilename.setOnClickListener(this);
        profile_mobile.setOnClickListener(this);
        profile_doctor.setOnClickListener(this);
        prevRL = (RelativeLayout) findViewById(R.id.backRL);
        placeOrderRL = (RelativeLayout) findViewById(R.id.placeOrderRL);
        shippingBackIMV = (ImageView) findViewById(R.id.shippingBackIMV);
        shippingBackIMV.setOnClickListener(this);
        prevRL.setOnClickListener(this);
        placeOrderRL.setOnClickListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();

        /****for recur order sync****/

        editrecurFlag = intent.getBooleanExtra("edit_recur_order", false);

        /****for recur order sync****/

        arrayPinCode = new ArrayList<PinCodeSetterGetter>();
        // Serviceable pin codes come from the local database, not from the server request below.
        arrayPinCode = sqlite.getPincode();
        // The recur order id is needed only in edit mode, where it becomes the "order_id" of the
        // update request and the row UpdateRecur deletes.
        if (editrecurFlag)
            recur_order_id = intent.getStringExtra("recur_order_id");


        // Each listener returns true for every action, so the keyboard's default action never
        // runs; NEXT moves focus from name to mobile to doctor.
        profilename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    profile_mobile.requestFocus();
                }
                return true;
            }
        });
        profile_mobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    profile_doctor.requestFocus();
                }
                return true;
            }
        });
        profile_doctor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // toggleSoftInputFromWindow switches the keyboard state, so DONE on the doctor
                    // field closes a keyboard that is showing.
                    inputMethodManager.toggleSoftInputFromWindow(
                            profile_doctor.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }
        });
        // The request body goes into the inherited param object; a missing "auth_id" preference is
        // sent as an empty string, and setResponse handles the reply.
        if (ConnectionDetector.networkStatus(this)) {
            try {
                param = new JSONObject();
                param.put("email", userEmail);
                param.put("auth_id", preferences.getString("auth_id", ""));
                param.put("media", "json");
                makejsonObjRequest(ShippingInformation.class, Utilities.URL + "get_address.php");
            } catch (Exception e) {
                Log.e(ShippingInformation.class.getName(), e.getMessage(), e);
            }
        } else
            ConnectionDetector.displayNoNetworkDialog(this);
        // Built after the request is issued but inside init, so the list exists before any focus
        // or click handler calls contains on it.
        pinCodeArray = new ArrayList<String>();
        for (int i = 0; i < arrayPinCode.size(); i++) {
            pinCodeArray.add(arrayPinCode.get(i).getCode());
        }
        // The text watcher sits only on these four fields, yet afterTextChanged clears errors on
        // all nine fields, so typing in one of them also clears stale errors elsewhere.
        pincodeEDT.addTextChangedListener(this);
        addressEDT.addTextChangedListener(this);
        cityEDT.addTextChangedListener(this);
        stateEDT.addTextChangedListener(this);
        // Pin code validity is checked when the user moves into the address field, by exact string
        // match: with stored codes "123456" and "654321", typing "123456" matches but "123456 "
        // with a trailing space does not.
        addressEDT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pinValid = pinCodeArray.contains(pincodeEDT.getText().toString());
                    if (pinValid) {
                        // A matching pin code fills city and state with fixed values; a
                        // non-matching one leaves them as typed.
                        cityEDT.setText("Pune");
                        stateEDT.setText("Maharashtra");
                    }
                }
            }
        });
    }

    /**
     * Dispatches on the id of the tapped view; only the ids listed below do anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Shows the form and stores "changeAddress" as false; commit writes synchronously, so
            // later readers of the preference see it at once. Setting newaddressflag to true also
            // undoes an earlier updateAddress, so the next order is sent without an address id.
            case R.id.rb_new_address:
                editor.putBoolean("changeAddress",false);
                editor.commit();
                newaddressflag = true;
                newAddress.setVisibility(View.VISIBLE);
                oldAddress.setVisibility(View.GONE);
                addressListTab.setBackgroundResource(R.drawable.shape_tab_rectangle_white);
                newAddressTab.setTextColor(Color.WHITE);
                newAddressTab.setText("Add New Address");
                addressListTab.setTextColor(Color.parseColor("#1ba166"));
                addressListTab.setChecked(false);
                newAddressTab.setChecked(true);

                break;
            // Mirror of the case above: shows the saved-address list, stores "changeAddress" as
            // true and sets newaddressflag to false.
            case R.id.rb_addresslist:
                editor.putBoolean("changeAddress",true);
                editor.commit();
                newAddressTab.setText("Add New Address");
                addressListTab.setTextColor(Color.WHITE);
                newAddressTab.setBackgroundResource(R.drawable.shape_transparent_rectangle);
                newaddressflag = false;
                newAddress.setVisibility(View.GONE);

                oldAddress.setVisibility(View.VISIBLE);
                addressListTab.setTextColor(Color.WHITE);
                newAddressTab.setTextColor(Color.parseColor("#1ba166"));
                addressListTab.setChecked(true);
                newAddressTab.setChecked(false);
                break;


            // Each profile field is enabled on tap and the keyboard is forced open so it can be
            // edited.
            case R.id.profile_name:
                profilename.setEnabled(true);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;


            case R.id.profile_mobile:
                profile_mobile.setEnabled(true);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.profile_doctor:
                profile_doctor.setEnabled(true);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.backRL:
                onBackPressed();
                overridePendingTransition(R.anim.event, R.anim.roty);
                break;
            // The image list is emptied in place before leaving, so the names no longer reach any
            // later order built from this list.
            case R.id.shippingBackIMV:
                if (imagArrayListImagesDetails != null && imagArrayListImagesDetails.size() > 0)
                    imagArrayListImagesDetails.clear();
                onBackPressed();
                overridePendingTransition(R.anim.event, R.anim.roty);
                break;
            case R.id.placeOrderRL:
                // Disabled for the duration of the checks; each outcome of the new-address checks
                // enables it again.
                placeOrderRL.setEnabled(false);
                // Recomputed on every tap because the focus listener only runs when the address
                // field gains focus, and the pin code may have changed since.
                pinValid = pinCodeArray.contains(pincodeEDT.getText().toString());
                // The branch follows which panel is visible, not newaddressflag, so a saved
                // address loaded by updateAddress is checked through this form.
                if (newAddress.getVisibility() == View.VISIBLE) {
                    // This local object shadows the addressDB field; PlaceOrderAsync's constructor
                    // copies it into the field.
                    AddressSetterGetter addressDB = new AddressSetterGetter();
                    // Checks run in a fixed order: name, pin code present and serviceable, doctor,
                    // address, mobile present, mobile length, city, state; the first failure
                    // focuses that field and shows its error.
                    if (!nameEDT.getText().toString().equals("")) {
                        if (!pincodeEDT.getText().toString().equals("") && pinValid) {
                            if (!doctorNameEDT.getText().toString().equals("")) {
                                if (!addressEDT.getText().toString().equals("")) {
                                    if (!mobileEDT.getText().toString().equals("")) {
                                        // Only the length is tested, so any text of ten or more
                                        // characters passes, for example twelve characters or
                                        // "98765 4321".
                                        if (mobileEDT.getText().toString().length() >= 10) {
                                            if (!cityEDT.getText().toString().equals("")) {
                                                if (!stateEDT.getText().toString().equals("")) {
                                                    addressDB.setAddrLine1(addressEDT.getText().toString());
                                                    addressDB.setLocality(landmarkEDT.getText().toString());
                                                    addressDB.setCity(cityEDT.getText().toString());
                                                    addressDB.setState(stateEDT.getText().toString());
                                                    addressDB.setPhNo(mobileEDT.getText().toString());
                                                    addressDB.setPincode(pincodeEDT.getText().toString());
                                                    // name and doc_name are fields because
                                                    // doInBackground reads them; the phone for this path
                                                    // comes from addressDB instead of the mobile field.
                                                    name = nameEDT.getText().toString();
                                                    doc_name = doctorNameEDT.getText().toString();
                                                    placeOrderRL.setEnabled(true);
                                                    if (ConnectionDetector.networkStatus(this))
                                                        new PlaceOrderAsync(addressDB).execute();
                                                    else
                                                        ConnectionDetector.displayNoNetworkDialog(this);


                                                } else {
                                                    stateEDT.requestFocus();
                                                    stateEDT.setError("Please enter state");
                                                    placeOrderRL.setEnabled(true);
                                                }
                                            } else {
                                                cityEDT.requestFocus();
                                                cityEDT.setError("Please enter city");
                                                placeOrderRL.setEnabled(true);
                                            }
                                        } else {
                                            mobileEDT.requestFocus();
                                            mobileEDT.setError("Mobile number should be 10 digit");
                                            placeOrderRL.setEnabled(true);
                                        }
                                    } else {
                                        mobileEDT.requestFocus();
                                        mobileEDT.setError("Please enter mobile no");
                                        placeOrderRL.setEnabled(true);
                                    }
                                } else {
                                    addressEDT.requestFocus();
                                    addressEDT.setError("Please enter address");
                                    placeOrderRL.setEnabled(true);
                                }
                            } else {

                                doctorNameEDT.requestFocus();
                                doctorNameEDT.setError("Please enter doctor name");
                                placeOrderRL.setEnabled(true);
                            }
                        } else {
                            // Separates an empty pin code from one that is not in pinCodeArray,
                            // which gets the cannot-deliver message.
                            if (pincodeEDT.getText().toString().equals("")) {
                                pincodeEDT.requestFocus();
                                pincodeEDT.setError("Please enter pin code");
                            } else {
                                pincodeEDT.requestFocus();
                                pincodeEDT.setError("We cannot deliver here");
                            }
                            placeOrderRL.setEnabled(true);
                        }
                    } else {
                        nameEDT.requestFocus();
                        nameEDT.setError("Please enter name");
                        placeOrderRL.setEnabled(true);
                    }
                } else {
                    // The address-list tab needs an address chosen in the list; selectedAddress
                    // stays null until updateAddress sets it.
                    placeOrderRL.setEnabled(true);
                    // The network is checked before the selection, so with no connection the
                    // dialog appears even if no address was picked.
                    if (ConnectionDetector.networkStatus(this)) {
                        if (selectedAddress != null) {
                            if (!profilename.getText().toString().equals("")) {
                                if (!profile_mobile.getText().toString().equals("")) {
                                    // Same ten-character rule as the form; mobile is stored here
                                    // and sent as phno when the updated flag is false.
                                    if (profile_mobile.getText().toString().length() >= 10) {
                                        if (!profile_doctor.getText().toString().equals("")) {
                                            name = profilename.getText().toString();
                                            doc_name = profile_doctor.getText().toString();
                                            mobile = profile_mobile.getText().toString();
                                            new PlaceOrderAsync(selectedAddress).execute();
                                        } else {
                                            profile_doctor.requestFocus();
                                            profile_doctor.setError("Please enter doctor name");
                                            placeOrderRL.setEnabled(true);
                                        }
                                    } else {
                                        profile_mobile.requestFocus();
                                        profile_mobile.setError("Mobile number should be 10 digit");
                                        placeOrderRL.setEnabled(true);
                                    }
                                } else {
                                    profile_mobile.requestFocus();
                                    profile_mobile.setError("Please enter mobile no");
                                    placeOrderRL.setEnabled(true);
                                }
                            } else {
                                profilename.requestFocus();
                                profilename.setError("Please enter patient name");
                                placeOrderRL.setEnabled(true);
                            }
                        } else {
                            // Without a selected address nothing is sent; the keyboard is hidden
                            // so the toast can be seen.
                            Toast.makeText(this, "Please select address ", Toast.LENGTH_SHORT).show();
                            inputMethodManager.hideSoftInputFromWindow(profile_mobile.getWindowToken(), 0);
                        }
                    } else
                        ConnectionDetector.displayNoNetworkDialog(this);
                }
                break;
        }
    }

    /**
     * Loads a chosen saved address into the new-address form under the "Change Address" tab.
     * newaddressflag is set to false so the order refers to the address by its id, and
     * selectedAddress remembers which address it is.
     */
    public void updateAddress(AddressSetterGetter addressDB) {
        // Shows the form with the chosen address's values; name and doctor are left untouched, so
        // the form checks in onClick still require them.
        newAddress.setVisibility(View.VISIBLE);

        oldAddress.setVisibility(View.GONE);
        addressListTab.setChecked(false);
        newAddressTab.setChecked(true);
        addressListTab.setTextColor(Color.parseColor("#1ba166"));
        newAddressTab.setTextColor(Color.WHITE);
        // The tab label changes to "Change Address"; the rb_new_address handler and setResponse
        // set it back to "Add New Address".
        newAddressTab.setText("Change Address");
        addressListTab.setBackgroundResource(R.drawable.shape_tab_rectangle_white);
        addressEDT.setText(addressDB.getAddrLine1());
        landmarkEDT.setText(addressDB.getLocality());
        pincodeEDT.setText(addressDB.getPincode());
        mobileEDT.setText(addressDB.getPhNo());
        cityEDT.setText(addressDB.getCity());
        stateEDT.setText(addressDB.getState());
        newaddressflag = false;
        this.selectedAddress = addressDB;

    }

    /**
     * Handles the get_address.php reply requested in init.
     */
    @Override
    public void setResponse(JSONObject response) {
        Gson gson = new Gson();
        // Gson maps the whole reply onto MasterPojoAddressSetterGetter, whose response string and
        // data list drive the branches below.
        MasterPojoAddressSetterGetter masterPojoAddressSetterGetter = gson.fromJson(response.toString(), MasterPojoAddressSetterGetter.class);
        if (masterPojoAddressSetterGetter.getResponse().equalsIgnoreCase("success")) {
            // The table is cleared again and refilled with the server's rows, each tagged with
            // this user's email.
            sqlite.deleteAllShipping();

            for (int i = 0; i < masterPojoAddressSetterGetter.getData().size(); i++) {
                sqlite.insertShippingAddress(masterPojoAddressSetterGetter.getData().get(i).getId(), masterPojoAddressSetterGetter.getData().get(i).getPincode(), masterPojoAddressSetterGetter.getData().get(i).getAddrLine1(), masterPojoAddressSetterGetter.getData().get(i).getLocality(), masterPojoAddressSetterGetter.getData().get(i).getPhNo(), masterPojoAddressSetterGetter.getData().get(i).getCity(), masterPojoAddressSetterGetter.getData().get(i).getState(), userEmail);
            }
            // The list is read back from SQLite, so the adapter shows exactly the rows stored for
            // this email.
            alladdresses = sqlite.getAllAddresses(userEmail);
            addressAdapter = new AddressListAdapter(alladdresses, ShippingInformation.this);
            // No saved addresses: the form is shown, "changeAddress" is stored as false and
            // newaddressflag set to true, matching a tap on rb_new_address.
            if (alladdresses.isEmpty()) {
                editor.putBoolean("changeAddress",false);
                editor.commit();
                newaddressflag = true;
                oldAddress.setVisibility(View.GONE);
                addressListTab.setBackgroundResource(R.drawable.shape_tab_rectangle_white);
                newAddressTab.setTextColor(Color.WHITE);
                newAddressTab.setText("Add New Address");
                addressListTab.setTextColor(Color.parseColor("#1ba166"));
                addressListTab.setChecked(false);
                newAddressTab.setChecked(true);

                firsttime.setVisibility(View.INVISIBLE);
                newAddress.setVisibility(View.VISIBLE);
                firstentry = true;

            } else {
                // Saved addresses exist: the profile mobile is pre-filled from the first one and
                // the list panel is shown with newaddressflag false.
                profile_mobile.setText(alladdresses.get(0).getPhNo());
                addlist.setAdapter(addressAdapter);
                newaddressflag = false;
                editor.putBoolean("changeAddress",true);
                editor.commit();
                newAddress.setVisibility(View.GONE);
                oldAddress.setVisibility(View.VISIBLE);
                newAddressTab.setText("Add New Address");
                addressListTab.setTextColor(Color.WHITE);
                newAddressTab.setBackgroundResource(R.drawable.shape_transparent_rectangle);
                addressListTab.setTextColor(Color.WHITE);
                newAddressTab.setTextColor(Color.parseColor("#1ba166"));
                addressListTab.setChecked(true);
                newAddressTab.setChecked(false);
            }

        } else {
            // Any response other than "success" falls back to the new-address form.
            firsttime.setVisibility(View.INVISIBLE);
            newAddress.setVisibility(View.VISIBLE);
            oldAddress.setVisibility(View.GONE);
            newaddressflag = true;
            firstentry = true;

        }

    }

    @Override
    public void setErrorResponse(VolleyError error) {
    }

    /**
     * clears the cart and the recur order, then returns to the landing screen
     */

    private void UpdateRecur() {
        sqlite.deleteAllCart(userEmail);
        sqlite.deleteRecurOrder(recur_order_id);
        Toast.makeText(ShippingInformation.this, "Recur order updated successfully.", Toast.LENGTH_SHORT).show();
        Intent homeintent = new Intent(ShippingInformation.this, LandingActivityMaterial.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from the landing screen does
        // not return here.
        homeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeintent);
    }

    /**
     * class place order
     */
    public class PlaceOrderAsync extends AsyncTask<String, Void, String> {
        private String json = "";
        private String response;
        private ProgressDialog dialog;

        /**
         * The address is stored on the activity, not the task, so the addressDB field always holds
         * the address of the latest task created.
         */
        public PlaceOrderAsync(AddressSetterGetter addressDB) {
            ShippingInformation.this.addressDB = addressDB;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            dialog = new ProgressDialog(ShippingInformation.this);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
            mRequestStartTime = System.currentTimeMillis();
        }

        /**
         * returns the request body as text without the auth id, for logging
         */
        private String withoutAuthId(JSONObject jsonObject) throws JSONException {
            // Round-tripping through text gives an independent copy, so removing "auth_id" leaves
            // the posted body unchanged.
            JSONObject copy = new JSONObject(jsonObject.toString());
            copy.remove("auth_id");
            return copy.toString();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The activity's intent supplies the date, recur and period extras and the flags
                // that choose the endpoint below.
                Intent intent = getIntent();
                JSONObject jsonObject = new JSONObject();


                // "regno" is sent only when a register id is stored and not empty.
                if (registerIdPref != null && registerIdPref.length() > 0)
                    jsonObject.put("regno", registerIdPref);
                // A saved address is identified by selectedAddress's id; a new address is sent
                // only as fields further down.
                if (!newaddressflag) {
                    jsonObject.put("addressid", selectedAddress.getId());
                    if (updated) {
                        jsonObject.put("updated", "1");
                        jsonObject.put("phno", addressDB.getPhNo());
                    } else {
                        jsonObject.put("updated", "0");
                        // mobile is set only by the list branch of onClick, so this phone is the
                        // profile mobile from that path.
                        jsonObject.put("phno", mobile);
                    }
                } else {
                    jsonObject.put("phno", addressDB.getPhNo());
                }
                /****for recur order sync****/
                if (editrecurFlag) {
                    String orderdate = preferences.getString("editorderdate", null);
                    String period = preferences.getString("editperoid", null);
                    jsonObject.put("date", orderdate);
                    jsonObject.put("period", period);
                    jsonObject.put("recur", intent.getStringExtra("recur"));
                }
                else {
                    jsonObject.put("date", intent.getStringExtra("date"));
                    jsonObject.put("recur", intent.getStringExtra("recur"));
                    jsonObject.put("period", intent.getStringExtra("period"));
                }
                // name and doc_name were set by onClick from whichever panel was checked.
                jsonObject.put("patient", name);
                jsonObject.put("doctor", doc_name);

                // cart items

                JSONArray cartarray = new JSONArray();

                for (int i = 0; i < arrayListCart.size(); i++) {
                    JSONObject object = new JSONObject();
                    try {

                        // Rows of type "pu" (any case) are sent by tablet id, all others by name;
                        // quantity and type are sent for every row.
                        if (arrayListCart.get(i).getType().equalsIgnoreCase("pu")) {
                            object.put("id", arrayListCart.get(i).getTabletId());
                        } else
                            object.put("name", arrayListCart.get(i).getTabletName());
                        object.put("qty", arrayListCart.get(i).getQauntity());

                        object.put("type", arrayListCart.get(i).getType());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The object is added even if a put threw, so a failing row still appears,
                    // possibly partly filled.
                    cartarray.put(object);
                }
                jsonObject.put("medicine", cartarray);
                // prescription images
                JSONArray imgArray = new JSONArray();
                JSONObject object_file = null;
                // The "images" key is added only when there is at least one name; each entry uses
                // the same string as name and title.
                if (imagArrayListImagesDetails != null && imagArrayListImagesDetails.size() > 0) {
                    for (int i = 0; i < imagArrayListImagesDetails.size(); i++) {

                        try {

                            object_file = new JSONObject();
                            object_file.put("name", imagArrayListImagesDetails.get(i));
                            object_file.put("title", imagArrayListImagesDetails.get(i));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        imgArray.put(object_file);
                    }
                    jsonObject.put("images", imgArray);
                }

                // The pin, address, landmark, city and state fields always come from addressDB,
                // even when a saved address id is also sent.
                jsonObject.put("email", userEmail);
                jsonObject.put("user_id", userID);
                jsonObject.put("pin", addressDB.getPincode());
                jsonObject.put("address", addressDB.getAddrLine1());
                jsonObject.put("landmark", addressDB.getLocality());
                jsonObject.put("city", addressDB.getCity());
                jsonObject.put("state", addressDB.getState());
                jsonObject.put("auth_id", preferences.getString("auth_id", ""));
                jsonObject.put("media", "json");
                // uploaded prescription order
                if (intent.getBooleanExtra("isuploaded", false)) {
                    uploadflag = true;
                    jsonObject.put("method", "up");
                    jsonObject.put("version", 1);
                    Log.e("order --->" , ""+withoutAuthId(jsonObject));
                    response = NetworkManager.SendHttpPost(Utilities.URL + "order.php", jsonObject);
                } else if(intent.getBooleanExtra("edit_recur_order", false)) {
                // Puts recur_order_id back on the activity's intent, which callAlert later
                // forwards.
                if(editrecurFlag)
                    intent.putExtra("recur_order_id", recur_order_id);
                jsonObject.put("order_id", recur_order_id);
                jsonObject.put("place_recur", true);
                json = jsonObject.toString();
                    Log.e("update-recur-order -->" , ""+withoutAuthId(jsonObject));
                    response = NetworkManager.SendHttpPost(Utilities.URL + "update-recur-order.php", jsonObject);
                    // Marks the reply as a recur update so the matching parser is chosen below.
                    webservice_Status = "updateRecur";
                }else {
                    uploadflag = false;


                    Log.e("new order --->" , ""+withoutAuthId(jsonObject));
                    response = NetworkManager.SendHttpPost(Utilities.URL + "neworder.php", jsonObject);

                }
                // The status is cleared after use so the next order is parsed with getQuickOrder.
                if (webservice_Status.equalsIgnoreCase("updateRecur")) {
                    result = NetworkManager.getEditRecur(response);
                    webservice_Status = "";
                } else
                    result = NetworkManager.getQuickOrder(response);
                Log.e("Result for quick order:" , result);
            } catch (Exception e) {
                Log.e("place order sync", e.getMessage(), e);
            }
            return result;
        }

        /**
         * dismisses the progress dialog and handles the server's result
         *
         * @param result
         */
        @Override
        protected void onPostExecute(String result) {
            // Enabled again whatever the outcome, so the user can retry.
            placeOrderRL.setEnabled(true);
            super.onPostExecute(result);
            Log.e("response","onPostExecute:"+result);
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e("Request Time ----> ", "" + (System.currentTimeMillis() - mRequestStartTime));
                // A null result throws here and lands in the catch, which shows the retry toast.
                result.toString();

                // Only the text before the first "#" decides the outcome; a result such as
                // "success#x" gives the message "success".
                String details[] = result.split("#");

                String message = details[0];


                Log.e("message","" + message);

                // On success the images and the cart are cleared and the stored patient and doctor
                // names reset before moving on.
                if (message.equalsIgnoreCase("success")) {
                    if(imagArrayListImagesDetails != null && imagArrayListImagesDetails.size() > 0)
                        imagArrayListImagesDetails.clear();
                    sqlite.deleteAllCart(userEmail);
                    editor.putString("patientName", null);
                    editor.putString("doctorName", null);
                    editor.commit();
                    callAlert();
                } else if (message.equalsIgnoreCase("Recur order updated successfully.")) {
                    UpdateRecur();
                } else
                    Toast.makeText(ShippingInformation.this, "Something went wrong..Retry..", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.e("error", e.getMessage(), e);
                Toast.makeText(ShippingInformation.this, "Something went wrong..Retry..", Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Reuses the incoming intent, so all its extras travel to PlacedOrder along with the full
     * unsplit result as "oid" and uploadflag; finish removes this screen.
     */
    public void callAlert() {
        Intent intent = getIntent();
        intent.setClass(ShippingInformation.this, PlacedOrder.class);
        intent.putExtra("oid", result);
        intent.putExtra("uploadflag", uploadflag);
        startActivity(intent);
        finish();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every field holding text loses its error mark, whichever watched field changed.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (nameEDT.getText().toString().length() > 0)
            nameEDT.setError(null);
        if (pincodeEDT.getText().toString().length() > 0)
            pincodeEDT.setError(null);
        if (addressEDT.getText().toString().length() > 0)
            addressEDT.setError(null);
        if (mobileEDT.getText().toString().length() > 0)
            mobileEDT.setError(null);
        if (cityEDT.getText().toString().length() > 0)
            cityEDT.setError(null);
        if (stateEDT.getText().toString().length() > 0)
            stateEDT.setError(null);
        if (profilename.getText().toString().length() > 0)
            profilename.setError(null);
        if (profile_doctor.getText().toString().length() > 0)
            profile_doctor.setError(null);
        if (profile_mobile.getText().toString().length() > 0)
            profile_mobile.setError(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs whether setResponse chose the new-address form.
        Log.e("first entry", Boolean.toString(firstentry));
        if (firstentry) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to UploadPrescription; "isuploaded" and "fromorderHistory" both copy
        // this screen's "isuploaded" extra, and finish drops this screen.
        Intent intent = new Intent(ShippingInformation.this, UploadPrescription.class);
        if(getIntent().getBooleanExtra("isuploaded", false)){

            intent.putExtra("isuploaded", true);
            intent.putExtra("fromorderHistory", true);
        } else {
            intent.putExtra("isuploaded", false);
            intent.putExtra("fromorderHistory", false);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.event, R.anim.roty);

    }


}
