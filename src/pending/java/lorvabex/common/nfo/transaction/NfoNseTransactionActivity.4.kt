package lorvabex.common.nfo.transaction

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.iw.manishaggarwal.R
import lorvabex.client.adapter.RecycleBankAdapter
import lorvabex.client.adapter.RecycleMandateAdapter
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import lorvabex.utils.edittext.MaskedEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class NfoNseTransactionActivity : AppCompatActivity() {

    private var mIsBuyButtonEnable = false
    private var mPaymentMode = ""
    private var mPaymentOption = ""
    private var mSeletedDate: String? = ""
    private var mSeletedEndDate: String? = ""
    private var mDateAfter8days = ""
    private var mPurchaseType = "NRP"
    private var mSchemeType = ""

    private var isProfileSelected = false
    private var mIsRightDateFormatForMask2: Boolean = false

    private var slideUpAnimation: Animation? = null
    private var mBankAdapter: RecycleBankAdapter? = null
    private var mMandateAdapter: RecycleMandateAdapter? = null


    override fun onResume() {
        super.onResume()
        val mPanMask = findViewById<MaskedEditText>(R.id.dateofBirth)
        // Any error left on the date field is cleared when the screen comes back into view.
        mPanMask.error = null
        // The screen is reported to Firebase Analytics under the activity's simple class name on
        // each resume.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this@NfoNseTransactionActivity.javaClass.simpleName, null)
    }

    private fun updateAmountAndFreq() {

        // Only a "G" scheme hides the frequency row, and only when the purchase is not SIP. Every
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
        // Scheme details are reloaded after each visibility change, so they match the current
        // purchase and scheme type.
        getSchemeDetails()
    }

    private fun checkValidation() {

        // The checks run in order and stop at the first failure, so only one toast is shown per
        // tap. The applicant must be chosen before anything else.
        if (isProfileSelected) {
            if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_scheme), Toast.LENGTH_SHORT).show()
            } else if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show()
            } else if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId != -1 &&
                    findViewById<TextView>(R.id.tvErrorMessage).visibility == View.VISIBLE) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show()
            } else if (findViewById<TextInputEditText>(R.id.amount).text.toString() == "") {
                Toast.makeText(this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show()
            } else if (mPurchaseType.equals("NRP", true)) {
                Utils.hideKeyBoardFromAnyWhere(this)

                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
            } else {
                try {
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    val date1: Date
                    val date2: Date
                    val diff: Long
                    val diffDays: Long
                    val calendar = Calendar.getInstance()
                    // The start-date floor is today plus 8 days. It is formatted to "yyyy-MM-dd"
                    // and parsed back so the time of day is dropped and the comparison at 123
                    // works on whole dates. For example, if today is the 1st, any start before the
                    // 9th is rejected.
                    calendar.add(Calendar.DATE, 8)
                    mDateAfter8days = sdf.format(calendar.time)
                    date1 = sdf.parse(mDateAfter8days)
                    // If mSeletedDate is null, the !! throws. So does a date the parser rejects.
                    // Either way the catch block below only logs it, so no toast appears and
                    // nothing else happens.
                    val selectedDate = UtilityKotlin.covertDateString(mSeletedDate!!)
                    val endDate =
                            if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && !TextUtils.isEmpty(mSeletedEndDate)) {
                                UtilityKotlin.covertDateString(mSeletedEndDate!!)
                            } else {
                                ""
                            }
                    date2 = sdf.parse(selectedDate)
                    val lastDate = sdf.parse(selectedDate)
                    diffDays = if (findViewById<CheckBox>(R.id.until_cancel).isChecked) {
                        (0L)
                    } else {
                        // An empty end date counts as 0 days. With "until cancel" unchecked, that
                        // fails the 363-day rule at 125, so an end date is required unless the SIP
                        // runs until cancelled.
                        if (mSeletedEndDate == "") {
                            (0L)
                        } else {
                            val endingDate = sdf.parse(endDate)
                            diff = endingDate.time - lastDate.time
                            // The difference in milliseconds is divided by one day and truncated
                            // to whole days. An end date 365 days after the start gives 365 and
                            // passes the 363 check; 362 days and 23 hours gives 362 and fails.
                            diff / (24 * 60 * 60 * 1000)

                        }
                    }

                    // the SIP start date must be at least 8 days ahead
                    if (date2.time < date1.time) {
                        Toast.makeText(this, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show()
                    } else if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && diffDays < 363) {
                        Toast.makeText(this, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show()
                    } else {
                        // The mandate adapter must be set. A null adapter or selection map throws
                        // inside the try and is only logged. Without a selected mandate, a SIP
                        // cannot go further.
                        if (mMandateAdapter?.mHashSelection!!.containsValue(true)) {
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            if (imm.isAcceptingText) {
                                imm.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
                            }
                            // "Pay now" opens the payment sheet so a mode can be picked. Otherwise
                            // the mode is fixed to "Mandate" before the API call, because
                            // callPurchaseNseApi reads mPaymentMode.
                            if (findViewById<CheckBox>(R.id.checkPayNow).isChecked) {
                                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
                                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
                            } else {
                                mPaymentMode = "Mandate"
                                callPurchaseNseApi()
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show()
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("ERROR SIP:", e.localizedMessage)
                }

            }
        } else {
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * This keeps mIsBuyButtonEnable and the tvBuy background in step. Each branch that enables the
     * flag also sets the blue background, and each one that disables it sets light gray. If
     * mPaymentMode matches none of the four modes, both are left as they were.
     */
    private fun setButtonsToggle() {

        val isNetbankingCheckboxEnable: Boolean = findViewById<RadioButton>(R.id.radio1).isChecked
        val isChequeCheckboxEnable: Boolean = findViewById<RadioButton>(R.id.radio2).isChecked

        if (mPaymentMode.equals("netBanking", true)) {
            if (findViewById<CheckBox>(R.id.checkbox1).isChecked) {
                if (isNetbankingCheckboxEnable || isChequeCheckboxEnable) {
                    // The bank adapter must be set before this runs. The call is outside any try,
                    // so a null adapter or selection map throws here.
                    if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                        mIsBuyButtonEnable = true
                    } else {
                        mIsBuyButtonEnable = false
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    }
                } else {
                    mIsBuyButtonEnable = false
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                }
            } else {
                mIsBuyButtonEnable = false
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
            }
        } else if (mPaymentMode.equals("Mandate", true)) {

            if (findViewById<CheckBox>(R.id.checkbox2).isChecked) {
                if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                    mIsBuyButtonEnable = true
                } else {
                    mIsBuyButtonEnable = false
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                }
            } else {
                mIsBuyButtonEnable = false
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
            }
        } else if (mPaymentMode.equals("RTGS", true)) {

            if (findViewById<CheckBox>(R.id.checkbox3).isChecked) {
                if (isNetbankingCheckboxEnable || isChequeCheckboxEnable) {
                    // For "already_paid", the transfer number and date are needed instead of a
                    // bank selection. For other options, a selected bank is enough.
                    if (mPaymentOption.equals("already_paid", true)) {
                        if (findViewById<EditText>(R.id.etTransferNo).text.toString().isNotEmpty() && findViewById<MaskedEditText>(R.id.dateofBirth).text.toString().isNotEmpty()) {
                            // The flag must be false here to enable the button.
                            if (!mIsRightDateFormatForMask2) {
                                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                                mIsBuyButtonEnable = true
                            } else {
                                mIsBuyButtonEnable = false
                                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                            }
                        } else {
                            mIsBuyButtonEnable = false
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                        }
                    } else if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                        mIsBuyButtonEnable = true
                    } else {
                        mIsBuyButtonEnable = false
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    }
                } else {
                    mIsBuyButtonEnable = false
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                }
            } else {
                mIsBuyButtonEnable = false
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
            }
        } else if (mPaymentMode.equals("cheque", true)) {

            if (findViewById<CheckBox>(R.id.checkbox4).isChecked) {
                if (findViewById<EditText>(R.id.etChequeNumber).text.toString().isNotEmpty() && findViewById<MaskedEditText>(R.id.etChequeDate).text.toString().isNotEmpty()) {
                    // In the cheque branch, the same flag must be true to enable the button, so it
                    // is read the other way from the RTGS branch.
                    if (!mIsRightDateFormatForMask2) {
                        mIsBuyButtonEnable = false
                        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                    } else {
                        if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                            mIsBuyButtonEnable = true
                        } else {
                            mIsBuyButtonEnable = false
                            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                        }
                    }
                } else {
                    mIsBuyButtonEnable = false
                    findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                }
            } else {
                mIsBuyButtonEnable = false
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
            }
        }
    }

}
