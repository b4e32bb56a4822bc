package lorvabex.common.factsheet

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

/**
 * Using this class POST, GET, PUT, PATCH, DELETE String request will be made
 */
internal class FactSheetDataStringRequest(private val activity: FactSheetActivity, private var url:String, method: Int, url1: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
    : StringRequest(method, url1, listener, errorListener) {

/**To set up headers*/

@Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // Both cookie values come from the activity's session; the double-bang throws if the
        // session is null, so the session must be set before this request is queued.
        headers["cookie"] = "connect.sid=" + activity.mSession!!.serverToken + "; c_ux=" + activity.mSession!!.serverTokenID
    return headers
}
}
