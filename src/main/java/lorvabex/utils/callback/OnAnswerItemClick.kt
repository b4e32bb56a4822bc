package lorvabex.utils.callback

import org.json.JSONObject

/**
 * A risk-profile answer was tapped: mJson is that answer's row, isClicked tells that it is now
 * chosen.
 */
interface OnAnswerItemClick {
    fun onAnswerClick(mJson: JSONObject, isClicked: Boolean)
}
