package lorvabex.activity

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import lorvabex.admin.activity.AdminActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.common.intro.SingleIntroActivity
import lorvabex.common.lock.AppLockOptionActivity
import lorvabex.common.lock.PinLockActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import org.json.JSONObject
import java.net.URLEncoder

/**
 * The launcher. The app restarts here (debug mode, session expiry, login). It keeps the referral
 * of the link that opened the app (query parameters referredByUid, referredByLevelNo) for the
 * sign-up, loads the broker's app settings (see loadAppInfo; with no domain, those of the default
 * "demo" broker), then routes by the session: the intro on the first launch; a logged-in user with an app
 * lock verifies first (the device's screen lock for "default", PinLockActivity for "pin"); then the
 * home of the user type (admin, broker, else client); logged out, the broker home.
 */
class SplashActivity : AppCompatActivity() {

    private lateinit var mSession: AppSession

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mSession = AppSession.getInstance(this)
        readReferral(intent)
        loadAppInfo(this, mSession.userBrokerDomain.ifEmpty { "demo" }) { route() }
    }

    private fun route() {
        if (!mSession.hasFirstTimeAppIntroLaunched) {
            open(Intent(this, SingleIntroActivity::class.java))
        } else if (mSession.hasLoging && mSession.hasAppLockEnable && mSession.appLockType.equals("default", true)) {
            val manager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            if (manager.isKeyguardSecure) {
                startActivityForResult(manager.createConfirmDeviceCredentialIntent(
                    getString(R.string.txt_use_your_screen_lock_pattern_to_login), ""), AppLockOptionActivity.DEFAULT_LOCK_CODE)
            } else {
                // Without a screen lock the lock cannot be verified, so it is turned off (as the home's security row does).
                mSession.setHasAppLockEnable(false)
                launchHomeScreen()
            }
        } else if (mSession.hasLoging && mSession.hasAppLockEnable && mSession.appLockType.equals("pin", true)) {
            startActivityForResult(Intent(this, PinLockActivity::class.java), AppLockOptionActivity.CUSTOM_PIN_LOCK_CODE)
        } else {
            launchHomeScreen()
        }
    }

    /** The referrer of a shared sign-up link, kept on AppApplication until step 1 of the sign-up sends it. */
    private fun readReferral(intent: Intent?) {
        val link = intent?.data ?: return
        val uid = link.getQueryParameter("referredByUid")
        if (!uid.isNullOrEmpty()) {
            val app = application as AppApplication
            app.sDeeplinkingReferUid = uid
            app.sDeeplinkingReferLevelNo = link.getQueryParameter("referredByLevelNo") ?: ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppLockOptionActivity.DEFAULT_LOCK_CODE || requestCode == AppLockOptionActivity.CUSTOM_PIN_LOCK_CODE) {
            if (resultCode == Activity.RESULT_OK) launchHomeScreen() else finish()
        }
    }

    private fun launchHomeScreen() {
        val home = if (mSession.hasLoging) {
            when (mSession.loginType) {
                "admin" -> AdminActivity::class.java
                "broker" -> BrokerActivity::class.java
                else -> ClientActivity::class.java
            }
        } else {
            BrokerActivity::class.java
        }
        AppApplication.COMING_FROM_PATH = if (home == ClientActivity::class.java) "client" else "broker"
        open(Intent(this, home))
    }

    companion object {

        /**
         * GET_APP_INFO_API of the broker's domain: keeps the broker's exchange, app info (JSON text),
         * company name, store link, contact, XIRR and onboarding flags in the session, then runs [then],
         * also when they could not be loaded (the values kept before stay).
         */
        fun loadAppInfo(activity: Activity, domain: String, then: () -> Unit) {
            val session = AppSession.getInstance(activity)
            val url = "https://" + domain + session.hostingPath + Config.GET_APP_INFO_API + URLEncoder.encode(domain, "UTF-8")
            val request = object : StringRequest(Request.Method.GET, url, Response.Listener { response ->
                val json = runCatching { JSONObject(response) }.getOrNull()
                val result = json?.optJSONObject("result")
                if (json?.optInt("status") == 0 && result != null) {
                    session.exchangeNseBseMfu = result.optString("exchange")
                    session.appInfo = result.optJSONObject("appInfo")?.toString() ?: ""
                    session.companyName = result.optString("companyName")
                    session.playStoreLink = result.optString("playStoreLink")
                    session.telNumber = result.optString("telNumber")
                    session.userEmail = result.optString("userEmail")
                    session.hasShowXirr = result.optBoolean("showXirr")
                    session.onBoarding = result.optInt("onBoarding")
                }
                then()
            }, Response.ErrorListener { then() }) {
                override fun getHeaders(): MutableMap<String, String> = hashMapOf("User-Agent" to "MintApp")
            }
            request.retryPolicy = DefaultRetryPolicy(50000, 0, 1f)
            AppApplication.requestQueue(activity).add(request)
        }
    }

    private fun open(intent: Intent) {
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(intent)
        finish()
    }
}
