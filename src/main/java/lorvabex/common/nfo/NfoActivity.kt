/*
 * Shows a paged list of new scheme offers fetched from the broker server and opens a
 * profile-choice screen when one is tapped. onCreate requests page 1 and wires a RecyclerView
 * whose scroll listener asks callNfoApi for the next page once the user reaches the end of a full
 * page. callNfoApi builds the URL from AppSession, sends a Volley GET and, on success, appends the
 * returned items to mNfoList and hands the whole list to the adapter. The loading flag and
 * mCurrentPageNo are shared by the scroll listener and the response callbacks, which decide
 * whether another page may be requested. Each successful response is also written to a local
 * database through insertApiData.
 */
package lorvabex.common.nfo

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
import lorvabex.activity.DomainActivity
import lorvabex.activity.LoginActivity
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.nfo.adapter.NfoSchemeAdapter
import lorvabex.common.nfo.profile.ChooseNfoBseProfileActivity
import lorvabex.common.nfo.profile.ChooseNfoMfuProfileActivity
import lorvabex.common.nfo.profile.ChooseNfoNseProfileActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import kotlinx.android.synthetic.main.activity_nfo.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NfoActivity : AppCompatActivity(), OnNfoItemClickListener {


    /**
     * Local database for response logging, opened in onCreate; insertApiData dereferences it with
     * !!, so it must be set before any response arrives.
     */
    private var db: ApiDataBase? = null


    /**
     * Stores the URL, request label, raw response, timestamp and endpoint as one row tagged "Top
     * Scheme"; the insert runs on the disk executor so the main thread is not blocked.
     */
    private fun insertApiData(url: String?, req: String?, res: String?, dateTime: String?, endPoint: String?) {
        val api = ApiDataModel(url, req, res, "Top Scheme", dateTime, endPoint)
        AppExecutors.getInstance().diskIO().execute { db!!.apiDao().insertApiData(api) }
    }

    var mSession: AppSession? = null
    private lateinit var mNfoAdapter: NfoSchemeAdapter
    var mRequestCount: Int = 0
    private var mCurrentPageNo: Int = 1
    /**
     * Grows across pages and is never cleared, so the adapter always receives every item loaded so
     * far, not just the latest page.
     */
    private var mNfoList: ArrayList<JSONObject> = ArrayList()
    /**
     * True while a next-page request is in flight; both Volley listeners reset it to false.
     */
    private var loading: Boolean = false
    /**
     * These three hold the layout manager's counts from the latest downward scroll and are read
     * only inside the scroll listener.
     */
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    /**
     * Created lazily on the first request and reused for all later pages.
     */
    private var mRequestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfo)

        db = ApiDataBase.getInstance(applicationContext)

        mSession = AppSession.getInstance(this)
        // The request is asynchronous and Volley delivers its result on the main thread after
        // onCreate returns, so mNfoAdapter is already set when the response listener uses it.
        callNfoApi(mCurrentPageNo)
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        setNfoAdapter(manager)
        setRecyclerViewScrollListener(manager)
        iv_back_nfo_bse.setOnClickListener { onBackPressed() }
    }

    private fun setNfoAdapter(mLayoutManager: LinearLayoutManager) {
        rv_nfo.layoutManager = mLayoutManager
        mNfoAdapter = NfoSchemeAdapter(rv_nfo.context, this)
        rv_nfo.adapter = mNfoAdapter
    }

    private fun setRecyclerViewScrollListener(mLayoutManager: LinearLayoutManager) {
        rv_nfo.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward scrolls and layout passes with dy of zero are ignored, so only scrolling
                // toward the end can trigger a page load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()
                    if (!loading) {
                        // Fires once the last child on screen reaches the last item the adapter
                        // holds.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // A page is full only when the item count divides into exactly
                            // mCurrentPageNo pages of 20. Example: after page 1 returns 20 items,
                            // 20 / 20 = 1 equals page 1, so page 2 is requested; if page 2 adds
                            // only 15, 35 / 20 = 1 no longer equals 2 and paging stops.
                            if (mCurrentPageNo == (totalItemCount.toDouble() / 20).toInt()) {
                                // Set before the call so that further scroll events are ignored
                                // until the response listener clears the flag. The error listener
                                // clears it too and steps the counter back, so a failed page is
                                // requested again on a later scroll.
                                loading = true
                                mCurrentPageNo += 1
                                callNfoApi(mCurrentPageNo)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Without a login only the login dialog is shown. With one, the scheme id, name and full JSON
     * are passed to the profile screen chosen by the exchange setting.
     */
    override fun onNfoItemClick(mNfo: JSONObject) {
        val bundle = Bundle()
        if (mSession!!.hasLoging) {
            bundle.putString("schemeId", mNfo.optString("schemeId"))
            bundle.putString("SchemeName", mNfo.optString("schemeName"))
            bundle.putString("dataNfoScheme", mNfo.toString())

            // Values "1", "2" and "3" pick the NSE, BSE and MFU profile screens; any other value
            // starts nothing.
            when (mSession!!.exchangeNseBseMfu) {
                "1" -> {
                    val intent = Intent(this, ChooseNfoNseProfileActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                "2" -> {
                    val intent = Intent(this, ChooseNfoBseProfileActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                "3" -> {
                    val intent = Intent(this, ChooseNfoMfuProfileActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
        } else {
            showLoginDialog(this)
        }
    }

    /**
     * Reuses a generic dialog layout and fills in its title, message, buttons and image from
     * resources.
     */
    fun showLoginDialog(context: Context) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_factsheet_pdf, null)
        builder.setView(dialogView)
        val alertDialog: AlertDialog = builder.create()

        val tvTitle = dialogView.findViewById<TextView>(R.id.textView26)
        tvTitle.text = getString(R.string.alert)
        val tvCancel = dialogView.findViewById<TextView>(R.id.textView31)
        tvCancel.text = getString(R.string.txt_cancel)
        val tvLogin = dialogView.findViewById<TextView>(R.id.textView36)
        tvLogin.text = getString(R.string.login)
        val tvMessage = dialogView.findViewById<TextView>(R.id.textView30)
        tvMessage.text = getString(R.string.login_dailog_msg)
        val img = dialogView.findViewById<ImageView>(R.id.imageView15)
        img.setImageResource(R.mipmap.logout)
        tvTitle.isSelected = true

        // The window background is made transparent so only the inflated layout's own background
        // shows.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvCancel.setOnClickListener { alertDialog.dismiss() }
        tvLogin.setOnClickListener {
            // When the app name does not match the compared value the domain screen opens first;
            // otherwise the login screen opens directly.
            if (!getString(R.string.app_name).equals("Mint", ignoreCase = true)) {
                val intent = Intent(this@NfoActivity, DomainActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this@NfoActivity, LoginActivity::class.java)
                startActivity(intent)

            }

            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Sets mCurrentPageNo to the requested page so the scroll check and the error rollback both
     * work from it.
     */
    private fun callNfoApi(page: Int) {
        mCurrentPageNo = page
        // Later pages show the small bottom loader; page 1 shows the full shimmer placeholder
        // instead.
        if (page > 1) {
            cl_loading_nfo.visibility = View.VISIBLE
            load_nfo.smoothToShow()
            shimmer_view_container_nfo.stopShimmerAnimation()
            shimmer_view_container_nfo.visibility = View.GONE
        } else {
            cl_loading_nfo.visibility = View.GONE
            load_nfo.smoothToHide()
            shimmer_view_container_nfo.startShimmerAnimation()
            shimmer_view_container_nfo.visibility = View.VISIBLE
        }
        var url = ""
        // With no broker domain saved, the host is built from "demo" plus the hosting path.
        // Logged-out users get the open list endpoint, logged-in users the regular list endpoint.
        if (TextUtils.isEmpty(mSession!!.userBrokerDomain)) {
            url = if (!mSession!!.hasLoging) {
                "https://demo" + mSession!!.hostingPath + Config.GET_NFO_SCHEME_OPEN_LIST_API + "?filters=[]&orderBy=schemeGroupName&orderByDesc=false&pageSize=20&componentForLoader=%7B%22componentName%22:%22newInvestmentTable%22%7D&currentPage=" + page
            } else {
                "https://demo" + mSession!!.hostingPath + Config.GET_NFO_SCHEME_LIST_API + "?filters=[]&orderBy=schemeGroupName&orderByDesc=false&pageSize=20&componentForLoader=%7B%22componentName%22:%22newInvestmentTable%22%7D&currentPage=" + page
            }

        } else {
            url = if (!mSession!!.hasLoging) {
                "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_NFO_SCHEME_OPEN_LIST_API + "?filters=[]&orderBy=schemeGroupName&orderByDesc=false&pageSize=20&componentForLoader=%7B%22componentName%22:%22newInvestmentTable%22%7D&currentPage=" + page
            } else {
                "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_NFO_SCHEME_LIST_API + "?filters=[]&orderBy=schemeGroupName&orderByDesc=false&pageSize=20&componentForLoader=%7B%22componentName%22:%22newInvestmentTable%22%7D&currentPage=" + page
            }

        }

        // pageSize=20 in the query must match the divisor of 20 in the scroll listener, or the
        // full-page check would never match.
        val request: StringRequest = object : StringRequest(Request.Method.GET, url,
            Response.Listener { response: String ->
                loading = false
                shimmer_view_container_nfo.stopShimmerAnimation()
                shimmer_view_container_nfo.visibility = View.GONE
                cl_loading_nfo.visibility = View.GONE
                load_nfo.smoothToHide()
                try {
                    val responseObject = JSONObject(response)

                    insertApiData(
                        url,
                        "GET REQUEST URL",
                        responseObject.toString(),
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_NFO_SCHEME_LIST_API
                    )

                    // A status of 0 is treated as success; any other status shows the server
                    // message in a snackbar and the empty-state text.
                    if (responseObject.optInt("status") == 0) {
                        var mNfoDataArr: JSONArray? = null

                        // A missing result object or data array adds nothing, so the empty text
                        // appears only if no earlier page loaded any items.
                        val mNfoDataObject: JSONObject? = responseObject.optJSONObject("result");
                        if (mNfoDataObject != null) {
                            mNfoDataArr = mNfoDataObject.optJSONArray("data")
                        }
                        if (mNfoDataArr != null) {
                            val jsonLength = mNfoDataArr.length()
                            for (i in 0 until jsonLength) {
                                val jsonObject = mNfoDataArr.getJSONObject(i)
                                mNfoList.add(jsonObject)
                            }
                        }
                        if (mNfoList.size > 0) {
                            // The adapter gets the whole accumulated list each time, which is how
                            // new pages appear below the old ones.
                            mNfoAdapter.setAdapter(mNfoList)
                            tv_no_nfo.visibility = View.GONE

                        } else {
                            tv_no_nfo.visibility = View.VISIBLE

                        }
                    } else {
                        tv_no_nfo.visibility = View.VISIBLE

                        UtilityKotlin.onSnackFailure(
                            rv_nfo,
                            responseObject.optString("message"),
                            this@NfoActivity
                        )

                    }
                } catch (e: JSONException) {
                    // A malformed body is only logged; the loaders are already hidden, but the
                    // list and empty text stay as they were.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { e: VolleyError ->
                loading = false
                // Stepping the counter back lets the same page be requested again, because the
                // full-page check compares against the last page that actually loaded.
                if (page > 1) mCurrentPageNo = page - 1
                shimmer_view_container_nfo.stopShimmerAnimation()
                shimmer_view_container_nfo.visibility = View.GONE
                cl_loading_nfo.visibility = View.GONE
                load_nfo.smoothToHide()
                // When the server sent a body, it is parsed as JSON and its "error" field is
                // shown. A missing connection shows the no-internet message. Any other failure
                // only hides the loaders.
                if (e.networkResponse != null && e.networkResponse.data != null) {
                    tv_no_nfo.visibility = View.VISIBLE

                    val error = VolleyError(String(e.networkResponse.data))
                    try {
                        val responseObject = JSONObject(error.message)

                        UtilityKotlin.onSnackFailure(
                            rv_nfo,
                            responseObject.optString("error"),
                            this@NfoActivity
                        )
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }
                } else if (e is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(
                        rv_nfo,
                        resources.getString(R.string.no_internet),
                        this@NfoActivity
                    )
                }
            }) {
            // Each request carries the session id and user id from AppSession as cookies, read
            // fresh at send time.
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession!!.serverToken +
                        "; c_ux=" + mSession!!.serverTokenID
                return params
            }
        }
        // Volley calls retry() when a request fails. This policy always throws, so a failed
        // request is not retried. A 401 response opens the session-expired dialog.
        request.retryPolicy = object : RetryPolicy {
            // Volley reads this as a timeout in milliseconds, so each attempt may wait 50 seconds.
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A timeout has no networkResponse, so the status is read only when one exists.
                if (error.networkResponse?.statusCode == 401) {
                    (this@NfoActivity.application as AppApplication).showCommonDailog(
                        this@NfoActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }
        // Every call shares the activity's single request queue, which is stopped at destroy.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this)
        // Non-null here because the line above always assigns it when it is empty.
        val requestQueue: RequestQueue = mRequestQueue!!
        requestQueue.add(request)
    }

    /**
     * Stopping the queue halts its dispatcher threads, so no more queued requests are sent once
     * the activity is gone.
     */
    override fun onDestroy() {
        mRequestQueue?.stop()
        super.onDestroy()
    }
}
