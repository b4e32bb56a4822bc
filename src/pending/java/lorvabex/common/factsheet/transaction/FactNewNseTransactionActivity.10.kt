package lorvabex.common.factsheet.transaction

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.textfield.TextInputEditText
import com.iw.manishaggarwal.R
import com.wang.avi.AVLoadingIndicatorView
import lorvabex.activity.AppApplication
import lorvabex.activity.PaymentActivity
import lorvabex.client.adapter.RecycleBankAdapter
import lorvabex.client.adapter.RecycleMandateAdapter
import lorvabex.common.orderstatus.OrderStatusActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.edittext.MaskedEditText
import java.text.SimpleDateFormat
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

class FactNewNseTransactionActivity : AppCompatActivity() {
    lateinit var mSession: AppSession
   private var mBankAdapter: RecycleBankAdapter? = null
   private var mMandateAdapter: RecycleMandateAdapter? = null
    private var slideDownAnimation: Animation? = null
    private var mPaymentOption = ""
    private var mPaymentMode = ""
    private var mSchemeId = ""
    private var mSchemeName = ""
    private var mSeletedDate: String = ""
    private var mSeletedEndDate: String = ""
    private var mPurchaseType: String = "NRP"
    private var mSchemeType: String = ""
    private var mPosFolio: Int = -1
    private var mStartDate: String = ""
    private var mEndDate: String = ""
    private var mStartMonth: String = ""
    private var mEndMoth: String = ""
    private var mEndYear: String = ""
    private var mFrequency: String = ""
    private var mInvestorName: String = ""
    private var mJsonFolioList: List<JSONObject>? = null
    private lateinit var mJSONObjectNseProfile: JSONObject
    private var mRequestCount = 0

    companion object {
        private const val PAGE_REQUEST_PAYMENT = 500
    }

    // NSE Purchase Api
    private fun callPurchaseNseApi() {
        // Hide the soft keyboard first so it does not cover the loader and the result screen that
        // follow.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isAcceptingText) {
            imm.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
        }
        // The Buy label is cleared and the loader shown while the order is in flight. Both the
        // success and error listeners restore the label, the loader and the payment-mode row.
        val name = findViewById<TextView>(R.id.tvBuy)
        name.text = ""
        findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToShow()
        val amt = findViewById<TextView>(R.id.tvPaymentMode)
        amt.visibility = View.GONE
        val url = "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.PLACE_NSE_ORDER
        val mHashMapRequest = JSONObject()
        // Any exception while building the body is swallowed, and the request is still posted. It
        // carries only the fields put before the failure, for example without paymentDetails if a
        // transfer or cheque date fails to parse.
        try {
            val mJobjectForLoader = JSONObject()
            mJobjectForLoader.put("componentName", "investOnline")
            val mJsonObject = JSONObject()
            var mUid: String? = ""
            var mLevelId: String? = ""
            var iinNo = ""
            // "customerid" takes precedence over "iinNo" when the profile has both. The value
            // found is sent as the IIN at the top level and inside the item.
            if(mJSONObjectNseProfile.has("customerid")){
                iinNo = mJSONObjectNseProfile.optString("customerid")
            }else{
                iinNo = mJSONObjectNseProfile.optString("iinNo")
            }
            // A broker acts for the client held in AppApplication, so that client's uid and
            // levelNo are sent. Anyone else sends their own session values.
            if (mSession.hasLoging&&mSession.loginType.equals("broker", false)) {
                val mJsonObject = AppApplication.mJsonObjectClient
                mUid = mJsonObject.optString("uid")
                mLevelId = mJsonObject.optString("levelNo")
            }else {
                mUid = mSession.uid
                mLevelId = mSession.levelNo
            }
            mJsonObject.put("uid", mUid)
            mJsonObject.put("levelNo", mLevelId)
            mHashMapRequest.put("componentForLoader", mJobjectForLoader)
            mHashMapRequest.put("selectedUser", mJsonObject)
            mHashMapRequest.put("investorUid", mUid)
            mHashMapRequest.put("uid", mUid)
            mHashMapRequest.put("type", "purchase")
            mHashMapRequest.put("paymentAdded", "true")
            val enterAmount = findViewById<TextInputEditText>(R.id.amount)
            mHashMapRequest.put("amount",  enterAmount.text.toString())
            mHashMapRequest.put("subType", mPurchaseType)
            mHashMapRequest.put("iinNo", iinNo)
            // Translates the UI mode names into the API's paymentMode values. An unmatched mode
            // leaves paymentMode out of the top level.
            if (mPaymentMode.equals("netBanking", true))
                mHashMapRequest.put("paymentMode", "online")
            else if (mPaymentMode.equals("Mandate", true))
                mHashMapRequest.put("paymentMode", "debitMandate")
            else if (mPaymentMode.equals("RTGS", true))
                mHashMapRequest.put("paymentMode", "rtgs/neft")
            else if (mPaymentMode.equals("cheque", true)) {
                mHashMapRequest.put("paymentMode", "cheque")
            }

            val mFolioObjectNew = JSONObject()
            mFolioObjectNew.put("schemeName", mSchemeName)
            mFolioObjectNew.put("schid", mSchemeId)
            // Position 0 of the folio choice is reserved for "new folio", so real folios start at
            // position 1.
            if (mPosFolio == 0) {
                mFolioObjectNew.put("folioNo", "new")
                mFolioObjectNew.put("folioid", "new")
            } else {
                if (mJsonFolioList!!.size > 0) {
                    // Shifted by one because of the reserved "new" slot. For example, mPosFolio 2
                    // reads mJsonFolioList[1]. folioid stays "new" even for an existing folio
                    // number.
                    val mFolioObject = mJsonFolioList!![mPosFolio - 1]
                    mFolioObjectNew.put("folioNo", mFolioObject.optString("folioNo"))
                    mFolioObjectNew.put("folioid", "new")
                }
            }

            mFolioObjectNew.put("IIN", iinNo)
            mFolioObjectNew.put("investmentType", mSchemeType)

            // For SIP the entered amount is sent both as installmentAmount and as amount.
            if (mPurchaseType.equals("SIP", true)) {
                mFolioObjectNew.put("installmentAmount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())
                mFolioObjectNew.put("frequency", mFrequency.toLowerCase())
                mFolioObjectNew.put("amount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())

                mFolioObjectNew.put("startDate",UtilityKotlin.covertDateString(mSeletedDate))
                val until_cancel = findViewById<CheckBox>(R.id.until_cancel)
                mFolioObjectNew.put("untilCancelled", if (until_cancel.isChecked) "Y" else "N")
                // The same until_cancel checkbox is read again, so this matches the untilCancelled
                // flag above.
                val until_cancels = findViewById<CheckBox>(R.id.until_cancel)
                if (until_cancels.isChecked)
                    // Until-cancelled SIPs get a far end date of year 2099 with the start month
                    // and day. For example, start month 05 and day 10 give "2099-05-10" before
                    // conversion.
                    mFolioObjectNew.put("endDate", UtilityKotlin.covertDateString("2099-$mStartMonth-$mStartDate"))
                else {
                    // Built as year-month-day from the separately chosen parts, then converted
                    // like the start date.
                    mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"
                    mFolioObjectNew.put("endDate", UtilityKotlin.covertDateString(mSeletedEndDate))
                }
            } else {
                mFolioObjectNew.put("amount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())
                // For non-SIP orders, schemes of type "G" are sent without a frequency; every
                // other type gets one.
                if(!mSchemeType.equals("G",true))
                mFolioObjectNew.put("frequency", mFrequency.toLowerCase())
            }

            mHashMapRequest.put("item", mFolioObjectNew)
            val mJsonObjectPayDetail = JSONObject()
            mJsonObjectPayDetail.put("amount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())
            mJsonObjectPayDetail.put("investorName", mInvestorName)
            mHashMapRequest.put("iinNo", iinNo)
            // Only the first selected bank is used
            for (i in 0 until mBankAdapter?.mHashSelection!!.size) {
                if (mBankAdapter?.mHashSelection!![i]!!) {
                    val bankObject = mBankAdapter?.mDataList!![i]
                    // The mandate list is read at the same index as the selected bank, so the two
                    // lists are expected to be in the same order.
                    val mJsonObject1 = mMandateAdapter?.mDataList?.get(i)
                    mJsonObjectPayDetail.put("iinMandateId", mJsonObject1?.optString("iinMandateId"))
                    if (mPaymentMode.equals("netBanking", true)) {
                        mJsonObjectPayDetail.put("paymentMode", "online")
                        mJsonObjectPayDetail.put("bankName", bankObject.optString("bankName"))
                        mJsonObjectPayDetail.put("accNo", bankObject.optString("accNo"))
                        mJsonObjectPayDetail.put("ifsc", bankObject.optString("ifsc"))
                        mJsonObjectPayDetail.put("bankBranch", bankObject.optString("bankBranch"))
                        mJsonObjectPayDetail.put("bankCode", bankObject.optString("bankCode"))

                        // immediatePayment is true only for "pay_now"; any other option counts as
                        // later.
                        if (mPaymentOption.equals("pay_now", true))
                            mJsonObjectPayDetail.put("immediatePayment", true)
                        else
                            mJsonObjectPayDetail.put("immediatePayment", false)
                        if (mPurchaseType.equals("sip", true)) {
                            setMandateData(mJsonObjectPayDetail)
                        }
                    } else if (mPaymentMode.equals("Mandate", true)) {
                        mJsonObjectPayDetail.put("paymentMode", "debitMandate")
                        mJsonObjectPayDetail.put("bankName", bankObject.optString("bankName"))
                        mJsonObjectPayDetail.put("accNo", bankObject.optString("accNo"))
                        mJsonObjectPayDetail.put("ifsc", bankObject.optString("ifsc"))
                        // Mandate, RTGS and cheque read the branch from "branchName", while net
                        // banking reads "bankBranch".
                        mJsonObjectPayDetail.put("bankBranch", bankObject.optString("branchName"))
                        setMandateData(mJsonObjectPayDetail)
                    } else if (mPaymentMode.equals("RTGS", true)) {
                        mJsonObjectPayDetail.put("paymentMode", "rtgs/neft")
                        mJsonObjectPayDetail.put("bankName", bankObject.optString("bankName"))
                        mJsonObjectPayDetail.put("accNo", bankObject.optString("accNo"))
                        mJsonObjectPayDetail.put("ifsc", bankObject.optString("ifsc"))
                        mJsonObjectPayDetail.put("bankBranch", bankObject.optString("branchName"))
                        mJsonObjectPayDetail.put("bankCode", bankObject.optString("bankCode"))
                        if (mPurchaseType.equals("sip", true)) {
                            setMandateData(mJsonObjectPayDetail)
                        }
                        // Only "pay_later" marks the order unpaid. Any other option sends the UTR
                        // and the transfer date.
                        if (mPaymentOption.equals("pay_later", true))
                            mJsonObjectPayDetail.put("isAlreadyPaid", false)
                        else {
                            mJsonObjectPayDetail.put("isAlreadyPaid", true)
                            val etTransferNo = findViewById<EditText>(R.id.etTransferNo)
                            mJsonObjectPayDetail.put("UTR", etTransferNo.text.toString())
                            val transferDate = findViewById<MaskedEditText>(R.id.dateofBirth)
                            // The masked field holds dd-MM-yyyy, and the API expects yyyy-MM-dd.
                            // An unparsable value throws, and the outer catch swallows it.
                            val oldFormat = SimpleDateFormat("dd-MM-yyyy")
                            val newFormat = SimpleDateFormat("yyyy-MM-dd")
                            var s = transferDate.text.toString()
                            val parse = oldFormat.parse(s)
                            s = newFormat.format(parse)
                            mJsonObjectPayDetail.put("transferDate", s)
                        }
                    } else if (mPaymentMode.equals("cheque", true)) {
                        mJsonObjectPayDetail.put("paymentMode", "cheque")
                        mJsonObjectPayDetail.put("bankName", bankObject.optString("bankName"))
                        mJsonObjectPayDetail.put("accNo", bankObject.optString("accNo"))
                        mJsonObjectPayDetail.put("ifsc", bankObject.optString("ifsc"))
                        mJsonObjectPayDetail.put("bankBranch", bankObject.optString("branchName"))
                        mJsonObjectPayDetail.put("bankCode", bankObject.optString("bankCode"))
                        if (mPurchaseType.equals("sip", true)) {
                            setMandateData(mJsonObjectPayDetail)
                        }
                        val cheque_no = findViewById<EditText>(R.id.etChequeNumber)
                        mJsonObjectPayDetail.put("chequeNo", cheque_no.text.toString())
                        val transferDate = findViewById<MaskedEditText>(R.id.etChequeDate)
                        // Same dd-MM-yyyy to yyyy-MM-dd conversion as the transfer date, applied
                        // to the cheque date.
                        val oldFormat = SimpleDateFormat("dd-MM-yyyy")
                        val newFormat = SimpleDateFormat("yyyy-MM-dd")
                        var s = transferDate.text.toString()
                        val parse = oldFormat.parse(s)
                        s = newFormat.format(parse)
                        mJsonObjectPayDetail.put("chequeDate", s)
                    }
                    break
                }
            }
            mHashMapRequest.put("paymentDetails", mJsonObjectPayDetail)
        } catch (e: Exception) {
        }

        val jsonObjectRequest = object : JsonObjectRequest(Request.Method.POST, url, mHashMapRequest, Response.Listener { jsonObject ->
            mRequestCount = 0
            findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
            val name = findViewById<TextView>(R.id.tvBuy)
            name.text = getString(R.string.Buy)
            findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
            val amt = findViewById<TextView>(R.id.tvPaymentMode)
            amt.visibility = View.VISIBLE
            try {
                val myApplication = application as AppApplication
                // Status 0 means the server accepted the call. A result whose own status is
                // "failed" still opens the order status screen with that result.
                if (jsonObject.optInt("status") == 0) {
                    val result = jsonObject.optJSONObject("result")
                    insertApiData(url,
                            "GET REQUEST URL",
                            jsonObject.optJSONObject("result").toString(),
                            TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                            Config.PLACE_NSE_ORDER)
                    if (!result.optString("status").equals("failed", true)) {
                        // Only net banking paid now expects a payment redirect. Every other
                        // accepted order goes straight to the order status screen.
                        if (mPaymentMode.equals("netBanking", true) && mPaymentOption.equals("pay_now", true)) {
                            // The link arrives as an anchor tag. Removing "<a href='" and "</a>"
                            // and splitting on the quote leaves the URL at index 0. For example,
                            // "<a href='X'>Pay</a>" becomes "X'>Pay", which splits to "X".
                            val paypment_option_array = jsonObject.optJSONObject("result").optJSONObject("data").optJSONArray("redirectionLinks")
                            if (paypment_option_array.length() > 0) {
                                var temp: String = paypment_option_array.getString(0)
                                temp = temp.replace("<a href='", "").replace("</a>", "")
                                val navigateTo: Array<String> = temp.split("'".toRegex()).toTypedArray()
                                val intent = Intent(this@FactNewNseTransactionActivity, PaymentActivity::class.java)
                                intent.putExtra("raw_data", navigateTo[0])
                                intent.putExtra("type", "pay_now")
                                startActivityForResult(intent, PAGE_REQUEST_PAYMENT)
                            } else {
                                val bundle = Bundle()
                                bundle.putString("resultObject",result.toString())
                                val intent = Intent(this@FactNewNseTransactionActivity, OrderStatusActivity::class.java)
                                intent.putExtras(bundle)
                                startActivity(intent)
                            }
                        } else {
                            val bundle = Bundle()
                            bundle.putString("resultObject",result.toString())
                            val intent = Intent(this@FactNewNseTransactionActivity, OrderStatusActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)

                        }
                    } else {
                        val bundle = Bundle()
                        bundle.putString("resultObject",result.toString())
                        val intent = Intent(this@FactNewNseTransactionActivity, OrderStatusActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }

                } else if (jsonObject.optInt("status") == -1) {
                    findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
                    val name = findViewById<TextView>(R.id.tvBuy)
                    name.text = getString(R.string.Buy)
                    findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
                    val amt = findViewById<TextView>(R.id.tvPaymentMode)
                    amt.visibility = View.VISIBLE
                    myApplication.showCommonDailog(this@FactNewNseTransactionActivity, "Failed", jsonObject.optString("message"), "message")
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
            val name = findViewById<TextView>(R.id.tvBuy)
            name.text = getString(R.string.Buy)
            findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
            val amt = findViewById<TextView>(R.id.tvPaymentMode)
            amt.visibility = View.VISIBLE
            // When the server sent a body, it is parsed as JSON and its "error" field is toasted.
            // A body that is not JSON is only logged.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val jsonError = String(error.networkResponse.data)
                val _error = VolleyError(jsonError)
                try {
                    val serverResoponse = JSONObject(_error.message)

                    Toast.makeText(this@FactNewNseTransactionActivity, serverResoponse.optString(
                                    "error"),
                            Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(this@FactNewNseTransactionActivity,resources.getString(R.string.no_internet),Toast.LENGTH_LONG).show()
            }
        }) {}
        // Timeout is 50000 ms per attempt. retry() never throws, so Volley keeps re-sending after
        // each timeout or auth failure instead of giving up.
        jsonObjectRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 shows the session-expired dialog; the dialog type "sessionExpired" selects
                // that behaviour.
                if (error.networkResponse.statusCode == 401) {
                    val myApplication = application as AppApplication
                    myApplication.showCommonDailog(this@FactNewNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        })

        // A new request queue is created for each order placed.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Title-cases every run of letters and keeps other characters as they are. For example, "jOHN
     * o'neil" becomes "John O'Neil".
     */
    fun setUsername(name: String): String {
        val sb = StringBuffer()
        val matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(name)
        while (matcher.find()) {
            matcher.appendReplacement(sb, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase())
        }
        return matcher.appendTail(sb).toString()
    }

}
