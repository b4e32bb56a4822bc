/*
 * Runs a video KYC page inside a WebView and, once the page lands on the redirect URL, shows a
 * completion dialog that leads to OnBoardingActivity. onCreate reads the app info JSON from the
 * session, then the intent extras, then starts the WebView. The URLs must be read before
 * setUpWebView loads mKycUrl and compares pages against mRedUrl. The dialog fills in contact
 * details from the app info, and its OK button forwards the result data and domain name and closes
 * this screen.
 */
package lorvabex.common.onboarding

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.iw.manishaggarwal.R
import com.wang.avi.AVLoadingIndicatorView

import lorvabex.utils.AppSession

import org.json.JSONException
import org.json.JSONObject

class VideoKycActivity : AppCompatActivity() {
    var mSession: AppSession? = null
    private var mDomainName = ""
    private var mResultData = ""
    private var mKycUrl = ""
    private var mRedUrl = ""

    private var mAppJSONObject: JSONObject? = null
    lateinit var mBundle: Bundle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_kyc)
        initializer()
        getDataFromBundle()
        setUpWebView()
        findViewById<ImageView>(R.id.iv_video_kyc_back).setOnClickListener { finish() }
    }

    private fun initializer() {
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        // Empty app info gives an empty object. Malformed app info leaves mAppJSONObject null, so
        // the later optString calls yield null and the dialog fields keep their layout text.
        if (!TextUtils.isEmpty(mSession?.appInfo)) {
            try {
                mAppJSONObject = JSONObject(mSession?.appInfo)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            mAppJSONObject = JSONObject()
        }
    }

    private fun getDataFromBundle() {
        val intent = intent
        // Missing extras fall back to the session domain or to empty strings.
        mDomainName = if (intent != null && intent.hasExtra("domain_name")) {
            intent.getStringExtra("domain_name")!!
        } else {
            mSession!!.userBrokerDomain
        }
        mResultData = if (intent != null && intent.hasExtra("result")) {
            intent.getStringExtra("result")!!
        } else {
            ""
        }
        mKycUrl = if (intent != null && intent.hasExtra("kyc_url")) {
            intent.getStringExtra("kyc_url")!!
        } else {
            ""
        }
        // With an empty redirect URL, the completion check in onPageFinished matches only a page
        // whose url is empty.
        mRedUrl = if (intent != null && intent.hasExtra("redirect_url")) {
            intent.getStringExtra("redirect_url")!!
        } else {
            ""
        }
    }

    private fun callKYCDialog() {
        val dialog = Dialog(this, R.style.Theme_AppCompat_Light)
        dialog.setContentView(R.layout.video_kyc_complete_dialog)

        val mTvEmail = dialog.findViewById<TextView>(R.id.tv_email)
        val mTvMobile = dialog.findViewById<TextView>(R.id.tv_phone)
        val mWeb = dialog.findViewById<TextView>(R.id.tv_Website)

        // Each field is set only when the value is non-empty and not the literal text "null",
        // which optString returns for a JSON null.
        if (!TextUtils.isEmpty(mAppJSONObject?.optString("email"))) if (!mAppJSONObject?.optString("email").equals("null", ignoreCase = true)) mTvEmail.text = mAppJSONObject?.optString("email")
        if (!TextUtils.isEmpty(mAppJSONObject?.optString("mobileNo1"))) if (!mAppJSONObject?.optString("mobileNo1").equals("null", ignoreCase = true)) mTvMobile.text = mAppJSONObject?.optString("mobileNo1")
        if (!TextUtils.isEmpty(mAppJSONObject?.optString("website"))) if (!mAppJSONObject?.optString("website").equals("null", ignoreCase = true)) mWeb.text = mAppJSONObject?.optString("website")

        // Dismissing fires KycDialogDismissListener, which does nothing. The new activity gets the
        // same result and domain this one received.
        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                val intent = Intent(applicationContext, OnBoardingActivity::class.java)
                intent.putExtra("result", mResultData)
                intent.putExtra("domain_name", mDomainName)
                intent.putExtra("result", mResultData)
                startActivity(intent)
                finish()
            }
        })
        // Back closes the dialog without starting OnBoardingActivity, leaving the WebView on
        // screen.
        dialog.setCancelable(true)
        dialog.setOnDismissListener(KycDialogDismissListener)
        dialog.show()
    }

    private fun setUpWebView() {
        findViewById<WebView>(R.id.wv_kyc).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wv_kyc).webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The loader shows on each page start and hides on each finish, including
                // redirects within the flow.
                findViewById<AVLoadingIndicatorView>(R.id.progressBar5).smoothToShow()
            }

            // Keep all navigation inside this WebView
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    view.loadUrl(url)
                }
                // Returning true tells the WebView the load was handled here, so its default
                // handling is skipped.
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<AVLoadingIndicatorView>(R.id.progressBar5).smoothToHide()
                // Landing on the redirect URL means the video KYC flow is finished
                if (view?.url.equals(mRedUrl, ignoreCase = true)) {
                    // Each finished load of the redirect page opens a new dialog.
                    callKYCDialog()
                }
            }
        }
        findViewById<WebView>(R.id.wv_kyc).loadUrl(mKycUrl)
    }
}
