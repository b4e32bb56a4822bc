package lorvabex.common.onboarding

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.iw.manishaggarwal.R
import lorvabex.utils.AppSession
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.Utils
import kotlinx.android.synthetic.main.fragment_fatca.*
import org.json.JSONObject

class FatcaFragment : Fragment() {

    private var mContext: Context? = null
    private var mActivity: OnBoardingActivity? = null
    var mSession: AppSession? = null
    private var mOnFragmentChangeListener: OnFragmentChangeListener? = null
    /**
     * Default income slab code sent when the user never changes the selection.
     */
    private var mSelectedInComeSlab = "31"
    private var mIInId = ""
    private lateinit var mJsonObject: JSONObject
    private var mBundle: Bundle? = null
    private var mStepNoToProceed = 0
    private var mDomainName = ""
    private lateinit var mCountryName: kotlin.Array<String>
    private lateinit var mCountryCode: kotlin.Array<String>
    private lateinit var addressType: Array<String>
    private var addressTypeCode = "1"
    private var mRequestCount = 0
    private var mBankScreenMsg = ""
    private var mPep="N"
    private var mTaxReg="N"
    private var birthCountrySpinnerCode=""
    private var mCountryCode1=""
    private var mCountryCode2=""
    private var mCountryCode3=""
    private var mIdTypeCode1=""
    private var mIdTypeCode2=""
    private var mIdTypeCode3=""
    private var mIndiaValue:String?=null
    /**
     * Occupation and wealth source both default to code "01" until the user picks one.
     */
    private var mOccupationSelectedCode="01"
    private var mWealthSelectedCode="01"
    private val `object` = JSONObject()
    private var mInvestorName = ""
    private lateinit var occupationCode: Array<String>
    private lateinit var placeOfBirth: Array<String>
    private lateinit var placeOfBirthCode: Array<String>
    private lateinit var wealthScore: Array<String>
    private val items = listOf("Business", "Services", "Professional",
        "Agriculture", "Retired", "Housewife", "Student", "Others")


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBoardingActivity) {
            mActivity = context
            mContext = context
            mSession = AppSession.getInstance(mActivity)
            // This cast throws if OnBoardingActivity stops implementing OnFragmentChangeListener.
            // If the fragment is attached to any other host, the session stays null and
            // onViewCreated fails on mSession!!.
            mOnFragmentChangeListener=mActivity as OnFragmentChangeListener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fatca, container, false)
    }

    // PEP status: N = not exposed, Y = politically exposed, R = relative of one
    private val onCheckedChangeListener: RadioGroup.OnCheckedChangeListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, i: Int) {
            // The callback can fire after the fragment has detached. requireActivity() would throw
            // at that point, so the activity is checked first.
            if (activity != null) {
                // The index of the checked child sets mPep, so the radio buttons must stay in the
                // order no, yes, relative. The checked button is greyed and the other two turn
                // white.
                when (rg_choose_pep.indexOfChild(requireActivity().findViewById(i))) {
                    0 -> {
                        mPep = "N"
                        rb_no.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGrey_500))
                        rb_yes.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                        rb_relative.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))

                    }
                    1 -> {
                        mPep = "Y"
                        rb_no.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                        rb_yes.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGrey_500))
                        rb_relative.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))

                    }
                    2 -> {
                        mPep = "R"
                        rb_no.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                        rb_yes.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                        rb_relative.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGrey_500))
                    }
                }
            }
        }

    }

    private val onCheckedChangeTaxListener: RadioGroup.OnCheckedChangeListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, i: Int) {
            if (activity != null) {
                // The mapping depends on child order in rg_choose_tax: index 0 means registered
                // for tax elsewhere ("Y"), index 1 means not registered ("N"). Reordering the
                // buttons in the layout flips these values.
                when (rg_choose_tax.indexOfChild(requireActivity().findViewById(i))) {
                    0 -> {
                        mTaxReg = "Y"
                        rb_no_tax.setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        rb_yes_tax.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                        group_tax.visibility = View.VISIBLE
                       // The group starts one fragment-view height below and slides up over 500
                       // ms. fillAfter keeps the final position once the animation ends.
                       val animate = TranslateAnimation(
                           0f,
                           0f,
                           view!!.height.toFloat(),
                           0f
                       );
                        animate.duration = 500;
                        animate.fillAfter = true;
                        group_tax!!.startAnimation(animate);

                    }
                    1 -> {
                        mTaxReg = "N"
                        rb_no_tax.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                        rb_yes_tax.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGrey_500))
                        // The group is set to GONE before the slide-down runs, so the outgoing
                        // animation may not be visible.
                        group_tax.visibility = View.GONE
                        val animate = TranslateAnimation(
                            0f,
                            0f,
                            0f,
                            group_tax!!.height.toFloat()
                        );
                        animate.duration = 500;
                        animate.fillAfter = true;
                        group_tax!!.startAnimation(animate);
                    }
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getDataFromBundle()
        setFatcaStaticSpinners()
        setAddress()
        setWealthSource()
        // exchangeNseBseMfu picks the country master source: "1" loads it from the NSE call and
        // hides occupation and wealth source, "2" loads it from the BSE call and shows both. Any
        // other value loads no country list and leaves those groups as the layout sets them.
        if (mSession!!.exchangeNseBseMfu == "1") {
            callCountryMasterApi()
            grp_occupation.visibility = View.GONE
            group_wsc.visibility = View.GONE
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            callCountryMasterBseApi()
            grp_occupation.visibility = View.VISIBLE
            group_wsc.visibility = View.VISIBLE
        }
        setIdType1()
        setIdType2()
        setIdType3()

        setListeners()
        setInComeSlab()
        // Step 4 opens the form for editing with the edit icon hidden. Any other step shows
        // read-only fields, and the edit icon is shown instead.
        if (mSession != null && mSession!!.stepNo == 4) {
            enableUi()
            iv_fatca_form_edit.visibility = View.GONE
        } else {
            disableUi()
            iv_fatca_form_edit.visibility = View.VISIBLE
        }
    }

    private fun getDataFromBundle() {
        mBundle = arguments
        // Throws if the "result" argument is missing or is not a JSON object, so the caller must
        // always pass it. Every later step of this screen reads from mJsonObject.
        mJsonObject = JSONObject(mBundle?.getString("result"))
        mDomainName = mBundle?.getString("domain_name").toString()
        // optString returns "" for a missing key and the literal "null" for a JSON null, so both
        // are rejected. The name falls back from "name" to "investorName" to the session's person
        // name.
        mInvestorName = if (!TextUtils.isEmpty(mJsonObject.optString("name")) && mJsonObject.optString(
                "name"
            ) != "null"
        ) mJsonObject.optString("name") else if (!TextUtils.isEmpty(mJsonObject.optString("investorName")) && mJsonObject.optString(
                "investorName"
            ) != "null"
        ) mJsonObject.optString("investorName") else mSession?.personName.toString()
        mJsonObject.optString("investorName")

        mStepNoToProceed = mJsonObject.optInt("stepNo")
        if (mSession!!.exchangeNseBseMfu == "1") {
            // toString() on a null bundle value yields "null", not an empty string, so an absent
            // argument reaches mIInId as "null".
            mIInId = mBundle?.getString("iinid").toString()
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            mIInId = mJsonObject.optString("bseid")
            // With BSE the id comes from "bseid" when the key exists, even if its value is empty.
            // Otherwise the "iinid" argument is used, which becomes the string "null" when that
            // argument is absent.
            mIInId = if (mJsonObject.has("bseid")) {
                mJsonObject.optString("bseid")
            } else {
                mBundle?.getString("iinid").toString()
            }
        }
        mBankScreenMsg = mBundle?.getString("messageFromBankScree").toString()
        occupationCode = Utils.occupation_code
        setOccupationList()
    }

}
