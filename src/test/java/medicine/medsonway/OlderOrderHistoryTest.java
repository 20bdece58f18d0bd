/*
 * Robolectric tests for the older order-history screens: the MyOrderActivity list, ReorderDetails,
 * the recurring-orders tab, RecurOrderDetailActivity and the recurring-order reminder card hosted
 * by Menufragment. Each test first places orders with OrderHistoryTest.placeOrder and logs in. It
 * then builds each screen from the intent the previous one started, so control follows the same
 * path as a user's taps. Loads that complete later are awaited with waitFor, and every outcome is
 * checked both on the views and in server.store(). orderMedicineScreen hosts the fragment,
 * editThroughTheCart runs a recurring order's edit through the cart, and recurList waits for the
 * recurring tab's list.
 */
package medicine.medsonway;

import static medicine.medsonway.OrderHistoryTest.DAY;
import static medicine.medsonway.OrderHistoryTest.placeOrder;
import static medicine.medsonway.OrderHistoryTest.row;
import static medicine.medsonway.OrderHistoryTest.runRefillService;
import static medicine.medsonway.OrderHistoryTest.text;
import static medicine.medsonway.OrderPlacingTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Collections;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;
import medicine.medsonway.businessobjects.NormalOrderItem;
import medicine.medsonway.main.ActivityOrderPlaced;
import medicine.medsonway.main.CartActivity;
import medicine.medsonway.main.LandingActivityMaterial;
import medicine.medsonway.main.Menufragment;
import medicine.medsonway.main.MyOrderActivity;
import medicine.medsonway.main.RecurOrderDetailActivity;
import medicine.medsonway.main.ReorderDetails;
import server.Store;

/**
 * The older history screens. Nothing in the running app shows Menufragment, so a plain activity
 * hosts it in main_frame_layout, the frame its "cancel" fills with OrderMedicineFragment; from
 * there "reorder" opens MyOrderActivity.
 */
public class OlderOrderHistoryTest extends AppTestCase {

    @Test
    public void olderHistoryListsOrdersAndReorderAddsToTheCart() throws Exception {
        logIn();
        // The first order, MW10001, has two products and the second has one. Marking MW10001
        // "COM-DEL" makes its row read "Order Delivered".
        placeOrder("101", 2, "601", 1);
        placeOrder("201", 1);
        server.store().setOrderStatus("MW10001", "COM-DEL");
        Activity host = orderMedicineScreen();
        // The started intent is built into a real MyOrderActivity, so the list loads just as it
        // would after the tap.
        host.findViewById(R.id.reorderLL).performClick();
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = orders.findViewById(R.id.order_list);
        waitFor("the orders", () -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, orders.findViewById(R.id.waited).getVisibility());
        // The newest order comes first. Row 0 is the second order, still "Order Placed", and row 1
        // is the delivered first order with both product names joined by ", ".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Order Placed", text(row(list, 0), R.id.orderStatus));
        // The saved marker is INVISIBLE on a row that is only placed.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.saved).getVisibility());
        View delivered = row(list, 1);
        assertEquals("Order Delivered", text(delivered, R.id.orderStatus));
        assertEquals("Crocin 500 Tablet, Augmentin 625 Duo Tablet", text(delivered, R.id.med_list));

        delivered.performClick();
        ReorderDetails details = Robolectric.buildActivity(ReorderDetails.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        ListView items = details.findViewById(R.id.reorder_listView);
        // The details are loaded once the items list has an adapter. The views checked next are
        // filled by then.
        waitFor("the details", () -> items.getAdapter() != null);
        assertEquals("Order Delivered", text(details, R.id.statusTV));
        assertEquals("Bill Amount\n \u20b9 260", text(details, R.id.bill));
        assertEquals("Patient Name : Asha Rao", text(details, R.id.reorder_patient_name));
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Augmentin 625 Duo Tablet", text(row(items, 1), R.id.productname));
        ListView log = details.findViewById(R.id.order_detail_list);
        // Only the prefix is compared, with two spaces on each side of "at", because the placing
        // time follows it.
        assertTrue(text(row(log, 0), R.id.Ohistory).startsWith("Order placed  at  "));

        // Tapping cll on the second item adds it for reorder, so the counter reads "1". The cart
        // button then starts CartActivity with "reorder" set to true.
        row(items, 1).findViewById(R.id.cll).performClick();
        assertEquals("1", text(details, R.id.countTV_id));
        details.findViewById(R.id.cart).performClick();
        Intent toCart = shadowOf(details).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), toCart.getComponent().getClassName());
        assertTrue(toCart.getBooleanExtra("reorder", false));
        // After confirming through the older shipping flow, the account has a third order (index
        // 2) whose first item is Augmentin. Only the picked item was reordered.
        OlderShippingTest.confirmFromCart(toCart, "Augmentin 625 Duo Tablet");
        waitForStart(ActivityOrderPlaced.class);
        assertEquals("Augmentin 625 Duo Tablet", server.store().orders(Store.SEED_EMAIL).get(2).items.get(0).displayName());
    }

    @Test
    public void olderRecurringListStopsStartsAndDeletes() throws Exception {
        logIn();
        // Two recurring orders, repeating every 30 and every 15 days. The newest, MW10004 on 15
        // days, is row 0, and its next date is today plus 15 in the DAY format.
        placeOrder("401", 1, "30");
        placeOrder("101", 1, "15");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        orders.findViewById(R.id.recur_order).performClick();
        ListView list = recurList(orders);
        View newest = row(list, 0);
        assertEquals("Order ID : MW10004", text(newest, R.id.item_header));
        assertEquals("Repeat 15 days", text(newest, R.id.order_repeat));
        assertEquals(LocalDate.now().plusDays(15).format(DAY), text(newest, R.id.next_date));

        // Off: the stand-in turns it off and the list reopens on the recurring tab.
        newest.findViewById(R.id.off_icon).performClick();
        // Turning it off makes the list start MyOrderActivity again. peekNextStartedActivity polls
        // without consuming, so the intent is still there for getNextStartedActivity below. The
        // store now marks order "4" inactive.
        waitFor("the reopened list", () -> shadowOf(orders).peekNextStartedActivity() != null);
        assertFalse(server.store().order("4").active);
        MyOrderActivity again = Robolectric.buildActivity(MyOrderActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        View stopped = row(recurList(again), 0);
        // In the reopened list the stopped order reads "Order Inactive", and its on_icon switches
        // it back on in the store.
        assertEquals("Order Inactive", text(stopped, R.id.order_repeat));
        stopped.findViewById(R.id.on_icon).performClick();
        waitFor("the reopened list", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertTrue(server.store().order("4").active);

        // The other one's details, then delete.
        row(recurList(again), 1).performClick();
        // Row 1 is the older order, MW10002, on 30 days with Pan 40. The details text has two
        // spaces before "days".
        RecurOrderDetailActivity details = Robolectric.buildActivity(RecurOrderDetailActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        ListView items = details.findViewById(R.id.recur_list_vw);
        waitFor("the details", () -> items.getAdapter() != null);
        assertEquals("Order ID: MW10002", text(details, R.id.order_id));
        assertEquals("Repeat 30  days", text(details, R.id.repeatweekly));
        assertEquals("Pan 40 Tablet", text(row(items, 0), R.id.pname));
        // The edit keeps product 401 but sets the patient to "Ravi Rao". The same helper is also
        // used on a skipped order later.
        editThroughTheCart(server.store(), details, "2", "401", "Pan 40 Tablet");
        // Delete finishes the details screen. Order "2" is still in the store but marked inactive,
        // not removed.
        details.findViewById(R.id.recur_delete_btn).performClick();
        waitFor("the deletion", details::isFinishing);
        assertFalse(server.store().order("2").active);
    }

    @Test
    public void olderRecurringListLoadsEveryPage() throws Exception {
        logIn();
        // 21 orders are one more than the 20 first asserted, so the last row needs a further load.
        // Each round scrolls to the last loaded row to set off that load. ">=" lets the check pass
        // even if more rows arrived before the wait.
        for (int i = 0; i < 21; i++) placeOrder("101", 1, "30");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        orders.findViewById(R.id.recur_order).performClick();
        ListView list = recurList(orders);
        for (int rows : new int[]{20, 21}) {
            list.setSelection(list.getAdapter().getCount() - 1);
            waitFor(rows + " rows", () -> list.getAdapter().getCount() >= rows);
        }
    }

    @Test
    public void olderFailedRequestsChangeNothing() throws Exception {
        logIn();
        placeOrder("401", 1, "30");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        orders.findViewById(R.id.recur_order).performClick();
        // The list row is kept to click later. The details screen is built straight from the
        // "fromrecurlist" and "order_id" extras instead of from a tap.
        View row = row(recurList(orders), 0);
        RecurOrderDetailActivity details = Robolectric.buildActivity(RecurOrderDetailActivity.class,
                new Intent().putExtra("fromrecurlist", true).putExtra("order_id", "2")).setup().get();
        waitFor("the details", () -> ((ListView) details.findViewById(R.id.recur_list_vw)).getAdapter() != null);

        // A failed switch request leaves the list's icons and the details' toggle as they were.
        Utilities.URL = server.url() + "missing/";
        // With the base URL on a path the server lacks, the request fails and shows "No internet
        // connection". The off icon stays visible.
        row.findViewById(R.id.off_icon).performClick();
        AccountTest.waitForToast("No internet connection");
        assertEquals(View.VISIBLE, row.findViewById(R.id.off_icon).getVisibility());
        // Clearing the toasts stops the next wait from being satisfied by the toast from the list.
        ShadowToast.reset();
        details.findViewById(R.id.recur_off).performClick();
        AccountTest.waitForToast("No internet connection");
        // The details toggle also stays as it was: off visible, on invisible.
        assertEquals(View.VISIBLE, details.findViewById(R.id.recur_off).getVisibility());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.recur_on).getVisibility());

        // Details that failed to load leave the edit pen nothing to edit.
        Utilities.URL = server.url();
        // Order "99" is not in the store, so loading fails with "Order not found.". The edit pen
        // then starts nothing. Order "2" is still active, so no failed request above changed it.
        RecurOrderDetailActivity missing = Robolectric.buildActivity(RecurOrderDetailActivity.class,
                new Intent().putExtra("fromrecurlist", true).putExtra("order_id", "99")).setup().get();
        AccountTest.waitForToast("Order not found.");
        missing.findViewById(R.id.edit_address).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertTrue(server.store().order("2").active);
    }

    @Test
    public void olderReminderConfirmSkipAndDelete() throws Exception {
        // logIn returns the landing intent. It is used here to build LandingActivityMaterial for
        // runRefillService. Both recurring orders fall due tomorrow.
        Intent toLanding = logIn();
        String tomorrow = LocalDate.now().plusDays(1).format(DAY);
        placeOrder("101", 1, "30", tomorrow);
        placeOrder("201", 2, "15", tomorrow);
        runRefillService(Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup().get());
        Activity host = orderMedicineScreen();
        TextView reminder = host.findViewById(R.id.ad_name_tv);
        // The card first shows MW10004, the later of the two orders.
        assertEquals("Your recurring order MW10004 is due on " + tomorrow + ".", reminder.getText().toString());

        // Confirm: the stand-in places the delivery and the next reminder shows.
        host.findViewById(R.id.confirm_order).performClick();
        // Confirming places a delivery. The store's MW10005 records "4" as the order it came from,
        // and the card moves on to MW10002.
        waitFor("the next reminder", () -> reminder.getText().toString().contains("MW10002"));
        assertEquals("4", server.store().order("MW10005").fromRecurId);

        // View: the details screen skips this delivery.
        host.findViewById(R.id.ad_address_tv).performClick();
        // The address text opens the details for the order now on the card, MW10002 (store id
        // "2"). Here ok_btn is visible.
        RecurOrderDetailActivity details = Robolectric.buildActivity(RecurOrderDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor("the details", () -> ((ListView) details.findViewById(R.id.recur_list_vw)).getAdapter() != null);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ok_btn).getVisibility());
        details.findViewById(R.id.cancel_btn).performClick();
        // The next date was tomorrow and the repeat is 30 days, so skipping moves it to tomorrow
        // plus 30, which is today plus 31.
        LocalDate skipped = LocalDate.now().plusDays(31);
        AccountTest.waitForToast("This delivery has been skipped. Next delivery on " + skipped.format(DAY) + ".");
        assertEquals(skipped, server.store().order("2").nextDate);
        editThroughTheCart(server.store(), details, "2", "101", "Crocin 500 Tablet");

        // Delete: the reminder card goes; the order stays on at the stand-in.
        host.findViewById(R.id.ad_delete_tv).performClick();
        // Delete only hides the card. Order "2" stays active in the store.
        assertEquals(View.INVISIBLE, host.findViewById(R.id.adapterview).getVisibility());
        assertTrue(server.store().order("2").active);
    }

    @Test
    public void olderReminderCardShowsAStoredReminderOnResumeAndKeepsItWhenPlacingFails() {
        // Only the email is stored, with no login. With no reminder saved yet, the card starts
        // INVISIBLE.
        prefs().edit().putString(Utilities.KEY_EMAIL, Store.SEED_EMAIL).commit();
        Activity host = orderMedicineScreen();
        View card = host.findViewById(R.id.adapterview);
        assertEquals(View.INVISIBLE, card.getVisibility());

        // One reminder with one item is saved through OrderHistoryTest.cart(). The pause and
        // resume below make the screen read it again, and the card turns VISIBLE with its message.
        NormalOrderDataSetterGetter reminder = new NormalOrderDataSetterGetter();
        reminder.setId("9");
        reminder.setEmail(Store.SEED_EMAIL);
        reminder.setMsg("Your recurring order MW10009 is due.");
        NormalOrderItem item = new NormalOrderItem();
        item.setDisplayName("Crocin 500 Tablet");
        item.setQty(1);
        reminder.setItems(Collections.singletonList(item));
        OrderHistoryTest.cart().insertRecuOrderItem(Collections.singletonList(reminder));
        ActivityReflector lifecycle = reflector(ActivityReflector.class, host);
        lifecycle.performPause();
        lifecycle.performResume(true, "resume");
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Your recurring order MW10009 is due.", text(host, R.id.ad_name_tv));

        // Nothing listens on port 1 of the loopback address, so confirming fails. The saved
        // reminder count stays 1, so a failed placing keeps it.
        Utilities.URL = "http://127.0.0.1:1/";
        host.findViewById(R.id.confirm_order).performClick();
        AccountTest.waitForToast("No internet connection");
        assertEquals(1, OrderHistoryTest.cart().getRecurDtails(Store.SEED_EMAIL).size());
    }

    /** A plain activity showing Menufragment, whose "cancel" opens OrderMedicineFragment. */
    private static Activity orderMedicineScreen() {
        // framework getFragmentManager is used, so Menufragment is a framework fragment. The frame
        // gets main_frame_layout because that is the container the fragment's "cancel" fills.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        FrameLayout frame = new FrameLayout(host);
        frame.setId(R.id.main_frame_layout);
        host.setContentView(frame);
        host.getFragmentManager().beginTransaction().add(R.id.main_frame_layout, new Menufragment()).commit();
        // Idling the main looper runs the committed transaction, so the cancel view exists to be
        // found. The second idle lets the fragment that "cancel" puts in the frame attach before
        // the caller looks up its views.
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The edit pen puts the fetched medicines in the cart, which then updates the recurring order. */
    static void editThroughTheCart(Store store, RecurOrderDetailActivity details, String id, String productId, String name) {
        // The pen starts the cart. After confirming, the app returns to LandingActivityMaterial
        // and the store's order keeps the given product with patient "Ravi Rao". id is the store
        // key, not the "MW" label.
        details.findViewById(R.id.edit_address).performClick();
        OlderShippingTest.confirmFromCart(shadowOf(details).getNextStartedActivity(), name);
        waitForStart(LandingActivityMaterial.class);
        assertEquals("Ravi Rao", store.order(id).patient);
        assertEquals(productId, store.order(id).items.get(0).productId());
    }

    private static ListView recurList(MyOrderActivity orders) {
        // findViewById is null until the tab's views exist, so the null check comes first. Then
        // the list must also be VISIBLE before it is returned.
        waitFor("the recurring orders", () -> orders.findViewById(R.id.insideTabL) != null
                && orders.findViewById(R.id.insideTabL).getVisibility() == View.VISIBLE);
        return orders.findViewById(R.id.insideTabL);
    }
}
