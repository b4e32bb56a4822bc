package lorvabex.common.onboarding.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication

import org.json.JSONObject

/**
 * The banks of the investor being onboarded, each needing a cancelled cheque: bank name, account
 * number and whether its cheque is uploaded ("isSubmitted"). A tap reports the row (the screen
 * opens the cheque upload for it).
 *
 * updateList also makes these rows AppApplication.sBankList, the list the document screen checks
 * ("isSubmitted" on every bank) before it submits; the rows are the screen's own objects, so the
 * flag it sets after an upload shows here and there.
 */
class ChequeAdapter(
    private val mContext: Context,
    var mDataList: ArrayList<JSONObject>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<ChequeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_row_cheque, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = mDataList[position]
        holder.tvBankName.text = pick(row, "bankName", "bank")
        val account = pick(row, "accountNo", "accNo", "accountNumber")
        holder.tvAccount.text = mContext.getString(R.string.shared_account_no, account)
        holder.tvAccount.visibility = if (account.isEmpty()) View.GONE else View.VISIBLE
        if (row.optBoolean("isSubmitted")) {
            holder.tvStatus.setText(R.string.shared_cheque_uploaded)
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
        } else {
            holder.tvStatus.setText(R.string.shared_cheque_upload)
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
        }
    }

    override fun getItemCount(): Int = mDataList.size

    /** Replaces the rows with the given banks. */
    fun updateList(list: ArrayList<JSONObject>) {
        val rows = ArrayList(list)
        mDataList.clear()
        mDataList.addAll(rows)
        AppApplication.sBankList = ArrayList(rows)
        notifyDataSetChanged()
    }

    /** The first of the keys whose value is neither empty nor the text "null". */
    private fun pick(row: JSONObject, vararg keys: String): String {
        for (key in keys) {
            val value = row.optString(key)
            if (!TextUtils.isEmpty(value) && !value.equals("null", ignoreCase = true)) return value
        }
        return ""
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvBankName: TextView = itemView.findViewById(R.id.tv_cheque_bank_name)
        val tvAccount: TextView = itemView.findViewById(R.id.tv_cheque_account_no)
        val tvStatus: TextView = itemView.findViewById(R.id.tv_cheque_status)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) listener.onItemClick(position, mDataList[position])
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, jsonObject: JSONObject)
    }
}
