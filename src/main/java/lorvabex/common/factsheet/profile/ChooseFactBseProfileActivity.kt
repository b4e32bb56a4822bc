/*
 * Lets the user pick an investment profile, then opens a transaction, incomplete-profile or
 * mandate screen for it. onCreate picks one of two loaders. A broker outside the client path gets
 * a paged, searchable list from the broker profile endpoint, with scrolling and searching both
 * routed into callBseBrokerProfileApi. Everyone else gets the UCC list for a single client through
 * callBseProfileApi. Both loaders send GET requests through one lazily created Volley queue
 * carrying the session cookie, log each parsed reply via insertApiData and hand rows to
 * FactSheetBseProfileAdapter. The paging state (mCurrentPageNo, loading, mSearchTopScheme,
 * totalItemOfRows) is shared by the scroll listener, the search listener and the broker reply
 * handlers.
 */
package lorvabex.common.factsheet.profile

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
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.client.fragments.mandate.BseMandateFormActivity
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.factsheet.transaction.FactNewBseTransactionActivity
import lorvabex.common.onboarding.IncompleteProfileActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_choose_fact_bse_profie.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives row clicks from FactSheetBseProfileAdapter through its OnItemClickListener callbacks.
 */
class ChooseFactBseProfileActivity : AppCompatActivity(), FactSheetBseProfileAdapter.OnItemClickListener {

    /**
     * Opened in onCreate; insertApiData dereferences it with !!, so logging before onCreate would
     * throw.
     */
    private var db: ApiDataBase? = null
    var mSession: AppSession? = null
    private var mProfileList = ArrayList<JSONObject>()
    private lateinit var mInvestProfileAdapter: FactSheetBseProfileAdapter
    var mRequestCount: Int = 0

    /**
     * Snapshot of layout-manager counts taken on each downward scroll and read only inside the
     * scroll listener.
     */
    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    /**
     * True while a next-page request started by scrolling is in flight, so further scroll events
     * do not queue the same page again; both broker reply handlers clear it.
     */
    private var loading = false
    /**
     * The 1-based page of the broker list last requested; it is rolled back by one when a later
     * page fails.
     */
    private var mCurrentPageNo = 1
    /**
     * Search term of the newest broker request; replies whose captured term differs from it are
     * ignored.
     */
    private var mSearchTopScheme: String = ""
    /**
     * The totalNoRows value from the last successful broker reply; zero makes setProfileData show
     * the empty view.
     */
    private var totalItemOfRows: Int = 0

    /**
     * Extras from the launching intent, reused and extended in onItemClick.
     */
    private lateinit var mBundle: Bundle

    /**
     * Created on first use by sharedRequestQueue and released in onDestroy.
     */
    private var mRequestQueue: RequestQueue? = null


    /**
     * Stores the URL, request label, response body, time and endpoint as one log row under the
     * fixed label Investment Profile. The insert runs on the disk executor so the database write
     * stays off the main thread that delivers Volley replies.
     */
    private fun insertApiData(url: String, request: String, response: String,time:String,endPoint:String) {
        val apiLogs = ApiDataModel(
            url,
            request,
            response,
            "Investment Profile",
            time,
            endPoint
        )
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(apiLogs)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_fact_bse_profie)
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        // The activity must be started with extras, because the !! throws otherwise; the empty
        // Bundle created just above is discarded.
        mBundle = intent.extras!!
        iv_back_inv_profile_bse.setOnClickListener {
            onBackPressed()
        }

        // One vertical layout manager is shared by the adapter setup and the scroll listener,
        // which reads item counts from it.
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        setNfoProfileAdapter(mLayoutManager)

        // A broker not arriving from the client path gets the paged, searchable broker list,
        // starting at page 1 with an empty term. A broker from the client path and every other
        // login type get the single-client list, with search hidden.
        if (mSession?.loginType == "broker"
            && (!AppApplication.COMING_FROM_PATH.equals("client", true))
        ) {
            setRecyclerViewScrollListener(mLayoutManager)
            iv_search_bse_profile.visibility = View.VISIBLE
            callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
        } else if (mSession?.loginType == "broker"
            && AppApplication.COMING_FROM_PATH.equals("client", true)
        ) {
            iv_search_bse_profile.visibility = View.GONE
            callBseProfileApi()
        } else {
            iv_search_bse_profile.visibility = View.GONE
            callBseProfileApi()
        }

        // Each tap swaps the search field and the toolbar title, then registers the search
        // listeners again; the new listeners replace the earlier ones.
        iv_search_bse_profile.setOnClickListener {
            sv_top_scheme.visibility =
                if (sv_top_scheme.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            tv_toolbar_invest_profile_fact_bse.visibility =
                if (tv_toolbar_invest_profile_fact_bse.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            searchTopScheme()
        }
    }

    /**
     * Creates the queue on the first call and caches it, so both loaders and every page share one
     * queue and its dispatcher threads.
     */
    private fun sharedRequestQueue(): RequestQueue {
        return mRequestQueue ?: Volley.newRequestQueue(this).also { mRequestQueue = it }
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still waiting are not run for a
        // destroyed screen; nulling it lets a later call build a new queue.
        mRequestQueue?.stop()
        mRequestQueue = null
        super.onDestroy()
    }

    private fun setNfoProfileAdapter(mLayoutManager: LinearLayoutManager) {
        rv_fact_bse_profile.layoutManager = mLayoutManager
        // Starts with an empty list; the loaders fill it later through updateList.
        mInvestProfileAdapter = FactSheetBseProfileAdapter(
            rv_fact_bse_profile.context,
            ArrayList(),
            this
        )
        rv_fact_bse_profile.adapter = mInvestProfileAdapter
    }

    private fun searchTopScheme() {
        // Binds the search view to this activity's searchable configuration from the system
        // SearchManager.
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        sv_top_scheme.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        // When the field loses focus with nothing typed, the title comes back and the field hides;
        // in every other case the title is hidden.
        sv_top_scheme.setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (!v.hasFocus()) {
                if (sv_top_scheme.query.isEmpty()) {
                    tv_toolbar_invest_profile_fact_bse.visibility = View.VISIBLE
                    sv_top_scheme.visibility = View.GONE
                    return@setOnQueryTextFocusChangeListener
                }
            }
            tv_toolbar_invest_profile_fact_bse.visibility = View.GONE
        }

        sv_top_scheme.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting does nothing extra because each text change has already sent a request.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            // Each text change, including clearing the field, resets to page 1 and requests the
            // broker list with the new term, so typing fires one request per change. Older replies
            // are dropped by the term check in the reply listener.
            override fun onQueryTextChange(mSearchQuery: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_invest_profile_fact_bse).visibility = View.GONE
                mSearchTopScheme = mSearchQuery.toString()
                mProfileList.clear()
                mCurrentPageNo = 1
                callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, true)
                return true
            }
        })
    }

    /**
     * Loads the next page when the user scrolls down to the last row. The page check compares the
     * page number with the count of full pages held. With 20 rows on page 1, 20 / 20 = 1 matches
     * and page 2 is requested. If the adapter then holds 35 rows, 35 / 20 truncates to 1, which no
     * longer equals 2, so a short final page ends paging.
     */
    private fun setRecyclerViewScrollListener(mLayoutManager: LinearLayoutManager) {

        rv_fact_bse_profile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()
                    if (!loading) {
                        // The first visible position plus the visible child count reaching the
                        // item count means the last row is on screen.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // pages hold 20 rows each
                            if (mCurrentPageNo == (totalItemCount.toDouble() / 20.toDouble()).toInt()) {
                                // The flag and the page number are set before the call, so
                                // repeated scroll events in the same gesture cannot start the
                                // request twice.
                                loading = true
                                mCurrentPageNo++
                                callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Requests one page of the broker profile list filtered by a search term. Page 1 shows the
     * full shimmer placeholder, and later pages show the small bottom loader. The reply listener
     * drops replies whose term no longer matches, hides both loaders, logs the body and, on status
     * 0, passes the result to setProfileData. A non-zero status or a transport error rolls the
     * page back one step and shows a snackbar.
     */
    private fun callBseBrokerProfileApi(
        mSearchTopScheme: String,
        pageSelected: Int,
        isSearchEnables: Boolean
    ) {
        // Recorded before sending so the scroll check compares against the page in flight.
        mCurrentPageNo = pageSelected

        if (pageSelected > 1) {
            cl_loading_nfo.visibility = View.VISIBLE
            load_nfo.smoothToShow()
            shimmer_view_container_fact_bse_profile.stopShimmerAnimation()
            shimmer_view_container_fact_bse_profile.visibility = View.GONE
        } else {
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()
            shimmer_view_container_fact_bse_profile.startShimmerAnimation()
            shimmer_view_container_fact_bse_profile.visibility = View.VISIBLE

        }
        // The filter is sent as a one-element JSON array, for example [{"searchFor":"abc"}],
        // before being URL-encoded below.
        val filtersJO = JSONObject()
        filtersJO.put("searchFor", mSearchTopScheme)
        val filterJsonArray = JSONArray()
        filterJsonArray.put(filtersJO)
        // The filter array is placed in the query string as URL-encoded JSON text. The page size here must
        // match the 20 used by the scroll check.
        val url =
            "https://${mSession?.userBrokerDomain}${mSession!!.hostingPath}" +
                    Config.GET_BSE_BROKER_PROFILE_API + "filters=${URLEncoder.encode(filterJsonArray.toString(), "UTF-8")}&status=active&pageSize=20&currentPage=$pageSelected&orderBy=name&orderByDesc=false"

        // Volley delivers both listeners on the main thread, so they update views directly.
        val jsonObjectRequest = object : StringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response ->
                if (mSearchTopScheme != this@ChooseFactBseProfileActivity.mSearchTopScheme) return@Listener   // a reply to an earlier search
                // Past the term check, the page request counts as finished, so scrolling may start
                // the next one.
                loading = false
                shimmer_view_container_fact_bse_profile.stopShimmerAnimation()
                shimmer_view_container_fact_bse_profile.visibility = View.GONE
                cl_loading_nfo.visibility = View.GONE
                load_nfo.smoothToHide()
                try {
                    val jsonObject = JSONObject(response)
                    insertApiData(
                        url,
                        "GET REQUEST API CONTAINS REQ IN URL",
                        jsonObject.toString(),
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_BSE_BROKER_PROFILE_API
                    )

                    val previousCount = totalItemOfRows
                    val statusCode = jsonObject.optInt("status")

                    // Status 0 means success; totalNoRows is stored before setProfileData reads it
                    // to choose between the list and the empty view.
                    if (statusCode == 0) {
                        val mResultObject =
                            jsonObject.optJSONObject("result")
                        if (mResultObject != null) {
                            totalItemOfRows = mResultObject.optInt("totalNoRows")
                            setProfileData(mResultObject, isSearchEnables)
                        }
                    } else {
                        no_inv_profile_fact_sheet.visibility = View.VISIBLE
                        loading = false
                        // Moves back to the previous page so a later scroll can ask for the failed
                        // page again. With 40 rows loaded and page 3 failing, the page returns to
                        // 2, and 40 / 20 = 2 matches again.
                        if (pageSelected > 1) mCurrentPageNo = pageSelected - 1
                        shimmer_view_container_fact_bse_profile.stopShimmerAnimation()
                        shimmer_view_container_fact_bse_profile.visibility = View.GONE
                        cl_loading_nfo.visibility = View.GONE
                        load_nfo.smoothToHide()
                        UtilityKotlin.onSnackFailure(
                            rv_fact_bse_profile,
                            jsonObject.optString("message"),
                            this
                        )
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // An unparseable body leaves the list as it was and shows the empty view.
                    no_inv_profile_fact_sheet.visibility = View.VISIBLE
                }

            }, Response.ErrorListener { error ->
                loading = false
                // Same page rollback as for a non-zero status.
                if (pageSelected > 1) mCurrentPageNo = pageSelected - 1
                shimmer_view_container_fact_bse_profile.stopShimmerAnimation()
                shimmer_view_container_fact_bse_profile.visibility = View.GONE
                cl_loading_nfo.visibility = View.GONE
                load_nfo.smoothToHide()

                // A server body is expected to be JSON with an error field, which becomes the
                // snackbar text; a body that is not JSON is only logged. Without a body, only a
                // missing connection produces a message.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorObj = VolleyError(String(error.networkResponse.data))
                    try {
                        val errorMessage =
                            JSONObject(errorObj.message.toString()).optString("error")
                        UtilityKotlin.onSnackFailure(rv_fact_bse_profile, errorMessage, this)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(
                        rv_fact_bse_profile,
                        resources.getString(R.string.no_internet), this
                    )
                }
            }) {
            // Each request carries the session cookie built from the stored server token and token
            // id; mSession must be set, or the !! throws.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("User-Agent", "MintApp")
                headers.put("cookie", "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID)
                return headers
            }
        }

        // Volley calls retry when a request times out or fails with certain status codes such as
        // 401. Throwing the error ends the request and sends it to the error listener, so every
        // branch here gives up at once. The timeout is 50000 ms.
        jsonObjectRequest.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 response opens the session-expired dialog through the application object.
                // Other status codes end the request without a retry.
                when (error.networkResponse?.statusCode) {
                    401 -> {
                        val application = application as AppApplication
                        application.showCommonDailog(
                            this@ChooseFactBseProfileActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                    }
                    else -> throw error
                }
                throw error
            }

            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        // All calls share one request queue.
        val requestQueue = sharedRequestQueue()
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Replaces mProfileList with the rows of this page only, then hands it to the adapter with the
     * broker tag and the search flag. A result without a data array leaves the list and the empty
     * view unchanged. A total of zero rows shows the empty view even though updateList is still
     * called.
     */
    private fun setProfileData(jsonObject: JSONObject, isSearchEnables: Boolean) {
        val mDataArray = jsonObject.optJSONArray("data")
        if (mProfileList.isNotEmpty()) {
            mProfileList.clear()
        }
        if (mDataArray != null) {
            for (i in 0 until mDataArray.length()) {
                val mData = mDataArray.getJSONObject(i)
                mProfileList.add(mData)
            }
            if (totalItemOfRows > 0) {
                mInvestProfileAdapter.updateList(
                    mProfileList,
                    "broker",
                    isSearchEnables
                )
                no_inv_profile_fact_sheet.visibility = View.GONE
            } else {
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnables)
                no_inv_profile_fact_sheet.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Loads the UCC list for a single client. When a logged-in broker is acting for a client, the
     * uid and levelNo come from the client picked in AppApplication; otherwise they come from the
     * user's own session. They are sent both as investorUid and inside selectedUser. The reply
     * fills a local list, and the finally block shows either that list or the empty view.
     */
    private fun callBseProfileApi() {
        shimmer_view_container_fact_bse_profile.startShimmerAnimation()
        shimmer_view_container_fact_bse_profile.visibility = View.VISIBLE
        var mUid = ""
        var mLevelNo: String? = ""
        var finalClientUrl: String = ""

        try {
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                mUid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo =
                    AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                mUid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            }

            val filterJsonObject = JSONObject()
            filterJsonObject.put("uid", mUid)
            filterJsonObject.put("levelNo", mLevelNo)

            var whichProductJsonObject = JSONObject()
            whichProductJsonObject.put("componentName", "investOnline")
            val clientUrl =
                "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}"
            finalClientUrl =
                "${clientUrl}" + Config.GET_UCC_LIST + "&investorUid=$mUid&selectedUser=${filterJsonObject.toString()}"
            // The whole URL, raw JSON included, goes through URLDecoder, so percent escapes turn
            // back into characters and every plus sign becomes a space.
            finalClientUrl = URLDecoder.decode(finalClientUrl, "UTF-8")
        } catch (ex: UnsupportedEncodingException) {
            ex.printStackTrace()
            shimmer_view_container_fact_bse_profile.stopShimmerAnimation()
            shimmer_view_container_fact_bse_profile.visibility = View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
            shimmer_view_container_fact_bse_profile.stopShimmerAnimation()
            shimmer_view_container_fact_bse_profile.visibility = View.GONE
        }
        val stringRequest = object : StringRequest(
            Request.Method.GET,
            finalClientUrl,
            Response.Listener { s ->
                shimmer_view_container_fact_bse_profile.stopShimmerAnimation()
                shimmer_view_container_fact_bse_profile.visibility = View.GONE
                val mClientList = ArrayList<JSONObject>()

                mRequestCount = 0
                try {
                    val jsonObject = JSONObject(s)

                    if (finalClientUrl != null) {
                        insertApiData(
                            finalClientUrl,
                            "GET REQUEST API CONTAINS REQ IN URL",
                            jsonObject.toString(),
                            TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                            Config.GET_UCC_LIST
                        )
                    }
                    val statusCode = jsonObject.optInt("status")
                    // Status 0 with rows fills mClientList, and status -1 shows the server
                    // message. Any other status, or a parse failure, leaves the list empty, so the
                    // finally block shows the empty view.
                    if (statusCode == 0) {
                        val mResultObject =
                            jsonObject.optJSONObject("result")
                        val mDataArray = mResultObject?.optJSONArray("data") ?: JSONArray()
                        if (mDataArray != null && mDataArray.length() > 0) {
                            for (i in 0 until mDataArray.length()) {
                                val mData = mDataArray.getJSONObject(i)
                                mClientList.add(mData)
                            }
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        no_inv_profile_fact_sheet.visibility = View.VISIBLE
                        UtilityKotlin.onSnackFailure(
                            rv_fact_bse_profile,
                            jsonObject.optString("message"), this
                        )
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    // Runs after success, an error status or an exception alike; the client rows
                    // are passed with the client tag and search disabled.
                    if (mClientList.size > 0) {
                        mInvestProfileAdapter.updateList(
                            mClientList,
                            "client", false
                        )
                        no_inv_profile_fact_sheet.visibility = View.GONE
                    } else {
                        no_inv_profile_fact_sheet.visibility = View.VISIBLE
                    }
                }
            },
            Response.ErrorListener { error ->
                shimmer_view_container_fact_bse_profile.stopShimmerAnimation()
                shimmer_view_container_fact_bse_profile.visibility = View.GONE
                // Same error handling as the broker request.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorObj = VolleyError(String(error.networkResponse.data))
                    try {
                        val errorMessage =
                            JSONObject(errorObj.message.toString()).optString("error")
                        UtilityKotlin.onSnackFailure(rv_fact_bse_profile, errorMessage, this)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(
                        rv_fact_bse_profile,
                        resources.getString(R.string.no_internet), this
                    )
                } else {
                    error.localizedMessage
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("User-Agent", "MintApp")
                headers.put("cookie", "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID)
                return headers
            }
        }
        // Same policy as the broker request, but here the session dialog is posted to the UI
        // thread because Volley calls retry on its network dispatcher thread.
        stringRequest.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                when (error.networkResponse?.statusCode) {
                    401 -> {
                        val application = application as AppApplication
                        runOnUiThread {
                            application.showCommonDailog(
                                this@ChooseFactBseProfileActivity, getString(R.string.txt_session_expired),
                                getString(R.string.txt_please_login_again_for_continue),
                                "sessionExpired"
                            )
                        }
                        throw error
                    }
                    else -> throw error
                }
                throw error
            }

            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        val requestQueue = sharedRequestQueue()
        requestQueue.add(stringRequest)
    }

    /**
     * Marks the clicked row as the picked client and adds its JSON as dataBse, with
     * profileSelected set, to the extras received at launch. It then opens the transaction screen
     * with them. Because mBundle is reused, a second click overwrites those two keys.
     */
    override fun onItemClick(position: Int, mJsonData: JSONObject?) {
        AppApplication.pickClient(mSession, mJsonData)
        mBundle.putString("dataBse", mJsonData.toString())
        mBundle.putBoolean("profileSelected", true)
        val toChooseProfile = Intent(this, FactNewBseTransactionActivity::class.java)
        toChooseProfile.putExtras(mBundle)
        startActivity(toChooseProfile)
    }

    /**
     * Looks the row up in the adapter's own list by position and marks it as the picked client. It
     * then opens the incomplete-profile screen with the broker domain and the row JSON as result.
     */
    override fun onProfileItemClick(position: Int) {
        val mJsonObject = mInvestProfileAdapter.mDataList[position]
        AppApplication.pickClient(mSession, mJsonObject)
        val toScreen =
            Intent(this, IncompleteProfileActivity::class.java)
        toScreen.putExtra(
            "domain_name",
            mSession?.userBrokerDomain
        )
        toScreen.putExtra("result", mJsonObject.toString())
        startActivity(toScreen)
    }

    /**
     * Same as onProfileItemClick, but opens the mandate form.
     */
    override fun onMandateItemClick(position: Int) {
        val mJsonObject = mInvestProfileAdapter.mDataList[position]
        AppApplication.pickClient(mSession, mJsonObject)
        val toScreen =
            Intent(this, BseMandateFormActivity::class.java)
        toScreen.putExtra(
            "domain_name",
            mSession?.userBrokerDomain
        )
        toScreen.putExtra("result", mJsonObject.toString())
        startActivity(toScreen)
    }
}
