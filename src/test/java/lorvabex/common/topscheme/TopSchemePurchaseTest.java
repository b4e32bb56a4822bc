/*
 * Purchase tests that start from a row's cart in the top-scheme list. cartOf signs a client in,
 * sets the exchange and allowed features, and taps the cart. choose starts that exchange's profile
 * chooser and taps its single investor row. Each test then fills the NSE, BSE or MFU purchase
 * screen and checks both the order stored in the backend's Purchases and the next screen started.
 * Investors are added between the cart tap and the chooser, so the chooser finds them when it
 * loads. The @After hook resets the client JSON held on AppApplication.
 */
package lorvabex.common.topscheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Investor;
import backend.Onboarding;
import backend.Purchases;
import backend.TopSchemes;
import backend.User;
import lorvabex.StandIn;
import lorvabex.activity.AppApplication;
import lorvabex.activity.PaymentActivity;
import lorvabex.common.nfo.NfoFixture;
import lorvabex.common.orderstatus.OrderStatusActivity;
import lorvabex.common.topscheme.profile.ChooseTopSchemeBseProfileActivity;
import lorvabex.common.topscheme.profile.ChooseTopSchemeMfuProfileActivity;
import lorvabex.common.topscheme.profile.ChooseTopSchemeNseProfileActivity;
import lorvabex.common.topscheme.transaction.TopSchemeNewBseTransactionActivity;
import lorvabex.common.topscheme.transaction.TopSchemeNewMfuTransaction;
import lorvabex.common.topscheme.transaction.TopSchemeNewNseTransaction;
import lorvabex.utils.AppSession;

/** A logged-in client buys a top scheme: the cart of its row, the exchange's profile chooser, the purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class TopSchemePurchaseTest {

    @After
    public void noClient() {
        // The static client object lives as long as the JVM does, so resetting it keeps one test's
        // client from carrying into the next.
        AppApplication.mJsonObjectClient = new JSONObject();
    }

    /** Signs a client in on the exchange ("1" NSE, "2" BSE, "3" MFU) and taps the cart of the scheme's row. */
    static Intent cartOf(User[] client, String exchange, String groupName) {
        // The array is an out parameter: the signed-in user is handed back through client[0]
        // because the method already returns the cart's intent.
        client[0] = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        StandIn.launch(exchange);
        return cartOf(groupName);
    }

    /** Taps the cart of the scheme's row in the top-scheme list of the signed-in user. */
    static Intent cartOf(String groupName) {
        // The allowed features are set before the screen is built. With them, the row's cart area
        // is expected to be visible.
        AppSession.getInstance(RuntimeEnvironment.getApplication()).setAllowedFeatures("{\"data\":[{\"feature1017\":1},{\"feature1021\":1},{\"feature1024\":1}]}");
        TopSchemeActivity a = Robolectric.buildActivity(TopSchemeActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_top_scheme);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 0);
        List<String> names = TopSchemeActivityTest.texts(rv, R.id.tv_top_scheme_name);
        // texts has laid the list out tall enough for every row, so the holder at the group's
        // index exists.
        View row = rv.findViewHolderForAdapterPosition(names.indexOf(groupName)).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_top_scheme_cart).getVisibility());
        row.findViewById(R.id.topscheme_cartadd).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the chooser with the cart's intent, waits for the investor's row and taps it. */
    static Intent choose(Class<? extends Activity> chooser, Intent cart, int listId) {
        assertEquals(chooser.getName(), cart.getComponent().getClassName());
        Activity c = Robolectric.buildActivity(chooser, cart).setup().get();
        RecyclerView profiles = c.findViewById(listId);
        // The wait is for exactly one profile: the investor the test added before calling.
        StandIn.await(() -> profiles.getAdapter().getItemCount() == 1);
        // Binds the first row so it can be tapped.
        TopSchemeActivityTest.layout(profiles, 2000);
        profiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(c).getNextStartedActivity();
    }

    @Test
    public void clientBuysOnNseAndPaysAtTheLink() {
        User[] client = new User[1];
        Intent cart = cartOf(client, "1", "Aravali Bluechip Fund");
        // The investor is added after the cart tap and before choose builds the chooser, so the
        // chooser's list request finds it.
        Investor inv = Onboarding.of(StandIn.backend()).addInvestor(client[0], "NSE", "ABCPN1234K", "Asha Verma");
        Intent buy = choose(ChooseTopSchemeNseProfileActivity.class, cart, R.id.rv_top_nse_profile);
        assertEquals(TopSchemeNewNseTransaction.class.getName(), buy.getComponent().getClassName());
        assertEquals("1001", buy.getStringExtra("schemeId"));

        TopSchemeNewNseTransaction t = Robolectric.buildActivity(TopSchemeNewNseTransaction.class, buy).setup().get();
        View v = t.findViewById(android.R.id.content);
        // The scheme-type choice appears only after the screen's scheme data has loaded.
        StandIn.await(() -> t.findViewById(R.id.radioSchemeType1).getVisibility() == View.VISIBLE);
        NfoFixture.click(v, R.id.radioSchemeType1);
        NfoFixture.type(v, R.id.amount, "7500");
        // After the amount is typed, the test waits for the pb_avl spinner to go away before
        // moving on to payment.
        StandIn.await(() -> t.findViewById(R.id.pb_avl).getVisibility() != View.VISIBLE);
        // The payment-mode tap opens the rl_filters panel, and the test waits for the private bank
        // list to hold at least one bank before choosing one.
        NfoFixture.click(v, R.id.tvPaymentMode);
        assertEquals(View.VISIBLE, t.findViewById(R.id.rl_filters).getVisibility());
        StandIn.await(() -> TopSchemeActivityTest.field(t, "mBankList") != null && !((List<?>) TopSchemeActivityTest.field(t, "mBankList")).isEmpty());
        NfoFixture.click(v, R.id.checkbox1);
        NfoFixture.click(v, R.id.radio1);
        NfoFixture.click(v, R.id.tvBuy);

        // The order exists in the backend once the buy request has been handled.
        StandIn.await(() -> !Purchases.of(StandIn.backend()).orders(inv).isEmpty());
        Purchases.Order order = Purchases.of(StandIn.backend()).orders(inv).get(0);
        assertEquals("1001", order.schemeId);
        assertEquals(7500.0, order.amount, 0.001);
        // The order stays AWAITING_PAYMENT because payment happens on the page that is opened
        // next.
        assertEquals("AWAITING_PAYMENT", order.status);
        StandIn.await(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent pay = shadowOf(t).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The raw_data value is given as the failure message, so a mismatch shows the actual link.
        assertTrue(pay.getStringExtra("raw_data"), pay.getStringExtra("raw_data").contains("orderNo=" + order.orderNo));
    }

    /** A client on BSE taps the cart of the scheme's row and picks the investor (made with this PAN): the purchase screen, Growth chosen. */
    static TopSchemeNewBseTransactionActivity bseGrowth(Investor[] inv, String groupName, String pan) {
        User[] client = new User[1];
        Intent cart = cartOf(client, "2", groupName);
        inv[0] = Onboarding.of(StandIn.backend()).addInvestor(client[0], "BSE", pan, "Asha Verma");
        Intent buy = choose(ChooseTopSchemeBseProfileActivity.class, cart, R.id.rv_top_bse_profile);
        assertEquals(TopSchemeNewBseTransactionActivity.class.getName(), buy.getComponent().getClassName());

        TopSchemeNewBseTransactionActivity t = Robolectric.buildActivity(TopSchemeNewBseTransactionActivity.class, buy).setup().get();
        StandIn.await(() -> t.findViewById(R.id.rb_growth).getVisibility() == View.VISIBLE);
        NfoFixture.click(t.findViewById(android.R.id.content), R.id.rb_growth);
        StandIn.await(() -> TopSchemeActivityTest.field(t, "mSIPDateArray") != null && t.findViewById(R.id.pb_load_folio).getVisibility() != View.VISIBLE);
        return t;
    }

    @Test
    public void clientBuysOnBseAndPaysByNeft() {
        Investor[] bought = new Investor[1];
        TopSchemeNewBseTransactionActivity t = bseGrowth(bought, "Aravali Bluechip Fund", "ABCPB1234K");
        Investor inv = bought[0];
        View v = t.findViewById(android.R.id.content);
        // Waits for the bank list before entering the amount and payment choice.
        StandIn.await(() -> ((RecyclerView) t.findViewById(R.id.rvBank)).getAdapter().getItemCount() > 0);
        NfoFixture.type(v, R.id.cs_investmentamount, "6000");
        NfoFixture.click(v, R.id.rb_pay_now);
        // NEFT/RTGS is picked in the pay-now drop-down, and the transfer reference goes into the
        // etUPI field.
        pickItem(t.findViewById(R.id.spPayNowOptions), "NEFT/RTGS");
        NfoFixture.type(v, R.id.etUPI, "NEFT7788");
        NfoFixture.click(v, R.id.tvBuyButton);

        StandIn.await(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent status = shadowOf(t).getNextStartedActivity();
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        Purchases.Order order = Purchases.of(StandIn.backend()).orders(inv).get(0);
        // The status screen gets the investor's id as "bseid", while its result JSON carries the
        // order's own bseid.
        assertEquals(inv.id, status.getStringExtra("bseid"));
        assertTrue(status.getStringExtra("resultObject").contains(order.bseid));
        assertEquals(6000.0, order.amount, 0.001);
        // An NEFT purchase is stored as PAID straight away.
        assertEquals("PAID", order.status);
    }

    @Test
    public void aSchemeOnlyTheRankingAddsIsBoughtOnBse() {
        Investor[] inv = new Investor[1];
        // A scheme present only in the ranking: the test expects its order to be stored with
        // scheme id "6001".
        TopSchemeNewBseTransactionActivity t = bseGrowth(inv, "Aravali Small Cap Fund", "ABCPS1234K");
        View v = t.findViewById(android.R.id.content);
        NfoFixture.type(v, R.id.cs_investmentamount, "6000");
        // The e-mail request option leaves the order AWAITING_PAYMENT.
        NfoFixture.click(v, R.id.rb_emailRequest);
        NfoFixture.click(v, R.id.tvBuyButton);

        StandIn.await(() -> shadowOf(t).peekNextStartedActivity() != null);
        assertEquals(OrderStatusActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        Purchases.Order order = Purchases.of(StandIn.backend()).orders(inv[0]).get(0);
        assertEquals("6001", order.schemeId);
        assertEquals("AWAITING_PAYMENT", order.status);
    }

    @Test
    public void clientBuysOnMfuWithAnEmailedPaymentLink() {
        User[] client = new User[1];
        Intent cart = cartOf(client, "3", "Aravali Bluechip Fund");
        Investor inv = Onboarding.of(StandIn.backend()).addInvestor(client[0], "MFU", "ABCPM1234K", "Asha Verma");
        Intent buy = choose(ChooseTopSchemeMfuProfileActivity.class, cart, R.id.rv_top_mfu_profile);
        // Growth option for 5500, paid by e-mailed link.
        Intent status = buyOnMfuByEmail(buy, R.id.rbGrowth, "5500");
        Purchases.Order order = Purchases.of(StandIn.backend()).orders(inv).get(0);
        assertTrue(status.getStringExtra("resultObject").contains(order.orderNo));
        assertEquals("MFU", order.exchange);
        assertEquals(5500.0, order.amount, 0.001);
    }

    @Test
    public void brokerBuysOnMfuForTheClientPickedInTheChooser() throws Exception {
        // No sign-in here: cartOf(String) runs as whoever NfoFixture.brokersClient leaves signed
        // in, and the chooser then offers that investor.
        Investor inv = NfoFixture.brokersClient("3", "MFU");
        buyOnMfuByEmail(choose(ChooseTopSchemeMfuProfileActivity.class, cartOf("Aravali Bluechip Fund"), R.id.rv_top_mfu_profile), R.id.rbGrowth, "6500");
        Purchases.Order order = Purchases.of(StandIn.backend()).orders(inv).get(0);
        assertEquals(6500.0, order.amount, 0.001);
        NfoFixture.forOwner(inv, order);
    }

    @Test
    public void clientBuysTheIdcwPayoutOptionOnMfu() {
        User[] client = new User[1];
        Intent cart = cartOf(client, "3", "Aravali Bluechip Fund");
        Investor inv = Onboarding.of(StandIn.backend()).addInvestor(client[0], "MFU", "ABCPD1234K", "Asha Verma");
        buyOnMfuByEmail(choose(ChooseTopSchemeMfuProfileActivity.class, cart, R.id.rv_top_mfu_profile), R.id.rbDividentPayout, "5500");
        Purchases.Order order = Purchases.of(StandIn.backend()).orders(inv).get(0);
        // The IDCW payout option is expected to store schid "11001" and investment type "DP".
        assertEquals("11001", order.schid);
        assertEquals("DP", order.investmentType);
    }

    @Test
    public void aSecondNsePurchaseInAHeldFundGoesOutWithNoFolioPicked() {
        User[] client = new User[1];
        Intent cart = cartOf(client, "1", "Aravali Bluechip Fund");
        Investor inv = Onboarding.of(StandIn.backend()).addInvestor(client[0], "NSE", "ABCPF1234K", "Asha Verma");
        // An earlier lump sum in scheme 1001 means the investor already holds the fund, so the
        // folio drop-down is expected to list 2 entries.
        Purchases.of(StandIn.backend()).addLumpsum(inv, "1001", 6000);
        TopSchemeNewNseTransaction t = Robolectric.buildActivity(TopSchemeNewNseTransaction.class, choose(ChooseTopSchemeNseProfileActivity.class, cart, R.id.rv_top_nse_profile)).setup().get();
        View v = t.findViewById(android.R.id.content);
        StandIn.await(() -> t.findViewById(R.id.radioSchemeType1).getVisibility() == View.VISIBLE);
        NfoFixture.click(v, R.id.radioSchemeType1);
        NfoFixture.type(v, R.id.amount, "7500");
        AutoCompleteTextView folio = t.findViewById(R.id.spFolio);
        // The test waits for the amount check to finish and for the folio adapter to hold its 2
        // entries. No folio is picked before buying.
        StandIn.await(() -> t.findViewById(R.id.pb_avl).getVisibility() != View.VISIBLE && folio.getAdapter() != null && folio.getAdapter().getCount() == 2);
        NfoFixture.click(v, R.id.tvPaymentMode);
        StandIn.await(() -> ((RecyclerView) t.findViewById(R.id.recycleView)).getAdapter().getItemCount() > 0);
        NfoFixture.click(v, R.id.checkbox1);
        NfoFixture.click(v, R.id.radio1);
        NfoFixture.click(v, R.id.tvBuy);

        // The new order is the second one stored, after the earlier lump sum.
        StandIn.await(() -> Purchases.of(StandIn.backend()).orders(inv).size() == 2);
        Purchases.Order order = Purchases.of(StandIn.backend()).orders(inv).get(1);
        assertEquals("1001", order.schid);
        assertEquals(7500.0, order.amount, 0.001);
    }

    /**
     * On the MFU purchase screen the chooser opened, buys the option (rbGrowth, rbDividentPayout) for the amount with a
     * payment link by e-mail: the order status it opens. The option's terms have come when growth has its SIP days, or a
     * dividend option its frequencies.
     */
    private static Intent buyOnMfuByEmail(Intent buy, int option, String amount) {
        // Fails at once if the chooser opened some screen other than the MFU purchase screen.
        assertEquals(TopSchemeNewMfuTransaction.class.getName(), buy.getComponent().getClassName());
        TopSchemeNewMfuTransaction t = Robolectric.buildActivity(TopSchemeNewMfuTransaction.class, buy).setup().get();
        View v = t.findViewById(android.R.id.content);
        StandIn.await(() -> t.findViewById(option).getVisibility() == View.VISIBLE);
        NfoFixture.click(v, option);
        AutoCompleteTextView dividendFrequency = t.findViewById(R.id.spDivedentFrequencySip);
        // What the test waits for depends on the option. Growth needs the private SIP date array,
        // and any other option needs the dividend frequency adapter. In both cases the folio
        // spinner must also be hidden.
        StandIn.await(() -> (option == R.id.rbGrowth ? TopSchemeActivityTest.field(t, "mSIPDateArray") != null : dividendFrequency.getAdapter() != null)
                && t.findViewById(R.id.pb_load_folio).getVisibility() != View.VISIBLE);
        NfoFixture.type(v, R.id.etAmount, amount);
        NfoFixture.click(v, R.id.rbEmail);
        NfoFixture.click(v, R.id.btnOk);

        StandIn.await(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent status = shadowOf(t).getNextStartedActivity();
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        return status;
    }

    @Test
    public void anEmptyAmountIsAskedForBeforePayment() throws Exception {
        User client = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        Investor inv = Onboarding.of(StandIn.backend()).addInvestor(client, "NSE", "ABCPH1234K", "Asha Verma");
        JSONObject scheme = TopSchemes.of(StandIn.backend()).ranking("1Year", "Aravali Bluechip", "", "").get(0);
        // The purchase screen is built by hand, skipping the list and the chooser. dataNse carries
        // the investor's id, customer number and name.
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), TopSchemeNewNseTransaction.class)
                .putExtra("schemeId", "1001").putExtra("dataNfoScheme", scheme.toString()).putExtra("profileSelected", true)
                .putExtra("dataNse", new JSONObject().put("nseid", inv.id).put("customerid", inv.number).put("investorName", inv.name).toString());
        TopSchemeNewNseTransaction t = Robolectric.buildActivity(TopSchemeNewNseTransaction.class, buy).setup().get();
        View v = t.findViewById(android.R.id.content);
        StandIn.await(() -> t.findViewById(R.id.radioSchemeType1).getVisibility() == View.VISIBLE);
        NfoFixture.click(v, R.id.radioSchemeType1);
        // With an empty amount, the payment-mode tap must show the empty-amount toast, keep the
        // payment panel hidden and store no order.
        NfoFixture.type(v, R.id.amount, "");
        NfoFixture.click(v, R.id.tvPaymentMode);

        assertEquals(t.getString(R.string.error_empty_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, t.findViewById(R.id.rl_filters).getVisibility());
        assertTrue(Purchases.of(StandIn.backend()).orders(inv).isEmpty());
    }

    /** Picks {@code item} in a drop-down the way a tap on its list does. */
    static void pickItem(AutoCompleteTextView drop, String item) {
        // The drop-down is prepared through StandIn.shown before its items are read.
        StandIn.shown(drop);
        ListView list = new ListView(drop.getContext());
        list.setAdapter(drop.getAdapter());
        // Each item equal to the wanted text fires the item-click listener with its index as both
        // position and id. The new ListView is only the AdapterView argument for that call.
        for (int i = 0; i < drop.getAdapter().getCount(); i++) {
            if (item.equals(drop.getAdapter().getItem(i))) drop.getOnItemClickListener().onItemClick(list, null, i, i);
        }
    }
}
