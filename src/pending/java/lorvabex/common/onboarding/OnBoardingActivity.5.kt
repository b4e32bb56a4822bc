package lorvabex.common.onboarding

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

class OnBoardingActivity : AppCompatActivity(), OnFragmentChangeListener {

    var mSession: AppSession? = null
    private var mStepNoToProceed: Int = 0
    val progressBar = CustomProgressBar()
    private var mDomainName = ""

    // Posts the nominee details (step 3) of the IIN creation and moves the UI on when the server accepts them.
    fun callCreateIiNStepThreeApi(mStepNo: Int, mIinId: String, mNomineeJson: JSONObject) {
        progressBar.show(this, "Saving your nominee details...", R.drawable.ic_form_submit)
        // mSession must be set before either step runs, since the URL building dereferences it
        // with !!; the selected user is appended after the API path.
        val url = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_CREATE_IIN_API + getSelectedUser()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            jsonObject.put("iinid", mIinId)
            jsonObject.put("nominees", mNomineeJson)

            val request = object : JsonObjectRequest(Request.Method.POST, url,
                jsonObject, object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        try {
                            progressBar.dialog.dismiss()
                            if (response.optInt("status") == 0) {
                                val result = response.optJSONObject("result")
                                // The call log is written before the null check, so a missing
                                // "result" object is recorded as the text "null".
                                insertApiData(
                                    url, jsonObject.toString(), result.toString(),
                                    "Onboarding Step 3", TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.POST_CREATE_IIN_API
                                )
                                if (result != null) {
                                    mSession?.iinId = result.optString("iinid")
                                    mBundle.putString("iinid", result.optString("iinid"))
                                    mBundle.putString("appid", result.optString("appid"))
                                    // getJSONObject throws if "nominee1" is absent; the outer
                                    // catch then only prints the trace, leaving the progress
                                    // dialog already dismissed but no step change or message
                                    // shown.
                                    mJSONObject.put("nominee1Name", mNomineeJson.getJSONObject("nominee1").optString("name"))
                                    mJSONObject.put("nominee1Relation", mNomineeJson.getJSONObject("nominee1").optString("relation"))
                                    mJSONObject.put("mNomineePercent", mNomineeJson.getJSONObject("nominee1").optString("percent"))

                                    mBundle.putString("result", mJSONObject.toString())
                                    mStepNoToProceed = result.optInt("stepNo")
                                    // The server's stepNo is decremented before being stored and
                                    // used for the UI; e.g. a returned stepNo of 4 makes the
                                    // session and initiateUiSetup use 3.
                                    mStepNoToProceed -= 1
                                    mSession?.stepNo = mStepNoToProceed
                                    mSession?.let { initiateUiSetup(it.stepNo, mBundle) }
                                } else {
                                    UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), response.optString("message"), this@OnBoardingActivity)
                                    progressBar.dialog.dismiss()
                                }
                            } else {
                                progressBar.dialog.dismiss()
                                UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), response.optString("message"), this@OnBoardingActivity)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            progressBar.dialog.dismiss()
                            // Make the window touchable again
                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            // The raw error body is decoded as UTF-8 and wrapped in a VolleyError
                            // only to carry it as the message; it is then parsed as JSON and its
                            // "error" field is shown.
                            val volley = VolleyError(String(error.networkResponse.data, Charsets.UTF_8))
                            try {
                                if (volley.message != null)
                                    UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), JSONObject(volley.message).optString("error"), this@OnBoardingActivity)
                            } catch (error: JSONException) {
                                error.printStackTrace()
                            }
                        } else if (error is NoConnectionError) {
                            UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                        }

                    }
                }) {}
            request.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    // A 50000 ms timeout per attempt, paired with a retry count of 50000, keeps a
                    // failing request pending for a very long time.
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                // retry never rethrows the error, so the request keeps being attempted instead of
                // being handed to onErrorResponse; a 401 also shows the session-expired dialog on
                // every attempt.
                override fun retry(error: VolleyError) {
                    // networkResponse can be null here, for example on a timeout or lost
                    // connection, so reading statusCode would throw inside the request's retry
                    // handling.
                    if (error.networkResponse.statusCode == 401)
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity,
                            getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                        )
                }
            }
            // A new request queue is created on every call rather than one shared queue.
            val queue = Volley.newRequestQueue(this)
            queue.add(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Posts the bank details (step 4) of the IIN creation and checks FATCA once the investor is no longer a lead.
    fun callCreateIiNStepFourApi(mStepNo: Int, mIinId: String, mBankJson: JSONObject) {
        progressBar.show(this, "Saving your Bank details...", R.drawable.ic_form_submit)
        val url = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_CREATE_IIN_API + getSelectedUser()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            jsonObject.put("iinid", mIinId)
            jsonObject.put("banks", mBankJson)

            val request = object : JsonObjectRequest(Request.Method.POST, url,
                jsonObject, object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        try {
                            // Only status 0 counts as success; a missing status also reads as 0,
                            // so a response without that field is treated as accepted.
                            if (response.optInt("status") == 0) {
                                val result = response.optJSONObject("result")
                                insertApiData(
                                    url, jsonObject.toString(), result.toString(), "Onboarding Step 4", TimeDateUtils.getTimeFromTimeStamp(
                                        System.currentTimeMillis()
                                    ), Config.POST_CREATE_IIN_API
                                )
                                if (result != null) {
                                    // These fields come only from "bank1"; a missing "bank1"
                                    // throws and the outer catch only prints it, again leaving the
                                    // dialog open.
                                    mJSONObject.put("ifscCode1", mBankJson.getJSONObject("bank1").optString("ifscCode"))
                                    mJSONObject.put("accountNo1", mBankJson.getJSONObject("bank1").optString("accountNo"))
                                    mJSONObject.put("bankName1", mBankJson.getJSONObject("bank1").optString("bankName"))
                                    mJSONObject.put("branchName1", mBankJson.getJSONObject("bank1").optString("branchName"))
                                    mJSONObject.put("bankAddr1", mBankJson.getJSONObject("bank1").optString("bankAddr"))
                                    // investorName is filled from the bank holder name of the
                                    // first bank.
                                    mJSONObject.put("investorName", mBankJson.getJSONObject("bank1").optString("bankHolderName"))
                                    mJSONObject.put("bankHolderName1", mBankJson.getJSONObject("bank1").optString("bankHolderName1"))
                                    mJSONObject.put("bankHolderName2", mBankJson.getJSONObject("bank1").optString("bankHolderName2"))


                                    // mBundle carries the accumulated mJSONObject, so fields saved
                                    // by earlier steps such as the nominee details travel with the
                                    // bank details.
                                    mBundle.putString("result", mJSONObject.toString())
                                    // FATCA is checked only when the server sends isLead equal to
                                    // 0; the value is stored as a string in the session first, so
                                    // the session marks the investor as no longer a lead before
                                    // the check runs.
                                    if (result.has("isLead") && result.getInt("isLead") == 0) {
                                        mSession?.lead = result.optInt("isLead").toString()
                                        // In this success path the progress dialog is not
                                        // dismissed here; dismissing it is left to
                                        // callCheckFatcaApi or its result.
                                        callCheckFatcaApi(result.optString("nseid"), response.optString("message"))
                                    } else {
                                        // Any other isLead value, including a missing one, shows
                                        // the server message and leaves the progress dialog open.
                                        UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), response.optString("message"), this@OnBoardingActivity)
                                    }

                                } else
                                    UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), response.optString("message"), this@OnBoardingActivity)
                            } else {
                                progressBar.dialog.dismiss()
                                UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), response.optString("message"), this@OnBoardingActivity)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            progressBar.dialog.dismiss()
                            // Make the window touchable again
                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            val volley = VolleyError(String(error.networkResponse.data, Charsets.UTF_8))
                            try {
                                if (volley.message != null)
                                    UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), JSONObject(volley.message).optString("error"), this@OnBoardingActivity)
                            } catch (error: JSONException) {
                                error.printStackTrace()
                            }
                        } else if (error is NoConnectionError) {
                            UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                        }

                    }
                }) {}
            request.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                override fun retry(error: VolleyError) {
                    if (error.networkResponse.statusCode == 401)
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity,
                            getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                        )
                }
            }
            val queue = Volley.newRequestQueue(this)
            queue.add(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
