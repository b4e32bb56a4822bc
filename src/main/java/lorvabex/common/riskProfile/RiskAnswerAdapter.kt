package lorvabex.common.riskProfile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import lorvabex.utils.callback.OnAnswerItemClick

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_risk_answer.view.*

import org.json.JSONObject

/**
 * Lists answer options for one risk question; each row shows the "option" field, and a tap hands
 * that row's JSONObject to the listener.
 */
class RiskAnswerAdapter(
    var context: Context,
    var answerList: ArrayList<JSONObject>,
    val mListener: OnAnswerItemClick
) :
    RecyclerView.Adapter<RiskAnswerAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_risk_answer, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val `object` = answerList[position]


        // optString yields an empty string rather than throwing when "option" is absent, so a
        // malformed answer shows a blank row.
        holder.itemView.textView29.text = `object`.optString("option")

    }

    override fun getItemCount(): Int {
        return answerList.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {

            itemView.setOnClickListener {
                // adapterPosition is read at click time, not bind time, so the reported answer
                // follows any list changes; it can be NO_POSITION (-1) during a pending layout,
                // in which case the tap is ignored.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onAnswerClick(answerList[position], true)
                }
            }

        }


    }
}
