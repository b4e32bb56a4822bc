/*
 * Runs a purchase screen for a fund order. The user chooses a fund, a scheme, a scheme type, a
 * folio, a frequency and, for SIP, start and end dates, then a payment mode with a bank or
 * mandate. Each choice starts the next Volley GET in turn: fund list, then scheme list, then
 * investment types together with the folio, bank and mandate lists, then scheme details. Each
 * response handler fills the next drop-down and keeps the raw JSON rows in a list that the stored
 * positions later index into. setButtonsToggle recomputes mIsBuyButtonEnable after each
 * payment-related change, and Buy posts the order through callPurchaseNseApi only while that flag
 * is set. The order response opens either the payment screen, for immediate net banking with a
 * redirect link, or the order status screen.
 */
package lorvabex.common.onboarding.transaction

import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.iw.manishaggarwal.R
import lorvabex.client.adapter.RecycleBankAdapter
import lorvabex.client.adapter.RecycleMandateAdapter
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.utils.AppSession
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_on_board_new_nse_transaction.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import lorvabex.client.fragments.mandate.NseMandateFormActivity
import lorvabex.utils.edittext.MaskedEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import java.text.SimpleDateFormat
import java.util.Date
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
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
import java.text.ParseException
import kotlin.text.Charsets
import com.wang.avi.AVLoadingIndicatorView
import java.util.Locale
import java.text.DecimalFormat
import android.widget.ProgressBar
import android.view.WindowManager
import com.android.volley.toolbox.JsonObjectRequest
import lorvabex.activity.PaymentActivity
import lorvabex.common.orderstatus.OrderStatusActivity
import java.util.regex.Pattern



/**
 * Activity that runs the new NSE purchase flow.
 */

// This file shows part of the OnBoardNewNseTransactionActivity class. This part fills the month and year
// drop-downs for the start and end of the transaction period and wires their selection handlers.
// Members declared in other parts and used here:
//   fun getMStartDate(): String
//   fun getMEndDate(): String
//   fun getMStartYear(): String
//   fun setMStartYear(mStartYear: String)
//   fun getMStartMonth(): String
//   fun setMStartMonth(mStartMonth: String)
//   fun getMEndMoth(): String
//   fun setMEndMoth(mEndMoth: String)
//   fun getMEndYear(): String
//   fun setMEndYear(mEndYear: String)
//   fun setMSeletedEndDate(mSeletedEndDate: String)
//   fun setMSeletedDate(mSeletedDate: String)
//   fun formatMonth(month: String): String

@Suppress("LocalVariableName")
class OnBoardNewNseTransactionActivity : AppCompatActivity() {

    /**
     * Each success handler in this class resets this to 0.
     */
    private var mRequestCount: Int = 0
    /**
     * Raw fund rows from the fund-list response, kept in the same order as the names shown in
     * spFund, so posFund indexes straight into this list when getSchemeList builds its fundid
     * filter.
     */
    private var mJsonFundList: MutableList<JSONObject>? = null
    /**
     * Scheme-group rows from getSchemeList, parallel to the spTopScheme entries. mPosScheme
     * indexes into this list to read schemeGroupId in getInvestmentType and getSchemeDetails, and
     * schemeid in getFolioList.
     */
    private var mJsonTopSchemeList: MutableList<JSONObject>? = null
    /**
     * Set to an empty object in initializer; being lateinit, any read before onCreate runs throws.
     */
    lateinit var mJsonObjectNfoScheme: JSONObject
    /**
     * Profile of the chosen applicant, parsed from the "dataNse" extra or set to an empty object
     * when that extra is absent. getDataFromBundle assigns it only when the intent carries extras
     * and the extra is valid JSON, and that must have happened before the folio, bank and mandate
     * requests, the mandate form button or the order build read it.
     */
    lateinit var mJSONObjectNseProfile: JSONObject
    /**
     * Folio rows from getFolioList. spFolio shows "New Folio" at index 0 ahead of these rows, so
     * the row for mPosFolio is at mPosFolio - 1.
     */
    private var mJsonFolioList: MutableList<JSONObject>? = null
    /**
     * Set by setDate to the current time plus eight days.
     */
    private var mCalendar: Calendar? = null
    /**
     * Starts as an empty list in initializer, so onCheck2Click can read its size before any
     * response. A successful mandate response replaces it, and an empty result leaves it holding a
     * single empty JSONObject as a placeholder.
     */
    private var mMandateList: ArrayList<JSONObject>? = null
    /**
     * Stays null until getBankList parses a response; the payment-mode handlers skip reloading the
     * adapter while it is null or empty.
     */
    private var mBankList: ArrayList<JSONObject>? = null
    /**
     * Allowed days of the month taken from the scheme details "daysOfTheMonth" array; setDate
     * turns each entry into a two-digit day string.
     */
    private var mSIPDateArray: JSONArray? = null
    /**
     * Distinct years among the three start months built by setMonth. For example, if today plus
     * eight days falls in November, the months are Nov, Dec and Jan, and the list holds two years.
     */
    private var mYearList: ArrayList<String>? = null
    /**
     * End-year choices from the year of today plus one year, one month and eight days, up to 2099.
     */
    private var mYearList2: ArrayList<String>? = null
    /**
     * Two-digit month numbers matching, by position, the month names setMonth shows in spMonth.
     */
    private var mMonthListNumber: ArrayList<String>? = null
    /**
     * Holds "01" to "12", matching by position the twelve names in spMonth2.
     */
    private var mMonthListNumber2: ArrayList<String>? = null
    /**
     * Slides the payment panel rl_filter up. The matching slide-down listener hides the rl_filters
     * overlay once its animation ends.
     */
    private var slideUpAnimation: Animation? = null
    //Animation
    private var slideDownAnimation: Animation? = null
    /**
     * Adapter of rvMandateList. Its mHashSelection decides whether the SIP check in
     * checkValidation passes and which mandate setMandateData and the order build read.
     */
    private var mMandateAdapter: RecycleMandateAdapter? = null
    /**
     * One adapter serves all four payment modes, and onCheck2Click loads the mandate rows into it
     * as well, so its mHashSelection always refers to whichever list it currently shows.
     */
    private var mBankAdapter: RecycleBankAdapter? = null
    //Payment
    private var mPaymentOption = ""
    /*Payment mode: Mandate/netBanking/cheque/RTGS*/
    private var mPaymentMode = ""
    /**
     * Today plus eight days as yyyy-MM-dd. setYear reads its year part, so setDate, which writes
     * it, must run before setMonth calls setYear.
     */
    private var mDateAfter8days = ""
    /**
     * "NRP" for lumpsum or "SIP"; sent as subType in the investment-type, scheme-details and order
     * requests.
     */
    private var mPurchaseType = "NRP"
    /**
     * These positions start at -1, meaning nothing is chosen yet; checkValidation reports a
     * missing scheme while mPosScheme is still -1.
     */
    var mPosScheme: Int = -1
    /**
     * Index into the spFolio list, where 0 is "New Folio". Any value of 0 or less makes the order
     * use a new folio.
     */
    var mPosFolio: Int = -1
    var mPosArn: Int = -1
    var mPosFreq: Int = -1
    /**
     * Index of the last frequency picked in spFrequency.
     */
    var mPosFreQuency: Int = -1
    var mPosStartDate: Int = -1
    var mPosEndDate: Int = -1
    var mPosStartMonth: Int = -1
    var mPosEndMonth: Int = -1
    var mPosStartYear: Int = -1
    var mPosEndYear: Int = -1
    /**
     * Two-digit day picked in spDate. The end day is never chosen on its own: setDate and the
     * spDate handler copy the start day into mEndDate.
     */
    var mStartDate: String? = ""
    var mEndDate: String? = ""
    /**
     * Year and month the user picked for the SIP start. The month is held as the short month name
     * from formatMonth, not as a number.
     */
    var mStartYear: String? = ""
    var mStartMonth: String? = ""
    /**
     * Short month name picked in spMonth2, used with mEndYear and mEndDate to build
     * mSeletedEndDate.
     */
    var mEndMoth: String? = ""
    var mEndYear: String? = ""
    /**
     * Written only by the etChequeDate watcher. It is true once that field holds ten characters
     * that validateDateFormat accepts. The RTGS and cheque branches of setButtonsToggle both read
     * it.
     */
    private var mIsRightDateFormatForMask2: Boolean = false
    /**
     * Database handle obtained in onCreate; insertApiData needs it set before any response
     * arrives.
     */
    private var db: ApiDataBase? = null

    // Switches between lumpsum (NRP) and SIP purchase and highlights the chosen option
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val index = rg_choose_invest_opt.indexOfChild(findViewById(checkedId))
        // Position of the checked button within rg_choose_invest_opt: 0 selects lumpsum and 1
        // selects SIP, and any other index leaves mPurchaseType unchanged.
        when (index) {
            0 -> {
                mPurchaseType = "NRP"
                rb_lumpsum.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                rb_sip.setTextColor(ContextCompat.getColor(this, R.color.colorGrey_500))
            }
            1 -> {
                mPurchaseType = "SIP"
                rb_lumpsum.setTextColor(ContextCompat.getColor(this, R.color.colorGrey_500))
                rb_sip.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            }
        }
        // The frequency row depends on the purchase type, and subType is part of the
        // scheme-details query, so both are re-evaluated after every switch.
        updateAmountAndFreq()
    }

    /**
     * Wraps one request and response in a log row tagged "New Purchase Screen" and inserts it on
     * the disk I/O executor, so the main-thread Volley callbacks never wait on the database.
     */
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint:String) {
        val apiModel = ApiDataModel(url, req, res, "New Purchase Screen", dateTime, endPoint)
        AppExecutors.getInstance().diskIO().execute { db!!.apiDao().insertApiData(apiModel) }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_board_new_nse_transaction)
        // The database must exist before any network response calls insertApiData.
        db = ApiDataBase.getInstance(applicationContext)
        // initializer creates mSession and the animations; everything later in onCreate relies on
        // them.
        initializer()
        initialUiSetUp()
        getDataFromBundle()
        // Makes the drop-downs read-only before their adapters are attached.
        makeDropDownOnlyView()
        // Creates mBankAdapter and mMandateAdapter. setButtonsToggle and the payment handlers
        // dereference both later.
        setAdapters()
        // mPaymentMode is still empty here, so none of the branches in setButtonsToggle match and
        // mIsBuyButtonEnable keeps its false default.
        setButtonsToggle()
        // Starts the request chain. Volley delivers the response on the main thread after onCreate
        // returns, so the listeners set below are in place before any handler runs.
        getFundList()
        setListeners()
    }

    private fun initializer() {
        // The session supplies uid, levelNo, broker domain and hosting path for every URL built in
        // this class.
        mSession = AppSession.getInstance(this)
        mMandateList = ArrayList()
        mJsonObjectNfoScheme = JSONObject()

        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
        slideDownAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_down)

    }

    var mSession: AppSession? = null

    /**
     * Gates checkValidation and checkValidationForIIn; it stays false unless the launching intent
     * sets "profileSelected".
     */
    private var isProfileSelected: Boolean = false
    /**
     * Taken from the profile's "investorName" and sent as paymentDetails.investorName in the
     * order.
     */
    var mInvestorName: String = ""
    /**
     * checkValidationForIIn loads the folio, bank and mandate lists only when this is neither
     * empty nor the literal text "null".
     */
    var mNseId: String? = ""

    /**
     * Reads the launching intent's extras. When there are no extras, isProfileSelected stays false
     * and the profile is left unassigned; the value of the if-expression is not used further.
     */
    private fun getDataFromBundle() {
        val intent = intent
        val bundle = intent.extras
        val extras = if (bundle == null) {
            Bundle()
        } else {
            isProfileSelected = if (bundle.containsKey("profileSelected")) {
                bundle.getBoolean("profileSelected")

            } else {
                false
            }

            // The NSE profile comes as a JSON string; a JSONException is only printed, which
            // leaves the profile unassigned.
            if (bundle.getString("dataNse") != null) {

                val nseProfileData = bundle.getString("dataNse")
                try {
                    if (nseProfileData != null) {
                        mJSONObjectNseProfile = JSONObject(nseProfileData)
                        mNseId = mJSONObjectNseProfile.optString("nseid")
                        mInvestorName = mJSONObjectNseProfile.optString("investorName")
                    } else {
                        mJSONObjectNseProfile = JSONObject()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                mJSONObjectNseProfile = JSONObject()
            }
            bundle
        }
    }

    /**
     * Raw width of the default display in pixels, handed to both recycler adapters.
     */
    private fun getDisplayWidth(): Int {
        val display = windowManager.defaultDisplay
        return display.width
    }

    private fun setAdapters() {

        // Both recycler views scroll horizontally, and their adapters start with empty lists.
        // getBankList, getMandateList and the payment-mode handlers fill them later.
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recycleView.layoutManager = layoutManager
        recycleView.setHasFixedSize(true)

        val layoutManager2 = LinearLayoutManager(this)
        layoutManager2.orientation = LinearLayoutManager.HORIZONTAL
        rvMandateList.layoutManager = layoutManager2
        rvMandateList.setHasFixedSize(true)


        mBankAdapter = RecycleBankAdapter(this, ArrayList(), getDisplayWidth(), object : RecycleBankAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                try {

                    // A bank tap can complete the payment selection, so the Buy state is
                    // recomputed on every click.
                    setButtonsToggle()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // The mandate choice itself is kept in the adapter's mHashSelection, which
        // checkValidation, setMandateData and the order build read later.
        mMandateAdapter = RecycleMandateAdapter(this, ArrayList(), getDisplayWidth(), object : RecycleMandateAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                try {
                    val jsonObjBankselected = mMandateAdapter?.mDataList!![position]

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })




        rvMandateList.adapter = mMandateAdapter
        recycleView.adapter = mBankAdapter

    }

    /**
     * End date as end year, short month name and day joined by hyphens. callPurchaseNseApi
     * rebuilds it from the three parts just before sending.
     */
    private var mSeletedEndDate: String = ""

    /**
     * Start date in the same year, month-name and day form. Each year, month or day handler
     * rebuilds it after a pick.
     */
    var mSeletedDate = ""
    /**
     * Index into mJsonFundList; it stays -1 until a fund is picked, which checkValidation reports.
     */
    var posFund: Int = -1

    /**
     * "G", "DP" or "DR" from radioGroup2. It is empty until a type is chosen and is sent as
     * investmentType in both the scheme-details query and the order.
     */
    private var mSchemeType = ""
    /**
     * schid of the first row of the scheme-details response, sent as item.schid.
     */
    private var mSchemeId = ""

    /**
     * Name of the first scheme-details row, sent as item.schemeName.
     */
    private var mSchemeName = ""

    /**
     * Frequency text as shown in spFrequency, after setUsername; the order lower-cases it before
     * sending.
     */
    private var mFrequency = ""

    /**
     * Written only by setButtonsToggle; the Buy click handler checks it before placing the order.
     */
    private var mIsBuyButtonEnable = false

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back_transactions).setOnClickListener {
            onBackPressed()
        }
        // Tapping the payment-mode label runs the full form check. That check either slides the
        // payment panel up or, for a SIP paid by mandate without first instalment, places the
        // order at once.
        findViewById<TextView>(R.id.tvPaymentMode).setOnClickListener {
            checkValidation()
        }
        findViewById<RadioGroup>(R.id.rg_choose_invest_opt).setOnCheckedChangeListener(onCheckedChangeListener)

        findViewById<CheckBox>(R.id.checkbox1).setOnClickListener {
            onCheck1Click()
        }

        findViewById<CheckBox>(R.id.checkbox2).setOnClickListener {
            onCheck2Click()
        }

        findViewById<CheckBox>(R.id.checkbox3).setOnClickListener {
            onCheck3Click()
        }

        findViewById<CheckBox>(R.id.checkbox4).setOnClickListener {
            onCheck4Click()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation); }
        // Taps are ignored until setButtonsToggle has enabled the button.
        findViewById<TextView>(R.id.tvBuy).setOnClickListener {
            if (mIsBuyButtonEnable) {
                callPurchaseNseApi()
            }
        }

        // Opens the mandate form with the current profile JSON and a "profile" navigation marker.
        findViewById<TextView>(R.id.tvCreateMandate).setOnClickListener {
            val intent = Intent(this, NseMandateFormActivity::class.java)
            intent.putExtra("result", mJSONObjectNseProfile.toString())
            intent.putExtra("fromNavigationPoint", "profile")
            startActivity(intent)
        }

        // radio1 and radio2 mean different things depending on the mode: pay now or send by email
        // for net banking, pay later or already paid for RTGS. In any other mode neither branch
        // sets mPaymentOption.
        findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio1 -> {
                    if (mPaymentMode.equals("netBanking", true)) {
                        mPaymentOption = "pay_now"
                        findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                    } else if (mPaymentMode.equals("RTGS", true)) {
                        mPaymentOption = "pay_later"
                        // Pay later needs no transfer details, so the transfer row is hidden;
                        // already paid, below, shows it.
                        findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
                    }
                    setButtonsToggle()
                }
                R.id.radio2 -> {
                    if (mPaymentMode.equals("netBanking", true)) {
                        mPaymentOption = "email"
                        findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                    } else if (mPaymentMode.equals("RTGS", true)) {
                        mPaymentOption = "already_paid"
                        findViewById<LinearLayout>(R.id.linerDate).visibility = View.VISIBLE
                    }
                    setButtonsToggle()
                }
                else -> {

                }
            }
        }

        // The scheme-type buttons of radioGroup2 are radioSchemeType1..3 (growth, dividend payout,
        // dividend reinvest), the ones getInvestmentType shows.
        findViewById<RadioGroup>(R.id.radioGroup2).setOnCheckedChangeListener { _, checkedId ->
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
                else -> {

                }
            }

        }

        // While until_cancel is checked the end-date row is hidden; the order then sends an end
        // date in 2099 built from the start month and day.
        findViewById<CheckBox>(R.id.until_cancel).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = View.VISIBLE
            }
        }

        findViewById<MaskedEditText>(R.id.dateofBirth).addTextChangedListener(object : TextWatcher {
            // Length of the text before each change. afterTextChanged compares it to the new
            // length so that deletions return early and do not flag errors while the user erases.
            var beforeTextChangedLength = 0

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                beforeTextChangedLength = charSequence.length
            }

            override fun afterTextChanged(editable: Editable) {
                val length = editable.length
                if (beforeTextChangedLength > length) {
                    return;
                }
                val s = editable.toString()
                // Ten characters is the full dd-MM-yyyy mask; shorter text is treated as
                // incomplete.
                if (s.length == 10) {
                    if (validateDateFormat(s)) {
                        setButtonsToggle()
                    } else {
                        // A non-null error, even an empty one, puts the field into the error state
                        // with the error icon.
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
        })
        findViewById<MaskedEditText>(R.id.etChequeDate).addTextChangedListener(object : TextWatcher {
            // Same change tracking as the transfer-date watcher, but this one also records the
            // result in mIsRightDateFormatForMask2.
            var beforeTextChangedLength = 0

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                beforeTextChangedLength = charSequence.length;

            }

            override fun afterTextChanged(editable: Editable) {
                val length = editable.length
                if (beforeTextChangedLength > length) {
                    return;
                }
                val s = editable.toString()
                // Only a complete, valid, not-future cheque date sets the flag; any other length
                // clears it.
                if (s.length == 10) {
                    if (validateDateFormat(s)) {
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
        })
        // Closing the panel only starts the slide-down. The overlay rl_filters is hidden when the
        // animation ends, so ivClose and the order handlers never hide it themselves.
        slideDownAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
            }
        })
        // Transfer and cheque numbers feed the RTGS and cheque branches of setButtonsToggle, so
        // each edit re-checks the Buy state.
        findViewById<EditText>(R.id.etTransferNo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                setButtonsToggle()
            }
        })
        findViewById<EditText>(R.id.etChequeNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                setButtonsToggle()
            }
        })
    }

    /**
     * The four checkboxes behave as one single-choice group. The tapped box keeps its new state,
     * the other three are cleared, and unchecking the active box clears mPaymentMode and hides all
     * payment rows.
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
            mPaymentMode = "netBanking"
            //Update Views
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Now)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Send_Payment)
            // Clearing the radios fires their listener with -1, which leaves mPaymentOption
            // unchanged. setButtonsToggle then sees neither radio checked and disables Buy until
            // an option is picked again.
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()

            //Update Info
            if (!mBankList.isNullOrEmpty()) {
                // The rows go back to the shared adapter tagged with the mode that is now active.
                mBankAdapter!!.updateList(mBankList, mPaymentMode)
            }
            //Show Views
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        } else {
            // With the mode cleared, setButtonsToggle matches none of its branches.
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

    private fun onCheck2Click() {
        if (findViewById<CheckBox>(R.id.checkbox2).isChecked) {
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = true
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false

            // Mandate mode reuses mBankAdapter to show mMandateList, so the Buy check for this
            // mode looks at selections in the bank recycler.
            mPaymentMode = "Mandate"
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Mandate)
            // Safe to dereference, since initializer created the list. A list holding only the
            // empty placeholder still has size 1 and is loaded.
            if (mMandateList!!.size > 0) {
                mBankAdapter!!.updateList(mMandateList, mPaymentMode)
            }

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE
        } else {
            mPaymentMode=""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE

        }
        setButtonsToggle()
    }

    private fun onCheck3Click() {
        if (findViewById<CheckBox>(R.id.checkbox3).isChecked) {
            // RTGS keeps the bank list and the two-option radio group, relabelled as pay later and
            // already paid.
            mPaymentMode = "RTGS"
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = true
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false

            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            // Same precondition as the mandate case: mBankAdapter must be non-null. A missing or
            // empty bank list keeps the adapter's previous contents.
            if (!mBankList.isNullOrEmpty()) {
                mBankAdapter!!.updateList(mBankList, mPaymentMode)
            }

            // The option radios are relabelled and cleared, so an option chosen under net banking
            // does not carry over visually.
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Later)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Already_Paid)
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE
        } else {
            mPaymentMode=""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE

        }
        setButtonsToggle()
    }

    private fun onCheck4Click() {
        if (findViewById<CheckBox>(R.id.checkbox4).isChecked) {
            // Cheque mode shows the cheque number and cheque date rows and has no pay-now or
            // pay-later option.
            mPaymentMode = "cheque"
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = true
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)

            if (!mBankList.isNullOrEmpty()) {
                mBankAdapter!!.updateList(mBankList, mPaymentMode)
            }
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.VISIBLE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.VISIBLE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
        } else {
            mPaymentMode=""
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
            findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE

        }
        setButtonsToggle()
    }

    private fun initialUiSetUp() {
        // Everything after the fund picker starts hidden; the fund, scheme and investment-type
        // handlers reveal each section as its data arrives.
        findViewById<ConstraintLayout>(R.id.cl_scheme_name).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.til_folio).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
        findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
        findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE
        findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
    }


    override fun onResume() {
        super.onResume()
        // Clears the transfer-date error state the watcher may have set before the screen was
        // left.
        findViewById<MaskedEditText>(R.id.dateofBirth).run {
            setError(null)
        }
        // Reports this activity to Firebase Analytics under its simple class name.
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics.setCurrentScreen(this, javaClass.simpleName, null /* class override */
        )
    }

  private fun updateAmountAndFreq() {
    // The frequency row is hidden only for a growth lumpsum. SIP growth and any other value of
    // mSchemeType, including the empty value before a choice, show it.
    if (mSchemeType.equals("G", ignoreCase = true)) {
      if (mPurchaseType.equals("SIP", ignoreCase = true)) {
        findViewById<LinearLayout>(R.id.llFreq).visibility = View.VISIBLE
      } else {
        findViewById<LinearLayout>(R.id.llFreq).visibility = View.GONE
      }
    } else {
      findViewById<LinearLayout>(R.id.llFreq).visibility = View.VISIBLE
    }
    // Scheme details are refetched only once a scheme list has loaded, because the query takes
    // schemeGroupId from that list at mPosScheme.
    if (mJsonTopSchemeList != null) {
      if (!mJsonTopSchemeList!!.isEmpty()) {
        getSchemeDetails()
      }
    }

  }

  private fun checkValidation() {
    if (isProfileSelected) {
      // Checks run in a fixed order (fund, scheme, scheme type, scheme availability, amount), and
      // only the first failure is shown as a toast.
      if (posFund == -1) {
        Toast.makeText(
            this,
            getString(R.string.new_purchase_text_select_fund),
            Toast.LENGTH_SHORT
        )
            .show()
      } else if (mPosScheme == -1) {
        Toast.makeText(
            this,
            getString(R.string.new_purchase_text_select_scheme),
            Toast.LENGTH_SHORT
        )
            .show()
      } else if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {
        Toast.makeText(
            this,
            getString(R.string.new_purchase_text_select_scheme_type),
            Toast.LENGTH_SHORT
        )
            .show()
      } else if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {
        Toast.makeText(
            this,
            getString(R.string.new_purchase_text_select_scheme_type),
            Toast.LENGTH_SHORT
        )
            .show()
      } else if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId != -1
          && findViewById<TextView>(R.id.tvErrorMessage).visibility == View.VISIBLE) {
        Toast.makeText(
            this,
            getString(R.string.new_purchase_text_select_another_scheme_type),
            Toast.LENGTH_SHORT
        )
            .show()
      } else if (findViewById<TextInputEditText>(R.id.amount).text.toString() == "") {
        Toast.makeText(
            this,
            getString(R.string.error_empty_amount),
            Toast.LENGTH_SHORT
        )
            .show()
      } else {
        // A lumpsum goes straight to the payment panel; the SIP branch first checks the dates and
        // the mandate.
        if (mPurchaseType.equals("NRP", ignoreCase = true)) {
          Utils.hideKeyBoardFromAnyWhere(this)
          findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
          findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
        } else {
          try {
            val sdf =
              SimpleDateFormat("yyyy-MM-dd")
            var sipStartDate: Date? = Date()
            var sipEndDate: Date? = Date()
            var timeGap = 0L
            val calendar = Calendar.getInstance()
            // Today plus eight days is formatted and parsed back, which drops the time of day, so
            // the comparison below is between midnights.
            calendar.add(Calendar.DATE, 8)
            mDateAfter8days = sdf.format(calendar.time)
            val c8: Date = sdf.parse(mDateAfter8days)
            // The selected start date in year, month-name and day form is handed to
            // covertDateString, and its result is parsed as yyyy-MM-dd below; a failure in either
            // step goes to the catch at the end.
            val sipDueDate: String = UtilityKotlin.covertDateString(mSeletedDate!!)
              val endDate: String = if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && !TextUtils.isEmpty(mSeletedEndDate))
                  UtilityKotlin.covertDateString(mSeletedEndDate!!)
              else
                  ""

            sipStartDate = sdf.parse(sipDueDate)
            // The end-date gap is measured from the start date, so the two dates are parsed from
            // the same string here.
            sipEndDate = sdf.parse(sipDueDate)
                if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && mSeletedEndDate != "") {
                  val endDatef = sdf.parse(endDate)
                  // Gap between SIP start and end date in days
                  timeGap = ((endDatef!!.time - sipEndDate!!.time) / (1000 * 60 * 60 * 24))
                }

                // A start date before today plus eight days is refused. A start exactly eight days
                // ahead passes, because both sides are midnights.
                if (sipStartDate!!.time < c8.time) {
                  Toast.makeText(
                      this,
                      getString(R.string.sip_date_will_be_8_days_ahead),
                      Toast.LENGTH_SHORT
                  )
                      .show()
                } else {
                  // The end date must lie at least 363 whole days after the start. For example,
                  // dates 365 days apart give 365 × 86,400,000 ms ÷ 86,400,000 = 365 and pass,
                  // while 362 days apart shows the toast; until_cancel skips this check.
                  if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && timeGap < 363) {
                    Toast.makeText(
                        this,
                        getString(R.string.sip_end_date_will_be_1_year),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                  } else {

                  // A SIP needs a mandate picked in rvMandateList, whatever payment mode was
                  // chosen earlier.
                  if (mMandateAdapter?.mHashSelection!!.containsValue(true)) {
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isAcceptingText) imm.hideSoftInputFromWindow(
                        this.currentFocus
                            ?.windowToken, 0
                    )
                    // With checkPayNow checked the payment panel opens so the first instalment can
                    // be paid; otherwise the mode is forced to Mandate and the order is sent at
                    // once.
                    if (findViewById<CheckBox>(R.id.checkPayNow).isChecked) {
                      findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
                      findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
                    } else {
                      mPaymentMode = "Mandate"
                      callPurchaseNseApi()
                    }

                  } else {
                    Toast.makeText(
                        this,
                        getString(R.string.purchase_mandate_selection),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                  }
                }
              }

          } catch (e: Exception) {
            // Any parse or null failure in the date steps is only logged, and no message reaches
            // the user.
            e.printStackTrace()
            Log.e("ERROR SIP:", e.localizedMessage)
          }
        }
      }
    } else {
      Toast.makeText(
          this,
          getString(R.string.new_purchase_select_applicant),
          Toast.LENGTH_SHORT
      )
          .show()
    }
  }

  private fun setButtonsToggle() {
    // Each payment mode has its own rule for Buy; a mode name that matches none of the branches
    // leaves the flag and the background as they were.
    val isFirstSelected = findViewById<RadioButton>(R.id.radio1).isChecked
    val isSecondSelected = findViewById<RadioButton>(R.id.radio2).isChecked
    // Net banking needs checkbox1, either option radio and a selected bank.
    if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
      if (findViewById<CheckBox>(R.id.checkbox1).isChecked) {
        if (isFirstSelected || isSecondSelected) {
          if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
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
        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
        mIsBuyButtonEnable = false
      }
    } else if (mPaymentMode.equals("Mandate", ignoreCase = true)) {
      // Mandate mode needs checkbox2 and a selection in mBankAdapter, which holds mandate rows in
      // this mode.
      if (findViewById<CheckBox>(R.id.checkbox2).isChecked) {
        if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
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
    } else if (mPaymentMode.equals("RTGS", ignoreCase = true)) {
      if (findViewById<CheckBox>(R.id.checkbox3).isChecked) {
        if (isFirstSelected || isSecondSelected) {
          // For RTGS pay later a selected bank is needed; for already paid the bank selection is
          // not checked, and the transfer number and transfer date fields must both be filled.
          if (!mPaymentOption.equals("already_paid", ignoreCase = true)) {
            if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
              findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
              mIsBuyButtonEnable = true
            } else {
              findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
              mIsBuyButtonEnable = false
            }
          } else {
            if (findViewById<EditText>(R.id.etTransferNo).text.toString().isNotEmpty() && findViewById<MaskedEditText>(R.id.dateofBirth).text.toString()
                    .isNotEmpty()
            ) {
              if (mIsRightDateFormatForMask2) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
              } else {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                mIsBuyButtonEnable = true
              }
            } else {
              findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
              mIsBuyButtonEnable = false
            }
          }
        } else {
          findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
          mIsBuyButtonEnable = false
        }
      } else {
        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
        mIsBuyButtonEnable = false
      }
    } else if (mPaymentMode.equals("cheque", ignoreCase = true)) {
      if (findViewById<CheckBox>(R.id.checkbox4).isChecked) {
        // Cheque mode needs a cheque number, a cheque date that the watcher marked valid, and a
        // selected bank.
        if (findViewById<EditText>(R.id.etChequeNumber).text.toString().isNotEmpty() && findViewById<MaskedEditText>(R.id.etChequeDate).text.toString()
                .isNotEmpty()
        ) {
          if (mIsRightDateFormatForMask2) {
            if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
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
          findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
          mIsBuyButtonEnable = false
        }
      } else {
        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
        mIsBuyButtonEnable = false
      }
    }

  }

    /**
     * Loads the investor's existing folios for the chosen scheme and always ends in setFolioList,
     * which puts "New Folio" first.
     */
    private fun getFolioList() {
        var url: String? = ""
        try {
            var uid = ""
            var mLevelNo = ""
            // The session's own uid and levelNo are used unless a broker is logged in, in which
            // case the client chosen in AppApplication.mJsonObjectClient is used; the same rule
            // appears in each request builder.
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
            // Needs mPosScheme to be a valid index into the scheme list, which the scheme click
            // handler sets before calling this.
            var schId = mJsonTopSchemeList!![mPosScheme].optString("schemeid")
            var iinNo = ""
            // The profile may carry the identifier as "customerid" or as "iinNo"; customerid wins
            // when present.
            if (mJSONObjectNseProfile.has("customerid"))
                iinNo = mJSONObjectNseProfile.optString("customerid")
            else iinNo = mJSONObjectNseProfile.optString("iinNo")

            // selectedUser is appended as raw JSON text, and the whole URL is then run through
            // URLDecoder.decode.
            url = ("https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_FOLIO_LIST_NSE + "iinNo="
                    + iinNo + "&schid=" + schId + "&investorUid=" + uid + "&selectedUser=" + obj)
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val mRequest = FolioListStringRequest(this, Request.Method.GET, url!!, Response.Listener { response ->
            mRequestCount = 0
            // The folio rows and names are rebuilt from scratch on every response, so a second
            // call replaces the earlier list.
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
                // Status 0 carries the rows in result.data. Status -1 shows the server's message
                // and leaves the list empty.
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
                // Runs even when parsing fails, so the drop-down always gets at least the "New
                // Folio" entry.
                setFolioList(list)
            }
        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The error body is decoded as UTF-8 and wrapped in a VolleyError only to carry it
                // as the message, which is then parsed as JSON for an "error" field.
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
        })
        // The same policy object is shared by both requests in this class; retry() rethrows every
        // error, after the session-expired dialog on a 401, which ends the request.
        val policy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 means the server session has expired, so the user has to log in again
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@OnBoardNewNseTransactionActivity,
                        getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }

            // Each attempt may take up to 50,000 ms before Volley times out.
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            // retry throws on every call, so the request is sent once; this count never leads to a
            // second attempt.
            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        mRequest.retryPolicy = policy
        // The request goes on the app's shared request queue.
        val volley = AppApplication.requestQueue(this)
        volley.add(mRequest)
    }


    /**
     * Runs on each scheme pick and starts the folio, bank and mandate requests side by side, so
     * their responses may arrive in any order.
     */
    private fun checkValidationForIIn() {
        if (isProfileSelected) {
            // optString yields the text "null" for a JSON null, so that literal is rejected along
            // with an empty id.
            if ((!TextUtils.isEmpty(mNseId) && !mNseId.equals("null", ignoreCase = true))) {
                getFolioList()
                getBankList()
                getMandateList()
            }
        } else
            Toast.makeText(this, "Please select an applicant", Toast.LENGTH_SHORT).show()
    }

    private fun setFolioList(folioList: ArrayList<String>) {
        // The passed list is changed in place: "New Folio" takes index 0 and every folio moves up
        // by one. For example, with two folios the list is New Folio, F1, F2, and picking F2 sets
        // mPosFolio to 2, which the order maps to folio row 1.
        folioList.add(0, "New Folio")
        try {
            val adapter = ArrayAdapter(this, R.layout.list_item, folioList)
            findViewById<AutoCompleteTextView>(R.id.spFolio).setAdapter(adapter)

            findViewById<AutoCompleteTextView>(R.id.spFolio).onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        var text = parent.getItemAtPosition(position) as String
                        // The picked text is mapped back to its first matching index, so two
                        // identical folio numbers both resolve to the earlier one.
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
                        // The shown text is kept as mFrequency and its first matching index as
                        // mPosFreQuency.
                        mFrequency = adapterView.getItemAtPosition(i) as String
                        for (i in frequencyList.indices) {
                            if (frequencyList[i].equals(mFrequency)) {
                                mPosFreQuency = i
                                break
                            }
                        }
                        if (frequencyList.isNotEmpty() && frequencyList.size > 1) {
                            findViewById<AutoCompleteTextView>(R.id.spFrequency).setSelection(1)
                        }

                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches the investor's bank accounts. Unlike the folio and mandate requests, this one reads
     * only "customerid" from the profile and does not URL-decode the result.
     */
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

        val mRequest = BankListStringRequest(this, Request.Method.GET, url, Response.Listener { response ->
            this.insertApiData(
                url, "GET REQUEST URL", response,
                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                Config.GET_NSE_BANKS
            )
            mRequestCount = 0
            try {
                // A missing result or data field throws inside the try and is swallowed, leaving
                // mBankList as it was before this response.
                var jsonArray = JSONObject(response).optJSONObject("result").optJSONArray("data")
                mBankList = ArrayList()
                for (i in 0 until jsonArray.length()) {
                    (mBankList as ArrayList?)!!.add(jsonArray.optJSONObject(i))
                }
                if (mBankAdapter != null) {
                    // The adapter gets the bank rows tagged "netBanking" whatever mode is active;
                    // the payment-mode handlers reload them with their own mode tag.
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
        })
        // Same policy shape as the other requests: a 50,000 ms timeout, and every failure is
        // rethrown after the session-expired dialog on a 401.
        val policy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 means the server session has expired, so the user has to log in again
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@OnBoardNewNseTransactionActivity,
                        getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }

            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        mRequest.retryPolicy = policy
        val volley = AppApplication.requestQueue(this)
        volley.add(mRequest)
    }

    /**
     * Fetches the mandates registered for the investor's identifier, using today's date in
     * yyyy-MM-dd as paymentDate.
     */
    private fun getMandateList() {
        var url = ""
        try {
            val obj = JSONObject()
            var uId: String
            var levelNo: String
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uId = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uId = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            obj.put("uid", uId)
            obj.put("levelNo", levelNo)

            var iinNo: String
            if (mJSONObjectNseProfile.has("customerid")) {
                iinNo = mJSONObjectNseProfile.optString("customerid")
            } else {
                iinNo = mJSONObjectNseProfile.optString("iinNo")

            }
            val currentDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
            url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_MANDATE_BANKS + "iinNo=" + iinNo + "&paymentDate=" + currentDate + "&investorUid=" + uId + "&selectedUser=" + obj.toString()

        } catch (e: Exception) {

        }

        val listener = Response.Listener<String> { response ->
            insertApiData(url, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_MANDATE_BANKS)
            mRequestCount = 0
            try {
                var dataObject = JSONObject(response)
                // Only status 0 replaces mMandateList. Any other status keeps the current list;
                // for example, the first call with status -1 keeps the empty list from
                // initializer, which then gets the placeholder.
                if (dataObject.optInt("status") == 0) {
                    val result = dataObject.optJSONObject("result")

                    val objectData: JSONArray = result.optJSONArray("data")
                    // A fresh list per successful response, so repeated scheme picks do not pile
                    // up mandates.
                    mMandateList = ArrayList()
                    for (i in 0 until objectData.length()) {
                        mMandateList?.add(objectData.optJSONObject(i))
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // an empty list gets a placeholder entry so the adapter can show the "no mandate" row
                if (mMandateList != null && mMandateList!!.size == 0) {
                    mMandateList!!.add(JSONObject())
                    mMandateAdapter?.updateList(mMandateList, "NoMandate")
                } else {
                    mMandateAdapter?.updateList(mMandateList, "Mandate")
                }

            }

        }
        val errorListener = Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseString = String(error.networkResponse.data, Charsets.UTF_8)
                val volleyError = VolleyError(responseString)
                try {
                    val jsonObject = JSONObject(volleyError.message)
                    Toast.makeText(this@OnBoardNewNseTransactionActivity, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else if (error is NoConnectionError) {
                Toast.makeText(this@OnBoardNewNseTransactionActivity, this@OnBoardNewNseTransactionActivity.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }
        val request = MandateListStringRequest(this, Request.Method.GET, url, listener, errorListener)
        // Retry rules match the other requests: 50,000 ms per attempt, and retry always throws, so
        // the error listener receives each failure.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@OnBoardNewNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

        }

        AppApplication.requestQueue(this).add(request)
    }

    /**
     * Returns true only for a real dd-MM-yyyy date that is not later than now.
     */
    fun validateDateFormat(dateToValdate: String): Boolean {

        var simpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
        // Non-lenient parsing rejects impossible values; day 31 in month 02, for example, is an
        // error instead of rolling into the next month.
        simpleDateFormat.isLenient = false
        try {
            val date = simpleDateFormat.parse(dateToValdate)
            val currentDate = Date().time

            // The parsed date is midnight of that day, so today's date passes and any future date
            // fails.
            if (currentDate >= date.time)
                return true
        } catch (ex: ParseException) {
            // an unparsable date is treated as invalid
        }
        return false
    }

    /**
     * Turns a two-digit month into its short name in the default locale, for example "03" into
     * "Mar". An unparsable input gives an empty string.
     */
    fun formatMonth(month:String):String{
        val inFormat = SimpleDateFormat("MM");
        val outFormat = SimpleDateFormat("MMM");
        var goal = "";
        try {
            goal = outFormat.format(inFormat.parse(month));
        } catch (e:  ParseException) {
            e.printStackTrace();
        }
        return goal;
    }


    /**
     * Copies the fields of the selected mandate from mMandateAdapter into the given payment
     * object. If several entries were selected, the last one in index order wins, because each
     * overwrites the same keys.
     */
    private fun setMandateData(existingMandateObject: JSONObject) {

        try {
            for (i in 0 until mMandateAdapter!!.mHashSelection.size) {
                // mHashSelection is read by index from 0 up to its size, so it must hold an entry
                // for every index in that range.
                if (mMandateAdapter!!.mHashSelection[i]!!) {
                    val mandate = mMandateAdapter!!.mDataList[i]

                    existingMandateObject.put("mandateId", mandate.optString("mandateId"))
                    existingMandateObject.put("mandateCode", mandate.optString("mandateCode"))
                    existingMandateObject.put("mandateAmount", mandate.optString("amount"))
                    existingMandateObject.put("investorName", mandate.optString("investorName"))
                    val mCheckPayNow = findViewById<CheckBox>(R.id.checkPayNow)
                    // payFirstInstallment mirrors checkPayNow, the same box that decides in
                    // checkValidation whether the payment panel opens.
                    existingMandateObject.put("payFirstInstallment", mCheckPayNow.isChecked)


                }


            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    // keeps each dropdown's key listener in its tag and disables typing
    private fun makeDropDownOnlyView() {
        val spFund = findViewById<AutoCompleteTextView>(R.id.spFund)
        val spFolio = findViewById<AutoCompleteTextView>(R.id.spFolio)
        val spTopScheme = findViewById<AutoCompleteTextView>(R.id.spTopScheme)
        val spFrequency = findViewById<AutoCompleteTextView>(R.id.spFrequency)
        val spDate = findViewById<AutoCompleteTextView>(R.id.spDate)
        val spMonth = findViewById<AutoCompleteTextView>(R.id.spMonth)
        val spYear = findViewById<AutoCompleteTextView>(R.id.spYear)
        val spDate2 = findViewById<AutoCompleteTextView>(R.id.spDate2)
        val spMonth2 = findViewById<AutoCompleteTextView>(R.id.spMonth2)
        val spYear2 = findViewById<AutoCompleteTextView>(R.id.spYear2)
        // Each original key listener is kept in the view's tag before being removed, so text can
        // only come from the adapter items that the click handlers map back to list positions.
        spFund.setTag(spFund.keyListener)
        spFund.setKeyListener(null)
        spFolio.setTag(spFolio.keyListener)
        spFolio.setKeyListener(null)
        spTopScheme.setTag(spTopScheme.keyListener)
        spTopScheme.setKeyListener(null)
        spFrequency.setTag(spFrequency.keyListener)
        spFrequency.keyListener = null
        spDate.setTag(spDate.keyListener)
        spDate.keyListener = null
        spMonth.setTag(spMonth.keyListener)
        spMonth.keyListener = null
        spYear.setTag(spYear.keyListener)
        spYear.keyListener = null

        spDate2.setTag(spDate2.keyListener)
        spDate2.keyListener = null
        spMonth2.setTag(spMonth2.keyListener)
        spMonth2.keyListener = null
        spYear2.setTag(spYear2.keyListener)
        spYear2.keyListener = null

    }

    /**
     * Loads the concrete scheme for the chosen group, investment type and purchase type, then
     * builds the date and frequency pickers from the first matching row.
     */
    private fun getSchemeDetails() {
        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToShow()

        val uid: String
        val levelNo: String
        var url = ""
        try {
            val selectedUser = JSONObject()
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }

            selectedUser.put("uid", uid)
            selectedUser.put("levelNo", levelNo)

            val componentForLoader = JSONObject()
            componentForLoader.put("componentName", "investOnline")
            // Reads schemeGroupId from the row at mPosScheme; the query also carries mSchemeType
            // and mPurchaseType, which is why changing either one calls this again.
            val schemeGroupId = mJsonTopSchemeList?.get(mPosScheme)?.optString("schemeGroupId")
            val url1 = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_TARGET_SCHEME +
                    "schemeGroupId=" + schemeGroupId + "&investmentType=" + mSchemeType +
                    "&subType=" + mPurchaseType + "&componentForLoader=" + componentForLoader.toString() + "&investorUid=" + uid + "&selectedUser=" + selectedUser.toString()
            url = URLDecoder.decode(url1, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonRequest = SchemeDetailsStringRequest(this, Request.Method.GET,
            url,
            Response.Listener { response ->
                val datUrl = url
                datUrl.let { insertApiData(it, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_TARGET_SCHEME) }

                // The loader is hidden before parsing, so it disappears even if parsing throws and
                // the catch below swallows the failure.
                mRequestCount = 0
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()

                val frequencyList = ArrayList<String>()
                // Reset before parsing, so a response without daysOfTheMonth does not keep the
                // previous scheme's days.
                mSIPDateArray = JSONArray()
                var jobjVersion: JSONObject? = null
                try {
                    jobjVersion = JSONObject(response)
                    // An empty data array counts as not available and takes the else branch, which
                    // shows the error text and hides the date and frequency rows.
                    if (jobjVersion.optInt("status") == 0 && jobjVersion.optJSONObject("result").optJSONArray("data").length() > 0) {
                        val jsonArraySchemes = jobjVersion.optJSONObject("result").optJSONArray("data")
                        val oo = jsonArraySchemes.getJSONObject(0)
                        // Only the first row supplies the scheme id and name sent in the order.
                        mSchemeId = oo.optString("schid")
                        mSchemeName = oo.optString("name")

                        // Growth schemes list several frequencies in one "frequencies" array on
                        // the first row; dividend schemes give one "dividendFrequency" per row, so
                        // the else branch loops over all rows.
                        if (mSchemeType.equals("G", true)) {
                            val jsonObjectJ = jsonArraySchemes.getJSONObject(0)
                            mSIPDateArray = jsonObjectJ.optJSONArray("daysOfTheMonth")

                            val jsonArray = jsonObjectJ.getJSONArray("frequencies")
                            val size = jsonArray.length()
                            for (i in 0 until size) {
                                val divFreq = jsonArray.getString(i).uppercase(Locale.getDefault())
                                frequencyList.add(setUsername(divFreq)!!)
                            }

                            // Order matters: setDate writes mDateAfter8days and mStartDate before
                            // setMonth and its call to setYear read them, and setMonth2 sets
                            // mEndMoth before setYear2 builds mSeletedEndDate.
                            setDate()
                            setMonth()
                            setMonth2()
                            setYear2()
                        } else {
                            if (jsonArraySchemes != null) {
                                val jsonObjectJ = jsonArraySchemes.getJSONObject(0)
                                mSIPDateArray = jsonObjectJ.optJSONArray("daysOfTheMonth")
                                setDate()
                                setMonth()
                                setMonth2()
                                setYear2()
                                val size = jsonArraySchemes.length()
                                for (i in 0 until size) {
                                    val jsonObject = jsonArraySchemes.getJSONObject(i)
                                    var divFreq = jsonObject.optString("dividendFrequency")

                                    // Empty text and the literal "null" are not upper-cased but
                                    // still go through setUsername, which turns "null" into
                                    // "Null".
                                    if(divFreq != "" && !divFreq.equals("null",true)){
                                        divFreq = divFreq.uppercase(Locale.getDefault())
                                    }

                                    frequencyList.add(setUsername(divFreq))
                                }
                            }
                        }

                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.GONE
                        // The date section is shown only for SIP, while the frequency row is shown
                        // for both purchase types.
                        if (mPurchaseType.equals("SIP", true)) {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE
                        }
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()

                        // Frequency labels run through setUsername, so for example "MONTHLY" is
                        // shown as "Monthly".
                        setFrequently(frequencyList)
                    } else {
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.not_available)
                        findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
            },
            Response.ErrorListener { volleyError ->
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()

                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    val responseBody = String(volleyError.networkResponse.data, Charsets.UTF_8)
                    val error = VolleyError(responseBody)

                    try {
                        val errorMsg = JSONObject(error.message)
                        Toast.makeText(this@OnBoardNewNseTransactionActivity,
                            errorMsg.optString("error"),
                            Toast.LENGTH_LONG).show()

                    } catch (errw: JSONException) {
                        errw.printStackTrace()
                    }
                } else if (volleyError is NoConnectionError) {
                    Toast.makeText(this@OnBoardNewNseTransactionActivity,
                        this@OnBoardNewNseTransactionActivity.resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG).show()
                }
            })

        jsonRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val appApplication = application as AppApplication
                    appApplication.showCommonDailog(this@OnBoardNewNseTransactionActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }

        // The request goes on the app's shared request queue.
        AppApplication.requestQueue(this).add(jsonRequest)
    }

    private fun setDate() {
        try {
            val dateList = ArrayList<String>()
            val length = mSIPDateArray!!.length()
            for (i in 0 until length) {
                val date = mSIPDateArray!!.getString(i)
                // Days are padded to two digits, for example "5" becomes "05", so they compare
                // equal with the day part of a yyyy-MM-dd string.
                val monthTwoDec = String.format("%02d", date.toInt())
                dateList.add(monthTwoDec)
            }

            val yearAdapter = ArrayAdapter(this, R.layout.list_item, dateList)

            yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spDate).setAdapter(yearAdapter)
            mCalendar = Calendar.getInstance()

            mCalendar!!.add(Calendar.DATE, 8)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // The day part of this string, today plus eight days, is the earliest allowed start
            // day.
            mDateAfter8days = sdf.format(mCalendar!!.time)
            val dateParts = mDateAfter8days.split("-".toRegex()).toTypedArray()

            // Preselect the first allowed day on or after the day eight days from today
            var pos = 0
            // When that exact day is not allowed, the first allowed day above it is picked; if
            // none is higher, pos stays 0 and the first day is shown. For example, with days 01,
            // 05, 10, 15, 20, 25: day 12 picks 15 at position 3, and day 29 falls back to 01.
            if(!dateList.contains(dateParts[2])){
                for(i in 0 until dateList.size){
                    if(dateParts[2].toInt() <= dateList[i].toInt()){
                        pos = i
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText(dateList[i],false)
                        break
                    }
                    else findViewById<AutoCompleteTextView>(R.id.spDate).setText(dateList[0],false)
                }
            }
            else {
                // The exact day is in the list, so its position in the adapter is used.
                pos = yearAdapter.getPosition(dateParts[2])
                findViewById<AutoCompleteTextView>(R.id.spDate).setText(findViewById<AutoCompleteTextView>(R.id.spDate).adapter.getItem(pos).toString(), false)
            }

            // The end day mirrors the start day and is disabled, so the user cannot choose it
            // separately.
            findViewById<AutoCompleteTextView>(R.id.spDate2).setText(dateList[pos])
            findViewById<AutoCompleteTextView>(R.id.spDate2).isEnabled = false
            findViewById<AutoCompleteTextView>(R.id.spDate2).isClickable = false

            // Both days are set before the click handler exists, so an order sent without touching
            // spDate still carries the preselected day.
            mStartDate = dateList[pos]
            mEndDate = dateList[pos]

            findViewById<AutoCompleteTextView>(R.id.spDate).setOnItemClickListener { parent, view, position, id ->
                mStartDate = parent.getItemAtPosition(position) as String
                mEndDate = mStartDate

                findViewById<AutoCompleteTextView>(R.id.spDate2).setText(mStartDate)

                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
            }
            // Uses whatever year and month are held at this point, which is empty on the first
            // load; setMonth and setYear, which run next, rebuild the string.
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }

  /**
   * Offers the three months starting from today plus eight days as start months, and derives the
   * start-year list from them.
   */
  private fun setMonth() {
    try {
      mYearList = arrayListOf()
      mMonthListNumber = arrayListOf()
      val isoDatesList: MutableList<String> = mutableListOf<String>()
      val monthList: MutableList<String> = mutableListOf<String>()

      val formatter1: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
      val calendar = Calendar.getInstance()
      calendar.add(Calendar.DATE, 8)
      var newDate: String = formatter1.format(calendar.time)
      isoDatesList.add(newDate)
      // Calendar keeps the day within each month's length (day 31 plus one month lands on the last
      // day of a shorter month), so each step still moves exactly one month.
      calendar.add(Calendar.MONTH, 1)
      newDate = formatter1.format(calendar.time)
      isoDatesList.add(newDate)
      calendar.add(Calendar.MONTH, 1)
      newDate = formatter1.format(calendar.time)
      isoDatesList.add(newDate)

      var i = 0
      // Each date adds its month number and short name, and its year only if not yet listed, so
      // the year list ends with one or two entries.
      while (i < isoDatesList.size) {
        val dateParts: List<String> = isoDatesList[i].split("-".toRegex())
        mMonthListNumber!!.add(dateParts[1])
        monthList.add(formatMonth(dateParts[1]))
        val year: Int = dateParts[0].toInt()
        if (!mYearList!!.contains("" + year)) {
          mYearList!!.add("" + year)
        }
        i++
      }

      // setYear needs the year list just built and the mDateAfter8days that setDate wrote.
      setYear()

      val adapter = ArrayAdapter(
          this@OnBoardNewNseTransactionActivity,
          R.layout.list_item, monthList
      )
      adapter.setDropDownViewResource(R.layout.spinner_dropdown)
      val spMonth = findViewById<AutoCompleteTextView>(R.id.spMonth)
      spMonth.setAdapter(adapter)
      // The first month is preselected and stored without a click, so mSeletedDate is complete
      // right away.
      spMonth.setText(spMonth.adapter.getItem(0).toString(), false)
      mStartMonth = spMonth.adapter.getItem(0).toString()
      spMonth.setOnItemClickListener(object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          mStartMonth = parent.getItemAtPosition(position) as String
          mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
        }
      })
      mSeletedDate =  mStartYear + "-" + mStartMonth + "-" + mStartDate

    } catch (e: Exception) {
      e.printStackTrace()
    }

  }

  /**
   * Offers all twelve months as end months and preselects the month of today plus one year and
   * eight days.
   */
  private fun setMonth2() {
    try {
      val dFormat: DecimalFormat = DecimalFormat("00")
      val monthList: MutableList<String> = mutableListOf()
       mMonthListNumber2 = arrayListOf()
      // DecimalFormat("00") pads 1 to "01", matching the MM input formatMonth expects.
      for (i in 1..12) {
        val position = dFormat.format(i)
        mMonthListNumber2!!.add(position)
        monthList.add(formatMonth(position))
      }

      val adapter = ArrayAdapter(
          this@OnBoardNewNseTransactionActivity,
          R.layout.list_item, monthList
      )

      val spMonth2 = findViewById<AutoCompleteTextView>(R.id.spMonth2)
      spMonth2.setAdapter(adapter)
      val calendar = Calendar.getInstance()
      // Adding one year and eight days gives the default end month, which satisfies the 363-day
      // rule that checkValidation enforces.
      calendar.add(Calendar.YEAR, 1)
      calendar.add(Calendar.DATE, 8)
      val formatter1: SimpleDateFormat = SimpleDateFormat("yyyy-MMM-dd")
      val newDate: String = formatter1.format(calendar.time)
      val dateParts: List<String> = newDate.split("-".toRegex())
      // The month part is formatted with MMM in the same default locale as formatMonth, so
      // getPosition finds the matching name.
      val index: Int = adapter.getPosition(dateParts[1])
      spMonth2.setText(spMonth2.adapter.getItem(index).toString(), false)
      mEndMoth = spMonth2.adapter.getItem(index).toString()
      spMonth2.setOnItemClickListener(object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          mEndMoth = parent.getItemAtPosition(position) as String
          mSeletedEndDate = mEndYear+ "-" + mEndMoth + "-" + mEndDate
        }
      })

      // mEndYear still holds the previous setYear2 value here, empty on the first load; setYear2
      // runs next and rebuilds the string.
      mSeletedEndDate = mEndYear+ "-" + mEndMoth + "-" + mEndDate

    } catch (e: Exception) {
      e.printStackTrace()
    }

  }


  /**
   * Fills spYear from mYearList and preselects the year of today plus eight days.
   */
  private fun setYear() {
    try {

      val adapter = ArrayAdapter(
          this@OnBoardNewNseTransactionActivity,
          R.layout.list_item, mYearList!!
      )
      val spYear = findViewById<AutoCompleteTextView>(R.id.spYear)
      spYear.setAdapter(adapter)
      // Reads the year part of mDateAfter8days, which setDate wrote just before.
      val dateParts: List<String> = mDateAfter8days.split("-".toRegex())
      val index: Int = adapter.getPosition(dateParts.get(0))
      spYear.setText(spYear.adapter.getItem(index).toString(), false)
      mStartYear = spYear.adapter.getItem(index).toString()
      // With a single possible year there is nothing to choose, so the picker is disabled.
      if(mYearList!!.size == 1){
        spYear.isEnabled = false
        spYear.isClickable = false
      }
      spYear.setOnItemClickListener(object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          mStartYear = parent.getItemAtPosition(position) as String
          mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
        }
      })
      mSeletedDate =  mStartYear + "-" + mStartMonth + "-" + mStartDate
    } catch (e: Exception) {
      e.printStackTrace()
    }

  }

  /**
   * The end-year list starts at the year of today plus one year, one month and eight days. Late in
   * a calendar year the one-month step can push that date into the following year, which then
   * becomes the earliest choice; the list ends at 2099.
   */
  private fun setYear2() {
    try {
      mYearList2 = arrayListOf()
      val calendar = Calendar.getInstance()
      calendar.add(Calendar.YEAR, 1)
      calendar.add(Calendar.MONTH, 1)
      calendar.add(Calendar.DATE, 8)
      val formatter1: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
      val newDate: String = formatter1.format(calendar.time)
      val dateParts: List<String> = newDate.split("-".toRegex())

      val listYear =  (Integer.parseInt(dateParts.get(0)) .. 2099).toList()
      for (i in listYear.indices){
        mYearList2!!.add(""+listYear.get(i))
      }

      val adapter = ArrayAdapter(
          this@OnBoardNewNseTransactionActivity,
          R.layout.list_item, mYearList2!!
      )
      val spYear2 = findViewById<AutoCompleteTextView>(R.id.spYear2)
      spYear2.setAdapter(adapter)
      // The first year is preselected and stored, and any failure in this method is dropped
      // without logging.
      spYear2.setText(spYear2.adapter.getItem(0).toString(), false)
      mEndYear = spYear2.adapter.getItem(0).toString()
      spYear2.setOnItemClickListener(object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          mEndYear = parent.getItemAtPosition(position) as String
          mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate
        }
      })
      mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate
    } catch (e: Exception) {
    }

  }

    // Requests the investment types allowed for the selected scheme group, then shows or hides
    // the scheme-type radio buttons and the error message according to the response.
    private fun getInvestmentType() {
        // The folio field stays disabled while the request runs and is re-enabled by the success
        // handler.
        findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.til_folio).isEnabled = false

        var url: String? = ""
        try {
            var uid = ""
            var levelNo: String? = ""

            val jsonSelectedUser = JSONObject()


            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            jsonSelectedUser.put("uid", uid)
            jsonSelectedUser.put("levelNo", levelNo)

            val schemeGroupId = mJsonTopSchemeList?.get(mPosScheme)?.optString("schemeGroupId")

            url =
                "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_INVESTMENT_TYPE +
                        "schemeGroupId=$schemeGroupId&subType=$mPurchaseType&investorUid=$uid&selectedUser=$jsonSelectedUser"
            url = URLDecoder.decode(url, "UTF-8")

        } catch (ex: java.io.UnsupportedEncodingException) {
            ex.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        val jsonObjectRequest = InvestmentTypeStringRequest(this, Request.Method.GET, url!!,
                Response.Listener { response ->
                    url?.let {
                        insertApiData(it, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_INVESTMENT_TYPE)
                    }
                    findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.GONE
                    findViewById<TextInputLayout>(R.id.til_folio).isEnabled = true
                    mRequestCount = 0
                    try {
                        val jsonResponse = JSONObject(response)

                        if (jsonResponse.optInt("status") == 0) {

                            findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.VISIBLE


                            val jsonDataObject = jsonResponse.optJSONObject("result").optJSONObject("data")
                            val jsonInvestmentTypes = jsonDataObject.optJSONArray("allowedInvestmentTypes")

                            // All three type buttons are hidden first, then shown again only for
                            // the types the server allows.
                            findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.GONE
                            findViewById<RadioButton>(R.id.radioSchemeType2).visibility = View.GONE
                            findViewById<RadioButton>(R.id.radioSchemeType3).visibility = View.GONE
                            if (jsonInvestmentTypes.length() > 0) {
                                for (i in 0 until jsonInvestmentTypes.length()) {
                                    val investmentType = jsonInvestmentTypes.getString(i)
                                    if (investmentType.equals("G", ignoreCase = true)) {
                                        findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.VISIBLE
                                    }
                                    // A "D" entry allows both dividend options, payout
                                    // (radioSchemeType2) and reinvest (radioSchemeType3).
                                    if (investmentType.equals("D", ignoreCase = true)) {
                                        findViewById<RadioButton>(R.id.radioSchemeType2).visibility = View.VISIBLE
                                        findViewById<RadioButton>(R.id.radioSchemeType3).visibility = View.VISIBLE
                                    }
                                }
                                findViewById<TextView>(R.id.tvErrorMessage).visibility = View.GONE
                                findViewById<RadioGroup>(R.id.radioGroup2).visibility = View.VISIBLE
                            } else {
                                // An empty allowed list shows the error text, which
                                // checkValidation then reports as a scheme type to change.
                                findViewById<TextView>(R.id.tvErrorMessage).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.no_scheme_type_available)
                                findViewById<RadioGroup>(R.id.radioGroup2).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                            }

                        } else if (jsonResponse.optInt("status") == -1) {
                            Toast.makeText(this@OnBoardNewNseTransactionActivity, jsonResponse.optString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val errors = VolleyError(String(error.networkResponse.data, Charsets.UTF_8))
                        try {
                            val jsonResponse = JSONObject(errors.message)
                            Toast.makeText(this@OnBoardNewNseTransactionActivity, jsonResponse.optString("error"), Toast.LENGTH_LONG).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        Toast.makeText(this@OnBoardNewNseTransactionActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                    }
                })

        jsonObjectRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (getApplication() as AppApplication).showCommonDailog(this@OnBoardNewNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }

        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(jsonObjectRequest)
    }

    // Builds a purchase order from the entered amount, payment choice and bank or mandate selection,
    // sends it to the order endpoint, and handles the success, failure and retry cases.
    private fun callPurchaseNseApi() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputManager.isAcceptingText)
            inputManager.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
        // Touches on the window are blocked until the success or error handler clears the flag, so
        // Buy cannot be pressed twice.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        // The Buy label is blanked while the loader inside it runs; both handlers restore it.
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
            // The identifier comes from "customerid" when present, else "iinNo", the same rule as
            // the folio and mandate requests.
            val iinNo: String = if (mJSONObjectNseProfile.has("customerid")) {
                mJSONObjectNseProfile.optString("customerid")
            } else {
                mJSONObjectNseProfile.optString("iinNo")
            }
            val investorUid: String
            val levelNo: String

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
            placeOrderRequest.put("investorUid", investorUid)
            placeOrderRequest.put("uid", investorUid)
            placeOrderRequest.put("type", "purchase")
            placeOrderRequest.put("paymentAdded", "true")
            val amount = findViewById<TextInputEditText>(R.id.amount)
            placeOrderRequest.put("amount", amount.text.toString())
            placeOrderRequest.put("subType", mPurchaseType)
            placeOrderRequest.put("iinNo", iinNo)

            // Maps the screen's mode names to the order's paymentMode values; an empty mode sets
            // no paymentMode.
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
            // A position of 0 ("New Folio") or -1 (never picked) sends "new". Otherwise the row is
            // one lower than the position; for example, position 2 reads mJsonFolioList[1].
            // folioid is sent as "new" in both cases.
            if (mPosFolio <= 0) {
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


            if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                // For SIP the same trimmed amount is sent as installmentAmount, as item amount and
                // as the top-level amount.
                schemeDetail.put("installmentAmount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())
                schemeDetail.put("frequency", mFrequency.toLowerCase())
                schemeDetail.put("amount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())
                schemeDetail.put("startDate", UtilityKotlin.covertDateString(mSeletedDate))
                // untilCancelled is "Y" or "N" from the checkbox.
                schemeDetail.put("untilCancelled", if (findViewById<CheckBox>(R.id.until_cancel).isChecked) "Y" else "N")
                if (findViewById<CheckBox>(R.id.until_cancel).isChecked) {
                    // An open-ended SIP sends an end date in 2099 that reuses the start month and
                    // day.
                    schemeDetail.put("endDate", UtilityKotlin.covertDateString("2099-$mStartMonth-$mStartDate"))
                } else {
                    mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"
                    schemeDetail.put("endDate", UtilityKotlin.covertDateString(mSeletedEndDate))
                }
            } else {
                val amountForLumsum = findViewById<TextInputEditText>(R.id.amount).text.toString().trim()
                schemeDetail.put("amount", amountForLumsum)
                // A lumpsum growth order sends no frequency; a dividend order sends the one picked
                // in spFrequency.
                if (!mSchemeType.equals("G", ignoreCase = true))
                    schemeDetail.put("frequency", mFrequency.toLowerCase())
            }
            placeOrderRequest.put("item", schemeDetail)

            val paymentDetails = JSONObject()
            // paymentDetails starts with the amount and investor name; the loop below adds mode
            // fields only when a row is selected in mBankAdapter.
            paymentDetails.put("amount", findViewById<TextInputEditText>(R.id.amount).text.toString().trim())
            paymentDetails.put("investorName", mInvestorName)

            placeOrderRequest.put("iinNo", iinNo)
            // Only the first selected bank is used for the payment details
            for (i in 0 until mBankAdapter?.mHashSelection!!.size) {
                if (mBankAdapter?.mHashSelection!![i]!!) {
                    val jsonBank = mBankAdapter?.mDataList!![i]
                    // The mandate is the one selected in the mandate list, not the row at the bank's index.
                    val jsonMandate: JSONObject? = mMandateAdapter?.mDataList?.getOrNull(mMandateAdapter!!.mHashSelection.entries.firstOrNull { it.value }?.key ?: -1)
                    paymentDetails.put("iinMandateId", jsonMandate?.optString("iinMandateId"))

                    when {
                        mPaymentMode.equals("netBanking", ignoreCase = true) -> {
                            paymentDetails.put("paymentMode", "online")
                            paymentDetails.put("bankName", jsonBank.optString("bankName"))
                            paymentDetails.put("accNo", jsonBank.optString("accNo"))
                            paymentDetails.put("ifsc", jsonBank.optString("ifsc"))
                            paymentDetails.put(
                                "bankBranch",
                                jsonBank.optString("bankBranch")
                            )
                            paymentDetails.put("bankCode", jsonBank.optString("bankCode"))

                            // Net banking asks for immediate payment only for pay now; the email
                            // option sends false.
                            if (mPaymentOption.equals("pay_now", true))
                                paymentDetails.put("immediatePayment", true)
                            else
                                paymentDetails.put("immediatePayment", false)

                            // For SIP, net banking and the other non-mandate modes also attach the
                            // selected mandate's fields through setMandateData.
                            if (mPurchaseType.equals("sip", true)) {
                                setMandateData(paymentDetails)
                            }
                        }
                        mPaymentMode.equals("Mandate", ignoreCase = true) -> {
                            paymentDetails.put("paymentMode", "debitMandate")
                            paymentDetails.put("bankName", jsonBank.optString("bankName"))
                            paymentDetails.put("accNo", jsonBank.optString("accNo"))
                            paymentDetails.put("ifsc", jsonBank.optString("ifsc"))
                            // The mandate, RTGS and cheque branches read the branch from
                            // "branchName"; net banking reads "bankBranch".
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

                            // Only pay later sends isAlreadyPaid false; any other option, already
                            // paid included, sends true together with the UTR number and the
                            // transfer date.
                            if (mPaymentOption.equals("pay_later", true))
                                paymentDetails.put("isAlreadyPaid", false)
                            else {
                                paymentDetails.put("isAlreadyPaid", true)
                                paymentDetails.put("UTR", findViewById<EditText>(R.id.etTransferNo).text.toString())


                                val date = findViewById<MaskedEditText>(R.id.dateofBirth).text.toString()
                                val sdf1 = SimpleDateFormat("dd-MM-yyyy")
                                val sdf2 = SimpleDateFormat("yyyy-MM-dd")

                                // The dd-MM-yyyy input becomes yyyy-MM-dd. A parse failure jumps
                                // to the outer catch, so paymentDetails is not attached, yet the
                                // request below is still sent.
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

                            // Same conversion of the date format for the cheque date.
                            paymentDetails.put("chequeDate", sdf2.format(sdf1.parse(date)))
                        }
                    }
                    break
                }
            }

            // Attached last, after every mode-specific field has been filled in.
            placeOrderRequest.put("paymentDetails", paymentDetails)

        } catch (e: Exception) {
            // Any failure while building the order is only printed, and the request below is still
            // sent with whatever was filled in.
            println(e.localizedMessage)
        }
        // The URL and order JSON are passed twice, once ahead of the method and again after it.
        val serverRequest = CallPurchaseNseApiJsonObjectRequest(this, url, placeOrderRequest,
            Request.Method.POST, url, placeOrderRequest,
            Response.Listener { jsonObject: JSONObject ->
                mRequestCount = 0
                insertApiData(url, "GET REQUEST URL", jsonObject.toString(), TimeDateUtils.getTimeFromTimeStamp(
                    System.currentTimeMillis()
                ), Config.PLACE_NSE_ORDER)
                // Success first undoes the busy state (touch block, loader, hidden label, payment
                // panel) and then routes on the result.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)

                findViewById<TextView>(R.id.tvBuy).text = getString(R.string.Buy)
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
                findViewById<TextView>(R.id.tvPaymentMode).visibility = View.VISIBLE

                try {
                    val mApp = application as AppApplication
                    if (jsonObject.optInt("status") == 0) {
                        val resultObject = jsonObject.optJSONObject("result")

                        when {
                            // A result marked failed always goes to the order status screen with
                            // the result JSON, whatever the payment mode.
                            resultObject.optString("status").equals("failed", ignoreCase = true)
                            -> {
                                val bundle = Bundle()
                                bundle.putString("resultObject", resultObject.toString())
                                val pass = Intent(this@OnBoardNewNseTransactionActivity, OrderStatusActivity::class.java)
                                pass.putExtras(bundle)
                                startActivity(pass)
                            }
                            // Only net banking with pay now looks for a redirect link; every other
                            // successful order opens the order status screen.
                            mPaymentMode.equals("netBanking", ignoreCase = true)
                                    && mPaymentOption.equals("pay_now", true)
                            -> {
                                val redirectionUrl =
                                    jsonObject.optJSONObject("result").optJSONObject("data")
                                        .optJSONArray("redirectionLinks")

                                if (redirectionUrl.length() > 0) {
                                    // The first redirect entry is an HTML link. Removing the
                                    // opening tag and the closing tag, then splitting at the
                                    // single quote, leaves the href; for example, "<a
                                    // href='P'>Pay</a>" becomes "P'>Pay" and then "P".
                                    val rawData = redirectionUrl.getString(0).replace("<a href='", "").replace("</a>", "")
                                    val strArr = rawData.split(Regex("'")).toTypedArray()
                                    val intent =
                                        Intent(this@OnBoardNewNseTransactionActivity, PaymentActivity::class.java)
                                    intent.putExtra("raw_data", strArr[0])
                                    intent.putExtra("type", "pay_now")

                                    // PaymentActivity is opened for a result with request code
                                    // 500, carrying the link as raw_data.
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
                        // Status -1 repeats the UI restore already done above and then shows the
                        // server's message in a "Failed" dialog.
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
        )

        serverRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 response shows the session-expired dialog with the "sessionExpired" tag. An
                // error without a network response is not a 401.
                if (error.networkResponse?.statusCode == 401) {
                    val mApp = application as AppApplication
                    mApp.showCommonDailog(
                        this@OnBoardNewNseTransactionActivity,
                        getString(R.string.txt_session_expired), getString(
                            R.string
                                .txt_please_login_again_for_continue
                        ), "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(serverRequest)
    }

    // API Lists

    private fun getFundList() {
        // Loads the list of funds, sorted by name ascending, and always ends in setFundList, even
        // when parsing fails.
        var getTopPerformingScheme: StringRequest
        var url: String? = ""
        var jsonObjectSelectedUser: JSONObject? = null
        try {
            val investor_uid: String
            val levelno: String?
            // A broker acts on behalf of the selected client
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                investor_uid = AppApplication.mJsonObjectClient.optString("uid")
                levelno = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                investor_uid = mSession!!.uid
                levelno = mSession!!.levelNo
            }

            jsonObjectSelectedUser = JSONObject()
            jsonObjectSelectedUser!!.put("uid", investor_uid)
            jsonObjectSelectedUser!!.put("levelNo", levelno)

            val jsonObject = JSONObject()
            jsonObject.put("componentName", "investOnline")
            // componentForLoader and selectedUser are appended as raw JSON text before the whole
            // URL is decoded.
            url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath +
                    Config.GET_FUND_LIST_NSE + "orderBy=name&orderByDesc=false" +
                    "&componentForLoader=" + jsonObject + "&investorUid=" +
                    investor_uid + "&selectedUser=" + jsonObjectSelectedUser
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        getTopPerformingScheme = FundListStringRequest(this, Request.Method.GET,
                url!!, Response.Listener { response ->
            url?.let {
                insertApiData(it, "GET REQUEST URL", response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FUND_LIST_NSE)
            }
            mRequestCount = 0
            // The fund rows and names are rebuilt on every response, keeping the two lists
            // parallel for posFund.
            mJsonFundList = ArrayList<JSONObject>()
            val fundlist = ArrayList<String>()

            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.optInt("status") == 0) {
                    val array = jsonObject.optJSONObject("result").optJSONArray("data")
                    val length = array.length()
                    for (i in 0 until length) {
                        val jsonObject = array.getJSONObject(i)
                        fundlist.add(jsonObject.optString("fundName"))
                        mJsonFundList!!.add(jsonObject)
                    }
                } else if (jsonObject.optInt("status") == -1) {
                    Toast.makeText(this@OnBoardNewNseTransactionActivity,
                            jsonObject.optString("message"), Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
            } finally {
                setFundList(fundlist)
            }

        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                val errorHolder = VolleyError(responseBody)
                try {
                    val jsonObject = JSONObject(errorHolder.message)
                    Toast.makeText(this@OnBoardNewNseTransactionActivity,
                            jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                if (error is NoConnectionError) {
                    Toast.makeText(this@OnBoardNewNseTransactionActivity, resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show()
                } else {
                    error.localizedMessage
                }
            }
        })

        // Same 50,000 ms timeout per attempt as the other requests.
        getTopPerformingScheme.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            // Volley calls this after a failed attempt; every error is rethrown, after the session-
            // expired dialog on a 401, which ends the request.
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val networkResponse = error.networkResponse
                // networkResponse is null on timeouts and connection failures, which are not a 401.
                if (networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@OnBoardNewNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }

        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this@OnBoardNewNseTransactionActivity)
        requestQueue.add(getTopPerformingScheme)
    }

    /**
     * Loads the scheme groups of the fund at posFund; posFund must be a valid index, which the
     * fund click handler sets just before calling this.
     */
    private fun getSchemeList() {
        var url: String? = ""
        var jsonObjectSelectedUser: JSONObject? = null
        var getTopPerformingScheme: StringRequest
        try {
            val investor_uid: String
            val levelno: String?
            // A broker acts on behalf of the selected client
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                investor_uid = AppApplication.mJsonObjectClient.optString("uid")
                levelno = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                investor_uid = mSession!!.uid
                levelno = mSession!!.levelNo
            }

            jsonObjectSelectedUser = JSONObject()
            jsonObjectSelectedUser!!.put("uid", investor_uid)
            jsonObjectSelectedUser!!.put("levelNo", levelno)

            val jsonObject = JSONObject()
            jsonObject.put("componentName", "newInvestmentTable")

            val array: JSONArray = JSONArray()
            val jsonObjt: JSONObject = JSONObject()
            // The filter is a one-element JSON array holding the chosen fundid.
            jsonObjt.put("fundid", mJsonFundList!![posFund].optString("fundid"))
            array.put(jsonObjt)
            // One page of up to 1000 scheme groups, sorted by name, is requested, so all groups
            // are expected in that single page.
            url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath +
                    Config.GET_TOP_SCHEME_LIST_NSE + "filters=" + array + "&orderBy=schemeGroupName&" +
                    "orderByDesc=false&pageSize=1000&currentPage=1" + "&componentForLoader=" + jsonObject +
                    "&investorUid=" + investor_uid + "&selectedUser=" + jsonObjectSelectedUser
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        getTopPerformingScheme = SchemeListStringRequest(this, Request.Method.GET,
                url!!, Response.Listener { response ->
            url?.let {
                insertApiData(it, "GET REQUEST URL", response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_TOP_SCHEME_LIST_NSE)
            }
            mRequestCount = 0
            // The scheme rows are rebuilt on each response, keeping them parallel to the names
            // passed to setTopSchemeList.
            mJsonTopSchemeList = ArrayList<JSONObject>()
            val schmelist = ArrayList<String>()

            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.optInt("status") == 0) {
                    val array = jsonObject.optJSONObject("result").optJSONArray("data")
                    val length = array.length()
                    for (i in 0 until length) {
                        val jsonObject = array.getJSONObject(i)
                        schmelist.add(jsonObject.optString("schemeGroupName"))
                        mJsonTopSchemeList!!.add(jsonObject)
                    }
                } else if (jsonObject.optInt("status") == -1) {
                    Toast.makeText(this@OnBoardNewNseTransactionActivity,
                            jsonObject.optString("message"), Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs even after a parse failure, so the scheme drop-down is replaced on every
                // response.
                setTopSchemeList(schmelist)
            }

        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                val errorHolder = VolleyError(responseBody)
                try {
                    val jsonObject = JSONObject(errorHolder.message)
                    Toast.makeText(this@OnBoardNewNseTransactionActivity,
                            jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                if (error is NoConnectionError) {
                    Toast.makeText(this@OnBoardNewNseTransactionActivity, resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show()
                } else {
                    error.localizedMessage
                }
            }
        })

        getTopPerformingScheme.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val networkResponse = error.networkResponse
                if (networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@OnBoardNewNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }

        val requestQueue = AppApplication.requestQueue(this@OnBoardNewNseTransactionActivity)
        requestQueue.add(getTopPerformingScheme)
    }

    /**
     * Fills spFund; a pick records posFund, loads that fund's schemes and resets every section
     * after the fund picker.
     */
    private fun setFundList(fundlist: List<String>) {
        try {
            val arrayAdapter = ArrayAdapter(this@OnBoardNewNseTransactionActivity,
                    R.layout.list_item, fundlist)
            findViewById<AutoCompleteTextView>(R.id.spFund).setAdapter(arrayAdapter)
            findViewById<AutoCompleteTextView>(R.id.spFund).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val selection = parent.getItemAtPosition(position) as String

                // The picked name maps to its first matching index, so funds with the same name
                // resolve to the earlier row.
                for (i in fundlist.indices) {
                    if (fundlist[i] == selection) {
                        posFund = i
                        break
                    }
                }
                // The scheme request is queued before the reset below; its response arrives only
                // after this handler returns.
                getSchemeList()
                findViewById<ConstraintLayout>(R.id.cl_scheme_name).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
                // Clearing the scheme text and the scheme-type radios makes the user choose again;
                // clearCheck fires the radioGroup2 listener with -1, which matches no branch.
                findViewById<AutoCompleteTextView>(R.id.spTopScheme).text.clear()
                findViewById<RadioGroup>(R.id.radioGroup2).clearCheck()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Fills spTopScheme; a pick records mPosScheme and starts the requests that depend on the
     * scheme.
     */
    private fun setTopSchemeList(schmeList: List<String>) {
        try {
            val arrayAdapter = ArrayAdapter(this@OnBoardNewNseTransactionActivity, R.layout.list_item, schmeList)
            findViewById<AutoCompleteTextView>(R.id.spTopScheme).setAdapter(arrayAdapter)
            findViewById<AutoCompleteTextView>(R.id.spTopScheme).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val selection = parent.getItemAtPosition(position) as String

                for (i in schmeList.indices) {
                    if (schmeList[i] == selection) {
                        mPosScheme = i
                        break
                    }
                }

                // The folio field becomes visible now, but stays disabled until the
                // investment-type response re-enables it.
                findViewById<TextInputLayout>(R.id.til_folio).visibility = View.VISIBLE
                getInvestmentType()
                // Folio, bank and mandate lists load only for a selected applicant with a usable
                // nseid; otherwise a toast asks for an applicant.
                checkValidationForIIn()
            }
        } catch (e: Exception) {
        }

    }

    // Capitalises the first letter of each word and lower-cases the rest
    fun setUsername(name: String?): String {

        val sb = StringBuffer()
        // Each run of letters is one word: its first letter is upper-cased and the rest
        // lower-cased, and other characters are copied as they are. For example, "HALF YEARLY"
        // becomes "Half Yearly".
        val m = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(name)
        while (m.find()) {
            m.appendReplacement(sb, m.group(1).uppercase(Locale.getDefault()) + m.group(2).lowercase(Locale.getDefault()))
        }
        // appendTail adds whatever follows the last matched word.
        return m.appendTail(sb).toString()
    }
}
