/*
 * Click listener whose onClick ignores both the dialog and the pressed button.
 */
package lorvabex.common.onboarding

import android.content.DialogInterface

internal object DialogMessageFirstClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
