package lorvabex.common.topscheme.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import lorvabex.common.topscheme.callback.OnTopSchemeClickListener

import org.json.JSONObject

import java.util.Locale

/**
 * Schemes found by the scheme search, one row each: the name (a tap opens the scheme's fact
 * sheet through onTopSchemeNameClick), its return over the period given to setAdapter (a key of
 * the row such as "1Year", in green, or red when negative) and Invest (onByClick).
 */
class SearchSchemeAdapter(
    private val mContext: Context,
    private val listener: OnTopSchemeClickListener
) : RecyclerView.Adapter<SearchSchemeAdapter.ViewHolder>() {

    private val mSchemeList = ArrayList<JSONObject>()
    private var mPeriod = ""

    /** Shows these schemes, with their return over the given period (e.g. "1Year"). */
    fun setAdapter(list: List<JSONObject>, period: String) {
        val rows = ArrayList(list)
        mSchemeList.clear()
        mSchemeList.addAll(rows)
        mPeriod = period
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_row_search_scheme, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = mSchemeList[position]
        holder.tvName.text = pick(row, "schemeName", "schemeGroupName", "name")

        val value = pick(row, mPeriod).toDoubleOrNull()
        if (value == null) {
            holder.tvReturn.visibility = View.GONE
        } else {
            holder.tvReturn.visibility = View.VISIBLE
            holder.tvReturn.text = mContext.getString(
                R.string.shared_scheme_return, periodLabel(mPeriod), String.format(Locale.US, "%.2f", value)
            )
            holder.tvReturn.setTextColor(
                ContextCompat.getColor(mContext, if (value < 0) R.color.colorFactSheetRed else R.color.colorVerifiedGreen)
            )
        }
    }

    override fun getItemCount(): Int = mSchemeList.size

    /** "1Year" reads "1 Year", "3Month" reads "3 Month". */
    private fun periodLabel(period: String): String = period.replace(Regex("^(\\d+)(\\D)"), "$1 $2")

    /** The first of the keys whose value is neither empty nor the text "null". */
    private fun pick(row: JSONObject, vararg keys: String): String {
        for (key in keys) {
            val value = row.optString(key)
            if (!TextUtils.isEmpty(value) && !value.equals("null", ignoreCase = true)) return value
        }
        return ""
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_search_scheme_name)
        val tvReturn: TextView = itemView.findViewById(R.id.tv_search_scheme_return)

        init {
            tvName.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) listener.onTopSchemeNameClick(mSchemeList[position])
            }
            itemView.findViewById<View>(R.id.tv_search_scheme_invest).setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) listener.onByClick(mSchemeList[position])
            }
        }
    }
}
