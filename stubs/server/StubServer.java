/*
 * Stand-in for the app's server, for the start and the tests; a small HTTP server on 127.0.0.1
 * that answers the app's endpoints ("login1.php", "search.php", ...) with JSON computed from the
 * state in Store. Point the app at it with Utilities.URL = server.url().
 *
 * Seed account (see Store.SEED_*): email asha@example.com, mobile 9876543210, password secret123.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class StubServer {

    /** Endpoint that sets the password of a new account (Activity_SetPassword); Api.signUp answers it. */
    public static final String SIGN_UP_ENDPOINT = "set-password";

    /** The app logs the user out when an answer carries exactly this msg (AppActivity). */
    static final String INVALID_SESSION = "Invalid authenticatation.";

    /** Endpoints whose callers test for "failure" rather than "fail". */
    static final Set<String> FAILURE_WORD = Set.of("active-recur-order", "delete-recur-order", "get_user_info", "checkcouponcode");

    /** A request: the JSON body (or form/multipart fields as strings), uploaded files and the Cookie header. */
    static final class Req {
        final JsonObject body;
        final Map<String, Part> files;
        final String cookie;
        /** The account whose auth_id matched, for endpoints that check the session. */
        Store.Account user;

        Req(JsonObject body, Map<String, Part> files, String cookie) {
            this.body = body;
            this.files = files;
            this.cookie = cookie == null ? "" : cookie;
        }

        /** A field as a string; "" when missing or null. Numbers and booleans come back as text. */
        String s(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** One multipart file part. */
    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private record Route(boolean checksSession, Function<Req, JsonObject> handler) {}

    private final HttpServer http;
    private final Store store = new Store();
    private final Api api;
    private final Map<String, Route> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api = new Api(store, this);
        // Account, login and sign-up
        route("login1", false, api::login);
        route("get-auth", false, api::getAuth);
        route("forget-pass1", false, api::forgotPassword);
        route("otp_verify", false, api::resetPassword);
        route("otpsend", false, api::sendOtp);
        route("new-otp-verify", false, api::verifyNewPhone);
        route("verify_email_otp", false, api::verifyAccountOtp);
        route(SIGN_UP_ENDPOINT, false, api::signUp);
        route("change-pass", true, api::changePassword);
        route("get_user_info", true, api::userInfo);
        route("admin/logout", true, api::logout);
        route("user-notify1", false, api::registerDevice);
        route("set_order_date", false, api::setOrderDate);
        route("checkcouponcode", false, api::checkReferralCode);
        // Landing page and contact details
        route("recurpage", false, api::landingPage);
        route("getadmindetails", false, api::adminDetails);
        route("feedback", false, api::feedback);
        // Catalogue
        route("search", false, api::search);
        route("all-medicine", false, api::allMedicine);
        route("get-product-details", false, api::productDetails);
        route("get-substitutes", false, api::substitutes);
        // Addresses
        route("get_address", true, api::addresses);
        route("update_address", true, api::updateAddress);
        // Orders
        route("neworder1", true, api::placeOrder);
        route("neworder", true, api::placeOrder);
        route("order1", true, api::placeOrder);
        route("order", true, api::placeOrder);
        route("get-order-list", true, api::orderList);
        route("this-order-details", true, api::orderDetails);
        route("order-review", false, api::orderReview);
        // Recurring orders
        route("get-recur-order", true, api::dueRecurOrders);
        route("place-recur-order", true, api::placeRecurOrder);
        route("cancel-recur-order", true, api::skipRecurOrder);
        route("delete-recur-order", true, api::deactivateRecurOrder);
        route("active-recur-order", true, api::activateRecurOrder);
        route("update-recur-order", true, api::updateRecurOrder);
        // Prescriptions
        route("uploads", true, api::upload);
        route("get-prescription", true, api::prescriptions);
        route("delete-prescription", true, api::deletePrescription);
        route("order-add-prescription", true, api::addPrescriptionsToOrder);
        http.createContext("/", this::handle);
    }

    private void route(String name, boolean checksSession, Function<Req, JsonObject> handler) {
        routes.put(name, new Route(checksSession, handler));
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/", to which the app appends endpoint names. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The server's state, for tests that look at or change it. */
    public Store store() {
        return store;
    }

    /** The last OTP the server issued for this email or phone number, or null. */
    public String lastOtp(String emailOrPhone) {
        return store.lastOtp(emailOrPhone);
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("uploads/")) {
                Store.Prescription p;
                synchronized (store) {
                    p = store.prescription(path.substring("uploads/".length()));
                }
                if (p == null) send(ex, 404, "application/json", Api.fail("No such file.", "fail").toString());
                else send(ex, 200, "image/jpeg", p.data);
                return;
            }
            String name = path.endsWith(".php") ? path.substring(0, path.length() - 4) : path;
            Route route = routes.get(name);
            if (route == null) {
                send(ex, 404, "application/json", Api.fail("Unknown endpoint " + path, "fail").toString());
                return;
            }
            Req req = parse(ex);
            String failWord = FAILURE_WORD.contains(name) ? "failure" : "fail";
            JsonObject answer;
            synchronized (store) {
                api.failWord = failWord;
                if (route.checksSession() && (req.user = sessionUser(req)) == null) {
                    answer = Api.fail(INVALID_SESSION, failWord);
                    answer.addProperty("status", false);
                } else {
                    answer = route.handler().apply(req);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString());
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", Api.fail("Server error: " + e, "fail").toString());
        } finally {
            ex.close();
        }
    }

    /**
     * The account whose current auth id is the request's auth_id. When the request names an email
     * the id must be that account's; requests without one are matched on the auth id alone.
     */
    private Store.Account sessionUser(Req r) {
        String authId = r.s("auth_id");
        if (authId.isEmpty()) return null;
        Store.Account a = r.s("email").isEmpty() ? store.byAuthId(authId) : store.byEmail(r.s("email"));
        return a != null && authId.equals(a.authId) ? a : null;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- request bodies: JSON (Volley, HttpPost), form-encoded, multipart (prescription uploads) ----

    private static Req parse(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        JsonObject body = new JsonObject();
        Map<String, Part> files = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) addForm(body, query);
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(raw, type, body, files);
        } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            addForm(body, new String(raw, StandardCharsets.UTF_8));
        } else {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> body.add(en.getKey(), en.getValue()));
            }
        }
        return new Req(body, files, ex.getRequestHeaders().getFirst("Cookie"));
    }

    private static void addForm(JsonObject body, String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            body.addProperty(k, v);
        }
    }

    /**
     * multipart/form-data as Apache HttpMime writes it: parts split by "--boundary", each with
     * headers, a blank line and the content. The bytes are handled as ISO-8859-1 text, which maps
     * every byte to one char and back, so file contents survive unchanged.
     */
    static void parseMultipart(byte[] raw, String contentType, JsonObject fields, Map<String, Part> files) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) break; // closing delimiter
            int next = all.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            String part = all.substring(all.startsWith("\r\n", start) ? start + 2 : start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                String content = part.substring(split + 4);
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (name != null && fileName != null) {
                    files.put(name, new Part(fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
                } else if (name != null) {
                    fields.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    /** The value of name="..." in a part's Content-Disposition header. */
    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(param + "=")) return p.substring(param.length() + 1).replace("\"", "");
            }
        }
        return null;
    }
}
