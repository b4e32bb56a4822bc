/*
 * Tests the NFO list and the NSE purchase path under Robolectric, using helpers statically
 * imported from NfoFixture and the StandIn backend. With no one logged in, tapping an NFO opens a
 * login dialog that leads to DomainActivity. A signed-in client taps an NFO, picks an investor in
 * ChooseNfoNseProfileActivity and completes NfoNseTransactionActivity, and the assertions read
 * back the orders and profiles the backend holds. Each test creates its own user and investors
 * before opening the list.
 */
package lorvabex.common.nfo;

import static lorvabex.common.nfo.NfoFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import android.app.Dialog;

import com.iw.manishaggarwal.R;

import androidx.appcompat.widget.SearchView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import backend.Investor;
import backend.Nfos;
import backend.Onboarding;
import backend.Profiles;
import backend.Purchases;
import backend.User;
import lorvabex.StandIn;
import lorvabex.activity.DomainActivity;
import lorvabex.activity.PaymentActivity;
import lorvabex.common.nfo.profile.ChooseNfoNseProfileActivity;
import lorvabex.common.onboarding.IncompleteProfileActivity;
import lorvabex.common.nfo.transaction.NfoNseTransactionActivity;

/** The NFO list (NfoActivity), an NFO bought on NSE through the profile chooser, the chooser's IIN status check and a broker's search. */
@RunWith(RobolectricTestRunner.class)
public class NfoActivityTest {

    @Test
    public void loggedOutUserSeesTheOpenNfosAndIsAskedToLogIn() {
        // A session with no user signed in, so tapping an NFO asks for a login instead of opening
        // a chooser.
        StandIn.session(RuntimeEnvironment.getApplication());
        NfoActivity a = nfoList();
        // The row count must equal the number of NFOs the backend reports open today, and the
        // empty-state text stays hidden.
        assertEquals(Nfos.of(StandIn.backend()).openOn(LocalDate.now()).size(), rows(a, R.id.rv_nfo));
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_nfo).getVisibility());

        tapRow(a.findViewById(android.R.id.content), R.id.rv_nfo, "Aravali Bluechip Fund - Growth");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog must show the login message, and its textView36 must lead to DomainActivity.
        assertTrue(shows(d.getWindow().getDecorView(), a.getString(R.string.login_dailog_msg)));
        click(d.getWindow().getDecorView(), R.id.textView36);
        assertEquals(DomainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clientBuysAnNfoOnNseByNetBanking() throws Exception {
        // Login code 1 with an NSE investor makes the NFO tap start the NSE chooser asserted
        // below.
        User u = signIn("client", "1");
        Investor inv = NfoFixture.investor(u, "NSE");
        NfoActivity list = nfoList();
        tapRow(list.findViewById(android.R.id.content), R.id.rv_nfo, "Aravali Bluechip Fund - Growth");
        Intent toChooser = shadowOf(list).getNextStartedActivity();
        assertEquals(ChooseNfoNseProfileActivity.class.getName(), toChooser.getComponent().getClassName());

        ChooseNfoNseProfileActivity chooser = open(ChooseNfoNseProfileActivity.class, toChooser);
        StandIn.await(() -> rows(chooser, R.id.rv_nfo_nse_inv_profile) > 0);
        tapRow(chooser.findViewById(android.R.id.content), R.id.rv_nfo_nse_inv_profile, "Meera Iyer");
        NfoNseTransactionActivity a = open(NfoNseTransactionActivity.class, shadowOf(chooser).getNextStartedActivity());

        StandIn.await(() -> a.findViewById(R.id.radioSchemeType1).getVisibility() == View.VISIBLE);
        click(a.findViewById(android.R.id.content), R.id.radioSchemeType1);
        type(a.findViewById(android.R.id.content), R.id.amount, "6000");
        click(a.findViewById(android.R.id.content), R.id.tvPaymentMode);
        // The bank list fills after the payment mode is opened, and only then are net banking, pay
        // now and Buy chosen.
        StandIn.await(() -> rows(a, R.id.recycleView) > 0);
        click(a.findViewById(android.R.id.content), R.id.checkbox1);
        click(a.findViewById(android.R.id.content), R.id.radio1);
        click(a.findViewById(android.R.id.content), R.id.tvBuy);

        Intent pay = next(a);
        Purchases.Order o = orders(inv).get(0);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // raw_data must be the full pay-order URL on the backend's domain carrying this order's
        // number. The order is still AWAITING_PAYMENT when the payment screen opens.
        assertEquals("https://" + StandIn.backend().domain() + "/pay-order?orderNo=" + o.orderNo, pay.getStringExtra("raw_data"));
        assertEquals("1001", o.schemeId);
        assertEquals(6000, o.amount, 0);
        assertEquals(Purchases.AWAITING_PAYMENT, o.status);
    }

    @Test
    public void aClientChecksAnInactiveIinAndOpensItsIncompleteProfile() throws Exception {
        Investor inv = NfoFixture.investor(signIn("client", "1"), "NSE");
        NfoActivity list = nfoList();
        tapRow(list.findViewById(android.R.id.content), R.id.rv_nfo, "Aravali Bluechip Fund - Growth");
        ChooseNfoNseProfileActivity chooser = open(ChooseNfoNseProfileActivity.class, shadowOf(list).getNextStartedActivity());
        StandIn.await(() -> rows(chooser, R.id.rv_nfo_nse_inv_profile) > 0);
        // laidOut lays the list out so that position 0 has a bound holder whose row can be
        // clicked.
        View row = laidOut(chooser.findViewById(android.R.id.content), R.id.rv_nfo_nse_inv_profile).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_check_status).getVisibility());

        // the status check asks the stand-in each time: inactive until the documents are in, then active
        click(row, R.id.tv_check_status);
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Your IIN is INACTIVE"));
        // Only the documents are marked submitted before the second check, which must then report
        // ACTIVE.
        Profiles.of(StandIn.backend()).docs(inv).submitted = true;
        click(row, R.id.tv_check_status);
        StandIn.await(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Your IIN is ACTIVE"));

        click(row, R.id.iv_profile_opener);
        Intent incomplete = shadowOf(chooser).getNextStartedActivity();
        assertEquals(IncompleteProfileActivity.class.getName(), incomplete.getComponent().getClassName());
        // The row's data reaches IncompleteProfileActivity as JSON in result, with this investor's
        // id as nseid.
        assertEquals(inv.id, new JSONObject(incomplete.getStringExtra("result")).getString("nseid"));
    }

    @Test
    public void aBrokerSearchesTheirClientsProfilesInTheNseChooser() {
        User broker = signIn("broker", "1");
        // Two clients are tied to the broker, each with an NSE investor whose fatca and documents
        // are complete. System.nanoTime keeps the e-mail addresses apart between runs against the
        // same backend.
        for (String name : new String[] {"Meera Iyer", "Ravi Menon"}) {
            User client = StandIn.backend().addUser("client", "nfo.search" + System.nanoTime() + "@mail.example", "Secret@123", name);
            client.brokerUid = broker.uid;
            // The id's four digits are the name's length plus nanoTime modulo 9000; for a
            // ten-letter name and a remainder of 1234 the id is NFOSR1244Q.
            Investor inv = Onboarding.of(StandIn.backend()).addInvestor(client, "NSE", String.format("NFOSR%04dQ", name.length() + (int) (System.nanoTime() % 9000)), name);
            inv.fatca = true;
            Profiles.of(StandIn.backend()).docs(inv).submitted = true;
        }
        NfoActivity list = nfoList();
        tapRow(list.findViewById(android.R.id.content), R.id.rv_nfo, "Aravali Bluechip Fund - Growth");
        ChooseNfoNseProfileActivity chooser = open(ChooseNfoNseProfileActivity.class, shadowOf(list).getNextStartedActivity());
        // Exactly two rows are expected: the broker sees just these two clients' profiles.
        StandIn.await(() -> rows(chooser, R.id.rv_nfo_nse_inv_profile) == 2);

        click(chooser.findViewById(android.R.id.content), R.id.iv_search_nse_profile);
        ((SearchView) chooser.findViewById(R.id.sv_top_scheme)).setQuery("ravi", false);
        StandIn.await(() -> rows(chooser, R.id.rv_nfo_nse_inv_profile) == 1);
        tapRow(chooser.findViewById(android.R.id.content), R.id.rv_nfo_nse_inv_profile, "Ravi Menon");
        assertEquals(NfoNseTransactionActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }
}
