/*
 * Lets the user pick the app lock and shows which one is on. The screen lock is saved as "default"
 * only after the keyguard's credential check returns RESULT_OK. The PIN option starts
 * PinLockActivity in "set" mode. Off clears only hasAppLockEnable. Each path ends in showStatus,
 * which reads AppSession again, so the label follows whatever was saved.
 */
package lorvabex.common.lock

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R
import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession

/**
 * The app lock setting: the device's screen lock ("default", confirmed once by the keyguard), the
 * app's own PIN ("pin", set in PinLockActivity), or off. Its request codes are those the screens
 * use when they verify the lock: DEFAULT_LOCK_CODE for the keyguard, CUSTOM_PIN_LOCK_CODE for
 * PinLockActivity.
 */
class AppLockOptionActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_LOCK_CODE = 1101
        /**
         * Must differ from DEFAULT_LOCK_CODE so that onActivityResult can tell the two returns
         * apart.
         */
        const val CUSTOM_PIN_LOCK_CODE = 1102
    }

    private lateinit var mSession: AppSession
    private lateinit var tvStatus: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_lock_option)
        mSession = AppSession.getInstance(this)
        tvStatus = findViewById(R.id.tv_lock_status)
        findViewById<View>(R.id.tv_lock_default).setOnClickListener { chooseScreenLock() }
        findViewById<View>(R.id.tv_lock_pin).setOnClickListener {
            val intent = Intent(this, PinLockActivity::class.java)
            intent.putExtra("type", "set")
            startActivityForResult(intent, CUSTOM_PIN_LOCK_CODE)
        }
        findViewById<View>(R.id.tv_lock_off).setOnClickListener {
            // appLockType and any stored PIN are left in place. showStatus still reports off
            // because it checks this flag first.
            mSession.hasAppLockEnable = false
            showStatus()
        }
        showStatus()
    }

    private fun chooseScreenLock() {
        val manager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // A null intent means no secure lock is set, and in that case the error dialog replaces
        // the keyguard step.
        val intent = if (manager.isKeyguardSecure)
            manager.createConfirmDeviceCredentialIntent(getString(R.string.txt_use_your_screen_lock_pattern_to_login), "")
        else null
        if (intent == null) {
            (application as AppApplication).showCommonDailog(this, getString(R.string.Error), getString(R.string.text_no_screen_lock), "message")
        } else {
            startActivityForResult(intent, DEFAULT_LOCK_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled keyguard check, or any other request code, leaves the session as it was.
        if (requestCode == DEFAULT_LOCK_CODE && resultCode == Activity.RESULT_OK) {
            mSession.appLockType = "default"
            mSession.hasAppLockEnable = true
        }
        // PinLockActivity keeps a new PIN itself.
        showStatus()
    }

    private fun showStatus() {
        // Any type other than "pin", including none, reads as screen lock.
        tvStatus.setText(when {
            !mSession.hasAppLockEnable -> R.string.app_lock_off
            mSession.appLockType == "pin" -> R.string.app_lock_pin
            else -> R.string.app_lock_screen
        })
    }
}
