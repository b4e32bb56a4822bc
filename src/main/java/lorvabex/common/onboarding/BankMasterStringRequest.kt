/*
 * Puts a fixed User-Agent and the fragment's session cookie on a Volley string request; the
 * listener gets the raw response text.
 */
package lorvabex.common.onboarding

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class BankMasterStringRequest(
    private val fragment: BankDetailFragment,
    private val url: String, method: Int,
    endpoint: String, listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) :
    StringRequest(method, endpoint, listener, errorListener) {

    /**
     * Each call returns a new map built from the fragment's session as it stands at send time; a
     * null session throws.
     */
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + fragment.mSession!!.serverToken + "; c_ux=" + fragment.mSession!!.serverTokenID
        return headers
    }


}
