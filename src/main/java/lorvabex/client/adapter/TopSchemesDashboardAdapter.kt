/*
 * Binds a list of scheme JSON objects to dashboard cards that show a group name, a category, a
 * fund logo loaded through Picasso, and one return figure for a chosen period. Callers pass the
 * list and the period key together through setAdapter, which stores both and asks for a full
 * rebind. Until then nothing is bound, because the item count stays zero while the list is null.
 * onCreateViewHolder keeps the parent context, which binding later uses for colours and image
 * loading. Tapping a card hands that row's JSON object to the listener.
 */
package lorvabex.client.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.iw.manishaggarwal.R
import com.squareup.picasso.Picasso
import lorvabex.common.topscheme.callback.OnTopSchemeClickListener
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import org.json.JSONObject

/**
 * The listener receives the tapped row's JSON object. The width value is passed to
 * UtilityKotlin.calculateWidth2 on every bind to size each card.
 */
class TopSchemesDashboardAdapter(context: Context,
                                 var listener: OnTopSchemeClickListener,
                                 private var  width: Int) : RecyclerView.Adapter<TopSchemesDashboardAdapter.MyViewHolder>() {

     /**
      * This list is read by getItemCount, onBindViewHolder and the click handler in each holder.
      * setAdapter replaces it and then triggers a full rebind.
      */
     var mTopSchemeList: List<JSONObject>? = null
    private lateinit var mContext: Context
    /**
     * This caps how many cards are shown; getItemCount compares the list size against it.
     */
    private val limit =5
    companion object{
        const val ZERO = 0
    }
    /**
     * This holds the period key, such as "1Day" or "3Year", that picks which return field each
     * card shows. In the shown code only setAdapter assigns it, in the same call that sets the
     * list, so rows bound after that call find it initialised.
     */
    private lateinit var mSelectedData: String

    var context: Context = context


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {

        init {

            // The row is looked up by the holder's current adapterPosition when the tap happens,
            // so a recycled holder reports the row it shows now. If the list is null, or the holder
            // has no position yet, the tap does nothing.
            itemView.setOnClickListener {
                mTopSchemeList?.getOrNull(adapterPosition)?.let {
                    listener.onTopSchemeNameClick(it)
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // This context is kept for onBindViewHolder, which needs it for ContextCompat colours and
        // for Picasso. RecyclerView always creates a holder before it binds one, so this field is
        // set before its first use.
        mContext = parent.context

        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_row_dashboard_top_scheme, parent, false))
    }

    override fun getItemCount(): Int {
        // At most five cards: a list of 8 shows 5, a list of 3 shows 3, none shows none.
        return if (mTopSchemeList!=null && mTopSchemeList!!.size>limit)
            limit
        else
            mTopSchemeList?.size ?: ZERO
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val cardView = holder.itemView.findViewById<CardView>(R.id.cv_popular_funds)
        // The card width is recomputed from the constructor width on every bind, so recycled cards
        // keep the same size.
        cardView.layoutParams.width = UtilityKotlin.calculateWidth2(width)

        val schemes = mTopSchemeList?.get(position)
        // An empty value or the literal text "null" (which optString returns for a JSON null)
        // leaves the TextView empty. The category check below follows the same rule.
        holder.itemView.findViewById<TextView>(R.id.textView66).text = ""
        holder.itemView.findViewById<TextView>(R.id.textView67).text = ""
        if (!TextUtils.isEmpty(schemes?.optString("schemeGroupName")) && !schemes?.optString("schemeGroupName").equals("null", ignoreCase = true)) {
            holder.itemView.findViewById<TextView>(R.id.textView66).text = schemes?.optString("schemeGroupName")
        }
        if (!TextUtils.isEmpty(schemes?.optString("category")) && !schemes?.optString("category").equals("null", ignoreCase = true)) {
            holder.itemView.findViewById<TextView>(R.id.textView67).text = schemes?.optString("category")
        }

        val logoView = holder.itemView.findViewById<ImageView>(R.id.imageView29)
        Picasso.with(mContext).cancelRequest(logoView)
        logoView.setImageResource(R.mipmap.app_logo_secondry)
        if (schemes != null && !TextUtils.isEmpty(schemes.optString("fundName")) && !schemes.optString("fundName").equals("null", ignoreCase = true)) {

            // The logo URL is the configured base, then the fund name, then ".png", with every
            // ampersand and whitespace character removed. For example, a fund name of "A & B Fund"
            // becomes "A  B Fund", then "ABFund", giving base + "ABFund.png".
            val url = Config.GET_FUND_IMAGE_URL + schemes.optString("fundName") + ".png"
            val finalUrl = url.replace("&", "")
           val finalUrl1 = finalUrl.replace("\\s".toRegex(), "")
            // Picasso loads the logo asynchronously into the card's ImageView. If the load fails,
            // it shows the app logo resource instead.
            Picasso.with(mContext)
                    .load(finalUrl1)
                    .error(R.mipmap.app_logo_secondry)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageView29))

        }


        // The period key is matched case-insensitively against ten fixed keys. Each key is also
        // the JSON field that is read, so "6month" reads the "6Month" value. A key that matches no
        // branch leaves textView39 as it was.
        if (!TextUtils.isEmpty(mSelectedData)) {
            when {
                mSelectedData.equals("1Day", ignoreCase = true) -> {

                    // The colour depends only on whether the raw string contains a minus sign. For
                    // example, "-1.234" turns red and "0.5" turns green.
                    if (schemes?.optString("1Day")?.contains("-")!!) {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorFactSheetRed))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                    }
                    // The raw string is parsed to a Float and formatted to two decimals with a
                    // trailing percent sign. For example, "12.3456" shows as "12.35 %" and
                    // "-1.234" as "-1.23 %". An empty or "null" value shows nothing.
                    holder.itemView.findViewById<TextView>(R.id.textView39).text = UtilityKotlin.formatReturn(schemes.optString("1Day"))
                }
                mSelectedData.equals("7Day", ignoreCase = true) -> {

                    if (schemes?.optString("7Day")?.contains("-")!!) {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorFactSheetRed))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                    }
                    holder.itemView.findViewById<TextView>(R.id.textView39).text = UtilityKotlin.formatReturn(schemes.optString("7Day"))
                }
                // This branch and the ones below repeat the 1Day steps: colour by sign, then
                // two-decimal text. Only the JSON field name changes.
                mSelectedData.equals("15Day", ignoreCase = true) -> {

                    if (schemes?.optString("15Day")?.contains("-")!!) {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color
                                        .colorFactSheetRed))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                    }
                    holder.itemView.findViewById<TextView>(R.id.textView39).text = UtilityKotlin.formatReturn(schemes.optString("15Day"))
                }
                mSelectedData.equals("30Day", ignoreCase = true) -> {

                    if (schemes?.optString("30Day")?.contains("-")!!) {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color
                                        .colorFactSheetRed))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                    }
                    holder.itemView.findViewById<TextView>(R.id.textView39).text = UtilityKotlin.formatReturn(schemes.optString("30Day"))

                }
                mSelectedData.equals("3Month", ignoreCase = true) -> {

                    if (schemes?.optString("3Month")?.contains("-")!!) {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorFactSheetRed))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                    }
                    holder.itemView.findViewById<TextView>(R.id.textView39).text = UtilityKotlin.formatReturn(schemes.optString("3Month"))
                }
                mSelectedData.equals("6Month", ignoreCase = true) -> {
                    if (schemes?.optString("6Month")?.contains("-")!!) {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorFactSheetRed))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                    }
                    holder.itemView.findViewById<TextView>(R.id.textView39).text = UtilityKotlin.formatReturn(schemes.optString("6Month"))
                }
                mSelectedData.equals("1Year", ignoreCase = true) -> {

                    if (schemes?.optString("1Year")?.contains("-")!!) {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorFactSheetRed))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                    }
                    holder.itemView.findViewById<TextView>(R.id.textView39).text = UtilityKotlin.formatReturn(schemes.optString("1Year"))
                }
                mSelectedData.equals("2Year", ignoreCase = true) -> {

                    if (schemes?.optString("2Year")?.contains("-")!!) {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorFactSheetRed))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                    }
                    holder.itemView.findViewById<TextView>(R.id.textView39).text = UtilityKotlin.formatReturn(schemes.optString("2Year"))
                }

                mSelectedData.equals("3Year", ignoreCase = true) -> {

                    if (schemes?.optString("3Year")?.contains("-")!!) {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorFactSheetRed))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                    }
                    holder.itemView.findViewById<TextView>(R.id.textView39).text = UtilityKotlin.formatReturn(schemes.optString("3Year"))
                }

                mSelectedData.equals("5Year", ignoreCase = true) -> {

                    if (schemes?.optString("5Year")?.contains("-")!!) {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorFactSheetRed))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                    }
                    holder.itemView.findViewById<TextView>(R.id.textView39).text = UtilityKotlin.formatReturn(schemes.optString("5Year"))
                }
                // This is the last period key the when block checks. It uses the same sign
                // colouring and two-decimal formatting on the "10Year" field.
                mSelectedData.equals("10Year", ignoreCase = true) -> {
                    if (schemes?.optString("10Year")?.contains("-")!!) {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorFactSheetRed))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.textView39)
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorVerifiedGreen))
                    }
                    holder.itemView.findViewById<TextView>(R.id.textView39).text = UtilityKotlin.formatReturn(schemes.optString("10Year"))
                }
            }
        }
    }

    /**
     * This is the only method in the shown code that sets both the list and the period key. Both
     * must be supplied together, because binding reads the key for every visible row.
     */
    fun setAdapter(data: List<JSONObject>, mSelectedReturnDate : String) {
        this.mTopSchemeList = data
        this.mSelectedData = mSelectedReturnDate
        // This rebinds every row, because both the list contents and the period key may have
        // changed, which alters every card's return text and colour.
        notifyDataSetChanged()
    }


}
