/*
 * Volley string request that adds a fixed User-Agent and the session cookie of
 * FactNewNseTransactionActivity to a request whose method, URL and callbacks come from the caller.
 */
package lorvabex.common.factsheet.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * Same headers as the bank list request.
 */
class GetInvestmentTypeStringRequest(private val activity: FactNewNseTransactionActivity, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(method, url, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["User-Agent"] = "MintApp"
        // With serverToken abc and serverTokenID 7 this yields connect.sid=abc; c_ux=7, two
        // cookies in one header.
        headers["cookie"]= "connect.sid="+activity.mSession!!.serverToken +"; c_ux="+activity.mSession!!.serverTokenID
        return headers
    }
}
