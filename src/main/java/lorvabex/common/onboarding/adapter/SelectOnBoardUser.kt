/*
 * Binds a list of JSONObject rows to RecyclerView rows of three text fields. Each field is read
 * from the first non-blank value among several alternative keys, so rows that spell their keys
 * differently still show alike. A field that resolves to nothing is hidden rather than left blank.
 * updateList refills the same list object that mDataList refers to. A tap travels from the
 * ViewHolder to the listener as an adapter position only, which the caller resolves against
 * mDataList.
 */
package lorvabex.common.onboarding.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import lorvabex.utils.Utils

import org.json.JSONObject

/**
 * The investors of one onboarding application (when it holds more than one), one row each with
 * name, PAN and contact. A tap reports the row's position; the screen reads the row from mDataList.
 */
class SelectOnBoardUser(
    private val mContext: Context,
    var mDataList: ArrayList<JSONObject>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<SelectOnBoardUser.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false leaves attaching to the RecyclerView, which adds the row itself, while the
        // parent still supplies the row's layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_row_select_onboard_user, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = mDataList[position]
        // Tries investorName, then name, then AppName; if none has a value, an empty string is
        // capitalised and shown.
        holder.tvName.text = Utils.setFirstLetterCapital(pick(row, "investorName", "name", "AppName"))
        val pan = pick(row, "panNo", "pan")
        // The label is formatted even for an empty PAN, and the next line then hides it.
        holder.tvPan.text = mContext.getString(R.string.shared_label_value, "PAN", pan)
        // GONE rather than INVISIBLE lets the row close up when there is no PAN.
        holder.tvPan.visibility = if (TextUtils.isEmpty(pan)) View.GONE else View.VISIBLE
        val contact = listOf(pick(row, "email"), pick(row, "mobileNo", "mobile"))
            .filter { it.isNotEmpty() }
            .joinToString(" | ")
        holder.tvContact.text = contact
        holder.tvContact.visibility = if (contact.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int = mDataList.size

    /** Replaces the rows with the given ones. */
    fun updateList(list: ArrayList<JSONObject>) {
        // The copy is taken first because list may be mDataList itself, and clearing it before
        // copying would leave nothing to add back.
        val rows = ArrayList(list)
        mDataList.clear()
        mDataList.addAll(rows)
        notifyDataSetChanged()
    }

    /** The first of the keys whose value is neither empty nor the text "null". */
    private fun pick(row: JSONObject, vararg keys: String): String {
        // Keys are tried in the order given, so the first one listed wins when several hold
        // values.
        for (key in keys) {
            val value = row.optString(key)
            // A JSON null comes back from optString as the text "null" and a missing key as an
            // empty string, so both count as absent.
            if (!TextUtils.isEmpty(value) && !value.equals("null", ignoreCase = true)) return value
        }
        return ""
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_select_user_name)
        val tvPan: TextView = itemView.findViewById(R.id.tv_select_user_pan)
        val tvContact: TextView = itemView.findViewById(R.id.tv_select_user_contact)

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while the row is being removed or re-laid out,
                // and such a stale tap is dropped.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) listener.onItemClick(position)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
