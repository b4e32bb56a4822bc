/*
 * The fact-sheet endpoints of the backend stand-in, written from their caller lorvabex.common.factsheet.FactSheetActivity:
 * the scheme's fact sheet, its NAV graph and its PDF, each open (logged out), for clients and for brokers. Returns,
 * calendar returns and the risk figures are computed from the scheme's NAV history (Navs); what a NAV history cannot
 * give (portfolio, holdings, fund manager, costs) comes from backend/factsheet.json.
 */
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import lorvabex.utils.Config;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static backend.Backend.blank;
import static backend.Reply.obj;

/** Fact sheets of the schemes the stand-in lists (TopSchemes). {@link #of(Backend)} gives a test what was served. */
public final class FactSheets {
    private static final Map<Backend, FactSheets> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    private final Backend b;
    private final JSONObject sheets;
    /** The schemes whose PDF was made, in order (for tests). */
    public final List<String> pdfs = new ArrayList<>();

    private FactSheets(Backend b) {
        this.b = b;
        try (InputStream in = FactSheets.class.getClassLoader().getResourceAsStream("backend/factsheet.json")) {
            if (in == null) throw new IllegalStateException("backend/factsheet.json is not on the class path");
            sheets = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) { throw new IllegalStateException("backend/factsheet.json: " + e, e); }
    }

    static void install(Backend b) {
        FactSheets f = new FactSheets(b);
        ALL.put(b, f);
        b.on("GET", Config.GET_FACT_SHEET_OPEN_DATA, false, c -> f.sheet(c, null));
        b.on("GET", Config.GET_FACT_SHEET_DATA, true, c -> f.sheet(c, "client"));
        b.on("GET", Config.GET_FACT_SHEET_BROKER_DATA, true, c -> f.sheet(c, "broker"));
        b.on("GET", Config.GET_FACT_SHEET_OPEN_GRAPH_DATA, false, c -> f.graph(c, null));
        b.on("GET", Config.GET_FACT_SHEET_GRAPH_DATA, true, c -> f.graph(c, "client"));
        b.on("GET", Config.GET_FACT_SHEET_GRAPH_BROKER_DATA, true, c -> f.graph(c, "broker"));
        b.on("GET", Config.GET_FACT_SHEET_OPEN_PDF_DATA, false, c -> f.pdf(c, null));
        b.on("GET", Config.GET_FACt_SHEET_PDF, true, c -> f.pdf(c, "client"));
        b.on("GET", Config.GET_FACt_SHEET_BROKER_PDF, true, c -> f.pdf(c, "broker"));
    }

    public static FactSheets of(Backend b) { return ALL.get(b); }

    // ---------------------------------------------------------------- endpoints

    /** ?schemeId= → result.data: the fact sheet of the scheme (see {@link #sheet(String)}). */
    private Reply sheet(Call c, String role) {
        allowed(c, role);
        String id = c.param("schemeId");
        if (blank(id)) return Reply.fail("schemeId is required");
        JSONObject sheet = sheet(id.trim());
        if (sheet == null) return Reply.fail("No fact sheet for scheme " + id.trim());
        return Reply.ok(obj("data", sheet));
    }

    /** ?schid=&fromDate=&toDate= (yyyy-MM-dd) → result.data[] {navDate (ISO, UTC midnight), nav}: the NAVs of that range, oldest first. */
    private Reply graph(Call c, String role) throws JSONException {
        allowed(c, role);
        String id = c.param("schid");
        if (blank(id) || b.scheme(id.trim()) == null) return Reply.fail("No scheme " + id);
        LocalDate from = Profiles.date(c.param("fromDate")), to = Profiles.date(c.param("toDate"));
        if (from == null || to == null) return Reply.fail("fromDate and toDate are required (yyyy-MM-dd)");
        if (to.isBefore(from)) return Reply.fail("fromDate must not be after toDate");
        JSONArray rows = new JSONArray();
        for (Map.Entry<LocalDate, Double> e : Navs.of(b, id.trim()).series(from, to).entrySet())
            rows.put(obj("navDate", iso(e.getKey()), "nav", e.getValue()));
        return Reply.ok(obj("data", rows, "schid", id.trim()));
    }

    /** ?schid=&navGraphFromDate=&navGraphToDate= → application/pdf: the fact sheet as a PDF, with the NAV range asked for. */
    private Reply pdf(Call c, String role) {
        allowed(c, role);
        String id = c.param("schid");
        JSONObject sheet = blank(id) ? null : sheet(id.trim());
        if (sheet == null) throw Reply.http(404, "No fact sheet for scheme " + id);
        LocalDate from = Profiles.date(c.param("navGraphFromDate")), to = Profiles.date(c.param("navGraphToDate"));
        if (from == null || to == null) throw Reply.http(400, "navGraphFromDate and navGraphToDate are required (yyyy-MM-dd)");
        Navs navs = Navs.of(b, id.trim());
        Map<LocalDate, Double> range = navs.series(from, to);
        List<String> lines = new ArrayList<>();
        lines.add("Fact sheet: " + sheet.optString("name"));
        lines.add(sheet.optString("fundName") + "  |  " + sheet.optString("category") + "  |  Benchmark " + sheet.optString("benchmark"));
        lines.add("NAV Rs " + sheet.optString("currentNAV") + " as on " + navs.navDate);
        StringBuilder r = new StringBuilder("Returns %:");
        for (String k : Navs.KEYS) if (!sheet.isNull(k)) r.append(' ').append(k).append(' ').append(sheet.optString(k));
        lines.add(r.toString());
        lines.add("Corpus Rs " + sheet.optString("corpus") + " Cr  |  Expense ratio " + sheet.optString("expenseRatio") + "%  |  Exit load " + sheet.optString("exitLoad"));
        lines.add("Std dev " + sheet.optString("standardDev") + "  |  Sharpe " + sheet.optString("sharpRatio") + "  |  Beta " + sheet.optString("beta"));
        JSONArray holdings = sheet.optJSONArray("holdings");
        for (int i = 0; i < holdings.length(); i++)
            lines.add("  " + holdings.optJSONObject(i).optString("holdings") + "  " + holdings.optJSONObject(i).optString("netAsset") + "%");
        lines.add(range.isEmpty() ? "NAV graph " + from + " to " + to + ": no NAVs in this range"
                : "NAV graph " + from + " to " + to + ": " + range.size() + " NAVs, from Rs " + range.values().iterator().next()
                + " to Rs " + ((java.util.NavigableMap<LocalDate, Double>) range).lastEntry().getValue());
        synchronized (pdfs) { pdfs.add(id.trim()); }
        return Reply.of(200, "application/pdf", pdf(lines));
    }

    // ---------------------------------------------------------------- the fact sheet

    /** The fact sheet of a scheme the stand-in lists, or null: its details and portfolio, and what its NAV history gives. */
    JSONObject sheet(String schemeId) {
        JSONObject s = b.scheme(schemeId), info = sheets.optJSONObject("schemes").optJSONObject(schemeId);
        if (s == null || info == null) return null;
        JSONObject p = sheets.optJSONObject("portfolios").optJSONObject(s.optString("objectiveid"));
        JSONObject fund = Backend.find(b.data.optJSONArray("funds"), "fundid", s.optString("fundid"));
        JSONObject objective = Backend.find(b.data.optJSONArray("objectives"), "objectiveid", s.optString("objectiveid"));
        Navs navs = Navs.of(b, schemeId);
        try {
            JSONObject o = obj("schemeId", schemeId, "name", s.optString("schemeName"), "fundName", fund == null ? "" : fund.optString("fundName"),
                    "navDate", iso(navs.navDate), "currentNAV", navs.nav(), "corpus", info.optDouble("corpus"),
                    "category", objective == null ? "" : objective.optString("objective"), "expenseRatio", info.optDouble("expenseRatio"),
                    "factSheetDate", iso(LocalDate.parse(sheets.optString("factSheetDate"))), "benchmark", p.optString("benchmark"),
                    "closeEnded", info.optString("closeEnded"), "fundManager", info.optString("fundManager"), "exitLoad", p.optString("exitLoad"),
                    "launchDate", iso(LocalDate.parse(info.optString("launchDate"))), "vEquity", p.optDouble("equity"),
                    "vDebt", p.optDouble("debt"), "vOther", p.optDouble("other"), "beta", p.optDouble("beta"), "alpha", p.optDouble("alpha"));
            JSONObject returns = navs.returns();
            for (String k : Navs.KEYS) o.put(k, returns.opt(k));
            // risk figures over 3 years of daily NAVs, yearly (250 business days)
            List<Double> daily = new ArrayList<>();
            Double last = null;
            for (double v : navs.series(navs.navDate.minusYears(3), navs.navDate).values()) {
                if (last != null) daily.add(v / last - 1);
                last = v;
            }
            double mean = 0, var = 0;
            for (double d : daily) mean += d;
            mean /= daily.size();
            for (double d : daily) var += (d - mean) * (d - mean);
            double yearlyMean = mean * 250 * 100, sd = Math.sqrt(var / (daily.size() - 1)) * Math.sqrt(250) * 100;
            o.put("mean", round(yearlyMean));
            o.put("standardDev", round(sd));
            o.put("sharpRatio", round((yearlyMean - sheets.optDouble("riskFreeRate")) / sd));
            JSONArray calendar = new JSONArray();
            for (double[] y : navs.calendarReturns()) calendar.put(obj("Year", (int) y[0], "RET", y[1]));
            o.put("calenderReturn", calendar);
            JSONArray holdings = new JSONArray(), list = p.optJSONArray("holdings");
            for (int i = 0; i < list.length(); i++) holdings.put(obj("holdings", list.optJSONArray(i).optString(0), "netAsset", list.optJSONArray(i).optDouble(1)));
            o.put("holdings", holdings);
            return o;
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    // ---------------------------------------------------------------- helpers

    /** The client and broker endpoints are for that kind of login (an admin may use either). */
    private static void allowed(Call c, String role) {
        if (role != null && !c.user.is(role) && !c.user.is("admin")) throw Reply.http(403, "This fact sheet is for " + role + " logins");
    }

    private static String iso(LocalDate d) { return d + "T00:00:00.000Z"; }

    private static double round(double v) { return Math.round(v * 100) / 100.0; }

    /** A one-page PDF (ASCII, byte offsets computed) with one line of text after another. */
    static String pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 14 TL");
        for (String l : lines) {
            String ascii = l.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append(" (").append(ascii).append(") '");
        }
        String stream = text.append(" ET").toString();
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objs.length];
        for (int k = 0; k < objs.length; k++) { at[k] = sb.length(); sb.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n"); }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", a));
        return sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n").toString();
    }
}
