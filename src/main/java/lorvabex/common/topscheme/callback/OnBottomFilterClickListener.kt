/*
 * Callback that hands a chosen category and fund, each paired with a selected name.
 */
package lorvabex.common.topscheme.callback

interface OnBottomFilterClickListener {

    fun onCategoryClick(
        returnChosenCategory: String,
        mObjectiveNameSelected: String,
        returnChosenFund: String,
        mFundNameSelected: String
    )
}
