/*
 * Shows the signed-in user's home screen: a welcome, recurring orders and refill items read from
 * the local MedsSqlite database, and offer and founder text fetched from the server. init, called
 * once from onCreate, binds the views, fills both lists and starts the server chain. When no auth
 * id is stored it calls get-auth first, then recurpage; the recurpage answer, handled in
 * setResponse, stores referral, balance and pin code data in preferences and the database. Both
 * requests go through makejsonObjRequest, and the web_service_status field tells setResponse which
 * one answered. onResume rebuilds the lists and zeroes the refill selection kept in mInsertRefill
 * and reFillCount, which the two inner adapters update as rows are tapped.
 */
package medicine.medsonway.main;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import java.util.ArrayList;

import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.businessobjects.CommonResponse;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;
import medicine.medsonway.BusinessObject.PinCodeSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.AnalyticsApp;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.OTPListener;
import medicine.medsonway.Network.OtpReader;
import medicine.medsonway.Network.ReFillService;
import medicine.medsonway.Network.VerifyOtpService;
import medicine.medsonway.R;
import medicine.medsonway.cloudmessaging.RegistrationIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OTPListener so otpReceived can take message text handed over by OtpReader, and
 * overrides AppActivity's setResponse and setErrorResponse to handle server answers.
 */
public class LandingActivityMaterial extends AppActivity implements OTPListener {

    /**
     * Created by registerBroadcast during init, registered for "registrationComplete" in onResume
     * and unregistered in onPause. It is static, so every instance of the activity shares one
     * receiver.
     */
    private static BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Refill candidates are read once from the database in init; onResume reuses this same list
     * rather than reading it again.
     */
    private ArrayList<Cart> mAllCartItem;
    SharedPreferences preferences;
    private ImageView mProfileImage;
    private TextView mUserNameTv, mOrderNowTv, mOrderNowTop, mLetsGetStatted, mReadMoreTv;
    private RelativeLayout mProfileRl, mDashboardRl, mOrderHistoryRl,
            mUploadPrescptionRl, mLoader, RefillRel, mRecurRel;
    private ListView mRefillList, mRecurList;
    private AdapterReFill mReFillAdapter;
    private Button mProceedToRefill;
    private SharedPreferences.Editor editor;
    private RelativeLayout mMakePayment;
    /**
     * web_service_status names the request in flight ("getauth" or "recurpage") so setResponse can
     * branch. mEmail keys the cart and recur rows to this user.
     */
    private String web_service_status = "", mEmail;
    private boolean isFirstTimeLogin;
    private TextView mFounderStory, mRecurrOrderTv, mRefillWelcomeTv, mMonthlyRecurWelcomeTv, mRecurWelcomeTv, mKnowMore, mOrderDisText;
    private RelativeLayout mHowItWorks, RlOrderHIstory, RlOrderNow, mFounderStoryRl, mGetDeliveryRl;
    /**
     * Items the user has ticked in the refill list; the proceed button copies them into the cart.
     * It is replaced by an empty list on every onResume.
     */
    private ArrayList<Cart> mInsertRefill;
    private ProgressDialog dialog_loader;
    private MedsSqlite sqlite;
    /**
     * Set from the recurpage answer and kept, so onResume shows the upgrade prompt again each time
     * the activity returns to the front while it is true.
     */
    private boolean update;
    private Animation animSlide;
    private TextView mMonthlyDate;
    private ScrollView mLandingScrollView;
    private Boolean pincodeflag = false;
    /**
     * Reads the outer recurlist field on every call, so replacing recurlist and calling
     * notifyDataSetChanged shows the new rows.
     */
    private RecurlistAdapter adapter;
    private ArrayList<NormalOrderDataSetterGetter> recurlist;
    private String mUserID;
    private String mFounderMsg;
    /**
     * Filled from the recurpage answer's pin code array and then written to the database in a
     * single insertAllPincode call.
     */
    private ArrayList<PinCodeSetterGetter> mPinCodeArray = new ArrayList<>();
 /**
  * Request code handed to the Play services error dialog in checkPlayServices.
  */
 private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_landing);
        // All setup happens in init. onResume runs after it, so the adapters and lists built there
        // exist when onResume refreshes them.
        init();
    }

    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; a second press
     * while it is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    private void init() {

        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();
      
       


        // Must run before onResume registers the receiver, because it creates the receiver object.
        // It also starts cloud messaging registration when Play services are available.
        registerBroadcast(LandingActivityMaterial.this);

        sqlite = new MedsSqlite(this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        mProceedToRefill = (Button) findViewById(R.id.btn_proceed);
        mOrderNowTop = (TextView) findViewById(R.id.ordernow_tv_top);
        mHowItWorks = (RelativeLayout) findViewById(R.id.rel_how_it_works);
        mFounderStoryRl = (RelativeLayout) findViewById(R.id.rel_founder_story);
        // "onetimeflag" is written as "true" on the first run, so the founder story and
        // how-it-works panels show only that time and are hidden on every later creation of this
        // screen.
        if (preferences.getString("onetimeflag", "false").equalsIgnoreCase("true")) {
            mFounderStoryRl.setVisibility(View.GONE);
            mHowItWorks.setVisibility(View.GONE);
        } else {
          
            editor.putString("onetimeflag", "true");
            editor.commit();


        }
        mLandingScrollView = (ScrollView) findViewById(R.id.scrollView);
        mLoader = (RelativeLayout) findViewById(R.id.rel_loader);
        mRefillList = (ListView) findViewById(R.id.refill_list);
        mRecurList = (ListView) findViewById(R.id.recur_list);
        // mUserID is sent as "uid" to recurpage. Both values default to an empty string when no
        // user is stored.
        mUserID = preferences.getString(Utilities.KEY_USERID, "");
        mEmail = preferences.getString(Utilities.KEY_EMAIL, "");
        RefillRel = (RelativeLayout) findViewById(R.id.rl_user_medicine);
        mRecurRel = (RelativeLayout) findViewById(R.id.recur_rel);
        mFounderStory = (TextView) findViewById(R.id.founder_story_tv);
        mRecurrOrderTv = (TextView) findViewById(R.id.recur_order_tv);
        mRefillWelcomeTv = (TextView) findViewById(R.id.refill_welcome_tv);
        mMonthlyRecurWelcomeTv = (TextView) findViewById(R.id.refill_user_name);
        mRecurWelcomeTv = (TextView) findViewById(R.id.recur_welcome_tv);
        mReadMoreTv = (TextView) findViewById(R.id.read_more);
        mKnowMore = (TextView) findViewById(R.id.know_more_tv);
        mLetsGetStatted = (TextView) findViewById(R.id.getstarted_tv);
        mOrderDisText = (TextView) findViewById(R.id.offer_tv);

        mReadMoreTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent i = new Intent(LandingActivityMaterial.this, ActivityReadMore.class);
                // The founder text comes from the recurpage answer, so this extra is null when
                // Read More is tapped before that answer arrives.
                i.putExtra("founder_msg", mFounderMsg);
                i.putExtra("user_name", preferences.getString(Utilities.KEY_USERNAME, ""));
                startActivity(i);
            }
        });

        pincodeflag = getIntent().getBooleanExtra("pincode", false);
        mProfileRl = (RelativeLayout) findViewById(R.id.rl_profile);
        mDashboardRl = (RelativeLayout) findViewById(R.id.rl_dashboard);
        mOrderHistoryRl = (RelativeLayout) findViewById(R.id.rl_order_history);
        mUserNameTv = (TextView) findViewById(R.id.welcome_tv);
        mOrderNowTv = (TextView) findViewById(R.id.ordernow_tv);
        mUserNameTv.setText("Welcome " + preferences.getString(Utilities.KEY_USERNAME, "") + ",");
        mRefillWelcomeTv.setText("Hey " + preferences.getString(Utilities.KEY_USERNAME, "") + ",");
        mMonthlyRecurWelcomeTv.setText("Hey " + preferences.getString(Utilities.KEY_USERNAME, "") + ",");
        mRecurWelcomeTv.setText("Hey " + preferences.getString(Utilities.KEY_USERNAME, "") + ",");
        mUploadPrescptionRl = (RelativeLayout) findViewById(R.id.rl_upload_prescption);
        mGetDeliveryRl = (RelativeLayout) findViewById(R.id.rl_get_delivery);
        mMakePayment = (RelativeLayout) findViewById(R.id.rl_make_payment);

        // Each list section is shown only when its list has rows; with zero rows the whole section
        // is hidden.
        mAllCartItem = sqlite.getRefillAllCartData();
        recurlist = sqlite.getRecurDtails(preferences.getString(Utilities.KEY_EMAIL, ""));
        mInsertRefill = new ArrayList<>();

        if (recurlist.size() > 0) {

            // adapter is null on the first creation, so this branch builds it; the notify branch
            // serves later reloads.
            if (adapter == null) {
                mRecurRel.setVisibility(View.VISIBLE);
                adapter = new RecurlistAdapter();
                mRecurList.setAdapter(adapter);
                Utilities.setListViewHeightBasedOnChildren(mRecurList);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {

            mRecurRel.setVisibility(View.GONE);
        }
        if (mAllCartItem.size() > 0) {

            RefillRel.setVisibility(View.VISIBLE);
            mReFillAdapter = new AdapterReFill(LandingActivityMaterial.this, mAllCartItem);
            mRefillList.setAdapter(mReFillAdapter);
            Utilities.setListViewHeightBasedOnChildren(mRefillList);

        } else RefillRel.setVisibility(View.GONE);

        // The terms notice shows until isFirstTime is "false". Only Learn More writes that value;
        // Hide just dismisses, so the notice returns the next time init runs.
        if (!(preferences.getString(Utilities.isFirstTime, "").equalsIgnoreCase("false"))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("We've updated our Terms of service.")
                    .setCancelable(false)
                    .setPositiveButton("Hide", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();


                        }
                    })
                    .setNegativeButton("Learn More", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // An empty stored POLICYURL falls back to the fixed privacy page.
                            // Either way the page opens in a viewer app and the notice is marked
                            // as seen.
                            if (preferences.getString(Utilities.POLICYURL, "").equalsIgnoreCase("")) {
                                Intent i = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://www.pharmacy-app.example/m/privacypolicy.php"));
                                startActivity(i);

                                editor.putString(Utilities.isFirstTime, "false");
                                editor.commit();
                            } else {
                                Intent i = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(preferences.getString(Utilities.POLICYURL, "")));
                                startActivity(i);
                                editor.putString(Utilities.isFirstTime, "false");
                                editor.commit();
                            }
                            dialog.cancel();

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        // Both order-now texts open the same order type screen with the same slide animation.
        mOrderNowTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent i = new Intent(LandingActivityMaterial.this, Activity_SelectOrderType.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        mOrderNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LandingActivityMaterial.this, Activity_SelectOrderType.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        mOrderHistoryRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LandingActivityMaterial.this, ActivityOrderHistory.class);
                startActivity(i);
            }
        });


        mProfileRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


               Intent i = new Intent(LandingActivityMaterial.this, ActivityProfile.class);
               startActivity(i);
                 }

        });


        mProceedToRefill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each ticked item is written to the cart under this user's email, with its
                // increment quantity filling both quantity arguments. ORDER_TYPE is then set to
                // "search_order" and the cart opens with the fromRefill extra.
                Log.e("add_medicine_to_refill", "" + mInsertRefill.size());
                for (int i = 0; i < mInsertRefill.size(); i++) {
                    sqlite.getCartUpdates(mInsertRefill.get(i).getTabletId(),
                            mInsertRefill.get(i).getTabletName(),
                            mInsertRefill.get(i).getBrandName(),
                            mInsertRefill.get(i).getUnitPackaging(),
                            mInsertRefill.get(i).getIncr_quantity(),
                            mInsertRefill.get(i).getIncr_quantity(),
                            mEmail);
                }

                editor.putString(Utilities.ORDER_TYPE, "search_order");
                editor.commit();

                Intent intent = new Intent(LandingActivityMaterial.this, CartActivity.class);
                intent.putExtra("fromRefill", true);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        // With no stored auth id, the auth request is sent and any pending notification message
        // waits for a later run. Otherwise a stored message is shown once and cleared when OK is
        // pressed.
        String notificationMessage = preferences.getString("notification_message", "");
        if (preferences.getString(Utilities.AUTH_ID, "").equalsIgnoreCase("")) {

            getAuthFromServer();
        } else if (!notificationMessage.equalsIgnoreCase("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LandingActivityMaterial.this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage("" + notificationMessage)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, final int id) {
                            editor.putString("notification_message", "");
                            editor.commit();
                            dialog.cancel();
                        }
                    });
            builder.show();
        }


        // Without an auth id, the get-auth answer asks for the page data once it is stored.
        if (!preferences.getString(Utilities.AUTH_ID, "").equalsIgnoreCase("")) {
            getDataFromServer();
        }
        // Passes this activity as the listener to OtpReader along with a fixed string; matched
        // messages come back through otpReceived.
        OtpReader.bind(this, "IM-MDSNWY");
    }

    /**
     * Sends the stored email to get-auth.php. Without a network it only shows the no-network
     * dialog, so no auth id is stored and the page data is not requested in this run.
     */
    private void getAuthFromServer() {

        if (!ConnectionDetector.networkStatus(LandingActivityMaterial.this)) {
            ConnectionDetector.displayNoNetworkDialog(LandingActivityMaterial.this);
        } else {

            // jsonObjectParam is filled here and the request is then issued by makejsonObjRequest.
            // A JSONException from put skips the request and leaves web_service_status unchanged.
            jsonObjectParam = new JSONObject();

            try {

                jsonObjectParam.put("email", mEmail);
                makejsonObjRequest(LandingActivityMaterial.class, Utilities.URL + "get-auth.php");
                // setResponse reads this marker to know the answer belongs to get-auth.
                web_service_status = "getauth";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices(Context context) {
        // Returns true only for SUCCESS. A user-resolvable error shows the Play services dialog
        // with the request code, and any other error is only logged. In both failure cases the
        // caller skips cloud messaging registration.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i("Splash", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new refill adapter is set below, so the selection count is zeroed here and
        // mInsertRefill is replaced further down. When refill rows exist, the proceed button is
        // also hidden to match.
        reFillCount = 0;
        // Paired with the unregister in onPause, so the receiver is active only while the activity
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        // init leaves mReFillAdapter null when it found no refill rows, so this branch sets one.
        // When rows exist, the block below replaces it again with a fresh adapter.
        if (mReFillAdapter == null) {
            mReFillAdapter = new AdapterReFill(LandingActivityMaterial.this, mAllCartItem);
            mRefillList.setAdapter(mReFillAdapter);
        } else {

            mReFillAdapter.notifyDataSetChanged();

        }

        if (mAllCartItem.size() > 0) {

            RefillRel.setVisibility(View.VISIBLE);
            mReFillAdapter = new AdapterReFill(LandingActivityMaterial.this, mAllCartItem);
            mRefillList.setAdapter(mReFillAdapter);
            Utilities.setListViewHeightBasedOnChildren(mRefillList);
            mProceedToRefill.setVisibility(View.GONE);


        } else RefillRel.setVisibility(View.GONE);

        mInsertRefill = new ArrayList<>();
        // Recur rows are read from the database again on every resume. The adapter reads this
        // field directly, so the new list is what it shows.
        recurlist = sqlite.getRecurDtails(preferences.getString(Utilities.KEY_EMAIL, ""));
        if (recurlist.size() > 0) {

            if (adapter == null) {
                mRecurRel.setVisibility(View.VISIBLE);
                adapter = new RecurlistAdapter();
                mRecurList.setAdapter(adapter);
                Utilities.setListViewHeightBasedOnChildren(mRecurList);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {

            mRecurRel.setVisibility(View.GONE);
        }
        // update keeps the value from the last recurpage answer, so the non-cancelable prompt
        // reappears on each resume while it is true. Update opens the app's market page, built
        // from the package name.
        if (update) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LandingActivityMaterial.this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage("Upgrade to the latest version of PillPost")
                    .setCancelable(false)
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        }
                    });

            AlertDialog alert = builder.create();

            alert.show();

        }
    }

    @Override
    protected void onPause() {

        // Unregistered before super.onPause, matching the register in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void registerBroadcast(Context context) {

        try {
            // Built here so onResume and onPause have a receiver to register and unregister.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                }
            };

            // The registration service starts only when checkPlayServices returns true. Any
            // exception in this setup is logged and init carries on.
            if (checkPlayServices(LandingActivityMaterial.this)) {
                // Start IntentService to register this application for cloud messaging.
                Intent intent = new Intent(LandingActivityMaterial.this, RegistrationIntentService.class);
                startService(intent);
            }

        } catch (Exception e) {
            Log.d("Eroror  ", e.toString());
        }
    }


    /**
     * Sends the app version name, the user id and a sendotp flag to recurpage.php, and shows the
     * loader until setResponse or setErrorResponse hides it. Without a network only the no-network
     * dialog shows.
     */
    private void getDataFromServer() {
        if (!ConnectionDetector.networkStatus(LandingActivityMaterial.this)) {
            ConnectionDetector.displayNoNetworkDialog(LandingActivityMaterial.this);
        } else {

            jsonObjectParam = new JSONObject();
            mLoader.setVisibility(View.VISIBLE);

            try {

                String version = getPackageManager().
                        getPackageInfo(getPackageName(), 0).versionName;

                jsonObjectParam.put("version", version);
                jsonObjectParam.put("uid", mUserID);

                // "true" only while VERIFY_NUMBER is empty. The recurpage answer stores
                // "verified", so every later request sends "false".
                if (preferences.getString(Utilities.VERIFY_NUMBER, "").equalsIgnoreCase("")) {
                    jsonObjectParam.put("sendotp", "true");
                } else {
                    jsonObjectParam.put("sendotp", "false");
                }

                makejsonObjRequest(LandingActivityMaterial.class, Utilities.URL + "recurpage.php");
                web_service_status = "recurpage";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void setResponse(JSONObject resp) {
        // The loader is hidden for every answer before branching on which request it belongs to.
        mLoader.setVisibility(View.GONE);

        if (web_service_status.equalsIgnoreCase("recurpage")) {
            // Marked verified as soon as any recurpage answer arrives, before any of its fields
            // are read.
            editor.putString(Utilities.VERIFY_NUMBER, "verified");
            editor.commit();
            // Kept in its own try so a missing login_msg does not stop the rest of the answer from
            // being processed.
            try {
                mFounderMsg = resp.getString("login_msg").toString();
                mFounderStory.setText("" + resp.getString("login_msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Every key below is read with a throwing getter, so the first missing or mistyped key
            // ends this block. Later preferences are then not written, the scroll view is not made
            // visible and ReFillService is not started. For example, an answer lacking
            // "occasionflag" still stores msgname and update but skips the codes values.
            try {

                // The server's "msg" boolean is stored as the preference "flag".
                if (resp.getBoolean("msg")) {

                    editor.putBoolean("flag", true);
                } else {

                    editor.putBoolean("flag", false);
                }

                editor.commit();

                String ordernote = resp.getString("ordernote");
                editor.putString("ordernote", ordernote);
                editor.commit();

                String refer_msg = resp.getString("refer_msg");
                editor.putString(Utilities.REFER_MSG, refer_msg);
                editor.commit();

                String flagcouponcode = resp.getString("flag_coupon_code");
                editor.putString("flag_coupon_code", flagcouponcode);
                editor.commit();

                Boolean flaginvitecode = resp.getBoolean("flag_invite_button");
                editor.putBoolean("flag_invite_button", flaginvitecode);
                editor.commit();

                String msgname = resp.getString("msgname");
                editor.putString("messageSender", msgname);
                editor.commit();
                mLetsGetStatted.setText("" + resp.getString("offers_title"));
                mOrderDisText.setText("" + resp.getString("offers_msg"));
                update = resp.getBoolean("update");
                // Same prompt as in onResume; showing it here covers the first answer, and
                // onResume covers later returns to this screen.
                if (update) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LandingActivityMaterial.this, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage("Upgrade to the latest version of PillPost")
                            .setCancelable(false)
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(i);
                                }
                            });

                    AlertDialog alert = builder.create();

                    alert.show();

                }
                // occasionmsg is read even when the flag is false, so both keys must be present.
                boolean occassionflag = resp.getBoolean("occasionflag");
                String occassionmsg = resp.getString("occasionmsg");

                if (occassionflag) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(LandingActivityMaterial.this, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage("" + occassionmsg);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }

                resp.getString("codes");

                // "codes" must be a nested object. Its four string fields fill the referral
                // amount, referer amount, own referral code and balance preferences.
                JSONObject codesObject = (JSONObject) resp.get("codes");

                String referal_amount = codesObject.getString("referral_amount");

                editor.putString(Utilities.REFERAL_AMOUNT, referal_amount);
                editor.commit();

                String referer_amount = codesObject.getString("referer_amount");

                editor.putString(Utilities.REFER_AMOUNT, referer_amount);
                editor.commit();

                String referer_code = codesObject.getString("user_code");

                editor.putString(Utilities.REFER_CODE, referer_code);

                editor.commit();

                String balance = codesObject.getString("balance");

                editor.putString(Utilities.BALANCE, balance);
                editor.commit();

                // Stored pin codes are cleared first, then the array from this answer is inserted
                // in one call. Each array element is used as both code and id, so
                // ["560001","560002"] gives two entries whose id equals their code.
                sqlite.deleteAllPincode();
               JSONArray jsonArray = resp.getJSONArray("pincode");
                for (int j = 0; j < jsonArray.length(); j++) {
                   PinCodeSetterGetter getter = new PinCodeSetterGetter();
                    getter.setCode(jsonArray.getString(j));
                    getter.setId(jsonArray.getString(j));
                   mPinCodeArray.add(getter);





                }
                sqlite.insertAllPincode(mPinCodeArray);

              // Reached only when every key above was read: the page becomes visible and
              // ReFillService is started.
              mLandingScrollView.setVisibility(View.VISIBLE);
                startService(new Intent(LandingActivityMaterial.this, ReFillService.class));
            } catch (JSONException e) {
                Log.e("PINCODE", e.toString());
            }

        } else if (web_service_status.equalsIgnoreCase("getauth")) {


            try {
                // Only a "success" response stores an auth id. getDataFromServer runs whatever the
                // response value was; the marker is cleared first, and that call sets it to
                // "recurpage".
                if (resp.getString("response").toString().equalsIgnoreCase("success")) {
                    String auth_id = resp.getString("auth_id").toString();
                    editor.putString(Utilities.AUTH_ID, auth_id);
                    editor.commit();
                }
                web_service_status = "";
                getDataFromServer();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /** AppActivity shows the dialog for network and server errors; the loader goes as on an answer. */
    @Override
    public void setErrorResponse(VolleyError error) {
        mLoader.setVisibility(View.GONE);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBackPressed() {
        // On a second press within 2000 ms of the first, the default back handling runs and
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity. TargetApi covers finishAffinity, which needs API 16.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            finishAffinity();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press once again to exit", Toast.LENGTH_SHORT).show();

        // Example: a press at 0 ms shows the toast, a press at 1500 ms exits, and a press at 2500
        // ms only shows the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    /**
     * One row per recurring order from the outer recurlist. Each row can open details, confirm the
     * order on the server, or delete it locally.
     */
    class RecurlistAdapter extends BaseAdapter {
        Context context;

        @Override
        public int getCount() {
            return recurlist.size();
        }

        @Override
        public Object getItem(int position) {
            return recurlist.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holder pattern: the row layout is inflated only when no recycled view is given, and
            // its child views are cached in the tag.
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.adpter_recurorder, parent, false);
                holder = new ViewHolder();

                holder.recurstatus = (TextView) convertView.findViewById(R.id.recurmsg);
                holder.delete = convertView.findViewById(R.id.ad_delete_tv);
                holder.vieworder = convertView.findViewById(R.id.msg_vw);
                holder.confirmorder = convertView.findViewById(R.id.confirm_order);
                holder.ad_delete_tv = convertView.findViewById(R.id.ad_delete_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.recurstatus.setText(recurlist.get(position).getMsg());
            // Listeners are set again on every bind, so a recycled row always acts on its current
            // position.
            holder.vieworder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The order id is sent under both "order_id" and "id", along with next_date
                    // and a confirm flag set to true.
                    Intent i = new Intent(LandingActivityMaterial.this, ActivityRecurOrderDetails.class);
                    i.putExtra("order_id", recurlist.get(position).getId());
                    i.putExtra("order_confirm_flag", true);
                    i.putExtra("id", recurlist.get(position).getId());
                    i.putExtra("next_date", recurlist.get(position).getNext_date());
                    startActivity(i);
                }
            });
            holder.confirmorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ConnectionDetector.networkStatus(LandingActivityMaterial.this)) {
                        ConnectionDetector.displayNoNetworkDialog(LandingActivityMaterial.this);
                    } else {
                        // Request body: order id, next date, user email, stored auth id and media
                        // "json". A JSONException while building it is logged, and the request is
                        // still sent with whatever was put so far.
                        JSONObject upload = new JSONObject();
                        try {
                            Toast.makeText(LandingActivityMaterial.this, "Please wait..", Toast.LENGTH_SHORT).show();
                            upload = new JSONObject();
                            upload.put("id", recurlist.get(position).getId());
                            upload.put("next_date", recurlist.get(position).getNext_date());
                            upload.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));

                            upload.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                            upload.put("media", "json");

                            Log.e("RECUR CONFIRM REQUEST", "" + upload.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A new Volley request queue is created on each confirm tap and stored in
                        // AnalyticsApp.mRequestQueue before the request is added to it.
                        AnalyticsApp.mRequestQueue = Volley.newRequestQueue(getApplicationContext());
                        JsonObjectRequest recurRequest = new JsonObjectRequest(
                                Request.Method.POST, Utilities.URL
                                + "place-recur-order.php", upload, new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                if (response != null) {
                                    Gson gson = new Gson();
                                    Log.e("RECUR CONFIRM RESPONSE ", "" + response.toString());
                                    // The answer is mapped to CommonResponse with Gson, and its
                                    // msg is shown as a toast whatever the outcome.
                                    CommonResponse serverResponse = gson.fromJson(response.toString(), CommonResponse.class);


                                    Toast.makeText(LandingActivityMaterial.this, "" + serverResponse.getMsg().toString(), Toast.LENGTH_SHORT).show();
                                    // On "success" the order is removed from the database and from
                                    // recurlist, the list redraws, and the section hides when the
                                    // last row goes.
                                    if (serverResponse.getResponse().equalsIgnoreCase("success")) {
                                        if (recurlist.size() > 0) {
                                            sqlite.deleteRecurOrder(recurlist.get(position).getId());
                                            recurlist.remove(recurlist.get(position));

                                            notifyDataSetChanged();
                                            if (recurlist.size() <= 0) {
                                                mRecurRel.setVisibility(View.GONE);

                                            }
                                        }
                                    }
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failure only prints a line when the error carries a network
                                // response; the user sees nothing beyond the earlier "Please
                                // wait.." toast.
                                if (error != null) {
                                    if (error.networkResponse != null) {
                                        System.out.println("Error in volley response");
                                    }
                                }
                            }
                        });

                        // 2500 ms initial timeout, with Volley's default retry count and backoff
                        // multiplier.
                        recurRequest.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        AnalyticsApp.mRequestQueue.add(recurRequest);
                    }
                }
            });



            // Deletes only the local copy, the database row and the list entry; no request is sent
            // to the server.
            holder.ad_delete_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recurlist.size() > 0) {
                        sqlite.deleteRecurOrder(recurlist.get(position).getId());
                        recurlist.remove(recurlist.get(position));

                        notifyDataSetChanged();
                        if (recurlist.size() <= 0) {
                            mRecurRel.setVisibility(View.GONE);

                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * delete and ad_delete_tv are both bound to the same view id, and listeners are attached
         * through ad_delete_tv.
         */
        class ViewHolder {
            private TextView recurstatus;
            private View delete;
            private View vieworder;
            private View ad_delete_tv;
            private View confirmorder;

        }
    }

    @Override
    public void otpReceived(String messageText) {
        // Only texts containing "AUTO OTP :" are handled. The code is the last four characters, so
        // "... AUTO OTP : 4821" gives "4821"; it is stored under "otp" and VerifyOtpService is
        // then started.
        if (messageText.contains("AUTO OTP :")) {
            String otp = messageText.substring(messageText.length() - 4, messageText.length());
            Log.e("otp ------> ", otp);
            editor.putString("otp", otp);
            editor.commit();
            startService(new Intent(LandingActivityMaterial.this, VerifyOtpService.class));
        }
    }

    /**
     * Number of ticked refill rows, raised and lowered by AdapterReFill's click handlers and reset
     * in onResume. The proceed button shows only while it is non-zero.
     */
    private int reFillCount = 0;

    /**
     * Lists the refill candidates with a tick toggle per row. Ticks add to or remove from
     * mInsertRefill and move reFillCount, which decides whether the proceed button shows.
     */
    public class AdapterReFill extends BaseAdapter {


        private LandingActivityMaterial context;
        private ArrayList<Cart> mAllCartItem;
        private LayoutInflater inflater;

        public AdapterReFill(LandingActivityMaterial context, ArrayList<Cart> mAllCartItem) {
            this.mAllCartItem = mAllCartItem;
            this.context = context;
            // The inflater is taken once from the given activity and reused for each new row.
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mAllCartItem.size();
        }

        @Override
        public Object getItem(int i) {
            return mAllCartItem.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {


            ViewHolder holder;


            if (view == null) {
                view = inflater.inflate(R.layout.adapter_refill, viewGroup, false);
                holder = new ViewHolder();
                holder.mMedicineName = (TextView) view.findViewById(R.id.tv_monthly_medicine);
                holder.refillUncheck = (ImageView) view.findViewById(R.id.refill_unchecked);
                holder.refillCheck = (ImageView) view.findViewById(R.id.refill_checked);
                holder.mRefillOrderRl = (RelativeLayout) view.findViewById(R.id.rl_refill_order);

                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            final ViewHolder vh = holder;

            // A tap anywhere on the row toggles it: a visible tick means untick, otherwise tick.
            // Example: tick two rows and the count is 2, so the button shows; untick both and it
            // is 0, so the button hides.
            holder.mRefillOrderRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (vh.refillCheck.getVisibility() == View.VISIBLE) {

                        vh.refillCheck.setVisibility(View.GONE);
                        vh.refillUncheck.setVisibility(View.VISIBLE);
                        // Unticking also deletes this item's cart row for the user by tablet id,
                        // besides removing it from the selection.
                        sqlite.deleteCartItem(mAllCartItem.get(position).getTabletId(), mEmail);
                        mInsertRefill.remove(mAllCartItem.get(position));
                        reFillCount--;
                        if (reFillCount == 0) {

                            mProceedToRefill.setVisibility(View.GONE);
                        } else {
                            mProceedToRefill.setVisibility(View.VISIBLE);

                        }

                        Log.e("Refiil_Count-->", "" + reFillCount);

                    } else {

                        vh.refillUncheck.setVisibility(View.GONE);
                        vh.refillCheck.setVisibility(View.VISIBLE);
                        // Ticking only adds to the selection; nothing is written to the cart until
                        // the proceed button is pressed.
                        mInsertRefill.add(mAllCartItem.get(position));
                        reFillCount++;
                        if (reFillCount == 0) {
                            mProceedToRefill.setVisibility(View.GONE);
                        } else {
                            mProceedToRefill.setVisibility(View.VISIBLE);

                        }
                        Log.e("Refiil_Count-->", "" + reFillCount);
                    }
                }
            });
            // Tapping the tick image itself always unticks, with the same effects as the untick
            // path of the row handler.
            holder.refillCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vh.refillCheck.setVisibility(View.GONE);
                    vh.refillUncheck.setVisibility(View.VISIBLE);
                    sqlite.deleteCartItem(mAllCartItem.get(position).getTabletId(), mEmail);
                    mInsertRefill.remove(mAllCartItem.get(position));
                    reFillCount--;
                    if (reFillCount == 0) {

                        mProceedToRefill.setVisibility(View.GONE);
                    } else {
                        mProceedToRefill.setVisibility(View.VISIBLE);

                    }

                    Log.e("Refiil_Count-->", "" + reFillCount);
                }
            });
            // The name is set only when it is non-null and non-empty.
            if (mAllCartItem.get(position).getTabletName() != null && !(mAllCartItem.get(position).getTabletName().toString().equalsIgnoreCase("")) && !(mAllCartItem.get(position).getTabletName().isEmpty())) {
                holder.mMedicineName.setText("" + mAllCartItem.get(position).getTabletName());
            }

            return view;
        }

        public class ViewHolder {
            TextView mMedicineName;
            ImageView refillUncheck, refillCheck;
            RelativeLayout mRefillOrderRl;
        }
    }

}
