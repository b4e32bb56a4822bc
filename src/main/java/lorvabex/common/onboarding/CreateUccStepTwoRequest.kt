/*
 * Wraps a Volley JSON request that sends jsonRequest to requestUrl and reports the JSONObject
 * reply or the error through the two listeners. Headers carry a session cookie read from activity
 * at send time, so the session must already exist then.
 */
package lorvabex.common.onboarding

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * Only jsonRequest becomes the body; the address strings are kept as private properties.
 */
class CreateUccStepTwoRequest(
    private val activity: OnBoardingActivity,
    private val url: String,
    private val jsonObject: JSONObject,
    private val mAdd1: String,
    private val mAdd2: String,
    private val mPin: String,
    private val mCity: String,
    private val mState: String,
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
     * A fresh map per call replaces the base request's default headers. The content type still
     * comes from the JSON request's own body type.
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
