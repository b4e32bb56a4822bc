package lorvabex.common.onboarding

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.iw.manishaggarwal.R
import lorvabex.utils.AppSession
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import lorvabex.utils.customView.CustomButton

class FatcaFragment : Fragment() {

    private lateinit var addressType: Array<String>
    private var mContext: Context? = null

    internal var mSession: AppSession? = null
    private var mActivity: OnBoardingActivity? = null
    private var mBundle: Bundle? = null

    private var mOnFragmentChangeListener: OnFragmentChangeListener? = null

    private lateinit var wealthScore: Array<String>
    private lateinit var placeOfBirth: Array<String>


    private lateinit var placeOfBirthCode: Array<String>

    /**
     * Income slab code used until the user picks from the slab spinner.
     */
    private var mSelectedInComeSlab: String = "31"

    /**
     * Address type "1" goes with the "Residential or Business" label in setAddress.
     */
    private var addressTypeCode: String = "1"

    private var mTaxReg: String = "N"

    /**
     * Occupation and wealth codes default to "01" until a spinner selection changes them.
     */
    private var mOccupationSelectedCode: String = "01"
    private var mWealthSelectedCode: String = "01"

    /**
     * Occupation labels. The order matters because each index picks the code at the same index in
     * occupationCode.
     */
    private val items = listOf(
            "Business", "Services", "Professional", "Agriculture", "Retired",
            "Housewife", "Student", "Others"
    )

    private fun setOccupationList() {

        // mContext may be null, which leaves the adapter null, and the spinner then shows no
        // entries.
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
                val myString: String = occupationSpinner.selectedItem.toString()

                // getting child( TextView)

                val textView = parent?.getChildAt(0) as TextView
                textView.setBackgroundResource(R.drawable.spinner_selected_item)
                for (i in items.indices) {
                    if (items[i] == myString) {
                        // Position i in items maps to occupationCode[i], so that array must list
                        // its codes in the same order as items. If items grows past
                        // occupationCode's length, picking a new entry throws.
                        mOccupationSelectedCode = occupationCode[i]
                        break
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun setListeners() {
        val btnNext = requireView().findViewById<CustomButton>(R.id.btn_next_fatca)
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Next only goes on when the session is at step 4, which the edit icon sets. At
                // any other step it just shows a toast.
                if (mSession != null && mSession!!.stepNo == 4) {

                    // mTaxReg decides the branch with a case-insensitive match on "Y". Its default
                    // "N" leads to the path without another country.
                    if (mTaxReg.equals("Y", true)) {

                        proceedWithOtherCounty()
                    } else {

                        proceedWithOutOtherCountry()


                    }
                } else {
                    Toast.makeText(mContext, "DONE", Toast.LENGTH_LONG).show()
                }
            }
        })
        val btnPrev = requireView().findViewById<CustomButton>(R.id.btn_prev_fatca)
        btnPrev.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A bundle whose "cameFrom" is "profile" (case-insensitive) goes back through the
                // activity. A missing bundle or any other value sends fragment index 3 to the
                // listener.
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
        requireView().findViewById<ImageView>(R.id.iv_fatca_form_edit)
            .setOnClickListener {
                // The edit icon re-enables the form and moves the session to step 4, so the Next
                // button will then submit.
                enableUi()
                if (mSession != null) {
                    mSession?.stepNo = 4
                }
            }

    }

    private fun setFatcaStaticSpinners() {


        // These arrays must be loaded before setAddress and setWealthSource run, because both
        // build adapters from them and the lateinit fields throw if read unset.
        addressType = resources.getStringArray(R.array.address_type)

        wealthScore = resources.getStringArray(R.array.wealth_score)

        // placeOfBirth and placeOfBirthCode are used as a pair, so their sizes must agree. Both
        // sizes are logged to check this.
        placeOfBirth = Utils.place_of_birth
        placeOfBirthCode = Utils.place_of_birth_code

        Log.e("SIZE:", placeOfBirth.size.toString())
        Log.e("SIZE CODE:", placeOfBirthCode.size.toString())


        // These adapters fill the address, wealth and occupation spinners but attach no listeners.
        // setAddress, setWealthSource and setOccupationList set those spinners up again, and only
        // their listeners update the selected codes.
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
                    // The income slab spinner is filled from mIncomeSlabNSEArray, so position
                    // indexes mIncomeSlabCodeNSEArray directly. The label and code arrays must
                    // stay equal in length and order.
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
                    // This branch shows mIncomeSlabArray, so the position indexes
                    // mIncomeSlabCodeArray. Pairing it with the NSE code array would store the
                    // wrong slab code.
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
                // The text comparison ignores case, so the labels in R.array.address_type must
                // match these strings apart from case. Any other label leaves addressTypeCode at
                // its last value, which is "1" when nothing has matched yet.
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
                // Wealth codes are matched on label text from R.array.wealth_score, ignoring case.
                // An unmatched label keeps the previous code, which starts at "01".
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


}
