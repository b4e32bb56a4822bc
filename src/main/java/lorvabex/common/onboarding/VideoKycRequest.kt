/*
 * Sends jsonRequest to requestUrl using the given method and delivers the parsed JSONObject reply
 * to listener, or the failure to errorListener. It adds the session cookie from activity when
 * Volley asks for headers, so mSession must be set by then.
 */
package lorvabex.common.onboarding

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * Only jsonRequest becomes the body; mResultData and mUrl are kept as private properties.
 */
class VideoKycRequest(
    private val activity: OnBoardingActivity,
    private val url: String,
    private val jsonObject: JSONObject,
    private val mResultData: String,
    private val mUrl: String,
    method: Int,
    requestUrl: String,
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
     * A new map per call replaces the base request's default headers; a null mSession throws.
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
