package backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request: method, path, parameters from the query string, a form body (Volley getParams) or a JSON body,
 * the cookies, and the session user. Query values may be raw JSON, percent-encoded or not.
 */
final class Call {
    final String method;
    final String path;
    final Map<String, String> query;
    final Map<String, String> form = new LinkedHashMap<>();
    /** The body when it is a JSON object, else null. */
    JSONObject json;
    final Map<String, String> cookies = new LinkedHashMap<>();
    /** The session's user (null when the request has no valid session). */
    User user;
    /** The raw body and its Content-Type (for multipart/form-data uploads). */
    final byte[] body;
    final String type;

    Call(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        query = pairs(raw == null ? "" : Tls.unmask(raw));
        try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String kind = type.toLowerCase();
        if (kind.contains("x-www-form-urlencoded")) {
            form.putAll(pairs(new String(body, StandardCharsets.ISO_8859_1)));
        } else if (body.length > 0 && (kind.contains("json") || new String(body, StandardCharsets.UTF_8).trim().startsWith("{"))) {
            try {
                json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) { throw Reply.http(400, "Invalid JSON body"); }
        }
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) for (String h : cookieHeaders) for (String c : h.split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
        }
    }

    /** A parameter from the form body, the JSON body or the query string; null when absent. */
    String param(String name) {
        if (form.containsKey(name)) return form.get(name);
        if (json != null && json.has(name) && !json.isNull(name)) return json.opt(name).toString();
        return query.get(name);
    }

    /** A parameter whose value is a JSON object (e.g. selectedUser); null when absent, HTTP 400 when not JSON. */
    JSONObject jsonParam(String name) {
        if (json != null && json.optJSONObject(name) != null) return json.optJSONObject(name);
        String v = param(name);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return new JSONObject(v);
        } catch (JSONException e) { throw Reply.http(400, "Invalid " + name + ": " + v); }
    }

    private static Map<String, String> pairs(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            m.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return m;
    }

    /** Percent- and plus-decoding of text whose chars are the raw bytes (Latin-1); the bytes are UTF-8. */
    private static String decode(String s) {
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
        for (int i = 0; i < in.length; i++) {
            int c = in[i];
            if (c == '+') c = ' ';
            else if (c == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                c = Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16);
                i += 2;
            }
            out.write(c);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
