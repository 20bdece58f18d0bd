/*
 * Shows one order's details, lets the user add its items to the local cart, and can turn the whole
 * order into an auto-refill cart. On creation, init binds the views, reads the order id from the
 * launching Intent and calls GetOrderDetails, which posts a JSON request whose reply is handled by
 * setResponse. setResponse parses the reply into orderDetailsMasterGetterSetter, fills the two
 * list adapters and the header, and maps the status code to a step image. The refill switch and
 * each row's add button both write to the MedsSqlite cart and refresh the cart badge that onResume
 * also keeps current.
 */
package medicine.medsonway.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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

import java.util.List;

import medicine.medsonway.BusinessObject.GetOrderHistoryDataSetterGetter;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.OrderDetailsHistorySetterGetter;
import medicine.medsonway.BusinessObject.OrderDetailsItemSetterGetter;
import medicine.medsonway.BusinessObject.OrderDetailsMasterGetterSetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.AnalyticsApp;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one order, built on AppActivity, whose inherited request helper and
 * setResponse/setErrorResponse callbacks carry the order-details exchange with the server.
 */
public class ActivityNormalOrderDetails extends AppActivity {
    private String mEmail;
    private ImageView iv_BackArrow;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private TextView tv_Order_Id, tv_Patient_Name, tv_Status, tv_Doctor_Name, tv_Order_Date, tv_Bill_Amount, tv_Price, tv_Save_Amount;
    private ListView lv_Order_History_List;
    private TextView textCountTV;
    private String strOrder_Id, strOrder_No, strOrder_Date, strDoctor_Name, strPatient_Name, strStatus, strBill_Amount, strPrice, strSave_Amount, mrp, status;
    private List<GetOrderHistoryDataSetterGetter> getOrderHistoryDataSetterGetters;
    private RelativeLayout mLoader, mDataFound, rl_AmountDetails, savedMoneyLin;
    private ProgressDialog dialog, dialog_loader;
    private TextView tvStatus_Ordered, tvStatus_Confirmed, tvStatus_Pickup, tvStatus_Delivered, tvStatus_Canceled, tvStatus_Schedule, tvStatus_Ready;
    private LinearLayout mTabName;
    private TextView mOrderHistory;
    private ImageView mSearchCart, statusImg;


    private ListView lv_Product_Detail_List;
    private SwitchCompat mSwitch;
    private ProductCellAdapter productCellAdapter;
    private OrderHistoryCellAdapter orderHistoryCellAdapter;
    private MedsSqlite sqlite;
    private Animation zoomin;
    /**
     * Parsed order-details reply shared by the whole screen: setResponse fills it, the refill
     * dialog reads its id and then overwrites it with the reply it fetches itself.
     */
    private OrderDetailsMasterGetterSetter orderDetailsMasterGetterSetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_order_details);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after CartActivity, so the badge shows the
        // cart count as it is now; a count of 0 hides the badge.
        int count = sqlite.getCartCount(mEmail);
        if (count >= 1) {
            textCountTV.setVisibility(View.VISIBLE);
            textCountTV.setText("" + count);
            textCountTV.startAnimation(zoomin);
        } else {
            textCountTV.setVisibility(View.GONE);
        }

    }

    public void init() {
        // All requests and cart rows are keyed by the email and auth id kept in these private
        // preferences.
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The launching Intent must carry extras with an "order_id" string, because getExtras() is
        // read without a null check; this id is what GetOrderDetails sends.
        strOrder_Id = getIntent().getExtras().getString("order_id");
        sqlite = new MedsSqlite(ActivityNormalOrderDetails.this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        // Falls back to an empty email when none is stored, so cart lookups then use "" as the
        // user key.
        mEmail = preferences.getString(Utilities.KEY_EMAIL, "");
        mLoader = (RelativeLayout) findViewById(R.id.rel_loader);
        mDataFound = (RelativeLayout) findViewById(R.id.rel_datafound);
        mTabName = (LinearLayout) findViewById(R.id.tab_order);
        mOrderHistory = (TextView) findViewById(R.id.tv_order_history);
        // Uses the same view id as savedMoneyLin below, so both fields point to the one amount
        // panel.
        rl_AmountDetails = (RelativeLayout) findViewById(R.id.rel_amount_detail);

        iv_BackArrow = (ImageView) findViewById(R.id.search_meds_back_icon);
        lv_Product_Detail_List = (ListView) findViewById(R.id.order_product_quantity_list);

        lv_Order_History_List = (ListView) findViewById(R.id.order_history_list);
        tv_Order_Id = (TextView) findViewById(R.id.tv_order_id);
        tv_Patient_Name = (TextView) findViewById(R.id.tv_patient_name);
        tv_Doctor_Name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_Order_Date = (TextView) findViewById(R.id.tv_order_date);
        tv_Bill_Amount = (TextView) findViewById(R.id.tv_bill_amount);
        tv_Price = (TextView) findViewById(R.id.tv_your_amount);
        tv_Save_Amount = (TextView) findViewById(R.id.tv_save_amount);
        tvStatus_Ordered = (TextView) findViewById(R.id.tv_status_ordered);
        tvStatus_Confirmed = (TextView) findViewById(R.id.tv_status_confirm);
        tvStatus_Canceled = (TextView) findViewById(R.id.tv_status_cancle);
        tvStatus_Ready = (TextView) findViewById(R.id.tv_status_ready);
        tvStatus_Pickup = (TextView) findViewById(R.id.tv_status_pickudup);
        tvStatus_Delivered = (TextView) findViewById(R.id.tv_status_delivered);
        tvStatus_Schedule = (TextView) findViewById(R.id.tv_Status_Schedule);
        mSwitch = (SwitchCompat) findViewById(R.id.switch_on_off);
        // Initialize Animation
        zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);

        textCountTV = (TextView) findViewById(R.id.txtCount);
        mSearchCart = (ImageView) findViewById(R.id.search_cart);
        // The listener reads the switch's own state instead of isChecked, and the branch below
        // runs only when the switch turns on; turning it off does nothing here.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mSwitch.isChecked()) {
                    new AlertDialog.Builder(ActivityNormalOrderDetails.this, R.style.AppCompatAlertDialogStyle)
                            .setMessage("Do you want these medicines as a auto-refill order?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sets the switch on again so it stays checked after the user
                                    // agrees.
                                    mSwitch.setChecked(true);
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // Progress dialog held in dialog_loader and dismissed by
                                        // either Volley callback below.
                                        dialog_loader = ProgressDialog.show(ActivityNormalOrderDetails.this, "", "Please Wait...");
                                        // Takes the order id from the details already loaded by
                                        // setResponse, so this needs the first details request to
                                        // have succeeded.
                                        jsonObject.put("orderid", orderDetailsMasterGetterSetter.getData().getId());
                                        jsonObject.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                                        jsonObject.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                                        jsonObject.put("media", "json");
                                        Log.e("request ", "" + jsonObject.optString("orderid"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // A fresh request queue is created and stored in the shared
                                    // AnalyticsApp field each time the user confirms a refill.
                                    AnalyticsApp.mRequestQueue = Volley.newRequestQueue(ActivityNormalOrderDetails.this);
                                    // Posts to the same endpoint as GetOrderDetails, so the reply
                                    // has the same shape and is parsed into the same class.
                                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Utilities.URL + "this-order-details.php", jsonObject,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject jsonObject) {
                                                    dialog_loader.dismiss();
                                                    Gson gson = new Gson();
                                                    // Replaces the order held by the screen with the
                                                    // freshly fetched copy.
                                                    orderDetailsMasterGetterSetter = gson.fromJson(jsonObject.toString(), OrderDetailsMasterGetterSetter.class);
                                                    if (orderDetailsMasterGetterSetter.getResponse().equalsIgnoreCase("success")) {
                                                        // Copies every returned item into the local cart,
                                                        // one getCartUpdates call per item.
                                                        for (int i = 0; i < orderDetailsMasterGetterSetter.getData().getItems().size(); i++) {
                                                            String brandname = "";
                                                            // Defaults for an item with no brand: empty brand
                                                            // and quantity 1; only items with a brand use their
                                                            // own quantity.
                                                            int quantity = 1;
                                                            if (orderDetailsMasterGetterSetter.getData().getItems().get(i).getBrandName() == null) {
                                                                // items without a brand go in with quantity 1
                                                            } else {
                                                                brandname = orderDetailsMasterGetterSetter.getData().getItems().get(i).getBrandName().toString();
                                                                quantity = orderDetailsMasterGetterSetter.getData().getItems().get(i).getQuantity();
                                                            }
                                                            // The same quantity goes in both quantity arguments;
                                                            // for example, an item with brand set and quantity 3
                                                            // is written with 3 and 3, and a brandless one with
                                                            // 1 and 1.
                                                            sqlite.getCartUpdates(orderDetailsMasterGetterSetter.getData().getItems().get(i).getProductId(), orderDetailsMasterGetterSetter.getData().getItems().get(i).getDisplayName(), brandname, orderDetailsMasterGetterSetter.getData().getItems().get(i).getUnitPackaging(), quantity, quantity, preferences.getString(Utilities.KEY_EMAIL, ""));
                                                        }
                                                        // Marks the cart's order type as a search order
                                                        // before CartActivity opens, the same value the cart
                                                        // icon sets.
                                                        editor.putString(Utilities.ORDER_TYPE, "search_order");
                                                        editor.commit();
                                                        Intent i = new Intent(ActivityNormalOrderDetails.this, CartActivity.class);
                                                        // fromRefill true tells CartActivity it was opened
                                                        // by the refill flow, unlike the cart icon, which
                                                        // passes false.
                                                        i.putExtra("fromRefill", true);
                                                        startActivity(i);
                                                    } else {
                                                        // On a non-success reply the server message is shown
                                                        // and the user stays on this screen.
                                                        Toast.makeText(ActivityNormalOrderDetails.this, " " + orderDetailsMasterGetterSetter.getMsg().toString(), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Guards the dismiss, since this callback may come
                                            // when the dialog is missing or already closed.
                                            if (dialog_loader != null && dialog_loader.isShowing()) {
                                                dialog_loader.dismiss();
                                            }
                                            if (error != null && error.networkResponse != null) {
                                                System.out.println("Error in volley response");
                                            }
                                        }
                                    });
                                    // Uses Volley's default timeout, retry count and backoff
                                    // multiplier.
                                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                    AnalyticsApp.mRequestQueue.add(jsonObjectRequest);
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing No sets the switch off again and closes the dialog.
                            mSwitch.setChecked(false);
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });

        mSearchCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the cart by the icon also marks the order type as search_order, then
                // slides in CartActivity with fromRefill false.
                editor.putString(Utilities.ORDER_TYPE, "search_order");
                editor.commit();
                Intent i = new Intent(ActivityNormalOrderDetails.this, CartActivity.class);
                i.putExtra("fromRefill", false);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        // Same view as rl_AmountDetails; setResponse shows or hides it by order status.
        savedMoneyLin = (RelativeLayout) findViewById(R.id.rel_amount_detail);
        // Sets the badge once at creation as well, so it is already right before the first
        // onResume.
        int count = sqlite.getCartCount(mEmail);
        if (count >= 1) {
            textCountTV.setVisibility(View.VISIBLE);
            textCountTV.setText("" + count);
            textCountTV.startAnimation(zoomin);
        } else {
            textCountTV.setVisibility(View.GONE);
        }
        statusImg = (ImageView) findViewById(R.id.order_status_img);
        iv_BackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Called last because setResponse writes into the views and the cart database bound above.
        GetOrderDetails();
    }

    /**
     * Sizes a ListView to the full height of all its rows so it does not scroll by itself, which
     * lets the two order lists sit in one scrolling layout; it returns at once when there is no
     * adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Rows are measured against the list's current width with no bound on height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous row back in as convertView, so an adapter that recycles can
            // reuse a single view for all measurements.
            view = listAdapter.getView(i, view, listView);
            // Layout params are given only to the first row; later rows reuse that view when the
            // adapter recycles.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds a divider between each pair of rows; for example, three rows of 100 px with a 2 px
        // divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void GetOrderDetails() {
        // With no network a dialog is shown and no request is made, so the loader and content stay
        // as they were.
        if (!ConnectionDetector.networkStatus(ActivityNormalOrderDetails.this)) {
            ConnectionDetector.displayNoNetworkDialog(ActivityNormalOrderDetails.this);
        } else {
            // Loader shown here is hidden again by setResponse or setErrorResponse.
            mLoader.setVisibility(View.VISIBLE);
            try {
                // jsonObjectParam is the inherited field whose contents become the POST body of
                // the request below.
                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("media", "json");
                jsonObjectParam.put("orderid", strOrder_Id);
                jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                // Request goes through the inherited makejsonObjRequest helper, which uses
                // jsonObjectParam as its body.
                makejsonObjRequest(ActivityNormalOrderDetails.class, Utilities.URL + "this-order-details.php");
                Log.e("request ", "" + jsonObjectParam.optString("orderid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setResponse(JSONObject jsonObject) {
        try {
            Gson gson = new Gson();
            orderDetailsMasterGetterSetter = gson.fromJson(jsonObject.toString(), OrderDetailsMasterGetterSetter.class);
            if (orderDetailsMasterGetterSetter.getResponse().equalsIgnoreCase("success")) {
                // Each list's height is fixed right after its adapter is set, since
                // setListViewHeightBasedOnChildren measures through the adapter.
                orderHistoryCellAdapter = new OrderHistoryCellAdapter(ActivityNormalOrderDetails.this, orderDetailsMasterGetterSetter.getData().getHistory());
                lv_Order_History_List.setAdapter(orderHistoryCellAdapter);
                setListViewHeightBasedOnChildren(lv_Order_History_List);
                productCellAdapter = new ProductCellAdapter(ActivityNormalOrderDetails.this, orderDetailsMasterGetterSetter.getData().getItems());
                lv_Product_Detail_List.setAdapter(productCellAdapter);
                setListViewHeightBasedOnChildren(lv_Product_Detail_List);
                strOrder_No = orderDetailsMasterGetterSetter.getData().getDisplayOrderId();
                strOrder_Date = orderDetailsMasterGetterSetter.getData().getOrderDate();
                strDoctor_Name = orderDetailsMasterGetterSetter.getData().getDoctorName();
                strPatient_Name = orderDetailsMasterGetterSetter.getData().getName();
                strStatus = orderDetailsMasterGetterSetter.getData().getStatus();
                // Bill, price and saved amounts are kept as text for the amount panel.
                strBill_Amount = orderDetailsMasterGetterSetter.getData().getMrp().toString();
                strPrice = orderDetailsMasterGetterSetter.getData().getPrice().toString();
                strSave_Amount = orderDetailsMasterGetterSetter.getData().getSaved().toString();

                tv_Order_Id.setText("Order ID:" + strOrder_No);
                tv_Patient_Name.setText("Patient Name: " + strPatient_Name);
                tv_Doctor_Name.setText("Doctor Name: " + strDoctor_Name);
                tv_Order_Date.setText("Order Date: " + strOrder_Date);

                // The bill, your price and saved amounts are shown only for orders with status
                // COM-DEL or COM-PH; every other status hides the panel.
                if (orderDetailsMasterGetterSetter.getData().getStatus().equalsIgnoreCase("COM-DEL") || orderDetailsMasterGetterSetter.getData().getStatus().equalsIgnoreCase("COM-PH")) {
                    savedMoneyLin.setVisibility(View.VISIBLE);
                    tv_Bill_Amount.setText("₹" + strBill_Amount);
                    tv_Price.setText("₹" + strPrice);
                    tv_Save_Amount.setText("₹" + strSave_Amount);
                } else {
                    savedMoneyLin.setVisibility(View.GONE);
                }

                // Each known status code picks one step image and bolds the matching label, with
                // the others set to normal; a status matching none of these leaves the tracker
                // unchanged.
                if (strStatus.equalsIgnoreCase("NEW")) {
                    tvStatus_Ordered.setText("ORDERED");
                    statusImg.setBackgroundResource(R.drawable.step_one);
                    tvStatus_Ordered.setTypeface(Typeface.DEFAULT_BOLD);
                    tvStatus_Delivered.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Pickup.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Ready.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Confirmed.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Canceled.setTypeface(null, Typeface.NORMAL);

                } else if (strStatus.equalsIgnoreCase("SCH")) {
                    tvStatus_Ordered.setText("SCHEDULED");
                    statusImg.setBackgroundResource(R.drawable.step_one);
                    tvStatus_Ordered.setTypeface(Typeface.DEFAULT_BOLD);
                    tvStatus_Delivered.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Pickup.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Ready.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Confirmed.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Canceled.setTypeface(null, Typeface.NORMAL);
                } else if (strStatus.equalsIgnoreCase("ASG-PH")) {
                    statusImg.setBackgroundResource(R.drawable.step_two);
                    tvStatus_Confirmed.setTypeface(Typeface.DEFAULT_BOLD);
                    tvStatus_Ordered.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Delivered.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Pickup.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Ready.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Canceled.setTypeface(null, Typeface.NORMAL);
                } else if (strStatus.equalsIgnoreCase("COM-PH")) {
                    statusImg.setBackgroundResource(R.drawable.step_three);
                    tvStatus_Ready.setTypeface(Typeface.DEFAULT_BOLD);
                    tvStatus_Ordered.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Delivered.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Pickup.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Confirmed.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Canceled.setTypeface(null, Typeface.NORMAL);
                } else if (strStatus.equalsIgnoreCase("ACPT-DEL")) {
                    statusImg.setBackgroundResource(R.drawable.step_four);
                    tvStatus_Pickup.setTypeface(Typeface.DEFAULT_BOLD);
                    tvStatus_Ordered.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Delivered.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Ready.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Confirmed.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Canceled.setTypeface(null, Typeface.NORMAL);
                } else if (strStatus.equalsIgnoreCase("COM-DEL")) {
                    tvStatus_Delivered.setText("DELIVERED");
                    statusImg.setBackgroundResource(R.drawable.step_five);
                    tvStatus_Delivered.setTypeface(Typeface.DEFAULT_BOLD);
                    tvStatus_Ordered.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Pickup.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Ready.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Confirmed.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Canceled.setTypeface(null, Typeface.NORMAL);
                } else if (strStatus.equalsIgnoreCase("CAN-AD")) {
                    tvStatus_Delivered.setText("CANCELED");
                    statusImg.setBackgroundResource(R.drawable.step_six);
                    tvStatus_Delivered.setTypeface(Typeface.DEFAULT_BOLD);
                    tvStatus_Ordered.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Pickup.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Ready.setTypeface(null, Typeface.NORMAL);
                    tvStatus_Confirmed.setTypeface(null, Typeface.NORMAL);

                }
                // Content is revealed only after every field above is set.
                mLoader.setVisibility(View.GONE);
                mDataFound.setVisibility(View.VISIBLE);
                mTabName.setVisibility(View.VISIBLE);
                mOrderHistory.setVisibility(View.VISIBLE);

            } else {

                // Failure shows the server message and hides the details, tab and history headers.
                Toast.makeText(ActivityNormalOrderDetails.this, orderDetailsMasterGetterSetter.getMsg().toString(), Toast.LENGTH_SHORT).show();
                mDataFound.setVisibility(View.GONE);
                mTabName.setVisibility(View.GONE);
                mLoader.setVisibility(View.GONE);
                mOrderHistory.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception while parsing or binding is only logged; whatever was shown before
            // stays on screen.
            Log.e("DETAILS --->", "" + e.toString());
        }
    }

    @Override
    public void setErrorResponse(VolleyError error) {
        // The loader is hidden; AppActivity shows the dialog for network and server errors.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Hides the loader that GetOrderDetails showed, so the screen does not wait forever.
        mLoader.setVisibility(View.GONE);
    }


    /**
     * Adapter for the order's history list; each row is one line of text.
     */
    public class OrderHistoryCellAdapter extends BaseAdapter {
        public Context context;
        private LayoutInflater inflater;
        private List<OrderDetailsHistorySetterGetter> history;

        public OrderHistoryCellAdapter(Context context, List<OrderDetailsHistorySetterGetter> history) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.history = history;
        }

        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyHolder holder;
            if (convertView == null) {
                // Inflates a row only when there is no view to reuse, and keeps its TextView in a
                // MyHolder tag so recycled rows skip findViewById.
                convertView = inflater.inflate(R.layout.order_history_cell_adapter, null);
                holder = new MyHolder();
                holder.tvHistory_Text = (TextView) convertView.findViewById(R.id.tv_order_history_text);
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }
            // Row text is the history entry's description followed by " at " and its date.
            holder.tvHistory_Text.setText(history.get(position).getDescription() + " at " + history.get(position).getDate());
            return convertView;
        }

        public class MyHolder {
            private TextView tvHistory_Text;
        }


    }

    /**
     * Adapter for the ordered products, with a button on each row that copies that item into the
     * local cart.
     */
    public class ProductCellAdapter extends BaseAdapter {

        public Context context;

        private LayoutInflater inflater;

        private List<OrderDetailsItemSetterGetter> items;


        public ProductCellAdapter(Context context, List<OrderDetailsItemSetterGetter> items) {
            this.context = context;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // Uses the same holder pattern as the history adapter: inflate and tag once, then
            // reuse.
            final MyHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.product_detail_cell_adapter, null);
                holder = new MyHolder();

                holder.tv_Product_Name = (TextView) convertView.findViewById(R.id.tv_product_name);
                holder.tv_Quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                holder.addtocart = (TextView) convertView.findViewById(R.id.ca_addtocart_btn);


                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }

            // Shows each item's display name and its qty value as the row's quantity.
            holder.tv_Product_Name.setText("" + items.get(pos).getDisplayName().toString());
            holder.tv_Quantity.setText("" + items.get(pos).getQty().toString());


            // A new click listener is set on every getView call, so a recycled row always acts on
            // the item now at pos.
            holder.addtocart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows a 1.5 s confirmation at the top of the screen, in the app's snackbar
                    // colour, before the cart is written.
                    Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "OrderDetailsItemSetterGetter Added To Cart", Snackbar.LENGTH_LONG);
                    snackBar.setDuration(1500);
                    snackBar.getView().setBackgroundColor(getResources().getColor(R.color.black_snack));
                    View view = snackBar.getView();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    params.gravity = Gravity.TOP;
                    view.setLayoutParams(params);
                    snackBar.show();

                    // Missing packaging is filled from the item's conc value, which changes the
                    // item in the adapter's list, so later clicks see the filled value.
                    if (items.get(pos).getUnitPackaging() == null) {
                        items.get(pos).setUnitPackaging(items.get(pos).getConc());
                    }
                    // Null brand and packaging become empty strings before the cart write.
                    String brand = items.get(pos).getBrandName() == null ? "" : items.get(pos).getBrandName();
                    String unitPackage = items.get(pos).getUnitPackaging() == null ? "" : items.get(pos).getUnitPackaging();
                    // A quantity of 0 is written as 1; for example, an item with quantity 0 goes
                    // in as 1, one with 4 as 4.
                    int quantity = items.get(pos).getQuantity() == 0 ? 1 : items.get(pos).getQuantity();

                    // The item's qty goes in as the fifth argument and the adjusted quantity as
                    // the sixth, unlike the refill path, which passes one value twice.
                    sqlite.getCartUpdates(items.get(pos).getProductId(), items.get(pos).getDisplayName(), brand, unitPackage, items.get(pos).getQty(), quantity, mEmail);
                    int count = sqlite.getCartCount(mEmail);
                    // The badge is updated only when the cart now holds at least one entry; it is
                    // not hidden here.
                    if (count >= 1) {
                        textCountTV.setVisibility(View.VISIBLE);
                        textCountTV.setText("" + count);
                        textCountTV.startAnimation(zoomin);
                    }

                }
            });


            return convertView;
        }

        public class MyHolder {
            TextView tv_Product_Name, tv_Quantity;
            public TextView addtocart;
        }
    }


}
