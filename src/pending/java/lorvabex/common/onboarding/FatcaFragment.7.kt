package lorvabex.common.onboarding

import android.view.View
import androidx.fragment.app.Fragment
import com.iw.manishaggarwal.R
import lorvabex.utils.customView.CustomTextViewRegular

/**
 * Holds the helpers that show the error label for one TIN or document field
 * and hide the others.
 */
class FatcaFragment : Fragment() {

    /**
     * Shows only the empty-TIN error under the second TIN field and hides the other ten labels, so
     * at most one field error is on screen at a time. view!! throws if called before onCreateView
     * or after the view is destroyed.
     */
    private fun onTin2Validate() {
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        // The text is set on every call because the same label may hold other messages; setting it
        // here makes sure the empty-TIN message is what shows.
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).text = getString(R.string.personal_details_error_empty_tin)
        // INVISIBLE rather than GONE keeps each label's space, so the form layout does not shift
        // when errors change.
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.VISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }

    /**
     * Same pattern as onTin2Validate for the third TIN field: only tv_err_tin_3 is made visible,
     * with the empty-TIN message.
     */
    private fun onTin3Validate() {
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).text = getString(R.string.personal_details_error_empty_tin)
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.VISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }

    /**
     * Shows the empty-document message under the first document field and hides every TIN, country
     * and place-of-birth error.
     */
    private fun onDoc1Validate() {
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).text = getString(R.string.personal_details_error_empty_doc)
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.VISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }

    /**
     * Same as onDoc1Validate for the second document field; only tv_err_doc_2 ends up visible.
     */
    private fun onDoc2Validate() {
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).text = getString(R.string.personal_details_error_empty_doc)
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.VISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }

    /**
     * Same as onDoc1Validate for the third document field; only tv_err_doc_3 ends up visible.
     */
    private fun onDoc3Validate() {
        // Each helper hides the full set of eleven labels, tv_err_pob plus three each of tin, doc
        // and country, so a new error label must be added to every helper or it will stay visible
        // next to another error.
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).text = getString(R.string.personal_details_error_empty_doc)
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.VISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }
}
