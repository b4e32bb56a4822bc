package lorvabex.common.onboarding.marketupdate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.item_row_market_update.view.*

import org.json.JSONObject

/**
 * Lists the market indices of MarketUpdateActivity, one row per entry of the MARKET_UPDATE
 * "IndexData" array: index name, current value, and the change with its percent, green when it
 * rose and red when it fell ("IndexName", "CurrentValue", "Change", "PerChange").
 */
class RecyclerViewDataAdapter(
    var context: Context,
    var indexList: ArrayList<JSONObject>
) :
    RecyclerView.Adapter<RecyclerViewDataAdapter.MyViewHolder>() {

    /** Replaces the rows with a copy of the given list. */
    fun updateList(list: List<JSONObject>) {
        indexList = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_market_update, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val `object` = indexList[position]

        holder.itemView.tv_index_name.text = `object`.optString("IndexName")
        holder.itemView.tv_index_value.text = format(`object`.optDouble("CurrentValue"))

        val change = `object`.optDouble("Change")
        val percent = `object`.optDouble("PerChange")
        holder.itemView.tv_index_change.text = signed(change) + " (" + signed(percent) + "%)"
        val color = when {
            change > 0 -> R.color.green2
            change < 0 -> R.color.red
            else -> android.R.color.black
        }
        holder.itemView.tv_index_change.setTextColor(ContextCompat.getColor(context, color))
    }

    override fun getItemCount(): Int {
        return indexList.size
    }

    private fun format(value: Double): String {
        return if (value.isNaN()) "-" else String.format(Locale.ENGLISH, "%.2f", value)
    }

    private fun signed(value: Double): String {
        return if (value > 0) "+" + format(value) else format(value)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
