/*
 * Lists a ProfileActivity user's addresses as checkable rows, using each item's checked flag as
 * the selection state. getView binds the row text, points the edit control at the activity's
 * updateAddress, and on a row tap makes the tapped item the only checked one and the activity's
 * selectedAddress. Nothing is pre-selected.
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
import medicine.medsonway.main.ProfileActivity;

public class ProfileListAdapter extends BaseAdapter {

	private ArrayList<AddressSetterGetter> list;
	private LayoutInflater inflater;
	/**
	 * The activity receives both edit requests and the selected address.
	 */
	private ProfileActivity context;

	public class ViewHolder {
		public ViewHolder(View iv) {
			mainView = iv;
		}

		public CheckedTextView address;
		private View mainView;
		private View edit;
	}

	public ProfileListAdapter(ArrayList<AddressSetterGetter> address, ProfileActivity context) {
		super();
		this.list = address;
		this.inflater = (LayoutInflater) context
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProfileListAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.profile_address_list_item_layout, parent,
					false);
			holder = new ProfileListAdapter.ViewHolder(convertView);
			holder.address = (CheckedTextView) convertView
					.findViewById(R.id.textaddress);
			holder.edit= convertView.findViewById(R.id.edit);
			convertView.setTag(holder);
		} else {
			holder = (ProfileListAdapter.ViewHolder) convertView.getTag();
			// Recycled rows are unchecked before the item's check state is applied below.
			holder.address.setChecked(false);
		}

		final AddressSetterGetter addressItem = list.get(position);
		// Applies the flag whether true or false, so the check mark always matches the data.
		holder.address.setChecked(addressItem.isChecked());
		// The listener is reset on every bind so a recycled row edits its current item.
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("edit clicked","edit clicked me");
				context.updateAddress(addressItem);
				context.newaddressflag=false;
				// These flags are set after updateAddress returns, so that call sees their earlier
				// values.
				context.updated=true;
			}
		});
		// Fields are joined with single spaces; a null field shows as the text "null".
		String address=addressItem.getAddrLine1()+" "+addressItem.getLocality()+" "+addressItem.getCity()+" "+addressItem.getState()+" "+addressItem.getPincode();
		holder.address.setText(address);
		holder.mainView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Keeps at most one address checked in the data and updates the activity's
				// selectedAddress.
				cleanAllSelected();
				addressItem.setChecked(true);
				context.selectedAddress=addressItem;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	/**
	 * Walks the whole list on every tap, clearing each item's flag.
	 */
	private void cleanAllSelected() {
		for (AddressSetterGetter h : list) {
			h.setChecked(false);
		}
	}
}
