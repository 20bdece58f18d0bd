/*
 * Shows one medicine product's details, taken from the launching Intent's extras, and lets a
 * logged-in user step the quantity and add the product to a local SQLite cart. On creation it
 * fills the header views from the extras and builds a composition line by pairing '+'-separated
 * salts with concentrations. When a network is available it then starts ProductInformationAsync.
 * That task posts the salt and concentration to the server and parses the JSON reply with Gson
 * into the shared allProducts field. When the task finishes it reveals the product views and loads
 * MediInformationFragment into the tab container, passing allProducts as an argument; the two
 * radio buttons then swap that container between MediInformationFragment and SubstitutesInSearch.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.regex.Pattern;

import medicine.medsonway.businessobjects.MasterPojoAllProductSetterGetter;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;

import org.json.JSONObject;

/**
 * Activity behind the product detail screen; it is also the click listener for the back arrow,
 * cart icon, quantity buttons and buy button, all dispatched by view id in onClick.
 */
public class ProductInformation extends FragmentActivity implements View.OnClickListener {

    private TextView productNameTV, compositionTV, productCompanyTV, discountTV,
            packagingTV, quantityTV, mrpTV, textCountTV, info;
    private Fragment fragment;
    private FragmentManager fragmentManager;
    private RadioButton drugInfoRB, substitutesRB;
    private Button increase, decrease, productAddtoCart;
    private ImageView productFormIMG, nextBTN, productCart;
    private String productName, brandName, formType, discount, discountedPrices,
            mrp, unitPacking, packaging, salt, concentration, company_name,
            tabletId, quantity;
    private String[] saltArray, concentrateArray;
    /**
     * Value of the "inc_quantity" extra, passed through unchanged to the cart update when the user
     * buys.
     */
    private int incr_qauntity;
    private View product_grp, product_info;
    /**
     * Salt and concentration pairs such as "A 10mg", filled in init and joined into the
     * composition text.
     */
    private ArrayList<String> compositionDisplay;
    private boolean searchBack ;

    /**
     * Product details parsed from the server reply by the background task; stays null until that
     * task succeeds, and the radio button listeners read it when building fragment arguments.
     */
    private MasterPojoAllProductSetterGetter allProducts;
    private MedsSqlite sqlite;
    private Animation zoomout, zoomin;
    private int mdiscount;
    /**
     * Starts at 1, rises by one on each increase tap and falls by one on each decrease tap but
     * never below 1; it scales the discounted price when buying.
     */
    private int counterPrice = 1;
    private SharedPreferences preferences;
    /**
     * Name of the private SharedPreferences file that holds the user's email and auth_id.
     */
    private String PREF = "Meds";
    /**
     * Set in the task's onPreExecute and read in onPostExecute to log how long the product request
     * took.
     */
    private long mRequestStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productinformation);

        init();
    }

    /**
     * Gives the checked radio button white text and the other one black; both checked-change
     * listeners call it, so the colours follow every selection change.
     */
    private void checkStatus() {
        if (drugInfoRB.isChecked()) {
            drugInfoRB.setTextColor(getColorid(android.R.color.white));
            substitutesRB.setTextColor(getColorid(android.R.color.black));
        } else {
            substitutesRB.setTextColor(getColorid(android.R.color.white));
            drugInfoRB.setTextColor(getColorid(android.R.color.black));
        }
    }

    /**
     * Resolves a colour resource id to its colour value through the activity's resources.
     */
    public int getColorid(int colorId) {
        return getResources().getColor(colorId);
    }

    private void init() {
        preferences = getSharedPreferences(PREF, Activity.MODE_PRIVATE);
        sqlite = new MedsSqlite(ProductInformation.this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);

        product_grp = findViewById(R.id.product_grp);
        zoomin = AnimationUtils.loadAnimation(this, R.anim.bounce);
        zoomout = AnimationUtils.loadAnimation(this, R.anim.zoom_out);

        textCountTV = (TextView) findViewById(R.id.textCountTV);
        info = (TextView) findViewById(R.id.info);
        // The cart is keyed by the email saved in preferences, with an empty string used when none
        // is stored.
        int cartCount = sqlite.getCartCount(preferences.getString(Utilities.KEY_EMAIL, ""));
        product_info = findViewById(R.id.product_info);

        // The badge shows only for one or more items; for example, a count of 3 shows "3" and a
        // count of 0 hides it.
        if (cartCount >= 1) {
            textCountTV.setVisibility(View.VISIBLE);
            textCountTV.setText("" + cartCount);
        } else {
            textCountTV.setVisibility(View.GONE);
        }

        compositionDisplay = new ArrayList<String>();
        //initialize fragment stuffs
        fragment = null;
        fragmentManager = getFragmentManager();

        nextBTN = (ImageView) findViewById(R.id.nextBTN);
        productCart = (ImageView) findViewById(R.id.cart);

        nextBTN.setOnClickListener(this);
        productCart.setOnClickListener(this);

        drugInfoRB = (RadioButton) findViewById(R.id.drug_info_rb);
        substitutesRB = (RadioButton) findViewById(R.id.substitutes_rb);

        /**
         * Check Status
         */
        drugInfoRB
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        checkStatus();
                    }
                });

        substitutesRB
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        checkStatus();
                    }
                });

        //initialize the variable's here
        productNameTV = (TextView) findViewById(R.id.product_name_tv);
        discountTV = (TextView) findViewById(R.id.mrp_tv);
        mrpTV = (TextView) findViewById(R.id.s_mrp_tv);
        packagingTV = (TextView) findViewById(R.id.packaging_tv);
        productCompanyTV = (TextView) findViewById(R.id.product_company_tv);
        compositionTV = (TextView) findViewById(R.id.composition_text_tv);
        quantityTV = (TextView) findViewById(R.id.quantity_tv);
        increase = (Button) findViewById(R.id.increase);
        decrease = (Button) findViewById(R.id.decrease);
        productAddtoCart = (Button) findViewById(R.id.buy_tv);
        productFormIMG = (ImageView) findViewById(R.id.form_img);

        increase.setOnClickListener(this);
        decrease.setOnClickListener(this);
        productAddtoCart.setOnClickListener(this);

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

        // getInt yields 0 when the extra is absent, so quantity is then "0"; this value is the
        // step size for the increase and decrease buttons.
        quantity = "" + getIntent().getExtras().getInt("quantity");


        tabletId = getIntent().getExtras().getString("TabId");
        incr_qauntity = getIntent().getExtras().getInt("inc_quantity");
        mdiscount = getIntent().getExtras().getInt("mdiscount");

        // Without a login session the badge stays hidden even when the local cart has rows for the
        // stored email.
        if (!Utilities.isLoginSession) {
            textCountTV.setVisibility(View.GONE);
        }

        if (getIntent() != null) {
            searchBack = getIntent().getExtras().getBoolean("searchBack");
        }
        //set's productName if productName are
        //available..Otherwise it's will be null
        if (productName != null) {
            productNameTV.setText(productName);
        }

        //set's mrp (struck through) if mrp is available
        if (this.mrp != null) {
            // The MRP is shown struck through by adding the strike-through flag to the view's
            // existing paint flags, while mrpTV shows the discounted price.
            discountTV.setText("Rs." + this.mrp);
            discountTV.setPaintFlags(discountTV.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
        }


        //set's discountedPrices if discountedPrices are available..Otherwise it's will be null
        if (discountedPrices != null) {
            mrpTV.setText("Rs." + this.discountedPrices);
        }

        if (unitPacking != null && packaging != null) {
            packagingTV.setText(unitPacking + " (" + packaging + ")");
        }

        if (company_name != null && company_name.length() > 0) {
            productCompanyTV.setText(company_name);
        }

        if (salt != null && salt.length() > 0) {
            // split takes a regular expression in which a bare '+' is a quantifier, so it is
            // quoted to split on the literal plus sign; for example, "A+B" gives ["A", "B"].
            saltArray = salt.split(Pattern.quote("+"));
        }

        if (concentration != null && concentration.length() > 0) {
            concentrateArray = concentration.split(Pattern.quote("+"));
        }

        if (quantity != null && quantity.length() > 0) {
            quantityTV.setText("" + quantity);
        }

        /**
         * Setting Product Form Images
         */
        if (formType != null && formType.length() > 0) {

            // Matching ignores case and surrounding spaces. A known form type picks its own icon
            // and any other value gets the default icon, while a null or empty form type leaves
            // the image untouched.
            if (formType.trim().equalsIgnoreCase("Bottle")
                    || formType.trim().equalsIgnoreCase("Suspension")) {
                productFormIMG
                        .setBackgroundResource(R.drawable.icon_bottle);
            } else if (formType.trim().equalsIgnoreCase("Capsule")
                    || formType.trim().equalsIgnoreCase("Rotacap")
                    || formType.trim().equalsIgnoreCase("Aplicaps")) {
                productFormIMG
                        .setBackgroundResource(R.drawable.icon_capsules);
            } else if (formType.trim().equalsIgnoreCase("Cream")) {
                productFormIMG.setBackgroundResource(R.drawable.icon_cream);
            } else if (formType.trim().equalsIgnoreCase("Drop")
                    || formType.trim().equalsIgnoreCase("Drops")) {
                productFormIMG.setBackgroundResource(R.drawable.icon_drop);
            } else if (formType.trim().equalsIgnoreCase("Injection")) {
                productFormIMG.setBackgroundResource(R.drawable.icon_injection);
            } else if (formType.trim().equalsIgnoreCase("Kit")) {
                productFormIMG.setBackgroundResource(R.drawable.icon_kit);
            } else if (formType.trim().equalsIgnoreCase("Ointment")) {
                productFormIMG
                        .setBackgroundResource(R.drawable.icon_ointment);
            } else if (formType.trim().equalsIgnoreCase("Sachet")) {
                productFormIMG.setBackgroundResource(R.drawable.icon_sachet);
            } else if (formType.trim().equalsIgnoreCase("Syrup")) {
                productFormIMG.setBackgroundResource(R.drawable.icon_syrup);
            } else if (formType.trim().equalsIgnoreCase("Tablet")) {
                productFormIMG
                        .setBackgroundResource(R.drawable.tablet_default);
            } else {
                productFormIMG.setBackgroundResource(R.drawable.icon_default);
            }
        }

        // Pairs salts and concentrations by position. If the concentration list is shorter, the
        // out-of-range access throws, is logged, and that salt is left out, so "A+B" with "10mg"
        // yields only "A 10mg".
        if (saltArray != null && concentrateArray != null) {
            for (int i = 0; i < saltArray.length; i++) {
                try {
                    compositionDisplay.add(saltArray[i] + " "
                            + concentrateArray[i]);
                } catch (Exception e) {
                    Log.e("Exception  Information", "" + e);
                }
            }
        }

        if (compositionDisplay != null && compositionDisplay.size() > 0) {
            String composition = "";

            // Every entry is prefixed with a comma and the first comma is removed afterwards; for
            // example, ["A 10mg", "B 5mg"] becomes ",A 10mg,B 5mg" and then "A 10mg,B 5mg".
            for (int i = 0; i < compositionDisplay.size(); i++) {
                composition += "," + compositionDisplay.get(i);
            }

            composition = composition.replaceFirst(",", "");

            compositionTV.setText("Composition: " + composition);
        }

        // Without a network only the dialog is shown, and the task that reveals the product views
        // and loads the first fragment is not started.
        if (!ConnectionDetector.networkStatus(this)) {
            ConnectionDetector.displayNoNetworkDialog(this);

        } else {
            //start async here
           ProductInformationAsync productInfoAsync = new ProductInformationAsync(
                    this);
            productInfoAsync.execute();
        }

        drugInfoRB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a fresh fragment on each tap; before the background task has set
                // allProducts, the bundle is empty.
                fragment = new MediInformationFragment();
                if (fragment != null) {
                    Bundle bundle = new Bundle();
                    if (allProducts != null) {
                        bundle.putParcelable("allProductsDetails", allProducts);

                    }
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.tabcontainer, fragment).commit();
                }

            }
        });

        substitutesRB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment = new SubstitutesInSearch();
                if (fragment != null) {
                    Bundle bundle = new Bundle();
                    // The substitute arguments are filled only once allProducts is set, even
                    // though their values come from the Intent extras rather than from
                    // allProducts.
                    if (allProducts != null) {
                        bundle.putString("salt", salt);
                        bundle.putString("conc", concentration);
                        bundle.putString("tabletId", tabletId);
                        bundle.putString("mrp", mrp);

                    }
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.tabcontainer, fragment).commit();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextBTN:
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
                break;

            case R.id.cart:
                if (!Utilities.isLoginSession) {
                    Toast.makeText(this, "You must be Signup First",
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this,
                            RegistrationActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, CartActivity.class);
                    startActivity(intent);
                }
                break;
            // Adds one step from the "quantity" extra to the shown value; with a step of 10, for
            // example, 20 becomes 30.
            case R.id.increase:
                counterPrice += 1;
                int increasedQuantity = Integer.parseInt(quantity)
                        + Integer.parseInt(quantityTV.getText().toString());
                quantityTV.setText("" + increasedQuantity);
                break;

            case R.id.decrease:
                if (counterPrice > 1) {
                    counterPrice -= 1;
                }
                // Lowers the shown value by one step but only displays the result when it is at
                // least one step, so with a step of 10 a shown 20 becomes 10 while 10 stays 10.
                int decreasedQuantity = Integer
                        .parseInt(quantityTV.getText().toString())
                        - Integer.parseInt(quantity);
                if (decreasedQuantity >= Integer.parseInt(quantity)) {
                    quantityTV.setText("" + decreasedQuantity);
                }
                break;

            case R.id.buy_tv:
                if (!Utilities.isLoginSession) {
                    Toast.makeText(this, "You must be Signup First",
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this,
                            RegistrationActivity.class);
                    startActivity(intent);
                } else {
                    Toast toast = null;

                    // Shows the customtoast layout stretched across the top of the screen as a
                    // confirmation before the cart is updated.
                    LayoutInflater li = getLayoutInflater();
                    View toastView = li.inflate(R.layout.customtoast,
                            (ViewGroup) findViewById(R.id.toastCustom));
                    toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                    toast.setView(toastView);
                    toast.show();

                    float itemAmount = (counterPrice * Float
                            .parseFloat(discountedPrices));

                    // Hands the product and the quantity currently on screen to MedsSqlite for the
                    // stored email; the badge is then refreshed from a fresh count rather than
                    // incremented locally.
                    sqlite.getCartUpdates(tabletId, productName, brandName,
                            unitPacking,
                            Integer.parseInt(quantityTV.getText().toString()),
                            incr_qauntity, preferences.getString(Utilities.KEY_EMAIL, ""));

                    int cartCount = sqlite.getCartCount(preferences.getString(Utilities.KEY_EMAIL, ""));
                    //check to see if the getCount is equal or greater to 1
                    if (cartCount >= 1) {
                        //set the notifier visibility to VISIBLE
                        textCountTV.setVisibility(View.VISIBLE);
                        //set the notifier text value to that of the cart's total count
                        textCountTV.setText("" + cartCount);
                        //play a little animation
                        textCountTV.startAnimation(zoomin);
                    }
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
    }

    /**
     * Puts a fixed entry into outState before the superclass saves its own state, so the bundle
     * always holds at least one key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        String workaround =
                "WORKAROUND_FOR_BUG_19917_KEY";
        outState.putString(workaround, "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * ######################################################################################################################
     *
     * @Class Name : ProductInformationAsync
     */
    public class ProductInformationAsync extends AsyncTask<Void, MasterPojoAllProductSetterGetter, MasterPojoAllProductSetterGetter> {
        Context mcontext;

        String result;

        public ProductInformationAsync(ProductInformation context) {
            mcontext = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mRequestStartTime = System.currentTimeMillis();
        }

        @Override
        protected MasterPojoAllProductSetterGetter doInBackground(Void... params) {
            try {
                // The request body carries salt and conc only when they are non-empty, plus the
                // stored email and auth_id (empty strings when absent) and media set to "json".
                JSONObject holder = new JSONObject();

                if (salt != null && salt.length() > 0) {
                    holder.put("salt", salt);
                }

                if (concentration != null && concentration.length() > 0) {
                    holder.put("conc", concentration);
                }

                holder.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                holder.put("auth_id", preferences.getString("auth_id", ""));

                holder.put("media", "json");

                result = NetworkManager.SendHttpPost(Utilities.URL + "get-product-details.php", holder);

                //convert the JSON String to class
                Gson gson = new Gson();
                // Gson maps the reply onto MasterPojoAllProductSetterGetter and stores it in the
                // shared field, so the drug info listener can pass it on later.
                allProducts = gson.fromJson(result.toString(), MasterPojoAllProductSetterGetter.class);
            } catch (Exception ex) {
                // Any network or parsing failure is only logged; the method then returns whatever
                // allProducts already holds, which is null if no earlier attempt succeeded.
                Log.d("Background Task", ex.toString());
            }
            return allProducts;
        }

        @Override
        protected void onPostExecute(MasterPojoAllProductSetterGetter result) {
            super.onPostExecute(result);
            fragment = new MediInformationFragment();

            Log.e("Request Time ----> ", "" + (System.currentTimeMillis() - mRequestStartTime));

            // Skips the UI work once the activity is finishing, since the task can complete after
            // the user has left.
            if (fragment != null && !(isFinishing())) {
                info.setVisibility(View.GONE);
                product_grp.setVisibility(View.VISIBLE);
                product_info.setVisibility(View.VISIBLE);

                Bundle bundle = new Bundle();
                // The details are added only when the task produced them; otherwise the fragment
                // gets an empty bundle.
                if (result != null)
                    bundle.putParcelable("allProductsDetails", allProducts);

                fragment.setArguments(bundle);
                // commitAllowingStateLoss lets the transaction go through even when the task
                // finishes after the activity has saved its state, where commit would throw.
                fragmentManager.beginTransaction()
                        .replace(R.id.tabcontainer, fragment).commitAllowingStateLoss();
            }
        }
    }
}
