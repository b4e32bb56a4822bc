/*
 * Shows a list of investor profiles and passes the one the user picks on to FactNewMfuTransaction.
 * onCreate picks one of two loaders. A broker who is not coming from the client path gets
 * callBseBrokerProfileApi, which fetches pages of 20 rows as the user scrolls or types a search.
 * Everyone else gets callMfuProfileList, which fetches a single list with no paging. Both build a
 * Volley GET with session cookies, send it through one shared queue and feed the rows to
 * FactSheetMfuProfileAdapter. The scroll listener, the search listener and the response callbacks
 * all share mCurrentPageNo, loading and mProfileList.
 */
package lorvabex.common.factsheet.profile

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.common.factsheet.transaction.FactNewMfuTransaction
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_choose_fact_mfu_profile.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Passes itself to the adapter as its click listener, so row taps arrive in onItemClick.
 */
class ChooseFactMfuProfileActivity : AppCompatActivity(), FactSheetMfuProfileAdapter.OnItemClickListener {

    /**
     * Holds the extras this activity was started with; onItemClick adds to them and forwards them.
     */
    private lateinit var mBundle: Bundle
    var mSession: AppSession? = null
    private lateinit var mInvestProfileAdapter: FactSheetMfuProfileAdapter
    /**
     * This field and the two below are snapshots of the layout manager, refreshed on each downward
     * scroll and read only by the scroll listener.
     */
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Set when a next page is requested and cleared by either callback or by a new search, so
     * repeated scroll events do not request the same page twice.
     */
    private var loading: Boolean = false
    var mRequestCount = 0
    /**
     * One-based page index; the callbacks roll it back by one when a later page fails.
     */
    private var mCurrentPageNo = 1
    /**
     * Taken from the server's totalNoRows and used by setProfileData to choose whether the empty
     * view is shown.
     */
    private var totalItemOfRows: Int = 0
    /**
     * Holds only the rows of the latest broker response, because setProfileData clears it before
     * filling it.
     */
    private var mProfileList = arrayListOf<JSONObject>()
    /**
     * The current search text, sent as searchFor; it starts empty and is replaced on every query
     * change.
     */
    private var mSearchTopScheme: String = ""
    /**
     * Created on first use by either loader and stopped and released in onDestroy.
     */
    private var mRequestQueue: RequestQueue? = null
    /**
     * Tags every broker request so a new search can cancel those already queued.
     */
    private val mBrokerRequestTag = "brokerProfile"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_fact_mfu_profile)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        val bundle = intent.extras
        // The activity must be started with extras; the !! throws otherwise.
        mBundle = bundle!!

        iv_back_inv_profile_mfu.setOnClickListener {
            onBackPressed()
        }

        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        setTopNseProfileAdapter(linearLayoutManager)

        // Paging, scrolling and search apply only to a broker whose COMING_FROM_PATH is not
        // "client" (case ignored); every other user gets one unpaged list and no search icon.
        if (mSession?.loginType == "broker" && !AppApplication.COMING_FROM_PATH.equals("client", ignoreCase = true)) {
            setRecyclerViewScrollListener(linearLayoutManager)
            iv_search_mfu_profile.visibility = View.VISIBLE
            callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
        } else {
            iv_search_mfu_profile.visibility = View.GONE
            callMfuProfileList()
        }
        // Each tap flips the search view and the toolbar title to the opposite visibility, then
        // registers the search listeners again, replacing the earlier ones.
        iv_search_mfu_profile.setOnClickListener {
            sv_top_scheme.visibility = if (sv_top_scheme.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
            tv_toolbar_invest_profile_fact_mfu.visibility = if (tv_toolbar_invest_profile_fact_mfu.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
            searchTopScheme()
        }
    }

    private fun searchTopScheme() {
        val manager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        sv_top_scheme.setSearchableInfo(manager.getSearchableInfo(componentName))
        // When focus is lost with text in the box, the title stays hidden. When focus is lost with
        // an empty box, the title returns and the search view closes.
        sv_top_scheme.setOnQueryTextFocusChangeListener { view, _ ->
            if (!view.hasFocus()) {
                if (sv_top_scheme.query.length > 0) {
                    tv_toolbar_invest_profile_fact_mfu.visibility = View.GONE
                } else {
                    tv_toolbar_invest_profile_fact_mfu.visibility = View.VISIBLE
                    sv_top_scheme.visibility = View.GONE
                }
            } else {
                tv_toolbar_invest_profile_fact_mfu.visibility = View.GONE
            }
        }
        sv_top_scheme.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
            // Returning true consumes the submit, so SearchView does not launch its own search
            // intent; results already follow each text change.
            override fun onQueryTextSubmit(nameSearch: String?): Boolean {
                return true
            }

            // Every keystroke resets paging to page 1 and fires a new search request, cancelling
            // any broker profile request still in flight.
            override fun onQueryTextChange(nameSearch: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_invest_profile_fact_mfu).visibility = View.GONE
                mSearchTopScheme = nameSearch.toString()
                // Clearing the list and starting again at page 1 makes the results match only the
                // new text.
                mProfileList.clear()
                mCurrentPageNo = 1
                callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, true)
                return true
            }
        })
    }

    private fun setRecyclerViewScrollListener(linearLayoutManager: LinearLayoutManager) {
        rv_fact_mfu_profile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override
            fun onScrolled(recyclerView: RecyclerView, dX: Int, dY: Int) {
                // Only downward scrolls can trigger a next-page load.
                if (dY > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.childCount
                    totalItemCount = linearLayoutManager.itemCount
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition()

                    if (!loading) {
                        // True once the last loaded row is on screen, for example with 5 visible
                        // rows starting at position 15 of 20.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // A next page is requested only when the row count fills exactly
                            // mCurrentPageNo pages. After page 1 returns 20 rows, 20/20 = 1
                            // matches and page 2 follows. If page 1 returns 15 rows, 15/20
                            // truncates to 0, so nothing more is requested.
                            if (mCurrentPageNo == (totalItemCount.toDouble() / 20).toInt()) {
                                loading = true
                                mCurrentPageNo += 1

                                // Passing false leaves any in-flight request alone and lets the
                                // adapter treat this as a paging load rather than a search.
                                callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun setTopNseProfileAdapter(mLayoutManager: LinearLayoutManager) {

        rv_fact_mfu_profile.layoutManager = mLayoutManager
        // Starts with an empty list; both loaders fill it later through updateList.
        mInvestProfileAdapter = FactSheetMfuProfileAdapter(this, ArrayList(), this)
        rv_fact_mfu_profile.adapter = mInvestProfileAdapter
    }

    /**
     * Loads the unpaged profile list for the chosen investor and shows it, or shows the empty view
     * when there are no rows.
     */
    private fun callMfuProfileList() {
        shimmer_view_container_fact_mfu_profile.startShimmerAnimation()
        shimmer_view_container_fact_mfu_profile.visibility = View.VISIBLE
        val authenticationString: String
        val authenticationLevel: String
        var mURLWithHosting = ""
        try {
            //UID
            val selectedUser = JSONObject()
            // A logged-in broker queries the client picked in AppApplication.mJsonObjectClient.
            // Any other user queries their own uid and levelNo from the session.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                authenticationString = AppApplication.mJsonObjectClient.optString("uid")
                authenticationLevel = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                authenticationString = mSession!!.uid
                authenticationLevel = mSession!!.levelNo
            }
            selectedUser.put("uid", authenticationString)
            selectedUser.put("levelNo", authenticationLevel)

            //QUERY PARAM
            val queryParam = JSONObject()
            queryParam.put("componentName", "investOnline")

            //CREATE MAIN URL
            val mUrl = ("https://" + mSession!!.userBrokerDomain
                    + mSession!!.hostingPath
                    + Config.GET_CAN_LIST
                    + "&investorUid=" + authenticationString
                    + "&selectedUser=" + selectedUser.toString())

            //DECODE URL
            mURLWithHosting = mUrl
            // Decoding the whole assembled URL with UTF-8 turns any percent sequences inside it
            // into literal characters before the request is sent.
            mURLWithHosting = URLDecoder.decode(mURLWithHosting, "UTF-8")

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            shimmer_view_container_fact_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_fact_mfu_profile.visibility = View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
            shimmer_view_container_fact_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_fact_mfu_profile.visibility = View.GONE
        }

        // Volley delivers these listeners on the main thread, so they can touch the views
        // directly.
        val mRequest = object : StringRequest(Request.Method.GET, mURLWithHosting,
                Response.Listener { response ->
                    shimmer_view_container_fact_mfu_profile.stopShimmerAnimation()
                    shimmer_view_container_fact_mfu_profile.visibility = View.GONE
                    mRequestCount = 0
                    val mProfileArr = ArrayList<JSONObject>()
                    try {
                        try {
                            val jObj = JSONObject(response)
                            // Status 0 carries rows under result.data. Status -1 shows the
                            // server's message. Any other status produces no rows and no message.
                            if (jObj.optInt("status") === 0) {
                                val mResponse = jObj.optJSONObject("result")

                                if (mResponse != null) {
                                    val jData = mResponse.optJSONArray("data")

                                    if (jData != null) {
                                        val mDataLength = jData.length()

                                        for (i in 0 until mDataLength) {
                                            val jPlanObj = jData.getJSONObject(i)
                                            mProfileArr.add(jPlanObj)
                                        }
                                    }
                                }
                            } else if (jObj.optInt("status") === -1)
                                // Parse errors are caught just below, so the finally block still
                                // runs and decides between the list and the empty view.
                                UtilityKotlin.onSnackFailure(rv_fact_mfu_profile, jObj.optString("message"), this@ChooseFactMfuProfileActivity)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } finally {
                        // The adapter is updated only when rows came back; otherwise it keeps what
                        // it had and the empty view is shown.
                        if (mProfileArr.size > 0) {
                            no_inv_profile_fact.visibility = View.GONE
                            mInvestProfileAdapter.updateList(mProfileArr, "client", false)

                        } else no_inv_profile_fact.visibility = View.VISIBLE
                    }
                },
                Response.ErrorListener { error ->
                    shimmer_view_container_fact_mfu_profile.stopShimmerAnimation()
                    shimmer_view_container_fact_mfu_profile.visibility = View.GONE
                    // A server body is wrapped in a VolleyError only to be read back as text and
                    // parsed for its "error" field. Errors with no body other than
                    // NoConnectionError, such as timeouts, show no message.
                    if (error?.networkResponse != null && error.networkResponse.data != null) {
                        val mError = VolleyError(String(error.networkResponse.data))
                        try {
                            val mResponseObj = JSONObject(mError.message.toString())
                            UtilityKotlin.onSnackFailure(rv_fact_mfu_profile, mResponseObj.optString("error"), this@ChooseFactMfuProfileActivity)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else if (error is NoConnectionError)
                        UtilityKotlin.onSnackFailure(rv_fact_mfu_profile, resources.getString(R.string.no_internet), this@ChooseFactMfuProfileActivity)
                }) {

            // Sends the session's server token and token id as the connect.sid and c_ux cookies.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }

        // On a 401, retry() opens the session-expired dialog for the user; every failure ends the
        // request by rethrowing.
        mRequest.retryPolicy = object : RetryPolicy {
            override
            fun getCurrentTimeout(): Int {
                // Volley reads this as milliseconds, giving each request 50 seconds.
                return 50000
            }

            override
            fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override
            fun retry(error: VolleyError) {
                // A timeout or a connection failure carries no response; every error ends the request.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@ChooseFactMfuProfileActivity,
                            this@ChooseFactMfuProfileActivity.getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // The request queue is created once and reused.
        val requestQueue = mRequestQueue ?: Volley.newRequestQueue(this).also { mRequestQueue = it }
        requestQueue.add(mRequest)
    }

    /**
     * Fetches one page of broker profiles filtered by the search text and shows it. Page 1 shows
     * the full shimmer; later pages show the small loader at the bottom.
     */
    private fun callBseBrokerProfileApi(mSearchTopScheme: String, pageNo: Int, isSearchEnable: Boolean) {
        mCurrentPageNo = pageNo

        // Later pages keep the rows already on screen and show only the bottom spinner, while page
        // 1 replaces the whole list with the shimmer.
        if (pageNo > 1) {
            cl_loading_nfo.visibility = View.VISIBLE
            load_nfo.smoothToShow()
            shimmer_view_container_fact_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_fact_mfu_profile.visibility = View.GONE
        } else {
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()
            shimmer_view_container_fact_mfu_profile.startShimmerAnimation()
            shimmer_view_container_fact_mfu_profile.visibility = View.VISIBLE
        }

        val filterArr = JSONArray()

        val jSearchObj = JSONObject()
        // The filter is a one-element array holding the search text.
        jSearchObj.put("searchFor", mSearchTopScheme)
        filterArr.put(jSearchObj)

        // The filter array is appended as URL-encoded JSON text. The page size of 20
        // must match the divisor used in the scroll listener.
        val mAPI_URL = "https://" + mSession?.userBrokerDomain +
                mSession!!.hostingPath +
                Config.GET_MFU_BROKER_PROFILE_API +
                "filters=" + URLEncoder.encode(filterArr.toString(), "UTF-8") + "&status=complete" + "&pageSize=20" +
                "&currentPage=" + pageNo + "&orderBy=name" + "&orderByDesc=false"

        val mRequest = object : StringRequest(Request.Method.GET, mAPI_URL,
                Response.Listener { response ->

                    loading = false
                    shimmer_view_container_fact_mfu_profile.stopShimmerAnimation()
                    shimmer_view_container_fact_mfu_profile.visibility = View.GONE
                    cl_loading_nfo.visibility = View.GONE
                    load_nfo.smoothToHide()
                    try {
                        val jData = JSONObject(response)
                        val oldTotalItemOfRows = totalItemOfRows
                        // Any status other than 0 counts as a failure: it shows the empty view and
                        // the server message and rolls back the page number.
                        if (jData.optInt("status") === 0) {
                            val mResult = jData.optJSONObject("result")
                            if (mResult != null) {
                                // totalNoRows must be read before setProfileData, which uses it to
                                // choose the empty view.
                                totalItemOfRows = mResult.optInt("totalNoRows")
                                setProfileData(mResult, isSearchEnable)
                            }
                        } else {
                            no_inv_profile_fact.visibility = View.VISIBLE
                            loading = false
                            // Rolling back lets the next scroll ask for the same page again. If
                            // page 3 fails, mCurrentPageNo returns to 2. With 40 rows loaded,
                            // 40/20 = 2 matches and page 3 is requested once more.
                            if (pageNo > 1) mCurrentPageNo = pageNo - 1
                            shimmer_view_container_fact_mfu_profile.stopShimmerAnimation()
                            shimmer_view_container_fact_mfu_profile.visibility = View.GONE
                            cl_loading_nfo.visibility = View.GONE
                            load_nfo.smoothToHide()
                            UtilityKotlin.onSnackFailure(rv_fact_mfu_profile, jData.optString("message"), this@ChooseFactMfuProfileActivity)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        no_inv_profile_fact.visibility = View.VISIBLE
                    }
                },
                Response.ErrorListener { error ->
                    loading = false
                    // Same rollback as a failed status, so a network error on a later page can be
                    // retried by scrolling.
                    if (pageNo > 1) mCurrentPageNo = pageNo - 1
                    shimmer_view_container_fact_mfu_profile.stopShimmerAnimation()
                    shimmer_view_container_fact_mfu_profile.visibility = View.GONE
                    cl_loading_nfo.visibility = View.GONE
                    load_nfo.smoothToHide()
                    // As in callMfuProfileList, only a server body with an "error" field or a
                    // missing connection produces a snackbar.
                    if (error?.networkResponse != null && error.networkResponse.data != null) {
                        val mError = VolleyError(String(error.networkResponse.data))
                        try {
                            val mResponseObj = JSONObject(mError.message.toString())
                            UtilityKotlin.onSnackFailure(rv_fact_mfu_profile, mResponseObj.optString("error"), this@ChooseFactMfuProfileActivity)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else if (error is NoConnectionError)
                        UtilityKotlin.onSnackFailure(rv_fact_mfu_profile, resources.getString(R.string.no_internet), this@ChooseFactMfuProfileActivity)
                }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"

                headers["cookie"] = "connect.sid=" + mSession!!.serverToken +
                        "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }

        mRequest.retryPolicy = object : RetryPolicy {
            override
            fun getCurrentTimeout(): Int {
                // Volley reads this as milliseconds, giving each request 50 seconds.
                return 50000
            }

            override
            fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override
            fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@ChooseFactMfuProfileActivity,
                            this@ChooseFactMfuProfileActivity.getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        val requestQueue = mRequestQueue ?: Volley.newRequestQueue(this).also { mRequestQueue = it }
        // A search drops every queued broker request, so a reply for older text cannot arrive
        // after the new one. It also clears loading so paging can resume.
        if (isSearchEnable) {
            requestQueue.cancelAll(mBrokerRequestTag)
            loading = false
        }
        // The tag is set after cancelAll, so the new request is not cancelled along with the old
        // ones.
        mRequest.setTag(mBrokerRequestTag)
        requestQueue.add(mRequest)
    }

    /**
     * Copies result.data into mProfileList and hands it to the adapter marked as broker data,
     * passing the search flag along. A response without a data array changes neither the list nor
     * the empty view.
     */
    private fun setProfileData(mProfile: JSONObject, isSearchEnable: Boolean) {

        val massageObject = mProfile.optJSONArray("data")

        // Only this response's rows are passed on, since the list is emptied first.
        if (mProfileList.isNotEmpty()) {
            mProfileList.clear()
        }

        if (massageObject != null) {
            val jLength = massageObject.length()
            for (i in 0 until jLength) {
                val jTopObj = massageObject.getJSONObject(i)
                mProfileList.add(jTopObj)
            }

            // Both branches send the same update; they differ only in whether the empty view is
            // shown, based on totalNoRows.
            if (totalItemOfRows > 0) {
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnable)
                no_inv_profile_fact.visibility = View.GONE
            } else {
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnable)
                no_inv_profile_fact.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Stops the queue's dispatch threads so no further requests are run once the activity is gone.
     */
    override fun onDestroy() {
        mRequestQueue?.stop()
        mRequestQueue = null
        super.onDestroy()
    }

    /**
     * Records the tapped row as the picked client, then opens FactNewMfuTransaction. The new
     * screen receives every extra this activity got, plus the row as JSON text and a
     * profileSelected flag.
     */
    override fun onItemClick(position: Int, mJsonData: JSONObject?) {
        AppApplication.pickClient(mSession, mJsonData)
        // A null row is stored as the text "null", because toString on a null Kotlin reference
        // returns that string.
        mBundle.putString("dataBse", mJsonData.toString())
        mBundle.putBoolean("profileSelected", true)
        (Intent(this, FactNewMfuTransaction::class.java))
                .also {
                    it.putExtras(mBundle)
                    startActivity(it)
                }
    }

}
