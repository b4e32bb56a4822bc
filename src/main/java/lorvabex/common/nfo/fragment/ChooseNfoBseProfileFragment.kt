/*
 * Shows a list of investor profiles fetched from the server and lets the user pick one. When the
 * view is created, callBseProfileApi shows a shimmer loader and sends a GET request carrying uid
 * and levelNo plus session cookies, while setNfoProfileAdapter attaches an empty adapter. The
 * response listener later fills that adapter or shows the empty panel. onAttach must have seen a
 * ClientActivity host first, because mSession and mApplication are read without null checks.
 * onActivityCreated loads the arguments bundle, which onItemClick then adds the chosen profile to
 * before handing it to the activity.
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
import lorvabex.common.nfo.adapter.NfoBseProfileAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChooseNfoBseProfileFragment : Fragment(), NfoBseProfileAdapter.OnItemClickListener {

    /**
     * Created in setNfoProfileAdapter and filled only by the response listener through updateList.
     */
    private lateinit var mInvestProfileAdapter: NfoBseProfileAdapter
    /**
     * The fragment's own arguments bundle, so onItemClick's additions travel with it to the next
     * view.
     */
    private lateinit var mBundle: Bundle
    private var mClientActivity: ClientActivity? = null
    private lateinit var mApplication: AppApplication
    /**
     * Set in onAttach only when the host is a ClientActivity; callBseProfileApi dereferences it
     * with !!, so any other host fails there.
     */
    var mSession: AppSession? = null
    var mRequestCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_nfo_bse_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        callBseProfileApi()
        setNfoProfileAdapter()
    }

    /**
     * Sets the title on the child ToolbarFragment in nfo_toolbar and does nothing if no such
     * fragment is present.
     */
    private fun setUpToolBar() {
        val toolbarFragment: ToolbarFragment? =
            childFragmentManager.findFragmentById(R.id.nfo_toolbar) as ToolbarFragment?
        if (toolbarFragment != null) {
            toolbarFragment.setUpToolBar(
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
    }

    /**
     * The list starts empty; rows appear only once the response listener passes parsed profiles to
     * updateList.
     */
    private fun setNfoProfileAdapter() {
        val rvProfile: RecyclerView? = view?.findViewById(R.id.rv_nfo_bse_profile)
        val layoutManagerProfile =
            LinearLayoutManager(
                mApplication,
                LinearLayoutManager.VERTICAL, false
            )
        rvProfile?.layoutManager = layoutManagerProfile
        // rvProfile?.context!! throws if the layout has no rv_nfo_bse_profile, so the recycler
        // view must exist in the inflated layout.
        mInvestProfileAdapter = NfoBseProfileAdapter(
            rvProfile?.context!!,
            arrayListOf(),
            this
        )
        rvProfile?.adapter = mInvestProfileAdapter
    }

    private fun getDataFromBundle() {
        // Throws if the fragment was created without arguments, since onItemClick writes into this
        // same bundle.
        mBundle = arguments!!
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ClientActivity) {
            mClientActivity = context
            // The application object becomes the context for the list's LinearLayoutManager.
            mApplication = mClientActivity!!.application as AppApplication
            mSession = AppSession.getInstance(mClientActivity)
            mClientActivity!!.setMainVisibility(this, null)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpToolBar()
        getDataFromBundle()
    }

    /**
     * A null mJsonData is stored as the text "null", because Kotlin's toString on a null receiver
     * returns that string.
     */
    override fun onItemClick(position: Int, mJsonData: JSONObject?) {
        mBundle.putString("dataBse", mJsonData.toString())
        mBundle.putBoolean("profileSelected", true)
        mClientActivity?.displayViewOther(68, mBundle)
    }

    private fun callBseProfileApi() {
        // The loader is shown before the request; every listener path that still has a view stops
        // and hides it, as do both catch blocks.
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)!!
            .startShimmerAnimation()
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
            View.VISIBLE
        var uid: String? = null
        var levelNo: String? = null
        var encodedurl: String? = ""
        try {
            val jsonObject = JSONObject()
            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient, so
            // that client's uid and levelNo are used; every other user sends their own session
            // values.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            // This object is appended to the URL as raw JSON text, e.g. uid "u1" and levelNo "3"
            // give selectedUser={"uid":"u1","levelNo":"3"}.
            jsonObject.put("uid", uid)
            jsonObject.put("levelNo", levelNo)
            val jsonObjectDWR = JSONObject()
            jsonObjectDWR.put("componentName", "investOnline")
            // Built from the session's broker domain and hosting path, then Config.GET_UCC_LIST,
            // with investorUid and selectedUser added as query parameters.
            val url =
                ("https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath
                        + Config.GET_UCC_LIST
                        + "&investorUid="
                        + uid
                        + "&selectedUser="
                        + jsonObject.toString())
            encodedurl = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)!!
                .stopShimmerAnimation()
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)!!
                .stopShimmerAnimation()
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                View.GONE
        }
        val postRequest: StringRequest =
            object : StringRequest(Method.GET, encodedurl, Response.Listener { response ->
                if (view == null) return@Listener
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)!!
                    .stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile).visibility =
                    View.GONE
                // Set back to zero on every successful response, before the body is parsed.
                mRequestCount = 0
                val arrayList = mutableListOf<JSONObject>()
                try {
                    val jsonObject = JSONObject(response)
                    // Status 0 collects each object in result.data; a missing result or data
                    // yields an empty array, so nothing is added and the finally block shows the
                    // empty panel.
                    if (jsonObject.optInt("status") == 0) {
                        val jsonObjResult = jsonObject.optJSONObject("result")
                        val jsonArr = jsonObjResult?.optJSONArray("data") ?: JSONArray()
                        for (i in 0 until jsonArr.length()) {
                            val mJsonobjectProfileList = jsonArr.getJSONObject(i)
                            arrayList.add(mJsonobjectProfileList)
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data_bse_profile)
                            .visibility = View.VISIBLE
                        mClientActivity?.let {
                            UtilityKotlin.onSnackFailure(
                                requireView().findViewById<RecyclerView>(R.id.rv_nfo_bse_profile),
                                jsonObject.optString("message"),
                                it
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // For example, a data array of two objects passes both rows to the adapter and
                    // hides the empty panel, while zero rows leave the panel visible.
                    if (arrayList.size > 0) {
                        mInvestProfileAdapter.updateList(arrayList)
                        requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data_bse_profile) .visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data_bse_profile)
                            .visibility = View.VISIBLE
                    }
                }
            }, Response.ErrorListener { error ->
                if (view == null) return@ErrorListener
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)!!
                    .stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)!!.visibility =
                    View.GONE
                // An error with a body has the body read as UTF-8 and parsed as JSON, and its
                // "error" field is shown; a body that is not JSON is only logged, with no
                // snackbar.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val jsonError = String(error.networkResponse.data, Charsets.UTF_8)
                    // Wrapping the text in a VolleyError just makes it available as message for
                    // the parse below.
                    val volleyError = VolleyError(jsonError)
                    try {
                        val jsonObject = JSONObject(volleyError.message.toString())
                        mClientActivity?.let {
                            UtilityKotlin.onSnackFailure(
                                requireView().findViewById<RecyclerView>(R.id.rv_nfo_bse_profile),
                                jsonObject.optString("error"),
                                it
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    mClientActivity?.let {
                        UtilityKotlin.onSnackFailure(
                            requireView().findViewById<RecyclerView>(R.id.rv_nfo_bse_profile),
                            resources.getString(R.string.no_internet),
                            it
                        )
                    }
                } else error.localizedMessage
            }) {
                // Each attempt sends the fixed User-Agent and a cookie made of the session's
                // serverToken as connect.sid and serverTokenID as c_ux.
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    headers["User-Agent"] = "MintApp"
                    headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" +
                            mSession!!.serverTokenID
                    return headers
                }
            }
        // Each attempt waits 50000 ms; retry() rethrows every error, so a failure is not retried,
        // and a 401 response first opens the session-expired dialog.
        postRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val networkResponse = error.networkResponse
                if (networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(
                        activity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }
        // Nothing is sent until the request is added to the application's shared queue here;
        // everything above only builds it.
        AppApplication.requestQueue(requireContext()).add(postRequest)
    }
}
