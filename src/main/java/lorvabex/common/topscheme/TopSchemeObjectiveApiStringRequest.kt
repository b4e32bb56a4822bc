/*
 * Volley string request for objective calls: StringRequest handles method, URL and listeners,
 * while getHeaders adds the User-Agent and the connect.sid/c_ux session cookie. The cookie values
 * are read from the activity's session only when Volley builds the request headers.
 */
package lorvabex.common.topscheme

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class TopSchemeObjectiveApiStringRequest(private val activity: TopSchemeActivity,
                                                  method: Int, urlString: String,
                                                  listener: Response.Listener<String>,
                                                  errorListener: Response.ErrorListener)
    : StringRequest(method, urlString, listener, errorListener) {

    @Throws(AuthFailureError::class)
    public override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // Throws NullPointerException if the activity's mSession is still null when Volley builds
        // the headers.
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
        return headers
    }
}
