/*
 * Shows the recurring-order reminders passed in the "recurlist" extra and lets the user open one
 * in RecurOrderDetailActivity or ask the server to place it. Each row's delete control is hidden,
 * so the only way a row is removed is a confirm reply whose text contains "success". setResponse
 * then deletes the order held in selectedOrder from MedsSqlite and recurlist and refreshes the
 * adapter. An empty list shows a toast and leaves the ListView without an adapter.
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

public class Activity_Recur_Notification extends AppActivity implements
        JsonVolleyResponser {
    private RecurlistAdapter adapter;
    /**
     * Deserialized from the launching intent. The adapter reads it for every row, and setResponse
     * removes from it.
     */
    private ArrayList<NormalOrderDataSetterGetter> recurlist;
    private ImageView backButton;
    private ListView recurListView;
    /**
     * Set by the view and confirm clicks. setResponse removes whichever order it holds when the
     * reply arrives.
     */
    private NormalOrderDataSetterGetter selectedOrder = null;
    private MedsSqlite sqlite;
    private SharedPreferences preferences;
    private String PREF = "Meds";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Hands this JsonVolleyResponser to AppActivity so the reply to a confirm request reaches
        // setResponse.
        AddResponseMaker(this);
        initialization();
    }

    private void initialization() {
        preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
        sqlite = new MedsSqlite(getApplicationContext(), MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        // Unchecked cast: the caller must put an ArrayList of NormalOrderDataSetterGetter under
        // "recurlist".
        recurlist = (ArrayList<NormalOrderDataSetterGetter>) getIntent()
                .getSerializableExtra("recurlist");
        backButton = (ImageView) findViewById(R.id.img_recur_order);
        recurListView = (ListView) findViewById(R.id.lv_recur_order);
        // With no reminders, only a toast appears and adapter stays null. The screen stays open
        // until back is pressed.
        if (recurlist.size() == 0) {
            Toast.makeText(Activity_Recur_Notification.this, "No notification.",Toast.LENGTH_SHORT).show();
        } else {
            adapter = new RecurlistAdapter();
            recurListView.setAdapter(adapter);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void setResponse(JSONObject object) throws JSONException {
        // Only a placed order leaves the local database and the list; any other reply keeps both.
        if (object.toString().contains("success")) {
            sqlite.deleteRecurOrder(selectedOrder.getId());
            recurlist.remove(selectedOrder);
            adapter.notifyDataSetChanged();
        }
        // The reply's "msg" is shown whether or not the order was placed. A reply without "msg"
        // makes getString throw a JSONException.
        Toast.makeText(Activity_Recur_Notification.this, object.getString("msg"), Toast.LENGTH_SHORT).show();

    }

    /**
     * Network errors are dropped silently, leaving the list and the local table as they were.
     */
    @Override
    public void setErrorResponse(VolleyError error) {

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up child views only for a new row. Recycled rows reuse the
            // ViewHolder kept in the tag.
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
                // delete and ad_delete_tv both refer to the deleterecur view.
                holder.ad_delete_tv = convertView.findViewById(R.id.deleterecur);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Hidden on every bind, recycled rows included, and never given a listener, so no row
            // can be deleted locally from this screen.
            holder.ad_delete_tv.setVisibility(View.GONE);
            holder.recurstatus.setText(recurlist.get(position).getMsg());
            // Listeners are set again on each bind so a click uses this call's position, not the
            // one a recycled row last showed.
            holder.vieworder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedOrder = recurlist.get(position);
                    Intent intent = new Intent(Activity_Recur_Notification.this,
                            RecurOrderDetailActivity.class);
                    intent.putExtra("recurorderhistory", recurlist.get(position));
                    intent.putExtra("fromview", true);
                    // This class has no onActivityResult override, so whatever the detail screen
                    // returns does not remove the row here.
                    startActivityForResult(intent, 12);
                }
            });
            holder.confirmorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectedOrder = recurlist.get(position);
                        // The local row and the list entry go in setResponse, once the server has
                        // placed the order.
                        param = new JSONObject();
                        param.put("id", selectedOrder.getId());
                        param.put("next_date", selectedOrder.getNext_date());
                        param.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                        param.put("auth_id", preferences.getString("auth_id", ""));
                        param.put("media", "json");
                        makejsonObjRequest(null, Utilities.URL + "place-recur-order.php");
                    } catch (JSONException e) {
                        e.printStackTrace();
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
