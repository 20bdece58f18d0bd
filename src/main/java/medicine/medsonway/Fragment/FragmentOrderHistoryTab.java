/*
 * Shows the user's order history as a list that loads further pages as it scrolls. onCreateView
 * requests page 1. The scroll listener asks for the next page whenever the end of the list comes
 * within two rows and pageLoadBlocked is false. Every successful reply is appended to resultold,
 * the list the adapter shows. pageLoadBlocked is set when a further page is requested. A full page
 * of 10 or more rows, or an error on a later page, clears it; a shorter page keeps it set.
 */
package medicine.medsonway.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import medicine.medsonway.Adapter.FragmentOrderHistoryAdapter;
import medicine.medsonway.BusinessObject.GetOrderHistoryDataSetterGetter;
import medicine.medsonway.BusinessObject.GetOrderHistoryMasterGetterSetter;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppFragment;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOrderHistoryTab extends AppFragment {

    Context context;
    private View myFragmentView;
    private FragmentOrderHistoryAdapter fragmentOrderHistoryAdapter;
    private ArrayList<GetOrderHistoryDataSetterGetter> resultold;
    private GetOrderHistoryMasterGetterSetter mgetOrderHistoryMasterGetterSetter;
    private ProgressBar mProgressBar;
    private TextView tv_NoSubFound;
    private ListView lvOrderHistoryList;
    private View progressBar_bottom;
    private SharedPreferences preferences;
    private String type;
    /**
     * Page last asked for; it is raised before each further request and lowered again when such a
     * request fails.
     */
    private int pageNumber = 1;
    /**
     * True while a further page is in flight or after a short page; onScroll requests more only
     * while it is false.
     */
    private boolean pageLoadBlocked=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = getActivity().getSharedPreferences(Utilities.PREF,Context.MODE_PRIVATE);
        myFragmentView = inflater.inflate(R.layout.fragment_order_history_tab, container, false);
        context = myFragmentView.getContext();
        resultold = new ArrayList<>();
        tv_NoSubFound = (TextView)myFragmentView.findViewById(R.id.tv_no_sub_found);
        lvOrderHistoryList = (ListView) myFragmentView.findViewById(R.id.order_history_list);
        mProgressBar = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);
        progressBar_bottom = myFragmentView.findViewById(R.id.progressBar_bottom);

        lvOrderHistoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                // onScroll also fires during layout before any reply; without these checks page 2
                // would be requested before page 1 arrives.
                if (lvOrderHistoryList.getAdapter() == null) {
                    return;
                }
                if (lvOrderHistoryList.getAdapter().getCount() == 0) {
                    return;
                }

                // Example: with 10 rows and 7 visible, firstVisibleItem 0 gives 9 < 10 and nothing
                // happens, while firstVisibleItem 1 gives 10 >= 10 and loads the next page. The
                // flag is set first so repeated scroll callbacks send no duplicates.
                if ((firstVisibleItem+visibleItemCount+2 >= totalItemCount) && pageLoadBlocked==false) {
                    try {
                        pageLoadBlocked=true;
                        loadOrderData();
                    } catch (Exception e) {
                        Log.e("", e.getMessage(), e);
                    }
                }
            }
        });

        GetOrderHistoryDetails();
        return myFragmentView;
    }


    //for loading data when last row is visible
    private void loadOrderData() {
        progressBar_bottom.setVisibility(View.VISIBLE);
        // Raised before sending, so setResponse and setErrorResponse see the page that was asked
        // for.
        pageNumber = pageNumber +1;
        type = "normal";
        try {
            // Reuses the object built in GetOrderHistoryDetails, which already exists because
            // onScroll waits for an adapter. put overwrites each key, so only "page" really
            // changes.
            jsonObjectParam.put("type",type);
            jsonObjectParam.put("page",pageNumber);
            jsonObjectParam.put("media", "json");
            jsonObjectParam.put("auth_id",preferences.getString(Utilities.AUTH_ID, ""));
            jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
            makejsonObjRequest(FragmentInformationTab.class, Utilities.URL + "get-order-list.php");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void GetOrderHistoryDetails() {

        if(!ConnectionDetector.networkStatus(getActivity())){
            ConnectionDetector.displayNoNetworkDialog(getActivity());
        }else
        {
            try {
                type ="normal";
                mProgressBar.setVisibility(View.VISIBLE);
                // The no-record text shows "Please wait..." while page 1 loads.
                tv_NoSubFound.setVisibility(View.VISIBLE);
                tv_NoSubFound.setText("Please wait...");
                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("type", type);
                jsonObjectParam.put("page", pageNumber);
                jsonObjectParam.put("media", "json");
                jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                makejsonObjRequest(FragmentInformationTab.class,Utilities.URL+"get-order-list.php");
                Log.e("request_normal","type " + type + ", page " + pageNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void setResponse(JSONObject response) {

        Log.e("response_normal-->",""+response);
        mgetOrderHistoryMasterGetterSetter = new Gson().fromJson(response.toString(),GetOrderHistoryMasterGetterSetter.class);

        if (mgetOrderHistoryMasterGetterSetter.getResponse().equalsIgnoreCase("success")){
            mProgressBar.setVisibility(View.GONE);
            tv_NoSubFound.setVisibility(View.GONE);
            tv_NoSubFound.setText("Please wait...");

            // resultold is the same list the adapter holds, so appending here and notifying shows
            // the new rows.
            resultold.addAll(mgetOrderHistoryMasterGetterSetter.getData());
            if(lvOrderHistoryList.getVisibility() == View.VISIBLE){
                progressBar_bottom.setVisibility(View.GONE);
            }


            // Pages hold up to 10 rows, so a shorter page marks the end; for 23 orders, pages of
            // 10, 10 and 3 arrive, and loading stops after the third.
            if(mgetOrderHistoryMasterGetterSetter.getData().size() < 10){
                pageLoadBlocked = true;
            }else
            {
                pageLoadBlocked = false;
            }
            // The adapter is built once, on the first success; later pages only notify it.
            if (fragmentOrderHistoryAdapter != null) {
                fragmentOrderHistoryAdapter.notifyDataSetChanged();

            } else {
                fragmentOrderHistoryAdapter = new FragmentOrderHistoryAdapter(context, resultold);
                lvOrderHistoryList.setAdapter(fragmentOrderHistoryAdapter);
            }


        }
        else if(pageNumber==1)
            {
                mProgressBar.setVisibility(View.GONE);
                tv_NoSubFound.setVisibility(View.VISIBLE);
                tv_NoSubFound.setText("No Record Found..");
        }
    }

    @Override
    public void setErrorResponse(VolleyError error) {
        // The spinners go; a first page shows the message in place of "Please wait...", a later
        // page is asked for again on the next scroll. The bottom spinner is made INVISIBLE, not
        // GONE, so the list keeps its size and no layout pass calls onScroll before the user does.
        mProgressBar.setVisibility(View.GONE);
        progressBar_bottom.setVisibility(View.INVISIBLE);
        if (pageNumber == 1) {
            tv_NoSubFound.setText(R.string.no_internet);
        } else {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
            // Example: if page 3 fails, pageNumber returns to 2, so the next scroll's increment
            // asks for page 3 again.
            pageNumber -= 1;
            pageLoadBlocked = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
