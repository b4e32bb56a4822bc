/*
 * A Volley string request sent to url1 whose headers carry a fixed User-Agent and a cookie built
 * from the activity's session token and token ID. The activity's mSession is read with !!, so it
 * must be set when Volley asks for headers.
 */
package lorvabex.common.factsheet

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

internal class FactSheetGraphDataStringRequest(private val activity: FactSheetActivity, private var url:String, method: Int, url1: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
    : StringRequest(method, url1, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID

        return headers
    }

}
