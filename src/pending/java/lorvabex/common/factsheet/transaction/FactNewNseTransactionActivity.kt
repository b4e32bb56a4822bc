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

// Activity that hosts the new NSE purchase screen.
class FactNewNseTransactionActivity : AppCompatActivity() {

    private var mRequestCount = 0
    private var mBankAdapter: RecycleBankAdapter? = null
    private var mMandateAdapter: RecycleMandateAdapter? = null
    private lateinit var mBankList: ArrayList<JSONObject>
    private lateinit var mMandateList: ArrayList<JSONObject>
    lateinit var mSession: AppSession

    private lateinit var mJSONObjectNseProfile: JSONObject
    private lateinit var mJsonObjectNfoScheme: JSONObject
    private lateinit var mJsonFolioList: List<JSONObject>
    private lateinit var mCalendar: Calendar
    private lateinit var mSIPDateArray: JSONArray
    private lateinit var mMonthListNumber: ArrayList<String>
    private lateinit var mMonthListNumber2: ArrayList<String>
    private lateinit var mYearList: ArrayList<String>
    private lateinit var mYearList2: ArrayList<String>
    private var slideUpAnimation: Animation? = null
    private var slideDownAnimation: Animation? = null

    private var isProfileSelected = false
    private var mIsBuyButtonEnable = false
    private var mIsRightDateFormatForMask2 = false
    private var mPaymentOption = ""
    private var mPaymentMode = ""
    private var mSchemeId = ""
    private var mSchemeName = ""
    private var mSeletedDate = ""
    private var mSeletedEndDate = ""
    private var mDateAfter8days = ""
    /**
     * Starts as "NRP" to match the lump-sum choice, index 0 of the investment-option group.
     */
    private var mPurchaseType = "NRP"
    private var mSchemeType = ""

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
    private var db: ApiDataBase? = null

    /**
     * Maps the checked button to its index inside rg_choose_invest_opt, so the first child is lump
     * sum and the second is SIP; reordering the radio buttons in the layout swaps the purchase
     * types.
     */
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        when (findViewById<RadioGroup>(R.id.rg_choose_invest_opt).indexOfChild(findViewById<View>(checkedId))) {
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
        // Runs for both choices and also for any index other than 0 or 1, after mPurchaseType has
        // been set.
        updateAmountAndFreq()
    }

    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {
        val api = ApiDataModel(url, req, res, "New Purchase Screen",dateTime, endPoint )
        // The Room insert runs on the disk executor because inserting on the main thread is
        // rejected by Room by default.
        AppExecutors.getInstance().diskIO().execute {
            // db is assigned in initializer(), which onCreate calls first, so this call is only
            // valid after onCreate has run.
            db!!.apiDao().insertApiData(api)
        }
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Order matters: initializer() must set db and mSession before anything uses them, and the
     * layout must be inflated before any findViewById call.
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
        db= ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mMandateList = ArrayList()
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
    }

    private fun getDataFromBundle() {
        val bundle = intent.extras
        if (bundle != null){
            // A missing "profileSelected" key leaves the flag false rather than taking the Bundle
            // default.
            isProfileSelected = if (bundle.containsKey("profileSelected")){
                bundle.getBoolean("profileSelected")
            }else{
                false
            }
            // The same key is read twice; the second read is kept in a local val so the compiler
            // can smart-cast it.
            if (bundle.getString("dataNse") != null) {
                try {
                    val nseProfile = bundle.getString("dataNse")
                    if (nseProfile != null) {
                        // A malformed string throws here and is only logged, leaving
                        // mJSONObjectNseProfile uninitialised, so a later read throws
                        // UninitializedPropertyAccessException.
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
               // An absent "dataNse" key becomes an empty object, so optString lookups later
               // return defaults instead of failing.
               mJSONObjectNseProfile  =JSONObject()
            }


            if (bundle.getString("dataNfoScheme") != null) {
                try {
                    val nfoScheme = bundle.getString("dataNfoScheme")
                    if (nfoScheme != null) {
                        // On bad JSON the exception skips setTopScheme and leaves
                        // mJsonObjectNfoScheme uninitialised.
                        mJsonObjectNfoScheme = JSONObject(nfoScheme)
                        setTopScheme(mJsonObjectNfoScheme)
                    }else{
                        mJsonObjectNfoScheme = JSONObject()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                // An absent scheme becomes an empty object and setTopScheme is never called.
                mJsonObjectNfoScheme  =JSONObject()
            }
        } else {
            // With no extras at all, neither JSON field is assigned, so both stay uninitialised.
            Bundle()
        }

    }
    /**
     * Uses the deprecated Display.width, which gives the app window width in pixels and can differ
     * from the physical screen; the value is passed to both adapters to size their items.
     */
    private fun getDisplayWidth(): Int {
        val display: Display = windowManager!!.defaultDisplay
        return display.width
    }

    private fun setAdapters() {

        // Both lists scroll horizontally, and setHasFixedSize assumes their own size does not
        // change with the adapter contents.
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.recycleView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvMandateList).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.rvMandateList).setHasFixedSize(true)

        // Both adapters start with empty lists, so nothing shows until data is loaded into them.
        mBankAdapter = RecycleBankAdapter(this, ArrayList(), getDisplayWidth(),
            object : RecycleBankAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    try {
                        // Selecting a bank re-evaluates the button state; any exception is only
                        // logged so a tap cannot crash the screen.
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
                        // Only indexes the list; the result is discarded, so a tap has no effect
                        // except logging an out-of-range position.
                        mMandateAdapter?.mDataList!![position]
                    } catch (e: Exception){
                        e.printStackTrace()
                    }
                }

            })
        findViewById<RecyclerView>(R.id.rvMandateList).adapter = mMandateAdapter
        findViewById<RecyclerView>(R.id.recycleView).adapter = mBankAdapter

    }


}
