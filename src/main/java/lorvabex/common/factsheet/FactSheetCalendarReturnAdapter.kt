/*
 * Binds a list of yearly return JSON objects to RecyclerView rows, showing each row's "Year" text
 * and its "RET" value to two decimals, red when the text holds a minus sign and green otherwise.
 * setAdapter stores the list and rebinds every row. Until then the list is null and the adapter
 * reports zero rows. The colour context is taken from the parent in onCreateViewHolder, so it is
 * set before any onBindViewHolder call reads it.
 */
package lorvabex.common.factsheet

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import lorvabex.utils.UtilityKotlin

import org.json.JSONObject

/**
 * Set adapter to calendar return recycler-view
 */
class FactSheetCalendarReturnAdapter(var context: Context, private var width:Int)
    : RecyclerView.Adapter<FactSheetCalendarReturnAdapter.MyViewHolder>() {

    companion object {
        const val ZERO = 0
    }

    private var mCalendarReturnList : List<JSONObject>? = null
    private lateinit var mContext :Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mContext=parent.context
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_row_calendar_return,parent,false))
    }

    override fun getItemCount(): Int {
        return mCalendarReturnList?.size?:ZERO
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val clParent = holder.itemView.findViewById<ConstraintLayout>(R.id.cl_calendar_return_parent)
        // Each row's width comes from the constructor's width passed through
        // UtilityKotlin.calculatedWidth. It is reapplied on every bind, so recycled rows keep the
        // same width.
        clParent.layoutParams.width = UtilityKotlin.calculatedWidth(width)
        val jsonObject = mCalendarReturnList?.get(position)
        // A missing key gives an empty string from optString and a JSON null gives the text
        // "null"; both clear the year view.
        if (!(TextUtils.isEmpty(jsonObject?.optString("Year")) || jsonObject?.optString("Year").equals(
                        "null",
                        ignoreCase = true
                ))) {
            val tvYear = holder.itemView.findViewById<TextView>(R.id.tv_year)
            tvYear.text = jsonObject?.optString("Year")
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_year).text = ""
        }

        if (!(TextUtils.isEmpty(jsonObject?.optString("RET")) || jsonObject?.optString("RET").equals(
                        "null",
                        ignoreCase = true
                ))) {
            // A minus anywhere in the text picks red, so "-4.1" turns red and "7.25" green. The
            // colour is set on every bind, so a recycled row does not keep the previous row's
            // colour.
            jsonObject?.optString("RET")?.contains("-")?.let {
                if (it)
                {
                    val tvReturn = holder.itemView.findViewById<TextView>(R.id.tv_year_return)
                    tvReturn.setTextColor(ContextCompat.getColor(mContext, R.color.colorFactSheetRed))
                }
                else
                {
                    val tvReturn = holder.itemView.findViewById<TextView>(R.id.tv_year_return)
                    tvReturn.setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                }
            }

            // The text is parsed to a Float and printed with two decimals in the default locale,
            // so "-4.1" shows as -4.10 and "7.256" as 7.26.
            val returnValue = String.format("%.2f",jsonObject!!.optString("RET").toFloat())
            val tvReturn = holder.itemView.findViewById<TextView>(R.id.tv_year_return)
            tvReturn.text=returnValue
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_year_return).text = ""
        }
    }

    fun setAdapter(data: List<JSONObject>)
    {
        // The given list reference is stored as is, not copied, and every row is redrawn.
        mCalendarReturnList=data
        notifyDataSetChanged()
    }

    inner class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
}
