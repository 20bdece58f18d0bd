/*
 * Lists substitutes for one product, loading ten rows per page as the list is scrolled. The salt,
 * concentration and product id come from the fragment's arguments and go into every request; the
 * MRP, recurring-order id and the two flags are passed on to ProductSubstituteAdapter.
 * onCreateView calls GetSubstituteDetails for page 1, and the scroll listener calls loadOrderData
 * for each later page. setResponse and setErrorResponse then update resultold, the adapter and the
 * paging state. pageNumber and pageLoadBlocked are shared by these methods and gate every further
 * page request.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import medicine.medsonway.Adapter.ProductSubstituteAdapter;
import medicine.medsonway.BusinessObject.SubstituteDataSetterGetter;
import medicine.medsonway.BusinessObject.SubstituteMasterGetterSetter;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppFragment;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSubstituteTab extends AppFragment {

    private View myFragmentView;
    private ListView lv_substitute_list;
    public String strMrp;
    private TextView tv_Company_Name, tv_Tablet_Name, tv_Mrp, tv_Unit_PAckaging, tv_Cheaper;
    private String strSaltSub;
    private String strConcentrationSub;
    private String strTableId;
    private TextView tv_norecordfound;
    private ProductSubstituteAdapter productSubstituteAdapter;
    private SubstituteMasterGetterSetter substituteMasterGetterSetter;
    private ArrayList<SubstituteDataSetterGetter> resultold;
    private SharedPreferences preferences;
    /**
     * Page number sent with each request, starting at 1; loadOrderData raises it before sending.
     */
    private int pageNumber = 1;
    private View progressBar_bottom;
    /**
     * Prevents duplicate page requests and also marks the end of the list; onScroll loads only
     * while it is false.
     */
    private boolean pageLoadBlocked = false;
    private String strRecurOrderId;
    private boolean edt_recur_order,refill;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.activity_tab_substitues, container, false);
        preferences = getActivity().getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        // getArguments() must return a bundle or this line throws; any missing key falls back to
        // an empty string or false.
        strSaltSub = getArguments().getString("str_Salt", "");
        strConcentrationSub = getArguments().getString("str_Concentration", "");
        strTableId = getArguments().getString("str_Table_Id", "");
        strMrp = getArguments().getString("str_mrp", "");
        // The recurring-order id and the two flags below are not sent to the server; they are
        // handed unchanged to the adapter together with strMrp.
        strRecurOrderId = getArguments().getString("recur_order_id", "");
        edt_recur_order = getArguments().getBoolean("edit_recur_order", false);
        refill = getArguments().getBoolean("fromRefill",false);
        if (refill){
            refill = true;
        }else {
            refill = false;
        }
        tv_Tablet_Name = (TextView) myFragmentView.findViewById(R.id.tv_pro_name);
        tv_Company_Name = (TextView) myFragmentView.findViewById(R.id.tv_pr_com_name);
        tv_Unit_PAckaging = (TextView) myFragmentView.findViewById(R.id.tv_quantity);
        tv_norecordfound = (TextView) myFragmentView.findViewById(R.id.norecordfound_tv);
        lv_substitute_list = (ListView) myFragmentView.findViewById(R.id.substitute_list);
        progressBar_bottom = myFragmentView.findViewById(R.id.progressBar_bottom);
        // Created once per view; every successful page is appended here.
        resultold = new ArrayList<>();

        lv_substitute_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // No adapter exists until the first non-empty page arrives, so an empty or failed
                // first page leaves paging switched off.
                if(lv_substitute_list.getAdapter() == null)
                    return;

                if(lv_substitute_list.getAdapter().getCount() == 0)
                    return;

                // For example, with 3 rows on screen starting at row 8, lastInScreen is 11, and a
                // list of 13 rows meets 11 + 2 >= 13, so the next page loads.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen + 2 >= totalItemCount) && (!pageLoadBlocked)) {
                    // we load data
                    try {
                        // Set before the request so that further onScroll calls during the same
                        // scroll don't request the same page twice.
                        pageLoadBlocked = true;
                        loadOrderData();
                    } catch (Exception e) {
                        Log.e("", e.getMessage(), e);
                    }
                }
            }
        });
        GetSubstituteDetails();

        return myFragmentView;
    }

    private void loadOrderData() {
        progressBar_bottom.setVisibility(View.VISIBLE);
        // A failed request steps the page number back in setErrorResponse, so it is fetched again.
        pageNumber += 1;
        try {
            // A fresh object for each page, so no values are left over from the previous request.
            jsonObjectParam = new JSONObject();
            jsonObjectParam.put("salt", strSaltSub);
            jsonObjectParam.put("conc", strConcentrationSub);
            jsonObjectParam.put("page", pageNumber);
            jsonObjectParam.put("id", strTableId);
            jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
            jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
            jsonObjectParam.put("media", "json");
            Log.e("SUB -->","id " + strTableId + ", page " + pageNumber);
            makejsonObjRequest(FragmentInformationTab.class, Utilities.URL + "get-substitutes.php");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void GetSubstituteDetails() {
        // With no network only a dialog appears and nothing is requested, so the list stays empty
        // and never pages.
        if (!ConnectionDetector.networkStatus(getActivity()))
            ConnectionDetector.displayNoNetworkDialog(getActivity());
        else {
            try {
                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("conc", strConcentrationSub);
                jsonObjectParam.put("salt", strSaltSub);
                jsonObjectParam.put("id", strTableId);
                // pageNumber is still 1 on this first call.
                jsonObjectParam.put("page", pageNumber);
                jsonObjectParam.put("media", "json");
                jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                Log.e("SUB -->","id " + strTableId + ", page " + pageNumber);
                makejsonObjRequest(FragmentInformationTab.class, Utilities.URL + "get-substitutes.php");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setResponse(JSONObject response) {
        substituteMasterGetterSetter = new Gson().fromJson(response.toString(), SubstituteMasterGetterSetter.class);
        // Every reply ends the page request that loadOrderData showed the bottom spinner for.
        progressBar_bottom.setVisibility(View.GONE);
        if (substituteMasterGetterSetter.getResponse().equalsIgnoreCase("success")) {
            // A successful reply with null or empty data adds nothing and leaves pageLoadBlocked
            // true, which stops paging.
            if (substituteMasterGetterSetter.getData() != null && substituteMasterGetterSetter.getData().size() > 0) {
                // The list is made visible only once real rows have arrived.
                lv_substitute_list.setVisibility(View.VISIBLE);
                resultold.addAll(substituteMasterGetterSetter.getData());
                if (lv_substitute_list.getVisibility() == View.VISIBLE) {
                    progressBar_bottom.setVisibility(View.GONE);
                }
                // A page of fewer than ten rows is taken as the last one. For example, 4 rows
                // block further loads, while 10 rows allow the next scroll to fetch another page.
                if (substituteMasterGetterSetter.getData().size() < 10) {
                    pageLoadBlocked = true;
                } else {
                    pageLoadBlocked = false;
                }
                // The adapter is created once over resultold and only notified on later pages,
                // after resultold has grown.
                if (productSubstituteAdapter != null) {
                    productSubstituteAdapter.notifyDataSetChanged();
                } else {
                    productSubstituteAdapter = new ProductSubstituteAdapter(getActivity(), resultold,strMrp,strRecurOrderId,edt_recur_order,refill);
                    lv_substitute_list.setAdapter(productSubstituteAdapter);
                }
            }
        } else {
            // A non-success status shows the no-record message only when it answers the first
            // page.
            if(pageNumber == 1) {
                progressBar_bottom.setVisibility(View.GONE);
                tv_norecordfound.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void setErrorResponse(VolleyError response) {
        // A failed first page shows the no-records message; a failed later page says so and is
        // asked for again on the next scroll. The bottom spinner is made INVISIBLE, not GONE, so
        // the list keeps its size and no layout pass calls onScroll before the user does.
        if (pageNumber == 1) {
            progressBar_bottom.setVisibility(View.GONE);
            tv_norecordfound.setVisibility(View.VISIBLE);
        } else {
            progressBar_bottom.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            pageNumber -= 1;
            pageLoadBlocked = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
