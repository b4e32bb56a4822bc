package lorvabex.common.factsheet.transaction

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

/**
 * Purchase screen: payment mode comes from four mutually exclusive checkboxes, payment option from
 * radioGroup1, scheme type from radioGroup2; setButtonsToggle is re-run after every change that
 * can affect whether buy is allowed.
 */
class FactNewNseTransactionActivity: AppCompatActivity() {

    /**
     * Set only by radioGroup1 and depends on mPaymentMode at that moment: "pay_now" or "email" for
     * netBanking, "pay_later" or "already_paid" for RTGS; stays unchanged for any other mode.
     */
    private var mPaymentOption: String = ""
    /**
     * Empty string means no payment mode is chosen; compared case-insensitively against
     * "netBanking" and "RTGS".
     */
    private var mPaymentMode: String = ""
    /**
     * One of "G", "DP" or "DR" once a radio in radioGroup2 is picked, empty before that.
     */
    private var mSchemeType: String = ""
    private var mBankAdapter: RecycleBankAdapter? = null
    /**
     * True only while etChequeDate holds a full 10-character text that passes validateDateFormat;
     * any shorter text or failed check resets it to false.
     */
    private var mIsRightDateFormatForMask2: Boolean = false
    private var mBankList: ArrayList<JSONObject>? = null
    /**
     * Gates the buy tap, so callPurchaseNseApi is never reached while this is false.
     */
    private var mIsBuyButtonEnable: Boolean = false
    /**
     * The listener below only attaches if this is already non-null when setListeners runs, so the
     * animation must be created first.
     */
    private var slideDownAnimation: Animation? = null

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back_transactions).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        findViewById<RadioGroup>(R.id.rg_choose_invest_opt).setOnCheckedChangeListener(onCheckedChangeListener)

        findViewById<CheckBox>(R.id.checkbox1).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onCheck1Click()
            }
        })

        findViewById<CheckBox>(R.id.checkbox2).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onCheck2Click()
            }
        })


        findViewById<CheckBox>(R.id.checkbox3).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onCheck3Click()
            }
        })


        findViewById<CheckBox>(R.id.checkbox4).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onCheck4Click()
            }
        })


        findViewById<ImageView>(R.id.ivClose).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The hide happens in the animation's end callback, so the panel stays on screen
                // until the slide finishes.
                findViewById<ScrollView>(R.id.rl_filter).startAnimation(slideDownAnimation)
            }
        })



        findViewById<TextView>(R.id.tvPaymentMode).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                checkValidation()
            }
        })

        findViewById<TextView>(R.id.tvBuy).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (mIsBuyButtonEnable) {
                    callPurchaseNseApi()
                }
            }
        })


        findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.radio1 -> //pay now
                    {
                        // Same radio button means different options per mode, so the mode must be
                        // set before a radio is picked; onCheck1Click clears this group when the
                        // mode changes.
                        if (mPaymentMode.equals("netBanking",true)) {
                            mPaymentOption = "pay_now"
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                        } else if (mPaymentMode.equals("RTGS",true)) {
                            mPaymentOption = "pay_later"
                            // Both RTGS choices toggle linerDate: hidden here, shown for radio2.
                            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
                        }

                        setButtonsToggle()
                    }
                    R.id.radio2 -> //send payment instrument
                    {
                        if (mPaymentMode.equals("netBanking",true)) {
                            mPaymentOption = "email"
                            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
                        } else if (mPaymentMode.equals("RTGS",true)) {
                            mPaymentOption = "already_paid"
                            findViewById<LinearLayout>(R.id.linerDate).visibility = View.VISIBLE
                        }

                        setButtonsToggle()
                    }
                }
            }
        })

        findViewById<RadioGroup>(R.id.radioGroup2).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.radio3 -> {
                        mSchemeType = "G"
                        updateAmountAndFreq()
                    }

                    R.id.radio4 -> {
                        mSchemeType = "DP"
                        updateAmountAndFreq()
                    }
                    R.id.radio5 -> {
                        mSchemeType = "DR"
                        updateAmountAndFreq()
                    }
                }
            }
        })

        findViewById<CheckBox>(R.id.until_cancel).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.linerSipEndDate).visibility = View.VISIBLE
                }
            }
        })

        findViewById<MaskedEditText>(R.id.dateofBirth).addTextChangedListener(object : TextWatcher{
            // a shorter text than before means the user is deleting, so no validation then
            var beforeTextChangedLength: Int = 0
            override fun afterTextChanged(editable: Editable) {
                // Comparing against the length captured in beforeTextChanged skips validation on
                // deletions, so the error and focus grab do not fight the user while erasing.
                if (beforeTextChangedLength > editable.length) {
                    return
                }else {
                    val date = editable.toString()
                    // 10 characters is the full masked date; anything shorter is flagged as an
                    // error but still re-runs setButtonsToggle.
                    if (date.length == 10) {
                        if (validateDateFormat(date)) {
                            setButtonsToggle()
                        } else {
                            // An empty error string still marks the field as in error while
                            // showing no message text.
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
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // Captured before each edit so afterTextChanged can tell growth from shrinkage.
                beforeTextChangedLength = charSequence.length
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        findViewById<MaskedEditText>(R.id.etChequeDate).addTextChangedListener(object : TextWatcher{
            var beforeTextChangedLength: Int = 0
            override fun afterTextChanged(editable: Editable) {
                // Deleting returns early, so mIsRightDateFormatForMask2 keeps its last value until
                // the text is typed forward again.
                if (beforeTextChangedLength > editable.length) {
                    return
                } else {
                    val date = editable.toString()
                    if (date.length == 10) {
                        if (validateDateFormat(date)) {
                            // The flag is set before setButtonsToggle so the toggle sees the new
                            // result.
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
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                beforeTextChangedLength = charSequence.length
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        slideDownAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // Hides rl_filters while the animation ran on rl_filter; the two ids are separate
                // views.
                findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })

        findViewById<EditText>(R.id.etTransferNo).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                // Any edit, including clearing the field, re-evaluates the buy state.
                setButtonsToggle()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<EditText>(R.id.etChequeNumber).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                setButtonsToggle()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

    }
    /**
     * The checkbox click has already flipped its state, so isChecked here is the new state:
     * checked selects netBanking, unchecked clears all modes.
     */
    private fun onCheck1Click() {
        if (findViewById<CheckBox>(R.id.checkbox1).isChecked) {
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            // Forces the other three off so at most one mode box stays selected.
            findViewById<CheckBox>(R.id.checkbox1).isChecked = true
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false


            mPaymentMode = "netBanking"

            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)

            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Now)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Send_Payment)

            // The previous pay option belonged to another mode, so the choice is reset;
            // mPaymentOption itself keeps its old string until a radio is picked again.
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()
            // Throws if mBankList or mBankAdapter is still null when this is tapped; an empty list
            // leaves the adapter showing its previous contents.
            if (mBankList!!.size > 0) {
                mBankAdapter!!.updateList(mBankList!!, mPaymentMode)
            }

            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE

            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        } else {
            // Unchecking the active box leaves no mode at all, so every mode section is hidden
            // below.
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
        // Runs on both branches so the buy state always follows the new mode.
        setButtonsToggle()
    }

}
