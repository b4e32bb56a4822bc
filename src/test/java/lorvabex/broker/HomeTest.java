package lorvabex.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import backend.Dashboard;
import backend.Investor;
import backend.Onboarding;
import backend.Purchases;
import backend.TopSchemes;
import backend.User;
import lorvabex.StandIn;
import lorvabex.activity.AppApplication;
import lorvabex.activity.DomainActivity;
import lorvabex.activity.ShareDeepLinkActivity;
import lorvabex.activity.SplashActivity;
import lorvabex.activity.WebActivity;
import lorvabex.activity.WebViewActivity;
import lorvabex.broker.activity.BrokerActivity;
import lorvabex.client.activity.ClientActivity;
import lorvabex.client.adapter.TopSchemesDashboardAdapter;
import lorvabex.client.fragments.help.HelpHostFragment;
import lorvabex.common.calculator.CalculatorFragment;
import lorvabex.common.calculator.CalculatorsActivity;
import lorvabex.common.debugmode.DebugActivity;
import lorvabex.common.debugmode.DebugDetailActivity;
import lorvabex.common.debugmode.db.ApiDataBase;
import lorvabex.common.debugmode.db.AppExecutors;
import lorvabex.common.factsheet.FactSheetActivity;
import lorvabex.common.lock.AppLockOptionActivity;
import lorvabex.common.lock.PinLockActivity;
import lorvabex.common.nfo.NfoActivity;
import lorvabex.common.onboarding.marketupdate.MarketUpdateActivity;
import lorvabex.common.topscheme.SearchSchemeActivity;
import lorvabex.common.topscheme.TopSchemeActivity;
import lorvabex.common.topscheme.TopSchemeActivityTest;
import lorvabex.utils.AppSession;

/** The home (FragHomeBrokerV2 in BrokerActivity / ClientActivity), its drawer, calculators, help, security and debug mode. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final AtomicInteger N = new AtomicInteger();
    private static final String LINKS = "\"aboutUsURL\":\"https://mf.example/about\",\"termsAndConditionsLink\":\"https://mf.example/terms\","
            + "\"privacyPolicyURL\":\"https://mf.example/privacy\",\"website\":\"https://mf.example\",\"email\":\"help@mf.example\","
            + "\"compName\":\"Lorvabex Wealth\",\"mobileNo1\":\"02212345678\",\"facebookLink\":\"https://facebook.example/lw\"";

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        for (String key : new String[]{"specialMessage", "specialMessageLink", "popupMessage", "popupURL", "popupImagePath"}) {
            StandIn.brokerSettings().getJSONObject("appInfo").put(key, "");
        }
        AppApplication.DASHBOARD_BROKER = "";
        java.util.concurrent.CountDownLatch logged = new java.util.concurrent.CountDownLatch(1);   // the calls' log written first: closing under a write deadlocks
        AppExecutors.getInstance().diskIO().execute(logged::countDown);
        logged.await();
        ApiDataBase.getInstance(app).close();
        java.lang.reflect.Field f = ApiDataBase.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The distributor's app info, as the stand-in's broker serves it, with these fields; loaded by the app's start. */
    private void appInfo(String json) throws Exception {
        JSONObject info = StandIn.brokerSettings().getJSONObject("appInfo"), fields = new JSONObject(json);
        for (java.util.Iterator<String> k = fields.keys(); k.hasNext(); ) {
            String key = k.next();
            info.put(key, fields.get(key));
        }
        StandIn.launch();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView funds(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_popular_funds);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    private static Intent next(Activity a, Class<?> type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    /** A tap on drawer row N (RecyclerTouchListener reads taps from the list's touch events). */
    public static void tapRow(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv_nav_menu);
        layout(rv);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(FragmentActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static String rupees(double v) {
        NumberFormat f = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
        f.setMinimumFractionDigits(0);
        f.setMaximumFractionDigits(0);
        return f.format(v);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the tile and starts the top-scheme list it opens, as the tile starts it; the list once the stand-in has answered. */
    private static TopSchemeActivity tileList(Activity a, int tile) {
        click(a, tile);
        TopSchemeActivity list = start(TopSchemeActivity.class, next(a, TopSchemeActivity.class));
        StandIn.await(() -> list.findViewById(R.id.shimmer_view_container_top_scheme).getVisibility() == View.GONE);
        return list;
    }

    /** The scheme groups the list shows, and those the stand-in ranks in the category (its objectiveid), which has some. */
    private static void showsCategory(TopSchemeActivity list, String objectiveid) {
        List<JSONObject> ranked = TopSchemes.of(StandIn.backend()).ranking("1Year", "", objectiveid, "");
        assertTrue(ranked.size() > 0);
        assertEquals(TopSchemeActivityTest.groups(ranked), TopSchemeActivityTest.texts(list.findViewById(R.id.rv_top_scheme), R.id.tv_top_scheme_name));
    }

    @Test
    public void loggedOutHomeShowsPopularFundsTheSpecialMessageAndThePopup() throws Exception {
        AppSession s = StandIn.session(app);
        appInfo("{\"specialMessage\":\"Markets are closed on Monday\",\"specialMessageLink\":\"https://news.example/holiday\","
                + "\"popupMessage\":\"A new fund opens today\",\"popupURL\":\"https://news.example/nfo\"}");
        s.setShowDialog(true);
        s.setShowCrossDialog(true);
        BrokerActivity a = start(BrokerActivity.class, new Intent(app, BrokerActivity.class));
        RecyclerView funds = funds(a);

        assertEquals(5, funds.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cv_without_login).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cv_with_login).getVisibility());
        assertEquals("Markets are closed on Monday", text(a.getWindow().getDecorView(), R.id.tv_special_message));
        click(a, R.id.tvReadMore);
        Intent readMore = next(a, WebActivity.class);
        assertEquals("https://news.example/holiday", readMore.getStringExtra("url"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("A new fund opens today", ((TextView) popup.findViewById(R.id.tvMessage)).getText().toString());
        popup.findViewById(R.id.btnKnowMore).performClick();
        assertEquals("https://news.example/nfo", next(a, WebActivity.class).getStringExtra("url"));

        layout(funds);
        funds.findViewHolderForAdapterPosition(0).itemView.performClick();
        JSONObject first = ((TopSchemesDashboardAdapter) funds.getAdapter()).getMTopSchemeList().get(0);
        Intent fact = next(a, FactSheetActivity.class);
        assertEquals(first.optString("schemeId"), fact.getStringExtra("schemeId"));
        assertEquals(first.toString(), fact.getStringExtra("dataNfoScheme"));

        click(a, R.id.tv_login);
        assertEquals("Dashboard", next(a, DomainActivity.class).getStringExtra("login_come_from"));
        click(a, R.id.tv_sign_up);
        assertEquals("Register", next(a, DomainActivity.class).getStringExtra("login_come_from"));
    }

    @Test
    public void theClientHomesPopupBannerOpensEnlargedWhenTapped() throws Exception {
        StandIn.signIn(app, "client");
        appInfo("{\"popupImagePath\":\"https://news.example/banner.png\"}");
        ClientActivity a = start(ClientActivity.class, new Intent(app, ClientActivity.class));
        funds(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.ivBanner).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom != popup && zoom.isShowing());
        assertNotNull(zoom.findViewById(R.id.iv_zoom));
    }

    @Test
    public void brokerHomeSummarisesTheInvestorsSipsAndHoldingsOfTheBrokersClients() {
        User broker = StandIn.signIn(app, "broker");
        AppSession.getInstance(app).setName("Asha Verma");
        Backend b = StandIn.backend();
        User client = b.addUser("client", "dash" + N.incrementAndGet() + "-" + System.nanoTime() + "@mail.example", "Secret@123", "Ravi Kumar");
        client.brokerUid = broker.uid;
        Investor nse = Onboarding.of(b).addInvestor(client, "NSE", "ABCPK1234D", "Ravi Kumar");
        Investor bse = Onboarding.of(b).addInvestor(client, "BSE", "ABCPK1234D", "Ravi Kumar");
        Purchases.of(b).addLumpsum(nse, "1001", 50000);   // large cap: equity
        Purchases.of(b).addLumpsum(bse, "1003", 20000);   // liquid: not equity
        Dashboard.of(b).addSip(nse, "1001", 3000, "monthly");
        Dashboard.of(b).addSip(bse, "2001", 6000, "quarterly");
        User otherBroker = b.addUser("broker", "other" + System.nanoTime() + "@mail.example", "Secret@123", "Other");
        User stranger = b.addUser("client", "stranger" + System.nanoTime() + "@mail.example", "Secret@123", "Stranger");
        stranger.brokerUid = otherBroker.uid;
        Purchases.of(b).addLumpsum(Onboarding.of(b).addInvestor(stranger, "NSE", "ABCPS1234D", "Stranger"), "1001", 90000);

        BrokerActivity a = start(BrokerActivity.class, new Intent(app, BrokerActivity.class));
        StandIn.await(() -> text(a.getWindow().getDecorView(), R.id.tv_no_of_clients).length() > 0);

        View v = a.getWindow().getDecorView();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cv_with_login).getVisibility());
        assertEquals("2", text(v, R.id.tv_no_of_clients));
        assertEquals("2", text(v, R.id.tv_no_of_sip));
        assertEquals(rupees(70000), text(v, R.id.tv_amount_invested));
        assertEquals(rupees(5000), text(v, R.id.tv_sip_per_month));
        assertEquals("Asha Verma", text(v, R.id.tv_investor_name));
        assertTrue(funds(a).getAdapter().getItemCount() > 0);
    }

    @Test
    public void theBrokersShareEntrySharesALinkThatOpensTheAppWithTheBrokerAsReferrer() {
        User broker = StandIn.signIn(app, "broker");
        BrokerActivity home = start(BrokerActivity.class, new Intent(app, BrokerActivity.class));
        shadowOf(home).clickMenuItem(BrokerActivity.SHARE_LINK);
        ShareDeepLinkActivity share = start(ShareDeepLinkActivity.class, next(home, ShareDeepLinkActivity.class));
        String link = text(share.getWindow().getDecorView(), R.id.customEditText);
        click(share, R.id.textView76);
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        start(SplashActivity.class, open.setClass(app, SplashActivity.class));
        assertEquals(broker.uid, ((AppApplication) app).getSDeeplinkingReferUid());
        assertEquals(broker.levelNo, ((AppApplication) app).getSDeeplinkingReferLevelNo());
    }

    @Test
    public void clientHomeShowsTheClientsFundsAndTilesWithTheLoggedInObjectives() {
        StandIn.signIn(app, "client");
        StandIn.launch("1");
        ClientActivity a = start(ClientActivity.class, new Intent(app, ClientActivity.class));
        funds(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cv_with_login).getVisibility());
        assertEquals("", text(a.getWindow().getDecorView(), R.id.tv_no_of_clients));
        TopSchemeActivity global = tileList(a, R.id.cv_global_fund);
        assertEquals("76b6b9aacbab3c4309a0b88eb2dfbd8b", global.getIntent().getStringExtra("objId"));
        showsCategory(global, "87");                       // the client list's id of Global funds
        click(a, R.id.imageView23);
        assertEquals("1ab670ac9384687426a505fcfb4c5ea1", next(a, TopSchemeActivity.class).getStringExtra("objId"));
        click(a, R.id.fab_chat_anonymous);
        click(a, R.id.tvEmiCal);
        Fragment calc = shown(a);
        assertTrue(calc instanceof CalculatorFragment);
        assertEquals(4, calc.requireArguments().getInt("calculator"));
    }

    @Test
    public void aTileOpensTheListOfItsCategoryUnderItsName() {
        StandIn.session(app);
        BrokerActivity a = start(BrokerActivity.class, new Intent(app, BrokerActivity.class));
        funds(a);
        TopSchemeActivity list = tileList(a, R.id.imageView23);
        assertEquals("14", list.getIntent().getStringExtra("objId"));
        showsCategory(list, "14");
        assertEquals("Tax saving", text(list.getWindow().getDecorView(), R.id.tv_toolbar_top_scheme));
        assertEquals("Tax saving", TopSchemes.of(StandIn.backend()).ranking("1Year", "", "14", "").get(0).optString("objective"));
    }

    @Test
    public void tilesCalculatorPanelAndDrawerRowsLeadWhereTheirCodeSays() throws Exception {
        StandIn.session(app);
        appInfo("{" + LINKS + "}");
        BrokerActivity a = start(BrokerActivity.class, new Intent(app, BrokerActivity.class));
        funds(a);
        int[][] tiles = {{R.id.cv_global_fund, 87}, {R.id.iv_fd, 38}, {R.id.cv_gold, 19}, {R.id.iv_high_return, 37},
                {R.id.iv_tax_saving, 40}, {R.id.imageView25, 8}, {R.id.imageView24, 32}, {R.id.imageView23, 14}};
        for (int[] tile : tiles) {
            click(a, tile[0]);
            assertEquals(String.valueOf(tile[1]), next(a, TopSchemeActivity.class).getStringExtra("objId"));
        }
        click(a, R.id.textView46);
        assertNull(next(a, TopSchemeActivity.class).getStringExtra("objId"));
        click(a, R.id.cv_nfo);
        next(a, NfoActivity.class);
        click(a, R.id.cv_market_update);
        next(a, MarketUpdateActivity.class);
        click(a, R.id.iv_right_icon);
        next(a, SearchSchemeActivity.class);
        click(a, R.id.cv_top_sip);
        assertEquals(a.getString(R.string.top_sip_url), next(a, WebActivity.class).getStringExtra("url"));
        click(a, R.id.cv_latest_nav);
        assertEquals(a.getString(R.string.nav_url), next(a, WebActivity.class).getStringExtra("url"));
        click(a, R.id.cv_calc);
        next(a, CalculatorsActivity.class);

        // the calculator panel opens from the button and closes from its cross
        click(a, R.id.fab_chat_anonymous);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_calculators).getVisibility());
        click(a, R.id.tvSwpPlanner);
        assertEquals("SWP Planner", next(a, WebActivity.class).getStringExtra("title"));
        click(a, R.id.lumpsum_cal);
        next(a, CalculatorsActivity.class);
        click(a, R.id.iv_close_calc);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.findViewById(R.id.rl_calculators).getVisibility());

        // drawer rows by position
        tapRow(a, 3);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@mf.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tapRow(a, 4);
        assertEquals("https://mf.example", next(a, WebViewActivity.class).getStringExtra("url"));
        tapRow(a, 7);
        assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
        tapRow(a, 8);
        assertEquals(StandIn.brokerSettings().getString("playStoreLink"), shadowOf(a).getNextStartedActivity().getDataString());
        String[][] pages = {{"10", "About Us", "https://mf.example/about"}, {"11", "Terms of Use", "https://mf.example/terms"},
                {"12", "Privacy Policy", "https://mf.example/privacy"}};
        for (String[] page : pages) {
            tapRow(a, Integer.parseInt(page[0]));
            Intent web = next(a, WebViewActivity.class);
            assertEquals(page[1], web.getStringExtra("title"));
            assertEquals(page[2], web.getStringExtra("url"));
        }
        tapRow(a, 14);
        assertEquals("Dashboard", next(a, DomainActivity.class).getStringExtra("login_come_from"));
        tapRow(a, 6);   // security while logged out: the login dialog
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        login.findViewById(R.id.textView36).performClick();
        next(a, DomainActivity.class);
        tapRow(a, 9);
        assertTrue(shown(a) instanceof HelpHostFragment);
    }

    @Test
    public void eachCalculatorComputesItsResult() {
        StandIn.session(app);
        Object[][] cases = {
                {3, new String[]{"1000", "12", "10"}, R.string.calc_out_value, 232339.0},
                {4, new String[]{"100000", "12", "1"}, R.string.calc_out_emi, 8885.0},
                {5, new String[]{"1000", "12", "10", "12"}, R.string.calc_out_cost, 37518.0},
                {6, new String[]{"20000", "20", "25", "6"}, R.string.calc_out_corpus, 19242813.0},
                {7, new String[]{"1000000", "10", "6", "12"}, R.string.calc_out_goal_sip, 7708.0},
                {8, new String[]{"500000", "5", "5", "10"}, R.string.calc_out_goal_sip, 8173.0},
                {10, new String[]{"10000", "10", "2"}, R.string.calc_out_value, 12100.0}};
        int[] fields = {R.id.et_calc_input1, R.id.et_calc_input2, R.id.et_calc_input3, R.id.et_calc_input4};
        for (Object[] c : cases) {
            Intent from = new Intent(app, BrokerActivity.class).putExtra("calculator", (int) c[0]).putExtra("cameFrom", "calculator");
            BrokerActivity a = start(BrokerActivity.class, from);
            assertTrue(shown(a) instanceof CalculatorFragment);
            String[] in = (String[]) c[1];
            for (int k = 0; k < in.length; k++) ((EditText) a.findViewById(fields[k])).setText(in[k]);
            click(a, R.id.btn_calculate);
            assertEquals("calculator " + c[0], a.getString((int) c[2], rupees((double) c[3])), text(a.getWindow().getDecorView(), R.id.tv_calc_result));
        }
    }

    @Test
    public void helpShowsContactFaqAndMoreTabs() throws Exception {
        StandIn.signIn(app, "client");
        appInfo("{" + LINKS + "}");
        ClientActivity a = start(ClientActivity.class, new Intent(app, ClientActivity.class));
        a.displayViewOther(39, null);
        Fragment help = shown(a);
        assertTrue(help instanceof HelpHostFragment);
        View v = help.requireView();
        assertEquals(View.GONE, a.findViewById(R.id.activity_main_toolbar).getVisibility());
        TabLayout tabs = v.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Contact us", tabs.getTabAt(0).getText());
        assertEquals("FAQ", tabs.getTabAt(1).getText());
        assertEquals("More", tabs.getTabAt(2).getText());
        layout(v);
        assertEquals("Lorvabex Wealth", text(v, R.id.tv_contact_company));
        assertEquals("help@mf.example", text(v, R.id.tv_contact_email));
        RecyclerView faq = v.findViewById(R.id.rv_faq);
        assertEquals(10, faq.getAdapter().getItemCount());

        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_fb).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ll_yt).getVisibility());
        v.findViewById(R.id.ll_fb).performClick();
        assertEquals("https://facebook.example/lw", next(a, WebViewActivity.class).getStringExtra("url"));

        ((ViewPager) v.findViewById(R.id.v_pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        layout(v);
        v.findViewById(R.id.cvTerm).performClick();
        Intent terms = next(a, WebViewActivity.class);
        assertEquals("Terms of Use", terms.getStringExtra("title"));
        assertEquals("https://mf.example/terms", terms.getStringExtra("url"));
    }

    @Test
    public void securityOpensTheLockSettingAfterThePinIsVerified() {
        StandIn.signIn(app, "broker");
        AppSession s = AppSession.getInstance(app);
        BrokerActivity a = start(BrokerActivity.class, new Intent(app, BrokerActivity.class));
        tapRow(a, 6);   // no lock yet: straight to the setting
        next(a, AppLockOptionActivity.class);

        s.setAppLockPin("1234");
        s.setAppLockType("pin");
        s.setHasAppLockEnable(true);
        tapRow(a, 6);
        Intent verify = next(a, PinLockActivity.class);
        assertEquals("verifyFromSetting", verify.getStringExtra("type"));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(a).receiveResult(verify, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent setting = next(a, AppLockOptionActivity.class);

        AppLockOptionActivity lock = start(AppLockOptionActivity.class, setting);
        click(lock, R.id.tv_lock_pin);
        PinLockActivity pin = start(PinLockActivity.class, next(lock, PinLockActivity.class));
        for (int k = 0; k < 2; k++) {
            ((EditText) pin.findViewById(R.id.et_pin)).setText("4321");
            click(pin, R.id.btn_pin_done);
        }
        assertEquals("4321", s.getAppLockPin());
        assertEquals("pin", s.getAppLockType());
    }

    @Test
    public void debugModeUnlocksWithTheSecretKeyAndShowsTheLoggedCalls() {
        StandIn.signIn(app, "client");
        AppSession s = AppSession.getInstance(app);
        ClientActivity c = start(ClientActivity.class, new Intent(app, ClientActivity.class));
        funds(c);
        assertEquals(View.GONE, c.findViewById(R.id.extended_fab).getVisibility());
        for (int k = 0; k < 24; k++) c.findViewById(R.id.img_logo).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        c.findViewById(R.id.img_logo).performClick();
        AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
        EditText et = key.findViewById(R.id.et_secret_key);
        et.setText("wrong");
        key.findViewById(R.id.textView36).performClick();
        assertEquals("Please enter a valid secret key", String.valueOf(et.getError()));
        et.setText("debug_mode_secret_key");
        key.findViewById(R.id.textView36).performClick();
        assertTrue(s.getEnableDebug());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(SplashActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

        BrokerActivity a = start(BrokerActivity.class, new Intent(app, BrokerActivity.class));
        funds(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.extended_fab).getVisibility());
        click(a, R.id.extended_fab);
        next(a, DebugActivity.class);
        click(a, R.id.img_logo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.findViewById(R.id.tv_investor_name).performLongClick();
        Intent[] detail = new Intent[1];
        StandIn.await(() -> (detail[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(DebugDetailActivity.class.getName(), detail[0].getComponent().getClassName());
        assertTrue(detail[0].getStringExtra("API").contains("topschemes"));
    }
}
