/*
 * Feeds a list of previously ordered items into rows that show each item's name and count, and
 * makes each row add its item to the local cart when tapped. The adapter holds the ReorderDetails
 * screen, the item list, one MedsSqlite handle and the signed-in email, which is read once from
 * shared preferences. Every click handler uses these shared values: it writes the item through
 * getCartUpdates, shows a custom toast and then refreshes the screen's cart-count badge.
 */
package medicine.medsonway.adapters;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import medicine.medsonway.R;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.businessobjects.NormalOrderItem;
import medicine.medsonway.main.ReorderDetails;

public class ReorderDetailsAdapter extends BaseAdapter {

    /**
     * Kept as the concrete ReorderDetails type rather than a plain Context, because the click
     * handlers reach into its textCountTV badge and zoomin animation.
     */
    private ReorderDetails mcontext;
   
    private List<NormalOrderItem> arrayList;
    private  MedsSqlite sqlite;
    /**
     * Read once at construction and passed unchanged to every cart write and count; it is an empty
     * string when no email was stored.
     */
    private String email;

    /**
     * Caches a row's child views in the row's tag so that a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {

        private TextView productname;
        private TextView quantity;
        private View cll;
    }

    public ReorderDetailsAdapter(ReorderDetails context, List<NormalOrderItem> arraylist) {
        mcontext = context;
        this.arrayList = arraylist;
        // Opens the local cart database once per adapter; every row's click handler shares this
        // instance.
        sqlite =new MedsSqlite(mcontext,MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        email = context.getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE).getString(Utilities.KEY_EMAIL, "");
    }

    @Override
    public int getCount() {

        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        try {

            if (view == null) {

                LayoutInflater inflater = (LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.reorder_layout, parent, false);
                holder = new ViewHolder();

                holder.productname = (TextView)view.findViewById(R.id.productname);
                holder.quantity = (TextView)view.findViewById(R.id.qauntity);

                holder.cll= view.findViewById(R.id.cll);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
                // The listener is replaced below anyway. Clearing it first means that if binding
                // fails, the recycled row keeps no handler pointing at the position it showed
                // before.
                holder.cll.setOnClickListener(null);
            }

            // Newlines are stripped from the display name. The count shown is qty, not the
            // separate quantity field.
            holder.productname.setText(arrayList.get(position).getDisplayName().replace("\n", ""));
            holder.quantity.setText(""+arrayList.get(position).getQty());

              holder.cll.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                      // Inflated fresh on every tap, with the screen's toast_layout_root view as
                      // its root.
                      View layout = mcontext.getLayoutInflater().inflate(R.layout.toast_addcart, (ViewGroup) mcontext.findViewById(R.id.toast_layout_root));

                      // Fall back to the concentration when no unit packaging is set
                      if(arrayList.get(position).getUnit_packaging() ==null)
                          arrayList.get(position).setUnit_packaging(arrayList.get(position).getConc());


                      // A null brand or unit becomes an empty string, and a quantity of 0 becomes
                      // 1, before the cart write. For example, an item with quantity 0 and qty 3
                      // is written with quantity 1 and qty 3. The packaging fallback above writes
                      // into the list item itself, so later taps see the concentration as its
                      // packaging.
                      String brandName =arrayList.get(position).getBrand_name()==null? "":arrayList.get(position).getBrand_name();
                      String unitValue =arrayList.get(position).getUnit_packaging()==null? "":arrayList.get(position).getUnit_packaging();
                      int quantity = arrayList.get(position).getQuantity()==0? 1:arrayList.get(position).getQuantity();

                      // Position is captured when the row is bound, so the write targets the item
                      // at that index of the list.
                      sqlite.getCartUpdates(arrayList.get(position).getProductId(), arrayList.get(position).getDisplayName() ,brandName,unitValue, arrayList.get(position).getQty(),  quantity, email);

                      Toast toast = new Toast(mcontext.getApplicationContext());
                      toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
                      toast.setView(layout);
                      toast.show();

                      // The badge is only changed when the count is at least 1. With a count of 0,
                      // it keeps whatever visibility and text it had.
                      int cartcount = sqlite.getCartCount(email);
                      if (cartcount >= 1) {

                          mcontext.textCountTV.setVisibility(View.VISIBLE);
                          mcontext.textCountTV.setText(cartcount + "");
                          mcontext.textCountTV.startAnimation(mcontext.zoomin);

                      }

                  }
              });
        } catch (Exception e) {
            // Any exception during binding is logged, and the view as far as it got is still
            // returned.
            Log.e("error in getview", e.getMessage(), e);
        }
        return view;
    }
}
