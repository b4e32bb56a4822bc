/*
 * Sends the typed username and password as form fields and copies the session cookies out of the
 * raw answer before the listener runs. On status 0 it keeps the credentials, then either passes
 * the answer's token to the OTP screen or calls openHome. The companion holds what
 * OTPVerificationActivity reuses: the URL, cookie capture, error text and openHome. openHome fills
 * the session from `result`, starts the home on a fresh task, and only then fires the
 * allowed-features request. That request's cookie header is built from the tokens keepCookies
 * stored, so cookies must be kept before openHome runs.
 */
package lorvabex.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import lorvabex.admin.activity.AdminActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import org.json.JSONObject

/**
 * Login with username and password (Config.AUTHENTICATION), as InitiateOnBoardingActivity logs in
 * after sign-up: keeps the session cookies and the user in AppSession and opens the home of the
 * user type (BrokerActivity, AdminActivity, ClientActivity), or OTPVerificationActivity when the
 * server asks for a login OTP. "Forgot password" opens UtilityKotlin.forgotPwdApi, which calls back
 * ForgotPassword.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var mSession: AppSession
    private lateinit var etUsername: EditText
    private lateinit var etPassword: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        mSession = AppSession.getInstance(this)
        etUsername = findViewById(R.id.et_login_username)
        etPassword = findViewById(R.id.et_login_password)
        findViewById<View>(R.id.btn_login).setOnClickListener { login() }
        findViewById<View>(R.id.tv_forgot_password).setOnClickListener { UtilityKotlin.forgotPwdApi(this) }
    }

    private fun login() {
        // The username is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        val username = etUsername.text.toString().trim()
        val password = etPassword.text.toString()
        // Checks run in order and stop at the first empty field, so one tap shows at most one
        // field error.
        if (username.isEmpty()) {
            etUsername.error = getString(R.string.Please_enter_valid_username)
            return
        }
        if (password.isEmpty()) {
            etPassword.error = getString(R.string.txt_please_enter_password)
            return
        }
        val request = object : StringRequest(Request.Method.POST, url(mSession, Config.AUTHENTICATION),
            Response.Listener { response -> onLogin(JSONObject(response), username, password) },
            Response.ErrorListener { error -> showError(this, etUsername, error) }) {
            // With no getBody override, Volley sends these params as a form-encoded POST body. The
            // domain typed on the domain screen goes with them.
            override fun getParams(): MutableMap<String, String> =
                hashMapOf("email" to username, "password" to password, "brokerDomain" to mSession.userBrokerDomain)

            // No cookie header is sent here; the login answer is what sets the cookies.
            override fun getHeaders(): MutableMap<String, String> =
                hashMapOf("User-Agent" to "MintApp", "DeviceToken" to mSession.fcmToken)

            // Volley calls this on its worker thread before it delivers to the listener. That puts
            // serverToken and serverTokenID in the session before onLogin, and so before
            // openHome's allowed-features call reads them.
            override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                keepCookies(mSession, response)
                return super.parseNetworkResponse(response)
            }
        }
        // A 50 s timeout and zero retries, so a login POST is never sent a second time. With no
        // retries, the backoff multiplier has no effect.
        request.retryPolicy = DefaultRetryPolicy(50000, 0, 1f)
        AppApplication.requestQueue(this).add(request)
    }

    private fun onLogin(json: JSONObject, username: String, password: String) {
        val result = json.optJSONObject("result")
        // Both status 0 and a `result` object are required. For example, {"status":0} alone is
        // treated as a failure, and its (empty) message is shown.
        if (json.optInt("status") != 0 || result == null) {
            UtilityKotlin.onSnackFailure(etUsername, json.optString("message"), this)
            return
        }
        // The credentials are kept before the OTP step, so they are already in the session even if
        // the OTP is never confirmed.
        mSession.userId = username
        mSession.userpw = password
        mSession.loginBy = "user_password"
        // The presence of a `token` key, not its value, decides that an OTP step is needed. This
        // activity stays open under the OTP screen.
        if (result.has("token")) {
            val otpScreenIntent = Intent(applicationContext, OTPVerificationActivity::class.java)
            otpScreenIntent.putExtra("token", result.optString("token"))
            otpScreenIntent.putExtra("mobile", result.optString("mobile"))
            startActivity(otpScreenIntent)
        } else {
            openHome(this, result)
        }
    }

    /** Asks the backend to send the password-reset link of this username, and shows its answer. */
    fun ForgotPassword(username: String) {
        // Unlike the login, this call sends a JSON body.
        val body = JSONObject().put("username", username).put("brokerDomain", mSession.userBrokerDomain)
        val request = object : StringRequest(Request.Method.POST, url(mSession, Config.FORGOT_PASSWORD_API),
            Response.Listener { response ->
                // A toast, as the forgot-password dialog stays open over the screen.
                Toast.makeText(this, JSONObject(response).optString("message"), Toast.LENGTH_LONG).show()
            },
            Response.ErrorListener { error -> showError(this, etUsername, error) }) {
            // Overriding getBody makes Volley ignore getParams. No cookie header is sent, because
            // the user is not logged in here.
            override fun getBodyContentType() = "application/json; charset=utf-8"
            override fun getBody(): ByteArray = body.toString().toByteArray(Charsets.UTF_8)
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("User-Agent" to "MintApp")
        }
        request.retryPolicy = DefaultRetryPolicy(50000, 0, 1f)
        AppApplication.requestQueue(this).add(request)
    }

    /** What LoginActivity and OTPVerificationActivity share: the login answer's cookies, user fields and home. */
    companion object {

        /**
         * The four parts are joined with nothing inserted between them, so the slashes must come
         * from hostingPath and path.
         */
        fun url(session: AppSession, path: String) = "https://" + session.userBrokerDomain + session.hostingPath + path

        /** Keeps the connect.sid and c_ux cookies of a login answer as serverToken / serverTokenID. */
        fun keepCookies(session: AppSession, response: NetworkResponse) {
            // Header names are matched case-insensitively, and each Set-Cookie header is read on
            // its own. For example, "connect.sid=s%3Aab=c; Path=/" yields the name connect.sid and
            // the value "s%3Aab=c", split at the first "=". Cookies with other names are ignored.
            // If a cookie is missing, or allHeaders is null, the stored token is left unchanged.
            response.allHeaders?.filter { it.name.equals("Set-Cookie", true) }?.forEach { header ->
                val cookie = header.value.substringBefore(";")
                when (cookie.substringBefore("=")) {
                    "connect.sid" -> session.setServerToken(cookie.substringAfter("="))
                    "c_ux" -> session.setServerTokenID(cookie.substringAfter("="))
                }
            }
        }

        /** The error of a login call: the server's `error`, a wrong domain, or no connection. */
        fun showError(activity: Activity, anchor: View, error: VolleyError) {
            val body = error.networkResponse?.data?.let { String(it, Charsets.UTF_8) }
            // A body that is not JSON makes runCatching return null, so the branches below handle
            // it as if there were no server message.
            val message = body?.let { runCatching { JSONObject(it).optString("error") }.getOrNull() }
            // The order of the checks matters. The server's `error` text comes first. Next, a
            // NoConnectionError whose message mentions SSLPeerUnverifiedException gets the
            // wrong-domain text. Every other case, including timeouts and error bodies with no
            // `error` field, falls back to the no-internet text.
            val text = when {
                !message.isNullOrEmpty() -> message
                error is NoConnectionError && error.message?.contains("SSLPeerUnverifiedException") == true ->
                    activity.getString(R.string.txt_please_enter_correct_domain_name)
                else -> activity.getString(R.string.no_internet)
            }
            UtilityKotlin.onSnackFailureWithoutAction(anchor, text, activity)
        }

        /**
         * Keeps the logged-in user of a login answer's `result` in the session and opens the home of
         * the user type, as InitiateOnBoardingActivity does; then loads the allowed features.
         */
        fun openHome(activity: Activity, result: JSONObject) {
            val session = AppSession.getInstance(activity)
            // optString returns "" for a missing field, so any field missing from `result` is
            // stored as empty.
            session.username = result.optString("username")
            session.name = result.optString("name")
            session.personName = result.optString("name")
            session.brokerFullName = result.optString("name")
            session.uid = result.optString("uid")
            session.lead = result.optString("isLead")
            // This replaces the domain the user typed with the server's value, and later url()
            // calls use it.
            session.userBrokerDomain = result.optString("brokerDomain")
            session.loginType = result.optString("userType")
            session.levelId = result.optString("levelid")
            session.bid = result.optString("bid")
            session.setBrokerUID(result.optString("brokerUid"))
            session.setLowerReportingLevels(result.optString("lowerReportingLevels"))
            session.setLevelNo(result.optString("levelNo"))
            session.setReportingLevelName(result.optString("reportingLevelName"))
            session.setEmail(result.optString("email"))
            // These flags are on only when the field reads "1". A JSON number 1 also becomes "1"
            // through optString; "true" does not.
            session.hasSoaDownloadEnable = result.optString("allowSOADownload") == "1"
            session.hasTransectionEnable = result.optString("txnEnable") == "1"
            session.hasEdge360 = result.optString("useEdge360") == "1"
            session.setHasLoging(true)
            // As the sign-up does: a user who has logged in is not shown the intro again.
            session.setHasFirstTimeAppIntroLaunched(true)
            // Any userType other than "broker" or "admin", including an empty one, opens
            // ClientActivity.
            val home = when (session.loginType) {
                "broker" -> Intent(activity.applicationContext, BrokerActivity::class.java)
                "admin" -> Intent(activity.applicationContext, AdminActivity::class.java)
                else -> Intent(activity.applicationContext, ClientActivity::class.java).putExtra("domain_name", session.userBrokerDomain)
            }
            // CLEAR_TASK together with NEW_TASK removes the login and OTP screens, so Back from
            // the home does not return to them.
            home.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(home)
            activity.finish()
            // This runs after finish(). The request therefore uses the application for its toasts
            // and queue, so it does not depend on this activity staying alive.
            callAllowedFeatures(activity, session)
        }

        /** CLIENT_/BROKER_ALLOWED_FEATURES + {"uid","levelNo"} → session.allowedFeatures ("invalid request" is not shown). */
        private fun callAllowedFeatures(activity: Activity, session: AppSession) {
            val app = activity.application as AppApplication
            val selected = JSONObject()
            // Right after a broker logs in, mJsonObjectClient is empty unless a client was picked
            // earlier in this process, so uid and levelNo are sent as "".
            val path = if (session.loginType == "broker") {
                selected.put("uid", AppApplication.mJsonObjectClient.optString("uid"))
                selected.put("levelNo", AppApplication.mJsonObjectClient.optString("levelNo"))
                Config.BROKER_ALLOWED_FEATURES
            } else {
                selected.put("uid", session.uid)
                selected.put("levelNo", session.levelNo)
                Config.CLIENT_ALLOWED_FEATURES
            }
            // The JSONObject's text is appended to the path unencoded, for example the path
            // followed by {"uid":"12","levelNo":"3"}.
            val request = object : StringRequest(Request.Method.GET, url(session, path) + selected,
                Response.Listener { response ->
                    val json = JSONObject(response)
                    val result = json.optJSONObject("result")
                    if (json.optInt("status") == 0) {
                        if (result != null) session.setAllowedFeatures("" + result)
                    } else if (!json.optString("message").equals("invalid request", ignoreCase = true)) {
                        Toast.makeText(app, json.optString("message"), Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    val body = error.networkResponse?.data?.let { String(it, Charsets.UTF_8) }
                    val message = body?.let { runCatching { JSONObject(it).optString("error") }.getOrNull() }
                    if (!message.isNullOrEmpty() && !message.equals("invalid request", ignoreCase = true)) {
                        Toast.makeText(app, message, Toast.LENGTH_SHORT).show()
                    }
                }) {
                // The same two cookies that keepCookies stored are sent back in the same form as
                // the server set them.
                override fun getHeaders(): MutableMap<String, String> = hashMapOf("User-Agent" to "MintApp",
                    "cookie" to "connect.sid=" + session.serverToken + "; " + "c_ux=" + session.serverTokenID)
            }
            request.retryPolicy = object : DefaultRetryPolicy(50000, 0, 1f) {
                // Volley calls retry on its network thread, which is why showCommonDailog posts
                // itself to the main thread. The activity passed in is usually already finishing,
                // so the toast-and-restart path of showCommonDailog applies.
                override fun retry(error: VolleyError) {
                    if (error.networkResponse?.statusCode == 401) {
                        app.showCommonDailog(activity, activity.getString(R.string.txt_session_expired), activity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    }
                    // Throwing every time means no retry ever happens, and the error always
                    // reaches the ErrorListener above, including after a 401.
                    throw error
                }
            }
            AppApplication.requestQueue(app).add(request)
        }
    }
}
