package medicine.medsonway;

import static medicine.medsonway.AccountTest.error;
import static medicine.medsonway.AccountTest.type;
import static medicine.medsonway.OrderHistoryTest.cart;
import static medicine.medsonway.OrderPlacingTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.ActivityDeliveryDetails;
import medicine.medsonway.main.ActivityPrescriptions;
import medicine.medsonway.main.CartActivity;
import medicine.medsonway.main.LandingActivityMaterial;
import medicine.medsonway.main.PlacedOrder;
import medicine.medsonway.main.SearchMedicineActivity;
import medicine.medsonway.main.ShippingInformation;
import medicine.medsonway.main.UploadPrescription;
import server.Store;

/**
 * The older order screens: UploadPrescription without a prescription opens
 * ShippingInformation, which places the order and shows PlacedOrder.
 */
public class OlderShippingTest extends AppTestCase {

    @Test
    public void shippingPlacesOrderAndShowsPlacedOrder() {
        // A period of "0" with recur "off" is a one-time order.
        ShippingInformation shipping = shipping(new Intent().putExtra("period", "0").putExtra("recur", "off"));
        Intent placed = place(shipping);

        List<Store.Order> orders = server.store().orders(Store.SEED_EMAIL);
        assertEquals(1, orders.size());
        Store.Order order = orders.get(0);
        assertEquals("Dolo 650 Tablet", order.items.get(0).displayName());
        // Two increments and one add on the search screen give this quantity of 3.
        assertEquals(3, order.items.get(0).qty);
        assertEquals("12, MG Road", order.address.line1);
        assertEquals("Asha Rao", order.patient);
        assertEquals("Dr. Mehta", order.doctor);
        assertEquals(Store.SEED_MOBILE, order.phone);
        assertFalse(order.recur);
        // Placing the order empties the local cart.
        assertEquals(0, cart().getCartCount(Store.SEED_EMAIL));

        PlacedOrder done = Robolectric.buildActivity(PlacedOrder.class, placed).setup().get();
        // PlacedOrder, built from the intent ShippingInformation started, shows the order's
        // display id.
        assertEquals(order.displayId, ((TextView) done.findViewById(R.id.placeorder_oid)).getText().toString());
    }

    /**
     * Recurring-order choice: with the extras RecurOrderActivity gives ("recur" on, a period and a
     * first date) the stand-in also starts a recurring order; the newer delivery screen, opened to
     * edit it (as ActivityRecurOrderDetails opens the cart), updates it instead of placing one.
     */
    @Test
    public void recurringChoiceStartsARecurringOrderWhichTheNewerScreenEdits() {
        // The next date is the date part of this extra: "2031-03-05 10:30:00" gives 2031-03-05.
        ShippingInformation shipping = shipping(new Intent().putExtra("date", "2031-03-05 10:30:00")
                .putExtra("period", "30").putExtra("recur", "on"));
        Intent placed = place(shipping);

        List<Store.Order> orders = server.store().orders(Store.SEED_EMAIL);
        // The placed order comes first and the recurring one second.
        assertEquals(2, orders.size());
        Store.Order recur = orders.get(1);
        assertTrue(recur.recur);
        assertEquals(30, recur.period);
        assertEquals(LocalDate.of(2031, 3, 5), recur.nextDate);
        assertEquals("Dolo 650 Tablet", recur.items.get(0).displayName());

        PlacedOrder done = Robolectric.buildActivity(PlacedOrder.class, placed).setup().get();
        assertEquals(orders.get(0).displayId, ((TextView) done.findViewById(R.id.placeorder_oid)).getText().toString());
        // The delivery date shows as "Mar 05, 2031".
        assertTrue(((TextView) done.findViewById(R.id.deliverydate)).getText().toString().contains("Mar 05, 2031"));

        MedsSqlite cart = cart();
        // A different medicine goes into the emptied cart so the edit can be seen replacing the
        // items.
        cart.getCartUpdates("201", "Cetzine 10 Tablet", "Cetzine", "10 tablets", 1, 1, Store.SEED_EMAIL);
        // With these extras the newer delivery screen updates order recur.id instead of placing a
        // new order, so the count stays at 2.
        confirmFromCart(new Intent().putExtra("recur_order_id", recur.id)
                .putExtra("fromRefill", true).putExtra("edit_recur_order", true), "Cetzine 10 Tablet");
        Intent home = waitForStart(LandingActivityMaterial.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Store.Order edited = server.store().order(recur.id);
        assertEquals("Cetzine 10 Tablet", edited.items.get(0).displayName());
        assertEquals("Ravi Rao", edited.patient);
        assertEquals(30, edited.period);
        // Editing replaces the items and patient but keeps the period and next date.
        assertEquals(LocalDate.of(2031, 3, 5), edited.nextDate);
        assertEquals(2, server.store().orders(Store.SEED_EMAIL).size());
        assertEquals(0, cart.getCartCount(Store.SEED_EMAIL));
    }

    /** A new address is refused for a pincode that the landing screen did not store as served. */
    @Test
    public void aNewAddressNeedsAServedPincode() {
        ShippingInformation shipping = shipping(new Intent().putExtra("period", "0").putExtra("recur", "off"));
        shipping.findViewById(R.id.rb_new_address).performClick();
        fillNewAddress(shipping, "110001");
        shipping.findViewById(R.id.placeOrderRL).performClick();
        // The refused pincode stops the order with a field error before any request.
        assertEquals("We cannot deliver here", error(shipping, R.id.pincodeEDT));

        type(shipping, R.id.pincodeEDT, "560001");
        shipping.findViewById(R.id.placeOrderRL).performClick();
        // 560001 is the saved address's pincode, so the landing screen stored it as served.
        waitForStart(PlacedOrder.class);
        Store.Order order = server.store().orders(Store.SEED_EMAIL).get(0);
        assertEquals("4, Residency Road", order.address.line1);
        assertEquals("560001", order.address.pincode);
    }

    /**
     * The saved addresses fail to load, so the screen stays on its new-address form: an order that
     * cannot reach the server says so, and the form's address is ordered once it can.
     */
    @Test
    public void theNewAddressFormOrdersWhenTheSavedAddressesFailToLoad() {
        // This first screen only supplies the intent. The second one opens after the address URL
        // is pointed at a path the server does not have.
        Intent toShipping = shipping(new Intent().putExtra("period", "0").putExtra("recur", "off")).getIntent();
        Utilities.URL = server.url() + "missing/";
        ShippingInformation shipping = Robolectric.buildActivity(ShippingInformation.class, toShipping).setup().get();
        // Waits for the dialog's body view, not just for a dialog to exist.
        waitFor("the server error dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.descTv) != null);
        fillNewAddress(shipping, "560001");
        // Nothing listens at this address, so placing the order fails without reaching the server.
        Utilities.URL = "http://127.0.0.1:1/";
        shipping.findViewById(R.id.placeOrderRL).performClick();
        waitFor("the failure", () -> "Something went wrong..Retry..".equals(ShadowToast.getTextOfLatestToast()));

        Utilities.URL = server.url();
        // The same filled form places the order once the URL is restored, with no retyping.
        shipping.findViewById(R.id.placeOrderRL).performClick();
        waitForStart(PlacedOrder.class);
        assertEquals("4, Residency Road", server.store().orders(Store.SEED_EMAIL).get(0).address.line1);
    }

    /**
     * Logs in and sees the landing screen, adds a medicine with the older search screen, and opens
     * UploadPrescription with the given extras (those of SelectOrderTypeActivity or
     * RecurOrderActivity); "no prescription required" opens ShippingInformation.
     */
    private ShippingInformation shipping(Intent toUpload) {
        ProfileTest.landing();
        SearchMedicineActivity search = OlderSearchTest.searchScreen();
        View dolo = SearchCartTest.row(OlderSearchTest.search(search, "dolo"), 0);
        // Two increments before one add put quantity 3 in the order.
        dolo.findViewById(R.id.select_quantity_inc).performClick();
        dolo.findViewById(R.id.select_quantity_inc).performClick();
        dolo.findViewById(R.id.list_item_search_add_medi).performClick();
        toUpload.setClass(RuntimeEnvironment.getApplication(), UploadPrescription.class);
        UploadPrescription upload = Robolectric.buildActivity(UploadPrescription.class, toUpload).setup().get();
        // This option opens ShippingInformation, whose intent is taken from the started
        // activities.
        upload.findViewById(R.id.my_prescription).performClick();
        ShippingInformation shipping = Robolectric.buildActivity(ShippingInformation.class,
                OrderPlacingTest.started(ShippingInformation.class)).setup().get();
        ListView list = shipping.findViewById(R.id.addlist);
        // The seed account has exactly one saved address, so one row marks the end of the load.
        waitFor("the addresses", () -> list.getAdapter() != null && list.getChildCount() == 1);
        return shipping;
    }

    /** Fills the new-address form with the patient, the doctor and an address at this pincode. */
    private static void fillNewAddress(ShippingInformation shipping, String pincode) {
        type(shipping, R.id.nameEDT, "Asha Rao");
        type(shipping, R.id.doctorNameEDT, "Dr. Mehta");
        type(shipping, R.id.pincodeEDT, pincode);
        type(shipping, R.id.addressEDT, "4, Residency Road");
        type(shipping, R.id.mobileEDT, Store.SEED_MOBILE);
        type(shipping, R.id.cityEDT, "Bengaluru");
        type(shipping, R.id.stateEDT, "Karnataka");
    }

    /** Fills the patient and doctor of the first (chosen) saved address and places the order. */
    private static Intent place(ShippingInformation shipping) {
        ((EditText) shipping.findViewById(R.id.profile_name)).setText("Asha Rao");
        ((EditText) shipping.findViewById(R.id.profile_doctor)).setText("Dr. Mehta");
        // The first saved address is already chosen, so only the patient and doctor need filling.
        shipping.findViewById(R.id.placeOrderRL).performClick();
        return waitForStart(PlacedOrder.class);
    }

    /**
     * Opens the cart with the intent a screen started, checks that it shows these medicines, goes
     * on without a prescription and confirms the delivery to the first saved address.
     */
    static void confirmFromCart(Intent toCart, String... shown) {
        CartActivity cartScreen = Robolectric.buildActivity(CartActivity.class, toCart).setup().get();
        assertEquals(List.of(shown), SearchCartTest.texts(cartScreen.findViewById(R.id.cart_list), R.id.cart_item_name));
        cartScreen.findViewById(R.id.cart_proceed_btn).performClick();
        ActivityPrescriptions presc = Robolectric.buildActivity(ActivityPrescriptions.class,
                OrderPlacingTest.started(ActivityPrescriptions.class)).setup().get();
        presc.findViewById(R.id.rl_no_presc).performClick();
        ActivityDeliveryDetails delivery = Robolectric.buildActivity(ActivityDeliveryDetails.class,
                OrderPlacingTest.started(ActivityDeliveryDetails.class)).setup().get();
        ListView list = delivery.findViewById(R.id.address_listview);
        // Waits for the seed account's single saved address before confirming.
        waitFor("the addresses", () -> list.getChildCount() == 1);
        ((EditText) delivery.findViewById(R.id.et_patientname)).setText("Ravi Rao");
        ((EditText) delivery.findViewById(R.id.et_doctorname)).setText("Dr. Iyer");
        delivery.findViewById(R.id.btn_confirm_order).performClick();
    }

}
