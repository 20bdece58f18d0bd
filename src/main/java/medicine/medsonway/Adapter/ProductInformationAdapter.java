/*
 * Fills a list view with one row per salt, binding six text fields of each salt into a row layout.
 * getView inflates a row only when it gets no recycled view, stores that row's TextViews in a
 * MyHolder kept as the view's tag, and reuses the holder when the row comes back. The list is held
 * by reference and read on every call.
 */
package medicine.medsonway.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import medicine.medsonway.BusinessObject.ProductDetailsDataSaltsSetterGetter;
import medicine.medsonway.R;

/**
 * List adapter for the information tab: one row per salt of the product with its dosage,
 * indication, food advice, precautions and side effects.
 */
public class ProductInformationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ProductDetailsDataSaltsSetterGetter> salts;

    public ProductInformationAdapter(Context context, List<ProductDetailsDataSaltsSetterGetter> salts) {
        this.inflater = LayoutInflater.from(context);
        this.salts = salts;
    }

    @Override
    public int getCount() {
        return salts.size();
    }

    @Override
    public Object getItem(int position) {
        return salts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        // A recycled view already carries its holder in its tag, so findViewById runs only once
        // for each inflated row.
        if (convertView == null) {
            // With false, parent only supplies layout parameters; the list view attaches the
            // returned row itself.
            convertView = inflater.inflate(R.layout.row_product_information, parent, false);
            holder = new MyHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.product_info_name);
            holder.tvDosage = (TextView) convertView.findViewById(R.id.product_info_dosage);
            holder.tvIndication = (TextView) convertView.findViewById(R.id.product_info_indication);
            holder.tvFood = (TextView) convertView.findViewById(R.id.product_info_food);
            holder.tvPrecaution = (TextView) convertView.findViewById(R.id.product_info_precaution);
            holder.tvSideEffects = (TextView) convertView.findViewById(R.id.product_info_side_effects);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        ProductDetailsDataSaltsSetterGetter salt = salts.get(position);
        // Adding to an empty string turns a null value into the text "null" instead of passing
        // null to setText. Any other value becomes its string form.
        holder.tvName.setText("" + salt.getName());
        holder.tvDosage.setText("" + salt.getDosage());
        holder.tvIndication.setText("" + salt.getIndication());
        holder.tvFood.setText("" + salt.getFood());
        holder.tvPrecaution.setText("" + salt.getPrecaution());
        holder.tvSideEffects.setText("" + salt.getSideEffects());
        return convertView;
    }

    /**
     * Holds the looked-up views of one row.
     */
    public class MyHolder {
        TextView tvName, tvDosage, tvIndication, tvFood, tvPrecaution, tvSideEffects;
    }
}
