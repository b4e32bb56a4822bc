package lorvabex.common.topscheme.transaction

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputLayout
import com.iw.manishaggarwal.R
import lorvabex.client.adapter.RecycleBankAdapter
import org.json.JSONObject

class TopSchemeNewNseTransaction : AppCompatActivity() {

    private var mBankList: ArrayList<JSONObject>? = null
    private var mPaymentMode = ""
    /**
     * Filled before the mandate option can be used; onCheck2Click dereferences it with !!.
     */
    private var mMandateList: java.util.ArrayList<JSONObject>? = null
    /**
     * Shared by all modes; each handler swaps its contents together with the current mode.
     */
    private var mBankAdapter: RecycleBankAdapter? = null


    /**
     * Toggles the mandate option; the handler reads the box's current state, so it expects to be
     * called after the click has flipped it.
     */
    private fun onCheck2Click() {
        if (findViewById<CheckBox>(R.id.checkbox2).isChecked) {

            //payment option
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            // Checkbox 2 acts as one of four mutually exclusive options, so the other three are
            // cleared by hand; the same pattern repeats in each handler.
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = true
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            // Set before the adapter update so the adapter receives the mandate mode together with
            // the mandate list.
            mPaymentMode = "Mandate"
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Mandate)

            // Throws if the mandate list or adapter is still null when the box is ticked; an empty
            // list leaves the adapter showing whatever list and mode it had before, so the bank
            // list may still show banks under a mandate heading.
            if (mMandateList!!.size > 0) {
                mBankAdapter!!.updateList(mMandateList, mPaymentMode)
            }
            //bank list
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            //cheque
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        } else {
            // Unticking the chosen option leaves no mode selected, so every payment section is
            // hidden and all four boxes and backgrounds reset.
            mPaymentMode = ""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            //bank list
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            //cheque
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        // Runs on both branches so the buttons follow the new mode, including the cleared one.
        setButtonsToggle()
    }


    /**
     * Toggles the RTGS option, which shows the bank list plus the pay-later / already-paid choice.
     */
    private fun onCheck3Click() {
        if (findViewById<CheckBox>(R.id.checkbox3).isChecked) {
            // Exact string matters: it is also handed to the adapter with the list, so a change
            // here must match whatever the adapter compares it against.
            mPaymentMode = "RTGS"
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = true
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            // Same rule as the mandate branch: both mBankList and mBankAdapter must be set before
            // this runs, and an empty list keeps the adapter's previous rows and mode.
            if (mBankList!!.size > 0) {
                mBankAdapter!!.updateList(mBankList, mPaymentMode)
            }
            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Later)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Already_Paid)
            // The radio labels are reused across modes, so any earlier choice is cleared to make
            // the user pick again under the RTGS wording.
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            //cheque
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        } else {
            // Same reset as the other handlers: an empty mode means nothing is selected and no
            // payment detail section stays visible.
            mPaymentMode = ""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            //bank list
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            //cheque
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        // Called after the mode and visibility are settled, as in the other handlers.
        setButtonsToggle()
    }


    /**
     * Toggles the cheque option, which shows the bank list and both cheque sections.
     */
    private fun onCheck4Click() {
        if (findViewById<CheckBox>(R.id.checkbox4).isChecked) {
            // Lower-case value, unlike "Mandate" and "RTGS"; keep the exact spelling wherever
            // mPaymentMode is compared.
            mPaymentMode = "cheque"
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = true


            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            if (mBankList!!.size > 0) {
                mBankAdapter!!.updateList(mBankList, mPaymentMode)
            }

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE

            //cheque

            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.VISIBLE

            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
        } else {
            // Same reset as the other handlers, including the two cheque sections that only this
            // mode shows.
            mPaymentMode = ""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false
            //option
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            //bank list
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            //date and switch
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            //cheque
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        // Called after the mode and visibility are settled, as in the other handlers.
        setButtonsToggle()
    }


    /**
     * Hides every payment section so none shows until a payment option is ticked; the scheme type,
     * other part, frequency, folio and filter views stay hidden for this screen.
     */
    private fun initialUiSetUp() {

        findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.til_folio).visibility = View.GONE


        //payment option ui
        findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
    }


}
