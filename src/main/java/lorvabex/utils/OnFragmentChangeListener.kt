package lorvabex.utils

import android.os.Bundle

/**
 * Implemented by the activity hosting the onboarding steps: a step fragment asks it to show
 * another step (0 PAN/KYC, 1 personal details, 2 nominee, 3 bank, 4 FATCA), handing on the
 * bundle it holds.
 */
interface OnFragmentChangeListener {
    fun replaceFragments(fragmentId: Int, mBundle: Bundle?)
}
