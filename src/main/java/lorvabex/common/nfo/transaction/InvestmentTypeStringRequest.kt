/*
 * Issues a Volley string request and supplies its own header map, so the server sees the app's
 * User-Agent and the activity's session cookie.
 */
package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * String request for investment types; adds a session cookie header.
 */
class InvestmentTypeStringRequest(
    private val activity: NfoNseTransactionActivity,
    method: Int,
    endpoint: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) : StringRequest(method, endpoint, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // Both cookie values are joined by "; " into one header; each call reads activity.mSession
        // again and fails with NullPointerException if it is null.
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
        return headers
    }
}
