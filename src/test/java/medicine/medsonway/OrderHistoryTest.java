/*
 * Drives the order history, order details, recurring order and day-choice screens under
 * Robolectric against the server the base test case provides. Each test checks what a screen shows
 * and what it changes on the server and in the local database. Orders are created by posting JSON
 * straight to the order endpoint with placeOrder and post. Screens are then opened by building
 * each activity from the intent its predecessor recorded as started. Utilities.URL is a static
 * field used by post and by the screens' requests, so pointing it at a missing path makes every
 * later request fail until it is set back. Answers arrive asynchronously, so the tests poll views
 * or queues with waitFor before asserting.
 */
package medicine.medsonway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ReFillService;
import medicine.medsonway.main.ActivityNormalOrderDetails;
import medicine.medsonway.main.ActivityOrderHistory;
import medicine.medsonway.main.ActivityRecurOrderDetails;
import medicine.medsonway.main.ActivityStartRecureOrder;
import medicine.medsonway.main.CartActivity;
import medicine.medsonway.main.LandingActivityMaterial;
import server.Store;

/**
 * Order history and recurring orders, newer screens: the landing screen's "my orders" opens
 * ActivityOrderHistory, whose tabs open the order details screens; the landing screen shows the
 * recurring orders that are due. Orders are placed through the stand-in's order endpoint.
 */
public class OrderHistoryTest extends AppTestCase {

    /**
     * Day-month-year pattern, used both to build the expected next-delivery text and to send due
     * dates in placeOrder.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Test
    public void bothTabsListTheOrdersWithTheirStatus() throws Exception {
        // logIn returns the intent that opens the landing screen; it is kept so openHistory can
        // build the landing screen from it.
        Intent toLanding = logIn();
        // Without a period each call places a plain order; the ids asserted below show orders
        // numbered in call order, so these become MW10001 and MW10002.
        placeOrder("101", 2);
        placeOrder("201", 1);
        // With a period of 30 and no date, this placement takes MW10003 as a plain order and
        // MW10004 as the recurring order, as the two tabs assert below.
        placeOrder("401", 1, "30");
        server.store().setOrderStatus("MW10001", "COM-DEL");
        server.store().setOrderStatus("MW10002", "CAN-AD");
        ActivityOrderHistory history = openHistory(toLanding).get();
        ListView normal = history.findViewById(R.id.order_history_list);
        ListView recur = history.findViewById(R.id.recurr_order_list);
        // The two lists fill from separate requests, so the test waits until each has an adapter
        // before counting rows.
        waitFor("both tabs", () -> normal.getAdapter() != null && recur.getAdapter() != null);

        // Rows run newest first: MW10003 still placed, then MW10002 with the cancel status, then
        // MW10001 with the delivered status.
        assertEquals(3, normal.getAdapter().getCount());
        View placed = row(normal, 0), cancelled = row(normal, 1), delivered = row(normal, 2);
        assertEquals("Order No:-MW10003", text(placed, R.id.tv_order_no));
        assertEquals("ORDERED", text(placed, R.id.tv_status_ordered));
        assertEquals(View.GONE, placed.findViewById(R.id.tv_ammount).getVisibility());
        assertEquals("CANCELED", text(cancelled, R.id.tv_status_delivered));
        // Two of medicine 101 at 18 each gives 36, the same discounted price the details test
        // uses.
        assertEquals("\u20b9  36", text(delivered, R.id.tv_ammount));

        assertEquals(1, recur.getAdapter().getCount());
        View recurring = row(recur, 0);
        assertEquals("Order No:-MW10004", text(recurring, R.id.recurr_order_no));
        assertEquals("Repeat 30 days", text(recurring, R.id.recurr_order_period));
        // No date was sent, so the next delivery is today plus the 30-day period.
        assertEquals("Next Delivery:" + LocalDate.now().plusDays(30).format(DAY), text(recurring, R.id.recurr_order_next_date));

        // A row's auto-refill switch puts that order's items in the cart and opens it.
        ((android.support.v7.widget.SwitchCompat) delivered.findViewById(R.id.switch_on_off)).setChecked(true);
        // The switch raises a confirmation dialog, and yes() presses its positive button.
        yes();
        waitFor("the cart", () -> shadowOf(history).peekNextStartedActivity() != null);
        assertEquals(CartActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        // The delivered order held one medicine, so the cart gets one entry.
        assertEquals(1, cart().getCartCount(Store.SEED_EMAIL));
    }

    @Test
    public void recycledRowStartsWithItsSwitchOff() throws Exception {
        Intent toLanding = logIn();
        placeOrder("101", 1);
        placeOrder("201", 1);
        ListView normal = openHistory(toLanding).get().findViewById(R.id.order_history_list);
        waitFor("the orders", () -> normal.getAdapter() != null);
        // row passes a null convertView, so this is a freshly built row for position 0, which is
        // then handed back as the view to recycle.
        View recycled = row(normal, 0);
        ((android.widget.Checkable) recycled.findViewById(R.id.switch_on_off)).setChecked(true);
        // The adapter has to clear the switch when it rebinds a row, or the check made for
        // position 0 would carry over to position 1.
        normal.getAdapter().getView(1, recycled, normal);
        assertFalse(((android.widget.Checkable) recycled.findViewById(R.id.switch_on_off)).isChecked());
    }

    @Test
    public void failedListRequestsShowNoInternet() {
        logIn();
        // Points requests at a path the server does not serve, so both tab requests fail.
        Utilities.URL = server.url() + "missing/";
        // Built without an intent, unlike openHistory, since only the failing requests matter
        // here.
        ActivityOrderHistory history = Robolectric.buildActivity(ActivityOrderHistory.class).setup().get();
        // The empty-state text and progress bar are looked up in each list's parent, because each
        // tab keeps them beside its list.
        View normal = (View) history.findViewById(R.id.order_history_list).getParent();
        View recur = (View) history.findViewById(R.id.recurr_order_list).getParent();
        // The errors arrive asynchronously, so the test polls until both tabs show the message.
        waitFor("both errors", () -> text(normal, R.id.tv_no_sub_found).equals("No internet connection")
                && text(recur, R.id.tv_no_sub_found).equals("No internet connection"));
        assertEquals(View.GONE, normal.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, recur.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void emptyHistoryShowsNoRecordFound() {
        // No order is placed, so both tabs get empty answers.
        ActivityOrderHistory history = openHistory(logIn()).get();
        ListView normal = history.findViewById(R.id.order_history_list);
        ListView recur = history.findViewById(R.id.recurr_order_list);
        TextView normalEmpty = ((View) normal.getParent()).findViewById(R.id.tv_no_sub_found);
        TextView recurEmpty = ((View) recur.getParent()).findViewById(R.id.tv_no_sub_found);
        waitFor("both answers", () -> normalEmpty.getText().toString().startsWith("No Record")
                && recurEmpty.getText().toString().startsWith("No Record"));
        assertEquals("No Record Found..", normalEmpty.getText().toString());
        // On an empty answer the normal tab sets no adapter at all, so code reading the row count
        // must handle null.
        assertEquals(null, normal.getAdapter());
    }

    @Test
    public void orderDetailsShowItemsAndTotalsAndReorderFillsTheCart() throws Exception {
        Intent toLanding = logIn();
        // Two medicine-quantity pairs, so the order has two lines.
        placeOrder("101", 2, "601", 1);
        server.store().setOrderStatus("MW10001", "COM-PH");
        ActivityOrderHistory history = openHistory(toLanding).get();
        ListView normal = history.findViewById(R.id.order_history_list);
        waitFor("the orders", () -> normal.getAdapter() != null);
        // cell_one is the part of the row whose click opens the details screen, recorded as the
        // next started activity.
        row(normal, 0).findViewById(R.id.cell_one).performClick();

        ActivityNormalOrderDetails details = Robolectric.buildActivity(ActivityNormalOrderDetails.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        ListView items = details.findViewById(R.id.order_product_quantity_list);
        // Details load asynchronously, and the adapter appears once they arrive.
        waitFor("the details", () -> items.getAdapter() != null);
        assertEquals("Order ID:MW10001", text(details, R.id.tv_order_id));
        assertEquals("Patient Name: Asha Rao", text(details, R.id.tv_patient_name));
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Crocin 500 Tablet", text(row(items, 0), R.id.tv_product_name));
        assertEquals("2", text(row(items, 0), R.id.tv_quantity));
        // 2 x 20 + 220 at the catalogue's MRP; 2 x 18 + 187 after its discounts
        assertEquals("\u20b9260", text(details, R.id.tv_bill_amount));
        assertEquals("\u20b9223", text(details, R.id.tv_your_amount));
        // 260 minus 223 gives the 37 saved.
        assertEquals("\u20b937", text(details, R.id.tv_save_amount));
        ListView log = details.findViewById(R.id.order_history_list);
        // The details layout reuses the id order_history_list for its status log, whose first
        // entry records the placement.
        assertTrue(text(row(log, 0), R.id.tv_order_history_text).startsWith("Order placed at "));

        ((android.support.v7.widget.SwitchCompat) details.findViewById(R.id.switch_on_off)).setChecked(true);
        yes();
        waitFor("the cart", () -> shadowOf(details).peekNextStartedActivity() != null);
        Intent toCart = shadowOf(details).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), toCart.getComponent().getClassName());
        // The cart is told it was opened from a refill.
        assertTrue(toCart.getBooleanExtra("fromRefill", false));
        // Both lines of the order go to the cart, giving two entries.
        assertEquals(2, cart().getCartCount(Store.SEED_EMAIL));
    }

    @Test
    public void recurringOrderStopsAndStartsFromTheRecurringTab() throws Exception {
        Intent toLanding = logIn();
        // This gives plain order MW10001 and recurring order 2, shown on screen as MW10002.
        placeOrder("401", 3, "30");
        // The server's store keys recurring orders by the bare number, while the screens show the
        // prefixed id.
        String recurId = "2";
        ActivityController<ActivityOrderHistory> historyController = openHistory(toLanding);
        ActivityOrderHistory history = historyController.get();
        ListView recur = history.findViewById(R.id.recurr_order_list);
        waitFor("the recurring orders", () -> recur.getAdapter() != null);
        row(recur, 0).findViewById(R.id.recurr_order_row).performClick();
        // The intent recorded when the row was tapped carries the order to the details screen.
        Intent toDetails = shadowOf(history).getNextStartedActivity();

        ActivityRecurOrderDetails details = openRecurDetails(toDetails);
        assertEquals("Order ID : MW10002", text(details, R.id.tv_order_id));
        assertEquals("Repeat 30 days", text(details, R.id.tv_repeat_text));
        // No date was sent, so the next delivery is 30 days out.
        assertEquals(LocalDate.now().plusDays(30).format(DAY), text(details, R.id.tv_date));
        assertEquals("3", text(row(details.findViewById(R.id.recur_order_product_list), 0), R.id.tv_quantity));

        // Stop: the switch, then "Yes"; the screen reopens with the order inactive.
        tapSwitch(details);
        yes();
        // Stopping reopens the details screen, which the test detects as a newly started activity.
        waitFor("the reopened screen", () -> shadowOf(details).peekNextStartedActivity() != null);
        assertFalse(server.store().order(recurId).active);
        ActivityRecurOrderDetails stopped = openRecurDetails(shadowOf(details).getNextStartedActivity());
        assertEquals("Order Inactive", text(stopped, R.id.tv_repeat_text));

        // The history screen, returned to, shows it inactive too.
        historyController.pause().stop().restart();
        ActivityOrderHistory again = Robolectric.buildActivity(ActivityOrderHistory.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        ListView recurAgain = again.findViewById(R.id.recurr_order_list);
        waitFor("the recurring orders", () -> recurAgain.getAdapter() != null);
        assertEquals("Order Inactive", text(row(recurAgain, 0), R.id.recurr_order_period));

        // Start it again.
        tapSwitch(stopped);
        yes();
        waitFor("the reopened screen", () -> shadowOf(stopped).peekNextStartedActivity() != null);
        assertTrue(server.store().order(recurId).active);
    }

    @Test
    public void chosenDayStartsAMonthlyOrderShownInTheRecurringTab() throws Exception {
        logIn();
        // A plain order is placed first; once a day is chosen, the recurring tab is expected to
        // list one monthly order.
        placeOrder("501", 2);
        ActivityStartRecureOrder start = Robolectric.buildActivity(ActivityStartRecureOrder.class).setup().get();
        // btn_yes reveals the day grid.
        start.findViewById(R.id.btn_yes).performClick();
        android.widget.GridView grid = start.findViewById(R.id.gridview);
        // Grid positions are zero-based, so position 14 is day 15; a freshly built cell still
        // carries the listener that selects the day.
        grid.getAdapter().getView(14, null, grid).findViewById(R.id.rl_parent).performClick();
        start.findViewById(R.id.next_rel).performClick();
        // Submitting sends the day and then opens the landing screen.
        waitFor("the landing screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        Intent toLanding = shadowOf(start).getNextStartedActivity();
        assertEquals(LandingActivityMaterial.class.getName(), toLanding.getComponent().getClassName());
        assertEquals(15, server.store().account(Store.SEED_EMAIL).orderDay);

        ActivityOrderHistory history = openHistory(toLanding).get();
        ListView recur = history.findViewById(R.id.recurr_order_list);
        waitFor("the recurring orders", () -> recur.getAdapter() != null);
        View monthly = row(recur, 0);
        assertEquals("Repeat 30 days", text(monthly, R.id.recurr_order_period));
        // The month of the next delivery depends on today, so only the day prefix is checked.
        assertTrue(text(monthly, R.id.recurr_order_next_date).startsWith("Next Delivery:15-"));
    }

    @Test
    public void dayChoiceKeepsOneDayAndSubmitNeedsOne() {
        logIn();
        ActivityStartRecureOrder start = Robolectric.buildActivity(ActivityStartRecureOrder.class).setup().get();
        start.findViewById(R.id.btn_yes).performClick();
        android.widget.GridView grid = start.findViewById(R.id.gridview);
        // Day 5 (position 4) is chosen first, then day 20 (position 19) through a different part
        // of its cell; only the latest choice is kept.
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.rl_parent).performClick();
        grid.getAdapter().getView(19, null, grid).findViewById(R.id.tv_daays).performClick();
        // The choice is held in shared preferences as the day number in text.
        assertEquals("20", prefs().getString(Utilities.DAYS_FOR_ORDER_MEDICINES, ""));
        // Tapping the chosen day again clears the choice, and submit then asks for one.
        grid.getAdapter().getView(19, null, grid).findViewById(R.id.rel_imageview).performClick();
        start.findViewById(R.id.next_rel).performClick();
        assertEquals("Please Select Date.", ShadowToast.getTextOfLatestToast());
        // With no day chosen nothing is sent, so the account's day stays 0.
        assertEquals(0, server.store().account(Store.SEED_EMAIL).orderDay);
        // "No" goes to the landing screen without choosing.
        start.findViewById(R.id.btn_no).performClick();
        assertEquals(LandingActivityMaterial.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dueRecurringOrdersOnLandingConfirmChangeAndDelete() throws Exception {
        Intent toLanding = logIn();
        // Due tomorrow, so the landing screen treats these orders as reminders.
        String tomorrow = LocalDate.now().plusDays(1).format(DAY);
        // Three recurring placements give plain orders 1, 3 and 5 and recurring orders 2, 4 and 6,
        // with periods 30, 15 and 7.
        placeOrder("101", 1, "30", tomorrow);
        placeOrder("201", 1, "15", tomorrow);
        placeOrder("301", 1, "7", tomorrow);
        ActivityController<LandingActivityMaterial> controller = Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup();
        LandingActivityMaterial landing = controller.get();
        // The landing screen starts the refill service, which stores due recurring orders locally;
        // the test runs it by hand.
        runRefillService(landing);
        // Pausing and resuming makes the landing screen reread the stored reminders.
        controller.pause().resume();
        ListView reminders = landing.findViewById(R.id.recur_list);
        assertEquals(View.VISIBLE, landing.findViewById(R.id.recur_rel).getVisibility());
        assertEquals(3, reminders.getAdapter().getCount());
        // The newest recurring order comes first, so row 0 is order 6.
        assertEquals("Your recurring order MW10006 is due on " + tomorrow + ".", text(row(reminders, 0), R.id.recurmsg));

        // Confirm on the landing screen: the stand-in places the delivery and the reminder goes.
        row(reminders, 0).findViewById(R.id.confirm_order).performClick();
        waitFor("the confirmation", () -> reminders.getAdapter().getCount() == 2);
        // Confirming places delivery MW10007, which records recurring order 6 as its source.
        assertEquals("6", server.store().order("MW10007").fromRecurId);
        // Order 6 had period 7 and was due tomorrow, so its next date moves to tomorrow plus 7,
        // which is today plus 8.
        assertEquals(LocalDate.now().plusDays(8), server.store().order("6").nextDate);

        // View one: its details screen offers the confirmation too.
        ActivityRecurOrderDetails details = viewReminder(landing, 0);
        // After the first confirmation, row 0 is order 4.
        details.findViewById(R.id.confirm_order).performClick();
        // Confirming from the details screen finishes it once the delivery is placed.
        waitFor("the placed delivery", () -> details.isFinishing());
        assertEquals("4", server.store().order("MW10008").fromRecurId);
        // Reloads the reminders; only order 2 remains.
        controller.pause().resume();
        assertEquals(1, reminders.getAdapter().getCount());

        // Change the last one: its items go to the cart, which opens to edit this recurring order.
        ActivityRecurOrderDetails change = viewReminder(landing, 0);
        change.findViewById(R.id.rl_edit_order).performClick();
        waitFor("the cart", () -> shadowOf(change).peekNextStartedActivity() != null);
        Intent toCart = shadowOf(change).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), toCart.getComponent().getClassName());
        // Order 2 is the last reminder left.
        assertEquals("2", toCart.getStringExtra("recur_order_id"));
        assertTrue(toCart.getBooleanExtra("edit_recur_order", false));
        // Order 2 held one medicine.
        assertEquals(1, cart().getCartCount(Store.SEED_EMAIL));

        // Delete the last one: it goes from the landing screen only.
        row(reminders, 0).findViewById(R.id.ad_delete_tv).performClick();
        assertEquals(View.GONE, landing.findViewById(R.id.recur_rel).getVisibility());
        // Deleting only removes the reminder locally; the server's order stays active.
        assertTrue(server.store().order("2").active);
    }

    @Test
    public void refusedConfirmKeepsTheRecurringOrder() throws Exception {
        Intent toLanding = logIn();
        placeOrder("101", 1, "30", LocalDate.now().plusDays(1).format(DAY));
        ActivityController<LandingActivityMaterial> controller = Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup();
        runRefillService(controller.get());
        controller.pause().resume();
        // Marked inactive on the server after the reminder is stored locally, so only the confirm
        // request sees the change.
        server.store().order("2").active = false;
        ActivityRecurOrderDetails details = viewReminder(controller.get(), 0);
        details.findViewById(R.id.confirm_order).performClick();
        // waitForToast from AccountTest polls until this message is shown.
        AccountTest.waitForToast("This recurring order is inactive.");
        // A refused confirmation leaves the screen open and keeps the local reminder.
        assertFalse(details.isFinishing());
        assertEquals(1, cart().getRecurDtails(Store.SEED_EMAIL).size());
    }

    @Test
    public void declinedOrFailedRequestsChangeNothing() throws Exception {
        logIn();
        placeOrder("401", 1, "30");
        // Opened directly by order id, without the flag that viewReminder checks.
        ActivityRecurOrderDetails recurring = openRecurDetails(new Intent().putExtra("order_id", "2"));
        tapSwitch(recurring);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs pending main-thread work so any reaction to the decline has happened before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((android.widget.Checkable) recurring.findViewById(R.id.switch_on_off)).isChecked());
        assertTrue(server.store().order("2").active);

        // A failed stop request turns the switch back on.
        Utilities.URL = server.url() + "missing/";
        tapSwitch(recurring);
        yes();
        AccountTest.waitForToast("No internet connection");
        assertTrue(((android.widget.Checkable) recurring.findViewById(R.id.switch_on_off)).isChecked());
        // Failed details requests hide the loaders.
        openRecurDetails(new Intent().putExtra("order_id", "2"));
        ActivityNormalOrderDetails failed = Robolectric.buildActivity(ActivityNormalOrderDetails.class,
                new Intent().putExtra("order_id", "2")).setup().get();
        waitFor("the failed details", () -> failed.findViewById(R.id.rel_loader).getVisibility() == View.GONE);
        // Restores the base URL so the next request reaches the server again.
        Utilities.URL = server.url();

        // An order that is not the user's: the stand-in's message.
        ActivityNormalOrderDetails details = Robolectric.buildActivity(ActivityNormalOrderDetails.class,
                new Intent().putExtra("order_id", "99")).setup().get();
        waitFor("the answer", () -> details.findViewById(R.id.rel_loader).getVisibility() == View.GONE);
        assertEquals("Order not found.", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    static ActivityController<ActivityOrderHistory> openHistory(Intent toLanding) {
        // Tapping order history on the landing screen records the intent the history screen is
        // built from.
        LandingActivityMaterial landing = Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup().get();
        landing.findViewById(R.id.rl_order_history).performClick();
        // Returns the controller rather than the activity, so callers can drive the history
        // screen's lifecycle.
        return Robolectric.buildActivity(ActivityOrderHistory.class, shadowOf(landing).getNextStartedActivity()).setup();
    }

    static ActivityRecurOrderDetails openRecurDetails(Intent intent) {
        ActivityRecurOrderDetails details = Robolectric.buildActivity(ActivityRecurOrderDetails.class, intent).setup().get();
        // The loader hides when the details request answers, whether it succeeds or fails.
        waitFor("the recurring order", () -> details.findViewById(R.id.rel_loader).getVisibility() == View.GONE);
        return details;
    }

    /** Taps "view" on a landing reminder and opens the details screen it starts. */
    static ActivityRecurOrderDetails viewReminder(LandingActivityMaterial landing, int position) {
        row(landing.findViewById(R.id.recur_list), position).findViewById(R.id.msg_vw).performClick();
        Intent toDetails = shadowOf(landing).getNextStartedActivity();
        // Details opened from a reminder carry this flag set.
        assertTrue(toDetails.getBooleanExtra("order_confirm_flag", false));
        return openRecurDetails(toDetails);
    }

    /** A user's tap: the switch is pressed while it toggles, which is what its listener checks. */
    static void tapSwitch(Activity activity) {
        View toggle = activity.findViewById(R.id.switch_on_off);
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
    }

    /** Runs the refill service that the landing screen started, as the system would. */
    static void runRefillService(LandingActivityMaterial landing) {
        // getNextStartedService removes each intent it returns, so any other service started
        // earlier is dropped, and the next poll looks at the following one.
        waitFor("the refill service", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(ReFillService.class.getName())) return false;
            // Creates the service with the intent the landing screen sent and runs its work on
            // this thread.
            Robolectric.buildIntentService(ReFillService.class, next).create().handleIntent();
            return true;
        });
        // The service's rows may land later, so the helper also waits until the local database
        // holds a recurring order for the seeded user.
        waitFor("the recurring orders stored", () -> !cart().getRecurDtails(Store.SEED_EMAIL).isEmpty());
    }

    /**
     * Presses the positive button of the newest dialog; the cast means any other dialog type fails
     * with ClassCastException.
     */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens a new helper over the app's database on each call, so reads see what the screens and
     * the service wrote.
     */
    static MedsSqlite cart() {
        return new MedsSqlite(RuntimeEnvironment.getApplication(), MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
    }

    /**
     * A null convertView builds a new row each time, so separate calls never share a view.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Fails with ClassCastException if the view is not a TextView, and with NullPointerException
     * if the id is absent.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Places an order for the logged-in user through the stand-in's order endpoint (as the delivery
     * screen does) to the seeded address: medicine id and quantity pairs; with a period it is also
     * a recurring order, next due on the given dd-MM-yyyy date (or one period ahead).
     */
    static JSONObject placeOrder(Object... args) throws Exception {
        JSONArray medicines = new JSONArray();
        String period = null, date = null;
        int i = 0;
        // Takes leading pairs while the following element is an Integer: ("101", 2, "601", 1)
        // gives two medicines, while ("401", 1, "30") gives one and leaves "30" as the period.
        for (; i + 1 < args.length && args[i + 1] instanceof Integer; i += 2) {
            medicines.put(new JSONObject().put("id", args[i]).put("qty", args[i + 1]));
        }
        // After the pairs, a string is the period, and the one after it is the due date.
        if (i < args.length) period = (String) args[i];
        if (i + 1 < args.length) date = (String) args[i + 1];
        // Credentials come from the shared preferences that logIn filled; missing keys send empty
        // strings.
        JSONObject body = new JSONObject()
                .put("email", prefs().getString(Utilities.KEY_EMAIL, ""))
                .put("auth_id", prefs().getString(Utilities.AUTH_ID, ""))
                .put("medicine", medicines).put("addressid", "1")
                .put("patient", "Asha Rao").put("doctor", "Dr Mehta").put("phno", Store.SEED_MOBILE);
        // With a period but no date, an empty date string is sent.
        if (period != null) body.put("recur", "on").put("period", period).put("date", date == null ? "" : date);
        JSONObject answer = post("neworder1.php", body);
        // The whole answer is used as the failure message, so a rejected order shows why it was
        // rejected.
        assertEquals(answer.toString(), "success", answer.getString("response"));
        return answer;
    }

    /** A JSON request to the stand-in, as the app's Volley requests send it. */
    static JSONObject post(String endpoint, JSONObject body) throws Exception {
        // Built from the current Utilities.URL, so it follows any change a test made to that
        // field.
        HttpURLConnection c = (HttpURLConnection) new URL(Utilities.URL + endpoint).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so a failed request ends the test
        // with that exception instead of returning JSON.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
