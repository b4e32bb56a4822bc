/*
 * Shows the client's risk profile result, chosen by a "riskProfile" string passed in the launching
 * intent. onCreate must run initializer before setUpRiskProfileUi, because the UI step reads the
 * session and the profile string that initializer sets. setUpRiskProfileUi fills in the client
 * name and picks a label, background color and icon for the profile. The back button leaves the
 * screen, and the reassess button opens the questionnaire and closes this screen.
 */
package lorvabex.common.riskProfile

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession

import kotlinx.android.synthetic.main.activity_risk_profile.*

class RiskProfileActivity : AppCompatActivity() {

    // Assigned only in initializer; reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var mSession: AppSession
    private var mRiskProfile = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_risk_profile)
        initializer()
        setUpRiskProfileUi()
        setListeners()
    }

    private fun setListeners() {
        iv_back_risk.setOnClickListener {
            onBackPressed()
        }
        btn_asses_again.setOnClickListener {
            val intent = Intent(this, RiskProfileQuestionnaireClientActivity::class.java)
            startActivity(intent)
            // Finishing removes this result screen from the back stack, so going back from the
            // questionnaire does not return to the old result.
            finish()

        }
    }

    private fun initializer() {
        mSession = AppSession.getInstance(this)
        val intent = intent
        // The string template turns a null extra into the text "null", which matches no profile
        // branch. A missing extra gives "".
        mRiskProfile =
            if (intent != null && intent.hasExtra("riskProfile")) "${intent.getStringExtra(
                "riskProfile")}" else ""


    }

    private fun setUpRiskProfileUi() {
        // A logged-in broker sees the selected client's name from the client JSON held in
        // AppApplication, and optString gives "" if it has no "name". Anyone else sees the
        // session's own personName.
        val clientName =
            if (mSession.hasLoging && mSession.loginType == "broker") {
                AppApplication.mJsonObjectClient.optString("name")
            } else mSession.personName

        tv_client_name.text = clientName


        // Matching is exact and case-sensitive. Any other value, such as "" or "Moderate", leaves
        // the layout's default text, color and icon.
        when (mRiskProfile) {
            "moderately conservative" -> {
                textView72.text = getString(R.string.risk_profile_mod_conservative)
                view7.setBackgroundColor(ContextCompat.getColor(this,R.color.riskColorModeratelyConservative))
                imageView38.setImageResource(R.drawable.ic_moderately_low)

            }
            "moderate" -> {
                textView72.text = getString(R.string.risk_profile_moderate)
                view7.setBackgroundColor(ContextCompat.getColor(this,R.color.riskColorModerate))
                imageView38.setImageResource(R.drawable.ic_moderate)
            }
            "moderately aggressive" -> {
                textView72.text = getString(R.string.risk_profile_mod_agressive)
                view7.setBackgroundColor(ContextCompat.getColor(this,R.color.riskColorModeratelyAggressive))
                imageView38.setImageResource(R.drawable.ic_moderately_high)
            }
            "aggressive" -> {
                textView72.text = getString(R.string.risk_profile_agressive)
                view7.setBackgroundColor(ContextCompat.getColor(this,R.color.riskColorAggressive))
                imageView38.setImageResource(R.drawable.ic_aggressive)
            }
            "conservative" -> {
                textView72.text = getString(R.string.risk_profile_conservative)
                view7.setBackgroundColor(ContextCompat.getColor(this,R.color.riskColorConservative))
                imageView38.setImageResource(R.drawable.ic_conservative)
            }
        }




    }


}
