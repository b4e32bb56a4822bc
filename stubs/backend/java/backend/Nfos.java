/*
 * The NFO lists of the backend stand-in, written from their callers in lorvabex.common.nfo (NfoActivity and
 * NfoSchemesFragment): the open list for logged-out users and the list for logged-in ones, both paged. An NFO is a
 * scheme of data.json with an offer period (backend/nfo.json, in days from today); a list shows only the schemes
 * whose offer period includes today. Purchases are Purchases' endpoints.
 */
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import lorvabex.utils.Config;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static backend.Backend.blank;
import static backend.Reply.obj;

/** NFO offer periods by schemeId. {@link #of(Backend)} gives a test this state. */
public final class Nfos {
    private static final Map<Backend, Nfos> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    /** The days a scheme is offered as an NFO, both included. */
    public static final class Offer {
        public final String schemeId;
        public final LocalDate opens, closes;
        Offer(String schemeId, LocalDate opens, LocalDate closes) { this.schemeId = schemeId; this.opens = opens; this.closes = closes; }
        public boolean openOn(LocalDate day) { return !day.isBefore(opens) && !day.isAfter(closes); }
    }

    private final Backend b;
    private final Map<String, Offer> offers = new LinkedHashMap<>();

    private Nfos(Backend b) {
        this.b = b;
        try (InputStream in = Nfos.class.getClassLoader().getResourceAsStream("backend/nfo.json")) {
            if (in == null) throw new IllegalStateException("backend/nfo.json is not on the class path");
            JSONObject all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("offers");
            LocalDate today = LocalDate.now();
            for (Iterator<String> k = all.keys(); k.hasNext(); ) {
                String id = k.next();
                JSONObject o = all.getJSONObject(id);
                offer(id, today.plusDays(o.getInt("opensInDays")), today.plusDays(o.getInt("closesInDays")));
            }
        } catch (Exception e) { throw new IllegalStateException("backend/nfo.json: " + e, e); }
    }

    static void install(Backend b) {
        Nfos n = new Nfos(b);
        ALL.put(b, n);
        b.on("GET", Config.GET_NFO_SCHEME_OPEN_LIST_API, false, n::list);
        b.on("GET", Config.GET_NFO_SCHEME_LIST_API, true, n::list);
    }

    public static Nfos of(Backend b) { return ALL.get(b); }

    // ---------------------------------------------------------------- for tests

    /** Offers the scheme (a data.json schemeId) as an NFO from opens to closes; replaces an earlier period. */
    public void offer(String schemeId, LocalDate opens, LocalDate closes) {
        synchronized (b) {
            if (b.scheme(schemeId) == null) throw new IllegalArgumentException("no scheme " + schemeId);
            offers.put(schemeId, new Offer(schemeId, opens, closes));
        }
    }

    /** The schemeIds of the NFOs open on the day, in the lists' order (by group name). */
    public List<String> openOn(LocalDate day) {
        synchronized (b) {
            List<String> r = new ArrayList<>();
            for (JSONObject row : rows(day)) r.add(row.optString("schemeId"));
            return r;
        }
    }

    // ---------------------------------------------------------------- endpoint

    /**
     * GET_NFO_SCHEME_OPEN_LIST_API / GET_NFO_SCHEME_LIST_API ?filters=[]&orderBy=schemeGroupName&orderByDesc&pageSize&currentPage
     * (from 1) → result {data[] {schemeId, schemeName, schemeGroupId, schemeGroupName, schemeid, lumpsumMinAmount, sipMinAmount,
     * fundid, nfoStartDate, nfoEndDate, ...}, totalNoRows}: the NFOs open today.
     */
    private Reply list(Call c) {
        try { if (!blank(c.param("filters"))) new JSONArray(c.param("filters")); } catch (JSONException e) { throw Reply.http(400, "Invalid filters"); }
        int size = intParam(c, "pageSize", 20), page = intParam(c, "currentPage", 1);
        if (size < 1 || page < 1) throw Reply.http(400, "pageSize and currentPage must be positive");
        List<JSONObject> rows = rows(LocalDate.now());
        String orderBy = blank(c.param("orderBy")) ? "schemeGroupName" : c.param("orderBy").trim();
        if (!rows.isEmpty() && !rows.get(0).has(orderBy)) throw Reply.http(400, "Invalid orderBy: " + orderBy);
        rows.sort(Comparator.comparing(r -> r.optString(orderBy), String.CASE_INSENSITIVE_ORDER));
        if ("true".equalsIgnoreCase(c.param("orderByDesc"))) Collections.reverse(rows);
        JSONArray out = new JSONArray();
        for (int k = (page - 1) * size; k < Math.min(rows.size(), page * size); k++) out.put(rows.get(k));
        return Reply.ok(obj("data", out, "totalNoRows", rows.size(), "currentPage", page, "pageSize", size));
    }

    private List<JSONObject> rows(LocalDate day) {
        List<JSONObject> rows = new ArrayList<>();
        for (Offer o : offers.values()) if (o.openOn(day)) rows.add(row(o));
        rows.sort(Comparator.comparing(r -> r.optString("schemeGroupName"), String.CASE_INSENSITIVE_ORDER));
        return rows;
    }

    /** An NFO row: the scheme with the keys the purchase screens read (schemeGroupId = schemeid = schemeId, Purchases' terms). */
    private JSONObject row(Offer o) {
        JSONObject s = b.scheme(o.schemeId), t = Purchases.of(b).terms(o.schemeId);
        String name = s.optString("schemeName");
        return obj("schemeId", o.schemeId, "schemeName", name, "schemeGroupId", o.schemeId, "schemeGroupName", name.replaceAll(" - Growth$", ""),
                "schemeid", o.schemeId, "fundid", s.optString("fundid"), "nseCode", s.optString("nseCode"), "bseCode", s.optString("bseCode"),
                "mfuCode", s.optString("mfuCode"), "lumpsumMinAmount", t == null ? "" : amount(t.optDouble("lumpsumMin", 0)),
                "sipMinAmount", t == null || !t.has("sipMin") ? "" : amount(t.optDouble("sipMin")),
                "nfoStartDate", o.opens.toString(), "nfoEndDate", o.closes.toString());
    }

    private static String amount(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }

    private static int intParam(Call c, String name, int dflt) {
        try { return blank(c.param(name)) ? dflt : Integer.parseInt(c.param(name).trim()); } catch (NumberFormatException e) { throw Reply.http(400, "Invalid " + name); }
    }
}
