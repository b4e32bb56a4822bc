package lorvabex.common.onboarding.transaction

import android.widget.AutoCompleteTextView
import android.widget.CheckBox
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
import lorvabex.activity.AppApplication
import lorvabex.client.adapter.RecycleMandateAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OnBoardNewNseTransactionActivity : AppCompatActivity() {
    internal var mSession: AppSession? = null
    private var mMandateList: ArrayList<JSONObject>? = null
    lateinit var mJSONObjectNseProfile: JSONObject
    private var mMandateAdapter: RecycleMandateAdapter? = null
    private var mRequestCount = 0


    private fun getMandateList() {
        var url = ""
        try {
            val obj = JSONObject()
            var uId: String
            var levelNo: String
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uId = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uId = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            obj.put("uid", uId)
            obj.put("levelNo", levelNo)

            var iinNo: String
            if (mJSONObjectNseProfile.has("customerid")) {
                iinNo = mJSONObjectNseProfile.optString("customerid")
            } else {
                iinNo = mJSONObjectNseProfile.optString("iinNo")

            }
            val currentDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
            url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_MANDATE_BANKS + "iinNo=" + iinNo + "&paymentDate=" + currentDate + "&investorUid=" + uId + "&selectedUser=" + obj.toString()

        } catch (e: Exception) {

        }

        val listener = Response.Listener<String> { response ->
            insertApiData(url, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_MANDATE_BANKS)
            mRequestCount = 0
            try {
                var dataObject = JSONObject(response)
                if (dataObject.optInt("status") == 0) {
                    val result = dataObject.optJSONObject("result")

                    val objectData: JSONArray = result.optJSONArray("data")
                    mMandateList = ArrayList()
                    for (i in 0 until objectData.length()) {
                        mMandateList?.add(objectData.optJSONObject(i))
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // an empty list gets a placeholder entry so the adapter can show the "no mandate" row
                if (mMandateList != null && mMandateList!!.size == 0) {
                    mMandateList!!.add(JSONObject())
                    mMandateAdapter?.updateList(mMandateList, "NoMandate")
                } else {
                    mMandateAdapter?.updateList(mMandateList, "Mandate")
                }

            }

        }
        val errorListener = Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseString = String(error.networkResponse.data, Charsets.UTF_8)
                val volleyError = VolleyError(responseString)
                try {
                    val jsonObject = JSONObject(volleyError.message)
                    Toast.makeText(this@OnBoardNewNseTransactionActivity, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else if (error is NoConnectionError) {
                Toast.makeText(this@OnBoardNewNseTransactionActivity, this@OnBoardNewNseTransactionActivity.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }
        val request = object : StringRequest(Request.Method.GET, url, listener, errorListener) {
        }
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun retry(error: VolleyError) {
                if (error.networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@OnBoardNewNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }

            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

        }

        Volley.newRequestQueue(this).add(request)
    }

    fun validateDateFormat(dateToValdate: String): Boolean {

        var simpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
        simpleDateFormat.isLenient = false
        try {
            val date = simpleDateFormat.parse(dateToValdate)
            val currentDate = Date().time

            if (currentDate >= date.time)
                return true
        } catch (ex: ParseException) {
            // an unparsable date is treated as invalid
        }
        return false
    }

    fun formatMonth(month:String):String{
        val inFormat = SimpleDateFormat("MM");
        val outFormat = SimpleDateFormat("MMM");
        var goal = "";
        try {
            goal = outFormat.format(inFormat.parse(month));
        } catch (e:  ParseException) {
            e.printStackTrace();
        }
        return goal;
    }


    private fun setMandateData(existingMandateObject: JSONObject) {

        try {
            for (i in 0 until mMandateAdapter!!.mHashSelection.size) {
                if (mMandateAdapter!!.mHashSelection[i]!!) {
                    val mandate = mMandateAdapter!!.mDataList[i]

                    existingMandateObject.put("mandateId", mandate.optString("mandateId"))
                    existingMandateObject.put("mandateCode", mandate.optString("mandateCode"))
                    existingMandateObject.put("mandateAmount", mandate.optString("amount"))
                    existingMandateObject.put("investorName", mandate.optString("investorName"))
                    val mCheckPayNow = findViewById<CheckBox>(R.id.checkPayNow)
                    existingMandateObject.put("payFirstInstallment", mCheckPayNow.isChecked)


                }


            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    // keeps each dropdown's key listener in its tag and disables typing
    private fun makeDropDownOnlyView() {
        val spFund = findViewById<AutoCompleteTextView>(R.id.spFund)
        val spFolio = findViewById<AutoCompleteTextView>(R.id.spFolio)
        val spTopScheme = findViewById<AutoCompleteTextView>(R.id.spTopScheme)
        val spFrequency = findViewById<AutoCompleteTextView>(R.id.spFrequency)
        val spDate = findViewById<AutoCompleteTextView>(R.id.spDate)
        val spMonth = findViewById<AutoCompleteTextView>(R.id.spMonth)
        val spYear = findViewById<AutoCompleteTextView>(R.id.spYear)
        val spDate2 = findViewById<AutoCompleteTextView>(R.id.spDate2)
        val spMonth2 = findViewById<AutoCompleteTextView>(R.id.spMonth2)
        val spYear2 = findViewById<AutoCompleteTextView>(R.id.spYear2)
        spFund.setTag(spFund.keyListener)
        spFund.setKeyListener(null)
        spFolio.setTag(spFolio.keyListener)
        spFolio.setKeyListener(null)
        spTopScheme.setTag(spTopScheme.keyListener)
        spTopScheme.setKeyListener(null)
        spFrequency.setTag(spFrequency.keyListener)
        spFrequency.keyListener = null
        spDate.setTag(spDate.keyListener)
        spDate.keyListener = null
        spMonth.setTag(spMonth.keyListener)
        spMonth.keyListener = null
        spYear.setTag(spYear.keyListener)
        spYear.keyListener = null

        spDate2.setTag(spDate2.keyListener)
        spDate2.keyListener = null
        spMonth2.setTag(spMonth2.keyListener)
        spMonth2.keyListener = null
        spYear2.setTag(spYear2.keyListener)
        spYear2.keyListener = null

    }


}
