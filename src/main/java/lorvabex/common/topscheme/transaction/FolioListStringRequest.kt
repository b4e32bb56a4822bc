/*
 * Volley string request that attaches the session cookie from the owning
 * TopSchemeNewNseTransaction to each send. Response and error handling stay with the listeners
 * passed in.
 */
package lorvabex.common.topscheme.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class FolioListStringRequest(
    private val transaction: TopSchemeNewNseTransaction,
    method: Int,
    requestUrl: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, requestUrl, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // mSession is read lazily at send time, not at construction, so it must be non-null when
        // the request runs.
        headers["cookie"] =
            "connect.sid=" + transaction.mSession!!.serverToken + "; c_ux=" + transaction.mSession!!.serverTokenID

        return headers
    }
}
