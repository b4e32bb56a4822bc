package lorvabex.common.orderstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.BseOrder;
import backend.User;
import lorvabex.StandIn;
import lorvabex.activity.PaymentActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderStatusActivityTest {

    private OrderStatusActivity show(String exchange, JSONObject result, String bseid) {
        StandIn.launch(exchange);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderStatusActivity.class)
                .putExtra("resultObject", result.toString());
        if (bseid != null) intent.putExtra("bseid", bseid);
        return Robolectric.buildActivity(OrderStatusActivity.class, intent).setup().get();
    }

    private static JSONObject order(String status, String txnType) throws Exception {
        return new JSONObject().put("txnType", txnType).put("status", status).put("message", "Insufficient balance")
                .put("email", "Asha@Mail.example").put("orderNo", "5566").put("date", "2026-12-18")
                .put("schemeName", "Aravali Bluechip Fund - Growth");
    }

    private static String text(OrderStatusActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aBseLumpSumOrderPaysThroughTheCartUrlOfTheStandIn() throws Exception {
        User investor = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        BseOrder placed = StandIn.backend().addBseOrder(investor, "NRP", "1001", 5000);
        OrderStatusActivity a = show("2", order("success", "NRP"), placed.bseid);
        assertTrue(text(a, R.id.tvNseBse).startsWith("Order placed successfully"));
        assertTrue(text(a, R.id.tvNseBse).endsWith("to BSE"));
        assertEquals("Order no.5566", text(a, R.id.order_number));
        assertEquals("Aravali Bluechip Fund - Growth", text(a, R.id.scheme_name_));
        assertEquals("Lumpsum", text(a, R.id.tvOrderType));
        assertEquals("Make payment", text(a, R.id.tvTryAgain));
        assertTrue(text(a, R.id.tvEmailMessage).contains("asha@mail.example"));

        a.findViewById(R.id.tvTryAgain).performClick();
        StandIn.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(500, pay.requestCode);
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("pay_now", pay.intent.getStringExtra("type"));
        String cartUrl = "https://" + StandIn.backend().domain() + "/pay/" + placed.bseid;
        assertEquals(cartUrl, pay.intent.getStringExtra("raw_data"));

        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
        assertEquals(cartUrl, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aFailedOrderShowsTheReasonAndTryAgainGoesBack() throws Exception {
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        OrderStatusActivity a = show("1", order("failed", "SIP"), null);
        assertTrue(text(a, R.id.tvNseBse).startsWith("Order failed"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvfailureReason).getVisibility());
        assertEquals("Insufficient balance", text(a, R.id.tvErrorMessage));
        assertEquals(View.GONE, a.findViewById(R.id.llEmailMessage).getVisibility());
        assertEquals("Try again", text(a, R.id.tvTryAgain));
        a.findViewById(R.id.tvTryAgain).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderHistoryAndSkipLeaveTheResult() throws Exception {
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        OrderStatusActivity a = show("3", order("success", "NRP"), null);
        assertEquals("Transact more", text(a, R.id.tvTryAgain));
        a.findViewById(R.id.tvOrerHistory).performClick();
        assertEquals(MyOrdersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        OrderStatusActivity b = show("3", order("success", "NRP"), null);
        b.findViewById(R.id.skip_textView).performClick();
        assertEquals("lorvabex.client.activity.ClientActivity", shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }
}
