package lorvabex.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R

/**
 * A web page in the app: extras `title`, `url`; `isShowToolBar` = "yes" shows the title bar,
 * `isShowLoader` = true shows a spinner until the page has loaded.
 */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        title = intent.getStringExtra("title")
        if (intent.getStringExtra("isShowToolBar") != "yes") supportActionBar?.hide()
        val loader = findViewById<ProgressBar>(R.id.pb_web)
        loader.visibility = if (intent.getBooleanExtra("isShowLoader", false)) View.VISIBLE else View.GONE
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                loader.visibility = View.GONE
            }
        }
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
