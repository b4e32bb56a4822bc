/*
 * Volley JSON request that sends the activity's session tokens as cookies. The extra constructor
 * values url, jsonObject, resultData and mUrl are stored, but only activity is read here. The
 * request itself uses requestUrl, body and the listeners.
 */
package lorvabex.common.onboarding

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

class VideoKycBseRequest(private val activity: OnBoardingActivity, private val url: String, private val jsonObject: JSONObject?, private val resultData: String, private val mUrl: String,
                         method: Int, requestUrl: String, body: JSONObject?, listener: Response.Listener<JSONObject>,
                         errorListener: Response.ErrorListener) : JsonObjectRequest(method, requestUrl, body, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
        return headers
    }


}
