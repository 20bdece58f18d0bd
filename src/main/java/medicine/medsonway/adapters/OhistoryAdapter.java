/*
 * Shows a ReorderDetails order's NormalOrderHistory entries, one text row each, reusing recycled
 * rows through a view holder.
 */
package medicine.medsonway.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import medicine.medsonway.R;
import medicine.medsonway.businessobjects.NormalOrderHistory;
import medicine.medsonway.main.ReorderDetails;

public class OhistoryAdapter extends BaseAdapter {

	/**
	 * Used here only to obtain the layout inflater.
	 */
	private ReorderDetails context;
	private LayoutInflater inflater;
	private List<NormalOrderHistory> history;

	public OhistoryAdapter(ReorderDetails context,
			List<NormalOrderHistory> history) {
		super();
		this.context = context;
		this.history = history;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The list is held by reference, so its current size is reported on each call.
		return history.size();
	}

	@Override
	public Object getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.ohistory_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ohistory = (TextView) convertView
					.findViewById(R.id.Ohistory);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// For a description "Order Placed", the row reads "Order Placed  at  " followed by the
		// entry's date, with two spaces on each side of "at".
		viewHolder.ohistory.setText(history.get(position).getDescription() + "  at  " + history.get(position).getDate());
			return convertView;
	}

	class ViewHolder {
		private TextView ohistory;
	}
}
