package lorvabex.common.onboarding.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Investor;
import backend.Onboarding;
import backend.Profiles;
import backend.User;
import lorvabex.StandIn;
import lorvabex.activity.AppApplication;
import lorvabex.activity.LoginActivity;
import lorvabex.common.onboarding.OnBoardingActivity;
import lorvabex.common.onboarding.transaction.OnBoardMfuTransaction;
import lorvabex.common.onboarding.transaction.OnBoardNewBseTransactionActivity;
import lorvabex.common.onboarding.transaction.OnBoardNewNseTransactionActivity;

@RunWith(RobolectricTestRunner.class)
public class ChooseOnBoardProfileTest {
    /**
     * Shared by investor and clientOf, so each generated PAN and client e-mail takes the next
     * value and none repeat while the counter lives.
     */
    private static final AtomicInteger pans = new AtomicInteger(100);

    /** An investor account of a (new) user, made as steps 1-4 leave it; active when FATCA and documents are done. */
    private static Investor investor(User owner, String exchange, String name, boolean active) {
        Investor inv = Onboarding.of(StandIn.backend()).addInvestor(owner, exchange, String.format("ABCDE%04dF", pans.incrementAndGet()), name);
        // FATCA is set in every case, so only the documents flag below separates active from
        // inactive accounts.
        inv.fatca = true;
        if (active) Profiles.of(StandIn.backend()).docs(inv).submitted = true;
        return inv;
    }

    private static User clientOf(User broker, String name) {
        User c = StandIn.backend().addUser("client", "c" + pans.incrementAndGet() + "@mail.example", "Secret@123", name);
        // Ties the client to the broker that the paging and search tests sign in as; those tests
        // expect these clients' accounts in the broker's list.
        c.brokerUid = broker.uid;
        return c;
    }

    private static <A extends Activity> A open(Class<A> type, String route) {
        // Cleared before every start so a value left by an earlier screen or test cannot steer the
        // activity being opened.
        AppApplication.COMING_FROM_PATH = "";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        // A null route starts the screen with no route extra; only the manage-profile test passes
        // "mp".
        if (route != null) i.putExtra("route", route);
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first load has been requested.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static RecyclerView laidOut(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // A RecyclerView creates no view holders until it is measured and laid out, so an exact
        // 480x800 pass is needed before rows can be read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static String rowText(RecyclerView rv, int pos, int id) {
        // Returns null for a position that is not laid out, so callers run laidOut first or the
        // cast below fails on a null holder.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aBrokerPagesThroughActiveClientProfilesAndSearches() {
        User broker = StandIn.signIn(RuntimeEnvironment.getApplication(), "broker");
        // 24 active accounts plus Zubin's make 25 active, and one inactive makes 26; the counts of
        // 20 and then 25 below show the inactive one is left out.
        for (int k = 1; k <= 24; k++) investor(clientOf(broker, "Client " + k), "NSE", String.format("Aarav Client %02d", k), true);
        investor(clientOf(broker, "Zubin"), "NSE", "Zubin Kapoor", true);
        investor(clientOf(broker, "Idle"), "NSE", "Inactive Person", false);

        ChooseOnBoardNseProfileActivity a = open(ChooseOnBoardNseProfileActivity.class, null);
        // A broker gets the search icon; for a client it is GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_search_nse_profile).getVisibility());
        RecyclerView rv = a.findViewById(R.id.rv_on_board_nse_profile);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 0);
        // The first page holds 20 of the 25 accounts.
        assertEquals(20, rv.getAdapter().getItemCount());
        laidOut(a, R.id.rv_on_board_nse_profile);
        assertEquals("Aarav Client 01", rowText(rv, 0, R.id.tv_profile_name));

        // Scrolling far past the end loads the next page, which brings the list from 20 to all 25.
        rv.scrollBy(0, 100000);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 20);
        assertEquals(25, rv.getAdapter().getItemCount());

        a.findViewById(R.id.iv_search_nse_profile).performClick();
        SearchView sv = a.findViewById(R.id.sv_top_scheme);
        assertEquals(View.VISIBLE, sv.getVisibility());
        // submit is false, so only the typed text drives the filter; lower-case "zubin" still
        // matches "Zubin Kapoor".
        sv.setQuery("zubin", false);
        StandIn.await(() -> rv.getAdapter().getItemCount() == 1);
        // Laid out again because the filter changed the rows, and the holders from before no
        // longer match them.
        laidOut(a, R.id.rv_on_board_nse_profile);
        assertEquals("Zubin Kapoor", rowText(rv, 0, R.id.tv_profile_name));
    }

    @Test
    public void aClientSeesItsOwnIinsChecksStatusAndPicksOne() throws Exception {
        User client = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        // Left inactive on purpose: a client still sees its own account, and the status check
        // reports it as INACTIVE.
        Investor inv = investor(client, "NSE", "Asha Verma", false);

        ChooseOnBoardNseProfileActivity a = open(ChooseOnBoardNseProfileActivity.class, null);
        assertEquals(View.GONE, a.findViewById(R.id.iv_search_nse_profile).getVisibility());
        RecyclerView rv = a.findViewById(R.id.rv_on_board_nse_profile);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 0);
        // Only the client's own single account is listed.
        assertEquals(1, rv.getAdapter().getItemCount());
        laidOut(a, R.id.rv_on_board_nse_profile);
        // NSE rows label the account number as an IIN.
        assertEquals("IIN: " + inv.number, rowText(rv, 0, R.id.tv_pan));

        View check = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_check_status);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your IIN is INACTIVE", ((TextView) d.findViewById(R.id.tv_title_dialog_iin)).getText().toString());
        d.findViewById(R.id.textView36).performClick();

        // The tap is on the whole row, not the check-status view, and it chooses the profile.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity consumes the intent, unlike peekNextStartedActivity.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnBoardNewNseTransactionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("profileSelected", false));
        // The dataNse JSON carries the account's id under nseid, not its IIN number.
        assertEquals(inv.id, new JSONObject(next.getStringExtra("dataNse")).optString("nseid"));
    }

    @Test
    public void aBseClientWhoLoggedInPicksItsUccForThePurchase() throws Exception {
        StandIn.session(RuntimeEnvironment.getApplication());
        StandIn.launch("2");
        // Made straight in the backend, not through signIn, so the session comes from the real
        // login form below.
        User client = StandIn.backend().addUser("client", "c" + pans.incrementAndGet() + "@mail.example", "Secret@123", "Asha Verma");
        Investor ucc = investor(client, "BSE", "Asha Verma", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(client.username);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("Secret@123");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen starting its next screen shows the sign-in has finished before the
        // chooser opens.
        StandIn.await(() -> shadowOf(login).peekNextStartedActivity() != null);

        ChooseOnBoardBseProfileActivity a = open(ChooseOnBoardBseProfileActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.rv_on_board_bse_profile);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 0);
        laidOut(a, R.id.rv_on_board_bse_profile);
        // BSE rows label the account number as a Profile ID.
        assertEquals("Profile ID: " + ucc.number, rowText(rv, 0, R.id.tv_pan));

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnBoardNewBseTransactionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("profileSelected", false));
        // The account's id travels under bseid in the dataBse JSON.
        assertEquals(ucc.id, new JSONObject(next.getStringExtra("dataBse")).optString("bseid"));
    }

    @Test
    public void aBrokerPagesThroughBseProfiles() {
        User broker = StandIn.signIn(RuntimeEnvironment.getApplication(), "broker");
        // 21 accounts, one more than a page.
        for (int k = 1; k <= 21; k++) investor(clientOf(broker, "Client " + k), "BSE", String.format("Bela Client %02d", k), true);

        ChooseOnBoardBseProfileActivity a = open(ChooseOnBoardBseProfileActivity.class, null);
        RecyclerView rv = laidOut(a, R.id.rv_on_board_bse_profile);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(20, rv.getAdapter().getItemCount());
        // A second layout after the rows arrive gives the list content to scroll; the first layout
        // ran while it was still empty.
        laidOut(a, R.id.rv_on_board_bse_profile);
        rv.scrollBy(0, 100000);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 20);
        // The second page adds only the one remaining account.
        assertEquals(21, rv.getAdapter().getItemCount());
    }

    @Test
    public void aBrokerTypingALongNameInTheSearchStaysSignedIn() {
        User broker = StandIn.signIn(RuntimeEnvironment.getApplication(), "broker");
        String name = "Lakshminarayanan Krishnamurthy";
        investor(clientOf(broker, "Lakshmi"), "BSE", name, true);
        investor(clientOf(broker, "Bela"), "BSE", "Bela Kapoor", true);

        ChooseOnBoardBseProfileActivity a = open(ChooseOnBoardBseProfileActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.rv_on_board_bse_profile);
        StandIn.await(() -> rv.getAdapter().getItemCount() == 2);
        a.findViewById(R.id.iv_search_bse_profile).performClick();
        SearchView sv = a.findViewById(R.id.sv_top_scheme);
        View shimmer = a.findViewById(R.id.shimmer_view_container_top_bse_profile);
        // The 30-character name is typed one prefix at a time, "L" up to the full name, which
        // makes 30 searches. Each search waits for the shimmer to hide before the next one starts.
        for (int k = 1; k <= name.length(); k++) {
            sv.setQuery(name.substring(0, k), false);
            StandIn.await(() -> shimmer.getVisibility() == View.GONE);
        }
        sv.setQuery("bela", false);
        StandIn.await(() -> shimmer.getVisibility() == View.GONE);

        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A null dialog covers the case where none was ever created; any dialog still showing
        // fails the test.
        assertTrue(d == null || !d.isShowing());
        // The "bela" query narrows the two accounts to one.
        assertEquals(1, rv.getAdapter().getItemCount());
        laidOut(a, R.id.rv_on_board_bse_profile);
        assertEquals("Bela Kapoor", rowText(rv, 0, R.id.tv_profile_name));
    }

    @Test
    public void aClientPicksItsMfuCanForThePurchase() throws Exception {
        User client = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        Investor can = investor(client, "MFU", "Asha Verma", true);

        ChooseOnBoardMfuProfileActivity a = open(ChooseOnBoardMfuProfileActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.rv_on_board_mfu_profile);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 0);
        laidOut(a, R.id.rv_on_board_mfu_profile);
        // MFU rows label the account number as a CAN.
        assertEquals("CAN: " + can.number, rowText(rv, 0, R.id.tv_pan));

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnBoardMfuTransaction.class.getName(), next.getComponent().getClassName());
        // For MFU only the target screen and the profileSelected flag are checked; no data extra
        // is read.
        assertTrue(next.getBooleanExtra("profileSelected", false));
    }

    @Test
    public void theManageProfileRouteOffersAddingAProfile() {
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        ChooseOnBoardNseProfileActivity a = open(ChooseOnBoardNseProfileActivity.class, "mp");
        // With the "mp" route, the add-profile link is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_add_profile).getVisibility());
        a.findViewById(R.id.tv_add_profile).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        // The route is handed on to onboarding unchanged.
        assertEquals("mp", next.getStringExtra("route"));
    }
}
