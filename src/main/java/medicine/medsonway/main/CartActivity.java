package medicine.medsonway.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.R;

import org.json.JSONObject;

/**
 * Shows the local cart of the signed-in email. Tapping an item opens ActivityAddQcDialog to change
 * its quantity, items can be removed, and "proceed" goes on to the prescription step of a search
 * order, passing on the recurring-order and refill flags this screen was opened with.
 */
public class CartActivity extends AppActivity
{
    private ImageView iv_BackArrow;
    private ListView lv_Cart;
    private TextView tv_EmptyCart;
    private Button btn_Proceed;
    private CartAdapter cartAdapter;
    private ArrayList<Cart> arrayListCart;
    private MedsSqlite sqlite;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String mEmail, recur_order_id;
    private boolean editrecurFlag, fromRefill;
    /**
     * The request code goes with the quantity dialog, but this class overrides no
     * onActivityResult; changes show up through the reload in onResume.
     */
    private static final int EDIT_ITEM = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        init();
    }

    /**
     * Some callers start this screen without any extras, so every extra is read with a default.
     */
    public void init()
    {
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();
        sqlite = new MedsSqlite(this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        // Cart rows are kept per email, so every read and delete here passes mEmail.
        mEmail = preferences.getString(Utilities.KEY_EMAIL, "");

        editrecurFlag = getIntent().getBooleanExtra("edit_recur_order", false);
        recur_order_id = getIntent().getStringExtra("recur_order_id");
        // A missing id becomes "" so it can be put into every Intent this screen starts without a
        // null check.
        if (recur_order_id == null)
        {
            recur_order_id = "";
        }
        fromRefill = getIntent().getBooleanExtra("fromRefill", false);

        iv_BackArrow = (ImageView) findViewById(R.id.cart_back_icon);
        lv_Cart = (ListView) findViewById(R.id.cart_list);
        tv_EmptyCart = (TextView) findViewById(R.id.cart_empty_tv);
        btn_Proceed = (Button) findViewById(R.id.cart_proceed_btn);

        // The adapter holds this same list object, so loadCart refills it in place instead of
        // replacing it.
        arrayListCart = new ArrayList<Cart>();
        cartAdapter = new CartAdapter(CartActivity.this, arrayListCart);
        lv_Cart.setAdapter(cartAdapter);

        iv_BackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        lv_Cart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                editCartItem(arrayListCart.get(position));
            }
        });
        btn_Proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                proceedToPrescription();
            }
        });
    }

    /**
     * The cart is read again on every resume, since the screens opened around it (search, product
     * details) write to the same table.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        loadCart();
    }

    private void loadCart()
    {
        arrayListCart.clear();
        arrayListCart.addAll(sqlite.getAllCartData(mEmail));
        cartAdapter.notifyDataSetChanged();
        // Proceed is hidden for an empty cart, so checkout can only start with at least one item.
        if (arrayListCart.size() > 0)
        {
            tv_EmptyCart.setVisibility(View.GONE);
            lv_Cart.setVisibility(View.VISIBLE);
            btn_Proceed.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_EmptyCart.setVisibility(View.VISIBLE);
            lv_Cart.setVisibility(View.GONE);
            btn_Proceed.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the quantity dialog on a cart item. The dialog sets its name field from
     * "medicine_name" after reading the item, so the name goes along too; on save it replaces the
     * stored quantity, and onResume reads the cart again.
     */
    private void editCartItem(Cart item)
    {
        Intent intent = new Intent(CartActivity.this, ActivityAddQcDialog.class);
        intent.putExtra("fromcart", true);
        intent.putExtra("cart_item", item);
        intent.putExtra("medicine_name", item.getTabletName());
        // The recurring-order extras are added only when a recurring order is being edited.
        if (editrecurFlag)
        {
            intent.putExtra("recur_order_id", recur_order_id);
            intent.putExtra("edit_recur_order", true);
        }
        startActivityForResult(intent, EDIT_ITEM);
    }

    /**
     * A cart checkout is a search order, so ORDER_TYPE is committed as "search_order" before the
     * prescription screen reads it, and "NoPresc" true offers ordering without a prescription.
     * The prescription screen reads its extras without a null check, so recur_order_id is always
     * put.
     */
    private void proceedToPrescription()
    {
        // The order type is set before the Intent is started; commit is synchronous, so the
        // prescription screen already sees "search_order".
        editor.putString(Utilities.ORDER_TYPE, "search_order");
        editor.commit();

        Intent intent = new Intent(CartActivity.this, ActivityPrescriptions.class);
        intent.putExtra("NoPresc", true);
        intent.putExtra("recur_order_id", recur_order_id);
        intent.putExtra("edit_recur_order", editrecurFlag);
        intent.putExtra("fromRefill", fromRefill);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * This screen sends no requests, so both callbacks are empty.
     */
    @Override
    public void setResponse(JSONObject response)
    {

    }

    @Override
    public void setErrorResponse(VolleyError error)
    {

    }

    /**
     * One row per cart item: name, packing, quantity and a remove button. The quantity is changed
     * in ActivityAddQcDialog, which edits the item passed as "cart_item" when "fromcart" is set.
     */
    public class CartAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private ArrayList<Cart> cartItems;

        public CartAdapter(Context context, ArrayList<Cart> cartItems)
        {
            this.cartItems = cartItems;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return cartItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return cartItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled through the ViewHolder, so every field and visibility below is set
            // again on each bind.
            final ViewHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.row_cart_item, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.cart_item_name);
                holder.tvPacking = (TextView) convertView.findViewById(R.id.cart_item_packing);
                holder.tvQuantity = (TextView) convertView.findViewById(R.id.cart_item_quantity);
                holder.ivRemove = (ImageView) convertView.findViewById(R.id.cart_item_remove);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final Cart item = cartItems.get(position);
            holder.tvName.setText("" + item.getTabletName());
            // Hand-entered items have no packing, so the line is hidden for them.
            if (item.getUnitPackaging() != null && item.getUnitPackaging().length() > 0)
            {
                holder.tvPacking.setVisibility(View.VISIBLE);
                holder.tvPacking.setText(item.getUnitPackaging());
            }
            else
            {
                holder.tvPacking.setVisibility(View.GONE);
            }
            // Concatenating with "" hands setText text; a bare int passed to setText would be
            // taken as a string resource id.
            holder.tvQuantity.setText("" + item.getQauntity());

            // The listener is replaced on every bind, so a recycled row deletes the item it shows
            // now, not the one it first showed.
            holder.ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    sqlite.deleteCartItem(item.getTabletId(), mEmail);
                    // Reloading from the table also switches to the empty view when the last item
                    // is removed.
                    loadCart();
                }
            });
            return convertView;
        }

        public class ViewHolder
        {
            TextView tvName, tvPacking, tvQuantity;
            ImageView ivRemove;
        }
    }
}
