/*
 * Shows the signed-in user's scheduled orders as a paged list and lets each order be switched on
 * or off. init sends the page 1 request through makejsonObjRequest. setResponse appends each page
 * to resultold and binds or refreshes the adapter, and setErrorResponse shows a dialog for
 * failures. The scroll listener and setResponse share the pageLoadBlocked flag so that scroll
 * paging starts no second request while one is out. loadRecurOrderData raises page before each
 * later request. The inner adapter draws rows from the same resultold list and sends on and off
 * requests of its own.
 */
package medicine.medsonway.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.framework.AppFragment;
import com.app.framework.JsonVolleyResponser;
import medicine.medsonway.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import medicine.medsonway.businessobjects.NormalOrderTypeDataSetterGetter;
import medicine.medsonway.businessobjects.NormalOrderTypeMasterSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class RecurOrderHistory extends AppFragment implements
		View.OnClickListener, JsonVolleyResponser {

	private View view;
	private ListView orderlist;
	private NormalOrderTypeMasterSetterGetter mNormalOrderTypeMasterSetterGetter;
	private RecurOrderHistoryAdapter adapter;
	/**
	 * Every page received is appended here. The adapter holds this same list, so new rows appear
	 * after notifyDataSetChanged.
	 */
	private ArrayList<NormalOrderTypeDataSetterGetter> resultold;
	/**
	 * True while a page request is out or once the last page has arrived. Only a success reply
	 * holding 10 or more rows sets it back to false.
	 */
	private boolean pageLoadBlocked;
	private String type;
	private SharedPreferences preferences;
	private String PREF = "Meds";
	private SharedPreferences.Editor editor;
	/**
	 * Page number sent to get-order-list.php. It starts at 1 for the request in init and is raised
	 * by one in loadRecurOrderData before each further request.
	 */
	private int page = 1;
	private ProgressBar progressBar_bottom;
	private TextView no_data;
	private View waitedprogressbar, waited;
	private String useremail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_recur_order_history,
				container, false);
		init();
		return view;
	}

	/**
	 * Looks up views and the preference store, wires scroll paging, then sends the page 1 request.
	 * Any exception, including a JSONException from param.put, is only logged, which leaves the
	 * empty layout in place.
	 */
	private void init() {
		try {
			preferences = getActivity().getSharedPreferences(PREF,
					Context.MODE_PRIVATE);

			orderlist = (ListView) view.findViewById(R.id.insideTabL);
			no_data = (TextView) view.findViewById(R.id.no_data);
			progressBar_bottom = (ProgressBar) view
					.findViewById(R.id.progressBar_bottom);
			resultold = new ArrayList<NormalOrderTypeDataSetterGetter>();
			waitedprogressbar = view.findViewById(R.id.progressBar1);
			waited = view.findViewById(R.id.man);
			// Read with a null default. Only the adapter's on and off requests use it.
			useremail = preferences.getString(Utilities.KEY_EMAIL, null);
			// Passes this fragment, as the JsonVolleyResponser that owns setResponse and
			// setErrorResponse, to AddResponseMaker before the first request is sent.
			AddResponseMaker(this);

			// Load the next page when the list is scrolled near its end
			orderlist
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
														 int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
											 int firstVisibleItem, int visibleItemCount,
											 int totalItemCount) {
							// Skips paging until a bound adapter holds rows, so an empty list
							// never fires a load.
							if (orderlist.getAdapter() != null && orderlist.getAdapter().getCount() != 0) {

								// Loads the next page once the last visible row is within two rows
								// of the end. With 10 rows loaded, 7 visible and the first visible
								// at index 1, 7 + 1 + 2 = 10 triggers a load. The pageLoadBlocked
								// flag blocks a second request until a response clears it.
								if (visibleItemCount + firstVisibleItem + 2 >= totalItemCount && !pageLoadBlocked) {
									try {
										// The flag is set before the call, so further scroll
										// events during the request start no other one. If
										// loadRecurOrderData throws, the flag stays set and paging
										// stops.
										pageLoadBlocked = true;
										loadRecurOrderData();
									} catch (Exception e) {
										Log.e(MyOrderActivity.class
												.getName(), e.getMessage(), e);
									}
								}
							}
						}
					});

			type = "schedule";
			param = new JSONObject();
			// The request body carries the stored email and auth_id. A missing preference is sent
			// as an empty string.
			param.put("email",
					preferences.getString(Utilities.KEY_EMAIL, ""));
			param.put("type", type);
			param.put("page", page);
			param.put("auth_id", preferences.getString("auth_id", ""));
			param.put("media", "json");
			// Blocks scroll paging until the first reply has been handled.
			pageLoadBlocked = true;

			Log.e("Param -->", "" + param.toString());
			// With no network, a dialog is shown and no request goes out. pageLoadBlocked then
			// stays true, so scrolling never loads.
			if (!ConnectionDetector.networkStatus(getActivity())) {
				ConnectionDetector.displayNoNetworkDialog(getActivity());
			} else {
				makejsonObjRequest(RecurOrderHistory.class, Utilities.URL
						+ "get-order-list.php");
			}
		} catch (Exception e) {
			Log.e(MyOrderActivity.class.getName(), e.getMessage(), e);
		}
	}

	/**
	 * Shows the bottom spinner, raises page (1 becomes 2 on the first scroll load) and writes
	 * every field of the shared param object again before sending it, so only the page number
	 * differs from the previous request.
	 */
	private void loadRecurOrderData() throws JSONException {
		progressBar_bottom.setVisibility(View.VISIBLE);
		page++;
		type = "schedule";
		param.put("type", type);
		param.put("page", page);
		param.put("email",
				preferences.getString(Utilities.KEY_EMAIL, ""));
		param.put("auth_id", preferences.getString("auth_id", ""));
		param.put("media", "json");
		Log.e("get order request -->", "" + param.toString());
		makejsonObjRequest(RecurOrderHistory.class, Utilities.URL
				+ "get-order-list.php");

	}

	@Override
	public void setResponse(JSONObject response) throws JSONException {
			// The msg text is compared exactly as written, ignoring case. getString throws a
			// JSONException, passed to the caller, when the reply has no msg.
			if (response.getString("msg")
					.equalsIgnoreCase("Invalid authenticatation.")) {
				// Ends the session: loginSession is set to false, the splash screen is started,
				// the stored email is removed and the host activity is finished.
				editor = preferences.edit();
				editor.putBoolean("loginSession", false);
				editor.commit();
				Intent intent = new Intent(getActivity(), SplashScreen.class);
				startActivity(intent);
				editor.putString(Utilities.KEY_EMAIL, null);
				editor.commit();
				getActivity().finish();
			} else {
				// Gson maps the whole reply into the master object. Only a response of "success"
				// adds rows, so any other value leaves resultold alone and pageLoadBlocked still
				// true, which keeps paging blocked.
				mNormalOrderTypeMasterSetterGetter = new Gson().fromJson(
						response.toString(),
						NormalOrderTypeMasterSetterGetter.class);
				if (mNormalOrderTypeMasterSetterGetter.getResponse()
						.equalsIgnoreCase("success")) {
					resultold
							.addAll(mNormalOrderTypeMasterSetterGetter.getData());
					// A page with fewer than 10 rows is taken as the last page and turns paging
					// off; a full page lets the next scroll load the page after it.
					if (mNormalOrderTypeMasterSetterGetter.getData().size() < 10) {
						pageLoadBlocked = true;
					} else {
						pageLoadBlocked = false;
					}
				}

				// With no rows at all, the list is hidden and the "No Records Found" text is shown
				// instead.
				if (resultold.isEmpty()) {
					orderlist.setVisibility(View.GONE);
					no_data.setVisibility(View.VISIBLE);
					waited.setVisibility(View.VISIBLE);
					waitedprogressbar.setVisibility(View.GONE);
					no_data.setText("No Records Found");
				} else {
					// A hidden list means this is the first page with rows, so the empty-state
					// views give way to the list. On later pages only the bottom spinner shown by
					// loadRecurOrderData is hidden.
					if (orderlist.getVisibility() == View.GONE) {
						orderlist.setVisibility(View.VISIBLE);
						waited.setVisibility(View.GONE);
						no_data.setVisibility(View.GONE);
					} else {
						progressBar_bottom.setVisibility(View.GONE);
					}
					setRecurOrderAdapter();
				}
			}
	}

	/**
	 * The first call creates the adapter over resultold. Later calls only notify it, since it
	 * reads the same list the new rows were appended to.
	 */
	public void setRecurOrderAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new RecurOrderHistoryAdapter(getActivity(),
					resultold);
			orderlist.setAdapter(adapter);
		}

	}

	@Override
	public void setErrorResponse(VolleyError e) {
		if (e instanceof TimeoutError) {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_popup_learn_more);
			TextView title = (TextView) dialog.findViewById(R.id.updateText);
			dialog.setCancelable(false);
			title.setText("It Seems Your Internet Speed Is Slow.."
					+ "\nPlease Check Your Internet Connection..");

			Button btncancel = (Button) dialog.findViewById(R.id.btn2);
			btncancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
					startActivity(getActivity().getIntent());
				}
			});
			dialog.show();
		} else if (e instanceof NoConnectionError) {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_popup_learn_more);
			TextView title = (TextView) dialog.findViewById(R.id.updateText);
			dialog.setCancelable(false);
			title.setText("No Internet Connection Found.."
					+ "\n Check Your Connection.");

			Button btncancel = (Button) dialog.findViewById(R.id.btn2);
			btncancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
					startActivity(getActivity().getIntent());
				}
			});
			dialog.show();
		} else if (e instanceof NetworkError) {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_popup_learn_more);
			TextView title = (TextView) dialog.findViewById(R.id.updateText);
			dialog.setCancelable(false);
			title.setText("No Internet Connection Found. "
					+ "\n Check Your Connection.");

			Button btncancel = (Button) dialog.findViewById(R.id.btn2);
			btncancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
					startActivity(getActivity().getIntent());
				}
			});
			dialog.show();
		} else if (e instanceof ServerError) {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_popup_learn_more);
			// Only the server case also swaps the dialog image for the maintenance drawable.
			ImageView image = (ImageView) dialog.findViewById(R.id.image);
			image.setImageResource(R.drawable.maintenance);
			TextView title = (TextView) dialog.findViewById(R.id.updateText);
			dialog.setCancelable(false);
			title.setText("Server Under Maintenance... \n Please Try After Sometime...");

			Button btncancel = (Button) dialog.findViewById(R.id.btn2);
			btncancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
					startActivity(getActivity().getIntent());
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Binds one row per order in the list it is given and handles that row's icon taps and row
	 * tap. Each icon tap posts the order id, email and auth_id in its own Volley request.
	 */
	public class RecurOrderHistoryAdapter extends BaseAdapter {
		RequestQueue mRequestQueue;
		Activity mcontext;

		List<NormalOrderTypeDataSetterGetter> arrayListOrderHistories;

		public RecurOrderHistoryAdapter(Activity context,
										List<NormalOrderTypeDataSetterGetter> arrayListOrderHistories) {
			super();
			this.mcontext = context;
			this.arrayListOrderHistories = arrayListOrderHistories;
		}

		@Override
		public int getCount() {

			return arrayListOrderHistories.size();
		}

		/**
		 * Returns the position itself, not the order object, as getItemId also does.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
		}

		private class ViewHolder {
			TextView orderId;
			TextView orderDate;
			TextView med_list;
			TextView next;
			TextView nextdate;
			TextView periods;
			ImageView on_icon;
			ImageView off_icon;

			View history_detailsRL;

			/**
			 * Keeps the whole row view, which later serves as the tap target that opens the order
			 * detail.
			 */
			ViewHolder(View paramView) {
				history_detailsRL = paramView;
			}

		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated, its views are looked up once and the holder is stored as the
			// tag. A recycled row reuses that holder.
			if (convertView == null) {

				LayoutInflater vi = (LayoutInflater) mcontext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.recur_custom_list_layout,
						parent, false);

				viewHolder = new ViewHolder(convertView);
				viewHolder.orderId = (TextView) convertView
						.findViewById(R.id.item_header);
				viewHolder.orderDate = (TextView) convertView
						.findViewById(R.id.item_time);
				viewHolder.med_list = (TextView) convertView
						.findViewById(R.id.item_info);
				viewHolder.next = (TextView) convertView
						.findViewById(R.id.order_next_date);
				viewHolder.nextdate = (TextView) convertView
						.findViewById(R.id.next_date);
				viewHolder.periods = (TextView) convertView
						.findViewById(R.id.order_repeat);
				viewHolder.on_icon = (ImageView) convertView
						.findViewById(R.id.on_icon);
				viewHolder.off_icon = (ImageView) convertView
						.findViewById(R.id.off_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.orderId.setText("Order ID : "
					+ arrayListOrderHistories.get(position).getDisplayOrderId());

			viewHolder.med_list.setText(arrayListOrderHistories.get(position)
					.getProductNames().toString());


			// Only the text before the first newline of the order date is shown.
			String orderdate[] = arrayListOrderHistories.get(
					position).getOrderDate()
					.split("\n");

			viewHolder.orderDate.setText(orderdate[0]);


			viewHolder.nextdate.setText(arrayListOrderHistories.get(position)
					.getNext_date());

			// The period string is parsed as an int, so a value that is not a number throws
			// NumberFormatException here. Period 0 hides the next-date views and offers on_icon.
			// Any other value, say "7", shows "Repeat 7 days" with the next date and offers
			// off_icon.
			if (Integer.parseInt(arrayListOrderHistories.get(position)
					.getPeriod()) == 0) {
				viewHolder.periods.setText("Order Inactive");
				viewHolder.next.setVisibility(View.GONE);
				viewHolder.nextdate.setVisibility(View.GONE);

				viewHolder.on_icon.setVisibility(View.VISIBLE);
				viewHolder.off_icon.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.next.setVisibility(View.VISIBLE);
				viewHolder.nextdate.setVisibility(View.VISIBLE);
				viewHolder.periods.setText("Repeat "
						+ arrayListOrderHistories.get(position).getPeriod()
						+ " days");
				viewHolder.off_icon.setVisibility(View.VISIBLE);
				viewHolder.on_icon.setVisibility(View.INVISIBLE);
			}

			// Listeners are set again on every bind because a recycled row may now show another
			// position. They capture this position and this holder.
			final ViewHolder finalViewHolder = viewHolder;
			// Sends an activation request for this order. The icons are switched only on a
			// success reply, and the order screen is then reopened with on_off_flag, so the list
			// reloads from the server.
			viewHolder.on_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject jsonobject = new JSONObject();
					try {
						jsonobject.put("id",
								arrayListOrderHistories.get(position).getId());
						jsonobject.put("email", useremail);
						jsonobject.put("auth_id",
								preferences.getString("auth_id", ""));
						jsonobject.put("media", "json");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A new request queue is built for each tap.
					mRequestQueue = Volley.newRequestQueue(mcontext);

					JsonObjectRequest jsObjRequest = new JsonObjectRequest(
							Request.Method.POST,
							Utilities.URL + "active-recur-order.php",
							jsonobject, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							if (jsonObject != null) {

								System.out.println("JSON response: "
										+ jsonObject.toString());
								String response = jsonObject
										.optString("response");
								String msg = jsonObject.optString("msg");
								// A reply whose response is neither "failure" nor "success" shows
								// nothing and changes nothing.
								if (response.equalsIgnoreCase("failure")) {
									Toast.makeText(mcontext, msg + "",
											Toast.LENGTH_SHORT).show();
								} else if (response
										.equalsIgnoreCase("success")) {
									Toast.makeText(mcontext, msg + "",
											Toast.LENGTH_SHORT).show();
									finalViewHolder.off_icon.setVisibility(View.VISIBLE);
									finalViewHolder.on_icon.setVisibility(View.INVISIBLE);

									Intent intent = new Intent(
											getActivity(),
											MyOrderActivity.class);
									intent.putExtra("on_off_flag", true);
									startActivity(intent);
									getActivity().finish();
								}

							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Every error shows the no-internet text, whatever its kind.
							// networkResponse is checked only to print a log line.
							Toast.makeText(mcontext, R.string.no_internet,
									Toast.LENGTH_SHORT).show();
							if (error != null && error.networkResponse != null) {

								System.out
										.println("Error in volley response");

							}

						}
					});
					// Timeout, retry count and backoff are Volley's defaults.
					jsObjRequest
							.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					mRequestQueue.add(jsObjRequest);
				}
			});

			// Sends the deactivation request to delete-recur-order.php, the counterpart of the on
			// icon handler above. The icons are switched on success here too.
			viewHolder.off_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject jsonobject = new JSONObject();
					try {
						jsonobject.put("id",
								arrayListOrderHistories.get(position).getId());
						jsonobject.put("email", useremail);
						jsonobject.put("auth_id",
								preferences.getString("auth_id", ""));
						jsonobject.put("media", "json");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mRequestQueue = Volley.newRequestQueue(mcontext);

					JsonObjectRequest jsObjRequest = new JsonObjectRequest(
							Request.Method.POST,
							Utilities.URL + "delete-recur-order.php",
							jsonobject, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							if (jsonObject != null) {

								System.out.println("JSON response: "
										+ jsonObject.toString());
								String response = jsonObject
										.optString("response");
								String msg = jsonObject.optString("msg");
								if (response.equalsIgnoreCase("failure")) {
									Toast.makeText(mcontext, msg + "",
											Toast.LENGTH_SHORT).show();
								} else if (response
										.equalsIgnoreCase("success")) {
									Toast.makeText(mcontext, msg + "",
											Toast.LENGTH_SHORT).show();
									// This handler does the opposite of the on icon: it hides
									// off_icon and shows on_icon.
									finalViewHolder.off_icon.setVisibility(View.INVISIBLE);
									finalViewHolder.on_icon.setVisibility(View.VISIBLE);

									Intent intent = new Intent(
											getActivity(),
											MyOrderActivity.class);
									intent.putExtra("on_off_flag", true);
									startActivity(intent);
									getActivity().finish();
								}

							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mcontext, R.string.no_internet,
									Toast.LENGTH_SHORT).show();
							if (error != null && error.networkResponse != null) {

								System.out
										.println("Error in volley response");

							}

						}
					});
					jsObjRequest
							.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					mRequestQueue.add(jsObjRequest);

				}
			});

			// A tap anywhere on the row opens RecurOrderDetailActivity with the order id as a
			// string and fromrecurlist set to true, then finishes the host activity.
			viewHolder.history_detailsRL
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mcontext,
									RecurOrderDetailActivity.class);
							intent.putExtra("order_id",
									arrayListOrderHistories.get(position)
											.getId().toString());
							intent.putExtra("fromrecurlist",true);
							mcontext.startActivity(intent);
							mcontext.finish();
						}
					});

			return convertView;
		}
	}
}
