/*
 * Shows recurring-order reminders in a list whose rows can open a detail screen, ask the server to
 * place the order, or drop the reminder locally. Every path that removes a row first holds it in
 * selectedOrder, then deletes it from the MedsSqlite table by id, removes it from recurlist and
 * refreshes the adapter, so the table, the list and the screen stay in step. Server replies arrive
 * through setResponse because init registers the activity with AddResponseMaker. Detail-screen
 * results arrive through onActivityResult. recurlist comes from the launching intent and is the
 * adapter's only data source.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;

import java.util.ArrayList;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists recurring-order reminders passed in the "recurlist" extra and lets the user view, confirm
 * or delete each one. The row last acted on is kept in selectedOrder so result callbacks know which
 * order to drop.
 */
public class ActivityNotification extends AppActivity implements
        JsonVolleyResponser {
    /**
     * Reads recurlist directly for every row, so each change to that list must be followed by
     * notifyDataSetChanged or the ListView keeps showing stale rows.
     */
    private RecurlistAdapter adapter;
    private ArrayList<NormalOrderDataSetterGetter> recurlist;
    private ImageView backButton;
    private ListView recurListView;
    /**
     * Set by the view, confirm and delete clicks. setResponse and onActivityResult act on whatever
     * it holds when they run, so the latest click decides which order a later reply or result
     * removes.
     */
    private NormalOrderDataSetterGetter selectedOrder = null;
    private MedsSqlite sqlite;
    private SharedPreferences preferences;
    /**
     * Name of the preferences file that holds the email and auth_id sent with each confirm
     * request.
     */
    private String PREF="Meds";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        init();
    }

    private void init() {
        preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
        sqlite = new MedsSqlite(getApplicationContext(), MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        // Unchecked cast: the caller must put an ArrayList of NormalOrderDataSetterGetter under
        // "recurlist", and the adapter reads this same list for every row.
        recurlist = (ArrayList<NormalOrderDataSetterGetter>) getIntent()
                .getSerializableExtra("recurlist");
        backButton = (ImageView) findViewById(R.id.img_recur_order);
        recurListView = (ListView) findViewById(R.id.lv_recur_order);
        adapter = new RecurlistAdapter();
        recurListView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Hands this JsonVolleyResponser to AppActivity, which is how setResponse and
        // setErrorResponse below receive the reply to a confirm request.
        AddResponseMaker(this);
    }



    @Override
    public void setResponse(JSONObject object) throws JSONException {
        // Matches "success" anywhere in the JSON text, not just in one field. Only then does the
        // confirmed order leave the local database, the list and the view.
        if (object.toString().contains("success")) {
            sqlite.deleteRecurOrder(selectedOrder.getId());
            recurlist.remove(selectedOrder);
            adapter.notifyDataSetChanged();
        }
        // Runs for every reply, placed or not. If the reply has no "msg" key, getString throws a
        // JSONException out of setResponse.
        Toast.makeText(ActivityNotification.this, object.getString("msg"),
                Toast.LENGTH_SHORT).show();

    }

    /**
     * Network failures are ignored here: no toast appears and the selected order stays in the list
     * and the table.
     */
    @Override
    public void setErrorResponse(VolleyError error) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so only a result code of 12 from the detail
        // screen changes the list. Example: with three reminders, viewing the second and getting
        // back 12 deletes that row and leaves two.
        switch (resultCode) {
            case 12:
                // If no reminders are left, the screen closes instead of deleting. Otherwise the
                // order stored by the last view click is the one removed.
                if (recurlist.isEmpty()) {
                    finish();
                } else {
                    sqlite.deleteRecurOrder(selectedOrder.getId());
                    recurlist.remove(selectedOrder);
                    adapter.notifyDataSetChanged();
                }
            // Case 12 falls through to here, which only breaks.
            default:
                break;
        }
    }

    class RecurlistAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recurlist.size();
        }

        @Override
        public Object getItem(int position) {
            return recurlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so a row's id shifts once an earlier row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up child views only for a new row. Recycled rows reuse the
            // ViewHolder kept in the view's tag.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.recur_order_layout,
                        parent, false);
                holder = new ViewHolder();
                holder.recurstatus = (TextView) convertView
                        .findViewById(R.id.recurstatus);
                holder.delete = convertView.findViewById(R.id.deleterecur);
                holder.vieworder = convertView.findViewById(R.id.letsvieworder);
                holder.confirmorder = convertView.findViewById(R.id.lets_conform);
                // delete and ad_delete_tv both point at the same deleterecur view. Only
                // ad_delete_tv gets a listener.
                holder.ad_delete_tv = convertView.findViewById(R.id.deleterecur);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.recurstatus.setText(recurlist.get(position).getMsg());
            // Listeners are set again on every bind because a recycled row may now show another
            // position, which each listener captures as the final parameter.
            holder.vieworder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedOrder = recurlist.get(position);
                    Intent intent = new Intent(ActivityNotification.this,
                            RecurOrderDetailActivity.class);
                    // The detail screen receives the whole order object, plus fromview set to
                    // true.
                    intent.putExtra("recurorderhistory", recurlist.get(position));
                    intent.putExtra("fromview", true);
                    startActivityForResult(intent, 12);
                }
            });
            holder.confirmorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectedOrder = recurlist.get(position);
                        param = new JSONObject();
                        // The item leaves the list in setResponse, once the server has placed the
                        // order, so a refused or failed request keeps it shown.
                        param.put("id", selectedOrder.getId());
                        param.put("next_date", selectedOrder.getNext_date());
                        param.put("email",
                        preferences.getString(Utilities.KEY_EMAIL, ""));
                        param.put("auth_id",
                                preferences.getString("auth_id", ""));
                        param.put("media", "json");
                        makejsonObjRequest(null, Utilities.URL
                                + "place-recur-order.php");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.ad_delete_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the reminder from the local table and the list with no server call.
                    // If this empties the list, a toast says so, but the screen stays open, unlike
                    // the result path in onActivityResult.
                    selectedOrder = recurlist.get(position);
                    if (recurlist.size() > 0) {
                        sqlite.deleteRecurOrder(recurlist.get(position).getId());
                        recurlist.remove(selectedOrder);
                        notifyDataSetChanged();
                        if (recurlist.size() <= 0) {
                            Toast.makeText(ActivityNotification.this,
                                    "No recur order found...!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            return convertView;

        }

        class ViewHolder {
            private TextView recurstatus;
            private View delete, vieworder, confirmorder, ad_delete_tv;
        }

    }

}
