/*
 * Volley string request that replaces the default headers with a User-Agent and a session cookie
 * taken from the activity.
 */
package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * String request for the folio list; headers come only from the activity's session.
 */
class FolioListStringRequest(
    private val activity: NfoNseTransactionActivity,
    method: Int, endpoint: String, listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) :
    StringRequest(method, endpoint, listener, errorListener) {

    /**
     * Volley calls this when it dispatches the request, so tokens changed after construction are
     * still used; the !! on mSession throws if the session is null by then.
     */
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
        return headers
    }
}
