/*
 * Volley string request that sends a cookie assembled from the activity's session token and token
 * ID at send time.
 */
package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * String request for mandates; headers hold only User-Agent and the session cookie.
 */
class MandateListStringRequest(
    private val activity: NfoNseTransactionActivity,
    method: Int, endpoint: String, listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) :
    StringRequest(method, endpoint, listener, errorListener) {

    /**
     * The returned map is the whole header set for the request; an activity with no session makes
     * the !! fail when Volley asks for headers.
     */
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
        return headers
    }


}
