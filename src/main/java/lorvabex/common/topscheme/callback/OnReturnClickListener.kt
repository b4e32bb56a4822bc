package lorvabex.common.topscheme.callback

/**
 * A return period of the top-scheme list was tapped; returnChosen is the text shown in that row.
 */
interface OnReturnClickListener {
    fun onReturnClick(returnChosen: String)
}
