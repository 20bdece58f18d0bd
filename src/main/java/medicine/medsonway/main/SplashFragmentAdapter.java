/*
 * Supplies the three pages of a splash pager, each with an icon, a coloured heading and a
 * description. Pages are plain views: instantiateItem inflates one and adds it, destroyItem
 * removes it, and isViewFromObject matches a page by identity with the returned view. getCount
 * comes from ICONS, so the heading, colour and description arrays, indexed by the same position,
 * must hold at least as many entries.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

class SplashFragmentAdapter extends PagerAdapter {
	/**
	 * Icons in page order; the length of this array sets the page count.
	 */
	final int[] ICONS = new int[] { R.drawable.ic_fluri, R.drawable.ic_checkup,
			R.drawable.ic_first_aid };
	private Context mContext;

	public SplashFragmentAdapter(Context context) {
		mContext = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Strings and colours are rebuilt on each call and picked by position, so entry 0 of each
		// array belongs to the first page.
		String[] heading = {
				mContext.getResources().getString(R.string.string_transferpre),
				mContext.getResources().getString(R.string.string_imp),
				mContext.getResources().getString(R.string.string_access) };

		int[] headingColor = { Color.parseColor("#21539c"),
				Color.parseColor("#7a5113"), Color.parseColor("#127a45") };

		String[] description = {
				mContext.getResources().getString(R.string.string_08),
				mContext.getResources().getString(R.string.string_09),
				mContext.getResources().getString(R.string.string_010) };

		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_splash,
				container, false);

		ImageView splashIconIMV = (ImageView) layout
				.findViewById(R.id.splashIconIMV);
		TextView descSplashTV = (TextView) layout
				.findViewById(R.id.descSplashTV);

		TextView headingSplashTV = (TextView) layout
				.findViewById(R.id.headingSplashTV);
		descSplashTV.setText(description[position]);
		headingSplashTV.setText(heading[position]);
		headingSplashTV.setTextColor(headingColor[position]);
		splashIconIMV.setImageResource(ICONS[position]);
		// The adapter adds the view to the container itself, and the returned layout is the key
		// the pager keeps for this page.
		container.addView(layout);
		return layout;
	}

	/**
	 * Removes the page's view, which instantiateItem adds again when the page comes back.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key from instantiateItem is the page view itself, so comparing identity is enough.
		return view == ((View) object);
	}
}
