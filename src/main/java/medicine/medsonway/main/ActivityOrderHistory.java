/*
 * Hosts the order-history screen: a ViewPager fed by MyOrderPagerAdapter and linked to a
 * TabLayout, plus footer shortcuts to the dashboard and profile screens and a back arrow. An
 * on_off_flag extra in the launching intent selects the second page at start. The activity
 * relaunches itself whenever it is restarted, so init runs again on a fresh instance.
 */
package medicine.medsonway.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;

import medicine.medsonway.Adapter.MyOrderPagerAdapter;
import com.app.framework.AppActivity;
import medicine.medsonway.R;

import org.json.JSONObject;

public class ActivityOrderHistory extends AppActivity {

    private ImageView iv_BackArrow;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private MyOrderPagerAdapter myOrderPagerAdapter;
    private RelativeLayout mDashboardRl;
    private RelativeLayout mProfileRl;
    private boolean order_history;
    private boolean on_off_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        init();
    }

    /**
     * Reusing getIntent keeps the on_off_flag extra, so the same starting tab is chosen again
     * after the relaunch.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Relaunch so the order lists are reloaded
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public void init() {
        viewPager = (ViewPager) findViewById(R.id.pager);

        iv_BackArrow=(ImageView)findViewById(R.id.search_meds_back_icon);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ff846f"));
        // The adapter gets the tab count read from the layout before setupWithViewPager runs.
        myOrderPagerAdapter = new MyOrderPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        on_off_flag = getIntent().getBooleanExtra("on_off_flag",false);

        // Both branches attach the adapter and tabs the same way; the flag only adds the jump to
        // index 1, the second tab.
        if (on_off_flag){

            viewPager.setAdapter(myOrderPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(1);
        }else {
            viewPager.setAdapter(myOrderPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }

        mProfileRl = (RelativeLayout) findViewById(R.id.rl_profile);
        mDashboardRl = (RelativeLayout) findViewById(R.id.rl_dashboard);
        mDashboardRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dashboard and profile are started on top of this screen without finishing it.
                Intent intent = new Intent(ActivityOrderHistory.this, LandingActivityMaterial.class);
                startActivity(intent);
            }
        });
        mProfileRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityOrderHistory.this, ActivityProfile.class);
                startActivity(intent);
            }
        });
        iv_BackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * No request is issued from this screen, so both network callbacks are left empty.
     */
    @Override
    public void setResponse(JSONObject pObject) {

    }

    @Override
    public void setErrorResponse(VolleyError error) {

    }
}
