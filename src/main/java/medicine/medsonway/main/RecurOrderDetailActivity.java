/*
 * Shows one recurring order and lets the user switch its repeat on or off, delete it, confirm or
 * cancel it, or edit its items in the cart. On start it either places the order at once (opened
 * from a notification) or fetches the order's details, which fill the text fields, the item list
 * and the on/off toggle. Requests sent through makejsonObjRequest come back to setResponse, which
 * picks its branch by the webservice_Status value set beside each request. The on/off toggles use
 * their own Volley requests and handle replies in place. Success paths mostly end by leaving for
 * MyOrderActivity or finishing with result code 12.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;
import com.google.gson.Gson;

import medicine.medsonway.adapters.RecurDetailAdapter;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;
import medicine.medsonway.businessobjects.RecurOrderMastterSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the edit pen and the delete button, and receives the replies to
 * makejsonObjRequest calls through setResponse and setErrorResponse.
 */
public class RecurOrderDetailActivity extends AppActivity implements
		View.OnClickListener, JsonVolleyResponser {
	private ListView recur_list_vw;
	private TextView nextdeliverydate,recurorderstartdate,repeatweekly,nextorderdeliverydate,order_id;
	/**
	 * Taken from the intent unless the screen was opened from the recur list; otherwise
	 * setResponse creates it, so its items are always those shown once details load.
	 */
	private NormalOrderDataSetterGetter odetails;
	private  View recur_off,recur_on;
	private ImageView edit_address;
	private String email, orderId;
	private MedsSqlite sqlite ;
	public SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Hidden together with the next-delivery text when the order's period is 0.
	 */
	private View date, botton;
	private String WEB_SERVICE = "NO  SERVICE";
	/**
	 * Set only on the notification path; it makes a successful reply show a dialog instead of a
	 * toast.
	 */
	private boolean confirmrecur = false;
	private TextView ar_name_edt, ar_mobile_edt, ar_doctor_edt;
	private View  recur_delete_btn,back;
	private Boolean viewfromnotification;
	private String PREF="Meds";
	/**
	 * Replaced with a new queue on every toggle click.
	 */
	private RequestQueue mRequestQueue ;





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recur_order_detail);
		init();

	}
	/**
	 * Reads the preferences and the order id before wiring any handler or sending any request,
	 * because every request body uses email and orderId.
	 */
	private void init() {
		sqlite=new MedsSqlite(getApplicationContext(),MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
		preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		editor = preferences.edit();
		email = preferences.getString(Utilities.KEY_EMAIL,null);
		order_id=(TextView)findViewById(R.id.order_id);

		recur_list_vw = (ListView) findViewById(R.id.recur_list_vw);
		nextdeliverydate = (TextView) findViewById(R.id.nextdeliverydate);

		date = findViewById(R.id.date);
		botton = findViewById(R.id.botton);
		// The intent must carry extras. The id comes either from a serialized order under
		// "recurorderhistory" or as a plain string under "order_id" when "fromrecurlist" is true.
		if (!getIntent().getExtras().getBoolean("fromrecurlist", false)) {
			odetails = (NormalOrderDataSetterGetter) getIntent().getExtras()
					.getSerializable("recurorderhistory");
			orderId = odetails.getId();
		} else {
			// An empty id here makes getOrderDetails leave out its "orderid" key.
			orderId = getIntent().getExtras().getString("order_id", "");
		}
		recurorderstartdate=(TextView)findViewById(R.id.recurorderstartdate);
		repeatweekly=(TextView)findViewById(R.id.repeatweekly);
		recur_delete_btn=findViewById(R.id.recur_delete_btn);
		recur_delete_btn.setOnClickListener(this);
		recur_on=findViewById(R.id.recur_on);

		// Switch-on handler. It posts straight to active-recur-order.php rather than through
		// makejsonObjRequest, so setResponse never sees this reply.
		recur_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				JSONObject requestJson = new JSONObject();
				try {

					requestJson.put("id", orderId);
					requestJson.put("email", email);
					requestJson.put("auth_id", preferences.getString("auth_id", ""));
					requestJson.put("media", "json");
				} catch (JSONException e) {
					e.printStackTrace();


				}
				mRequestQueue = Volley.newRequestQueue(getApplicationContext());
				JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utilities.URL+"active-recur-order.php", requestJson, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response!=null) {
							System.out.println("JSON response: " + response.toString());
							// optString yields an empty string for a missing key, so a reply
							// without "response" matches neither branch and the screen stays as it
							// is.
							String status = response.optString("response");
							String info = response.optString("msg");
							if (status.equalsIgnoreCase("failure")){
								Toast.makeText(getApplicationContext(), "" + info, Toast.LENGTH_SHORT).show();
							}
							else if (status.equalsIgnoreCase("success")){
								Toast.makeText(getApplicationContext(), "" + info, Toast.LENGTH_SHORT).show();
								recur_off.setVisibility(View.VISIBLE);
								recur_on.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(RecurOrderDetailActivity.this,MyOrderActivity.class);
								intent.putExtra("on_off_flag",true);
								startActivity(intent);
								finish();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The toast appears for every error, including server error replies; the
						// networkResponse check only decides whether a line is printed.
						Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
						if (error!=null) {
							if (error.networkResponse != null) {
								System.out.println("Error in volley response");
								return;
							}
						}
					}

				});
				jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				mRequestQueue.add(jsObjRequest);

				// The toggle flips only on a "success" reply, which also moves on to
				// MyOrderActivity.


			}
		});


		recur_off=findViewById(R.id.recur_off);
		recur_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				JSONObject requestJson = new JSONObject();
				try {
					requestJson.put("email", email);
					requestJson.put("auth_id" , preferences.getString("auth_id", ""));
					requestJson.put("media", "json");
					requestJson.put("id", orderId);

				} catch (JSONException e) {
					e.printStackTrace();

				}mRequestQueue = Volley.newRequestQueue(getApplicationContext());
				// Switch-off posts to the same delete-recur-order.php endpoint as the delete
				// button, but its reply is handled here and leads to MyOrderActivity, not to a
				// result code.
				JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utilities.URL+"delete-recur-order.php", requestJson, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response!=null) {
							System.out.println("JSON response: " + response.toString());
							String status = response.optString("response");
							String info = response.optString("msg");
							if (status.equalsIgnoreCase("failure")){
								Toast.makeText(getApplicationContext(), "" + info, Toast.LENGTH_SHORT).show();
							}
							else if (status.equalsIgnoreCase("success")){
								Toast.makeText(getApplicationContext(), "" + info, Toast.LENGTH_SHORT).show();
								recur_off.setVisibility(View.INVISIBLE);
								recur_on.setVisibility(View.VISIBLE);
              Intent intent = new Intent(RecurOrderDetailActivity.this,MyOrderActivity.class);
								intent.putExtra("on_off_flag",true);
								startActivity(intent);
								finish();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
						if (error!=null) {
							if (error.networkResponse != null) {
								System.out.println("Error in volley response");
								return;
							}
						}
					}

				});
				jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				mRequestQueue.add(jsObjRequest);
				// This mirrors the switch-on handler: the toggle flips, and the screen is left,
				// only on "success".


			}
		});


		edit_address=(ImageView)findViewById(R.id.edit_address);
		edit_address.setOnClickListener(this);

		nextorderdeliverydate=(TextView)findViewById(R.id.nextorderdeliverydate);
		ar_name_edt=(TextView)findViewById(R.id.ar_name_edt);
		back=findViewById(R.id.bn_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Runs before the first makejsonObjRequest call below.
		AddResponseMaker(this);
		View ok_btn = findViewById(R.id.ok_btn);
		View cancel_btn = findViewById(R.id.cancel_btn);
		View confirm_btn = findViewById(R.id.confirm_btn);
		boolean fromview = getIntent().getBooleanExtra("fromview", false);
		Log.e("fromview", "" + fromview);
		// The extra key is read exactly as "viewformnotification".
		viewfromnotification = getIntent().getBooleanExtra("viewformnotification", false);
		Log.e("viewfromnotification", "" + viewfromnotification);
		// Only one path runs. The notification path places the order without fetching details, so
		// the fields stay empty. Without a network a dialog appears. Otherwise details are
		// fetched.
		if (viewfromnotification) {
			try {
				WEB_SERVICE = "confirm_service";
				confirmrecur = true;
				param = new JSONObject();
				param.put("id", orderId);
				// odetails is set only when the intent carried the serialized order; any exception
				// here is caught and logged below.
				param.put("next_date", odetails.getNext_date());
				param.put("email", email);
				param.put("auth_id", preferences.getString("auth_id", ""));
				param.put("media", "json");

				makejsonObjRequest(null, Utilities.URL + "place-recur-order.php");
				// setResponse reads this value to route the reply to its last branch, where
				// confirmrecur is true.
				webservice_Status = "place-recur-order";

			} catch (Exception e) {
				Log.e(RecurOrderDetailActivity.class.getName(), e.getMessage(), e);
			}
		} else if (!ConnectionDetector.networkStatus(this)) {
			ConnectionDetector.displayNoNetworkDialog(this);
		} else {
			getOrderDetails();
		}
		// In view mode the delete button is hidden, and confirm and cancel buttons are shown and
		// wired instead.
		if (fromview) {
			recur_delete_btn.setVisibility(View.GONE);
			ok_btn.setVisibility(View.VISIBLE);
			confirm_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {//confim click

					try {
						WEB_SERVICE = "confirm_service";
						param = new JSONObject();
						param.put("id", orderId);
						param.put("next_date", odetails.getNext_date());
						param.put("email", email);
						param.put("auth_id", preferences.getString("auth_id", ""));
						param.put("media", "json");
						// log the request without the auth token
						JSONObject loggedParam = new JSONObject(param.toString());
						loggedParam.remove("auth_id");
                        Log.e("request ---> ",""+loggedParam.toString());
						makejsonObjRequest(
								null,
								Utilities.URL + "place-recur-order.php");
						webservice_Status = "place-recur-order";

					} catch (Exception e) {
						Log.e(RecurOrderDetailActivity.class.getName(), e.getMessage(),
								e);
					}

				}
			});
			// On success the cancel reply removes the local row and shows a toast, but the screen
			// stays open.
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						param = new JSONObject();
						param.put("id", orderId);
						param.put("email", email);
						param.put("auth_id", preferences.getString("auth_id", ""));
						param.put("media", "json");
						makejsonObjRequest(
								null,
								Utilities.URL + "cancel-recur-order.php");
						webservice_Status = "cancel-recur-order";

					} catch (Exception e) {
						Log.e(RecurOrderDetailActivity.class.getName(), e.getMessage(),
								e);
					}
				}
			});

		}
		ar_mobile_edt = (TextView) findViewById(R.id.ar_mobile_edt);
		ar_doctor_edt = (TextView) findViewById(R.id.ar_doctor_edt);
	}

	/**
	 * Back, both the system key and the on-screen button, always opens MyOrderActivity and closes
	 * this screen rather than returning to the previous one.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(RecurOrderDetailActivity.this,MyOrderActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Leaves out email or orderid when either is null or empty. This endpoint takes "orderid",
	 * while the other requests use "id".
	 */
	private void getOrderDetails() {
		try {
			param = new JSONObject();
			if (email != null && email.length() > 0)
				param.put("email", email);
			if (orderId != null && orderId.length() > 0)
				param.put("orderid", orderId);
			param.put("auth_id", preferences.getString("auth_id", ""));
			param.put("media", "json");
		} catch (Exception e) {
			Log.d("Background Task", e.toString());
		}
		makejsonObjRequest(null, Utilities.URL + "this-order-details.php");
		webservice_Status = "order-details";

	}

	/**
	 * Sets the list's height to the sum of its rows so every row shows at once. For example, 3
	 * rows of 100px with a 2px divider give 300 + 2 × 2 = 304px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter != null) {
			// Rows are measured at most as wide as the list, so long names wrap as they will be
			// shown, and with unbounded height.
			int maxWidth = View.MeasureSpec.makeMeasureSpec(
					listView.getWidth(), View.MeasureSpec.AT_MOST);
			View listItem = null;
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {

				// The same view is passed back as the convert view, so rows are measured one at a
				// time and only their heights are kept.
				listItem = listAdapter.getView(i, listItem, listView);

				// Only the first row is given explicit layout params, as wide as the list.
				if (i == 0) {
					listItem.setLayoutParams(new ViewGroup.LayoutParams(
							listView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				listItem.measure(maxWidth, View.MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);

		}

	}

	@Override
	public void setResponse(JSONObject response) throws JSONException {
		// The shared dialog is dismissed before any branch runs, so it closes even on a failure
		// reply.
		if (dialog.isShowing())
			dialog.dismiss();
		Log.e("Response",""+response.toString());
		if (webservice_Status.equalsIgnoreCase("order-details")) {
			Gson gson=new Gson();
			RecurOrderMastterSetterGetter recurOrderMastterSetterGetter= gson.fromJson(response.toString(),RecurOrderMastterSetterGetter.class);
			if(recurOrderMastterSetterGetter.getResponse().equalsIgnoreCase("success")){
				nextorderdeliverydate.setText(recurOrderMastterSetterGetter.getData().getNextDateMsg());
				order_id.setText("Order ID: "+recurOrderMastterSetterGetter.getData().getDisplayOrderId());
				ar_name_edt.setText(recurOrderMastterSetterGetter.getData().getName());
				ar_mobile_edt.setText(recurOrderMastterSetterGetter.getData().getPhNo());
				ar_doctor_edt.setText(recurOrderMastterSetterGetter.getData().getDoctorName());
				String input = recurOrderMastterSetterGetter.getData().getOrderDate();
				// Keeps only the first line of the order date; "A\nB" gives "A", and a value with
				// no line break is kept whole.
				String result = input.split("\n")[0];
				recurorderstartdate.setText(result);
				// A period of 0 marks the order inactive. The next-delivery views are hidden and
				// only the switch-on control stays visible. A period of 7 shows "Repeat 7  days"
				// instead.
				if (Integer.parseInt(recurOrderMastterSetterGetter.getData().getPeriod().toString())==0){
					repeatweekly.setText("Order Inactive");
					nextdeliverydate.setVisibility(View.GONE);
					date.setVisibility(View.GONE);
					botton.setVisibility(View.GONE);
					nextorderdeliverydate.setVisibility(View.GONE);
					recur_off.setVisibility(View.INVISIBLE);
					recur_on.setVisibility(View.VISIBLE);
                }
                else {
					recur_off.setVisibility(View.VISIBLE);
					recur_on.setVisibility(View.INVISIBLE);

					repeatweekly.setText("Repeat "+recurOrderMastterSetterGetter.getData().getPeriod()+"  days");
				}
				// The edit pen fills the cart from the items fetched here.
				if (odetails == null) odetails = new NormalOrderDataSetterGetter();
				odetails.setItems(recurOrderMastterSetterGetter.getData().getItems());
				recur_list_vw.setAdapter(new RecurDetailAdapter(this,recurOrderMastterSetterGetter.getData().getItems()));
				setListViewHeightBasedOnChildren(recur_list_vw);
			}
			else{
				// On a non-success reply only the server's message is shown, and odetails keeps no
				// items.
				Toast.makeText(RecurOrderDetailActivity.this, ""+recurOrderMastterSetterGetter.getMsg().toString(), Toast.LENGTH_SHORT).show();

			}

		} else {
			// Cancel-recur-order is the only status that has its own branch here.
			if (webservice_Status
					.equalsIgnoreCase("cancel-recur-order")) {
				if (NetworkManager.getUpdatedMsg(response.toString())
						.equalsIgnoreCase("success")) {
					sqlite.deleteRecurOrder(orderId);
					Toast.makeText(this, response.getString("msg"),
							Toast.LENGTH_SHORT).show();

				}
			} else if (NetworkManager.getUpdatedMsg(response.toString())
					.equalsIgnoreCase("success")) {
				sqlite.deleteRecurOrder(orderId);
				if (confirmrecur) {
					final Dialog confirmDialog = new Dialog(this);
					confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					confirmDialog.setContentView(R.layout.diolog_update);
					TextView ok_txt = (TextView) confirmDialog.findViewById(R.id.ok_txt);


					ok_txt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Result code 12 is sent back with the screen's own intent before it
							// closes.
							setResult(12, getIntent());
							finish();
							confirmDialog.dismiss();

						}
					});
					confirmDialog.show();
				} else {
					Toast.makeText(this, response.getString("msg"),
							Toast.LENGTH_SHORT).show();
					setResult(12, getIntent());
					finish();
				}


			}
		}

	}

	/**
	 * Errors from makejsonObjRequest requests are not handled here, so nothing changes on screen.
	 */
	@Override
	public void setErrorResponse(VolleyError error) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_address:
				// Without fetched details (a failed reply) there are no items to edit.
				if (odetails == null)
					break;
				// Empties this user's cart and refills it with the fetched items, one call per
				// item, before opening the cart in recur-edit mode with the order id.
				sqlite.deleteAllCart(email);
				for (int j = 0; j < odetails.getItems().size(); j++) {

					sqlite.getCartUpdates(odetails.getItems().get(j)
									.getProductId(),
							odetails.getItems().get(j)
									.getDisplayName(),
							odetails.getItems().get(j)
									.getBrand_name(),
							odetails.getItems().get(j)
									.getUnit_packaging(),
							odetails.getItems().get(j).getQty(),
							odetails.getItems().get(j).getQuantity(), email);

				}
				Intent intent = new Intent(RecurOrderDetailActivity.this, CartActivity.class);
				intent.putExtra("recur_order_id",orderId);
				intent.putExtra("edit_recur_order",true);
				startActivity(intent);
				break;
			// Its reply is handled by the last branch of setResponse, as a placed order's is.
			case R.id.recur_delete_btn:
				try {
					WEB_SERVICE = "delete_service";
					param = new JSONObject();
					param.put("id", orderId);
					param.put("email", email);
					param.put("auth_id", preferences.getString("auth_id", ""));
					param.put("media", "json");
					makejsonObjRequest(null, Utilities.URL
							+ "delete-recur-order.php");
					webservice_Status = "delete-recur-order";
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}

	}

}
