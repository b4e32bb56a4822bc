/*
 * Checks that WatchListActivity lists a client's three watched schemes by one-day change first. A
 * tap on the scheme header sorts them by name, and a second tap reverses that order. A tap on the
 * return header sorts them by return, with the names read from the laid-out list.
 */
package lorvabex.client.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.User;
import lorvabex.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WatchListActivityTest {

    private static List<String> names(RecyclerView rv) {
        // An exact 480 by 3000 frame lays every row out, so findViewHolderForAdapterPosition finds
        // a holder for each of the three rows instead of null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 3000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_scheme_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void rowsComeByOneDayChangeAndTapsSortByNameAndReturn() {
        User client = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        StandIn.backend().watch(client, "1002", "2001", "5002");
        // The activity is started with the intent StandIn.clientMenu builds for the watch-list
        // menu entry.
        WatchListActivity a = Robolectric.buildActivity(WatchListActivity.class, StandIn.clientMenu(ClientActivity.WATCH_LIST, WatchListActivity.class)).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_watch_list);
        StandIn.await(() -> rv.getAdapter().getItemCount() == 3);
        String midcap = "Godavari Midcap Opportunities Fund - Growth";
        String taxSaver = "Aravali Tax Saver Fund - Growth";
        String flexi = "Vindhya Flexi Cap Fund - Growth";
        assertEquals(List.of(midcap, flexi, taxSaver), names(rv));

        // The first tap sorts by name from A to Z (Aravali, Godavari, Vindhya), and the second tap
        // reverses that order.
        a.findViewById(R.id.ll_scheme).performClick();
        assertEquals(List.of(taxSaver, midcap, flexi), names(rv));
        a.findViewById(R.id.ll_scheme).performClick();
        assertEquals(List.of(flexi, midcap, taxSaver), names(rv));

        a.findViewById(R.id.ll_return).performClick();
        assertEquals(List.of(taxSaver, flexi, midcap), names(rv));
        // With rows present, the empty-state view stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.content_no_data).getVisibility());
    }
}
