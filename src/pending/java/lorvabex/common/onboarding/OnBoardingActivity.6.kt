package lorvabex.common.onboarding

import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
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
import org.json.JSONException
import org.json.JSONObject

class OnBoardingActivity : AppCompatActivity(), OnFragmentChangeListener {

    var mSession: AppSession? = null
    private var mStepNoToProceed = 0
    private var mDomainName = ""
    val progressBar = CustomProgressBar()

    /**
     * This checks whether the FATCA id is already registered. If it is, the account confirmation
     * opens; otherwise the flow returns to the FATCA form step.
     */
    private fun callCheckFatcaApi(mNseFatcaCode: String, optString: String) {
        val urlVerifyAccount = "https://" + mDomainName + mSession!!.hostingPath +
                Config.GET_CHECK_NSE_FATCA_API + "?" + "nseid=" +
                mNseFatcaCode + "&selectedUser=" + getSelectedUser()
        val jsonObjectRequest = object : StringRequest(
            Request.Method.GET,
            urlVerifyAccount,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {

                    progressBar.dialog.dismiss()
                    try {
                        var mStatus: Int
                        // A null response throws a NullPointerException, which this catch does not
                        // handle because it only catches JSONException.
                        val mJsObj = JSONObject(response!!)
                        mStatus = mJsObj.optInt("status")
                        if (mStatus == 0) {
                            val msObject: JSONObject? = mJsObj.optJSONObject("result")
                            // The call log is written before the null check, so a missing "result"
                            // is stored as the text "null".
                            insertApiData(
                                urlVerifyAccount,
                                mJsObj.toString(),
                                msObject.toString(),
                                "Onboarding Step 5",
                                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                Config.GET_CHECK_NSE_FATCA_API
                            )
                            // When status is 0 but "result" is absent, nothing happens after the
                            // dialog is dismissed, and no message is shown.
                            if (msObject != null) {
                                // Already FATCA registered: go straight to the confirmation
                                if (msObject.optString("fatcaReg")
                                        .equals("Y", ignoreCase = true)
                                ) {
                                    showAccountConfirmationDialog(
                                        optString,
                                        mBundle
                                    )
                                } else {
                                    mSession?.iinId = msObject.optString("iinid");
                                    // The bundle gets the id that was passed in (mNseFatcaCode),
                                    // while the session takes the "iinid" from the response; the
                                    // two sources can differ.
                                    mBundle.putString("iinid", mNseFatcaCode);
                                    mBundle.putString("messageFromBankScree", optString);
                                    // Setting 5 and then decrementing leaves stepNo at 4, so
                                    // initiateUiSetup reopens the step before 5 with the bundle
                                    // now holding the FATCA id and the bank-screen message.
                                    mStepNoToProceed = 5;
                                    mStepNoToProceed--;
                                    mSession?.stepNo = mStepNoToProceed;
                                    mSession?.let { initiateUiSetup(it.stepNo, mBundle) };
                                }
                            }
                        } else {
                            // The dialog was already dismissed at the top of onResponse; this
                            // second dismiss has no further effect.
                            progressBar.dialog.dismiss()
                            Toast.makeText(
                                this@OnBoardingActivity,
                                mJsObj.optString("message"),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {

                    progressBar.dialog.dismiss()
                    // The raw error body is shown as it is, without being parsed as JSON; the
                    // JSONException catch below never fires for this call.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val volleyError = VolleyError(String(error.networkResponse.data))
                        try {
                            UtilityKotlin.onSnackFailure(
                                findViewById<AppBarLayout>(R.id.appbar),
                                volleyError.message.toString(),
                                this@OnBoardingActivity
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        UtilityKotlin.onSnackFailure(
                            findViewById<AppBarLayout>(R.id.appbar),
                            resources.getString(R.string.no_internet),
                            this@OnBoardingActivity
                        )
                    }
                }
            }) {}
        jsonObjectRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Both the timeout and the retry count are 50000; the timeout is in milliseconds,
                // so each attempt waits up to 50 seconds.
                return 50000
            }

            // The retry count is returned as a fixed value that retry never increases, so Volley's
            // retry bookkeeping does not change between attempts.
            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // networkResponse is dereferenced without a null check, so a retry triggered by a
                // timeout or lost connection, which has no network response, throws here.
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
        (Volley.newRequestQueue(
            this@OnBoardingActivity
        )).add(jsonObjectRequest)
    }

    /**
     * This submits the FATCA form. Both branches send the same fields, and otherCountryReferences
     * is added only when mTaxResidency is "Y", compared without regard to case.
     */
    fun callSubmitNseApi(
        mIinId: String,
        mAddressTye: String,
        mPlaceOfBirth: String,
        mCountryBirth: String,
        mIncomeCode: String,
        mPoliticallyExposed: String,
        mInvestorName: String,
        mPan: String,
        mDob: String,
        mEmail: String,
        mTaxResidency: String,
        mJsonCountry: JSONObject
    ) {
        progressBar.show(
            this, "Saving your FATCA details...",
            R.drawable.ic_form_submit
        )
        val urlFatcaSubmit =
            "https://" + mDomainName + mSession!!.hostingPath + Config.POST_NSE_FATCA_API + "?selectedUser=" + getSelectedUser()
        val jsonObektreq: JSONObject
        try {
            if (mTaxResidency.equals("Y", ignoreCase = true)) {
                jsonObektreq = JSONObject()
                jsonObektreq.put("nseid", mIinId)
                jsonObektreq.put("addrType", mAddressTye)
                jsonObektreq.put("placeBirth", mPlaceOfBirth)
                jsonObektreq.put("countryOfBirth", mCountryBirth)
                jsonObektreq.put("appIncomeCode", mIncomeCode)
                jsonObektreq.put("pep", mPoliticallyExposed)
                jsonObektreq.put("investorName", mInvestorName)
                jsonObektreq.put("pan", mPan)
                jsonObektreq.put("email", mEmail)
                jsonObektreq.put("dob", mDob)
                jsonObektreq.put("fatcaType", "Y")
                jsonObektreq.put("taxResidency", mTaxResidency)
                jsonObektreq.put("otherCountryReferences", mJsonCountry)
            } else {
                jsonObektreq = JSONObject()
                jsonObektreq.put("nseid", mIinId)
                jsonObektreq.put("addrType", mAddressTye)
                jsonObektreq.put("placeBirth", mPlaceOfBirth)
                jsonObektreq.put("countryOfBirth", mCountryBirth)
                jsonObektreq.put("appIncomeCode", mIncomeCode)
                jsonObektreq.put("pep", mPoliticallyExposed)
                jsonObektreq.put("investorName", mInvestorName)
                jsonObektreq.put("pan", mPan)
                jsonObektreq.put("email", mEmail)
                jsonObektreq.put("dob", mDob)
                // fatcaType is "Y" in both branches; only taxResidency carries the user's choice.
                jsonObektreq.put("fatcaType", "Y")
                jsonObektreq.put("taxResidency", mTaxResidency)
            }
            val jsonObjectRequest = object : JsonObjectRequest(
                Request.Method.POST,
                urlFatcaSubmit,
                jsonObektreq,
                object : Response.Listener<JSONObject?> {
                    // The URL and the request body are kept in the listener so that the success
                    // log can record exactly what was sent.
                    private val url = urlFatcaSubmit
                    private val jsonObject = jsonObektreq
                    override fun onResponse(response: JSONObject?) {
                        progressBar.dialog.dismiss()
                        // Let the user touch the screen again
                        window.clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                        try {
                            var mStatus: Int
                            mStatus = response!!.optInt("status")
                            if (mStatus == 0) {
                                insertApiData(
                                    url,
                                    jsonObject.toString(),
                                    response.optString("result").toString(),
                                    "Onboarding Step 5",
                                    TimeDateUtils.getTimeFromTimeStamp(
                                        System.currentTimeMillis()
                                    ),
                                    Config.POST_NSE_FATCA_API
                                )
                                showAccountConfirmationDialog(response.optString("result"), mBundle)
                            } else {
                                progressBar.dialog.dismiss()
                                UtilityKotlin.onSnackFailure(
                                    findViewById<CustomTextViewBold>(R.id.tv_step_1),
                                    response.optString("message"),
                                    this@OnBoardingActivity
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            progressBar.dialog.dismiss()
                            window.clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            )
                            val volleyError =
                                VolleyError(String(error.networkResponse.data))
                            try {
                                if (volleyError.message != null) {
                                    // The error body is expected to be JSON that carries an
                                    // "error" key; a body that is not JSON is only printed to the
                                    // log, and the user sees nothing.
                                    val mJsObj = JSONObject(volleyError.message)
                                    UtilityKotlin.onSnackFailure(
                                        findViewById<AppBarLayout>(R.id.appbar),
                                        mJsObj.optString("error"),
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
            jsonObjectRequest.setRetryPolicy(object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // This is the same retry policy as in the check call, so the same rules apply:
                    // networkResponse can be null, and a 401 only shows the dialog.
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
            (Volley.newRequestQueue(
                this@OnBoardingActivity
            )).add(jsonObjectRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
