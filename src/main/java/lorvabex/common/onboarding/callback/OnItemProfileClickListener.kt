package lorvabex.common.onboarding.callback

/**
 * A row of the incomplete-profile list was tapped; pos is its adapter position.
 */
interface OnItemProfileClickListener {
    fun onProfileItemClick(pos: Int)
}
