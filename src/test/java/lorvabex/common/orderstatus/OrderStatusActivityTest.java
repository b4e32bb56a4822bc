/*
 * Robolectric tests that open OrderStatusActivity with an order result JSON in the "resultObject"
 * extra, and sometimes a "bseid", after StandIn.launch has set the exchange code. They check what
 * the screen shows for successful and failed orders, then follow its buttons. "Make payment"
 * starts PaymentActivity for result with a cart URL made from the backend's domain and BSE order
 * ids. "Try again" finishes the screen, "Skip" starts the client home, and order history opens
 * MyOrdersActivity. Backend state, sign-in and polling all go through StandIn, so each test first
 * signs in and then builds the screen it needs.
 */
package lorvabex.common.orderstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import backend.Backend;
import backend.BseOrder;
import backend.Investor;
import backend.Onboarding;
import backend.Purchases;
import backend.User;
import lorvabex.StandIn;
import lorvabex.activity.PaymentActivity;
import lorvabex.common.onboarding.transaction.PurchaseFixture;
import lorvabex.utils.Config;

@RunWith(RobolectricTestRunner.class)
public class OrderStatusActivityTest {

    /**
     * The exchange is launched before the activity is built so the screen is created under that
     * code. setup() runs create, start and resume before the instance is returned. A null bseid
     * leaves the extra out, which the failed-order and skip tests use.
     */
    private OrderStatusActivity show(String exchange, JSONObject result, String bseid) {
        StandIn.launch(exchange);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderStatusActivity.class)
                .putExtra("resultObject", result.toString());
        if (bseid != null) intent.putExtra("bseid", bseid);
        return Robolectric.buildActivity(OrderStatusActivity.class, intent).setup().get();
    }

    /**
     * Only status and txnType vary between tests. The e-mail is given in mixed case so the
     * lump-sum test can check that the screen shows it in lower case, and the message is what the
     * failed-order test expects as the reason.
     */
    private static JSONObject order(String status, String txnType) throws Exception {
        return new JSONObject().put("txnType", txnType).put("status", status).put("message", "Insufficient balance")
                .put("email", "Asha@Mail.example").put("orderNo", "5566").put("date", "2026-12-18")
                .put("schemeName", "Aravali Bluechip Fund - Growth");
    }

    /** Taps "Make payment" and waits for the payment screen it starts for result (request 500; the splash's start stays listed before it). */
    private static ShadowActivity.IntentForResult makePayment(OrderStatusActivity a) {
        // The tap is the "Make payment" label that the first test checks on this same view.
        a.findViewById(R.id.tvTryAgain).performClick();
        // Polling uses peek, which leaves the started-for-result queue untouched, so the intent is
        // taken with get only once one with request code 500 is at its head.
        StandIn.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null && shadowOf(a).peekNextStartedActivityForResult().requestCode == 500);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * The cast fails with ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(OrderStatusActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aBseLumpSumOrderPaysThroughTheCartUrlOfTheStandIn() throws Exception {
        User investor = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        // A real BSE order is placed first because its bseid, passed to the screen, becomes the
        // last path segment of the expected cart URL.
        BseOrder placed = StandIn.backend().addBseOrder(investor, "NRP", "1001", 5000);
        OrderStatusActivity a = show("2", order("success", "NRP"), placed.bseid);
        assertTrue(text(a, R.id.tvNseBse).startsWith("Order placed successfully"));
        assertTrue(text(a, R.id.tvNseBse).endsWith("to BSE"));
        assertEquals("Order no.5566", text(a, R.id.order_number));
        assertEquals("Aravali Bluechip Fund - Growth", text(a, R.id.scheme_name_));
        assertEquals("Lumpsum", text(a, R.id.tvOrderType));
        assertEquals("Make payment", text(a, R.id.tvTryAgain));
        assertTrue(text(a, R.id.tvEmailMessage).contains("asha@mail.example"));

        ShadowActivity.IntentForResult pay = makePayment(a);
        assertEquals(500, pay.requestCode);
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("pay_now", pay.intent.getStringExtra("type"));
        String cartUrl = "https://" + StandIn.backend().domain() + "/pay/" + placed.bseid;
        assertEquals(cartUrl, pay.intent.getStringExtra("raw_data"));

        // The payment screen is built from the captured intent to check that its WebView loads
        // exactly the raw_data URL the status screen passed.
        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
        assertEquals(cartUrl, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void makePaymentOnTheInvestorsBseidPaysAllItsUnpaidOrdersInOneCart() throws Exception {
        User client = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        Investor inv = Onboarding.of(StandIn.backend()).addInvestor(client, "BSE", "BQRPS3107K", "Asha Verma");
        JSONObject placed = null;
        for (int amount : new int[] {5000, 7000})   // two lump sums paid by e-mail link, as the BSE purchase screens place them
            placed = PurchaseFixture.post(Config.PLACE_PURCHAGE_ORDER, new JSONObject().put("uccNumber", inv.number).put("schid", "1001")
                    .put("amount", amount).put("paymentMethod", "email")).getJSONObject("result");
        // The orders are read in the order Purchases returns them, and the expected URL lists the
        // first order's bseid before the second's.
        List<Purchases.Order> orders = Purchases.of(StandIn.backend()).orders(inv);
        OrderStatusActivity a = show("2", placed, inv.id);   // the screens pass the investor's bseid
        String cartUrl = makePayment(a).intent.getStringExtra("raw_data");
        // For two orders with bseids X and Y the expected path is "/pay/X,Y", so both unpaid
        // orders go into one cart even though the screen was given the investor's id.
        assertEquals("https://" + StandIn.backend().domain() + "/pay/" + orders.get(0).bseid + "," + orders.get(1).bseid, cartUrl);

        HttpURLConnection pay = (HttpURLConnection) new URL(cartUrl).openConnection();   // the page's "Pay now"
        pay.setRequestMethod("POST");
        pay.setDoOutput(true);
        // Closing the empty output stream sends a POST with no body, and getInputStream then
        // carries out the request and returns the page's reply.
        pay.getOutputStream().close();
        assertTrue(new String(pay.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Payment received"));
        // After the single POST, every order of the investor must read PAID, not just the last one
        // placed.
        for (Purchases.Order o : Purchases.of(StandIn.backend()).orders(inv)) assertEquals("PAID", o.status);
    }

    @Test
    public void aFailedOrderShowsTheReasonAndTryAgainGoesBack() throws Exception {
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        // A failed SIP order on exchange "1" with no bseid.
        OrderStatusActivity a = show("1", order("failed", "SIP"), null);
        assertTrue(text(a, R.id.tvNseBse).startsWith("Order failed"));
        // For a failed order the reason row is shown with the message field as its text, and the
        // e-mail row is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvfailureReason).getVisibility());
        assertEquals("Insufficient balance", text(a, R.id.tvErrorMessage));
        assertEquals(View.GONE, a.findViewById(R.id.llEmailMessage).getVisibility());
        assertEquals("Try again", text(a, R.id.tvTryAgain));
        // "Try again" on a failure finishes the screen instead of starting another one.
        a.findViewById(R.id.tvTryAgain).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void myOrdersListsTheUsersOrdersOrSaysThereAreNone() throws Exception {
        User client = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        // The intent is built directly instead of through show(), so no exchange is launched here
        // and no bseid is passed.
        Intent result = new Intent(RuntimeEnvironment.getApplication(), OrderStatusActivity.class).putExtra("resultObject", order("success", "NRP").toString());
        OrderStatusActivity a = Robolectric.buildActivity(OrderStatusActivity.class, result).setup().get();
        a.findViewById(R.id.tvOrerHistory).performClick();
        // The same history intent is used twice below: once before any order exists and once after
        // orders are added.
        Intent history = shadowOf(a).getNextStartedActivity();
        assertEquals(MyOrdersActivity.class.getName(), history.getComponent().getClassName());
        MyOrdersActivity none = Robolectric.buildActivity(MyOrdersActivity.class, history).setup().get();
        // The empty message becomes visible only after the list request has been answered, so the
        // test waits for that before reading its text.
        StandIn.await(() -> none.findViewById(R.id.tv_no_orders).getVisibility() == View.VISIBLE);
        assertEquals("You have no orders yet", ((TextView) none.findViewById(R.id.tv_no_orders)).getText().toString());

        Backend b = StandIn.backend();
        // The signed-in client gets one lump sum of 5000. Another user's investor gets one of 9000
        // so the list can be shown to exclude it.
        Purchases.Order placed = Purchases.of(b).addLumpsum(Onboarding.of(b).addInvestor(client, "BSE", "AKLPV4821M", "Asha Verma"), "1001", 5000);
        // System.nanoTime keeps this e-mail different from any user added before it in the same
        // backend.
        User other = b.addUser("client", "other" + System.nanoTime() + "@mail.example", "Secret@123", "Other");
        Purchases.of(b).addLumpsum(Onboarding.of(b).addInvestor(other, "NSE", "CZNPK5519D", "Other"), "1002", 9000);
        // A fresh MyOrdersActivity is built because the first one loaded its list before these
        // orders existed.
        MyOrdersActivity mine = Robolectric.buildActivity(MyOrdersActivity.class, history).setup().get();
        RecyclerView rows = mine.findViewById(R.id.rv_my_orders);
        StandIn.await(() -> rows.getAdapter().getItemCount() > 0);
        // Exactly one row: the other user's order must not be listed.
        assertEquals(1, rows.getAdapter().getItemCount());
        // Measuring and laying out the list binds its rows. Without this step
        // findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Aravali Bluechip Fund - Growth", ((TextView) row.findViewById(R.id.tv_order_scheme)).getText().toString());
        assertEquals("Order no." + placed.orderNo, ((TextView) row.findViewById(R.id.tv_order_no)).getText().toString());
        assertEquals("Lumpsum", ((TextView) row.findViewById(R.id.tv_order_type)).getText().toString());
        // The amount 5000 is shown with a rupee sign, a thousands separator and two decimals, as
        // "₹5,000.00".
        assertEquals("₹5,000.00", ((TextView) row.findViewById(R.id.tv_order_amount)).getText().toString());
        // The order was placed just now, so its row should show today's date in "dd MMMM yyyy"
        // with English month names.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH)), ((TextView) row.findViewById(R.id.tv_order_date)).getText().toString());
        // An order added with addLumpsum is listed as "Paid".
        assertEquals("Paid", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_no_orders).getVisibility());
    }

    @Test
    public void skipLeavesTheResultForTheClientHome() throws Exception {
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        // On exchange "3", a successful order labels the main button "Transact more".
        OrderStatusActivity b = show("3", order("success", "NRP"), null);
        assertEquals("Transact more", text(b, R.id.tvTryAgain));
        b.findViewById(R.id.skip_textView).performClick();
        // The client home is checked by class name string and not by class reference, and the
        // status screen must be finishing after the tap.
        assertEquals("lorvabex.client.activity.ClientActivity", shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }
}
