/*
 * A Robolectric test builds MarketUpdateActivity against the backend that StandIn.backend()
 * prepares, waits for its list of market indices to fill, and checks that the list holds five rows
 * with "NIFTY 50" as the first index name.
 */
package lorvabex.common.onboarding.marketupdate;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lorvabex.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MarketUpdateActivityTest {

    @Test
    public void indicesOfTheMarketUpdateShowAsRows() {
        StandIn.backend();
        MarketUpdateActivity a = Robolectric.buildActivity(MarketUpdateActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycleView1);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 0);
        // An exact 480 by 3000 layout makes the list bind its view holders, without which the
        // first row's holder would be null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 3000);
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("NIFTY 50", ((TextView) first.findViewById(R.id.tv_index_name)).getText().toString());
        assertEquals(5, rv.getAdapter().getItemCount());
    }
}
