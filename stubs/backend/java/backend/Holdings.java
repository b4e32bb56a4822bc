/*
 * The backend stand-in's holdings: units of a scheme in an investor's folio (valued at the scheme's NAV in
 * data.json), fixed deposits, and the systematic transfers (STP) and withdrawals (SWP) placed on a holding,
 * each checked against the holding's balance. Also the lookups the additional-SIP, STP and SWP screens make
 * (scheme groups, transaction types, SWP dates, a fund's schemes) and the NSE applicant list.
 */
package backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import lorvabex.utils.Config;
import org.json.JSONArray;
import org.json.JSONObject;

import static backend.Backend.blank;
import static backend.Reply.obj;
import static backend.Reply.put;

/** Holdings, fixed deposits and STP/SWP plans of Onboarding's investors. {@link #of(Backend)} gives a test this state. */
public final class Holdings {
    private static final Map<Backend, Holdings> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    /** Units of a scheme (data.json schemeId) in a folio; bought on a date, for a purchase value. */
    public static final class Holding {
        public final Investor investor;
        public final String folioNo, schemeId;
        public double units, purchaseValue;
        public final LocalDate bought;
        Holding(Investor investor, String folioNo, String schemeId, double units, double purchaseValue, LocalDate bought) {
            this.investor = investor; this.folioNo = folioNo; this.schemeId = schemeId; this.units = units; this.purchaseValue = purchaseValue; this.bought = bought;
        }
    }

    /** A fixed deposit of a user: principal at a yearly rate (compounded yearly) from start to maturity. */
    public static final class FixedDeposit {
        public final User owner;
        public final String scheme;
        public final double principal, rate;
        public final LocalDate start, maturity;
        FixedDeposit(User owner, String scheme, double principal, double rate, LocalDate start, LocalDate maturity) {
            this.owner = owner; this.scheme = scheme; this.principal = principal; this.rate = rate; this.start = start; this.maturity = maturity;
        }
    }

    /** An STP or SWP placed on a holding: amount per instalment, frequency, dates; target scheme for an STP. */
    public static final class Plan {
        public final String type, exchange, orderNo;
        public final Holding holding;
        public final LocalDate date = LocalDate.now();
        public String targetSchid = "", frequency = "";
        public double amount;
        public LocalDate start, end;
        public boolean firstOrderToday;
        public JSONObject sent;
        Plan(String type, String exchange, String orderNo, Holding holding) { this.type = type; this.exchange = exchange; this.orderNo = orderNo; this.holding = holding; }
    }

    private final Backend b;
    private final List<Holding> holdings = new ArrayList<>();
    /** The lump sums (Purchases) that are holdings here, each with its holding. */
    private final Map<Purchases.Order, Holding> bought = new java.util.IdentityHashMap<>();
    private final List<FixedDeposit> deposits = new ArrayList<>();
    private final List<Plan> plans = new ArrayList<>();
    private int nextOrder = 910001;

    private Holdings(Backend b) { this.b = b; }

    static void install(Backend b) {
        Holdings h = new Holdings(b);
        ALL.put(b, h);
        b.on("GET", Config.GET_INN_LIST, true, h::iinList);
        b.on("GET", Config.GET_BALANCE, true, h::balance);
        b.on("GET", Config.GET_SCHEME_GROUPS, true, h::schemeGroups);
        b.on("GET", Config.GET_SWP_DATE, true, h::swpDates);
        b.on("GET", Config.GET_TRANSECTION_TYPE, true, h::transactionTypes);
        b.on("GET", Config.GET_FUND_SCHEAMES, true, h::fundSchemes);
        b.on("GET", Config.GET_PT_SUMMARY_RETURN_FD, true, h::fdSummary);
        b.on("POST", Config.PLACE_SIP_SWP, true, c -> h.placeBse(c, "SWP"));
        b.on("POST", Config.PLACE_STP, true, c -> h.placeBse(c, "STP"));
    }

    public static Holdings of(Backend b) { return ALL.get(b); }

    // ---------------------------------------------------------------- for tests

    /** Units of a scheme bought by the investor over a year ago: a paid lump sum (Purchases) in a new folio, held here. */
    public Holding addHolding(Investor i, String schemeId, double units) {
        synchronized (b) {
            JSONObject s = b.scheme(schemeId);
            if (s == null) throw new IllegalArgumentException("no scheme " + schemeId);
            double cost = round2(units * s.optDouble("nav") * 0.9);
            Purchases.Order o = Purchases.of(b).addLumpsum(i, schemeId, cost);
            Holding h = new Holding(i, o.folio, schemeId, units, cost, LocalDate.now().minusDays(400));
            holdings.add(h);
            bought.put(o, h);
            return h;
        }
    }

    /** A fixed deposit of the user. */
    public FixedDeposit addFixedDeposit(User owner, String scheme, double principal, double rate, LocalDate start, LocalDate maturity) {
        synchronized (b) {
            FixedDeposit d = new FixedDeposit(owner, scheme, principal, rate, start, maturity);
            deposits.add(d);
            return d;
        }
    }

    /** The STP/SWP plans placed, oldest first. */
    public List<Plan> plans() { synchronized (b) { return new ArrayList<>(plans); } }

    /** The holding's fields as a portfolio row lists them (what the holding's screen hands the STP/SWP/additional-SIP screens as oldObject). */
    JSONObject row(Holding h) {
        synchronized (b) {
            JSONObject s = b.scheme(h.schemeId);
            Investor i = h.investor;
            JSONObject r = obj("applicant_name", i.name, "folioNo", h.folioNo, "folioid", h.folioNo, "fundid", s.optString("fundid"),
                    "schemeName", s.optString("schemeName"), "schid", h.schemeId, "units", h.units, "nav", s.optDouble("nav"),
                    "currentValue", round2(value(h)), "purchaseValue", h.purchaseValue, "iinNo", "", "uccNumber", "", "canNumber", "", "mfuid", "");
            if (Purchases.NSE.equals(i.exchange)) put(r, "iinNo", i.number, "nseid", i.id);
            else if (Purchases.BSE.equals(i.exchange)) put(r, "uccNumber", i.number, "bseid", i.id);
            else put(r, "canNumber", i.number, "mfuid", i.id);
            return r;
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** GET_INN_LIST ?investorUid=&selectedUser= → result {data[] {iinNo, customerid, nseid, investorName, firstHolderPAN}}: the user's NSE accounts. */
    private Reply iinList(Call c) {
        User u = c.jsonParam("selectedUser") == null ? c.user : b.selectedUser(c);
        JSONArray rows = new JSONArray();
        for (Investor i : Onboarding.of(b).investors(u))
            if (Purchases.NSE.equals(i.exchange) && !i.lead())
                rows.put(obj("iinNo", i.number, "customerid", i.number, "nseid", i.id, "investorName", i.name, "name", i.name,
                        "firstHolderPAN", i.pan, "email", i.email, "taxStatusDescription", "Individual"));
        return Reply.ok(obj("data", rows, "totalNoRows", rows.length()));
    }

    /**
     * GET_BALANCE ?folioid=&considerObjOfFolio=true → result {keys ["longTerm", "shortTerm"], longTerm {units, amount},
     * shortTerm {units, amount}, units, amount}: the folio's units at today's NAV, held over a year or not.
     */
    private Reply balance(Call c) {
        String folio = c.param("folioid");
        if (blank(folio)) return Reply.fail("folioid is required");
        double lu = 0, la = 0, su = 0, sa = 0;
        boolean found = false;
        refresh();
        for (Holding h : holdings) {
            if (!h.folioNo.equals(folio.trim()) || !b.mayActFor(c.user, h.investor.owner)) continue;
            found = true;
            if (ChronoUnit.DAYS.between(h.bought, LocalDate.now()) > 365) { lu += h.units; la += value(h); }
            else { su += h.units; sa += value(h); }
        }
        if (!found) return Reply.fail("No holding in folio " + folio);
        return Reply.ok(obj("keys", new JSONArray().put("longTerm").put("shortTerm"),
                "longTerm", obj("units", round4(lu), "amount", round2(la)), "shortTerm", obj("units", round4(su), "amount", round2(sa)),
                "units", round4(lu + su), "amount", round2(la + sa)));
    }

    /** GET_SCHEME_GROUPS ?schid=[&hasMfuCode=true] → result {schemes[] {schemeGroupId, name, fundid}}: the other schemes of the scheme's fund (STP targets). */
    private Reply schemeGroups(Call c) {
        JSONObject s = scheme(c.param("schid"));
        JSONArray rows = new JSONArray();
        for (JSONObject t : fund(s.optString("fundid")))
            if (!t.optString("schemeId").equals(s.optString("schemeId")))
                rows.put(obj("schemeGroupId", t.optString("schemeId"), "name", t.optString("schemeName"), "schid", t.optString("schemeId"), "fundid", t.optString("fundid")));
        return Reply.ok(obj("schemes", rows));
    }

    /** GET_SWP_DATE ?schemeGroupId=&subType=SWP → result {frequencies[], daysOfTheMonth[]}: the scheme's systematic plan terms. */
    private Reply swpDates(Call c) {
        JSONObject s = scheme(c.param("schemeGroupId"));
        JSONObject t = Purchases.of(b).terms(s.optString("schemeId"));
        JSONArray freqs = t == null || t.optJSONArray("frequencies") == null ? new JSONArray().put("monthly") : t.optJSONArray("frequencies");
        JSONArray days = t == null || t.optJSONArray("sipDates") == null ? new JSONArray().put(1).put(10).put(20) : t.optJSONArray("sipDates");
        return Reply.ok(obj("frequencies", freqs, "daysOfTheMonth", days, "schemeGroupId", s.optString("schemeId"), "subType", String.valueOf(c.param("subType"))));
    }

    /**
     * GET_TRANSECTION_TYPE ?schid= → result {allowedInvestmentTypes (transaction types: NRP, SIP when the scheme has SIP,
     * STP, SWP), investmentType, name, schid, sipDates, frequencies, minAmount, maxAmount}.
     */
    private Reply transactionTypes(Call c) {
        return Reply.ok(terms(c.param("schid")));
    }

    /** GET_FUND_SCHEAMES ?fundid= → result {data[] {schid, name, schemeName, fundid, nav}}: the fund's schemes. */
    private Reply fundSchemes(Call c) {
        String fundid = c.param("fundid");
        if (blank(fundid)) return Reply.fail("fundid is required");
        JSONArray rows = new JSONArray();
        for (JSONObject s : fund(fundid.trim()))
            rows.put(obj("schid", s.optString("schemeId"), "schemeId", s.optString("schemeId"), "name", s.optString("schemeName"),
                    "schemeName", s.optString("schemeName"), "fundid", s.optString("fundid"), "nav", s.optDouble("nav")));
        return Reply.ok(obj("data", rows, "totalNoRows", rows.length()));
    }

    /**
     * GET_PT_SUMMARY_RETURN_FD ?filters=[{startDate},{endDate},{casArnOption}]&investorUid=&selectedUser= → result {data[] {scheme,
     * name, purchaseValue, currentValue, gain, rateOfInterest, startDate, maturityDate}, summary {purchaseValue, currentValue, gain,
     * CAGR}}: the user's deposits open on endDate (default today), valued then.
     */
    private Reply fdSummary(Call c) {
        User u = owner(c);
        LocalDate asOf = LocalDate.now(), from = null;
        try {
            JSONArray f = blank(c.param("filters")) ? new JSONArray() : new JSONArray(c.param("filters"));
            for (int k = 0; k < f.length(); k++) {
                JSONObject x = f.optJSONObject(k);
                if (x != null && !blank(x.optString("endDate"))) asOf = LocalDate.parse(x.optString("endDate").trim());
                if (x != null && !blank(x.optString("startDate"))) from = LocalDate.parse(x.optString("startDate").trim());
            }
        } catch (Exception e) { return Reply.fail("Invalid filters: " + c.param("filters")); }
        JSONArray rows = new JSONArray();
        double bought = 0, now = 0, weightedYears = 0;
        for (FixedDeposit d : deposits) {
            if (d.owner != u || d.start.isAfter(asOf) || (from != null && d.maturity.isBefore(from))) continue;
            LocalDate until = asOf.isAfter(d.maturity) ? d.maturity : asOf;
            double years = ChronoUnit.DAYS.between(d.start, until) / 365.0;
            double value = round2(d.principal * Math.pow(1 + d.rate / 100, years));
            rows.put(obj("scheme", d.scheme, "name", d.scheme, "purchaseValue", d.principal, "currentValue", value, "gain", round2(value - d.principal),
                    "rateOfInterest", d.rate, "startDate", d.start.toString(), "maturityDate", d.maturity.toString()));
            bought += d.principal; now += value; weightedYears += d.principal * years;
        }
        double years = bought == 0 ? 0 : weightedYears / bought;
        double cagr = years <= 0 ? 0 : round2((Math.pow(now / bought, 1 / years) - 1) * 100);
        return Reply.ok(obj("data", rows, "totalNoRows", rows.length(),
                "summary", obj("purchaseValue", round2(bought), "currentValue", round2(now), "gain", round2(now - bought), "CAGR", cagr)));
    }

    /**
     * PLACE_STP, JSON {uccNumber, fromSchemeId, toSchemeId, folioNo, folioid, amount, startDate, endDate, frequencyType, firstOrderToday}
     * and PLACE_SIP_SWP, JSON {uccNumber, schid, folioNo, folioid, amount, startDate, endDate, frequencyType, firstOrderToday}
     * → result {status, orderNo, message, date, schemeName, txnType, email, amount, folioNo, ...}. An instalment above the
     * holding's balance is refused.
     */
    private Reply placeBse(Call c, String type) {
        JSONObject in = c.json == null ? new JSONObject() : c.json;
        String schid = "STP".equals(type) ? in.optString("fromSchemeId") : in.optString("schid");
        Holding h = holding(c, in.optString("folioid"), in.optString("folioNo"), schid);
        if (!Purchases.BSE.equals(h.investor.exchange) || !h.investor.number.equals(in.optString("uccNumber").trim()))
            return fail("Folio " + h.folioNo + " is not a folio of UCC " + in.optString("uccNumber"));
        Plan p = new Plan(type, Purchases.BSE, String.valueOf(nextOrder), h);
        String problem = fill(p, in.optString("amount"), in.optString("startDate"), in.optString("endDate"), in.optString("frequencyType"));
        if (problem != null) return fail(problem);
        if ("STP".equals(type)) {
            JSONObject target = b.scheme(in.optString("toSchemeId").trim());
            if (target == null) return fail("Please select the target scheme");
            if (target.optString("schemeId").equals(h.schemeId)) return fail("The target scheme must differ from the source scheme");
            if (!target.optString("fundid").equals(b.scheme(h.schemeId).optString("fundid"))) return fail("An STP transfers within one fund house");
            p.targetSchid = target.optString("schemeId");
        }
        p.firstOrderToday = "Y".equalsIgnoreCase(in.optString("firstOrderToday"));
        p.sent = in;
        nextOrder++;
        plans.add(p);
        return Reply.ok(result(p), message(p));
    }

    /**
     * An STP or SWP sent to PLACE_NSE_ORDER / PLACE_ORDER_MFU (subType STP or SWP, item {folioid, folioNo, schid, amount,
     * frequency, startDate, endDate, untilCancelled, targetSchemeid}): checked against the holding as on BSE. Purchases hands
     * these bodies here.
     */
    Reply placeOnOrder(Call c, String exchange, JSONObject in, JSONObject item) {
        String type = in.optString("subType").trim().toUpperCase(Locale.ROOT);
        Holding h = holding(c, item.optString("folioid"), item.optString("folioNo"), item.optString("schid"));
        String number = Purchases.NSE.equals(exchange) ? first(in.optString("iinNo"), item.optString("IIN"))
                : first(in.optString("can"), item.optString("can"), in.optString("canNumber"));
        if (!exchange.equals(h.investor.exchange) || !h.investor.number.equals(number))
            return fail("Folio " + h.folioNo + " is not a folio of " + number);
        Plan p = new Plan(type, exchange, String.valueOf(nextOrder), h);
        String end = "Y".equalsIgnoreCase(item.optString("untilCancelled")) ? "" : item.optString("endDate");
        String problem = fill(p, first(item.optString("installmentAmount"), item.optString("amount"), in.optString("amount")),
                item.optString("startDate"), end, item.optString("frequency"));
        if (problem != null) return fail(problem);
        if ("STP".equals(type)) {
            JSONObject target = b.scheme(item.optString("targetSchemeid").trim());
            if (target == null || target.optString("schemeId").equals(h.schemeId) || !target.optString("fundid").equals(b.scheme(h.schemeId).optString("fundid")))
                return fail("Please select a target scheme of the same fund house");
            p.targetSchid = target.optString("schemeId");
        }
        p.sent = in;
        nextOrder++;
        plans.add(p);
        return Reply.ok(result(p), message(p));
    }

    /** The order results of the user's STP/SWP plans (for Purchases' order history), orderStatus REGISTERED, oldest first. */
    List<JSONObject> results(User u) {
        List<JSONObject> r = new ArrayList<>();
        for (Plan p : plans) if (p.holding.investor.owner == u) r.add(put(result(p), "orderStatus", "REGISTERED"));
        return r;
    }

    // ---------------------------------------------------------------- helpers

    /** Whose portfolio a call asks for: selectedUser {uid, levelNo} when it names one, else investorUid, else the session's user. */
    User owner(Call c) {
        JSONObject su = c.jsonParam("selectedUser");
        User u = su != null && su.has("uid") ? b.selectedUser(c) : !blank(c.param("investorUid")) ? b.users.get(c.param("investorUid").trim()) : c.user;
        if (u == null || !b.mayActFor(c.user, u)) throw new Reply.Problem(Reply.fail("Unknown investor " + c.param("investorUid")));
        return u;
    }

    /** The user's holdings, oldest first, with every lump sum Purchases records as paid or placed (units at that day's NAV). */
    List<Holding> holdings(User u) {
        refresh();
        List<Holding> r = new ArrayList<>();
        for (Holding h : holdings) if (h.investor.owner == u) r.add(h);
        return r;
    }

    private void refresh() {
        for (Purchases.Order o : Purchases.of(b).orders()) {
            JSONObject s = b.scheme(o.schemeId);
            if (bought.containsKey(o) || !Purchases.LUMPSUM.equals(o.type) || Purchases.AWAITING_PAYMENT.equals(o.status) || s == null) continue;
            Holding h = new Holding(o.investor, o.folio, o.schemeId, round4(o.amount / s.optDouble("nav")), o.amount, o.date);
            holdings.add(h);
            bought.put(o, h);
        }
    }

    /** The result the order screens hand to the order-result screen (as Purchases' orders). */
    private JSONObject result(Plan p) {
        Holding h = p.holding;
        JSONObject r = obj("status", "success", "orderNo", p.orderNo, "message", message(p), "date", p.date.toString(),
                "schemeName", b.scheme(h.schemeId).optString("schemeName"), "txnType", p.type, "email", h.investor.email,
                "amount", p.amount, "folioNo", h.folioNo, "schid", h.schemeId, "investorName", h.investor.name,
                "startDate", p.start.toString(), "endDate", p.end == null ? "" : p.end.toString(), "frequency", p.frequency);
        if (!p.targetSchid.isEmpty()) put(r, "targetSchemeName", b.scheme(p.targetSchid).optString("schemeName"));
        return r;
    }

    private static String message(Plan p) { return p.type + " " + p.orderNo + " is registered"; }

    /** Amount per instalment against the balance, dates and frequency; the reason it can't be placed, or null. */
    private String fill(Plan p, String amount, String start, String end, String frequency) {
        try { p.amount = Double.parseDouble(amount.replace(",", "").trim()); } catch (NumberFormatException e) { return "Please enter the amount"; }
        if (!(p.amount > 0)) return "Please enter the amount";
        double balance = round2(value(p.holding));
        if (p.amount > balance)
            return "The amount of Rs " + fmt(p.amount) + " is more than the balance of Rs " + fmt(balance) + " in folio " + p.holding.folioNo;
        p.start = Profiles.date(start);
        p.end = Profiles.date(end);
        if (p.start == null) return "Please choose the " + p.type + " start date";
        if (p.start.isBefore(LocalDate.now().plusDays(7))) return "The " + p.type + " start date must be at least 8 days from today";
        if (p.end != null && p.end.isBefore(p.start)) return "The " + p.type + " end date is before its start date";
        p.frequency = frequency == null ? "" : frequency.trim().toLowerCase(Locale.ROOT);
        JSONObject t = Purchases.of(b).terms(p.holding.schemeId);
        JSONArray freqs = t == null || t.optJSONArray("frequencies") == null ? new JSONArray().put("monthly") : t.optJSONArray("frequencies");
        List<String> names = new ArrayList<>();
        for (int k = 0; k < freqs.length(); k++) names.add(freqs.optString(k));
        for (String f : names) if (f.equalsIgnoreCase(p.frequency)) return null;
        return "Please choose a frequency (" + String.join(", ", names) + ")";
    }

    /** The holding of the session's user (or one they act for) in this folio and scheme. */
    private Holding holding(Call c, String folioid, String folioNo, String schid) {
        String folio = blank(folioid) ? (folioNo == null ? "" : folioNo.trim()) : folioid.trim();
        refresh();
        for (Holding h : holdings)
            if (h.folioNo.equals(folio) && h.schemeId.equals(schid == null ? "" : schid.trim()) && b.mayActFor(c.user, h.investor.owner)) return h;
        throw new Reply.Problem(fail("No holding of scheme " + schid + " in folio " + folio));
    }

    private JSONObject terms(String schid) {
        JSONObject s = scheme(schid);
        JSONObject t = Purchases.of(b).terms(s.optString("schemeId"));
        boolean sip = t != null && t.optBoolean("sip", true) && t.has("sipMin");
        JSONArray types = new JSONArray().put("NRP");
        if (sip) types.put("SIP");
        types.put("STP").put("SWP");
        return obj("allowedInvestmentTypes", types, "investmentType", "G", "schid", s.optString("schemeId"), "name", s.optString("schemeName"),
                "sipDates", t == null || t.optJSONArray("sipDates") == null ? new JSONArray() : t.optJSONArray("sipDates"),
                "frequencies", t == null || t.optJSONArray("frequencies") == null ? new JSONArray().put("monthly") : t.optJSONArray("frequencies"),
                "minAmount", sip ? t.optLong("sipMin") : t == null ? 0 : t.optLong("lumpsumMin"), "maxAmount", 10000000);
    }

    private JSONObject scheme(String id) {
        JSONObject s = blank(id) ? null : b.scheme(id.trim());
        if (s == null) throw new Reply.Problem(fail("Unknown scheme " + id));
        return s;
    }

    private List<JSONObject> fund(String fundid) {
        List<JSONObject> r = new ArrayList<>();
        JSONArray all = b.data.optJSONArray("schemes");
        for (int k = 0; k < all.length(); k++) if (all.optJSONObject(k).optString("fundid").equals(fundid)) r.add(all.optJSONObject(k));
        return r;
    }

    /** The first value that is not blank or "null", trimmed; "" when none. */
    private static String first(String... values) {
        for (String v : values) if (!blank(v) && !v.trim().equalsIgnoreCase("null")) return v.trim();
        return "";
    }

    double value(Holding h) { return h.units * b.scheme(h.schemeId).optDouble("nav"); }

    private static double round2(double v) { return Math.round(v * 100.0) / 100.0; }

    private static double round4(double v) { return Math.round(v * 10000.0) / 10000.0; }

    private static String fmt(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    /** A refusal: HTTP 200 {status: -1, message, error}. */
    private static Reply fail(String message) { return Reply.json(200, obj("status", -1, "message", message, "error", message)); }
}
