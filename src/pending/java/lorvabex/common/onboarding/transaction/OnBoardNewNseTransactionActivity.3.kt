package lorvabex.common.onboarding.transaction

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.iw.manishaggarwal.R
import lorvabex.client.adapter.RecycleBankAdapter
import lorvabex.utils.edittext.MaskedEditText
import org.json.JSONObject

/**
 * Payment-mode step of the new NSE transaction screen. Checkboxes 2–4 act as one exclusive choice:
 * each click handler reselects one row and clears the others, or clears all rows.
 */
class OnBoardNewNseTransactionActivity : AppCompatActivity() {

    private var mBankAdapter: RecycleBankAdapter? = null
    private var mBankList: ArrayList<JSONObject>? = null
    private var mMandateList: ArrayList<JSONObject>? = null
    /**
     * Empty means no payment mode chosen. Otherwise it is "Mandate", "RTGS" or "cheque". It is
     * passed to the bank adapter along with the list shown.
     */
    private var mPaymentMode = ""

    /**
     * Runs after the checkbox has already toggled, so isChecked is the new state. Checked selects
     * the mandate mode. Unchecked clears every mode, so no row stays highlighted.
     */
    private fun onCheck2Click() {
        if (findViewById<CheckBox>(R.id.checkbox2).isChecked) {
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.selected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            // All four boxes are set explicitly so only the clicked one stays checked, even if
            // another was checked before.
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = true
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false

            mPaymentMode = "Mandate"
            findViewById<TextView>(R.id.tvListLavel).text = getString(R.string.Choose_Mandate)
            // mMandateList and mBankAdapter must be set before this runs, or the !! throws. An
            // empty list leaves the adapter showing whatever it held before, which may be the bank
            // list from another mode.
            if (mMandateList!!.size > 0) {
                mBankAdapter!!.updateList(mMandateList, mPaymentMode)
            }

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            // Mandate takes no pay-later/already-paid choice, date or cheque fields, so only the
            // list panel is shown.
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE
        } else {
            // Unchecking the selected box leaves no mode at all. The panels are hidden, and
            // setButtonsToggle below sees the empty mode.
            mPaymentMode=""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE

        }
        // Called on both branches so the buttons follow the new mode, including the cleared case.
        setButtonsToggle()
    }

    /**
     * RTGS mode: bank list plus a two-option payment choice. The previous radio selection is
     * cleared so a choice made under another mode does not carry over.
     */
    private fun onCheck3Click() {
        if (findViewById<CheckBox>(R.id.checkbox3).isChecked) {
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
            // Same precondition as the mandate case: mBankList and mBankAdapter must be non-null.
            // An empty bank list keeps the adapter's previous contents.
            if (mBankList!!.size > 0) {
                mBankAdapter!!.updateList(mBankList, mPaymentMode)
            }

            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.VISIBLE
            // The radio labels are rewritten on each selection, so other code may reuse
            // radio1/radio2 with different text.
            findViewById<RadioButton>(R.id.radio1).text = getString(R.string.Pay_Later)
            findViewById<RadioButton>(R.id.radio2).text = getString(R.string.Already_Paid)
            // clearCheck leaves no radio selected until the user picks one again.
            findViewById<RadioGroup>(R.id.radioGroup1).clearCheck()
            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE
        } else {
            mPaymentMode=""
            findViewById<LinearLayout>(R.id.linerCheck1).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck2).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck3).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<LinearLayout>(R.id.linerCheck4).setBackgroundResource(R.drawable.unselected_payment_mode)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox4).isChecked = false

            findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE

        }
        setButtonsToggle()
    }

    /**
     * Cheque mode: bank list plus the cheque number and cheque date panels. The payment option and
     * plain date panels are hidden.
     */
    private fun onCheck4Click() {
        if (findViewById<CheckBox>(R.id.checkbox4).isChecked) {
            // Lower-case, unlike "Mandate" and "RTGS". Code comparing mPaymentMode must match this
            // exact spelling.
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
            // The cheque date is shown in place of linerDate, which stays hidden for this mode.
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.VISIBLE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.VISIBLE
            findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linerDate).visibility = View.GONE
        } else {
            mPaymentMode=""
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
            findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
            findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE

        }
        setButtonsToggle()
    }

    /**
     * Starting state: every mode-dependent panel is hidden until a payment checkbox is selected,
     * together with scheme, frequency, folio and filter sections this flow does not use.
     */
    private fun initialUiSetUp() {
        findViewById<ConstraintLayout>(R.id.cl_scheme_name).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llSchemeType).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.til_folio).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerPaymentOption).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerBankList).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linerDate).visibility =View.GONE
        findViewById<LinearLayout>(R.id.linerCheque).visibility =View.GONE
        findViewById<LinearLayout>(R.id.linerChequeDate).visibility =View.GONE
        findViewById<RelativeLayout>(R.id.rl_filters).visibility = View.GONE
    }


    /**
     * On each return to the screen, any error left on the date-of-birth field is removed and the
     * screen view is logged again.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MaskedEditText>(R.id.dateofBirth).run {
            setError(null)
        }
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Screen name is this class's simple name. The null keeps the default screen class.
        mFirebaseAnalytics.setCurrentScreen(this, javaClass.simpleName, null /* class override */
        )
    }
}
