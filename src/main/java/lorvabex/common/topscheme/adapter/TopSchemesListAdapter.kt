/*
 * Shows a list of schemes, given as JSON objects, in a RecyclerView. Each row gets a name, a logo
 * loaded from a URL built from the fund name, and one return figure picked by a period key and
 * colored by its sign. setAdapter supplies both the list and the period key and redraws;
 * getItemCount stays 0 until then, so binding never runs before the key is set. onCreateViewHolder
 * stores the parent context and the AppSession before building each holder, and the holder's init
 * block reads that session to decide whether the cart controls are shown. Taps on the name or the
 * cart icon pass the row's JSONObject to the OnTopSchemeClickListener.
 */
package lorvabex.common.topscheme.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.iw.manishaggarwal.R
import com.squareup.picasso.Picasso
import lorvabex.common.topscheme.callback.OnTopSchemeClickListener
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomTextViewBold
import lorvabex.utils.customView.CustomTextViewRegular
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor context is kept as a property, but image loading and colors use mContext, which
 * comes from the RecyclerView parent instead.
 */
class TopSchemesListAdapter(
    var context: Context,
    var listener: OnTopSchemeClickListener
) : RecyclerView.Adapter<TopSchemesListAdapter.MyViewHolder>() {

    /**
     * Rows as passed to setAdapter, read by position and never changed here; while it is null the
     * item count is zero.
     */
    private var mTopSchemeList: List<JSONObject>? = null
    /**
     * Fetched in onCreateViewHolder just before each holder is built, so it is set when a
     * MyViewHolder init block reads loginType, allowedFeatures and exchangeNseBseMfu.
     */
    private var mSession: AppSession? = null
    /**
     * Period key such as "1Day" or "3Year". It is compared to the supported periods ignoring case,
     * and the matching literal is then used as the JSON field name, so "1day" reads the field
     * "1Day". It is assigned only in setAdapter.
     */
    private lateinit var mSelectedData: String
    /**
     * Taken from parent.context in onCreateViewHolder, which always runs before the binds that use
     * it for Picasso and ContextCompat.
     */
    private lateinit var mContext: Context

    companion object {
        const val ZERO = 0
    }

    /**
     * Each holder's init block runs right after the session is stored here, so its cart controls
     * get their visibility once per holder, not on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mContext = parent.context
        mSession = AppSession.getInstance(mContext)
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_row_top_scheme_new, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * Zero while the list is null, which also keeps onBindViewHolder from running before
     * setAdapter has set mSelectedData.
     */
    override fun getItemCount(): Int {
        return mTopSchemeList?.size ?: 0
    }

    /**
     * Fills one row in three separate steps: name, logo, then return value. An empty or "null"
     * name leaves the name view empty, and an empty or "null" fund name shows the default logo.
     */
    @SuppressLint("DefaultLocale")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val viewItem = holder.itemView
        val data = mTopSchemeList?.get(position)
        // Both the empty string and the literal text "null", which optString gives for a JSON
        // null, are skipped, so the name view is left empty for them.
        viewItem.findViewById<CustomTextViewRegular>(R.id.tv_top_scheme_name).text = ""
        if (!TextUtils.isEmpty(data?.optString("schemeGroupName"))) {
            if (!"null".equals(data?.optString("schemeGroupName"), true)) {
                viewItem.findViewById<CustomTextViewRegular>(R.id.tv_top_scheme_name).text =
                    data?.optString("schemeGroupName")
            }
        }
        val logoView = viewItem.findViewById<ImageView>(R.id.iv_top_scheme_image)
        Picasso.with(mContext).cancelRequest(logoView)
        logoView.setImageResource(R.mipmap.app_logo_secondry)
        if (data != null) {
            if (!TextUtils.isEmpty(data.optString("fundName"))) {
                if (!"null".equals(data.optString("fundName"), true)) {
                    // The logo URL is the configured base, plus the fund name, plus ".png". First
                    // "&" is removed, then all whitespace anywhere in the URL; for example,
                    // fundName "A & B Fund" becomes base + "ABFund.png".
                    var pUrl =
                        Config.GET_FUND_IMAGE_URL + data.optString("fundName") + ".png"
                    if (pUrl.contains("&"))
                        pUrl = pUrl.replace("&", "")
                    pUrl = pUrl.replace("\\s".toRegex(), "")
                    // Picasso loads the image asynchronously into the row's ImageView and shows
                    // app_logo_secondry if loading fails.
                    Picasso.with(mContext)
                        .load(pUrl)
                        .error(R.mipmap.app_logo_secondry)
                        .into(viewItem.findViewById<ImageView>(R.id.iv_top_scheme_image))
                }
            }
        }
        // Only a non-empty key that equals one of the ten listed periods, ignoring case, writes
        // the return view; any other key leaves its text and color as they were.
        if (!TextUtils.isEmpty(mSelectedData)) {
            if (mSelectedData.equals("1Day", true)) {
                // The color comes from the raw string: any "-" in it turns the text red, otherwise
                // it is green. The test runs before parsing, so "-0.001" is red even though it
                // shows as "-0.00 %".
                if (data?.optString("1Day")?.contains("-")!!) {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                // The raw string is parsed to a float and shown with two decimals and a percent
                // sign, so "12.345" becomes "12.35 %". String.format uses the default locale, so
                // the decimal separator follows the device setting.
                viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                    UtilityKotlin.formatReturn(data!!.optString("1Day"))
            } else if (mSelectedData.equals("7Day", true)) {
                if (data?.optString("7Day")?.contains("-")!!) {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                    UtilityKotlin.formatReturn(data!!.optString("7Day"))
            } else if (mSelectedData.equals("15Day", true)) {
                if (data?.optString("15Day")?.contains("-")!!) {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                    UtilityKotlin.formatReturn(data!!.optString("15Day"))
            } else if (mSelectedData.equals("30Day", true)) {
                if (data?.optString("30Day")?.contains("-")!!) {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                    UtilityKotlin.formatReturn(data!!.optString("30Day"))
            } else if (mSelectedData.equals("3Month", true)) {
                if (data?.optString("3Month")?.contains("-")!!) {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                    UtilityKotlin.formatReturn(data!!.optString("3Month"))
            } else if (mSelectedData.equals("6Month", true)) {
                if (data?.optString("6Month")?.contains("-")!!) {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                    UtilityKotlin.formatReturn(data!!.optString("6Month"))
            } else if (mSelectedData.equals("1Year", true)) {
                if (data?.optString("1Year")?.contains("-")!!) {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                    UtilityKotlin.formatReturn(data!!.optString("1Year"))
            } else if (mSelectedData.equals("2Year", true)) {
                if (data?.optString("2Year")?.contains("-")!!) {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                    UtilityKotlin.formatReturn(data!!.optString("2Year"))
            } else if (mSelectedData.equals("3Year", true)) {
                if (data?.optString("3Year")?.contains("-")!!) {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                    UtilityKotlin.formatReturn(data!!.optString("3Year"))
            } else if (mSelectedData.equals("5Year", true)) {
                if (data?.optString("5Year")?.contains("-")!!) {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                    UtilityKotlin.formatReturn(data!!.optString("5Year"))
            } else if (mSelectedData.equals("10Year", true)) {
                if (data?.optString("10Year")?.contains("-")!!) {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                viewItem.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                    UtilityKotlin.formatReturn(data!!.optString("10Year"))
            }
        }
    }

    /**
     * Replaces the list and period key together and redraws every row. Only the list reference is
     * stored, so later changes made to that list show only after another notify.
     */
    fun setAdapter(data: List<JSONObject>, mSelectedReturnDate: String) {
        mTopSchemeList = data
        mSelectedData = mSelectedReturnDate
        notifyDataSetChanged()
    }

    /**
     * Inner so it can read the adapter's session, list and listener. Visibility and click handling
     * are set once in init, while row content is set in onBindViewHolder.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // For a "broker" login only the cart icon is made visible and the feature list is not
            // read; ll_top_scheme_cart keeps the visibility it has in the layout.
            if (mSession?.loginType == "broker") {
                itemView.findViewById<ImageView>(R.id.topscheme_cartadd).visibility = View.VISIBLE
            } else {
                // For other logins, the cart container is shown only if the allowedFeatures JSON
                // has a "data" array with an entry holding the feature key that pairs with
                // exchangeNseBseMfu: "1" needs feature1017, "2" needs feature1021, and "3" needs
                // feature1024.
                if (mSession?.allowedFeatures != null) {
                    if (!TextUtils.isEmpty(mSession?.allowedFeatures)) {
                        try {
                            val allowFeatureObject =
                                JSONObject(mSession?.allowedFeatures).optJSONArray("data")
                            // Set to true by the first entry that meets any of the three pairings,
                            // and the loop stops there. For example, exchangeNseBseMfu "2" with an
                            // entry holding feature1021 gives true, while the same entry with "1"
                            // does not.
                            var visibk = false
                            for (item in 0 until allowFeatureObject.length()) {
                                // Each entry is checked for all three keys in turn, so a single
                                // entry can qualify through whichever key matches the session's
                                // exchange value.
                                if (allowFeatureObject.optJSONObject(item).has("feature1017")) {
                                    if ("1".equals(mSession?.exchangeNseBseMfu, true)) {
                                        visibk = true
                                        break
                                    }
                                }
                                if (allowFeatureObject.optJSONObject(item)
                                        .has("feature1021")
                                ) {
                                    if ("2".equals(mSession?.exchangeNseBseMfu, true)) {
                                        visibk = true
                                        break
                                    }
                                }
                                if (allowFeatureObject.optJSONObject(item)
                                        .has("feature1024")
                                ) {
                                    if ("3".equals(mSession?.exchangeNseBseMfu, true)) {
                                        visibk = true
                                        break
                                    }
                                }
                            }
                            // INVISIBLE rather than GONE keeps the container's space in the row,
                            // so the row layout has the same size whether or not the cart is
                            // offered.
                            if (visibk) {
                                itemView.findViewById<LinearLayout>(R.id.ll_top_scheme_cart).visibility =
                                    View.VISIBLE
                            } else {
                                itemView.findViewById<LinearLayout>(R.id.ll_top_scheme_cart).visibility =
                                    View.INVISIBLE
                            }
                        } catch (e: JSONException) {
                            // A parse failure is only logged, and the container keeps the
                            // visibility it has in the layout.
                            e.printStackTrace()
                        }
                    }
                }
            }

            // Listeners are attached once per holder and look up the row with adapterPosition at
            // tap time, so a reused holder reports the object it is bound to now.
            itemView.findViewById<CustomTextViewRegular>(R.id.tv_top_scheme_name)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // A null list sends nothing; otherwise the whole JSONObject of the tapped
                        // row goes to onTopSchemeNameClick.
                        val data = mTopSchemeList?.getOrNull(adapterPosition)
                        if (data != null) {
                            listener.onTopSchemeNameClick(data)
                        }
                    }
                })

            itemView.findViewById<ImageView>(R.id.topscheme_cartadd)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val data = mTopSchemeList?.getOrNull(adapterPosition)
                        if (data != null) {
                            // The cart icon passes the row's whole JSONObject to onByClick, the
                            // same object the name tap would send.
                            listener.onByClick(data)
                        }
                    }
                })
        }
    }
}
