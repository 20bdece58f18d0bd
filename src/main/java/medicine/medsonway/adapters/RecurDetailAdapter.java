/*
 * Lists a recurring order's NormalOrderItem products with name and quantity, reusing recycled rows
 * through a view holder and always hiding each row's edit control. Any exception while binding a
 * row is logged and the row is returned as far as it was filled.
 */
package medicine.medsonway.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import medicine.medsonway.R;
import medicine.medsonway.businessobjects.NormalOrderItem;
import medicine.medsonway.main.RecurOrderDetailActivity;

public class RecurDetailAdapter extends BaseAdapter {
    private RecurOrderDetailActivity mcontext;

    private List<NormalOrderItem> arrayList;

    public RecurDetailAdapter(RecurOrderDetailActivity context, List<NormalOrderItem> arrayList) {
        super();
        this.mcontext = context;
        this.arrayList = arrayList;

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the NormalOrderItem, so a caller needing the
        // item must index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        try {
            if (convertView == null) {

                convertView = ((LayoutInflater) mcontext
                        .getSystemService(mcontext.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.recur_detail_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.productname = (TextView) convertView
                        .findViewById(R.id.pname);
                viewHolder.quantity = (TextView) convertView
                        .findViewById(R.id.quantity);
                viewHolder.edit = convertView
                        .findViewById(R.id.edit);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            // INVISIBLE hides the edit control but keeps its space, so row layout stays the same.
            viewHolder.edit.setVisibility(View.INVISIBLE);
            // Newlines are removed without adding a space: "Tab A\n500mg" shows as "Tab A500mg".
            viewHolder.productname.setText(arrayList.get(position).getDisplayName().replace("\n", ""));
            // Appending "" turns the quantity into text, since setText with an int would be read
            // as a string resource id.
            viewHolder.quantity.setText(arrayList.get(position).getQty() + "");

        } catch (Exception ex) {
            // For example, a null display name throws in the line above; the row is then returned
            // with only the fields set before the failure.
            Log.e("error in getview", ex.getMessage(), ex);
        }
        return convertView;
    }

    private class ViewHolder {

        private TextView productname;
        private TextView quantity;
        private View edit;


    }
}
