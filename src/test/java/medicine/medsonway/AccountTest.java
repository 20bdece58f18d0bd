/*
 * Drives whole account flows through the app's own screens under Robolectric against StubServer.
 * Each test also checks what the server store and the shared preferences hold afterwards. Screens
 * are chained the way a user would move through them: a click, then next() to pick up the intent
 * the screen started, then start() to open the target activity from that intent. Server answers
 * arrive on the main looper, so every check that depends on one waits first with waitFor,
 * waitForToast or alertMessage. The static helpers at the end are package-visible and keep no
 * state of their own apart from the server passed to resetWithOtp.
 */
package medicine.medsonway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Social.FacebookLogin;
import medicine.medsonway.main.ActivityForgotPassword;
import medicine.medsonway.main.ActivityProfile;
import medicine.medsonway.main.ActivityResetPassword;
import medicine.medsonway.main.ActivityVerification;
import medicine.medsonway.main.Activity_Change_Password;
import medicine.medsonway.main.Activity_Logout;
import medicine.medsonway.main.Activity_SetPassword;
import medicine.medsonway.main.LandingActivityMaterial;
import medicine.medsonway.main.LoginActivity;
import medicine.medsonway.main.RegistrationActivity;
import medicine.medsonway.main.SplashScreen;
import server.Store;
import server.StubServer;

/**
 * The account jobs on the newer screens, each from the screen the app really opens it from: sign
 * up, forgotten password, change password, log out, and the Facebook and Google sign-ins.
 */
public class AccountTest extends AppTestCase {

    /**
     * A new account. The refusal test asserts that the store has no account for EMAIL, so this
     * must not be one of the seeded accounts.
     */
    static final String PHONE = "9123456780", EMAIL = "ravi@example.com";

    @Test
    public void signUpWithOtpSetsPasswordLogsInAndTheAccountLogsInAgain() {
        // The referral code given to the login screen is expected to be carried into the
        // registration form, which the next assertion checks.
        LoginActivity login = loginScreen(Store.SEED_REFERRAL_CODE);
        click(login, R.id.login_singup_tv);
        // start also asserts that the intent targets RegistrationActivity, so a wrong destination
        // fails right here.
        RegistrationActivity reg = start(RegistrationActivity.class, next(login));
        assertEquals(Store.SEED_REFERRAL_CODE, text(reg, R.id.registration_refcode_edt));
        type(reg, R.id.registration_name_edt, "Ravi Kumar");
        type(reg, R.id.registration_email_edt, EMAIL);
        type(reg, R.id.registration_phone_edt, PHONE);
        type(reg, R.id.registration_city_edt, "Pune");
        click(reg, R.id.registration_submit_btn);

        ActivityVerification verify = start(ActivityVerification.class, next(reg));
        String otp = server.lastOtp(PHONE);
        // The wrong code is whichever of 1111 and 2222 differs from the real one, so the guess can
        // never match by chance.
        type(verify, R.id.edit_enter_otp, otp.equals("1111") ? "2222" : "1111");
        click(verify, R.id.btn_submit);
        waitForToast("Invalid OTP.");
        click(verify, R.id.btn_resend);
        waitForToast("OTP sent to " + PHONE + ".");
        // lastOtp is read again after the resend instead of reusing otp, so the code typed is the
        // latest one sent.
        type(verify, R.id.edit_enter_otp, server.lastOtp(PHONE));
        click(verify, R.id.btn_submit);

        Activity_SetPassword setPassword = start(Activity_SetPassword.class, next(verify));
        type(setPassword, R.id.set_password_edt, "newpass1");
        type(setPassword, R.id.set_password_confirm_edt, "newpass1");
        click(setPassword, R.id.set_password_submit_btn);
        // Setting the password logs the user in straight away, without going back through the
        // login screen.
        assertEquals(LandingActivityMaterial.class.getName(), next(setPassword).getComponent().getClassName());
        assertTrue(prefs().getBoolean("loginSession", false));
        assertEquals(EMAIL, prefs().getString(Utilities.KEY_EMAIL, ""));

        Store.Account account = server.store().account(EMAIL);
        assertEquals("Ravi Kumar", account.name);
        assertEquals(PHONE, account.mobile);
        assertEquals("Pune", account.city);
        assertEquals(Store.SEED_REFERRAL_CODE, account.referredBy);
        // The new account is logged into with its mobile number as the user name, which shows that
        // the phone works as a login as well as the email.
        assertEquals(LandingActivityMaterial.class.getName(), logInAs(PHONE, "newpass1").getComponent().getClassName());
    }

    @Test
    public void signUpScreensRefuseBadInput() {
        // Started directly rather than from the login screen, with an empty referral code.
        RegistrationActivity reg = start(RegistrationActivity.class, new Intent().putExtra("refer_code", ""));
        // On a blank form only the first check fails, so only the name error is expected.
        click(reg, R.id.registration_submit_btn);
        assertEquals("Please enter name", error(reg, R.id.registration_name_edt));
        type(reg, R.id.registration_name_edt, "Ravi Kumar");
        type(reg, R.id.registration_email_edt, "ravi@example");
        click(reg, R.id.registration_submit_btn);
        assertEquals("Please enter valid email", error(reg, R.id.registration_email_edt));
        type(reg, R.id.registration_email_edt, EMAIL);
        // The seeded account's number makes the server refuse the sign-up; the assertion after the
        // toast shows that no verification screen opens.
        type(reg, R.id.registration_phone_edt, Store.SEED_MOBILE);
        type(reg, R.id.registration_city_edt, "Pune");
        click(reg, R.id.registration_submit_btn);
        waitForToast("This mobile number is already registered.");
        assertNull(shadowOf(reg).getNextStartedActivity());

        // Opened straight from details(), skipping the OTP step, so the number stays unverified
        // for the checks below.
        ActivityVerification verify = start(ActivityVerification.class, details());
        click(verify, R.id.btn_submit);
        assertEquals("Enter OTP", error(verify, R.id.edit_enter_otp));

        Activity_SetPassword setPassword = start(Activity_SetPassword.class, details());
        type(setPassword, R.id.set_password_edt, "newpass1");
        type(setPassword, R.id.set_password_confirm_edt, "newpass2");
        click(setPassword, R.id.set_password_submit_btn);
        assertEquals("Confirm password doesn't match..!", error(setPassword, R.id.set_password_confirm_edt));
        // The number was never verified, so the server refuses to make the account.
        type(setPassword, R.id.set_password_confirm_edt, "newpass1");
        click(setPassword, R.id.set_password_submit_btn);
        assertEquals("Please verify your mobile number first.", alertMessage());
        assertNull(server.store().account(EMAIL));
    }

    @Test
    public void forgotPasswordResetsItWithTheOtpAndTheNewOneLogsIn() {
        // A blank referral code here; the flow only passes through the login screen to reach
        // forgotten password.
        LoginActivity login = loginScreen("");
        click(login, R.id.login_forgot_password);
        ActivityForgotPassword forgot = start(ActivityForgotPassword.class, next(login));
        type(forgot, R.id.forgot_email_address_edt, Store.SEED_EMAIL);
        click(forgot, R.id.forgot_submit_btn);
        // Continues from the intent the forgot screen started, so the reset screen gets the extras
        // that screen really sends.
        resetWithOtp(server, next(forgot), "fresh-pass");
        assertEquals(LandingActivityMaterial.class.getName(), logInAs(Store.SEED_EMAIL, "fresh-pass").getComponent().getClassName());
    }

    @Test
    public void passwordResetRefusesUnknownUserWrongOtpAndMismatch() {
        // An empty intent is enough because this screen is started here without any extras.
        ActivityForgotPassword forgot = start(ActivityForgotPassword.class, new Intent());
        type(forgot, R.id.forgot_email_address_edt, "nobody@example.com");
        click(forgot, R.id.forgot_submit_btn);
        assertEquals("This email or mobile number is not registered.", alertMessage());
        assertNull(shadowOf(forgot).getNextStartedActivity());

        // The seeded mobile number is accepted as well as an email.
        type(forgot, R.id.forgot_email_address_edt, Store.SEED_MOBILE);
        click(forgot, R.id.forgot_submit_btn);
        ActivityResetPassword reset = start(ActivityResetPassword.class, next(forgot));
        String otp = server.lastOtp(Store.SEED_MOBILE);
        type(reset, R.id.edit_otp, otp);
        type(reset, R.id.edit_new_password, "fresh-pass");
        type(reset, R.id.edit_confirm_password, "fresh-pasz");
        click(reset, R.id.btn_submit);
        assertEquals("Confirm password doesn't match..!", error(reset, R.id.edit_confirm_password));
        // The mismatch is refused on the screen before the OTP is checked. Once both passwords
        // match, a wrong code gets the server's "Invalid OTP." and the stored password stays as it
        // was.
        type(reset, R.id.edit_otp, otp.equals("1111") ? "2222" : "1111");
        type(reset, R.id.edit_confirm_password, "fresh-pass");
        click(reset, R.id.btn_submit);
        waitForToast("Invalid OTP.");
        assertEquals(Store.SEED_PASSWORD, server.store().account(Store.SEED_EMAIL).password);
    }

    @Test
    public void changePasswordFromTheProfileRefusesWrongOldOrMismatchThenChangesIt() {
        Activity_Change_Password change = start(Activity_Change_Password.class,
                next(profile(), R.id.tv_change_password));
        type(change, R.id.edit_old_password, Store.SEED_PASSWORD);
        type(change, R.id.edit_new_password, "changed-1");
        type(change, R.id.edit_confirm_password, "changed-2");
        click(change, R.id.btn_submit);
        // A mismatch is shown as a hint on the confirm field rather than as a field error.
        assertEquals("Enter Correct Password", ((EditText) change.findViewById(R.id.edit_confirm_password)).getHint().toString());

        type(change, R.id.edit_old_password, "not-my-password");
        type(change, R.id.edit_confirm_password, "changed-1");
        click(change, R.id.btn_submit);
        assertEquals("Old password doesn't match.", alertMessage());

        type(change, R.id.edit_old_password, Store.SEED_PASSWORD);
        click(change, R.id.btn_submit);
        waitForToast("Password changed successfully.");
        // After a successful change the form is cleared.
        assertEquals("", text(change, R.id.edit_new_password));
        assertEquals("changed-1", server.store().account(Store.SEED_EMAIL).password);
    }

    @Test
    public void logOutFromTheProfileEndsTheSessionAndOpensSplash() {
        Activity_Logout logout = start(Activity_Logout.class, next(profile(), R.id.tv_logout));
        click(logout, R.id.tv_yes_please);
        Intent toSplash = next(logout);
        assertEquals(SplashScreen.class.getName(), toSplash.getComponent().getClassName());
        // The default here is true, so the assertion passes only if loginSession was written as
        // false, not merely removed.
        assertFalse(prefs().getBoolean("loginSession", true));
        // The server side of the session is ended too, since the stored authId is cleared.
        assertNull(server.store().account(Store.SEED_EMAIL).authId);
        // SplashScreen is run with the very intent logout started, to check that it now routes to
        // the login screen.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, toSplash).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleAccountPickedLogsInAndCancelIsRefused() {
        LoginActivity login = loginScreen("");
        click(login, R.id.sign_in_button);
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled account picker must leave the user on the login screen with a toast.
        shadowOf(login).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("user must pick account", ShadowToast.getTextOfLatestToast());

        click(login, R.id.sign_in_button);
        picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // The second picker intent is dropped so that next(login) returns the landing screen
        // intent and not the picker.
        shadowOf(login).clearNextStartedActivities();
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "meera@gmail.com"));
        assertEquals(LandingActivityMaterial.class.getName(), next(login).getComponent().getClassName());
        assertEquals("meera@gmail.com", prefs().getString(Utilities.KEY_EMAIL, ""));
        // The server records which provider created the account.
        assertEquals("google", server.store().account("meera@gmail.com").source);
    }

    /**
     * The Facebook SDK runs up to starting its FacebookActivity and hands that activity's answer
     * to the app's callback, also after a refused password; the Graph request for the profile goes
     * to graph.facebook.com, which can't run here, so its callback is driven with the profile it
     * would receive.
     */
    @Test
    public void facebookProfileLogsInAfterARefusedPassword() throws Exception {
        LoginActivity login = loginScreen("");
        type(login, R.id.login_mobilenumber_edt, Store.SEED_EMAIL);
        type(login, R.id.login_edt, "not-my-password");
        click(login, R.id.login_btn);
        // alertMessage also closes the alert, so the Facebook button can be clicked afterwards.
        assertEquals("Invalid password.", alertMessage());
        click(login, R.id.fb_lin);
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // Cleared so that next(login) later returns the landing intent and not the Facebook one.
        shadowOf(login).clearNextStartedActivities();
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, new Intent());
        // This toast text is the evidence that the SDK passed the activity result on to the app's
        // callback.
        assertEquals("Unexpected call to LoginManager.onActivityResult", ShadowToast.getTextOfLatestToast());

        // The FacebookLogin instance is reached through LoginActivity's private field fbl.
        Field field = LoginActivity.class.getDeclaredField("fbl");
        field.setAccessible(true);
        JSONObject profile = new JSONObject().put("id", "10001").put("name", "Kiran Shah").put("email", "kiran@example.com");
        ((FacebookLogin) field.get(login)).onCompleted(profile, null);
        assertEquals(LandingActivityMaterial.class.getName(), next(login).getComponent().getClassName());
        assertEquals("Kiran Shah", prefs().getString(Utilities.KEY_USERNAME, ""));
        assertEquals("facebook", server.store().account("kiran@example.com").source);
    }

    // ---- shared steps ----

    /** From the intent that opens ActivityResetPassword: the OTP sent to the seed's mobile and a new password. */
    static void resetWithOtp(StubServer server, Intent toReset, String password) {
        ActivityResetPassword reset = start(ActivityResetPassword.class, toReset);
        type(reset, R.id.edit_otp, server.lastOtp(Store.SEED_MOBILE));
        type(reset, R.id.edit_new_password, password);
        type(reset, R.id.edit_confirm_password, password);
        click(reset, R.id.btn_submit);
        // alertMessage presses the alert's button and runs the looper, and only after that does
        // the screen finish, which the next line checks.
        assertEquals("Your password has been reset. Please log in with your new password.", alertMessage());
        assertTrue(reset.isFinishing());
        assertEquals(password, server.store().account(Store.SEED_EMAIL).password);
    }

    /** The extras RegistrationActivity hands on. */
    private static Intent details() {
        return new Intent().putExtra("email", EMAIL).putExtra("username", "Ravi Kumar").putExtra("phone", PHONE)
                .putExtra("ref_code", "").putExtra("city_name", "Pune");
    }

    /** The seed logged in, on the landing screen, opens the profile screen. */
    private static ActivityProfile profile() {
        // logIn comes from AppTestCase and logs in the seeded account.
        LandingActivityMaterial landing = start(LandingActivityMaterial.class, logIn());
        return start(ActivityProfile.class, next(landing, R.id.rl_profile));
    }

    /**
     * Every login screen here is built with a refer_code extra, the same way SplashScreen opens
     * it.
     */
    static LoginActivity loginScreen(String referCode) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("refer_code", referCode)).setup().get();
    }

    /** Logs in on the login screen and returns the intent it starts. */
    static Intent logInAs(String user, String password) {
        LoginActivity login = loginScreen("");
        type(login, R.id.login_mobilenumber_edt, user);
        type(login, R.id.login_edt, password);
        click(login, R.id.login_btn);
        return next(login);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Intents built in the tests have no component, so the target class is only checked for
        // intents that a screen started.
        if (intent.getComponent() != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks the view and returns the intent the screen starts. */
    static Intent next(Activity screen, int id) {
        click(screen, id);
        return next(screen);
    }

    static Intent next(Activity screen) {
        // peek does not consume the intent while waiting; get then removes it, so the next call
        // returns the next started screen.
        waitFor("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    static void click(Activity screen, int id) {
        // performClick runs the listener at once, but any server answer comes later on the main
        // looper, which is why callers wait afterwards.
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        // Returns null when the field shows no error.
        return error == null ? null : error.toString();
    }

    static void waitForToast(String text) {
        // Only the most recent toast is compared, so a toast shown earlier under the same text
        // would also match.
        waitFor("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for an alert dialog (not the progress dialog), presses its button and returns its message. */
    static String alertMessage() {
        waitFor("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // isShowing excludes an alert that has already been dismissed.
            return d instanceof AlertDialog && d.isShowing();
        });
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button press, such as the screen finishing, before the
        // caller makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
