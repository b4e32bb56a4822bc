/*
 * Robolectric tests walk OnBoardingActivity through its fragments in order: PAN/KYC, personal
 * info, nominee, bank, FATCA. They type into fields, click each step's next button and wait until
 * the expected fragment is current in fl_main_container with its view created. StandIn.launch,
 * called before the activity is built, picks the flow: "1" leads to the NSE steps and "2" to BSE,
 * where bseSteps asserts the stored exchange is "BSE". After each step the tests read the investor
 * saved by Onboarding (stepNo, the fatca flag and the per-step payloads in steps), and each full
 * run ends at a confirmation dialog that names the investor.
 */
package lorvabex.common.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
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

import backend.Investor;
import backend.Onboarding;
import backend.User;
import lorvabex.StandIn;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingWizardTest {

    /**
     * Returns null until the wizard has committed its first fragment.
     */
    private static Fragment current(OnBoardingActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
    }

    /**
     * setText fires the field's TextWatchers; idling the main looper then runs whatever they post,
     * such as the PAN, PIN and IFSC lookups the callers wait on.
     */
    private static void type(OnBoardingActivity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(OnBoardingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits for both the fragment type and its view, because findViewById on the activity only
     * reaches a fragment's fields once that view exists.
     */
    private static void awaitStep(OnBoardingActivity a, Class<? extends Fragment> step) {
        StandIn.await(() -> step.isInstance(current(a)) && current(a).getView() != null);
    }

    /** Picks an entry of an autocomplete list the way a tap on its drop-down does. */
    private static void pick(OnBoardingActivity a, int id, String item) {
        // The drop-down popup is never shown, so the match is found by comparing String.valueOf of
        // each adapter item with the given text. The widget's item-click listener is then called
        // directly with a throwaway ListView on the same adapter, passing the position as both
        // position and id. setText afterwards puts the same text in the field that a tap would.
        AutoCompleteTextView v = a.findViewById(id);
        StandIn.await(() -> v.getAdapter() != null && v.getAdapter().getCount() > 0);
        ListView lv = new ListView(a);
        lv.setAdapter(v.getAdapter());
        for (int p = 0; p < v.getAdapter().getCount(); p++) {
            if (item.equals(String.valueOf(v.getAdapter().getItem(p)))) {
                v.getOnItemClickListener().onItemClick(lv, null, p, p);
                v.setText(item);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the list");
    }

    /**
     * The exchange is set before building so the activity reads it on creation; "result" defaults
     * to an empty object, and extras such as stepNo and a real result replace it when a profile is
     * resumed.
     */
    private static OnBoardingActivity open(String exchange, Intent extras) {
        StandIn.launch(exchange);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OnBoardingActivity.class).putExtra("result", "{}");
        if (extras != null) i.putExtras(extras);
        OnBoardingActivity a = Robolectric.buildActivity(OnBoardingActivity.class, i).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * A valid PAN must first show "KYC Verified", which also fills the name field; the name is
     * asserted before the remaining fields are filled and the step is submitted.
     */
    private static void panStep(OnBoardingActivity a, String pan, String name, String mail) {
        type(a, R.id.et_pan, pan);
        StandIn.await(() -> "KYC Verified".equals(text(a, R.id.tv_error_pan)));
        assertEquals(name, text(a, R.id.et_name));
        type(a, R.id.et_mail, mail);
        type(a, R.id.et_mobile, "9876543210");
        type(a, R.id.dateofBirth, "05-03-1990");
        a.findViewById(R.id.btn_next_pan).performClick();
        awaitStep(a, PersonalInfoFragment.class);
    }

    /**
     * Waits until the latest dialog is the one containing textView23 and returns its text.
     */
    private static String confirmMessage() {
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textView23) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.textView23)).getText().toString();
    }

    /** NSE: PAN/KYC, address, nominee, bank, FATCA, with one harmless mistake and a step back on the way. */
    private Investor nseAccount(String pan, String name, boolean withMistakes) {
        // With mistakes enabled, each step is first submitted with one bad field to check that it
        // shows its error and leaves the saved investor unchanged.
        User u = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        OnBoardingActivity a = open("1", null);
        Onboarding onboarding = Onboarding.of(StandIn.backend());
        if (withMistakes) {
            type(a, R.id.et_pan, pan);
            StandIn.await(() -> "KYC Verified".equals(text(a, R.id.tv_error_pan)));
            // Clearing the name that KYC filled makes the PAN step fail, and no investor is stored
            // until it passes.
            type(a, R.id.et_name, "");
            a.findViewById(R.id.btn_next_pan).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Please enter name", text(a, R.id.tv_error_name));
            assertTrue(onboarding.investors(u).isEmpty());
            // Empties the PAN field before panStep types the PAN again and waits for KYC once
            // more.
            type(a, R.id.et_pan, "");
        }
        panStep(a, pan, name, name.split(" ")[0].toLowerCase() + "@mail.example");

        type(a, R.id.et_address, "1 Main Road");
        if (withMistakes) {
            // A five-digit PIN is rejected, and stepNo stays at 1, the value saved by the PAN
            // step.
            type(a, R.id.et_pin, "11000");
            a.findViewById(R.id.btn_next_personal).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Invalid PIN", text(a, R.id.tv_error_pin));
            assertEquals(1, onboarding.investor(u).stepNo);
        }
        type(a, R.id.et_pin, "110001");
        // The city is filled by a lookup on the six-digit PIN and must arrive before next is
        // pressed.
        StandIn.await(() -> "New Delhi".equals(text(a, R.id.tv_city)));
        a.findViewById(R.id.btn_next_personal).performClick();
        awaitStep(a, NomineeFragment.class);

        if (withMistakes) {
            // A name of only spaces counts as empty. Going back to personal info and pressing next
            // again shows that the nominee step can be reached a second time.
            type(a, R.id.et_nominee_name, "   ");
            type(a, R.id.et_nominee_relation, "Brother");
            a.findViewById(R.id.btn_next_nominee).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Please enter the nominee name", text(a, R.id.tv_err_nominee_name));
            a.onBackPressed();
            awaitStep(a, PersonalInfoFragment.class);
            a.findViewById(R.id.btn_next_personal).performClick();
            awaitStep(a, NomineeFragment.class);
        }
        type(a, R.id.et_nominee_name, "Ravi Verma");
        type(a, R.id.et_nominee_relation, "Brother");
        a.findViewById(R.id.btn_next_nominee).performClick();
        awaitStep(a, BankDetailFragment.class);

        pick(a, R.id.et_bank_spinner, "Aravali Bank");
        if (withMistakes) {
            // A ten-character IFSC is rejected with stepNo still 3; the eleven-character code at
            // the next step passes and resolves the bank name.
            type(a, R.id.et_ifs_code, "ARVB000010");
            type(a, R.id.et_account_number, "123456789012");
            a.findViewById(R.id.btn_next_bank).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Invalid IFSC", text(a, R.id.tv_err_ifs));
            assertEquals(3, onboarding.investor(u).stepNo);
        }
        type(a, R.id.et_ifs_code, "ARVB0000101");
        StandIn.await(() -> "Aravali Bank".equals(text(a, R.id.tv_bank)));
        type(a, R.id.et_account_number, "123456789012");
        a.findViewById(R.id.btn_next_bank).performClick();
        awaitStep(a, FatcaFragment.class);

        // FATCA shows pb_cob while it loads; clicking next before it hides could act on an
        // unloaded form.
        StandIn.await(() -> a.findViewById(R.id.pb_cob).getVisibility() != View.VISIBLE);
        if (withMistakes) {
            // Submitting with no place of birth shows an error and leaves fatca false.
            a.findViewById(R.id.btn_next_fatca).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Please enter the place of birth", text(a, R.id.tv_err_pob));
            assertFalse(onboarding.investor(u).fatca);
        }
        type(a, R.id.et_place_of_birth_spinner, "Delhi");
        a.findViewById(R.id.btn_next_fatca).performClick();
        // The dialog text must name the investor, and by then the saved investor has fatca set and
        // the typed PAN.
        String message = confirmMessage();
        assertTrue(message, message.contains(name));
        Investor inv = onboarding.investor(u);
        assertTrue(inv.fatca);
        assertEquals(pan, inv.pan);
        return inv;
    }

    @Test
    public void nseAccountsForTwoInvestorsWithTheMistakesEachStepChecks() throws Exception {
        Investor asha = nseAccount("AKLPV4821M", "Asha Verma", true);
        Investor meera = nseAccount("CZNPK5519D", "Meera Krishnan", false);
        assertNotEquals(asha.number, meera.number);
        assertEquals("Ravi Verma", asha.steps.get(3).getJSONObject("nominees").getJSONObject("nominee1").optString("name"));
    }

    @Test
    public void bseAccountsForTwoInvestorsFromPanToFatca() throws Exception {
        Investor rohan = bseAccount("BQRPS3107K", "Rohan Sharma");
        Investor farah = bseAccount("EHTPN6038R", "Farah Naqvi");
        assertNotEquals(rohan.number, farah.number);
    }

    @Test
    public void aBseStateTypedWithoutPickingItFromTheListIsSavedWithItsCode() throws Exception {
        User u = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        OnBoardingActivity a = open("2", null);
        panStep(a, "BQRPS3107K", "Rohan Sharma", "rohan@mail.example");
        type(a, R.id.et_address, "1 Main Road");
        type(a, R.id.et_pin, "400001");
        StandIn.await(() -> "Mumbai".equals(text(a, R.id.tv_city)));
        AutoCompleteTextView state = a.findViewById(R.id.et_bse_state_spinner);
        StandIn.await(() -> state.getAdapter() != null && state.getAdapter().getCount() > 0);
        type(a, R.id.et_bse_state_spinner, "Maharashtra");
        ((android.widget.Spinner) a.findViewById(R.id.et_occupation_spinner)).setSelection(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_next_personal).performClick();
        awaitStep(a, NomineeFragment.class);
        assertEquals("MH", Onboarding.of(StandIn.backend()).investor(u).steps.get(2).optString("stateCode"));
    }

    private Investor bseAccount(String pan, String name) throws Exception {
        User u = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        return bseSteps(open("2", null), u, pan, name);
    }

    /** BSE on the wizard a of the user u: PAN/KYC, address, nominee, bank, FATCA, up to the confirmation dialog. */
    public static Investor bseSteps(OnBoardingActivity a, User u, String pan, String name) throws Exception {
        // On the BSE path the personal step also needs a state and an occupation; steps index 2
        // stores their codes.
        panStep(a, pan, name, name.split(" ")[0].toLowerCase() + "@mail.example");
        type(a, R.id.et_address, "1 Main Road");
        type(a, R.id.et_pin, "400001");
        StandIn.await(() -> "Mumbai".equals(text(a, R.id.tv_city)));
        pick(a, R.id.et_bse_state_spinner, "Maharashtra");
        ((android.widget.Spinner) a.findViewById(R.id.et_occupation_spinner)).setSelection(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_next_personal).performClick();
        awaitStep(a, NomineeFragment.class);
        Investor inv = Onboarding.of(StandIn.backend()).investor(u);
        assertEquals("BSE", inv.exchange);
        assertEquals("MH", inv.steps.get(2).optString("stateCode"));
        assertEquals("02", inv.steps.get(2).optString("occupationCode"));

        type(a, R.id.et_nominee_name, "Ravi");
        type(a, R.id.et_nominee_relation, "Brother");
        a.findViewById(R.id.btn_next_nominee).performClick();
        awaitStep(a, BankDetailFragment.class);
        type(a, R.id.et_ifs_code, "ARVB0000214");
        StandIn.await(() -> "Aravali Bank".equals(text(a, R.id.tv_bank)));
        type(a, R.id.et_account_number, "123456789012");
        a.findViewById(R.id.btn_next_bank).performClick();
        awaitStep(a, FatcaFragment.class);

        StandIn.await(() -> a.findViewById(R.id.pb_cob).getVisibility() != View.VISIBLE);
        type(a, R.id.et_place_of_birth_spinner, "Mumbai");
        // Answering yes to tax residency elsewhere brings up the country, TIN and document fields
        // for the first foreign country.
        a.findViewById(R.id.rb_yes_tax).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(a, R.id.et_country_1, "Singapore");
        type(a, R.id.et_tin_1, "S1234567A");
        pick(a, R.id.et_spinner_doc_1, "Passport");
        a.findViewById(R.id.btn_next_fatca).performClick();
        confirmMessage();
        assertTrue(inv.fatca);
        // Steps index 5 holds the FATCA payload: the picked country is saved by its code, and
        // countryOfBirth is "IN" whatever place of birth was typed.
        JSONObject sent = inv.steps.get(5);
        assertEquals("SG", sent.getJSONObject("otherCountryReferences").getJSONObject("country1").optString("countryCode"));
        assertEquals("IN", sent.optString("countryOfBirth"));
        return inv;
    }

    @Test
    public void aProfileResumesAtTheStepItIsOpenedWith() throws Exception {
        // An investor seeded straight into the backend is opened with stepNo 5 and its ids in
        // result, so the wizard skips to FatcaFragment. With fromNavigationPoint "profile", back
        // after confirmation finishes the activity rather than stepping back.
        User u = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        Investor inv = Onboarding.of(StandIn.backend()).addInvestor(u, "NSE", "DMWPG2764H", "Vikram Gupta");
        JSONObject result = new JSONObject().put("iinid", inv.id).put("nseid", inv.id).put("appid", inv.appid)
                .put("investorName", inv.name);
        Intent extras = new Intent().putExtra("stepNo", 5).putExtra("result", result.toString())
                .putExtra("fromNavigationPoint", "profile");
        OnBoardingActivity a = open("1", extras);
        awaitStep(a, FatcaFragment.class);
        StandIn.await(() -> a.findViewById(R.id.pb_cob).getVisibility() != View.VISIBLE);
        type(a, R.id.et_place_of_birth_spinner, "Pune");
        a.findViewById(R.id.btn_next_fatca).performClick();
        confirmMessage();
        assertTrue(inv.fatca);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anInvestorWithoutKycIsSentToVideoKycAtTheStandInsLink() {
        // A PAN whose check shows "KYC Not Verified" still lets the PAN step be submitted. The
        // step then shows a dialog whose proceed button opens VideoKycActivity, and its WebView
        // must load exactly the kyc_url it was given, which starts with the backend domain's
        // /vkyc?appid= path.
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        OnBoardingActivity a = open("1", null);
        type(a, R.id.et_pan, "GHJPK1234Q");
        StandIn.await(() -> "KYC Not Verified".equals(text(a, R.id.tv_error_pan)));
        type(a, R.id.et_name, "Kiran Rao");
        type(a, R.id.et_mail, "kiran@mail.example");
        type(a, R.id.et_mobile, "9812345678");
        type(a, R.id.dateofBirth, "11-08-1988");
        a.findViewById(R.id.btn_next_pan).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.proceed_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed_btn).performClick();
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoKycActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("kyc_url").startsWith("https://" + StandIn.backend().domain() + "/vkyc?appid="));
        VideoKycActivity page = Robolectric.buildActivity(VideoKycActivity.class, video).setup().get();
        assertEquals(video.getStringExtra("kyc_url"),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_kyc)).getLastLoadedUrl());
    }
}
