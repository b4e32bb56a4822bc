/*
 * Logs a user in against a broker domain with credentials handed over by the previous screen, then
 * opens whichever screen the server reply calls for. Both tappable views call callLoginApi with a
 * tag ("on" or "skip"); the tag picks which spinner is shown and, for client logins, whether
 * onboarding or the client home opens. parseNetworkResponse copies values from the login reply's
 * headers into the session's server token and token ID, and the later GET requests send those back
 * as cookies. For client users on the "on" path whose exchangeNseBseMfu is "1" or "2",
 * callClientInfoApi chains into callAppIInApi or callBseAppUccApi, which open the user picker or
 * onboarding. getDataFromBundle must fill the credential fields before any request is built.
 */
package lorvabex.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.admin.activity.AdminActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.SelectOnBoardingUserActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import kotlinx.android.synthetic.main.activity_initiate_on_boarding.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own View.OnClickListener, so onClick can tell the two taps apart by view id.
 */
class InitiateOnBoardingActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set in onCreate from AppSession.getInstance. The request code dereferences it with !!, so no
     * request may be built before onCreate runs.
     */
    var mSession: AppSession? = null
    /**
     * Host part of every login URL. It comes from the "domain_name" extra, or from the session's
     * stored broker domain when that extra is absent.
     */
    var mDomainName = ""
    /**
     * Raw JSON text of the "result" extra; empty when the extra is absent.
     */
    private var mUserDataFromReg = ""
    /**
     * Sent as the "email" form field, and saved as the session userId after a successful login.
     */
    var mUserName = ""
    /**
     * Password from the "pass" extra. It is sent in the login form and stored as the session
     * userpw on success.
     */
    var mPass = ""
    /**
     * Parsed form of mUserDataFromReg. It is an empty object when that text is empty or the word
     * "null", so optString lookups on it return "".
     */
    private var mJsonDataLogin = JSONObject()
    /**
     * Logo from the "logoPath" extra, or the session's current logo. It is written back to the
     * session after login only when it is non-empty.
     */
    private var mLogoPath = ""

    /**
     * The order matters: the layout must be set before setListeners touches its views, and the
     * session must exist before getDataFromBundle falls back to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initiate_on_boarding)
        mSession = AppSession.getInstance(this)
        getDataFromBundle()
        setListeners()
    }

    /**
     * Reads the launching intent's extras into the fields. Each value falls back to the session or
     * to "" when its extra is absent.
     */
    private fun getDataFromBundle() {
        val intent = intent
        // The !! applies only when the key is present; an absent key takes the session branch
        // instead.
        mDomainName = if (intent != null && intent.hasExtra("domain_name"))
            intent.getStringExtra("domain_name")!!
        else
            mSession!!.userBrokerDomain

        // Missing "result" leaves the text empty, which the next step turns into an empty JSON
        // object.
        mUserDataFromReg = if (intent != null && intent.hasExtra("result"))
            intent.getStringExtra("result")!!
        else
            ""

        // When the text is neither empty nor "null", it must be JSON object text; anything else
        // makes the JSONObject constructor throw a JSONException here, during onCreate.
        mJsonDataLogin = if (!TextUtils.isEmpty(mUserDataFromReg) && !mUserDataFromReg.equals("null", ignoreCase = true))
            JSONObject(mUserDataFromReg)
        else
            JSONObject()

        // optString already yields "" for a missing key, so a registration result without
        // "username" leaves the login name empty.
        mUserName = if (!TextUtils.isEmpty(mJsonDataLogin.optString("username"))) mJsonDataLogin.optString("username") else ""

        // With no "logoPath" extra, mLogoPath holds the session logo, so the later write-back
        // stores the same value again.
        mLogoPath = if (intent != null && intent.hasExtra("logoPath"))
            intent.getStringExtra("logoPath").toString()
        else
            mSession!!.appLogo

        mPass = if (intent != null && intent.hasExtra("pass"))
            intent.getStringExtra("pass")!!
        else
            ""
    }

    /**
     * Both views share this activity as their listener, and onClick separates them by id.
     */
    private fun setListeners() {
        btn_ini_on_board.setOnClickListener(this)
        tv_request_video_kyc.setOnClickListener(this)


    }

    /**
     * Posts the login form and routes on the reply. clickedView is "on" for btn_ini_on_board and
     * "skip" for tv_request_video_kyc. It selects which progress view runs, which view stopLoading
     * restores and, for clients, where they land.
     */
    private fun callLoginApi(clickedView: String) {

        UtilityKotlin.hideKeyboard(this, cl_otp_done)

        // The "on" path blanks the button text while its spinner runs. The "skip" path hides the
        // text view instead, and an invisible view takes no taps until stopLoading shows it again.
        if (clickedView == "on") {
            pb_ini_onb.smoothToShow()
            btn_ini_on_board.text = ""
        } else {
            pb_ini_skip.smoothToShow()
            tv_request_video_kyc.visibility = View.INVISIBLE
        }

        // The reply, whatever it is, stops the spinner of the button that sent the request.
        fun stopLoading() {
            if (clickedView == "on") {
                pb_ini_onb.hide()
                btn_ini_on_board.setText(getString(R.string.otp_success_footer_btn_txt))
            } else {
                pb_ini_skip.hide()
                tv_request_video_kyc.visibility = View.VISIBLE
            }
        }

        val URL: String = "https://" + mDomainName + mSession!!.getHostingPath() + Config.AUTHENTICATION


        // Volley runs parseNetworkResponse below on its worker thread before it delivers this
        // listener. The cookie values it stores are therefore already in the session when the
        // follow-up requests are built here.
        val stringRequest = object : StringRequest(Request.Method.POST, URL,
                Response.Listener { response ->
                    try {
                        // A body that is not JSON throws here and lands in the catch below, which
                        // resets the spinner and shows the generic message.
                        val jsonObject = JSONObject(response)
                        val status = jsonObject.optInt("status")
                        run {

                            // optJSONObject returns null when "result" is missing or is not an
                            // object, and that case also falls to the failure branch.
                            val jsonObjectResult = jsonObject.optJSONObject("result")
                            // A status other than 0 takes the failure branch below, so the spinner stops.
                            if (status == 0 && jsonObjectResult != null) {
                                // Credentials are saved before the token check, so they are stored
                                // on both the OTP path and the direct path.
                                mSession!!.userId = mUserName
                                mSession!!.userpw = mPass
                                mSession!!.loginBy = "user_password"

                                if (mLogoPath.isNotEmpty())
                                    mSession!!.appLogo = mLogoPath

                                // A "token" in the result sends the user to the OTP screen with
                                // that token and the mobile number. This activity is not finished,
                                // and no profile fields are copied on this path.
                                if (jsonObjectResult.has("token")) {
                                    val otpScreenIntent = Intent(applicationContext, OTPVerificationActivity::class.java)
                                    otpScreenIntent.putExtra("token", jsonObjectResult.optString("token"))
                                    otpScreenIntent.putExtra("mobile", jsonObjectResult.optString("mobile"))
                                    startActivity(otpScreenIntent)
                                } else {


                                    // Copies the profile into the session. optString turns each
                                    // missing key into "", so an absent field overwrites any
                                    // earlier value with empty text.
                                    mSession!!.username = jsonObjectResult.optString("username")
                                    mSession!!.name = jsonObjectResult.optString("name")
                                    mSession!!.personName = jsonObjectResult.optString("name")
                                    mSession!!.brokerFullName = jsonObjectResult.optString("name")
                                    mSession!!.uid = jsonObjectResult.optString("uid")
                                    mSession!!.lead = jsonObjectResult.optString("isLead")
                                    mSession!!.userBrokerDomain = jsonObjectResult.optString("brokerDomain")
                                    mSession!!.loginType = jsonObjectResult.optString("userType")
                                    mSession!!.levelId = jsonObjectResult.optString("levelid")
                                    mSession!!.bid = jsonObjectResult.optString("bid")
                                    mSession!!.setBrokerUID(jsonObjectResult.optString("brokerUid"))
                                    mSession!!.setLowerReportingLevels(jsonObjectResult.optString("lowerReportingLevels"))
                                    mSession!!.setLevelNo(jsonObjectResult.optString("levelNo"))
                                    mSession!!.setReportingLevelName(jsonObjectResult.optString("reportingLevelName"))
                                    mSession!!.setEmail(jsonObjectResult.optString("email"))
                                    // Each of the three feature flags is true only for the exact
                                    // string "1"; "0", "" or a missing key all give false.
                                    mSession!!.hasSoaDownloadEnable = jsonObjectResult.optString("allowSOADownload") == "1"
                                    mSession!!.hasTransectionEnable = jsonObjectResult.optString("txnEnable") == "1"
                                    mSession!!.hasEdge360 = jsonObjectResult.optString("useEdge360") == "1"
                                    // Marks the session as logged in. callAllowedFeatures below
                                    // reads this flag to choose which uid to send.
                                    mSession!!.setHasLoging(true)
                                    // Routing uses the loginType just stored from "userType".
                                    // "broker" and "admin" open their home screens in a new task
                                    // that clears the old one, and every other type is handled as
                                    // a client.
                                    if (mSession!!.loginType == "broker") {
                                        val brokerIntent = Intent(applicationContext, BrokerActivity::class.java)
                                        brokerIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        startActivity(brokerIntent)
                                        finish()
                                    } else if (mSession!!.loginType == "admin") {
                                        val adminIntent = Intent(applicationContext, AdminActivity::class.java)
                                        adminIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        startActivity(adminIntent)
                                        finish()
                                    } else {
                                        // exchangeNseBseMfu is read from the session as already
                                        // stored, not from this reply. Only the "on" path with "1"
                                        // or "2" takes the client-info chain; that branch neither
                                        // stops the spinner nor finishes, and leaves the next
                                        // screen to the chained calls.
                                        if (clickedView == "on" && (mSession!!.exchangeNseBseMfu == "1" || mSession!!.exchangeNseBseMfu == "2")) {
                                            // The client info sets the app id; its profiles open the picker or onboarding.
                                            callClientInfoApi()
                                        } else if (clickedView == "on") {
                                            // The "on" path with any other exchange value opens
                                            // onboarding directly, passing the domain that was
                                            // just stored.
                                            val onBoardingIntent = Intent(applicationContext, OnBoardingActivity::class.java)
                                            onBoardingIntent.putExtra("domain_name", mSession?.userBrokerDomain)
                                            onBoardingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            startActivity(onBoardingIntent)
                                            finish()
                                        } else {
                                            // The "skip" path takes every client straight to the
                                            // client home screen, whatever the exchange value.
                                            val intent = Intent(applicationContext, ClientActivity::class.java)
                                            intent.putExtra("domain_name", mSession?.userBrokerDomain)
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            startActivity(intent)
                                            finish()
                                        }
                                    }

                                }
                                // Runs after every success branch, the OTP one included. finish()
                                // above only schedules the activity's end, so this request is
                                // still queued.
                                callAllowedFeatures()
                            } else {
                                // The server's message appears in a snackbar anchored on
                                // pb_ini_onb, whichever tag started the request.
                                stopLoading()
                                val message = jsonObject.optString("message")
                                UtilityKotlin.onSnackFailure(pb_ini_onb, message, this@InitiateOnBoardingActivity)

                            }
                        }
                    } catch (e: Exception) {
                        // Any exception thrown while handling a success reply ends here, whether
                        // it comes from JSON parsing or from the routing code.
                        println(e.localizedMessage)
                        stopLoading()
                        UtilityKotlin.onSnackFailureWithoutAction(pb_ini_onb, getString(R.string.txt_something_went_wrong_please_login_again), this@InitiateOnBoardingActivity)
                    }
                },

                Response.ErrorListener { error ->
                    stopLoading()

                    // An error with neither a message nor a response shows nothing beyond the
                    // reset spinner.
                    if (error.message != null || error.networkResponse != null) {

                        // For a server error with a body, the bytes are decoded as UTF-8 and the
                        // "error" field of the JSON body is shown. A body that is not JSON is only
                        // logged.
                        if (error.networkResponse != null && error.networkResponse.data != null) {

                            var responseBody: String?
                            responseBody = String(error.networkResponse.data, Charsets.UTF_8)


                            // Wrapping the body in a VolleyError only makes its text available as
                            // message for the JSON parse below.
                            val errorNew = VolleyError(responseBody)
                            var message: String?
                            try {
                                val errorObject = JSONObject(errorNew.message)
                                message = errorObject.optString("error")
                                UtilityKotlin.onSnackFailure(pb_ini_onb, message, this@InitiateOnBoardingActivity)



                            } catch (e1: JSONException) {
                                e1.printStackTrace()
                            }

                        } else if (error is NoConnectionError) {

                            // A connection failure is sorted by the text of its message. A TLS
                            // peer-verification failure asks for a correct domain name, "Invalid
                            // host" opens the common login-error dialog, and anything else is
                            // reported as no internet.
                            if (error.message!!.contains("SSLPeerUnverifiedException")) {
                                UtilityKotlin.onSnackFailureWithoutAction(pb_ini_onb, getString(R.string.txt_please_enter_correct_domain_name), this@InitiateOnBoardingActivity)
                            } else {
                                if (error.message!!.contains("Invalid host")) {
                                    (application as AppApplication).showCommonDailog(this, getString(R.string.txt_login_error), getString(R.string.txt_something_went_wrong_please_login_again), "login_error")
                                } else {
                                    UtilityKotlin.onSnackFailureWithoutAction(pb_ini_onb, getString(R.string.no_internet), this@InitiateOnBoardingActivity)
                                }
                            }

                        }
                    }
                }) {
            // Sent as a form-encoded POST body, with the username under the key "email".
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["email"] = mUserName
                params["password"] = mPass
                params["brokerDomain"] = mDomainName
                return params
            }

            //This is for Headers If You Needed
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                // Each login request carries the token from mSession.getFcmToken() in the
                // DeviceToken header.
                params["DeviceToken"] = mSession!!.getFcmToken()
                return params
            }

            // Pulls the session cookie values out of the response headers before the body is
            // parsed. Any exception here, such as a missing Set-Cookie header, is swallowed, and
            // previously stored values stay in place.
            override fun parseNetworkResponse(response: NetworkResponse): Response<String> {

                try {
                    val responseHeaders = response.allHeaders!!
                    for (i in responseHeaders.indices) {
                        val header = responseHeaders[i]


                        // Any header whose value contains "c_ux" is read as that cookie. For
                        // "c_ux=abc; Path=/", the split on ";" gives "c_ux=abc" and the split on
                        // "=" gives "abc", which is stored as the server token ID. A later
                        // matching header overwrites an earlier one.
                        if (header.value.contains("c_ux")) {
                            val firstSplitArr = header.value.split((";").toRegex()).toTypedArray()
                            val secondSplitArr = firstSplitArr[0].split(("=").toRegex()).toTypedArray()


                            mSession!!.setServerTokenID(secondSplitArr[1])
                        }
                    }

                    // The Set-Cookie header gets the same two splits in reverse order.
                    // "connect.sid=s123; Path=/" split on "=" gives "s123; Path" at index 1, and
                    // the split on ";" then gives "s123", which is stored as the server token.
                    val headerText = response.headers!!["Set-Cookie"]!!
                    val t1 = headerText.split(("=").toRegex()).toTypedArray()
                    val t2 = t1[1].split((";").toRegex()).toTypedArray()

                    mSession!!.setServerToken(t2[0])


                } catch (e: Exception) {

                }

                // StringRequest still parses the body, so the listener receives the normal string.
                return super.parseNetworkResponse(response)
            }
        }

        // Volley reads the timeout in milliseconds, so each attempt waits up to 50 seconds. retry
        // below always rethrows, so a failed attempt is never repeated and goes straight to the
        // error listener.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {

                // A 401 also raises the session-expired dialog before the error is passed on.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@InitiateOnBoardingActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }

        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)

    }

    /**
     * Fetches the feature set for the logged-in user and stores it in the session as JSON text.
     * The uid and levelNo come from AppApplication.mJsonObjectClient for a logged-in broker, and
     * from the session otherwise.
     */
    private fun callAllowedFeatures() {
        var URL = ""
        val jsonObject = JSONObject()
        try {
            if (mSession!!.getHasLoging()) {
                if (mSession!!.loginType == "broker") {
                    val mUid = AppApplication.mJsonObjectClient.optString("uid")
                    val levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
                    jsonObject.put("uid", mUid)
                    jsonObject.put("levelNo", levelNo)

                    // The JSON object is appended as its text in insertion order. For example, uid
                    // "u1" and levelNo "3" end the URL with {"uid":"u1","levelNo":"3"}.
                    URL = "https://" + mSession!!.getUserBrokerDomain() + mSession!!.getHostingPath() + Config.BROKER_ALLOWED_FEATURES + jsonObject

                } else {
                    val mUid = mSession!!.uid
                    val levelNo = mSession!!.getLevelNo()
                    jsonObject.put("uid", mUid)
                    jsonObject.put("levelNo", levelNo)
                    URL = "https://" + mSession!!.getUserBrokerDomain() + mSession!!.getHostingPath() + Config.CLIENT_ALLOWED_FEATURES + jsonObject
                }
            } else {
                val mUid = mSession!!.uid
                val levelNo = mSession!!.getLevelNo()
                jsonObject.put("uid", mUid)
                jsonObject.put("levelNo", levelNo)
                URL = "https://" + mSession!!.getUserBrokerDomain() + mSession!!.getHostingPath() + Config.CLIENT_ALLOWED_FEATURES + jsonObject
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Sent as a GET with the cookies captured at login; see getHeaders below.
        val stringRequest = object : StringRequest(Request.Method.GET, URL,
                Response.Listener { response ->
                    try {
                        val objectResponse = JSONObject(response)
                        val objectResult = objectResponse.optJSONObject("result")
                        val status = objectResponse.optInt("status")

                        // The session changes only when the status is 0 and the result is an
                        // object; a status of 0 without an object result does nothing.
                        if (status == 0) {
                            if (objectResult != null) {
                                // Concatenating with "" stores the result object's JSON text
                                // rather than the object itself.
                                mSession!!.setAllowedFeatures("" + objectResult)
                                Log.e("ALLOWED FEATURES:", mSession!!.getAllowedFeatures())
                            }
                        } else {
                            val message = objectResponse.optString("message")

                            // A message of "invalid request", in any letter case, stays silent;
                            // every other message is shown as a toast.
                            if (!message.equals("invalid request", ignoreCase = true)) {
                                Toast.makeText(this@InitiateOnBoardingActivity, message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {

                var responseBody: String

                // Handles the body as the login error path does, with the same "invalid request"
                // filter. Errors that have no body and are not connection failures are not
                // reported.
                responseBody = String(error.networkResponse.data, Charsets.UTF_8)


                val errorNew = VolleyError(responseBody)
                val message: String
                try {
                    message = JSONObject(errorNew.message).optString("error")
                    if (!message.equals("invalid request", ignoreCase = true)) {
                        Toast.makeText(this@InitiateOnBoardingActivity, message, Toast.LENGTH_SHORT).show()
                    }
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }

            } else if (error is NoConnectionError) {
                Toast.makeText(this@InitiateOnBoardingActivity, this@InitiateOnBoardingActivity.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {
            //This is for Headers If You Needed
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                // Rebuilds the two cookies from the values parseNetworkResponse stored. A server
                // token "s123" and token ID "abc" give "connect.sid=s123; c_ux=abc".
                params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; " + "c_ux=" + mSession!!.serverTokenID
                return params
            }


        }
        // Same 50-second timeout, no-repeat rule and 401 dialog as the login request.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@InitiateOnBoardingActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }

        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)
    }

    /**
     * Looks up the client's profile by uid and saves its appid in the session. It then checks the
     * session's exchangeNseBseMfu and passes the appid and profile to callAppIInApi for "1" or to
     * callBseAppUccApi for "2". Any other value stops after the appid is saved.
     */
    fun callClientInfoApi() {
        var URL = ""
        try {
            val jsonObject = JSONObject()
            val mUid: String

            // Uses the same uid choice as callAllowedFeatures: the broker's selected client for a
            // logged-in broker, otherwise the session uid.
            mUid = if (mSession!!.getHasLoging()) {
                if (mSession!!.loginType == "broker") {
                    AppApplication.mJsonObjectClient.optString("uid")
                } else {
                    mSession!!.uid
                }
            } else {
                mSession!!.uid
            }
            jsonObject.put("uid", mUid)
            // The chosen uid goes into the query string as investorUid.
            URL = "https://" + mSession!!.getUserBrokerDomain() + mSession!!.getHostingPath() + Config.GET_CLIENT_INFO_API + "?investorUid=" + mUid
        } catch (e: Exception) {

        }

        val stringRequest = object : StringRequest(Request.Method.GET, URL,
                Response.Listener { response ->

                    try {
                        val objectResponse = JSONObject(response)

                        val objectResult = objectResponse.optJSONObject("result")

                        val status = objectResponse.optInt("status")
                        if (status == 0) {

                            if (objectResult != null) {
                                mSession!!.setAppId(objectResult.optString("appid"))

                                if (mSession!!.getExchangeNseBseMfu() == "1") {
                                    callAppIInApi(objectResult.optString("appid"), objectResult)
                                } else if (mSession!!.getExchangeNseBseMfu() == "2") {
                                    callBseAppUccApi(objectResult.optString("appid"), objectResult)
                                }

                            }
                        } else {
                            // A nonzero status shows the server message as a toast and leaves this
                            // activity open.
                            Toast.makeText(this@InitiateOnBoardingActivity, objectResponse.optString("message"), Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {

                val responseBody: String

                responseBody = String(error.networkResponse.data, Charsets.UTF_8)


                val errorNew = VolleyError(responseBody)
                var message: String?
                try {
                    message = JSONObject(errorNew.message).optString("error")
                    Toast.makeText(this@InitiateOnBoardingActivity, message, Toast.LENGTH_LONG).show()


                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }

            } else if (error is NoConnectionError) {
                Toast.makeText(this@InitiateOnBoardingActivity, this@InitiateOnBoardingActivity.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {
            //This is for Headers If You Needed
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; " + "c_ux=" + mSession!!.serverTokenID
                return params
            }


        }
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@InitiateOnBoardingActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }

        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)
    }

    //Render user details if single user , else go for select user list
    fun callAppIInApi(mAppId: String, mClientInfo: JSONObject) {

        // Asks for the records tied to this appid with type=0, and the reply's "result" array
        // decides the next screen.
        val url = "https://" + mSession!!.getUserBrokerDomain() + mSession!!.getHostingPath() + Config.GET_IIN_BY_APP_ID_API + "?appid=" + mAppId + "&type=0"


        val stringRequest = object : StringRequest(Request.Method.GET, url,
                Response.Listener { response ->

                    try {
                        val jsonObjectReponse = JSONObject(response)
                        val arrayResult = jsonObjectReponse.optJSONArray("result")
                        val status = jsonObjectReponse.optInt("status")
                        if (status == 0) {
                            // The whole reply goes to the picker, not just the array. For example,
                            // a two-entry array opens SelectOnBoardingUserActivity, and a
                            // one-entry array sends entry 0 to onboarding.
                            if (arrayResult != null && arrayResult.length() > 1) {
                                val selectUser = Intent(this@InitiateOnBoardingActivity, SelectOnBoardingUserActivity::class.java)
                                selectUser.putExtra("result", jsonObjectReponse.toString())
                                selectUser.putExtra("domain_name", mSession!!.getUserBrokerDomain())
                                startActivity(selectUser)
                                finish()
                            } else {
                                val onBoardingIntent = Intent(this@InitiateOnBoardingActivity, OnBoardingActivity::class.java)
                                // An empty or missing array falls back to mClientInfo, the profile
                                // fetched by callClientInfoApi, so onboarding always receives some
                                // "result".
                                if (arrayResult != null && arrayResult.length() > 0) {
                                    onBoardingIntent.putExtra("result", arrayResult.opt(0).toString())
                                } else {
                                    onBoardingIntent.putExtra("result", mClientInfo.toString())
                                }

                                onBoardingIntent.putExtra("domain_name", mSession!!.getUserBrokerDomain())
                                startActivity(onBoardingIntent)
                                finish()
                            }

                        } else {
                            // A nonzero status only shows a toast; the spinner started by
                            // callLoginApi is not reset here.
                            Toast.makeText(this@InitiateOnBoardingActivity, jsonObjectReponse.optString("message"), Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseBody: String

                responseBody = String(error.networkResponse.data, Charsets.UTF_8)


                val errorNew = VolleyError(responseBody)
                var message: String
                try {
                    message = JSONObject(errorNew.message).optString("error")
                    Toast.makeText(this@InitiateOnBoardingActivity, message, Toast.LENGTH_LONG).show()


                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }

            } else if (error is NoConnectionError) {
                Toast.makeText(this@InitiateOnBoardingActivity, this@InitiateOnBoardingActivity.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {
            //This is for Headers If You Needed
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; " + "c_ux=" + mSession!!.serverTokenID
                return params
            }


        }
        // Unlike the other requests, this policy raises no dialog on a 401; every error goes
        // straight to the error listener.
        stringRequest.retryPolicy = object : RetryPolicy {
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

        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)
    }

    /**
     * Routes like callAppIInApi, for the other exchange value. The query carries only type=0; the
     * request otherwise differs from callAppIInApi's in its endpoint and in how it reports errors.
     */
    fun callBseAppUccApi(mAppId: String?, mClientInfo: JSONObject) {

        val URL = "https://" + mSession!!.getUserBrokerDomain() + mSession!!.getHostingPath() + Config.BSE_GET_UCC_BY_APP_ID_API + "?type=0"

        val stringRequest = object : StringRequest(Request.Method.GET, URL,
                Response.Listener { response ->
                    try {
                        val jsonObjectReponse = JSONObject(response)
                        val arrayResult = jsonObjectReponse.optJSONArray("result")
                        val status = jsonObjectReponse.optInt("status")
                        if (status == 0) {


                            // More than one record opens the picker with the whole reply. One
                            // record opens onboarding with that record, and no records opens it
                            // with the client-info fallback.
                            if (arrayResult != null && arrayResult.length() > 1) {
                                val selectUser = Intent(this@InitiateOnBoardingActivity, SelectOnBoardingUserActivity::class.java)
                                selectUser.putExtra("result", jsonObjectReponse.toString())
                                selectUser.putExtra("domain_name", mSession!!.getUserBrokerDomain())

                                startActivity(selectUser)
                                finish()
                            } else {
                                val onBoardingIntent = Intent(this@InitiateOnBoardingActivity, OnBoardingActivity::class.java)
                                if (arrayResult != null && arrayResult.length() > 0) {
                                    onBoardingIntent.putExtra("result", arrayResult.opt(0).toString())
                                } else {
                                    onBoardingIntent.putExtra("result", mClientInfo.toString())
                                }


                                onBoardingIntent.putExtra("domain_name", mSession!!.getUserBrokerDomain())
                                startActivity(onBoardingIntent)
                                finish()
                            }
                        } else {
                            Toast.makeText(this@InitiateOnBoardingActivity, jsonObjectReponse.optString("message"), Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseBody: String

                responseBody = String(error.networkResponse.data, Charsets.UTF_8)


                val errorNew = VolleyError(responseBody)
                var message: String
                try {
                    message = JSONObject(errorNew.message).optString("error")
                    Toast.makeText(this@InitiateOnBoardingActivity, message, Toast.LENGTH_LONG).show()


                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }

            } else if (error is NoConnectionError) {
                Toast.makeText(this@InitiateOnBoardingActivity, this@InitiateOnBoardingActivity.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            } else {
                // Any other error without a body is also reported as no internet here.
                Toast.makeText(this@InitiateOnBoardingActivity, this@InitiateOnBoardingActivity.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {
            //This is for Headers If You Needed
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession!!.serverToken + "; " + "c_ux=" + mSession!!.serverTokenID
                return params
            }


        }
        // Same 50-second timeout; errors are never repeated and raise no dialog.
        stringRequest.retryPolicy = object : RetryPolicy {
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

        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)
    }


    /**
     * A null view gives a null id, which matches neither branch, so nothing happens.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_ini_on_board -> callLoginApi("on")
            R.id.tv_request_video_kyc -> callLoginApi("skip")
        }
    }
}
