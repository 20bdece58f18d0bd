/*
 * Asks the user to confirm logging out. Confirming clears the login flag and the stored email in
 * the "Meds" preferences, reports a logout event to the application's analytics tracker, and
 * restarts at the splash screen in a new task. Declining, tapping the back arrow or pressing the
 * system back key all restart the landing screen in a new task instead.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import medicine.medsonway.BusinessObject.Utilities;

public class LogoutActivity extends Activity {
    private Button yesBTN, noBTN;
    private ImageView backIMG;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Obtained by casting getApplication, so the manifest has to declare AnalyticsApp as the
     * application class or init throws ClassCastException.
     */
    AnalyticsApp application;
    private String PREF = "Meds", emailid;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logout);
        init();
    }

    private void init() {
        yesBTN = (Button) findViewById(R.id.yesBTN);
        backIMG = (ImageView) findViewById(R.id.left_side);
        preferences = getSharedPreferences(PREF, MODE_PRIVATE);
        // A single editor is kept for the activity and reused by the confirm handler.
        editor = preferences.edit();

        application = (AnalyticsApp) getApplication();
        mTracker = application.getDefaultTracker();

        emailid = preferences.getString(Utilities.KEY_EMAIL, "");
        noBTN = (Button) findViewById(R.id.noBTN);

        backIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogoutActivity.this, LandingActivityMaterial.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_in_right,
                        R.anim.activity_slide_out_right);
            }
        });

        yesBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each change is committed synchronously before moving on, so both values are on
                // disk before the next activity is launched.
                editor.putBoolean("loginSession", false);
                editor.commit();
                // Putting null for a key removes it from the preferences, so later reads get their
                // default value.
                editor.putString(Utilities.KEY_EMAIL, null);
                editor.commit();
                // The event action names no user, so no personal data goes to the analytics tracker.
                mTracker
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("Landing Screen")
                                .setAction("logged out")
                                .build());

                // CLEAR_TASK combined with NEW_TASK removes this and every other activity in the
                // task, so back cannot return to screens opened while logged in.
                Intent intent = new Intent(LogoutActivity.this,SplashScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        noBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogoutActivity.this, LandingActivityMaterial.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_in_right,
                        R.anim.activity_slide_out_right);
            }
        });
    }

    /**
     * Replaces the default finish, so the system back key behaves like the no button and replaces
     * the task with the landing screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(LogoutActivity.this, LandingActivityMaterial.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_right,
                R.anim.activity_slide_out_right);
    }
}
