/*
 * Builds a multipart/form-data body by hand and hands the raw NetworkResponse to a listener.
 * getBody writes each text field from getParams, then each file part from getByteData, and ends
 * with the closing delimiter. Every part is opened by "--" and the boundary, and
 * getBodyContentType announces that same boundary so the server can split the parts. The listener
 * is read and cleared under mLock: cancel clears it and deliverResponse reads it, so after cancel
 * nothing is delivered.
 */
package lorvabex.utils.volleyCustom;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * A Volley request that uploads files as multipart/form-data (the signature, cheque and mandate
 * image uploads). Callers subclass it: getParams gives the text fields, getByteData the file
 * parts (field name to DataPart), getHeaders the cookie and User-Agent. The listener receives the
 * whole NetworkResponse, whose data is the server's reply.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";

    /**
     * Fixed once per request object, so getBody and getBodyContentType always use the same value;
     * a multipart boundary must not appear inside any part's bytes.
     */
    private final String mBoundary = "lorvabex-" + System.currentTimeMillis();
    private final Object mLock = new Object();
    /**
     * Not final because cancel sets it to null; it is read or written only inside synchronized
     * (mLock).
     */
    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /** The file parts to send, by form field name; none unless a subclass gives some. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // With null, getBody skips the file section and writes only the text fields and the
        // closing delimiter.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Example with boundary B, one param uid=7 and no files: "--B\r\nContent-Disposition:
        // form-data; name=\"uid\"\r\n\r\n7\r\n--B--\r\n".
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(body, TWO_HYPHENS + mBoundary + LINE_END);
                    writeText(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeText(body, LINE_END);
                    // Values use getParamsEncoding, while headers and delimiters go through
                    // writeText in UTF-8; String.valueOf turns a null value into the text "null".
                    body.write(String.valueOf(entry.getValue()).getBytes(getParamsEncoding()));
                    writeText(body, LINE_END);
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                    DataPart part = entry.getValue();
                    writeText(body, TWO_HYPHENS + mBoundary + LINE_END);
                    writeText(body, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    writeText(body, "Content-Type: " + part.getType() + LINE_END);
                    writeText(body, LINE_END);
                    // A part with null content still gets its headers and an empty body between
                    // the blank line and CRLF.
                    if (part.getContent() != null) {
                        body.write(part.getContent());
                    }
                    writeText(body, LINE_END);
                }
            }
            // The two trailing hyphens mark the last delimiter, so the server knows no part
            // follows.
            writeText(body, TWO_HYPHENS + mBoundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // Volley's getBody may throw only AuthFailureError, so the checked IOException from
            // the stream writes or getBytes is wrapped in it.
            throw new AuthFailureError("Could not build the multipart body", e);
        }
        return body.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The response passes through as is, with its cache entry taken from its headers; any
            // exception there becomes a ParseError for the error listener.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // The listener is copied under the lock and called outside it, so its code never runs
        // while mLock is held.
        Response.Listener<NetworkResponse> listener;
        synchronized (mLock) {
            listener = mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        // Cleared after super.cancel, so a response already on its way to deliverResponse finds
        // null and is dropped.
        super.cancel();
        synchronized (mLock) {
            mListener = null;
        }
    }

    /** One file of the upload: its name, its bytes and its MIME type. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        /** The type is taken from the file name's extension (png, jpg/jpeg, pdf; otherwise binary). */
        public DataPart(String fileName, byte[] content) {
            this(fileName, content, null);
        }

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            // An explicit type wins; a null type falls back to the extension, e.g. "Sign.JPG"
            // lowercases to "sign.jpg" and gives "image/jpeg".
            this.type = type != null ? type : typeOf(fileName);
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }

        private static String typeOf(String fileName) {
            // Locale.ROOT keeps the lowercasing the same on every device locale; a null name
            // becomes "" and so gives application/octet-stream.
            String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
            if (name.endsWith(".png")) {
                return "image/png";
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                return "image/jpeg";
            } else if (name.endsWith(".pdf")) {
                return "application/pdf";
            }
            return "application/octet-stream";
        }
    }
}
