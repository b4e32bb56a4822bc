/*
 * Runs a purchase screen for one scheme on behalf of an NSE profile. onCreate reads both as JSON
 * from the intent extras, and the scheme extra starts Volley requests for investment types and,
 * when a profile is selected, for folios, banks and mandates. The purchase-type and scheme-type
 * radio groups each fetch the scheme details again, and that response fills the frequency and SIP
 * day, month and year dropdowns that build mSeletedDate and mSeletedEndDate. Four checkboxes act
 * as one payment-mode choice, and setButtonsToggle recomputes mIsBuyButtonEnable after every input
 * change. checkValidation gates the flow, callPurchaseNseApi builds and posts the order from this
 * shared state, and insertApiData logs each response.
 */
package lorvabex.common.factsheet.transaction

import android.os.Bundle
import android.view.Display
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.iw.manishaggarwal.R
import lorvabex.client.adapter.RecycleBankAdapter
import lorvabex.client.adapter.RecycleMandateAdapter
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.utils.AppSession
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import lorvabex.utils.edittext.MaskedEditText
import com.google.android.material.textfield.TextInputLayout
import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import java.text.SimpleDateFormat
import java.util.Date
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import lorvabex.activity.AppApplication
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import android.content.Context
import java.text.ParseException
import kotlin.text.Charsets
import com.wang.avi.AVLoadingIndicatorView
import java.text.DecimalFormat
import java.util.ArrayList
import android.widget.ProgressBar
import android.content.Intent
import com.android.volley.toolbox.JsonObjectRequest
import lorvabex.activity.PaymentActivity
import lorvabex.common.orderstatus.OrderStatusActivity
import java.util.regex.Pattern

// Activity that hosts the new NSE purchase screen.


// Payment-mode checkbox handlers and the screen setup that toggles which payment fields are visible.

// Activity for NSE transactions. Loads the NSE bank and mandate lists from the server,
// validates and formats dates, and fills the selected mandate data into an existing JSON object.

// Part 7 of 10 of the FactNewNseTransactionActivity class: the scheme-details request, its
// success and error handling, and the frequency dropdown setup.
// Members used here and declared in other parts:
//   fun setMPosFreQuency(mPosFreQuency: Int)
//   private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String)
//   private fun setDate()
//   private fun setMonth()
//   private fun setMonth2()
//   private fun setYear2()
//   fun setUsername(name: String): String?

class FactNewNseTransactionActivity : AppCompatActivity() {

    /**
     * Each success listener below sets this back to 0 before it handles its response body.
     */
    private var mRequestCount = 0
    /**
     * Backs the horizontal recycleView list. It holds bank rows for net banking, RTGS and cheque,
     * and mandate rows when Mandate mode is chosen. Its mHashSelection map decides whether Buy is
     * enabled and which row callPurchaseNseApi uses. It is null until setAdapters runs.
     */
    private var mBankAdapter: RecycleBankAdapter? = null
    /**
     * Backs rvMandateList and is filled by getMandateList. Its selection map is checked by
     * checkValidation for SIP orders and read by setMandateData when the mandate fields are added
     * to the payment details.
     */
    private var mMandateAdapter: RecycleMandateAdapter? = null
    /**
     * Stays null until getBankList parses a response. The payment-mode handlers skip the adapter
     * update while it is null or empty.
     */
    private var mBankList: ArrayList<JSONObject>? = null
    /**
     * initializer creates this as an empty list, so onCheck2Click can call isNotEmpty on it before
     * any mandate response arrives. A status-0 mandate response replaces it with the parsed rows.
     */
    private var mMandateList: ArrayList<JSONObject>? = null
    lateinit var mSession: AppSession

    /**
     * Must be assigned before the request builders read it, because they take customerid or iinNo
     * from it. getDataFromBundle assigns it from the dataNse extra, or to an empty object when
     * that extra is absent. It also supplies nseid and investorName.
     */
    private lateinit var mJSONObjectNseProfile: JSONObject
    /**
     * Scheme JSON from the dataNfoScheme extra. It supplies schemeGroupName and lumpsumMinAmount
     * for the form, schemeId for the folio request, and schemeGroupId for the investment-type and
     * scheme-detail requests.
     */
    private lateinit var mJsonObjectNfoScheme: JSONObject
    /**
     * Folio objects in response order. Entry i here is dropdown row i + 1, because setFolioList
     * puts "New Folio" at row 0. For that reason callPurchaseNseApi reads mPosFolio - 1.
     */
    private var mJsonFolioList: MutableList<JSONObject>? = null
    /**
     * Set by setDate to the moment eight days from now. It is the source of mDateAfter8days, which
     * sets the default SIP day.
     */
    private var mCalendar: Calendar? = null
    /**
     * Day-of-month values from the first scheme-detail entry. Each scheme-detail response resets
     * it to an empty array before parsing, and setDate turns it into the two-digit day dropdown.
     */
    private var mSIPDateArray: JSONArray? = null
    /**
     * Two-digit month numbers of the three start months that setMonth offers, in the same order as
     * the displayed short month names.
     */
    private var mMonthListNumber: ArrayList<String>? = null
    /**
     * The twelve month numbers "01" to "12" that setMonth2 builds alongside the short month names
     * of the end-month dropdown.
     */
    private var mMonthListNumber2: ArrayList<String>? = null
    /**
     * Distinct years among the three start months. It holds one year, or two when the three months
     * cross a year end. setYear disables the year dropdown when it has one entry.
     */
    private var mYearList: ArrayList<String>? = null
    /**
     * End-year choices from the year of now plus one year, one month and eight days, up to 2099
     * inclusive, as built by setYear2.
     */
    private var mYearList2: ArrayList<String>? = null
    /**
     * Shows the rl_filter payment panel. Callers make rl_filters visible just before they start
     * it.
     */
    private var slideUpAnimation: Animation? = null
    /**
     * Hides the payment panel. Its listener in setListeners sets rl_filters to GONE when the
     * animation ends, so the panel stays on screen while it slides out.
     */
    private var slideDownAnimation: Animation? = null

    /**
     * Taken from the profileSelected extra. When it is false, checkValidation and
     * checkValidationForIIn show a prompt to pick an applicant instead of going on.
     */
    private var isProfileSelected = false
    /**
     * Written by setButtonsToggle. The tvBuy click places the order only while this is true.
     */
    private var mIsBuyButtonEnable = false
    /**
     * Set by the cheque-date watcher: true after a 10-character entry passes validateDateFormat,
     * false otherwise. The cheque branch of setButtonsToggle needs it to be true.
     */
    private var mIsRightDateFormatForMask2 = false
    /**
     * Picked through radioGroup1. It is "pay_now" or "email" under net banking, and "pay_later" or
     * "already_paid" under RTGS. callPurchaseNseApi turns it into immediatePayment or
     * isAlreadyPaid.
     */
    private var mPaymentOption = ""
    /**
     * One of "netBanking", "Mandate", "RTGS" or "cheque", or empty while no payment box is
     * checked. Comparisons ignore case. callPurchaseNseApi maps these to the wire values online,
     * debitMandate, rtgs/neft and cheque.
     */
    private var mPaymentMode = ""
    /**
     * Copied from the "schid" field of the first scheme-detail entry and sent as the item's schid.
     */
    private var mSchemeId = ""
    /**
     * Copied from the "name" field of the first scheme-detail entry and sent as the item's
     * schemeName.
     */
    private var mSchemeName = ""
    /**
     * SIP start date as year, short month name and two-digit day joined by "-". It is rebuilt
     * whenever any of the three start dropdowns changes, and it passes through
     * UtilityKotlin.covertDateString before it is compared or sent.
     */
    private var mSeletedDate = ""
    /**
     * SIP end date, built the same way from mEndYear, mEndMoth and mEndDate. checkValidation
     * ignores it while the until-cancel box is checked.
     */
    private var mSeletedEndDate = ""
    /**
     * Today plus eight days as yyyy-MM-dd. It is written by setDate and checkValidation, and
     * setYear uses its year part to pick the default start year.
     */
    private var mDateAfter8days = ""
    /**
     * Sent as subType. The listener stores "NRP" for the first child of rg_choose_invest_opt and
     * "SIP" for the second.
     */
    private var mPurchaseType = "NRP"//SIP ,NRP
    /**
     * "G", "DP" or "DR" from radioGroup2, and empty until a type is picked. It is sent as
     * investmentType, and only G changes how scheme details and frequency are handled.
     */
    private var mSchemeType = ""

    /**
     * Dropdown positions, where -1 means nothing has been picked yet. mPosFolio is set by the
     * folio click listener, and callPurchaseNseApi treats 0 or below as a new folio. mPosFreQuency
     * is set by the frequency click listener.
     */
    var posFund = -1
    var mPosScheme = -1
    var mPosFolio = -1
    var mPosArn = -1
    var mPosFreq = -1
    var mPosFreQuency = -1
    var mPosStartDate = -1
    var mPosEndDate = -1
    var mPosStartMonth = -1
    var mPosEndMonth = -1
    var mPosStartYear = -1
    var mPosEndYear = -1
    /**
     * Current dropdown texts. The days are two digits, the months are short month names and the
     * years have four digits. mEndDate is always given the value of mStartDate, because the
     * end-day field only mirrors the start day. Each triple is joined with "-" into mSeletedDate
     * or mSeletedEndDate.
     */
    private var mStartDate = ""
    private var mEndDate = ""
    private var mStartYear = ""
    private var mStartMonth = ""
    private var mEndMoth = ""
    private var mEndYear = ""
    /**
     * Frequency text picked in spFrequency, already title-cased by setUsername. callPurchaseNseApi
     * sends it lower-cased.
     */
    private var mFrequency = ""
    /**
     * Both values come from the profile extra. checkValidationForIIn loads no folio, bank or
     * mandate lists while mNseId is empty or the text "null".
     */
    private var mInvestorName = ""
    private var mNseId = ""
    /**
     * Created in initializer before any request is queued. insertApiData dereferences it for every
     * logged response.
     */
    private var db: ApiDataBase? = null

    /**
     * Matches on the child index of the checked button rather than its id, so the layout must keep
     * the lumpsum button first and the SIP button second. Any other index changes nothing except
     * the refresh at the end.
     */
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        when (findViewById<RadioGroup>(R.id.rg_choose_invest_opt).indexOfChild(findViewById<View>(checkedId))) {
            // Lumpsum: the chosen button's text turns white and the other turns grey.
            0 -> {
                mPurchaseType = "NRP"
                findViewById<RadioButton>(R.id.rb_lumpsum).setTextColor(
                    ContextCompat.getColor(
                        this@FactNewNseTransactionActivity,
                        R.color.colorWhite
                    )
                )
                findViewById<RadioButton>(R.id.rb_sip).setTextColor(
                    ContextCompat.getColor(
                        this@FactNewNseTransactionActivity,
                        R.color.colorGrey_500
                    )
                )
            }

            // SIP: the colours swap, and the SIP-only rows are shown by the scheme-detail
            // response.
            1 -> {
                mPurchaseType = "SIP"
                findViewById<RadioButton>(R.id.rb_lumpsum).setTextColor(
                    ContextCompat.getColor(
                        this@FactNewNseTransactionActivity,
                        R.color.colorGrey_500
                    )
                )
                findViewById<RadioButton>(R.id.rb_sip).setTextColor(
                    ContextCompat.getColor(
                        this@FactNewNseTransactionActivity,
                        R.color.colorWhite
                    )
                )
            }
        }
        // Scheme details depend on subType, so every switch between lumpsum and SIP sends a new
        // scheme-detail request.
        updateAmountAndFreq()
    }

    /**
     * Every response handler calls this with the request URL, a request label, the raw response
     * and a timestamp. The screen label is fixed, so all log rows from this activity share it.
     */
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {
        val api = ApiDataModel(url, req, res, "New Purchase Screen",dateTime, endPoint )
        // The insert runs on the disk executor so the database write stays off the main thread
        // that Volley delivers responses on.
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(api)
        }
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * The call order matters. initializer creates the session and database before
     * getDataFromBundle can queue requests, and initialUiSetUp hides every section before any
     * response can reveal one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfo_nse_transaction)
        initializer()
        initialUiSetUp()
        // The profile is read here before the scheme, so setTopScheme sees mNseId and
        // isProfileSelected when it decides whether to load folios, banks and mandates.
        getDataFromBundle()
        makeDropDownOnlyView()
        // The adapters are created after those requests are queued. Volley delivers responses on
        // the main thread after onCreate returns, so the handlers find the adapters in place.
        setAdapters()
        setButtonsToggle()
        setListeners()
    }


    /**
     * Session, database, an empty mandate list and both panel animations have to exist before any
     * request or listener uses them.
     */
    private fun initializer() {
        db= ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mMandateList = ArrayList()
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
    }

    /**
     * A missing extra gives an empty JSON object. Unparsable JSON is only printed and leaves the
     * field unassigned.
     */
    private fun getDataFromBundle() {
        val bundle = intent.extras
        if (bundle != null){
            // A missing profileSelected key counts as no applicant selected.
            isProfileSelected = if (bundle.containsKey("profileSelected")){
                bundle.getBoolean("profileSelected")
            }else{
                false
            }
            // The profile has to be parsed before the scheme block below, because setTopScheme
            // ends in checkValidationForIIn, which reads mNseId.
            if (bundle.getString("dataNse") != null) {
                try {
                    val nseProfile = bundle.getString("dataNse")
                    if (nseProfile != null) {
                        mJSONObjectNseProfile = JSONObject(nseProfile)
                        mNseId = mJSONObjectNseProfile.optString("nseid")
                        mInvestorName = mJSONObjectNseProfile.optString("investorName")
                    }else{
                        mJSONObjectNseProfile = JSONObject()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
               mJSONObjectNseProfile  =JSONObject()
            }


            // A present scheme extra fills the scheme name and amount and starts
            // getInvestmentType. With a selected profile and a usable nseid, it also starts the
            // folio, bank and mandate requests.
            if (bundle.getString("dataNfoScheme") != null) {
                try {
                    val nfoScheme = bundle.getString("dataNfoScheme")
                    if (nfoScheme != null) {
                        mJsonObjectNfoScheme = JSONObject(nfoScheme)
                        setTopScheme(mJsonObjectNfoScheme)
                    }else{
                        mJsonObjectNfoScheme = JSONObject()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                mJsonObjectNfoScheme  =JSONObject()
            }
        } else {
            Bundle()
        }

    }
    /**
     * Width in pixels of the default display. Both list adapters receive it.
     */
    private fun getDisplayWidth(): Int {
        val display: Display = windowManager!!.defaultDisplay
        return display.width
    }

    /**
     * Both lists scroll horizontally and keep a fixed size. They start with empty lists, and the
     * responses fill them through updateList.
     */
    private fun setAdapters() {

        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.recycleView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvMandateList).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.rvMandateList).setHasFixedSize(true)

        // Tapping a bank row changes the adapter's selection map, so the Buy state is recomputed
        // straight away.
        mBankAdapter = RecycleBankAdapter(this, ArrayList(), getDisplayWidth(),
            object : RecycleBankAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    try {
                        setButtonsToggle()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

        mMandateAdapter = RecycleMandateAdapter(this, ArrayList(), getDisplayWidth(),
            object : RecycleMandateAdapter.OnItemClickListener{
                override fun onItemClick(position: Int) {
                    try {
                        mMandateAdapter?.mDataList!![position]
                    } catch (e: Exception){
                        e.printStackTrace()
                    }
                }

            })
        // The adapters are attached only after both exist, so the response handlers' updateList
        // calls reach a bound list.
        findViewById<RecyclerView>(R.id.rvMandateList).adapter = mMandateAdapter
        findViewById<RecyclerView>(R.id.recycleView).adapter = mBankAdapter

    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back_transactions).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        // The purchase-type listener is the field declared above, so toggling it also refetches
        // scheme details.
        findViewById<RadioGroup>(R.id.rg_choose_invest_opt).setOnCheckedChangeListener(onCheckedChangeListener)

        findViewById<CheckBox>(R.id.checkbox1).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onCheck1Click()
            }
        })

        findViewById<CheckBox>(R.id.checkbox2).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onCheck2Click()
            }
        })


        findViewById<CheckBox>(R.id.checkbox3).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onCheck3Click()
            }
        })


        findViewById<CheckBox>(R.id.checkbox4).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onCheck4Click()
            }
        })


        // The close icon only starts the slide-down. rl_filters is hidden in that animation's end
        // callback below.
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
            }
        })



        // The payment-mode button runs the checkValidation gates. Depending on purchase type and
        // the pay-now box, it opens the payment panel or places a mandate order straight away.
        findViewById<TextView>(R.id.tvPaymentMode).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                checkValidation()
            }
        })

        // Buy does nothing until setButtonsToggle has set mIsBuyButtonEnable for the current
        // inputs.
        findViewById<TextView>(R.id.tvBuy).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (mIsBuyButtonEnable) {
                    callPurchaseNseApi()
                }
            }
        })


        // The two radio buttons mean different things per mode. Under net banking they are pay now
        // or email. Under RTGS they are pay later, which hides the transfer-date row, or already
        // paid, which shows it. clearCheck also reaches this listener with id -1, which matches
        // neither branch.
        findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.radio1 -> //pay now
                    {
                        if (mPaymentMode.equals("netBanking",true)) {
                            mPaymentOption = "pay_now"
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                        } else if (mPaymentMode.equals("RTGS",true)) {
                            mPaymentOption = "pay_later"
                            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
                        }

                        setButtonsToggle()
                    }
                    R.id.radio2 -> //send payment instrument
                    {
                        if (mPaymentMode.equals("netBanking",true)) {
                            mPaymentOption = "email"
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                        } else if (mPaymentMode.equals("RTGS",true)) {
                            mPaymentOption = "already_paid"
                            findViewById<LinearLayout>(R.id.linerDate).visibility = View.VISIBLE
                        }

                        setButtonsToggle()
                    }
                }
            }
        })

        // Each scheme-type choice stores its code and refetches scheme details, because both the
        // frequency list and the SIP days depend on investmentType.
        findViewById<RadioGroup>(R.id.radioGroup2).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.radioSchemeType1 -> {
                        mSchemeType = "G"
                        updateAmountAndFreq()
                    }

                    R.id.radioSchemeType2 -> {
                        mSchemeType = "DP"
                        updateAmountAndFreq()
                    }
                    R.id.radioSchemeType3 -> {
                        mSchemeType = "DR"
                        updateAmountAndFreq()
                    }
                }
            }
        })

        // Checking until-cancel hides the end-date row. checkValidation then skips the one-year
        // rule, and callPurchaseNseApi sends an end date in year 2099.
        findViewById<CheckBox>(R.id.until_cancel).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = View.VISIBLE
                }
            }
        })

        // Validates the RTGS transfer date typed into the masked field.
        findViewById<MaskedEditText>(R.id.dateofBirth).addTextChangedListener(object : TextWatcher{
            // a shorter text than before means the user is deleting, so no validation then
            var beforeTextChangedLength: Int = 0
            override fun afterTextChanged(editable: Editable) {
                if (beforeTextChangedLength > editable.length) {
                    return
                }else {
                    val date = editable.toString()
                    // Only a full dd-MM-yyyy entry of 10 characters is validated. Shorter text is
                    // flagged and the field takes focus again.
                    if (date.length == 10) {
                        if (validateDateFormat(date)) {
                            setButtonsToggle()
                        } else {
                            findViewById<MaskedEditText>(R.id.dateofBirth).error = ""
                            findViewById<MaskedEditText>(R.id.dateofBirth).requestFocus()
                            setButtonsToggle()
                        }
                    } else {
                        findViewById<MaskedEditText>(R.id.dateofBirth).error = ""
                        findViewById<MaskedEditText>(R.id.dateofBirth).requestFocus()
                        setButtonsToggle()
                    }
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                beforeTextChangedLength = charSequence.length
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        // Same pattern as above for the cheque date, but it also records the result in
        // mIsRightDateFormatForMask2 for the cheque branch of setButtonsToggle.
        findViewById<MaskedEditText>(R.id.etChequeDate).addTextChangedListener(object : TextWatcher{
            var beforeTextChangedLength: Int = 0
            override fun afterTextChanged(editable: Editable) {
                if (beforeTextChangedLength > editable.length) {
                    return
                } else {
                    val date = editable.toString()
                    // An impossible day such as 31 in a 30-day month fails the strict parse, so
                    // the flag becomes false and Buy stays disabled.
                    if (date.length == 10) {
                        if (validateDateFormat(date)) {
                            mIsRightDateFormatForMask2 = true

                            setButtonsToggle()
                        } else {
                            mIsRightDateFormatForMask2 = false
                            setButtonsToggle()
                            findViewById<MaskedEditText>(R.id.etChequeDate).error = ""
                            findViewById<MaskedEditText>(R.id.etChequeDate).requestFocus()
                        }
                    } else {
                        mIsRightDateFormatForMask2 = false
                        findViewById<MaskedEditText>(R.id.etChequeDate).error = ""
                        findViewById<MaskedEditText>(R.id.etChequeDate).requestFocus()
                        setButtonsToggle()
                    }
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                beforeTextChangedLength = charSequence.length
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        // Hiding rl_filters only after the slide ends keeps the panel visible for the whole
        // animation.
        slideDownAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })

        // Any edit to the transfer number or cheque number recomputes the Buy state, because both
        // are required fields in their modes.
        findViewById<EditText>(R.id.etTransferNo).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                setButtonsToggle()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<EditText>(R.id.etChequeNumber).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                setButtonsToggle()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

    }
    /**
     * Together with onCheck2Click, onCheck3Click and onCheck4Click, this makes the four checkboxes
     * behave as a single choice. Checking one clears the others and highlights its own container.
     * Unchecking the current one clears every box, resets mPaymentMode to empty and hides all
     * payment sections.
     */
    private fun onCheck1Click() {
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked) {
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = true
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false


            // Net banking reuses the option radios with the Pay_Now and Send_Payment labels.
            mPaymentMode = "netBanking"

            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)

            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Now)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Send_Payment)

            // Clearing the radios drops any choice made under another mode. setButtonsToggle then
            // sees neither radio checked until the user picks one again.
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()
            // Throws if mBankAdapter is still null when this is tapped; a missing or empty list
            // leaves the adapter showing its previous contents.
            if (!mBankList.isNullOrEmpty()) {
                // The bank rows are pushed again with the new mode string, so the adapter shows
                // bank data rather than mandate rows left from Mandate mode.
                mBankAdapter!!.updateList(mBankList!!, mPaymentMode)
            }

            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE

            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        } else {
            // Unchecking net banking leaves no payment mode selected and hides every payment
            // section.
            mPaymentMode = ""

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE

            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        setButtonsToggle()
    }

    /**
     * Mandate mode lists the mandates inside the bank list view, under the Choose_Mandate label,
     * and hides the option radios.
     */
    private fun onCheck2Click() {

        if ((findViewById<View>(R.id.checkbox2) as CheckBox).isChecked) {

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = true
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = false

            mPaymentMode = "Mandate"
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Mandate)
            // The mandate list is never null here because initializer created it. An empty list
            // leaves the adapter with whatever rows it had before.
            if (mMandateList!!.isNotEmpty()) {
                mBankAdapter!!.updateList(mMandateList!!, mPaymentMode)
            }
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE

            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE

        } else {

            mPaymentMode = ""

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = false

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE

            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        setButtonsToggle()

    }

    private fun onCheck3Click() {

        if ((findViewById<View>(R.id.checkbox3) as CheckBox).isChecked) {
            // RTGS reuses the option radios with the Pay_Later and Already_Paid labels, and shows
            // the bank list beside them.
            mPaymentMode = "RTGS"

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = true
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = false

            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            // If the bank list is empty, the adapter is not updated and may still hold mandate
            // entries from an earlier Mandate selection.
            if (!mBankList.isNullOrEmpty()) {
                mBankAdapter!!.updateList(mBankList!!, mPaymentMode)
            }
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE
            (findViewById<View>(R.id.radio1) as RadioButton).text = getString(R.string.Pay_Later)
            (findViewById<View>(R.id.radio2) as RadioButton).text = getString(R.string.Already_Paid)
            (findViewById<View>(R.id.radioGroup1) as RadioGroup).clearCheck()


            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        } else {

            mPaymentMode = ""

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = false

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE

            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        setButtonsToggle()

    }

    private fun onCheck4Click() {

        if ((findViewById<View>(R.id.checkbox4) as CheckBox).isChecked) {
            // Cheque mode shows the bank list together with the cheque number and cheque date
            // rows, and needs no option radio.
            mPaymentMode = "cheque"

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.selected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = true

            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            if (!mBankList.isNullOrEmpty()) {
                mBankAdapter!!.updateList(mBankList!!, mPaymentMode)
            }
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE

            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
        } else {

            mPaymentMode = ""

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = false

            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        setButtonsToggle()

    }

    /**
     * Every optional section starts hidden. The investment-type and scheme-detail responses, or
     * the payment-mode taps, reveal the ones that apply.
     */
    private fun initialUiSetUp() {
        findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.til_folio).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
    }

    /**
     * Each dropdown field saves its own KeyListener in its view tag and then drops it, so typing
     * is ignored and only list picks change the text. The saved listener in the tag allows typing
     * to be restored later.
     */
    private fun makeDropDownOnlyView() {
        (findViewById<View>(R.id.spFolio) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spFolio) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spFolio) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spScheme) as TextInputEditText).setTag((findViewById<View>(R.id.spScheme) as TextInputEditText).keyListener)
        (findViewById<View>(R.id.spScheme) as TextInputEditText).setKeyListener(null)
        (findViewById<View>(R.id.spFrequency) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spFrequency) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spFrequency) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spDate) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spDate) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spDate) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spMonth) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spMonth) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spMonth) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spYear) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spYear) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spYear) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spDate2) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spDate2) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spDate2) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spMonth2) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spMonth2) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spMonth2) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spYear2) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spYear2) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spYear2) as AutoCompleteTextView).setKeyListener(null)
    }

    /**
     * Any error flag left on the transfer-date field is cleared whenever the screen returns.
     */
    override fun onResume() {
        super.onResume()
        (findViewById<View>(R.id.dateofBirth) as MaskedEditText).error = null
        // Reports the activity's simple class name as the current screen to Firebase Analytics.
        val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        analytics.setCurrentScreen(this, this.javaClass.simpleName, null)
    }

    /**
     * The frequency row is hidden only for a lumpsum purchase of the G type. For example, lumpsum
     * with DP shows it, SIP with G shows it, and an empty scheme type also shows it. The scheme
     * details are then fetched for the new combination.
     */
    private fun updateAmountAndFreq() {
        if (mSchemeType.equals("G", ignoreCase = true)) {
            // for GROWTH scheme
            if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                (findViewById<View>(R.id.llFreq) as LinearLayout).visibility =
                    View.VISIBLE
            } else {
                (findViewById<View>(R.id.llFreq) as LinearLayout).visibility =
                    View.GONE
            }
        } else {
            // for DIV
            (findViewById<View>(R.id.llFreq) as LinearLayout).visibility =
                View.VISIBLE
        }
        getSchemeDetails()
    }

    /**
     * The return value is Unit, or the Int that Log.e returns after an exception. The click
     * listener that calls this ignores it.
     */
    private fun checkValidation(): Any? {
        var result: Any? = Unit
        // The gates run in order: applicant selected, scheme type chosen, no visible error
        // message, amount entered. Only then does the purchase type decide the next step.
        if (isProfileSelected) {
            if ((findViewById<View>(R.id.radioGroup2) as RadioGroup).checkedRadioButtonId == -1) {
                Toast.makeText(
                    this,
                    getString(R.string.new_purchase_text_select_scheme),
                    Toast.LENGTH_SHORT
                ).show()
            } else if ((findViewById<View>(R.id.radioGroup2) as RadioGroup).checkedRadioButtonId == -1) {
                Toast.makeText(
                    this,
                    getString(R.string.new_purchase_text_select_scheme_type),
                    Toast.LENGTH_SHORT
                ).show()
            } else if ((findViewById<View>(R.id.radioGroup2) as RadioGroup).checkedRadioButtonId != -1 && (findViewById<View>(R.id.tvErrorMessage) as TextView).visibility == View.VISIBLE) {
                Toast.makeText(
                    this,
                    getString(R.string.new_purchase_text_select_another_scheme_type),
                    Toast.LENGTH_SHORT
                ).show()
            } else if ((findViewById<View>(R.id.amount) as TextInputEditText).getText()
                    .toString() == ""
            ) {
                Toast.makeText(this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT)
                    .show()
            } else {
                // A lumpsum order needs no date checks. Once the keyboard is closed, the payment
                // panel slides up.
                if (mPurchaseType.equals("NRP", ignoreCase = true)) {
                    Utils.hideKeyBoardFromAnyWhere(this)
                    (findViewById<View>(R.id.rl_filters) as RelativeLayout).visibility =
                        View.VISIBLE
                    findViewById<View>(R.id.rl_filter).startAnimation(slideUpAnimation)
                } else {
                    // SIP checks run in order: a start date at least eight days ahead, a span of
                    // about a year when an end date is used, and a selected mandate.
                    try {
                        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                        var date: Date? = Date()
                        var date1: Date = Date()
                        var date2: Date
                        var diff: Long = 0
                        val dateAfter8DaysCalendar = Calendar.getInstance()
                        dateAfter8DaysCalendar.add(Calendar.DATE, 8)
                        // Formatting and then parsing the date back drops the time of day. A start
                        // date exactly eight days ahead therefore compares as equal and passes the
                        // first check.
                        mDateAfter8days = sdf.format(dateAfter8DaysCalendar.getTime())
                        date = sdf.parse(mDateAfter8days)
                        // The converted start date is parsed as yyyy-MM-dd below. Any text that
                        // parse rejects ends in the catch at the bottom, which only logs it.
                        val startDate = UtilityKotlin.covertDateString(mSeletedDate!!)
                        var endDate = ""
                        if (!(findViewById<View>(R.id.until_cancel) as CheckBox).isChecked && !TextUtils.isEmpty(
                                mSeletedEndDate
                            )
                        ) {
                            endDate = UtilityKotlin.covertDateString(mSeletedEndDate!!)
                        }
                        date1 = sdf.parse(startDate)
                        val date5 = sdf.parse(startDate)
                        // diff is the gap in whole days, using integer division. For example, a
                        // 365-day span gives 365 and passes, while a 362-day span gives 362 and
                        // shows the end-date toast.
                        if (!(findViewById<View>(R.id.until_cancel) as CheckBox).isChecked && mSeletedEndDate != "") {
                            date2 = sdf.parse(endDate)
                            diff = date2.getTime() - date5.time
                            diff = diff / (1000 * 60 * 60 * 24)
                        }
                        if (date1.getTime() < date!!.getTime()) {
                            Toast.makeText(
                                this,
                                getString(R.string.sip_date_will_be_8_days_ahead),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (!(findViewById<View>(R.id.until_cancel) as CheckBox).isChecked && diff < 363) {
                            // An SIP with an end date has to run for about a year.
                            Toast.makeText(
                                this,
                                getString(R.string.sip_end_date_will_be_1_year),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (mMandateAdapter!!.mHashSelection.containsValue(true)) {
                            val imm: InputMethodManager =
                                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                            // Hide the soft keyboard if it is showing.
                            if (imm.isAcceptingText) {
                                imm.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
                            }
                            val pay = (findViewById<View>(R.id.checkPayNow) as CheckBox)
                            // With checkPayNow checked, the panel opens so the first instalment
                            // can be paid by another mode. Otherwise the mode is forced to Mandate
                            // and the order is placed straight away.
                            if (pay.isChecked) {
                                (findViewById<View>(R.id.rl_filters) as RelativeLayout).visibility =
                                    View.VISIBLE
                                findViewById<View>(R.id.rl_filter).startAnimation(slideUpAnimation)
                            } else {
                                mPaymentMode = "Mandate"
                                callPurchaseNseApi()
                            }
                        } else {
                            Toast.makeText(
                                this,
                                getString(R.string.purchase_mandate_selection),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        result = Log.e("ERROR SIP:", e.localizedMessage)
                    }
                }
            }
        } else {
            //Select Applicant
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT)
                .show()
        }
        return result
    }

    // Enables the buy button only when the inputs required by the chosen payment mode are filled in.
    private fun setButtonsToggle() {
        // These are the two option radios of radioGroup1, whatever labels the current mode has
        // given them. Net banking and RTGS need one of them checked.
        val isIMPS = findViewById<RadioButton>(R.id.radio1).isChecked
        val isNEFT = findViewById<RadioButton>(R.id.radio2).isChecked
        // Each mode needs its own checkbox checked. Beyond that, net banking needs an option and a
        // selected bank row.
        if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
            if (!findViewById<CheckBox>(R.id.checkbox1).isChecked) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            } else if (!isIMPS && !isNEFT) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            } else {
                // Any true value in the selection map counts as a selected bank row.
                if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                    mIsBuyButtonEnable = true
                } else {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    mIsBuyButtonEnable = false
                }
            }
        } else if (mPaymentMode.equals("Mandate", ignoreCase = true)) {
            // A Mandate order needs only its checkbox and a selected row. Those rows are mandates,
            // because onCheck2Click loaded them into the bank adapter.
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
            // RTGS with pay later needs only a selected bank row. Already paid also needs a
            // transfer number and a transfer date.
            if (!findViewById<CheckBox>(R.id.checkbox3).isChecked) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            } else if (!isIMPS && !isNEFT) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
            } else {
                if (mPaymentOption.equals("already_paid", ignoreCase = true)) {
                    if (findViewById<EditText>(R.id.etTransferNo).text.toString().isNotEmpty() && "${findViewById<MaskedEditText>(R.id.dateofBirth).text}".isNotEmpty()) {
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
            // A cheque order needs a cheque number, a cheque date that passed validation, and a
            // selected bank row.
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


    /**
     * Builds a GET URL from the broker domain, the hosting path and the folio endpoint, with
     * iinNo, the scheme id, investorUid and a selectedUser JSON. A broker login acts for the
     * client held in AppApplication.mJsonObjectClient, and any other login acts for the session
     * user.
     */
    private fun getFolioList() {
        var URL = ""
        try {
            val jsonFolioObject = JSONObject()
            val uid: String
            val levelNo: String
            // The same choice between client and session user is repeated in every request builder
            // in this class.
            if (mSession!!.hasLoging && mSession!!.loginType.equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            jsonFolioObject.put("uid", uid)
            jsonFolioObject.put("levelNo", levelNo)
            // The customerid field is preferred as the iinNo, and the profile's iinNo field is the
            // fallback.
            val schId = mJsonObjectNfoScheme.optString("schemeId")
            val iinId =
                if (mJSONObjectNseProfile.has("customerid"))
                    mJSONObjectNseProfile.optString("customerid")
                else
                    mJSONObjectNseProfile.optString("iinNo")
            URL = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_FOLIO_LIST_NSE +
                    "iinNo=" + iinId + "&schid=" + schId + "&investorUid=" + uid + "&selectedUser=" + jsonFolioObject

            // URLDecoder turns %xx escapes into characters and any plus sign into a space across
            // the whole URL.
            URL = URLDecoder.decode(URL, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val mTransactionSt = GetFolioListStringRequest(this, Request.Method.GET, URL,
            Response.Listener<String> { response ->
                if (URL != null) {
                    insertApiData(
                        URL, "GET REQUEST URL", response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_FOLIO_LIST_NSE
                    )
                }
                // The folio list and the dropdown texts are rebuilt from scratch in step, so the
                // indices line up for setFolioList.
                mRequestCount = 0
                mJsonFolioList = ArrayList<JSONObject>()
                val arrayAdapterContent = ArrayList<String>()
                try {
                    val mResponseObject = JSONObject(response)
                    // Status 0 fills both lists. Status -1 shows the server message. Any other
                    // status leaves both lists empty.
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
                    // Runs even when parsing fails, so the dropdown always offers at least the
                    // "New Folio" entry.
                    setFolioList(arrayAdapterContent)
                }
            },
            Response.ErrorListener { error ->
                if (error.networkResponse != null && error.networkResponse.data != null) {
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
            })
        // The timeout is 50000 ms, and the retry count is reported as 50000. retry() throws on
        // every failure, after the session-expired dialog on HTTP 401.
        mTransactionSt.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout() = 50000
            override fun getCurrentRetryCount() = 50000
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // networkResponse is null when no response arrived, such as on a timeout or no
                // connection, so those errors are not taken for a 401.
                if (error.networkResponse?.statusCode == 401) {
                    (this@FactNewNseTransactionActivity.application as AppApplication)
                        .showCommonDailog(
                            this@FactNewNseTransactionActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                }
                throw error
            }
        })
        // The request goes on the app's shared request queue.
        AppApplication.requestQueue(this).add(mTransactionSt)
    }

    /**
     * Prefills the scheme name and the minimum lumpsum amount, shows the folio field, and then
     * starts the investment-type request and the applicant-dependent requests.
     */
    private fun setTopScheme(mNfoScheme: JSONObject) {

        findViewById<TextInputEditText>(R.id.spScheme).setText(mNfoScheme.optString("schemeGroupName"))
        findViewById<TextInputEditText>(R.id.amount).setText(mNfoScheme.optString("lumpsumMinAmount"))
        findViewById<TextInputLayout>(R.id.til_folio).visibility = View.VISIBLE
        getInvestmentType()
        checkValidationForIIn()
    }

    /**
     * optString yields the text "null" for a JSON null value, so that text is treated the same as
     * an empty nseid and no lists are requested.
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

    /**
     * Changes the list it is given by putting "New Folio" at index 0. For example, folios A and B
     * become New Folio, A, B. Picking B sets mPosFolio to 2, and the order then reads
     * mJsonFolioList[1].
     */
    private fun setFolioList(list: ArrayList<String>) {
        list.add(0, "New Folio")
        try {
            findViewById<AutoCompleteTextView>(R.id.spFolio).setAdapter(
                ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, list)
            )
            // The position is found by text, so with duplicate folio numbers the first match wins.
            findViewById<AutoCompleteTextView>(R.id.spFolio).onItemClickListener =
                AdapterView.OnItemClickListener { adapterView, view, i, l ->
                    val selection = adapterView.getItemAtPosition(i) as String
                    val count = list.size
                    for (i in 0 until count) {
                        if (list[i] == selection) {
                            mPosFolio = i
                            break
                        }
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the folio and mandate requests, this one takes iinNo from customerid alone, with no
     * fallback to the profile's iinNo field.
     */
    private fun getBankList() {
        var url = ""
        try {
            val jsonObject : JSONObject  = JSONObject()

            var uid = ""
            var levelNo: String? = ""
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo =  mSession!!.levelNo
            }

            jsonObject.put("uid", uid )
            jsonObject.put("levelNo", levelNo)

            // This URL is not passed through URLDecoder, so the selectedUser JSON text goes into
            // it exactly as toString produced it.
            url = ("https://" + mSession!!.userBrokerDomain
                    + mSession!!.getHostingPath() + Config.GET_NSE_BANKS + "iinNo="+mJSONObjectNseProfile.optString("customerid")+"&investorUid="+uid+"&selectedUser="+jsonObject.toString()+"")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val request: StringRequest = GetBankListStringRequest(this, Request.Method.GET, url,
            object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    insertApiData(url,"GET REQUEST URL",response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_NSE_BANKS
                    )

                    mRequestCount = 0
                    try {
                        val jsonResult = JSONObject(response)

                        // The response status is not checked here. A body without result.data
                        // throws inside this try, and the empty catch keeps the previous
                        // mBankList.
                        val dataArray = jsonResult.optJSONObject("result").optJSONArray("data")

                        mBankList = ArrayList<JSONObject>()

                        for (iCount in 0 until dataArray.length()) {
                            mBankList!!.add(dataArray.optJSONObject(iCount))
                        }
                        // The adapter always receives the netBanking mode string here, whichever
                        // payment box is currently checked.
                        mBankAdapter?.updateList(mBankList,"netBanking")

                    } catch (e: Exception) {

                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val errorString: VolleyError = VolleyError(
                            String(
                                error.networkResponse.data,
                                Charsets.UTF_8
                            )
                        )

                        try {
                            val jObj: JSONObject = JSONObject(errorString.message)
                            Toast.makeText(
                                this@FactNewNseTransactionActivity, jObj.optString("error"),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {

                        Toast.makeText(
                            this@FactNewNseTransactionActivity,
                            resources.getString(R.string.no_internet), Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }).apply {
            retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // Called by Volley after a failure; a 401 also shows the session-expired
                    // dialog, and every error is rethrown, so the request is not retried.
                    if (error.networkResponse?.statusCode == 401) {
                        val mApp = application as AppApplication
                        mApp.showCommonDailog(
                            this@FactNewNseTransactionActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            }
        }

        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(request)
    }

    /**
     * Mandates are requested for today's date as paymentDate, with the same iinNo fallback and
     * user choice as the folio request.
     */
    private fun getMandateList() {
        var url = ""
        try {
            var jsonObject : JSONObject  = JSONObject()

            var iinNo=""
            if(mJSONObjectNseProfile.has("customerid"))
            {
                 iinNo = mJSONObjectNseProfile.optString("customerid")
            }
            else
            {
                 iinNo = mJSONObjectNseProfile.optString("iinNo")
            }

            var uid = ""
            var levelNo: String? = ""
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo =  mSession!!.levelNo
            }

            jsonObject.put("uid", uid)
            jsonObject.put("levelNo", levelNo)

            // The date pattern has no locale or time zone set, so the device defaults decide
            // today's date.
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val currentDate   = sdf.format(Date())

            url = ("https://" + mSession!!.userBrokerDomain
                    + mSession!!.getHostingPath() + Config.GET_MANDATE_BANKS + "iinNo=" + iinNo+"&paymentDate="+currentDate+"&investorUid="+uid+"&selectedUser="+jsonObject.toString()+"")

        } catch (e: Exception) {

        }
        val request: StringRequest = GetMandateListStringRequest(this, Request.Method.GET, url,
            object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    insertApiData(url,"GET REQUEST URL",response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_MANDATE_BANKS
                    )

                    mRequestCount = 0
                    try {
                        val jsonResult = JSONObject(response)
                        val result = jsonResult.optInt("status")



                        // Only status 0 replaces the list. Any other status keeps the previous
                        // list, which starts out empty.
                        if (result == 0) {
                            val dataArray = jsonResult.optJSONObject("result").optJSONArray("data")

                            mMandateList = ArrayList<JSONObject>()

                            for (iCount in 0..dataArray.length() - 1) {
                                mMandateList?.add(dataArray.optJSONObject(iCount))
                            }
                        }



                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    finally {
                        // An empty list gets a placeholder entry so the adapter can show the "no mandate" row
                        if(mMandateList != null && mMandateList!!.size == 0)
                        {
                            mMandateList?.add(JSONObject())
                            mMandateAdapter?.updateList(mMandateList,"NoMandate")
                        }
                        else{
                            mMandateAdapter?.updateList(mMandateList,"Mandate")
                        }
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val errorString: VolleyError = VolleyError(
                            String(
                                error.networkResponse.data,
                                Charsets.UTF_8
                            )
                        )

                        try {
                            val jObj: JSONObject = JSONObject(errorString.message)
                            Toast.makeText(
                                this@FactNewNseTransactionActivity, jObj.optString("error"),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {

                        Toast.makeText(
                            this@FactNewNseTransactionActivity,
                            resources.getString(R.string.no_internet), Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }).apply {
            retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    if (error.networkResponse?.statusCode == 401) {
                        val mApp = application as AppApplication
                        mApp.showCommonDailog(
                            this@FactNewNseTransactionActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            }
        }

        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(request)
    }

    /**
     * Strict parsing rejects impossible days and months. An entry passes only when it is not later
     * than now. For example, today's date passes because its midnight is already past, and
     * tomorrow's date fails.
     */
    fun validateDateFormat(dateToValdate : String?) : Boolean {
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        sdf.isLenient = false

        try {
            val enteredDate: Date = sdf.parse(dateToValdate)

            val currentDate = Date().time
            var isDateValid = false

            if(currentDate >= enteredDate.time) {
                isDateValid = true
            }

            return isDateValid;
        }catch (e: ParseException) {
            return false
        }
    }

    /**
     * Turns a two-digit month number into the default locale's short month name, so "03" gives the
     * third month's abbreviation. Text that does not parse gives an empty string.
     */
    fun formatMonth(month: String?): String {
        val sdfs = SimpleDateFormat("MM")
        val dt: Date
        try {
            dt = sdfs.parse(month)
            val sdfs1 = SimpleDateFormat("MMM")
            return sdfs1.format(dt)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Copies mandateId, mandateCode, amount as mandateAmount, and investorName from each selected
     * mandate row into the given object, along with the pay-now box state. If several rows are
     * selected, each one overwrites the keys and the last one wins.
     */
    private fun setMandateData(existingMandateObject: JSONObject) {
        try {
            // The selection map is read by the integer keys 0 up to its size minus one, which
            // assumes those keys line up with mDataList positions.
            for (iCount in 0..mMandateAdapter!!.mHashSelection.size - 1) {

                if (mMandateAdapter!!.mHashSelection[iCount]!!) {
                    existingMandateObject.put(
                        "mandateId",
                        mMandateAdapter!!.mDataList[iCount].optString("mandateId")
                    )

                    existingMandateObject.put(
                        "mandateCode",
                        mMandateAdapter!!.mDataList[iCount].optString("mandateCode")
                    )

                    existingMandateObject.put(
                        "mandateAmount",
                        mMandateAdapter!!.mDataList[iCount].optString("amount")
                    )

                    existingMandateObject.put(
                        "investorName",
                        mMandateAdapter!!.mDataList[iCount].optString("investorName")
                    )

                    existingMandateObject.put(
                        "payFirstInstallment",
                        findViewById<CheckBox>(R.id.checkPayNow).isChecked
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the loader and requests the target-scheme data for the current scheme group, scheme
     * type and purchase type. The response fills the frequency dropdown and, through setDate,
     * setMonth, setMonth2 and setYear2, the SIP date dropdowns.
     */
    private fun getSchemeDetails() {
        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToShow()

        val schemeDtlUrl = StringBuilder()
        var url = ""
        try {
            val objectCoBrandParam = JSONObject()
            var uid = ""
            var levelNo = ""
            // Both non-broker paths use the session user. Only a logged-in broker acts for the
            // client object.
            if (mSession!!.hasLoging) {
                if (mSession!!.loginType == "broker") {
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
            objectCoBrandParam.put("uid", uid)
            objectCoBrandParam.put("levelNo", levelNo)


            val objectComponent = JSONObject()
            objectComponent.put("componentName", "investOnline")

            val mSchemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")
            schemeDtlUrl.append("https://").append(mSession!!.userBrokerDomain).append(mSession!!.hostingPath).append(Config.GET_TARGET_SCHEME)
                .append("schemeGroupId=").append(mSchemeGroupId)
                .append("&investmentType=").append(mSchemeType)
                .append("&subType=").append(mPurchaseType)
                .append("&componentForLoader=").append(objectComponent.toString())
                .append("&investorUid=").append(uid)
                .append("&selectedUser=").append(objectCoBrandParam.toString())

            // As in getFolioList, the whole URL is URL-decoded before it is sent.
            url = URLDecoder.decode(schemeDtlUrl.toString(), "UTF-8")

        }catch (e:UnsupportedEncodingException){
            e.printStackTrace()
        }catch (e:JSONException){
            e.printStackTrace()
        }
        val stringRequestScheme = GetSchemeDetailsStringRequest(this, Request.Method.GET, url,
            Response.Listener<String> {

                url?.let { requestUrl -> insertApiData(requestUrl,"GET REQUEST URL",it,TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),Config.GET_TARGET_SCHEME) }
                mRequestCount = 0
                val arrayFrequently = ArrayList<String?>()
                mSIPDateArray = JSONArray()
                try {

                    val jsonObject = JSONObject(it)
                    val statusCode = jsonObject.optInt("status")
                    // An empty data array goes to the not-available branch, which hides the
                    // frequency row and the SIP date rows.
                    if (statusCode == 0 && jsonObject.optJSONObject("result").optJSONArray("data").length() > 0) {
                        val arrayData = jsonObject.optJSONObject("result").optJSONArray("data")
                        // Only the first entry of data supplies the scheme id, name and
                        // day-of-month list. An empty array takes the not-available branch below.
                        val objectScheme = arrayData.getJSONObject(0)
                        mSchemeId = objectScheme.optString("schid")
                        mSchemeName = objectScheme.optString("name")

                        // For the G type, frequencies come from the first entry's frequencies
                        // array, and each one is title-cased, so "MONTHLY" becomes "Monthly".
                        if (mSchemeType.equals("G", ignoreCase = true)) {
                            val objectDate = arrayData.getJSONObject(0)
                            mSIPDateArray = objectDate.optJSONArray("daysOfTheMonth")
                            val arrayFrequent = objectDate.getJSONArray("frequencies")
                            for (i in 0 until arrayFrequent.length()) {
                                val frequently = arrayFrequent.getString(i)
                                arrayFrequently.add(setUsername(frequently.toUpperCase())!!)
                            }
                            setDate()
                            setMonth()
                            setMonth2()
                            setYear2()
                        } else {
                            // For the dividend types, each data entry adds its own
                            // dividendFrequency, so the dropdown gets one item for each returned
                            // entry.
                            if (arrayData != null) {
                                val objectDate = arrayData.getJSONObject(0)
                                mSIPDateArray = objectDate.optJSONArray("daysOfTheMonth")
                                setDate()
                                setMonth()
                                setMonth2()
                                setYear2()
                                for (i in 0 until arrayData.length()) {
                                    val objectDate2 = arrayData.getJSONObject(i)
                                    var frequently =
                                        objectDate2.optString("dividendFrequency")
                                    if (frequently.isNotEmpty() && !frequently.equals("null", true)) {
                                        frequently = frequently.toUpperCase()
                                    }

                                    // An empty dividendFrequency stays empty after setUsername,
                                    // which leaves a blank item in the dropdown.
                                    arrayFrequently.add(setUsername(frequently))
                                }
                            }
                        }
                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.GONE
                        // The SIP date rows are shown only for SIP. The frequency row is shown for
                        // both purchase types once data exists.
                        if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE
                        }
                         findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()

                        setFrequently(arrayFrequently)
                    } else {
                         findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.not_available)
                        findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
                    }
                } catch (ignored: Exception) {

                }
            },
            Response.ErrorListener {
                // The loader is hidden first, so every error path clears it before any toast
                // appears.
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                if (it.networkResponse != null && it.networkResponse.data != null) {
                    val errorRes = String(it.networkResponse.data)
                    val error = VolleyError(errorRes)
                    try {
                        val obj = JSONObject(error.message)
                        Toast.makeText(
                            this@FactNewNseTransactionActivity,
                            obj.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (it is NoConnectionError) {
                    Toast.makeText(
                        this@FactNewNseTransactionActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }

            })

        stringRequestScheme.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            // A 401 shows the session-expired dialog; every error ends the request by rethrowing.
            // An error with no response, such as no connection, is not a 401.
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@FactNewNseTransactionActivity,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this@FactNewNseTransactionActivity);
        requestQueue.add(stringRequestScheme)
    }

    /**
     * Uses the given list for the dropdown as it is. A click stores the chosen text in mFrequency
     * and its first matching index in mPosFreQuency.
     */
    private fun setFrequently(arrayData: List<String?>) {
        try {
            val adapter = ArrayAdapter(this@FactNewNseTransactionActivity, R.layout.list_item, arrayData)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)


            findViewById<AutoCompleteTextView>(R.id.spFrequency).setAdapter(adapter)
            findViewById<AutoCompleteTextView>(R.id.spFrequency)!!.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        mFrequency = parent.getItemAtPosition(position) as String
                        for (i in arrayData.indices) {
                            if (arrayData[i] == mFrequency) {
                                mPosFreQuency = i
                                break
                            }
                        }

                        if (arrayData.isNotEmpty() && arrayData.size > 1) {
                            findViewById<AutoCompleteTextView>(R.id.spFrequency).setSelection(1)
                        }

                    }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Formats every SIP day as two digits, so "5" becomes "05", and then preselects a day based on
     * today plus eight days.
     */
    private fun setDate() {
        try {
            val dateList = ArrayList<String>()
            for (i in 0 until mSIPDateArray!!.length()) {
                val sipDate: String = mSIPDateArray!!.getString(i)
                val date = String.format("%02d", sipDate.toInt())
                dateList.add("" + date)
            }

            val adapter = ArrayAdapter(this, R.layout.list_item, dateList)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spDate).setAdapter(adapter)
            mCalendar = Calendar.getInstance()
            mCalendar!!.add(Calendar.DATE, 8)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            mDateAfter8days = sdf.format(mCalendar!!.getTime())
            val dateString = mDateAfter8days
            // parts holds the year, the month and the day of today plus eight days.
            val parts = dateString.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var position = 0
            // Without an exact match, take the first SIP date on or after the day eight days from now
            if (!dateList.contains(parts[2])) {
                for (i in dateList.indices) {
                    if (Integer.parseInt(parts[2]) <= Integer.parseInt(dateList[i])) {
                        position = i
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText("${dateList[i]}", false)
                        break
                    } else {
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText("${dateList[0]}", false)
                    }

                }
            } else {
                // An exact match selects that day. Otherwise the loop above takes the first listed
                // day that is not earlier. For example, with days 01, 10 and 20 and a target of
                // 15, it takes 20. With a target of 25 none qualifies, so the text shows 01 and
                // position stays 0.
                position = adapter.getPosition(parts[2])
                findViewById<AutoCompleteTextView>(R.id.spDate).setText("${findViewById<AutoCompleteTextView>(R.id.spDate).adapter.getItem(position)}", false)
            }
            // The end-day field mirrors the start day and is disabled. mEndDate is always set to
            // the start day. An empty day list throws at this index, and the catch at the bottom
            // absorbs it before mStartDate or mSeletedDate change.
            findViewById<AutoCompleteTextView>(R.id.spDate2).setText(dateList[position])
            findViewById<AutoCompleteTextView>(R.id.spDate2).isEnabled = false
            findViewById<AutoCompleteTextView>(R.id.spDate2).isClickable = false
            mStartDate = dateList[position]
            mEndDate = dateList[position]
            // A day pick also updates the end day, so the end date always keeps the start day of
            // the month.
            findViewById<AutoCompleteTextView>(R.id.spDate).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                    mStartDate = parent.getItemAtPosition(pos) as String
                    mEndDate = mStartDate
                    findViewById<AutoCompleteTextView>(R.id.spDate2).setText("$mStartDate")

                    mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
                }
            })
            // setMonth and setYear run after this and rebuild mSeletedDate, so the final value has
            // the freshly chosen year and month as well.
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Offers three start months: the month of today plus eight days and the two after it. For
     * example, when that date falls in December, the list is December, January and February, and
     * two years go into mYearList.
     */
    private fun setMonth() {
        try {
            mYearList = ArrayList()
            mMonthListNumber = ArrayList()
            val monthList = ArrayList<String>()
            val monthListDisplay = ArrayList<String>()
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val mCalendar = Calendar.getInstance()
            mCalendar.add(Calendar.DATE, 8)
            val mDate = sdf.format(mCalendar.getTime())
            monthList.add(mDate)
            // Calendar.add moves exactly one month even from day 31, clamping the day, so no month
            // is skipped.
            mCalendar.add(Calendar.MONTH, 1)
            val mDate1 = sdf.format(mCalendar.getTime())
            monthList.add(mDate1)
            mCalendar.add(Calendar.MONTH, 1)
            val mDate2 = sdf.format(mCalendar.getTime())
            monthList.add(mDate2)
            for (i in monthList.indices) {

                val dateString = monthList[i]
                val parts = dateString.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                mMonthListNumber!!.add("" + parts[1])
                monthListDisplay.add(formatMonth(parts[1]))
                // A year is added only once, so mYearList has one entry or two.
                val year = Integer.parseInt(parts[0])
                if (!mYearList!!.contains("" + year)) {
                    mYearList!!.add("" + year)
                }
            }
            // setYear runs before the month adapter is set. mSeletedDate is rebuilt again below
            // once mStartMonth has its new value.
            setYear()
            val adapter = ArrayAdapter(this, R.layout.list_item, monthListDisplay)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)

            findViewById<AutoCompleteTextView>(R.id.spMonth).setAdapter(adapter)

            // The first month, the one of today plus eight days, is the default. mStartMonth
            // stores the short month name, not the month number.
            findViewById<AutoCompleteTextView>(R.id.spMonth).setText("${findViewById<AutoCompleteTextView>(R.id.spMonth).adapter.getItem(0)}", false)
            mStartMonth = "${findViewById<AutoCompleteTextView>(R.id.spMonth).adapter.getItem(0)}"
            findViewById<AutoCompleteTextView>(R.id.spMonth).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {

                    mStartMonth = parent.getItemAtPosition(pos) as String
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
                }
            })
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Offers all twelve months for the SIP end date. The default is the month of today plus one
     * year and eight days.
     */
    private fun setMonth2() {
        try {

            val lowerLimit = 1
            val upperLimit = 12
            var monthDate = ""
            val df = DecimalFormat("00")
            val monthList = ArrayList<String>()
            mMonthListNumber2 = ArrayList()

            // DecimalFormat("00") pads 1 to "01", so formatMonth receives the same two-digit form
            // that the start-month list uses.
            for (i in lowerLimit..upperLimit) {
                val mMonth = i.toLong()

                monthDate = df.format(mMonth)
                mMonthListNumber2!!.add(monthDate)
                monthList.add(formatMonth(monthDate))
            }
            val adapter = ArrayAdapter(this, R.layout.list_item, monthList)
            findViewById<AutoCompleteTextView>(R.id.spMonth2).setAdapter(adapter)
            val cal1 = Calendar.getInstance()
            cal1.add(Calendar.YEAR, 1)
            cal1.add(Calendar.DATE, 8)
            val sdf1 = SimpleDateFormat("yyyy-MMM-dd")
            val mDate3 = sdf1.format(cal1.getTime())
            val dateString1 = mDate3
            val parts1 = dateString1.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The MMM pattern above and formatMonth both use the default locale, so the short name
            // found here is one of the adapter's items.
            val position = adapter.getPosition(parts1[1])
            findViewById<AutoCompleteTextView>(R.id.spMonth2).setText("${findViewById<AutoCompleteTextView>(R.id.spMonth2).adapter.getItem(position)}", false)
            mEndMoth = "${findViewById<AutoCompleteTextView>(R.id.spMonth2).adapter.getItem(position)}"
            findViewById<AutoCompleteTextView>(R.id.spMonth2).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                    mEndMoth = parent.getItemAtPosition(pos) as String
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate
                }
            })
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The default start year is the year of mDateAfter8days, which setDate wrote just before. That
     * year is always the first entry of mYearList, so position is 0.
     */
    private fun setYear() {
        try {
            val adapter = ArrayAdapter(this, R.layout.list_item, mYearList!!)
            findViewById<AutoCompleteTextView>(R.id.spYear).setAdapter(adapter)
            val dateString = mDateAfter8days
            val parts = dateString.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val position = adapter.getPosition(parts[0])
            findViewById<AutoCompleteTextView>(R.id.spYear).setText("${findViewById<AutoCompleteTextView>(R.id.spYear).adapter.getItem(position)}", false)
            mStartYear = "${findViewById<AutoCompleteTextView>(R.id.spYear).adapter.getItem(position)}"
            // A single possible year leaves nothing to choose, so the year field is disabled.
            if (mYearList!!.size == 1) {
                findViewById<AutoCompleteTextView>(R.id.spYear).isEnabled = false
                findViewById<AutoCompleteTextView>(R.id.spYear).isClickable = false
            }
            findViewById<AutoCompleteTextView>(R.id.spYear).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                    mStartYear = parent?.getItemAtPosition(pos) as String
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
                }
            })
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * End years run from the year of today plus one year, one month and eight days up to 2099. For
     * example, a first year of 2030 would give 70 entries.
     */
    private fun setYear2() {
        try {
            val endYear = 2099
            mYearList2 = ArrayList()
            val cal1 = Calendar.getInstance()
            cal1.add(Calendar.YEAR, 1)
            cal1.add(Calendar.MONTH, 1)
            cal1.add(Calendar.DATE, 8)
            val sdf1 = SimpleDateFormat("yyyy-MM-dd")
            val mDate3 = sdf1.format(cal1.getTime())
            val dateString1 = mDate3
            val parts1 = dateString1.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in parts1[0].toInt()..endYear) {
                mYearList2!!.add(i.toString() + "")
            }
            val adapter = ArrayAdapter(this, R.layout.list_item, mYearList2!!)
            findViewById<AutoCompleteTextView>(R.id.spYear2).setAdapter(adapter)
            // The earliest allowed year is preselected, and mSeletedEndDate is rebuilt at the end
            // with the month and day already chosen.
            findViewById<AutoCompleteTextView>(R.id.spYear2).setText("${findViewById<AutoCompleteTextView>(R.id.spYear2).adapter.getItem(0)}", false)
            mEndYear = "${findViewById<AutoCompleteTextView>(R.id.spYear2).adapter.getItem(0)}"

            findViewById<AutoCompleteTextView>(R.id.spYear2).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                    mEndYear = parent?.getItemAtPosition(pos) as String
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate
                }
            })
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate
        } catch (e: Exception) {
        }

    }

    // Loads the investment types allowed for the selected scheme group and shows the matching options
    private fun getInvestmentType() {
        // The folio field stays disabled while the investment types load, and the success listener
        // enables it again.
        findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.til_folio).isEnabled = false


        var url: String? = ""
        try {
            var jObjSelectedUser = JSONObject()
            var uId = ""
            var uType: String? = ""

            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {

                uId = AppApplication.mJsonObjectClient.optString("uid")
                uType = AppApplication.mJsonObjectClient.optString("levelNo")

            } else {
                uId = mSession!!.uid
                uType = mSession!!.levelNo
            }

            jObjSelectedUser.put("uid", uId)
            jObjSelectedUser.put("levelNo", uType)
            val schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")

            url =
                "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}${Config.GET_INVESTMENT_TYPE}schemeGroupId=$schemeGroupId&subType=$mPurchaseType&investorUid=$uId&selectedUser=$jObjSelectedUser"
            // The URL is decoded the same way as in getFolioList, and it is built here with the
            // purchase type current at that moment.
            url = URLDecoder.decode(url, "UTF-8")

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // url was set to an empty string before the try block and is only ever reassigned a value,
        // so it is not null here.
        val stringRequest = GetInvestmentTypeStringRequest(this, Request.Method.GET, url!!, Response.Listener<String> { response ->
            url?.let {
                insertApiData(it,"GET REQUEST URL",response,TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),Config.GET_INVESTMENT_TYPE)
            }
            findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.til_folio).isEnabled = true
            mRequestCount = 0
            try {

                val jsonObjectData = JSONObject(response)

                var status = jsonObjectData.optInt("status")

                // Status 0 shows the scheme-type group. Status -1 shows the server message. Any
                // other status leaves the form as it was.
                if (status == 0) {

                    findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.VISIBLE

                    val jsonArrayResult = jsonObjectData.optJSONObject("result").optJSONObject("data").optJSONArray("allowedInvestmentTypes")

                    // All three type buttons are hidden first, and then an allowed type G shows
                    // the growth button, while D shows both dividend buttons, DP and DR.
                    findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.GONE
                    findViewById<RadioButton>(R.id.radioSchemeType2).visibility = View.GONE
                    findViewById<RadioButton>(R.id.radioSchemeType3).visibility = View.GONE

                    if (jsonArrayResult.length() > 0) {
                        for (i in 0 until jsonArrayResult.length()){

                            if (jsonArrayResult.getString(i).equals("G",true)){
                                findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.VISIBLE
                            }
                            if (jsonArrayResult.getString(i).equals("D",true)){
                                findViewById<RadioButton>(R.id.radioSchemeType2).visibility = View.VISIBLE
                                findViewById<RadioButton>(R.id.radioSchemeType3).visibility = View.VISIBLE
                            }
                        }

                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.GONE

                        findViewById<RadioGroup>(R.id.radioGroup2).visibility = View.VISIBLE
                    } else {
                        // With no allowed types, the message replaces the type group and the SIP
                        // rows are hidden.
                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.no_scheme_type_available)
                        findViewById<RadioGroup>(R.id.radioGroup2).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                    }
                }else if(status==-1){

                    Toast.makeText(this@FactNewNseTransactionActivity,
                        jsonObjectData.optString("message"),
                        Toast.LENGTH_SHORT).show();


                }

            } catch (e: Exception) {
                e.printStackTrace()

            }

        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val jsonError = String(error.networkResponse.data)

                val trace = VolleyError(jsonError)

                try {

                    var jsonObject = JSONObject(trace.message)
                    Toast.makeText(this@FactNewNseTransactionActivity, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(this@FactNewNseTransactionActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }

        })

        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {

                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@FactNewNseTransactionActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired");
                    throw error
                }
                throw error
            }
        }

        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)


    }

    companion object {
        /**
         * Request code for the PaymentActivity launched when the net-banking pay-now order returns
         * a redirection link.
         */
        private const val PAGE_REQUEST_PAYMENT = 500
    }

    // NSE Purchase Api
    private fun callPurchaseNseApi() {
        // The keyboard is closed, the Buy label is swapped for a spinner, and the payment-mode
        // button is hidden. The response and error listeners undo all three.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isAcceptingText) {
            imm.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
        }
        val name = findViewById<TextView>(R.id.tvBuy)
        name.text = ""
        findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToShow()
        val amt = findViewById<TextView>(R.id.tvPaymentMode)
        amt.visibility = View.GONE
        // The order is posted to the NSE order endpoint under the same broker domain and hosting
        // path as the GET requests.
        val url = "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.PLACE_NSE_ORDER
        val mHashMapRequest = JSONObject()
        try {
            val mJobjectForLoader = JSONObject()
            mJobjectForLoader.put("componentName", "investOnline")
            val mJsonObject = JSONObject()
            var mUid: String? = ""
            var mLevelId: String? = ""
            var iinNo = ""
            // The iinNo uses the same fallback as the folio and mandate requests: customerid
            // first, then the profile's iinNo field.
            if(mJSONObjectNseProfile.has("customerid")){
                iinNo = mJSONObjectNseProfile.optString("customerid")
            }else{
                iinNo = mJSONObjectNseProfile.optString("iinNo")
            }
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
            // The top-level body carries the loader component, selectedUser, investorUid, uid, the
            // type "purchase", the amount, subType, iinNo and the mapped paymentMode.
            mHashMapRequest.put("paymentAdded", "true")
            val enterAmount = findViewById<TextInputEditText>(R.id.amount)
            mHashMapRequest.put("amount",  enterAmount.text.toString())
            mHashMapRequest.put("subType", mPurchaseType)
            mHashMapRequest.put("iinNo", iinNo)
            if (mPaymentMode.equals("netBanking", true))
                mHashMapRequest.put("paymentMode", "online")
            else if (mPaymentMode.equals("Mandate", true))
                mHashMapRequest.put("paymentMode", "debitMandate")
            else if (mPaymentMode.equals("RTGS", true))
                mHashMapRequest.put("paymentMode", "rtgs/neft")
            else if (mPaymentMode.equals("cheque", true)) {
                mHashMapRequest.put("paymentMode", "cheque")
            }

            // item describes the scheme line: scheme name and id, folio, IIN and investment type,
            // plus the SIP or lumpsum fields below.
            val mFolioObjectNew = JSONObject()
            mFolioObjectNew.put("schemeName", mSchemeName)
            mFolioObjectNew.put("schid", mSchemeId)
            // Folio row 0 is "New Folio", and -1 means nothing was picked, so both send "new". For
            // example, mPosFolio 2 reads mJsonFolioList[1] and sends its folioNo. folioid is "new"
            // in both cases.
            if (mPosFolio <= 0) {
                mFolioObjectNew.put("folioNo", "new")
                mFolioObjectNew.put("folioid", "new")
            } else {
                if (mJsonFolioList!!.size > 0) {
                    val mFolioObject = mJsonFolioList!![mPosFolio - 1]
                    mFolioObjectNew.put("folioNo", mFolioObject.optString("folioNo"))
                    mFolioObjectNew.put("folioid", "new")
                }
            }

            mFolioObjectNew.put("IIN", iinNo)
            mFolioObjectNew.put("investmentType", mSchemeType)

            // A SIP sends the entered amount as both installmentAmount and amount, along with the
            // lower-cased frequency and a converted start date.
            if (mPurchaseType.equals("SIP", true)) {
                mFolioObjectNew.put("installmentAmount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())
                mFolioObjectNew.put("frequency", mFrequency.toLowerCase())
                mFolioObjectNew.put("amount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())

                mFolioObjectNew.put("startDate",UtilityKotlin.covertDateString(mSeletedDate))
                val until_cancel = findViewById<CheckBox>(R.id.until_cancel)
                mFolioObjectNew.put("untilCancelled", if (until_cancel.isChecked) "Y" else "N")
                val until_cancels = findViewById<CheckBox>(R.id.until_cancel)
                // Until cancelled, the end date is built from year 2099 with the start month and
                // day. Otherwise the end fields are joined again, so the latest dropdown texts are
                // used.
                if (until_cancels.isChecked)
                    mFolioObjectNew.put("endDate", UtilityKotlin.covertDateString("2099-$mStartMonth-$mStartDate"))
                else {
                    mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"
                    mFolioObjectNew.put("endDate", UtilityKotlin.covertDateString(mSeletedEndDate))
                }
            } else {
                mFolioObjectNew.put("amount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())
                // A lumpsum order sends a frequency only for the dividend types. For G the
                // frequency row is hidden.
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
                    // The mandate is the one picked in the mandate list (SIP), else the picked row
                    // itself (paying by mandate lists the mandates as the banks).
                    val mJsonObject1 = mMandateAdapter?.mDataList?.filterIndexed { k, _ -> mMandateAdapter?.mHashSelection?.get(k) == true }?.firstOrNull() ?: bankObject
                    mJsonObjectPayDetail.put("iinMandateId", mJsonObject1?.optString("iinMandateId"))
                    // Net banking sends the selected bank's details, including bankCode.
                    // immediatePayment is true only when the option chosen is pay_now, so the
                    // email option sends false.
                    if (mPaymentMode.equals("netBanking", true)) {
                        mJsonObjectPayDetail.put("paymentMode", "online")
                        mJsonObjectPayDetail.put("bankName", bankObject.optString("bankName"))
                        mJsonObjectPayDetail.put("accNo", bankObject.optString("accNo"))
                        mJsonObjectPayDetail.put("ifsc", bankObject.optString("ifsc"))
                        mJsonObjectPayDetail.put("bankBranch", bankObject.optString("bankBranch"))
                        mJsonObjectPayDetail.put("bankCode", bankObject.optString("bankCode"))

                        if (mPaymentOption.equals("pay_now", true))
                            mJsonObjectPayDetail.put("immediatePayment", true)
                        else
                            mJsonObjectPayDetail.put("immediatePayment", false)
                        // A SIP paid by net banking, RTGS or cheque also carries the mandate
                        // selected in the mandate list, through setMandateData.
                        if (mPurchaseType.equals("sip", true)) {
                            setMandateData(mJsonObjectPayDetail)
                        }
                    } else if (mPaymentMode.equals("Mandate", true)) {
                        // In Mandate mode the selected row is a mandate, so its branchName field
                        // is sent as bankBranch and the mandate fields are always added.
                        mJsonObjectPayDetail.put("paymentMode", "debitMandate")
                        mJsonObjectPayDetail.put("bankName", bankObject.optString("bankName"))
                        mJsonObjectPayDetail.put("accNo", bankObject.optString("accNo"))
                        mJsonObjectPayDetail.put("ifsc", bankObject.optString("ifsc"))
                        mJsonObjectPayDetail.put("bankBranch", bankObject.optString("branchName"))
                        setMandateData(mJsonObjectPayDetail)
                    } else if (mPaymentMode.equals("RTGS", true)) {
                        // RTGS also sends bankCode. Pay later marks the order as not already paid,
                        // while already paid adds the UTR and the transfer date.
                        mJsonObjectPayDetail.put("paymentMode", "rtgs/neft")
                        mJsonObjectPayDetail.put("bankName", bankObject.optString("bankName"))
                        mJsonObjectPayDetail.put("accNo", bankObject.optString("accNo"))
                        mJsonObjectPayDetail.put("ifsc", bankObject.optString("ifsc"))
                        mJsonObjectPayDetail.put("bankBranch", bankObject.optString("branchName"))
                        mJsonObjectPayDetail.put("bankCode", bankObject.optString("bankCode"))
                        if (mPurchaseType.equals("sip", true)) {
                            setMandateData(mJsonObjectPayDetail)
                        }
                        if (mPaymentOption.equals("pay_later", true))
                            mJsonObjectPayDetail.put("isAlreadyPaid", false)
                        else {
                            mJsonObjectPayDetail.put("isAlreadyPaid", true)
                            val etTransferNo = findViewById<EditText>(R.id.etTransferNo)
                            mJsonObjectPayDetail.put("UTR", etTransferNo.text.toString())
                            val transferDate = findViewById<MaskedEditText>(R.id.dateofBirth)
                            // The masked dd-MM-yyyy entry is rewritten as yyyy-MM-dd, so day 07 of
                            // month 03 moves from the front of the text to the end.
                            val oldFormat = SimpleDateFormat("dd-MM-yyyy")
                            val newFormat = SimpleDateFormat("yyyy-MM-dd")
                            var s = transferDate.text.toString()
                            // A parse failure here skips to the empty catch at the bottom, so
                            // paymentDetails is left out of the body, and the request is still
                            // queued.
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
                        // The cheque number goes in as typed, and the cheque date is converted
                        // from dd-MM-yyyy to yyyy-MM-dd like the RTGS transfer date.
                        val cheque_no = findViewById<EditText>(R.id.etChequeNumber)
                        mJsonObjectPayDetail.put("chequeNo", cheque_no.text.toString())
                        val transferDate = findViewById<MaskedEditText>(R.id.etChequeDate)
                        val oldFormat = SimpleDateFormat("dd-MM-yyyy")
                        val newFormat = SimpleDateFormat("yyyy-MM-dd")
                        var s = transferDate.text.toString()
                        val parse = oldFormat.parse(s)
                        s = newFormat.format(parse)
                        mJsonObjectPayDetail.put("chequeDate", s)
                    }
                    // After the first selected row the loop stops, so the payment details describe
                    // a single bank or mandate.
                    break
                }
            }
            // paymentDetails is attached only when the whole try block finishes.
            mHashMapRequest.put("paymentDetails", mJsonObjectPayDetail)
        } catch (e: Exception) {
        }

        val jsonObjectRequest = CallPurchaseNseApiJsonObjectRequest(this, url, mHashMapRequest, Request.Method.POST, url, mHashMapRequest, Response.Listener { jsonObject ->
            mRequestCount = 0
            // Whatever the status, the panel slides away and the Buy label and the payment-mode
            // button come back before the body is examined.
            findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
            val name = findViewById<TextView>(R.id.tvBuy)
            name.text = getString(R.string.Buy)
            findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
            val amt = findViewById<TextView>(R.id.tvPaymentMode)
            amt.visibility = View.VISIBLE
            try {
                val myApplication = application as AppApplication
                // Status 0 logs the result and leaves the screen. Status -1 shows the server
                // message in a "Failed" dialog. Any other status only restores the UI.
                if (jsonObject.optInt("status") == 0) {
                    val result = jsonObject.optJSONObject("result")
                    insertApiData(url,
                            "GET REQUEST URL",
                            jsonObject.optJSONObject("result").toString(),
                            TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                            Config.PLACE_NSE_ORDER)
                    // A result status of "failed" still opens the order-status screen, with the
                    // result JSON passed as text under resultObject.
                    if (!result.optString("status").equals("failed", true)) {
                        // Only a net-banking pay-now order goes on to a payment page, and only
                        // when the server returned at least one redirection link.
                        if (mPaymentMode.equals("netBanking", true) && mPaymentOption.equals("pay_now", true)) {
                            val paypment_option_array = jsonObject.optJSONObject("result").optJSONObject("data").optJSONArray("redirectionLinks")
                            if (paypment_option_array.length() > 0) {
                                var temp: String = paypment_option_array.getString(0)
                                // The first link is stripped of its anchor markup and cut at the
                                // first quote. For example, the link text <a href='X'>pay</a>
                                // becomes X'>pay, which splits into X and >pay, so X is passed as
                                // raw_data.
                                temp = temp.replace("<a href='", "").replace("</a>", "")
                                val navigateTo: Array<String> = temp.split("'".toRegex()).toTypedArray()
                                val intent = Intent(this@FactNewNseTransactionActivity, PaymentActivity::class.java)
                                intent.putExtra("raw_data", navigateTo[0])
                                intent.putExtra("type", "pay_now")
                                startActivityForResult(intent, PAGE_REQUEST_PAYMENT)
                            } else {
                                // With no links, the result goes to the order-status screen as
                                // well.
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
            // An error restores the same UI as a success and then shows the server's "error"
            // field, or the no_internet text when there is no connection.
            val name = findViewById<TextView>(R.id.tvBuy)
            name.text = getString(R.string.Buy)
            findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
            val amt = findViewById<TextView>(R.id.tvPaymentMode)
            amt.visibility = View.VISIBLE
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
        })
        // Timeout is 50000 ms per attempt. retry() rethrows on an auth failure (401), after the
        // session-expired dialog; a timeout is re-sent.
        jsonObjectRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val myApplication = application as AppApplication
                    myApplication.showCommonDailog(this@FactNewNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        })

        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Title-cases every run of ASCII letters and keeps everything else as it is. For example,
     * "MONTHLY" becomes "Monthly" and "SIP-DAILY" becomes "Sip-Daily". An empty string comes back
     * empty.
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
