package lorvabex.common.factsheet.transaction

import android.content.Context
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
import lorvabex.client.adapter.RecycleBankAdapter
import lorvabex.client.adapter.RecycleMandateAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

// Activity for NSE transactions. Loads the NSE bank and mandate lists from the server,
// validates and formats dates, and fills the selected mandate data into an existing JSON object.
class FactNewNseTransactionActivity : AppCompatActivity() {
    var mSession: AppSession? = null
    private var mBankAdapter: RecycleBankAdapter? = null
    private var mMandateAdapter: RecycleMandateAdapter? = null
    private var mBankList: ArrayList<JSONObject>? = null
    private var mMandateList: ArrayList<JSONObject>? = null
    private var mRequestCount = 0
    private lateinit var mJSONObjectNseProfile: JSONObject

    private fun getBankList() {
        var url = ""
        try {
            val jsonObject : JSONObject  = JSONObject()

            var uid = ""
            var levelNo: String? = ""
            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient;
            // everyone else uses their own session uid and levelNo.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo =  mSession!!.levelNo
            }

            jsonObject.put("uid", uid )
            jsonObject.put("levelNo", levelNo)

            // selectedUser is the raw JSON text, added without URL encoding. If building the URL
            // throws, url stays "" and the request is still queued.
            url = ("https://" + mSession!!.userBrokerDomain
                    + mSession!!.getHostingPath() + Config.GET_NSE_BANKS + "iinNo="+mJSONObjectNseProfile.optString("customerid")+"&investorUid="+uid+"&selectedUser="+jsonObject.toString()+"")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val request: StringRequest = object : StringRequest(
            Request.Method.GET, url,
            object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    insertApiData(url,"GET REQUEST URL",response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_NSE_BANKS
                    )

                    // The counter goes back to 0 on every success response, even when the body
                    // fails to parse.
                    mRequestCount = 0
                    try {
                        val jsonResult = JSONObject(response)

                        // A response missing "result" or "data" throws inside the try and is
                        // dropped, so mBankList and the adapter stay as they were.
                        val dataArray = jsonResult.optJSONObject("result").optJSONArray("data")

                        mBankList = ArrayList<JSONObject>()

                        for (iCount in 0 until dataArray.length()) {
                            mBankList!!.add(dataArray.optJSONObject(iCount))
                        }
                        mBankAdapter?.updateList(mBankList,"netBanking")

                    } catch (e: Exception) {

                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    // A server error body is parsed as JSON and its "error" field is shown. A body
                    // that is not JSON is only logged, so the user sees nothing.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val errorString: VolleyError = VolleyError(
                            String(
                                error.networkResponse.data,
                                Charsets.UTF_8
                            )
                        )

                        try {
                            val jObj: JSONObject = JSONObject(errorString.message)
                            Toast.makeText(
                                this@FactNewNseTransactionActivity, jObj.optString("error"),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {

                        // A connection failure with no response shows the no-internet message;
                        // other errors without a body show nothing.
                        Toast.makeText(
                            this@FactNewNseTransactionActivity,
                            resources.getString(R.string.no_internet), Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Accept", "*/*")
                headers.put("Connection", "keep-alive")
                return headers
            }
        }.apply {
            retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    // Timeout is 50000 ms for every attempt, because the value is fixed and does
                    // not grow between retries.
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // Called by Volley before each retry; a 401 only shows the session-expired
                    // dialog, and since nothing is thrown here the request is not stopped by this
                    // method.
                    if (error.networkResponse.statusCode == 401) {
                        val mApp = application as AppApplication
                        mApp.showCommonDailog(
                            this@FactNewNseTransactionActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    }
                }
            }
        }

        // Each call creates a new request queue instead of sharing one.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(request)
    }

    private fun getMandateList() {
        var url = ""
        try {
            var jsonObject : JSONObject  = JSONObject()

            // The mandate call takes "customerid" when the profile has it and falls back to
            // "iinNo"; the bank call always reads "customerid".
            var iinNo=""
            if(mJSONObjectNseProfile.has("customerid"))
            {
                 iinNo = mJSONObjectNseProfile.optString("customerid")
            }
            else
            {
                 iinNo = mJSONObjectNseProfile.optString("iinNo")
            }

            var uid = ""
            var levelNo: String? = ""
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo =  mSession!!.levelNo
            }

            jsonObject.put("uid", uid)
            jsonObject.put("levelNo", levelNo)

            // The payment date uses the device's current local date, for example "2024-05-09".
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val currentDate   = sdf.format(Date())

            url = ("https://" + mSession!!.userBrokerDomain
                    + mSession!!.getHostingPath() + Config.GET_MANDATE_BANKS + "iinNo=" + iinNo+"&paymentDate="+currentDate+"&investorUid="+uid+"&selectedUser="+jsonObject.toString()+"")

        } catch (e: Exception) {

        }
        val request: StringRequest = object : StringRequest(
            Request.Method.GET, url,
            object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    insertApiData(url,"GET REQUEST URL",response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_MANDATE_BANKS
                    )

                    mRequestCount = 0
                    try {
                        val jsonResult = JSONObject(response)
                        val result = jsonResult.optInt("status")



                        // The list is rebuilt only when status is 0; with any other status
                        // mMandateList keeps its earlier value, which may be null or a list from
                        // an earlier load.
                        if (result == 0) {
                            val dataArray = jsonResult.optJSONObject("result").optJSONArray("data")

                            mMandateList = ArrayList<JSONObject>()

                            for (iCount in 0..dataArray.length() - 1) {
                                mMandateList?.add(dataArray.optJSONObject(iCount))
                            }
                        }



                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    finally {
                        // An empty list gets a placeholder entry so the adapter can show the "no mandate" row
                        if(mMandateList != null && mMandateList!!.size == 0)
                        {
                            // The placeholder makes the list size 1, so later loads see a
                            // non-empty list and take the "Mandate" branch unless the list is
                            // rebuilt first.
                            mMandateList?.add(JSONObject())
                            mMandateAdapter?.updateList(mMandateList,"NoMandate")
                        }
                        else{
                            mMandateAdapter?.updateList(mMandateList,"Mandate")
                        }
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val errorString: VolleyError = VolleyError(
                            String(
                                error.networkResponse.data,
                                Charsets.UTF_8
                            )
                        )

                        try {
                            val jObj: JSONObject = JSONObject(errorString.message)
                            Toast.makeText(
                                this@FactNewNseTransactionActivity, jObj.optString("error"),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {

                        Toast.makeText(
                            this@FactNewNseTransactionActivity,
                            resources.getString(R.string.no_internet), Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Accept", "*/*")
                headers.put("Connection", "keep-alive")
                return headers
            }
        }.apply {
            retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    if (error.networkResponse.statusCode == 401) {
                        val mApp = application as AppApplication
                        mApp.showCommonDailog(
                            this@FactNewNseTransactionActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    }
                }
            }
        }

        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(request)
    }

    fun validateDateFormat(dateToValdate : String?) : Boolean {
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        // Non-lenient parsing rejects values like "31-02-2020" instead of rolling them over into
        // March.
        sdf.isLenient = false

        try {
            // A null input makes parse throw NullPointerException, which is not a ParseException,
            // so it is not caught here.
            val enteredDate: Date = sdf.parse(dateToValdate)

            val currentDate = Date().time
            var isDateValid = false

            // Only dates up to now pass. "01-01-2020" passes, while today's date passes because it
            // is parsed as midnight, which is not later than the current time.
            if(currentDate >= enteredDate.time) {
                isDateValid = true
            }

            return isDateValid;
        }catch (e: ParseException) {
            return false
        }
    }

    fun formatMonth(month: String?): String {
        val sdfs = SimpleDateFormat("MM")
        val dt: Date
        try {
            // Parsing "MM" alone gives a date in January 1970 with that month, so "03" is
            // formatted as "Mar" in the default locale; text that cannot be parsed gives "".
            dt = sdfs.parse(month)
            val sdfs1 = SimpleDateFormat("MMM")
            return sdfs1.format(dt)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun setMandateData(existingMandateObject: JSONObject) {
        try {
            // Walks mHashSelection by index and reads mDataList at the same index, so both must
            // have the same order and at least the same length.
            for (iCount in 0..mMandateAdapter!!.mHashSelection.size - 1) {

                // Every selected row writes its values in turn, so when more than one row is
                // selected the last selected one wins.
                if (mMandateAdapter!!.mHashSelection[iCount]!!) {
                    existingMandateObject.put(
                        "mandateId",
                        mMandateAdapter!!.mDataList[iCount].optString("mandateId")
                    )

                    existingMandateObject.put(
                        "mandateCode",
                        mMandateAdapter!!.mDataList[iCount].optString("mandateCode")
                    )

                    existingMandateObject.put(
                        "mandateAmount",
                        mMandateAdapter!!.mDataList[iCount].optString("amount")
                    )

                    existingMandateObject.put(
                        "investorName",
                        mMandateAdapter!!.mDataList[iCount].optString("investorName")
                    )

                    // The pay-now checkbox state is written only when some row is selected; with
                    // no selection existingMandateObject is left unchanged.
                    existingMandateObject.put(
                        "payFirstInstallment",
                        findViewById<CheckBox>(R.id.checkPayNow).isChecked
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
