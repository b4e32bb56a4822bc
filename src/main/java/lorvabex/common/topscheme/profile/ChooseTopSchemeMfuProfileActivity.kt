/*
 * Shows a list of investor profiles and, when one is tapped, opens TopSchemeNewMfuTransaction with
 * that profile added to the extras this screen was started with. A broker session that is not on
 * the "client" path gets a paged, searchable list of 20 rows per request; every other session gets
 * one unpaged list from Config.GET_CAN_LIST. Both lists are fetched with Volley GET requests that
 * send session cookies and fail without retrying. The broker path shares mCurrentPageNo, loading
 * and mSearchTopScheme between the scroll listener, the search box and the response handlers.
 * Replies for a query that is no longer current are dropped.
 */
package lorvabex.common.topscheme.profile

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
import lorvabex.common.topscheme.transaction.TopSchemeNewMfuTransaction
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlinx.android.synthetic.main.activity_choose_top_scheme_mfu_profile.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Hosts the profile list and is its own click listener, passed to the adapter so taps come back to
 * onItemClick.
 */
class ChooseTopSchemeMfuProfileActivity : AppCompatActivity(), ChooseTopSchemeMfuProfileAdapter.OnItemClickListener {

    /**
     * Created in setTopMfuProfileAdapter with an empty list; both fetch paths fill it through
     * updateList.
     */
    private lateinit var mInvestProfileAdapter: ChooseTopSchemeMfuProfileAdapter
    /**
     * Holds the launching intent's extras, which onItemClick passes on to the next screen.
     */
    private lateinit var mBundle: Bundle
    /**
     * Used only by the scroll listener: the number of rows on screen, the adapter's item count and
     * the first visible position.
     */
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    /**
     * True while a next-page request from scrolling is in flight, so further scrolls don't request
     * the same page again; both listeners reset it.
     */
    private var loading = false
    /**
     * The server's totalNoRows from the last successful broker reply; setProfileData uses it to
     * decide whether the empty view shows.
     */
    private var totalItemOfRows: Int = 0
    /**
     * One-based page of the broker list; it is reset to 1 on each search change and set back one
     * page when a later page fails.
     */
    private var mCurrentPageNo: Int = 1
    /**
     * Set to 0 by the client-list success handler and not read in this class.
     */
    var mRequestCount = 0
    private var mProfileList= ArrayList<JSONObject>()
    /**
     * The current search text; a broker reply is applied only if the text it was sent with still
     * equals this.
     */
    private var mSearchTopScheme: String = ""
    var mSession: AppSession? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_top_scheme_mfu_profile)
        // session
        mSession = AppSession.getInstance(this@ChooseTopSchemeMfuProfileActivity)
        //bundle
        mBundle = Bundle()
        // The activity must be started with extras; if there are none, the !! throws here.
        mBundle = intent.extras!!
        //Listener
        iv_back_inv_profile_mfu.setOnClickListener {
            onBackPressed()
        }
        // set adapter
        val mLayoutManager = LinearLayoutManager(this@ChooseTopSchemeMfuProfileActivity, RecyclerView.VERTICAL, false)
        setTopMfuProfileAdapter(mLayoutManager)
        // Only a broker login that is not coming from the "client" path gets paging, the search
        // icon and the broker API; everyone else gets the single client list with search hidden.
        if (mSession?.loginType == "broker" && AppApplication.COMING_FROM_PATH.equals("client", true).not()) {
            setRecyclerViewScrollListener(mLayoutManager)
            iv_search_mfu_profile.visibility = View.VISIBLE
            callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
        } else {
            iv_search_mfu_profile.visibility = View.GONE
            callMfuProfileList()
        }
        iv_search_mfu_profile.setOnClickListener {
            // The search box and toolbar title swap visibility, so one of them shows at a time
            // after each tap.
            sv_top_scheme.visibility = if (sv_top_scheme.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
            tv_toolbar_invest_profile_fact_mfu.visibility = if (tv_toolbar_invest_profile_fact_mfu.visibility != View.VISIBLE) View.VISIBLE else View.GONE
            // Runs on every icon tap and sets the listeners again; each setter replaces the
            // previous listener.
            searchTopScheme()
        }
    }

    private fun setTopMfuProfileAdapter(mLayoutManager: LinearLayoutManager) {
        rv_top_mfu_profile.layoutManager = mLayoutManager
        // The adapter starts empty and is filled later through updateList.
        mInvestProfileAdapter = ChooseTopSchemeMfuProfileAdapter(this@ChooseTopSchemeMfuProfileActivity, ArrayList(), this@ChooseTopSchemeMfuProfileActivity)
        rv_top_mfu_profile.adapter = mInvestProfileAdapter
    }

    private fun searchTopScheme() {
        val mSearchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Ties the SearchView to this activity's own searchable configuration.
        sv_top_scheme.setSearchableInfo(mSearchManager.getSearchableInfo(componentName))

        sv_top_scheme.setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (v.hasFocus().not() && sv_top_scheme.query.isEmpty()) {
                tv_toolbar_invest_profile_fact_mfu.visibility = View.VISIBLE
                sv_top_scheme.visibility = View.GONE
            } else {
                tv_toolbar_invest_profile_fact_mfu.visibility = View.GONE
            }
        }

        sv_top_scheme.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning true marks submit as handled, so no search intent is sent; results
                // already follow each text change.
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_invest_profile_fact_mfu).visibility = View.GONE
                // Each keystroke starts a fresh search from page 1 with the search flag set;
                // replies to earlier keystrokes are dropped by the check in the broker listener.
                mSearchTopScheme = newText.toString()
                mProfileList.clear()
                mCurrentPageNo = 1
                callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, true)
                return true
            }
        })
    }

    private fun setRecyclerViewScrollListener(mLayoutManager: LinearLayoutManager) {
        rv_top_mfu_profile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()
                    if (!loading) {
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // Loads the next page only when the item count divided by the page
                            // size of 20 equals the current page. With page 1 loaded and 20 items,
                            // 20/20 = 1 matches, so page 2 is requested. With 13 items, 13/20 = 0,
                            // so no request is made.
                            if (mCurrentPageNo == (totalItemCount / 20)) {
                                loading = true
                                mCurrentPageNo += 1
                                callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Fetches the client list in one request, with no paging or search; the shimmer shows until a
     * reply or error arrives.
     */
    private fun callMfuProfileList() {
        shimmer_view_container_top_mfu_profile.startShimmerAnimation()
        shimmer_view_container_top_mfu_profile.visibility = View.VISIBLE
        var mUri = ""
        try {
            val requestObject = JSONObject()
            var userId = ""
            var userLevel = ""
            // A logged-in broker asks for the client picked in AppApplication.mJsonObjectClient;
            // any other session uses its own uid and levelNo.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                userId = AppApplication.mJsonObjectClient.optString("uid")
                userLevel = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                userId = mSession!!.uid
                userLevel = mSession!!.levelNo
            }
            requestObject.put("uid", userId)
            requestObject.put("levelNo", userLevel)
            val customerBean = JSONObject()
            customerBean.put("componentName", "investOnline")
            // The selectedUser parameter carries the raw JSON text of requestObject, with uid and
            // levelNo.
            mUri = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath +
                    Config.GET_CAN_LIST + "&investorUid=" + userId + "&selectedUser=" + requestObject
            // Decodes the whole assembled URL, so any %xx sequence or '+' in it becomes a
            // character before the request is built.
            mUri = URLDecoder.decode(mUri, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            shimmer_view_container_top_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_top_mfu_profile.visibility = View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
            shimmer_view_container_top_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_top_mfu_profile.visibility = View.GONE
        }
        val mRequest: StringRequest = object : StringRequest(Request.Method.GET, mUri, Response.Listener { response ->
            shimmer_view_container_top_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_top_mfu_profile.visibility = View.GONE
            mRequestCount = 0
            val mList = ArrayList<JSONObject>()
            try {
                val object1 = JSONObject(response)
                // Status 0 collects the rows from result.data. Status -1 shows the server message.
                // Any other status adds no rows.
                if (object1.optInt("status") == 0) {
                    val mMFUProfileObject = object1.optJSONObject("result")
                    if (mMFUProfileObject != null) {
                        val mMFUProfileArray = mMFUProfileObject.optJSONArray("data")
                        if (mMFUProfileArray != null) {
                            for (i in 0 until mMFUProfileArray.length()) {
                                mList.add(mMFUProfileArray.getJSONObject(i))
                            }
                        }
                    }
                } else if (object1.optInt("status") == -1) {
                    UtilityKotlin.onSnackFailure(rv_top_mfu_profile, object1.optString("message"), this@ChooseTopSchemeMfuProfileActivity)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs even if parsing threw. With no rows the empty view shows and the adapter is
                // left unchanged.
                if (mList.size > 0) {
                    no_inv_profile_top_scheme_mfu.visibility = View.GONE
                    mInvestProfileAdapter.updateList(mList,"client",false)
                } else {
                    no_inv_profile_top_scheme_mfu.visibility = View.VISIBLE
                }
            }
        }, Response.ErrorListener { error ->
            shimmer_view_container_top_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_top_mfu_profile.visibility = View.GONE
            // An error with a body is read as JSON and its "error" field is shown. A missing
            // connection shows the no-internet text. Other errors show nothing.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val volleyError = VolleyError(String(error.networkResponse.data))
                try {
                    val errorObject = JSONObject(volleyError.message.toString())
                    UtilityKotlin.onSnackFailure(rv_top_mfu_profile, errorObject.optString("error"), this@ChooseTopSchemeMfuProfileActivity)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                UtilityKotlin.onSnackFailure(rv_top_mfu_profile, resources.getString(R.string.no_internet), this@ChooseTopSchemeMfuProfileActivity)
            }
        }) {
            // Volley asks for these when it sends the request, so the cookie uses the session
            // tokens current at that moment. A null session throws here.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return params
            }
        }
        // Waits up to 50000 ms for a reply. retry always rethrows, so the first failure goes
        // straight to the ErrorListener.
        mRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 shows the session-expired dialog and ends the request.
                if (error.networkResponse?.statusCode == 401) {
                    val mApplication = application as AppApplication
                    mApplication.showCommonDailog(this@ChooseTopSchemeMfuProfileActivity, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        AppApplication.requestQueue(this@ChooseTopSchemeMfuProfileActivity).add(mRequest)
    }

    /**
     * Fetches one page of 20 broker profiles that match mSearchTopScheme and records the page as
     * current before sending.
     */
    private fun callBseBrokerProfileApi(mSearchTopScheme: String, page: Int, isSearchEnables: Boolean) {
        mCurrentPageNo = page
        // Later pages show the bottom loader under the existing rows. Page 1 shows the full-screen
        // shimmer instead.
        if (page > 1) {
            cl_loading_nfo.visibility = View.VISIBLE
            load_nfo.smoothToShow()
            shimmer_view_container_top_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_top_mfu_profile.visibility = View.GONE
        } else {
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()
            shimmer_view_container_top_mfu_profile.startShimmerAnimation()
            shimmer_view_container_top_mfu_profile.visibility = View.VISIBLE
        }
        // The filter is a JSON array with one object. For "ab" it is [{"searchFor":"ab"}], which
        // is URL-encoded into the filters parameter.
        val fObject = JSONObject()
        fObject.put("searchFor", mSearchTopScheme)
        val filterArray = JSONArray()
        filterArray.put(fObject)
        val mUrl: String = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath +
                Config.GET_MFU_BROKER_PROFILE_API +
                "filters=${java.net.URLEncoder.encode(filterArray.toString(), "UTF-8")}&status=complete&pageSize=20&currentPage=" + page + "&orderBy=name&orderByDesc=false"

        val mRequest: StringRequest = object : StringRequest(Request.Method.GET, mUrl, Response.Listener { response ->
            if (mSearchTopScheme != this@ChooseTopSchemeMfuProfileActivity.mSearchTopScheme) return@Listener   // a reply to an earlier search
            loading = false
            shimmer_view_container_top_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_top_mfu_profile.visibility = View.GONE
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()
            try {
                val mProfile = JSONObject(response)
                val mOldTotalRows = totalItemOfRows
                if (mProfile.optInt("status") == 0) {
                    val mProfileData = mProfile.optJSONObject("result")
                    if (mProfileData != null) {
                        // Set before setProfileData, which reads it to choose between the list and
                        // the empty view.
                        totalItemOfRows = mProfileData.optInt("totalNoRows")
                        setProfileData(mProfileData, isSearchEnables)
                    }
                } else {
                    no_inv_profile_top_scheme_mfu.visibility = View.VISIBLE
                    loading = false
                    if (page > 1) mCurrentPageNo = page - 1
                    shimmer_view_container_top_mfu_profile.stopShimmerAnimation()
                    shimmer_view_container_top_mfu_profile.visibility = View.GONE
                    cl_loading_nfo.visibility = View.GONE
                    load_nfo.smoothToHide()
                    UtilityKotlin.onSnackFailure(rv_top_mfu_profile, mProfile.optString("message"), this@ChooseTopSchemeMfuProfileActivity)
                }
            } catch (e: JSONException) {
                // A reply that isn't valid JSON leaves the list as it was and shows the empty
                // view.
                e.printStackTrace()
                no_inv_profile_top_scheme_mfu.visibility = View.VISIBLE
            }
        }, Response.ErrorListener { error ->
            loading = false
            if (page > 1) mCurrentPageNo = page - 1
            shimmer_view_container_top_mfu_profile.stopShimmerAnimation()
            shimmer_view_container_top_mfu_profile.visibility = View.GONE
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val volleyError = VolleyError(String(error.networkResponse.data))
                try {
                    val errorObject = JSONObject(volleyError.message.toString())
                    UtilityKotlin.onSnackFailure(rv_top_mfu_profile, errorObject.optString("error"), this@ChooseTopSchemeMfuProfileActivity)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                UtilityKotlin.onSnackFailure(rv_top_mfu_profile, resources.getString(R.string.no_internet), this@ChooseTopSchemeMfuProfileActivity)
            }
        }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return params
            }
        }
        // Same policy as the client request: a 50000 ms timeout, with no second attempt.
        mRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val mApplication = application as AppApplication
                    mApplication.showCommonDailog(this@ChooseTopSchemeMfuProfileActivity, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        AppApplication.requestQueue(this@ChooseTopSchemeMfuProfileActivity).add(mRequest)
    }

    @Throws(JSONException::class)
    private fun setProfileData(mProfile: JSONObject, isSearchEnables: Boolean) {
        val mProfileDataArray: JSONArray? = mProfile.optJSONArray("data")
        // Clearing first means mProfileList holds only the latest page, not every page loaded so
        // far.
        if (mProfileList.isNotEmpty()) {
            mProfileList.clear()
        }
        // When the reply has no data array, the list, the adapter and the empty view stay as they
        // were.
        if (mProfileDataArray != null) {
            for (i in 0 until mProfileDataArray.length()) {
                val mData = mProfileDataArray.getJSONObject(i)
                mProfileList.add(mData)
            }
            // The adapter gets the rows either way; a zero totalNoRows shows the empty view, even
            // for an array with rows.
            if (totalItemOfRows > 0) {
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnables)
                no_inv_profile_top_scheme_mfu.visibility = View.GONE
            } else {
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnables)
                no_inv_profile_top_scheme_mfu.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Records the picked profile through AppApplication.pickClient, then opens the transaction
     * screen with the original extras plus this row.
     */
    override fun onItemClick(position: Int, mJsonData: JSONObject?) {
        AppApplication.pickClient(mSession, mJsonData)
        // Stores the row as JSON text. If the row is null, Kotlin's toString stores the text
        // "null".
        mBundle.putString("dataBse", mJsonData.toString())
        // Tells the next screen that a profile was chosen here.
        mBundle.putBoolean("profileSelected", true)
        val intent = Intent(this@ChooseTopSchemeMfuProfileActivity, TopSchemeNewMfuTransaction::class.java)
        intent.putExtras(mBundle)
        startActivity(intent)
    }
}
