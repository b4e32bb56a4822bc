/*
 * Volley string request sent with a fixed User-Agent and a cookie pairing connect.sid and c_ux
 * with the activity session's tokens; method, url and listeners go unchanged to StringRequest.
 */
package lorvabex.common.onboarding.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * Fund list request carrying the activity's session cookies.
 */
public class FundListStringRequest(val activity: OnBoardNewNseTransactionActivity,
                                   method: Int, url: String, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?) :
    StringRequest(
        method, url, listener, errorListener) {

    /**
     * The tokens are read when the request is sent, not when it is built, so a null mSession then
     * throws.
     */
    override fun getHeaders(): Map<String, String> {
        val params = HashMap<String, String>()
        params["User-Agent"] = "MintApp"
        params["cookie"] =
            "connect.sid=${activity.mSession!!.serverToken}; c_ux=${activity.mSession!!.serverTokenID}"

        return params
    }
}
