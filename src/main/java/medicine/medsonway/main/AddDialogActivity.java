/*
 * Edits one medicine name and quantity and writes it to the local cart, either as a new item or as
 * a change to a cart item passed in. The "fromcart" extra picks the mode. It sets the starting
 * text, the tablet id and the cartFlag given to MedsSqlite.getCartUpdates: -1 for an existing
 * item, 1 for a new one. Save validates both fields, stores the item and returns it as "qcupdate"
 * with result code 4, while cancel returns result code 2. The cart badge is refreshed from
 * getCartCount after each save and on every resume.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.businessobjects.SearchResult;

public class AddDialogActivity extends Activity {
    private EditText medicineNameEDT, quantityEDT;
    /**
     * Last value parsed from the quantity field. Each button click re-parses the field, so a typed
     * value is what gets stepped.
     */
    private int quantity = 1;
    private Button increaseBTN, decreaseBTN, saveBTN, cancelBTN;
    private TextView textCountTV;
    private Animation zoomin;
    private boolean chkflag = false;
    private MedsSqlite sqlite;
    private InputMethodManager inputMethodManager;
    /**
     * Filled from a primitive getBooleanExtra, so it is never null when unboxed in the save
     * handler.
     */
    private Boolean editrecurFlag;
    /**
     * Null when the extra is absent. It is only read back when editrecurFlag is true.
     */
    private String recur_order_id;
    private Cart cartItem;
    private boolean fromcart;
    /**
     * Cart rows are counted and written under this email. An empty string is used when none is
     * stored.
     */
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quantity_update);
        init();

    }

    private void init() {
        medicineNameEDT = (EditText) findViewById(R.id.medicine_name_edt);
        zoomin = AnimationUtils.loadAnimation(this, R.anim.cart_count_anim);
        sqlite = new MedsSqlite(this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        email = getSharedPreferences(Utilities.PREF, MODE_PRIVATE).getString(Utilities.KEY_EMAIL, "");
        quantityEDT = (EditText) findViewById(R.id.et_quantityqu);
        editrecurFlag = getIntent().getBooleanExtra("edit_recur_order", false);
        recur_order_id = getIntent().getStringExtra("recur_order_id");
        // Opens the keyboard when the dialog appears. Focusing the name field later switches to
        // ALWAYS_VISIBLE.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        findViewById(R.id.back_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onBackPressed();
                    }
                });

        medicineNameEDT
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }

                    }
                });
        // for cart
        textCountTV = (TextView) findViewById(R.id.tv_cartcount);
        fromcart = getIntent().getBooleanExtra("fromcart", false);
        // In cart mode the badge stays visible and both fields start from the cart item. Otherwise
        // the badge is hidden until onResume finds at least one cart row, the name comes from
        // "medicine_name" and the quantity starts at 1.
        if (fromcart) {
            cartItem = (Cart) getIntent().getSerializableExtra("cart_item");
            medicineNameEDT.setText(cartItem.getTabletName());
            quantityEDT.setText(cartItem.getQauntity());
        } else {
            textCountTV.setVisibility(View.GONE);
            medicineNameEDT.setText(getIntent().getStringExtra("medicine_name"));
            quantityEDT.setText("1");
        }
        saveBTN = (Button) findViewById(R.id.btn_save_increasequantity);
        cancelBTN = (Button) findViewById(R.id.btn_cancel_increasequantity);
        increaseBTN = (Button) findViewById(R.id.btn_increasequantity);
        decreaseBTN = (Button) findViewById(R.id.btn_decreasequantity);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        increaseBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is parsed on every click; a blank one gets an error instead of a step.
                if (quantityEDT.getText().toString().equals("")) {
                    quantityEDT.setError("Enter Quantity");
                    return;
                }
                // Example: "3" is parsed and becomes 4, which is written back to the field.
                quantity = (Integer.parseInt(quantityEDT.getText().toString()));
                quantity = quantity + 1;
                quantityEDT.requestFocus();
                chkflag = true;
                inputMethodManager.hideSoftInputFromInputMethod(
                        medicineNameEDT.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                quantityEDT.setText("" + quantity);
            }
        });

        decreaseBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantityEDT.getText().toString().equals("")) {
                    quantityEDT.setError("Enter Quantity");
                    return;
                }
                quantity = (Integer.parseInt(quantityEDT.getText().toString()));
                quantityEDT.requestFocus();
                inputMethodManager.hideSoftInputFromInputMethod(
                        medicineNameEDT.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                chkflag = true;
                // This button never takes the quantity below 1: "5" becomes 4, while "1" or "0"
                // are left as typed.
                if (quantity > 1) {
                    quantity = quantity - 1;
                    quantityEDT.setText("" + quantity);
                }
            }
        });

        saveBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Name is checked before quantity, so when both are empty only the name field
                // shows an error.
                if (medicineNameEDT.getText().toString().equals("")) {
                    medicineNameEDT.requestFocus();
                    medicineNameEDT.setError("Enter Medicine");
                } else if (quantityEDT.getText().toString().equals("")) {
                    quantityEDT.requestFocus();
                    quantityEDT.setError("Enter Quantity");
                } else {
                    int cartFlag;
                    SearchResult qcupdate = new SearchResult();
                    if (fromcart) {
                        qcupdate.setTabletID(cartItem.getTabletId());
                        // Cart edits reuse cartItem's tablet id, so the write carries the same key
                        // as the item the caller passed, together with cartFlag -1.
                        cartFlag = -1;
                    } else {
                        // New items get a random UUID, which no other cart item shares.
                        qcupdate.setTabletID(UUID.randomUUID().toString());
                        // The custom toast at the top of the screen is shown only when a new item
                        // is added.
                        LayoutInflater inflater = getLayoutInflater();
                        View view = inflater
                                .inflate(R.layout.toast_layout,
                                        (ViewGroup) findViewById(R.id.toast_root));
                        Toast toast = new Toast(getApplicationContext());
                        toast.setGravity(Gravity.FILL_HORIZONTAL
                                | Gravity.TOP, 0, 0);
                        toast.setView(view);
                        toast.show();
                        cartFlag = 1;
                    }
                    qcupdate.setTableName(medicineNameEDT.getText().toString());
                    // The quantity field holds digits only (inputType number) and is not empty here.
                    qcupdate.setCurrentQuantity(Integer.parseInt(quantityEDT
                            .getText().toString()));
                    // Brand and packing are not edited here and are always written as empty
                    // strings.
                    qcupdate.setBrandName("");
                    qcupdate.setUnit_packing("");

                    sqlite.getCartUpdates(qcupdate.getTabletID(),
                            qcupdate.getTableName(), qcupdate.getBrandName(),
                            qcupdate.getUnit_packing(),
                            qcupdate.getCurrentQuantity(), cartFlag, email);

                    // The badge changes only when the count is at least 1. With 0 it keeps its
                    // current visibility and text.
                    int cartCount = sqlite.getCartCount(email);
                    if (cartCount >= 1) {
                        textCountTV.setVisibility(View.VISIBLE);
                        textCountTV.setText("" + cartCount);
                        textCountTV.startAnimation(zoomin);
                    }
                    // getIntent returns the same Intent object each time, so the extras put here
                    // travel with setResult(4, getIntent()) below.
                    Intent intent = getIntent();
                    // The recur-order id and flag are added only in edit mode, so the result names
                    // the recurring order being edited.
                    if (editrecurFlag) {
                        intent.putExtra("recur_order_id", recur_order_id);
                        intent.putExtra("edit_recur_order", true);
                    }
                    intent.putExtra("qcupdate", qcupdate);
                    setResult(4, getIntent());
                    finish();
                }
            }
        });

        cancelBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result code 2 marks a cancel, and nothing is written to the cart.
                setResult(2, getIntent());
                finish();
            }
        });
        medicineNameEDT.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Clears the error set by the save or step handlers once the field has any text.
                // Emptying it again does not bring the error back.
                if (editable.length() > 0) {
                    medicineNameEDT.setError(null);
                }

            }
        });
        quantityEDT.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule for the quantity field: any text clears its error.
                if (editable.length() > 0) {
                    quantityEDT.setError(null);
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the count each time the dialog comes to the front, so the badge matches the
        // table. For a new item, this is where the hidden badge becomes visible if the cart
        // already holds at least one row.
        int cartCount = sqlite.getCartCount(email);
        if (cartCount >= 1) {
            textCountTV.setVisibility(View.VISIBLE);
            textCountTV.setText("" + cartCount);
            textCountTV.startAnimation(zoomin);
        }
        inputMethodManager.hideSoftInputFromInputMethod(
                medicineNameEDT.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Asks again to hide the keyboard when the dialog leaves the screen.
        inputMethodManager.hideSoftInputFromInputMethod(
                medicineNameEDT.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
