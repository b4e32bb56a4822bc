/*
 * Runs a document-submission screen. It loads the user's bank accounts, lets the user upload a
 * cheque image for each one through ChequeUploadActivity, shows whether a signature file exists,
 * and posts the collected details to the server. The session's exchangeNseBseMfu value picks the
 * path: "1" uses callBanksAndIinHoldersApi and callSubmitDocApi, and "2" uses callBankMasterBseApi
 * and callSubmitBseDocApi; any other value loads no banks and makes submit do nothing. Bank rows
 * from the server are kept in mBankHolderList and handed to ChequeAdapter. After each upload,
 * onActivityResult marks the row submitted and records the cheque in mChequeArray and
 * mDocSubmitObj, which the submit methods then send. Every request goes through one shared Volley
 * queue, carries the session cookie, and has its URL and reply logged through insertApiData.
 */
package lorvabex.common.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.onboarding.adapter.ChequeAdapter
import lorvabex.common.onboarding.cheque.ChequeUploadActivity
import lorvabex.common.onboarding.signature.PreSignatureActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomProgressBar
import lorvabex.utils.customView.CustomTextViewRegular

import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements ChequeAdapter.OnItemClickListener so that tapping a bank row opens the cheque upload
 * screen for that row.
 */
class DocSubmitActivity : AppCompatActivity(), ChequeAdapter.OnItemClickListener {
    internal lateinit var mSession: AppSession
    private lateinit var mApplication: AppApplication
    /**
     * Created in setAdapter, then refreshed by updateList after a bank load and by
     * notifyDataSetChanged after a cheque upload.
     */
    private lateinit var mChequeList: ChequeAdapter
    private lateinit var mBundle: Bundle
    /**
     * Bank rows from the last successful bank load, each given extra "isSubmitted" and "image"
     * keys. It is only assigned inside the load responses, so onActivityResult needs a load to
     * have finished first.
     */
    private lateinit var mBankHolderList: ArrayList<JSONObject>
    /**
     * Scratch object reused by both bank loads for the row being built and by onActivityResult for
     * the parsed upload result; nothing reads it across those uses.
     */
    private lateinit var jsonObject1: JSONObject
    /**
     * Set in initializer; insertApiData dereferences it with !!, so it must not run before
     * initializer.
     */
    private var db: ApiDataBase? = null

    private var mDomainName = ""
    private var mSignFileName = ""
    /**
     * Holds the nseid on path "1" and the bseid on path "2". getDataFromBundle sets it, and both
     * the bank load and the submit call send it.
     */
    private var mIInId = ""
    /**
     * One dialog wrapper shared by both submit calls; each shows it at the start, and its response
     * or error path dismisses it.
     */
    private val progressBar = CustomProgressBar()
    private var mRequestCount = 0
    private var mAppId=""
    /**
     * Adapter position of the last tapped row, saved by onItemClick so that onActivityResult knows
     * which entry of mBankHolderList to mark.
     */
    private var mPos = 0

    /**
     * Holds one entry per bank account with an uploaded cheque, matched by bankCode plus
     * accountNo. It lives as long as the activity, so a re-upload replaces the old entry rather
     * than adding another.
     */
    private var mChequeArray = JSONArray()
    private var mCheques = JSONObject()
    /**
     * Request body built up over time. onActivityResult adds "appid" and, on path "1", "cheques";
     * the submit methods add the ids and signature name just before sending. It is never cleared,
     * so a second submit resends every key from the first.
     */
    private var mDocSubmitObj = JSONObject()
    /**
     * Raw JSON text of the "result" extra, passed on unchanged to PreSignatureActivity and to the
     * screen relaunched after a path "1" submit.
     */
    private var mResultData = ""
    /**
     * The "image" value of the most recent cheque upload only. callSubmitBseDocApi sends it as
     * "chequeName", so with several banks only the last upload's name is sent.
     */
    private var mChequeName=""
    private var mRequestQueue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doc_submit)
        // The order matters. initializer sets mSession and db, which getDataFromBundle and the
        // request methods read. setAdapter creates mChequeList before any bank load can call
        // updateList on it.
        initializer()
        getDataFromBundle()
        setAdapter()
        if (mSession.exchangeNseBseMfu == "1")
        {
            callBanksAndIinHoldersApi()
        }else if (mSession.exchangeNseBseMfu == "2")
        {
            // On this path mIInId is the bseid that getDataFromBundle read from the result JSON,
            // and may be empty.
            callBankMasterBseApi(mIInId)
        }
        setListener()
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not processed once the
        // screen is gone. Nulling the field makes any later requestQueue() call build a new queue.
        mRequestQueue?.stop()
        mRequestQueue = null
        super.onDestroy()
    }

    private fun requestQueue(): RequestQueue {
        // Builds the queue on first use with the application context rather than this activity,
        // then caches it for every later request.
        return mRequestQueue ?: Volley.newRequestQueue(applicationContext).also { mRequestQueue = it }
    }
    /**
     * Logs one API exchange under the fixed label "Submit Document". The insert runs on the
     * disk-IO executor, which keeps it off the main thread where Volley delivers responses.
     */
    private fun insertApiData(url: String, request: String, response: String,
                               time: String,endPoint:String) {

        val actor = ApiDataModel(
                url,
                request,
                response,
                "Submit Document",
                time
                ,endPoint)
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao()
                    .insertApiData(actor);
        }
    }

    private fun setListener() {
        // Opens the signature flow at stepNo 5, passing on this screen's domain and result data,
        // plus appid and mIInId. mIInId goes under "nseid" even on path "2".
        findViewById<ImageView>(
                R.id.iv_re_upload_sign).setOnClickListener {
            val i = Intent(
                    this,
                    PreSignatureActivity::class.java)
            i.putExtra("domain_name", mDomainName)
            i.putExtra("result", mResultData)
            i.putExtra("stepNo", 5)
            i.putExtra("fromNavigationPoint", "profile")
            val mBundle = Bundle()
            mBundle.putString("appid",mAppId)
            mBundle.putString("nseid" ,mIInId)
            i.putExtras(mBundle)
            startActivity(i)
        }

        findViewById<ImageView>(
                R.id.iv_video_kyc_back).setOnClickListener { onBackPressed() }

        findViewById<CustomButton>(
                R.id.btn_submit).setOnClickListener {
            // Submit goes ahead only when every bank row is flagged submitted; the exchange value
            // then picks which submit call runs.
            if(isUploaded()) {
                if (mSession.exchangeNseBseMfu == "1") {
                    callSubmitDocApi()
                } else if (mSession.exchangeNseBseMfu == "2") {
                    callSubmitBseDocApi()
                }
            }
            else
            {
                // The snack is anchored on the signature button's view only to find a parent
                // layout to show in.
                UtilityKotlin.onSnackFailureWithoutAction(findViewById(R.id.iv_re_upload_sign),"Please Upload cheques for above mentioned banks",this)
            }
        }
    }

    private fun initializer() {
        jsonObject1 = JSONObject()
        db = ApiDataBase.getInstance(applicationContext)
        mApplication = application as AppApplication
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()

    }

    /**
     * Copies the launch extras into fields and sets up the signature row. A missing "domain_name"
     * falls back to the session's broker domain, and a missing "result", "nseid" or "signFile"
     * becomes an empty string.
     */
    private fun getDataFromBundle() {
        var intent: Intent? = getIntent()
        if (intent != null && intent.hasExtra("domain_name")) {
            mDomainName = intent.getStringExtra("domain_name")!!
        } else {
            mDomainName = mSession.userBrokerDomain
        }
        if (intent != null && intent.hasExtra("result")) {
            mResultData = intent.getStringExtra("result")!!
        } else {
            mResultData = ""
        }

        // mResultData is "" when no "result" extra was passed, which is read as an empty object.
        var resultObj=if (mResultData.isEmpty()) JSONObject() else JSONObject(mResultData)
        if (mSession.exchangeNseBseMfu == "1") {
            if (intent != null && intent.hasExtra("nseid")) {
                mIInId = intent.getStringExtra("nseid")!!
            } else {
                mIInId = ""
            }
        }else if(mSession.exchangeNseBseMfu == "2"){
            // The id must be neither empty nor the text "null", which Android's optString returns
            // for a JSON null value; in either case mIInId stays empty. Example: {"bseid":null}
            // gives "null", so mIInId becomes "".
            mIInId = if(resultObj.optString("bseid")!="null" &&!TextUtils.isEmpty(resultObj.optString("bseid")))
                resultObj.optString("bseid") else ""
        }

        if ( intent != null && intent.hasExtra("signFile")) {
            mSignFileName = intent.getStringExtra("signFile")!!
        } else {
            mSignFileName = ""
        }

        // A non-empty signFile means a signature exists. The session flag is set, and the row
        // shows the green check and the reload icon. Otherwise the gray check and the upload icon
        // are shown.
        if (!TextUtils.isEmpty(mSignFileName)) {
            mSession.hasSignatureScreen=true
            findViewById<CustomTextViewRegular>(R.id.tv_signature).text="Signature Uploaded Successfully"
            findViewById<ImageView>(R.id.imageView10).setImageResource(R.drawable.check_green)
            findViewById<ImageView>(R.id.iv_re_upload_sign).setImageResource(R.drawable.reload)
        }
        else
        {
            findViewById<CustomTextViewRegular>(R.id.tv_signature).text="Add Your Signature"
            findViewById<ImageView>(R.id.imageView10).setImageResource(R.drawable.check_gray)
            findViewById<ImageView>(R.id.iv_re_upload_sign).setImageResource(R.drawable.upload)
        }

        // The string template turns a missing "appid" extra into the four-letter text "null"
        // rather than an empty string, and that text is what later requests and screens receive.
        mAppId = "${intent!!.getStringExtra("appid")}"

    }

    private fun setAdapter() {

        // The adapter starts with an empty list; rows only arrive when a bank load calls
        // updateList.
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_cheque_list).layoutManager = layoutManager
        mChequeList = ChequeAdapter(this, ArrayList(), this)
        findViewById<RecyclerView>(R.id.rv_cheque_list).addItemDecoration(
                DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.rv_cheque_list).adapter = mChequeList
    }

    private fun isUploaded(): Boolean {
        // Reads the application-wide AppApplication.sBankList, which ChequeAdapter.updateList fills
        // with the same row objects as mBankHolderList, so the flag onActivityResult sets shows here.
        // An empty list passes, so submit is allowed when there are no banks.
        for (obj in AppApplication.sBankList) {
            if(!obj.optBoolean("isSubmitted"))
            {
                return false
            }
        }
        return true
    }

    /**
     * Builds the {"uid","levelNo"} object that every request appends to its URL. A logged-in
     * broker acts for the client held in AppApplication.mJsonObjectClient, so that client's ids
     * are used; any other user sends their own ids from the session.
     */
    private fun getSelectedUser(): JSONObject {
        val mSelectedUsObj = JSONObject()

        try {
            val mUid: String
            val mLevelNo: String
            if (mSession.hasLoging && mSession.getLoginType() == "broker") {

                mUid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")

            } else {
                mUid = mSession.uid
                mLevelNo = mSession.levelNo
            }

            mSelectedUsObj.put("uid", mUid)
            mSelectedUsObj.put("levelNo", mLevelNo)


        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return mSelectedUsObj

    }

    private fun callBanksAndIinHoldersApi() {
        findViewById<ProgressBar>(R.id.pb_cheque).visibility = View.VISIBLE
        // selectedUser is concatenated as the JSON object's toString() text. When mIInId is empty
        // the URL carries "nseid=" with no value.
        val url = ("https://" + mDomainName + mSession.hostingPath
                + Config.GET_BANK_IIN_HOLDERS_API + "?nseid=" + mIInId) + "&mobileApp=true&selectedUser=" +
                this.getSelectedUser()

        val mAddressRequest = object : StringRequest(Request.Method.GET,
                url,
                Response.Listener { response ->
                    findViewById<ProgressBar>(R.id.pb_cheque).visibility = View.GONE
                    try {

                        // A reply that is not JSON throws here and is only printed, so the spinner
                        // stays hidden and the list stays empty.
                        val jObj = JSONObject(response)
                        if (url != null) {
                            insertApiData(url,"GET API has REQ in URL",jObj.toString(),
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.GET_BANK_IIN_HOLDERS_API);
                        }
                        // Status 0 means success; any other status shows the server's "message" as
                        // a toast.
                        if (jObj.optInt("status") == 0) {

                            val resultObj = jObj.optJSONObject("result")
                            if(resultObj != null){
                                val bankArray = resultObj.optJSONArray("banks")

                                // Each row is marked not submitted with an empty image before
                                // display. After a fresh load, isUploaded therefore stays false
                                // until every row has an upload.
                                mBankHolderList = ArrayList()
                                if (bankArray != null) {
                                    for (j in 0 until bankArray.length()) {
                                        // Rows are the server's own objects modified in place, so
                                        // any extra keys the server sent travel with them to the
                                        // adapter and to the upload screen.
                                        jsonObject1 = bankArray.getJSONObject(j)
                                        try {
                                            jsonObject1.put("isSubmitted", false)
                                            jsonObject1.put("image", "")

                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                        mBankHolderList.add(jsonObject1)
                                    }

                                    // An empty "banks" array shows the no-data text. A missing
                                    // array changes neither the list nor that text.
                                    if (mBankHolderList.isNotEmpty()) {
                                        mChequeList.updateList(mBankHolderList)
                                        findViewById<TextView>(R.id.tv_no_data_for_bank).visibility = View.GONE
                                    } else {
                                        findViewById<TextView>(R.id.tv_no_data_for_bank).visibility = View.VISIBLE
                                    }
                                }
                            }

                        } else {
                            Toast.makeText(this@DocSubmitActivity,
                                    jObj.optString("message"),
                                    Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            findViewById<ProgressBar>(R.id.pb_cheque).visibility = View.GONE
            // When the error has an HTTP body, the toast shows that raw body text, since
            // VolleyError(jsonError) only wraps it as the message. Without a body, only a lost
            // connection is reported, and other failures such as timeouts show nothing.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val jsonError = String(error.networkResponse.data)
                val errorObject = VolleyError(jsonError)
                try {
                    Toast.makeText(this@DocSubmitActivity, "${errorObject.message}",
                            Toast.LENGTH_LONG).show()

                } catch (exception: JSONException) {
                    exception.printStackTrace()
                }
            }else {
                if (error is NoConnectionError) {
                    Toast.makeText(this@DocSubmitActivity, resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show()
                }
            }
        }) {
            // Headers are built when the request is sent, so the cookie carries the session's
            // current token and token ID.
            override fun getHeaders(): MutableMap<String, String> {
                val params = java.util.HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession.getServerToken() +
                        "; c_ux=" + mSession.getServerTokenID()
                return params
            }

        }.apply {
            // Timeout is 50000 ms. Volley stops retrying when retry() throws, and this retry()
            // always throws, first showing the session-expired dialog on a 401, so failures
            // reach the error listener.
            retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        val mApplication =
                                application as AppApplication
                        mApplication.showCommonDailog(
                                this@DocSubmitActivity, getString(
                                R.string.txt_session_expired
                        ),
                                getString(
                                        R.string.txt_please_login_again_for_continue
                                ),
                                "sessionExpired")
                        throw error
                    }
                    throw error
                }
            }
        }

        // All calls share one RequestQueue, stopped in onDestroy.
        val addRequest: RequestQueue = requestQueue()
        addRequest.add(mAddressRequest)
    }

    private fun callBankMasterBseApi(mBseId: String) {
        findViewById<ProgressBar>(R.id.pb_cheque).visibility = View.VISIBLE
        // Same shape as the path "1" load, but keyed by bseid and sent without the mobileApp flag.
        val url = ("https://" + mDomainName + mSession.hostingPath
                + Config.BSE_GET_BANK_LIST_API + "?bseid=" + mBseId)+"&selectedUser="+ this.getSelectedUser()

        val mRequest = object : StringRequest(Request.Method.GET,
                url,
                Response.Listener { response ->
                    findViewById<ProgressBar>(R.id.pb_cheque).visibility = View.GONE
                    try {
                        val mIinHolderList = ArrayList<JSONObject>()

                        val jObj = JSONObject(response)
                        if (url != null) {
                            insertApiData(url,"GET API has REQ in URL",jObj.toString(),
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.BSE_GET_BANK_LIST_API);
                        }
                        // On success the rows come from result.data instead of result.banks, and
                        // each gets the same isSubmitted and image defaults.
                        if (jObj.optInt("status") == 0) {
                            val obj = jObj.optJSONObject("result")
                            // obj is null when "result" is absent, and then no array is read.
                            val array = obj?.optJSONArray("data")

                            mBankHolderList = ArrayList()
                            if (array != null) {
                                for (j in 0 until array.length()) {
                                    jsonObject1 = array.getJSONObject(j)
                                    try {
                                        jsonObject1.put("isSubmitted", false)
                                        jsonObject1.put("image", "")

                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                    mBankHolderList.add(jsonObject1)
                                }
                                if (mBankHolderList.isNotEmpty()) {
                                    mChequeList.updateList(mBankHolderList)
                                    findViewById<TextView>(R.id.tv_no_data_for_bank).visibility = View.GONE
                                } else {
                                    findViewById<TextView>(R.id.tv_no_data_for_bank).visibility = View.VISIBLE
                                }
                            }

                        } else {
                            // The spinner was already hidden at the top of the listener.
                            findViewById<ProgressBar>(R.id.pb_cheque).visibility = View.GONE
                            Toast.makeText(this@DocSubmitActivity,
                                    jObj.optString("message"),
                                    Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }, Response.ErrorListener { error ->
            findViewById<ProgressBar>(R.id.pb_cheque).visibility = View.GONE
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val jsonError = String(error.networkResponse.data)
                val errorObject = VolleyError(jsonError)

                try {
                    Toast.makeText(this@DocSubmitActivity, "${errorObject.message}",
                            Toast.LENGTH_LONG).show()
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                }
            } else {
                if (error is NoConnectionError) {
                    Toast.makeText(this@DocSubmitActivity, resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show()
                }
            }
        }) {
            override fun getHeaders(): MutableMap<String, String> {
                val params = java.util.HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession.getServerToken() +
                        "; c_ux=" + mSession.getServerTokenID()
                return params
            }

        }.apply {
            // Same retry behaviour as the policy in callBanksAndIinHoldersApi.
            retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        val mApplication =
                                application as AppApplication
                        mApplication.showCommonDailog(
                                this@DocSubmitActivity, getString(
                                R.string.txt_session_expired
                        ),
                                getString(
                                        R.string.txt_please_login_again_for_continue
                                ),
                                "sessionExpired")
                        throw error
                    }
                    throw error
                }
            }
        }

        val addRequest: RequestQueue = requestQueue()
        addRequest.add(mRequest)
    }


    /**
     * Posts mDocSubmitObj for path "1". The nseid, signature name and appid are written just
     * before sending, so they overwrite any "appid" stored by onActivityResult; the "cheques"
     * array added there is sent as it stands.
     */
    private fun callSubmitDocApi() {
        progressBar.show(this, "Submitting your details...", R.drawable.ic_form_submit)
        val url = ("https://" + mDomainName + mSession.hostingPath
                + Config.POST_SUBMIT_DOCS_API)+"?selectedUser="+ this.getSelectedUser()
        try {
            mDocSubmitObj.put("nseid" ,mIInId)
            mDocSubmitObj.put("signature1Name" ,mSignFileName)
            mDocSubmitObj.put("appid" ,mAppId)


            val jsonObjectRequest = object : JsonObjectRequest(Request.Method.POST,
                    url, mDocSubmitObj, Response.Listener { response ->
                progressBar.dialog.dismiss()

                try {
                    // Status 0 with a result object counts as accepted. Any other status, or a
                    // missing result, shows the reply's "message" as a failure snack.
                    if (response.optInt("status") == 0) {
                        val resultObj = response.optJSONObject("result")
                        if (url != null) {
                            insertApiData(url,"GET API has REQ in URL",resultObj.toString(),
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.POST_SUBMIT_DOCS_API)
                        }
                        if (resultObj != null) {
                            // The returned "iinid" is saved to the session, and this screen is
                            // started again with the returned "filename" as signFile. The new
                            // instance therefore shows the signature as uploaded and reloads the
                            // bank list.
                            mSession?.iinId = resultObj.optString("iinid")
                            val i = Intent(this@DocSubmitActivity,
                                    DocSubmitActivity::class.java)
                            i.putExtra("domain_name", mDomainName)
                            i.putExtra("nseid", mIInId)
                            i.putExtra("signFile", resultObj.optString("filename"))
                            i.putExtra("result", mResultData)
                            i.putExtra("appid", mAppId)
                            startActivity(i)
                        }else
                        {
                            UtilityKotlin.onSnackFailure(findViewById(R.id.rv_cheque_list),response.optString("message"),this@DocSubmitActivity)
                            progressBar.dialog.dismiss()
                        }
                    } else {
                        progressBar.dialog.dismiss()
                        UtilityKotlin.onSnackFailure(findViewById(R.id.rv_cheque_list),response.optString("message"),this@DocSubmitActivity)

                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }, Response.ErrorListener { error ->
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // The server's error body is expected to be JSON. If it is not, JSONObject
                    // throws, the catch only prints, and no message appears.
                    progressBar.dialog.dismiss()

                    val jsonError = String(error.networkResponse.data)
                    val errorObject = VolleyError(jsonError)

                    try {
                        if(errorObject.message!=null)
                        {
                     // The snack text is taken from the "error" key of the server's reply body.
                     UtilityKotlin.onSnackFailure(findViewById(R.id.rv_cheque_list),JSONObject(jsonError).optString("error"),this@DocSubmitActivity)
                        }
                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                    }
                } else {
                    // Without a body only a lost connection gets a snack; the dialog is dismissed
                    // in both branches.
                    progressBar.dialog.dismiss()
                    if (error is NoConnectionError) {
                        UtilityKotlin.showSnack(this@DocSubmitActivity,getString(R.string.no_internet))
                    }
                }
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val params = java.util.HashMap<String, String>()
                    params["User-Agent"] = "MintApp"
                    params["cookie"] = "connect.sid=" + mSession.getServerToken() +
                            "; c_ux=" + mSession.getServerTokenID()
                    return params
                }
            }
            // Same retry behaviour as the policy in callBanksAndIinHoldersApi.
            jsonObjectRequest.apply {
                retryPolicy = object : RetryPolicy {
                    override fun getCurrentTimeout(): Int {
                        return 50000
                    }

                    override fun getCurrentRetryCount(): Int {
                        return 50000
                    }

                    @Throws(VolleyError::class)
                    override fun retry(error: VolleyError) {
                        val networkResponse = error.networkResponse

                        if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            val mApplication =
                                    application as AppApplication
                            mApplication.showCommonDailog(
                                    this@DocSubmitActivity, getString(
                                    R.string.txt_session_expired
                            ),
                                    getString(
                                            R.string.txt_please_login_again_for_continue
                                    ),
                                    "sessionExpired")
                            throw error
                        }
                        throw error
                    }
                }
            }

            // Any exception while building the body or the request lands in the outer catch and is
            // only printed.
            requestQueue().add(jsonObjectRequest)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Posts mDocSubmitObj for path "2" with bseid, signature name, appid and chequeName. Because
     * onActivityResult adds "cheques" only on path "1", this body gets no cheque array from
     * uploads.
     */
    private fun callSubmitBseDocApi() {
        progressBar.show(this, "Submitting your details...", R.drawable.ic_form_submit)
        val url = ("https://" + mDomainName + mSession.hostingPath
                + Config.BSE_SUBMIT_DOCUMENT_API)+"?selectedUser="+ this.getSelectedUser()
        try {
            mDocSubmitObj.put("bseid" ,mIInId)
            mDocSubmitObj.put("signature1Name" ,mSignFileName)
            mDocSubmitObj.put("appid" ,mAppId)
            mDocSubmitObj.put("chequeName" ,mChequeName)


            val jsonObjectRequest = object : JsonObjectRequest(Request.Method.POST,
                    url, mDocSubmitObj, Response.Listener { response ->
                progressBar.dialog.dismiss()

                try {
                    // A success shows the reply's "BSEResponse" text as a success snack and keeps
                    // the user on this screen. A non-zero status shows the reply's "error" field
                    // instead of "message".
                    if (response.optInt("status") == 0) {
                        val resultObj = response.optJSONObject("result")
                        if (url != null) {
                            insertApiData(url,"GET API has REQ in URL",resultObj.toString(),
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.BSE_SUBMIT_DOCUMENT_API)
                        }
                        if (resultObj != null) {
                          UtilityKotlin.onSnackSuccess(findViewById(R.id.rv_cheque_list),resultObj.optString("BSEResponse"),this@DocSubmitActivity)

                        }else
                        {
                            progressBar.dialog.dismiss()
                        }
                    } else {
                        progressBar.dialog.dismiss()
                        UtilityKotlin.onSnackFailure(findViewById(R.id.rv_cheque_list),response.optString("error"),this@DocSubmitActivity)

                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }, Response.ErrorListener { error ->
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    progressBar.dialog.dismiss()

                    val jsonError = String(error.networkResponse.data)
                    val errorObject = VolleyError(jsonError)

                    try {
                        if(errorObject.message!=null)
                        {
                            UtilityKotlin.onSnackFailure(findViewById(R.id.rv_cheque_list),JSONObject(jsonError).optString("error"),this@DocSubmitActivity)
                        }
                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                    }
                } else {
                    if (error is NoConnectionError) {
                        UtilityKotlin.showSnack(this@DocSubmitActivity,getString(R.string.no_internet))
                    }
                }
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val params = java.util.HashMap<String, String>()
                    params["User-Agent"] = "MintApp"
                    params["cookie"] = "connect.sid=" + mSession.getServerToken() +
                            "; c_ux=" + mSession.getServerTokenID()
                    return params
                }
            }
            // Same retry behaviour as the policy in callBanksAndIinHoldersApi.
            jsonObjectRequest.apply {
                retryPolicy = object : RetryPolicy {
                    override fun getCurrentTimeout(): Int {
                        return 50000
                    }

                    override fun getCurrentRetryCount(): Int {
                        return 50000
                    }

                    @Throws(VolleyError::class)
                    override fun retry(error: VolleyError) {
                        val networkResponse = error.networkResponse

                        if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            val mApplication =
                                    application as AppApplication
                            mApplication.showCommonDailog(
                                    this@DocSubmitActivity, getString(
                                    R.string.txt_session_expired
                            ),
                                    getString(
                                            R.string.txt_please_login_again_for_continue
                                    ),
                                    "sessionExpired")
                            throw error
                        }
                        throw error
                    }
                }
            }

            requestQueue().add(jsonObjectRequest)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    /**
     * Saves the tapped position for onActivityResult, then opens the cheque upload screen. It
     * passes the domain, mIInId under "iinid", appid, and the row's JSON under "docs". Request
     * code 2 is the code onActivityResult matches.
     */
    override fun onItemClick(position: Int, jsonObject: JSONObject) {
        mPos = position
        val mIntent = Intent(
                this,
                ChequeUploadActivity::class.java)
        mIntent.putExtra("domain_name", mDomainName)
        mIntent.putExtra("iinid", mIInId)
        mIntent.putExtra("appid", mAppId)
        mIntent.putExtras(mBundle)
        mIntent.putExtra("docs", jsonObject.toString())
        startActivityForResult(mIntent,2)

    }

    /**
     * Handles a finished cheque upload. The "DOCS" extra is JSON from which isSubmitted, image,
     * accountNo, bankCode and defaultBankFlag are read. A missing or empty extra, or any other
     * request code, changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 2) {
            if (data?.getStringExtra("DOCS") != null && !TextUtils.isEmpty(data.getStringExtra("DOCS"))) {
                val selectedObject  = data.getStringExtra("DOCS")

                jsonObject1 = JSONObject(selectedObject)

                // Setting the flag on this object changes the row object that updateList handed to
                // the adapter, so both the list display and isUploaded see the new value.
                val obj :JSONObject = mBankHolderList.get(mPos)
                obj.put("isSubmitted",jsonObject1.optBoolean("isSubmitted"))
                // This appid is overwritten by mAppId when either submit method runs.
                mDocSubmitObj.put("appid" ,data.getStringExtra("appid"))

                // a new entry per uploaded cheque, so earlier entries in the array keep their values
                mCheques=JSONObject()
                mCheques.put("image" ,jsonObject1.optString("image"))
                mCheques.put("accountNo" ,jsonObject1.optString("accountNo"))
                mCheques.put("bankCode" ,jsonObject1.optString("bankCode"))
                mCheques.put("defaultBankFlag" ,jsonObject1.optBoolean("defaultBankFlag"))

                // An upload for a bank account already in the array replaces its earlier entry;
                // other accounts' entries are kept.
                var chequeIndex = mChequeArray.length()
                // Scans for an earlier entry with the same bankCode and accountNo; if several
                // matched, the last one would win. Example: with entries for A/1 at 0 and B/2 at
                // 1, an upload for B/2 gives index 1 and replaces that entry, while an upload for
                // C/3 keeps index 2 and is appended.
                for (k in 0 until mChequeArray.length()) {
                    val existing = mChequeArray.optJSONObject(k)
                    if (existing != null && existing.optString("bankCode") == mCheques.optString("bankCode")
                            && existing.optString("accountNo") == mCheques.optString("accountNo")) {
                        chequeIndex = k
                    }
                }
                // JSONArray.put(index, value) replaces the element at that index, or appends it
                // when the index equals the current length.
                mChequeArray.put(chequeIndex, mCheques)
                if (mSession.exchangeNseBseMfu == "1") {
                    // Only path "1" sends the array; path "2" sends just mChequeName.
                    mDocSubmitObj.put("cheques", mChequeArray)
                }
                // Overwritten on every upload, so it always names the latest cheque, whichever
                // bank it was for.
                mChequeName=jsonObject1.optString("image")
                // Redraws the rows so the newly flagged row shows as uploaded.
                mChequeList.notifyDataSetChanged()

            }

        }
    }
}
