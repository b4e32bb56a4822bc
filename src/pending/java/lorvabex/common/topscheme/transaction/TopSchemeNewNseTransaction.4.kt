package lorvabex.common.topscheme.transaction

import android.content.Context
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
import android.widget.ScrollView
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

class TopSchemeNewNseTransaction : AppCompatActivity() {

    private var slideUpAnimation: Animation? = null
    private var mPurchaseType: String = "NRP"
    private var mSchemeType: String = ""

    private var mSeletedDate: String? = ""
    private var mDateAfter8days: String = ""
    private var mSeletedEndDate: String? = ""
    private var mPaymentMode: String = ""

    private var mMandateAdapter: RecycleMandateAdapter? = null
    private var isProfileSelected = false

    // Keeps each field's key listener in its tag and removes it, so the fields act as drop-downs only.
    private fun makeDropDownOnlyView() {
        // Each field's listener is kept in its tag so typing can be restored later; with it
        // removed, the field only opens its drop-down.
        this.findViewById<AutoCompleteTextView>(R.id.spFolio).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<TextInputEditText>(R.id.spScheme).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spFrequency).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spDate).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spMonth).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spYear).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spDate2).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spMonth2).also {
            it.tag = it.keyListener
            it.keyListener = null
        }
        this.findViewById<AutoCompleteTextView>(R.id.spYear2).also {
            it.tag = it.keyListener
            it.keyListener = null
        }

    }

    override fun onResume() {
        super.onResume()
        // Clears any date-of-birth error left from before the screen was paused.
        this.findViewById<MaskedEditText>(R.id.dateofBirth).error = null
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this@TopSchemeNewNseTransaction)
        mFirebaseAnalytics.setCurrentScreen(this, TopSchemeNewNseTransaction::class.java.simpleName, null)


    }

    private fun updateAmountAndFreq() {
        // The frequency row is hidden only for scheme type "G" with a non-SIP purchase; every
        // other scheme type always shows it.
        if (mSchemeType.equals("G", true)) {
            if (mPurchaseType.equals("SIP", true)) {
                findViewById<LinearLayout>(R.id.llFreq).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llFreq).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.llFreq).visibility = View.VISIBLE
        }
        getSchemeDetails()
    }

    private fun checkValidation(): Any? {
        if (isProfileSelected) {
            if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {
                Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.new_purchase_text_select_scheme), Toast.LENGTH_SHORT).show()
                return Unit
            }
            if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {

                Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show()
                return Unit
            }
            if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId != -1) {
                if (findViewById<TextView>(R.id.tvErrorMessage).visibility == View.VISIBLE) {
                    Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show()
                    return Unit
                }
            }
            if (findViewById<TextInputEditText>(R.id.amount).text.toString() == "") {
                Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show()
                return Unit
            }
            // The default "NRP" purchase ends here by opening the payment sheet, so the SIP date
            // and mandate checks below only run for other purchase types.
            if (mPurchaseType.equals("NRP", true)) {
                Utils.hideKeyBoardFromAnyWhere(this@TopSchemeNewNseTransaction)
                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
                return Unit
            }
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                var cur_Date: Date = Date()
                var mSeletedDateAfter8 = Date()


                val c: Calendar = Calendar.getInstance()
                // Today plus 8 days is formatted and parsed back to drop the time of day. If today
                // is the 10th, this gives midnight on the 18th, so a start date on the 18th
                // passes.
                c.add(Calendar.DAY_OF_MONTH, 8)

                mDateAfter8days = sdf.format(c.time)
                mSeletedDateAfter8 = sdf.parse(mDateAfter8days)

                var mSeletedEndDate = mSeletedEndDate
                var mSeletedDate = mSeletedDate

                // Throws if mSeletedDate is null; the catch below logs it and the method returns
                // without any toast.
                val start = UtilityKotlin.covertDateString(mSeletedDate!!)
                // Until-cancel or a blank end date leaves the end date empty, so no end date is
                // parsed.
                mSeletedEndDate = if (findViewById<CheckBox>(R.id.until_cancel).isChecked || TextUtils.isEmpty(mSeletedEndDate)) {
                    ""
                } else UtilityKotlin.covertDateString(mSeletedEndDate!!)

                mSeletedDate = start
                val seletedDate = sdf.parse(mSeletedDate)
                val parse2 = sdf.parse(mSeletedDate)
                var diff = 0L
                // This check reads the field, while the parse below uses the converted local
                // value.
                if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && this.mSeletedEndDate != "") {
                    val seleteddEndDate = sdf.parse(mSeletedEndDate)
                    val difference: Long = seleteddEndDate.getTime() - parse2.getTime()
                    // Whole days, truncated: 86,400,000 ms per day, so a span of 363.9 days counts
                    // as 363.
                    val days = difference / (1000 * 60 * 60 * 24)


                    diff = days

                }

                // The SIP start must fall at least 8 days ahead; the 18th passes when today is the
                // 10th, and the 17th is rejected.
                if (seletedDate.getTime() < mSeletedDateAfter8.getTime()) {

                    Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show()
                    return Unit
                } else if ((!findViewById<CheckBox>(R.id.until_cancel).isChecked && (diff < 363))) {
                    Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show()
                } else {

                    // Throws if the adapter or its selection map is null, which the catch below
                    // handles. A mandate must be ticked before either payment path continues.
                    if (mMandateAdapter?.mHashSelection?.containsValue(true)!!) {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getCurrentFocus()?.getWindowToken(), 0)
                        }

                        // Pay-now opens the payment sheet; otherwise the purchase goes straight
                        // through with the mandate as the payment mode.
                        if (findViewById<CheckBox>(R.id.checkPayNow).isChecked) {
                            findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
                            findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
                        } else {
                            mPaymentMode = "Mandate"
                            callPurchaseNseApi()
                        }
                    } else {
                        Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show()
                    }
                }


            } catch (e: Exception) {
                e.printStackTrace()
                return Log.e("ERROR SIP:", e.getLocalizedMessage())
            }
        } else {
            Toast.makeText(this@TopSchemeNewNseTransaction, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show()
        }
        return Unit
    }

}
