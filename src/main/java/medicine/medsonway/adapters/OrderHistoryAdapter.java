/*
 * Renders order summaries, mapping each order's status code to a label and icon through setStatus.
 * The saved amount is shown only for three statuses. Tapping a row opens ReorderDetails with the
 * order, the label and the icon id as extras. The ViewHolder keeps the label and icon id from the
 * latest binding, so the click listener reads values that match the row's current item.
 */
package medicine.medsonway.adapters;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import medicine.medsonway.R;
import medicine.medsonway.businessobjects.NormalOrderTypeDataSetterGetter;
import medicine.medsonway.main.ReorderDetails;

public class OrderHistoryAdapter extends BaseAdapter {

	private ArrayList<NormalOrderTypeDataSetterGetter> arrayListOrderHistories;
	private Activity mcontext;
	/**
	 * Holds the status code of the row bound most recently; it is read only inside getView.
	 */
	private String status;

	public OrderHistoryAdapter(Activity context, ArrayList<NormalOrderTypeDataSetterGetter> arrayListOrderHistories) {
		super();
		mcontext = context;
		this.arrayListOrderHistories = arrayListOrderHistories;
	}

	@Override
	public int getCount() {
		return arrayListOrderHistories.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayListOrderHistories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = ((LayoutInflater) mcontext
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.order_history_list_item, parent, false);
			// The constructor stores the inflated root as history_detailsRL, so the layout's root
			// must be a RelativeLayout or the cast throws ClassCastException.
			viewHolder = new ViewHolder( convertView );
			viewHolder.orderId = (TextView) convertView
					.findViewById(R.id.orderId);
			viewHolder.orderDate = (TextView) convertView
					.findViewById(R.id.orderDate);
			viewHolder.saved = (TextView) convertView
					.findViewById(R.id.saved);
			viewHolder.orderStatus = (TextView) convertView
					.findViewById(R.id.orderStatus);
			viewHolder.med_list = (TextView) convertView
					.findViewById(R.id.med_list);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null status throws NullPointerException here, and the switch below would too.
		status = ((NormalOrderTypeDataSetterGetter)getItem(position)).getStatus();
		// Savings appear only for COM-DEL, COM-PH and ASG-DEL; INVISIBLE keeps the space reserved
		// so the row layout does not shift.
		if(status.equalsIgnoreCase("COM-DEL")||status.equalsIgnoreCase("COM-PH")||status.equalsIgnoreCase("ASG-DEL")){
        viewHolder.saved.setVisibility(View.VISIBLE);
		}
		else{
	    viewHolder.saved.setVisibility(View.INVISIBLE);
		}
		viewHolder.orderId.setText("Order ID : "+arrayListOrderHistories.get(position).getDisplayOrderId());
		viewHolder.saved.setText("You Saved\n \u20B9  "+arrayListOrderHistories.get(position).getSaved());
		viewHolder.med_list.setText(arrayListOrderHistories.get(position).getProductNames());
		viewHolder.orderDate.setText(arrayListOrderHistories.get(position).getOrderDate());

		// Matching here is case-sensitive, unlike the equalsIgnoreCase check above, so a lowercase
		// code gets the default label.
		switch (arrayListOrderHistories.get(position).getStatus()){
			// Both "NEW" and "1" map to Order Placed.
			case "NEW":
			case "1":
				viewHolder.description="Order Placed";
				setStatus(viewHolder.description, R.drawable.grey, viewHolder);
				break;
			case "SCH":
				viewHolder.description="Order Scheduled";
				setStatus(viewHolder.description, R.drawable.grey, viewHolder);
				break;
			case "ASG-PH":
				viewHolder.description="Assigned To Pharmacy";
				setStatus(viewHolder.description, R.drawable.orange_status, viewHolder);
				break;
			case "ACPT-PH":
				viewHolder.description="Accepted By Pharmacists";
				setStatus(viewHolder.description, R.drawable.orange_status, viewHolder);
				break;
			case "HOLD-PH":
				viewHolder.description="Order On Hold";
				setStatus(viewHolder.description, R.drawable.orange_status, viewHolder);
				break;
			case "COM-PH":
				viewHolder.description="Order Ready";
				setStatus(viewHolder.description, R.drawable.green_status, viewHolder);
				break;
			case "DIS-DEL":
				viewHolder.description="Order Dispatched";
				setStatus(viewHolder.description, R.drawable.tick, viewHolder);
				break;
			case "ASG-DEL":
				viewHolder.description="Order Ready";
				setStatus(viewHolder.description, R.drawable.green_status, viewHolder);
				break;
			case "ACPT-DEL":
				viewHolder.description="Order Dispatched";
				setStatus(viewHolder.description, R.drawable.green_status, viewHolder);
				break;

			case "HOLD-DEL":
				viewHolder.description="Order On Hold";
				setStatus(viewHolder.description, R.drawable.green_status, viewHolder);
				break;
			case "CAN-PH":
				viewHolder.description="Order Cancelled";
				setStatus(viewHolder.description, R.drawable.red_status, viewHolder);
				break;
			case "CAN-DEL":
				viewHolder.description="Order Rejected";
				// The screen text is "Order rejected", while the description sent to
				// ReorderDetails on tap is "Order Rejected".
				setStatus("Order rejected", R.drawable.red_status, viewHolder);
				break;
			case "COM-DEL":
				viewHolder.description="Order Delivered";
				setStatus(viewHolder.description, R.drawable.tick, viewHolder);
				break;
			case "CAN-AD":
				viewHolder.description="Order Cancelled";
				setStatus(viewHolder.description, R.drawable.red_status, viewHolder);
				break;
			// Any unlisted code gets "Order Processed" with the grey icon.
			default:
				viewHolder.description="Order Processed";
				setStatus(viewHolder.description, R.drawable.grey, viewHolder);
		}
		// position is captured per bind, and description and imageid are read at tap time, so the
		// extras match the item bound last.
		viewHolder.history_detailsRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
				String currentDateandTime = sdf.format(new Date());
				Log.e("time required",""+currentDateandTime);
				Intent in = new Intent(mcontext, ReorderDetails.class);
				// This overload compiles only because NormalOrderTypeDataSetterGetter is
				// Serializable or Parcelable.
				in.putExtra("orderdetails", arrayListOrderHistories.get(position));
				in.putExtra("status", viewHolder.description);
				in.putExtra("imageid", viewHolder.imageid);
				mcontext.startActivity(in);
				// The new screen fades in while the list screen holds in place.
				mcontext.overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});

		return convertView;
	}
	private class ViewHolder {
		private RelativeLayout history_detailsRL;
		private TextView orderId, orderDate, orderStatus,saved;
		private int imageid;
		private TextView med_list;
		/**
		 * Overwritten by the switch on every bind, so this value never reaches the screen.
		 */
		private String description="New Order";

		public ViewHolder(View convertView) {
               history_detailsRL= (RelativeLayout) convertView;
		}
	}
	private void setStatus(String desc, int imgid, ViewHolder viewHolder){
		Drawable img = mcontext.getResources().getDrawable( imgid);
		// Putting the drawable in the top slot places the status icon above its text.
		viewHolder.orderStatus.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
		// Stored so the click handler can pass the same icon to ReorderDetails.
		viewHolder.imageid=imgid;
		viewHolder.orderStatus.setText(desc);
	}
}
