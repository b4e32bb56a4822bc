/*
 * Shows an investor's payment mandates, loaded from an NSE or a BSE endpoint chosen by the
 * session's exchangeNseBseMfu value ("1" or "2"), and lets the user create, activate or download a
 * mandate. onCreate wires the views and an empty adapter, then parses the "result" extra into
 * mJSONObject and the id fields that the list request and the create button read. Every request
 * goes through the one queue and sends the same User-Agent and cookie headers while sharing
 * mRequestCount, which each header build raises and each successful list or activation response
 * resets. A download first needs storage permission; after a grant the permission callback
 * re-enters downloadMandateForm with the ids kept in mId1 and mId2. The saved PDF is then offered
 * for sharing or opening through a FileProvider URI.
 */
package lorvabex.client.fragments.mandate

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.facebook.shimmer.ShimmerFrameLayout
import com.iw.manishaggarwal.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import lorvabex.activity.AppApplication
import lorvabex.activity.WebActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.InputStreamVolleyRequest
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomTextViewBold

import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.util.Calendar
import java.util.Objects

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen hosting the mandate list. The id fields start as empty strings and are filled by
 * getDataFromBundle or downloadMandateForm. optString returns "" for a missing key, so an absent
 * key turns into an empty query value rather than an exception.
 */
class MandateListActivity : AppCompatActivity() {
    /**
     * Assigned in initializer. The request methods dereference it with !!, so initializer must run
     * before any of them.
     */
    var mSession: AppSession? = null
    /**
     * Shared by all four request types. Once it passes 30 without a reset, getHeaders shows the
     * session-expired dialog and sends no cookie. Only the list and activation success listeners
     * set it back to 0; download and error callbacks never do.
     */
    var mRequestCount = 0
    private lateinit var mMandateAdapter: MandateListAdapter
    /**
     * Assigned in getDataFromBundle, after the create button's listener is registered. It is safe
     * because the listener reads it only on a click, after onCreate has returned.
     */
    private lateinit var mJSONObject: JSONObject
    private lateinit var mBundle: Bundle
    private var mApplication: AppApplication? = null
    /**
     * Value placed in the NSE search filter: iinNo for broker logins, customerid otherwise.
     */
    private var mIinNumber = ""
    /**
     * BSE id from the extra. downloadMandateForm overwrites it with its first argument, so a later
     * download via the permission callback reuses that value.
     */
    var mId1 = ""
    var mAppId = ""
    var mArnId = ""
    var mId2 = ""
    /**
     * Null until requestQueue first runs, and cleared again in onDestroy.
     */
    private var mQueue: RequestQueue? = null

    // One queue, backed by HurlStack, serves every request from this screen.
    private fun requestQueue(): RequestQueue {
        // Built lazily on the first request rather than in onCreate.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this, HurlStack())
        }
        return mQueue!!
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers so no queued request runs after the screen is
        // gone. Clearing the field means any later call to requestQueue builds a new queue.
        mQueue?.stop()
        mQueue = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because every following step looks views up by id.
        setContentView(R.layout.mandate_list_activity)
        // Order matters: initializer sets mSession, which getDataFromBundle reads to pick the
        // exchange. The adapter must exist before a list response calls updateList on it.
        initializer()
        setMadateAdapter()
        getDataFromBundle()
    }

    private fun initializer() {
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        val mTxtTitle = findViewById<CustomTextViewBold>(R.id.tv_toolbar_title)
        mTxtTitle.text = getString(R.string.main_nav_title_mandate_list)
        findViewById<ImageView>(R.id.iv_back_on_board).setOnClickListener { onBackPressed() }
        // With exchange "1" this opens the NSE form and with "2" the BSE form; any other value
        // does nothing. Both forms receive the whole incoming JSON as "result" and "profile" as
        // the navigation point.
        findViewById<Button>(R.id.btCreate).setOnClickListener {
            if (mSession?.exchangeNseBseMfu == "1") {
                val intent = Intent(this@MandateListActivity, NseMandateFormActivity::class.java)
                intent.putExtra("result", mJSONObject.toString())
                intent.putExtra("fromNavigationPoint", "profile")
                startActivity(intent)
            } else if (mSession?.exchangeNseBseMfu == "2") {
                val intent = Intent(this@MandateListActivity, BseMandateFormActivity::class.java)
                intent.putExtra("result", mJSONObject.toString())
                intent.putExtra("fromNavigationPoint", "profile")
                startActivity(intent)
            }
        }
    }

    private fun setMadateAdapter() {
        val rcvMandate: RecyclerView = findViewById(R.id.recycleView)
        // Vertical list in normal (not reversed) order.
        rcvMandate.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        // Starts with an empty list. Rows arrive later through updateList, tagged "MandateNSE" or
        // "MandateBSE".
        mMandateAdapter = MandateListAdapter(this, arrayListOf(), object :
            MandateListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                TODO("Not yet implemented")
            }

        } )
        rcvMandate.adapter = mMandateAdapter
    }

    private fun getDataFromBundle() {
        val intent = this.intent
        // The "result" extra must hold JSON object text. The JSONObject constructor throws on
        // malformed text, and this method does not catch it.
        mJSONObject = JSONObject(intent.getStringExtra("result"))
        // Picks the exchange. A value other than "1" or "2" fills no ids and starts no list
        // request.
        if (mSession?.exchangeNseBseMfu == "1") {
            // A null loginType compares false here, so that case reads customerid.
            if (mSession?.loginType.equals("broker")) {
                mIinNumber = mJSONObject.optString("iinNo")
            } else {
                mIinNumber = mJSONObject.optString("customerid")
            }
            mArnId = mJSONObject.optString("arnid")
            // The upload screen needs the application id for NSE too.
            mAppId = mJSONObject.optString("appid")
            getMandateListNse()
        } else if (mSession?.exchangeNseBseMfu == "2") {
            // BSE needs only bseid and appid; mIinNumber and mArnId stay empty.
            mId1 = mJSONObject.optString("bseid")
            mAppId = mJSONObject.optString("appid")
            getMandateListBse()
        }
    }

    /**
     * Hides the main layout and runs the shimmer, builds the NSE list URL and queues a GET. The
     * response either fills the adapter or shows the empty text.
     */
    private fun getMandateListNse() {
        findViewById<RelativeLayout>(R.id.relMain).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmerAnimation()
        var mainUrl = ""
        try {
            val mSelectedUserJson = JSONObject()
            val mUid: String
            val mLevelNo: String
            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient, so
            // that client's uid and levelNo are used. Anyone else uses the session's own. The uid
            // becomes investorUid, and both values go into the selectedUser JSON.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                mUid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                mUid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            }
            mSelectedUserJson.put("uid", mUid)
            mSelectedUserJson.put("levelNo", mLevelNo)
            val componentObj = JSONObject()
            componentObj.put("componentName", "NseMandateList")
            // The filter is a one-element JSON array, inserted into the query as raw JSON text.
            // For example, mIinNumber "5011" gives filters=[{"searchFor":"5011"}].
            val filter = JSONArray()
            val obj = JSONObject()
            obj.put("searchFor", mIinNumber)
            filter.put(obj)
            // Requests a single page of up to 1000 mandates of every status. There is no paging
            // beyond the first page.
            mainUrl = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_All_MANDATES_NSE + "status=all" + "&pageSize=1000" + "&currentPage=1" + "&filters=" + filter + "&investorUid=" + mUid + "&selectedUser=" + mSelectedUserJson.toString() + ""
        } catch (e: Exception) {
        }
        // The success listener resets mRequestCount and collects the objects under result.data.
        // Its finally block always restores the layout and stops the shimmer, even when parsing
        // throws, for example when "result" is absent and obj is null.
        val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, mainUrl, Response.Listener { response ->
            mRequestCount = 0
            val arrMandateList = ArrayList<JSONObject>()
            try {
                val json = JSONObject(response)
                // A nonzero status leaves the list empty, so the empty text appears. This NSE path
                // shows no server message.
                if (json.optInt("status") == 0) {
                    val obj = json.optJSONObject("result")
                    val jsonArray = obj.optJSONArray("data")
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        arrMandateList.add(jsonArray.optJSONObject(i))
                    }
                }
            } catch (e: Exception) {
            } finally {
                findViewById<RelativeLayout>(R.id.relMain).visibility = View.VISIBLE
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmerAnimation()
                // An empty result shows the "nothing" text instead of the list.
                if (arrMandateList.size == 0) {
                    findViewById<View>(R.id.tvNothing).visibility = View.VISIBLE
                    findViewById<View>(R.id.recycleView).visibility = View.GONE
                } else {
                    mMandateAdapter.updateList(arrMandateList, "MandateNSE")
                }
            }
        }, Response.ErrorListener { error ->
            findViewById<View>(R.id.tvNothing).visibility = View.VISIBLE
            findViewById<View>(R.id.recycleView).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relMain).visibility = View.VISIBLE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmerAnimation()
            // The error listener first shows the empty state. A body wrapped in VolleyError comes
            // back unchanged as its message, so a body {"error":"Invalid session"} shows "Invalid
            // session". A non-JSON body only prints a stack trace. Without a body, only
            // NoConnectionError shows a toast.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                val errorObj = VolleyError(responseBody)
                try {
                    val jsonNewOnb = JSONObject(errorObj.message)
                    Toast.makeText(this@MandateListActivity, jsonNewOnb.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                if (error is NoConnectionError) {
                    Toast.makeText(this@MandateListActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                } else {
                    error.localizedMessage
                }
            }
        }
        ) {
            // Volley calls this while building the request. Each call raises the shared counter:
            // the 31st call without a reset in between shows the dialog and returns only the
            // User-Agent.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["User-Agent"] = "MintApp"
                ++mRequestCount
                if (mRequestCount > 30) {
                    val application = application as AppApplication
                    application.showCommonDailog(this@MandateListActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                } else {
                    // With serverToken "abc" and serverTokenID "x1" the header reads
                    // "connect.sid=abc; c_ux=x1".
                    params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                }
                return params
            }
        }
        // Timeout is 50000 ms, that is 50 seconds. retry rethrows the error, so the first timeout
        // or failure goes straight to the error listener and the reported retry count never leads
        // to a second attempt.
        val policy: RetryPolicy = object : RetryPolicy {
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
        }
        stringRequest.retryPolicy = policy
        // All calls share one Volley queue.
        val queue = requestQueue()
        queue.add(stringRequest)
    }

    /**
     * Same flow as the NSE list, but it filters by bseid only, with no paging parameters. A
     * nonzero status here shows the server's message.
     */
    private fun getMandateListBse() {
        findViewById<RelativeLayout>(R.id.relMain).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmerAnimation()
        var mainUrl = ""
        try {
            val mSelectedUserJson = JSONObject()
            val mUid: String
            val mLevelNo: String
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                mUid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                mUid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            }
            mSelectedUserJson.put("uid", mUid)
            mSelectedUserJson.put("levelNo", mLevelNo)
            val componentObj = JSONObject()
            componentObj.put("componentName", "BseMandateList")
            // Example query: bseid=B12&investorUid=77&selectedUser={"uid":"77","levelNo":"3"}.
            mainUrl = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.BSE_GET_MANDATE_LIST_API + "bseid=" + mId1 + "&investorUid=" + mUid + "&selectedUser=" + mSelectedUserJson.toString() + ""
        } catch (e: Exception) {
        }
        val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, mainUrl, Response.Listener { response ->
            mRequestCount = 0
            val arrMandateList = ArrayList<JSONObject>()
            try {
                val json = JSONObject(response)
                // Status 0 is success. If "data" is missing, jsonArray is null and the catch block
                // swallows the resulting exception, leaving an empty list.
                if (json.optInt("status") == 0) {
                    val obj = json.optJSONObject("result")
                    val jsonArray = obj.optJSONArray("data")
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        arrMandateList.add(jsonArray.optJSONObject(i))
                    }
                } else {
                    // The toast comes before finally switches the screen to the empty text.
                    Toast.makeText(this@MandateListActivity, json.optString("message"), Toast.LENGTH_LONG).show()
                }

            } catch (e: Exception) {
            } finally {
                findViewById<RelativeLayout>(R.id.relMain).visibility = View.VISIBLE
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmerAnimation()
                if (arrMandateList.size == 0) {
                    findViewById<View>(R.id.tvNothing).visibility = View.VISIBLE
                    findViewById<View>(R.id.recycleView).visibility = View.GONE
                } else {
                    mMandateAdapter.updateList(arrMandateList, "MandateBSE")
                }
            }
        }, Response.ErrorListener { error ->
            findViewById<View>(R.id.tvNothing).visibility = View.VISIBLE
            findViewById<View>(R.id.recycleView).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relMain).visibility = View.VISIBLE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmerAnimation()
            // Same body handling as the NSE error listener: a JSON "error" field becomes a toast,
            // and other failures without a body stay silent unless there is no connection.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                val errorObj = VolleyError(responseBody)
                try {
                    val jsonNewOnb = JSONObject(errorObj.message)
                    Toast.makeText(this@MandateListActivity, jsonNewOnb.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                if (error is NoConnectionError) {
                    Toast.makeText(this@MandateListActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                } else {
                    error.localizedMessage
                }
            }
        }
        ) {
            // Shares mRequestCount with every other request, so repeated list loads and downloads
            // all count toward the 30 limit.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["User-Agent"] = "MintApp"
                ++mRequestCount
                if (mRequestCount > 30) {
                    val application = application as AppApplication
                    application.showCommonDailog(this@MandateListActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                } else {
                    params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                }
                return params
            }
        }
        // Same 50-second single-attempt policy as the NSE list.
        val policy: RetryPolicy = object : RetryPolicy {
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
        }
        stringRequest.retryPolicy = policy
        val queue = requestQueue()
        queue.add(stringRequest)
    }

    /**
     * Public so callers outside this class can start activation for a given BSE id and mandate
     * code. A blocking progress dialog stays up until either listener dismisses it.
     */
    fun getActivateMandate(bseid: String, mandateCode: String) {
        val progressDialog = UtilityKotlin.setProgressDialog(this, "")
        progressDialog.show()
        var mainUrl = ""
        try {
            val mSelectedUserJson = JSONObject()
            val mUid: String
            val mLevelNo: String
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                mUid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                mUid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            }
            mSelectedUserJson.put("uid", mUid)
            mSelectedUserJson.put("levelNo", mLevelNo)
            val componentObj = JSONObject()
            componentObj.put("componentName", "mandateList")
            // componentForLoader carries {"componentName":"mandateList"} as raw JSON text
            // alongside the ids.
            mainUrl = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.ACTIVATE_MANDATES_BSE + "bseid=" + bseid + "&uccMandateCode=" + mandateCode + "&componentForLoader=" + componentObj + "&investorUid=" + mUid + "&selectedUser=" + mSelectedUserJson.toString() + ""
        } catch (e: Exception) {
        }
        val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, mainUrl, Response.Listener { response ->
            mRequestCount = 0
            try {
                val json = JSONObject(response)
                // Only status 0 opens the activation page: ResponseString from result is passed to
                // WebActivity as the URL. Any other status closes the dialog without a message.
                if (json.optInt("status") == 0) {
                    val obj = json.optJSONObject("result")
                    val mactivateUrl = obj.optString("ResponseString")
                    intent = Intent(this@MandateListActivity, WebActivity::class.java)
                    intent.putExtra("title", "Mandate Activation")
                    intent.putExtra("url", mactivateUrl)
                    intent.putExtra("isShowLoader", true)
                    startActivity(intent)
                }
            } catch (e: Exception) {
            } finally {
                // Dismissing in finally closes the dialog even when parsing throws.
                progressDialog.dismiss()
            }
        }, Response.ErrorListener { error ->
            progressDialog.dismiss()
            // Same error-body handling as the list requests, after the progress dialog has been
            // closed.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                val errorObj = VolleyError(responseBody)
                try {
                    val jsonNewOnb = JSONObject(errorObj.message)
                    Toast.makeText(this@MandateListActivity, jsonNewOnb.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                if (error is NoConnectionError) {
                    Toast.makeText(this@MandateListActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                } else {
                    error.localizedMessage
                }
            }
        }
        ) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["User-Agent"] = "MintApp"
                ++mRequestCount
                if (mRequestCount > 30) {
                    val application = application as AppApplication
                    application.showCommonDailog(this@MandateListActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                } else {
                    params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                }
                return params
            }
        }
        val policy: RetryPolicy = object : RetryPolicy {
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
        }
        stringRequest.retryPolicy = policy
        val queue = requestQueue()
        queue.add(stringRequest)
    }

    //Download Mandate
    fun downloadMandateForm(bseid: String, id: String) {
        // The ids are kept in fields because setPermission's callback calls this method again with
        // mId1 and mId2.
        mId1 = bseid
        mId2 = id
        // Checks only write access. If it is missing, setPermission asks, and a full grant
        // re-enters here and takes the else branch.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            setPermission()
        } else {
            // The dialog stays up until the download succeeds or fails.
            val progressDialog = UtilityKotlin.setProgressDialog(this, getString(R.string.txt_downloading_file_please_wait))
            progressDialog.show()
            var mainUrl = ""
            try {
                if (mSession?.exchangeNseBseMfu == "1") {
                    // NSE downloads use mandateId (the first argument) and the arnid from the
                    // extra. BSE downloads use bseid and id.
                    mainUrl = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.DOWNLOAD_PHYSICAL_MANDATE_NSE + "mandateId=" + mId1 + "&arnid=" + mArnId
                    // decode runs over the whole assembled URL, turning %XX escapes into
                    // characters and '+' into spaces.
                    mainUrl = URLDecoder.decode(mainUrl, "UTF-8")
                } else if (mSession?.exchangeNseBseMfu == "2") {
                    mainUrl = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.DOWNLOAD_PHYSICAL_MANDATE_BSE + "bseid=" + mId1 + "&id=" + mId2
                    mainUrl = URLDecoder.decode(mainUrl, "UTF-8")
                }
            } catch (e: Exception) {
            }
            // The listener gets the body as bytes, written unchanged into a PDF file.
            val request: InputStreamVolleyRequest = object : InputStreamVolleyRequest(Request.Method.GET, mainUrl,
                Response.Listener { response ->
                    try {
                        if (response != null) {
                            try {
                                // Files go into a Mint_Lorvabex folder under the public
                                // Downloads directory. The folder is created on first use.
                                val outputmedia = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/Mint_Lorvabex/")
                                // mkdirs creates any missing parent folders too.
                                if (!outputmedia.isDirectory) {
                                    outputmedia.mkdirs()
                                }
                                val calendar = Calendar.getInstance()
                                val mTime = calendar.time
                                // The name ends in the current epoch milliseconds, for example
                                // mandate_form1234567890123.pdf, so downloads made at different
                                // milliseconds never share a file.
                                val fileName = "mandate_form" + mTime.time + ".pdf"
                                val mFilePath = File(outputmedia, fileName)
                                // createNewFile returns false if the file exists; FileOutputStream
                                // then truncates it anyway.
                                mFilePath.createNewFile()
                                val fos = FileOutputStream(mFilePath)
                                // use closes the stream even when write throws.
                                fos.use { it.write(response) }
                                // The dialog opens only after the bytes are written, so Share and
                                // Open always point to a complete file.
                                showFormDialog(this@MandateListActivity, "pdf", mFilePath)
                            } catch (e: Exception) {
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE")
                                e.printStackTrace()
                            }
                        }
                    } finally {
                        // Runs for a null response and for failed writes alike, so the progress
                        // dialog never stays open.
                        progressDialog.dismiss()
                    }

                },
                Response.ErrorListener { error: VolleyError ->
                    error.printStackTrace()
                    // A download failure only logs and closes the dialog; the user sees no
                    // message.
                    progressDialog.dismiss()
                }, null) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["User-Agent"] = "MintApp"
                    ++mRequestCount
                    if (mRequestCount > 30) {
                        val application = application as AppApplication
                        application.showCommonDailog(this@MandateListActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    } else {
                        params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                    }
                    return params
                }
            }
            request.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    // Five-minute timeout (300000 ms) for the file transfer, again with a single
                    // attempt because retry rethrows.
                    return 300000
                }

                override fun getCurrentRetryCount(): Int {
                    return 300000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    throw error
                }
            }
            val mRequestQueue = requestQueue()
            mRequestQueue.add(request)
        }

    }

    /**
     * Builds the result dialog from dialog_factsheet_pdf with a fixed title and text. Share and
     * Open both turn file into a content URI, so file must be non-null or the !! throws on tap.
     */
    fun showFormDialog(context: Context, type: String, file: File?) {
        val builder = android.app.AlertDialog.Builder(context)
        val inflater: LayoutInflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        val dialogView: View = inflater.inflate(R.layout.dialog_factsheet_pdf, null)
        builder.setView(dialogView)
        val dialog: android.app.AlertDialog = builder.create()
        val mTvTitle: TextView = dialogView.findViewById(R.id.tvTitle)
        val mDisc = dialogView.findViewById<TextView>(R.id.textView30)
        val mTxtShare = dialogView.findViewById<TextView>(R.id.textView31)
        val mTxtOpen = dialogView.findViewById<TextView>(R.id.textView36)
        mTvTitle.text = "Mandate Form"
        mDisc.text = "Mandate form downloaded successfully"
        // Clears the window background so only the inflated view draws.
        Objects.requireNonNull(dialog.window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mTxtShare.setOnClickListener {
            dialog.dismiss()
            // FileProvider.getUriForFile throws IllegalArgumentException unless this authority is
            // declared with a path covering the file's folder.
            val mFileUri = FileProvider.getUriForFile(baseContext, packageName + ".fileprovider", file!!)
            val intentShareFile = Intent(Intent.ACTION_SEND)
            intentShareFile.type = "application/pdf"
            intentShareFile.putExtra(Intent.EXTRA_STREAM, mFileUri)
            // Grants the chosen app read access to the content URI for this share.
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intentShareFile, "Share with"))
        }
        mTxtOpen.setOnClickListener {
            // Only "pdf" launches a viewer; any other type just dismisses the dialog.
            if (type == "pdf") {
                val mPdfUri: Uri?
                val mIntent = Intent(Intent.ACTION_VIEW)
                mPdfUri = FileProvider.getUriForFile(baseContext, packageName + ".fileprovider", file!!)
                mIntent.setDataAndType(mPdfUri, "application/pdf")
                mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                try {
                    startActivity(mIntent)
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    Toast.makeText(this@MandateListActivity, getString(R.string.txt_no_pdf_viewer_installed), Toast.LENGTH_LONG).show()
                }
            }
            // The dialog closes whether or not a viewer started.
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Asks for read and write storage access through Dexter. onSameThread delivers the callbacks
     * on the calling thread.
     */
    private fun setPermission() {
        Dexter.withActivity(this).
        withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).
        withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                // Only a full grant retries the download. A partial grant leaves the user on the
                // list with no download started.
                if (report!!.areAllPermissionsGranted()) {
                    downloadMandateForm(mId1, mId2)
                }
                // A permanent denial shows a message instead of asking again.
                if (report.isAnyPermissionPermanentlyDenied) {
                    Toast.makeText(applicationContext, "Storage permission is needed to download the form.", Toast.LENGTH_LONG).show()
                }
            }

            // Skips a custom rationale and lets the system prompt appear again.
            override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                token!!.continuePermissionRequest()
            }
        })
            .withErrorListener {
                // Shown for errors reported by Dexter itself rather than for a denial.
                Toast.makeText(applicationContext, "Error occurred! ", Toast.LENGTH_SHORT).show()
            }
            .onSameThread()
            .check()
    }
}
