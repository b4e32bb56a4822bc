/*
 * Shows a list of FactSheetYearReturn entries as rows that display each entry's yearReturn text,
 * and tracks one selected row. Tapping a row sends its shown text to the OnReturnClickListener,
 * stores that position in index, sets clicked, and calls notifyDataSetChanged so that every row is
 * bound again. On rebind, the selected row gets the primary colour and the other rows get the
 * plain style. Until the first tap, onBindViewHolder also calls setColor, which highlights
 * position 6 instead. mContext comes from the parent in onCreateViewHolder and is read by every
 * colour lookup.
 */
package lorvabex.common.topscheme.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import lorvabex.common.topscheme.FactSheetYearReturn
import lorvabex.common.topscheme.callback.OnReturnClickListener
import kotlinx.android.synthetic.main.item_row_top_scheme_return.view.*

import java.util.ArrayList

class ReturnYearTopSchemeAdapter(
    var context: Context,
    private val mList: ArrayList<FactSheetYearReturn>,
    private val listener: OnReturnClickListener
) : RecyclerView.Adapter<ReturnYearTopSchemeAdapter.MyViewHolder>() {

    /**
     * Set in onCreateViewHolder. Both ViewHolder methods read it, so they work only after a holder
     * has been created, as RecyclerView's create-then-bind order ensures.
     */
    private lateinit var mContext: Context
    /**
     * A value of -1 matches no row. Any value from 0 to mList.size - 1 marks exactly one row as
     * selected in setYearData.
     */
    var index = -1
    /**
     * Once set to true it is never reset, so the position-6 default does not come back after the
     * first tap.
     */
    private var clicked = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mContext = parent.context
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_row_top_scheme_return, parent, false)

        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Order matters here: setYearData styles by index, then setColor overrides that while no
        // tap has happened. Before any tap, index is -1, so position 6 is first styled plain and
        // then painted primary.
        holder.setYearData(position, listener)
        if (!clicked) {
            holder.setColor(position)
        }
    }


    /**
     * Declared inner so it can read and write the adapter's mList, index, clicked and mContext.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setYearData(position: Int, listener: OnReturnClickListener) {
            val fsyr = mList[position]
            itemView.tv_return_fs.text = fsyr.yearReturn
            // The click handler captures the position from the time of binding. Each rebind
            // replaces the handler with one for the new position.
            itemView.ll_return_container.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Reports the label text as displayed, not the FactSheetYearReturn object.
                    listener.onReturnClick(itemView.tv_return_fs.text.toString())
                    index = position
                    setColor(index)
                    clicked = true
                    // Rebinds all rows so the previously selected row loses its highlight. Because
                    // clicked is now true, only index decides the styling.
                    notifyDataSetChanged()
                }
            })

            // Selected style: primary background on both the container and the text, white text
            // and a small shadow.
            if (index == position) {
                itemView.tv_return_fs.setShadowLayer(1.5f, -1f, 2f, Color.BLACK);
                itemView.ll_return_container.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext, R.color.colorPrimary
                    )
                )
                itemView.tv_return_fs.setTextColor(
                    ContextCompat.getColor(
                        mContext, R.color.colorWhite
                    )
                )
                itemView.tv_return_fs.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext, R.color.colorPrimary
                    )
                )
            } else {
                // Resets every property that the selected branch sets, because recycled views keep
                // their previous styling.
                itemView.ll_return_container.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext, android.R.color.transparent
                    )
                )
                itemView.tv_return_fs.setTextColor(
                    ContextCompat.getColor(
                        mContext, R.color.colorPrimary
                    )
                )
                itemView.tv_return_fs.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext, R.color.light_gray
                    )
                )

                // A zero radius clears any shadow left over from a selected binding.
                itemView.tv_return_fs.setShadowLayer(0f, 0f, 0f, Color.BLACK)

            }
        }

        // Position 6 is shown highlighted until the user picks an entry.
        fun setColor(position: Int) {

            for (i in 0 until mList.count()) {
                // Each branch sets the same four properties as the matching branch in setYearData,
                // so the default highlight looks the same as a tapped one.
                if (position == 6) {
                    itemView.ll_return_container.setBackgroundColor(
                        ContextCompat.getColor(
                            mContext, R.color.colorPrimary
                        )
                    )
                    itemView.tv_return_fs.setTextColor(
                        ContextCompat.getColor(
                            mContext, R.color.colorWhite
                        )
                    )
                    itemView.tv_return_fs.setBackgroundColor(
                        ContextCompat.getColor(
                            mContext, R.color.colorPrimary
                        )
                    )
                    itemView.tv_return_fs.setShadowLayer(1.5f, -1f, 2f, Color.BLACK);
                } else {
                    itemView.ll_return_container.setBackgroundColor(
                        ContextCompat.getColor(
                            mContext, android.R.color.transparent
                        )
                    )
                    itemView.tv_return_fs.setTextColor(
                        ContextCompat.getColor(
                            mContext, R.color.colorPrimary
                        )
                    )
                    itemView.tv_return_fs.setBackgroundColor(
                        ContextCompat.getColor(
                            mContext, R.color.light_gray
                        )
                    )

                    itemView.tv_return_fs.setShadowLayer(0f, 0f, 0f, Color.BLACK)

                }
            }
        }
    }

    companion object {
        const val ZERO = 0
    }
}
