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
import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import lorvabex.common.onboarding.profile.ChooseOnBoardBseProfileActivity
import lorvabex.common.onboarding.profile.ChooseOnBoardMfuProfileActivity
import lorvabex.common.onboarding.profile.ChooseOnBoardNseProfileActivity
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomTextViewBold
import android.view.WindowManager
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import lorvabex.activity.AppApplication
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import java.io.UnsupportedEncodingException
import org.json.JSONException
import com.google.android.material.appbar.AppBarLayout
import kotlin.text.Charsets
import android.widget.Toast
import com.android.volley.toolbox.StringRequest
import com.android.volley.RequestQueue

/**
 * Hosts the onboarding steps in R.id.fl_main_container and owns back navigation between them. The
 * fragment type checks in onBackPressed are tried in order, and the back-stack count is only
 * consulted when none match.
 *
 * Hosts the onboarding flow. It posts each step's form data to the server and moves the user to
 * the next screen or to Video KYC based on the reply.
 */
class OnBoardingActivity : AppCompatActivity(), OnFragmentChangeListener {
    var mRequestCount = 0;
    /**
     * Session store that most methods read through !!, so initializer must run before anything
     * touches it. It holds the step index, the lead flag, the iinId, the exchange value and the
     * login details used to build request URLs.
     */
    var mSession: AppSession? = null
    /**
     * Debug database for request logs. initializer sets it, and insertApiData dereferences it with
     * !! on the disk executor thread.
     */
    private var db: ApiDataBase? = null
    /**
     * One Bundle instance, created empty in initializer, that is handed as arguments to every step
     * fragment. Each successful API call writes "result", "iinid" and "appid" into it before the
     * next fragment is shown, so later fragments see what earlier steps stored.
     */
    lateinit var mBundle: Bundle
    private var mDomainName: String = ""
    /**
     * Result text of the last step-one reply that opened the video KYC dialog. VideoKycActivity
     * receives it as its "result" extra.
     */
    private var mResultData: String = ""
    /**
     * Records where the activity was opened from, and defaults to "nowhere". The value "profile",
     * compared without case, makes back from FatcaFragment finish. For exchange value "2" it also
     * makes the id come from "bseid" instead of "uccid".
     */
    private var mNavFrom: String = ""
    /**
     * Fragment index to show next. After a step succeeds it is the server's stepNo minus one, so a
     * reply with stepNo 3 gives 2 and NomineeFragment.
     */
    private var mStepNoToProceed: Int = 0
    /**
     * KYC dialog, assigned only in callKYCDialog. Both video KYC success handlers dismiss it, so
     * they may only run after callKYCDialog has built it.
     */
    private lateinit var dialog: Dialog
    /**
     * One loader shared by every API call. Each call shows it before sending, and the response or
     * error handler closes it through its dialog property.
     */
    val progressBar = CustomProgressBar()
    /**
     * Exchange id taken from the launch result: "iinid" for value "1", "bseid" or "uccid" for "2".
     * The UCC step two to four calls send it when their own uccid argument is empty. It is
     * lateinit and only assigned for those two exchange values.
     */
    private lateinit var mIInid: String
    /**
     * Running snapshot of the investor's data. It starts as the launch "result" JSON, each
     * successful step merges the fields it sent, and its text is written back into mBundle as
     * "result" so the next fragment can prefill from it.
     */
    private lateinit var mJSONObject: JSONObject
    /**
     * True only when the "route" extra equals "mp". Both step-one calls send it as
     * isManageProfileSection.
     */
    private var isManageProfileSection:Boolean = false
    /**
     * KYC status sent by the latest step-one call in this activity, and empty until one runs.
     * onBackPressed uses it to decide whether back from PersonalInfoFragment returns to
     * PanKycFragment or finishes.
     */
    private var mKycStatusFromApi: String = ""

    // Java-style accessor forms that some calls below use
    private fun CustomProgressBar.getDialog(): Dialog = this.dialog
    private fun OnBoardingActivity.getMSession(): AppSession? = mSession

    // Stores the API call in the debug database on the disk executor
    private fun insertApiData(url: String, req: String, res: String, step: String, dateTime: String, endPoint: String) {
        // The row is built on the calling thread, which is usually Volley's response callback on
        // the main thread. Only the insert runs on the disk executor, so logging does not hold up
        // the response handling that follows.
        val api = ApiDataModel(url, req, res, step, dateTime, endPoint)
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(api)
        }
    }

    /**
     * setContentView comes first because getDataFromBundle ends by recoloring the stepper views
     * and loading a fragment into R.id.fl_main_container. initializer must precede
     * getDataFromBundle because that method reads mSession and writes into mBundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        initializer()
        getDataFromBundle()
        // The toolbar back arrow goes through onBackPressed, so it follows the same per-fragment
        // rules as the system back key.
        iv_back_on_board.setOnClickListener { onBackPressed() }
    }

    private fun initializer() {
        // The database and session are obtained from their getInstance calls. mBundle starts empty
        // on each onCreate and is filled only from the launch extras.
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
    }

    /**
     * Reads the launch extras in a fixed order: domain, route, origin, result JSON, step number,
     * then the exchange id. It builds mBundle from them and finally shows the fragment for the
     * session's step index, so every later step starts from what this method stored.
     */
    private fun getDataFromBundle() {
        val mIntent = intent
        // Without a "domain_name" extra the session's userBrokerDomain is used, and every later
        // request URL is built from that value.
        mDomainName = if (mIntent != null && mIntent.hasExtra("domain_name")) {
            mIntent.getStringExtra("domain_name")!!
        } else {
            mSession!!.userBrokerDomain
        }


        // A "route" of exactly "mp" marks the manage-profile flow. Any other route value clears
        // the flag, and a missing extra leaves it at its default false.
        if (mIntent != null && mIntent.hasExtra("route")){
            val route =  mIntent.getStringExtra("route")

            if (route.equals("mp")) {
                isManageProfileSection = true
            } else {
                isManageProfileSection = false
            }
        }

        // A missing origin becomes "nowhere". That value matches none of the "profile" checks, so
        // the flow behaves as the non-profile case.
        mNavFrom = if (mIntent != null && mIntent.hasExtra("fromNavigationPoint")) {
            mIntent.getStringExtra("fromNavigationPoint")!!
        } else {
            "nowhere"
        }
        // The "result" extra may be absent or the literal text "null";
        // both give an empty JSONObject, so every optString/optInt below reads as empty or 0
        // instead of throwing.
        mJSONObject = if (TextUtils.isEmpty(mIntent.getStringExtra("result")) || mIntent.getStringExtra("result").toString()
                        .equals("null", true)
        ) {
            JSONObject()
        } else {
            // A non-empty extra that is not JSON object text makes this constructor throw
            // JSONException, and getDataFromBundle does not catch it.
            JSONObject(mIntent.getStringExtra("result").toString())
        }


        // An explicit "stepNo" extra wins over the JSON field. getIntExtra returns its default 5
        // only when the key holds something other than an int. Without the extra, optInt gives the
        // JSON value, or 0 when it is absent.
        mStepNoToProceed = if (mIntent != null && mIntent.hasExtra("stepNo")) {
            mIntent.getIntExtra("stepNo", 5)
        } else {
            mJSONObject.optInt("stepNo")
        }

        // The session stores a fragment index. Values above 1 are lowered by one, while 0 and 1
        // are kept as they are. So stepNo 4 becomes 3 and shows BankDetailFragment, stepNo 6
        // becomes 5 and falls to the default case, and both 1 and 2 end at index 1,
        // PersonalInfoFragment.
        if (mStepNoToProceed > 1) {
            mSession?.stepNo = mStepNoToProceed - 1
        } else {
            mSession?.stepNo = mStepNoToProceed
        }

        // optString returns an empty string for a missing key, so a result without the id leaves
        // mIInid empty rather than unset.
        if (mSession!!.exchangeNseBseMfu == "1") {
            mIInid = mJSONObject.optString("iinid")
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            if (mNavFrom.equals("profile", true)) {
                mIInid = mJSONObject.optString("bseid")
            } else {
                mIInid = mJSONObject.optString("uccid")
            }
        }

        // The bundle always carries the domain, the full snapshot text as "result" and the origin
        // as "cameFrom", so every fragment can rebuild its form from the same data.
        mBundle.putString("domain_name", mDomainName)
        mBundle.putString("result", mJSONObject.toString())
        mBundle.putString("cameFrom", mNavFrom)
        // For value "1" the fragments get "iinid" from the result, or "nseid" when "iinid" is
        // missing or empty.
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
        // appid and the unadjusted step number are passed on as they are. The bundle's "stepNo" is
        // the value before the minus-one adjustment made for the session.
        mBundle.putString("appid", mJSONObject.optString("appid"))
        mBundle.putInt("stepNo", mStepNoToProceed)
        // A stored -1 is raised to 0 so that PanKycFragment is shown. For example, a "stepNo"
        // extra of -1 is not above 1, so it is stored as -1 and then reset here.
        if (mSession != null && mSession!!.stepNo == -1) {
            mSession?.stepNo = 0
        }


        if (mSession != null) {
            // The starting fragment comes from the session's stepNo, not from mStepNoToProceed, so
            // the adjustments above decide the first screen.
            val mStepNo = mSession!!.stepNo
            initiateUiSetup(mStepNo, mBundle)
        }
    }

    /**
     * Indices 0 to 4 map one to one onto the five fragments through replaceFragments. Any other
     * index, such as 5 or -2, shows PanKycFragment with the step-one header but without the bundle
     * as its arguments.
     */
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
     * Every step is pushed on the back stack with a fade. Moving backwards through
     * replaceFragments pushes again, so the stack count grows with each move, and onBackPressed
     * therefore decides by fragment type rather than by popping.
     */
    private fun loadFragment(mFragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(
                R.id.fl_main_container, mFragment
        ).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit()
    }

    /**
     * Entry point the fragments reach through OnFragmentChangeListener. For ids 0 to 4 it attaches
     * the given bundle, loads the fragment and recolors the header for that step. Any other id
     * does nothing, and a null bundle leaves the fragment without arguments.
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
     * Header for step one. A reached step gets a colorPrimary circle, a white number and its
     * tv_horizontal connector in colorPrimary. Later steps get a white circle, a colorPrimary
     * number and a white connector. Step 5 has no connector, so four connectors serve five
     * circles.
     */
    private fun onStepOneProceed() {
        tv_toolbar_title.text = getString(R.string.toolBar_title_on_boarding_pan)
        fab_step_1.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        tv_horizontal_1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        // Step 1's number uses R.color.colorWhite, while the other reached steps use
        // R.color.white.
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
     * Header for step two. Circles and connectors 1 and 2 are filled, and 3 to 5 are set back to
     * white, so arriving here from a later step also clears those steps.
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

    override fun onBackPressed() {
        val mCurrentFragment = supportFragmentManager.findFragmentById(R.id.fl_main_container)
        val count = supportFragmentManager.backStackEntryCount
        when {
            // PanKycFragment is the first step, so back leaves the activity.
            mCurrentFragment is PanKycFragment -> {
                finish()
            }
            mCurrentFragment is PersonalInfoFragment -> {
                // Back from the personal step returns to PanKycFragment only when step one sent a
                // KYC status other than "0", empty or "null". For "1" it returns. For "0", or when
                // no step-one call ran in this activity, it finishes.
                if (!mKycStatusFromApi.equals("0", true) && mKycStatusFromApi != "" && !mKycStatusFromApi.equals("null", true)) {
                    replaceFragments(0, mBundle)
                } else {
                    finish()
                }
            }
            mCurrentFragment is NomineeFragment -> {
                replaceFragments(1, mBundle)
            }
            mCurrentFragment is BankDetailFragment -> {
                // Once the session's lead is "0", back from the bank step is refused with a
                // snackbar instead of returning to NomineeFragment.
                if (mSession?.lead.equals("0", true)) UtilityKotlin.onSnackSuccess(findViewById<ImageView>(R.id.iv_back_on_board), "You profile is already created.Please proceed further", this) else replaceFragments(2, mBundle)
            }
            mCurrentFragment is FatcaFragment -> {
                // When the activity was opened from "profile", back from FATCA finishes instead of
                // returning to BankDetailFragment.
                if (mNavFrom.equals("profile", true)) {
                    finish()
                } else {
                    replaceFragments(3, mBundle)
                }
            }
            // This case is reached only when the container holds none of the five step fragments.
            // A single stack entry then closes the activity, and with more entries the framework
            // pops normally.
            count == 1 -> finish()
            else -> super.onBackPressed()
        }
    }

    /**
     * Header for step three. From here on the step methods look views up with findViewById, which
     * reaches the same views as the synthetic properties used in steps one and two.
     */
    private fun onStepThreeProceed() {
        findViewById<CustomTextViewBold>(R.id.tv_toolbar_title).text = getString(R.string.toolBar_title_on_boarding_nominee_details)
        findViewById<FloatingActionButton>(R.id.fab_step_1).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_1).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_1).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

        findViewById<FloatingActionButton>(R.id.fab_step_2).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_2).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_2).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_3).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_3).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_3).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_4).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.tv_horizontal_4).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<CustomTextViewBold>(R.id.tv_step_4).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

        findViewById<FloatingActionButton>(R.id.fab_step_5).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        findViewById<CustomTextViewBold>(R.id.tv_step_5).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * Header for step four. Circles and connectors 1 to 4 are filled, and only step 5 is set back
     * to white.
     */
    private fun onStepFourProceed() {
        findViewById<CustomTextViewBold>(R.id.tv_toolbar_title).text = getString(R.string.toolBar_title_on_boarding_bank_details)
        findViewById<FloatingActionButton>(R.id.fab_step_1).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_1).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_1).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

        findViewById<FloatingActionButton>(R.id.fab_step_2).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_2).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_2).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_3).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_3).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_3).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_4).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_4).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_4).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_5).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        findViewById<CustomTextViewBold>(R.id.tv_step_5).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * Header for step five. All five circles are filled and every number is white.
     */
    private fun onStepFiveProceed() {
        findViewById<CustomTextViewBold>(R.id.tv_toolbar_title).text = getString(R.string.toolBar_title_on_boarding_fatca)
        findViewById<FloatingActionButton>(R.id.fab_step_1).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_1).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_1).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))


        findViewById<FloatingActionButton>(R.id.fab_step_2).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_2).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_2).setTextColor(ContextCompat.getColor(this, R.color.white))


        findViewById<FloatingActionButton>(R.id.fab_step_3).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_3).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_3).setTextColor(ContextCompat.getColor(this, R.color.white))


        findViewById<FloatingActionButton>(R.id.fab_step_4).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_4).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_4).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_5).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_5).setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    /**
     * Both button listeners are empty, so either button only closes the dialog. The API calls use
     * it for replies with status -1.
     */
    fun showDialogMessage(mTitle: String, mMessage: String, mPositive: String, mNegative: String) {
        MaterialAlertDialogBuilder(this, R.style.CutShapeTheme)
            .setTitle(mTitle)
            .setMessage(mMessage)
            .setPositiveButton(mPositive) { _, _ ->
            }
            .setNeutralButton(mNegative) { _, _ ->
            }
            .show()
    }

    /**
     * Final dialog of the flow. It shows the given message with a circular reveal and offers one
     * button that leaves onboarding for the profile chooser that matches the session's exchange
     * value.
     */
    private fun showAccountConfirmationDialog(mMessage: String, mBundle: Bundle) {
        val dialogView = View.inflate(this@OnBoardingActivity, R.layout.dialog_account_confirm, null)
        val dialog = Dialog(this@OnBoardingActivity, R.style.MyAlertDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        // The back icon is hidden, so the dialog can only be left through its button or the back
        // key handled below.
        dialog.findViewById<ImageView>(R.id.iv_back_conf_profile).visibility = View.GONE
        val mTvMessage = dialog.findViewById<TextView>(R.id.textView23)
        mTvMessage.text = mMessage

        val button = dialog.findViewById<Button>(R.id.button2)

        // The reveal runs once the dialog is shown, and the button click runs it again before
        // leaving.
        dialog.setOnShowListener {
            dialogView.revealShow(dialog)
        }

        // The dialog consumes back and acts once, on key release. The same lead == "0" rule
        // as the bank step applies; otherwise the dialog closes and the activity's own back
        // handling runs.
        dialog.setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    if (getMSession()?.lead.equals("0", true)) UtilityKotlin.onSnackSuccess(mTvMessage, "You profile is already created.Please proceed further", this@OnBoardingActivity) else { dialog.dismiss(); onBackPressed() }
                }
                true
            } else false
        }

        // The chooser is started with NEW_TASK and CLEAR_TASK, so it becomes the root of a fresh
        // task, and this activity is finished as well. Values "1", "2" and "3" pick the Nse, Bse
        // and Mfu chooser. Any other value only closes the dialog and stays in onboarding.
        button.setOnClickListener {
            dialogView.revealShow(dialog)
            when {
                getMSession()!!.exchangeNseBseMfu.equals("1", true) -> {
                    startActivity(Intent(this@OnBoardingActivity, ChooseOnBoardNseProfileActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION })
                    finish()
                }
                getMSession()!!.exchangeNseBseMfu.equals("2", true) -> {
                    startActivity(Intent(this@OnBoardingActivity, ChooseOnBoardBseProfileActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION })
                    finish()
                }
                getMSession()!!.exchangeNseBseMfu.equals("3", true) -> {
                    startActivity(Intent(this@OnBoardingActivity, ChooseOnBoardMfuProfileActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION })
                    finish()
                }
            }
            dialog.dismiss()

        }
        // A transparent window background leaves only the inflated layout visible, so the reveal
        // shape is what the user sees.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    // Circular reveal of the dialog content, starting from the activity's FAB
    @TargetApi(21)
    private fun View.revealShow(dialog: Dialog){
        // This is View.findViewById on the receiver, so R.id.dialog is looked up inside the
        // inflated dialog view, not in the activity.
        val dialogLayout = findViewById<View>(R.id.dialog)
        // The FAB is looked up in the activity's layout, which is why the receiver is written as
        // this@OnBoardingActivity.
        val fab = this@OnBoardingActivity.findViewById<FloatingActionButton>(R.id.fab)
        // The reveal centre is the FAB's horizontal middle and 56 px below its bottom edge. For x
        // 900, width 140, y 40 and height 140 this gives (970, 236), which is then used as a point
        // in the dialog layout.
        val x: Int = (fab.x + fab.width / 2).toInt()
        val y: Int = fab.y.toInt() + fab.height + (56)

        val height = dialogLayout.height
        val width = dialogLayout.width

        // The diagonal is used as the end radius, so a circle grown from any centre inside the
        // layout covers all of it. A layout of 1000 by 600 gives about 1166.
        val hypotenuse = Math.hypot(width.toDouble(), height.toDouble()).toInt()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val anim = ViewAnimationUtils.createCircularReveal(dialogLayout, x, y, 0f, hypotenuse.toFloat())
            // The layout is made visible just before the 700 ms reveal starts, and the reveal
            // grows from radius 0.
            dialogLayout.visibility = View.VISIBLE
            anim.duration = 700
            anim.start()
        }
        else
            throw NotImplementedError("An operation is not implemented: " + "VERSION.SDK_INT < LOLLIPOP")
    }

    // This part of the OnBoardingActivity class holds the KYC dialog, the lookup of the
    // selected user, and the request that creates the IIN step.
    private fun callKYCDialog(
        mMail: String, mMobile: String, mAppId: String, mName: String,
        mRedirectUrl: String, mResultData: String, mBundle: Bundle
    ) {
        // Assigns the dialog field, which the video KYC success handlers later dismiss when the
        // KYC URL arrives.
        dialog = Dialog(this, R.style.Theme_AppCompat_Light)
        dialog.setContentView(R.layout.dialog_video_kyc)
        
        val TvMail: TextView = dialog.findViewById(R.id.TvEmail)
        val TvMobile: TextView = dialog.findViewById(R.id.TvMobile)
        val info: TextView = dialog.findViewById(R.id.info)
        var tvCancel: View = dialog.findViewById<View>(R.id.later_btn)
        // Later closes the dialog and shows the fragment for the step index that the step-one
        // reply stored in the session, so video KYC is skipped for now.
        tvCancel.setOnClickListener {
            dialog.dismiss()
            mSession?.let { initiateUiSetup(it.stepNo,mBundle) }
        }

        var tvProceed: View = dialog.findViewById<View>(R.id.proceed_btn)
        // Proceed sends the video KYC request for exchange value "1" or "2"; any other value does
        // nothing. The !! throws if the session has no username.
        tvProceed.setOnClickListener {
            if (mSession!!.exchangeNseBseMfu == "1") {
                callVideoKycApi(
                    mMail, mMobile, mAppId, mSession?.username!!,
                    mName, mRedirectUrl,mResultData
                )
            } else if (mSession!!.exchangeNseBseMfu == "2") {
                callVideoKycBseApi(
                    mMail, mMobile, mAppId, mSession?.username!!,
                    mName, mRedirectUrl,mResultData
                )
            }

        }
        // The help text and the contact details come from the app name and from the session, not
        // from the arguments passed in.
        info.setText("You can also contact "+getString(R.string.app_name) +" for KYC at:")
        TvMail.setText(mSession?.userEmail)
        TvMobile.setText(mSession?.telNumber)
        // Because the dialog is cancelable, back closes it. Unlike Later, that does not show the
        // next step, so the user stays on the current fragment.
        dialog.setCancelable(true)
        dialog.setOnDismissListener {
        }
        dialog.show()
    }

    /**
     * Step one for the IIN path. It posts PAN, name, date of birth, email and mobile. On success
     * it merges them into the snapshot, then either goes to the next fragment when the KYC status
     * is "0" or first opens the video KYC dialog.
     */
    fun callCreateIiNStepApi(
        mStepNo: Int, mDob: String, mInvestorName: String, mEmail: String, mPan: String, mMob: String, mKycStatus: String
    ) {
        progressBar.show(this,
            "Saving your Details...",
            R.drawable.ic_form_submit
        )
        // The selected-user JSON object is appended to the URL as its text, directly after
        // POST_CREATE_IIN_API, for example …{"uid":"7","levelNo":"2"}.
        val mUrl = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_CREATE_IIN_API + getSelectedUser()

        try {
            val jsonParams = JSONObject()
            jsonParams.put("stepNo", mStepNo)
            // taxStatusCode, its description and the gender are fixed values here. Only the date
            // of birth, name, email, mobile and PAN come from the form.
            jsonParams.put("taxStatusCode", "01")
            jsonParams.put("taxStatusDescription", "Individual")
            jsonParams.put("dob", mDob)
            jsonParams.put("investorName", mInvestorName)
            jsonParams.put("email", mEmail)
            jsonParams.put("gender", "M")
            jsonParams.put("mobileNo", mMob)
            jsonParams.put("firstHolderPAN", mPan)
            jsonParams.put("isManageProfileSection", isManageProfileSection)
            // personName and mKycStatusFromApi are set before the request is queued, so they hold
            // the new values even when the call fails.
            mSession?.personName=mInvestorName
            mKycStatusFromApi = mKycStatus
            val mJsonObjectRequest =
                    CreateIiNStepRequest(
                        this, mUrl, jsonParams, mKycStatus, mInvestorName, mEmail, mMob, mPan, mDob,
                        Request.Method.POST, mUrl, jsonParams,
                        Response.Listener { mResponse ->
                            try {
                                // The loader is closed first, so every branch below, an exception
                                // included, starts with it gone. The later dismiss calls repeat
                                // this on the same dialog.
                                progressBar.dialog.dismiss()
                                // status 0 means success. optInt also returns 0 for a reply
                                // without "status", and such a reply takes this branch too.
                                if (mResponse.optInt("status") == 0) {
                                    val mResult = mResponse.optJSONObject("result")

                                    // The log row pairs the request body with the result object's
                                    // text under "Onboarding Step 1". A missing result is logged
                                    // as the text "null".
                                    val mStrRES = jsonParams.toString()
                                    val mStrStatus = mResult.toString()

                                    val datetime: String = TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis())
                                    insertApiData(
                                        mUrl, mStrRES, mStrStatus, "Onboarding Step 1",
                                        datetime, Config.POST_CREATE_IIN_API
                                    )

                                    if (mResult != null) {
                                        val mAppId = mResult.optString("iinid")
                                        // The redirect URL joins the domain, a fixed host suffix,
                                        // Config.REDIRECT_URL and the new iinid. It goes both to
                                        // the video KYC request and to VideoKycActivity.
                                        val mRedirectUrl = "https://" + mDomainName + ".portal.example/" + Config.REDIRECT_URL + mAppId
                                        // Both branches store the same fields and step index. KYC
                                        // status "0" goes straight to the next fragment. Any other
                                        // status waits in the KYC dialog, whose Later button shows
                                        // that fragment.
                                        if (mKycStatus.equals("0", ignoreCase = true)) {
                                            mSession?.iinId = mResult.optString("iinid")
                                            mJSONObject.put("investorName", mInvestorName)
                                            mJSONObject.put("email", mEmail)
                                            mJSONObject.put("mobileNo", mMob)
                                            mJSONObject.put("firstHolderPAN", mPan)
                                            mJSONObject.put("dob", mDob)
                                            mBundle.putString("result", mJSONObject.toString())
                                            mBundle.putString("mKycStatus", mKycStatus)
                                            mBundle.putString("iinid", mResult.optString("iinid"))
                                            mBundle.putString("appid", mResult.optString("appid"))
                                            // A reply stepNo of 2 becomes index 1, so
                                            // PersonalInfoFragment is shown next.
                                            mStepNoToProceed = mResult.optInt("stepNo")
                                            mStepNoToProceed -= 1
                                            mSession?.stepNo = mStepNoToProceed
                                            mSession?.let { initiateUiSetup(it.stepNo,mBundle) }
                                        } else {
                                            mSession?.iinId = mResult.optString("iinid")
                                            mJSONObject.put("investorName", mInvestorName)
                                            mJSONObject.put("email", mEmail)
                                            mJSONObject.put("mobileNo", mMob)
                                            mJSONObject.put("firstHolderPAN", mPan)
                                            mJSONObject.put("dob", mDob)
                                            mBundle.putString("result", mJSONObject.toString())
                                            mBundle.putString("mKycStatus", mKycStatus)
                                            mBundle.putString("iinid", mResult.optString("iinid"))
                                            mBundle.putString("appid", mResult.optString("appid"))
                                            mStepNoToProceed = mResult.optInt("stepNo")
                                            mStepNoToProceed -= 1
                                            mSession?.stepNo = mStepNoToProceed
                                            // The result text is stored in the activity field and
                                            // passed on. VideoKycActivity later receives it as its
                                            // "result" extra.
                                            mResultData = mResult.toString()
                                            callKYCDialog(
                                                mEmail, mMob, mResult.optString("appid"),
                                                mInvestorName, mRedirectUrl,mResultData,mBundle
                                            )
                                        }
                                    } else {
                                        // A success status without a result object shows the
                                        // server message and leaves the user on the current step.
                                        UtilityKotlin.onSnackFailure(
                                            findViewById(R.id.appbar),
                                            mResponse.optString("message"),this
                                        )
                                        progressBar.dialog.dismiss()
                                    }
                                } else {
                                    progressBar.dialog.dismiss()

                                    // isFirstStepCompleted is set to true for every non-zero
                                    // status, before the message is shown.
                                    mSession?.isFirstStepCompleted = true

                                    // Status -1 gets a dialog with the message, and any other
                                    // non-zero status gets a snackbar.
                                    if (mResponse.optInt("status") == -1) {
                                        showDialogMessage(
                                            "Message",
                                            mResponse.optString("message"),"Ok", "Cancel")
                                    } else {
                                        UtilityKotlin.onSnackFailure(
                                            findViewById(R.id.appbar),
                                            mResponse.optString("message"),this
                                        )
                                    }
                                }
                            } catch (e: java.lang.Exception) {
                                // Exceptions in the success handler are only printed. The loader
                                // is already closed and the screen stays as it is.
                                e.printStackTrace()
                            }
                        },
                        Response.ErrorListener { error ->
                            progressBar.dialog.dismiss()
                            // An error with a body shows that body's "error" field. A body that is
                            // not JSON throws JSONException, which is only printed, so the user
                            // sees nothing more than the closed loader.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                val mError = VolleyError(String(error.networkResponse.data))
                                try {
                                    if (mError.message != null) {
                                        UtilityKotlin.onSnackFailure(
                                            findViewById(R.id.appbar),
                                            JSONObject(mError.message).optString("error"),this
                                        )
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            } else if (error is com.android.volley.NoConnectionError
                            ) {
                                // A missing connection gets the no-internet snack. A timeout
                                // matches neither branch and leaves only the closed loader.
                                UtilityKotlin.showSnack(this, getString(R.string.no_internet))
                            }
                        }
                    )
                    // The policy reports a fixed 50000 ms timeout and never changes its count; a
                    // 401 is rethrown from retry() so Volley stops instead of trying again.
                    mJsonObjectRequest.setRetryPolicy(object : RetryPolicy {
                        override fun getCurrentTimeout(): Int {
                            return 50000
                        }

                        override fun getCurrentRetryCount(): Int {
                            return 50000
                        }

                        @Throws(VolleyError::class)
                        override fun retry(error: VolleyError) {
                            // An error without a networkResponse, as on a timeout, is not a 401. A
                            // 401 shows the session-expired dialog; every error is rethrown, so the
                            // request is not retried.
                            if (error.networkResponse?.statusCode == 401) {
                                (application as AppApplication).showCommonDailog(
                                    this@OnBoardingActivity,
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
            val queue = AppApplication.requestQueue(this)
            queue.add(mJsonObjectRequest)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the object that says whose data a request is for. It takes the client picked in
     * AppApplication.mJsonObjectClient when a broker is logged in, and the session's own uid and
     * levelNo otherwise. Fields missing from the client object come out as empty strings through
     * optString.
     */
    private fun getSelectedUser(): JSONObject {
        val mObject = JSONObject()
        try {
            val mUid: String
            val mLevelNo: String

            // hasLoging and loginType "broker" must both hold. Any other login type, or no login,
            // uses the session's values.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                mUid = AppApplication.mJsonObjectClient.optString("uid")
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                mUid = mSession!!.uid
                mLevelNo = mSession!!.levelNo
            }

            // Both catches only print, so a failure while filling leaves a partial or empty
            // object, and that object is still returned and appended to the URL.
            mObject.put("uid", mUid)
            mObject.put("levelNo", mLevelNo)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return mObject
    }

    //Video KYC API Integration
    private fun callVideoKycApi(
        mEmail: String,
        mMob: String,
        mAppId: String,
        mUserName: String,
        mName: String,
        mUrl: String,
        mResultData: String
    ) {
        // Sends the IIN video KYC request. On success, the server's "result" is the KYC URL that
        // VideoKycActivity opens.
        progressBar.show(this, "Proceeding to Video KYC...", R.drawable.ic_form_submit)
        // Unlike the step calls, this URL has no selected-user suffix.
        val url =
            "https://" + mDomainName + mSession!!.getHostingPath() + Config.POST_DO_VIDEO_KYC_API
        try {
            val mJsonObject = JSONObject()
            mJsonObject.put("email", mEmail)
            mJsonObject.put("phone", mMob)
            // appid is the step-one reply's appid and redirectUrl is the URL built there; both
            // reach this call through callKYCDialog.
            mJsonObject.put("appid", mAppId)
            mJsonObject.put("username", mUserName)
            mJsonObject.put("name", mName)
            mJsonObject.put("redirectUrl", mUrl)
            val jsonRequest = VideoKycRequest(
                this, url, mJsonObject, mResultData, mUrl,
                Request.Method.POST, url, mJsonObject,
                Response.Listener { response ->
                    try {
                        progressBar.getDialog().dismiss()
                        if (response.optInt("status") == 0) {
                            // The KYC dialog closes before the URL is checked, so an empty result
                            // leaves the user on the current fragment with a snackbar.
                            dialog.dismiss()
                            insertApiData(url, mJsonObject.toString(),
                                response.optString("result").toString(), "Onboarding Step 2", TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.POST_DO_VIDEO_KYC_API)
                            var result: String? = response.optString("result")
                            // result must be non-empty and must not be the text "null", because
                            // optString can return that text for a JSON null.
                            if (!TextUtils.isEmpty(result) && !result!!.equals(
                                    "null",
                                    true
                                )
                            ) {
                                val intent =
                                    Intent(this@OnBoardingActivity, VideoKycActivity::class.java)
                                intent.putExtra("result", mResultData)
                                intent.putExtra("domain_name", mDomainName)
                                intent.putExtra("kyc_url", result)
                                intent.putExtra("redirect_url", mUrl)
                                // This activity is not finished, so returning from
                                // VideoKycActivity comes back to the current step.
                                startActivity(intent)
                            } else {
                                UtilityKotlin.onSnackFailure(
                                    findViewById<AppBarLayout>(R.id.appbar) as View,
                                    response.optString("message"),
                                    this@OnBoardingActivity
                                )
                            }

                        } else {
                            // On a non-zero status the KYC dialog stays open and the message is
                            // shown as a snackbar.
                            progressBar.getDialog().dismiss()
                            UtilityKotlin.onSnackFailure(
                                findViewById<AppBarLayout>(R.id.appbar) as View,
                                response.optString("message"),
                                this@OnBoardingActivity
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->

                progressBar.getDialog().dismiss()
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                    // The error body is decoded as UTF-8 and parsed as JSON to show its "error"
                    // field.
                    var errorMsg: String = String(error.networkResponse.data, Charsets.UTF_8)
                    val errorObj = VolleyError(errorMsg)
                    try {
                        if (errorObj.message != null) {
                            UtilityKotlin.onSnackFailure(
                                findViewById<AppBarLayout>(R.id.appbar) as View,
                                JSONObject(errorMsg).optString("error"),
                                this@OnBoardingActivity
                            )
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else if (error is NoConnectionError) {
                    UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                }

            })
            jsonRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // A 401 is treated as an expired session: the user is asked to log in
                    // again, and the error is rethrown so the request is not retried.
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity
                            , getString(R.string.txt_session_expired)
                            , getString(R.string.txt_please_login_again_for_continue)
                            , "sessionExpired");
                        throw error
                    }
                    throw error
                }

            }
            // The request goes on the app's shared request queue.
            AppApplication.requestQueue(this).add(jsonRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Create IIN Step-2 API Integration
    fun callCreateIiNStepTwoApi(
        mStepNo: Int,
        mIinId: String,
        mPin: String,
        mCity: String,
        mState: String,
        mCountry: String,
        mAdd1: String,
        mAdd2: String
    ) {
        // Step two for the IIN path. It posts the address with a fixed single-holding code. On
        // success it stores the address in the snapshot and moves to the step the server returns,
        // unless the reply carries isLead 0.
        progressBar.show(this, "Saving your  details...", R.drawable.ic_form_submit)
        val mUrl = "https://" + mDomainName + mSession!!.getHostingPath() + Config.POST_CREATE_IIN_API + getSelectedUser()
        try {
            val mJsonObject = JSONObject()
            mJsonObject.put("stepNo", mStepNo)
            mJsonObject.put("iinid", mIinId)
            // holdingCode and its description are fixed. The address comes from the form and the
            // iinid from the caller.
            mJsonObject.put("holdingCode", "SI")
            mJsonObject.put("holdingNatureDescription", "Single")
            mJsonObject.put("pincode", mPin)
            mJsonObject.put("city", mCity)
            mJsonObject.put("state", mState)
            mJsonObject.put("country", mCountry)
            mJsonObject.put("address1", mAdd1)
            mJsonObject.put("address2", mAdd2)
            val jsonRequest = CreateIiNStepTwoRequest(
                this, mUrl, mJsonObject, mAdd1, mAdd2, mPin, mCity, mState, mCountry,
                Request.Method.POST, mUrl, mJsonObject,
                Response.Listener { response ->
                    try {
                        progressBar.getDialog().dismiss()
                        if (response.optInt("status") == 0) {
                            val jsonObject1 = response.optJSONObject("result")

                            // The reply is logged under "Onboarding Step 2" before the null check,
                            // so a missing result is logged as "null" as well.
                            insertApiData(mUrl, mJsonObject.toString(), jsonObject1.toString(), "Onboarding Step 2", TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.POST_CREATE_IIN_API)
                            if (jsonObject1 != null) {
                                mSession?.setIinId(jsonObject1.optString("iinid"))
                                mBundle.putString("iinid", jsonObject1.optString("iinid"))
                                mBundle.putString("appid", jsonObject1.optString("appid"))
                                mJSONObject.put("address1",mAdd1)
                                mJSONObject.put("address2",mAdd2)
                                mJSONObject.put("pincode",mPin)
                                mJSONObject.put("city",mCity)
                                mJSONObject.put("state",mState)
                                mJSONObject.put("country",mCountry)
                                mBundle.putString("result", mJSONObject.toString())
                                // stepNo 3 in the reply gives index 2, NomineeFragment.
                                mStepNoToProceed = jsonObject1.optInt("stepNo") - 1
                                mSession?.setStepNo(mStepNoToProceed)
                                // isLead 0 stores lead "0" and shows the confirmation dialog
                                // instead of the next step. From then on, back from the bank step
                                // and the dialog's back key are refused. A missing isLead
                                // continues to the next fragment.
                                if (jsonObject1.has("isLead") && jsonObject1.getInt("isLead") == 0) {
                                    mSession?.setLead(jsonObject1.optInt("isLead").toString())
                                    showAccountConfirmationDialog(response.optString("message"), mBundle);
                                } else {
                                    mSession?.let { initiateUiSetup(it.getStepNo(), mBundle) }
                                }
                            } else {
                                UtilityKotlin.onSnackFailure(
                                    findViewById<AppBarLayout>(R.id.appbar) as View,
                                    response.optString("message"),
                                    this@OnBoardingActivity
                                )
                                progressBar.getDialog().dismiss()
                            }

                        } else {
                            progressBar.getDialog().dismiss()
                            // Status -1 gets a message dialog and other failures get a snackbar,
                            // as in step one. Unlike step one, isFirstStepCompleted is not touched
                            // here.
                            if (response.optInt("status") === -1) {
                                showDialogMessage(
                                    "Message",
                                    response.optString("message"), "Ok",
                                    "Cancel")
                            } else {
                                UtilityKotlin.onSnackFailure(
                                    findViewById<AppBarLayout>(R.id.appbar) as View,
                                    response.optString("message"),
                                    this@OnBoardingActivity
                                )
                            }

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->

                progressBar.getDialog().dismiss()
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                    var errorMsg: String = String(error.networkResponse.data, Charsets.UTF_8)
                    val errorObj = VolleyError(errorMsg)
                    try {
                        if (errorObj.message != null) {
                            UtilityKotlin.onSnackFailure(
                                findViewById<AppBarLayout>(R.id.appbar) as View,
                                JSONObject(errorMsg).optString("error"),
                                this@OnBoardingActivity
                            )
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else if (error is NoConnectionError) {
                    UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                }

            })
            jsonRequest.retryPolicy = object : RetryPolicy {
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
                            this@OnBoardingActivity
                            , getString(R.string.txt_session_expired)
                            , getString(R.string.txt_please_login_again_for_continue)
                            , "sessionExpired");
                        throw error
                    }
                    throw error
                }

            }
            // The request goes on the app's shared request queue.
            AppApplication.requestQueue(this).add(jsonRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Posts the nominee details (step 3) of the IIN creation and moves the UI on when the server accepts them.
    fun callCreateIiNStepThreeApi(mStepNo: Int, mIinId: String, mNomineeJson: JSONObject) {
        progressBar.show(this, "Saving your nominee details...", R.drawable.ic_form_submit)
        val url = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_CREATE_IIN_API + getSelectedUser()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            jsonObject.put("iinid", mIinId)
            // The whole nominee object from the form is sent under "nominees", without reshaping.
            jsonObject.put("nominees", mNomineeJson)

            val request = CreateIiNStepThreeRequest(this, url, jsonObject, mNomineeJson, Request.Method.POST, url,
                jsonObject, object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        try {
                            progressBar.dialog.dismiss()
                            if (response.optInt("status") == 0) {
                                val result = response.optJSONObject("result")
                                insertApiData(
                                    url, jsonObject.toString(), result.toString(),
                                    "Onboarding Step 3", TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.POST_CREATE_IIN_API
                                )
                                if (result != null) {
                                    mSession?.iinId = result.optString("iinid")
                                    mBundle.putString("iinid", result.optString("iinid"))
                                    mBundle.putString("appid", result.optString("appid"))
                                    // Only nominee1 is copied into the snapshot. getJSONObject
                                    // throws when "nominee1" is missing, and the catch below only
                                    // prints, so the next step is not shown.
                                    mJSONObject.put("nominee1Name", mNomineeJson.getJSONObject("nominee1").optString("name"))
                                    mJSONObject.put("nominee1Relation", mNomineeJson.getJSONObject("nominee1").optString("relation"))
                                    mJSONObject.put("nominee1Percent", mNomineeJson.getJSONObject("nominee1").optString("percent"))

                                    mBundle.putString("result", mJSONObject.toString())
                                    // stepNo 4 in the reply becomes index 3, BankDetailFragment.
                                    mStepNoToProceed = result.optInt("stepNo")
                                    mStepNoToProceed -= 1
                                    mSession?.stepNo = mStepNoToProceed
                                    mSession?.let { initiateUiSetup(it.stepNo, mBundle) }
                                } else {
                                    UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), response.optString("message"), this@OnBoardingActivity)
                                    progressBar.dialog.dismiss()
                                }
                            } else {
                                progressBar.dialog.dismiss()
                                UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), response.optString("message"), this@OnBoardingActivity)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        progressBar.dialog.dismiss()
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // Make the window touchable again
                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            val volley = VolleyError(String(error.networkResponse.data, Charsets.UTF_8))
                            try {
                                if (volley.message != null)
                                    UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), JSONObject(volley.message).optString("error"), this@OnBoardingActivity)
                            } catch (error: JSONException) {
                                error.printStackTrace()
                            }
                        } else if (error is NoConnectionError) {
                            UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                        }

                    }
                })
            request.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                // A 401 shows the session-expired dialog and rethrows the error, so the request is
                // handed to onErrorResponse instead of being attempted again.
                override fun retry(error: VolleyError) {
                    // networkResponse can be null here, for example on a timeout or lost
                    // connection, so it is read null-safely.
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity,
                            getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            }
            // The request goes on the app's shared request queue.
            val queue = AppApplication.requestQueue(this)
            queue.add(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Posts the bank details (step 4) of the IIN creation and checks FATCA once the investor is no longer a lead.
    fun callCreateIiNStepFourApi(mStepNo: Int, mIinId: String, mBankJson: JSONObject) {
        progressBar.show(this, "Saving your Bank details...", R.drawable.ic_form_submit)
        val url = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_CREATE_IIN_API + getSelectedUser()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            jsonObject.put("iinid", mIinId)
            jsonObject.put("banks", mBankJson)

            val request = CreateIiNStepFourRequest(this, url, jsonObject, mBankJson, Request.Method.POST, url,
                jsonObject, object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        try {
                            // The loader is not closed at the top here. With isLead 0 it stays up
                            // until callCheckFatcaApi's reply closes it, and the other branches
                            // close it themselves.
                            if (response.optInt("status") == 0) {
                                val result = response.optJSONObject("result")
                                insertApiData(
                                    url, jsonObject.toString(), result.toString(), "Onboarding Step 4", TimeDateUtils.getTimeFromTimeStamp(
                                        System.currentTimeMillis()
                                    ), Config.POST_CREATE_IIN_API
                                )
                                if (result != null) {
                                    // These fields come only from "bank1"; a missing "bank1"
                                    // throws and the outer catch only prints it, leaving the
                                    // dialog open.
                                    mJSONObject.put("ifscCode1", mBankJson.getJSONObject("bank1").optString("ifscCode"))
                                    mJSONObject.put("accountNo1", mBankJson.getJSONObject("bank1").optString("accountNo"))
                                    mJSONObject.put("bankName1", mBankJson.getJSONObject("bank1").optString("bankName"))
                                    mJSONObject.put("branchName1", mBankJson.getJSONObject("bank1").optString("branchName"))
                                    mJSONObject.put("bankAddr1", mBankJson.getJSONObject("bank1").optString("bankAddr"))
                                    // The snapshot's investorName is replaced with bank1's
                                    // bankHolderName.
                                    mJSONObject.put("investorName", mBankJson.getJSONObject("bank1").optString("bankHolderName"))
                                    mJSONObject.put("bankHolderName1", mBankJson.getJSONObject("bank1").optString("bankHolderName1"))
                                    mJSONObject.put("bankHolderName2", mBankJson.getJSONObject("bank1").optString("bankHolderName2"))


                                    mBundle.putString("result", mJSONObject.toString())
                                    if (result.has("isLead") && result.getInt("isLead") == 0) {
                                        mSession?.lead = result.optInt("isLead").toString()
                                        // The FATCA check uses the reply's nseid and carries the
                                        // server message on, so the confirmation dialog can show
                                        // it later.
                                        callCheckFatcaApi(result.optString("nseid"), response.optString("message"))
                                    } else {
                                        // Any other isLead value, including a missing one, closes
                                        // the progress dialog and shows the server message.
                                        progressBar.dialog.dismiss()
                                        UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), response.optString("message"), this@OnBoardingActivity)
                                    }

                                } else {
                                    progressBar.dialog.dismiss()
                                    UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), response.optString("message"), this@OnBoardingActivity)
                                }
                            } else {
                                progressBar.dialog.dismiss()
                                UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), response.optString("message"), this@OnBoardingActivity)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        progressBar.dialog.dismiss()
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // Make the window touchable again
                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            val volley = VolleyError(String(error.networkResponse.data, Charsets.UTF_8))
                            try {
                                if (volley.message != null)
                                    UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), JSONObject(volley.message).optString("error"), this@OnBoardingActivity)
                            } catch (error: JSONException) {
                                error.printStackTrace()
                            }
                        } else if (error is NoConnectionError) {
                            UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                        }

                    }
                })
            request.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                override fun retry(error: VolleyError) {
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity,
                            getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            }
            val queue = AppApplication.requestQueue(this)
            queue.add(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a GET with nseid and the selected-user JSON text as query values, and reads the reply
     * as a string. fatcaReg "Y", in any case, leads to the confirmation dialog with the bank
     * step's message. Any other value shows FatcaFragment with the nseid as "iinid".
     */
    private fun callCheckFatcaApi(mNseFatcaCode: String, optString: String) {
        val urlVerifyAccount = "https://" + mDomainName + mSession!!.hostingPath +
                Config.GET_CHECK_NSE_FATCA_API + "?" + "nseid=" +
                mNseFatcaCode + "&selectedUser=" + getSelectedUser()
        val jsonObjectRequest = CheckFatcaStringRequest(
            this, urlVerifyAccount, optString, mNseFatcaCode,
            Request.Method.GET,
            urlVerifyAccount,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {

                    // This closes the loader that callCreateIiNStepFourApi left showing for this
                    // call.
                    progressBar.dialog.dismiss()
                    try {
                        var mStatus: Int
                        // The string reply is parsed as JSON. A JSONException is printed and
                        // nothing else changes on screen.
                        val mJsObj = JSONObject(response!!)
                        mStatus = mJsObj.optInt("status")
                        if (mStatus == 0) {
                            val msObject: JSONObject? = mJsObj.optJSONObject("result")
                            // Here the parsed reply itself fills the request column of the log and
                            // its result fills the response column, under "Onboarding Step 5".
                            insertApiData(
                                urlVerifyAccount,
                                mJsObj.toString(),
                                msObject.toString(),
                                "Onboarding Step 5",
                                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                Config.GET_CHECK_NSE_FATCA_API
                            )
                            // A success reply without a result object changes nothing on screen.
                            if (msObject != null) {
                                // Already FATCA registered: go straight to the confirmation
                                if (msObject.optString("fatcaReg")
                                        .equals("Y", ignoreCase = true)
                                ) {
                                    showAccountConfirmationDialog(
                                        optString,
                                        mBundle
                                    )
                                } else {
                                    mSession?.iinId = msObject.optString("iinid");
                                    // messageFromBankScree carries the bank step's server message
                                    // into the bundle for FatcaFragment.
                                    mBundle.putString("iinid", mNseFatcaCode);
                                    mBundle.putString("messageFromBankScree", optString);
                                    // The index is fixed: 5 minus 1 gives 4, FatcaFragment,
                                    // whatever stepNo the server sent.
                                    mStepNoToProceed = 5;
                                    mStepNoToProceed--;
                                    mSession?.stepNo = mStepNoToProceed;
                                    mSession?.let { initiateUiSetup(it.stepNo, mBundle) };
                                }
                            }
                        } else {
                            // A failure status is shown as a long Toast here rather than as a
                            // snackbar.
                            progressBar.dialog.dismiss()
                            Toast.makeText(
                                this@OnBoardingActivity,
                                mJsObj.optString("message"),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {

                    progressBar.dialog.dismiss()
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // This error handler shows the raw body text, not its "error" field.
                        val volleyError = VolleyError(String(error.networkResponse.data))
                        try {
                            UtilityKotlin.onSnackFailure(
                                findViewById<AppBarLayout>(R.id.appbar),
                                volleyError.message.toString(),
                                this@OnBoardingActivity
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        // No connection is reported with onSnackFailure on the app bar instead of
                        // showSnack.
                        UtilityKotlin.onSnackFailure(
                            findViewById<AppBarLayout>(R.id.appbar),
                            resources.getString(R.string.no_internet),
                            this@OnBoardingActivity
                        )
                    }
                }
            })
        jsonObjectRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A retry triggered by a timeout or lost connection has no network response and is
                // not a 401. A 401 shows the session-expired dialog; every error is rethrown, which
                // ends the retries.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@OnBoardingActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        })
        (AppApplication.requestQueue(
            this@OnBoardingActivity
        )).add(jsonObjectRequest)
    }

    /**
     * Submits the NSE FATCA details. Both bodies share every field and fatcaType "Y", and
     * otherCountryReferences is added only when taxResidency is "Y" in any case. A successful
     * submission ends the flow with the confirmation dialog.
     */
    fun callSubmitNseApi(
        mIinId: String,
        mAddressTye: String,
        mPlaceOfBirth: String,
        mCountryBirth: String,
        mIncomeCode: String,
        mPoliticallyExposed: String,
        mInvestorName: String,
        mPan: String,
        mDob: String,
        mEmail: String,
        mTaxResidency: String,
        mJsonCountry: JSONObject
    ) {
        progressBar.show(
            this, "Saving your FATCA details...",
            R.drawable.ic_form_submit
        )
        val urlFatcaSubmit =
            "https://" + mDomainName + mSession!!.hostingPath + Config.POST_NSE_FATCA_API + "?selectedUser=" + getSelectedUser()
        val jsonObektreq: JSONObject
        try {
            if (mTaxResidency.equals("Y", ignoreCase = true)) {
                jsonObektreq = JSONObject()
                jsonObektreq.put("nseid", mIinId)
                jsonObektreq.put("addrType", mAddressTye)
                jsonObektreq.put("placeBirth", mPlaceOfBirth)
                jsonObektreq.put("countryOfBirth", mCountryBirth)
                jsonObektreq.put("appIncomeCode", mIncomeCode)
                jsonObektreq.put("pep", mPoliticallyExposed)
                jsonObektreq.put("investorName", mInvestorName)
                jsonObektreq.put("pan", mPan)
                jsonObektreq.put("email", mEmail)
                jsonObektreq.put("dob", mDob)
                jsonObektreq.put("fatcaType", "Y")
                jsonObektreq.put("taxResidency", mTaxResidency)
                jsonObektreq.put("otherCountryReferences", mJsonCountry)
            } else {
                jsonObektreq = JSONObject()
                jsonObektreq.put("nseid", mIinId)
                jsonObektreq.put("addrType", mAddressTye)
                jsonObektreq.put("placeBirth", mPlaceOfBirth)
                jsonObektreq.put("countryOfBirth", mCountryBirth)
                jsonObektreq.put("appIncomeCode", mIncomeCode)
                jsonObektreq.put("pep", mPoliticallyExposed)
                jsonObektreq.put("investorName", mInvestorName)
                jsonObektreq.put("pan", mPan)
                jsonObektreq.put("email", mEmail)
                jsonObektreq.put("dob", mDob)
                jsonObektreq.put("fatcaType", "Y")
                jsonObektreq.put("taxResidency", mTaxResidency)
            }
            val jsonObjectRequest = SubmitNseRequest(
                this, urlFatcaSubmit, jsonObektreq,
                Request.Method.POST,
                urlFatcaSubmit,
                jsonObektreq,
                object : Response.Listener<JSONObject> {
                    // The listener keeps the URL and the body as its own fields and logs them on
                    // success.
                    private val url = urlFatcaSubmit
                    private val jsonObject = jsonObektreq
                    override fun onResponse(response: JSONObject?) {
                        // Every reply closes the loader and makes the window touchable before the
                        // status is read.
                        progressBar.dialog.dismiss()
                        // Let the user touch the screen again
                        window.clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                        try {
                            var mStatus: Int
                            mStatus = response!!.optInt("status")
                            if (mStatus == 0) {
                                insertApiData(
                                    url,
                                    jsonObject.toString(),
                                    response.optString("result").toString(),
                                    "Onboarding Step 5",
                                    TimeDateUtils.getTimeFromTimeStamp(
                                        System.currentTimeMillis()
                                    ),
                                    Config.POST_NSE_FATCA_API
                                )
                                // The reply's "result" text becomes the dialog's message.
                                showAccountConfirmationDialog(response.optString("result"), mBundle)
                            } else {
                                progressBar.dialog.dismiss()
                                // The failure snackbar is anchored on the first step's label.
                                UtilityKotlin.onSnackFailure(
                                    findViewById<CustomTextViewBold>(R.id.tv_step_1),
                                    response.optString("message"),
                                    this@OnBoardingActivity
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        progressBar.dialog.dismiss()
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            window.clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            )
                            val volleyError =
                                VolleyError(String(error.networkResponse.data))
                            try {
                                if (volleyError.message != null) {
                                    val mJsObj = JSONObject(volleyError.message)
                                    UtilityKotlin.onSnackFailure(
                                        findViewById<AppBarLayout>(R.id.appbar),
                                        mJsObj.optString("error"),
                                        this@OnBoardingActivity
                                    )
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else if (error is NoConnectionError) {
                            UtilityKotlin.showSnack(
                                this@OnBoardingActivity,
                                getString(R.string.no_internet)
                            )
                        }
                    }
                })
            jsonObjectRequest.setRetryPolicy(object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // This is the same retry policy as in the check call, so the same rules apply:
                    // networkResponse can be null, a 401 shows the dialog, and every error is
                    // rethrown.
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            })
            (AppApplication.requestQueue(
                this@OnBoardingActivity
            )).add(jsonObjectRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Onboarding flow activity. Handles the API calls that create the UCC (step one)
    // and start video KYC, including their response and error handling.
    fun callCreateUccStepOneApi(
        mStepNo: Int,
        mDob: String,
        mInvestorName: String,
        mEmail: String,
        mPan: String,
        mMob: String,
        mKycStatus: String,
        mGender: String
    ) {
        progressBar.show(this@OnBoardingActivity, "Saving your Details...", R.drawable.ic_form_submit)
        // Only broker logins get the selected-user suffix here, while the IIN step-one call always
        // appends it.
        val mRequestUrl = if(mSession?.loginType == "broker") {
            "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_CREATE_UCC_API + getSelectedUser()
        }else{
            "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_CREATE_UCC_API
        }
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            jsonObject.put("taxStatusCode", "01")
            jsonObject.put("dob", mDob)
            jsonObject.put("investorName", mInvestorName)
            jsonObject.put("email", mEmail)
            jsonObject.put("gender", mGender)
            // Every "+91" in the mobile is removed before sending, so "+91" followed by ten digits
            // leaves just the ten digits. The snapshot keeps the text as entered.
            jsonObject.put("mobile", mMob.replace("+91", ""))
            jsonObject.put("firstHolderPAN", mPan)
            jsonObject.put("isManageProfileSection", isManageProfileSection)
            mSession?.personName = mInvestorName
            mKycStatusFromApi=mKycStatus
            val jsonObjectRequest =
                CreateUccStepOneRequest(this, jsonObject,
                    mKycStatus, mInvestorName, mEmail, mMob, mPan, mDob, Request.Method.POST, mRequestUrl, jsonObject,
                    com.android.volley.Response.Listener { response ->
                        try {
                            progressBar.dialog.dismiss()
                            if (response.optInt("status") == 0) {
                                val mResponse = response.optJSONObject("result")
                                //region Api Data Insertion
                                insertApiData(
                                    mRequestUrl,
                                    jsonObject.toString(),
                                    mResponse.toString(),
                                    "Onboarding Step 1",
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.BSE_CREATE_UCC_API
                                )
                                //endregion
                                if (mResponse!=null) {
                                    val mIinId = mResponse.optString("iinid")
                                    // The redirect URL uses a different fixed host suffix from the
                                    // IIN path and ends with the reply's iinid.
                                    val mRedirectUrl =
                                        "https://" + mDomainName + ".mfportal.example/" +
                                                Config.REDIRECT_URL+ mIinId
                                    // As in the IIN step one, status "0" moves on at once, and any
                                    // other status opens the KYC dialog after saving the step.
                                    if (mKycStatus.equals("0", true)) {
                                        mJSONObject.put("investorName", mInvestorName)
                                        mJSONObject.put("email", mEmail)
                                        mJSONObject.put("mobileNo", mMob)
                                        mJSONObject.put("firstHolderPAN", mPan)
                                        mJSONObject.put("dob", mDob)
                                        mBundle.putString("result", mJSONObject.toString())
                                        mBundle.putString("mKycStatus", mKycStatus)
                                        // The bundle key stays "iinid" but holds the reply's
                                        // uccid, so the fragments read one key on both paths.
                                        mBundle.putString("iinid", mResponse.optString("uccid"))
                                        mBundle.putString("appid", mResponse.optString("appid"))
                                        mStepNoToProceed = mResponse.optInt("stepNo")
                                        mStepNoToProceed -= 1
                                        mSession?.stepNo = mStepNoToProceed
                                        mSession?.let {
                                            initiateUiSetup(
                                                it.stepNo,
                                                mBundle
                                            )
                                        }
                                    }
                                    else {
                                        mJSONObject.put("investorName", mInvestorName)
                                        mJSONObject.put("email", mEmail)
                                        mJSONObject.put("mobileNo", mMob)
                                        mJSONObject.put("firstHolderPAN", mPan)
                                        mJSONObject.put("dob", mDob)
                                        mBundle.putString("result", mJSONObject.toString())
                                        mBundle.putString("mKycStatus", mKycStatus)
                                        mBundle.putString("iinid", mResponse.optString("uccid"))
                                        mBundle.putString("appid", mResponse.optString("appid"))
                                        mStepNoToProceed = mResponse.optInt("stepNo")
                                        mStepNoToProceed -= 1
                                        mSession?.stepNo = mStepNoToProceed
                                        mResultData = mResponse.toString()
                                        callKYCDialog(
                                            mEmail,
                                            mMob,
                                            mResponse.optString("appid"),
                                            mInvestorName,
                                            mRedirectUrl,
                                            mResultData,
                                            mBundle
                                        )
                                    }

                                } else {
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message")+"",
                                        this@OnBoardingActivity
                                    )
                                    progressBar.dialog.dismiss()
                                }
                            } else {
                                progressBar.dialog.dismiss()
                                // firstStepCompleted is set to true for every failing status, as
                                // in the IIN step one.
                                mSession?.firstStepCompleted = true
                                if (response.optInt("status") == -1) {
                                    showDialogMessage(
                                        "Message",
                                        response.optString("message") + "",
                                        "Ok",
                                        "Cancel"
                                    )

                                } else {
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message")+"",
                                        this@OnBoardingActivity
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    object : com.android.volley.Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError) {
                            // Every error dismisses the progress dialog. An error with a response
                            // body also makes the window touchable again. A NoConnectionError only
                            // shows a snackbar. Other errors with no body get no feedback at all.
                            progressBar.dialog.dismiss()
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                this@OnBoardingActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                val body: String
                                try {
                                    body = String(
                                        error.networkResponse.data,
                                        Charsets.UTF_8)
                                    val errorObj = VolleyError(body)
                                    if (errorObj.message != null) {
                                        UtilityKotlin.onSnackFailure(
                                            findViewById(R.id.appbar),
                                            JSONObject(body).optString("error")+"",
                                            this@OnBoardingActivity
                                        )
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            } else if (error is NoConnectionError) {
                                UtilityKotlin.showSnack(
                                    this@OnBoardingActivity,
                                    getString(R.string.no_internet)
                                )
                            }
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
                    // Volley calls retry() for timeouts too, and then networkResponse can be null.
                    // A 401 shows the session-expired dialog and rethrows, so the request is not
                    // retried.
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity,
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
            val requestQueue: RequestQueue = AppApplication.requestQueue(this)
            requestQueue.add(jsonObjectRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * BSE variant of the video KYC request. It sends the same fields, but the phone has "+91"
     * removed and the URL uses Config.BSE_VIDEO_KYC_API.
     */
    private fun callVideoKycBseApi(
        mEmail: String,
        mMob: String,
        mAppId: String,
        mUserName: String,
        mName: String,
        mUrl: String,
        mResultData: String
    ) {
        progressBar.show(
            this@OnBoardingActivity,
            "Proceeding to Video KYC...",
            R.drawable.ic_form_submit
        )
        val mRequestUrl =
            "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_VIDEO_KYC_API
        try {
            val jsonObject = JSONObject()
            jsonObject.put("email", mEmail)
            jsonObject.put("phone", mMob.replace("+91",""))
            jsonObject.put("appid", mAppId)
            jsonObject.put("username", mUserName)
            jsonObject.put("name", mName)
            jsonObject.put("redirectUrl", mUrl)
            val jsonObjectRequest =
                VideoKycBseRequest(this, mRequestUrl, jsonObject, mResultData, mUrl, Request.Method.POST, mRequestUrl, jsonObject,
                    com.android.volley.Response.Listener { response ->
                        try {
                            progressBar.dialog.dismiss()
                            if (response.optInt("status") == 0) {
                                // Closes the KYC dialog from callKYCDialog before the URL is
                                // checked.
                                dialog.dismiss()
                                //region Api Data Insertion
                                insertApiData(
                                    mRequestUrl,
                                    jsonObject.toString(),
                                    response.optString("result").toString(),
                                    "Onboarding Step 1",
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.BSE_VIDEO_KYC_API
                                )
                                //endregion
                                val mVkycUrl = response.optString("result")
                                // This call is logged as "Onboarding Step 1", while the IIN video
                                // KYC call uses "Onboarding Step 2". The URL must be non-empty and
                                // must not be the text "null".
                                if (TextUtils.isEmpty(mVkycUrl) || mVkycUrl.equals(
                                        "null",
                                        true
                                    )
                                ) {
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message")+"",
                                        this@OnBoardingActivity
                                    )
                                } else {
                                    val intent =
                                        Intent(this@OnBoardingActivity, VideoKycActivity::class.java)
                                    intent.putExtra("result", mResultData)
                                    intent.putExtra("domain_name", mDomainName)
                                    intent.putExtra("kyc_url", mVkycUrl)
                                    intent.putExtra("redirect_url", mUrl)
                                    // VideoKycActivity gets the same four extras as on the IIN
                                    // path.
                                    startActivity(intent)
                                }
                            } else {
                                progressBar.dialog.dismiss()
                                UtilityKotlin.onSnackFailure(
                                    findViewById(R.id.appbar),
                                    response.optString("message")+"",
                                    this@OnBoardingActivity
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    object : com.android.volley.Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError) {
                            // This error handling is the same as in the UCC call: the progress
                            // dialog is dismissed, and other errors with no body are ignored.
                            progressBar.dialog.dismiss()
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                this@OnBoardingActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                val body: String
                                try {
                                    body = String(
                                        error.networkResponse.data,
                                        Charsets.UTF_8)
                                    val errorObj = VolleyError(body)
                                    if (errorObj.message != null) {
                                        UtilityKotlin.onSnackFailure(
                                            findViewById(R.id.appbar),
                                            JSONObject(body).optString("error")+"",
                                            this@OnBoardingActivity
                                        )
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            } else if (error is NoConnectionError) {
                                UtilityKotlin.showSnack(
                                    this@OnBoardingActivity,
                                    getString(R.string.no_internet)
                                )
                            }
                        }
                    })
            // The retry policy is the same as the one above. The timeout is fixed at 50 s, a 401
            // opens the session-expired dialog, and every error is rethrown.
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
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            }
            val requestQueue: RequestQueue = AppApplication.requestQueue(this)
            requestQueue.add(jsonObjectRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Step two for the UCC path. It posts the address with stateCode, a fixed holding code and the
     * occupation. The uccid argument wins, and when it is empty mIInid from the launch result is
     * sent.
     */
    fun callCreateUccStepTwoApi(mStepNo: Int,
                                mUccId : String,
                                mPin: String,
                                mCity: String,
                                mState: String,
                                mStateCode: String,
                                mAdd1: String,
                                mAdd2: String,
                                mOccupationCode: String) {
        progressBar.show(this, "Saving your  details...", R.drawable.ic_form_submit)

        val mUrl = "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_CREATE_UCC_API + getSelectedUser()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            if (!TextUtils.isEmpty(mUccId))
                jsonObject.put("uccid", mUccId)
            else
                jsonObject.put("uccid", mIInid)
            jsonObject.put("holdingCode", "SI")
            jsonObject.put("occupationCode", mOccupationCode)
            jsonObject.put("pincode", mPin)
            jsonObject.put("city", mCity)
            jsonObject.put("state", mState)
            jsonObject.put("stateCode", mStateCode)
            jsonObject.put("uccNumber", "")
            jsonObject.put("address1", mAdd1)
            jsonObject.put("address2", mAdd2)

            val mApiCall = CreateUccStepTwoRequest(
                this, mUrl, jsonObject, mAdd1, mAdd2, mPin, mCity, mState,
                Request.Method.POST, mUrl, jsonObject, object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        try {
                            progressBar.dialog.dismiss()
                            if (response.optInt("status") == 0) {
                                insertApiData(
                                    mUrl,
                                    jsonObject.toString(), response.optString("result").toString(),
                                    "Onboarding Step 2",
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.BSE_CREATE_UCC_API
                                )
                                val mArrayData = response.optJSONObject("result")
                                if (mArrayData != null) {
                                    // The reply's uccid is stored under "iinid", the key the IIN
                                    // calls use as well.
                                    mBundle!!.putString("iinid", mArrayData.optString("uccid"))
                                    mBundle!!.putString("appid", mArrayData.optString("appid"))
                                    mJSONObject.put("address1", mAdd1)
                                    mJSONObject.put("address2", mAdd2)
                                    mJSONObject.put("pincode", mPin)
                                    mJSONObject.put("city", mCity)
                                    mJSONObject.put("state", mState)
                                    mBundle!!.putString("result", mJSONObject.toString())
                                    // stepNo 3 becomes index 2, NomineeFragment.
                                    mStepNoToProceed = mArrayData.optInt("stepNo") - 1
                                    mSession?.setStepNo(mStepNoToProceed)
                                    // isLead 0 stores lead "0" and ends with the confirmation
                                    // dialog, as on the IIN path.
                                    if (mArrayData.has("isLead") && mArrayData.getInt("isLead") == 0) {
                                        mSession?.setLead(mArrayData.optInt("isLead").toString())
                                        showAccountConfirmationDialog(response.optString("message"), mBundle!!)
                                    } else {
                                        mSession?.let { initiateUiSetup(it.stepNo, mBundle!!) }
                                    }
                                } else {
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message"),
                                        this@OnBoardingActivity
                                    )
                                    progressBar.dialog.dismiss()
                                }
                            } else {
                                progressBar.dialog.dismiss()
                                if (response.optInt("status") == -1) {
                                    showDialogMessage("Message", response.optString("message"), "Ok", "Cancel")
                                } else {
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message"),
                                        this@OnBoardingActivity
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, Response.ErrorListener { error ->
                    progressBar.dialog.dismiss()
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // Lets the screen take touches again
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        val mErrorData = String(error.networkResponse.data)
                        val volleyError = VolleyError(mErrorData)
                        try {
                            // The body is parsed before the message check, so text that is not
                            // JSON throws and is only printed.
                            val jsonObject = JSONObject(mErrorData)
                            if (volleyError.message != null) {
                                UtilityKotlin.onSnackFailure(
                                    findViewById(R.id.appbar),
                                    jsonObject.optString("error"), this@OnBoardingActivity
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else if (error is NoConnectionError) {
                        UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                    }
                })
            // Each request gets a 50,000 ms timeout; Volley asks retry() after a timeout or auth
            // failure, and a 401 is rethrown, so Volley does not send the request again.
            mApiCall.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                // Shows the session-expired dialog when the server answers 401
                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // networkResponse is null on a timeout, which is then not taken for a 401.
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity,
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
            requestQueue.add(mApiCall)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // API Call to Create UCC
    fun callCreateUccStepThreeApi(mStepNo: Int,mUccId : String, mNomineeJson: JSONObject) {
        progressBar.show(this, "Saving your nominee details...", R.drawable.ic_form_submit)
        val mUrl = "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_CREATE_UCC_API + getSelectedUser()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            // The uccid argument wins, and an empty one falls back to mIInid.
            if (!TextUtils.isEmpty(mUccId))
                jsonObject.put("uccid", mUccId)
            else
                jsonObject.put("uccid", mIInid)
            jsonObject.put("nomineeName", mNomineeJson.optJSONObject("nominee1").optString("name"))
            jsonObject.put("nomineeRelation", mNomineeJson.optJSONObject("nominee1").optString("relation"))
            val mApiCall = CreateUccStepThreeRequest(
                this, mUrl, jsonObject, mNomineeJson,
                Request.Method.POST, mUrl, jsonObject,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        try {
                            progressBar.dialog.dismiss()
                            if (response.optInt("status") == 0) {
                                val mArrayData = response.optJSONObject("result")
                                insertApiData(
                                    mUrl, jsonObject.toString(), response.optString("result").toString(),
                                    "Onboarding Step 3",
                                    TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                    Config.BSE_CREATE_UCC_API
                                )
                                if (mArrayData != null) {
                                    mBundle!!.putString("iinid", mArrayData.optString("uccid"))
                                    mBundle!!.putString("appid", mArrayData.optString("appid"))
                                    mJSONObject.put("nominee1Name",mNomineeJson.getJSONObject("nominee1").optString("name"))
                                    mJSONObject.put("nominee1Relation",mNomineeJson.getJSONObject("nominee1").optString("relation"))
                                    // The percent is stored under "nominee1Percent", the key the
                                    // nominee screen reads from the bundle's result.
                                    mJSONObject.put("nominee1Percent",mNomineeJson.getJSONObject("nominee1").optString("percent"))
                                    mBundle!!.putString("result", mJSONObject.toString())
                                    // stepNo 4 becomes index 3, BankDetailFragment.
                                    mStepNoToProceed = mArrayData.optInt("stepNo")
                                    mStepNoToProceed = mStepNoToProceed - 1
                                    mSession?.setStepNo(mStepNoToProceed)
                                    mSession?.let { initiateUiSetup(it.stepNo, mBundle!!) }
                                } else {
                                    UtilityKotlin.onSnackFailure(
                                        findViewById(R.id.appbar),
                                        response.optString("message"),
                                        this@OnBoardingActivity
                                    )
                                    progressBar.dialog.dismiss()
                                }
                            } else {
                                progressBar.dialog.dismiss()
                                UtilityKotlin.onSnackFailure(
                                    findViewById(R.id.appbar),
                                    response.optString("message"),
                                    this@OnBoardingActivity
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                },
                Response.ErrorListener { error ->
                    progressBar.dialog.dismiss()
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // Lets the screen take touches again
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        val mErrorData = String(error.networkResponse.data)
                        val volleyError = VolleyError(mErrorData)
                        try {
                            val jsonObject = JSONObject(mErrorData)
                            if (volleyError.message != null) {
                                UtilityKotlin.onSnackFailure(
                                    findViewById(R.id.appbar),
                                    jsonObject.optString("error"), this@OnBoardingActivity
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else if (error is NoConnectionError) {
                        UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                    }
                })
            // Same retry policy as step two: a 50,000 ms timeout, and a session-expired dialog on
            // 401, which is rethrown so the request is not repeated.
            mApiCall.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                // Shows the session-expired dialog when the server answers 401
                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // On a timeout networkResponse is null, which is then not taken for a 401.
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                            this@OnBoardingActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                        throw error
                    }
                    throw error
                }
            }
            val requestQueue = AppApplication.requestQueue(this)
            requestQueue.add(mApiCall)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Step four for the UCC path. It posts the bank object and, when the reply has isLead 0, goes
     * straight to FatcaFragment with the reply's bseid. Unlike the IIN path, no FATCA check call
     * is made.
     */
    fun callCreateUccStepFourApi(mStepNo: Int, mUccId: String, mBankJson: JSONObject) {
        progressBar.show(this, "Saving your Bank details...", R.drawable.ic_form_submit)
        // Builds the same URL form as the other UCC calls, using a StringBuilder.
        val url = StringBuilder().append("https://").append(mDomainName).append(mSession!!.hostingPath).append(Config.BSE_CREATE_UCC_API).append(getSelectedUser()).toString()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("stepNo", mStepNo)
            if (!TextUtils.isEmpty(mUccId)) {
                jsonObject.put("uccid", mUccId)
            } else {
                jsonObject.put("uccid", mIInid)
            }

            jsonObject.put("banks", mBankJson)
            val createUccStepFourRequest = CreateUccStepFourRequest(this, url, jsonObject, mBankJson, Request.Method.POST, url, jsonObject, object : Response.Listener<JSONObject> {
                override fun onResponse(`object`: JSONObject) {
                    try {
                        if (`object`.optInt("status") == 0) {
                            // The loader is closed only here, for status 0, or in the failure
                            // branch below.
                            progressBar.dialog.dismiss()

                            val resultObject = `object`.optJSONObject("result")
                            insertApiData(url, jsonObject.toString(), `object`.optString("result").toString(), "Onboarding Step 4", TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.BSE_CREATE_UCC_API)


                            if (resultObject != null) {
                                mJSONObject.put("ifscCode1", mBankJson.getJSONObject("bank1").optString("ifscCode"))
                                mJSONObject.put("accountNo1", mBankJson.getJSONObject("bank1").optString("accountNo"))
                                mJSONObject.put("bankName1", mBankJson.getJSONObject("bank1").optString("bankName"))
                                mJSONObject.put("branchName1", mBankJson.getJSONObject("bank1").optString("branchName"))
                                mJSONObject.put("bankAddr1", mBankJson.getJSONObject("bank1").optString("bankAddr"))
                                mJSONObject.put("investorName", mBankJson.getJSONObject("bank1").optString("bankHolderName"))
                                mJSONObject.put("bankHolderName1", mBankJson.getJSONObject("bank1").optString("bankHolderName1"))
                                mJSONObject.put("bankHolderName2", mBankJson.getJSONObject("bank1").optString("bankHolderName2"))

                                mBundle.putString("result", mJSONObject.toString())

                                // Any isLead other than 0, or no isLead at all, keeps the user on
                                // the bank step with the server message.
                                if (resultObject.has("isLead") && resultObject.getInt("isLead") == 0) {
                                    mSession?.lead = resultObject.optInt("isLead").toString()
                                    // The reply's bseid becomes the bundle's "iinid" for the next
                                    // fragment.
                                    mBundle.putString("iinid", resultObject.optString("bseid"))
                                    mBundle.putString("appid", resultObject.optString("appid"))

                                    // The index is fixed: 5 minus 1 gives 4, FatcaFragment.
                                    mStepNoToProceed = 5;
                                    mStepNoToProceed = mStepNoToProceed - 1;
                                    if (mSession != null) {
                                        mSession!!.stepNo = mStepNoToProceed
                                    }



                                    if (mSession != null)
                                        initiateUiSetup(mSession!!.stepNo, mBundle)

                                } else {
                                    UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), `object`.optString("message"), this@OnBoardingActivity)
                                }
                            } else {
                                UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), `object`.optString("message"), this@OnBoardingActivity)
                            }
                        } else {
                            progressBar.dialog.dismiss()
                            UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), `object`.optString("message"), this@OnBoardingActivity)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    // The progress dialog is dismissed on every error, with or without a body.
                    progressBar.dialog.dismiss()
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        val jsonString = String(error.networkResponse.data, Charsets.UTF_8)
                        val errorOb = VolleyError(jsonString)
                        try {
                            if (errorOb.message != null) {
                                // The snack text is the "error" of the response body jsonString.
                                // errorOb.message is the response body, so this branch runs
                                // whenever a body was returned.
                                UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), JSONObject(jsonString).optString("error"), this@OnBoardingActivity)
                            }
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } else if (error is NoConnectionError) {
                        UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                    }
                }
            })
            // Both requests share this policy shape. Volley uses the value returned by
            // getCurrentTimeout as the socket timeout in milliseconds, so 50000 is 50 seconds.
            // On a 401 response, retry() shows the session-expired dialog and rethrows, so Volley
            // stops retrying.
            createUccStepFourRequest.retryPolicy = object : RetryPolicy {

                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    // error.networkResponse may be null here, as in onErrorResponse.
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(this@OnBoardingActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                        throw error
                    }
                    throw error
                }
            }
            // The request goes on the app's shared request queue.
            val requestQueue = AppApplication.requestQueue(this)
            requestQueue.add(createUccStepFourRequest)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Submits the BSE FATCA details with occupation and wealth source, and adds
     * otherCountryReferences only when taxResidency is "Y" in any case. A result object leads to
     * the confirmation dialog showing its BSEResponse text.
     */
    fun callSubmitBseApi(mBseId: String, mAddressTye: String, mPlaceOfBirth: String, mCountryBirth: String, mIncomeCode: String, mPoliticallyExposed: String, mInvestorName: String, mPan: String, mWs: String, mTaxResidency: String, mOcc: String, mJsonCountry: JSONObject) {
        progressBar.show(this, "Saving your FATCA details...", R.drawable.ic_form_submit)
        // selectedUser is a query value holding the selected-user JSON text, as in the NSE FATCA
        // call.
        val url = StringBuilder().append("https://").append(mDomainName).append(mSession!!.hostingPath).append(Config.BSE_UPLOAD_FATCA_API).append("?selectedUser=").append(getSelectedUser()).toString()
        try {
            val jsonObject = JSONObject()
            if (mTaxResidency.equals("Y", true)) {
                jsonObject.put("bseid", mBseId)
                jsonObject.put("addressType", mAddressTye)
                jsonObject.put("placeOfBirth", mPlaceOfBirth)
                jsonObject.put("countryOfBirth", mCountryBirth)
                jsonObject.put("incomeSlab", mIncomeCode)
                jsonObject.put("politicallyExposed", mPoliticallyExposed)
                jsonObject.put("name", mInvestorName)
                jsonObject.put("pan", mPan)
                jsonObject.put("occupationCode", mOcc)
                jsonObject.put("wealthSource", mWs)
                jsonObject.put("otherCountryReferences", mJsonCountry)

            } else {
                jsonObject.put("bseid", mBseId)
                jsonObject.put("addressType", mAddressTye)
                jsonObject.put("placeOfBirth", mPlaceOfBirth)
                jsonObject.put("countryOfBirth", mCountryBirth)
                jsonObject.put("incomeSlab", mIncomeCode)
                jsonObject.put("politicallyExposed", mPoliticallyExposed)
                jsonObject.put("name", mInvestorName)
                jsonObject.put("pan", mPan)
                jsonObject.put("occupationCode", mOcc)
                jsonObject.put("wealthSource", mWs)
            }

            val createNomineeRequest = SubmitBseRequest(this, url, jsonObject, Request.Method.POST, url, jsonObject, object : Response.Listener<JSONObject> {
                override fun onResponse(`object`: JSONObject) {
                    progressBar.dialog.dismiss()
                    // Every reply closes the loader and clears the not-touchable flag before the
                    // status is read.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    try {
                        if (`object`.optInt("status") == 0) {
                            // This local mJSONObject shadows the member of the same name. If the
                            // result is missing, the server message is shown instead.
                            val mJSONObject = `object`.optJSONObject("result")
                            // The log uses the step-5 label and the FATCA path that was called.
                            insertApiData(url, jsonObject.toString(), `object`.optString("result").toString(), "Onboarding Step 5", TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.BSE_UPLOAD_FATCA_API)
                            if (mJSONObject != null) {
                                showAccountConfirmationDialog(mJSONObject.optString("BSEResponse"), mBundle)
                            } else {
                                UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), `object`.optString("message"), this@OnBoardingActivity)
                            }
                        } else {
                            progressBar.dialog.dismiss()
                            // Failures are anchored on the first step's label, as in the NSE
                            // submission.
                            UtilityKotlin.onSnackFailure(findViewById<CustomTextViewBold>(R.id.tv_step_1), `object`.optString("message"), this@OnBoardingActivity)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    progressBar.dialog.dismiss()
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        val jsonString = String(error.networkResponse.data, Charsets.UTF_8)
                        val errorOb = VolleyError(jsonString)
                        try {
                            if (errorOb.message != null) {
                                UtilityKotlin.onSnackFailure(findViewById<AppBarLayout>(R.id.appbar), JSONObject(jsonString).optString("error"), this@OnBoardingActivity)
                            }
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } else if (error is NoConnectionError) {
                        UtilityKotlin.showSnack(this@OnBoardingActivity, getString(R.string.no_internet))
                    }
                }
            })
            createNomineeRequest.retryPolicy = object : RetryPolicy {

                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(this@OnBoardingActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                        throw error
                    }
                    throw error
                }
            }
            val requestQueue = AppApplication.requestQueue(this)
            requestQueue.add(createNomineeRequest)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
