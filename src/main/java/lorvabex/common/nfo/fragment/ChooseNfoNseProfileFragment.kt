/*
 * Shows the NSE profiles linked to the current investor and lets the user pick one. Once the view
 * exists, callClientInfoApi fetches client info for a uid taken from the session. A status 0 reply
 * with a result stores its appid in the session and chains callAppIInApi. That reply's result
 * array fills the adapter, or the empty-state layout is shown instead. Both requests run on one
 * lazily built Volley queue, which onDestroyView cancels and drops. A tapped row's JSON is added
 * to the arguments bundle and handed to ClientActivity.
 */
package lorvabex.common.nfo.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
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

import lorvabex.activity.AppApplication
import lorvabex.client.activity.ClientActivity
import lorvabex.client.fragments.others.ToolbarFragment
import lorvabex.common.nfo.adapter.NfoNseProfileAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import org.json.JSONException
import org.json.JSONObject

class ChooseNfoNseProfileFragment : Fragment(), NfoNseProfileAdapter.OnItemClickListener {

    /**
     * Set only when the host is a ClientActivity; snackbars are skipped while it is null.
     */
    private var mClientActivity: ClientActivity? = null
    private lateinit var mApplication: AppApplication
    var mRequestCount: Int = 0
    var mSession: AppSession? = null
    private lateinit var mInvestProfileAdapter: NfoNseProfileAdapter
    private lateinit var mBundle: Bundle
    /**
     * Built on demand by requestQueue() and cleared in onDestroyView, so each view lifetime gets
     * its own queue.
     */
    private var mRequestQueue: RequestQueue? = null

    private fun requestQueue(): RequestQueue {
        return mRequestQueue ?: Volley.newRequestQueue(context).also { mRequestQueue = it }
    }

    private fun showNoProfileData() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).stopShimmerAnimation()
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data_profile).visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Cancelling every pending request keeps Volley from delivering responses whose listeners
        // call requireView() after the view is gone. Stopping and nulling the queue lets
        // requestQueue() build a fresh one when the view is recreated.
        mRequestQueue?.cancelAll(RequestQueue.RequestFilter { true })
        mRequestQueue?.stop()
        mRequestQueue = null
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Later code dereferences mSession and mApplication, so the fragment expects a
        // ClientActivity host; with any other host both stay unset.
        if (context is ClientActivity) {
            mClientActivity = context
            mApplication = mClientActivity!!.application as AppApplication
            mSession = AppSession.getInstance(mClientActivity)
            mClientActivity!!.setMainVisibility(this, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun setUpToolBar() {
        // The toolbar is a child fragment; if the lookup or cast yields null, no title is set.
        val mToolbarFragment = childFragmentManager.findFragmentById(R.id.nfo_toolbar) as ToolbarFragment?
        mToolbarFragment?.setUpToolBar(
            getString(R.string.tool_bar_title_nfo_profile),
            true,
            false,
            false,
            false,
            false,
            false,
            false
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_nfo_nse_profile, container, false)
    }

    private fun setNfoProfileAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rv_nfo_nse_profile).run {
            layoutManager = LinearLayoutManager(mApplication, RecyclerView.VERTICAL, false)
            // The adapter starts with an empty list and is filled only through updateList in
            // callAppIInApi's success listener.
            mInvestProfileAdapter = NfoNseProfileAdapter(context, ArrayList(), this@ChooseNfoNseProfileFragment)
            adapter = mInvestProfileAdapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so mBundle is assigned after the first request has
        // started. It is still set before any row can be clicked.
        setUpToolBar()
        getDataFromBundle()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request is queued before the adapter is created, but its response is delivered
        // asynchronously. By then setNfoProfileAdapter has run, so mInvestProfileAdapter is
        // initialised when updateList is called.
        callClientInfoApi()
        setNfoProfileAdapter()
    }

    private fun getDataFromBundle() {
        arguments
        mBundle = requireArguments()
    }

    private fun callClientInfoApi() {
        // The shimmer stays visible across both requests. It is hidden by either error listener, by
        // the success listener of callAppIInApi, or when the first response yields no appid.
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).startShimmerAnimation()
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).visibility = View.VISIBLE
        var url = ""
        url = try {
            val jsonToken = JSONObject()
            var userId = ""

            // Broker logins query on behalf of the client held in
            // AppApplication.mJsonObjectClient; any other login uses the session's own uid.
            userId = if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                AppApplication.mJsonObjectClient.optString("uid")
            } else {
                mSession!!.uid
            }
            jsonToken.put("uid", userId)
            "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_CLIENT_INFO_API + "?investorUid=" + userId
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        val getClientData = object : StringRequest(
            Request.Method.GET, url,
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    val resultData = jsonObject.optJSONObject("result")
                    // There are three outcomes. Status 0 with a result object continues to the
                    // second request. Status 0 without one shows the empty layout. Any other
                    // status shows the empty layout plus the server's "message" in a snackbar.
                    if (jsonObject.optInt("status") == 0) {
                        if (resultData != null) {

                            // The appid is kept in the session as well as passed on, so other
                            // screens can read it.
                            mSession!!.appId = resultData.optString("appid")
                            callAppIInApi(resultData.optString("appid"))

                        } else {
                            showNoProfileData()
                        }
                    } else {
                        showNoProfileData()
                        if (mClientActivity != null)
                            UtilityKotlin.onSnackFailure(requireView().findViewById(R.id.rv_nfo_nse_profile), jsonObject.optString("message"), mClientActivity as Context)

                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A body that is not valid JSON is treated like having no profiles.
                    showNoProfileData()
                }
            },
            Response.ErrorListener { error ->
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).visibility =View.GONE
                // When the server sent a body, it is decoded as UTF-8 and wrapped in a VolleyError
                // only to carry it as the message. It is then parsed as JSON, and its "error"
                // field is shown. Other failures besides NoConnectionError only hide the shimmer
                // and leave the empty layout hidden.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val e = VolleyError(error.networkResponse.data.toString(Charsets.UTF_8))
                    try {
                        if (e.message != null) {
                            val jsonError = JSONObject(e.message.toString())
                            if (mClientActivity != null)
                                UtilityKotlin.onSnackFailure(requireView().findViewById(R.id.rv_nfo_nse_profile), jsonError.optString("error"), mClientActivity as Context)
                        }
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }

                } else if (error is NoConnectionError) {
                    if (mClientActivity != null)
                        UtilityKotlin.onSnackFailure(requireView().findViewById(R.id.rv_nfo_nse_profile), resources.getString(R.string.no_internet), mClientActivity as Context)
                }
            }
        ) {
            override fun getHeaders(): Map<String, String> {

                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                // Both session tokens travel as cookies on every call; the same headers are built
                // in callAppIInApi.
                params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return params

            }

        }

        // The value from getCurrentTimeout is used by Volley as the socket timeout in
        // milliseconds.
        getClientData.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Both branches throw, so Volley makes no second attempt whatever
                // getCurrentRetryCount reports, and the error goes straight to the error listener.
                // A 401 first raises the session-expired dialog through AppApplication.
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(
                        activity, getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }

        // Both requests share one queue, created from the fragment context on first use.
        val rQueue = requestQueue()
        rQueue.add(getClientData)
    }

    private fun callAppIInApi(appId: String) {
        // The appid from the first response is sent with type=1; for example, appid "A7" ends the
        // URL with "?appid=A7&type=1".
        val getIaaAccounts = object : StringRequest(Request.Method.GET, "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_IIN_BY_APP_ID_API + "?appid=" + appId + "&type=1",
            Response.Listener { response ->
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).stopShimmerAnimation()
                // The shimmer is hidden before parsing, so it is gone even when the body turns out
                // to be malformed.
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).visibility = View.GONE
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.optInt("status") == 0) {

                        val resultArray = jsonObject.optJSONArray("result")
                        val nseList = java.util.ArrayList<JSONObject>()

                        if (resultArray != null) {
                            // getJSONObject throws if an element is not an object. The catch below
                            // then only logs, and both the list and the empty-state layout stay
                            // unchanged.
                            for (i in 0 until resultArray.length()) {
                                val dataProfileJson = resultArray.getJSONObject(i)
                                nseList.add(dataProfileJson)

                            }
                        }

                        // Example: a result array holding two objects gives size 2, so the adapter
                        // receives both and the empty layout is hidden. An empty or missing array
                        // shows the empty layout.
                        if (nseList.size > 0) {
                            mInvestProfileAdapter.updateList(nseList)
                            requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data_profile).visibility =View.GONE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data_profile).visibility = View.VISIBLE
                        }


                    } else {
                        // A non-zero status shows the empty layout and, when the host activity is
                        // known, the server's "message" in a snackbar.
                        requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data_profile).visibility = View.VISIBLE

                        if (mClientActivity != null)
                            UtilityKotlin.onSnackFailure(requireView().findViewById(R.id.rv_nfo_nse_profile), jsonObject.optString("message"), mClientActivity as Context)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).visibility =View.GONE
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val e = VolleyError(error.networkResponse.data.toString(Charsets.UTF_8))
                    try {
                        // Unlike the first request's handler, this one has no null check on the
                        // message. It parses the decoded body directly, and a parse failure is
                        // only logged.
                        val jsonError = JSONObject(e.message.toString())
                        if (mClientActivity != null)
                            UtilityKotlin.onSnackFailure(requireView().findViewById(R.id.rv_nfo_nse_profile), jsonError.optString("error"), mClientActivity as Context)
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }

                } else if (error is NoConnectionError) {
                    if (mClientActivity != null)
                        UtilityKotlin.onSnackFailure(requireView().findViewById(R.id.rv_nfo_nse_profile), resources.getString(R.string.no_internet), mClientActivity as Context)
                }
            }
        ) {
            override fun getHeaders(): Map<String, String> {

                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return params

            }
        }
        getIaaAccounts.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // This follows the same rule as the first request: no retry is attempted, and a
                // 401 prompts a fresh login before the error is passed on.
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(
                        activity, getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }

        val rQueue = requestQueue()
        rQueue.add(getIaaAccounts)
    }

    override fun onItemClick(position: Int, status: JSONObject) {
        // The keys are added to the arguments bundle held in mBundle, and that same bundle is
        // passed to the activity. The next screen therefore gets the chosen profile JSON along
        // with the original arguments.
        mBundle.putString("dataNse", status.toString())
        mBundle.putBoolean("profileSected", true)
        mClientActivity?.displayViewOther(69, mBundle)
    }
}
