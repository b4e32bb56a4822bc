package lorvabex.common.onboarding.transaction

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.textfield.TextInputLayout
import com.iw.manishaggarwal.R
import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import java.net.URLDecoder
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

class OnBoardNewNseTransactionActivity : AppCompatActivity() {

    private var mJsonTopSchemeList: List<JSONObject?>? = null
    var mSession: AppSession? = null
    private var mPosScheme = -1
    private var mPurchaseType = "NRP"
    private var mRequestCount: Int = 0

    // Requests the investment types allowed for the selected scheme group, then shows or hides
    // the scheme-type radio buttons and the error message according to the response.
    private fun getInvestmentType() {
        findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.til_folio).isEnabled = false

        // If building the URL throws, url keeps its last value and the request is still sent with
        // it.
        var url: String? = ""
        try {
            var uid = ""
            var levelNo: String? = ""

            val jsonSelectedUser = JSONObject()


            // Brokers act for the client held in AppApplication.mJsonObjectClient; every other
            // session queries for its own uid and levelNo.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            jsonSelectedUser.put("uid", uid)
            jsonSelectedUser.put("levelNo", levelNo)

            // mPosScheme must index a loaded entry of mJsonTopSchemeList before this runs; a null
            // list gives "null" in the URL instead of throwing.
            val schemeGroupId = mJsonTopSchemeList?.get(mPosScheme)?.optString("schemeGroupId")

            url =
                "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_INVESTMENT_TYPE +
                        "schemeGroupId=$schemeGroupId&subType=$mPurchaseType&investorUid=$uid&selectedUser=$jsonSelectedUser"
            url = URLDecoder.decode(url, "UTF-8")

        } catch (ex: java.io.UnsupportedEncodingException) {
            ex.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        val jsonObjectRequest = object : StringRequest(Request.Method.GET, url,
                Response.Listener { response ->
                    url?.let {
                        // The URL, response and time are passed to insertApiData only when url is
                        // non-null, after the response arrives.
                        insertApiData(it, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_INVESTMENT_TYPE)
                    }
                    findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.GONE
                    findViewById<TextInputLayout>(R.id.til_folio).isEnabled = true
                    // A successful response resets mRequestCount even when the status is an error.
                    mRequestCount = 0
                    try {
                        val jsonResponse = JSONObject(response)

                        if (jsonResponse.optInt("status") == 0) {

                            findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.VISIBLE


                            val jsonDataObject = jsonResponse.optJSONObject("result").optJSONObject("data")
                            val jsonInvestmentTypes = jsonDataObject.optJSONArray("allowedInvestmentTypes")

                            // All three radio buttons are hidden first so that only the types in
                            // this response stay visible; without this, a type allowed for a
                            // previous scheme would remain shown.
                            findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.GONE
                            findViewById<RadioButton>(R.id.radioSchemeType2).visibility = View.GONE
                            findViewById<RadioButton>(R.id.radioSchemeType3).visibility = View.GONE
                            if (jsonInvestmentTypes.length() > 0) {
                                for (i in 0 until jsonInvestmentTypes.length()) {
                                    val investmentType = jsonInvestmentTypes.getString(i)
                                    // "G" maps to the first button, while "D" shows both the
                                    // second and third; matching ignores case, and duplicate or
                                    // unknown codes change nothing.
                                    if (investmentType.equals("G", ignoreCase = true)) {
                                        findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.VISIBLE
                                    }
                                    if (investmentType.equals("D", ignoreCase = true)) {
                                        findViewById<RadioButton>(R.id.radioSchemeType2).visibility = View.VISIBLE
                                        findViewById<RadioButton>(R.id.radioSchemeType3).visibility = View.VISIBLE
                                    }
                                }
                                findViewById<TextView>(R.id.tvErrorMessage).visibility = View.GONE
                                findViewById<RadioGroup>(R.id.radioGroup2).visibility = View.VISIBLE
                            } else {
                                // An empty allowed list hides the choice and the rest of the form,
                                // and shows a message instead.
                                findViewById<TextView>(R.id.tvErrorMessage).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.no_scheme_type_available)
                                findViewById<RadioGroup>(R.id.radioGroup2).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                            }

                        } else if (jsonResponse.optInt("status") == -1) {
                            Toast.makeText(this@OnBoardNewNseTransactionActivity, jsonResponse.optString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // The error body is read as UTF-8 and expected to be JSON with an "error"
                        // field; a non-JSON body only logs the exception.
                        val errors = VolleyError(String(error.networkResponse.data, Charsets.UTF_8))
                        try {
                            val jsonResponse = JSONObject(errors.message)
                            Toast.makeText(this@OnBoardNewNseTransactionActivity, jsonResponse.optString("error"), Toast.LENGTH_LONG).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        Toast.makeText(this@OnBoardNewNseTransactionActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                    }
                }) {
        }

        jsonObjectRequest.retryPolicy = object : RetryPolicy {
            // Each attempt may wait up to 50000 ms.
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 response opens the shared session-expired dialog with the "sessionExpired"
                // tag.
                if (error.networkResponse.statusCode == 401) {
                    (getApplication() as AppApplication).showCommonDailog(this@OnBoardNewNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
            }
        }

        // A new request queue is created on every call.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(jsonObjectRequest)
    }
}
