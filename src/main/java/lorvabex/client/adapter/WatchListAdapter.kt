package lorvabex.client.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.item_row_watch_list.view.*

import org.json.JSONObject

/**
 * Lists the schemes of the watch list (WatchListActivity): scheme name, NAV, and the 1-day change
 * with its percent, green when it rose and red when it fell. Rows are the GET_WATCH_LIST_API
 * result objects ("name", "nav", "change", "changePercent").
 */
class WatchListAdapter(
    var context: Context,
    var watchList: ArrayList<JSONObject>
) :
    RecyclerView.Adapter<WatchListAdapter.MyViewHolder>() {

    /**
     * Replaces the rows. The list is copied, because the screen passes its own list, which it sorts
     * again later and hands back here.
     */
    fun updateList(list: List<JSONObject>) {
        watchList = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_watch_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val `object` = watchList[position]

        holder.itemView.tv_scheme_name.text = `object`.optString("name")
        holder.itemView.tv_nav.text = context.getString(R.string.lbl_nav_value, format(`object`.optDouble("nav")))

        val change = `object`.optDouble("change")
        val changePercent = `object`.optDouble("changePercent")
        holder.itemView.tv_change.text = signed(change) + " (" + signed(changePercent) + "%)"
        // A missing percent (NaN) keeps the plain text colour.
        val color = when {
            changePercent > 0 -> R.color.green2
            changePercent < 0 -> R.color.red
            else -> android.R.color.black
        }
        holder.itemView.tv_change.setTextColor(ContextCompat.getColor(context, color))
    }

    override fun getItemCount(): Int {
        return watchList.size
    }

    private fun format(value: Double): String {
        return if (value.isNaN()) "-" else String.format(Locale.ENGLISH, "%.2f", value)
    }

    private fun signed(value: Double): String {
        return if (value > 0) "+" + format(value) else format(value)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
