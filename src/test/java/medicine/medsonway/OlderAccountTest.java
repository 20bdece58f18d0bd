/*
 * Robolectric tests that drive the older account screens one at a time: forgot password with the
 * OTP reset, the confirmation for an account with no mobile number, change password, logout,
 * phone-number entry and the referral code. Each test starts its activity itself and types and
 * clicks through the AccountTest helpers. It then checks field errors, alerts, toasts, the next
 * started intent or the activity's result, and what server.store() now holds. The tests that need
 * a signed-in account call logIn() before starting their screen. server, prefs(), logIn() and
 * waitFor come from AppTestCase.
 */
package medicine.medsonway;

import static medicine.medsonway.AccountTest.alertMessage;
import static medicine.medsonway.AccountTest.click;
import static medicine.medsonway.AccountTest.error;
import static medicine.medsonway.AccountTest.logInAs;
import static medicine.medsonway.AccountTest.next;
import static medicine.medsonway.AccountTest.resetWithOtp;
import static medicine.medsonway.AccountTest.start;
import static medicine.medsonway.AccountTest.type;
import static medicine.medsonway.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.ActivityPhoneno;
import medicine.medsonway.main.ActivityResetPassword;
import medicine.medsonway.main.AnalyticsApp;
import medicine.medsonway.main.ChangePasswordActivity;
import medicine.medsonway.main.ForgotActivity;
import medicine.medsonway.main.ForgotOk;
import medicine.medsonway.main.LandingActivityMaterial;
import medicine.medsonway.main.LogoutActivity;
import medicine.medsonway.main.ReferActivity;
import medicine.medsonway.main.SplashScreen;
import server.Store;

/**
 * The older account screens. Nothing in the running app starts them (ChangePasswordActivity only
 * from the older ProfileActivity, which nothing starts), so each test starts its screen directly.
 */
public class OlderAccountTest extends AppTestCase {

    @Test
    public void forgotOpensTheOtpResetAndTheNewPasswordLogsIn() {
        // The checks run in order of strictness. An empty submit must give the field error. An
        // unknown address must then give an alert dialog, not a field error.
        ForgotActivity forgot = startForgot();
        click(forgot, R.id.submitBTN);
        assertEquals("Please enter field", error(forgot, R.id.forgotEmailEDT));
        type(forgot, R.id.forgotEmailEDT, "nobody@example.com");
        click(forgot, R.id.submitBTN);
        assertEquals("This email or mobile number is not registered.", alertMessage());

        // A registered address, as the final login proves. The submit now starts
        // ActivityResetPassword, and next(forgot) hands back that intent.
        type(forgot, R.id.forgotEmailEDT, Store.SEED_EMAIL);
        click(forgot, R.id.submitBTN);
        Intent toReset = next(forgot);
        assertEquals(ActivityResetPassword.class.getName(), toReset.getComponent().getClassName());
        // The proof that the reset took effect is the login that follows. With "fresh-pass" it
        // reaches LandingActivityMaterial.
        resetWithOtp(server, toReset, "fresh-pass");
        assertEquals(LandingActivityMaterial.class.getName(), logInAs(Store.SEED_EMAIL, "fresh-pass").getComponent().getClassName());
    }

    @Test
    public void forgotForAnAccountWithoutMobileOpensTheConfirmation() {
        // This account has empty strings in every field but the email and the name, as the test
        // name says, no mobile number. Submitting its email leads to ForgotOk instead of
        // ActivityResetPassword.
        server.store().addAccount("meera@gmail.com", "", "Meera", "");
        ForgotActivity forgot = startForgot();
        type(forgot, R.id.forgotEmailEDT, "meera@gmail.com");
        click(forgot, R.id.submitBTN);
        ForgotOk ok = start(ForgotOk.class, next(forgot));
        // ForgotOk's back button starts ForgotActivity again, so the user can try another address.
        assertEquals(ForgotActivity.class.getName(), next(ok, R.id.backBTN).getComponent().getClassName());
    }

    /** READ_SMS granted first: its request would otherwise be taken for the next screen. */
    private static ForgotActivity startForgot() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        return start(ForgotActivity.class, new Intent());
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongOldThenChangesIt() {
        logIn();
        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent());
        // The layout also holds a btn_submit that stays hidden. The live submit is submitBTN, the
        // one clicked below.
        assertFalse(change.findViewById(R.id.btn_submit).isShown());
        for (int field : new int[] {R.id.oldEDT, R.id.newEDT, R.id.confirmEDT, R.id.submitBTN}) {
            assertTrue(change.findViewById(field).isShown());
        }
        // First try: the old password is right, but new and confirm differ. The mismatch error is
        // asserted at once with no waitFor, so it comes from the screen itself before any request.
        type(change, R.id.oldEDT, Store.SEED_PASSWORD);
        type(change, R.id.newEDT, "changed-1");
        type(change, R.id.confirmEDT, "changed-2");
        click(change, R.id.submitBTN);
        assertEquals("Confirm password doesn't match", error(change, R.id.confirmEDT));

        // New is still "changed-1" and confirm now matches, so only the wrong old password is
        // left. That refusal arrives later, hence the waitFor before the assertion.
        type(change, R.id.oldEDT, "not-my-password");
        type(change, R.id.confirmEDT, "changed-1");
        click(change, R.id.submitBTN);
        waitFor("the refusal", () -> error(change, R.id.oldEDT) != null);
        assertEquals("Old password doesn't match", error(change, R.id.oldEDT));

        // Only the old field is corrected. New and confirm keep "changed-1", so this submit
        // succeeds and the screen finishes.
        type(change, R.id.oldEDT, Store.SEED_PASSWORD);
        click(change, R.id.submitBTN);
        waitForToast("Password changed successfully...!");
        assertTrue(change.isFinishing());
        // The account in the store now holds the new password, so the change reached the server
        // and not just the screen.
        assertEquals("changed-1", server.store().account(Store.SEED_EMAIL).password);
    }

    @Test
    public void logoutNoReturnsToLandingYesEndsTheSessionAndOpensSplash() {
        logIn();
        LogoutActivity logout = start(LogoutActivity.class, new Intent());
        // tv_yes_please stays hidden. yesBTN and noBTN are the two live choices.
        assertFalse(logout.findViewById(R.id.tv_yes_please).isShown());
        assertTrue(logout.findViewById(R.id.yesBTN).isShown() && logout.findViewById(R.id.noBTN).isShown());
        // "No" goes back to LandingActivityMaterial and leaves the session flag true.
        assertEquals(LandingActivityMaterial.class.getName(), next(logout, R.id.noBTN).getComponent().getClassName());
        assertTrue(prefs().getBoolean("loginSession", false));

        // "Yes" opens SplashScreen. The default of true in getBoolean means the check passes only
        // if loginSession is stored as false; merely removing the key would fail it. The email
        // check passes whether the key is removed or set to null.
        assertEquals(SplashScreen.class.getName(), next(logout, R.id.yesBTN).getComponent().getClassName());
        assertFalse(prefs().getBoolean("loginSession", true));
        assertNull(prefs().getString(Utilities.KEY_EMAIL, null));
        // Only the latest recorded hit is inspected. Its "&ea" value must not contain the seed
        // email. If no hit were recorded, get(size - 1) would throw instead of failing the
        // assertion.
        List<Map<String, String>> hits = ((AnalyticsApp) RuntimeEnvironment.getApplication()).getDefaultTracker().getHits();
        assertFalse("the email goes to no tracker", hits.get(hits.size() - 1).get("&ea").contains(Store.SEED_EMAIL));
    }

    @Test
    public void phoneNumberScreenHandsBackTenDigits() {
        ActivityPhoneno phone = start(ActivityPhoneno.class, new Intent());
        // Five digits is too short. The screen shows a toast and stays open, and no result is set.
        type(phone, R.id.enter_mobile_number, "98765");
        click(phone, R.id.btn_submit_mobile);
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());

        // Ten digits passes. The screen finishes with RESULT_OK and hands the number back in the
        // "mobileNO" extra.
        type(phone, R.id.enter_mobile_number, "9123456780");
        click(phone, R.id.btn_submit_mobile);
        assertTrue(phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertEquals("9123456780", shadowOf(phone).getResultIntent().getStringExtra("mobileNO"));
    }

    @Test
    public void referralScreenChecksTheCodeAndHandsItBack() {
        ReferActivity refer = start(ReferActivity.class, new Intent());
        // The first tap on yes_btn only shows refer_txt and relabels the button "Apply". The
        // second tap, with the field still empty, gives the field error.
        click(refer, R.id.yes_btn);
        assertEquals(View.VISIBLE, refer.findViewById(R.id.refer_txt).getVisibility());
        assertEquals("Apply", ((Button) refer.findViewById(R.id.yes_btn)).getText().toString());
        click(refer, R.id.yes_btn);
        assertEquals("Enter Refer Code", error(refer, R.id.refer_txt));

        // An unknown code brings the "expired" toast and clears the field, so the user starts
        // typing again from empty.
        type(refer, R.id.refer_txt, "NOPE123");
        click(refer, R.id.yes_btn);
        waitForToast("Referral code is expired");
        assertEquals("", AccountTest.text(refer, R.id.refer_txt));

        // A valid code finishes the screen with result code 10, not RESULT_OK, and returns the
        // code in "refer_code".
        type(refer, R.id.refer_txt, Store.SEED_REFERRAL_CODE);
        click(refer, R.id.yes_btn);
        waitFor("the referral result", refer::isFinishing);
        assertEquals(10, shadowOf(refer).getResultCode());
        assertEquals(Store.SEED_REFERRAL_CODE, shadowOf(refer).getResultIntent().getStringExtra("refer_code"));

        // Skipping also returns 10, but with an empty "refer_code". The result code alone does not
        // separate applying from skipping; only the extra does.
        ReferActivity skip = start(ReferActivity.class, new Intent());
        click(skip, R.id.no_btn);
        assertEquals(10, shadowOf(skip).getResultCode());
        assertEquals("", shadowOf(skip).getResultIntent().getStringExtra("refer_code"));
    }
}
