package lorvabex.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R

/**
 * The payment page of an order, started for a result (request code 500). `type` "pay_now": `raw_data`
 * is the payment or cart URL; "call_from_cleint": `raw_data` is the payment form page the exchange
 * returned, shown as it is.
 */
class PaymentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        setTitle(R.string.txt_make_payment)
        val loader = findViewById<ProgressBar>(R.id.pb_web)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                loader.visibility = View.GONE
            }
        }
        val rawData = intent.getStringExtra("raw_data") ?: ""
        if (intent.getStringExtra("type") == "call_from_cleint") {
            webView.loadDataWithBaseURL(null, rawData, "text/html", "UTF-8", null)
        } else {
            webView.loadUrl(rawData)
        }
        setResult(Activity.RESULT_OK)
    }
}
