/*
 * Volley string request that adds a User-Agent and a connect.sid/c_ux cookie drawn from the
 * activity's session.
 */
package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * String request for scheme details; headers carry the session cookie.
 */
class SchemeDetailsStringRequest(
    private val activity: NfoNseTransactionActivity,
    method: Int,
    endpoint: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) : StringRequest(method, endpoint, listener, errorListener) {

    /**
     * Volley evaluates this when the request goes out, not in the constructor, so the activity's
     * session must already be set or mSession!! throws.
     */
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
        return headers
    }
}
