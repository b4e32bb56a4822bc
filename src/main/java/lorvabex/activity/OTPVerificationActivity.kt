/*
 * Confirms a login with the token handed over in the extras. Verify posts the token and the typed
 * OTP; Resend posts the token alone. Both go through send, on a queue this activity creates and
 * stops in onDestroy. As in the login, the cookies are captured from the raw answer before the
 * listener runs, and a successful verify with a `result` goes through LoginActivity.openHome.
 */
package lorvabex.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import org.json.JSONException
import org.json.JSONObject

/**
 * The OTP of a login the server asked to confirm: extras `token` and `mobile` come from the
 * AUTHENTICATION answer (LoginActivity, InitiateOnBoardingActivity). Config.VERIFY_LOGIN_OTP_API
 * {token, otp} finishes the login, and the user goes home as after a plain login; {token} alone
 * sends a fresh OTP.
 */
class OTPVerificationActivity : AppCompatActivity() {

    private lateinit var mSession: AppSession
    private lateinit var etOtp: EditText
    /**
     * A missing extra leaves this empty, and it is still sent.
     */
    private var mToken = ""
    private lateinit var mQueue: RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)
        mSession = AppSession.getInstance(this)
        // This is a queue of its own, not the shared one, so stopping it in onDestroy affects only
        // this screen's requests.
        mQueue = Volley.newRequestQueue(this)
        mToken = intent.getStringExtra("token") ?: ""
        etOtp = findViewById(R.id.et_otp)
        findViewById<TextView>(R.id.tv_otp_sent_to).text = getString(R.string.otp_sent_to, intent.getStringExtra("mobile") ?: "")
        findViewById<View>(R.id.btn_otp_verify).setOnClickListener {
            val otp = etOtp.text.toString().trim()
            // Only the trimmed length is checked: six or more characters pass, and the content is
            // not checked to be digits.
            if (otp.length < 6) {
                etOtp.error = getString(R.string.otp_error_empty)
            } else {
                send(otp)
            }
        }
        findViewById<View>(R.id.tv_otp_resend).setOnClickListener { send(null) }
    }

    /** Verifies the OTP, or with none asks for a fresh one. */
    private fun send(otp: String?) {
        val request = object : StringRequest(Request.Method.POST, LoginActivity.url(mSession, Config.VERIFY_LOGIN_OTP_API),
            Response.Listener { response ->
                val json = try {
                    // A non-JSON answer is wrapped in a ParseError. That error has no
                    // networkResponse, so showError shows the no-internet text.
                    JSONObject(response)
                } catch (e: JSONException) {
                    LoginActivity.showError(this, etOtp, ParseError(e))
                    return@Listener
                }
                val result = json.optJSONObject("result")
                // A failed status shows its message. A verify with a `result` goes home. A resend,
                // or a status of 0 with no `result`, only shows the server's message as a success.
                if (json.optInt("status") != 0) {
                    UtilityKotlin.onSnackFailureWithoutAction(etOtp, json.optString("message"), this)
                } else if (otp != null && result != null) {
                    LoginActivity.openHome(this, result)
                } else {
                    UtilityKotlin.onSnackSuccess(etOtp, json.optString("message"), this)
                }
            },
            Response.ErrorListener { error -> LoginActivity.showError(this, etOtp, error) }) {
            override fun getParams(): MutableMap<String, String> {
                // The OTP field is added only for a verify, so a resend posts the token alone.
                val params = hashMapOf("token" to mToken)
                if (otp != null) params["otp"] = otp
                return params
            }

            override fun getHeaders(): MutableMap<String, String> =
                hashMapOf("User-Agent" to "MintApp", "DeviceToken" to mSession.fcmToken)

            override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                // Cookies in the verify answer replace the ones kept from the login answer;
                // without them, the earlier ones stay.
                LoginActivity.keepCookies(mSession, response)
                return super.parseNetworkResponse(response)
            }
        }
        // No retries, so one tap sends at most one OTP request.
        request.retryPolicy = DefaultRetryPolicy(50000, 0, 1f)
        mQueue.add(request)
    }

    override fun onDestroy() {
        // Stopping the queue ends its dispatcher threads, so answers to requests still pending are
        // not delivered to a destroyed screen.
        mQueue.stop()
        super.onDestroy()
    }
}
