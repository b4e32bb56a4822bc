package lorvabex.common.topscheme.transaction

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
import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

class TopSchemeNewNseTransaction : AppCompatActivity() {

    var mSession: AppSession? = null
    private var mRequestCount: Int = 0
    private var mPaymentOption: String? = ""
    private var mPaymentMode: String? = ""
    private var mSeletedDate = ""
    private var mSeletedEndDate: String? = ""
    private var mPurchaseType = "NRP"
    private var mJsonFolioList: List<JSONObject>? = null
    private var mFrequency: String? = ""
    private var mInvestorName = ""
    private var mSchemeType = ""
    private var mSchemeId = ""
    private var mSchemeName = ""
    private var mPosFolio = -1
    private lateinit var mJSONObjectNseProfile: JSONObject
    private var mBankAdapter: RecycleBankAdapter? = null
    private var mMandateAdapter: RecycleMandateAdapter? = null
    private var slideDownAnimation: Animation? = null
    private var mStartDate: String? = ""
    private var mEndDate: String? = ""
    private var mStartMonth: String? = ""
    private var mEndMoth: String? = ""
    private var mEndYear: String? = ""

    // Builds the NSE purchase order from the screen state and posts it.
	private fun callPurchaseNseApi() {
        // Hide the keyboard first so it does not cover the progress indicator or the order status
        // screen that follows.
        val mInputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (mInputMethodManager.isAcceptingText) {
            mInputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
        var mJsonFolio: JSONObject? = null
        val tvBuy = findViewById<TextView>(R.id.tvBuy)
        // The Buy label is blanked while the spinner shows, and the payment mode row is hidden.
        // Both response listeners restore them.
        tvBuy.text = ""
        val progressbar = findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase)
        progressbar.smoothToShow()
        val tvPaymentMode = findViewById<TextView>(R.id.tvPaymentMode)
        tvPaymentMode.visibility = View.GONE
        // The order endpoint is built per broker from the session's domain and hosting path, so a
        // login that has not finished gives a wrong URL.
        val url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.PLACE_NSE_ORDER
        val mMainRequestBaccCall = JSONObject()
        try {
            val mJSONObjectComponrent = JSONObject()
            mJSONObjectComponrent.put("componentName", "investOnline")
            val componentFinancialPlan = JSONObject()
            // When the NSE profile carries "customerid", it is sent as the IIN in preference to
            // "iinNo".
            val iinNo = if (mJSONObjectNseProfile.has("customerid")) {
                mJSONObjectNseProfile.optString("customerid")
            } else {
                mJSONObjectNseProfile.optString("iinNo")
            }
            val uid: String?
            val lavel: String?
            if (mSession!!.hasLoging!! && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                lavel = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                lavel = mSession!!.levelNo
            }
            componentFinancialPlan.put("uid", uid)
            componentFinancialPlan.put("levelNo", lavel)
            mMainRequestBaccCall.put("componentForLoader", mJSONObjectComponrent)
            mMainRequestBaccCall.put("selectedUser", componentFinancialPlan)
            mMainRequestBaccCall.put("investorUid", uid)
            mMainRequestBaccCall.put("uid", uid)
            mMainRequestBaccCall.put("type", "purchase")
            mMainRequestBaccCall.put("paymentAdded", "true")
            val etPurchaseAmount = findViewById<TextInputEditText>(R.id.amount)
            mMainRequestBaccCall.put("amount", etPurchaseAmount.text.toString())
            mMainRequestBaccCall.put("subType", mPurchaseType)
            mMainRequestBaccCall.put("iinNo", iinNo)
            // Screen payment modes are renamed to the API's names. A mode that matches none of
            // them leaves "paymentMode" out of the top level entirely.
            if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
                mMainRequestBaccCall.put("paymentMode", "online")
            } else if (mPaymentMode.equals("Mandate", ignoreCase = true)) {
                mMainRequestBaccCall.put("paymentMode", "debitMandate")
            } else if (mPaymentMode.equals("RTGS", ignoreCase = true)) {
                mMainRequestBaccCall.put("paymentMode", "rtgs/neft")
            } else if (mPaymentMode.equals("cheque", ignoreCase = true)) {
                mMainRequestBaccCall.put("paymentMode", "cheque")
            }
            val item = JSONObject()
            item.put("schemeName", mSchemeName)
            item.put("schid", mSchemeId)
            // Folio position 0 is the "new folio" entry. Even for an existing folio, "folioid" is
            // still sent as "new" and only "folioNo" changes.
            if (mPosFolio == 0) {
                item.put("folioNo", "new")
                item.put("folioid", "new")
            } else {
                if (mJsonFolioList!!.isNotEmpty()) {
                    // The folio list is offset by one because of the "new" entry. For example,
                    // mPosFolio 2 picks mJsonFolioList[1].
                    mJsonFolio = mJsonFolioList!![mPosFolio - 1]
                    item.put("folioNo", mJsonFolio.optString("folioNo"))
                    item.put("folioid", "new")
                }
            }
            item.put("IIN", iinNo)
            item.put("investmentType", mSchemeType)
            // For SIP, "installmentAmount" and "amount" carry the same trimmed value from the one
            // amount field.
            if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                val etPurchaseAmount = findViewById<TextInputEditText>(R.id.amount)
                item.put("installmentAmount", etPurchaseAmount.text.toString().trim { it <= ' ' }
                )
                item.put("frequency", mFrequency!!.toLowerCase())
                val etPurchaseAmount1 = findViewById<TextInputEditText>(R.id.amount)
                item.put("amount", etPurchaseAmount1.text.toString().trim { it <= ' ' })
                item.put("startDate", UtilityKotlin.covertDateString(mSeletedDate))
                val untilCancel = findViewById<CheckBox>(R.id.until_cancel)
                item.put("untilCancelled", if (untilCancel.isChecked) "Y" else "N")
                val untilCancel2 = findViewById<CheckBox>(R.id.until_cancel)
                if (untilCancel2.isChecked) {
                    // An open-ended SIP uses year 2099 with the start month and day. A start of
                    // month "05", day "10" gives "2099-05-10" before conversion.
                    item.put("endDate", UtilityKotlin.covertDateString("2099-${mStartMonth!!}-$mStartDate"))
                } else {
                    // A fixed end date is put together as year-month-day from the separately
                    // chosen parts, then converted the same way as the start date.
                    mSeletedEndDate = "$mEndYear-${mEndMoth!!}-$mEndDate"
                    item.put("endDate", UtilityKotlin.covertDateString(mSeletedEndDate!!))
                }
            } else {
                val etPurchaseAmount = findViewById<TextInputEditText>(R.id.amount)
                item.put("amount", etPurchaseAmount.text.toString().trim { it <= ' ' })
                // For a lump-sum order, frequency is sent only when the scheme type is not "G".
                if (!mSchemeType.equals("G", ignoreCase = true)) {
                    item.put("frequency", mFrequency!!.toLowerCase())
                }
            }
            mMainRequestBaccCall.put("item", item)
            val mJsonpaymentDetails = JSONObject()
            val etPurchaseAmount1 = findViewById<TextInputEditText>(R.id.amount)
            mJsonpaymentDetails.put("amount", etPurchaseAmount1.text.toString().trim { it <= ' ' })
            mJsonpaymentDetails.put("investorName", mInvestorName)
            mMainRequestBaccCall.put("iinNo", iinNo)
            // Only the first selected bank row is used, because the loop breaks after it. Later
            // selections are ignored.
            for (pos in 0 until mBankAdapter?.mHashSelection!!.size) {
                if (mBankAdapter?.mHashSelection!![pos]!!) {
                    val finterObject = mBankAdapter?.mDataList!!
                    val mJsonObjectFilter = finterObject[pos]
                    // The mandate is read at the same index as the bank row. If that mandate is
                    // absent, optString gives null, and org.json drops a key put with a null
                    // value, so "iinMandateId" is then left out.
                    val mJSONobj = mMandateAdapter?.mDataList?.get(pos)
                    mJsonpaymentDetails.put("iinMandateId", mJSONobj?.optString("iinMandateId"))
                    if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
                        mJsonpaymentDetails.put("paymentMode", "online")
                        mJsonpaymentDetails.put("bankName", mJsonObjectFilter.optString("bankName"))
                        mJsonpaymentDetails.put("accNo", mJsonObjectFilter.optString("accNo"))
                        mJsonpaymentDetails.put("ifsc", mJsonObjectFilter.optString("ifsc"))
                        mJsonpaymentDetails.put("bankBranch", mJsonObjectFilter.optString("bankBranch"))
                        mJsonpaymentDetails.put("bankCode", mJsonObjectFilter.optString("bankCode"))
                        // Only "pay_now" asks for immediate payment. Any other option, including
                        // an empty one, sends false.
                        if (mPaymentOption.equals("pay_now", ignoreCase = true)) {
                            mJsonpaymentDetails.put("immediatePayment", true)
                        } else {
                            mJsonpaymentDetails.put("immediatePayment", false)
                        }
                        if (mPurchaseType.equals("sip", ignoreCase = true)) {
                            setMandateData(mJsonpaymentDetails)
                        }
                    } else if (mPaymentMode.equals("Mandate", ignoreCase = true)) {
                        mJsonpaymentDetails.put("paymentMode", "debitMandate")
                        mJsonpaymentDetails.put("bankName", mJsonObjectFilter.optString("bankName"))
                        mJsonpaymentDetails.put("accNo", mJsonObjectFilter.optString("accNo"))
                        mJsonpaymentDetails.put("ifsc", mJsonObjectFilter.optString("ifsc"))
                        mJsonpaymentDetails.put("bankBranch", mJsonObjectFilter.optString("branchName"))
                        setMandateData(mJsonpaymentDetails)
                    } else if (mPaymentMode.equals("RTGS", ignoreCase = true)) {
                        mJsonpaymentDetails.put("paymentMode", "rtgs/neft")
                        mJsonpaymentDetails.put("bankName", mJsonObjectFilter.optString("bankName"))
                        mJsonpaymentDetails.put("accNo", mJsonObjectFilter.optString("accNo"))
                        mJsonpaymentDetails.put("ifsc", mJsonObjectFilter.optString("ifsc"))
                        mJsonpaymentDetails.put("bankBranch", mJsonObjectFilter.optString("branchName"))
                        mJsonpaymentDetails.put("bankCode", mJsonObjectFilter.optString("bankCode"))
                        if (mPurchaseType.equals("sip", ignoreCase = true)) {
                            setMandateData(mJsonpaymentDetails)
                        }
                        // Any option other than "pay_later" is treated as already paid, so the UTR
                        // and transfer date fields must then be filled.
                        if (mPaymentOption.equals("pay_later", ignoreCase = true)) {
                            mJsonpaymentDetails.put("isAlreadyPaid", false)
                        } else {
                            mJsonpaymentDetails.put("isAlreadyPaid", true)
                            mJsonpaymentDetails.put("UTR", findViewById<EditText>(R.id.etTransferNo).text.toString())
                            val mDate =  findViewById<MaskedEditText>(R.id.dateofBirth).text.toString()
                            // The masked field holds dd-MM-yyyy and the API expects yyyy-MM-dd. A
                            // text that does not parse throws here and ends the body building.
                            val inputFormat = SimpleDateFormat("dd-MM-yyyy")
                            val outputFormat = SimpleDateFormat("yyyy-MM-dd")
                            val date = inputFormat.parse(mDate)
                            val outputDate = outputFormat.format(date)
                            mJsonpaymentDetails.put("transferDate", outputDate)
                        }
                    } else if (mPaymentMode.equals("cheque", ignoreCase = true)) {
                        mJsonpaymentDetails.put("paymentMode", "cheque")
                        mJsonpaymentDetails.put("bankName", mJsonObjectFilter.optString("bankName"))
                        mJsonpaymentDetails.put("accNo", mJsonObjectFilter.optString("accNo"))
                        mJsonpaymentDetails.put("ifsc", mJsonObjectFilter.optString("ifsc"))
                        mJsonpaymentDetails.put("bankBranch", mJsonObjectFilter.optString("branchName"))
                        mJsonpaymentDetails.put("bankCode", mJsonObjectFilter.optString("bankCode"))
                        if (mPurchaseType.equals("sip", ignoreCase = true)) {
                            setMandateData(mJsonpaymentDetails)
                        }
                        mJsonpaymentDetails.put("chequeNo", findViewById<EditText>(R.id.etChequeNumber).text.toString())
                        // The cheque date is converted with the same dd-MM-yyyy to yyyy-MM-dd rule
                        // as the RTGS transfer date.
                        val mDate =  findViewById<MaskedEditText>(R.id.etChequeDate).text.toString()
                        val inputFormat = SimpleDateFormat("dd-MM-yyyy")
                        val outputFormat = SimpleDateFormat("yyyy-MM-dd")
                        val date = inputFormat.parse(mDate)
                        val outputDate = outputFormat.format(date)
                        mJsonpaymentDetails.put("chequeDate", outputDate)
                    }
                    break
                }
            }
            mMainRequestBaccCall.put("paymentDetails", mJsonpaymentDetails)
        } catch (e: Exception) {
        }
        // The order is posted even if building the body threw. The outer catch swallows the
        // exception, so the body holds only the fields set before the failure.
        val mPlaceOrderRequest: JsonObjectRequest = object : JsonObjectRequest(Request.Method.POST, url,
            mMainRequestBaccCall,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {

                    // Every reply resets the retry counter and brings back the Buy label, spinner
                    // and payment row, whatever the outcome.
                    mRequestCount = 0;
                    findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation);
                    var tvBuy =  findViewById<TextView>(R.id.tvBuy);
                    tvBuy.setText(getString(R.string.Buy));
                    var progressbar =  findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase);
                    progressbar.smoothToHide();
                    var tvPaymentMode =  findViewById<TextView>(R.id.tvPaymentMode);
                    tvPaymentMode.setVisibility(View.VISIBLE);

                    try {
                        val mAppApplication = application as AppApplication
                        // A top-level status of 0 only means the call went through. The result's
                        // own "status" decides whether the order failed.
                        if (response.optInt("status") == 0) {
                            var mJsonObjectResult: JSONObject? = null
                            mJsonObjectResult= response.optJSONObject("result")
                            // The raw result is logged under the order endpoint's name before the
                            // outcome is acted on.
                            if (url != null) {
                                insertApiData(url, "GET REQUEST URL", mJsonObjectResult!!.toString(),
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.PLACE_NSE_ORDER)
                            }
                            if (mJsonObjectResult!!.optString("status").equals("failed", ignoreCase = true)) {
                                val bundle = Bundle()
                                bundle.putString("resultObject", mJsonObjectResult.toString())
                                val intent = Intent(this@TopSchemeNewNseTransaction, OrderStatusActivity::class.java)
                                intent.putExtras(bundle)
                                startActivity(intent)
                            } else {
                                if (mPaymentMode.equals("netBanking",ignoreCase = true) && mPaymentOption.equals("pay_now", ignoreCase = true)) {
                                    // Net banking with pay-now gets a payment link wrapped as an
                                    // HTML anchor. Stripping the tags and cutting at the first
                                    // quote leaves the address. "<a href='X'>Pay</a>" becomes
                                    // "X'>Pay", and the split yields "X".
                                    val mJSONArray = response.optJSONObject("result").optJSONObject("data").optJSONArray("redirectionLinks")
                                    if (mJSONArray.length() > 0) {
                                        var mUrl = mJSONArray.getString(0)
                                        mUrl = mUrl.replace("<a href='", "").replace("</a>", "")
                                        val splitedUrl = mUrl.split("'")
                                        val intent = Intent(this@TopSchemeNewNseTransaction, PaymentActivity::class.java)
                                        intent.putExtra("raw_data", splitedUrl[0])
                                        intent.putExtra("type", "pay_now")
                                        // Request code 500 marks the return from the payment page
                                        // in the activity result.
                                        startActivityForResult(intent, 500)
                                    } else {
                                        val bundle = Bundle()
                                        bundle.putString("resultObject", mJsonObjectResult.toString())
                                        val intent = Intent(this@TopSchemeNewNseTransaction, OrderStatusActivity::class.java)
                                        intent.putExtras(bundle)
                                        startActivity(intent)
                                    }
                                } else {
                                    val bundle = Bundle()
                                    bundle.putString("resultObject", mJsonObjectResult.toString())
                                    val intent = Intent(this@TopSchemeNewNseTransaction, OrderStatusActivity::class.java)
                                    intent.putExtras(bundle)
                                    startActivity(intent)
                                }
                            }
                        } else if (response.optInt("status") == -1) {
                            findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation);
                            var tvBuy =  findViewById<TextView>(R.id.tvBuy);
                            tvBuy.setText(getString(R.string.Buy));
                            var progressbar =  findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase);
                            progressbar.smoothToHide();
                            var tvPaymentMode =  findViewById<TextView>(R.id.tvPaymentMode);
                            tvPaymentMode.setVisibility(View.VISIBLE);

                            mAppApplication.showCommonDailog(this@TopSchemeNewNseTransaction,
                                "Failed",
                                response.optString("message"),
                                "message")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {

                    findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation);
                    var tvBuy =  findViewById<TextView>(R.id.tvBuy);
                    tvBuy.setText(getString(R.string.Buy));
                    var progressbar =  findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase);
                    progressbar.smoothToHide();
                    var tvPaymentMode =  findViewById<TextView>(R.id.tvPaymentMode);
                    tvPaymentMode.setVisibility(View.VISIBLE);

                    // An error body is expected to be JSON with an "error" field, which is shown
                    // as a toast. A body that is not JSON is only logged.
                    val data = error.networkResponse?.data
                    if(data != null) {
                        val responseBody = data.toString(charset("utf8"))
                        val errorString = VolleyError(responseBody)
                        // For Response
                        var jsonObject: JSONObject? = null
                        try {
                            jsonObject = JSONObject(errorString.message)
                            Toast.makeText(this@TopSchemeNewNseTransaction,jsonObject!!.optString("error"), Toast.LENGTH_LONG).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }else{
                        // With no body, only a lost connection gets a message. Other errors change
                        // nothing but the restored buttons.
                        if (error is NoConnectionError) {
                            Toast.makeText(this@TopSchemeNewNseTransaction,resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }) {
            // The body is sent as JSON. No auth header is added here.
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/json"
                return params
            }
        }

        // The timeout is 50000 ms, and the retry count reported to Volley is also 50000. retry()
        // returns without throwing, which Volley takes as leave to try again.
        mPlaceOrderRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 opens the session-expired dialog, which asks the user to log in again.
                if (error.networkResponse.statusCode == 401) {
                    val mAppApplication = application as AppApplication
                    mAppApplication.showCommonDailog(this@TopSchemeNewNseTransaction,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired")
                }
            }
        }
        // A new request queue is created on every order call rather than shared.
        val mVoleyRequestQueue = Volley.newRequestQueue(this)
        mVoleyRequestQueue.add(mPlaceOrderRequest)
    }

    // Capitalises the first letter of every word and lowercases the rest.
	fun setUsername(name: String): String {
        val buffer: StringBuffer = StringBuffer()
        // Each match is a run of letters. Digits, spaces and punctuation between runs are copied
        // unchanged, so "rAM o'NEIL" becomes "Ram O'Neil".
        val capsMatcher: Matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(name)
        while (capsMatcher.find()) {
            capsMatcher.appendReplacement(buffer, capsMatcher.group(1).toUpperCase() + capsMatcher.group(2).toLowerCase())
        }
        return capsMatcher.appendTail(buffer).toString()
    }
}
