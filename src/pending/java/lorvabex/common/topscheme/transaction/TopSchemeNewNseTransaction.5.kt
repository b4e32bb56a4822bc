package lorvabex.common.topscheme.transaction

import android.text.TextUtils
import android.view.View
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

class TopSchemeNewNseTransaction : AppCompatActivity() {
    private var mIsBuyButtonEnable: Boolean = false
    private var mJsonFolioList: List<JSONObject>? = null
    private var mIsRightDateFormatForMask2: Boolean = false
    private lateinit var mJsonObjectNfoScheme: JSONObject
    private var mNseId: String =""
    private var isProfileSelected: Boolean = false
    private lateinit var mJSONObjectNseProfile: JSONObject
    private var mRequestCount: Int = 0
    private var mBankAdapter: RecycleBankAdapter? = null

    var mSession: AppSession? = null

    private var mPaymentMode:String = ""
    private var mPaymentOption : String = ""

    /**
     * Recomputes whether Buy is enabled and tints tvBuy to match; mIsBuyButtonEnable and the
     * background always change together. Each payment mode needs its own confirmation checkbox
     * (checkbox1 to checkbox4), and an unknown mode leaves both untouched.
     */
    private fun setButtonsToggle() {
        val isUpiEnable: Boolean = findViewById<RadioButton>(R.id.radio1).isChecked
        val isUpiImportantNoteEnable: Boolean = findViewById<RadioButton>(R.id.radio2).isChecked

        if (mPaymentMode.equals("netBanking", true)) {
            if (findViewById<CheckBox>(R.id.checkbox1).isChecked) {
                // The bank adapter must be set before this runs; a bank counts as selected when
                // any entry in mHashSelection is true.
                mIsBuyButtonEnable = if ((isUpiEnable || isUpiImportantNoteEnable) && mBankAdapter?.mHashSelection!!.containsValue(true)) {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                    true
                } else {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    false
                }

            } else {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            }


        } else if (mPaymentMode.equals("Mandate", true)) {
            if (findViewById<CheckBox>(R.id.checkbox2).isChecked) {
                mIsBuyButtonEnable = if ( mBankAdapter?.mHashSelection!!.containsValue(true)) {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                    true
                } else {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    false
                }

            } else {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            }
        } else if (mPaymentMode.equals("RTGS", true)) {
            if (findViewById<CheckBox>(R.id.checkbox3).isChecked) {
                mIsBuyButtonEnable = if (isUpiEnable || isUpiImportantNoteEnable) {
                    // For RTGS with "already_paid", the transfer number and date stand in for the
                    // bank selection, so no bank needs to be picked.
                    if (mPaymentOption.equals("already_paid", true)) {
                        if (findViewById<EditText>(R.id.etTransferNo).text.toString().isNotEmpty() && findViewById<MaskedEditText>(R.id.dateofBirth).text.toString().isNotEmpty() && !mIsRightDateFormatForMask2) {
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                            true
                        } else {
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                            false

                        }
                    } else {

                        if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                            true
                        } else {
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                            false
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    false
                }


            } else {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            }
        } else if (mPaymentMode.equals("cheque", true)) {
            if (findViewById<CheckBox>(R.id.checkbox4).isChecked) {
                // A cheque needs a number, a date and mIsRightDateFormatForMask2 set before the
                // bank selection is checked.
                mIsBuyButtonEnable = if (findViewById<EditText>(R.id.etChequeNumber).text.toString().isNotEmpty() && findViewById<MaskedEditText>(R.id.etChequeDate).text.toString().isNotEmpty() && mIsRightDateFormatForMask2) {
                    if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                        true
                    } else {
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                        false
                    }

                } else {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    false
                }


            } else {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            }
        }
    }

    /**
     * Loads the investor's existing folios for the selected scheme and fills the folio dropdown.
     */
    private fun getFolioList() {
        var uid = ""
        var levelNo = ""
        var url = ""

        try {
            val objOfSelectedUser = JSONObject()
            // A broker acts for the client chosen in AppApplication, so that client's uid and
            // levelNo are sent rather than the broker's own session values.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }

            objOfSelectedUser.put("uid", uid)
            objOfSelectedUser.put("levelNo", levelNo)


            val sBuyNCI = mJsonObjectNfoScheme.optString("schemeId")

            // Profiles carry the IIN as "customerid" or as "iinNo"; "customerid" wins when both
            // are present.
            val sIIN = if (mJSONObjectNseProfile.has("customerid")) {
                mJSONObjectNseProfile.optString("customerid")
            } else {
                mJSONObjectNseProfile.optString("iinNo")
            }

            val investor_uid = uid

            // selectedUser is appended as the JSON text of objOfSelectedUser, for example
            // {"uid":"12","levelNo":"3"}.
            url =
                "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_FOLIO_LIST_NSE +
                        "iinNo=" + sIIN + "&schid=" + sBuyNCI + "&" + "investorUid=" + investor_uid + "&selectedUser=" + objOfSelectedUser

            // The whole URL is decoded, so any percent sequences in the parts above become raw
            // characters. If an exception is caught before this line, url can still be the empty
            // string it started as.
            url = URLDecoder.decode(url, "UTF-8")



        } catch (e1: UnsupportedEncodingException) {
            e1.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        val getRequest = object : StringRequest(Request.Method.GET, url, object : Response.Listener<String> {
            override fun onResponse(responseString: String) {

                if (url != null) {
                    insertApiData(url, "GET REQUEST URL", responseString, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FOLIO_LIST_NSE)
                }
                // A response arrived, so the request counter goes back to zero and the folio list
                // is rebuilt from scratch rather than appended to.
                mRequestCount = 0
                mJsonFolioList = ArrayList<JSONObject>()
                val folioList = java.util.ArrayList<String>()
                try {
                    val jsonObject = JSONObject(responseString)
                    val status = jsonObject.optInt("status")
                    // A status of 0 carries folios in result.data. A status of -1 carries a
                    // message for the user. Any other status adds nothing.
                    if (status == 0) {
                        val resultObj = jsonObject.optJSONObject("result")
                        val dataArray = resultObj.optJSONArray("data")
                        for (i in 0 until dataArray.length()) {
                            val folioObj = dataArray.getJSONObject(i)
                            // folioList and mJsonFolioList are filled in the same order, so a
                            // folio's position is the same in both.
                            folioList.add(folioObj.optString("folioNo"))
                            (mJsonFolioList as ArrayList<JSONObject?>).add(folioObj)
                        }
                    } else if (status == -1) {
                        Toast.makeText(this@TopSchemeNewNseTransaction, jsonObject.optString("message"), Toast.LENGTH_SHORT).show()
                    }

                } catch (e: Exception) {

                } finally {
                    // Runs even when parsing fails or the status is not 0, so the dropdown always
                    // gets at least the "New Folio" entry.
                    setFolioList(folioList)

                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {

                // An error body is expected to be JSON whose "error" field is shown to the user. A
                // body that is not JSON is only logged.
                if (error!!.networkResponse != null && error.networkResponse.data != null) {
                    val errorValue = String(error.networkResponse.data)
                    val error = VolleyError(errorValue)
                    try {
                        val jsonObject = JSONObject(error.message)
                        Toast.makeText(this@TopSchemeNewNseTransaction, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else if (error is NoConnectionError) {
                    Toast.makeText(this@TopSchemeNewNseTransaction, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                }
            }

        }

        ) {}
        getRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Each attempt may wait up to 50 seconds.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 means the session has expired, so the common dialog asks the user to log
                // in again.
                if (error.networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@TopSchemeNewNseTransaction, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
            }
        })

        // A new request queue is created on every call.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(getRequest)
    }



    /**
     * Shows the chosen scheme, prefills the amount with the scheme's lumpsum minimum and reveals
     * the folio field before loading investor data.
     */
    private fun setTopScheme(mNfoScheme: JSONObject) {
        findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.spScheme).setText(mNfoScheme.optString("schemeGroupName"))
        findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.amount).setText(mNfoScheme.optString("lumpsumMinAmount"))
        val tilFolio = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_folio)
        tilFolio.visibility = View.VISIBLE
        getInvestmentType()
        checkValidationForIIn()

    }

    /**
     * Folios, banks and mandates are fetched only when an applicant is selected and mNseId is
     * neither empty nor the literal text "null". With no applicant, the user is prompted instead.
     */
    private fun checkValidationForIIn() {
        if (isProfileSelected) {
            if (!TextUtils.isEmpty(mNseId) && !mNseId.equals("null", true)) {
                getFolioList()
                getBankList()
                getMandateList()
            }

        } else {
            Toast.makeText(this, "Please select an applicant", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setFolioList(folioList: ArrayList<String>) {
        // "New Folio" is always at index 0, so a server folio at mJsonFolioList index n appears at
        // dropdown index n + 1.
        folioList.add(0, "New Folio")
        try {
            val mSwitchFolioAdapter = ArrayAdapter<String>(this,  android.R.layout.simple_dropdown_item_1line,folioList)
            findViewById<AutoCompleteTextView>(R.id.spFolio).setAdapter(mSwitchFolioAdapter)
            findViewById<AutoCompleteTextView>(R.id.spFolio)
                .setOnItemClickListener { parent, _, position, _ ->

                    val selectedItem = parent.getItemAtPosition(position) as String

                    // The position is found by matching the text, so when folio numbers repeat,
                    // the first match is used.
                    for (i in folioList.indices) {
                        if (folioList[i] == selectedItem) {
                            setMPosFolio(i)
                            return@setOnItemClickListener
                        }
                    }
                }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }


}
