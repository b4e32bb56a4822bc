/*
 * Shows a list of investor profiles to pick from before starting onboarding, a transaction or a
 * mandate form. onCreate wires the views, sets up the adapter, then picks one of two loaders: a
 * broker who did not come from the client path gets a server-paged, searchable list from
 * callBseBrokerProfileApi, and everyone else gets a single fetch from callBseAppUccApi. Replies
 * are logged to the local ApiDataBase through insertApiData and pushed into
 * ChooseOnBoardBseProfileAdapter, whose click callbacks hand the chosen JSON row to the next
 * activity. Shared state ties the steps together: paging fields, the in-flight flag, the current
 * query and a request counter that every request's header builder reads.
 */
package lorvabex.common.onboarding.profile

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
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
import lorvabex.common.onboarding.IncompleteProfileActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.transaction.OnBoardNewBseTransactionActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlinx.android.synthetic.main.activity_choose_on_board_bse_profile.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChooseOnBoardBseProfileActivity : AppCompatActivity(), ChooseOnBoardBseProfileAdapter.OnItemClickListener {

    /**
     * Set to this activity in onCreate.
     */
    private var mContext: Context? = null
    /**
     * One Bundle kept for the life of the activity; onItemClick writes into it on every click, so
     * its keys are overwritten rather than added.
     */
    private lateinit var mBundle: Bundle
    var mSession: AppSession? = null
    private lateinit var mInvestProfileAdapter: ChooseOnBoardBseProfileAdapter
    /**
     * Shared by the header builders of all three requests; the count decides when the
     * session-expired dialog replaces the cookie.
     */
    var mRequestCount = 0
    /**
     * Assigned in onCreate before any request is queued, so insertApiData can dereference it when
     * a reply arrives.
     */
    private var db: ApiDataBase? = null
    /**
     * visibleItemCount, totalItemCount and pastVisiblesItems are scratch values refreshed on each
     * downward scroll.
     */
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisiblesItems = 0
    /**
     * True while a next-page request is in flight, so further scroll events do not queue the same
     * page again; every reply and error of callBseBrokerProfileApi sets it back to false.
     */
    private var loading = false
    /**
     * One-based page index sent as currentPage; error paths step it back so the failed page is
     * asked for again.
     */
    private var mCurrentPageNo = 1
    /**
     * Total row count reported by the server; setProfileData uses it to choose between the list
     * and the empty-state view.
     */
    private var mTotalNoRows = 0
    /**
     * Holds only the rows of the latest broker page, because setProfileData clears it before
     * filling it.
     */
    private var mProfileList: ArrayList<JSONObject> = ArrayList()
    /**
     * Current search text; an empty string is still sent as the searchFor filter.
     */
    private var mSearchTopScheme = ""
    /**
     * Created with the activity as context when the object is constructed; the same instance is
     * attached to the RecyclerView and read by the scroll listener.
     */
    val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)


    /**
     * Builds a log record tagged "Investment Profile" and inserts it on the disk-IO executor, so
     * the UI thread never waits on the database.
     */
    private fun insertApiData(url: String, req: String, res: String, time: String, type: String) {
        val apiDataModel = ApiDataModel(url, req, res, "Investment Profile", time, type)
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(apiDataModel)
        }
    }

    /**
     * Order matters here: setNfoProfileAdapter must run before either loader, because the reply
     * handlers call the lateinit mInvestProfileAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_on_board_bse_profile)
        db = ApiDataBase.getInstance(applicationContext)

        mContext = this@ChooseOnBoardBseProfileActivity
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()

        if (intent != null) {
            if (intent.hasExtra("route")) {
                // On the "mp" route, the add and create labels both open OnBoardingActivity and
                // pass the route on. "Do it later" just backs out.
                if (intent.getStringExtra("route") == "mp") {
                    tv_add_profile.visibility = View.VISIBLE
                    tv_create_profile.text = getString(R.string.txt_create_profile)
                    tv_add_profile.setOnClickListener {
                        val intent = Intent(this@ChooseOnBoardBseProfileActivity, OnBoardingActivity::class.java)
                        intent.putExtra("route", "mp")
                        startActivity(intent)
                    }
                    tv_create_profile.setOnClickListener {
                        val intent = Intent(this@ChooseOnBoardBseProfileActivity, OnBoardingActivity::class.java)
                        intent.putExtra("route", "mp")
                        startActivity(intent)
                    }
                    tv_do_it_later.setOnClickListener {
                        onBackPressed()
                    }
                } else {
                    tv_add_profile.visibility = View.GONE
                }
            }
        }

        iv_back_inv_profile_bse.setOnClickListener {
            onBackPressed()
        }

        setNfoProfileAdapter()

        // Brokers get paging and search unless the app-wide path says they arrived from the client
        // side; that case falls to the single-investor fetch.
        if (mSession?.loginType == "broker" && !AppApplication.COMING_FROM_PATH.equals("client", ignoreCase = true)) {
            setRecyclerViewScrollListener(mLayoutManager)

            iv_search_bse_profile.visibility = View.VISIBLE
            callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, false)
        }else{
            iv_search_bse_profile.visibility = View.GONE
            callBseAppUccApi()
        }

        // Each tap flips the search field and the toolbar title to opposite states, then registers
        // the search listeners again. The setters replace the earlier listeners, so they do not
        // stack up.
        iv_search_bse_profile.setOnClickListener {
            sv_top_scheme.visibility = if (sv_top_scheme.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            tv_toolbar_invest_profile_fact_bse.visibility = if (tv_toolbar_invest_profile_fact_bse.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            searchTopScheme()
        }

    }


    /**
     * Fetches the profiles of one investor in one request with no paging. The ids come from the
     * client picked in AppApplication when a broker is logged in, and from the session otherwise.
     */
    private fun callBseAppUccApi() {
        shimmer_view_container_on_board_bse_profile.startShimmerAnimation()
        shimmer_view_container_on_board_bse_profile.visibility = View.VISIBLE

        var userId = ""
        var levelNo = ""
        var appId = ""
        val jsonObjectSelectedUser = JSONObject()

        if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
            userId = AppApplication.mJsonObjectClient.optString("uid")
            levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            appId = AppApplication.mJsonObjectClient.optString("appid")
        } else {
            userId = mSession!!.uid
            levelNo = mSession!!.levelNo
            appId = mSession!!.appId
        }

        jsonObjectSelectedUser.put("uid", userId)
        jsonObjectSelectedUser.put("levelNo", levelNo)

        // The selectedUser JSON text is appended to the query as it is, with no URL encoding.
        val url = ("https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.BSE_GET_UCC_BY_APP_ID_API
                + "?type=1" + "&appid=" + appId
                + "&investorUid=" + userId
                + "&selectedUser=" + jsonObjectSelectedUser.toString() + ""
                )

        val postReq: StringRequest = object : StringRequest(Method.GET, url, Response.Listener { response ->
            var mProfileList: MutableList<JSONObject> = ArrayList()
            shimmer_view_container_on_board_bse_profile.stopShimmerAnimation()
            shimmer_view_container_on_board_bse_profile.visibility = View.GONE

            try {
                val obj = JSONObject(response)
                if (url != null) insertApiData(url, "GET REQUEST API CONTAINS REQ IN URL", obj.toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.BSE_GET_UCC_BY_APP_ID_API)
                val jsonArray = obj.optJSONArray("result")

                // Status 0 gives the rows directly in the "result" array. Status -1 shows the
                // empty state plus the server's message. Any other status, or a JSON parse
                // failure, leaves the list empty, and the finally block then shows the empty
                // state.
                if (obj.optInt("status") == 0) {
                    for (i in 0 until jsonArray.length()) {
                        mProfileList.add(jsonArray.getJSONObject(i))
                    }
                } else if (obj.optInt("status") == -1) {
                    no_inv_profile.visibility = View.VISIBLE
                    tv_add_profile.visibility = View.GONE
                    UtilityKotlin.onSnackFailure(rv_on_board_bse_profile, obj.optString("message"), this@ChooseOnBoardBseProfileActivity)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } finally {
                // Runs for every parsed or failed reply: a non-empty list replaces the adapter
                // contents in "client" mode and hides the empty-state view.
                if (mProfileList.size > 0) {
                    mInvestProfileAdapter.updateList(mProfileList, "client", false)
                    no_inv_profile.visibility = View.GONE
                    if (intent.getStringExtra("route") == "mp") {
                        tv_add_profile.visibility = View.VISIBLE
                    }
                    tv_create_profile.text = getString(R.string.txt_create_profile)
                } else {
                    no_inv_profile.visibility = View.VISIBLE
                    tv_add_profile.visibility = View.GONE
                }
            }
        }, Response.ErrorListener { error ->
            shimmer_view_container_on_board_bse_profile.stopShimmerAnimation()
            shimmer_view_container_on_board_bse_profile.visibility = View.GONE

            // A reply body is expected to be JSON whose "error" field is shown. Without a body,
            // the no-internet text is shown.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val vallyError = VolleyError(String(error.networkResponse.data))
                try {
                    val jsonobject = JSONObject(vallyError.message)
                    Toast.makeText(this@ChooseOnBoardBseProfileActivity, jsonobject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(this@ChooseOnBoardBseProfileActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this@ChooseOnBoardBseProfileActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {
            // Every header build counts as one request. Past 30 requests the session-expired
            // dialog is shown and the cookie is left out. A success in callBseProfileApi or any
            // reply in callBseBrokerProfileApi sets the count back to 0.
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                mRequestCount += 1
                if (mRequestCount > 30) {
                    (application as AppApplication).showCommonDailog(this@ChooseOnBoardBseProfileActivity, this@ChooseOnBoardBseProfileActivity.getString(R.string.txt_session_expired), this@ChooseOnBoardBseProfileActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                } else {
                    val token = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                    headers["cookie"] = token
                }
                return headers
            }
        }

        // Each attempt may take 50 seconds. Because retry rethrows the error, Volley stops after
        // the first failure and calls the ErrorListener.
        postReq.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        })

        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this@ChooseOnBoardBseProfileActivity)
        requestQueue.add(postReq)
    }

    /**
     * Fetches the investor's UCC list, which is read from result.data instead of a top-level
     * array. Unlike callBseAppUccApi, a success here resets mRequestCount.
     */
    private fun callBseProfileApi() {
        shimmer_view_container_on_board_bse_profile.startShimmerAnimation()
        shimmer_view_container_on_board_bse_profile.visibility = View.VISIBLE

        var url = ""
        try {
            val componentData = JSONObject()
            val selectedUser = JSONObject()
            val uid: String
            val levelNo: String
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            selectedUser.put("uid", uid)
            selectedUser.put("levelNo", levelNo)
            componentData.put("componentName", "investOnline")

            url = ("https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_UCC_LIST
                    + "&investorUid=" + uid
                    + "&selectedUser=" + selectedUser.toString()
            )

            // Decodes the whole assembled URL, so any percent-escapes already in the domain, path
            // or config part are turned back into plain characters before the request is built.
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            shimmer_view_container_on_board_bse_profile.stopShimmerAnimation()
            shimmer_view_container_on_board_bse_profile.visibility = View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
            shimmer_view_container_on_board_bse_profile.stopShimmerAnimation()
            shimmer_view_container_on_board_bse_profile.visibility = View.GONE
        }

        val postReq: StringRequest = object : StringRequest(Method.GET, url, Response.Listener { response ->
            shimmer_view_container_on_board_bse_profile.stopShimmerAnimation()
            shimmer_view_container_on_board_bse_profile.visibility = View.GONE
            mRequestCount = 0
            var mProfileList: MutableList<JSONObject> = ArrayList()

            try {
                val obj = JSONObject(response)
                // A missing result or data object falls back to an empty JSONArray, so the loop
                // runs zero times and the finally block shows the empty state.
                if (obj.optInt("status") == 0) {
                    val jsonArray = obj.optJSONObject("result")?.optJSONArray("data") ?: JSONArray()
                    for (i in 0 until jsonArray.length()) {
                        mProfileList.add(jsonArray.getJSONObject(i))
                    }
                } else if (obj.optInt("status") == -1) {
                    no_inv_profile.visibility = View.VISIBLE
                    tv_add_profile.visibility = View.GONE
                    UtilityKotlin.onSnackFailure(rv_on_board_bse_profile, obj.optString("message"), this@ChooseOnBoardBseProfileActivity)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (mProfileList.size > 0) {
                    mInvestProfileAdapter.updateList(mProfileList, "client", false)
                    no_inv_profile.visibility = View.GONE
                    // == (not equals on the platform String) is null-safe, so a missing "route" extra means
                    // no add button; it appears only on the "mp" route.
                    if (intent.getStringExtra("route") == "mp") {
                        tv_add_profile.visibility = View.VISIBLE
                    }
                    tv_create_profile.text = getString(R.string.txt_create_profile)
                } else {
                    no_inv_profile.visibility = View.VISIBLE
                    tv_add_profile.visibility = View.GONE
                }
            }
        }, Response.ErrorListener { error ->
            shimmer_view_container_on_board_bse_profile.stopShimmerAnimation()
            shimmer_view_container_on_board_bse_profile.visibility = View.GONE

            if (error.networkResponse != null && error.networkResponse.data != null) {
                val vallyError = VolleyError(String(error.networkResponse.data))
                try {
                    val jsonobject = JSONObject(vallyError.message.toString())
                    UtilityKotlin.onSnackFailure(rv_on_board_bse_profile, jsonobject.optString("error"), this@ChooseOnBoardBseProfileActivity)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                UtilityKotlin.onSnackFailure(rv_on_board_bse_profile, resources.getString(R.string.no_internet), this@ChooseOnBoardBseProfileActivity)
            } else {
                error.localizedMessage
            }
        }) {

            // Same counter and cookie rule as the request in callBseAppUccApi.
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                mRequestCount += 1
                if (mRequestCount > 30) {
                    (application as AppApplication).showCommonDailog(this@ChooseOnBoardBseProfileActivity, this@ChooseOnBoardBseProfileActivity.getString(R.string.txt_session_expired), this@ChooseOnBoardBseProfileActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                } else {
                    val token = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                    headers["cookie"] = token
                }
                return headers
            }
        }

        postReq.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        })

        val requestQueue = AppApplication.requestQueue(this@ChooseOnBoardBseProfileActivity)
        requestQueue.add(postReq)
    }

    /**
     * Attaches the shared layout manager and an empty adapter. Rows arrive later through
     * updateList.
     */
    private fun setNfoProfileAdapter() {
        rv_on_board_bse_profile.layoutManager = mLayoutManager
        mInvestProfileAdapter = ChooseOnBoardBseProfileAdapter(rv_on_board_bse_profile.context, ArrayList(), this)
        rv_on_board_bse_profile.adapter = mInvestProfileAdapter
    }

    /**
     * Connects the SearchView to the searchable config of this activity and sets the focus and
     * text listeners.
     */
    private fun searchTopScheme() {
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        sv_top_scheme.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // When focus leaves with text still typed, the title stays hidden. When focus leaves with
        // an empty query, the search field closes and the title comes back.
        sv_top_scheme.setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (!v.hasFocus()) {
                if (sv_top_scheme.query.isNotEmpty())
                    tv_toolbar_invest_profile_fact_bse.visibility = View.GONE
                else {
                    tv_toolbar_invest_profile_fact_bse.visibility = View.VISIBLE
                    sv_top_scheme.visibility = View.GONE
                }
            } else {
                tv_toolbar_invest_profile_fact_bse.visibility = View.GONE
            }
        }

        sv_top_scheme.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true consumes the submit, so a search intent is not launched. Results are
            // driven only by text changes.
            override fun onQueryTextSubmit(s: String): Boolean {
                return true
            }

            // Every keystroke restarts at page 1 with the new text and fires a request at once.
            // The guard on mSearchTopScheme in the reply drops answers to texts that have since
            // changed.
            override fun onQueryTextChange(s: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_invest_profile_fact_bse).visibility = View.GONE

                mSearchTopScheme = s.toString()
                mProfileList.clear()
                mCurrentPageNo = 1
                callBseBrokerProfileApi(mSearchTopScheme, mCurrentPageNo, true)
                return true
            }

        })
    }

    /**
     * Triggers the next page only on downward scrolls (dy > 0), when no page request is in flight
     * and the last item is visible.
     */
    private fun setRecyclerViewScrollListener(mLayoutManager: LinearLayoutManager) {
        rv_on_board_bse_profile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()

                    if (!loading) {
                        // The last item is visible when the first visible position plus the
                        // visible child count reaches the item count. For example, 12 + 8 >= 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Pages hold 20 rows; load the next one only once the current page is full
                            if (mCurrentPageNo == (totalItemCount.toDouble() / 20.toDouble()).toInt()) {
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
     * Loads one page of 20 active profiles, ordered by name and filtered by the search text. Page
     * 1 shows the full shimmer. Later pages show only the small loader at the bottom, so rows
     * already on screen stay visible.
     */
    private fun callBseBrokerProfileApi(mSearchScheme: String, page: Int, isSearchingEnable: Boolean) {
        mCurrentPageNo = page
        if (page > 1) {
            cl_loading_nfo.visibility = View.VISIBLE

            load_nfo.smoothToShow()

            shimmer_view_container_top_bse_profile.stopShimmerAnimation()
            shimmer_view_container_top_bse_profile.visibility = View.GONE
        } else {
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()

            shimmer_view_container_top_bse_profile.startShimmerAnimation()
            shimmer_view_container_top_bse_profile.visibility = View.VISIBLE
        }

        val searchObject = JSONObject()
        searchObject.put("searchFor", mSearchScheme)

        val searchArray = JSONArray()
        searchArray.put(searchObject)

        // The filters parameter is the JSON array [{"searchFor": text}], URL-encoded, so spaces
        // and quotes in a query cannot break the query string.
        val url = ("https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_BSE_BROKER_PROFILE_API
                + "filters=" + java.net.URLEncoder.encode(searchArray.toString(), "UTF-8")
                + "&status=active"
                + "&pageSize=20"
                + "&currentPage=" + page
                + "&orderBy=name"
                + "&orderByDesc=false"
                )

        // The reply handler resets mRequestCount first, so even a reply dropped as stale counts
        // toward the reset.
        val postRequest: StringRequest = object : StringRequest(Method.GET, url,
                Response.Listener { response ->
                    mRequestCount = 0
                    if (mSearchScheme != this@ChooseOnBoardBseProfileActivity.mSearchTopScheme) return@Listener   // a reply to an earlier search
                    loading = false
                    shimmer_view_container_top_bse_profile.stopShimmerAnimation()
                    shimmer_view_container_top_bse_profile.visibility = View.GONE
                    cl_loading_nfo.visibility = View.GONE
                    load_nfo.smoothToHide()


                    try {
                        val obj = JSONObject(response)
                        insertApiData(url, "GET REQUEST API CONTAINS REQ IN URL", obj.toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_BSE_BROKER_PROFILE_API)

                        // Status 0 with a result object updates the total and hands the page to
                        // setProfileData. Any other status takes the failure path below.
                        val previousCount = mTotalNoRows
                        if (obj.optInt("status") == 0) {

                            obj.optJSONObject("result")?.let {
                                mTotalNoRows = it.optInt("totalNoRows")
                                setProfileData(it, isSearchingEnable)
                            }
                        } else {
                            // Clears the in-flight flag and steps the page back. For example, a
                            // failed page 3 sets mCurrentPageNo back to 2. With 40 items, the
                            // scroll check sees 40/20 = 2 again and retries page 3.
                            loading = false
                            if (page > 1) mCurrentPageNo = page - 1
                            no_inv_profile.visibility = View.VISIBLE
                            tv_add_profile.visibility = View.GONE
                            shimmer_view_container_top_bse_profile.stopShimmerAnimation()
                            shimmer_view_container_top_bse_profile.visibility = View.GONE
                            cl_loading_nfo.visibility = View.GONE
                            load_nfo.smoothToHide()
                            UtilityKotlin.onSnackFailure(rv_on_board_bse_profile, obj.optString("message"), this@ChooseOnBoardBseProfileActivity)
                        }
                    } catch (e: JSONException) {
                        // A parse failure shows the empty state. The list and the loading flag are
                        // left as they were, because loading was already cleared above.
                        e.printStackTrace()
                        no_inv_profile.visibility = View.VISIBLE
                    }
                }, Response.ErrorListener { error ->
            loading = false
            if (page > 1) mCurrentPageNo = page - 1
            shimmer_view_container_top_bse_profile.stopShimmerAnimation()
            shimmer_view_container_top_bse_profile.visibility = View.GONE
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val vallyError = VolleyError(String(error.networkResponse.data))
                try {
                    val jsonobject = JSONObject(vallyError.message.toString())
                    UtilityKotlin.onSnackFailure(rv_on_board_bse_profile, jsonobject.optString("error"), this@ChooseOnBoardBseProfileActivity)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                UtilityKotlin.onSnackFailure(rv_on_board_bse_profile, resources.getString(R.string.no_internet), this@ChooseOnBoardBseProfileActivity)
            }
        }) {
            // Same counter and cookie rule as the other two requests.
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                mRequestCount += 1
                if (mRequestCount > 30) {
                    (application as AppApplication).showCommonDailog(this@ChooseOnBoardBseProfileActivity, this@ChooseOnBoardBseProfileActivity.getString(R.string.txt_session_expired), this@ChooseOnBoardBseProfileActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                } else {
                    val token = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                    headers["cookie"] = token
                }
                return headers
            }
        }

        // One attempt of up to 50 seconds; the rethrow in retry means there is no second attempt.
        postRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        })

        val requestQueue = AppApplication.requestQueue(this@ChooseOnBoardBseProfileActivity)
        requestQueue.add(postRequest)
    }

    /**
     * Replaces mProfileList with the rows of this reply only, then passes them to the adapter in
     * "broker" mode with the search flag. When "data" is missing, the list is cleared and the
     * views are left unchanged.
     */
    private fun setProfileData(mProfile: JSONObject, isSearchingEnable: Boolean) {

        val jsonArray: JSONArray? = mProfile.optJSONArray("data")
        if (mProfileList.isNotEmpty()) mProfileList.clear()

        if (jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                mProfileList.add(jsonArray.getJSONObject(i))
            }

            // The server's totalNoRows decides the outcome, not the size of this page. A total of
            // 0 shows the empty state even if rows were sent.
            if (mTotalNoRows > 0) {
                mInvestProfileAdapter.updateList(mProfileList, "broker", isSearchingEnable)
                no_inv_profile.visibility = View.GONE
                if (intent.getStringExtra("route") == "mp") {
                    tv_add_profile.visibility = View.VISIBLE
                    tv_create_profile.text = getString(R.string.txt_create_profile)
                }
            } else {
                no_inv_profile.visibility = View.VISIBLE
                tv_add_profile.visibility = View.GONE
            }
        }
    }


    /**
     * Reads the row from the adapter's own list at the tapped position. The cast assumes every
     * entry is a JSONObject. The row goes to AppApplication.pickClient and, as JSON text with the
     * broker domain, to IncompleteProfileActivity.
     */
    override fun onProfileItemClick(position: Int) {
        val mDataMainObject = mInvestProfileAdapter.mDataList[position] as JSONObject
        AppApplication.pickClient(mSession, mDataMainObject)
        val mIntent = Intent(this, IncompleteProfileActivity::class.java)
        mIntent.putExtra("domain_name", mSession?.userBrokerDomain)
        mIntent.putExtra("result", mDataMainObject.toString())
        startActivity(mIntent)
    }

    /**
     * Same row lookup as onProfileItemClick, but it opens BseMandateFormActivity.
     */
    override fun onMandateItemClick(position: Int) {
        val mDataMainObject = mInvestProfileAdapter.mDataList[position] as JSONObject
        AppApplication.pickClient(mSession, mDataMainObject)
        val mIntent = Intent(this, BseMandateFormActivity::class.java)
        mIntent.putExtra("domain_name", mSession?.userBrokerDomain)
        mIntent.putExtra("result", mDataMainObject.toString())
        startActivity(mIntent)
    }

    /**
     * The adapter supplies the row itself. A null row is stored as the text "null" because
     * Kotlin's toString on a nullable value returns that. profileSelected tells
     * OnBoardNewBseTransactionActivity that a profile was chosen.
     */
    override fun onItemClick(position: Int, mJsonData: JSONObject?) {
        AppApplication.pickClient(mSession, mJsonData)
        mBundle.putString("dataBse", mJsonData.toString())
        mBundle.putBoolean("profileSelected", true)
        val mIntent = Intent(this, OnBoardNewBseTransactionActivity::class.java)
        mIntent.putExtras(mBundle)
        startActivity(mIntent)

    }
}
