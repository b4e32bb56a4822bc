/*
 * Starts the signup email verification step. It reads a token, broker domain, logo path and
 * password from the launching intent, falling back to session values for the domain and logo. A
 * tap on the verify button posts the token with step number 3 to the signup OTP endpoint. While
 * the request runs, a loader replaces the button label and the window ignores touches, and both
 * Volley listeners undo this. A status of 0 with a result object opens EmailVerificationActivity
 * with the same extras; other outcomes may show a snackbar. The request queue is created on first
 * use and stopped in onDestroy.
 */
package lorvabex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import com.wang.avi.AVLoadingIndicatorView

import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import org.json.JSONException
import org.json.JSONObject

class InitiateEmailVerification : AppCompatActivity(), View.OnClickListener {

    /**
     * Filled only from the "token" extra; it is sent in the request body and forwarded unchanged
     * to the next screen.
     */
    private var token = ""
    private var mDomainName = ""
    private var mLogoPath = ""
    private var mPass = ""
    private var mSession: AppSession? = null
    private var mRequestQueue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initiate_emailverification)
        // Must be assigned before getDataFromBundle, whose domain and logo fallbacks dereference
        // the session with !!.
        mSession = AppSession.getInstance(this)
        getDataFromBundle()
        setListener()
    }

    private fun getDataFromBundle() {
        val startIntent: Intent? = intent
        if (startIntent != null && startIntent.hasExtra("token")) {
            token = startIntent.getStringExtra("token")!!
        }
        // The domain becomes the host of the request URL and is passed on to
        // EmailVerificationActivity.
        mDomainName = if (startIntent != null && startIntent.hasExtra("domain_name")) {
            startIntent.getStringExtra("domain_name")!!
        } else {
            mSession!!.userBrokerDomain
        }

        mLogoPath = if (startIntent != null && startIntent.hasExtra("logoPath")) {
            // Uses toString() instead of !!, so a null value here becomes the text "null" rather
            // than throwing.
            startIntent.getStringExtra("logoPath").toString()
        } else {
            mSession!!.appLogo
        }

        // The password is never sent by this screen; it is only forwarded as the "pass" extra on
        // success.
        mPass = if (startIntent != null && startIntent.hasExtra("pass")) {
            startIntent.getStringExtra("pass")!!
        } else {
            ""
        }


    }

    private fun setListener() {
        findViewById<Button>(R.id.button5).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView7).setOnClickListener(this)
    }

    /**
     * Receives the token field from onClick, so it sends whatever getDataFromBundle stored.
     */
    private fun callSendSignUpOtpApi(token: String) {
        UtilityKotlin.hideKeyboard(this, findViewById<ConstraintLayout>(R.id.initial_email_verify_parent))

        findViewById<AVLoadingIndicatorView>(R.id.pb_ini_mail).smoothToShow()
        // Emptying the label leaves only the loader visible in place of the button text until a
        // listener restores verify_email.
        findViewById<Button>(R.id.button5).text = ""

        // block touches while the request is running
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        val url =
            "https://${mDomainName}${mSession!!.hostingPath}${Config.POST_SIGN_UP_OTP_API}"
        try {

            var jsonObject = JSONObject()
            jsonObject.put("token", token)
            // The body sent is {"token": <token>, "stepNo": 3}.
            jsonObject.put("stepNo", 3)

            val jsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                url,
                jsonObject,
                Response.Listener<JSONObject> { response ->
                    findViewById<AVLoadingIndicatorView>(R.id.pb_ini_mail).hide()
                    findViewById<Button>(R.id.button5).text = getString(R.string.verify_email)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    try {
                        // optInt returns 0 when "status" is missing or not numeric, so such a
                        // response takes the success branch.
                        if (response.optInt("status") == 0) {
                            val result = response.optJSONObject("result");
                            val intent =
                                Intent(applicationContext, EmailVerificationActivity::class.java)
                            // When "result" is absent or not an object, optJSONObject gives null
                            // and the screen neither navigates nor shows a message.
                            result?.let {
                                // The result travels as its JSON text because an Intent extra
                                // cannot hold a JSONObject.
                                intent.putExtra("result", it.toString())
                                intent.putExtra("token", token)
                                intent.putExtra("pass", mPass)
                                intent.putExtra("logoPath", mLogoPath)
                                intent.putExtra("domain_name", mDomainName)
                                startActivity(intent)
                            }
                        } else {
                            UtilityKotlin.showSnack(
                                window.decorView.findViewById(android.R.id.content),
                                ContextCompat.getColor(this@InitiateEmailVerification, R.color.errorColor)!!,
                                response.optString("message"),
                                ContextCompat.getColor(this@InitiateEmailVerification, R.color.white)!!,
                                "OK",
                                this@InitiateEmailVerification
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    findViewById<AVLoadingIndicatorView>(R.id.pb_ini_mail).hide()
                    findViewById<Button>(R.id.button5).text = getString(R.string.verify_email)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    // An HTTP error with a body has that body decoded as text and parsed as JSON,
                    // and its "error" field is shown. A body that is not JSON raises JSONException
                    // and shows nothing.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val jsonError = String(error.networkResponse.data)
                        val err = VolleyError(jsonError)
                        try {
                            if (err.message != null) {
                                UtilityKotlin.showSnack(
                                    window.decorView.findViewById(android.R.id.content),
                                    ContextCompat.getColor(this@InitiateEmailVerification, R.color.errorColor)!!,
                                    JSONObject(jsonError).optString("error"),
                                    ContextCompat.getColor(this@InitiateEmailVerification, R.color.white)!!,
                                    "OK",
                                    this@InitiateEmailVerification
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace();
                        }
                    } else if (error is NoConnectionError) {
                        // The no-connection snackbar is anchored to this screen's button.
                        UtilityKotlin.showSnack(
                            findViewById<Button>(R.id.button5),
                            ContextCompat.getColor(this@InitiateEmailVerification, R.color.errorColor)!!,
                            getString(R.string.no_internet),
                            ContextCompat.getColor(this@InitiateEmailVerification, R.color.white)!!,
                            "OK",
                            this@InitiateEmailVerification
                        )
                    }
                });
            // Volley reads getCurrentTimeout as milliseconds, so each attempt waits up to 50
            // seconds.
            jsonObjectRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    // This count is reported to Volley, but retry() always rethrows, so no second
                    // attempt is made.
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // A 401 shows the session-expired dialog; every error ends the request.
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@InitiateEmailVerification,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    }
                    throw error
                }
            }
            // One request queue is built on the first click and reused afterwards.
            if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this)
            // Volley runs the request on its worker threads and delivers both listeners on the
            // main thread.
            mRequestQueue!!.add(jsonObjectRequest)
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatcher threads so no further queued work runs after the
        // screen is destroyed.
        mRequestQueue?.stop()
        super.onDestroy()
    }

    /**
     * Resets the loader, button and touch flag in case back is pressed while a request is still
     * pending.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        findViewById<AVLoadingIndicatorView>(R.id.pb_ini_mail).visibility = View.GONE
        findViewById<Button>(R.id.button5).visibility = View.VISIBLE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onClick(p0: View?) {
        // Only button5 and imageView7 register this listener, so those are the only ids handled.
        when (p0!!.id) {

            R.id.button5 -> {
                callSendSignUpOtpApi(token)
            }

            R.id.imageView7 -> {
                finish()
            }


        }

    }
}
