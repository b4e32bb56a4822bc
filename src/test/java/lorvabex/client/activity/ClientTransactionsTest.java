/*
 * Drives ClientActivity under Robolectric through a client's transactions on the NSE, BSE and MFU
 * exchanges, then checks both the screens and the backend records those transactions leave. Each
 * test signs a client in through StandIn, and some seed holdings, mandates or deposits in the
 * shared Backend b first. It reaches a screen through the shell's menu items or a portfolio row,
 * fills the form with the spinner, radio and field helpers, and submits. Most flows end on
 * OrderStatusActivity, built from the intent ClientActivity started, and its order number is
 * matched against the newest order or plan in the backend.
 */
package lorvabex.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Holdings;
import backend.Investor;
import backend.Onboarding;
import backend.User;
import lorvabex.StandIn;
import lorvabex.common.orderstatus.OrderStatusActivity;

@RunWith(RobolectricTestRunner.class)
public class ClientTransactionsTest {

    /**
     * One Backend from StandIn.backend() serves every test; the Holdings, Onboarding and Purchases
     * views over it are where the assertions read what the screens wrote.
     */
    private final Backend b = StandIn.backend();
    /**
     * Set by signIn, or directly in the FD test; every screen helper reads the shown fragment and
     * the started intents from it.
     */
    private ClientActivity client;
    /**
     * The investor account signIn creates; order lookups are filtered by it, and tests that skip
     * signIn leave it null.
     */
    private Investor investor;

    /** A client of the exchange ("1" NSE, "2" BSE, "3" MFU) with an account there, on ClientActivity. */
    private void signIn(String exchange) {
        // Sign-in and the exchange launch both come before ClientActivity is built below, so the
        // activity starts with that session in place.
        User u = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        StandIn.launch(exchange);
        // Maps "1" to NSE, "2" to BSE and any other code to MFU. The id is "ABCDE", a number from
        // 1000 to 9998, and "F"; the cast of Math.random() × 8999 gives 0 to 8998.
        investor = Onboarding.of(b).addInvestor(u, exchange.equals("1") ? "NSE" : exchange.equals("2") ? "BSE" : "MFU",
                "ABCDE" + (1000 + (int) (Math.random() * 8999)) + "F", "Asha Verma");
        // setup() takes the shell through create, start and resume, so its menu items can be
        // clicked right away.
        client = Robolectric.buildActivity(ClientActivity.class).setup().get();
    }

    /** The holding's screen (31), reached as a client does: the shell's Portfolio, then the row of its scheme and folio. */
    private View holdingScreen(Holdings.Holding h) {
        // The Portfolio entry replaces the fragment in container_body, and view() reads it back
        // only after the looper idles.
        shadowOf(client).clickMenuItem(ClientActivity.PORTFOLIO);
        shadowOf(Looper.getMainLooper()).idle();
        // Matching on the bracketed folio number picks this holding's row even when other rows
        // share the scheme name.
        View row = portfolioRow(view(), "[" + h.folioNo + "]");
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap on the row swaps in the holding's screen, so view() now returns that screen
        // rather than the portfolio.
        return view();
    }

    /** The scheme row of the portfolio whose name contains text (waits for the portfolio to load). */
    private static View portfolioRow(View portfolio, String text) {
        // Only rows the list has attached are searched, which is why laidOut gives it a frame
        // first.
        androidx.recyclerview.widget.RecyclerView groups = laidOut(portfolio, R.id.rvOverlap);
        for (int g = 0; g < groups.getChildCount(); g++) {
            // Each group card holds its scheme rows as children of flxform; the first row whose
            // tvSchemeName contains text is returned.
            android.view.ViewGroup rows = groups.getChildAt(g).findViewById(R.id.flxform);
            for (int k = 0; k < rows.getChildCount(); k++)
                if (((TextView) rows.getChildAt(k).findViewById(R.id.tvSchemeName)).getText().toString().contains(text)) return rows.getChildAt(k);
        }
        // Failing here instead of returning null turns a missing row into a readable assertion
        // message.
        throw new AssertionError("the portfolio lists no " + text);
    }

    /** The list, once it has rows, laid out so that its rows are views. */
    private static androidx.recyclerview.widget.RecyclerView laidOut(View root, int listId) {
        androidx.recyclerview.widget.RecyclerView rv = root.findViewById(listId);
        // Waits for an adapter with at least one row; an empty list would lay out with no child
        // views to click.
        StandIn.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        StandIn.shown(rv);
        // Measuring at exactly 1080 wide and at most 1920 tall, then laying out, makes the list
        // bind holders for the rows that fit. getChildAt and findViewHolderForAdapterPosition need
        // those holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    /** The holding's screen, then its transaction button's screen (71 to 73). */
    private View openOnHolding(Holdings.Holding h, int button) {
        // The button is tapped on the holding screen and its form replaces that screen, so the
        // returned view is the transaction form.
        check(holdingScreen(h), button);
        return view();
    }

    private View view() {
        // Each screen the shell shows is a fragment in container_body, so the helpers look it up
        // again after every tap.
        Fragment f = client.getSupportFragmentManager().findFragmentById(R.id.container_body);
        return f.getView();
    }

    private static void select(View root, int spinnerId, int position) {
        Spinner s = root.findViewById(spinnerId);
        // Waiting until the adapter has more rows than position keeps setSelection from aiming
        // past a list that is still loading.
        StandIn.await(() -> s.getAdapter() != null && s.getAdapter().getCount() > position);
        StandIn.shown(s).setSelection(position);
        // Idling runs the selection listener and any work it posts before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first allowed day of next month (past today + 8 days) on the day, month and year spinners. */
    private static void startNextMonth(View root, int day, int month, int year) {
        // Day and month go to row 1 first. The day returns to row 0 only after month and year are
        // set, so its final selection is a change from another row.
        select(root, day, 1);
        select(root, month, 1);
        Spinner y = root.findViewById(year);
        // The year is that of today plus eight days plus one month, so the next year's row is
        // chosen when that date crosses into it; if no row matches, the year spinner is left as it
        // is.
        String next = String.valueOf(java.time.LocalDate.now().plusDays(8).plusMonths(1).getYear());
        for (int k = 0; k < y.getAdapter().getCount(); k++) if (next.equals(y.getAdapter().getItem(k))) select(root, year, k);
        select(root, day, 0);
    }

    /** The order result screen ClientActivity opened for screen 38, started with its intent. */
    private OrderStatusActivity result() {
        try {
            // StandIn.await signals a timeout with AssertionError; it is rethrown carrying the
            // last toast, so a refused submission shows the screen's message.
            StandIn.await(() -> shadowOf(client).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            throw new AssertionError("no result screen; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), e);
        }
        // getNextStartedActivity consumes the intent that peek only looked at, so a later result()
        // waits for a new one.
        Intent i = shadowOf(client).getNextStartedActivity();
        assertEquals(OrderStatusActivity.class.getName(), i.getComponent().getClassName());
        // The result screen is built from that same intent, so it shows exactly what
        // ClientActivity passed.
        return Robolectric.buildActivity(OrderStatusActivity.class, i).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String inr(double amount) {
        // Indian English currency format with no fractional digits, used to match the amounts the
        // portfolio and card screens print.
        java.text.NumberFormat inr = java.text.NumberFormat.getCurrencyInstance(new java.util.Locale("en", "in"));
        inr.setMaximumFractionDigits(0);
        return inr.format(amount);
    }

    @Test
    public void aBseStpFromAHoldingOfThePortfolioEndsOnTheResultScreenWithTheRegisteredPlan() throws Exception {
        signIn("2");
        // Seeds 100 units of scheme "1001", which the portfolio then lists under the holding's
        // folio number.
        Holdings.Holding h = Holdings.of(b).addHolding(investor, "1001", 100);
        View holding = holdingScreen(h);
        androidx.recyclerview.widget.RecyclerView purchases = laidOut(holding, R.id.rvTransactions);
        // A holding seeded this way shows one purchase row, labelled Lumpsum.
        assertEquals(1, purchases.getAdapter().getItemCount());
        assertEquals("Lumpsum", ((TextView) purchases.getChildAt(0).findViewById(R.id.tvSchemeName)).getText().toString());
        StandIn.shown(holding.findViewById(R.id.btnStp));
        assertEquals("BSE has no Additional SIP screen", View.GONE, holding.findViewById(R.id.btnAdditionalSip).getVisibility());
        check(holding, R.id.btnStp);
        View v = view();
        // Row 1 of the scheme spinner is the chosen target, and the plan below is expected to
        // carry "1002".
        select(v, R.id.scheme, 1);
        check(v, R.id.group);
        ((EditText) v.findViewById(R.id.et_amount)).setText("1000");
        ((CheckBox) v.findViewById(R.id.cb_cancel)).setChecked(true);
        startNextMonth(v, R.id.spDate, R.id.spMonth, R.id.spYear);
        v.findViewById(R.id.transact_btn).performClick();
        OrderStatusActivity r = result();
        // The plan this submission registered is read as the last entry of plans().
        Holdings.Plan p = Holdings.of(b).plans().get(Holdings.of(b).plans().size() - 1);
        assertEquals("STP", p.type);
        assertEquals(h, p.holding);
        assertEquals(1000, p.amount, 0.001);
        assertEquals("1002", p.targetSchid);
        // Only the ending is compared, so any prefix the result screen adds to the order number is
        // allowed.
        assertTrue(text(r, R.id.order_number).endsWith(p.orderNo));
        assertEquals("Aravali Bluechip Fund - Growth", text(r, R.id.scheme_name_));
    }

    /** The message of the dialog showing now (AppApplication's common dialog). */
    private static String dialogMessage() {
        // A ProgressDialog shown while the request runs is skipped, as is any dialog without a
        // message view yet, so the text read is the common dialog's.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aBseSwpAboveTheBalanceIsRefusedAndOneWithinItEndsOnTheResultScreen() throws Exception {
        signIn("2");
        Holdings.Holding h = Holdings.of(b).addHolding(investor, "1001", 10);   // 10 units at NAV 84.2315
        View v = openOnHolding(h, R.id.btnSwp);
        // The second set of date spinners fills after the form; its adapter is awaited before
        // select_year2 is set to its last row.
        StandIn.await(() -> ((Spinner) v.findViewById(R.id.select_date2)).getAdapter() != null);
        select(v, R.id.select_year2, ((Spinner) v.findViewById(R.id.select_year2)).getCount() - 1);
        startNextMonth(v, R.id.select_date, R.id.select_mounth, R.id.select_year);
        ((EditText) v.findViewById(R.id.edAmount)).setText("5000");
        v.findViewById(R.id.transact_btn).performClick();
        // 10 units × 84.2315 = 842.315, shown in the refusal as Rs 842.32, so a 5000.00 request
        // exceeds it and the dialog refuses it.
        assertEquals("The amount of Rs 5000.00 is more than the balance of Rs 842.32 in folio " + h.folioNo, dialogMessage());
        // Comparing holdings by identity confirms that the refused request registered no plan at
        // all.
        assertTrue(Holdings.of(b).plans().stream().noneMatch(p -> p.holding == h));

        ((EditText) v.findViewById(R.id.edAmount)).setText("500");
        // The same form is resubmitted with 500, which is within the 842.32 balance.
        v.findViewById(R.id.transact_btn).performClick();
        OrderStatusActivity r = result();
        Holdings.Plan p = Holdings.of(b).plans().get(Holdings.of(b).plans().size() - 1);
        assertEquals("SWP", p.type);
        assertEquals(h, p.holding);
        assertEquals(500, p.amount, 0.001);
        assertTrue(text(r, R.id.order_number).endsWith(p.orderNo));
        assertEquals("Aravali Bluechip Fund - Growth", text(r, R.id.scheme_name_));
    }

    /** Opens the new purchase from ClientActivity's own menu entry, as a client reaches it. */
    private View newPurchase() {
        shadowOf(client).clickMenuItem(ClientActivity.NEW_PURCHASE);
        shadowOf(Looper.getMainLooper()).idle();
        return view();
    }

    /** Selects the spinner row whose text contains the given text. */
    private static void selectText(View root, int spinnerId, String text) {
        Spinner s = root.findViewById(spinnerId);
        // At least two rows are awaited before the search begins.
        StandIn.await(() -> s.getAdapter() != null && s.getAdapter().getCount() > 1);
        StandIn.shown(s);
        // a list the screen loads twice (its fund callback can fire again) is chosen again once it settles
        long settle = System.currentTimeMillis() + 700;
        StandIn.await(() -> {
            if (!String.valueOf(s.getSelectedItem()).contains(text))
                for (int k = 0; k < s.getAdapter().getCount(); k++)
                    if (String.valueOf(s.getAdapter().getItem(k)).contains(text)) { s.setSelection(k); break; }
            return String.valueOf(s.getSelectedItem()).contains(text) && System.currentTimeMillis() > settle;
        });
    }

    /** Taps row 0 of the list (an applicant, bank or mandate card). */
    private static void tapFirstRow(View root, int listId) {
        // findViewHolderForAdapterPosition returns null without the layout that laidOut performs.
        laidOut(root, listId).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void check(View root, int radioId) {
        // StandIn.shown requires the view to be visible before the click, so a hidden control
        // fails rather than being clicked unseen.
        StandIn.shown(root.findViewById(radioId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field, which must be shown. */
    private static void type(View root, int id, String s) {
        StandIn.shown((EditText) root.findViewById(id)).setText(s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anNseLumpSumWithAPaymentLinkByEmailEndsOnTheResultScreenAndInThePortfolio() throws Exception {
        signIn("1");
        View v = newPurchase();
        androidx.recyclerview.widget.RecyclerView applicants = v.findViewById(R.id.rvIIN);
        // NSE lists exactly one applicant, and this flow does not tap it, unlike the BSE and MFU
        // flows that tap row 0.
        StandIn.await(() -> applicants.getAdapter() != null && applicants.getAdapter().getItemCount() == 1);
        selectText(v, R.id.spFund, "Aravali");
        selectText(v, R.id.spTopScheme, "Bluechip");
        check(v, R.id.radio_layout_growth);
        type(v, R.id.edt_amount, "6000");
        v.findViewById(R.id.tvChoosePaymentMode).performClick();
        v.findViewById(R.id.checkBox).performClick();
        check(v, R.id.radio_layout_2);
        v.findViewById(R.id.tvBuy).performClick();
        OrderStatusActivity r = result();
        // signIn creates a new investor, so that investor's only order is at index 0.
        backend.Purchases.Order o = backend.Purchases.of(b).orders(investor).get(0);
        assertEquals(6000, o.amount, 0.001);
        assertEquals("1001", o.schid);
        assertEquals(backend.Purchases.PLACED, o.status);
        assertTrue(text(r, R.id.order_number).endsWith(o.orderNo));
        assertEquals("Aravali Bluechip Fund - Growth", text(r, R.id.scheme_name_));

        // the lump sum placed is a holding in its folio, at the day's NAV, in the shell's Portfolio
        shadowOf(client).clickMenuItem(ClientActivity.PORTFOLIO);
        shadowOf(Looper.getMainLooper()).idle();
        // The 6000 placed becomes a holding valued at the same day's NAV, so its market value
        // prints as inr(6000). The row is found by scheme name plus bracketed folio.
        assertEquals(inr(6000), text(portfolioRow(view(), "Aravali Bluechip Fund - Growth [" + o.folio + "]"), R.id.tvMarketValue));
    }

    @Test
    public void aBseLumpSumPaidByEmailEndsOnTheResultScreenWhichPaysThroughTheCart() throws Exception {
        signIn("2");
        View v = newPurchase();
        tapFirstRow(v, R.id.rvIIN);
        selectText(v, R.id.spFund, "Aravali");
        selectText(v, R.id.spTopScheme, "Bluechip");
        check(v, R.id.radioButtonGrowth);
        type(v, R.id.amountEditText, "7000");
        check(v, R.id.radioButtonEmail);       // the bank list stays hidden: the order goes with the first bank, chosen when the list loads
        v.findViewById(R.id.btnPurchase).performClick();
        OrderStatusActivity r = result();
        backend.Purchases.Order o = backend.Purchases.of(b).orders(investor).get(0);
        assertEquals(7000, o.amount, 0.001);
        // Paying by email on BSE leaves the order AWAITING_PAYMENT, unlike NSE's PLACED, and the
        // result screen then offers payment.
        assertEquals(backend.Purchases.AWAITING_PAYMENT, o.status);
        assertTrue(text(r, R.id.order_number).endsWith(o.orderNo));
        assertEquals(r.getString(R.string.txt_make_payment), text(r, R.id.tvTryAgain));
        // The tap on tvTryAgain starts PaymentActivity from the result screen itself, so the
        // intent is read from r rather than client.
        r.findViewById(R.id.tvTryAgain).performClick();
        StandIn.await(() -> shadowOf(r).peekNextStartedActivity() != null);
        Intent pay = shadowOf(r).getNextStartedActivity();
        assertEquals(lorvabex.activity.PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // raw_data ends with a slash and the order's bseid, tying the payment page to this order.
        assertTrue(pay.getStringExtra("raw_data").endsWith("/" + o.bseid));
    }

    @Test
    public void anMfuLumpSumPaidByEmailEndsOnTheResultScreenWithThePlacedOrder() throws Exception {
        signIn("3");
        View v = newPurchase();
        tapFirstRow(v, R.id.rvIIN);
        selectText(v, R.id.spFund, "Aravali");
        selectText(v, R.id.spScheme, "Bluechip");
        check(v, R.id.radioGgross);
        type(v, R.id.etAmount, "8000");
        check(v, R.id.radioEmail);
        v.findViewById(R.id.btn_place_order).performClick();
        OrderStatusActivity r = result();
        backend.Purchases.Order o = backend.Purchases.of(b).orders(investor).get(0);
        // Unlike the NSE and BSE checks, the order's exchange field is asserted here.
        assertEquals("MFU", o.exchange);
        assertEquals(8000, o.amount, 0.001);
        assertTrue(text(r, R.id.order_number).endsWith(o.orderNo));
        assertEquals("Aravali Bluechip Fund - Growth", text(r, R.id.scheme_name_));
    }

    @Test
    public void anMfuLumpSumInAnIdcwPayoutOptionIsPlacedWithItsDividendFrequency() throws Exception {
        signIn("3");
        View v = newPurchase();
        tapFirstRow(v, R.id.rvIIN);
        selectText(v, R.id.spFund, "Aravali");
        selectText(v, R.id.spScheme, "Tax Saver");
        check(v, R.id.radioDPayout);
        select(v, R.id.spDivedentFrequencySip, 0);   // its one option, quarterly
        type(v, R.id.etAmount, "8000");
        check(v, R.id.radioEmail);
        v.findViewById(R.id.btn_place_order).performClick();
        result();
        backend.Purchases.Order o = backend.Purchases.of(b).orders(investor).get(0);
        // The payout radio yields the type "DP", and row 0 of the frequency spinner yields
        // "quarterly".
        assertEquals("DP", o.investmentType);
        assertEquals("quarterly", o.frequency);
    }

    @Test
    public void anMfuAdditionalSipOnAHoldingEndsOnTheResultScreenAndInMySips() throws Exception {
        signIn("3");
        Holdings.Holding h = Holdings.of(b).addHolding(investor, "1001", 50);
        View v = openOnHolding(h, R.id.btnAdditionalSip);
        // The second date spinners are awaited before their year is set to the last row, as in the
        // SWP flow.
        StandIn.await(() -> ((Spinner) v.findViewById(R.id.select_date2)).getAdapter() != null);
        select(v, R.id.select_year2, ((Spinner) v.findViewById(R.id.select_year2)).getCount() - 1);
        startNextMonth(v, R.id.select_date, R.id.select_month, R.id.select_year);
        ((EditText) v.findViewById(R.id.etAmount)).setText("1500");
        check(v, R.id.radioEmail);
        v.findViewById(R.id.transact_btn).performClick();
        OrderStatusActivity r = result();
        java.util.List<backend.Purchases.Order> orders = backend.Purchases.of(b).orders(investor);
        // The newest order is read from the end of the list.
        backend.Purchases.Order o = orders.get(orders.size() - 1);
        assertEquals(backend.Purchases.SIP, o.type);
        // An additional SIP goes into the holding's existing folio rather than a new one.
        assertEquals(h.folioNo, o.folio);
        assertEquals(1500, o.amount, 0.001);
        assertTrue(text(r, R.id.order_number).endsWith(o.orderNo));
        assertEquals("Aravali Bluechip Fund - Growth", text(r, R.id.scheme_name_));

        // My SIPs lists it, its instalment in the month it starts
        shadowOf(client).clickMenuItem(ClientActivity.MY_SIPS);
        shadowOf(Looper.getMainLooper()).idle();
        View card = laidOut(view(), R.id.rvMySip).getChildAt(0);
        assertEquals("Aravali Bluechip Fund - Growth", text(card, R.id.cardview_top_name_color));
        // m counts whole months between the first of this month and the first of the start month.
        // A start two months ahead gives m = 2, so the card's tvThirdMonth label and next_date
        // value are read. m must stay below 4 to index the arrays.
        int m = (int) java.time.temporal.ChronoUnit.MONTHS.between(java.time.LocalDate.now().withDayOfMonth(1), o.start.withDayOfMonth(1));
        int[] months = {R.id.tvFirstMonth, R.id.tvSecondMonth, R.id.tvThirdMonth, R.id.tvFourMonthLavel};
        int[] values = {R.id.start_date, R.id.end_date, R.id.next_date, R.id.tvFourMonth};
        // The month label is formatted "MMM yyyy" in English, and the value at that slot is the
        // SIP amount.
        assertEquals(o.start.format(java.time.format.DateTimeFormatter.ofPattern("MMM yyyy", java.util.Locale.ENGLISH)), text(card, months[m]));
        assertEquals(inr(1500), text(card, values[m]));
    }

    @Test
    public void theFdSummaryShowsTheClientsDepositsValuedToday() throws Exception {
        // Signs in without signIn's exchange account; the deposit belongs to the user, not to an
        // investor.
        User u = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        java.time.LocalDate today = java.time.LocalDate.now();
        // A 100000 deposit at 10 that started 730 days ago and matures a year from now.
        Holdings.of(b).addFixedDeposit(u, "Sahyadri Bank FD", 100000, 10, today.minusDays(730), today.plusYears(1));
        client = Robolectric.buildActivity(ClientActivity.class).setup().get();
        shadowOf(client).clickMenuItem(ClientActivity.FD_SUMMARY);
        shadowOf(Looper.getMainLooper()).idle();
        View v = view();
        androidx.recyclerview.widget.RecyclerView rows = v.findViewById(R.id.rvOverlap);
        StandIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        java.text.NumberFormat inr = java.text.NumberFormat.getCurrencyInstance(new java.util.Locale("en", "in"));
        inr.setMaximumFractionDigits(0);
        // Two years at 10% compounded yearly gives 100000 × 1.1 × 1.1 = 121000 current. Realised
        // shows the 100000 principal, unrealised shows 121000 − 100000 = 21000, and XIRR shows
        // 10.00%.
        assertEquals(inr.format(121000), ((TextView) v.findViewById(R.id.tvCurrent)).getText().toString());
        assertEquals(inr.format(100000), ((TextView) v.findViewById(R.id.tvRealized)).getText().toString());
        assertEquals(inr.format(21000), ((TextView) v.findViewById(R.id.tvUnrealized)).getText().toString());
        assertEquals("10.00%", ((TextView) v.findViewById(R.id.tvXIRR)).getText().toString());
    }

    @Test
    public void sharesAndBondsListTheHoldingsAndATappedHoldingsTransactions() throws Exception {
        signIn("1");
        shadowOf(client).clickMenuItem(ClientActivity.SHARES_BONDS);
        shadowOf(Looper.getMainLooper()).idle();
        View v = view();
        androidx.recyclerview.widget.RecyclerView holdings = laidOut(v, R.id.rvShareBond);
        // Two share and bond holdings are expected for this client.
        assertEquals(2, holdings.getAdapter().getItemCount());
        View steel = holdings.getChildAt(0);
        assertEquals("Sahyadri Steel Ltd", text(steel, R.id.tvName));
        // 70 × 412.5 = 28875, printed in inr's no-decimal format.
        assertEquals(inr(70 * 412.5), text(steel, R.id.tvCurrent));
        steel.findViewById(R.id.tvName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the name fills rvTransactions with that holding's two rows and titles the list
        // with its name.
        assertEquals(2, laidOut(v, R.id.rvTransactions).getAdapter().getItemCount());
        assertEquals("Transactions: Sahyadri Steel Ltd", text(v, R.id.tvTransactionsTitle));

        check(v, R.id.radioApplicants);
        // The radio switches the same list to one row per applicant; the holdings reference still
        // points at it, so its count is awaited.
        StandIn.await(() -> holdings.getAdapter().getItemCount() == 1);
        // The list is laid out again because its rows were rebound; row 0 now shows the investor
        // owner's name.
        assertEquals(investor.owner.name, text(laidOut(v, R.id.rvShareBond).getChildAt(0), R.id.tvName));
        assertEquals(View.GONE, v.findViewById(R.id.tvTransactionsTitle).getVisibility());
    }

    @Test
    public void aBseSipWithoutItsFirstInstalmentNowOpensThePageOfItsOrderWithNothingToPay() throws Exception {
        signIn("2");
        // An active mandate of 10000 is registered for the investor before the purchase form
        // loads.
        lorvabex.common.onboarding.transaction.PurchaseFixture.activeMandate(investor, 10000);
        View v = newPurchase();
        tapFirstRow(v, R.id.rvIIN);
        check(v, R.id.sip_tab);
        selectText(v, R.id.spFund, "Aravali");
        selectText(v, R.id.spTopScheme, "Bluechip");
        check(v, R.id.radioButtonGrowth);
        startNextMonth(v, R.id.spDate, R.id.spMonth, R.id.spYear);
        check(v, R.id.checkBoxUntill);
        type(v, R.id.amountEditText, "1500");
        androidx.recyclerview.widget.RecyclerView mandates = StandIn.shown(v.findViewById(R.id.recycleMandate));
        // The purchase waits until the mandate adapter is in its "MandateBse" mode, so the order
        // goes with that mandate.
        StandIn.await(() -> "MandateBse".equals(((lorvabex.client.adapter.RecycleMandateAdapter) mandates.getAdapter()).mType));
        v.findViewById(R.id.btnPurchase).performClick();

        // This flow starts PaymentActivity straight from ClientActivity, with no result screen
        // between.
        StandIn.await(() -> shadowOf(client).peekNextStartedActivity() != null);
        Intent pay = shadowOf(client).getNextStartedActivity();
        assertEquals(lorvabex.activity.PaymentActivity.class.getName(), pay.getComponent().getClassName());
        backend.Purchases.Order o = backend.Purchases.of(b).orders(investor).get(0);
        assertEquals(backend.Purchases.SIP, o.type);
        assertEquals(backend.Purchases.PLACED, o.status);
        String page;
        // raw_data is a URL; the page is fetched and read whole as UTF-8, and try-with-resources
        // closes the stream.
        try (java.io.InputStream in = new java.net.URL(pay.getStringExtra("raw_data")).openStream()) {
            page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // The page is passed as the assertion message, so a mismatch prints it; the amount is
        // matched with its HTML entity as written.
        assertTrue(page, page.contains("Order " + o.bseid) && page.contains("SIP &#8377; 1500.00"));
        // With no first instalment charged now, the page states that nothing is due and names the
        // order's mandate.
        assertTrue(page, page.contains("Nothing to pay now: mandate " + o.mandate));
    }
}
