/*
 * Shows the screen before a cheque upload and forwards the domain name and iinid to
 * ChequeUploadActivity. onCreate reads the intent extras before wiring the buttons, because the
 * upload handler sends the fields those reads fill.
 */
package lorvabex.common.onboarding.cheque

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.iw.manishaggarwal.R

import lorvabex.utils.AppSession

import kotlinx.android.synthetic.main.activity_pre_cheque.*

class PreChequeActivity : AppCompatActivity() {
    private var mDomainName: String = ""
    private var mIInId: String = ""
    var mSession: AppSession? = null
    private lateinit var mBundle: Bundle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_cheque)
        getDataFromBundle()
        setListener()
    }

    private fun getDataFromBundle() {
        mSession = AppSession.getInstance(this)
        val intent: Intent? = intent
        // An extra that is present but holds null makes the !! throw; an absent one falls back to
        // the session's broker domain.
        mDomainName = if (intent != null && intent.hasExtra("domain_name")) {
            intent.getStringExtra("domain_name")!!
        } else {
            mSession!!.userBrokerDomain
        }
        // A missing iinid becomes an empty string, which is forwarded unchanged.
        mIInId = if (intent != null && intent.hasExtra("iinid")) {
            intent.getStringExtra("iinid")!!
        } else {
            ""
        }
        // Must run before setListener's handler fires, since mBundle is lateinit and read on
        // upload.
        mBundle = Bundle()
    }

    private fun setListener() {
        iv_bck_cheque.setOnClickListener { view: View? -> onBackPressed() }
        btn_up_cheque.setOnClickListener { view: View? ->
            val intent = Intent(this, ChequeUploadActivity::class.java)
            // Uses the same keys it reads, so the next screen can read them the same way.
            intent.putExtra("domain_name",mDomainName)
            intent.putExtra("iinid",mIInId)
            intent.putExtras(mBundle)
            startActivity(intent)
        }
    }
}
