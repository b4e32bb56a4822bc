/*
 * Runs the email-code step of sign-up: the user types a code sent by email, and the screen posts
 * it to the sign-up endpoint, or asks for a new code. onCreate reads the token, domain, logo path
 * and pass from the launching intent, then routes three views to onClick. Verify checks the code
 * and posts it with the token as step 3; resend posts the same body without the code. A status-0
 * reply carrying a result object opens InitiateOnBoardingActivity in a fresh task, passing along
 * result, logo, pass and domain; other replies show the server's message.
 */
package lorvabex.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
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

import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import kotlinx.android.synthetic.main.activity_email_verification.*

import org.json.JSONException
import org.json.JSONObject

class EmailVerificationActivity : AppCompatActivity(), View.OnClickListener   {

    var mSession: AppSession? = null
    private var token = ""
    private var mDomainName = ""
    /**
     * Chooses the request body in callSignUpApi: "resend", compared ignoring case, leaves out the
     * code, and any other value includes it. validateOtpField resets it to "signUpButton", so an
     * earlier resend does not drop the code from a later verify.
     */
    var mClickedItem = ""
    private var mPass = ""
    private var mLogoPath = ""
    /**
     * Created on the first request and reused for later ones. onDestroy stops it.
     */
    private var mRequestQueue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_verification)
        // Must run before getDataFromBundle, which falls back to session values for domain and
        // logo.
        mSession = AppSession.getInstance(this@EmailVerificationActivity)
        getDataFromBundle()
        setListener()
    }
    private fun getDataFromBundle() {
        val bundle = intent
        // Without a "token" extra the token stays empty and is still sent in every request.
        if (bundle != null && bundle.hasExtra("token")) {
            token = bundle.getStringExtra("token")!!
        }
        mDomainName = if (bundle == null || !bundle.hasExtra("domain_name"))
            mSession!!.userBrokerDomain
        else
            bundle.getStringExtra("domain_name")!!

        mLogoPath = if (bundle == null || !bundle.hasExtra("logoPath"))
            mSession!!.appLogo
        else
            "${bundle.getStringExtra("logoPath")}"



        // Defaults to empty when absent. It is only forwarded to the onboarding screen, never sent
        // in a request here.
        mPass = if (bundle == null || !bundle.hasExtra("pass"))
            ""
        else
            bundle.getStringExtra("pass")!!
     }
     private fun setListener() {
        btn_verify_mail_otp.setOnClickListener(this)
        tv_sms_resend.setOnClickListener(this)
        iv_bck_mail.setOnClickListener(this)
     }
    private fun callSignUpApi(code:String) {
        // The spinner, blocked touches and cleared label stay until either response callback
        // restores them.
        UtilityKotlin.hideKeyboard(this, email_verify_parent)
        pb_mail.smoothToShow()
        // Block touches while the request is running
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        btn_verify_mail_otp.text = ""
        // The parts are joined with no separators added, so the session hosting path and the
        // Config constant must supply their own slashes.
        val url = "https://${mDomainName}${mSession!!.hostingPath}${Config.POST_SIGN_UP_API}"
        try {
            val jsonObject = JSONObject()
            // Both branches send the token with stepNo 3. Only a verify adds "otp", so resend asks
            // for a new code on the same step.
            if (mClickedItem.equals("resend",true)){
                jsonObject.put("token",token)
                jsonObject.put("stepNo",3)
            }else{
                jsonObject.put("token",token)
                jsonObject.put("stepNo",3)
                jsonObject.put("otp",code)
            }


            val jsonObjectRequest = JsonObjectRequest(
                    Request.Method.POST, url, jsonObject,
                    Response.Listener { response ->
                        pb_mail.hide()
                        btn_verify_mail_otp.text = getString(R.string.verify)
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        try {
                            // Status 0 with a "result" object is the only path that leaves this
                            // screen. Status 0 without it, or any other status, shows the
                            // response's "message" in a snackbar.
                            if (response.optInt("status") == 0) {
                                val jsonObjectResult = response.optJSONObject("result")
                                if (jsonObjectResult != null) {
                                        val intent =
                                                Intent(applicationContext, InitiateOnBoardingActivity::class.java)
                                        intent.putExtra("result", jsonObjectResult.toString())
                                        intent.putExtra("logoPath",mLogoPath)
                                        intent.putExtra("pass",mPass)
                                        intent.putExtra("domain_name",mDomainName)
                                        // Clearing the task means back from onboarding cannot
                                        // return to this screen.
                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                        startActivity(intent)
                                        finish()
                                } else {
                                    UtilityKotlin.showSnack(window.decorView.findViewById(android.R.id.content), ContextCompat.getColor(this, R.color.errorColor),
                                            response.optString("message"), ContextCompat.getColor(this, R.color.white), "OK", this)
                                    pb_mail.hide()
                                    btn_verify_mail_otp.text = getString(R.string.verify)

                                }
                            } else {
                                UtilityKotlin.showSnack(window.decorView.findViewById(android.R.id.content), ContextCompat.getColor(this, R.color.errorColor),
                                        response.optString("message"), ContextCompat.getColor(this, R.color.white), "OK", this)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { error ->
                        pb_mail.hide()
                        btn_verify_mail_otp.text = getString(R.string.verify)
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        // An error body is decoded as UTF-8 and parsed as JSON, and its "error"
                        // field is shown. If the body is not JSON, the exception is printed and
                        // nothing is shown.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            val sampleDaata = String(error.networkResponse.data, charset("utf-8"))
                            val errResponse = VolleyError(sampleDaata).message
                            try {
                                if (errResponse != null) {
                                    val errorObj = JSONObject(errResponse)
                                    UtilityKotlin.showSnack(window.decorView.findViewById(android.R.id.content), ContextCompat.getColor(this, R.color.errorColor),
                                            errorObj.optString("error"), ContextCompat.getColor(this, R.color.white), "OK", this)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else if (error is NoConnectionError) {
                            UtilityKotlin.showSnack(btn_verify_mail_otp, ContextCompat.getColor(this, R.color.errorColor),
                                    getString(R.string.no_internet), ContextCompat.getColor(this, R.color.white), "OK", this)
                        }
                    })
            // Each attempt may wait 50000 ms. retry always rethrows, so Volley never resends the
            // request, whatever the retry count reports.
            jsonObjectRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // A 401 first opens the application's session-expired dialog, then gives up
                    // like any other error.
                    if (error.networkResponse?.statusCode == 401) {
                        val app=application as AppApplication
                        app.showCommonDailog(this@EmailVerificationActivity,
                                getString(R.string.txt_session_expired),
                                getString(R.string.txt_please_login_again_for_continue)
                                ,"sessionExpired")
                        throw error
                    }
                    throw error
                }
            }
            (mRequestQueue ?: Volley.newRequestQueue(this).also { mRequestQueue = it }).add(jsonObjectRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun validateOtpField() {
        UtilityKotlin.hideKeyboard(this, email_verify_parent)
        mClickedItem = "signUpButton"
        val code = editTextCode.text.toString().trim()
        // Accepts a trimmed code of six characters or more, with no upper bound. For example,
        // "12345" shows "Please enter OTP", while "1234567" is sent.
        if (!TextUtils.isEmpty(code) && code.length >= 6) {
            callSignUpApi(code)
        } else {
            UtilityKotlin.onSnackFailureWithoutAction(btn_verify_mail_otp, "Please enter OTP", this)
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed has already started finishing the activity. These lines undo the
        // spinner and the touch block in case a request was running.
        pb_mail.visibility=View.GONE
        btn_verify_mail_otp.visibility=View.VISIBLE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
     }
    override fun onDestroy() {
        mRequestQueue?.stop()
        super.onDestroy()
    }
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_verify_mail_otp -> {
                validateOtpField()
            }
            R.id.tv_sms_resend -> {
                mClickedItem = "resend"
                // The empty code is ignored, since mClickedItem is now "resend" and callSignUpApi
                // omits "otp".
                callSignUpApi("")
            }
            // Closes the screen without clearing the touch-block flag. A running request is left
            // to finish or be stopped in onDestroy.
            R.id.iv_bck_mail -> {
                finish()

            }
        }
    }

}
