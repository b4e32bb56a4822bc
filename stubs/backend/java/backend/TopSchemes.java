/*
 * The top-scheme endpoints of the backend stand-in, written from their callers in lorvabex.common.topscheme
 * (TopSchemeActivity, SearchSchemeActivity): the ranked scheme list (open, client and broker), and the category
 * (objective) and fund lists of its filter sheet. The schemes are data.json's plus backend/top_schemes.json's (more
 * schemes, so that a ranking runs past one 20-row page); each period's return comes from the scheme's NAV history
 * (Navs). The objectives are data.json's, named by objectiveid in the open lists and by loggedInId (where they have one)
 * in the client and broker lists, as the home's tiles send them. Refusals are HTTP 200 {status: -1, message}, which the
 * callers show.
 */
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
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

/** Ranks, filters, searches and pages the stand-in's schemes. {@link #of(Backend)} gives a test this state. */
public final class TopSchemes {
    private static final Map<Backend, TopSchemes> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    private final Backend b;
    /** Every scheme the ranking knows (data.json's first), by schemeId. */
    private final Map<String, JSONObject> schemes = new LinkedHashMap<>();

    private TopSchemes(Backend b) {
        this.b = b;
        JSONArray own = b.data.optJSONArray("schemes");
        for (int i = 0; own != null && i < own.length(); i++) schemes.put(own.optJSONObject(i).optString("schemeId"), own.optJSONObject(i));
        try (InputStream in = TopSchemes.class.getClassLoader().getResourceAsStream("backend/top_schemes.json")) {
            if (in == null) throw new IllegalStateException("backend/top_schemes.json is not on the class path");
            JSONArray more = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("schemes");
            for (int i = 0; i < more.length(); i++) {
                JSONObject s = more.getJSONObject(i);
                if (schemes.put(s.getString("schemeId"), s) != null) throw new IllegalStateException("scheme " + s.getString("schemeId") + " twice");
            }
        } catch (Exception e) { throw new IllegalStateException("top_schemes.json: " + e, e); }
    }

    /** Registers the endpoints on the stand-in; called once from Backend.routes(). */
    static void install(Backend b) {
        TopSchemes t = new TopSchemes(b);
        ALL.put(b, t);
        b.on("GET", Config.GET_TOP_SCHEME_OPEN_DATA, false, c -> t.list(c, null));
        b.on("GET", Config.GET_TOP_SCHEME_DATA, true, c -> t.list(c, "client"));
        b.on("GET", Config.GET_TOP_SCHEME_BROKER_DATA, true, c -> t.list(c, "broker"));
        b.on("GET", Config.GET_TOP_SCHEME_OPEN_OBJ_DATA, false, c -> t.objectives(c, null));
        b.on("GET", Config.GET_TOP_SCHEME_OBJ_DATA, true, c -> t.objectives(c, "client"));
        b.on("GET", Config.GET_TOP_SCHEME_BROKER_OBJ_DATA, true, c -> t.objectives(c, "broker"));
        b.on("GET", Config.GET_TOP_SCHEME_OPEN_FUND_DATA, false, c -> t.funds(c, null));
        b.on("GET", Config.GET_TOP_SCHEME_FUND_DATA, true, c -> t.funds(c, "client"));
        b.on("GET", Config.GET_TOP_SCHEME_BROKER_FUND_DATA, true, c -> t.funds(c, "broker"));
    }

    public static TopSchemes of(Backend b) { return ALL.get(b); }

    /** A scheme the stand-in lists (data.json's or top_schemes.json's), or null. */
    JSONObject scheme(String schemeId) { return schemes.get(schemeId); }

    // ---------------------------------------------------------------- for tests

    /**
     * The whole ranking (all pages) as the list endpoints compute it: rows of the schemes whose name contains
     * {@code nameLike} (any case; "" for all), of the objective (its objectiveid) and fund ids given ("" for any), best
     * return over {@code orderBy} (a row key such as "1Year") first, as the open list has them.
     */
    public List<JSONObject> ranking(String orderBy, String nameLike, String objectiveid, String fundid) {
        synchronized (b) { return rank(orderBy, true, nameLike, objectiveid, fundid, false, false, false, null); }
    }

    // ---------------------------------------------------------------- endpoints

    /**
     * GET_TOP_SCHEME_{OPEN_,BROKER_,}DATA ?[domain=]&currentPage=&pageSize=&orderBy=<1Day..10Year>&orderByDesc=
     * &filters=[{ratio},{schemeNameLike},{objectiveid},{fundid},{hasNseCode},{hasBseCode},{hasMfuCode}] → result
     * {data[] (the page's rows), totalNoRows, currentPage, pageSize}.
     */
    private Reply list(Call c, String role) throws JSONException {
        Reply refused = refuse(c, role);
        if (refused != null) return refused;
        String orderBy = blank(c.param("orderBy")) ? "1Year" : c.param("orderBy").trim();
        if (!isKey(orderBy)) return Reply.fail("Invalid orderBy: " + orderBy);
        int size, page;
        try {
            size = blank(c.param("pageSize")) ? 20 : Integer.parseInt(c.param("pageSize").trim());
            page = blank(c.param("currentPage")) ? 1 : Integer.parseInt(c.param("currentPage").trim());
        } catch (NumberFormatException e) { return Reply.fail("pageSize and currentPage must be numbers"); }
        if (size < 1 || page < 1) return Reply.fail("pageSize and currentPage must be positive");
        JSONObject f = new JSONObject();
        if (!blank(c.param("filters"))) {
            JSONArray filters;
            try { filters = new JSONArray(c.param("filters")); } catch (JSONException e) { return Reply.fail("Invalid filters: " + c.param("filters")); }
            for (int i = 0; i < filters.length(); i++) {
                JSONObject one = filters.optJSONObject(i);
                if (one == null) return Reply.fail("Invalid filters: " + c.param("filters"));
                for (java.util.Iterator<String> k = one.keys(); k.hasNext(); ) { String key = k.next(); f.put(key, one.get(key)); }
            }
        }
        String objectiveid = f.optString("objectiveid"), fundid = f.optString("fundid");
        JSONObject objective = objectiveid.isEmpty() ? null : objective(objectiveid, role);
        if (!objectiveid.isEmpty() && objective == null) return Reply.fail("Unknown category " + objectiveid);
        if (!fundid.isEmpty() && Backend.find(b.data.optJSONArray("funds"), "fundid", fundid) == null) return Reply.fail("Unknown fund " + fundid);
        List<JSONObject> hits = rank(orderBy, "true".equalsIgnoreCase(c.param("orderByDesc")), f.optString("schemeNameLike"),
                objective == null ? "" : objective.optString("objectiveid"), fundid,
                f.optBoolean("hasNseCode"), f.optBoolean("hasBseCode"), f.optBoolean("hasMfuCode"), role);
        JSONArray rows = new JSONArray();
        for (int k = (page - 1) * size; k < Math.min(hits.size(), (long) page * size); k++) rows.put(hits.get(k));
        return Reply.ok(obj("data", rows, "totalNoRows", hits.size(), "currentPage", page, "pageSize", size));
    }

    /** GET_TOP_SCHEME_{OPEN_,BROKER_,}OBJ_DATA ?orderBy=objective&orderByDesc= → result[] {objectiveid (the id of this list), objective}. */
    private Reply objectives(Call c, String role) {
        Reply refused = refuse(c, role);
        if (refused != null) return refused;
        JSONArray rows = new JSONArray();
        for (JSONObject o : sorted("objectives", "objective", c.param("orderByDesc"))) rows.put(obj("objectiveid", objectiveId(o, role), "objective", o.optString("objective")));
        return Reply.ok(rows);
    }

    /** GET_TOP_SCHEME_{OPEN_,BROKER_,}FUND_DATA ?orderBy=name&orderByDesc= → result {data[] {fundid, fundName}, totalNoRows}. */
    private Reply funds(Call c, String role) {
        Reply refused = refuse(c, role);
        if (refused != null) return refused;
        List<JSONObject> rows = sorted("funds", "fundName", c.param("orderByDesc"));
        return Reply.ok(obj("data", new JSONArray(rows), "totalNoRows", rows.size()));
    }

    // ---------------------------------------------------------------- helpers

    /** Open lists need domain= of this stand-in; the client and broker lists need a login of that kind. */
    private Reply refuse(Call c, String role) {
        if (role == null) {
            String domain = c.param("domain");
            if (c.path.equals(Config.GET_TOP_SCHEME_OPEN_DATA) && blank(domain)) return Reply.fail("domain is required");
            if (!blank(domain) && !domain.trim().equalsIgnoreCase(b.domain())) return Reply.fail("Unknown domain " + domain.trim());
            return null;
        }
        if (!c.user.is(role) && !c.user.is("admin")) return Reply.fail("This list is for " + role + " logins");
        return null;
    }

    /** The objective's id in the open lists (role null: objectiveid) or the client and broker lists (its loggedInId, where it has one). */
    private static String objectiveId(JSONObject objective, String role) {
        return role == null || objective.optString("loggedInId").isEmpty() ? objective.optString("objectiveid") : objective.optString("loggedInId");
    }

    /** The objective that the lists of this role name by {@code id}, or null. */
    private JSONObject objective(String id, String role) {
        JSONArray all = b.data.optJSONArray("objectives");
        for (int i = 0; all != null && i < all.length(); i++) if (objectiveId(all.optJSONObject(i), role).equals(id.trim())) return all.optJSONObject(i);
        return null;
    }

    private List<JSONObject> rank(String orderBy, boolean desc, String nameLike, String objectiveid, String fundid,
                                  boolean nse, boolean bse, boolean mfu, String role) {
        String like = nameLike == null ? "" : nameLike.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject s : schemes.values()) {
            if (!like.isEmpty() && !s.optString("schemeName").toLowerCase(Locale.ROOT).contains(like)) continue;
            if (!blank(objectiveid) && !s.optString("objectiveid").equals(objectiveid.trim())) continue;
            if (!blank(fundid) && !s.optString("fundid").equals(fundid.trim())) continue;
            if ((nse && s.optString("nseCode").isEmpty()) || (bse && s.optString("bseCode").isEmpty()) || (mfu && s.optString("mfuCode").isEmpty())) continue;
            hits.add(row(s, role));
        }
        Comparator<JSONObject> byReturn = Comparator.comparingDouble(r -> r.optDouble(orderBy, Double.NEGATIVE_INFINITY));
        hits.sort((desc ? byReturn.reversed() : byReturn).thenComparing(r -> r.optString("schemeName")));
        return hits;
    }

    /** A ranking row: the scheme, its group (the scheme without its option), fund, category (its id in the lists of the role), lumpsum minimum (purchases.json) and every period's return. */
    private JSONObject row(JSONObject s, String role) {
        String id = s.optString("schemeId");
        JSONObject fund = Backend.find(b.data.optJSONArray("funds"), "fundid", s.optString("fundid"));
        JSONObject objective = Backend.find(b.data.optJSONArray("objectives"), "objectiveid", s.optString("objectiveid"));
        String name = s.optString("schemeName");
        JSONObject r = obj("schemeId", id, "schemeName", name, "schemeGroupId", id,
                "schemeGroupName", name.contains(" - ") ? name.substring(0, name.lastIndexOf(" - ")) : name,
                "fundid", s.optString("fundid"), "fundName", fund == null ? "" : fund.optString("fundName"),
                "objectiveid", objective == null ? s.optString("objectiveid") : objectiveId(objective, role), "objective", objective == null ? "" : objective.optString("objective"),
                "nav", s.optDouble("nav"), "navDate", s.optString("navDate"),
                "nseCode", s.optString("nseCode"), "bseCode", s.optString("bseCode"), "mfuCode", s.optString("mfuCode"));
        Purchases purchases = Purchases.of(b);
        JSONObject terms = purchases == null ? null : purchases.terms(id);
        double min = terms == null ? Double.NaN : terms.optDouble("lumpsumMin");
        try { r.put("lumpsumMinAmount", Double.isNaN(min) ? "" : min == Math.rint(min) ? String.valueOf((long) min) : String.valueOf(min)); } catch (JSONException e) { throw new IllegalStateException(e); }
        JSONObject returns = Navs.of(b, id).returns();
        for (String key : Navs.KEYS) try { r.put(key, returns.opt(key)); } catch (JSONException e) { throw new IllegalStateException(e); }
        return r;
    }

    private static boolean isKey(String orderBy) {
        for (String k : Navs.KEYS) if (k.equals(orderBy)) return true;
        return false;
    }

    private List<JSONObject> sorted(String list, String key, String orderByDesc) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = b.data.optJSONArray(list);
        for (int i = 0; all != null && i < all.length(); i++) rows.add(all.optJSONObject(i));
        rows.sort(Comparator.comparing(r -> r.optString(key), String.CASE_INSENSITIVE_ORDER));
        if ("true".equalsIgnoreCase(orderByDesc)) Collections.reverse(rows);
        return rows;
    }
}
