package lorvabex.broker.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.iw.manishaggarwal.R
import lorvabex.activity.AppApplication
import lorvabex.activity.ShareDeepLinkActivity
import lorvabex.broker.fragment.FragHomeBrokerV2
import lorvabex.client.fragments.help.HelpHostFragment
import lorvabex.client.fragments.others.ToolbarFragment
import lorvabex.common.calculator.CalculatorFragment
import lorvabex.common.lock.AppLockOptionActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config

/**
 * The broker's home and the logged-out home: the toolbar activity_main_toolbar over a fragment
 * container (container_body) that opens on FragHomeBrokerV2. Extras from CalculatorsActivity:
 * `cameFrom`="calculator" with `calculator` N opens calculator N instead of the home (back returns
 * to the calculator list). Hosted screens report themselves with setMainVisibility; the toolbar
 * hides under a screen that brings its own ToolbarFragment.
 */
open class BrokerActivity : AppCompatActivity() {

    private lateinit var mToolbar: Toolbar
    /** The screen that last called setMainVisibility. */
    private var mCurrentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broker)
        mToolbar = findViewById(R.id.activity_main_toolbar)
        setSupportActionBar(mToolbar)
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f === mCurrentFragment) {
                    mToolbar.visibility = if (f.childFragmentManager.fragments.any { it is ToolbarFragment }) View.GONE else View.VISIBLE
                }
            }
        }, false)
        if (savedInstanceState == null) {
            if (intent.getStringExtra("cameFrom") == "calculator") {
                val calculator = CalculatorFragment.newInstance(intent.getIntExtra("calculator", 0))
                setMainVisibility(calculator, null)
                supportFragmentManager.beginTransaction().replace(R.id.container_body, calculator).commit()
            } else {
                supportFragmentManager.beginTransaction().replace(R.id.container_body, FragHomeBrokerV2()).commit()
            }
        }
    }

    /**
     * Opens screen N of the home: 39 help (contact, FAQ, more), 64 security (the app lock setting).
     * 49 (goal-based planning, smart save) has no screen in the code and does nothing.
     */
    fun displayViewOther(position: Int, bundle: Bundle?) {
        when (position) {
            39 -> {
                val fragment = HelpHostFragment()
                fragment.arguments = bundle
                supportFragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack(null).commit()
            }
            64 -> startActivity(Intent(this, AppLockOptionActivity::class.java))
        }
    }

    /** The home's own entry for a logged-in user: share the onboarding link that refers new users to them. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (AppSession.getInstance(this).hasLoging) menu.add(Menu.NONE, SHARE_LINK, Menu.NONE, R.string.lbl_share_link_title)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != SHARE_LINK) return super.onOptionsItemSelected(item)
        val session = AppSession.getInstance(this)
        // The link SplashActivity reads as the sign-up's referrer, on the app's link host.
        val link = Uri.parse(Config.DEEP_LINKING_SHORT_URL).buildUpon().path("/")
            .appendQueryParameter("referredByUid", session.uid).appendQueryParameter("referredByLevelNo", session.levelNo).build()
        startActivity(Intent(this, ShareDeepLinkActivity::class.java).putExtra("url", link.toString()))
        return true
    }

    /** Opens calculator N over the home: 3 SIP, 4 EMI, 5 cost of delay, 6 retirement, 7 education, 8 marriage, 10 lumpsum. */
    fun displayViewCalculator(calculator: Int, bundle: Bundle?) {
        val fragment = CalculatorFragment.newInstance(calculator)
        setMainVisibility(fragment, null)
        supportFragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack(null).commit()
    }

    /** A hosted screen tells the shell it is on screen (the bundle is always null). */
    fun setMainVisibility(fragment: Fragment, bundle: Bundle?) {
        mCurrentFragment = fragment
    }

    /** Asks before logging out; yes forgets the login and starts the app again at the splash screen. */
    fun showLogOutAlert() {
        AlertDialog.Builder(this)
            .setTitle(R.string.logout_title)
            .setMessage(R.string.logout_msg)
            .setPositiveButton(R.string.txt_yes) { dialog, _ ->
                dialog.dismiss()
                (application as AppApplication).logOutAndRestart(this)
                finish()
            }
            .setNegativeButton(R.string.txt_no) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    companion object {
        const val SHARE_LINK = 80
    }
}
