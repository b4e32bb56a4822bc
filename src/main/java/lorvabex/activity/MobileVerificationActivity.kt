/*
 * Runs the second part of a two-step sign-up: it sends an OTP to the phone and checks the code the
 * user types. A tap on the resend text first asks the server whether the email and phone are free.
 * If they are, it posts sign-up step 1 with the user data from the intent, then uses the token
 * that call returns to post the OTP-send request. A tap on verify posts the token and the typed
 * code as step 2 and, on success, opens InitiateEmailVerification with the server's result. Each
 * request blocks touches and shows a spinner until its response arrives, and the shared token
 * field carries the sign-up across these calls.
 */
package lorvabex.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.textfield.TextInputLayout
import com.iw.manishaggarwal.R

import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.PinEntryView
import lorvabex.utils.UtilityKotlin.hideKeyboard
import lorvabex.utils.UtilityKotlin.onSnackFailure
import lorvabex.utils.UtilityKotlin.onSnackSuccess
import lorvabex.utils.UtilityKotlin.showSnack

import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Registered as the click listener for the verify button, the resend text, the change-mobile text
 * and the back image, so one onClick dispatches all four by view id.
 */
class MobileVerificationActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Sign-up token sent with the OTP in step 2. It starts from the "token" extra, or empty, and
     * is overwritten by the token returned from step 1 on each successful resend.
     */
    private var token: String = ""
    private var mDomainName: String = ""
    private var mLogoPath: String = ""
    /**
     * Passed through untouched to the next screen as the "pass" extra; empty when the intent has
     * none.
     */
    private var mPass: String = ""
    /**
     * User data sent on resend, read through the "email", "phone", "name" and "password" keys;
     * empty when the intent carries no usable "userData".
     */
    private lateinit var mJSONObject: JSONObject
    /**
     * Read with !! in getDataFromBundle and in the step 2 URL, so it must be set in onCreate
     * before either of them runs.
     */
    var mSession: AppSession? = null
    /**
     * Queue created only on the first resend tap, because lazy defers the Volley call until value
     * is read; the sign-up, OTP and code requests go through the application's queue instead.
     */
    private val mCheckQueue = lazy { Volley.newRequestQueue(applicationContext) }

    /**
     * The session must be fetched before getDataFromBundle, whose fallbacks for domain and logo
     * read from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_verification)
        mSession = AppSession.getInstance(this)
        getDataFromBundle()
        setListener()
    }

    override fun onDestroy() {
        // Checking isInitialized avoids building a queue only to stop it when resend was never
        // tapped; stopping it ends its dispatch threads when the screen goes away.
        if (mCheckQueue.isInitialized()) {
            mCheckQueue.value.stop()
        }
        super.onDestroy()
    }

    /**
     * Fills the fields from the launching intent, falling back to the session for the domain and
     * logo and to empty values otherwise.
     */
    private fun getDataFromBundle() {
        val intent = intent
        // Without a "token" extra the field stays empty until a resend gets through step 1.
        if (intent != null && intent.hasExtra("token")) {
            token = intent.getStringExtra("token")!!
        }

        // The session's broker domain is used when the intent names none, so a launch without the
        // extra still has a host for its URLs.
        mDomainName = if (intent != null && intent.hasExtra("domain_name")) {
            intent.getStringExtra("domain_name")!!
        } else {
            mSession!!.userBrokerDomain
        }

        mPass = if (intent != null && intent.hasExtra("pass")) {
            intent.getStringExtra("pass")!!
        } else {
            ""
        }

        // toString turns a null extra into the text "null", so a present but null "logoPath"
        // becomes that string rather than the session logo.
        mLogoPath =
            if (intent != null && intent.hasExtra("logoPath")) {
                intent.getStringExtra("logoPath").toString()
            } else {
                mSession!!.appLogo
            }

        // getStringExtra returns null when "userData" is absent, and toString on null yields
        // "null". The ignore-case check maps that case, and an empty string, to an empty
        // JSONObject. For example, no extra gives "null" and so JSONObject(), while a text such as
        // {"name":"x"} is parsed. Text that is not valid JSON makes the constructor throw here,
        // inside onCreate.
        mJSONObject =
            if (!TextUtils.isEmpty(intent.getStringExtra("userData").toString()) &&
                !intent.getStringExtra("userData").toString().equals("null", ignoreCase = true)
            ) {
                JSONObject(intent.getStringExtra("userData").toString())
            } else {
                JSONObject()
            }
    }

    /**
     * Starts the resend chain by checking that the email and phone are still free; only a positive
     * answer leads on to step 1 of sign-up. The spinner stays up through the chained requests and
     * is hidden by whichever response ends the chain.
     */
    private fun callVerifyEmailAndPhoneApi(mJson: JSONObject) {
        findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_resend_sms).smoothToShow()
        findViewById<TextView>(R.id.tv_sms_resend).visibility = View.INVISIBLE
        // FLAG_NOT_TOUCHABLE on the window stops all taps, so a second resend or verify cannot
        // start while this request runs; both listeners below clear it.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        //URL
        val postUrl =
            "https://" + mDomainName + mSession?.hostingPath + Config.GET_CHECK_MAIL_PHONE_AVAIL_API + "?email=" + URLEncoder.encode(mJson.optString("email"), "UTF-8") + "&phone=" + URLEncoder.encode(mJson.optString("phone"), "UTF-8")
        // Both query values are URL-encoded, so a plus sign in a phone number or other reserved
        // characters reach the server as data rather than as query syntax; a missing key is sent
        // as an empty value.
        val queue = mCheckQueue.value
        val request: StringRequest =
            StringRequest(Request.Method.GET, postUrl, Response.Listener { response ->

                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                // The body arrives as a plain string here, so it is parsed by hand; text that is
                // not JSON falls into the catch below.
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.optInt("status")
                    // optInt returns 0 when "status" is missing, so such a body is treated like
                    // success; any other value shows the generic try-again message.
                    if (status == 0) {
                        val result = jsonObject.optJSONObject("result")
                        // A data value of 1 means both values are free. A value of 0, any other
                        // number, or a missing result ends the chain with the already-taken
                        // message. When step 1 follows, the spinner is left showing because that
                        // chain hides it later.
                        if (result != null && result.optInt("data") == 1) {
                            callSignUpApi(mJson)
                        } else {
                            findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_resend_sms).hide()
                            findViewById<TextView>(R.id.tv_sms_resend).visibility =
                                View.VISIBLE
                            onSnackFailure(
                                findViewById<TextView>(R.id.tv_sms_resend),
                                getString(R.string.error_already_taken),
                                this
                            )
                        }
                    } else {
                        findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_resend_sms).hide()
                        findViewById<TextView>(R.id.tv_sms_resend).visibility =
                            View.VISIBLE
                        onSnackFailure(
                            findViewById<TextView>(R.id.tv_sms_resend),
                            getString(R.string.txt_error_please_try_again_later),
                            this
                        )
                    }
                } catch (e: Exception) {
                    // A response that cannot be parsed is logged, and the flag was already
                    // cleared above. The spinner is hidden and the resend text shown again.
                    e.printStackTrace()
                    findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_resend_sms).hide()
                    findViewById<TextView>(R.id.tv_sms_resend).visibility = View.VISIBLE
                }
            }, Response.ErrorListener { error ->
                findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_resend_sms).hide()
                val viewErrorSend = findViewById<TextView>(R.id.tv_sms_resend)
                viewErrorSend.visibility = View.VISIBLE
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                val statusCode = error.message
                // The server's error body is shown only when there is a response body.
                // Otherwise the error passes without a snackbar.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // The raw error body is wrapped in a VolleyError only to carry it as the
                    // message that is parsed as JSON next. Its "error" field becomes the snackbar
                    // text, and a missing key gives an empty text.
                    val responseBody = String(error.networkResponse.data)
                    val volleyError = VolleyError(responseBody)
                    try {
                        if (volleyError != null && volleyError.message != null) {
                            val jsonObject = JSONObject(volleyError.message.toString())
                            onSnackFailure(
                                findViewById<TextView>(R.id.tv_sms_resend),
                                jsonObject.optString("error"),
                                this
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })

        // Volley consults this policy after a timeout or an auth failure. Each request in this
        // class installs the same policy.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Socket timeout in milliseconds, so a call may wait up to 50 seconds before
                // failing.
                return 50000
            }

            // Only reported to Volley; whether another attempt happens is decided by retry below.
            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 opens the application's session-expired dialog, tagged "sessionExpired",
                // before the error is rethrown.
                if (error.networkResponse?.statusCode == 401) {
                    val apllication = application as AppApplication
                    apllication.showCommonDailog(
                        this@MobileVerificationActivity, getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                    )
                    throw error
                }
                // Throwing in every case means a request is never repeated: Volley gives up and
                // hands the error to the error listener above, which clears the touch block.
                throw error
            }
        }
        queue.add(request)
    }

    /**
     * Step 1 of sign-up: posts the user's details and, if the server accepts them, gets the token
     * that the OTP send and the later code check both need. It runs only from the availability
     * check above, whose response has already cleared the touch block.
     */
    private fun callSignUpApi(mJson: JSONObject) {
        val appApplication: AppApplication = application as AppApplication
        val postUrl = "https://" + mDomainName + mSession?.hostingPath + Config.POST_SIGN_UP_API
        try {
            val jsonObject = JSONObject()
            jsonObject.put("email", mJson.optString("email"))
            jsonObject.put("phone", mJson.optString("phone"))
            jsonObject.put("name", mJson.optString("name"))
            jsonObject.put(
                "password",
                mJson.optString("password")
            )
            // stepNo tells the shared sign-up endpoint which stage this is; the code check later
            // posts to the same URL with stepNo 2.
            jsonObject.put("stepNo", 1)
            // A referral captured by deep linking is attached only when its uid is non-empty; the
            // level number is sent with it as is.
            if (appApplication.sDeeplinkingReferUid!!.isNotEmpty()) {
                jsonObject.put("referredByUid", appApplication.sDeeplinkingReferUid)
                jsonObject.put("referredByLevelNo", appApplication.sDeeplinkingReferLevelNo)
            }

            val stringRequest: JsonObjectRequest = JsonObjectRequest(
                Request.Method.POST, postUrl, jsonObject,
                Response.Listener { response ->

                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    try {
                        val status = response.optInt("status")
                        // As above, a missing "status" reads as 0, and the chain then needs a
                        // non-null "result" to continue.
                        if (status == 0) {
                            // Clearing the referral after a successful step 1 keeps a later
                            // sign-up in this process from sending the same referral again.
                            appApplication.sDeeplinkingReferUid = ""
                            appApplication.sDeeplinkingReferLevelNo = ""
                            val resultObject = response.optJSONObject("result")
                            if (resultObject != null) {
                                // The token from step 1 identifies this sign-up in the OTP-send
                                // request and replaces the field, so the next verify sends it.
                                token = resultObject.optString("token")
                                callSendSignUpOtpApi(token, jsonObject)
                            }
                        } else {
                            findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_resend_sms).hide()
                            findViewById<TextView>(R.id.tv_sms_resend).visibility =
                                View.VISIBLE
                            // The server's "Invalid password" text is replaced with a message
                            // listing the special characters that are accepted; any other message
                            // is shown as sent.
                            if (response.optString("message") == "Invalid password") {
                                val view = window.decorView.findViewById<View>(android.R.id.content)
                                showSnack(
                                    view,
                                    ContextCompat.getColor(this, R.color.errorColor),
                                    "Only these @ # * % _ . ! special characters were allowed.",
                                    ContextCompat.getColor(this, R.color.white),
                                    "OK",
                                    this
                                )
                            } else {
                                val view = window.decorView.findViewById<View>(android.R.id.content)
                                showSnack(
                                    view,
                                    ContextCompat.getColor(this, R.color.errorColor),
                                    response.optString("message"),
                                    ContextCompat.getColor(this, R.color.white),
                                    "OK",
                                    this
                                )
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_resend_sms).hide()
                    findViewById<TextView>(R.id.tv_sms_resend).visibility =
                        View.VISIBLE
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    // Unlike the availability check, a failure without a body is still reported
                    // here when it is a NoConnectionError; other errors without a body show
                    // nothing.
                    if (it.networkResponse != null && it.networkResponse.data != null) {
                        val responseBody = String(it.networkResponse.data)
                        val volleyError = VolleyError(responseBody)
                        try {
                            if (volleyError != null && volleyError.message != null) {
                                val errorObject = JSONObject(volleyError.message.toString())
                                val view = window.decorView.findViewById<View>(android.R.id.content)
                                showSnack(
                                    view,
                                    ContextCompat.getColor(this, R.color.errorColor),
                                    errorObject.optString("error"),
                                    ContextCompat.getColor(this, R.color.white),
                                    "OK",
                                    this
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (it is NoConnectionError) {
                        val view = findViewById<TextView>(R.id.tv_sms_resend)
                        showSnack(
                            view,
                            ContextCompat.getColor(this, R.color.errorColor),
                            getString(R.string.no_internet),
                            ContextCompat.getColor(this, R.color.white),
                            "OK",
                            this
                        )
                    }
                })

            // Same policy as the availability check: 50-second timeout, a session-expired dialog
            // on 401, and no repeat.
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
                        val apllication = application as AppApplication
                        apllication.showCommonDailog(
                            this@MobileVerificationActivity, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            }

            // Goes through the queue kept by the application, so onDestroy here does not stop this
            // request.
            val requestQueue = AppApplication.requestQueue(this)
            requestQueue.add(stringRequest)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the OTP for the sign-up identified by token. A success only shows a confirmation; the
     * user then types the code and taps verify. The token argument is the step 1 value, the same
     * one just stored in the field.
     */
    private fun callSendSignUpOtpApi(token: String, mJsonObject: JSONObject) {

        val postUrl = "https://" + mDomainName + mSession?.hostingPath + Config.POST_SIGN_UP_OTP_API
        try {
            val jsonObject = JSONObject()
            jsonObject.put("token", token)
            jsonObject.put(
                "stepNo",
                2
            )

            // Any response, success or not, ends the resend chain here. For that reason both
            // listeners hide the spinner, show the resend text and clear the touch block.
            val stringRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                postUrl,
                jsonObject,
                Response.Listener { response ->

                    findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_resend_sms).hide()
                    findViewById<TextView>(R.id.tv_sms_resend).visibility =
                        View.VISIBLE
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    try {
                        val status = response.optInt("status")
                        // On status 0 the result is not read further; the "Otp sent!" snackbar is
                        // the only effect.
                        if (status == 0) {
                            response.optJSONObject("result")
                            val targetView =
                                findViewById<TextView>(R.id.tv_sms_resend)
                            onSnackSuccess(targetView, "Otp sent!", this)
                        } else {
                            findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_resend_sms).hide()
                            findViewById<TextView>(R.id.tv_sms_resend).visibility =
                                View.VISIBLE
                            val view = window.decorView.findViewById<View>(android.R.id.content)
                            showSnack(
                                view,
                                ContextCompat.getColor(this, R.color.errorColor),
                                response.optString("message"),
                                ContextCompat.getColor(this, R.color.white),
                                "OK",
                                this
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->

                    findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_resend_sms).hide()
                    findViewById<TextView>(R.id.tv_sms_resend).visibility =
                        View.VISIBLE
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val responseBody = String(error.networkResponse.data)
                        val volleyError = VolleyError(responseBody)
                        try {
                            if (volleyError != null && volleyError.message != null) {
                                val errorObject = JSONObject(volleyError.message.toString())
                                val view =
                                    window.decorView.findViewById<View>(android.R.id.content)
                                showSnack(
                                    view,
                                    ContextCompat.getColor(this, R.color.errorColor),
                                    errorObject.optString("error"),
                                    ContextCompat.getColor(this, R.color.white),
                                    "OK",
                                    this
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        val view = findViewById<TextView>(R.id.tv_sms_resend)
                        showSnack(
                            view,
                            ContextCompat.getColor(this, R.color.errorColor),
                            getString(R.string.no_internet),
                            ContextCompat.getColor(this, R.color.white),
                            "OK",
                            this
                        )
                    }
                })

            // Same policy as the other requests: 50-second timeout, a session-expired dialog on
            // 401, and no repeat.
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
                        val apllication = application as AppApplication
                        apllication.showCommonDailog(
                            this@MobileVerificationActivity, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            }

            val requestQueue = AppApplication.requestQueue(this)
            requestQueue.add(stringRequest)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A tap on any other view, or a null view, matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_verify_sms -> {
                validateOtpField()
            }
            R.id.tv_sms_resend -> {
                callVerifyEmailAndPhoneApi(mJSONObject)
            }
            // Both the back image and the change-mobile text close this screen.
            R.id.imageBack, R.id.tv_change_mobile -> {
                finish()
            }
        }
    }

    /**
     * Must run after setContentView, because each lookup expects its view to be in the inflated
     * layout.
     */
    private fun setListener() {
        findViewById<Button>(R.id.btn_verify_sms).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sms_resend).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_change_mobile).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageBack).setOnClickListener(this)
    }

    /**
     * Step 2 of sign-up: posts the stored token with the typed code to the same endpoint as step 1
     * and, on success, moves on to email verification. It overloads the step 1 method by parameter
     * type, so a String argument selects this one.
     */
    private fun callSignUpApi(code: String) {
        findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_mobile).smoothToShow()
        // The button text is blanked while its spinner shows, and both listeners restore it to the
        // verify label.
        findViewById<Button>(R.id.btn_verify_sms).text = ""
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        //URL
        val postUrl = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_SIGN_UP_API
        // Uses the token from the intent or from the last successful step 1; if neither exists, an
        // empty token is sent as is.
        try {
            val jsonObject = JSONObject()
            jsonObject.put(
                "token",
                token
            )
            jsonObject.put("otp", code)
            // stepNo 2 on the sign-up URL marks this as the code check; the OTP send also uses 2,
            // but on its own endpoint.
            jsonObject.put("stepNo", 2)

            val stringRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                postUrl,
                jsonObject,
                Response.Listener { response ->
                    findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_mobile).hide()
                    findViewById<Button>(R.id.btn_verify_sms).text =
                        getString(R.string.verify)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    try {
                        val status = response.optInt("status")
                        if (status == 0) {
                            val resultObject = response.optJSONObject("result")
                            if (resultObject != null) {

                                // The next screen gets the new token from this result, the raw
                                // result as text, and the logo, pass and domain carried in from
                                // the intent. This screen is not finished, so it stays beneath the
                                // new one.
                                val homeIntent =
                                    Intent(applicationContext, InitiateEmailVerification::class.java)
                                homeIntent.putExtra("logoPath", mLogoPath)
                                homeIntent.putExtra("result", resultObject.toString())
                                homeIntent.putExtra("pass", mPass)
                                homeIntent.putExtra("token", resultObject.optString("token"))
                                homeIntent.putExtra("domain_name", mDomainName)
                                startActivity(homeIntent)
                            }
                        } else {
                            // Any status other than 0 shows the server's message; a missing
                            // "message" gives an empty snackbar.
                            val view = window.decorView.findViewById<View>(android.R.id.content)
                            showSnack(
                                view,
                                ContextCompat.getColor(this, R.color.errorColor),
                                response.optString("message"),
                                ContextCompat.getColor(this, R.color.white),
                                "OK",
                                this
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_mobile).hide()
                    findViewById<Button>(R.id.btn_verify_sms)
                        .text = getString(R.string.verify)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val responseBody = String(error.networkResponse.data)
                        val volleyError = VolleyError(responseBody)
                        try {
                            if (volleyError != null && volleyError.message != null) {
                                val errorObject = JSONObject(volleyError.message.toString())
                                val viewError =
                                    window.decorView.findViewById<View>(android.R.id.content)
                                showSnack(
                                    viewError,
                                    ContextCompat.getColor(this, R.color.errorColor),
                                    errorObject.optString("error"),
                                    ContextCompat.getColor(this, R.color.white),
                                    "OK",
                                    this
                                )

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        // The no-connection snackbar is anchored to the resend text, as in the
                        // other requests, even though this error comes from verify.
                        val view = findViewById<TextView>(R.id.tv_sms_resend)
                        showSnack(
                            view,
                            ContextCompat.getColor(this, R.color.errorColor),
                            getString(R.string.no_internet),
                            ContextCompat.getColor(this, R.color.white),
                            "OK",
                            this
                        )
                    }
                })

            // Same policy again: 50-second timeout, a session-expired dialog on 401, and no
            // repeat.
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
                        val apllication = application as AppApplication
                        apllication.showCommonDailog(
                            this@MobileVerificationActivity, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            }

            // Shares the application's queue with the sign-up and OTP requests.
            val requestQueue = AppApplication.requestQueue(this)
            requestQueue.add(stringRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the keyboard before super closes the screen.
     */
    override fun onBackPressed() {
        hideKeyboard(this, findViewById<ConstraintLayout>(R.id.mobile_verify_parent))
        super.onBackPressed()
        // After super the screen is finishing. The spinners are still hidden, the verify button
        // shown and the touch block cleared, so the window is not left blocked while it closes.
        findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_mobile).visibility = View.GONE
        findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.pb_resend_sms).visibility =
            View.GONE
        findViewById<Button>(R.id.btn_verify_sms).visibility = View.VISIBLE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Accepts any trimmed code of at least six characters; a shorter or blank input shows a toast
     * and sends nothing.
     */
    private fun validateOtpField() {
        hideKeyboard(
            this,
            findViewById<ConstraintLayout>(R.id.mobile_verify_parent)
        )
        // Trimmed so that leading or trailing spaces do not count toward the length.
        var code = findViewById<PinEntryView>(R.id.editTextCode).text.toString()
        code = code.trim()
        // For example, "12345" has length 5 and is rejected, "123456" passes, and "1234567" also
        // passes because only a minimum is checked. The isEmpty test is already covered by the
        // length test.
        if (TextUtils.isEmpty(code) || code.length < 6) {
            Toast.makeText(applicationContext, "Please enter OTP", Toast.LENGTH_SHORT).show()
            return
        }
        callSignUpApi(code)
    }
}
