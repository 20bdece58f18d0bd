/*
 * Stand-in for the app's server, for the start and the tests; one method per endpoint, each
 * reading the request fields the app sends and answering with the JSON its callers parse.
 * StubServer calls them while holding the Store lock; r.user is set for session endpoints.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Store.Account;
import server.Store.Address;
import server.Store.Item;
import server.Store.Order;
import server.Store.Prescription;
import server.StubServer.Req;

final class Api {
    private static final int PAGE = 10;
    /** Recurring orders due within this many days are sent as reminders by get-recur-order. */
    private static final int REMIND_DAYS = 3;
    /** Period of the monthly order that set_order_date starts. */
    private static final int MONTH_DAYS = 30;

    private final Store s;
    private final StubServer server;
    /** "fail", or "failure" for the endpoints whose callers test that word; set per request. */
    String failWord = "fail";

    Api(Store store, StubServer server) {
        this.s = store;
        this.server = server;
    }

    // ---- JSON helpers ----

    /** An object from key, value pairs; values may be String, Number, Boolean or JsonElement. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    /** {"response":"success","msg":msg, ...}. Every answer carries "msg": AppActivity reads it first. */
    static JsonObject ok(String msg, Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("response", "success");
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject fail(String msg, String word) {
        return obj("response", word, "msg", msg);
    }

    private JsonObject fail(String msg) {
        return fail(msg, failWord);
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    private static JsonArray medicines(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(m -> a.add(m.deepCopy()));
        return a;
    }

    // ---- account, login, sign-up ----

    /** login1: app 1 = username (email or mobile) + password, 2 = Facebook profile, 3 = Google account email. */
    JsonObject login(Req r) {
        int app = r.i("app", 1);
        Account a;
        if (app == 2 || app == 3) {
            String email = r.s("email").trim();
            if (email.isEmpty()) return fail("Your " + (app == 2 ? "Facebook" : "Google") + " account did not share an email address.");
            a = s.byEmail(email);
            if (a == null) {
                String name = r.s("name").isEmpty() ? email.substring(0, Math.max(0, email.indexOf('@'))) : r.s("name");
                a = s.createAccount(email, "", name, "", "", app == 2 ? "facebook" : "google");
            }
        } else {
            a = s.byEmailOrMobile(r.s("username"));
            if (a == null) return fail("This email or mobile number is not registered.");
            if (a.password.isEmpty() || !a.password.equals(r.s("password"))) return fail("Invalid password.");
        }
        s.issueAuthId(a);
        return loginAnswer(a, "Login successful.");
    }

    /** The shape NetworkManager.getLoginFromJson / getRegistrationResponse read. */
    private static JsonObject loginAnswer(Account a, String msg) {
        JsonArray data = new JsonArray();
        data.add(obj("uid", a.id, "name", a.name, "email", a.email, "auth_id", a.authId));
        return ok(msg, "status", a.verified ? "verified" : "", "phone", a.mobile, "data", data,
                "codes", obj("user_code", a.referralCode, "balance", String.valueOf(a.balance)));
    }

    /** get-auth: the current auth id of an account (LandingActivityMaterial asks when it has none). */
    JsonObject getAuth(Req r) {
        Account a = s.byEmail(r.s("email"));
        if (a == null) return fail("User not found.");
        if (a.authId == null) s.issueAuthId(a);
        return ok("Authenticated.", "auth_id", a.authId);
    }

    /** Sign-up, last step (Activity_SetPassword): creates the account once the mobile number is verified. */
    JsonObject signUp(Req r) {
        String email = r.s("email").trim(), phone = first(r, "phone", "mobile"), name = first(r, "username", "name");
        String password = r.s("password"), city = first(r, "city_name", "city"), code = first(r, "ref_code", "refer_code");
        if (email.isEmpty() || phone.isEmpty() || name.isEmpty()) return fail("Please give your name, email and mobile number.");
        if (password.length() < 6) return fail("Password length must be greater than 5");
        if (s.byEmail(email) != null) return fail("This email is already registered.");
        if (s.byMobile(phone) != null) return fail("This mobile number is already registered.");
        if (!s.verifiedPhones.contains(phone)) return fail("Please verify your mobile number first.");
        Account a = s.createAccount(email, phone, name, password, city, "app");
        a.verified = true;
        Account referrer = s.byReferralCode(code);
        if (referrer != null) {
            a.referredBy = referrer.referralCode;
            a.balance += Store.REFERRAL_AMOUNT;
            referrer.balance += Store.REFERER_AMOUNT;
        }
        s.issueAuthId(a);
        return loginAnswer(a, "Your account has been created.");
    }

    private static String first(Req r, String... keys) {
        for (String k : keys) if (!r.s(k).trim().isEmpty()) return r.s(k).trim();
        return "";
    }

    /** otpsend: (re)sends a sign-up OTP to a mobile number that has no account yet. */
    JsonObject sendOtp(Req r) {
        String phone = r.s("phone").trim(), email = r.s("email").trim();
        if (phone.isEmpty()) return fail("Please give a mobile number.");
        if (s.byMobile(phone) != null) return fail("This mobile number is already registered.");
        if (s.byEmail(email) != null) return fail("This email is already registered.");
        s.issueOtp(phone, email);
        return ok("OTP sent to " + phone + ".");
    }

    /** new-otp-verify: checks the sign-up OTP of a mobile number. */
    JsonObject verifyNewPhone(Req r) {
        String phone = r.s("phone").trim();
        if (!s.useOtp(phone, r.s("otp"))) return fail("Invalid OTP.");
        s.verifiedPhones.add(phone);
        return ok("Mobile number verified.");
    }

    /** verify_email_otp: the OTP recurpage sent (sendotp) to a logged-in user's mobile, read back from the SMS. */
    JsonObject verifyAccountOtp(Req r) {
        Account a = s.byEmail(r.s("email"));
        if (a == null) return fail("User not found.");
        if (!s.useOtp(a.email, r.s("otp"))) return fail("Invalid OTP.");
        a.verified = true;
        return ok("Mobile number verified.");
    }

    /** forget-pass1: "email" holds an email or a mobile number; an OTP goes to the account's mobile. */
    JsonObject forgotPassword(Req r) {
        Account a = s.byEmailOrMobile(r.s("email"));
        if (a == null) return fail("This email or mobile number is not registered.");
        if (a.mobile.isEmpty()) {
            return ok("A link to reset your password has been sent to " + a.email + ".", "type", "EMAIL", "uid", a.id);
        }
        s.issueOtp(a.mobile, a.email);
        return ok("An OTP has been sent to your mobile number ending in " + a.mobile.substring(Math.max(0, a.mobile.length() - 4)) + ".",
                "type", "OTP", "uid", a.id);
    }

    /** otp_verify: sets a new password with the OTP from forget-pass1. */
    JsonObject resetPassword(Req r) {
        Account a = s.accounts.get(r.s("uid"));
        if (a == null) return fail("User not found.");
        String password = r.s("password");
        if (password.length() < 6) return fail("Password length must be greater than 5");
        if (!password.equals(r.s("confirm_pass"))) return fail("Passwords do not match.");
        if (!s.useOtp(a.mobile.isEmpty() ? a.email : a.mobile, r.s("otp"))) return fail("Invalid OTP.");
        a.password = password;
        return ok("Your password has been reset. Please log in with your new password.");
    }

    /** change-pass: old and new password of the session's account. */
    JsonObject changePassword(Req r) {
        String newPassword = r.s("new");
        if (newPassword.length() < 6) return fail("Password length must be greater than 5");
        if (!r.user.password.equals(r.s("old"))) return fail("Old password doesn't match.");
        r.user.password = newPassword;
        return ok("Password changed successfully.");
    }

    /** get_user_info: the profile (ProfileSync). */
    JsonObject userInfo(Req r) {
        Account a = r.user;
        JsonObject data = obj("id", a.id, "create_on", a.createdOn.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                "source", a.source, "name", a.name, "email", a.email, "phone", a.mobile,
                "referer_code", a.referredBy, "referer_id", referrerId(a), "referral_amount", String.valueOf(Store.REFERRAL_AMOUNT),
                "referer_amount", String.valueOf(Store.REFERER_AMOUNT), "ref_status", a.referredBy.isEmpty() ? "0" : "1",
                "ref_balance", String.valueOf(a.balance), "lead_id", "", "return_balance", "0", "tablename", "users");
        return ok("Profile found.", "data", data);
    }

    private String referrerId(Account a) {
        Account referrer = s.byReferralCode(a.referredBy);
        return referrer == null ? "" : referrer.id;
    }

    /** admin/logout: ends the session; the app reads the boolean "status". */
    JsonObject logout(Req r) {
        r.user.authId = null;
        return ok("Logged out successfully.", "status", true);
    }

    /** user-notify1: stores the device's messaging token. */
    JsonObject registerDevice(Req r) {
        Account a = s.byEmail(r.s("email"));
        if (a == null) return fail("User not found.");
        a.fcmToken = r.s("fcmno");
        a.deviceId = r.s("device_id");
        return ok("Device registered.");
    }

    /**
     * set_order_date: the day of the month the user buys medicines (ActivityStartRecureOrder).
     * For a user who ordered before, it starts a monthly recurring order of those medicines (in the
     * quantities last ordered, to the last order's address), next due on that day; a later choice
     * moves the same order to the new day.
     */
    JsonObject setOrderDate(Req r) {
        Account a = s.byEmail(r.s("email"));
        if (a == null) a = s.byMobile(r.s("phone_no"));
        if (a == null) return fail("User not found.");
        int day = r.i("date", 0);
        if (day < 1 || day > 31) return fail("Please choose a day between 1 and 31.");
        a.orderDay = day;
        Order ro = a.monthlyOrderId == null ? null : s.findOrder(a, a.monthlyOrderId);
        List<Order> placed = s.ordersOf(a, false);
        if (ro == null && !placed.isEmpty()) {
            Map<String, Item> usual = new LinkedHashMap<>();
            for (Order o : placed) for (Item it : o.items) if (it.medicine != null) usual.putIfAbsent(it.productId(), it);
            Order last = placed.get(0);
            ro = s.newOrder(a, true);
            fill(ro, last.patient, last.doctor, last.phone, last.address, new ArrayList<>(usual.values()), new ArrayList<>());
            ro.period = MONTH_DAYS;
            a.monthlyOrderId = ro.id;
            ro.log("Monthly order started, every " + MONTH_DAYS + " days");
        }
        if (ro != null) {
            ro.active = true;
            ro.nextDate = nextDayOfMonth(day, LocalDate.now());
            return ok("Your monthly order " + ro.displayId + " will be delivered on day " + day + " of every month.");
        }
        return ok("We will remind you to order on day " + day + " of every month.");
    }

    /** The first date after today on that day of the month (the month's last day when it is shorter). */
    static LocalDate nextDayOfMonth(int day, LocalDate today) {
        LocalDate d = today.withDayOfMonth(Math.min(day, today.lengthOfMonth()));
        if (d.isAfter(today)) return d;
        LocalDate next = today.plusMonths(1);
        return next.withDayOfMonth(Math.min(day, next.lengthOfMonth()));
    }

    /** checkcouponcode: a referral code is good when it is another user's code. */
    JsonObject checkReferralCode(Req r) {
        Account referrer = s.byReferralCode(r.s("ref_code"));
        if (referrer == null || referrer.email.equalsIgnoreCase(r.s("email"))) return fail("Referral code is expired");
        return ok("Referral code applied.");
    }

    // ---- landing page, contact, feedback ----

    /**
     * recurpage: landing page texts, referral codes and the served pincodes. Here "msg" is a
     * boolean. sendotp "true" sends an OTP to the user's mobile (read back by verify_email_otp).
     */
    JsonObject landingPage(Req r) {
        Account a = s.accounts.get(r.s("uid"));
        if (a != null && r.s("sendotp").equalsIgnoreCase("true") && !a.mobile.isEmpty()) s.issueOtp(a.mobile, a.email);
        JsonArray pins = new JsonArray();
        s.pincodes.forEach(pins::add);
        String code = a == null ? "" : a.referralCode;
        return obj("response", "success", "msg", true, "login_msg", s.founderStory,
                "offers_title", s.offersTitle, "offers_msg", s.offersMsg, "ordernote", s.orderNote,
                // the invite screens put the user's code in place of MOW# and append the link
                "refer_msg", "Use my referral code MOW# and get Rs " + Store.REFERRAL_AMOUNT + " off your first order. Download the app: ",
                "flag_coupon_code", "1", "flag_invite_button", true, "msgname", Store.SMS_SENDER,
                "update", false, "occasionflag", false, "occasionmsg", "",
                "codes", obj("referral_amount", String.valueOf(Store.REFERRAL_AMOUNT), "referer_amount", String.valueOf(Store.REFERER_AMOUNT),
                        "user_code", code, "balance", a == null ? "0" : String.valueOf(a.balance)),
                "pincode", pins);
    }

    JsonObject adminDetails(Req r) {
        return ok("Contact details.", "email", s.adminEmail, "phone", s.adminPhone);
    }

    JsonObject feedback(Req r) {
        if (r.s("message").trim().isEmpty()) return fail("Please write your feedback.");
        Store.Feedback f = new Store.Feedback();
        f.email = r.s("email");
        f.message = r.s("message");
        s.feedback.add(f);
        return ok("Thank you for your feedback.");
    }

    // ---- catalogue ----

    /**
     * search: keyword and page (10 a page). When the Cookie header lists ids already shown (the
     * app's Utilities.sessionCookie), those are left out and the next 10 come first instead.
     */
    JsonObject search(Req r) {
        String keyword = r.s("keyword");
        if (keyword.trim().isEmpty()) return obj("response", failWord, "msg", "Please type a medicine name.", "keyword", keyword);
        List<JsonObject> hits = s.search(keyword);
        List<String> shown = List.of(r.cookie.replace(" ", "").split(","));
        boolean excluding = hits.removeIf(m -> shown.contains(m.get("id").getAsString()));
        List<JsonObject> result = excluding ? page(hits, 1) : page(hits, r.i("page", 1));
        if (result.isEmpty()) return obj("response", failWord, "msg", "No medicine found.", "keyword", keyword);
        return ok("Medicines found: " + result.size() + ".", "keyword", keyword, "data", medicines(result));
    }

    /** all-medicine: the medicines the user ordered before, or the whole catalogue when none. */
    JsonObject allMedicine(Req r) {
        Account a = s.byEmail(r.s("email"));
        List<JsonObject> list = a == null ? new ArrayList<>() : orderedMedicines(a);
        if (list.isEmpty()) list = s.medicines;
        return ok("Medicines: " + list.size() + ".", "data", medicines(list));
    }

    private List<JsonObject> orderedMedicines(Account a) {
        Map<String, JsonObject> seen = new LinkedHashMap<>();
        for (Order o : s.ordersOf(a, false)) {
            for (Item it : o.items) if (it.medicine != null) seen.putIfAbsent(it.productId(), it.medicine);
        }
        return new ArrayList<>(seen.values());
    }

    /** get-product-details: information on each salt of a medicine, and its substitutes. */
    JsonObject productDetails(Req r) {
        String salt = r.s("salt");
        if (salt.trim().isEmpty()) return fail("No salt given.");
        JsonArray salts = new JsonArray();
        for (String name : salt.split("\\+")) {
            for (Map.Entry<String, JsonElement> e : s.salts.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name.trim())) {
                    JsonObject info = e.getValue().getAsJsonObject().deepCopy();
                    info.addProperty("name", e.getKey());
                    salts.add(info);
                }
            }
        }
        JsonArray subs = medicines(s.substitutes(salt, r.s("conc"), ""));
        return ok("Product details.", "data", obj("salts", salts, "substitutes", subs));
    }

    /** get-substitutes: other medicines with the same salt (and concentration), 10 a page. */
    JsonObject substitutes(Req r) {
        String salt = r.s("salt");
        JsonObject self = s.medicineById(r.s("id"));
        if (salt.trim().isEmpty() && self != null) salt = self.get("salt").getAsString();
        List<JsonObject> list = page(s.substitutes(salt, r.s("conc"), r.s("id")), r.i("page", 1));
        if (list.isEmpty()) return fail("No substitutes found.");
        return ok("Substitutes found: " + list.size() + ".", "data", medicines(list));
    }

    // ---- addresses ----

    private static JsonObject addressJson(Address d) {
        return obj("id", d.id, "pincode", d.pincode, "addr_line1", d.line1, "locality", d.landmark,
                "ph_no", d.phone, "city", d.city, "state", d.state);
    }

    /** get_address: a "fail" answer when there is none (the delivery screen then shows the form). */
    JsonObject addresses(Req r) {
        if (r.user.addresses.isEmpty()) return fail("No address found.");
        JsonArray data = new JsonArray();
        r.user.addresses.forEach(d -> data.add(addressJson(d)));
        return ok("Addresses found.", "data", data);
    }

    /** update_address: edits the address "addressid", or adds one when it is missing. */
    JsonObject updateAddress(Req r) {
        String pin = r.s("pin").trim(), line1 = r.s("address").trim();
        if (pin.isEmpty() || line1.isEmpty()) return fail("Please fill in the address and the pincode.");
        if (r.s("addressid").isEmpty()) {
            Address d = s.addAddress(r.user, pin, line1, r.s("landmark"), r.s("phno"), r.s("city"), r.s("state"));
            return ok("Address added successfully.", "addressid", d.id);
        }
        for (Address d : r.user.addresses) {
            if (d.id.equals(r.s("addressid"))) {
                Store.setAddress(d, pin, line1, r.s("landmark"), r.s("phno"), r.s("city"), r.s("state"));
                return ok("Address updated successfully.", "addressid", d.id);
            }
        }
        return fail("Address not found.");
    }

    // ---- orders ----

    /** "medicine": [{"id" or "name", "qty", "type"}]; names are matched to the catalogue. */
    private List<Item> items(Req r) {
        List<Item> items = new ArrayList<>();
        JsonElement list = r.body.get("medicine");
        if (list == null || !list.isJsonArray()) return items;
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            Item it = new Item();
            it.name = m.has("name") ? m.get("name").getAsString() : "";
            it.type = m.has("type") ? m.get("type").getAsString() : "";
            it.qty = m.has("qty") ? Math.max(1, m.get("qty").getAsInt()) : 1;
            it.medicine = m.has("id") ? s.medicineById(m.get("id").getAsString()) : s.medicineByName(it.name);
            if (it.medicine == null && it.name.isEmpty()) it.name = m.has("id") ? m.get("id").getAsString() : "";
            items.add(it);
        }
        return items;
    }

    /**
     * "images": [{"name", "title"}]; kept by the last part of the name (the stored file name). The
     * newer screens send a prescription's title as its name: that is taken as the user's upload
     * with that title.
     */
    private List<String> images(Req r) {
        List<String> names = new ArrayList<>();
        JsonElement list = r.body.get("images");
        if (list == null || !list.isJsonArray()) return names;
        for (JsonElement e : list.getAsJsonArray()) {
            String n = e.getAsJsonObject().has("name") ? e.getAsJsonObject().get("name").getAsString() : "";
            n = n.substring(n.lastIndexOf('/') + 1);
            for (Prescription p : s.prescriptions) {
                if (r.user != null && p.email.equalsIgnoreCase(r.user.email) && !p.name.equals(n) && p.title.equals(n)) n = p.name;
            }
            if (!n.isEmpty()) names.add(n);
        }
        return names;
    }

    /** The saved address "addressid", or the typed one (pin, address, landmark, city, state), which is saved. */
    private Address deliveryAddress(Req r) {
        for (Address d : r.user.addresses) if (d.id.equals(r.s("addressid"))) return d;
        if (r.s("pin").trim().isEmpty() || r.s("address").trim().isEmpty()) return null;
        return s.addAddress(r.user, r.s("pin").trim(), r.s("address").trim(), r.s("landmark"), r.s("phno"), r.s("city"), r.s("state"));
    }

    /**
     * neworder1/neworder (cart orders, "recur":"on" with "date" and "period" also starts a
     * recurring order) and order1/order (prescription orders). Answer: display_order_id.
     */
    JsonObject placeOrder(Req r) {
        List<Item> items = items(r);
        List<String> images = images(r);
        if (items.isEmpty() && images.isEmpty()) return fail("Please add medicines or a prescription to your order.");
        Address address = deliveryAddress(r);
        if (address == null) return fail("Please give a delivery address.");
        if (!s.pincodes.contains(address.pincode)) return fail("Sorry, we do not deliver to pincode " + address.pincode + " yet.");
        Order o = s.newOrder(r.user, false);
        fill(o, r.s("patient"), r.s("doctor"), r.s("phno"), address, items, images);
        o.log("Order placed");
        int period = r.i("period", 0);
        if (r.s("recur").equalsIgnoreCase("on") && period > 0) {
            Order ro = s.newOrder(r.user, true);
            fill(ro, o.patient, o.doctor, o.phone, address, items, images);
            ro.period = period;
            ro.nextDate = date(r.s("date"), LocalDate.now().plusDays(period));
            ro.log("Recurring order started, every " + period + " days");
            return ok("Your order has been placed successfully.", "display_order_id", o.displayId, "order_id", o.id,
                    "recur_order_id", ro.id);
        }
        return ok("Your order has been placed successfully.", "display_order_id", o.displayId, "order_id", o.id);
    }

    private static void fill(Order o, String patient, String doctor, String phone, Address address, List<Item> items, List<String> images) {
        o.patient = patient;
        o.doctor = doctor;
        o.phone = phone;
        o.address = address;
        o.items = new ArrayList<>(items);
        o.images.addAll(images);
    }

    /** Accepts dd-MM-yyyy, yyyy-MM-dd and dd/MM/yyyy, with a time after the day or not (RecurOrderActivity sends one). */
    private static LocalDate date(String text, LocalDate otherwise) {
        for (String pattern : new String[]{"dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy"}) {
            try {
                return LocalDate.parse(text.trim().split(" ")[0], DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException ignored) {
                // next pattern
            }
        }
        return otherwise;
    }

    /** One row of get-order-list. */
    private static JsonObject orderRow(Order o) {
        List<String> names = new ArrayList<>();
        o.items.forEach(it -> names.add(it.displayName()));
        return obj("id", o.id, "display_order_id", o.displayId, "order_date", o.placedOn.format(Store.DAY),
                "status", o.status, "patient", o.patient, "name", o.patient, "product_names", String.join(", ", names),
                "mrp", o.mrp(), "price", o.price(), "saved", o.mrp() - o.price(),
                "period", String.valueOf(o.recur && o.active ? o.period : 0),
                "next_date", o.nextDate == null ? "" : o.nextDate.format(Store.DAY));
    }

    /** this-order-details "data": the row plus people, history and items. */
    private static JsonObject orderJson(Order o) {
        JsonObject j = orderRow(o);
        j.addProperty("doctor_name", o.doctor);
        j.addProperty("ph_no", o.phone);
        j.addProperty("email", o.email);
        j.addProperty("next_date_msg", !o.recur ? "" : o.active ? "Next delivery on " + o.nextDate.format(Store.DAY) : "Order inactive");
        if (o.address != null) j.add("address", addressJson(o.address));
        JsonArray history = new JsonArray();
        o.history.forEach(h -> history.add(obj("description", h[0], "date", h[1])));
        j.add("history", history);
        JsonArray images = new JsonArray();
        o.images.forEach(n -> images.add(obj("name", n, "title", n)));
        j.add("images", images);
        JsonArray items = new JsonArray();
        for (Item it : o.items) {
            JsonObject m = it.medicine == null ? obj("display_name", it.name) : it.medicine.deepCopy();
            m.addProperty("product_id", it.productId());
            m.addProperty("quantity", it.qty);
            m.addProperty("qty", it.qty);
            m.addProperty("type", it.type);
            m.addProperty("display_order_id", o.displayId);
            m.addProperty("status", o.status);
            m.addProperty("price", it.price());
            m.addProperty("final_amt", String.valueOf(it.price()));
            items.add(m);
        }
        j.add("items", items);
        return j;
    }

    /** get-order-list: "type" normal, or recur (the older RecurOrderHistory says schedule), "page" of 10, newest first. */
    JsonObject orderList(Req r) {
        boolean recur = r.s("type").equalsIgnoreCase("recur") || r.s("type").equalsIgnoreCase("schedule");
        List<Order> list = page(s.ordersOf(r.user, recur), r.i("page", 1));
        if (list.isEmpty()) return fail("No orders found.");
        JsonArray data = new JsonArray();
        list.forEach(o -> data.add(orderRow(o)));
        return ok("Orders found: " + list.size() + ".", "data", data);
    }

    /** this-order-details: "orderid" of a normal or recurring order. */
    JsonObject orderDetails(Req r) {
        Order o = s.findOrder(r.user, r.s("orderid"));
        if (o == null) return fail("Order not found.");
        return ok("Order details.", "data", orderJson(o));
    }

    /** order-review: LIKE or DISLIKE for the order just placed (its display id). */
    JsonObject orderReview(Req r) {
        Order o = s.findOrder(null, r.s("order_id"));
        if (o == null) return fail("Order not found.");
        o.review = r.s("review");
        return ok(o.review.equalsIgnoreCase("LIKE") ? "Thank you! We are glad you liked it." : "Sorry to hear that. Please tell us what went wrong.");
    }

    // ---- recurring orders ----

    private Order recurOrder(Req r, String key) {
        Order o = s.findOrder(r.user, r.s(key));
        return o != null && o.recur ? o : null;
    }

    /**
     * get-recur-order: reminders for the active recurring orders due within REMIND_DAYS ("data"),
     * and the medicines ordered before ("medicines", for refills). Both arrays are always there.
     */
    JsonObject dueRecurOrders(Req r) {
        JsonArray data = new JsonArray();
        LocalDate horizon = LocalDate.now().plusDays(REMIND_DAYS);
        for (Order o : s.ordersOf(r.user, true)) {
            if (!o.active || o.nextDate.isAfter(horizon)) continue;
            JsonObject j = orderJson(o);
            j.addProperty("msg", "Your recurring order " + o.displayId + " is due on " + o.nextDate.format(Store.DAY) + ".");
            data.add(j);
        }
        JsonArray refills = medicines(orderedMedicines(r.user));
        String msg = data.size() == 0 ? "No recurring order is due." : "Recurring orders due: " + data.size() + ".";
        JsonObject answer = data.size() == 0 ? fail(msg) : ok(msg);
        answer.add("data", data);
        answer.add("medicines", refills);
        return answer;
    }

    /** place-recur-order: places the due delivery of recurring order "id" as a normal order. */
    JsonObject placeRecurOrder(Req r) {
        Order ro = recurOrder(r, "id");
        if (ro == null) return fail("Recurring order not found.");
        if (!ro.active) return fail("This recurring order is inactive.");
        Order o = s.newOrder(r.user, false);
        fill(o, ro.patient, ro.doctor, ro.phone, ro.address, ro.items, ro.images);
        o.fromRecurId = ro.id;
        o.log("Order placed from recurring order " + ro.displayId);
        ro.log("Delivery of " + ro.nextDate.format(Store.DAY) + " placed as order " + o.displayId);
        ro.nextDate = ro.nextDate.plusDays(ro.period);
        return ok("Your order " + o.displayId + " has been placed.", "display_order_id", o.displayId, "order_id", o.id);
    }

    /** cancel-recur-order: skips the due delivery; the order stays active. */
    JsonObject skipRecurOrder(Req r) {
        Order ro = recurOrder(r, "id");
        if (ro == null) return fail("Recurring order not found.");
        if (!ro.active) return fail("This recurring order is inactive.");
        ro.log("Delivery of " + ro.nextDate.format(Store.DAY) + " skipped");
        ro.nextDate = ro.nextDate.plusDays(ro.period);
        return ok("This delivery has been skipped. Next delivery on " + ro.nextDate.format(Store.DAY) + ".");
    }

    /** delete-recur-order: turns a recurring order off (its period then reads "0"). */
    JsonObject deactivateRecurOrder(Req r) {
        Order ro = recurOrder(r, "id");
        if (ro == null) return fail("Recurring order not found.");
        if (!ro.active) return fail("This recurring order is already inactive.");
        ro.active = false;
        ro.log("Recurring order turned off");
        return ok("Recurring order " + ro.displayId + " turned off.");
    }

    /** active-recur-order: turns it on again; a next date in the past moves one period ahead of today. */
    JsonObject activateRecurOrder(Req r) {
        Order ro = recurOrder(r, "id");
        if (ro == null) return fail("Recurring order not found.");
        if (ro.active) return fail("This recurring order is already active.");
        ro.active = true;
        if (ro.nextDate.isBefore(LocalDate.now())) ro.nextDate = LocalDate.now().plusDays(ro.period);
        ro.log("Recurring order turned on");
        return ok("Recurring order " + ro.displayId + " turned on. Next delivery on " + ro.nextDate.format(Store.DAY) + ".");
    }

    /** update-recur-order: new items, prescriptions, address, people, "period" and "date" for "order_id". */
    JsonObject updateRecurOrder(Req r) {
        Order ro = recurOrder(r, "order_id");
        if (ro == null) return fail("Recurring order not found.");
        List<Item> items = items(r);
        if (!items.isEmpty()) ro.items = items;
        ro.images.addAll(images(r));
        Address address = deliveryAddress(r);
        if (address != null) ro.address = address;
        if (!r.s("patient").isEmpty()) ro.patient = r.s("patient");
        if (!r.s("doctor").isEmpty()) ro.doctor = r.s("doctor");
        if (!r.s("phno").isEmpty()) ro.phone = r.s("phno");
        if (r.i("period", 0) > 0) ro.period = r.i("period", 0);
        ro.nextDate = date(r.s("date"), ro.nextDate);
        ro.log("Recurring order updated");
        return ok("Recur order updated successfully.", "display_order_id", ro.displayId, "order_id", ro.id);
    }

    // ---- prescriptions ----

    private String fileUrl(Prescription p) {
        return server.url() + "uploads/" + p.name;
    }

    /** uploads (multipart): "title" and the image part "club_image"; the app reads "status". */
    JsonObject upload(Req r) {
        StubServer.Part file = r.files.get("club_image");
        if (file == null || file.data.length == 0) {
            JsonObject answer = fail("No image received.");
            answer.addProperty("status", "fail");
            return answer;
        }
        Prescription p = s.addPrescription(r.user, r.s("title"), file.fileName, file.data);
        return ok("Prescription uploaded.", "status", "success", "name", p.name, "title", p.title, "path", fileUrl(p));
    }

    /** get-prescription: the user's uploads; without any there is no "data" (the app then shows none). */
    JsonObject prescriptions(Req r) {
        JsonArray data = new JsonArray();
        for (Prescription p : s.prescriptions) {
            if (p.email.equalsIgnoreCase(r.user.email)) data.add(obj("name", p.name, "title", p.title, "thumb", fileUrl(p), "path", fileUrl(p)));
        }
        return data.size() == 0 ? fail("No prescription found.") : ok("Prescriptions: " + data.size() + ".", "data", data);
    }

    /** delete-prescription: "name" is the stored file name (last part of its path) or its title. */
    JsonObject deletePrescription(Req r) {
        String name = r.s("name");
        boolean removed = s.prescriptions.removeIf(p -> p.email.equalsIgnoreCase(r.user.email)
                && (p.name.equals(name) || p.title.equals(name)));
        return removed ? ok("Prescription deleted.") : fail("Prescription not found.");
    }

    /** order-add-prescription: adds "images" to order "id"; an empty id only acknowledges them. */
    JsonObject addPrescriptionsToOrder(Req r) {
        List<String> images = images(r);
        if (images.isEmpty()) return fail("Please select a prescription.");
        if (r.s("id").isEmpty()) return ok("Prescriptions received.");
        Order o = s.findOrder(r.user, r.s("id"));
        if (o == null) return fail("Order not found.");
        o.images.addAll(images);
        o.log("Prescription added");
        return ok("Prescription added to order " + o.displayId + ".");
    }
}
