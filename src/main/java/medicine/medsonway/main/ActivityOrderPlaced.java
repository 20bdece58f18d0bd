/*
 * Confirms a placed order and collects a like, a dislike or written feedback about it. init reads
 * the order id from the launching intent, takes oid from the part after '#', and wires the rating
 * buttons and the feedback popup. Each rating or feedback action fills the inherited
 * jsonObjectParam, posts it with makejsonObjRequest and records in webservice_Status which call
 * was sent. setResponse uses that status to show a thank-you dialog, show the server's message, or
 * do nothing. The overridden back action leads to a cleared task rooted at the landing screen.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import medicine.medsonway.businessobjects.CommonResponse;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrderPlaced extends AppActivity {

    private ImageView iv_Back_Arrow;
    private SharedPreferences preferences;
    private ImageView iv_circle_Image;
    private TextView tv_Order_id;
    private TextView tv_Dismiss, tv_Send_Feedback;
    /**
     * Names the last request sent (like, dislike or feedback) so setResponse can tell the replies
     * apart; it stays empty until the first request.
     */
    private String webservice_Status = "";
    private RelativeLayout relLikeOrDislikePopup, relFeedBackPopup;
    private EditText et_Feedback;
    private RelativeLayout rl_Dislike;
    private RelativeLayout mItsEasy;
    /**
     * Raw order id extra, expected to contain '#' with the id after it.
     */
    private String mOrderId;
    private boolean editrecurFlag;
    private String recur_order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_completed);
        init();
    }

    private void init() {
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        editrecurFlag = getIntent().getBooleanExtra("edit_recur_order", false);
        // Calling getString on getExtras() requires the launching intent to carry extras; the oid
        // extra read below needs them anyway.
        recur_order_id = getIntent().getExtras().getString("recur_order_id", "");
        iv_Back_Arrow = (ImageView) findViewById(R.id.search_meds_back_icon);
        relLikeOrDislikePopup = (RelativeLayout) findViewById(R.id.rl_easy_or_not);
        mOrderId = getIntent().getStringExtra("oid");
        iv_circle_Image = (ImageView) findViewById(R.id.img_order_confirm);
        relFeedBackPopup = (RelativeLayout) findViewById(R.id.btn_dislike_popup);
        et_Feedback = (EditText) findViewById(R.id.et_feedback);
        rl_Dislike = (RelativeLayout) findViewById(R.id.rl_Not_Easy);
        mItsEasy = (RelativeLayout) findViewById(R.id.rl_like_us);

        mItsEasy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!ConnectionDetector.networkStatus(ActivityOrderPlaced.this)) {
                    ConnectionDetector.displayNoNetworkDialog(ActivityOrderPlaced.this);
                } else {
                    try {
                        // The request body is the inherited jsonObjectParam, replaced on every
                        // send so no keys from an earlier request remain.
                        jsonObjectParam = new JSONObject();
                        jsonObjectParam.put("order_id", oid);
                        jsonObjectParam.put("review", "LIKE");
                        // ORDER_TYPE pu sends type PO and search_order sends NO; any other value
                        // sends no type key.
                        if (preferences.getString(Utilities.ORDER_TYPE, "").equalsIgnoreCase("pu"))
                            jsonObjectParam.put("type", "PO");
                        else if (preferences.getString(Utilities.ORDER_TYPE, "").equalsIgnoreCase("search_order"))
                            jsonObjectParam.put("type", "NO");

                        makejsonObjRequest(null, Utilities.URL + "order-review.php");
                        // Marking the status as like makes setResponse show the server's message
                        // and return to the landing screen.
                        webservice_Status = "like";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        tv_Dismiss = (TextView) findViewById(R.id.tv_dismiss);
        tv_Send_Feedback = (TextView) findViewById(R.id.tv_send);

        tv_Dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard may be up from the feedback field, so it is hidden using this
                // view's window token before both popups disappear.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tv_Dismiss.getWindowToken(), 0);
                relFeedBackPopup.setVisibility(View.GONE);
                relLikeOrDislikePopup.setVisibility(View.GONE);
            }
        });

        tv_Send_Feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strFeedback = et_Feedback.getText().toString();

                // Only fully empty text triggers the toast; whitespace-only text is not equal to
                // "" and is sent.
                if (strFeedback.equalsIgnoreCase("")) {
                    Toast.makeText(ActivityOrderPlaced.this, "Please Enter Feedback", Toast.LENGTH_SHORT).show();
                } else {
                    SendFeedBackToServer();
                }
            }
        });


        tv_Order_id = (TextView) findViewById(R.id.order_id_tv);

        // Example: an oid extra of "ORD#1234" gives oid 1234; for pu orders the label stays
        // hidden, and for search_order it shows 1234. The extra must contain '#', since index 1 of
        // the split is read. Any other order type leaves oid empty.
        if (preferences.getString(Utilities.ORDER_TYPE, "").equalsIgnoreCase("pu")) {
            tv_Order_id.setVisibility(View.GONE);
            oid = mOrderId.split("#")[1];
        } else if (preferences.getString(Utilities.ORDER_TYPE, "").equalsIgnoreCase("search_order")) {
            oid = mOrderId.split("#")[1];
            tv_Order_id.setText(mOrderId.split("#")[1]);
            tv_Order_id.setVisibility(View.VISIBLE);
        }

        iv_Back_Arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rl_Dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback popup replaces the rating popup at once, whether or not the DISLIKE
                // review can then be sent.
                relFeedBackPopup.setVisibility(View.VISIBLE);
                relLikeOrDislikePopup.setVisibility(View.GONE);

                if (!ConnectionDetector.networkStatus(ActivityOrderPlaced.this)) {
                    ConnectionDetector.displayNoNetworkDialog(ActivityOrderPlaced.this);
                } else {
                    try {
                        jsonObjectParam = new JSONObject();
                        jsonObjectParam.put("order_id", oid);
                        jsonObjectParam.put("review", "DISLIKE");
                        if (preferences.getString(Utilities.ORDER_TYPE, "").equalsIgnoreCase("pu"))
                            jsonObjectParam.put("type", "PO");
                        else if (preferences.getString(Utilities.ORDER_TYPE, "").equalsIgnoreCase("search_order"))
                            jsonObjectParam.put("type", "NO");

                        makejsonObjRequest(null, Utilities.URL + "order-review.php");
                        webservice_Status = "dislike";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Starts the landing screen as a new, cleared task instead of calling super, so back never
     * simply returns to the previous screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LandingActivityMaterial.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Holds the text last read from the feedback field, for SendFeedBackToServer.
     */
    String strFeedback;
    /**
     * Order id sent with reviews; it stays empty unless ORDER_TYPE is pu or search_order.
     */
    private String oid = "";

    /**
     * Checks connectivity itself, then posts the message and the stored e-mail (empty if none) to
     * feedback.php.
     */
    private void SendFeedBackToServer() {

        if (!ConnectionDetector.networkStatus(ActivityOrderPlaced.this)) {
            ConnectionDetector.displayNoNetworkDialog(ActivityOrderPlaced.this);
        } else {
            try {

                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("message", strFeedback);
                jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));

                makejsonObjRequest(null, Utilities.URL + "feedback.php");
                webservice_Status = "feedback";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setResponse(JSONObject pObject) {

        // A feedback reply gets a non-cancelable dialog whose Ok leads to the landing screen.
        if (webservice_Status.equalsIgnoreCase("feedback")) {
            CommonResponse response = new Gson().fromJson(pObject.toString(), CommonResponse.class);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOrderPlaced.this, R.style.AppCompatAlertDialogStyle);

            builder.setMessage("Thank you for your feedback.\n" + "Our medicare executive will call you shortly.\n")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            onBackPressed();
                        }
                    });

            AlertDialog alertDialog = builder.create();

            alertDialog.show();
        } else if (!webservice_Status.equalsIgnoreCase("dislike")) {
            CommonResponse response = new Gson().fromJson(pObject.toString(), CommonResponse.class);
            Toast.makeText(ActivityOrderPlaced.this, "" + response.getMsg().toString(), Toast.LENGTH_SHORT).show();

            onBackPressed();
        }

    }

    /**
     * Nothing is done here when a request fails.
     */
    @Override
    public void setErrorResponse(VolleyError error) {

    }
}
