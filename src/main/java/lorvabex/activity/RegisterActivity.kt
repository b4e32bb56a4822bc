/*
 * Runs a sign-up screen that validates five form fields and then drives a chain of three requests
 * against the broker domain: an email and phone availability check, a step-1 sign-up post, and a
 * step-2 OTP request whose result opens MobileVerificationActivity. Each request's success handler
 * starts the next one, so the chain moves on only when the status is 0 and a usable result object
 * comes back. The domain and logo path come from intent extras or the session in onCreate, and
 * every URL joins that domain with the session's hosting path. Touch input is blocked on the
 * window when the chain starts and is cleared again by the handlers. One Volley queue, created
 * when first needed, carries every request until onDestroy stops it.
 */
package lorvabex.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.NoConnectionError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import com.squareup.picasso.Picasso

import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils

import kotlinx.android.synthetic.main.activity_register.*

import org.json.JSONException
import org.json.JSONObject

import java.net.URLEncoder

/**
 * The activity is itself the click listener for the sign-up button and the back icon, and routes
 * both through onClick.
 */
class RegisterActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set in onCreate. It supplies fallback domain and logo values and the hosting path used in
     * every URL, and it stores the entered email, phone and name before any request is sent.
     */
    private var mSession: AppSession? = null
    /**
     * Host for all three API URLs. It is filled in getDataFromBundle and passed on to the
     * verification screen as the domain_name extra.
     */
    private var mDomainName: String = ""
    /**
     * Logo URL loaded into the header when the app name matches, and passed unchanged to the
     * verification screen.
     */
    private var mLogoPath: String = ""
    /**
     * Stays null until the first request is queued. Every call site creates it on demand and
     * reuses it after that.
     */
    private var mRequestQueue: RequestQueue? = null

    /**
     * Order matters here: the session must exist before getDataFromBundle runs, because that
     * method falls back to it when an extra is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        mSession = AppSession.getInstance(this)

        getDataFromBundle()
        // Listeners are attached only after the logo is set, so the form cannot be submitted
        // before the domain is known.
        setListener()
    }

    override fun onDestroy() {
        // A queue exists only if a request was sent, hence the safe call. Stopping it halts its
        // dispatch threads when the screen goes away.
        mRequestQueue?.stop()
        super.onDestroy()
    }

    /**
     * Intent extras take precedence over the stored session values, so a caller can open this
     * screen for another domain or logo without changing the session.
     */
    private fun getDataFromBundle() {
        val intent = intent

        mDomainName = if (intent != null && intent.hasExtra("domain_name")) {
            intent.getStringExtra("domain_name")!!
        } else {
            mSession!!.userBrokerDomain
        }

        mLogoPath = if (intent != null && intent.hasExtra("logoPath")) {
            intent.getStringExtra("logoPath").toString()
        } else {
            mSession!!.getAppLogo()
        }

        // A remote logo is loaded only when the app name equals Mint, ignoring case. Every other
        // build shows the bundled secondary logo whatever mLogoPath holds.
        if (getString(R.string.app_name).equals("Mint", true)) {
            if (!TextUtils.isEmpty(mLogoPath)) {
                // Picasso loads the image asynchronously and puts in the bundled logo if the
                // download or decode fails.
                Picasso.with(this)
                    .load(mLogoPath)
                    .error(R.mipmap.app_logo_secondry)
                    .into(iv_app_logo)
            } else {
                iv_app_logo.setImageResource(R.mipmap.app_logo_secondry)
            }
        } else {
            iv_app_logo.setImageResource(R.mipmap.app_logo_secondry)
        }
    }

    /**
     * Assigning an empty string replaces any error text on all five input layouts at once.
     */
    private fun clearErrorMessage() {
        til_user_name.error = ""
        til_user_mail.error = ""
        til_user_phone.error = ""
        til_password.error = ""
        til_confirm_password.error = ""
    }

    /**
     * The watcher is a property that is initialised when the object is constructed, so it already
     * exists here even though it is declared lower in the class.
     */
    private fun setListener() {
        btn_sign_up.setOnClickListener(this)
        // The same watcher instance is shared by all five fields.
        et_user_name.addTextChangedListener(textWatcher)
        et_email.addTextChangedListener(textWatcher)
        et_phone.addTextChangedListener(textWatcher)
        et_password.addTextChangedListener(textWatcher)
        iv_back_sign_up.setOnClickListener(this)
        et_confirm_password.addTextChangedListener(textWatcher)
    }

    /**
     * The else-if chain stops at the first rule that fails, so each tap shows at most one error.
     * For example, a name of Al (2 characters) reports only the name-length error, even when the
     * email is also blank.
     */
    private fun validateFormFields() {
        // The keyboard is hidden on every tap, before any check runs, whether or not validation
        // passes.
        UtilityKotlin.hideKeyboard(this, register_parent)

        if (TextUtils.isEmpty(et_user_name.text.toString())) {
            til_user_name.error = resources.getString(R.string.sign_up_error_full_name)
        } else if (et_user_name.text!!.length < 3) {
            til_user_name.error = resources.getString(R.string.sign_up_error_full_name_length)
        } else if (TextUtils.isEmpty(et_email.text.toString())) {
            til_user_mail.error = resources.getString(R.string.sign_up_error_email)
        } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email.text.toString())
                .matches()
        ) {
            til_user_mail.error = resources.getString(R.string.sign_up_error_email_valid)
        } else if (TextUtils.isEmpty(et_phone.text.toString())) {
            til_user_phone.error = resources.getString(R.string.sign_up_error_mobile_no)
        } else if (et_phone.text!!.length < 10) {
            til_user_phone.error = resources.getString(R.string.sign_up_error_mobile_no_length)
        } else if (TextUtils.isEmpty(et_password.text.toString().trim())) {
            til_password.error = resources.getString(R.string.sign_up_error_password)
        } else if (!Utils.isValidPassword(et_password.text.toString())) {
            til_password.error = resources.getString(R.string.sign_up_error_password_length)
        } else if (TextUtils.isEmpty(et_confirm_password.text.toString().trim())) {
            til_confirm_password.error = resources.getString(R.string.sign_up_error_cnf_password)
        } else if (et_password.text.toString().trim() != et_confirm_password.text.toString()
                .trim()
        ) {
            // Reached when the trimmed password and confirmation differ. Trailing spaces on either
            // side still count as a match.
            til_confirm_password.error = resources.getString(R.string.sign_up_error_password_not_matched)
        } else {
            // The entered email, phone and name are written to the session before the network
            // chain starts, so they stay stored even if a later request fails.
            if (mSession != null) {
                mSession!!.setEmail(et_email.text.toString())
            }

            if (mSession != null) {
                mSession!!.setUserMob(et_phone.text.toString())
            }

            if (mSession != null) {
                mSession!!.setName(et_user_name.text.toString())
            }

            // The confirmation field's text is sent as the password, untrimmed. It matches the
            // password field only up to surrounding spaces.
            callVerifyEmailAndPhoneApi(
                et_email.text.toString(),
                et_phone.text.toString(),
                et_user_name.text.toString(),
                et_confirm_password.text.toString()
            )
        }
    }

    /**
     * First step of the chain. It asks the server whether the email and phone are free and, only
     * if they are, calls callSignUpApi with the same four values.
     */
    private fun callVerifyEmailAndPhoneApi(
        email: String,
        phone: String,
        name: String,
        password: String
    ) {
        // The button label is blanked while the spinner shows. Each failure path here puts the
        // label back from sign_up_btn_txt.
        loading_spinner.smoothToShow()
        btn_sign_up.text = ""

        // block touches while the request runs
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        val apiURL = "https://$mDomainName${mSession?.hostingPath}${Config.GET_CHECK_MAIL_PHONE_AVAIL_API}?email=${URLEncoder.encode(email, "UTF-8")}&phone=${URLEncoder.encode(phone, "UTF-8")}"

        // The empty object body overrides nothing, so this behaves as a plain StringRequest whose
        // retry policy is replaced below.
        val request = object : StringRequest(Method.GET, apiURL,
            Response.Listener { response ->
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                // Touch input is turned back on as soon as any reply arrives, even when the chain
                // continues. The spinner stays until a later handler hides it.
                try {
                    val obj = JSONObject(response)

                    // A status of 0 means success. Any other status shows the generic try-again
                    // message.
                    if (obj.optInt("status") == 0) {
                        val result = obj.optJSONObject("result")
                        // A result.data of 1 means both values are available:
                        // {status:0,result:{data:1}} moves on to sign-up, while data 0 or a
                        // missing result shows the already-taken message.
                        if (result != null && result.optInt("data") == 1) {
                            callSignUpApi(email, phone, name, password)
                        } else {
                            loading_spinner.hide()
                            btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                            UtilityKotlin.onSnackFailure(
                                til_user_name as View, getString(R.string.error_already_taken),
                                    this@RegisterActivity
                            )
                        }
                    } else {
                        loading_spinner.hide()
                        btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                        UtilityKotlin.onSnackFailure(
                            til_user_name, getString(R.string.txt_error_please_try_again_later),
                                this@RegisterActivity
                        )
                    }
                } catch (e: Exception) {
                    // A reply that is not valid JSON lands here and is reported with the generic
                    // message instead of escaping the listener.
                    e.printStackTrace()
                    loading_spinner.hide()
                    btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                    UtilityKotlin.onSnackFailure(
                        til_user_name, getString(R.string.txt_error_please_try_again_later),
                            this@RegisterActivity
                    )
                }
            },
            Response.ErrorListener { error: VolleyError ->
                loading_spinner.hide()
                // The button and touch input are restored before the error is examined, so the
                // form is usable again whatever the body contains.
                btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                error.let {
                    // The server's error body is only read when it has a network response and
                    // raw data. Otherwise nothing is shown to the user.
                    if (it.networkResponse != null && it.networkResponse.data != null) {
                        // Volley delivers the error body as raw bytes. They are decoded as UTF-8
                        // and wrapped in a new VolleyError, whose message is then read back as the
                        // JSON text.
                        val responseBody = String(it.networkResponse.data, Charsets.UTF_8)
                        val errorObject = VolleyError(responseBody)
                        try {
                            // The server's error field is shown as it is. When the key is missing,
                            // optString gives an empty string and the snackbar shows no text.
                            errorObject.message?.let { it1 ->
                                val obj = JSONObject(it1)
                                UtilityKotlin.onSnackFailure(
                                    til_user_name, obj.optString("error"),
                                        this@RegisterActivity
                                )
                            }

                        } catch (networkError: JSONException) {
                            networkError.printStackTrace()
                        }
                    }
                }
            }) {
        }

        // Each attempt waits up to 50000 ms, which is 50 seconds. retry() throws on any error,
        // showing the session-expired dialog first on a 401.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // An error without a response, such as a timeout, ends the request too.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@RegisterActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    // Throwing from retry() tells Volley to stop, so the error listener above
                    // receives this error.
                    throw error
                }
                throw error
            }
        }

        // One request queue is shared by this screen's requests and stopped when it is destroyed.
        (mRequestQueue ?: Volley.newRequestQueue(this).also { mRequestQueue = it }).add(request)
    }

    /**
     * Second step. It posts the form values with stepNo 1 and, on success, passes the returned
     * token and this same body to callSendSignUpOtpApi.
     */
    private fun callSignUpApi(
        email: String,
        phone: String,
        name: String,
        password: String
    ) {
        // The application object holds the referral data from deep linking, which outlives this
        // screen.
        val appInstance = application as AppApplication

        val apiURL =
            "https://$mDomainName${mSession?.hostingPath}${Config.POST_SIGN_UP_API}"

        try {
            val jsonObj = JSONObject()
            jsonObj.put("email", email)
            jsonObj.put("phone", phone)
            jsonObj.put("name", name)
            jsonObj.put("password", password)
            jsonObj.put("stepNo", 1)
            // The referral fields are added only while a referral uid is pending. With an empty
            // uid, the body is sent without them.
            if (appInstance.sDeeplinkingReferUid.isNotEmpty()) {
                jsonObj.put("referredByUid", appInstance.sDeeplinkingReferUid)
                jsonObj.put("referredByLevelNo", appInstance.sDeeplinkingReferLevelNo)
            }

            val request = object : JsonObjectRequest(
                Method.POST, apiURL, jsonObj,
                Response.Listener<org.json.JSONObject> { response ->
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                    try {
                        if (response.optInt("status") == 0) {
                            // The pending referral is cleared after a successful sign-up, so later
                            // sign-ups from this app instance no longer carry it.
                            appInstance.sDeeplinkingReferUid = ""
                            appInstance.sDeeplinkingReferLevelNo = ""

                            val result = response.optJSONObject("result")

                            // Without a result object the flow stops here with an error message.
                            if (result != null)
                                // optString returns an empty string when token is absent, and that
                                // empty token is still passed on to the OTP step.
                                callSendSignUpOtpApi(result.optString("token"), jsonObj)
                            else {
                                loading_spinner.hide()
                                btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                                UtilityKotlin.onSnackFailure(
                                    til_user_name, getString(R.string.txt_error_please_try_again_later),
                                        this@RegisterActivity
                                )
                            }

                        } else {
                            loading_spinner.hide()
                            btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                            // This one server message is replaced with a fixed hint listing the
                            // allowed special characters. Any other message is shown word for
                            // word.
                            if (response.optString("message") == "Invalid password") {
                                UtilityKotlin.showSnack(
                                    window.decorView.findViewById(android.R.id.content),
                                    ContextCompat.getColor(
                                            this@RegisterActivity,
                                        R.color.errorColor
                                    ),
                                            "Only these @ # * % _ . ! special characters were allowed.",
                                    ContextCompat.getColor(
                                            this@RegisterActivity,
                                        R.color.white
                                    ),
                                    "OK",
                                    this@RegisterActivity
                                )
                            } else {
                                UtilityKotlin.showSnack(
                                    window.decorView.findViewById(android.R.id.content),
                                    ContextCompat.getColor(
                                            this@RegisterActivity,
                                        R.color.errorColor
                                    ),          response.optString("message"),
                                    ContextCompat.getColor(
                                            this@RegisterActivity,
                                        R.color.white
                                    ),
                                    "OK",
                                    this@RegisterActivity
                                )
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // Exceptions here are only logged, so the user sees no message for them.
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error: VolleyError ->
                    loading_spinner.hide()
                    btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                    error.let {
                        // If there is a body, its error field is shown. If there is no body and
                        // the error is a NoConnectionError, the no-internet message is shown. Any
                        // other error without a body shows nothing beyond the restored button.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            val responseBody = String(it.networkResponse.data, Charsets.UTF_8)
                            val errorObject = VolleyError(responseBody)

                            try {
                                if (errorObject.message != null) {
                                    val errorJson = JSONObject(errorObject.message!!)
                                    UtilityKotlin.showSnack(
                                        window.decorView.findViewById(android.R.id.content),
                                        ContextCompat.getColor(
                                            this@RegisterActivity,
                                            R.color.errorColor
                                        ),
                                        errorJson.optString("error"),
                                        ContextCompat.getColor(
                                            this@RegisterActivity,
                                            R.color.white
                                        ),
                                        "OK",
                                        this@RegisterActivity)
                                }
                            } catch (networkError: JSONException) {
                                networkError.printStackTrace()
                            }

                        } else if (error is NoConnectionError) {
                            UtilityKotlin.showSnack(
                                btn_sign_up,
                                ContextCompat.getColor(this@RegisterActivity, R.color.errorColor),
                                getString(R.string.no_internet),
                                ContextCompat.getColor(this@RegisterActivity, R.color.white),
                                "OK",
                                this@RegisterActivity
                            )
                        }
                    }
                }) {
            }

            // Behaves like the availability check's policy, so a 401 on sign-up also raises the
            // session-expired dialog before this request's error listener runs.
            request.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(this@RegisterActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                        throw error
                    }
                    throw error
                }
            }

            (mRequestQueue ?: Volley.newRequestQueue(this).also { mRequestQueue = it }).add(request)
        } catch (e: java.lang.Exception) {
            // Reached only if building the JSON body or the request throws. The error is logged
            // and nothing is queued.
            e.printStackTrace()
        }
    }

    /**
     * Last step. It sends the sign-up token with stepNo 2 and opens the mobile verification screen
     * when a result comes back. jsonObj is not sent here, only passed on to that screen.
     */
    private fun callSendSignUpOtpApi(
        token: String,
        jsonObj: JSONObject
    ) {
        val apiURL =
            "https://$mDomainName${mSession?.hostingPath}${Config.POST_SIGN_UP_OTP_API}"

        try {
            val jsonObject = JSONObject()
            jsonObject.put("token", token)
            jsonObject.put("stepNo", 2)

            val request = object : JsonObjectRequest(
                Method.POST, apiURL, jsonObject,
                Response.Listener<org.json.JSONObject> { response ->
                    loading_spinner.hide()
                    // Unlike the earlier steps, this handler hides the spinner first, because the
                    // chain ends here whatever the outcome.
                    btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                    try {
                        if (response.optInt("status") == 0) {
                            val result = response.optJSONObject("result")
                            // The result and the sign-up body are passed as JSON strings. The
                            // receiving screen gets the full body, password included, plus the
                            // confirmation text under the key pass.
                            val mobileIntent = Intent(applicationContext,
                                MobileVerificationActivity::class.java)
                            if (result != null) {
                                mobileIntent.putExtra("result", result.toString())
                                mobileIntent.putExtra("userData", jsonObj.toString())
                                mobileIntent.putExtra("token", token)
                                mobileIntent.putExtra("logoPath", mLogoPath)
                                mobileIntent.putExtra("pass", et_confirm_password.text.toString())
                                mobileIntent.putExtra("domain_name", mDomainName)
                                // The first-time intro flag is set before navigating. This screen
                                // is not finished, so Back from the verification screen returns
                                // here.
                                mSession?.setHasFirstTimeAppIntroLaunched(true)
                                startActivity(mobileIntent)
                            } else {
                                UtilityKotlin.onSnackFailure(
                                    til_user_name, getString(R.string.txt_error_please_try_again_later),
                                        this@RegisterActivity
                                )
                            }
                        } else {
                            loading_spinner.hide()
                            btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                            UtilityKotlin.showSnack(
                                window.decorView.findViewById(android.R.id.content),
                                ContextCompat.getColor(
                                        this@RegisterActivity,
                                    R.color.errorColor
                                ), response.optString("message"),
                                ContextCompat.getColor(this@RegisterActivity, R.color.white),
                                "OK",
                                this@RegisterActivity)
                        }


                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                },
                Response.ErrorListener { error: VolleyError ->
                    loading_spinner.hide()
                    btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                    error.let {
                        // Handled the same way as in the sign-up step: a JSON body's error field,
                        // or the no-internet message when there is no body and no connection.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            val responseBody = String(it.networkResponse.data, Charsets.UTF_8)
                            val errorObject = VolleyError(responseBody)

                            try {
                                if (errorObject.message != null) {
                                    val errorJson = JSONObject(errorObject.message!!)
                                    UtilityKotlin.showSnack(
                                        window.decorView.findViewById(android.R.id.content),
                                        ContextCompat.getColor(
                                            this@RegisterActivity,
                                            R.color.errorColor
                                        ),
                                        errorJson.optString("error"),
                                        ContextCompat.getColor(
                                            this@RegisterActivity,
                                            R.color.white
                                        ),
                                        "OK",
                                        this@RegisterActivity)
                                }
                            } catch (networkError: JSONException) {
                                networkError.printStackTrace()
                            }

                        } else if (error is NoConnectionError) {
                            UtilityKotlin.showSnack(
                                btn_sign_up,
                                ContextCompat.getColor(this@RegisterActivity, R.color.errorColor),
                                getString(R.string.no_internet),
                                ContextCompat.getColor(this@RegisterActivity, R.color.white),
                                "OK",
                                this@RegisterActivity
                            )
                        }
                    }
                }) {
            }

            // Also a single attempt. A 401 here shows the session-expired dialog before the error
            // listener restores the button.
            request.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(this@RegisterActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                        throw error
                    }
                    throw error
                }
            }

            (mRequestQueue ?: Volley.newRequestQueue(this).also { mRequestQueue = it }).add(request)
        } catch (e: java.lang.Exception) {
            // Like the sign-up step, a failure while building the request is only logged and
            // leaves the spinner as it is.
            e.printStackTrace()
        }
    }

    /**
     * A change in any of the five fields clears all five errors, so an error disappears as soon as
     * the user edits anything, not only the field it belongs to.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            clearErrorMessage()
        }
    }

    /**
     * super handles the back press first. The spinner, button and touch flag are reset after it,
     * so nothing is left blocked.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        loading_spinner.visibility = View.GONE
        btn_sign_up.visibility = View.VISIBLE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_sign_up -> validateFormFields()
            // The back icon calls super directly, so it skips the reset that the overridden
            // onBackPressed above performs.
            R.id.iv_back_sign_up -> super.onBackPressed()
        }
    }
}
