package lorvabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.iw.manishaggarwal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static Intent to(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void webActivityShowsItsPageWithTheToolbarAndLoaderAsAsked() {
        Intent i = to(WebActivity.class).putExtra("title", "Top SIP").putExtra("url", "https://funds.example/top-sip-schemes")
                .putExtra("isShowToolBar", "yes").putExtra("isShowLoader", true);
        WebActivity a = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        assertEquals("https://funds.example/top-sip-schemes", shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("Top SIP", a.getTitle().toString());
        assertTrue(a.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pb_web).getVisibility());

        WebActivity plain = Robolectric.buildActivity(WebActivity.class, to(WebActivity.class).putExtra("url", "https://a.example/")).setup().get();
        assertFalse(plain.getSupportActionBar().isShowing());
        assertEquals(View.GONE, plain.findViewById(R.id.pb_web).getVisibility());
    }

    @Test
    public void webViewActivityShowsTheTitledPage() {
        Intent i = to(WebViewActivity.class).putExtra("title", "About Us").putExtra("url", "https://broker.example/about");
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        assertEquals("About Us", a.getTitle().toString());
        assertEquals("https://broker.example/about", shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void paymentPageFromTheExchangeIsShownAsItIs() {
        String form = "<html><body><form action='https://pay.example/'></form></body></html>";
        Intent i = to(PaymentActivity.class).putExtra("raw_data", form).putExtra("type", "call_from_cleint");
        PaymentActivity a = Robolectric.buildActivity(PaymentActivity.class, i).setup().get();
        assertEquals(form, shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
    }
}
