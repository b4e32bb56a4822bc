package lorvabex.common.nfo.transaction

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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NfoNseTransactionActivity : AppCompatActivity() {
    internal var mSession: AppSession? = null

    private var mRequestCount: Int = 0
    private lateinit var mCalendar: Calendar

    private lateinit var mJsonObjectNfoScheme: JSONObject
    private var mSIPDateArray: JSONArray? = null

    private var mSeletedDate = ""
    private var mDateAfter8days = ""
    private var mPurchaseType: String = "NRP"
    private var mSchemeType: String = ""
    private var mSchemeId: String = ""
    private var mSchemeName: String = ""
    private var mStartDate: String = ""
    private var mEndDate: String = ""
    private var mStartMonth: String = ""
    private var mStartYear: String = ""


    private fun getSchemeDetails() {
        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToShow()
        var stringURL = ""
        var uid = ""
        var levelNo = ""
        try {
            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient; any
            // other session uses its own uid and level number.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.getUid()
                levelNo = mSession!!.getLevelNo()
            }
            val jsonObject = JSONObject()
            jsonObject.put("uid", uid)
            jsonObject.put("levelNo", levelNo)
            val jsonObjectComponent = JSONObject()
            jsonObjectComponent.put("componentName", "investOnline")
            val schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")
            val requestUrl =
                "https://" + mSession!!.getUserBrokerDomain() + mSession!!.getHostingPath() + Config.GET_TARGET_SCHEME + "schemeGroupId=" +
                        schemeGroupId + "&investmentType=" + mSchemeType + "&subType=" + mPurchaseType + "&componentForLoader=" + jsonObjectComponent.toString() + "&investorUid=" + "$uid" + "&selectedUser=" + jsonObject.toString()

            // The whole URL, including the embedded JSON, is passed through URLDecoder; a "+" or
            // "%" in any value would be altered by decoding.
            stringURL = URLDecoder.decode(requestUrl, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        val stringRequest: StringRequest
        stringRequest = SchemeStringRequest(
            this,
            stringURL,
            Request.Method.GET,
            stringURL,
            Response.Listener<String> { responseToken ->

                stringURL?.let {
                    insertApiData(
                        it,
                        "GET REQUEST URL",
                        responseToken,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_TARGET_SCHEME
                    )
                }
                // A successful response resets the request counter.
                mRequestCount = 0

                val frequncyHList: MutableList<String?> = mutableListOf()

                mSIPDateArray = JSONArray()
                try {
                    val response = JSONObject(responseToken)
                    val statusCode = response.optInt("status")
                    if (statusCode == 0) {
                        val mJsonArrayData =
                            response.optJSONObject("result").optJSONArray("data")

                        // Only the first data entry supplies the scheme id and name; an empty
                        // array throws and is swallowed by the empty catch, leaving the loader
                        // visible.
                        val jsonObject = mJsonArrayData.getJSONObject(0)
                        mSchemeId = jsonObject.optString("schid")
                        mSchemeName = jsonObject.optString("name")
                        //SIP Date Array
                        if (mSchemeType.equals("G", ignoreCase = true)) {
                            //Frequncy
                            val jsonObjectG = mJsonArrayData.getJSONObject(0)

                            // For type "G" the frequencies come from the "frequencies" array of
                            // the first entry; otherwise one frequency is collected per data entry
                            // from "dividendFrequency".
                            mSIPDateArray = jsonObjectG.optJSONArray("daysOfTheMonth")

                            val frequncyH = jsonObjectG.getJSONArray("frequencies")
                            for (i in 0 until frequncyH.length()) {
                                val s = frequncyH.getString(i)
                                var fc = s.uppercase(Locale.getDefault())
                                // The non-null assertion throws if setUsername returns null, which
                                // the outer catch swallows and the list is never shown.
                                fc = setUsername(fc)!!
                                frequncyHList.add(fc)
                            }
                            // The date selectors need mSIPDateArray filled first; setDate
                            // dereferences it with !!.
                            setDate()
                            setMonth()
                            setMonth2()
                            setYear2()
                        } else {
                            if (mJsonArrayData != null) {
                                val jsonObjectG = mJsonArrayData.getJSONObject(0)
                                mSIPDateArray = jsonObjectG.optJSONArray("daysOfTheMonth")
                                setDate()
                                setMonth()
                                setMonth2()
                                setYear2()
                                for (i in 0 until mJsonArrayData.length()) {
                                    val jsonObject2 = mJsonArrayData.getJSONObject(i)
                                    var fc = jsonObject2.optString("dividendFrequency")
                                    // Empty and literal "null" values are passed through unchanged
                                    // rather than upper-cased.
                                    if (fc != "" && !fc.equals("null", ignoreCase = true)) {
                                        fc = fc.uppercase(Locale.getDefault())

                                    }

                                    frequncyHList.add(setUsername(fc))

                                }
                            }
                        }

                        findViewById<TextView>(R.id.tvErrorMessage).setVisibility(View.GONE)
                        // The frequency row is shown for every purchase type; the SIP-only section
                        // is hidden for non-SIP types.
                        if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                            findViewById<LinearLayout>(R.id.llOtherPart).setVisibility(View.VISIBLE)
                            findViewById<RelativeLayout>(R.id.relFrequency).setVisibility(View.VISIBLE)
                        }else{
                            findViewById<LinearLayout>(R.id.llOtherPart).setVisibility(View.GONE)
                            findViewById<RelativeLayout>(R.id.relFrequency).setVisibility(View.VISIBLE)
                        }
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        setFrequently(frequncyHList)
                    } else {
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        findViewById<TextView>(R.id.tvErrorMessage).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tvErrorMessage).setText(getString(R.string.not_available))
                        findViewById<LinearLayout>(R.id.llOtherPart).setVisibility(View.GONE)
                        findViewById<RelativeLayout>(R.id.relFrequency).setVisibility(View.GONE)
                    }
                } catch (e: Exception) {
                }
            },
            Response.ErrorListener { error ->
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                // A body returned with an error is parsed as JSON and its "error" field shown; a
                // non-JSON body only logs the exception.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val json = String(error.networkResponse.data)
                    val err = VolleyError(json)
                    try {
                        val obj = JSONObject(err.message)
                        Toast.makeText(
                            this@NfoNseTransactionActivity,
                            obj.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else if (error is NoConnectionError) {
                    Toast.makeText(
                        this@NfoNseTransactionActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        )

        stringRequest.setRetryPolicy(object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {

                // networkResponse is null for errors without a response, such as no connection, so
                // this line would throw there.
                if (error.networkResponse.statusCode == 401) {
                    (this@NfoNseTransactionActivity.application as AppApplication).showCommonDailog(
                        this@NfoNseTransactionActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
            }

            // Timeout in milliseconds: 50000 is 50 seconds.
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        })

        // A new request queue is created on every call.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringRequest)
    }

    private
    fun setDate() {
        try {
            val arrDate = arrayListOf<String>()
            for (i in 0 until mSIPDateArray!!.length()) {
                val s = mSIPDateArray!!.getString(i)
                // Each entry must parse as an integer; a non-numeric entry throws, and the catch
                // below leaves the date fields unset.
                val formatInteger = String.format("%02d", Integer.parseInt(s))
                arrDate.add(formatInteger as String)

            }
            val spinnerArrayAdapter = ArrayAdapter<String>(this,
                R.layout.list_item, arrDate)
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spDate).setAdapter(spinnerArrayAdapter)
            // Get the instance of the Calendar
            mCalendar = Calendar.getInstance()

            mCalendar.add(Calendar.DATE, 8)
            val sdf = SimpleDateFormat("yyyy-MM-dd")

            mDateAfter8days = sdf.format(mCalendar.time)
            var  dateObj = mDateAfter8days

            val dobArr = """-""".toRegex().split(dateObj, 0).toTypedArray()
            // The date eight days ahead is split on "-" into year, month and day; only dobArr[2],
            // the two-digit day, is used. Example: a date of 2-digit day "09" is compared against
            // the zero-padded list entries such as "05", "10".
            var posMinDate = 0

            // Pick the first available SIP date on or after the date eight days ahead
            if (!arrDate.contains(  dobArr[2])) {
                for (i in arrDate.indices) {

                    // Picks the first SIP day not earlier than the target day; if every listed day
                    // is earlier, the loop never breaks, the field shows arrDate[0] and posMinDate
                    // stays 0. Example: days 05, 10, 15 with target 12 selects 15 at index 2;
                    // target 20 shows 05.
                    if (Integer.parseInt(dobArr[2])!! <= Integer.parseInt(arrDate[i])) {
                        posMinDate = i
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText(arrDate[i], false)

                        break
                    } else {
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText(arrDate[0], false)

                    }

                }
            } else {
                posMinDate = spinnerArrayAdapter.getPosition(dobArr[2])
                findViewById<AutoCompleteTextView>(R.id.spDate).setText(findViewById<AutoCompleteTextView>(R.id.spDate).getAdapter().getItem(posMinDate).toString(), false)

            }
            // spDate2 mirrors the chosen start day and is disabled, so the end day always equals
            // the start day.
            findViewById<AutoCompleteTextView>(R.id.spDate2).setText(arrDate[posMinDate])
            findViewById<AutoCompleteTextView>(R.id.spDate2).setEnabled(false)
            findViewById<AutoCompleteTextView>(R.id.spDate2).setClickable(false)
            mStartDate = arrDate[posMinDate]
            mEndDate = arrDate[posMinDate]
            findViewById<AutoCompleteTextView>(R.id.spDate).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedItem = parent.getItemAtPosition(position) as String
                    mStartDate = selectedItem
                    mEndDate = mStartDate
                    findViewById<AutoCompleteTextView>(R.id.spDate2).setText(mStartDate)
                    // mStartYear and mStartMonth are read at click time, so the month and year set
                    // by the other selectors are reflected here.
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
                }
            })

            // Built after setMonth has not yet run when called from the response handler, so
            // mStartYear and mStartMonth may still be empty at this point.
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
