/*
 * Shows up to three cards (terms, about us and privacy), each opening a web page whose link comes
 * from the JSON app-info string held in AppSession. onAttach takes the session from the host
 * activity. onCreateView then parses that string, hides each card whose link is empty and wires
 * the clicks. onClick reads the same parsed object to pass a title and a URL to WebViewActivity,
 * so a click uses exactly the data that decided the card's visibility.
 */
package lorvabex.client.fragments.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.iw.manishaggarwal.R

import lorvabex.activity.WebViewActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.utils.AppSession

import org.json.JSONObject

class MoreFragment : Fragment(), View.OnClickListener {

    private var mSession: AppSession? = null
    private var mBrokerActivity: BrokerActivity? = null
    private var mClientActivity: ClientActivity? = null
    /**
     * Assigned only in setUiVisibility, so it is non-null once onCreateView has run; onClick
     * relies on that through its !! reads.
     */
    private var mAppJSONObject: JSONObject? = null

    /**
     * mSession is set only when the host is a ClientActivity or a BrokerActivity; under any other
     * host it stays null, and setUiVisibility dereferences it with !!.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ClientActivity) {
            mClientActivity = context
            mSession = AppSession.getInstance(context)
        } else if (context is BrokerActivity) {
            mBrokerActivity = context
            mSession = AppSession.getInstance(context)
        }
    }

    private fun setListeners(v: View) {
        v.findViewById<CardView>(R.id.cvTerm).setOnClickListener(this)
        v.findViewById<CardView>(R.id.cv_about_us).setOnClickListener(this)
        v.findViewById<CardView>(R.id.cvPrivacy).setOnClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_more, container, false)
        // Must run before setListeners returns the view to the user, because it fills
        // mAppJSONObject, which every click branch reads.
        setUiVisibility(v)
        setListeners(v)
        return v
    }

    private fun setUiVisibility(v: View) {
        val appInfo = mSession!!.appInfo
        // TextUtils.isEmpty already treats null as empty. Missing app info hides all three cards,
        // leaving nothing clickable.
        if (appInfo == null || TextUtils.isEmpty(appInfo)) {
            mAppJSONObject = JSONObject()
            v.findViewById<CardView>(R.id.cvTerm).visibility = View.GONE
            v.findViewById<CardView>(R.id.cv_about_us).visibility = View.GONE
            v.findViewById<CardView>(R.id.cvPrivacy).visibility = View.GONE
        } else {
            // JSONObject(String) throws JSONException on malformed text, and this method does not
            // catch it.
            mAppJSONObject = JSONObject(appInfo)

            // optString returns an empty string for a missing key, so an absent key hides the card
            // just as an empty value does. For example, app info of {"aboutUsURL":"x"} leaves only
            // the About Us card visible.
            if (!TextUtils.isEmpty(mAppJSONObject!!.optString("termsAndConditionsLink"))) {
                v.findViewById<CardView>(R.id.cvTerm).visibility = View.VISIBLE
            } else {
                v.findViewById<CardView>(R.id.cvTerm).visibility = View.GONE
            }
            if (!TextUtils.isEmpty(mAppJSONObject!!.optString("aboutUsURL"))) {
                v.findViewById<CardView>(R.id.cv_about_us).visibility = View.VISIBLE
            } else {
                v.findViewById<CardView>(R.id.cv_about_us).visibility = View.GONE
            }
            if (!TextUtils.isEmpty(mAppJSONObject!!.optString("privacyPolicyURL"))) {
                v.findViewById<CardView>(R.id.cvPrivacy).visibility = View.VISIBLE
            } else {
                v.findViewById<CardView>(R.id.cvPrivacy).visibility = View.GONE
            }
        }
    }

    /**
     * Each branch reads the same key that made its card visible, so a shown card passes a
     * non-empty url; cards set to GONE receive no clicks.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cvTerm -> {
                // activity!! requires the fragment to still be attached when the click arrives.
                val intent = Intent(activity!!, WebViewActivity::class.java)
                intent.putExtra("title", "Terms of Use")
                intent.putExtra("url", mAppJSONObject!!.optString("termsAndConditionsLink"))
                startActivity(intent)
            }
            R.id.cv_about_us -> {
                val intent = Intent(activity!!, WebViewActivity::class.java)
                intent.putExtra("title", "About Us")
                intent.putExtra("url", mAppJSONObject!!.optString("aboutUsURL"))
                startActivity(intent)
            }
            R.id.cvPrivacy -> {
                val intent = Intent(activity!!, WebViewActivity::class.java)
                intent.putExtra("title", "Privacy Policy")
                intent.putExtra("url", mAppJSONObject!!.optString("privacyPolicyURL"))
                startActivity(intent)
            }
        }
    }
}
