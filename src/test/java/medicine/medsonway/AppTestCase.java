package medicine.medsonway;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.AnalyticsApp;
import medicine.medsonway.main.LoginActivity;
import server.Store;
import server.StubServer;

/**
 * Runs each test against a fresh server stand-in on 127.0.0.1, with Utilities.URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServer() {
        // Port 0 lets the system choose a free port; url() reports the address that was actually
        // bound.
        server = StubServer.start(0);
        // Utilities.URL is static, so it must be set before any screen builds a request, so that
        // each test talks only to its own server.
        Utilities.URL = server.url();
    }

    /** Answers still on their way must not reach the next test's screens. */
    @After
    public void stopServer() {
        // mRequestQueue is static and outlives the test. It is cancelled and stopped so that no
        // late answer reaches the next test, then reset to null for that test.
        if (AnalyticsApp.mRequestQueue != null) {
            AnalyticsApp.mRequestQueue.cancelAll(request -> true);
            AnalyticsApp.mRequestQueue.stop();
            AnalyticsApp.mRequestQueue = null;
        }
        // The queue is stopped first, so no request is sent to a server that is already closed.
        server.stop();
    }

    /**
     * Logs the stand-in's seeded account in through the login screen and returns the intent that
     * it starts (the landing screen).
     */
    protected static Intent logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("refer_code", "")).setup().get();
        ((EditText) login.findViewById(R.id.login_mobilenumber_edt)).setText(Store.SEED_EMAIL);
        ((EditText) login.findViewById(R.id.login_edt)).setText(Store.SEED_PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
    }

    /** Runs the main looper, where Volley delivers answers, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 30 seconds rather than hanging the run.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs the work posted to the main thread, including delivered answers, before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep gives the server and network threads time to progress between
                // checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
