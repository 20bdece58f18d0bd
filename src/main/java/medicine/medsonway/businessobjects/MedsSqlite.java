/*
 * Keeps the app's local data in one SQLite database: typed-in medicines, prescription upload
 * records, cart lines, shipping addresses, a user profile, recurring orders and a pincode list.
 * Table and column names are public static strings shared by the schema SQL and every query, so
 * changing one changes both. onCreate and onUpgrade build the tables. Each data method gets a
 * database from this helper, runs its insert, update, delete or query, maps rows to or from plain
 * getter/setter objects, and closes the database before returning. Cart writes go through
 * getCartUpdates, which inserts or updates depending on whether the tablet id is already present.
 */
package medicine.medsonway.businessobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import medicine.medsonway.BusinessObject.PinCodeSetterGetter;
import medicine.medsonway.BusinessObject.ProfileSync;

/**
 * SQLiteOpenHelper subclass: the framework calls onCreate when the database file does not exist
 * yet and onUpgrade when the version passed to the constructor is higher than the stored one.
 */
public class MedsSqlite extends SQLiteOpenHelper {


    /**
     * Not referenced inside this class; the name actually used is whatever the constructor
     * receives.
     */
    public static String DATABASE_NAME = "Meds";
    public static String DB_VERSION = "1";

    /**
     * Columns of the add_medicine table; in this class only onCreate refers to them, and onUpgrade
     * leaves this table as it is.
     */
    public static String MEDICINE = "add_medicine";
    public static String MEDICINE_ID = "medicine_id";
    public static String MEDICINE_NAME = "medicine_name";
    public static String MEDICINE_CONCENTRATE = "concentration";
    public static String MEDICINE_QUANTITY = "quantity";



    /**
     * Prescription table; UPLOADED is a TEXT column holding the strings "true" or "false", not a
     * boolean.
     */
    public static String UPLOAD_PRES = "upload_prescription";
    public static String UPLOAD_PRES_ID = "pres_id";
    public static String UPLOAD_ACTUAL_FILENAME = "actual_filname";
    public static String UPLOAD_PRESCRIPTION_TITLE = "display_name";
    public static String UPLOADED = "uploaded";


    /**
     * Cart table; CART_MED_ID is the integer key SQLite assigns on insert, while TABLET_ID is the
     * product id that getCartUpdates and updateTheCart match on.
     */
    public static String ADDTOCART = "add_to_cart";

    public static String CART_MED_ID = "med_id";
    public static String TABLET_ID = "tablet_id";
    public static String CART_MEDNAME = "med_name";
    public static String CART_BRANDNAME = "brand_name";
    public static String CART_UNITPACK = "unit_pack";
    /**
     * Quantity columns are declared TEXT but receive ints, so SQLite stores them as text such as
     * "3"; getCartUpdates parses them back with Integer.parseInt.
     */
    public static String CART_QAUNTITY = "qauntity";
    public static String INC_QUANTITY = "inc_qauntity";
    public static String PRICE_DISPLAY = "price_display";
    /**
     * getAllCartData copies this one column into both the discounted price and the current price
     * of each Cart.
     */
    public static String MAIN_PRICE_DP = "discountedPrice";
    public static String ACTUAL_QUANTITY = "actual_qty";
    public static String MOBILE_DISCOUNT = "mobile_discount";
    public static String TYPE = "type";

    /**
     * Shipping address table; SHIPPING_MAP_EMAIL links an address to a user email, and
     * getAllAddresses filters on it.
     */
    public static String SHIPPING_TABLE = "shipping_table";
    public static String SHIPPING_ADD_ID = "id";
    public static String SHIPPING_CUST_NAME = "name";
    public static String SHIPPING_DOCTORNAME = "doctorname";
    public static String SHIPPING_PINCODE = "pincode";
    public static String SHHIPPING_ADD = "address";
    public static String SHIPPING_LANDMARK = "landmark";
    public static String SHIPPING_MOBILE = "mobile";
    public static String SHIPPING_CITY = "city";
    public static String SHIPPING_MAP_EMAIL = "addr_email";
    public static String SHIPPING_STATE = "state";

    /**
     * Profile table, looked up by email; PROFILE_USER_ID holds the id that getProfileInfo hands to
     * ProfileSync.setId, separate from the local integer key.
     */
    public static String PROFILE_TABLE = "profile_table";
    public static String PROFILE_ADD_ID = "id";
    public static String PROFILE_CUST_NAME = "name";
    public static String PROFILE_MOBILE = "mobile";
    public static String PROFILE_EMAIL = "email";
    public static String PROFILE_USER_ID = "userid";

    /**
     * Recurring order table keyed by a TEXT id taken from the order; RECUR_MEDLIST holds the whole
     * item list packed into one string.
     */
    public static String RECUR_TABLE = "recur_table";
    public static String RECUR_ID = "recur_id";
    public static String RECUR_EMAIL = "recur_email";
    public static String RECUR_NEXT_DATE = "recur_next_date";
    public static String RECUR_MSG = "recur_msg";
    public static String RECUR_ORDERID = "recur_displayid";
    public static String RECUR_ORDER_DATE = "recur_order_date";
    public static String RECUR_MEDLIST = "recur_med_list";
    public static String RECUR_PATIENTNAME = "recur_patientname";
    public static String RECUR_DOC_NAME = "recur_doc_name";
    public static String RECUR_PHNO = "recur_phno";
    public static String RECUR_PERIOD = "recur_period";


    /**
     * PINCODE is both the pincode table's name and the same text as the shipping table's pincode
     * column name; the two are unrelated uses.
     */
    public static String PINCODE = "pincode";
    public static String CITY_ID = "city_id";
    public static String CITY_CODE = "city_code";

    /**
     * Passes all arguments straight to SQLiteOpenHelper; a higher version than the stored one
     * triggers onUpgrade on the next getWritableDatabase or getReadableDatabase.
     */
    public MedsSqlite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * Runs once, when the database file is first created; every table the data methods use must be
     * created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Medicine table with an integer key that SQLite fills in when no id is given.
        db.execSQL("CREATE TABLE "
                + MEDICINE + "(" + MEDICINE_ID
                + " INTEGER PRIMARY KEY," + MEDICINE_NAME + " TEXT,"
                + MEDICINE_CONCENTRATE + " TEXT,"
                + MEDICINE_QUANTITY + " TEXT" + ");");

        // Pincode and recur tables come from shared helpers so onCreate and onUpgrade build them
        // the same way.
        CreatePincodeTable(db);
        CreateRecurTable(db);

        db.execSQL("CREATE TABLE "
                + UPLOAD_PRES + "(" + UPLOAD_PRES_ID
                + " integer primary key ,"
                + UPLOAD_ACTUAL_FILENAME + " TEXT,"
                + UPLOAD_PRESCRIPTION_TITLE + " TEXT,"
                + UPLOADED + " TEXT" + ");");

        // Cart schema; the last column TYPE has no declared type, which SQLite accepts. onUpgrade
        // repeats this statement, so both copies must change together.
        db.execSQL("CREATE TABLE "
                + ADDTOCART + "(" + CART_MED_ID
                + " INTEGER PRIMARY KEY," + TABLET_ID + " TEXT,"
                + CART_MEDNAME + " TEXT," + CART_BRANDNAME + " TEXT,"
                + CART_UNITPACK + " TEXT," + CART_QAUNTITY + " TEXT,"
                + INC_QUANTITY + " TEXT," + PRICE_DISPLAY + " TEXT,"
                + MAIN_PRICE_DP + " TEXT," + ACTUAL_QUANTITY + " TEXT,"
                + MOBILE_DISCOUNT + " TEXT, " + TYPE + ");");


        // Shipping schema; the id is an integer primary key, and insertShippingAddress writes the
        // caller's id into it.
        String add = "CREATE TABLE "
                + SHIPPING_TABLE + "(" + SHIPPING_ADD_ID + " INTEGER PRIMARY KEY,"
                +SHIPPING_MAP_EMAIL + " TEXT,"
                + SHIPPING_CUST_NAME + " TEXT,"
                + SHIPPING_DOCTORNAME + " TEXT,"
                + SHIPPING_PINCODE + " TEXT," + SHHIPPING_ADD + " TEXT,"
                + SHIPPING_LANDMARK + " TEXT," + SHIPPING_MOBILE
                + " TEXT," + SHIPPING_CITY + " TEXT," + SHIPPING_STATE
                + " TEXT" + ");";

        // Logs the generated SQL before it runs.
        Log.e("shipping table:", ""+add);
        db.execSQL(add);


        // Profile schema; nothing makes the email unique, so several rows may share one.
        String profile = "CREATE TABLE "
                + PROFILE_TABLE + "(" + PROFILE_ADD_ID + " INTEGER PRIMARY KEY,"
                + PROFILE_CUST_NAME + " TEXT,"
                + PROFILE_MOBILE + " TEXT," + PROFILE_EMAIL + " TEXT," + PROFILE_USER_ID
                + " TEXT " + ");";

        Log.e("profile table:", ""+profile);
        db.execSQL(profile);

    }

    /**
     * Plain CREATE TABLE throws if the table already exists, so onUpgrade drops the pincode table
     * before calling this.
     */
    private void CreatePincodeTable (SQLiteDatabase db){
        db.execSQL("CREATE TABLE "
                + PINCODE + "(" + CITY_ID
                + " INTEGER PRIMARY KEY," + CITY_CODE + " TEXT" + ");");
    }

    /**
     * IF NOT EXISTS makes this a no-op on a database that already has the table, leaving its rows
     * in place. The key is TEXT, so recurring orders are identified by the order id passed in.
     */
    private void CreateRecurTable (SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + RECUR_TABLE + "(" + RECUR_ID
                + " TEXT PRIMARY KEY,"
                + RECUR_EMAIL + " TEXT,"
                + RECUR_NEXT_DATE + " TEXT," + RECUR_MSG + " TEXT," + RECUR_ORDERID + " TEXT,"  + RECUR_PERIOD + " TEXT,"
                + RECUR_ORDER_DATE + " TEXT," + RECUR_MEDLIST + " TEXT," + RECUR_PATIENTNAME + " TEXT," +  RECUR_DOC_NAME
                + " TEXT," + RECUR_PHNO + " TEXT" + ");");
    }




    /**
     * Drops and rebuilds the shipping, cart and pincode tables, so their rows are lost on every
     * version bump; the medicine and prescription tables are left alone.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE "+SHIPPING_TABLE);
        db.execSQL("DROP TABLE "+ADDTOCART);
        db.execSQL("DROP TABLE "+PINCODE);
        Log.e("table drop ---->", "");
        CreatePincodeTable(db);
        // The recur and profile tables are not dropped; they are created only where missing and
        // keep their rows.
        CreateRecurTable(db);

        // Same cart schema as onCreate; keep the two in step.
        db.execSQL("CREATE TABLE "
                + ADDTOCART + "(" + CART_MED_ID
                + " INTEGER PRIMARY KEY," + TABLET_ID + " TEXT,"
                + CART_MEDNAME + " TEXT," + CART_BRANDNAME + " TEXT,"
                + CART_UNITPACK + " TEXT," + CART_QAUNTITY + " TEXT,"
                + INC_QUANTITY + " TEXT," + PRICE_DISPLAY + " TEXT,"
                + MAIN_PRICE_DP + " TEXT," + ACTUAL_QUANTITY + " TEXT,"
                + MOBILE_DISCOUNT + " TEXT, " + TYPE + ");");


        // Same shipping schema as onCreate, rebuilt empty after the drop.
        String add = "CREATE TABLE "
                + SHIPPING_TABLE + "(" + SHIPPING_ADD_ID + " INTEGER PRIMARY KEY,"

                + SHIPPING_MAP_EMAIL + " TEXT,"
                + SHIPPING_CUST_NAME + " TEXT,"
                + SHIPPING_DOCTORNAME + " TEXT,"
                + SHIPPING_PINCODE + " TEXT," + SHHIPPING_ADD + " TEXT,"
                + SHIPPING_LANDMARK + " TEXT," + SHIPPING_MOBILE
                + " TEXT," + SHIPPING_CITY + " TEXT," + SHIPPING_STATE
                + " TEXT" + ");";

        Log.e("shipping table:", ""+add);
        db.execSQL(add);


        // IF NOT EXISTS, unlike onCreate's version, so an upgraded database keeps existing profile
        // rows.
        String profile = "CREATE TABLE IF NOT EXISTS "
                + PROFILE_TABLE + "(" + PROFILE_ADD_ID + " INTEGER PRIMARY KEY,"
                + PROFILE_CUST_NAME + " TEXT,"
                + PROFILE_MOBILE + " TEXT," + PROFILE_EMAIL + " TEXT," + PROFILE_USER_ID
                + " TEXT " + ");";

        Log.e("profile table:", ""+profile);
        db.execSQL(profile);

    }


    /**
     * Adds a prescription marked "false" for uploaded and returns the new row id.
     * SQLiteDatabase.insert returns -1 when the insert fails, and the result stays 0 if another
     * exception is thrown first.
     */
    public long insertPrescription(String title, String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UPLOAD_PRESCRIPTION_TITLE, title);
        values.put(UPLOAD_ACTUAL_FILENAME, fileName);
        values.put(UPLOADED, "false");


        long i = 0;
        try {
            // insert row
            i = db.insert(UPLOAD_PRES, null, values);
            Log.e("Prescription  added=", "" + i);
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close();
        }
        return i;
    }
    /**
     * Adds a prescription already marked "true". No id is supplied, so SQLite assigns a new one,
     * and the replace policy only matters if some constraint conflicts. Returns the new row id, or
     * 0 if an exception was thrown.
     */
    public long insertPrescriptionOnline(String title, String fileName,boolean donothing) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UPLOAD_PRESCRIPTION_TITLE, title);
        values.put(UPLOAD_ACTUAL_FILENAME, fileName);
        values.put(UPLOADED, "true");


        long i = 0;
        try {
            // insert row
            i = db.insertWithOnConflict(UPLOAD_PRES, null, values,SQLiteDatabase.CONFLICT_REPLACE);
            Log.e("Prescription  added=", "" + i);
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close();
        }
        return i;
    }

    /**
     * Marks prescriptions as uploaded, matching by display title rather than id, so every row with
     * that title is updated. The title written is the same value used to match.
     */
    public void updatePrescription(UploadPrecriptionGetter getter) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UPLOAD_PRESCRIPTION_TITLE, getter.getPerscriptionTitle());
        values.put(UPLOAD_ACTUAL_FILENAME, getter.getActualFileName());
        values.put(UPLOADED, "true");
        // The title is bound as a parameter, so quotes in it cannot break the WHERE clause.
        String[] args = {getter.getPerscriptionTitle()};
        int i = 0;
        try {
            i = db.update(UPLOAD_PRES, values, UPLOAD_PRESCRIPTION_TITLE
                    + "=?", args);

            Log.e("Prescription   :", "" + i);
            db.close();
        } catch (Exception e) {
            // Errors are logged with their stack trace; the method returns normally either way.
            Log.e("exception error", e.getMessage(), e);
            db.close();
        }

    }

    /**
     * Returns every prescription row in the table, walking the cursor from last to first. With no
     * ORDER BY, SQLite usually returns rows by rowid, so the newest insert usually comes first.
     */
    public ArrayList<UploadPrecriptionGetter> getUploadedPrescription(String user) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " +
                UPLOAD_PRES_ID + "," + UPLOAD_ACTUAL_FILENAME + ","
                + UPLOAD_PRESCRIPTION_TITLE + " FROM " + UPLOAD_PRES, null);

        ArrayList<UploadPrecriptionGetter> list = new ArrayList<>();
        if (c != null) {
            if (c.moveToLast()) {
                do {
                    UploadPrecriptionGetter getter = new UploadPrecriptionGetter();
                    // The integer key is read as text and parsed to a long; it is the id that
                    // deleteSelectedUploadedItem and imageIsAvailiableOnServer expect.
                    getter.setFileId(Long.parseLong(c.getString(c.getColumnIndex(UPLOAD_PRES_ID))));
                    getter.setActualFileName(c.getString(c.getColumnIndex(UPLOAD_ACTUAL_FILENAME)));
                    getter.setPerscriptionTitle(c.getString(c.getColumnIndex(UPLOAD_PRESCRIPTION_TITLE)));

                    // New list entries always start unselected.
                    getter.setSelected(false);
                    list.add(getter);
                } while (c.moveToPrevious());
            }
        }
        db.close();
        return list;
    }

    // add to cart

    public void insertItemToCart(String tabletId, String medname,
                                 String brandName, String unitPack, int quantity, int incrementalQuantity) {
        // Adds one cart line. Only the product fields and the two quantities are set, so the
        // price, actual quantity, discount and type columns stay null. SQLite assigns the med_id
        // key.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TABLET_ID, tabletId);
        values.put(CART_MEDNAME, medname);
        values.put(CART_BRANDNAME, brandName);
        values.put(CART_UNITPACK, unitPack);
        values.put(CART_QAUNTITY, quantity);
        values.put(INC_QUANTITY, incrementalQuantity);

        long rowId = 0;
        try {
            rowId = db.insert(ADDTOCART, null, values); // insert row
            Log.e("add medicine added=", "" + rowId);
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close();
        }

    }

    /**
     * Sets quantity and name on every cart row whose tablet id matches, not on one med_id. If
     * nothing matches, zero rows change.
     */
    public void updateTheCart(String mId, int newQty,String medName) {
        String where = TABLET_ID + " = ?";
        String[] args = {mId};
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CART_QAUNTITY, newQty);
        values.put(CART_MEDNAME, medName);
        try {
            long i = db.update(ADDTOCART, values, where, args);

            Log.e("Cart Updated=", "" + i);
            db.close();
        } catch (Exception e) {
            db.close();
        }



    }

    /**
     * Reads every cart row in cursor order into Cart objects. The type is worked out from the
     * brand each time instead of being read from the TYPE column.
     */
    public ArrayList<Cart> getAllCartData() {


        SQLiteDatabase db = this.getReadableDatabase();
        String addCartTable = "SELECT " + CART_MED_ID + "," + TABLET_ID + ","
                + CART_MEDNAME + "," + CART_BRANDNAME + "," + CART_UNITPACK
                + "," + CART_QAUNTITY + "," + INC_QUANTITY + ","
                + PRICE_DISPLAY + "," + MAIN_PRICE_DP + ","
                + ACTUAL_QUANTITY + "," + MOBILE_DISCOUNT + " FROM "
                + ADDTOCART;
        Cursor c = db.rawQuery(addCartTable, null);

        ArrayList<Cart> lisCart = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Cart cart = new Cart();
                    cart.setTabletId(c.getString(c.getColumnIndex(TABLET_ID)));
                    cart.setCartmedId(c.getString(c.getColumnIndex(CART_MED_ID)));
                    cart.setTabletName(c.getString(c
                            .getColumnIndex(CART_MEDNAME)));
                    cart.setBrandName(c.getString(c
                            .getColumnIndex(CART_BRANDNAME)));
                    cart.setUnitPackaging(c.getString(c
                            .getColumnIndex(CART_UNITPACK)));
                    cart.setQauntity(c.getString(c
                            .getColumnIndex(CART_QAUNTITY)));
                    cart.setIncr_quantity(c.getString(c
                            .getColumnIndex(INC_QUANTITY)));
                    cart.setPrice_display(c.getString(c
                            .getColumnIndex(PRICE_DISPLAY)));
                    cart.setDiscountedPrice(c
                            .getString(c.getColumnIndex(MAIN_PRICE_DP)));
                    cart.setCurrentDP(c
                            .getString(c.getColumnIndex(MAIN_PRICE_DP)));
                    cart.setActualQTY(c.getString(c
                            .getColumnIndex(ACTUAL_QUANTITY)));
                    cart.setMobileDiscount(c.getInt(c.getColumnIndex(MOBILE_DISCOUNT)));

                    // A null or empty brand gives type "qc", and any other brand gives "pu"; for
                    // example, a brand of "" becomes "qc".
                    if(cart.getBrandName() == null){
                        cart.setType("qc");
                    }else{

                        if(cart.getBrandName().equalsIgnoreCase("")){

                            cart.setType("qc");
                        }else{

                            cart.setType("pu");
                        }
                    }
                    // Every Cart built here starts with counter 1.
                    cart.setCounter(1);

                    lisCart.add(cart);
                } while (c.moveToNext());
            }
        }
        db.close();
        return lisCart;

    }

    /**
     * Runs the full cart select just to count its rows; 0 means the cart is empty.
     */
    public int getCartCount() {


        SQLiteDatabase db = this.getReadableDatabase();
        String addCartTable = "SELECT " + CART_MED_ID + "," + TABLET_ID + ","
                + CART_MEDNAME + "," + CART_BRANDNAME + "," + CART_UNITPACK
                + "," + CART_QAUNTITY + "," + INC_QUANTITY + ","
                + PRICE_DISPLAY + "," + MAIN_PRICE_DP + ","
                + ACTUAL_QUANTITY + "," + MOBILE_DISCOUNT + " FROM "
                + ADDTOCART;
        Cursor c = db.rawQuery(addCartTable, null);
        int count = c.getCount();
        db.close();
        return count;
    }

    /**
     * Adds to the cart, or changes a line already present, keyed by tablet id. With no match it
     * inserts a new line with the given fields. With a match it adds quantity to the stored
     * quantity; for example, stored "3" plus 2 gives 5. When incrementalQTY is -1 the stored value
     * is ignored, so the same call gives 2.
     */
    public void getCartUpdates(String mId, String medName,
                               String brandName, String unitPack, int quantity,
                               int incrementalQTY) {

        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = TABLET_ID + "=?";
        Cart cart = null;

        // Selects every column of the matching lines; the tablet id is bound as a parameter.
        String addCartTable = "SELECT " + CART_MED_ID + "," + TABLET_ID + ","
                + CART_MEDNAME + "," + CART_BRANDNAME + "," + CART_UNITPACK
                + "," + CART_QAUNTITY + "," + INC_QUANTITY + ","
                + PRICE_DISPLAY + "," + MAIN_PRICE_DP + ","
                + ACTUAL_QUANTITY + "," + MOBILE_DISCOUNT + " FROM "
                + ADDTOCART + " WHERE " + whereClause;

        Cursor c = db.rawQuery(addCartTable, new String[]{mId});
        if (c != null) {
            if (c.moveToFirst()) {
                // If several lines share the tablet id, cart ends up holding the last one, and
                // only its quantity feeds the update.
                do {
                    cart = new Cart();
                    cart.setTabletId(c.getString(c.getColumnIndex(TABLET_ID)));
                    cart.setCartmedId(c.getString(c.getColumnIndex(CART_MED_ID)));
                    cart.setTabletName(c.getString(c
                            .getColumnIndex(CART_MEDNAME)));
                    cart.setBrandName(c.getString(c
                            .getColumnIndex(CART_BRANDNAME)));
                    cart.setUnitPackaging(c.getString(c
                            .getColumnIndex(CART_UNITPACK)));
                    cart.setQauntity(c.getString(c
                            .getColumnIndex(CART_QAUNTITY)));
                    cart.setIncr_quantity(c.getString(c
                            .getColumnIndex(INC_QUANTITY)));
                    cart.setPrice_display(c.getString(c
                            .getColumnIndex(PRICE_DISPLAY)));
                    cart.setDiscountedPrice(c
                            .getString(c.getColumnIndex(MAIN_PRICE_DP)));
                    cart.setActualQTY(c.getString(c
                            .getColumnIndex(ACTUAL_QUANTITY)));

                    cart.setMobileDiscount(c.getInt(c.getColumnIndex(MOBILE_DISCOUNT)));

                } while (c.moveToNext());
            }
        }
        Log.e("Count values:", "" + c.getCount());
        // Zero matching rows is the only case that inserts; incrementalQTY is stored as the line's
        // incremental quantity only here.
        if (c.getCount() == 0) {

            // brandName is stored in the brand column and unitPack in the unit-pack column,
            // following insertItemToCart's parameter order.
            insertItemToCart(mId, medName, brandName, unitPack, quantity,
                    incrementalQTY);
        } else {
            if (cart != null) {
                // -1 means the stored quantity is replaced instead of added to
                int count = incrementalQTY == -1 ? 0 : Integer.parseInt(cart.getQauntity());
                count = count + quantity;
                updateTheCart(mId, count,medName);
            }
        }
        db.close();
    }



    /**
     * Deletes by the cart row key (med_id), not by tablet id, so callers pass the value from
     * Cart.getCartmedId.
     */
    public void deleteCartItem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(ADDTOCART, CART_MED_ID + " = ?",
                new String[]{String.valueOf(id)});

        db.close(); // Closing database connection
    }

    /**
     * Empties the cart but keeps the table.
     */
    public void deleteAllCart() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + ADDTOCART);
        Log.e("cart all delete ", "");
        db.close(); // Closing database connection
    }


    /**
     * Stores one address under the caller's id and links it to the user through the email column.
     * A repeated id breaks the primary key, and insert then returns -1, which is only logged.
     */
    public void insertShippingAddress(String id, String pincode, String address,
                                      String landmark, String mobilenumber, String city,
                                      String state, String user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SHIPPING_ADD_ID, id);
        values.put(SHIPPING_PINCODE, pincode);
        values.put(SHHIPPING_ADD, address);
        values.put(SHIPPING_LANDMARK, landmark);

        values.put(SHIPPING_MOBILE, mobilenumber);
        values.put(SHIPPING_CITY, city);
        values.put(SHIPPING_STATE, state);

        values.put(SHIPPING_MAP_EMAIL, user);

        long rowId = 0;
        try {
            rowId = db.insert(SHIPPING_TABLE, null, values); // insert row
            Log.e("shipping address added=", "" + rowId);
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close();
        }

    }

    /**
     * Removes the addresses of every user, not just one.
     */
    public void deleteAllShipping() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + SHIPPING_TABLE);
        db.close();
    }

    /**
     * Rewrites pincode, address line, landmark, city and state of the address with this id; mobile
     * and linked email are left unchanged.
     */
    public void updateShippingAddress(AddressSetterGetter getter, String id) {
        String where = SHIPPING_ADD_ID + " = ?";
        String[] args = {id};
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SHIPPING_PINCODE, getter.getPincode());
        values.put(SHHIPPING_ADD, getter.getAddrLine1());
        values.put(SHIPPING_LANDMARK, getter.getLocality());
        values.put(SHIPPING_CITY, getter.getCity());
        values.put(SHIPPING_STATE, getter.getState());
        try {
            long i = db.update(SHIPPING_TABLE, values, where, args);
            Log.e("shipping address =", "" + i);
            db.close();
        } catch (Exception e) {
            db.close();
        }

    }


    /**
     * Removes every prescription row.
     */
    public void deleteAllUploads() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + UPLOAD_PRES);
        db.close();
    }

    /**
     * Deletes by primary key, so the result is 1 when the row existed and 0 otherwise.
     */
    public int deleteSelectedUploadedItem(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int deletedRows = db.delete(UPLOAD_PRES, UPLOAD_PRES_ID + " = ?", new String[]{String.valueOf(id)});
        Log.e("item deleted : ", "" + deletedRows);
        db.close(); // Closing database connections

        return deletedRows;
    }

    /**
     * Returns true when a local prescription row with the getter's file id exists, whatever its
     * uploaded flag says; it makes no other check. The id is a long joined into the SQL as a
     * number.
     */
    public boolean imageIsAvailiableOnServer(UploadPrecriptionGetter getter) {
        String selectQuery = "select * FROM " + UPLOAD_PRES + " WHERE "
                + UPLOAD_PRES_ID + "=" + getter.getFileId() + " LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        if (db.rawQuery(selectQuery, null).moveToFirst()) {
            db.close();
            return true;
        } else {
            db.close();
            return false;
        }
    }

    /**
     * Returns the addresses whose email equals userEmail exactly; SQLite's default text comparison
     * is case-sensitive.
     */
    public ArrayList<AddressSetterGetter> getAllAddresses(String userEmail) {


        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT *  FROM " + SHIPPING_TABLE + " where "
                + SHIPPING_MAP_EMAIL + " = ?";
        Cursor c = db.rawQuery(query, new String[]{ userEmail });


        Log.e("Count for address", "" + c.getCount());
        ArrayList<AddressSetterGetter> addressList = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    AddressSetterGetter getter = new AddressSetterGetter();
                    getter.setId(c.getString(c.getColumnIndex(SHIPPING_ADD_ID)));
                    getter.setPincode(c.getString(c.getColumnIndex(SHIPPING_PINCODE)));
                    getter.setAddrLine1(c.getString(c.getColumnIndex(SHHIPPING_ADD)));
                    getter.setLocality(c.getString(c.getColumnIndex(SHIPPING_LANDMARK)));
                    getter.setPhNo(c.getString(c.getColumnIndex(SHIPPING_MOBILE)));
                    getter.setCity(c.getString(c.getColumnIndex(SHIPPING_CITY)));
                    getter.setState(c.getString(c.getColumnIndex(SHIPPING_STATE)));


                    addressList.add(getter);
                } while (c.moveToNext());
            }
        }
        db.close();
        return addressList;

    }



    /**
     * Returns null when no profile has this email. If several do, only the first row is mapped.
     * Its id comes from the userid column, not the local key.
     */
    public ProfileSync getProfileInfo(String user) {

        ProfileSync profileSync = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT *  FROM " + PROFILE_TABLE + " where "
                + PROFILE_EMAIL + " = ?";
        Cursor c = db.rawQuery(query, new String[]{ user });

        if (c != null) {
            if (c.moveToFirst()) {
                profileSync = new ProfileSync();
                profileSync.setId(c.getString(c.getColumnIndex(PROFILE_USER_ID)));
                profileSync.setEmail(c.getString(c.getColumnIndex(PROFILE_EMAIL)));
                profileSync.setPhone(c.getString(c.getColumnIndex(PROFILE_MOBILE)));
                profileSync.setName(c.getString(c.getColumnIndex(PROFILE_CUST_NAME)));
            }
        }
        db.close();
        return profileSync;
    }

    /**
     * Updates name and phone of the profile rows with this email. If none exists, zero rows change
     * and nothing is inserted.
     */
    public void updateProfile(ProfileSync getter) {
        String where = PROFILE_EMAIL + " = ?";
        String[] args = {getter.getEmail()};
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PROFILE_CUST_NAME, getter.getName());
        values.put(PROFILE_MOBILE, getter.getPhone());

        try {
            long i = db.update(PROFILE_TABLE, values, where, args);
            Log.e("profile  updated=", "" + i);
            db.close();
        } catch (Exception e) {
            db.close();
        }
    }



    /**
     * Inserts a profile with a new local key. Calling it twice for one email creates two rows, and
     * getProfileInfo then returns the first.
     */
    public void insertProfile(ProfileSync profile) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PROFILE_CUST_NAME, profile.getName());
        values.put(PROFILE_MOBILE, profile.getPhone());
        values.put(PROFILE_EMAIL, profile.getEmail());
        values.put(PROFILE_USER_ID, profile.getId());



        long rowId = 0;
        try {
            rowId = db.insert(PROFILE_TABLE, null, values); // insert row
            Log.e("profile address added=", "" + rowId);
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close();
        }



    }


    /**
     * Saves a recurring order under its own id and returns the row id. Inserting an id already in
     * the table breaks the TEXT primary key, and insert returns -1. The result stays -1 if an
     * exception is thrown.
     */
    public long insertRecuOrderItem(NormalOrderDataSetterGetter order) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(RECUR_ID, order.getId());
        values.put(RECUR_EMAIL, order.getEmail());
        values.put(RECUR_MSG, order.getMsg());
        values.put(RECUR_NEXT_DATE, order.getNext_date());
        values.put(RECUR_ORDER_DATE, order.getOrderDate());
        values.put(RECUR_DOC_NAME, order.getDoctorName());
        values.put(RECUR_PATIENTNAME, order.getName());
        values.put(RECUR_PHNO, order.getPhNo());
        values.put(RECUR_ORDERID, order.getDisplayOrderId());
        values.put(RECUR_PERIOD, order.getPeriod());

        String medList = "";

        // Each item becomes its encoded name, a comma and its quantity; getRecurDtails reverses
        // this format.
        for (NormalOrderItem med : order.getItems()) {

            // URI-encoded, so that a "," or "#" in the name cannot split the entry.
            String display = Uri.encode(med.getDisplayName());
            int qty_pack = med.getQty();

            // While looping the list has at least one item, so the else branch runs and each entry
            // ends with '#'; items A with qty 2 and B with qty 1 give "A,2#B,1#".
            if (0 == order.getItems().size()) {

                medList = medList + display + "," + qty_pack;
            } else {
                medList = medList + display + "," + qty_pack + "#";
            }
        }


        // An order without items stores an empty string.
        values.put(RECUR_MEDLIST, medList);
        long rowId = -1;
        try {
            rowId = db.insert(RECUR_TABLE, null, values); // insert row
            Log.e("recur address added=", "" + values+" long"+rowId);
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close();
        }
        return rowId;
    }

    /**
     * Loads the recurring orders for one email, unpacking each packed item string back into
     * NormalOrderItem objects.
     */
    public ArrayList<NormalOrderDataSetterGetter> getRecurDtails(String user) {

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT *  FROM " + RECUR_TABLE + " where "
                + RECUR_EMAIL + " = ?";
        Cursor c = db.rawQuery(query, new String[]{ user });

        Log.e("Count for address", "" + c.getCount());

        ArrayList<NormalOrderDataSetterGetter> liOrders = new ArrayList<>();

        if(c != null){

            if(c.moveToFirst()){

                do {

                    NormalOrderDataSetterGetter order = new NormalOrderDataSetterGetter();
                    order.setId(c.getString(c.getColumnIndex(RECUR_ID)));
                    order.setEmail(c.getString(c
                            .getColumnIndex(RECUR_EMAIL)));
                    order.setMsg(c.getString(c
                            .getColumnIndex(RECUR_MSG)));
                    order.setNext_date(c.getString(c
                            .getColumnIndex(RECUR_NEXT_DATE)));
                    order.setDisplayOrderId(c.getString(c
                            .getColumnIndex(RECUR_ORDERID)));
                    order.setOrderDate(c
                            .getString(c.getColumnIndex(RECUR_ORDER_DATE)));
                    order.setDoctorName(c
                            .getString(c.getColumnIndex(RECUR_DOC_NAME)));
                    order.setName(c
                            .getString(c.getColumnIndex(RECUR_PATIENTNAME)));
                    order.setPhNo(c.getString(c
                            .getColumnIndex(RECUR_PHNO)));
                    order.setPeriod(c.getString(c
                            .getColumnIndex(RECUR_PERIOD)));

                    ArrayList<NormalOrderItem> items = new ArrayList<>();

                    // Stored as "name,qty#name,qty#..." with URI-encoded names
                    String medString= c.getString(c.getColumnIndex(RECUR_MEDLIST));
                    // String.split drops trailing empty strings, so the '#' written after the last
                    // entry yields no extra element; an empty list is stored as "" and gives none.
                    String[] medList= medString.isEmpty() ? new String[0] : medString.split("#");
                    // For "A,2#B,1#" the split gives "A,2" and "B,1", so this loop builds two
                    // items.
                    for (String med: medList){
                        // Each entry keeps the "name,qty" shape; parts[1] parses as an int.
                        String[] parts = med.split(",");
                        NormalOrderItem normalItem = new NormalOrderItem();
                        // Decoding restores commas or '#' that were escaped when the name was
                        // saved.
                        normalItem.setDisplayName(Uri.decode(parts[0]));
                        normalItem.setQty(Integer.parseInt(parts[1]));
                         items.add(normalItem);
                    }

                    order.setItems(items);

                    liOrders.add(order);


                }while (c.moveToNext());
            }
        }

        db.close();
        return liOrders;
    }

    /**
     * Removes the recurring order with this id; zero rows are removed if no such id exists.
     */
    public void deleteRecurOrder(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int deletedRows = db.delete(RECUR_TABLE, RECUR_ID + " = ?", new String[]{String.valueOf(id)});
        Log.e("item deleted : ", "" + deletedRows);
        db.close();
    }


    /**
     * Inserts every pincode in list order and returns the row id of the last insert, or -1 for an
     * empty list. One ContentValues is reused, and both keys are overwritten on each pass. A city
     * id already present makes that insert return -1 while the loop goes on. There is no
     * surrounding transaction, so each row is committed on its own.
     */
    public long insertAllPincode(ArrayList<PinCodeSetterGetter> pinCodeList) {
        long i = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int index = 0; index < pinCodeList.size(); index++) {
            values.put(CITY_ID, pinCodeList.get(index).getId());
            values.put(CITY_CODE, pinCodeList.get(index).getCode());

            try {
                i = db.insert(PINCODE, null, values);
                Log.e("pincode added=", "" + i);

            } catch (Exception e) {
                Log.e("exception pincode", "" + i);
                db.close();
            }
        }

        db.close(); // Closing database connection
        return i;
    }

    /**
     * Returns every stored city id and code pair in cursor order; the list is empty when the table
     * has no rows.
     */
    public ArrayList<PinCodeSetterGetter> getPincode() {

        ArrayList<PinCodeSetterGetter> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " +
                CITY_ID + "," + CITY_CODE + " FROM " + PINCODE;
        Cursor c = db.rawQuery(query, null);
        Log.e("Count for address", "" + c.getCount());
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    PinCodeSetterGetter getter = new PinCodeSetterGetter();
                    getter.setId(c.getString(c.getColumnIndex(CITY_ID)));
                    getter.setCode(c.getString(c.getColumnIndex(CITY_CODE)));
                    list.add(getter);
                } while (c.moveToNext());
            }
        }
        db.close();
        return list;

    }

    /**
     * Creates the pincode table if it is missing, then deletes all its rows, so this works even on
     * a database without the table.
     */
    public void deleteAllPincode() {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.e("table drop ---->", "");
        String createTable = "CREATE TABLE IF NOT EXISTS "
                + PINCODE + "(" + CITY_ID
                + " INTEGER PRIMARY KEY," + CITY_CODE + " TEXT" + ");";
        db.execSQL(createTable);
        db.execSQL("DELETE FROM " + PINCODE);
        db.close();
    }


}
