package lorvabex.common.onboarding

import android.annotation.TargetApi
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.iw.manishaggarwal.R
import lorvabex.common.onboarding.profile.ChooseOnBoardBseProfileActivity
import lorvabex.common.onboarding.profile.ChooseOnBoardMfuProfileActivity
import lorvabex.common.onboarding.profile.ChooseOnBoardNseProfileActivity
import lorvabex.utils.AppSession
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomTextViewBold

/**
 * Hosts the onboarding steps in R.id.fl_main_container and owns back navigation between them. The
 * fragment type checks in onBackPressed are tried in order, and the back-stack count is only
 * consulted when none match.
 */
class OnBoardingActivity : AppCompatActivity(), OnFragmentChangeListener {

    /**
     * This must be assigned before back is pressed on any step that calls replaceFragments;
     * reading a lateinit before assignment throws.
     */
    lateinit var mBundle: Bundle
    private var mNavFrom = ""
    private var mKycStatusFromApi = ""
    private var mSession: AppSession? = null

    override fun onBackPressed() {
        val mCurrentFragment = supportFragmentManager.findFragmentById(R.id.fl_main_container)
        val count = supportFragmentManager.backStackEntryCount
        when {
            // The PAN/KYC step is the first screen, so back from it always leaves onboarding.
            mCurrentFragment is PanKycFragment -> {
                finish()
            }
            mCurrentFragment is PersonalInfoFragment -> {
                // Step 1 is re-shown only when the KYC status holds a real value; "0", an empty
                // string and the literal text "null" (any case) all count as no status, and back
                // then closes the activity instead.
                if (!mKycStatusFromApi.equals("0", true) && mKycStatusFromApi != "" && !mKycStatusFromApi.equals("null", true)) {
                    replaceFragments(0, mBundle)
                } else {
                    finish()
                }
            }
            mCurrentFragment is NomineeFragment -> {
                // Each later step goes back by index: nominee to 1, bank to 2, FATCA to 3,
                // matching the order in which the steps are shown.
                replaceFragments(1, mBundle)
            }
            mCurrentFragment is BankDetailFragment -> {
                // When the session's lead flag is "0", back is blocked on this step and a snackbar
                // is shown; otherwise the user returns to step 3 (index 2).
                if (mSession?.lead.equals("0", true)) UtilityKotlin.onSnackSuccess(findViewById<ImageView>(R.id.iv_back_on_board), "You profile is already created.Please proceed further", this) else replaceFragments(2, mBundle)
            }
            mCurrentFragment is FatcaFragment -> {
                // When opened from the profile screen, this step stands alone, so back leaves the
                // activity rather than walking back to step 4.
                if (mNavFrom.equals("profile", true)) {
                    finish()
                } else {
                    replaceFragments(3, mBundle)
                }
            }
            // This is reached only for fragments not matched above. With a single back-stack
            // entry, popping it would leave an empty container, so the activity finishes instead.
            count == 1 -> finish()
            else -> super.onBackPressed()
        }
    }

    /**
     * Marks steps 1–3 as done in the primary colour and steps 4–5 as pending in white, with the
     * labels inverted for contrast. Only the nominee title differs from the neighbouring step
     * methods.
     */
    private fun onStepThreeProceed() {
        findViewById<CustomTextViewBold>(R.id.tv_toolbar_title).text = getString(R.string.toolBar_title_on_boarding_nominee_details)
        findViewById<FloatingActionButton>(R.id.fab_step_1).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_1).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_1).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

        findViewById<FloatingActionButton>(R.id.fab_step_2).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_2).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_2).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_3).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_3).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_3).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_4).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.tv_horizontal_4).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<CustomTextViewBold>(R.id.tv_step_4).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

        findViewById<FloatingActionButton>(R.id.fab_step_5).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        findViewById<CustomTextViewBold>(R.id.tv_step_5).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * Same pattern as step three, with step 4 now filled. Step 5 has no connector line after it,
     * so it only gets a FAB tint and a label colour.
     */
    private fun onStepFourProceed() {
        findViewById<CustomTextViewBold>(R.id.tv_toolbar_title).text = getString(R.string.toolBar_title_on_boarding_bank_details)
        findViewById<FloatingActionButton>(R.id.fab_step_1).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_1).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_1).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

        findViewById<FloatingActionButton>(R.id.fab_step_2).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_2).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_2).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_3).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_3).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_3).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_4).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_4).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_4).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_5).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        findViewById<CustomTextViewBold>(R.id.tv_step_5).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * All five steps are filled; this is the final state of the progress bar.
     */
    private fun onStepFiveProceed() {
        findViewById<CustomTextViewBold>(R.id.tv_toolbar_title).text = getString(R.string.toolBar_title_on_boarding_fatca)
        findViewById<FloatingActionButton>(R.id.fab_step_1).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_1).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_1).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))


        findViewById<FloatingActionButton>(R.id.fab_step_2).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_2).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_2).setTextColor(ContextCompat.getColor(this, R.color.white))


        findViewById<FloatingActionButton>(R.id.fab_step_3).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_3).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_3).setTextColor(ContextCompat.getColor(this, R.color.white))


        findViewById<FloatingActionButton>(R.id.fab_step_4).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_horizontal_4).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_4).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<FloatingActionButton>(R.id.fab_step_5).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<CustomTextViewBold>(R.id.tv_step_5).setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    /**
     * Both buttons have empty handlers, so either one only closes the dialog.
     */
    fun showDialogMessage(mTitle: String, mMessage: String, mPositive: String, mNegative: String) {
        MaterialAlertDialogBuilder(this, R.style.CutShapeTheme)
            .setTitle(mTitle)
            .setMessage(mMessage)
            .setPositiveButton(mPositive) { _, _ ->
            }
            .setNeutralButton(mNegative) { _, _ ->
            }
            .show()
    }

    /**
     * The mBundle parameter shadows the property of the same name inside this method. The dialog's
     * own back arrow is hidden, so back is handled only by the key listener.
     */
    private fun showAccountConfirmationDialog(mMessage: String, mBundle: Bundle) {
        val dialogView = View.inflate(this@OnBoardingActivity, R.layout.dialog_account_confirm, null)
        val dialog = Dialog(this@OnBoardingActivity, R.style.MyAlertDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.findViewById<ImageView>(R.id.iv_back_conf_profile).visibility = View.GONE
        val mTvMessage = dialog.findViewById<TextView>(R.id.textView23)
        mTvMessage.text = mMessage

        val button = dialog.findViewById<Button>(R.id.button2)

        // The reveal runs on show because the layout's width and height are only measured by then;
        // before that they read 0 and the radius would be 0.
        dialog.setOnShowListener {
            dialogView.revealShow(dialog)
        }

        // The dialog consumes back so it cannot be dismissed directly. The same lead == "0" rule
        // as the bank step applies, and otherwise the activity's own back handling runs.
        dialog.setOnKeyListener { _, keyCode, _ ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getMSession()?.lead.equals("0", true)) UtilityKotlin.onSnackSuccess(mTvMessage, "You profile is already created.Please proceed further", this@OnBoardingActivity) else onBackPressed()
                true
            } else false
        }

        // The session's exchange value picks the profile screen: "1" NSE, "2" BSE, "3" MFU. Any
        // other value starts nothing, and the dialog is still dismissed.
        button.setOnClickListener {
            dialogView.revealShow(dialog)
            when {
                getMSession()!!.exchangeNseBseMfu.equals("1", true) -> {
                    // CLEAR_TASK with NEW_TASK drops the whole existing task, so back from the
                    // profile screen cannot return into onboarding.
                    startActivity(Intent(this@OnBoardingActivity, ChooseOnBoardNseProfileActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION })
                    finish()
                }
                getMSession()!!.exchangeNseBseMfu.equals("2", true) -> {
                    startActivity(Intent(this@OnBoardingActivity, ChooseOnBoardBseProfileActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION })
                    finish()
                }
                getMSession()!!.exchangeNseBseMfu.equals("3", true) -> {
                    startActivity(Intent(this@OnBoardingActivity, ChooseOnBoardMfuProfileActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION })
                    finish()
                }
            }
            dialog.dismiss()

        }
        // The transparent window background lets the revealed layout's own shape show, without the
        // default dialog frame around it.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    // Circular reveal of the dialog content, starting from the activity's FAB
    @TargetApi(21)
    private fun View.revealShow(dialog: Dialog){
        val dialogLayout = findViewById<View>(R.id.dialog)
        val fab = this@OnBoardingActivity.findViewById<FloatingActionButton>(R.id.fab)
        // The reveal centre is the horizontal middle of the activity's FAB, and a point below its
        // bottom edge, in the FAB's own parent coordinates.
        val x: Int = (fab.x + fab.width / 2).toInt()
        val y: Int = fab.y.toInt() + fab.height + (56)

        val height = dialogLayout.height
        val width = dialogLayout.width

        // The end radius is the layout's diagonal, so the circle grows until it covers the whole
        // view from any centre inside it. For example, 300 by 400 gives 500.
        val hypotenuse = Math.hypot(width.toDouble(), height.toDouble()).toInt()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The start radius is 0, so the layout grows from a point. It is made visible just
            // before start so the first frame is not hidden.
            val anim = ViewAnimationUtils.createCircularReveal(dialogLayout, x, y, 0f, hypotenuse.toFloat())
            dialogLayout.visibility = View.VISIBLE
            anim.duration = 700
            anim.start()
        }
        else
            throw NotImplementedError("An operation is not implemented: " + "VERSION.SDK_INT < LOLLIPOP")
    }

}
