package lorvabex.common.onboarding

import android.text.TextUtils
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
import lorvabex.utils.customView.CustomTextViewBold
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

class OnBoardingActivity : AppCompatActivity(),
    OnFragmentChangeListener {
    var mSession: AppSession? = null
    val progressBar = CustomProgressBar()
    private var mStepNoToProceed = 0
    private lateinit var mIInid: String
    private var mDomainName: String = ""
    /**
     * Step 4 of onboarding posts the bank details under the UCC id. On success it stores the bank
     * fields in mJSONObject and mBundle, then advances the UI to the next step.
     */
    fun callCreateUccStepFourApi(mStepNo: Int, mUccId: String, mBankJson: JSONObject) {
        progressBar.show(this, "Saving your Bank details...", R.drawable.ic_form_submit)
        // The URL is assembled by plain concatenation with no separators added. mDomainName,
        // hostingPath and the API path must already carry their own slashes. mSession must be
        // non-null here, or !! throws before the try block.
        val url = StringBuilder().append("https://").append(mDomainName).append(mSession!!.hostingPath).append(Config.BSE_CREATE_UCC_API).append(getSelectedUser()).toString()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            // An empty mUccId falls back to mIInid. mIInid is lateinit, so reading it before
            // assignment throws UninitializedPropertyAccessException. The outer catch logs that
            // exception, and the progress dialog stays on screen.
            if (!TextUtils.isEmpty(mUccId)) {
                jsonObject.put("uccid", mUccId)
            } else {
                jsonObject.put("uccid", mIInid)
            }

            jsonObject.put("banks", mBankJson)
            val createUccStepFourRequest = object : JsonObjectRequest(Request.Method.POST, url, jsonObject, object : Response.Listener<JSONObject> {
                override fun onResponse(`object`: JSONObject) {
                    try {
                        // A status of 0 means success. Any other status dismisses the progress
                        // dialog and shows the server's "message".
                        if (`object`.optInt("status") == 0) {
                            progressBar.dialog.dismiss()

                            val resultObject = `object`.optJSONObject("result")
                            insertApiData(url, jsonObject.toString(), `object`.optString("result").toString(), "Onboarding Step 4", TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.BSE_CREATE_UCC_API)


                            if (resultObject != null) {
                                // Every getJSONObject("bank1") call throws if mBankJson has no
                                // "bank1" entry. The outer catch then only logs the error, and the
                                // progress dialog has already been dismissed.
                                mJSONObject.put("ifscCode1", mBankJson.getJSONObject("bank1").optString("ifscCode"))
                                mJSONObject.put("accountNo1", mBankJson.getJSONObject("bank1").optString("accountNo"))
                                mJSONObject.put("bankName1", mBankJson.getJSONObject("bank1").optString("bankName"))
                                mJSONObject.put("branchName1", mBankJson.getJSONObject("bank1").optString("branchName"))
                                mJSONObject.put("bankAddr1", mBankJson.getJSONObject("bank1").optString("bankAddr"))
                                // investorName is filled from the bank1 holder name, not from a
                                // separate investor field.
                                mJSONObject.put("investorName", mBankJson.getJSONObject("bank1").optString("bankHolderName"))
                                mJSONObject.put("bankHolderName1", mBankJson.getJSONObject("bank1").optString("bankHolderName1"))
                                mJSONObject.put("bankHolderName2", mBankJson.getJSONObject("bank1").optString("bankHolderName2"))

                                mBundle.putString("result", mJSONObject.toString())

                                // The next step is set up only when the result carries isLead
                                // equal to 0. A missing isLead, or any other value, shows the
                                // server message instead.
                                if (resultObject.has("isLead") && resultObject.getInt("isLead") == 0) {
                                    mSession?.lead = resultObject.optInt("isLead").toString()
                                    mBundle.putString("iinid", resultObject.optString("bseid"))
                                    mBundle.putString("appid", resultObject.optString("appid"))

                                    mStepNoToProceed = 5;
                                    // Sets the step to 4, which is 5 minus 1. mSession.stepNo and
                                    // initiateUiSetup below both receive this value.
                                    mStepNoToProceed = mStepNoToProceed - 1;
                                    if (mSession != null) {
                                        mSession!!.stepNo = mStepNoToProceed
                                    }



                                    if (mSession != null)
                                        initiateUiSetup(mSession!!.stepNo, mBundle)

                                } else {
                                    UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), `object`.optString("message"), this@OnBoardingActivity)
                                }
                            } else {
                                UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), `object`.optString("message"), this@OnBoardingActivity)
                            }
                        } else {
                            progressBar.dialog.dismiss()
                            UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), `object`.optString("message"), this@OnBoardingActivity)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    // The progress dialog is dismissed only when a response body exists. On a
                    // NoConnectionError, or any other error without a body, it stays visible.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        progressBar.dialog.dismiss()
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        val jsonString = String(error.networkResponse.data, Charsets.UTF_8)
                        val errorOb = VolleyError(jsonString)
                        try {
                            if (errorOb.message != null) {
                                // The snack text comes from the request body jsonObject, not from
                                // jsonString. errorOb.message is the response body, so this branch
                                // runs whenever a body was returned.
                                UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), jsonObject.optString("error"), this@OnBoardingActivity)
                            }
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } else if (error is NoConnectionError) {
                        UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                    }
                }
            }) {}
            // Both requests share this policy shape. Volley uses the value returned by
            // getCurrentTimeout as the socket timeout in milliseconds, so 50000 is 50 seconds.
            // retry() never throws, so Volley keeps retrying until it stops on its own. On a 401
            // response, every retry shows the session-expired dialog again.
            createUccStepFourRequest.retryPolicy = object : RetryPolicy {

                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // error.networkResponse is dereferenced here without a null check, unlike in
                    // onErrorResponse.
                    if (error.networkResponse.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(this@OnBoardingActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    }
                }
            }
            // Each call creates a new RequestQueue for this single request.
            val requestQueue = Volley.newRequestQueue(this)
            requestQueue.add(createUccStepFourRequest)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Uploads the FATCA details. When mTaxResidency is "Y" (case-insensitive), mJsonCountry is
     * also sent as otherCountryReferences. Otherwise the body holds only the common fields.
     */
    fun callSubmitBseApi(mBseId: String, mAddressTye: String, mPlaceOfBirth: String, mCountryBirth: String, mIncomeCode: String, mPoliticallyExposed: String, mInvestorName: String, mPan: String, mWs: String, mTaxResidency: String, mOcc: String, mJsonCountry: JSONObject) {
        progressBar.show(this, "Saving your FATCA details...", R.drawable.ic_form_submit)
        // Unlike step 4, the selected user goes in as a selectedUser query parameter rather than
        // appended to the path.
        val url = StringBuilder().append("https://").append(mDomainName).append(mSession!!.hostingPath).append(Config.BSE_UPLOAD_FATCA_API).append("?selectedUser=").append(getSelectedUser()).toString()
        try {
            val jsonObject = JSONObject()
            if (mTaxResidency.equals("Y", true)) {
                jsonObject.put("bseid", mBseId)
                jsonObject.put("addressType", mAddressTye)
                jsonObject.put("placeOfBirth", mPlaceOfBirth)
                jsonObject.put("countryOfBirth", mCountryBirth)
                jsonObject.put("incomeSlab", mIncomeCode)
                jsonObject.put("politicallyExposed", mPoliticallyExposed)
                jsonObject.put("name", mInvestorName)
                jsonObject.put("pan", mPan)
                jsonObject.put("occupationCode", mOcc)
                jsonObject.put("wealthSource", mWs)
                jsonObject.put("otherCountryReferences", mJsonCountry)

            } else {
                jsonObject.put("bseid", mBseId)
                jsonObject.put("addressType", mAddressTye)
                jsonObject.put("placeOfBirth", mPlaceOfBirth)
                jsonObject.put("countryOfBirth", mCountryBirth)
                jsonObject.put("incomeSlab", mIncomeCode)
                jsonObject.put("politicallyExposed", mPoliticallyExposed)
                jsonObject.put("name", mInvestorName)
                jsonObject.put("pan", mPan)
                jsonObject.put("occupationCode", mOcc)
                jsonObject.put("wealthSource", mWs)
            }

            val createNomineeRequest = object : JsonObjectRequest(Request.Method.POST, url, jsonObject, object : Response.Listener<JSONObject> {
                override fun onResponse(`object`: JSONObject) {
                    // On every response the dialog is dismissed and touches are re-enabled before
                    // status is checked. The dismiss in the failure branch therefore runs a second
                    // time.
                    progressBar.dialog.dismiss()
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    try {
                        if (`object`.optInt("status") == 0) {
                            // This local mJSONObject shadows the member of the same name. If the
                            // result is missing, the optString call below throws a
                            // NullPointerException, which the catch only logs.
                            val mJSONObject = `object`.optJSONObject("result")
                            // The log uses the step-5 label but records it under
                            // BSE_CREATE_UCC_API, not the FATCA path that was actually called.
                            insertApiData(url, jsonObject.toString(), `object`.optString("result").toString(), "Onboarding Step 5", TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.BSE_CREATE_UCC_API)
                            showAccountConfirmationDialog(mJSONObject.optString("BSEResponse"), mBundle)
                        } else {
                            progressBar.dialog.dismiss()
                            UtilityKotlin.onSnackFailure(findViewById<CustomTextViewBold>(R.id.tv_step_1), `object`.optString("message"), this@OnBoardingActivity)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        progressBar.dialog.dismiss()
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        val jsonString = String(error.networkResponse.data, Charsets.UTF_8)
                        val errorOb = VolleyError(jsonString)
                        try {
                            if (errorOb.message != null) {
                                UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), jsonObject.optString("error"), this@OnBoardingActivity)
                            }
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } else if (error is NoConnectionError) {
                        UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                    }
                }
            }) {}
            createNomineeRequest.retryPolicy = object : RetryPolicy {

                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    if (error.networkResponse.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(this@OnBoardingActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    }
                }
            }
            val requestQueue = Volley.newRequestQueue(this)
            requestQueue.add(createNomineeRequest)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
