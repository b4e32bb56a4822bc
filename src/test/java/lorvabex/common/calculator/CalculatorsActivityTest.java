/*
 * Clicks each calculator card, then the planner card and the close button, and checks the intent
 * each one starts and that closing finishes the screen.
 */
package lorvabex.common.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.iw.manishaggarwal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lorvabex.activity.WebActivity;
import lorvabex.broker.activity.BrokerActivity;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsActivityTest {

    @Test
    public void cardsOpenTheirCalculatorInTheBrokerHostAndPlannersAsWebPages() {
        CalculatorsActivity a = Robolectric.buildActivity(CalculatorsActivity.class).setup().get();
        // Each pair is a card's view id and the number its intent must carry in the "calculator"
        // extra. Every card must open BrokerActivity with cameFrom set to "calculator".
        int[][] cards = {{R.id.lumpsum_cal, 10}, {R.id.sip_cal, 3}, {R.id.cost_cal, 5}, {R.id.education_cal, 7},
                {R.id.marriage_cal, 8}, {R.id.retirement_cal, 6}, {R.id.tvEmiCal, 4}};
        for (int[] card : cards) {
            a.findViewById(card[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // only the intent its own click started.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(BrokerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(card[1], next.getIntExtra("calculator", -1));
            assertEquals("calculator", next.getStringExtra("cameFrom"));
        }
        a.findViewById(R.id.tvSipPlanner).performClick();
        Intent planner = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), planner.getComponent().getClassName());
        // Only the https scheme of the planner's URL is checked, not the address itself.
        assertTrue(planner.getStringExtra("url").startsWith("https://"));

        a.findViewById(R.id.iv_close_calc).performClick();
        assertTrue(a.isFinishing());
    }
}
