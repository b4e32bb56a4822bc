/*
 * Lets the user pick an investor profile for an NSE transaction, using one of two loading paths
 * chosen in onCreate. A broker who is not coming from the client path gets a paged list of broker
 * profiles, searchable by text. Every other user first gets their appid from the client-info call,
 * and callAppIInApi then fills the list with the profiles for that appid. Every list request
 * shares the session cookie headers and a retry policy that never retries, and logs its reply to
 * the local API database through insertApiData. Adapter callbacks pick the client in
 * AppApplication and then open the next screen or check the IIN status.
 */
package lorvabex.common.onboarding.profile

import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.facebook.shimmer.ShimmerFrameLayout
import com.iw.manishaggarwal.R
import com.wang.avi.AVLoadingIndicatorView

import lorvabex.activity.AppApplication
import lorvabex.client.fragments.mandate.NseMandateFormActivity
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.onboarding.IncompleteProfileActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.transaction.OnBoardNewNseTransactionActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomProgressBar
import lorvabex.utils.customView.CustomTextViewBold

import org.json.JSONException
import org.json.JSONObject

/**
 * Receives the adapter's click callbacks, so each row action lands in one of the four override
 * methods further down.
 */
class ChooseOnBoardNseProfileActivity : AppCompatActivity(), ChooseOnBoardNseProfileAdapter.OnItemClickListener {
    private lateinit var mBundle: Bundle
    /**
     * Used only by callCheckIinStatus; both of that request's listeners dismiss its dialog.
     */
    val progressBar = CustomProgressBar()

    /**
     * The scroll listener overwrites these three counts on each downward scroll; nothing else
     * reads them.
     */
    private var pastVisiblesItems = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Set to true by the scroll listener before it asks for the next page, and reset by the page
     * reply or error, so one bottom-of-list event cannot send two page requests.
     */
    private var loading = false

    /**
     * The page most recently requested. callNseBrokerProfileApi sets it on entry and steps it back
     * by one when a later page fails, so the scroll listener's page check stays in step with what
     * actually loaded.
     */
    private var mCurrentPageNo = 1
    /**
     * Cleared on each broker reply, so it holds only the rows of the latest reply.
     */
    private var mProfileList = arrayListOf<JSONObject>()
    private lateinit var mInvestProfileAdapter: ChooseOnBoardNseProfileAdapter
    /**
     * Shared by the RecyclerView setup and the scroll listener, which reads its child count and
     * first visible position.
     */
    val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    /**
     * The current search text. Every page request sends it, and the page reply compares its own
     * copy against it to spot a reply to an older query.
     */
    private var mSearchTopScheme: String = ""
    /**
     * Taken from the last broker reply's totalNoRows; setProfileData uses it to choose between the
     * list and the empty view.
     */
    private var totalItemOfRows: Int = 0
    /**
     * Set in onCreate, and every reply handler relies on it through insertApiData's non-null
     * assertion.
     */
    private var db: ApiDataBase? = null
    /**
     * Writes one request and reply pair to the local API log under the fixed screen name
     * "Investment Profile".
     */
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {
        val apiDataModel = ApiDataModel(
                apiName = url,
                apiReq = req,
                apiRes = res,
                screen_name = "Investment Profile",
                apiDateTime = dateTime,
                api_end_point = endPoint
        )
        // The insert runs on the disk executor, so the network reply handler on the main thread
        // does not wait for the database.
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(apiDataModel)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_onboard_nse_profile)
        // Must run before any request is sent, because every reply handler logs through db.
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        // Only the "mp" route wires up the add, create and later buttons. With no route extra,
        // tv_add_profile keeps its layout visibility.
        if(intent!=null && intent.hasExtra("route")){
            val namebundle = intent.getStringExtra("route")
            if(namebundle.equals("mp")){
                findViewById<TextView>(R.id.tv_add_profile).visibility = View.VISIBLE
                // Both add and create start onboarding with the same "mp" route, so the new
                // profile flow knows where it came from.
                findViewById<TextView>(R.id.tv_add_profile).setOnClickListener{
                    val intent = Intent(this,OnBoardingActivity::class.java)
                    intent.putExtra("route","mp")
                    startActivity(intent)
                }
                findViewById<TextView>(R.id.tv_create_profile).setOnClickListener{
                    val intent = Intent(this,OnBoardingActivity::class.java)
                    intent.putExtra("route","mp")
                    startActivity(intent)
                }

                findViewById<TextView>(R.id.tv_do_it_later).setOnClickListener{
                    onBackPressed()
                }
            }else{
                findViewById<TextView>(R.id.tv_add_profile).visibility = View.GONE

            }

        }

        findViewById<ImageView>(R.id.iv_back_inv_profile_nse).setOnClickListener {
            onBackPressed()
        }

        // The adapter must exist before any request goes out, because every reply handler calls
        // mInvestProfileAdapter.updateList on this lateinit field.
        setOnBoardNseProfileAdapter(mLayoutManager)
        // Only the broker path adds the scroll listener and the search icon, so the client-info
        // path never pages or searches.
        if (mSession?.loginType == "broker" && !AppApplication.COMING_FROM_PATH.equals("client", true)) {
            setRecyclerViewScrollListener(mLayoutManager)
            findViewById<ImageView>(R.id.iv_search_nse_profile).visibility = View.VISIBLE
            callNseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
        } else {
            findViewById<ImageView>(R.id.iv_search_nse_profile).visibility = View.GONE
            callClientInfoApi()
        }

        // The search view and the toolbar title swap visibility on each tap. searchTopScheme then
        // installs the search listeners again, and the new ones replace the old ones.
        findViewById<ImageView>(R.id.iv_search_nse_profile).setOnClickListener {
            findViewById<SearchView>(R.id.sv_top_scheme).visibility = if (findViewById<SearchView>(R.id.sv_top_scheme).visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
            findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_nse).visibility = if (findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_nse).visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
            searchTopScheme()
        }
    }

    private fun searchTopScheme() {
        // Attaches this activity's searchable configuration to the search view before the
        // listeners are set.
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        findViewById<SearchView>(R.id.sv_top_scheme).setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // When the view loses focus with no text, the search bar closes and the title comes back.
        // When text remains, the title stays hidden so the filter stays visible.
        findViewById<SearchView>(R.id.sv_top_scheme).setOnQueryTextFocusChangeListener { view, queryTextFocused ->
            if (!view.hasFocus()) {
                if (findViewById<SearchView>(R.id.sv_top_scheme).query.isNotEmpty()) {
                    findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_nse).visibility = View.GONE
                } else {
                    findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_nse).visibility = View.VISIBLE
                    findViewById<SearchView>(R.id.sv_top_scheme).visibility = View.GONE
                }
            } else {
                findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_nse).visibility = View.GONE
            }
        }


        findViewById<SearchView>(R.id.sv_top_scheme).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks submit as handled, so the SearchView does not launch its own
            // search intent. Filtering already happens on every text change.
            override fun onQueryTextSubmit(s: String?): Boolean {
                return true
            }

            // Each keystroke resets to page 1 and sends a fresh request. A reply to an earlier
            // search is ignored.
            override fun onQueryTextChange(s: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_invest_profile_fact_nse).visibility = View.GONE
                mSearchTopScheme = s.toString()
                mProfileList.clear()
                mCurrentPageNo = 1
                callNseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, true)
                return true
            }

        })
    }

    /**
     * Adds the paging trigger, used only for the broker list.
     */
    private fun setRecyclerViewScrollListener(layoutManager: LinearLayoutManager) {
        findViewById<RecyclerView>(R.id.rv_on_board_nse_profile).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls count, so scrolling back up never starts a page load.
                if (dy > 0) {
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                    // Example: 20 rows loaded, 8 visible, first visible position 12. Then 8 + 12
                    // >= 20, and 20 / 20 = 1 equals page 1, so page 2 is requested. If the adapter
                    // later holds 33 rows, 33 / 20 = 1 does not equal page 2, and paging stops.
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (mCurrentPageNo == (totalItemCount.toDouble() / 20.0).toInt()) {
                            // fetch the next page only once every loaded page is full (20 items per page)
                            loading = true
                            mCurrentPageNo += 1

                            callNseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
                        }
                    }
                }
            }
        })
    }

    /**
     * The adapter starts with an empty list; the first reply supplies its data through updateList.
     */
    private fun setOnBoardNseProfileAdapter(mLayoutManager: LinearLayoutManager) {
        findViewById<RecyclerView>(R.id.rv_on_board_nse_profile).apply {
            layoutManager = mLayoutManager
            mInvestProfileAdapter = ChooseOnBoardNseProfileAdapter(this@ChooseOnBoardNseProfileActivity, arrayListOf(), this@ChooseOnBoardNseProfileActivity)
            adapter = mInvestProfileAdapter
        }
    }

    private fun callClientInfoApi() {
        // The shimmer keeps running through the appid lookup and stops in callAppIInApi's
        // listeners. Any other outcome here stops it in this call's listeners.
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).startShimmerAnimation()
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.VISIBLE
        // If building the URL throws, url stays empty and the request is still queued with it.
        var url = ""
        try {
            val jsonObject = JSONObject()
            var mUid = ""
            var mLevelNo: String? = ""
            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient.
            // Anyone else uses their own uid and levelNo from the session.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                mUid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                mUid = mSession!!.uid
                mLevelNo = mSession!!.levelNo

            }
            jsonObject.put("uid", mUid)
            jsonObject.put("levelNo", mLevelNo)

            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                mUid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                mUid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            }

            // The selectedUser value is the raw JSON text of uid and levelNo, appended without
            // encoding.
            url = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_CLIENT_INFO_API + "?investorUid=" + mUid + "&selectedUser=" + jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }


        val request = object : StringRequest(
                Method.GET,
                url,
                Response.Listener { response: String? ->
                    try {
                        // Only result goes into the log entry. When result is absent, Kotlin's
                        // nullable toString writes the text "null".
                        val jsonObject = JSONObject(response)
                        val result = jsonObject.optJSONObject("result")
                        if (url != null) {
                            // The log entry uses the client-info endpoint name for this request.
                            insertApiData(url, "GET REQUEST API CONTAINS REQ IN URL", result.toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_CLIENT_INFO_API)
                        }
                        // optInt returns 0 when "status" is missing or not a number, so such a
                        // reply also takes the success branch. The same holds in every handler
                        // below.
                        if (jsonObject.optInt("status") == 0) {

                            // The appid is saved to the session before the second call. That call,
                            // not this one, stops the shimmer on this path.
                            if (result != null) {
                                mSession!!.appId = result.optString("appid")
                                callAppIInApi(result.optString("appid"))
                            } else {
                                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).stopShimmerAnimation()
                                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.GONE
                            }
                        } else {
                            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).stopShimmerAnimation()
                            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.GONE
                            // On a non-zero status the server's "message" is shown as a snackbar
                            // over the list.
                            UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), jsonObject.optString("message"), this)

                        }
                    } catch (e: JSONException) {
                        // A reply that is not valid JSON ends loading silently, with no message to
                        // the user.
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).stopShimmerAnimation()
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.GONE
                        e.printStackTrace()

                    }

                }, Response.ErrorListener { error: VolleyError? ->
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.GONE
            // A server error body is decoded as UTF-8 and parsed as JSON, and its "error" field is
            // shown. A body that is not JSON shows nothing. Timeouts and other errors without a
            // response show nothing either, except NoConnectionError.
            if (error?.networkResponse != null && error.networkResponse.data != null) {
                val jsonStr = error.networkResponse.data.toString(charset("UTF8"))
                val volleyError = VolleyError(jsonStr)
                try {
                    if (volleyError.message != null) {
                        val jsonObject = JSONObject(volleyError.message.toString())
                        UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), jsonObject.optString("error"), this)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()

                }

            } else if (error is NoConnectionError) {
                UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), resources.getString(R.string.no_internet), this)

            }
        }) {
            // Each request sends the session's server token and token ID as connect.sid and c_ux
            // cookies. They are read when the request is sent, not when it is built.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                val cookie = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                headers["cookie"] = cookie
                return headers
            }
        }
        // A timeout of 50000 ms, i.e. 50 s. Volley reads the retry count only for logging. retry()
        // rethrows every error, which ends the request.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // networkResponse is null on timeouts and lost connections, which are not a 401. A
                // 401 shows the session-expired dialog once and rethrows.
                if (error.networkResponse?.statusCode == 401) {
                    val app = application as AppApplication?
                    app!!.showCommonDailog(this@ChooseOnBoardNseProfileActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        AppApplication.requestQueue(this).add(request)
    }

    /**
     * The second step of the client path. It fetches the profiles for the appid that
     * callClientInfoApi got, builds the same selectedUser JSON, and shows the result without
     * paging.
     */
    private fun callAppIInApi(mAppId: String) {
        var url = ""
        try {
            val jsonObject = JSONObject()
            var mUid = ""
            var mLevelNo: String? = ""
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                mUid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                mUid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            }
            jsonObject.put("uid", mUid)
            jsonObject.put("levelNo", mLevelNo)

            url = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_IIN_BY_APP_ID_API + "?appid=" + mAppId + "&type=" + 1 + "&selectedUser=" + jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val request = object : StringRequest(
                Method.GET,
                url,
                Response.Listener { response: String? ->
                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).stopShimmerAnimation()
                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.GONE
                    try {
                        val jsonObject = JSONObject(response)
                        if (url != null) {
                            insertApiData(url, "GET REQUEST API CONTAINS REQ IN URL", jsonObject.toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_IIN_BY_APP_ID_API)
                        }
                        // Each entry of the result array is copied into a fresh list. A missing
                        // array gives an empty list and so the empty view.
                        if (jsonObject.optInt("status") == 0) {
                            val result = jsonObject.optJSONArray("result")
                            val mGetClientProfileList = arrayListOf<JSONObject>()
                            if (result != null) {
                                for (i in 0 until result.length()) {
                                    mGetClientProfileList.add(result.getJSONObject(i))
                                }
                            }
                            if (mGetClientProfileList.isNotEmpty()) {
                                // These rows are passed as "client" with search off. When the list
                                // is empty the adapter is not updated, and only the empty view is
                                // shown.
                                mInvestProfileAdapter.updateList(mGetClientProfileList, "client",false)
                                findViewById<View>(R.id.no_inv_profile_nse).visibility = View.GONE
                            } else {
                                findViewById<View>(R.id.no_inv_profile_nse).visibility = View.VISIBLE
                            }
                        } else {
                            // A non-zero status shows both the empty view and the server's
                            // message.
                            findViewById<View>(R.id.no_inv_profile_nse).visibility = View.VISIBLE
                            UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), jsonObject.optString("message"), this)

                        }
                    } catch (e: JSONException) {
                        // Unlike the other list calls, a parse error here leaves the empty view as
                        // it was.
                        e.printStackTrace()

                    }

                }, Response.ErrorListener { error: VolleyError? ->
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.GONE
            if (error?.networkResponse != null && error.networkResponse.data != null) {
                val jsonStr = error.networkResponse.data.toString(charset("UTF8"))
                val volleyError = VolleyError(jsonStr)
                try {
                    val jsonObject = JSONObject(volleyError.message.toString())
                    UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), jsonObject.optString("error"), this)
                } catch (e: JSONException) {
                    e.printStackTrace()

                }

            } else if (error is NoConnectionError) {
                UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), resources.getString(R.string.no_internet), this)

            }
        }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                val cookie = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                headers["cookie"] = cookie
                return headers
            }
        }
        // The same policy as callClientInfoApi: a 50-second timeout, no retries, and the
        // session-expired dialog on a 401.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val app = application as AppApplication?
                    app!!.showCommonDailog(this@ChooseOnBoardNseProfileActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        AppApplication.requestQueue(this).add(request)
    }


    /**
     * Loads one page of the broker's profiles. The reply goes through setProfileData with the
     * search flag passed on to the adapter.
     */
    private fun callNseBrokerProfileApi(mSearchTopSc: String?, page: Int, isSearchEnables: Boolean) {
        // Setting the page here keeps mCurrentPageNo right for calls from search, where the page
        // is reset to 1 before the call.
        mCurrentPageNo = page
        // Pages after the first show the small loader at the bottom over the existing rows. Page 1
        // shows the full shimmer in place of the list.
        if (page > 1) {
            findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.VISIBLE
            findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToShow()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.GONE

        } else {
            findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
            findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).startShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.VISIBLE

        }
        // The page size of 20 here must match the divisor in the scroll listener, or paging stops
        // early or never stops. The search text goes into the query string encoded.
        val url = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_NSE_BROKER_PROFILE_API + "searchFor=" + java.net.URLEncoder.encode(mSearchTopSc, "UTF-8") + "&status=YES&pageSize=20&currentPage=" + page + "&orderBy=name&orderByDesc=false"

        val request = object : StringRequest(
                Method.GET,
                url,
                Response.Listener { response: String? ->
                    if (mSearchTopSc != this@ChooseOnBoardNseProfileActivity.mSearchTopScheme) return@Listener   // a reply to an earlier search
                    // loading is cleared only once the reply is known to be for the current query,
                    // which lets the scroll listener ask for the next page again.
                    loading = false
                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).stopShimmerAnimation()
                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
                    findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
                    try {
                        val jsonObject = JSONObject(response)
                        if (url != null) {
                            insertApiData(url, "GET REQUEST API CONTAINS REQ IN URL", jsonObject.toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_NSE_BROKER_PROFILE_API)
                        }
                        // The result object carries the total row count and the page's data array.
                        // If result is missing, nothing on screen changes except that the loaders
                        // are hidden.
                        if (jsonObject.optInt("status") == 0) {
                            val result = jsonObject.optJSONObject("result")
                            if (result != null) {
                                // optInt gives 0 when totalNoRows is absent, which setProfileData
                                // treats as no profiles.
                                totalItemOfRows = result.optInt("totalNoRows")
                                setProfileData(result, isSearchEnables)
                            }
                        } else {
                            // On a failed page the empty view appears and the add button hides,
                            // even when earlier pages are still in the list.
                            findViewById<View>(R.id.no_inv_profile_nse).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_add_profile).visibility = View.GONE
                            loading = false
                            // Stepping the page back after a failed later page lets the next
                            // scroll to the bottom request the same page again. Page 1 has nothing
                            // to step back to.
                            if (page > 1) mCurrentPageNo = page - 1
                            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).stopShimmerAnimation()
                            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
                            findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
                            UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), jsonObject.optString("message"), this)

                        }
                    } catch (e: JSONException) {
                        // Loaders are already hidden by this point, so a reply that cannot be
                        // parsed just shows the empty view.
                        e.printStackTrace()
                        findViewById<View>(R.id.no_inv_profile_nse).visibility = View.VISIBLE

                    }

                }, Response.ErrorListener { error: VolleyError? ->
            loading = false
            if (page > 1) mCurrentPageNo = page - 1
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_nse_profile).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
            findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
            // Error body handling matches callClientInfoApi: the "error" field of a JSON body, or
            // the no-internet message for NoConnectionError.
            if (error?.networkResponse != null && error.networkResponse.data != null) {
                val jsonStr = error.networkResponse.data.toString(charset("UTF8"))
                val volleyError = VolleyError(jsonStr)
                try {
                    val jsonObject = JSONObject(volleyError.message.toString())
                    UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), jsonObject.optString("error"), this)
                } catch (e: JSONException) {
                    e.printStackTrace()

                }

            } else if (error is NoConnectionError) {
                UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), resources.getString(R.string.no_internet), this)

            }
        }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                val cookie = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                headers["cookie"] = cookie
                return headers
            }
        }
        // The same never-retry policy, with the session-expired dialog on a 401.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val app = application as AppApplication?
                    app!!.showCommonDailog(this@ChooseOnBoardNseProfileActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        AppApplication.requestQueue(this).add(request)
    }

    /**
     * getJSONObject throws when an entry is not an object. The exception reaches the caller's
     * catch, which shows the empty view.
     */
    @Throws(JSONException::class)
    private fun setProfileData(mProfile: JSONObject, isSearchEnables: Boolean) {
        val data = mProfile.optJSONArray("data")

        // Clearing first means mProfileList holds only this reply's rows, whatever page they
        // belong to.
        if (mProfileList.isNotEmpty()) {
            mProfileList.clear()
        }

        // A reply without a data array changes neither the adapter nor the empty view.
        if (data != null) {
            for (i in 0 until data.length()) {
                mProfileList.add(data.getJSONObject(i))
            }
            // The choice rests on the server's total, not on this page's size: a total of 0 shows
            // the empty view even if the data array has entries.
            if (totalItemOfRows > 0) {
                mInvestProfileAdapter.updateList(mProfileList, "broker",isSearchEnables)
                findViewById<View>(R.id.no_inv_profile_nse).visibility = View.GONE
                // The add button comes back only on the "mp" route. getStringExtra returning null
                // simply fails the comparison.
                if(intent.getStringExtra("route") == "mp"){
                    findViewById<TextView>(R.id.tv_add_profile).visibility = View.VISIBLE
                }
            } else {
                // The adapter is still updated when the total is 0, so rows from an earlier search
                // do not stay on screen.
                mInvestProfileAdapter.updateList(mProfileList, "broker",isSearchEnables)
                findViewById<View>(R.id.no_inv_profile_nse).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_add_profile).visibility = View.GONE
            }

        }
    }


    /**
     * Records the chosen client in AppApplication before the transaction screen opens with the
     * row's JSON.
     */
    override fun onItemClick(position: Int, status: JSONObject?) {
        AppApplication.pickClient(mSession, status)
        // mBundle is a field reused across taps, so each tap overwrites the same two keys. A null
        // row is stored as the text "null".
        mBundle.putString("dataNse", status.toString())
        mBundle.putBoolean("profileSelected", true)
        val intent = Intent(this, OnBoardNewNseTransactionActivity::class.java)
        intent.putExtras(mBundle)
        startActivity(intent)
    }

    override fun onCheckClick(position: Int, status: JSONObject?) {
        // optString returns an empty string when nseid is absent, so the check still goes out
        // then. Only a null row skips it.
        status?.optString("nseid")?.let {
            callCheckIinStatus(it)
        }
    }

    /**
     * The row is read back from the adapter's own list by position, not from mProfileList, which
     * holds only the latest reply's rows.
     */
    override fun onProfileItemClick(position: Int) {
        val item = mInvestProfileAdapter.mDataList[position] as JSONObject
        AppApplication.pickClient(mSession, item)
        val intent = Intent(this, IncompleteProfileActivity::class.java)
        intent.putExtra("domain_name", mSession?.userBrokerDomain)
        intent.putExtra("result", item.toString())
        startActivity(intent)
    }

    /**
     * Same pick-then-open steps as onProfileItemClick, but it opens the mandate form instead.
     */
    override fun onMandateItemClick(position: Int) {
        val item = mInvestProfileAdapter.mDataList[position] as JSONObject
        AppApplication.pickClient(mSession, item)
        val intent = Intent(this, NseMandateFormActivity::class.java)
        intent.putExtra("domain_name", mSession?.userBrokerDomain)
        intent.putExtra("result", item.toString())
        startActivity(intent)
    }

    /**
     * Assigned in onCreate, so request code that asserts it non-null must run after onCreate.
     */
    var mSession: AppSession? = null
    var mRequestCount = 0

    /**
     * The title argument is the activation status. "yes", ignoring case, shows ACTIVE, and any
     * other value shows INACTIVE, while msg fills the body.
     */
    fun showIInDialog(msg: String, title: String) {
        val builder = AlertDialog.Builder(this@ChooseOnBoardNseProfileActivity)
        val layoutInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_iin, null)
        builder.setView(dialogLayout)
        val dialog = builder.create()
        val tvSpek = dialogLayout.findViewById<TextView>(R.id.tv_title_dialog_iin)
        if (title.equals("yes", true)) {
            tvSpek.text = "Your IIN is ACTIVE"
        } else {
            tvSpek.text = "Your IIN is INACTIVE"
        }
        val tvOk = dialogLayout.findViewById<TextView>(R.id.textView36)
        val tvMsg = dialogLayout.findViewById<TextView>(R.id.textView30)
        tvMsg.text = msg
        tvSpek.isSelected = true
        // The transparent window background lets the inflated layout's own background show as the
        // dialog's shape.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Checks one profile's IIN activation. Unlike the list calls, this reply is not written to the
     * local API log.
     */
    private fun callCheckIinStatus(mNseId: String) {
        progressBar.show(this, "Checking your IIN status...", R.drawable.ic_form_submit)

        // Brokers and clients query different status endpoints with the same nseid parameter.
        val url = if (mSession?.loginType == "broker") {
            "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_BROKER_IIN_STATUS + "?nseid=" + mNseId
        } else {
            "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_CLIENT_IIN_STATUS + "?nseid=" + mNseId
        }

        // The progress dialog is dismissed first, before any parsing, so a malformed reply cannot
        // leave it on screen.
        val request = object : StringRequest(Method.GET, url, Response.Listener { response: String? ->
            progressBar.dialog.dismiss()
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.optInt("status") == 0) {
                    // The dialog gets activationStatus from result as its title argument, and the
                    // top-level message as its body.
                    val result = jsonObject.optJSONObject("result").optString("activationStatus")
                    val message = jsonObject.optString("message")
                    showIInDialog(message, result)
                } else {
                    // A non-zero status shows the server message as a snackbar and no dialog.
                    UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), jsonObject.optString("message"), this)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }, Response.ErrorListener { error: VolleyError? ->
            progressBar.dialog.dismiss()
            // Error handling matches the list calls: the JSON body's "error" field, or the
            // no-internet text for NoConnectionError.
            if (error?.networkResponse != null && error.networkResponse.data != null) {
                val jsonStr = error.networkResponse.data.toString(charset("UTF8"))
                val volleyError = VolleyError(jsonStr)


                try {
                    val jsonObject = JSONObject(volleyError.message.toString())
                    UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), jsonObject.optString("error"), this)
                } catch (e: JSONException) {
                    e.printStackTrace()

                }
            } else if (error is NoConnectionError) {
                UtilityKotlin.onSnackFailure(findViewById(R.id.rv_on_board_nse_profile), resources.getString(R.string.no_internet), this)
            }
        }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                val cookie = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                headers["cookie"] = cookie
                return headers
            }
        }
        // The same never-retry policy, so a 401 during the status check also raises the
        // session-expired dialog.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val app = application as AppApplication?
                    app!!.showCommonDailog(this@ChooseOnBoardNseProfileActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        AppApplication.requestQueue(this).add(request)
    }
}
