package lorvabex.common.onboarding.transaction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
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

import org.json.JSONException
import org.json.JSONObject

class OnBoardNewNseTransactionActivity : AppCompatActivity() {

    private var mSeletedEndDate = ""
    private var mSeletedDate = ""
    private var mPaymentOption = ""
    private var mRequestCount: Int = 0
    private var mEndMoth = ""
    private var mEndYear = ""
    private var mJsonFolioList: List<JSONObject>? = null
    private var mSchemeName: String = ""
    private var mSchemeType: String = ""
    private var mPaymentMode: String = ""
    private var mPurchaseType = "NRP"
    private var mSchemeId = ""
    private var mStartDate = ""
    private var mStartMonth = ""
    private var mEndDate = ""
    private var mInvestorName: String = ""
    var mSession: AppSession? = null
    lateinit var mJSONObjectNseProfile: JSONObject
    private var mPosFolio = -1
    private var mBankAdapter: RecycleBankAdapter? = null
    private var mMandateAdapter: RecycleMandateAdapter? = null
    private var slideDownAnimation: Animation? = null
    private var mFrequency = ""

    // Builds a purchase order from the entered amount, payment choice and bank or mandate selection,
    // sends it to the order endpoint, and handles the success, failure and retry cases.
    private fun callPurchaseNseApi() {
        // Hides the keyboard only when it is showing, so the loader and the result screens are not
        // covered by it.
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputManager.isAcceptingText)
            inputManager.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
        // Blocks all touches while the order is in flight so the user cannot submit twice. Every
        // response path below clears this flag again; a new exit path must clear it too or the
        // screen stays frozen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        // Clears the button text while the loader spins in its place. The response and error
        // handlers restore the text to R.string.Buy.
        findViewById<TextView>(R.id.tvBuy).text = ""
        findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToShow()
        findViewById<TextView>(R.id.tvPaymentMode).visibility = View.GONE
        val url =
            "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.PLACE_NSE_ORDER
        val placeOrderRequest = JSONObject()
        try {
            val componentForLoader = JSONObject()
            componentForLoader.put("componentName", "investOnline")

            val selectedUser = JSONObject()
            // Profiles with a "customerid" key use that value as the IIN. Otherwise the "iinNo"
            // field is used. optString gives "" if neither key exists.
            val iinNo: String = if (mJSONObjectNseProfile.has("customerid")) {
                mJSONObjectNseProfile.optString("customerid")
            } else {
                mJSONObjectNseProfile.optString("iinNo")
            }
            val investorUid: String
            val levelNo: String

            // A logged-in broker places the order for the client held in
            // AppApplication.mJsonObjectClient. Any other session orders for its own uid and
            // levelNo.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker")
            {
                investorUid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            }
            else
            {
                investorUid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }

            selectedUser.put("uid", investorUid)
            selectedUser.put("levelNo", levelNo)

            placeOrderRequest.put("componentForLoader", componentForLoader)
            placeOrderRequest.put("selectedUser", selectedUser)
            // The same investor uid goes into "investorUid", "uid" and "selectedUser.uid".
            placeOrderRequest.put("investorUid", investorUid)
            placeOrderRequest.put("uid", investorUid)
            placeOrderRequest.put("type", "purchase")
            placeOrderRequest.put("paymentAdded", "true")
            val amount = findViewById<TextInputEditText>(R.id.amount)
            placeOrderRequest.put("amount", amount.text.toString())
            placeOrderRequest.put("subType", mPurchaseType)
            placeOrderRequest.put("iinNo", iinNo)

            // Maps the UI payment mode to the server's name. An unmatched mode leaves
            // "paymentMode" unset at the top level.
            when {
                mPaymentMode.equals("netBanking", ignoreCase = true) -> placeOrderRequest.put(
                    "paymentMode",
                    "online"
                )
                mPaymentMode.equals("Mandate", ignoreCase = true) -> placeOrderRequest.put(
                    "paymentMode",
                    "debitMandate"
                )
                mPaymentMode.equals("RTGS", ignoreCase = true) -> placeOrderRequest.put(
                    "paymentMode",
                    "rtgs/neft"
                )
                mPaymentMode.equals("cheque", ignoreCase = true) -> placeOrderRequest.put(
                    "paymentMode",
                    "cheque"
                )
            }

            val schemeDetail = JSONObject()
            schemeDetail.put("schemeName", mSchemeName)
            schemeDetail.put("schid", mSchemeId)
            // Folio position 0 means a new folio. Position n uses entry n-1 of mJsonFolioList. For
            // example, position 2 reads index 1. "folioid" is sent as "new" in both cases. If the
            // list is empty, no folio keys are added.
            if (mPosFolio == 0) {
                schemeDetail.put("folioNo", "new")
                schemeDetail.put("folioid", "new")
            } else {
                if (mJsonFolioList!!.isNotEmpty()) {
                    val jsonFolio = mJsonFolioList!![mPosFolio - 1]
                    schemeDetail.put("folioNo", jsonFolio.optString("folioNo"))
                    schemeDetail.put("folioid", "new")
                }
            }
            schemeDetail.put("IIN", iinNo)
            schemeDetail.put("investmentType", mSchemeType)


            // SIP orders send the amount twice, as "installmentAmount" and "amount", along with a
            // frequency and a start and end date. Lumpsum orders send only "amount".
            if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                schemeDetail.put("installmentAmount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())
                schemeDetail.put("frequency", mFrequency.toLowerCase())
                schemeDetail.put("amount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())
                schemeDetail.put("startDate", UtilityKotlin.covertDateString(mSeletedDate))
                // The "untilCancelled" flag and the choice of end date both come from the same
                // checkbox.
                schemeDetail.put("untilCancelled", if (findViewById<CheckBox>(R.id.until_cancel).isChecked) "Y" else "N")
                if (findViewById<CheckBox>(R.id.until_cancel).isChecked) {
                    // An until-cancelled SIP gets an end date in 2099 on the start month and day.
                    // For example, a start of month 03, day 05 gives the string "2099-03-05"
                    // before conversion.
                    schemeDetail.put("endDate", UtilityKotlin.covertDateString("2099-$mStartMonth-$mStartDate"))
                } else {
                    // The end date string is built as year-month-day from the separately chosen
                    // parts, in the same form as the 2099 case.
                    mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"
                    schemeDetail.put("endDate", UtilityKotlin.covertDateString(mSeletedEndDate))
                }
            } else {
                val amountForLumsum = findViewById<TextInputEditText>(R.id.amount).text.toString().trim()
                schemeDetail.put("amount", amountForLumsum)
                // Lumpsum orders send a frequency unless the scheme type is "G"
                // (case-insensitive).
                if (!mSchemeType.equals("G", ignoreCase = true))
                    schemeDetail.put("frequency", mFrequency.toLowerCase())
            }
            placeOrderRequest.put("item", schemeDetail)

            val paymentDetails = JSONObject()
            paymentDetails.put("amount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())
            paymentDetails.put("investorName", mInvestorName)

            // "iinNo" is written again with the same value as above, so it overwrites nothing new.
            placeOrderRequest.put("iinNo", iinNo)
            // Only the first selected bank is used for the payment details
            for (i in 0 until mBankAdapter?.mHashSelection!!.size) {
                if (mBankAdapter?.mHashSelection!![i]!!) {
                    val jsonBank = mBankAdapter?.mDataList!![i]
                    val jsonMandate: JSONObject? = mMandateAdapter?.mDataList?.get(i)
                    paymentDetails.put("iinMandateId", jsonMandate?.optString("iinMandateId"))

                    when {
                        mPaymentMode.equals("netBanking", ignoreCase = true) -> {
                            paymentDetails.put("paymentMode", "online")
                            // Net banking reads the branch from "bankBranch". The other modes read
                            // it from "branchName".
                            paymentDetails.put("bankName", jsonBank.optString("bankName"))
                            paymentDetails.put("accNo", jsonBank.optString("accNo"))
                            paymentDetails.put("ifsc", jsonBank.optString("ifsc"))
                            paymentDetails.put(
                                "bankBranch",
                                jsonBank.optString("bankBranch")
                            )
                            paymentDetails.put("bankCode", jsonBank.optString("bankCode"))

                            // Only "pay_now" (case-insensitive) requests immediate payment. Any
                            // other option sends false.
                            if (mPaymentOption.equals("pay_now", true))
                                paymentDetails.put("immediatePayment", true)
                            else
                                paymentDetails.put("immediatePayment", false)

                            // In the net banking, RTGS and cheque modes, mandate data is added
                            // only for SIPs. Mandate mode always adds it.
                            if (mPurchaseType.equals("sip", true)) {
                                setMandateData(paymentDetails)
                            }
                        }
                        mPaymentMode.equals("Mandate", ignoreCase = true) -> {
                            paymentDetails.put("paymentMode", "debitMandate")
                            paymentDetails.put("bankName", jsonBank.optString("bankName"))
                            paymentDetails.put("accNo", jsonBank.optString("accNo"))
                            paymentDetails.put("ifsc", jsonBank.optString("ifsc"))
                            paymentDetails.put("bankBranch", jsonBank.optString("branchName"))

                            setMandateData(paymentDetails)
                        }
                        mPaymentMode.equals("RTGS", ignoreCase = true) -> {
                            paymentDetails.put("paymentMode", "rtgs/neft")
                            paymentDetails.put("bankName", jsonBank.optString("bankName"))
                            paymentDetails.put("accNo", jsonBank.optString("accNo"))
                            paymentDetails.put("ifsc", jsonBank.optString("ifsc"))
                            paymentDetails.put("bankBranch", jsonBank.optString("branchName"))
                            paymentDetails.put("bankCode", jsonBank.optString("bankCode"))

                            if (mPurchaseType.equals("sip", true)) {
                                setMandateData(paymentDetails)
                            }

                            // Only "pay_later" marks the transfer as unpaid. Every other option
                            // expects a UTR and a transfer date to be entered.
                            if (mPaymentOption.equals("pay_later", true))
                                paymentDetails.put("isAlreadyPaid", false)
                            else {
                                paymentDetails.put("isAlreadyPaid", true)
                                paymentDetails.put("UTR", findViewById<EditText>(R.id.etTransferNo).text.toString())


                                val date = findViewById<MaskedEditText>(R.id.dateofBirth).text.toString()
                                // The user enters dates as dd-MM-yyyy and the server expects
                                // yyyy-MM-dd. For example, 05-03-YYYY becomes YYYY-03-05. A text
                                // that does not parse throws here, and the catch below then sends
                                // the order without paymentDetails.
                                val sdf1 = SimpleDateFormat("dd-MM-yyyy")
                                val sdf2 = SimpleDateFormat("yyyy-MM-dd")

                                paymentDetails.put("transferDate", sdf2.format(sdf1.parse(date)))
                            }
                        }

                        mPaymentMode.equals("cheque", ignoreCase = true) -> {
                            paymentDetails.put("paymentMode", "cheque")
                            paymentDetails.put("bankName", jsonBank.optString("bankName"))
                            paymentDetails.put("accNo", jsonBank.optString("accNo"))
                            paymentDetails.put("ifsc", jsonBank.optString("ifsc"))
                            paymentDetails.put("bankBranch", jsonBank.optString("branchName"))
                            paymentDetails.put("bankCode", jsonBank.optString("bankCode"))


                            if (mPurchaseType.equals("sip", true)) {
                                setMandateData(paymentDetails)
                            }

                            paymentDetails.put("chequeNo", findViewById<EditText>(R.id.etChequeNumber).text.toString())


                            val date = findViewById<MaskedEditText>(R.id.etChequeDate).text.toString()
                            val sdf1 = SimpleDateFormat("dd-MM-yyyy")
                            val sdf2 = SimpleDateFormat("yyyy-MM-dd")

                            paymentDetails.put("chequeDate", sdf2.format(sdf1.parse(date)))
                        }
                    }
                    // Stops after the first selected bank, so only one bank's details are sent.
                    break
                }
            }

            placeOrderRequest.put("paymentDetails", paymentDetails)

        } catch (e: Exception) {
            // Any failure while building the body only logs the message. The request is still sent
            // with whatever fields were set before the failure.
            println(e.localizedMessage)
        }
        val serverRequest = object : JsonObjectRequest(
            Request.Method.POST, url, placeOrderRequest,
            Response.Listener { jsonObject: JSONObject ->
                mRequestCount = 0
                insertApiData(url, "GET REQUEST URL", jsonObject.toString(), TimeDateUtils.getTimeFromTimeStamp(
                    System.currentTimeMillis()
                ), Config.PLACE_NSE_ORDER)
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                // On success the UI is restored before the status is checked, so the later
                // branches need not do it.
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)

                findViewById<TextView>(R.id.tvBuy).text = getString(R.string.Buy)
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
                findViewById<TextView>(R.id.tvPaymentMode).visibility = View.VISIBLE

                try {
                    val mApp = application as AppApplication
                    // A status of 0 means the server accepted the request; the result's own
                    // "status" then decides the screen. A status of -1 shows the server message in
                    // a dialog. Any other status only restores the UI.
                    if (jsonObject.optInt("status") == 0) {
                        val resultObject = jsonObject.optJSONObject("result")

                        when {
                            // A failed result, a non-pay-now order, or pay-now with no redirection
                            // link all go to the order status screen with the raw result.
                            resultObject.optString("status").equals("failed", ignoreCase = true)
                            -> {
                                val bundle = Bundle()
                                bundle.putString("resultObject", resultObject.toString())
                                val pass = Intent(this@OnBoardNewNseTransactionActivity, OrderStatusActivity::class.java)
                                pass.putExtras(bundle)
                                startActivity(pass)
                            }
                            mPaymentMode.equals("netBanking", ignoreCase = true)
                                    && mPaymentOption.equals("pay_now", true)
                            -> {
                                val redirectionUrl =
                                    jsonObject.optJSONObject("result").optJSONObject("data")
                                        .optJSONArray("redirectionLinks")

                                if (redirectionUrl.length() > 0) {
                                    // Takes the URL out of an anchor tag. "<a href='X'>Pay</a>"
                                    // becomes "X'>Pay" after both strings are removed. Splitting
                                    // on the quote then leaves "X" as element 0.
                                    val rawData = redirectionUrl.getString(0).replace("<a href='", "").replace("</a>", "")
                                    val strArr = rawData.split(Regex("'")).toTypedArray()
                                    val intent =
                                        Intent(this@OnBoardNewNseTransactionActivity, PaymentActivity::class.java)
                                    intent.putExtra("raw_data", strArr[0])
                                    intent.putExtra("type", "pay_now")

                                    // PaymentActivity is started with request code 500 so its
                                    // result can be told apart when it returns.
                                    startActivityForResult(intent, 500)
                                } else {
                                    val bundle = Bundle()
                                    bundle.putString("resultObject", resultObject.toString())
                                    val pass = Intent(this@OnBoardNewNseTransactionActivity, OrderStatusActivity::class.java)
                                    pass.putExtras(bundle)
                                    startActivity(pass)
                                }
                            }
                            else -> {
                                val bundle = Bundle()
                                bundle.putString("resultObject", resultObject.toString())
                                val pass = Intent(this@OnBoardNewNseTransactionActivity, OrderStatusActivity::class.java)
                                pass.putExtras(bundle)
                                startActivity(pass)
                            }
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        // The -1 branch repeats the UI restore already done at the top of the
                        // success listener.
                        findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        findViewById<TextView>(R.id.tvBuy).text = getString(R.string.Buy)
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
                        findViewById<TextView>(R.id.tvPaymentMode).visibility = View.VISIBLE

                        mApp.showCommonDailog(
                            this@OnBoardNewNseTransactionActivity, "Failed",
                            jsonObject.optString("message"), "message"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error: VolleyError ->
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
                findViewById<TextView>(R.id.tvBuy).text = getString(R.string.Buy)
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
                findViewById<TextView>(R.id.tvPaymentMode).visibility = View.VISIBLE

                // When the server sends an error body, it is read as UTF-8 JSON and its "error"
                // field is shown. A body that is not JSON is only logged. With no body and no
                // connection, a no-internet toast is shown instead. Other errors show nothing.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val responseBody: String
                    val volleyError = VolleyError(String(error.networkResponse.data, Charsets.UTF_8))
                    try {
                        responseBody = volleyError.message!!
                        val errorObject = JSONObject(responseBody)
                        Toast.makeText(this@OnBoardNewNseTransactionActivity, errorObject.optString("error"), Toast.LENGTH_LONG).show()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    Toast.makeText(this@OnBoardNewNseTransactionActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                }
            }
        ) {}

        // Each attempt waits up to 50,000 ms.
        serverRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 response shows the session-expired dialog with the "sessionExpired" tag.
                // The retry callback reads networkResponse without a null check.
                if (error.networkResponse.statusCode == 401) {
                    val mApp = application as AppApplication
                    mApp.showCommonDailog(
                        this@OnBoardNewNseTransactionActivity,
                        getString(R.string.txt_session_expired), getString(
                            R.string
                                .txt_please_login_again_for_continue
                        ), "sessionExpired"
                    )
                }
            }
        }
        // A new request queue is created for every order placed.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(serverRequest)
    }

}
