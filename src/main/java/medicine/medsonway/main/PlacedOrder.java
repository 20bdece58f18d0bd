/*
 * Confirmation screen shown after an order is placed. It displays the order number or an upload
 * notice, the expected delivery date, the saved order note and the referral amounts taken from
 * preferences. Both the done button and the back key return to the landing screen in a fresh task.
 * The invite button, unless a preference hides it, opens the invite screen and closes this one.
 */
package medicine.medsonway.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import medicine.medsonway.R;

public class PlacedOrder extends Activity implements View.OnClickListener {

    /* Global declarations */
    private SharedPreferences preferences;
    private TextView place_order_note;
    private String PREF = "Meds";
    private String ordernote, refer, referal;
    private boolean buttonFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception from init is only logged, including a date ParseException or an oid
        // without '#'. The steps after it, including the button listeners, then do not run.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_placed_order);

            preferences = getSharedPreferences(PREF,Context.MODE_PRIVATE);

            init();
        } catch (Exception e) {
            Log.e(PlacedOrder.class.getName(), e.getMessage(), e);
        }
    }

    private void init() throws ParseException {

        // Delivery dates arrive as yyyy-MM-dd and are shown as short weekday, month, day and year
        // in the device's default locale.
        SimpleDateFormat dateFormatDisplay = new SimpleDateFormat("EEE, MMM dd, yyyy");
        SimpleDateFormat dateFormatISO = new SimpleDateFormat("yyyy-MM-dd");

        boolean uploadflag = getIntent().getBooleanExtra("uploadflag",false);

        place_order_note = (TextView) findViewById(R.id.place_order_note);
        ordernote = preferences.getString("ordernote", "");
        place_order_note.setText("" + ordernote);

        buttonFlag = preferences.getBoolean("flag_invite_button",false);

        String date = getIntent().getStringExtra("date");
        String oid = getIntent().getStringExtra("oid");

        TextView placeorder_oid = (TextView) findViewById(R.id.placeorder_oid);
        TextView upload_msg = (TextView) findViewById(R.id.upload_msg);
        TextView deliverydate = (TextView) findViewById(R.id.deliverydate);
        TextView share_text_orderpaid = (TextView) findViewById(R.id.share_text_orderpaid);
        TextView share_text_orderpaid1 = (TextView) findViewById(R.id.share_text_orderpaid1);

        refer = preferences.getString("referer_amount", "");
        referal = preferences.getString("referral_amount", "");

        share_text_orderpaid.setText("REFER US AND GET Rs."+referal+" FOR EVERY FRIEND");

        share_text_orderpaid1.setText("Your friends get Rs." + refer + " OFF too.");

        if(uploadflag){
            placeorder_oid.setVisibility(View.GONE);
            upload_msg.setVisibility(View.VISIBLE);
        }
        else{
            // Shows the part after the first '#', so an oid of "A#12" displays "12"; oid must be
            // present and must contain '#'.
            placeorder_oid.setText(oid.split("#")[1]);
            upload_msg.setVisibility(View.GONE);
        }

        if(date!=null) {
            Date deliveryDate = dateFormatISO.parse(date);
            String formattedDate = dateFormatDisplay.format(deliveryDate);
            deliverydate.setText(formattedDate);
        }else{
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String formattedDate = dateFormatDisplay.format(calendar.getTime());
            deliverydate.setText(formattedDate);
        }

        TextView btn_invite_friend = (TextView) findViewById(R.id.btn_invite_friend);
        // The flag_invite_button preference hides the invite button, though its listener is still
        // attached.
        if(buttonFlag){
            btn_invite_friend.setVisibility(View.GONE);
        }
        btn_invite_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PlacedOrder.this, InviteFriendActivity.class);
                i.putExtra("fromplaced",true);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
            }
        });

        findViewById(R.id.self_orderpaid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PlacedOrder.this,LandingActivityMaterial.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so pressing
                // back on the landing screen cannot reach the order flow.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(PlacedOrder.this,LandingActivityMaterial.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
