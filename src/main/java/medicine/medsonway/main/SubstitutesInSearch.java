/*
 * Fetches pages of substitute products for one product and shows them in a scrolling list with a
 * price comparison on each row. init reads the arguments and binds a SubstitutesAdapter to the
 * resultold list. It then does one of three things: shows the no-data label, shows the no-network
 * dialog, or starts the first SubstitutesAsync. Later pages are started from the scroll listener.
 * Each reply is appended to the same list object the adapter reads, so one notifyDataSetChanged
 * shows the new rows. The listener and the task share isLoading as their only gate: it is set
 * before each request and cleared in onPostExecute only when a full page arrives.
 */
package medicine.medsonway.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import medicine.medsonway.BusinessObject.SubstituteDataSetterGetter;
import medicine.medsonway.BusinessObject.SubstituteMasterGetterSetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;
import medicine.medsonway.R;

import org.json.JSONObject;

/**
 * Substitutes tab of ProductInformation. Lists the products with the same salt and concentration
 * as the "salt", "conc" and "tabletId" arguments, a page at a time, compares each MRP with the
 * "mrp" argument, and opens ProductInformation for a tapped row. ProductInformation passes an
 * empty bundle while its product details are not loaded; then nothing is requested.
 */
public class SubstitutesInSearch extends Fragment {
    private View view;
    private ListView listSubstitutes;
    private ProgressBar progressBar;
    private TextView noDataTV;
    private String salt, concentration, tabletId, mrp;
    private SharedPreferences preferences;
    /**
     * Preferences file read for the login email and auth_id that go with every request.
     */
    private String PREF = "Meds";
    /**
     * Rows from all pages build up here in arrival order; nothing removes them, so page 2 is shown
     * below page 1.
     */
    private ArrayList<SubstituteDataSetterGetter> resultold;
    private SubstitutesAdapter adapter;
    /**
     * Page sent with the next request; a page of fewer than 10 rows, or a failed one, is taken as
     * the last and leaves isLoading set, which stops further requests.
     */
    private int pageNumber = 1;
    private boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_substitutes_in_search, container, false);
        init();
        return view;
    }

    private void init() {
        // The handle is kept because doInBackground reads it later, on the background thread.
        preferences = getActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Bundle bundle = getArguments();
        // With no bundle, salt, concentration and tabletId stay null, which sends init down the
        // no-data branch below.
        if (bundle != null) {
            salt = bundle.getString("salt");
            concentration = bundle.getString("conc");
            tabletId = bundle.getString("tabletId");
            // mrp is used only for the price label, so a missing mrp does not stop the request.
            mrp = bundle.getString("mrp");
        }
        listSubstitutes = (ListView) view.findViewById(R.id.substitutes_search_list);
        progressBar = (ProgressBar) view.findViewById(R.id.substitutes_search_progress);
        noDataTV = (TextView) view.findViewById(R.id.substitutes_search_nodata);

        resultold = new ArrayList<>();
        // The adapter gets the same list object as resultold, so appending to resultold is enough
        // to change what it shows.
        adapter = new SubstitutesAdapter(getActivity(), resultold);
        listSubstitutes.setAdapter(adapter);

        listSubstitutes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list is skipped so layout passes before the first page cannot start a
                // second request.
                if (adapter.getCount() == 0) {
                    return;
                }
                // A request starts once the last visible row is within two rows of the end. For
                // example, with 10 rows, first visible 5 and 4 visible, 5 + 4 + 2 = 11 ≥ 10, so
                // page 2 is requested.
                if ((firstVisibleItem + visibleItemCount + 2) >= totalItemCount && !isLoading) {
                    isLoading = true;
                    // The increment comes before execute, and doInBackground reads the field when
                    // it runs, so this request carries the new page number.
                    pageNumber++;
                    new SubstitutesAsync().execute();
                }
            }
        });

        // mrp is not checked here: without it the list still loads and only the price labels stay
        // empty.
        if (salt == null || concentration == null || tabletId == null) {
            progressBar.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
        } else if (!ConnectionDetector.networkStatus(getActivity())) {
            progressBar.setVisibility(View.GONE);
            ConnectionDetector.displayNoNetworkDialog(getActivity());
        } else {
            // isLoading is raised before the first request so that only onPostExecute decides
            // whether more pages may follow.
            isLoading = true;
            new SubstitutesAsync().execute();
        }
    }

    /**
     * Posts one page request to get-substitutes.php and appends the rows of a "success" reply.
     */
    private class SubstitutesAsync extends AsyncTask<Void, Void, SubstituteMasterGetterSetter> {

        @Override
        protected SubstituteMasterGetterSetter doInBackground(Void... params) {
            // Stays null if building the request, posting it or parsing the reply throws;
            // onPostExecute treats null as a failed page.
            SubstituteMasterGetterSetter master = null;
            try {
                JSONObject holder = new JSONObject();
                holder.put("salt", salt);
                holder.put("conc", concentration);
                holder.put("page", pageNumber);
                holder.put("id", tabletId);
                // Empty strings are sent when no login details are stored.
                holder.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                holder.put("auth_id", preferences.getString("auth_id", ""));
                holder.put("media", "json");
                // A blocking post, which is allowed here because doInBackground runs off the main
                // thread.
                String result = NetworkManager.SendHttpPost(Utilities.URL + "get-substitutes.php", holder);
                master = new Gson().fromJson(result, SubstituteMasterGetterSetter.class);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return master;
        }

        @Override
        protected void onPostExecute(SubstituteMasterGetterSetter master) {
            super.onPostExecute(master);
            // The fragment may have been replaced by the other tab while the request ran.
            if (!isAdded()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // A success reply with an empty or missing data list is handled the same way as a
            // failure.
            if (master != null && master.getResponse() != null
                    && master.getResponse().equalsIgnoreCase("success")
                    && master.getData() != null && master.getData().size() > 0) {
                resultold.addAll(master.getData());
                adapter.notifyDataSetChanged();
                // A full page of 10 rows clears the gate so that scrolling can fetch the next
                // page. For example, a page of 10 sets false and a page of 7 sets true, which
                // makes page 7 the last one.
                isLoading = master.getData().size() < 10;
            } else if (pageNumber == 1) {
                noDataTV.setVisibility(View.VISIBLE);
            }
        }
    }

    private class SubstitutesAdapter extends BaseAdapter {
        private Context context;
        private List<SubstituteDataSetterGetter> substitutes;

        /**
         * The context is used both to get the layout inflater and to start ProductInformation from
         * a row.
         */
        public SubstitutesAdapter(Activity context, List<SubstituteDataSetterGetter> substitutes) {
            this.context = context;
            this.substitutes = substitutes;
        }

        @Override
        public int getCount() {
            return substitutes.size();
        }

        @Override
        public Object getItem(int position) {
            return substitutes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in its tag, which saves the view lookups; every
            // field below is still set again because the row may have shown another item.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_substitute_in_search, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.substitute_search_name);
                holder.company = (TextView) convertView.findViewById(R.id.substitute_search_company);
                holder.packing = (TextView) convertView.findViewById(R.id.substitute_search_packing);
                holder.mrpTV = (TextView) convertView.findViewById(R.id.substitute_search_mrp);
                holder.cheaper = (TextView) convertView.findViewById(R.id.substitute_search_cheaper);
                holder.row = (RelativeLayout) convertView.findViewById(R.id.substitute_search_row);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The item is final so the click listener created below opens this row's product even
            // after the view is reused.
            final SubstituteDataSetterGetter item = substitutes.get(position);
            holder.name.setText("" + item.getDisplayName());
            holder.company.setText("" + item.getCompanyName());
            holder.packing.setText("" + item.getUnitPackaging());
            holder.mrpTV.setText("Rs." + item.getMrp());

            // Saving against the product's MRP in whole percent, e.g. 100 against 80 is "Save
            // 20.0%"; a dearer substitute shows "High"; unparsable prices leave the label empty.
            holder.cheaper.setText("");
            try {
                float substituteMrp = Float.parseFloat(item.getMrp());
                float productMrp = Float.parseFloat(mrp);
                // The cast to int truncates toward zero. Product 30 against substitute 20 gives 10
                // / 30 × 100 = 33.3, which becomes 33. Product 80 against substitute 100 gives
                // −25, shown as "High 25.0%".
                int discount = (int) (((productMrp - substituteMrp) / productMrp) * 100f);
                // Equal prices count as a saving, and so does a substitute dearer by under one
                // percent. For example, 100 against 100.5 gives −0.5, which truncates to 0 and
                // shows "Save 0.0%".
                if (discount >= 0) {
                    holder.cheaper.setText("Save " + discount + ".0%");
                    holder.cheaper.setTextColor(Color.parseColor("#81c639"));
                } else {
                    holder.cheaper.setText("High " + (discount * -1) + ".0%");
                    holder.cheaper.setTextColor(Color.parseColor("#ff0000"));
                }
            } catch (Exception e) {
            }

            // The listener is replaced on every bind, so a recycled row never opens the product it
            // showed before.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ProductInformation reads mdiscount as an int; the model holds it as text.
                    int mdiscount = 0;
                    try {
                        // A missing or non-numeric value keeps 0.
                        mdiscount = Integer.parseInt(item.getMdiscount());
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(context, ProductInformation.class);
                    intent.putExtra("productName", item.getDisplayName());
                    intent.putExtra("brandName", item.getBrandName());
                    intent.putExtra("formType", item.getForm());
                    intent.putExtra("discount", item.getDiscount());
                    intent.putExtra("dp", item.getDp());
                    intent.putExtra("mrp", item.getMrp());
                    intent.putExtra("unitPacking", item.getUnitPackaging());
                    intent.putExtra("packagingForm", item.getPackagingForm());
                    intent.putExtra("salt", item.getSalt());
                    intent.putExtra("conc", item.getConc());
                    intent.putExtra("company_name", item.getCompanyName());
                    intent.putExtra("quantity", item.getQuantity());
                    // The same quantity goes out under both keys.
                    intent.putExtra("inc_quantity", item.getQuantity());
                    intent.putExtra("TabId", item.getId());
                    intent.putExtra("mdiscount", mdiscount);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holds the row's views once they are found, so a reused row does not look them up again.
         */
        private class ViewHolder {
            private TextView name, company, packing, mrpTV, cheaper;
            private RelativeLayout row;
        }
    }
}
