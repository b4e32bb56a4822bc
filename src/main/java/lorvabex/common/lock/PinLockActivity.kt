package lorvabex.common.lock

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R
import lorvabex.utils.AppSession

/**
 * The app's own PIN lock, kept in AppSession. Extra `type`:
 * - "set" (AppLockOptionActivity): a new 4-digit PIN, typed twice; it becomes the app lock
 *   (appLockType "pin", hasAppLockEnable) and the result is RESULT_OK.
 * - anything else ("verifyFromSetting" from the home's security row, or none at the start): the PIN
 *   is asked for; the right one gives RESULT_OK, a wrong one is refused. Back gives RESULT_CANCELED.
 * Started for result with AppLockOptionActivity.CUSTOM_PIN_LOCK_CODE.
 */
class PinLockActivity : AppCompatActivity() {

    private lateinit var mSession: AppSession
    private lateinit var tvTitle: TextView
    private lateinit var etPin: EditText
    private var mSetting = false
    /** While setting: the PIN typed first, waiting for its confirmation. */
    private var mFirstPin: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_lock)
        mSession = AppSession.getInstance(this)
        mSetting = intent.getStringExtra("type") == "set"
        tvTitle = findViewById(R.id.tv_pin_title)
        etPin = findViewById(R.id.et_pin)
        tvTitle.setText(if (mSetting) R.string.pin_enter_new else R.string.pin_enter)
        findViewById<View>(R.id.btn_pin_done).setOnClickListener { onDone() }
        setResult(Activity.RESULT_CANCELED)
    }

    private fun onDone() {
        val pin = etPin.text.toString()
        etPin.setText("")
        if (!pin.matches(Regex("[0-9]{4}"))) {
            etPin.error = getString(R.string.pin_error_length)
            return
        }
        if (!mSetting) {
            if (pin == mSession.appLockPin) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                etPin.error = getString(R.string.pin_error_wrong)
            }
            return
        }
        val first = mFirstPin
        if (first == null) {
            mFirstPin = pin
            tvTitle.setText(R.string.pin_confirm)
        } else if (first != pin) {
            mFirstPin = null
            tvTitle.setText(R.string.pin_enter_new)
            etPin.error = getString(R.string.pin_error_not_matched)
        } else {
            mSession.appLockPin = pin
            mSession.appLockType = "pin"
            mSession.hasAppLockEnable = true
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
