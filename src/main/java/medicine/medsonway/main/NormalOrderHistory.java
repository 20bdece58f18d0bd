/*
 * Shows the signed-in user's normal order history as an infinitely scrolling list, fetched page by
 * page from get-order-list.php. init sends page 1 when the view is created, and the list's scroll
 * listener calls loadOrderData for each later page. Both fill the inherited param object and then
 * call makejsonObjRequest, and replies come back through setResponse or setErrorResponse because
 * the fragment registers itself with AddResponseMaker. setResponse appends each page to resultold,
 * which the adapter shares, and setNormalOrderAdapter uses pageLoadBlocked to decide whether
 * another page may be requested. A reply reporting invalid authentication ends the login session
 * and returns to the splash screen.
 */
package medicine.medsonway.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.framework.AppFragment;
import com.app.framework.JsonVolleyResponser;
import com.google.gson.Gson;

import java.util.ArrayList;

import medicine.medsonway.R;
import medicine.medsonway.adapters.OrderHistoryAdapter;
import medicine.medsonway.businessobjects.NormalOrderTypeDataSetterGetter;
import medicine.medsonway.businessobjects.NormalOrderTypeMasterSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalOrderHistory extends AppFragment implements View.OnClickListener, JsonVolleyResponser {

    /* Global declarations */
    private View view, waited, waitedprogressbar, progressBar_bottom;
    /**
     * Opened in init from the "Meds" file; it holds the email and auth_id sent with every request
     * and the loginSession flag that is cleared on an authentication failure.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private TextView no_data;
    private String PREF = "Meds";
    private boolean normaloading;
    /**
     * Last page requested. The constructor sets it to 1 and loadOrderData raises it before each
     * further request, so it never goes back down within one fragment instance.
     */
    private int page;
    private String useremail, type;


    private ListView orderlist;
    private OrderHistoryAdapter adapter;
    /**
     * True while a page request is pending, or once a short page has shown there is nothing more;
     * only setNormalOrderAdapter sets it back to false.
     */
    private boolean pageLoadBlocked = false;
    /**
     * All orders loaded so far, in page order. The adapter is built on this same list, so
     * appending here and calling notifyDataSetChanged updates the view.
     */
    private ArrayList<NormalOrderTypeDataSetterGetter> resultold;
    /**
     * Parsed reply for the latest page; setNormalOrderAdapter reads its data size to decide
     * whether more pages may follow.
     */
    private NormalOrderTypeMasterSetterGetter mNormalOrderTypeMasterSetterGetter;

    /**
     * Starting at 1 lets init send the first page and lets loadOrderData step to 2, 3 and so on.
     */
    public NormalOrderHistory() {
        page = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_normal_order_history, container, false);
        init();
        return view;
    }

    private void init() {
        try {

            preferences = getActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE);

            orderlist = (ListView) view.findViewById(R.id.order_list);
            progressBar_bottom = view.findViewById(R.id.progressBar_bottom);
            resultold = new ArrayList<>();

            no_data = (TextView) view.findViewById(R.id.no_data);
            waitedprogressbar = view.findViewById(R.id.waitedprogressBar);
            waited = view.findViewById(R.id.waited);

            useremail = preferences.getString(Utilities.KEY_EMAIL, null);

            /* set custom response maker */
            AddResponseMaker(this);

            // Infinite scroll. onScroll fires often while scrolling, so pageLoadBlocked is what
            // keeps this to one request per page.
            orderlist.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    /**check listview scroll end item for next loader*/
                    if (orderlist.getAdapter() != null && orderlist.getAdapter().getCount() != 0) {
                        /** load more data */
                        if (visibleItemCount + firstVisibleItem + 2 >= totalItemCount && !pageLoadBlocked) {
                            try {
                                // Blocked before the request is sent, so the onScroll calls that
                                // keep arriving while it is pending do not ask for the same page
                                // again.
                                pageLoadBlocked = true;
                                loadOrderData();
                            } catch (Exception e) {
                                Log.e(MyOrderActivity.class.getName(), e.getMessage(), e);
                            }
                        }
                    }
                }
            });

            type = "normal";

            // Page 1 request. The fields match those loadOrderData sends, with email and auth_id
            // read fresh from preferences.
            param = new JSONObject();
            param.put("type", type);
            param.put("page", page);
            param.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
            param.put("auth_id", preferences.getString("auth_id", ""));
            param.put("media", "json");

            normaloading = true;
            Log.e("get order request -->", "type " + type + ", page " + page);

            // With no network only the dialog is shown and no request is made; the adapter then
            // stays unset, so scrolling cannot load any page either.
            if (!ConnectionDetector.networkStatus(getActivity())) {
                ConnectionDetector.displayNoNetworkDialog(getActivity());
            } else {
                /* initialize custom response finder */
                makejsonObjRequest(NormalOrderHistory.class, Utilities.URL + "get-order-list.php");
            }

        } catch (Exception e) {
            Log.e(MyOrderActivity.class.getName(), e.getMessage(), e);
        }
    }

    /**
     * Requests the next page: it shows the bottom spinner, which setResponse hides when the page
     * arrives while the list is visible, then reuses param with the page number raised by one.
     */
    private void loadOrderData() throws JSONException {

        progressBar_bottom.setVisibility(View.VISIBLE);
        page++;

        type = "normal";

        param.put("type", type);
        param.put("page", page);
        param.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
        param.put("auth_id", preferences.getString("auth_id", ""));
        param.put("media", "json");

        Log.e("get order request -->", "type " + type + ", page " + page);

        makejsonObjRequest(NormalOrderHistory.class, Utilities.URL + "get-order-list.php");
    }


    @Override
    public void onClick(View view) {
    }


    @Override
    public void setResponse(JSONObject response) throws JSONException {
        Log.e("Normal order -->", "" + response.toString());
        // Compares the server's msg text ignoring case only; a reply without msg makes getString
        // throw JSONException out of setResponse.
        if (response.getString("msg").equalsIgnoreCase("Invalid authenticatation.")) {
            // Clears loginSession, opens the splash screen and finishes the host activity, so the
            // user must log in again; the email is removed in a second commit.
            editor = preferences.edit();
            editor.putBoolean("loginSession", false);
            editor.commit();
            startActivity(new Intent(getActivity(), SplashScreen.class));
            editor.putString(Utilities.KEY_EMAIL, null);
            editor.commit();
            getActivity().finish();

        } else {
            mNormalOrderTypeMasterSetterGetter = new Gson().fromJson(response.toString(), NormalOrderTypeMasterSetterGetter.class);

            // Only a success reply adds rows; any other reply adds none but still runs the display
            // logic below.
            if (mNormalOrderTypeMasterSetterGetter.getResponse().equalsIgnoreCase("success")) {
                resultold.addAll(mNormalOrderTypeMasterSetterGetter.getData());
            }

            // Nothing has been loaded so far, so the list is hidden and the waiting area shows the
            // no-data text in place of its spinner.
            if (resultold.isEmpty()) {
                orderlist.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                waited.setVisibility(View.VISIBLE);
                waitedprogressbar.setVisibility(View.GONE);
                no_data.setText("No Records Found");
            } else {
                // If the list is still hidden, it is shown in place of the waiting area and the
                // no-data text; otherwise only the bottom spinner from loadOrderData is hidden.
                if (orderlist.getVisibility() == View.GONE) {
                    orderlist.setVisibility(View.VISIBLE);
                    waited.setVisibility(View.GONE);
                    no_data.setVisibility(View.GONE);
                } else {
                    progressBar_bottom.setVisibility(View.GONE);
                }

                setNormalOrderAdapter();
            }
        }
    }

    private void setNormalOrderAdapter() {
        // A page with fewer than 10 rows is treated as the last one and keeps scroll loading
        // blocked. A page of exactly 10 reopens it, so one more request is made even if no rows
        // follow.
        if (mNormalOrderTypeMasterSetterGetter.getData().size() < 10) {
            pageLoadBlocked = true;
        } else {
            pageLoadBlocked = false;
        }

        // The adapter is created only once, over resultold; later pages only notify it, which
        // keeps the list's scroll position instead of resetting it as setAdapter would.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new OrderHistoryAdapter(getActivity(), resultold);
            orderlist.setAdapter(adapter);
        }
    }

    @Override
    public void setErrorResponse(VolleyError error) {
        Log.e("Error Response", "" + error);
        if (error instanceof TimeoutError) {
            // The dialog cannot be cancelled, so its OK button is the only way out: it finishes
            // the host activity and starts it again with the same launch intent.
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog);
            TextView text = (TextView) dialog.findViewById(R.id.errorMsg);
            dialog.setCancelable(false);
            text.setText("It Seems Your Internet Speed Is Slow..\nPlease Check Your Internet Connection..");
            Button button = (Button) dialog.findViewById(R.id.btn_ok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    startActivity(getActivity().getIntent());
                }
            });
            dialog.show();


        } else if (error instanceof NoConnectionError) {
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog);
            TextView text = (TextView) dialog.findViewById(R.id.errorMsg);
            dialog.setCancelable(false);
            text.setText("No Internet Connection Found. \n Check Your Connection.");
            Button button = (Button) dialog.findViewById(R.id.btn_ok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    startActivity(getActivity().getIntent());
                }
            });
            dialog.show();

        } else if (error instanceof NetworkError) {
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog);
            TextView text = (TextView) dialog.findViewById(R.id.errorMsg);
            dialog.setCancelable(false);
            text.setText("No Internet Connection Found. \n Check Your Connection.");
            Button button = (Button) dialog.findViewById(R.id.btn_ok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    startActivity(getActivity().getIntent());
                }
            });
            dialog.show();

        } else if (error instanceof ServerError) {
            // Only this dialog swaps its image for the failed drawable.
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog);
            ImageView img = (ImageView) dialog.findViewById(R.id.image);
            img.setImageResource(R.drawable.failed);
            TextView text = (TextView) dialog.findViewById(R.id.errorMsg);
            dialog.setCancelable(false);
            text.setText("Server Under Maintenance... \n Please Try After Sometime...");
            Button button = (Button) dialog.findViewById(R.id.btn_ok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    startActivity(getActivity().getIntent());
                }
            });
            dialog.show();
        }
    }

}
