package lorvabex.common.factsheet.transaction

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

class FactNewNseTransactionActivity : AppCompatActivity() {

    private var mSession: AppSession? = null
    private lateinit var mJsonObjectNfoScheme: JSONObject
    /**
     * Sent as subType to pick which investment types the server allows.
     */
    private var mPurchaseType = "NRP"
    private var mRequestCount: Int = 0

    // Loads the investment types allowed for the selected scheme group and shows the matching options
    private fun getInvestmentType() {
        // The folio field stays disabled while the request runs, and the response listener turns
        // it back on.
        findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.til_folio).isEnabled = false


        var url: String? = ""
        try {
            var jObjSelectedUser = JSONObject()
            var uId = ""
            var uType: String? = ""

            // A broker acts for the client chosen in AppApplication.mJsonObjectClient; any other
            // login uses its own uid and levelNo from the session.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {

                uId = AppApplication.mJsonObjectClient.optString("uid")
                uType = AppApplication.mJsonObjectClient.optString("levelNo")

            } else {
                uId = mSession!!.uid
                uType = mSession!!.levelNo
            }

            jObjSelectedUser.put("uid", uId)
            jObjSelectedUser.put("levelNo", uType)
            val schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")

            // selectedUser is the JSON object as text, {"uid":...,"levelNo":...}, added to the
            // query as it stands.
            url =
                "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}${Config.GET_INVESTMENT_TYPE}schemeGroupId=$schemeGroupId&subType=$mPurchaseType&investorUid=$uId&selectedUser=$jObjSelectedUser"
            // The whole assembled URL is decoded, so any %XX sequence in a value becomes its
            // literal character and any '+' becomes a space before Volley sends it.
            url = URLDecoder.decode(url, "UTF-8")

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val stringRequest = object : StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->
            url?.let {
                insertApiData(it,"GET REQUEST URL",response,TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),Config.GET_INVESTMENT_TYPE)
            }
            findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.til_folio).isEnabled = true
            // Any successful response resets the request counter, whatever its status.
            mRequestCount = 0
            try {

                val jsonObjectData = JSONObject(response)

                var status = jsonObjectData.optInt("status")

                if (status == 0) {

                    findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.VISIBLE

                    val jsonArrayResult = jsonObjectData.optJSONObject("result").optJSONObject("data").optJSONArray("allowedInvestmentTypes")

                    // Hide all three options first so none shown for an earlier response stays
                    // visible; the loop turns back on only what this response allows.
                    findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.GONE
                    findViewById<RadioButton>(R.id.radioSchemeType2).visibility = View.GONE
                    findViewById<RadioButton>(R.id.radioSchemeType3).visibility = View.GONE

                    if (jsonArrayResult.length() > 0) {
                        for (i in 0 until jsonArrayResult.length()){

                            // Matching ignores case. "G" shows the first option and "D" shows the
                            // second and third. Repeated entries only set the same visibility
                            // again, and unknown codes show nothing.
                            if (jsonArrayResult.getString(i).equals("G",true)){
                                findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.VISIBLE
                            }
                            if (jsonArrayResult.getString(i).equals("D",true)){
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
                }else if(status==-1){

                    Toast.makeText(this@FactNewNseTransactionActivity,
                        jsonObjectData.optString("message"),
                        Toast.LENGTH_SHORT).show();


                }

            } catch (e: Exception) {
                e.printStackTrace()

            }

        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val jsonError = String(error.networkResponse.data)

                val trace = VolleyError(jsonError)

                try {

                    var jsonObject = JSONObject(trace.message)
                    Toast.makeText(this@FactNewNseTransactionActivity, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(this@FactNewNseTransactionActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }

        }) {}

        stringRequest.retryPolicy = object : RetryPolicy {
            // Each attempt may wait up to 50000 ms.
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {

                // A 401 means the session has ended, so the shared session-expired dialog asks the
                // user to log in again.
                if (error.networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@FactNewNseTransactionActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired");
                }

            }
        }

        // Each call builds a new request queue for this single request.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringRequest)


    }
}
