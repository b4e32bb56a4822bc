/*
 * Sends a Volley string request whose headers carry a fixed User-Agent and a cookie built from the
 * activity's current session tokens.
 */
package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * String request for the bank list; each request builds a fresh header map.
 */
class BankListStringRequest(
    private val activity: NfoNseTransactionActivity,
    method: Int, endpoint: String, listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) :
    StringRequest(method, endpoint, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // mSession must be non-null when Volley sends the request; a token "abc" and ID "7" give
        // "connect.sid=abc; c_ux=7".
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
        return headers
    }
}
