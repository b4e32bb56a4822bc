package lorvabex.common.onboarding

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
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
import java.io.UnsupportedEncodingException
import org.json.JSONException
import org.json.JSONObject

// This part of the OnBoardingActivity class holds the KYC dialog, the lookup of the
// selected user, and the request that creates the IIN step.
// Members used here but declared in other parts:
//   val mJSONObject: JSONObject
//   val mBundle: Bundle
//   fun insertApiData(url: String, req: String, res: String, step: String, dateTime: String, endPoint: String)
//   fun initiateUiSetup(mStepNo: Int, mBundle: Bundle)
//   fun showDialogMessage(mTitle: String, mMessage: String, mPositive: String, mNegative: String)
//   fun callVideoKycApi(mEmail: String, mMob: String, mAppId: String, mUserName: String, mName: String, mUrl: String, mResultData: String)
//   fun callVideoKycBseApi(mEmail: String, mMob: String, mAppId: String, mUserName: String, mName: String, mUrl: String, mResultData: String)
class OnBoardingActivity : AppCompatActivity(), OnFragmentChangeListener {

    var mSession: AppSession? = null
    private var mStepNoToProceed = 0
    private var isManageProfileSection: Boolean = false
    private lateinit var dialog: Dialog
    private var mDomainName = ""
    val progressBar = CustomProgressBar()
    private var mKycStatusFromApi = ""
    private var mResultData = ""

    private fun callKYCDialog(
        mMail: String, mMobile: String, mAppId: String, mName: String,
        mRedirectUrl: String, mResultData: String, mBundle: Bundle
    ) {
        dialog = Dialog(this, R.style.Theme_AppCompat_Light)
        dialog.setContentView(R.layout.dialog_video_kyc)
        
        // The contact lines show the session's email and phone number, not the investor values
        // passed in.
        val TvMail: TextView = dialog.findViewById(R.id.TvEmail)
        val TvMobile: TextView = dialog.findViewById(R.id.TvMobile)
        val info: TextView = dialog.findViewById(R.id.info)
        var tvCancel: View = dialog.findViewById<View>(R.id.later_btn)
        tvCancel.setOnClickListener {
            dialog.dismiss()
            mSession?.let { initiateUiSetup(it.stepNo,mBundle) }
        }

        var tvProceed: View = dialog.findViewById<View>(R.id.proceed_btn)
        tvProceed.setOnClickListener {
            // Exchange "1" uses the NSE video KYC call and "2" the BSE one; any other value makes
            // the proceed button do nothing.
            if (mSession!!.exchangeNseBseMfu == "1") {
                callVideoKycApi(
                    mMail, mMobile, mAppId, mSession?.username!!,
                    mName, mRedirectUrl,mResultData
                )
            } else if (mSession!!.exchangeNseBseMfu == "2") {
                callVideoKycBseApi(
                    mMail, mMobile, mAppId, mSession?.username!!,
                    mName, mRedirectUrl,mResultData
                )
            }

        }
        info.setText("You can also contact "+getString(R.string.app_name) +" for KYC at:")
        TvMail.setText(mSession?.userEmail)
        TvMobile.setText(mSession?.telNumber)
        // Dismissing by back or outside touch does not resume the onboarding step as the "later"
        // button does.
        dialog.setCancelable(true)
        dialog.setOnDismissListener {
        }
        dialog.show()
    }

    fun callCreateIiNStepApi(
        mStepNo: Int, mDob: String, mInvestorName: String, mEmail: String, mPan: String, mMob: String, mKycStatus: String
    ) {
        progressBar.show(this,
            "Saving your Details...",
            R.drawable.ic_form_submit
        )
        // The selected-user JSONObject is concatenated through its toString(), so the URL ends in
        // literal JSON text such as {"uid":"..","levelNo":".."}.
        val mUrl = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_CREATE_IIN_API + getSelectedUser()

        try {
            val jsonParams = JSONObject()
            jsonParams.put("stepNo", mStepNo)
            jsonParams.put("taxStatusCode", "01")
            jsonParams.put("taxStatusDescription", "Individual")
            jsonParams.put("dob", mDob)
            jsonParams.put("investorName", mInvestorName)
            jsonParams.put("email", mEmail)
            jsonParams.put("gender", "M")
            jsonParams.put("mobileNo", mMob)
            jsonParams.put("firstHolderPAN", mPan)
            jsonParams.put("isManageProfileSection", isManageProfileSection)
            mSession?.personName=mInvestorName
            mKycStatusFromApi = mKycStatus
            val mJsonObjectRequest =
                    object : JsonObjectRequest(
                        Request.Method.POST, mUrl, jsonParams,
                        Response.Listener { mResponse ->
                            try {
                                // The progress dialog is dismissed before parsing, so an exception
                                // caught below leaves no spinner behind.
                                progressBar.dialog.dismiss()
                                if (mResponse.optInt("status") == 0) {
                                    val mResult = mResponse.optJSONObject("result")

                                    // Despite the name, mStrRES holds the request body and
                                    // mStrStatus the result, logged in that order by
                                    // insertApiData.
                                    val mStrRES = jsonParams.toString()
                                    val mStrStatus = mResult.toString()

                                    val datetime: String = TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis())
                                    insertApiData(
                                        mUrl, mStrRES, mStrStatus, "Onboarding Step 1",
                                        datetime, Config.POST_CREATE_IIN_API
                                    )

                                    // A status of 0 with no "result" object is shown as a failure
                                    // using the response message.
                                    if (mResult != null) {
                                        val mAppId = mResult.optString("iinid")
                                        // The redirect URL ends with the iinid, while the dialog
                                        // is given the appid as its application id.
                                        val mRedirectUrl = "https://" + mDomainName + ".portal.example/" + Config.REDIRECT_URL + mAppId
                                        // A KYC status of "0" goes straight on to the next
                                        // onboarding step; any other value stores the same bundle
                                        // data and then opens the KYC dialog, whose "later" button
                                        // resumes the saved step.
                                        if (mKycStatus.equals("0", ignoreCase = true)) {
                                            mSession?.iinId = mResult.optString("iinid")
                                            mJSONObject.put("investorName", mInvestorName)
                                            mJSONObject.put("email", mEmail)
                                            mJSONObject.put("mobileNo", mMob)
                                            mJSONObject.put("firstHolderPAN", mPan)
                                            mJSONObject.put("dob", mDob)
                                            mBundle.putString("result", mJSONObject.toString())
                                            mBundle.putString("mKycStatus", mKycStatus)
                                            mBundle.putString("iinid", mResult.optString("iinid"))
                                            mBundle.putString("appid", mResult.optString("appid"))
                                            mStepNoToProceed = mResult.optInt("stepNo")
                                            // The stepNo from the server is lowered by one before
                                            // it is stored and passed to initiateUiSetup, so a
                                            // returned stepNo of 3 resumes the UI at step 2.
                                            mStepNoToProceed -= 1
                                            mSession?.stepNo = mStepNoToProceed
                                            mSession?.let { initiateUiSetup(it.stepNo,mBundle) }
                                        } else {
                                            mSession?.iinId = mResult.optString("iinid")
                                            mJSONObject.put("investorName", mInvestorName)
                                            mJSONObject.put("email", mEmail)
                                            mJSONObject.put("mobileNo", mMob)
                                            mJSONObject.put("firstHolderPAN", mPan)
                                            mJSONObject.put("dob", mDob)
                                            mBundle.putString("result", mJSONObject.toString())
                                            mBundle.putString("mKycStatus", mKycStatus)
                                            mBundle.putString("iinid", mResult.optString("iinid"))
                                            mBundle.putString("appid", mResult.optString("appid"))
                                            mStepNoToProceed = mResult.optInt("stepNo")
                                            mStepNoToProceed -= 1
                                            mSession?.stepNo = mStepNoToProceed
                                            callKYCDialog(
                                                mEmail, mMob, mResult.optString("appid"),
                                                mInvestorName, mRedirectUrl,mResultData,mBundle
                                            )
                                        }
                                    } else {
                                        UtilityKotlin.onSnackFailure(
                                            findViewById(R.id.appbar),
                                            mResponse.optString("message"),this
                                        )
                                        progressBar.dialog.dismiss()
                                    }
                                } else {
                                    progressBar.dialog.dismiss()

                                    // Any non-zero status marks the first step as completed before
                                    // the message is shown; -1 gets a dialog and other codes a
                                    // snackbar.
                                    mSession?.isFirstStepCompleted = true

                                    if (mResponse.optInt("status") == -1) {
                                        showDialogMessage(
                                            "Message",
                                            mResponse.optString("message"),"Ok", "Cancel")
                                    } else {
                                        UtilityKotlin.onSnackFailure(
                                            findViewById(R.id.appbar),
                                            mResponse.optString("message"),this
                                        )
                                    }
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        },
                        Response.ErrorListener { error ->
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                progressBar.dialog.dismiss()
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                // The raw body bytes are decoded with the platform default charset
                                // and read as JSON for its "error" field; a body that is not JSON
                                // is only logged.
                                val mError = VolleyError(String(error.networkResponse.data))
                                try {
                                    if (mError.message != null) {
                                        UtilityKotlin.onSnackFailure(
                                            findViewById(R.id.appbar),
                                            JSONObject(mError.message).optString("error"),this
                                        )
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            } else if (error is com.android.volley.NoConnectionError
                            ) {
                                UtilityKotlin.showSnack(this, getString(R.string.no_internet))
                            }
                        }
                    ) {
                        // getParams is only used for form-encoded bodies, so this Content-Type
                        // entry does not reach the headers of a JSON body request.
                        override fun getParams(): MutableMap<String, String> {
                            val params: MutableMap<String, String> = HashMap()
                            params["Content-Type"] = "application/json"
                            return params
                        }
                    }
                    // The policy reports a fixed 50000 ms timeout and never changes its count, so
                    // retry() returning without throwing lets Volley try again.
                    mJsonObjectRequest.setRetryPolicy(object : RetryPolicy {
                        override fun getCurrentTimeout(): Int {
                            return 50000
                        }

                        override fun getCurrentRetryCount(): Int {
                            return 50000
                        }

                        @Throws(VolleyError::class)
                        override fun retry(error: VolleyError) {
                            // networkResponse is null on timeouts and connection errors, so this
                            // check throws there, and that exception ends the retries. A 401 shows
                            // the session-expired dialog and then returns, so the request is
                            // retried after it.
                            if (error.networkResponse.statusCode == 401) {
                                (application as AppApplication).showCommonDailog(
                                    this@OnBoardingActivity,
                                    getString(R.string.txt_session_expired),
                                    getString(R.string.txt_please_login_again_for_continue),
                                    "sessionExpired"
                                )
                            }
                        }
                    })
            // A new RequestQueue is built on every call rather than shared.
            val queue = Volley.newRequestQueue(this)
            queue.add(mJsonObjectRequest)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Broker logins act on behalf of the client held in AppApplication.mJsonObjectClient; every
     * other login uses its own uid and levelNo from the session. On a JSONException the object is
     * returned partly filled or empty and the request still goes out.
     */
    private fun getSelectedUser(): JSONObject {
        val mObject = JSONObject()
        try {
            val mUid: String
            val mLevelNo: String

            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                mUid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                mUid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            }

            mObject.put("uid", mUid)
            mObject.put("levelNo", mLevelNo)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return mObject
    }

}
