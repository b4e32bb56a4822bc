package lorvabex.common.onboarding.transaction

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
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
import com.iw.manishaggarwal.R
import lorvabex.client.adapter.RecycleBankAdapter
import lorvabex.client.adapter.RecycleMandateAdapter
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import lorvabex.utils.edittext.MaskedEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

/**
 * Activity that runs the new NSE purchase flow.
 */
 class OnBoardNewNseTransactionActivity :
  AppCompatActivity() {
  private var mBankAdapter: RecycleBankAdapter? = null
  private var mMandateAdapter: RecycleMandateAdapter? = null
  private var mIsBuyButtonEnable = false
  private var mIsRightDateFormatForMask2 = false
  private var slideUpAnimation: Animation? = null

  private var mJsonTopSchemeList: List<JSONObject>? = null

  private var isProfileSelected = false
  private var mPaymentOption = ""
  /*Payment mode: Mandate/netBanking/cheque/RTGS*/
  private var mPaymentMode = ""

  private var mDateAfter8days = ""
  private var mPurchaseType = "NRP"
  private var mSchemeType = ""
  private var posFund = -1
  private var mPosScheme = -1

  private var mSeletedDate: String? = ""
  private var mSeletedEndDate: String? = ""

  private fun updateAmountAndFreq() {
    // The frequency row is always shown for scheme types other than "G". For "G" it is shown only
    // for SIP.
    if (mSchemeType.equals("G", ignoreCase = true)) {
      if (mPurchaseType.equals("SIP", ignoreCase = true)) {
        findViewById<LinearLayout>(R.id.llFreq).visibility = View.VISIBLE
      } else {
        findViewById<LinearLayout>(R.id.llFreq).visibility = View.GONE
      }
    } else {
      findViewById<LinearLayout>(R.id.llFreq).visibility = View.VISIBLE
    }
    // Scheme details are fetched only when the list is non-null and holds at least one entry.
    if (mJsonTopSchemeList != null) {
      if (!mJsonTopSchemeList!!.isEmpty()) {
        getSchemeDetails()
      }
    }

  }

  /**
   * Runs the checks in order and stops at the first one that fails, showing only that toast.
   * Nothing else happens until the applicant is selected.
   */
  private fun checkValidation() {
    if (isProfileSelected) {
      if (posFund == -1) {
        Toast.makeText(
            this,
            getString(R.string.new_purchase_text_select_fund),
            Toast.LENGTH_SHORT
        )
            .show()
      } else if (mPosScheme == -1) {
        Toast.makeText(
            this,
            getString(R.string.new_purchase_text_select_scheme),
            Toast.LENGTH_SHORT
        )
            .show()
      } else if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {
        Toast.makeText(
            this,
            getString(R.string.new_purchase_text_select_scheme),
            Toast.LENGTH_SHORT
        )
            .show()
      } else if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId == -1) {
        Toast.makeText(
            this,
            getString(R.string.new_purchase_text_select_scheme_type),
            Toast.LENGTH_SHORT
        )
            .show()
      } else if (findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId != -1
          && findViewById<TextView>(R.id.tvErrorMessage).visibility == View.VISIBLE) {
        Toast.makeText(
            this,
            getString(R.string.new_purchase_text_select_another_scheme_type),
            Toast.LENGTH_SHORT
        )
            .show()
      } else if (findViewById<TextInputEditText>(R.id.amount).text.toString() == "") {
        Toast.makeText(
            this,
            getString(R.string.error_empty_amount),
            Toast.LENGTH_SHORT
        )
            .show()
      } else {
        // An NRP purchase skips every date and mandate check and goes straight to the
        // payment-method sheet.
        if (mPurchaseType.equals("NRP", ignoreCase = true)) {
          Utils.hideKeyBoardFromAnyWhere(this)
          findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
          findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
        } else {
          try {
            val sdf =
              SimpleDateFormat("yyyy-MM-dd")
            var sipStartDate: Date? = Date()
            var sipEndDate: Date? = Date()
            var timeGap = 0L
            val calendar = Calendar.getInstance()
            // Formatting and then re-parsing drops the time of day, so c8 is midnight eight days
            // from now. This matches the midnight Date that parsing gives for the SIP start, so
            // the comparison is by whole days only.
            calendar.add(Calendar.DATE, 8)
            mDateAfter8days = sdf.format(calendar.time)
            val c8: Date = sdf.parse(mDateAfter8days)
            // If mSeletedDate is null, or the converted text fails to parse, the exception goes to
            // the catch below. It is only logged, and the user sees no toast.
            val sipDueDate: String = UtilityKotlin.covertDateString(mSeletedDate!!)
              // The end date is used only when "until cancel" is unchecked and an end date was
              // picked. Otherwise it stays empty and is never parsed.
              val endDate: String = if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && !TextUtils.isEmpty(mSeletedEndDate))
                  UtilityKotlin.covertDateString(mSeletedEndDate!!)
              else
                  ""

            sipStartDate = sdf.parse(sipDueDate)
            sipEndDate = sdf.parse(sipDueDate)
                if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && mSeletedEndDate != "") {
                  val endDatef = sdf.parse(endDate)
                  // Gap between SIP start and end date in days
                  timeGap = ((endDatef!!.time - sipEndDate!!.time) / (1000 * 60 * 60 * 24))
                }

                // The SIP start has to fall on or after the day eight days from now. An earlier
                // date shows the toast and stops here.
                if (sipStartDate!!.time < c8.time) {
                  Toast.makeText(
                      this,
                      getString(R.string.sip_date_will_be_8_days_ahead),
                      Toast.LENGTH_SHORT
                  )
                      .show()
                } else {
                  // When "until cancel" is unchecked but no end date was picked, timeGap stays 0.
                  // That fails this check, so an open-ended SIP needs the checkbox. A gap of 363
                  // days or more passes.
                  if (!findViewById<CheckBox>(R.id.until_cancel).isChecked && timeGap < 363) {
                    Toast.makeText(
                        this,
                        getString(R.string.sip_end_date_will_be_1_year),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                  } else {

                  // A null mandate adapter or selection map throws here. The catch below takes it,
                  // so the flow ends with only a log line.
                  if (mMandateAdapter?.mHashSelection!!.containsValue(true)) {
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isAcceptingText) imm.hideSoftInputFromWindow(
                        this.currentFocus
                            ?.windowToken, 0
                    )
                    // Pay-now opens the payment-method sheet. Otherwise the mode is fixed to
                    // "Mandate" and the purchase is called directly, without the sheet.
                    if (findViewById<CheckBox>(R.id.checkPayNow).isChecked) {
                      findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.VISIBLE
                      findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideUpAnimation)
                    } else {
                      mPaymentMode = "Mandate"
                      callPurchaseNseApi()
                    }

                  } else {
                    Toast.makeText(
                        this,
                        getString(R.string.purchase_mandate_selection),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                  }
                }
              }

          } catch (e: Exception) {
            e.printStackTrace()
            Log.e("ERROR SIP:", e.localizedMessage)
          }
        }
      }
    } else {
      Toast.makeText(
          this,
          getString(R.string.new_purchase_select_applicant),
          Toast.LENGTH_SHORT
      )
          .show()
    }
  }

  /**
   * Recomputes the Buy button colour and mIsBuyButtonEnable from the current payment mode. Blue
   * always goes with true and light gray with false. If mPaymentMode matches none of the four
   * modes, both are left as they were.
   */
  private fun setButtonsToggle() {
    val isFirstSelected = findViewById<RadioButton>(R.id.radio1).isChecked
    val isSecondSelected = findViewById<RadioButton>(R.id.radio2).isChecked
    // netBanking needs checkbox1, one of radio1 or radio2, and at least one selected bank.
    if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
      if (findViewById<CheckBox>(R.id.checkbox1).isChecked) {
        if (isFirstSelected || isSecondSelected) {
          // A null bank adapter or selection map throws here. Nothing in this method catches it.
          if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
            mIsBuyButtonEnable = true
          } else {
            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
            mIsBuyButtonEnable = false
          }
        } else {
          findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
          mIsBuyButtonEnable = false
        }
      } else {
        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
        mIsBuyButtonEnable = false
      }
    } else if (mPaymentMode.equals("Mandate", ignoreCase = true)) {
      // Mandate needs checkbox2 and a selection in the bank adapter's map. It does not look at the
      // mandate adapter.
      if (findViewById<CheckBox>(R.id.checkbox2).isChecked) {
        if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
          findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
          mIsBuyButtonEnable = true
        } else {
          findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
          mIsBuyButtonEnable = false
        }
      } else {
        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
        mIsBuyButtonEnable = false
      }
    } else if (mPaymentMode.equals("RTGS", ignoreCase = true)) {
      if (findViewById<CheckBox>(R.id.checkbox3).isChecked) {
        if (isFirstSelected || isSecondSelected) {
          // In RTGS, any option other than "already_paid" needs only a selected bank.
          // "already_paid" instead needs the transfer number and date fields.
          if (!mPaymentOption.equals("already_paid", ignoreCase = true)) {
            if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
              findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
              mIsBuyButtonEnable = true
            } else {
              findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
              mIsBuyButtonEnable = false
            }
          } else {
            if (findViewById<EditText>(R.id.etTransferNo).text.toString().isNotEmpty() && findViewById<MaskedEditText>(R.id.dateofBirth).text.toString()
                    .isNotEmpty()
            ) {
              // With both fields filled, the button turns blue only while
              // mIsRightDateFormatForMask2 is false.
              if (mIsRightDateFormatForMask2) {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
                mIsBuyButtonEnable = false
              } else {
                findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
                mIsBuyButtonEnable = true
              }
            } else {
              findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
              mIsBuyButtonEnable = false
            }
          }
        } else {
          findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
          mIsBuyButtonEnable = false
        }
      } else {
        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
        mIsBuyButtonEnable = false
      }
    } else if (mPaymentMode.equals("cheque", ignoreCase = true)) {
      // Cheque needs checkbox4, a non-empty number and date, mIsRightDateFormatForMask2 true, and
      // a selected bank, all of them.
      if (findViewById<CheckBox>(R.id.checkbox4).isChecked) {
        if (findViewById<EditText>(R.id.etChequeNumber).text.toString().isNotEmpty() && findViewById<MaskedEditText>(R.id.etChequeDate).text.toString()
                .isNotEmpty()
        ) {
          // This flag is the same one read by the RTGS branch above, but here the check has the
          // opposite sense.
          if (mIsRightDateFormatForMask2) {
            if (mBankAdapter?.mHashSelection!!.containsValue(true)) {
              findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_blue)
              mIsBuyButtonEnable = true
            } else {
              findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
              mIsBuyButtonEnable = false
            }
          } else {
            findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
            mIsBuyButtonEnable = false
          }
        } else {
          findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
          mIsBuyButtonEnable = false
        }
      } else {
        findViewById<TextView>(R.id.tvBuy).setBackgroundResource(R.drawable.background_light_gray)
        mIsBuyButtonEnable = false
      }
    }

  }

}
