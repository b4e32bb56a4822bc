package lorvabex.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request for a file download (a PDF form or fact sheet): the listener gets the raw bytes
 * of the response body, and responseHeaders holds the response's headers (e.g.
 * Content-Disposition, Content-Type). Callers subclass it to add their cookie and User-Agent in
 * getHeaders. The body is not cached.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

    private final Object mLock = new Object();
    private Response.Listener<byte[]> mListener;
    private final Map<String, String> mParams;

    /** Headers of the response, set when it arrives. */
    public Map<String, String> responseHeaders;

    /**
     * @param params form parameters sent as the body of a POST or PUT (see getParams); may be null
     */
    public InputStreamVolleyRequest(int method, String mUrl, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, mUrl, errorListener);
        setShouldCache(false);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        responseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        Response.Listener<byte[]> listener;
        synchronized (mLock) {
            listener = mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (mLock) {
            mListener = null;
        }
    }
}
