package lorvabex.common.nfo.transaction

import android.content.Context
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
import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NfoNseTransactionActivity : AppCompatActivity() {
    private var mRequestCount: Int = 0
    private var mPurchaseType: String = "NRP"
    private var mFrequency: String =""
    private var mStartDate: String =""
    private var mStartMonth: String =""
    private var mEndDate: String =""
    private var mSeletedDate: String =""
    private var mEndYear: String =""
    private var mEndMoth: String =""
    private var mSeletedEndDate: String =""
    private var mPosFolio: Int = -1
    private var mBankAdapter: RecycleBankAdapter?=null
    private var mMandateAdapter: RecycleMandateAdapter?=null
    private var mPaymentOption =""
    private var mPaymentMode =""
    private lateinit var mJSONObjectNseProfile: JSONObject
    private var mJsonFolioList: List<JSONObject>? = null
    internal var mSession: AppSession? = null
    private lateinit var slideDownAnimation: Animation
    private var mInvestorName=""
    private var mSchemeType: String =""
    private var mSchemeId: String =""
    private var mSchemeName: String =""



    private fun callPurchaseNseApi() {
        val inputManager =  getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if(inputManager.isAcceptingText) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus()?.getWindowToken(), 0)
        }

        findViewById<TextView>(R.id.tvBuy).text = ""
        findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToShow()
        findViewById<TextView>(R.id.tvPaymentMode).visibility = View.GONE

        // The order URL is built from the session's broker domain and hosting path, so a null
        // session throws here before any request is built.
        val url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.PLACE_NSE_ORDER

        val jsonObject = JSONObject()
        try {
            val componentForLoader = JSONObject()
            componentForLoader.put("componentName","investOnline")

            var iinNo = ""
            // The IIN is taken from "customerid" when the profile has that key, otherwise from
            // "iinNo".
            if (mJSONObjectNseProfile.has("customerid")){
                 iinNo = mJSONObjectNseProfile.optString("customerid")
            }else{
                 iinNo = mJSONObjectNseProfile.optString("iinNo")
            }
            val selectedUser = JSONObject()
            var uid = ""
            var levelNo = ""
            // A logged-in broker places the order for the client held in
            // AppApplication.mJsonObjectClient; everyone else orders as themselves from the
            // session.
            if (mSession!!.hasLoging && mSession!!.loginType.equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            selectedUser.put("uid", uid)
            selectedUser.put("levelNo", levelNo)

            jsonObject.put("componentForLoader",componentForLoader)
            jsonObject.put("selectedUser",selectedUser)
            jsonObject.put("investorUid",uid)
            jsonObject.put("uid",uid)
            jsonObject.put("type","purchase")
            jsonObject.put("paymentAdded","true")
            val amount = findViewById<TextInputEditText>(R.id.amount)
            jsonObject.put("amount",amount.text.toString())
            jsonObject.put("subType",mPurchaseType)
            jsonObject.put("iinNo",iinNo)

            // The top-level paymentMode is mapped from the UI value; an unrecognised mode leaves
            // the key out entirely.
            if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
                jsonObject.put("paymentMode","online")
            } else if (mPaymentMode.equals("Mandate", ignoreCase = true)) {
                jsonObject.put("paymentMode","debitMandate")
            } else if (mPaymentMode.equals("RTGS", ignoreCase = true)) {
                jsonObject.put("paymentMode","rtgs/neft")
            } else if (mPaymentMode.equals("cheque", ignoreCase = true)) {
                jsonObject.put("paymentMode","cheque")
            }

            val item = JSONObject()
            item.put("schemeName",mSchemeName)
            item.put("schid",mSchemeId)

            // mPosFolio 0 means a new folio; any other value n selects mJsonFolioList[n-1], so
            // position 1 maps to the first folio in the list.
            if (mPosFolio==0){
                item.put("folioNo","new")
                item.put("folioid","new")
            }else {
                // An empty folio list leaves folioNo and folioid unset on the item rather than
                // failing the index lookup.
                if (mJsonFolioList!!.size>0) {
                    item.put("folioNo", mJsonFolioList!![mPosFolio-1].optString("folioNo"))
                    item.put("folioid", "new")
                }
            }
            item.put("IIN",iinNo)
            item.put("investmentType",mSchemeType)

            // For SIP the same trimmed amount is sent as both installmentAmount and amount, and
            // dates go through covertDateString.
            if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                val installmentAmount = amount.text.toString().trim { it <= ' ' }

                item.put("installmentAmount", installmentAmount)
                item.put("frequency",mFrequency.toLowerCase())
                item.put("amount",installmentAmount)
                item.put("startDate",UtilityKotlin.covertDateString(mSeletedDate))
                val untilCancel = findViewById<CheckBox>(R.id.until_cancel)
                item.put("untilCancelled",if (untilCancel.isChecked) "Y" else "N")
                // Until-cancelled SIPs get an end date in year 2099 on the start day and month,
                // e.g. start day 05, month 03 gives "2099-03-05" before conversion.
                if (untilCancel.isChecked) {
                    item.put("endDate", UtilityKotlin.covertDateString("2099"+"-"+mStartMonth+"-"+mStartDate))
                } else {
                    // Year, month and day are joined with dashes, e.g. "2030-12-05", before
                    // conversion.
                    mSeletedEndDate = mEndYear+"-"+mEndMoth+"-"+mEndDate
                    item.put("endDate",UtilityKotlin.covertDateString(mSeletedEndDate))
                }
            } else {
                item.put("amount",amount.text.toString().trim { it <= ' ' })
                // Frequency is sent for lump sums only when the scheme type is not "G".
                if (!mSchemeType.equals("G", ignoreCase = true)) {
                    item.put("frequency",mFrequency.toLowerCase())
                }
            }

            jsonObject.put("item",item)

            val paymentDetails = JSONObject()
            paymentDetails.put("amount",amount.text.toString().trim { it <= ' ' })
            paymentDetails.put("investorName",mInvestorName)
            jsonObject.put("iinNo",iinNo)
            // Only the first selected bank is used; the loop breaks after filling its details.
            for (i in 0 until mBankAdapter?.mHashSelection!!.size) {
                if (mBankAdapter?.mHashSelection!![i]!!) {
                    val bankObject = mBankAdapter?.mDataList!![i]
                    // The mandate is looked up at the same index as the selected bank, so both
                    // adapters must list entries in matching order; a shorter mandate list yields
                    // a null mandate id.
                    val selectedMandate =  mMandateAdapter?.mDataList?.get(i)
                    paymentDetails.put("iinMandateId",selectedMandate?.optString("iinMandateId"))
                    if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
                        paymentDetails.put("paymentMode","online")
                        paymentDetails.put("bankName",bankObject.optString("bankName"))
                        paymentDetails.put("accNo",bankObject.optString("accNo"))
                        paymentDetails.put("ifsc",bankObject.optString("ifsc"))
                        paymentDetails.put("bankBranch",bankObject.optString("bankBranch"))
                        paymentDetails.put("bankCode",bankObject.optString("bankCode"))
                        if (mPaymentOption.equals("pay_now", ignoreCase = true)) {
                            paymentDetails.put("immediatePayment",true)
                        } else {
                            paymentDetails.put("immediatePayment",false)
                        }
                        if (mPurchaseType.equals("sip", ignoreCase = true)) {
                            setMandateData(paymentDetails)
                        }
                    }else if (mPaymentMode.equals("Mandate",ignoreCase = true)){
                        paymentDetails.put("paymentMode","debitMandate")
                        paymentDetails.put("bankName",bankObject.optString("bankName"))
                        paymentDetails.put("accNo",bankObject.optString("accNo"))
                        paymentDetails.put("ifsc",bankObject.optString("ifsc"))
                        // Mandate, RTGS and cheque read the branch from "branchName", while net
                        // banking reads "bankBranch".
                        paymentDetails.put("bankBranch",bankObject.optString("branchName"))
                        setMandateData(paymentDetails)
                    } else if (mPaymentMode.equals("RTGS", ignoreCase = true)) {
                        paymentDetails.put("paymentMode","rtgs/neft")
                        paymentDetails.put("bankName",bankObject.optString("bankName"))
                        paymentDetails.put("accNo",bankObject.optString("accNo"))
                        paymentDetails.put("ifsc",bankObject.optString("ifsc"))
                        paymentDetails.put("bankBranch",bankObject.optString("branchName"))
                        paymentDetails.put("bankCode",bankObject.optString("bankCode"))
                        if (mPurchaseType.equals("sip", ignoreCase = true)) {
                            setMandateData(paymentDetails)
                        }
                        // Anything other than "pay_later" counts as already paid and requires a
                        // UTR and a transfer date.
                        if (mPaymentOption.equals("pay_later", ignoreCase = true)) {
                            paymentDetails.put("isAlreadyPaid",false)
                        } else {
                            paymentDetails.put("isAlreadyPaid",true)
                            paymentDetails.put("UTR",findViewById<EditText>(R.id.etTransferNo).text.toString())
                            val dateOfBirth = findViewById<MaskedEditText>(R.id.dateofBirth).text
                            // The masked field holds dd-MM-yyyy and the server expects yyyy-MM-dd,
                            // e.g. "05-03-2024" becomes "2024-03-05"; an unparsable date throws
                            // and is caught below.
                            val inputFormat = SimpleDateFormat("dd-MM-yyyy")
                            val outputFormat = SimpleDateFormat("yyyy-MM-dd")
                            val outputDateStr = outputFormat.format(inputFormat.parse(dateOfBirth.toString()))
                            paymentDetails.put("transferDate",outputDateStr)
                        }
                    } else if (mPaymentMode.equals("cheque", ignoreCase = true)) {
                        paymentDetails.put("paymentMode","cheque")
                        paymentDetails.put("bankName",bankObject.optString("bankName"))
                        paymentDetails.put("accNo",bankObject.optString("accNo"))
                        paymentDetails.put("ifsc",bankObject.optString("ifsc"))
                        paymentDetails.put("bankBranch",bankObject.optString("branchName"))
                        paymentDetails.put("bankCode",bankObject.optString("bankCode"))
                        if (mPurchaseType.equals("sip", ignoreCase = true)) {
                            setMandateData(paymentDetails)
                        }
                        paymentDetails.put("chequeNo",findViewById<EditText>(R.id.etChequeNumber).text.toString())
                        val chequeDate = findViewById<MaskedEditText>(R.id.etChequeDate).text
                        val inputFormat = SimpleDateFormat("dd-MM-yyyy")
                        val outputFormat = SimpleDateFormat("yyyy-MM-dd")
                        val outputDateStr = outputFormat.format(inputFormat.parse(chequeDate.toString()))
                        paymentDetails.put("chequeDate",outputDateStr)
                    }
                    break
                }
            }
            // Any exception while building the body is swallowed, so the request is still sent
            // with whatever fields were added up to that point.
            jsonObject.put("paymentDetails",paymentDetails)
        } catch (e: Exception) {

        }


        val listener: Response.Listener<JSONObject> = object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                // The buy button, loader and payment-mode label are restored before the result is
                // examined, so the UI unlocks on every response.
                mRequestCount = 0
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
                findViewById<TextView>(R.id.tvBuy).text = getString(R.string.Buy)
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
                findViewById<TextView>(R.id.tvPaymentMode).visibility = View.VISIBLE
                try {
                    val appApplication = application as AppApplication
                    // Status 0 means the call succeeded; the order itself may still have a
                    // "failed" status inside result.
                    if (response.optInt("status") == 0) {
                        val resultNew  = response.optJSONObject("result")
                        val mResponse = resultNew.toString()
                        val dateStr = TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis())
                        insertApiData(url,"GET REQUEST URL",mResponse,dateStr,Config.PLACE_NSE_ORDER)

                        if (resultNew.optString("status").equals("failed", ignoreCase = true)) {
                            val bundle = Bundle()
                            bundle.putString("resultObject", resultNew.toString())
                            val intent =  Intent(this@NfoNseTransactionActivity, OrderStatusActivity::class.java)
                            intent.putExtras(bundle)
                            this@NfoNseTransactionActivity.startActivity(intent)
                        }else{
                            // Only net banking with pay-now opens the payment page; every other
                            // successful path shows the order status screen.
                            if (mPaymentMode.equals("netBanking", ignoreCase = true) && mPaymentOption.equals("pay_now", ignoreCase = true)) {
                                val arrLinks: JSONArray = response.optJSONObject("result").optJSONObject("data").optJSONArray("redirectionLinks")
                                if (arrLinks.length() > 0) {
                                    val rawStringUrl = arrLinks.getString(0)
                                    // The first redirection link comes back as an HTML anchor;
                                    // stripping the tag and splitting on the single quote leaves
                                    // the bare URL in element 0.
                                    val cleanUrl = rawStringUrl.replace("<a href='", "").replace("</a>", "")
                                    val newData = cleanUrl.split("'".toRegex()).toTypedArray()
                                    val iCallPayment = Intent(this@NfoNseTransactionActivity, PaymentActivity::class.java)
                                    iCallPayment.putExtra("raw_data", newData[0])
                                    iCallPayment.putExtra("type", "pay_now")
                                    // Request code 500 identifies the payment result in
                                    // onActivityResult.
                                    startActivityForResult(iCallPayment, 500)
                                } else {
                                    val bundle = Bundle()
                                    bundle.putString("resultObject", resultNew.toString())
                                    val intent =  Intent(this@NfoNseTransactionActivity, OrderStatusActivity::class.java)
                                    intent.putExtras(bundle)
                                    this@NfoNseTransactionActivity.startActivity(intent)
                                }
                            } else {
                                val bundle = Bundle()
                                bundle.putString("resultObject", resultNew.toString())
                                val intent =  Intent(this@NfoNseTransactionActivity, OrderStatusActivity::class.java)
                                intent.putExtras(bundle)
                                this@NfoNseTransactionActivity.startActivity(intent)
                            }
                        }
                    } else if (response.optInt("status") == -1) {
                        findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
                        findViewById<TextView>(R.id.tvBuy).text = getString(R.string.Buy)
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
                        findViewById<TextView>(R.id.tvPaymentMode).visibility = View.VISIBLE
                        appApplication.showCommonDailog(this@NfoNseTransactionActivity, "Failed", response.optString("message"),"message")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }


        val errorListener: Response.ErrorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
                findViewById<TextView>(R.id.tvBuy).text = getString(R.string.Buy)
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
                findViewById<TextView>(R.id.tvPaymentMode).visibility = View.VISIBLE
                // A server error body is expected to be JSON with an "error" field; a non-JSON
                // body shows nothing.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val newError = VolleyError(String(error.networkResponse.data, Charsets.UTF_8))
                    try {
                        val errorJsonObject = JSONObject(newError.message)
                        Toast.makeText(
                                this@NfoNseTransactionActivity,
                                errorJsonObject.optString("error"), Toast.LENGTH_LONG
                        ).show()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else if (error is NoConnectionError) {
                    Toast.makeText(
                            this@NfoNseTransactionActivity,
                            resources.getString(R.string.no_internet), Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        val jsonObjectRequest = object : JsonObjectRequest(Request.Method.POST, url, jsonObject, listener, errorListener) {


            /**
             * Passing some request headers
             */
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", "application/json; charset=utf-8")
                headers["authorization"] = "Bearer " + mSession!!.authorization
                headers["apikey"] = mSession!!.apikey
                return headers
            }

            override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
                return super.parseNetworkResponse(response)
            }

        }

        // Both the timeout and the retry count are fixed at 50000, and retry never rethrows, so
        // Volley keeps retrying until the count is spent.
        jsonObjectRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }
            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // networkResponse is null for timeouts and connection errors, so this read throws
                // in those cases.
                if (error.networkResponse.statusCode == 401) {
                    val appApplication = application as AppApplication
                    appApplication.showCommonDailog(
                            this@NfoNseTransactionActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                    )
                }
            }
        }
        // Each call creates a new request queue instead of reusing a shared one.
        Volley.newRequestQueue(this@NfoNseTransactionActivity).add(jsonObjectRequest)
    }

    // Capitalises the first letter of every word and lower-cases the rest.
    fun setUsername(name: String): String {
            // Only ASCII letters form words; digits and other characters stay as they are and act
            // as separators, e.g. "rAM kumar2x" becomes "Ram Kumar2X".
            val pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(name)
            val result = StringBuffer()
            while (matcher.find()) {
                matcher.appendReplacement(
                    result,
                    matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase()
                )
            }
            matcher.appendTail(result)
            return result.toString()
    }


}
