/*
 * Reads a domain name and a JSON result from the launching intent and passes them on to
 * SignatureUploadActivity, together with the nseid and appid taken from that JSON. onCreate must
 * call getDataFromBundle before setListener, because setListener builds the outgoing intent from
 * the fields and bundle filled there. Both buttons launch the same intent and differ only in the
 * onscreen extra.
 */
package lorvabex.common.onboarding.signature

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.iw.manishaggarwal.R

import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomButton

import org.json.JSONObject

class PreSignatureActivity : AppCompatActivity() {

    private var mResultData: String = ""
    private lateinit var mBundle: Bundle
    private var mDomainName: String = ""
    private var mIInId: String = ""
    var mSession: AppSession? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_signature)

        getDataFromBundle()
        setListener()
    }


    private fun getDataFromBundle() {
        // The session must be set here, before the domain fallback below dereferences it.
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        intent?.let {
            // If the extra is absent, the domain comes from the session's userBrokerDomain; if
            // that extra is present but null, the !! throws.
            mDomainName = if (it.hasExtra("domain_name"))
                it.getStringExtra("domain_name")!!
            else
                mSession!!.userBrokerDomain

            mResultData = if (it.hasExtra("result"))
                it.getStringExtra("result")!!
            else
                ""
        }

        // A missing "result" is treated as an empty JSON object.
        val resultJson = if (mResultData.isEmpty()) JSONObject() else JSONObject(mResultData)

        mBundle.putString("result", mResultData)
        mBundle.putString("domain_name", mDomainName)
        // optString yields an empty string when the key is missing, so both ids are always put.
        mBundle.putString("nseid", resultJson.optString("nseid"))
        mBundle.putString("appid", resultJson.optString("appid"))
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.iv_back_pre_sign).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@PreSignatureActivity.onBackPressed()
            }
        })

        val intent = Intent(
            this@PreSignatureActivity,
            SignatureUploadActivity::class.java
        )

        intent.putExtra("domain_name", mDomainName)
        intent.putExtra("iinid", mIInId)
        // The bundle repeats domain_name with the same value, so the merge changes nothing for
        // that key.
        intent.putExtras(mBundle)

        findViewById<CustomButton>(R.id.btn_on_scree_sign).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Both listeners share one intent, so each click overwrites onscreen before
                // starting the activity.
                intent.putExtra("onscreen", "true")

                this@PreSignatureActivity.startActivity(intent)

            }
        })

        findViewById<CustomButton>(R.id.btn_up_sign).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                intent.putExtra("onscreen", "false")

                this@PreSignatureActivity.startActivity(intent)

            }
        })
    }

}
