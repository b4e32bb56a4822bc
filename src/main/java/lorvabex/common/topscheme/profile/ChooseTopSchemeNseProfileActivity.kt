/*
 * Shows a list of investor profiles and lets the user pick one for a new transaction, check a
 * profile's IIN status, or open its incomplete-profile screen. onCreate picks one of two paths. On
 * the broker path (broker login, and COMING_FROM_PATH not "client") callNseBrokerProfileApi loads
 * a searchable list 20 rows at a time, and the scroll listener asks for the next page. On the
 * other path callClientInfoApi fetches an appid and hands it to callAppIInApi, which fills the
 * adapter. mCurrentPageNo, loading and mSearchTopScheme are shared by the scroll, search and
 * response code, and most successful responses are logged through insertApiData.
 */
package lorvabex.common.topscheme.profile

import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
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
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.onboarding.IncompleteProfileActivity
import lorvabex.common.topscheme.transaction.TopSchemeNewNseTransaction
import lorvabex.utils.AppSession
import lorvabex.utils.Config.GET_BROKER_IIN_STATUS
import lorvabex.utils.Config.GET_CLIENT_IIN_STATUS
import lorvabex.utils.Config.GET_CLIENT_INFO_API
import lorvabex.utils.Config.GET_IIN_BY_APP_ID_API
import lorvabex.utils.Config.GET_NSE_BROKER_PROFILE_API
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomProgressBar
import kotlinx.android.synthetic.main.activity_choose_top_scheme_nse_profile.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the adapter's click listener, so row taps, status-check taps and profile taps on the
 * list all come back to the override methods at the end of this class.
 */
class ChooseTopSchemeNseProfileActivity : AppCompatActivity(), ChooseTopSchemeNseProfileAdapter.OnItemClickListener {

    var mRequestCount = 0
    var mSession: AppSession? = null
    /**
     * Starts as the launching intent's extras; onItemClick adds the picked row to it and forwards
     * the whole bundle to the transaction screen.
     */
    private lateinit var mBundle: Bundle
    private lateinit var mInvestProfileAdapter: ChooseTopSchemeNseProfileAdapter
    /**
     * Created at field initialisation and shared by the RecyclerView and the scroll listener, so
     * both read the same child counts and positions.
     */
    val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    /**
     * True while a scroll-triggered page request is in flight, so repeated scroll events do not
     * send the same page twice; the broker request's response and error listeners set it back to
     * false.
     */
    private var loading = false
    /**
     * Filled on each downward scroll from the layout manager and read straight away by the
     * end-of-list check.
     */
    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    /**
     * One-based page of the broker list. callNseBrokerProfileApi sets it to the requested page,
     * the scroll listener increments it, and failures roll it back by one.
     */
    private var mCurrentPageNo = 1
    /**
     * Copied from "totalNoRows" of the last broker response that had a "result" object;
     * setProfileData reads it to decide whether to show the empty-list view.
     */
    private var totalItemOfRows = 0
    /**
     * Set in onCreate; insertApiData dereferences it with !!, so it must not run before onCreate.
     */
    private var db: ApiDataBase? = null
    /**
     * Shown while the IIN status request runs and dismissed first thing in both of that request's
     * listeners.
     */
    val progressBar = CustomProgressBar()
    /**
     * Holds the rows of the latest broker page only: setProfileData clears it and refills it from
     * each response before handing it to the adapter.
     */
    private var mProfileList: ArrayList<JSONObject> = ArrayList()
    /**
     * Current search text. Every broker request sends it, and the response listener compares it
     * with the text the request was built with to drop replies to older searches.
     */
    private var mSearchTopScheme = ""


    /**
     * Wraps one request and response in an ApiDataModel labelled "Investment Profile" and runs the
     * insert on the disk IO executor, so the database write stays off the main thread that Volley
     * listeners run on.
     */
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {
        val api = ApiDataModel(url, req, res, "Investment Profile", dateTime, endPoint)
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(api)
        }
    }

    /**
     * Order matters: db and mSession must be set before any request is sent, because the listeners
     * and getHeaders read them, and the adapter must exist before a response calls updateList on
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_top_scheme_nse_profile)
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        // The launching intent must carry extras; with none, the !! throws here and the screen
        // never opens.
        mBundle = intent.extras!!
        iv_back_inv_profile_nse.setOnClickListener { onBackPressed() }
        // The adapter starts empty. It is created before either request path because
        // mInvestProfileAdapter is lateinit and every success path calls updateList on it.
        setTopNseProfileAdapter(mLayoutManager)
        // The path test ignores case for "client", so "Client" also selects the client path. Only
        // the broker path gets paging and search.
        if (mSession?.loginType == "broker" && !AppApplication.COMING_FROM_PATH.equals("client",
                true)) {
            setRecyclerViewScrollListener(mLayoutManager)
            iv_search_nse_profile.visibility = View.VISIBLE
            // The first load is page 1 and is not a search, so the adapter receives
            // isSearchEnables = false.
            callNseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
        } else {
            iv_search_nse_profile.visibility = View.GONE
            callClientInfoApi()
        }

        // Each tap swaps the search view and the toolbar title between shown and hidden, then
        // registers the search listeners again. Each set call replaces the previous listener, so a
        // query still triggers one request.
        iv_search_nse_profile.setOnClickListener {
            sv_top_scheme.visibility = if (sv_top_scheme.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            tv_toolbar_invest_profile_fact_nse.visibility = if (tv_toolbar_invest_profile_fact_nse.visibility != View.VISIBLE) View.VISIBLE else View.GONE
            searchTopScheme()
        }
    }

    /**
     * Links the SearchView to this activity's searchable configuration and installs the focus and
     * query listeners that drive the filtered broker list.
     */
    private fun searchTopScheme() {
        val manager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        sv_top_scheme.setSearchableInfo(manager.getSearchableInfo(componentName))
        sv_top_scheme.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, b: Boolean) {
                // The Boolean argument is ignored; focus is read from the view. Leaving the box
                // with an empty query closes the search and brings back the title, while any other
                // focus change keeps the title hidden.
                if (!view.hasFocus()) {
                    val length = sv_top_scheme.query.length
                    if (length <= 0) {
                        tv_toolbar_invest_profile_fact_nse.visibility = View.VISIBLE
                        sv_top_scheme.visibility = View.GONE
                        return
                    }
                }
                tv_toolbar_invest_profile_fact_nse.visibility = View.GONE
            }
        })
        sv_top_scheme.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every keystroke restarts the list: it clears the rows, resets to page 1 and sends a
            // new request. Replies to earlier keystrokes are dropped by the stale-search check in
            // callNseBrokerProfileApi.
            override fun onQueryTextChange(string: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_invest_profile_fact_nse).visibility = View.GONE
                mSearchTopScheme = string.toString()
                mProfileList.clear()
                mCurrentPageNo = 1
                callNseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, true)
                return true
            }

            // Returning true tells the SearchView the submit was handled, so it starts no search
            // intent of its own; typing has already sent the request.
            override fun onQueryTextSubmit(string: String?): Boolean {
                return true
            }
        })
    }

    /**
     * Registered only on the broker path, so the client list never requests more pages.
     */
    private fun setRecyclerViewScrollListener(layoutManager: LinearLayoutManager) {
        rv_top_nse_profile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) { //check for scroll down
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.getItemCount()
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                    if (!loading) {
                        // Fires when the last item is on screen. For example, 8 children visible
                        // from position 12 with 20 items gives 12 + 8 = 20 >= 20.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // load the next page only once the current page of 20 is fully shown
                            if (mCurrentPageNo == (totalItemCount.toDouble() / 20).toInt()) {
                                // Set before the request so that later scroll events are ignored
                                // until that request's response or error clears the flag.
                                loading = true
                                mCurrentPageNo++
                                callNseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * This activity is passed as both the adapter's context and its click listener.
     */
    private fun setTopNseProfileAdapter(mLayoutManager: LinearLayoutManager) {
        rv_top_nse_profile.layoutManager = mLayoutManager

        mInvestProfileAdapter = ChooseTopSchemeNseProfileAdapter(this, ArrayList(), this)
        rv_top_nse_profile.adapter = mInvestProfileAdapter
    }

    /**
     * First step of the client path. It shows the shimmer, fetches the investor's info and, on
     * success, passes the returned appid to callAppIInApi.
     */
    private fun callClientInfoApi() {
        shimmer_view_container_top_nse_profile.startShimmerAnimation()
        shimmer_view_container_top_nse_profile.visibility = View.VISIBLE
        var url = ""
        try {
            val params = JSONObject()
            var mClientUid = ""
            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient;
            // anyone else uses their own session uid.
            if (mSession!!.hasLoging
                && mSession!!.loginType == "broker") {
                mClientUid = AppApplication.mJsonObjectClient.optString("uid")
            } else {
                mClientUid = mSession!!.uid
            }
            params.put("uid", mClientUid)

            url = "https://" + mSession!!.userBrokerDomain + mSession!!
                .hostingPath + GET_CLIENT_INFO_API + "?investorUid=" + mClientUid

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val jsonObjReq: StringRequest = object : StringRequest(Request.Method.GET,
            url,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    val mUrlData = url
                    if (mUrlData != null) {
                        // Logs the whole response body with a placeholder request text, because a
                        // GET carries its parameters in the URL.
                        insertApiData(mUrlData, "GET REQUEST API CONTAINS REQ IN URL", obj.toString(),
                            TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                            GET_CLIENT_INFO_API)
                    }
                    var mClientInfo: JSONObject? = null
                    val status = obj.optInt("status")

                    // Only status 0 with a "result" object continues the chain. The shimmer
                    // started above stays on until callAppIInApi's response, an error listener, a
                    // failed status or an unreadable reply stops it.
                    if (status == 0) {
                        mClientInfo = obj.optJSONObject("result")
                        if (mClientInfo != null) {
                            // The appid is saved in the session before the IIN lookup is chained,
                            // so the session holds it even if that lookup fails.
                            mSession!!.appId = mClientInfo.optString("appid")
                            var mAppId = mClientInfo.optString("appid")
                            callAppIInApi(mAppId)
                        }
                    } else {
                        shimmer_view_container_top_nse_profile.stopShimmerAnimation()
                        shimmer_view_container_top_nse_profile.visibility = View.GONE
                        UtilityKotlin.onSnackFailure(rv_top_nse_profile, obj.optString("message"), this)
                    }
                } catch (e: JSONException) {
                    // An unreadable reply counts as "no profiles": the shimmer stops and the
                    // empty-list view is shown.
                    shimmer_view_container_top_nse_profile.stopShimmerAnimation()
                    shimmer_view_container_top_nse_profile.visibility = View.GONE
                    no_inv_profile_top_scheme_nse.visibility = View.VISIBLE
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                shimmer_view_container_top_nse_profile.stopShimmerAnimation()
                shimmer_view_container_top_nse_profile.visibility = View.GONE
                // Only an error with a body shows the body's "error" field, and only a
                // NoConnectionError shows the no-internet text. Any other failure just stops the
                // shimmer. VolleyError(responseBody) is used only to read the body back through
                // message.
                if (error.networkResponse != null
                    && error.networkResponse.data != null) {
                    val responseBody = String(error.networkResponse.data,
                        Charsets.UTF_8)
                    val errorObj = VolleyError(responseBody)
                    try {
                        if (errorObj.message != null) {
                            val jsonObject = JSONObject(errorObj.message.toString())
                            UtilityKotlin.onSnackFailure(rv_top_nse_profile,
                                jsonObject.optString("error"),
                                this)
                        }
                    } catch (e2: JSONException) {
                        e2.printStackTrace()
                    }
                } else if (error is NoConnectionError) {

                    UtilityKotlin.onSnackFailure(rv_top_nse_profile,
                        resources.getString(R.string.no_internet), this)

                }
            }) {
            // Runs when the request is sent and reads the session tokens then, sending them as the
            // connect.sid and c_ux cookies with a fixed User-Agent.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=${mSession!!.serverToken}; " +
                    "c_ux=${mSession!!.serverTokenID}"
                return headers
            }
        }
        jsonObjReq.retryPolicy = object : RetryPolicy {
            // Each attempt may take up to 50000 ms, i.e. 50 seconds.
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            // Every error is rethrown, so Volley does not send the request again. Only a 401
            // response shows the session-expired dialog.
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    // Casting requires the app's Application class to be AppApplication. The
                    // dialog is tagged "sessionExpired" for its handler.
                    val app = application as AppApplication
                    app.showCommonDailog(this@ChooseTopSchemeNseProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        val queue = AppApplication.requestQueue(this)
        queue.add(jsonObjReq)
    }

    /**
     * Second step of the client path. It fetches the IIN rows for one appid and, on success, fills
     * the adapter in "client" mode.
     */
    private fun callAppIInApi(mAppId: String) {
        var url = ""
        try {
            val params = JSONObject()
            var mClientUid = ""
            var mLevelNo = ""
            if (mSession!!.hasLoging
                && mSession!!.loginType == "broker") {
                mClientUid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                mClientUid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            }
            params.put("uid", mClientUid)
            params.put("levelNo", mLevelNo)

            // selectedUser is the JSON text of params, with uid and levelNo, appended as is
            // without URL encoding, after the fixed type=1.
            url = "https://" + mSession?.userBrokerDomain + mSession!!
                .hostingPath + GET_IIN_BY_APP_ID_API + "?appid=" + mAppId + "&type=1&selectedUser=" + params

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val jsonObjReq: StringRequest = object : StringRequest(Request.Method.GET,
            url,
            Response.Listener { response ->
                shimmer_view_container_top_nse_profile.stopShimmerAnimation()
                shimmer_view_container_top_nse_profile.visibility = View.GONE
                try {
                    val obj = JSONObject(response)
                    shimmer_view_container_top_nse_profile.stopShimmerAnimation()
                    shimmer_view_container_top_nse_profile.visibility = View.GONE
                    val status = obj.optInt("status")
                    if (status == 0) {
                        // Here "result" is an array of rows, not the object the other calls read.
                        val mIinObjResult = obj.optJSONArray("result")
                        val mUrlData = url
                        if (mUrlData != null) {
                            insertApiData(mUrlData, "GET REQUEST API CONTAINS REQ IN URL", mIinObjResult.toString(),
                                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                GET_IIN_BY_APP_ID_API)
                        }
                        val mIinParsedData: ArrayList<JSONObject> = ArrayList()
                        if (mIinObjResult != null) {
                            for (i in 0 until mIinObjResult.length()) {
                                val mUserInfo =
                                    mIinObjResult.getJSONObject(i)
                                mIinParsedData.add(mUserInfo)
                            }
                        }
                        // Passes "client" and true to the adapter. An empty array leaves the
                        // adapter as it was and shows the empty-list view.
                        if (mIinParsedData.size > 0) {
                            mInvestProfileAdapter.updateList(mIinParsedData, "client", true)
                            no_inv_profile_top_scheme_nse.visibility = View.GONE
                        } else {
                            no_inv_profile_top_scheme_nse.visibility = View.VISIBLE
                        }

                    } else {
                        no_inv_profile_top_scheme_nse.visibility = View.VISIBLE
                         UtilityKotlin.onSnackFailure(rv_top_nse_profile, obj.optString("message"), this)
                    }

                } catch (e: JSONException) {
                    // A parse failure only prints the stack trace; the shimmer is already off and
                    // the list is unchanged.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                shimmer_view_container_top_nse_profile.stopShimmerAnimation()
                shimmer_view_container_top_nse_profile.visibility = View.GONE
                if (error.networkResponse != null
                    && error.networkResponse.data != null) {
                    val responseBody = String(error.networkResponse.data,
                        Charsets.UTF_8)
                    val errorObj = VolleyError(responseBody)
                    try {
                        val jsonObject = JSONObject(errorObj.message.toString())
                        UtilityKotlin.onSnackFailure(rv_top_nse_profile,
                            jsonObject.optString("error"),
                            this)
                    } catch (e2: JSONException) {
                        e2.printStackTrace()
                    }
                } else if (error is NoConnectionError) {

                    UtilityKotlin.onSnackFailure(rv_top_nse_profile,
                        resources.getString(R.string.no_internet), this)
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=${mSession!!.serverToken}; " +
                    "c_ux=${mSession!!.serverTokenID}"
                return headers
            }
        }
        // Same policy as the client info request: 50000 ms timeout; a 401 ends the request.
        jsonObjReq.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val app = application as AppApplication
                    app.showCommonDailog(this@ChooseTopSchemeNseProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        val queue = AppApplication.requestQueue(this)
        queue.add(jsonObjReq)
    }

    /**
     * Loads one page of the broker profile list. Page 1 uses the full shimmer; later pages show
     * the small loader under the list instead, so the rows already shown stay visible.
     */
    private fun callNseBrokerProfileApi(mSearchTopScheme: String, page: Int, isSearchEnables: Boolean) {
        // Recorded before sending, so the scroll check compares totalItemCount with the page just
        // requested, not the one last received.
        mCurrentPageNo = page
        if (page > 1) {
            cl_loading_nfo.visibility = View.VISIBLE
            load_nfo.smoothToShow()
            shimmer_view_container_top_nse_profile.stopShimmerAnimation()
            shimmer_view_container_top_nse_profile.visibility = View.GONE
        } else {
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()
            shimmer_view_container_top_nse_profile.startShimmerAnimation()
            shimmer_view_container_top_nse_profile.visibility = View.VISIBLE
        }

        // Example for page 2 with an empty search:
        // ...searchFor=&status=YES&pageSize=20&currentPage=2&orderBy=name&orderByDesc=false. The
        // search text is appended encoded.
        val url = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath +
            GET_NSE_BROKER_PROFILE_API + "searchFor=" + java.net.URLEncoder.encode(mSearchTopScheme, "UTF-8") + "&status=YES" +
            "&pageSize=20&currentPage=" + page + "&orderBy=name&orderByDesc=false"

        val jsonObjReq: StringRequest = object : StringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                if (mSearchTopScheme != this@ChooseTopSchemeNseProfileActivity.mSearchTopScheme) return@Listener   // a reply to an earlier search

                // Clears the in-flight flag and every loader before parsing, so the status
                // handling below starts with the loaders hidden.
                loading = false
                shimmer_view_container_top_nse_profile.stopShimmerAnimation()
                shimmer_view_container_top_nse_profile.visibility = View.GONE
                cl_loading_nfo.visibility = View.GONE
                load_nfo.smoothToHide()

                try {
                    val obj = JSONObject(response)
                    val mUrlData = url
                    if (mUrlData != null) {
                        // Logs the full response, the same as the client-info call.
                        insertApiData(mUrlData, "GET REQUEST API CONTAINS REQ IN URL", obj.toString(),
                            TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                            GET_NSE_BROKER_PROFILE_API)
                    }
                    var mProfile: JSONObject? = null
                    val status = obj.optInt("status")
                    val rows = totalItemOfRows
                    if (status == 0) {
                        mProfile = obj.optJSONObject("result")
                        if (mProfile != null) {
                            // Updated before setProfileData because that method reads it to choose
                            // the empty-list view.
                            totalItemOfRows = mProfile.optInt("totalNoRows")
                            setProfileData(mProfile, isSearchEnables)
                        }
                    } else {
                        no_inv_profile_top_scheme_nse.visibility = View.VISIBLE
                        loading = false
                        // Rolling back lets the next scroll request the same page again. For
                        // example, a failed page 3 sets the page back to 2, then 40 rows / 20 = 2
                        // matches and page 3 is requested again.
                        if (page > 1) mCurrentPageNo = page - 1
                        shimmer_view_container_top_nse_profile.stopShimmerAnimation()
                        shimmer_view_container_top_nse_profile.visibility = View.GONE
                        cl_loading_nfo.visibility = View.GONE
                        load_nfo.smoothToHide()
                        UtilityKotlin.onSnackFailure(rv_top_nse_profile, obj.optString("message"), this)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A parse failure shows the empty-list view but keeps the page number.
                    no_inv_profile_top_scheme_nse.visibility = View.VISIBLE
                }
            },
            Response.ErrorListener { error ->
                loading = false
                if (page > 1) mCurrentPageNo = page - 1
                shimmer_view_container_top_nse_profile.stopShimmerAnimation()
                shimmer_view_container_top_nse_profile.visibility = View.GONE
                cl_loading_nfo.visibility = View.GONE
                load_nfo.smoothToHide()
                if (error.networkResponse != null
                    && error.networkResponse.data != null) {
                    val responseBody = String(error.networkResponse.data,
                        Charsets.UTF_8)
                    val errorObj = VolleyError(responseBody)
                    try {
                        val jsonObject = JSONObject(errorObj.message.toString())
                        UtilityKotlin.onSnackFailure(rv_top_nse_profile,
                            jsonObject.optString("error"),
                            this)
                    } catch (e2: JSONException) {
                        e2.printStackTrace()
                    }
                } else if (error is NoConnectionError) {

                    UtilityKotlin.onSnackFailure(rv_top_nse_profile,
                        resources.getString(R.string.no_internet), this)
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=${mSession!!.serverToken}; c_ux=${mSession!!.serverTokenID}"
                return headers
            }
        }
        jsonObjReq.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val app = application as AppApplication
                    app.showCommonDailog(this@ChooseTopSchemeNseProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        val queue = AppApplication.requestQueue(this)
        queue.add(jsonObjReq)
    }

    /**
     * Puts one response page into mProfileList and passes it to the adapter in "broker" mode with
     * the caller's search flag; whether rows are added or replaced is decided by updateList.
     */
    private fun setProfileData(mProfile: JSONObject, isSearchEnables: Boolean) {
        val mBrokerIinObjResult = mProfile.optJSONArray("data")

        // The list is cleared even when "data" is missing, so a reply without rows leaves
        // mProfileList empty and the adapter untouched.
        if (!mProfileList.isEmpty()) mProfileList.clear()
        if (mBrokerIinObjResult != null) {

            for (i in 0 until mBrokerIinObjResult.length()) {
                val mInvestProfile = mBrokerIinObjResult.getJSONObject(i)
                mProfileList.add(mInvestProfile)
            }
            // Both branches update the adapter; only the empty-list view differs. For example,
            // totalNoRows 0 hands over an empty list and shows the empty view.
            if (totalItemOfRows > 0) {
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnables)
                no_inv_profile_top_scheme_nse.visibility = View.GONE
            } else {
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnables)
                no_inv_profile_top_scheme_nse.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Records the tapped row as the picked client, then opens the transaction screen with the
     * original extras plus "dataNse" (the row's JSON text) and "profileSelected" = true. A null
     * row is sent as the text "null" because it goes through Kotlin's nullable toString.
     */
    override fun onItemClick(position: Int, status: JSONObject?) {
        AppApplication.pickClient(mSession, status)
        mBundle.putString("dataNse", status.toString())
        mBundle.putBoolean("profileSelected", true)
        val transaction = Intent(this, TopSchemeNewNseTransaction::class.java)
        transaction.putExtras(mBundle)
        startActivity(transaction)
    }

    /**
     * Only a null row skips the check; optString returns a string even when "nseid" is absent, and
     * that string is sent as is.
     */
    override fun onCheckClick(position: Int, status: JSONObject?) {
        val mNseId = status?.optString("nseid")
        if (mNseId != null) {
            callCheckIinStatus(mNseId)
        }
    }

    /**
     * Reads the row straight from the adapter's data list at the tapped position, marks it as the
     * picked client, and opens IncompleteProfileActivity with the broker domain and the row's JSON
     * text.
     */
    override fun onProfileItemClick(position: Int) {
        val data = mInvestProfileAdapter.mDataList[position] as JSONObject
        AppApplication.pickClient(mSession, data)
        val intentProfile = Intent(this, IncompleteProfileActivity::class.java)
        intentProfile.putExtra("domain_name", mSession?.userBrokerDomain)
        intentProfile.putExtra("result", data.toString())
        startActivity(intentProfile)
    }

    /**
     * title carries the activation status, not a heading. "yes" in any case gives the active
     * heading and any other value gives the inactive one, including the empty string sent when the
     * status call fails.
     */
    fun showIInDialog(msg: String, title: String) {

        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_iin, null)
        dialogBuilder.setView(dialogView)

        val alertDialog = dialogBuilder.create()
        val btn_ok: TextView = dialogView.findViewById(R.id.tv_title_dialog_iin)
        val btn_ok_scheme: TextView = dialogView.findViewById(R.id.textView36)
        val tv_iin_desc: TextView = dialogView.findViewById(R.id.textView30)

        tv_iin_desc.text = msg
        btn_ok.text = if (title.equals("yes", true)) "Your IIN is ACTIVE" else "Your IIN is INACTIVE"
        btn_ok.setSelected(true)
        // A transparent window background leaves only the dialog layout's own shape visible.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The dialog's OK view dismisses it and reloads the list, so a status change shows up in
        // the rows.
        btn_ok_scheme.setOnClickListener {
            alertDialog.dismiss()
            // The same path test as onCreate, so the reload uses the request chain the screen
            // started with.
            if (mSession?.loginType == "broker" && !AppApplication.COMING_FROM_PATH.equals("client",
                    true)) {
                iv_search_nse_profile.visibility = View.VISIBLE
                // The broker path reloads the list from page 1 with the current search text,
                // replacing the rows shown.
                callNseBrokerProfileApi(mSearchTopScheme, 1, true)
            } else {
                iv_search_nse_profile.visibility = View.GONE
                // The client path repeats the whole chain: client info, then the IIN rows.
                callClientInfoApi()
            }
        }
        alertDialog.show()

    }

    /**
     * Checks one profile's IIN activation status and shows the result in showIInDialog, with a
     * blocking progress dialog while the request runs.
     */
    private fun callCheckIinStatus(mNseId: String) {
        progressBar.show(this, "Checking your IIN status...", R.drawable.ic_form_submit)

        var url: String = ""
        // The endpoint depends only on login type, unlike the list paths, which also check
        // COMING_FROM_PATH. A broker on the client path still calls the broker status endpoint.
        if (mSession?.loginType == "broker") {
            url = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + GET_BROKER_IIN_STATUS + "?nseid=$mNseId"
        } else {
            url = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + GET_CLIENT_IIN_STATUS + "?nseid=$mNseId"
        }

        val jsonObjReq: StringRequest = object : StringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                progressBar.dialog.dismiss()

                try {
                    val obj = JSONObject(response)
                    val status = obj.optInt("status")
                    // Status 0 passes the top-level message plus result.activationStatus to the
                    // dialog. Any other status passes the message with an empty status, which
                    // shows the inactive heading.
                    if (status == 0) {
                        val result = obj.optJSONObject("result")
                        val desc = result.optString("activationStatus")

                        val msg = obj.optString("message")
                        showIInDialog(msg, desc)

                    } else {
                        val desc = obj.optString("message")
                        showIInDialog(desc, "")

                    }


                } catch (e: JSONException) {
                    // An unreadable reply shows no dialog; only the progress dialog closes.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                progressBar.dialog.dismiss()
                // Errors are reported as in the other calls: the body's "error" field, the
                // no-internet text, or nothing.
                if (error.networkResponse != null
                    && error.networkResponse.data != null) {
                    val responseBody = String(error.networkResponse.data,
                        Charsets.UTF_8)
                    val errorObj = VolleyError(responseBody)
                    try {
                        val jsonObject = JSONObject(errorObj.message.toString())
                        UtilityKotlin.onSnackFailure(rv_top_nse_profile,
                            jsonObject.optString("error"),
                            this)
                    } catch (e2: JSONException) {
                        e2.printStackTrace()
                    }
                } else if (error is NoConnectionError) {

                    UtilityKotlin.onSnackFailure(rv_top_nse_profile,
                        resources.getString(R.string.no_internet), this)
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=${mSession!!.serverToken}; " +
                    "c_ux=${mSession!!.serverTokenID}"
                return headers
            }
        }
        // Same policy as the other calls: 50-second timeout, no resend, and the session-expired
        // dialog on a 401.
        jsonObjReq.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val app = application as AppApplication
                    app.showCommonDailog(this@ChooseTopSchemeNseProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        val queue = AppApplication.requestQueue(this)
        queue.add(jsonObjReq)
    }
}
