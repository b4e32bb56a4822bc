/*
 * The backend stand-in's portfolio of a client: the mutual-fund holdings (Holdings: test holdings and every lump sum
 * paid or placed) in groups with their transactions, returns (XIRR and CAGR) and one-day change; the running SIPs
 * (Purchases' SIP orders) with their amounts of the next months; and the share and bond holdings that data.json's
 * shareBonds give each client, with their transactions. Values are at the NAV or price of the data file.
 */
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import lorvabex.utils.Config;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static backend.Reply.obj;
import static backend.Reply.put;

/** The portfolio endpoints. */
final class Portfolio {
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH);

    private final Backend b;

    private Portfolio(Backend b) { this.b = b; }

    static void install(Backend b) {
        Portfolio p = new Portfolio(b);
        b.on("GET", Config.GET_PT_SUMMARY_RETURN, true, p::mutualFunds);
        b.on("GET", Config.GET_MY_SIP, true, p::sips);
        b.on("GET", Config.GET_PT_SUMMARY_RETURN_SHARE_BOND, true, p::sharesAndBonds);
    }

    /**
     * GET_PT_SUMMARY_RETURN ?investorUid=&selectedUser= → result {data[] {name, data[] (a scheme in a folio: the holding's
     * fields, figures, summary {figures with CAGR}, transactions[]), summary}, summary}: the user's holdings grouped as
     * the dashboard splits them (Equity, Non-equity). Figures: purchaseValue, currentValue, gain, absoluteReturn,
     * avgHoldingDays, oneDayChange, XIRR, CAGR.
     */
    private Reply mutualFunds(Call c) throws JSONException {
        Holdings holdings = Holdings.of(b);
        Map<String, List<Holdings.Holding>> rows = new LinkedHashMap<>();
        for (Holdings.Holding h : holdings.holdings(holdings.owner(c))) rows.computeIfAbsent(h.folioNo + "/" + h.schemeId, k -> new ArrayList<>()).add(h);
        Map<String, List<Holdings.Holding>> groups = new LinkedHashMap<>();
        Map<String, JSONArray> groupRows = new LinkedHashMap<>();
        for (List<Holdings.Holding> row : rows.values()) {
            String group = Dashboard.NON_EQUITY.contains(Dashboard.of(b).objective(row.get(0).schemeId)) ? "Non-equity" : "Equity";
            groups.computeIfAbsent(group, k -> new ArrayList<>()).addAll(row);
            JSONObject r = put(holdings.row(row.get(0)), "applicantName", row.get(0).investor.name);
            figures(r, row);
            r.put("summary", figures(obj(), row));
            JSONArray txns = new JSONArray();
            for (Holdings.Holding h : row)
                txns.put(figures(obj("txnType", "NRP", "purchaseDate", h.bought.toString(), "units", h.units, "dividend", 0,
                        "applicantName", h.investor.name, "folioid", h.folioNo), List.of(h)));
            r.put("transactions", txns);
            groupRows.computeIfAbsent(group, k -> new JSONArray()).put(r);
        }
        JSONArray data = new JSONArray();
        List<Holdings.Holding> all = new ArrayList<>();
        for (String g : groups.keySet()) {
            data.put(obj("name", g, "data", groupRows.get(g), "summary", figures(obj(), groups.get(g))));
            all.addAll(groups.get(g));
        }
        return Reply.ok(obj("data", data, "totalNoRows", data.length(), "summary", figures(obj(), all)));
    }

    /**
     * GET_MY_SIP ?investorUid=&selectedUser= → result {data[] {applicantName, folioNo, scheme, amount, frequency, startDate,
     * firstMonth, secondMonth, thirdMonth {month "Jan 2027", value}, fourthMonth when an instalment falls in it}}: the
     * user's SIPs that have instalments left, what they take in this month and the three after it.
     */
    private Reply sips(Call c) {
        User u = Holdings.of(b).owner(c);
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        JSONArray rows = new JSONArray();
        for (Purchases.Order o : Purchases.of(b).orders()) {
            if (o.investor.owner != u || !Purchases.SIP.equals(o.type) || (o.end != null && o.end.isBefore(LocalDate.now()))) continue;
            double[] due = new double[4];
            LocalDate d = o.start == null ? o.date : o.start;
            for (int k = 0; k < 500 && d.isBefore(month.plusMonths(4)) && (o.end == null || !d.isAfter(o.end)); k++, d = next(d, o.frequency)) {
                int m = (int) ChronoUnit.MONTHS.between(month, d.withDayOfMonth(1));
                if (m >= 0 && !d.isBefore(LocalDate.now())) due[m] += o.amount;
            }
            JSONObject r = obj("applicantName", o.investor.name, "folioNo", o.folio, "scheme", b.scheme(o.schemeId).optString("schemeName"),
                    "amount", o.amount, "frequency", o.frequency, "startDate", String.valueOf(o.start));
            String[] keys = {"firstMonth", "secondMonth", "thirdMonth", "fourthMonth"};
            for (int m = 0; m < 4; m++)
                if (m < 3 || due[m] > 0) put(r, keys[m], obj("month", month.plusMonths(m).format(MONTH), "value", round2(due[m])));
            rows.put(r);
        }
        return Reply.ok(obj("data", rows, "totalNoRows", rows.length()));
    }

    /**
     * GET_PT_SUMMARY_RETURN_SHARE_BOND ?groupBy=1002|100&investorUid=&selectedUser= → result {data[]}: by holding (1002:
     * schemeName, balanceUnits, nav (average price paid), currentNav, figures, transactions[]) or by applicant (100:
     * applicantName, figures). Every client holds data.json's shareBonds, bought the given days before today.
     */
    private Reply sharesAndBonds(Call c) throws JSONException {
        User u = Holdings.of(b).owner(c);
        String groupBy = String.valueOf(c.param("groupBy")).trim();
        if (!groupBy.equals("1002") && !groupBy.equals("100")) return Reply.fail("groupBy must be 1002 or 100");
        JSONArray rows = new JSONArray(), holdings = b.data.optJSONArray("shareBonds");
        double cost = 0, value = 0, oneDay = 0;
        for (int k = 0; k < holdings.length(); k++) {
            JSONObject s = holdings.getJSONObject(k);
            double price = s.getDouble("price"), units = 0, paid = 0;
            JSONArray txns = new JSONArray();
            for (int t = 0; t < s.getJSONArray("transactions").length(); t++) {
                JSONObject x = s.getJSONArray("transactions").getJSONObject(t);
                double n = x.getDouble("units"), at = x.getDouble("price");
                txns.put(obj("txnType", x.getString("txnType"), "purchaseDate", LocalDate.now().minusDays(x.getInt("daysAgo")).toString(),
                        "balanceUnits", n, "nav", at, "currentNav", price, "purchaseValue", round2(n * at), "currentValue", round2(n * price),
                        "gain", round2(n * (price - at)), "absoluteReturn", round2((price / at - 1) * 100)));
                units += n; paid += n * at;
            }
            rows.put(obj("schemeName", s.getString("name"), "applicantName", u.name, "balanceUnits", units, "nav", round2(paid / units),
                    "currentNav", price, "purchaseValue", round2(paid), "currentValue", round2(units * price), "gain", round2(units * price - paid),
                    "absoluteReturn", round2((units * price / paid - 1) * 100), "oneDayChange", round2(units * (price - s.getDouble("prevPrice"))),
                    "transactions", txns));
            cost += paid; value += units * price; oneDay += units * (price - s.getDouble("prevPrice"));
        }
        if (groupBy.equals("100") && rows.length() > 0)
            rows = new JSONArray().put(obj("applicantName", u.name, "purchaseValue", round2(cost), "currentValue", round2(value),
                    "gain", round2(value - cost), "absoluteReturn", round2((value / cost - 1) * 100), "oneDayChange", round2(oneDay)));
        return Reply.ok(obj("data", rows, "totalNoRows", rows.length()));
    }

    // ---------------------------------------------------------------- helpers

    /** Puts the figures of these holdings (bought on their dates, valued today) into o. */
    private JSONObject figures(JSONObject o, List<Holdings.Holding> hs) {
        double cost = 0, value = 0, oneDay = 0, dayWeight = 0;
        LocalDate today = LocalDate.now();
        for (Holdings.Holding h : hs) {
            JSONObject s = b.scheme(h.schemeId);
            double v = Holdings.of(b).value(h);
            cost += h.purchaseValue; value += v;
            if (h.bought.isBefore(today)) oneDay += h.units * (s.optDouble("nav") - s.optDouble("prevNav", s.optDouble("nav")));
            dayWeight += h.purchaseValue * ChronoUnit.DAYS.between(h.bought, today);
        }
        double days = cost == 0 ? 0 : dayWeight / cost;
        return put(o, "purchaseValue", round2(cost), "currentValue", round2(value), "gain", round2(value - cost),
                "absoluteReturn", cost == 0 ? 0 : round2((value / cost - 1) * 100), "avgHoldingDays", Math.round(days),
                "oneDayChange", round2(oneDay), "CAGR", days < 1 ? 0 : round2((Math.pow(value / cost, 365 / days) - 1) * 100),
                "XIRR", round2(xirr(hs, value) * 100));
    }

    /** The yearly rate at which the purchases (on their dates) grow to value today: bisection on the net present value; 0 within a day. */
    private static double xirr(List<Holdings.Holding> hs, double value) {
        if (hs.stream().allMatch(h -> !h.bought.isBefore(LocalDate.now()))) return 0;
        double lo = -0.99, hi = 100;
        for (int k = 0; k < 200; k++) {
            double r = (lo + hi) / 2, npv = value;
            for (Holdings.Holding h : hs) npv -= h.purchaseValue * Math.pow(1 + r, ChronoUnit.DAYS.between(h.bought, LocalDate.now()) / 365.0);
            if (npv > 0) lo = r; else hi = r;
        }
        return (lo + hi) / 2;
    }

    /** The instalment after d at the SIP's frequency. */
    private static LocalDate next(LocalDate d, String frequency) {
        switch (String.valueOf(frequency).toLowerCase(Locale.ROOT)) {
            case "daily": return d.plusDays(1);
            case "weekly": return d.plusWeeks(1);
            case "fortnightly": return d.plusWeeks(2);
            case "quarterly": return d.plusMonths(3);
            case "half-yearly": case "halfyearly": return d.plusMonths(6);
            case "yearly": case "annually": return d.plusYears(1);
            default: return d.plusMonths(1);
        }
    }

    private static double round2(double v) { return Math.round(v * 100.0) / 100.0; }
}
