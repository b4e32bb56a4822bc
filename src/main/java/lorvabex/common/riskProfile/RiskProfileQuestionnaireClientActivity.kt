package lorvabex.common.riskProfile

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.callback.OnAnswerItemClick
import kotlinx.android.synthetic.main.activity_risk_profile_client.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Shows the risk profiler questionnaire to the client and submits the chosen answers.
 */
class RiskProfileQuestionnaireClientActivity : AppCompatActivity(), OnAnswerItemClick {
    private var mSession: AppSession? = null
    private var mApplication: AppApplication? = null
    var mRequestCount: Int = 0
    private var mChatList: ArrayList<JSONObject>? = null
    private var mAnswerList: ArrayList<JSONObject>? = null
    private var mQuestionsAdapter: RiskQuestionsAdapter? = null
    private var mAnswerAdapter: RiskAnswerAdapter? = null
    private var mPrimaryList: ArrayList<JSONObject>? = null
    private var mJsonArrayToBeSend: JSONArray = JSONArray()
    private var count: Int = 0
    private var mRiskProfile: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_risk_profile_client)

        // This must run before the request and the adapters, because both read the session and the
        // lists it creates.
        initializer()
        // Request to get risk profiler data.
        callRiskProfilerApi()
        // Initialize rv adapters.
        setRiskQuesAdapter()
        setRiskAnswerAdapter()
        iv_back_risk_profile.setOnClickListener { onBackPressed() }
        btn_submit_risk.setOnClickListener { callSubmitRiskProfileApi(mJsonArrayToBeSend) }
    }

    /**
     * Set risk profiler questionnaire answer adapter to answer recycler view.
     */
    private fun setRiskAnswerAdapter() {
        rv_risk_asses_ans?.run { setHasFixedSize(true) }
        rv_risk_asses_ans.run {
            layoutManager = LinearLayoutManager(this@RiskProfileQuestionnaireClientActivity, LinearLayoutManager.VERTICAL, false)
        }
        // The adapter is built only when mAnswerList is non-null. initializer runs first, so this
        // always succeeds in onCreate.
        mAnswerAdapter = mAnswerList?.let { RiskAnswerAdapter(this, it, this) }
        rv_risk_asses_ans?.run { adapter = mAnswerAdapter }
    }

    /**
     * Set risk profiler questionnaire data adapter to data and question recycler view.
     */
    private fun setRiskQuesAdapter() {
        rv_risk_asses_ques?.run { setHasFixedSize(true) }
        rv_risk_asses_ques?.run {
            layoutManager = LinearLayoutManager(this@RiskProfileQuestionnaireClientActivity, LinearLayoutManager.VERTICAL, false)
        }
        // Both adapters are built right after the request is queued and before any response
        // arrives. They hold the same list instances that the response handler fills later, which
        // is why only notifyDataSetChanged is needed afterwards.
        mQuestionsAdapter = mChatList?.let { RiskQuestionsAdapter(this, it, count) }
        rv_risk_asses_ques?.run { adapter = mQuestionsAdapter }
    }

    /**
     * Request to get risk profiler questionnaire data from server.
     * @method GET
     * @params {}
     */
    private fun callRiskProfilerApi() {
        var URL = ""
        /**
         * Added https:// string with the combination of broker's domain to send request on broker's
         * server. Also added hosting path on domain for performing any request on broker's server.
         */
        if (!TextUtils.isEmpty(mSession?.userBrokerDomain)) {
            // When the broker domain is empty, URL stays an empty string and the request is still
            // queued.
            URL = "https://" + mSession?.userBrokerDomain + mSession?.hostingPath + Config.GET_RISK_PROFILE_DATA
        }
        // Initialize volley string request for get risk profiler data.
        val mRequest = object : StringRequest(Method.GET, URL, Response.Listener<String> { response ->
            mPrimaryList = ArrayList()
            try {
                var mInt = 0
                val mJson = JSONObject(response)
                when (mJson.optInt("status")) {
                    0 -> {
                        val mJsonObject = mJson.optJSONObject("result")
                        val mJsonArray = mJsonObject?.optJSONArray("questionnaire")
                        if (mJsonArray != null) {
                            mInt = mJsonArray.length()
                            for (i in 0 until mInt) {
                                // Counting number of items.
                                count = mJsonArray.length()
                                // Get an single obj from whole collection of object presents in Json Array at index i.
                                val jsonObject = mJsonArray.optJSONObject(i)
                                // Fetch answer section from object.
                                val mSubArray = jsonObject.optJSONArray("choices")
                                if (mSubArray != null) {
                                    val c = mSubArray.length()
                                    // Run loop for number of answer item counts.
                                    for (j in 0 until c) {
                                        /**
                                         * During iterating over answer options, add and set an extra
                                         * parameter in answer item object with its default state as false.
                                         * This extra parameter named "selected".
                                         */
                                        val mSubObject = mSubArray.optJSONObject(j)
                                        // Every choice starts unselected, so the server can tell
                                        // chosen options from the rest by this flag alone.
                                        mSubObject.put("selected", false)
                                    }
                                }
                                // Add object to master list.
                                mPrimaryList?.add(jsonObject)
                            }
                        }
                        // The submitted array is the parsed response array itself. The choices
                        // given to the adapters are the same objects, so a "selected" flag set on
                        // a displayed answer is also set in what gets sent.
                        if (mJsonArray != null) {
                            /**
                             * Store array response in a json array. This array will be send to server,
                             * when all questions of this questionnaire will be checked. This array will
                             * carry a parameter named "selected".
                             * This parameter will return true for checked question/option and will
                             * return false for unchecked.
                             */
                            mJsonArrayToBeSend = mJsonArray
                        }
                        // 1. Check if master list is not empty.
                        // 2. Add data, answers in screen array lists.
                        // 3. Refresh adapters view.
                        if (!mPrimaryList.isNullOrEmpty()) {
                            // Only the first question goes on screen now. The rest stay in
                            // mPrimaryList until answers are given.
                            val jsonObject = mPrimaryList?.get(0)
                            mChatList?.add(prepareRiskModel(jsonObject?.optString("question")
                                    ?: "", 0, "isQuestion"))
                            mQuestionsAdapter?.notifyDataSetChanged()
                            val mSubArray = jsonObject?.optJSONArray("choices")
                            val list = ArrayList<JSONObject>()
                            if (mSubArray != null) {
                                for (k in 0 until mSubArray.length()) {
                                    list.add(mSubArray.getJSONObject(k))
                                }
                            }
                            mAnswerList?.clear()
                            mAnswerList?.addAll(list)
                            // The first question is shown here and removed from the pending queue.
                            // From then on, each answer click takes the next question from index
                            // 0.
                            mPrimaryList?.removeAt(0)
                            mAnswerAdapter?.notifyDataSetChanged()
                        }
                    }
                    else -> UtilityKotlin.onSnackFailure(rv_risk_asses_ques, mJson.optString("message"),
                            this@RiskProfileQuestionnaireClientActivity)
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
                UtilityKotlin.onSnackFailure(rv_risk_asses_ques, ex.message ?: "",
                        this@RiskProfileQuestionnaireClientActivity)
            }
        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val mNetworkResponse = VolleyError(String(error.networkResponse.data))
                try {
                    UtilityKotlin.onSnackFailure(rv_risk_asses_ques, mNetworkResponse.message.toString(),
                            this@RiskProfileQuestionnaireClientActivity)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                UtilityKotlin.onSnackFailure(rv_risk_asses_ques, this@RiskProfileQuestionnaireClientActivity.resources
                        .getString(R.string.no_internet), this@RiskProfileQuestionnaireClientActivity)
            }
        }) {
            /**
             * Passing some request headers
             */
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                // The session cookie is rebuilt for each request from the stored token pair. A
                // null session throws here.
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken +
                        "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }
        mRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // The value of 50000 is returned as milliseconds for the timeout and as the retry
                // count.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // This branch is reached only when the retry policy runs. A 401 shows the
                // session-expired dialog instead of retrying.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication)
                            .showCommonDailog(this@RiskProfileQuestionnaireClientActivity,
                                    getString(R.string.txt_session_expired),
                                    getString(R.string.txt_please_login_again_for_continue),
                                    "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // Adding request to request queue.
        AppApplication.requestQueue(this).add(mRequest)
    }

    /**
     * Submit the mJsonArrayToBeSend array response on server.
     * @method POST
     * @params mJsonArrayToBeSend
     */
    private fun callSubmitRiskProfileApi(mJsonArrayToBeSend: JSONArray) {
        val selectedUserJson = JSONObject()
        // The loader is shown and the submit button hidden so the questionnaire cannot be sent
        // twice while the request is in flight. Each response path below restores both.
        ll_loader.visibility = View.VISIBLE
        load_risk.smoothToShow()
        btn_submit_risk.visibility = View.GONE
        /**
         * If a broker is logged in, send uid and levelNo of the selected client onto the server.
         * Otherwise send uid and levelNo of login user.
         */
        val mUserUid: String
        val mLevelNo: String?
        if (mSession?.hasLoging == true && mSession?.loginType == "broker") {
            mUserUid = AppApplication.mJsonObjectClient.optString("uid")
            mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
        } else {
            mUserUid = mSession?.uid!!
            mLevelNo = mSession!!.levelNo
        }
        selectedUserJson.put("uid", mUserUid)
        selectedUserJson.put("levelNo", mLevelNo)
        val mainObj = JSONObject()
        mainObj.put("questionnaire", mJsonArrayToBeSend)
        var URL = ""
        /**
         * Added https:// string with the combination of broker's domain to send request on broker's
         * server. Also added hosting path on domain for performing any request on broker's server.
         */
        if (!TextUtils.isEmpty(mSession?.userBrokerDomain))
            // The selected user is sent as a JSON object string in the query parameter, for
            // example selectedUser={"uid":"…","levelNo":"…"}, and is not URL-encoded.
            URL = "https://" + mSession?.userBrokerDomain + mSession?.hostingPath + Config.SUBMIT_RISK_PROFILE_CLIENT + "?selectedUser=" +
                    selectedUserJson

        // Initialize volley json object request for send array to be send on server.
        val mJsonObjectRequest = object : JsonObjectRequest(Method.POST, URL, mainObj,
                Response.Listener { response ->
                    try {
                        load_risk.smoothToHide()
                        ll_loader.visibility = View.GONE
                        btn_submit_risk.visibility = View.VISIBLE
                        when (response.optInt("status")) {
                            0 -> {
                                val mJsonObject = response.optJSONObject("result")
                                if (mJsonObject != null) {
                                    // Get risk profile string from server response.
                                    mRiskProfile = mJsonObject.optString("riskProfile")
                                    // Start risk profile of a client on successful response of answered questionnaire.
                                    startActivity(Intent(this@RiskProfileQuestionnaireClientActivity,
                                            RiskProfileActivity::class.java)
                                            .putExtra("riskProfile", mRiskProfile))
                                    // The questionnaire screen is closed so that pressing back
                                    // from the result does not return to a finished questionnaire.
                                    finish()
                                } else {
                                    UtilityKotlin.onSnackFailure(appbar, response.optString("message"),
                                            this@RiskProfileQuestionnaireClientActivity)
                                }
                            }
                            else -> {
                                load_risk.smoothToHide()
                                ll_loader.visibility = View.GONE
                                btn_submit_risk.visibility = View.VISIBLE
                                when (response.optInt("status")) {
                                    -1 -> UtilityKotlin.onSnackFailure(appbar, response.optString("message"),
                                            this@RiskProfileQuestionnaireClientActivity)
                                    else -> UtilityKotlin.onSnackFailure(appbar, response.optString("message"),
                                            this@RiskProfileQuestionnaireClientActivity)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            load_risk.smoothToHide()
            ll_loader.visibility = View.GONE
            btn_submit_risk.visibility = View.VISIBLE
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // This clears a touch block that this method does not set itself.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                val mNetworkResponse = VolleyError(String(error.networkResponse.data))
                try {
                    if (mNetworkResponse.message != null) {
                        // Show error with snackbar.
                        UtilityKotlin.onSnackFailure(appbar, JSONObject(mNetworkResponse.message).optString("error"),
                                this@RiskProfileQuestionnaireClientActivity)
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                UtilityKotlin.showSnack(this@RiskProfileQuestionnaireClientActivity, getString(R.string.no_internet))
            }
        }) {
            /**
             * Passing some request headers
             */
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken +
                        "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }
        // Set a retry policy with overridden getCurrentTimeout() & getCurrentRetryCount().
        // A 401 response shows the session expired dialog.
        mJsonObjectRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@RiskProfileQuestionnaireClientActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // Adding request to request queue.
        AppApplication.requestQueue(this).add(mJsonObjectRequest)
    }

    /**
     * @method initializer
     * @description Initialize the session, application and screen lists.
     */
    private fun initializer() {
        mSession = AppSession.getInstance(this)
        mApplication = application as AppApplication
        mChatList = ArrayList()
        mAnswerList = ArrayList()
    }

    /**
     * An observer for rv adapter insert events. Scrolls to the newly inserted items while the
     * list is loading or the user is at the bottom of the list.
     */
    class ScrollToTopDataObserver(val layoutManager: LinearLayoutManager, val recyclerView: RecyclerView)
        : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
            // If the recycler view is initially being loaded or the user is at the bottom
            // of the list, scroll to the top of the newly added data
            val loading = lastVisiblePosition == -1
            // This treats the insert as happening at the end when the item just before the new
            // range was the last fully visible one.
            val atBottom = positionStart >= itemCount - 1 && lastVisiblePosition == positionStart - 1
            if (loading || atBottom) {
                recyclerView.scrollToPosition(positionStart)
            }
        }
    }

    /**
     * Create a chat item object with its description, marks and type.
     * @return chat item object.
     */
    private fun prepareRiskModel(mChat: String, mMarks: Int, mType: String): JSONObject {
        val mChatObj = JSONObject()
        // The keys desc, marksTotal and type are the fields read by the question adapter. The type
        // is "isQuestion" or "isAns".
        mChatObj.put("desc", mChat)
        mChatObj.put("marksTotal", mMarks)
        mChatObj.put("type", mType)
        return mChatObj
    }

    /**
     * Answer item click listener.
     * This method will perform action on receiving click command through interface.
     */
    override fun onAnswerClick(mJson: JSONObject, isClicked: Boolean) {
        // This marks the tapped choice object, which is shared with the outgoing array, before the
        // next question replaces the answer list.
        mJson.put("selected", true)
        // Add answer in screen list.
        mChatList?.add(prepareRiskModel(mJson.optString("option"), mJson.optInt("score"), "isAns"))
        if (!mPrimaryList.isNullOrEmpty()) {
            /**
             * 1. Check if master list is not empty.
             * 2. Add data, answers in screen array lists.
             * 3. Refresh adapters view.
             * 4. Remove item from master list.
             */
            val jsonObject = mPrimaryList?.get(0)
            mChatList?.add(prepareRiskModel(jsonObject?.optString("question")
                    ?: "", 0, "isQuestion"))

            val mSubArray = jsonObject?.optJSONArray("choices")
            val list = ArrayList<JSONObject>()
            if (mSubArray != null) {
                for (k in 0 until mSubArray.length()) {
                    list.add(mSubArray.getJSONObject(k))
                }
            }
            mAnswerList?.clear()
            mAnswerList?.addAll(list)
            mPrimaryList?.removeAt(0)
        } else {
            // With no questions left, the answer list is emptied so no further choices can be
            // tapped.
            mAnswerList?.clear()
        }

        mQuestionsAdapter?.notifyDataSetChanged()
        mAnswerAdapter?.notifyDataSetChanged()

        // Loop will run for the size of questions array.
        for (p in 0 until mJsonArrayToBeSend.length()) {
            val mSubJsonArray = mJsonArrayToBeSend.optJSONObject(p).optJSONArray("choices")
            if (mSubJsonArray != null) {
                // Loop will run for the size of answers array.
                for (q in 0 until mSubJsonArray.length()) {
                    val mSubJsonObject = mSubJsonArray.optJSONObject(q)
                    /**
                     * Finding out exact match of answer on which user has performed action.
                     */
                    if (mJson === mSubJsonObject) {
                        mSubJsonObject.put("selected", true)
                    }
                }
            }
        }
        // The submit button appears only after the last question has been answered: the queue of
        // pending questions is empty and the chat list holds one question entry plus one answer
        // entry per question, so with 5 questions it must hold 10 items.
        if (mPrimaryList?.isEmpty()!! && mChatList?.size == count * 2) {
            btn_submit_risk.visibility = View.VISIBLE
        } else {
            btn_submit_risk.visibility = View.GONE
        }
        Log.e("RISK ARRAY:", mJsonArrayToBeSend.toString())
    }
}
