/*
 * Closes the given AlertDialog on any click; the clicked view is not read.
 */
package lorvabex.common.topscheme

import android.app.AlertDialog
import android.view.View

internal class ShowLoginDialogClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }
}
