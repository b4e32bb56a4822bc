/*
 * Shows a list of holding JSON objects as RecyclerView rows, each with its "holdings" name and its
 * "netAsset" value printed to two decimals. setAdapter supplies the list and rebinds every row.
 * Before that the list is null and getItemCount returns zero. Each field is blanked when it is
 * missing, empty or "null", so no recycled row shows stale text.
 */
package lorvabex.common.factsheet

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import org.json.JSONObject

/**
 * Set adapter to holding recycler-view
 */
class FactSheetHoldingAdapter(var context: Context)
    : RecyclerView.Adapter<FactSheetHoldingAdapter.MyViewHolder>() {

    companion object {
        const val ZERO = 0
    }

    private var mHoldingList : List<JSONObject>? = null
    private lateinit var mContext :Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mContext=parent.context
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_row_top_holding,parent,false))
    }

    override fun getItemCount(): Int {
        return mHoldingList?.size?: ZERO
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val jsonObject = mHoldingList?.get(position)

        // Empty and "null" holding names are shown as blank, so a recycled row does not keep an
        // earlier row's text.
        if (!(TextUtils.isEmpty(jsonObject?.optString("holdings")) || jsonObject?.optString("holdings").equals(
                        "null",
                        ignoreCase = true
                ))) {
            val tvHolding = holder.itemView.findViewById<TextView>(R.id.tv_holding_name)
            tvHolding.text = jsonObject?.optString("holdings")
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_holding_name).text = ""
        }

        // The same empty-or-"null" test guards the number, so only present values reach the Float
        // parse below.
        if (!(TextUtils.isEmpty(jsonObject?.optString("netAsset")) || jsonObject?.optString("netAsset").equals(
                        "null",
                        ignoreCase = true
                ))) {

            // The text is parsed as a Float and printed with two decimals in the default locale:
            // "45.678" shows as 45.68 and "3" as 3.00.
            val returnValue = String.format("%.2f",jsonObject?.optString("netAsset")?.toFloat())
            val tvReturn = holder.itemView.findViewById<TextView>(R.id.tv_holding_percentage)
            tvReturn.text=returnValue
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_holding_percentage).text = ""
        }
    }

    fun setAdapter(data: List<JSONObject>)
    {
        // The list reference is stored as given, not copied.
        mHoldingList=data
        notifyDataSetChanged()
    }

    inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
