/*
 * Drives the older profile, contact and invite screens under Robolectric against the test server's
 * store. It checks what each screen shows and what it writes back to the store. Each test first
 * reaches the landing screen through the shared ProfileTest helpers, then builds the screen under
 * test directly and polls with waitFor until its loaded content appears. After each click, the
 * test reads the next started intent from the activity's shadow or waits for a toast, then asserts
 * on the store's account data.
 */
package medicine.medsonway;

import static medicine.medsonway.ProfileTest.install;
import static medicine.medsonway.ProfileTest.landing;
import static medicine.medsonway.ProfileTest.shared;
import static medicine.medsonway.ProfileTest.text;
import static medicine.medsonway.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import medicine.medsonway.main.ChangePasswordActivity;
import medicine.medsonway.main.ContactUsActivity;
import medicine.medsonway.main.InviteFriendActivity;
import medicine.medsonway.main.LandingActivityMaterial;
import medicine.medsonway.main.ProfileActivity;
import server.Store;

/**
 * The older profile, contact and invite screens. Nothing in the current screens opens
 * ProfileActivity or ContactUsActivity, so they start directly after logging in;
 * InviteFriendActivity starts as PlacedOrder opens it.
 */
public class OlderProfileTest extends AppTestCase {

    /**
     * Logs in, sees the landing screen (which stores the served pincodes) and opens ProfileActivity
     * once its profile and addresses have arrived.
     */
    private static ProfileActivity profile() {
        // The landing screen must come first, because it stores the served pincodes that the
        // address form's pincode check relies on later.
        landing();
        // setup() runs the creation lifecycle through resume, so any loading the screen starts in
        // those callbacks has begun when it returns.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ListView list = profile.findViewById(R.id.addresslist);
        // Requires a non-empty name, an adapter and at least one drawn row, because callers go on
        // to read the name fields and getChildAt(0) directly.
        waitFor("the profile and addresses", () -> text(profile, R.id.profileNameTV).length() > 0
                && list.getAdapter() != null && list.getChildCount() > 0);
        return profile;
    }

    @Test
    public void profileShowsTheAccountItsAddressesAndEditsOne() {
        ProfileActivity profile = profile();
        // All three account fields must match the seeded account's constants in the store.
        assertEquals(Store.SEED_NAME, text(profile, R.id.profileNameTV));
        assertEquals(Store.SEED_MOBILE, text(profile, R.id.profileNumTV));
        assertEquals(Store.SEED_EMAIL, text(profile, R.id.profileEmailTV));
        ListView list = profile.findViewById(R.id.addresslist);
        assertTrue(list.isShown());
        // Row text joins line1, landmark, city, state and pincode with single spaces; after the
        // edit, only the landmark and pincode parts should differ.
        assertEquals("12, MG Road Near Trinity Metro Bengaluru Karnataka 560001",
                text(list.getChildAt(0), R.id.textaddress));
        list.getChildAt(0).performClick();
        // The row's address view is a CheckedTextView; waitFor polls until the tap has left it
        // checked.
        waitFor("the tapped row checked", () -> ((CheckedTextView) list.getChildAt(0).findViewById(R.id.textaddress)).isChecked());

        // With no address open for editing, this button starts ChangePasswordActivity; once an
        // edit form is open, the same button saves the address instead.
        profile.findViewById(R.id.change_save_statusTV).performClick();
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // The edit control fills the form from that row, so addressEDT holds line1 alone and the
        // name field becomes visible.
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        assertEquals("12, MG Road", text(profile, R.id.addressEDT));
        assertTrue(profile.findViewById(R.id.fullnameEDT).isShown());
        type(profile, R.id.landmarkEDT, "Opposite the church");
        type(profile, R.id.pinCodeEDT, "560034");
        profile.findViewById(R.id.change_save_statusTV).performClick();
        // The toast is compared exactly, leading space included, so a reworded message makes this
        // wait time out.
        waitFor("the update", () -> " Address updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the store rather than the list to prove the update reached the server; index 0 is
        // the seeded address that was edited.
        Store.Address saved = server.store().account(Store.SEED_EMAIL).addresses.get(0);
        assertEquals("Opposite the church", saved.landmark);
        assertEquals("560034", saved.pincode);
        // Worked example: "12, MG Road" + "Opposite the church" + "Bengaluru" + "Karnataka" +
        // "560034" gives this text, so the list was refreshed after the update.
        assertEquals("12, MG Road Opposite the church Bengaluru Karnataka 560034",
                text(list.getChildAt(0), R.id.textaddress));
    }

    @Test
    public void profileAddsAnAddress() {
        ProfileActivity profile = profile();
        // an address opened for editing first must stay as it is
        ((ListView) profile.findViewById(R.id.addresslist)).getChildAt(0).findViewById(R.id.edit).performClick();
        // Switching to the new-address form refills the name from the account, not from the
        // address opened for editing just before.
        profile.findViewById(R.id.rbProfileInfo).performClick();
        assertEquals(Store.SEED_NAME, text(profile, R.id.fullnameEDT));
        type(profile, R.id.pinCodeEDT, "560034");
        type(profile, R.id.addressEDT, "4, Residency Road");
        type(profile, R.id.landmarkEDT, "Near the museum");
        type(profile, R.id.cityEDT, "Bengaluru");
        type(profile, R.id.stateEDT, "Karnataka");
        profile.findViewById(R.id.change_save_statusTV).performClick();
        waitFor("the new address", () -> " Address added successfully.".equals(ShadowToast.getTextOfLatestToast()));
        Store.Account account = server.store().account(Store.SEED_EMAIL);
        // The new address is appended after the seeded one, and its phone is the account's mobile
        // even though no phone was typed.
        assertEquals(2, account.addresses.size());
        assertEquals("4, Residency Road", account.addresses.get(1).line1);
        assertEquals(Store.SEED_MOBILE, account.addresses.get(1).phone);
    }

    @Test
    public void profileRefusesAnEmptyFieldAndAPincodeItCannotServe() {
        ProfileActivity profile = profile();
        profile.findViewById(R.id.rbProfileInfo).performClick();
        type(profile, R.id.pinCodeEDT, "560034");
        type(profile, R.id.addressEDT, "4, Residency Road");
        type(profile, R.id.cityEDT, "Bengaluru");
        type(profile, R.id.stateEDT, "Karnataka");
        // The landmark is left empty, so the save stops at the field check and sets this error.
        profile.findViewById(R.id.change_save_statusTV).performClick();
        assertEquals("Please enter landmark", ((EditText) profile.findViewById(R.id.landmarkEDT)).getError().toString());

        type(profile, R.id.landmarkEDT, "Near the museum");
        // All fields are filled now, but 110001 is not among the pincodes the landing screen
        // stored, so the form refuses it.
        type(profile, R.id.pinCodeEDT, "110001");
        profile.findViewById(R.id.change_save_statusTV).performClick();
        assertEquals("We cannot deliver here", ((EditText) profile.findViewById(R.id.pinCodeEDT)).getError().toString());
        // Idling runs anything the clicks posted, so an address saved late would still show up in
        // the count below.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the seeded address remains: neither refused save reached the store.
        assertEquals(1, server.store().account(Store.SEED_EMAIL).addresses.size());
    }

    @Test
    public void contactUsShowsTheAdminsPhoneAndEmailAndItsRowsCallAndMail() {
        // Set before the screen is built, so the contact details it loads are these known values.
        server.store().setAdminContact("08012345678", "help@pharmacy-app.example");
        landing();
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // Only the email is polled for; the phone is asserted right after, so both are expected to
        // be filled together.
        waitFor("the admin details", () -> text(contact, R.id.emailTV).length() > 0);
        assertEquals("08012345678", text(contact, R.id.phoneTV));

        contact.findViewById(R.id.RLPhone).performClick();
        // The phone row starts a dial intent rather than a call, with the number as the data URI's
        // scheme-specific part.
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("08012345678", dial.getData().getSchemeSpecificPart());
        contact.findViewById(R.id.RLEmail).performClick();
        // The email row starts a wrapping intent, as a chooser does, so the SENDTO intent is
        // unwrapped from EXTRA_INTENT before checking.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("help@pharmacy-app.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void inviteFromAPlacedOrderSharesTheMessageWithTheCodeAndLeadsHome() {
        landing();
        // The fromplaced extra is what PlacedOrder passes; with it, the whatsapp button shows and
        // the back control leads home.
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class).putExtra("fromplaced", true))
                .setup().get();
        String code = Store.SEED_REFERRAL_CODE;
        assertEquals(code, text(invite, R.id.referral_code));
        assertTrue(invite.findViewById(R.id.whatsapp).isShown());
        // The expected message is the stored refer_msg with MOW# replaced by the code, followed by
        // the referral link carrying the same code.
        String expected = prefs().getString("refer_msg", "").replace("MOW#", code)
                + "http://www.pharmacy.example/referralcode.php?referrer=" + code;
        // The package is installed before the share intents are read, because a button whose
        // package is absent only shows a toast.
        install("com.whatsapp");
        assertEquals(expected, shared(invite, R.id.share_now));
        assertEquals(expected, shared(invite, R.id.whatsapp));
        invite.findViewById(R.id.share_now).performClick();
        // share_now hands the message to a plain-text share intent.
        assertEquals("text/plain", shadowOf(invite).getNextStartedActivity().getType());
        install("com.facebook.katana");
        // The facebook button opens a web sharer whose u parameter carries only the referral link,
        // not the message.
        invite.findViewById(R.id.facebook).performClick();
        Uri sharer = shadowOf(invite).getNextStartedActivity().getData();
        assertEquals("www.facebook.com", sharer.getHost());
        assertEquals("http://www.pharmacy.example/referralcode.php?referrer=" + code, sharer.getQueryParameter("u"));
        // No package was installed for this button, so nothing starts and the not-installed toast
        // appears instead.
        invite.findViewById(R.id.twitter).performClick();
        assertNull(shadowOf(invite).getNextStartedActivity());
        assertEquals(" App is not currently installed on your phone", ShadowToast.getTextOfLatestToast());

        // From a placed order, the back control returns to LandingActivityMaterial with
        // FLAG_ACTIVITY_CLEAR_TASK, clearing the order screens from the task.
        invite.findViewById(R.id.left_side).performClick();
        Intent home = shadowOf(invite).getNextStartedActivity();
        assertEquals(LandingActivityMaterial.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
