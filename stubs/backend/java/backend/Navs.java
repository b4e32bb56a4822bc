/*
 * The NAV history of the backend stand-in's schemes: a deterministic daily series (business days, Monday to Friday)
 * per scheme it lists (backend/data.json's and top_schemes.json's), ten years long, ending at the scheme's nav on the latest business day before today
 * (as a live server's history does; the file's nav, prevNav and returns are taken as of that day) and passing exactly
 * through prevNav on the business day before and through the NAVs its 1Year, 3Year and 5Year returns imply
 * (compounded yearly). Between those points the series wanders (a seeded random walk pinned at both ends), so it
 * looks like a fund's NAV. Returns over a period are computed from the series: up to a year as the plain change
 * in per cent, from one year on as the yearly compounded rate (as the data file's 1Year/3Year/5Year are).
 */
package backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;
import java.util.WeakHashMap;
import org.json.JSONObject;

import static backend.Reply.obj;

/** One scheme's NAV history. {@link #of(Backend, String)} gives it for a scheme id the stand-in lists. */
final class Navs {
    /** Periods and the row keys the app reads for them (top schemes, fact sheet). */
    static final String[] PERIODS = {"1D", "1W", "15D", "1M", "3M", "6M", "1Y", "2Y", "3Y", "5Y", "10Y"};
    static final String[] KEYS = {"1Day", "7Day", "15Day", "30Day", "3Month", "6Month", "1Year", "2Year", "3Year", "5Year", "10Year"};
    private static final Map<Backend, Map<String, Navs>> CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    final String schemeId;
    final LocalDate navDate;
    private final TreeMap<LocalDate, Double> series = new TreeMap<>();

    /** The history of a scheme object of data.json (schemeId, nav, prevNav, 1Year, 3Year, 5Year), up to the last business day before today. */
    Navs(JSONObject scheme) {
        schemeId = scheme.optString("schemeId");
        navDate = previous(LocalDate.now());
        double nav = scheme.optDouble("nav"), r1 = scheme.optDouble("1Year") / 100, r3 = scheme.optDouble("3Year") / 100,
                r5 = scheme.optDouble("5Year") / 100;
        // Anchors, newest first: (date, NAV). Before 5 years the 5-year rate goes on.
        LocalDate d1 = navDate.minusYears(1), d3 = navDate.minusYears(3), d5 = navDate.minusYears(5), d10 = navDate.minusYears(10);
        double n5 = nav / Math.pow(1 + r5, 5);
        List<LocalDate> at = new ArrayList<>();
        List<Double> value = new ArrayList<>();
        at.add(navDate); value.add(nav);
        at.add(previous(navDate)); value.add(scheme.optDouble("prevNav", nav));
        at.add(businessDay(d1)); value.add(nav / (1 + r1));
        at.add(businessDay(d3)); value.add(nav / Math.pow(1 + r3, 3));
        at.add(businessDay(d5)); value.add(n5);
        at.add(businessDay(d10)); value.add(n5 / Math.pow(1 + r5, 5));
        double sigma = Math.max(0.0003, Math.min(0.011, (Math.abs(r5) - 0.04) * 0.06));   // daily wander: more for the schemes that grow more
        Random random = new Random(schemeId.hashCode() * 31L + 7);
        for (int k = at.size() - 1; k > 0; k--) segment(at.get(k), value.get(k), at.get(k - 1), value.get(k - 1), sigma, random);
        series.put(navDate, nav);
    }

    static Navs of(Backend b, String schemeId) {
        Map<String, Navs> mine = CACHE.computeIfAbsent(b, k -> Collections.synchronizedMap(new java.util.HashMap<>()));
        return mine.computeIfAbsent(schemeId, id -> {
            JSONObject s = b.scheme(id);
            if (s == null) throw new IllegalArgumentException("no scheme " + id);
            return new Navs(s);
        });
    }

    /** The whole series, oldest first (date → NAV). */
    NavigableMap<LocalDate, Double> series() { return Collections.unmodifiableNavigableMap(series); }

    /** The NAVs from {@code from} to {@code to} (both included; null: open end), oldest first. */
    NavigableMap<LocalDate, Double> series(LocalDate from, LocalDate to) {
        LocalDate lo = from == null ? series.firstKey() : from, hi = to == null ? series.lastKey() : to;
        if (hi.isBefore(lo)) return Collections.emptyNavigableMap();
        return Collections.unmodifiableNavigableMap(series.subMap(lo, true, hi, true));
    }

    /** The NAV on that day or the last business day before it; NaN before the history starts. */
    double nav(LocalDate on) {
        Map.Entry<LocalDate, Double> e = series.floorEntry(on);
        return e == null ? Double.NaN : e.getValue();
    }

    double nav() { return series.get(navDate); }

    /** The start of a period (1D, 1W, 15D, 1M, 3M, 6M, 1Y, 2Y, 3Y, 5Y, 10Y, or a row key like 1Year) before the NAV date. */
    LocalDate start(String period) {
        String p = period(period);
        if (p.equals("1D")) return previous(navDate);
        int n = Integer.parseInt(p.substring(0, p.length() - 1));
        switch (p.charAt(p.length() - 1)) {
            case 'D': return navDate.minusDays(n);
            case 'W': return navDate.minusWeeks(n);
            case 'M': return navDate.minusMonths(n);
            default: return navDate.minusYears(n);
        }
    }

    /** The return over a period in per cent, 2 decimals: plain change up to a year, yearly compounded from 1Y on; NaN when the history is shorter. */
    double returnOver(String period) {
        String p = period(period);
        double then = nav(start(p)), now = nav();
        if (Double.isNaN(then)) return Double.NaN;
        double r = p.endsWith("Y") ? Math.pow(now / then, 1.0 / Integer.parseInt(p.substring(0, p.length() - 1))) - 1 : now / then - 1;
        return Math.round(r * 10000) / 100.0;
    }

    /** Every period's return under its row key (1Day, 7Day, 15Day, 30Day, 3Month, 6Month, 1Year, 2Year, 3Year, 5Year, 10Year). */
    JSONObject returns() {
        JSONObject o = obj();
        for (int i = 0; i < PERIODS.length; i++) {
            double r = returnOver(PERIODS[i]);
            try { o.put(KEYS[i], Double.isNaN(r) ? JSONObject.NULL : r); } catch (org.json.JSONException e) { throw new IllegalStateException(e); }
        }
        return o;
    }

    /** Calendar-year returns in per cent (last NAV of the year against the year before's), oldest year first; the NAV date's year to date. */
    List<double[]> calendarReturns() {
        List<double[]> r = new ArrayList<>();
        for (int y = series.firstKey().getYear() + 1; y <= navDate.getYear(); y++) {
            double then = nav(LocalDate.of(y - 1, 12, 31)), now = nav(LocalDate.of(y, 12, 31));
            r.add(new double[] {y, Math.round((now / then - 1) * 10000) / 100.0});
        }
        return r;
    }

    /** A period code from a code or a row key ("1Year" → "1Y", "30Day" → "1M", "7Day" → "1W"). */
    static String period(String period) {
        for (int i = 0; i < KEYS.length; i++) if (KEYS[i].equalsIgnoreCase(period) || PERIODS[i].equalsIgnoreCase(period)) return PERIODS[i];
        throw new IllegalArgumentException("Unknown period " + period);
    }

    /** Business days after {@code from} up to {@code to}: log-linear from one NAV to the other plus a pinned random walk. */
    private void segment(LocalDate from, double navFrom, LocalDate to, double navTo, double sigma, Random random) {
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) if (businessDay(d).equals(d)) days.add(d);
        int n = days.size() - 1;
        double[] walk = new double[n + 1];
        for (int k = 1; k <= n; k++) walk[k] = walk[k - 1] + random.nextGaussian() * sigma;
        double a = Math.log(navFrom), z = Math.log(navTo);
        for (int k = 0; k <= n; k++) {
            double f = n == 0 ? 1 : (double) k / n;
            double v = Math.exp(a + (z - a) * f + walk[k] - f * walk[n]);
            series.put(days.get(k), Math.round(v * 10000) / 10000.0);
        }
        series.put(from, Math.round(navFrom * 10000) / 10000.0);
        series.put(to, Math.round(navTo * 10000) / 10000.0);
    }

    /** The day itself, or the Friday before when it falls on a weekend. */
    static LocalDate businessDay(LocalDate d) {
        if (d.getDayOfWeek() == DayOfWeek.SATURDAY) return d.minusDays(1);
        if (d.getDayOfWeek() == DayOfWeek.SUNDAY) return d.minusDays(2);
        return d;
    }

    private static LocalDate previous(LocalDate d) { return businessDay(d.minusDays(1)); }
}
