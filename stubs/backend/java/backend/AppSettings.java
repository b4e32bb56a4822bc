/*
 * The brokers' app settings of the backend stand-in, written from their one caller, SplashActivity.loadAppInfo
 * (the launcher, and DomainActivity when the user enters a domain): the exchange the broker trades on, the app
 * info that the home, drawer, help and video-KYC screens read, the company name, store link and contact. Each
 * broker's come from data.json's "brokers", by the host of its domain (the stand-in's own is "localhost").
 */
package backend;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import lorvabex.utils.Config;
import org.json.JSONException;
import org.json.JSONObject;

import static backend.Backend.blank;

/** The settings by domain host. {@link #of(Backend)} gives a test this state. */
public final class AppSettings {
    private static final Map<Backend, AppSettings> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<String, JSONObject> brokers = new HashMap<>();

    private AppSettings(Backend b) {
        JSONObject all = b.data.optJSONObject("brokers");
        try {
            for (Iterator<String> hosts = all.keys(); hosts.hasNext(); ) {
                String host = hosts.next();
                brokers.put(host, new JSONObject(all.getJSONObject(host).toString()));
            }
        } catch (JSONException e) { throw new IllegalStateException("data.json brokers: " + e, e); }
    }

    static void install(Backend b) {
        AppSettings s = new AppSettings(b);
        ALL.put(b, s);
        b.on("GET", Config.GET_APP_INFO_API, false, s::settings);
    }

    public static AppSettings of(Backend b) { return ALL.get(b); }

    /** The settings of the broker at this domain ("host" or "host:port"), as the endpoint serves them; null for none. */
    public JSONObject broker(String domain) {
        return brokers.get(domain.trim().toLowerCase(java.util.Locale.ROOT).replaceFirst(":\\d+$", ""));
    }

    /** GET_APP_INFO_API + domain → result {exchange, companyName, playStoreLink, telNumber, userEmail, showXirr, onBoarding, appInfo {...}}. */
    private Reply settings(Call c) {
        String domain = c.param("domain");
        if (blank(domain)) return Reply.fail("domain is required");
        JSONObject s = broker(domain);
        if (s == null) return Reply.fail("No broker at " + domain.trim());
        return Reply.ok(s);
    }
}
