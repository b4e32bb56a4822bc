/*
 * Shows the outcome of a submitted order, built from a JSON result passed in the launching intent,
 * then offers ways to move on. onCreate must run initializer before getDataFromBundle, because
 * parsing reads mSession to pick exchange-specific wording. setListeners runs last and reads the
 * success flag and transaction type that parsing stored. The status field chooses between the
 * failed and success layouts, and the session's exchange value "1", "2" or "3" chooses the texts
 * and what the action button does. For a successful "2" order of type NRP or SIP, the button
 * fetches a cart URL through Volley and opens PaymentActivity with it.
 */
package lorvabex.common.orderstatus

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.NoConnectionError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.activity.PaymentActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.Utils

import java.util.Locale
import java.util.Objects

import kotlin.text.Charsets

import org.json.JSONException
import org.json.JSONObject

class OrderStatusActivity : AppCompatActivity() {

    /**
     * Stays null until getPaymentUrl fetches the app-wide queue from AppApplication.
     */
    private var requestQueue: RequestQueue? = null
    /**
     * Assigned in initializer; any read before onCreate runs it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSession: AppSession
    /**
     * Set to false only when "status" equals "failed" in any letter case. A missing status reads
     * as "" and takes the success path, so it becomes true.
     */
    private var mHasSuccess: Boolean = false
    /**
     * Holds the result's "txnType", or "" when that key is absent, because optString falls back to
     * an empty string.
     */
    private var transectionType: String = ""
    /**
     * Set in getDataFromBundle, either parsed from the "resultObject" extra or an empty JSONObject
     * when that extra is absent.
     */
    private lateinit var mResultObject: JSONObject
    /**
     * Replaced by the "bseid" extra when present and appended to the payment URL as-is; a null
     * value appears there as the text "null" through string concatenation.
     */
    private var mBseId: String? = ""
    /**
     * Reset to 0 each time a payment response arrives.
     */
    private var mRequestCount: Int = 0

    /**
     * Order matters: the session must exist before the bundle is parsed, and the listeners read
     * state that parsing sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_status)
        initializer()
        getDataFromBundle()
        setListeners()
    }

    /**
     * Fills every status view from the intent's "resultObject" JSON. A JSONException at any step
     * skips the remaining view updates and is only printed.
     */
    private fun getDataFromBundle() {
        val intent = intent
        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("resultObject")) {
            try {
                mResultObject = JSONObject(bundle.getString("resultObject"))
                transectionType = mResultObject.optString("txnType")
                // The comparison ignores case, so "FAILED" and "Failed" both select this branch;
                // every other value selects the success branch.
                if (mResultObject.optString("status").equals("failed", ignoreCase = true)) {
                    mHasSuccess = false
                    val llMessage = findViewById<RelativeLayout>(R.id.llEmailMessage)
                    llMessage.visibility = View.GONE
                    val logo = findViewById<ImageView>(R.id.ivStatusIcon)
                    logo.setImageResource(R.mipmap.failed)
                    val tvTryAgain = findViewById<TextView>(R.id.tvTryAgain)
                    tvTryAgain.text = resources.getString(R.string.txt_btn_try_again)
                    val failureReason = findViewById<TextView>(R.id.tvfailureReason)
                    failureReason.visibility = View.VISIBLE
                    val tvErrorMessage = findViewById<TextView>(R.id.tvErrorMessage)
                    tvErrorMessage.visibility = View.VISIBLE
                    val tvErrorMessage1 = findViewById<TextView>(R.id.tvErrorMessage)
                    tvErrorMessage1.text = mResultObject.optString("message")

                    // Only "1", "2" and "3" set the header text; any other exchange value leaves
                    // the layout's default text.
                    if (mSession.exchangeNseBseMfu != null) {
                        when (mSession.exchangeNseBseMfu) {
                            "1" -> {
                                val nseBse = findViewById<TextView>(R.id.tvNseBse)
                                nseBse.text = resources.getString(R.string.txt_order_failed) + resources.getString(R.string.txt_at_nse)
                            }
                            "2" -> {
                                val nseBse = findViewById<TextView>(R.id.tvNseBse)
                                nseBse.text = resources.getString(R.string.txt_order_failed) + resources.getString(R.string.txt_at_bse)
                            }
                            "3" -> {
                                val nseBse = findViewById<TextView>(R.id.tvNseBse)
                                nseBse.text = resources.getString(R.string.txt_order_failed) + resources.getString(R.string.txt_at_mfu)
                            }
                        }
                    }


                } else {
                    mHasSuccess = true
                    val llMessage = findViewById<RelativeLayout>(R.id.llEmailMessage)
                    llMessage.visibility = View.VISIBLE
                    val logo = findViewById<ImageView>(R.id.ivStatusIcon)
                    logo.setImageResource(R.mipmap.success)
                    val failureReason = findViewById<TextView>(R.id.tvfailureReason)
                    failureReason.visibility = View.GONE
                    // trimIndent drops the first and last blank lines of the raw string and the
                    // shared indent. The header becomes the success string, a newline, then the
                    // exchange string.
                    if (mSession.exchangeNseBseMfu == "1") {
                        val nseBse = findViewById<TextView>(R.id.tvNseBse)
                        nseBse.text = """
                    ${resources.getString(R.string.txt_order_success)}
                    ${resources.getString(R.string.txt_to_nse)}
                    """.trimIndent()
                        // The email is lowercased with the default locale and wrapped in a colored
                        // font tag, which Html.fromHtml turns into styled text.
                        val tvEmailMessage = findViewById<TextView>(R.id.tvEmailMessage)
                        val message = "Follow the link sent by NSE on your " +
                                "registered email id <font color=#166DD8>${mResultObject.optString("email").lowercase(Locale.getDefault())}</font>" +
                                " and confirm the transactions."
                        tvEmailMessage.text = Html.fromHtml(message)
                    } else if (mSession.exchangeNseBseMfu == "2") {
                        val nseBse = findViewById<TextView>(R.id.tvNseBse)
                        nseBse.text = """
                    ${resources.getString(R.string.txt_order_success)}
                    ${resources.getString(R.string.txt_to_bse)}
                    """.trimIndent()
                        // For exchanges "2" and "3", a "paymentMessage" extra replaces the email
                        // instruction; exchange "1" always shows the email instruction.
                        if (bundle.containsKey("paymentMessage")) {
                            val tvEmailMessage = findViewById<TextView>(R.id.tvEmailMessage)
                            tvEmailMessage.text = bundle.getString("paymentMessage")
                        } else {
                            val tvEmailMessage = findViewById<TextView>(R.id.tvEmailMessage)
                            val message = "Follow the link sent by BSE on your " +
                                    "registered email id <font color=#166DD8>${mResultObject.optString("email").lowercase(Locale.getDefault())}</font>" +
                                    " and confirm the transactions."
                            tvEmailMessage.text = Html.fromHtml(message)
                        }
                    } else if (mSession.exchangeNseBseMfu == "3") {
                        val nseBse = findViewById<TextView>(R.id.tvNseBse)
                        nseBse.text = """
                    ${resources.getString(R.string.txt_order_success)}
                    ${resources.getString(R.string.txt_to_mfu)}
                    """.trimIndent()
                        if (bundle.containsKey("paymentMessage")) {
                            val tvEmailMessage = findViewById<TextView>(R.id.tvEmailMessage)
                            tvEmailMessage.text = bundle.getString("paymentMessage")
                        } else {
                            val tvEmailMessage = findViewById<TextView>(R.id.tvEmailMessage)
                            val message = "Follow the link sent by MFU on your " +
                                    "registered email id <font color=#166DD8>${mResultObject.optString("email").lowercase(Locale.getDefault())}</font>" +
                                    " and confirm the transactions."
                            tvEmailMessage.text = Html.fromHtml(message)
                        }
                    }


                    val tvErrorMessage = findViewById<TextView>(R.id.tvErrorMessage)
                    tvErrorMessage.visibility = View.GONE
                    // Sets the button label. "1" and "3" get the transact-more text; "2" gets the
                    // make-payment text only for NRP or SIP in any case (for example "sip"), and
                    // otherwise transact-more.
                    if (mSession.exchangeNseBseMfu == "1") {
                        val tvTryAgain = findViewById<TextView>(R.id.tvTryAgain)
                        tvTryAgain.text = resources.getString(R.string.txt_transect_more)

                    } else if (mSession.exchangeNseBseMfu == "2" && mHasSuccess) {
                        if (transectionType.equals("NRP", ignoreCase = true) || transectionType.equals("SIP", ignoreCase = true)) {
                            val tvTryAgain = findViewById<TextView>(R.id.tvTryAgain)
                            tvTryAgain.text = getString(R.string.txt_make_payment)
                        } else {
                            val tvTryAgain = findViewById<TextView>(R.id.tvTryAgain)
                            tvTryAgain.text = resources.getString(R.string.txt_transect_more)
                        }

                    } else if (mSession.exchangeNseBseMfu == "3") {
                        val tvTryAgain = findViewById<TextView>(R.id.tvTryAgain)
                        tvTryAgain.text = resources.getString(R.string.txt_transect_more)
                    }
                }
                // The order number is hidden when it is empty or the literal "null", which
                // optString returns for a JSON null value.
                val orderNo = mResultObject.optString("orderNo")
                if (orderNo.isNotEmpty() && !orderNo.equals("null", ignoreCase = true)) {
                    val txtOrderNumber = findViewById<TextView>(R.id.order_number)
                    txtOrderNumber.text = getString(R.string.txt_order_number_no) + orderNo
                    txtOrderNumber.visibility = View.VISIBLE

                } else {
                    val txtOrderNumber = findViewById<TextView>(R.id.order_number)
                    txtOrderNumber.visibility = View.GONE
                }
                val txtDate = findViewById<TextView>(R.id.date_textView)
                txtDate.text = Utils.formatedDateFullMonth(mResultObject.optString("date"))
                val schemeName = findViewById<TextView>(R.id.scheme_name_)
                // getString throws when "schemeName" is missing, so the order type, bseid and skip
                // link below are then never set.
                schemeName.text = mResultObject.getString("schemeName")
                val tvOrderType = findViewById<TextView>(R.id.tvOrderType)
                tvOrderType.text = Utils.SchemeNameFormat(transectionType)

                // Stored for getPaymentUrl, which puts it in the cart request URL.
                if(bundle.containsKey("bseid")) {
                    mBseId = bundle.getString("bseid")
                }


                // The skip link becomes visible only after every earlier step succeeded.
                val skip = findViewById<TextView>(R.id.skip_textView)
                skip.visibility=View.VISIBLE

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            // An empty object keeps later reads of mResultObject from hitting an uninitialized
            // lateinit.
            mResultObject = JSONObject()
        }
    }

    private fun initializer() {
        mSession = AppSession.getInstance(this)
    }

    /**
     * Wires the three text buttons. Skip and order history both call finish(), so pressing back
     * from the next screen does not return to this status page.
     */
    private fun setListeners() {

        findViewById<TextView>(R.id.skip_textView).setOnClickListener {
            val intent = Intent(this, ClientActivity::class.java)
            startActivity(intent)
            finish()
        }
        findViewById<TextView>(R.id.tvOrerHistory).setOnClickListener {
            val intent = Intent(this, MyOrdersActivity::class.java)
            startActivity(intent)
            finish()

        }
        // Mirrors the label chosen during parsing: only exchange "2" with a success and an NRP or
        // SIP type starts payment. The other "1", "2" and "3" cases go back, and any other
        // exchange value does nothing.
        findViewById<TextView>(R.id.tvTryAgain).setOnClickListener {

            if (mSession.exchangeNseBseMfu == "1") {
                onBackPressed()

            } else if (mSession.exchangeNseBseMfu == "2") {
                if (mHasSuccess) {
                    if (transectionType.equals("NRP", ignoreCase = true) || transectionType.equals("SIP", ignoreCase = true)) {
                        getPaymentUrl()

                    } else {
                        onBackPressed()
                    }
                } else {
                    onBackPressed()
                }
            } else if (mSession.exchangeNseBseMfu == "3") {
                onBackPressed()
            }
        }

    }

    /**
     * Shows a non-cancelable progress dialog and sends an authenticated GET for the cart. On
     * status 0 it opens PaymentActivity with the returned cartUrl and request code 500.
     */
    private fun getPaymentUrl() {
        val mBar = ProgressDialog.show(this, null, null, true, false)
        mBar.setContentView(R.layout.progress_layout)
        // requireNonNull throws a NullPointerException if the dialog has no window.
        Objects.requireNonNull(mBar.window).setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // A loginType of exactly "broker" selects the broker cart path; any other value selects
        // the client path. Both append "bseid=" and the stored id.
        val url = if (mSession.loginType == "broker") {
            "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.OPEN_BSE_CART_URL_BROKER + "bseid=" + mBseId;
        } else {
            "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.OPEN_BSE_CART_URL_CLIENT + "bseid=" + mBseId;
        }

        // Both listeners dismiss the progress dialog first, so it never stays on screen after the
        // request ends.
        val strRequest: StringRequest = object : StringRequest(Method.GET, url,
                Response.Listener { response ->

                    mRequestCount = 0

                    mBar.dismiss()

                    try {
                        val jsonObject = JSONObject(response)
                        // Any status other than 0 ends silently. A missing "result" object causes
                        // a NullPointerException here, which the catch below swallows.
                        if (jsonObject.optInt("status") == 0) {

                            val cartURL = jsonObject.optJSONObject("result").optString("cartUrl")

                            val intent = Intent(this, PaymentActivity::class.java)
                            intent.putExtra("raw_data", cartURL)
                            intent.putExtra("type", "pay_now")
                            startActivityForResult(intent, 500)

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->

                    if (mBar != null) {
                        mBar.dismiss()
                    }


                    // An error body is decoded as UTF-8 and parsed as JSON, and its "error" field
                    // is shown. For example, {"error":"Cart expired"} shows "Cart expired"; a body
                    // that is not JSON only prints a stack trace.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val jsonError = String(error.networkResponse.data, Charsets.UTF_8)
                        val errorObj = VolleyError(jsonError)
                        try {
                            val errorResponse = JSONObject(errorObj.message)
                            Toast.makeText(this, errorResponse.optString("error"), Toast.LENGTH_LONG).show()

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                    }
                }
        ) {
            // Sends the session cookie built from serverToken and serverTokenID so the server can
            // authenticate the request; these headers replace Volley's defaults.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=" + mSession.serverToken + "; c_ux=" + mSession.serverTokenID
                return params
            }
        }

        // Each attempt may wait 50000 ms. Because retry always rethrows, Volley stops after the
        // first failure and passes it to the error listener.
        strRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            // An unauthorized response means the session has expired
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                            this@OrderStatusActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                    )
                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        requestQueue = AppApplication.requestQueue(this)
        // The !! cannot fail here, since the queue was assigned on the line above.
        requestQueue!!.add(strRequest)

    }


}
