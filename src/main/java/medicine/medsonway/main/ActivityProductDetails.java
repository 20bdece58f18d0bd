/*
 * Shows one medicine's details passed in by intent extras and lets the user add a chosen quantity
 * of it to a cart kept in a local SQLite store. onCreate calls init once, which reads the extras,
 * fills the text views, builds a composition line by pairing salts with concentrations, picks a
 * form icon and wires every click listener. The number shown in Tv_Quantity is the state the plus,
 * minus and add-to-cart handlers share: plus and minus step it by the pack quantity, and
 * add-to-cart saves it. The cart badge is refreshed from sqlite.getCartCount(mEmail) in init, in
 * onResume and after each add.
 */
package medicine.medsonway.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.regex.Pattern;

import medicine.medsonway.Adapter.Pager;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Fragment.FragmentSubstituteTab;
import com.app.framework.AppActivity;
import medicine.medsonway.R;

import org.json.JSONObject;

public class ActivityProductDetails extends AppActivity {

	private Animation zoomin;
	private TextView Tv_Quantity;
	private TextView tvUnitPackaging;
	private TextView tvCompanyName;
	private TextView tvPackaging;
	private TextView compositionTv;
	private TextView textCountTV;
	private ImageView mSearchCart;

	private ImageView mMedIcon;

	private Pager pagerAdapter;
	private String formType;
	/**
	 * Read from the "inc_quantity" extra and passed unchanged to getCartUpdates.
	 */
	private int incr_qauntity;
	private boolean editrecurFlag;
	private String recur_order_id;

	@Override
	public void setResponse(JSONObject response) {

	}

	@Override
	public void setErrorResponse(VolleyError error) {

	}

	/**
	 * Starts at 1; plus raises it and minus lowers it but never below 1.
	 */
	private int counterPrice = 1;
	private String salt;
	private String[] saltArray;
	private String concentration;
	private String[] concentrateArray;
	private boolean fromRefill;
	private int mdiscount;

	private String tabletId;

	private ViewPager viewPager;
	private TabLayout tabLayout;

	private ArrayList<String> compositionDisplay;
	/**
	 * Used as the whole concentration list when the concentration is "N/A" or "NA". It has three
	 * entries, so a fourth or later salt has no partner and is left out of the composition by the
	 * catch in the pairing loop.
	 */
	private String[] naPlaceholders = {"N/A", "N/A", "N/A"};
	private Button mMinusBtn, mPlusBtn, addCart;

	private String productName;
	private String brandName;
	private String discount;
	private String discountedPrices;
	private String mrp;
	private String unitPacking;
	private String packaging;
	private String quantity;
	private TextView TvMeds_Name;
	private String company_name;
	private ImageView ivBackArrow;
	private MedsSqlite sqlite;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_layout_check);
		init();

	}

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String mEmail;

	/**
	 * Runs after onCreate and again each time the screen returns, for example from CartActivity,
	 * so the badge matches the stored cart.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Counts cart rows for the email saved in preferences, which is "" when none is stored.
		int cartCount = sqlite.getCartCount(mEmail);

		if (cartCount >= 1) {
			textCountTV.setVisibility(View.VISIBLE);
			textCountTV.setText(cartCount + "");
			textCountTV.startAnimation(zoomin);
		} else {
			textCountTV.setVisibility(View.GONE);
		}

	}

	private void init() {


		viewPager = (ViewPager) findViewById(R.id.pager);
		// Must be created in init, before onResume first reads the cart count.
		sqlite = new MedsSqlite(this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
		preferences = getSharedPreferences(Utilities.PREF, MODE_PRIVATE);
		compositionDisplay = new ArrayList<>();
		mEmail = preferences.getString(Utilities.KEY_EMAIL, "");

		mMinusBtn = (Button) findViewById(R.id.ad_decrease);
		mPlusBtn = (Button) findViewById(R.id.ad_increase);
		addCart = (Button) findViewById(R.id.ca_addtocart_btn);

		TvMeds_Name = (TextView) findViewById(R.id.medicine_name_tv);
		Tv_Quantity = (TextView) findViewById(R.id.tv_quantity);
		textCountTV = (TextView) findViewById(R.id.txtCount);

		tvUnitPackaging = (TextView) findViewById(R.id.meds_packagingform);
		tvCompanyName = (TextView) findViewById(R.id.meds_company_name_tv);
		tvPackaging = (TextView) findViewById(R.id.meds_packaging);
		mMedIcon = (ImageView) findViewById(R.id.iv_medicine);
		compositionTv = (TextView) findViewById(R.id.meds_composition);


		mSearchCart = (ImageView) findViewById(R.id.search_cart);

		// The refill and recurring-order flags come from the launching intent and are forwarded
		// both to the cart screen and to the pager below.
		fromRefill = getIntent().getBooleanExtra("fromRefill", false);
		editrecurFlag = getIntent().getBooleanExtra("edit_recur_order", false);
		// getExtras() is read without a null check here and below, so this screen expects to be
		// started with extras.
		recur_order_id = getIntent().getExtras().getString("recur_order_id", "");
		mSearchCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityProductDetails.this, CartActivity.class);
				// The recurring-order id and flag are forwarded only while editing a recurring
				// order.
				if (editrecurFlag) {
					intent.putExtra("recur_order_id", recur_order_id);
					intent.putExtra("edit_recur_order", true);
				}
				// The refill flag is read again from the intent rather than from fromRefill; both
				// hold the same value.
				if (getIntent().getExtras().getBoolean("fromRefill", false)) {
					intent.putExtra("fromRefill", true);
					Log.e("refill_cart_click-->", "true");
				} else {
					intent.putExtra("fromRefill", false);
					Log.e("refill_cart_click-->", "false");
				}
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		// pass the key value in bundle
		Bundle bundle = new Bundle();
		if (editrecurFlag) {
			bundle.putString("recur_order_id", recur_order_id);
			bundle.putBoolean("edit_recur_order", true);
		}
		if (fromRefill) {
			bundle.putBoolean("fromRefill", true);
			Log.e("refill_true_pd-->", "true");
		} else {
			bundle.putBoolean("fromRefill", false);
			Log.e("refill_false_pd-->", "false");
		}

		new FragmentSubstituteTab().setArguments(bundle);

		productName = getIntent().getExtras().getString("productName");

		brandName = getIntent().getExtras().getString("brandName");

		formType = getIntent().getExtras().getString("formType");


		discount = getIntent().getExtras().getString("discount");

		discountedPrices = getIntent().getExtras().getString("dp");

		mrp = getIntent().getExtras().getString("mrp");

		unitPacking = getIntent().getExtras().getString("unitPacking");
		packaging = getIntent().getExtras().getString("packagingForm");
		salt = getIntent().getExtras().getString("salt");
		concentration = getIntent().getExtras().getString("conc");
		company_name = getIntent().getExtras().getString("company_name");
		// A missing "quantity" extra gives 0 and so the text "0"; the value is kept as a string
		// and parsed again in the click handlers.
		quantity = getIntent().getExtras().getInt("quantity") + "";

		tabletId = getIntent().getExtras().getString("TabId");
		incr_qauntity = getIntent().getExtras().getInt("inc_quantity");
		mdiscount = getIntent().getExtras().getInt("mdiscount");
		zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
		ivBackArrow = (ImageView) findViewById(R.id.search_meds_back_icon);

		int cartCount = sqlite.getCartCount(mEmail);

		if (cartCount >= 1) {
			textCountTV.setVisibility(View.VISIBLE);
			textCountTV.setText(cartCount + "");
			textCountTV.startAnimation(zoomin);
		} else {
			textCountTV.setVisibility(View.GONE);
		}

		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		// The tab count is taken from the layout's tabs before setupWithViewPager replaces them
		// with the pager's own.
		pagerAdapter = new Pager(getSupportFragmentManager(), tabLayout.getTabCount(), salt, concentration, tabletId, mrp, editrecurFlag, fromRefill);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// The indicator colour is parsed from a hex string at run time.
		tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ff846f"));
		ivBackArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Pattern.quote is needed because "+" is a regex operator; for example
		// "Paracetamol+Caffeine" gives two salts.
		if (salt != null && salt.length() > 0)
			saltArray = salt.split(Pattern.quote("+"));

		// Concentration "N/A" or "NA" means no per-salt strengths, so each salt is paired with the
		// three "N/A" placeholders instead of a split list. A missing "conc" extra takes the first
		// branch and leaves concentrateArray null.
		if (!"N/A".equalsIgnoreCase(concentration) && !"NA".equalsIgnoreCase(concentration)) {
			if (concentration != null && concentration.length() > 0)
				concentrateArray = concentration.split(Pattern.quote("+"));

		} else {
			// Every pass assigns the same placeholder array; without a salt there is no pass and
			// concentrateArray stays null.
			for (int i = 0; saltArray != null && i < saltArray.length; i++) {
				concentrateArray = naPlaceholders;
			}
		}
		// Concatenating with "" makes a missing extra show as the text "null" instead of throwing.
		tvUnitPackaging.setText("" + unitPacking);
		TvMeds_Name.setText("" + productName);
		tvCompanyName.setText("" + company_name);
		tvPackaging.setText("(" + packaging + ")");

		// The form is trimmed and compared ignoring case; any other non-empty form gets the
		// generic icon, and a null or empty one leaves the layout's default.
		if (formType != null && formType.length() > 0) {
			if (formType.trim().equalsIgnoreCase("Bottle") || formType.trim().equalsIgnoreCase("Suspension")) {
				mMedIcon.setBackgroundResource(R.drawable.form_bottle);
			} else if (formType.trim().equalsIgnoreCase("Capsule") || formType.trim().equalsIgnoreCase("Rotacap") || formType.trim().equalsIgnoreCase("Aplicaps")) {
				mMedIcon.setBackgroundResource(R.drawable.form_capsule);
			} else if (formType.trim().equalsIgnoreCase("Cream")) {
				mMedIcon.setBackgroundResource(R.drawable.form_cream);
			} else if (formType.trim().equalsIgnoreCase("Drop") || formType.trim().equalsIgnoreCase("Drops")) {
				mMedIcon.setBackgroundResource(R.drawable.form_drops);
			} else if (formType.trim().equalsIgnoreCase("Injection")) {
				mMedIcon.setBackgroundResource(R.drawable.form_injection);
			} else if (formType.trim().equalsIgnoreCase("Kit")) {
				mMedIcon.setBackgroundResource(R.drawable.form_kit);
			} else if (formType.trim().equalsIgnoreCase("Ointment")) {
				mMedIcon.setBackgroundResource(R.drawable.form_ointment);
			} else if (formType.trim().equalsIgnoreCase("Sachet")) {
				mMedIcon.setBackgroundResource(R.drawable.form_sachet);
			} else if (formType.trim().equalsIgnoreCase("Syrup")) {
				mMedIcon.setBackgroundResource(R.drawable.form_syrup);
			} else if (formType.trim().equalsIgnoreCase("Tablet")) {
				mMedIcon.setBackgroundResource(R.drawable.form_tablet);
			} else {
				mMedIcon.setBackgroundResource(R.drawable.form_others);
			}
		}

		// Salts and concentrations are paired by index, for example "A+B" with "500mg+65mg" gives
		// "A 500mg" and "B 65mg". When there are fewer concentrations than salts, the extra salts
		// throw an index error that is logged, and they are skipped.
		if (saltArray != null && concentrateArray != null) {
			for (int i = 0; i < saltArray.length; i++) {
				try {
					compositionDisplay.add(saltArray[i] + " " + concentrateArray[i]);
				} catch (Exception e) {
					Log.e("Exception  Information", "" + e);
				}
			}
		}

		// Each entry is joined with a leading comma and the first comma is then removed, so ",A
		// 500mg,B 65mg" becomes "A 500mg,B 65mg" with no space after the comma.
		if (compositionDisplay != null && compositionDisplay.size() > 0) {
			String comp = "";
			for (int i = 0; i < compositionDisplay.size(); i++) {
				comp += "," + compositionDisplay.get(i);
			}

			compositionTv.setText("Composition: " + comp.replaceFirst(",", ""));
		}


		// quantity is built from an int, so this check always passes.
		if (quantity != null && quantity.length() > 0) {
			Tv_Quantity.setText("" + quantity);
		}

		mMinusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (counterPrice > 1) {
					counterPrice--;

				}

				// Removes one pack from the shown total and accepts the result only if at least
				// one pack remains. With a pack of 10, a shown 20 becomes 10, while a shown 10
				// stays 10.
				int decreasedQuantity = Integer.parseInt(Tv_Quantity.getText().toString()) - Integer.parseInt(quantity);

				if (decreasedQuantity >= Integer.parseInt(quantity)) {
					Tv_Quantity.setText("" + decreasedQuantity);

				}

			}




		});


		mPlusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				counterPrice++;
				// Adds one pack quantity per tap to the shown total; e.g. pack 10 shown as 20
				// becomes 30.
				int increasedQuantity = Integer.parseInt(quantity) + Integer.parseInt(Tv_Quantity.getText().toString());

				Tv_Quantity.setText("" + increasedQuantity);


			}
		});

		addCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The duration set on the next line, 1500 ms, overrides LENGTH_LONG; the layout
				// params are then changed so the bar shows at the top of the screen.
				Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "OrderDetailsItemSetterGetter Added To Cart", Snackbar.LENGTH_LONG);
				snackbar.setDuration(1500);
				snackbar.getView().setBackgroundColor(getResources().getColor(R.color.black_snack));
				View sbView = snackbar.getView();
				FrameLayout.LayoutParams params =
						(FrameLayout.LayoutParams) sbView.getLayoutParams();
				params.gravity = Gravity.TOP;
				sbView.setLayoutParams(params);
				snackbar.show();

				// Stores the currently shown quantity, not the pack quantity, then reads the count
				// back so the badge reflects the new row.
				sqlite.getCartUpdates(tabletId, productName, brandName, unitPacking, Integer.parseInt(Tv_Quantity.getText().toString()), incr_qauntity, mEmail);
				int cartCount = sqlite.getCartCount(mEmail);

				if (cartCount >= 1) {
					textCountTV.setVisibility(View.VISIBLE);
					textCountTV.setText(cartCount + "");
					textCountTV.startAnimation(zoomin);
				} else {
					textCountTV.setVisibility(View.GONE);
				}

			}

		});


	}


}
