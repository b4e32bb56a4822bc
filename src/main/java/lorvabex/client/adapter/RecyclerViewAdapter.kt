/*
 * Builds the rows of a navigation drawer list from NavMenuModel items, where each item's viewType
 * picks one of six row layouts and holder classes. getItemViewType and onBindViewHolder both read
 * list[position].viewType, so the holder that onCreateViewHolder inflates is the one that
 * onBindViewHolder casts to. The call row stores its two phone numbers in mCall1 and mCall2. Its
 * click listeners read them later, through requestCallPermission, once CALL_PHONE is granted, and
 * then open the dialer. Social links and the request-call label open WebViewActivity, with a title
 * extra and a url extra taken from the model's social-media JSON.
 */
package lorvabex.client.adapter

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.squareup.picasso.Picasso

import lorvabex.activity.WebViewActivity
import lorvabex.utils.model.NavMenuModel

/**
 * context must be an Activity, because the permission request and the settings launch cast it.
 * Every holder reads list at bind time, so a change to list reaches the rows only after the
 * matching notify call.
 */
class RecyclerViewAdapter(
    val context: Context, var list: ArrayList<NavMenuModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Written by View2ViewHolder.bind and read only when the permission callback dials, so these
     * hold the numbers from whichever call row was bound most recently.
     */
    private var mCall1 = ""
    private var mCall2 = ""

    /**
     * These values must match NavMenuModel.viewType. Judged by the inflated layouts, 1 is the
     * header, 2 the call row, 3 a secondary menu, 4 a primary menu, 5 the footer and 6 a thick
     * divider.
     */
    companion object {
        const val VIEW_TYPE_ONE = 1
        const val VIEW_TYPE_TWO = 2
        const val VIEW_TYPE_THREE = 3
        const val VIEW_TYPE_FOUR = 4
        const val VIEW_TYPE_FIVE = 5
        const val VIEW_TYPE_SIX = 6
    }

    /**
     * Dialing happens only in the granted callback. callType "1" (compared ignoring case) dials
     * mCall1, and any other value dials mCall2. A denial shows the settings dialog only when it is
     * permanent, and an ordinary denial does nothing.
     */
    internal fun requestCallPermission(callType: String) {
        Dexter.withActivity(context as Activity)
            .withPermission(Manifest.permission.CALL_PHONE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    if (callType.equals("1", true)) {
                        onCallNumOneClick()
                    } else {
                        onCallNum2Click()
                    }
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    if (response.isPermanentlyDenied()) {
                        showSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest,
                    token: PermissionToken
                ) {
                    // Continuing the token lets the system permission prompt show again, with no
                    // custom explanation first.
                    token.continuePermissionRequest()
                }

            }).check()
    }

    /**
     * Offered only after a permanent denial, since the app cannot ask again. The positive button
     * closes the dialog, then opens the app's settings page so the user can grant the permission
     * there.
     */
    private fun showSettingsDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setPositiveButton("GOTO SETTINGS",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
                openSettings()
            })
        builder.setNegativeButton("Cancel",
            DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
        builder.show()
    }

    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI built from the activity's own package name points the details screen at
        // this app. Request code 101 comes back to that activity's onActivityResult.
        val uri = Uri.fromParts("package", (context as Activity).packageName, null)
        intent.setData(uri)
        (context as Activity).startActivityForResult(intent, 101)
    }

    private fun onCallNumOneClick() {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data = Uri.parse("tel:$mCall1")
        context.startActivity(callIntent)

    }

    private fun onCallNum2Click() {
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data = Uri.parse("tel:$mCall2")
        context.startActivity(callIntent)
    }

    /**
     * Any viewType other than 1 to 5 falls back to the divider layout, so an unexpected value
     * still gets a holder instead of failing here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        when (viewType) {
            VIEW_TYPE_ONE -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_row_drawer_header, parent, false)
                return View1ViewHolder(view)
            }
            VIEW_TYPE_TWO -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_row_drawer_call, parent, false)
                return View2ViewHolder(view)
            }
            VIEW_TYPE_THREE -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_row_drawer_secondary_menus, parent, false)
                return View3ViewHolder(view)
            }
            VIEW_TYPE_FOUR -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_row_drawer_primary_menus, parent, false)
                return View4ViewHolder(view)
            }
            VIEW_TYPE_FIVE -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_row_drawer_footer, parent, false)
                return View5ViewHolder(view)
            }
            VIEW_TYPE_SIX -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_row_drawer_thick_divider, parent, false)
                return View6ViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_row_drawer_thick_divider, parent, false)
                return View6ViewHolder(view)
            }
        }

    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // This when has no else branch. An item with an unknown viewType therefore gets the
        // fallback divider holder and is never bound.
        when (list!![position].viewType) {

            VIEW_TYPE_ONE -> {
                (holder as View1ViewHolder).bind(position)
            }
            VIEW_TYPE_TWO -> {
                (holder as View2ViewHolder).bind(position)
            }
            VIEW_TYPE_THREE -> {
                (holder as View3ViewHolder).bind(position)
            }
            VIEW_TYPE_FOUR -> {
                (holder as View4ViewHolder).bind(position)
            }
            VIEW_TYPE_FIVE -> {
                (holder as View5ViewHolder).bind(position)
            }
            VIEW_TYPE_SIX -> {
                (holder as View6ViewHolder).bind(position)
            }
        }
    }

    /**
     * Returning the model's own viewType makes RecyclerView pass it to onCreateViewHolder and
     * recycle holders per type, which is what keeps the casts in onBindViewHolder valid.
     */
    override fun getItemViewType(position: Int): Int {
        return list!![position].viewType
    }

    private inner class View1ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var mIvNavLogo: ImageView = itemView.findViewById(R.id.iv_nav_drawer_logo)

        fun bind(position: Int) {
            val model: NavMenuModel = list!![position]

            // A remote logo is loaded only when the app name string matches one specific name
            // (ignoring case) and mServerLogo is not empty. In that case Picasso shows the bundled
            // logo if the load fails. Every other case sets the bundled logo directly.
            if (context.getString(R.string.app_name).equals("Mint", true)) {
                if (model.mServerLogo != "") {
                    Picasso.with(context).load(model.mServerLogo).error(R.mipmap.app_logo_secondry)
                        .into(mIvNavLogo)
                } else {
                    mIvNavLogo.setImageResource(R.mipmap.app_logo_secondry)
                }
            } else {
                mIvNavLogo.setImageResource(R.mipmap.app_logo_secondry)
            }

        }
    }

    inner class View2ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var phn1: TextView = itemView.findViewById(R.id.textView57)
        var phn2: TextView = itemView.findViewById(R.id.textView58)
        var mReqCall: TextView = itemView.findViewById(R.id.tv_request_call)

        fun bind(position: Int) {
            val model: NavMenuModel = list!![position]


            // Empty text and the literal string "null" both count as missing, which keeps the
            // layout's default text. mCall1 is read back from the TextView, so it holds either the
            // model text or that default. When mDescText is null, mCall1 keeps its earlier value.
            if (model.mDescText != null) {
                if (!TextUtils.isEmpty(model.mDescText) && model.mDescText != "null") {
                    phn1.setText(model.mDescText)
                }
                mCall1 = phn1.text.toString()
            }
            if (model.mSecDesc != null) {
                if (!TextUtils.isEmpty(model.mSecDesc) && model.mSecDesc != "null") {
                    phn2.setText(model.mSecDesc)
                }
                mCall2 = phn2.text.toString()
            }

            // The listeners pass only the slot, not the number. The number dialed is whatever
            // mCall1 or mCall2 holds when the permission is granted.
            phn1.setOnClickListener {
                requestCallPermission("1")
            }
            phn2.setOnClickListener {
                requestCallPermission("2")
            }

            // Opens the "W" entry of mSocialMediaJson in the web view. A null JSON object puts a
            // null url extra, and a missing key gives the empty string from optString.
            mReqCall.setOnClickListener {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("title", "WhatsApp")
                intent.putExtra("url", model.mSocialMediaJson?.optString("W"))
                context.startActivity(intent)
            }
        }
    }

    /**
     * Secondary menu row. mIcon must be non-null, because the !! below throws otherwise.
     */
    private inner class View3ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var mIvIcon: ImageView = itemView.findViewById(R.id.iv_mail)
        var mTvLeftContent: TextView = itemView.findViewById(R.id.tv_mail)
        var mTvRightContent: TextView = itemView.findViewById(R.id.textView59)

        fun bind(position: Int) {
            val model: NavMenuModel = list!![position]
            mIvIcon.setImageResource(model.mIcon!!)
            mTvLeftContent.setText(model.textData)

            model.mDescText
            // When the description is empty or "null", the right-hand TextView is cleared so a
            // recycled holder does not show text from an earlier bind.
            if (!TextUtils.isEmpty(model.mDescText) && model.mDescText != "null") {
                mTvRightContent.setText(model.mDescText)
            } else {
                mTvRightContent.setText("")
            }
        }
    }

    /**
     * Primary menu row, showing only an icon and a label. As in the secondary row, mIcon must be
     * non-null.
     */
    private inner class View4ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var mIvIcon: ImageView = itemView.findViewById(R.id.iv_security_settings)
        var mTvLeftContent: TextView = itemView.findViewById(R.id.tv_settings)

        fun bind(position: Int) {
            val model: NavMenuModel = list!![position]
            mIvIcon.setImageResource(model.mIcon!!)
            mTvLeftContent.setText(model.textData)
        }
    }

    /**
     * Footer row with the name, address, a second address line and six social links.
     */
    inner class View5ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var mTvLeftContent: TextView = itemView.findViewById(R.id.tv_company_name)
        var mTvRightContent: TextView = itemView.findViewById(R.id.tv_company_address)
        var mGoogleAddress: TextView = itemView.findViewById(R.id.textView63)
        var mIvFb: ImageView = itemView.findViewById(R.id.imageView21)
        var mIvTwitter: ImageView = itemView.findViewById(R.id.imageView26)
        var mIvYoutube: ImageView = itemView.findViewById(R.id.imageView30)
        var mIvLink: ImageView = itemView.findViewById(R.id.imageView22)
        var mIvWa: ImageView = itemView.findViewById(R.id.imageView28)
        var mIvInstant: ImageView = itemView.findViewById(R.id.imageView27)

        fun bind(position: Int) {

            val model: NavMenuModel = list!![position]

            model.textData
            // Each of the three text fields follows the same rule: empty or "null" values leave
            // the TextView's current text in place.
            if (!TextUtils.isEmpty(model.textData) && model.textData != "null") {
                mTvLeftContent.setText(model.textData)
            }

            // Selecting the TextView is what lets a marquee scroll run, in case its layout sets
            // one.
            mTvLeftContent.setSelected(true)

            model.mDescText
            if (!TextUtils.isEmpty(model.mDescText) && model.mDescText != "null") {
                mTvRightContent.setText(model.mDescText)
            }

            model.mSecDesc
            if (!TextUtils.isEmpty(model.mSecDesc) && model.mSecDesc != "null") {
                mGoogleAddress.setText(model.mSecDesc)
            }

            var intent = Intent(context, WebViewActivity::class.java)

            mIvFb.setOnClickListener {
                intent.putExtra("title", "Facebook")
                intent.putExtra("url", model.mSocialMediaJson?.optString("F"))

                context.startActivity(intent)
            }
            mIvTwitter.setOnClickListener {
                intent.putExtra("title", "Twitter")
                intent.putExtra("url", model.mSocialMediaJson?.optString("T"))

                context.startActivity(intent)
            }
            mIvYoutube.setOnClickListener {
                intent.putExtra("title", "Youtube")
                intent.putExtra("url", model.mSocialMediaJson?.optString("Y"))
                context.startActivity(intent)
            }
            mIvLink.setOnClickListener {
                intent.putExtra("title", "LinkedIn")
                intent.putExtra("url", model.mSocialMediaJson?.optString("L"))
                context.startActivity(intent)
            }
            mIvInstant.setOnClickListener {
                intent.putExtra("title", "Instagram")
                intent.putExtra("url", model.mSocialMediaJson?.optString("I"))
                context.startActivity(intent)
            }
            mIvWa.setOnClickListener {
                intent.putExtra("title", "WhatsApp")
                intent.putExtra("url", model.mSocialMediaJson?.optString("W"))
                context.startActivity(intent)
            }

        }
    }

    /**
     * Divider row. It shows only its inflated layout, and bind reads the model but sets nothing.
     */
    private inner class View6ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val model: NavMenuModel = list!![position]
        }

    }
}
