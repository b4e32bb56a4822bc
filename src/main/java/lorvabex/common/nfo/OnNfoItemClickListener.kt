package lorvabex.common.nfo

import org.json.JSONObject

/**
 * An NFO of the list was tapped; mNfo is its whole row.
 */
interface OnNfoItemClickListener {
    fun onNfoItemClick(mNfo: JSONObject)
}
