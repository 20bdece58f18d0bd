/*
 * These tests exercise the app's SQLite helpers directly under Robolectric, for the cart, pincode
 * and recurring-order tables. Each test writes through helper methods and reads back through the
 * app's own getters. The static builders at the end create the pincode and recurring-order models
 * the helpers take. The last test opens the older `Meds` database, first at version 1 and then at
 * version 2, so that its upgrade path runs.
 */
package medicine.medsonway;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.PinCodeSetterGetter;
import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;
import medicine.medsonway.businessobjects.NormalOrderItem;

/** The cart and pincode tables that the cart, refill and delivery jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MedsSqliteTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own helper, built with
     * the app's database name and version.
     */
    private final MedsSqlite sqlite = new MedsSqlite(RuntimeEnvironment.getApplication(),
            MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);

    @Test
    public void cartAddsToAnItemReplacesOnMinusOneAndKeepsUsersApart() {
        // The same tablet id and user with flag 1 adds to the stored quantity: 2 then 3 gives 5.
        sqlite.getCartUpdates("7", "Crocin 500", "GSK", "15 tablets", 2, 1, "a@example.com");
        sqlite.getCartUpdates("7", "Crocin 500", "GSK", "15 tablets", 3, 1, "a@example.com");
        assertEquals(5, sqlite.getAllCartData("a@example.com").get(0).getQauntity());

        // Flag -1 replaces the quantity instead of adding to it, so 5 becomes 4.
        sqlite.getCartUpdates("7", "Crocin 500", "GSK", "15 tablets", 4, -1, "a@example.com");
        assertEquals(4, sqlite.getAllCartData("a@example.com").get(0).getQauntity());

        // A second item for user a, with empty maker and pack texts.
        sqlite.getCartUpdates("9", "Dolo 650", "", "", 1, 1, "a@example.com");
        // The same tablet for user b must not merge with user a's row.
        sqlite.getCartUpdates("7", "Crocin 500", "GSK", "15 tablets", 1, 1, "b@example.com");
        // User a has the tablet and the second item, which makes 2 rows. User b's row is not
        // counted.
        assertEquals(2, sqlite.getCartCount("a@example.com"));
        // The second item is read back with type `qc`.
        assertEquals("qc", sqlite.getAllCartData("a@example.com").get(1).getType());

        // Deleting goes by tablet id and email together, so user b's row with the same id stays.
        sqlite.deleteCartItem("7", "a@example.com");
        assertEquals(1, sqlite.getCartCount("a@example.com"));
        assertEquals(1, sqlite.getCartCount("b@example.com"));
    }

    @Test
    public void pincodesAreReplacedAsAWhole() {
        // The first insert is removed by `deleteAllPincode`. The table then holds only the second
        // list.
        sqlite.insertAllPincode(pincodes("560001", "560034"));
        sqlite.deleteAllPincode();
        sqlite.insertAllPincode(pincodes("110001"));

        ArrayList<PinCodeSetterGetter> stored = sqlite.getPincode();
        assertEquals(1, stored.size());
        assertEquals("110001", stored.get(0).getCode());
    }

    @Test
    public void recurringOrdersReadBackNamesWithCommaOrHashAndEmptyItemLists() {
        // One order's item name contains a comma and a hash. The other order has no items at all.
        sqlite.insertRecuOrderItem(Arrays.asList(recurring("1", "Vitamin B12, 1500mcg #2"), recurring("2")));
        List<NormalOrderDataSetterGetter> read = sqlite.getRecurDtails("a@example.com");
        // The name must come back whole, and the quantity 3 set by `recurring` must come back too.
        assertEquals("Vitamin B12, 1500mcg #2", read.get(0).getItems().get(0).getDisplayName());
        assertEquals(3, read.get(0).getItems().get(0).getQty());
        // An order stored without items reads back with an empty item list.
        assertEquals(0, read.get(1).getItems().size());
    }

    /** The older "Meds" database, opened at version 1 and then at the version its screens use. */
    @Test
    public void olderDatabaseUpgradesKeepingItsRecurringOrders() {
        // This is the older helper from the `businessobjects` package, opened on the `Meds`
        // database at version 1.
        medicine.medsonway.businessobjects.MedsSqlite older = new medicine.medsonway.businessobjects.MedsSqlite(
                RuntimeEnvironment.getApplication(), "Meds", null, 1);
        older.insertRecuOrderItem(recurring("1", "Vitamin B12, 1500mcg #2"));
        older.insertRecuOrderItem(recurring("2"));
        // Closing first means the next helper opens the file again at version 2, which runs the
        // upgrade from version 1.
        older.close();

        // The rows written at version 1 must survive the upgrade, including the name with a comma
        // and hash and the empty order.
        List<NormalOrderDataSetterGetter> read = new medicine.medsonway.businessobjects.MedsSqlite(
                RuntimeEnvironment.getApplication(), "Meds", null, 2).getRecurDtails("a@example.com");
        assertEquals("Vitamin B12, 1500mcg #2", read.get(0).getItems().get(0).getDisplayName());
        assertEquals(0, read.get(1).getItems().size());
    }

    /** A recurring order of a@example.com with three of each named medicine. */
    private static NormalOrderDataSetterGetter recurring(String id, String... names) {
        NormalOrderDataSetterGetter order = new NormalOrderDataSetterGetter();
        order.setId(id);
        order.setEmail("a@example.com");
        List<NormalOrderItem> items = new ArrayList<>();
        // With no names given, the order gets an empty item list, which the empty-order cases rely
        // on.
        for (String name : names) {
            NormalOrderItem item = new NormalOrderItem();
            item.setDisplayName(name);
            item.setQty(3);
            items.add(item);
        }
        order.setItems(items);
        return order;
    }

    private static ArrayList<PinCodeSetterGetter> pincodes(String... codes) {
        ArrayList<PinCodeSetterGetter> list = new ArrayList<>();
        // Each pincode's id is set equal to its code.
        for (String code : Arrays.asList(codes)) {
            PinCodeSetterGetter pin = new PinCodeSetterGetter();
            pin.setId(code);
            pin.setCode(code);
            list.add(pin);
        }
        return list;
    }
}
