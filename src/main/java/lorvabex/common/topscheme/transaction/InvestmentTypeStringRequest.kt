/*
 * StringRequest whose headers carry a user agent and a session cookie built from the owning
 * TopSchemeNewNseTransaction. Nothing else is overridden.
 */
package lorvabex.common.topscheme.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class InvestmentTypeStringRequest(
    private val transaction: TopSchemeNewNseTransaction,
    method: Int,
    requestUrl: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, requestUrl, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // Cookie joins two session values as connect.sid and c_ux. A null mSession throws here, on
        // Volley's dispatch thread.
        headers["cookie"] =
            "connect.sid=" + transaction.mSession!!.serverToken + "; c_ux=" + transaction.mSession!!.serverTokenID
        return headers
    }
}
