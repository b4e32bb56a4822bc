/*
 * Sends a Volley string request with a cookie that joins FatcaFragment's session token and token
 * ID.
 */
package lorvabex.common.onboarding

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class CountryMasterStringRequest(
    private val fragment: FatcaFragment,
    private val url: String, method: Int,
    endpoint: String, listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) :
    StringRequest(method, endpoint, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // The two values are separated by "; " inside one cookie header; if either token is null,
        // Kotlin string concatenation writes the text "null" instead of failing.
        headers["cookie"] = "connect.sid=" + fragment.mSession!!.serverToken + "; c_ux=" + fragment.mSession!!.serverTokenID
        return headers
    }
}
