/*
 * JsonObjectRequest that posts requestBody and returns a JSONObject to its listener. It also sends
 * a session cookie built from the owning TopSchemeNewNseTransaction.
 */
package lorvabex.common.topscheme.transaction

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class PurchaseNseJsonRequest(
    private val transaction: TopSchemeNewNseTransaction,
    private val url: String,
    private val objectMain: JSONObject?,
    method: Int,
    requestUrl: String,
    requestBody: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(method, requestUrl, requestBody, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // The cookie is rebuilt each time Volley asks for headers. mSession must be non-null then,
        // or the !! throws before any network call.
        headers["cookie"] =
            "connect.sid=" + transaction.mSession!!.serverToken + "; c_ux=" + transaction.mSession!!.serverTokenID
        return headers
    }
}
