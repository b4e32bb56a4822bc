/*
 * Collects and submits a mandate for one investor, whose record arrives as JSON text in the
 * "result" extra, against one of that investor's bank accounts fetched from the server. On
 * creation the screen parses the investor record, fills the header, makes the bank field a
 * pick-only dropdown and requests the account list, which fills both mJsonBankList and the
 * dropdown in the same order. Submit runs checkValidation, then mandateSubmit, whose success opens
 * showMandateDialog. For a physical mandate that dialog leads to downloadMandateForm, which asks
 * for storage access through setPermission when needed, saves the PDF and ends in showFormDialog.
 * All three network calls go through one Volley queue from sharedRequestQueue and share the
 * mRequestCount counter in their header builders.
 */
package lorvabex.client.fragments.mandate

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.textfield.TextInputEditText
import com.iw.manishaggarwal.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import lorvabex.activity.AppApplication
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.InputStreamVolleyRequest
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomTextViewBold

import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONArray

/**
 * Acts as the click listener for the date rows, buttons, back arrow and until-cancelled checkbox;
 * initializer registers them and onClick dispatches on the view id.
 */
class NseMandateFormActivity : AppCompatActivity(), View.OnClickListener {
    private var mBundle: Bundle? = null

    /**
     * Holds the raw account objects in the same order as the dropdown labels, so a dropdown
     * position indexes it directly. It is assigned only when the bank list response arrives, which
     * is why checkValidation tests isInitialized before using it.
     */
    private lateinit var mJsonBankList: ArrayList<JSONObject>
    private var mMandateAdapter: MandateListAdapter? = null
    /**
     * Index into mJsonBankList. It stays 0 until the user taps a dropdown item, which matches the
     * one-account case where setBankList fills the field with entry 0.
     */
    private var mSelectedBankPosition = 0
    var mSession: AppSession? = null

    /**
     * Investor id taken from "iinNo", or from "customerid" when that key is absent. It is shown on
     * screen, sent as "iin" on submit and passed in the bank list query.
     */
    private var mUccIin = ""
    /**
     * Both dates hold the API form built in datePicker, year then two-digit month and day joined
     * by dashes. Empty means the user has not picked a date yet.
     */
    private var mStartDate = ""
    var mEndDate = ""
    /**
     * Either "nach" or "physical", switched by rgMandateType. It picks the channel and process
     * mode in mandateSubmit and what the result dialog's button does.
     */
    var mMandateType = "nach"
    /**
     * Saved from a physical mandate response so that setPermission can repeat the download with
     * the same values once storage access is granted.
     */
    var mandateId = ""
    var arnId = ""
    /**
     * Set to "debitcard" or "net" by rgApprovalType and empty until one is picked. mandateSubmit
     * only checks for "net"; any other value, empty included, is sent as channel "DC".
     */
    var mApprovalType = ""
    /**
     * Raised by every getHeaders call of the three requests and reset to 0 only by the success
     * listeners of the submit and bank list requests. Above 30 the session-expired dialog is
     * shown.
     */
    var mRequestCount = 0
    private var db: ApiDataBase? = null
    private lateinit var mJSONObject: JSONObject
    /**
     * Created on first use by sharedRequestQueue and cleared in onDestroy.
     */
    private var mRequestQueue: RequestQueue? = null

    /**
     * Logs one request and response pair to the local API database under the "Mandate Form" label.
     * The insert runs on the disk executor, so Volley callbacks on the main thread don't block on
     * it. db must already be set by initializer.
     */
    fun insertApiData(
        url: String,
        req: String,
        res: String,
        dateTime: String,
        endPoint: String
    ) {
        val api = ApiDataModel(
            url,
            req,
            res,
            "Mandate Form",
            dateTime,
            endPoint
        )
        AppExecutors.getInstance().diskIO().execute(object : Runnable {
            override fun run() {
                db!!.apiDao().insertApiData(api)
            }
        }
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mandate_form_activity_nse)
        // Order matters: initializer sets mSession and db before getDataFromBundle reads the login
        // type, and getDataFromBundle must fill mJSONObject and mUccIin before setData and
        // getBankList read them.
        initializer()
        getDataFromBundle()
        setData()
        makeDropDownOnlyView()
        getBankList()
    }

    /**
     * Returns the same queue on each call while the screen is alive, building it with a HurlStack
     * on first use.
     */
    private fun sharedRequestQueue(): RequestQueue {
        val queue = mRequestQueue ?: Volley.newRequestQueue(applicationContext, HurlStack())
        mRequestQueue = queue
        return queue
    }

    override fun onDestroy() {
        // Stopping halts the queue's dispatchers, so queued requests no longer run once the screen
        // is gone. Nulling the field means any later call builds a fresh queue.
        mRequestQueue?.stop()
        mRequestQueue = null
        super.onDestroy()
    }

    override fun onClick(p0: View?) {


        when (p0?.id) {
            R.id.llStartDate -> {
                datePicker(true)
            }
            R.id.llEndDate -> {
                datePicker(false)
            }
            R.id.btSubmit -> checkValidation()
            R.id.btCancel -> finish()
            R.id.iv_back_on_board -> onBackPressed()
            // INVISIBLE hides the end date row but keeps its space in the layout. While checked,
            // checkValidation skips the end date and mandateSubmit sends the fixed far-future end
            // date.
            R.id.cbuntil_cancel -> {
                val box: CheckBox = findViewById(R.id.cbuntil_cancel)
                if (box.isChecked) {
                    val layout: LinearLayout = findViewById(R.id.llEndDate)
                    layout.setVisibility(View.INVISIBLE)
                } else {
                    val layout: LinearLayout = findViewById(R.id.llEndDate)
                    layout.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Must run first in onCreate: it sets db and mSession, which everything later uses, and
     * registers this activity as click listener on the tappable views.
     */
    private fun initializer() {
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()

        //Toolbar
        val tvCustomTextViewBold: CustomTextViewBold = findViewById(R.id.tv_toolbar_title)
        tvCustomTextViewBold.text = getString(R.string.nse_mandate)

        //Back Button
        val iv_back_on_board: ImageView = findViewById(R.id.iv_back_on_board)
        iv_back_on_board.setOnClickListener(this)

        val llStartDate: LinearLayout = findViewById(R.id.llStartDate)
        llStartDate.setOnClickListener(this)
        val llEndDate: LinearLayout = findViewById(R.id.llEndDate)
        llEndDate.setOnClickListener(this)
        val btSubmit: Button = findViewById(R.id.btSubmit)
        btSubmit.setOnClickListener(this)

        val btCancel: Button = findViewById(R.id.btCancel)
        btCancel.setOnClickListener(this)


        val checkboxUntilCancel: CheckBox = findViewById(R.id.cbuntil_cancel)
        checkboxUntilCancel.setOnClickListener(this)

        val rgMandateType: RadioGroup = findViewById(R.id.rgMandateType)

        // NACH shows the approval type group and physical hides it. mApprovalType is not cleared
        // on switching to physical; that path in mandateSubmit never reads it.
        rgMandateType.setOnCheckedChangeListener { radioGroup, checkedID ->
            when (checkedID) {
                R.id.rbNach -> {
                    val rgApprovalType: RadioGroup = findViewById(R.id.rgApprovalType)
                    rgApprovalType.visibility=View.VISIBLE
                    mMandateType = "nach"
                }
                R.id.rdPhysical -> {
                    val rgApprovalType: RadioGroup = findViewById(R.id.rgApprovalType)
                    rgApprovalType.visibility=View.GONE
                    mMandateType = "physical"
                }
            }
        }
        val rgApprovalType: RadioGroup = findViewById(R.id.rgApprovalType)

        // Records the approval channel chosen in the NACH group as the short code mandateSubmit
        // checks for.
        rgApprovalType.setOnCheckedChangeListener { radioGroup, checkedID ->
            when (checkedID) {
                R.id.rbDebitCard -> {
                    mApprovalType = "debitcard"
                }
                R.id.rdNetBanking -> {
                    mApprovalType = "net"
                }

            }
        }
    }


    /**
     * Parses the "result" extra into mJSONObject. A missing extra throws from the not-null
     * assertion and bad JSON throws JSONException; the empty finally catches neither, so onCreate
     * fails. Both login type branches pick the id the same way.
     */
    private fun getDataFromBundle() {

        try {
            mJSONObject = JSONObject(intent.getStringExtra("result")!!)
            if (mSession?.loginType.equals("broker")) {
                mUccIin = if (mJSONObject.has("iinNo")) {
                    mJSONObject.optString("iinNo")
                } else {
                    mJSONObject.optString("customerid")
                }
            } else {
                mUccIin = if (mJSONObject.has("iinNo")) {
                    mJSONObject.optString("iinNo")
                } else {
                    mJSONObject.optString("customerid")
                }
            }
        } finally {
        }
    }

    /**
     * Checks the fields in a fixed order: bank, first name, amount, start date, then end date. The
     * first failure shows its toast and stops; only when all pass is the keyboard hidden and
     * mandateSubmit called.
     */
    private fun checkValidation() {


        // With more than one account, an empty bank field counts as "nothing chosen". With exactly
        // one account, setBankList fills the field and position 0 is that account.
        if (!::mJsonBankList.isInitialized || (mJsonBankList.size > 1 && findViewById<AutoCompleteTextView>(R.id.spBankList).text.isEmpty())) {
            Toast.makeText(
                this@NseMandateFormActivity,
                getString(R.string.error_empty_bank),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // Prefilled with the investor name by setData, so this check fails only if the user
            // cleared the field.
            val etFirstName: TextInputEditText = findViewById(R.id.etFirstName)
            if (etFirstName.text.toString().isEmpty()) {
                Toast.makeText(
                    this@NseMandateFormActivity,
                    getString(R.string.txt_Pleaseenterfirstname),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                // Only emptiness is checked here; the text is sent to the server as typed.
                val etAmount: TextInputEditText = findViewById(R.id.etAmount)
                if (etAmount.text.toString().isEmpty()) {
                    Toast.makeText(
                        this@NseMandateFormActivity,
                        getString(R.string.error_empty_amount),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else {
                    if (mStartDate.isEmpty()) {
                        Toast.makeText(
                            this@NseMandateFormActivity,
                            getString(R.string.start_date),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        val checkboxUntilCancel: CheckBox =
                            findViewById(R.id.cbuntil_cancel)
                        // The end date is required only when "until cancelled" is unchecked.
                        if (!checkboxUntilCancel.isChecked && mEndDate.isEmpty()) {
                            Toast.makeText(
                                this@NseMandateFormActivity,
                                getString(R.string.empty_end_date),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        } else {
                            // The keyboard is hidden only if an input is accepting text.
                            // currentFocus may be null, which gives a null window token.
                            val inputManager =
                                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            if (inputManager.isAcceptingText) inputManager.hideSoftInputFromWindow(
                                this@NseMandateFormActivity.currentFocus?.windowToken,
                                0
                            )

                            mandateSubmit()

                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the mandate JSON from the form, the investor record and the selected bank, then posts
     * it. The request is not queued if building the parameters threw part way.
     */
    private fun mandateSubmit() {
        // The progress dialog is dismissed on every exit: the early return when building fails,
        // the success listener and the error listener.
        val mProgressDialog = UtilityKotlin.setProgressDialog(this@NseMandateFormActivity, "")
        mProgressDialog.show()
        val mandateUrl =
            "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}${Config.CREATE_MANDATES_NSE}"

        val mJsonObjectParam = JSONObject()
        try {
            val componentForLoader = JSONObject()
            componentForLoader.put("componentName", "createMandate")

            // A logged-in broker acts for the client object held on AppApplication; every other
            // case uses the session's own uid and levelNo. getBankList picks the user by the same
            // rule.
            var uid = ""
            var levelNo = ""
            if (mSession!!.hasLoging) {
                if (mSession!!.loginType.equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid")
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
                } else {
                    uid = mSession!!.uid
                    levelNo = mSession!!.levelNo
                }
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            // Nested object naming the acting user; its uid is also sent as "investorUid".
            val selectedUser = JSONObject()
            selectedUser.put("uid", uid)
            selectedUser.put("levelNo", levelNo)

            val etFirstName: TextInputEditText = findViewById(R.id.etFirstName)
            mJsonObjectParam.put("bankHolderName", etFirstName.text.toString())

            val etSecondName: TextInputEditText = findViewById(R.id.etSecondName)
            // Optional holder names are added only when filled, so the keys are absent from the
            // JSON otherwise, not sent empty.
            if (etSecondName.text.toString().isNotEmpty()) {
                val etSecondName: TextInputEditText = findViewById(R.id.etSecondName)
                mJsonObjectParam.put(
                    "bankHolderSecondName",
                    etSecondName.text.toString()
                )
            }

            val etThirdName: TextInputEditText = findViewById(R.id.etThirdName)
            if (etThirdName.text.toString().isNotEmpty()) {
                val etThirdName: TextInputEditText = findViewById(R.id.etThirdName)
                mJsonObjectParam.put(
                    "bankHolderThirdName",
                    etThirdName.text.toString()
                )
            }

            val etAmount: TextInputEditText = findViewById(R.id.etAmount)
            mJsonObjectParam.put("amount", etAmount.text.toString())
            mJsonObjectParam.put("nseid", mJSONObject.optString("nseid"))
            mJsonObjectParam.put("iin", mUccIin)
            mJsonObjectParam.put("investorName", mJSONObject.optString("investorName"))
            // With an empty account list this index throws, the outer catch dismisses the dialog
            // and no request is queued. With several accounts the user must have picked one, since
            // checkValidation rejects an empty field.
            val jsonObjectBank = mJsonBankList[mSelectedBankPosition]
            mJsonObjectParam.put("accNo", jsonObjectBank.optString("accNo"))
            mJsonObjectParam.put("accType", jsonObjectBank.optString("accType"))
            mJsonObjectParam.put("defaultBankFlag", jsonObjectBank.optString("defaultBankFlag"))
            // Server field names differ from the bank list's: "ifsc" is sent as "ifscCode" and
            // "bankBranch" as "branchName".
            mJsonObjectParam.put("ifscCode", jsonObjectBank.optString("ifsc"))
            mJsonObjectParam.put("bankCode", jsonObjectBank.optString("bankCode"))
            mJsonObjectParam.put("bankName", jsonObjectBank.optString("bankName"))
            mJsonObjectParam.put("branchName", jsonObjectBank.optString("bankBranch"))
            // fromDate keeps the picker's raw form, while startDate goes through
            // formatdateToIosFormat.
            mJsonObjectParam.put("fromDate", mStartDate)
            var e: Exception? = null
            // A failure in this block is only printed and the request is still sent. Because
            // formatting runs first, a throw there leaves out startDate, endDate and toDate
            // together.
            try {
                val startDISOFormat = UtilityKotlin.formatdateToIosFormat(mStartDate)
                mJsonObjectParam.put("startDate", startDISOFormat)
                val checkboxUntilCancel: CheckBox = findViewById(R.id.cbuntil_cancel)
                if (checkboxUntilCancel.isChecked) {
                    // "Until cancelled" is sent as a far-future end date
                    mJsonObjectParam.put("toDate", "2099-12-01")

                    mJsonObjectParam.put("endDate", "2099-12-01")
                } else {
                    mJsonObjectParam.put("endDate", mEndDate)
                    mJsonObjectParam.put("toDate", mEndDate)
                }
            } catch (i: Exception) {
                e = i
            } finally {
                if (e != null) {
                    val localizedMessage = e.getLocalizedMessage()
                    println(localizedMessage)
                }
            }
            // NACH with net banking sends "NET", NACH with anything else sends "DC", both with
            // process mode "E". Physical sends an empty channel and mode "P".
            if (mMandateType.equals("nach")) {
                if (mApprovalType.equals("net")) {
                    mJsonObjectParam.put(
                        "channelType",
                        "NET"
                    )
                } else {
                    mJsonObjectParam.put(
                        "channelType",
                        "DC"
                    )
                }
                mJsonObjectParam.put("processModeMandate", "E")
            } else {
                mJsonObjectParam.put("channelType", "")
                mJsonObjectParam.put("processModeMandate", "P")
            }
            // Fixed flags sent on every submit whatever the form holds.
            mJsonObjectParam.put("uc", "N")
            mJsonObjectParam.put("mandateType", "I")
            mJsonObjectParam.put("componentForLoader", componentForLoader)
            mJsonObjectParam.put("selectedUser", selectedUser)
            mJsonObjectParam.put("investorUid", uid)

        } catch (e: java.lang.Exception) {
            val localizedMessage = e.getLocalizedMessage()
            println(localizedMessage)
            mProgressDialog.dismiss()
            return
        }
        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                Request.Method.POST,
                mandateUrl,
                mJsonObjectParam,
                Response.Listener { response ->
                    mRequestCount = 0
                    // Status 0 is handled as success and -1 as failure; any other status only
                    // closes the progress dialog.
                    mProgressDialog.dismiss()
                    try {
                        val mJsonObjectResult: JSONObject
                        val mAppApplication = application as AppApplication
                        if (response.optInt("status") == 0) {
                            // If "result" is missing, the next use of it throws and the catch
                            // below just prints the stack trace, so the user sees no dialog.
                            mJsonObjectResult = response.optJSONObject("result")
                            if (mandateUrl != null) {
                                insertApiData(
                                    mandateUrl,
                                    mJsonObjectParam.toString(),
                                    mJsonObjectResult.toString(),
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.CREATE_MANDATES_NSE
                                )
                            }

                            // The dialog's two parameters change meaning by mode: NACH passes the
                            // email to show and the mandateId, while physical passes mandateId and
                            // arnid, which the download button hands straight to
                            // downloadMandateForm.
                            if (mMandateType.equals("nach")) {
                                showMandateDialog(
                                    this@NseMandateFormActivity,
                                    mJsonObjectResult.optString("email"),
                                    mJsonObjectResult.optString("mandateId")
                                )
                            } else {
                                // Stored in fields as well so a download repeated after a
                                // permission grant can reuse them.
                                mandateId = mJsonObjectResult.optString("mandateId");
                                arnId = mJsonObjectResult.optString("arnid");
                                showMandateDialog(
                                    this@NseMandateFormActivity,
                                    mJsonObjectResult.optString("mandateId"),
                                    mJsonObjectResult.optString("arnid")
                                )

                            }
                        } else if (response.optInt("status") == -1) {
                            // The "error" text is preferred; "message" is shown only when the
                            // response has no "error" key.
                            if (response.has("error")) {
                                mAppApplication.showCommonDailog(
                                    this@NseMandateFormActivity,
                                    "Failed",
                                    response.optString("error"),
                                    "message"
                                )
                            } else
                                mAppApplication.showCommonDailog(
                                    this@NseMandateFormActivity,
                                    "Failed",
                                    response.optString("message"),
                                    "message"
                                )
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    mProgressDialog.dismiss()
                    // A response body is read as text and parsed as JSON so its "error" field can
                    // be toasted; a body that isn't JSON is only printed. Errors with no body
                    // other than NoConnectionError show nothing.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val jsonError = String(error.networkResponse.data)
                        // The body text becomes the error's message, which the next line parses
                        // back.
                        val volleyError = VolleyError(jsonError)
                        try {
                            val jsonObjectError = JSONObject(volleyError.message)
                            Toast.makeText(
                                this@NseMandateFormActivity,
                                jsonObjectError.optString("error"),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } else if (error is NoConnectionError) {
                        Toast.makeText(
                            this@NseMandateFormActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            ) {
                // Volley calls this while sending the request. Each call raises the shared
                // counter. Example: at 30 it becomes 31, so the session-expired dialog is shown
                // and the cookie is left out; at 30 or below the session tokens are sent as
                // cookies.
                override fun getHeaders(): Map<String, String> {
                    val header: HashMap<String, String> = HashMap<String, String>()
                    header["User-Agent"] = "MintApp"
                    mRequestCount++
                    if (mRequestCount > 30) {
                        val mAppApplication = application as AppApplication
                        mAppApplication.showCommonDailog(
                            this@NseMandateFormActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    } else
                        header["cookie"] =
                            "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID

                    return header
                }
            }
        // Timeout is 50000 ms, i.e. 50 s. retry() rethrows the error, so a failed attempt is not
        // repeated.
        jsonObjectRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        }
        // The screen's shared request queue is used for each submit.
        val requestQueue: RequestQueue = sharedRequestQueue()
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Fills the investor header from the record and prefills the first holder name with the
     * investor name.
     */
    private fun setData() {
        val tvName: TextView = findViewById(R.id.tvName)
        tvName.text = mJSONObject.optString("investorName")
        val tvIIN: TextView = findViewById(R.id.tvIIN)
        tvIIN.text = mUccIin
        val tvPAN: TextView = findViewById(R.id.tvPAN)
        tvPAN.text = mJSONObject.optString("firstHolderPAN")
        val tvTaxStatus: TextView = findViewById(R.id.tvTaxStatus)
        tvTaxStatus.text = mJSONObject.optString("taxStatusDescription")

        val etFirstName: TextInputEditText = findViewById(R.id.etFirstName)
        etFirstName.setText(mJSONObject.optString("investorName"))
    }


    /**
     * Opens a date picker starting on today; the callback stores the chosen date as both the API
     * string and the shown text.
     */
    private fun datePicker(isStartDate: Boolean) {
        val now: Calendar = Calendar.getInstance()
        val dpd: DatePickerDialog = DatePickerDialog.newInstance(
            { datePickerDialog, year, monthOfYear, dayOfMonth ->

                val formatter: NumberFormat = DecimalFormat("00")

                // monthOfYear is zero-based, hence the +1, and the "00" pattern pads to two
                // digits. Example: month index 2 and day 5 give "03" and "05", so the API string
                // is year-03-05 and the shown text 05-03-year.
                val monthStr: String = formatter.format((monthOfYear + 1).toLong())
                val dateStr: String = formatter.format(dayOfMonth.toLong())

                val dateAPI = "$year-$monthStr-$dateStr"
                val dateToShow = "$dateStr-$monthStr-$year"
                if (isStartDate) {
                    mStartDate = dateAPI
                    val tvstartDate: TextView = findViewById(R.id.tvstartDate)
                    tvstartDate.text = dateToShow

                } else {
                    mEndDate = dateAPI
                    val tvEndDate: TextView = findViewById(R.id.tvEndDate)
                    tvEndDate.text = dateToShow
                }

            },
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH)
        )
        // The start date can't be before today. The end date must be at least 180 days after
        // today, counted from today and not from the chosen start date.
        if (isStartDate) {
            val calendar: Calendar = Calendar.getInstance()
            dpd.setMinDate(calendar)
        } else {
            val calendar: Calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, 180)
            dpd.setMinDate(calendar)
        }
        dpd.show(getFragmentManager(), "Datepickerdialog")
    }


    /**
     * Hides the form behind a shimmer placeholder while the account list loads; both the success
     * and error listeners reveal the form again.
     */
    private fun getBankList() {

        val mainLayout: RelativeLayout = findViewById(R.id.relMain)
        mainLayout.visibility = View.GONE
        val shimmerFrameLayout: ShimmerFrameLayout = findViewById(R.id.shimmer_view_container)
        shimmerFrameLayout.visibility = View.VISIBLE
        val shimmerAnimView: ShimmerFrameLayout = findViewById(R.id.shimmer_view_container)
        shimmerAnimView.startShimmerAnimation()

        var bankUrl = ""
        try {
            var uid = ""
            var levelNo = ""
            val mJsonObjectParam = JSONObject()
            if (mSession!!.hasLoging) {
                if (mSession!!.loginType.equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid")
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
                } else {
                    uid = mSession!!.uid
                    levelNo = mSession!!.levelNo
                }
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            // uid and levelNo are wrapped in an object whose JSON text is placed straight into the
            // query as selectedUser.
            mJsonObjectParam.put("uid", uid)
            mJsonObjectParam.put("levelNo", levelNo)

            bankUrl =
                "https://${mSession?.userBrokerDomain}${mSession?.hostingPath}${Config.GET_NSE_BANKS}" +
                        "iinNo=${mUccIin}&investorUid=${uid}&selectedUser=${mJsonObjectParam}"
        } catch (_: Exception) {
        }
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.GET,
                bankUrl,
                { response ->

                    mRequestCount = 0
                    // A fresh list is made on each response and set before parsing, so after a
                    // failed parse mJsonBankList is initialized but empty.
                    mJsonBankList = ArrayList()
                    val bankList = ArrayList<String>()
                    try {
                        val mJsonObjectBankResponse = JSONObject(response)
                        if (bankUrl != null) {
                            insertApiData(
                                bankUrl,
                                "GET API CONTAINS REQ IN URL",
                                mJsonObjectBankResponse.toString(),
                                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                Config.GET_NSE_BANKS
                            )
                        }
                        // Accounts are read only on status 0; any other status leaves both lists
                        // empty.
                        if (mJsonObjectBankResponse.optInt("status") == 0) {
                            val jsonObjectResultBank =
                                mJsonObjectBankResponse.optJSONObject("result")
                            val mJsonArray: JSONArray = jsonObjectResultBank.optJSONArray("data")
                            val length: Int = mJsonArray.length()
                            var jsonObject: JSONObject

                            // Each label is bankName, accNo and accType joined by dashes and is
                            // added in step with its object, keeping index i the same in both
                            // lists.
                            for (i in 0 until length) {
                                jsonObject = mJsonArray.optJSONObject(i)
                                bankList.add(
                                    jsonObject.optString("bankName") + "-" +
                                            jsonObject.optString("accNo") + "-" +
                                            jsonObject.optString("accType")
                                )
                                mJsonBankList.add(jsonObject)

                            }
                        }

                    } catch (_: Exception) {
                    } finally {
                        // Runs even when parsing failed, so the form always reappears and the
                        // dropdown gets whatever entries were added before the failure.
                        val mainLayout: RelativeLayout = findViewById(R.id.relMain)
                        mainLayout.visibility = View.VISIBLE
                        val shimmerView: ShimmerFrameLayout = findViewById(R.id.shimmer_view_container)
                        shimmerView.visibility = View.GONE
                        val shimmerStopView: ShimmerFrameLayout = findViewById(R.id.shimmer_view_container)
                        shimmerStopView.stopShimmerAnimation()
                        setBankList(bankList)
                    }
                },
                { error ->
                    val tvNothing: TextView = findViewById(R.id.tvNothing)
                    tvNothing.visibility = View.VISIBLE
                    val recycleView: RecyclerView = findViewById(R.id.recycleView)
                    recycleView.visibility = View.GONE


                    val mainLayout: RelativeLayout = findViewById(R.id.relMain)
                    mainLayout.visibility = View.VISIBLE
                    val shimmerView: ShimmerFrameLayout = findViewById(R.id.shimmer_view_container)
                    shimmerView.visibility = View.GONE
                    val shimmerStopView: ShimmerFrameLayout = findViewById(R.id.shimmer_view_container)
                    shimmerStopView.stopShimmerAnimation()
                    // Same error handling as in mandateSubmit: a JSON body's "error" field is
                    // toasted and no connection gets the offline message.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val jsonError = String(error.networkResponse.data)
                        val volleyError = VolleyError(jsonError)

                        try {
                            val jsonObjectError = JSONObject(volleyError.message)
                            Toast.makeText(
                                this@NseMandateFormActivity,
                                jsonObjectError.optString("error"),
                                Toast.LENGTH_LONG
                            ).show()

                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {

                        Toast.makeText(
                            this@NseMandateFormActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // Any other error is only read here; the user sees no message.
                        val localizedMessage = error.getLocalizedMessage()
                    }
                } ) {
                // Same counter and cookie rule as the submit request's headers.
                override fun getHeaders(): Map<String, String> {
                    val header: HashMap<String, String> = HashMap<String, String>()
                    header["User-Agent"] = "MintApp"
                    mRequestCount++
                    if (mRequestCount > 30) {
                        val mAppApplication = application as AppApplication
                        mAppApplication.showCommonDailog(
                            this@NseMandateFormActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    } else
                        header["cookie"] =
                            "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                    return header
                }
            }
        // Same 50 s timeout and rethrowing retry as the submit request.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        }
        val requestQueue: RequestQueue = sharedRequestQueue()
        if (requestQueue != null) {
            requestQueue.add(stringRequest)
        }
    }

    /**
     * Keeps the original key listener in the view's tag, then removes it so the field can't be
     * typed into. The text therefore changes only through a dropdown pick or the one-account
     * prefill, which checkValidation relies on.
     */
    private fun makeDropDownOnlyView() {
        val spBankList: AutoCompleteTextView = findViewById(R.id.spBankList)
        val spBankList1: AutoCompleteTextView = findViewById(R.id.spBankList)
        spBankList.tag = spBankList1.keyListener

        val spBankList2: AutoCompleteTextView = findViewById(R.id.spBankList)
        spBankList2.keyListener = null
    }

    /**
     * Binds the labels to the dropdown and records the tapped position in mSelectedBankPosition.
     * With exactly one account the field is filled at once, and position 0 already points to it.
     */
    private fun setBankList(bankList: List<String>) {
        try {
            val codeAutoCompleteAdapter =
                ArrayAdapter(
                    this,
                    android.R.layout.simple_dropdown_item_1line,
                    bankList
                )
            val spBankList: AutoCompleteTextView = findViewById(R.id.spBankList)
            spBankList.setAdapter(codeAutoCompleteAdapter)
            if (bankList.size == 1) {
                val spBankList: AutoCompleteTextView = findViewById(R.id.spBankList)
                spBankList.setText(bankList[0])
            }
            val spBankListView: AutoCompleteTextView = findViewById(R.id.spBankList)
            spBankListView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                    mSelectedBankPosition = i
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows the result of a successful submit. For NACH, message is the email quoted in the text
     * and the button only closes; for physical, message and data are mandateId and arnid, and the
     * button starts the download before closing.
     */
    fun showMandateDialog(context: Context, message: String, data: String) {
        val builder = android.app.AlertDialog.Builder(context)
        val inflater =
            context.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.dialog_mandate_pdf, null)
        builder.setView(view)

        val alertDialog = builder.create()

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvName = view.findViewById<TextView>(R.id.textView30)
        val tvDownload = view.findViewById<TextView>(R.id.tvDownload)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)

        if (mMandateType.equals("nach")) {
            tvDownload.text = getString(R.string.Ok)
            tvName.text =
                "Mandate approval link has been sent to " + message + " by NSE. Click on that link and Approve the Mandate"


        } else {
            tvDownload.text = getString(R.string.download)
            tvName.text =
                "Please download, Sign and Upload"

        }


        // The transparent window background lets only the inflated layout's own background show.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        tvDownload.setOnClickListener {
            if (!mMandateType.equals("nach")) {
                downloadMandateForm(message, data)
            }
            alertDialog.dismiss()


        }

        tvCancel.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }


    /**
     * Shown after a PDF is saved. The share button offers the file to other apps; the other button
     * opens it in a viewer when type is "pdf". Both close the dialog and finish this screen.
     */
    fun showFormDialog(context: Context, type: String, file: File?) {
        val builder = android.app.AlertDialog.Builder(context)
        val inflater =
            context.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.dialog_factsheet_pdf, null)
        builder.setView(view)

        val alertDialog = builder.create()

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvName = view.findViewById<TextView>(R.id.textView30)
        val tvDownload = view.findViewById<TextView>(R.id.textView31)
        val tvCancel = view.findViewById<TextView>(R.id.textView36)

        tvTitle.text = "Mandate Form"
        tvName.text = "Mandate form downloaded successfully"
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        tvDownload.setOnClickListener {
            alertDialog.dismiss()
            val intentShareFile = Intent(Intent.ACTION_SEND)
            // The authority is the package name plus ".fileprovider", which has to match a
            // provider declared for the app, or getUriForFile throws.
            val filePath: Uri = FileProvider.getUriForFile(
                this.baseContext, this.packageName + ".fileprovider",
                file!!
            )
            intentShareFile.type = "application/pdf"
            intentShareFile.putExtra(Intent.EXTRA_STREAM, filePath)
            // Lets the receiving app read the content URI without storage access of its own.
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            startActivity(
                Intent.createChooser(
                    intentShareFile,
                    "Share with"
                )
            );
            // Finishes straight after starting the chooser, so sharing continues without this
            // screen.
            finish()

        }

        tvCancel.setOnClickListener {
            if (type.equals("pdf")) {
                val path: Uri = FileProvider.getUriForFile(
                    this.baseContext, this.packageName + ".fileprovider",
                    file!!
                )
                val intentPDF = Intent(Intent.ACTION_VIEW)
                intentPDF.setDataAndType(path, "application/pdf")
                intentPDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                intentPDF.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

                try {
                    startActivity(intentPDF)

                } catch (e: ActivityNotFoundException) {

                    Toast.makeText(
                        this,
                        this.getString(R.string.txt_no_pdf_viewer_installed),
                        Toast.LENGTH_LONG
                    )
                        .show()

                }
            }
            alertDialog.dismiss()
            finish()
        }

        alertDialog.show()


    }

    /**
     * Requests storage read and write access. Once both are granted, the download repeats with the
     * stored mandateId and arnId. A permanent denial shows a message instead.
     */
    private fun setPermission() {
        Dexter.withActivity(this)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        this@NseMandateFormActivity.downloadMandateForm(mandateId, arnId)

                    }
                    if (report.isAnyPermissionPermanentlyDenied) {
                        Toast.makeText(
                            applicationContext, "Storage permission is required to download the mandate form",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }

                // Continues the request without showing a rationale, so the system permission
                // dialog appears directly.
                override fun onPermissionRationaleShouldBeShown(p0: MutableList<PermissionRequest>?, p1: PermissionToken) {
                    p1.continuePermissionRequest()
                }
            })
            .withErrorListener(PermissionRequestErrorListener {
                Toast.makeText(
                    applicationContext, "Error occurred! ",
                    Toast.LENGTH_SHORT
                )
                    .show()
            })
            .onSameThread()
            .check()
    }

    /**
     * Only the write permission is checked. Without it the call hands off to setPermission and
     * returns; after a grant setPermission calls back here using the stored mandateId and arnId,
     * not the arguments of this call.
     */
    fun downloadMandateForm(mandateId: String, arnId: String) {

        if (ActivityCompat.checkSelfPermission(this@NseMandateFormActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            setPermission()
            return

        }
        val mProgressDialog = UtilityKotlin.setProgressDialog(this@NseMandateFormActivity, getString(R.string.txt_downloading_file_please_wait))
        mProgressDialog.show()
        var downloadUrl = ""
        try {


            // The query is appended directly after Config.DOWNLOAD_PHYSICAL_MANDATE_NSE.
            downloadUrl =
                "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}${Config.DOWNLOAD_PHYSICAL_MANDATE_NSE}" +
                        "mandateId=${mandateId}&arnid=${arnId}"

            // Decoding runs on the whole built URL, so percent-escapes in any part become raw
            // characters. If decoding throws, the undecoded URL from the previous statement is
            // kept.
            downloadUrl = URLDecoder.decode(downloadUrl, "UTF-8")
        } catch (_: Exception) {
        }
        // The listener receives the response body as a byte array, which is written out unchanged
        // as the PDF.
        val imageRequest = object : InputStreamVolleyRequest(Request.Method.GET,
            downloadUrl,
            Response.Listener<ByteArray> { response ->
                try {
                    if (response != null) {
                        try {
                            if (downloadUrl != null) {
                                // The logged response is the byte array's default toString text,
                                // not the file's contents.
                                insertApiData(
                                    downloadUrl!!, "GET API CONTAINS REQ IN URL", response.toString(),
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.DOWNLOAD_PHYSICAL_MANDATE_NSE
                                )
                            }
                            // Saved under the public Downloads directory in the "Mint_Lorvabex"
                            // folder, which is created when missing.
                            val dir = File(
                                Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS
                                ).toString() + "/" + "Mint_Lorvabex" + "/"
                            )
                            if (!dir.isDirectory) {
                                dir.mkdirs()
                            }
                            // The file name uses the current time in milliseconds, so each
                            // download gets a new name rather than replacing an earlier form.
                            val c = Calendar.getInstance()
                            val date = c.time

                            val destinationFile = File(dir, "mandate_form" + date.time + ".pdf")
                            // createNewFile returns false if the file already exists; the stream
                            // below writes the file either way.
                            destinationFile.createNewFile()
                            val outputStream = FileOutputStream(destinationFile)
                            outputStream.write(response)
                            outputStream.close()
                            // The share and open dialog appears only when the file was written
                            // without an exception.
                            showFormDialog(this@NseMandateFormActivity, "pdf", destinationFile)
                        } catch (e: Exception) {
                            Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE")
                            e.printStackTrace()
                        }
                    }
                } finally {
                    // The finally dismisses the progress dialog whether or not saving succeeded.
                    mProgressDialog.dismiss()
                }
                mProgressDialog.dismiss()
            },
            Response.ErrorListener { error ->
                error.printStackTrace()
                mProgressDialog.dismiss()
            },
            null)
        {
            // Same counter and cookie rule as the other requests, so downloads also raise
            // mRequestCount, and this path never resets it.
            override fun getHeaders(): Map<String, String> {
                val header: HashMap<String, String> = HashMap<String, String>()
                header["User-Agent"] = "MintApp"
                mRequestCount++
                if (mRequestCount > 30) {
                    val mAppApplication = application as AppApplication
                    mAppApplication.showCommonDailog(
                        this@NseMandateFormActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                } else
                    header["cookie"] =
                        "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return header
            }
        }
        // Timeout is 300000 ms, i.e. 5 minutes, to allow for the PDF body. retry() rethrows every
        // error.
        imageRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 300000
            }

            override fun getCurrentRetryCount(): Int {
                return 300000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        }
        // The request uses the screen's shared queue, built on an explicit HurlStack.
        sharedRequestQueue().add(imageRequest)
    }
}
