package medicine.medsonway.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import medicine.medsonway.BusinessObject.Utilities;

/**
 * Launcher screen. It shows nothing itself: a stored login session opens the landing screen, no
 * session opens the login screen, and this activity finishes either way.
 */
public class SplashScreen extends Activity
{
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init()
    {
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        Intent intent;
        // loginSession is read with a default of false, so a fresh install opens the login screen;
        // logging out sets the flag back to false.
        if (preferences.getBoolean("loginSession", false))
        {
            intent = new Intent(SplashScreen.this, LandingActivityMaterial.class);
        }
        else
        {
            intent = new Intent(SplashScreen.this, LoginActivity.class);
            // LoginActivity reads its extras without a null check.
            intent.putExtra("refer_code", "");
        }
        startActivity(intent);
        // Finishing here means Back from the next screen leaves the app instead of returning to
        // this empty screen.
        finish();
    }
}
