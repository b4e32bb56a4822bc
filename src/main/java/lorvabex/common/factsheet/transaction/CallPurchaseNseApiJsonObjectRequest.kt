/*
 * Builds a Volley JSON-object request to url2, with jsonRequest as its body, whose headers carry a
 * fixed User-Agent and a cookie built from the session held by FactNewNseTransactionActivity.
 */
package lorvabex.common.factsheet.transaction

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

class CallPurchaseNseApiJsonObjectRequest(private val activity: FactNewNseTransactionActivity, private val url: String,private val objectMain:JSONObject, method: Int, url2: String, jsonRequest: JSONObject, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) :
    JsonObjectRequest(method, url2, jsonRequest, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["User-Agent"] = "MintApp"
        // Both session fields are read with !!, so a null mSession throws here; with serverToken
        // abc and serverTokenID 7 the cookie is connect.sid=abc; c_ux=7.
        headers["cookie"]= "connect.sid="+activity.mSession!!.serverToken +"; c_ux="+activity.mSession!!.serverTokenID

        return headers
    }
}
