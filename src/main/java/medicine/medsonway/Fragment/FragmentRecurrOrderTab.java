/*
 * Shows the user's recurring orders in a list that loads ten rows per page as the user scrolls.
 * onCreateView finds the views, hooks up a scroll listener and asks for page 1 through
 * GetRecurrOrderDetails; the scroll listener calls loadOrderData for each later page. Both methods
 * fill the inherited jsonObjectParam and call makejsonObjRequest. setResponse appends each
 * successful page to resultold and refreshes the adapter, and setErrorResponse rolls back a failed
 * later page. pageNumber and pageLoadBlocked are shared by all of these and together decide
 * whether another page may be requested.
 */
package medicine.medsonway.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import medicine.medsonway.Adapter.FragmentRecurrOrderAdapter;
import medicine.medsonway.BusinessObject.GetRecurOrderDataSetterGetter;
import medicine.medsonway.BusinessObject.GetRecurOrderMasterGetterSetter;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppFragment;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRecurrOrderTab extends AppFragment {

    private View myFragmentView;
    private TextView tv_NoSubFound;
    private ListView lvRecurrOrderList;
    private FragmentRecurrOrderAdapter fragmentRecurrOrderAdapter;
    private GetRecurOrderMasterGetterSetter mgetRecurOrderMasterGetterSetter;
    private ProgressBar mProgressBar;
    private String type;
    private SharedPreferences preferences;
    private View progressBar_bottom;
    /**
     * Page number sent to the server, starting at 1; each scroll-triggered load raises it before
     * sending.
     */
    private int pageNumber = 1;
    /**
     * True while a page request is in flight, or after a short page has marked the end of the
     * list; onScroll loads only while it is false.
     */
    private  boolean pageLoadBlocked = false;
    /**
     * Holds every order received so far, across all pages; the adapter is created over this list.
     */
    private ArrayList<GetRecurOrderDataSetterGetter> resultold;
    Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        myFragmentView = inflater.inflate(R.layout.fragment_recurr_order_tab, container, false);
        preferences = getActivity().getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        context = myFragmentView.getContext();
        resultold = new ArrayList<>();
        tv_NoSubFound = (TextView) myFragmentView.findViewById(R.id.tv_no_sub_found);
        lvRecurrOrderList = (ListView) myFragmentView.findViewById(R.id.recurr_order_list);
        mProgressBar = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);
        progressBar_bottom = myFragmentView.findViewById(R.id.progressBar_bottom);

        lvRecurrOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The listener also fires during layout, before the first reply has set an
                // adapter, so paging waits for the first page to arrive.
                if(lvRecurrOrderList.getAdapter() == null)
                    return;

                if(lvRecurrOrderList.getAdapter().getCount() == 0)
                    return;

                // Fires when the last visible row is within two of the end. For example, with
                // firstVisibleItem 5 and visibleItemCount 4, lastInScreen is 9, and with
                // totalItemCount 11 the test 9 + 2 >= 11 passes.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen + 2 >= totalItemCount) && (!pageLoadBlocked)) {
                    // we load data
                    try {
                        // Set before the request so that the many onScroll calls during the same
                        // fling don't ask for the same page again.
                        pageLoadBlocked = true;
                        loadOrderData();
                    } catch (Exception e) {
                        Log.e("", e.getMessage(), e);
                    }
                }
            }
        });

        GetRecurrOrderDetails();
        return myFragmentView;
    }

    private void loadOrderData() {
        progressBar_bottom.setVisibility(View.VISIBLE);
        // The increment happens before the request; setErrorResponse takes it back if the
        // request fails.
        pageNumber += 1;
        type = "recur";
        try {
            // Writes into the object that GetRecurrOrderDetails created, so only the page value
            // actually changes; the other keys are rewritten with the same values.
            jsonObjectParam.put("type", type);
            jsonObjectParam.put("page", pageNumber);
            jsonObjectParam.put("media", "json");
            jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
            jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
            makejsonObjRequest(FragmentInformationTab.class, Utilities.URL + "get-order-list.php");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void GetRecurrOrderDetails() {
        // With no network only a dialog is shown and no request is sent, so no adapter is ever set
        // and scrolling never pages.
        if (!ConnectionDetector.networkStatus(getActivity()))
            ConnectionDetector.displayNoNetworkDialog(getActivity());
        else {
            try {
                type = "recur";
                mProgressBar.setVisibility(View.VISIBLE);
                tv_NoSubFound.setVisibility(View.VISIBLE);
                tv_NoSubFound.setText("Please wait...");
                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("type", type);
                // pageNumber is still 1 on this first call.
                jsonObjectParam.put("page", pageNumber);
                jsonObjectParam.put("media", "json");
                jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                makejsonObjRequest(FragmentInformationTab.class,Utilities.URL + "get-order-list.php");
                Log.e("get order request -->","type " + type + ", page " + pageNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void setResponse(JSONObject response) {
        Log.e("recure_response-->",""+response);
        mgetRecurOrderMasterGetterSetter = new Gson().fromJson(response.toString(), GetRecurOrderMasterGetterSetter.class);
        if (mgetRecurOrderMasterGetterSetter.getResponse().equalsIgnoreCase("success")) {

            mProgressBar.setVisibility(View.GONE);
            tv_NoSubFound.setVisibility(View.GONE);
            tv_NoSubFound.setText("Please wait...");
            // Appends rather than replaces, so pages accumulate in the order their replies arrive.
            resultold.addAll(mgetRecurOrderMasterGetterSetter.getData());
            if(lvRecurrOrderList.getVisibility()== View.VISIBLE)
            {
                progressBar_bottom.setVisibility(View.GONE);
            }
            // A page shorter than ten rows is taken as the last one. For example, a reply with 7
            // rows blocks further scroll loads, while exactly 10 rows allows another request.
            if(mgetRecurOrderMasterGetterSetter.getData().size()<10){
                pageLoadBlocked = true;
            }else {
                pageLoadBlocked = false;
            }

            // Only the first successful reply creates the adapter over resultold; later replies
            // just notify it after resultold has grown.
            if (fragmentRecurrOrderAdapter != null) {
                fragmentRecurrOrderAdapter.notifyDataSetChanged();
            }else {
                fragmentRecurrOrderAdapter = new FragmentRecurrOrderAdapter((FragmentActivity) context, resultold);
                lvRecurrOrderList.setAdapter(fragmentRecurrOrderAdapter);
            }

        } else {
            // A non-success status changes the screen only when it answers the first page; for a
            // later page the views are left as they are.
            if(pageNumber == 1) {
                mProgressBar.setVisibility(View.GONE);
                tv_NoSubFound.setVisibility(View.VISIBLE);
                tv_NoSubFound.setText("No Record Found..");
                progressBar_bottom.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setErrorResponse(VolleyError response) {
        // The spinners go; a first page shows the message in place of "Please wait...", a later
        // page is asked for again on the next scroll. The bottom spinner is made INVISIBLE, not
        // GONE, so the list keeps its size and no layout pass calls onScroll before the user does.
        mProgressBar.setVisibility(View.GONE);
        progressBar_bottom.setVisibility(View.INVISIBLE);
        if (pageNumber == 1) {
            tv_NoSubFound.setText(R.string.no_internet);
        } else {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
            pageNumber -= 1;
            pageLoadBlocked = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
