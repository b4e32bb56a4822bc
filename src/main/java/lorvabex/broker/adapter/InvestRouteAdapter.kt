/*
 * Shows a list of investment routes in a RecyclerView, one row each with title, description and
 * icon. Rows are inflated from one layout and filled by position. A tap passes only the row's
 * adapter position to the listener, which must look up the route itself.
 */
package lorvabex.broker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import lorvabex.utils.callback.OnInvestRouteClickListener
import lorvabex.utils.model.InvestmentRoutes

class InvestRouteAdapter(private val routeList: List<InvestmentRoutes>, private var mContext : Context,
                         val listener: OnInvestRouteClickListener) :
    RecyclerView.Adapter<InvestRouteAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.tv_invest_route_title)
        var desc: TextView = view.findViewById(R.id.tv_invest_route_desc)
        var icon: ImageView = view.findViewById(R.id.iv_invest_route)

        init {
            itemView.setOnClickListener {
                // The position is read at tap time, so it matches the holder's current binding; an
                // unbound holder reports NO_POSITION (-1), which is passed on unchanged.
                listener.onRouteClick(adapterPosition)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Passing parent with attachToRoot false gives the row its layout params while
        // RecyclerView does the attaching.
        val itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_row_invest_route, parent, false)

        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val routes = routeList[position]
        holder.title.text = routes.routeTitle
        holder.desc.text = routes.routeDescription
        // routeIcon is used as a drawable resource id.
        holder.icon.setImageResource(routes.routeIcon)
    }

    override fun getItemCount(): Int {
        return routeList.size
    }
}
