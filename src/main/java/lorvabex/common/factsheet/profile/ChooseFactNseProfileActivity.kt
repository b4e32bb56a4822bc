/*
 * Lets the user pick an investor profile, either from a paged, searchable list fetched for a
 * broker or from the IIN list of a single client, and then opens the NSE transaction screen or the
 * incomplete-profile screen for the chosen row. onCreate picks the path: a broker login that does
 * not come from the client path loads page 1 of the broker list. Every other case first fetches
 * client info, stores its appid in the session and then fetches the IINs for that appid. Paging
 * and search share mCurrentPageNo, mSearchTopScheme and the loading flag, so a new query resets to
 * page 1 and a failed page rolls the counter back. Every request sends the session cookie and
 * shows a shimmer, loader or progress dialog while pending, and server error bodies become a
 * snackbar; the three profile requests also log parsed responses to the local API database.
 */
package lorvabex.common.factsheet.profile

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
import com.android.volley.RequestQueue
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
import lorvabex.common.factsheet.transaction.FactNewNseTransactionActivity
import lorvabex.common.onboarding.IncompleteProfileActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomProgressBar
import java.util.ArrayList
import kotlin.text.Charsets
import kotlinx.android.synthetic.main.activity_choose_fact_nse_profie.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as the adapter's click listener: setFactSheetProfileAdapter creates the adapter with this
 * activity as both context and listener, so row taps come back through onItemClick, onCheckClick
 * and onProfileItemClick.
 */
class ChooseFactNseProfileActivity : AppCompatActivity(), FactSheetNseProfileAdapter.OnItemClickListener {
    private lateinit var mInvestProfileAdapter: FactSheetNseProfileAdapter
    var mRequestCount = 0
    var mSession: AppSession? = null

    /**
     * Local API-log database. It is set in onCreate before any request is made, so the db!! in
     * insertApiData always finds it.
     */
    private var db: ApiDataBase? = null
    /**
     * Holds the launching intent's extras; onItemClick adds the chosen row to this same bundle and
     * passes it on to the transaction screen.
     */
    private lateinit var mBundle: Bundle
    /**
     * Scratch values that the scroll listener refreshes on each downward scroll to decide whether
     * the end of the list has been reached.
     */
    private var pastVisiblesItems:Int = 0
    private var visibleItemCount:Int = 0
    private var totalItemCount:Int = 0
    /**
     * Page of the broker list last requested, starting at 1. The scroll listener compares it with
     * itemCount / 20, and both failure paths lower it again.
     */
    private var mCurrentPageNo = 1
    /**
     * True while a next-page request is in flight, so further scroll events do not request the
     * same page twice; the broker list listeners clear it.
     */
    private var loading = false
    /**
     * Rows of the latest broker page; setProfileData clears and refills it before handing it to
     * the adapter.
     */
    private var mProfileList = ArrayList<JSONObject>()
    /**
     * Current search text, empty until the user types. The broker list response listener compares
     * against it to drop answers to older queries.
     */
    private var mSearchTopScheme:String = ""
    /**
     * Total row count that the server reports in totalNoRows for the broker list; setProfileData
     * uses it to show or hide the empty-state view.
     */
    private var totalItemOfRows: Int  = 0
    /**
     * Progress dialog shown while the IIN status check runs; both listeners of that request
     * dismiss it.
     */
    val progressBar = CustomProgressBar()
    /**
     * Private queue for broker list requests, created on first use in callNseBrokerProfileApi and
     * stopped in onDestroy. The other requests go on the app's shared queue.
     */
    private var mBrokerProfileQueue: RequestQueue? = null

    //Method for insert api data into db
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {
        // Each entry is tagged "Investment Profile", and the insert runs on the disk executor so
        // the calling thread does not wait on the database write.
        val apiDataModel = ApiDataModel(url, req, res, "Investment Profile", dateTime, endPoint)
        AppExecutors.getInstance().diskIO().execute { db!!.apiDao().insertApiData(apiDataModel) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_fact_nse_profie)
        db = lorvabex.common.debugmode.db.ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        // The launching intent must carry extras, or the !! throws; the same bundle later carries
        // the chosen row forward.
        mBundle = this.intent.extras!!
        iv_back_inv_profile_nse.setOnClickListener { onBackPressed() }
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        setFactSheetProfileAdapter(mLayoutManager)
        // Only a broker login that does not arrive from the client path (compared
        // case-insensitively) gets the paged, searchable list. equals on the nullable loginType
        // gives false when it is null, so a missing type falls into the client branch.
        if (mSession?.loginType.equals("broker") && !AppApplication.COMING_FROM_PATH.equals("client",true)){
            setRecyclerViewScrollListener(mLayoutManager)
            iv_search_nse_profile.visibility = View.VISIBLE
            callNseBrokerProfileApi(mSearchTopScheme,mCurrentPageNo,false)
        }
        else{
            iv_search_nse_profile.visibility = View.GONE
            callClientInfoApi()
        }
        // Each tap flips the search field and the toolbar title between visible and hidden. It
        // then registers the search listeners again, which replaces the ones set on the previous
        // tap.
        iv_search_nse_profile.setOnClickListener {
            sv_top_scheme.visibility = if (sv_top_scheme.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            tv_toolbar_invest_profile_fact_nse.visibility = if (tv_toolbar_invest_profile_fact_nse.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            searchTopScheme()
        }
    }

    private fun searchTopScheme() {
        val mSearchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Binds the search view to this activity's searchable configuration, taken from the system
        // SearchManager.
        sv_top_scheme.setSearchableInfo(mSearchManager.getSearchableInfo(componentName))
        // The search field is hidden again only when it loses focus while empty; any other focus
        // change keeps the title hidden.
        sv_top_scheme.setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (!v.hasFocus() && sv_top_scheme.query.isEmpty()) {
                tv_toolbar_invest_profile_fact_nse.visibility = View.VISIBLE
                sv_top_scheme.visibility = View.GONE
            } else {
                tv_toolbar_invest_profile_fact_nse.visibility = View.GONE
            }
        }
        sv_top_scheme.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting does nothing extra, because every keystroke already triggers a search
            // through onQueryTextChange.
            override fun onQueryTextSubmit(text: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Every change restarts the list: the empty-state text is hidden, collected rows
                // are dropped and page 1 is fetched with the search flag set. Fast typing sends
                // one request per keystroke, and the response listener discards answers whose text
                // no longer matches.
                findViewById<View>(R.id.tv_no_transaction_factsheet).visibility = View.GONE
                mSearchTopScheme = newText.toString()
                mProfileList.clear()
                mCurrentPageNo = 1
                callNseBrokerProfileApi(mSearchTopScheme,mCurrentPageNo,true)
                return true
            }
        })
    }

    private fun setRecyclerViewScrollListener(mLayoutManager: LinearLayoutManager) {
        rv_fact_nse_profile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) { //check for scroll down
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()
                    if (!loading) {
                        // Asks for the next page only when the last visible row reaches the end
                        // and the page counter equals itemCount / 20, the page size used in the
                        // URL. For example, itemCount 40 with page 2 gives 40 / 20 = 2, so page 3
                        // is requested. itemCount 45 with page 3 gives 45 / 20 = 2, so nothing
                        // more is asked for.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount && mCurrentPageNo == (totalItemCount / 20)) {
                            loading = true
                            // The pre-increment raises the counter before the call. If that page
                            // fails, the listeners lower it back so a later scroll can retry.
                            callNseBrokerProfileApi(mSearchTopScheme,++mCurrentPageNo,false)
                        }
                    }
                }
            }
        })
    }

    private fun setFactSheetProfileAdapter(mLayoutManager: LinearLayoutManager) {
        rv_fact_nse_profile.layoutManager = mLayoutManager
        // Starts with an empty list; callAppIInApi fills it with "client" rows and setProfileData
        // with "broker" rows through updateList.
        mInvestProfileAdapter = FactSheetNseProfileAdapter(this, ArrayList(), this)
        rv_fact_nse_profile.adapter = mInvestProfileAdapter
    }

    /**
     * First step of the client path. It fetches the investor's info and leaves the shimmer
     * running. On status 0 with a result, it stores the appid in the session and chains to
     * callAppIInApi, which stops the shimmer. A non-zero status stops the shimmer and shows the
     * server message instead.
     */
    private fun callClientInfoApi() {
        var mUrl =""
        shimmer_view_container_fact_nse_profile.startShimmerAnimation()
        shimmer_view_container_fact_nse_profile.visibility = View.VISIBLE
        try {
            val jsonBody = JSONObject()
            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient; any
            // other login uses the session's own uid.
            val mUid: String = if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                AppApplication.mJsonObjectClient.optString("uid")
            } else {
                mSession!!.uid
            }
            jsonBody.put("uid", mUid)
            // The uid travels only as the investorUid query parameter. If building the URL throws,
            // mUrl keeps its empty initial value and the request is still queued.
            mUrl = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_CLIENT_INFO_API+"?investorUid="+mUid
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val mStringRequestGetClientInfo: StringRequest = object : StringRequest(
            Method.GET, mUrl,
            Response.Listener { response ->
                try {

                    val mJsonObject = JSONObject(response)
                    val mResultObject = mJsonObject.optJSONObject("result")

                    if (mUrl != null) {
                        insertApiData(mUrl, "GET REQUEST API CONTAINS REQ IN URL", mResultObject.toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_CLIENT_INFO_API)
                    }

                    // A status of 0 marks success in every response this screen reads; other
                    // values are reported through the response's message field.
                    if (mJsonObject.optInt("status") == 0) {
                        if (mResultObject != null) {
                            mSession!!.appId = mResultObject.optString("appid")
                            callAppIInApi(mResultObject.optString("appid"))
                        }
                    } else {
                        shimmer_view_container_fact_nse_profile.stopShimmerAnimation()
                        shimmer_view_container_fact_nse_profile.visibility = View.GONE
                        UtilityKotlin.onSnackFailure(rv_fact_nse_profile, mJsonObject.optString("message"), this)
                    }

                } catch (e: JSONException) {
                    shimmer_view_container_fact_nse_profile.stopShimmerAnimation()
                    shimmer_view_container_fact_nse_profile.visibility = View.GONE
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->

                shimmer_view_container_fact_nse_profile.stopShimmerAnimation()
                shimmer_view_container_fact_nse_profile.visibility = View.GONE

                // A server error body is decoded as UTF-8 and parsed as JSON so that its "error"
                // field can be shown. Without a body, only NoConnectionError produces a message;
                // other failures, such as timeouts, end with just the shimmer stopped.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val jsonError = String(error.networkResponse.data, Charsets.UTF_8)
                    val volleyError = VolleyError(jsonError)
                    try {
                        if (volleyError.message != null) {
                            val mJsonError = JSONObject(volleyError.message.toString())
                            UtilityKotlin.onSnackFailure(rv_fact_nse_profile, mJsonError.optString("error"), this)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    if (error is NoConnectionError) {
                        UtilityKotlin.onSnackFailure(rv_fact_nse_profile, resources.getString(R.string.no_internet), this)
                    }
                }
            }) {
            // Authenticates with a cookie built from the session's server token and token id; all
            // four requests on this screen send these same two headers.
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }

        // retry rethrows in every case, so Volley gives up after the first attempt and hands the
        // error to the error listener. The count that getCurrentRetryCount reports therefore never
        // leads to a second attempt.
        mStringRequestGetClientInfo.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // An error without an HTTP response, such as a timeout, is not a 401. A 401 opens
                // the session-expired dialog.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@ChooseFactNseProfileActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }

            // Each attempt may run up to 50000 ms before Volley times it out.
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(mStringRequestGetClientInfo)
    }

    /**
     * Second step of the client path. It lists the IINs registered under the appid from client
     * info and fills the adapter with them as "client" rows. It stops the shimmer that
     * callClientInfoApi started on every outcome.
     */
    private fun callAppIInApi(mAppId:String) {
        var mUrl =""
        try {
            val jsonBody = JSONObject()
            val mUid: String = if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                AppApplication.mJsonObjectClient.optString("uid")
            } else {
                mSession!!.uid
            }

            // levelNo follows the same rule as uid: the picked client's value for a logged-in
            // broker, and the session's own otherwise.
            val mLevelNo: String = if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                mSession!!.levelNo
            }
            jsonBody.put("uid", mUid)
            jsonBody.put("levelNo", mLevelNo)
            // selectedUser carries uid and levelNo as the text of a JSON object, appended to the
            // query as it stands; type is fixed at 1.
            mUrl = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_IIN_BY_APP_ID_API + "?appid=" + mAppId+ "&type=1" + "&selectedUser=" + jsonBody
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val mStringRequestGetIIn: StringRequest = object : StringRequest(
            Method.GET, mUrl,
            Response.Listener { response ->
                shimmer_view_container_fact_nse_profile.stopShimmerAnimation()
                shimmer_view_container_fact_nse_profile.visibility = View.GONE

                try {
                    val mJsonObject = JSONObject(response)
                    // The result array is logged and read only on status 0.
                    if (mJsonObject.optInt("status") == 0) {
                        val mResultArray = mJsonObject.optJSONArray("result")

                        if (mUrl != null) {
                            insertApiData(mUrl, "GET REQUEST API CONTAINS REQ IN URL", mResultArray.toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_IIN_BY_APP_ID_API)
                        }

                        val urlLists = java.util.ArrayList<JSONObject>()
                        if (mResultArray != null) {
                            for (i in 0 until mResultArray.length()) {
                                val `object` = mResultArray.getJSONObject(i)
                                urlLists.add(`object`)
                            }
                        }

                        // An empty or missing array shows the empty-state view and leaves the
                        // adapter's rows as they were.
                        if (urlLists.size > 0){
                            mInvestProfileAdapter.updateList(urlLists, "client",false)
                            no_inv_profile_fact_sheet.visibility = View.GONE
                        }
                        else{
                            no_inv_profile_fact_sheet.visibility = View.VISIBLE
                        }
                    } else {
                        no_inv_profile_fact_sheet.visibility = View.VISIBLE
                        UtilityKotlin.onSnackFailure(rv_fact_nse_profile, mJsonObject.optString("message"), this)
                    }

                } catch (e: JSONException) {
                    // A malformed body leaves the list and the empty-state view unchanged; the
                    // shimmer has already been stopped above.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->

                shimmer_view_container_fact_nse_profile.stopShimmerAnimation()
                shimmer_view_container_fact_nse_profile.visibility = View.GONE

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val jsonError = String(error.networkResponse.data, Charsets.UTF_8)
                    val volleyError = VolleyError(jsonError)
                    try {
                        val mJsonError = JSONObject(volleyError.message.toString())
                        UtilityKotlin.onSnackFailure(rv_fact_nse_profile, mJsonError.optString("error"), this)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    if (error is NoConnectionError) {
                        UtilityKotlin.onSnackFailure(rv_fact_nse_profile, resources.getString(R.string.no_internet), this)
                    }
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }

        mStringRequestGetIIn.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@ChooseFactNseProfileActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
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
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(mStringRequestGetIIn)

    }

    /**
     * Fetches one page of 20 rows with status=YES, ordered by name ascending and filtered by the
     * search text. Page 1 uses the full-screen shimmer and later pages use the small bottom
     * loader. mCurrentPageNo is set to page first, so both listeners can roll it back on failure.
     */
    private fun callNseBrokerProfileApi(mSearchTopScheme:String, page:Int, isSearchEnables: Boolean) {
        mCurrentPageNo = page
        if (page > 1) {
            cl_loading_nfo.visibility = View.VISIBLE
            load_nfo.smoothToShow()

            shimmer_view_container_fact_nse_profile.stopShimmerAnimation()
            shimmer_view_container_fact_nse_profile.visibility = View.GONE
        } else {
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()

            shimmer_view_container_fact_nse_profile.startShimmerAnimation()
            shimmer_view_container_fact_nse_profile.visibility = View.VISIBLE
        }

        // The search text is URL-encoded as UTF-8, so spaces and symbols reach the server intact.
        // pageSize 20 must match the divisor in the scroll listener.
        val url = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_NSE_BROKER_PROFILE_API +
                "searchFor=${java.net.URLEncoder.encode(mSearchTopScheme, "UTF-8")}&status=YES&pageSize=20&currentPage=$page&orderBy=name&orderByDesc=false"
        val mStringRequestProfileNseList: StringRequest = object : StringRequest(
            Method.GET, url,
            Response.Listener { response ->
                if (mSearchTopScheme != this@ChooseFactNseProfileActivity.mSearchTopScheme) return@Listener

                // Reaching here means the response matches the current search text; the return
                // just above drops answers to an earlier query, so they cannot replace newer rows.
                loading =false

                shimmer_view_container_fact_nse_profile.stopShimmerAnimation()
                shimmer_view_container_fact_nse_profile.visibility = View.GONE
                cl_loading_nfo.visibility = View.GONE
                load_nfo.smoothToHide()

                val mJsonObject: JSONObject
                try {
                    mJsonObject = JSONObject(response)
                    if (url != null) {
                        // The whole response is logged, not just its result, and this happens
                        // before the status is checked.
                        insertApiData(url, "GET REQUEST API CONTAINS REQ IN URL", mJsonObject.toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_NSE_BROKER_PROFILE_API)
                    }

                    if (mJsonObject.optInt("status") == 0) {
                        val mResultObject: JSONObject? = mJsonObject.optJSONObject("result")

                        if (mResultObject != null){
                            // totalNoRows must be read before setProfileData, which decides the
                            // empty-state view from it; a missing key gives 0.
                            totalItemOfRows = mResultObject.optInt("totalNoRows")
                            setProfileData(mResultObject,isSearchEnables)
                        }

                    } else {
                        no_inv_profile_fact_sheet.visibility = View.VISIBLE
                        loading =false
                        // A failed later page lowers the counter again. For example, page 3
                        // failing sets it back to 2, so with 40 rows loaded, 40 / 20 = 2 matches
                        // and the next downward scroll retries page 3.
                        if (page > 1) mCurrentPageNo = page - 1

                        shimmer_view_container_fact_nse_profile.stopShimmerAnimation()
                        shimmer_view_container_fact_nse_profile.visibility = View.GONE

                        cl_loading_nfo.visibility = View.GONE
                        load_nfo.smoothToHide()
                        UtilityKotlin.onSnackFailure(rv_fact_nse_profile, mJsonObject.optString("message"), this)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    no_inv_profile_fact_sheet.visibility = View.VISIBLE
                }
            },
            Response.ErrorListener { error ->
                loading =false
                // Same rollback as for a non-zero status, so a transport failure on a later page
                // can also be retried by scrolling.
                if (page > 1) mCurrentPageNo = page - 1

                shimmer_view_container_fact_nse_profile.stopShimmerAnimation()
                shimmer_view_container_fact_nse_profile.visibility = View.GONE

                cl_loading_nfo.visibility = View.GONE
                load_nfo.smoothToHide()

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val jsonError = String(error.networkResponse.data, Charsets.UTF_8)
                    val volleyError = VolleyError(jsonError)
                    try {
                        val mJsonError = JSONObject(volleyError.message.toString())
                        UtilityKotlin.onSnackFailure(rv_fact_nse_profile, mJsonError.optString("error"), this)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    if (error is NoConnectionError) {
                        UtilityKotlin.onSnackFailure(rv_fact_nse_profile, resources.getString(R.string.no_internet), this)
                    }
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return params
            }
        }
        // Same single-attempt policy as the other requests, including the session-expired dialog
        // on 401.
        mStringRequestProfileNseList.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@ChooseFactNseProfileActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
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
        // The private queue is created once and reused for every page and search, which lets
        // onDestroy stop this screen's list requests without touching the shared queue.
        val queue = mBrokerProfileQueue ?: Volley.newRequestQueue(this).also { mBrokerProfileQueue = it }
        queue.add(mStringRequestProfileNseList)
    }

    /**
     * Replaces mProfileList with the rows in the page's "data" array and passes it to the adapter
     * tagged "broker", together with the search flag. A missing data array changes nothing:
     * neither the adapter nor the empty-state view.
     */
    @Throws(JSONException::class)
    private fun setProfileData(mProfile: JSONObject,isSearchEnables:Boolean) {
        val data = mProfile.optJSONArray("data")
        // The list is cleared on every call, so it holds only the page just received.
        if (!mProfileList.isEmpty()) mProfileList.clear()
        if (data != null) {
            for (i in 0 until data.length()) {
                val dataItem = data.getJSONObject(i)
                mProfileList.add(dataItem)
            }
            // totalItemOfRows is set from "totalNoRows" just before this call. When it is zero,
            // the empty-state view is shown and the adapter gets the empty list.
            if (totalItemOfRows >0){
                mInvestProfileAdapter.updateList(mProfileList, "broker",isSearchEnables)
                no_inv_profile_fact_sheet.visibility = View.GONE
            }
            else{
                mInvestProfileAdapter.updateList(mProfileList, "broker",isSearchEnables)
                no_inv_profile_fact_sheet.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Stops the private queue so that it dispatches no further list requests once the screen is
     * gone; requests on the shared queue are not affected.
     */
    override fun onDestroy() {
        mBrokerProfileQueue?.stop()
        super.onDestroy()
    }

    /**
     * Records the tapped row through AppApplication.pickClient. It then opens the transaction
     * screen with the launching extras, plus the row's JSON under "dataNse" and profileSelected
     * set to true. Both keys are written into the same mBundle, so a later tap overwrites them.
     */
    override fun onItemClick(position: Int, status: JSONObject?) {
        AppApplication.pickClient(mSession, status)
        mBundle.putString("dataNse",status.toString())
        mBundle.putBoolean("profileSelected", true)
        val intent = Intent(this, FactNewNseTransactionActivity::class.java)
        intent.putExtras(mBundle)
        startActivity(intent)
    }

    /**
     * optString never returns null for a missing key, so the let skips the check only when the row
     * itself is null.
     */
    override fun onCheckClick(position: Int, status: JSONObject?) {
        val mNseid = status?.optString("nseid")
        mNseid?.let { callCheckIinStatus(it) }
    }

    /**
     * Reads the row straight from the adapter's list at the tapped position and records it with
     * pickClient. It then opens the incomplete-profile screen with the broker domain and the row's
     * JSON.
     */
    override fun onProfileItemClick(position: Int) {
        val jsonObject = mInvestProfileAdapter.mDataList[position] as JSONObject
        AppApplication.pickClient(mSession, jsonObject)
        val mIntent = Intent(this, IncompleteProfileActivity::class.java)
        mIntent.putExtra("domain_name", mSession?.userBrokerDomain)
        mIntent.putExtra("result", jsonObject.toString())
        startActivity(mIntent)
    }

    /**
     * Shows the IIN status in a custom dialog. The title argument carries the activationStatus
     * value: "yes" in any letter case means active, and anything else means inactive. msg fills
     * the body, and the OK text dismisses the dialog.
     */
    fun showIInDialog(msg:String, title:String){
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_iin, null)
        dialogBuilder.setView(dialogView)

        val alertDialog = dialogBuilder.create()

        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_noc_title)
        if (title.equals("yes",true)){
            tvTitle.text = "Your IIN is ACTIVE"
        }
        else{
            tvTitle.text = "Your IIN is INACTIVE"
        }

        val tvOk = dialogView.findViewById<TextView>(R.id.textView36)
        val tvDesc = dialogView.findViewById<TextView>(R.id.textView30)
        tvDesc.text = msg

        tvTitle.isSelected = true
        // A transparent window background lets only the inflated layout's own background show
        // around the dialog content.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvOk.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Checks one IIN's activation through the broker or client endpoint, chosen by loginType,
     * while the progress dialog is showing; both listeners dismiss it.
     */
    private fun callCheckIinStatus(mNseId:String) {
        progressBar.show(this, "Checking your IIN status...", R.drawable.ic_form_submit);
        var  mUrl =""
        if (mSession?.loginType == "broker"){
            mUrl = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_BROKER_IIN_STATUS+"?nseid="+mNseId
        }
        else{
            mUrl = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_CLIENT_IIN_STATUS+"?nseid="+mNseId
        }

        val mStringRequestIin: StringRequest = object : StringRequest(
            Method.GET, mUrl,
            Response.Listener { response ->
                progressBar.dialog
                    .dismiss()
                try {
                    val mJsonObject = JSONObject(response)
                    // On status 0, the result's activationStatus picks the dialog title and the
                    // response message becomes its body; any other status ends in a snackbar.
                    if (mJsonObject.optInt("status") == 0) {
                        //{"status":0,"message":"","result":{"activationStatus":"YES"}}
                        val mResultObject = mJsonObject.optJSONObject("result")
                        val mActivationStatus = mResultObject.optString("activationStatus")
                        showIInDialog(mJsonObject.optString("message"),mActivationStatus)
                    } else {
                        UtilityKotlin.onSnackFailure(rv_fact_nse_profile, mJsonObject.optString("message"), this)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->

                progressBar.dialog
                    .dismiss()

                // Error bodies are handled as in the list requests: the "error" field of a JSON
                // body is shown, and without a body only a missing connection is reported.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val jsonError = String(error.networkResponse.data, Charsets.UTF_8)
                    val volleyError = VolleyError(jsonError)
                    try {
                        val mJsonError = JSONObject(volleyError.message.toString())
                        UtilityKotlin.onSnackFailure(rv_fact_nse_profile, mJsonError.optString("error"), this)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    if (error is NoConnectionError) {
                        UtilityKotlin.onSnackFailure(rv_fact_nse_profile, resources.getString(R.string.no_internet), this)
                    }
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }

        // Same policy as the list requests: one attempt of up to 50000 ms, with the
        // session-expired dialog on 401.
        mStringRequestIin.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@ChooseFactNseProfileActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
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
        // This request goes on the shared app queue, so onDestroy does not stop it.
        AppApplication.requestQueue(this).add(mStringRequestIin)
    }
}
