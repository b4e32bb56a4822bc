package lorvabex.common.orderstatus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import java.text.NumberFormat
import java.util.Locale

import kotlinx.android.synthetic.main.item_row_my_order.view.*

import lorvabex.utils.Utils

import org.json.JSONObject

/**
 * Lists the orders of MyOrdersActivity, one row per entry of GET_ORDER_HISTORY's data: scheme, order
 * number, type, amount, date and status ("schemeName", "orderNo", "txnType", "amount", "date",
 * "orderStatus"), written as OrderStatusActivity writes them.
 */
class MyOrdersAdapter(var orderList: ArrayList<JSONObject>) : RecyclerView.Adapter<MyOrdersAdapter.MyViewHolder>() {

    /** Replaces the rows with a copy of the given list. */
    fun updateList(list: List<JSONObject>) {
        orderList = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_row_my_order, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val order = orderList[position]
        holder.itemView.tv_order_scheme.text = order.optString("schemeName")
        holder.itemView.tv_order_no.text = holder.itemView.context.getString(R.string.txt_order_number_no) + order.optString("orderNo")
        holder.itemView.tv_order_type.text = Utils.SchemeNameFormat(order.optString("txnType"))
        holder.itemView.tv_order_amount.text = NumberFormat.getCurrencyInstance(Locale("en", "in")).format(order.optDouble("amount"))
        holder.itemView.tv_order_date.text = Utils.formatedDateFullMonth(order.optString("date"))
        holder.itemView.tv_order_status.text = Utils.SchemeNameFormat(order.optString("orderStatus"))
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
