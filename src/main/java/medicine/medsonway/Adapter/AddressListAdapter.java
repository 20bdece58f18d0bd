/*
 * Shows a list of delivery addresses, one row each, and keeps track of which one is selected. The
 * selection is stored in two places: each item's own checked flag and the activity's
 * selectedAddress field. Tapping a row clears every flag, checks that item and stores it on the
 * activity. Tapping a row's edit icon opens the update screen with the address fields, the
 * activity's image list and its prescription flag, then finishes the current activity. Checked
 * rows are drawn in green and all others in black.
 */
package medicine.medsonway.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import medicine.medsonway.businessobjects.AddressSetterGetter;
import medicine.medsonway.R;
import medicine.medsonway.main.ActivityDeliveryDetails;
import medicine.medsonway.main.Activity_Update_Address;

public class AddressListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<AddressSetterGetter> list;
    /**
     * Stays true until row 0 has been bound once; while true, every bind resets that item's
     * checked flag.
     */
    private Boolean firsttime = true;
    /**
     * Kept as the concrete activity type, because the adapter reads imagArrayListImagesDetails and
     * CheckPresc from it and writes selectedAddress back to it.
     */
    private ActivityDeliveryDetails context;

    public AddressListAdapter(ActivityDeliveryDetails context,
                              ArrayList<AddressSetterGetter> detail) {

        list = detail;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adpter_address, parent, false);
            holder = new ViewHolder();
            holder.addressloc = (TextView) convertView
                    .findViewById(R.id.tv_address_one);
            holder.subaddress = (TextView) convertView
                    .findViewById(R.id.tv_add_desc);
            holder.address = (CheckedTextView) convertView
                    .findViewById(R.id.address);
            holder.EditAddIv = (ImageView) convertView
                    .findViewById(R.id.img_edit_address);
            holder.addressRel = (RelativeLayout) convertView.findViewById(R.id.address_rel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may still show the tick from its last item, so the CheckedTextView is
            // cleared first.
            holder.address.setChecked(false);

        }

        // Declared final so both click listeners below capture this row's item.
        final AddressSetterGetter addressItem = list.get(position);
        // The listener is set again on every bind, so a recycled view opens the item now shown
        // rather than the one it showed before.
        holder.EditAddIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("edit clicked", "edit clicked me");
                Intent edit_address = new Intent(context, Activity_Update_Address.class);
                edit_address.putExtra("pincode", addressItem.getPincode());
                edit_address.putExtra("address_line", addressItem.getAddrLine1());
                edit_address.putExtra("landmark", addressItem.getLocality());
                edit_address.putExtra("city", addressItem.getCity());
                edit_address.putExtra("state", addressItem.getState());
                edit_address.putExtra("address_id", addressItem.getId());
                edit_address.putExtra("imagesArray", context.imagArrayListImagesDetails);
                edit_address.putExtra("PresToShiping", context.CheckPresc);
                edit_address.putExtra("phone", addressItem.getPhNo());
                // The activity is finished right after the launch, so the update screen does not
                // return to it through the back stack.
                context.startActivity(edit_address);
                context.finish();
            }
        });
        // Joining with an empty string shows a null locality as the text "null" instead of passing
        // null to setText.
        holder.addressloc.setText(addressItem.getLocality() + "");
        holder.subaddress.setText(addressItem.getAddrLine1() + " " + addressItem.getLocality() + " " + addressItem.getCity() + " " + addressItem.getState() + " " + addressItem.getPincode());
        // On the first pass only the first row is marked checked and every other row is unchecked.
        // The flag clears only when row 0 binds, and context.selectedAddress ends on the last row
        // bound, so a later row bound afterward still overwrites it.
        if (firsttime) {
            // This is a reference comparison, so it matches only the very object stored at index
            // 0.
            if (addressItem==list.get(0)){
                addressItem.setChecked(true);
                this.notifyDataSetChanged();
                context.selectedAddress=addressItem;
                firsttime = false;
            }else {
                addressItem.setChecked(false);
                this.notifyDataSetChanged();
                context.selectedAddress=addressItem;
            }
        }

        // Only the colour shows the selection; the CheckedTextView is never set checked here.
        if (addressItem.isChecked())
        {
            holder.addressloc.setTextColor(context.getResources().getColor(R.color.greenstroke));
            holder.subaddress.setTextColor(context.getResources().getColor(R.color.greenstroke));
        }
        else
        {
            holder.addressloc.setTextColor(context.getResources().getColor(R.color.black));
            holder.subaddress.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.addressRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every item before checking this one leaves exactly one checked item in
                // the list.
                cleanAllSelected();
                addressItem.setChecked(true);
                AddressListAdapter.this.notifyDataSetChanged();
                context.selectedAddress = addressItem;
            }
        });
        return convertView;
    }

    private void cleanAllSelected()
    {
        // Changes only the model flags; rows show the change after notifyDataSetChanged rebinds
        // them.
        for(AddressSetterGetter item:list
                )
        {
            item.setChecked(false);
        }
    }


    /**
     * Caches the child views of one row so that rebinding avoids repeated findViewById calls.
     */
    public class ViewHolder {
        private TextView addressloc, subaddress;
        private RelativeLayout addressRel;
        private ImageView EditAddIv;
        public CheckedTextView address;

    }
}
