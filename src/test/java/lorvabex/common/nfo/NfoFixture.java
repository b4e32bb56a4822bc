package lorvabex.common.nfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Investor;
import backend.Onboarding;
import backend.Profiles;
import backend.Purchases;
import backend.User;
import lorvabex.StandIn;

/** Steps the NFO tests share: a signed-in user with an investor account, and taps on lists and fields. */
public final class NfoFixture {
    private static final AtomicInteger pans = new AtomicInteger(400);

    static Investor investor(User owner, String exchange) {
        Investor i = Onboarding.of(StandIn.backend()).addInvestor(owner, exchange, String.format("NFOPA%04dQ", pans.incrementAndGet()), "Meera Iyer");
        i.fatca = true;
        return i;
    }

    /** A signed-in user of the type whose session trades on the exchange ("1" NSE, "2" BSE, "3" MFU). */
    static User signIn(String userType, String exchange) {
        User u = StandIn.signIn(RuntimeEnvironment.getApplication(), userType);
        StandIn.launch(exchange);
        return u;
    }

    /** A broker signed in on the exchange ("1" NSE, "2" BSE, "3" MFU) with a client of theirs who has an active investor account there (picked in the chooser). */
    public static Investor brokersClient(String exchange, String exchangeName) throws Exception {
        User broker = signIn("broker", exchange);
        User client = StandIn.backend().addUser("client", "nfo.client" + System.nanoTime() + "@mail.example", "Secret@123", "Meera Iyer");
        client.brokerUid = broker.uid;
        Investor inv = investor(client, exchangeName);
        Profiles.of(StandIn.backend()).docs(inv).submitted = true; // an active profile: the broker's chooser lists active ones
        return inv;
    }

    /** NfoActivity as the home's NFO card starts it, its first page loaded. */
    static NfoActivity nfoList() {
        NfoActivity a = Robolectric.buildActivity(NfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), NfoActivity.class)).setup().visible().get();
        StandIn.await(() -> rows(a, com.iw.manishaggarwal.R.id.rv_nfo) > 0);
        return a;
    }

    static RecyclerView laidOut(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    public static int rows(Activity a, int id) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(id)).getAdapter();
        return ad == null ? 0 : ad.getItemCount();
    }

    /** Taps the row of the list whose text shows {@code text}. */
    public static void tapRow(View root, int listId, String text) {
        RecyclerView rv = StandIn.shown(laidOut(root, listId));
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            View row = rv.findViewHolderForAdapterPosition(p).itemView;
            if (shows(row, text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    public static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) if (shows(((android.view.ViewGroup) v).getChildAt(k), text)) return true;
        return false;
    }

    /** Taps the view, which must be shown. */
    public static void click(View root, int id) {
        StandIn.shown(root.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field, which must be shown. */
    public static void type(View root, int id, String s) {
        StandIn.shown((TextView) root.findViewById(id)).setText(s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of an autocomplete list the way a tap on its drop-down does (waiting for the list). */
    public static void pick(View root, int id, String item) {
        AutoCompleteTextView v = StandIn.shown(root.findViewById(id));
        StandIn.await(() -> v.getAdapter() != null && indexOf(v, item) >= 0);
        ListView lv = new ListView(root.getContext());
        lv.setAdapter(v.getAdapter());
        int p = indexOf(v, item);
        v.setText(item, false);
        v.getOnItemClickListener().onItemClick(lv, null, p, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int indexOf(AutoCompleteTextView v, String item) {
        for (int p = 0; p < v.getAdapter().getCount(); p++) if (item.equals(String.valueOf(v.getAdapter().getItem(p)))) return p;
        return -1;
    }

    /** The next activity the screen starts (waiting for the stand-in). */
    static Intent next(Activity a) {
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as the system would. */
    static <A extends Activity> A open(Class<A> type, Intent i) {
        return Robolectric.buildActivity(type, i).setup().visible().get();
    }

    /** The order went to the stand-in for the investor's owner: the selectedUser the screen sent is theirs. */
    public static void forOwner(Investor i, Purchases.Order o) {
        JSONObject su = o.sent.optJSONObject("selectedUser");
        assertEquals(i.owner.uid + "/" + i.owner.levelNo, su == null ? null : su.optString("uid") + "/" + su.optString("levelNo"));
    }

    static List<Purchases.Order> orders(Investor i) {
        return Purchases.of(StandIn.backend()).orders(i);
    }
}
