package lorvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.AppSettings;
import backend.Backend;
import backend.Session;
import backend.User;
import lorvabex.activity.SplashActivity;
import lorvabex.client.activity.ClientActivity;
import lorvabex.utils.AppSession;

/** The backend stand-in shared by the tests of this JVM, and the steps every network test takes. */
public final class StandIn {
    private static final String MARKET_UPDATE_DEFAULT = "https://marketdata.example/api/market-update";
    private static final AtomicInteger users = new AtomicInteger();
    private static Backend backend;

    private StandIn() {
    }

    /** Starts the stand-in once, and points the app's absolute URLs (Config.MARKET_UPDATE) at it. */
    public static synchronized Backend backend() {
        if (backend == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("config.market_update", "https://localhost:" + port + URI.create(MARKET_UPDATE_DEFAULT).getPath());
            backend = Backend.start(port);
        }
        return backend;
    }

    /**
     * Points the app's session at the stand-in, logged out. AppSession is a process-wide singleton:
     * each test gets the one of its own application.
     */
    public static AppSession session(Context context) {
        try {
            java.lang.reflect.Field instance = AppSession.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppSession session = AppSession.getInstance(context);
        session.setUserBrokerDomain(backend().domain());
        return session;
    }

    /** A new user of the stand-in, logged in on the app as the login screen leaves it. */
    public static User signIn(Context context, String userType) {
        User user = backend().addUser(userType, userType + users.incrementAndGet() + "@mail.example", "Secret@123", "Asha Verma");
        Session s = backend().openSession(user);
        AppSession session = session(context);
        session.setServerToken(s.sid);
        session.setServerTokenID(s.cux);
        session.setUid(user.uid);
        session.setLevelNo(user.levelNo);
        session.setLoginType(userType);
        session.setPersonName(user.name);
        session.setHasLoging(true);
        return user;
    }

    /** The app settings of the stand-in's broker (its domain's), as the launcher loads them; a test may change them. */
    public static JSONObject brokerSettings() {
        return AppSettings.of(backend()).broker(backend().domain());
    }

    /** The app's start: SplashActivity loads the broker's settings into the session and routes; the screen it opens. */
    public static Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * The stand-in's broker trades on this exchange ("1" NSE, "2" BSE, "3" MFU) and the app has started with it
     * ({@link #launch()}). Call it after {@link #signIn}.
     */
    public static void launch(String exchange) {
        try {
            brokerSettings().put("exchange", exchange);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        launch();
    }

    /** Taps the client home's menu entry (ClientActivity's item id) and returns the intent of the screen it opens, which must be {@code opens}. */
    public static Intent clientMenu(int item, Class<? extends Activity> opens) {
        ClientActivity home = Robolectric.buildActivity(ClientActivity.class).setup().get();
        shadowOf(home).clickMenuItem(item);
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(opens.getName())) throw new AssertionError("menu item " + item + " opened " + next);
        return next;
    }

    /** The view once it shows (it and every parent visible, in a window), as a user must see it to use it; fails if it never does. */
    public static <V extends View> V shown(V v) {
        try {
            await(v::isShown);
        } catch (AssertionError e) {
            throw new AssertionError((v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId())) + " is not shown", e);
        }
        return v;
    }

    /** Idles the main looper until the condition holds (Volley delivers there), for at most 30 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the stand-in's answer");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
