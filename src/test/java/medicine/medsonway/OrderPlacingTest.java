/*
 * Drives the order flow under Robolectric: each test logs in through the landing screen, puts a
 * medicine in the local cart database, steps through the cart and prescriptions screens, fills the
 * delivery form and taps place. It then checks the order held by the server's store and the screen
 * started next. Robolectric does not start the next screen itself, so each one is built from the
 * intent the previous screen started, found by started() or waitForStart(), which both consume the
 * application's queue of started activities. The loggedIn field makes deliveryFromCart log in only
 * on its first call in a test, so a second order in the same test reuses that session.
 */
package medicine.medsonway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.ActivityDeliveryDetails;
import medicine.medsonway.main.ActivityOrderPlaced;
import medicine.medsonway.main.ActivityPrescriptions;
import medicine.medsonway.main.Activity_SelectOrderType;
import medicine.medsonway.main.Activity_Update_Address;
import medicine.medsonway.main.CartActivity;
import medicine.medsonway.main.LandingActivityMaterial;
import server.Store;

/**
 * Delivery details and placing an order, from the login and the landing screen (which
 * stores the served pincodes) through the cart or the prescriptions to the order placed screen.
 */
public class OrderPlacingTest extends AppTestCase {

    // ---- jobs ----

    @Test
    public void deliveryDetailsListsChoosesAndAddsAddresses() {
        // open returns only when the list has a row view for each adapter item, so the count and
        // rowText can be read at once; the seed account starts with a single saved address.
        ActivityDeliveryDetails delivery = open(deliveryFromCart());
        ListView list = delivery.findViewById(R.id.address_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rowText(list, 0).contains("12, MG Road"));

        // The add icon switches to the new-address form, showing its fields and hiding the saved
        // list, so the order takes the typed address instead of a listed one.
        delivery.findViewById(R.id.iv_add_address).performClick();
        assertEquals(View.VISIBLE, delivery.findViewById(R.id.rel_address).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        fillPeople(delivery);
        fillAddress(delivery, "560034", "4, Church Street", "Opposite the museum", "Bengaluru", "Karnataka");
        placeAndWait(delivery);
        // The new address is kept after the one already saved, so it sits at index 1, and the
        // order placed with it points at the same line.
        List<Store.Address> saved = server.store().account(Store.SEED_EMAIL).addresses;
        assertEquals(2, saved.size());
        assertEquals("4, Church Street", saved.get(1).line1);
        assertEquals("4, Church Street", lastOrder().address.line1);

        // The next order lists both and is sent to the one tapped.
        ActivityDeliveryDetails again = open(deliveryFromCart());
        ListView both = again.findViewById(R.id.address_listview);
        assertEquals(2, both.getAdapter().getCount());
        // Tapping the second row chooses that saved address; the id check below shows the order
        // reused that record, and the unchanged count of 2 shows nothing new was added.
        both.getChildAt(1).findViewById(R.id.address_rel).performClick();
        fillPeople(again);
        placeAndWait(again);
        assertEquals(saved.get(1).id, lastOrder().address.id);
        assertEquals(2, server.store().account(Store.SEED_EMAIL).addresses.size());
    }

    @Test
    public void cartOrderIsStoredAndOrderPlacedShows() {
        ActivityDeliveryDetails delivery = open(deliveryFromCart());
        fillPeople(delivery);
        Intent placed = placeAndWait(delivery);

        // Only one order exists in this test, so the last entry is the one just placed.
        Store.Order order = lastOrder();
        assertEquals("Crocin 500 Tablet", order.items.get(0).displayName());
        assertEquals(2, order.items.get(0).qty);
        assertEquals("12, MG Road", order.address.line1);
        assertEquals("Asha Rao", order.patient);
        assertEquals("Dr. Mehta", order.doctor);
        assertEquals(Store.SEED_MOBILE, order.phone);
        // This path came from a cart opened with fromRefill false and skipped the prescription,
        // and the stored order has no images and recur false.
        assertTrue(order.images.isEmpty());
        assertFalse(order.recur);
        // Placing the order empties the local cart for the account, which was filled with one line
        // by deliveryFromCart.
        assertEquals(0, sqlite().getCartCount(Store.SEED_EMAIL));

        // The order placed screen is built from the intent the delivery screen started, so the id
        // it shows comes from that intent's extras.
        ActivityOrderPlaced done = Robolectric.buildActivity(ActivityOrderPlaced.class, placed).setup().get();
        assertEquals(order.displayId, ((TextView) done.findViewById(R.id.order_id_tv)).getText().toString());
    }

    @Test
    public void prescriptionOrderIsStoredWithItsPrescription() {
        // The prescription is stored on the server before login, so the prescriptions screen lists
        // it when it loads; the grid wait below expects exactly that one cell.
        Store.Prescription rx = server.store().addPrescription(Store.SEED_EMAIL, "Dr Mehta March", "scan.jpg", new byte[]{1, 2, 3});
        LandingActivityMaterial landing = landing();
        landing.findViewById(R.id.ordernow_tv_top).performClick();
        Activity_SelectOrderType type = Robolectric.buildActivity(Activity_SelectOrderType.class,
                started(Activity_SelectOrderType.class)).setup().get();
        type.findViewById(R.id.have_prescription).performClick();
        ActivityPrescriptions presc = Robolectric.buildActivity(ActivityPrescriptions.class,
                started(ActivityPrescriptions.class)).setup().get();
        GridView grid = presc.findViewById(R.id.gridview);
        waitFor("the prescriptions", () -> grid.getChildCount() == 1);
        // Tapping the picture selects it; next then starts the delivery screen, and the order's
        // images list carries the prescription's name.
        grid.getChildAt(0).findViewById(R.id.img_prescription).performClick();
        presc.findViewById(R.id.next_rel_del).performClick();
        Intent toDelivery = waitForStart(ActivityDeliveryDetails.class);

        ActivityDeliveryDetails delivery = open(toDelivery);
        fillPeople(delivery);
        Intent placed = placeAndWait(delivery);
        Store.Order order = lastOrder();
        assertEquals(List.of(rx.name), order.images);
        assertTrue(order.items.isEmpty());

        ActivityOrderPlaced done = Robolectric.buildActivity(ActivityOrderPlaced.class, placed).setup().get();
        // For an order made only from a prescription the order id view is hidden rather than
        // filled.
        assertEquals(View.GONE, done.findViewById(R.id.order_id_tv).getVisibility());
    }

    @Test
    public void orderPlacedTakesReviewAndFeedbackThenGoesHome() {
        ActivityDeliveryDetails delivery = open(deliveryFromCart());
        fillPeople(delivery);
        Intent placed = placeAndWait(delivery);
        String displayId = lastOrder().displayId;

        // Each of the three order placed screens below is built fresh from the same intent, so
        // each button is tried on a new screen.
        ActivityOrderPlaced back = Robolectric.buildActivity(ActivityOrderPlaced.class, placed).setup().get();
        back.findViewById(R.id.search_meds_back_icon).performClick();
        Intent home = started(LandingActivityMaterial.class);
        // Going back starts the landing screen with FLAG_ACTIVITY_CLEAR_TASK set, checked by
        // masking the flags.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        ActivityOrderPlaced liked = Robolectric.buildActivity(ActivityOrderPlaced.class, placed).setup().get();
        liked.findViewById(R.id.rl_like_us).performClick();
        waitForStart(LandingActivityMaterial.class);
        // The like button records LIKE on the order found by displayId and then returns to the
        // landing screen.
        assertEquals("LIKE", server.store().order(displayId).review);

        ActivityOrderPlaced disliked = Robolectric.buildActivity(ActivityOrderPlaced.class, placed).setup().get();
        disliked.findViewById(R.id.rl_Not_Easy).performClick();
        // The not easy button shows the dislike popup at once, while DISLIKE is sent in the
        // background, which is why it is waited for rather than asserted.
        assertEquals(View.VISIBLE, disliked.findViewById(R.id.btn_dislike_popup).getVisibility());
        waitFor("the dislike", () -> "DISLIKE".equals(server.store().order(displayId).review));
        // With the feedback box empty, send only shows a toast; the text is filled and send is
        // tapped again.
        disliked.findViewById(R.id.tv_send).performClick();
        assertEquals("Please Enter Feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) disliked.findViewById(R.id.et_feedback)).setText("The delivery came late.");
        disliked.findViewById(R.id.tv_send).performClick();
        // The thanks dialog appears after the feedback is stored; its positive button then returns
        // to the landing screen.
        waitFor("the thanks", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The delivery came late.", server.store().feedback().get(0).message);
        assertEquals(Store.SEED_EMAIL, server.store().feedback().get(0).email);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(LandingActivityMaterial.class);
    }

    // ---- rules ----

    /** The saved-address choice checks only the people; the new-address form checks each field in turn and the pincode against the stored ones. */
    @Test
    public void deliveryFormRefusesEmptyFieldsAndUnservedPincode() {
        // Form errors appear as the hint of the failing field, so each check reads a hint rather
        // than a toast.
        ActivityDeliveryDetails delivery = open(deliveryFromCart());
        View place = delivery.findViewById(R.id.btn_confirm_order);
        EditText patient = delivery.findViewById(R.id.et_patientname), mobile = delivery.findViewById(R.id.et_patientmobileno);
        EditText doctor = delivery.findViewById(R.id.et_doctorname), pin = delivery.findViewById(R.id.et_delivery_address);
        // With the saved address chosen by default, only the patient name is given, so the doctor
        // check is the one that fails.
        patient.setText("Asha Rao");
        place.performClick();
        assertEquals("Please enter doctor name", doctor.getHint().toString());

        // On the new-address form the checks run in order, patient, mobile, pincode, then the
        // address fields, and the first failure stops the rest, so each step fills one more field.
        delivery.findViewById(R.id.iv_add_address).performClick();
        patient.setText("");
        doctor.setText("Dr. Mehta");
        place.performClick();
        assertEquals("Please enter patient name", patient.getHint().toString());
        patient.setText("Asha Rao");
        // Five digits is refused as a mobile number and the field is cleared, which lets its hint
        // show.
        mobile.setText("98765");
        place.performClick();
        assertEquals("Please enter valid mobile no", mobile.getHint().toString());
        assertEquals("", mobile.getText().toString());
        mobile.setText(Store.SEED_MOBILE);
        place.performClick();
        assertEquals("Enter pincode", pin.getHint().toString());
        // 400001 is not among the pincodes stored by landing(), so the pincode check fails first
        // even though state is also empty, and the field is cleared.
        fillAddress(delivery, "400001", "4, Church Street", "Opposite the museum", "Bengaluru", "");
        place.performClick();
        assertEquals("We cannot deliver here", pin.getHint().toString());
        assertEquals("", pin.getText().toString());
        // 560034 is served (the first test placed an order there), so the check moves on to the
        // empty state field.
        pin.setText("560034");
        place.performClick();
        assertEquals("Enter state", ((EditText) delivery.findViewById(R.id.et_state)).getHint().toString());

        ((EditText) delivery.findViewById(R.id.et_state)).setText("Karnataka");
        placeAndWait(delivery);
        // After all the refused taps, only the final one placed an order.
        assertEquals(1, server.store().orders(Store.SEED_EMAIL).size());
    }

    /** With the saved addresses not fetched, placing the order asks for an address. */
    @Test
    public void deliveryWithoutAListedAddressAsksForOne() {
        // The delivery intent is made while the URL still points at the working server, because
        // deliveryFromCart logs in through it.
        Intent toDelivery = deliveryFromCart();
        // With the base URL moved under missing/, the screen's address request fails and it shows
        // its error dialog, found by its descTv view, leaving no address to choose.
        Utilities.URL = server.url() + "missing/";
        ActivityDeliveryDetails delivery = Robolectric.buildActivity(ActivityDeliveryDetails.class, toDelivery).setup().get();
        waitFor("the server error dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.descTv) != null);
        fillPeople(delivery);
        delivery.findViewById(R.id.btn_confirm_order).performClick();
        // The toast text ends with a space, as the screen writes it.
        assertEquals("Please select address ", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A saved address is edited on Activity_Update_Address, which reopens the delivery screen; the
     * pincode of a saved address is checked only by the stand-in, whose refusal is shown.
     */
    @Test
    public void editedAddressReachesStandInWhichRefusesItsPincode() {
        ActivityDeliveryDetails delivery = open(deliveryFromCart());
        ListView list = delivery.findViewById(R.id.address_listview);
        // The edit icon finishes the delivery screen and starts Activity_Update_Address with the
        // chosen address.
        list.getChildAt(0).findViewById(R.id.img_edit_address).performClick();
        assertTrue(delivery.isFinishing());
        Activity_Update_Address edit = Robolectric.buildActivity(Activity_Update_Address.class,
                started(Activity_Update_Address.class)).setup().get();
        EditText pin = edit.findViewById(R.id.update_address_pincode_edt);
        // The edit form opens filled with the saved pincode.
        assertEquals("560001", pin.getText().toString());
        // The update screen saves a pincode that the delivery form would refuse, so the server is
        // the one that checks it later.
        pin.setText("400001");
        ((EditText) edit.findViewById(R.id.update_address_landmark_edt)).setText("Near the lake");
        edit.findViewById(R.id.update_address_save_btn).performClick();
        // Saving writes the change to the server and starts the delivery screen again.
        Intent back = waitForStart(ActivityDeliveryDetails.class);
        Store.Address saved = server.store().account(Store.SEED_EMAIL).addresses.get(0);
        assertEquals("400001", saved.pincode);
        assertEquals("Near the lake", saved.landmark);

        ActivityDeliveryDetails again = open(back);
        // The reopened list is fetched again and shows the new landmark.
        assertTrue(rowText(again.findViewById(R.id.address_listview), 0).contains("Near the lake"));
        fillPeople(again);
        // Placing with a saved address sends the pincode to the server, which refuses it; its
        // message is shown as a toast, no order is stored, and the cart keeps its one line.
        again.findViewById(R.id.btn_confirm_order).performClick();
        waitFor("the refusal", () -> "Sorry, we do not deliver to pincode 400001 yet.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().orders(Store.SEED_EMAIL).isEmpty());
        assertEquals(1, sqlite().getCartCount(Store.SEED_EMAIL));
    }

    // ---- helpers ----

    /** Logs in and opens the landing screen until it has stored the pincodes from recurpage. */
    private LandingActivityMaterial landing() {
        // logIn comes from the shared base test and gives the intent for the landing screen.
        LandingActivityMaterial landing = Robolectric.buildActivity(LandingActivityMaterial.class, logIn()).setup().get();
        // Landing fetches the served pincodes into the local table in the background; the delivery
        // form's pincode check reads that table, so the wait must finish first.
        waitFor("the served pincodes", () -> !sqlite().getPincode().isEmpty());
        return landing;
    }

    /**
     * JUnit 4 makes a new test object for each test, so this flag resets per test and each test
     * logs in once.
     */
    private boolean loggedIn;

    /**
     * Puts a catalogue medicine in the cart as the search screen does, opens the cart with the
     * intent the search screen starts, and goes on without a prescription.
     */
    private Intent deliveryFromCart() {
        // The first test calls this twice; the second call skips login but still refills the cart,
        // which the first order emptied.
        if (!loggedIn) {
            landing();
            loggedIn = true;
        }
        // Writes the cart line as the search screen would, with id 101 and quantity 2, the
        // quantity the stored order is checked against.
        sqlite().getCartUpdates("101", "Crocin 500 Tablet", "Crocin", "15 tablets", 2, 1, Store.SEED_EMAIL);
        // The cart is started as the search screen starts it, with fromRefill set to false.
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, new Intent().putExtra("fromRefill", false)).setup().get();
        cart.findViewById(R.id.cart_proceed_btn).performClick();
        ActivityPrescriptions presc = Robolectric.buildActivity(ActivityPrescriptions.class, started(ActivityPrescriptions.class)).setup().get();
        // The no-prescription option goes straight on to the delivery screen.
        presc.findViewById(R.id.rl_no_presc).performClick();
        return started(ActivityDeliveryDetails.class);
    }

    /** Opens the delivery screen and waits for its address list. */
    private static ActivityDeliveryDetails open(Intent intent) {
        ActivityDeliveryDetails delivery = Robolectric.buildActivity(ActivityDeliveryDetails.class, intent).setup().get();
        ListView list = delivery.findViewById(R.id.address_listview);
        // The adapter arrives after the addresses are fetched; matching child count and adapter
        // count means every row is laid out for getChildAt.
        waitFor("the addresses", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return delivery;
    }

    /**
     * The mobile field is left as the screen fills it; the placed order carries the account's seed
     * mobile number.
     */
    private static void fillPeople(ActivityDeliveryDetails delivery) {
        ((EditText) delivery.findViewById(R.id.et_patientname)).setText("Asha Rao");
        ((EditText) delivery.findViewById(R.id.et_doctorname)).setText("Dr. Mehta");
    }

    /**
     * Arguments are in form order: pincode, address line, landmark, city, state; an empty string
     * leaves that field empty for the checks.
     */
    private static void fillAddress(ActivityDeliveryDetails delivery, String pin, String line, String landmark, String city, String state) {
        ((EditText) delivery.findViewById(R.id.et_delivery_address)).setText(pin);
        ((EditText) delivery.findViewById(R.id.et_address_line)).setText(line);
        ((EditText) delivery.findViewById(R.id.et_landmark)).setText(landmark);
        ((EditText) delivery.findViewById(R.id.et_city)).setText(city);
        ((EditText) delivery.findViewById(R.id.et_state)).setText(state);
    }

    /** Places the order and returns the intent of the order placed screen. */
    private static Intent placeAndWait(ActivityDeliveryDetails delivery) {
        // The wait covers the server call; it returns the order placed intent, whose extras the
        // tests hand to ActivityOrderPlaced.
        delivery.findViewById(R.id.btn_confirm_order).performClick();
        return waitForStart(ActivityOrderPlaced.class);
    }

    private static String rowText(ListView list, int row) {
        // Needs the row laid out, which open ensures for every row.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_add_desc)).getText().toString();
    }

    private Store.Order lastOrder() {
        List<Store.Order> orders = server.store().orders(Store.SEED_EMAIL);
        // Needs at least one stored order; with none, get(-1) throws.
        return orders.get(orders.size() - 1);
    }

    private static MedsSqlite sqlite() {
        // A new helper on each call opens the app's own database by name and version, so it reads
        // what the screens wrote.
        return new MedsSqlite(RuntimeEnvironment.getApplication(), MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
    }

    /** The next started intent for that screen; others started before it (permission requests) are passed over. */
    static Intent started(Class<?> screen) {
        Intent i;
        // Each intent taken here is removed from the queue, so non-matching ones, such as
        // permission requests, are gone for later calls; null once the queue is empty.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        return null;
    }

    static Intent waitForStart(Class<?> screen) {
        // The one-slot array lets the lambda keep the intent matched on the successful poll, since
        // started() consumes it and cannot be called again.
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (found[0] = started(screen)) != null);
        return found[0];
    }
}
