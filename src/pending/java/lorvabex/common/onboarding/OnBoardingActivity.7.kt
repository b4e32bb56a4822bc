package lorvabex.common.onboarding

import android.content.Intent
import android.text.TextUtils
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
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
 * Onboarding flow activity. Handles the API calls that create the UCC (step one)
 * and start video KYC, including their response and error handling.
 */
class OnBoardingActivity : AppCompatActivity(), OnFragmentChangeListener {

    private var mStepNoToProceed = 0
    private var mDomainName: String = ""
    private var mResultData: String = ""
    var mSession: AppSession? = null
    private var isManageProfileSection = false
    val progressBar = CustomProgressBar()
    private var mKycStatusFromApi=""

    fun callCreateUccStepOneApi(
        mStepNo: Int,
        mDob: String,
        mInvestorName: String,
        mEmail: String,
        mPan: String,
        mMob: String,
        mKycStatus: String,
        mGender: String
    ) {
        progressBar.show(this@OnBoardingActivity, "Saving your Details...", R.drawable.ic_form_submit)
        // Broker logins add getSelectedUser() to the path, so the UCC is created for the chosen
        // client. Any other login type, including a null session, uses the plain endpoint.
        // mSession!! throws if the session is null, and that happens outside the try block.
        val mRequestUrl = if(mSession?.loginType == "broker") {
            "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_CREATE_UCC_API + getSelectedUser()
        }else{
            "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_CREATE_UCC_API
        }
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            // The tax status code is always sent as "01". It is not a parameter.
            jsonObject.put("taxStatusCode", "01")
            jsonObject.put("dob", mDob)
            jsonObject.put("investorName", mInvestorName)
            jsonObject.put("email", mEmail)
            jsonObject.put("gender", mGender)
            // Only a "+91" prefix is removed. Numbers in other formats are sent as given.
            jsonObject.put("mobile", mMob.replace("+91", ""))
            jsonObject.put("firstHolderPAN", mPan)
            jsonObject.put("isManageProfileSection", isManageProfileSection)
            mSession?.personName = mInvestorName
            // The KYC status and the session person name are set before the request is sent. They
            // keep these values even if the call fails.
            mKycStatusFromApi=mKycStatus
            val jsonObjectRequest =
                object : JsonObjectRequest(Request.Method.POST, mRequestUrl, jsonObject,
                    com.android.volley.Response.Listener { response ->
                        try {
                            progressBar.dialog.dismiss()
                            // Status 0 means success. The result object is logged through
                            // insertApiData before the null check, so a missing result is logged
                            // as "null".
                            if (response.optInt("status") == 0) {
                                val mResponse = response.optJSONObject("result")
                                //region Api Data Insertion
                                insertApiData(
                                    mRequestUrl,
                                    jsonObject.toString(),
                                    mResponse.toString(),
                                    "Onboarding Step 1",
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.BSE_CREATE_UCC_API
                                )
                                //endregion
                                if (mResponse!=null) {
                                    val mIinId = mResponse.optString("iinid")
                                    val mRedirectUrl =
                                        "https://" + mDomainName + ".mfportal.example/" +
                                                Config.REDIRECT_URL+ mIinId
                                    // A KYC status of "0" (case-insensitive) continues the
                                    // onboarding in the app through initiateUiSetup. Any other
                                    // value opens the KYC dialog with the redirect URL built from
                                    // the returned iinid.
                                    if (mKycStatus.equals("0", true)) {
                                        mJSONObject.put("investorName", mInvestorName)
                                        mJSONObject.put("email", mEmail)
                                        mJSONObject.put("mobileNo", mMob)
                                        mJSONObject.put("firstHolderPAN", mPan)
                                        mJSONObject.put("dob", mDob)
                                        mBundle.putString("result", mJSONObject.toString())
                                        mBundle.putString("mKycStatus", mKycStatus)
                                        // The bundle key "iinid" gets the response's "uccid"
                                        // field, not "iinid". The redirect URL above is built from
                                        // "iinid".
                                        mBundle.putString("iinid", mResponse.optString("uccid"))
                                        mBundle.putString("appid", mResponse.optString("appid"))
                                        mStepNoToProceed = mResponse.optInt("stepNo")
                                        // The server's stepNo is reduced by one before it is
                                        // stored in the session and used to pick the next UI step.
                                        // For example, stepNo 3 is stored as 2. This happens on
                                        // both KYC branches.
                                        mStepNoToProceed -= 1
                                        mSession?.stepNo = mStepNoToProceed
                                        mSession?.let {
                                            initiateUiSetup(
                                                it.stepNo,
                                                mBundle
                                            )
                                        }
                                    }
                                    else {
                                        mJSONObject.put("investorName", mInvestorName)
                                        mJSONObject.put("email", mEmail)
                                        mJSONObject.put("mobileNo", mMob)
                                        mJSONObject.put("firstHolderPAN", mPan)
                                        mJSONObject.put("dob", mDob)
                                        mBundle.putString("result", mJSONObject.toString())
                                        mBundle.putString("mKycStatus", mKycStatus)
                                        mBundle.putString("iinid", mResponse.optString("uccid"))
                                        mBundle.putString("appid", mResponse.optString("appid"))
                                        mStepNoToProceed = mResponse.optInt("stepNo")
                                        mStepNoToProceed -= 1
                                        mSession?.stepNo = mStepNoToProceed
                                        callKYCDialog(
                                            mEmail,
                                            mMob,
                                            mResponse.optString("appid"),
                                            mInvestorName,
                                            mRedirectUrl,
                                            mResultData,
                                            mBundle
                                        )
                                    }

                                } else {
                                    // A null result with status 0 shows the response message. If
                                    // there is no message, an empty string is shown, because of
                                    // the + "".
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message")+"",
                                        this@OnBoardingActivity
                                    )
                                    progressBar.dialog.dismiss()
                                }
                            } else {
                                progressBar.dialog.dismiss()
                                // firstStepCompleted is set for every non-zero status, not only
                                // for -1.
                                mSession?.firstStepCompleted = true
                                // Status -1 shows the server message in a dialog. Other non-zero
                                // statuses show a snackbar.
                                if (response.optInt("status") == -1) {
                                    showDialogMessage(
                                        "Message",
                                        response.optString("message") + "",
                                        "Ok",
                                        "Cancel"
                                    )

                                } else {
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message")+"",
                                        this@OnBoardingActivity
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception in the success handler is only printed. The progress
                            // dialog has already been dismissed by this point.
                            e.printStackTrace()
                        }
                    },
                    object : com.android.volley.Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError) {
                            // An error with a response body dismisses the progress dialog and
                            // makes the window touchable again. A NoConnectionError only shows a
                            // snackbar, so the progress dialog stays visible. Other errors with no
                            // body get no feedback at all.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                progressBar.dialog.dismiss()
                                this@OnBoardingActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                val body: String
                                try {
                                    body = String(
                                        error.networkResponse.data,
                                        Charsets.UTF_8)
                                    // Wrapping the body in a VolleyError makes its message the
                                    // body itself, so this check passes whenever a body was read.
                                    val errorObj = VolleyError(body)
                                    if (errorObj.message != null) {
                                        // JSONObject(body) throws JSONException for a body that is
                                        // not JSON. That exception is caught below, and no message
                                        // is shown.
                                        UtilityKotlin.onSnackFailure(
                                            findViewById(R.id.appbar),
                                            JSONObject(body).optString("error")+"",
                                            this@OnBoardingActivity
                                        )
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            } else if (error is NoConnectionError) {
                                UtilityKotlin.showSnack(
                                    this@OnBoardingActivity,
                                    getString(R.string.no_internet)
                                )
                            }
                        }
                    }) {}
            // The same policy object is used for every attempt, so the timeout stays at 50 s and
            // never backs off. getCurrentRetryCount is a fixed value, not a count of attempts
            // made.
            jsonObjectRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // Volley calls retry() for timeouts too, and then networkResponse can be null.
                    // A 401 only shows the session-expired dialog. retry() returns without
                    // throwing, so the request is retried.
                    if (error.networkResponse.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    }
                }
            }
            // A new request queue is created for every call, not shared.
            val requestQueue: RequestQueue = Volley.newRequestQueue(this)
            requestQueue.add(jsonObjectRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the applicant's contact details and app id to the video KYC API. If a usable URL comes
     * back, it starts VideoKycActivity. mResultData here is the parameter, and it hides the field
     * of the same name.
     */
    private fun callVideoKycBseApi(
        mEmail: String,
        mMob: String,
        mAppId: String,
        mUserName: String,
        mName: String,
        mUrl: String,
        mResultData: String
    ) {
        progressBar.show(
            this@OnBoardingActivity,
            "Proceeding to Video KYC...",
            R.drawable.ic_form_submit
        )
        // mSession!! is evaluated outside the try block, so a null session throws to the caller.
        val mRequestUrl =
            "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_VIDEO_KYC_API
        try {
            val jsonObject = JSONObject()
            jsonObject.put("email", mEmail)
            // Only a "+91" prefix is removed from the phone number.
            jsonObject.put("phone", mMob.replace("+91",""))
            jsonObject.put("appid", mAppId)
            jsonObject.put("username", mUserName)
            jsonObject.put("name", mName)
            jsonObject.put("redirectUrl", mUrl)
            val jsonObjectRequest =
                object : JsonObjectRequest(Request.Method.POST, mRequestUrl, jsonObject,
                    com.android.volley.Response.Listener { response ->
                        try {
                            progressBar.dialog.dismiss()
                            if (response.optInt("status") == 0) {
                                // Besides the progress bar, this also closes the dialog field,
                                // which is the KYC dialog if one is open. It is only closed on
                                // status 0.
                                dialog.dismiss()
                                //region Api Data Insertion
                                insertApiData(
                                    mRequestUrl,
                                    jsonObject.toString(),
                                    response.optString("result").toString(),
                                    "Onboarding Step 1",
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.BSE_VIDEO_KYC_API
                                )
                                //endregion
                                val mVkycUrl = response.optString("result")
                                // optString returns "null" for a JSON null, so both an empty
                                // result and a literal "null" count as no URL.
                                if (TextUtils.isEmpty(mVkycUrl) || mVkycUrl.equals(
                                        "null",
                                        true
                                    )
                                ) {
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message")+"",
                                        this@OnBoardingActivity
                                    )
                                } else {
                                    val intent =
                                        Intent(this@OnBoardingActivity, VideoKycActivity::class.java)
                                    intent.putExtra("result", mResultData)
                                    intent.putExtra("domain_name", mDomainName)
                                    intent.putExtra("kyc_url", mVkycUrl)
                                    intent.putExtra("redirect_url", mUrl)
                                    // The KYC URL and the redirect URL are both passed along, so
                                    // the next screen can load the session and detect the return.
                                    startActivity(intent)
                                }
                            } else {
                                progressBar.dialog.dismiss()
                                UtilityKotlin.onSnackFailure(
                                    findViewById(R.id.appbar),
                                    response.optString("message")+"",
                                    this@OnBoardingActivity
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    object : com.android.volley.Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError) {
                            // This error handling is the same as in the UCC call: the progress
                            // dialog stays open on NoConnectionError, and other errors with no
                            // body are ignored.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                progressBar.dialog.dismiss()
                                this@OnBoardingActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                val body: String
                                try {
                                    body = String(
                                        error.networkResponse.data,
                                        Charsets.UTF_8)
                                    val errorObj = VolleyError(body)
                                    if (errorObj.message != null) {
                                        UtilityKotlin.onSnackFailure(
                                            findViewById(R.id.appbar),
                                            JSONObject(body).optString("error")+"",
                                            this@OnBoardingActivity
                                        )
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            } else if (error is NoConnectionError) {
                                UtilityKotlin.showSnack(
                                    this@OnBoardingActivity,
                                    getString(R.string.no_internet)
                                )
                            }
                        }
                    }) {}
            // The retry policy is the same as the one above. The timeout is fixed at 50 s, and a
            // 401 opens the session-expired dialog. Any error without a networkResponse throws a
            // NullPointerException inside retry().
            jsonObjectRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    if (error.networkResponse.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    }
                }
            }
            val requestQueue: RequestQueue = Volley.newRequestQueue(this)
            requestQueue.add(jsonObjectRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
