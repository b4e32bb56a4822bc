package lorvabex.common.onboarding.transaction;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Investor;
import backend.Onboarding;
import backend.Profiles;
import backend.Purchases;
import backend.User;
import lorvabex.StandIn;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;

/** A signed-in client with one investor account of an exchange, and the purchase screen opened as its chooser opens it. */
public final class PurchaseFixture {
    private static final AtomicInteger pans = new AtomicInteger(200);
    final Investor investor;

    PurchaseFixture(String exchange) {
        User user = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        investor = Onboarding.of(StandIn.backend()).addInvestor(user, exchange, String.format("PQRST%04dU", pans.incrementAndGet()), "Asha Verma");
        investor.fatca = true;
    }

    /** The investor's row as the profile chooser hands it on ("dataNse" / "dataBse"). */
    JSONObject row() throws Exception {
        JSONObject r = new JSONObject().put("investorName", investor.name).put("firstHolderPAN", investor.pan).put("appid", investor.appid);
        switch (investor.exchange) {
            case "NSE": return r.put("nseid", investor.id).put("iinNo", investor.number).put("customerid", investor.number);
            case "BSE": return r.put("bseid", investor.id).put("ucc", investor.number).put("uccNumber", investor.number);
            default: return r.put("mfuid", investor.id).put("canNumber", investor.number);
        }
    }

    /** The screen as ChooseOnBoard{Nse,Bse,Mfu}ProfileActivity starts it, its fund list loaded. */
    <A extends Activity> A open(Class<A> type) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("NSE".equals(investor.exchange) ? "dataNse" : "dataBse", row().toString()).putExtra("profileSelected", true);
        A a = Robolectric.buildActivity(type, i).setup().visible().get();
        AutoCompleteTextView funds = a.findViewById(com.iw.manishaggarwal.R.id.spFund);
        StandIn.await(() -> funds.getAdapter() != null && funds.getAdapter().getCount() > 0);
        return a;
    }

    /** Picks an entry of an autocomplete list the way a tap on its drop-down does (waiting for the list). */
    /** Fails if a purchase screen showed the "Failed" dialog with which it reports an order the server refused. */
    public static void noRefusalShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) assertNotEquals("Failed", String.valueOf(shadowOf((AlertDialog) d).getTitle()));
        }
    }

    static void pick(Activity a, int id, String item) {
        AutoCompleteTextView v = StandIn.shown(a.findViewById(id));
        StandIn.await(() -> v.getAdapter() != null && indexOf(v, item) >= 0);
        ListView lv = new ListView(a);
        lv.setAdapter(v.getAdapter());
        int p = indexOf(v, item);
        v.setText(item, false);
        v.getOnItemClickListener().onItemClick(lv, null, p, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int indexOf(AutoCompleteTextView v, String item) {
        for (int p = 0; p < v.getAdapter().getCount(); p++) if (item.equals(String.valueOf(v.getAdapter().getItem(p)))) return p;
        return -1;
    }

    List<Purchases.Order> orders() {
        return Purchases.of(StandIn.backend()).orders(investor);
    }

    /** An approved mandate of the investor from today for five years, made as the mandate form makes one. */
    Profiles.Mandate activeMandate(double amount) throws Exception {
        return activeMandate(investor, amount);
    }

    /** An approved mandate of any investor the signed-in user may act for, as above. */
    public static Profiles.Mandate activeMandate(Investor investor, double amount) throws Exception {
        boolean nse = "NSE".equals(investor.exchange);
        JSONObject bank = investor.steps.get(4).getJSONObject("banks").getJSONObject("bank1");
        LocalDate start = LocalDate.now();
        JSONObject body = nse
                ? new JSONObject().put("nseid", investor.id).put("iin", investor.number).put("amount", amount).put("accNo", bank.getString("accountNo"))
                        .put("bankHolderName", investor.name).put("startDate", start.toString()).put("endDate", start.plusYears(5).toString())
                        .put("processModeMandate", "P")
                : new JSONObject().put("bseid", investor.id).put("uccNumber", investor.number).put("mandateAmount", amount)
                        .put("accountNo", bank.getString("accountNo")).put("startDate", start.toString()).put("endDate", start.plusYears(5).toString())
                        .put("mandateType", "X");
        JSONObject reply = post(nse ? Config.CREATE_MANDATES_NSE : Config.CREATE_MANDATES_BSE, body);
        if (reply.optInt("status") != 0) throw new AssertionError(reply.toString());
        List<Profiles.Mandate> ms = Profiles.of(StandIn.backend()).mandates(investor);
        Profiles.Mandate m = ms.get(ms.size() - 1);
        Profiles.of(StandIn.backend()).approve(m);
        return m;
    }

    /** Posts the body to the stand-in's path with the session's cookies, as the app's screens do; the reply. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        AppSession s = AppSession.getInstance(RuntimeEnvironment.getApplication());
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + s.getUserBrokerDomain() + s.getHostingPath() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("cookie", "connect.sid=" + s.getServerToken() + "; c_ux=" + s.getServerTokenID());
        try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
