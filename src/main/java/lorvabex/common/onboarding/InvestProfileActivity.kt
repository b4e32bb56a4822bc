/*
 * Loads an investor's investment profiles from the broker's server and shows them as a vertical
 * list, with a shimmer placeholder while loading. onCreate reads the session, queues a client-info
 * GET request, and then sets up an empty adapter. When that request succeeds, its appid is saved
 * in the session and passed to a second GET request, which fills the adapter or shows an animated
 * empty-state message. Both requests send the same session cookie header and use the same timeout
 * and 401 handling. Taps on list rows open ClientActivity or IncompleteProfileActivity, based on
 * the selected row and its reported status.
 */
package lorvabex.common.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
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
import lorvabex.client.activity.ClientActivity
import lorvabex.common.onboarding.adapter.InvestProfileAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TypeWriter
import lorvabex.utils.UtilityKotlin

import kotlinx.android.synthetic.main.activity_invest_profile.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Both list-click callbacks from InvestProfileAdapter are handled here, and each looks up the
 * tapped row by position in the adapter's own mDataList.
 */
class InvestProfileActivity : AppCompatActivity(), InvestProfileAdapter.OnItemClickListener {
    /**
     * This is set in initializer, and the code later reads it with !!, so initializer must run
     * before any request or click handler.
     */
    var mSession: AppSession? = null
    var mRequestCount = 0
    private var mMainActivity: ClientActivity? = null
    private lateinit var mInvestProfileAdapter: InvestProfileAdapter
    /**
     * The request is queued before setAdapter runs. This works because Volley delivers responses
     * on the main thread only after onCreate returns, so mInvestProfileAdapter is assigned by the
     * time callAppIInApi's listener uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invest_profile)
        initializer()
        callClientInfoApi()
        setAdapter()
    }

    private fun initializer() {
        mMainActivity = ClientActivity()
        mSession = AppSession.getInstance(this)
        tv_toolbar_title.text = "Investment Profiles"
        iv_back_on_board.setOnClickListener { onBackPressed() }
    }

    /**
     * The adapter starts with an empty list and is filled later through updateList when the
     * profile request succeeds.
     */
    private fun setAdapter() {
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_invest_profile.layoutManager = mLayoutManager
        mInvestProfileAdapter = InvestProfileAdapter(this, ArrayList(), this)
        rv_invest_profile.adapter = mInvestProfileAdapter
    }

    /**
     * This is the first of two chained requests. It resolves the investor's appid and hands it to
     * callAppIInApi. The shimmer started here is stopped by this request's failure paths or by the
     * second request.
     */
    private fun callClientInfoApi() {
        shimmer_view_container.startShimmerAnimation()
        shimmer_view_container.visibility = View.VISIBLE
        var mApiUrl = ""
        try {
            val jsonObjectData = JSONObject()
            // For a broker login, the investor uid comes from the client JSON held in
            // AppApplication. For any other login, it comes from the session's own uid.
            val mInvestorUid = if (mSession!!.hasLoging && mSession!!.loginType == "broker"){
                AppApplication.mJsonObjectClient.optString("uid")
            }else{
                mSession!!.uid
            }
            jsonObjectData.put("uid", mInvestorUid);
            // The URL is built from the session's broker domain and hosting path, plus the API
            // path from Config. If building it throws, mApiUrl stays empty and the request is
            // still queued with it.
            mApiUrl =
                "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_CLIENT_INFO_API + "?investorUid=" + mInvestorUid
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val jsonObjReq: StringRequest = object : StringRequest(
            Method.GET, mApiUrl,
            Response.Listener { response ->
                try {
                    val mJsonObj = JSONObject(response)
                    val result = mJsonObj.optJSONObject("result")
                    // A status of 0 means success. Any other status hides the shimmer and shows
                    // the server's message field in a snackbar.
                    if (mJsonObj.optInt("status") == 0) {
                        if (result != null) {
                            // The appid is saved in the session before the next call, so other
                            // screens can read it from AppSession.
                            mSession!!.appId = result.optString("appid")
                            callAppIInApi(result.optString("appid"))
                        }
                    } else {
                        shimmer_view_container.stopShimmerAnimation()
                        shimmer_view_container.visibility = View.GONE
                        val mMessage = mJsonObj.optString("message")
                        UtilityKotlin.onSnackFailure(tv_toolbar_title, mMessage, this@InvestProfileActivity)
                    }
                } catch (e: JSONException) {
                    shimmer_view_container.stopShimmerAnimation()
                    shimmer_view_container.visibility = View.GONE
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                shimmer_view_container.stopShimmerAnimation()
                shimmer_view_container.visibility = View.GONE
                // When an error carries a response body, the body is read as JSON and its error
                // field is shown. A NoConnectionError with no body shows the no-internet string
                // instead.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val jsonError = String(error.networkResponse.data)
                    // Wrapping the body in a VolleyError just gives back the same text through
                    // message, which is then parsed as JSON.
                    val e1 = VolleyError(jsonError)
                    try {
                        val mJsonobj = JSONObject(e1.message)
                        UtilityKotlin.onSnackFailure(
                            tv_toolbar_title,
                            mJsonobj.optString("error"),
                            this@InvestProfileActivity
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(
                        tv_toolbar_title,
                        this@InvestProfileActivity.resources.getString(R.string.no_internet),
                        this@InvestProfileActivity
                    )
                }
            }) {
            // Both requests authenticate with a cookie built from the session's serverToken as
            // connect.sid and serverTokenID as c_ux.
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return params
            }
        }
        jsonObjReq.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // This timeout is in milliseconds, so each attempt waits up to 50 seconds.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // On HTTP 401, the app-wide session-expired dialog is shown, tagged
                // sessionExpired.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@InvestProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                // Rethrowing tells Volley to stop retrying and pass the error to the
                // ErrorListener, which then hides the shimmer and reports the error.
                throw error
            }
        }
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(jsonObjReq)
    }

    /**
     * This is the second request. It fetches the profile list for the given appid, with the query
     * parameter type set to 1.
     */
    private fun callAppIInApi(mAppId: String) {
        // textView7 is the typewriter-style label inside the empty-state group. It types out the
        // no-profiles message one character every 100 ms.
        val mtv = findViewById<TypeWriter>(R.id.textView7) // Get the TypeWriter from layout
        var mApiUrl = ""
        mApiUrl = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_IIN_BY_APP_ID_API + "?appid=" + mAppId + "&type=" + 1
        val jsonObjReq: StringRequest = object : StringRequest(
            Method.GET, mApiUrl,
            Response.Listener { response ->
                shimmer_view_container.stopShimmerAnimation()
                shimmer_view_container.visibility = View.GONE
                try {
                    val dataObj = JSONObject(response)
                    if (dataObj.optInt("status") == 0) {
                        group_no_date.visibility = View.GONE
                        val mJsonArray = dataObj.optJSONArray("result")
                        val mDataList = ArrayList<JSONObject>()
                        // If the result array is missing, the loop runs zero times and the
                        // empty-state branch follows. For example, an array of three objects gives
                        // three adapter rows.
                        for (i in 0 until (mJsonArray?.length() ?: 0)) {
                            mDataList.add(mJsonArray.getJSONObject(i))
                        }
                        // A success status with an empty list is treated like a failure for
                        // display purposes, but no snackbar is shown in this case.
                        if (mDataList.size > 0) {
                            mInvestProfileAdapter.updateList(mDataList)
                            group_no_date.visibility = View.GONE
                        } else {
                            group_no_date.visibility = View.VISIBLE
                            mtv.setCharacterDelay(100)
                            mtv.animateText(getString(R.string.no_investment_profiles_found))

                        }
                    } else {
                        // For a non-zero status, the empty state is shown along with the server
                        // message in a snackbar.
                        group_no_date.visibility = View.VISIBLE
                        mtv.setCharacterDelay(100)
                        mtv.animateText(getString(R.string.no_investment_profiles_found))
                        val mMessage = dataObj.optString("message")
                        UtilityKotlin.onSnackFailure(
                            tv_toolbar_title, mMessage,
                            this@InvestProfileActivity
                        )
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                shimmer_view_container.stopShimmerAnimation()
                shimmer_view_container.visibility = View.GONE
                // Only error responses with a body switch on the empty state. A pure no-connection
                // error just shows the snackbar and leaves the list area as it was.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    group_no_date.visibility = View.VISIBLE
                    mtv.setCharacterDelay(100)
                    mtv.animateText(getString(R.string.no_investment_profiles_found))
                    val jsonError = String(error.networkResponse.data)
                    val e1 = VolleyError(jsonError)
                    try {
                        val mJsonobj = JSONObject(e1.message)
                        UtilityKotlin.onSnackFailure(
                            tv_toolbar_title, mJsonobj.optString("error"),
                            this@InvestProfileActivity
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(
                        tv_toolbar_title,
                        this@InvestProfileActivity.resources.getString(R.string.no_internet),
                        this@InvestProfileActivity
                    )
                }
            }
        ) {
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return params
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
                    (application as AppApplication).showCommonDailog(
                        this@InvestProfileActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                throw error
            }
        }
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(jsonObjReq)
    }

    /**
     * position must index the adapter's current mDataList. A status of yes (in any letter case)
     * opens ClientActivity on its profile screen. Any other status sends the row to
     * IncompleteProfileActivity.
     */
    override fun onItemClick(position: Int, status: String) {
        if(status.equals("yes",ignoreCase = true)){
            // When exchangeNseBseMfu is 1, the selected row's nseid and investorName are passed
            // with step 0 and profileSected set to true. Otherwise, only step 1 is sent, with no
            // row data.
            if(mSession!!.exchangeNseBseMfu == "1"){
                val intent2 = Intent(this, ClientActivity::class.java)
                val bundle2 = Bundle()
                bundle2.putString("nseid", mInvestProfileAdapter.mDataList.get(position).optString("nseid"))
                bundle2.putString("investorName", mInvestProfileAdapter.mDataList.get(position).optString("investorName"))
                bundle2.putBoolean("profileSected", true)
                intent2.putExtra("domain_name", mSession?.userBrokerDomain)
                intent2.putExtra("step", 0)
                intent2.putExtra("navigateTo", "profile")
                intent2.putExtras(bundle2)
                startActivity(intent2)
            }else{
                val intent2 = Intent(
                    this,
                    ClientActivity::class.java
                )
                intent2.putExtra("domain_name", mSession?.userBrokerDomain)
                intent2.putExtra("step", 1)
                intent2.putExtra("navigateTo", "profile")
                startActivity(intent2)
            }
        }else{
            val mResult = mInvestProfileAdapter.mDataList.get(position)
            val intent = Intent(this, IncompleteProfileActivity::class.java)
            intent.putExtra("domain_name", mSession?.userBrokerDomain)
            // The row is passed as its JSON string, so the receiving activity has to parse it back
            // into a JSONObject.
            intent.putExtra("result", mResult.toString())
            startActivity(intent)
        }
    }

    /**
     * This callback always opens IncompleteProfileActivity with the row's JSON, whatever the row's
     * status.
     */
    override fun onProfileItemClick(position: Int) {
        val mResult = mInvestProfileAdapter.mDataList.get(position)
        val intent = Intent(this, IncompleteProfileActivity::class.java)
        intent.putExtra("domain_name", mSession?.userBrokerDomain)
        intent.putExtra("result", mResult.toString())
        startActivity(intent)
    }
}
