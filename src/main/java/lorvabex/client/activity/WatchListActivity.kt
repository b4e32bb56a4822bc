/*
 * Shows a watch list of JSON rows fetched with one Volley GET and lets the user reorder them.
 * onCreate sets up the header and the RecyclerView, then callWatchListApi builds the URL from
 * either the broker's selected client or the session's uid and levelNo, and sends it with session
 * cookies. On success the raw body is stored in AppApplication.sWatchList, and setUpWatchListData
 * parses it from there into the shared list and hands that to the adapter. The name and return
 * buttons re-sort the same list in place, and mSchemeCount and mReturn flip the sort direction on
 * each click. Failures show the no-data panel with a timeout, offline or server message, and
 * onDestroy cancels any pending requests.
 */
package lorvabex.client.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.client.adapter.WatchListAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Collections
import java.util.Comparator

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_watch_list.*

import org.json.JSONException
import org.json.JSONObject

class WatchListActivity : AppCompatActivity() {
    private lateinit var appSession: AppSession
    /**
     * Direction for the name button: 0 means the next click sorts A to Z, and 1 means Z to A.
     * setSchemeData flips it.
     */
    private var mSchemeCount = 0
    /**
     * Direction for the return button: 0 means the next click sorts lowest change first, and 1
     * means highest first. setUpReturnData flips it.
     */
    private var mReturn = 0
    private var mWatchListAdapter: WatchListAdapter? = null
    /**
     * Rows currently shown. Each fetch replaces it with a new list, setUpWatchListData fills it,
     * and the header buttons sort it in place.
     */
    var list = ArrayList<JSONObject>()
    var mRequestCount = 0
    /**
     * Created on the first fetch and reused after that, so onDestroy has one queue to cancel.
     */
    private var requestQueue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_list)
        // Order matters here: initializer sets the lateinit appSession that callWatchListApi
        // reads. setAdapter must run before the fetch because results go to mWatchListAdapter.
        initializer()
        setAdapter()
        callWatchListApi()
        iv_back_on_board.setOnClickListener { onBackPressed() }
        ll_scheme.setOnClickListener {
            // The comparator reads this argument, not the field. So one whole sort keeps a single
            // direction even though the field is toggled while it runs.
            setSchemeData(mSchemeCount)
        }
        ll_return.setOnClickListener {
            setUpReturnData(mReturn)
        }
    }

    override fun onDestroy() {
        // Volley doesn't deliver cancelled requests to their listeners, so no callback touches
        // this activity's views after it is destroyed.
        requestQueue?.cancelAll(RequestQueue.RequestFilter { true })
        requestQueue?.stop()
        super.onDestroy()
    }

    private fun setAdapter() {
        rv_watch_list.setHasFixedSize(true)
        rv_watch_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_watch_list.addItemDecoration(DividerItemDecoration(this, LinearLayout.VERTICAL))
        // Starts empty and is filled later through updateList.
        mWatchListAdapter = WatchListAdapter(this, ArrayList())
        rv_watch_list.adapter = mWatchListAdapter
    }

    private fun initializer() {
        appSession = AppSession(this)
        tv_toolbar_title.text = getString(R.string.toolbar_title_watch_list)
        // Only broker logins show the selected client's name from the shared client JSON. Every
        // other case shows the session's person name.
        if (appSession.hasLoging) {
            if (appSession.loginType == "broker") {
                val clientName = AppApplication.mJsonObjectClient.optString("name")
                tv_client_name.text = clientName
            } else {
                tv_client_name.text = appSession.personName
            }
        } else {
            tv_client_name.text = appSession.personName
        }
    }

    private fun displayConnectionTimeOut() {
        content_no_data.visibility = View.VISIBLE
        iv_error_image.setImageResource(R.drawable.bg_connection_timeout)
        tv_error_message.setText(R.string.error_connection_timeout)
    }

    /**
     * Shows Volley's own message, not the response body. The body's "error" field is shown
     * separately as a snackbar.
     */
    private fun displayServerErrorMessage(error: VolleyError) {
        content_no_data.visibility = View.VISIBLE
        iv_error_image.setImageResource(R.drawable.bg_no_data_found)
        tv_error_message.text = error.localizedMessage
    }

    private fun displayServerMessage(volley: String) {
        content_no_data.visibility = View.VISIBLE
        iv_error_image.setImageResource(R.drawable.bg_no_data_found)
        tv_error_message.text = volley
    }

    private fun displayNoInternetMessage() {
        content_no_data.visibility = View.VISIBLE
        iv_error_image.setImageResource(R.drawable.bg_no_interent)
        tv_error_message.setText(R.string.no_internet)
    }

    private fun callWatchListApi() {
        shimmer_view_container_watch.startShimmerAnimation()
        shimmer_view_container_watch.visibility = View.VISIBLE
        content_no_data.visibility = View.GONE
        // A new list, so a refetch doesn't add rows to the previous ones.
        list = ArrayList()
        var getWatchListUrl = ""
        try {
            val jsonsObject = JSONObject()
            var uid = ""
            var nodeLevel = ""
            // Same broker/session split as initializer: a broker requests the chosen client's
            // list, and anyone else requests their own.
            if (appSession.hasLoging && appSession.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                nodeLevel = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = appSession.uid
                nodeLevel = appSession.levelNo
            }
            jsonsObject.put("uid", uid)
            jsonsObject.put("levelNo", nodeLevel)
            val params = JSONObject()
            params.put("componentName", "investOnline")
            // For uid "42" and levelNo "3" the query becomes
            // selectedUser={"uid":"42","levelNo":"3"}&orderBy=name.
            getWatchListUrl =
                "https://" + appSession.getUserBrokerDomain() + appSession.hostingPath + Config.GET_WATCH_LIST_API + "?selectedUser=" + jsonsObject.toString() + "&orderBy=name"
            // Decoding turns any %XX sequence back into its character and turns '+' into a space.
            getWatchListUrl = URLDecoder.decode(getWatchListUrl, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            shimmer_view_container_watch.stopShimmerAnimation()
            shimmer_view_container_watch.visibility = View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
            shimmer_view_container_watch.stopShimmerAnimation()
            shimmer_view_container_watch.visibility = View.GONE
        }

        val otherAddRequest: StringRequest = object : StringRequest(Request.Method.GET, getWatchListUrl,
            Response.Listener { response ->
                shimmer_view_container_watch.stopShimmerAnimation()
                shimmer_view_container_watch.visibility = View.GONE
                mRequestCount = 0
                var j: JSONObject? = null
                try {
                    j = JSONObject(response)
                    // The raw body is kept in AppApplication, and setUpWatchListData reads it from
                    // there rather than from this callback.
                    AppApplication.sWatchList = response.toString()
                    // Only status 0 fills the list. Any other status leaves the list empty and the
                    // panel hidden, with the shimmer already stopped.
                    if (j.optInt("status") == 0) {
                        setUpWatchListData()
                    }
                } catch (throwable: Exception) {
                    throwable.printStackTrace()
                    displayServerMessage("Something went wrong")
                }
            },
            Response.ErrorListener { error ->
                shimmer_view_container_watch.stopShimmerAnimation()
                shimmer_view_container_watch.visibility = View.GONE
                // The server answered with a body, so the panel shows Volley's message. The body
                // is then parsed as JSON to show its "error" field in a snackbar, and a body that
                // isn't JSON is only logged.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val volley = VolleyError(String(error.networkResponse.data, Charsets.UTF_8))
                    content_no_data.visibility = View.VISIBLE
                    displayServerErrorMessage(error)
                    try {
                        val errorObj = JSONObject(volley.message.toString())
                        UtilityKotlin.onSnackFailure(rv_watch_list, errorObj.optString("error"), this);
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }
                } else if (error is TimeoutError) {
                    displayConnectionTimeOut()
                } else if (error is NoConnectionError) {
                    displayNoInternetMessage()
                } else {
                    error.localizedMessage
                }
            }) {

            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                // The session cookie is built from the stored tokens. An expired session comes
                // back as 401, which the retry policy below handles.
                headers["cookie"] = "connect.sid=" + appSession.serverToken + "; c_ux=" + appSession.serverTokenID
                return headers
            }
        }

        otherAddRequest.retryPolicy = object : RetryPolicy {

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 shows the session-expired dialog. runOnUiThread is needed because Volley
                // calls retry on its network thread.
                if (error.networkResponse?.statusCode == 401)
                    runOnUiThread {
                        (application as AppApplication).showCommonDailog(
                            this@WatchListActivity, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                        )
                    }
                // Rethrowing ends the attempts, so every failure, 401 included, goes straight to
                // the ErrorListener without a retry.
                throw error
            }

            override fun getCurrentTimeout(): Int {
                // Timeout per attempt in milliseconds, which is 50 seconds.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        val requestQueue = this.requestQueue ?: Volley.newRequestQueue(this).also { this.requestQueue = it }
        requestQueue.add(otherAddRequest)
    }

    private fun setUpWatchListData() {
        try {
            try {
                val otherComponentScheduleData = JSONObject(AppApplication.sWatchList)
                // Reads a body shaped like {"status":0,"result":[...]}.
                if (otherComponentScheduleData.optInt("status") == 0) {
                    val arrayData = otherComponentScheduleData.optJSONArray("result")
                    // optJSONArray returns null when "result" is absent. length() then throws, the
                    // catch below logs it, and the empty list leads to "Something went wrong".
                    val sizeOfTr = arrayData.length()
                    for (i in 0 until sizeOfTr) {
                        val jsonObject = arrayData.optJSONObject(i)
                        list.add(jsonObject)
                    }

                    // Highest change percent first
                    list.sortWith(Comparator { obj1, obj2 ->
                        var valA = 0.0
                        var valB = 0.0
                        try {
                            // A missing key makes get throw JSONException, leaving the unread
                            // values at 0.0. For "2.5" against -1, 2.5 sorts first. A non-numeric
                            // string throws NumberFormatException, which skips this catch and
                            // lands in the one below.
                            valA = obj1.get("changePercent").toString().toDouble()
                            valB = obj2.get("changePercent").toString().toDouble()
                        } catch (e: JSONException) {
                        }
                        (valB).compareTo(valA)
                    }
                    )
                } else {
                    displayServerMessage("Something went wrong");
                }

            } catch (throwable: Exception) {
                throwable.printStackTrace()
            }
        } catch (exception: Throwable) {
            // Only Throwables that aren't Exceptions reach here, because the inner catch takes the
            // rest. Whatever rows were built are shown, and then the error is rethrown.
            if (list.size > 0) {
                mWatchListAdapter?.updateList(list)
                content_no_data.visibility = View.GONE
            } else {
                mWatchListAdapter?.updateList(ArrayList<JSONObject>())
                content_no_data.visibility = View.VISIBLE
                displayServerMessage("Something went wrong");
            }
            throw exception
        }
        // For example, three parsed rows go to the adapter and the panel is hidden, while zero
        // rows clear the adapter and show "Something went wrong".
        if (list.size > 0) {
            mWatchListAdapter?.updateList(list)
            content_no_data.visibility = View.GONE
        } else {
            mWatchListAdapter?.updateList(ArrayList<JSONObject>())
            content_no_data.visibility = View.VISIBLE
            displayServerMessage("Something went wrong");
        }
    }

    private fun setSchemeData(mSchemeCount: Int) {
        Collections.sort(list, object : Comparator<JSONObject> {
            override fun compare(obj1: JSONObject, obj2: JSONObject): Int {
                var valA = ""
                var valB = ""
                try {
                    valA = obj1.get("name") as String
                    valB = obj2.get("name") as String
                } catch (e: JSONException) {
                }
                // With argument 0 the sort is ascending by String.compareTo, which is
                // case-sensitive, so "Zeta" sorts before "alpha". The field is set inside compare,
                // so with fewer than two rows it is never flipped.
                if (mSchemeCount == 0) {
                    this@WatchListActivity.mSchemeCount = 1
                    return (valA).compareTo(valB)
                } else {
                    this@WatchListActivity.mSchemeCount = 0
                    return (valB).compareTo(valA)
                }
            }
        })
        // The list was sorted in place, so the same list object is pushed again.
        mWatchListAdapter?.updateList(list)
    }

    private fun setUpReturnData(mReturn: Int) {
        Collections.sort(list, object : Comparator<JSONObject> {
            override fun compare(obj1: JSONObject, obj2: JSONObject): Int {
                var valA = 0.0
                var valB = 0.0
                try {
                    valA = obj1.optString("changePercent").toDoubleOrNull() ?: 0.0
                    valB = obj2.optString("changePercent").toDoubleOrNull() ?: 0.0
                } catch (e: JSONException) {
                }
                // mReturn starts at 0, so the first click puts the lowest change first, the
                // reverse of the order the list had on load.
                if (mReturn == 0) {
                    this@WatchListActivity.mReturn = 1
                    return (valA).compareTo(valB)
                } else {
                    this@WatchListActivity.mReturn = 0
                    return (valB).compareTo(valA)
                }
            }
        })
        mWatchListAdapter?.updateList(list)
    }
}
