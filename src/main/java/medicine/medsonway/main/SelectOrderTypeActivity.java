/*
 * Offers two ways to order, a one-time order through prescription upload or a recurring order,
 * plus a cart shortcut with a badge for the item count. init wires the buttons. Each time the
 * screen returns to the front, onResume reads the cart count from MedsSqlite for the stored email,
 * so the badge reflects items added on other screens. Both order buttons finish this screen after
 * starting the next one, while the cart button leaves it on the back stack.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;

public class SelectOrderTypeActivity extends Activity {
    private View orderonce, recurorder,cart;
    private ImageView backIMG;
    private TextView textCountTV;
    private Animation zoomin;
    private MedsSqlite sqlite;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_select_order_type);
        init();
    }

    /**
     * Creates the database helper that onResume queries for the badge; onCreate calls this before
     * onResume runs, so sqlite is ready by then.
     */
    private void init() {

        sqlite = new MedsSqlite(SelectOrderTypeActivity.this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        zoomin = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in_zoom);

        backIMG = (ImageView) findViewById(R.id.backIMG);
        backIMG.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cart=findViewById(R.id.layoutcart);
        cart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent=new Intent(SelectOrderTypeActivity.this,CartActivity.class);
                startActivity(intent);
            }
        });
        textCountTV=(TextView)findViewById(R.id.textViewCount);
        orderonce = this.findViewById(R.id.orderonce);
        recurorder = this.findViewById(R.id.recurorder);

        orderonce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The extras mark a single order: period "0" and recur "off".
                Intent intent=new Intent(SelectOrderTypeActivity.this,UploadPrescription.class);
                intent.putExtra("period", "0");
                intent.putExtra("recur","off");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_left);
                finish();

            }
        });

        recurorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {




                Intent intent=new Intent(SelectOrderTypeActivity.this,RecurOrderActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_left);
                finish();

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // The count is per user, keyed by the email saved in preferences, or by an empty string
        // when none is saved.
        int count= sqlite.getCartCount(getSharedPreferences(Utilities.PREF, MODE_PRIVATE).getString(Utilities.KEY_EMAIL, ""));
        // Zero hides the badge; a count of 3 shows "3" and replays the zoom animation on every
        // resume.
        if (count >= 1 ) {
            textCountTV.setVisibility(View.VISIBLE);
            textCountTV.setText("" + count);
            textCountTV.startAnimation(zoomin);
        } else {
            textCountTV.setVisibility(View.GONE);
        }
    }

}
