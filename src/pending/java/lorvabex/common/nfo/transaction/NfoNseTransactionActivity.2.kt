package lorvabex.common.nfo.transaction

import android.text.Editable
import android.text.TextWatcher
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R
import lorvabex.client.adapter.RecycleBankAdapter
import lorvabex.utils.edittext.MaskedEditText
import org.json.JSONObject

/**
 * Payment and order screen. Each input change recalculates whether Buy is allowed through
 * setButtonsToggle().
 */
class NfoNseTransactionActivity : AppCompatActivity() {

    /**
     * Gates the Buy tap. The API is called only while this is true.
     */
    private var mIsBuyButtonEnable = false

    private var mBankAdapter: RecycleBankAdapter? = null
    private var mBankList: ArrayList<JSONObject>? = null
    /**
     * Holds whether the cheque date passed validateDateFormat(). It is set before
     * setButtonsToggle() runs, so the toggle sees the current value.
     */
    private var mIsRightDateFormatForMask2 = false

    private var slideDownAnimation: Animation? = null

    /**
     * Filled from the radioGroup1 selection. What it means depends on mPaymentMode.
     */
    private var mPaymentOption = ""
    private var mPaymentMode = ""
    private var mSchemeType = ""

    /**
     * slideDownAnimation must be assigned before this runs. Otherwise its end listener below is
     * never attached.
     */
    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back_transactions).setOnClickListener {
            onBackPressed()
        }

        findViewById<RadioGroup>(R.id.rg_choose_invest_opt).setOnCheckedChangeListener(
            onCheckedChangeListener
        )

        findViewById<CheckBox>(R.id.checkbox1).setOnClickListener {
            onCheck1Click()
        }

        findViewById<CheckBox>(R.id.checkbox2).setOnClickListener {
            onCheck2Click()
        }

        findViewById<CheckBox>(R.id.checkbox3).setOnClickListener {
            onCheck3Click()
        }

        findViewById<CheckBox>(R.id.checkbox4).setOnClickListener {
            onCheck4Click()
        }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // Only the filter container is animated here. The end listener hides rl_filters once
            // the slide finishes.
            findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
        }

        findViewById<TextView>(R.id.tvPaymentMode).setOnClickListener {
            checkValidation()
        }

        findViewById<TextView>(R.id.tvBuy).setOnClickListener {
            // Taps are ignored until the current inputs have enabled the button.
            if(mIsBuyButtonEnable){
                callPurchaseNseApi()
            }
        }

        // The same two radio buttons map to different options depending on the payment mode. For
        // netBanking they map to pay_now and email, and for RTGS to pay_later and already_paid. In
        // any other mode, mPaymentOption is left unchanged.
        findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.radio1 -> {
                        if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
                            mPaymentOption = "pay_now"
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = VISIBLE
                        } else if (mPaymentMode.equals("RTGS", ignoreCase = true)) {
                            // A pay_later RTGS payment has no transfer date yet, so the date row
                            // is hidden.
                            mPaymentOption = "pay_later"
                            findViewById<LinearLayout>(R.id.linerDate).visibility = GONE
                        }
                        setButtonsToggle()

                    }
                    R.id.radio2 -> {
                        if (mPaymentMode.equals("netBanking", ignoreCase = true)) {
                            mPaymentOption = "email"
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = VISIBLE
                        } else if (mPaymentMode.equals("RTGS", ignoreCase = true)) {
                            mPaymentOption = "already_paid"
                            // An RTGS payment marked already_paid needs its transfer details, so
                            // the date row is shown.
                            findViewById<LinearLayout>(R.id.linerDate).visibility = VISIBLE
                        }
                        setButtonsToggle()
                    }
                }
            }
        })

        // mSchemeType is reset on every change, and updateAmountAndFreq() then recomputes the
        // dependent fields.
        findViewById<RadioGroup>(R.id.radioGroup2).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio5 -> {
                    mSchemeType = "G"
                    updateAmountAndFreq()
                }
                R.id.radio6 -> {
                    mSchemeType = "DP"
                    updateAmountAndFreq()
                }
                R.id.radio7 -> {
                    mSchemeType = "DR"
                    updateAmountAndFreq()
                }
            }
        }

        // A SIP that runs until cancelled has no end date, so the end-date row is hidden while
        // this is checked.
        findViewById<CheckBox>(R.id.until_cancel).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = GONE
            else
                findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = VISIBLE
        }

        findViewById<MaskedEditText>(R.id.dateofBirth).addTextChangedListener(object : TextWatcher {
            // Records the length before each edit, so deletions can be told apart from insertions.
            var beforeTextChangedLength = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                beforeTextChangedLength = s.length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // When text shrinks, the user is deleting. Validation is skipped so the field does
                // not flag an error and grab focus on every backspace.
                if (beforeTextChangedLength > s.length) {
                    return
                }
                val dateofBirth = s.toString()
                // The date is validated only once the mask is full at 10 characters. Anything
                // shorter is marked as an error.
                if (dateofBirth.length == 10) {
                    if (validateDateFormat(dateofBirth)) {
                        setButtonsToggle()
                    } else {
                        findViewById<MaskedEditText>(R.id.dateofBirth).error = ""
                        findViewById<MaskedEditText>(R.id.dateofBirth).requestFocus()
                        setButtonsToggle()
                    }
                } else {
                    findViewById<MaskedEditText>(R.id.dateofBirth).error = ""
                    findViewById<MaskedEditText>(R.id.dateofBirth).requestFocus()
                    setButtonsToggle()
                }
            }
        })

        findViewById<MaskedEditText>(R.id.etChequeDate).addTextChangedListener(object : TextWatcher {
            var beforeTextChangedLength = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                beforeTextChangedLength = s.length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Same deletion rule as the date-of-birth field, so erasing the cheque date does
                // not trigger errors.
                if (beforeTextChangedLength > s.length) {
                    return
                }
                val date = s.toString()
                if (date.length == 10) {
                    if (validateDateFormat(date)) {
                        mIsRightDateFormatForMask2 = true
                        setButtonsToggle()
                    } else {
                        mIsRightDateFormatForMask2 = false
                        setButtonsToggle()
                        findViewById<MaskedEditText>(R.id.etChequeDate).error = ""
                        findViewById<MaskedEditText>(R.id.etChequeDate).requestFocus()
                    }
                } else {
                    // A partly typed cheque date counts as invalid, so Buy stays disabled until
                    // all 10 characters form a valid date.
                    mIsRightDateFormatForMask2 = false
                    findViewById<MaskedEditText>(R.id.etChequeDate).error = ""
                    findViewById<MaskedEditText>(R.id.etChequeDate).requestFocus()
                    setButtonsToggle()
                }
            }
        })

        slideDownAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<RelativeLayout>(R.id.rl_filters).visibility = GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        findViewById<EditText>(R.id.etTransferNo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Any change to the transfer number re-evaluates whether Buy can be enabled.
                setButtonsToggle()
            }
        })

        findViewById<EditText>(R.id.etChequeNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                setButtonsToggle()
            }
        })
    }

    /**
     * The four checkboxes act as a single-choice group. Checking one clears the other three and
     * their highlighted backgrounds. Unchecking it leaves no payment mode selected.
     */
    private fun onCheck1Click() {
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked) {
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = true
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            mPaymentMode = "netBanking"
            // The shared label and radio texts are relabelled for net banking, since the same
            // views serve every payment mode.
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Now)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Send_Payment)
            // Clearing the check drops any option chosen under the previous mode. The resulting
            // callback matches neither radio id, so mPaymentOption is left as it was.
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()
            // The adapter is refreshed only when banks exist, and it is passed the mode so its
            // rows match netBanking.
            if(mBankList!!.size > 0) {
                mBankAdapter!!.updateList(mBankList!!, mPaymentMode)
            }

            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.linerBankList).visibility = VISIBLE
            // Net banking uses the bank list only. The RTGS date row and the cheque rows are
            // hidden.
            findViewById<LinearLayout>(R.id.linerDate).visibility = GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = GONE
        } else {
            // With no mode selected, every mode-specific section is hidden.
            mPaymentMode = ""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked =  false
            findViewById<CheckBox>(R.id.checkbox2).isChecked =  false
            findViewById<CheckBox>(R.id.checkbox3).isChecked =  false
            findViewById<CheckBox>(R.id.checkbox4).isChecked =  false

            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = GONE
            findViewById<LinearLayout>(R.id.linerBankList).visibility = GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility = GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = GONE
        }
        // Runs in both branches, so Buy reflects the new mode or the lack of one.
        setButtonsToggle()
    }
}
