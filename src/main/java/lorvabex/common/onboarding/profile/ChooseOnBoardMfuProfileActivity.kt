/*
 * Lets the user pick an investor profile from a list and opens OnBoardMfuTransaction with the
 * picked row. onCreate chooses one of two loaders. A broker who did not arrive via the client path
 * gets callBseBrokerProfileApi, a paged and searchable list of 20 rows per request, driven by the
 * scroll listener and the SearchView. Everyone else gets callMfuProfileList, a single unpaged
 * request for their own list or for the picked client's list. Both send GET requests with the
 * session cookie, parse a status/result/data JSON reply into ChooseOnBoardMfuProfileAdapter, and
 * toggle the shimmer, the bottom loader and the empty view. mCurrentPageNo, loading and
 * mSearchTopScheme are shared by the scroll listener, the search listener and the broker reply
 * handlers.
 */
package lorvabex.common.onboarding.profile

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
import lorvabex.common.onboarding.transaction.OnBoardMfuTransaction
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomProgressBar
import lorvabex.utils.customView.CustomTextViewBold

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the adapter's item-click listener, so row taps come back to onItemClick.
 */
class ChooseOnBoardMfuProfileActivity : AppCompatActivity() , ChooseOnBoardMfuProfileAdapter.OnItemClickListener {
    /**
     * Both request builders and both getHeaders overrides read this with !!, so it must be set in
     * onCreate before any request starts.
     */
    var mSession: AppSession? = null
    private lateinit var mInvestProfileAdapter: ChooseOnBoardMfuProfileAdapter
    /**
     * One-based page of the broker list that was last requested. The scroll listener compares it
     * with the loaded row count, and failed page loads step it back by one.
     */
    private var mCurrentPageNo = 1
    /**
     * These three fields hold a snapshot of the layout manager, refreshed on each downward scroll.
     */
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisiblesItems = 0
    /**
     * Row count the server reports as totalNoRows for the current broker query. setProfileData
     * shows the empty view when it is 0.
     */
    private var totalItemOfRows = 0
    /**
     * Holds only the rows of the latest broker reply. setProfileData clears it before each fill,
     * and onQueryTextChange clears it on every keystroke.
     */
    private var mProfileList = ArrayList<JSONObject>()
    /**
     * Current search text sent as the broker filter. The empty default lists every profile, and
     * each broker reply handler compares it with the text its own request was sent with.
     */
    private var mSearchTopScheme = ""
    /**
     * Set when the scroll listener asks for the next page and cleared when that reply or error
     * arrives, so further scrolling cannot queue the same page twice.
     */
    private var loading: Boolean = false
    /**
     * Reused for every row tap; each tap overwrites the same two keys.
     */
    private lateinit var mBundle:Bundle
    /**
     * Shared by the RecyclerView and the scroll listener, which reads the child and item counts
     * from it.
     */
    val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    var mRequestCount: Int = 0
    val progressBar = CustomProgressBar()

    /**
     * The adapter is set up before either loader runs, because both reply handlers call updateList
     * on the lateinit mInvestProfileAdapter, which would throw if it were still unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_on_board_mfu_profile)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        findViewById<ImageView>(R.id.iv_back_inv_profile_mfu).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        setOnBoardNseProfileAdapter()
        // Only broker logins that did not arrive via the "client" path (in any letter case) get
        // the paged, searchable list. The scroll listener is attached only here, so the client
        // list never pages.
        if (mSession?.getLoginType() == "broker" && !AppApplication.COMING_FROM_PATH.equals("client", ignoreCase = true)){
            setRecyclerViewScrollListener(mLayoutManager)
            findViewById<ImageView>(R.id.iv_search_mfu_profile).visibility = View.VISIBLE
            // Loads the first page with no search text; false marks it as a load not started by
            // typing.
            callBseBrokerProfileApi(mSearchTopScheme,mCurrentPageNo,false)
        }else{
            findViewById<ImageView>(R.id.iv_search_mfu_profile).visibility = View.GONE
            callMfuProfileList()
        }
        // Each tap flips the search field and the toolbar title to the opposite visibility, then
        // registers the search listeners again. Search does nothing until the first tap.
        findViewById<ImageView>(R.id.iv_search_mfu_profile).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                findViewById<SearchView>(R.id.sv_top_scheme).visibility = if (findViewById<SearchView>(R.id.sv_top_scheme).visibility == View.VISIBLE){
                    View.GONE
                }else{
                    View.VISIBLE
                }
                findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_mfu).visibility = if (findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_mfu).visibility == View.VISIBLE){
                    View.GONE
                }else{
                    View.VISIBLE
                }
                searchTopScheme()
            }
        })
    }

    private fun setOnBoardNseProfileAdapter() {
        findViewById<RecyclerView>(R.id.rv_on_board_mfu_profile).layoutManager = mLayoutManager
        // The adapter starts with an empty list, and both loaders fill it later through
        // updateList. Passing this routes row taps to onItemClick.
        mInvestProfileAdapter = ChooseOnBoardMfuProfileAdapter(this,ArrayList(), this)
        findViewById<RecyclerView>(R.id.rv_on_board_mfu_profile).adapter = mInvestProfileAdapter
    }

    private fun searchTopScheme() {
        // Binds the SearchView to this activity's searchable configuration, taken from the system
        // SearchManager.
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        findViewById<SearchView>(R.id.sv_top_scheme).setSearchableInfo(
            searchManager.getSearchableInfo(componentName)
        )
        findViewById<SearchView>(R.id.sv_top_scheme).setOnQueryTextFocusChangeListener(object :
            View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, p1: Boolean) {
                // Losing focus with an empty query collapses the search field and brings back the
                // title; any other focus change keeps the title hidden.
                if (p0?.hasFocus() == false && (findViewById<SearchView>(R.id.sv_top_scheme).query.length <= 0)) {
                    findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_mfu).visibility =
                        View.VISIBLE
                    findViewById<SearchView>(R.id.sv_top_scheme).visibility = View.GONE
                } else {
                    findViewById<CustomTextViewBold>(R.id.tv_toolbar_invest_profile_fact_mfu).visibility =
                        View.GONE
                }
            }
        })
        findViewById<SearchView>(R.id.sv_top_scheme).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit is consumed without any action, because each keystroke has already
                // started a search in onQueryTextChange.
                return true
            }

            // Each change, including clearing the text, restarts from page 1 with the new filter.
            // Requests already sent are not cancelled; their replies are dropped by the text check
            // in callBseBrokerProfileApi.
            override fun onQueryTextChange(newText: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_invest_profile_fact_mfu).visibility = View.GONE
                mSearchTopScheme = newText.toString()
                mProfileList.clear()
                mCurrentPageNo = 1
                callBseBrokerProfileApi(mSearchTopScheme,mCurrentPageNo,true)
                return true
            }
        })
    }

    private fun setRecyclerViewScrollListener(mLayoutManager: LinearLayoutManager) {
        findViewById<RecyclerView>(R.id.rv_on_board_mfu_profile).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger the next page.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount =
                        mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()

                    if (!loading) {
                        // True when the last visible row is the last loaded row. For example,
                        // first visible position 12 plus 8 visible children reaches 20 items.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // Asks for another page only when the loaded count divided by the page
                            // size of 20, truncated, equals the current page. 20 rows on page 1
                            // gives 1 and loads page 2; 15 rows gives 0, meaning the last page
                            // came back short.
                            if (mCurrentPageNo == (totalItemCount.toDouble() / 20).toInt()) {
                                loading = true
                                // callBseBrokerProfileApi stores the page it is given again, so
                                // this increment and that assignment agree.
                                mCurrentPageNo++
                                callBseBrokerProfileApi(mSearchTopScheme,mCurrentPageNo,false)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Loads the unpaged profile list for one investor in a single request, and fills the adapter
     * only when the reply has status 0 with a data array.
     */
    private fun callMfuProfileList() {
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile)
            .startShimmerAnimation()
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).visibility =
            View.VISIBLE
        var url = ""
        try {
            val uLevelNo: String?
            val uUserUID: String?
            val jsonObjSelectedUser = JSONObject()
            // A logged-in broker asks for the client held in AppApplication.mJsonObjectClient;
            // anyone else asks for their own uid and level from the session.
            if (mSession!!.hasLoging && mSession!!.getLoginType().equals("broker")) {
                uUserUID = AppApplication.mJsonObjectClient.optString("uid")
                uLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uUserUID = mSession!!.uid
                uLevelNo = mSession!!.levelNo
            }
            jsonObjSelectedUser.put("uid", uUserUID)
            jsonObjSelectedUser.put("levelNo", uLevelNo)
            val filterArray = JSONObject()
            filterArray.put("componentName", "investOnline")
            // The uid is sent both as investorUid and inside selectedUser, which is appended as
            // raw JSON text.
            url = "https://" + mSession!!.getUserBrokerDomain() +
                    mSession!!.hostingPath + Config.GET_CAN_LIST +
                    "&investorUid=" + uUserUID +
                    "&selectedUser=" + jsonObjSelectedUser.toString()
            // Decoding turns any percent-escapes in the assembled URL back into plain characters
            // before the URL is sent.
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).visibility = View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).visibility = View.GONE
        }
        // Both the success and the error path stop the shimmer that was started at the top of this
        // method.
        val request = object : StringRequest(Method.GET, url,
                Response.Listener<String> { response ->
                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile)
                            .stopShimmerAnimation()
                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).visibility =
                        View.GONE
                    mRequestCount = 0
                    // Collects the rows of this reply; it is filled only when status is 0 and
                    // result.data is an array.
                    val listProfileOrder = java.util.ArrayList<JSONObject>()
                    try {
                        val mJsonObject = JSONObject(response)
                        // Only status 0 with a result object fills the list; status -1 shows
                        // the server message.
                        if (mJsonObject.optInt("status") == 0) {
                            val mJsonResult = mJsonObject.optJSONObject("result")
                            if (mJsonResult != null){
                                val listArray = mJsonResult.optJSONArray("data")
                                if (listArray != null) {
                                    for (i in 0 until listArray.length()) {
                                        listProfileOrder.add(listArray.getJSONObject(i))
                                    }
                                }
                            }
                        } else if (mJsonObject.optInt("status") == -1) {
                            UtilityKotlin.onSnackFailure(
                                findViewById(R.id.rv_on_board_mfu_profile), mJsonObject.optString(
                                    "message"
                                ), this@ChooseOnBoardMfuProfileActivity)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // The finally block runs even when parsing throws. An unparsable reply or
                        // one with a non-zero status therefore ends with the empty view showing
                        // and the adapter unchanged.
                        if (listProfileOrder.size > 0) {
                            findViewById<View>(R.id.no_inv_profile_mfu).visibility = View.GONE
                            // These rows reach the adapter tagged "client" with the search flag
                            // false, whereas the broker list uses "broker".
                            mInvestProfileAdapter.updateList(listProfileOrder,"client",false)
                        } else {
                            findViewById<View>(R.id.no_inv_profile_mfu).visibility = View.VISIBLE
                        }
                    }
                }, Response.ErrorListener { error ->
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile)
                    .stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).visibility =
                View.GONE
            // An error reply with a body is decoded as UTF-8 and read as JSON, and its "error"
            // field is shown in a snackbar. A body that is not JSON is only logged.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val s = String(error.networkResponse.data, Charsets.UTF_8)
                val volley_error = VolleyError(s)
                try {
                    val response = JSONObject(volley_error.message.toString())
                    UtilityKotlin.onSnackFailure(
                        findViewById(R.id.rv_on_board_mfu_profile),
                        response.optString("error"),
                        this@ChooseOnBoardMfuProfileActivity
                    )
                } catch (e: JSONException) {
                    // returned data is not JSONObject?
                    e.printStackTrace()
                }

            } else {
                // Without a body, only a lost connection gets a message; other failures, such as
                // timeouts, just stop the shimmer.
                if (error is NoConnectionError) {

                    UtilityKotlin.onSnackFailure(
                        findViewById(R.id.rv_on_board_mfu_profile),
                        resources.getString(R.string.no_internet),
                        this@ChooseOnBoardMfuProfileActivity
                    )
                }
            }
        }) {
            // Every request carries the session as the cookies connect.sid and c_ux, built from
            // the stored server token and token id, plus a fixed User-Agent.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession!!.getServerToken() + "; c_ux=" + mSession!!.getServerTokenID()
                return params
            }
        }

        // The policy reports a 50000 ms timeout and a retry count of 50000. retry() throws on every
        // failure, after showing the session-expired dialog on a 401, which ends the request.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse != null && error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@ChooseOnBoardMfuProfileActivity,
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
        AppApplication.requestQueue(this).add(request)
    }

    /**
     * Fetches one 20-row page of completed broker profiles, filtered by the search text and sorted
     * by name ascending. mEnableSearch is passed through to the adapter and is true only for loads
     * started by typing.
     */
    private fun callBseBrokerProfileApi(
        mSearchTopScheme: String,
        currentPageNo: Int,
        mEnableSearch: Boolean
    ) {
        mCurrentPageNo = currentPageNo
        // Pages after the first show the small loader below the list and keep the rows visible.
        // Page 1 shows the shimmer instead.
        if (currentPageNo > 1) {
            findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.VISIBLE
            findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToShow()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile)
                .stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).visibility =
                View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
            findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile)
                .startShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).visibility =
                View.VISIBLE
        }
        val jsonAry = JSONObject()
        // The search text is wrapped as [{"searchFor": text}] and appended to the URL encoded;
        // an empty string lists all completed profiles.
        jsonAry.put("searchFor", mSearchTopScheme)
        val jsonArySearch = JSONArray()
        jsonArySearch.put(jsonAry)
        // For page 3 the URL ends with pageSize=20&currentPage=3, so the server returns rows 41 to
        // 60 of the sorted result.
        val url = "https://" +
                this.mSession?.getUserBrokerDomain() +
                this.mSession!!.getHostingPath() + Config.GET_MFU_BROKER_PROFILE_API + "filters=" + java.net.URLEncoder.encode(jsonArySearch.toString(), "UTF-8") +
                "&status=complete&pageSize=20&currentPage=" + currentPageNo +
                "&orderBy=name&orderByDesc=false"
        val request = object : StringRequest(Method.GET, url,
            Response.Listener<String> { response ->
                if (mSearchTopScheme != this@ChooseOnBoardMfuProfileActivity.mSearchTopScheme) return@Listener   // a reply to an earlier search
                // Cleared here so the scroll listener can ask for the next page.
                loading = false
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile)
                    .stopShimmerAnimation()
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
                findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
                try {
                    val mJsonObject = JSONObject(response)
                    val previousTotalOfRows = totalItemOfRows
                    if (mJsonObject.optInt("status") == 0) {
                        val mJsonResult = mJsonObject.optJSONObject("result")
                        if (mJsonResult != null) {
                            // totalNoRows is stored before setProfileData runs, because
                            // setProfileData reads it to decide whether to show the empty view.
                            totalItemOfRows = mJsonResult.optInt("totalNoRows")
                            setProfileData(mJsonResult, mEnableSearch)
                        }
                    } else {
                        // A non-zero status shows the empty view and the server's message, and
                        // steps the page back so scrolling can ask for the failed page again. If
                        // page 3 fails, mCurrentPageNo returns to 2; with 40 rows loaded, 40/20 is
                        // 2, so page 3 is requested again.
                        findViewById<View>(R.id.no_inv_profile_mfu).visibility = View.VISIBLE
                        loading = false
                        if (currentPageNo > 1) mCurrentPageNo = currentPageNo - 1
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile)
                            .stopShimmerAnimation()
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).visibility =
                            View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
                        findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
                        UtilityKotlin.onSnackFailure(
                            findViewById(R.id.rv_top_mfu_profile), mJsonObject.optString("message"),
                            this@ChooseOnBoardMfuProfileActivity
                        )
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A reply that is not valid JSON only shows the empty view; the page number is
                    // not stepped back.
                    findViewById<View>(R.id.no_inv_profile_mfu).visibility = View.VISIBLE
                }
            }, Response.ErrorListener { error ->
            loading = false
            // Steps the page back the same way as for a non-zero status, so the next scroll to the
            // end retries the failed page.
            if (currentPageNo > 1) mCurrentPageNo = currentPageNo - 1
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile)
                .stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_on_board_mfu_profile).visibility =
                View.GONE
            findViewById<ConstraintLayout>(R.id.cl_loading_nfo).visibility = View.GONE
            findViewById<AVLoadingIndicatorView>(R.id.load_nfo).smoothToHide()
            // Handles an error body the same way as callMfuProfileList, but anchors the snackbar
            // on rv_top_mfu_profile.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val s =
                    String(error.networkResponse.data, Charsets.UTF_8)
                val volleyError = VolleyError(s)
                try {
                    val response = JSONObject(volleyError.message.toString())
                    UtilityKotlin.onSnackFailure(
                        findViewById(R.id.rv_top_mfu_profile), response.optString(
                            "error"
                        ), this@ChooseOnBoardMfuProfileActivity
                    )
                } catch (e: JSONException) {
                    // returned data is not JSONObject?
                    e.printStackTrace()
                }
            } else {
                if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(
                        findViewById(R.id.rv_top_mfu_profile), getString(R.string.no_internet),
                        this@ChooseOnBoardMfuProfileActivity
                    )
                }
            }
        }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] =
                    "connect.sid=" + mSession!!.getServerToken() + "; c_ux=" + mSession!!.getServerTokenID()
                return params
            }
        }
        // Uses the same policy as the list request: retry() always throws, so Volley delivers the
        // first failure to the error listener above, and a 401 also shows the session-expired
        // dialog.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse != null && error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@ChooseOnBoardMfuProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }
        AppApplication.requestQueue(this).add(request)
    }

    /**
     * Replaces mProfileList with the rows of one reply and hands the list to the adapter. A reply
     * without a data array changes neither the adapter nor the empty view.
     */
    private fun setProfileData(mJsonResult: JSONObject, mEnableSearch: Boolean) {
        val mProfile = mJsonResult.optJSONArray("data")
        if (mProfileList.isNotEmpty()) {
            mProfileList.clear()
        }
        if (mProfile != null) {
            for (i in 0 until mProfile.length()) {
                mProfileList.add(
                    mProfile.getJSONObject(i)
                )
            }
            // Both branches give the adapter the same list; only the empty view differs, and it is
            // visible when the server reports 0 rows.
            if (totalItemOfRows > 0) {
                mInvestProfileAdapter.updateList(mProfileList, "broker", mEnableSearch)
                findViewById<View>(R.id.no_inv_profile_mfu).visibility = View.GONE
            } else {
                mInvestProfileAdapter.updateList(mProfileList, "broker", mEnableSearch)
                findViewById<View>(R.id.no_inv_profile_mfu).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hands the session and the picked row to AppApplication.pickClient, then opens
     * OnBoardMfuTransaction with the row as JSON text under "dataBse" and profileSelected set to
     * true.
     */
    override fun onItemClick(mPosition: Int, mJsonData: JSONObject?) {
        AppApplication.pickClient(mSession, mJsonData)
        // A null row is stored as the text "null", because Kotlin's toString on a null reference
        // returns that.
        mBundle.putString("dataBse", mJsonData.toString())
        mBundle.putBoolean("profileSelected", true)
        startActivity(Intent(this,OnBoardMfuTransaction::class.java).putExtras(mBundle))
    }

}
