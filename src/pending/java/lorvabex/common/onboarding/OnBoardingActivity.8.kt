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
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomProgressBar

import org.json.JSONException
import org.json.JSONObject

class OnBoardingActivity : AppCompatActivity(), OnFragmentChangeListener {

    private var mStepNoToProceed = 0
    private var mDomainName = ""
    val progressBar: CustomProgressBar = CustomProgressBar()
    private lateinit var mIInid : String
    var mSession: AppSession? = null

    fun callCreateUccStepTwoApi(mStepNo: Int,
                                mUccId : String,
                                mPin: String,
                                mCity: String,
                                mState: String,
                                mStateCode: String,
                                mAdd1: String,
                                mAdd2: String,
                                mOccupationCode: String) {
        progressBar.show(this, "Saving your  details...", R.drawable.ic_form_submit)

        // The URL joins domain, hosting path, endpoint and selected user with no separators, so
        // each piece must carry its own slashes.
        val mUrl = "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_CREATE_UCC_API + getSelectedUser()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            // An empty uccid from the caller falls back to mIInid, which is lateinit; reading it
            // before assignment throws, and the outer catch only prints that exception.
            if (!TextUtils.isEmpty(mUccId))
                jsonObject.put("uccid", mUccId)
            else
                jsonObject.put("uccid", mIInid)
            // The holding code is always sent as "SI", whatever the caller passes.
            jsonObject.put("holdingCode", "SI")
            jsonObject.put("occupationCode", mOccupationCode)
            jsonObject.put("pincode", mPin)
            jsonObject.put("city", mCity)
            jsonObject.put("state", mState)
            jsonObject.put("stateCode", mStateCode)
            // uccNumber is always sent as an empty string on this step.
            jsonObject.put("uccNumber", "")
            jsonObject.put("address1", mAdd1)
            jsonObject.put("address2", mAdd2)

            val mApiCall = object : JsonObjectRequest(
                Request.Method.POST, mUrl, jsonObject, object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        try {
                            progressBar.dialog.dismiss()
                            // Status 0 means success; -1 gets a dialog below, and every other
                            // status shows the server message in a snackbar.
                            if (response.optInt("status") == 0) {
                                // The request and the raw result text are logged before the result
                                // is parsed, so a reply with no result object is still recorded.
                                insertApiData(
                                    mUrl,
                                    jsonObject.toString(), response.optString("result").toString(),
                                    "Onboarding Step 2",
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.BSE_CREATE_UCC_API
                                )
                                val mArrayData = response.optJSONObject("result")
                                if (mArrayData != null) {
                                    // These keys overwrite what earlier steps stored in the shared
                                    // bundle, so later steps read the uccid and appid from the
                                    // latest server reply.
                                    mBundle!!.putString("iinid", mArrayData.optString("uccid"))
                                    mBundle!!.putString("appid", mArrayData.optString("appid"))
                                    // The address values go into the shared mJSONObject, which is
                                    // serialised again into the bundle's "result" entry so later
                                    // screens see every step's data.
                                    mJSONObject.put("address1", mAdd1)
                                    mJSONObject.put("address2", mAdd2)
                                    mJSONObject.put("pincode", mPin)
                                    mJSONObject.put("city", mCity)
                                    mJSONObject.put("state", mState)
                                    mBundle!!.putString("result", mJSONObject.toString())
                                    // The server returns the next step as 1-based while the
                                    // session stores it 0-based, so a result stepNo of 3 is saved
                                    // as 2 and passed to initiateUiSetup.
                                    mStepNoToProceed = mArrayData.optInt("stepNo") - 1
                                    mSession?.setStepNo(mStepNoToProceed)
                                    // Only an explicit isLead of 0 shows the confirmation dialog;
                                    // when the key is absent or holds any other value the flow
                                    // goes straight to the next step screen.
                                    if (mArrayData.has("isLead") && mArrayData.getInt("isLead") == 0) {
                                        mSession?.setLead(mArrayData.optInt("isLead").toString())
                                        showAccountConfirmationDialog(response.optString("message"), mBundle!!)
                                    } else {
                                        mSession?.let { initiateUiSetup(it.stepNo, mBundle!!) }
                                    }
                                } else {
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message"),
                                        this@OnBoardingActivity
                                    )
                                    progressBar.dialog.dismiss()
                                }
                            } else {
                                progressBar.dialog.dismiss()
                                if (response.optInt("status") == -1) {
                                    showDialogMessage("Message", response.optString("message"), "Ok", "Cancel")
                                } else {
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message"),
                                        this@OnBoardingActivity
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, Response.ErrorListener { error ->
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        progressBar.dialog.dismiss()
                        // Lets the screen take touches again
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        // The body is decoded with the platform default charset.
                        val mErrorData = String(error.networkResponse.data)
                        val volleyError = VolleyError(mErrorData)
                        try {
                            // This local jsonObject shadows the request body of the same name
                            // within this block.
                            val jsonObject = JSONObject(mErrorData)
                            // A VolleyError built from a string keeps it as its message, so this
                            // check passes whenever there is an error body.
                            if (volleyError.message != null) {
                                UtilityKotlin.onSnackFailure(
                                    findViewById(R.id.appbar),
                                    jsonObject.optString("error"), this@OnBoardingActivity
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else if (error is NoConnectionError) {
                        UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                    }
                }) {}
            // Each request gets a 50,000 ms timeout; Volley asks retry() after a timeout or auth
            // failure, and since it never rethrows, Volley sends the request again.
            mApiCall.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                // Shows the session-expired dialog when the server answers 401
                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // networkResponse is null on a timeout, so this line throws there instead of
                    // retrying.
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
            // Each call builds a new request queue with its own worker threads rather than sharing
            // one.
            val requestQueue = Volley.newRequestQueue(this)
            requestQueue.add(mApiCall)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // API Call to Create UCC
    fun callCreateUccStepThreeApi(mStepNo: Int,mUccId : String, mNomineeJson: JSONObject) {
        progressBar.show(this, "Saving your nominee details...", R.drawable.ic_form_submit)
        val mUrl = "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_CREATE_UCC_API + getSelectedUser()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            if (!TextUtils.isEmpty(mUccId))
                jsonObject.put("uccid", mUccId)
            else
                jsonObject.put("uccid", mIInid)
            // optJSONObject returns null when "nominee1" is missing, so this line throws and the
            // outer catch ends the call with the progress dialog still showing.
            jsonObject.put("nomineeName", mNomineeJson.optJSONObject("nominee1").optString("name"))
            jsonObject.put("nomineeRelation", mNomineeJson.optJSONObject("nominee1").optString("relation"))
            val mApiCall = object : JsonObjectRequest(
                Request.Method.POST, mUrl, jsonObject,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        try {
                            progressBar.dialog.dismiss()
                            if (response.optInt("status") == 0) {
                                val mArrayData = response.optJSONObject("result")
                                insertApiData(
                                    mUrl, jsonObject.toString(), response.optString("result").toString(),
                                    "Onboarding Step 3",
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.BSE_CREATE_UCC_API
                                )
                                if (mArrayData != null) {
                                    mBundle!!.putString("iinid", mArrayData.optString("uccid"))
                                    mBundle!!.putString("appid", mArrayData.optString("appid"))
                                    // getJSONObject throws when "nominee1" is missing; the catch
                                    // below swallows it after the step was already logged.
                                    mJSONObject.put("nominee1Name",mNomineeJson.getJSONObject("nominee1").optString("name"))
                                    mJSONObject.put("nominee1Relation",mNomineeJson.getJSONObject("nominee1").optString("relation"))
                                    // The percent is stored under "mNomineePercent", so readers of
                                    // the bundle's result must use that key.
                                    mJSONObject.put("mNomineePercent",mNomineeJson.getJSONObject("nominee1").optString("percent"))
                                    mBundle!!.putString("result", mJSONObject.toString())
                                    // As in step two, the 1-based step number from the server
                                    // becomes the 0-based step kept in the session.
                                    mStepNoToProceed = mArrayData.optInt("stepNo")
                                    mStepNoToProceed = mStepNoToProceed - 1
                                    mSession?.setStepNo(mStepNoToProceed)
                                    // Unlike step two, this step never checks isLead and always
                                    // continues to the next screen.
                                    mSession?.let { initiateUiSetup(it.stepNo, mBundle!!) }
                                } else {
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message"),
                                        this@OnBoardingActivity
                                    )
                                    progressBar.dialog.dismiss()
                                }
                            } else {
                                // There is no special dialog for status -1 here; every non-zero
                                // status shows a snackbar.
                                progressBar.dialog.dismiss()
                                UtilityKotlin.onSnackFailure(
                                    findViewById(R.id.appbar),
                                    response.optString("message"),
                                    this@OnBoardingActivity
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                },
                Response.ErrorListener { error ->
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        progressBar.dialog.dismiss()
                        // Lets the screen take touches again
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        val mErrorData = String(error.networkResponse.data)
                        val volleyError = VolleyError(mErrorData)
                        try {
                            val jsonObject = JSONObject(mErrorData)
                            if (volleyError.message != null) {
                                UtilityKotlin.onSnackFailure(
                                    findViewById(R.id.appbar),
                                    jsonObject.optString("error"), this@OnBoardingActivity
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else if (error is NoConnectionError) {
                        UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                    }
                }) {}
            // Same retry policy as step two: a 50,000 ms timeout, retries repeating without limit,
            // and a session-expired dialog on 401.
            mApiCall.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                // Shows the session-expired dialog when the server answers 401
                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // On a timeout networkResponse is null, so reading statusCode throws.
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
            val requestQueue = Volley.newRequestQueue(this)
            requestQueue.add(mApiCall)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
