package lorvabex.common.onboarding

import android.widget.AutoCompleteTextView
import androidx.fragment.app.Fragment
import com.iw.manishaggarwal.R
import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomEditText
import org.json.JSONObject

class FatcaFragment : Fragment() {

    /**
     * Read with !! when submitting, so it must be assigned before proceedWithOtherCounty runs.
     */
    var mSession: AppSession? = null
    private lateinit var mJsonObject: JSONObject

    /**
     * These defaults are sent unchanged when the user never changes the matching selection. The
     * codes are opaque values that the submit API expects.
     */
    private var mSelectedInComeSlab: String = "31"
    private var mOccupationSelectedCode: String = "01"
    private var mWealthSelectedCode: String = "01"
    /**
     * Sent as the first argument of either submit call. It is empty unless it is set elsewhere.
     */
    private var mIInId: String = ""
    private var addressTypeCode: String = "1"
    private var mPep: String = "N"
    private var mTaxReg: String = "N"

    private var mInvestorName = ""
    private var birthCountrySpinnerCode: String = ""

    /**
     * These codes are sent alongside the text in et_country_N, which the code does not check
     * against them. An empty code is sent as "" if no country was picked from the list.
     */
    private var mCountryCode1: String = ""
    private var mCountryCode2: String = ""
    private var mCountryCode3: String = ""

    /**
     * These are sent alongside the row's document text in the same way as the country codes, and
     * default to "" when no document was picked.
     */
    private var mIdTypeCode1: String = ""
    private var mIdTypeCode2: String = ""
    private var mIdTypeCode3: String = ""

    /**
     * This is the accumulated country payload passed to the submit calls. It is never cleared in
     * this code, so keys persist for the fragment's lifetime.
     */
    private val `object` = JSONObject()


    /**
     * This is null when the fragment is not attached to OnBoardingActivity. In that case the
     * submit calls are skipped silently through ?.
     */
    private var mActivity: OnBoardingActivity? = null

    // Form fields, looked up in the fragment's view on every access
    private val et_place_of_birth_spinner: CustomEditText
        get() = view!!.findViewById(R.id.et_place_of_birth_spinner)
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

    /**
     * Validates the tax-residency form and submits it at most once per call. Checks run in order
     * and the first failing one wins, so only one field is flagged at a time. Rows 1 and
     * birthplace are mandatory; rows 2 and 3 are optional but must be complete if any of their
     * three fields is filled.
     */
    private fun proceedWithOtherCounty() {
        if (et_place_of_birth_spinner.text.toString() == "") {
            onPlaceOfBirthValidate()


        } else if (et_country_1.text.toString() == "") {
            onCountry1Validate()

        } else if (et_tin_1.text.toString() == "") {
            onTin1Validate()

        } else if (et_spinner_doc_1.text.toString() == "") {
            onDoc1Validate()

        } else if (et_country_2.text.toString().isNotEmpty() && et_tin_2.text.toString() == "") {
            onTin2Validate()

        } else if (et_country_2.text.toString().isNotEmpty() && et_spinner_doc_2.text.toString() == "") {
            onDoc2Validate()

        } else if ((et_spinner_doc_2.text.toString().isNotEmpty() || et_tin_2.text.toString().isNotEmpty()) && et_country_2.text.toString() == "") {
            onCountry2Validate()

        } else if (et_country_3.text.toString().isNotEmpty() && et_tin_3.text.toString() == "") {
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
            // Reached only when rows 2 and 3 are fully empty. Any filled combination that does not
            // match one of the four submit branches falls through every branch, and nothing is
            // submitted or flagged.
            val jsonDocumentObject = JSONObject()
            // The key names depend on the exchange: "1" builds the NSE fields, "2" builds the BSE
            // fields. Any other value submits nothing. mSession must be set before this runs, or
            // the !! throws.
            if (mSession!!.exchangeNseBseMfu == "1") {
                jsonDocumentObject.put("countryTaxResidency", mCountryCode1)
                jsonDocumentObject.put("taxPayerIdentityno", et_tin_1.text.toString())
                jsonDocumentObject.put("idType", mIdTypeCode1)
                // `object` is a field reused across calls, so keys from an earlier submit stay in
                // it. For example, a three-row submit followed by a one-row submit still sends the
                // old "country2" and "country3".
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
                jsonDocumentObject.put("countryCode", mCountryCode1)
                jsonDocumentObject.put("taxPayerIdNo", et_tin_1.text.toString())
                jsonDocumentObject.put("idDocType", mIdTypeCode1)
                `object`.put("country1", jsonDocumentObject)
                // The BSE call takes wealth and occupation codes in place of dob and email. The
                // argument order differs from callSubmitNseApi, so keep the two lists aligned with
                // their own signatures.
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

            // Codes come from mCountryCode2 and mIdTypeCode2, while the TIN is read live from the
            // view. If the user edits row 2 text without reselecting it, the code fields keep
            // their last values.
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
            val jsonDocumentObject = JSONObject()
            if (mSession!!.exchangeNseBseMfu == "1") {
                jsonDocumentObject.put("countryTaxResidency", mCountryCode1)
                jsonDocumentObject.put("taxPayerIdentityno", et_tin_1.text.toString())
                jsonDocumentObject.put("idType", mIdTypeCode1)
                `object`.put("country1", jsonDocumentObject)

                val jsonDocumentObject2 = JSONObject()
                // Row 3 is sent under the "country2" key, so the payload always numbers its
                // entries 1..n without gaps, whatever row the user used.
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
            // Here each JSONObject is created inside its exchange branch rather than before it.
            // The result is the same, since an unknown exchange value sends nothing either way.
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
}
