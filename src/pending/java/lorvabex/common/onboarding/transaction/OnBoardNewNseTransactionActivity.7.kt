package lorvabex.common.onboarding.transaction

import android.view.View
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

class OnBoardNewNseTransactionActivity : AppCompatActivity() {
    private var mCalendar: Calendar? = null
    private var mDateAfter8days = ""

    private var mPurchaseType = "NRP"
    private var mSchemeType = ""
    private var mSchemeId = ""
    private var mSchemeName = ""

    internal var mSession: AppSession? = null
    private var mPosScheme = -1

    private var mRequestCount = 0
    private var mJsonTopSchemeList: List<JSONObject>? = null

    private var mSIPDateArray: JSONArray? = null

    var mStartDate = ""
    var mEndDate = ""
    var mStartYear = ""
    var mStartMonth = ""
    var mSeletedDate = ""


    private fun getSchemeDetails() {
        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToShow()

        val uid: String
        val levelNo: String
        var url = ""
        try {
            val selectedUser = JSONObject()
            // A logged-in broker acts for the client held in AppApplication. Everyone else uses
            // their own session ids.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }

            selectedUser.put("uid", uid)
            selectedUser.put("levelNo", levelNo)

            val componentForLoader = JSONObject()
            componentForLoader.put("componentName", "investOnline")
            // mPosScheme starts at -1, so it must point into mJsonTopSchemeList before this runs,
            // or get() throws. If the list is null, schemeGroupId is null and the URL carries the
            // text "null".
            val schemeGroupId = mJsonTopSchemeList?.get(mPosScheme)?.optString("schemeGroupId")
            val url1 = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_TARGET_SCHEME +
                    "schemeGroupId=" + schemeGroupId + "&investmentType=" + mSchemeType +
                    "&subType=" + mPurchaseType + "&componentForLoader=" + componentForLoader.toString() + "&investorUid=" + uid + "&selectedUser=" + selectedUser.toString()
            url = URLDecoder.decode(url1, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonRequest = StringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response ->
                val datUrl = url
                // Records the request URL and raw response along with a timestamp.
                datUrl.let { insertApiData(it, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_TARGET_SCHEME) }

                // A successful response resets the request counter.
                mRequestCount = 0
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()

                val frequencyList = ArrayList<String>()
                mSIPDateArray = JSONArray()
                var jobjVersion: JSONObject? = null
                try {
                    jobjVersion = JSONObject(response)
                    // Any status other than 0 hides the form and shows the not-available message.
                    if (jobjVersion.optInt("status") == 0) {
                        val jsonArraySchemes = jobjVersion.optJSONObject("result").optJSONArray("data")
                        val oo = jsonArraySchemes.getJSONObject(0)
                        mSchemeId = oo.optString("schid")
                        mSchemeName = oo.optString("name")

                        // For type "G" the frequencies come from the first scheme's "frequencies"
                        // list. Otherwise each scheme in the array adds its own
                        // "dividendFrequency".
                        if (mSchemeType.equals("G", true)) {
                            val jsonObjectJ = jsonArraySchemes.getJSONObject(0)
                            // Only the first scheme's "daysOfTheMonth" drives the date picker. If
                            // it is absent, mSIPDateArray is null and setDate throws inside its
                            // own catch.
                            mSIPDateArray = jsonObjectJ.optJSONArray("daysOfTheMonth")

                            val jsonArray = jsonObjectJ.getJSONArray("frequencies")
                            val size = jsonArray.length()
                            for (i in 0 until size) {
                                val divFreq = jsonArray.getString(i).uppercase(Locale.getDefault())
                                // setUsername must return non-null here, or the !! throws and the
                                // catch below drops the whole response.
                                frequencyList.add(setUsername(divFreq)!!)
                            }

                            setDate()
                            setMonth()
                            setMonth2()
                            setYear2()
                        } else {
                            if (jsonArraySchemes != null) {
                                val jsonObjectJ = jsonArraySchemes.getJSONObject(0)
                                mSIPDateArray = jsonObjectJ.optJSONArray("daysOfTheMonth")
                                setDate()
                                setMonth()
                                setMonth2()
                                setYear2()
                                val size = jsonArraySchemes.length()
                                for (i in 0 until size) {
                                    val jsonObject = jsonArraySchemes.getJSONObject(i)
                                    var divFreq = jsonObject.optString("dividendFrequency")

                                    // optString returns the literal "null" for JSON null, so both
                                    // "" and "null" are kept unchanged instead of being
                                    // uppercased.
                                    if(divFreq != "" && !divFreq.equals("null",true)){
                                        divFreq = divFreq.uppercase(Locale.getDefault())
                                    }

                                    frequencyList.add(setUsername(divFreq))
                                }
                            }
                        }

                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.GONE
                        // Only SIP shows the date/month section. The frequency row is shown for
                        // every purchase type.
                        if (mPurchaseType.equals("SIP", true)) {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE
                        }
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()

                        setFrequently(frequencyList)
                    } else {
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.not_available)
                        findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
            },
            Response.ErrorListener { volleyError ->
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()

                // An error body is expected to be JSON with an "error" field. Any other body only
                // prints a stack trace and shows no message.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    val responseBody = String(volleyError.networkResponse.data, Charsets.UTF_8)
                    val error = VolleyError(responseBody)

                    try {
                        val errorMsg = JSONObject(error.message)
                        Toast.makeText(this@OnBoardNewNseTransactionActivity,
                            errorMsg.optString("error"),
                            Toast.LENGTH_LONG).show()

                    } catch (errw: JSONException) {
                        errw.printStackTrace()
                    }
                } else if (volleyError is NoConnectionError) {
                    Toast.makeText(this@OnBoardNewNseTransactionActivity,
                        this@OnBoardNewNseTransactionActivity.resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG).show()
                }
            })

        jsonRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            override fun retry(error: VolleyError) {
                // A 401 shows the session-expired dialog tagged "sessionExpired".
                if (error.networkResponse.statusCode == 401) {
                    val appApplication = application as AppApplication
                    appApplication.showCommonDailog(this@OnBoardNewNseTransactionActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
            }
        }

        // Each call creates a new request queue bound to this activity.
        Volley.newRequestQueue(this).add(jsonRequest)
    }

    private fun setDate() {
        try {
            val dateList = ArrayList<String>()
            val length = mSIPDateArray!!.length()
            for (i in 0 until length) {
                val date = mSIPDateArray!!.getString(i)
                // Pads to two digits ("5" -> "05") so entries compare equal to the "dd" part of
                // the yyyy-MM-dd string below. A non-numeric entry throws and is caught at the end
                // of this method.
                val monthTwoDec = String.format("%02d", date.toInt())
                dateList.add(monthTwoDec)
            }

            val yearAdapter = ArrayAdapter(this, R.layout.list_item, dateList)

            yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spDate).setAdapter(yearAdapter)
            // Today plus 8 days is the earliest start the preselection aims for.
            mCalendar = Calendar.getInstance()

            mCalendar!!.add(Calendar.DATE, 8)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            mDateAfter8days = sdf.format(mCalendar!!.time)
            // dateParts is [yyyy, MM, dd]; only dateParts[2], the day of month, is used.
            val dateParts = mDateAfter8days.split("-".toRegex()).toTypedArray()

            // Preselect the first allowed day on or after the day eight days from today
            var pos = 0
            // Preselect the first allowed day on or after today+8. Example: dateList
            // ["01","05","10","15","20","25"], day "09" is not listed, so "10" at pos 2 is chosen.
            // If the day is "28", no entry is >= 28, so the text shows "01" and pos stays 0.
            if(!dateList.contains(dateParts[2])){
                for(i in 0 until dateList.size){
                    if(dateParts[2].toInt() <= dateList[i].toInt()){
                        pos = i
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText(dateList[i],false)
                        break
                    }
                    else findViewById<AutoCompleteTextView>(R.id.spDate).setText(dateList[0],false)
                }
            }
            else {
                pos = yearAdapter.getPosition(dateParts[2])
                findViewById<AutoCompleteTextView>(R.id.spDate).setText(findViewById<AutoCompleteTextView>(R.id.spDate).adapter.getItem(pos).toString(), false)
            }

            // The second day field mirrors the start day and is disabled, so mEndDate always
            // equals mStartDate.
            findViewById<AutoCompleteTextView>(R.id.spDate2).setText(dateList[pos])
            findViewById<AutoCompleteTextView>(R.id.spDate2).isEnabled = false
            findViewById<AutoCompleteTextView>(R.id.spDate2).isClickable = false

            mStartDate = dateList[pos]
            mEndDate = dateList[pos]

            findViewById<AutoCompleteTextView>(R.id.spDate).setOnItemClickListener { parent, view, position, id ->
                mStartDate = parent.getItemAtPosition(position) as String
                mEndDate = mStartDate

                findViewById<AutoCompleteTextView>(R.id.spDate2).setText(mStartDate)

                // Recomposed on each pick from whatever mStartYear and mStartMonth hold at that
                // moment.
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
            }
            // Initial value for the preselected day. It is set after the month and year setters
            // only if they ran before this call.
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }

}
