package lorvabex.common.nfo.transaction

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R
import lorvabex.client.adapter.RecycleBankAdapter
import kotlinx.android.synthetic.main.activity_nfo_nse_transaction.*
import org.json.JSONObject

/**
 * Payment-mode screen: checkboxes 1–4 act as one radio-style group, each handler leaving at most
 * one box checked and its row highlighted.
 */
class NfoNseTransactionActivity : AppCompatActivity() {

    private var mBankList: ArrayList<JSONObject>? = null
    private var mMandateList: ArrayList<JSONObject>? = null
    private var mBankAdapter: RecycleBankAdapter? = null
    /**
     * Empty string means no payment mode is chosen; each handler sets it before refreshing the
     * list or toggling buttons.
     */
    private var mPaymentMode: String = ""

    /**
     * Runs after checkbox2 has already flipped, so isChecked is its new state; unchecking clears
     * every box and hides all detail rows.
     */
    private fun onCheck2Click() {
            if (checkbox2.isChecked) {
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.selected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.unselected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = true
                checkbox3.isChecked = false
                checkbox4.isChecked = false

                mPaymentMode = "Mandate"
                tvListLavel.text = getString(R.string.Choose_Mandate)

                // An empty mandate list leaves the adapter holding whatever list it last showed,
                // possibly the bank list from another mode. The !! calls throw if the lists or
                // adapter were never set.
                if (mMandateList!!.size > 0) {
                    // The adapter gets the mode along with the list, so it is passed after
                    // mPaymentMode is set above.
                    mBankAdapter!!.updateList(mMandateList, mPaymentMode)
                }

                    // Mandate mode shows only the list; payment option, date and cheque rows stay
                    // hidden.
                    linerBankList.visibility = View.VISIBLE
                    linerPaymentOption.visibility = View.GONE
                    linerDate.visibility = View.GONE
                    linerCheque.visibility = View.GONE
                    linerChequeDate.visibility = View.GONE

            } else {
                mPaymentMode = ""
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.unselected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = false
                checkbox3.isChecked = false
                checkbox4.isChecked = false

                linerBankList.visibility = View.GONE
                linerPaymentOption.visibility = View.GONE
                linerDate.visibility = View.GONE
                linerCheque.visibility = View.GONE
                linerChequeDate.visibility = View.GONE
            }
            // Called on both branches so the buttons follow the state after the mode was set or
            // cleared.
            setButtonsToggle()

    }

    private fun onCheck3Click() {
            if (checkbox3.isChecked) {
                mPaymentMode = "RTGS"
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.selected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.unselected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = false
                checkbox3.isChecked = true
                checkbox4.isChecked = false

                tvListLavel.text = getString(R.string.Choose_Bank)
                // An empty bank list leaves the adapter's previous contents in place, as in
                // onCheck2Click.
                if (mBankList!!.size > 0) {
                    mBankAdapter!!.updateList(mBankList, mPaymentMode)
                }
                linerPaymentOption.visibility = View.VISIBLE
                radio1.text = getString(R.string.Pay_Later)
                radio2.text = getString(R.string.Already_Paid)
                // Clears any earlier radio choice, since the same two radios are relabelled for
                // this mode and a carried-over selection would no longer match.
                radioGroup1.clearCheck()
                linerBankList.visibility = View.VISIBLE

                linerDate.visibility = View.GONE
                linerCheque.visibility = View.GONE
                linerChequeDate.visibility = View.GONE
            } else {
                mPaymentMode = ""
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.unselected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = false
                checkbox3.isChecked = false
                checkbox4.isChecked = false

                linerBankList.visibility = View.GONE
                linerPaymentOption.visibility = View.GONE
                linerDate.visibility = View.GONE
                linerCheque.visibility = View.GONE
                linerChequeDate.visibility = View.GONE
            }
            setButtonsToggle()

    }

    /**
     * Cheque mode is the only one that shows the cheque and cheque-date rows, and it hides the
     * payment-option radios.
     */
    private fun onCheck4Click() {
  
            if (checkbox4.isChecked) {
                // Lower-case, unlike "Mandate" and "RTGS"; the exact string reaches the adapter,
                // so keep its case when comparing.
                mPaymentMode = "cheque"
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.selected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = false
                checkbox3.isChecked = false
                checkbox4.isChecked = true

                tvListLavel.text = getString(R.string.Choose_Bank)
                if (mBankList!!.size > 0) {
                    mBankAdapter!!.updateList(mBankList, mPaymentMode)
                }
                linerBankList.visibility = View.VISIBLE
                linerChequeDate.visibility = View.VISIBLE
                linerCheque.visibility = View.VISIBLE

                linerPaymentOption.visibility = View.GONE
                linerDate.visibility = View.GONE
            } else {
                mPaymentMode = ""
                linerCheck1.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck2.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck3.setBackgroundResource(R.drawable.unselected_payment_mode)
                linerCheck4.setBackgroundResource(R.drawable.unselected_payment_mode)

                checkbox1.isChecked = false
                checkbox2.isChecked = false
                checkbox3.isChecked = false
                checkbox4.isChecked = false

                linerPaymentOption.visibility = View.GONE
                linerBankList.visibility = View.GONE
                linerDate.visibility = View.GONE
                linerCheque.visibility = View.GONE
                linerChequeDate.visibility = View.GONE
            }
        // Runs for both branches, the same as in the other handlers.
        setButtonsToggle()

    }

    /**
     * Starting state: every optional section is hidden until a payment mode is picked, which
     * matches the unchecked branch of the handlers.
     */
    private fun initialUiSetUp() {

llSchemeType.visibility = View.GONE

        llOtherPart.visibility = View.GONE
        relFrequency.visibility = View.GONE
        til_folio.visibility = View.GONE
        linerPaymentOption.visibility = View.GONE
        linerBankList.visibility = View.GONE
        linerDate.visibility = View.GONE
        linerCheque.visibility = View.GONE
        linerChequeDate.visibility = View.GONE
rl_filters.visibility = View.GONE

    }




}
