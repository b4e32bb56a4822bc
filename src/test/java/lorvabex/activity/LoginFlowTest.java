/*
 * Drives the login screens end to end against StandIn's backend. Each test resets the AppSession
 * singleton, creates its users on the backend and builds activities with Robolectric. It fills and
 * clicks their views, then waits with StandIn.await until the backend's answer shows as a started
 * activity, snackbar, toast or field error. The assertions check the next screen's intent and what
 * the session holds afterwards, covering password login per user type, wrong and empty passwords,
 * OTP, forgot password, the domain screen, PIN lock and logout.
 */
package lorvabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Logins;
import backend.User;
import lorvabex.StandIn;
import lorvabex.admin.activity.AdminActivity;
import lorvabex.broker.activity.BrokerActivity;
import lorvabex.broker.fragment.FragHomeBrokerV2;
import lorvabex.client.activity.ClientActivity;
import lorvabex.common.lock.AppLockOptionActivity;
import lorvabex.common.lock.PinLockActivity;
import lorvabex.utils.AppSession;
import lorvabex.utils.UtilityKotlin;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private static int users;
    private final Application app = RuntimeEnvironment.getApplication();

    private static User user(String type) {
        return StandIn.backend().addUser(type, "login" + (++users) + "." + type + "@mail.example", "Secret@123", "Ravi Nair");
    }

    /** Fills the login screen and taps Login; returns the screen once something started from it or a message shows. */
    private static LoginActivity login(String username, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_login_username)).setText(username);
        ((EditText) a.findViewById(R.id.et_login_password)).setText(password);
        // Returns right after the click; the server's answer arrives later on the main looper, so
        // callers must await it.
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    /** The text of the last snackbar shown, "" before any. */
    private static String snackbarText() {
        // Any RuntimeException while reaching the last snackbar's text view counts as no snackbar
        // shown yet and gives "".
        try {
            return ((TextView) UtilityKotlin.INSTANCE.getSnackbar().getView().findViewById(R.id.snackbar_text)).getText().toString();
        } catch (RuntimeException notShownYet) {
            return "";
        }
    }

    @Test
    public void theRightPasswordOpensTheHomeOfTheUserTypeWithTheSessionFilled() {
        AppSession session = StandIn.session(app);
        User client = user("client");
        LoginActivity a = login(client.username, "Secret@123");
        // The condition also requires the allowed features to be filled, because the assertions
        // below read them.
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null && !session.getAllowedFeatures().isEmpty());
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(ClientActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(StandIn.backend().domain(), home.getStringExtra("domain_name"));
        assertTrue(a.isFinishing());
        assertTrue(session.getHasLoging());
        assertEquals(client.uid, session.getUid());
        assertEquals("client", session.getLoginType());
        assertEquals("3", session.getLevelNo());
        assertEquals("Ravi Nair", session.getPersonName());
        assertEquals(client.username, session.getUserId());
        assertFalse(session.getServerToken().isEmpty());
        assertFalse(session.getServerTokenID().isEmpty());
        assertTrue(session.getAllowedFeatures().contains("feature1017"));
        // Searches every value stored in the "app_session" preferences, so the check holds
        // whatever key the password might be kept under.
        assertFalse(app.getSharedPreferences("app_session", 0).getAll().containsValue("Secret@123"));   // no password on disk

        // Resetting again makes the broker login start logged out, and makes
        // AppSession.getInstance below return that new instance.
        StandIn.session(app);
        User broker = user("broker");
        LoginActivity b = login(broker.username, "Secret@123");
        StandIn.await(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(BrokerActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertEquals("broker", AppSession.getInstance(app).getLoginType());
    }

    @Test
    public void anAdminLogsInToTheBrokersHome() {
        StandIn.session(app);
        LoginActivity a = login(user("admin").username, "Secret@123");
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(AdminActivity.class.getName(), home.getComponent().getClassName());
        // The admin home is built from the intent login produced, then the test waits until the
        // popular funds list is filled from the backend before checking the fragment and card.
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, home).setup().get();
        RecyclerView funds = admin.findViewById(R.id.rv_popular_funds);
        StandIn.await(() -> funds.getAdapter().getItemCount() > 0);
        assertTrue(admin.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FragHomeBrokerV2);
        assertEquals(View.VISIBLE, admin.findViewById(R.id.cv_with_login).getVisibility());
    }

    @Test
    public void aWrongPasswordIsRefusedWithItsMessage() {
        AppSession session = StandIn.session(app);
        User client = user("client");
        LoginActivity a = login(client.username, "Wrong@123");
        // The refusal shows as a snackbar, so the wait polls its text until the server's message
        // appears.
        StandIn.await(() -> snackbarText().equals("Invalid username or password"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(session.getHasLoging());

        LoginActivity empty = login(client.username, "");
        // No await here: the field error must already be set when the click returns.
        assertEquals("Please enter your password", ((EditText) empty.findViewById(R.id.et_login_password)).getError().toString());
    }

    @Test
    public void aLoginConfirmedByOtpOpensTheHomeOnlyWithTheRightOtp() {
        AppSession session = StandIn.session(app);
        User client = user("client");
        // The counter makes the mobile unique: with users at 5 it gives "98765" + 43215 =
        // "9876543215".
        client.mobile = "98765" + (43210 + users);
        Logins.of(StandIn.backend()).requireOtp(client);
        LoginActivity a = login(client.username, "Secret@123");
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent toOtp = shadowOf(a).getNextStartedActivity();
        assertEquals(OTPVerificationActivity.class.getName(), toOtp.getComponent().getClassName());
        // The right password alone does not log in; the session stays logged out until the OTP is
        // verified.
        assertFalse(session.getHasLoging());

        OTPVerificationActivity o = Robolectric.buildActivity(OTPVerificationActivity.class, toOtp).setup().get();
        // substring(6) of a ten-digit number keeps the last four digits, e.g. "9876543215" is
        // shown as "******3215".
        assertEquals("Enter the OTP sent to ******" + client.mobile.substring(6), ((TextView) o.findViewById(R.id.tv_otp_sent_to)).getText().toString());
        String otp = Logins.of(StandIn.backend()).lastOtp(client.mobile);
        ((EditText) o.findViewById(R.id.et_otp)).setText(otp.equals("123456") ? "654321" : "123456");
        o.findViewById(R.id.btn_otp_verify).performClick();
        StandIn.await(() -> snackbarText().equals("Invalid OTP"));
        assertFalse(session.getHasLoging());

        ((EditText) o.findViewById(R.id.et_otp)).setText(otp);
        o.findViewById(R.id.btn_otp_verify).performClick();
        StandIn.await(() -> shadowOf(o).peekNextStartedActivity() != null);
        assertEquals(ClientActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
        assertTrue(session.getHasLoging());
        assertEquals(client.uid, session.getUid());
    }

    @Test
    public void forgotPasswordSendsTheResetLinkOfTheUsername() {
        StandIn.session(app);
        User client = user("client");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.tv_forgot_password).performClick();
        // The forgot-password click opens a dialog; getLatestDialog returns it, and textView36 is
        // the view clicked to submit the username.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_secret_key)).setText(client.username);
        dialog.findViewById(R.id.textView36).performClick();
        // Both must hold: the backend has stored a reset token on the user, and a toast has shown,
        // so the toast alone does not pass the test.
        StandIn.await(() -> client.resetToken != null && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A link to reset your password has been sent"));
    }

    @Test
    public void theDomainScreenKeepsTheDomainLoadsItsBrokersSettingsThenOpensLoginOrSignUp() throws Exception {
        AppSession session = StandIn.session(app);
        String domain = StandIn.backend().domain();
        Intent fromHome = new Intent(app, DomainActivity.class).putExtra("login_come_from", "Dashboard");
        DomainActivity d = Robolectric.buildActivity(DomainActivity.class, fromHome).setup().get();
        EditText typed = d.findViewById(R.id.et_domain);
        typed.setText(" ");
        d.findViewById(R.id.btn_domain_continue).performClick();
        // A single space counts as empty, and the error is asserted right after the click.
        assertEquals("Please enter your broker's domain", typed.getError().toString());
        // The exchange is changed on the backend before the domain is submitted, so finding "3" in
        // the session proves this screen loaded the settings from the backend.
        StandIn.brokerSettings().put("exchange", "3");
        // Scheme and trailing slash are typed on purpose; the assertions below expect the session
        // to hold the bare domain.
        typed.setText("https://" + domain + "/");
        d.findViewById(R.id.btn_domain_continue).performClick();
        StandIn.await(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals(domain, session.getUserBrokerDomain());
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3", session.getExchangeNseBseMfu());
        assertEquals(StandIn.brokerSettings().getString("companyName"), session.getCompanyName());
        assertEquals(StandIn.brokerSettings().getJSONObject("appInfo").getString("website"), new JSONObject(session.getAppInfo()).getString("website"));

        Intent fromSignUp = new Intent(app, DomainActivity.class).putExtra("login_come_from", "Register");
        DomainActivity r = Robolectric.buildActivity(DomainActivity.class, fromSignUp).setup().get();
        // Opened from sign-up, the field already holds the domain kept by the first run, and
        // continuing leads to RegisterActivity with that domain.
        assertEquals(domain, ((EditText) r.findViewById(R.id.et_domain)).getText().toString());
        r.findViewById(R.id.btn_domain_continue).performClick();
        StandIn.await(() -> shadowOf(r).peekNextStartedActivity() != null);
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(domain, next.getStringExtra("domain_name"));
    }

    @Test
    public void aPinIsSetTwiceAlikeThenOnlyThatPinUnlocks() {
        AppSession session = StandIn.session(app);
        AppLockOptionActivity options = Robolectric.buildActivity(AppLockOptionActivity.class).setup().get();
        options.findViewById(R.id.tv_lock_pin).performClick();
        Intent toSet = shadowOf(options).getNextStartedActivityForResult().intent;
        PinLockActivity set = Robolectric.buildActivity(PinLockActivity.class, toSet).setup().get();
        EditText pin = set.findViewById(R.id.et_pin);
        // "1234" and "4321" differ, so that pair is not kept; "2580" twice matches, and only that
        // PIN is stored, as the assertions show.
        for (String typed : new String[]{"1234", "4321", "2580", "2580"}) {
            pin.setText(typed);
            set.findViewById(R.id.btn_pin_done).performClick();
        }
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals("2580", session.getAppLockPin());
        assertEquals("pin", session.getAppLockType());
        assertTrue(session.getHasAppLockEnable());
        // Hands the result back to the options screen, whose status text is then updated from the
        // session.
        shadowOf(options).receiveResult(toSet, Activity.RESULT_OK, null);
        assertEquals("App lock: PIN", ((TextView) options.findViewById(R.id.tv_lock_status)).getText().toString());

        // The "verifyFromSetting" type opens the screen to check a PIN against the stored one
        // instead of setting one.
        Intent verify = new Intent(app, PinLockActivity.class).putExtra("type", "verifyFromSetting");
        PinLockActivity check = Robolectric.buildActivity(PinLockActivity.class, verify).setup().get();
        EditText entry = check.findViewById(R.id.et_pin);
        entry.setText("1234");
        check.findViewById(R.id.btn_pin_done).performClick();
        // A wrong PIN sets a field error and leaves the screen open; only the stored PIN finishes
        // it with RESULT_OK.
        assertEquals("Wrong PIN", entry.getError().toString());
        assertFalse(check.isFinishing());
        entry.setText("2580");
        check.findViewById(R.id.btn_pin_done).performClick();
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void logoutFromTheClientHomeReturnsToTheStartLoggedOut() {
        StandIn.signIn(app, "client");
        ClientActivity home = Robolectric.buildActivity(ClientActivity.class).setup().get();
        home.showLogOutAlert();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so work posted by the confirmation runs before the started intent is
        // read.
        shadowOf(home.getMainLooper()).idle();
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the back stack holding the client home is
        // dropped on return to the start.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        AppSession session = AppSession.getInstance(app);
        assertFalse(session.getHasLoging());
        assertEquals("", session.getServerToken());
        assertTrue(home.isFinishing());
    }
}
