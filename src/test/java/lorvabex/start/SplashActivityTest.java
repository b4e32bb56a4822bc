/*
 * Launches SplashActivity under Robolectric with different saved session states and checks which
 * screen it starts. Those screens are the intro leading to login, the home matching the user type,
 * and the PIN lock screen when an app lock is set. The first test continues from the client home
 * into the NFO list and the drawer to check that the broker settings reach them. next and open
 * wait for a started Intent and consume it; open also builds that activity as the next screen.
 */
package lorvabex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.iw.manishaggarwal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.User;
import lorvabex.StandIn;
import lorvabex.activity.LoginActivity;
import lorvabex.activity.WebViewActivity;
import lorvabex.broker.HomeTest;
import lorvabex.common.intro.SingleIntroActivity;
import lorvabex.common.nfo.NfoActivity;
import lorvabex.common.nfo.NfoFixture;
import lorvabex.common.nfo.profile.ChooseNfoBseProfileActivity;
import lorvabex.activity.SplashActivity;
import lorvabex.broker.activity.BrokerActivity;
import lorvabex.client.activity.ClientActivity;
import lorvabex.common.lock.AppLockOptionActivity;
import lorvabex.common.lock.PinLockActivity;
import lorvabex.utils.AppSession;

/** The start of a returning user: the home of the user type, after the app lock when one is set. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A new SplashActivity is built on each call, so a second call acts as a fresh app start
     * against the same session.
     */
    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup().get();
    }

    /** The screen the activity opens next (the start waits for the broker's settings first). */
    private static String next(Activity a) {
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * visible() attaches the window, so later taps and drawer layouts work on real view bounds.
     */
    private static <T extends Activity> T open(Class<T> type, Activity from) {
        StandIn.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    @Test
    public void aClientWhoLoggedInFromTheIntroStartsOnItsHomeWithTheBrokersSettingsThatItsExchangeRouteAndDrawerUse() throws Exception {
        StandIn.session(RuntimeEnvironment.getApplication());
        // nanoTime in the address keeps each run's user distinct in the shared backend.
        User client = StandIn.backend().addUser("client", "start" + System.nanoTime() + "@mail.example", "Secret@123", "Ravi Nair");
        StandIn.brokerSettings().put("exchange", "2");

        SingleIntroActivity intro = open(SingleIntroActivity.class, launch());
        // This intro button leads to LoginActivity, as open asserts.
        intro.findViewById(R.id.imageView42).performClick();
        LoginActivity login = open(LoginActivity.class, intro);
        ((EditText) login.findViewById(R.id.et_login_username)).setText(client.username);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("Secret@123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(ClientActivity.class.getName(), next(login));
        ClientActivity home = open(ClientActivity.class, launch());   // the next start: no intro again

        home.findViewById(R.id.cv_nfo).performClick();
        NfoActivity nfo = open(NfoActivity.class, home);
        StandIn.await(() -> NfoFixture.rows(nfo, R.id.rv_nfo) > 0);
        // Taps the fund row that carries this title.
        NfoFixture.tapRow(nfo.findViewById(android.R.id.content), R.id.rv_nfo, "Aravali Bluechip Fund - Growth");
        // The fund row opens the BSE profile chooser, the route this test expects with the
        // exchange setting put above.
        assertEquals(ChooseNfoBseProfileActivity.class.getName(), next(nfo));

        HomeTest.tapRow(home, 4);   // the drawer's website row
        Intent website = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), website.getComponent().getClassName());
        // The drawer's website row must pass the website from the broker settings' appInfo as the
        // "url" extra.
        assertEquals(StandIn.brokerSettings().getJSONObject("appInfo").getString("website"), website.getStringExtra("url"));
        HomeTest.layout(home.findViewById(R.id.rv_nav_menu));   // the drawer laid out again: the window may have relaid it since the tap
        // The drawer must show the version row.
        assertTrue(NfoFixture.shows(home.findViewById(R.id.rv_nav_menu), "Version :1.0"));
    }

    @Test
    public void aLoggedInBrokerRelaunchingLandsOnItsHome() {
        // The session is signed in as a broker with the intro marked as seen, so the splash should
        // go straight to the broker home.
        StandIn.signIn(RuntimeEnvironment.getApplication(), "broker");
        AppSession.getInstance(RuntimeEnvironment.getApplication()).setHasFirstTimeAppIntroLaunched(true);
        assertEquals(BrokerActivity.class.getName(), next(launch()));
    }

    @Test
    public void withAPinLockTheStartAsksForThePinFirst() throws Exception {
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        AppSession session = AppSession.getInstance(RuntimeEnvironment.getApplication());
        session.setHasFirstTimeAppIntroLaunched(true);
        session.setHasAppLockEnable(true);
        // appLockType is written straight into the session's SharedPreferences through its private
        // "prefs" field, using reflection.
        java.lang.reflect.Field prefs = AppSession.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(session)).edit().putString("appLockType", "pin").apply();

        SplashActivity splash = launch();
        // The lock screen is started for a result, so it shows up in the for-result queue rather
        // than as a plain started activity.
        StandIn.await(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PinLockActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(AppLockOptionActivity.CUSTOM_PIN_LOCK_CODE, asked.requestCode);

        // Returning RESULT_OK for the PIN request lets the splash carry on to the client home.
        shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(ClientActivity.class.getName(), next(splash));
    }
}
