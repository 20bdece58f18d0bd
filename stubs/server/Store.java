/*
 * Stand-in for the app's server, for the start and the tests; this file holds the state it keeps
 * in memory (accounts, sessions, OTPs, addresses, orders, prescriptions, feedback) and the
 * medicine catalogue read from medicines.json beside it. Nothing is written to disk.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Server state. Every request is handled while holding this object's lock, and the public
 * accessors below take the same lock, so tests may call them from any thread.
 */
public class Store {

    /** The seeded account: log in with SEED_EMAIL or SEED_MOBILE and SEED_PASSWORD. */
    public static final String SEED_EMAIL = "asha@example.com";
    public static final String SEED_MOBILE = "9876543210";
    public static final String SEED_PASSWORD = "secret123";
    public static final String SEED_NAME = "Asha Rao";
    public static final String SEED_REFERRAL_CODE = "ASHA100";
    public static final int SEED_BALANCE = 100;
    public static final String SEED_CITY = "Bengaluru";

    public static final List<String> SEED_PINCODES = List.of("560001", "560034");
    public static final String ADMIN_PHONE = "18001234567";
    public static final String ADMIN_EMAIL = "care@pharmacy-app.example";
    /** Sender name of the OTP text messages (the app reads it back as "msgname"). */
    public static final String SMS_SENDER = "MDSNWY";
    /** Wallet credit for a new user who signs up with a referral code, and for the referrer. */
    public static final int REFERRAL_AMOUNT = 50, REFERER_AMOUNT = 50;

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.ENGLISH);

    public static class Account {
        public String id, email, mobile, name, password, city, source, referralCode, referredBy = "";
        public int balance;
        public boolean verified;
        /** Issued at login or by get-auth; null after logout. */
        public String authId;
        public String fcmToken, deviceId;
        /** Day of the month chosen through set_order_date, 0 when none. */
        public int orderDay;
        /** Id of the monthly recurring order that set_order_date started, null when none. */
        public String monthlyOrderId;
        public LocalDateTime createdOn = LocalDateTime.now();
        public final List<Address> addresses = new ArrayList<>();
    }

    public static class Address {
        public String id, pincode, line1, landmark, phone, city, state;
    }

    /** One line of an order: a catalogue medicine, or only a name when it is not in the catalogue. */
    public static class Item {
        public JsonObject medicine;
        public String name, type;
        public int qty;

        public String productId() { return medicine == null ? "" : medicine.get("id").getAsString(); }
        public String displayName() { return medicine == null ? name : medicine.get("display_name").getAsString(); }
        public int mrp() { return medicine == null ? 0 : medicine.get("mrp").getAsInt() * qty; }
        public int price() { return medicine == null ? 0 : medicine.get("dp").getAsInt() * qty; }
    }

    /** A normal order, or (recur = true) a recurring order that places normal orders. */
    public static class Order {
        public String id, displayId, email, patient, doctor, phone, status, review = "";
        public Address address;
        public List<Item> items = new ArrayList<>();
        public final List<String> images = new ArrayList<>();
        public final List<String[]> history = new ArrayList<>(); // {description, date}
        public LocalDateTime placedOn = LocalDateTime.now();
        public boolean recur, active = true;
        public int period;
        public LocalDate nextDate;
        /** For an order placed from a recurring order: that order's id. */
        public String fromRecurId = "";

        void log(String description) { history.add(new String[]{description, LocalDateTime.now().format(TIME)}); }
        public int mrp() { return items.stream().mapToInt(Item::mrp).sum(); }
        public int price() { return items.stream().mapToInt(Item::price).sum(); }
    }

    public static class Prescription {
        public String name, title, email;
        public byte[] data;
    }

    public static class Feedback {
        public String email, message;
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Prescription> prescriptions = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    final Map<String, String> otps = new HashMap<>();
    /** Mobile numbers proved through new-otp-verify, which a sign-up needs. */
    final Set<String> verifiedPhones = new HashSet<>();
    final List<String> pincodes = new ArrayList<>(SEED_PINCODES);
    final List<JsonObject> medicines = new ArrayList<>();
    JsonObject salts;

    String adminPhone = ADMIN_PHONE, adminEmail = ADMIN_EMAIL;
    String offersTitle = "Flat 15% off on every order";
    String offersMsg = "Order medicines from home and save up to 15% on each order. Free delivery above Rs 300.";
    String founderStory = "We started this pharmacy after watching our parents queue for their monthly medicines. "
            + "Today we deliver genuine medicines to your door, remind you before you run out, and help you "
            + "find cheaper substitutes with the same salt.";
    String orderNote = "Our pharmacist will call you to confirm the order before delivery.";

    private final SecureRandom random = new SecureRandom();
    private int nextAccount = 1, nextOrder = 1, nextAddress = 1, nextUpload = 1;

    Store() {
        loadCatalogue();
        Account a = createAccount(SEED_EMAIL, SEED_MOBILE, SEED_NAME, SEED_PASSWORD, SEED_CITY, "app");
        a.referralCode = SEED_REFERRAL_CODE;
        a.balance = SEED_BALANCE;
        a.verified = true;
        addAddress(a, "560001", "12, MG Road", "Near Trinity Metro", SEED_MOBILE, SEED_CITY, "Karnataka");
    }

    private void loadCatalogue() {
        try (InputStream in = Store.class.getResourceAsStream("medicines.json")) {
            if (in == null) throw new IllegalStateException("server/medicines.json is not on the classpath");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            salts = root.getAsJsonObject("salts");
            for (JsonElement e : root.getAsJsonArray("medicines")) {
                JsonObject m = e.getAsJsonObject();
                int mrp = m.get("mrp").getAsInt(), discount = m.get("discount").getAsInt();
                // The fields the app's medicine models read, filled from the file's own values.
                m.addProperty("dp", Math.round(mrp * (100 - discount) / 100.0));
                m.addProperty("mdiscount", discount);
                m.addProperty("quantity", 1);
                m.addProperty("division", m.get("company_name").getAsString());
                m.addProperty("product_name_len", m.get("display_name").getAsString().length());
                m.addProperty("c_id", "");
                m.addProperty("supplier_code", "");
                m.addProperty("present_supplier", "");
                m.addProperty("deactive", "0");
                medicines.add(m);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts, sessions and OTPs ----

    Account createAccount(String email, String mobile, String name, String password, String city, String source) {
        Account a = new Account();
        a.id = String.valueOf(nextAccount++);
        a.email = email;
        a.mobile = mobile;
        a.name = name;
        a.password = password;
        a.city = city;
        a.source = source;
        String letters = name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
        do {
            a.referralCode = (letters.length() > 4 ? letters.substring(0, 4) : letters) + (100 + random.nextInt(900));
        } while (byReferralCode(a.referralCode) != null);
        accounts.put(a.id, a);
        return a;
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) if (!email.isEmpty() && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (!mobile.isEmpty() && a.mobile.equals(mobile)) return a;
        return null;
    }

    Account byEmailOrMobile(String key) {
        Account a = byEmail(key.trim());
        return a != null ? a : byMobile(key.trim());
    }

    Account byAuthId(String authId) {
        for (Account a : accounts.values()) if (!authId.isEmpty() && authId.equals(a.authId)) return a;
        return null;
    }

    Account byReferralCode(String code) {
        for (Account a : accounts.values()) if (!code.isEmpty() && a.referralCode.equalsIgnoreCase(code.trim())) return a;
        return null;
    }

    /** A fresh session id for the account; the one issued before stops working. */
    String issueAuthId(Account a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(String.format("%02x", random.nextInt(256)));
        a.authId = sb.toString();
        return a.authId;
    }

    /** Issues one 4-digit OTP under every non-empty key (emails and phone numbers). */
    String issueOtp(String... keys) {
        String otp = String.format("%04d", random.nextInt(10000));
        for (String k : keys) if (k != null && !k.trim().isEmpty()) otps.put(k.trim().toLowerCase(Locale.ROOT), otp);
        return otp;
    }

    /** True when otp is the last one issued under key; the OTP is used up then. */
    boolean useOtp(String key, String otp) {
        String k = key.trim().toLowerCase(Locale.ROOT);
        if (otp.isEmpty() || !otp.trim().equals(otps.get(k))) return false;
        otps.values().removeIf(otp.trim()::equals);
        return true;
    }

    // ---- addresses ----

    Address addAddress(Account a, String pin, String line1, String landmark, String phone, String city, String state) {
        for (Address d : a.addresses) {
            if (d.pincode.equals(pin) && d.line1.equals(line1) && d.landmark.equals(landmark)
                    && d.city.equals(city) && d.state.equals(state)) return d;
        }
        Address d = new Address();
        d.id = String.valueOf(nextAddress++);
        a.addresses.add(d);
        setAddress(d, pin, line1, landmark, phone, city, state);
        return d;
    }

    static void setAddress(Address d, String pin, String line1, String landmark, String phone, String city, String state) {
        d.pincode = pin;
        d.line1 = line1;
        d.landmark = landmark;
        d.phone = phone;
        d.city = city;
        d.state = state;
    }

    // ---- orders ----

    Order newOrder(Account a, boolean recur) {
        Order o = new Order();
        o.id = String.valueOf(nextOrder++);
        o.displayId = "MW" + (10000 + Integer.parseInt(o.id));
        o.email = a.email;
        o.recur = recur;
        o.status = recur ? "SCH" : "NEW";
        orders.add(o);
        return o;
    }

    /** The order with this id or display id, when it belongs to the account (any account if null). */
    Order findOrder(Account a, String id) {
        for (Order o : orders) {
            if ((o.id.equals(id) || o.displayId.equalsIgnoreCase(id)) && (a == null || o.email.equalsIgnoreCase(a.email))) return o;
        }
        return null;
    }

    List<Order> ordersOf(Account a, boolean recur) {
        List<Order> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.recur == recur && o.email.equalsIgnoreCase(a.email)) list.add(o);
        }
        return list;
    }

    // ---- prescriptions ----

    Prescription addPrescription(Account a, String title, String fileName, byte[] data) {
        Prescription p = new Prescription();
        String base = fileName.substring(fileName.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        p.name = "rx" + (nextUpload++) + "_" + (base.isEmpty() ? "prescription.jpg" : base);
        p.title = title.isEmpty() ? base : title;
        p.email = a.email;
        p.data = data;
        prescriptions.add(p);
        return p;
    }

    Prescription prescription(String name) {
        for (Prescription p : prescriptions) if (p.name.equals(name)) return p;
        return null;
    }

    // ---- catalogue ----

    JsonObject medicineById(String id) {
        for (JsonObject m : medicines) if (m.get("id").getAsString().equals(id)) return m;
        return null;
    }

    JsonObject medicineByName(String name) {
        for (JsonObject m : medicines) {
            if (m.get("display_name").getAsString().equalsIgnoreCase(name.trim())) return m;
        }
        return null;
    }

    /** Medicines whose name, brand or salt contains the keyword; names that start with it first. */
    List<JsonObject> search(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> first = new ArrayList<>(), rest = new ArrayList<>();
        for (JsonObject m : medicines) {
            String name = m.get("display_name").getAsString().toLowerCase(Locale.ROOT);
            String other = (m.get("brand_name").getAsString() + " " + m.get("salt").getAsString()).toLowerCase(Locale.ROOT);
            if (name.startsWith(k)) first.add(m);
            else if (name.contains(k) || other.contains(k)) rest.add(m);
        }
        first.addAll(rest);
        return first;
    }

    /** Other medicines with the same salt, and the same concentration when one is given. */
    List<JsonObject> substitutes(String salt, String conc, String excludeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : medicines) {
            if (m.get("id").getAsString().equals(excludeId)) continue;
            if (!norm(m.get("salt").getAsString()).equals(norm(salt))) continue;
            if (!conc.trim().isEmpty() && !m.get("conc").getAsString().replace(" ", "").equalsIgnoreCase(conc.replace(" ", ""))) continue;
            list.add(m);
        }
        return list;
    }

    /** "Clavulanic Acid + Amoxicillin" and "amoxicillin+clavulanic acid" compare equal. */
    static String norm(String salt) {
        String[] parts = salt.toLowerCase(Locale.ROOT).split("\\+");
        for (int i = 0; i < parts.length; i++) parts[i] = parts[i].trim();
        Arrays.sort(parts);
        return String.join("+", parts);
    }

    // ---- accessors for tests (copies, taken under the lock) ----

    public synchronized Account account(String emailOrMobile) { return byEmailOrMobile(emailOrMobile); }

    /** A verified account; mobile may be "", as for accounts made by a Facebook or Google sign-in. */
    public synchronized Account addAccount(String email, String mobile, String name, String password) {
        Account a = createAccount(email, mobile, name, password, "", "app");
        a.verified = true;
        return a;
    }

    public synchronized String lastOtp(String emailOrPhone) {
        return otps.get(emailOrPhone.trim().toLowerCase(Locale.ROOT));
    }

    public synchronized List<Order> orders(String email) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) if (o.email.equalsIgnoreCase(email)) list.add(o);
        return list;
    }

    public synchronized Order order(String idOrDisplayId) { return findOrder(null, idOrDisplayId); }

    /** Moves an order along, e.g. "NEW", "ASG-PH", "COM-PH", "ACPT-DEL", "COM-DEL" or "CAN-AD". */
    public synchronized void setOrderStatus(String idOrDisplayId, String status) {
        Order o = findOrder(null, idOrDisplayId);
        if (o == null) throw new IllegalArgumentException("no order " + idOrDisplayId);
        o.status = status;
        o.log("Status changed to " + status);
    }

    public synchronized List<Prescription> prescriptions(String email) {
        List<Prescription> list = new ArrayList<>();
        for (Prescription p : prescriptions) if (p.email.equalsIgnoreCase(email)) list.add(p);
        return list;
    }

    /** An upload of the account with this email, as the uploads endpoint stores it. */
    public synchronized Prescription addPrescription(String email, String title, String fileName, byte[] data) {
        return addPrescription(byEmail(email), title, fileName, data);
    }

    public synchronized List<Feedback> feedback() { return new ArrayList<>(feedback); }

    public synchronized List<String> pincodes() { return new ArrayList<>(pincodes); }

    public synchronized void addPincode(String pincode) { if (!pincodes.contains(pincode)) pincodes.add(pincode); }

    public synchronized void setAdminContact(String phone, String email) { adminPhone = phone; adminEmail = email; }

    public synchronized void setOffers(String title, String message) { offersTitle = title; offersMsg = message; }

    public synchronized void setFounderStory(String story) { founderStory = story; }
}
