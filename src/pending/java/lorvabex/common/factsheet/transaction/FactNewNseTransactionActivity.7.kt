package lorvabex.common.factsheet.transaction

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.iw.manishaggarwal.R
import com.wang.avi.AVLoadingIndicatorView

import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Part 7 of 10 of the FactNewNseTransactionActivity class: the scheme-details request, its
// success and error handling, and the frequency dropdown setup.
// Members used here and declared in other parts:
//   fun setMPosFreQuency(mPosFreQuency: Int)
//   private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String)
//   private fun setDate()
//   private fun setMonth()
//   private fun setMonth2()
//   private fun setYear2()
//   fun setUsername(name: String): String?
class FactNewNseTransactionActivity : AppCompatActivity() {

    private lateinit var mJsonObjectNfoScheme: JSONObject
    private var mRequestCount = 0

    private var mSchemeId = ""
    private var mSchemeType = ""
    private var mPurchaseType = "NRP"//SIP ,NRP
    private var mSchemeName = ""
    var mSession: AppSession? = null

    private var mSIPDateArray: JSONArray? = null
    private var mFrequency = ""


    private fun getSchemeDetails() {
        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToShow()

        val schemeDtlUrl = StringBuilder()
        var url = ""
        try {
            val objectCoBrandParam = JSONObject()
            var uid = ""
            var levelNo = ""
            // A logged-in broker sends the selected client's uid and levelNo from
            // AppApplication.mJsonObjectClient. Every other case uses the session's own values.
            if (mSession!!.hasLoging) {
                if (mSession!!.loginType == "broker") {
                    uid = AppApplication.mJsonObjectClient.optString("uid")
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
                } else {
                    uid = mSession!!.uid
                    levelNo = mSession!!.levelNo
                }
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            objectCoBrandParam.put("uid", uid)
            objectCoBrandParam.put("levelNo", levelNo)


            val objectComponent = JSONObject()
            objectComponent.put("componentName", "investOnline")

            val mSchemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")
            schemeDtlUrl.append("https://").append(mSession!!.userBrokerDomain).append(mSession!!.hostingPath).append(Config.GET_TARGET_SCHEME)
                .append("schemeGroupId=").append(mSchemeGroupId)
                .append("&investmentType=").append(mSchemeType)
                .append("&subType=").append(mPurchaseType)
                .append("&componentForLoader=").append(objectComponent.toString())
                .append("&investorUid=").append(uid)
                .append("&selectedUser=").append(objectCoBrandParam.toString())

            // The whole URL, with query values still unencoded, is decoded once before sending, so
            // a literal percent sign in any appended value is read as an escape and may throw or
            // change that value.
            url = URLDecoder.decode(schemeDtlUrl.toString(), "UTF-8")

        }catch (e:UnsupportedEncodingException){
            e.printStackTrace()
        }catch (e:JSONException){
            e.printStackTrace()
        }
        // If building the URL threw above, url is still "" and the request is sent with an empty
        // URL; the response handlers below never run for that case.
        val stringRequestScheme = object : StringRequest(Request.Method.GET, url,
            Response.Listener<String> {

                url?.let { requestUrl -> insertApiData(requestUrl,"GET REQUEST URL",it,TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),Config.GET_TARGET_SCHEME) }
                // A successful response resets mRequestCount, and mSIPDateArray is reset so that
                // no stale dates survive if the reply lacks daysOfTheMonth.
                mRequestCount = 0
                val arrayFrequently = ArrayList<String?>()
                mSIPDateArray = JSONArray()
                try {

                    val jsonObject = JSONObject(it)
                    val statusCode = jsonObject.optInt("status")
                    if (statusCode==0) {
                        val arrayData = jsonObject.optJSONObject("result").optJSONArray("data")
                        // Only the first entry of data supplies the scheme id, name and
                        // day-of-month list. An empty array throws, and the catch below swallows
                        // it, which leaves the loader showing.
                        val objectScheme = arrayData.getJSONObject(0)
                        mSchemeId = objectScheme.optString("schid")
                        mSchemeName = objectScheme.optString("name")

                        // Type "G" takes the frequency list from the first entry's "frequencies"
                        // array. Other types build it from each entry's "dividendFrequency", one
                        // dropdown item per entry, with duplicates kept.
                        if (mSchemeType.equals("G", ignoreCase = true)) {
                            val objectDate = arrayData.getJSONObject(0)
                            mSIPDateArray = objectDate.optJSONArray("daysOfTheMonth")
                            val arrayFrequent = objectDate.getJSONArray("frequencies")
                            for (i in 0 until arrayFrequent.length()) {
                                val frequently = arrayFrequent.getString(i)
                                // The !! means a null from setUsername throws, ends the loop, and
                                // the catch below skips all the UI updates, so the loader stays
                                // visible.
                                arrayFrequently.add(setUsername(frequently.toUpperCase())!!)
                            }
                            setDate()
                            setMonth()
                            setMonth2()
                            setYear2()
                        } else {
                            if (arrayData != null) {
                                val objectDate = arrayData.getJSONObject(0)
                                mSIPDateArray = objectDate.optJSONArray("daysOfTheMonth")
                                setDate()
                                setMonth()
                                setMonth2()
                                setYear2()
                                for (i in 0 until arrayData.length()) {
                                    val objectDate2 = arrayData.getJSONObject(i)
                                    var frequently =
                                        objectDate2.optString("dividendFrequency")
                                    // An empty value or the literal "null" is passed on unchanged,
                                    // not upper-cased.
                                    if (frequently.isNotEmpty() && !frequently.equals("null", true)) {
                                        frequently = frequently.toUpperCase()
                                    }

                                    arrayFrequently.add(setUsername(frequently))
                                }
                            }
                        }
                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.GONE
                        // The frequency row is shown for both SIP and non-SIP. Only llOtherPart
                        // depends on the purchase type.
                        if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE
                        }
                         findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()

                        setFrequently(arrayFrequently)
                    } else {
                         findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.not_available)
                        findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
                    }
                } catch (ignored: Exception) {

                }
            },
            Response.ErrorListener {
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                // A server error body is expected to be JSON with an "error" field, which is shown
                // as a toast. A body that is not JSON is only logged.
                if (it.networkResponse != null && it.networkResponse.data != null) {
                    val errorRes = String(it.networkResponse.data)
                    val error = VolleyError(errorRes)
                    try {
                        val obj = JSONObject(error.message)
                        Toast.makeText(
                            this@FactNewNseTransactionActivity,
                            obj.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (it is NoConnectionError) {
                    Toast.makeText(
                        this@FactNewNseTransactionActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }

            }) {}

        // These numbers are used as given: a 50000 ms timeout per attempt, and a retry count
        // Volley reads as already 50000.
        stringRequestScheme.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            // A 401 shows the session-expired dialog. The request does not rethrow, so how Volley
            // goes on after this call is not shaped here. networkResponse is read without a null
            // check, so an error with no response, such as no connection, throws here.
            override fun retry(error: VolleyError) {
                if (error.networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@FactNewNseTransactionActivity,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired")
                }
            }
        }
        // Each call builds a new request queue rather than sharing one.
        val requestQueue = Volley.newRequestQueue(this@FactNewNseTransactionActivity);
        requestQueue.add(stringRequestScheme)
    }

    /**
     * Binds the frequency list to the spFrequency dropdown. Picking an item stores its text in
     * mFrequency and its first matching index in setMPosFreQuency.
     */
    private fun setFrequently(arrayData: List<String?>) {
        try {
            val adapter = ArrayAdapter(this@FactNewNseTransactionActivity, R.layout.list_item, arrayData)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)


            findViewById<AutoCompleteTextView>(R.id.spFrequency).setAdapter(adapter)
            findViewById<AutoCompleteTextView>(R.id.spFrequency)!!.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        mFrequency = parent.getItemAtPosition(position) as String
                        // The index of the first equal entry is used, so when two entries have the
                        // same text, the later one always maps to the earlier index.
                        for (i in arrayData.indices) {
                            if (arrayData[i] == mFrequency) {
                                setMPosFreQuency(i)
                                break
                            }
                        }

                        // With more than one entry this calls setSelection(1) after each pick. On
                        // an AutoCompleteTextView, setSelection sets the text cursor position, not
                        // the chosen item.
                        if (arrayData.isNotEmpty() && arrayData.size > 1) {
                            findViewById<AutoCompleteTextView>(R.id.spFrequency).setSelection(1)
                        }

                    }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
