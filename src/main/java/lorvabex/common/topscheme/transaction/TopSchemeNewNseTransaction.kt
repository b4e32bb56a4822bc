/*
 * Runs a purchase screen for one scheme passed in the launching intent. It reads the investor
 * profile and scheme JSON from the extras, then fetches investment types, folios, banks and
 * mandates through Volley and fills the form from the replies. Picking a purchase type or scheme
 * type fetches scheme details again, which rebuild the frequency list and the SIP start and end
 * pickers held in the day, month and year fields. Four check boxes act as one choice of payment
 * mode; that mode, the option radios, the text fields and mBankAdapter's selection feed
 * setButtonsToggle, which gates the Buy tap. checkValidation opens the payment panel or places a
 * SIP order directly, and callPurchaseNseApi builds the order JSON from the shared fields, posts
 * it and routes to the payment or order status screen.
 */
package lorvabex.common.topscheme.transaction

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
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
import kotlinx.android.synthetic.main.activity_nfo_nse_transaction.*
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
import android.content.Context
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
import java.text.ParseException
import com.wang.avi.AVLoadingIndicatorView
import java.util.ArrayList
import java.text.DecimalFormat
import android.widget.ProgressBar
import android.content.Intent
import com.android.volley.toolbox.JsonObjectRequest
import lorvabex.activity.PaymentActivity
import lorvabex.common.orderstatus.OrderStatusActivity
import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

// Loads the bank and mandate lists from the server, checks date strings, and collects the selected mandate data.

class TopSchemeNewNseTransaction : AppCompatActivity() {

    /**
     * Set from the "profileSelected" extra and false when that key is absent.
     * checkValidationForIIn refuses to load folios, banks and mandates while it is false, and
     * checkValidation stops at its first step with the select-applicant toast.
     */
    private var isProfileSelected = false
    /**
     * Supplies the login type, uid, levelNo, broker domain and hosting path used by every request
     * URL here; initializer sets it before any request is built.
     */
    var mSession: AppSession? = null
    /**
     * Used only by insertApiData; initializer sets it first in onCreate, before any reply can be
     * logged.
     */
    private var db: ApiDataBase? = null
    /**
     * Starts as an empty list from initializer and is replaced by a status-0 mandate reply. Once
     * that reply has been handled the list always holds at least one item, a blank JSONObject
     * placeholder when no mandate came back.
     */
    private var mMandateList: ArrayList<JSONObject>? = null
    /**
     * Null until the bank reply arrives. The payment-mode handlers push it into mBankAdapter only
     * when it is non-empty, so before the reply the adapter keeps whatever rows it already had.
     */
    private var mBankList: ArrayList<JSONObject>? = null
    /**
     * Its selection map is what checkValidation tests for a chosen mandate and what setMandateData
     * reads to copy the mandate fields into the order.
     */
    private var mMandateAdapter: RecycleMandateAdapter? = null
    /**
     * Shared by all four payment modes: it shows bank rows for net banking, RTGS and cheque and
     * mandate rows in Mandate mode, so its data list and selection map refer to whichever set was
     * pushed last.
     */
    private var mBankAdapter: RecycleBankAdapter? = null
    /**
     * Assigned in getDataFromBundle when the extras are present; its schemeGroupId feeds the
     * investment-type and scheme-detail URLs and its schemeId the folio URL.
     */
    private lateinit var mJsonObjectNfoScheme: JSONObject
    /**
     * Investor profile from the "dataNse" extra; every request sends its "customerid" as the iin
     * when that key exists, else its "iinNo".
     */
    private lateinit var mJSONObjectNseProfile: JSONObject

    /**
     * The daysOfTheMonth array from the latest scheme-details reply; setDate turns it into the
     * list of SIP start days. It is reset to an empty array at the start of each such reply.
     */
    private var mSIPDateArray: JSONArray? = null
    /**
     * Set back to 0 by every success listener in this class.
     */
    private var mRequestCount = 0

    /**
     * Two-digit month numbers kept in the same order as the three start-month names that setMonth
     * puts in spMonth.
     */
    private var mMonthListNumber: java.util.ArrayList<String>? = null
    /**
     * Distinct years covered by the three start months, in order; when only one year is present
     * setYear locks spYear.
     */
    private var mYearList: java.util.ArrayList<String>? = null

    /**
     * "01" to "12", in the same order as the twelve end-month names shown in spMonth2.
     */
    private var mMonthListNumber2: java.util.ArrayList<String>? = null
    /**
     * End years from the year of today plus one year, one month and eight days through 2099;
     * setYear2 uses the first as the default.
     */
    private var mYearList2: java.util.ArrayList<String>? = null

    /**
     * Which radio in radioGroup1 was picked, read in the light of the mode: pay_now or email under
     * net banking, pay_later or already_paid under RTGS.
     */
    private var mPaymentOption = ""

    /**
     * One of netBanking, Mandate, RTGS or cheque while a payment check box is ticked, and empty
     * when the box is unticked; setButtonsToggle and callPurchaseNseApi compare it ignoring case.
     */
    private var mPaymentMode = ""
    /**
     * SIP start as year, short month name and two-digit day joined by hyphens, since spMonth holds
     * names from formatMonth; it is rebuilt whenever spDate, spMonth or spYear changes.
     */
    private var mSeletedDate = ""
    /**
     * SIP end in the same shape as mSeletedDate, built from mEndYear, mEndMoth and mEndDate by
     * setMonth2 and setYear2 and rebuilt again when the order is sent.
     */
    private var mSeletedEndDate = ""
    /**
     * Today plus eight days as yyyy-MM-dd. setDate and checkValidation write it, and setYear reads
     * its year, so setDate must run before setMonth.
     */
    private var mDateAfter8days = ""
    /**
     * NRP for a lumpsum or SIP, chosen by the first radio group and sent as subType in the
     * investment-type, scheme-detail and order requests.
     */
    private var mPurchaseType = "NRP"
    /**
     * G, DP or DR from radioGroup2, sent as investmentType; it stays empty until a scheme type is
     * picked.
     */
    private var mSchemeType = ""
    /**
     * Scheme id and name come from the first entry of the scheme-details reply and go into the
     * order item as schid and schemeName.
     */
    private var mSchemeId = ""
    private var mSchemeName = ""

    var posFund = -1
    var mPosScheme = -1
    /**
     * Index into the folio drop-down as setFolioList builds it, so 0 is New Folio and -1 means
     * nothing picked yet; any higher value maps to mJsonFolioList at one less.
     */
    var mPosFolio = -1
    var mPosArn = -1
    var mPosFreq = -1
    /**
     * Index of the chosen entry in the list shown by setFrequently, found by matching the picked
     * text.
     */
    var mPosFreQuency = -1
    var mPosStartDate = -1
    var mPosEndDate = -1
    var mPosStartMonth = -1
    var mPosEndMonth = -1
    var mPosStartYear = -1
    var mPosEndYear = -1

    /**
     * Two-digit day of the month for the SIP start and end; the end day is always copied from the
     * start day, because spDate2 is disabled and only follows spDate.
     */
    private var mStartDate = ""
    private var mEndDate = ""

    /**
     * Start year and start month name, as shown in spYear and spMonth.
     */
    private var mStartYear = ""
    private var mStartMonth = ""

    /**
     * End month name and end year, as shown in spMonth2 and spYear2.
     */
    private var mEndMoth = ""
    private var mEndYear = ""
    /**
     * Frequency text exactly as shown in spFrequency, title-cased; it is lowercased when the order
     * is built and only changes when the user taps an entry.
     */
    private var mFrequency = ""

    /**
     * Read from the profile's investorName and nseid; an empty nseid, or the text "null", keeps
     * checkValidationForIIn from loading folios, banks and mandates.
     */
    private var mInvestorName = ""
    private var mNseId = ""

    /**
     * slideUpAnimation brings the payment panel rl_filter in; slideDownAnimation's listener hides
     * the rl_filters overlay when it ends, and every close path reuses this single instance.
     */
    private var slideUpAnimation: Animation? = null
    private var slideDownAnimation: Animation? = null
    /**
     * Assigned in setDate, which is the only place that reads it.
     */
    private lateinit var mCalendar: Calendar

    /**
     * Gate for the Buy tap; only setButtonsToggle writes it.
     */
    private var mIsBuyButtonEnable = false
    /**
     * Whether etChequeDate last held a valid date that is not in the future, as set by its
     * watcher; the cheque branch of setButtonsToggle reads this flag instead of parsing the field
     * again.
     */
    private var mIsRightDateFormatForMask2 = false


    /**
     * Folio objects from the last folio reply in server order, so entry i matches drop-down entry
     * i + 1 once setFolioList has put New Folio in front.
     */
    private var mJsonFolioList: List<JSONObject>? = null



    /**
     * Stores one request and its raw reply in the local API log, together with a time string and
     * the endpoint constant. Every list and detail reply is logged here, and the order reply only
     * when its status is 0; the insert runs on the disk executor so the main thread does not wait
     * for it.
     */
    private fun insertApiData(
        url: String,
        req: String,
        res: String,
        dateTime: String,
        endPoint: String
    ) {
        // The screen label is the same for every entry written from this activity.
        val apiDataModel = ApiDataModel(url, req, res, "New Purchase Screen", dateTime, endPoint)

        // db!! is evaluated when the task runs on the executor, not when the Runnable is created.
        val runnable = Runnable { db!!.apiDao().insertApiData(apiDataModel) }

        AppExecutors.getInstance().diskIO().execute(runnable)
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfo_nse_transaction)

        // Order matters. initializer creates the session and animations the later steps use;
        // initialUiSetUp hides the optional sections before getDataFromBundle starts the requests
        // whose replies reveal them; setListeners comes last, so the initial text and visibility
        // changes are made before any listener is attached.
        initializer()
        initialUiSetUp()
        getDataFromBundle()
        // The requests started above need the adapters when their replies arrive; the bank reply
        // checks mBankAdapter for null and the mandate reply calls mMandateAdapter through ?., so
        // neither throws if a reply comes before this runs.
        setAdapters()

        setButtonsToggle()
        makeDropDownOnlyView()
        setListeners()


    }


    /**
     * Creates the state every later step reads: the session, the log database, an empty mandate
     * list and the two panel animations.
     */
    private fun initializer() {
        mSession = AppSession.getInstance(this)
        db = ApiDataBase.getInstance(applicationContext)
        mMandateList = ArrayList()
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
    }

    /**
     * Reads the extras in a fixed order: profileSelected, then the profile JSON, then the scheme
     * JSON. The scheme step calls setTopScheme, which starts requests reading isProfileSelected,
     * mNseId and mJSONObjectNseProfile, so the profile must be parsed first.
     */
    private fun getDataFromBundle() {

        val bundle = intent
        val data: Bundle? = bundle.extras
        if (data != null) {
            isProfileSelected = if (data.containsKey("profileSelected")) {
                data.getBoolean("profileSelected")
            } else {
                false
            }


            // A missing profile extra leaves an empty JSONObject, so mNseId stays empty and
            // checkValidationForIIn loads nothing.
            if (data.getString("dataNse") != null) {
                try {

                    mJSONObjectNseProfile =
                        data.getString("dataNse")?.let { JSONObject(it) } ?: JSONObject()

                    mNseId = mJSONObjectNseProfile.optString("nseid")

                    mInvestorName = mJSONObjectNseProfile.optString("investorName")

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {

                mJSONObjectNseProfile = JSONObject()
            }

            if (data.getString("dataNfoScheme") != null) {
                try {

                    mJsonObjectNfoScheme =
                        data.getString("dataNfoScheme")?.let { JSONObject(it) } ?: JSONObject()
                    // Runs only when the scheme extra parses; a JSONException skips it, and then
                    // no request is started at all.
                    setTopScheme(mJsonObjectNfoScheme)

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
     * Full window width in pixels, passed to both adapters.
     */
    private fun getDisplayWidth(): Int {
        val display = windowManager!!.defaultDisplay
        return display.width
    }

    /**
     * Both lists scroll horizontally and start empty; their rows arrive later through updateList,
     * from the bank and mandate replies and from the payment-mode handlers.
     */
    private fun setAdapters() {

        val bankListManger = LinearLayoutManager(this)
        bankListManger.orientation = LinearLayoutManager.HORIZONTAL
        recycleView.layoutManager = bankListManger
        recycleView.setHasFixedSize(true)

        val mandateListManger = LinearLayoutManager(this)
        mandateListManger.orientation = LinearLayoutManager.HORIZONTAL
        rvMandateList.layoutManager = mandateListManger
        rvMandateList.setHasFixedSize(true)
        mBankAdapter = RecycleBankAdapter(
            this,
            java.util.ArrayList(),
            getDisplayWidth(),
            object : RecycleBankAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {

                    try {

                        // A tap on a row changes mBankAdapter's selection, so the Buy state is
                        // worked out again.
                        setButtonsToggle()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })

        mMandateAdapter = RecycleMandateAdapter(this,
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
            })

        rvMandateList.adapter = mMandateAdapter
        recycleView.adapter = mBankAdapter


    }

    private val onCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, i ->
            val purchaseType =
                rg_choose_invest_opt.indexOfChild(findViewById<View>(i))
            // The index is the checked child's position inside rg_choose_invest_opt, so 0 and 1
            // depend on the lumpsum and SIP buttons being its first two children.
            when (purchaseType) {
                0 -> {
                    // Lumpsum is chosen: its label turns white and the SIP label grey.
                    mPurchaseType = "NRP"
                    findViewById<RadioButton>(R.id.rb_lumpsum).setTextColor(
                        ContextCompat.getColor(
                            this@TopSchemeNewNseTransaction,
                            R.color.colorWhite
                        )
                    )
                    findViewById<RadioButton>(R.id.rb_sip).setTextColor(
                        ContextCompat.getColor(
                            this@TopSchemeNewNseTransaction,
                            R.color.colorGrey_500
                        )
                    )
                }
                1 -> {
                    // SIP is chosen: its label turns white and the lumpsum label grey.
                    mPurchaseType = "SIP"
                    findViewById<RadioButton>(R.id.rb_lumpsum).setTextColor(
                        ContextCompat.getColor(
                            this@TopSchemeNewNseTransaction,
                            R.color.colorGrey_500
                        )
                    )
                    findViewById<RadioButton>(R.id.rb_sip).setTextColor(
                        ContextCompat.getColor(
                            this@TopSchemeNewNseTransaction,
                            R.color.colorWhite
                        )
                    )
                }
            }
            // A different purchase type changes which frequency and date fields apply, so scheme
            // details are fetched again with the new subType.
            updateAmountAndFreq()
        }

    private val onSchemeSelectionListener: AdapterView.OnItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View,
                position: Int,
                l: Long
            ) {
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back_transactions).setOnClickListener { onBackPressed() }
        findViewById<RadioGroup>(R.id.rg_choose_invest_opt).setOnCheckedChangeListener(onCheckedChangeListener)
        findViewById<CheckBox>(R.id.checkbox1).setOnClickListener {onCheck1Click()  }
        findViewById<CheckBox>(R.id.checkbox2).setOnClickListener { onCheck2Click() }
        findViewById<CheckBox>(R.id.checkbox3).setOnClickListener { onCheck3Click() }
        findViewById<CheckBox>(R.id.checkbox4).setOnClickListener { onCheck4Click() }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation) }
        // Leads into checkValidation, which either opens the payment panel or, for a SIP without
        // pay-now, places the order itself.
        findViewById<TextView>(R.id.tvPaymentMode).setOnClickListener { checkValidation() }

        findViewById<TextView>(R.id.tvBuy).setOnClickListener {
            // Taps while disabled are ignored; setButtonsToggle sets the flag.
            if(mIsBuyButtonEnable)callPurchaseNseApi()
        }

        findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                // Each radio's meaning depends on the current mode: under netBanking radio1 is
                // pay_now and radio2 email, under RTGS radio1 is pay_later and radio2
                // already_paid. clearCheck in the mode handlers reports -1, which matches neither
                // branch, so mPaymentOption keeps its earlier value until a radio is picked.
                when (p1) {
                    R.id.radio1 -> {

                        if(mPaymentMode.equals("netBanking", true)){
                        mPaymentOption = "pay_now"
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                        }else if(mPaymentMode.equals("RTGS", true)){
                            mPaymentOption = "pay_later"
                            // Pay-later needs no transfer details, so the date row is hidden.
                            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
                        }
                        setButtonsToggle()
                    }
                    R.id.radio2 -> {
                        if(mPaymentMode.equals("netBanking", true)){
                            mPaymentOption = "email"
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                        }else if(mPaymentMode.equals("RTGS", true)){
                        mPaymentOption = "already_paid"
                            // Already-paid shows linerDate; the already_paid branch of
                            // setButtonsToggle then requires etTransferNo and a valid dateofBirth.
                            findViewById<LinearLayout>(R.id.linerDate).visibility = View.VISIBLE
                        }
                        setButtonsToggle()
                    }
                }
            }
        })


        findViewById<RadioGroup>(R.id.radioGroup2).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                // G, DP and DR are the codes sent as investmentType; each pick fetches scheme
                // details for that type again.
                when (p1) {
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

        findViewById<CheckBox>(R.id.until_cancel).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
               // An until-cancelled SIP has no end-date row; callPurchaseNseApi then sends year
               // 2099 with the start month and day.
               if(p1) findViewById<LinearLayout>(R.id.linerSipEndDate).visibility  = View.GONE
               else findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = View.VISIBLE
            }
        })

        // dateofBirth holds the RTGS transfer date; callPurchaseNseApi reads it as dd-MM-yyyy for
        // transferDate.
        findViewById<MaskedEditText>(R.id.dateofBirth).addTextChangedListener(object : TextWatcher{

            var beforeTextChangedLength:Int = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                beforeTextChangedLength = s.length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val afterTextChangedLength = s.length
                // Skip validation while characters are being deleted
                if(beforeTextChangedLength > afterTextChangedLength){
                    return
                }

                val currentString = s.toString()

                // A complete dd-MM-yyyy entry has ten characters, so shorter text is flagged as
                // soon as it is typed.
                if (currentString.length == 10) {

                    // Every branch ends in setButtonsToggle, which checks this field again itself,
                    // so no validity flag is kept for it.
                    if (validateDateFormat(currentString)) {
                        setButtonsToggle()
                    }else {
                        findViewById<MaskedEditText>(R.id.dateofBirth).setError("")
                        findViewById<MaskedEditText>(R.id.dateofBirth).requestFocus()
                        setButtonsToggle()
                    }
                }else {
                    findViewById<MaskedEditText>(R.id.dateofBirth).setError("")
                    findViewById<MaskedEditText>(R.id.dateofBirth).requestFocus()
                    setButtonsToggle()
                }

            }
        })

        // etChequeDate feeds chequeDate; unlike dateofBirth, its validity is kept in
        // mIsRightDateFormatForMask2, because the cheque branch of setButtonsToggle does not parse
        // it.
        findViewById<MaskedEditText>(R.id.etChequeDate).addTextChangedListener(object : TextWatcher{

            var beforeTextChangedLength:Int = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
               beforeTextChangedLength = s.length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
               val afterTextChangedLength = s.length
               // Skip validation while characters are being deleted
               if(beforeTextChangedLength > afterTextChangedLength){
                   return
               }

                val currentString = s.toString()

                if (currentString.length == 10) {
                    if (validateDateFormat(currentString)) {
                        mIsRightDateFormatForMask2 = true
                        setButtonsToggle()
                    }else {
                        mIsRightDateFormatForMask2 = false
                        setButtonsToggle()
                        findViewById<MaskedEditText>(R.id.etChequeDate).setError("")
                        findViewById<MaskedEditText>(R.id.etChequeDate).requestFocus()
                    }
                }else {
                    mIsRightDateFormatForMask2 = false
                    findViewById<MaskedEditText>(R.id.etChequeDate).setError("")
                    findViewById<MaskedEditText>(R.id.etChequeDate).requestFocus()
                    setButtonsToggle()
                }
            }
        })

        // Fires after every slide-down, whether from ivClose or from an order reply, and only then
        // hides the rl_filters overlay, so the panel stays visible while it animates out.
        slideDownAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        // The transfer number and the cheque number are both required by setButtonsToggle, so
        // every edit to either works out the Buy state again.
        findViewById<EditText>(R.id.etTransferNo).addTextChangedListener(object : TextWatcher{

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                setButtonsToggle()
            }
        })

        findViewById<EditText>(R.id.etChequeNumber).addTextChangedListener(object : TextWatcher{

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                setButtonsToggle()
            }
        })

    }

    /**
     * Treats the four check boxes as one choice: ticking box 1 highlights its row, clears the
     * others and selects net banking, while unticking it clears the mode and hides every payment
     * section. Setting isChecked in code does not fire the click listeners, so these calls do not
     * re-enter the handlers.
     */
    private fun onCheck1Click() {
        val isCheck = findViewById<CheckBox>(R.id.checkbox1).isChecked

        if (isCheck) {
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
            // The shared radio pair is relabelled for this mode and cleared, so a choice made
            // under another mode is not shown as picked.
            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Now)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Send_Payment)
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()

            // mBankAdapter must already be set, or this throws; a missing or empty list leaves
            // the adapter unchanged.
            if (!mBankList.isNullOrEmpty()) {
                mBankAdapter!!.updateList(mBankList, mPaymentMode)
            }

            // Net banking shows the option radios and the bank list; the date and cheque rows
            // belong to RTGS and cheque only.
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE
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
     * Mandate mode reuses mBankAdapter to list mandates, so its selection then refers to mandate
     * rows. No option radios are shown, and Buy needs only a selected row.
     */
    private fun onCheck2Click() {
        if (findViewById<CheckBox>(R.id.checkbox2).isChecked) {

            //payment option
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = true
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            mPaymentMode = "Mandate"
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Mandate)

            // Before the mandate reply the list is empty and the adapter keeps its previous rows;
            // after the reply the list holds at least the placeholder.
            if (mMandateList!!.size > 0) {
                mBankAdapter!!.updateList(mMandateList, mPaymentMode)
            }
            //bank list
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            //cheque
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        } else {
            mPaymentMode = ""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            //bank list
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            //cheque
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        setButtonsToggle()
    }


    /**
     * RTGS lists banks and shows the option radios relabelled as pay later and already paid; the
     * date row appears only after already_paid is picked.
     */
    private fun onCheck3Click() {
        if (findViewById<CheckBox>(R.id.checkbox3).isChecked) {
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
            // mBankAdapter must be set before this runs, and a missing or empty list keeps the
            // adapter's previous rows and mode.
            if (!mBankList.isNullOrEmpty()) {
                mBankAdapter!!.updateList(mBankList, mPaymentMode)
            }
            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Later)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Already_Paid)
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            //cheque
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        } else {
            mPaymentMode = ""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            //bank list
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            //cheque
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        setButtonsToggle()
    }


    /**
     * Cheque mode shows the bank list plus the cheque number and date rows, with no option radios;
     * Buy then needs both cheque fields, a valid cheque date and a selected bank.
     */
    private fun onCheck4Click() {
        if (findViewById<CheckBox>(R.id.checkbox4).isChecked) {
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

            //cheque

            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.VISIBLE

            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
        } else {
            mPaymentMode = ""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            //bank list
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            //cheque
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        setButtonsToggle()
    }


    /**
     * Hides every section that depends on a server reply or a user choice; getInvestmentType,
     * getSchemeDetails and the payment-mode handlers reveal them later, and setTopScheme shows
     * til_folio again.
     */
    private fun initialUiSetUp() {

        findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.til_folio).visibility = View.GONE


        //payment option ui
        findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
    }

    // Keeps each field's key listener in its tag and removes it, so the fields act as drop-downs only.
    private fun makeDropDownOnlyView() {
        this.findViewById<AutoCompleteTextView>(R.id.spFolio).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<TextInputEditText>(R.id.spScheme).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spFrequency).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spDate).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spMonth).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spYear).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spDate2).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spMonth2).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spYear2).also {
            it.tag = it.keyListener
            it.keyListener = null
        }

    }

    /**
     * Clears any error left on the transfer-date field and reports this screen to Firebase
     * Analytics each time it comes to the front.
     */
    override fun onResume() {
        super.onResume()
        this.findViewById<MaskedEditText>(R.id.dateofBirth).error = null
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this@TopSchemeNewNseTransaction)
        mFirebaseAnalytics.setCurrentScreen(this, TopSchemeNewNseTransaction::class.java.simpleName, null)


    }

    /**
     * The frequency row is hidden only for a growth lumpsum, since a SIP needs an instalment
     * frequency and dividend types a dividend frequency. An empty scheme type counts as not
     * growth. For example, G with NRP hides it, while G with SIP or DR with NRP shows it; scheme
     * details are then fetched again.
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
     * Runs its checks in order and stops at the first failure with a toast: profile, scheme type,
     * availability message, amount. A lumpsum then opens the payment panel. A SIP must start at
     * least eight days ahead, must end at least 363 days after its start unless until-cancelled,
     * and needs a mandate chosen in mMandateAdapter. The return value is Unit, or Log.e's result
     * when an exception is caught, and the click listener ignores it.
     */
    private fun checkValidation(): Any? {
        if (isProfileSelected) {
            if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {
                Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.new_purchase_text_select_scheme), Toast.LENGTH_SHORT).show()
                return Unit
            }
            if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {

                Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show()
                return Unit
            }
            if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId != -1) {
                // getInvestmentType and getSchemeDetails show tvErrorMessage when no scheme type
                // or scheme is available, so its visibility blocks the purchase.
                if (findViewById<TextView>(R.id.tvErrorMessage).visibility == View.VISIBLE) {
                    Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show()
                    return Unit
                }
            }
            if (findViewById<TextInputEditText>(R.id.amount).text.toString() == "") {
                Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show()
                return Unit
            }
            // A lumpsum skips the SIP date checks; the payment panel takes over, and its Buy
            // button places the order.
            if (mPurchaseType.equals("NRP", true)) {
                Utils.hideKeyBoardFromAnyWhere(this@TopSchemeNewNseTransaction)
                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
                return Unit
            }
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                var cur_Date: Date = Date()
                var mSeletedDateAfter8 = Date()


                val c: Calendar = Calendar.getInstance()
                c.add(Calendar.DAY_OF_MONTH, 8)

                // Today plus eight days is formatted and parsed back, which drops the time of day,
                // so the comparison below counts whole days.
                mDateAfter8days = sdf.format(c.time)
                mSeletedDateAfter8 = sdf.parse(mDateAfter8days)

                var mSeletedEndDate = mSeletedEndDate
                var mSeletedDate = mSeletedDate

                // The result is parsed with yyyy-MM-dd below, so covertDateString must produce
                // that pattern; a parse failure ends in the catch.
                val start = UtilityKotlin.covertDateString(mSeletedDate!!)
                // An until-cancelled SIP or a blank end date leaves the end empty; the end is then
                // not parsed and diff stays 0.
                mSeletedEndDate = if (findViewById<CheckBox>(R.id.until_cancel).isChecked || TextUtils.isEmpty(mSeletedEndDate)) {
                    ""
                } else UtilityKotlin.covertDateString(mSeletedEndDate!!)

                mSeletedDate = start
                val seletedDate = sdf.parse(mSeletedDate)
                val parse2 = sdf.parse(mSeletedDate)
                var diff = 0L
                if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && this.mSeletedEndDate != "") {
                    val seleteddEndDate = sdf.parse(mSeletedEndDate)
                    val difference: Long = seleteddEndDate.getTime() - parse2.getTime()
                    // Milliseconds divided by 86,400,000 give whole days, rounded down. An end one
                    // calendar year after the start gives 365 or 366 and passes; an end eleven
                    // months later gives about 334 and fails the 363 test.
                    val days = difference / (1000 * 60 * 60 * 24)


                    diff = days

                }

                // The start passes when it is on or after today plus eight days; the same day is
                // accepted, because the test is strictly less-than.
                if (seletedDate.getTime() < mSeletedDateAfter8.getTime()) {

                    Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show()
                    return Unit
                } else if ((!findViewById<CheckBox>(R.id.until_cancel).isChecked && (diff < 363))) {
                    Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show()
                } else {

                    // A mandate must be selected in the mandate list, not in the payment-mode
                    // list.
                    if (mMandateAdapter?.mHashSelection?.containsValue(true)!!) {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getCurrentFocus()?.getWindowToken(), 0)
                        }

                        // With checkPayNow ticked the first instalment is paid through the payment
                        // panel; otherwise mPaymentMode is set to Mandate and the order goes out
                        // at once.
                        if (findViewById<CheckBox>(R.id.checkPayNow).isChecked) {
                            findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
                            findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
                        } else {
                            mPaymentMode = "Mandate"
                            callPurchaseNseApi()
                        }
                    } else {
                        Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show()
                    }
                }


            } catch (e: Exception) {
                e.printStackTrace()
                return Log.e("ERROR SIP:", e.getLocalizedMessage())
            }
        } else {
            Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show()
        }
        return Unit
    }

    /**
     * Works out mIsBuyButtonEnable and the Buy background from the mode, its own check box, the
     * option radios, the text fields and mBankAdapter's selection. Net banking needs a radio and a
     * selected row, and Mandate a selected row. RTGS needs a radio plus, for already_paid, a
     * transfer number and a valid past date, or otherwise a selected row. Cheque needs a number,
     * date text, mIsRightDateFormatForMask2 and a selected row. A blue background marks Buy
     * enabled, light grey disabled.
     */
    private fun setButtonsToggle() {
        // These only mean that either option radio is picked, whichever labels the current mode
        // gave them.
        val isUpiEnable: Boolean = findViewById<RadioButton>(R.id.radio1).isChecked
        val isUpiImportantNoteEnable: Boolean = findViewById<RadioButton>(R.id.radio2).isChecked

        if (mPaymentMode.equals("netBanking", true)) {
            // Each branch also tests the mode's own box, so Buy is disabled whenever that box is
            // clear.
            if (findViewById<CheckBox>(R.id.checkbox1).isChecked) {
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
                    if (mPaymentOption.equals("already_paid", true)) {
                        // The transfer date is checked again here on every call rather than taken
                        // from a cached flag.
                        if (findViewById<EditText>(R.id.etTransferNo).text.toString().isNotEmpty() && findViewById<MaskedEditText>(R.id.dateofBirth).text.toString().isNotEmpty() && validateDateFormat(findViewById<MaskedEditText>(R.id.dateofBirth).text.toString())) {
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                            true
                        } else {
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                            false

                        }
                    } else {

                        // Pay-later still needs a bank row, because paymentDetails takes its bank
                        // fields from the selected row.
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
     * Requests the investor's existing folios for this scheme. The reply fills mJsonFolioList and,
     * through setFolioList, the folio drop-down.
     */
    private fun getFolioList() {
        var uid = ""
        var levelNo = ""
        var url = ""

        try {
            val objOfSelectedUser = JSONObject()
            // A broker login sends the selected client's uid and levelNo, any other login the
            // session's own; every request in this class uses the same rule.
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

            // The iin is customerid when that key is present, else iinNo; an empty value is still
            // sent.
            val sIIN = if (mJSONObjectNseProfile.has("customerid")) {
                mJSONObjectNseProfile.optString("customerid")
            } else {
                mJSONObjectNseProfile.optString("iinNo")
            }

            val investor_uid = uid

            url =
                "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_FOLIO_LIST_NSE +
                        "iinNo=" + sIIN + "&schid=" + sBuyNCI + "&" + "investorUid=" + investor_uid + "&selectedUser=" + objOfSelectedUser

            // Decoding the assembled URL turns any %XX sequence into its character and any '+'
            // into a space.
            url = URLDecoder.decode(url, "UTF-8")



        } catch (e1: UnsupportedEncodingException) {
            e1.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        val getRequest = FolioListStringRequest(this@TopSchemeNewNseTransaction, Request.Method.GET, url, object : Response.Listener<String> {
            override fun onResponse(responseString: String) {

                if (url != null) {
                    insertApiData(url, "GET REQUEST URL", responseString, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FOLIO_LIST_NSE)
                }
                mRequestCount = 0
                // The folio list is rebuilt from scratch for each reply, which keeps it in step
                // with the strings passed to setFolioList.
                mJsonFolioList = ArrayList<JSONObject>()
                val folioList = java.util.ArrayList<String>()
                try {
                    val jsonObject = JSONObject(responseString)
                    val status = jsonObject.optInt("status")
                    if (status == 0) {
                        val resultObj = jsonObject.optJSONObject("result")
                        val dataArray = resultObj.optJSONArray("data")
                        // folioNo strings and folio objects are appended in the same order, which
                        // the index mapping in callPurchaseNseApi relies on.
                        for (i in 0 until dataArray.length()) {
                            val folioObj = dataArray.getJSONObject(i)
                            folioList.add(folioObj.optString("folioNo"))
                            (mJsonFolioList as ArrayList<JSONObject?>).add(folioObj)
                        }
                    } else if (status == -1) {
                        Toast.makeText(this@TopSchemeNewNseTransaction, jsonObject.optString("message"), Toast.LENGTH_SHORT).show()
                    }

                } catch (e: Exception) {

                } finally {
                    // Runs even when parsing fails or the status is not 0, so the drop-down always
                    // gets at least New Folio.
                    setFolioList(folioList)

                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {

                // A reply body is read as JSON and its "error" field shown; a body that is not
                // JSON is only logged. Without a body, only a NoConnectionError shows the offline
                // toast, and other failures show nothing.
                if (error!!.networkResponse != null && error.networkResponse.data != null) {
                    val errorValue = String(error.networkResponse.data)
                    // Wrapping the body in a VolleyError hands it back as message for the JSON
                    // parse.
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

        )
        getRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Timeout in milliseconds for each attempt.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Volley calls retry() after some failures; a 401 first shows the session-expired
                // dialog, and both paths rethrow, so no attempt is repeated and onErrorResponse
                // receives the error.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@TopSchemeNewNseTransaction, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        })

        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(getRequest)
    }



    /**
     * Shows the scheme group name and prefills the amount with the lumpsum minimum, then starts
     * the investment-type request and, if a profile with an id is present, the folio, bank and
     * mandate requests. All of them are asynchronous, and their replies fill in the rest of the
     * form.
     */
    private fun setTopScheme(mNfoScheme: JSONObject) {
        findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.spScheme).setText(mNfoScheme.optString("schemeGroupName"))
        findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.amount).setText(mNfoScheme.optString("lumpsumMinAmount"))
        val tilFolio = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_folio)
        tilFolio.visibility = View.VISIBLE
        getInvestmentType()
        checkValidationForIIn()

    }

    private fun checkValidationForIIn() {
        if (isProfileSelected) {
            // optString gives the text "null" for a JSON null, so that value is treated like an
            // empty id.
            if (!TextUtils.isEmpty(mNseId) && !mNseId.equals("null", true)) {
                getFolioList()
                getBankList()
                getMandateList()
            }

        } else {
            // Without a selected profile nothing is loaded, and only this toast is shown.
            Toast.makeText(this, "Please select an applicant", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Inserts New Folio at index 0 of the caller's list, moving each server folio up by one; the
     * same list then backs the drop-down.
     */
    private fun setFolioList(folioList: ArrayList<String>) {
        folioList.add(0, "New Folio")
        try {
            val mSwitchFolioAdapter = ArrayAdapter<String>(this,  android.R.layout.simple_dropdown_item_1line,folioList)
            findViewById<AutoCompleteTextView>(R.id.spFolio).setAdapter(mSwitchFolioAdapter)
            findViewById<AutoCompleteTextView>(R.id.spFolio)
                .setOnItemClickListener { parent, _, position, _ ->

                    val selectedItem = parent.getItemAtPosition(position) as String

                    // The picked text is matched against the full list, so mPosFolio indexes
                    // folioList, and with duplicate folio numbers the first match wins. For
                    // example, server folios A and B give New Folio, A, B; picking B stores 2, and
                    // callPurchaseNseApi reads mJsonFolioList[1].
                    for (i in folioList.indices) {
                        if (folioList[i] == selectedItem) {
                            mPosFolio = i
                            return@setOnItemClickListener
                        }
                    }
                }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Fetches the investor's registered banks into a fresh mBankList and shows them in
     * mBankAdapter as net-banking rows, whichever mode is active.
     */
    private fun getBankList() {
        var url = ""
        var strBanks: String? = ""
        try {
            strBanks = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_NSE_BANKS
            val jsonObject = JSONObject()
            var uid: String? = ""
            var levelNo: String? = ""
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            jsonObject.put("uid", uid)
            jsonObject.put("levelNo", levelNo)
            // The fallback to iinNo applies only when "customerid" is missing entirely, which
            // gives the same choice as the has() test in the other requests.
            url = "$strBanks" +
                    "iinNo=" + mJSONObjectNseProfile.optString("customerid", mJSONObjectNseProfile.optString("iinNo")) +
                    "&" + "investorUid=" + uid +
                    "&" + "selectedUser=" + jsonObject.toString() + ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var stringRequest = BankListStringRequest(this@TopSchemeNewNseTransaction, Request.Method.GET, url,
                Response.Listener { response ->
                    if (url != null) {
                        insertApiData(url, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_NSE_BANKS)
                    }
                    mRequestCount = 0
                    try {
                        // A reply without result or data throws here, and the catch then makes
                        // sure mBankList is at least an empty list.
                        val resultObject = JSONObject(response).optJSONObject("result").optJSONArray("data")
                        mBankList = ArrayList()
                        val length = resultObject.length()
                        for (i in 0 until length) {
                            mBankList!!.add(resultObject.optJSONObject(i))
                        }
                        if (mBankAdapter != null) {
                            // Pushed as netBanking rows whatever box is ticked; the mode handlers
                            // push the list again with their own mode when a box is ticked.
                            mBankAdapter!!.updateList(mBankList, "netBanking")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (mBankList == null) mBankList = ArrayList()
                    }
                },
                Response.ErrorListener { error ->
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // Same handling as the folio request: a JSON error text from a body, the
                        // offline toast for NoConnectionError, and nothing otherwise.
                        val err = error.networkResponse.data.let { String(it) }
                        val err3 = VolleyError(err)
                        try {
                            val errObject = JSONObject(err3.message)
                            Toast.makeText(this, errObject.optString("error"), Toast.LENGTH_LONG).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()

                        }
                    } else if (error is NoConnectionError) {
                        Toast.makeText(this, resources.getString(R.string.no_internet),
                                Toast.LENGTH_LONG).show()
                    }
                }
        )

        // Same retry policy as the folio request.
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
                    (application as AppApplication).showCommonDailog(
                            this@TopSchemeNewNseTransaction,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired")
                    throw error
                }
                throw error
            }
        }

        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)
    }

    /**
     * Asks for the mandates usable on today's date, sent as yyyy-MM-dd paymentDate. The reply
     * replaces mMandateList and is shown in mMandateAdapter.
     */
    private fun getMandateList() {
        var url = ""
        try {

            val jsonObject = JSONObject()
            var uid: String? = ""
            var levelNo: String? = ""
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            jsonObject.put("uid", uid)
            jsonObject.put("levelNo", levelNo)

            val userID: String = if (mJSONObjectNseProfile.has("customerid"))
                mJSONObjectNseProfile.optString("customerid")
            else
                mJSONObjectNseProfile.optString("iinNo")

            val formatPayment = SimpleDateFormat("yyyy-MM-dd")
            val todayDate = Date()
            val strPaymentDate = formatPayment.format(todayDate)


            url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_MANDATE_BANKS +
                    "iinNo=" + userID +
                    "&paymentDate=" + strPaymentDate +
                    "&" + "investorUid=" + uid +
                    "&" + "selectedUser=" + jsonObject.toString() + ""
        } catch (e: Exception) {
        }
        var stringRequest = MandateListStringRequest(this@TopSchemeNewNseTransaction, Request.Method.GET, url,
                Response.Listener { response ->
                    if (url != null) {
                        insertApiData(url, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_MANDATE_BANKS)
                    }

                    mRequestCount = 0
                    try {
                        val jsonObject = JSONObject(response)
                        val status = jsonObject.optInt("status")
                        // Only status 0 replaces the list; any other status keeps the earlier
                        // list, which on the first load is the empty one from initializer.
                        if (status == 0) {

                            val resultObject = jsonObject.optJSONObject("result").optJSONArray("data")

                            mMandateList = ArrayList()

                            val length = resultObject.length()
                            for (i in 0 until length) {
                                mMandateList?.add(resultObject.optJSONObject(i))
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // An empty list gets a placeholder item and is shown as "NoMandate"
                        if (mMandateList != null && mMandateList!!.size == 0) {
                            // Because the list starts empty, a non-zero status or a parse failure
                            // before any row was added also ends on this placeholder path.
                            mMandateList?.add(JSONObject())
                            mMandateAdapter?.updateList(mMandateList, "NoMandate")
                        } else {
                            mMandateAdapter?.updateList(mMandateList, "Mandate")
                        }

                    }
                },
                Response.ErrorListener { error ->
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val err = error.networkResponse.data.let { String(it) }
                        val err3 = VolleyError(err)
                        try {
                            val errObject = JSONObject(err3.message)
                            Toast.makeText(this, errObject.optString("error"), Toast.LENGTH_LONG).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        Toast.makeText(this, resources.getString(R.string.no_internet),
                                Toast.LENGTH_LONG).show()
                    }
                }
        )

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
                    (application as AppApplication).showCommonDailog(
                            this@TopSchemeNewNseTransaction,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired")
                    throw error
                }
                throw error
            }
        }

        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)
    }


    /**
     * Parses strictly as dd-MM-yyyy, so day 32 or month 13 fail instead of rolling over, and
     * returns true only when that midnight is not after now. Today therefore passes, tomorrow
     * fails, and text that does not parse returns false. parse ignores trailing text, so the
     * callers test for ten characters themselves.
     */
    fun validateDateFormat(dateToValdate: String?): Boolean {
        val dateFormat = "dd-MM-yyyy"
        val sdf = SimpleDateFormat(dateFormat)
        sdf.isLenient = false

        try {

            val obdate = sdf.parse(dateToValdate)

            if ((Date().time >= obdate.time)) {
                return true
            } else
                return false

        } catch (e: ParseException) {
            return false
        }

    }


    /**
     * Turns a month number into its short name in the default locale; for example "03" becomes
     * "Mar" with an English locale, and text that does not parse gives an empty string. setMonth
     * and setMonth2 use it, so spMonth and spMonth2 show and store names, not numbers.
     */
    fun formatMonth(month: String?): String {
        val parser = SimpleDateFormat("MM")
        val formatter = SimpleDateFormat("MMM")
        var value = ""
        try {
            value = formatter.format(parser.parse(month))
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return value
    }

    /**
     * Copies the selected mandate from mMandateAdapter into the given payment details, with
     * payFirstInstallment taken from checkPayNow. Keys 0 to size − 1 are read as rows; each
     * selected row writes the same keys, so with several selections the last one wins, and with
     * none the object is unchanged.
     */
    private fun setMandateData(existingMandateObject: JSONObject) {
        try {
            for (i in 0 until mMandateAdapter!!.mHashSelection.size) {

                if (mMandateAdapter!!.mHashSelection[i] as Boolean) {
                    val item = mMandateAdapter!!.mDataList[i]
                    // item is your selected item
                    existingMandateObject.put("mandateId", item.optString("mandateId"))
                    existingMandateObject.put("iinMandateId", item.optString("iinMandateId"))
                    existingMandateObject.put("mandateCode", item.optString("mandateCode"))
                    existingMandateObject.put("mandateAmount", item.optString("amount"))
                    existingMandateObject.put("investorName", item.optString("investorName"))
                    existingMandateObject.put("payFirstInstallment",
                            findViewById<CheckBox>(R.id.checkPayNow).isChecked)


                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the schemes of the group for the chosen investment and purchase type, showing a
     * loader until the reply. The first entry sets mSchemeId, mSchemeName and the SIP days;
     * frequencies come from that entry's list for growth or from each entry's dividendFrequency
     * otherwise. The date pickers and frequency list are then rebuilt, and the SIP section is
     * shown for SIP purchases.
     */
    private fun getSchemeDetails() {

        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToShow()
        var url = ""
        try {


            val selectedUser = JSONObject()

            val levelNo: String?
            val uid: String
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }


            selectedUser
                .put("uid", uid)
                .put("levelNo", levelNo)

            val componentForLoader = JSONObject()

            componentForLoader.put("componentName", "investOnline")


            val schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")

            // investmentType and subType carry mSchemeType and mPurchaseType as they stand when
            // the call is made.
            url = "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}${Config.GET_TARGET_SCHEME}schemeGroupId=$schemeGroupId" +
                    "&investmentType=$mSchemeType" +
                    "&subType=$mPurchaseType" +
                    "&componentForLoader=${componentForLoader.toString()}" +
                    "&investorUid=$uid" +
                    "&selectedUser=${selectedUser.toString()}"

            url = URLDecoder.decode(url, "UTF-8")

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        
        
        

        val stringRequest = SchemeDetailsStringRequest(this@TopSchemeNewNseTransaction, Request.Method.GET, url,  Response.Listener<String> {
                url?.let { it1 ->
                    insertApiData(
                        it1,
                        "GET REQUEST URL",
                        it,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_TARGET_SCHEME
                    )
                }
                mRequestCount = 0


                val frequencyList = ArrayList<String?>()
                // Reset at the start of each reply, before the scheme entry is read.
                mSIPDateArray = JSONArray()


                try {
                    val mJsonObject = JSONObject(it)

                    // A reply with no scheme entry is shown as not available, like a failed one.
                    if (mJsonObject.optInt("status") == 0 && (mJsonObject.optJSONObject("result")?.optJSONArray("data")?.length() ?: 0) > 0) {

                        val result = mJsonObject.optJSONObject("result")

                        val data = result.optJSONArray("data")

                        // Only the first entry supplies the scheme id and name; a missing field
                        // below throws, and the catch hides the loader.
                        mSchemeId=data.getJSONObject(0).optString("schid")
                        mSchemeName=data.getJSONObject(0).optString("name")


                        if(mSchemeType.equals("G",true)){

                            val jsonObject = data.getJSONObject(0)

                             mSIPDateArray = jsonObject.optJSONArray("daysOfTheMonth")


                            val jsonArray = jsonObject.getJSONArray("frequencies")

                            for (j in 0 until jsonArray.length()) {


                                var frequency=jsonArray.getString(j)
                                // Each frequency is uppercased and then title-cased by
                                // setUsername, so "monthly" and "MONTHLY" both show as "Monthly".
                                frequency= frequency.toUpperCase()

                                frequencyList.add(setUsername(frequency)!!)

                            }



                            // Order matters: setDate sets mDateAfter8days and mStartDate; setMonth
                            // calls setYear, which reads that year; and setYear2, run last,
                            // completes mSeletedEndDate from the end day, month and year.
                            setDate()
                            setMonth()
                            setMonth2()
                            setYear2()

                        }
                       else if (data != null) {
                            val jsonObject = data.getJSONObject(0)

                             mSIPDateArray = jsonObject.optJSONArray("daysOfTheMonth")
                           setDate()
                            setMonth()
                            setMonth2()
                            setYear2()


                            // For dividend types the list gets one frequency per returned entry,
                            // in reply order, although only the first entry supplies schid and
                            // name.
                            for (j in 0 until data.length()) {


                                var frequency=data.getJSONObject(j).optString("dividendFrequency")
                                // Empty values and the text "null" are not uppercased, but they
                                // are still added after passing through setUsername.
                                if(frequency!="" && !frequency.equals("null",true)) {
                                    frequency = frequency.toUpperCase()
                                }

                                frequencyList.add(setUsername(frequency))

                            }


                        }

                          findViewById<TextView>(R.id.tvErrorMessage).visibility = View.GONE
                          
                        // A SIP shows the start and end date section; both purchase types show the
                        // frequency row, whose inner llFreq updateAmountAndFreq has already set.
                        if (mPurchaseType.equals("SIP", true)) {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE

                        } else {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE

                        }
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        setFrequently(frequencyList)

                    } else {
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.VISIBLE
                        // The not-available message also blocks checkValidation until another
                        // scheme type is picked.
                        findViewById<TextView>(R.id.tvErrorMessage).text=getString(R.string.not_available)
                         findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE

                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                    findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                }
            }, Response.ErrorListener {
                // The loader is hidden on every failure before the error is reported.
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                if (it.networkResponse != null && it.networkResponse.data != null) {
                    val volleyError = VolleyError(String(it.networkResponse.data))



                    try {
                        val jsonError = JSONObject(volleyError.message)
                        Toast.makeText(
                            this@TopSchemeNewNseTransaction,
                            jsonError.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (it is NoConnectionError) {
                    Toast.makeText(
                        this@TopSchemeNewNseTransaction,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

            })
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                // Volley compares this count with the attempts made; retry() rethrows every error,
                // so it is not called again, and a 401 shows a dialog first.
                return 50000
            }

            // A 401 means the session has expired, so the user is asked to log in again
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // networkResponse is null for timeouts and connection failures, which are then
                // not taken for a 401.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@TopSchemeNewNseTransaction,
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
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(stringRequest)

    }


    /**
     * Backs spFrequency with the given list. Nothing is preselected, so mFrequency keeps its
     * previous value until the user taps an entry.
     */
    private fun setFrequently(list: List<String?>) {

        try {



            val adapter = ArrayAdapter<String?>(this, R.layout.list_item,list)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spFrequency).setAdapter(adapter);





            findViewById<AutoCompleteTextView>(R.id.spFrequency).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                    mFrequency = parent.getItemAtPosition(position) as String

                    // The position is found by text, so with duplicate frequencies the first index
                    // is stored.
                    for(i in list.indices){

                        if(list[i].equals(mFrequency)){
                             mPosFreQuency=i
                            break
                        }
                    }

                    if (!list.isEmpty()) {
                        if (list.size > 1) {
                            findViewById<AutoCompleteTextView>(R.id.spFrequency).setSelection(1);
                        }
                    }


                }

            })



        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each SIP day becomes two digits, so 5 becomes "05". With days 01, 10 and 20: if today plus
     * eight days falls on the 10th, that day is picked directly; on the 15th the loop stops at 20;
     * on the 25th no day is large enough, so 01 is shown and pos stays 0.
     */
    private fun setDate() {
        try {
            val dateList = ArrayList<String>()
            for (index in 0 until mSIPDateArray!!.length()) {
                val date = mSIPDateArray!!.getString(index).toInt()

                // Days are compared as numbers below, so the two-digit text only affects display
                // and matching.
                val formattedDt = String.format("%02d", date)

                dateList.add(formattedDt)
            }
            val adapter = ArrayAdapter(
                this,
                R.layout.list_item,
                dateList
            )
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spDate).setAdapter(adapter)
            mCalendar = Calendar.getInstance()
            mCalendar.add(Calendar.DATE, 8)
            val formater = SimpleDateFormat("yyyy-MM-dd")
            mDateAfter8days = formater.format(mCalendar.time)
            val joinDateValue = mDateAfter8days.split("-")
            // Pick the first SIP date on or after the day 8 days from now, else the first one
            val pos = if (!dateList.contains(joinDateValue[2])) {
                var pos_now = 0
                for (pos in 0 until dateList.size) {
                    val given_date = joinDateValue[2].toInt()
                    val date = dateList[pos].toInt()

                    if (date >= given_date) {
                        pos_now = pos
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText(dateList[pos], false)
                        break
                    } else {
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText(dateList[0], false)
                    }
                }
                pos_now
            } else {
                val position = adapter.getPosition(joinDateValue[2])
                findViewById<AutoCompleteTextView>(R.id.spDate).setText(adapter.getItem(position).toString(), false)
                position
            }
            // spDate2 mirrors the start day and is disabled, so the end day always equals the
            // start day.
            findViewById<AutoCompleteTextView>(R.id.spDate2).setText(dateList[pos])
            findViewById<AutoCompleteTextView>(R.id.spDate2).isEnabled = false
            findViewById<AutoCompleteTextView>(R.id.spDate2).isClickable = false
            mStartDate = dateList[pos]
            mEndDate = dateList[pos]
            findViewById<AutoCompleteTextView>(R.id.spDate).setOnItemClickListener { parent, view, position, id ->

                mStartDate = parent.getItemAtPosition(position) as String
                // Picking a day updates the start and end day together and rebuilds mSeletedDate
                // from the current year and month.
                mEndDate = mStartDate
                findViewById<AutoCompleteTextView>(R.id.spDate2).setText(mStartDate)
                mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
            }
            mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
        } catch (e: Exception) {
            // An empty or missing daysOfTheMonth fails at an index or a !! above, and the catch
            // leaves the day fields as they were.
            e.printStackTrace()
        }
    }

    /**
     * Offers three start months: those of today plus eight days, one month later and two months
     * later. Numbers go to mMonthListNumber and distinct years to mYearList before setYear runs.
     * If today plus eight days is in November the list is Nov, Dec, Jan over two years, so spYear
     * stays enabled; in March it is Mar, Apr, May, and spYear is locked.
     */
    private fun setMonth() {
        try {
            val format = SimpleDateFormat("yyyy-MM-dd")
            val dateList = ArrayList<String>()
            val monthList = ArrayList<String>()
            mYearList = ArrayList()
            mMonthListNumber = ArrayList()
            val c: Calendar = Calendar.getInstance()
            c.add(Calendar.DATE, 8)
            val date_after_5 = format.format(c.time)
            dateList.add(date_after_5)
            // Adding a month clamps the day to the end of a shorter month, but only the month and
            // year of each result are used.
            c.add(Calendar.MONTH, 1)
            val date_after_month_1 = format.format(c.time)
            dateList.add(date_after_month_1)
            c.add(Calendar.MONTH, 1)
            val date_after_month_2 = format.format(c.time)
            dateList.add(date_after_month_2)
            for (index in 0 until dateList.size) {
                val joinDateValue = dateList[index].split("-")
                mMonthListNumber!!.add(joinDateValue[1])
                val month = formatMonth(joinDateValue[1])
                monthList.add(month)
                val year = joinDateValue[0].toInt()
                if (!mYearList!!.contains("" + year)) {
                    mYearList!!.add("" + year)
                }
            }
            setYear()
            val adapter = ArrayAdapter(
                this,
                R.layout.list_item,
                monthList
            )
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spMonth).setAdapter(adapter)
            // The first offered month is the default start month.
            findViewById<AutoCompleteTextView>(R.id.spMonth).setText(adapter.getItem(0).toString(), false)
            mStartMonth = adapter.getItem(0).toString()
            findViewById<AutoCompleteTextView>(R.id.spMonth).setOnItemClickListener { parent, view, position, id ->
                mStartMonth = parent.getItemAtPosition(position) as String
                mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
            }
            mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Offers all twelve months for the end and defaults to the month of today plus one year and
     * eight days, found by matching its short name against formatMonth's names in the same default
     * locale.
     */
    private fun setMonth2() {
        try {
            val dec = DecimalFormat("00")
            val monthList = ArrayList<String>()
            mMonthListNumber2 = ArrayList()
            for (index in 1 .. 12) {
                val formattedDt = dec.format(index)
                mMonthListNumber2!!.add(formattedDt)
                val month = formatMonth(formattedDt)
                monthList.add(month)
            }
            val adapter = ArrayAdapter(
                this,
                R.layout.list_item,
                monthList
            )
            findViewById<AutoCompleteTextView>(R.id.spMonth2).setAdapter(adapter)
            val c = Calendar.getInstance()
            c.add(Calendar.YEAR, 1)
            c.add(Calendar.DATE, 8)
            // yyyy-MMM-dd puts the short month name at index 1 after splitting on '-'.
            val sdf1 = SimpleDateFormat("yyyy-MMM-dd")
            val date1 = sdf1.format(c.time)

            val joinDateValue = date1.split("-")

            val pos = adapter.getPosition(joinDateValue[1])

            findViewById<AutoCompleteTextView>(R.id.spMonth2).setText(adapter.getItem(pos).toString(), false)

            mEndMoth = adapter.getItem(pos).toString()

            findViewById<AutoCompleteTextView>(R.id.spMonth2).setOnItemClickListener { parent, view, position, id ->
                mEndMoth = parent.getItemAtPosition(position) as String
                mSeletedEndDate="$mEndYear-$mEndMoth-$mEndDate"
            }
            mSeletedEndDate="$mEndYear-$mEndMoth-$mEndDate"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Shows the years collected by setMonth and defaults to the year of mDateAfter8days, which is
     * always the first entry because setMonth starts from that date.
     */
    private fun setYear() {
        try {
            val adapter = ArrayAdapter(
                this,
                R.layout.list_item,
                mYearList!!
            )

            findViewById<AutoCompleteTextView>(R.id.spYear).setAdapter(adapter)
            val joinDateValue = mDateAfter8days.split("-")
            val pos = adapter.getPosition(joinDateValue[0])

            findViewById<AutoCompleteTextView>(R.id.spYear).setText(adapter.getItem(pos).toString(), false)

            mStartYear = adapter.getItem(pos).toString()

            // With a single year there is nothing to choose, so the field is locked.
            if (mYearList!!.size == 1) {
                findViewById<AutoCompleteTextView>(R.id.spYear).isEnabled = false
                findViewById<AutoCompleteTextView>(R.id.spYear).isClickable = false

            }

            findViewById<AutoCompleteTextView>(R.id.spYear).setOnItemClickListener { parent, view, position, id ->
                mStartYear = parent.getItemAtPosition(position) as String
                mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
            }
            mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
        } catch (e: Exception) {
            e.printStackTrace()

        }


    }
    /**
     * Lists end years from the year of today plus one year, one month and eight days through 2099
     * and defaults to the first, then builds mSeletedEndDate from the end day, month and year.
     */
    private fun setYear2() {
        try {
            mYearList2 = ArrayList()
            val c = Calendar.getInstance()
            c.add(Calendar.YEAR, 1)
            c.add(Calendar.MONTH, 1)
            c.add(Calendar.DATE, 8)
            val sdf1 = SimpleDateFormat("yyyy-MM-dd")
            val date1 = sdf1.format(c.time)

            val joinDateValue = date1.split("-")
            // If that date falls in year N, the list reads N, N + 1 and so on up to 2099.
            for (index in joinDateValue[0].toInt()..2099) {
                mYearList2!!.add("" + index)
            }
            val adapter = ArrayAdapter(
                this,
                R.layout.list_item,
                mYearList2!!
            )
            findViewById<AutoCompleteTextView>(R.id.spYear2).setAdapter(adapter)

            findViewById<AutoCompleteTextView>(R.id.spYear2).setText(adapter.getItem(0).toString(), false)

            mEndYear = adapter.getItem(0).toString()


            findViewById<AutoCompleteTextView>(R.id.spYear2).setOnItemClickListener { parent, view, position, id ->
                mEndYear = parent.getItemAtPosition(position) as String
                mSeletedEndDate="$mEndYear-$mEndMoth-$mEndDate"
            }
            mSeletedEndDate="$mEndYear-$mEndMoth-$mEndDate"
        } catch (e: Exception) {

        }


    }

    /**
     * Asks which investment types the scheme group allows for the current subType, disabling the
     * folio field behind a spinner until a reply arrives. The reply decides which scheme-type
     * radios show: G shows radioSchemeType1, and D shows radioSchemeType2 and radioSchemeType3,
     * which send DP and DR. An empty list shows the not-available message and hides the radio
     * group and the SIP section.
     */
    private fun getInvestmentType() {
        findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.til_folio).isEnabled = false
        var url = ""
        try {
            val loginData = JSONObject()
            val uid: String
            val levelNo: String?

            if (mSession!!
                    .hasLoging && mSession!!
                    .loginType == "broker"
            ) {
                uid = AppApplication.mJsonObjectClient
                    .optString("uid")
                levelNo = AppApplication.mJsonObjectClient
                    .optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }

            loginData.put("uid", uid)
            loginData.put("levelNo", levelNo)

            val schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")

            url = ("https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath +
                    Config.GET_INVESTMENT_TYPE +
                    "schemeGroupId=" + schemeGroupId +
                    "&subType=" + mPurchaseType +
                    "&investorUid=" + uid +
                    "&selectedUser=" + loginData)

            url = URLDecoder.decode(url, "UTF-8")

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val PostRequest = InvestmentTypeStringRequest(this@TopSchemeNewNseTransaction, Request.Method.GET,
                url,
                Response.Listener { response ->
                    if (url != null) {
                        insertApiData(url, "GET REQUEST URL", response, TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                Config.GET_INVESTMENT_TYPE)
                    }
                    findViewById<ProgressBar>(R.id.pb_load_folio).visibility = View.GONE
                    findViewById<TextInputLayout>(R.id.til_folio).isEnabled = true
                    mRequestCount = 0

                    try {
                        val jsonResponse = JSONObject(response)
                        if (jsonResponse.optInt("status") == 0) {
                            findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.VISIBLE

                            val jsonObjectResult = jsonResponse.optJSONObject("result")
                            val jsonObjectData = jsonObjectResult.optJSONObject("data")

                            val jsonArrayAllowedType = jsonObjectData.optJSONArray("allowedInvestmentTypes")

                            // checking all the investment types available
                            findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.GONE
                            findViewById<RadioButton>(R.id.radioSchemeType2).visibility = View.GONE
                            findViewById<RadioButton>(R.id.radioSchemeType3).visibility = View.GONE
                            // Allowed types G and D show all three radios, while D alone shows
                            // only the two dividend ones.
                            if (jsonArrayAllowedType.length() > 0) {
                                for (i in 0 until jsonArrayAllowedType.length()) {
                                    val schemeType = jsonArrayAllowedType.getString(i)
                                    if (schemeType.equals("G", ignoreCase = true)) // growth
                                        findViewById<RadioButton>(R.id.radioSchemeType1).visibility = View.VISIBLE
                                    if (schemeType.equals("D", ignoreCase = true)) { // dividend
                                        findViewById<RadioButton>(R.id.radioSchemeType2).visibility = View.VISIBLE
                                        findViewById<RadioButton>(R.id.radioSchemeType3).visibility = View.VISIBLE
                                    }
                                }
                                findViewById<TextView>(R.id.tvErrorMessage).visibility = View.GONE
                                findViewById<RadioGroup>(R.id.radioGroup2).visibility = View.VISIBLE
                            } else {
                                findViewById<TextView>(R.id.tvErrorMessage).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.no_scheme_type_available)
                                findViewById<RadioGroup>(R.id.radioGroup2).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                            }

                        } else if (jsonResponse.optInt("status") == -1) {
                           // Status -1 shows the server's message, and llSchemeType stays hidden.
                           Toast.makeText(this@TopSchemeNewNseTransaction, jsonResponse.optString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val responseBody = String(error.networkResponse.data)
                var volleyError = VolleyError(responseBody)
                try {
                    val jsonError = JSONObject(volleyError.message)
                    val apiError = jsonError.optString("error")
                    Toast.makeText(this@TopSchemeNewNseTransaction, apiError, Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(this@TopSchemeNewNseTransaction, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        })
        // Volley consults this policy after a failure: the timeout is fifty seconds, and retry()
        // gives up on every error.
        PostRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // networkResponse is null on timeouts and connection failures, which are not a 401.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@TopSchemeNewNseTransaction,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired")
                    throw error

                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(PostRequest)
    }

    // Builds the NSE purchase order from the screen state and posts it.
	private fun callPurchaseNseApi() {
        // Hides the keyboard, swaps the Buy label for a spinner and hides tvPaymentMode; all three
        // come back when a response arrives or when building the body fails.
        val mInputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (mInputMethodManager.isAcceptingText) {
            mInputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
        var mJsonFolio: JSONObject? = null
        val tvBuy = findViewById<TextView>(R.id.tvBuy)
        tvBuy.text = ""
        val progressbar = findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase)
        progressbar.smoothToShow()
        val tvPaymentMode = findViewById<TextView>(R.id.tvPaymentMode)
        tvPaymentMode.visibility = View.GONE
        // The order is posted as JSON to the PLACE_NSE_ORDER endpoint.
        val url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.PLACE_NSE_ORDER
        val mMainRequestBaccCall = JSONObject()
        try {
            val mJSONObjectComponrent = JSONObject()
            mJSONObjectComponrent.put("componentName", "investOnline")
            val componentFinancialPlan = JSONObject()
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
            // Fixed markers of this request: a purchase with payment details attached, where
            // paymentAdded is the string "true", not a boolean.
            mMainRequestBaccCall.put("type", "purchase")
            mMainRequestBaccCall.put("paymentAdded", "true")
            val etPurchaseAmount = findViewById<TextInputEditText>(R.id.amount)
            mMainRequestBaccCall.put("amount", etPurchaseAmount.text.toString())
            mMainRequestBaccCall.put("subType", mPurchaseType)
            mMainRequestBaccCall.put("iinNo", iinNo)
            // Maps the screen's mode to the server's paymentMode: netBanking to online, Mandate to
            // debitMandate, RTGS to rtgs/neft and cheque to cheque; an empty mode adds no
            // paymentMode.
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
            // Folio position 0 is the "new folio" entry, and no pick yet (-1) is treated the same.
            // Even for an existing folio, "folioid" is still sent as "new" and only "folioNo" changes.
            if (mPosFolio <= 0) {
                item.put("folioNo", "new")
                item.put("folioid", "new")
            } else {
                // With an empty folio list and a positive position, neither folio key is written.
                if (mJsonFolioList!!.isNotEmpty()) {
                    mJsonFolio = mJsonFolioList!![mPosFolio - 1]
                    item.put("folioNo", mJsonFolio.optString("folioNo"))
                    item.put("folioid", "new")
                }
            }
            item.put("IIN", iinNo)
            item.put("investmentType", mSchemeType)
            if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                val etPurchaseAmount = findViewById<TextInputEditText>(R.id.amount)
                // installmentAmount and amount carry the same trimmed text; trimming every
                // character up to ' ' strips spaces and control characters at both ends.
                item.put("installmentAmount", etPurchaseAmount.text.toString().trim { it <= ' ' }
                )
                // mFrequency holds the title-cased label, so "Monthly" is sent as "monthly".
                item.put("frequency", mFrequency!!.toLowerCase())
                val etPurchaseAmount1 = findViewById<TextInputEditText>(R.id.amount)
                item.put("amount", etPurchaseAmount1.text.toString().trim { it <= ' ' })
                // The start is rebuilt from the picker parts as year, short month name and day
                // before conversion.
                item.put("startDate", UtilityKotlin.covertDateString(mSeletedDate))
                val untilCancel = findViewById<CheckBox>(R.id.until_cancel)
                item.put("untilCancelled", if (untilCancel.isChecked) "Y" else "N")
                val untilCancel2 = findViewById<CheckBox>(R.id.until_cancel)
                if (untilCancel2.isChecked) {
                    // An until-cancelled SIP is sent with an end in year 2099 on the start month
                    // and day, so start parts "Mar" and "05" give "2099-Mar-05" before conversion.
                    item.put("endDate", UtilityKotlin.covertDateString("2099-${mStartMonth!!}-$mStartDate"))
                } else {
                    // The end is rebuilt here from the current pickers rather than taken from the
                    // stored value.
                    mSeletedEndDate = "$mEndYear-${mEndMoth!!}-$mEndDate"
                    item.put("endDate", UtilityKotlin.covertDateString(mSeletedEndDate!!))
                }
            } else {
                val etPurchaseAmount = findViewById<TextInputEditText>(R.id.amount)
                item.put("amount", etPurchaseAmount.text.toString().trim { it <= ' ' })
                // A growth lumpsum carries no frequency; dividend orders send the dividend
                // frequency.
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
            // Only the first selected row in mBankAdapter is used before the loop breaks; with no
            // selection paymentDetails keeps only amount and investorName.
            for (pos in 0 until mBankAdapter?.mHashSelection!!.size) {
                if (mBankAdapter?.mHashSelection!![pos]!!) {
                    val finterObject = mBankAdapter?.mDataList!!
                    val mJsonObjectFilter = finterObject[pos]
                    // The mandate is read at the same index as the bank row (setMandateData puts the
                    // selected mandate's instead). If that mandate is absent, optString gives null,
                    // and org.json drops a key put with a null value, so "iinMandateId" is then
                    // left out.
                    val mJSONobj = mMandateAdapter?.mDataList?.getOrNull(pos)
                    mJsonpaymentDetails.put("iinMandateId", mJSONobj?.optString("iinMandateId"))
                    if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
                        mJsonpaymentDetails.put("paymentMode", "online")
                        mJsonpaymentDetails.put("bankName", mJsonObjectFilter.optString("bankName"))
                        mJsonpaymentDetails.put("accNo", mJsonObjectFilter.optString("accNo"))
                        mJsonpaymentDetails.put("ifsc", mJsonObjectFilter.optString("ifsc"))
                        mJsonpaymentDetails.put("bankBranch", mJsonObjectFilter.optString("bankBranch"))
                        mJsonpaymentDetails.put("bankCode", mJsonObjectFilter.optString("bankCode"))
                        // pay_now asks for immediate payment; email, the other net-banking option,
                        // sends false.
                        if (mPaymentOption.equals("pay_now", ignoreCase = true)) {
                            mJsonpaymentDetails.put("immediatePayment", true)
                        } else {
                            mJsonpaymentDetails.put("immediatePayment", false)
                        }
                        // A SIP also carries the chosen mandate through setMandateData, on top of
                        // the bank row of its payment mode.
                        if (mPurchaseType.equals("sip", ignoreCase = true)) {
                            setMandateData(mJsonpaymentDetails)
                        }
                    } else if (mPaymentMode.equals("Mandate", ignoreCase = true)) {
                        mJsonpaymentDetails.put("paymentMode", "debitMandate")
                        mJsonpaymentDetails.put("bankName", mJsonObjectFilter.optString("bankName"))
                        mJsonpaymentDetails.put("accNo", mJsonObjectFilter.optString("accNo"))
                        mJsonpaymentDetails.put("ifsc", mJsonObjectFilter.optString("ifsc"))
                        // In this mode the row comes from the mandate list held in mBankAdapter,
                        // and the branch is read from branchName, while net banking reads
                        // bankBranch.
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
                        // pay_later sends isAlreadyPaid false; already_paid sends true along with
                        // the UTR and the transfer date.
                        if (mPaymentOption.equals("pay_later", ignoreCase = true)) {
                            mJsonpaymentDetails.put("isAlreadyPaid", false)
                        } else {
                            mJsonpaymentDetails.put("isAlreadyPaid", true)
                            mJsonpaymentDetails.put("UTR", findViewById<EditText>(R.id.etTransferNo).text.toString())
                            val mDate =  findViewById<MaskedEditText>(R.id.dateofBirth).text.toString()
                            val inputFormat = SimpleDateFormat("dd-MM-yyyy")
                            val outputFormat = SimpleDateFormat("yyyy-MM-dd")
                            // The field's dd-MM-yyyy text is rewritten as yyyy-MM-dd; a parse
                            // failure throws to the outer catch, which restores the UI and sends
                            // nothing.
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
                        val mDate =  findViewById<MaskedEditText>(R.id.etChequeDate).text.toString()
                        val inputFormat = SimpleDateFormat("dd-MM-yyyy")
                        val outputFormat = SimpleDateFormat("yyyy-MM-dd")
                        // The cheque date is rewritten from dd-MM-yyyy to yyyy-MM-dd in the same
                        // way.
                        val date = inputFormat.parse(mDate)
                        val outputDate = outputFormat.format(date)
                        mJsonpaymentDetails.put("chequeDate", outputDate)
                    }
                    break
                }
            }
            mMainRequestBaccCall.put("paymentDetails", mJsonpaymentDetails)
        } catch (e: Exception) {
            e.printStackTrace()
            tvBuy.text = getString(R.string.Buy)
            progressbar.smoothToHide()
            tvPaymentMode.visibility = View.VISIBLE
            return
        }
        // The order is posted only when the whole body was built; a failure above restores the
        // Buy label, spinner and payment row and returns.
        val mPlaceOrderRequest: JsonObjectRequest = PurchaseNseJsonRequest(this, url, mMainRequestBaccCall, Request.Method.POST, url,
            mMainRequestBaccCall,
            object : Response.Listener<JSONObject> {
                // The UI is restored first on every reply, then the body is routed. A result
                // status of failed opens OrderStatusActivity; a net-banking pay_now order opens
                // PaymentActivity with the first redirection link; anything else opens
                // OrderStatusActivity with the result.
                override fun onResponse(response: JSONObject) {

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
                        if (response.optInt("status") == 0) {
                            var mJsonObjectResult: JSONObject? = null
                            mJsonObjectResult= response.optJSONObject("result")
                            if (url != null) {
                                // Only status-0 replies are logged, and the result object is
                                // stored rather than the whole reply.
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
                                    val mJSONArray = response.optJSONObject("result").optJSONObject("data").optJSONArray("redirectionLinks")
                                    if (mJSONArray.length() > 0) {
                                        // The link arrives as anchor markup; removing "<a href='"
                                        // and "</a>" and keeping the text before the next quote
                                        // leaves the address, so "<a href='X'
                                        // target='_blank'>Pay</a>" yields X.
                                        var mUrl = mJSONArray.getString(0)
                                        mUrl = mUrl.replace("<a href='", "").replace("</a>", "")
                                        val splitedUrl = mUrl.split("'")
                                        val intent = Intent(this@TopSchemeNewNseTransaction, PaymentActivity::class.java)
                                        // The address goes to PaymentActivity as raw_data with
                                        // type pay_now, and 500 is the request code passed with
                                        // it.
                                        intent.putExtra("raw_data", splitedUrl[0])
                                        intent.putExtra("type", "pay_now")
                                        startActivityForResult(intent, 500)
                                    } else {
                                        // With no redirection link, the result is shown on the
                                        // order status screen instead.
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

                            // Status -1 shows the server message in the app's common dialog titled
                            // Failed.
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

                    // A failure restores the same UI, then shows a JSON "error" field from the
                    // body, or the offline toast for NoConnectionError.
                    findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation);
                    var tvBuy =  findViewById<TextView>(R.id.tvBuy);
                    tvBuy.setText(getString(R.string.Buy));
                    var progressbar =  findViewById<AVLoadingIndicatorView>(R.id.pb_avl_purchase);
                    progressbar.smoothToHide();
                    var tvPaymentMode =  findViewById<TextView>(R.id.tvPaymentMode);
                    tvPaymentMode.setVisibility(View.VISIBLE);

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
                        if (error is NoConnectionError) {
                            Toast.makeText(this@TopSchemeNewNseTransaction,resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            })

        // The timeout is 50000 ms, and the retry count reported to Volley is also 50000. retry()
        // ends the request on every error.
        mPlaceOrderRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val mAppApplication = application as AppApplication
                    mAppApplication.showCommonDailog(this@TopSchemeNewNseTransaction,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        val mVoleyRequestQueue = AppApplication.requestQueue(this)
        mVoleyRequestQueue.add(mPlaceOrderRequest)
    }

    // Capitalises the first letter of every word and lowercases the rest.
	fun setUsername(name: String): String {
        val buffer: StringBuffer = StringBuffer()
        // Only runs of letters match, so digits, spaces and underscores are copied unchanged:
        // "HALF YEARLY" becomes "Half Yearly", and "FORT_NIGHTLY" becomes "Fort_Nightly".
        val capsMatcher: Matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(name)
        while (capsMatcher.find()) {
            capsMatcher.appendReplacement(buffer, capsMatcher.group(1).toUpperCase() + capsMatcher.group(2).toLowerCase())
        }
        return capsMatcher.appendTail(buffer).toString()
    }
}
