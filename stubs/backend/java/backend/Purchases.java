/*
 * The purchase endpoints of the backend stand-in, shared by every purchase screen (onboarding/transaction,
 * nfo, factsheet and topscheme transaction screens, the client's new-purchase fragments): fund and scheme lists,
 * investment types and target schemes with their purchase terms (backend/purchases.json, keyed by the schemeId of
 * data.json's and top_schemes.json's schemes), folios and ARNs, and the orders of NSE (IIN), BSE (UCC) and MFU (CAN)
 * with BSE payment. Investors, banks and mandates are Onboarding's and Profiles'. Orders are checked (investor, scheme,
 * minimum amount, SIP dates, mandate, folio, payment details) and kept with their folio; refusals are HTTP 200
 * {status: -1, message}.
 */
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import lorvabex.utils.Config;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static backend.Backend.blank;
import static backend.Backend.esc;
import static backend.Reply.obj;
import static backend.Reply.put;

/** Orders and folios of Onboarding's investors. {@link #of(Backend)} gives a test this state. */
public final class Purchases {
    static final String NSE = Onboarding.NSE, BSE = Onboarding.BSE, MFU = "MFU", PAY_ORDER = "/pay-order";
    /** Order types and states. */
    public static final String LUMPSUM = "LUMPSUM", SIP = "SIP", AWAITING_PAYMENT = "AWAITING_PAYMENT", PLACED = "PLACED", PAID = "PAID";
    private static final Map<Backend, Purchases> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    /** A folio: an investor's account with one fund house, opened by the first purchase in that fund. */
    public static final class Folio {
        public final Investor investor;
        public final String folioNo, fundid;
        Folio(Investor investor, String folioNo, String fundid) { this.investor = investor; this.folioNo = folioNo; this.fundid = fundid; }
    }

    /**
     * An order as placed. exchange NSE/BSE/MFU; type LUMPSUM or SIP; schemeId is the stand-in's (the growth scheme),
     * schid what was bought (the growth scheme or a dividend option), investmentType G/DP/DR. status: AWAITING_PAYMENT
     * (pay-now link or cart not paid yet, RTGS/NEFT pay later), PLACED (payment by e-mail link, cheque or mandate),
     * PAID. BSE orders carry the bseid of their {@link BseOrder} (also their orderNo).
     */
    public static final class Order {
        public final String exchange, type, schemeId, schid;
        /** NSE/MFU order number; a BSE order's is its bseid. */
        public String orderNo;
        public final Investor investor;
        public final LocalDate date = LocalDate.now();
        public String investmentType = "G", bseid = "", folio = "", frequency = "", mandate = "", paymentMode = "", status = PLACED, arnid = "";
        public double amount;
        public LocalDate start, end;
        public boolean untilCancelled;
        public BseOrder bseOrder;
        /** The body the screen sent (empty for orders made by a test). */
        public JSONObject sent = new JSONObject();
        Order(String exchange, String type, Investor investor, String schemeId, String schid, String orderNo) {
            this.exchange = exchange; this.type = type; this.investor = investor; this.schemeId = schemeId; this.schid = schid; this.orderNo = orderNo;
        }
    }

    private final Backend b;
    private final JSONObject terms;
    /** Package-visible for the stand-in's other order kinds (holdings, STP, SWP): all orders and folios, oldest first. */
    final List<Order> orders = new ArrayList<>();
    final List<Folio> folios = new ArrayList<>();
    private int nextOrder = 810001, nextFolio = 50001;

    private Purchases(Backend b) {
        this.b = b;
        try (InputStream in = Purchases.class.getClassLoader().getResourceAsStream("backend/purchases.json")) {
            if (in == null) throw new IllegalStateException("backend/purchases.json is not on the class path");
            terms = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("schemes");
        } catch (Exception e) { throw new IllegalStateException("backend/purchases.json: " + e, e); }
    }

    static void install(Backend b) {
        Purchases p = new Purchases(b);
        ALL.put(b, p);
        b.on("GET", Config.GET_FUND_LIST_NSE, true, p::funds);
        b.on("GET", Config.GET_TOP_SCHEME_LIST_NSE, true, p::schemes);
        b.on("GET", Config.GET_INVESTMENT_TYPE, true, p::investmentTypes);
        b.on("GET", Config.GET_TARGET_SCHEME, true, p::targetSchemes);
        b.on("GET", Config.GET_FOLIO_LIST_NSE, true, p::folioList);
        b.on("GET", Config.GET_ARN_LIST_NSE, true, p::arnList);
        b.on("POST", Config.PLACE_NSE_ORDER, true, p::placeNse);
        b.on("POST", Config.PLACE_PURCHAGE_ORDER, true, c -> p.placeBse(c, false));
        b.on("POST", Config.PLACE_SIP_ORDER, true, c -> p.placeBse(c, true));
        b.on("POST", Config.PLACE_BSE_PAYMENT, true, p::bsePayment);
        b.on("POST", Config.PLACE_ORDER_MFU, true, p::placeMfu);
        b.on("GET", Config.GET_ORDER_HISTORY, true, p::history);
        b.on("GET", PAY_ORDER, false, p::payPage);
        b.on("POST", PAY_ORDER + "/complete", false, p::payDone);
    }

    public static Purchases of(Backend b) { return ALL.get(b); }

    // ---------------------------------------------------------------- for tests

    /** All orders, oldest first. */
    public List<Order> orders() { synchronized (b) { orders.forEach(Purchases::sync); return new ArrayList<>(orders); } }

    /** The investor's orders, oldest first. */
    public List<Order> orders(Investor i) {
        synchronized (b) {
            List<Order> r = new ArrayList<>();
            for (Order o : orders) if (o.investor == i) { sync(o); r.add(o); }
            return r;
        }
    }

    /** The order with this order number or bseid, or null. */
    public Order order(String orderNoOrBseid) {
        synchronized (b) {
            for (Order o : orders) if (o.orderNo.equals(orderNoOrBseid) || o.bseid.equals(orderNoOrBseid)) { sync(o); return o; }
            return null;
        }
    }

    /** The investor's folios, oldest first. */
    public List<Folio> folios(Investor i) {
        synchronized (b) {
            List<Folio> r = new ArrayList<>();
            for (Folio f : folios) if (f.investor == i) r.add(f);
            return r;
        }
    }

    /** A paid lump sum of the investor in a scheme of the stand-in (as an earlier purchase leaves it), in a new folio. */
    public Order addLumpsum(Investor i, String schemeId, double amount) {
        synchronized (b) {
            JSONObject s = b.scheme(schemeId);
            if (s == null) throw new IllegalArgumentException("no scheme " + schemeId);
            Order o = new Order(i.exchange, LUMPSUM, i, schemeId, schemeId, String.valueOf(nextOrder++));
            if (BSE.equals(i.exchange)) { o.bseOrder = b.addBseOrder(i.owner, "NRP", schemeId, amount); o.bseOrder.paid = true; o.bseid = o.bseOrder.bseid; o.orderNo = o.bseid; }
            o.amount = amount; o.status = PAID; o.paymentMode = "online";
            o.folio = newFolio(i, s.optString("fundid")).folioNo;
            orders.add(o);
            return o;
        }
    }

    /** The purchase terms of a scheme (purchases.json): lumpsumMin, sipMin, sipDates, frequencies, dividend[], sip. */
    public JSONObject terms(String schemeId) { return terms.optJSONObject(schemeId); }

    /** Marks the order paid (what the stand-in's payment page does). */
    public void pay(Order o) { synchronized (b) { markPaid(o); } }

    /** For OPEN_BSE_CART_URL_*: the unpaid BSE orders, oldest first, of the BSE investor whose bseid (or UCC) this is. */
    List<BseOrder> cartOrders(User actor, String investorBseid) {
        List<BseOrder> r = new ArrayList<>();
        for (Order o : orders) {
            sync(o);
            if (o.bseOrder != null && !o.bseOrder.paid && (o.investor.id.equals(investorBseid) || o.investor.number.equals(investorBseid))
                    && b.mayActFor(actor, o.investor.owner)) r.add(o.bseOrder);
        }
        return r;
    }

    // ---------------------------------------------------------------- lists

    /** GET_FUND_LIST_NSE ?orderBy=name&orderByDesc= → result {data[] {fundid, fundName, name}, totalNoRows}: fund houses with schemes. */
    private Reply funds(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = b.data.optJSONArray("funds");
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.optJSONObject(i);
            if (Backend.find(b.data.optJSONArray("schemes"), "fundid", f.optString("fundid")) != null)
                rows.add(obj("fundid", f.optString("fundid"), "fundName", f.optString("fundName"), "name", f.optString("fundName")));
        }
        rows.sort(Comparator.comparing(r -> r.optString("fundName"), String.CASE_INSENSITIVE_ORDER));
        if ("true".equalsIgnoreCase(c.param("orderByDesc"))) Collections.reverse(rows);
        return Reply.ok(obj("data", new JSONArray(rows), "totalNoRows", rows.size()));
    }

    /**
     * GET_TOP_SCHEME_LIST_NSE ?filters=[{fundid}]&orderBy=schemeGroupName|schemeName&orderByDesc=&pageSize=&currentPage=
     * [&hasBseCode=true|&hasMfuCode=true] → result {data[] {schemeGroupId, schemeGroupName, schemeid, schemeName, fundid,
     * fundName, lumpsumMinAmount, sipMinAmount, nav, ...}, totalNoRows}: the schemes (growth option) of the fund.
     */
    private Reply schemes(Call c) {
        String fundid = null;
        if (!blank(c.param("filters"))) {
            try {
                JSONArray f = new JSONArray(c.param("filters"));
                for (int i = 0; i < f.length(); i++) if (f.optJSONObject(i) != null && f.optJSONObject(i).has("fundid")) fundid = f.optJSONObject(i).optString("fundid");
            } catch (JSONException e) { return fail("Invalid filters: " + c.param("filters")); }
        }
        if (fundid == null) fundid = c.param("fundid");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = b.data.optJSONArray("schemes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.optJSONObject(i);
            if (!blank(fundid) && !s.optString("fundid").equals(fundid.trim())) continue;
            if (!onExchange(s, c)) continue;
            rows.add(schemeRow(s));
        }
        String orderBy = blank(c.param("orderBy")) ? "schemeGroupName" : c.param("orderBy").trim();
        rows.sort(Comparator.comparing(r -> r.optString(r.has(orderBy) ? orderBy : "schemeGroupName"), String.CASE_INSENSITIVE_ORDER));
        if ("true".equalsIgnoreCase(c.param("orderByDesc"))) Collections.reverse(rows);
        int size = intParam(c, "pageSize", 1000), page = intParam(c, "currentPage", 1);
        JSONArray out = new JSONArray();
        for (int k = (page - 1) * size; k >= 0 && k < Math.min(rows.size(), page * size); k++) out.put(rows.get(k));
        return Reply.ok(obj("data", out, "totalNoRows", rows.size()));
    }

    /**
     * GET_INVESTMENT_TYPE ?schemeGroupId=&subType=NRP|SIP|...[&hasBseCode|hasMfuCode=true] → result.data
     * {allowedInvestmentTypes: ["G"(, "D")]}: none for a SIP of a scheme without SIP or a scheme not on the exchange asked.
     */
    private Reply investmentTypes(Call c) {
        JSONObject s = group(c);
        JSONObject t = terms(s.optString("schemeId"));
        JSONArray types = new JSONArray();
        boolean sip = "SIP".equalsIgnoreCase(c.param("subType"));
        if (onExchange(s, c) && !(sip && !sipAllowed(t))) {
            types.put("G");
            if (t != null && t.optJSONArray("dividend") != null && t.optJSONArray("dividend").length() > 0) types.put("D");
        }
        return Reply.ok(obj("data", obj("allowedInvestmentTypes", types, "schemeGroupId", s.optString("schemeId"))));
    }

    /**
     * GET_TARGET_SCHEME ?schemeGroupId=&investmentType=G|DP|DR&subType=NRP|SIP[&hasBseCode|hasMfuCode=true] → result.data[]
     * {schid, name, investmentType, daysOfTheMonth[], frequencies[], dividendFrequency (DP/DR), lumpsumMinAmount, sipMinAmount}:
     * the growth scheme, or its dividend options of that kind.
     */
    private Reply targetSchemes(Call c) {
        JSONObject s = group(c);
        String type = blank(c.param("investmentType")) ? "G" : c.param("investmentType").trim().toUpperCase(Locale.ROOT);
        JSONObject t = terms(s.optString("schemeId"));
        if (!onExchange(s, c)) return fail(s.optString("schemeName") + " is not available on this exchange");
        if ("SIP".equalsIgnoreCase(c.param("subType")) && !sipAllowed(t)) return fail("SIP is not available in " + s.optString("schemeName"));
        JSONArray rows = new JSONArray();
        if ("G".equals(type)) rows.put(targetRow(s, t, null));
        else for (JSONObject d : dividends(t)) if (d.optString("investmentType").equals(type) || ("D".equals(type))) rows.put(targetRow(s, t, d));
        if (rows.length() == 0) return fail("No " + type + " option of " + s.optString("schemeName"));
        return Reply.ok(obj("data", rows, "totalNoRows", rows.length()));
    }

    /** GET_FOLIO_LIST_NSE ?iinNo= | uccNumber= | canNumber= &schid= → result.data[] {folioNo, folioid, fundid, fundName}: the investor's folios in the scheme's fund. */
    private Reply folioList(Call c) {
        Investor i = c.param("uccNumber") != null || c.param("bseid") != null ? investor(c, BSE, c.param("uccNumber"), c.param("bseid"))
                : c.param("canNumber") != null || c.param("mfuid") != null ? investor(c, MFU, c.param("canNumber"), c.param("mfuid"))
                : investor(c, NSE, c.param("iinNo"), c.param("nseid"));
        JSONObject s = blank(c.param("schid")) ? null : base(c.param("schid").trim());
        JSONArray rows = new JSONArray();
        for (Folio f : folios(i)) if (s == null || s.optString("fundid").equals(f.fundid)) rows.put(folioRow(f));
        return Reply.ok(obj("data", rows, "totalNoRows", rows.length()));
    }

    /** GET_ARN_LIST_NSE ?exchange=1|2|3&selectedUser= → result.data[] {arnid, arnNo, arnName}: the ARN of the user's broker (a broker's own). */
    private Reply arnList(Call c) {
        User u = c.jsonParam("selectedUser") == null ? c.user : b.selectedUser(c);
        JSONArray rows = new JSONArray();
        User broker = broker(u);
        if (broker == null && c.user.is("broker")) broker = c.user;
        if (broker != null) rows.put(obj("arnid", broker.uid, "arnNo", "ARN-" + broker.uid, "arnName", broker.name, "name", broker.name));
        return Reply.ok(obj("data", rows, "totalNoRows", rows.length()));
    }

    // ---------------------------------------------------------------- orders

    /**
     * PLACE_NSE_ORDER, JSON {iinNo, subType NRP|SIP, amount, paymentMode online|debitMandate|rtgs/neft|cheque, item {schid,
     * folioNo (new), IIN, investmentType, amount, installmentAmount, frequency, startDate, endDate, untilCancelled},
     * paymentDetails {accNo, immediatePayment, iinMandateId|mandateId|mandateCode, isAlreadyPaid, UTR, transferDate, chequeNo,
     * chequeDate}} → result {status, orderNo, message, date, schemeName, txnType, email, folioNo, data {redirectionLinks[]}}.
     */
    private Reply placeNse(Call c) {
        JSONObject in = body(c), item = item(in), pd = in.optJSONObject("paymentDetails") == null ? new JSONObject() : in.optJSONObject("paymentDetails");
        if (in.optString("subType").matches("(?i)\\s*(STP|SWP)\\s*")) return Holdings.of(b).placeOnOrder(c, NSE, in, item);
        Investor i = investor(c, NSE, first(in.optString("iinNo"), item.optString("IIN"), item.optString("iinNo"), in.optString("customerid")), in.optString("nseid"));
        boolean sip = "SIP".equalsIgnoreCase(in.optString("subType"));
        Order o = draft(NSE, sip, i, item.optString("schid"), in, item);
        o.paymentMode = first(pd.optString("paymentMode"), in.optString("paymentMode"));
        String mandate = first(pd.optString("iinMandateId"), pd.optString("mandateId"), pd.optString("mandateCode"), in.optString("iinMandateId"));
        if (sip) o.mandate = mandate(i, mandate, o).code;
        String mode = o.paymentMode.toLowerCase(Locale.ROOT);
        if (mode.isEmpty()) return fail("Please choose a payment mode");
        if (!Arrays.asList("online", "debitmandate", "rtgs/neft", "neft/rtgs", "rtgs", "neft", "cheque").contains(mode)) return fail("Unknown payment mode " + o.paymentMode);
        if (mode.equals("debitmandate")) {
            if (!sip && o.mandate.isEmpty()) o.mandate = mandate(i, mandate, o).code;
        } else {
            String acc = first(pd.optString("accNo"), pd.optString("accountNo"));
            if (acc.isEmpty()) return fail("Please choose a bank");
            if (bank(i, acc) == null) return fail("Account " + acc + " is not a bank of " + i.name);
        }
        boolean payNow = false;
        if (mode.equals("online")) {
            payNow = pd.optBoolean("immediatePayment");
            o.status = payNow ? AWAITING_PAYMENT : PLACED;
        } else if (mode.startsWith("rtgs") || mode.startsWith("neft")) {
            if (pd.has("isAlreadyPaid") && !pd.optBoolean("isAlreadyPaid", true)) o.status = AWAITING_PAYMENT;
            else {
                if (blank(pd.optString("UTR"))) return fail("Please enter the UTR number of the transfer");
                LocalDate on = Profiles.date(pd.optString("transferDate"));
                if (on == null || on.isAfter(LocalDate.now())) return fail("Please enter the date of the transfer (not in the future)");
                o.status = PAID;
            }
        } else if (mode.equals("cheque")) {
            if (blank(pd.optString("chequeNo"))) return fail("Please enter the cheque number");
            if (Profiles.date(pd.optString("chequeDate")) == null) return fail("Please enter the cheque date");
        }
        record(o, in);
        JSONArray links = new JSONArray();
        if (payNow) links.put("<a href='" + payLink(o) + "'>Pay now</a>");
        JSONObject r = result(o, sip ? "SIP" : "NRP");
        put(r, "iinNo", i.number, "data", obj("redirectionLinks", links, "orderNo", o.orderNo));
        return Reply.ok(r, message(o));
    }

    /**
     * PLACE_PURCHAGE_ORDER, JSON {uccNumber, schid, schemeType G|DP|DR, txnType FRESH, amount, paymentMethod, folioNo, arnid}
     * and PLACE_SIP_ORDER, JSON {uccNumber, schid, installmentAmount, mandateId, startDate, endDate, firstOrderFlag Y|N,
     * frequencyType, folioNo, arnid} → result {status, bseid, orderNo, message, date, schemeName, txnType, email, folioNo,
     * isCartUrl, cartUrl, paymentUrl}. A lump sum (and a SIP's first instalment with firstOrderFlag Y) waits for payment.
     * Every SIP has a page to open: its cart with the first instalment to pay now, or else its order page, nothing to pay.
     */
    private Reply placeBse(Call c, boolean sip) {
        JSONObject in = body(c), item = item(in);
        Investor i = investor(c, BSE, first(in.optString("uccNumber"), in.optString("ucc"), item.optString("uccNumber")), in.optString("bseid"));
        Order o = draft(BSE, sip, i, first(in.optString("schid"), item.optString("schid")), in, in.has("schid") ? in : item);
        if (sip) o.mandate = mandate(i, first(in.optString("mandateId"), in.optString("mandateCode"), in.optString("uccMandateCode")), o).code;
        boolean firstNow = sip && "Y".equalsIgnoreCase(in.optString("firstOrderFlag"));
        o.paymentMode = sip ? (firstNow ? "payFirstInstallment" : "mandate") : first(in.optString("paymentMethod"), "email");
        o.status = sip && !firstNow ? PLACED : AWAITING_PAYMENT;
        o.bseOrder = b.addBseOrder(i.owner, sip ? "SIP" : "NRP", o.schemeId, o.amount);
        o.bseOrder.paid = !o.status.equals(AWAITING_PAYMENT);
        o.bseid = o.bseOrder.bseid;
        o.orderNo = o.bseid;
        record(o, in);
        JSONObject r = result(o, sip ? "SIP" : "NRP");
        String cart = "https://" + b.domain() + Backend.PAY + o.bseid;
        put(r, "bseid", o.bseid, "uccNumber", i.number, "isCartUrl", firstNow, "cartUrl", firstNow ? cart : "", "paymentUrl", o.status.equals(AWAITING_PAYMENT) ? cart : sip ? payLink(o) : "");
        return Reply.ok(r, message(o));
    }

    /**
     * PLACE_BSE_PAYMENT, JSON {order (the order's result: bseid), uccNumber, paymentMode "Net Banking" (default)|rtgs/neft|UPI,
     * NEFTReferenceNumber / upiReferenceNumber, accountNumber, ifscCode, bankName, arnid} → Net Banking: result {isCartUrl
     * true, cartUrl, ResponseString (a page with the link)}; NEFT/RTGS, UPI: the order is paid, result {ResponseMessage}.
     */
    private Reply bsePayment(Call c) {
        JSONObject in = body(c), sent = in.optJSONObject("order");
        String id = sent == null ? first(in.optString("bseid"), in.optString("orderNo")) : first(sent.optString("bseid"), sent.optString("orderNo"));
        Order o = id.isEmpty() ? null : order(id);
        if (o == null || !BSE.equals(o.exchange) || !b.mayActFor(c.user, o.investor.owner)) return fail("No BSE order " + id + " to pay");
        String ucc = first(in.optString("uccNumber"), in.optString("ucc"));
        if (!ucc.isEmpty() && !ucc.equals(o.investor.number)) return fail("Order " + o.bseid + " is not an order of UCC " + ucc);
        if (!o.status.equals(AWAITING_PAYMENT)) return fail("Order " + o.bseid + " is already paid");
        String acc = first(in.optString("accountNumber"), in.optString("accountNo"));
        if (acc.isEmpty()) return fail("Please choose a bank");
        if (bank(o.investor, acc) == null) return fail("Account " + acc + " is not a bank of " + o.investor.name);
        String mode = first(in.optString("paymentMode"), "Net Banking");   // NfoBseTransactionFragment sends none: net banking only
        String cart = "https://" + b.domain() + Backend.PAY + o.bseid;
        if (mode.equalsIgnoreCase("Net Banking")) {
            o.paymentMode = "Net Banking";
            return Reply.ok(obj("isCartUrl", true, "cartUrl", cart, "bseid", o.bseid, "ResponseString",
                    "<html><body><p>Order " + o.bseid + "</p><a id=\"pay\" href=\"" + cart + "\">Pay now</a></body></html>"), "Payment link created");
        }
        String ref;
        if (mode.equalsIgnoreCase("rtgs/neft") || mode.equalsIgnoreCase("neft/rtgs")) {
            ref = in.optString("NEFTReferenceNumber").trim();
            if (ref.isEmpty()) return fail("Please enter the NEFT/RTGS reference number");
        } else if (mode.equalsIgnoreCase("UPI")) {
            ref = in.optString("upiReferenceNumber").trim();
            if (ref.isEmpty()) return fail("Please enter the UPI id");
        } else return fail("Unknown payment mode " + mode);
        o.paymentMode = mode;
        markPaid(o);
        String done = "Payment of Rs " + String.format(Locale.ROOT, "%.2f", o.amount) + " for order " + o.bseid + " is recorded (" + mode + " " + ref + ")";
        return Reply.ok(obj("ResponseMessage", done, "bseid", o.bseid, "status", o.status), done);
    }

    /**
     * PLACE_ORDER_MFU, JSON {mfuid, subType, amount, item {can, schid, investmentType, amount, folioNo, installmentAmount,
     * frequency, startDate, endDate}, paymentDetails {immediatePayment}, arnid} → result {status, orderNo, message, date,
     * schemeName, txnType, email, folioNo, paymentLink (pay now: "<a href='URL'>...")}. A SIP is one with SIP fields in item.
     */
    private Reply placeMfu(Call c) {
        JSONObject in = body(c), item = item(in), pd = in.optJSONObject("paymentDetails") == null ? new JSONObject() : in.optJSONObject("paymentDetails");
        if (in.optString("subType").matches("(?i)\\s*(STP|SWP)\\s*")) return Holdings.of(b).placeOnOrder(c, MFU, in, item);
        Investor i = investor(c, MFU, first(item.optString("can"), in.optString("canNumber"), in.optString("can")), in.optString("mfuid"));
        boolean sip = "SIP".equalsIgnoreCase(in.optString("subType")) || item.has("installmentAmount") || item.has("startDate");
        Order o = draft(MFU, sip, i, item.optString("schid"), in, item);
        boolean payNow = pd.optBoolean("immediatePayment");
        o.paymentMode = payNow ? "payNow" : "email";
        o.status = payNow ? AWAITING_PAYMENT : PLACED;
        record(o, in);
        JSONObject r = result(o, sip ? "SIP" : "NRP");
        put(r, "canNumber", i.number, "mfuid", i.id, "paymentLink", payNow ? "<a href='" + payLink(o) + "'>Pay now</a>" : "");
        return Reply.ok(r, message(o));
    }

    /**
     * GET_ORDER_HISTORY ?selectedUser={uid,levelNo} → result {data[], totalNoRows}: the user's purchases and SIPs (as their
     * order result, orderStatus the order's state) and STPs/SWPs (Holdings), newest date first.
     */
    private Reply history(Call c) {
        User u = c.jsonParam("selectedUser") == null ? c.user : b.selectedUser(c);
        List<JSONObject> rows = new ArrayList<>();
        for (Order o : orders) if (o.investor.owner == u) { sync(o); rows.add(result(o, SIP.equals(o.type) ? "SIP" : "NRP")); }
        rows.addAll(Holdings.of(b).results(u));
        Collections.reverse(rows);
        rows.sort(Comparator.comparing((JSONObject r) -> r.optString("date")).reversed());
        return Reply.ok(obj("data", new JSONArray(rows), "totalNoRows", rows.size()));
    }

    /** GET /pay-order?orderNo=: the stand-in's payment page of an NSE or MFU order, or of a BSE SIP; its form pays it. */
    private Reply payPage(Call c) {
        Order o = order(String.valueOf(c.param("orderNo")));
        if (o == null || BSE.equals(o.exchange) && !SIP.equals(o.type)) return Reply.html(404, "<html><body><h1>Order not found</h1></body></html>");
        return Reply.html(200, page(o));
    }

    /** POST /pay-order/complete, form orderNo: the order is paid. */
    private Reply payDone(Call c) {
        Order o = order(String.valueOf(c.param("orderNo")));
        if (o == null || BSE.equals(o.exchange) && !SIP.equals(o.type)) return Reply.html(404, "<html><body><h1>Order not found</h1></body></html>");
        markPaid(o);
        return Reply.html(200, page(o));
    }

    // ---------------------------------------------------------------- the order rules

    /**
     * An order of the investor in the scheme (schid: a schemeId or a dividend option's schid), checked: the scheme
     * is on the exchange; ARN (if sent) is the investor's broker's; the amount is at least the scheme's minimum; a SIP is
     * allowed, starts 8 days ahead or later on one of the scheme's SIP days, runs at least a year (or until cancelled) at
     * one of its frequencies; the folio is new or one of the investor's in the scheme's fund. Throws a refusal.
     */
    private Order draft(String ex, boolean sip, Investor i, String schid, JSONObject in, JSONObject item) {
        if (blank(schid)) throw refusal("Please choose a scheme");
        JSONObject s = base(schid.trim());
        if (s == null) throw refusal("Unknown scheme " + schid);
        if (blank(s.optString(ex.equals(NSE) ? "nseCode" : ex.equals(BSE) ? "bseCode" : "mfuCode")))
            throw refusal(s.optString("schemeName") + " cannot be bought on " + ex);
        JSONObject t = terms(s.optString("schemeId"));
        Order o = new Order(ex, sip ? SIP : LUMPSUM, i, s.optString("schemeId"), schid.trim(), ex.equals(BSE) ? "" : String.valueOf(nextOrder));
        o.investmentType = "G";
        for (JSONObject d : dividends(t)) if (d.optString("schid").equals(o.schid)) o.investmentType = d.optString("investmentType");
        o.arnid = first(in.optString("arnid"), item.optString("arnid"));
        User broker = broker(i.owner);
        if (!o.arnid.isEmpty() && (broker == null || !broker.uid.equals(o.arnid))) throw refusal("ARN " + o.arnid + " is not the investor's distributor");
        String amount = sip ? first(item.optString("installmentAmount"), in.optString("installmentAmount"), item.optString("amount"), in.optString("amount"))
                : first(item.optString("amount"), in.optString("amount"));
        try { o.amount = Double.parseDouble(amount.replace(",", "").trim()); } catch (NumberFormatException e) { throw refusal("Please enter the amount"); }
        if (sip) {
            if (!sipAllowed(t)) throw refusal("SIP is not available in " + s.optString("schemeName"));
            double min = t.optDouble("sipMin", 0);
            if (o.amount < min) throw refusal("The minimum SIP instalment of " + s.optString("schemeName") + " is Rs " + fmt(min));
            o.start = Profiles.date(first(item.optString("startDate"), in.optString("startDate")));
            o.end = Profiles.date(first(item.optString("endDate"), in.optString("endDate")));
            o.untilCancelled = "Y".equalsIgnoreCase(first(item.optString("untilCancelled"), in.optString("untilCancelled")));
            o.frequency = first(item.optString("frequency"), in.optString("frequencyType"), in.optString("frequency")).toLowerCase(Locale.ROOT);
            if (o.start == null) throw refusal("Please choose the SIP start date");
            if (o.start.isBefore(LocalDate.now().plusDays(8))) throw refusal("The SIP start date must be at least 8 days from today");
            if (o.end == null) throw refusal("Please choose the SIP end date");
            if (o.end.isBefore(o.start.plusYears(1))) throw refusal("The SIP must run for at least a year");
            JSONArray freqs = t.optJSONArray("frequencies");
            if (!contains(freqs, o.frequency)) throw refusal("Please choose a SIP frequency (" + join(freqs) + ")");
            JSONArray days = t.optJSONArray("sipDates");
            if ((o.frequency.equals("monthly") || o.frequency.equals("quarterly")) && days != null && !contains(days, String.valueOf(o.start.getDayOfMonth())))
                throw refusal("SIP dates of " + s.optString("schemeName") + " are " + join(days) + " of the month");
        } else {
            double min = t == null ? 0 : t.optDouble("lumpsumMin", 0);
            if (o.amount < min) throw refusal("The minimum purchase amount of " + s.optString("schemeName") + " is Rs " + fmt(min));
            if (!"G".equals(o.investmentType)) o.frequency = first(item.optString("frequency"), in.optString("frequency")).toLowerCase(Locale.ROOT);
        }
        if (!(o.amount > 0)) throw refusal("Please enter the amount");
        String folio = first(item.optString("folioNo"), in.optString("folioNo")).trim();
        if (!folio.isEmpty() && !folio.equalsIgnoreCase("new")) {
            Folio f = null;
            for (Folio x : folios(i)) if (x.folioNo.equals(folio)) f = x;
            if (f == null) throw refusal("Folio " + folio + " is not a folio of " + i.name);
            if (!f.fundid.equals(s.optString("fundid"))) throw refusal("Folio " + folio + " is not a folio of " + fundName(s.optString("fundid")));
            o.folio = f.folioNo;
        }
        return o;
    }

    /** The investor's mandate named by id or code: ACTIVE (approved; the only ones the screens list), covering the SIP, with a limit of at least the instalment. */
    private Profiles.Mandate mandate(Investor i, String idOrCode, Order o) {
        if (blank(idOrCode)) throw refusal("Please choose a mandate");
        Profiles.Mandate m = null;
        for (Profiles.Mandate x : Profiles.of(b).mandates(i)) if (x.id.equals(idOrCode.trim()) || x.code.equals(idOrCode.trim())) m = x;
        if (m == null) throw refusal("Mandate " + idOrCode + " is not a mandate of " + i.name);
        if (!"ACTIVE".equals(m.status)) throw refusal("Mandate " + m.code + " is not active yet");
        if (o.start != null && (o.start.isBefore(m.start) || o.start.isAfter(m.end))) throw refusal("Mandate " + m.code + " does not cover the SIP start date");
        if (m.amount < o.amount) throw refusal("The instalment is more than the limit of mandate " + m.code + " (Rs " + fmt(m.amount) + ")");
        return m;
    }

    /** A new NSE/MFU order number (for other order kinds). */
    String newOrderNo() { return String.valueOf(nextOrder++); }

    /** Keeps the order: its number, and its folio (a new one in the scheme's fund when none was chosen). */
    private void record(Order o, JSONObject sent) {
        if (!BSE.equals(o.exchange)) nextOrder++;
        if (o.folio.isEmpty()) o.folio = newFolio(o.investor, b.scheme(o.schemeId).optString("fundid")).folioNo;
        o.sent = sent;
        orders.add(o);
    }

    Folio newFolio(Investor i, String fundid) {
        Folio f = new Folio(i, fundid + "00" + (nextFolio++), fundid);
        folios.add(f);
        return f;
    }

    void markPaid(Order o) {
        o.status = PAID;
        if (o.bseOrder != null) o.bseOrder.paid = true;
    }

    /** A BSE order paid on the cart page (Backend's /pay/) is PAID. */
    private static void sync(Order o) { if (o.bseOrder != null && o.bseOrder.paid && AWAITING_PAYMENT.equals(o.status)) o.status = PAID; }

    // ---------------------------------------------------------------- helpers

    /** The investor of the exchange whose account number (IIN/UCC/CAN) or id (nseid/bseid/mfuid) this is, the account created, one the session's user may act for. */
    Investor investor(Call c, String ex, String number, String id) {
        String n = number == null ? "" : number.trim(), k = id == null ? "" : id.trim();
        String what = NSE.equals(ex) ? "IIN" : BSE.equals(ex) ? "UCC" : "CAN";
        if (n.isEmpty() && k.isEmpty()) throw refusal("Please select an applicant (" + what + ")");
        for (User u : b.users.values())
            for (Investor i : Onboarding.of(b).investors(u))
                if (i.exchange.equals(ex) && !i.lead() && ((!n.isEmpty() && (i.number.equals(n) || i.id.equals(n))) || (n.isEmpty() && i.id.equals(k))) && b.mayActFor(c.user, i.owner)) return i;
        throw refusal("No " + what + " " + (n.isEmpty() ? k : n) + " for this user");
    }

    /** The growth scheme (Backend.scheme) of a schemeId or of a dividend option's schid, or null. */
    JSONObject base(String schid) {
        JSONObject s = b.scheme(schid);
        if (s != null) return s;
        for (java.util.Iterator<String> k = terms.keys(); k.hasNext(); ) {
            String id = k.next();
            for (JSONObject d : dividends(terms.optJSONObject(id))) if (d.optString("schid").equals(schid)) return b.scheme(id);
        }
        return null;
    }

    private JSONObject group(Call c) {
        String id = first(c.param("schemeGroupId"), c.param("schemeid"), c.param("schid"));
        JSONObject s = id.isEmpty() ? null : base(id.trim());
        if (s == null) throw refusal("Unknown scheme " + id);
        return s;
    }

    /** Whether the scheme has a code on the exchange the caller asks about (hasBseCode / hasMfuCode / hasNseCode=true). */
    private static boolean onExchange(JSONObject s, Call c) {
        if ("true".equalsIgnoreCase(c.param("hasBseCode")) && blank(s.optString("bseCode"))) return false;
        if ("true".equalsIgnoreCase(c.param("hasMfuCode")) && blank(s.optString("mfuCode"))) return false;
        return !("true".equalsIgnoreCase(c.param("hasNseCode")) && blank(s.optString("nseCode")));
    }

    private static boolean sipAllowed(JSONObject t) { return t != null && t.optBoolean("sip", true) && t.has("sipMin"); }

    private static List<JSONObject> dividends(JSONObject t) {
        List<JSONObject> r = new ArrayList<>();
        JSONArray a = t == null ? null : t.optJSONArray("dividend");
        for (int i = 0; a != null && i < a.length(); i++) r.add(a.optJSONObject(i));
        return r;
    }

    private User broker(User u) {
        if (u == null) return null;
        if (u.is("broker")) return u;
        return b.users.get(u.brokerUid);
    }

    private JSONObject schemeRow(JSONObject s) {
        JSONObject t = terms(s.optString("schemeId"));
        String id = s.optString("schemeId");
        return obj("schemeGroupId", id, "schemeGroupName", groupName(s), "schemeid", id, "schemeId", id, "schid", id,
                "schemeName", s.optString("schemeName"), "name", s.optString("schemeName"), "fundid", s.optString("fundid"),
                "fundName", fundName(s.optString("fundid")), "nav", s.optDouble("nav"), "navDate", s.optString("navDate"),
                "lumpsumMinAmount", t == null ? "" : fmt(t.optDouble("lumpsumMin", 0)), "sipMinAmount", sipAllowed(t) ? fmt(t.optDouble("sipMin")) : "",
                "nseCode", s.optString("nseCode"), "bseCode", s.optString("bseCode"), "mfuCode", s.optString("mfuCode"),
                "1Year", s.optDouble("1Year"), "3Year", s.optDouble("3Year"), "5Year", s.optDouble("5Year"));
    }

    private JSONObject targetRow(JSONObject s, JSONObject t, JSONObject option) {
        JSONArray days = t == null || t.optJSONArray("sipDates") == null ? new JSONArray() : t.optJSONArray("sipDates");
        JSONArray freqs = t == null || t.optJSONArray("frequencies") == null ? new JSONArray() : t.optJSONArray("frequencies");
        JSONObject r = obj("schid", option == null ? s.optString("schemeId") : option.optString("schid"),
                "name", option == null ? s.optString("schemeName") : option.optString("name"),
                "investmentType", option == null ? "G" : option.optString("investmentType"), "schemeGroupId", s.optString("schemeId"),
                "fundid", s.optString("fundid"), "daysOfTheMonth", days, "frequencies", freqs,
                "lumpsumMinAmount", t == null ? "" : fmt(t.optDouble("lumpsumMin", 0)), "sipMinAmount", sipAllowed(t) ? fmt(t.optDouble("sipMin")) : "");
        if (option != null) put(r, "dividendFrequency", option.optString("dividendFrequency"));
        return r;
    }

    private JSONObject folioRow(Folio f) {
        return obj("folioNo", f.folioNo, "folioid", f.folioNo, "fundid", f.fundid, "fundName", fundName(f.fundid), "investorName", f.investor.name);
    }

    /** What OrderStatusActivity and the fragments read from an order's result. */
    private JSONObject result(Order o, String txnType) {
        JSONObject s = b.scheme(o.schemeId);
        String name = o.schid.equals(o.schemeId) ? s.optString("schemeName") : "";
        for (JSONObject d : dividends(terms(o.schemeId))) if (d.optString("schid").equals(o.schid)) name = d.optString("name");
        return obj("status", "success", "orderNo", o.orderNo, "orderNumber", o.orderNo, "message", message(o), "date", o.date.toString(),
                "schemeName", name, "txnType", txnType, "transactionType", txnType, "email", o.investor.email, "amount", o.amount, "folioNo", o.folio, "schid", o.schid,
                "investorName", o.investor.name, "orderStatus", o.status, "startDate", o.start == null ? "" : o.start.toString(),
                "endDate", o.end == null ? "" : o.end.toString(), "frequency", o.frequency);
    }

    private static String message(Order o) {
        return (SIP.equals(o.type) ? "SIP " : "Order ") + o.orderNo + " is placed" + (AWAITING_PAYMENT.equals(o.status) ? ": waiting for payment"
                : PAID.equals(o.status) ? " and paid" : "");
    }

    private String payLink(Order o) { return "https://" + b.domain() + PAY_ORDER + "?orderNo=" + o.orderNo; }

    private String page(Order o) {
        JSONObject s = b.scheme(o.schemeId);
        String head = "<html><head><title>Payment</title></head><body><h1>Order " + o.orderNo + "</h1><p>" + esc(s.optString("schemeName"))
                + "</p><p>" + o.type + " &#8377; " + String.format(Locale.ROOT, "%.2f", o.amount) + "</p>";
        if (BSE.equals(o.exchange) && SIP.equals(o.type) && PLACED.equals(o.status))   // its instalments come by mandate
            return head + "<p id=\"status\">Nothing to pay now: mandate " + o.mandate + " pays each instalment from " + o.start + "</p></body></html>";
        return head + (PAID.equals(o.status) ? "<p id=\"status\">Payment received</p>"
                : "<form method=\"post\" action=\"" + PAY_ORDER + "/complete\"><input type=\"hidden\" name=\"orderNo\" value=\"" + o.orderNo
                + "\"><button id=\"pay\" type=\"submit\">Pay now</button></form>") + "</body></html>";
    }

    /** The investor's bank (step 4) with this account number, or null. */
    private static JSONObject bank(Investor i, String accountNo) {
        JSONObject banks = i.steps.get(4) == null ? null : i.steps.get(4).optJSONObject("banks");
        for (int k = 1; banks != null && banks.optJSONObject("bank" + k) != null; k++)
            if (banks.optJSONObject("bank" + k).optString("accountNo").trim().equals(accountNo.trim())) return banks.optJSONObject("bank" + k);
        return null;
    }

    private String fundName(String fundid) {
        JSONObject f = Backend.find(b.data.optJSONArray("funds"), "fundid", fundid);
        return f == null ? "" : f.optString("fundName");
    }

    private static String groupName(JSONObject s) { return s.optString("schemeName").replaceAll(" - Growth$", ""); }

    private static JSONObject body(Call c) {
        if (c.json != null) return c.json;
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : c.form.entrySet()) put(o, e.getKey(), e.getValue());
        return o;
    }

    /** item, or the first of items[]. */
    private static JSONObject item(JSONObject in) {
        if (in.optJSONObject("item") != null) return in.optJSONObject("item");
        JSONArray items = in.optJSONArray("items");
        return items != null && items.optJSONObject(0) != null ? items.optJSONObject(0) : new JSONObject();
    }

    /** The first value that is not blank or "null", trimmed; "" when none. */
    private static String first(String... values) {
        for (String v : values) if (!blank(v) && !v.trim().equalsIgnoreCase("null")) return v.trim();
        return "";
    }

    private static boolean contains(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equalsIgnoreCase(v)) return true;
        return false;
    }

    private static String join(JSONArray a) {
        List<String> r = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) r.add(a.optString(i));
        return String.join(", ", r);
    }

    private static String fmt(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }

    private static int intParam(Call c, String name, int dflt) {
        try { return blank(c.param(name)) ? dflt : Integer.parseInt(c.param(name).trim()); } catch (NumberFormatException e) { throw Reply.http(400, "Invalid " + name); }
    }

    /** A refusal: HTTP 200 {status: -1, message, error}. */
    private static Reply fail(String message) { return Reply.json(200, obj("status", -1, "message", message, "error", message)); }

    private static Reply.Problem refusal(String message) { return new Reply.Problem(fail(message)); }
}
