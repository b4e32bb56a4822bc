/*
 * Tests of the risk-profile flow. answerAll starts the questionnaire from the client home menu,
 * answers each question with its first or its last choice until the submit button appears,
 * submits, and returns the intent of the result screen. The main test compares the two extremes,
 * both in the intent extra and on the signed-in User, and then opens the result screen. The other
 * tests check each remaining profile's label and the dialog shown when the session token is not
 * recognised.
 */
package lorvabex.common.riskProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.User;
import lorvabex.StandIn;
import lorvabex.client.activity.ClientActivity;
import lorvabex.utils.AppSession;

@RunWith(RobolectricTestRunner.class)
public class RiskProfileTest {

    /**
     * The tall 480 by 4000 box lets the list bind its rows. Without a layout pass
     * findViewHolderForAdapterPosition returns null.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    /** From the client home's menu, answers every question with the first or the last choice shown, submits, and returns the result screen's intent. */
    private Intent answerAll(boolean first) {
        Intent questionnaire = StandIn.clientMenu(ClientActivity.RISK_PROFILE, RiskProfileQuestionnaireClientActivity.class);
        RiskProfileQuestionnaireClientActivity a = Robolectric.buildActivity(RiskProfileQuestionnaireClientActivity.class, questionnaire).setup().get();
        RecyclerView answers = a.findViewById(R.id.rv_risk_asses_ans);
        View submit = a.findViewById(R.id.btn_submit_risk);
        StandIn.await(() -> answers.getAdapter().getItemCount() > 0);
        // Each pass lays the list out again, taps the first or the last choice, and idles the main
        // looper so the next question's choices are bound before the following pass. The loop ends
        // when submit becomes visible.
        while (submit.getVisibility() != View.VISIBLE) {
            layout(answers);
            int n = answers.getAdapter().getItemCount();
            // Stops the walk with a clear message on a question whose list is empty, where there
            // is no row to tap.
            assertTrue("a question without choices", n > 0);
            answers.findViewHolderForAdapterPosition(first ? 0 : n - 1).itemView.performClick();
            shadowOf(a.getMainLooper()).idle();
        }
        submit.performClick();
        // Submitting must start the result screen and finish the questionnaire.
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void answeringEveryQuestionShowsTheProfileTheScoreGives() {
        User low = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        Intent cautious = answerAll(true);
        assertEquals(RiskProfileActivity.class.getName(), cautious.getComponent().getClassName());
        assertEquals("conservative", cautious.getStringExtra("riskProfile"));
        // The signed-in User object itself carries the saved profile after submission.
        assertEquals("conservative", low.riskProfile);

        // A second sign-in gives a second user, so the two scores compared below belong to
        // different users.
        User high = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        Intent bold = answerAll(false);
        assertEquals("aggressive", bold.getStringExtra("riskProfile"));
        assertEquals("aggressive", high.riskProfile);
        assertNotEquals(low.riskScore, high.riskScore);

        RiskProfileActivity result = Robolectric.buildActivity(RiskProfileActivity.class, bold).setup().get();
        // The result screen shows the raw value with a capital first letter: "aggressive" becomes
        // "Aggressive".
        assertEquals("Aggressive", ((TextView) result.findViewById(R.id.textView72)).getText().toString());
        assertEquals("Asha Verma", ((TextView) result.findViewById(R.id.tv_client_name)).getText().toString());
        result.findViewById(R.id.btn_asses_again).performClick();
        assertEquals(RiskProfileQuestionnaireClientActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachProfileHasItsOwnLabel() {
        // Pairs of the raw "riskProfile" extra and the label expected for it. Only the first
        // letter is capitalised, as in "moderately aggressive" to "Moderately aggressive".
        String[][] cases = {{"moderately conservative", "Moderately conservative"}, {"moderate", "Moderate"},
                {"moderately aggressive", "Moderately aggressive"}};
        for (String[] c : cases) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), RiskProfileActivity.class).putExtra("riskProfile", c[0]);
            RiskProfileActivity result = Robolectric.buildActivity(RiskProfileActivity.class, i).setup().get();
            assertEquals(c[1], ((TextView) result.findViewById(R.id.textView72)).getText().toString());
        }
    }

    @Test
    public void aSessionTheStandInDoesNotKnowShowsSessionExpired() {
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        // The token is replaced after sign-in, so the questionnaire's request goes out with a
        // value the backend does not know.
        AppSession.getInstance(RuntimeEnvironment.getApplication()).setServerToken("forged");
        // Built with no intent, and the test then waits for the "Session expired" alert.
        Robolectric.buildActivity(RiskProfileQuestionnaireClientActivity.class).setup();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Session expired", shadowOf(dialog).getTitle().toString());
    }
}
