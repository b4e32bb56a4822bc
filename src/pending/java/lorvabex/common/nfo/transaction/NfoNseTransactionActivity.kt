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

class NfoNseTransactionActivity : AppCompatActivity() {

    private lateinit var mSession: AppSession

    private lateinit var mJsonObjectNfoScheme: JSONObject
    private var isProfileSelected = false
    private var mJsonFolioList: List<JSONObject>? = null
    private lateinit var mJSONObjectNseProfile: JSONObject
    private lateinit var mMandateList: ArrayList<JSONObject>
    private var mSIPDateArray: JSONArray? = null

    private var mMandateAdapter: RecycleMandateAdapter? = null

    private var mCalendar: Calendar? = null
    private lateinit var slideUpAnimation: Animation
    private lateinit var slideDownAnimation: Animation

    private var mRequestCount: Int = 0

    private var mYearList: ArrayList<String>? = null
    private var mYearList2: ArrayList<String>? = null
    private var mMonthListNumber: ArrayList<String>? = null
    private var mMonthListNumber2: ArrayList<String>? = null

    private var mPaymentOption = ""
    private var mPaymentMode = ""
    private var mSeletedDate = ""
    private var mSeletedEndDate = ""
    private var mDateAfter8days = ""

    private var mPurchaseType = "NRP"//NRP/SIP

    private var mSchemeType = ""
    var posFund = -1
    var mPosScheme = -1
    var mPosFolio = -1
    var mPosArn = -1
    private var mSchemeId = ""
    private var mSchemeName = ""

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
    private var mBankAdapter: RecycleBankAdapter? = null
    private var db: ApiDataBase? = null
    private var mIsRightDateFormatForMask2 = false
    private var mIsBuyButtonEnable = false
    /**
     * Logs one API exchange under the fixed screen label "New Purchase Screen". The insert runs on
     * the disk executor so Room is not touched on the main thread, and db must already be set by
     * initializer().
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
     * The choice is read by the checked button's index within rg_choose_invest_opt rather than by
     * its id. Index 0 means lumpsum ("NRP") and index 1 means "SIP", so reordering the children in
     * the layout changes the meaning. Any other index leaves mPurchaseType unchanged, but the
     * amount and frequency are still refreshed.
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
        updateAmountAndFreq()

    }

    private var mBankList: ArrayList<JSONObject>? = null

    override fun onPause() {
        super.onPause()

    }


    /**
     * Order matters: initializer() must run before getDataFromBundle(), which reads nothing from
     * mSession yet but depends on the layout being set, because setTopScheme writes into views
     * inflated by setContentView.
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


    private fun initializer() {
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this@NfoNseTransactionActivity)
        mMandateList = ArrayList()


        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
    }


    /**
     * Each profile and scheme field ends up holding an empty JSONObject when its extra is absent.
     * The exception is malformed JSON: the catch only logs, so that lateinit property stays
     * unassigned, and a later read throws UninitializedPropertyAccessException.
     */
    private fun getDataFromBundle() {

        val extras: Bundle? = intent.extras
        if (extras != null) {
            // A missing "profileSelected" key is treated as false rather than relying on
            // getBoolean's default.
            isProfileSelected = if (extras.containsKey("profileSelected")) {
                extras.getBoolean("profileSelected")
            } else {
                false
            }
            if (extras.getString("dataNse") != null) {
                try {
                    val data = extras.getString("dataNse")
                    // getString is called twice, so the value is re-checked for null here. Only
                    // this branch extracts nseid and investorName; otherwise both stay as empty
                    // strings.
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
                        // setTopScheme runs only when the scheme JSON parsed successfully, so the
                        // top section is not filled for an empty scheme object.
                        mJsonObjectNfoScheme = JSONObject(data)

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
            // This creates a throwaway Bundle that is never stored. With no extras at all, none of
            // the lateinit JSON fields are assigned.
            Bundle()
        }

    }


    /**
     * The width is passed to both adapters so they can size their horizontal items.
     */
    private fun getDisplayWidth(): Int {
        val display = windowManager!!.defaultDisplay
        return display.width


    }


    /**
     * Both lists start empty. The adapters are created before being attached, so each click
     * listener can refer to its adapter.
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
                        // Selecting a bank only re-evaluates the button states, and any failure
                        // there is logged instead of crashing the click.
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

                        // The selected mandate is only read, so the click has no effect beyond
                        // bounds checking. An out-of-range position or a null list is caught and
                        // logged.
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

}
