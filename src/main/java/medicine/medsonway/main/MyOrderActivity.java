/*
 * Hosts the order history behind two radio tabs, one for normal orders and one for recurring
 * orders, each backed by its own fragment placed into order_history_frame. init selects the
 * starting tab from the "on_off_flag" extra and loads that tab's fragment. Later clicks on either
 * tab build a new fragment and replace the current one. The right toolbar button opens
 * SelectTypeActivity, and the left one goes back.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.android.volley.VolleyError;
import com.app.framework.AppActivity;

import org.json.JSONObject;

public class MyOrderActivity extends AppActivity implements View.OnClickListener {
    private View back,search_cart ;
    private Fragment normalOrderHistory, recurOrderHistory;
    private FragmentManager fragmentManager;
    private RadioButton normal_order, recur_order;

    /**
     * Declared as a boxed Boolean but assigned from getBooleanExtra, which returns a primitive, so
     * it is not null once init has assigned it.
     */
    private Boolean on_off_flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so the inflated views use the theme without an action
        // bar.
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_my_order);
        init();
    }

    /**
     * Called on every checked change of either button; both branches set both labels to the
     * platform white colour.
     */
    private void checkStatus() {
        if (normal_order.isChecked())
        {
            normal_order.setTextColor(getColorid(android.R.color.white));
            recur_order.setTextColor(getColorid(android.R.color.white));
        }
        else{
            recur_order.setTextColor(getColorid(android.R.color.white));
            normal_order.setTextColor(getColorid(android.R.color.white));
        }
    }

    /**
     * Resolves a colour resource id to the packed ARGB int that setTextColor expects, rather than
     * passing the id itself.
     */
    public int getColorid(int colorid) {
        return getResources().getColor(colorid);
    }

    private void init() {

        // Any exception during setup is only logged, which can leave the screen partly wired.
        try {
            normal_order = (RadioButton) findViewById(R.id.normal_order);
            recur_order = (RadioButton) findViewById(R.id.recur_order);
            normal_order.setOnClickListener(this);
            recur_order.setOnClickListener(this);

            on_off_flag = getIntent().getBooleanExtra("on_off_flag", false);

            normal_order.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkStatus();
                }
            });

            recur_order.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkStatus();
                }
            });


            back = findViewById(R.id.left_side);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            search_cart = findViewById(R.id.right_side);
            search_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyOrderActivity.this, SelectTypeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_slide_in_right,
                            R.anim.activity_slide_out_right);
                }
            });

            // true starts on the recurring tab; false, which is also the default when the extra is
            // absent, starts on the normal tab. setChecked fires the checked-change listener when
            // the state changes, and that listener also calls checkStatus.
            if (on_off_flag) {
                recur_order.setChecked(true);
                checkStatus();
                recurOrderHistory = new RecurOrderHistory();
                // fragmentManager is assigned only here, and onClick reuses it.
                fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.order_history_frame, recurOrderHistory).commit();
            } else {
                normal_order.setChecked(true);
                checkStatus();
                normalOrderHistory = new NormalOrderHistory();
                fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.order_history_frame, normalOrderHistory).commit();
            }

        } catch (Exception e) {
            Log.e(MyOrderActivity.class.getName(), e.getMessage(), e);
        }

    }


    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.normal_order:
                    // Each click creates a fresh fragment and replaces the shown one, even if the
                    // same tab was already selected.
                    normalOrderHistory = new NormalOrderHistory();
                    fragmentManager.beginTransaction().replace(R.id.order_history_frame, normalOrderHistory).commit();
                    break;

                case R.id.recur_order:
                    recurOrderHistory = new RecurOrderHistory();
                    fragmentManager.beginTransaction().replace(R.id.order_history_frame, recurOrderHistory).commit();

                    break;
            }
        } catch (Exception e) {
            Log.e(MyOrderActivity.class.getName(), e.getMessage(), e);
        }
    }

    // The order lists are requested by the two fragments, so this screen receives no answers.
    @Override
    public void setResponse(JSONObject response) {
    }

    @Override
    public void setErrorResponse(VolleyError error) {
    }
}
