package lorvabex.common.factsheet

import android.app.AlertDialog
import android.view.View

/**
 * This class is used for login dialog onclick
 */
internal class FactSheetLoginDialogClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any click on the bound view closes the dialog passed in at construction.
        alertDialog.dismiss()
    }

}
