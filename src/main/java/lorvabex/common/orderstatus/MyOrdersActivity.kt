/*
 * Fetches the order history once per creation with a Volley GET and feeds the rows to
 * MyOrdersAdapter, showing tv_no_orders when no row comes back. The query is the JSON text of uid
 * and levelNo appended to the URL. For the login type "broker" those values come from the chosen
 * client, and otherwise from the session. The session cookie from AppSession travels in the
 * request headers, and a 401 raises the session-expired dialog before the error is shown.
 */
package lorvabex.common.orderstatus

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import kotlinx.android.synthetic.main.activity_my_orders.*
import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import org.json.JSONObject

/**
 * The order history, opened from the order result ("My orders"): the orders of the user (of a
 * broker's client chosen in AppApplication.mJsonObjectClient) from Config.GET_ORDER_HISTORY, one row
 * each (MyOrdersAdapter); an empty history, or the server's refusal, shows in tv_no_orders.
 */
class MyOrdersActivity : AppCompatActivity() {

    /**
     * Set in onCreate before the request starts, since both response callbacks write to it.
     */
    private lateinit var mAdapter: MyOrdersAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)
        setTitle(R.string.txt_my_orders)
        mAdapter = MyOrdersAdapter(ArrayList())
        rv_my_orders.layoutManager = LinearLayoutManager(this)
        rv_my_orders.adapter = mAdapter
        // Called last so the adapter and layout manager exist when a response arrives.
        callOrderHistoryApi()
    }

    private fun callOrderHistoryApi() {
        val session = AppSession.getInstance(this)
        val selected = JSONObject()
        // A broker acts for the client picked earlier, so the client's ids are sent instead of the
        // broker's own.
        if (session.loginType == "broker") {
            selected.put("uid", AppApplication.mJsonObjectClient.optString("uid"))
            selected.put("levelNo", AppApplication.mJsonObjectClient.optString("levelNo"))
        } else {
            selected.put("uid", session.uid)
            selected.put("levelNo", session.levelNo)
        }
        // The JSONObject's text is appended as is, e.g. {"uid":"7","levelNo":"2"} after the
        // endpoint path.
        val url = "https://" + session.userBrokerDomain + session.hostingPath + Config.GET_ORDER_HISTORY + selected
        val request = object : StringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                val json = JSONObject(response)
                // A missing "result" or "data" yields null, the loop below runs zero times, and
                // the empty-history message shows.
                val rows = json.optJSONObject("result")?.optJSONArray("data")
                val orders = ArrayList<JSONObject>()
                // The !! is reached only when length is above zero, which means rows is non-null
                // there.
                for (i in 0 until (rows?.length() ?: 0)) orders.add(rows!!.getJSONObject(i))
                mAdapter.updateList(orders)
                // Status 0 gets the stock no-orders text and any other status gets the server's
                // message; either way it is visible only when the list is empty.
                tv_no_orders.text = if (json.optInt("status") == 0) getString(R.string.txt_no_orders) else json.optString("message")
                tv_no_orders.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
            },
            Response.ErrorListener { error ->
                val body = error.networkResponse?.data?.let { String(it, Charsets.UTF_8) }
                // The error body is read as JSON for its "error" text; no body, a non-JSON body or
                // an empty "error" all fall back to the no-internet text.
                tv_no_orders.text = body?.let { runCatching { JSONObject(it).optString("error") }.getOrNull()?.takeIf { e -> e.isNotEmpty() } }
                    ?: getString(R.string.no_internet)
                tv_no_orders.visibility = View.VISIBLE
            }) {
            // The two session tokens ride in one cookie header, as connect.sid and c_ux.
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("User-Agent" to "MintApp",
                "cookie" to "connect.sid=" + session.serverToken + "; c_ux=" + session.serverTokenID)
        }
        // A 50-second timeout with zero retries and a backoff multiplier of 1.
        request.retryPolicy = object : DefaultRetryPolicy(50000, 0, 1f) {
            override fun retry(error: VolleyError) {
                // Throwing from retry ends the request without another try and sends the error to
                // the ErrorListener; a 401 first raises the session-expired dialog.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@MyOrdersActivity, getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
                throw error
            }
        }
        // Goes on the app's shared request queue.
        AppApplication.requestQueue(this).add(request)
    }
}
