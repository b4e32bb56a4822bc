package lorvabex.common.onboarding.transaction

import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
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
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OnBoardNewNseTransactionActivity : AppCompatActivity() {

    private var mJsonFolioList: List<JSONObject>? = null
    private var mJsonTopSchemeList: List<JSONObject>? = null
    var mSession: AppSession? = null
    private var mRequestCount = 0
    lateinit var mJSONObjectNseProfile: JSONObject
    private var isProfileSelected: Boolean = false
    private var mBankList: ArrayList<JSONObject>? = null
    private var mBankAdapter: RecycleBankAdapter? = null
    private var mNseId = ""
    private var mPosScheme = -1

    private fun getFolioList() {
        // Starts as an empty string so that a failure while building the URL still leaves a
        // non-null value for the request below; the request is then sent to that empty or partly
        // built address.
        var url: String? = ""
        try {
            var uid = ""
            var mLevelNo = ""
            // A broker who is logged in acts for the client held in
            // AppApplication.mJsonObjectClient; every other session uses its own uid and levelNo.
            if (!mSession!!.hasLoging || mSession!!.loginType != "broker") {
                uid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            } else {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            }
            var obj = JSONObject()
            obj.put("uid", uid)
            obj.put("levelNo", mLevelNo)
            // Relies on mPosScheme having been set to a valid index; at its initial value of -1
            // this throws IndexOutOfBoundsException, which neither catch clause handles.
            var schId = mJsonTopSchemeList!![mPosScheme].optString("schemeid")
            var iinNo = ""
            // The profile may carry its IIN under "customerid" or under "iinNo"; "customerid" is
            // preferred when both keys exist.
            if (mJSONObjectNseProfile.has("customerid"))
                iinNo = mJSONObjectNseProfile.optString("customerid")
            else iinNo = mJSONObjectNseProfile.optString("iinNo")

            url = ("https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_FOLIO_LIST_NSE + "iinNo="
                    + iinNo + "&schid=" + schId + "&investorUid=" + uid + "&selectedUser=" + obj)
            // The whole URL, including the already-joined query values, is decoded once; any "%"
            // or "+" sequences in iinNo, schId or the JSON text are turned back into raw
            // characters before the request is sent.
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val mRequest = object : StringRequest(Request.Method.GET, url, Response.Listener { response ->
            mRequestCount = 0
            // The list is replaced before parsing, so a failed or non-zero-status response leaves
            // an empty folio list rather than stale entries.
            mJsonFolioList = ArrayList()
            var list = ArrayList<String>()
            try {
                var jsonObject = JSONObject(response)
                url?.let {
                    this.insertApiData(
                        it, "GET REQUEST URL", jsonObject.toString(),
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_FOLIO_LIST_NSE
                    )
                }
                // Status 0 means success and -1 means a message for the user; any other status
                // falls through to an empty list.
                if (jsonObject.optInt("status") == 0) {
                    val jsonArray: JSONArray = jsonObject.optJSONObject("result").optJSONArray("data")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject1 = jsonArray.getJSONObject(i)
                        list.add(jsonObject1.optString("folioNo"))
                        (mJsonFolioList as ArrayList<JSONObject>).add(jsonObject1)
                    }
                } else if (jsonObject.optInt("status") == -1) {
                    Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {

            } finally {
                // Runs even when parsing throws, so the dropdown always gets at least the "New
                // Folio" entry.
                setFolioList(list)
            }
        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The error body is wrapped in a VolleyError only so its message can be parsed as
                // JSON with an "error" field.
                val response = error.networkResponse.data.toString(Charsets.UTF_8)
                val error = VolleyError(response)
                try {
                    val obj = JSONObject(error.message)
                    Toast.makeText(this, obj.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(
                    this, resources.getString(R.string.no_internet), Toast.LENGTH_LONG
                ).show()
            }
        }) {}
        // The same policy object is shared by both requests in this class; retry() throws nothing,
        // so it never stops Volley from retrying.
        val policy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 means the server session has expired, so the user has to log in again
                if (error.networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@OnBoardNewNseTransactionActivity,
                        getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
            }

            override fun getCurrentTimeout(): Int {
                // The timeout is in milliseconds, so 50000 gives 50 seconds.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        mRequest.retryPolicy = policy
        // A new request queue is created for every call.
        val volley = Volley.newRequestQueue(this)
        volley.add(mRequest)
    }


    /**
     * Loads folios, banks and mandates only when an applicant is selected and mNseId is neither
     * empty nor the literal text "null".
     */
    private fun checkValidationForIIn() {
        if (isProfileSelected) {
            if ((!TextUtils.isEmpty(mNseId) && !mNseId.equals("null", ignoreCase = true))) {
                getFolioList()
                getBankList()
                getMandateList()
            }
        } else
            Toast.makeText(this, "Please select an applicant", Toast.LENGTH_SHORT).show()
    }

    private fun setFolioList(folioList: ArrayList<String>) {
        // Index 0 is always "New Folio", so mPosFolio 0 means a new folio and i > 0 maps to
        // mJsonFolioList[i - 1].
        folioList.add(0, "New Folio")
        try {
            val adapter = ArrayAdapter(this, R.layout.list_item, folioList)
            findViewById<AutoCompleteTextView>(R.id.spFolio).setAdapter(adapter)

            findViewById<AutoCompleteTextView>(R.id.spFolio).onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        var text = parent.getItemAtPosition(position) as String
                        // The first entry with matching text wins, so duplicate folio numbers
                        // always resolve to the earlier index.
                        for (i in folioList.indices) {
                            if (folioList[i].equals(text)) {
                                mPosFolio = i
                                break
                            }
                        }

                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setFrequently(frequencyList: List<String>) {
        try {
            val adapter = ArrayAdapter(this, R.layout.list_item, frequencyList)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spFrequency).setAdapter(adapter)

            findViewById<AutoCompleteTextView>(R.id.spFrequency).onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(
                        adapterView: AdapterView<*>,
                        view: View?,
                        i: Int,
                        l: Long
                    ) {
                        mFrequency = adapterView.getItemAtPosition(i) as String
                        for (i in frequencyList.indices) {
                            if (frequencyList[i].equals(mFrequency)) {
                                mPosFreQuency = i
                                break
                            }
                        }
                        // After any pick, the selection is moved to index 1 whenever the list has
                        // at least two items.
                        if (frequencyList.isNotEmpty() && frequencyList.size > 1) {
                            findViewById<AutoCompleteTextView>(R.id.spFrequency).setSelection(1)
                        }

                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun getBankList() {
        var url = ""

        try {
            var uid = ""
            var mLevelNo = ""
            if (!mSession!!.hasLoging || mSession!!.loginType != "broker") {
                uid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            } else {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            }
            var obj = JSONObject()
            obj.put("uid", uid)
            obj.put("levelNo", mLevelNo)
            // Unlike getFolioList, this URL uses only "customerid" and is not decoded, so an IIN
            // stored under "iinNo" is sent as an empty value.
            url = ("https://"
                    + mSession!!.getUserBrokerDomain()
                    + mSession!!.getHostingPath()
                    + Config.GET_NSE_BANKS
                    + "iinNo=" + mJSONObjectNseProfile.optString("customerid")
                    + "&investorUid=" + uid)+
                    "&selectedUser=" + obj+""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val mRequest = object : StringRequest(Request.Method.GET, url, Response.Listener { response ->
            this.insertApiData(
                url, "GET REQUEST URL", response,
                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                Config.GET_NSE_BANKS
            )
            // Logging happens before parsing, so the raw response is recorded even when it cannot
            // be parsed.
            mRequestCount = 0
            try {
                var jsonArray = JSONObject(response).optJSONObject("result").optJSONArray("data")
                // mBankList is only replaced when "result" and "data" are present; otherwise the
                // exception is swallowed and the previous list is kept.
                mBankList = ArrayList()
                for (i in 0 until jsonArray.length()) {
                    (mBankList as ArrayList?)!!.add(jsonArray.optJSONObject(i))
                }
                // The list is kept even if the adapter does not exist yet; it is pushed into the
                // adapter only when one is already set.
                if (mBankAdapter != null) {
                    mBankAdapter!!.updateList(mBankList, "netBanking");
                }

            } catch (e: Exception) {

            }

        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val response = error.networkResponse.data.toString(Charsets.UTF_8)
                var error = VolleyError(response)
                try {
                    val obj = JSONObject(error.message)
                    Toast.makeText(this, obj.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {}
        val policy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 means the server session has expired, so the user has to log in again
                if (error.networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@OnBoardNewNseTransactionActivity,
                        getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
            }

            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        mRequest.retryPolicy = policy
        val volley = Volley.newRequestQueue(this)
        volley.add(mRequest)
    }

}
