/*
 * Volley string request from BankDetailFragment that sends a User-Agent and a session cookie read
 * from that fragment.
 */
package lorvabex.common.onboarding

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class BankDetailStringRequest(
    private val fragment: BankDetailFragment,
    private val url: String, method: Int, endpoint: String,
    listener: Response.Listener<String>, errorListener: Response.ErrorListener?
) :
    StringRequest(method, endpoint, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // fragment.mSession must be non-null when Volley builds headers; token "abc" with ID "7"
        // yields "connect.sid=abc; c_ux=7".
        headers["cookie"] = "connect.sid=" + fragment.mSession!!.serverToken + "; c_ux=" + fragment.mSession!!.serverTokenID
        return headers
    }
}
