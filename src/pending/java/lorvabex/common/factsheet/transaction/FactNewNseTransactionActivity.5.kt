package lorvabex.common.factsheet.transaction

import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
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
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.client.adapter.RecycleBankAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.edittext.MaskedEditText

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

class FactNewNseTransactionActivity : AppCompatActivity() {

    var mSession: AppSession? = null
    private var isProfileSelected = false
    private lateinit var mJSONObjectNseProfile: JSONObject
    private var mNseId = ""
    private var mJsonFolioList: MutableList<JSONObject>? = null
    private lateinit var mJsonObjectNfoScheme: JSONObject
    private var mPaymentOption: String? = ""
    private var mPaymentMode: String? = ""
    private var mBankAdapter: RecycleBankAdapter? = null
    private var mIsBuyButtonEnable = false
    private var mRequestCount = 0
    private var mIsRightDateFormatForMask2 = false


    // Enables the buy button only when the inputs required by the chosen payment mode are filled in.
    private fun setButtonsToggle() {
        val isIMPS = findViewById<RadioButton>(R.id.radio1).isChecked
        val isNEFT = findViewById<RadioButton>(R.id.radio2).isChecked
        if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
            if (!findViewById<CheckBox>(R.id.checkbox1).isChecked) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            } else if (!isIMPS && !isNEFT) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            } else {
                // The selection map is dereferenced with !!, so this requires the bank adapter to
                // exist before any payment mode is chosen.
                if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                    mIsBuyButtonEnable = true
                } else {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    mIsBuyButtonEnable = false
                }
            }
        } else if (mPaymentMode.equals("Mandate", ignoreCase = true)) {
            if (!findViewById<CheckBox>(R.id.checkbox2).isChecked) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            } else {
                if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                    mIsBuyButtonEnable = true
                } else {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    mIsBuyButtonEnable = false
                }
            }
        } else if (mPaymentMode.equals("RTGS", ignoreCase = true)) {
            if (!findViewById<CheckBox>(R.id.checkbox3).isChecked) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            } else if (!isIMPS && !isNEFT) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            } else {
                if (mPaymentOption.equals("already_paid", ignoreCase = true)) {
                    // The date text is read through string interpolation, so a null text becomes
                    // "null". That string is non-empty and passes this check.
                    if (findViewById<EditText>(R.id.etTransferNo).text.toString().isNotEmpty() && "${findViewById<MaskedEditText>(R.id.dateofBirth).text}".isNotEmpty()) {
                        // The same flag gates the two modes in opposite ways. Already-paid RTGS is
                        // enabled only when it is false, while cheque is enabled only when it is
                        // true.
                        if (!mIsRightDateFormatForMask2) {
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                            mIsBuyButtonEnable = true
                        } else {
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                            mIsBuyButtonEnable = false
                        }
                    } else {
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                        mIsBuyButtonEnable = false
                    }
                } else {
                    if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                        mIsBuyButtonEnable = true
                    } else {
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                        mIsBuyButtonEnable = false
                    }
                }
            }
        } else if (mPaymentMode.equals("cheque", ignoreCase = true)) {
            if (!findViewById<CheckBox>(R.id.checkbox4).isChecked) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            } else if (findViewById<EditText>(R.id.etChequeNumber).text.toString()
                    .isNotEmpty() && "${findViewById<MaskedEditText>(R.id.etChequeDate).text}".isNotEmpty()
            ) {
                if (!mIsRightDateFormatForMask2) {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    mIsBuyButtonEnable = false
                } else {
                    if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                        mIsBuyButtonEnable = true
                    } else {
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                        mIsBuyButtonEnable = false
                    }
                }
            } else {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            }
        }
    }


    private fun getFolioList() {
        var URL = ""
        try {
            val jsonFolioObject = JSONObject()
            val uid: String
            val levelNo: String
            // A broker who is logged in acts for the client held in
            // AppApplication.mJsonObjectClient. Any other session uses its own uid and levelNo.
            if (mSession!!.hasLoging && mSession!!.loginType.equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            jsonFolioObject.put("uid", uid)
            jsonFolioObject.put("levelNo", levelNo)
            val schId = mJsonObjectNfoScheme.optString("schemeId")
            // The profile can identify the investor by either "customerid" or "iinNo". The
            // customerid key wins when both are present.
            val iinId =
                if (mJSONObjectNseProfile.has("customerid"))
                    mJSONObjectNseProfile.optString("customerid")
                else
                    mJSONObjectNseProfile.optString("iinNo")
            URL = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_FOLIO_LIST_NSE +
                    "iinNo=" + iinId + "&schid=" + schId + "&investorUid=" + uid + "&selectedUser=" + jsonFolioObject

            // The whole URL is decoded after assembly. Any percent-encoded sequence in the ids or
            // in the JSON text of selectedUser becomes a raw character before the request is sent.
            URL = URLDecoder.decode(URL, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // If building the URL threw above, URL is still the empty string, and the request is
        // queued with it anyway.
        val mTransactionSt = object : StringRequest(Request.Method.GET, URL,
            Response.Listener<String> { response ->
                if (URL != null) {
                    insertApiData(
                        URL, "GET REQUEST URL", response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_FOLIO_LIST_NSE
                    )
                }
                mRequestCount = 0
                // The folio list is replaced on every response, so the entries and the dropdown
                // never mix results from two requests.
                mJsonFolioList = ArrayList<JSONObject>()
                val arrayAdapterContent = ArrayList<String>()
                try {
                    val mResponseObject = JSONObject(response)
                    // Status 0 carries result.data. Status -1 only shows the server message, and
                    // any other status leaves the list empty.
                    if (mResponseObject.optInt("status") == 0) {
                        val mDataArray =
                            mResponseObject.optJSONObject("result").optJSONArray("data")
                        for (i in 0 until mDataArray.length()) {
                            val jsonobject = mDataArray.getJSONObject(i)
                            arrayAdapterContent.add(jsonobject.optString("folioNo"))
                            (mJsonFolioList as ArrayList<JSONObject>).add(jsonobject)
                        }
                    } else if (mResponseObject.optInt("status") == -1) {
                        Toast.makeText(
                            this@FactNewNseTransactionActivity,
                            mResponseObject.optString("message"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                } finally {
                    // This runs on success, on an error status and on a parse failure. The
                    // dropdown is always rebuilt, and holds at least "New Folio" when the response
                    // gave no folios.
                    setFolioList(arrayAdapterContent)
                }
            },
            Response.ErrorListener { error ->
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // The raw error body is wrapped only to reuse its text as a message, which is
                    // then parsed as JSON for the "error" field.
                    val de = VolleyError(String(error.networkResponse.data))
                    try {
                        val mErrorObject = JSONObject(de.message)
                        Toast.makeText(
                            this@FactNewNseTransactionActivity,
                            mErrorObject.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    Toast.makeText(
                        this@FactNewNseTransactionActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }) {}
        // The timeout is 50000 ms, and the retry count is reported as 50000. retry() never throws,
        // so Volley keeps retrying a failed request instead of handing it to the error listener;
        // its only side effect is the session-expired dialog on HTTP 401.
        mTransactionSt.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout() = 50000
            override fun getCurrentRetryCount() = 50000
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // networkResponse is null when no response arrived, such as on a timeout or no
                // connection, so this line throws on those errors.
                if (error.networkResponse.statusCode == 401) {
                    (this@FactNewNseTransactionActivity.application as AppApplication)
                        .showCommonDailog(
                            this@FactNewNseTransactionActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                }
            }
        })
        // A new request queue is created for every call rather than shared.
        Volley.newRequestQueue(this).add(mTransactionSt)
    }

    private fun setTopScheme(mNfoScheme: JSONObject) {

        findViewById<TextInputEditText>(R.id.spScheme).setText(mNfoScheme.optString("schemeGroupName"))
        // The amount field is pre-filled with the scheme's minimum lump-sum amount.
        findViewById<TextInputEditText>(R.id.amount).setText(mNfoScheme.optString("lumpsumMinAmount"))
        findViewById<TextInputLayout>(R.id.til_folio).visibility = View.VISIBLE
        getInvestmentType()
        checkValidationForIIn()
    }

    private fun checkValidationForIIn() {
        if (isProfileSelected) {
            // Folio, bank and mandate lists load only for a selected profile with a real NSE id.
            // An empty id or the literal text "null" skips all three loads without any message.
            if (!TextUtils.isEmpty(mNseId) && !mNseId.equals("null", true)) {
                getFolioList()
                getBankList()
                getMandateList()
            }
        } else {
            Toast.makeText(this, "Please select an applicant", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setFolioList(list: ArrayList<String>) {
        // Position 0 is always "New Folio", so a server folio at index n in mJsonFolioList appears
        // at list index n + 1. setMPosFolio therefore receives positions shifted by one, with 0
        // meaning a new folio.
        list.add(0, "New Folio")
        try {
            findViewById<AutoCompleteTextView>(R.id.spFolio).setAdapter(
                ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, list)
            )
            findViewById<AutoCompleteTextView>(R.id.spFolio).onItemClickListener =
                AdapterView.OnItemClickListener { adapterView, view, i, l ->
                    val selection = adapterView.getItemAtPosition(i) as String
                    // The position is found again by matching text rather than taken from i. If
                    // two entries have the same text, the first match wins.
                    val count = list.size
                    for (i in 0 until count) {
                        if (list[i] == selection) {
                            setMPosFolio(i)
                            break
                        }
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
