package lorvabex.utils.callback

/**
 * An investment route of the broker home was tapped; position is its adapter position.
 */
interface OnInvestRouteClickListener {
    fun onRouteClick(position: Int)
}
