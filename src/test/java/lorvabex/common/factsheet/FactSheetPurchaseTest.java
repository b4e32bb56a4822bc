/*
 * Drives fact-sheet purchases end to end under Robolectric. Each test signs a user in and opens
 * FactSheetActivity with a scheme's extras. It taps Invest, follows the started intent into the
 * exchange's profile chooser and then into its purchase screen, and fills the form. It then
 * asserts both the next activity started and the orders that the StandIn backend holds. client (or
 * NfoFixture.brokersClient) prepares the login and investor; chooserFromFactSheet, pickFirst and
 * firstRow carry the navigation; buyOnBseByEmail and buyOnMfuByEmail share the BSE and MFU
 * purchase steps. client sets static AppApplication state, and noClient resets it after every test
 * so no test depends on run order.
 */
package lorvabex.common.factsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Investor;
import backend.Onboarding;
import backend.Profiles;
import backend.Purchases;
import backend.User;
import lorvabex.StandIn;
import lorvabex.activity.AppApplication;
import lorvabex.activity.PaymentActivity;
import lorvabex.client.fragments.mandate.BseMandateFormActivity;
import lorvabex.client.fragments.mandate.MandateFixture;
import lorvabex.common.nfo.NfoFixture;
import lorvabex.common.onboarding.IncompleteProfileActivity;
import lorvabex.common.orderstatus.OrderStatusActivity;
import lorvabex.common.factsheet.profile.ChooseFactBseProfileActivity;
import lorvabex.common.factsheet.profile.ChooseFactMfuProfileActivity;
import lorvabex.common.factsheet.profile.ChooseFactNseProfileActivity;
import lorvabex.common.factsheet.transaction.FactNewBseTransactionActivity;
import lorvabex.common.factsheet.transaction.FactNewMfuTransaction;
import lorvabex.common.factsheet.transaction.FactNewNseTransactionActivity;

/** A logged-in client buys the fact sheet's scheme: Invest → the profile chooser of its exchange → the purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class FactSheetPurchaseTest {
    /**
     * Counter behind the ids that client formats. It is static and incremented atomically, so each
     * call in a run gets a fresh number, starting at 501.
     */
    private static final AtomicInteger pans = new AtomicInteger(500);

    /** A client with an account on the exchange ("NSE", "BSE", "MFU"), logged in with that exchange (1, 2, 3). */
    private static Investor client(String exchange, String code) {
        User client = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        StandIn.launch(code);
        // Cleared so that each test starts from the same empty path whatever an earlier test left;
        // noClient clears it again afterwards.
        AppApplication.COMING_FROM_PATH = "";
        // With the counter at 500, the first call formats 501 as FGHIJ0501K and the next as
        // FGHIJ0502K, so two investors made in one run never share an id. %04d pads to four
        // digits, so the id keeps its length until the counter passes 9999.
        return Onboarding.of(StandIn.backend()).addInvestor(client, exchange, String.format("FGHIJ%04dK", pans.incrementAndGet()), "Asha Verma");
    }

    /** The fact sheet of 1001 as the top-scheme list opens it, Invest tapped: the chooser it starts, started. */
    private static <A extends Activity> A chooserFromFactSheet(Class<A> chooser) throws Exception {
        // Defaults to scheme 1001, which the purchase tests later expect as the placed order's
        // schemeId.
        return chooserFromFactSheet(chooser, "1001", "Aravali Bluechip Fund");
    }

    /** The same from the fact sheet of the scheme (its id and group name; minimum lump sum 5000). */
    private static <A extends Activity> A chooserFromFactSheet(Class<A> chooser, String schemeId, String group) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FactSheetActivity.class);
        i.putExtra("schemeId", schemeId);
        i.putExtra("SchemeName", group + " - Growth");
        // The extras follow what the top-scheme list passes: the plain schemeId, a display name
        // with " - Growth" appended, and a JSON string for dataNfoScheme. Its lumpsumMinAmount of
        // 5000 is the value the NSE test later finds prefilled in the amount field.
        i.putExtra("dataNfoScheme", new JSONObject().put("schemeId", schemeId).put("schemeName", group + " - Growth")
                .put("schemeGroupId", schemeId).put("schemeGroupName", group).put("lumpsumMinAmount", "5000").toString());
        // setup() runs create, start and resume, so the sheet has begun loading before the wait
        // below.
        FactSheetActivity sheet = Robolectric.buildActivity(FactSheetActivity.class, i).setup().get();
        // Invest is tapped only after both the one-year return text and the comparison chart hold
        // data, so the tap acts on a fully loaded sheet.
        StandIn.await(() -> FactSheetActivityTest.text(sheet, R.id.tv_1_year_value).length() > 0
                && ((LineChart) sheet.findViewById(R.id.lc_scheme_comparison)).getData() != null);   // sheet and graph of the login's endpoints
        sheet.findViewById(R.id.btn_invest_now).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so a later call
        // returns the following intent or null.
        Intent next = shadowOf(sheet).getNextStartedActivity();
        // The chooser class depends on the exchange the user logged in with. The schemeId must
        // carry through so that the chooser and the purchase screen act on the same scheme.
        assertEquals(chooser.getName(), next.getComponent().getClassName());
        assertEquals(schemeId, next.getStringExtra("schemeId"));
        // The chooser is built from the very intent the sheet started, so it receives the sheet's
        // extras rather than a hand-made copy.
        return Robolectric.buildActivity(chooser, next).setup().get();
    }

    /** Taps the first row of the chooser's list once it is loaded; the purchase screen it starts, started. */
    private static <A extends Activity> A pickFirst(Activity chooser, int list, Class<A> screen) {
        // firstRow waits for the list and lays it out before the row is clicked, so the click
        // lands on a bound row.
        firstRow(chooser, list).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Either a true profileSelected flag or a dataBse extra is accepted. This lets one helper
        // serve choosers that hand over the picked investor in different ways.
        assertTrue(next.getBooleanExtra("profileSelected", false) || next.hasExtra("dataBse"));
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The first row of the chooser's list once it is loaded, laid out. */
    private static View firstRow(Activity chooser, int list) {
        RecyclerView rv = chooser.findViewById(list);
        // The adapter must exist and hold at least one row; otherwise position 0 below has nothing
        // to bind.
        StandIn.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // The list is measured and laid out at 480×800 by hand. Without a layout pass,
        // findViewHolderForAdapterPosition(0) finds no bound holder and returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Static fields can outlive a single test, so the client JSON and the path are reset after
     * each one. This keeps one test's login data out of the next.
     */
    @After
    public void noClient() {
        AppApplication.mJsonObjectClient = new JSONObject();
        AppApplication.COMING_FROM_PATH = "";
    }

    @Test
    public void aClientBuysTheSchemeOnNseAndPaysNow() throws Exception {
        // NSE with login code 1 makes the fact sheet's Invest lead to the NSE chooser asserted
        // next.
        Investor inv = client("NSE", "1");
        ChooseFactNseProfileActivity chooser = chooserFromFactSheet(ChooseFactNseProfileActivity.class);
        FactNewNseTransactionActivity buy = pickFirst(chooser, R.id.rv_fact_nse_profile, FactNewNseTransactionActivity.class);

        // The content root, from which NfoFixture.click looks up each control by id.
        View v = buy.findViewById(android.R.id.content);
        RadioButton growth = buy.findViewById(R.id.radioSchemeType1);
        // The Growth option becomes visible only once the scheme's details are on screen, so the
        // test waits for it before reading the amount or clicking.
        StandIn.await(() -> growth.getVisibility() == View.VISIBLE);
        // 5000 is the lumpsumMinAmount that chooserFromFactSheet put into dataNfoScheme, now
        // prefilled as the amount.
        assertEquals("5000", ((TextView) buy.findViewById(R.id.amount)).getText().toString());
        NfoFixture.click(v, R.id.radioSchemeType1);
        StandIn.await(() -> ((RecyclerView) buy.findViewById(R.id.recycleView)).getAdapter() != null);
        StandIn.shown(buy.findViewById(R.id.amount));   // the amount, prefilled, shows with Growth for the user to change
        NfoFixture.click(v, R.id.tvPaymentMode);
        // Opening the payment mode must show the filter panel that holds the net-banking checkbox
        // and the pay-now option.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.rl_filters).getVisibility());
        NfoFixture.click(v, R.id.checkbox1);                 // net banking: the investor's banks
        StandIn.await(() -> ((RecyclerView) buy.findViewById(R.id.recycleView)).getAdapter().getItemCount() > 0);
        NfoFixture.click(v, R.id.radio1);   // pay now
        NfoFixture.click(v, R.id.tvBuy);

        // peek leaves the intent in the queue, so getNextStartedActivity on the next line still
        // finds it.
        StandIn.await(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("pay_now", pay.getStringExtra("type"));
        // The backend must hold exactly one order, for scheme 1001 at 5000 (a double, compared
        // within 0.001). The payment intent's raw_data must name that order's number, which ties
        // the screen to what was recorded.
        List<Purchases.Order> orders = Purchases.of(StandIn.backend()).orders(inv);
        assertEquals(1, orders.size());
        assertEquals("1001", orders.get(0).schemeId);
        assertEquals(5000, orders.get(0).amount, 0.001);
        assertTrue(pay.getStringExtra("raw_data").contains("orderNo=" + orders.get(0).orderNo));
    }

    @Test
    public void aClientChecksAnInactiveIinAndOpensItsIncompleteProfile() throws Exception {
        Investor inv = client("NSE", "1");
        ChooseFactNseProfileActivity chooser = chooserFromFactSheet(ChooseFactNseProfileActivity.class);
        View row = firstRow(chooser, R.id.rv_fact_nse_profile);
        // The first row's status link must be visible before any check is made.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_check_status).getVisibility());

        // the status check asks the stand-in each time: inactive until the documents are in, then active
        row.findViewById(R.id.tv_check_status).performClick();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Your IIN is INACTIVE".equals(iinTitle()));
        // Both fatca and the submitted documents are set before the second check, which must then
        // report ACTIVE.
        inv.fatca = true;
        Profiles.of(StandIn.backend()).docs(inv).submitted = true;
        row.findViewById(R.id.tv_check_status).performClick();
        StandIn.await(() -> "Your IIN is ACTIVE".equals(iinTitle()));

        // The opener starts IncompleteProfileActivity with the row's data as a JSON string in
        // result, and its nseid must be this investor's id.
        row.findViewById(R.id.iv_profile_opener).performClick();
        Intent incomplete = shadowOf(chooser).getNextStartedActivity();
        assertEquals(IncompleteProfileActivity.class.getName(), incomplete.getComponent().getClassName());
        assertEquals(inv.id, new JSONObject(incomplete.getStringExtra("result")).getString("nseid"));
    }

    /**
     * Title of the latest alert dialog, or null when that dialog has no tv_noc_title view. This
     * keeps the waits above failing until the expected dialog is up.
     */
    private static String iinTitle() {
        TextView t = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_noc_title);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void aClientDownloadsThePhysicalBseMandateFormOfTheChosenInvestor() throws Exception {
        // Storage permissions are granted first because the download at the end writes into the
        // public Downloads folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Investor inv = client("BSE", "2");
        ChooseFactBseProfileActivity chooser = chooserFromFactSheet(ChooseFactBseProfileActivity.class);
        // imageView11 on the first row must open the mandate form for that row's investor.
        firstRow(chooser, R.id.rv_fact_bse_profile).findViewById(R.id.imageView11).performClick();
        Intent toForm = shadowOf(chooser).getNextStartedActivity();
        assertEquals(BseMandateFormActivity.class.getName(), toForm.getComponent().getClassName());
        BseMandateFormActivity form = Robolectric.buildActivity(BseMandateFormActivity.class, toForm).setup().get();
        // The form must show the chosen investor's name, and the test waits until the bank list
        // has text before filling anything in.
        assertEquals("Asha Verma", FactSheetActivityTest.text(form, R.id.tvName));
        StandIn.await(() -> FactSheetActivityTest.text(form, R.id.spBankList).length() > 0);

        // Physical mode, an amount of 10000, a start one day after today and an end five years
        // after that start.
        form.findViewById(R.id.rdPhysical).performClick();
        ((TextView) form.findViewById(R.id.etAmount)).setText("10000");
        LocalDate start = LocalDate.now().plusDays(1);
        MandateFixture.pick(form, R.id.llStartDate, start);
        MandateFixture.pick(form, R.id.llEndDate, start.plusYears(5));
        form.findViewById(R.id.btSubmit).performClick();
        // The wait needs both a dialog and its tvDownload view, because tvDownload is clicked
        // next.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload) != null);
        Profiles.Mandate m = Profiles.of(StandIn.backend()).mandates(inv).get(0);
        // The mandate the backend stored for the physical choice carries mode X.
        assertEquals("X", m.mode);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload).performClick();
        // The test expects exactly one non-empty file in the Mint_Lorvabex folder under public
        // Downloads.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Mint_Lorvabex");
        StandIn.await(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0);
        // ISO-8859-1 maps every byte to one char, so the file can be searched as text without
        // decoding errors. The expected text is the mandate's code and the investor's name
        // separated by two spaces.
        assertTrue(new String(Files.readAllBytes(folder.listFiles()[0].toPath()), "ISO-8859-1").contains("Mandate " + m.code + "  Asha Verma"));
    }

    @Test
    public void aBrokerBuysTheSchemeOnBseForAClient() throws Exception {
        // A broker's client on BSE with login code 2, made by NfoFixture rather than client().
        Investor inv = NfoFixture.brokersClient("2", "BSE");
        ChooseFactBseProfileActivity chooser = chooserFromFactSheet(ChooseFactBseProfileActivity.class);
        // Only the broker's chooser is asserted to show the search icon; the client test goes
        // straight to the shared purchase.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.iv_search_bse_profile).getVisibility());   // the broker's searchable list
        buyOnBseByEmail(inv, chooser);
    }

    @Test
    public void aClientBuysTheSchemeOnBseWithAPaymentLinkByEmail() throws Exception {
        Investor inv = client("BSE", "2");
        buyOnBseByEmail(inv, chooserFromFactSheet(ChooseFactBseProfileActivity.class));
    }

    /** Picks the first investor of the BSE chooser and buys 6000 of the growth option with a payment link by e-mail: the order status opens and the stand-in holds the order. */
    private static void buyOnBseByEmail(Investor inv, ChooseFactBseProfileActivity chooser) throws Exception {
        FactNewBseTransactionActivity buy = pickFirst(chooser, R.id.rv_fact_bse_profile, FactNewBseTransactionActivity.class);

        View v = buy.findViewById(android.R.id.content);
        RadioButton growth = buy.findViewById(R.id.radioButton_Growth);
        // Growth must be visible, and the bank list must be filled, before the amount and payment
        // choice are set.
        StandIn.await(() -> growth.getVisibility() == View.VISIBLE);
        NfoFixture.click(v, R.id.radioButton_Growth);
        StandIn.await(() -> ((RecyclerView) buy.findViewById(R.id.recycle_bank_list)).getAdapter().getItemCount() > 0);
        StandIn.await(() -> ((AutoCompleteTextView) buy.findViewById(R.id.spFrequency)).getAdapter() != null);   // the scheme's terms
        // 6000 is above the 5000 minimum given in the fact sheet's extras.
        NfoFixture.type(v, R.id.et_start_amount, "6000");
        NfoFixture.click(v, R.id.radioButton_Email);
        NfoFixture.click(v, R.id.btn_purchase);

        StandIn.await(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent status = shadowOf(buy).getNextStartedActivity();
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        // Orders are listed for inv, whether the broker or the client placed them.
        List<Purchases.Order> orders = Purchases.of(StandIn.backend()).orders(inv);
        assertEquals(1, orders.size());
        assertEquals("1001", orders.get(0).schemeId);
        assertEquals(6000, orders.get(0).amount, 0.001);
        NfoFixture.forOwner(inv, orders.get(0));                  // the broker's pick in the chooser, or the client
        assertEquals(inv.id, status.getStringExtra("bseid"));      // the investor's, whose unpaid order the status screen's cart opens
        // The order's bseid must also appear inside the resultObject JSON that the status screen
        // receives.
        assertEquals(orders.get(0).bseid, new JSONObject(status.getStringExtra("resultObject")).optString("bseid"));
    }

    @Test
    public void aClientBuysTheSchemeOnMfu() throws Exception {
        Investor inv = client("MFU", "3");
        ChooseFactMfuProfileActivity chooser = chooserFromFactSheet(ChooseFactMfuProfileActivity.class);
        Intent status = buyOnMfuByEmail(pickFirst(chooser, R.id.rv_fact_mfu_profile, FactNewMfuTransaction.class));

        List<Purchases.Order> orders = Purchases.of(StandIn.backend()).orders(inv);
        assertEquals(1, orders.size());
        // The exchange field confirms the order went through MFU, and the resultObject's orderNo
        // links the status screen to it.
        assertEquals("MFU", orders.get(0).exchange);
        assertEquals(7000, orders.get(0).amount, 0.001);
        assertEquals(orders.get(0).orderNo, new JSONObject(status.getStringExtra("resultObject")).optString("orderNo"));
    }

    @Test
    public void aLumpSumOfASchemeWithoutSipIsPlacedOnMfu() throws Exception {
        Investor inv = client("MFU", "3");
        ChooseFactMfuProfileActivity chooser = chooserFromFactSheet(ChooseFactMfuProfileActivity.class, "5001", "Vindhya Overnight Fund");
        buyOnMfuByEmail(pickFirst(chooser, R.id.rv_fact_mfu_profile, FactNewMfuTransaction.class));   // no SIP dates to fill
        // Only the schemeId is checked. It shows the order was for the scheme passed to the fact
        // sheet, not the default 1001.
        assertEquals("5001", Purchases.of(StandIn.backend()).orders(inv).get(0).schemeId);
    }

    @Test
    public void aSecondPurchaseInAHeldFundGoesToTheFolioShown() throws Exception {
        Investor inv = client("MFU", "3");
        // An earlier lump sum of 10000 in scheme 1001 gives the investor a folio, which the
        // purchase screen then offers.
        String held = Purchases.of(StandIn.backend()).addLumpsum(inv, "1001", 10000).folio;
        ChooseFactMfuProfileActivity chooser = chooserFromFactSheet(ChooseFactMfuProfileActivity.class);
        FactNewMfuTransaction buy = pickFirst(chooser, R.id.rv_fact_mfu_profile, FactNewMfuTransaction.class);
        AutoCompleteTextView folio = buy.findViewById(R.id.spFolio);
        StandIn.await(() -> folio.getAdapter() != null && folio.getAdapter().getCount() == 2);   // New Folio and the held one
        // The held folio is preselected, so leaving the field untouched buys into it.
        assertEquals(held, folio.getText().toString());
        Intent status = buyOnMfuByEmail(buy);                                                     // the folio left as shown

        List<Purchases.Order> orders = Purchases.of(StandIn.backend()).orders(inv);
        // The new order comes second, at index 1, after the earlier lump sum. Both it and the
        // status screen's folioNo carry the held folio.
        assertEquals(2, orders.size());
        assertEquals(held, orders.get(1).folio);
        assertEquals(held, new JSONObject(status.getStringExtra("resultObject")).optString("folioNo"));
    }

    /** Buys 7000 of the growth option with a payment link by e-mail: the order status it opens. */
    private static Intent buyOnMfuByEmail(FactNewMfuTransaction buy) {
        View v = buy.findViewById(android.R.id.content);
        RadioButton growth = buy.findViewById(R.id.radioScheTypeG);
        // Growth must be visible before it can be clicked; the frequency adapter is then awaited
        // before typing.
        StandIn.await(() -> growth.getVisibility() == View.VISIBLE);
        NfoFixture.click(v, R.id.radioScheTypeG);
        StandIn.await(() -> ((AutoCompleteTextView) buy.findViewById(R.id.spFrequency)).getAdapter() != null);   // the scheme's terms
        // 7000 is above the 5000 minimum given in the fact sheet's extras.
        NfoFixture.type(v, R.id.etAmount, "7000");
        NfoFixture.click(v, R.id.radioPayMail);
        NfoFixture.click(v, R.id.tvPurchase);

        // peek leaves the intent queued for getNextStartedActivity on the next line.
        StandIn.await(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent status = shadowOf(buy).getNextStartedActivity();
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        return status;
    }

    @Test
    public void aClientStartsAQuarterlySipOnMfu() throws Exception {
        Investor inv = client("MFU", "3");
        ChooseFactMfuProfileActivity chooser = chooserFromFactSheet(ChooseFactMfuProfileActivity.class);
        FactNewMfuTransaction buy = pickFirst(chooser, R.id.rv_fact_mfu_profile, FactNewMfuTransaction.class);

        View v = buy.findViewById(android.R.id.content);
        RadioButton growth = buy.findViewById(R.id.radioScheTypeG);
        StandIn.await(() -> growth.getVisibility() == View.VISIBLE);
        // SIP is chosen before Growth, and the SIP date block must be visible right after.
        NfoFixture.click(v, R.id.rbSip);
        NfoFixture.click(v, R.id.radioScheTypeG);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.mLlHalpHart).getVisibility());      // the SIP dates
        StandIn.await(() -> ((AutoCompleteTextView) buy.findViewById(R.id.spFrequency)).getAdapter() != null);
        // the 10th of the month after the earliest start (today + 8 days), for two years
        LocalDate start = LocalDate.now().plusDays(8).plusMonths(1).withDayOfMonth(10);
        // The month uses the default locale's short name, the form the month picker is given; a
        // start in March gives Mar.
        String month = new SimpleDateFormat("MMM").format(java.sql.Date.valueOf(start));
        NfoFixture.type(v, R.id.etAmount, "1500");
        NfoFixture.pick(v, R.id.spFrequency, "Quarterly");
        NfoFixture.pick(v, R.id.spDate, "10");
        NfoFixture.pick(v, R.id.spMonth, month);
        NfoFixture.pick(v, R.id.spYear, String.valueOf(start.getYear()));
        // The end is the same month two years on, which the backend must record as
        // start.plusYears(2).
        NfoFixture.pick(v, R.id.spMonth2, month);
        NfoFixture.pick(v, R.id.spYear2, String.valueOf(start.getYear() + 2));
        NfoFixture.click(v, R.id.tvPurchase);

        StandIn.await(() -> shadowOf(buy).peekNextStartedActivity() != null);
        assertEquals(OrderStatusActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        Purchases.Order order = Purchases.of(StandIn.backend()).orders(inv).get(0);
        assertEquals(Purchases.SIP, order.type);
        assertEquals(1500, order.amount, 0.001);
        // The frequency is stored in lower case even though Quarterly was picked.
        assertEquals("quarterly", order.frequency);
        assertEquals(start, order.start);
        assertEquals(start.plusYears(2), order.end);
    }

    @Test
    public void buyingWithoutASchemeTypeIsStoppedAndNothingIsOrdered() throws Exception {
        Investor inv = client("BSE", "2");
        ChooseFactBseProfileActivity chooser = chooserFromFactSheet(ChooseFactBseProfileActivity.class);
        FactNewBseTransactionActivity buy = pickFirst(chooser, R.id.rv_fact_bse_profile, FactNewBseTransactionActivity.class);
        StandIn.await(() -> buy.findViewById(R.id.radioButton_Growth).getVisibility() == View.VISIBLE);

        // Purchase is tapped without choosing Growth or any other scheme type.
        NfoFixture.click(buy.findViewById(android.R.id.content), R.id.btn_purchase);
        // The toast is the only effect: the backend holds no order and no activity is started.
        assertEquals("Please select a scheme type", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Purchases.of(StandIn.backend()).orders(inv).size());
        assertEquals(null, shadowOf(buy).peekNextStartedActivity());
    }
}
