/*
 * Turns a list of mandate records, each held as a JSONObject, into rows of a RecyclerView. The
 * session's exchange setting ("1" or "2") decides which JSON fields fill the amount and code
 * views, how the status badge is chosen and which action buttons appear. onBindViewHolder fills
 * each row and wires its download, upload and activate buttons. Those buttons call back into the
 * hosting MandateListActivity or start NseBseUploadMandateActivity. updateList refills the shared
 * backing list in place, resets the selection map and redraws every row.
 */
package lorvabex.client.fragments.mandate

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import lorvabex.utils.AppSession
import lorvabex.utils.Utils

import java.text.NumberFormat
import java.util.Locale

import org.json.JSONObject

/**
 * Expects mContext to be a MandateListActivity, because the click handlers cast it to that type.
 * mDataList is the caller's own ArrayList, so updateList's clear and addAll change the list the
 * caller passed in as well.
 */
class MandateListAdapter(private val mContext: Context, var mDataList: ArrayList<JSONObject>, private val listener: OnItemClickListener) : RecyclerView.Adapter<MandateListAdapter.ViewHolder>() {

    /**
     * Holds the type string passed with the latest updateList call.
     */
    var mType = ""
    /**
     * Maps a row position to a selected flag. updateList resets positions 0 to size-1 and does not
     * clear the map, so keys left over from a longer earlier list keep their old values.
     */
    var mHashSelection: HashMap<Int, Boolean> = HashMap()
    /**
     * Session whose getExchangeNseBseMfu() value picks the field set both at bind time and again
     * when a button is clicked.
     */
    var mSession: AppSession = AppSession.getInstance(mContext)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MandateListAdapter.ViewHolder {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving attachment to the RecyclerView.
        val rootView: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.mandate_list_adapter, viewGroup, false)
        return ViewHolder(rootView)
    }

    override fun onBindViewHolder(viewHolder: MandateListAdapter.ViewHolder, i: Int) {
        // Rupee currency format for the en-IN locale with zero fraction digits, so an amount of
        // 2500 prints with no decimals. A new formatter is built on every bind.
        val defaultFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale("en", "in"))
        defaultFormat.minimumFractionDigits = 0
        defaultFormat.maximumFractionDigits = 0

        // The click listeners below capture this record, so each click acts on the row's data as
        // it was at bind time.
        val obj = mDataList[i]
        viewHolder.itemView.findViewById<TextView>(R.id.tvBankName).text = obj.optString("bankName")
        viewHolder.itemView.findViewById<TextView>(R.id.tvName).text = Utils.setFirstLetterCapital(obj.optString("investorName"))
        viewHolder.itemView.findViewById<TextView>(R.id.tvAccount).text = "A/c No." + obj.optString("accountNo")
        viewHolder.itemView.findViewById<TextView>(R.id.tvIfscCode).text = obj.optString("UMRNo")
        // Hidden by default on every bind; only the pending branches show it again when a mandate
        // type is present.
        viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_mandate_type).visibility = View.GONE
        // optString returns the text "null" for a JSON null value, which gets the not-available
        // label. A missing key gives an empty string and prints only the prefix.
        if (obj.optString("accountNo") == "null") {
            viewHolder.itemView.findViewById<TextView>(R.id.tvAccount).text = "A/c No." + mContext.getString(R.string.not_available)
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvAccount).text = "A/c No." + obj.optString("accountNo")
        }

        // Exchange "1" reads iinNumber and amount. optInt yields 0 for a missing or non-numeric
        // amount, so the row then shows a zero amount.
        if(mSession.getExchangeNseBseMfu().equals("1")){
            viewHolder.itemView.findViewById<TextView>(R.id.tvMandateCode).text = obj.optString("iinNumber")
            val formatted: String = defaultFormat.format(obj.optInt("amount").toLong())
            viewHolder.itemView.findViewById<TextView>(R.id.tvAmount).text = formatted

            // A case-insensitive match on ACCEPTED gives the positive badge and hides all three
            // actions. Every other status, empty included, is shown as Pending.
            if (obj.optString("achMandateStatus").equals("ACCEPTED", ignoreCase = true)) {
                viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).setBackgroundResource(R.drawable.bg_mandate_status_true)
                viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).text = "Accepted"
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).visibility = View.GONE
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).visibility = View.GONE
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).visibility = View.GONE
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).setBackgroundResource(R.drawable.bg_mandate_status_false)
                viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).text = "Pending"

                val mandateValue = obj.optString("mandateType")
                // Treats both an empty value and the literal "null" as having no mandate type.
                if (TextUtils.isEmpty(mandateValue) || mandateValue == "null") {
                    viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_mandate_type).visibility = View.GONE
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.tvMendateTypeValue).text = mandateValue
                    viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_mandate_type).visibility = View.VISIBLE
                }

                // Buttons for an untyped or "P" mandate: download and upload shown, activate
                // hidden. For "E": all three hidden, since activation is a BSE call. Any other type
                // leaves the three buttons as they were on the reused view.
                if (mandateValue.isEmpty() || mandateValue.equals("null", ignoreCase = true)) {
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).visibility = View.GONE
                } else {
                    if (mandateValue.equals("P", ignoreCase = true)) {
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).visibility = View.VISIBLE
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).visibility = View.VISIBLE
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).visibility = View.GONE
                    } else {
                        if (mandateValue.equals("E", ignoreCase = true)) {
                            viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).visibility = View.GONE
                            viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).visibility = View.GONE
                            viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).visibility = View.GONE
                        }
                    }
                }
            }
        }else{
            // If the setting is neither "1" nor "2", code, amount, status and buttons are not
            // touched and keep whatever the recycled view last showed.
            if(mSession.getExchangeNseBseMfu().equals("2")) {

                // Exchange "2" reads uccNumber and mandateAmount in place of exchange "1"'s
                // iinNumber and amount.
                viewHolder.itemView.findViewById<TextView>(R.id.tvMandateCode).text = obj.optString("uccNumber")
                val formatted: String = defaultFormat.format(obj.optInt("mandateAmount").toLong())
                viewHolder.itemView.findViewById<TextView>(R.id.tvAmount).text = formatted

                // The status match is case-insensitive, and the badge text is the status itself
                // with its first letter capitalised. APPROVED, REJECTED and the
                // client-authentication wait state all hide the three actions.
                if (obj.optString("status").equals("APPROVED", ignoreCase = true)) {
                    viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).setBackgroundResource(R.drawable.bg_mandate_status_true)
                    viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).text = Utils.setFirstLetterCapital(obj.optString("status"))
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).visibility = View.GONE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).visibility = View.GONE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).visibility = View.GONE
                } else if (obj.optString("status").equals("REJECTED", ignoreCase = true)) {
                    viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).setBackgroundResource(R.drawable.bg_mandate_status_rejected)
                    viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).text = Utils.setFirstLetterCapital(obj.optString("status"))
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).visibility = View.GONE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).visibility = View.GONE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).visibility = View.GONE
                } else if (obj.optString("status").equals("WAITING FOR CLIENT AUTHENTICATION", ignoreCase = true)) {
                    // This waiting state uses the same rejected background as REJECTED.
                    viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).setBackgroundResource(R.drawable.bg_mandate_status_rejected)
                    viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).text = Utils.setFirstLetterCapital(obj.optString("status"))
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).visibility = View.GONE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).visibility = View.GONE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).visibility = View.GONE
                } else {
                    // Any status not matched above, including an empty one, is labelled Pending
                    // and gets its buttons from the mandate type.
                    viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).setBackgroundResource(R.drawable.bg_mandate_status_false)
                    viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).text = "Pending"

                    val mandateValue: String = obj.optString("mandateType")
                    if (TextUtils.isEmpty(mandateValue) || mandateValue == "null") {
                        viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_mandate_type).visibility = View.GONE
                    } else {
                        viewHolder.itemView.findViewById<TextView>(R.id.tvMendateTypeValue).text = mandateValue
                        viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_mandate_type).visibility = View.VISIBLE
                    }
                   // Buttons for exchange "2": an untyped or "X" mandate shows download and
                   // upload; "N" shows only activate; "ISP" shows none. Any other type leaves the
                   // recycled visibility as it was.
                   if (mandateValue.isEmpty() || mandateValue.equals("null", ignoreCase = true)) {
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).visibility = View.VISIBLE
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).visibility = View.VISIBLE
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).visibility = View.GONE
                    } else {
                        if (mandateValue.equals("N", ignoreCase = true)) {
                            viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).visibility = View.GONE
                            viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).visibility = View.GONE
                            viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).visibility = View.VISIBLE
                        } else {
                            if  (mandateValue.equals("X",ignoreCase = true)) {
                                viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).visibility = View.VISIBLE
                                viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).visibility = View.VISIBLE
                                viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).visibility = View.GONE
                            } else
                            {
                                if (mandateValue.equals("ISP", ignoreCase = true)){
                                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).visibility = View.GONE
                                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).visibility = View.GONE
                                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }

        }

        // The handler reads the session again at click time. Exchange "1" passes iinMandateId and
        // brokerDealerCode, exchange "2" passes bseid and id, and any other value does nothing.
        viewHolder.itemView.findViewById<LinearLayout>(R.id.llDownload).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                if(mSession.getExchangeNseBseMfu().equals("1")){
                    (mContext as MandateListActivity).downloadMandateForm(obj.optString("iinMandateId"),obj.optString("brokerDealerCode"))
                }else{
                    if (mSession.getExchangeNseBseMfu().equals("2")){
                        (mContext as MandateListActivity).downloadMandateForm(obj.optString("bseid"),obj.optString("id"))
                    }
                }

            }

        })

        viewHolder.itemView.findViewById<LinearLayout>(R.id.llUpload).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Sends the whole record as a JSON string under "result" and the host activity's
                // mAppId under "appid", so the upload screen gets every field of the row.
                val intent = Intent(mContext, NseBseUploadMandateActivity::class.java)
                intent.putExtra("result", obj.toString())
                intent.putExtra("appid", (mContext as MandateListActivity).mAppId)
                mContext.startActivity(intent)

            }

        })

        // Always passes bseid and uccMandateCode, whatever the exchange setting. Under the shown
        // bind rules this button is visible only for exchange "2" type "N" rows.
        viewHolder.itemView.findViewById<LinearLayout>(R.id.llActivate).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {

                (mContext as MandateListActivity).getActivateMandate(obj.optString("bseid"),obj.optString("uccMandateCode"))
            }

        })

        // Both dates go through Utils.formatedDate3 before being joined as "start To end".
        val startDate = Utils.formatedDate3(obj.optString("startDate"))
        val endDate = Utils.formatedDate3(obj.optString("endDate"))
        viewHolder.itemView.findViewById<TextView>(R.id.tvMandateDate).text = "$startDate To $endDate"
        // Only the formatted start date decides visibility. If the start formats to an empty
        // string the line is hidden even when an end date exists, and an empty end still shows
        // "start To ".
        if (startDate == "") {
            viewHolder.itemView.findViewById<TextView>(R.id.tvMandateDate).visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvMandateDate).visibility = View.VISIBLE
        }

    }

    /**
     * Row count follows mDataList directly, so any outside change to that list must be followed by
     * a notify call.
     */
    override fun getItemCount(): Int = mDataList.size

    /**
     * Replaces the contents, stores the type and calls notifyDataSetChanged, so every visible row
     * is rebound.
     */
    fun updateList(list: List<JSONObject>, type: String) {
        mDataList.clear()
        mDataList.addAll(list)
        mType = type

        // Marks only the first position as selected; for three items the map becomes {0=true,
        // 1=false, 2=false}.
        for (i in list.indices) mHashSelection[i] = i == 0
        notifyDataSetChanged()
    }

    /**
     * Holds no view references, so onBindViewHolder looks each view up with findViewById on every
     * bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Callback type the constructor takes, reporting a row position.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

}
