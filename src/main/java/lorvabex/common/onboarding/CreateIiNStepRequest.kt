/*
 * Wraps a Volley JSON request that sends jsonRequest to requestUrl and reports the JSONObject
 * reply or the error through the two listeners. It adds a session cookie from activity when
 * headers are requested, so the session must exist by the time the request runs.
 */
package lorvabex.common.onboarding

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * Only jsonRequest becomes the body; the other constructor values are held as private properties.
 */
class CreateIiNStepRequest(
    private val activity: OnBoardingActivity,
    private val url: String,
    private val jsonObject: JSONObject,
    private val mKycStatus: String,
    private val mInvestorName: String,
    private val mEmail: String,
    private val mMob: String,
    private val mPan: String,
    private val mDob: String,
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
     * A new map per call replaces the base request's default headers. The content type still comes
     * from the JSON request's own body type.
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
