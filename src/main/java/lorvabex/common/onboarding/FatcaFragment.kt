/*
 * Runs the FATCA step of onboarding. It parses the previous step's JSON from the fragment
 * arguments, fills spinners and suggestion fields from static arrays and from a country master
 * request, and keeps each chosen entry's code in a field. On Next it validates the form and hands
 * the codes and typed text to the host activity's NSE or BSE submit call. The session's
 * exchangeNseBseMfu value selects the country API, the income slab arrays, whether the occupation
 * and wealth groups are shown, and which submit call runs with which JSON key names. Every country
 * list puts "India" ahead of the server entries, so list positions are one ahead of mCountryCode.
 * The form opens disabled unless the session step is 4, and Next submits only at that step.
 */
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
import android.util.Log
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomButton
import android.widget.ProgressBar
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import lorvabex.activity.AppApplication
import lorvabex.utils.Config
import java.util.ArrayList
import kotlin.text.Charsets
import org.json.JSONException
import android.widget.AutoCompleteTextView
import android.widget.RadioButton
import androidx.constraintlayout.widget.Group
import lorvabex.utils.customView.CustomEditText
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import lorvabex.utils.customView.CustomTextViewRegular

/**
 * Holds the FATCA details form. Birth country, the three ID types and the three residence
 * countries each keep their selected code in a field. These fields change only when the user picks
 * an entry.
 *
 * Collects FATCA declarations during onboarding; mActivity must be set before submit, or the
 * submit call is skipped without any message.
 */
class FatcaFragment : Fragment() {

    /**
     * Set only in onAttach, and only when the host is an OnBoardingActivity. In that case
     * mContext, mActivity, mSession and the change listener all refer to that one activity. With
     * any other host they all stay null, and the mSession!! reads in onViewCreated then throw
     * NullPointerException.
     */
    private var mContext: Context? = null
    private var mActivity: OnBoardingActivity? = null
    var mSession: AppSession? = null
    private var mOnFragmentChangeListener: OnFragmentChangeListener? = null
    /**
     * Default income slab code sent when the user never changes the selection.
     *
     * Income slab code used until the user picks from the slab spinner.
     *
     * Default income slab code sent when the user picks none.
     *
     * These defaults are sent unchanged when the user never changes the matching selection. The
     * codes are opaque values that the submit API expects.
     */
    private var mSelectedInComeSlab = "31"
    /**
     * Investor id given to both submit calls. For exchange "1" it is the bundle's "iinid". For
     * exchange "2" it is the JSON "bseid", falling back to "iinid". For any other exchange value
     * it keeps its empty start value.
     */
    private var mIInId = ""
    /**
     * Parsed from the "result" argument in getDataFromBundle. It supplies the name fallbacks, and
     * at submit time the firstHolderPAN, dob and email values read with optString, which yields an
     * empty string for a missing key.
     */
    private lateinit var mJsonObject: JSONObject
    private var mBundle: Bundle? = null
    private var mStepNoToProceed = 0
    /**
     * Host part of both country master URLs. It is built with toString() on a nullable String, so
     * a missing "domain_name" argument becomes the four-letter text "null" inside the URL.
     */
    private var mDomainName = ""
    /**
     * mCountryName and mCountryCode are filled only by a successful country master response, one
     * slot per server entry. The listeners that read them are installed only after that, so they
     * are set by the time those listeners run. mCountryCode[k] belongs to the entry shown at list
     * position k + 1.
     */
    private lateinit var mCountryName: kotlin.Array<String?>
    private lateinit var mCountryCode: kotlin.Array<String?>
    private lateinit var addressType: Array<String>
    /**
     * Address type code sent to both submit calls. setAddress maps the chosen label to a value
     * from "1" to "5" and leaves it unchanged for any other label, so it stays "1" until a known
     * label is picked.
     */
    private var addressTypeCode = "1"
    private var mRequestCount = 0
    private var mBankScreenMsg = ""
    /**
     * PEP flag sent unchanged to both submit calls. The PEP radio listener sets it to "N", "Y" or
     * "R", and it stays "N" until the user checks a button.
     */
    private var mPep="N"
    /**
     * Tax-residency flag. A value of "Y" (compared ignoring case) makes Next run the row
     * validation in proceedWithOtherCounty, and any other value runs the place-of-birth check in
     * proceedWithOutOtherCountry. It is also passed to both submit calls.
     */
    private var mTaxReg="N"
    /**
     * Birth country code passed to both submit calls. It stays empty until the birth-country
     * spinner reports a selection, which can only happen after setCountry has run.
     */
    private var birthCountrySpinnerCode=""
    /**
     * The mIdTypeCode and mCountryCode fields stay empty if the user never picks from the matching
     * dropdown. Typing text without choosing a suggestion leaves them unchanged.
     *
     * These codes are sent alongside the text in et_country_N, which the code does not check
     * against them. An empty code is sent as "" if no country was picked from the list.
     */
    private var mCountryCode1=""
    private var mCountryCode2=""
    private var mCountryCode3=""
    private var mIdTypeCode1=""
    private var mIdTypeCode2=""
    private var mIdTypeCode3=""
    /**
     * Code of the server entry whose name matches "India", captured while the country list is
     * parsed. It supplies the code for list position 0 in every country field. If no server entry
     * matched, it stays null, and the listeners' toString() turns it into the text "null".
     */
    private var mIndiaValue:String?=null
    /**
     * Occupation and wealth source both default to code "01" until the user picks one.
     *
     * Occupation and wealth codes default to "01" until a spinner selection changes them.
     */
    private var mOccupationSelectedCode="01"
    private var mWealthSelectedCode="01"
    /**
     * This is the accumulated country payload passed to the submit calls. Each submit with other
     * countries drops "country2" and "country3" first, so only the rows of that submit are sent.
     *
     * Passed by reference to both submit calls, so entries added elsewhere before submit are
     * included.
     */
    private val `object` = JSONObject()
    private var mInvestorName = ""
    private lateinit var occupationCode: Array<String>
    private lateinit var placeOfBirth: Array<String>
    private lateinit var placeOfBirthCode: Array<String>
    private lateinit var wealthScore: Array<String>
    /**
     * Labels shown in the occupation spinner. The occupation listener uses the chosen label's
     * index to read Utils.occupation_code, so both must list occupations in the same order, and
     * the code array needs at least eight entries.
     */
    private val items = listOf("Business", "Services", "Professional",
        "Agriculture", "Retired", "Housewife", "Student", "Others")


    /**
     * Runs before onCreateView and onViewCreated, so the context and session fields are in place
     * before onViewCreated reads mSession and the adapters read mContext.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBoardingActivity) {
            mActivity = context
            mContext = context
            mSession = AppSession.getInstance(mActivity)
            // Casts the host to OnFragmentChangeListener. An OnBoardingActivity that does not
            // implement that interface fails here with ClassCastException.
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
        // Chooses mPep by the checked button's position among rg_choose_pep's children, not by its
        // id, so reordering the buttons in the layout changes the value each one sends. The
        // checked button's text turns grey and the other two turn white.
        override fun onCheckedChanged(group: RadioGroup, i: Int) {
            // The radio callback can arrive while the fragment is not attached, and
            // requireActivity would throw in that case, so the whole body is skipped then.
            if (activity != null) {
                // When the group's check is cleared the id is -1, findViewById returns null and
                // indexOfChild gives -1. No branch matches, so mPep and the text colours stay as
                // they were.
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

    /**
     * Uses the same index-based choice as the PEP listener. Child 0 sets mTaxReg to "Y" and shows
     * group_tax, child 1 sets "N" and hides it, and both play a 500 ms vertical slide.
     */
    private val onCheckedChangeTaxListener: RadioGroup.OnCheckedChangeListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, i: Int) {
            if (activity != null) {
                when (rg_choose_tax.indexOfChild(requireActivity().findViewById(i))) {
                    0 -> {
                        // Here child 0 stands for "Y", while in the PEP group child 0 stands for
                        // "N". Anyone reordering either group must keep this mapping in mind.
                        mTaxReg = "Y"
                        rb_no_tax.setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        rb_yes_tax.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                        group_tax.visibility = View.VISIBLE
                       // Slides group_tax from one fragment-view height below its place up to its
                       // final position. fillAfter keeps the end state once the animation
                       // finishes.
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
                        // Visibility becomes GONE before the slide-out starts. The animation moves
                        // the group down by its own height.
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

    /**
     * The setup order matters. getDataFromBundle must run first, because the country URLs use
     * mDomainName and the exchange checks read mSession. setFatcaStaticSpinners must run before
     * setAddress and setWealthSource, because it fills the lateinit addressType and wealthScore
     * arrays that they read.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getDataFromBundle()
        setFatcaStaticSpinners()
        setAddress()
        setWealthSource()
        // Exchange "1" loads the country list from Config.GET_COUNTRY_MASTER_API and hides the
        // occupation and wealth groups. Exchange "2" loads it from Config.BSE_COUNTRY_MASTER_API
        // and shows them. Any other value loads no country list, so the birth and residence
        // country fields get no adapter.
        if (mSession!!.exchangeNseBseMfu == "1") {
            callCountryMasterApi()
            grp_occupation.visibility = View.GONE
            group_wsc.visibility = View.GONE
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            callCountryMasterBseApi()
            grp_occupation.visibility = View.VISIBLE
            group_wsc.visibility = View.VISIBLE
        }
        // The three ID-type fields use static arrays from UtilityKotlin, so they are set up right
        // away without waiting for the country response.
        setIdType1()
        setIdType2()
        setIdType3()

        setListeners()
        setInComeSlab()
        // Step 4 opens the form editable with the edit icon hidden. Any other step opens it
        // disabled with the icon shown, and until the icon is tapped Next only shows a toast.
        if (mSession != null && mSession!!.stepNo == 4) {
            enableUi()
            iv_fatca_form_edit.visibility = View.GONE
        } else {
            disableUi()
            iv_fatca_form_edit.visibility = View.VISIBLE
        }
    }

    /**
     * Requires the "result" argument to hold a JSON object string. The JSONObject constructor
     * parses it here, so malformed text fails with JSONException before any spinner is set up.
     */
    private fun getDataFromBundle() {
        mBundle = arguments
        mJsonObject = JSONObject(mBundle?.getString("result"))
        mDomainName = mBundle?.getString("domain_name").toString()
        // The name comes from the first of "name" and "investorName" that is neither empty nor the
        // text "null", and otherwise from the session's personName. Example: name "" and
        // investorName "X" gives "X". With name "null" and investorName missing, the session name
        // is used.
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
            mIInId = mBundle?.getString("iinid").toString()
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            mIInId = mJsonObject.optString("bseid")
            // For exchange "2" the id is "bseid" whenever that key exists, even if its value is
            // empty. It falls back to the bundle's "iinid" only when the key is absent from the
            // JSON.
            mIInId = if (mJsonObject.has("bseid")) {
                mJsonObject.optString("bseid")
            } else {
                mBundle?.getString("iinid").toString()
            }
        }
        mBankScreenMsg = mBundle?.getString("messageFromBankScree").toString()
        // Code table read by the occupation listener. It must be assigned before setOccupationList
        // installs that listener, or the lateinit read inside the listener would throw.
        occupationCode = Utils.occupation_code
        setOccupationList()
    }

    /**
     * Called from getDataFromBundle, before setFatcaStaticSpinners. It installs an adapter over
     * items and the listener that maps the chosen label back to an occupation code.
     */
    private fun setOccupationList() {

        val adapter: ArrayAdapter<String>? =
                mContext?.let {
                    ArrayAdapter(
                            it,
                            R.layout.spinner_textview,
                            items
                    )
                }
        adapter?.setDropDownViewResource(R.layout.spinner_textview)
        val spinner = requireView().findViewById<Spinner>(R.id.et_occupation_spinner)
        spinner.adapter = adapter
        val spinnerExtra = requireView().findViewById<Spinner>(R.id.et_occupation_spinner)

        spinnerExtra.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {

                val occupationSpinner =
                        requireView().findViewById<Spinner>(R.id.et_occupation_spinner)
                // The label is read back from the spinner and searched in items. Example:
                // "Retired" is found at index 4, so mOccupationSelectedCode becomes
                // occupationCode[4]. A label that is not in items leaves the code unchanged.
                val myString: String = occupationSpinner.selectedItem.toString()

                // getting child( TextView)

                val textView = parent?.getChildAt(0) as TextView
                // Gives the view showing the current selection, the spinner's first child, the
                // selected-item background.
                textView.setBackgroundResource(R.drawable.spinner_selected_item)
                for (i in items.indices) {
                    if (items[i] == myString) {
                        mOccupationSelectedCode = occupationCode[i]
                        break
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Wires Next, Previous, both radio groups and the edit icon. It must run after the view
     * exists, because every lookup here goes through requireView.
     */
    private fun setListeners() {
        val btnNext = requireView().findViewById<CustomButton>(R.id.btn_next_fatca)
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Submitting happens only at step 4, and the edit icon sets that step. At step 4,
                // mTaxReg picks between the row-by-row tax validation and the single
                // place-of-birth check.
                if (mSession != null && mSession!!.stepNo == 4) {

                    if (mTaxReg.equals("Y", true)) {

                        proceedWithOtherCounty()
                    } else {

                        proceedWithOutOtherCountry()


                    }
                } else {
                    // Outside step 4, Next sends nothing and only shows this toast.
                    Toast.makeText(mContext, "DONE", Toast.LENGTH_LONG).show()
                }
            }
        })
        val btnPrev = requireView().findViewById<CustomButton>(R.id.btn_prev_fatca)
        btnPrev.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Previous calls onBackPressed only when cameFrom is exactly "profile", with case
                // counting. Otherwise it asks the listener for fragment 3 and passes along the
                // same arguments. A missing cameFrom compares as not equal.
                if (mBundle?.getString("cameFrom").equals("profile", false)) {
                    mActivity?.onBackPressed()
                } else {
                    mOnFragmentChangeListener?.replaceFragments(3, mBundle)
                }
            }
        })
        val rgPep = requireView().findViewById<RadioGroup>(R.id.rg_choose_pep)
        val rgTax = requireView().findViewById<RadioGroup>(R.id.rg_choose_tax)
        rgPep.setOnCheckedChangeListener(onCheckedChangeListener)
        rgTax.setOnCheckedChangeListener(onCheckedChangeTaxListener)
        // Tapping the icon enables the form and sets the session step to 4. Next checks that step
        // before it submits anything.
        requireView().findViewById<ImageView>(R.id.iv_fatca_form_edit)
            .setOnClickListener {
                enableUi()
                if (mSession != null) {
                    mSession?.stepNo = 4
                }
            }

    }

    /**
     * Loads the address and wealth labels from resources and installs first adapters on three
     * spinners. setAddress and setWealthSource then replace the address and wealth adapters. The
     * occupation listener from setOccupationList stays attached, because a listener belongs to the
     * spinner and not to the adapter.
     */
    private fun setFatcaStaticSpinners() {


        addressType = resources.getStringArray(R.array.address_type)

        wealthScore = resources.getStringArray(R.array.wealth_score)

        // Only the array sizes are logged below. The place-of-birth field itself is a text field,
        // not a spinner over these arrays.
        placeOfBirth = Utils.place_of_birth
        placeOfBirthCode = Utils.place_of_birth_code

        Log.e("SIZE:", placeOfBirth.size.toString())
        Log.e("SIZE CODE:", placeOfBirthCode.size.toString())


        val adapter: ArrayAdapter<String>? =
                mContext?.let {
                    ArrayAdapter(
                            it,
                            R.layout.spinner_textview,
                            addressType
                    )
                }
        adapter?.setDropDownViewResource(R.layout.spinner_textview)
        val spinner = requireView().findViewById<Spinner>(R.id.et_address_spinner)
        spinner.adapter = adapter


        val adapterWealth: ArrayAdapter<String>? =
                mContext?.let {
                    ArrayAdapter(
                            it,
                            R.layout.spinner_textview,
                            wealthScore
                    )
                }
        adapterWealth?.setDropDownViewResource(R.layout.spinner_textview)
        val spinnerWealth = requireView().findViewById<Spinner>(R.id.et_wealth_source_spinner)
        spinnerWealth.adapter = adapterWealth

        // Replaces the occupation adapter that setOccupationList installed with a new adapter over
        // the same items list. The selection listener is not touched.
        val adapterOccupation: ArrayAdapter<String>? =
                mContext?.let {
                    ArrayAdapter(
                            it,
                            R.layout.spinner_textview,
                            items
                    )
                }
        adapterOccupation?.setDropDownViewResource(R.layout.spinner_textview)
        val spinnerOccupation = requireView().findViewById<Spinner>(R.id.et_occupation_spinner)
        spinnerOccupation.adapter = adapterOccupation
    }

    /**
     * Exchange "1" or "3" uses the NSE label and code arrays, and any other value, including "2",
     * uses the general arrays. In both cases a selection at position p stores the code at index p,
     * so each code array must line up with its label array.
     */
    private fun setInComeSlab() {
        val adaptorIncomeSlab: ArrayAdapter<String>?

        if (mSession!!.exchangeNseBseMfu == "1" || mSession!!.exchangeNseBseMfu == "3") {
            adaptorIncomeSlab =
                    mContext?.let {
                        ArrayAdapter(
                                it,
                                R.layout.spinner_textview,
                                UtilityKotlin.mIncomeSlabNSEArray
                        )
                    }
            adaptorIncomeSlab?.setDropDownViewResource(R.layout.spinner_textview)
            val spinner = requireView().findViewById<Spinner>(R.id.spIncomeSlab)
            spinner.adapter = adaptorIncomeSlab

            val spinnerExtra = requireView().findViewById<Spinner>(R.id.spIncomeSlab)

            spinnerExtra.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                    // Example: picking the third NSE label (position 2) stores
                    // mIncomeSlabCodeNSEArray[2] as the slab code sent at submit.
                    mSelectedInComeSlab =
                            UtilityKotlin.mIncomeSlabCodeNSEArray[position]
                    val textView = parent?.getChildAt(0) as TextView
                    textView.setBackgroundResource(R.drawable.spinner_selected_item)

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        } else {
            adaptorIncomeSlab =
                    mContext?.let {
                        ArrayAdapter(
                                it,
                                R.layout.spinner_textview,
                                UtilityKotlin.mIncomeSlabArray
                        )
                    }
            adaptorIncomeSlab?.setDropDownViewResource(R.layout.spinner_textview)
            val spinner = requireView().findViewById<Spinner>(R.id.spIncomeSlab)
            spinner.adapter = adaptorIncomeSlab

            val spinnerExtra = requireView().findViewById<Spinner>(R.id.spIncomeSlab)

            spinnerExtra.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                    mSelectedInComeSlab =
                            UtilityKotlin.mIncomeSlabCodeArray[position]
                    val textView = parent?.getChildAt(0) as TextView
                    textView.setBackgroundResource(R.drawable.spinner_selected_item)


                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }



    }

    /**
     * Reads addressType, which setFatcaStaticSpinners filled, so that call must come first. The
     * adapter installed here replaces the one set there.
     */
    private fun setAddress() {

        val adapter: ArrayAdapter<String>? =
                mContext?.let {
                    ArrayAdapter(
                            it,
                            R.layout.spinner_textview,
                            addressType
                    )
                }
        adapter?.setDropDownViewResource(R.layout.spinner_textview)
        val spinner = requireView().findViewById<Spinner>(R.id.et_address_spinner)
        spinner.adapter = adapter
        val spinnerExtra = requireView().findViewById<Spinner>(R.id.et_address_spinner)

        spinnerExtra.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {

                val addressSpinner =
                        requireView().findViewById<Spinner>(R.id.et_address_spinner)
                val myString: String = addressSpinner.selectedItem.toString()
                val textView = parent?.getChildAt(0) as TextView
                textView.setBackgroundResource(R.drawable.spinner_selected_item)
                // Labels are compared ignoring case. A label other than these five keeps the
                // previous addressTypeCode, which is "1" at start.
                if (myString.equals("Residential or Business", true)) {
                    addressTypeCode = "1"
                } else if (myString.equals("Residential", true)) {
                    addressTypeCode = "2"
                } else if (myString.equals("Business", true)) {
                    addressTypeCode = "3"
                } else if (myString.equals("Registered Office", true)) {
                    addressTypeCode = "4"
                } else if (myString.equals("Unspecified", true)) {
                    addressTypeCode = "5"
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    /**
     * Reads wealthScore, which setFatcaStaticSpinners filled from R.array.wealth_score. It
     * replaces that method's wealth adapter and adds the listener that sets mWealthSelectedCode.
     */
    private fun setWealthSource() {


        val adapter: ArrayAdapter<String>? =
                mContext?.let {
                    ArrayAdapter(
                            it,
                            R.layout.spinner_textview,
                            wealthScore
                    )
                }
        adapter?.setDropDownViewResource(R.layout.spinner_textview)
        val spinner = requireView().findViewById<Spinner>(R.id.et_wealth_source_spinner)
        spinner.adapter = adapter
        val spinnerExtra = requireView().findViewById<Spinner>(R.id.et_wealth_source_spinner)

        spinnerExtra.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {

                val source =
                        requireView().findViewById<Spinner>(R.id.et_wealth_source_spinner)
                val myString: String = source.selectedItem.toString()
                val textView = parent?.getChildAt(0) as TextView
                textView.setBackgroundResource(R.drawable.spinner_selected_item)
                // Eight labels map to codes "01" to "08", and any other label keeps the last code.
                // Example: "Rental Income" gives "05". The code is sent only by the BSE submit
                // call.
                if (myString.equals("Salary", true)) {
                    mWealthSelectedCode = "01"
                } else if (myString.equals("Business Income", true)) {
                    mWealthSelectedCode = "02"
                } else if (myString.equals("Gift", true)) {
                    mWealthSelectedCode = "03"
                } else if (myString.equals("Ancestral Property", true)) {
                    mWealthSelectedCode = "04"
                } else if (myString.equals("Rental Income", true)) {
                    mWealthSelectedCode = "05"
                } else if (myString.equals("Prize Money", true)) {
                    mWealthSelectedCode = "06"
                } else if (myString.equals("Royalty", true)) {
                    mWealthSelectedCode = "07"
                } else if (myString.equals("Others", true)) {
                    mWealthSelectedCode = "08"
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    // Loads the country master list and fills the country spinner with it.
    private fun callCountryMasterApi() {
        // The birth spinner and both navigation buttons are disabled here. The response and error
        // listeners turn them back on, so Next cannot submit before the country codes exist.
        view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.VISIBLE
        view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = !view!!.findViewById<ProgressBar>(R.id.pb_cob).isShown
        view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = false
        view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = false

        val countryMasterAPI: String = "https://" + mDomainName + mSession!!.hostingPath + Config.GET_COUNTRY_MASTER_API

        // The response listener returns early when the fragment's view is gone, because every
        // later step reads views from it.
        val requestCountryList = CountryMasterStringRequest(this, countryMasterAPI, Request.Method.GET, countryMasterAPI, Response.Listener<String> { response: String ->
            if (view == null) return@Listener
            view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
            view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
            try {
                // The list starts with "India" ahead of every server name. That creates the
                // one-place offset against mCountryCode and mCountryName that all country
                // listeners rely on.
                val countryList = ArrayList<String>()
                countryList.add("India")
                val `object` = JSONObject(response)
                // A status of 0 is treated as success. Any other status shows the server's
                // "message" text as a toast and leaves the country fields without adapters.
                if (`object`.optInt("status") == 0) {
                    val jsonArray = `object`.getJSONArray("result")
                    // Both arrays are recreated at the server list's size, so a second response
                    // replaces the earlier codes completely instead of adding to them.
                    mCountryCode = arrayOfNulls(jsonArray.length())
                    mCountryName = arrayOfNulls(jsonArray.length())
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        // getString throws JSONException when an entry lacks countryCode or
                        // countryName. The catch below only prints the trace, so the country
                        // fields get no final adapters, while the buttons have already been
                        // re-enabled.
                        mCountryCode!!.set(i, jsonObject.getString("countryCode"))
                        mCountryName!!.set(i, jsonObject.getString("countryName"))

                        mCountryName!!.get(i)?.let { countryList.add(it) }
                        // Server entries whose names match "India", ignoring case, supply
                        // mIndiaValue. If several match, the last one wins.
                        if (mCountryName!!.get(i).equals("India", true)) {
                            mIndiaValue = jsonArray.optJSONObject(i).optString("countryCode")
                        }

                        // Each pass gives the birth spinner a new adapter over the growing list.
                        // After the loop, setCountry installs the final adapter together with the
                        // selection listener.
                        val spinnerArrayAdapter = ArrayAdapter<String>(mActivity!!, R.layout.spinner_item, countryList)
                        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_textview)
                        view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).adapter = spinnerArrayAdapter

                    }
                    // All four country fields share this same countryList instance, so the
                    // one-place offset against mCountryCode holds for each of them.
                    setCountry(countryList)
                    setResCountryList1(countryList)
                    setResCountryList2(countryList)
                    setResCountryList3(countryList)
                } else {
                    view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
                    view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
                    view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
                    view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
                    Toast.makeText(mActivity, `object`.optString("message"), Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }, Response.ErrorListener { volleyError: VolleyError ->
            if (view == null) return@ErrorListener
            view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
            view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
            // An HTTP error with a body shows that body's raw text as the toast. A connection
            // failure shows the no-internet string. Any other error only restores the controls.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                val result = String(volleyError.networkResponse.data, Charsets.UTF_8)
                val error = VolleyError(result)
                try {
                    Toast.makeText(mActivity, error.message.toString(), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (volleyError is NoConnectionError) {
                Toast.makeText(mActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        })
        // retry rethrows in every case, so Volley never sends the request a second time, whatever
        // getCurrentRetryCount returns. Volley reads the 50000 timeout as milliseconds for that
        // single attempt.
        requestCountryList.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val networkResponse = error.networkResponse
                // A 401 response opens the session-expired dialog through the application object.
                // Other status codes stop the retries without the dialog.
                if (networkResponse?.statusCode == 401) {
                    (requireActivity().application as AppApplication).showCommonDailog(activity as Context?, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }

        // With no activity attached the request is never queued. The progress bar and the disabled
        // buttons set above then stay as they are.
        if (mActivity != null) {
            val requestQueue = AppApplication.requestQueue(mActivity!!)
            requestQueue.add(requestCountryList)
        }
    }

    // Loads the BSE country master list and fills the country spinner with it.
    private fun callCountryMasterBseApi() {
        // Follows the same flow as callCountryMasterApi. Only the request class and the
        // Config.BSE_COUNTRY_MASTER_API path differ, and the response is read with the same
        // status, result, countryCode and countryName keys.
        view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.VISIBLE
        view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = !view!!.findViewById<ProgressBar>(R.id.pb_cob).isShown
        view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = false
        view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = false

        val countryMasterAPI: String = "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_COUNTRY_MASTER_API
        val requestCountryList = CountryMasterBseStringRequest(this, countryMasterAPI, Request.Method.GET, countryMasterAPI, Response.Listener<String> { response: String ->
            if (view == null) return@Listener
            view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
            view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
            try {
                val countryList = ArrayList<String>()
                countryList.add("India")
                val `object` = JSONObject(response)
                if (`object`.optInt("status") == 0) {
                    val jsonArray = `object`.getJSONArray("result")
                    mCountryCode = arrayOfNulls(jsonArray.length())
                    mCountryName = arrayOfNulls(jsonArray.length())
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        mCountryCode!!.set(i, jsonObject.getString("countryCode"))
                        mCountryName!!.set(i, jsonObject.getString("countryName"))

                        mCountryName!!.get(i)?.let { countryList.add(it) }
                        if (mCountryName!!.get(i).equals("India", true)) {
                            mIndiaValue = jsonArray.optJSONObject(i).optString("countryCode")
                        }

                        val spinnerArrayAdapter = ArrayAdapter<String>(mActivity!!, R.layout.spinner_item, countryList)
                        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_textview)
                        view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).adapter = spinnerArrayAdapter

                    }
                    setCountry(countryList)
                    setResCountryList1(countryList)
                    setResCountryList2(countryList)
                    setResCountryList3(countryList)
                } else {
                    view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
                    view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
                    view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
                    view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
                    Toast.makeText(mActivity, `object`.optString("message"), Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }, Response.ErrorListener { volleyError: VolleyError ->
            if (view == null) return@ErrorListener
            view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
            view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                val result = String(volleyError.networkResponse.data, Charsets.UTF_8)
                val error = VolleyError(result)
                try {
                    Toast.makeText(mActivity, error.message.toString(), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (volleyError is NoConnectionError) {
                Toast.makeText(mActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        })
        // As in callCountryMasterApi, the request is sent once with a 50000 ms timeout, and every
        // error ends in the error listener.
        requestCountryList.retryPolicy = object : RetryPolicy {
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
                    (requireActivity().application as AppApplication).showCommonDailog(
                        activity as Context?,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }

        // As with the NSE request, a missing activity means the request is never queued and the
        // controls stay disabled.
        if (mActivity != null) {
            val requestQueue = AppApplication.requestQueue(mActivity!!)
            requestQueue.add(requestCountryList)
        }
    }

    /**
     * The birth-country list is one entry longer at the front than mCountryCode. For example,
     * position 3 reads mCountryCode[2]. The residence-country lists below use the same offset.
     */
    private fun setCountry(user: ArrayList<String>) {
        val adapter = ArrayAdapter(
            mActivity!!,
            R.layout.spinner_textview, user
        )
        // Drop down layout style
        adapter.setDropDownViewResource(R.layout.spinner_textview)
        // attaching data adapter to spinner
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).adapter = adapter

        // The birth code is chosen by the selected text: any entry reading "India" takes
        // mIndiaValue, which is "null" if the server list had no such entry. Position 0 is always
        // "India", so the position - 1 read never uses index -1.
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner)
            .onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    (parent?.getChildAt(0) as TextView).setBackgroundResource(R.drawable.spinner_selected_item)

                    // Non-India entries map to mCountryCode shifted by one position
                    birthCountrySpinnerCode =
                        if (requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).selectedItem.toString()
                                .equals(
                                    "India",
                                    true
                                )
                        ) mIndiaValue.toString() else mCountryCode[position - 1].toString()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
    }

    /**
     * Enables only the views listed here and hides the edit icon. rb_relative, the occupation and
     * wealth spinners, and the residence country, TIN and document fields are not changed.
     */
    private fun enableUi() {
        requireView().findViewById<Spinner>(R.id.et_address_spinner).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).isEnabled = true
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_yes).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_no).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_yes_tax).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_no_tax).isEnabled = true
        requireView().findViewById<Spinner>(R.id.spIncomeSlab).isEnabled = true
        requireView().findViewById<ImageView>(R.id.iv_fatca_form_edit).visibility = View.GONE

        requireView().findViewById<Group>(R.id.group_tax).isEnabled = true

    }

    /**
     * Disables the same views that enableUi enables, but leaves the edit icon alone. onViewCreated
     * sets the icon's visibility itself.
     */
    private fun disableUi() {
        requireView().findViewById<Spinner>(R.id.et_address_spinner).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).isEnabled = false
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_yes).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_no).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_yes_tax).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_no_tax).isEnabled = false
        requireView().findViewById<Spinner>(R.id.spIncomeSlab).isEnabled = false

        requireView().findViewById<Group>(R.id.group_tax).isEnabled = false

    }


    /**
     * Suggestions come from UtilityKotlin.mLabelIdType. The code is found by the tapped text
     * because the position passed to onItemClick counts only the filtered suggestions. Example:
     * after typing leaves one suggestion, position is 0 even if that label is at index 3, and the
     * text lookup still yields mValueIdType[3].
     */
    private fun setIdType1() {
        val dataAdapter = mContext?.let {
            ArrayAdapter(
                it,
                R.layout.list_item, UtilityKotlin.mLabelIdType
            )
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1).setAdapter(
            dataAdapter
        )
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val name = parent.getItemAtPosition(position) as String
                // If the label appears more than once, the first index wins. A label that is not
                // found leaves mIdTypeCode1 at its earlier value.
                for (i in UtilityKotlin.mLabelIdType.indices) {
                    if (UtilityKotlin.mLabelIdType[i] == name) {
                        mIdTypeCode1 = UtilityKotlin.mValueIdType[i]
                        break
                    }
                }
            }
        }
    }

    /**
     * Same as setIdType1 for the second document field, writing mIdTypeCode2.
     */
    private fun setIdType2() {
        val dataAdapter = mContext?.let {
            ArrayAdapter(
                it,
                R.layout.list_item, UtilityKotlin.mLabelIdType
            )
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).setAdapter(
            dataAdapter
        )
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val name = parent.getItemAtPosition(position) as String
                for (i in UtilityKotlin.mLabelIdType.indices) {
                    if (UtilityKotlin.mLabelIdType[i] == name) {
                        mIdTypeCode2 = UtilityKotlin.mValueIdType[i]
                        break
                    }
                }
            }
        }
    }

    /**
     * Same as setIdType1 for the third document field, writing mIdTypeCode3.
     */
    private fun setIdType3() {
        val dataAdapter = mContext?.let {
            ArrayAdapter(
                it,
                R.layout.list_item, UtilityKotlin.mLabelIdType
            )
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3).setAdapter(
            dataAdapter
        )
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val name = parent.getItemAtPosition(position) as String
                for (i in UtilityKotlin.mLabelIdType.indices) {
                    if (UtilityKotlin.mLabelIdType[i] == name) {
                        mIdTypeCode3 = UtilityKotlin.mValueIdType[i]
                        break
                    }
                }
            }
        }
    }

    /**
     * mCountryList has "India" first, so entry i matches mCountryCode[i - 1], as in the
     * birth-country spinner in setCountry; "India" itself takes mIndiaValue.
     */
    private fun setResCountryList1(mCountryList: ArrayList<String>) {

        val dataAdapter = mContext?.let {
            ArrayAdapter(
                it,
                R.layout.list_item, mCountryList
            )
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.et_country_1).setAdapter(
            dataAdapter
        )
        requireView().findViewById<AutoCompleteTextView>(R.id.et_country_1)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The country is looked up by its text for the same filtering reason as the ID
                // types. The first matching index wins, so the text "India" always resolves to
                // index 0 and so to mIndiaValue.
                val name = parent.getItemAtPosition(position) as String
                for (i in mCountryList.indices) {
                    if (mCountryList[i] == name) {
                        mCountryCode1 = if (i == 0) mIndiaValue.toString() else mCountryCode[i - 1].toString()
                        break
                    }
                }
            }
        }
    }

    /**
     * Same as setResCountryList1 for the second residence row, writing mCountryCode2.
     */
    private fun setResCountryList2(mCountryList: ArrayList<String>) {

        val dataAdapter = mContext?.let {
            ArrayAdapter(
                it,
                R.layout.list_item, mCountryList
            )
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.et_country_2).setAdapter(
            dataAdapter
        )
        requireView().findViewById<AutoCompleteTextView>(R.id.et_country_2)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val name = parent.getItemAtPosition(position) as String
                for (i in mCountryList.indices) {
                    if (mCountryList[i] == name) {
                        mCountryCode2 = if (i == 0) mIndiaValue.toString() else mCountryCode[i - 1].toString()
                        break
                    }
                }
            }
        }
    }

    /**
     * Same as setResCountryList1 for the third residence row, writing mCountryCode3.
     */
    private fun setResCountryList3(mCountryList: ArrayList<String>) {

        val dataAdapter = mContext?.let {
            ArrayAdapter(
                it,
                R.layout.list_item, mCountryList
            )
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.et_country_3).setAdapter(
            dataAdapter
        )
        requireView().findViewById<AutoCompleteTextView>(R.id.et_country_3)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val name = parent.getItemAtPosition(position) as String
                for (i in mCountryList.indices) {
                    if (mCountryList[i] == name) {
                        mCountryCode3 = if (i == 0) mIndiaValue.toString() else mCountryCode[i - 1].toString()
                        break
                    }
                }
            }
        }
    }

    // Form fields, looked up in the fragment's view on every access
    private val et_place_of_birth_spinner: CustomEditText
        get() = view!!.findViewById(R.id.et_place_of_birth_spinner)
    /**
     * Being class members, these getters take precedence over the same-named synthetic extension
     * properties imported from the layout, so every reference below goes through findViewById.
     * view!! throws if the fragment's view has been destroyed.
     */
    private val et_country_1: AutoCompleteTextView
        get() = view!!.findViewById(R.id.et_country_1)
    private val et_country_2: AutoCompleteTextView
        get() = view!!.findViewById(R.id.et_country_2)
    private val et_country_3: AutoCompleteTextView
        get() = view!!.findViewById(R.id.et_country_3)
    private val et_tin_1: CustomEditText
        get() = view!!.findViewById(R.id.et_tin_1)
    private val et_tin_2: CustomEditText
        get() = view!!.findViewById(R.id.et_tin_2)
    private val et_tin_3: CustomEditText
        get() = view!!.findViewById(R.id.et_tin_3)
    private val et_spinner_doc_1: AutoCompleteTextView
        get() = view!!.findViewById(R.id.et_spinner_doc_1)
    private val et_spinner_doc_2: AutoCompleteTextView
        get() = view!!.findViewById(R.id.et_spinner_doc_2)
    private val et_spinner_doc_3: AutoCompleteTextView
        get() = view!!.findViewById(R.id.et_spinner_doc_3)

    private fun proceedWithOtherCounty() {
        `object`.remove("country2")
        `object`.remove("country3")
        // The checks run in a fixed order, and only the first failure is shown. First place of
        // birth, then row 1's country, TIN and document, then rows 2 and 3, each treated as
        // all-or-nothing.
        if (et_place_of_birth_spinner.text.toString() == "") {
            onPlaceOfBirthValidate()


        } else if (et_country_1.text.toString() == "") {
            // Whenever tax residency is "Y", row 1 must be complete: country, TIN and document all
            // need text before rows 2 and 3 are checked.
            onCountry1Validate()

        } else if (et_tin_1.text.toString() == "") {
            onTin1Validate()

        } else if (et_spinner_doc_1.text.toString() == "") {
            onDoc1Validate()

        } else if (et_country_2.text.toString().isNotEmpty() && et_tin_2.text.toString() == "") {
            // A row-2 country needs both a TIN and a document. A TIN or document without a country
            // is rejected two checks later.
            onTin2Validate()

        } else if (et_country_2.text.toString().isNotEmpty() && et_spinner_doc_2.text.toString() == "") {
            onDoc2Validate()

        } else if ((et_spinner_doc_2.text.toString().isNotEmpty() || et_tin_2.text.toString().isNotEmpty()) && et_country_2.text.toString() == "") {
            // After these three checks, row 2 is either fully filled or fully empty, and the next
            // three give the same for row 3. So exactly one of the four submit branches below
            // matches, and a form that passes always reaches a submit branch.
            onCountry2Validate()

        } else if (et_country_3.text.toString().isNotEmpty() && et_tin_3.text.toString() == "") {
            // Row 3 follows the same three rules as row 2: a country needs a TIN and a document,
            // and either of those needs a country.
            onTin3Validate()

        } else if (et_country_3.text.toString().isNotEmpty() && et_spinner_doc_3.text.toString() == "") {
            onDoc3Validate()

        } else if ((et_spinner_doc_3.text.toString().isNotEmpty() || et_tin_3.text.toString().isNotEmpty()) && et_country_3.text.toString() == "") {
            onCountry3Validate()
        } else if (et_spinner_doc_1.text.toString().isNotEmpty()
            && et_tin_1.text.toString().isNotEmpty()
            && et_country_1.text.toString().isNotEmpty()
            && et_spinner_doc_2.text.toString().isEmpty()
            && et_tin_2.text.toString().isEmpty()
            && et_country_2.text.toString().isEmpty()
            && et_spinner_doc_3.text.toString().isEmpty()
            && et_tin_3.text.toString().isEmpty()
            && et_country_3.text.toString().isEmpty()
        ) {
            // In the NSE branch the row keys are countryTaxResidency, taxPayerIdentityno and
            // idType, and dob and email are also sent from mJsonObject. The BSE branch uses
            // countryCode, taxPayerIdNo and idDocType, and sends the wealth and occupation codes
            // instead.
            val jsonDocumentObject = JSONObject()
            // For an exchange value other than "1" or "2", no submit call is made in any branch
            // and no message appears.
            if (mSession!!.exchangeNseBseMfu == "1") {
                jsonDocumentObject.put("countryTaxResidency", mCountryCode1)
                jsonDocumentObject.put("taxPayerIdentityno", et_tin_1.text.toString())
                jsonDocumentObject.put("idType", mIdTypeCode1)
                // `object` is a field reused across calls; "country2" and "country3" of an earlier
                // submit were dropped at the start of this one.
                `object`.put("country1", jsonDocumentObject)
                mActivity?.callSubmitNseApi(
                    mIInId,
                    addressTypeCode,
                    et_place_of_birth_spinner.text.toString(),
                    birthCountrySpinnerCode,
                    mSelectedInComeSlab,
                    mPep,
                    mInvestorName,
                    mJsonObject.optString("firstHolderPAN"),
                    mJsonObject.optString("dob"),
                    mJsonObject.optString("email"),
                    mTaxReg,
                    `object`
                )

            } else if (mSession!!.exchangeNseBseMfu == "2") {
                // mIInId here holds the value chosen for exchange "2" in getDataFromBundle:
                // "bseid" when present, otherwise "iinid".
                jsonDocumentObject.put("countryCode", mCountryCode1)
                jsonDocumentObject.put("taxPayerIdNo", et_tin_1.text.toString())
                jsonDocumentObject.put("idDocType", mIdTypeCode1)
                `object`.put("country1", jsonDocumentObject)
                mActivity?.callSubmitBseApi(
                    mIInId,
                    addressTypeCode,
                    et_place_of_birth_spinner.text.toString(),
                    birthCountrySpinnerCode,
                    mSelectedInComeSlab,
                    mPep,
                    mInvestorName,
                    mJsonObject.optString("firstHolderPAN"),
                    mWealthSelectedCode,
                    mTaxReg,
                    mOccupationSelectedCode,
                    `object`
                )
            }
        } else if (
            et_spinner_doc_1.text.toString().isNotEmpty()
            && et_tin_1.text.toString().isNotEmpty()
            && et_country_1.text.toString().isNotEmpty()
            && et_spinner_doc_2.text.toString().isNotEmpty()
            && et_tin_2.text.toString().isNotEmpty()
            && et_country_2.text.toString().isNotEmpty()
            && et_spinner_doc_3.text.toString().isEmpty()
            && et_tin_3.text.toString().isEmpty()
            && et_country_3.text.toString().isEmpty()
        ) {

            // Rows 1 and 2 go out as country1 and country2, using the same per-exchange key names
            // as in the row-1-only branch.
            val jsonDocumentObject = JSONObject()
            if (mSession!!.exchangeNseBseMfu == "1") {
                jsonDocumentObject.put("countryTaxResidency", mCountryCode1)
                jsonDocumentObject.put("taxPayerIdentityno", et_tin_1.text.toString())
                jsonDocumentObject.put("idType", mIdTypeCode1)
                `object`.put("country1", jsonDocumentObject)

                val jsonDocumentObject2 = JSONObject()
                jsonDocumentObject2.put("countryTaxResidency", mCountryCode2)
                jsonDocumentObject2.put("taxPayerIdentityno", et_tin_2.text.toString())
                jsonDocumentObject2.put("idType", mIdTypeCode2)
                `object`.put("country2", jsonDocumentObject2)

                mActivity?.callSubmitNseApi(
                    mIInId,
                    addressTypeCode,
                    et_place_of_birth_spinner.text.toString(),
                    birthCountrySpinnerCode,
                    mSelectedInComeSlab,
                    mPep,
                    mInvestorName,
                    mJsonObject.optString("firstHolderPAN"),
                    mJsonObject.optString("dob"),
                    mJsonObject.optString("email"),
                    mTaxReg,
                    `object`
                )

            } else if (mSession!!.exchangeNseBseMfu == "2") {
                jsonDocumentObject.put("countryCode", mCountryCode1)
                jsonDocumentObject.put("taxPayerIdNo", et_tin_1.text.toString())
                jsonDocumentObject.put("idDocType", mIdTypeCode1)
                `object`.put("country1", jsonDocumentObject)

                val jsonDocumentObject2 = JSONObject()
                jsonDocumentObject2.put("countryCode", mCountryCode2)
                jsonDocumentObject2.put("taxPayerIdNo", et_tin_2.text.toString())
                jsonDocumentObject2.put("idDocType", mIdTypeCode2)
                `object`.put("country2", jsonDocumentObject2)

                mActivity?.callSubmitBseApi(
                    mIInId,
                    addressTypeCode,
                    et_place_of_birth_spinner.text.toString(),
                    birthCountrySpinnerCode,
                    mSelectedInComeSlab,
                    mPep,
                    mInvestorName,
                    mJsonObject.optString("firstHolderPAN"),
                    mWealthSelectedCode,
                    mTaxReg,
                    mOccupationSelectedCode,
                    `object`
                )
            }
        } else if (
            et_spinner_doc_1.text.toString().isNotEmpty()
            && et_tin_1.text.toString().isNotEmpty()
            && et_country_1.text.toString().isNotEmpty()
            && et_spinner_doc_2.text.toString().isEmpty()
            && et_tin_2.text.toString().isEmpty()
            && et_country_2.text.toString().isEmpty()
            && et_spinner_doc_3.text.toString().isNotEmpty()
            && et_tin_3.text.toString().isNotEmpty()
            && et_country_3.text.toString().isNotEmpty()
        ) {
            // With rows 1 and 3 filled and row 2 empty, row 3's values are stored under
            // "country2". Payload keys are numbered by filled row, not by screen row. Example: a
            // country in rows 1 and 3 gives only the keys country1 and country2.
            val jsonDocumentObject = JSONObject()
            if (mSession!!.exchangeNseBseMfu == "1") {
                jsonDocumentObject.put("countryTaxResidency", mCountryCode1)
                jsonDocumentObject.put("taxPayerIdentityno", et_tin_1.text.toString())
                jsonDocumentObject.put("idType", mIdTypeCode1)
                `object`.put("country1", jsonDocumentObject)

                val jsonDocumentObject2 = JSONObject()
                jsonDocumentObject2.put("countryTaxResidency", mCountryCode3)
                jsonDocumentObject2.put("taxPayerIdentityno", et_tin_3.text.toString())
                jsonDocumentObject2.put("idType", mIdTypeCode3)
                `object`.put("country2", jsonDocumentObject2)

                mActivity?.callSubmitNseApi(
                    mIInId,
                    addressTypeCode,
                    et_place_of_birth_spinner.text.toString(),
                    birthCountrySpinnerCode,
                    mSelectedInComeSlab,
                    mPep,
                    mInvestorName,
                    mJsonObject.optString("firstHolderPAN"),
                    mJsonObject.optString("dob"),
                    mJsonObject.optString("email"),
                    mTaxReg,
                    `object`
                )

            } else if (mSession!!.exchangeNseBseMfu == "2") {
                jsonDocumentObject.put("countryCode", mCountryCode1)
                jsonDocumentObject.put("taxPayerIdNo", et_tin_1.text.toString())
                jsonDocumentObject.put("idDocType", mIdTypeCode1)
                `object`.put("country1", jsonDocumentObject)

                val jsonDocumentObject2 = JSONObject()
                jsonDocumentObject2.put("countryCode", mCountryCode3)
                jsonDocumentObject2.put("taxPayerIdNo", et_tin_3.text.toString())
                jsonDocumentObject2.put("idDocType", mIdTypeCode3)
                `object`.put("country2", jsonDocumentObject2)

                mActivity?.callSubmitBseApi(
                    mIInId,
                    addressTypeCode,
                    et_place_of_birth_spinner.text.toString(),
                    birthCountrySpinnerCode,
                    mSelectedInComeSlab,
                    mPep,
                    mInvestorName,
                    mJsonObject.optString("firstHolderPAN"),
                    mWealthSelectedCode,
                    mTaxReg,
                    mOccupationSelectedCode,
                    `object`
                )
            }
        } else if (
            et_spinner_doc_1.text.toString().isNotEmpty()
            && et_tin_1.text.toString().isNotEmpty()
            && et_country_1.text.toString().isNotEmpty()
            && et_spinner_doc_2.text.toString().isNotEmpty()
            && et_tin_2.text.toString().isNotEmpty()
            && et_country_2.text.toString().isNotEmpty()
            && et_spinner_doc_3.text.toString().isNotEmpty()
            && et_tin_3.text.toString().isNotEmpty()
            && et_country_3.text.toString().isNotEmpty()
        ) {
            // All three rows filled gives country1, country2 and country3, each built from its own
            // row's picked codes and typed TIN.
            if (mSession!!.exchangeNseBseMfu == "1") {
                val jsonDocumentObject = JSONObject()
                jsonDocumentObject.put("countryTaxResidency", mCountryCode1)
                jsonDocumentObject.put("taxPayerIdentityno", et_tin_1.text.toString())
                jsonDocumentObject.put("idType", mIdTypeCode1)
                `object`.put("country1", jsonDocumentObject)


                val jsonDocumentObject2 = JSONObject()
                jsonDocumentObject2.put("countryTaxResidency", mCountryCode2)
                jsonDocumentObject2.put("taxPayerIdentityno", et_tin_2.text.toString())
                jsonDocumentObject2.put("idType", mIdTypeCode2)
                `object`.put("country2", jsonDocumentObject2)

                val jsonDocumentObject3 = JSONObject()
                jsonDocumentObject3.put("countryTaxResidency", mCountryCode3)
                jsonDocumentObject3.put("taxPayerIdentityno", et_tin_3.text.toString())
                jsonDocumentObject3.put("idType", mIdTypeCode3)
                `object`.put("country3", jsonDocumentObject3)

                mActivity?.callSubmitNseApi(
                    mIInId,
                    addressTypeCode,
                    et_place_of_birth_spinner.text.toString(),
                    birthCountrySpinnerCode,
                    mSelectedInComeSlab,
                    mPep,
                    mInvestorName,
                    mJsonObject.optString("firstHolderPAN"),
                    mJsonObject.optString("dob"),
                    mJsonObject.optString("email"),
                    mTaxReg,
                    `object`
                )

            } else if (mSession!!.exchangeNseBseMfu == "2") {
                val jsonDocumentObject = JSONObject()
                jsonDocumentObject.put("countryCode", mCountryCode1)
                jsonDocumentObject.put("taxPayerIdNo", et_tin_1.text.toString())
                jsonDocumentObject.put("idDocType", mIdTypeCode1)
                `object`.put("country1", jsonDocumentObject)


                val jsonDocumentObject2 = JSONObject()
                jsonDocumentObject2.put("countryCode", mCountryCode2)
                jsonDocumentObject2.put("taxPayerIdNo", et_tin_2.text.toString())
                jsonDocumentObject2.put("idDocType", mIdTypeCode2)
                `object`.put("country2", jsonDocumentObject2)

                val jsonDocumentObject3 = JSONObject()
                jsonDocumentObject3.put("countryCode", mCountryCode3)
                jsonDocumentObject3.put("taxPayerIdNo", et_tin_3.text.toString())
                jsonDocumentObject3.put("idDocType", mIdTypeCode3)
                `object`.put("country3", jsonDocumentObject3)

                mActivity?.callSubmitBseApi(
                    mIInId,
                    addressTypeCode,
                    et_place_of_birth_spinner.text.toString(),
                    birthCountrySpinnerCode,
                    mSelectedInComeSlab,
                    mPep,
                    mInvestorName,
                    mJsonObject.optString("firstHolderPAN"),
                    mWealthSelectedCode,
                    mTaxReg,
                    mOccupationSelectedCode,
                    `object`
                )
            }

        }
    }

    // Submits the FATCA details to the exchange chosen in the session ("1" NSE, "2" BSE)
    private fun proceedWithOutOtherCountry() {
        // Checks only the place of birth. This path hides tv_err_pob with GONE, while the
        // validation helpers use INVISIBLE. The `object` map is passed without removing anything,
        // so rows stored by an earlier proceedWithOtherCounty call in this fragment are still in
        // it.
        val place = requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)
        if (place.text.toString().isNotEmpty()) {
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.GONE
            // Uses the same exchange choice as the row-validation path. Other exchange values,
            // such as "3", send nothing.
            if (mSession!!.exchangeNseBseMfu == "1") {
                if (mActivity != null) {
                    mActivity!!.callSubmitNseApi(
                        mIInId,
                        addressTypeCode,
                        requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString(),
                        birthCountrySpinnerCode,
                        mSelectedInComeSlab,
                        mPep,
                        mInvestorName,
                        mJsonObject.optString("firstHolderPAN"),
                        mJsonObject.optString("dob"),
                        mJsonObject.optString("email"),
                        mTaxReg,
                        `object`
                    )
                }
            } else if (mSession!!.exchangeNseBseMfu == "2") {
                if (mActivity != null) {
                    mActivity!!.callSubmitBseApi(
                        mIInId,
                        addressTypeCode,
                        requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString(),
                        birthCountrySpinnerCode,
                        mSelectedInComeSlab,
                        mPep,
                        mInvestorName,
                        mJsonObject.optString("firstHolderPAN"),
                        mWealthSelectedCode,
                        mTaxReg,
                        mOccupationSelectedCode,
                        `object`
                    )
                }
            }
        } else {
            // The message is set each time the check fails. The other error labels are left as
            // they were.
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.VISIBLE
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).text =
                getString(R.string.error_place_of_birth)
        }
    }
    /**
     * Each on...Validate helper sets one error label's text, shows it, and hides the other ten
     * with INVISIBLE, which keeps their space in the layout. An error from an earlier attempt is
     * cleared by the next helper that runs.
     */
    private fun onPlaceOfBirthValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).text =
            getString(R.string.error_place_of_birth)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility =
            INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility =
            INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility =
            INVISIBLE
    }

    /**
     * Shows the empty-country message under row 1. onCountry2Validate and onCountry3Validate use
     * the same string for their rows.
     */
    private fun onCountry1Validate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).text =
            getString(R.string.personal_details_error_empty_country)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility =
            VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility =
            INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility =
            INVISIBLE
    }

    /**
     * Used when row 2 has a TIN or document but no country text.
     */
    private fun onCountry2Validate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).text =
            getString(R.string.personal_details_error_empty_country)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility =
            INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility =
            VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility =
            INVISIBLE
    }

    /**
     * Used when row 3 has a TIN or document but no country text.
     */
    private fun onCountry3Validate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).text =
            getString(R.string.personal_details_error_empty_country)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility =
            INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility =
            INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = VISIBLE
    }

    /**
     * Shows the empty-TIN message under row 1. onTin2Validate and onTin3Validate reuse that string
     * for their rows.
     */
    private fun onTin1Validate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).text =
            getString(R.string.personal_details_error_empty_tin)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility =
            INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility =
            INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility =
            INVISIBLE
    }

    // Holds the helpers that show the error label for one TIN or document field
    // and hide the others.
    private fun onTin2Validate() {
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).text = getString(R.string.personal_details_error_empty_tin)
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.VISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }

    /**
     * Used when row 3 has country text but no TIN.
     */
    private fun onTin3Validate() {
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).text = getString(R.string.personal_details_error_empty_tin)
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.VISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }

    /**
     * Shows the empty-document message under row 1. The row-2 and row-3 helpers below reuse the
     * same string.
     */
    private fun onDoc1Validate() {
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).text = getString(R.string.personal_details_error_empty_doc)
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.VISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }

    /**
     * Used when row 2 has country text and a TIN but no document text.
     */
    private fun onDoc2Validate() {
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).text = getString(R.string.personal_details_error_empty_doc)
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.VISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }

    /**
     * Used when row 3 has country text and a TIN but no document text.
     */
    private fun onDoc3Validate() {
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).text = getString(R.string.personal_details_error_empty_doc)
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.VISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }
}
