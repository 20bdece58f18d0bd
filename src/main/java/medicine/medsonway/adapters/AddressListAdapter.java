/*
 * Lists AddressSetterGetter items as checkable rows for ShippingInformation, using each item's
 * checked flag as the selection state. getView binds a row's text, points the edit control at the
 * activity's updateAddress, and on a row tap clears every flag, checks the tapped item and stores
 * it in the activity's selectedAddress. Until the first item's row has been bound, binding also
 * pre-selects that first item.
 */
package medicine.medsonway.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import medicine.medsonway.R;
import medicine.medsonway.businessobjects.AddressSetterGetter;
import medicine.medsonway.main.ShippingInformation;

/**
 * Address picker for ShippingInformation; the selected address is mirrored into the activity's
 * selectedAddress field.
 */
public class AddressListAdapter extends BaseAdapter {

	private ArrayList<AddressSetterGetter> list;
	private LayoutInflater inflater;
	private ShippingInformation context;
	/**
	 * Stays true until the row for list.get(0) is bound; while true, every bound row writes itself
	 * into selectedAddress.
	 */
	private Boolean firsttime=true;

	/**
	 * mainView is the whole inflated row and serves as the tap target for selection.
	 */
	public class ViewHolder {
		public ViewHolder(View iv) {
			mainView = iv;
		}

		View mainView;
		public CheckedTextView address;
          View edit;
	}

	public AddressListAdapter(ArrayList<AddressSetterGetter> address, ShippingInformation context) {
		super();
		this.list = address;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		// The caller's list is held by reference, so changes to it show after
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.address_item_layout, parent,
					false);
			holder = new ViewHolder(convertView);
			holder.address = (CheckedTextView) convertView
					.findViewById(R.id.textaddress);
			holder.edit= convertView.findViewById(R.id.edit);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still show the previous item's check, so it is cleared before
			// this item's flag is applied.
			holder.address.setChecked(false);
		}

		final AddressSetterGetter addressItem = list.get(position);
		// Only a true flag is applied here; a false one relies on the reset done for recycled
		// rows.
		if(addressItem.isChecked()) {
			holder.address.setChecked(addressItem.isChecked());
		}
		// The listener is set on every bind so it acts on the current item, not the one this
		// recycled row showed before.
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("edit clicked","edit clicked me");
				context.updateAddress(addressItem);
				// The flags are set after updateAddress returns, so that call still sees their
				// earlier values.
				context.newaddressflag=false;
				context.updated=true;
			}
		});
		// Fields are joined with single spaces; a null field shows as the text "null".
		String address=addressItem.getAddrLine1()+" "+addressItem.getLocality()+" "+addressItem.getCity()+" "+addressItem.getState()+" "+addressItem.getPincode();
		holder.address.setText(address);
		// Before the first click, the first item is checked. Other rendered rows still overwrite
		// selectedAddress, so selectedAddress ends up as whichever row was drawn last and can
		// differ from the checked one.
		if(firsttime) {
			// Reference comparison: only the exact object at index 0 matches, not an equal copy.
			if (addressItem == list.get(0)) {
				addressItem.setChecked(true);
				context.selectedAddress=addressItem;
				// Asks the list to rebind its rows so the new check mark appears.
				notifyDataSetChanged();
				firsttime=false;
			} else {
				addressItem.setChecked(false);
				context.selectedAddress=addressItem;
				notifyDataSetChanged();
			}
		}
		holder.mainView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing every flag first keeps at most one address checked.
				cleanAllSelected();
				addressItem.setChecked(true);
				context.selectedAddress=addressItem;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	private void cleanAllSelected() {
		for (AddressSetterGetter h : list) {
			h.setChecked(false);
		}
	}
}
