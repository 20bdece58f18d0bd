/*
 * Drives the profile-related screens in Robolectric against a test server whose store is seeded
 * with one account. Each test logs in through LoginActivity and builds the landing screen from the
 * intent the login started. It then clicks through, building each following screen from the intent
 * its predecessor recorded. Assertions compare the text on screen with values read back from the
 * server's store or the shared preferences, and compare started intents with the expected screens,
 * actions and extras. Some tests change the store before or during a screen's life to reach
 * refusal paths, such as a blank admin phone or a deleted address.
 */
package medicine.medsonway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.ActivityDeliveryDetails;
import medicine.medsonway.main.ActivityInviteFriends;
import medicine.medsonway.main.ActivityOrderHistory;
import medicine.medsonway.main.ActivityProfile;
import medicine.medsonway.main.ActivityReadMore;
import medicine.medsonway.main.Activity_Change_Password;
import medicine.medsonway.main.Activity_Contact_Us;
import medicine.medsonway.main.Activity_Logout;
import medicine.medsonway.main.Activity_Update_Address;
import medicine.medsonway.main.LandingActivityMaterial;
import medicine.medsonway.main.LoginActivity;
import server.Store;

/**
 * The newer profile screens, each reached from the landing screen as the app reaches it: the
 * profile and its links, editing a saved address, contact us, invite friends and read more.
 */
public class ProfileTest extends AppTestCase {

    /** Logs in (with the seeded mobile number) and opens the landing screen until its answer is stored. */
    static LandingActivityMaterial landing() {
        // setup() takes the activity through create, start and resume, so the input fields exist
        // before they are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("refer_code", "")).setup().get();
        ((EditText) login.findViewById(R.id.login_mobilenumber_edt)).setText(Store.SEED_MOBILE);
        ((EditText) login.findViewById(R.id.login_edt)).setText(Store.SEED_PASSWORD);
        // The click only sends the request; the next activity is started once the answer arrives.
        // The wait peeks, which leaves the intent queued, and the following line takes it with
        // getNextStartedActivity.
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        LandingActivityMaterial landing = Robolectric.buildActivity(LandingActivityMaterial.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The referral message lands in the preferences only when the landing screen's own request
        // answers. The invite test reads that message, so returning earlier could leave it absent.
        waitFor("the landing page", () -> prefs().contains(Utilities.REFER_MSG));
        return landing;
    }

    /** Builds the screen that `from` started last, after checking that it is of that type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be built from it only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names first makes a click that opened the wrong screen fail here, before
        // any setup runs.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        // Searches from the decor view, so the view-based overload serves both whole screens and
        // list rows.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        // The cast accepts EditText as well, since it extends TextView, so input fields are read
        // the same way.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Clicks a view and returns the class of the screen it started. */
    private static String opens(Activity a, int id) {
        a.findViewById(id).performClick();
        // Consumes the started intent, so consecutive calls each see the screen their own click
        // opened rather than an earlier one.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void install(String packageName) {
        // Only the package name is set. Registering it with the shadow package manager makes
        // lookups for that package succeed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private ActivityProfile profile() {
        LandingActivityMaterial landing = landing();
        landing.findViewById(R.id.rl_profile).performClick();
        // The profile screen is built from the intent the landing screen's profile tile started.
        return next(landing, ActivityProfile.class);
    }

    @Test
    public void profileShowsTheAccountAndItsLinksOpenTheirScreens() {
        ActivityProfile profile = profile();
        assertEquals(Store.SEED_NAME, text(profile, R.id.tv_name));
        assertEquals(Store.SEED_EMAIL, text(profile, R.id.tv_email_address));
        assertEquals(Store.SEED_MOBILE, text(profile, R.id.tv_mob_number));
        // The balance is expected after the rupee sign and one space.
        assertEquals("\u20B9 " + Store.SEED_BALANCE, text(profile, R.id.tv_user_balance));
        assertTrue(profile.findViewById(R.id.tv_name).isShown());
        // The view with id profile_activity_legacy must stay hidden while the account fields show.
        assertFalse(profile.findViewById(R.id.profile_activity_legacy).isShown());

        // Each opens call consumes its intent, so these six assertions check six separate clicks
        // in order; the dashboard link returns to the landing screen.
        assertEquals(ActivityOrderHistory.class.getName(), opens(profile, R.id.rl_order_history));
        assertEquals(Activity_Change_Password.class.getName(), opens(profile, R.id.tv_change_password));
        assertEquals(Activity_Contact_Us.class.getName(), opens(profile, R.id.tv_contact_us));
        assertEquals(Activity_Logout.class.getName(), opens(profile, R.id.tv_logout));
        assertEquals(ActivityInviteFriends.class.getName(), opens(profile, R.id.tv_invite_friend));
        assertEquals(LandingActivityMaterial.class.getName(), opens(profile, R.id.rl_dashboard));
    }

    /** The delivery screen, once its saved addresses are listed. */
    private ActivityDeliveryDetails delivery(Intent intent) {
        ActivityDeliveryDetails delivery = Robolectric.buildActivity(ActivityDeliveryDetails.class, intent).setup().get();
        ListView list = delivery.findViewById(R.id.address_listview);
        // The addresses load asynchronously. A non-null adapter alone is not enough, because rows
        // must exist before a row's edit icon can be clicked.
        waitFor("the saved addresses", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return delivery;
    }

    /** Opens the delivery screen as the prescriptions screen does and taps the first address's edit icon. */
    private Activity_Update_Address editFirstAddress() {
        // Called for the login only; the landing screen it returns is not used.
        landing();
        // These extras match the ones the prescriptions screen sends: not a refill, and coming
        // from prescriptions to shipping.
        ActivityDeliveryDetails delivery = delivery(new Intent(RuntimeEnvironment.getApplication(), ActivityDeliveryDetails.class)
                .putExtra("fromRefill", false).putExtra("PresToShiping", true));
        ListView list = delivery.findViewById(R.id.address_listview);
        list.getChildAt(0).findViewById(R.id.img_edit_address).performClick();
        // Tapping edit finishes the delivery screen as well as starting the editor.
        assertTrue(delivery.isFinishing());
        return next(delivery, Activity_Update_Address.class);
    }

    @Test
    public void aSavedAddressIsEditedAndTheDeliveryScreenListsTheChange() {
        Activity_Update_Address edit = editFirstAddress();
        // The first stored address is what the editor must prefill, field by field.
        Store.Address saved = server.store().account(Store.SEED_EMAIL).addresses.get(0);
        assertEquals(saved.pincode, text(edit, R.id.update_address_pincode_edt));
        assertEquals(saved.line1, text(edit, R.id.update_address_line_edt));
        assertEquals(saved.landmark, text(edit, R.id.update_address_landmark_edt));
        assertEquals(saved.phone, text(edit, R.id.update_address_phone_edt));

        type(edit, R.id.update_address_line_edt, "7, Brigade Road");
        type(edit, R.id.update_address_landmark_edt, "Opposite the church");
        edit.findViewById(R.id.update_address_save_btn).performClick();
        // The editor starts its next screen only after the server accepts the save, so the store
        // can be read once this wait passes.
        waitFor("the saved address", () -> shadowOf(edit).peekNextStartedActivity() != null);
        saved = server.store().account(Store.SEED_EMAIL).addresses.get(0);
        assertEquals("7, Brigade Road", saved.line1);
        assertEquals("Opposite the church", saved.landmark);
        // Still one address, so the save replaced the entry in place rather than adding one.
        assertEquals(1, server.store().account(Store.SEED_EMAIL).addresses.size());
        assertEquals(" Address updated successfully.", ShadowToast.getTextOfLatestToast());

        Intent back = shadowOf(edit).getNextStartedActivity();
        // The flag comes back on the return intent, so the rebuilt delivery screen stays in the
        // same flow.
        assertTrue(back.getBooleanExtra("PresToShiping", false));
        ActivityDeliveryDetails delivery = delivery(back);
        ListView list = delivery.findViewById(R.id.address_listview);
        // The first row's tv_address_one shows the new landmark, so the list was reloaded from the
        // server.
        assertEquals("Opposite the church", text(list.getChildAt(0), R.id.tv_address_one));
    }

    @Test
    public void theAddressEditorRefusesEmptyOrShortFieldsAndShowsTheServersRefusal() {
        Activity_Update_Address edit = editFirstAddress();
        Store.Address saved = server.store().account(Store.SEED_EMAIL).addresses.get(0);
        EditText pin = edit.findViewById(R.id.update_address_pincode_edt);
        EditText city = edit.findViewById(R.id.update_address_city_edt);
        EditText phone = edit.findViewById(R.id.update_address_phone_edt);

        // The invalid fields are fixed one at a time: a four-digit pincode, then a blank city,
        // then a five-digit phone. Each save reports only the field the validation stops at.
        type(edit, R.id.update_address_pincode_edt, "5600");
        edit.findViewById(R.id.update_address_save_btn).performClick();
        assertEquals("Pin Code should be 6 digit", pin.getError().toString());
        type(edit, R.id.update_address_pincode_edt, "560034");
        type(edit, R.id.update_address_city_edt, "");
        edit.findViewById(R.id.update_address_save_btn).performClick();
        assertEquals("Please enter city", city.getError().toString());
        type(edit, R.id.update_address_city_edt, "Bengaluru");
        type(edit, R.id.update_address_phone_edt, "98765");
        edit.findViewById(R.id.update_address_save_btn).performClick();
        assertEquals("Mobile number should be 10 digit", phone.getError().toString());
        // Lets any posted main-thread work run before checking that the stored pincode is still
        // 560001, so none of the refused saves reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("560001", saved.pincode);
        assertNull(shadowOf(edit).getNextStartedActivity());

        // the address was deleted meanwhile: the server's refusal shows and the screen stays
        synchronized (server.store()) {
            server.store().account(Store.SEED_EMAIL).addresses.clear();
        }
        type(edit, R.id.update_address_phone_edt, Store.SEED_MOBILE);
        edit.findViewById(R.id.update_address_save_btn).performClick();
        // The refusal arrives asynchronously as a toast; afterwards no screen is started and the
        // editor stays open.
        waitFor("the refusal", () -> " Address not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertFalse(edit.isFinishing());
    }

    private Activity_Contact_Us contactUs() {
        ActivityProfile profile = profile();
        profile.findViewById(R.id.tv_contact_us).performClick();
        return next(profile, Activity_Contact_Us.class);
    }

    @Test
    public void contactUsShowsTheAdminsPhoneAndEmailAndItsButtonsCallAndMail() {
        // The contact details are set before the screen opens, because the screen fetches them
        // when it starts.
        server.store().setAdminContact("08012345678", "help@pharmacy-app.example");
        Activity_Contact_Us contact = contactUs();
        // The wait watches the email, since the phone field in the blank-phone test never fills.
        waitFor("the admin details", () -> text(contact, R.id.tv_email).length() > 0);
        assertEquals("08012345678", text(contact, R.id.tv_mobile_no));
        assertEquals("help@pharmacy-app.example", text(contact, R.id.tv_email));

        contact.findViewById(R.id.rel_call).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the configured number as a tel URI.
        assertEquals("tel:08012345678", dial.getData().toString());

        contact.findViewById(R.id.rel_mail).performClick();
        // The mail tap starts an intent that wraps the real mail intent under EXTRA_INTENT, as a
        // chooser does, so the inner intent is unwrapped before checking.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("help@pharmacy-app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void contactUsKeepsAButtonIdleWhileItsDetailIsBlank() {
        server.store().setAdminContact("", "help@pharmacy-app.example");
        Activity_Contact_Us contact = contactUs();
        waitFor("the admin details", () -> text(contact, R.id.tv_email).length() > 0);
        assertEquals("", text(contact, R.id.tv_mobile_no));
        // With a blank phone the call button starts nothing.
        contact.findViewById(R.id.rel_call).performClick();
        assertNull(shadowOf(contact).getNextStartedActivity());
    }

    /** The text a share button sends. */
    static String shared(Activity a, int button) {
        a.findViewById(button).performClick();
        // Consumes the started intent and returns only its text; the MIME type is checked
        // separately below.
        return shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void eachShareButtonSendsTheReferralMessageWithTheUsersCode() {
        ActivityProfile profile = profile();
        profile.findViewById(R.id.tv_invite_friend).performClick();
        ActivityInviteFriends invite = next(profile, ActivityInviteFriends.class);
        String code = Store.SEED_REFERRAL_CODE;
        assertEquals(code, text(invite, R.id.refer_code));
        // The referral amount is shown as the plain number from the store.
        assertEquals(String.valueOf(Store.REFERRAL_AMOUNT), text(invite, R.id.referral_amount));

        String message = prefs().getString(Utilities.REFER_MSG, "");
        // The stored message must contain the MOW# marker; otherwise the replace below would leave
        // it unchanged and prove nothing.
        assertTrue(message.contains("MOW#"));
        // Expected text: the marker replaced by the user's code, then the referral link for that
        // code appended with no separator.
        String expected = message.replace("MOW#", code) + "http://www.pharmacy-app.example/referralcode.php?referrer=" + code;
        // Registering these two packages makes their buttons share instead of showing the
        // not-installed toast.
        install("com.whatsapp");
        install("com.twitter.android");
        assertEquals(expected, shared(invite, R.id.share));
        assertEquals(expected, shared(invite, R.id.whatsappshare));
        assertEquals(expected, shared(invite, R.id.twittershare));
        // Shares again only to read the type, because shared() returns just the text.
        invite.findViewById(R.id.share).performClick();
        assertEquals("text/plain", shadowOf(invite).getNextStartedActivity().getType());

        // without the app a button only says so
        invite.findViewById(R.id.fbshare).performClick();
        assertNull(shadowOf(invite).getNextStartedActivity());
        // The toast text starts with a space, exactly as shown.
        assertEquals(" App is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        // with the app but no text share in it, Facebook's sharer page gets the link
        install("com.facebook.katana");
        invite.findViewById(R.id.fbshare).performClick();
        Uri sharer = shadowOf(invite).getNextStartedActivity().getData();
        assertEquals("www.facebook.com", sharer.getHost());
        // The sharer URL's u query parameter carries the same referral link as the text shares.
        assertEquals("http://www.pharmacy-app.example/referralcode.php?referrer=" + code, sharer.getQueryParameter("u"));
    }

    @Test
    public void readMoreShowsTheFoundersWholeMessage() {
        String story = "We began in 2015 with one shop.\n\nToday we deliver across the city, and every order is checked by a pharmacist.";
        // The story is stored before login, so the landing screen's answer carries it; the blank
        // line inside must survive to the read-more screen.
        server.store().setFounderStory(story);
        LandingActivityMaterial landing = landing();
        landing.findViewById(R.id.read_more).performClick();
        ActivityReadMore readMore = next(landing, ActivityReadMore.class);
        assertEquals(story, text(readMore, R.id.founder_story_tv));
        // The welcome line is built from the seeded name, followed by a comma.
        assertEquals("Welcome " + Store.SEED_NAME + ",", text(readMore, R.id.welcome_tv_user));
    }
}
