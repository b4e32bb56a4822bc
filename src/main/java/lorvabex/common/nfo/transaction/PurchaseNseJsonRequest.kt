/*
 * Sends JSON through Volley's JsonObjectRequest with the optional body as given, adding the same
 * User-Agent and session cookie headers as the string requests in this package.
 */
package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

class PurchaseNseJsonRequest(
    private val activity: NfoNseTransactionActivity,
    private val url: String?, private val objectMain: JSONObject,
    method: Int, endpoint: String, body: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener?
) :
    JsonObjectRequest(method, endpoint, body, listener, errorListener) {

    /**
     * The listener receives the parsed JSONObject; headers are built on each call, and mSession
     * must be non-null at that moment or the !! throws.
     */
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
        return headers
    }


}
