package lorvabex.common.onboarding

import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.fragment.app.Fragment
import com.iw.manishaggarwal.R
import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomEditText
import lorvabex.utils.customView.CustomTextViewRegular
import org.json.JSONObject

/**
 * Collects FATCA declarations during onboarding; mActivity must be set before submit, or the
 * submit call is skipped without any message.
 */
class FatcaFragment : Fragment() {
    private var mActivity: OnBoardingActivity? = null
    /**
     * lateinit, so it must be assigned before proceedWithOutOtherCountry reads it or access
     * throws.
     */
    private lateinit var mJsonObject: JSONObject
    var mSession: AppSession? = null
    /**
     * Default income slab code sent when the user picks none.
     */
    private var mSelectedInComeSlab: String = "31"
    private var mIInId: String = ""
    private var addressTypeCode: String = "1"
    /**
     * "N" is the default for both the PEP and tax-registration flags until changed.
     */
    private var mPep: String = "N"
    private var mTaxReg: String = "N"
    private var birthCountrySpinnerCode: String = ""

    private var mOccupationSelectedCode: String = "01"
    private var mWealthSelectedCode: String = "01"
    /**
     * Passed by reference to both submit calls, so entries added elsewhere before submit are
     * included.
     */
    private val `object` = JSONObject()
    private var mInvestorName: String = ""

    // Submits the FATCA details to the exchange chosen in the session ("1" NSE, "2" BSE)
    private fun proceedWithOutOtherCountry() {
        val place = requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)
        // Place of birth is the only field checked here; an empty value shows the error and stops
        // the submit.
        if (place.text.toString().isNotEmpty()) {
            // The success path uses GONE, unlike the INVISIBLE used by the validators, so the
            // layout collapses when a submit goes ahead.
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.GONE
            // mSession is force-unwrapped, so it must be assigned before this runs or it throws.
            if (mSession!!.exchangeNseBseMfu == "1") {
                if (mActivity != null) {
                    // The NSE call sends PAN, date of birth and email from mJsonObject, but no
                    // wealth or occupation code.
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
                    // The BSE call sends wealth and occupation codes in place of date of birth and
                    // email, so the two argument lists are not interchangeable.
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
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.VISIBLE
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).text =
                getString(R.string.error_place_of_birth)
        }
    }
    /**
     * Each validator below shows exactly one error label and hides the rest, so only one FATCA
     * error is visible at a time.
     */
    private fun onPlaceOfBirthValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).text =
            getString(R.string.error_place_of_birth)
        // Hidden labels use INVISIBLE rather than GONE so the form layout does not shift while
        // errors are toggled.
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

    private fun onCountry1Validate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = INVISIBLE
        // The text is set before the label is shown, so stale text from an earlier error is never
        // displayed.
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
     * Only the first TIN has a validator of this kind; tv_err_tin_2 and tv_err_tin_3 are only ever
     * hidden here.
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
}
