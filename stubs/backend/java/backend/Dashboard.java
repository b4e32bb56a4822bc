/*
 * The home dashboard's summary of the backend stand-in (FragHomeBrokerV2, logged in as a broker): computed from what
 * the stand-in holds for the broker's clients: their investor profiles (Onboarding), their SIPs and their holdings
 * (Purchases' orders and folios). The home's popular funds are the top-scheme lists (TopSchemes); the appInfo the
 * home reads (special message, popup, contact links) is served by no endpoint the code calls.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import lorvabex.utils.Config;
import org.json.JSONObject;

import static backend.Reply.obj;

/** The broker's dashboard summary. {@link #of(Backend)} gives a test this state. */
public final class Dashboard {
    private static final Map<Backend, Dashboard> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    /** Objectives of data.json whose schemes hold no equity (liquid, bonds, gold). */
    static final List<String> NON_EQUITY = List.of("Better than FD", "Gold funds");

    private final Backend b;

    private Dashboard(Backend b) { this.b = b; }

    static void install(Backend b) {
        Dashboard d = new Dashboard(b);
        ALL.put(b, d);
        b.on("GET", Config.GET_DASHBOARD_SUMMARY, true, d::summary);
    }

    public static Dashboard of(Backend b) { return ALL.get(b); }

    // ---------------------------------------------------------------- for tests

    /** A running SIP of the investor in a scheme of data.json (as an SIP order leaves it); frequency "monthly" or "quarterly". */
    public Purchases.Order addSip(Investor i, String schemeId, double instalment, String frequency) {
        synchronized (b) {
            if (b.scheme(schemeId) == null) throw new IllegalArgumentException("no scheme " + schemeId);
            Purchases p = Purchases.of(b);
            Purchases.Order o = new Purchases.Order(i.exchange, Purchases.SIP, i, schemeId, schemeId, "SIP" + (p.orders.size() + 1));
            o.amount = instalment; o.frequency = frequency; o.untilCancelled = true;
            o.start = o.date; o.status = Purchases.PLACED; o.paymentMode = "mandate";
            p.orders.add(o);
            return o;
        }
    }

    // ---------------------------------------------------------------- endpoint

    /**
     * GET_DASHBOARD_SUMMARY ?componentForLoader={"componentName":"IFADashboardSummary"}&selectedUser={} (a broker's
     * session) → result {AUMEquity, AUMNonEquity, noOfInvestors, noOfSIP, amountOfSIPPerMonth}: over the investor
     * profiles of the broker's clients, the value of their paid purchases at the latest NAV (equity or not by the
     * scheme's objective), their SIPs and the SIP amount a month (a quarterly instalment counts a third).
     */
    private Reply summary(Call c) {
        JSONObject loader = c.jsonParam("componentForLoader");
        if (loader == null || !"IFADashboardSummary".equals(loader.optString("componentName")))
            throw Reply.http(400, "componentForLoader IFADashboardSummary is required");
        if (!c.user.is("broker")) return Reply.fail("The dashboard summary is for brokers");
        List<Investor> investors = new ArrayList<>();
        for (User u : b.users.values())
            if (u.is("client") && c.user.uid.equals(u.brokerUid)) investors.addAll(Onboarding.of(b).investors(u));
        double equity = 0, nonEquity = 0, sipPerMonth = 0;
        int sips = 0;
        for (Investor i : investors) {
            for (Purchases.Order o : Purchases.of(b).orders(i)) {
                if (Purchases.SIP.equals(o.type)) {
                    sips++;
                    sipPerMonth += "quarterly".equals(o.frequency) ? o.amount / 3 : o.amount;
                } else if (Purchases.PAID.equals(o.status)) {
                    Navs navs = Navs.of(b, o.schemeId);
                    double value = o.amount * navs.nav() / navs.nav(o.date);
                    if (NON_EQUITY.contains(objective(o.schemeId))) nonEquity += value; else equity += value;
                }
            }
        }
        return Reply.ok(obj("AUMEquity", round2(equity), "AUMNonEquity", round2(nonEquity), "noOfInvestors", investors.size(),
                "noOfSIP", sips, "amountOfSIPPerMonth", round2(sipPerMonth)));
    }

    String objective(String schemeId) {
        JSONObject o = Backend.find(b.data.optJSONArray("objectives"), "objectiveid", b.scheme(schemeId).optString("objectiveid"));
        return o == null ? "" : o.optString("objective");
    }

    private static double round2(double v) { return Math.round(v * 100.0) / 100.0; }
}
