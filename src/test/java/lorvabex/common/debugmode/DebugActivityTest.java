/*
 * Tests the debug screen that lists logged API calls. Calls are written into ApiDataBase on the
 * same disk executor the screens use. DebugActivity is then opened, and the test waits for its
 * list before reading rows. The first test checks newest-first order, the row texts, the detail
 * screen a row opens and the text it shares. The second checks that an empty log gives an empty
 * list. The database singleton is closed and cleared around every test.
 */
package lorvabex.common.debugmode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import lorvabex.common.debugmode.db.ApiDataBase;
import lorvabex.common.debugmode.db.ApiDataModel;
import lorvabex.common.debugmode.db.AppExecutors;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /**
     * getInstance returns the process-wide instance and builds one for the current application
     * once closeDb has cleared it.
     */
    private ApiDataBase db() {
        return ApiDataBase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The database is a process-wide singleton: each test gets the one of its own application (also
     * before it, since screens of earlier tests, e.g. the home, log their calls into it).
     */
    @Before
    @After
    public void closeDb() throws Exception {
        // Closing alone would leave the static sInstance pointing at a closed database. Setting it
        // to null by reflection makes the next getInstance build a new one.
        db().close();
        java.lang.reflect.Field f = ApiDataBase.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs a write as the screens do (AppExecutors.diskIO) and waits for it. */
    private void onDisk(Runnable r) throws Exception {
        // The FutureTask lets the caller block until the executor has run the Runnable. get
        // rethrows a failure from the write and gives up after 20 seconds.
        java.util.concurrent.FutureTask<Void> t = new java.util.concurrent.FutureTask<>(r, null);
        AppExecutors.getInstance().diskIO().execute(t);
        t.get(20, TimeUnit.SECONDS);
    }

    private RecyclerView showList(ActivityController<DebugActivity> c) throws Exception {
        RecyclerView rv = c.get().findViewById(R.id.rv_api_data);
        // An empty task is awaited before polling, so work already queued on the disk executor can
        // run first if that executor takes tasks in order.
        onDisk(() -> { });
        // Polls at most 200 rounds of main-looper idle plus a 10 ms sleep, about two seconds, and
        // stops as soon as the adapter has an item. An empty log simply uses up the rounds.
        for (int i = 0; i < 200 && rv.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Without measure and layout no view holders exist, and findViewHolderForAdapterPosition
        // would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    @Test
    public void loggedCallsShowNewestFirstAndOpenTheirDetail() throws Exception {
        onDisk(() -> {
            // The second call carries the later timestamp, so newest-first order puts it at
            // position 0.
            db().apiDao().insertApiData(new ApiDataModel("https://h/api/risk", "{}", "{\"status\":0}", "Risk Profile", "2026-12-01 10:00:00", "/api/risk"));
            db().apiDao().insertApiData(new ApiDataModel("https://h/api/nfo", "{\"page\":1}", "{\"status\":0,\"result\":[]}", "Nfo List", "2026-12-02 09:30:00", "/api/nfo"));
        });
        ActivityController<DebugActivity> c = Robolectric.buildActivity(DebugActivity.class).setup();
        RecyclerView rv = showList(c);
        assertEquals(2, rv.getAdapter().getItemCount());
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Nfo List", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // The thumbnail takes the first letter of each word of the name: "Nfo List" gives "NL".
        assertEquals("NL", ((TextView) first.findViewById(R.id.thumbnail)).getText().toString());
        // Position 1 holds the earlier call, which shows its endpoint path.
        assertEquals("/api/risk", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.endpint)).getText().toString());

        first.performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(DebugDetailActivity.class.getName(), next.getComponent().getClassName());
        // The intent the row started is fed to a real DebugDetailActivity, so the test checks what
        // the detail screen reads from those extras.
        DebugDetailActivity detail = Robolectric.buildActivity(DebugDetailActivity.class, next).setup().get();
        assertEquals("https://h/api/nfo", ((TextView) detail.findViewById(R.id.tv_api)).getText().toString());
        assertEquals("{\"page\":1}", ((TextView) detail.findViewById(R.id.tv_api_request)).getText().toString());
        assertEquals("{\"status\":0,\"result\":[]}", ((TextView) detail.findViewById(R.id.tv_api_response)).getText().toString());

        detail.findViewById(R.id.btn_share_api).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is built from labelled blocks joined by newlines: Api and the URL,
        // REQUEST and its body, RESPONSE and its body, DATETIME and the time.
        assertEquals("Api:\nhttps://h/api/nfo\nREQUEST\n{\"page\":1}\nRESPONSE\n{\"status\":0,\"result\":[]}\nDATETIME :\n2026-12-02 09:30:00",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEmptyLogShowsAnEmptyList() throws Exception {
        ActivityController<DebugActivity> c = Robolectric.buildActivity(DebugActivity.class).setup();
        RecyclerView rv = c.get().findViewById(R.id.rv_api_data);
        // No rows are inserted. After awaiting the disk executor and running the main looper once,
        // the count must still be zero.
        onDisk(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
