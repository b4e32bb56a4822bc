package lorvabex.common.onboarding.transaction

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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
import lorvabex.client.fragments.mandate.NseMandateFormActivity
import lorvabex.utils.edittext.MaskedEditText
import org.json.JSONObject

/**
 * Onboarding screen for placing an NSE purchase: the user picks a payment mode with checkboxes, a
 * payment option with radio buttons, and the Buy button acts only while mIsBuyButtonEnable is set.
 */
class OnBoardNewNseTransactionActivity : AppCompatActivity() {

    private var mBankList: ArrayList<JSONObject>? = null
    private var mBankAdapter: RecycleBankAdapter? = null
    private var mIsBuyButtonEnable = false
    /**
     * True only after the cheque date field holds exactly 10 characters that pass
     * validateDateFormat; any other edit that is not a deletion resets it to false.
     */
    private var mIsRightDateFormatForMask2 = false

    //Animation
    private var slideDownAnimation: Animation? = null

    //Payment
    private var mPaymentOption = ""
    /**
     * Empty when no payment-mode checkbox is selected; radioGroup1 reads it to decide which
     * payment option each radio button means.
     */
    private var mPaymentMode = ""
    /**
     * Set by radioGroup2 to "G", "DP" or "DR" before updateAmountAndFreq runs.
     */
    private var mSchemeType = ""

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back_transactions).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvPaymentMode).setOnClickListener {
            checkValidation()
        }
        findViewById<RadioGroup>(R.id.rg_choose_invest_opt).setOnCheckedChangeListener(onCheckedChangeListener)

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
        // The panel is only hidden in the animation's end listener, so closing does nothing
        // visible if slideDownAnimation is still null.
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation); }
        findViewById<TextView>(R.id.tvBuy).setOnClickListener {
            // Taps on Buy are ignored rather than disabled, so the view stays clickable while the
            // form is incomplete.
            if (mIsBuyButtonEnable) {
                callPurchaseNseApi()
            }
        }

        findViewById<TextView>(R.id.tvCreateMandate).setOnClickListener {
            val intent = Intent(this, NseMandateFormActivity::class.java)
            // The NSE profile is passed as a JSON string because intent extras cannot carry a
            // JSONObject directly.
            intent.putExtra("result", getMJSONObjectNseProfile().toString())
            intent.putExtra("fromNavigationPoint", "profile")
            startActivity(intent)
        }

        findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // The same radio button means different options per payment mode: "pay_now" for
                // netBanking, "pay_later" for RTGS. In any other mode mPaymentOption is left
                // unchanged.
                R.id.radio1 -> {
                    if (mPaymentMode.equals("netBanking", true)) {
                        mPaymentOption = "pay_now"
                        findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                    } else if (mPaymentMode.equals("RTGS", true)) {
                        mPaymentOption = "pay_later"
                        // RTGS pay-later needs no transfer date, so the date row is hidden;
                        // "already_paid" on radio2 shows it again.
                        findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
                    }
                    setButtonsToggle()
                }
                R.id.radio2 -> {
                    if (mPaymentMode.equals("netBanking", true)) {
                        mPaymentOption = "email"
                        findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                    } else if (mPaymentMode.equals("RTGS", true)) {
                        mPaymentOption = "already_paid"
                        findViewById<LinearLayout>(R.id.linerDate).visibility = View.VISIBLE
                    }
                    setButtonsToggle()
                }
                else -> {

                }
            }
        }

        findViewById<RadioGroup>(R.id.radioGroup2).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rGroup -> {
                    mSchemeType = "G"
                    updateAmountAndFreq()
                }
                R.id.rDaily -> {
                    mSchemeType = "DP"
                    updateAmountAndFreq()
                }
                R.id.rWeekly -> {
                    mSchemeType = "DR"
                    updateAmountAndFreq()
                }
                else -> {

                }
            }

        }

        findViewById<CheckBox>(R.id.until_cancel).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = View.VISIBLE
            }
        }

        // Both masked date watchers skip validation while text is being deleted, so backspacing
        // through the mask does not flag an error or steal focus on every keystroke.
        findViewById<MaskedEditText>(R.id.dateofBirth).addTextChangedListener(object : TextWatcher {
            var beforeTextChangedLength = 0

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                // Length is captured here so afterTextChanged can tell a deletion (length shrank)
                // from an insertion.
                beforeTextChangedLength = charSequence.length
            }

            override fun afterTextChanged(editable: Editable) {
                val length = editable.length
                if (beforeTextChangedLength > length) {
                    return;
                }
                val s = editable.toString()
                // A full date in the mask is 10 characters, e.g. "12/05/2020"; anything shorter is
                // treated as incomplete and marked with an error.
                if (s.length == 10) {
                    if (validateDateFormat(s)) {
                        setButtonsToggle()
                    } else {
                        // An empty error string still shows the error indicator without any
                        // message text.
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

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                beforeTextChangedLength = charSequence.length;

            }

            override fun afterTextChanged(editable: Editable) {
                val length = editable.length
                if (beforeTextChangedLength > length) {
                    return;
                }
                val s = editable.toString()
                if (s.length == 10) {
                    if (validateDateFormat(s)) {
                        // Recorded so setButtonsToggle can require a valid cheque date without
                        // re-parsing the field.
                        mIsRightDateFormatForMask2 = true
                        setButtonsToggle()
                    } else {
                        mIsRightDateFormatForMask2 = false
                        setButtonsToggle()
                        findViewById<MaskedEditText>(R.id.etChequeDate).error = ""
                        findViewById<MaskedEditText>(R.id.etChequeDate).requestFocus()
                    }
                } else {
                    mIsRightDateFormatForMask2 = false
                    findViewById<MaskedEditText>(R.id.etChequeDate).error = ""
                    findViewById<MaskedEditText>(R.id.etChequeDate).requestFocus()
                    setButtonsToggle()
                }

            }
        })
        // Registered here, so it has no effect if slideDownAnimation is assigned after
        // setListeners runs.
        slideDownAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
            }
        })
        // Any edit to the transfer or cheque number re-evaluates whether Buy is enabled.
        findViewById<EditText>(R.id.etTransferNo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                setButtonsToggle()
            }
        })
        findViewById<EditText>(R.id.etChequeNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                setButtonsToggle()
            }
        })
    }

    /**
     * Makes the four payment-mode checkboxes behave like a single choice: checking box 1 selects
     * netBanking and clears the others, and unchecking it clears every mode. Because it reads the
     * state after the click, a second tap deselects.
     */
    private fun onCheck1Click() {
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked) {
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            // Set again explicitly so that the highlight and the checkbox state cannot drift
            // apart.
            findViewById<CheckBox>(R.id.checkbox1).isChecked = true
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            mPaymentMode = "netBanking"
            //Update Views
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Now)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Send_Payment)
            // The previous payment option no longer matches the new radio labels, so the selection
            // is cleared and the user must choose again.
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()

            //Update Info
            if (mBankList!!.size > 0) {
                mBankAdapter!!.updateList(mBankList, mPaymentMode)
            }
            //Show Views
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        } else {
            // Clearing the mode makes later radioGroup1 changes leave mPaymentOption untouched.
            mPaymentMode = ""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        // Runs on both branches so that Buy is re-evaluated after every change of mode.
        setButtonsToggle()
    }
}
