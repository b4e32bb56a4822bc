/*
 * Starts the app under Robolectric against StandIn's backend and follows the chain of screens from
 * the launcher. Each hop builds the activity named by the previous hop's intent, waits about 3 s
 * for it to start another, then moves on. The walk stops when no activity starts or after 10 hops.
 * It then prints the class of the last screen and the text of each visible, non-empty TextView in
 * its window.
 */
package lorvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): starts the backend stand-in, points the app's session at it, launches
 * the manifest's launcher activity and follows the screens it opens, then prints the screen reached.
 * Run by `mvn -B -q test -Pstart`; the ordinary test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The session is reset before the launcher starts, so the launcher reads a logged-out
        // session pointed at the backend's domain.
        StandIn.session(RuntimeEnvironment.getApplication());
        System.out.println("Backend stand-in: https://" + StandIn.backend().domain());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Takes the first launcher match; get(0) throws if the manifest declares none.
        String launcher = launchers.get(0).activityInfo.name;
        Intent intent = new Intent(launch).setClassName(RuntimeEnvironment.getApplication(), launcher);
        Activity activity = null;
        // The 10-hop cap ends the walk even if screens keep opening each other.
        for (int hop = 0; intent != null && hop < 10; hop++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            for (long end = System.currentTimeMillis() + 3000; shadowOf(activity).peekNextStartedActivity() == null
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                // The condition is already true, so each call just idles the main looper, where
                // Volley delivers replies that may start the next screen; the 50 ms sleep spaces
                // the checks.
                StandIn.await(() -> true);
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (String t : texts) System.out.println("  " + t);
    }

    private static void collectTexts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden texts
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
