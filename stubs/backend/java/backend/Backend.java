/*
 * The backend stand-in: a small replacement for the mutual-fund distributor's backend, written from the app's
 * own calls (the parameters they send and the keys they read). The app's real server can't be had, so the tests
 * and the start command run the app against this one. It keeps its state in memory and takes its reference
 * data (risk questionnaire, schemes, fund houses, market indices) from backend/data.json on the class path.
 * Answers are computed from what was sent and what it holds; nothing is canned.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import lorvabex.utils.Config;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static backend.Reply.obj;

/**
 * HTTPS on the loopback address. {@link #start()} it, point the app at {@link #domain()}
 * (AppSession.userBrokerDomain), set up users and their data with the public methods, {@link #stop()} it.
 * Requests are routed by exact path on the app's Config constants (the part before '?').
 */
public final class Backend {
    /** Payment pages of the stand-in's own (the cart URL of a BSE order). */
    static final String PAY = "/pay/";

    interface Endpoint { Reply handle(Call c) throws Exception; }

    private static final class Route {
        final String method; final boolean login; final Endpoint endpoint;
        Route(String method, boolean login, Endpoint endpoint) { this.method = method; this.login = login; this.endpoint = endpoint; }
    }

    private final Map<String, Route> routes = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();                  // by uid
    private final Map<String, Session> sessions = new HashMap<>();          // by connect.sid
    private final Map<String, BseOrder> bseOrders = new LinkedHashMap<>();  // by bseid
    private final SecureRandom random = new SecureRandom();
    final JSONObject data;
    private final HttpsServer server;
    private final ExecutorService pool;
    private int nextUid = 1001, nextBseId = 70001;

    private Backend(int port) throws Exception {
        try (InputStream in = Backend.class.getClassLoader().getResourceAsStream("backend/data.json")) {
            if (in == null) throw new IllegalStateException("backend/data.json is not on the class path");
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        routes();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    public static Backend start() { return start(0); }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (Exception e) { throw new IllegalStateException("the backend stand-in did not start: " + e, e); }
    }

    public int port() { return server.getAddress().getPort(); }

    /** "localhost:PORT", the value for AppSession.userBrokerDomain. */
    public String domain() { return "localhost:" + port(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** Starts the stand-in on the port given (default: any free one), prints its domain and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(b.domain());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- set-up for tests (what earlier steps made)

    /** A user of type "client", "broker" or "admin" on this stand-in's domain; the e-mail is the username when it has an '@'. */
    public synchronized User addUser(String userType, String username, String password, String name) {
        if (!Arrays.asList("client", "broker", "admin").contains(userType)) throw new IllegalArgumentException("userType " + userType);
        if (user(username) != null) throw new IllegalArgumentException("username taken: " + username);
        User u = new User(String.valueOf(nextUid++), userType, username, password, name, domain());
        users.put(u.uid, u);
        return u;
    }

    /** The user whose username or e-mail this is (case-insensitive), or null. */
    public synchronized User user(String usernameOrEmail) {
        for (User u : users.values())
            if (u.username.equalsIgnoreCase(usernameOrEmail) || (!u.email.isEmpty() && u.email.equalsIgnoreCase(usernameOrEmail))) return u;
        return null;
    }

    /** A new session of the user, as a login makes; put sid/cux in AppSession.serverToken/serverTokenID. */
    public synchronized Session openSession(User u) {
        Session s = new Session(token(16), token(12), u);
        sessions.put(s.sid, s);
        return s;
    }

    /** A BSE order of the investor ("NRP" or "SIP") waiting for payment; its bseid opens the cart. */
    public synchronized BseOrder addBseOrder(User investor, String txnType, String schemeId, double amount) {
        if (scheme(schemeId) == null) throw new IllegalArgumentException("no scheme " + schemeId);
        BseOrder o = new BseOrder(String.valueOf(nextBseId++), investor, txnType, schemeId, amount);
        bseOrders.put(o.bseid, o);
        return o;
    }

    /** Adds schemes (ids from data.json) to the user's watch list. */
    public synchronized void watch(User u, String... schemeIds) {
        for (String id : schemeIds) {
            if (scheme(id) == null) throw new IllegalArgumentException("no scheme " + id);
            if (!u.watchList.contains(id)) u.watchList.add(id);
        }
    }

    /** A scheme the stand-in lists (data.json's or backend/top_schemes.json's) with this schemeId (a copy), or null. */
    public JSONObject scheme(String schemeId) {
        JSONObject s = TopSchemes.of(this).scheme(schemeId);
        return s == null ? null : copy(s);
    }

    // ---------------------------------------------------------------- routing

    private void routes() {
        on("POST", Config.AUTHENTICATION, false, this::login);
        on("POST", Config.FORGOT_PASSWORD_API, false, this::forgotPassword);
        on("GET", Config.GET_RISK_PROFILE_DATA, true, this::riskQuestionnaire);
        on("POST", Config.SUBMIT_RISK_PROFILE_CLIENT, true, this::submitRiskProfile);
        on("GET", Config.OPEN_BSE_CART_URL_BROKER, true, c -> bseCart(c, "broker"));
        on("GET", Config.OPEN_BSE_CART_URL_CLIENT, true, c -> bseCart(c, "client"));
        on("GET", Config.GET_WATCH_LIST_API, true, this::watchList);
        on("POST", URI.create(Config.MARKET_UPDATE).getPath(), false, this::marketUpdate);
        Account.register(this);
        Onboarding.install(this);
        Profiles.install(this);
        TopSchemes.install(this);
        Logins.install(this);
        Purchases.install(this);
        Dashboard.install(this);
        Nfos.install(this);
        Holdings.install(this);
        Portfolio.install(this);
        FactSheets.install(this);
        AppSettings.install(this);
    }

    /** Registers an endpoint on the path part of a Config constant (before any '?'), matched exactly. */
    void on(String method, String constant, boolean login, Endpoint e) {
        String path = constant.contains("?") ? constant.substring(0, constant.indexOf('?')) : constant;
        if (routes.put(path, new Route(method, login, e)) != null) throw new IllegalStateException("two routes on " + path);
    }

    private void serve(HttpExchange ex) {
        Reply r;
        try {
            Call c = new Call(ex);
            synchronized (this) { r = dispatch(c); }
        } catch (Reply.Problem p) {
            r = p.reply;
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.error(500, String.valueOf(e));
        }
        try {
            byte[] body = r.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", r.type);
            for (String cookie : r.cookies) ex.getResponseHeaders().add("Set-Cookie", cookie);
            ex.sendResponseHeaders(r.code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        } catch (Exception e) {
            ex.close();
        }
    }

    private Reply dispatch(Call c) throws Exception {
        if (c.path.startsWith(PAY)) return payPage(c);
        Route route = routes.get(c.path);
        if (route == null) throw Reply.http(404, "No such endpoint: " + c.path);
        if (!route.method.equals(c.method)) throw Reply.http(405, c.method + " is not allowed on " + c.path);
        Session s = sessions.get(c.cookies.get("connect.sid"));
        c.user = s != null && s.cux.equals(c.cookies.get("c_ux")) ? s.user : null;
        if (route.login && c.user == null) throw Reply.http(401, "Unauthorized");
        return route.endpoint.handle(c);
    }

    // ---------------------------------------------------------------- endpoints, one method each

    /** AUTHENTICATION: form email (username or e-mail), password, brokerDomain → user fields + session cookies (or, for a user who confirms logins by OTP, Logins.challenge). */
    private Reply login(Call c) {
        String name = c.param("email"), password = c.param("password"), domain = c.param("brokerDomain");
        if (blank(name) || blank(password)) return Reply.fail("Please enter your username and password");
        if (blank(domain)) return Reply.fail("brokerDomain is required");
        User u = user(name.trim());
        if (u == null || !u.password.equals(password)) return Reply.fail("Invalid username or password");
        if (!domain.trim().equalsIgnoreCase(u.brokerDomain)) return Reply.fail("This account is not registered with " + domain);
        if (Logins.of(this).asksOtp(u)) return Logins.of(this).challenge(u);
        return loggedIn(u);
    }

    /** The answer of a login: a new session's cookies and the user's fields (also Logins' OTP check). */
    Reply loggedIn(User u) {
        Session s = openSession(u);
        User broker = users.get(u.brokerUid);
        Reply r = Reply.ok(obj("uid", u.uid, "username", u.username, "name", u.name, "email", u.email, "mobile", u.mobile,
                "userType", u.userType, "levelNo", u.levelNo, "levelid", u.levelNo,
                "reportingLevelName", u.is("admin") ? "Admin" : u.is("broker") ? "Broker" : "Client",
                "lowerReportingLevels", u.is("admin") ? "2,3" : u.is("broker") ? "3" : "",
                "bid", broker != null ? broker.bid : u.bid, "brokerUid", u.brokerUid, "brokerDomain", u.brokerDomain,
                "isLead", flag(u.lead), "allowSOADownload", flag(u.soaDownload), "txnEnable", flag(u.txnEnable),
                "useEdge360", flag(u.edge360)), "Login successful");
        // connect.sid goes first: the JDK's HttpURLConnection (Volley's HurlStack under Robolectric) lists a repeated
        // header last-first, and InitiateOnBoardingActivity takes connect.sid from the LAST Set-Cookie it sees.
        r.cookies.add("connect.sid=" + s.sid + "; Path=/; HttpOnly");
        r.cookies.add("c_ux=" + s.cux + "; Path=/");
        return r;
    }

    /** FORGOT_PASSWORD_API: JSON {username, brokerDomain} → "sends" a reset link to the user's e-mail. */
    private Reply forgotPassword(Call c) {
        String name = c.param("username"), domain = c.param("brokerDomain");
        if (blank(name)) return Reply.fail("Please enter your username");
        User u = user(name.trim());
        if (u == null || (!blank(domain) && !domain.trim().equalsIgnoreCase(u.brokerDomain))) return Reply.fail("No account found for " + name.trim());
        if (u.email.isEmpty()) return Reply.fail("No e-mail address is registered for " + name.trim());
        u.resetToken = token(16);
        String masked = u.email.charAt(0) + "***" + u.email.substring(u.email.indexOf('@'));
        return Reply.ok(obj("email", masked), "A link to reset your password has been sent to your e-mail " + masked);
    }

    /** GET_RISK_PROFILE_DATA → result.questionnaire[] {id, question, choices[] {id, option, score}}. */
    private Reply riskQuestionnaire(Call c) {
        return Reply.ok(obj("questionnaire", copy(data.optJSONArray("riskQuestionnaire"))));
    }

    /**
     * SUBMIT_RISK_PROFILE_CLIENT?selectedUser={uid,levelNo}, JSON {questionnaire: [... choices with selected]}:
     * each question exactly one selected choice (matched by id, else by text); the stand-in's own scores are
     * summed and the band gives result.riskProfile, which is stored on the selected user.
     */
    private Reply submitRiskProfile(Call c) throws JSONException {
        User target = selectedUser(c);
        JSONArray sent = c.json == null ? null : c.json.optJSONArray("questionnaire");
        if (sent == null || sent.length() == 0) return Reply.fail("questionnaire is required");
        JSONArray ours = data.getJSONArray("riskQuestionnaire");
        int score = 0;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject q = sent.optJSONObject(i);
            if (q == null || findItem(ours, q, "question") == null) return Reply.fail("Unknown question: " + (q == null ? i : q.optString("question")));
        }
        for (int i = 0; i < ours.length(); i++) {
            JSONObject q = ours.getJSONObject(i);
            String text = q.getString("question");
            JSONObject answered = findItem(sent, q, "question");
            JSONArray choices = answered == null ? null : answered.optJSONArray("choices");
            List<JSONObject> picked = new ArrayList<>();
            for (int j = 0; choices != null && j < choices.length(); j++)
                if (choices.optJSONObject(j) != null && choices.optJSONObject(j).optBoolean("selected")) picked.add(choices.optJSONObject(j));
            if (picked.isEmpty()) return Reply.fail("Please answer: " + text);
            if (picked.size() > 1) return Reply.fail("Please choose only one answer for: " + text);
            JSONObject choice = findItem(q.getJSONArray("choices"), picked.get(0), "option");
            if (choice == null) return Reply.fail("Unknown answer for: " + text);
            score += choice.getInt("score");
        }
        String profile = null;
        JSONArray bands = data.getJSONArray("riskBands");
        for (int i = 0; i < bands.length(); i++) {
            JSONObject b = bands.getJSONObject(i);
            if (score >= b.getInt("min") && score <= b.getInt("max")) profile = b.getString("profile");
        }
        if (profile == null) throw new IllegalStateException("no risk band for score " + score);
        target.riskProfile = profile;
        target.riskScore = score;
        return Reply.ok(obj("riskProfile", profile, "score", score, "uid", target.uid), "Risk profile saved");
    }

    /**
     * OPEN_BSE_CART_URL_BROKER / _CLIENT + bseid= (an order's: that order; an investor's, as the purchase screens pass it: all its
     * unpaid orders) → result.cartUrl, the stand-in's payment page of the cart (/pay/ and the orders' bseids, comma-separated).
     */
    private Reply bseCart(Call c, String role) {
        if (!c.user.is(role) && !c.user.is("admin")) throw Reply.http(400, "This cart is for " + role + " logins");
        String id = c.param("bseid");
        if (blank(id)) throw Reply.http(400, "bseid is required");
        BseOrder o = bseOrders.get(id.trim());
        List<BseOrder> cart = o != null ? Collections.singletonList(o) : Purchases.of(this).cartOrders(c.user, id.trim());
        if (cart.isEmpty() || !mayActFor(c.user, cart.get(0).investor)) throw Reply.http(404, "No BSE order " + id);
        if (o != null && o.paid) throw Reply.http(409, "Order " + o.bseid + " is already paid");
        List<String> ids = new ArrayList<>();
        double amount = 0;
        for (BseOrder x : cart) { ids.add(x.bseid); amount += x.amount; }
        return Reply.ok(obj("cartUrl", "https://" + domain() + PAY + String.join(",", ids), "bseid", String.join(",", ids), "amount", amount));
    }

    /** GET /pay/{bseid[,bseid...]}: the payment page a cart URL opens, with each order (and the total of several); POST pays them all. Plain HTML. */
    private Reply payPage(Call c) {
        List<BseOrder> cart = new ArrayList<>();
        for (String id : c.path.substring(PAY.length()).split(",")) {
            if (bseOrders.get(id) == null) return Reply.html(404, "<html><body><h1>Order not found</h1></body></html>");
            cart.add(bseOrders.get(id));
        }
        if ("POST".equals(c.method)) for (BseOrder o : cart) o.paid = true;
        StringBuilder page = new StringBuilder("<html><head><title>Payment</title></head><body>");
        double total = 0;
        boolean paid = true;
        for (BseOrder o : cart) {
            JSONObject s = scheme(o.schemeId);
            page.append("<h1>Order ").append(o.bseid).append("</h1><p>").append(esc(s == null ? o.schemeId : s.optString("schemeName")))
                    .append("</p><p>").append(o.txnType).append(" &#8377; ").append(String.format(Locale.ROOT, "%.2f", o.amount)).append("</p>");
            total += o.amount;
            paid &= o.paid;
        }
        if (cart.size() > 1) page.append("<p id=\"total\">Total &#8377; ").append(String.format(Locale.ROOT, "%.2f", total)).append("</p>");
        page.append(paid ? "<p id=\"status\">Payment received</p>" : "<form method=\"post\"><button id=\"pay\" type=\"submit\">Pay now</button></form>");
        return Reply.html(200, page.append("</body></html>").toString());
    }

    /**
     * GET_WATCH_LIST_API?selectedUser={uid,levelNo}&orderBy=KEY[&orderByDesc=true] → result[] of the user's
     * followed schemes with NAV, 1-day change (from NAV and previous NAV) and returns, sorted by KEY (a row key).
     */
    private Reply watchList(Call c) throws JSONException {
        User target = selectedUser(c);
        String orderBy = blank(c.param("orderBy")) ? "name" : c.param("orderBy");
        List<JSONObject> rows = new ArrayList<>();
        for (String id : target.watchList) rows.add(schemeRow(scheme(id)));
        JSONObject sample = schemeRow(data.getJSONArray("schemes").getJSONObject(0));
        if (!sample.has(orderBy)) throw Reply.http(400, "Invalid orderBy: " + orderBy);
        Comparator<JSONObject> order = sample.opt(orderBy) instanceof String
                ? Comparator.comparing(r -> r.optString(orderBy), String.CASE_INSENSITIVE_ORDER)
                : Comparator.comparingDouble(r -> r.optDouble(orderBy));
        rows.sort(order);
        if ("true".equalsIgnoreCase(c.param("orderByDesc"))) Collections.reverse(rows);
        return Reply.ok(new JSONArray(rows));
    }

    /** MARKET_UPDATE (absolute URL; its path): JSON {Bid} → {Status: "True", IndexData[] {IndexName, CurrentValue, ...}}. */
    private Reply marketUpdate(Call c) throws JSONException {
        if (blank(c.param("Bid"))) return Reply.json(200, obj("Status", "False", "Message", "Bid is required", "IndexData", new JSONArray()));
        JSONArray rows = new JSONArray(), indices = data.getJSONArray("indices");
        for (int i = 0; i < indices.length(); i++) {
            JSONObject x = indices.getJSONObject(i);
            double value = x.getDouble("value"), prev = x.getDouble("prevClose");
            rows.put(obj("IndexName", x.getString("name"), "CurrentValue", value, "PrevClose", prev,
                    "Change", round2(value - prev), "PerChange", round2((value - prev) / prev * 100), "Date", x.getString("date")));
        }
        return Reply.json(200, obj("Status", "True", "Message", "", "IndexData", rows));
    }

    // ---------------------------------------------------------------- helpers

    /** The user named by the selectedUser={"uid","levelNo"} parameter, if the session's user may act for them. */
    User selectedUser(Call c) {
        JSONObject su = c.jsonParam("selectedUser");
        if (su == null) throw Reply.http(400, "selectedUser is required");
        User u = users.get(su.optString("uid"));
        if (u == null || !u.levelNo.equals(su.optString("levelNo"))) throw Reply.http(400, "Unknown selectedUser: " + su);
        if (!mayActFor(c.user, u)) throw Reply.http(400, "Not allowed for this user");
        return u;
    }

    boolean mayActFor(User actor, User target) {
        return actor == target || actor.is("admin") || (actor.is("broker") && actor.uid.equals(target.brokerUid));
    }

    /** A watch-list / scheme row: the scheme's fields with names, 1-day change and returns. */
    private JSONObject schemeRow(JSONObject s) throws JSONException {
        double nav = s.getDouble("nav"), prev = s.getDouble("prevNav");
        JSONObject fund = find(data.optJSONArray("funds"), "fundid", s.optString("fundid"));
        JSONObject objective = find(data.optJSONArray("objectives"), "objectiveid", s.optString("objectiveid"));
        double pct = round2((nav - prev) / prev * 100);
        return obj("schemeId", s.getString("schemeId"), "name", s.getString("schemeName"), "schemeName", s.getString("schemeName"),
                "fundid", s.optString("fundid"), "fundName", fund == null ? "" : fund.optString("fundName"),
                "objectiveid", s.optString("objectiveid"), "objective", objective == null ? "" : objective.optString("objective"),
                "nav", nav, "prevNav", prev, "navDate", s.optString("navDate"), "change", round2(nav - prev),
                "changePercent", pct, "1Day", pct, "1Year", s.optDouble("1Year"), "3Year", s.optDouble("3Year"),
                "5Year", s.optDouble("5Year"), "nseCode", s.optString("nseCode"), "bseCode", s.optString("bseCode"),
                "mfuCode", s.optString("mfuCode"));
    }

    /** The element of {@code in} that is {@code like}: same "id" when both have one, else same {@code textKey}. */
    private static JSONObject findItem(JSONArray in, JSONObject like, String textKey) {
        String id = like.optString("id");
        return id.isEmpty() ? find(in, textKey, like.optString(textKey)) : find(in, "id", id);
    }

    static JSONObject find(JSONArray in, String key, String value) {
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject o = in.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) return o;
        }
        return null;
    }

    private static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private static JSONArray copy(JSONArray a) {
        try { return new JSONArray(a.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String flag(boolean b) { return b ? "1" : "0"; }

    private static double round2(double v) { return Math.round(v * 100.0) / 100.0; }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
