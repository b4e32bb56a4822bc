package lorvabex.common.onboarding

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.iw.manishaggarwal.R
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomEditText

/**
 * Holds the FATCA details form. Birth country, the three ID types and the three residence
 * countries each keep their selected code in a field. These fields change only when the user picks
 * an entry.
 */
class FatcaFragment : Fragment() {

    /**
     * Empty until a birth-country item is selected. After that it holds either mIndiaValue or an
     * mCountryCode entry, not the display name.
     */
    private var birthCountrySpinnerCode: String = ""
    private var mContext: Context? = null

    private var mIndiaValue: String? = null
    /**
     * The mIdTypeCode and mCountryCode fields stay empty if the user never picks from the matching
     * dropdown. Typing text without choosing a suggestion leaves them unchanged.
     */
    private var mIdTypeCode1: String = ""
    private var mIdTypeCode2: String = ""
    private var mIdTypeCode3: String = ""
    private var mCountryCode1: String = ""
    private var mCountryCode2: String = ""
    private var mCountryCode3: String = ""

    private var mActivity: OnBoardingActivity? = null


    /**
     * The birth-country list is one entry longer at the front than mCountryCode. For example,
     * position 3 reads mCountryCode[2]. The residence-country lists below use no such offset.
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

        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner)
            .onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Fires on the initial selection as well as on user changes, so
                // birthCountrySpinnerCode is filled as soon as the adapter is attached.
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
     * Besides enabling the inputs, this hides the edit icon. disableUi does not show it again.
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
     * Locks the same controls enableUi unlocks, apart from the edit icon.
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
     * If mContext is null, the adapter is null and the field gets no suggestions. No click can
     * then set mIdTypeCode1.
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
                // AutoCompleteTextView filters its list as the user types, so position refers to
                // the filtered list. The code matches on the label text and then takes the code at
                // that label's index in the full list.
                val name = parent.getItemAtPosition(position) as String
                // The first matching label wins, so duplicate labels always resolve to the
                // earliest code. If nothing matches, the previous code is kept. mValueIdType must
                // be index-aligned with mLabelIdType.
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
     * Same as setIdType1, but for the second document field and mIdTypeCode2.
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
     * Same as setIdType1, but for the third document field and mIdTypeCode3.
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
     * mCountryList must be index-aligned with mCountryCode, with no leading offset. This differs
     * from the birth-country spinner in setCountry.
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
                // Matches by name rather than position because the dropdown shows a filtered
                // subset. Position 0 in a filtered list need not be entry 0 of mCountryList.
                val name = parent.getItemAtPosition(position) as String
                for (i in mCountryList.indices) {
                    if (mCountryList[i] == name) {
                        mCountryCode1 = mCountryCode[i].toString()
                        break
                    }
                }
            }
        }
    }

    /**
     * Same as setResCountryList1, but fills mCountryCode2 from the second country field.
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
                        mCountryCode2 = mCountryCode[i].toString()
                        break
                    }
                }
            }
        }
    }

    /**
     * Same as setResCountryList1, but fills mCountryCode3 from the third country field.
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
                        mCountryCode3 = mCountryCode[i].toString()
                        break
                    }
                }
            }
        }
    }
}
