package lorvabex.common.factsheet.transaction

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

// Payment-mode checkbox handlers and the screen setup that toggles which payment fields are visible.
class FactNewNseTransactionActivity : AppCompatActivity() {

    /**
     * This must be assigned before any checkbox handler runs, because the handlers dereference it
     * with !!.
     */
    private var mBankAdapter: RecycleBankAdapter? = null
    private var mBankList: ArrayList<JSONObject>? = null
    private var mMandateList: ArrayList<JSONObject>? = null
    /**
     * Holds "Mandate", "RTGS", "cheque", or an empty string when no payment option is selected.
     */
    private var mPaymentMode = ""

    /**
     * Handles a tap on the Mandate option. The checkbox has already flipped by the time this runs,
     * so isChecked is the new state. Checking it selects Mandate and clears the other three;
     * unchecking it leaves no payment mode selected.
     */
    private fun onCheck2Click() {

        if ((findViewById<View>(R.id.checkbox2) as CheckBox).isChecked) {

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = true
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = false

            // The adapter receives this exact string with the list, so the spelling and case must
            // match what it compares against.
            mPaymentMode = "Mandate"
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Mandate)
            // An empty mandate list is not pushed to the adapter, so the list keeps whatever
            // entries it last showed, such as the bank list from RTGS or cheque. Both the list and
            // mBankAdapter must be set before this handler runs, or the !! throws.
            if (mMandateList!!.isNotEmpty()) {
                mBankAdapter!!.updateList(mMandateList!!, mPaymentMode)
            }
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE

            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE

        } else {

            // Unchecking the active option leaves no mode selected, so the empty string means
            // "none chosen" and every payment section is hidden.
            mPaymentMode = ""

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = false

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE

            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        // Runs on both branches, so the button state is refreshed after every selection and every
        // deselection.
        setButtonsToggle()

    }

    /**
     * Handles the RTGS option. Like the other handlers, it sets all four backgrounds and
     * checkboxes explicitly, so exactly one option, or none, stays selected whatever the previous
     * state was.
     */
    private fun onCheck3Click() {

        if ((findViewById<View>(R.id.checkbox3) as CheckBox).isChecked) {
            mPaymentMode = "RTGS"

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = true
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = false

            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            // If the bank list is empty, the adapter is not updated and may still hold mandate
            // entries from an earlier Mandate selection. mBankList must be non-null here.
            if (mBankList!!.isNotEmpty()) {
                mBankAdapter!!.updateList(mBankList!!, mPaymentMode)
            }
            // Only RTGS shows the payment-option radios, and it relabels them as Pay Later and
            // Already Paid.
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE
            (findViewById<View>(R.id.radio1) as RadioButton).text = getString(R.string.Pay_Later)
            (findViewById<View>(R.id.radio2) as RadioButton).text = getString(R.string.Already_Paid)
            (findViewById<View>(R.id.radioGroup1) as RadioGroup).clearCheck()


            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        } else {

            mPaymentMode = ""

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = false

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE

            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        setButtonsToggle()

    }

    /**
     * Handles the cheque option. It is the only mode that shows the cheque number and cheque date
     * sections, and it hides the payment-option radios.
     */
    private fun onCheck4Click() {

        if ((findViewById<View>(R.id.checkbox4) as CheckBox).isChecked) {
            // The lowercase spelling differs from "Mandate" and "RTGS". It is kept as is because
            // the adapter receives this value.
            mPaymentMode = "cheque"

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.selected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = true

            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Bank)
            // As with RTGS, an empty bank list leaves the adapter content unchanged.
            if (mBankList!!.isNotEmpty()) {
                mBankAdapter!!.updateList(mBankList!!, mPaymentMode)
            }
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE

            // linerDate stays hidden in every payment mode, and only the reset in initialUiSetUp
            // ever touches it.
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
        } else {

            mPaymentMode = ""

            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)

            (findViewById<View>(R.id.checkbox1) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox2) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox3) as CheckBox).isChecked = false
            (findViewById<View>(R.id.checkbox4) as CheckBox).isChecked = false

            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        }
        setButtonsToggle()

    }

    /**
     * Hides all optional sections so the screen starts with nothing selected. The payment sections
     * hidden here are the same ones the checkbox handlers show and hide later.
     */
    private fun initialUiSetUp() {
        findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.til_folio).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerCheque).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerChequeDate).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
    }
}
