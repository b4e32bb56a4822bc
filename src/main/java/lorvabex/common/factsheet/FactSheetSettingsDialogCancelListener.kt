/*
 * A Kotlin object, so one shared instance serves every dialog it is attached to, and a click
 * cancels the dialog passed in.
 */
package lorvabex.common.factsheet

import android.content.DialogInterface

//Cancels the settings dialog
internal object FactSheetSettingsDialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

}
