/*
 * Immutable navigation menu entry; every field except viewType and mIcon may be null.
 */
package lorvabex.utils.model

import org.json.JSONObject

data class NavMenuModel (
    val viewType: Int,
    val textData: String?,
    val mDescText: String?,
    val mSecDesc: String?,
    val mIcon: Int,
    val mServerLogo: String?,
    val mSocialMediaJson: JSONObject?)
