package lorvabex.common.onboarding.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import kotlin.jvm.internal.Ref

/**
 * Folio list request carrying the activity's session cookies; url is held but the request uses
 * url1.
 */
public class FolioListStringRequest(val activity: OnBoardNewNseTransactionActivity,
                                    val url: Ref.ObjectRef<String>, method: Int, url1: String, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?) :
    StringRequest(
        method, url1, listener, errorListener) {

    /**
     * Throws NullPointerException if the activity's mSession is still null when headers are built.
     */
    override fun getHeaders(): Map<String, String> {
        val params = HashMap<String, String>()
        params["User-Agent"] = "MintApp"
        params["cookie"] =
            "connect.sid=${activity.mSession!!.serverToken}; c_ux=${activity.mSession!!.serverTokenID}"

        return params
    }
}
