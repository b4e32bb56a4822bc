/*
 * Shows a floating debug button on the screen that hosts this fragment and, when the button is
 * tapped, opens DebugActivity from that screen. onAttach checks the host activity against a fixed
 * list of screen types. It stores the host in the one field of the matching type and fetches the
 * AppSession and AppApplication from it. onViewCreated then reads the session's enableDebug flag
 * to show or hide the button. It also wires the button's click to walk the stored host fields in a
 * fixed order and start DebugActivity from the first field that is set. The fragment lifecycle
 * runs onAttach before onViewCreated, so the fields are filled before the view code reads them.
 */
package lorvabex.utils.customView

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.client.fragments.mandate.BseMandateFormActivity
import lorvabex.client.fragments.mandate.NseMandateFormActivity
import lorvabex.common.debugmode.DebugActivity
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.factsheet.profile.ChooseFactBseProfileActivity
import lorvabex.common.factsheet.profile.ChooseFactNseProfileActivity
import lorvabex.common.factsheet.transaction.FactNewBseTransactionActivity
import lorvabex.common.factsheet.transaction.FactNewMfuTransaction
import lorvabex.common.factsheet.transaction.FactNewNseTransactionActivity
import lorvabex.common.nfo.NfoActivity
import lorvabex.common.nfo.profile.ChooseNfoBseProfileActivity
import lorvabex.common.nfo.profile.ChooseNfoNseProfileActivity
import lorvabex.common.nfo.transaction.NfoBseTransaction
import lorvabex.common.nfo.transaction.NfoMfuTransaction
import lorvabex.common.nfo.transaction.NfoNseTransactionActivity
import lorvabex.common.onboarding.DocSubmitActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.cheque.ChequeUploadActivity
import lorvabex.common.onboarding.profile.ChooseOnBoardBseProfileActivity
import lorvabex.common.onboarding.profile.ChooseOnBoardNseProfileActivity
import lorvabex.common.onboarding.signature.SignatureUploadActivity
import lorvabex.common.onboarding.transaction.OnBoardMfuTransaction
import lorvabex.common.onboarding.transaction.OnBoardNewBseTransactionActivity
import lorvabex.common.onboarding.transaction.OnBoardNewNseTransactionActivity
import lorvabex.common.topscheme.TopSchemeActivity
import lorvabex.common.topscheme.profile.ChooseTopSchemeBseProfileActivity
import lorvabex.common.topscheme.profile.ChooseTopSchemeNseProfileActivity
import lorvabex.common.topscheme.transaction.TopSchemeNewBseTransactionActivity
import lorvabex.common.topscheme.transaction.TopSchemeNewMfuTransaction
import lorvabex.common.topscheme.transaction.TopSchemeNewNseTransaction
import lorvabex.utils.AppSession

/**
 * Fragment whose only visible part is the extended_fab button from fragment_debug_launch. All its
 * state is the set of host references and the session captured in onAttach.
 */
class DebugLaunchFragment : Fragment() {

    /**
     * Session read in onViewCreated to decide whether the debug button is shown. It stays null
     * when the host matches none of the types listed in onAttach, and a null session hides the
     * button.
     */
    private var mSession: AppSession? = null
    /**
     * Application object cast from the host in onAttach. The cast throws ClassCastException if the
     * host's application is not an AppApplication. Nothing else in this class reads this field.
     */
    private var mApplication: AppApplication? = null
    /**
     * Each host field from here down is set only when the attached activity is of that listed
     * type. A single onAttach call sets at most one of them, because the when stops at the first
     * match. The click handler uses whichever field is non-null. This class never resets any of
     * them, so a value from an earlier attach stays in place.
     */
    private var mMainActivity: ClientActivity? = null
    private var mBrokerActivity: BrokerActivity? = null
    private var mTopSchemeActivity: TopSchemeActivity? = null
    private var mFact: FactSheetActivity? = null
    private var mTopBseActivity: TopSchemeNewBseTransactionActivity? = null
    private var mTopNseActivity: TopSchemeNewNseTransaction? = null
    private var mNfoNseActivity: NfoNseTransactionActivity? = null
    private var mNfoBseActivity: NfoBseTransaction? = null
    private var mTopMfuActivity: TopSchemeNewMfuTransaction? = null
    private var mNfoMfuActivity: NfoMfuTransaction? = null
    private var mFactNseActivity: FactNewNseTransactionActivity? = null
    private var mFactBseActivity: FactNewBseTransactionActivity? = null
    private var mFactMfuActivity: FactNewMfuTransaction? = null
    private var mOnMfuActivity: OnBoardMfuTransaction? = null
    private var mNSEmandate: NseMandateFormActivity? = null
    private var mBSEMAndate: BseMandateFormActivity? = null
    private var mOnBoardingActivity: OnBoardingActivity? = null
    private var mDoc: DocSubmitActivity? = null
    private var mChequeUploadActivity: ChequeUploadActivity? = null
    private var mSignatureActivity: SignatureUploadActivity? = null
    private var mFactBseProfileActivity: ChooseFactBseProfileActivity? = null
    private var mFactNseProfileActivity: ChooseFactNseProfileActivity? = null
    private var mTopBseProfileActivity: ChooseTopSchemeBseProfileActivity? = null
    private var mTopNseProfileActivity: ChooseTopSchemeNseProfileActivity? = null
    private var mNfoBseProfileActivity: ChooseNfoBseProfileActivity? = null
    private var mNfoNseProfileActivity: ChooseNfoNseProfileActivity? = null
    private var mOnBoardBseProfileActivity: ChooseOnBoardBseProfileActivity? = null
    private var mOnBoardNseProfileActivity: ChooseOnBoardNseProfileActivity? = null
    private var mNfoAct: NfoActivity? = null
    private var mOnBseActivity: OnBoardNewBseTransactionActivity? = null
    private var mOnNseActivity: OnBoardNewNseTransactionActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Classifies the host by its runtime type. The when tests its branches top to bottom and runs
     * only the first one that matches, so a host class extending two listed types would take the
     * earlier branch. A host that matches no branch leaves every field null, which later hides the
     * button and makes its click do nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        when (context) {
            is BrokerActivity -> {
                // Every branch below repeats these four steps: store the host, fetch the session
                // from it, cast its application, then fetch the session again from the Fragment's
                // activity getter. The second getInstance result is the one mSession keeps. The !!
                // cannot throw here because the field was just assigned from the non-null context.
                mBrokerActivity = context
                mSession = AppSession.getInstance(mBrokerActivity)
                mApplication = mBrokerActivity!!.application as AppApplication
                // activity is the Fragment base class's getter for the host activity; the session
                // it yields replaces the one fetched two lines above.
                mSession = AppSession.getInstance(activity)
            }
            is ClientActivity -> {
                // ClientActivity is checked after BrokerActivity here, but the click handler
                // checks mMainActivity first. The two orders only matter if both fields were ever
                // set.
                mMainActivity = context
                mSession = AppSession.getInstance(mMainActivity)
                mApplication = mMainActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is TopSchemeActivity -> {
                mTopSchemeActivity = context
                mSession = AppSession.getInstance(mTopSchemeActivity)
                mApplication = mTopSchemeActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is FactSheetActivity -> {
                mFact = context
                mSession = AppSession.getInstance(mFact)
                mApplication = mFact!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is NseMandateFormActivity -> {
                // The mandate form screens follow the same steps. NSE is tested before BSE here,
                // while the click handler tests the BSE field first.
                mNSEmandate = context
                mSession = AppSession.getInstance(mNSEmandate)
                mApplication = mNSEmandate!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is BseMandateFormActivity -> {
                mBSEMAndate = context
                mSession = AppSession.getInstance(mBSEMAndate)
                mApplication = mBSEMAndate!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is OnBoardingActivity -> {
                // Onboarding, document, cheque and signature screens each get their own field.
                // This lets the click handler find them, even though it treats them all the same
                // way.
                mOnBoardingActivity = context
                mSession = AppSession.getInstance(mOnBoardingActivity)
                mApplication = mOnBoardingActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is DocSubmitActivity -> {
                mDoc = context
                mSession = AppSession.getInstance(mDoc)
                mApplication = mDoc!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is ChequeUploadActivity -> {
                mChequeUploadActivity = context
                mSession = AppSession.getInstance(mChequeUploadActivity)
                mApplication = mChequeUploadActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is SignatureUploadActivity -> {
                mSignatureActivity = context
                mSession = AppSession.getInstance(mSignatureActivity)
                mApplication = mSignatureActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is ChooseFactBseProfileActivity -> {
                // The eight profile-choice screens from here on are told apart only by which field
                // ends up non-null. Adding a new host type needs both a branch here and a matching
                // check in the click handler, or the button will show but do nothing when tapped.
                mFactBseProfileActivity = context
                mSession = AppSession.getInstance(mFactBseProfileActivity)
                mApplication = mFactBseProfileActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is ChooseFactNseProfileActivity -> {
                mFactNseProfileActivity = context
                mSession = AppSession.getInstance(mFactNseProfileActivity)
                mApplication = mFactNseProfileActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is ChooseTopSchemeBseProfileActivity -> {
                mTopBseProfileActivity = context
                mSession = AppSession.getInstance(mTopBseProfileActivity)
                mApplication = mTopBseProfileActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is ChooseTopSchemeNseProfileActivity -> {
                mTopNseProfileActivity = context
                mSession = AppSession.getInstance(mTopNseProfileActivity)
                mApplication = mTopNseProfileActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is ChooseNfoBseProfileActivity -> {
                mNfoBseProfileActivity = context
                mSession = AppSession.getInstance(mNfoBseProfileActivity)
                mApplication = mNfoBseProfileActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is ChooseNfoNseProfileActivity -> {
                mNfoNseProfileActivity = context
                mSession = AppSession.getInstance(mNfoNseProfileActivity)
                mApplication = mNfoNseProfileActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is ChooseOnBoardBseProfileActivity -> {
                mOnBoardBseProfileActivity = context
                mSession = AppSession.getInstance(mOnBoardBseProfileActivity)
                mApplication = mOnBoardBseProfileActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is ChooseOnBoardNseProfileActivity -> {
                mOnBoardNseProfileActivity = context
                mSession = AppSession.getInstance(mOnBoardNseProfileActivity)
                mApplication = mOnBoardNseProfileActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is NfoActivity -> {
                mNfoAct = context
                mSession = AppSession.getInstance(mNfoAct)
                mApplication = mNfoAct!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is OnBoardNewBseTransactionActivity -> {
                // The onboarding transaction screens come after NfoActivity in this when. Only a
                // host whose type matches none of the earlier branches reaches them.
                mOnBseActivity = context
                mSession = AppSession.getInstance(mOnBseActivity)
                mApplication = mOnBseActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is OnBoardNewNseTransactionActivity -> {
                mOnNseActivity = context
                mSession = AppSession.getInstance(mOnNseActivity)
                mApplication = mOnNseActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is OnBoardMfuTransaction -> {
                mOnMfuActivity = context
                mSession = AppSession.getInstance(mOnMfuActivity)
                mApplication = mOnMfuActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is FactNewBseTransactionActivity -> {
                mFactBseActivity = context
                mSession = AppSession.getInstance(mFactBseActivity)
                mApplication = mFactBseActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is FactNewNseTransactionActivity -> {
                mFactNseActivity = context
                mSession = AppSession.getInstance(mFactNseActivity)
                mApplication = mFactNseActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is FactNewMfuTransaction -> {
                mFactMfuActivity = context
                mSession = AppSession.getInstance(mFactMfuActivity)
                mApplication = mFactMfuActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is TopSchemeNewNseTransaction -> {
                // TopSchemeNewNseTransaction is tested before TopSchemeNewBseTransactionActivity,
                // the reverse of the field declaration order. Only the order inside this when
                // decides which branch runs.
                mTopNseActivity = context
                mSession = AppSession.getInstance(mTopNseActivity)
                mApplication = mTopNseActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is TopSchemeNewBseTransactionActivity -> {
                mTopBseActivity = context
                mSession = AppSession.getInstance(mTopBseActivity)
                mApplication = mTopBseActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is TopSchemeNewMfuTransaction -> {
                mTopMfuActivity = context
                mSession = AppSession.getInstance(mTopMfuActivity)
                mApplication = mTopMfuActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is NfoNseTransactionActivity -> {
                mNfoNseActivity = context
                mSession = AppSession.getInstance(mNfoNseActivity)
                mApplication = mNfoNseActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is NfoBseTransaction -> {
                mNfoBseActivity = context
                mSession = AppSession.getInstance(mNfoBseActivity)
                mApplication = mNfoBseActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
            is NfoMfuTransaction -> {
                // This is the last branch. A host that falls past it matches nothing, and onAttach
                // returns with the host fields and mSession as they were before the call.
                mNfoMfuActivity = context
                mSession = AppSession.getInstance(mNfoMfuActivity)
                mApplication = mNfoMfuActivity!!.application as AppApplication
                mSession = AppSession.getInstance(activity)
            }
        }
    }

    /**
     * Inflates the layout without attaching it to container, because attachToRoot is false and the
     * fragment manager adds the returned view itself. The layout must contain an
     * ExtendedFloatingActionButton with id extended_fab. onViewCreated looks that button up three
     * times, and each lookup would throw if the id were absent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_debug_launch, container, false)
    }

    /**
     * Runs after onAttach, so the session and host fields it reads are already set for the current
     * host.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the button only when a session exists and its enableDebug flag is true. A null
        // session, which means the host matched no type, or a false flag hides the button with
        // GONE, which also frees its space in the layout. Example: a FactSheetActivity host with
        // enableDebug true gives VISIBLE, and the same host with the flag false gives GONE.
        if (mSession != null && mSession!!.enableDebug) requireView().findViewById<ExtendedFloatingActionButton>(R.id.extended_fab).apply {
            visibility = View.VISIBLE
        } else
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.extended_fab).apply {
                visibility = View.GONE
            }
        // The listener is set whether or not the button is visible, and while the button is GONE
        // it cannot be tapped. The chain checks the host fields in its own fixed order and starts
        // DebugActivity from the first non-null one. So one launch happens when any field is set,
        // and none when all are null. Example: with a FactSheetActivity host, mMainActivity,
        // mBrokerActivity and mTopSchemeActivity are null and mFact is set, so Intent(mFact,
        // DebugActivity) is started.
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extended_fab).setOnClickListener {
            if (mMainActivity != null) {
                // The Intent uses the stored host as its Context and names DebugActivity
                // explicitly. Fragment.startActivity throws IllegalStateException if the fragment
                // is no longer attached when the click arrives.
                startActivity(Intent(mMainActivity, DebugActivity::class.java))
            } else if (mBrokerActivity != null) {
                startActivity(Intent(mBrokerActivity, DebugActivity::class.java))
            } else if (mTopSchemeActivity != null) {
                startActivity(Intent(mTopSchemeActivity, DebugActivity::class.java))
            } else if (mFact != null) {
                startActivity(Intent(mFact, DebugActivity::class.java))
            } else if (mDoc != null) {
                startActivity(Intent(mDoc, DebugActivity::class.java))
            } else if (mOnBoardingActivity != null) {
                startActivity(Intent(mOnBoardingActivity, DebugActivity::class.java))
            } else if (mBSEMAndate != null) {
                startActivity(Intent(mBSEMAndate, DebugActivity::class.java))
            } else if (mNSEmandate != null) {
                startActivity(Intent(mNSEmandate, DebugActivity::class.java))
            } else if (mSignatureActivity != null) {
                startActivity(Intent(mSignatureActivity, DebugActivity::class.java))
            } else if (mChequeUploadActivity != null) {
                startActivity(Intent(mChequeUploadActivity, DebugActivity::class.java))
            } else if (mSignatureActivity != null) {
                startActivity(Intent(mSignatureActivity, DebugActivity::class.java))
            } else if (mOnBoardBseProfileActivity != null) {
                startActivity(Intent(mOnBoardBseProfileActivity, DebugActivity::class.java))
            } else if (mOnBoardNseProfileActivity != null) {
                startActivity(Intent(mOnBoardNseProfileActivity, DebugActivity::class.java))
            } else if (mFactBseProfileActivity != null) {
                startActivity(Intent(mFactBseProfileActivity, DebugActivity::class.java))
            } else if (mFactNseProfileActivity != null) {
                startActivity(Intent(mFactNseProfileActivity, DebugActivity::class.java))
            } else if (mTopBseProfileActivity != null) {
                startActivity(Intent(mTopBseProfileActivity, DebugActivity::class.java))
            } else if (mTopNseProfileActivity != null) {
                startActivity(Intent(mTopNseProfileActivity, DebugActivity::class.java))
            } else if (mNfoBseProfileActivity != null) {
                startActivity(Intent(mNfoBseProfileActivity, DebugActivity::class.java))
            } else if (mNfoNseProfileActivity != null) {
                startActivity(Intent(mNfoNseProfileActivity, DebugActivity::class.java))
            } else if (mNfoAct != null) {
                startActivity(Intent(mNfoAct, DebugActivity::class.java))
            } else if (mOnBseActivity != null) {
                startActivity(Intent(mOnBseActivity, DebugActivity::class.java))
            } else if (mOnMfuActivity != null) {
                startActivity(Intent(mOnMfuActivity, DebugActivity::class.java))
            } else if (mOnNseActivity != null) {
                startActivity(Intent(mOnNseActivity, DebugActivity::class.java))
            } else if (mFactBseActivity != null) {
                startActivity(Intent(mFactBseActivity, DebugActivity::class.java))
            } else if (mFactMfuActivity != null) {
                startActivity(Intent(mFactMfuActivity, DebugActivity::class.java))
            } else if (mFactNseActivity != null) {
                startActivity(Intent(mFactNseActivity, DebugActivity::class.java))
            } else if (mTopNseActivity != null) {
                startActivity(Intent(mTopNseActivity, DebugActivity::class.java))
            } else if (mTopMfuActivity != null) {
                startActivity(Intent(mTopMfuActivity, DebugActivity::class.java))
            } else if (mTopBseActivity != null) {
                startActivity(Intent(mTopBseActivity, DebugActivity::class.java))
            } else if (mNfoBseActivity != null) {
                startActivity(Intent(mNfoBseActivity, DebugActivity::class.java))
            } else if (mNfoMfuActivity != null) {
                startActivity(Intent(mNfoMfuActivity, DebugActivity::class.java))
            } else if (mNfoNseActivity != null) {
                // Final branch. If no field is set, the click returns without starting anything
                // and the host stays on screen.
                startActivity(Intent(mNfoNseActivity, DebugActivity::class.java))
            }
        }
    }

}
