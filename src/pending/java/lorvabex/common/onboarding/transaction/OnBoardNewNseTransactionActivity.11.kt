package lorvabex.common.onboarding.transaction

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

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
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("LocalVariableName")
class OnBoardNewNseTransactionActivity : AppCompatActivity() {
    internal var mSession: AppSession? = null

    // API Lists

    private var mJsonFundList: MutableList<JSONObject>? = null

    private var mJsonTopSchemeList: MutableList<JSONObject>? = null

    /**
     * Reset to 0 on each successful response.
     */
    private var mRequestCount = 0


    /**
     * -1 means no fund has been chosen yet.
     */
    private var posFund = -1

    private fun getFundList() {
        var getTopPerformingScheme: StringRequest
        var url: String? = ""
        var jsonObjectSelectedUser: JSONObject? = null
        try {
            val investor_uid: String
            val levelno: String?
            // A broker acts on behalf of the selected client
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                // For a logged-in broker the request goes out under the client's uid and level,
                // not the broker's own.
                investor_uid = AppApplication.mJsonObjectClient.optString("uid")
                levelno = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                investor_uid = mSession!!.uid
                levelno = mSession!!.levelNo
            }

            jsonObjectSelectedUser = JSONObject()
            jsonObjectSelectedUser!!.put("uid", investor_uid)
            jsonObjectSelectedUser!!.put("levelNo", levelno)

            val jsonObject = JSONObject()
            jsonObject.put("componentName", "investOnline")
            url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath +
                    Config.GET_FUND_LIST_NSE + "orderBy=name&orderByDesc=false" +
                    "&componentForLoader=" + jsonObject + "&investorUid=" +
                    investor_uid + "&selectedUser=" + jsonObjectSelectedUser
            // Decoding turns any %XX sequences in the assembled string back into raw characters,
            // so the JSON parameters are sent in their literal form; an
            // UnsupportedEncodingException here leaves url as the undecoded string.
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // If building the URL threw a JSONException, url is still "" and the request is sent to an
        // empty address.
        getTopPerformingScheme = object : StringRequest(Request.Method.GET,
                url, Response.Listener { response ->
            url?.let {
                insertApiData(it, "GET REQUEST URL", response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FUND_LIST_NSE)
            }
            mRequestCount = 0
            // Replaced on every response so that its indices line up with fundlist; posFund is an
            // index into this list.
            mJsonFundList = ArrayList<JSONObject>()
            val fundlist = ArrayList<String>()

            try {
                val jsonObject = JSONObject(response)
                // Status 0 means success and status -1 means a message to show; any other status
                // leaves the list empty.
                if (jsonObject.optInt("status") == 0) {
                    val array = jsonObject.optJSONObject("result").optJSONArray("data")
                    val length = array.length()
                    for (i in 0 until length) {
                        // Shadows the outer response object; only the per-fund entry is read
                        // inside the loop.
                        val jsonObject = array.getJSONObject(i)
                        fundlist.add(jsonObject.optString("fundName"))
                        mJsonFundList!!.add(jsonObject)
                    }
                } else if (jsonObject.optInt("status") == -1) {
                    Toast.makeText(this@OnBoardNewNseTransactionActivity,
                            jsonObject.optString("message"), Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
            } finally {
                // Runs even when parsing fails or status is -1, so the fund dropdown is always
                // rebound, possibly to an empty list that clears any earlier choices.
                setFundList(fundlist)
            }

        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The error body is wrapped in a VolleyError only to reuse its message as the JSON
                // text; the server's "error" field is then shown.
                val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                val errorHolder = VolleyError(responseBody)
                try {
                    val jsonObject = JSONObject(errorHolder.message)
                    Toast.makeText(this@OnBoardNewNseTransactionActivity,
                            jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                if (error is NoConnectionError) {
                    Toast.makeText(this@OnBoardNewNseTransactionActivity, resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show()
                } else {
                    // The message is read but not shown, so errors other than a lost connection
                    // pass silently.
                    error.localizedMessage
                }
            }
        }) {}

        getTopPerformingScheme.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Timeout in milliseconds for each attempt, here 50 seconds.
                return 50000
            }

            // Volley reads this as the count of retries already made, not as a limit.
            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            // Volley calls this after a failed attempt; returning without throwing tells it to try
            // again, so the request keeps retrying until another error escapes.
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val networkResponse = error.networkResponse
                // networkResponse is null on timeouts and connection failures, so this dereference
                // throws in those cases.
                if (networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@OnBoardNewNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
            }
        }

        // A new queue with its own worker threads is created for every call rather than shared.
        val requestQueue = Volley.newRequestQueue(this@OnBoardNewNseTransactionActivity)
        requestQueue.add(getTopPerformingScheme)
    }

    private fun getSchemeList() {
        var url: String? = ""
        var jsonObjectSelectedUser: JSONObject? = null
        var getTopPerformingScheme: StringRequest
        try {
            val investor_uid: String
            val levelno: String?
            // A broker acts on behalf of the selected client
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                investor_uid = AppApplication.mJsonObjectClient.optString("uid")
                levelno = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                investor_uid = mSession!!.uid
                levelno = mSession!!.levelNo
            }

            jsonObjectSelectedUser = JSONObject()
            jsonObjectSelectedUser!!.put("uid", investor_uid)
            jsonObjectSelectedUser!!.put("levelNo", levelno)

            val jsonObject = JSONObject()
            jsonObject.put("componentName", "newInvestmentTable")

            val array: JSONArray = JSONArray()
            val jsonObjt: JSONObject = JSONObject()
            // Requires posFund to have been set by a fund selection; with the initial -1 this
            // index throws, and that exception is not among those caught here.
            jsonObjt.put("fundid", mJsonFundList!![posFund].optString("fundid"))
            array.put(jsonObjt)
            // The filter array, the loader component and the selected user are sent as raw JSON
            // text in the query string.
            url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath +
                    Config.GET_TOP_SCHEME_LIST_NSE + "filters=" + array + "&orderBy=schemeGroupName&" +
                    "orderByDesc=false&pageSize=1000&currentPage=1" + "&componentForLoader=" + jsonObject +
                    "&investorUid=" + investor_uid + "&selectedUser=" + jsonObjectSelectedUser
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        getTopPerformingScheme = object : StringRequest(Request.Method.GET,
                url, Response.Listener { response ->
            url?.let {
                insertApiData(it, "GET REQUEST URL", response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_TOP_SCHEME_LIST_NSE)
            }
            mRequestCount = 0
            // Rebuilt per response so positions chosen through setMPosScheme index the same order
            // as schmelist.
            mJsonTopSchemeList = ArrayList<JSONObject>()
            val schmelist = ArrayList<String>()

            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.optInt("status") == 0) {
                    val array = jsonObject.optJSONObject("result").optJSONArray("data")
                    val length = array.length()
                    for (i in 0 until length) {
                        val jsonObject = array.getJSONObject(i)
                        schmelist.add(jsonObject.optString("schemeGroupName"))
                        mJsonTopSchemeList!!.add(jsonObject)
                    }
                } else if (jsonObject.optInt("status") == -1) {
                    Toast.makeText(this@OnBoardNewNseTransactionActivity,
                            jsonObject.optString("message"), Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Always rebinds the scheme dropdown, to an empty list when the call failed.
                setTopSchemeList(schmelist)
            }

        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                val errorHolder = VolleyError(responseBody)
                try {
                    val jsonObject = JSONObject(errorHolder.message)
                    Toast.makeText(this@OnBoardNewNseTransactionActivity,
                            jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                if (error is NoConnectionError) {
                    Toast.makeText(this@OnBoardNewNseTransactionActivity, resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show()
                } else {
                    error.localizedMessage
                }
            }
        }) {}

        getTopPerformingScheme.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val networkResponse = error.networkResponse
                if (networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@OnBoardNewNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
            }
        }

        val requestQueue = Volley.newRequestQueue(this@OnBoardNewNseTransactionActivity)
        requestQueue.add(getTopPerformingScheme)
    }

    private fun setFundList(fundlist: List<String>) {
        try {
            val arrayAdapter = ArrayAdapter(this@OnBoardNewNseTransactionActivity,
                    R.layout.list_item, fundlist)
            findViewById<AutoCompleteTextView>(R.id.spFund).setAdapter(arrayAdapter)
            findViewById<AutoCompleteTextView>(R.id.spFund).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val selection = parent.getItemAtPosition(position) as String

                // Maps the clicked text back to its position in the full list, because the
                // filtered dropdown's position differs from the source index; with duplicate names
                // the first match wins.
                for (i in fundlist.indices) {
                    if (fundlist[i] == selection) {
                        setPosFund(i)
                        break
                    }
                }
                // The scheme request is sent before the dependent sections are hidden and reset,
                // so no stale scheme or frequency stays visible for the newly chosen fund.
                getSchemeList()
                findViewById<ConstraintLayout>(R.id.cl_scheme_name).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
                // Clears the previous scheme text so it is not carried over to a different fund.
                findViewById<AutoCompleteTextView>(R.id.spTopScheme).text.clear()
                findViewById<RadioGroup>(R.id.radioGroup2).clearCheck()
            }
        } catch (e: Exception) {
        }

    }

    private fun setTopSchemeList(schmeList: List<String>) {
        try {
            val arrayAdapter = ArrayAdapter(this@OnBoardNewNseTransactionActivity, R.layout.list_item, schmeList)
            findViewById<AutoCompleteTextView>(R.id.spTopScheme).setAdapter(arrayAdapter)
            findViewById<AutoCompleteTextView>(R.id.spTopScheme).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val selection = parent.getItemAtPosition(position) as String

                // Same reverse lookup as for funds: the filtered adapter position is translated
                // into an index in schmeList, and the first matching name is used.
                for (i in schmeList.indices) {
                    if (schmeList[i] == selection) {
                        setMPosScheme(i)
                        break
                    }
                }

                // The folio field is shown only after a scheme has been chosen.
                findViewById<TextInputLayout>(R.id.til_folio).visibility = View.VISIBLE
                getInvestmentType()
                checkValidationForIIn()
            }
        } catch (e: Exception) {
        }

    }

    // Capitalises the first letter of each word and lower-cases the rest
    fun setUsername(name: String?): String {

        val sb = StringBuffer()
        // Only ASCII letters form words; digits and other characters split words and are copied
        // through unchanged, e.g. "jOHN o'NEIL" becomes "John O'Neil".
        val m = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(name)
        while (m.find()) {
            m.appendReplacement(sb, m.group(1).uppercase(Locale.getDefault()) + m.group(2).lowercase(Locale.getDefault()))
        }
        // Appends whatever follows the last word; for an empty name the result is "".
        return m.appendTail(sb).toString()
    }

}
