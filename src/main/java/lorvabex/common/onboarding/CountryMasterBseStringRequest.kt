/*
 * Volley string request owned by FatcaFragment; its only addition is a header map with a
 * User-Agent and a session cookie.
 */
package lorvabex.common.onboarding

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class CountryMasterBseStringRequest(
    private val fragment: FatcaFragment,
    private val url: String, method: Int,
    endpoint: String, listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) :
    StringRequest(method, endpoint, listener, errorListener) {

    /**
     * Volley reads these headers when dispatching, so the fragment's mSession must be set by then
     * or the !! throws NullPointerException.
     */
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + fragment.mSession!!.serverToken + "; c_ux=" + fragment.mSession!!.serverTokenID
        return headers
    }
}
