/*
 * Drives NFO purchases end to end under Robolectric. Each test signs a user in on an exchange and
 * creates an investor in StandIn's backend. It then walks NfoActivity, the exchange's chooser and
 * the purchase screen through buy, and fills the form with NfoFixture's click, type and pick
 * helpers. Finally it checks the next started activity and the orders the backend recorded for
 * that investor. AppApplication's static fields outlive a single test, so the @After method resets
 * them.
 */
package lorvabex.common.nfo;

import static lorvabex.common.nfo.NfoFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Investor;
import backend.Profiles;
import backend.Purchases;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import lorvabex.StandIn;
import lorvabex.activity.AppApplication;
import lorvabex.activity.PaymentActivity;
import lorvabex.client.adapter.RecycleMandateAdapter;
import lorvabex.common.onboarding.transaction.PurchaseFixture;
import lorvabex.common.nfo.profile.ChooseNfoBseProfileActivity;
import lorvabex.common.nfo.profile.ChooseNfoMfuProfileActivity;
import lorvabex.common.nfo.profile.ChooseNfoNseProfileActivity;
import lorvabex.common.nfo.transaction.NfoBseTransaction;
import lorvabex.common.nfo.transaction.NfoMfuTransaction;
import lorvabex.common.nfo.transaction.NfoNseTransactionActivity;
import lorvabex.common.orderstatus.OrderStatusActivity;

/** NFO purchases on BSE and MFU from NfoActivity through the chooser, and a broker buying (lump sum and SIP) for a client. */
@RunWith(RobolectricTestRunner.class)
public class NfoPurchaseTest {
    /**
     * Row text tapped in NfoActivity's list. tapRow fails with "no row shows" unless the served
     * list has a scheme with exactly this name, and the lump-sum tests expect its orders under
     * scheme id "1001".
     */
    private static final String NFO = "Aravali Bluechip Fund - Growth";

    /**
     * Static fields live as long as the test process, so values a test's screens stored there
     * would otherwise reach the next test.
     */
    @After
    public void noClient() {
        AppApplication.mJsonObjectClient = new JSONObject();
        AppApplication.COMING_FROM_PATH = "";
    }

    /** NfoActivity → the chooser of the session's exchange → the purchase screen of the investor's row. */
    private static <C extends android.app.Activity, T extends android.app.Activity> T buy(Class<C> chooserType, int listId, Class<T> type) {
        // nfoList waits until the list has rows, so tapRow below never scans an empty adapter.
        NfoActivity list = nfoList();
        tapRow(list.findViewById(android.R.id.content), R.id.rv_nfo, NFO);
        // getNextStartedActivity removes the recorded intent, so later next(...) calls on this
        // activity can't return it again.
        Intent toChooser = shadowOf(list).getNextStartedActivity();
        assertEquals(chooserType.getName(), toChooser.getComponent().getClassName());
        C chooser = open(chooserType, toChooser);
        // The chooser fills its rows asynchronously. "Meera Iyer" is the name NfoFixture.investor
        // gives every investor it creates.
        StandIn.await(() -> rows(chooser, listId) > 0);
        tapRow(chooser.findViewById(android.R.id.content), listId, "Meera Iyer");
        return open(type, shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void clientBuysAnNfoOnBseAndPaysByNetBanking() {
        // A fresh investor, so orders(inv) starts empty and any order found later came from this
        // test's taps.
        Investor inv = NfoFixture.investor(signIn("client", "2"), "BSE");
        NfoBseTransaction a = buy(ChooseNfoBseProfileActivity.class, R.id.rv_nfo_bse_profile_new, NfoBseTransaction.class);
        View v = a.findViewById(android.R.id.content);
        StandIn.await(() -> a.findViewById(R.id.schemeNormal).getVisibility() == View.VISIBLE);
        click(v, R.id.schemeNormal);
        type(v, R.id.etAmount, "7000");
        // The bank list loads asynchronously, and waiting for a row keeps the taps below from
        // racing that load.
        StandIn.await(() -> rows(a, R.id.rvBankList) > 0);
        click(v, R.id.rbPayNow);
        click(v, R.id.btnPurchase);
        // pay now without a pay-now method is refused before anything is sent
        assertEquals(a.getString(R.string.purchase_payment_selection), ShadowToast.getTextOfLatestToast());
        // An empty order list proves the refusal happened before any request reached the backend.
        assertTrue(orders(inv).isEmpty());
        // pick sets the text and then fires the item-click listener as a drop-down tap does, so
        // the screen's selection changes and not only the field's text.
        pick(v, R.id.spPayNowOptions, "Net Banking");
        click(v, R.id.btnPurchase);

        Intent pay = next(a);
        // Index 0 is this tap's order, because the refused tap above recorded none.
        Purchases.Order o = orders(inv).get(0);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://" + StandIn.backend().domain() + "/pay/" + o.bseid, pay.getStringExtra("raw_data"));
        assertEquals("1001", o.schemeId);
        assertEquals(7000, o.amount, 0);
        assertEquals(Purchases.AWAITING_PAYMENT, o.status);
    }

    @Test
    public void theFolioListOfAnNfoOnBseHoldsOnlyTheFoliosOfItsFund() {
        Investor inv = NfoFixture.investor(signIn("client", "2"), "BSE");
        // The lump sum in "1001", the NFO's own scheme, creates a folio that must be listed. The
        // one in "5001" below must be left out.
        String held = Purchases.of(StandIn.backend()).addLumpsum(inv, "1001", 5000).folio;
        Purchases.of(StandIn.backend()).addLumpsum(inv, "5001", 5000);   // a folio of another fund
        NfoBseTransaction a = buy(ChooseNfoBseProfileActivity.class, R.id.rv_nfo_bse_profile_new, NfoBseTransaction.class);
        AutoCompleteTextView folio = a.findViewById(R.id.spFolio);
        // Waiting for more than one entry, not just for an adapter, means the held folio has
        // arrived before the count is checked.
        StandIn.await(() -> folio.getAdapter() != null && folio.getAdapter().getCount() > 1);
        assertEquals(2, folio.getAdapter().getCount());   // New Folio and the held one
        assertEquals(held, folio.getAdapter().getItem(1));
    }

    @Test
    public void clientBuysTheDividendPayoutOfAnNfoOnBseOnceAFrequencyIsPicked() {
        Investor inv = NfoFixture.investor(signIn("client", "2"), "BSE");
        NfoBseTransaction a = buy(ChooseNfoBseProfileActivity.class, R.id.rv_nfo_bse_profile_new, NfoBseTransaction.class);
        View v = a.findViewById(android.R.id.content);
        // The dividend-payout option appears only once the scheme's data has loaded, so the click
        // waits for it to be visible.
        StandIn.await(() -> a.findViewById(R.id.schemedp).getVisibility() == View.VISIBLE);
        click(v, R.id.schemedp);
        type(v, R.id.etAmount, "7000");
        click(v, R.id.rbEmail);
        // pick fails unless the frequency adapter exists, so the test waits for it first.
        StandIn.await(() -> ((AutoCompleteTextView) v.findViewById(R.id.spDivedentFrequencySip)).getAdapter() != null);
        click(v, R.id.btnPurchase);   // no dividend frequency picked: no order is sent
        pick(v, R.id.spDivedentFrequencySip, "Quarterly");
        click(v, R.id.btnPurchase);

        // With email chosen instead of pay now, the flow goes to OrderStatusActivity rather than
        // PaymentActivity.
        assertEquals(OrderStatusActivity.class.getName(), next(a).getComponent().getClassName());
        // A count of exactly one proves the first, frequency-less tap sent nothing.
        assertEquals(1, orders(inv).size());
        assertEquals("31001", orders(inv).get(0).schid);   // the quarterly payout option of purchases.json, not the first (monthly) one
        assertEquals("DP", orders(inv).get(0).investmentType);
        PurchaseFixture.noRefusalShown();   // the partial body of the first tap was never sent
    }

    @Test
    public void clientBuysAnNfoOnMfuAndPaysNow() {
        Investor inv = NfoFixture.investor(signIn("client", "3"), "MFU");
        NfoMfuTransaction a = buy(ChooseNfoMfuProfileActivity.class, R.id.rv_nfo_mfu_profile, NfoMfuTransaction.class);
        View v = a.findViewById(android.R.id.content);
        StandIn.await(() -> a.findViewById(R.id.rbGrowth).getVisibility() == View.VISIBLE);
        click(v, R.id.rbGrowth);
        // The date list fills after an option is picked. Waiting for it keeps the amount and
        // pay-now taps from racing that update.
        StandIn.await(() -> ((AutoCompleteTextView) v.findViewById(R.id.spDate)).getAdapter() != null);
        type(v, R.id.etAmount, "5500");
        click(v, R.id.rbPaynow);
        click(v, R.id.btSubmit);

        Intent pay = next(a);
        Purchases.Order o = orders(inv).get(0);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://" + StandIn.backend().domain() + "/pay-order?orderNo=" + o.orderNo, pay.getStringExtra("raw_data"));
        assertEquals(Purchases.LUMPSUM, o.type);
        assertEquals(5500, o.amount, 0);
    }

    /** A SIP start on the scheme's first SIP day in the month after next (always 8+ days ahead): picks month, year and day. */
    private static LocalDate startAfterNextMonth(View v) {
        // Two months ahead keeps the start well beyond today. plusMonths clamps to the month's
        // length, so the 31st plus two months in a 30-day month lands on the 30th. The picked day
        // then replaces the day of month.
        LocalDate month = LocalDate.now().plusMonths(2);
        // The short display name in the default locale must equal the drop-down's entries exactly,
        // e.g. "Mar" in English, or pick waits for an entry that never comes.
        pick(v, R.id.spMonth, month.getMonth().getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        pick(v, R.id.spYear, String.valueOf(month.getYear()));
        // Uses the first SIP day the screen offers for that month and year. parseInt below needs
        // it to be a bare day number.
        String day = String.valueOf(((AutoCompleteTextView) v.findViewById(R.id.spDate)).getAdapter().getItem(0));
        pick(v, R.id.spDate, day);
        return month.withDayOfMonth(Integer.parseInt(day));
    }

    @Test
    public void brokerStartsAnNfoSipOnBseForAClientWithTheirMandate() throws Exception {
        Investor inv = brokersClient("2", "BSE");
        // Gives the client an active mandate. The order must carry its code, as asserted at the
        // end.
        Profiles.Mandate m = PurchaseFixture.activeMandate(inv, 10000);
        NfoBseTransaction a = buy(ChooseNfoBseProfileActivity.class, R.id.rv_nfo_bse_profile_new, NfoBseTransaction.class);
        View v = a.findViewById(android.R.id.content);
        StandIn.await(() -> a.findViewById(R.id.schemeNormal).getVisibility() == View.VISIBLE);
        click(v, R.id.rbSIP);
        click(v, R.id.schemeNormal);
        StandIn.await(() -> ((AutoCompleteTextView) v.findViewById(R.id.spDate)).getAdapter() != null);
        pick(v, R.id.spFrequency, "Monthly");
        LocalDate start = startAfterNextMonth(v);
        // The end month matches the start and the end year is one later, so the expected end is
        // start.plusYears(1): a start on the 5th of a month in year Y ends on the 5th of that
        // month in Y+1.
        pick(v, R.id.spMonth2, start.getMonth().getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        pick(v, R.id.spYear2, String.valueOf(start.getYear() + 1));
        type(v, R.id.etAmount, "2500");
        // Waits until the mandate list's adapter is in its "MandateBse" state before purchasing,
        // so the purchase tap meets the loaded BSE mandates.
        StandIn.await(() -> "MandateBse".equals(((RecycleMandateAdapter) ((RecyclerView) a.findViewById(R.id.rvMandates)).getAdapter()).mType));
        click(v, R.id.btnPurchase);

        Intent status = next(a);
        Purchases.Order o = orders(inv).get(0);
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        // resultObject is a JSON string. Its bseid must be this order's, so the status screen
        // reports the order that was placed.
        assertEquals(o.bseid, new JSONObject(status.getStringExtra("resultObject")).getString("bseid"));
        // The order must name the client as selectedUser, not the signed-in broker.
        forOwner(inv, o);
        assertEquals(Purchases.SIP, o.type);
        assertEquals(m.code, o.mandate);
        assertEquals(2500, o.amount, 0);
        assertEquals(start, o.start);
        assertEquals(start.plusYears(1), o.end);
    }

    @Test
    public void brokerStartsAnNfoSipOnMfuForAClientUntilCancelled() throws Exception {
        Investor inv = brokersClient("3", "MFU");
        NfoMfuTransaction a = buy(ChooseNfoMfuProfileActivity.class, R.id.rv_nfo_mfu_profile, NfoMfuTransaction.class);
        View v = a.findViewById(android.R.id.content);
        StandIn.await(() -> a.findViewById(R.id.rbGrowth).getVisibility() == View.VISIBLE);
        click(v, R.id.rbSip);
        click(v, R.id.rbGrowth);
        StandIn.await(() -> ((AutoCompleteTextView) v.findViewById(R.id.spDate)).getAdapter() != null);
        pick(v, R.id.spFrequency, "Monthly");
        LocalDate start = startAfterNextMonth(v);
        // Until-cancelled takes the place of picking an end month and year. The only end check
        // below is that its year is 2099.
        click(v, R.id.cb_untill_cancelled);
        type(v, R.id.etAmount, "1200");
        click(v, R.id.btSubmit);

        Intent status = next(a);
        Purchases.Order o = orders(inv).get(0);
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(o.orderNo, new JSONObject(status.getStringExtra("resultObject")).getString("orderNo"));
        forOwner(inv, o);
        assertEquals(Purchases.SIP, o.type);
        // Reads the request body as sent, so the SIP sub-type is checked on the wire and not just
        // on the stored order.
        assertEquals("SIP", o.sent.getString("subType"));
        assertEquals(1200, o.amount, 0);
        assertEquals(start, o.start);
        assertEquals(2099, o.end.getYear());
    }

    @Test
    public void brokerBuysAnNfoOnNseForAClientByCheque() throws Exception {
        Investor inv = brokersClient("1", "NSE");

        NfoNseTransactionActivity a = buy(ChooseNfoNseProfileActivity.class, R.id.rv_nfo_nse_inv_profile, NfoNseTransactionActivity.class);
        View v = a.findViewById(android.R.id.content);
        StandIn.await(() -> a.findViewById(R.id.radioSchemeType1).getVisibility() == View.VISIBLE);
        click(v, R.id.radioSchemeType1);
        type(v, R.id.amount, "8000");
        // Tapping the payment mode shows the payment list, and the next wait is for its rows.
        click(v, R.id.tvPaymentMode);
        StandIn.await(() -> rows(a, R.id.recycleView) > 0);
        // The assertion on paymentMode expects this choice to give "cheque". The number and date
        // fields that follow are typed for it.
        click(v, R.id.checkbox4);
        type(v, R.id.etChequeNumber, "004512");
        type(v, R.id.etChequeDate, "01-12-2026");
        click(v, R.id.tvBuy);

        Intent status = next(a);
        Purchases.Order o = orders(inv).get(0);
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(o.orderNo, new JSONObject(status.getStringExtra("resultObject")).getString("orderNo"));
        forOwner(inv, o);
        assertEquals("cheque", o.paymentMode);
        assertEquals(8000, o.amount, 0);
    }
}
