/*
 * Builds a help and contact screen inside whichever ClientActivity or BrokerActivity hosts it. It
 * takes its session from that host and reads the session's app-info JSON. From that JSON it shows
 * only the social-media rows whose links are set, and it fills a tabbed pager with Contact and FAQ
 * pages plus an optional More page. After the view exists, onViewCreated parses the JSON into
 * mAppJSONObject and then calls setUpSocialMediaLink, updateViewPager (which calls setTabTitles)
 * and setListener in that order. The More test is written out twice, and both copies must stay
 * identical so that a third tab exists whenever it is titled.
 */
package lorvabex.client.fragments.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout
import com.iw.manishaggarwal.R

import lorvabex.activity.WebViewActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.client.adapter.FragViewPagerAdapter
import lorvabex.client.fragments.others.ToolbarFragment
import lorvabex.utils.AppSession
import lorvabex.utils.CustomViewPager

import org.json.JSONException
import org.json.JSONObject

/**
 * Has no arguments or saved state of its own. Everything it shows comes from the host activity's
 * AppSession.
 */
class HelpHostFragment : Fragment() {

    private var fragToolBar: ToolbarFragment? = null

    private var mClientActivity: ClientActivity? = null
    private var mBrokerActivity: BrokerActivity? = null

    /**
     * The six URL fields are assigned only when their matching row is made visible in
     * setUpSocialMediaLink.
     */
    private lateinit var twUrl: String
    private lateinit var instaUrl: String
    private lateinit var ldUrl: String
    private lateinit var ytUrl: String
    private lateinit var fbUrl: String
    private lateinit var waUrl: String
    private var mSession: AppSession? = null

    private var mPagerAdapter: FragViewPagerAdapter? = null
    /**
     * Assigned once in onViewCreated before any method reads it, and never left unset: any missing
     * or unreadable data gives an empty object.
     */
    private lateinit var mAppJSONObject: JSONObject

    /**
     * The host's type decides which activity reference and session are used. If the host is
     * neither type, mSession stays null and the screen later works from an empty JSON object.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is ClientActivity) {
            mClientActivity = context
            mClientActivity!!.setMainVisibility(this, null)
            mSession = AppSession.getInstance(mClientActivity)
        } else if(context is BrokerActivity) {
            mBrokerActivity = context
            mBrokerActivity!!.setMainVisibility(this, null)
            mSession = AppSession.getInstance(mBrokerActivity)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_help_host, container, false)
        // The toolbar is a child fragment declared in the inflated layout, so it is looked up
        // through childFragmentManager rather than the activity's manager.
        fragToolBar = childFragmentManager.findFragmentById(R.id.frag_toolBar) as ToolbarFragment?

        fragToolBar!!.setUpToolBar("Contact us", true, false, false, false, false, false, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // TextUtils.isEmpty is true for null as well as "", so a null session or null appInfo goes
        // straight to the empty-object branch.
        if (!TextUtils.isEmpty(mSession?.appInfo)) {
            try {
                if (mSession != null) mAppJSONObject =
                    JSONObject(mSession!!.appInfo)
            } catch (e: JSONException) {
                e.printStackTrace()
                mAppJSONObject = JSONObject()
            }
        } else {
            mAppJSONObject = JSONObject()
        }

        setUpSocialMediaLink(mAppJSONObject)
        updateViewPager(view)
        setListener()
    }

    /**
     * Each of the six keys is handled the same way. optString gives "" for a missing key, and the
     * literal text null in any case counts as absent too. For example, {"youtubeLink":"NULL"}
     * leaves the YouTube row hidden and ytUrl unassigned.
     */
    private fun setUpSocialMediaLink(mJsonViewData: JSONObject) {
        if (!TextUtils.isEmpty(mJsonViewData.optString("facebookLink")) && !mJsonViewData
                .optString("facebookLink").equals("null", ignoreCase = true)
        ) {
            (requireView().findViewById<View>(R.id.ll_fb) as LinearLayout).visibility = View.VISIBLE
            fbUrl = mJsonViewData.optString("facebookLink")
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("youtubeLink")) && !mJsonViewData
                .optString("youtubeLink").equals("null", ignoreCase = true)
        ) {
            (requireView().findViewById<View>(R.id.ll_yt) as LinearLayout).visibility = View.VISIBLE
            ytUrl = mJsonViewData.optString("youtubeLink")
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("twitterLink")) && !mJsonViewData
                .optString("twitterLink").equals("null", ignoreCase = true)
        ) {
            (requireView().findViewById<View>(R.id.ll_twitter) as LinearLayout).visibility = View.VISIBLE
            twUrl = mJsonViewData.optString("twitterLink")
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("instagramLink")) && !mJsonViewData
                .optString("instagramLink").equals("null", ignoreCase = true)
        ) {
            (requireView().findViewById<View>(R.id.ll_insta) as LinearLayout).visibility = View.VISIBLE
            instaUrl = mJsonViewData.optString("instagramLink")
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("linkedinLink")) && !mJsonViewData
                .optString("linkedinLink").equals("null", ignoreCase = true)
        ) {
            (requireView().findViewById<View>(R.id.ll_link) as LinearLayout).visibility = View.VISIBLE
            ldUrl = mJsonViewData.optString("linkedinLink")
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("whatsappLink")) && !mJsonViewData
                .optString("whatsappLink").equals("null", ignoreCase = true)
        ) {
            (requireView().findViewById<View>(R.id.ll_wa) as LinearLayout).visibility = View.VISIBLE
            waUrl = mJsonViewData.optString("whatsappLink")
        }
    }

    /**
     * The order pages are added fixes the tab indices: 0 is Contact, 1 is FAQ, 2 is More. For
     * example, if only privacyPolicyURL holds a real value, three pages are built.
     */
    private fun updateViewPager(view: View) {
        val listFragment: MutableList<Fragment> = mutableListOf()
        val mContactUsFragment : Fragment = ContactFragment()
        val mFAQFragment : Fragment = FaqFragment()
        val mMoreFragment : Fragment = MoreFragment()

        listFragment.add(mContactUsFragment)
        listFragment.add(mFAQFragment)
        
        // More is added if at least one of the terms, about-us or privacy links is non-empty and
        // not the text null.
        if ((!TextUtils.isEmpty(mAppJSONObject.optString("termsAndConditionsLink")) &&
                        !mAppJSONObject.optString("termsAndConditionsLink").equals("null", ignoreCase = true)) ||
                (!TextUtils.isEmpty(mAppJSONObject.optString("aboutUsURL")) &&
                        !mAppJSONObject.optString("aboutUsURL").equals("null", ignoreCase = true)) ||
                (!TextUtils.isEmpty(mAppJSONObject.optString("privacyPolicyURL")) &&
                        !mAppJSONObject.optString("privacyPolicyURL").equals("null", ignoreCase = true))) {
            listFragment.add(mMoreFragment)
        }
        // Uses childFragmentManager because the pages are nested inside this fragment.
        mPagerAdapter = FragViewPagerAdapter(childFragmentManager, listFragment)
        val viewPager = view.findViewById<CustomViewPager>(R.id.v_pager)
        viewPager.adapter = mPagerAdapter
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        // setupWithViewPager builds the tabs from the adapter's pages. The tabs therefore exist
        // only after this call, which is why setTabTitles runs last.
        tabLayout.setupWithViewPager(view.findViewById(R.id.v_pager))
        setTabTitles(view)
    }

    /**
     * Runs after setUpSocialMediaLink. Each row's click opens WebViewActivity with a display title
     * and the URL stored for that row, passed as the "title" and "url" extras.
     */
    private fun setListener() {
        requireView().findViewById<View>(R.id.ll_wa).setOnClickListener {
            val intent =
                Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title", "WhatsApp")
            intent.putExtra("url", waUrl)
            startActivity(intent)
        }
        requireView().findViewById<View>(R.id.ll_yt).setOnClickListener {
            val intent =
                Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title", "Youtube")
            intent.putExtra("url", ytUrl)
            startActivity(intent)
        }
        requireView().findViewById<View>(R.id.ll_fb).setOnClickListener {
            val intent =
                Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title", "Facebook")
            intent.putExtra("url", fbUrl)
            startActivity(intent)
        }
        requireView().findViewById<View>(R.id.ll_twitter).setOnClickListener {
            val intent =
                Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title", "Twitter")
            intent.putExtra("url", twUrl)
            startActivity(intent)
        }
        requireView().findViewById<View>(R.id.ll_link).setOnClickListener {
            val intent =
                Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title", "LinkedIn")
            intent.putExtra("url", ldUrl)
            startActivity(intent)
        }
        requireView().findViewById<View>(R.id.ll_insta).setOnClickListener {
            val intent =
                Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title", "Instagram")
            intent.putExtra("url", instaUrl)
            startActivity(intent)
        }
    }

    private fun setTabTitles(view: View) {
        // The !! relies on updateViewPager always adding the Contact and FAQ pages, so tabs 0 and
        // 1 exist.
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.text = "Contact us"
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.text = "FAQ"

        // Must match the test in updateViewPager exactly. If that test is true here but false
        // there, getTabAt(2) returns null and the !! throws.
        if ((!TextUtils.isEmpty(mAppJSONObject.optString("termsAndConditionsLink")) &&
                        !mAppJSONObject.optString("termsAndConditionsLink").equals("null", ignoreCase = true)) ||
                (!TextUtils.isEmpty(mAppJSONObject.optString("aboutUsURL")) &&
                        !mAppJSONObject.optString("aboutUsURL").equals("null", ignoreCase = true)) ||
                (!TextUtils.isEmpty(mAppJSONObject.optString("privacyPolicyURL")) &&
                        !mAppJSONObject.optString("privacyPolicyURL").equals("null", ignoreCase = true))) {
            view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.text = "More"
        }
    }
}
