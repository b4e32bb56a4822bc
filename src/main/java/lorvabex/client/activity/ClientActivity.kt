package lorvabex.client.activity

import android.app.AlertDialog
import android.content.Intent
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
import lorvabex.broker.fragment.FragHomeBrokerV2
import lorvabex.client.fragments.help.HelpHostFragment
import lorvabex.client.fragments.others.ToolbarFragment
import lorvabex.client.fragments.portfolioSummary.FragMySip
import lorvabex.client.fragments.portfolioSummary.FragPortfolioSchemeDetail
import lorvabex.client.fragments.portfolioSummary.FragPtShareBond
import lorvabex.client.fragments.portfolioSummary.FragPtSummaryFD
import lorvabex.client.fragments.portfolioSummary.FragPtSummaryHome
import lorvabex.client.fragments.transection.additional.common.FragStpNseBseMfu
import lorvabex.client.fragments.transection.additional.common.FragSwpNseBse
import lorvabex.client.fragments.transection.additional.sip.FragAdditionalSipMfu
import lorvabex.client.fragments.transection.additional.sip.FragAdditionalSipNse
import lorvabex.client.fragments.transection.newPurchase.FragNewPurchaseBse
import lorvabex.client.fragments.transection.newPurchase.FragNewPurchaseMfu
import lorvabex.client.fragments.transection.newPurchase.FragNewPurchaseNse
import lorvabex.common.calculator.CalculatorFragment
import lorvabex.common.lock.AppLockOptionActivity
import lorvabex.common.nfo.fragment.ChooseNfoBseProfileFragment
import lorvabex.common.nfo.fragment.ChooseNfoNseProfileFragment
import lorvabex.common.nfo.fragment.NfoBseTransactionFragment
import lorvabex.common.nfo.fragment.NfoNseTransactionFragment
import lorvabex.common.nfo.fragment.NfoSchemesFragment
import lorvabex.common.nfo.profile.ChooseNfoMfuProfileActivity
import lorvabex.common.onboarding.InvestProfileActivity
import lorvabex.common.orderstatus.OrderStatusActivity
import lorvabex.common.riskProfile.RiskProfileQuestionnaireClientActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Utils

/**
 * The client's shell: the toolbar activity_main_toolbar over a fragment container (container_body)
 * that opens on the home (FragHomeBrokerV2), where the client screens open (displayViewOther). Hosted screens report themselves with
 * setMainVisibility; the shell's toolbar hides under a screen that brings its own ToolbarFragment (the screen
 * reported or opened last, or the one whose view comes back in container_body on going back).
 * Extras: domain_name; InvestProfileActivity adds navigateTo "profile" with step (0 with nseid,
 * investorName, profileSected; 1 without) for the profile screen, which is not in the build yet.
 */
class ClientActivity : AppCompatActivity() {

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
                if (f === mCurrentFragment || f.id == R.id.container_body) {
                    mToolbar.visibility = if (f.childFragmentManager.fragments.any { it is ToolbarFragment }) View.GONE else View.VISIBLE
                }
            }
        }, false)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container_body, FragHomeBrokerV2()).commit()
        }
    }

    /**
     * Opens client screen N with the bundle as its arguments. The callers' numbers: 31 scheme
     * transactions, 38 order result, 39 FAQ, 49 goal planning, 62 FD list, 64 security (the app
     * lock setting), 68/69 NFO BSE/NSE transaction, 75 the NFO profile chooser of the session's
     * exchange (NfoSchemesFragment's tap, with dataNfoScheme; MFU's is NfoActivity's activity). 38 opens OrderStatusActivity with the
     * bundle (resultObject, bseid, paymentMessage) as extras: it reads what the order screens pass.
     * Numbers of the shell's own: 70 new purchase (of the session's exchange), 71 additional SIP,
     * 72 STP, 73 SWP (each with oldObject, tranJsonObject, transactionType, from a holding's screen 31),
     * 74 FD summary, 76 the NFO list, 80 the portfolio, 81 my SIPs, 82 shares and bonds. Each joins here as its
     * screen comes into the build; a number whose screen is not in the build does nothing. The screen opened is
     * the current one for the toolbar, as the screens that report themselves with setMainVisibility are.
     */
    fun displayViewOther(position: Int, bundle: Bundle?) {
        if (position == 64) {
            startActivity(Intent(this, AppLockOptionActivity::class.java))
            return
        }
        if (position == 75 && AppSession.getInstance(this).exchangeNseBseMfu == "3") {
            startActivity(Intent(this, ChooseNfoMfuProfileActivity::class.java).putExtras(bundle ?: Bundle()))
            return
        }
        if (position == ORDER_RESULT) {
            val intent = Intent(this, OrderStatusActivity::class.java)
            if (bundle != null) intent.putExtras(bundle)
            startActivity(intent)
            return
        }
        val fragment = screen(position) ?: return
        fragment.arguments = bundle
        setMainVisibility(fragment, null)
        supportFragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack(null).commit()
    }

    /** Whether displayViewOther has a screen for this number on the broker's exchange. */
    fun opens(position: Int): Boolean = screen(position) != null

    private fun screen(position: Int): Fragment? = when (position) {
        SCHEME_DETAIL -> FragPortfolioSchemeDetail()
        39 -> HelpHostFragment()
        68 -> NfoBseTransactionFragment()
        69 -> NfoNseTransactionFragment()
        75 -> if (AppSession.getInstance(this).exchangeNseBseMfu == "2") ChooseNfoBseProfileFragment() else ChooseNfoNseProfileFragment()
        NEW_PURCHASE -> when (AppSession.getInstance(this).exchangeNseBseMfu) {
            "2" -> FragNewPurchaseBse()
            "3" -> FragNewPurchaseMfu()
            else -> FragNewPurchaseNse()
        }
        ADDITIONAL_SIP -> when (AppSession.getInstance(this).exchangeNseBseMfu) {
            "1" -> FragAdditionalSipNse()
            "3" -> FragAdditionalSipMfu()
            else -> null
        }
        STP -> FragStpNseBseMfu()
        SWP -> FragSwpNseBse()
        FD_SUMMARY -> FragPtSummaryFD()
        NFO_LIST -> NfoSchemesFragment()
        PORTFOLIO -> FragPtSummaryHome()
        MY_SIPS -> FragMySip()
        SHARES_BONDS -> FragPtShareBond()
        else -> null
    }

    /** The shell's own entries: new purchase, the portfolio, my SIPs, shares and bonds, the FD summary, the NFO list, investment profiles, risk profile and watch list. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, NEW_PURCHASE, Menu.NONE, R.string.txt_menu_new_purchase)
        menu.add(Menu.NONE, PORTFOLIO, Menu.NONE, R.string.txt_menu_portfolio)
        menu.add(Menu.NONE, MY_SIPS, Menu.NONE, R.string.txt_menu_my_sips)
        menu.add(Menu.NONE, SHARES_BONDS, Menu.NONE, R.string.txt_menu_shares_bonds)
        menu.add(Menu.NONE, FD_SUMMARY, Menu.NONE, R.string.txt_menu_fd_summary)
        menu.add(Menu.NONE, NFO_LIST, Menu.NONE, R.string.txt_menu_nfo)
        menu.add(Menu.NONE, INVEST_PROFILES, Menu.NONE, R.string.txt_menu_invest_profiles)
        menu.add(Menu.NONE, RISK_PROFILE, Menu.NONE, R.string.txt_menu_risk_profile)
        menu.add(Menu.NONE, WATCH_LIST, Menu.NONE, R.string.txt_menu_watch_list)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            NEW_PURCHASE, PORTFOLIO, MY_SIPS, SHARES_BONDS, FD_SUMMARY, NFO_LIST -> displayViewOther(item.itemId, null)
            INVEST_PROFILES -> startActivity(Intent(this, InvestProfileActivity::class.java))
            RISK_PROFILE -> startActivity(Intent(this, RiskProfileQuestionnaireClientActivity::class.java))
            WATCH_LIST -> startActivity(Intent(this, WatchListActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Opens calculator N over the home (FragHomeBrokerV2): 3 SIP, 4 EMI, 5 cost of delay, 6 retirement, 7 education, 8 marriage. */
    fun displayViewCalculator(calculator: Int, bundle: Bundle?) {
        val fragment = CalculatorFragment.newInstance(calculator)
        setMainVisibility(fragment, null)
        supportFragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack(null).commit()
    }

    /** A hosted screen tells the shell it is on screen (the bundle is always null). */
    fun setMainVisibility(fragment: Fragment, bundle: Bundle?) {
        mCurrentFragment = fragment
    }

    /** Title case for the labels the screens show: "MONTHLY" gives "Monthly". */
    fun setUsername(text: String?): String = Utils.setFirstLetterCapital(text)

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
        const val SCHEME_DETAIL = 31
        const val ORDER_RESULT = 38
        const val NEW_PURCHASE = 70
        const val ADDITIONAL_SIP = 71
        const val STP = 72
        const val SWP = 73
        const val FD_SUMMARY = 74
        const val NFO_LIST = 76
        const val INVEST_PROFILES = 77
        const val RISK_PROFILE = 78
        const val WATCH_LIST = 79
        const val PORTFOLIO = 80
        const val MY_SIPS = 81
        const val SHARES_BONDS = 82
    }
}
