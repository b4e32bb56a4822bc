package lorvabex.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import lorvabex.StandIn;
import lorvabex.activity.SplashActivity;
import lorvabex.broker.activity.BrokerActivity;
import lorvabex.client.activity.ClientActivity;
import lorvabex.common.lock.AppLockOptionActivity;
import lorvabex.common.lock.PinLockActivity;
import lorvabex.utils.AppSession;

/** The start of a returning user: the home of the user type, after the app lock when one is set. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup().get();
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aLoggedInClientOrBrokerRelaunchingLandsOnTheirHome() {
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        AppSession.getInstance(RuntimeEnvironment.getApplication()).setHasFirstTimeAppIntroLaunched(true);
        assertEquals(ClientActivity.class.getName(), next(launch()));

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
        java.lang.reflect.Field prefs = AppSession.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(session)).edit().putString("appLockType", "pin").apply();

        SplashActivity splash = launch();
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PinLockActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(AppLockOptionActivity.CUSTOM_PIN_LOCK_CODE, asked.requestCode);

        shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(ClientActivity.class.getName(), next(splash));
    }
}
