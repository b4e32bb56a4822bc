package lorvabex.common.onboarding.transaction;

import static lorvabex.common.onboarding.transaction.PurchaseFixture.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import backend.Profiles;
import backend.Purchases;
import lorvabex.StandIn;
import lorvabex.activity.PaymentActivity;
import lorvabex.client.adapter.RecycleMandateAdapter;
import lorvabex.common.orderstatus.OrderStatusActivity;

/** New purchases after onboarding, through the NSE, BSE and MFU screens as the profile choosers open them. */
@RunWith(RobolectricTestRunner.class)
public class NewPurchaseTest {

    private static void click(Activity a, int id) {
        // Idling the main looper lets handlers and work posted by the tap run before the test
        // reads the screen.
        StandIn.shown(a.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String s) {
        // Setting the text fires the field's listeners; the idle lets whatever they post run
        // before the next step.
        StandIn.shown((TextView) a.findViewById(id)).setText(s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(Activity a, int recyclerId) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(recyclerId)).getAdapter();
        // A list without an adapter yet counts as 0 rows, so await loops can poll before the
        // screen has created it.
        return ad == null ? 0 : ad.getItemCount();
    }

    /** Fund, scheme and growth option chosen; waits for the scheme's details (its SIP days fill the start-day list). */
    private static void chooseGrowth(Activity a, String fund, String scheme, int growthId) {
        // Fund first, then scheme; pick waits for each entry to appear in its list before
        // selecting it.
        pick(a, R.id.spFund, fund);
        pick(a, R.id.spTopScheme, scheme);
        // The option is tapped only once it is visible, since it shows only after the scheme pick
        // has been handled.
        StandIn.await(() -> a.findViewById(growthId).getVisibility() == View.VISIBLE);
        click(a, growthId);
        // The start-day list gets its adapter once the scheme's SIP days are in; lump-sum tests
        // wait on it too, so every test starts from loaded scheme details.
        StandIn.await(() -> ((AutoCompleteTextView) a.findViewById(R.id.spDate)).getAdapter() != null);
    }

    /** A SIP start on a day the scheme offers in the month after the earliest one (always 8+ days ahead): picks month and year. */
    private static LocalDate startNextMonth(Activity a, int monthId, int yearId, int dayId) {
        // Eight days ahead is the earliest start, and one month more keeps the pick clear of it.
        // If today is the 25th of a 30-day month, +8 days reaches the 3rd of the next month and +1
        // month the month after.
        LocalDate month = LocalDate.now().plusDays(8).plusMonths(1);
        // Month entries are matched by text, so the short name is built in the default locale.
        pick(a, monthId, month.getMonth().getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        pick(a, yearId, String.valueOf(month.getYear()));
        // Taking the first day the scheme offers for that month keeps the test independent of
        // which days a given scheme allows.
        String day = String.valueOf(((AutoCompleteTextView) a.findViewById(dayId)).getAdapter().getItem(0));
        pick(a, dayId, day);
        // A day entry such as "05" parses to 5, giving the exact start date the order should
        // record.
        return month.withDayOfMonth(Integer.parseInt(day));
    }

    private static Intent next(Activity a) {
        // peek does not consume the intent, so the await can poll it; get then takes it.
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    // ---------------------------------------------------------------- NSE

    @Test
    public void nseLumpSumByNetBankingOpensThePaymentLink() throws Exception {
        PurchaseFixture f = new PurchaseFixture("NSE");
        OnBoardNewNseTransactionActivity a = f.open(OnBoardNewNseTransactionActivity.class);
        chooseGrowth(a, "Aravali Mutual Fund", "Aravali Bluechip Fund", R.id.radioSchemeType1);
        pick(a, R.id.spFolio, "New Folio");
        type(a, R.id.amount, "6000");
        // With the amount set, this tap fills recycleView, and the await holds until it has a row.
        click(a, R.id.tvPaymentMode);
        StandIn.await(() -> rows(a, R.id.recycleView) > 0);
        click(a, R.id.checkbox1);
        click(a, R.id.radio1);
        click(a, R.id.tvBuy);

        Intent pay = next(a);
        Purchases.Order o = f.orders().get(0);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen receives the backend's pay-order link built from the new order's
        // number.
        assertEquals("https://" + StandIn.backend().domain() + "/pay-order?orderNo=" + o.orderNo, pay.getStringExtra("raw_data"));
        assertEquals(Purchases.LUMPSUM, o.type);
        assertEquals("1001", o.schid);
        // A delta of 0 compares the double amount exactly.
        assertEquals(6000, o.amount, 0);
        // A net-banking lump sum stays awaiting payment, since paying happens through the opened
        // link.
        assertEquals(Purchases.AWAITING_PAYMENT, o.status);
    }

    @Test
    public void nseSipByMandateShowsTheRecordedOrder() throws Exception {
        PurchaseFixture f = new PurchaseFixture("NSE");
        // The mandate is approved before the screen opens, so it is there when the screen loads
        // mandates.
        Profiles.Mandate m = f.activeMandate(5000);
        OnBoardNewNseTransactionActivity a = f.open(OnBoardNewNseTransactionActivity.class);
        click(a, R.id.rb_sip);
        chooseGrowth(a, "Aravali Mutual Fund", "Aravali Bluechip Fund", R.id.radioSchemeType1);
        pick(a, R.id.spFrequency, "Monthly");
        LocalDate start = startNextMonth(a, R.id.spMonth, R.id.spYear, R.id.spDate);
        click(a, R.id.until_cancel);
        type(a, R.id.amount, "1000");
        // Waits until the mandate list is in its NSE "Mandate" mode before the final tap.
        StandIn.await(() -> "Mandate".equals(((RecycleMandateAdapter) ((RecyclerView) a.findViewById(R.id.rvMandateList)).getAdapter()).mType));
        // In this SIP flow the single tap is followed directly by the order status screen, with no
        // payment link.
        click(a, R.id.tvPaymentMode);

        Intent status = next(a);
        Purchases.Order o = f.orders().get(0);
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(o.orderNo, new JSONObject(status.getStringExtra("resultObject")).getString("orderNo"));
        assertEquals(Purchases.SIP, o.type);
        assertEquals(m.code, o.mandate);
        assertEquals(1000, o.amount, 0);
        assertEquals(start, o.start);
        // Set by the until_cancel tap above.
        assertTrue(o.untilCancelled);
        // Picked as "Monthly", recorded in lower case.
        assertEquals("monthly", o.frequency);
    }

    @Test
    public void nseWithoutAmountSaysSoAndPlacesNothing() throws Exception {
        PurchaseFixture f = new PurchaseFixture("NSE");
        OnBoardNewNseTransactionActivity a = f.open(OnBoardNewNseTransactionActivity.class);
        // A tap before any fund is chosen gets the select-fund toast, which is checked first.
        click(a, R.id.tvPaymentMode);
        assertEquals(a.getString(R.string.new_purchase_text_select_fund), ShadowToast.getTextOfLatestToast());
        chooseGrowth(a, "Aravali Mutual Fund", "Aravali Bluechip Fund", R.id.radioSchemeType1);
        click(a, R.id.tvPaymentMode);
        assertEquals(a.getString(R.string.error_empty_amount), ShadowToast.getTextOfLatestToast());
        // The payment filters stay hidden after the refused tap.
        assertEquals(View.GONE, a.findViewById(R.id.rl_filters).getVisibility());
        assertTrue(f.orders().isEmpty());
    }

    // ---------------------------------------------------------------- BSE

    @Test
    public void bseLumpSumPaidByNeftShowsThePaymentRecorded() throws Exception {
        PurchaseFixture f = new PurchaseFixture("BSE");
        OnBoardNewBseTransactionActivity a = f.open(OnBoardNewBseTransactionActivity.class);
        chooseGrowth(a, "Godavari Mutual Fund", "Godavari Midcap Opportunities Fund", R.id.radioGrowth);
        type(a, R.id.etAmount, "7500");
        // Waits for the bank list before choosing to pay now.
        StandIn.await(() -> rows(a, R.id.rvBank) > 0);
        click(a, R.id.radioPaynow);
        pick(a, R.id.spPayNowOptions, "NEFT/RTGS");
        // The first tap, with no UTR, is refused with the NEFT toast and places nothing.
        click(a, R.id.tvShowMandate);
        assertEquals(a.getString(R.string.purchase_payment_neft_selection), ShadowToast.getTextOfLatestToast());
        assertTrue(f.orders().isEmpty());
        // The reference typed here is the one the status screen's payment message must repeat.
        type(a, R.id.etUPI, "UTR0042");
        click(a, R.id.tvShowMandate);

        Intent status = next(a);
        Purchases.Order o = f.orders().get(0);
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(o.bseid, new JSONObject(status.getStringExtra("resultObject")).getString("bseid"));
        assertTrue(status.getStringExtra("paymentMessage").contains("UTR0042"));
        assertEquals(Purchases.LUMPSUM, o.type);
        assertEquals("2001", o.schid);
        assertEquals(7500, o.amount, 0);
        // Giving a NEFT reference records the order as PAID, unlike the AWAITING_PAYMENT of the
        // payment-link flows.
        assertEquals(Purchases.PAID, o.status);
    }

    @Test
    public void bseIdcwPayoutIsPlacedOnlyOnceItsFrequencyIsPicked() throws Exception {
        PurchaseFixture f = new PurchaseFixture("BSE");
        OnBoardNewBseTransactionActivity a = f.open(OnBoardNewBseTransactionActivity.class);
        // Picked by hand instead of through chooseGrowth, which waits on spDate. Here the option
        // is the payout radio, and its list is spDivedentFrequencySip.
        pick(a, R.id.spFund, "Aravali Mutual Fund");
        pick(a, R.id.spTopScheme, "Aravali Bluechip Fund");
        StandIn.await(() -> a.findViewById(R.id.radioDividentpayout).getVisibility() == View.VISIBLE);
        click(a, R.id.radioDividentpayout);
        StandIn.await(() -> ((AutoCompleteTextView) a.findViewById(R.id.spDivedentFrequencySip)).getAdapter() != null);
        type(a, R.id.etAmount, "7500");
        // radioEmail is the payment choice used for this order.
        click(a, R.id.radioEmail);
        click(a, R.id.tvShowMandate);   // no frequency picked: no order is sent
        pick(a, R.id.spDivedentFrequencySip, "Quarterly");
        click(a, R.id.tvShowMandate);

        assertEquals(OrderStatusActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(1, f.orders().size());
        // The payout option records scheme id 31001, not the 1001 recorded for this scheme's
        // growth option on NSE.
        assertEquals("31001", f.orders().get(0).schid);
        PurchaseFixture.noRefusalShown();   // the partial order of the first tap was never sent
    }

    @Test
    public void bseSipWithAMandateIsPlacedForAYear() throws Exception {
        PurchaseFixture f = new PurchaseFixture("BSE");
        // The mandate has to exist before the screen loads its mandate list.
        Profiles.Mandate m = f.activeMandate(5000);
        OnBoardNewBseTransactionActivity a = f.open(OnBoardNewBseTransactionActivity.class);
        click(a, R.id.rbSip);
        chooseGrowth(a, "Godavari Mutual Fund", "Godavari Midcap Opportunities Fund", R.id.radioGrowth);
        pick(a, R.id.spFrequency, "Monthly");
        LocalDate start = startNextMonth(a, R.id.spMonth, R.id.spYear, R.id.spDate);
        // The end month matches the start month and the year is one more. A start on the 5th of a
        // month therefore ends on the same day a year later, which the end assertion expects.
        pick(a, R.id.spMonth2, start.getMonth().getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        pick(a, R.id.sp_year2, String.valueOf(start.getYear() + 1));
        type(a, R.id.etAmount, "2000");
        // BSE puts the mandate list in "MandateBse" mode instead of NSE's "Mandate".
        StandIn.await(() -> "MandateBse".equals(((RecycleMandateAdapter) ((RecyclerView) a.findViewById(R.id.rvMandateList)).getAdapter()).mType));
        click(a, R.id.tvShowMandate);

        Intent status = next(a);
        Purchases.Order o = f.orders().get(0);
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(o.bseid, new JSONObject(status.getStringExtra("resultObject")).getString("bseid"));
        assertEquals(Purchases.SIP, o.type);
        assertEquals(m.code, o.mandate);
        assertEquals(2000, o.amount, 0);
        assertEquals(start, o.start);
        assertEquals(start.plusYears(1), o.end);
        // A mandate-backed BSE SIP is recorded as PLACED.
        assertEquals(Purchases.PLACED, o.status);
    }

    @Test
    public void bseSipStartingTooSoonSaysSoAndPlacesNothing() throws Exception {
        PurchaseFixture f = new PurchaseFixture("BSE");
        f.activeMandate(5000);
        OnBoardNewBseTransactionActivity a = f.open(OnBoardNewBseTransactionActivity.class);
        click(a, R.id.rbSip);
        chooseGrowth(a, "Aravali Mutual Fund", "Aravali Bluechip Fund", R.id.radioGrowth);
        pick(a, R.id.spFrequency, "Monthly");
        // The earliest day a SIP may start.
        LocalDate earliest = LocalDate.now().plusDays(8);
        // If today is the 10th, the earliest start is the 18th, and the 1st of that month is 17
        // days earlier, so it is too soon. When the earliest start is itself the 1st, picking the
        // 1st would be allowed, so the test is skipped.
        Assume.assumeTrue("the month's first SIP day is 8 days ahead today", earliest.getDayOfMonth() > 1);
        pick(a, R.id.spMonth, earliest.getMonth().getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        pick(a, R.id.spDate, "01");
        // Until-cancelled, so no end month or year needs picking.
        click(a, R.id.checkboxUntill);
        type(a, R.id.etAmount, "2000");
        StandIn.await(() -> "MandateBse".equals(((RecycleMandateAdapter) ((RecyclerView) a.findViewById(R.id.rvMandateList)).getAdapter()).mType));
        click(a, R.id.tvShowMandate);

        // The refusal is the eight-days toast, and nothing reaches the backend.
        assertEquals(a.getString(R.string.sip_date_will_be_8_days_ahead), ShadowToast.getTextOfLatestToast());
        assertTrue(f.orders().isEmpty());
    }

    // ---------------------------------------------------------------- MFU

    @Test
    public void mfuLumpSumPaidNowOpensThePaymentLink() throws Exception {
        PurchaseFixture f = new PurchaseFixture("MFU");
        OnBoardMfuTransaction a = f.open(OnBoardMfuTransaction.class);
        // MFU's screen calls its growth-style option radioGeneral.
        chooseGrowth(a, "Sahyadri Mutual Fund", "Sahyadri Long Term Equity Fund", R.id.radioGeneral);
        type(a, R.id.etAmount, "3000");
        click(a, R.id.radioPayNow);
        // On MFU, rlBtnPurchase places the order for both lump sum and SIP.
        click(a, R.id.rlBtnPurchase);

        Intent pay = next(a);
        Purchases.Order o = f.orders().get(0);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://" + StandIn.backend().domain() + "/pay-order?orderNo=" + o.orderNo, pay.getStringExtra("raw_data"));
        assertEquals(Purchases.LUMPSUM, o.type);
        assertEquals("4001", o.schid);
        assertEquals(3000, o.amount, 0);
        // Paying now through the link leaves the order awaiting payment, as on NSE.
        assertEquals(Purchases.AWAITING_PAYMENT, o.status);
    }

    @Test
    public void mfuSipIsPlacedAsASip() throws Exception {
        PurchaseFixture f = new PurchaseFixture("MFU");
        OnBoardMfuTransaction a = f.open(OnBoardMfuTransaction.class);
        click(a, R.id.rbSip);
        chooseGrowth(a, "Sahyadri Mutual Fund", "Sahyadri Long Term Equity Fund", R.id.radioGeneral);
        pick(a, R.id.spFrequency, "Monthly");
        LocalDate start = startNextMonth(a, R.id.spMonth, R.id.spYear, R.id.spDate);
        click(a, R.id.chkBoxUntillCancel);
        type(a, R.id.etAmount, "800");
        click(a, R.id.rlBtnPurchase);

        Intent status = next(a);
        Purchases.Order o = f.orders().get(0);
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(o.orderNo, new JSONObject(status.getStringExtra("resultObject")).getString("orderNo"));
        assertEquals(Purchases.SIP, o.type);
        // o.sent holds the request the screen sent, which names the SIP sub-type.
        assertEquals("SIP", o.sent.getString("subType"));
        assertEquals(800, o.amount, 0);
        assertEquals(start, o.start);
        // Until-cancelled is recorded as an end date in 2099.
        assertEquals(2099, o.end.getYear());
    }

    @Test
    public void mfuWithoutAmountSaysSoAndPlacesNothing() throws Exception {
        PurchaseFixture f = new PurchaseFixture("MFU");
        OnBoardMfuTransaction a = f.open(OnBoardMfuTransaction.class);
        chooseGrowth(a, "Sahyadri Mutual Fund", "Sahyadri Long Term Equity Fund", R.id.radioGeneral);
        // The amount is cleared explicitly so the empty-amount check is what stops the order.
        type(a, R.id.etAmount, "");
        click(a, R.id.rlBtnPurchase);

        // The tap is refused with the empty-amount toast, and no order is recorded.
        assertEquals(a.getString(R.string.error_empty_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(f.orders().isEmpty());
    }
}
