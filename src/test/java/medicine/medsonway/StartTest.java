/*
 * Drives the app's first two screen changes under Robolectric: each activity is built from the
 * intent its predecessor started, so whatever extras that intent carries reach the next screen.
 * Screenshots are made by drawing the window into a bitmap, which gives real pixels because of the
 * NATIVE graphics mode.
 */
package medicine.medsonway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import medicine.medsonway.main.LandingActivityMaterial;
import medicine.medsonway.main.LoginActivity;
import medicine.medsonway.main.SplashScreen;
import server.Store;

/**
 * The start: SplashScreen with no session opens the login screen; logging in with the stand-in's
 * account opens the landing screen. Each screen is saved as a PNG under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void splashOpensLoginAndLoginOpensLanding() throws IOException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // getNextStartedActivity removes the intent from the shadow's queue, and it is only there
        // after setup has run SplashScreen's lifecycle.
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        save(login, "1-login");
        ((EditText) login.findViewById(R.id.login_mobilenumber_edt)).setText(Store.SEED_MOBILE);
        ((EditText) login.findViewById(R.id.login_edt)).setText(Store.SEED_PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // The login answer comes back asynchronously, so the condition uses peek, which leaves the
        // intent queued for the get on the next line.
        waitFor("the landing screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toLanding = shadowOf(login).getNextStartedActivity();
        assertEquals(LandingActivityMaterial.class.getName(), toLanding.getComponent().getClassName());

        LandingActivityMaterial landing = Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup().get();
        TextView offersTitle = landing.findViewById(R.id.getstarted_tv);
        // The title stays empty until the offers have loaded, so the screenshot is taken only once
        // it has text.
        waitFor("the offers", () -> offersTitle.getText().length() > 0);
        save(landing, "2-landing");
    }

    private static void save(Activity activity, String name) throws IOException {
        // The decor view covers the whole window, not just the content view; its width and height
        // are non-zero here because setup has laid it out.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
