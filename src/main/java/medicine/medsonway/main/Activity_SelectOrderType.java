/*
 * Lets the user pick how to start an order. Without a prescription, it stores ORDER_TYPE
 * "search_order" and opens ActivityNewSearch with an empty recurring-order id and edit flag false.
 * With a prescription, it stores "pu" and opens ActivityPrescriptions with NoPresc false. It
 * extends the plain Activity, so it makes no network calls, and the cross icon simply goes back.
 */
package medicine.medsonway.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.R;

public class Activity_SelectOrderType extends Activity
{
    private ImageView mCrossImg;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private RelativeLayout mDontHavePrescriptionRel,mHavePrescriptionRel;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_type);
        init();
    }

    private void init()
    {
        preferences=getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        editor=preferences.edit();

        mDontHavePrescriptionRel=(RelativeLayout)findViewById(R.id.dnt_have_prescription);
        mHavePrescriptionRel=(RelativeLayout)findViewById(R.id.have_prescription);
        mCrossImg=(ImageView)findViewById(R.id.cross_img);

        mCrossImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        mDontHavePrescriptionRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // commit writes synchronously, so the order type is saved before the next screen
                // starts. This screen is not finished, so it remains underneath and Back returns
                // to it.
                editor.putString(Utilities.ORDER_TYPE,"search_order");
                editor.commit();
                Intent intent=new Intent(Activity_SelectOrderType.this,ActivityNewSearch.class);
                intent.putExtra("recur_order_id","");
                intent.putExtra("edit_recur_order",false);
                startActivity(intent);
            }
        });
        mHavePrescriptionRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Same pattern as the other choice: the stored type is written first, then the
                // prescriptions screen opens on top.
                editor.putString(Utilities.ORDER_TYPE,"pu");
                editor.commit();
                Intent intent=new Intent(Activity_SelectOrderType.this,ActivityPrescriptions.class);
                intent.putExtra("NoPresc",false);
                startActivity(intent);
            }
        });
    }
}
