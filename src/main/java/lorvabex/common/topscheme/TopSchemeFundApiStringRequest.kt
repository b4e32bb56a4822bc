/*
 * Volley string request for fund calls that sends a fixed User-Agent plus a cookie holding the
 * activity's session token and token ID. The constructor only passes method, URL and listeners to
 * StringRequest; the session is read later, inside getHeaders.
 */
package lorvabex.common.topscheme

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class TopSchemeFundApiStringRequest(private val activity: TopSchemeActivity,
                                             method: Int, urlString: String,
                                             listener: Response.Listener<String>,
                                             errorListener: Response.ErrorListener)
    : StringRequest(method, urlString, listener, errorListener) {

    @Throws(AuthFailureError::class)
    public override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // A fresh map is made on each call, so a changed session is picked up; a null mSession
        // throws here.
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
        return headers
    }
}
