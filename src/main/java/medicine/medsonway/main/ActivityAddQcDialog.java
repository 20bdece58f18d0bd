/*
 * Lets the user type a medicine name and quantity by hand and writes it into the local cart table
 * for the signed-in email, either as a new row or as an edit of an existing cart row. init wires
 * every view once, and the increase, decrease and save handlers all read the current text of
 * quantityEDT. Save validates the fields, calls getCartUpdates, refreshes the cart badge and hands
 * the item back to the caller with result code 4. Cancel returns result code 2. The cart icon
 * opens CartActivity, carrying recurring-order extras when one is being edited.
 */
package medicine.medsonway.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.SearchResult;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.R;

public class ActivityAddQcDialog extends Activity {

	private EditText medicineNameEDT, quantityEDT;


	private Button saveBTN, cancelBTN, increaseBTN, decreaseBTN;

	/**
	 * quantity holds the last value parsed from quantityEDT. The increase and decrease handlers
	 * re-read the text before changing it, so typed edits are picked up.
	 */
	private int quantity = 1, new_quantity, Quantity_Qc = 1;
	private InputMethodManager inputMethodManager;
	private String strQcMedName, strQuantity,strAddQuantity,strDecrQuantity, mEmail,recur_order_id;
	private ImageView cart;
	private Animation zoomin;
	private TextView textCountTV;

	/**
	 * Read from the edit_recur_order extra. When true, both the cart launch and the returned
	 * intent carry recur_order_id, edit_recur_order and fromRefill.
	 */
	private Boolean editrecurFlag;
	/**
	 * fromcart selects edit mode: the form is prefilled from the serialized cart_item extra and
	 * save keeps that item's tablet ID. chkflag is set by the quantity buttons.
	 */
	private boolean fromcart, chkflag = false;
	private Cart cartItem;
	/**
	 * Local cart store, queried by mEmail for both updates and counts.
	 */
	private MedsSqlite sqlite;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_qc_medicine);
		init();
	}

	private void init() {
		preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);

		medicineNameEDT = (EditText) findViewById(R.id.add_medicine);
		zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
		sqlite = new MedsSqlite(this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
		quantityEDT = (EditText) findViewById(R.id.dia_qauntity_edt);

		// mEmail scopes every cart count and cart update made from this screen.
		mEmail = preferences.getString(Utilities.KEY_EMAIL, "");
		editrecurFlag = getIntent().getBooleanExtra("edit_recur_order", false);
		recur_order_id = getIntent().getStringExtra("recur_order_id");

		// The keyboard opens with the window, and focusing the name field asks for it to stay
		// visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

// Next Button Back
		findViewById(R.id.ic_nextline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		cart = (ImageView) findViewById(R.id.search_cart);
		cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent i = new Intent(ActivityAddQcDialog.this, CartActivity.class);
				i.putExtra("recur_order_id", recur_order_id);


				if (editrecurFlag) {

					i.putExtra("recur_order_id", recur_order_id);
					i.putExtra("edit_recur_order", true);
					i.putExtra("fromRefill", true);

				}

				startActivity(i);


			}
		});


		medicineNameEDT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		textCountTV = (TextView) findViewById(R.id.txtCount);
		fromcart = getIntent().getBooleanExtra("fromcart", false);
		// Edit mode fills the fields from the passed cart item and skips the badge refresh here;
		// onResume still refreshes it after onCreate.
		if (fromcart) {
			cartItem = (Cart) getIntent().getSerializableExtra("cart_item");
			medicineNameEDT.setText(cartItem.getTabletName());
			quantityEDT.setText("" + cartItem.getQauntity());

		} else {
			// A count of 0 hides the badge; a count of 3 shows "3" with the zoom-in animation.
			int cartcount = sqlite.getCartCount(mEmail);
			if (cartcount >= 1) {
				textCountTV.setVisibility(View.VISIBLE);
				textCountTV.setText("" + cartcount);
				textCountTV.startAnimation(zoomin);
			} else {
				textCountTV.setVisibility(View.GONE);
			}

			medicineNameEDT.setText(getIntent().getStringExtra("medicine_name"));
			quantityEDT.setText("1");
		}


		saveBTN = (Button) findViewById(R.id.dia_save);
		cancelBTN = (Button) findViewById(R.id.dia_cancel);
		increaseBTN = (Button) findViewById(R.id.dia_increase);
		decreaseBTN = (Button) findViewById(R.id.dia_decrease);


		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		increaseBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//hide keyboard of the quantity field
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(quantityEDT.getWindowToken(), 0);
				strAddQuantity = quantityEDT.getText().toString();


				// An empty field gets an error instead of being parsed, so Integer.parseInt never
				// receives an empty string.
				if (strAddQuantity.equalsIgnoreCase("")) {
					quantityEDT.requestFocus();
					quantityEDT.setError("Enter Quantity");
				}else{
					// Example: text "4" becomes 5 and is written back. That setText also clears
					// any error through the quantity TextWatcher.
					quantity = Integer.parseInt(quantityEDT.getText().toString());
					quantity = quantity + 1;
					quantityEDT.requestFocus();
					chkflag = true;
					inputMethodManager.hideSoftInputFromInputMethod(medicineNameEDT.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					quantityEDT.setText("" + quantity);
				}



			}
		});
		decreaseBTN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
//hide keyboard of the quantity field
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(quantityEDT.getWindowToken(), 0);
				strDecrQuantity = quantityEDT.getText().toString();

				if (strDecrQuantity.equalsIgnoreCase("")) {
					quantityEDT.requestFocus();
					quantityEDT.setError("Enter Quantity");
				} else {
					quantity = Integer.parseInt(quantityEDT.getText().toString());
					quantityEDT.requestFocus();
					inputMethodManager.hideSoftInputFromInputMethod(medicineNameEDT.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					chkflag = true;

					// The floor is 1: "3" becomes "2", while "1" is left unchanged and no text is
					// written.
					if (quantity > 1) {
						quantity = quantity - 1;
						quantityEDT.setText("" + quantity);
					}

				}
			}
		});
		saveBTN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(medicineNameEDT.getWindowToken(), 0);
				// Checks run in order and stop at the first failure: empty name, then empty
				// quantity, then a value of 0 or below, so "0" and "-2" are refused.
				if (medicineNameEDT.getText().toString().equals("")) {
					medicineNameEDT.requestFocus();
					medicineNameEDT.setError("Enter Medicine");

				} else if (quantityEDT.getText().toString().equals("")) {
					quantityEDT.requestFocus();
					quantityEDT.setError("Enter Correct Quantity");
				} else if (Integer.parseInt(quantityEDT.getText().toString()) <= 0) {
					quantityEDT.requestFocus();
					quantityEDT.setError("Enter Correct Quantity");
				} else {

					int lastCheck;
					SearchResult item = new SearchResult();

					// Editing an existing cart entry keeps its tablet ID and passes -1 to
					// getCartUpdates. A new entry gets a random UUID and passes 1.
					if (fromcart) {
						item.setTabletID(cartItem.getTabletId());
						lastCheck = -1;
					} else {
						// A UUID matches no other hand-entered item and no catalogue tablet ID.
						item.setTabletID(UUID.randomUUID().toString());
						// Shown only for new entries, at the top of the screen. setDuration
						// overrides LENGTH_LONG with 1500 ms.
						Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "OrderDetailsItemSetterGetter Added To Cart", Snackbar.LENGTH_LONG);
						snackBar.setDuration(1500);
						snackBar.getView().setBackgroundColor(getResources().getColor(R.color.black));

						View snackbarView = snackBar.getView();
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
						params.gravity = Gravity.TOP;
						snackbarView.setLayoutParams(params);
						snackBar.show();
						lastCheck = 1;
					}

					item.setTableName(medicineNameEDT.getText().toString());
					item.setCurrentQuantity(Integer.parseInt(quantityEDT.getText().toString()));
					// Hand-entered items carry no brand or packing, so both are stored empty.
					item.setBrandName("");
					item.setUnit_packing("");

					sqlite.getCartUpdates(item.getTabletID(), item.getTableName(), item.getBrandName(), item.getUnit_packing(), item.getCurrentQuantity(), lastCheck, mEmail);

					int cartcount = sqlite.getCartCount(mEmail);
					// Here the badge is only shown or updated, never hidden.
					if (cartcount >= 1) {
						textCountTV.setVisibility(View.VISIBLE);
						textCountTV.setText("" + cartcount);
						textCountTV.startAnimation(zoomin);
					}


					// getIntent returns the launching intent itself, so the extras put on i are
					// the ones passed to setResult below. They reach the caller together with the
					// original extras.
					Intent i = getIntent();

					if (editrecurFlag) {

						i.putExtra("recur_order_id", recur_order_id);
						i.putExtra("edit_recur_order", true);
						i.putExtra("fromRefill", true);

					}

					// The caller receives the built SearchResult under qcupdate with result code
					// 4. Cancel uses code 2 and adds nothing.
					i.putExtra("qcupdate", item);
					setResult(4, getIntent());
					finish();
				}
			}
		});

		cancelBTN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(2, getIntent());
				finish();
			}
		});
		// Each watcher clears the error set by save as soon as any text is present.
		medicineNameEDT.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) medicineNameEDT.setError(null);
			}
		});

		quantityEDT.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) quantityEDT.setError(null);
			}
		});

		medicineNameEDT.setText(getIntent().getStringExtra("medicine_name"));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the badge each time the screen comes back, for example after CartActivity has
		// changed the cart.
		int cartcount = sqlite.getCartCount(mEmail);
		if (cartcount >= 1) {
			textCountTV.setVisibility(View.VISIBLE);
			textCountTV.setText("" + cartcount);
			textCountTV.startAnimation(zoomin);
		}

		inputMethodManager.hideSoftInputFromInputMethod(medicineNameEDT.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		inputMethodManager.hideSoftInputFromInputMethod(medicineNameEDT.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
