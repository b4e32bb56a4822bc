package lorvabex.common.topscheme.transaction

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

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

class TopSchemeNewNseTransaction : AppCompatActivity() {

    var mSession: AppSession? = null

    private lateinit var mJsonObjectNfoScheme: JSONObject


    private var mRequestCount = 0

    private var mPurchaseType = "NRP"

    private fun getInvestmentType() {
        findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.til_folio).isEnabled = false
        var url = ""
        try {
            val loginData = JSONObject()
            val uid: String
            val levelNo: String?

            if (mSession!!
                    .hasLoging && mSession!!
                    .loginType == "broker"
            ) {
                uid = AppApplication.mJsonObjectClient
                    .optString("uid")
                levelNo = AppApplication.mJsonObjectClient
                    .optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }

            loginData.put("uid", uid)
            loginData.put("levelNo", levelNo)

            val schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")

            url = ("https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath +
                    Config.GET_INVESTMENT_TYPE +
                    "schemeGroupId=" + schemeGroupId +
                    "&subType=" + mPurchaseType +
                    "&investorUid=" + uid +
                    "&selectedUser=" + loginData)

            // The query is built without encoding, then decoded, so any %XX sequence already
            // present (for example in the JSON of selectedUser) is turned back into raw
            // characters; a malformed escape throws IllegalArgumentException, which neither catch
            // block handles.
            url = URLDecoder.decode(url, "UTF-8")

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // If building the URL threw a caught exception, url is still empty here and the request is
        // sent to an empty address, so the error listener runs instead of the response listener.
        val PostRequest = object : StringRequest(
                Request.Method.GET,
                url,
                Response.Listener { response ->
                    if (url != null) {
                        insertApiData(url, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                Config.GET_INVESTMENT_TYPE)
                    }
                    findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.GONE
                    findViewById<TextInputLayout>(R.id.til_folio).isEnabled = true
                    // The loader and folio field are restored before parsing, so they come back
                    // even when the body is not valid JSON.
                    mRequestCount = 0

                    try {
                        val jsonResponse = JSONObject(response)
                        // Only status 0 shows the scheme type section; -1 shows the server
                        // message, and any other status leaves the screen unchanged.
                        if (jsonResponse.optInt("status") == 0) {
                            findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.VISIBLE

                            val jsonObjectResult = jsonResponse.optJSONObject("result")
                            val jsonObjectData = jsonObjectResult.optJSONObject("data")

                            val jsonArrayAllowedType = jsonObjectData.optJSONArray("allowedInvestmentTypes")

                            // checking all the investment types available
                            findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.GONE
                            findViewById<RadioButton>(R.id.radioSchemeType2).visibility = View.GONE
                            findViewById<RadioButton>(R.id.radioSchemeType3).visibility = View.GONE
                            // An empty list hides the choice group and the rest of the form and
                            // shows the no-scheme-type message; a missing list throws and is
                            // swallowed by the catch below.
                            if (jsonArrayAllowedType.length() > 0) {
                                for (i in 0 until jsonArrayAllowedType.length()) {
                                    val schemeType = jsonArrayAllowedType.getString(i)
                                    // G enables only the first option, while D enables both the
                                    // second and third; unknown codes are ignored.
                                    if (schemeType.equals("G", ignoreCase = true)) // growth
                                        findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.VISIBLE
                                    if (schemeType.equals("D", ignoreCase = true)) { // dividend
                                        findViewById<RadioButton>(R.id.radioSchemeType2).visibility = View.VISIBLE
                                        findViewById<RadioButton>(R.id.radioSchemeType3).visibility = View.VISIBLE
                                    }
                                }
                                findViewById<TextView>(R.id.tvErrorMessage).visibility = View.GONE
                                findViewById<RadioGroup>(R.id.radioGroup2).visibility = View.VISIBLE
                            } else {
                                findViewById<TextView>(R.id.tvErrorMessage).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.no_scheme_type_available)
                                findViewById<RadioGroup>(R.id.radioGroup2).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                            }

                        } else if (jsonResponse.optInt("status") == -1) {
                           Toast.makeText(this@TopSchemeNewNseTransaction, jsonResponse.optString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The error body is decoded with the platform charset and parsed as JSON; its
                // error field is shown, or an empty toast if that field is absent.
                val responseBody = String(error.networkResponse.data)
                var volleyError = VolleyError(responseBody)
                try {
                    val jsonError = JSONObject(volleyError.message)
                    val apiError = jsonError.optString("error")
                    Toast.makeText(this@TopSchemeNewNseTransaction, apiError, Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(this@TopSchemeNewNseTransaction, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {}
        // Volley consults this policy after a failure: the timeout is fifty seconds, and retry()
        // never throws, so a failed request is not given up on by the policy itself.
        PostRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // networkResponse is null on timeouts and connection failures, so this line throws
                // a NullPointerException there rather than reaching the status check.
                if (error.networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@TopSchemeNewNseTransaction,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired")

                }
            }
        }
        // A new request queue is created on every call.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(PostRequest)
    }
}
