package lorvabex.common.onboarding.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import lorvabex.utils.Utils

import org.json.JSONObject

/**
 * The investor's investment profiles, in the shared profile row: name, IIN / UCC / CAN, holding,
 * and a green dot for an active profile (activationStatus "yes") or a red one with "Check status".
 * A tap on the row reports its position and activationStatus (the screen opens the client home for
 * an active profile, the incomplete-profile steps otherwise); the opener icon reports
 * onProfileItemClick.
 */
class InvestProfileAdapter(
    private val mContext: Context,
    var mDataList: ArrayList<JSONObject>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<InvestProfileAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_row_invest_profile, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = mDataList[position]
        holder.tvName.text = Utils.setFirstLetterCapital(pick(row, "investorName", "name"))
        holder.tvName.isSelected = true

        setOptional(holder.tvJointHolder1, pick(row, "JH1Name"))
        setOptional(holder.tvJointHolder2, pick(row, "JH2Name"))
        setOptional(holder.tvHolding, Utils.setFirstLetterCapital(pick(row, "holdingNatureDescription", "holding")))

        val id = when {
            pick(row, "iinNo", "customerid").isNotEmpty() ->
                mContext.getString(R.string.shared_label_value, "IIN", pick(row, "iinNo", "customerid"))
            pick(row, "uccNumber", "ucc").isNotEmpty() ->
                mContext.getString(R.string.shared_label_value, "UCC", pick(row, "uccNumber", "ucc"))
            pick(row, "canNumber").isNotEmpty() ->
                mContext.getString(R.string.shared_label_value, "CAN", pick(row, "canNumber"))
            else -> ""
        }
        holder.tvId.text = id
        holder.tvId.visibility = if (id.isEmpty()) View.INVISIBLE else View.VISIBLE

        val active = row.optString("activationStatus").equals("yes", ignoreCase = true)
        holder.ivStatus.setBackgroundResource(if (active) R.drawable.circle_image_green else R.drawable.circle_image_red)
        holder.tvCheckStatus.visibility = if (active) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int = mDataList.size

    /** Replaces the rows with the given ones. */
    fun updateList(list: ArrayList<JSONObject>) {
        val rows = ArrayList(list)
        mDataList.clear()
        mDataList.addAll(rows)
        notifyDataSetChanged()
    }

    private fun setOptional(view: TextView, text: String) {
        view.text = text
        view.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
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
        val tvName: TextView = itemView.findViewById(R.id.tv_profile_name)
        val tvJointHolder1: TextView = itemView.findViewById(R.id.tv_joint_holder_name)
        val tvJointHolder2: TextView = itemView.findViewById(R.id.tv_joint_holder_name_2)
        val tvId: TextView = itemView.findViewById(R.id.tv_pan)
        val tvHolding: TextView = itemView.findViewById(R.id.tv_holding_status)
        val tvCheckStatus: TextView = itemView.findViewById(R.id.tv_check_status)
        val ivStatus: ImageView = itemView.findViewById(R.id.ivStatus)
        private val ivOpener: ImageView = itemView.findViewById(R.id.iv_profile_opener)

        init {
            ivOpener.visibility = View.VISIBLE
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position, mDataList[position].optString("activationStatus"))
                }
            }
            // "Check status" and the opener both open the profile's onboarding steps.
            val openProfile = View.OnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) listener.onProfileItemClick(position)
            }
            ivOpener.setOnClickListener(openProfile)
            tvCheckStatus.setOnClickListener(openProfile)
        }
    }

    interface OnItemClickListener {
        /** status: the row's activationStatus ("yes" for an active profile). */
        fun onItemClick(position: Int, status: String)

        fun onProfileItemClick(position: Int)
    }
}
