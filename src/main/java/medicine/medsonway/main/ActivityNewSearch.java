/*
 * Runs a medicine search screen. On start it asks the server for the full medicine list and shows
 * it. After that, each edit of the search box with at least two characters starts a background
 * POST after a one-second delay. That request replaces the list with keyword results, and further
 * pages load as the user scrolls near the end. The webservice field chooses which path feeds the
 * list: it is "allmedicine" while the full-list reply is awaited, and it is empty once typing
 * begins, which also turns on scroll paging. The text watcher, the scroll listener and SearchAsync
 * all share pageNumber, isLoading, resultold, adapter and Utilities.sessionCookie. Each row can
 * step a quantity, add the medicine to a local SQLite cart keyed by the user's email, or open a
 * detail screen.
 */
package medicine.medsonway.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.SearchResult;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.AnalyticsApp;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches medicines for the user.
 */

public class ActivityNewSearch extends AppActivity implements View.OnClickListener {

    /**
     * Name of the SharedPreferences file that supplies the email and auth id used in every request
     * and cart call.
     */
    private String PREF = "Meds";
    /**
     * Holds the search box text from every edit. The delayed task trims it, it is sent as the
     * keyword, and onPostExecute compares it with Utilities.KEYWORD to accept or drop a reply.
     */
    protected String searchString;
    /**
     * Stops the scroll listener from starting a second page load. It is set true when a page load
     * starts and when a search returns no rows, so an empty page ends paging until the next
     * delayed search sets it false.
     */
    private boolean isLoading;
    /**
     * pageNumber goes back to 1 on each edit, and loadData raises it before each request. So the
     * first page loaded by scrolling is sent as page 2.
     */
    private int pageNumber = 1, count;
    private String data, mEmail;
    private ListView listViewDetalail;
    private SearchAdapter adapter;
    private long mRequestStartTime;
    private ProgressBar progressBar;
    private ProgressBar progressBar_bottom;
    /**
     * resultold backs the adapter. Both the full list and the search pages are appended to it, and
     * each edit replaces it with a fresh list.
     */
    private ArrayList<SearchResult> search, resultold;
    private ImageView mBack;
    private RelativeLayout addnew, mLoader, mRel_popup;
    private TextView addnewtext;
    private ArrayList<Cart> arrayListCart;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private MedsSqlite sqlite;
    private TextView textCountTV, plus;
    private ImageView cart;
    /**
     * Latest search task, kept so that a newer delayed search can cancel it while it is still
     * pending or running.
     */
    private AsyncTask<Void, ArrayList<SearchResult>, ArrayList<SearchResult>> searchAsync;
    private EditText searchMeds;
    private Boolean editrecurFlag;
    private String recur_order_id;
    private boolean searchBackFlag, cartTosearch;
    private View view;
    private Animation zoomin, zoomout;
    AnalyticsApp application;
    private Tracker mTracker;
    private boolean One_Time_Search = true;
    /**
     * Empty while typed searches drive the list, "allmedicine" while the full-list reply is
     * expected. setResponse and onScroll both check it.
     */
    String webservice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.myAppTheme);
        // The layout must be set before init, because init looks up all of its views.
        setContentView(R.layout.fragment_search);
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(searchString)) {
            addnew.setVisibility(View.GONE);
            mRel_popup.setVisibility(View.GONE);
        } else {
            addnew.setVisibility(View.VISIBLE);
            mRel_popup.setVisibility(View.GONE);
        }
        if (searchMeds != null) {
            searchMeds.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchMeds, InputMethodManager.SHOW_IMPLICIT);
        }
        // Cart count for the signed-in email. The badge shows for one or more items and is hidden
        // at zero.
        int cartcount = sqlite.getCartCount(mEmail);
        if (cartcount >= 1) {
            textCountTV.setVisibility(View.VISIBLE);
            textCountTV.setText("" + cartcount);
            textCountTV.startAnimation(zoomin);
        } else {
            textCountTV.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the intent extras and preferences, binds the views and listeners, attaches an adapter
     * over an empty list, and finally requests the full medicine list.
     */
    private void init() {

        application = (AnalyticsApp) getApplication();
        mTracker = application.getDefaultTracker();
        preferences = getSharedPreferences(PREF, MODE_PRIVATE);
        editor = preferences.edit();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sqlite = new MedsSqlite(this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        zoomout = AnimationUtils.loadAnimation(this, R.anim.zoomout);

        editrecurFlag = getIntent().getBooleanExtra("edit_recur_order", false);
        // Calls getExtras without a null check, so this screen must be started with extras; the
        // check at 151 comes too late to cover this line.
        recur_order_id = getIntent().getExtras().getString("recur_order_id", "");
        cartTosearch = getIntent().getBooleanExtra("cart_to_search", true);
        mRel_popup = (RelativeLayout) findViewById(R.id.rel_popup);
        mBack = (ImageView) findViewById(R.id.search_meds_back_icon);
        mLoader = (RelativeLayout) findViewById(R.id.rel_loader);
        addnew = (RelativeLayout) findViewById(R.id.rl_qc_order);
        addnew.setVisibility(View.GONE);
        mRel_popup.setVisibility(View.GONE);
        addnewtext = (TextView) findViewById(R.id.medicine_tv);
        textCountTV = (TextView) findViewById(R.id.txtCount);

        if (getIntent().getExtras() != null) {
            searchBackFlag = getIntent().getExtras().getBoolean("searchBack", false);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar_bottom = (ProgressBar) findViewById(R.id.progressBar_bottom);
        searchMeds = (EditText) findViewById(R.id.search_order_medicine_edt);
        cart = (ImageView) findViewById(R.id.search_cart);
        // Email that keys every cart read and write in this screen.
        mEmail = preferences.getString(Utilities.KEY_EMAIL, "");

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        cart.setOnClickListener(this);
        addnew.setOnClickListener(this);
        searchMeds.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchMeds, InputMethodManager.SHOW_IMPLICIT);

        listViewDetalail = (ListView) findViewById(R.id.frequest_order_listview);
        resultold = new ArrayList<SearchResult>();
        arrayListCart = sqlite.getAllCartData(mEmail);
        if (arrayListCart != null) {
            arrayListCart.size();
        }
        // The adapter starts over an empty list and is filled later by setResponse or SearchAsync.
        adapter = new SearchAdapter(this, resultold);
        listViewDetalail.setAdapter(adapter);

        searchMeds.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit empties webservice. A full-list reply that arrives after typing is
                // then ignored by setResponse, and scroll paging becomes active.
                searchString = s.toString();
                webservice = "";
                if (TextUtils.isEmpty(searchString)) {
                    addnewtext.setText("");
                    addnew.setVisibility(View.GONE);
                    mRel_popup.setVisibility(View.GONE);
                } else {
                    addnew.setVisibility(View.VISIBLE);
                    mRel_popup.setVisibility(View.VISIBLE);
                    // For example, typing "dolo" shows "Add  'DOLO'".
                    addnewtext.setText("Add  '" + s.toString().toUpperCase() + "'");
                }
                // Paging restarts and a new list and adapter are attached, so old rows vanish at
                // once. SearchAsync reads the resultold and adapter fields when it finishes, so
                // its rows go into these new objects.
                pageNumber = 1;
                Utilities.sessionCookie = "123456";
                resultold = new ArrayList<SearchResult>();
                adapter = new SearchAdapter(ActivityNewSearch.this, resultold);
                listViewDetalail.setAdapter(adapter);
                // Only two or more characters start a search. A single character just clears the
                // list.
                if (searchString.length() >= 2) {
                    if (!ConnectionDetector.networkStatus(ActivityNewSearch.this)) {
                        ConnectionDetector.displayNoNetworkDialog(ActivityNewSearch.this);
                    } else {
                        Handler handler = new Handler();
                        // Each qualifying edit posts its own runnable. After a second, every
                        // runnable re-reads the box, so quick typing sends the final text several
                        // times. Each run cancels the previous task, and a cancelled AsyncTask
                        // skips onPostExecute. For example, typing "pa" then "par" within a second
                        // posts two runnables, and both send "par".
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //do your search request here
                                searchString = searchMeds.getText().toString().trim();

                                if (searchAsync != null) {
                                    if (AsyncTask.Status.RUNNING.equals(searchAsync.getStatus()) || AsyncTask.Status.PENDING.equals(searchAsync.getStatus()))
                                        searchAsync.cancel(true);
                                }
                                // Text cut below two characters within the second sends nothing.
                                if (searchString.length() >= 2) {
                                    // Checked again because the text may have been cut below two
                                    // characters during the delay.
                                    searchAsync = new SearchAsync(ActivityNewSearch.this, searchString).execute();
                                }
                                // Re-opens scroll paging for the new keyword.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {


                // Pages only typed searches; the full list from the server is never paged here.
                if (webservice.equalsIgnoreCase("")) {

                    if (listViewDetalail.getAdapter() == null)
                        return;

                    if (listViewDetalail.getAdapter().getCount() == 0)
                        return;

                    // Loads the next page when the last visible row is within two rows of the end.
                    // For example, first 0, visible 8, total 10 gives 10 >= 10, so it loads.
                    int l = visibleItemCount + firstVisibleItem + 2;
                    if (l >= totalItemCount && !isLoading) {
                        // Near the end of the list: load the next page
                        isLoading = true;
                        loadData();

                    }
                }


            }
        });
        // Touching the list hides the keyboard. Returning false lets the list still scroll and
        // handle clicks.
        listViewDetalail.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchMeds.getWindowToken(), 0);
                return false;
            }
        });
        // Runs last, so the adapter and resultold already exist when the reply is appended.
        getAllMedicineFromServer();
    }

    // Loads all medicines from the server
    private void getAllMedicineFromServer() {
        if (!ConnectionDetector.networkStatus(ActivityNewSearch.this)) {
            ConnectionDetector.displayNoNetworkDialog(ActivityNewSearch.this);
        } else {
            // The loader stays visible until setResponse or setErrorResponse hides it.
            mLoader.setVisibility(View.VISIBLE);
            try {
                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                jsonObjectParam.put("media", "json");
                makejsonObjRequest(Activity_Contact_Us.class, Utilities.URL + "all-medicine.php");
                // Set right after the request is queued, before its reply can be handled.
                // setResponse still sees "allmedicine" unless the user has typed in the meantime.
                webservice = "allmedicine";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Opens the add medicine dialog
    private void addMedicineDialog() {
        Intent intent = new Intent(ActivityNewSearch.this, ActivityAddQcDialog.class);
        if (editrecurFlag) {
            intent.putExtra("recur_order_id", recur_order_id);
            intent.putExtra("edit_recur_order", true);
        }
        // Dereferences the extras directly, so the starting intent must carry them.
        if (getIntent().getExtras().getBoolean("fromRefill", false)) {
            intent.putExtra("fromRefill", true);
        } else {
            intent.putExtra("fromRefill", false);
        }
        intent.putExtra("medicine_name", searchMeds.getText().toString());
        intent.putExtra("count", count);
        startActivityForResult(intent, 10);
    }

    // Loads the next page of search results
    public void loadData() {
        progressBar_bottom.setVisibility(View.GONE);
        pageNumber++;
        Utilities.sessionCookie = "123456";
        if (resultold != null && resultold.size() > 0) {
            String ids = "";
            for (int i = 0; i < resultold.size(); i++) {
                ids += "," + resultold.get(i).getTabletID();
            }
            Utilities.sessionCookie = ids.replaceFirst(",", "");
        }
        if (!ConnectionDetector.networkStatus(ActivityNewSearch.this)) {
            ConnectionDetector.displayNoNetworkDialog(ActivityNewSearch.this);
        } else {
            searchAsync = new SearchAsync(this, searchString).execute();
        }
    }

    /** AppActivity shows the dialog for network and server errors; the loader goes as on an answer. */
    @Override
    public void setErrorResponse(VolleyError error) {
        mLoader.setVisibility(View.GONE);
    }

    /**
     * Full-list response. Parsed rows are appended to resultold, and the adapter is rebuilt over
     * it. A null parse leaves the list unchanged, as does a reply that comes after the user started
     * typing (webservice is no longer "allmedicine").
     */
    @Override
    public void setResponse(JSONObject response) throws JSONException {
        Log.e("previus_medicins-->", "" + response);
        mLoader.setVisibility(View.GONE);
        data = response.toString();
        Log.e("responsesearch....", "" + data);
        // Parses the raw reply text into SearchResult rows; a null result leaves the list
        // untouched.
        search = NetworkManager.getSearchJson(data);
        Log.e("search_parsed....", "" + search);
        if (search != null && webservice.equalsIgnoreCase("allmedicine")) {
            // Appends rather than replaces, so rows already in resultold stay above the full list.
            resultold.addAll(search);
            listViewDetalail.setVisibility(View.VISIBLE);
            adapter = new SearchAdapter(ActivityNewSearch.this, resultold);
            listViewDetalail.setAdapter(adapter);
        }
    }

    /**
     * Sends one search page as a blocking POST off the main thread. The request takes its keyword
     * and page from the activity's searchString and pageNumber at the moment doInBackground runs,
     * not when the task was created.
     */
    public class SearchAsync extends AsyncTask<Void, ArrayList<SearchResult>, ArrayList<SearchResult>> {
        private String json = "";
        private String data;
        private Context mcontext;

        public SearchAsync(ActivityNewSearch activity, String keyword) {
            mcontext = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first two pages use the top progress bar; later pages hide the bottom one.
            if (pageNumber <= 2) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar_bottom.setVisibility(View.GONE);
            }
            // Start time, used only for the request-time log in onPostExecute.
            mRequestStartTime = System.currentTimeMillis();
        }

        @Override
        protected ArrayList<SearchResult> doInBackground(Void... params) {
            ArrayList<SearchResult> searchModel = null;
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("keyword", searchString);
                jsonParam.put("page", pageNumber);
                jsonParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                jsonParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                jsonParam.put("media", "json");
                json = jsonParam.toString();
                String url = Utilities.URL + "search.php";
                // Blocking network call, which is allowed here because doInBackground runs off the
                // main thread.
                data = NetworkManager.SendHttpPost(url, jsonParam);
                Log.e("pagenumber", "" + pageNumber);
                Log.e("Datasearch:", "" + data);
                searchModel = NetworkManager.getSearchJson(data);
            } catch (Exception e) {
                searchModel = null;
                Log.d("Background Task", e.toString());
            }
            return searchModel;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchResult> result) {
            super.onPostExecute(result);
            long mTimeTaken = System.currentTimeMillis() - mRequestStartTime;
            Log.e("Request Time ----> ", "" + mTimeTaken);
            if (result != null && result.size() > 0) {
                listViewDetalail.setVisibility(View.VISIBLE);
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
                if (pageNumber == 1) {
                    resultold.clear();
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                }
                searchMeds.requestFocus();
                listViewDetalail.setVisibility(View.VISIBLE);
                isLoading = true;
            }
            // Mirrors onPreExecute: the top bar and popup close for pages 1 and 2, while later
            // pages hide only the bottom bar.
            if (pageNumber <= 2) {
                progressBar.setVisibility(View.GONE);
                mRel_popup.setVisibility(View.GONE);
            } else {
                progressBar_bottom.setVisibility(View.GONE);
            }
            if (searchString.length() >= 1) {

            }
        }
    }

    /**
     * Binds rows to the list reference it is given. Appending to resultold and then calling
     * notifyDataSetChanged shows new rows without a new adapter.
     */
    private class SearchAdapter extends BaseAdapter {

        private Context mcontext;
        private ArrayList<SearchResult> searchResult;
        /**
         * Shared by every row of this adapter and starting at 1. A row's counter is lowered only
         * while this shared value is above 1, and any row's increase changes it.
         */
        private int globalPriceCount = 1;

        public SearchAdapter(Activity activity,
                             ArrayList<SearchResult> searchResult) {
            mcontext = activity;
            this.searchResult = searchResult;
        }

        @Override
        public int getCount() {
            return searchResult.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder tag. All listeners are set again on each
         * bind, so they capture the row's current position.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = convertView;
            final ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflator = (LayoutInflater) mcontext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflator.inflate(R.layout.adapter_search, parent, false);
                viewHolder.tableName = (TextView) view
                        .findViewById(R.id.medicine_name_tv);
                viewHolder.unit_package = (TextView) view
                        .findViewById(R.id.meds_unitpackaging_tv);
                viewHolder.packaging = (TextView) view
                        .findViewById(R.id.meds_packagingform);
                viewHolder.addCart = (Button) view
                        .findViewById(R.id.ca_addtocart_btn);
                viewHolder.decreaseBTN = (Button) view
                        .findViewById(R.id.ad_decrease);
                viewHolder.increaseBTN = (Button) view
                        .findViewById(R.id.ad_increase);
                viewHolder.qauntityEDT = (TextView) view
                        .findViewById(R.id.tv_quantity);
                viewHolder.medi_infoRL = (RelativeLayout) view.findViewById(R.id.upper_relative);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Newlines are removed so the name fits on one line.
            viewHolder.tableName.setText("" + searchResult.get(position).getTableName().replace("\n", ""));
            viewHolder.unit_package.setText("" + searchResult.get(position).getUnit_packing());
            viewHolder.packaging.setText("(" + searchResult.get(position).getPackaging_form() + ")");
            viewHolder.qauntityEDT.setText("" + searchResult.get(position).getCurrentQuantity());
            // Shows a top snackbar, writes the row's id, names, packing, current quantity and step
            // quantity to the cart table, then refreshes the badge and sends an analytics event
            // with the new count.
            viewHolder.addCart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.e("QTY_Search -->", searchResult.get(position).getQauntity() + "");

                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "OrderDetailsItemSetterGetter Added To Cart", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(1500);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.black_snack));
                    View snackbarView = snackbar.getView();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                    params.gravity = Gravity.TOP;
                    snackbarView.setLayoutParams(params);
                    snackbar.show();
                    sqlite.getCartUpdates(
                            searchResult.get(position).getTabletID(),
                            searchResult.get(position).getTableName(),
                            searchResult.get(position).getBrandName(),
                            searchResult.get(position).getUnit_packing(),
                            searchResult.get(position).getCurrentQuantity(),
                            searchResult.get(position).getQauntity(), mEmail);
                    // The badge is only shown or updated here; a count of zero leaves it as it
                    // was.
                    int cartcount = sqlite.getCartCount(mEmail);
                    if (cartcount >= 1) {
                        textCountTV.setVisibility(View.VISIBLE);
                        textCountTV.setText("" + cartcount);
                        textCountTV.startAnimation(zoomin);
                    }
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Search Medicine").setAction(preferences.getString(Utilities.KEY_EMAIL, "") + " Added " + cartcount + " element in cart").build());
                    Log.e("Search Medicine", preferences.getString(Utilities.KEY_EMAIL, "") + " Added " + cartcount + " element in cart");
                }
            });
            // Decrement button
            viewHolder.decreaseBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lowers the quantity by one step only if at least one step remains. With a
                    // step of 10, 30 becomes 20, but 10 would give 0, which is below 10, so it
                    // stays 10.
                    if (globalPriceCount > 1) {
                        globalPriceCount = searchResult.get(position).getCounter() - 1;
                        searchResult.get(position).setCounter(globalPriceCount);
                    }
                    int quantity = searchResult.get(position).getCurrentQuantity() - searchResult.get(position).getQauntity();
                    if (quantity >= searchResult.get(position).getQauntity()) {
                        searchResult.get(position).setCurrentQuantity(quantity);
                        viewHolder.qauntityEDT.setText("" + quantity);
                    }
                }
            });
            // Increment button
            viewHolder.increaseBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raises the quantity by one step; for example, a step of 10 takes 20 to 30.
                    // The row counter goes up by one and is copied into the shared
                    // globalPriceCount.
                    globalPriceCount = searchResult.get(position).getCounter() + 1;
                    searchResult.get(position).setCounter(globalPriceCount);
                    int quantity = searchResult.get(position).getCurrentQuantity() + searchResult.get(position).getQauntity();
                    searchResult.get(position).setCurrentQuantity(quantity);
                    viewHolder.qauntityEDT.setText("" + quantity);
                }
            });

            // Opens the product details screen with the row's fields. searchBack true tells that
            // screen it was opened from search, and the recurring-order and refill context is
            // passed on.
            viewHolder.medi_infoRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, ActivityProductDetails.class);
                    intent.putExtra("productName", searchResult.get(position).getTableName());
                    intent.putExtra("brandName", searchResult.get(position).getBrandName());
                    intent.putExtra("formType", searchResult.get(position).getFormType());
                    intent.putExtra("discount", searchResult.get(position).getDiscount());
                    intent.putExtra("mrp", searchResult.get(position).getMrp());
                    intent.putExtra("dp", searchResult.get(position).getDiscountedPrice());
                    intent.putExtra("unitPacking", searchResult.get(position).getUnit_packing());
                    intent.putExtra("packagingForm", searchResult.get(position).getPackaging_form());
                    intent.putExtra("salt", searchResult.get(position).getSalt());
                    intent.putExtra("conc", searchResult.get(position).getConcentration());
                    intent.putExtra("company_name", searchResult.get(position).getCompanyName());
                    intent.putExtra("quantity", searchResult.get(position).getQauntity());
                    intent.putExtra("TabId", searchResult.get(position).getTabletID());
                    intent.putExtra("inc_quantity", searchResult.get(position).getQauntity());
                    intent.putExtra("mdiscount", searchResult.get(position).getMobileDiscount());
                    intent.putExtra("searchBack", true);
                    if (editrecurFlag) {
                        intent.putExtra("recur_order_id", recur_order_id);
                        intent.putExtra("edit_recur_order", true);
                    }
                    // Requires the extras, like the other refill checks in this class.
                    if (getIntent().getExtras().getBoolean("fromRefill", false)) {
                        intent.putExtra("fromRefill", true);
                        Log.e("refill_search_tr", "true");
                    } else {
                        intent.putExtra("fromRefill", false);
                        Log.e("refill_search_f", "false");
                    }
                    startActivity(intent);
                }
            });
            return view;
        }

        private class ViewHolder {
            private RelativeLayout medi_infoRL;
            private TextView tableName;
            private TextView unit_package;
            private TextView packaging;
            private TextView qauntityEDT;
            private Button addCart;
            private Button decreaseBTN;
            private Button increaseBTN;
            private TextView mednamemrp;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_qc_order:
                addMedicineDialog();
                break;
            case R.id.ic_nextline:
                // When the screen was opened with searchBack, closing it opens the landing screen
                // first; otherwise it only finishes. Both ways play the left-in, right-out
                // animation.
                if (searchBackFlag) {
                    Log.d("Search_Activity", "onBackPressed For Search");
                    startActivity(new Intent(ActivityNewSearch.this, LandingActivityMaterial.class));
                    finish();
                } else {
                    finish();
                }
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            case R.id.search_cart:
                // Opens the cart with the same recurring-order and refill extras that the dialog
                // and detail screens receive.
                Intent cartIntent = new Intent(ActivityNewSearch.this, CartActivity.class);
                if (editrecurFlag) {
                    cartIntent.putExtra("recur_order_id", recur_order_id);
                    cartIntent.putExtra("edit_recur_order", true);
                }
                if (getIntent().getExtras().getBoolean("fromRefill", false)) {
                    cartIntent.putExtra("fromRefill", true);
                } else {
                    cartIntent.putExtra("fromRefill", false);
                }
                startActivity(cartIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
