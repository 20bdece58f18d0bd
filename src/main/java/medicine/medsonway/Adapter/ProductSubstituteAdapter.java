/*
 * Binds a list of substitute products to list rows and opens the product details screen when a row
 * is tapped. The constructor keeps the caller's activity, the list and the recurring-order and
 * refill flags. getView inflates a row only when no view is recycled, caches its child views in a
 * MyHolder stored as the view's tag, then fills the row from the item at the given position. The
 * tap listener reads the list at that position when the tap happens, so that index must still
 * exist then. The three order flags are forwarded unchanged to every details screen it opens.
 */
package medicine.medsonway.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import medicine.medsonway.BusinessObject.SubstituteDataSetterGetter;
import medicine.medsonway.R;
import medicine.medsonway.main.ActivityProductDetails;

public class ProductSubstituteAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The list is held by reference, not copied, and getCount, getItem and getView all read it
     * directly, so the list's current contents decide what each call returns.
     */
    private List<SubstituteDataSetterGetter> substituteDataSetterGetter;
    /**
     * These three values are only passed on as intent extras on each row tap; the adapter never
     * branches on them.
     */
    private String RecurOrderId;
    private boolean EdtRecurOrder;
    private boolean Refill;
    private String mrp;

    /**
     * The inflater comes from the given activity, so rows inflate with that activity's theme.
     */
    public ProductSubstituteAdapter(FragmentActivity context, List<SubstituteDataSetterGetter> substituteDataSetterGetter, String mrp, String RecurOrderID, boolean EdtRecurOrder,boolean Refill) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.RecurOrderId = RecurOrderID;
        this.EdtRecurOrder = EdtRecurOrder;
        this.Refill=Refill;
        this.mrp=mrp;
        this.substituteDataSetterGetter = substituteDataSetterGetter;
    }

    @Override
    public int getCount() {
        // The list must be non-null here because its size is read directly.
        return substituteDataSetterGetter.size();
    }

    @Override
    public Object getItem(int position) {
        return substituteDataSetterGetter.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolder holder = null;

        // Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
        // from its tag, which avoids repeating findViewById on every bind.
        if (convertView == null) {
            // With a null parent, the layout's root layout_* attributes are not applied against
            // the list.
            convertView = inflater.inflate(R.layout.activity_substitue_adapter, null);
            holder = new MyHolder();
            holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_pro_name);
            holder.tvProductComp = (TextView) convertView.findViewById(R.id.tv_pr_com_name);
            holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_quantity);
            holder.relSubstitutes = (RelativeLayout) convertView.findViewById(R.id.rel_sustitutes);

            // The else branch reads this tag back; without it a recycled view would have no
            // holder.
            convertView.setTag(holder);

        } else {
            holder = (MyHolder) convertView.getTag();
        }
        if (substituteDataSetterGetter != null) {
            // A null company name clears the text, so a recycled row does not keep the previous
            // row's company.
            if (substituteDataSetterGetter.get(position).getCompanyName() != null) {
                holder.tvProductComp.setText("" +substituteDataSetterGetter.get(position).getCompanyName());
            } else {
                holder.tvProductComp.setText("");
            }

        }
        // Concatenating with an empty string never throws: a null display name is shown as the
        // text null.
        holder.tvProductName.setText("" + substituteDataSetterGetter.get(position).getDisplayName());

        holder.tvQuantity.setText("" + substituteDataSetterGetter.get(position).getUnitPackaging());

        // A new listener is set on every bind and replaces the one left from the view's earlier
        // position, so a recycled row opens the item it now shows.
        holder.relSubstitutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each extra is stored under a string key, and the details screen has to read it
                // back with that same key.
                final Intent intent = new Intent(context, ActivityProductDetails.class);
                intent.putExtra("recur_order_id", RecurOrderId);
                intent.putExtra("fromRefill", Refill);
                intent.putExtra("edit_recur_order", EdtRecurOrder);
                Log.e("refil_sub_adp", ""+Refill);
                intent.putExtra("productName", substituteDataSetterGetter.get(position).getDisplayName());
                intent.putExtra("discount", substituteDataSetterGetter.get(position).getDiscount());
                intent.putExtra("mrp", substituteDataSetterGetter.get(position).getMrp());
                intent.putExtra("dp", substituteDataSetterGetter.get(position).getDiscount());
                intent.putExtra("unitPacking", substituteDataSetterGetter.get(position).getUnitPackaging());
                intent.putExtra("packagingForm", substituteDataSetterGetter.get(position).getPackagingForm());
                intent.putExtra("salt", substituteDataSetterGetter.get(position).getSalt());
                intent.putExtra("conc", substituteDataSetterGetter.get(position).getConc());
                intent.putExtra("company_name", substituteDataSetterGetter.get(position).getCompanyName());
                intent.putExtra("quantity", substituteDataSetterGetter.get(position).getQuantity());
                Log.e("QUANTITY -->",""+substituteDataSetterGetter.get(position).getQuantity());
                // The item's id is sent under the key TabId.
                intent.putExtra("TabId", substituteDataSetterGetter.get(position).getId());
                intent.putExtra("mdiscount", substituteDataSetterGetter.get(position).getMdiscount());
                intent.putExtra("brandName", substituteDataSetterGetter.get(position).getBrandName());
                intent.putExtra("formType", substituteDataSetterGetter.get(position).getForm());
                // The item's quantity is sent twice, under quantity and under inc_quantity.
                intent.putExtra("inc_quantity", substituteDataSetterGetter.get(position).getQuantity());
                // The context is the activity given to the constructor, so starting from it needs
                // no new-task flag.
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    /**
     * Per-row cache of the child views, filled once when the row is inflated.
     */
    public class MyHolder {

        TextView tvProductName, tvProductComp, tvQuantity;
        public RelativeLayout relSubstitutes;
    }

}
