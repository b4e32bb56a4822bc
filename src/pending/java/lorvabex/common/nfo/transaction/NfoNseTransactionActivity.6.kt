package lorvabex.common.nfo.transaction

import android.annotation.SuppressLint
import android.widget.CheckBox
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.client.adapter.RecycleBankAdapter
import lorvabex.client.adapter.RecycleMandateAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class NfoNseTransactionActivity : AppCompatActivity() {
    internal var mSession: AppSession? = null

    private var mRequestCount: Int = 0
    private lateinit var mJSONObjectNseProfile: JSONObject
    private var mMandateList: ArrayList<JSONObject>? = null
    private var mBankList: ArrayList<JSONObject>? = null
    private var mBankAdapter: RecycleBankAdapter? = null
    private var mMandateAdapter: RecycleMandateAdapter? = null


    private fun getBankList() {
            var url = ""
            try {

                var uid: String
                var levelNo: String?

                val jsonObject = JSONObject()
                // A broker session acts on behalf of the client stored in
                // AppApplication.mJsonObjectClient, so that client's uid and levelNo are sent. Any
                // other login sends the session's own values.
                if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                    uid = AppApplication.mJsonObjectClient.optString("uid")
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo")

                } else {

                    uid = mSession!!.uid
                    levelNo = mSession!!.levelNo
                }
                jsonObject.put("uid", uid)
                jsonObject.put("levelNo", levelNo)


                // selectedUser is appended as raw JSON text, not URL-encoded. If anything above
                // throws, url stays "" and the request is still queued with that empty URL.
                url =
                    "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_NSE_BANKS +
                            "iinNo=" + mJSONObjectNseProfile.optString("customerid") + "&" +
                            "investorUid=" + uid + "&" +
                            "selectedUser=" + jsonObject.toString() + "" +
                            ""
            } catch (ee: Exception) {
                ee.printStackTrace()
            }

            // Method 0 is Volley's GET. The response is logged through insertApiData before it is
            // parsed, so bodies that fail to parse are still recorded.
            val stringRequest = object : StringRequest(0, url, Response.Listener { res ->
                if (url != null) {
                    insertApiData(
                        url!!,
                        "GET REQUEST URL",
                        res,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_NSE_BANKS
                    )
                }
                // A successful response resets mRequestCount to zero.
                mRequestCount = 0
                try {

                    val jsonResult = JSONObject(res)

                    // The body is expected as {"result":{"data":[...]}}. Any missing level throws,
                    // and the catch below leaves mBankList and the adapter as they were.
                    val jsonArray = jsonResult.optJSONObject("result").optJSONArray("data")

                    mBankList = ArrayList();
                    for (i in 0 until jsonArray.length()) {

                        mBankList!!.add(jsonArray.optJSONObject(i))
                    }


                    // "netBanking" tells the adapter which row layout to use for this list.
                    mBankAdapter?.updateList(mBankList, "netBanking")



                } catch (ee: Exception) {

                }


            }, Response.ErrorListener { error ->
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // The error body is treated as JSON with an "error" field. A body that is not
                    // JSON only logs a stack trace and shows no toast.
                    val volleyError = VolleyError(String(error.networkResponse.data))
                    try {
                        val jsonObject = JSONObject(volleyError.message!!)
                        Toast.makeText(
                            this@NfoNseTransactionActivity,
                            jsonObject.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }

                } else {
                    // Errors with no response body produce a message only for NoConnectionError.
                    // Timeouts and other failures stay silent.
                    if (error is NoConnectionError) {
                        Toast.makeText(
                            this@NfoNseTransactionActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }) {}

            stringRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    // The timeout is 50000 ms.
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // Only a 401 response triggers the session-expired dialog.
                    if (error.networkResponse.statusCode == 401) {
                        val appApplication = this@NfoNseTransactionActivity.application as AppApplication
                        appApplication.showCommonDailog(
                            this@NfoNseTransactionActivity,
                            this@NfoNseTransactionActivity.getString(R.string.txt_session_expired),
                            this@NfoNseTransactionActivity.getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    }
                }
            }

            // Each call builds a new request queue instead of sharing one.
            Volley.newRequestQueue(this).add(stringRequest)
        }


    private fun getMandateList() {
            var urlMandate = ""

            try {


                val broker_uid: String
                val broker_levelNo: String?

                val jsonObject = JSONObject()
                if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                    broker_uid = AppApplication.mJsonObjectClient.optString("uid")
                    broker_levelNo = AppApplication.mJsonObjectClient.optString("levelNo")

                } else {

                    broker_uid = mSession!!.uid
                    broker_levelNo = mSession!!.levelNo
                }
                jsonObject.put("uid", broker_uid)
                jsonObject.put("levelNo", broker_levelNo)


                var iinNo: String? = ""


                // The IIN is read from customerid when that key exists, otherwise from iinNo.
                // getBankList reads only customerid.
                if (mJSONObjectNseProfile.has("customerid")) {

                    iinNo = mJSONObjectNseProfile.optString("customerid")
                } else {

                    iinNo = mJSONObjectNseProfile.optString("iinNo")
                }


                // paymentDate is today in the device's default time zone, formatted yyyy-MM-dd.
                val sdf = SimpleDateFormat("yyyy-MM-dd")

                val currentDate = sdf.format(Date())



                urlMandate =
                    "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_MANDATE_BANKS +
                            "iinNo=" + iinNo + "&" +
                            "paymentDate=" + currentDate + "&" +
                            "investorUid=" + broker_uid + "&" +
                            "selectedUser=" + jsonObject.toString() + "" +
                            ""
            } catch (ee: Exception) {
            }


            val stringRequest =
                object : StringRequest(0, urlMandate, Response.Listener { res ->
                    if (urlMandate != null) {
                        insertApiData(
                            urlMandate!!,
                            "GET REQUEST URL",
                            res,
                            TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                            Config.GET_MANDATE_BANKS
                        )
                    }
                    mRequestCount = 0
                    try {

                        val jsonObjectArray = JSONObject(res)
                        val checkStatus = jsonObjectArray.optInt("status")
                        // Only status 0 replaces mMandateList. Any other status keeps the previous
                        // list, or null if none was loaded yet.
                        if (checkStatus == 0) {
                            val jsonArray =
                                jsonObjectArray.optJSONObject("result").optJSONArray("data")
                            mMandateList = ArrayList();
                            for (i in 0 until jsonArray.length()) {

                                mMandateList?.add(jsonArray.optJSONObject(i))
                            }
                        }
                    } catch (ee: Exception) {

                        ee.printStackTrace()
                    } finally {
                        // An empty result gets a single blank JSONObject so the adapter has one
                        // row to show in "NoMandate" mode. When mMandateList is null, size is null
                        // rather than 0, so the else branch passes null with "Mandate".
                        if (mMandateList?.size == 0) {
                            mMandateList?.add(JSONObject())
                            mMandateAdapter?.updateList(mMandateList, "NoMandate")

                        } else {
                            mMandateAdapter?.updateList(mMandateList, "Mandate")

                        }
                    }


                }, Response.ErrorListener { error ->
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val volleyError = VolleyError(String(error.networkResponse.data))
                        try {
                            val jsonObject = JSONObject(volleyError.message!!)
                            Toast.makeText(
                                this@NfoNseTransactionActivity,
                                jsonObject.optString("error"),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } else {
                        if (error is NoConnectionError) {
                            Toast.makeText(
                                this@NfoNseTransactionActivity,
                                resources.getString(R.string.no_internet),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }) {}

            stringRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    if (error.networkResponse.statusCode == 401) {
                        val appApplication = this@NfoNseTransactionActivity.application as AppApplication
                        appApplication.showCommonDailog(
                            this@NfoNseTransactionActivity,
                            this@NfoNseTransactionActivity.getString(R.string.txt_session_expired),
                            this@NfoNseTransactionActivity.getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    }
                }
            }

            Volley.newRequestQueue(this).add(stringRequest)
        }



    /*Check that the entered date parses as dd-MM-yyyy and is not in the future*/
    fun validateDateFormat(dateToValdate: String?): Boolean {
        val dateFromat = "dd-MM-yyyy"
        val sdf = SimpleDateFormat(dateFromat)
        // With strict parsing, out-of-range values such as 31-02-2020 fail instead of rolling over
        // into the next month.
        sdf.isLenient = false // this is important!
        var isValidDate = false

        val date: Date
        try {

            date = sdf.parse(dateToValdate)
            val currentDate = Date()
            val selectedDate = date.time
            val toDate = currentDate.time

            // The parsed date falls at midnight at the start of that day, so today's date passes.
            // Any later day fails.
            if (toDate >= selectedDate) {
                isValidDate = true
            }

        } catch (e: ParseException) {
            // Input that cannot be parsed returns false. This catch handles only ParseException.
            isValidDate = false
        }

        return isValidDate
    }


    fun formatMonth(month: String?): String {
        @SuppressLint("SimpleDateFormat") val inFormat = SimpleDateFormat("MM")

        @SuppressLint("SimpleDateFormat") val parseFormat = SimpleDateFormat("MMM")

        var date: Date? = null
        var monthName = ""
        try {
            // For example, "03" becomes "Mar" in the default locale's month abbreviation. When
            // parsing fails, the empty string is returned.
            date = inFormat.parse(month)
            monthName = parseFormat.format(date!!)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return monthName
    }


    private fun setMandateData(mJsonObjectManualPayment: JSONObject) {

        try {
            // mHashSelection is indexed in parallel with mDataList, so position i in one matches
            // row i in the other.
            val size = mMandateAdapter!!.mHashSelection.size

            var i = 0
            while (i < size) {

                // The unchecked cast throws if an entry is not a Boolean. The catch below then
                // stops the loop, keeping whatever was already written.
                val check = mMandateAdapter!!.mHashSelection[i] as Boolean
                if (check!!) {

                    val mJsonObjectMandate = mMandateAdapter!!.mDataList[i]

                    // Every selected row writes the same keys, so when several rows are selected
                    // the last one wins.
                    mJsonObjectManualPayment.put(
                        "mandateId",
                        mJsonObjectMandate.optString("mandateId")
                    )
                    mJsonObjectManualPayment.put(
                        "mandateCode",
                        mJsonObjectMandate.optString("mandateCode")
                    )
                    mJsonObjectManualPayment.put(
                        "mandateAmount",
                        mJsonObjectMandate.optString("amount")
                    )
                    mJsonObjectManualPayment.put(
                        "investorName",
                        mJsonObjectMandate.optString("investorName")
                    )


                    // The pay-now checkbox value is copied only when at least one mandate is
                    // selected.
                    val checkPayFirstInstallmentNow = findViewById<CheckBox>(R.id.checkPayNow)
                    mJsonObjectManualPayment.put(
                        "payFirstInstallment",
                        checkPayFirstInstallmentNow.isChecked
                    )
                }


                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
