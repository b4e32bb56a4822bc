/*
 * Shows the investment profiles a user can pick before a top-scheme BSE transaction, then forwards
 * the chosen one to TopSchemeNewBseTransactionActivity. onCreate picks one of two loaders. A
 * broker not arriving on the client path gets callBseBrokerProfileApi, which fetches 20 rows a
 * page, loads more as the list scrolls and reloads from page 1 on each search keystroke. Every
 * other user gets callBseProfileApi, one unpaged request for the client's list. Both send Volley
 * GET requests with session cookies and a no-retry policy, and their listeners hide the loaders.
 * The page number, the loading flag, the search text and the row total are shared between the
 * scroll, search and response listeners, so they must stay consistent.
 */
package lorvabex.common.topscheme.profile

import android.app.SearchManager
import android.content.Context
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
import lorvabex.common.topscheme.transaction.TopSchemeNewBseTransactionActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomTextViewBold

import java.io.UnsupportedEncodingException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChooseTopSchemeBseProfileActivity : AppCompatActivity(), ChooseTopSchemeBseProfileAdapter.OnItemClickListener {

    /**
     * Holds the launching intent's extras; onItemClick adds the chosen profile to this same Bundle
     * and forwards it.
     */
    private lateinit var mBundle: Bundle
    /**
     * Holds the profiles of the most recent broker page only. setProfileData rebuilds it on each
     * reply, and a search change clears it.
     */
    private var mProfileList = ArrayList<JSONObject>()
    /**
     * True while a scroll-triggered page request is pending, so the scroll listener does not ask
     * for the same page again. Both broker listeners clear it.
     */
    private var loading: Boolean = false
    /**
     * The 1-based page last requested from the broker API. It steps back by one when a later page
     * fails.
     */
    private var mCurrentPageNo: Int = 1
    /**
     * These three values are a scroll snapshot refreshed on every downward scroll: the number of
     * attached rows, the adapter size and the first visible position.
     */
    private var visibleItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    private var totalItemCount: Int = 0
    /**
     * The totalNoRows value from the latest successful broker reply. It decides whether the empty
     * view shows.
     */
    private var totalItemOfRows: Int = 0
    var mSession: AppSession? = null
    var mRequestCount = 0
    private var mApplication: AppApplication? = null
    private lateinit var mInvestProfileAdapter: ChooseTopSchemeBseProfileAdapter
    /**
     * The current search text, "" before any search. Broker replies made for any other text are
     * discarded.
     */
    private var mSearchTopScheme: String = ""
    /**
     * Set in onCreate before any request; insertApiData depends on it being non-null.
     */
    private var db: ApiDataBase? = null

    /**
     * Queues a row in the local API log, labelled "Investment Profile". The write runs on the disk
     * I/O executor so the database work stays off the main thread.
     */
    private fun insertApiData(url:String, req: String, res:String, dateTime:String, endPoint: String) {
        val api = ApiDataModel("" + url, "" + req, "" + res, "Investment Profile", dateTime, endPoint)
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(api)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_top_scheme_bse_profile)
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        // Extras are required: the !! throws if the activity starts without them.
        mBundle = intent.extras!!
        findViewById<ImageView>(R.id.iv_back_inv_profile_bse).setOnClickListener {
            onBackPressed()
        }

        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter must exist before either loader runs, because both response listeners call
        // mInvestProfileAdapter, a lateinit property.
        setNfoProfileAdapter(mLayoutManager)

        // Only a broker whose COMING_FROM_PATH is not "client" (case ignored) gets the paged,
        // searchable list. A broker on the client path and any other login type get the unpaged
        // client list with search hidden.
        if (mSession?.loginType ?: "" == "broker" && !AppApplication.COMING_FROM_PATH.equals("client", true)) {
            // broker APIs
            setRecyclerViewScrollListener(mLayoutManager)
            findViewById<ImageView>(R.id.iv_search_bse_profile).visibility = View.VISIBLE
            callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
        } else if (mSession?.loginType ?: "" == "broker" && AppApplication.COMING_FROM_PATH.equals("client", true)) {
            findViewById<ImageView>(R.id.iv_search_bse_profile).visibility = View.GONE
            callBseProfileApi()
        } else {
            // client APIs
            findViewById<ImageView>(R.id.iv_search_bse_profile).visibility = View.GONE
            callBseProfileApi()
        }

        // Each tap swaps the visibility of the search field and the toolbar title, then calls
        // searchTopScheme again, which replaces the earlier listeners rather than stacking new
        // ones.
        findViewById<ImageView>(R.id.iv_search_bse_profile).setOnClickListener {
            findViewById<SearchView>(R.id.sv_top_scheme).visibility = if (findViewById<SearchView>(R.id.sv_top_scheme).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_bse).visibility = if (findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_bse).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            searchTopScheme()
        }
    }

    private fun searchTopScheme() {
        val mSearchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Binds the search field to this activity's searchable configuration, as reported by
        // SearchManager.
        findViewById<SearchView>(R.id.sv_top_scheme).setSearchableInfo(mSearchManager.getSearchableInfo(componentName))

        // The title returns only when the field loses focus with an empty query. While text
        // remains, the field stays open and the title stays hidden even after focus leaves.
        findViewById<SearchView>(R.id.sv_top_scheme).setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (!v.hasFocus() && findViewById<SearchView>(R.id.sv_top_scheme).query.isEmpty()){
                findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_bse).visibility = View.VISIBLE
                findViewById<SearchView>(R.id.sv_top_scheme).visibility = View.GONE
            } else {
                findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_bse).visibility = View.GONE
            }

        }
        findViewById<SearchView>(R.id.sv_top_scheme).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning true consumes the submit, so results come only from onQueryTextChange
                // as the user types.
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_invest_profile_fact_bse).visibility = View.GONE
                mSearchTopScheme = newText.toString()
                // Every change, including clearing the field, drops the current list and asks for
                // page 1 again. An emptied field therefore reloads page 1 with searchFor set to
                // "".
                mProfileList.clear()
                mCurrentPageNo = 1
                callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, true)
                return true
            }

        })
    }

    private fun setRecyclerViewScrollListener(layoutManager: LinearLayoutManager) {
        findViewById<RecyclerView>(R.id.rv_top_bse_profile).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()

                    if (!loading) {
                        // The last row is on screen when the first visible position plus the
                        // visible count reaches the item count, e.g. 12 + 8 >= 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            val Total = totalItemCount
                            val fltTotal = Total
                            val Div = 20
                            // Integer division drops the remainder before Math.ceil sees it, so 35
                            // / 20 gives 1.
                            val TotalReal = fltTotal / Div

                            val aaa = Math.ceil(TotalReal.toDouble()).toInt()

                            // The next page is requested only when itemCount / 20 equals the
                            // current page. With 40 items on page 2 this gives 2, so page 3 is
                            // requested; a short last page of 35 items gives 1 and paging stops.
                            // The 20 must match pageSize in callBseBrokerProfileApi.
                            if (mCurrentPageNo == aaa) {
                                // Setting loading before the call stops further scroll events from
                                // requesting the same page until a listener clears the flag.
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
     * Loads the client's profile list in one unpaged request and fills the adapter with it,
     * showing the shimmer until a reply or an error arrives.
     */
    private fun callBseProfileApi() {
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).startShimmerAnimation()
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).visibility = View.VISIBLE
        var urlParam = JSONObject()

        var url = ""
        try {
            val uid: String
            val mLevelNo: String

            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient;
            // anyone else uses the uid and levelNo stored in the session.
            if (mSession!!.hasLoging && mSession?.loginType ?: "" == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            }
            urlParam.put("uid", uid)
            urlParam.put("levelNo", mLevelNo)

            val jsonObjectMain = JSONObject()
            jsonObjectMain.put("componentName", "investOnline")
            // selectedUser carries the raw JSON text of urlParam, which holds both uid and
            // levelNo. investorUid repeats the uid on its own.
            url = "https://" + mSession!!.userBrokerDomain + "" + mSession!!.hostingPath + "" + Config.GET_UCC_LIST + "&investorUid=" + uid + "&selectedUser=" + urlParam

            // URLDecoder.decode turns any %xx escapes in the assembled URL back into characters
            // and turns every '+' into a space.
            url = java.net.URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()

            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).visibility = View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()

            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).visibility = View.GONE
        }

        // Request a string response from the provided URL.
        val stringRequest = object : StringRequest(com.android.volley.Request.Method.GET, url,
                Response.Listener { response ->

                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).stopShimmerAnimation()
                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).visibility = View.GONE
                    mRequestCount = 0
                    var mProfile = JSONObject()
                    // This local list shadows the mProfileList field, so the broker page state is
                    // left untouched.
                    val mProfileList = ArrayList<JSONObject>()
                    try {
                        mProfile = JSONObject(response)
                        if (mProfile.optInt("status") == 0) {
                            val result = mProfile.optJSONObject("result")
                            var jsonArray: JSONArray
                            if (result != null) {
                                // A missing result or data array is treated as an empty list, not
                                // as an error.
                                jsonArray = result.optJSONArray("data") ?: JSONArray()
                            } else {
                                jsonArray = JSONArray()
                            }

                            for (i in 0 until jsonArray.length()) {
                                mProfileList.add(jsonArray.getJSONObject(i))
                            }
                        } else if (mProfile.optInt("status") == -1) {
                            findViewById<View>(R.id.no_inv_profile_top_scheme).visibility = View.VISIBLE
                            UtilityKotlin.onSnackFailure(findViewById(R.id.rv_top_bse_profile), mProfile.optString("message"), this)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {

                        // The finally block runs after success, after a handled status and after a
                        // parse failure. On each of those paths the empty view is set by whether
                        // any profile was read.
                        if (mProfileList.size > 0) {
                            // Rows go to the adapter in "client" mode with the search flag off.
                            mInvestProfileAdapter.updateList(mProfileList, "client", false)
                            findViewById<View>(R.id.no_inv_profile_top_scheme).visibility = View.GONE
                        } else {
                            findViewById<View>(R.id.no_inv_profile_top_scheme).visibility = View.VISIBLE
                        }
                    }

                }, Response.ErrorListener { errorResponse ->

                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).stopShimmerAnimation()
                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).visibility = View.GONE
                    // An error body is expected to be JSON, and its "error" field is shown; a body
                    // that is not JSON is only logged. Any failure other than a lost connection
                    // shows nothing to the user.
                    if (errorResponse.networkResponse != null && errorResponse.networkResponse.data != null) {
                        val errorObj = String(errorResponse.networkResponse.data)
                        val error = VolleyError(errorObj)
                        try {
                            val errorObject = JSONObject(error.message.toString())
                            UtilityKotlin.onSnackFailure(findViewById(R.id.rv_top_bse_profile), errorObject.optString("error"), this)
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } else if (errorResponse is NoConnectionError) {
                        UtilityKotlin.onSnackFailure(findViewById(R.id.rv_top_bse_profile), resources.getString(R.string.no_internet), this)
                    } else {
                        errorResponse.localizedMessage
                    }
                }) {

            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                // The cookie carries the session's server token and token ID on every request.
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }

        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Volley reads this value as milliseconds, so each attempt may wait 50 seconds.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            // retry throws on every call, so Volley never repeats the request and the error goes
            // straight to the ErrorListener, whatever getCurrentRetryCount returns.
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 shows the session-expired dialog and ends the request.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@ChooseTopSchemeBseProfileActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)
    }

    /**
     * Attaches the vertical layout manager and an adapter that starts empty; rows arrive later
     * through updateList.
     */
    private fun setNfoProfileAdapter(layoutManager: LinearLayoutManager) {
        findViewById<RecyclerView>(R.id.rv_top_bse_profile).layoutManager = layoutManager
        mInvestProfileAdapter = ChooseTopSchemeBseProfileAdapter(findViewById<RecyclerView>(R.id.rv_top_bse_profile).context, ArrayList(), this)
        findViewById<RecyclerView>(R.id.rv_top_bse_profile).adapter = mInvestProfileAdapter
    }

    /**
     * Requests one page of the broker's active profiles, filtered by the search text and ordered
     * by name ascending, then shows it through setProfileData. The mSearchTopScheme parameter
     * shadows the field of the same name, which lets the listener compare the search this request
     * was made for with the current one.
     */
    private fun callBseBrokerProfileApi(mSearchTopScheme: String, mPageNumber: Int, isSearchEnables: Boolean) {
        // The page is recorded before the request so the scroll listener compares against it; the
        // listeners roll it back on failure.
        mCurrentPageNo = mPageNumber
        // Later pages show the small bottom loader. Page 1, meaning a fresh load or a new search,
        // shows the full shimmer instead.
        if (mPageNumber>1){
            findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.VISIBLE
            findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToShow()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).visibility = View.GONE
        }
        else{
            findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
            findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).startShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).visibility = View.VISIBLE
        }

        val jsonObject = JSONObject()
        jsonObject.put("searchFor", mSearchTopScheme)

        val jsonArray = JSONArray()

        // The filter array holds a single object. For example, search "ab" gives
        // [{"searchFor":"ab"}], which encodes to %5B%7B%22searchFor%22%3A%22ab%22%7D%5D.
        jsonArray.put(jsonObject)

        // The filter array is inserted as its URL-encoded JSON text.
        val url = "https://${mSession?.userBrokerDomain}${mSession!!.hostingPath}${Config.GET_BSE_BROKER_PROFILE_API}filters=${java.net.URLEncoder.encode(jsonArray.toString(), "UTF-8")}&status=active&pageSize=20&currentPage=${mPageNumber}&orderBy=name&orderByDesc=false"

        // Request a string response from the provided URL.
        val stringRequest = object : StringRequest(com.android.volley.Request.Method.GET, url,
            Response.Listener { response ->
                if (mSearchTopScheme != this@ChooseTopSchemeBseProfileActivity.mSearchTopScheme) return@Listener   // a reply to an earlier search

                // Reached only for the current search. Clearing loading here lets scrolling
                // request the next page.
                loading = false
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).stopShimmerAnimation()
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
                findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
                var mProfile = JSONObject()
                try {
                    mProfile = JSONObject(response)
                    // The whole reply is written to the local API log before its status is
                    // checked.
                    insertApiData(url, "GET REQUEST API CONTAINS REQ IN URL", mProfile.toString(),
                            TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_UCC_LIST)
                    val contactID = totalItemOfRows
                    if (mProfile.optInt("status") == 0) {
                        val result = mProfile.optJSONObject("result")
                        // On status 0, the result object is logged a second time under the broker
                        // profile endpoint.
                        insertApiData(url, "GET REQUEST API CONTAINS REQ IN URL", result.toString(),
                                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_BSE_BROKER_PROFILE_API)
                        if (result!=null){
                            // The server's totalNoRows, not the size of this page, later decides
                            // whether the empty view shows.
                            totalItemOfRows = result.optInt("totalNoRows")
                            setProfileData(result, isSearchEnables)
                        }
                    } else {
                        findViewById<View>(R.id.no_inv_profile_top_scheme).visibility = View.VISIBLE
                        loading = false
                        // Rolling back the page lets the same page be requested again. If page 3
                        // fails, mCurrentPageNo returns to 2; with 40 items the scroll check gives
                        // 40 / 20 = 2 and requests page 3 once more.
                        if (mPageNumber > 1) mCurrentPageNo = mPageNumber - 1
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).stopShimmerAnimation()
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
                        findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
                        UtilityKotlin.onSnackFailure(findViewById(R.id.rv_top_bse_profile), mProfile.optString("message"), this)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A reply that is not JSON shows the empty view; the loaders were already
                    // hidden above.
                    findViewById<View>(R.id.no_inv_profile_top_scheme).visibility = View.VISIBLE
                }
            }, Response.ErrorListener { errorResponse ->

                loading = false
                // This is the same rollback as for a non-zero status, so a failed network call
                // also lets the page be retried by scrolling.
                if (mPageNumber > 1) mCurrentPageNo = mPageNumber - 1
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).stopShimmerAnimation()
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_top_bse_profile).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
                findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()

                // Error bodies are parsed for an "error" field to show. Failures other than a lost
                // connection show nothing.
                if (errorResponse.networkResponse != null && errorResponse.networkResponse.data != null) {
                    val errorObj = String(errorResponse.networkResponse.data)
                    val error = VolleyError(errorObj)
                    try {
                        val errorObject = JSONObject(error.message.toString())
                        UtilityKotlin.onSnackFailure(findViewById(R.id.rv_top_bse_profile), errorObject.optString("error"), this)
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }

                } else if (errorResponse is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(findViewById(R.id.rv_top_bse_profile), resources.getString(R.string.no_internet), this)
                }
            }) {

            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }

        // Same policy as in callBseProfileApi: a 50-second timeout, no second attempt, and the
        // session-expired dialog on a 401.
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
                    (application as AppApplication).showCommonDailog(this@ChooseTopSchemeBseProfileActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)
    }

    /**
     * Replaces mProfileList with this page's data array and passes it to the adapter in "broker"
     * mode with the given search flag. If the data array is missing, the field list is still
     * cleared, but the adapter and the empty view stay as they were.
     */
    private fun setProfileData(mProfile: JSONObject, isSearchEnables: Boolean) {
        val profileDatas = mProfile.optJSONArray("data")

        if (!mProfileList.isEmpty()) {
            mProfileList.clear()
        }

        if (profileDatas != null) {
            for (i in 0 until profileDatas.length()) {
                mProfileList.add(profileDatas.getJSONObject(i))
            }
            // Both branches update the adapter the same way and differ only in the empty view. For
            // example, a page with no rows but totalNoRows 30 keeps the empty view hidden.
            if (totalItemOfRows>0){
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnables)
                findViewById<View>(R.id.no_inv_profile_top_scheme).visibility = View.GONE
            }
            else{
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchEnables)
                findViewById<View>(R.id.no_inv_profile_top_scheme).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hands the session and the chosen profile to AppApplication.pickClient, then opens
     * TopSchemeNewBseTransactionActivity with the launching extras plus the profile. This activity
     * stays on the back stack, and repeated picks overwrite the same two keys.
     */
    override fun onItemClick(position: Int, mJsonData: JSONObject?) {
        AppApplication.pickClient(mSession, mJsonData)
        // A null profile is written as the text "null", since Kotlin's toString on a null
        // reference gives that.
        mBundle.putString("dataBse", mJsonData.toString())
        mBundle.putBoolean("profileSelected", true)
        val mIntent = Intent(this, TopSchemeNewBseTransactionActivity::class.java)
        mIntent.putExtras(mBundle)
        startActivity(mIntent)
    }

}
