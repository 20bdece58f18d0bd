/*
 * Shows one past order. The header comes from the serialized orderdetails object in the launching
 * intent, and the status text and drawable id come from the status and imageid extras. init wires
 * the views and sets the cart badge from the local SQLite count. It then fills the header and,
 * only when the network is available, requests the order's details from the server. setResponse
 * parses the reply with Gson, binds the item and history adapters, and stretches each list to the
 * full height of its rows. The cart icon opens CartActivity with a reorder flag.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import medicine.medsonway.adapters.OhistoryAdapter;
import medicine.medsonway.adapters.ReorderDetailsAdapter;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.businessobjects.NormalOrderMasterSetterGetter;
import medicine.medsonway.businessobjects.NormalOrderTypeDataSetterGetter;
import medicine.medsonway.businessobjects.SearchResult;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;

import org.json.JSONObject;

public class ReorderDetails extends AppActivity implements View.OnClickListener,
		JsonVolleyResponser {
	private MedsSqlite sqlite;
	public TextView textCountTV;
	public Animation zoomin;
	private String PREF = "Meds";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ListView reorder_listView, order_detail_list;
	private String userEmail, displayId, orderId, status, date;
	public List<SearchResult> selected_order_result;
	private TextView reorder_patient_name, reorder_doctor_name, bill, paid,
			saved;
	public NormalOrderTypeDataSetterGetter odetails;
	private ImageView backBTN;
	private View cart;
	private TextView billdetail, orderIdTV, dataTV, statusTV;
	private LinearLayout amount;
	private int imageid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reorder_details);
		init();
		// Logs the wall-clock time, to the millisecond, once init has finished.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
		String currentDateandTime = sdf.format(new Date());
		Log.e("time required", currentDateandTime);
	}

	private void init() {
		AddResponseMaker(this);
		selected_order_result = new ArrayList<SearchResult>();
		preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		editor = preferences.edit();
		zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
		sqlite = new MedsSqlite(this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
		textCountTV = (TextView) findViewById(R.id.countTV_id);
		// The badge shows how many cart rows are stored for the saved email and is hidden at zero;
		// onResume repeats this so the badge updates on return from the cart.
		int count = sqlite.getCartCount(preferences.getString(Utilities.KEY_EMAIL, ""));
		if (count >= 1) {
			textCountTV.setVisibility(View.VISIBLE);
			textCountTV.setText(count + "");
			textCountTV.startAnimation(zoomin);
		} else {
			textCountTV.setVisibility(View.GONE);
		}

		order_detail_list = (ListView) findViewById(R.id.order_detail_list);
		billdetail = (TextView) findViewById(R.id.billdetail);
		amount = (LinearLayout) findViewById(R.id.amount);
		bill = (TextView) findViewById(R.id.bill);
		paid = (TextView) findViewById(R.id.paid);
		saved = (TextView) findViewById(R.id.saved);
		reorder_patient_name = (TextView) findViewById(R.id.reorder_patient_name);
		reorder_doctor_name = (TextView) findViewById(R.id.reorder_doctor_name);
		// The null default here, unlike the empty-string default used for the cart count, lets
		// getOrderDetails leave out the email key when nothing is stored.
		userEmail = preferences.getString(Utilities.KEY_EMAIL, null);
		backBTN = (ImageView) findViewById(R.id.back_btn);
		backBTN.setOnClickListener(this);
		cart = findViewById(R.id.cart);
		cart.setOnClickListener(this);
		// The extras must carry a serializable orderdetails object, because the order id, date,
		// status check and amounts below all read from it.
		odetails = (NormalOrderTypeDataSetterGetter) getIntent().getExtras()
				.getSerializable("orderdetails");
		displayId = odetails.getDisplayOrderId();
		orderId = odetails.getId();
		// Newlines in the order date are turned into spaces so the date fits on one line.
		date = odetails.getOrderDate().replaceAll("\n", " ");
		status = getIntent().getStringExtra("status");
		// Bill totals appear only for status COM-DEL or COM-PH. Otherwise the label is INVISIBLE
		// and keeps its space, while the amount row is GONE and takes none.
		if (odetails.getStatus().equalsIgnoreCase("COM-DEL")
				|| odetails.getStatus().equalsIgnoreCase("COM-PH")) {
			billdetail.setVisibility(View.VISIBLE);
			amount.setVisibility(View.VISIBLE);
		} else {
			billdetail.setVisibility(View.INVISIBLE);
			amount.setVisibility(View.GONE);
		}
		// A missing "imageid" gives 0, which setStatus passes to getDrawable.
		imageid = getIntent().getIntExtra("imageid", 0);
		reorder_listView = (ListView) findViewById(R.id.reorder_listView);
		bill.setText("Bill Amount\n ₹ " + odetails.getMrp());
		paid.setText("You Paid\n  ₹ " + odetails.getPrice());
		saved.setText("You Saved\n  ₹ " + odetails.getSaved());
		orderIdTV = (TextView) findViewById(R.id.orderIdTV);
		dataTV = (TextView) findViewById(R.id.dataTV);
		statusTV = (TextView) findViewById(R.id.statusTV);
		// Order ID and date keep their layout text when the values are null or empty.
		if (displayId != null && displayId.length() > 0) {
			orderIdTV.setText("Order ID : " + displayId);
		}
		if (date != null && date.length() > 0) {
			dataTV.setText(date);
		}
		setStatus(status, imageid);
		// Without a connection the dialog is shown and both lists stay unbound.
		if (!ConnectionDetector.networkStatus(this)) {
			ConnectionDetector.displayNoNetworkDialog(this);
		} else {
			getOrderDetails();
		}

	}

	/**
	 * api call
	 */
	private void getOrderDetails() {
		try {
			// Fills the inherited param with email and orderid, each only when non-empty, plus
			// auth_id and media, before the request to this-order-details.php is made; setResponse
			// handles the reply.
			param = new JSONObject();
			if (userEmail != null && userEmail.length() > 0) {
				param.put("email", userEmail);
			}
			if (orderId != null && orderId.length() > 0) {
				param.put("orderid", orderId);
			}
			param.put("auth_id", preferences.getString("auth_id", ""));
			param.put("media", "json");

		} catch (Exception e) {
			Log.d("Background Task", e.toString());
		}

		makejsonObjRequest(null, Utilities.URL + "this-order-details.php");
	}

	public void onResume() {
		super.onResume();
		int count = sqlite.getCartCount(preferences.getString(Utilities.KEY_EMAIL, ""));
		if (count >= 1) {
			textCountTV.setVisibility(View.VISIBLE);
			textCountTV.setText(count + "");
			textCountTV.startAnimation(zoomin);
		} else {
			textCountTV.setVisibility(View.GONE);
		}
	}

	/**
	 * Sums the measured height of every row plus one divider between each pair of rows. For
	 * example, three rows of 40px with a 2px divider give 120 + 2 × 2 = 124px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the convertView builds a fresh row for each position; the row is
			// only measured and then dropped.
			view = adapter.getView(i, null, listView);
			view.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Width is at most the list's current width, so text wraps as the row will show it.
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	private void setStatus(String s, int id) {
		// The drawable resource id comes straight from the imageid extra.
		Drawable drawable = getResources().getDrawable(id);
		statusTV.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
				null);
		statusTV.setText(s);

	}

	@Override
	public void setResponse(JSONObject response) {
		Log.e("response ---->", response.toString() + "");
		// Gson maps the whole reply onto the order master object, whose getData supplies the
		// items, the patient and doctor names, and the history.
		NormalOrderMasterSetterGetter orderResponse = new Gson()
				.fromJson(response.toString(),
						NormalOrderMasterSetterGetter.class);
		ReorderDetailsAdapter reorderAdapter = new ReorderDetailsAdapter(ReorderDetails.this, orderResponse
				.getData().getItems());
		reorder_patient_name.setText("Patient Name : "
				+ orderResponse.getData().getName());
		reorder_doctor_name.setText("Doctor Name : "
				+ orderResponse.getData().getDoctorName());
		reorder_listView.setAdapter(reorderAdapter);
		// Resizing runs after setAdapter because the helper does nothing when the list has no
		// adapter.
		setListViewHeightBasedOnChildren(reorder_listView);

		OhistoryAdapter ohistoryAdapter = new OhistoryAdapter(
				ReorderDetails.this,
				orderResponse.getData().getHistory());
		order_detail_list.setAdapter(ohistoryAdapter);
		setListViewHeightBasedOnChildren(order_detail_list);
	}

	/**
	 * A failed request leaves both lists empty and shows no message.
	 */
	@Override
	public void setErrorResponse(VolleyError response) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart:
			Intent i = new Intent(this, CartActivity.class);
			i.putExtra("reorder", true);
			startActivity(i);
			// The cart screen slides in from the right; back uses the mirrored pair of animations.
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			break;
		case R.id.back_btn:
			onBackPressed();
			break;

		}

	}
	
	@Override
	public void onBackPressed() {
		// Runs for both the back key and the back icon, finishing with the reverse slide.
		super.onBackPressed();
		overridePendingTransition(R.anim.push_in_left, R.anim.pull_out_right);
	}

}
