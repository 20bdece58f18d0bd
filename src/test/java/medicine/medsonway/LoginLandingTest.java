/*
 * These tests cover logging in, the landing screen's first requests, and the error handling that
 * screens share. They drive real activities under Robolectric and use the `server`, `prefs()`,
 * `logIn()` and `waitFor` inherited from AppTestCase. Each test seeds either the test server's
 * store or the shared preferences, then builds an activity and clicks its views. It waits until a
 * condition shows that the asynchronous reply has arrived, then checks views, preferences, the
 * app's SQLite tables, dialogs or the log. Some tests point the static `Utilities.URL` at an
 * address that fails, so that the app's own error paths run.
 */
package medicine.medsonway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.NetworkManager;
import medicine.medsonway.Network.ReFillService;
import medicine.medsonway.main.Activity_Change_Password;
import medicine.medsonway.main.LandingActivityMaterial;
import medicine.medsonway.main.LoginActivity;
import medicine.medsonway.main.SplashScreen;
import server.Store;

/** Logging in, the landing screen's start-up requests, and the errors that every screen shares. */
public class LoginLandingTest extends AppTestCase {

    /**
     * Builds the login screen with an empty `refer_code` extra, types both fields and presses the
     * button. The activity is returned so callers can inspect its fields. Callers that expect a
     * server reply wait for it themselves afterwards.
     */
    private LoginActivity loginWith(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("refer_code", "")).setup().get();
        ((EditText) login.findViewById(R.id.login_mobilenumber_edt)).setText(user);
        ((EditText) login.findViewById(R.id.login_edt)).setText(password);
        // The click starts both the field checks and the login request, so the helper must run
        // after both texts are set.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void loggingInWithEmailStoresTheSessionAndLandingShowsTheServersTexts() {
        // The landing screen should show these strings as the server returns them, in the views
        // checked below.
        server.store().setOffers("Monsoon offer", "10% off this week");
        server.store().setFounderStory("It began with one shop.");
        // `logIn()` returns the intent the login screen started. The next two asserts show that a
        // successful login sets the session flag and stores the account's auth id.
        Intent toLanding = logIn();
        assertTrue(prefs().getBoolean("loginSession", false));
        assertEquals(server.store().account(Store.SEED_EMAIL).authId, prefs().getString(Utilities.AUTH_ID, ""));

        // The landing screen is built from the very intent the login produced, so it starts with
        // the same extras a real login would give it.
        LandingActivityMaterial landing = Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup().get();
        TextView offersMessage = landing.findViewById(R.id.offer_tv);
        // The texts arrive asynchronously, so the test waits until the offer text is non-empty.
        // Only after that are the other two views read.
        waitFor("the offers", () -> offersMessage.getText().length() > 0);
        assertEquals("10% off this week", offersMessage.getText().toString());
        assertEquals("Monsoon offer", ((TextView) landing.findViewById(R.id.getstarted_tv)).getText().toString());
        assertEquals("It began with one shop.", ((TextView) landing.findViewById(R.id.founder_story_tv)).getText().toString());
    }

    @Test
    public void aLoginReplyWithNullCodesStillLogsIn() {
        // A reply whose `codes` member is JSON null, while the rest of the login data is present.
        String reply = "{\"response\":\"success\",\"status\":\"verified\",\"phone\":\"9876543210\",\"codes\":null,"
                + "\"data\":[{\"uid\":\"1\",\"name\":\"Asha\",\"email\":\"asha@example.com\",\"auth_id\":\"a1\"}]}";
        // Parsing must not fail on the null member. The first login record carries the reply's
        // `response` value, and `getFailure()` returns it.
        assertEquals("success", NetworkManager.getLoginFromJson(reply).get(0).getFailure());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldSendsNothing() {
        loginWith(Store.SEED_MOBILE, "wrong");
        // Waits specifically for the support-library AlertDialog, which is where the login failure
        // is shown.
        waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The dialog shows the server's own failure text word for word.
        assertEquals("Invalid password.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // A refused login must leave the session flag unset.
        assertFalse(prefs().getBoolean("loginSession", false));

        // Clears the dialog history, so the null check below sees only what the second attempt
        // shows.
        ShadowDialog.reset();
        LoginActivity login = loginWith("", "secret");
        EditText user = login.findViewById(R.id.login_mobilenumber_edt);
        // An empty user field is reported through the field's hint, turned red. Because of the
        // null check that follows, nothing is sent.
        assertEquals("Enter 10 digit mobile number or email", user.getHint().toString());
        assertEquals(Color.RED, user.getCurrentHintTextColor());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSessionWithoutAuthIdAsksForOneThenStoresCodesBalanceAndPincodes() {
        // A logged-in session is set up by hand with email and user id but no `AUTH_ID`. The
        // landing screen therefore has to fetch one.
        prefs().edit().putBoolean("loginSession", true).putString(Utilities.KEY_EMAIL, Store.SEED_EMAIL)
                .putString(Utilities.KEY_USERID, server.store().account(Store.SEED_EMAIL).id).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Since the session flag is true, the splash screen goes straight to the landing screen.
        Intent toLanding = shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingActivityMaterial.class.getName(), toLanding.getComponent().getClassName());

        Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup();
        // The test waits on the referral code. The auth id, balance and pincode checks after it
        // expect those values to be stored by the time the code appears.
        waitFor("the referral code", () -> !prefs().getString(Utilities.REFER_CODE, "").isEmpty());
        assertEquals(server.store().account(Store.SEED_EMAIL).authId, prefs().getString(Utilities.AUTH_ID, ""));
        assertEquals(Store.SEED_REFERRAL_CODE, prefs().getString(Utilities.REFER_CODE, ""));
        assertEquals(String.valueOf(Store.SEED_BALANCE), prefs().getString(Utilities.BALANCE, ""));
        // Opens the database with the same name and version constants the app uses, so it reads
        // the same tables.
        MedsSqlite sqlite = new MedsSqlite(RuntimeEnvironment.getApplication(), MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        // Every seeded pincode is stored, and nothing more.
        assertEquals(Store.SEED_PINCODES.size(), sqlite.getPincode().size());
    }

    @Test
    public void aFailedPageRequestHidesTheLoader() {
        Intent toLanding = logIn();
        // Port 1 on loopback refuses connections, so every landing request fails. The login has
        // already finished by this point.
        Utilities.URL = "http://127.0.0.1:1/";
        LandingActivityMaterial landing = Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup().get();
        // The failure dialog is recognised by its `descTv` view, not by dialog class.
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.descTv) != null);
        // Even when the request fails, the loader overlay must end up hidden.
        assertEquals(View.GONE, landing.findViewById(R.id.rel_loader).getVisibility());
    }

    @Test
    public void theRefillSyncLogsNeitherEmailNorAuthId() {
        // An auth id of distinct text, so that it can be searched for in the log.
        prefs().edit().putString(Utilities.KEY_EMAIL, Store.SEED_EMAIL).putString(Utilities.AUTH_ID, "auth-4321").commit();
        ShadowLog.clear();
        // `handleIntent()` runs the service's work on the test thread, so all its logging is done
        // before the check.
        Robolectric.buildIntentService(ReFillService.class, new Intent()).create().handleIntent();
        // Every captured log message is checked for both the email and the auth id.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("auth-4321") || log.msg.contains(Store.SEED_EMAIL)));
    }

    @Test
    public void anInvalidSessionEndsItAndOpensTheSplashScreen() {
        // The `stale` auth id does not match the account, so the server treats the session as
        // invalid.
        prefs().edit().putBoolean("loginSession", true).putString(Utilities.KEY_EMAIL, Store.SEED_EMAIL)
                .putString(Utilities.AUTH_ID, "stale").commit();
        Activity_Change_Password screen = Robolectric.buildActivity(Activity_Change_Password.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_old_password)).setText(Store.SEED_PASSWORD);
        ((EditText) screen.findViewById(R.id.edit_new_password)).setText("newsecret");
        ((EditText) screen.findViewById(R.id.edit_confirm_password)).setText("newsecret");
        // Submitting sends a request with the stale auth id. The reply should end the session and
        // send the user to the splash screen.
        screen.findViewById(R.id.btn_submit).performClick();
        // `peekNextStartedActivity` leaves the intent queued, so the assert on the next line can
        // still take it.
        waitFor("the splash screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(SplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The default here is true, so reading false proves the flag was actually written as
        // false.
        assertFalse(prefs().getBoolean("loginSession", true));
    }

    @Test
    public void noNetworkAndServerErrorsShowTheirDialogs() {
        // The connectivity shadow answers the app's network check.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Wi-Fi and mobile are both marked disconnected, so no network type is reported as
            // available.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        loginWith(Store.SEED_MOBILE, Store.SEED_PASSWORD);
        // No wait is needed, because the no-connection dialog is shown during the click itself.
        assertEquals("No Internet Connection Found. \n Check Your Connection.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt)).getText().toString());

        // Wi-Fi is reconnected so the request is actually sent.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A path the test server does not serve, so the request gets an error response instead of
        // a login reply.
        Utilities.URL = server.url() + "missing/";
        loginWith(Store.SEED_MOBILE, Store.SEED_PASSWORD);
        // Waits for the server-error dialog, recognised by its `descTv` view.
        waitFor("the server error dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.descTv) != null);
        assertEquals("Server Under Maintenance... \n Please Try After Sometime...",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.descTv)).getText().toString());
    }
}
