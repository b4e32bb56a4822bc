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

class TopSchemeNewNseTransaction : AppCompatActivity() {

    private var isProfileSelected = false
    private lateinit var mSession: AppSession
    private var db: ApiDataBase? = null
    private var mMandateList: ArrayList<JSONObject>? = null
    private var mBankList: ArrayList<JSONObject>? = null
    private var mMandateAdapter: RecycleMandateAdapter? = null
    private var mBankAdapter: RecycleBankAdapter? = null
    private lateinit var mJsonObjectNfoScheme: JSONObject
    private lateinit var mJSONObjectNseProfile: JSONObject

    private var mSIPDateArray: JSONArray? = null
    private var mRequestCount = 0

    private var mMonthListNumber: java.util.ArrayList<String>? = null
    private var mYearList: java.util.ArrayList<String>? = null

    private var mMonthListNumber2: java.util.ArrayList<String>? = null
    private var mYearList2: java.util.ArrayList<String>? = null

    private var mPaymentOption = ""

    private var mPaymentMode = ""
    private var mSeletedDate = ""
    private var mSeletedEndDate = ""
    private var mDateAfter8days = ""
    private var mPurchaseType = "NRP"
    private var mSchemeType = ""
    private var mSchemeId = ""
    private var mSchemeName = ""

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

    private var mStartDate = ""
    private var mEndDate = ""

    private var mStartYear = ""
    private var mStartMonth = ""

    private var mEndMoth = ""
    private var mEndYear = ""
    private var mFrequency = ""

    private var mInvestorName = ""
    private var mNseId = ""

    private lateinit var slideUpAnimation: Animation
    private lateinit var slideDownAnimation: Animation
    private var mCalendar: Calendar? = null

    private var mIsBuyButtonEnable = false
    private var mIsRightDateFormatForMask2 = false


    private var mJsonFolioList: java.util.List<JSONObject>? = null



    /**
     * Logs one API exchange under the "New Purchase Screen" tag. The insert runs on the disk IO
     * executor so database work stays off the main thread. db must be set by initializer first, or
     * the runnable throws on db!!.
     */
    private fun insertApiData(
        url: String,
        req: String,
        res: String,
        dateTime: String,
        endPoint: String
    ) {
        val apiDataModel = ApiDataModel(url, req, res, "New Purchase Screen", dateTime, endPoint)

        val runnable = Runnable { db!!.apiDao().insertApiData(apiDataModel) }

        AppExecutors.getInstance().diskIO().execute(runnable)
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfo_nse_transaction)

        initializer()
        initialUiSetUp()
        getDataFromBundle()
        setAdapters()

        setButtonsToggle()
        makeDropDownOnlyView()
        setListeners()


    }


    private fun initializer() {
        mSession = AppSession.getInstance(this)
        db = ApiDataBase.getInstance(applicationContext)
        mMandateList = ArrayList()
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
    }

    /**
     * Reads the launch extras. "profileSelected" defaults to false when absent. Each JSON extra
     * falls back to an empty JSONObject when its string is missing. If a string is present but
     * fails to parse, the exception is only printed and the matching lateinit field stays
     * unassigned.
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
                    // Called only after a successful parse, so the scheme name and code are never
                    // set from a malformed extra.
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
     * Uses the deprecated Display.width. The value is the full display width in pixels and is
     * passed to both list adapters.
     */
    private fun getDisplayWidth(): Int {
        val display = windowManager!!.defaultDisplay
        return display.width
    }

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

                        // Tapping a bank re-runs the toggle logic so the payment controls reflect
                        // the current session state.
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

                        // This only indexes the adapter's list. An out-of-range position or a null
                        // mDataList throws, and the exception is caught and printed. No selection
                        // state changes.
                        mMandateAdapter?.mDataList!![position]

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
            })

        rvMandateList.adapter = mMandateAdapter
        recycleView.adapter = mBankAdapter


    }

    private fun setListeners() {

        rg_choose_invest_opt.setOnCheckedChangeListener(onCheckedChangeListener)
        spnrSchemeList.onItemSelectedListener = onSchemeSelectionListener
        rg_toggle.setOnCheckedChangeListener(onOptionCheckedChangeListener)


    }

    private fun initialUiSetUp() {
        selectedLayout1.visibility = View.GONE
        btnBackTNT.visibility = View.VISIBLE
        tvTittle.text = ""


    }

    /**
     * The scheme fields are shown as read-only views: the text-input wrappers are disabled, and
     * most are hidden. The start and end date views stay clickable, with index 0 opening
     * start-date selection and 1 opening end-date selection.
     */
    private fun makeDropDownOnlyView() {
        textInputSchemeList.isEnabled = false
        tvSchemeList.isEnabled = true
        textInputSchemeList.visibility = View.GONE
        tvSchemeList.visibility = View.GONE

        textInputSchemeFyName.isEnabled = false
        tvSchemeFyName.isEnabled = true

        textInputSchemeArn.isEnabled = false
        tvSchemeArnList.isEnabled = true

        textInputSchemeFrequency.isEnabled = false
        tvSchemeFrequency.isEnabled = true

        textInputSchemeFolioList.isEnabled = false
        tvSchemeFolioList.isEnabled = true

        textInputSchemeName.isEnabled = false
        tvSchemeName.isEnabled = false

        tvSchemeStartDate.visibility = View.GONE
        tvSchemeEndDate.visibility = View.GONE
        textInputSchemeFyName.visibility = View.GONE
        textInputSchemeFolioList.visibility = View.GONE
        btnSchemeRefresh.visibility = View.GONE

        tvSchemeStartDate.setOnClickListener {
            selectDate(0)
        }

        tvSchemeEndDate.setOnClickListener {
            selectDate(1)
        }
    }

    /**
     * The frequency label is visible for the amount option and hidden for the SIP update amount
     * option. If both are checked, the later check wins and the label is hidden.
     */
    private fun updateAmountAndFreq() {

        if (radioAmount.isChecked) {
            // only update the visibility
            tvFreqName.visibility = View.VISIBLE
        }

        if (radioSipUpdateAmount.isChecked) {
            tvFreqName.visibility = View.GONE
        }
    }

    /**
     * Drives the buy and payment controls from mSession.isProfileUpdate. This runs again on every
     * bank tap.
     */
    private fun setButtonsToggle() {

        if (mSession.isProfileUpdate) {

            radioActiveLumpsum.visibility = View.VISIBLE
            radioInactiveLumpsum.visibility = View.GONE
            btnNext.setOnClickListener(null)
            mIsBuyButtonEnable = true

            layoutBuyCheckList.visibility = View.VISIBLE




            // setAdapters runs first in onCreate and always assigns an adapter, so this block,
            // including the mandate check below, runs only if the adapter is still null when the
            // method is called.
            if (recycleView.adapter == null) {

                radioBank.visibility = View.GONE
                radioNetBanking.isChecked = true

                layoutMandateCustomizeCheckList.visibility = View.GONE
                radioCard.isChecked = true

                layoutMode.visibility = View.GONE
                layoutSipMode.visibility = View.GONE

                rg_toggle.isChecked = true
                textInputSchemeFrequency.visibility = View.GONE
                groupLayout1.visibility = View.GONE
                groupLayout2.visibility = View.GONE

                // mJSONObjectNseProfile is lateinit. It is left unassigned if the extras are null
                // or the "dataNse" JSON fails to parse, and reading it here would then throw
                // UninitializedPropertyAccessException.
                if (mJSONObjectNseProfile.has("clientNseMandate")) {

                    showMandateMenu(mJSONObjectNseProfile)

                } else {
                    // Without a client mandate, only lumpsum is selectable. The SIP button is
                    // disabled and greyed, and the lumpsum button is checked and shown in white.
                    rg_pay_mode.check(R.id.rb_lumpsum)
                    val lumpsumBuy = findViewById<RadioButton>(R.id.rb_lumpsum)
                    val sipBuy = findViewById<RadioButton>(R.id.rb_sip)
                    lumpsumBuy.isEnabled = true
                    lumpsumBuy.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                    sipBuy.isEnabled = false
                    sipBuy.setTextColor(ContextCompat.getColor(this, R.color.colorGrey_500))
                }

                rg_paymentmethod.check(R.id.radioCard)


                layoutMode.visibility = View.GONE
            }
        } else {
            radioActiveLumpsum.visibility = View.GONE
            radioInactiveLumpsum.visibility = View.VISIBLE
            btnNext.visibility = View.GONE
            layoutBuyCheckList.visibility = View.GONE
            mIsBuyButtonEnable = false
        }

    }

    private val onCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, i ->
            val purchaseType =
                rg_choose_invest_opt.indexOfChild(findViewById<View>(i))
            when (purchaseType) {
                0 -> {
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
            updateAmountAndFreq()
        }

    /**
     * A null scheme or missing keys give empty strings, so mSchemeName and mSchemeId are never
     * null.
     */
    private fun setTopScheme(mNfoScheme: JSONObject?) {
        mSchemeName = mNfoScheme?.optString("name", "")?:""
        mSchemeId = mNfoScheme?.optString("code", "")?:""

        tvSchemeName.setText(mSchemeName)


    }


    /**
     * Both callbacks do nothing; selecting an item in spnrSchemeList changes no state.
     */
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

}
