/*
 * Collects the investor's bank account details, and optionally mandate details, for one step of an
 * onboarding flow hosted by OnBoardingActivity. onViewCreated builds the form, attaches the
 * listeners and prefills fields from the "result" JSON in the fragment arguments. It then shows
 * either the grp_nse_bank or the grp_bse_bank group, depending on whether the session's
 * exchangeNseBseMfu is "1" or "2". Typing an 11-character IFSC code starts a Volley lookup that
 * fills the bank panel, and in mode "1" a second request loads a bank master list into an
 * autocomplete picker that supplies the bank code. Listeners write shared fields such as
 * accountTypeCode, uc, mCreateMandate and mBankCode, and the submit methods read them to build a
 * "bank1" payload for the activity. When the session step is not 3, the next button skips
 * submission and moves straight to fragment 4.
 */
package lorvabex.common.onboarding

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomEditText
import lorvabex.utils.customView.CustomTextViewRegular
import lorvabex.utils.edittext.MaskedEditText

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps no view references; every method looks its views up through requireView, so each may run
 * only while the fragment's view exists, which is why the network callbacks check view for null
 * first.
 */
class BankDetailFragment : Fragment() {
    private var mContext: Context? = null
    private var mActivity: OnBoardingActivity? = null
    /**
     * Labels for the account-type spinner, loaded in initializer; setAccountType reads this too,
     * so initializer must run before it.
     */
    private lateinit var accType: Array<String>
    /**
     * The code of the bank last picked from the master list. The "1" payloads send bankCode()
     * instead, which also matches a bank name typed without picking it.
     */
    private var mBankCode = "162"
    private lateinit var accTypeCode: Array<String>
    private var onFragmentChangeListener: OnFragmentChangeListener? = null
    /**
     * Read from the "appid" argument; Kotlin's toString on a missing (null) argument gives the
     * text "null" rather than an empty string.
     */
    private var mAppId = ""
    /**
     * Passed as the second argument of both step-four calls; in mode "2" it comes from the JSON's
     * "uccid" when present, otherwise from the "iinid" argument.
     */
    private var mIInId = ""
    /**
     * Default end-date text built once in initializer from today's day and month plus the year
     * 2099.
     */
    private lateinit var mToDate: String
    private var mStepNoToProceed = 0
    private var mDomainName = ""
    /**
     * Sent as "accountType" in every payload; the spinner listener sets it to "SB" or "CB".
     */
    var accountTypeCode = "SB"
    /**
     * "Y" or "N" mirroring the cb_uc checkbox; only the mandate payloads send it, and when it is
     * "Y" the end date is not required.
     */
    private var uc = "Y"
    /**
     * "Y" routes the next button to proceedWithMandateData, anything else to
     * proceedWithOutMandateData; the mandate radio group sets it.
     */
    private var mCreateMandate = "N"
    private var mBundle: Bundle? = null
    var mSession: AppSession? = null
    /**
     * Sent as "accountTypeLabel", and only in mode "2" payloads.
     */
    private var mAccLabelType = "Saving"
    var mRequestCount = 0
    /**
     * Sent as "createMandateLabel" in mode "2" payloads; it changes together with mCreateMandate.
     */
    private var mCreateMandateLabel = "No"
    /**
     * mBankNameArray[i] and mBankCodeArray[i] describe the same bank; callBankMasterApi fills both
     * in one loop, and until that list arrives they stay uninitialized, which bankCode() checks.
     */
    private lateinit var mBankNameArray: Array<String>
    private lateinit var mBankCodeArray: Array<String>
    /**
     * Index of the last bank picked in the master list, or -1 while nothing has been picked.
     */
    private var mPosScheme = -1

    /**
     * The host must be an OnBoardingActivity that also implements OnFragmentChangeListener: with
     * any other host the fields stay null and the later mSession!! uses throw, and if the listener
     * is missing the cast throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBoardingActivity) {
            mActivity = context
            mContext = context
            mSession = AppSession.getInstance(context)
            onFragmentChangeListener = mActivity as OnFragmentChangeListener
        }

    }

    /**
     * Shared by both API calls and created lazily; onDestroy stops it and clears it.
     */
    private var mRequestQueue: RequestQueue? = null

    /**
     * Returns the cached queue, or builds one with Volley.newRequestQueue and stores it, so
     * repeated lookups share one queue instead of each starting its own dispatcher threads.
     */
    private fun requestQueue(context: Context): RequestQueue {
        return mRequestQueue ?: Volley.newRequestQueue(context).also { mRequestQueue = it }
    }

    /**
     * Stopping the queue keeps pending lookups from being dispatched after the fragment is gone;
     * clearing the field means a later requestQueue call builds a fresh queue.
     */
    override fun onDestroy() {
        mRequestQueue?.stop()
        mRequestQueue = null
        super.onDestroy()
    }

    /**
     * Fills the bank panel from an IFSC lookup result and makes it visible; each field is written
     * only when its value is non-empty and not the literal text "null" (case-insensitive), so a
     * skipped field keeps whatever text an earlier lookup or prefill left in it.
     */
    private fun initiateUiBankDetail(mJsonViewData: JSONObject) {
        val bankScrollView: View = requireView().findViewById(R.id.content_bank_detail)
        bankScrollView.visibility = View.VISIBLE
        if ((mJsonViewData.optString("BANK")).isNotEmpty()
            && !mJsonViewData.optString("BANK").equals("null", true)) {
            val bankTextView= requireView().findViewById<CustomTextViewRegular>(R.id.tv_bank)
            bankTextView.text = mJsonViewData.optString("BANK")
            // The bank name is also copied into et_bank_bse, because the mode "2" mandate payload
            // takes its bankName from that field rather than from tv_bank.
            val etxtBank = requireView().findViewById<CustomEditText>(R.id.et_bank_bse)
            etxtBank!!.setText(mJsonViewData.optString("BANK"))
        }
        if ((mJsonViewData.optString("BRANCH")).isNotEmpty()
            && !mJsonViewData.optString("BRANCH").equals("null", true)) {
            val branchTextView= requireView().findViewById<CustomTextViewRegular>(R.id.tv_branch)
            branchTextView.text = mJsonViewData.optString("BRANCH")

        }
        if ((mJsonViewData.optString("ADDRESS")).isNotEmpty()
            && !mJsonViewData.optString("ADDRESS").equals("null", true)) {
            val addressTextView=requireView().findViewById<CustomTextViewRegular>(R.id.tv_address)
            addressTextView.text = mJsonViewData.optString("ADDRESS")
        }
        if ((mJsonViewData.optString("CITY")).isNotEmpty()
            && !mJsonViewData.optString("CITY").equals("null", true)) {
            val cityTextView= requireView().findViewById<CustomTextViewRegular>(R.id.tv_bank_city)
            cityTextView.text = mJsonViewData.optString("CITY")
        }
    }

    /**
     * Reads the fragment arguments and prefills the IFSC field from the key that matches the
     * session mode: "ifscCode1" for "1" and "neftOrIfscCode1" for "2"; for any other mode neither
     * branch runs and only the common fields are filled.
     */
    private fun getDataFromBundle() {
        mBundle = arguments
        // The "result" argument must hold JSON object text; anything else makes the JSONObject
        // constructor throw while the view is being set up.
        val jsonViewData = JSONObject(mBundle?.getString("result"))
        mDomainName = mBundle?.getString("domain_name").toString()
        mStepNoToProceed = jsonViewData.optInt("stepNo")
        mAppId = mBundle?.getString("appid").toString()
        if (mSession!!.exchangeNseBseMfu == "1") {
            // Mode "1" shows the mandate toggle group; mode "2" hides the same group below.
            val nseToggleGroup: Group = requireView().findViewById(R.id.grp_create_men_date_toggle)
            nseToggleGroup.visibility = View.VISIBLE
            mIInId = mBundle?.getString("iinid").toString()
            if ((jsonViewData.optString("ifscCode1")).isNotEmpty()
                && !jsonViewData.optString("ifscCode1").equals("null", true)) {
                val etIfscCode = requireView().findViewById<CustomEditText>(R.id.et_ifs_code)
                etIfscCode!!.setText(jsonViewData.optString("ifscCode1"))
            }
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            val bseToggleGroup: Group = requireView().findViewById(R.id.grp_create_men_date_toggle)
            bseToggleGroup.visibility = View.GONE
            // A "uccid" key in the JSON takes priority over the "iinid" argument, so a value from
            // the server response wins over the one the caller passed in.
            mIInId = if (jsonViewData.has("uccid")) {
                jsonViewData.optString("uccid")
            } else mBundle?.getString("iinid").toString()
            if ((jsonViewData.optString("neftOrIfscCode1")).isNotEmpty()
                && !jsonViewData.optString("neftOrIfscCode1").equals("null", true)) {
                val etIfscCode = requireView().findViewById<CustomEditText>(R.id.et_ifs_code)
                etIfscCode!!.setText(jsonViewData.optString("neftOrIfscCode1")
                )
            }
        }
        // Runs after the mode-specific IFSC prefill; because setListener has already attached the
        // IFSC watcher, an 11-character prefilled code immediately starts a bank detail lookup.
        initiateUiDataViaBundle(jsonViewData)
    }

    /**
     * Prefills the account number, bank panel and holder names from the saved step data, using the
     * same empty-or-"null" skip rule as initiateUiBankDetail.
     */
    private fun initiateUiDataViaBundle(mJsonViewData: JSONObject) {
        if ((mJsonViewData.optString("accountNo1")).isNotEmpty()
            && !mJsonViewData.optString("accountNo1").equals("null", true)) {
            val accountnoEdittext = requireView().findViewById<CustomEditText>(R.id.et_account_number)
            accountnoEdittext!!.setText(mJsonViewData.optString("accountNo1"))
        }
        if ((mJsonViewData.optString("bankName1")).isNotEmpty()
            && !mJsonViewData.optString("bankName1").equals("null", true)) {
            val bankTextView= requireView().findViewById<CustomTextViewRegular>(R.id.tv_bank)
            bankTextView.text = mJsonViewData.optString("bankName1")
            // The bank panel is made visible only when a saved bank name exists; branch and
            // address alone do not show it.
            val bankDetailScrollView = requireView().findViewById<View>(R.id.content_bank_detail)
            bankDetailScrollView.visibility = View.VISIBLE
        }
        if ((mJsonViewData.optString("branchName1")).isNotEmpty()
            && !mJsonViewData.optString("branchName1").equals("null", true)) {
            val branchTextView=  requireView().findViewById<CustomTextViewRegular>(R.id.tv_branch)
            branchTextView.text = mJsonViewData.optString("branchName1")
        }
        if ((mJsonViewData.optString("bankAddr1")).isNotEmpty()
            && !mJsonViewData.optString("bankAddr1").equals("null", true)) {
            val addressTextView=requireView().findViewById<CustomTextViewRegular>(R.id.tv_address)
            addressTextView.text = mJsonViewData.optString("bankAddr1")
        }
        // "investorName" prefills the first holder, while "bankHolderName1" and "bankHolderName2"
        // prefill the second and third; the submit payloads send these three fields back as
        // "bankHolderName", "bankHolderName1" and "bankHolderName2".
        if ((mJsonViewData.optString("investorName")).isNotEmpty()
            && !mJsonViewData.optString("investorName").equals("null", true)) {
            val etFirstHolderName=requireView().findViewById<CustomEditText>(R.id.et_first_holder_name)
            etFirstHolderName!!.setText(mJsonViewData.optString("investorName"))
        }
        if ((mJsonViewData.optString("bankHolderName1")).isNotEmpty()
            && !mJsonViewData.optString("bankHolderName1").equals("null", true)) {
            val etSecondHolderName = requireView().findViewById<CustomEditText>(R.id.et_second_holder_name)
            etSecondHolderName!!.setText(mJsonViewData.optString("bankHolderName1"))
        }
        if ((mJsonViewData.optString("bankHolderName2")).isNotEmpty()
            && !mJsonViewData.optString("bankHolderName2").equals("null", true)) {
            val etThreeHolderName=requireView().findViewById<CustomEditText>(R.id.et_three_holder_name)
            etThreeHolderName!!.setText(mJsonViewData.optString("bankHolderName2"))
        }
    }

    /**
     * Loads the account-type arrays, gives the spinner a first adapter and seeds both date fields;
     * it runs before setListener, so these setText calls do not trigger the IFSC or end-date
     * watchers.
     */
    @SuppressLint("SetTextI18n")
    private fun initializer() {
        accType = resources.getStringArray(R.array.account_type)
        accTypeCode = resources.getStringArray(R.array.account_type_code)
        val spinnerArrayAdapter = mContext?.let {
            ArrayAdapter(
                it,
                R.layout.simple_spinner_item, accType
            )
        }
        spinnerArrayAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_item)
        val spinner=requireView().findViewById<Spinner>(R.id.et_spinner)
        spinner.adapter = spinnerArrayAdapter
        // Builds the default end date from today's day, zero-padded, and month, already two digits
        // from the "MM" pattern, plus "2099"; for example, day 5 of month 3 gives "05032099".
        val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        val format = SimpleDateFormat("MM")
        val currentMonth = format.format(Date())
        var d = day.toString()
        var m = currentMonth
        if (d.length == 1) {
            d = "0$d"
        }
        if (m.length == 1) {
            m = "0$m"
        }
        mToDate = "$d$m" + "2099"
        val etEndDate=requireView().findViewById<MaskedEditText>(R.id.et_end_date)
        etEndDate.setText(mToDate)
        // The start date uses dd-MM-yyyy, the same pattern the submit methods parse it with.
        val date = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        val etDateOne=requireView().findViewById<CustomEditText>(R.id.et_start_date)
        etDateOne.setText(date)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bank_detail, container, false)
    }

    /**
     * Order matters: initializer loads accType, which setAccountType needs, and setListener
     * attaches the watchers before getDataFromBundle writes the prefilled IFSC, so that prefill
     * can trigger a lookup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializer()
        setAccountType()
        setListener()
        getDataFromBundle()
        // Only mode "1" loads the bank master list, so in mode "2" the bank-name arrays stay
        // uninitialized and bankCode() falls back to mBankCode.
        if (mSession!!.exchangeNseBseMfu == "1") {
            callBankMasterApi()
            val nseBankForm: Group = requireView().findViewById(R.id.grp_nse_bank)
            nseBankForm.visibility = View.VISIBLE
            val bseBankForm: Group = requireView().findViewById(R.id.grp_bse_bank)
            bseBankForm.visibility = View.GONE
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            val nseBankForm: Group = requireView().findViewById(R.id.grp_nse_bank)
            nseBankForm.visibility = View.GONE
            val bseBankForm: Group = requireView().findViewById(R.id.grp_bse_bank)
            bseBankForm.visibility = View.VISIBLE
        }
        // Step 3 means the form is being filled or edited, so fields are enabled and the edit icon
        // is hidden; at any other step the form is read-only until the edit icon is tapped.
        if (mSession!=null && mSession!!.getStepNo()==3) {
            enableUi()
            val eDitBankDetails: ImageView = requireView().findViewById(R.id.iv_bank_form_edit)
            eDitBankDetails.visibility = View.GONE
        } else {
            disableUi()
            val eDitBankDetails: ImageView = requireView().findViewById(R.id.iv_bank_form_edit)
            eDitBankDetails.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the adapter that initializer set with one that uses the dropdown item layout, and
     * adds the selection listener that keeps accountTypeCode and mAccLabelType in step with the
     * spinner.
     */
    private fun setAccountType() {
        val spinnerArrayAdapter = mContext?.let {
            ArrayAdapter(
                it,
                R.layout.simple_spinner_item, accType
            )
        }
        spinnerArrayAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.et_spinner).adapter = spinnerArrayAdapter
        requireView().findViewById<Spinner>(R.id.et_spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Matching is by the displayed label, ignoring case: "Savings" gives "SB" and
                    // "Current" gives "CB", and any other label leaves both fields as they were.
                    if (requireView().findViewById<Spinner>(R.id.et_spinner).selectedItem.toString()
                            .equals("Savings", true)
                    ) {
                        accountTypeCode = "SB"
                        mAccLabelType = "Savings"
                    } else if (requireView().findViewById<Spinner>(R.id.et_spinner).selectedItem.toString()
                            .equals("Current", true)
                    ) {
                        accountTypeCode = "CB"
                        mAccLabelType = "Current"
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    /**
     * Shows the empty-IFSC error and hides the other field errors, so only one error shows at a
     * time; the errors use INVISIBLE rather than GONE, so they keep their space and the form does
     * not shift.
     */
    private fun onIFSCValidate() {
        val errorTextView = requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_ifs)
        errorTextView.text = resources.getString(R.string.personal_details_error_empty_ifsc)
        errorTextView.visibility = View.VISIBLE
        val err1 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_acc_no)
        err1.visibility = View.INVISIBLE
        val err4 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_amount)
        err4.visibility = View.INVISIBLE
        val err5 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_amount)
        err5.visibility = View.INVISIBLE
        val err6 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_end_date)
        err6.visibility = View.INVISIBLE
    }

    /**
     * Shows the invalid-IFSC error, used when the code is non-empty but not exactly 11 characters,
     * and hides the other errors.
     */
    private fun onIFSCLengthValidate() {
        val errorTextView = requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_ifs)
        errorTextView.text = resources.getString(R.string.personal_details_error_invalid_ifsc)
        errorTextView.visibility = View.VISIBLE
        val err1 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_acc_no)
        err1.visibility = View.INVISIBLE
        val err4 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_amount)
        err4.visibility = View.INVISIBLE
        val err6 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_end_date)
        err6.visibility = View.INVISIBLE
    }

    /**
     * Shows the empty-account-number error and hides the IFSC, amount and end-date errors.
     */
    private fun onAccNoValidate() {
        val errorTextView = requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_acc_no)
        errorTextView.text = resources.getString(R.string.error_empty_acc_no)
        errorTextView.visibility = View.VISIBLE
        val err2 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_ifs)
        err2.visibility = View.INVISIBLE
        val err4 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_amount)
        err4.visibility = View.INVISIBLE
        val err6 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_end_date)
        err6.visibility = View.INVISIBLE
    }

    /**
     * Shows the empty-amount error and hides the IFSC, account and end-date errors.
     */
    private fun onAmountValidate() {
        val errorTextView = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_amount)
        errorTextView.text = resources.getString(R.string.error_empty_amount)
        errorTextView.visibility = View.VISIBLE
        val err2 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_ifs)
        err2.visibility = View.INVISIBLE
        val err3 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_acc_no)
        err3.visibility = View.INVISIBLE
        val err6 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_end_date)
        err6.visibility = View.INVISIBLE
    }

    /**
     * Shows the empty-end-date error; it is also used when the end date cannot be parsed during
     * submission.
     */
    private fun onEndDateValidate() {
        val errorTextView = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_end_date)
        errorTextView.text = resources.getString(R.string.empty_end_date)
        errorTextView.visibility = View.VISIBLE
        val err2 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_ifs)
        err2.visibility = View.INVISIBLE
        val err3 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_acc_no)
        err3.visibility = View.INVISIBLE
        val err5 = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_amount)
        err5.visibility = View.INVISIBLE

    }

    /**
     * Validates in a fixed order (IFSC empty, IFSC length, account number, amount, then end date
     * when uc is "N") and stops at the first failure, so only that error shows; only when every
     * check passes does it build a mandate payload for the current mode.
     */
    private fun proceedWithMandateData() {
        val etIFSCode = requireView().findViewById<CustomEditText>(R.id.et_ifs_code)
        if (etIFSCode.text.toString()=="") {
            onIFSCValidate()
        } else if (etIFSCode.text.toString().length != 11) {
            onIFSCLengthValidate()
        } else {
            val etAccNo = requireView().findViewById<CustomEditText>(R.id.et_account_number)
            val accountNo = etAccNo.text.toString()
            if (accountNo.toString()=="") {
                onAccNoValidate()
            } else {
                val etAmount = requireView().findViewById<CustomEditText>(R.id.et_amount)
                val amount = etAmount.text.toString()
                // The amount is compared as text, so only an empty field or exactly "0" is
                // rejected here.
                if (amount.toString() == "" || amount.toString() == "0") {
                    onAmountValidate()
                } else {
                    val ucCheckbox =requireView().findViewById<CheckBox>(R.id.cb_uc)
                    // An end date is required only when the cb_uc checkbox is unchecked, matching
                    // the field being hidden while it is checked.
                    if (!ucCheckbox.isChecked) {
                        val etEndDate = requireView().findViewById<MaskedEditText>(R.id.et_end_date)
                        val endDate = etEndDate.text.toString()
                        if (endDate.toString()=="") {
                            onEndDateValidate()
                            return
                        }
                    }
                    // Mode "1" payload: bank, branch and address come from the lookup panel, and
                    // the bank code from bankCode(), alongside the mandate fields.
                    if (mSession!!.exchangeNseBseMfu == "1") {
                        val bundle = JSONObject()
                        val bankJsonObject = JSONObject()
                        bankJsonObject.put("accountType", accountTypeCode)
                        bankJsonObject.put("accountNo", accountNo.trim())
                        bankJsonObject.put("defaultBankFlag", "Y")
                        val tvBank = requireView().findViewById<CustomTextViewRegular>(R.id.tv_bank)
                        bankJsonObject.put("bankName", tvBank.text.toString().trim())
                        bankJsonObject.put("ifscCode", etIFSCode.text.toString().trim())
                        // bankCode() prefers the code matching the name currently in the picker
                        // and falls back to the last picked code.
                        bankJsonObject.put("bankCode", bankCode())
                        val tvBranch = requireView().findViewById<CustomTextViewRegular>(R.id.tv_branch)
                        bankJsonObject.put("branchName", tvBranch.text.toString().trim())
                        val tvAddress = requireView().findViewById<CustomTextViewRegular>(R.id.tv_address)
                        bankJsonObject.put("bankAddr", tvAddress.text.toString().trim())
                        bankJsonObject.put("proofOfAccount", "Original cancelled cheque")
                        bankJsonObject.put("createMandate", mCreateMandate)
                        bankJsonObject.put("uc", uc)
                        val etFirstHolderName =
                            requireView().findViewById<CustomEditText>(R.id.et_first_holder_name)
                        bankJsonObject.put("bankHolderName", etFirstHolderName.text.toString().trim())
                        bankJsonObject.put("amount", etAmount.text)
                        val etSecondHolderName =
                            requireView().findViewById<CustomEditText>(R.id.et_second_holder_name)
                        bankJsonObject.put("bankHolderName1", etSecondHolderName.text.toString().trim())
                        val etThreeHolderName =
                            requireView().findViewById<CustomEditText>(R.id.et_three_holder_name)
                        bankJsonObject.put("bankHolderName2", etThreeHolderName.text.toString().trim())
                        val etStartDate = requireView().findViewById<CustomEditText>(R.id.et_start_date)
                        val etEndDate = requireView().findViewById<MaskedEditText>(R.id.et_end_date)
                        // The start date field is disabled in both enableUi and disableUi, so its
                        // text stays as initializer wrote it in dd-MM-yyyy; that is why only the
                        // end-date parse below is wrapped in try.
                        val inputSdf = SimpleDateFormat("dd-MM-yyyy")
                        val outputSdf = SimpleDateFormat("yyyy-MM-dd")
                        // Converts the dates from dd-MM-yyyy to yyyy-MM-dd, so "31-12-2099"
                        // becomes "2099-12-31". If the text does not match dd-MM-yyyy, parse
                        // throws ParseException; for the end date this shows the end-date error.
                        val fromDate = outputSdf.format(inputSdf.parse(etStartDate.text.toString()))
                        val endDate2 = try {
                            outputSdf.format(inputSdf.parse(etEndDate.text.toString()))
                        } catch (e: ParseException) {
                            onEndDateValidate()
                            return
                        }
                        bankJsonObject.put("fromDate", fromDate)
                        bankJsonObject.put("toDate", endDate2)
                        bundle.put("bank1", bankJsonObject)
                        // The payload is wrapped under "bank1" and handed to the activity with
                        // step 4; the call does nothing if the fragment is not attached to an
                        // OnBoardingActivity.
                        mActivity?.callCreateIiNStepFourApi(4,mIInId, bundle)
                    } else if (mSession!!.exchangeNseBseMfu == "2") {
                        val bundle = JSONObject()
                        val bankJsonObject = JSONObject()
                        bankJsonObject.put("accountType", accountTypeCode)
                        bankJsonObject.put("accountNo", accountNo.trim())
                        bankJsonObject.put("defaultBankFlag", "Y")
                        // In this mode the bank name comes from et_bank_bse, which the IFSC lookup
                        // fills, rather than from tv_bank.
                        val etBankBse = requireView().findViewById<CustomEditText>(R.id.et_bank_bse)
                        bankJsonObject.put("bankName", etBankBse.text.toString().trim())
                        bankJsonObject.put("neftOrIfscCode", etIFSCode.text.toString().trim())
                        bankJsonObject.put("createMandate", mCreateMandate)
                        bankJsonObject.put("uc", uc)
                        val etFirstHolderName =
                            requireView().findViewById<CustomEditText>(R.id.et_first_holder_name)
                        bankJsonObject.put("bankHolderName", etFirstHolderName.text.toString().trim())
                        bankJsonObject.put("amount", etAmount.text)
                        val etSecondHolderName =
                            requireView().findViewById<CustomEditText>(R.id.et_second_holder_name)
                        bankJsonObject.put("bankHolderName1", etSecondHolderName.text.toString().trim())
                        val etThreeHolderName =
                            requireView().findViewById<CustomEditText>(R.id.et_three_holder_name)
                        bankJsonObject.put("bankHolderName2", etThreeHolderName.text.toString().trim())
                        val etStartDate = requireView().findViewById<CustomEditText>(R.id.et_start_date)
                        val etEndDate = requireView().findViewById<MaskedEditText>(R.id.et_end_date)
                        val inputSdf = SimpleDateFormat("dd-MM-yyyy")
                        val outputSdf = SimpleDateFormat("yyyy-MM-dd")
                        val fromDate = outputSdf.format(inputSdf.parse(etStartDate.text.toString()))
                        val endDate2 = try {
                            outputSdf.format(inputSdf.parse(etEndDate.text.toString()))
                        } catch (e: ParseException) {
                            onEndDateValidate()
                            return
                        }
                        bankJsonObject.put("fromDate", fromDate)
                        bankJsonObject.put("toDate", endDate2)
                        bankJsonObject.put("accountTypeLabel", mAccLabelType)
                        bankJsonObject.put("createMandateLabel", mCreateMandateLabel)
                        bundle.put("bank1", bankJsonObject)
                        mActivity?.callCreateUccStepFourApi(4,mIInId, bundle)
                    }
                }
            }
        }
    }

    /**
     * Runs the same IFSC and account-number checks as the mandate path but skips amount and dates,
     * and the payloads leave out uc, amount, holder names and dates.
     */
    private fun proceedWithOutMandateData() {
        val etIFSCode = requireView().findViewById<CustomEditText>(R.id.et_ifs_code)
        if (etIFSCode.text.toString()=="") {
            onIFSCValidate()
        } else if (etIFSCode.text.toString().length != 11) {
            onIFSCLengthValidate()
        } else {
            val etAccNo =
                requireView().findViewById<CustomEditText>(R.id.et_account_number)
            val accountNo = etAccNo.text.toString()
            if (accountNo.toString()=="") {
                onAccNoValidate()
            } else {
                // Mode "1" sends the lookup panel's bank, branch and address with bankCode() and a
                // fixed proof-of-account text.
                if (mSession!!.exchangeNseBseMfu == "1") {
                    val bundle = JSONObject()
                    val bankJsonObject = JSONObject()
                    bankJsonObject.put("accountType", accountTypeCode)
                    bankJsonObject.put("accountNo", accountNo.trim())
                    bankJsonObject.put("defaultBankFlag", "Y")
                    val tvBank = requireView().findViewById<CustomTextViewRegular>(R.id.tv_bank)
                    bankJsonObject.put("bankName", tvBank.text.toString().trim())
                    bankJsonObject.put("ifscCode", etIFSCode.text.toString().trim())
                    bankJsonObject.put("bankCode", bankCode())
                    val tvBranch =  requireView().findViewById<CustomTextViewRegular>(R.id.tv_branch)
                    bankJsonObject.put("branchName", tvBranch.text.toString().trim())
                    val tvAddress =  requireView().findViewById<CustomTextViewRegular>(R.id.tv_address)
                    bankJsonObject.put("bankAddr", tvAddress.text.toString().trim())
                    bankJsonObject.put("proofOfAccount", "Original cancelled cheque")
                    bankJsonObject.put("createMandate", mCreateMandate)
                    bundle.put("bank1", bankJsonObject)
                    mActivity?.callCreateIiNStepFourApi(4,mIInId, bundle)
                } else if (mSession!!.exchangeNseBseMfu == "2") {
                    val bundle = JSONObject()
                    val bankJsonObject = JSONObject()
                    bankJsonObject.put("accountType", accountTypeCode)
                    bankJsonObject.put("accountNo", accountNo.trim())
                    bankJsonObject.put("defaultBankFlag", "Y")
                    val tvBank =requireView().findViewById<CustomTextViewRegular>(R.id.tv_bank)
                    bankJsonObject.put("bankName", tvBank.text.toString().trim())
                    bankJsonObject.put("neftOrIfscCode", etIFSCode.text.toString().trim())
                    bankJsonObject.put("createMandate", mCreateMandate)
                    bankJsonObject.put("accountTypeLabel", mAccLabelType)
                    bankJsonObject.put("createMandateLabel", mCreateMandateLabel)
                    bundle.put("bank1", bankJsonObject)
                    mActivity?.callCreateUccStepFourApi(4,mIInId, bundle)
                }
            }
        }
    }

    /**
     * Makes the form editable; the start date stays disabled so it keeps the date set by
     * initializer.
     */
    private fun enableUi() {
        requireView().findViewById<CustomEditText>(R.id.et_ifs_code).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_account_number).isEnabled = true
        requireView().findViewById<Spinner>(R.id.et_spinner).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_amount).isEnabled = true
        requireView().findViewById<CheckBox>(R.id.cb_uc).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_start_date).isEnabled = false
        requireView().findViewById<MaskedEditText>(R.id.et_end_date).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_first_holder_name). isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_second_holder_name). isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_three_holder_name). isEnabled = true
        requireView().findViewById<ImageView>(R.id.iv_bank_form_edit).visibility = View.GONE

    }

    /**
     * Locks every input; the caller sets the edit icon's visibility.
     */
    private fun disableUi() {
        requireView().findViewById<CustomEditText>(R.id.et_ifs_code).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_account_number).isEnabled = false
        requireView().findViewById<Spinner>(R.id.et_spinner).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_amount).isEnabled = false
        requireView().findViewById<CheckBox>(R.id.cb_uc).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_start_date).isEnabled = false
        requireView().findViewById<MaskedEditText>(R.id.et_end_date).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_first_holder_name). isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_second_holder_name). isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_three_holder_name). isEnabled = false

    }

    /**
     * Wires the form controls; the next button's behaviour depends on the session step at the
     * moment of the click, not on the step when the view was built.
     */
    private fun setListener() {
        requireView().findViewById<CustomEditText>(R.id.et_ifs_code).addTextChangedListener(textWatcher)
        requireView().findViewById<CustomButton>(R.id.btn_next_bank).setOnClickListener {
            // At step 3 the form is validated and submitted; at any other step the saved data is
            // kept and the flow moves on to fragment 4 with the original arguments.
            if (mSession != null && mSession!!.getStepNo() == 3) {
                if (mCreateMandate.equals("Y", true)) {
                    proceedWithMandateData()
                } else proceedWithOutMandateData()
            } else {
                onFragmentChangeListener?.replaceFragments(4,mBundle)
            }
        }
        requireView().findViewById<CustomButton>(R.id.btn_prev_bank).setOnClickListener {
            mActivity?.onBackPressed()
        }
        requireView().findViewById<RadioGroup>(R.id.rg_choose_mandate)
            .setOnCheckedChangeListener(onCheckedChangeListener)

        // Keeps uc in step with the checkbox: checked hides the end date and its label, unchecked
        // shows them, and both cases hide any leftover end-date error.
        requireView().findViewById<CheckBox>(R.id.cb_uc).setOnCheckedChangeListener { buttonView, isChecked ->
            if (requireView().findViewById<CheckBox>(R.id.cb_uc).isChecked) {
                uc = "Y"
                requireView().findViewById<MaskedEditText>(R.id.et_end_date).visibility = View.GONE
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_label_end_date).visibility =
                    View.GONE
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_end_date).visibility =
                    View.INVISIBLE
            } else {
                uc = "N"
                requireView().findViewById<MaskedEditText>(R.id.et_end_date).visibility = View.VISIBLE
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_label_end_date).visibility =
                    View.VISIBLE
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_end_date).visibility =
                    View.INVISIBLE
            }
        }
        requireView().findViewById<MaskedEditText>(R.id.et_end_date).addTextChangedListener(mDateTextWatcher)
        // Tapping edit unlocks the form and sets the session step to 3, which makes the next click
        // take the validate-and-submit branch.
        requireView().findViewById<ImageView>(R.id.iv_bank_form_edit).setOnClickListener {
            enableUi()
            if (mSession != null) {
                mSession!!.setStepNo(3)
            }

        }
    }

    // Looks up the bank details once a complete IFSC code has been entered
    private val textWatcher: TextWatcher = object : TextWatcher {
        // Every edit that leaves exactly 11 characters sends a new lookup, so retyping the last
        // character sends the request again; any other length hides the bank panel.
        override fun afterTextChanged(s: Editable) {
            val etIfsCode = requireView().findViewById<CustomEditText>(R.id.et_ifs_code)
            val enteredIFSC = etIfsCode.text.toString()
            if (enteredIFSC.length == 11) {
                val etIfsCode = requireView().findViewById<CustomEditText>(R.id.et_ifs_code)
                callBankDetailApi(etIfsCode.text.toString())
            } else {
                val bankScrollView = requireView().findViewById<View>(R.id.content_bank_detail)
                bankScrollView.visibility = View.GONE
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
   /**
    * Finds the checked button's position in the group: position 0 turns the mandate on and shows
    * its inputs, position 1 turns it off and hides them, and any other result leaves the state
    * unchanged; the chosen option is coloured white and the other grey.
    */
   private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val context: Activity? = activity
        if(context!=null) {
            val checkedRadioButton: View? = context.findViewById(checkedId)
            when (group.indexOfChild(checkedRadioButton)) {
                0 -> {
                    requireView().findViewById<View>(R.id.create_mandate_content).visibility =
                        View.VISIBLE
                    requireView().findViewById<RadioButton>(R.id.rb_no_mandate)
                        .setTextColor(ContextCompat.getColor(context, R.color.colorGrey_500))
                    requireView().findViewById<RadioButton>(R.id.rb_yes_mandate)
                        .setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                    mCreateMandate = "Y"
                    mCreateMandateLabel = "Yes"
                }
                1 -> {
                    requireView().findViewById<View>(R.id.create_mandate_content).visibility =
                        View.GONE
                    requireView().findViewById<RadioButton>(R.id.rb_no_mandate)
                        .setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                    requireView().findViewById<RadioButton>(R.id.rb_yes_mandate)
                        .setTextColor(ContextCompat.getColor(context, R.color.colorGrey_500))
                    mCreateMandate = "N"
                    mCreateMandateLabel = "No"
                }
            }
        }
    }

    /**
     * Both dates must be in dd-MM-yyyy; the end date must be strictly later, so an end date that
     * is equal or earlier shows the error. For example, a start of "10-01-2099" and an end of
     * "09-01-2099" gives a positive compareTo and shows the error.
     */
    private fun compareDates(mStartDate: String, mEndDate: String) {
            val sdf = SimpleDateFormat("dd-MM-yyyy")
            val startDate = sdf.parse(mStartDate)
            val currentDate = sdf.parse(mEndDate)

            if (startDate.compareTo(currentDate) > 0) {
                val error = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_end_date)
                error.text = "End Date should be after start date"
                error.visibility=View.VISIBLE
            } else if (startDate.compareTo(currentDate) < 0) {
                val error = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_end_date)
                error.text = ""
                error.visibility = View.INVISIBLE
            } else if (startDate.compareTo(currentDate) == 0) {
                val error = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_end_date)
                error.text = "End Date should be after start date"
                error.visibility=View.VISIBLE
            }
    }

    /**
     * Checks the end date on every edit; the seeded value from initializer is not checked, because
     * the watcher is attached later in setListener.
     */
    private val mDateTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            var enteredEndDate = requireView().findViewById<MaskedEditText>(R.id.et_end_date).text.toString()
            // A trimmed length of 10 fits dd-MM-yyyy, and the "DD-MM-YYYY" placeholder text is
            // excluded; any other text, such as a partial "05-03-20", shows "Please enter a valid
            // date".
            if (enteredEndDate.trim { it <= ' ' }.length == 10 && !requireView().findViewById<MaskedEditText>(R.id.et_end_date).text.toString().equals("DD-MM-YYYY", true)) {
                var enteredStartDate = requireView().findViewById<CustomEditText>(R.id.et_start_date).text.toString().trim()
                enteredEndDate = requireView().findViewById<MaskedEditText>(R.id.et_end_date).text.toString().trim()
                compareDates(enteredStartDate, enteredEndDate)

            }else{
                val error = requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_end_date)
                error.text = "Please enter a valid date"
                error.visibility=View.VISIBLE
            }
        }
    }

    // Fills the bank picker with the bank master list
    private fun setBanksList(banks: ArrayList<String>) {
        val spinnerArrayAdapter: ArrayAdapter<String>? = mContext?.let {
            ArrayAdapter(
                it,
                R.layout.list_item, banks!!
            )
        }

        val actv = requireView().findViewById<AutoCompleteTextView>(R.id.et_bank_spinner)
        requireView().findViewById<AutoCompleteTextView>(R.id.et_bank_spinner).setAdapter(spinnerArrayAdapter)

        // A picked name is matched to the first equal entry in banks, whose order is the same as
        // mBankCodeArray because both are filled in one loop, so index i gives that bank's code;
        // with duplicate names the first one wins.
        requireView().findViewById<AutoCompleteTextView>(R.id.et_bank_spinner).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val selectedItem: String = parent.getItemAtPosition(position) as String
                for (i in banks!!.indices) {
                    if (banks[i] == selectedItem) {
                        mPosScheme = i
                        mBankCode=mBankCodeArray[i]
                        break
                    }
                }
            }

    }

    /** The code of the bank named in the picker, whether typed or picked, else the last pick's. */
    private fun bankCode(): String {
        // The lateinit check avoids an UninitializedPropertyAccessException when the master list
        // has not loaded, as in mode "2", where it is never requested.
        if (!::mBankNameArray.isInitialized) return mBankCode
        val name = requireView().findViewById<AutoCompleteTextView>(R.id.et_bank_spinner).text.toString().trim()
        // A case-insensitive match on the trimmed text; for example, a typed " abc bank" matches a
        // list entry "ABC Bank", and its code is used even though nothing was picked.
        val i = mBankNameArray.indexOfFirst { it.equals(name, true) }
        return if (i >= 0) mBankCodeArray[i] else mBankCode
    }

    // Looks up bank, branch and address for an IFSC code
    @SuppressLint("SetTextI18n")
    private fun callBankDetailApi(mIFSCode: String) {
        // Builds the URL from the domain, the session hosting path, the Config endpoint and the
        // IFSC as the "ifsc" query value, and shows progressBar2 until a callback hides it.
        val progressBar =requireView().findViewById<ProgressBar>(R.id.progressBar2)
        progressBar.visibility = View.VISIBLE
        val url =
            "https://" + this.mDomainName + mSession!!.getHostingPath() + Config.GET_BANK_DETAIL_API + "?ifsc=" + mIFSCode

        val request = BankDetailStringRequest(this, url, Request.Method.GET, url,
            listener = Response.Listener { response ->
                if (view == null) return@Listener
                val progressBar =requireView().findViewById<ProgressBar>(R.id.progressBar2)
                progressBar.visibility = View.GONE
                try {
                    val jsonObject = JSONObject(response)
                    val infoMessage = jsonObject.optInt("status")
                    // A status of 0 means success, and its "result" object fills the panel; when
                    // "result" is missing, nothing changes. Any other status shows the server's
                    // "message" as a toast.
                    if (infoMessage == 0) {
                        val dataObject = jsonObject.optJSONObject("result")
                        dataObject?.let { initiateUiBankDetail(it) }
                    } else {
                        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar2)
                        progressBar.visibility = View.GONE
                        Toast.makeText(
                            mActivity,
                            jsonObject.optString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            errorListener = Response.ErrorListener { error ->
                if (view == null) return@ErrorListener
                val progressBar =requireView().findViewById<ProgressBar>(R.id.progressBar2)
                progressBar.visibility = View.GONE
                // When the server sent a body, that body text becomes the VolleyError message
                // shown in the toast.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val volleyError = VolleyError(String(error.networkResponse.data))
                    try {
                        Toast.makeText(
                            mActivity,
                            volleyError.message.toString(),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    Toast.makeText(
                        mActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()

                }
            })
        // Volley calls retry() after a failed attempt. A 401 status shows the session-expired
        // dialog and is rethrown, so Volley does not send the request again.
        request.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication)
                        .showCommonDailog(
                            activity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    throw error
                }
                throw error
            }

            // Volley uses this value as the socket timeout in milliseconds, so each attempt waits
            // up to 50 seconds.
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        // The request is queued only while the fragment is attached to an OnBoardingActivity.
        mActivity?.let {
            // Uses one request queue for this fragment, created on first use.
            requestQueue(it)
                .add(request)
        }
    }

    // Loads the bank master list for the bank picker
    private fun callBankMasterApi() {
        // Loads the bank master list for the mode "1" picker, keeping the picker disabled while
        // pb_bank is shown.
        val progressBar = requireView().findViewById<ProgressBar>(R.id.pb_bank)
        progressBar.visibility = View.VISIBLE
        val autoCompleteTextView =requireView().findViewById<AutoCompleteTextView>(R.id.et_bank_spinner)
        // isShown is true only when the progress bar and all its ancestors are visible and the
        // view is attached, so the picker is disabled only when the loading indicator can actually
        // be seen.
        autoCompleteTextView.isEnabled = !progressBar.isShown
        val url =
            "https://" + this.mDomainName + mSession!!.getHostingPath() + Config.GET_BANK_MASTER_API

        val request = BankMasterStringRequest(this, url, Request.Method.GET, url,
            listener = Response.Listener { response ->
                if (view == null) return@Listener
                val progressBar = requireView().findViewById<ProgressBar>(R.id.pb_bank)
                progressBar.visibility = View.GONE
                val etBankSpinner = requireView().findViewById<AutoCompleteTextView>(R.id.et_bank_spinner)
                etBankSpinner.isEnabled = true
                try {
                    val banks = ArrayList<String>()
                    val jsonObject = JSONObject(response)
                    val infoMessage = jsonObject.optInt("status")
                    if (infoMessage == 0) {
                        val result = jsonObject.getJSONArray("result")
                        // Both arrays are sized to the result length before filling, so equal
                        // indexes in them always refer to the same bank.
                        mBankCodeArray = Array(result.length()) { "" }
                        mBankNameArray = Array(result.length()) { "" }
                        for (i in 0 until result.length()) {
                            val bankObject: JSONObject = result.getJSONObject(i)
                            // getString throws JSONException when a bank lacks "bankCode" or
                            // "bankName"; the catch below then leaves the arrays partly filled and
                            // setBanksList is not called.
                            mBankCodeArray[i] = bankObject.getString("bankCode")
                            mBankNameArray[i] = bankObject.getString("bankName")
                            mBankNameArray[i]?.let { banks.add(it) }
                        }
                        // Only a successful response installs the adapter; on failure the picker
                        // stays enabled with no suggestions.
                        setBanksList(banks)
                    }
                    else {
                        val progressBar = requireView().findViewById<ProgressBar>(R.id.pb_bank)
                        progressBar.visibility = View.GONE
                        val etBankSpinner = requireView().findViewById<AutoCompleteTextView>(R.id.et_bank_spinner)
                        etBankSpinner.isEnabled = true
                        Toast.makeText(
                            mActivity,
                            jsonObject.optString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            errorListener = Response.ErrorListener { error ->
                if (view == null) return@ErrorListener
                // Re-enables the picker on failure, so the user can still type a bank name, which
                // bankCode() can then match.
                val progressBar =requireView().findViewById<ProgressBar>(R.id.pb_bank)
                progressBar.visibility = View.GONE
                val etBankSpinner = requireView().findViewById<AutoCompleteTextView>(R.id.et_bank_spinner)
                etBankSpinner.isEnabled = true
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val volleyError = VolleyError(String(error.networkResponse.data))
                    try {
                        Toast.makeText(
                            mActivity,
                            volleyError.message.toString(),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    Toast.makeText(
                        mActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()

                }
            })
        // The same policy as the IFSC lookup: a 401 shows the session-expired dialog, every
        // failure is rethrown, and each attempt waits 50 seconds.
        request.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication)
                        .showCommonDailog(
                            activity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    throw error
                }
                throw error
            }

            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }

        // Uses the same cached queue as the IFSC lookup.
        mActivity?.let {
            requestQueue(it)
                .add(request)
        }
    }
}
