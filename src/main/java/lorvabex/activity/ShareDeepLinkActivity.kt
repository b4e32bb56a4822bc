/*
 * Displays a link taken from the "url" intent extra and shares it as plain text through the system
 * chooser. The header text names the company stored in the session. The image view acts as a back
 * button, and any missing link is shown and shared as an empty string.
 */
package lorvabex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.iw.manishaggarwal.R

import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomTextViewRegular

class ShareDeepLinkActivity : AppCompatActivity() {

    private lateinit var mSession: AppSession;
    /**
     * Stays empty when the intent has no "url" extra, in which case the shared message ends
     * without a link.
     */
    private var mLink: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_deep_link)
        mSession = AppSession.getInstance(this)

        intent?.apply {
            mLink = if (this.hasExtra("url")) {
                getStringExtra("url")!!
            } else {
                ""
            }
        }

        findViewById<CustomTextViewRegular>(R.id.customEditText).text = mLink
        findViewById<TextView>(R.id.textView76).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // trimIndent strips the shared indentation and the first and last blank lines,
                // leaving the prompt, one empty line, then the link.
                val strShareMessage = """
                To invest quickly, please onboard now: 
                
                $mLink
                """.trimIndent()

                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(com.wang.avi.R.string.app_name))
                intent.putExtra(Intent.EXTRA_TEXT, strShareMessage);
                // Wrapping the intent in a chooser makes the system list every app that accepts
                // text/plain under the txt_share_using title.
                startActivity(Intent.createChooser(intent, getString(R.string.txt_share_using)))
            }
        });

        findViewById<TextView>(R.id.textView75).text =
            "Share this link so that\nyour peers can access the services\nof ${mSession.companyName}"
        // Delegates to onBackPressed so the close icon behaves exactly like the system back
        // action.
        findViewById<ImageView>(R.id.imageView43).setOnClickListener {
            onBackPressed()
        }

    }
}
