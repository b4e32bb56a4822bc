/*
 * Animator listener that, once the animation ends, dismisses the dialog if there is one and hides
 * the view while keeping its layout space.
 */
package lorvabex.common.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.view.View

class RevealAnimatorListener(private val dialog: Dialog?, private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        dialog?.dismiss()
        view.visibility = View.INVISIBLE
    }
}
