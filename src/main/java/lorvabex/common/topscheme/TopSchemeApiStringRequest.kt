/*
 * Volley string request that adds the caller's session as a cookie and a fixed User-Agent; method,
 * URL and both listeners go unchanged to StringRequest. The headers are built when Volley asks for
 * them, so they use the session as it is then.
 */
package lorvabex.common.topscheme

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class TopSchemeApiStringRequest(private val activity: TopSchemeActivity,
                                         method: Int, urlString: String,
                                         listener: Response.Listener<String>,
                                         errorListener: Response.ErrorListener)
    : StringRequest(method, urlString, listener, errorListener) {

    @Throws(AuthFailureError::class)
    public override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // The activity's mSession must be non-null by then, or this throws NullPointerException.
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
        return headers
    }
}
