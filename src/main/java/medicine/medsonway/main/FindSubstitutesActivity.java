/*
 * Shows a scrolling, paged list of substitute products for the salt, concentration, product id and
 * MRP passed in the launching intent. init reads those extras, binds the views, attaches an
 * adapter backed by resultold and sends the first page request. It also builds the composition
 * line and installs a scroll listener. Scrolling near the end calls loadData, which advances
 * pageNumber and requests again. setResponse appends each page to resultold, and the adapter reads
 * that same list. Each row shows a saving or excess percentage against the passed MRP and opens
 * ProductInformation when tapped.
 */
package medicine.medsonway.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;
import medicine.medsonway.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import medicine.medsonway.businessobjects.SearchResult;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;

import org.json.JSONObject;

public class FindSubstitutesActivity extends AppActivity implements View.OnClickListener, JsonVolleyResponser{
    private ListView listViewDetalail;
    private ImageView backBTN;
    private TextView compositionTV, noDataFoundTV;
    /**
     * salt and concentration are "+"-joined lists whose parts pair up by index; mrp is the
     * original product's price, used for the per-row percentage.
     */
    private String salt, concentration, tabletId,mrp;
    /**
     * result holds only the latest parsed page; resultold accumulates every page and is the list
     * the adapter reads.
     */
    private ArrayList<SearchResult> result, resultold;
    private ProgressBar progressBar;
    private ProgressBar progressBarBottom;
    private FindSubstitutesAdapter adapter;
    /**
     * Starts at 1 and is sent as "page"; setResponse also uses it to decide which progress bar to
     * hide and whether an empty reply means "no data".
     */
    private int pageNumber = 1;
    private SharedPreferences preferences;
    private String PREF = "Meds";
    /**
     * Set by the scroll listener before a page request and cleared in setResponse only when that
     * page had rows, so at most one page request is in flight.
     */
    private boolean isLoading;
    private String[] saltArray,concentrateArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_substitutes);
        init();
    }

    private void init() {
        AddResponseMaker(this);
        preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // getString returns null for a missing key; the request below is only sent when salt, conc
        // and id are all non-null.
        salt = getIntent().getExtras().getString("salt");
        concentration = getIntent().getExtras().getString("conc");
        tabletId = getIntent().getExtras().getString("id");
        mrp = getIntent().getExtras().getString("mrp");

        listViewDetalail = (ListView) findViewById(R.id.substitutesLV);
        backBTN = (ImageView) findViewById(R.id.backBTN);
        compositionTV = (TextView) findViewById(R.id.compositionTV);
        backBTN.setOnClickListener(this);
        noDataFoundTV = (TextView) findViewById(R.id.noDataFoundTV);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarBottom = (ProgressBar) findViewById(R.id.progressBarBottom);
        resultold = new ArrayList<>();
        // The adapter holds a reference to resultold, so appending to it and calling
        // notifyDataSetChanged in setResponse refreshes the list.
        adapter = new FindSubstitutesAdapter(FindSubstitutesActivity.this, resultold);
        listViewDetalail.setAdapter(adapter);
        if (!ConnectionDetector.networkStatus(FindSubstitutesActivity.this)) {
            ConnectionDetector.displayNoNetworkDialog(this);
        } else if (salt != null && concentration != null && tabletId != null) {
            requestSubstitutes();
        }


        // If salt is null or empty, saltArray stays null and the loop throws; if concentration has
        // fewer parts than salt, indexing throws. Both cases are caught below and the composition
        // text is left unset.
        try {
            if (salt != null && salt.length() > 0) {
                // Pattern.quote is needed because "+" is a regex quantifier and split takes a
                // regex.
                saltArray = salt.split(Pattern.quote("+"));
            }
            if(concentration != null && concentration.length() > 0){
                concentrateArray = concentration.split(Pattern.quote("+"));
            }
            String composition = "";
            for (int i = 0; i < saltArray.length; i++) {
                // Example: salt "A+B" and conc "10mg+5mg" build "+A 10mg+B 5mg"; the leading "+"
                // is stripped below, giving "A 10mg+B 5mg".
                composition += "+" + saltArray[i] + " " + concentrateArray[i];
            }
            compositionTV.setText("Composition : " + composition.replaceFirst(Pattern.quote("+"), ""));
        }catch (Exception e)
        {
            Log.e("Exception :",e.getMessage());
        }




        //PAGINATION
        listViewDetalail.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The non-zero count check stops the listener firing on the empty list before page
                // 1 arrives, since init already sends that first request.
                if (listViewDetalail.getAdapter() != null
                        && listViewDetalail.getAdapter().getCount() != 0) {
                    // Fires when the last visible row is within two of the end, e.g. first 5,
                    // visible 8, total 15 gives 15 >= 15.
                    if ((visibleItemCount + firstVisibleItem + 2) >= totalItemCount) {
                        if (isLoading == false) {
                            isLoading = true;
                            loadData();
                        }
                    }
                }
            }
        });

    }

    /**
     * Fills the inherited param object and posts it to get-substitutes.php; email and auth_id
     * default to "" when not stored. If a put fails, it is logged and the request is still sent.
     */
    private void requestSubstitutes() {
        try {
            param = new JSONObject();
            param.put("salt", salt);
            param.put("conc", concentration);
            param.put("page", pageNumber);
            param.put("id", tabletId);
            param.put("email",preferences.getString(Utilities.KEY_EMAIL ,""));
            param.put("auth_id",preferences.getString("auth_id" ,""));
            param.put("media","json");

        } catch (Exception e) {
            Log.d("Background Task", e.toString());
        }
        makejsonObjRequest(FindSubstitutesActivity.class, Utilities.URL+ "get-substitutes.php");
    }

    /**
     * Advances the page before requesting, so the reply is treated as a later page and only the
     * bottom progress bar is hidden.
     */
    public  void loadData() {
        pageNumber++;
        if (!ConnectionDetector.networkStatus(FindSubstitutesActivity.this)) {
            ConnectionDetector.displayNoNetworkDialog(this);
        } else if (salt != null && concentration != null && tabletId != null) {
            requestSubstitutes();
        }
    }

    @Override
    public void setResponse(JSONObject response) {
        // NetworkManager.getSubstitutes parses the raw JSON text into rows; a null or empty result
        // is handled as an empty page.
        result = NetworkManager.getSubstitutes(response.toString());
        if (pageNumber <= 1) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBarBottom.setVisibility(View.GONE);
        }
        if (result != null && result.size() > 0) {
            listViewDetalail.setVisibility(View.VISIBLE);
            // Rows are appended, not replaced, so earlier pages stay in the list.
            resultold.addAll(result);
            adapter.notifyDataSetChanged();
            // Only a non-empty page clears isLoading. After an empty page the flag stays set, and
            // further scrolling requests nothing.
            isLoading = false;
        } else {
            // An empty first page means no substitutes at all, so the "no data" text is shown and
            // the list is cleared.
            if(pageNumber == 1)
            {
                noDataFoundTV.setVisibility(View.VISIBLE);
            }
            listViewDetalail.setVisibility(View.VISIBLE);
            if (pageNumber == 1) {
                resultold.clear();
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Leaves the progress bars and isLoading as they were.
     */
    @Override
    public void setErrorResponse(VolleyError error) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBTN:
                finish();
                break;
        }
    }

    /**
     * Renders rows from the list passed in, which is resultold, and launches ProductInformation
     * for a tapped row.
     */
    private class FindSubstitutesAdapter extends BaseAdapter {
        Context mcontext;
        ArrayList<SearchResult> findSubstitutes;

        public FindSubstitutesAdapter(Activity activity, ArrayList<SearchResult> findSubstitutes) {
            mcontext = activity;
            this.findSubstitutes = findSubstitutes;
        }

        @Override
        public int getCount() {
            return findSubstitutes.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the SearchResult at that position.
            return i;

        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Reuses a recycled row's ViewHolder from its tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.substitutes_item, viewGroup, false);
                holder.findSubstitute_tablet = (TextView) view.findViewById(R.id.findSubstitute_tablet);
                holder.findSubstitute_company = (TextView) view.findViewById(R.id.findSubstitute_company);
                holder.findSubstitute_mrp = (TextView) view.findViewById(R.id.findSubstitute_mrp);
                holder.findSubstitute_cheaper = (TextView) view.findViewById(R.id.findSubstitute_cheaper);
                holder.findSubstitute_unitpacking = (TextView) view.findViewById(R.id.findSubstitute_unitpacking);
                holder.substituteRL = (RelativeLayout) view.findViewById(R.id.substituteRL);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Newlines are stripped from the name so it stays on one line; the "" + prefix turns a
            // null field into the text "null".
            holder.findSubstitute_tablet.setText("" + findSubstitutes.get(position).getTableName().replace("\n", ""));
            holder.findSubstitute_company.setText("" + findSubstitutes.get(position).getCompanyName());
            holder.findSubstitute_mrp.setText("Rs." + findSubstitutes.get(position).getMrp());
            holder.findSubstitute_unitpacking.setText("" + findSubstitutes.get(position).getUnit_packing());
            if(mrp != null && mrp.length() > 0){
                try {
                    // percentage difference relative to the original product's MRP
                    float substituteMrp = Float.parseFloat(findSubstitutes.get(position).getMrp());
                    float productMrp = Float.parseFloat(mrp);
                    // Example: product MRP 100 and substitute 80 give (20/100)*100 = 20, shown as
                    // "Save 20.0%"; a substitute at 125 gives -25, shown as "High 25.0%". The int
                    // cast truncates, so 33.3 becomes 33. Unparseable prices are caught and leave
                    // the text untouched.
                    int discount = (int) (((productMrp - substituteMrp)/productMrp)*100f);
                    // A zero difference counts as a saving and is shown in green as "Save 0.0%".
                    if(discount >= 0){
                        holder.findSubstitute_cheaper.setText("Save " + discount +".0%");
                        holder.findSubstitute_cheaper.setTextColor(Color.parseColor("#81c639"));
                    }else {
                        discount = discount * -1;
                        holder.findSubstitute_cheaper.setText("High " + discount +".0%");
                        holder.findSubstitute_cheaper.setTextColor(Color.parseColor("#ff0000"));
                    }
                }catch (Exception e){

                }
            }
            // The listener is re-attached on every bind so it captures this row's current
            // position, not the position a recycled view first had.
            holder.substituteRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the tapped row's product fields into extras for ProductInformation.
                    Intent intent = new Intent(mcontext, ProductInformation.class);
                    intent.putExtra("productName", findSubstitutes.get(position).getTableName());
                    intent.putExtra("discount", findSubstitutes.get(position).getDiscount());
                    intent.putExtra("mrp", findSubstitutes.get(position).getMrp());
                    intent.putExtra("dp", findSubstitutes.get(position).getDiscountedPrice());
                    intent.putExtra("unitPacking", findSubstitutes.get(position).getUnit_packing());
                    intent.putExtra("packagingForm", findSubstitutes.get(position).getPackaging_form());
                    intent.putExtra("salt", findSubstitutes.get(position).getSalt());
                    intent.putExtra("conc", findSubstitutes.get(position).getConcentration());
                    intent.putExtra("company_name", findSubstitutes.get(position).getCompanyName());
                    intent.putExtra("quantity", findSubstitutes.get(position).getQauntity());
                    intent.putExtra("inc_quantity", findSubstitutes.get(position).getCurrentQuantity());
                    intent.putExtra("TabId", findSubstitutes.get(position).getTabletID());
                    intent.putExtra("brandName", findSubstitutes.get(position).getBrandName());
                    intent.putExtra("formType", findSubstitutes.get(position).getFormType());
                    intent.putExtra("mdiscount", findSubstitutes.get(position).getMobileDiscount());
                    startActivity(intent);
                }
            });
            return view;
        }

        private class ViewHolder {
            private TextView findSubstitute_tablet, findSubstitute_company, findSubstitute_mrp, findSubstitute_cheaper, findSubstitute_unitpacking;
            private RelativeLayout substituteRL;
        }
    }


}
