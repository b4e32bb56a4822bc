/*
 * Runs the personal-details and PAN step of onboarding, prefilling the form from the "result" JSON
 * in the fragment arguments and from the session. Typing a PAN of ten or more characters posts it
 * to a check API. The reply sets mKycStatus and may fill the name. Next validates the fields in
 * order, turns the date into yyyy-MM-dd and passes everything to one of two activity calls chosen
 * by the session's exchangeNseBseMfu flag, or else moves to fragment 1. The session step number
 * decides whether the form opens editable or locked behind the edit icon.
 */
package lorvabex.common.onboarding

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.Utils
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomEditText
import lorvabex.utils.customView.CustomTextInputEditText
import lorvabex.utils.customView.CustomTextViewRegular

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Expects to be hosted by OnBoardingActivity. With any other host, mActivity, mContext, mSession
 * and the change listener stay null, and the mSession!! reads later in the flow throw.
 */
class PanKycFragment : Fragment() {
    /**
     * Used through ?. for the submit calls, so a null activity makes Next do nothing.
     */
    private var mActivity: OnBoardingActivity? = null
    private var mContext: Context? = null
    var mSession: AppSession? = null
    /**
     * Assigned in onCreateView; every findViewById through it needs that to have run first.
     */
    private lateinit var mView: View
    private var onFragmentChangeListener: OnFragmentChangeListener? = null
    private var mBundle:Bundle?= null
    private lateinit var mJSONObject: JSONObject
    private var mStepNoToProceed = 0
  private var mDomainName= ""
    private var mAppId = ""
    private var mPanNo = ""
    /**
     * Empty until a PAN check answers. After that the check handler treats "0" as verified and
     * "-1" as not verified, and the Next button branches on it.
     */
    private var mKycStatus = ""
    /**
     * Defaults to "M" because the radio listener that changes it is installed only when the
     * exchange flag is "2"; otherwise the default is never read.
     */
    private var mGender = "M"
    /**
     * Holds the last date picked and seeds the picker, so the picker opens on today until a date
     * has been chosen.
     */
    val myCalendar = Calendar.getInstance()!!

    /**
     * Rejects a whole insertion if any character in it is not a digit. Returning "" drops the
     * inserted text, and returning null keeps it unchanged. For example, pasting "98a1" inserts
     * nothing, while "981" goes in.
     */
    var filter = object : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            for (i in start until end) {
                // The pattern is tested against one character at a time, so it passes only a
                // single ASCII digit.
                if (!Pattern.compile("[1234567890]*").matcher(source[i].toString()).matches()) {
                    return ""
                }
            }
            return null
        }
    }
    /**
     * Attaches the fragment to the onboarding activity
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Session and listener are taken only from an OnBoardingActivity host; the cast to
        // OnFragmentChangeListener assumes that activity implements it.
        if (context is OnBoardingActivity) {
            val activity: OnBoardingActivity = context
            mActivity = activity
            mContext = context
            mSession =AppSession.getInstance(activity)
            onFragmentChangeListener = mActivity as OnFragmentChangeListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps the root in mView so helpers can look up views without requireView.
        val rootView = inflater.inflate(R.layout.fragment_pan_kyc, container, false)
        mView = rootView
        return rootView
    }

    /**
     * Listeners are attached before the prefill, so text set by getDataFromBundle already fires
     * the watchers. A prefilled date of birth is therefore checked against today at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()
        getDataFromBundle()
        // Step 0 means the form is filled fresh and stays editable. Any other step locks the
        // fields and shows the edit icon as the only way back in.
        if (mSession?.getStepNo() == 0) {
            enableUi()
            requireView().findViewById<ImageView>(R.id.iv_pan_form_edit).visibility = View.GONE
        } else {
            disableUi()
            requireView().findViewById<ImageView>(R.id.iv_pan_form_edit).visibility = View.VISIBLE
        }
    }

    /**
     * Maps the checked button to its index inside rg_choose_gender. Index 0 is taken as male and 1
     * as female, so the child order in the layout must match. The chosen button is drawn white and
     * the other grey.
     */
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { _, idChecked ->
        if (activity != null) {
            // The checked id is looked up through the activity's view tree and then located among
            // the group's children.
            val checkedId = requireView().findViewById< RadioGroup>(R.id.rg_choose_gender).indexOfChild(requireActivity().findViewById(idChecked))
            when (checkedId) {
                0 -> {
                    requireView().findViewById<RadioButton>(R.id.rb_female).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGrey_500))
                    requireView().findViewById<RadioButton>(R.id.rb_male).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                    mGender = "M"

                }
                1 -> {
                    requireView().findViewById<RadioButton>(R.id.rb_female).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                    requireView().findViewById<RadioButton>(R.id.rb_male).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGrey_500))
                    mGender = "F"
                }
            }
        }

    }

    /**
     * Flag "1" hides the gender group and caps mobile at 10 digits. Flag "2" shows gender, allows
     * 13 characters ("+91" plus 10 digits) and hooks up the gender listener. Any other value
     * leaves the field and group as laid out.
     */
    private fun bseUiView(){
        if(mSession!!.exchangeNseBseMfu=="1"){
            requireView().findViewById<Group>(R.id.group_gender).visibility=View.GONE
            // Filters are set after initiateUiSetup has written the prefixed number, so that
            // prefilled text is not filtered. Later edits are filtered.
            requireView().findViewById<CustomEditText>(R.id.et_mobile).setFilters(
                arrayOf<InputFilter>(
                    filter,
                    InputFilter.LengthFilter(10)
                )
            )
        }else if(mSession!!.exchangeNseBseMfu=="2"){
            requireView().findViewById<Group>(R.id.group_gender).visibility=View.VISIBLE
            requireView().findViewById<CustomEditText>(R.id.et_mobile).setFilters(
                arrayOf<InputFilter>(
                    filter,
                    InputFilter.LengthFilter(13)
                )
            )
            requireView().findViewById<RadioGroup>(R.id.rg_choose_gender)
                .setOnCheckedChangeListener(onCheckedChangeListener)
        }
    }
    /**
     * Without arguments nothing is prefilled and mJSONObject stays uninitialised.
     */
    private fun getDataFromBundle(){
        mBundle = arguments

        if(mBundle!= null){
            // An empty "result" or the text "null" gives an empty object, so every optString below
            // falls back to "" and the session values are used.
            mJSONObject = if(TextUtils.isEmpty(mBundle?.getString("result")) || mBundle?.getString("result").equals("null",ignoreCase = true)) JSONObject() else JSONObject(mBundle?.getString("result")!!)
            mAppId = mJSONObject.optString("appid")
            mDomainName = mBundle?.getString("domain_name").toString()!!
            mStepNoToProceed = mJSONObject.optInt("stepNo")
            initiateUiSetup(mJsonViewData = mJSONObject)
        }
    }
 /**
  * Checks run in a fixed order and stop at the first failure, so only one error label shows at a
  * time. With an empty name and a bad email, only the name error appears.
  */
 private fun isValidViews (): Boolean {
        return when {
            !isValidName() -> {
                false
            }
            !isValidMail() -> {
                false
            }
            !isValidMobile() -> {
                false
            }
            !isValidDOB() -> {
                false
            }
            !isValidPan() -> {
                false
            }
            else -> {
                true
            }
        }
    }
    /**
     * Stores the picked day in myCalendar, so the next picker opens on it, then writes it to the
     * field.
     */
    val date = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        myCalendar.set(Calendar.YEAR, year)
        myCalendar.set(Calendar.MONTH, monthOfYear)
        myCalendar.set(Calendar.DATE, dayOfMonth)
        updateLabel()
    }
    private fun updateLabel() {
        val myFormat = "dd-MM-yyyy"
        // Locale.US keeps the digits ASCII, which the length and parse checks below depend on.
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        // setText fires mDateTextWatcher, so a picked date is validated straight away.
        mView.findViewById<EditText>(R.id.dateofBirth).setText(sdf.format(myCalendar.time))
    }
     /**
      * Any edit clears all error labels first, then the finished text is checked.
      */
     private val mDateTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorMessage()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(dateField: Editable) {

            // A complete date such as "05-03-1990" is exactly 10 characters. Shorter text such as
            // "5-3-1990" shows the invalid-date error.
            if(mView.findViewById<EditText>(R.id.dateofBirth).text.toString().trim().length == 10){
                // The placeholder text is also 10 characters long, so it is rejected explicitly.
                if(!mView.findViewById<EditText>(R.id.dateofBirth).text.toString().equals("DD-MM-YYYY",ignoreCase = true)){

                    // Today is formatted in the same pattern so both sides are compared at day
                    // precision, with the time of day dropped.
                    val currentDate = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
                    compareDates(mView.findViewById<EditText>(R.id.dateofBirth).text.toString().trim(), currentDate)
                }else{
                    requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_dob).text = getString(R.string.ivalid_dob)
                    requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_dob).visibility = View.VISIBLE
                }
            }else{
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_dob).text = getString(R.string.ivalid_dob)
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_dob).visibility = View.VISIBLE
            }


        }
    }

    /**
     * Shows the error when the date of birth is today or later, and clears it when it is earlier.
     * With today 05-03-2024, a date of 05-03-2024 compares equal and is rejected, while 04-03-2024
     * passes.
     */
    private fun compareDates(mStartDate:String, mEndDate:String) {
        // SimpleDateFormat is lenient by default, so "31-02-1990" parses as 03-03-1990 instead of
        // failing.
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        val startDate = sdf.parse(mStartDate)
        val endDate = sdf.parse(mEndDate)
        when {
            startDate.compareTo(endDate) > 0 -> {
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_dob).text = getString(R.string.ivalid_dob)
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_dob).visibility = View.VISIBLE
            }
            startDate.compareTo(endDate) < 0 -> {
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_dob).text = ""
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_dob).visibility = View.INVISIBLE
            }
            startDate.compareTo(endDate) == 0 -> {
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_dob).text = getString(R.string.ivalid_dob)
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_dob).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only emptiness and a minimum length of 10 are checked; any text of 10 or more characters
     * passes.
     */
    private fun isValidPan(): Boolean {
        return when {
            TextUtils.isEmpty(mView.findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString()) -> {
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_pan).text = resources.getString(R.string.person_details_error_pan)
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_pan).visibility = View.VISIBLE

                false
            }
            mView.findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString().length < 10 -> {
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_pan).text = resources.getString(R.string.person_details_error_pan_invalid)
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_pan).visibility = View.VISIBLE

                false
            }
            else -> true
        }
    }


    private fun isValidName(): Boolean {
        return when {
            // Only an empty string fails, so a name made only of spaces passes.
            TextUtils.isEmpty(mView.findViewById<CustomEditText>(R.id.et_name).text.toString()) -> {
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_name).text = resources.getString(R.string.person_details_error_name)
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_name).visibility = View.VISIBLE

                false
            }
            else -> true
        }
    }

    private fun isValidMobile(): Boolean {
        return when {
            TextUtils.isEmpty(mView.findViewById< CustomEditText>(R.id.et_mobile).text.toString()) -> {
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mobile).text = resources.getString(R.string.person_details_error_mobile)
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mobile).visibility = View.VISIBLE

                false
            }
            // The minimum is 10 characters. A prefilled "+91" plus 10 digits is 13 characters and
            // passes.
            mView.findViewById<CustomEditText>(R.id.et_mobile).text.toString().length < 10 -> {
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mobile).text = resources.getString(R.string.person_details_error_mobile_invalid)
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mobile).visibility = View.VISIBLE

                false
            }
            else -> true
        }
    }

    private fun isValidMail(): Boolean {
        return when {
            TextUtils.isEmpty(mView.findViewById<CustomEditText>(R.id.et_mail).text.toString()) -> {
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mail).text = resources.getString(R.string.person_details_error_email)
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mail).visibility = View.VISIBLE

                false
            }
            // Text that is present but does not match the platform email pattern gets the separate
            // "invalid" message.
            !Patterns.EMAIL_ADDRESS.matcher(mView.findViewById<CustomEditText>(R.id.et_mail).text.toString()).matches() -> {
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mail).text = resources.getString(R.string.person_details_error_email_invalid)
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mail).visibility = View.VISIBLE

                false
            }
            else -> true
        }
    }

    /**
     * Only an empty or placeholder date fails here. Future dates are flagged only by the date
     * watcher.
     */
    private fun isValidDOB(): Boolean {
        return when {
            TextUtils.isEmpty(mView.findViewById<EditText>(R.id.dateofBirth).text.toString()) -> {
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_dob).text = resources.getString(R.string.personal_form_error_invalid_date)
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_dob).visibility = View.VISIBLE

                false
            }
            mView.findViewById<EditText>(R.id.dateofBirth).text.toString().equals("DD-MM-YYYY",ignoreCase = true) -> {
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_dob).text = resources.getString(R.string.personal_form_error_invalid_date)
                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_dob).visibility = View.VISIBLE

                false
            }
            else -> true
        }
    }
    /**
     * Fills each field from the first usable source, treating "" and "null" as missing. Name comes
     * from investorName, then name, then the session. Email comes from the JSON, then the session.
     * Mobile comes from mobileNo, then mobile, then the session number.
     */
    private fun initiateUiSetup(mJsonViewData: JSONObject){
        if(TextUtils.isEmpty(mJsonViewData.optString("investorName")) || mJsonViewData.optString("investorName").equals("null",ignoreCase = true)){
            if(TextUtils.isEmpty(mJsonViewData.optString("name")) || mJsonViewData.optString("name").equals("null",ignoreCase = true)){
                mView.findViewById<CustomEditText>(R.id.et_name).setText(mSession?.personName)
            }else{
                mView.findViewById<CustomEditText>(R.id.et_name).setText(mJsonViewData.optString("name"))
            }
        }else{
            mView.findViewById<CustomEditText>(R.id.et_name).setText(mJsonViewData.optString("investorName"))

        }
        if(TextUtils.isEmpty(mJsonViewData.optString("email")) || mJsonViewData.optString("email").equals("null",ignoreCase = true)){
            mView.findViewById<CustomEditText>(R.id.et_mail).setText(mSession?.email)
        }else{
            mView.findViewById<CustomEditText>(R.id.et_mail).setText(mJsonViewData.optString("email"))
        }
        if(TextUtils.isEmpty(mJsonViewData.optString("mobileNo")) || mJsonViewData.optString("mobileNo").equals("null",ignoreCase = true)){
            if(TextUtils.isEmpty(mJsonViewData.optString("mobile")) || mJsonViewData.optString("mobile").equals("null",ignoreCase = true)){
                // "+91" is prepended unless the text already contains it anywhere. For example,
                // "1234567890" becomes "+911234567890".
                if(mSession?.userMob?.contains("+91") == true){
                    mView.findViewById<CustomEditText>(R.id.et_mobile).setText(mSession?.userMob.toString())
                }else{
                    mView.findViewById<CustomEditText>(R.id.et_mobile).setText("+91"+mSession?.userMob)
                }
            }else{
                if(mJsonViewData.optString("mobile").contains("+91")){
                    mView.findViewById<CustomEditText>(R.id.et_mobile).setText(mJsonViewData.optString("mobile"))
                }else{
                    mView.findViewById<CustomEditText>(R.id.et_mobile).setText("+91"+mJsonViewData.optString("mobile"))
                }
            }
        }else{
            if(mJsonViewData.optString("mobileNo").contains("+91")){
                mView.findViewById<CustomEditText>(R.id.et_mobile).setText(mJsonViewData.optString("mobileNo"))
            }else{
                mView.findViewById<CustomEditText>(R.id.et_mobile).setText("+91"+mJsonViewData.optString("mobileNo"))
            }
        }
        // The server date is an ISO timestamp with a literal 'Z', for example
        // "1990-03-05T00:00:00.000Z". It is shown as dd-MM-yyyy, the form the date watcher and
        // Next read, for example "05-03-1990". Devices below API 26 lack java.time, so they use
        // SimpleDateFormat instead.
        if(!TextUtils.isEmpty(mJsonViewData.optString("dob")) && !mJsonViewData.optString("dob").equals("null",ignoreCase = true)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                val outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH)
                // The 'Z' is matched as a literal and only the date part is kept, so no zone shift
                // happens. "1990-03-05T23:30:00.000Z" still shows as 05-03-1990.
                val date = LocalDate.parse(mJsonViewData.optString("dob"), inputFormatter)
                mView.findViewById<EditText>(R.id.dateofBirth).setText(outputFormatter.format(date))
            } else {
                // Parsing and formatting both use the device's default zone, so the day is carried
                // over unchanged.
                val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                val outputFormat = SimpleDateFormat("dd-MM-yyyy")
                val date = inputFormat.parse(mJsonViewData.optString("dob"))
                mView.findViewById<EditText>(R.id.dateofBirth).setText(outputFormat.format(date))
            }

        }

        if(mSession!!.exchangeNseBseMfu=="1"){

        }else if(mSession!!.exchangeNseBseMfu=="2"){

        }
        // Runs last so the mobile filters apply only after the prefilled number is in place.
        bseUiView()
    }

    /**
     * Registers the text watchers and click listeners of the form
     */
    private fun setListeners() {
        mView.findViewById<CustomTextInputEditText>(R.id.et_pan).addTextChangedListener(mPanTextWatcher)
        mView.findViewById<CustomEditText>(R.id.et_name).addTextChangedListener(mTextWatcher)
        mView.findViewById<EditText>(R.id.dateofBirth).addTextChangedListener(mDateTextWatcher)
        // Opens the picker seeded from myCalendar; the chosen date comes back through the date
        // listener.
        mView.findViewById<EditText>(R.id.dateofBirth).setOnClickListener {
            if (mContext != null) {
                if(mContext!=null){
                    DatePickerDialog(mContext!!, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DATE)).show()
                }
            }
        }
        mView.findViewById<CustomEditText>(R.id.et_mail).addTextChangedListener(mTextWatcher)
        mView.findViewById<CustomEditText>(R.id.et_mobile).addTextChangedListener(mTextWatcher)
        // Step 0 validates and submits. At a later step, a known non-"0" KYC status such as "-1"
        // also validates and resubmits. Otherwise, with status "0" or no check yet, it just moves
        // on to fragment 1 with the same arguments.
        mView.findViewById<CustomButton>(R.id.btn_next_pan).setOnClickListener {
            if(mSession?.getStepNo() == 0){
                if(isValidViews()){
                    // Converts the shown date for the request, for example "05-03-1990" to
                    // "1990-03-05".
                    val outputFormat = SimpleDateFormat("yyyy-MM-dd")
                    val date = SimpleDateFormat("dd-MM-yyyy").parse(mView.findViewById<EditText>(R.id.dateofBirth).text.toString())
                     val mSendDOB = outputFormat.format(date)
                    // Flag "1" submits without gender and flag "2" adds mGender. With any other
                    // flag value, Next sends nothing.
                    if(mSession!!.exchangeNseBseMfu=="1"){
                        mActivity?.callCreateIiNStepApi(1,mSendDOB,mView.findViewById<CustomEditText>(R.id.et_name).text.toString(), mView.findViewById<CustomEditText>(R.id.et_mail).text.toString(), mView.findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString(), mView.findViewById<CustomEditText>(R.id.et_mobile).text.toString(), mKycStatus)
                    }else if(mSession!!.exchangeNseBseMfu=="2"){
                        mActivity?.callCreateUccStepOneApi(1,mSendDOB,mView.findViewById<CustomEditText>(R.id.et_name).text.toString(), mView.findViewById<CustomEditText>(R.id.et_mail).text.toString(), mView.findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString(), mView.findViewById<CustomEditText>(R.id.et_mobile).text.toString(), mKycStatus,mGender)
                    }
                }
            }else if(!mKycStatus.equals("0",ignoreCase = true) && mKycStatus!=""){
                if(isValidViews()){
                    val outputFormat = SimpleDateFormat("yyyy-MM-dd")
                    val date = SimpleDateFormat("dd-MM-yyyy").parse(mView.findViewById<EditText>(R.id.dateofBirth).text.toString())
                     val mSendDOB = outputFormat.format(date)
                    if(mSession!!.exchangeNseBseMfu=="1"){
                        mActivity?.callCreateIiNStepApi(1,mSendDOB,mView.findViewById<CustomEditText>(R.id.et_name).text.toString(), mView.findViewById<CustomEditText>(R.id.et_mail).text.toString(), mView.findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString(), mView.findViewById<CustomEditText>(R.id.et_mobile).text.toString(), mKycStatus)
                    }else if(mSession!!.exchangeNseBseMfu=="2"){
                        mActivity?.callCreateUccStepOneApi(1,mSendDOB,mView.findViewById<CustomEditText>(R.id.et_name).text.toString(), mView.findViewById<CustomEditText>(R.id.et_mail).text.toString(), mView.findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString(), mView.findViewById<CustomEditText>(R.id.et_mobile).text.toString(), mKycStatus,mGender)
                    }
                }
            }else{
                onFragmentChangeListener?.replaceFragments(1,mBundle)
            }
        }
        // Unlocks the form, re-runs the PAN check if the field already holds 10 or more
        // characters, then resets the step to 0. The step is read before the reset, so at step 2
        // or later there is no new check, but the form still becomes a fresh step-0 form.
        requireView().findViewById<ImageView>(R.id.iv_pan_form_edit).setOnClickListener {
            enableUi()
            //verify pan
            if(requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString().length > 9){
                if(mSession?.getStepNo() == 0 || mSession?.getStepNo() == 1){
                    callVerifyPanApi(requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString())
                }
            }
            mSession?.setStepNo(0)

        }
    }

    /**
     * The name stays disabled even here; only a "-1" PAN check result enables it.
     */
    private fun enableUi() {
        requireView().findViewById<CustomEditText>(R.id.et_name).isEnabled = false
        requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_mobile).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_mail).isEnabled = true
        requireView().findViewById<EditText>(R.id.dateofBirth).isEnabled = true
        requireView().findViewById<ImageView>(R.id.iv_pan_form_edit).visibility = View.GONE
    }

    /**
     * The edit icon is not touched; callers set its visibility.
     */
    private fun disableUi() {
        requireView().findViewById<CustomEditText>(R.id.et_name).isEnabled = false
        requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_mobile).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_mail).isEnabled = false
        requireView().findViewById<EditText>(R.id.dateofBirth).isEnabled = false
    }

    /**
     * Shared by name, email and mobile, so typing in any of them clears every error label.
     */
    private val mTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorMessage()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(panField: Editable) {}
    }
    /**
     * Also blanks tv_error_pan, which holds the KYC verified or not-verified text, so any
     * keystroke hides that status. INVISIBLE keeps the labels' layout space.
     */
    private fun clearErrorMessage() {
        mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mail).text = ""
        mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mail).visibility = View.INVISIBLE
        mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mobile).text = ""
        mView.findViewById<CustomTextViewRegular>(R.id.tv_error_mobile).visibility = View.INVISIBLE
        mView.findViewById<CustomTextViewRegular>(R.id.tv_error_dob).text = ""
        mView.findViewById<CustomTextViewRegular>(R.id.tv_error_dob).visibility = View.INVISIBLE
        mView.findViewById<CustomTextViewRegular>(R.id.tv_error_pan).text = ""
        mView.findViewById<CustomTextViewRegular>(R.id.tv_error_pan).visibility = View.INVISIBLE
        mView.findViewById<CustomTextViewRegular>(R.id.tv_error_name).text = ""
        mView.findViewById<CustomTextViewRegular>(R.id.tv_error_name).visibility = View.INVISIBLE
    }
    /**
     * Hides Next while the PAN is being edited. Next returns only when the check API replies
     * through the success listener; a failed request leaves it hidden.
     */
    private val mPanTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorMessage()
            mView.findViewById<CustomButton>(R.id.btn_next_pan).visibility = View.GONE

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(panField: Editable) {
            // Fires at 10 characters and again on every further change at that length or above,
            // but only while the step is 0.
            if(requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString().length > 9){
                if(mSession?.getStepNo() == 0){
                    callVerifyPanApi(panField.toString())
                }
            }

        }
    }
    /**
     * Shows the progress bar, disables the PAN field and hides Next until the reply arrives, then
     * posts the PAN to the check endpoint.
     */
    private fun callVerifyPanApi(mPan: String) {
        mView.findViewById<ProgressBar>(R.id.pb_pan).visibility = View.VISIBLE
        // isShown is true only when the bar and all its ancestors are visible, so the field is
        // disabled only while the bar can actually be seen.
        mView.findViewById<CustomTextInputEditText>(R.id.et_pan).isEnabled = !mView.findViewById<ProgressBar>(R.id.pb_pan).isShown
        mView.findViewById<CustomButton>(R.id.btn_next_pan).visibility = View.GONE
        val tvCheckVerified= mView.findViewById<View>(R.id.tv_error_pan) as TextView


        // The URL is the domain from the arguments, followed by the session hosting path and the
        // check endpoint constant.
        val urlBranch = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_CHECK_PAN_KYC_API


        val panList: MutableSet<String> = HashSet()
        panList.add(mPan) //set of unique entry will only be posted
        val jPanArray = JSONArray()
        val jaPAN = Utils.convert(panList)
        for (pan in jaPAN) {
            jPanArray.put(pan)
        }
        // The body has one key, "panNo", holding an array built from the one-element set.
        val jsonBody = JSONObject()
        jsonBody.putOpt("panNo", jPanArray)

        val objectRequest = JsonObjectRequest(Request.Method.POST, urlBranch, jsonBody,
            Response.Listener { response ->
                mView.findViewById<ProgressBar>(R.id.pb_pan).visibility = View.GONE
                mView.findViewById<CustomTextInputEditText>(R.id.et_pan).isEnabled = true
                mView.findViewById<CustomButton>(R.id.btn_next_pan).visibility = View.VISIBLE

                try {
                    // Status 0 is the data path; any other status only shows the server's message.
                    if (response.optInt("status") == 0) {
                        val oPAN = response.optJSONObject("result")
                        var mPANList = JSONArray()
                        if (oPAN != null) {
                            mPANList = oPAN.optJSONArray("data")
                        }

                        // Only the first record is used. With an empty array, mKycStatus keeps
                        // whatever an earlier check set, and the switch below acts on that old
                        // value.
                        if (mPANList.length() > 0){
                            val oActiveZuluPan = mPANList[0] as JSONObject
                            mPanNo = oActiveZuluPan.optString("panNo");
                            mKycStatus= oActiveZuluPan.optString("Kyc_Status")
                            // The returned applicant name replaces the typed name only when
                            // present and not the text "null".
                            if(oActiveZuluPan.has("AppName") && !TextUtils.isEmpty(oActiveZuluPan.optString("AppName")) && !oActiveZuluPan.optString("AppName").equals("null",ignoreCase = true)){
                                requireView().findViewById<CustomEditText>(R.id.et_name).setText(oActiveZuluPan.optString("AppName"))
                            }
                        }

                        // "0" shows a green verified label and locks the name. "-1" shows a red
                        // not-verified label and unlocks the name for manual entry. Any other
                        // value leaves the label unchanged.
                        when ( mKycStatus) {
                            "0" -> {
                                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_pan).text = "KYC Verified"
                                mActivity?.let { tvCheckVerified.setTextColor(ContextCompat.getColor(it, R.color.colorVerifiedGreen)) }
                                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_pan).visibility = View.VISIBLE
                                requireView().findViewById<CustomEditText>(R.id.et_name).isEnabled = false
                            }

                            "-1" -> {
                                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_pan).text = "KYC Not Verified"
                                tvCheckVerified.setTextColor(Color.RED)
                                mView.findViewById<CustomTextViewRegular>(R.id.tv_error_pan).visibility = View.VISIBLE

                                requireView().findViewById<CustomEditText>(R.id.et_name).isEnabled =true
                            }
                        }
                    }
                    else {
                        mView.findViewById<ProgressBar>(R.id.pb_pan).visibility = View.GONE
                        mView.findViewById<CustomTextInputEditText>(R.id.et_pan).isEnabled = true
                        Toast.makeText(mActivity, response.optString("message"), Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    // A parse or view failure here is only logged; the bar, field and Next keep
                    // the state set at the top of the listener.
                    e.printStackTrace()
                }

            },
            Response.ErrorListener { error ->
                mView.findViewById<ProgressBar>(R.id.pb_pan).visibility = View.GONE
                mView.findViewById<CustomTextInputEditText>(R.id.et_pan).isEnabled = true
                // When the error carries a body, it is read as JSON and its "error" field is
                // toasted; a body that is not JSON is only logged. A missing connection gets the
                // no-internet message, and other failures show nothing.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val jsonError = String(error.networkResponse.data)
                    val volleyError = VolleyError(jsonError)
                    try {
                        if (volleyError.message != null) {
                            val jsonObject = JSONObject(jsonError)
                            Toast.makeText(mActivity, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                        }
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    Toast.makeText(mActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                }
            })

        // Each attempt may take up to 50000 ms. Volley consults retry() on retryable failures such
        // as timeouts and auth errors, and this implementation throws every time, so no second
        // attempt is made.
        objectRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 also raises the app-wide session-expired dialog before the error is passed
                // on.
                if (error.networkResponse?.statusCode == 401) {
                    (getActivity()!!.getApplication() as AppApplication).showCommonDailog(
                        getActivity(), getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        val queue = AppApplication.requestQueue(mActivity!!)

        // The request runs asynchronously; both listeners are delivered on the main thread and
        // touch mView directly.
        queue.add(objectRequest)

    }

    override fun onDetach() {
        super.onDetach()
        // After detach, the fallback navigation on Next finds no listener and does nothing.
        onFragmentChangeListener = null
    }
}
