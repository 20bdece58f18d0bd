/*
 * Lets the user type a medicine name and shows matching medicines in a paged list. Each row opens
 * FindSubstitutesActivity, passing whichever of the row's salt, concentration, ID and price are
 * non-empty. Typing two or more characters waits one second, then starts a SearchAsync task. The
 * task posts the keyword, page number and stored credentials to search.php and hands the parsed
 * rows to onPostExecute. Scrolling near the list end calls loadData, which raises pageNumber, puts
 * the IDs already shown into Utilities.sessionCookie and starts another task whose rows are
 * appended. The text watcher, scroll listener and task share pageNumber, resultold, adapter and
 * isLoading, and each edit replaces the list and adapter before any request.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import medicine.medsonway.businessobjects.MedsSqlite;
import medicine.medsonway.businessobjects.SearchResult;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;

import org.json.JSONObject;

public class SearchSubstitutesActivity extends Activity implements View.OnClickListener {

    private AutoCompleteTextView searchMeds;
    private TextView noDataFoundTV;
    private SearchAdapter adapter;
    /**
     * Page the next SearchAsync asks for; 1 for a fresh search, raised by one in loadData before
     * each further request.
     */
    private int pageNumber = 1;
    protected String searchString;
    private ProgressBar progressBar;
    private ProgressBar progressBarBottom;
    private ImageView clearSearchIMV;
    /**
     * Rows shown now. The adapter wraps this exact list, so whenever it is replaced the adapter is
     * rebuilt and set on the list too; otherwise later appends would not reach the screen.
     */
    private ArrayList<SearchResult> resultold;
    private ListView listViewDetalail;
    private RelativeLayout layoutRL;
    /**
     * Keeps the scroll listener from starting another page while one loads. It is set true after
     * an empty page, which stops paging until the next delayed search clears it.
     */
    private boolean isLoading;
    private InputMethodManager imm;
    /**
     * Latest task started, kept so the delayed search can cancel it while it is still pending or
     * running.
     */
    private AsyncTask<Void, ArrayList<SearchResult>, ArrayList<SearchResult>> searchAsync;
    private SharedPreferences preferences;
    private String PREF = "Meds";
    private ImageView backIMG;
    /**
     * Set in onPreExecute and used to log how long each request took.
     */
    private long mRequestStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Finds the views, attaches an empty adapter and wires the text watcher, scroll, touch and
     * clear-button listeners. It must run after setContentView, since every findViewById depends
     * on that layout.
     */
    public void init() {
        preferences = getSharedPreferences(PREF, MODE_PRIVATE);
        new MedsSqlite(SearchSubstitutesActivity.this, "Meds", null, 2);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        clearSearchIMV = (ImageView) findViewById(R.id.imgCrossMirror);
        progressBarBottom = (ProgressBar) findViewById(R.id.progressBarBottom);
        layoutRL = (RelativeLayout) findViewById(R.id.detailLayoutRL);
        searchMeds = (AutoCompleteTextView) findViewById(R.id.searchMeds);
        noDataFoundTV = (TextView) findViewById(R.id.noDataFoundTV);
        // The autocomplete dropdown starts at two characters, the same minimum the text watcher
        // needs before searching.
        searchMeds.setThreshold(2);
        searchMeds.requestFocus();
        listViewDetalail = (ListView) findViewById(R.id.listViewDetail);
        backIMG = (ImageView) findViewById(R.id.backIMG);
        backIMG.setOnClickListener(this);
        resultold = new ArrayList<SearchResult>();
        adapter = new SearchAdapter(SearchSubstitutesActivity.this, resultold);
        listViewDetalail.setAdapter(adapter);

        searchMeds.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit: it resets to page 1 and shows a fresh empty list at once, so
            // rows for the earlier keyword vanish even when no request follows (under two
            // characters or no network).
            public void afterTextChanged(Editable s) {

                searchString = s.toString();
                pageNumber = 1;
                Utilities.sessionCookie = "123456";
                resultold = new ArrayList<SearchResult>();
                adapter = new SearchAdapter(SearchSubstitutesActivity.this, resultold);
                listViewDetalail.setAdapter(adapter);

                if (searchString.length() >= 2) {
                    if (!ConnectionDetector.networkStatus(SearchSubstitutesActivity.this)) {
                        ConnectionDetector.displayNoNetworkDialog(SearchSubstitutesActivity.this);
                    } else {
                        // Each edit posts its own runnable one second later, which re-reads the
                        // field and cancels the task an earlier runnable started; typing "para"
                        // quickly posts three runnables (from "pa" on), each replacing the
                        // previous task.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                searchString = searchMeds.getText().toString().trim();
                                if (searchAsync != null && (AsyncTask.Status.RUNNING.equals(searchAsync
                                        .getStatus()) || AsyncTask.Status.PENDING
                                        .equals(searchAsync.getStatus()))) {
                                    searchAsync.cancel(true);
                                }
                                // Text cut below two characters within the second sends nothing.
                                if (searchString.length() >= 2) {
                                    searchAsync = new SearchAsync(SearchSubstitutesActivity.this, searchString).execute();
                                }
                                // Re-enables scroll paging for the new keyword, also after an
                                // empty page had set isLoading to true.
                                isLoading = false;
                            }
                        }, 1000);


                    }
                }
            }
        });

        listViewDetalail.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // With no rows there is nothing to page past, so an empty list never triggers
                // loadData.
                if (listViewDetalail.getAdapter() == null
                        || listViewDetalail.getAdapter().getCount() == 0) {

                } else {
                    // Loads the next page once the last visible row is within two of the end: with
                    // firstVisibleItem 5, visibleItemCount 8 and totalItemCount 15, 5 + 8 + 2 = 15
                    // reaches the total.
                    if ((visibleItemCount + firstVisibleItem) + 2 >= totalItemCount && isLoading != true) {
                        isLoading = true;
                        loadData();
                    }
                }

            }
        });

        listViewDetalail.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchMeds.getWindowToken(), 0);
                // Returning false leaves the touch to the list, so it still scrolls and rows still
                // take clicks after the keyboard hides.
                return false;
            }
        });

        clearSearchIMV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setText also fires afterTextChanged, which resets the list; with empty text that
                // watcher posts no search.
                searchMeds.setText("");
                searchString = "";
                pageNumber = 1;

                clearSearchIMV.setVisibility(View.GONE);
                noDataFoundTV.setVisibility(View.GONE);
                listViewDetalail.setVisibility(View.GONE);
                resultold = new ArrayList<SearchResult>();
                adapter = new SearchAdapter(SearchSubstitutesActivity.this, resultold);
                listViewDetalail.setAdapter(adapter);
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchMeds, InputMethodManager.SHOW_IMPLICIT);
                searchMeds.requestFocus();

            }
        });


    }

    /**
     * Asks for the page after the current one with the same keyword. It is called from the scroll
     * listener, which sets isLoading first so only one page loads at a time.
     */
    public void loadData() {

        pageNumber = pageNumber + 1;
        Utilities.sessionCookie = "123456";
        String ids = "";
        if (resultold != null && resultold.size() > 0) {
            for (int i = 0; i < resultold.size(); i++) {
                ids = ids + "," + resultold.get(i).getTabletID();
            }
            // Sends the IDs already listed, joined by commas: IDs 11 and 12 build ",11,12", and
            // replaceFirst drops the leading comma to give "11,12". With no rows the cookie keeps
            // the fixed value set above.
            Utilities.sessionCookie = ids.replaceFirst(",", "");
        }

        if (!ConnectionDetector.networkStatus(SearchSubstitutesActivity.this)) {
            ConnectionDetector.displayNoNetworkDialog(SearchSubstitutesActivity.this);
        } else {
            searchAsync = new SearchAsync(SearchSubstitutesActivity.this, searchString).execute();
        }
    }

    /**
     * Binds each SearchResult to a row, reusing recycled views through ViewHolder tags. It reads
     * the list it was built with, so rows appended to that list show after notifyDataSetChanged.
     */
    private class SearchAdapter extends BaseAdapter {
        private ArrayList<SearchResult> searchResult;
        private Context mcontext;

        private class ViewHolder {


            private TextView tableName;
            private TextView company;
            private TextView mrp;
            private RelativeLayout substituteRL;

        }

        public SearchAdapter(Activity act,
                             ArrayList<SearchResult> searchResult) {
            this.mcontext = act;
            this.searchResult = searchResult;
        }

        @Override
        public int getCount() {
            return searchResult.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the SearchResult; getView reads rows straight from
            // searchResult.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            final ViewHolder holder;
            // Inflates and looks up the row's views only for a new row; a recycled row brings its
            // holder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater) mcontext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_list_details_substitute,
                        parent, false);

                holder.tableName = (TextView) convertView.findViewById(R.id.tableNameTV);
                holder.company = (TextView) convertView
                        .findViewById(R.id.tabletcompanyTV);
                holder.mrp = (TextView) convertView
                        .findViewById(R.id.mrpTV);
                holder.substituteRL = (RelativeLayout) convertView.findViewById(R.id.itemLayoutRL);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Newline characters are dropped from the name before it is shown, and the price below
            // gets an "Rs." prefix.
            holder.tableName.setText("" + searchResult.get(position).getTableName().replace("\n", ""));

            holder.company.setText("" + searchResult.get(position).getCompanyName());
            holder.mrp.setText("Rs." + searchResult.get(position).getMrp());

            // The listener is set again on each bind so a recycled row opens the medicine at its
            // current position.
            holder.substituteRL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each extra is added only when its value is non-null and non-empty, so the
                    // next screen sees a missing key rather than an empty string.
                    Intent i = new Intent(SearchSubstitutesActivity.this, FindSubstitutesActivity.class);
                    if (searchResult.get(position).getSalt() != null && searchResult.get(position).getSalt().length() > 0) {
                        i.putExtra("salt", searchResult.get(position).getSalt());
                    }

                    if (searchResult.get(position).getConcentration() != null && searchResult.get(position).getConcentration().length() > 0) {
                        i.putExtra("conc", searchResult.get(position).getConcentration());
                    }

                    if (searchResult.get(position).getTabletID() != null && searchResult.get(position).getTabletID().length() > 0) {
                        i.putExtra("id", searchResult.get(position).getTabletID());
                    }

                    if (searchResult.get(position).getMrp() != null && searchResult.get(position).getMrp().length() > 0) {
                        i.putExtra("mrp", searchResult.get(position).getMrp());
                    }


                    startActivity(i);
                }
            });


            return convertView;

        }
    }

    /**
     * Fetches one page of results off the main thread, then merges it into the list and updates
     * the spinners and messages on the main thread.
     */
    public class SearchAsync extends AsyncTask<Void, ArrayList<SearchResult>, ArrayList<SearchResult>> {

        private String data;
        private Context mcontext;
        private String json = "";

        /**
         * Only the context is kept. The request reads the activity's searchString and pageNumber
         * when doInBackground runs, not when the task is built.
         */
        public SearchAsync(SearchSubstitutesActivity activity, String keyword) {

            this.mcontext = activity;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Pages 1 and 2 show the top spinner and later pages the bottom one; onPostExecute
            // hides whichever one the same test picks.
            if (pageNumber <= 2) {
                progressBar.setVisibility(View.VISIBLE);

            } else {
                progressBarBottom.setVisibility(View.VISIBLE);
            }
            clearSearchIMV.setVisibility(View.GONE);
            noDataFoundTV.setVisibility(View.GONE);
            mRequestStartTime = System.currentTimeMillis();


        }

        @Override
        protected ArrayList<SearchResult> doInBackground(Void... params) {
            // Stays null if building, sending or parsing throws; onPostExecute handles null like
            // an empty page.
            ArrayList<SearchResult> result = null;
            try {

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("keyword", searchString);
                jsonObj.put("page", pageNumber);
                // A missing email or auth_id is sent as an empty string.
                jsonObj.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                jsonObj.put("auth_id", preferences.getString("auth_id", ""));
                jsonObj.put("media", "json");
                json = jsonObj.toString();

                data = NetworkManager.SendHttpPost(Utilities.URL + "search.php", jsonObj);
                Log.e("pagenumber", "" + pageNumber);
                result = NetworkManager.getSubstitutes(data);

            } catch (Exception e) {
                Log.d("Background Task", e.toString());

            }

            return result;

        }

        @Override
        protected void onPostExecute(ArrayList<SearchResult> result) {
            super.onPostExecute(result);

            Log.e("Request Time ----> ", "" + (System.currentTimeMillis() - mRequestStartTime));

            if (result != null && result.size() > 0) {

                listViewDetalail.setVisibility(View.VISIBLE);

                // Rows are appended only when the current search text equals Utilities.KEYWORD,
                // ignoring case. Otherwise the list is cleared and the cookie is reset.
                if (searchString.equalsIgnoreCase(Utilities.KEYWORD)) {
                    resultold.addAll(result);
                    adapter.notifyDataSetChanged();
                    isLoading = false;

                    Log.e("list data", "accepted");
                    Log.e("pagenumber", "" + pageNumber);
                    Log.e("keyword from server", Utilities.KEYWORD);
                    Log.e("keyword from request", searchString);
                } else {
                    Utilities.sessionCookie = "123456";
                    resultold.clear();
                    adapter.notifyDataSetInvalidated();
                    isLoading = false;
                    Log.e("list data", "cleard");
                    Log.e("pagenumber", "" + pageNumber);
                    Log.e("keyword from server", Utilities.KEYWORD);
                    Log.e("keyword from request", searchString);
                }
            } else {
                // An empty or failed first page shows the no-data message; on later pages the rows
                // already shown stay.
                if (pageNumber == 1) {
                    resultold.clear();
                    adapter.notifyDataSetInvalidated();
                    noDataFoundTV.setVisibility(View.VISIBLE);

                    adapter.notifyDataSetChanged();

                }
                searchMeds.requestFocus();
                listViewDetalail.setVisibility(View.VISIBLE);
                // Setting isLoading true stops further scroll-triggered pages until the next
                // delayed search resets it.
                isLoading = true;

            }
            if (pageNumber <= 2) {

                progressBar.setVisibility(View.GONE);

            } else {

                progressBarBottom.setVisibility(View.GONE);
            }

            // The clear button, hidden in onPreExecute, comes back only when at least two
            // characters are being searched.
            if (searchString.length() >= 2) {
                clearSearchIMV.setVisibility(View.VISIBLE);
            }


        }
    }


    /**
     * Only the back image is registered with this listener; it goes back with a slide-out
     * animation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backIMG:
                onBackPressed();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                finish();
                break;

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
