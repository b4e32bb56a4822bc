package lorvabex.common.factsheet.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import kotlin.jvm.internal.Ref

/**
 * Same headers as the bank list request; urls is stored but never read, the request goes to url2.
 */
class GetInvestmentTypeStringRequest(private val activity: FactNewNseTransactionActivity, private val urls:Ref.ObjectRef<String>, method: Int, url2: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(method, url2, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["User-Agent"] = "MintApp"
        // Throws if activity.mSession is null; both cookie values come from the session on every
        // call.
        headers["cookie"]= "connect.sid="+activity.mSession!!.serverToken +"; c_ux="+activity.mSession!!.serverTokenID
        return headers
    }
}
