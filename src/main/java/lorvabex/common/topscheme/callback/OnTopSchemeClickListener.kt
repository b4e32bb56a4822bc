/*
 * Callback with two click events, each carrying a scheme as JSONObject.
 */
package lorvabex.common.topscheme.callback

import org.json.JSONObject

interface OnTopSchemeClickListener {
    fun onByClick(mSchemeObj: JSONObject)

    fun onTopSchemeNameClick(mSchemeObj: JSONObject)
}
