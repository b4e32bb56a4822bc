package lorvabex.common.factsheet

import com.android.volley.AuthFailureError
import com.android.volley.Response

import lorvabex.utils.InputStreamVolleyRequest

import java.util.HashMap

/**
 * Using this class POST, GET, PUT, PATCH, DELETE String request will be made
 */
internal class FactSheetPdfRequest(private val activity: FactSheetActivity, private var url:String, method: Int, url1: String, listener: Response.Listener<ByteArray>, errorListener: Response.ErrorListener, params: HashMap<String, String>)
    : InputStreamVolleyRequest(method, url1,listener,errorListener,params) {

/**To set up headers*/

@Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // The headers match the other fact sheet requests, so the PDF download carries the same
        // session cookie as the data calls.
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
    return headers
}
}
