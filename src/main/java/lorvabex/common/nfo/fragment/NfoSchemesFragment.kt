/*
 * Loads a list of NFO schemes from the broker server and passes a tapped scheme on to the host
 * activity. When the view exists, onViewCreated sets up the toolbar, queues a GET request and
 * binds a RecyclerView adapter. The response listener later fills that adapter or shows a no-data
 * panel, and a shimmer placeholder runs while the request is in flight. The request sends session
 * cookies and uses a retry policy that never retries and shows a session-expired dialog on a 401.
 * The Volley queue is kept in a field, reused across calls, then cancelled and dropped in
 * onDestroyView.
 */
package lorvabex.common.nfo.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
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
import lorvabex.common.nfo.OnNfoItemClickListener
import lorvabex.common.nfo.adapter.NfoSchemeAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is its own adapter click listener, so taps on rows arrive in onNfoItemClick.
 */
class NfoSchemesFragment : Fragment(), OnNfoItemClickListener {

    /**
     * Assigned in setNfoAdapter; the response listener calls setAdapter on it, so it must be
     * assigned before a response is delivered.
     */
    private lateinit var mNfoAdapter: NfoSchemeAdapter
    var mSession: AppSession? = null
    private lateinit var mApplication: AppApplication
    private var mClientActivity: ClientActivity? = null
    var mRequestCount = 0
    /**
     * Created lazily by callNfoApi and set back to null in onDestroyView.
     */
    private var mRequestQueue: RequestQueue? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a ClientActivity host sets these fields. mApplication is lateinit and is read in
        // setNfoAdapter, so under any other host that read would throw.
        when (context) {
            is ClientActivity -> {
                mClientActivity = context
                mApplication = context.application as AppApplication
                mSession = AppSession.getInstance(context)
                context.setMainVisibility(this, null)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_nfo_schemes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order is safe because callNfoApi only queues the request. Volley posts its listener
        // to the main thread later, so the adapter created on the next line already exists when
        // the response is handled.
        setUpToolBar()
        callNfoApi()
        setNfoAdapter()
    }

    override fun onDestroyView() {
        // Cancelling stops Volley from delivering to the listeners, which call requireView() and
        // would throw once the view is gone. Setting the field to null makes the next callNfoApi
        // build a fresh queue.
        mRequestQueue?.cancelAll { true }
        mRequestQueue?.stop()
        mRequestQueue = null
        super.onDestroyView()
    }

    private fun setNfoAdapter() {
        // Initialize the adapter and RecyclerView
        val recyclerView: RecyclerView = requireView().findViewById(R.id.rv_nfo)
        // Gives a vertical, non-reversed list built with the application context.
        recyclerView.layoutManager =
            LinearLayoutManager(mApplication, LinearLayoutManager.VERTICAL, false)

        mNfoAdapter = NfoSchemeAdapter(recyclerView.context, this)

        recyclerView.adapter = mNfoAdapter

    }

    private fun setUpToolBar() {
        val toolbarFragment: ToolbarFragment? =
            childFragmentManager.findFragmentById(R.id.nfo_toolbar) as ToolbarFragment?
        if (toolbarFragment != null) {
            toolbarFragment.setUpToolBar(
                getString(R.string.tool_bar_title_nfo),
                true,
                false,
                false,
                false,
                false,
                false,
                false
            )
        }
    }

    /**
     * The clicked scheme is serialised into a Bundle under "dataNfoScheme" and handed to the host,
     * which opens the profile chooser of the session's exchange (screen 75).
     */
    override fun onNfoItemClick(mNfo: JSONObject) {
        val data = Bundle()
        data.putString("dataNfoScheme", mNfo.toString())
        // Without a ClientActivity host the tap does nothing.
        mClientActivity?.displayViewOther(75, data)
    }

    private fun callNfoApi() {
        // The shimmer placeholder stays visible until one of the two listeners hides it.
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo)
            .startShimmerAnimation()
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo).visibility =
            View.VISIBLE

        // Requests only the first page of up to 100 schemes, with no filters, sorted by
        // schemeGroupName ascending; no further pages are fetched. The !! throws if onAttach set
        // no session.
        var url = "https://${mSession?.userBrokerDomain}${mSession!!.hostingPath}${
            Config.GET_NFO_SCHEME_LIST_API}?filters=[]&orderBy=schemeGroupName&orderByDesc=false&pageSize=100&componentForLoader=%7B%22componentName%22:%22newInvestmentTable%22%7D&currentPage=1"

        val request: StringRequest =
            object : StringRequest(Method.GET, url, Response.Listener { response ->
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo)
                    .stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo).visibility =
                    View.GONE
                try {
                    val jsonObject = JSONObject(response)
                    val code = jsonObject.optInt("status")
                    // A status of 0 means success. For example, a result.data array of 3 objects
                    // fills the adapter with 3 rows and hides the no-data panel, while a missing
                    // or empty array shows the panel instead.
                    if (code == 0) {
                        val jsonArray: JSONArray? = jsonObject.optJSONObject("result")
                            ?.optJSONArray("data")
                        val mModelObject = ArrayList<JSONObject>()
                        jsonArray?.let { asset ->
                            for (i in 0 until asset.length()) {
                                val mObject = asset.getJSONObject(i)
                                mModelObject.add(mObject)
                            }
                        }
                        if (mModelObject.size > 0) {
                            mNfoAdapter.setAdapter(mModelObject)
                            requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data).visibility =
                                View.GONE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data).visibility =
                                View.VISIBLE

                        }

                    } else {
                        // A non-zero status shows the no-data panel and the server's message field
                        // in a snackbar.
                        requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data).visibility =
                            View.VISIBLE
                        mClientActivity?.let { activity ->
                            UtilityKotlin.onSnackFailure(
                                requireView().findViewById(R.id.rv_nfo),
                                jsonObject.optString("message"),
                                activity
                            )
                        }
                    }
                } catch (e: JSONException) {
                    // Malformed JSON is only logged; the shimmer is already hidden, and neither
                    // the list nor the panel changes.
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo)
                    .stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo).visibility =
                    View.GONE
                // An error that carries a body shows the panel, decodes the body as UTF-8 JSON and
                // displays its error field.
                if (error.networkResponse?.data != null) {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data)?.visibility =
                        View.VISIBLE
                    val body = String(error.networkResponse.data, Charsets.UTF_8)

                    // The body is wrapped in a VolleyError only so it can be read back through
                    // message.
                    val errorA = VolleyError(body)
                    try {
                        val jsonObject = JSONObject(errorA.message)
                        mClientActivity?.let { activity ->
                            UtilityKotlin.onSnackFailure(
                                requireView().findViewById(R.id.rv_nfo),
                                jsonObject.optString("error"),
                                activity
                            )
                        }
                    } catch (e: JSONException) {
                        // A body that is not JSON is logged, and the panel stays visible with no
                        // snackbar.
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    mClientActivity?.let { activity ->
                        UtilityKotlin.onSnackFailure(
                            requireView().findViewById(R.id.rv_nfo),
                            resources.getString(R.string.no_internet),
                            activity
                        )
                    }
                }
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    // The cookie is built from the session's two server tokens; if the session is
                    // null, the !! throws when Volley asks for the headers.
                    headers["User-Agent"] = "MintApp"
                    headers["cookie"] = ("connect.sid=" + mSession!!.serverToken
                            + "; c_ux=" + mSession!!.serverTokenID)
                    return headers
                }
            }

        request.retryPolicy = object : RetryPolicy {
            // A 401 response means the session expired; ask the user to log in again
            override fun retry(error: VolleyError) {
                // An error with no response, such as a lost connection, is not treated as a 401.
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(
                        activity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                // Rethrowing ends the request at its first failure, so it is never retried and the
                // error goes to the ErrorListener above.
                throw error
            }

            override fun getCurrentTimeout(): Int {
                // The timeout is in milliseconds, so each request may wait up to 50 seconds.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        // One request queue serves every call to callNfoApi until the view is destroyed.
        val requestQueue = mRequestQueue ?: Volley.newRequestQueue(context).also { mRequestQueue = it }
        requestQueue.add(request)
    }

}
