/*
 * Robolectric tests drive the client's investment-profile screens. The investor picker turns a
 * chosen row into an onboarding intent, InvestProfileActivity lists a user's profiles with a
 * status marker, and IncompleteProfileActivity sends each unfinished step to its own screen. Each
 * test first signs in or opens a session through StandIn and seeds investors through Onboarding
 * and Profiles, because the screens load their rows from that backend. The helpers share one
 * pattern: wait for the adapter to fill, force a layout so view holders exist, then click a row
 * and inspect the recorded intent instead of running the next screen.
 */
package lorvabex.common.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Investor;
import backend.Onboarding;
import backend.Profiles;
import backend.User;
import lorvabex.StandIn;
import lorvabex.activity.InitiateOnBoardingActivity;
import lorvabex.client.activity.ClientActivity;
import lorvabex.client.fragments.mandate.MandateListActivity;
import lorvabex.utils.AppSession;

/** The investment-profile screens: pick an investor, list the profiles, open an incomplete one's steps. */
@RunWith(RobolectricTestRunner.class)
public class InvestProfileTest {

    /**
     * RecyclerView binds view holders only during layout, so this measures and lays the list out
     * in an exact 480 by 4000 pixel box; findViewHolderForAdapterPosition returns null for rows
     * outside the laid-out area, and the tall height keeps the few rows these tests use bound.
     */
    private static RecyclerView laidOut(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    /**
     * Throws a NullPointerException when the position has no bound holder, so callers run laidOut
     * first and only ask for rows that exist.
     */
    private static String rowText(RecyclerView rv, int pos, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; isShown also
     * requires every ancestor to be visible, so text inside a hidden container does not count.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) if (shows(((ViewGroup) v).getChildAt(k), text)) return true;
        }
        return false;
    }

    /** The stand-in's profile row of an investor, as GET_IIN_BY_APP_ID_API hands it to InvestProfileActivity. */
    private static JSONObject profileRow(User u, Investor inv) throws Exception {
        // Opens the real list screen rather than building the JSON by hand, so the steps screen
        // gets exactly the row the list would pass on.
        InvestProfileActivity a = Robolectric.buildActivity(InvestProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvestProfileActivity.class)).setup().visible().get();
        // The adapter fills asynchronously after setup, so clicks wait until at least one row is
        // present.
        StandIn.await(() -> ((RecyclerView) a.findViewById(R.id.rv_invest_profile)).getAdapter().getItemCount() > 0);
        RecyclerView rv = laidOut(a, R.id.rv_invest_profile);
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            // The opener icon shows a profile's steps whatever its status.
            rv.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.iv_profile_opener).performClick();
            // getNextStartedActivity removes the recorded intent, so each click's intent is read
            // once and cannot be mistaken for the next row's.
            Intent next = shadowOf(a).getNextStartedActivity();
            // Only a click that opens IncompleteProfileActivity carries the row as "result";
            // matching on appid picks this investor among the user's others.
            if (next.getComponent().getClassName().equals(IncompleteProfileActivity.class.getName())) {
                JSONObject row = new JSONObject(next.getStringExtra("result"));
                if (row.optString("appid").equals(inv.appid)) return row;
            }
        }
        // Reached when no row opened the steps screen with this investor's appid.
        throw new AssertionError("no row for " + inv.name);
    }

    /**
     * Builds the same intent the list sends, with the domain and the row JSON, then idles the main
     * looper so posted binding work finishes before the caller asserts.
     */
    private static IncompleteProfileActivity steps(JSONObject row) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IncompleteProfileActivity.class)
                .putExtra("domain_name", StandIn.backend().domain()).putExtra("result", row.toString());
        IncompleteProfileActivity a = Robolectric.buildActivity(IncompleteProfileActivity.class, i).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Rows are passed inline in the {"result": [...]} shape the picker reads. The first row has an
     * email and the second only a mobile number, so the contact column of row 1 shows the mobile.
     * Clicking it must forward domain_name and that row's own fields.
     */
    @Test
    public void pickingAnInvestorOfTheApplicationOpensOnboardingWithThatRow() throws Exception {
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        JSONArray rows = new JSONArray()
                .put(new JSONObject().put("investorName", "asha verma").put("panNo", "AKLPV4821M").put("email", "asha@mail.example").put("appid", "A1"))
                .put(new JSONObject().put("investorName", "meera krishnan").put("panNo", "CZNPK5519D").put("mobileNo", "9876543210").put("appid", "A2"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectOnBoardingUserActivity.class)
                .putExtra("result", new JSONObject().put("result", rows).toString()).putExtra("domain_name", "broker.example");
        SelectOnBoardingUserActivity a = Robolectric.buildActivity(SelectOnBoardingUserActivity.class, i).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select User to Proceed", ((TextView) a.findViewById(R.id.tv_toolbar_title)).getText().toString());

        RecyclerView rv = laidOut(a, R.id.rv_on_board_user);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("9876543210", rowText(rv, 1, R.id.tv_select_user_contact));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("broker.example", next.getStringExtra("domain_name"));
        JSONObject picked = new JSONObject(next.getStringExtra("result"));
        assertEquals("CZNPK5519D", picked.getString("panNo"));
        assertEquals("A2", picked.getString("appid"));
    }

    /**
     * Follows the first-login path: the button on InitiateOnBoardingActivity opens the picker with
     * the user's two investors. Row 1, the second investor added, shows its PAN with a "PAN: "
     * prefix. Picking it must bring up a wizard that settles on FatcaFragment.
     */
    @Test
    public void anInvestorPickedAtTheFirstLoginResumesAtItsStepWithItsPan() throws Exception {
        StandIn.session(RuntimeEnvironment.getApplication());
        StandIn.launch("1");
        User u = StandIn.backend().addUser("client", "picker" + System.nanoTime() + "@mail.example", "Secret@123", "Asha Verma");
        Onboarding.of(StandIn.backend()).addInvestor(u, "NSE", "AKLPV4821M", "Asha Verma");
        Investor meera = Onboarding.of(StandIn.backend()).addInvestor(u, "NSE", "CZNPK5519D", "Meera Krishnan");
        // as EmailVerificationActivity opens it with the verified account
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InitiateOnBoardingActivity.class)
                .putExtra("result", new JSONObject().put("username", u.username).toString()).putExtra("pass", "Secret@123")
                .putExtra("domain_name", StandIn.backend().domain());
        InitiateOnBoardingActivity io = Robolectric.buildActivity(InitiateOnBoardingActivity.class, start).setup().get();
        io.findViewById(R.id.btn_ini_on_board).performClick();
        // The picker starts only after the button's asynchronous call returns;
        // peekNextStartedActivity leaves the intent in place for the getNextStartedActivity call
        // that follows.
        StandIn.await(() -> shadowOf(io).peekNextStartedActivity() != null);
        SelectOnBoardingUserActivity picker = Robolectric.buildActivity(SelectOnBoardingUserActivity.class, shadowOf(io).getNextStartedActivity()).setup().visible().get();
        RecyclerView rv = laidOut(picker, R.id.rv_on_board_user);
        assertEquals("PAN: " + meera.pan, rowText(rv, 1, R.id.tv_select_user_pan));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();

        OnBoardingActivity wizard = Robolectric.buildActivity(OnBoardingActivity.class, shadowOf(picker).getNextStartedActivity()).setup().visible().get();
        StandIn.await(() -> wizard.getSupportFragmentManager().findFragmentById(R.id.fl_main_container) instanceof FatcaFragment);
    }

    /**
     * One investor is marked complete (fatca set and documents submitted) and one is left fresh.
     * The complete row hides tv_check_status, the pending row shows it, and clicking the whole
     * pending row opens its steps with fatcaReg "N" and activationStatus "NO".
     */
    @Test
    public void theClientSeesItsProfilesAndTheirStatusAndOpensAnIncompleteOne() throws Exception {
        User u = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        StandIn.launch("1");
        Onboarding onboarding = Onboarding.of(StandIn.backend());
        Investor done = onboarding.addInvestor(u, "NSE", "AKLPV4821M", "Asha Verma");
        done.fatca = true;
        Profiles.of(StandIn.backend()).docs(done).submitted = true;
        Investor pending = onboarding.addInvestor(u, "NSE", "CZNPK5519D", "Meera Krishnan");

        InvestProfileActivity a = Robolectric.buildActivity(InvestProfileActivity.class,
                StandIn.clientMenu(ClientActivity.INVEST_PROFILES, InvestProfileActivity.class)).setup().visible().get();
        StandIn.await(() -> ((RecyclerView) a.findViewById(R.id.rv_invest_profile)).getAdapter().getItemCount() == 2);
        assertEquals("Investment Profiles", ((TextView) a.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.shimmer_view_container).getVisibility());
        // After loading, the session's app id is the pending investor's, the second one added.
        assertEquals(pending.appid, AppSession.getInstance(a).getAppId());

        RecyclerView rv = laidOut(a, R.id.rv_invest_profile);
        assertEquals("Asha Verma", rowText(rv, 0, R.id.tv_profile_name));
        assertEquals("IIN: " + done.number, rowText(rv, 0, R.id.tv_pan));
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_check_status).getVisibility());
        assertEquals("Meera Krishnan", rowText(rv, 1, R.id.tv_profile_name));
        assertEquals("IIN: " + pending.number, rowText(rv, 1, R.id.tv_pan));
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_check_status).getVisibility());

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(IncompleteProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StandIn.backend().domain(), next.getStringExtra("domain_name"));
        JSONObject row = new JSONObject(next.getStringExtra("result"));
        assertEquals(pending.appid, row.getString("appid"));
        assertEquals("N", row.getString("fatcaReg"));
        assertEquals("NO", row.getString("activationStatus"));
    }

    /**
     * A fresh profile lists three steps: FATCA, documents and autopay. Each step opens its own
     * screen with the ids that screen needs. Once FATCA and documents are done, clicking a step
     * starts nothing and only shows a message.
     */
    @Test
    public void eachStepOfAnIncompleteProfileOpensItsScreenAndACompletedStepOnlySaysSo() throws Exception {
        User u = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        StandIn.launch("1");
        Onboarding onboarding = Onboarding.of(StandIn.backend());
        Investor pending = onboarding.addInvestor(u, "NSE", "CZNPK5519D", "Meera Krishnan");
        JSONObject row = profileRow(u, pending);

        IncompleteProfileActivity a = steps(row);
        assertEquals("Meera Krishnan", ((TextView) a.findViewById(R.id.card_user_name)).getText().toString());
        // The badge holds the initials of the two-word investor name.
        assertEquals("MK", ((TextView) a.findViewById(R.id.tv_abb_name)).getText().toString());
        assertEquals("IIN: " + pending.number, ((TextView) a.findViewById(R.id.card_profile_id)).getText().toString());
        RecyclerView rv = laidOut(a, R.id.rv_incomplete_profile);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.incomplete_profile_fatca_desc_txt), rowText(rv, 0, R.id.tv_form_step_name));

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent fatca = shadowOf(a).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), fatca.getComponent().getClassName());
        // stepNo 5 is the value the wizard reads to open directly on FatcaFragment, as
        // OnBoardingWizardTest shows.
        assertEquals(5, fatca.getIntExtra("stepNo", 0));
        assertEquals(pending.id, fatca.getStringExtra("iinid"));

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent docs = shadowOf(a).getNextStartedActivity();
        assertEquals(DocSubmitActivity.class.getName(), docs.getComponent().getClassName());
        assertEquals(pending.appid, docs.getStringExtra("appid"));
        assertEquals(pending.id, docs.getStringExtra("nseid"));

        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent autopay = shadowOf(a).getNextStartedActivity();
        assertEquals(MandateListActivity.class.getName(), autopay.getComponent().getClassName());
        assertEquals(pending.appid, new JSONObject(autopay.getStringExtra("result")).getString("appid"));

        // Once FATCA and the documents are in, the profile is active: its done steps open nothing.
        pending.fatca = true;
        Profiles.of(StandIn.backend()).docs(pending).submitted = true;
        // A fresh row is fetched because the old row still holds the status from before the
        // profile was completed.
        IncompleteProfileActivity b = steps(profileRow(u, pending));
        RecyclerView done = laidOut(b, R.id.rv_incomplete_profile);
        done.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling lets the posted message view appear before the decor view is searched for its
        // text.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(b).getNextStartedActivity());
        assertTrue(shows(b.getWindow().getDecorView(), "You already completed this step"));
    }
}
