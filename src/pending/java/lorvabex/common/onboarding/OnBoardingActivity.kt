package lorvabex.common.onboarding

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.iw.manishaggarwal.R
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.utils.AppSession
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.customView.CustomProgressBar
import kotlinx.android.synthetic.main.activity_on_boarding.*
import org.json.JSONObject

class OnBoardingActivity : AppCompatActivity(), OnFragmentChangeListener {
    var mRequestCount = 0;
    var mSession: AppSession? = null
    private var db: ApiDataBase? = null
    lateinit var mBundle: Bundle
    private var mDomainName: String = ""
    private var mResultData: String = ""
    private var mNavFrom: String = ""
    private var mStepNoToProceed: Int = 0
    private lateinit var dialog: Dialog
    val progressBar = CustomProgressBar()
    private var mIInid: String? = null
    private lateinit var mJSONObject: JSONObject
    private var isManageProfileSection:Boolean = false
    private var mKycStatusFromApi: String = ""

    // Stores the API call in the debug database on the disk executor
    private fun insertApiData(url: String, req: String, res: String, step: String, dateTime: String, endPoint: String) {
        // The stored label is always "Onboarding Step 1"; the step argument is not used.
        val api = ApiDataModel(url, req, res, "Onboarding Step 1", dateTime, endPoint)
        // Room writes must stay off the main thread, so the insert runs on the disk executor.
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(api)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        initializer()
        getDataFromBundle()
        iv_back_on_board.setOnClickListener { onBackPressed() }
    }

    private fun initializer() {
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
    }

    private fun getDataFromBundle() {
        val mIntent = intent
        mDomainName = if (mIntent != null && mIntent.hasExtra("domain_name")) {
            mIntent.getStringExtra("domain_name")!!
        } else {
            mSession!!.userBrokerDomain
        }


        if (mIntent != null && mIntent.hasExtra("route")){
            val route =  mIntent.getStringExtra("route")

            // Only the exact value "mp" marks the manage-profile route; a missing extra keeps the
            // default false.
            if (route.equals("mp")) {
                isManageProfileSection = true
            } else {
                isManageProfileSection = false
            }
        }

        mNavFrom = if (mIntent != null && mIntent.hasExtra("fromNavigationPoint")) {
            mIntent.getStringExtra("fromNavigationPoint")!!
        } else {
            "nowhere"
        }
        // The "result" extra may be absent or the literal text "null" (toString of a null string);
        // both give an empty JSONObject, so every optString/optInt below reads as empty or 0
        // instead of throwing.
        mJSONObject = if (TextUtils.isEmpty(mIntent.getStringExtra("result")
                        .toString()) || mIntent.getStringExtra("result").toString()
                        .equals("null", true)
        ) {
            JSONObject()
        } else {
            JSONObject(mIntent.getStringExtra("result").toString())
        }


        // When the extra is present, 5 is used only if it holds no int; otherwise the step comes
        // from the result JSON, which yields 0 when missing.
        mStepNoToProceed = if (mIntent != null && mIntent.hasExtra("stepNo")) {
            mIntent.getIntExtra("stepNo", 5)
        } else {
            mJSONObject.optInt("stepNo")
        }

        // Session step is kept one lower than the incoming step number: stepNo 3 stores 2, which
        // opens NomineeFragment (index 2). Values 0 and 1 are stored unchanged, so both 1 and 2
        // open PersonalInfoFragment.
        if (mStepNoToProceed > 1) {
            mSession?.stepNo = mStepNoToProceed - 1
        } else {
            mSession?.stepNo = mStepNoToProceed
        }

        // The id key depends on the exchange setting: "1" reads "iinid", "2" reads "bseid" when
        // arriving from profile and "uccid" otherwise. Any other value leaves mIInid null.
        if (mSession!!.exchangeNseBseMfu == "1") {
            mIInid = mJSONObject.optString("iinid")
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            if (mNavFrom.equals("profile", true)) {
                mIInid = mJSONObject.optString("bseid")
            } else {
                mIInid = mJSONObject.optString("uccid")
            }
        }

        mBundle.putString("domain_name", mDomainName)
        mBundle.putString("result", mJSONObject.toString())
        mBundle.putString("cameFrom", mNavFrom)
        // For exchange "1" the fragments receive "iinid", falling back to "nseid" when "iinid" is
        // empty. For exchange "2" no id is put into the bundle; only mIInid is set.
        if (mSession!!.exchangeNseBseMfu == "1") {
            if (mJSONObject.optString("iinid").isNotEmpty()) {
                mBundle.putString("iinid", mJSONObject.optString("iinid"))
            } else {
                mBundle.putString("iinid", mJSONObject.optString("nseid"))
            }
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            mIInid = if (mNavFrom.equals("profile", true)) {
                mJSONObject.optString("bseid")
            } else {
                mJSONObject.optString("uccid")
            }
        }
        mBundle.putString("appid", mJSONObject.optString("appid"))
        mBundle.putInt("stepNo", mStepNoToProceed)
        // A stored -1 is normalised to 0 so the PAN/KYC screen is shown rather than the fallback
        // branch.
        if (mSession != null && mSession!!.stepNo == -1) {
            mSession?.stepNo = 0
        }


        // The first fragment is chosen from the session step after the adjustments above, not from
        // mStepNoToProceed directly.
        if (mSession != null) {
            val mStepNo = mSession!!.stepNo
            initiateUiSetup(mStepNo, mBundle)
        }
    }

    private fun initiateUiSetup(mStepNo: Int, mBundle: Bundle) {
        when (mStepNo) {
            0 -> replaceFragments(0, mBundle)
            1 -> replaceFragments(1, mBundle)
            2 -> replaceFragments(2, mBundle)
            3 -> replaceFragments(3, mBundle)
            4 -> replaceFragments(4, mBundle)
            else -> {
                onStepOneProceed()
                loadFragment(PanKycFragment())
            }
        }
    }

    /**
     * Every screen is added to the back stack, so back returns to the previous onboarding step
     * instead of leaving the activity.
     */
    private fun loadFragment(mFragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(
                R.id.fl_main_container, mFragment
        ).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit()
    }

    /**
     * Indices 0..4 map to the five onboarding screens in order and also repaint the step
     * indicator; other indices do nothing.
     */
    override fun replaceFragments(fragmentId: Int, mBundle: Bundle?) {
        when (fragmentId) {
            0 -> {
                val mFragment = PanKycFragment()
                mFragment.arguments = mBundle
                loadFragment(mFragment)
                onStepOneProceed()
            }
            1 -> {
                val mFragment = PersonalInfoFragment()
                mFragment.arguments = mBundle
                loadFragment(mFragment)
                onStepTwoProceed()
            }
            2 -> {
                val mFragment = NomineeFragment()
                mFragment.arguments = mBundle
                loadFragment(mFragment)
                onStepThreeProceed()
            }
            3 -> {
                val mFragment = BankDetailFragment()
                mFragment.arguments = mBundle
                loadFragment(mFragment)
                onStepFourProceed()
            }
            4 -> {
                val mFragment = FatcaFragment()
                mFragment.arguments = mBundle
                loadFragment(mFragment)
                onStepFiveProceed()
            }
        }
    }

    /**
     * Step 1 active: only the first circle and first connector use the primary colour; steps 2 to
     * 5 are reset to white so moving back clears earlier highlighting.
     */
    private fun onStepOneProceed() {
        tv_toolbar_title.text = getString(R.string.toolBar_title_on_boarding_pan)
        fab_step_1.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        tv_horizontal_1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        tv_step_1.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

        fab_step_2.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        tv_horizontal_2.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        tv_step_2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

        fab_step_3.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        tv_horizontal_3.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        tv_step_3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

        fab_step_4.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        tv_horizontal_4.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        tv_step_4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

        fab_step_5.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        tv_step_5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * Step 2 active: circles and connectors 1 and 2 use the primary colour, steps 3 to 5 are reset
     * to white.
     */
    private fun onStepTwoProceed() {
        tv_toolbar_title.text = getString(R.string.toolBar_title_on_boarding_personal)
        fab_step_1.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        tv_horizontal_1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        tv_step_1.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

        fab_step_2.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        tv_horizontal_2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        tv_step_2.setTextColor(ContextCompat.getColor(this, R.color.white))

        fab_step_3.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        tv_horizontal_3.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        tv_step_3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

        fab_step_4.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        tv_horizontal_4.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        tv_step_4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

        fab_step_5.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        tv_step_5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

}
