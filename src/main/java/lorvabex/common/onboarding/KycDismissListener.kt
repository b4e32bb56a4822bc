/*
 * A single shared dismiss listener that does nothing when a dialog closes.
 */
package lorvabex.common.onboarding

import android.content.DialogInterface

object KycDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {

    }
}
