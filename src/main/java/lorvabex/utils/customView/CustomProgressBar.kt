/*
 * Builds and shows a modal loading dialog. It inflates a layout, sets the optional title and the
 * image, and tints the spinner with the primary color. It then puts the view in a themed Dialog,
 * which it shows and returns. The same dialog is kept in the dialog field for later use.
 */
package lorvabex.utils.customView

import android.app.Dialog
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.iw.manishaggarwal.R

class CustomProgressBar {
    /**
     * Assigned only by show; reading it before the first show throws, and each call replaces the
     * previous dialog.
     */
    lateinit var dialog: Dialog

    fun show(context: Context): Dialog {
        // A null title leaves the layout's own title text untouched.
        return show(context, null, 0)
    }

    fun show(context: Context, title: CharSequence?, img: Int): Dialog {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.progress_dialog_view, null)
        if (title != null) {
            val cpTitle = v.findViewById<CustomTextViewBold>(R.id.cp_title)
            cpTitle.text = title
        }
        val logo = v.findViewById<ImageView>(R.id.iv_progress)
        logo.setImageResource(img)

        val cpBgView = v.findViewById<ConstraintLayout>(R.id.cp_bg_view)
        cpBgView.setBackgroundColor(Color.parseColor("#60000000"))

        val cpCardView = v.findViewById<CardView>(R.id.cp_cardview)
        cpCardView.setCardBackgroundColor(Color.parseColor("#70000000"))

        val progressBar = v.findViewById<ProgressBar>(R.id.cp_pbar)
        val drawable = progressBar.indeterminateDrawable
        setColorFilter(drawable, ResourcesCompat.getColor(context.resources, R.color.colorPrimary, null))
        // Looks up the title view again, so the white text color applies whether or not a title
        // was passed.
        val tv = v.findViewById<CustomTextViewBold>(R.id.cp_title)
        tv.setTextColor(Color.WHITE)

        dialog = Dialog(context, R.style.CustomProgressBarTheme)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(v)
        dialog.show()
        return dialog
    }

    fun setColorFilter(drawable: Drawable, color: Int) {
        // BlendModeColorFilter exists from API 29; older releases use the deprecated PorterDuff
        // overload with the same SRC_ATOP tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }
}
