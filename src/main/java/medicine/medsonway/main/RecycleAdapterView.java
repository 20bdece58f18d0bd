/*
 * Fills a navigation list whose first position is a header and whose later positions are
 * title-and-icon rows. The header shows a profile image, name, email and, in some cases, a
 * balance. getItemViewType gives the header type 0 and the rows type 1. onCreateViewHolder
 * inflates the layout that matches the type, and the holder records the type in Holderid, which
 * onBindViewHolder reads to choose what to bind. Row position p uses title and icon index p - 1.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ResourceAsColor")
public class RecycleAdapterView extends RecyclerView.Adapter<RecycleAdapterView.ViewHolder> {


	private String[] mNavTitles;
	private int[] mIcons;

	private int profile;
	private String name;
	private String email;
	private LandingActivityMaterial mainActivity;
	/**
	 * Icons must hold at least as many entries as Titles, since each row position indexes both
	 * arrays.
	 */
	RecycleAdapterView(LandingActivityMaterial mainActivity, String[] Titles, int[] Icons, String Name, String Email, int Profile) {
		mNavTitles = Titles;
		mIcons = Icons;
		name = Name;
		email = Email;
		profile = Profile;
		this.mainActivity=mainActivity;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private int Holderid;

		private TextView textView;
		private ImageView imageView;
		private ImageView profile;
		private TextView Name;
		private TextView email;
		private TextView balance;
		private RelativeLayout relay;

		/**
		 * Looks up only the views of the given type, so the fields of the other type stay null.
		 */
		public ViewHolder(View itemView, int ViewType) {
			super(itemView);
			if(ViewType==1) {
				textView = (TextView) itemView.findViewById(R.id.rowText);
				imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
				relay=(RelativeLayout)itemView.findViewById(R.id.mainrellay);
				Holderid = 1;
			}
			else{
				Name = (TextView) itemView.findViewById(R.id.name);
				email = (TextView) itemView.findViewById(R.id.email_id);
				profile=(ImageView) itemView.findViewById(R.id.circleView);
				balance=(TextView)itemView.findViewById(R.id.balance);
				Holderid = 0;

			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
	}

	@Override
	public RecycleAdapterView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		if (viewType == 1) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.material_left_navigation_row_content, parent, false);
			ViewHolder vhItem = new ViewHolder(v, viewType);
			return vhItem;
		} else if (viewType == 0) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.material_left_navigation_header, parent, false);
			ViewHolder vhHeader = new ViewHolder(v, viewType);
			return vhHeader;
		}
		// Reached only for a type other than 0 or 1, which getItemViewType never returns.
		return null;

	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (holder.Holderid == 1) {
			// With three titles, position 1 shows Titles[0] and position 3 shows Titles[2].
			holder.textView.setText(mNavTitles[position -1]);
			holder.imageView.setImageResource(mIcons[position -1]);
			holder.imageView.setFocusable(true);
			holder.imageView.setFocusableInTouchMode(true);
		}
		else {
			holder.profile.setImageResource(profile); 	// Similarly we set the resources for header view
			holder.Name.setText(name);
			// The balance is read from the activity's preferences at every header bind, so a
			// changed value shows on the next rebind.
			String balance_value=mainActivity.preferences.getString("balance","");

			// When mIcons has exactly two entries, the balance view is left with the visibility
			// its layout gives it. Otherwise a stored value such as 250 shows "Balance : 250 Rs",
			// and an empty value hides the view.
			if(mIcons.length != 2){
				if(!balance_value.equalsIgnoreCase("")){
					holder.balance.setText("Balance : "+balance_value+" Rs");
					holder.balance.setVisibility(View.VISIBLE);
				}
				else{
					holder.balance.setVisibility(View.GONE);
				}
			}
			holder.email.setText(email);
		}
	}

	// One header row plus one row per title
	@Override
	public int getItemCount() {
		return mNavTitles.length + 1;
	}

	// With the following method we check what type of view is being passed
	@Override
	public int getItemViewType(int position) {
		if (isPositionHeader(position))
			return 0;
		return 1;
	}

	private boolean isPositionHeader(int position) {
		return position == 0;
	}
}
