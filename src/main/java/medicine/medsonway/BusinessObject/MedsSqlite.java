/*
 * Keeps the app's local SQLite store: it creates eight tables (medicines, pincodes, recurring
 * orders, prescription uploads, a per-user cart, a refill cart, shipping addresses and profiles)
 * and offers insert, update, query and delete methods over them. The methods get a handle from
 * getWritableDatabase or getReadableDatabase and close it before they return. Cart, shipping and
 * recurring-order rows carry an email column that callers pass in to scope reads and deletes. The
 * refill cart, pincode and prescription tables have no such column and hold one set of rows for
 * the device. Readers copy cursor rows into plain holder objects and return them in lists, and
 * getCartUpdates joins lookup, insert and update into one add-or-merge step for the cart.
 */
package medicine.medsonway.BusinessObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import medicine.medsonway.businessobjects.AddressSetterGetter;
import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;
import medicine.medsonway.businessobjects.NormalOrderItem;

/**
 * SQLiteOpenHelper calls onCreate the first time the named database file is opened, and calls
 * onUpgrade when the version passed to the constructor is higher than the stored one.
 */
public class MedsSqlite extends SQLiteOpenHelper {

    private Context context;
    /**
     * If this is the version passed to the constructor, raising it makes onUpgrade run on the next
     * open. onUpgrade drops and recreates every table, so cart, address, order and upload rows on
     * the device are lost.
     */
    public static int DB_VERSION = 3;
    public static String DATABASE_NAME = "Medsnew";


    /**
     * Cart columns. CART_MED_ID is the auto-assigned row key, while TABLET_ID and CART_EMAIL
     * together pick out one product line of one user in updates, lookups and deletes.
     */
    public static String ADDTOCART = "add_to_cart";
    public static String CART_MED_ID = "med_id";
    public static String TABLET_ID = "tablet_id";
    public static String CART_MEDNAME = "med_name";
    public static String CART_BRANDNAME = "brand_name";
    public static String CART_EMAIL = "cart_email";
    public static String CART_UNITPACK = "unit_pack";
    public static String CART_QAUNTITY = "qauntity";
    public static String INC_QUANTITY = "inc_qauntity";
    public static String ACTUAL_QUANTITY = "actual_qty";
    public static String TYPE = "type";


    /**
     * Refill cart columns mirror the cart ones but have no email column, so every user shares one
     * refill list.
     */
    public static String REFILLADDTOCART = "refill_add_to_cart";
    public static String REFILLCART_MED_ID = "refill_med_id";
    public static String REFILLTABLET_ID = "refill_tablet_id";
    public static String REFILLCART_MEDNAME = "refill_med_name";
    public static String REFILLCART_BRANDNAME = "refill_brand_name";
    public static String REFILLCART_UNITPACK = "refill_unit_pack";
    public static String REFILLCART_QAUNTITY = "refill_qauntity";
    public static String REFILLINC_QUANTITY = "refill_inc_qauntity";
    public static String REFILLACTUAL_QUANTITY = "refill_actual_qty";
    public static String REFILLTYPE = "refill_type";
    /**
     * Recurring order columns. RECUR_ID is a text primary key taken from the order data, and
     * RECUR_MEDLIST holds the packed item string written by insertRecuOrderItem.
     */
    public static String RECUR_TABLE = "recur_table";
    public static String RECUR_ID = "recur_id";
    public static String RECUR_EMAIL = "recur_email";
    public static String RECUR_MSG = "recur_msg";
    public static String RECUR_NEXT_DATE = "recur_next_date";
    public static String RECUR_ORDERID = "recur_displayid";
    public static String RECUR_PERIOD = "recur_period";
    public static String RECUR_ORDER_DATE = "recur_order_date";
    public static String RECUR_MEDLIST = "recur_med_list";
    public static String RECUR_PATIENTNAME = "recur_patientname";
    public static String RECUR_DOC_NAME = "recur_doc_name";
    public static String RECUR_PHNO = "recur_phno";

    public static String MEDICINE = "add_medicine";
    public static String MEDICINE_ID = "medicine_id";
    public static String MEDICINE_QUANTITY = "quantity";
    public static String MEDICINE_NAME = "medicine_name";
    public static String MEDICINE_CONCENTRATE = "concentration";

    /**
     * Shipping address columns. SHIPPING_ADD_ID is supplied by the caller rather than generated,
     * and SHIPPING_MAP_EMAIL ties an address to a user.
     */
    public static String SHIPPING_TABLE = "shipping_table";
    public static String SHIPPING_ADD_ID = "id";
    public static String SHIPPING_MAP_EMAIL = "addr_email";
    public static String SHIPPING_CUST_NAME = "name";
    public static String SHIPPING_MOBILE = "mobile";
    public static String SHHIPPING_ADD = "address";
    public static String SHIPPING_PINCODE = "pincode";
    public static String SHIPPING_LANDMARK = "landmark";
    public static String SHIPPING_CITY = "city";
    public static String SHIPPING_STATE = "state";
    public static String SHIPPING_DOCTORNAME = "doctorname";

    public static String PROFILE_TABLE = "profile_table";
    public static String PROFILE_ADD_ID = "id";
    public static String PROFILE_CUST_NAME = "name";
    public static String PROFILE_MOBILE = "mobile";
    public static String PROFILE_EMAIL = "email";
    public static String PROFILE_USER_ID = "userid";

    /**
     * The same string names the pincode table here and the shipping table's pincode column in
     * SHIPPING_PINCODE. SQLite keeps table names and column names apart, so both uses work.
     */
    public static String PINCODE = "pincode";
    public static String CITY_ID = "city_id";
    public static String CITY_CODE = "city_code";

    /**
     * Prescription upload columns. UPLOADED holds the text "true" or "false", as written by the
     * insert and update methods below.
     */
    public static String UPLOAD_PRES = "upload_prescription";
    public static String UPLOAD_PRES_ID = "pres_id";
    public static String UPLOAD_ACTUAL_FILENAME = "actual_filname";
    public static String UPLOAD_PRESCRIPTION_TITLE = "display_name";
    public static String UPLOADED = "uploaded";


    Context mcontext;

    /**
     * Passes name and version straight to SQLiteOpenHelper. Nothing is opened here: the file is
     * created or upgraded on the first getReadableDatabase or getWritableDatabase call.
     */
    public MedsSqlite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so inserts that leave it out get
        // the next free number automatically. The cart and prescription inserts rely on this.
        db.execSQL("CREATE TABLE " + MEDICINE + "(" + MEDICINE_ID + " INTEGER PRIMARY KEY," + MEDICINE_NAME + " TEXT," + MEDICINE_CONCENTRATE + " TEXT," + MEDICINE_QUANTITY + " TEXT);");
        db.execSQL("CREATE TABLE " + PINCODE + "(" + CITY_ID + " INTEGER PRIMARY KEY," + CITY_CODE + " TEXT);");
        db.execSQL("CREATE TABLE " + RECUR_TABLE + "(" + RECUR_ID + " TEXT PRIMARY KEY," + RECUR_EMAIL + " TEXT," + RECUR_NEXT_DATE + " TEXT," + RECUR_MSG + " TEXT," + RECUR_ORDERID + " TEXT," + RECUR_PERIOD + " TEXT," + RECUR_ORDER_DATE + " TEXT," + RECUR_MEDLIST + " TEXT," + RECUR_PATIENTNAME + " TEXT," + RECUR_DOC_NAME + " TEXT," + RECUR_PHNO + " TEXT);");
        db.execSQL("CREATE TABLE " + UPLOAD_PRES + "(" + UPLOAD_PRES_ID + " integer primary key ," + UPLOAD_ACTUAL_FILENAME + " TEXT," + UPLOAD_PRESCRIPTION_TITLE + " TEXT," + UPLOADED + " TEXT);");
        // TYPE is declared with no column type, so SQLite gives it no affinity and keeps whatever
        // value is stored, unconverted. The refill table's REFILLTYPE is declared the same way.
        db.execSQL("CREATE TABLE " + ADDTOCART + "(" + CART_MED_ID + " INTEGER PRIMARY KEY," + TABLET_ID + " TEXT," + CART_MEDNAME + " TEXT," + CART_BRANDNAME + " TEXT," + CART_UNITPACK + " TEXT," + CART_QAUNTITY + " TEXT," + INC_QUANTITY + " TEXT," + ACTUAL_QUANTITY + " TEXT," + CART_EMAIL + " TEXT," + TYPE + ");");
        db.execSQL("CREATE TABLE " + REFILLADDTOCART + "(" + REFILLCART_MED_ID + " INTEGER PRIMARY KEY," + REFILLTABLET_ID + " TEXT," + REFILLCART_MEDNAME + " TEXT," + REFILLCART_BRANDNAME + " TEXT," + REFILLCART_UNITPACK + " TEXT," + REFILLCART_QAUNTITY + " TEXT," + REFILLINC_QUANTITY + " TEXT," + REFILLACTUAL_QUANTITY + " TEXT," + REFILLTYPE + ");");

        String shippingQry = "CREATE TABLE " + SHIPPING_TABLE + "(" + SHIPPING_ADD_ID + " INTEGER PRIMARY KEY," + SHIPPING_MAP_EMAIL + " TEXT," + SHIPPING_CUST_NAME + " TEXT," + SHIPPING_DOCTORNAME + " TEXT," + SHIPPING_PINCODE + " TEXT," + SHHIPPING_ADD + " TEXT," + SHIPPING_LANDMARK + " TEXT," + SHIPPING_MOBILE + " TEXT," + SHIPPING_CITY + " TEXT," + SHIPPING_STATE + " TEXT);";
        Log.e("shipping table:", "" + shippingQry);

        db.execSQL(shippingQry);

        String profileAddressQry = "CREATE TABLE " + PROFILE_TABLE + "(" + PROFILE_ADD_ID + " INTEGER PRIMARY KEY," + PROFILE_CUST_NAME + " TEXT," + PROFILE_MOBILE + " TEXT," + PROFILE_EMAIL + " TEXT," + PROFILE_USER_ID + " TEXT" + " );";
        Log.e("profile table:", "" + profileAddressQry);

        db.execSQL(profileAddressQry);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + MEDICINE);
        db.execSQL("DROP TABLE IF EXISTS " + UPLOAD_PRES);
        db.execSQL("DROP TABLE IF EXISTS " + ADDTOCART);
        db.execSQL("DROP TABLE IF EXISTS " + SHIPPING_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + PROFILE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + RECUR_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + REFILLADDTOCART);
        db.execSQL("DROP TABLE IF EXISTS " + PINCODE);

        db.execSQL("CREATE TABLE " + MEDICINE + "(" + MEDICINE_ID + " INTEGER PRIMARY KEY," + MEDICINE_NAME + " TEXT," + MEDICINE_CONCENTRATE + " TEXT," + MEDICINE_QUANTITY + " TEXT);");
        db.execSQL("CREATE TABLE " + PINCODE + "(" + CITY_ID + " INTEGER PRIMARY KEY," + CITY_CODE + " TEXT);");
        db.execSQL("CREATE TABLE " + RECUR_TABLE + "(" + RECUR_ID + " TEXT PRIMARY KEY," + RECUR_EMAIL + " TEXT," + RECUR_NEXT_DATE + " TEXT," + RECUR_MSG + " TEXT," + RECUR_ORDERID + " TEXT," + RECUR_PERIOD + " TEXT," + RECUR_ORDER_DATE + " TEXT," + RECUR_MEDLIST + " TEXT," + RECUR_PATIENTNAME + " TEXT," + RECUR_DOC_NAME + " TEXT," + RECUR_PHNO + " TEXT);");
        db.execSQL("CREATE TABLE " + UPLOAD_PRES + "(" + UPLOAD_PRES_ID + " integer primary key ," + UPLOAD_ACTUAL_FILENAME + " TEXT," + UPLOAD_PRESCRIPTION_TITLE + " TEXT," + UPLOADED + " TEXT);");
        db.execSQL("CREATE TABLE " + ADDTOCART + "(" + CART_MED_ID + " INTEGER PRIMARY KEY," + TABLET_ID + " TEXT," + CART_MEDNAME + " TEXT," + CART_BRANDNAME + " TEXT," + CART_UNITPACK + " TEXT," + CART_QAUNTITY + " TEXT," + INC_QUANTITY + " TEXT," + ACTUAL_QUANTITY + " TEXT," + CART_EMAIL + " TEXT," + TYPE + ");");
        db.execSQL("CREATE TABLE " + REFILLADDTOCART + "(" + REFILLCART_MED_ID + " INTEGER PRIMARY KEY," + REFILLTABLET_ID + " TEXT," + REFILLCART_MEDNAME + " TEXT," + REFILLCART_BRANDNAME + " TEXT," + REFILLCART_UNITPACK + " TEXT," + REFILLCART_QAUNTITY + " TEXT," + REFILLINC_QUANTITY + " TEXT," + REFILLACTUAL_QUANTITY + " TEXT," + REFILLTYPE + ");");

        String shippingQry = "CREATE TABLE " + SHIPPING_TABLE + "(" + SHIPPING_ADD_ID + " INTEGER PRIMARY KEY," + SHIPPING_MAP_EMAIL + " TEXT," + SHIPPING_CUST_NAME + " TEXT," + SHIPPING_DOCTORNAME + " TEXT," + SHIPPING_PINCODE + " TEXT," + SHHIPPING_ADD + " TEXT," + SHIPPING_LANDMARK + " TEXT," + SHIPPING_MOBILE + " TEXT," + SHIPPING_CITY + " TEXT," + SHIPPING_STATE + " TEXT);";
        Log.e("shipping table:", "" + shippingQry);

        db.execSQL(shippingQry);

        String profileAddressQry = "CREATE TABLE " + PROFILE_TABLE + "(" + PROFILE_ADD_ID + " INTEGER PRIMARY KEY," + PROFILE_CUST_NAME + " TEXT," + PROFILE_MOBILE + " TEXT," + PROFILE_EMAIL + " TEXT," + PROFILE_USER_ID + " TEXT" + " );";
        Log.e("profile table:", "" + profileAddressQry);

        db.execSQL(profileAddressQry);
    }

    /**
     * Adds a new upload row marked "false" and returns its row id, which SQLite assigns to
     * UPLOAD_PRES_ID. The result is -1 if insert reports a failure, or 0 if an exception is thrown
     * before the assignment.
     */
    public long insertPrescription(String title, String imagePath) {

        long id = 0;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(UPLOAD_PRESCRIPTION_TITLE, title);
        contentValues.put(UPLOAD_ACTUAL_FILENAME, imagePath);
        contentValues.put(UPLOADED, "false");


        try {
            id = db.insert(UPLOAD_PRES, null, contentValues);

            Log.e("Prescription added=", "" + id);

            db.close();
        } catch (Exception e) {

            db.close();
        }

        return id;
    }


    /**
     * Works like insertPrescription but marks the row "true" and inserts with CONFLICT_REPLACE.
     * Under that mode, a row that clashes with an existing row on a unique column replaces it
     * instead of making the insert fail.
     */
    public long insertPrescriptionOnline(String title, String imagePath, boolean selected) {

        long id = 0;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(UPLOAD_PRESCRIPTION_TITLE, title);
        contentValues.put(UPLOAD_ACTUAL_FILENAME, imagePath);
        contentValues.put(UPLOADED, "true");


        try {
            id = db.insertWithOnConflict(UPLOAD_PRES, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

            Log.e("Prescription  added=", "" + id);

            db.close();
        } catch (Exception e) {

            db.close();
        }

        return id;
    }


    /**
     * Finds rows by title rather than by id, so every row sharing that title gets the new file
     * name and is marked "true". A title with no match changes nothing, and count stays 0.
     */
    public void updatePrescription(UploadPrecriptionGetter data) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(UPLOAD_PRESCRIPTION_TITLE, data.getPerscriptionTitle());
        contentValues.put(UPLOAD_ACTUAL_FILENAME, data.getActualFileName());
        contentValues.put(UPLOADED, "true");

        String selection = UPLOAD_PRESCRIPTION_TITLE + "=?";
        String[] selectionArgs = {data.getPerscriptionTitle()};
        int count = 0;
        try {
            count = db.update(
                    UPLOAD_PRES,
                    contentValues,
                    selection,
                    selectionArgs);
            Log.e("Prescription   :", "" + count);

            db.close();

        } catch (Exception e) {
            Log.e("exception error", e.getMessage(), e);
            db.close();
        }
    }

    /**
     * Reads every upload row, reversing the cursor order by starting at moveToLast and stepping
     * with moveToPrevious. Each copy has its selection flag reset to false, so no earlier
     * selection carries into a new list.
     */
    public ArrayList<UploadPrecriptionGetter> getUploadedPrescription(String email) {


        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + UPLOAD_PRES_ID + "," + UPLOAD_ACTUAL_FILENAME + "," + UPLOAD_PRESCRIPTION_TITLE + " FROM " + UPLOAD_PRES, null);
        ArrayList<UploadPrecriptionGetter> prescriptionList = new ArrayList<UploadPrecriptionGetter>();

        // newest entries first
        if (cursor != null && cursor.moveToLast()) {

            do {
                UploadPrecriptionGetter data = new UploadPrecriptionGetter();

                // The id is read as text and then parsed. An integer primary key column is never
                // null, so parseLong always receives digits here.
                data.setFileId(Long.parseLong(cursor.getString((cursor.getColumnIndex(MedsSqlite.UPLOAD_PRES_ID)))));
                data.setActualFileName(cursor.getString((cursor.getColumnIndex(MedsSqlite.UPLOAD_ACTUAL_FILENAME))));
                data.setPerscriptionTitle(cursor.getString((cursor.getColumnIndex(MedsSqlite.UPLOAD_PRESCRIPTION_TITLE))));
                data.setSelected(false);

                prescriptionList.add(data);
            } while (cursor.moveToPrevious());
        }
        db.close();

        return prescriptionList;
    }


    /**
     * Always adds a new row, even when the user already has a line for this product;
     * getCartUpdates is the path that checks for an existing line first. ACTUAL_QUANTITY and TYPE
     * are not set here, so they read back as null.
     */
    public void insertItemToCart(String productInfoId, String productName, String brandName, String unitpack, int quantity, int inc_qauntity, String email) {

        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues contentValues = new ContentValues();
        contentValues.put(TABLET_ID, productInfoId);
        contentValues.put(CART_MEDNAME, productName);
        contentValues.put(CART_BRANDNAME, brandName);
        contentValues.put(CART_UNITPACK, unitpack);
        // The int quantities go into TEXT columns, where SQLite stores them as text; the cart
        // readers turn them back into numbers with getInt.
        contentValues.put(CART_QAUNTITY, quantity);
        contentValues.put(INC_QUANTITY, inc_qauntity);
        contentValues.put(CART_EMAIL, email);

        try {
            long id = db.insert(ADDTOCART, null, contentValues);

            Log.e("add medicine added=", "" + id);

            db.close();
        } catch (Exception e) {

            db.close();
        }
    }

    /**
     * Appends one refill row for each list entry, opening and closing a writable handle per entry;
     * an empty list never opens the database. Both the quantity and increment columns receive
     * getQuantity, while REFILLACTUAL_QUANTITY and REFILLTYPE stay null.
     */
    public void insertRefill(List<MedicineRefill> refillList) {


        for (int i = 0; i < refillList.size(); i++) {
            SQLiteDatabase db = this.getWritableDatabase();


            ContentValues contentValues = new ContentValues();
            contentValues.put(REFILLTABLET_ID, refillList.get(i).getId());
            contentValues.put(REFILLCART_MEDNAME, refillList.get(i).getDisplayName());
            contentValues.put(REFILLCART_BRANDNAME, refillList.get(i).getBrandName());
            contentValues.put(REFILLCART_UNITPACK, refillList.get(i).getUnitPackaging());
            contentValues.put(REFILLCART_QAUNTITY, refillList.get(i).getQuantity());
            contentValues.put(REFILLINC_QUANTITY, refillList.get(i).getQuantity());

            Log.e("insertRefill", "" + refillList.get(i).getId());

            try {
                long id = db.insert(REFILLADDTOCART, null, contentValues);
                Log.e("add medicine added=", "" + id);
                db.close();
            } catch (Exception e) {

                db.close();
            }
        }
    }


    /**
     * Overwrites the stored quantity with qty, and the name with medName, on rows matching this
     * product and email. It does not add to the old value, so a caller that merges must compute
     * the sum first, as getCartUpdates does.
     */
    public void updateTheCart(String tablet_id, int qty, String medName, String email) {

        String selection = TABLET_ID + " = ?" +
                " AND " + CART_EMAIL + " = ?";
        String[] selectionArgs = {tablet_id, email};

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues data = new ContentValues();
        Log.e("QTY -->", "" + qty);

        data.put(CART_QAUNTITY, qty);
        data.put(CART_MEDNAME, medName);

        try {

            // update returns the number of rows changed, not a row id. It is held in a long,
            // logged as "Cart Updated", and is 0 when no row matched.
            long id = db.update(ADDTOCART, data, selection, selectionArgs);

            Log.e("Cart Updated=", "" + id);

            db.close();
        } catch (Exception e) {
            db.close();
        }
    }

    /**
     * Returns this user's cart lines in cursor order. An email with no rows gets an empty list,
     * never null.
     */
    public ArrayList<Cart> getAllCartData(String email) {


        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + CART_MED_ID + "," + TABLET_ID + "," + CART_MEDNAME + "," + CART_BRANDNAME + "," + CART_UNITPACK + "," + CART_QAUNTITY + "," + INC_QUANTITY + "," + ACTUAL_QUANTITY + " FROM " + ADDTOCART + " where " + CART_EMAIL + " = ?", new String[]{email});
        ArrayList<Cart> cartList = new ArrayList<Cart>();

        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {

            do {
                Cart data = new Cart();
                data.setTabletId(cursor.getString((cursor.getColumnIndex(MedsSqlite.TABLET_ID))));
                data.setCartmedId(cursor.getString((cursor.getColumnIndex(MedsSqlite.CART_MED_ID))));
                data.setTabletName(cursor.getString((cursor.getColumnIndex(MedsSqlite.CART_MEDNAME))));
                data.setBrandName(cursor.getString((cursor.getColumnIndex(MedsSqlite.CART_BRANDNAME))));
                data.setUnitPackaging(cursor.getString((cursor.getColumnIndex(MedsSqlite.CART_UNITPACK))));
                data.setQauntity(cursor.getInt((cursor.getColumnIndex(MedsSqlite.CART_QAUNTITY))));
                data.setIncr_quantity(cursor.getInt((cursor.getColumnIndex(MedsSqlite.INC_QUANTITY))));
                data.setActualQTY(cursor.getString((cursor.getColumnIndex(MedsSqlite.ACTUAL_QUANTITY))));


                // The type comes from the brand rather than from the stored TYPE column: a null or
                // empty brand gives "qc", and any other brand gives "pu". Example: brand ""
                // becomes "qc", brand "ABC" becomes "pu".
                if (data.getBrandName() == null) {
                    data.setType("qc");
                } else if (data.getBrandName().equalsIgnoreCase("")) {
                    data.setType("qc");
                } else {
                    data.setType("pu");
                }
                data.setCounter(1);

                cartList.add(data);
            } while (cursor.moveToNext());
        }
        db.close();
        return cartList;
    }

    /**
     * Reads the whole refill table with no user filter. It builds the same Cart objects as
     * getAllCartData, including the brand-based "qc"/"pu" type and a counter of 1.
     */
    public ArrayList<Cart> getRefillAllCartData() {


        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + REFILLCART_MED_ID + "," + REFILLTABLET_ID + "," + REFILLCART_MEDNAME + "," + REFILLCART_BRANDNAME + "," + REFILLCART_UNITPACK + "," + REFILLCART_QAUNTITY + "," + REFILLINC_QUANTITY + "," + REFILLACTUAL_QUANTITY + " FROM " + REFILLADDTOCART, null);
        ArrayList<Cart> cartList = new ArrayList<Cart>();

        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {

            do {
                Cart data = new Cart();
                data.setTabletId(cursor.getString((cursor.getColumnIndex(MedsSqlite.REFILLTABLET_ID))));
                data.setCartmedId(cursor.getString((cursor.getColumnIndex(MedsSqlite.REFILLCART_MED_ID))));
                data.setTabletName(cursor.getString((cursor.getColumnIndex(MedsSqlite.REFILLCART_MEDNAME))));
                data.setBrandName(cursor.getString((cursor.getColumnIndex(MedsSqlite.REFILLCART_BRANDNAME))));
                data.setUnitPackaging(cursor.getString((cursor.getColumnIndex(MedsSqlite.REFILLCART_UNITPACK))));
                data.setQauntity(cursor.getInt((cursor.getColumnIndex(MedsSqlite.REFILLCART_QAUNTITY))));
                data.setIncr_quantity(cursor.getInt((cursor.getColumnIndex(MedsSqlite.REFILLINC_QUANTITY))));
                data.setActualQTY(cursor.getString((cursor.getColumnIndex(MedsSqlite.REFILLACTUAL_QUANTITY))));


                if (data.getBrandName() == null) {
                    data.setType("qc");
                } else if (data.getBrandName().equalsIgnoreCase("")) {
                    data.setType("qc");
                } else {
                    data.setType("pu");
                }
                data.setCounter(1);

                cartList.add(data);
            } while (cursor.moveToNext());
        }
        db.close();
        return cartList;
    }

    /**
     * Counts this user's cart rows, that is, distinct product lines, not the sum of their
     * quantities. Example: two rows with quantities 3 and 5 give 2.
     */
    public int getCartCount(String email) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + CART_MED_ID + "," + TABLET_ID + "," + CART_MEDNAME + "," + CART_BRANDNAME + "," + CART_UNITPACK + "," + CART_QAUNTITY + "," + INC_QUANTITY + "," + ACTUAL_QUANTITY + " FROM " + ADDTOCART + " where " + CART_EMAIL + " = ?", new String[]{email});

        int count;

        count = cursor.getCount();

        db.close();

        return count;

    }

    /**
     * Adds a product to the user's cart, or merges it into the existing line for that tablet id
     * and email. With no matching row it delegates to insertItemToCart; otherwise it computes a
     * new quantity and hands it to updateTheCart. If several rows match, the loop leaves data
     * holding the last one, and that row's quantity is used.
     */
    public void getCartUpdates(String tabletId, String productName, String brandName, String unitpack, int quantity, int inc_qauntity, String email) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + CART_MED_ID + "," + TABLET_ID + "," + CART_MEDNAME + "," + CART_BRANDNAME + "," + CART_UNITPACK + "," + CART_QAUNTITY + "," + INC_QUANTITY + "," + ACTUAL_QUANTITY + " FROM " + ADDTOCART + " WHERE " + TABLET_ID + "= ? AND " + CART_EMAIL + "= ?", new String[]{tabletId, email});

        Cart data = null;
        if (cursor != null && cursor.moveToFirst()) {

            do {
                data = new Cart();
                data.setTabletId(cursor.getString((cursor.getColumnIndex(MedsSqlite.TABLET_ID))));
                data.setCartmedId(cursor.getString((cursor.getColumnIndex(MedsSqlite.CART_MED_ID))));
                data.setTabletName(cursor.getString((cursor.getColumnIndex(MedsSqlite.CART_MEDNAME))));
                data.setBrandName(cursor.getString((cursor.getColumnIndex(MedsSqlite.CART_BRANDNAME))));
                data.setUnitPackaging(cursor.getString((cursor.getColumnIndex(MedsSqlite.CART_UNITPACK))));
                data.setQauntity(cursor.getInt((cursor.getColumnIndex(MedsSqlite.CART_QAUNTITY))));
                data.setIncr_quantity(cursor.getInt((cursor.getColumnIndex(MedsSqlite.INC_QUANTITY))));
                data.setActualQTY(cursor.getString((cursor.getColumnIndex(MedsSqlite.ACTUAL_QUANTITY))));
            } while (cursor.moveToNext());
        }

        Log.e("Count values:", "" + cursor.getCount());

        if (cursor.getCount() == 0) {

            insertItemToCart(tabletId, productName, brandName, unitpack, quantity, inc_qauntity, email);
        } else {
            if (data != null) {

                // -1 replaces the stored quantity instead of adding to it
                int qty;
                // Example with a stored quantity of 3 and quantity 2: inc_qauntity 1 gives 3 + 2 =
                // 5, while inc_qauntity -1 gives 0 + 2 = 2.
                if (inc_qauntity == -1) {
                    qty = 0;
                } else {
                    qty = data.getQauntity();
                }

                qty = qty + quantity;

                // medName is written along with the quantity, so a changed display name replaces
                // the stored one. Brand, unit pack and inc_qauntity are not rewritten on this
                // path.
                updateTheCart(tabletId, qty, productName, email);

            }
        }

        db.close();
    }

    /**
     * Removes only the line matching both product and email, so the same product in another user's
     * cart stays.
     */
    public void deleteCartItem(String tabletId, String email) {

        SQLiteDatabase db = this.getWritableDatabase();

        Log.e("pos", "" + tabletId);
        // Define 'where' part of query.
        String selection = TABLET_ID + " = ?" +
                " AND " + CART_EMAIL + " = ?";
        int count = db.delete(ADDTOCART, selection, new String[]{tabletId, email});

        db.close();
    }

    /**
     * Clears one user's cart; rows stored under other emails remain.
     */
    public void deleteAllCart(String email) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Define 'where' part of query.
        String selection = CART_EMAIL + " =?";

        int count = db.delete(ADDTOCART, selection, new String[]{email});

        Log.e("cart all delete ", "");
        db.close();
    }

    /**
     * Empties the refill table for every user, since it has no user column.
     */
    public void deleteRefillAllCart() {

        SQLiteDatabase db = this.getWritableDatabase();

        String deleteAll = "DELETE FROM " + REFILLADDTOCART;

        db.execSQL(deleteAll);


        Log.e("cart all delete ", "");
        db.close();
    }

    /**
     * Stores an address under the caller's addrId, which becomes the integer primary key. A
     * repeated id violates that key, and insert then returns -1 without adding a row. The customer
     * name and doctor name are not written here and stay null.
     */
    public void insertShippingAddress(String addrId, String pin, String address, String landmark, String phno, String city, String state, String email) {
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues contentValues = new ContentValues();

        contentValues.put(SHIPPING_ADD_ID, addrId);
        contentValues.put(SHIPPING_PINCODE, pin);
        contentValues.put(SHHIPPING_ADD, address);
        contentValues.put(SHIPPING_LANDMARK, landmark);
        contentValues.put(SHIPPING_MOBILE, phno);
        contentValues.put(SHIPPING_CITY, city);
        contentValues.put(SHIPPING_STATE, state);
        contentValues.put(SHIPPING_MAP_EMAIL, email);

        try {

            long id = db.insert(SHIPPING_TABLE, null, contentValues);
            Log.e("shipping address added=", "" + id);
            db.close();
        } catch (Exception e) {

            db.close();
        }
    }

    /**
     * Removes every saved address of all users, unlike getAllAddresses, which reads only one
     * email's rows.
     */
    public void deleteAllShipping() {

        SQLiteDatabase db = this.getWritableDatabase();

        String deleteAll = "DELETE FROM " + SHIPPING_TABLE;

        db.execSQL(deleteAll);

        db.close();

    }

    /**
     * Clears every prescription row, whether marked "true" or "false".
     */
    public void deleteAllUploads() {

        SQLiteDatabase db = this.getWritableDatabase();

        String deleteAll = "DELETE FROM " + UPLOAD_PRES;

        db.execSQL(deleteAll);

        db.close();

    }

    public ArrayList<AddressSetterGetter> getAllAddresses(String email) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT *  FROM " + SHIPPING_TABLE + " where " + SHIPPING_MAP_EMAIL + " = ?", new String[]{email});
        Log.e("Count for address", "" + cursor.getCount());


        ArrayList<AddressSetterGetter> addrList = new ArrayList<AddressSetterGetter>();

        if (cursor != null && cursor.moveToFirst()) {

            do {
                AddressSetterGetter data = new AddressSetterGetter();

                data.setId(cursor.getString((cursor.getColumnIndex(MedsSqlite.SHIPPING_ADD_ID))));
                data.setPincode(cursor.getString((cursor.getColumnIndex(MedsSqlite.SHIPPING_PINCODE))));
                data.setAddrLine1(cursor.getString((cursor.getColumnIndex(MedsSqlite.SHHIPPING_ADD))));
                data.setLocality(cursor.getString((cursor.getColumnIndex(MedsSqlite.SHIPPING_LANDMARK))));
                data.setPhNo(cursor.getString((cursor.getColumnIndex(MedsSqlite.SHIPPING_MOBILE))));
                data.setCity(cursor.getString((cursor.getColumnIndex(MedsSqlite.SHIPPING_CITY))));
                data.setState(cursor.getString((cursor.getColumnIndex(MedsSqlite.SHIPPING_STATE))));
                addrList.add(data);
            } while (cursor.moveToNext());
        }
        db.close();

        return addrList;
    }


    /**
     * Inserts every id/code pair and returns the row id of the last insert, or -1 for an empty
     * list. One ContentValues is reused, but both keys are put again on each pass, so no value
     * carries over. A duplicate city id breaks the primary key: insert returns -1 for that pair
     * and the loop goes on, so the result reflects only the last pair.
     */
    public long insertAllPincode(ArrayList<PinCodeSetterGetter> pinList) {

        long id = -1;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        for (int pos = 0; pos < pinList.size(); pos++) {

            contentValues.put(CITY_ID, pinList.get(pos).getId());
            contentValues.put(CITY_CODE, pinList.get(pos).getCode());


            try {
                id = db.insert(PINCODE, null, contentValues);
                Log.e("pincode added=", "" + id);
            } catch (Exception e) {

                Log.e("exception pincode", "" + id);
                db.close();
            }
        }

        db.close();

        return id;
    }

    /**
     * Returns all stored pairs, with the id read back as text. An empty table yields an empty
     * list.
     */
    public ArrayList<PinCodeSetterGetter> getPincode() {

        ArrayList<PinCodeSetterGetter> pinList = new ArrayList<PinCodeSetterGetter>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + CITY_ID + "," + CITY_CODE + " FROM " + PINCODE, null);

        Log.e("Count for address", "" + cursor.getCount());

        if (cursor != null && cursor.moveToFirst()) {

            do {
                PinCodeSetterGetter data = new PinCodeSetterGetter();

                data.setId(cursor.getString((cursor.getColumnIndex(MedsSqlite.CITY_ID))));
                data.setCode(cursor.getString((cursor.getColumnIndex(MedsSqlite.CITY_CODE))));

                pinList.add(data);
            } while (cursor.moveToNext());
        }
        db.close();

        return pinList;
    }


    /**
     * Creates the pincode table if it is missing before emptying it. This way the DELETE cannot
     * fail on a database lacking the table, and a following insertAllPincode has a table to write
     * to.
     */
    public void deleteAllPincode() {

        SQLiteDatabase db = this.getWritableDatabase();

        String createTable = "CREATE TABLE IF NOT EXISTS " + PINCODE + "(" + CITY_ID + " INTEGER PRIMARY KEY," + CITY_CODE + " TEXT);";

        db.execSQL(createTable);

        String deleteAll = "DELETE FROM " + PINCODE;

        db.execSQL(deleteAll);

        db.close();
    }

    /**
     * Stores each order as one row keyed by its id, and returns the row id of the last insert, or
     * -1 for an empty list. The shared ContentValues has every column put again per order, so
     * nothing leaks from the previous order. A repeated id breaks the text primary key, and that
     * order is not stored.
     */
    public long insertRecuOrderItem(List<NormalOrderDataSetterGetter> orderList) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        long id = -1;
        for (int i = 0; i < orderList.size(); i++) {

            contentValues.put(RECUR_ID, orderList.get(i).getId());
            contentValues.put(RECUR_EMAIL, orderList.get(i).getEmail());
            contentValues.put(RECUR_MSG, orderList.get(i).getMsg());
            contentValues.put(RECUR_NEXT_DATE, orderList.get(i).getNext_date());
            contentValues.put(RECUR_ORDER_DATE, orderList.get(i).getOrderDate());
            contentValues.put(RECUR_DOC_NAME, orderList.get(i).getDoctorName());
            contentValues.put(RECUR_PATIENTNAME, orderList.get(i).getName());
            contentValues.put(RECUR_PHNO, orderList.get(i).getPhNo());
            contentValues.put(RECUR_ORDERID, orderList.get(i).getDisplayOrderId());
            contentValues.put(RECUR_PERIOD, orderList.get(i).getPeriod());
            // items starts empty for each order, so item lists never mix between orders.
            String items = "";
            // items are stored as "name,qty#name,qty#...", each name URI-encoded so that a "," or
            // "#" in it cannot split the entry
            for (NormalOrderItem item : orderList.get(i).getItems()) {
                // The size check is never 0 inside the loop, so every item gets a trailing "#";
                // getRecurDtails relies on String.split dropping that trailing empty piece. An
                // empty item list stores "".
                if (orderList.get(i).getItems().size() == 0) {
                    items = items + Uri.encode(item.getDisplayName()) + "," + item.getQty();
                } else {
                    items = items + Uri.encode(item.getDisplayName()) + "," + item.getQty() + "#";
                }
            }

            contentValues.put(RECUR_MEDLIST, items);

            try {
                id = db.insert(RECUR_TABLE, null, contentValues);
                Log.e("recur added=", "" + id);
            } catch (Exception e) {

                db.close();
            }
        }
        db.close();
        return id;
    }

    /**
     * Rebuilds this user's recurring orders, including the item lists unpacked from RECUR_MEDLIST,
     * reversing what insertRecuOrderItem wrote.
     */
    public ArrayList<NormalOrderDataSetterGetter> getRecurDtails(String email) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT *  FROM " + RECUR_TABLE + " where " + RECUR_EMAIL + " = ?", new String[]{email});
        Log.e("Count for address", "" + cursor.getCount());


        ArrayList<NormalOrderDataSetterGetter> orderList = new ArrayList<NormalOrderDataSetterGetter>();

        if (cursor != null && cursor.moveToFirst()) {

            do {
                NormalOrderDataSetterGetter data = new NormalOrderDataSetterGetter();

                data.setId(cursor.getString((cursor.getColumnIndex(MedsSqlite.RECUR_ID))));
                data.setEmail(cursor.getString((cursor.getColumnIndex(MedsSqlite.RECUR_EMAIL))));
                data.setMsg(cursor.getString((cursor.getColumnIndex(MedsSqlite.RECUR_MSG))));
                data.setNext_date(cursor.getString((cursor.getColumnIndex(MedsSqlite.RECUR_NEXT_DATE))));
                data.setDisplayOrderId(cursor.getString((cursor.getColumnIndex(MedsSqlite.RECUR_ORDERID))));
                data.setOrderDate(cursor.getString((cursor.getColumnIndex(MedsSqlite.RECUR_ORDER_DATE))));
                data.setDoctorName(cursor.getString((cursor.getColumnIndex(MedsSqlite.RECUR_DOC_NAME))));
                data.setName(cursor.getString((cursor.getColumnIndex(MedsSqlite.RECUR_PATIENTNAME))));
                data.setPhNo(cursor.getString((cursor.getColumnIndex(MedsSqlite.RECUR_PHNO))));
                data.setPeriod(cursor.getString((cursor.getColumnIndex(MedsSqlite.RECUR_PERIOD))));

                ArrayList<NormalOrderItem> items = new ArrayList<>();
                NormalOrderItem item;
                String itemsString = cursor.getString((cursor.getColumnIndex(MedsSqlite.RECUR_MEDLIST)));
                // Each entry holds "name,qty" with the name URI-encoded. Example:
                // "Para,10#Vit%20C,2#" splits into "Para,10" and "Vit%20C,2"; "" gives no entry.
                String[] medList = itemsString.isEmpty() ? new String[0] : itemsString.split("#");

                for (String medItem : medList) {

                    // Splits an entry into the encoded name and the quantity. An entry must
                    // contain a comma followed by an integer, or medDetails[1] or parseInt throws.
                    // Encoded names hold no raw comma, so entries written by insertRecuOrderItem
                    // split into exactly two parts.
                    String[] medDetails = medItem.split(",");
                    item = new NormalOrderItem();

                    // Uri.decode undoes the encoding applied on insert, so "Vit%20C" comes back as
                    // "Vit C".
                    item.setDisplayName(Uri.decode(medDetails[0]));
                    item.setQty(Integer.parseInt(medDetails[1]));
                    items.add(item);
                }
                data.setItems(items);

                orderList.add(data);
            } while (cursor.moveToNext());
        }
        db.close();

        return orderList;
    }

    /**
     * Deletes the recurring order with this id whatever its email, logging how many rows went; an
     * unknown id deletes 0.
     */
    public void deleteRecurOrder(String recurID) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Define 'where' part of query.
        String selection = RECUR_ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(recurID)};
        // Issue SQL statement.
        int deletedRows = db.delete(RECUR_TABLE, selection, selectionArgs);

        Log.e("item deleted : ", "" + deletedRows);

        db.close();
    }


    /**
     * Clears the recurring orders of all users at once.
     */
    public void deleteAllRecurOrder() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DELETE FROM " + RECUR_TABLE);
        db.close();
    }

    /**
     * Empties the refill table, running the same statement as deleteRefillAllCart, without its log
     * line.
     */
    public void deleteRefillData() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DELETE FROM " + REFILLADDTOCART);

        db.close();
    }
}
