package lorvabex.common.topscheme.transaction

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.CompoundButton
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

class TopSchemeNewNseTransaction : AppCompatActivity() {

    private var mPaymentMode: String = ""
    private var mPaymentOption: String = ""
    private var mSchemeType: String = ""
    private var mIsBuyButtonEnable: Boolean = false
    private var mIsRightDateFormatForMask2: Boolean = false
    private var mBankList: ArrayList<JSONObject>? = null
    private var mBankAdapter: RecycleBankAdapter? = null
    private var slideDownAnimation: Animation? = null


    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back_transactions).setOnClickListener { onBackPressed() }
        findViewById<RadioGroup>(R.id.rg_choose_invest_opt).setOnCheckedChangeListener(onCheckedChangeListener)
        findViewById<CheckBox>(R.id.checkbox1).setOnClickListener {onCheck1Click()  }
        findViewById<CheckBox>(R.id.checkbox2).setOnClickListener { onCheck2Click() }
        findViewById<CheckBox>(R.id.checkbox3).setOnClickListener { onCheck3Click() }
        findViewById<CheckBox>(R.id.checkbox4).setOnClickListener { onCheck4Click() }
        // Closing only starts the slide-down; the listener added below hides rl_filters once the
        // animation ends.
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation) }
        findViewById<TextView>(R.id.tvPaymentMode).setOnClickListener { checkValidation() }

        // Taps are ignored until setButtonsToggle has enabled mIsBuyButtonEnable.
        findViewById<TextView>(R.id.tvBuy).setOnClickListener {
            if(mIsBuyButtonEnable)callPurchaseNseApi()
        }

        findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                when (p1) {
                    R.id.radio1 -> {

                        // The meaning of radio1 depends on mPaymentMode: "pay_now" for net banking
                        // and "pay_later" for RTGS. Under any other mode, mPaymentOption stays as
                        // it was and only the button state is refreshed.
                        if(mPaymentMode.equals("netBanking", true)){
                        mPaymentOption = "pay_now"
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                        }else if(mPaymentMode.equals("RTGS", true)){
                            mPaymentOption = "pay_later"
                            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
                        }
                        setButtonsToggle()
                    }
                    // Under net banking, radio2 means "email" (send payment); under RTGS it means
                    // "already_paid", which shows the date row.
                    R.id.radio2 -> {
                        if(mPaymentMode.equals("netBanking", true)){
                            mPaymentOption = "email"
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                        }else if(mPaymentMode.equals("RTGS", true)){
                        mPaymentOption = "already_paid"
                            findViewById<LinearLayout>(R.id.linerDate).visibility = View.VISIBLE
                        }
                        setButtonsToggle()
                    }
                }
            }
        })


        // Stores the chosen plan as "G", "DP" or "DR" before updateAmountAndFreq runs, so the
        // refresh reads the new type.
        findViewById<RadioGroup>(R.id.radioGroup2).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                when (p1) {
                    R.id.schem_growth -> {
                        mSchemeType = "G"
                        updateAmountAndFreq()
                    }
                    R.id.schem_dividend_payout -> {
                        mSchemeType = "DP"
                        updateAmountAndFreq()

                    }
                    R.id.schem_dividend_reinvest -> {
                        mSchemeType = "DR"
                        updateAmountAndFreq()
                    }
                }
            }
        })

        findViewById<CheckBox>(R.id.until_cancel).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
               // Checking "until cancel" hides the SIP end date row; unchecking shows it again.
               if(p1) findViewById<LinearLayout>(R.id.linerSipEndDate).visibility  = View.GONE
               else findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = View.VISIBLE
            }
        })

        findViewById<MaskedEditText>(R.id.dateofBirth).addTextChangedListener(object : TextWatcher{

            var beforeTextChangedLength:Int = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                beforeTextChangedLength = s.length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit; a length drop since beforeTextChanged means a deletion, so it
            // returns early and leaves the error state and the buy button as they were until the
            // next insertion.
            override fun afterTextChanged(s: Editable) {
                val afterTextChangedLength = s.length
                // Skip validation while characters are being deleted
                if(beforeTextChangedLength > afterTextChangedLength){
                    return
                }

                val currentString = s.toString()

                // A full date is exactly 10 characters; anything shorter is flagged with an error
                // and focus even while the user is still typing.
                if (currentString.length == 10) {

                    if (validateDateFormat(currentString)) {
                        setButtonsToggle()
                    }else {
                        // setError with an empty string marks the field without showing message
                        // text.
                        findViewById<MaskedEditText>(R.id.dateofBirth).setError("")
                        findViewById<MaskedEditText>(R.id.dateofBirth).requestFocus()
                        setButtonsToggle()
                    }
                }else {
                    findViewById<MaskedEditText>(R.id.dateofBirth).setError("")
                    findViewById<MaskedEditText>(R.id.dateofBirth).requestFocus()
                    setButtonsToggle()
                }

            }
        })

        findViewById<MaskedEditText>(R.id.etChequeDate).addTextChangedListener(object : TextWatcher{

            var beforeTextChangedLength:Int = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
               beforeTextChangedLength = s.length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Unlike the date-of-birth watcher, this one records the result in
            // mIsRightDateFormatForMask2, so setButtonsToggle can read whether the cheque date is
            // valid without parsing the text again.
            override fun afterTextChanged(s: Editable) {
               val afterTextChangedLength = s.length
               // Skip validation while characters are being deleted
               if(beforeTextChangedLength > afterTextChangedLength){
                   return
               }

                val currentString = s.toString()

                if (currentString.length == 10) {
                    if (validateDateFormat(currentString)) {
                        // The flag must be set before setButtonsToggle runs, so the button state
                        // is computed from the current validity.
                        mIsRightDateFormatForMask2 = true
                        setButtonsToggle()
                    }else {
                        mIsRightDateFormatForMask2 = false
                        setButtonsToggle()
                        findViewById<MaskedEditText>(R.id.etChequeDate).setError("")
                        findViewById<MaskedEditText>(R.id.etChequeDate).requestFocus()
                    }
                }else {
                    mIsRightDateFormatForMask2 = false
                    findViewById<MaskedEditText>(R.id.etChequeDate).setError("")
                    findViewById<MaskedEditText>(R.id.etChequeDate).requestFocus()
                    setButtonsToggle()
                }
            }
        })

        // Does nothing if slideDownAnimation is still null when setListeners runs, so it must be
        // created before this call.
        slideDownAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        // Every edit to the transfer or cheque number re-evaluates whether the buy button may be
        // enabled.
        findViewById<EditText>(R.id.etTransferNo).addTextChangedListener(object : TextWatcher{

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                setButtonsToggle()
            }
        })

        findViewById<EditText>(R.id.etChequeNumber).addTextChangedListener(object : TextWatcher{

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                setButtonsToggle()
            }
        })

    }

    /**
     * Makes the four payment checkboxes behave as one exclusive choice. Checking box 1 selects net
     * banking and unchecks the rest; unchecking it clears mPaymentMode and hides all payment
     * sections.
     */
    private fun onCheck1Click() {
        val isCheck = findViewById<CheckBox>(R.id.checkbox1).isChecked

        if (isCheck) {
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = true
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            mPaymentMode = "netBanking"
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Now)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Send_Payment)
            // Clears the pay-now/send-payment choice so that a previous option is not carried into
            // the new mode. The radioGroup1 listener still receives the change.
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()

            // mBankList and mBankAdapter must already be set, or this throws; an empty list leaves
            // the adapter unchanged.
            if (mBankList!!.size > 0) {
                mBankAdapter!!.updateList(mBankList, mPaymentMode)
            }

            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE

        } else {
            // An empty mode means none of the mode-specific branches in the radioGroup1 listener
            // apply until another box is checked.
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
        // Runs on both paths so the buy button always reflects the new mode.
        setButtonsToggle()
    }
}
