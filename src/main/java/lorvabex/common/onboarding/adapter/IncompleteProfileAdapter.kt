/*
 * Binds each onboarding step model to a row of a vertical timeline. Each row shows the step name
 * and two images loaded with Picasso, and shows the proceed arrow only for unfinished steps. The
 * connector lines are trimmed at both ends of the list. Taps are passed to clickListener with the
 * row's adapter position, so the caller looks the step up in the same list it passed in.
 */
package lorvabex.common.onboarding.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R
import com.squareup.picasso.Picasso

import lorvabex.common.onboarding.callback.OnItemProfileClickListener
import lorvabex.common.onboarding.model.IncompleteProfileModel

import kotlinx.android.synthetic.main.item_row_incomplete_profile.view.*

class IncompleteProfileAdapter(
    private val mContext: Context,
    private val incompleteProfileList: List<IncompleteProfileModel>, val clickListener: OnItemProfileClickListener
) :
    RecyclerView.Adapter<IncompleteProfileAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_row_incomplete_profile, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        // The position indexes the list directly, and getItemCount reports the same list's size,
        // so it stays in range.
        val profileModel = incompleteProfileList[position]

        holder.itemView.tv_form_step_name.text = profileModel.stepName
        Picasso.with(mContext).load(profileModel.stepImage).into(holder.itemView.iv_step_completed)
        Picasso.with(mContext).load(profileModel.statusImage).into(holder.itemView.iv_status)
        // Rows are recycled, so both branches must set visibility, or a reused row would keep the
        // previous step's arrow state.
        if (profileModel.isCompleted) holder.itemView.iv_proceed_form.visibility = View.GONE
        else holder.itemView.iv_proceed_form.visibility = View.VISIBLE

        // Hide the connector line above the first step and below the last one
        if (position == 0) holder.itemView.v_top.visibility = View.GONE
        else holder.itemView.v_top.visibility = View.VISIBLE

        // With one item, position 0 is also the last, so both lines hide; with three items,
        // v_bottom hides only at position 2.
        if (position == incompleteProfileList.size - 1) {
            holder.itemView.v_bottom.visibility = View.GONE
        } else holder.itemView.v_bottom.visibility = View.VISIBLE



    }

    override fun getItemCount(): Int {
        return incompleteProfileList.size
    }

    // Inner so the click handler can reach the adapter's clickListener.
    inner class MyViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        init {

            // Set once per holder, not on every bind; adapterPosition is read at click time, so it
            // reflects the row's current place, or NO_POSITION during removal.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    clickListener.onProfileItemClick(adapterPosition)
                }
            })
        }

    }


}
