package lorvabex.common.onboarding.transaction

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

/**
 * The url and objectMain arguments are unused by the request itself; only url1 is sent. url stays a
 * plain parameter: as a property its getter would clash with Request.getUrl().
 */
class CallPurchaseNseApiJsonObjectRequest(
    val activity: OnBoardNewNseTransactionActivity,
    url: String, val objectMain: JSONObject, method: Int, url1: String,
    jsonRequest: JSONObject?, listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) :
    JsonObjectRequest(method, url1, jsonRequest, listener, errorListener) {

    /**
     * Authenticates via session cookies; throws if the activity's mSession is null when Volley
     * builds headers.
     */
    override fun getHeaders(): Map<String, String> {
        val params = HashMap<String, String>()
        params["User-Agent"] = "MintApp"
        params["cookie"] =
            "connect.sid=${activity.mSession!!.serverToken}; c_ux=${activity.mSession!!.serverTokenID}"

        return params
    }
}
