/*
 * Shows one recurring medicine order and lets the user stop or resume it, edit it, or place it
 * now. On start it reads the order id from the launching intent and requests the order's details.
 * setResponse then fills the header fields, the period text, the switch and the product list from
 * that reply. The first load, Edit and Confirm each fill the inherited jsonObjectParam field and
 * call makejsonObjRequest, and the shared webservice_Status string tells setResponse which reply
 * it is handling. The switch instead sends its own Volley requests and, on success, restarts this
 * screen so the details load again.
 */
package medicine.medsonway.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;
import medicine.medsonway.BusinessObject.OrderDetailsMasterGetterSetter;
import medicine.medsonway.BusinessObject.RecurrOrderItemSetterGetter;
import medicine.medsonway.BusinessObject.RecurrOrderMasterGetterSetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.AnalyticsApp;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setResponse checks webservice_Status with three separate ifs, so a reply is handled by the
 * branch for whichever value was assigned last, whatever request it actually answers.
 */
public class ActivityRecurOrderDetails extends AppActivity {

    private ImageView iv_BackArrow;
    private ListView lv_Recurr_Order_Product;
    private RecurrOrderProductAdapter recurrOrderProductAdapter;
    private RecurrOrderMasterGetterSetter recurrOrderMasterGetterSetter;
    private TextView tv_Next_Delivery_Date, tv_Order_Start_Date, tv_Doctor_Name,
            tv_Mno, tv_Patient_Name, tv_Order_Id, tv_Period;
    /**
     * mLoader is shown only during the details load and hidden on success, on a non-success reply
     * and on error; mDataFound and mOrderIdHeader become visible only after a successful details
     * reply.
     */
    private RelativeLayout mLoader, mDataFound, mConfirmOrder, mNextDateRel, mOrderIdHeader, mEditOrder;
    /**
     * webservice_Status starts empty, so setResponse matches none of its branches before a request
     * is made. strNextDate, strOrderStartDate and strPeriod are filled only by a successful
     * details reply and are later sent on Confirm or stored on Edit.
     */
    private String webservice_Status = "",
            strOrderId, strNextDate, strOrderStartDate, strPeriod, strId,
            strDisplayOrderId, strDoctorName, strPatientName, strMno, strNext_Date;
    private SharedPreferences preferences;
    private MedsSqlite sqlite;
    private ArrayList<NormalOrderDataSetterGetter> recurlist;
    private SwitchCompat mSwitch;
    /**
     * Holds the text of the most recent switch dialog.
     */
    public String msg;
    private SharedPreferences.Editor editor;
    private LinearLayout mEdit_And_Order;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recurr_order_detail);
        init();
    }

    public void init() {
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        // The SQLite helper is used here for the stored recurring orders, for replacing the cart
        // on Edit and for deleting the local copy after placement.
        sqlite = new MedsSqlite(ActivityRecurOrderDetails.this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        // Stored recurring orders are read under the email saved in preferences.
        recurlist = sqlite.getRecurDtails(preferences.getString(Utilities.KEY_EMAIL, ""));
        lv_Recurr_Order_Product = (ListView) findViewById(R.id.recur_order_product_list);
        tv_Doctor_Name = (TextView) findViewById(R.id.tv_doctor);
        tv_Mno = (TextView) findViewById(R.id.tv_mobile);
        tv_Patient_Name = (TextView) findViewById(R.id.tv_user_name);
        mLoader = (RelativeLayout) findViewById(R.id.rel_loader);
        mDataFound = (RelativeLayout) findViewById(R.id.rel_datafound);
        mOrderIdHeader = (RelativeLayout) findViewById(R.id.rl_order_id_header);
        tv_Order_Start_Date = (TextView) findViewById(R.id.tv_start_date_format);
        tv_Next_Delivery_Date = (TextView) findViewById(R.id.tv_date);
        tv_Period = (TextView) findViewById(R.id.tv_repeat_text);
        tv_Order_Id = (TextView) findViewById(R.id.tv_order_id);
        mNextDateRel = (RelativeLayout) findViewById(R.id.nextdaterel);
        iv_BackArrow = (ImageView) findViewById(R.id.search_meds_back_icon);
        mEditOrder = (RelativeLayout) findViewById(R.id.rl_edit_order);
        mConfirmOrder = (RelativeLayout) findViewById(R.id.confirm_order);
        mEdit_And_Order = (LinearLayout) findViewById(R.id.msg_vw);
        // getExtras() must be non-null here. order_id is the key sent in every request, while the
        // display id shown to the user comes later from the details reply.
        strOrderId = getIntent().getExtras().getString("order_id");
        strId = getIntent().getExtras().getString("id");
        strNext_Date = getIntent().getExtras().getString("next_date");

        mSwitch = (SwitchCompat) findViewById(R.id.switch_on_off);

        iv_BackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The flag defaults to false, so unless the caller sets it the edit-and-confirm bar is
        // INVISIBLE: hidden, but still taking its space in the layout.
        if (getIntent().getExtras().getBoolean("order_confirm_flag", false)) {
            mEdit_And_Order.setVisibility(View.VISIBLE);
        } else {
            mEdit_And_Order.setVisibility(View.INVISIBLE);
        }
        // When this runs the switch already shows the new position, so unchecked means the user
        // asked to stop the order and checked means start it.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only react to user taps, not to programmatic setChecked calls
                if (mSwitch.isPressed()) {
                    String Msg;
                    if (!mSwitch.isChecked()) {
                        Msg = "Do you want to stop your regular repeat orders service ?";
                    } else {
                        Msg = "Do you want to start your monthly repeat orders service ?";
                    }
                    msg = Msg;
                    // setCancelable(false) means the dialog cannot be dismissed without choosing,
                    // so every tap ends in either a request or a revert.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRecurOrderDetails.this, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage(msg
                                    + ""
                    )
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {

                                            // This still reads the position the user picked.
                                            // Unchecked stops the order through
                                            // delete-recur-order.php, and checked resumes it
                                            // through active-recur-order.php; both send the same
                                            // four fields.
                                            if (!mSwitch.isChecked()) {
                                                JSONObject requestParams = new JSONObject();
                                                try {
                                                    requestParams.put("id", strOrderId);
                                                    requestParams.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                                                    requestParams.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                                                    requestParams.put("media", "json");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // Logged through withoutAuthId so the token stays
                                                // out of the log.
                                                Log.e("delete ->", withoutAuthId(requestParams) + "");
                                                // Each Yes replaces the shared
                                                // AnalyticsApp.mRequestQueue with a fresh Volley
                                                // queue. These requests bypass makejsonObjRequest,
                                                // so their replies never reach setResponse.
                                                AnalyticsApp.mRequestQueue = Volley.newRequestQueue(ActivityRecurOrderDetails.this);
                                                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Utilities.URL + "delete-recur-order.php", requestParams,

                                                        new Response.Listener<JSONObject>() {

                                                            @Override
                                                            public void onResponse(JSONObject response) {

                                                                // A failure reply shows the server message but
                                                                // leaves the switch where the user put it. A reply
                                                                // whose status is neither failure nor success shows
                                                                // nothing.
                                                                if (response != null) {

                                                                    System.out.println("JSON response: " + response.toString());
                                                                    // optString never returns null, so the comparisons
                                                                    // below cannot throw on a missing field.
                                                                    String responseStatus = response.optString("response");
                                                                    String msg = response.optString("msg");
                                                                    if (responseStatus.equalsIgnoreCase("failure")) {
                                                                        Toast.makeText(ActivityRecurOrderDetails.this, msg + "", Toast.LENGTH_SHORT).show();
                                                                    } else {

                                                                        if (responseStatus.equalsIgnoreCase("success")) {

                                                                            Toast.makeText(ActivityRecurOrderDetails.this, msg + "", Toast.LENGTH_SHORT).show();
                                                                            // Restarting with the same intent keeps its extras,
                                                                            // so the new instance loads the same order again and
                                                                            // sets the switch from the fresh period.
                                                                            Intent intent = getIntent();
                                                                            finish();
                                                                            startActivity(intent);

                                                                        }
                                                                    }
                                                                }

                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError volleyError) {
                                                                // The server did not change, so the switch goes back
                                                                // on and the user is told.
                                                                mSwitch.setChecked(true);
                                                                Toast.makeText(ActivityRecurOrderDetails.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                                                if (volleyError != null) {
                                                                    if (volleyError.networkResponse != null) {
                                                                        System.out.println("Error in volley response");
                                                                    }
                                                                }
                                                            }
                                                        });

                                                // Uses Volley's default timeout, retry count and
                                                // backoff multiplier.
                                                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                                AnalyticsApp.mRequestQueue.add(jsonObjReq);
                                            } else {

                                                JSONObject requestParams = new JSONObject();
                                                try {
                                                    requestParams.put("id", strOrderId);
                                                    requestParams.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                                                    requestParams.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                                                    requestParams.put("media", "json");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // The resume branch builds the same four fields as
                                                // the stop branch; only the endpoint, log tag and
                                                // error revert differ.
                                                Log.e("active ->", withoutAuthId(requestParams) + "");
                                                AnalyticsApp.mRequestQueue = Volley.newRequestQueue(ActivityRecurOrderDetails.this);
                                                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Utilities.URL + "active-recur-order.php", requestParams,

                                                        new Response.Listener<JSONObject>() {

                                                            @Override
                                                            public void onResponse(JSONObject response) {

                                                                if (response != null) {

                                                                    System.out.println("JSON response: " + response.toString());
                                                                    String responseStatus = response.optString("response");
                                                                    String msg = response.optString("msg");
                                                                    if (responseStatus.equalsIgnoreCase("failure")) {
                                                                        Toast.makeText(ActivityRecurOrderDetails.this, msg + "", Toast.LENGTH_SHORT).show();

                                                                    } else {

                                                                        if (responseStatus.equalsIgnoreCase("success")) {

                                                                            Toast.makeText(ActivityRecurOrderDetails.this, msg + "", Toast.LENGTH_SHORT).show();
                                                                            Intent intent = getIntent();
                                                                            finish();
                                                                            startActivity(intent);

                                                                        }

                                                                    }
                                                                }

                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError volleyError) {
                                                                // Puts the switch back off, the position it had
                                                                // before the user turned it on.
                                                                mSwitch.setChecked(false);
                                                                Toast.makeText(ActivityRecurOrderDetails.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                                                if (volleyError != null) {
                                                                    if (volleyError.networkResponse != null) {
                                                                        System.out.println("Error in volley response");
                                                                    }
                                                                }
                                                            }
                                                        });

                                                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                                AnalyticsApp.mRequestQueue.add(jsonObjReq);

                                            }
                                        }
                                    }
                            )
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            // After the dialog closes, the inversion below
                                            // restores the position the switch had before the tap,
                                            // and the isPressed guard keeps this programmatic
                                            // change from opening another dialog.
                                            dialog.cancel();
                                            // Revert the switch to its previous state
                                            if (!mSwitch.isChecked()) {
                                                mSwitch.setChecked(true);
                                            } else {
                                                mSwitch.setChecked(false);
                                            }
                                        }
                                    }
                            );
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

        });
        // Edit fetches the full order again under the key orderid, with no class argument, and
        // sets the status to editrecur so setResponse copies the items into the cart.
        mEditOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jsonObjectParam = new JSONObject();
                try {
                    jsonObjectParam.put("orderid", strOrderId);
                    jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                    jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                    jsonObjectParam.put("media", "json");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                makejsonObjRequest(null, Utilities.URL + "this-order-details.php");
                webservice_Status = "editrecur";
            }
        });
        // Confirm places the order now and sends the next_date taken from the details reply. Until
        // that reply succeeds, strNextDate is still null.
        mConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jsonObjectParam = new JSONObject();
                try {
                    jsonObjectParam.put("id", strOrderId);
                    jsonObjectParam.put("next_date", strNextDate);
                    jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                    jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                    jsonObjectParam.put("media", "json");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                makejsonObjRequest(null, Utilities.URL + "place-recur-order.php");
                webservice_Status = "place-recur-order";
            }
        });
        // The details load runs last, after every listener is attached.
        GetRecurrOrderDetails();
    }

    // Copy of the request parameters without the auth token, for logging
    private static String withoutAuthId(JSONObject params) {
        // Parsing the serialized text builds an independent copy, so removing auth_id changes only
        // the log string and not the object being sent. Returns an empty string if the text cannot
        // be parsed back.
        try {
            JSONObject copy = new JSONObject(params.toString());
            copy.remove("auth_id");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Without a network it only shows the no-network dialog, so the loader and content keep
     * whatever visibility the layout gave them. Otherwise it shows the loader, builds the four
     * request fields and queues the details request. It passes this class where the Edit request
     * passes null.
     */
    private void GetRecurrOrderDetails() {
        if (!ConnectionDetector.networkStatus(this)) {
            ConnectionDetector.displayNoNetworkDialog(this);
        } else {
            mLoader.setVisibility(View.VISIBLE);
            try {
                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("media", "json");
                jsonObjectParam.put("orderid", strOrderId);
                jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                makejsonObjRequest(ActivityRecurOrderDetails.class, Utilities.URL + "this-order-details.php");
                Log.e("request ", withoutAuthId(jsonObjectParam) + "");
                // If a put throws, the catch below skips both the request and this status
                // assignment.
                webservice_Status = "this-order-details";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each branch compares webservice_Status ignoring case, and a status that matches none of them
     * leaves the reply unhandled.
     */
    @Override
    public void setResponse(JSONObject response) {
        if (webservice_Status.equalsIgnoreCase("place-recur-order")) {
            // The local copy of the recurring order is deleted only after the server confirms the
            // placement. The local delete still runs after finish(), because finish() does not
            // stop this method. Any other reply shows the server's message and keeps the screen.
            if (response.optString("response").equalsIgnoreCase("success")) {
                finish();
                sqlite.deleteRecurOrder(strOrderId);
            } else {
                Toast.makeText(ActivityRecurOrderDetails.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
        // Gson maps the whole reply onto OrderDetailsMasterGetterSetter, and getResponse must be
        // non-null for the comparison below.
        if (webservice_Status.equalsIgnoreCase("editrecur")) {
            Gson gson = new Gson();
            OrderDetailsMasterGetterSetter orderDetailsMasterGetterSetter = gson.fromJson(response.toString(), OrderDetailsMasterGetterSetter.class);
            if (orderDetailsMasterGetterSetter.getResponse().equalsIgnoreCase("success")) {
                // Replace the cart with the items of this recurring order
                sqlite.deleteAllCart(preferences.getString(Utilities.KEY_EMAIL, ""));
                // For example, an item with a null brand goes into the cart with an empty brand
                // and quantity 1, whatever quantity the server gave. An item with a brand keeps
                // its own quantity, which is passed twice to getCartUpdates.
                for (int i = 0; i < orderDetailsMasterGetterSetter.getData().getItems().size(); i++) {
                    int quantity;
                    String brandName;

                    if (orderDetailsMasterGetterSetter.getData().getItems().get(i).getBrandName() == null) {
                        brandName = "";
                        quantity = 1;
                    } else {
                        brandName = orderDetailsMasterGetterSetter.getData().getItems().get(i).getBrandName().toString();
                        quantity = orderDetailsMasterGetterSetter.getData().getItems().get(i).getQuantity();
                    }
                    sqlite.getCartUpdates(orderDetailsMasterGetterSetter.getData().getItems().get(i).getProductId(),
                            orderDetailsMasterGetterSetter.getData().getItems().get(i).getDisplayName(),
                            brandName,
                            orderDetailsMasterGetterSetter.getData().getItems().get(i).getUnitPackaging(),
                            quantity,
                            quantity,
                            preferences.getString(Utilities.KEY_EMAIL, ""));
                }
                // ORDER_TYPE is committed before CartActivity starts. The three edit keys go into
                // the same editor and are committed after startActivity but before this screen
                // finishes.
                editor = preferences.edit();
                editor.putString(Utilities.ORDER_TYPE, "search_order");
                editor.commit();
                // These extras tell the cart that it holds an edit of this recurring order,
                // identified by strOrderId.
                Intent intent = new Intent(ActivityRecurOrderDetails.this, CartActivity.class);
                intent.putExtra("recur_order_id", strOrderId);
                intent.putExtra("fromRefill", true);
                intent.putExtra("edit_recur_order", true);
                startActivity(intent);
                // These values come from the earlier details reply; if that reply has not yet
                // succeeded, they are still null.
                editor.putString("editnextorderdate", strNextDate);
                editor.putString("editorderdate", strOrderStartDate);
                editor.putString("editperoid", strPeriod);
                editor.commit();
                finish();
            } else {
                Toast.makeText(ActivityRecurOrderDetails.this, " " + orderDetailsMasterGetterSetter.getMsg().toString(), Toast.LENGTH_LONG).show();
            }
        }
        if (webservice_Status.equalsIgnoreCase("this-order-details")) {
            Gson gson = new Gson();
            // The parsed model is kept in a field, and its item list also backs the product
            // adapter.
            recurrOrderMasterGetterSetter = gson.fromJson(response.toString(), RecurrOrderMasterGetterSetter.class);
            if (recurrOrderMasterGetterSetter.getResponse().equalsIgnoreCase("success")) {
                strOrderStartDate = recurrOrderMasterGetterSetter.getData().getOrderDate();
                strNextDate = recurrOrderMasterGetterSetter.getData().getNextDate();
                strPeriod = recurrOrderMasterGetterSetter.getData().getPeriod();
                strDisplayOrderId = recurrOrderMasterGetterSetter.getData().getDisplayOrderId();
                strDoctorName = recurrOrderMasterGetterSetter.getData().getDoctorName();
                strMno = recurrOrderMasterGetterSetter.getData().getPhNo();
                strPatientName = recurrOrderMasterGetterSetter.getData().getName();
                // A period of 0 means the recurring order is inactive
                if (Integer.parseInt(recurrOrderMasterGetterSetter.getData().getPeriod()) == 0) {
                    tv_Period.setText("Order Inactive");
                    mNextDateRel.setVisibility(View.GONE);
                    mSwitch.setChecked(false);
                } else {
                    tv_Next_Delivery_Date.setText(strNextDate);
                    // For a period of "30" this shows "Repeat 30 days" and checks the switch. A
                    // period that parseInt rejects throws before any field is filled.
                    tv_Period.setText("Repeat " + recurrOrderMasterGetterSetter.getData().getPeriod() + " days");
                    mSwitch.setChecked(true);
                }

                tv_Order_Id.setText("Order ID : " + strDisplayOrderId);
                tv_Order_Start_Date.setText(strOrderStartDate);
                tv_Doctor_Name.setText(strDoctorName);
                tv_Mno.setText(strMno);
                tv_Patient_Name.setText(strPatientName);
                // The adapter holds the reply's own item list, and the list height is set only
                // after the adapter is attached.
                recurrOrderProductAdapter = new RecurrOrderProductAdapter(this, recurrOrderMasterGetterSetter.getData().getItems());
                lv_Recurr_Order_Product.setAdapter(recurrOrderProductAdapter);
                Utilities.setListViewHeightBasedOnChildren(lv_Recurr_Order_Product);
                // The view switches from loader to content only after every field and the list are
                // filled.
                mLoader.setVisibility(View.GONE);
                mDataFound.setVisibility(View.VISIBLE);
                mOrderIdHeader.setVisibility(View.VISIBLE);
            } else {
                // A non-success reply shows the server message and hides the loader, but leaves
                // the content hidden.
                Toast.makeText(ActivityRecurOrderDetails.this, recurrOrderMasterGetterSetter.getMsg(), Toast.LENGTH_SHORT).show();
                mLoader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the loader; AppActivity shows the dialog for network and server errors.
     */
    @Override
    public void setErrorResponse(VolleyError error) {
        // This runs for any request sent through makejsonObjRequest and leaves webservice_Status
        // unchanged.
        mLoader.setVisibility(View.GONE);
    }

    /**
     * Backs the product list with the items of the details reply, one row per item showing its
     * display name and quantity. The item list must be non-null, since getCount reads its size.
     */
    public class RecurrOrderProductAdapter extends BaseAdapter {
        public Context context;
        private LayoutInflater inflater;
        private List<RecurrOrderItemSetterGetter> items;

        public RecurrOrderProductAdapter(Context context, List<RecurrOrderItemSetterGetter> items) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        public class MyHolder {
            TextView tv_Product_Name;
            TextView tv_Quantity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused by reading its views from the holder stored in its tag, so
            // findViewById runs only when a row is first inflated.
            MyHolder viewHolder = null;
            if (convertView == null) {
                // Inflating with a null parent means the cell's root layout parameters are not
                // applied.
                convertView = inflater.inflate(R.layout.activity_recurr_prod_name_cell, null);
                viewHolder = new MyHolder();
                viewHolder.tv_Product_Name = (TextView) convertView.findViewById(R.id.tv_product_name);
                viewHolder.tv_Quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyHolder) convertView.getTag();
            }

            // toString throws if an item's display name or qty is null; the appended empty string
            // does not change the text.
            viewHolder.tv_Product_Name.setText(items
                    .get(position).getDisplayName().toString()
                    + "");
            viewHolder.tv_Quantity.setText(items
                    .get(position).getQty().toString()
                    + "");
            return convertView;

        }

    }

}
