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

class OnBoardNewNseTransactionActivity : AppCompatActivity() {

    private var mRequestCount: Int = 0
    private var mJsonFundList: List<JSONObject>? = null
    private var mJsonTopSchemeList: List<JSONObject>? = null
    lateinit var mJsonObjectNfoScheme: JSONObject
    lateinit var mJSONObjectNseProfile: JSONObject
    private var mJsonFolioList: MutableList<JSONObject>? = null
    private var mCalendar: Calendar? = null
    private var mMandateList: ArrayList<JSONObject>? = null
    private var mBankList: ArrayList<JSONObject>? = null
    private var mSIPDateArray: JSONArray? = null
    private var mYearList: ArrayList<String>? = null
    private var mYearList2: ArrayList<String>? = null
    private var mMonthListNumber: ArrayList<String>? = null
    private var mMonthListNumber2: ArrayList<String>? = null
    private var slideUpAnimation: Animation? = null
    private var slideDownAnimation: Animation? = null
    private var mMandateAdapter: RecycleMandateAdapter? = null
    private var mBankAdapter: RecycleBankAdapter? = null
    private var mPaymentOption = ""
    private var mPaymentMode = ""
    private var mDateAfter8days = ""
    /**
     * Defaults to lumpsum to match the first radio option; the listener overwrites it with "NRP"
     * or "SIP".
     */
    private var mPurchaseType = "NRP"
    /**
     * Position fields use -1 to mean nothing has been selected yet.
     */
    var mPosScheme: Int = -1
    var mPosFolio: Int = -1
    var mPosArn: Int = -1
    var mPosFreq: Int = -1
    var mPosFreQuency: Int = -1
    var mPosStartDate: Int = -1
    var mPosEndDate: Int = -1
    var mPosStartMonth: Int = -1
    var mPosEndMonth: Int = -1
    var mPosStartYear: Int = -1
    var mPosEndYear: Int = -1
    var mStartDate: String? = ""
    var mEndDate: String? = ""
    var mStartYear: String? = ""
    var mStartMonth: String? = ""
    var mEndMoth: String? = ""
    var mEndYear: String? = ""
    private var mIsRightDateFormatForMask2: Boolean = false
    private var db: ApiDataBase? = null

    // Switches between lumpsum (NRP) and SIP purchase and highlights the chosen option
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val index = rg_choose_invest_opt.indexOfChild(findViewById(checkedId))
        // The index is the child position inside rg_choose_invest_opt, not the view id, so
        // reordering the radio buttons in the layout changes which type each one selects.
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
        // Amount and frequency fields are refreshed on every switch, since lumpsum and SIP take
        // different inputs.
        updateAmountAndFreq()
    }

    /**
     * The insert runs on the disk I/O executor, keeping Room off the main thread; db!! throws if
     * this is called before onCreate assigns it.
     */
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint:String) {
        val apiModel = ApiDataModel(url, req, res, "New Purchase Screen", dateTime, endPoint)
        AppExecutors.getInstance().diskIO().execute { db!!.apiDao().insertApiData(apiModel) }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The order matters: db must be set before any insertApiData call, and initializer must run
     * first because later steps rely on mSession, the mandate list and the slide animations it
     * creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_board_new_nse_transaction)
        db = ApiDataBase.getInstance(applicationContext)
        initializer()
        initialUiSetUp()
        getDataFromBundle()
        makeDropDownOnlyView()
        setAdapters()
        setButtonsToggle()
        getFundList()
        setListeners()
    }

    private fun initializer() {
        mSession = AppSession.getInstance(this)
        mMandateList = ArrayList()
        mJsonObjectNfoScheme = JSONObject()

        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
        slideDownAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_down)

    }

    private var mSession: AppSession? = null

    private var isProfileSelected: Boolean = false
    var mInvestorName: String = ""
    var mNseId: String? = ""

    private fun getDataFromBundle() {
        val intent = intent
        val bundle = intent.extras
        // Any extras from the intent are read here; with no extras, mJSONObjectNseProfile stays
        // uninitialized, so reading it later throws UninitializedPropertyAccessException.
        val extras = if (bundle == null) {
            Bundle()
        } else {
            isProfileSelected = if (bundle.containsKey("profileSelected")) {
                bundle.getBoolean("profileSelected")

            } else {
                false
            }

            // The profile JSON is replaced with an empty object when "dataNse" is absent, so
            // optString lookups later return empty strings rather than failing.
            if (bundle.getString("dataNse") != null) {

                val nseProfileData = bundle.getString("dataNse")
                // If the "dataNse" string is not valid JSON, the exception is only printed and
                // mJSONObjectNseProfile is left unassigned, with mNseId and mInvestorName keeping
                // their empty defaults.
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
     * Returns the full display width in pixels through the deprecated Display.width, which the
     * adapters use to size their items.
     */
    private fun getDisplayWidth(): Int {
        val display = windowManager.defaultDisplay
        return display.width
    }

    private fun setAdapters() {

        val layoutManager = LinearLayoutManager(this)
        // The bank list and the mandate list each need their own LinearLayoutManager, because a
        // layout manager can be attached to only one RecyclerView.
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recycleView.layoutManager = layoutManager
        recycleView.setHasFixedSize(true)

        val layoutManager2 = LinearLayoutManager(this)
        layoutManager2.orientation = LinearLayoutManager.HORIZONTAL
        rvMandateList.layoutManager = layoutManager2
        rvMandateList.setHasFixedSize(true)


        // Both adapters start with empty lists and are given the screen width, which they receive
        // for sizing their items; the data is filled in later.
        mBankAdapter = RecycleBankAdapter(this, ArrayList(), getDisplayWidth(), object : RecycleBankAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                try {

                    // Choosing a bank re-applies the button toggle state so the available payment
                    // options match the current selection.
                    setButtonsToggle()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // Each tap looks up the mandate at that position; an out-of-range index or a null adapter
        // list is caught and only printed.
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

    var mSeletedEndDate: String? = ""

    var mSeletedDate = ""
    var posFund: Int = -1

    private var mSchemeType = ""
    private var mSchemeId = ""

    private var mSchemeName = ""

    var mFrequency: String? = ""

    private var mIsBuyButtonEnable = false
}
