package lorvabex.common.topscheme.transaction

import android.widget.CheckBox
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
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

// Loads the bank and mandate lists from the server, checks date strings, and collects the selected mandate data.
class TopSchemeNewNseTransaction : AppCompatActivity() {

    private var mBankAdapter: RecycleBankAdapter? = null
    internal var mSession: AppSession? = null
    private var mRequestCount = 0

    private var mBankList: ArrayList<JSONObject>? = arrayListOf()

    private var mMandateAdapter: RecycleMandateAdapter? = null
    private var mMandateList: ArrayList<JSONObject>? = ArrayList()
    private lateinit var mJSONObjectNseProfile: JSONObject

    private fun getBankList() {
        var url = ""
        var strBanks: String? = ""
        try {
            strBanks = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_NSE_BANKS
            val jsonObject = JSONObject()
            var uid: String? = ""
            var levelNo: String? = ""
            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient.
            // Everyone else uses their own session ids.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            jsonObject.put("uid", uid)
            jsonObject.put("levelNo", levelNo)
            // selectedUser is the raw JSON text of uid and levelNo, appended as it is.
            url = "$strBanks" +
                    "iinNo=" + mJSONObjectNseProfile.optString("customerid") +
                    "&" + "investorUid=" + uid +
                    "&" + "selectedUser=" + jsonObject.toString() + ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var stringRequest = object : com.android.volley.toolbox.StringRequest(
                Request.Method.GET, url,
                Response.Listener { response ->
                    if (url != null) {
                        insertApiData(url, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_NSE_BANKS)
                    }
                    // A successful response resets the request counter.
                    mRequestCount = 0
                    try {
                        val resultObject = JSONObject(response).optJSONObject("result").optJSONArray("data")
                        // The bank list is replaced, not merged, on every successful response.
                        mBankList = ArrayList()
                        val length = resultObject.length()
                        for (i in 0 until length) {
                            mBankList!!.add(resultObject.optJSONObject(i))
                        }
                        // If the adapter is not created yet, the data is only kept in mBankList.
                        if (mBankAdapter != null) {
                            mBankAdapter!!.updateList(mBankList, "netBanking")
                        }
                    } catch (e: Exception) {
                    }
                },
                Response.ErrorListener { error ->
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // The error body is read as text and parsed as JSON. Only its "error"
                        // field is shown to the user.
                        val err = error.networkResponse.data.let { String(it) }
                        val err3 = VolleyError(err)
                        try {
                            val errObject = JSONObject(err3.getMessage())
                            Toast.makeText(this, errObject.optString("error"), Toast.LENGTH_LONG).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()

                        }
                    } else if (error is NoConnectionError) {
                        Toast.makeText(this, resources.getString(R.string.no_internet),
                                Toast.LENGTH_LONG).show()
                    }
                }
        ) {}

        // Volley reads this timeout in milliseconds, so 50000 is 50 seconds.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 response shows the session-expired dialog, tagged "sessionExpired".
                if (error.networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                            this@TopSchemeNewNseTransaction,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired")
                }
            }
        }

        // Each call builds a new request queue.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringRequest)
    }

    private fun getMandateList() {
        var url = ""
        try {

            val jsonObject = JSONObject()
            var uid: String? = ""
            var levelNo: String? = ""
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            jsonObject.put("uid", uid)
            jsonObject.put("levelNo", levelNo)

            // Prefers the profile's customerid and falls back to iinNo. A profile with neither
            // sends an empty iinNo.
            val userID: String = if (mJSONObjectNseProfile.has("customerid"))
                mJSONObjectNseProfile.optString("customerid")
            else
                mJSONObjectNseProfile.optString("iinNo")

            // paymentDate is today's date on the device in yyyy-MM-dd form, for example 2-digit
            // month and day, such as "-07-09".
            val formatPayment = SimpleDateFormat("yyyy-MM-dd")
            val todayDate = Date()
            val strPaymentDate = formatPayment.format(todayDate)


            // Same uid and selectedUser parameters as the bank request, plus paymentDate.
            url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_MANDATE_BANKS +
                    "iinNo=" + userID +
                    "&paymentDate=" + strPaymentDate +
                    "&" + "investorUid=" + uid +
                    "&" + "selectedUser=" + jsonObject.toString() + ""
        } catch (e: Exception) {
        }
        var stringRequest = object : com.android.volley.toolbox.StringRequest(
                Request.Method.GET, url,
                Response.Listener { response ->
                    if (url != null) {
                        insertApiData(url, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_MANDATE_BANKS)
                    }

                    mRequestCount = 0
                    try {
                        val jsonObject = JSONObject(response)
                        val status = jsonObject.optInt("status")
                        // Only status 0 replaces mMandateList. Any other status keeps the earlier
                        // list, and the finally block shows it again.
                        if (status == 0) {

                            val resultObject = jsonObject.optJSONObject("result").optJSONArray("data")

                            mMandateList = ArrayList()

                            val length = resultObject.length()
                            for (i in 0 until length) {
                                mMandateList?.add(resultObject.optJSONObject(i))
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // An empty list gets a placeholder item and is shown as "NoMandate"
                        if (mMandateList != null && mMandateList!!.size == 0) {
                            mMandateList?.add(JSONObject())
                            mMandateAdapter?.updateList(mMandateList, "NoMandate")
                        } else {
                            mMandateAdapter?.updateList(mMandateList, "Mandate")
                        }

                    }
                },
                Response.ErrorListener { error ->
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val err = error.networkResponse.data.let { String(it) }
                        val err3 = VolleyError(err)
                        try {
                            val errObject = JSONObject(err3.getMessage())
                            Toast.makeText(this, errObject.optString("error"), Toast.LENGTH_LONG).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        Toast.makeText(this, resources.getString(R.string.no_internet),
                                Toast.LENGTH_LONG).show()
                    }
                }
        ) {}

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
                    (application as AppApplication).showCommonDailog(
                            this@TopSchemeNewNseTransaction,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired")
                }
            }
        }

        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringRequest)
    }


    fun validateDateFormat(dateToValdate: String?): Boolean {
        val dateFormat = "dd-MM-yyyy"
        val sdf = SimpleDateFormat(dateFormat)
        // Non-lenient parsing rejects out-of-range fields such as day 32 instead of rolling them
        // into the next month.
        sdf.isLenient = false

        try {

            // Only a ParseException is caught here.
            val obdate = sdf.parse(dateToValdate)

            // Compares against the current instant. A date parses to midnight at its start, so
            // today passes and any later day fails.
            if ((Date().time >= obdate.time)) {
                return true
            } else
                return false

        } catch (e: ParseException) {
            // An unparseable string also returns false, so callers cannot tell a bad format from a
            // future date.
            return false
        }

    }


    fun formatMonth(month: String?): String {
        val parser = SimpleDateFormat("MM")
        val formatter = SimpleDateFormat("MMM")
        var value = ""
        try {
            // Turns a month number into its short name in the default locale, for example "03"
            // becomes "Mar". On a parse error this returns an empty string.
            value = formatter.format(parser.parse(month))
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return value
    }

    private fun setMandateData(existingMandateObject: JSONObject) {
        try {
            // Every flagged index writes into the same keys, so when several entries are true the
            // last selected mandate wins. Indexes into mDataList assume it lines up with
            // mHashSelection.
            for (i in 0 until mMandateAdapter!!.mHashSelection.size) {

                if (mMandateAdapter!!.mHashSelection[i] as Boolean) {
                    val item = mMandateAdapter!!.mDataList[i]
                    // item is your selected item
                    existingMandateObject.put("mandateId", item.optString("mandateId"))
                    existingMandateObject.put("mandateCode", item.optString("mandateCode"))
                    existingMandateObject.put("mandateAmount", item.optString("amount"))
                    existingMandateObject.put("investorName", item.optString("investorName"))
                    // Reads the pay-now checkbox state at the time of the call, not at the time of
                    // selection.
                    existingMandateObject.put("payFirstInstallment",
                            findViewById<CheckBox>(R.id.checkPayNow).isChecked)


                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
