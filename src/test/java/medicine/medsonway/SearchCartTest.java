/*
 * Exercises search, product details, the cart and the landing screen's refill list in Robolectric,
 * against the test server and the app's SQLite cart. openSearch walks from login through the
 * landing and order-type screens to search, and keeps the landing screen in a field. cart() uses
 * that field as the Context for MedsSqlite, so it only works once the field is set. List rows are
 * read through row(), which populates a ListView's items under Robolectric before getChildAt. Some
 * tests point Utilities.URL at an address with no listener or at a missing path to reach failure
 * branches.
 */
package medicine.medsonway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import medicine.medsonway.Adapter.ProductSubstituteAdapter;
import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.SubstituteDataSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Fragment.FragmentSubstituteTab;
import medicine.medsonway.Network.ReFillService;
import medicine.medsonway.main.ActivityAddQcDialog;
import medicine.medsonway.main.ActivityNewSearch;
import medicine.medsonway.main.ActivityPrescriptions;
import medicine.medsonway.main.ActivityProductDetails;
import medicine.medsonway.main.Activity_SelectOrderType;
import medicine.medsonway.main.CartActivity;
import medicine.medsonway.main.LandingActivityMaterial;
import server.Store;

/**
 * Newer screens: search, product details, add to cart, the cart and the landing screen's
 * refill list, each reached from the login as the app opens them.
 */
public class SearchCartTest extends AppTestCase {

    /**
     * Set by openSearch and by the refill test; cart() opens the database with it as the Context.
     */
    private LandingActivityMaterial landing;

    /** Login, landing, "order now", "I don't have a prescription": the search screen. */
    private ActivityNewSearch openSearch() {
        // logIn() supplies the intent that opens the landing screen.
        landing = start(LandingActivityMaterial.class, logIn());
        landing.findViewById(R.id.ordernow_tv).performClick();
        Activity_SelectOrderType type = start(Activity_SelectOrderType.class, shadowOf(landing).getNextStartedActivity());
        type.findViewById(R.id.dnt_have_prescription).performClick();
        ActivityNewSearch search = start(ActivityNewSearch.class, shadowOf(type).getNextStartedActivity());
        ListView list = search.findViewById(R.id.frequest_order_listview);
        // Searching before the full medicine list has arrived is a separate case, tested on its
        // own below.
        waitFor("all medicines", () -> list.getAdapter().getCount() > 0);
        return search;
    }

    /** Types into the search box and waits out the screen's one-second pause and the request. */
    private static ListView search(ActivityNewSearch search, String text) {
        ((EditText) search.findViewById(R.id.search_order_medicine_edt)).setText(text);
        // Advances the main looper's clock by one second so the screen's delayed search fires.
        // Hiding the progress bar then marks the request as answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View progress = search.findViewById(R.id.progressBar);
        waitFor("the search for " + text, () -> progress.getVisibility() == View.GONE);
        return search.findViewById(R.id.frequest_order_listview);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Like ProfileTest.next, but the intent is passed in, so either a normal or a for-result
        // start can be used.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View row(ListView list, int position) {
        // A Robolectric ListView is never laid out. populateItems attaches the adapter's views as
        // children, so getChildAt(position) returns a row for any position below the adapter
        // count.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static List<String> texts(ListView list, int id) {
        List<String> all = new ArrayList<>();
        // Repopulates on every position, so the rows match the adapter's current contents.
        for (int i = 0; i < list.getAdapter().getCount(); i++) all.add(text(row(list, i), id));
        return all;
    }

    private List<Cart> cart() {
        // Returns only the rows stored for the seeded email, so rows saved for another email do
        // not appear.
        return new MedsSqlite(landing, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION).getAllCartData(Store.SEED_EMAIL);
    }

    @Test
    public void searchListsTheMatchesAndAnUnknownNameEmptiesTheList() {
        ActivityNewSearch search = openSearch();
        ListView list = search(search, "cal");
        // "cal" matches exactly the two Calpol entries, in this order.
        assertEquals(List.of("Calpol 500 Tablet", "Calpol 650 Tablet"), texts(list, R.id.medicine_name_tv));

        list = search(search, "xyz");
        assertEquals(0, list.getAdapter().getCount());
        // With no match, the add offer shows the typed text in upper case inside quotes, after two
        // spaces.
        assertEquals("Add  'XYZ'", text(search.getWindow().getDecorView(), R.id.medicine_tv));
        assertTrue(search.findViewById(R.id.rl_qc_order).isShown());

        // cut to one character within the second: nothing is searched
        ((EditText) search.findViewById(R.id.search_order_medicine_edt)).setText("cal");
        // The preceding setText("cal") gets no idle, so only the later single "c" settles; it
        // leaves the list empty instead of searching.
        assertEquals(0, search(search, "c").getAdapter().getCount());
    }

    @Test
    public void aSearchTypedBeforeAllMedicinesArriveListsOnlyItsMatches() {
        ActivityNewSearch search;
        synchronized (server.store()) { // the stand-in answers the full list only after the typing
            // Holding the store's monitor while the screen is created and "cal" is typed delays
            // the server's full-list answer until after the typing.
            search = Robolectric.buildActivity(ActivityNewSearch.class, new Intent().putExtra("fromRefill", false)).setup().get();
            ((EditText) search.findViewById(R.id.search_order_medicine_edt)).setText("cal");
        }
        ListView list = search(search, "cal");
        // Waits for the late full list to be handled, so the check below proves it did not
        // overwrite the filtered results.
        waitFor("all medicines", () -> search.findViewById(R.id.rel_loader).getVisibility() == View.GONE);
        assertEquals(List.of("Calpol 500 Tablet", "Calpol 650 Tablet"), texts(list, R.id.medicine_name_tv));
    }

    @Test
    public void aFailedMedicineListHidesTheLoader() {
        Utilities.URL = "http://127.0.0.1:1/"; // nothing listens there
        ActivityNewSearch search = Robolectric.buildActivity(ActivityNewSearch.class, new Intent().putExtra("fromRefill", false)).setup().get();
        // The test passes only once the loader goes after the failed request.
        waitFor("the loader to go", () -> search.findViewById(R.id.rel_loader).getVisibility() == View.GONE);
    }

    @Test
    public void productDetailsShowTheSaltsAndTheSubstitutesAndASubstituteOpensItsOwn() {
        ActivityNewSearch search = openSearch();
        // Tapping a row's upper area opens that medicine's details screen.
        row(search(search, "augmentin"), 0).findViewById(R.id.upper_relative).performClick();
        ActivityProductDetails details = start(ActivityProductDetails.class, shadowOf(search).getNextStartedActivity());
        // The composition line puts two spaces between each salt and its strength, and separates
        // salts with " , ".
        assertEquals("Composition: Amoxicillin  500 mg , Clavulanic Acid  125 mg",
                text(details.getWindow().getDecorView(), R.id.meds_composition));

        ListView salts = details.findViewById(R.id.information_list);
        // Salts and substitutes load asynchronously, so each list is awaited through its adapter.
        waitFor("the salts", () -> salts.getAdapter() != null);
        assertEquals(List.of("Amoxicillin", "Clavulanic Acid"), texts(salts, R.id.product_info_name));
        assertEquals("Take with food", text(row(salts, 0), R.id.product_info_food));

        ListView substitutes = details.findViewById(R.id.substitute_list);
        waitFor("the substitutes", () -> substitutes.getAdapter() != null);
        assertEquals(List.of("Clavam 625 Tablet"), texts(substitutes, R.id.tv_pro_name));
        // A substitute row opens another details screen for that substitute, shown by its own
        // name.
        row(substitutes, 0).findViewById(R.id.rel_sustitutes).performClick();
        ActivityProductDetails other = start(ActivityProductDetails.class, shadowOf(details).getNextStartedActivity());
        assertEquals("Clavam 625 Tablet", text(other.getWindow().getDecorView(), R.id.medicine_name_tv));
    }

    @Test
    public void productDetailsOpenWithoutAConcentrationOrASaltAndTellWhenTheSubstitutesFail() throws Exception {
        Utilities.URL = server.url() + "missing/"; // every request fails
        Intent dolo = new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetails.class)
                .putExtra("productName", "Dolo 650 Tablet");
        // This intent carries a salt but no "conc" extra; the later one carries a "conc" of "N/A"
        // but no salt.
        ActivityProductDetails noConcentration = Robolectric.buildActivity(ActivityProductDetails.class,
                new Intent(dolo).putExtra("salt", "Paracetamol")).setup().get();
        View substitutes = (View) noConcentration.findViewById(R.id.substitute_list).getParent();
        // The empty-state text sits in the list's parent and turns visible once the substitute
        // request fails.
        waitFor("the failed substitutes", () -> substitutes.findViewById(R.id.norecordfound_tv).getVisibility() == View.VISIBLE);
        // A full page as the server sends it; the failed page after it says so and is asked for again.
        JSONArray page = new JSONArray();
        // Ten items make a full page, which lets scrolling to its end ask for the next page.
        for (int i = 0; i < 10; i++) page.put(new JSONObject().put("display_name", "Sub " + i));
        FragmentSubstituteTab tab = (FragmentSubstituteTab) noConcentration.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentSubstituteTab).findFirst().get();
        // Feeds the page straight into the tab, since the server cannot supply it here.
        tab.setResponse(new JSONObject().put("response", "success").put("data", page));
        ListView list = noConcentration.findViewById(R.id.substitute_list);
        // Clearing the log leaves only this paging's messages for the check after the loop.
        ShadowLog.clear();
        for (int pass = 1; pass <= 2; pass++) {
            int toasts = ShadowToast.shownToastCount();
            // Pass one selects the last row, 9, and pass two selects row 8. Each must still
            // request the next page, because the failed page did not advance the page number.
            list.setSelection(pass == 1 ? 9 : 8);
            shadowOf(Looper.getMainLooper()).idle();
            waitFor("the failed page", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
            // After each failure the bottom progress bar is no longer visible.
            assertTrue(tab.getView().findViewById(R.id.progressBar_bottom).getVisibility() != View.VISIBLE);
        }
        // Both passes log a request for page 2, showing the failed page was asked for again rather
        // than skipped.
        assertEquals(List.of("id , page 2", "id , page 2"), ShadowLog.getLogsForTag("SUB -->").stream().map(l -> l.msg).toList());

        ActivityProductDetails noSalt = Robolectric.buildActivity(ActivityProductDetails.class,
                new Intent(dolo).putExtra("conc", "N/A")).setup().get();
        // Without a salt the screen still opens and shows the product name.
        assertEquals("Dolo 650 Tablet", text(noSalt.getWindow().getDecorView(), R.id.medicine_name_tv));
    }

    @Test
    public void aRecycledSubstituteRowShowsNoCompanyForOneWithout() {
        SubstituteDataSetterGetter named = new SubstituteDataSetterGetter(), unnamed = new SubstituteDataSetterGetter();
        named.setCompanyName("Micro Labs");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProductSubstituteAdapter adapter = new ProductSubstituteAdapter(activity, List.of(named, unnamed), "", "", false, false);
        ListView list = new ListView(activity);
        // Passing the first row as convertView makes the adapter reuse it for the second item. The
        // company set by the first must be cleared to "" for the item without one.
        assertEquals("", text(adapter.getView(1, adapter.getView(0, null, list), list), R.id.tv_pr_com_name));
    }

    @Test
    public void addToCartWithAQuantityAndTheBadgeFollows() {
        ActivityNewSearch search = openSearch();
        View dolo = row(search(search, "dolo"), 0);
        // Two increases take the quantity from 1 to 3.
        dolo.findViewById(R.id.ad_increase).performClick();
        dolo.findViewById(R.id.ad_increase).performClick();
        assertEquals("3", text(dolo, R.id.tv_quantity));
        dolo.findViewById(R.id.ca_addtocart_btn).performClick();
        TextView badge = search.findViewById(R.id.txtCount);
        // The badge counts distinct cart items, not units.
        assertEquals("1", badge.getText().toString());
        assertEquals(3, cart().get(0).getQauntity());

        // A medicine that is not listed goes in by hand; zero or nothing is refused.
        search(search, "xyz");
        search.findViewById(R.id.rl_qc_order).performClick();
        ActivityAddQcDialog dialog = start(ActivityAddQcDialog.class,
                shadowOf(search).getNextStartedActivityForResult().intent);
        // The dialog is prefilled with the lowercase text as typed, unlike the uppercase label on
        // the search screen.
        assertEquals("xyz", ((EditText) dialog.findViewById(R.id.add_medicine)).getText().toString());
        EditText quantity = dialog.findViewById(R.id.dia_qauntity_edt);
        // Both "0" and an empty quantity set the same error and leave the dialog open.
        for (String refused : new String[]{"0", ""}) {
            quantity.setText(refused);
            dialog.findViewById(R.id.dia_save).performClick();
            assertEquals("Enter Correct Quantity", quantity.getError().toString());
            assertFalse(dialog.isFinishing());
        }
        quantity.setText("2");
        dialog.findViewById(R.id.dia_save).performClick();
        assertTrue(dialog.isFinishing());
        // A successful save finishes with result code 4, and the entry becomes the second cart
        // row.
        assertEquals(4, shadowOf(dialog).getResultCode());
        assertEquals("xyz", cart().get(1).getTabletName());
        assertEquals(2, cart().get(1).getQauntity());
    }

    @Test
    public void cartListsWhatWasAddedChangesAQuantityRemovesOneAndProceeds() {
        ActivityNewSearch search = openSearch();
        ListView list = search(search, "pan");
        row(list, 0).findViewById(R.id.ca_addtocart_btn).performClick();
        // Adds the first and third "pan" results, each with the default quantity.
        row(list, 2).findViewById(R.id.ca_addtocart_btn).performClick();
        // A row saved for another email must not appear on this account's cart screen.
        new MedsSqlite(landing, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION)
                .getCartUpdates("301", "Azithral 500 Tablet", "Azithral", "5 tablets", 1, 1, "other@example.com");

        search.findViewById(R.id.search_cart).performClick();
        Intent toCart = shadowOf(search).getNextStartedActivity();
        // The controller is kept so the screen can be paused and resumed after the dialog closes.
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class, toCart).setup();
        CartActivity cartScreen = controller.get();
        ListView items = cartScreen.findViewById(R.id.cart_list);
        assertEquals(List.of("Pan 40 Tablet", "Pantop 40 Tablet"), texts(items, R.id.cart_item_name));

        // Tapping an item changes its quantity in the quantity dialog, which replaces it.
        items.performItemClick(row(items, 1), 1, 1);
        ActivityAddQcDialog dialog = start(ActivityAddQcDialog.class,
                shadowOf(cartScreen).getNextStartedActivityForResult().intent);
        EditText quantity = dialog.findViewById(R.id.dia_qauntity_edt);
        assertEquals("1", quantity.getText().toString());
        assertEquals("Pantop 40 Tablet", ((EditText) dialog.findViewById(R.id.add_medicine)).getText().toString());
        quantity.setText("4");
        dialog.findViewById(R.id.dia_save).performClick();
        assertTrue(dialog.isFinishing());
        // Pausing and resuming reruns the screen's resume work, after which the row shows the new
        // quantity.
        controller.pause().resume();
        assertEquals("4", text(row(items, 1), R.id.cart_item_quantity));
        // Replacing the quantity keeps the item's unit packaging.
        assertEquals("10 tablets", cart().get(1).getUnitPackaging());

        row(items, 0).findViewById(R.id.cart_item_remove).performClick();
        assertEquals(List.of("Pantop 40 Tablet"), texts(items, R.id.cart_item_name));

        cartScreen.findViewById(R.id.cart_proceed_btn).performClick();
        Intent next = shadowOf(cartScreen).getNextStartedActivity();
        assertEquals(ActivityPrescriptions.class.getName(), next.getComponent().getClassName());
        // Proceeding also stores the order type as "search_order" in the preferences.
        assertEquals("search_order", prefs().getString(Utilities.ORDER_TYPE, ""));
    }

    @Test
    public void refillListShowsEarlierMedicinesAndTheTickedOnesGoIntoTheCart() throws Exception {
        // Logging in first stores the auth id that order() sends with the order.
        Intent toLanding = logIn();
        order("101", "501", "702");
        landing = start(LandingActivityMaterial.class, toLanding);
        // The landing page's answer starts the service that fetches the refill medicines.
        Intent[] service = new Intent[1];
        waitFor("the refill service", () -> {
            // Drains every started service and keeps the refill one, since the landing screen can
            // start others before or after it. The array gives the lambda a holder it can assign.
            for (Intent i; (i = shadowOf(landing).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(ReFillService.class.getName())) service[0] = i;
            }
            return service[0] != null;
        });
        // Runs the intent service's work directly, because Robolectric does not run started
        // services by itself.
        Robolectric.buildIntentService(ReFillService.class, service[0]).create().handleIntent();
        MedsSqlite sqlite = new MedsSqlite(landing, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        // Three rows, one for each medicine in the earlier order.
        waitFor("the refill table", () -> sqlite.getRefillAllCartData().size() == 3);

        // The next landing screen lists them.
        landing = start(LandingActivityMaterial.class, toLanding);
        ListView refills = landing.findViewById(R.id.refill_list);
        assertEquals(List.of("Crocin 500 Tablet", "Glycomet 500 Tablet", "Storvas 10 Tablet"),
                texts(refills, R.id.tv_monthly_medicine));
        View proceed = landing.findViewById(R.id.btn_proceed);
        row(refills, 0).performClick();
        row(refills, 1).performClick();
        row(refills, 2).performClick();
        // Rows 0, 1 and 2 are ticked, then row 1 is unticked, leaving the first and third
        // medicines.
        row(refills, 1).performClick(); // ticked and unticked again
        assertEquals(View.VISIBLE, proceed.getVisibility());
        proceed.performClick();

        Intent toCart = shadowOf(landing).getNextStartedActivity();
        // The cart is opened in refill mode and lists only the two ticked medicines.
        assertTrue(toCart.getBooleanExtra("fromRefill", false));
        ListView items = start(CartActivity.class, toCart).findViewById(R.id.cart_list);
        assertEquals(List.of("Crocin 500 Tablet", "Storvas 10 Tablet"), texts(items, R.id.cart_item_name));
    }

    /** Places an earlier order of these catalogue medicines for the seeded account at the stand-in. */
    private void order(String... ids) throws Exception {
        // Each medicine is sent by catalogue id with quantity 1, for the seeded account and the
        // address id "1".
        JSONArray medicines = new JSONArray();
        for (String id : ids) medicines.put(new JSONObject().put("id", id).put("qty", 1));
        JSONObject body = new JSONObject().put("email", Store.SEED_EMAIL)
                .put("auth_id", prefs().getString(Utilities.AUTH_ID, "")).put("addressid", "1").put("medicine", medicines);
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "neworder1.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Closing the stream sends the whole body before getResponseCode reads the answer.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // The store must hold exactly one order for the account afterwards.
        assertEquals(1, server.store().orders(Store.SEED_EMAIL).size());
    }

    @Test
    public void quantityStepsStopAtOnePack() {
        ActivityNewSearch search = openSearch();
        View row = row(search(search, "okacet"), 0);
        row.findViewById(R.id.ad_increase).performClick();
        row.findViewById(R.id.ad_decrease).performClick();
        row.findViewById(R.id.ad_decrease).performClick();
        // 1 goes up to 2, then two decreases stop at 1 instead of reaching 0.
        assertEquals("1", text(row, R.id.tv_quantity));

        row.findViewById(R.id.upper_relative).performClick();
        ActivityProductDetails details = start(ActivityProductDetails.class, shadowOf(search).getNextStartedActivity());
        details.findViewById(R.id.ad_increase).performClick();
        details.findViewById(R.id.ad_increase).performClick();
        details.findViewById(R.id.ad_decrease).performClick();
        details.findViewById(R.id.ad_decrease).performClick();
        details.findViewById(R.id.ad_decrease).performClick();
        // On the details screen, 1 goes up to 3 and three decreases stop at 1.
        assertEquals("1", text(details.getWindow().getDecorView(), R.id.tv_quantity));

        search.findViewById(R.id.rl_qc_order).performClick();
        ActivityAddQcDialog dialog = start(ActivityAddQcDialog.class,
                shadowOf(search).getNextStartedActivityForResult().intent);
        dialog.findViewById(R.id.dia_decrease).performClick();
        // Decreasing in the dialog at quantity 1 leaves it at 1.
        assertEquals("1", ((EditText) dialog.findViewById(R.id.dia_qauntity_edt)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dia_qauntity_edt)).setText("");
        dialog.findViewById(R.id.dia_increase).performClick();
        // With an empty field, increase sets an error instead of counting up.
        assertEquals("Enter Quantity", ((EditText) dialog.findViewById(R.id.dia_qauntity_edt)).getError().toString());
    }
}
