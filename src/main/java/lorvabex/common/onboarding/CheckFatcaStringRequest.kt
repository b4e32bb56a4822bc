/*
 * Sends a Volley string request to requestUrl with the given method and passes the raw response
 * text to listener or the failure to errorListener. Its one addition is a session cookie taken
 * from activity at the moment Volley asks for headers.
 */
package lorvabex.common.onboarding

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class CheckFatcaStringRequest(
    private val activity: OnBoardingActivity,
    private val url: String,
    private val optString: String,
    private val mNseFatcaCode: String,
    method: Int,
    requestUrl: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(
    method,
    requestUrl,
    listener,
    errorListener
) {

    /**
     * Returns a fresh map, so these two headers replace the base request's defaults. mSession must
     * be non-null by send time, or the !! throws.
     */
    override fun getHeaders(
    ): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
        return headers
    }

}
