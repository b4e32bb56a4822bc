package lorvabex.common.onboarding

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.appbar.AppBarLayout
import com.iw.manishaggarwal.R
import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomProgressBar
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

/**
 * Hosts the onboarding flow. It posts each step's form data to the server and moves the user to
 * the next screen or to Video KYC based on the reply.
 */
class OnBoardingActivity : AppCompatActivity(), OnFragmentChangeListener {
    var mSession: AppSession? = null
    /**
     * Step to resume from, saved as one less than the stepNo the server returns.
     */
    private var mStepNoToProceed: Int = 0
    private var mDomainName: String = ""
    val progressBar = CustomProgressBar()

    //Video KYC API Integration
    private fun callVideoKycApi(
        mEmail: String,
        mMob: String,
        mAppId: String,
        mUserName: String,
        mName: String,
        mUrl: String,
        mResultData: String
    ) {
        // The progress dialog stays up until a callback dismisses it.
        progressBar.show(this, "Proceeding to Video KYC...", R.drawable.ic_form_submit)
        val url =
            "https://" + mDomainName + mSession!!.getHostingPath() + Config.POST_DO_VIDEO_KYC_API
        try {
            val mJsonObject = JSONObject()
            mJsonObject.put("email", mEmail)
            mJsonObject.put("phone", mMob)
            mJsonObject.put("appid", mAppId)
            mJsonObject.put("username", mUserName)
            mJsonObject.put("name", mName)
            mJsonObject.put("redirectUrl", mUrl)
            val jsonRequest = object : JsonObjectRequest(
                Request.Method.POST, url, mJsonObject,
                Response.Listener { response ->
                    try {
                        progressBar.getDialog().dismiss()
                        // A status of 0 means the server accepted the request. Any other value
                        // carries a message to show instead.
                        if (response.optInt("status") == 0) {
                            dialog.dismiss()
                            insertApiData(url, mJsonObject.toString(),
                                response.optString("result").toString(), "Onboarding Step 2", TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.POST_CREATE_IIN_API)
                            var result: String? = response.optString("result")
                            // Android's optString gives "" for a missing key and the text "null"
                            // for a JSON null. Both count as having no KYC link.
                            if (!TextUtils.isEmpty(result) && !result!!.equals(
                                    "null",
                                    true
                                )
                            ) {
                                val intent =
                                    Intent(this@OnBoardingActivity, VideoKycActivity::class.java)
                                // The caller's form data goes on under "result", while the
                                // server's link goes under "kyc_url".
                                intent.putExtra("result", mResultData)
                                intent.putExtra("domain_name", mDomainName)
                                intent.putExtra("kyc_url", result)
                                intent.putExtra("redirect_url", mUrl)
                                startActivity(intent)
                            } else {
                                UtilityKotlin.onSnackFailure(
                                    findViewById<AppBarLayout>(R.id.appbar) as View,
                                    response.optString("message"),
                                    this@OnBoardingActivity
                                )
                            }

                        } else {
                            progressBar.getDialog().dismiss()
                            UtilityKotlin.onSnackFailure(
                                findViewById<AppBarLayout>(R.id.appbar) as View,
                                response.optString("message"),
                                this@OnBoardingActivity
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    progressBar.getDialog().dismiss()
                    // Lifts the not-touchable window flag so the screen accepts input again after
                    // a failed call.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                    // The raw error body is decoded as UTF-8 text.
                    var errorMsg: String = String(error.networkResponse.data, Charsets.UTF_8)
                    val errorObj = VolleyError(errorMsg)
                    try {
                        if (errorObj.getMessage() != null) {
                            UtilityKotlin.onSnackFailure(
                                findViewById<AppBarLayout>(R.id.appbar) as View,
                                mJsonObject.optString("error"),
                                this@OnBoardingActivity
                            )
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else if (error is NoConnectionError) {
                    // A missing network gives no response body, so only the generic no-internet
                    // message can be shown.
                    UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                }

            }) {
                @Throws(JSONException::class)
                override fun getHeaders(): Map<String, String>? {
                    val headers: MutableMap<String, String> = HashMap()
                    // Every request sends this Origin header.
                    headers["Origin"] = Config.ORIGIN
                    return headers
                }
            }
            jsonRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    // Timeout in milliseconds, so 50000 is 50 seconds per attempt.
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // A 401 is treated as an expired session, and the user is asked to log in
                    // again.
                    if (error.networkResponse.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity
                            , getString(R.string.txt_session_expired)
                            , getString(R.string.txt_please_login_again_for_continue)
                            , "sessionExpired");
                    }
                }

            }
            // Each call builds a new request queue from this activity.
            Volley.newRequestQueue(this).add(jsonRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Create IIN Step-2 API Integration
    fun callCreateIiNStepTwoApi(
        mStepNo: Int,
        mIinId: String,
        mPin: String,
        mCity: String,
        mState: String,
        mCountry: String,
        mAdd1: String,
        mAdd2: String
    ) {
        // The progress dialog stays up until a callback dismisses it.
        progressBar.show(this, "Saving your  details...", R.drawable.ic_form_submit)
        // The selected user is added to the end of the create-IIN path, so each request applies to
        // that user.
        val mUrl = "https://" + mDomainName + mSession!!.getHostingPath() + Config.POST_CREATE_IIN_API + getSelectedUser()
        try {
            val mJsonObject = JSONObject()
            mJsonObject.put("stepNo", mStepNo)
            mJsonObject.put("iinid", mIinId)
            // Step 2 always submits single holding: code "SI" with the matching description.
            mJsonObject.put("holdingCode", "SI")
            mJsonObject.put("holdingNatureDescription", "Single")
            mJsonObject.put("pincode", mPin)
            mJsonObject.put("city", mCity)
            mJsonObject.put("state", mState)
            mJsonObject.put("country", mCountry)
            mJsonObject.put("address1", mAdd1)
            mJsonObject.put("address2", mAdd2)
            val jsonRequest = object : JsonObjectRequest(
                Request.Method.POST, mUrl, mJsonObject,
                Response.Listener { response ->
                    try {
                        progressBar.getDialog().dismiss()
                        if (response.optInt("status") == 0) {
                            // May be null when "result" is missing or is not an object. That case
                            // is handled after logging.
                            val jsonObject1 = response.optJSONObject("result")

                            // Logged before the null check. For a null result, Kotlin's toString()
                            // writes the text "null".
                            insertApiData(mUrl, mJsonObject.toString(), jsonObject1.toString(), "Onboarding Step 2", TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.POST_CREATE_IIN_API)
                            if (jsonObject1 != null) {
                                // The IIN id is saved to the session and also passed on in the
                                // bundle for later steps.
                                mSession?.setIinId(jsonObject1.optString("iinid"))
                                mBundle.putString("iinid", jsonObject1.optString("iinid"))
                                mBundle.putString("appid", jsonObject1.optString("appid"))
                                // Copies the submitted address into the shared result JSON. The
                                // next screen then gets the address the user just entered together
                                // with the earlier data.
                                mJSONObject.put("address1",mAdd1)
                                mJSONObject.put("address2",mAdd2)
                                mJSONObject.put("pincode",mPin)
                                mJSONObject.put("city",mCity)
                                mJSONObject.put("state",mState)
                                mJSONObject.put("country",mCountry)
                                mBundle.putString("result", mJSONObject.toString())
                                // The server's stepNo is one-based and the UI step is zero-based.
                                // For example, stepNo 3 resumes at step 2.
                                mStepNoToProceed = jsonObject1.optInt("stepNo") - 1
                                mSession?.setStepNo(mStepNoToProceed)
                                // The confirmation dialog appears only when isLead is present and
                                // equals 0. If it is missing or has any other value, the next
                                // step's UI loads directly.
                                if (jsonObject1.has("isLead") && jsonObject1.getInt("isLead") == 0) {
                                    mSession?.setLead(jsonObject1.optInt("isLead").toString())
                                    showAccountConfirmationDialog(response.optString("message"), mBundle);
                                } else {
                                    // Reads the step back from the session, which was just set to
                                    // mStepNoToProceed.
                                    mSession?.let { initiateUiSetup(it.getStepNo(), mBundle) }
                                }
                            } else {
                                UtilityKotlin.onSnackFailure(
                                    findViewById<AppBarLayout>(R.id.appbar) as View,
                                    response.optString("message"),
                                    this@OnBoardingActivity
                                )
                                progressBar.getDialog().dismiss()
                            }

                        } else {
                            progressBar.getDialog().dismiss()
                            // A status of -1 is shown as a dialog with Ok and Cancel instead of a
                            // snackbar.
                            if (response.optInt("status") === -1) {
                                showDialogMessage(
                                    "Message",
                                    response.optString("message"), "Ok",
                                    "Cancel")
                            } else {
                                UtilityKotlin.onSnackFailure(
                                    findViewById<AppBarLayout>(R.id.appbar) as View,
                                    response.optString("message"),
                                    this@OnBoardingActivity
                                )
                            }

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    progressBar.getDialog().dismiss()
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                    var errorMsg: String = String(error.networkResponse.data, Charsets.UTF_8)
                    val errorObj = VolleyError(errorMsg)
                    try {
                        if (errorObj.getMessage() != null) {
                            UtilityKotlin.onSnackFailure(
                                findViewById<AppBarLayout>(R.id.appbar) as View,
                                mJsonObject.optString("error"),
                                this@OnBoardingActivity
                            )
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else if (error is NoConnectionError) {
                    UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                }

            }) {
                @Throws(JSONException::class)
                override fun getHeaders(): Map<String, String>? {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Origin"] = Config.ORIGIN
                    return headers
                }
            }
            // Same retry policy as the Video KYC call: 50 seconds per attempt.
            jsonRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // A 401 here also leads to the session-expired login prompt.
                    if (error.networkResponse.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity
                            , getString(R.string.txt_session_expired)
                            , getString(R.string.txt_please_login_again_for_continue)
                            , "sessionExpired");
                    }
                }

            }
            // Each call builds a new request queue from this activity.
            Volley.newRequestQueue(this).add(jsonRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
