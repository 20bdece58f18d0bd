/*
 * Exercises the older medicine search screens, plus the dialogs and detail screens they start,
 * against the test server and the local cart database. Each test logs in and builds the first
 * screen directly. It types through the search helper, which advances the main looper past the
 * screen's one-second typing pause and waits until the progress bar is gone. It then moves on with
 * the intent the previous screen started. Cart effects are read through MedsSqlite, keyed by the
 * seeded email. searchScreen and search are also used by the older shipping tests.
 */
package medicine.medsonway;

import static medicine.medsonway.OrderHistoryTest.cart;
import static medicine.medsonway.SearchCartTest.row;
import static medicine.medsonway.SearchCartTest.start;
import static medicine.medsonway.SearchCartTest.text;
import static medicine.medsonway.SearchCartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.businessobjects.MasterPojoAllProductSetterGetter;
import medicine.medsonway.main.AddDialogActivity;
import medicine.medsonway.main.CartActivity;
import medicine.medsonway.main.DeleteDialogActivity;
import medicine.medsonway.main.FindSubstitutesActivity;
import medicine.medsonway.main.ProductInformation;
import medicine.medsonway.main.SearchMedicineActivity;
import medicine.medsonway.main.SearchSubstitutesActivity;
import server.Store;

/**
 * Older search screens. Nothing in the running app starts them, so each test logs in and then
 * starts the first one directly; the screens after it are opened with the intents it starts.
 */
public class OlderSearchTest extends AppTestCase {

    private static SearchMedicineActivity openSearch() {
        // The login must come first, because searchScreen uses whichever account is logged in.
        logIn();
        return searchScreen();
    }

    /** The search screen of whoever is logged in, once it lists all medicines. */
    static SearchMedicineActivity searchScreen() {
        SearchMedicineActivity search = Robolectric.buildActivity(SearchMedicineActivity.class).setup().get();
        ListView list = search.findViewById(R.id.main_medicine_detail_list_view);
        // Returns only once the unfiltered listing has at least one entry, so callers start from a
        // loaded screen.
        waitFor("all medicines", () -> list.getAdapter().getCount() > 0);
        return search;
    }

    /** Types into a search box and waits out the screen's one-second pause and the request. */
    private static ListView search(Activity screen, int box, int progressBar, int list, String text) {
        ((EditText) screen.findViewById(box)).setText(text);
        // Advances the paused main looper clock by one second so the screen's delayed search can
        // run; without this, no request would be made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View progress = screen.findViewById(progressBar);
        // A search the screen never starts, such as a one-character one, relies on the bar already
        // being gone for this wait to end.
        waitFor("the search for " + text, () -> progress.getVisibility() == View.GONE);
        return screen.findViewById(list);
    }

    static ListView search(SearchMedicineActivity screen, String text) {
        // Shorthand that supplies the main search screen's box, progress bar and result list ids.
        return search(screen, R.id.top_search_bar_edt, R.id.progressBar, R.id.main_medicine_detail_list_view, text);
    }

    @Test
    public void searchListsTheMatchesAndAnUnknownNameShowsNone() {
        SearchMedicineActivity search = openSearch();
        ListView list = search(search, "pan");
        // Compared as a list, so the order of the results matters as well as their names.
        assertEquals(List.of("Pan 40 Tablet", "Pantocid 40 Tablet", "Pantop 40 Tablet"),
                texts(list, R.id.list_item_search_medi_name_tv));
        // A price cell reads as the rupee sign, a space, and the MRP as a decimal, for example
        // 24.0.
        assertEquals(List.of("\u20b9 24.0"), texts(search(search, "obi"), R.id.list_item_search_medi_mrp_tv));

        list = search(search, "xyz");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        // An unknown name leaves the list empty but visible and offers to add the typed text,
        // upper-cased, in quotes after "Add" and two spaces.
        assertEquals("Add  'XYZ'", text(search.getWindow().getDecorView(), R.id.top_to_add_new));

        // cut to one character within the second: nothing is searched
        ((EditText) search.findViewById(R.id.top_search_bar_edt)).setText("pan");
        // The earlier "xyz" result was already empty, so a count of 0 here shows that no request
        // replaced it.
        assertEquals(0, search(search, "p").getAdapter().getCount());
    }

    @Test
    public void productInformationShowsTheSaltsAndTheSubstitutesAndASubstituteOpensItsOwn() {
        SearchMedicineActivity search = openSearch();
        // The info icon on the first "cetzine" row opens ProductInformation; start builds it from
        // the intent the search screen started.
        row(search(search, "cetzine"), 0).findViewById(R.id.list_item_search_medi_info).performClick();
        ProductInformation info = start(ProductInformation.class, shadowOf(search).getNextStartedActivity());
        // The header writes the price as Rs. plus the MRP, unlike the rupee sign in the search
        // list.
        assertEquals("Rs.25.0", text(info.getWindow().getDecorView(), R.id.mrp_tv));
        assertEquals("Composition: Cetirizine 10 mg", text(info.getWindow().getDecorView(), R.id.composition_text_tv));
        // listMedi exists only once the salts have arrived, so the wait is for the view itself
        // rather than for an adapter.
        waitFor("the salts", () -> info.findViewById(R.id.listMedi) != null);
        ListView salts = info.findViewById(R.id.listMedi);
        assertEquals(List.of("Cetirizine"), texts(salts, R.id.title));
        assertEquals("10 mg once a day", text(row(salts, 0), R.id.dosage));
        // the information tab's arguments, parcelled as the saved state is, keep the salts
        Parcel parcel = Parcel.obtain();
        // The fragment in tabcontainer is the information tab; its arguments are written to the
        // parcel and then rewound for reading.
        parcel.writeBundle(info.getFragmentManager().findFragmentById(R.id.tabcontainer).getArguments());
        parcel.setDataPosition(0);
        // Reading the bundle needs a class loader that can find MasterPojoAllProductSetterGetter,
        // so the test class's own loader is supplied.
        MasterPojoAllProductSetterGetter details = parcel.readBundle(getClass().getClassLoader()).getParcelable("allProductsDetails");
        assertEquals("Cetirizine", details.getData().getSalts().get(0).getName());
        Utilities.isLoginSession = true; // as the older home screen, OrderMedicineFragment, sets it
        // Buy adds the shown medicine to the local cart under the seeded email, which the next
        // line reads back.
        info.findViewById(R.id.buy_tv).performClick();
        assertEquals("Cetzine 10 Tablet", cart().getAllCartData(Store.SEED_EMAIL).get(0).getTabletName());

        info.findViewById(R.id.substitutes_rb).performClick();
        // Idling runs what the radio click posted, so the substitutes tab is in place before its
        // list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView substitutes = info.findViewById(R.id.substitutes_search_list);
        waitFor("the substitutes", () -> substitutes.getAdapter().getCount() > 0);
        assertEquals(List.of("Okacet 10 Tablet", "Alerid 10 Tablet"), texts(substitutes, R.id.substitute_search_name));
        // Each substitute shows, as a percentage, how much cheaper it is than the viewed medicine.
        assertEquals(List.of("Save 28.0%", "Save 12.0%"), texts(substitutes, R.id.substitute_search_cheaper));
        row(substitutes, 0).findViewById(R.id.substitute_search_row).performClick();
        // The tapped substitute opens its own ProductInformation, started from the info screen.
        ProductInformation other = start(ProductInformation.class, shadowOf(info).getNextStartedActivity());
        assertEquals("Okacet 10 Tablet", text(other.getWindow().getDecorView(), R.id.product_name_tv));
    }

    @Test
    public void substituteSearchFindsTheSubstitutesOfAMedicineAndOneOpensItsDetails() {
        logIn();
        SearchSubstitutesActivity search = Robolectric.buildActivity(SearchSubstitutesActivity.class).setup().get();
        // The generic helper is given this screen's own box, progress bar and list ids.
        ListView list = search(search, R.id.searchMeds, R.id.progressBar, R.id.listViewDetail, "azee");
        assertEquals(List.of("Azee 500 Tablet"), texts(list, R.id.tableNameTV));
        row(list, 0).findViewById(R.id.itemLayoutRL).performClick();

        FindSubstitutesActivity find = start(FindSubstitutesActivity.class, shadowOf(search).getNextStartedActivity());
        ListView substitutes = find.findViewById(R.id.substitutesLV);
        waitFor("the substitutes", () -> substitutes.getAdapter().getCount() > 0);
        assertEquals(List.of("Azithral 500 Tablet", "Zithrox 500 Tablet"), texts(substitutes, R.id.findSubstitute_tablet));
        // A dearer substitute is labelled High and a cheaper one Save, so both labels can appear
        // in one list.
        assertEquals("High 66.0%", text(row(substitutes, 0), R.id.findSubstitute_cheaper));
        assertEquals("Save 5.0%", text(row(substitutes, 1), R.id.findSubstitute_cheaper));
        row(substitutes, 1).findViewById(R.id.substituteRL).performClick();
        ProductInformation info = start(ProductInformation.class, shadowOf(find).getNextStartedActivity());
        assertEquals("Zithrox 500 Tablet", text(info.getWindow().getDecorView(), R.id.product_name_tv));

        list = search(search, R.id.searchMeds, R.id.progressBar, R.id.listViewDetail, "xyz");
        assertEquals(0, list.getAdapter().getCount());
        // An unknown name empties the list and shows the noDataFound message.
        assertEquals(View.VISIBLE, search.findViewById(R.id.noDataFoundTV).getVisibility());

        // cut to one character within the second: nothing is searched
        ((EditText) search.findViewById(R.id.searchMeds)).setText("azee");
        // As on the main screen, the empty "xyz" result staying empty shows that no request was
        // made.
        assertEquals(0, search(search, R.id.searchMeds, R.id.progressBar, R.id.listViewDetail, "a").getAdapter().getCount());
    }

    @Test
    public void addToCartWithAQuantityAndTheCartShowsUnderMyMedicines() {
        SearchMedicineActivity search = openSearch();
        View pan = row(search(search, "pan"), 0);
        pan.findViewById(R.id.select_quantity_inc).performClick();
        pan.findViewById(R.id.list_item_search_add_medi).performClick();
        // The same medicine added twice stays one cart row, and its quantity reaches 4, as the
        // next assertions show.
        pan.findViewById(R.id.list_item_search_add_medi).performClick();
        assertEquals("1", text(search.getWindow().getDecorView(), R.id.cart_count_tv));
        List<Cart> cart = cart().getAllCartData(Store.SEED_EMAIL);
        assertEquals("Pan 40 Tablet", cart.get(0).getTabletName());
        assertEquals(4, cart.get(0).getQauntity());
        search.findViewById(R.id.cart_imv).performClick();
        // The cart icon starts CartActivity, which must list the same row.
        ListView items = start(CartActivity.class, shadowOf(search).getNextStartedActivity()).findViewById(R.id.cart_list);
        assertEquals(List.of("Pan 40 Tablet"), texts(items, R.id.cart_item_name));

        SearchMedicineActivity again = Robolectric.buildActivity(SearchMedicineActivity.class).setup().get();
        // A fresh search screen built while the cart holds a medicine labels its recent list MY
        // MEDICINES and shows the cart entry.
        assertEquals("MY MEDICINES", text(again.getWindow().getDecorView(), R.id.top_recent_search_label_tv));
        assertEquals(List.of("Pan 40 Tablet"), texts(again.findViewById(R.id.top_search_bar_layout_lv), R.id.nav_XML_list_name_tv));

        // the cart emptied elsewhere, clear keeps the list shown and its entry still searches
        cart().deleteAllCart(Store.SEED_EMAIL);
        again.findViewById(R.id.main_imv_clear_search).performClick();
        ListView recent = again.findViewById(R.id.top_search_bar_layout_lv);
        // performItemClick calls the list's item handler directly; the box then holds "Pan", not
        // the full name shown in the row.
        recent.performItemClick(row(recent, 0), 0, 0);
        assertEquals("Pan", ((EditText) again.findViewById(R.id.top_search_bar_edt)).getText().toString());
    }

    @Test
    public void theAddDialogNeedsANameAndTheDeleteDialogRemovesOnlyOnYes() {
        SearchMedicineActivity search = openSearch();
        search(search, "cough syrup");
        search.findViewById(R.id.top_search_bar_add_ll).performClick();
        // The add row starts AddDialogActivity for a result, so its intent comes from
        // getNextStartedActivityForResult.
        AddDialogActivity add = start(AddDialogActivity.class, shadowOf(search).getNextStartedActivityForResult().intent);
        EditText name = add.findViewById(R.id.medicine_name_edt);
        // Prefilled with the searched text as typed, not upper-cased as in the add row's label.
        assertEquals("cough syrup", name.getText().toString());
        name.setText("");
        add.findViewById(R.id.btn_save_increasequantity).performClick();
        assertEquals("Enter Medicine", name.getError().toString());
        name.setText("Cough syrup");
        EditText quantity = add.findViewById(R.id.et_quantityqu);
        quantity.setText("");
        add.findViewById(R.id.btn_increasequantity).performClick();
        // Pressing the increment on an empty quantity does not satisfy the check; the save still
        // reports Enter Quantity.
        add.findViewById(R.id.btn_save_increasequantity).performClick();
        assertEquals("Enter Quantity", quantity.getError().toString());
        quantity.setText("3");
        add.findViewById(R.id.btn_save_increasequantity).performClick();
        // Result code 4 marks a saved medicine; the delete dialog below reports 2 for no and 1 for
        // yes.
        assertEquals(4, shadowOf(add).getResultCode());
        MedsSqlite sqlite = cart();
        Cart record = sqlite.getAllCartData(Store.SEED_EMAIL).get(0);
        assertEquals("Cough syrup", record.getTabletName());
        assertEquals(3, record.getQauntity());

        DeleteDialogActivity no = Robolectric.buildActivity(DeleteDialogActivity.class,
                new Intent().putExtra("record", record)).setup().get();
        no.findViewById(R.id.nobtn).performClick();
        assertEquals(2, shadowOf(no).getResultCode());
        // Answering no leaves the cart row in place.
        assertEquals(1, sqlite.getCartCount(Store.SEED_EMAIL));

        DeleteDialogActivity yes = Robolectric.buildActivity(DeleteDialogActivity.class,
                new Intent().putExtra("record", record)).setup().get();
        // The prompt embeds the record's tablet name, which shows that the extra was read.
        assertEquals("Do you want to delete \n Cough syrup ? ", text(yes.getWindow().getDecorView(), R.id.contentDialogTV));
        yes.findViewById(R.id.yesbtn).performClick();
        assertEquals(1, shadowOf(yes).getResultCode());
        // Answering yes deletes the row and finishes the dialog.
        assertTrue(yes.isFinishing());
        assertEquals(0, sqlite.getCartCount(Store.SEED_EMAIL));
    }
}
