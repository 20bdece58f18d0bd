/*
 * Lets the user choose between ordering by searching medicines and ordering by uploading a
 * prescription, with a cart shortcut that carries a badge for the item count. Both choices start
 * their screen and finish this one, so going back from there skips it, while the cart button keeps
 * it on the back stack. onResume refreshes the badge from MedsSqlite every time the screen comes
 * to the front.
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

public class SelectTypeActivity extends Activity {
    private View listorder;
    private View prescr,cart;
    private ImageView backIMG;
    private Animation zoomin;
    private MedsSqlite sqlite;
    private TextView textCountTV;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_select_type);
        init();
    }

    private void init() {
        // Created here because onResume, which runs after onCreate, queries it for the cart count.
        sqlite = new MedsSqlite(SelectTypeActivity.this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        listorder = this.findViewById(R.id.byorder);
        zoomin = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in_zoom);
        prescr = this.findViewById(R.id.byprescription);



        listorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                startActivity(new Intent(SelectTypeActivity.this, SearchMedicineActivity.class));
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_left);
                finish();
            }
        });

        textCountTV = (TextView) findViewById(R.id.textViewCount);
        cart=findViewById(R.id.layoutcart);
        cart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent=new Intent(SelectTypeActivity.this,CartActivity.class);
                startActivity(intent);
            }
        });

        prescr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(SelectTypeActivity.this,
                        UploadPrescription.class);
                // "isuploaded" set to true marks the prescription path; SelectOrderTypeActivity
                // opens the same screen with period and recur extras instead.
                intent.putExtra("isuploaded", true);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_left);

                finish();


            }
        });

        backIMG = (ImageView) findViewById(R.id.backIMG);

        backIMG.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Counts items for the email saved in preferences, or for an empty string when none is
        // saved. Zero hides the badge, and any positive count is shown and animated.
        int count= sqlite.getCartCount(getSharedPreferences(Utilities.PREF, MODE_PRIVATE).getString(Utilities.KEY_EMAIL, ""));
        if (count >= 1 ) {
            textCountTV.setVisibility(View.VISIBLE);
            textCountTV.setText("" + count);
            textCountTV.startAnimation(zoomin);
        } else {
            textCountTV.setVisibility(View.GONE);
        }
    }
}
