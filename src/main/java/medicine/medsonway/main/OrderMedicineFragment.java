/*
 * Home screen fragment that offers search and reorder buttons and a card for the user's pending
 * recurring-order reminders. onResume reloads the reminders for the stored email from MedsSqlite
 * into recurlist and shows the one at index cnt as selectedOrder. The card's view, confirm and
 * delete actions each remove that reminder and move the card on to the next, hiding it when none
 * are left. Confirming goes through the server and finishes in onResponse, viewing goes through
 * RecurOrderDetailActivity and finishes in onActivityResult, and deleting happens only locally. A
 * "notlogin" launch extra hides the card and sends search and reorder to registration.
 */
package medicine.medsonway.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.framework.VollyManager;
import com.app.framework.VollyNetworkManager;

import java.util.ArrayList;

import medicine.medsonway.R;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class OrderMedicineFragment extends Fragment implements View.OnClickListener, VollyManager {

    /* Global declaration */
    private View view, location, searchLL, seeall, reorderLL, adapterlist, msg_vw, ad_delete_tv, confirm_order;
    private TextView welcometext, recurmsg;
    private Fragment fragment;
    private FragmentManager fragmentManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String PREF = "Meds", email;
    /**
     * True when the host activity was launched with the notlogin extra; it hides the reminder card
     * and sends the search and reorder buttons to registration.
     */
    private boolean flag;
    /**
     * Index of the reminder shown on the card. Nothing in this fragment changes it, so the card
     * always shows the first remaining reminder.
     */
    private int cnt = 0;

    private MedsSqlite sqlite;
    /**
     * Reminders for the current email, reloaded from the database in each onResume; the card
     * actions remove items from it directly.
     */
    private ArrayList<NormalOrderDataSetterGetter> recurlist;
    /**
     * Reminder shown on the card. The view, confirm and delete actions all act on it, and it is
     * replaced after each removal.
     */
    private NormalOrderDataSetterGetter selectedOrder;

    public OrderMedicineFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_medicine, container, false);
        init();
        return view;
    }

    private void init() {
        fragment = null;
        fragmentManager = getActivity().getFragmentManager();
        // Opens the local database whose recurring table the landing screen's refill sync fills.
        sqlite = new MedsSqlite(getActivity(), MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);

        preferences = getActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Copies the stored loginSession flag into the static Utilities.isLoginSession each time
        // the view is built.
        Utilities.isLoginSession = preferences.getBoolean("loginSession", false);

        flag = getActivity().getIntent().getBooleanExtra("notlogin", false);

        welcometext = (TextView) view.findViewById(R.id.welcome_text);

        searchLL = view.findViewById(R.id.searchLL);
        seeall = view.findViewById(R.id.seeall);
        reorderLL = view.findViewById(R.id.reorderLL);
        location = view.findViewById(R.id.location);
        location.setOnClickListener(this);
        searchLL.setOnClickListener(this);
        seeall.setOnClickListener(this);
        reorderLL.setOnClickListener(this);
        adapterlist = view.findViewById(R.id.adapterview);

        recurmsg = (TextView) adapterlist.findViewById(R.id.ad_name_tv);
        ad_delete_tv = adapterlist.findViewById(R.id.ad_delete_tv);
        msg_vw = adapterlist.findViewById(R.id.ad_address_tv);
        confirm_order = adapterlist.findViewById(R.id.confirm_order);

        // Opens the detail screen for the card's reminder with request code 12; onActivityResult
        // then checks for result code 12 from it.
        msg_vw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecurOrderDetailActivity.class);
                intent.putExtra("recurorderhistory", selectedOrder);
                intent.putExtra("fromview", true);
                startActivityForResult(intent, 12);
            }
        });

        // Places the displayed recurring order. The local row is deleted once the server has
        // placed it, so it stays when the request fails.
        confirm_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The reply arrives in onResponse or onErrorResponse, which this fragment
                    // implements as the VollyManager for the request.
                    JSONObject param = new JSONObject();
                    param.put("id", selectedOrder.getId());
                    param.put("next_date", selectedOrder.getNext_date());
                    param.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                    param.put("auth_id", preferences.getString("auth_id", ""));
                    param.put("media", "json");

                    new VollyNetworkManager(OrderMedicineFragment.this, param, Utilities.URL + "place-recur-order.php").makeJsonObjReq();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Discards the reminder without contacting the server. It leaves both the list and the
        // database, and the card falls back to the first remaining reminder or is hidden when none
        // remain.
        ad_delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                recurlist.remove(selectedOrder);
                sqlite.deleteRecurOrder(selectedOrder.getId());
                if (recurlist.isEmpty()) {
                    adapterlist.setVisibility(View.INVISIBLE);
                    seeall.setVisibility(View.INVISIBLE);
                    recurlist.clear();
                } else {
                    // With one reminder left, see-all has nothing more to list, so the link is
                    // hidden.
                    if (recurlist.size() == 1) {
                        seeall.setVisibility(View.INVISIBLE);
                        selectedOrder = recurlist.get(cnt);
                        recurmsg.setText(selectedOrder.getMsg());
                    } else {
                        selectedOrder = recurlist.get(cnt);
                        recurmsg.setText(selectedOrder.getMsg());
                    }
                }

            }
        });

    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        // Rereads the reminders every time the fragment resumes, so the card matches the database
        // whenever the user comes back to this screen.
        super.onResume();
        email = preferences.getString(Utilities.KEY_EMAIL, "");
        recurlist = sqlite.getRecurDtails(email);
        // An empty list or a notlogin launch hides both the card and the see-all link.
        if (recurlist.isEmpty() || flag) {
            seeall.setVisibility(View.INVISIBLE);
            adapterlist.setVisibility(View.INVISIBLE);
        } else {
            adapterlist.setVisibility(View.VISIBLE);
            // See-all is offered only when there are at least two reminders.
            if (recurlist.size() == 1) {
                seeall.setVisibility(View.INVISIBLE);
                selectedOrder = recurlist.get(cnt);
                recurmsg.setText(selectedOrder.getMsg());
            } else {
                seeall.setVisibility(View.VISIBLE);
                selectedOrder = recurlist.get(cnt);
                recurmsg.setText(selectedOrder.getMsg());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location:
                Toast.makeText(getActivity(), "At this time, MedsOnway delivers only in Pune. We are planning to expand to other cities. Stay tuned.", Toast.LENGTH_LONG).show();
                break;
            case R.id.searchLL:
                // Users who opened the app without logging in are sent to registration instead;
                // the break skips the normal screen.
                if (flag) {
                    Toast.makeText(getActivity(), "You must be Signup First", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), RegistrationActivity.class));
                    break;
                }
                startActivity(new Intent(getActivity(), SelectTypeActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            case R.id.reorderLL:
                if (flag) {
                    Toast.makeText(getActivity(), "You must be Signup First", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), RegistrationActivity.class));
                    break;
                }
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            case R.id.seeall:
                Intent intent = new Intent(getActivity(), ActivityNotification.class);
                // Passes the whole in-memory list, including any removals made on this screen
                // since the last onResume.
                intent.putExtra("recurlist", recurlist);
                startActivity(intent);
                break;
        }
    }

    /** The place-recur-order request failed: the reminder stays on the card and in the database. */
    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Result of place-recur-order. On success the placed reminder leaves the database and the
     * in-memory list and the card moves on. The server's "msg" is shown in every case.
     */
    @Override
    public void onResponse(JSONObject response) {
        try {
            // A reply missing response or msg throws JSONException, which is only printed, so no
            // toast is shown.
            if (response.getString("response").equalsIgnoreCase("success")) {
                sqlite.deleteRecurOrder(selectedOrder.getId());
                recurlist.remove(selectedOrder);
                if (recurlist.isEmpty()) {
                    adapterlist.setVisibility(View.INVISIBLE);
                    seeall.setVisibility(View.INVISIBLE);
                    recurlist.clear();
                } else {
                    if (recurlist.size() == 1) {
                        seeall.setVisibility(View.INVISIBLE);
                        selectedOrder = recurlist.get(cnt);
                        recurmsg.setText(selectedOrder.getMsg());
                    } else {
                        sqlite.deleteRecurOrder(selectedOrder.getId());
                        selectedOrder = recurlist.get(cnt);
                        recurmsg.setText(selectedOrder.getMsg());
                    }
                }
            }
            Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 12 from the detail screen marks the reminder as handled. Only the in-memory
        // list changes here; this fragment does not delete the database row.
        if (resultCode == 12) {
            recurlist.remove(selectedOrder);
            if (recurlist.isEmpty()) {
                adapterlist.setVisibility(View.INVISIBLE);
                seeall.setVisibility(View.INVISIBLE);
                recurlist.clear();
            } else {
                if (recurlist.size() == 1) {
                    seeall.setVisibility(View.INVISIBLE);
                    selectedOrder = recurlist.get(cnt);
                    recurmsg.setText(selectedOrder.getMsg());
                } else {
                    selectedOrder = recurlist.get(cnt);
                    recurmsg.setText(selectedOrder.getMsg());
                }
            }
        }
    }
}
