package lorvabex.common.nfo.transaction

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
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.Response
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

import kotlin.text.Charsets

import org.json.JSONException
import org.json.JSONObject

class NfoNseTransactionActivity : AppCompatActivity() {

    private var mSession: AppSession? = null
    private lateinit var mJsonObjectNfoScheme: JSONObject
    /**
     * Sent to the server as subType when asking for investment types.
     */
    private var mPurchaseType = "NRP"
    private var mRequestCount = 0

    companion object {
        /**
         * Timeout in milliseconds, so 50000 is 50 seconds per attempt.
         */
        private const val TIMEOUT = 50000
    }

    // Loads the allowed investment types for the selected scheme group and shows the matching radio buttons.
    private fun getInvestmentType() {
        val progressBar = findViewById<ProgressBar>(R.id.pb_load_folio)
        progressBar.visibility = View.VISIBLE
        val tilFolio = findViewById<TextInputLayout>(R.id.til_folio)
        // The folio field stays disabled until a response arrives, and only the success listener
        // enables it again.
        tilFolio.isEnabled = false
        var url = ""
        var req = ""
        try {
            val reqObj = JSONObject()
            var iwId = ""
            var invLevelNo = ""
            // A broker acting for a client sends the selected client's uid and levelNo; every
            // other login sends the session's own.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                iwId = AppApplication.mJsonObjectClient.optString("uid")
                invLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                iwId = mSession!!.uid
                invLevelNo = mSession!!.levelNo
            }
            reqObj.put("uid", iwId)
            reqObj.put("levelNo", invLevelNo)

            val schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")
            // selectedUser carries the JSON text of reqObj, e.g. {"uid":"u1","levelNo":"2"}, as a
            // raw query value.
            req = "schemeGroupId=$schemeGroupId&subType=$mPurchaseType&investorUid=${iwId}" + "&selectedUser=${reqObj}"
            url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_INVESTMENT_TYPE + req
            // URLDecoder.decode turns any %XX sequence into its character and every '+' into a
            // space, so a plus sign in the domain, path or uid would reach the server as a space.
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val mInvestmentTypeRequest = object : StringRequest(Request.Method.GET, url, Response.Listener { response ->

            val progressBar = findViewById<ProgressBar>(R.id.pb_load_folio)
            progressBar.visibility = View.GONE
            val tilFolio = findViewById<TextInputLayout>(R.id.til_folio)
            tilFolio.isEnabled = true
            // A successful response resets the request counter.
            mRequestCount = 0
            try {
                val mInvestmentTypeResponse = JSONObject(response)
                // Each response is logged with its URL, a timestamp and the endpoint name.
                if (url != null) {
                    insertApiData(
                        url,
                        "GET REQUEST URL",
                        response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_INVESTMENT_TYPE
                    )
                }
                // Status 0 fills in the scheme types and -1 shows the server's message. For any
                // other status the loader hides but the options stay as they were.
                if (mInvestmentTypeResponse.optInt("status") == 0) {
                    val llSchemeType = findViewById<LinearLayout>(R.id.llSchemeType)
                    llSchemeType.visibility = View.VISIBLE
                    val allowedInvestmentTypes = mInvestmentTypeResponse.optJSONObject("result")
                        .optJSONObject("data").optJSONArray("allowedInvestmentTypes")
                    val radioSchemeTypeGrowth = findViewById<RadioButton>(R.id.radioSchemeType1)
                    // All three options are hidden first so that options left visible by an
                    // earlier response don't stay on screen; only the types listed in this
                    // response become visible again.
                    radioSchemeTypeGrowth.visibility = View.GONE
                    val radioSchemeTypeDividentPayout = findViewById<RadioButton>(R.id.radioSchemeType2)
                    radioSchemeTypeDividentPayout.visibility = View.GONE
                    val radioSchemeTypeDiviReInvest = findViewById<RadioButton>(R.id.radioSchemeType3)
                    radioSchemeTypeDiviReInvest.visibility = View.GONE
                    if (allowedInvestmentTypes.length() > 0) {
                        for (i in 0 until allowedInvestmentTypes.length()) {
                            val mType = allowedInvestmentTypes.getString(i)
                            if (mType.equals("G", true)) {
                                val radioSchemeTypeGrowth = findViewById<RadioButton>(R.id.radioSchemeType1)
                                radioSchemeTypeGrowth.visibility = View.VISIBLE
                            }
                            if (mType.equals("D", true)) {
                                // Type "D" shows both dividend options, payout and reinvest, while
                                // "G" shows only growth.
                                val radioSchemeTypeDividentPayout =
                                        findViewById<RadioButton>(R.id.radioSchemeType2)
                                radioSchemeTypeDividentPayout.visibility = View.VISIBLE
                                val radioSchemeTypeDiviReInvest = findViewById<RadioButton>(R.id.radioSchemeType3)
                                radioSchemeTypeDiviReInvest.visibility = View.VISIBLE
                            }
                        }
                        // At least one type is allowed, so any earlier "no scheme type" message is
                        // cleared and the option group is shown.
                        val tvErrorMessage = findViewById<TextView>(R.id.tvErrorMessage)
                        tvErrorMessage.visibility = View.GONE
                        // Show growth, dividend payout and dividend reinvest options
                        val radioGroup2 = findViewById<RadioGroup>(R.id.radioGroup2)
                        radioGroup2.visibility = View.VISIBLE
                    } else {
                        // An empty list hides the options and the rest of the form, leaving only
                        // the error text.
                        val tvErrorMessage = findViewById<TextView>(R.id.tvErrorMessage)
                        tvErrorMessage.visibility = View.VISIBLE
                        tvErrorMessage.text = getString(R.string.no_scheme_type_available)
                        val radioGroup2 = findViewById<RadioGroup>(R.id.radioGroup2)
                        radioGroup2.visibility = View.GONE
                        val llOtherPart = findViewById<LinearLayout>(R.id.llOtherPart)
                        llOtherPart.visibility = View.GONE
                    }
                } else if (mInvestmentTypeResponse.optInt("status") == -1) {
                    Toast.makeText(this@NfoNseTransactionActivity, mInvestmentTypeResponse.optString("message"), Toast.LENGTH_SHORT)
                            .show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                // Wrapping the body in a VolleyError makes its message the raw body text, which is
                // then parsed for an "error" field. A body that isn't JSON is only logged.
                val volleyError = VolleyError(responseBody)
                try {
                    val jsonObject = JSONObject(volleyError.message)
                    Toast.makeText(this@NfoNseTransactionActivity, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(this@NfoNseTransactionActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {}
        mInvestmentTypeRequest.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 shows the session-expired dialog; other status codes return without
                // throwing.
                if (error.networkResponse.statusCode == 401) {
                    val mApp = application as AppApplication
                    mApp.showCommonDailog(this@NfoNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
            }

            override fun getCurrentTimeout(): Int {
                return TIMEOUT
            }

            override fun getCurrentRetryCount(): Int {
                // The same TIMEOUT constant is reported as the retry count.
                return TIMEOUT
            }
        }
        // A new request queue is created for each call.
        Volley.newRequestQueue(this@NfoNseTransactionActivity).add(mInvestmentTypeRequest)
    }
}
