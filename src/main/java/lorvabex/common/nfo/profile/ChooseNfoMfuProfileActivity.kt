/*
 * Shows a list of investor profiles to choose from and opens the transaction screen for the chosen
 * one. Broker logins, unless the client path flag is set, page through a broker profile endpoint,
 * with search and infinite scroll. All other logins load a single list for one investor. Both
 * loaders send GET requests with session cookies through one shared Volley queue and fill the same
 * adapter, and the broker path keeps page number, loading flag and search text in fields shared by
 * the scroll listener, the search listener and the response callbacks.
 */
package lorvabex.common.nfo.profile

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.common.nfo.transaction.NfoMfuTransaction
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_choose_nfo_mfu_profile.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChooseNfoMfuProfileActivity : AppCompatActivity(), ChooseNfoMfuProfileAdapter.OnItemClickListener {
    /**
     * Session used for login type, domain, hosting path and cookie values; it is set in onCreate
     * and the requests read it with !!, so it must be set before any call.
     */
    var mSession: AppSession? = null
    /**
     * Reset to 0 when the client list response arrives.
     */
    var mRequestCount = 0
    private lateinit var mBundle: Bundle
    private lateinit var mInvestProfileAdapter: ChooseNfoMfuProfileAdapter
    /**
     * Set true just before a next page is requested and reset in every broker callback, so
     * scrolling cannot fire a second page request while one is pending.
     */
    private var loading = false
    /**
     * Scratch values filled in each downward scroll and compared to decide whether the bottom of
     * the list is reached.
     */
    private var totalItemCount = 0
    private var visibleItemCount = 0
    private var pastVisiblesItems = 0
    /**
     * Current page of the broker list, starting at 1; failed page requests roll it back by one.
     */
    private var mCurrentPageNo = 1
    /**
     * Total row count reported by the server's totalNoRows in the latest successful broker
     * response.
     */
    private var totalItemOfRows = 0
    private var mProfileList: ArrayList<JSONObject> = ArrayList()
    /**
     * Current search text; empty at start, so the first broker request sends an empty searchFor.
     */
    private var mSearchTopScheme = ""
    private val mBrokerProfileTag = "brokerProfile"
    /**
     * Created on first use and shared by both loaders; onDestroy stops it.
     */
    private val mRequestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_nfo_mfu_profile)
        mSession = AppSession.getInstance(this)

        mBundle = Bundle()
        // The activity must be started with extras, since !! throws otherwise; these extras are
        // forwarded to the next screen in onItemClick.
        val bundle = intent.extras!!
        mBundle = bundle

        iv_back_inv_profile_mfu.setOnClickListener { onBackPressed() }

        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        setNfoNseProfileAdapter(mLayoutManager)

        // Broker logins see every profile with search and paging, except when the app flag says
        // the user came from the client path, which falls back to the single client list.
        if (mSession?.loginType == "broker" && !AppApplication.COMING_FROM_PATH.equals("client", ignoreCase = true)) {
            setRecyclerViewScrollListener(mLayoutManager)
            iv_search_mfu_profile.visibility = View.VISIBLE
            callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
        } else {
            iv_search_mfu_profile.visibility = View.GONE
            callMfuProfileList()
        }

        iv_search_mfu_profile.setOnClickListener {
            // Each tap toggles the search field and the toolbar title in opposite directions.
            sv_top_scheme.visibility = if (sv_top_scheme.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            tv_toolbar_invest_profile_fact_mfu.visibility = if (tv_toolbar_invest_profile_fact_mfu.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            // Listeners are attached again on every tap; setting them replaces the earlier ones.
            searchTopScheme()
        }
    }

    private fun setNfoNseProfileAdapter(mLayoutManager: LinearLayoutManager) {
        rv_nfo_mfu_profile.layoutManager = mLayoutManager
        // The adapter starts empty and gets its rows later through updateList.
        mInvestProfileAdapter = ChooseNfoMfuProfileAdapter(this, ArrayList(), this)
        rv_nfo_mfu_profile.adapter = mInvestProfileAdapter
    }

    private fun searchTopScheme() {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        sv_top_scheme.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // When the field loses focus with no query left, the title comes back and the search field
        // is hidden.
        sv_top_scheme.setOnQueryTextFocusChangeListener { view, b ->
            if (view.hasFocus() || sv_top_scheme.query.isNotEmpty()) {
                tv_toolbar_invest_profile_fact_mfu.visibility = View.GONE
            } else {
                tv_toolbar_invest_profile_fact_mfu.visibility = View.VISIBLE
                sv_top_scheme.visibility = View.GONE
            }
        }
        sv_top_scheme.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true consumes the submit, so searching is driven only by text changes.
            override fun onQueryTextSubmit(s: String): Boolean = true

            override fun onQueryTextChange(s: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_invest_profile_fact_mfu).visibility = View.GONE
                mSearchTopScheme = s.toString()
                // Each keystroke starts again from page 1 with the new text and fires a separate
                // request. Any earlier broker profile request still running is cancelled first.
                mRequestQueue.cancelAll(mBrokerProfileTag)
                mProfileList.clear()
                mCurrentPageNo = 1
                callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, true)
                return true
            }
        })
    }

    private fun setRecyclerViewScrollListener(mLayoutManager: LinearLayoutManager) {
        rv_nfo_mfu_profile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger loading.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()
                    // The bottom is reached when the first visible position plus the visible count
                    // covers all items, e.g. 12 + 8 >= 20.
                    if (!loading && visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        // Pages hold 20 rows, so a next page is asked for only when the item count
                        // is a full multiple matching the current page: with 20 items on page 1,
                        // 20 / 20.0 = 1 matches; with 15 items, 0 does not and paging stops.
                        if (mCurrentPageNo == (totalItemCount / 20.0).toInt()) {
                            loading = true
                            mCurrentPageNo++
                            callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
                        }
                    }
                }
            }
        })
    }

    //call Broker Profile List
    private fun callBseBrokerProfileApi(mSearchTopScheme: String, page: Int, isSearchEnables: Boolean) {
        // Keeps the shared page field in step with the page being requested.
        mCurrentPageNo = page
        // Later pages show the small bottom loader; page 1, including each new search, shows the
        // shimmer over the list instead.
        if (page > 1) {
            cl_loading_nfo.visibility = View.VISIBLE
            load_nfo.smoothToShow()
            shimmer_view_container_nfo_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_nfo_mfu_profile.visibility = View.GONE
        } else {
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()
            shimmer_view_container_nfo_mfu_profile.startShimmerAnimation()
            shimmer_view_container_nfo_mfu_profile.visibility = View.VISIBLE
        }
        val mSearchObject = JSONObject()
        mSearchObject.put("searchFor", mSearchTopScheme)
        val mFilterArray = JSONArray()
        mFilterArray.put(mSearchObject)
        // The filters value is the JSON array text, URL-encoded into the query string. An empty
        // search gives a filter whose searchFor is an empty string. Pages are always requested 20
        // rows at a time, sorted by name in ascending order.
        val mBseUrl = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_MFU_BROKER_PROFILE_API + "filters=" + URLEncoder.encode(mFilterArray.toString(), "utf-8") + "&status=complete" + "&pageSize=20&" +
                "currentPage=" + page + "&orderBy=name&orderByDesc=false"

        val mBseRequest: StringRequest = object : StringRequest(Request.Method.GET, mBseUrl,
                Response.Listener { mResponse ->
                    loading = false
                    shimmer_view_container_nfo_mfu_profile.stopShimmerAnimation()
                    shimmer_view_container_nfo_mfu_profile.visibility = View.GONE
                    cl_loading_nfo.visibility = View.GONE
                    load_nfo.smoothToHide()
                    try {
                        val jsonObj = JSONObject(mResponse)
                        val waitingApproval = totalItemOfRows
                        // Status 0 is success; the total is stored before the rows are handed to
                        // setProfileData.
                        if (jsonObj.optInt("status") == 0) {
                            jsonObj.optJSONObject("result")?.let {
                                totalItemOfRows = it.optInt("totalNoRows")
                                setProfileData(it, isSearchEnables)
                            }
                        } else {
                            // A non-zero status shows the empty state and the server message, and
                            // undoes the page increment so the next scroll asks for the same page
                            // again.
                            no_inv_profile_nfo.visibility = View.VISIBLE
                            loading = false
                            if (page > 1) mCurrentPageNo = page - 1
                            shimmer_view_container_nfo_mfu_profile.stopShimmerAnimation()
                            shimmer_view_container_nfo_mfu_profile.visibility = View.GONE
                            cl_loading_nfo.visibility = View.GONE
                            load_nfo.smoothToHide()
                            UtilityKotlin.onSnackFailure(rv_nfo_mfu_profile, jsonObj.optString("message"), this@ChooseNfoMfuProfileActivity)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // An unreadable response body shows the empty state; the loading flag was
                        // already reset above.
                        no_inv_profile_nfo.visibility = View.VISIBLE
                    }
                }, Response.ErrorListener { errorResponse ->
            loading = false
            // Rolling back the page lets a failed extra page be requested again on the next
            // scroll.
            if (page > 1) mCurrentPageNo = page - 1
            shimmer_view_container_nfo_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_nfo_mfu_profile.visibility = View.GONE
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()
            // A response body is read as JSON and its error field is shown; a body that is not
            // JSON is only logged, and failures with no body other than a lost connection show
            // nothing.
            if (errorResponse.networkResponse != null && errorResponse.networkResponse.data != null) {
                val error = VolleyError(String(errorResponse.networkResponse.data))
                try {
                    val errorObject = JSONObject(error.message.toString())
                    UtilityKotlin.onSnackFailure(rv_nfo_mfu_profile, errorObject.optString("error"), this@ChooseNfoMfuProfileActivity)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (errorResponse is NoConnectionError) {
                UtilityKotlin.onSnackFailure(rv_nfo_mfu_profile, resources.getString(R.string.no_internet), this@ChooseNfoMfuProfileActivity)
            }
        }) {
            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                // The session's server token and token id are sent as cookie values to
                // authenticate the call.
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = ("connect.sid=" + mSession!!.serverToken
                        + "; c_ux=" + mSession!!.serverTokenID)
                return headers
            }
        }
        mBseRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Volley reads this timeout in milliseconds, giving each attempt 50 seconds.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Errors without an HTTP response skip the dialog. A 401 opens the common
                // session-expired dialog. Every error ends the request.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@ChooseNfoMfuProfileActivity,
                            getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // Every call, including every search keystroke and every extra page, goes through the
        // activity's single Volley queue and is tagged so a new search can cancel it.
        mBseRequest.tag = mBrokerProfileTag
        mRequestQueue.add(mBseRequest)
    }

    private fun setProfileData(mProfile: JSONObject, isSearchEnables: Boolean) {
        val mDataArray: JSONArray?
        mDataArray = mProfile.optJSONArray("data")
        // The list is emptied first, so it holds only the rows of this response.
        if (mProfileList.isNotEmpty()) mProfileList.clear()

        // If the response has no data array, neither the adapter nor the empty state is touched.
        mDataArray?.let {
            for (i in 0 until it.length()) {
                val mData = it.getJSONObject(i)
                mProfileList.add(mData)
            }

            // This relies on totalNoRows having been stored from the same response just before
            // this call. A data array whose total is zero shows the empty state, and the adapter
            // gets the list either way.
            if (totalItemOfRows > 0) {
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnables)
                no_inv_profile_nfo.visibility = View.GONE
            } else {
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnables)
                no_inv_profile_nfo.visibility = View.VISIBLE
            }
        }
    }

    //getting CAN List
    private fun callMfuProfileList() {
        // The shimmer covers the list until this single request answers or fails.
        shimmer_view_container_nfo_mfu_profile.startShimmerAnimation()
        shimmer_view_container_nfo_mfu_profile.visibility = View.VISIBLE
        var mMfuProfileUrl = ""

        try {
            val mSettingsObject = JSONObject()
            val uid: String
            val levelNo: String?
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            mSettingsObject.put("uid", uid)
            mSettingsObject.put("levelNo", levelNo)

            val mDataElectronicMandateObject = JSONObject()
            mDataElectronicMandateObject.put("componentName", "investOnline")

            // selectedUser carries the JSON text of uid and levelNo, and the whole URL is then run
            // through URL decoding.
            mMfuProfileUrl = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath +
                    Config.GET_CAN_LIST + "&investorUid=" + uid + "&selectedUser=" + mSettingsObject.toString()
            mMfuProfileUrl = URLDecoder.decode(mMfuProfileUrl, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            // Either exception stops the shimmer here.
            shimmer_view_container_nfo_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_nfo_mfu_profile.visibility = View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
            shimmer_view_container_nfo_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_nfo_mfu_profile.visibility = View.GONE
        }

        val mBseRequest: StringRequest = object : StringRequest(Request.Method.GET, mMfuProfileUrl,
                object : Response.Listener<String> {
                    override fun onResponse(mResponse: String) {
                        shimmer_view_container_nfo_mfu_profile.stopShimmerAnimation()
                        shimmer_view_container_nfo_mfu_profile.visibility = View.GONE
                        mRequestCount = 0

                        // A local list shadows the field, so the broker list state is left alone;
                        // this path never enables search mode.
                        val mProfileList: ArrayList<JSONObject> = ArrayList()
                        var isSearchEnables = false
                        try {
                            val jsonObj = JSONObject(mResponse)
                            if (jsonObj.optInt("status") == 0) {
                                val jsonResult = jsonObj.optJSONObject("result")
                                if (jsonResult != null) {
                                    val mDataArray = jsonResult.optJSONArray("data")
                                    mDataArray?.let {
                                        for (i in 0 until mDataArray.length()) {
                                            val mData = mDataArray.getJSONObject(i)
                                            mProfileList.add(mData)
                                        }
                                    }
                                }
                            } else if (jsonObj.optInt("status") == -1) {
                                UtilityKotlin.onSnackFailure(rv_nfo_mfu_profile, jsonObj.optString("message"), this@ChooseNfoMfuProfileActivity)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            // Runs even after a parsing exception, so the empty state is shown
                            // whenever no row was read.
                            if (mProfileList.size > 0) {
                                no_inv_profile_nfo.visibility = View.GONE
                                mInvestProfileAdapter.updateList(mProfileList, "client", isSearchEnables)
                            } else {
                                no_inv_profile_nfo.visibility = View.VISIBLE
                            }
                        }
                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(errorResponse: VolleyError) {
                shimmer_view_container_nfo_mfu_profile.stopShimmerAnimation()
                shimmer_view_container_nfo_mfu_profile.visibility = View.GONE
                if (errorResponse.networkResponse != null && errorResponse.networkResponse.data != null) {
                    val error = VolleyError(String(errorResponse.networkResponse.data))
                    try {
                        val errorObject = JSONObject(error.message.toString())
                        UtilityKotlin.onSnackFailure(rv_nfo_mfu_profile, errorObject.optString("error"), this@ChooseNfoMfuProfileActivity)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (errorResponse is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(rv_nfo_mfu_profile, resources.getString(R.string.no_internet), this@ChooseNfoMfuProfileActivity)
                }
            }
        }) {

            // Passing some request headers
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = ("connect.sid=" + mSession!!.serverToken
                        + "; c_ux=" + mSession!!.serverTokenID)
                return headers
            }
        }
        // Same timeout and 401 handling as the broker request; every error ends the request
        // without a retry.
        mBseRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@ChooseNfoMfuProfileActivity,
                            getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        mRequestQueue.add(mBseRequest)
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers before the activity is torn down.
        mRequestQueue.stop()
        super.onDestroy()
    }

    override fun onItemClick(position: Int, mJsonData: JSONObject?) {
        // The chosen row is handed to AppApplication.pickClient together with the session.
        AppApplication.pickClient(mSession, mJsonData)
        // The incoming extras are passed on with the chosen row as JSON text; a null row is stored
        // as the text null, since Kotlin's toString on null gives that.
        mBundle.putString("dataBse", mJsonData.toString())
        mBundle.putBoolean("profileSelected", true)
        val mIntent = Intent(this, NfoMfuTransaction::class.java)
        mIntent.putExtras(mBundle)
        startActivity(mIntent)
    }
}
