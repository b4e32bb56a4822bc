/*
 * Drives the sign-up flow through Robolectric activities against the in-process backend from
 * StandIn.backend(), reading each OTP from Account's outbox as a user would read the SMS or
 * e-mail. Each test runs on the same pattern: open a screen, type into its fields, click, and then
 * check which activity it started next. After that it opens the started Intent as the next screen.
 * The static counter keeps every e-mail and phone unique. The tests cover the plain path, a
 * broker's referral link, BSE and MFU onboarding, a taken mobile number, and wrong, stale and
 * resent OTPs.
 */
package lorvabex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Account;
import backend.Investor;
import backend.User;
import lorvabex.StandIn;
import lorvabex.activity.AppApplication;
import lorvabex.broker.activity.BrokerActivity;
import lorvabex.activity.EmailVerificationActivity;
import lorvabex.activity.InitiateEmailVerification;
import lorvabex.activity.InitiateOnBoardingActivity;
import lorvabex.activity.MobileVerificationActivity;
import lorvabex.activity.RegisterActivity;
import lorvabex.activity.SplashActivity;
import lorvabex.common.intro.SingleIntroActivity;
import lorvabex.common.onboarding.OnBoardingActivity;
import lorvabex.common.onboarding.OnBoardingWizardTest;
import lorvabex.common.onboarding.profile.ChooseOnBoardBseProfileActivity;
import lorvabex.utils.AppSession;

/** The first launch and the sign-up: intro, form, mobile OTP, e-mail OTP, first login into onboarding. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Seeded from the clock so runs differ: a nanoTime ending in 437 starts the counter at 437000.
     * Every incrementAndGet then yields a fresh suffix for e-mails and phones.
     */
    private static final AtomicInteger n = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);

    /**
     * With n at 437001 this gives "9000437001", ten digits, which is the form Account's step 1
     * accepts.
     */
    private static String phone() { return String.valueOf(9000000000L + n.incrementAndGet()); }

    /**
     * Account.of looks up the Account registered for that backend instance, so OTPs and pending
     * sign-ups are read from the backend the app talks to.
     */
    private static Account account() { return Account.of(StandIn.backend()); }

    /**
     * setup() runs create, start and resume. Idling the main looper afterwards lets work posted
     * during startup finish before the test reads the screen.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Waits until either a screen starts or a snackbar appears. A refusal therefore fails at once
     * with the snackbar text in the message instead of waiting out the timeout.
     * getNextStartedActivity consumes the Intent, so each started screen is checked only once.
     */
    private static Intent next(Activity a, Class<?> expected) {
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null || snack(a) != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no screen opened; snackbar: " + snack(a), i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The text of the latest snackbar on screen, or null. */
    private static String snack(Activity a) {
        return snack(a.getWindow().getDecorView());
    }

    /**
     * Depth-first walk. A later match overwrites an earlier one, so the last snackbar text in
     * view-tree order is returned.
     */
    private static String snack(View v) {
        String last = v.getId() == R.id.snackbar_text ? ((TextView) v).getText().toString() : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = snack(((ViewGroup) v).getChildAt(i));
            if (s != null) last = s;
        }
        return last;
    }

    /**
     * Sets the text directly, so no key events or IME input are simulated.
     */
    private static void type(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

    /**
     * Idling after the click runs the handler's posted work before the caller inspects the result.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both password fields get the same value so the form can pass its match check. The activity
     * is returned so the caller can wait on its next screen or snackbar.
     */
    private static RegisterActivity fillForm(Intent intent, String email, String phone) {
        RegisterActivity r = open(RegisterActivity.class, intent);
        type(r, R.id.et_user_name, "Ravi Kumar");
        type(r, R.id.et_email, email);
        type(r, R.id.et_phone, phone);
        type(r, R.id.et_password, "Invest@2024");
        type(r, R.id.et_confirm_password, "Invest@2024");
        click(r, R.id.btn_sign_up);
        return r;
    }

    /** From the sign-up form to the first login's OnBoardingActivity, reading the OTPs as the user reads the SMS and e-mail. */
    private static Intent signUp(Intent registerIntent, String email, String phone) {
        Intent mobile = next(fillForm(registerIntent, email, phone), MobileVerificationActivity.class);
        MobileVerificationActivity m = open(MobileVerificationActivity.class, mobile);
        // lastOtp returns the code from the newest outbox message to this number, or null if none
        // has been sent yet.
        type(m, R.id.editTextCode, account().lastOtp(phone));
        click(m, R.id.btn_verify_sms);
        InitiateEmailVerification ie = open(InitiateEmailVerification.class, next(m, InitiateEmailVerification.class));
        click(ie, R.id.button5);
        EmailVerificationActivity e = open(EmailVerificationActivity.class, next(ie, EmailVerificationActivity.class));
        // Account creates the user only at step 3, so after the mobile OTP the e-mail must still
        // be unregistered.
        assertNull("no account before the e-mail is verified", StandIn.backend().user(email));
        type(e, R.id.editTextCode, account().lastOtp(email));
        click(e, R.id.btn_verify_mail_otp);
        InitiateOnBoardingActivity io = open(InitiateOnBoardingActivity.class, next(e, InitiateOnBoardingActivity.class));
        click(io, R.id.btn_ini_on_board);
        // The Intent is returned unopened so a test can open OnBoardingActivity itself or just
        // check that it was started.
        return next(io, OnBoardingActivity.class);
    }

    @Test
    public void firstLaunchShowsTheIntroAndANewUserSignsUpThroughBothOtpsIntoOnboarding() {
        // The session is kept to check what the sign-up stored in it.
        AppSession session = StandIn.session(RuntimeEnvironment.getApplication());
        StandIn.launch("1");
        SplashActivity splash = open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        SingleIntroActivity intro = open(SingleIntroActivity.class, next(splash, SingleIntroActivity.class));
        // The intro button leads to the register form, as the next line asserts.
        click(intro, R.id.imageView41);
        Intent register = next(intro, RegisterActivity.class);

        // The counter suffix keeps the address unused, so the availability and step-1 checks pass.
        String email = "ravi" + n.incrementAndGet() + "@mail.example", phone = phone();
        Intent onboarding = signUp(register, email, phone);

        User u = StandIn.backend().user(email);
        assertEquals(phone, u.mobile);
        // Account makes every signed-up account with user type "client".
        assertEquals("client", u.userType);
        assertTrue(session.getHasLoging());
        assertEquals(u.uid, session.getUid());
        // Having passed through the intro, the session must record that it was shown.
        assertTrue(session.getHasFirstTimeAppIntroLaunched());
        OnBoardingActivity ob = open(OnBoardingActivity.class, onboarding);
        assertEquals(View.VISIBLE, ob.getWindow().getDecorView().getVisibility());
    }

    @Test
    public void aSecondUserSignsUpThroughABrokersLinkAndIsHisClient() {
        // Marking the intro as seen lets the splash follow the link, which the test expects to
        // lead to BrokerActivity.
        StandIn.session(RuntimeEnvironment.getApplication()).setHasFirstTimeAppIntroLaunched(true);
        StandIn.launch("1");
        User broker = StandIn.backend().addUser("broker", "broker" + n.incrementAndGet() + "@mail.example", "Secret@123", "Neha Rao");
        // Account step 1 accepts a referrer only when the levelNo in the request equals the
        // referrer's own levelNo, so both come from the broker just added.
        Uri link = Uri.parse("https://link.example/s?referredByUid=" + broker.uid + "&referredByLevelNo=" + broker.levelNo);
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        next(splash, BrokerActivity.class);
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        assertEquals(broker.uid, app.getSDeeplinkingReferUid());

        String email = "meera" + n.incrementAndGet() + "@mail.example";
        signUp(new Intent(app, RegisterActivity.class), email, phone());
        // At step 3 Account sets a referrer who is a broker as the new user's brokerUid.
        assertEquals(broker.uid, StandIn.backend().user(email).brokerUid);
        // The stored referrer uid must be cleared once it has been used for a sign-up.
        assertEquals("", app.getSDeeplinkingReferUid());
    }

    @Test
    public void aNewBseClientsOnboardingStartsFromItsClientInfoAndEndsOnItsNewUcc() throws Exception {
        AppSession session = StandIn.session(RuntimeEnvironment.getApplication());
        StandIn.launch("2");
        String email = "rohan" + n.incrementAndGet() + "@mail.example";
        Intent onboarding = signUp(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class), email, phone());
        User u = StandIn.backend().user(email);
        assertEquals(u.appid, session.getAppId());

        OnBoardingActivity ob = open(OnBoardingActivity.class, onboarding);
        // bseSteps walks the BSE onboarding wizard and returns the Investor whose number the
        // chooser should list.
        Investor ucc = OnBoardingWizardTest.bseSteps(ob, u, "BQRPS3107K", "Rohan Sharma");
        // The button on the wizard's closing dialog opens the BSE profile chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        ChooseOnBoardBseProfileActivity chooser = open(ChooseOnBoardBseProfileActivity.class, next(ob, ChooseOnBoardBseProfileActivity.class));
        RecyclerView rows = chooser.findViewById(R.id.rv_on_board_bse_profile);
        StandIn.await(() -> rows.getAdapter().getItemCount() == 1);
        // A RecyclerView binds view holders only after measure and layout. Without these two
        // calls, findViewHolderForAdapterPosition(0) returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals("Profile ID: " + ucc.number, ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_pan)).getText().toString());
    }

    @Test
    public void aNewClientOfAnMfuBrokerStartsOnboarding() {
        StandIn.session(RuntimeEnvironment.getApplication());
        StandIn.launch("3");
        // The only check is signUp's own assertion that OnBoardingActivity is reached.
        signUp(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class), "arun" + n.incrementAndGet() + "@mail.example", phone());
    }

    @Test
    public void aTakenMobileNumberIsRefused() {
        StandIn.session(RuntimeEnvironment.getApplication());
        User existing = StandIn.backend().addUser("client", "old" + n.incrementAndGet() + "@mail.example", "Secret@123", "Old User");
        existing.mobile = phone();
        // Step 1 adds a pending sign-up, so an unchanged count later shows the form was refused
        // before step 1.
        int pending = account().pendingSignUps();

        RegisterActivity r = fillForm(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class),
                "new" + n.incrementAndGet() + "@mail.example", existing.mobile);
        StandIn.await(() -> snack(r) != null);
        assertEquals(r.getString(R.string.error_already_taken), snack(r));
        // Null means the refusal started no screen.
        assertNull(shadowOf(r).getNextStartedActivity());
        assertEquals(pending, account().pendingSignUps());
    }

    @Test
    public void aWrongOrStaleOtpIsRefusedAndTheResentOneIsAccepted() {
        StandIn.session(RuntimeEnvironment.getApplication());
        String phone = phone();
        Intent mobile = next(fillForm(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class),
                "asha" + n.incrementAndGet() + "@mail.example", phone), MobileVerificationActivity.class);
        MobileVerificationActivity m = open(MobileVerificationActivity.class, mobile);
        String first = account().lastOtp(phone);

        // The wrong code is chosen to differ from the real one: if the real OTP is 111111 it types
        // 222222, otherwise 111111.
        type(m, R.id.editTextCode, first.equals("111111") ? "222222" : "111111");
        click(m, R.id.btn_verify_sms);
        StandIn.await(() -> "Invalid OTP".equals(snack(m)));

        // Resend sends a new OTP. In Account this becomes the sign-up's latest message for step 2,
        // while the old one stays in the outbox.
        click(m, R.id.tv_sms_resend);
        StandIn.await(() -> "Otp sent!".equals(snack(m)));
        String second = account().lastOtp(phone);
        assertNotEquals(first, second);

        // The first code still matches an older outbox message for this number and step, so
        // Account answers with the "no longer valid" text rather than "Invalid OTP".
        type(m, R.id.editTextCode, first);
        click(m, R.id.btn_verify_sms);
        StandIn.await(() -> snack(m) != null && snack(m).startsWith("This OTP is no longer valid"));
        assertNull(shadowOf(m).getNextStartedActivity());

        type(m, R.id.editTextCode, second);
        click(m, R.id.btn_verify_sms);
        // Waits for the screen to start before next consumes it and checks that it is the e-mail
        // step.
        StandIn.await(() -> shadowOf(m).peekNextStartedActivity() != null);
        next(m, InitiateEmailVerification.class);
    }
}
