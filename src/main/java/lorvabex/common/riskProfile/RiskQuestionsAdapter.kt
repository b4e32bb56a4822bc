/*
 * Shows a list of JSON items as rows that are either question headings or plain text, based on
 * each item's "type" field. Items whose type is exactly "isQuestion" show their "desc" in
 * textView15 next to imageView39. All other items show "desc" in textView28.
 */
package lorvabex.common.riskProfile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_risk_questions.view.*

import org.json.JSONObject

class RiskQuestionsAdapter(
    var context: Context,
    var questionsList: ArrayList<JSONObject>,
    var mCount: Int
) :
    RecyclerView.Adapter<RiskQuestionsAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_risk_questions, parent, false)
        )
    }

    /**
     * Both branches set the visibility of all three views because RecyclerView reuses holders. If
     * only one branch set them, a recycled row could keep the previous row's layout. A missing
     * "type" reads as "" and takes the else branch.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val questionObject = questionsList[position]

        if (questionObject.optString("type") == "isQuestion") {
            holder.itemView.textView15.visibility = View.VISIBLE
            holder.itemView.textView28.visibility = View.GONE
            holder.itemView.imageView39.visibility = View.VISIBLE
            holder.itemView.textView15.text = questionObject.optString("desc")
        } else {
            holder.itemView.textView15.visibility = View.GONE
            holder.itemView.textView28.visibility = View.VISIBLE
            holder.itemView.imageView39.visibility = View.GONE
            holder.itemView.textView28.text = questionObject.optString("desc")
        }
    }

    override fun getItemCount(): Int {
        return questionsList.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
