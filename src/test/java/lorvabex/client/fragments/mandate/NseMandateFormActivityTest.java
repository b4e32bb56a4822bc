/*
 * Checks the NSE mandate form. A filled physical submission must create a PENDING mandate in the
 * backend with the entered amount, the dates and the investor's bank, then show the download, sign
 * and upload message. An empty amount must be refused with a toast and create no mandate.
 */
package lorvabex.client.fragments.mandate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.iw.manishaggarwal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Profiles;
import lorvabex.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NseMandateFormActivityTest {

    private MandateFixture nse;

    /** The form as the profile list opens it for an NSE investor, with the investor's banks loaded. */
    private NseMandateFormActivity open() throws Exception {
        // Each test gets a new fixture, so open() must run before nse is used. form() returns only
        // once the bank field has text.
        nse = new MandateFixture("NSE");
        return nse.form(NseMandateFormActivity.class);
    }

    @Test
    public void aPhysicalMandateForTheInvestorsBankIsPendingInTheStandIn() throws Exception {
        NseMandateFormActivity a = open();
        assertEquals(nse.investor.number, ((TextView) a.findViewById(R.id.tvIIN)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.spBankList)).getText().toString().contains("123456789012"));
        Profiles.Mandate m = nse.submit(a, true, "25000");
        LocalDate start = LocalDate.now().plusDays(1);
        assertEquals("PENDING", m.status);
        assertEquals("P", m.mode);
        // The stored amount is a floating value, so it is compared with a tolerance of 0.001.
        assertEquals(25000, m.amount, 0.001);
        assertEquals(start, m.start);
        assertEquals(start.plusYears(5), m.end);
        assertEquals("123456789012", m.bank.optString("accountNo"));
        // The message dialog appears after the backend answers, so the wait requires the latest
        // dialog to be showing and to hold textView30.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView30) != null);
        assertEquals("Please download, Sign and Upload",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView30)).getText().toString());
    }

    @Test
    public void anEmptyAmountIsRefusedAndNothingIsCreated() throws Exception {
        NseMandateFormActivity a = open();
        // Only a start date is picked and the amount is left empty, so the submit must stop at the
        // amount check. Idling the main looper lets the toast post before it is read.
        MandateFixture.pick(a, R.id.llStartDate, LocalDate.now().plusDays(1));
        a.findViewById(R.id.btSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.error_empty_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(nse.mandates().isEmpty());
    }
}
