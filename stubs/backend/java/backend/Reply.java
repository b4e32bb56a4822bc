package backend;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/** An answer of the stand-in: HTTP code, content type, body and Set-Cookie values. */
final class Reply {
    final int code;
    final String type;
    final String body;
    final List<String> cookies = new ArrayList<>();

    private Reply(int code, String type, String body) { this.code = code; this.type = type; this.body = body; }

    static Reply json(int code, JSONObject body) { return new Reply(code, "application/json; charset=utf-8", body.toString()); }

    /** Any content type; the body's chars are written as UTF-8 (ASCII for a PDF of the stand-in's own). */
    static Reply of(int code, String type, String body) { return new Reply(code, type, body); }

    static Reply html(int code, String body) { return new Reply(code, "text/html; charset=utf-8", body); }

    /** The app's envelope {status: 0, message, result}. */
    static Reply ok(Object result, String message) { return json(200, obj("status", 0, "message", message, "result", result)); }

    static Reply ok(Object result) { return ok(result, ""); }

    /** A refusal the callers show from {@code message}: HTTP 200 {status: -1, message}. */
    static Reply fail(String message) { return json(200, obj("status", -1, "message", message)); }

    /** An HTTP error with the JSON body the callers read from error.networkResponse.data: {error}. */
    static Reply error(int code, String message) { return json(code, obj("error", message)); }

    /** A JSON object from key, value, key, value... (org.json's put throws a checked exception on Android). */
    static JSONObject obj(Object... kv) { return put(new JSONObject(), kv); }

    /** Puts key, value, key, value... into o. */
    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) { throw new IllegalArgumentException(e); }
        return o;
    }

    /** Thrown by an endpoint to answer at once with {@link #reply}. */
    static final class Problem extends RuntimeException {
        final Reply reply;
        Problem(Reply reply) { super(reply.body, null, false, false); this.reply = reply; }
    }

    static Problem http(int code, String message) { return new Problem(error(code, message)); }
}
