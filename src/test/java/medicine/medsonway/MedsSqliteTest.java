package medicine.medsonway;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.PinCodeSetterGetter;

/** The cart and pincode tables that the cart, refill and delivery jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MedsSqliteTest {

    private final MedsSqlite sqlite = new MedsSqlite(RuntimeEnvironment.getApplication(),
            MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);

    @Test
    public void cartAddsToAnItemReplacesOnMinusOneAndKeepsUsersApart() {
        sqlite.getCartUpdates("7", "Crocin 500", "GSK", "15 tablets", 2, 1, "a@example.com");
        sqlite.getCartUpdates("7", "Crocin 500", "GSK", "15 tablets", 3, 1, "a@example.com");
        assertEquals(5, sqlite.getAllCartData("a@example.com").get(0).getQauntity());

        sqlite.getCartUpdates("7", "Crocin 500", "GSK", "15 tablets", 4, -1, "a@example.com");
        assertEquals(4, sqlite.getAllCartData("a@example.com").get(0).getQauntity());

        sqlite.getCartUpdates("9", "Dolo 650", "", "", 1, 1, "a@example.com");
        sqlite.getCartUpdates("7", "Crocin 500", "GSK", "15 tablets", 1, 1, "b@example.com");
        assertEquals(2, sqlite.getCartCount("a@example.com"));
        assertEquals("qc", sqlite.getAllCartData("a@example.com").get(1).getType());

        sqlite.deleteCartItem("7", "a@example.com");
        assertEquals(1, sqlite.getCartCount("a@example.com"));
        assertEquals(1, sqlite.getCartCount("b@example.com"));
    }

    @Test
    public void pincodesAreReplacedAsAWhole() {
        sqlite.insertAllPincode(pincodes("560001", "560034"));
        sqlite.deleteAllPincode();
        sqlite.insertAllPincode(pincodes("110001"));

        ArrayList<PinCodeSetterGetter> stored = sqlite.getPincode();
        assertEquals(1, stored.size());
        assertEquals("110001", stored.get(0).getCode());
    }

    private static ArrayList<PinCodeSetterGetter> pincodes(String... codes) {
        ArrayList<PinCodeSetterGetter> list = new ArrayList<>();
        for (String code : Arrays.asList(codes)) {
            PinCodeSetterGetter pin = new PinCodeSetterGetter();
            pin.setId(code);
            pin.setCode(code);
            list.add(pin);
        }
        return list;
    }
}
