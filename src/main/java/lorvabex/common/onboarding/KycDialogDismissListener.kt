/*
 * Dismiss listener that takes no action when the dialog closes.
 */
package lorvabex.common.onboarding

import android.content.DialogInterface

internal object KycDialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {

    }
}
