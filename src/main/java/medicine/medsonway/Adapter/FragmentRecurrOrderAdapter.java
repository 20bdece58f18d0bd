package medicine.medsonway.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import medicine.medsonway.BusinessObject.GetRecurOrderDataSetterGetter;
import medicine.medsonway.R;
import medicine.medsonway.main.ActivityRecurOrderDetails;

/**
 * List adapter for recurring-order rows: order number, order date, next delivery date and repeat
 * period. Tapping a row opens ActivityRecurOrderDetails for that order.
 */
public class FragmentRecurrOrderAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference: FragmentRecurrOrderTab appends later pages to this same list and then
     * calls notifyDataSetChanged.
     */
    private List<GetRecurOrderDataSetterGetter> getRecurOrderDataSetterGetters;
    private Context mContext;

    /**
     * Takes an activity because mContext also starts the details screen, and an activity context
     * needs no new-task flag for that.
     */
    public FragmentRecurrOrderAdapter(FragmentActivity mContext, List<GetRecurOrderDataSetterGetter> getRecurOrderDataSetterGetters) {
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.getRecurOrderDataSetterGetters = getRecurOrderDataSetterGetters;
    }

    @Override
    public int getCount() {
        return getRecurOrderDataSetterGetters.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecurOrderDataSetterGetters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View rawView, ViewGroup parent) {
        MyHolder holder;
        // Views are looked up only for a new row; a recycled row reuses the holder stored in its
        // tag.
        if (rawView == null) {
            rawView = inflater.inflate(R.layout.row_recurr_order, parent, false);
            holder = new MyHolder();
            holder.tvOrderNo = (TextView) rawView.findViewById(R.id.recurr_order_no);
            holder.tvOrderDate = (TextView) rawView.findViewById(R.id.recurr_order_date);
            holder.tvNextDate = (TextView) rawView.findViewById(R.id.recurr_order_next_date);
            holder.tvPeriod = (TextView) rawView.findViewById(R.id.recurr_order_period);
            holder.rlOrder_Detail = (RelativeLayout) rawView.findViewById(R.id.recurr_order_row);
            rawView.setTag(holder);
        } else
            holder = (MyHolder) rawView.getTag();

        // Final so the click listener can capture it; each bind sets a new listener, so a recycled
        // row opens its current order.
        final GetRecurOrderDataSetterGetter order = getRecurOrderDataSetterGetters.get(position);
        holder.tvOrderNo.setText("Order No:-" + order.getDisplayOrderId());
        holder.tvOrderDate.setText("Order Date:" + order.getOrderDate());
        // A period of "0" marks a recurring order that has been switched off, so it has no next
        // delivery.
        if ("0".equals(order.getPeriod())) {
            holder.tvPeriod.setText("Order Inactive");
            holder.tvNextDate.setVisibility(View.GONE);
        } else {
            holder.tvPeriod.setText("Repeat " + order.getPeriod() + " days");
            // Set back to visible because a recycled row may come from an inactive order that hid
            // it.
            holder.tvNextDate.setVisibility(View.VISIBLE);
            holder.tvNextDate.setText("Next Delivery:" + order.getNext_date());
        }

        // The details screen reads "order_id", "id" and "next_date" from its extras; this list
        // has no confirm step, so "order_confirm_flag" is left out.
        holder.rlOrder_Detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityRecurOrderDetails.class);
                intent.putExtra("order_id", order.getId());
                // Both extras carry the same order id.
                intent.putExtra("id", order.getId());
                intent.putExtra("next_date", order.getNext_date());
                mContext.startActivity(intent);
            }
        });
        return rawView;
    }

    /**
     * Holds the looked-up views of one row.
     */
    public class MyHolder {
        TextView tvOrderNo, tvOrderDate, tvNextDate, tvPeriod;
        RelativeLayout rlOrder_Detail;
    }
}
