package lorvabex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import org.json.JSONObject

/**
 * Login with username and password (Config.AUTHENTICATION): keeps the session cookies and the user
 * in AppSession, then restarts the app at SplashActivity, which opens the home of the user type.
 * "Forgot password" opens UtilityKotlin.forgotPwdApi, which calls back ForgotPassword.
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

    private fun url(path: String) = "https://" + mSession.userBrokerDomain + mSession.hostingPath + path

    private fun login() {
        val username = etUsername.text.toString().trim()
        val password = etPassword.text.toString()
        if (username.isEmpty()) {
            etUsername.error = getString(R.string.Please_enter_valid_username)
            return
        }
        if (password.isEmpty()) {
            etPassword.error = getString(R.string.txt_please_enter_password)
            return
        }
        val request = object : StringRequest(Request.Method.POST, url(Config.AUTHENTICATION),
            Response.Listener { response -> onLogin(JSONObject(response), username, password) },
            Response.ErrorListener { error -> showError(error) }) {
            override fun getParams(): MutableMap<String, String> =
                hashMapOf("email" to username, "password" to password, "brokerDomain" to mSession.userBrokerDomain)

            override fun getHeaders(): MutableMap<String, String> =
                hashMapOf("User-Agent" to "MintApp", "DeviceToken" to mSession.fcmToken)

            override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                response.allHeaders?.filter { it.name.equals("Set-Cookie", true) }?.forEach { header ->
                    val cookie = header.value.substringBefore(";")
                    when (cookie.substringBefore("=")) {
                        "connect.sid" -> mSession.setServerToken(cookie.substringAfter("="))
                        "c_ux" -> mSession.setServerTokenID(cookie.substringAfter("="))
                    }
                }
                return super.parseNetworkResponse(response)
            }
        }
        Volley.newRequestQueue(this).add(request)
    }

    private fun onLogin(json: JSONObject, username: String, password: String) {
        val result = json.optJSONObject("result")
        if (json.optInt("status") != 0 || result == null) {
            UtilityKotlin.onSnackFailure(etUsername, json.optString("message"), this)
            return
        }
        mSession.userId = username
        mSession.userpw = password
        mSession.loginBy = "user_password"
        mSession.username = result.optString("username")
        mSession.name = result.optString("name")
        mSession.personName = result.optString("name")
        mSession.brokerFullName = result.optString("name")
        mSession.uid = result.optString("uid")
        mSession.lead = result.optString("isLead")
        mSession.loginType = result.optString("userType")
        mSession.levelId = result.optString("levelid")
        mSession.bid = result.optString("bid")
        mSession.setBrokerUID(result.optString("brokerUid"))
        mSession.setLevelNo(result.optString("levelNo"))
        mSession.setEmail(result.optString("email"))
        mSession.hasSoaDownloadEnable = result.optString("allowSOADownload") == "1"
        mSession.hasTransectionEnable = result.optString("txnEnable") == "1"
        mSession.hasEdge360 = result.optString("useEdge360") == "1"
        mSession.setHasLoging(true)
        val intent = Intent(this, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun showError(error: VolleyError) {
        val body = error.networkResponse?.data?.let { String(it, Charsets.UTF_8) }
        val message = body?.let { runCatching { JSONObject(it).optString("error") }.getOrNull() }
        UtilityKotlin.onSnackFailureWithoutAction(etUsername,
            if (message.isNullOrEmpty()) getString(R.string.no_internet) else message, this)
    }

    /** Asks the backend to send the password-reset link of this username, and shows its answer. */
    fun ForgotPassword(username: String) {
        val body = JSONObject().put("username", username).put("brokerDomain", mSession.userBrokerDomain)
        val request = object : StringRequest(Request.Method.POST, url(Config.FORGOT_PASSWORD_API),
            Response.Listener { response ->
                val json = JSONObject(response)
                if (json.optInt("status") == 0) UtilityKotlin.onSnackSuccess(etUsername, json.optString("message"), this)
                else UtilityKotlin.onSnackFailureWithoutAction(etUsername, json.optString("message"), this)
            },
            Response.ErrorListener { error -> showError(error) }) {
            override fun getBodyContentType() = "application/json; charset=utf-8"
            override fun getBody(): ByteArray = body.toString().toByteArray(Charsets.UTF_8)
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("User-Agent" to "MintApp")
        }
        Volley.newRequestQueue(this).add(request)
    }
}
