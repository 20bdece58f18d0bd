/*
 * Lets the user search medicines by name, page through server results and add them to a cart kept
 * in a local SQLite store. On start it shows the saved cart rows as a "MY MEDICINES" list and
 * posts an all-medicine request, whose answer arrives in setResponse. After that, each edit of at
 * least two characters schedules a SearchAsync one second later; it posts keyword and page to
 * search.php and fills the resultold list that SearchAdapter displays. Scrolling near the end
 * calls loadData for the next page. The text watcher, the task and the scroll listener all read
 * and write the same fields (searchString, pageNumber, resultold, adapter, isLoading), so these
 * must stay in step.
 */
package medicine.medsonway.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;
import medicine.medsonway.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.SearchResult;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;

import org.json.JSONObject;

public class SearchMedicineActivity extends AppActivity implements OnClickListener, JsonVolleyResponser {

	private ListView listViewDetalail, recentSearchList;
	/**
	 * Current search text, set by the watcher, the debounce runnable and the clear button;
	 * SearchAsync reads this field when it runs rather than the key passed to its constructor.
	 */
	protected String searchString;
	/**
	 * Page requested by the next SearchAsync; reset to 1 on each edit and raised by loadData, and
	 * it also decides which progress bar is shown.
	 */
	private int pageNumber = 1;
	private ArrayList<SearchResult> search = null;
	private AsyncTask<Void, ArrayList<SearchResult>, ArrayList<SearchResult>> searchAsync;
	/**
	 * Backing list of the result adapter; SearchAdapter keeps this same instance, so whenever it
	 * is replaced the adapter must be rebuilt too, as the watcher, clear button and setResponse
	 * do.
	 */
	private ArrayList<SearchResult> resultold;
	private EditText searchMeds;
	private RecentSearchAdapter recentSearchAdapter;
	private SearchAdapter adapter;
	private ImageView next, cart, clearSearchIMV;
	private ProgressBar progressBar, progressBarBottom;
	/**
	 * Blocks paging while a page is loading, and also after an empty page, until the next
	 * debounced search clears it.
	 */
	private boolean isLoading;
	private int count;
	private TextView textCountTV, addnewtext, recentTV;
	private ArrayList<Cart> arrayListCart;
	private SharedPreferences preferences;
	private MedsSqlite sqlite;
	private Animation zoomin, zoomout;
	private View addnew;
	private RelativeLayout layoutRL, recentSearchRL;
	/**
	 * Empty while paging by scroll is allowed; set to "allmedicine" once the start-up request is
	 * sent, which stops onScroll from loading pages until the user types and the watcher empties
	 * it.
	 */
	String webservice = "";
	/**
	 * Taken from the "searchBack" extra; when true, leaving goes to LandingActivityMaterial
	 * instead of simply finishing.
	 */
	private boolean searchBackFlag;
	AnalyticsApp application;
	private Tracker mTracker;
	/**
	 * Set when opened to edit a recurring order; the recur order id is then forwarded to
	 * AddDialogActivity and CartActivity.
	 */
	private Boolean editrecurFlag;
	private String recur_order_id;
	private String PREF = "Meds";
	/**
	 * Written in onPreExecute and read in onPostExecute to log how long one search took.
	 */
	private long mRequestStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.myAppTheme);
		setContentView(R.layout.activity_search_medicine);
		AddResponseMaker(this);

		init();
	}

	@Override
	protected void onResume() {
		// Runs on first start and on return from other screens, so the add bar, keyboard and cart
		// badge are refreshed each time.
		super.onResume();

		if (TextUtils.isEmpty(searchString)) {
			addnew.setVisibility(View.GONE);

		} else {
			addnew.setVisibility(View.VISIBLE);
		}
		if (searchMeds != null) {
			searchMeds.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchMeds, InputMethodManager.SHOW_IMPLICIT);
		}

		// The badge shows the cart row count for the stored email and zooms in; with zero rows it
		// is hidden.
		int count = sqlite.getCartCount(preferences.getString(Utilities.KEY_EMAIL, ""));
		if (count >= 1) {
			textCountTV.setVisibility(View.VISIBLE);
			textCountTV.setText("" + count);
			textCountTV.startAnimation(zoomin);

		} else {
			textCountTV.setVisibility(View.GONE);
		}

	}

	/**
	 * <p>
	 * This method initialize all components of SearchMedicineActivity
	 * </p>
	 * 
	 */
	private void init() {
		// Preferences and the SQLite helper are created first because the cart query below and
		// every later request read the stored email from them.
		application = (AnalyticsApp) getApplication();
		mTracker = application.getDefaultTracker();
		preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		sqlite = new MedsSqlite(this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
		zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
		zoomout = AnimationUtils.loadAnimation(this, R.anim.zoomout);
		editrecurFlag = getIntent().getBooleanExtra("edit_recur_order", false);
		recur_order_id = getIntent().getStringExtra("recur_order_id");

		addnew = findViewById(R.id.top_search_bar_add_ll);
		addnew.setVisibility(View.GONE);
		addnewtext = (TextView) findViewById(R.id.top_to_add_new);
		textCountTV = (TextView) findViewById(R.id.cart_count_tv);
		// getBooleanExtra above already returns false with no extras, but getExtras() can be null,
		// so it is checked before reading "searchBack".
		if (getIntent().getExtras() != null) {
			searchBackFlag = getIntent().getExtras().getBoolean("searchBack", false);
		}

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		clearSearchIMV = (ImageView) findViewById(R.id.main_imv_clear_search);
		progressBarBottom = (ProgressBar) findViewById(R.id.progressBar_bottom);
		layoutRL = (RelativeLayout) findViewById(R.id.top_search_bar_layout_rl);
		recentSearchRL = (RelativeLayout) findViewById(R.id.top_recent_search_rl);
		searchMeds = (EditText) findViewById(R.id.top_search_bar_edt);
		next = (ImageView) findViewById(R.id.top_icon_next_imv);
		cart = (ImageView) findViewById(R.id.cart_imv);
		recentTV = (TextView) findViewById(R.id.top_recent_search_label_tv);

		next.setOnClickListener(this);
		cart.setOnClickListener(this);
		addnew.setOnClickListener(this);

		searchMeds.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchMeds, InputMethodManager.SHOW_IMPLICIT);
		listViewDetalail = (ListView) findViewById(R.id.main_medicine_detail_list_view);
		recentSearchList = (ListView) findViewById(R.id.top_search_bar_layout_lv);
		resultold = new ArrayList<SearchResult>();

		// Cart rows for the current email make the recent list; with none, the label is blanked
		// and hidden and the list gets no adapter.
		arrayListCart = sqlite.getAllCartData(preferences.getString(Utilities.KEY_EMAIL, ""));
		recentTV.setBackgroundColor(getResources().getColor(R.color.white));
		recentTV.setText(null);
		recentTV.setVisibility(View.GONE);
		if (arrayListCart != null && arrayListCart.size() > 0) {
			recentTV.setVisibility(View.VISIBLE);
			recentTV.setBackgroundColor(getResources().getColor(R.color.light_grey));
			recentTV.setText("MY MEDICINES");
			recentSearchAdapter = new RecentSearchAdapter(this, arrayListCart);
			recentSearchList.setAdapter(recentSearchAdapter);
		}
		// The result list starts with an empty adapter bound to resultold, so setResponse and
		// SearchAsync can fill it.
		adapter = new SearchAdapter(this, resultold);
		listViewDetalail.setAdapter(adapter);

		searchMeds.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Each change resets paging and replaces the result list and its adapter, so old
				// rows vanish at once even before a new search starts.
				searchString = s.toString();
				webservice = "";
				if (TextUtils.isEmpty(searchString)) {
					addnewtext.setText("");
					addnew.setVisibility(View.GONE);
				} else {
					addnew.setVisibility(View.VISIBLE);
					addnewtext.setText("Add  '" + s.toString().toUpperCase() + "'");
				}
				pageNumber = 1;
				Utilities.sessionCookie = "123456";
				resultold = new ArrayList<SearchResult>();
				adapter = new SearchAdapter(SearchMedicineActivity.this, resultold);
				listViewDetalail.setAdapter(adapter);
				// Shorter text is not searched at all. Every edit of two or more characters posts
				// its own runnable, so rapid typing posts several; each reads the text as it is
				// when it fires, and a later one cancels the earlier task if it is still pending
				// or running.
				if (searchString.length() >= 2) {
					if (!ConnectionDetector.networkStatus(SearchMedicineActivity.this)) {
						ConnectionDetector.displayNoNetworkDialog(SearchMedicineActivity.this);
					} else {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								searchString = searchMeds.getText().toString().trim();
								if (searchAsync != null) {
									if (AsyncTask.Status.RUNNING.equals(searchAsync.getStatus()) || AsyncTask.Status.PENDING.equals(searchAsync.getStatus())) {
										searchAsync.cancel(true);
									}
								}
								// Text cut below two characters within the second sends nothing.
								if (searchString.length() >= 2) {
									searchAsync = new SearchAsync(SearchMedicineActivity.this, searchString).execute();
								}
								// Clearing isLoading here reopens scroll paging that an empty page
								// or an earlier scroll had closed.
								isLoading = false;

							}
						}, 1000);


					}
				}
			}
		});

		recentSearchList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Choosing a row only puts its name in the search box; the text watcher then runs
				// the search.
				if (!ConnectionDetector.networkStatus(SearchMedicineActivity.this)) {
					ConnectionDetector.displayNoNetworkDialog(SearchMedicineActivity.this);
				} else {
					// The row is read from the list the shown adapter holds, which the clear button
					// keeps when the cart has since been emptied.
					String searchText = recentSearchAdapter.arrayListCart.get(position).getBrandName();
					// Brand name is preferred; an empty brand falls back to the tablet name.
					searchText = searchText.equalsIgnoreCase("") ? recentSearchAdapter.arrayListCart.get(position).getTabletName() : searchText;
					searchMeds.setText(searchText);

				}

			}

		});

		listViewDetalail.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// A next page is fetched only after the start-up request is done with (webservice
				// empty), when the list has rows and no load is running.
				if (webservice.equalsIgnoreCase("")) {
					if (listViewDetalail.getAdapter() != null && listViewDetalail.getAdapter().getCount() != 0) {
						// Loads before the true end: with 20 rows, first visible 12 and 6 visible,
						// 12 + 6 + 2 = 20 meets the total and loadData is called.
						if ((firstVisibleItem + visibleItemCount + 2) >= totalItemCount) {
							if (!isLoading) {
								isLoading = true;
								loadData();
							}
						}
					}
				}
			}
		});
		
		listViewDetalail.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on any touch of the results; returning false lets the list
				// still scroll and its rows still take clicks.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchMeds.getWindowToken(), 0);
				return false;
			}
		});

		clearSearchIMV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") already fires the watcher, which empties the list and hides the add
				// bar; the steps below then bring back the cart list in place of the results.
				searchMeds.setText("");
				searchString = "";

				pageNumber = 1;
				clearSearchIMV.setVisibility(View.GONE);

				// The cart is read again so items added during this search appear in "MY
				// MEDICINES".
				arrayListCart = sqlite.getAllCartData(preferences.getString(Utilities.KEY_EMAIL, ""));
				if (arrayListCart != null && arrayListCart.size() > 0) {
					recentTV.setVisibility(View.VISIBLE);
					recentTV.setBackgroundColor(getResources().getColor(R.color.light_grey));
					recentTV.setText("MY MEDICINES");
					recentSearchAdapter = new RecentSearchAdapter(SearchMedicineActivity.this, arrayListCart);
					recentSearchList.setAdapter(recentSearchAdapter);
				}
				listViewDetalail.setVisibility(View.GONE);
				recentSearchRL.setVisibility(View.VISIBLE);
				resultold = new ArrayList<SearchResult>();
				adapter = new SearchAdapter(SearchMedicineActivity.this, resultold);
				listViewDetalail.setAdapter(adapter);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchMeds, InputMethodManager.SHOW_IMPLICIT);
				searchMeds.requestFocus();

			}
		});
		getAllMedicineFromServer();
	}

	/**
	 * Posts email, auth_id and media in the inherited param object through the framework's JSON
	 * request; the reply comes back through setResponse.
	 */
	private void getAllMedicineFromServer() {
		if (!ConnectionDetector.networkStatus(SearchMedicineActivity.this)) {
			ConnectionDetector.displayNoNetworkDialog(SearchMedicineActivity.this);
		} else {
			try {
				dialog = ProgressDialog.show(this, "", "Please Wait...");
				param = new JSONObject();
				param.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
				param.put("auth_id", preferences.getString("auth_id", ""));
				param.put("media", "json");
				makejsonObjRequest(ContactUsActivity.class, Utilities.URL + "all-medicine.php");
				// Set after the request is sent so scroll paging stays off while this full list is
				// shown.
				webservice = "allmedicine";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the add-medicine screen for request code 10 with the typed text as the name; in
	 * recurring-order edit mode the order id goes with it.
	 */
	private void addMedicineDialog() {
		Intent intent = new Intent(this, AddDialogActivity.class);
		if (editrecurFlag) {
			intent.putExtra("recur_order_id", recur_order_id);
			intent.putExtra("edit_recur_order", true);
		}
		intent.putExtra("medicine_name", searchMeds.getText().toString());
		intent.putExtra("count", count);
		startActivityForResult(intent, 10);
	}

	/**
	 * <p>
	 * This method load data on scroll
	 * </p>
	 * 
	 */
	public void loadData() {
		// The next page is requested for the same searchString as the rows already shown.
		pageNumber = pageNumber + 1;
		Utilities.sessionCookie = "123456";
		String cookie = "";
		// Tablet IDs of the rows shown are joined into Utilities.sessionCookie: IDs 4 and 9 give
		// ",4,9", and replaceFirst removes the leading comma to leave "4,9". With no rows the
		// fixed default set just above is kept.
		if (resultold != null && resultold.size() > 0) {
			for (int i = 0; i < resultold.size(); i++) {
				cookie = cookie + "," + resultold.get(i).getTabletID();
			}
			cookie = cookie.replaceFirst(",", "");
			Utilities.sessionCookie = cookie;
		}
		// With no network the page number has still been raised, and isLoading stays true until
		// the next edit's search clears it.
		if (!ConnectionDetector.networkStatus(this)) {
			ConnectionDetector.displayNoNetworkDialog(this);
		} else {
			searchAsync = new SearchAsync(this, searchString).execute();
		}
	}

	/**
	 * Runs one search.php call off the main thread, then merges the page into resultold on the
	 * main thread.
	 */
	public class SearchAsync extends AsyncTask<Void, ArrayList<SearchResult>, ArrayList<SearchResult>> {

		private Context mcontext;
		private String data;
		private String json = "";

		/**
		 * The key argument is not stored; the query uses the activity's searchString when
		 * doInBackground runs.
		 */
		public SearchAsync(SearchMedicineActivity context, String key) {
			mcontext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Pages 1 and 2 use the top progress bar, later pages the one at the bottom;
			// onPostExecute hides whichever it chooses by the same test.
			if (pageNumber <= 2) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBarBottom.setVisibility(View.VISIBLE);
			}
			clearSearchIMV.setVisibility(View.GONE);
			mRequestStartTime = System.currentTimeMillis();
		}

		@Override
		protected ArrayList<SearchResult> doInBackground(Void... params) {
			ArrayList<SearchResult> arrayList = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("keyword", searchString);
				jsonObject.put("page", pageNumber);
				jsonObject.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
				jsonObject.put("auth_id", preferences.getString("auth_id", ""));
				jsonObject.put("media", "json");
				json = jsonObject.toString();
				data = NetworkManager.SendHttpPost(Utilities.URL + "search.php", jsonObject);
				Log.e("pagenumber", "" + pageNumber);
				Log.e("Datasearch:", "" + data);
				arrayList = NetworkManager.getSearchJson(data);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<SearchResult> result) {
			super.onPostExecute(result);
			Log.e("Request Time ----> ", "" + (System.currentTimeMillis() - mRequestStartTime));
			// Rows are kept only when the current text matches Utilities.KEYWORD
			// case-insensitively; otherwise the list is cleared and the shared cookie reset, so a
			// page for other text is not shown.
			if (result != null && result.size() > 0) {
				listViewDetalail.setVisibility(View.VISIBLE);
				recentSearchRL.setVisibility(View.GONE);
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
				// An empty first page clears the list; an empty later page keeps the rows shown.
				// Either way isLoading becomes true, so scrolling asks for no more pages until the
				// next search.
				if (pageNumber == 1) {
					resultold.clear();
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
				}

				searchMeds.requestFocus();
				listViewDetalail.setVisibility(View.VISIBLE);
				recentSearchRL.setVisibility(View.GONE);
				isLoading = true;
			}
			if (pageNumber <= 2) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBarBottom.setVisibility(View.GONE);
			}

			// The clear icon comes back only when there are at least two characters to clear.
			if (searchString.length() >= 2) {
				clearSearchIMV.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Shows search result rows and lets the user change the quantity, add a row to the cart or
	 * open its product details.
	 */
	private class SearchAdapter extends BaseAdapter {
		private Context mcontext;
		private ArrayList<SearchResult> searchResult;
		/**
		 * One counter for the whole adapter, not per row; the decrease button changes a row's
		 * counter only while it is above 1.
		 */
		private int globalPriceCount = 1;

		public SearchAdapter(Activity context, ArrayList<SearchResult> searchResult) {
			mcontext = context;
			this.searchResult = searchResult;
		}

		@Override
		public int getCount() {
			// Reads the list it was built with, so rows added to that same list show after
			// notifyDataSetChanged.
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

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = ((LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_search_medicine, parent, false);

				viewHolder.tableName = (TextView) view.findViewById(R.id.list_item_search_medi_name_tv);
				viewHolder.unit_package = (TextView) view.findViewById(R.id.list_item_search_medi_quanity_tv);
				viewHolder.mednamemrp = (TextView) view.findViewById(R.id.list_item_search_medi_mrp_tv);

				viewHolder.packaging = (TextView) view.findViewById(R.id.list_item_search_medi_form_type_tv);
				viewHolder.addCart = (Button) view.findViewById(R.id.list_item_search_add_medi);

				viewHolder.decreaseBTN = (Button) view.findViewById(R.id.select_quantity_dcr);
				viewHolder.increaseBTN = (Button) view.findViewById(R.id.select_quantity_inc);

				viewHolder.qauntityEDT = (TextView) view.findViewById(R.id.select_quantity_edt);
				viewHolder.medi_infoRL = (RelativeLayout) view.findViewById(R.id.list_item_search_medi_info);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.tableName.setText("" + searchResult.get(position).getTableName().replace("\n", ""));
			viewHolder.unit_package.setText("" + searchResult.get(position).getUnit_packing());
			viewHolder.packaging.setText("(" + searchResult.get(position).getPackaging_form() + ")");
			viewHolder.qauntityEDT.setText("" + searchResult.get(position).getCurrentQuantity());
			viewHolder.mednamemrp.setText("" + ("\u20b9" + " " + searchResult.get(position).getMrp()));
			viewHolder.addCart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_container));
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
					toast.setView(layout);
					toast.show();
					// Stores the row in the cart for the current email with its current quantity
					// and its step quantity, then refreshes the badge and sends an analytics event
					// with the new cart count.
					sqlite.getCartUpdates(searchResult.get(position).getTabletID(), searchResult.get(position).getTableName(), searchResult.get(position).getBrandName(), searchResult.get(position).getUnit_packing(),
							searchResult.get(position).getCurrentQuantity(), searchResult.get(position).getQauntity(), preferences.getString(Utilities.KEY_EMAIL, ""));
					int count = sqlite.getCartCount(preferences.getString(Utilities.KEY_EMAIL, ""));
					if (count >= 1) {
						textCountTV.setVisibility(View.VISIBLE);
						textCountTV.setText("" + count);
						textCountTV.startAnimation(zoomin);

					}
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Search Medicine").setAction(preferences.getString(Utilities.KEY_EMAIL, "") + " Added " + count + " element in cart").build());
					Log.e("Search Medicine", preferences.getString(Utilities.KEY_EMAIL, "") + " Added " + count + " element in cart");
				}
			});
			viewHolder.decreaseBTN.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					if (globalPriceCount > 1) {
						globalPriceCount = searchResult.get(position).getCounter() - 1;
						searchResult.get(position).setCounter(globalPriceCount);
					}

					int currentQuantity = searchResult.get(position).getCurrentQuantity();
					// Quantity drops by one step only if it stays at least one step: with a step
					// of 10, 30 becomes 20, but 10 stays because 0 is below 10.
					int decreasedQuantity = currentQuantity - searchResult.get(position).getQauntity();
					if (decreasedQuantity >= searchResult.get(position).getQauntity()) {
						searchResult.get(position).setCurrentQuantity(decreasedQuantity);
						viewHolder.qauntityEDT.setText(String.valueOf(decreasedQuantity));
					}
				}
			});

			viewHolder.increaseBTN.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					globalPriceCount = searchResult.get(position).getCounter() + 1;
					searchResult.get(position).setCounter(globalPriceCount);
					int currentQuantity = searchResult.get(position).getCurrentQuantity();

					// Quantity grows by one step; with a step of 10, 20 becomes 30, and the new
					// value is kept on the row so a redraw shows it.
					int increasedQuantity = currentQuantity + searchResult.get(position).getQauntity();
					searchResult.get(position).setCurrentQuantity(increasedQuantity);

					viewHolder.qauntityEDT.setText(String.valueOf(increasedQuantity));

				}
			});

			viewHolder.medi_infoRL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens product details with the row's fields as extras; the step quantity is
					// sent both as "quantity" and "inc_quantity", and "searchBack" is set to true.
					Intent intent = new Intent(mcontext, ProductInformation.class);
					intent.putExtra("productName", searchResult.get(position).getTableName());
					intent.putExtra("brandName", searchResult.get(position).getBrandName());
					intent.putExtra("formType", searchResult.get(position).getFormType());
					intent.putExtra("discount", searchResult.get(position).getDiscount());
					intent.putExtra("mrp", "" + searchResult.get(position).getMrp());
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
					startActivity(intent);

				}

			});

			return view;
		}

		private class ViewHolder {
			private TextView tableName, unit_package, packaging, qauntityEDT, mednamemrp;
			private Button addCart, decreaseBTN, increaseBTN;
			private RelativeLayout medi_infoRL;

		}

	}

	/**
	 * <p>
	 * This class is a cart medicines list adapter which extends BaseAdapter
	 * </p>
	 * 
	 */
	private class RecentSearchAdapter extends BaseAdapter {
		private Context mcontext;
		private ArrayList<Cart> arrayListCart;

		public RecentSearchAdapter(SearchMedicineActivity context, ArrayList<Cart> arrayListCart) {
			mcontext = context;
			this.arrayListCart = arrayListCart;
		}

		@Override
		public int getCount() {
			return arrayListCart.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = ((LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_recent_search, parent, false);
				viewHolder.tabletName = (TextView) view.findViewById(R.id.nav_XML_list_name_tv);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Line breaks in the name are removed so each row stays on one line.
			viewHolder.tabletName.setText("" + arrayListCart.get(position).getTabletName().replace("\n", ""));
			return view;
		}

		private class ViewHolder {
			private TextView tabletName;
		}
	}

	@Override
	public void setResponse(JSONObject response) {

		// Handles the all-medicine reply: parsed rows are added to resultold and a new adapter is
		// set, replacing the cart list with results.
		String sResponse = response.toString();
		Log.d("responsesearch....", sResponse);
		search = NetworkManager.getSearchJson(sResponse);
		if (search != null) {
			resultold.addAll(search);
			listViewDetalail.setVisibility(View.VISIBLE);
			recentSearchRL.setVisibility(View.GONE);
			adapter = new SearchAdapter(SearchMedicineActivity.this, resultold);
			listViewDetalail.setAdapter(adapter);
		}
	}

	@Override
	public void setErrorResponse(VolleyError error) {

	}

	@Override
	public void onClick(View view) {

		// Back arrow, add bar and cart icon share this handler, told apart by view id.
		switch (view.getId()) {
		case R.id.top_icon_next_imv:
			if (searchBackFlag) {
				Log.d("Search Activity", "onBackPressed For Search");
				Intent intent = new Intent(SearchMedicineActivity.this, LandingActivityMaterial.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		// The add bar is visible only while search text is present, so this passes the typed text
		// on.
		case R.id.top_search_bar_add_ll:
			addMedicineDialog();
			break;
		case R.id.cart_imv:
			if (editrecurFlag) {
				Intent intent = new Intent(this, CartActivity.class);
				intent.putExtra("recur_order_id", recur_order_id);
				intent.putExtra("edit_recur_order", true);

				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, CartActivity.class));
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {

		// Same exit path as the back arrow: a flagged launch goes to LandingActivityMaterial
		// before finishing, and both paths play the left-in, right-out animation.
		if (searchBackFlag) {
			Log.d("Search Activity", "onBackPressed For Search");
			Intent intent = new Intent(SearchMedicineActivity.this, LandingActivityMaterial.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

}
