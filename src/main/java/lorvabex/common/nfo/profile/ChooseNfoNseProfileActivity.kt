/*
 * Lets the user pick an investor profile, then opens the transaction screen with it, opens the
 * profile-completion screen for it, or checks its IIN status. Broker logins, unless the app came
 * from the client path, load a paged, searchable list from the broker profile endpoint. Other
 * logins first fetch client info to get an app id, then load that client's profiles by app id.
 * Every successful response is also stored in the local API database through insertApiData. Paging
 * state (mCurrentPageNo, loading, mBrokerRequestSeq) is shared by the scroll listener, the search
 * listener and the broker request callbacks, so each broker request bumps the sequence and replies
 * from older requests are dropped.
 */
package lorvabex.common.nfo.profile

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
import com.android.volley.AuthFailureError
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
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.nfo.transaction.NfoNseTransactionActivity
import lorvabex.common.onboarding.IncompleteProfileActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomProgressBar
import kotlinx.android.synthetic.main.activity_choose_nfo_nse_profile.*
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

class ChooseNfoNseProfileActivity : AppCompatActivity(), ChooseNfoNseProfileAdapter.OnItemClickListener {

    /**
     * Read by every request for the broker domain, hosting path, login type and the cookie tokens,
     * so it must be set in onCreate before any request is built.
     */
    var mSession: AppSession? = null
    var mRequestCount = 0
    /**
     * Created empty in setNfoProfileAdapter and filled later by both the client flow and the
     * broker flow through updateList.
     */
    private lateinit var mInvestProfileAdapter: ChooseNfoNseProfileAdapter
    /**
     * Holds this screen's incoming extras; onItemClick adds the chosen profile to it and forwards
     * the whole bundle to the transaction screen.
     */
    private lateinit var mBundle: Bundle

    // variables for pagination and search
    private var loading = false
    /**
     * Together with the next two fields, this is refreshed on each downward scroll and used only
     * inside the scroll listener to decide whether the end of the list has been reached.
     */
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * The server's totalNoRows from the last broker reply, read by setProfileData to choose
     * whether the empty message shows.
     */
    private var totalItemOfRows: Int = 0
    /**
     * The page last requested from the broker endpoint. The scroll listener compares it with the
     * loaded item count; a search resets it to 1 and a failed page rolls it back by one.
     */
    private var mCurrentPageNo = 1
    /**
     * Refilled from scratch by setProfileData for each broker reply, and cleared when the search
     * text changes.
     */
    private var mProfileList = ArrayList<JSONObject>()
    /**
     * The current search text, sent URL-encoded as searchFor so that later pages keep the same
     * filter.
     */
    private var mSearchTopScheme = ""
    /**
     * Increases by one for each broker request; a reply whose captured number no longer matches is
     * ignored, so an older search or page cannot overwrite a newer one.
     */
    private var mBrokerRequestSeq = 0
    /**
     * Created lazily for broker list requests only and stopped in onDestroy; the other requests go
     * through the application's shared queue.
     */
    private var mBrokerRequestQueue: RequestQueue? = null
    /**
     * Shown only while the IIN status check runs, and dismissed by both of that request's
     * listeners.
     */
    val progressBar = CustomProgressBar()

    /**
     * Set in onCreate; insertApiData dereferences it with !!, so it must not be called before
     * onCreate.
     */
    private var db: ApiDataBase? = null

    // API database function
    private fun insertApiData(url: String, req: String, res: String, DateTime: String, endPoint: String) {
        // Every record is tagged with the fixed label "Investment Profile" along with the URL,
        // request text, response text, time and endpoint constant.
        val apiModel = ApiDataModel(url, req, res, "Investment Profile", DateTime, endPoint)
        // The insert runs on the disk executor so the database write stays off the main thread
        // that delivers the Volley callbacks.
        AppExecutors.getInstance().diskIO().execute(Runnable { db!!.apiDao().insertApiData(apiModel) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_nfo_nse_profile)
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        // The incoming extras replace the empty bundle; !! throws if the activity was started
        // without any extras.
        mBundle = intent.extras!!

        iv_back_inv_profile_nse.setOnClickListener { onBackPressed() }

        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        setNfoProfileAdapter(mLayoutManager)

        // Only broker logins that did not come from the client path get paging and search. The
        // path comparison ignores case, so "Client" also counts as the client path.
        if (mSession?.getLoginType() == "broker" && !AppApplication.COMING_FROM_PATH.equals("client", true)) {
                // The scroll listener is attached only in the broker branch, because only the
                // broker endpoint is paged.
                setRecyclerViewScrollListener(mLayoutManager)

            iv_search_nse_profile.visibility = View.VISIBLE
            // call broker profile api
            callNseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)

        } else {
            iv_search_nse_profile.visibility = View.GONE
            // The client flow is a chain: client info supplies the app id, and callAppIInApi then
            // loads the profile list.
            callClientInfoApi()
        }

        //set search view listener
        iv_search_nse_profile.setOnClickListener {
            // Each tap toggles the search field and the toolbar title in opposite directions, so
            // exactly one of the two is visible.
            sv_top_scheme.visibility = if (sv_top_scheme.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            tv_toolbar_invest_profile_fact_nse.visibility = if (tv_toolbar_invest_profile_fact_nse.visibility == View.VISIBLE) View.GONE else View.VISIBLE

            // Runs on every tap; the set...Listener calls replace the earlier listeners, so they
            // do not stack.
            searchTopScheme()
        }
    }

    //search listener
    private fun searchTopScheme() {

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Binds the search field to this activity's searchable configuration from the system
        // SearchManager.
        sv_top_scheme.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        // When the field loses focus with an empty query, it collapses and the title comes back;
        // otherwise the title stays hidden while the field is in use.
        sv_top_scheme.setOnQueryTextFocusChangeListener { view, _ ->
            if (!view.hasFocus() && sv_top_scheme.query.isEmpty()) {
                tv_toolbar_invest_profile_fact_nse.visibility = View.VISIBLE
                sv_top_scheme.visibility = View.GONE
            } else {
                tv_toolbar_invest_profile_fact_nse.visibility = View.GONE
            }
        }

        sv_top_scheme.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning true consumes submit; the list is already refreshed as the text
                // changes.
                return true
            }

            // Every keystroke restarts at page 1 with the new text and flags the load as a search,
            // so the adapter is told that the results are filtered.
            override fun onQueryTextChange(s: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_invest_profile_fact_nse).visibility = View.GONE
                mSearchTopScheme = s.toString()
                mProfileList.clear()

                mCurrentPageNo = 1

                // call broker profile api after search text change
                callNseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, true)
                return true
            }
        })

    }

    private fun setRecyclerViewScrollListener(mLayoutManager: LinearLayoutManager) {

            // Pages are requested only when the user scrolls down (dy > 0) to the last item and no
            // page load is in progress.
            rv_nfo_nse_inv_profile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0) {
                        visibleItemCount = mLayoutManager.getChildCount()
                        totalItemCount = mLayoutManager.getItemCount()
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()

                        if (!loading) {
                            // True once the first visible position plus the number of visible rows
                            // reaches the item count; for example 35 + 5 >= 40 means the last row
                            // is on screen.
                            if (visibleItemCount + pastVisiblesItems >= totalItemCount) {

                                // The divisor matches pageSize=20 in the broker URL. With 40 items
                                // loaded and mCurrentPageNo 2, 40/20.0 gives 2, so page 3 is
                                // requested. With 35 items, 35/20.0 truncates to 1, which differs
                                // from 2, so no further page is asked for.
                                if (mCurrentPageNo == (totalItemCount / 20.0).toInt()) {
                                    // Set before the call so that more scroll events cannot send
                                    // the same page twice; the broker response or error listener
                                    // resets it.
                                    loading = true
                                    ++mCurrentPageNo
                                    callNseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)

                                }
                            }
                        }
                    }
                }
            })

    }

    // set recyclerview in nse profile list here
    private fun setNfoProfileAdapter(mLayoutManager: LinearLayoutManager) {
        rv_nfo_nse_inv_profile.layoutManager = mLayoutManager
        // The adapter starts with an empty list and this activity as its click listener for the
        // item, check and profile callbacks.
        this.mInvestProfileAdapter = ChooseNfoNseProfileAdapter(this, ArrayList(), this)
        rv_nfo_nse_inv_profile.adapter = mInvestProfileAdapter
    }

    //call client info api here
    private fun callClientInfoApi() {
        // The shimmer shows while client info loads and is hidden by both the response listener
        // and the error listener.
        shimmer_view_container_nfo_nse_profile.startShimmerAnimation()
        shimmer_view_container_nfo_nse_profile.visibility = View.VISIBLE
        var uid = ""
        var url: String = ""
        val jsonParams =
            JSONObject()
        try {
            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient;
            // anyone else uses their own session uid.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
            } else {
                uid = mSession!!.uid
            }
            jsonParams.put("uid", uid)
            // The investor uid is sent as a query parameter, because this is a GET request with no
            // body.
            url =
                "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_CLIENT_INFO_API + "?investorUid=" + uid
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val stringRequest = object : StringRequest(
            Request.Method.GET,
            url, Response.Listener<String> { response ->
                shimmer_view_container_nfo_nse_profile.stopShimmerAnimation()
                shimmer_view_container_nfo_nse_profile.visibility = View.GONE
                try {
                    val jsonObject = JSONObject(response)
                    val result = jsonObject.optJSONObject("result")

                    // Only the result object is recorded for this endpoint, so an absent result is
                    // stored as the text "null".
                    if (url != null) {
                        insertApiData(
                            url, "GET REQUEST API CONTAINS REQ IN URL", result.toString(), TimeDateUtils.getTimeFromTimeStamp(
                                System.currentTimeMillis()
                            ), Config.GET_CLIENT_INFO_API
                        )
                    }

                    // A status of 0 is treated as success throughout this class; any other value
                    // shows the server's message.
                    if (jsonObject.optInt("status") == 0) {
                        if (result != null) {
                            // The app id is saved to the session before the next request, so later
                            // screens can read it from there.
                            mSession!!.appId = result.optString("appid")
                            callAppIInApi(result.optString("appid"))
                        }

                    } else {
                        UtilityKotlin.onSnackFailure(
                            rv_nfo_nse_inv_profile,
                            jsonObject.optString("message"),
                            this
                        )
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                shimmer_view_container_nfo_nse_profile.stopShimmerAnimation()
                shimmer_view_container_nfo_nse_profile.visibility = View.GONE
                // A server error body is decoded as UTF-8 and wrapped in a VolleyError only so
                // that its message carries the body text. That text is parsed as JSON and its
                // "error" field is shown. If the body is not JSON, the exception is only logged.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorMessage = VolleyError(error.networkResponse.data.toString(Charsets.UTF_8))

                    try {
                        errorMessage.message?.let {
                            JSONObject(it).also {
                                UtilityKotlin.onSnackFailure(rv_nfo_nse_inv_profile, it.optString("error"), this)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(rv_nfo_nse_inv_profile, resources.getString(R.string.no_internet), this)
                }

            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return headers
            }

        }

        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Volley treats this value as the socket timeout in milliseconds.
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {

                // retry always throws, so Volley never repeats the request and the error goes
                // straight to the error listener. A 401 additionally shows the application's
                // session-expired dialog first.
                if (error.networkResponse?.statusCode == 401) {

                    (application as AppApplication).showCommonDailog(
                        this@ChooseNfoNseProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                throw error
            }

            override fun getCurrentRetryCount(): Int {
                // The count reported here does not lead to repeats, because retry always throws
                // before a second attempt.
                return 50000
            }
        }

        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)

    }

    // call IIN by app id api to get investor profile data
    private fun callAppIInApi(mAppId: String?) {
        shimmer_view_container_nfo_nse_profile.startShimmerAnimation()
        shimmer_view_container_nfo_nse_profile.visibility = View.VISIBLE
        var levelNo = ""
        var uid = ""
        var url: String = ""

        try {
            val selectedUserObject = JSONObject()
            // The same broker-or-self choice as in callClientInfoApi, but levelNo is taken as
            // well.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            selectedUserObject.put("uid", uid)
            selectedUserObject.put("levelNo", levelNo)

            // selectedUser carries the text of a small JSON object holding uid and levelNo; type
            // is fixed at 1.
            url =
                "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_IIN_BY_APP_ID_API + "?appid=" + mAppId +
                        "&type=1&selectedUser=" + selectedUserObject

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val stringNseRequest = object : StringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response ->
                shimmer_view_container_nfo_nse_profile.stopShimmerAnimation()
                shimmer_view_container_nfo_nse_profile.visibility = View.GONE
                try {

                    val jsonObject = JSONObject(response)
                    if (url != null) {
                        insertApiData(
                            url, "GET REQUEST API CONTAINS REQ IN URL", jsonObject.toString(), TimeDateUtils.getTimeFromTimeStamp(
                                System.currentTimeMillis()
                            ), Config.GET_IIN_BY_APP_ID_API
                        )
                    }

                    if (jsonObject.optInt("status") == 0) {

                        // The result here is an array of profile objects, unlike the client-info
                        // result, which is a single object.
                        val mJSONArray = jsonObject.optJSONArray("result")
                        val mProfileDataList = ArrayList<JSONObject>()

                        if (mJSONArray != null) {
                            for (i in 0 until mJSONArray.length()) {
                                val mJSONObject = mJSONArray.getJSONObject(i)
                                mProfileDataList.add(mJSONObject)
                            }
                        }

                        if (mProfileDataList.size > 0) {
                            // The list is passed with the "client" mode and no search flag. An
                            // empty result leaves the adapter as it was and only shows the empty
                            // message.
                            mInvestProfileAdapter.updateList(mProfileDataList, "client", false)
                            no_inv_profile_nfo.visibility = View.GONE
                        } else {
                            no_inv_profile_nfo.visibility = View.VISIBLE
                        }

                    } else {
                        no_inv_profile_nfo.visibility = View.VISIBLE
                        UtilityKotlin.onSnackFailure(
                            rv_nfo_nse_inv_profile,
                            jsonObject.optString("message"),
                            this
                        )
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }, Response.ErrorListener { error: VolleyError ->
                shimmer_view_container_nfo_nse_profile.stopShimmerAnimation()
                shimmer_view_container_nfo_nse_profile.visibility = View.GONE
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorMessage = VolleyError(error.networkResponse.data.toString(Charsets.UTF_8))
                    try {
                        // A null message becomes the text "null", which fails to parse and is only
                        // logged.
                        val jsonObject = JSONObject(errorMessage.message.toString())
                        UtilityKotlin.onSnackFailure(rv_nfo_nse_inv_profile, jsonObject.optString("error"), this)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(rv_nfo_nse_inv_profile, resources.getString(R.string.no_internet), this)
                }
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }


        stringNseRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {

                if (error.networkResponse?.statusCode == 401) {

                    (application as AppApplication).showCommonDailog(
                        this@ChooseNfoNseProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }

        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringNseRequest)
    }

    //Call Broker Profile Api to get the profile list
    private fun callNseBrokerProfileApi(mSearchFor: String, mCurrentPage: Int, isSearchEnables: Boolean) {
        // The field is synced first, so a search call and a scroll call both leave mCurrentPageNo
        // equal to the page actually requested.
        mCurrentPageNo = mCurrentPage
        // The number is captured before the request is sent; the listeners compare it with the
        // latest value to spot stale replies.
        val requestSeq = ++mBrokerRequestSeq
        // Later pages show the small bottom loader over the list that is already visible, while
        // page 1 shows the full shimmer in place of the list.
        if (mCurrentPage > 1) {
            cl_loading_nfo.visibility = View.VISIBLE
            load_nfo.smoothToShow()
            shimmer_view_container_nfo_nse_profile.stopShimmerAnimation()
            shimmer_view_container_nfo_nse_profile.visibility = View.GONE
        } else {
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()
            shimmer_view_container_nfo_nse_profile.startShimmerAnimation()
            shimmer_view_container_nfo_nse_profile.visibility = View.VISIBLE
        }

        // The search text is URL-encoded; active profiles only, 20 per page, ordered by name
        // ascending.
        val url =
            "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_NSE_BROKER_PROFILE_API + "searchFor=" +
                    URLEncoder.encode(mSearchFor, "UTF-8") + "&status=YES&pageSize=20&currentPage=" + mCurrentPage + "&orderBy=name&orderByDesc=false"

        val stringNseTopRequest = object : StringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response ->
                if (requestSeq != mBrokerRequestSeq) return@Listener
                //track loading
                loading = false
                shimmer_view_container_nfo_nse_profile.stopShimmerAnimation()
                shimmer_view_container_nfo_nse_profile.visibility = View.GONE
                cl_loading_nfo.visibility = View.GONE
                load_nfo.smoothToHide()
                try {
                    val jsonObject = JSONObject(response)

                    if (url != null) {
                        insertApiData(
                            url, "GET REQUEST API CONTAINS REQ IN URL", jsonObject.toString(), TimeDateUtils.getTimeFromTimeStamp(
                                System.currentTimeMillis()
                            ), Config.GET_NSE_BROKER_PROFILE_API
                        )
                    }

                    if (jsonObject.optInt("status") == 0) {

                        val mProfileJSONArray = jsonObject.optJSONObject("result")
                        if (mProfileJSONArray != null) {
                            // totalItemOfRows must be stored before setProfileData runs, because
                            // that method reads it to choose the empty-view state.
                            totalItemOfRows = mProfileJSONArray.optInt("totalNoRows")
                            setProfileData(mProfileJSONArray, isSearchEnables)
                        }

                    } else {
                        no_inv_profile_nfo.visibility = View.VISIBLE
                        loading = false
                        // Rolling the page back keeps the scroll check consistent. If page 3 fails
                        // with 40 items shown, mCurrentPageNo returns to 2, 40/20.0 matches again,
                        // and the next scroll retries page 3.
                        if (mCurrentPage > 1) mCurrentPageNo = mCurrentPage - 1
                        shimmer_view_container_nfo_nse_profile.stopShimmerAnimation()
                        shimmer_view_container_nfo_nse_profile.visibility = View.GONE
                        cl_loading_nfo.visibility = View.GONE
                        load_nfo.smoothToHide()
                        UtilityKotlin.onSnackFailure(
                            rv_nfo_nse_inv_profile,
                            jsonObject.optString("message"),
                            this
                        )
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A malformed reply shows the empty message, but mCurrentPageNo is not rolled
                    // back on this path.
                    no_inv_profile_nfo.visibility = View.VISIBLE
                }

            }, Response.ErrorListener { error: VolleyError ->
                if (requestSeq != mBrokerRequestSeq) return@ErrorListener
                //track loading
                loading = false
                // The same rollback as for a non-zero status, so a failed page is asked for again
                // on the next scroll.
                if (mCurrentPage > 1) mCurrentPageNo = mCurrentPage - 1
                shimmer_view_container_nfo_nse_profile.stopShimmerAnimation()
                shimmer_view_container_nfo_nse_profile.visibility = View.GONE
                cl_loading_nfo.visibility = View.GONE
                load_nfo.smoothToHide()

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorMessage = VolleyError(
                        error.networkResponse.data.toString(Charsets.UTF_8))
                    try {
                        val jsonObject = JSONObject(errorMessage.message.toString())
                        UtilityKotlin.onSnackFailure(rv_nfo_nse_inv_profile, jsonObject.optString("error"), this)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(rv_nfo_nse_inv_profile, resources.getString(R.string.no_internet), this)
                }
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }


        stringNseTopRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {

                if (error.networkResponse?.statusCode == 401) {

                    (application as AppApplication).showCommonDailog(
                        this@ChooseNfoNseProfileActivity, getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error


                }
                throw error
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }

        // The queue is created on the first broker request and reused afterwards, so onDestroy can
        // stop only these requests.
        val requestQueue = mBrokerRequestQueue ?: Volley.newRequestQueue(this).also { mBrokerRequestQueue = it }
        requestQueue.add(stringNseTopRequest)
    }

    override fun onDestroy() {
        // Stopping the queue before super.onDestroy keeps pending broker callbacks from touching
        // views after the activity is destroyed; the field is cleared so a stopped queue is never
        // reused.
        mBrokerRequestQueue?.stop()
        mBrokerRequestQueue = null
        super.onDestroy()
    }

    //Set Profile Data Model here
    @Throws(JSONException::class)
    private fun setProfileData(
        mProfileObject: JSONObject,
        isSearchEnables: Boolean
    ) {
        // The list is rebuilt from "data" for every reply. If "data" is missing, neither the
        // adapter nor the empty view changes.
        val mJSONArray = mProfileObject.optJSONArray("data")
        if (mProfileList.isNotEmpty()) {
            mProfileList.clear()
        }

        if (mJSONArray != null) {
            for (i in 0 until mJSONArray.length()) {
                val mJSONObject = mJSONArray.getJSONObject(i)
                mProfileList.add(mJSONObject)
            }

            // Visibility depends on the server's totalNoRows rather than on the array length. A
            // non-empty data array with totalNoRows of zero shows the empty message; the adapter
            // gets the list either way.
            if (totalItemOfRows > 0) {
                // The list passes the "broker" mode and the search flag from the call that
                // produced this reply.
                mInvestProfileAdapter.updateList(mProfileList, "broker",isSearchEnables)
                no_inv_profile_nfo.visibility = View.GONE
            } else {
                mInvestProfileAdapter.updateList(mProfileList, "broker",isSearchEnables)
                no_inv_profile_nfo.visibility = View.VISIBLE
            }
        }
    }


    override fun onItemClick(position: Int, status: JSONObject?) {
        // The chosen profile is registered with AppApplication before moving on, just as in
        // onProfileItemClick.
        AppApplication.pickClient(mSession, status)

        // The profile travels as JSON text under "dataNse", with a flag saying one was picked;
        // repeated taps overwrite both keys in the same bundle.
        mBundle.putString("dataNse", status.toString())
        mBundle.putBoolean("profileSelected", true)
        val intent = Intent(this, NfoNseTransactionActivity::class.java)
        intent.putExtras(mBundle)
        startActivity(intent)
    }

    override fun onCheckClick(position: Int, status: JSONObject?) {

        // optString returns an empty string, not null, for a missing key, so the check runs
        // whenever status itself is non-null.
        status?.optString("nseid")?.let {

            callCheckIinStatus(it)
        }
    }

    override fun onProfileItemClick(position: Int) {
        // The adapter's list entry at the tapped position is cast to JSONObject; any other element
        // type throws ClassCastException.
        var mInvestObject = mInvestProfileAdapter.mDataList[position] as JSONObject
        AppApplication.pickClient(mSession, mInvestObject)
        val mIntent = Intent(this, IncompleteProfileActivity::class.java)
        // The profile-completion screen gets the broker domain and the full profile as JSON text.
        mIntent.putExtra("domain_name", mSession?.userBrokerDomain)
        mIntent.putExtra("result", mInvestObject.toString())
        startActivity(mIntent)
    }

    /**
     * The title parameter receives the activationStatus value; "yes" in any letter case shows
     * ACTIVE, and any other value, including an empty one, shows INACTIVE.
     */
    fun showIInDialog(msg: String, title: String) {
        val confirmLayoutBuilder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customPaymentSuccessAlert = inflater.inflate(R.layout.dialog_iin, null)
        confirmLayoutBuilder.setView(customPaymentSuccessAlert)
        val iinDialog = confirmLayoutBuilder.create()

        val tvTransactionTitle = customPaymentSuccessAlert.findViewById<TextView>(R.id.tvStatus)

        if (title.equals("yes", true)) {
            tvTransactionTitle.text = "Your IIN is ACTIVE"
        } else {
            tvTransactionTitle.text = "Your IIN is INACTIVE"
        }

        val tvMessage = customPaymentSuccessAlert.findViewById<TextView>(R.id.textView36)
        val errorHeading = customPaymentSuccessAlert.findViewById<TextView>(R.id.textView30)
        // The server message goes into one text view, and a tap on the other text view dismisses
        // the dialog.
        errorHeading.text = msg
        tvTransactionTitle.isSelected = true
        // The window background is cleared so that only the inflated layout's own shape is
        // visible.
        iinDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvMessage.setOnClickListener {
            iinDialog.dismiss()
        }

        iinDialog.show()
    }

    private fun callCheckIinStatus(mNseId: String) {
        progressBar.show(this, "Checking your IIN status...", R.drawable.ic_form_submit)
        var url: String = ""
        // The endpoint depends only on loginType, unlike the profile-loading calls, which also
        // check hasLoging.
        if (mSession?.loginType == "broker") {
            url =
                "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_BROKER_IIN_STATUS + "?nseid=" + mNseId
        } else {
            url =
                "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_CLIENT_IIN_STATUS + "?nseid=" + mNseId
        }

        val stringNseTopRequest = object : StringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response ->
                progressBar.dialog.dismiss()

                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.optInt("status") == 0) {
                        // With status 0 but no result object, this line throws a
                        // JSONException, which the handler below catches.
                        val result = jsonObject.getJSONObject("result")
                        val msgInfo = result.optString("activationStatus")
                        // The message and the activation status from the result go into the
                        // dialog, where the status picks the title.
                        showIInDialog(jsonObject.optString("message"), msgInfo)
                    } else {
                        UtilityKotlin.onSnackFailure(
                            rv_nfo_nse_inv_profile,
                            jsonObject.optString("message"),
                            this
                        )
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }, Response.ErrorListener { error: VolleyError ->
                progressBar.dialog.dismiss()

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorMessage = VolleyError(
                        error.networkResponse.data.toString(Charsets.UTF_8))
                    try {
                        val jsonObject = JSONObject(errorMessage.message.toString())
                        UtilityKotlin.onSnackFailure(rv_nfo_nse_inv_profile, jsonObject.optString("error"), this)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(rv_nfo_nse_inv_profile, resources.getString(R.string.no_internet), this)
                }
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return headers
            }

        }

        stringNseTopRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {

                if (error.networkResponse?.statusCode == 401) {

                    (application as AppApplication).showCommonDailog(
                        this@ChooseNfoNseProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }

        // The status check uses the application's shared queue, so onDestroy does not stop it.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringNseTopRequest)
    }

}
