/*
 * Runs a purchase screen for a new fund offer scheme. It reads the investor profile and scheme
 * JSON from the launching intent, loads investment types, folios, bank accounts, mandates and
 * scheme details with Volley GET requests, and posts the order. Radio groups and checkbox handlers
 * write shared fields such as mPurchaseType, mSchemeType, mPaymentMode and mPaymentOption, which
 * the request builders and setButtonsToggle read. Changing scheme type or purchase mode refetches
 * scheme details and rebuilds the SIP date dropdowns. The payment-mode bar runs checkValidation
 * and slides up the payment panel, and Buy sends the order only while mIsBuyButtonEnable is set.
 */
package lorvabex.common.nfo.transaction

import android.os.Bundle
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
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import lorvabex.utils.edittext.MaskedEditText
import kotlinx.android.synthetic.main.activity_nfo_nse_transaction.*
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import java.text.SimpleDateFormat
import java.util.Date
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.textfield.TextInputLayout
import lorvabex.activity.AppApplication
import lorvabex.utils.Config
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import android.annotation.SuppressLint
import lorvabex.utils.TimeDateUtils
import java.text.ParseException
import com.android.volley.Request
import com.wang.avi.AVLoadingIndicatorView
import java.util.Locale
import java.text.DecimalFormat
import android.widget.ProgressBar
import kotlin.text.Charsets
import android.content.Intent
import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.toolbox.JsonObjectRequest
import lorvabex.activity.PaymentActivity
import lorvabex.common.orderstatus.OrderStatusActivity
import java.util.regex.Pattern




class NfoNseTransactionActivity : AppCompatActivity() {

    /**
     * Session holder set in initializer. Every request builder reads the broker domain and hosting
     * path from it, and for non-broker logins also uid and levelNo, so it must be set before
     * getDataFromBundle starts the first requests.
     */
    var mSession: AppSession? = null

    /**
     * Scheme JSON from the dataNfoScheme extra. Its schemeGroupId feeds the investment-type and
     * scheme-detail requests, and its schemeid feeds the folio request. Being lateinit, it is
     * usable only after getDataFromBundle has assigned it.
     */
    private lateinit var mJsonObjectNfoScheme: JSONObject
    /**
     * Comes from the profileSelected extra. When it is false, checkValidationForIIn starts no
     * folio, bank or mandate requests, and checkValidation only shows the select-applicant toast.
     */
    private var isProfileSelected = false
    /**
     * Raw folio objects, added in the same order as the folio strings shown in spFolio but without
     * the New Folio entry. Dropdown index n therefore matches entry n - 1 here.
     */
    private var mJsonFolioList: ArrayList<JSONObject>? = null
    /**
     * Investor profile from the dataNse extra. customerid supplies the IIN, with iinNo as the
     * fallback in the folio, mandate and order requests, and nseid decides whether the
     * profile-dependent requests start.
     */
    private lateinit var mJSONObjectNseProfile: JSONObject
    /**
     * Mandates from getMandateList. It starts empty in initializer, and after each successful
     * mandate response it holds at least one element, because an empty result gets one empty
     * JSONObject as a placeholder.
     */
    private var mMandateList: ArrayList<JSONObject>? = null
    /**
     * Allowed SIP days of the month, taken from the first scheme-detail entry; setDate turns each
     * one into a two-digit dropdown item.
     */
    private var mSIPDateArray: JSONArray? = null

    /**
     * Adapter for rvMandateList. Its mHashSelection is what checkValidation and setMandateData
     * read to find the chosen mandate.
     */
    private var mMandateAdapter: RecycleMandateAdapter? = null

    /**
     * Reused by setDate to compute the date eight days ahead of now.
     */
    private lateinit var mCalendar: Calendar
    /**
     * Slide-up reveals the payment panel rl_filter. Slide-down, through the listener set in
     * setListeners, hides the container rl_filters once it finishes.
     */
    private var slideUpAnimation: Animation? = null
    private var slideDownAnimation: Animation? = null

    private var mRequestCount: Int = 0

    private var mYearList: ArrayList<String>? = null
    private var mYearList2: ArrayList<String>? = null
    private var mMonthListNumber: ArrayList<String>? = null
    private var mMonthListNumber2: ArrayList<String>? = null

    /**
     * Set by radioGroup1: pay_now or email for net banking, pay_later or already_paid for RTGS.
     * Other modes leave it unchanged.
     */
    private var mPaymentOption = ""
    /**
     * Set by the four payment checkboxes to netBanking, Mandate, RTGS or cheque, and emptied when
     * a box is unchecked. setButtonsToggle and callPurchaseNseApi compare it without regard to
     * case.
     */
    private var mPaymentMode = ""
    /**
     * SIP start date in the form mStartYear-mStartMonth-mStartDate, rebuilt whenever a start
     * dropdown changes; the month part is the text shown in spMonth. mSeletedEndDate is built the
     * same way from the end dropdowns.
     */
    private var mSeletedDate = ""
    private var mSeletedEndDate = ""
    /**
     * yyyy-MM-dd text of the date eight days after now. setDate and checkValidation write it, and
     * setYear reads its year part.
     */
    private var mDateAfter8days = ""

    /**
     * Sent as subType in the investment-type, scheme-detail and order requests.
     */
    private var mPurchaseType = "NRP"//NRP/SIP

    /**
     * G, DP or DR from radioGroup2. It stays empty until a type is picked and is sent as
     * investmentType.
     */
    private var mSchemeType = ""
    var posFund = -1
    var mPosScheme = -1
    /**
     * Index of the chosen spFolio entry. 0 is New Folio, and -1 means nothing has been picked yet.
     */
    var mPosFolio = -1
    var mPosArn = -1
    /**
     * schid and name of the first scheme-detail entry, sent in the order item.
     */
    private var mSchemeId = ""
    private var mSchemeName = ""

    var mPosFreq = -1
    /**
     * Index of the chosen frequency in the list passed to setFrequently.
     */
    var mPosFreQuency = -1
    var mPosStartDate = -1
    var mPosEndDate = -1
    var mPosStartMonth = -1
    var mPosEndMonth = -1
    var mPosStartYear = -1
    var mPosEndYear = -1
    /**
     * Two-digit day strings. setDate and the spDate listener give both the same value, so the end
     * day always follows the start day.
     */
    private var mStartDate = ""
    private var mEndDate = ""
    private var mStartYear = ""
    private var mStartMonth = ""
    private var mEndMoth = ""
    private var mEndYear = ""
    /**
     * Frequency label as shown in spFrequency; it is lower-cased when sent.
     */
    private var mFrequency = ""
    private var mInvestorName = ""
    /**
     * nseid from the profile. An empty value or the text null stops checkValidationForIIn from
     * loading folios, banks and mandates.
     */
    private var mNseId = ""
    private var mBankAdapter: RecycleBankAdapter? = null
    /**
     * Local database for request logs. insertApiData dereferences it with !!, so initializer must
     * run before any response arrives.
     */
    private var db: ApiDataBase? = null
    /**
     * Set to true only after the cheque date field holds ten characters that validateDateFormat
     * accepts. setButtonsToggle reads it.
     */
    private var mIsRightDateFormatForMask2 = false
    /**
     * Result of the last setButtonsToggle pass. The Buy click calls callPurchaseNseApi only while
     * it is true.
     */
    private var mIsBuyButtonEnable = false
    /**
     * Logs one request and response pair under a fixed screen label. The insert runs on the disk
     * executor so no database work happens on the UI thread. Callers pass the URL, a request
     * label, the raw response text, a formatted timestamp and the endpoint constant.
     */
    private fun insertApiData(
        url: String,
        req: String,
        res: String,
        dateTime: String,
        endPoint: String
    ) {
        val apiModel = ApiDataModel(
            url,
            req,
            res,
            "New Purchase Screen",
            dateTime,
            endPoint
        )

        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(apiModel);

        }
    }

    /**
     * Handles the lumpsum or SIP switch. The checked id is turned into the child index inside
     * rg_choose_invest_opt, so 0 means the first button and 1 the second. The chosen button is
     * painted white and the other grey.
     */
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val radioId: Int = findViewById<RadioGroup>(R.id.rg_choose_invest_opt)
            .indexOfChild(findViewById<View>(checkedId))
        when (radioId) {
            0 -> {
                mPurchaseType = "NRP"
                findViewById<RadioButton>(R.id.rb_lumpsum).setTextColor(
                    ContextCompat.getColor(this, R.color.colorWhite)
                )
                findViewById<RadioButton>(R.id.rb_sip).setTextColor(
                    ContextCompat.getColor(this, R.color.colorGrey_500)
                )
            }

            1 -> {
                mPurchaseType = "SIP"
                findViewById<RadioButton>(R.id.rb_lumpsum).setTextColor(
                    ContextCompat.getColor(this, R.color.colorGrey_500)
                )
                findViewById<RadioButton>(R.id.rb_sip).setTextColor(
                    ContextCompat.getColor(this, R.color.colorWhite)
                )
            }
        }
        // Called for both choices because the frequency row and the scheme-detail request both
        // depend on mPurchaseType.
        updateAmountAndFreq()

    }

    /**
     * Bank accounts from getBankList. They are reloaded into the bank adapter when the net
     * banking, RTGS or cheque box is checked.
     */
    private var mBankList: ArrayList<JSONObject>? = null

    override fun onPause() {
        super.onPause()

    }


    /**
     * Order matters. initializer sets the session and database before getDataFromBundle starts
     * network requests, and views are looked up only after setContentView. With Volley's usual
     * main-thread delivery, responses run after onCreate returns, so the adapters made in
     * setAdapters exist by then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfo_nse_transaction)
        initializer()
        initialUiSetUp()
        getDataFromBundle()
        makeDropDownOnlyView()
        setAdapters()
        setButtonsToggle()
        setListeners()
    }


    /**
     * Prepares shared objects. It must run before anything that touches mSession, db or the
     * animations.
     */
    private fun initializer() {
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this@NfoNseTransactionActivity)
        mMandateList = ArrayList()


        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
    }


    /**
     * Reads the launching intent. A present profile is parsed and its nseid and investorName are
     * copied. A present scheme is parsed and handed to setTopScheme, which starts the first
     * requests. A missing string gives an empty JSONObject, and a JSON parse failure is only
     * printed.
     */
    private fun getDataFromBundle() {

        val extras: Bundle? = intent.extras
        if (extras != null) {
            isProfileSelected = if (extras.containsKey("profileSelected")) {
                extras.getBoolean("profileSelected")
            } else {
                false
            }
            if (extras.getString("dataNse") != null) {
                try {
                    val data = extras.getString("dataNse")
                    if (data != null) {
                        mJSONObjectNseProfile = JSONObject(data)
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
            if (extras.getString("dataNfoScheme") != null) {
                try {
                    val data = extras.getString("dataNfoScheme")
                    if (data != null) {
                        mJsonObjectNfoScheme = JSONObject(data)

                        // Runs only when the scheme parsed. The profile has already been handled
                        // above, so the requests started from here can read mJSONObjectNseProfile
                        // and mNseId.
                        setTopScheme(mJsonObjectNfoScheme)

                    } else {
                        mJsonObjectNfoScheme = JSONObject()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                mJsonObjectNfoScheme = JSONObject()
            }
        } else {
            Bundle()
        }

    }


    /**
     * Width in pixels of the default display, handed to both adapters.
     */
    private fun getDisplayWidth(): Int {
        val display = windowManager!!.defaultDisplay
        return display.width


    }


    /**
     * Both lists scroll horizontally with a fixed-size layout. The bank adapter re-evaluates Buy
     * on each tap, because a chosen bank row is one of the conditions setButtonsToggle checks.
     * Both adapters start empty and are filled when the list responses arrive.
     */
    private fun setAdapters() {
        val mLayoutManager = LinearLayoutManager(this@NfoNseTransactionActivity)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.recycleView).setHasFixedSize(true)

        val mLayoutManager2 = LinearLayoutManager(this@NfoNseTransactionActivity)
        mLayoutManager2.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rvMandateList).layoutManager = mLayoutManager2
        findViewById<RecyclerView>(R.id.rvMandateList).setHasFixedSize(true)

        // bank List
        mBankAdapter = RecycleBankAdapter(
            this@NfoNseTransactionActivity,
            ArrayList(),
            getDisplayWidth(),
            object : RecycleBankAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    try {
                        // A tap changes mHashSelection, so the Buy state is recomputed.
                        setButtonsToggle()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        )

        // mandate status
        mMandateAdapter = RecycleMandateAdapter(
            this@NfoNseTransactionActivity,
            ArrayList(),
            getDisplayWidth(),
            object : RecycleMandateAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    try {

                        mMandateAdapter?.mDataList!![position]


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        )


        findViewById<RecyclerView>(R.id.rvMandateList).adapter = mMandateAdapter
        findViewById<RecyclerView>(R.id.recycleView).adapter = mBankAdapter


    }

    /**
     * Wires all user input. Most handlers end in setButtonsToggle, so the Buy button tracks every
     * field it depends on.
     */
    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back_transactions).setOnClickListener {
            onBackPressed()
        }

        findViewById<RadioGroup>(R.id.rg_choose_invest_opt).setOnCheckedChangeListener(
            onCheckedChangeListener
        )

        // Each click lets its handler read the box's new checked state and settle the other three
        // boxes.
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

        // Only starts the slide-down; the container is hidden when the animation ends.
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
        }

        // Either opens the payment panel or, for a SIP without pay-now, places the order directly,
        // as checkValidation decides.
        findViewById<TextView>(R.id.tvPaymentMode).setOnClickListener {
            checkValidation()
        }

        // A grey Buy is still clickable; this flag decides whether the order is sent.
        findViewById<TextView>(R.id.tvBuy).setOnClickListener {
            if(mIsBuyButtonEnable){
                callPurchaseNseApi()
            }
        }

        // The meaning of the two buttons depends on mPaymentMode. clearCheck in the checkbox
        // handlers calls this with -1, which matches no branch.
        findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.radio1 -> {
                        if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
                            mPaymentOption = "pay_now"
                            // Net banking: radio1 means pay now and radio2 means sending the
                            // payment link. Both keep the bank list visible.
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = VISIBLE
                        } else if (mPaymentMode.equals("RTGS", ignoreCase = true)) {
                            mPaymentOption = "pay_later"
                            // For RTGS, Pay Later hides the transfer number and date fields, and
                            // Already Paid shows them.
                            findViewById<LinearLayout>(R.id.linerDate).visibility = GONE
                        }
                        setButtonsToggle()

                    }
                    R.id.radio2 -> {
                        if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
                            mPaymentOption = "email"
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = VISIBLE
                        } else if (mPaymentMode.equals("RTGS", ignoreCase = true)) {
                            mPaymentOption = "already_paid"
                            findViewById<LinearLayout>(R.id.linerDate).visibility = VISIBLE
                        }
                        setButtonsToggle()
                    }
                }
            }
        })

        // Each change refetches scheme details, because that request's investmentType comes from
        // mSchemeType.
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
            }
        }

        // When checked, the order sends an end date in 2099 and untilCancelled Y, so the end
        // dropdowns are hidden.
        findViewById<CheckBox>(R.id.until_cancel).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = GONE
            else
                findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = VISIBLE
        }

        // Watches the transfer-date field used for RTGS already-paid orders. Deletions return
        // early, so the check runs only while the text grows.
        findViewById<MaskedEditText>(R.id.dateofBirth).addTextChangedListener(object : TextWatcher {
            var beforeTextChangedLength = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                beforeTextChangedLength = s.length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (beforeTextChangedLength > s.length) {
                    return
                }
                val dateofBirth = s.toString()
                // Ten characters is a full dd-MM-yyyy entry. Shorter text or a rejected date marks
                // the field and keeps focus on it.
                if (dateofBirth.length == 10) {
                    if (validateDateFormat(dateofBirth)) {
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
        })

        // Same rules for the cheque date, but the outcome is also stored in
        // mIsRightDateFormatForMask2. A deletion returns before the flag is touched, so the flag
        // keeps its last value until the text grows again.
        findViewById<MaskedEditText>(R.id.etChequeDate).addTextChangedListener(object : TextWatcher {
            var beforeTextChangedLength = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                beforeTextChangedLength = s.length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (beforeTextChangedLength > s.length) {
                    return
                }
                val date = s.toString()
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
        })

        // rl_filter is the animated panel and rl_filters its container. Hiding the container only
        // at animation end lets the slide play out visibly.
        slideDownAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<RelativeLayout>(R.id.rl_filters).visibility = GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        // Typing in either field re-evaluates Buy, since RTGS and cheque need them filled in.
        findViewById<EditText>(R.id.etTransferNo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                setButtonsToggle()
            }
        })

        findViewById<EditText>(R.id.etChequeNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                setButtonsToggle()
            }
        })
    }

    /**
     * The four payment checkboxes behave like one radio group. Checking one highlights its card,
     * unchecks the rest and sets mPaymentMode. Unchecking clears the mode and hides every payment
     * section. Net banking relabels the option radios and clears them, so a new option must be
     * picked before Buy enables.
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
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Now)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Send_Payment)
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()
            // The bank list is loaded only if getBankList has returned data; otherwise the adapter
            // keeps whatever it last showed.
            if (!mBankList.isNullOrEmpty()) {
                mBankAdapter!!.updateList(mBankList!!, mPaymentMode)
            }

            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.linerBankList).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.linerDate).visibility = GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = GONE
        } else {
            // Unchecking clears the mode and hides every payment section below.
            mPaymentMode = ""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked =  false
            findViewById<CheckBox>(R.id.checkbox2).isChecked =  false
            findViewById<CheckBox>(R.id.checkbox3).isChecked =  false
            findViewById<CheckBox>(R.id.checkbox4).isChecked =  false

            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = GONE
            findViewById<LinearLayout>(R.id.linerBankList).visibility = GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility = GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = GONE
        }
        setButtonsToggle()
    }

    /**
     * Mandate mode has no payment option. The mandate list is shown in the bank adapter, so
     * setButtonsToggle checks that adapter's selection for this mode too. The handler reaches the
     * same views as onCheck1Click, through synthetic view properties.
     */
    private fun onCheck2Click() {
            if (checkbox2.isChecked) {
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.selected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.unselected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = true
                checkbox3.isChecked = false
                checkbox4.isChecked = false

                mPaymentMode = "Mandate"
                tvListLavel.text = getString(R.string.Choose_Mandate)

                // After any successful mandate response the list holds at least the placeholder,
                // so this is skipped only before that response arrives.
                if (mMandateList!!.size > 0) {
                    mBankAdapter!!.updateList(mMandateList, mPaymentMode)
                }

                    linerBankList.visibility = View.VISIBLE
                    linerPaymentOption.visibility = View.GONE
                    linerDate.visibility = View.GONE
                    linerCheque.visibility = View.GONE
                    linerChequeDate.visibility = View.GONE

            } else {
                mPaymentMode = ""
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.unselected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = false
                checkbox3.isChecked = false
                checkbox4.isChecked = false

                linerBankList.visibility = View.GONE
                linerPaymentOption.visibility = View.GONE
                linerDate.visibility = View.GONE
                linerCheque.visibility = View.GONE
                linerChequeDate.visibility = View.GONE
            }
            setButtonsToggle()

    }

    /**
     * RTGS offers Pay Later and Already Paid. The transfer fields appear only after Already Paid
     * is picked.
     */
    private fun onCheck3Click() {
            if (checkbox3.isChecked) {
                mPaymentMode = "RTGS"
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.selected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.unselected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = false
                checkbox3.isChecked = true
                checkbox4.isChecked = false

                tvListLavel.text = getString(R.string.Choose_Bank)
                if (!mBankList.isNullOrEmpty()) {
                    mBankAdapter!!.updateList(mBankList, mPaymentMode)
                }
                linerPaymentOption.visibility = View.VISIBLE
                radio1.text = getString(R.string.Pay_Later)
                radio2.text = getString(R.string.Already_Paid)
                // Clearing forces a fresh option choice. The radioGroup1 listener receives -1 and
                // changes nothing.
                radioGroup1.clearCheck()
                linerBankList.visibility = View.VISIBLE

                linerDate.visibility = View.GONE
                linerCheque.visibility = View.GONE
                linerChequeDate.visibility = View.GONE
            } else {
                mPaymentMode = ""
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.unselected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = false
                checkbox3.isChecked = false
                checkbox4.isChecked = false

                linerBankList.visibility = View.GONE
                linerPaymentOption.visibility = View.GONE
                linerDate.visibility = View.GONE
                linerCheque.visibility = View.GONE
                linerChequeDate.visibility = View.GONE
            }
            setButtonsToggle()

    }

    /**
     * Cheque mode skips the option radios and shows the cheque number and date fields instead.
     */
    private fun onCheck4Click() {
  
            if (checkbox4.isChecked) {
                mPaymentMode = "cheque"
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.selected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = false
                checkbox3.isChecked = false
                checkbox4.isChecked = true

                tvListLavel.text = getString(R.string.Choose_Bank)
                if (!mBankList.isNullOrEmpty()) {
                    mBankAdapter!!.updateList(mBankList, mPaymentMode)
                }
                linerBankList.visibility = View.VISIBLE
                linerChequeDate.visibility = View.VISIBLE
                linerCheque.visibility = View.VISIBLE

                linerPaymentOption.visibility = View.GONE
                linerDate.visibility = View.GONE
            } else {
                mPaymentMode = ""
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.unselected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = false
                checkbox3.isChecked = false
                checkbox4.isChecked = false

                linerPaymentOption.visibility = View.GONE
                linerBankList.visibility = View.GONE
                linerDate.visibility = View.GONE
                linerCheque.visibility = View.GONE
                linerChequeDate.visibility = View.GONE
            }
        setButtonsToggle()

    }

    /**
     * Hides everything that later responses or selections reveal. Scheme types appear after
     * getInvestmentType, frequency and SIP dates after getSchemeDetails, payment sections after a
     * checkbox tap, and the payment panel after checkValidation.
     */
    private fun initialUiSetUp() {

llSchemeType.visibility = View.GONE

        llOtherPart.visibility = View.GONE
        relFrequency.visibility = View.GONE
        til_folio.visibility = View.GONE
        linerPaymentOption.visibility = View.GONE
        linerBankList.visibility = View.GONE
        linerDate.visibility = View.GONE
        linerCheque.visibility = View.GONE
        linerChequeDate.visibility = View.GONE
rl_filters.visibility = View.GONE

    }

    /**
     * Clears any error left on the transfer-date field and reports the screen name to Firebase
     * Analytics.
     */
    override fun onResume() {
        super.onResume()
        val mPanMask = findViewById<MaskedEditText>(R.id.dateofBirth)
        mPanMask.error = null
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this@NfoNseTransactionActivity.javaClass.simpleName, null)
    }

    /**
     * The frequency row is hidden only for a growth lumpsum. A SIP needs a frequency, and the
     * dividend types use one for lumpsum too, which callPurchaseNseApi sends. Scheme details are
     * then requested again with the current type and purchase mode.
     */
    private fun updateAmountAndFreq() {

        if (mSchemeType.equals("G", true)) {
            if (mPurchaseType.equals("SIP", true)) {
                findViewById<LinearLayout>(R.id.llFreq).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llFreq).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.llFreq).visibility = View.VISIBLE
        }
        getSchemeDetails()
    }

    /**
     * Gate before the payment panel. It needs a selected profile, a chosen scheme type, no visible
     * tvErrorMessage (shown when the chosen type has no data) and a non-empty amount. A lumpsum
     * then opens the panel. A SIP must also pass the date checks and have a mandate chosen.
     */
    private fun checkValidation() {

        if (isProfileSelected) {
            if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_scheme), Toast.LENGTH_SHORT).show()
            } else if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show()
            } else if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId != -1 &&
                    findViewById<TextView>(R.id.tvErrorMessage).visibility == View.VISIBLE) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show()
            } else if (findViewById<TextInputEditText>(R.id.amount).text.toString() == "") {
                Toast.makeText(this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show()
            } else if (mPurchaseType.equals("NRP", true)) {
                Utils.hideKeyBoardFromAnyWhere(this)

                // A lumpsum needs no date checks, so the panel opens straight away.
                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
            } else {
                try {
                    // Worked case for the date checks. The start date must not be earlier than the
                    // date eight days ahead. Unless until-cancelled is on, the end date must also
                    // be at least 363 whole days after the start. diffDays is the millisecond gap
                    // divided by 86,400,000 and truncated, so an end 365 days later passes and one
                    // 300 days later shows the one-year toast.
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    val date1: Date
                    val date2: Date
                    val diff: Long
                    val diffDays: Long
                    val calendar = Calendar.getInstance()
                    // date1 is midnight of the day eight days ahead, because the date is formatted
                    // and then parsed back through yyyy-MM-dd.
                    calendar.add(Calendar.DATE, 8)
                    mDateAfter8days = sdf.format(calendar.time)
                    date1 = sdf.parse(mDateAfter8days)
                    // covertDateString turns the dropdown-built date into text that sdf parses.
                    // Any failure lands in the catch, which only logs.
                    val selectedDate = UtilityKotlin.covertDateString(mSeletedDate!!)
                    val endDate =
                            if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && !TextUtils.isEmpty(mSeletedEndDate)) {
                                UtilityKotlin.covertDateString(mSeletedEndDate!!)
                            } else {
                                ""
                            }
                    date2 = sdf.parse(selectedDate)
                    val lastDate = sdf.parse(selectedDate)
                    // 0 is harmless only when until-cancelled is checked. With the box unchecked
                    // and no end date built, 0 fails the one-year check below.
                    diffDays = if (findViewById<CheckBox>(R.id.until_cancel).isChecked) {
                        (0L)
                    } else {
                        if (mSeletedEndDate == "") {
                            (0L)
                        } else {
                            val endingDate = sdf.parse(endDate)
                            diff = endingDate.time - lastDate.time
                            diff / (24 * 60 * 60 * 1000)

                        }
                    }

                    // the SIP start date must be at least 8 days ahead
                    if (date2.time < date1.time) {
                        Toast.makeText(this, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show()
                    } else if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && diffDays < 363) {
                        Toast.makeText(this, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show()
                    } else {
                        // A mandate must be chosen in rvMandateList. With checkPayNow ticked, the
                        // first instalment is paid through the panel; otherwise the order goes
                        // straight out as a mandate purchase.
                        if (mMandateAdapter?.mHashSelection!!.containsValue(true)) {
                            // The keyboard is hidden only when it is accepting text.
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            if (imm.isAcceptingText) {
                                imm.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
                            }
                            if (findViewById<CheckBox>(R.id.checkPayNow).isChecked) {
                                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
                                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
                            } else {
                                // Without pay-now the order is placed at once as a mandate order,
                                // skipping the panel and the Buy button.
                                mPaymentMode = "Mandate"
                                callPurchaseNseApi()
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show()
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("ERROR SIP:", e.localizedMessage)
                }

            }
        } else {
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Recomputes mIsBuyButtonEnable and paints tvBuy blue or light grey. Net banking needs its
     * checkbox, one option radio and a chosen bank. Mandate needs its checkbox and a chosen row in
     * the bank adapter, which holds the mandates in that mode. Cheque needs its checkbox, a number
     * and date, a date accepted by the cheque watcher, and a chosen bank. RTGS needs its checkbox
     * and an option radio, then either the transfer fields or a chosen bank.
     */
    private fun setButtonsToggle() {

        // radio1 and radio2 mean different options per mode; here it only matters whether either
        // one is checked.
        val isNetbankingCheckboxEnable: Boolean = findViewById<RadioButton>(R.id.radio1).isChecked
        val isChequeCheckboxEnable: Boolean = findViewById<RadioButton>(R.id.radio2).isChecked

        if (mPaymentMode.equals("netBanking", true)) {
            if (findViewById<CheckBox>(R.id.checkbox1).isChecked) {
                if (isNetbankingCheckboxEnable || isChequeCheckboxEnable) {
                    if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                        mIsBuyButtonEnable = true
                    } else {
                        mIsBuyButtonEnable = false
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    }
                } else {
                    mIsBuyButtonEnable = false
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                }
            } else {
                mIsBuyButtonEnable = false
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
            }
        } else if (mPaymentMode.equals("Mandate", true)) {

            if (findViewById<CheckBox>(R.id.checkbox2).isChecked) {
                if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                    mIsBuyButtonEnable = true
                } else {
                    mIsBuyButtonEnable = false
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                }
            } else {
                mIsBuyButtonEnable = false
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
            }
        } else if (mPaymentMode.equals("RTGS", true)) {

            if (findViewById<CheckBox>(R.id.checkbox3).isChecked) {
                if (isNetbankingCheckboxEnable || isChequeCheckboxEnable) {
                    if (mPaymentOption.equals("already_paid", true)) {
                        if (findViewById<EditText>(R.id.etTransferNo).text.toString().isNotEmpty() && findViewById<MaskedEditText>(R.id.dateofBirth).text.toString().isNotEmpty()) {
                            if (!mIsRightDateFormatForMask2) {
                                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                                mIsBuyButtonEnable = true
                            } else {
                                mIsBuyButtonEnable = false
                                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                            }
                        } else {
                            mIsBuyButtonEnable = false
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                        }
                    } else if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                        mIsBuyButtonEnable = true
                    } else {
                        mIsBuyButtonEnable = false
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    }
                } else {
                    mIsBuyButtonEnable = false
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                }
            } else {
                mIsBuyButtonEnable = false
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
            }
        } else if (mPaymentMode.equals("cheque", true)) {

            // Cheque also needs the validated cheque date in addition to non-empty fields and a
            // chosen bank.
            if (findViewById<CheckBox>(R.id.checkbox4).isChecked) {
                if (findViewById<EditText>(R.id.etChequeNumber).text.toString().isNotEmpty() && findViewById<MaskedEditText>(R.id.etChequeDate).text.toString().isNotEmpty()) {
                    if (!mIsRightDateFormatForMask2) {
                        mIsBuyButtonEnable = false
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    } else {
                        if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                            mIsBuyButtonEnable = true
                        } else {
                            mIsBuyButtonEnable = false
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                        }
                    }
                } else {
                    mIsBuyButtonEnable = false
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                }
            } else {
                mIsBuyButtonEnable = false
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
            }
        }
    }

    // Keeps each field's key listener in its tag and disables typing, so the fields act as dropdowns only
    private fun makeDropDownOnlyView() {

        ((findViewById(R.id.spFolio)) as AutoCompleteTextView).setTag(((findViewById(R.id.spFolio)) as AutoCompleteTextView).getKeyListener())
        (findViewById(R.id.spFolio) as AutoCompleteTextView).setKeyListener(null)

        (findViewById(R.id.spScheme) as TextInputEditText).tag = (findViewById(R.id.spScheme) as TextInputEditText).keyListener
        (findViewById(R.id.spScheme) as TextInputEditText).keyListener = null

        (findViewById(R.id.spFrequency) as AutoCompleteTextView).tag = (findViewById(R.id.spFrequency) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spFrequency) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spDate) as AutoCompleteTextView).tag = (findViewById(R.id.spDate) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spDate) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spMonth) as AutoCompleteTextView).tag = (findViewById(R.id.spMonth) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spMonth) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spYear) as AutoCompleteTextView).tag = (findViewById(R.id.spYear) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spYear) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spDate2) as AutoCompleteTextView).tag = (findViewById(R.id.spDate2) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spDate2) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spMonth2) as AutoCompleteTextView).tag = (findViewById(R.id.spMonth2) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spMonth2) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spYear2) as AutoCompleteTextView).tag = (findViewById(R.id.spYear2) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spYear2) as AutoCompleteTextView).keyListener = null
    }

    /**
     * Loads the investor's folios for this scheme. uid and levelNo come from the client JSON when
     * a broker is logged in, and from the session otherwise; they are also sent together as
     * selectedUser. The whole URL is URL-decoded before use, so percent sequences in any part are
     * decoded too.
     */
    private fun getFolioList() {
        var param: JSONObject? = null
        var url = ""
        try {
            param = JSONObject()

            val uid: String
            val levelNo: String?

            if (mSession!!.hasLoging
                && mSession!!.loginType == "broker"
            ) {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            param.put("uid", uid)
            param.put("levelNo", levelNo)

            val mSchId = mJsonObjectNfoScheme.optString("schemeid")

            val mIIn: String
            // Prefers customerid as the IIN and falls back to iinNo.
            if (this.mJSONObjectNseProfile.has("customerid")) {
                mIIn = this.mJSONObjectNseProfile.optString("customerid")
            } else {
                mIIn = this.mJSONObjectNseProfile.optString("iinNo")
            }

            val urlBuilder = StringBuilder()
            // selectedUser is appended as raw JSON text.
            urlBuilder.append("https://").append(mSession!!.userBrokerDomain).append(mSession!!.hostingPath)
                .append(Config.GET_FOLIO_LIST_NSE)
                .append("iinNo=").append(mIIn)
                .append("&schid=").append(mSchId)
                .append("&investorUid=").append(uid)
                .append("&selectedUser=").append(param)

            url = urlBuilder.toString()
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val stringRequest =
            FolioListStringRequest(
                this,
                Request.Method.GET,
                url,
                Response.Listener { response: String ->
                    mRequestCount = 0
                    // Rebuilt on every response, so folios from an earlier call never mix with new
                    // ones.
                    mJsonFolioList = ArrayList()
                    val mFolioList = ArrayList<String>()
                    try {
                        val mDataJsonObject = JSONObject(response)
                        // status 0 carries result.data, and -1 carries a message to show.
                        if (mDataJsonObject.optInt("status") == 0) {
                            val mDataArray =
                                mDataJsonObject.optJSONObject("result").optJSONArray("data")
                            // Folio numbers and the full objects are added in step, keeping both
                            // lists aligned.
                            var i = 0
                            val l = mDataArray.length()
                            while (i < l) {
                                val `object` = mDataArray.getJSONObject(i)
                                mFolioList.add(`object`.optString("folioNo"))
                                mJsonFolioList!!.add(`object`)
                                i++
                            }
                        } else if (mDataJsonObject.optInt("status") == -1) {
                            Toast.makeText(this@NfoNseTransactionActivity, mDataJsonObject.optString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                    } finally {
                        // Runs even if parsing failed, so the dropdown always gets at least the
                        // New Folio entry.
                        setFolioList(mFolioList)
                    }
                },
                Response.ErrorListener { volleyError: VolleyError ->
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        val responseBody =
                            String(volleyError.networkResponse.data, charset("utf-8"))
                        val error = VolleyError(responseBody)
                        try {
                            val responseJSONObject = JSONObject(error.message)
                            Toast.makeText(
                                this@NfoNseTransactionActivity,
                                responseJSONObject.optString("error"),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (volleyError is NoConnectionError) {
                        Toast.makeText(
                            this@NfoNseTransactionActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
        // The timeout is 50 seconds. Volley asks retry whether to try again after timeouts and
        // auth failures. This policy always rethrows, so the request fails at once, after showing
        // the session-expired dialog on a 401.
        stringRequest.retryPolicy = object : RetryPolicy {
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
                    (application as AppApplication).showCommonDailog(
                        this@NfoNseTransactionActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }

        // The request goes on the app's shared request queue.
        AppApplication.requestQueue(this).add<String>(stringRequest)
    }

    /**
     * Prefills the scheme name and the lumpsum minimum as the starting amount, and reveals the
     * folio field. It then starts the investment-type request and, if a profile is selected, the
     * folio, bank and mandate requests.
     */
    private fun setTopScheme(pNfoScheme: JSONObject) {
        (findViewById(R.id.spScheme) as TextInputEditText).setText(pNfoScheme.optString("schemeGroupName"))
        (findViewById(R.id.amount) as TextInputEditText).setText(pNfoScheme.optString("lumpsumMinAmount"))

        (findViewById(R.id.til_folio) as TextInputLayout).visibility = View.VISIBLE
        getInvestmentType()
        checkValidationForIIn()
    }
    /**
     * The three requests are independent and may complete in any order.
     */
    private fun checkValidationForIIn() {
        if (isProfileSelected) {
            if (mNseId.isNotEmpty() && !mNseId.equals("null",
                    ignoreCase = true)) {
                getFolioList()
                getBankList()
                getMandateList()
            }
        } else {
            Toast.makeText(
                this,
                "Please select an applicant",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * New Folio is inserted at index 0, shifting server folios by one. With folios A and B the
     * dropdown is New Folio, A, B; picking B sets mPosFolio to 2, and callPurchaseNseApi reads
     * mJsonFolioList at index 1. The position is found by text, so a repeated folio number maps to
     * its first index.
     */
    private fun setFolioList(folioList: ArrayList<String>) {
        folioList.add(0, "New Folio")

        try{
            val adapter = ArrayAdapter(this, R.layout.list_item, folioList)
            (findViewById(R.id.spFolio) as AutoCompleteTextView).setAdapter(adapter)
            (findViewById(R.id.spFolio) as AutoCompleteTextView).onItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>, view: View?, position: Int, id: Long ->
                val selectedItem = adapterView.getItemAtPosition(position) as String
                for (i in folioList.indices) {
                    if (folioList[i] == selectedItem) {
                        mPosFolio = i
                        break
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Shows the frequency labels built by getSchemeDetails. A pick stores the label in mFrequency
     * and its index in mPosFreQuency.
     */
    private fun setFrequently(pResult: List<String?>) {
        try{
            val listAdapter = ArrayAdapter(this, R.layout.list_item, pResult)
            listAdapter.setDropDownViewResource(R.layout.spinner_dropdown)
            (findViewById(R.id.spFrequency) as AutoCompleteTextView).setAdapter(listAdapter)
            (findViewById(R.id.spFrequency) as AutoCompleteTextView).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                mFrequency = parent.getItemAtPosition(position) as String
                for (i in pResult.indices) {
                    if (pResult[i] == mFrequency) {
                        mPosFreQuency = i
                        break
                    }
                }
                if (!pResult.isEmpty()) {
                    if (pResult.size > 1) {
                        (findViewById(R.id.spFrequency) as AutoCompleteTextView).setSelection(1)
                    }
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * Loads the investor's bank accounts. The IIN is taken from customerid only, and the URL is
     * used as built, without decoding.
     */
    private fun getBankList() {
            var url = ""
            try {

                var uid: String
                var levelNo: String?

                val jsonObject = JSONObject()
                // Uses the same broker-or-investor choice of uid and levelNo as the other
                // requests.
                if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                    uid = AppApplication.mJsonObjectClient.optString("uid")
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo")

                } else {

                    uid = mSession!!.uid
                    levelNo = mSession!!.levelNo
                }
                jsonObject.put("uid", uid)
                jsonObject.put("levelNo", levelNo)


                url =
                    "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_NSE_BANKS +
                            "iinNo=" + mJSONObjectNseProfile.optString("customerid") + "&" +
                            "investorUid=" + uid + "&" +
                            "selectedUser=" + jsonObject.toString() + "" +
                            ""
            } catch (ee: Exception) {
                ee.printStackTrace()
            }

            // The log entry is written before parsing, so even unparsable bodies are recorded.
            val stringRequest = BankListStringRequest(this, Request.Method.GET, url, Response.Listener { res ->
                if (url != null) {
                    insertApiData(
                        url!!,
                        "GET REQUEST URL",
                        res,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_NSE_BANKS
                    )
                }
                mRequestCount = 0
                try {

                    // There is no status check; result.data is read directly. A missing result or
                    // data throws, and the exception is ignored.
                    val jsonResult = JSONObject(res)

                    val jsonArray = jsonResult.optJSONObject("result").optJSONArray("data")

                    mBankList = ArrayList();
                    for (i in 0 until jsonArray.length()) {

                        mBankList!!.add(jsonArray.optJSONObject(i))
                    }


                    // The adapter is filled in netBanking mode here whichever box is checked. The
                    // checkbox handlers pass the current mode when they reload it.
                    mBankAdapter?.updateList(mBankList, "netBanking")



                } catch (ee: Exception) {

                }


            }, Response.ErrorListener { error ->
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val volleyError = VolleyError(String(error.networkResponse.data))
                    try {
                        val jsonObject = JSONObject(volleyError.message!!)
                        Toast.makeText(
                            this@NfoNseTransactionActivity,
                            jsonObject.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }

                } else {
                    if (error is NoConnectionError) {
                        Toast.makeText(
                            this@NfoNseTransactionActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    }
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
                        val appApplication = this@NfoNseTransactionActivity.application as AppApplication
                        appApplication.showCommonDailog(
                            this@NfoNseTransactionActivity,
                            this@NfoNseTransactionActivity.getString(R.string.txt_session_expired),
                            this@NfoNseTransactionActivity.getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            }

            // The request goes on the app's shared request queue.
            AppApplication.requestQueue(this).add(stringRequest)
        }


    /**
     * Loads mandates for today's payment date, formatted yyyy-MM-dd, using the same IIN choice as
     * the folio request.
     */
    private fun getMandateList() {
            var urlMandate = ""

            try {


                val broker_uid: String
                val broker_levelNo: String?

                val jsonObject = JSONObject()
                if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                    broker_uid = AppApplication.mJsonObjectClient.optString("uid")
                    broker_levelNo = AppApplication.mJsonObjectClient.optString("levelNo")

                } else {

                    broker_uid = mSession!!.uid
                    broker_levelNo = mSession!!.levelNo
                }
                jsonObject.put("uid", broker_uid)
                jsonObject.put("levelNo", broker_levelNo)


                var iinNo: String? = ""


                if (mJSONObjectNseProfile.has("customerid")) {

                    iinNo = mJSONObjectNseProfile.optString("customerid")
                } else {

                    iinNo = mJSONObjectNseProfile.optString("iinNo")
                }


                val sdf = SimpleDateFormat("yyyy-MM-dd")

                val currentDate = sdf.format(Date())



                urlMandate =
                    "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_MANDATE_BANKS +
                            "iinNo=" + iinNo + "&" +
                            "paymentDate=" + currentDate + "&" +
                            "investorUid=" + broker_uid + "&" +
                            "selectedUser=" + jsonObject.toString() + "" +
                            ""
            } catch (ee: Exception) {
            }


            val stringRequest =
                MandateListStringRequest(this, Request.Method.GET, urlMandate, Response.Listener { res ->
                    if (urlMandate != null) {
                        insertApiData(
                            urlMandate!!,
                            "GET REQUEST URL",
                            res,
                            TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                            Config.GET_MANDATE_BANKS
                        )
                    }
                    mRequestCount = 0
                    try {

                        val jsonObjectArray = JSONObject(res)
                        val checkStatus = jsonObjectArray.optInt("status")
                        // A non-zero status keeps the previous mMandateList.
                        if (checkStatus == 0) {
                            val jsonArray =
                                jsonObjectArray.optJSONObject("result").optJSONArray("data")
                            mMandateList = ArrayList();
                            for (i in 0 until jsonArray.length()) {

                                mMandateList?.add(jsonArray.optJSONObject(i))
                            }
                        }
                    } catch (ee: Exception) {

                        ee.printStackTrace()
                    } finally {
                        // An empty list gets one empty JSONObject. NoMandate and Mandate tell the
                        // adapter which kind of row to draw.
                        if (mMandateList?.size == 0) {
                            mMandateList?.add(JSONObject())
                            mMandateAdapter?.updateList(mMandateList, "NoMandate")

                        } else {
                            mMandateAdapter?.updateList(mMandateList, "Mandate")

                        }
                    }


                }, Response.ErrorListener { error ->
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val volleyError = VolleyError(String(error.networkResponse.data))
                        try {
                            val jsonObject = JSONObject(volleyError.message!!)
                            Toast.makeText(
                                this@NfoNseTransactionActivity,
                                jsonObject.optString("error"),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } else {
                        if (error is NoConnectionError) {
                            Toast.makeText(
                                this@NfoNseTransactionActivity,
                                resources.getString(R.string.no_internet),
                                Toast.LENGTH_LONG
                            ).show()
                        }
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
                        val appApplication = this@NfoNseTransactionActivity.application as AppApplication
                        appApplication.showCommonDailog(
                            this@NfoNseTransactionActivity,
                            this@NfoNseTransactionActivity.getString(R.string.txt_session_expired),
                            this@NfoNseTransactionActivity.getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            }

            AppApplication.requestQueue(this).add(stringRequest)
        }



    /*Check that the entered date parses as dd-MM-yyyy and is not in the future*/
    fun validateDateFormat(dateToValdate: String?): Boolean {
        val dateFromat = "dd-MM-yyyy"
        // Non-lenient parsing rejects impossible days, such as a 31 in a thirty-day month, instead
        // of rolling them into the next month. The parsed value is midnight of that day, so today
        // passes and any later day fails. Text that does not parse returns false.
        val sdf = SimpleDateFormat(dateFromat)
        sdf.isLenient = false // this is important!
        var isValidDate = false

        val date: Date
        try {

            date = sdf.parse(dateToValdate)
            val currentDate = Date()
            // Both values are epoch milliseconds, so a date later than now fails.
            val selectedDate = date.time
            val toDate = currentDate.time

            if (toDate >= selectedDate) {
                isValidDate = true
            }

        } catch (e: ParseException) {
            isValidDate = false
        }

        return isValidDate
    }


    /**
     * Turns a two-digit month number into its short name in the default locale, for example 03
     * into the abbreviation for March. Text that does not parse gives an empty result.
     */
    fun formatMonth(month: String?): String {
        @SuppressLint("SimpleDateFormat") val inFormat = SimpleDateFormat("MM")

        @SuppressLint("SimpleDateFormat") val parseFormat = SimpleDateFormat("MMM")

        var date: Date? = null
        var monthName = ""
        try {
            date = inFormat.parse(month)
            monthName = parseFormat.format(date!!)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return monthName
    }


    /**
     * Copies the chosen mandate's id, code, amount and investor name into the given payment
     * details, plus whether checkPayNow is ticked. Keys 0 to size - 1 of mHashSelection are
     * scanned, and if several are chosen, the values of the last one remain. Any failure is
     * printed and leaves the fields already put.
     */
    private fun setMandateData(mJsonObjectManualPayment: JSONObject) {

        try {
            val size = mMandateAdapter!!.mHashSelection.size

            var i = 0
            while (i < size) {

                val check = mMandateAdapter!!.mHashSelection[i] as Boolean
                if (check!!) {

                    val mJsonObjectMandate = mMandateAdapter!!.mDataList[i]

                    mJsonObjectManualPayment.put(
                        "mandateId",
                        mJsonObjectMandate.optString("mandateId")
                    )
                    mJsonObjectManualPayment.put(
                        "mandateCode",
                        mJsonObjectMandate.optString("mandateCode")
                    )
                    mJsonObjectManualPayment.put(
                        "mandateAmount",
                        mJsonObjectMandate.optString("amount")
                    )
                    mJsonObjectManualPayment.put(
                        "investorName",
                        mJsonObjectMandate.optString("investorName")
                    )


                    // payFirstInstallment follows checkPayNow. In checkValidation, the same box
                    // decides between opening the panel and ordering straight away.
                    val checkPayFirstInstallmentNow = findViewById<CheckBox>(R.id.checkPayNow)
                    mJsonObjectManualPayment.put(
                        "payFirstInstallment",
                        checkPayFirstInstallmentNow.isChecked
                    )
                }


                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches the scheme variant for the scheme group, investment type and purchase mode. It then
     * fills the scheme id and name, SIP days, date dropdowns and frequencies. The loader shown
     * here is hidden on both parsed outcomes and on network errors.
     */
    private fun getSchemeDetails() {
        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToShow()
        var stringURL = ""
        var uid = ""
        var levelNo = ""
        try {
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.getUid()
                levelNo = mSession!!.getLevelNo()
            }
            val jsonObject = JSONObject()
            jsonObject.put("uid", uid)
            jsonObject.put("levelNo", levelNo)
            val jsonObjectComponent = JSONObject()
            jsonObjectComponent.put("componentName", "investOnline")
            val schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")
            val requestUrl =
                "https://" + mSession!!.getUserBrokerDomain() + mSession!!.getHostingPath() + Config.GET_TARGET_SCHEME + "schemeGroupId=" +
                        schemeGroupId + "&investmentType=" + mSchemeType + "&subType=" + mPurchaseType + "&componentForLoader=" + jsonObjectComponent.toString() + "&investorUid=" + "$uid" + "&selectedUser=" + jsonObject.toString()

            // Decoding also turns any plus sign in the parts into a space, as URLDecoder does.
            stringURL = URLDecoder.decode(requestUrl, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        val stringRequest: StringRequest
        stringRequest = SchemeDetailsStringRequest(
            this,
            Request.Method.GET,
            stringURL,
            Response.Listener<String> { responseToken ->

                stringURL?.let {
                    insertApiData(
                        it,
                        "GET REQUEST URL",
                        responseToken,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_TARGET_SCHEME
                    )
                }
                mRequestCount = 0

                val frequncyHList: MutableList<String?> = mutableListOf()

                // Reset before parsing, so a failed response does not keep old SIP days.
                mSIPDateArray = JSONArray()
                try {
                    val response = JSONObject(responseToken)
                    val statusCode = response.optInt("status")
                    // A zero status and at least one data entry are both needed; otherwise the
                    // not-available branch runs.
                    if (statusCode == 0 && response.optJSONObject("result").optJSONArray("data").length() > 0) {
                        val mJsonArrayData =
                            response.optJSONObject("result").optJSONArray("data")

                        // Only the first data entry supplies the scheme id and name; an empty
                        // array takes the not-available branch below.
                        val jsonObject = mJsonArrayData.getJSONObject(0)
                        mSchemeId = jsonObject.optString("schid")
                        mSchemeName = jsonObject.optString("name")
                        //SIP Date Array
                        if (mSchemeType.equals("G", ignoreCase = true)) {
                            //Frequncy
                            val jsonObjectG = mJsonArrayData.getJSONObject(0)

                            // For growth, frequencies come from the first entry's frequencies
                            // array, upper-cased and then title-cased, so MONTHLY becomes Monthly.
                            mSIPDateArray = jsonObjectG.optJSONArray("daysOfTheMonth")

                            val frequncyH = jsonObjectG.getJSONArray("frequencies")
                            for (i in 0 until frequncyH.length()) {
                                val s = frequncyH.getString(i)
                                var fc = s.uppercase(Locale.getDefault())
                                fc = setUsername(fc)!!
                                frequncyHList.add(fc)
                            }
                            // Order matters. setDate sets mDateAfter8days and the start and end
                            // day; setMonth then calls setYear, which reads mDateAfter8days.
                            // mSeletedDate and mSeletedEndDate are complete only after setMonth
                            // and setYear2 finish.
                            setDate()
                            setMonth()
                            setMonth2()
                            setYear2()
                        } else {
                            if (mJsonArrayData != null) {
                                val jsonObjectG = mJsonArrayData.getJSONObject(0)
                                mSIPDateArray = jsonObjectG.optJSONArray("daysOfTheMonth")
                                setDate()
                                setMonth()
                                setMonth2()
                                setYear2()
                                // For dividend types, each data entry adds one frequency label
                                // from dividendFrequency. Blank or null text skips upper-casing
                                // but is still passed through setUsername and added.
                                for (i in 0 until mJsonArrayData.length()) {
                                    val jsonObject2 = mJsonArrayData.getJSONObject(i)
                                    var fc = jsonObject2.optString("dividendFrequency")
                                    if (fc != "" && !fc.equals("null", ignoreCase = true)) {
                                        fc = fc.uppercase(Locale.getDefault())

                                    }

                                    frequncyHList.add(setUsername(fc))

                                }
                            }
                        }

                        findViewById<TextView>(R.id.tvErrorMessage).setVisibility(View.GONE)
                        // A SIP shows the date section; a lumpsum hides it but keeps the frequency
                        // row.
                        if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                            findViewById<LinearLayout>(R.id.llOtherPart).setVisibility(View.VISIBLE)
                            findViewById<RelativeLayout>(R.id.relFrequency).setVisibility(View.VISIBLE)
                        }else{
                            findViewById<LinearLayout>(R.id.llOtherPart).setVisibility(View.GONE)
                            findViewById<RelativeLayout>(R.id.relFrequency).setVisibility(View.VISIBLE)
                        }
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        setFrequently(frequncyHList)
                    } else {
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        findViewById<TextView>(R.id.tvErrorMessage).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tvErrorMessage).setText(getString(R.string.not_available))
                        findViewById<LinearLayout>(R.id.llOtherPart).setVisibility(View.GONE)
                        findViewById<RelativeLayout>(R.id.relFrequency).setVisibility(View.GONE)
                    }
                } catch (e: Exception) {
                }
            },
            Response.ErrorListener { error ->
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val json = String(error.networkResponse.data)
                    val err = VolleyError(json)
                    try {
                        val obj = JSONObject(err.message)
                        Toast.makeText(
                            this@NfoNseTransactionActivity,
                            obj.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else if (error is NoConnectionError) {
                    Toast.makeText(
                        this@NfoNseTransactionActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        )

        stringRequest.setRetryPolicy(object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {

                // An error without a response, such as no connection, is not a 401.
                if (error.networkResponse?.statusCode == 401) {
                    (this@NfoNseTransactionActivity.application as AppApplication).showCommonDailog(
                        this@NfoNseTransactionActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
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
        })

        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)
    }

    /**
     * Fills spDate with the allowed days as two-digit strings and preselects the first allowed day
     * on or after the day of the month eight days ahead. For example, with days 01, 05, 10, 15, 28
     * and a target day of 12, 12 is not listed, so the scan passes 01, 05 and 10 and stops at 15.
     * If no day is that late, the text stays on the first day and posMinDate stays 0.
     */
    private
    fun setDate() {
        try {
            val arrDate = arrayListOf<String>()
            for (i in 0 until mSIPDateArray!!.length()) {
                val s = mSIPDateArray!!.getString(i)
                // Each day is parsed as an integer and zero-padded, so 5 becomes 05 and can match
                // the padded day in dobArr.
                val formatInteger = String.format("%02d", Integer.parseInt(s))
                arrDate.add(formatInteger as String)

            }
            val spinnerArrayAdapter = ArrayAdapter<String>(this,
                R.layout.list_item, arrDate)
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spDate).setAdapter(spinnerArrayAdapter)
            // Get the instance of the Calendar
            mCalendar = Calendar.getInstance()

            // SIP starts are at least eight days out, the same offset checkValidation enforces.
            mCalendar.add(Calendar.DATE, 8)
            val sdf = SimpleDateFormat("yyyy-MM-dd")

            mDateAfter8days = sdf.format(mCalendar.time)
            var  dateObj = mDateAfter8days

            // dobArr holds the year, month and day of mDateAfter8days; index 2 is the two-digit
            // day.
            val dobArr = """-""".toRegex().split(dateObj, 0).toTypedArray()
            var posMinDate = 0

            // Pick the first available SIP date on or after the date eight days ahead
            if (!arrDate.contains(  dobArr[2])) {
                for (i in arrDate.indices) {

                    if (Integer.parseInt(dobArr[2])!! <= Integer.parseInt(arrDate[i])) {
                        posMinDate = i
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText(arrDate[i], false)

                        break
                    } else {
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText(arrDate[0], false)

                    }

                }
            } else {
                // When the target day is itself allowed, it is preselected directly.
                posMinDate = spinnerArrayAdapter.getPosition(dobArr[2])
                findViewById<AutoCompleteTextView>(R.id.spDate).setText(findViewById<AutoCompleteTextView>(R.id.spDate).getAdapter().getItem(posMinDate).toString(), false)

            }
            // The end day mirrors the start day, so spDate2 is disabled.
            findViewById<AutoCompleteTextView>(R.id.spDate2).setText(arrDate[posMinDate])
            findViewById<AutoCompleteTextView>(R.id.spDate2).setEnabled(false)
            findViewById<AutoCompleteTextView>(R.id.spDate2).setClickable(false)
            // mEndDate copies the start day; setMonth2 and setYear2 combine it into
            // mSeletedEndDate.
            mStartDate = arrDate[posMinDate]
            mEndDate = arrDate[posMinDate]
            findViewById<AutoCompleteTextView>(R.id.spDate).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedItem = parent.getItemAtPosition(position) as String
                    mStartDate = selectedItem
                    mEndDate = mStartDate
                    findViewById<AutoCompleteTextView>(R.id.spDate2).setText(mStartDate)
                    // mStartYear and mStartMonth may still be empty on the first pass; setYear and
                    // setMonth rebuild mSeletedDate afterwards.
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
                }
            })

            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Offers three start months: the month of the date eight days ahead and the next two. Month
     * numbers go to mMonthListNumber, short names go to the dropdown, and each new year goes once
     * into mYearList. If the date eight days ahead falls in November, the list is November,
     * December, January and the year list gets two entries.
     */
    private fun setMonth() {

        try {

            mYearList = java.util.ArrayList()
            mMonthListNumber = java.util.ArrayList()
            val listMonth = ArrayList<String>()
            val listMonthNumbers = ArrayList<String>()
            val dateFormat1 = SimpleDateFormat("yyyy-MM-dd")
            val calendar1: Calendar = Calendar.getInstance()
            calendar1.add(Calendar.DATE, 8)
            val currentDateString = dateFormat1.format(calendar1.time)
            listMonth.add(currentDateString)
            // Adding a month clamps the day to the month's length, but only the month and year
            // parts are used.
            calendar1.add(Calendar.MONTH, 1)
            val currentDateString1 = dateFormat1.format(calendar1.time)
            listMonth.add(currentDateString1)
            calendar1.add(Calendar.MONTH, 1)
            val currentDateString2 = dateFormat1.format(calendar1.time)
            listMonth.add(currentDateString2)

            val month = listMonth.toTypedArray()
            for (data in month) {
                val temp = data.split("-".toRegex())
                    .toTypedArray() //extract number of month from string date ex. 2023-05-13
                mMonthListNumber!!.add(temp[1])
                listMonthNumbers.add(
                    formatMonth(
                        temp[1]
                    )
                )
                val year = temp[0].toInt()
                // Years are compared as text, so each one appears once.
                if (!mYearList!!.contains("" + year)) mYearList!!.add("" + year)
            }
            setYear()

            val adapter = ArrayAdapter(this, R.layout.list_item, listMonthNumbers)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spMonth).setAdapter(adapter)
            // The first month is preselected. The start month sent later is this short name, not
            // the number.
            findViewById<AutoCompleteTextView>(R.id.spMonth).setText(findViewById<AutoCompleteTextView>(R.id.spMonth).adapter.getItem(0).toString(), false)
            mStartMonth = findViewById<AutoCompleteTextView>(R.id.spMonth).adapter.getItem(0).toString()

            findViewById<AutoCompleteTextView>(R.id.spMonth).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, i: Int, l: Long) {
                    // Picking a month rebuilds the start date with the other two parts unchanged.
                    mStartMonth = parent.getItemAtPosition(i) as String
                    mSeletedDate = "$mStartYear-$mStartMonth-$mStartDate"
                }
            }
            mSeletedDate = "$mStartYear-$mStartMonth-$mStartDate"

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lists all twelve short month names for the SIP end month. Both the list and the lookup use
     * the default locale's MMM names, so getPosition finds a match.
     */
    private fun setMonth2() {

        try {
            val df = DecimalFormat("00") //formats 0 to 00, 1 to 01 and so on..
            val listMonth = ArrayList<String>()
            mMonthListNumber2 = java.util.ArrayList()

            for (i in 1..12) {
                mMonthListNumber2!!.add(df.format(i.toLong()))
                listMonth.add(formatMonth(df.format(i.toLong())))
            }

            val adapter = ArrayAdapter(this, R.layout.list_item, listMonth)
            findViewById<AutoCompleteTextView>(R.id.spMonth2).setAdapter(adapter)

            // The preselected end month is the month of the date one year and eight days ahead,
            // close to the 363-day minimum that checkValidation enforces.
            val c = Calendar.getInstance()
            c.add(Calendar.YEAR, 1)
            c.add(Calendar.DATE, 8)
            val s = SimpleDateFormat("yyyy-MMM-dd").format(c.time)

            val month = s.split("-".toRegex()).toTypedArray()

            val i = adapter.getPosition(month[1])

            findViewById<AutoCompleteTextView>(R.id.spMonth2).setText(findViewById<AutoCompleteTextView>(R.id.spMonth2).adapter.getItem(i).toString(), false)
            mEndMoth = findViewById<AutoCompleteTextView>(R.id.spMonth2).adapter.getItem(i).toString()

            findViewById<AutoCompleteTextView>(R.id.spMonth2).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, i: Int, l: Long) {
                    mEndMoth = parent.getItemAtPosition(i) as String
                    mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"
                }
            }
            mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Fills spYear from mYearList and preselects the year of mDateAfter8days, which matches the
     * year of the first month setMonth added. With a single year the field is disabled, since
     * there is nothing to choose.
     */
    private fun setYear() {
        try {

            val adapter = ArrayAdapter(this, R.layout.list_item, mYearList!!)
            findViewById<AutoCompleteTextView>(R.id.spYear).setAdapter(adapter)

            //getting index of the year of mDateAfter8days from list.
            val i = adapter.getPosition(mDateAfter8days.split("-".toRegex()).toTypedArray()[0])

            findViewById<AutoCompleteTextView>(R.id.spYear).setText(findViewById<AutoCompleteTextView>(R.id.spYear).adapter.getItem(i).toString(), false)
            mStartYear = findViewById<AutoCompleteTextView>(R.id.spYear).adapter.getItem(i).toString()
            if (mYearList!!.size == 1) {
                findViewById<AutoCompleteTextView>(R.id.spYear).isEnabled = false
                findViewById<AutoCompleteTextView>(R.id.spYear).isClickable = false
            }

            findViewById<AutoCompleteTextView>(R.id.spYear).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                    mStartYear = adapterView.getItemAtPosition(i) as String
                    mSeletedDate = "$mStartYear-$mStartMonth-$mStartDate"
                }
            }
            mSeletedDate = "$mStartYear-$mStartMonth-$mStartDate"

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * End years run from the year one year, one month and eight days ahead up to 2099 inclusive.
     * If that year is Y, the list has 2100 - Y entries, and the first is preselected.
     */
    private fun setYear2() {
        try {
            mYearList2 = java.util.ArrayList()

            // date one year, one month and eight days after the current date
            val c = Calendar.getInstance()
            c.add(Calendar.YEAR, 1)
            c.add(Calendar.MONTH, 1)
            c.add(Calendar.DATE, 8)
            val s = SimpleDateFormat("yyyy-MM-dd").format(c.time)
            val month = s.split("-".toRegex()).toTypedArray()

            //month[0] contains the year
            for (i in month[0].toInt()..2099) mYearList2!!.add("$i")

            val adapter = ArrayAdapter(this, R.layout.list_item, mYearList2!!)
            findViewById<AutoCompleteTextView>(R.id.spYear2).setAdapter(adapter)
            findViewById<AutoCompleteTextView>(R.id.spYear2).setText(findViewById<AutoCompleteTextView>(R.id.spYear2).adapter.getItem(0).toString(), false)
            mEndYear = findViewById<AutoCompleteTextView>(R.id.spYear2).adapter.getItem(0).toString()

            findViewById<AutoCompleteTextView>(R.id.spYear2).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                    mEndYear = adapterView.getItemAtPosition(i) as String
                    mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"
                }
            }
            // Completes the end date begun in setMonth2, which ran before mEndYear was set.
            mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * 50 seconds in milliseconds, used only by getInvestmentType's retry policy.
         */
        private const val TIMEOUT = 50000
    }

    // Loads the allowed investment types for the selected scheme group and shows the matching radio buttons.
    private fun getInvestmentType() {
        // While loading, the folio field is disabled and its progress bar shown; the success
        // listener reverses both.
        val progressBar = findViewById<ProgressBar>(R.id.pb_load_folio)
        progressBar.visibility = View.VISIBLE
        val tilFolio = findViewById<TextInputLayout>(R.id.til_folio)
        tilFolio.isEnabled = false
        var url = ""
        var req = ""
        try {
            val reqObj = JSONObject()
            var iwId = ""
            var invLevelNo = ""
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                iwId = AppApplication.mJsonObjectClient.optString("uid")
                invLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                iwId = mSession!!.uid
                invLevelNo = mSession!!.levelNo
            }
            reqObj.put("uid", iwId)
            reqObj.put("levelNo", invLevelNo)

            val schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")
            // subType is mPurchaseType at call time, which is NRP when called from setTopScheme
            // during onCreate.
            req = "schemeGroupId=$schemeGroupId&subType=$mPurchaseType&investorUid=${iwId}" + "&selectedUser=${reqObj}"
            url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_INVESTMENT_TYPE + req
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val mInvestmentTypeRequest = InvestmentTypeStringRequest(this, Request.Method.GET, url, Response.Listener { response ->

            val progressBar = findViewById<ProgressBar>(R.id.pb_load_folio)
            progressBar.visibility = View.GONE
            val tilFolio = findViewById<TextInputLayout>(R.id.til_folio)
            tilFolio.isEnabled = true
            mRequestCount = 0
            try {
                val mInvestmentTypeResponse = JSONObject(response)
                // Logged only after the body parsed as JSON.
                if (url != null) {
                    insertApiData(
                        url,
                        "GET REQUEST URL",
                        response,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_INVESTMENT_TYPE
                    )
                }
                // All three type buttons are hidden first and then revealed per allowed type: G
                // shows growth, and D shows both dividend payout and reinvest. An empty list shows
                // no_scheme_type_available, which also blocks checkValidation.
                if (mInvestmentTypeResponse.optInt("status") == 0) {
                    val llSchemeType = findViewById<LinearLayout>(R.id.llSchemeType)
                    llSchemeType.visibility = View.VISIBLE
                    val allowedInvestmentTypes = mInvestmentTypeResponse.optJSONObject("result")
                        .optJSONObject("data").optJSONArray("allowedInvestmentTypes")
                    val radioSchemeTypeGrowth = findViewById<RadioButton>(R.id.radioSchemeType1)
                    radioSchemeTypeGrowth.visibility = View.GONE
                    val radioSchemeTypeDividentPayout = findViewById<RadioButton>(R.id.radioSchemeType2)
                    radioSchemeTypeDividentPayout.visibility = View.GONE
                    val radioSchemeTypeDiviReInvest = findViewById<RadioButton>(R.id.radioSchemeType3)
                    radioSchemeTypeDiviReInvest.visibility = View.GONE
                    if (allowedInvestmentTypes.length() > 0) {
                        for (i in 0 until allowedInvestmentTypes.length()) {
                            val mType = allowedInvestmentTypes.getString(i)
                            if (mType.equals("G", true)) {
                                val radioSchemeTypeGrowth = findViewById<RadioButton>(R.id.radioSchemeType1)
                                radioSchemeTypeGrowth.visibility = View.VISIBLE
                            }
                            if (mType.equals("D", true)) {
                                val radioSchemeTypeDividentPayout =
                                        findViewById<RadioButton>(R.id.radioSchemeType2)
                                radioSchemeTypeDividentPayout.visibility = View.VISIBLE
                                val radioSchemeTypeDiviReInvest = findViewById<RadioButton>(R.id.radioSchemeType3)
                                radioSchemeTypeDiviReInvest.visibility = View.VISIBLE
                            }
                        }
                        val tvErrorMessage = findViewById<TextView>(R.id.tvErrorMessage)
                        tvErrorMessage.visibility = View.GONE
                        // Show growth, dividend payout and dividend reinvest options
                        val radioGroup2 = findViewById<RadioGroup>(R.id.radioGroup2)
                        radioGroup2.visibility = View.VISIBLE
                    } else {
                        val tvErrorMessage = findViewById<TextView>(R.id.tvErrorMessage)
                        tvErrorMessage.visibility = View.VISIBLE
                        tvErrorMessage.text = getString(R.string.no_scheme_type_available)
                        val radioGroup2 = findViewById<RadioGroup>(R.id.radioGroup2)
                        radioGroup2.visibility = View.GONE
                        val llOtherPart = findViewById<LinearLayout>(R.id.llOtherPart)
                        llOtherPart.visibility = View.GONE
                    }
                } else if (mInvestmentTypeResponse.optInt("status") == -1) {
                    // -1 shows the server message and leaves the type buttons as they were.
                    Toast.makeText(this@NfoNseTransactionActivity, mInvestmentTypeResponse.optString("message"), Toast.LENGTH_SHORT)
                            .show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                val volleyError = VolleyError(responseBody)
                try {
                    val jsonObject = JSONObject(volleyError.message)
                    Toast.makeText(this@NfoNseTransactionActivity, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(this@NfoNseTransactionActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        })
        mInvestmentTypeRequest.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 shows the session-expired dialog; every error is rethrown.
                if (error.networkResponse?.statusCode == 401) {
                    val mApp = application as AppApplication
                    mApp.showCommonDailog(this@NfoNseTransactionActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }

            override fun getCurrentTimeout(): Int {
                return TIMEOUT
            }

            override fun getCurrentRetryCount(): Int {
                return TIMEOUT
            }
        }
        // The request goes on the app's shared request queue.
        AppApplication.requestQueue(this@NfoNseTransactionActivity).add(mInvestmentTypeRequest)
    }

    /**
     * Builds and posts the order. The button text is cleared, a loader shown and tvPaymentMode
     * hidden until a response or error restores them. Top-level fields carry the user, amount,
     * subType and IIN. item carries the scheme, folio, type and SIP schedule. paymentDetails
     * carries the first selected bank row and the fields specific to the mode.
     */
    private fun callPurchaseNseApi() {
        val inputManager =  getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if(inputManager.isAcceptingText) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus()?.getWindowToken(), 0)
        }

        findViewById<TextView>(R.id.tvBuy).text = ""
        findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToShow()
        findViewById<TextView>(R.id.tvPaymentMode).visibility = View.GONE

        // The order is posted as JSON to the PLACE_NSE_ORDER endpoint.
        val url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.PLACE_NSE_ORDER

        val jsonObject = JSONObject()
        try {
            val componentForLoader = JSONObject()
            componentForLoader.put("componentName","investOnline")

            var iinNo = ""
            if (mJSONObjectNseProfile.has("customerid")){
                 iinNo = mJSONObjectNseProfile.optString("customerid")
            }else{
                 iinNo = mJSONObjectNseProfile.optString("iinNo")
            }
            val selectedUser = JSONObject()
            var uid = ""
            var levelNo = ""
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
            // paymentAdded is sent as the text true.
            jsonObject.put("paymentAdded","true")
            val amount = findViewById<TextInputEditText>(R.id.amount)
            jsonObject.put("amount",amount.text.toString())
            jsonObject.put("subType",mPurchaseType)
            jsonObject.put("iinNo",iinNo)

            // Screen modes map to request values: netBanking to online, Mandate to debitMandate,
            // RTGS to rtgs/neft, and cheque to cheque.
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

            // Index 0 of spFolio is New Folio; other indexes are shifted by one against
            // mJsonFolioList.
            if (mPosFolio==0){
                item.put("folioNo","new")
                item.put("folioid","new")
            }else {
                if (mJsonFolioList!!.size>0) {
                    item.put("folioNo", mJsonFolioList!![mPosFolio-1].optString("folioNo"))
                    item.put("folioid", "new")
                }
            }
            item.put("IIN",iinNo)
            item.put("investmentType",mSchemeType)

            // A SIP sends the amount as both installment and amount. With until-cancelled, the end
            // date is year 2099 with the start month and day. Otherwise mSeletedEndDate is rebuilt
            // here from the end dropdowns.
            if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                val installmentAmount = amount.text.toString().trim { it <= ' ' }

                item.put("installmentAmount", installmentAmount)
                // The frequency is lower-cased, so Monthly becomes monthly.
                item.put("frequency",mFrequency.toLowerCase())
                item.put("amount",installmentAmount)
                item.put("startDate",UtilityKotlin.covertDateString(mSeletedDate))
                val untilCancel = findViewById<CheckBox>(R.id.until_cancel)
                item.put("untilCancelled",if (untilCancel.isChecked) "Y" else "N")
                if (untilCancel.isChecked) {
                    item.put("endDate", UtilityKotlin.covertDateString("2099"+"-"+mStartMonth+"-"+mStartDate))
                } else {
                    mSeletedEndDate = mEndYear+"-"+mEndMoth+"-"+mEndDate
                    item.put("endDate",UtilityKotlin.covertDateString(mSeletedEndDate))
                }
            } else {
                // A lumpsum sends a frequency only for dividend types, matching the llFreq row
                // that updateAmountAndFreq shows.
                item.put("amount",amount.text.toString().trim { it <= ' ' })
                if (!mSchemeType.equals("G", ignoreCase = true)) {
                    item.put("frequency",mFrequency.toLowerCase())
                }
            }

            jsonObject.put("item",item)

            val paymentDetails = JSONObject()
            paymentDetails.put("amount",amount.text.toString().trim { it <= ' ' })
            paymentDetails.put("investorName",mInvestorName)
            jsonObject.put("iinNo",iinNo)
            // Scans the bank adapter's selection from index 0 and, because of the break, uses only
            // the first selected row.
            for (i in 0 until mBankAdapter?.mHashSelection!!.size) {
                if (mBankAdapter?.mHashSelection!![i]!!) {
                    val bankObject = mBankAdapter?.mDataList!![i]
                    val selectedMandate =  mMandateAdapter?.mDataList?.get(i)
                    paymentDetails.put("iinMandateId",selectedMandate?.optString("iinMandateId"))
                    // Net banking sends bankBranch and bankCode from the row, and immediatePayment
                    // is true only for pay_now.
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
                        // Mandate, RTGS and cheque read bankBranch from branchName; only net
                        // banking reads bankBranch.
                        paymentDetails.put("paymentMode","debitMandate")
                        paymentDetails.put("bankName",bankObject.optString("bankName"))
                        paymentDetails.put("accNo",bankObject.optString("accNo"))
                        paymentDetails.put("ifsc",bankObject.optString("ifsc"))
                        paymentDetails.put("bankBranch",bankObject.optString("branchName"))
                        // Mandate orders always carry mandate fields; the other modes add them
                        // only for a SIP.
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
                        // Already Paid adds the transfer number and the transfer date, reordered
                        // from dd-MM-yyyy to yyyy-MM-dd.
                        if (mPaymentOption.equals("pay_later", ignoreCase = true)) {
                            paymentDetails.put("isAlreadyPaid",false)
                        } else {
                            paymentDetails.put("isAlreadyPaid",true)
                            paymentDetails.put("UTR",findViewById<EditText>(R.id.etTransferNo).text.toString())
                            val dateOfBirth = findViewById<MaskedEditText>(R.id.dateofBirth).text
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
                        // The cheque date goes through the same reordering.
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
            jsonObject.put("paymentDetails",paymentDetails)
        } catch (e: Exception) {

        }


        // Every response first closes the panel and restores the Buy label, loader and
        // payment-mode bar. status 0 is logged. A failed result status, or any success other than
        // net banking pay-now with a link, opens OrderStatusActivity with the result JSON. status
        // -1 shows a Failed dialog with the server message.
        val listener: Response.Listener<JSONObject> = object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                mRequestCount = 0
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
                findViewById<TextView>(R.id.tvBuy).text = getString(R.string.Buy)
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
                findViewById<TextView>(R.id.tvPaymentMode).visibility = View.VISIBLE
                try {
                    val appApplication = application as AppApplication
                    if (response.optInt("status") == 0) {
                        val resultNew  = response.optJSONObject("result")
                        val mResponse = resultNew.toString()
                        val dateStr = TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis())
                        // Only a zero status is logged, and the log holds the result object rather
                        // than the whole response.
                        insertApiData(url,"GET REQUEST URL",mResponse,dateStr,Config.PLACE_NSE_ORDER)

                        // A result status of failed opens the status screen whatever the mode.
                        if (resultNew.optString("status").equals("failed", ignoreCase = true)) {
                            val bundle = Bundle()
                            bundle.putString("resultObject", resultNew.toString())
                            val intent =  Intent(this@NfoNseTransactionActivity, OrderStatusActivity::class.java)
                            intent.putExtras(bundle)
                            this@NfoNseTransactionActivity.startActivity(intent)
                        }else{
                            if (mPaymentMode.equals("netBanking", ignoreCase = true) && mPaymentOption.equals("pay_now", ignoreCase = true)) {
                                val arrLinks: JSONArray = response.optJSONObject("result").optJSONObject("data").optJSONArray("redirectionLinks")
                                if (arrLinks.length() > 0) {
                                    val rawStringUrl = arrLinks.getString(0)
                                    // The link arrives wrapped in an anchor tag. The opening text
                                    // up to the href quote and the closing tag are removed, and
                                    // splitting on the apostrophe keeps the part before it, which
                                    // is the address.
                                    val cleanUrl = rawStringUrl.replace("<a href='", "").replace("</a>", "")
                                    val newData = cleanUrl.split("'".toRegex()).toTypedArray()
                                    val iCallPayment = Intent(this@NfoNseTransactionActivity, PaymentActivity::class.java)
                                    iCallPayment.putExtra("raw_data", newData[0])
                                    iCallPayment.putExtra("type", "pay_now")
                                    // Request code 500 identifies the payment screen's result.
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


        // Restores the same controls as the success path, then shows the JSON error field or the
        // no-internet text.
        val errorListener: Response.ErrorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
                findViewById<TextView>(R.id.tvBuy).text = getString(R.string.Buy)
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase).smoothToHide()
                findViewById<TextView>(R.id.tvPaymentMode).visibility = View.VISIBLE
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

        val jsonObjectRequest = PurchaseNseJsonRequest(this, url, jsonObject, Request.Method.POST, url, jsonObject, listener, errorListener)

        // Both the timeout and the retry count are fixed at 50000, and retry rethrows every error,
        // so Volley does not retry.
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
                    val appApplication = application as AppApplication
                    appApplication.showCommonDailog(
                            this@NfoNseTransactionActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        AppApplication.requestQueue(this@NfoNseTransactionActivity).add(jsonObjectRequest)
    }

    // Capitalises the first letter of every word and lower-cases the rest.
    fun setUsername(name: String): String {
            // The pattern matches letter runs without regard to case. Group 1 is the first letter
            // and group 2 the rest, so MONTHLY becomes Monthly. Characters outside the runs, such
            // as spaces, are copied unchanged by appendReplacement and appendTail.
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
