package lorvabex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R
import lorvabex.utils.AppSession

/**
 * Asks for the broker's domain (the host the app talks to) and keeps it in
 * AppSession.userBrokerDomain, loads that broker's app settings (SplashActivity.loadAppInfo),
 * then opens the login, or the sign-up when the extra `login_come_from` is "Register" (the
 * home's sign-up link; "Dashboard" or none means login).
 */
class DomainActivity : AppCompatActivity() {

    private lateinit var mSession: AppSession
    private lateinit var etDomain: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_domain)
        mSession = AppSession.getInstance(this)
        etDomain = findViewById(R.id.et_domain)
        etDomain.setText(mSession.userBrokerDomain)
        findViewById<View>(R.id.btn_domain_continue).setOnClickListener { onContinue() }
    }

    private fun onContinue() {
        // The app puts "https://" in front itself, so a typed scheme or trailing slash is dropped.
        val domain = etDomain.text.toString().trim()
            .replace(Regex("^https?://", RegexOption.IGNORE_CASE), "").trimEnd('/')
        if (domain.isEmpty()) {
            etDomain.error = getString(R.string.domain_error_empty)
            return
        }
        mSession.userBrokerDomain = domain
        val intent = if (intent.getStringExtra("login_come_from") == "Register") {
            Intent(this, RegisterActivity::class.java).putExtra("domain_name", domain)
        } else {
            Intent(this, LoginActivity::class.java)
        }
        SplashActivity.loadAppInfo(this, domain) {
            startActivity(intent)
            finish()
        }
    }
}
