/*
 * Binds a list of past orders to list rows, each showing the order number, patient, order date, a
 * five-step progress image with one bold step label and, for two completed statuses, the price.
 * Rows are inflated once and reused through a holder kept in the view tag, so getView rewrites
 * every piece of row state it may change. Tapping a row opens the order detail screen for that
 * order's id. Switching a row's switch on asks whether to reorder; on Yes it posts the order id
 * with the stored email and auth id, copies the returned items into the local SQLite cart, saves
 * the order type and opens the cart. The preferences, editor and database helper are made once in
 * the constructor and shared by all rows, while the loader and parsed response fields are
 * reassigned by each reorder request.
 */
package medicine.medsonway.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import medicine.medsonway.BusinessObject.OrderDetailsItemSetterGetter;
import medicine.medsonway.BusinessObject.OrderDetailsMasterGetterSetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.AnalyticsApp;
import medicine.medsonway.R;
import medicine.medsonway.main.ActivityNormalOrderDetails;
import medicine.medsonway.main.CartActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backed directly by the caller's list, not a copy; getCount and getItem read it on every call, so
 * changes to that list appear once the adapter is told its data changed.
 */
public class FragmentOrderHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GetOrderHistoryDataSetterGetter> getOrderHistoryDataSetterGetters;
    private Context mContext;
    private SharedPreferences preferences;
    /**
     * Assigned on each Yes press; the response and error callbacks dismiss whatever this field
     * holds when they run.
     */
    private ProgressDialog dialog_loader;
    private SharedPreferences.Editor editor;
    private MedsSqlite sqlite;
    /**
     * Holds the parsed body of the latest reorder response and is only read inside that response's
     * callback.
     */
    private OrderDetailsMasterGetterSetter orderDetailsMasterGetterSetter;

    /**
     * The context must be able to start activities and show dialogs, because row clicks, the
     * reorder prompt, the loader and toasts all use it directly.
     */
    public FragmentOrderHistoryAdapter(Context mContext, List<GetOrderHistoryDataSetterGetter> getOrderHistoryDataSetterGetters) {
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.getOrderHistoryDataSetterGetters = getOrderHistoryDataSetterGetters;
        preferences = mContext.getSharedPreferences(Utilities.PREF,Context.MODE_PRIVATE);
        editor=preferences.edit();
        // One helper per adapter, used only to write the items of a reordered order into the cart.
        sqlite = new MedsSqlite(mContext, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
    }

    @Override
    public int getCount() {
        return getOrderHistoryDataSetterGetters.size();
    }

    @Override
    public Object getItem(int position) {
        return getOrderHistoryDataSetterGetters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they are not stable when the list is reordered or
        // changed.
        return position;
    }

    @Override
    public View getView(final int position, View rawView, ViewGroup parent) {
        final MyHolder holder;
        // A null view means the list has no row to reuse, so the layout is inflated and its child
        // views are looked up once; otherwise the lookups come from the holder in the tag.
        if (rawView == null) {
            // Inflated with a null parent, so the list does not supply layout parameters for the
            // row's root.
            rawView = inflater.inflate(R.layout.activity_order_history_adapter, null);
            holder = new MyHolder();
            holder.tvMedShopName = (TextView) rawView.findViewById(R.id.tv_med_shop_name);
            holder.tvAmount_Save = (TextView) rawView.findViewById(R.id.tv_ammount);
            holder.tvOrderNo = (TextView) rawView.findViewById(R.id.tv_order_no);
            holder.tvPlacedDate = (TextView) rawView.findViewById(R.id.tv_place_date);
            holder.tvStatus_Ordered = (TextView) rawView.findViewById(R.id.tv_status_ordered);
            holder.tvStatus_Confirmed = (TextView) rawView.findViewById(R.id.tv_status_confirm);
            holder.tvStatus_Ready = (TextView) rawView.findViewById(R.id.tv_status_ready);
            holder.tvStatus_Pickup = (TextView) rawView.findViewById(R.id.tv_status_pickudup);
            holder.tvStatus_Delivered = (TextView) rawView.findViewById(R.id.tv_status_delivered);
            holder.tvStatus_Schedule = (TextView) rawView.findViewById(R.id.tv_Status_Schedule);
            holder.rlOrder_Detail = (RelativeLayout) rawView.findViewById(R.id.cell_one);
            holder.statusImg = (ImageView) rawView.findViewById(R.id.order_status_img);
            holder.mSwitch = (SwitchCompat) rawView.findViewById(R.id.switch_on_off);
            // Storing the holder in the tag is what lets the else branch skip findViewById on
            // reused rows.
            rawView.setTag(holder);
        } else
            holder = (MyHolder) rawView.getTag();

        // All text is set on every call because a reused view still carries the previous order's
        // text.
        holder.tvOrderNo.setText("Order No:-"+ getOrderHistoryDataSetterGetters.get(position).getDisplayOrderId());
        // Concatenating with an empty string turns a null patient into the text "null" instead of
        // throwing.
        holder.tvMedShopName.setText(""+ getOrderHistoryDataSetterGetters.get(position).getPatient());
        holder.tvPlacedDate.setText("Order Date:" + getOrderHistoryDataSetterGetters.get(position).getOrderDate());
        // The price shows only for COM-DEL and COM-PH, matched ignoring case; for example a price
        // of 250 is shown as the rupee sign, two spaces, then 250.
        if(getOrderHistoryDataSetterGetters.get(position).getStatus().equalsIgnoreCase("COM-DEL") || getOrderHistoryDataSetterGetters.get(position).getStatus().equalsIgnoreCase("COM-PH") ){
            holder.tvAmount_Save.setText("\u20b9"+ "  "+ getOrderHistoryDataSetterGetters.get(position).getPrice());
            holder.tvAmount_Save.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the row takes no space for the amount when no price
            // is shown.
            holder.tvAmount_Save.setVisibility(View.GONE);

        }

        // Each branch sets the progress image, makes one step label bold and resets the other four
        // to normal, so a recycled row never keeps two bold steps. The first label is reset here
        // and only SCH changes it.
        holder.tvStatus_Ordered.setText("ORDERED");
        // NEW and SCH both show step one with the first label bold; they differ only in that
        // label's text, ORDERED or SCHEDULED.
        if(getOrderHistoryDataSetterGetters.get(position).getStatus().equalsIgnoreCase("NEW")){
            holder.tvStatus_Ordered.setText("ORDERED");
            holder.tvStatus_Delivered.setText("DELIVERED");
            holder.statusImg.setBackgroundResource(R.drawable.step_one);
            holder.tvStatus_Ordered.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvStatus_Delivered.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Pickup.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Ready.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Confirmed.setTypeface(null,Typeface.NORMAL);
        }else if(getOrderHistoryDataSetterGetters.get(position).getStatus().equalsIgnoreCase("SCH")){
            holder.tvStatus_Ordered.setText("SCHEDULED");
            holder.tvStatus_Delivered.setText("DELIVERED");
            holder.statusImg.setBackgroundResource(R.drawable.step_one);
            holder.tvStatus_Confirmed.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Ordered.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvStatus_Delivered.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Pickup.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Ready.setTypeface(null,Typeface.NORMAL);
        }else if(getOrderHistoryDataSetterGetters.get(position).getStatus().equalsIgnoreCase("ASG-PH")){
            holder.tvStatus_Delivered.setText("DELIVERED");
            holder.statusImg.setBackgroundResource(R.drawable.step_two);
            holder.tvStatus_Confirmed.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvStatus_Ordered.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Delivered.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Pickup.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Ready.setTypeface(null,Typeface.NORMAL);
        }else if(getOrderHistoryDataSetterGetters.get(position).getStatus().equalsIgnoreCase("COM-PH")){
            holder.tvStatus_Delivered.setText("DELIVERED");
            holder.statusImg.setBackgroundResource(R.drawable.step_three);
            holder.tvStatus_Ready.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvStatus_Ordered.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Delivered.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Pickup.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Confirmed.setTypeface(null,Typeface.NORMAL);
        }else if(getOrderHistoryDataSetterGetters.get(position).getStatus().equalsIgnoreCase("ACPT-DEL")){
            holder.tvStatus_Delivered.setText("DELIVERED");
            holder.statusImg.setBackgroundResource(R.drawable.step_four);
            holder.tvStatus_Pickup.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvStatus_Ordered.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Delivered.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Ready.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Confirmed.setTypeface(null,Typeface.NORMAL);
        }else if(getOrderHistoryDataSetterGetters.get(position).getStatus().equalsIgnoreCase("COM-DEL")){
            holder.tvStatus_Delivered.setText("DELIVERED");
            holder.statusImg.setBackgroundResource(R.drawable.step_five);
            holder.tvStatus_Delivered.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvStatus_Ordered.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Pickup.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Ready.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Confirmed.setTypeface(null,Typeface.NORMAL);
        }else if(getOrderHistoryDataSetterGetters.get(position).getStatus().equalsIgnoreCase("CAN-AD")){
            holder.tvStatus_Delivered.setText("CANCELED");
            holder.statusImg.setBackgroundResource(R.drawable.step_six);
            holder.tvStatus_Delivered.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvStatus_Ordered.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Pickup.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Ready.setTypeface(null,Typeface.NORMAL);
            holder.tvStatus_Confirmed.setTypeface(null,Typeface.NORMAL);
        }



        // A fresh listener replaces the old one on each bind; it captures this call's final
        // position, so the click opens the order this row was last bound to.
        holder.rlOrder_Detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityNormalOrderDetails.class);
                // The detail screen gets the order's id, not the display order number shown in the
                // row.
                intent.putExtra("order_id", getOrderHistoryDataSetterGetters.get(position).getId());
                mContext.startActivity(intent);
            }
        });

        // Only turning the switch on opens the prompt; turning it off does nothing, so the switch
        // is turned off here, before this row's listener is set, and a recycled row does not keep
        // a checked switch from another order.
        holder.mSwitch.setChecked(false);
        holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the switch directly; inside this callback it holds the same value as
                // isChecked, so unchecking never opens the prompt.
                if(holder.mSwitch.isChecked()){
                    // The dialog uses the adapter's context, so that context must be an activity
                    // for the dialog to show.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext,R.style.AppCompatAlertDialogStyle);
                    // Not cancelable, so the prompt closes only through Yes or No.
                    builder.setMessage("Do you want these medicines as a auto-refill order?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {

                                    JSONObject mJsonObject = new JSONObject();
                                    try {
                                        // The loader is shown before the body is built; if a put
                                        // fails, the stack trace is printed and the request still
                                        // goes out with the fields set so far.
                                        dialog_loader = new ProgressDialog(mContext);
                                        dialog_loader.setMessage("please wait");
                                        dialog_loader.setCancelable(false);
                                        dialog_loader.show();
                                        mJsonObject.put("orderid", getOrderHistoryDataSetterGetters.get(position).getId());
                                        // Missing email or auth id in the preferences are sent as
                                        // empty strings.
                                        mJsonObject.put("email", preferences.getString(Utilities.KEY_EMAIL,""));
                                        mJsonObject.put("auth_id", preferences.getString(Utilities.AUTH_ID,""));
                                        mJsonObject.put("media", "json");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // A new request queue is made on each Yes press and stored in
                                    // the static field on the app class before the request is
                                    // added to it.
                                    AnalyticsApp.mRequestQueue = Volley.newRequestQueue(mContext);
                                    // Posts the JSON body to this-order-details.php under the base
                                    // URL from Utilities.
                                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utilities.URL + "this-order-details.php", mJsonObject, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            // The loader is dismissed before parsing, so it closes
                                            // on every delivered response, successful or not.
                                            dialog_loader.dismiss();
                                            Gson gson = new Gson();
                                            orderDetailsMasterGetterSetter = gson.fromJson(response.toString(), OrderDetailsMasterGetterSetter.class);
                                            // Success is a case-insensitive match on the response
                                            // field; any other value shows the server's message in
                                            // a long toast and leaves the cart untouched.
                                            if (orderDetailsMasterGetterSetter.getResponse().equalsIgnoreCase("success")) {
                                                // Copy the ordered items into the local cart
                                                for (int i = 0; i <orderDetailsMasterGetterSetter.getData().getItems().size(); i++) {
                                                    String brandName;
                                                    int quantity;
                                                    // A missing brand name also forces the quantity to
                                                    // 1; items with a brand keep the server's quantity.
                                                    if (orderDetailsMasterGetterSetter.getData().getItems().get(i).getBrandName()== null) {
                                                        brandName = "";
                                                        quantity = 1;
                                                    }else{
                                                        brandName = orderDetailsMasterGetterSetter.getData().getItems().get(i).getBrandName().toString();
                                                        quantity = orderDetailsMasterGetterSetter.getData().getItems().get(i).getQuantity();
                                                    }
                                                    // Each item is written with its product id, display
                                                    // name, brand, packaging, the same quantity for both
                                                    // count arguments, and the stored email.
                                                    sqlite.getCartUpdates(orderDetailsMasterGetterSetter.getData().getItems().get(i).getProductId(),
                                                            orderDetailsMasterGetterSetter.getData().getItems().get(i).getDisplayName(),
                                                            brandName,
                                                            orderDetailsMasterGetterSetter.getData().getItems().get(i).getUnitPackaging(),
                                                            quantity,quantity,preferences.getString(Utilities.KEY_EMAIL,""));

                                                }

                                                // commit writes synchronously, so the order type is
                                                // stored before the cart activity starts.
                                                editor.putString(Utilities.ORDER_TYPE,"search_order");
                                                editor.commit();
                                                Intent intent = new Intent(mContext, CartActivity.class);
                                                // The fromRefill extra marks that the cart was
                                                // opened from this reorder path.
                                                intent.putExtra("fromRefill",true);
                                                mContext.startActivity(intent);

                                            } else {
                                                Toast.makeText(mContext, " " + orderDetailsMasterGetterSetter.getMsg().toString(), Toast.LENGTH_LONG).show();

                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // On failure the loader is dismissed and nothing is
                                            // shown to the user; a console line is printed only
                                            // when the error carries a network response.
                                            dialog_loader.dismiss();
                                            if (error != null) {
                                                if (error.networkResponse != null)
                                                System.out.println("Error in volley response");
                                            }
                                        }
                                    });

                                    // Uses Volley's default timeout, retry count and backoff
                                    // multiplier.
                                    request.setRetryPolicy(new DefaultRetryPolicy(
                                            DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                    // Adding request to request queue
                                    AnalyticsApp.mRequestQueue.add(request);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Setting the switch back off fires the listener again with
                                    // the switch unchecked, which the check above ignores, so no
                                    // second prompt opens.
                                    holder.mSwitch.setChecked(false);
                                }
                            });
                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        return rawView;
    }

    /**
     * Caches the row's views so lookups run only when a row is first inflated; getView reads and
     * writes these fields on every bind.
     */
    public class MyHolder {
        TextView tvMedShopName, tvOrderNo, tvPlacedDate, tvStatus_Ordered, tvStatus_Delivered, tvStatus_Confirmed, tvStatus_Ready, tvAmount_Save,
                tvStatus_Pickup, tvStatus_Schedule;

        public ImageView statusImg;
        RelativeLayout rlOrder_Detail;
        public SwitchCompat mSwitch;
    }
}
