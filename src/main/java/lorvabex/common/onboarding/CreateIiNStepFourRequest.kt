/*
 * Sends jsonRequest as the JSON body to requestUrl with the given HTTP method and hands the parsed
 * JSONObject reply to listener, or the error to errorListener. The class only adds the session
 * headers, read from activity when Volley builds the request.
 */
package lorvabex.common.onboarding

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class CreateIiNStepFourRequest(
    private val activity: OnBoardingActivity,
    private val url: String,
    private val jsonObject: JSONObject,
    private val mBankJson: JSONObject,
    method: Int, requestUrl: String,
    jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(
    method,
    requestUrl,
    jsonRequest,
    listener,
    errorListener
) {

    /**
     * Cookie example: token abc and id 7 give "connect.sid=abc; c_ux=7". A null mSession throws
     * here.
     */
    override fun getHeaders(
    ): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" +
                activity.mSession!!.serverTokenID
        return headers
    }

}
