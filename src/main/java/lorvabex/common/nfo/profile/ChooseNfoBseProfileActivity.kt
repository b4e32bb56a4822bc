/*
 * Shows a list of profiles fetched with Volley and, when one is tapped, passes it with the launch
 * extras to NfoBseTransaction. A broker who did not arrive from the client path gets a paged,
 * searchable list of 20 rows per page from GET_BSE_BROKER_PROFILE_API. Pages load on scroll and
 * again on every query change. Every other user gets one unpaged request to GET_UCC_LIST. Each
 * successful response is also saved to the local ApiDataBase. The fields mCurrentPageNo, loading
 * and mSearchTopScheme are shared by the scroll listener, the search listener and the response
 * handlers, and onCreate must set db, mSession and mBundle before any of them run.
 */
package lorvabex.common.nfo.profile

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.facebook.shimmer.ShimmerFrameLayout
import com.iw.manishaggarwal.R
import com.wang.avi.AVLoadingIndicatorView

import lorvabex.activity.AppApplication
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.nfo.transaction.NfoBseTransaction
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomTextViewBold

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the adapter's click listener, so a tapped row comes back through onItemClick.
 */
class ChooseNfoBseProfileActivity : AppCompatActivity(), ChooseNfoBseProfileAdapter.OnItemClickListener {
    /**
     * Reset to 0 when a UCC list response arrives.
     */
    var mRequestCount = 0
    /**
     * Supplies the login type, uid, levelNo, domain, hosting path and the cookie tokens used by
     * every request below; every use dereferences it with !!.
     */
    var mSession: AppSession? = null
    /**
     * Set when a next-page request starts and cleared in both response paths, so further scroll
     * events cannot queue a second request for the same page.
     */
    private var loading = false
    /**
     * These three are written on each downward scroll and compared to decide whether the list
     * bottom has been reached.
     */
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisiblesItems = 0
    /**
     * The launch extras; onItemClick adds the selection to this same bundle and forwards it.
     */
    private lateinit var mBundle: Bundle
    /**
     * Holds only the rows of the latest broker page, because setProfileData clears it before
     * refilling.
     */
    private var mProfileList: ArrayList<JSONObject> = ArrayList()
    /**
     * One-based page of the broker list. It is set when a request is sent, so the response handler
     * can tell whether its page is still the current one.
     */
    private var mCurrentPageNo = 1
    /**
     * Server total from totalNoRows; a value above zero hides the empty view in setProfileData.
     */
    private var totalItemOfRows = 0
    private lateinit var mInvestProfileAdapter: ChooseNfoBseProfileAdapter
    /**
     * Current search text, sent as searchFor. It starts empty, so the first broker request carries
     * an empty filter.
     */
    private var mSearchTopScheme: String = ""
    private var db: ApiDataBase? = null
    /**
     * Private queue used only by the broker list requests; onDestroy stops it.
     */
    private var mRequestQueue: RequestQueue? = null

    /**
     * Creates the queue on first use and reuses it after that, until onDestroy sets it back to
     * null.
     */
    private fun requestQueue(): RequestQueue =
        mRequestQueue ?: Volley.newRequestQueue(this).also { mRequestQueue = it }

    /**
     * Saves a request/response record under the label "Investment Profile" on the disk IO
     * executor, off the main thread. It relies on db having been set in onCreate.
     */
    private fun insertApiData(res_url : String?, res_param: String?, res_json: String?, res_datetime: String?, endpoint : String?){
        val apiDataModel: ApiDataModel = ApiDataModel(res_url, res_param, res_json, "Investment Profile", res_datetime,endpoint )
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(apiDataModel)

        }
    }


    /**
     * Builds the list, then picks a mode from the login type and AppApplication.COMING_FROM_PATH.
     * Only the broker, non-client case attaches the scroll pager, shows the search icon and calls
     * the paged broker API starting at page 1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_nfo_bse_profile)
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this@ChooseNfoBseProfileActivity)
        val mIntent = intent
        // A launch without extras fails here, because the bundle is needed later by onItemClick.
        mBundle = mIntent.extras!!
        val mToolbarProfile: ImageView = findViewById(R.id.iv_back_inv_profile_bse)
        mToolbarProfile.setOnClickListener { onBackPressed() }
        val mLayoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        // The adapter must exist before either API call, because both response handlers call
        // updateList on it.
        setNfoProfileAdapter(mLayoutManager)

        if (mSession?.loginType == "broker" && !AppApplication.COMING_FROM_PATH.equals("client", ignoreCase = true)
        ) {
            setRecyclerViewScrollListener(mLayoutManager)
            val mSearch: ImageView = findViewById(R.id.iv_search_bse_profile)
            mSearch.visibility = View.VISIBLE
            callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
        } else if (mSession?.loginType ?: "" == "broker" && AppApplication.COMING_FROM_PATH.equals(
                "client", ignoreCase = true
            )
        ) {
            val mSearch: ImageView = findViewById(R.id.iv_search_bse_profile)
            mSearch.visibility = View.GONE
            callBseProfileApi()
        } else {
            val mSearch: ImageView = findViewById(R.id.iv_search_bse_profile)
            mSearch.visibility = View.GONE
            callBseProfileApi()
        }

        // Toggles between the search view and the toolbar title, then wires the search listeners
        // again on every tap.
        findViewById<ImageView>(R.id.iv_search_bse_profile).setOnClickListener {
            findViewById<SearchView>(R.id.sv_top_scheme).visibility =
                if (findViewById<SearchView>(R.id.sv_top_scheme).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_bse).visibility =
                if (findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_bse).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            searchTopScheme()
        }
    }

    /**
     * Stopping the private queue keeps pending broker-page callbacks from reaching views after
     * destruction. The UCC request uses the application queue and is not stopped here.
     */
    override fun onDestroy() {
        mRequestQueue?.stop()
        mRequestQueue = null
        super.onDestroy()
    }

    /**
     * Links the SearchView to this activity's searchable configuration and installs the focus and
     * text listeners.
     */
    private fun searchTopScheme() {
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        findViewById<SearchView>(R.id.sv_top_scheme).setSearchableInfo(
            searchManager.getSearchableInfo(
                componentName
            )
        )
        // When focus is lost with an empty query, the search box closes and the title comes back.
        // While the box has focus, or still holds text, the title stays hidden.
        findViewById<SearchView>(R.id.sv_top_scheme).setOnQueryTextFocusChangeListener { v, _ ->
            if (!v.hasFocus()) {
                if (findViewById<SearchView>(R.id.sv_top_scheme).query.isEmpty()) {
                    findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_bse).visibility =
                        View.VISIBLE
                    findViewById<SearchView>(R.id.sv_top_scheme).visibility = View.GONE
                } else findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_bse).visibility =
                    View.GONE
            } else {
                findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_bse).visibility =
                    View.GONE
            }
        }
        findViewById<SearchView>(R.id.sv_top_scheme).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Submit is consumed without any action; searching happens on each text change
            // instead.
            override fun onQueryTextSubmit(p0: String?) = true
            override fun onQueryTextChange(newText: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_invest_profile_fact_bse).visibility = View.GONE
                // Each keystroke resets to page 1 and clears the cached list, so results never mix
                // with earlier queries. Responses that arrive for an earlier query or page are
                // ignored.
                mSearchTopScheme = newText.toString()
                mProfileList.clear()
                mCurrentPageNo = 1
                // Passing true tells the adapter that this list comes from a search.
                callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, true)
                return true
            }
        })
    }

    /**
     * Pages the broker list. A new page is requested only on a downward scroll that reaches the
     * last item while no load is pending, and only when the current page number equals the item
     * count divided by 20 (the pageSize in the URL).
     */
    private fun setRecyclerViewScrollListener(layoutManager: LinearLayoutManager) {
        findViewById<RecyclerView>(R.id.rv_nfo_bse_profile_new).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                    if (!loading) {
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // Example: 20 items on page 1 gives 20/20 = 1, so page 2 is requested.
                            // With 35 items on page 2, 35/20 = 1, which is not 2, so a short last
                            // page stops further requests.
                            if (mCurrentPageNo == (totalItemCount.toDouble() / 20).toInt()) {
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
     * Fetches the unpaged UCC list for the acting investor and shows a shimmer while it waits. For
     * a logged-in broker the uid and levelNo come from the client object
     * AppApplication.mJsonObjectClient; otherwise they come from the session.
     */
    private fun callBseProfileApi() {
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).startShimmerAnimation()
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
            View.VISIBLE
        var url = ""
        try {
            val obj = JSONObject()
            // The selectedUser object carries the same uid/levelNo choice that is appended as
            // investorUid below.
            obj.put(
                "uid",
                if (mSession!!.hasLoging && mSession!!.loginType == "broker") AppApplication.mJsonObjectClient.optString(
                    "uid"
                ) else mSession!!.uid
            )
            obj.put(
                "levelNo",
                if (mSession!!.hasLoging && mSession!!.loginType == "broker") AppApplication.mJsonObjectClient.optString(
                    "levelNo"
                ) else mSession!!.levelNo
            )
            val obj2 = JSONObject()
            obj2.put("componentName", "investOnline")
            url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_UCC_LIST + "&" + "investorUid" + "="
            url += if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                AppApplication.mJsonObjectClient.optString("uid")
            } else {
                mSession!!.uid
            }
            url += "&" + "selectedUser" + "=" + obj.toString()
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                View.GONE
        }
        // Adds the session cookie headers and a custom retry policy to a GET request.
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.GET, url, Response.Listener { s ->
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).stopShimmerAnimation()
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                    View.GONE
                mRequestCount = 0
                val mList = ArrayList<JSONObject>()
                try {
                    val jsonObjectData = JSONObject(s!!)
                    // Status 0 means success: the response is logged to the database and the rows
                    // under result.data are collected. Status -1 shows the server message in a
                    // snackbar.
                    if (jsonObjectData.optInt("status") == 0) {
                        val response =
                            jsonObjectData.optJSONObject("result")

                        url.let {
                            insertApiData(
                                it,"GET REQUEST API CONTAINS REQ IN URL",
                                jsonObjectData.toString(),
                                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                Config.GET_UCC_LIST
                            )
                        }
                        // A missing result or data array is treated as empty, so the finally block
                        // shows the empty view.
                        val mJsonData =
                            response?.optJSONArray("data") ?: JSONArray()
                        for (i in 0 until mJsonData.length()) {
                            mList.add(mJsonData.getJSONObject(i))
                        }
                    } else if (jsonObjectData.optInt("status") == -1) {
                        findViewById<View>(R.id.no_inv_profile_nfo).visibility = View.VISIBLE
                        UtilityKotlin.onSnackFailure(
                            findViewById(R.id.iv_back_inv_profile_bse),
                            jsonObjectData.optString("message"),
                            this@ChooseNfoBseProfileActivity
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {

                    // This runs even after a parse failure, so any rows already collected are
                    // shown. The adapter gets them with the "client" mode and search off.
                    if (mList.size > 0) {
                        mInvestProfileAdapter.updateList(
                            mList,
                            "client",
                            false
                        )
                        findViewById<View>(R.id.no_inv_profile_nfo).visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.no_inv_profile_nfo).visibility = View.VISIBLE
                    }
                }


            }, Response.ErrorListener { error ->
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).stopShimmerAnimation()
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                    View.GONE

                // A server error body is read as JSON and its "error" field is shown. A
                // NoConnectionError shows the no-internet text. Other errors show no message.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorString =
                        VolleyError(String(error.networkResponse.data)).message.toString()
                    try {
                        val errorJson = JSONObject(errorString)
                        UtilityKotlin.onSnackFailure(
                            findViewById(R.id.iv_back_inv_profile_bse),
                            errorJson.optString("error"),
                            this@ChooseNfoBseProfileActivity
                        )
                    } catch (j: JSONException) {
                        j.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(
                        findViewById(R.id.iv_back_inv_profile_bse),
                        resources.getString(R.string.no_internet),
                        this@ChooseNfoBseProfileActivity
                    )
                } else error.localizedMessage
            }) {
            // Sends the session's connect.sid and c_ux values as a cookie header with a fixed
            // User-Agent.
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> =
                    HashMap()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; " + "c_ux" + "=" + mSession!!.serverTokenID
                return headers
            }
        }
        // The timeout value is in milliseconds, so 50000 is 50 seconds. retry() rethrows every
        // error, so Volley does not try again.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 opens the session-expired dialog from the shared application object. It
                // treats a missing networkResponse, as on a timeout, as not being a 401.
                if (error.networkResponse?.statusCode == 401) {
                    val app =
                        application as AppApplication
                    app.showCommonDailog(
                        this@ChooseNfoBseProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        val queue = AppApplication.requestQueue(this)
        queue.add(stringRequest)
    }

    private fun setNfoProfileAdapter(layoutManager: LinearLayoutManager) {
        val mProfileRecycler: RecyclerView = findViewById(R.id.rv_nfo_bse_profile_new)
        mProfileRecycler.layoutManager = layoutManager
        mInvestProfileAdapter = ChooseNfoBseProfileAdapter(
            mProfileRecycler.context,
            ArrayList(),
            this
        )
        mProfileRecycler.adapter = mInvestProfileAdapter
    }

    /**
     * Requests one page of active broker profiles, 20 rows ordered by name, filtered by the search
     * text. Page 1 uses the full shimmer; later pages show the small loader under the existing
     * list.
     */
    private fun callBseBrokerProfileApi(
        mSearchTopScheme: String,
        currentPageNo: Int,
        isSearchEnables: Boolean
    ) {
        // Show shimmer or progress on base of current page
        mCurrentPageNo = currentPageNo
        if (currentPageNo > 1) {
            findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.VISIBLE
            findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToShow()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
            findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).startShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                View.VISIBLE
        }
        val params = JSONObject()
        params.put("searchFor", mSearchTopScheme)
        // The filter is a JSON array with one object, [{"searchFor": text}], URL-encoded into the
        // filters parameter.
        val filterData = JSONArray()
        filterData.put(params)
        val url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_BSE_BROKER_PROFILE_API + "filters=" + URLEncoder.encode(filterData.toString(), "UTF-8") + "&status=active&pageSize=20&currentPage=" + currentPageNo + "&orderBy=name&orderByDesc=false"
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.GET, url, Response.Listener { s ->
                if (mSearchTopScheme != this@ChooseNfoBseProfileActivity.mSearchTopScheme || currentPageNo != mCurrentPageNo) return@Listener
                loading = false
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).stopShimmerAnimation()
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
                findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
                try {
                    val jsonObjectData = JSONObject(s!!)

                    // Every parsed response is logged, whatever its status.
                    insertApiData(
                        url,"GET REQUEST API CONTAINS REQ IN URL",
                        jsonObjectData.toString(),
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_BSE_BROKER_PROFILE_API
                    )
                    val totalOldData = totalItemOfRows
                    // On status 0 the server row total is stored before setProfileData, which
                    // reads it to decide whether to show the empty view.
                    if (jsonObjectData.optInt("status") == 0) {
                        val jsonData = jsonObjectData.optJSONObject("result")
                        if (jsonData != null) {
                            totalItemOfRows = jsonData.optInt("totalNoRows")
                            setProfileData(jsonData, isSearchEnables)
                        }
                    } else {
                        findViewById<View>(R.id.no_inv_profile_nfo).visibility = View.VISIBLE
                        loading = false
                        // Page 1 is never rolled back below 1.
                        if (currentPageNo > 1) mCurrentPageNo = currentPageNo - 1
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).stopShimmerAnimation()
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                            View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
                        findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
                        UtilityKotlin.onSnackFailure(
                            findViewById(R.id.rv_nfo_bse_profile_new),
                            jsonObjectData.optString("message"),
                            this@ChooseNfoBseProfileActivity
                        )
                    }
                } catch (j: JSONException) {
                    j.printStackTrace()
                    findViewById<View>(R.id.no_inv_profile_nfo).visibility = View.VISIBLE
                }
            }, Response.ErrorListener { error ->
                loading = false
                if (currentPageNo > 1) mCurrentPageNo = currentPageNo - 1
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).stopShimmerAnimation()
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
                findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
                // The error body is parsed as JSON for its "error" field. A NoConnectionError gets
                // the no-internet text, and other failures show no message.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorString =
                        VolleyError(String(error.networkResponse.data)).message.toString()
                    try {
                        val errorJson = JSONObject(errorString)
                        UtilityKotlin.onSnackFailure(
                            findViewById(R.id.rv_nfo_bse_profile_new),
                            errorJson.optString("error"),
                            this@ChooseNfoBseProfileActivity
                        )
                    } catch (j: JSONException) {
                        j.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(
                        findViewById(R.id.rv_nfo_bse_profile_new),
                        resources.getString(R.string.no_internet),
                        this@ChooseNfoBseProfileActivity
                    )
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> =
                    HashMap()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; " + "c_ux" + "=" + mSession!!.serverTokenID
                return headers
            }
        }
        // Same retry policy as the UCC request: a 50 second timeout, and every error is rethrown
        // after a 401 opens the session-expired dialog.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val app =
                        application as AppApplication
                    app.showCommonDailog(
                        this@ChooseNfoBseProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error

                }
                throw error
            }
        }
        val queue = requestQueue()
        queue.add(stringRequest)
    }

    /**
     * Replaces the cached list with this page's data array and hands it to the adapter in "broker"
     * mode. When the data array is missing, neither the adapter nor the empty view changes.
     */
    private fun setProfileData(mProfile: JSONObject, isSearchEnables: Boolean) {
        val mJsonData = mProfile.optJSONArray("data")
        if (!mProfileList.isEmpty()) mProfileList.clear()
        if (mJsonData != null) {
            for (i in 0 until mJsonData.length()) {
                mProfileList.add(mJsonData.getJSONObject(i))
            }
            mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnables)
            // The empty view depends on the server total from the previous step, not on this
            // page's size.
            if (totalItemOfRows > 0) {
                findViewById<View>(R.id.no_inv_profile_nfo).visibility = View.GONE
            } else findViewById<View>(R.id.no_inv_profile_nfo).visibility = View.VISIBLE
        }
    }

    /**
     * Registers the tapped row as the picked client, then opens NfoBseTransaction with the
     * original launch extras plus the row JSON under dataBse and profileSelected set to true.
     */
    override fun onItemClick(position: Int, mJsonData: JSONObject?) {
        AppApplication.pickClient(mSession, mJsonData)
        // A null row is stored as the string "null", since toString on a nullable receiver does
        // not throw.
        mBundle.putString("dataBse", mJsonData.toString())
        mBundle.putBoolean("profileSelected", true)
        val intent = Intent(this, NfoBseTransaction::class.java)
        intent.putExtras(mBundle)
        startActivity(intent)
    }
}
