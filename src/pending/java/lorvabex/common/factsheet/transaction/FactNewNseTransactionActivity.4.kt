package lorvabex.common.factsheet.transaction

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.iw.manishaggarwal.R
import lorvabex.client.adapter.RecycleMandateAdapter
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import lorvabex.utils.edittext.MaskedEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class FactNewNseTransactionActivity : AppCompatActivity() {
    private var isProfileSelected = false
    private var mMandateAdapter: RecycleMandateAdapter? = null
    private var slideUpAnimation: Animation? = null
    private var mPaymentMode = ""
    private var mSeletedDate: String? = ""
    private var mSeletedEndDate: String? = ""
    private var mDateAfter8days = ""
    private var mPurchaseType = "NRP"
    private var mSchemeType = ""

    /**
     * Each field's key listener is kept in its tag before being cleared. The fields then open only
     * as pickers and can't be typed into. The tag lets the listener be put back later.
     */
    private fun makeDropDownOnlyView() {
        (findViewById<View>(R.id.spFolio) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spFolio) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spFolio) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spScheme) as TextInputEditText).setTag((findViewById<View>(R.id.spScheme) as TextInputEditText).keyListener)
        (findViewById<View>(R.id.spScheme) as TextInputEditText).setKeyListener(null)
        (findViewById<View>(R.id.spFrequency) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spFrequency) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spFrequency) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spDate) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spDate) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spDate) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spMonth) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spMonth) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spMonth) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spYear) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spYear) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spYear) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spDate2) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spDate2) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spDate2) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spMonth2) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spMonth2) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spMonth2) as AutoCompleteTextView).setKeyListener(null)
        (findViewById<View>(R.id.spYear2) as AutoCompleteTextView).setTag((findViewById<View>(R.id.spYear2) as AutoCompleteTextView).keyListener)
        (findViewById<View>(R.id.spYear2) as AutoCompleteTextView).setKeyListener(null)
    }

    override fun onResume() {
        super.onResume()
        (findViewById<View>(R.id.dateofBirth) as MaskedEditText).error = null
        val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The class name is reported as the screen name, so renaming the class changes what
        // analytics records.
        analytics.setCurrentScreen(this, this.javaClass.simpleName, null)
    }

    private fun updateAmountAndFreq() {
        // For a growth scheme the frequency row shows only for SIP. Every other scheme type always
        // shows it.
        if (mSchemeType.equals("G", ignoreCase = true)) {
            // for GROWTH scheme
            if (mPurchaseType.equals("SIP", ignoreCase = true)) {
                (findViewById<View>(R.id.llFreq) as LinearLayout).visibility =
                    View.VISIBLE
            } else {
                (findViewById<View>(R.id.llFreq) as LinearLayout).visibility =
                    View.GONE
            }
        } else {
            // for DIV
            (findViewById<View>(R.id.llFreq) as LinearLayout).visibility =
                View.VISIBLE
        }
        // Scheme details are reloaded after the frequency row's visibility is set, so they match
        // the current purchase and scheme type.
        getSchemeDetails()
    }

    private fun checkValidation(): Any? {
        // This stays Unit on every path that shows a message or proceeds. It becomes the Int
        // returned by Log.e only when the SIP date checks throw.
        var result: Any? = Unit
        if (isProfileSelected) {
            if ((findViewById<View>(R.id.radioGroup2) as RadioGroup).checkedRadioButtonId == -1) {
                Toast.makeText(
                    this,
                    getString(R.string.new_purchase_text_select_scheme),
                    Toast.LENGTH_SHORT
                ).show()
            } else if ((findViewById<View>(R.id.radioGroup2) as RadioGroup).checkedRadioButtonId == -1) {
                Toast.makeText(
                    this,
                    getString(R.string.new_purchase_text_select_scheme_type),
                    Toast.LENGTH_SHORT
                ).show()
            } else if ((findViewById<View>(R.id.radioGroup2) as RadioGroup).checkedRadioButtonId != -1 && (findViewById<View>(R.id.tvErrorMessage) as TextView).visibility == View.VISIBLE) {
                Toast.makeText(
                    this,
                    getString(R.string.new_purchase_text_select_another_scheme_type),
                    Toast.LENGTH_SHORT
                ).show()
            } else if ((findViewById<View>(R.id.amount) as TextInputEditText).getText()
                    .toString() == ""
            ) {
                Toast.makeText(this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT)
                    .show()
            } else {
                // A one-time purchase skips all date and mandate checks and goes straight to the
                // payment options sheet.
                if (mPurchaseType.equals("NRP", ignoreCase = true)) {
                    Utils.hideKeyBoardFromAnyWhere(this)
                    (findViewById<View>(R.id.rl_filters) as RelativeLayout).visibility =
                        View.VISIBLE
                    findViewById<View>(R.id.rl_filter).startAnimation(slideUpAnimation)
                } else {
                    try {
                        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                        var date: Date? = Date()
                        var date1: Date = Date()
                        var date2: Date
                        var diff: Long = 0
                        val dateAfter8DaysCalendar = Calendar.getInstance()
                        // Formatting to yyyy-MM-dd and parsing back drops the time of day. The
                        // 8-day limit is then compared at midnight, so only the calendar day
                        // counts.
                        dateAfter8DaysCalendar.add(Calendar.DATE, 8)
                        mDateAfter8days = sdf.format(dateAfter8DaysCalendar.getTime())
                        date = sdf.parse(mDateAfter8days)
                        // A null selected start date throws here. The catch below logs it instead
                        // of crashing, and no message is shown to the user.
                        val startDate = UtilityKotlin.covertDateString(mSeletedDate!!)
                        var endDate = ""
                        // The end date is converted only when the SIP is not set to run until
                        // cancelled and an end date was chosen. Otherwise it stays empty and is
                        // never parsed.
                        if (!(findViewById<View>(R.id.until_cancel) as CheckBox).isChecked && !TextUtils.isEmpty(
                                mSeletedEndDate
                            )
                        ) {
                            endDate = UtilityKotlin.covertDateString(mSeletedEndDate!!)
                        }
                        date1 = sdf.parse(startDate)
                        val date5 = sdf.parse(startDate)
                        if (!(findViewById<View>(R.id.until_cancel) as CheckBox).isChecked && mSeletedEndDate != "") {
                            date2 = sdf.parse(endDate)
                            diff = date2.getTime() - date5.time
                            // Integer division by the milliseconds in a day drops any partial day.
                            diff = diff / (1000 * 60 * 60 * 24)
                        }
                        // The start date must be on or after the day 8 days from today. A start
                        // date exactly 8 days ahead is accepted, because equal times fail the "<"
                        // test.
                        if (date1.getTime() < date!!.getTime()) {
                            Toast.makeText(
                                this,
                                getString(R.string.sip_date_will_be_8_days_ahead),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (!(findViewById<View>(R.id.until_cancel) as CheckBox).isChecked && diff < 363) {
                            // An SIP with an end date has to run for about a year.
                            Toast.makeText(
                                this,
                                getString(R.string.sip_end_date_will_be_1_year),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (mMandateAdapter!!.mHashSelection.containsValue(true)) {
                            val imm: InputMethodManager =
                                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                            // Hide the soft keyboard if it is showing.
                            if (imm.isAcceptingText) {
                                // A null current focus gives a null token here.
                                imm.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
                            }
                            val pay = (findViewById<View>(R.id.checkPayNow) as CheckBox)
                            // With pay-now checked, the user picks a payment method from the
                            // sheet. Otherwise the purchase is sent at once against the selected
                            // mandate.
                            if (pay.isChecked) {
                                (findViewById<View>(R.id.rl_filters) as RelativeLayout).visibility =
                                    View.VISIBLE
                                findViewById<View>(R.id.rl_filter).startAnimation(slideUpAnimation)
                            } else {
                                // This must be set before the call so the request is sent with
                                // mandate as the payment mode.
                                mPaymentMode = "Mandate"
                                callPurchaseNseApi()
                            }
                        } else {
                            Toast.makeText(
                                this,
                                getString(R.string.purchase_mandate_selection),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        // The exception is both printed and logged, and the user sees no message.
                        e.printStackTrace()
                        result = Log.e("ERROR SIP:", e.localizedMessage)
                    }
                }
            }
        } else {
            //Select Applicant
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT)
                .show()
        }
        return result
    }
}
