/*
 * These tests feed the app push messages, a token refresh and incoming text messages the way the
 * system delivers them: as service start intents and as an SMS broadcast built from a hand-packed
 * PDU. They then check the notifications, preferences, server records, dialogs and toasts that
 * follow. Intent services the app starts are found with `waitForService` and run on the test
 * thread with `handleIntent()`. Recurring orders are created by posting JSON straight to the test
 * server with the logged-in user's email and auth id. Those orders then feed the refill sync, the
 * landing lists and the screens a notification opens. `@Config` installs the Play services shadow
 * for every test in the class.
 */
package medicine.medsonway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ReFillService;
import medicine.medsonway.Network.VerifyOtpService;
import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;
import medicine.medsonway.cloudmessaging.MyGcmListenerService;
import medicine.medsonway.cloudmessaging.MyInstanceIDListenerService;
import medicine.medsonway.cloudmessaging.RegistrationIntentService;
import medicine.medsonway.main.ActivityNotification;
import medicine.medsonway.main.Activity_Recur_Notification;
import medicine.medsonway.main.CartActivity;
import medicine.medsonway.main.ConfirmOrderFromNotificationActivity;
import medicine.medsonway.main.EditOrderFromNotificationActivity;
import medicine.medsonway.main.LandingActivityMaterial;
import medicine.medsonway.main.RecurOrderDetailActivity;
import server.Store;

/**
 * Push messages, the messaging token, the OTP text message, the refill sync and the screens that
 * act on a recurring order from a notification, each against the server stand-in.
 */
@Config(shadows = NotificationTest.PlayServicesPresent.class)
public class NotificationTest extends AppTestCase {

    /** A device with Google Play services, so the landing screen registers for messaging. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * Always reports Play services as available, so code that checks
         * `isGooglePlayServicesAvailable` goes on to register for messaging.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * The day format used for the order's `date` field and for the `editnextorderdate` preference
     * checked later.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Test
    public void pushMessageIsPostedOpensLandingShownOnceAndTokenIsRegistered() {
        Intent toLanding = logIn();
        // The recur extra is `off`, so this message takes the path that posts a notification.
        push("Order on its way", "Your order MW10001 is on its way.", "150", "off");

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for one message.
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Order on its way", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Your order MW10001 is on its way.", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The message's balance extra is written to the stored balance.
        assertEquals("150", prefs().getString(Utilities.BALANCE, ""));
        // The notification's content intent is a PendingIntent. The shadow returns the intent it
        // wraps, which should open the landing screen.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LandingActivityMaterial.class.getName(), tap.getComponent().getClassName());

        // Opening the landing screen from the tap shows the message in an AlertDialog.
        Robolectric.buildActivity(LandingActivityMaterial.class, tap).setup();
        AlertDialog shown = dialogSaying("Your order MW10001 is on its way.");
        assertNotNull("the landing screen shows the message", shown);
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted before the landing screen
        // is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        // A second landing screen, built from the login intent, must not show the same message
        // again.
        Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup();
        assertNull("the message is shown once", dialogSaying("Your order MW10001 is on its way."));

        // The landing screen started the registration with the stand-in.
        Robolectric.buildIntentService(RegistrationIntentService.class, waitForService(RegistrationIntentService.class)).create().handleIntent();
        // The token the messaging library now reports. The test waits until the server account
        // holds it and the stored pair is the email followed by the token.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor("the token at the stand-in", () -> token.equals(server.store().account(Store.SEED_EMAIL).fcmToken));
        waitFor("the stored pair", () -> (Store.SEED_EMAIL + token).equals(prefs().getString(Utilities.EMAILFCMTOKAN, "")));
    }

    @Test
    public void pushMessageWithoutRecurKeyIsPosted() {
        push("Monsoon offer", "10% off this week", "150", null);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void pushBranchesAndTokenRefresh() {
        // A logged-in session is needed so the registration and refresh below can send the token
        // for the seeded account.
        logIn();
        // A recurring-order message posts nothing and stores nothing.
        push("Recurring order", "Your recurring order is due.", "75", "on");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals("", prefs().getString("notification_message", ""));

        // With no token stored yet, registration stores it at once and still sends it.
        String first = FirebaseInstanceId.getInstance().getToken();
        // The registration service is started directly with a plain intent. Because no token was
        // stored yet, it must store the first token in `GCMTOKAN` right away.
        Robolectric.buildIntentService(RegistrationIntentService.class,
                new Intent(app(), RegistrationIntentService.class)).create().handleIntent();
        assertEquals(first, prefs().getString(Utilities.GCMTOKAN, ""));
        waitFor("the first token", () -> first.equals(server.store().account(Store.SEED_EMAIL).fcmToken));

        // A refreshed token replaces it at the stand-in and in the stored pair.
        app().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().clear().commit();
        // After the library's preferences are cleared, `getToken()` gives a different token, as
        // the next line checks.
        String second = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(first, second);
        // Starting the listener service runs its token-refresh handling. That must send the new
        // token and update both stored values.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        waitFor("the refreshed token", () -> second.equals(server.store().account(Store.SEED_EMAIL).fcmToken));
        waitFor("the stored pair", () -> (Store.SEED_EMAIL + second).equals(prefs().getString(Utilities.EMAILFCMTOKAN, "")));
        assertEquals(second, prefs().getString(Utilities.GCMTOKAN, ""));
    }

    @Test
    public void otpTextMessageVerifiesTheNumber() {
        // The account is marked unverified, so the landing screen asks the server to send an OTP.
        server.store().account(Store.SEED_EMAIL).verified = false;
        Intent toLanding = logIn();
        Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup();
        // `lastOtp` is the OTP the test server sent for the account. It is null until the landing
        // request has gone out.
        waitFor("the OTP sent by recurpage", () -> server.lastOtp(Store.SEED_EMAIL) != null);
        String otp = server.lastOtp(Store.SEED_EMAIL);

        // A text message from the expected sender, carrying the marker text followed by the code.
        sms("IM-MDSNWY", "Dear customer, your AUTO OTP : " + otp);
        // The receiver stores the code during the broadcast, which `sms` runs to completion by
        // idling the looper.
        assertEquals(otp, prefs().getString("otp", ""));
        // The receiver also starts the verification service, which is run here on the test thread.
        Robolectric.buildIntentService(VerifyOtpService.class, waitForService(VerifyOtpService.class)).create().handleIntent();
        waitFor("the verification", () -> server.store().account(Store.SEED_EMAIL).verified);
        // The default is `x`, so an empty result proves the stored OTP was cleared, not just never
        // set.
        waitFor("the OTP cleared", () -> prefs().getString("otp", "x").isEmpty());
    }

    @Test
    public void otpFromAnotherSenderOrWithoutTheMarkerIsIgnored() {
        Robolectric.buildActivity(LandingActivityMaterial.class, logIn()).setup();
        // The expected sender name comes from the server through the landing screen. Without it
        // the receiver has nothing to match the sender against.
        waitFor("the sender name", () -> !prefs().getString(Utilities.MESSAGE_SENDER_NAME, "").isEmpty());

        // The marker text, but from another sender.
        sms("VM-SHOPPY", "Dear customer, your AUTO OTP : 4321");
        // The right sender, but without the marker text.
        sms("IM-MDSNWY", "Your order MW10001 has been delivered. 4321");
        assertEquals("", prefs().getString("otp", ""));
        // Neither message may start the verification service. `nextService` checks every started
        // service still queued.
        assertNull(nextService(VerifyOtpService.class));
    }

    @Test
    public void refillSyncFillsTheLandingScreenLists() throws Exception {
        Intent toLanding = logIn();
        // A weekly recurring order due tomorrow is due soon enough to appear in the recurring
        // list.
        String recurId = placeRecurringOrder(LocalDate.now().plusDays(1));
        MedsSqlite db = syncRefills(toLanding);
        // The refill service writes the recurring table. Exactly one row is expected, with the id
        // the server returned.
        waitFor("the recurring table", () -> db.getRecurDtails(Store.SEED_EMAIL).size() == 1);
        assertEquals(recurId, db.getRecurDtails(Store.SEED_EMAIL).get(0).getId());

        LandingActivityMaterial landing = Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup().get();
        ListView refills = landing.findViewById(R.id.refill_list);
        // The refill list shows one row, for the ordered medicine.
        assertEquals(1, refills.getAdapter().getCount());
        assertEquals("Crocin 500 Tablet", text(refills, 0, R.id.tv_monthly_medicine));
        ListView recurring = landing.findViewById(R.id.recur_list);
        assertEquals(View.VISIBLE, landing.findViewById(R.id.recur_rel).getVisibility());
        // The recurring list is visible, and its row's message starts with the order prefix.
        assertTrue(text(recurring, 0, R.id.recurmsg).startsWith("Your recurring order MW"));
    }

    @Test
    public void refillSyncWithNoRecurringOrderDue() throws Exception {
        Intent toLanding = logIn();
        // The recurring order is due in 20 days. Its medicine fills the refill table, but the
        // recurring table stays empty.
        placeRecurringOrder(LocalDate.now().plusDays(20));
        MedsSqlite db = syncRefills(toLanding);
        waitFor("the refill table", () -> db.getRefillAllCartData().size() == 1);
        assertEquals(0, db.getRecurDtails(Store.SEED_EMAIL).size());

        LandingActivityMaterial landing = Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup().get();
        // With refills but nothing due, the user's medicine section shows and the recurring
        // section stays hidden.
        assertEquals(View.VISIBLE, landing.findViewById(R.id.rl_user_medicine).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.recur_rel).getVisibility());
    }

    @Test
    public void confirmRecurringOrderFromNotification() throws Exception {
        NormalOrderDataSetterGetter reminder = dueReminder();
        // `DO` set to `confirm` makes the screen act as the confirm action of the reminder.
        Activity confirm = Robolectric.buildActivity(ConfirmOrderFromNotificationActivity.class,
                fromNotification(ConfirmOrderFromNotificationActivity.class, "confirm", reminder)).setup().get();
        // The confirm screen only forwards to the order detail screen and finishes itself.
        Intent toDetail = shadowOf(confirm).getNextStartedActivity();
        assertEquals(RecurOrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertTrue(confirm.isFinishing());

        RecurOrderDetailActivity detail = Robolectric.buildActivity(RecurOrderDetailActivity.class, toDetail).setup().get();
        // The detail screen places an order from the recurring one. The server records that order
        // with the recurring id it came from.
        waitFor("the order placed", () -> placedFrom(reminder.getId()));
        // The next date moves on by one 7-day period from the reminder's day: tomorrow (today + 1)
        // plus 7 gives today + 8.
        assertEquals(LocalDate.now().plusDays(8), server.store().order(reminder.getId()).nextDate);
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok_txt) != null);
        // The confirmation dialog is recognised by its `ok_txt` view. Clicking it sets result code
        // 12 and finishes the detail screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_txt).performClick();
        assertEquals(12, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());

        // Its edit puts the order's medicines in the cart, which updates the recurring order.
        OlderOrderHistoryTest.editThroughTheCart(server.store(), detail, reminder.getId(), "101", "Crocin 500 Tablet");
    }

    @Test
    public void editRecurringOrderFromNotification() throws Exception {
        NormalOrderDataSetterGetter reminder = dueReminder();
        // `DO` set to `edit` makes the screen forward to the cart, carrying the recurring order's
        // details.
        Activity edit = Robolectric.buildActivity(EditOrderFromNotificationActivity.class,
                fromNotification(EditOrderFromNotificationActivity.class, "edit", reminder)).setup().get();
        Intent toCart = shadowOf(edit).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), toCart.getComponent().getClassName());
        // The cart intent carries the recurring id and the edit flag, so the cart changes this
        // recurring order instead of placing a new one.
        assertEquals(reminder.getId(), toCart.getStringExtra("recur_order_id"));
        assertTrue(toCart.getBooleanExtra("edit_recur_order", false));
        // The stored next date is tomorrow in `dd-MM-yyyy` form, and the stored period is the
        // order's 7 days.
        assertEquals(LocalDate.now().plusDays(1).format(DAY), prefs().getString("editnextorderdate", ""));
        assertEquals("7", prefs().getString("editperoid", ""));

        // The order's single medicine is loaded into the cart with its id and quantity 2.
        List<Cart> cart = OrderHistoryTest.cart().getAllCartData(Store.SEED_EMAIL);
        assertEquals(1, cart.size());
        assertEquals("101", cart.get(0).getTabletId());
        assertEquals(2, cart.get(0).getQauntity());
        // Confirming from the cart with new details must return the user to the landing screen. It
        // must also update the recurring order's patient on the server.
        OlderShippingTest.confirmFromCart(toCart, "Crocin 500 Tablet");
        OrderPlacingTest.waitForStart(LandingActivityMaterial.class);
        assertEquals("Ravi Rao", server.store().order(reminder.getId()).patient);
    }

    @Test
    public void notificationListConfirmsAReminder() throws Exception {
        NormalOrderDataSetterGetter reminder = dueReminder();
        ArrayList<NormalOrderDataSetterGetter> list = new ArrayList<>();
        list.add(reminder);
        // The list screen gets its reminders as a serializable list in the `recurlist` extra.
        ActivityNotification screen = Robolectric.buildActivity(ActivityNotification.class,
                new Intent(app(), ActivityNotification.class).putExtra("recurlist", list)).setup().get();
        ListView rows = screen.findViewById(R.id.lv_recur_order);
        // Idling lets the ListView lay out its rows, because `getChildAt(0)` returns only views
        // that are already laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(rows, 0, R.id.recurstatus).startsWith("Your recurring order MW"));
        // The row's confirm button places an order from the reminder.
        rows.getChildAt(0).findViewById(R.id.lets_conform).performClick();
        waitFor("the order placed", () -> placedFrom(reminder.getId()));
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("has been placed"));
        // Once the order is placed, the row is removed from the list.
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void refusedConfirmKeepsTheReminderOnBothLists() throws Exception {
        Intent toLanding = logIn();
        String recurId = placeRecurringOrder(LocalDate.now().plusDays(1));
        MedsSqlite db = syncRefills(toLanding);
        waitFor("the recurring table", () -> db.getRecurDtails(Store.SEED_EMAIL).size() == 1);
        // The order is made inactive on the server only after the sync, so the stored reminder
        // stays while the confirm request is refused.
        server.store().order(recurId).active = false;
        // Both list screens take the same `recurlist` extra and must react the same way to a
        // refusal.
        for (Class<? extends Activity> screen : List.of(ActivityNotification.class, Activity_Recur_Notification.class)) {
            Activity list = Robolectric.buildActivity(screen, new Intent(app(), screen)
                    .putExtra("recurlist", db.getRecurDtails(Store.SEED_EMAIL))).setup().get();
            ListView rows = list.findViewById(R.id.lv_recur_order);
            shadowOf(Looper.getMainLooper()).idle();
            // Clearing earlier toasts means the wait sees only the answer to this click.
            ShadowToast.reset();
            rows.getChildAt(0).findViewById(R.id.lets_conform).performClick();
            AccountTest.waitForToast("This recurring order is inactive.");
            assertEquals(1, rows.getAdapter().getCount());
            // After the refusal, both the shown list and the stored recurring table still hold the
            // reminder.
            assertEquals(1, db.getRecurDtails(Store.SEED_EMAIL).size());
        }
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers a push message the way the messaging stand-in does: a start with the data as extras. */
    private static void push(String title, String body, String balance, String recur) {
        // The message data travels as string extras. A null `recur` is put as a null extra, which
        // is the case the test for a message without the key covers.
        Intent message = new Intent(app(), MyGcmListenerService.class).putExtra("from", "server")
                .putExtra("title", title).putExtra("body", body).putExtra("balance", balance).putExtra("recur", recur);
        // `startCommand` hands the intent to the service as its start would.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
    }

    /** The next started service of this class, skipping others; null when there is none. */
    private static Intent nextService(Class<?> service) {
        Intent next;
        // Each call takes the next service from the queue, so intents of other services passed
        // over here are consumed and cannot be read afterwards.
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(service.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The showing dialog with this message, or null. */
    private static AlertDialog dialogSaying(String message) {
        // Only dialogs still showing are matched, so a dismissed dialog with the same text gives
        // null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                TextView text = d.findViewById(android.R.id.message);
                // `contentEquals` compares against the view's CharSequence without converting it
                // to a String first.
                if (text != null && message.contentEquals(text.getText())) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    private static String text(ListView list, int position, int id) {
        // The adapter builds a fresh row with no view to reuse, so its text can be read whether or
        // not the ListView has laid it out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Broadcasts an incoming text message as the system does, with one GSM PDU. */
    private static void sms(String sender, String body) {
        // The broadcast carries an array of PDUs, here just one, and names the format as 3GPP.
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu(sender, body)}).putExtra("format", "3gpp");
        app().sendBroadcast(received);
        // Idling the main looper runs the receivers before `sms` returns, so callers can check
        // their effects right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender, text in the GSM 7-bit alphabet. */
    private static byte[] smsPdu(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                              // no service centre address
        out.write(0x04);                              // SMS-DELIVER, no more messages
        // For a 9-character sender, 9 × 7 = 63 bits gives (63 + 3) / 4 = 16 semi-octets. That
        // matches the 8 bytes `pack7` writes for it.
        out.write((sender.length() * 7 + 3) / 4);     // sender length in semi-octets
        out.write(0xD0);                              // alphanumeric sender
        out.writeBytes(pack7(sender));
        out.write(0x00);                              // protocol
        out.write(0x00);                              // GSM 7-bit alphabet
        out.writeBytes(new byte[]{0x62, 0x21, 0x21, 0x01, 0x00, 0x00, 0x00}); // time stamp
        // `write` keeps only the low 8 bits, so the body must stay under 256 characters for this
        // length to be right.
        out.write(body.length());                     // length in septets
        out.writeBytes(pack7(body));
        return out.toByteArray();
    }

    /** Packs 7-bit characters (ASCII letters, digits, space and ",.:-" have the same codes in GSM 7-bit). */
    private static byte[] pack7(String text) {
        // The size is the bit count rounded up to whole bytes. For example, 9 characters take 63
        // bits, and (63 + 7) / 8 = 8 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // Only the low 7 bits of each character are packed. Characters outside the set listed
            // above would come out wrong.
            int c = text.charAt(i) & 0x7F;
            // The character's low bits go into the current byte at the bit offset. The `byte` cast
            // drops any bits that overflow past the top.
            packed[bit / 8] |= (byte) (c << (bit % 8));
            // At offset 0 or 1 all 7 bits fit in the current byte. From offset 2 on, the rest
            // spill into the next one. For example, i = 1 gives bit 7: one bit goes into byte 0
            // and c >> 1 puts the other 6 into byte 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return packed;
    }

    /**
     * Opens the landing screen, runs the refill service that it starts once its data arrived, and
     * returns the database that the service fills.
     */
    private static MedsSqlite syncRefills(Intent toLanding) {
        Robolectric.buildActivity(LandingActivityMaterial.class, toLanding).setup();
        // The landing screen starts the refill service once its data has arrived. The test waits
        // for that start and runs the service on the test thread.
        Robolectric.buildIntentService(ReFillService.class, waitForService(ReFillService.class)).create().handleIntent();
        // A separate helper on the same database name and version reads what the service wrote.
        return new MedsSqlite(app(), MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
    }

    /** Waits until the app starts this service and returns the intent it started it with. */
    private static Intent waitForService(Class<?> service) {
        // The lambda cannot assign a local variable, so a one-element array carries out the intent
        // it found.
        Intent[] started = new Intent[1];
        waitFor(service.getSimpleName(), () -> (started[0] = nextService(service)) != null);
        return started[0];
    }

    /**
     * Places an order of two Crocin 500 with the stand-in that also starts a weekly recurring order
     * next due on the given day, as the delivery screen would; returns the recurring order's id.
     */
    private String placeRecurringOrder(LocalDate next) throws Exception {
        // Two units of medicine 101, for the seeded phone number, with `recur` on and a 7-day
        // period. This makes the server start a recurring order alongside the order.
        JsonObject order = JsonParser.parseString("{\"medicine\":[{\"id\":\"101\",\"qty\":2,\"type\":\"pu\"}],"
                + "\"addressid\":\"1\",\"patient\":\"Asha Rao\",\"doctor\":\"Dr Rao\",\"phno\":\"" + Store.SEED_MOBILE
                + "\",\"recur\":\"on\",\"period\":\"7\"}").getAsJsonObject();
        // The first due day of the recurring order, in the same format the app sends.
        order.addProperty("date", next.format(DAY));
        JsonObject answer = post("neworder1.php", order);
        // On failure the message shows the server's whole answer.
        assertEquals(answer.toString(), "success", answer.get("response").getAsString());
        return answer.get("recur_order_id").getAsString();
    }

    /**
     * Logs in and places an order that starts a weekly recurring order due tomorrow; returns its
     * reminder as the stand-in's get-recur-order sends it, read with the app's model.
     */
    private NormalOrderDataSetterGetter dueReminder() throws Exception {
        logIn();
        placeRecurringOrder(LocalDate.now().plusDays(1));
        JsonObject answer = post("get-recur-order.php", new JsonObject());
        // The first element of `data` is read with Gson into the app's model, the same model the
        // notification screens receive.
        return new Gson().fromJson(answer.getAsJsonArray("data").get(0), NormalOrderDataSetterGetter.class);
    }

    /** What a notification about this recurring order opens the screen with. */
    private static Intent fromNotification(Class<?> screen, String action, NormalOrderDataSetterGetter order) {
        Bundle bundle = new Bundle();
        // The screens read the order from a bundle under `recurorderhistory`, and read the action
        // from the `DO` extra.
        bundle.putSerializable("recurorderhistory", order);
        return new Intent(app(), screen).putExtra("DO", action).putExtra("bundle", bundle);
    }

    /** Whether the stand-in holds an order placed from this recurring order. */
    private boolean placedFrom(String recurId) {
        // Matches orders whose recorded source recurring id equals this id.
        return server.store().orders(Store.SEED_EMAIL).stream().anyMatch(o -> recurId.equals(o.fromRecurId));
    }

    /** A JSON POST to the stand-in in the logged-in user's session. */
    private JsonObject post(String endpoint, JsonObject body) throws Exception {
        // Email and auth id are added to every body. `addProperty` replaces a member of the same
        // name. The auth id comes from the preferences, so `logIn()` must run first or an empty id
        // is sent.
        body.addProperty("email", Store.SEED_EMAIL);
        body.addProperty("auth_id", prefs().getString(Utilities.AUTH_ID, ""));
        // A plain JSON POST, outside the app's own network code.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // `getInputStream` throws for error statuses, so a failed request fails the test instead
        // of returning parsed JSON.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
